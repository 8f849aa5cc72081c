/*
 * Maps a class identifier to a key identifier in the ClassKey table, building SQL text with
 * DBUtil.format and running it through Database. getInstance is the read path: it sets the
 * application context, asserts a non-null classId, reads the first matching row and returns null
 * when none matches. create, classIdExists, getKeyId(String) and delete(String) all go through
 * that lookup, while insert, update and delete each write with the fields held in the object. main
 * is a command-line tool that applies -a, -u and -d options to the table.
 */
package QSI.QSISecurity;

import QSI.Database.Connection;
import QSI.Database.DBUtil;
import QSI.Database.DatabaseException;
import QSI.PaymentServer.Database;
import QSI.util.AppContext;
import QSI.util.Assert;
import QSI.util.QsiError;
import QSI.util.SessionLogFile;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class provides an association of the class Id (a unique identifier of what class the caller is) and 
 * a key Id, stored in the ClassKey table.
 */

public class QSIClassKey 
{
    public static String CVS_ID
        = "@(#)$Id: QSIClassKey.java,v 1.7 2000/02/08 07:47:55 devuser Exp $";
    private String m_classId;
    private String m_keyId;

    /**
     * Private constructor.
     */
    private QSIClassKey(String classId, String keyId) 
    {
        // Sets the context first; the ResultSet constructor skips this because its only caller,
        // getInstance, has already done it.
        init();
        m_classId = classId;
        m_keyId = keyId;
    }

    /**
     * This is only called when storing a retrieved object from the database.
     */
    private QSIClassKey(ResultSet rs) throws DatabaseException 
    {
        try
        {
            // These column names must match the select list in getInstance; a read failure is
            // rethrown as DatabaseException.
            m_classId = rs.getString("classId");
            m_keyId = rs.getString("keyId");
        }
        catch(SQLException ex) { throw new DatabaseException(QsiError.DB_SQLERROR, ex); }
    }

    public static boolean classIdExists(String classId) 
    {
        // Exceptions from the lookup propagate, and a miss is also logged by getInstance.
        return (getInstance(classId) != null);
    }

    /**
     * Update or Insert the instance of classId/keyId pair. If a ClassKey object exists with 
     * the given classId, it will be updated and not inserted.
     */
    public static void create(String classId, String keyId) 
    {
        // Looking up first means an existing classId gets its keyId replaced by update rather than
        // a second insert.
        QSIClassKey clskey = getInstance(classId);
        if (clskey == null)
            (new QSIClassKey(classId, keyId)).insert();
        else 
        {
            clskey.setKeyId(keyId);
            clskey.update();
        }
    }

    /**
     * Deletes itself from the Data Source.
     */
    public void delete() 
    {
        StringBuffer buffer = new StringBuffer();
        {
            // The where clause uses classId alone; the keyId held in this object plays no part in
            // which rows are removed.
            buffer.append("delete from ClassKey");
            buffer.append(" where classId=");
            buffer.append(DBUtil.format(m_classId));
        }
        Database.executeUpdate(buffer.toString(), 1);
    }

    public static void delete(String classId) 
    {
        // A missing classId is not an error here: nothing is deleted and only a log line is
        // written.
        QSIClassKey clskey = getInstance(classId);
        if (clskey != null)
            clskey.delete();
        else
            SessionLogFile.append(classId + " does not exist in ClassKey table");
    }

    public String getClassId() { return m_classId; }

    public static QSIClassKey getInstance(String classId) 
    {
        QSIClassKey obj = null;
        init();
        // Guards the value before it is formatted into the query text.
        Assert.isTrue(classId != null);

        StringBuffer buffer = new StringBuffer();
        {
            buffer.append("select classId,keyId from classKey where classId=");
            buffer.append(DBUtil.format(classId));
        }

        Connection dbConn = Database.connect();
        try
        {
            ResultSet rs = Database.executeQuery(dbConn, buffer.toString());
            // Only the first row is turned into an object; any further rows with the same classId
            // are ignored.
            if(rs.next())
                obj = new QSIClassKey(rs);
            rs.close();
        }
        catch (SQLException sEx)
        {
            SessionLogFile.append("SQL Exception in ClassKey::getInstance!! " + sEx);
            // Only SQLException is handled here, logged and rethrown; the connection is released
            // in the finally block on every path.
            throw new DatabaseException(QsiError.DB_SQLERROR, sEx);
        }
        finally
        {
            Database.disconnect(dbConn);
        }

        // A miss is logged rather than thrown, so every caller must check for null.
        if (obj == null)
        {
            SessionLogFile.append("Class - ClassKey: No matching classId.");
        }

        return obj;
    }

    public String getKeyId() 
    { 
        return m_keyId; 
    }

    /**
     * Gets the keyId associated with the particular classId
     */
    public static String getKeyId(String classId) 
    {
        String keyId = null;
        try 
        {
            QSIClassKey obj = getInstance(classId);
            if (obj != null) 
                keyId = obj.getKeyId();
        }
        catch (Exception e)
        {
            // Any exception, including a database failure, is swallowed, so a null result means
            // either no row or an error.
            keyId = null;
        }
        return keyId;
    }

    private static void init() 
    {
        // Called before each lookup and by the value constructor.
        AppContext.setContext("contextDir", "PaymentServer");
    }

    public void insert()
    {
        // No existence check is made here; create is the path that avoids duplicate classIds.
        StringBuffer buffer = new StringBuffer();
        {
            buffer.append("insert into ClassKey (");
            buffer.append("classId,keyId");
            buffer.append(") values (");
            buffer.append(DBUtil.format(m_classId));
            buffer.append(',');
            buffer.append(DBUtil.format(m_keyId));
            buffer.append(')');
        }
        Database.executeUpdate(buffer.toString(), 1);
    }

    public static void main(String[] args) 
    {
        try 
        {
            readArgs(args);
        } 
        catch (DatabaseException DBex)
        {
            // DatabaseException is caught ahead of the broader RuntimeException handler so it gets
            // this checklist message.
            System.out.println ("Database Exception : \n" + DBex + "\n" +
                                " * check if ClassKey SQL table exists\n" +
                                " * check if current ClassId already exists\n" + 
                                " * check if keyId exist in EncSecretKey table");
        }
        catch (ArrayIndexOutOfBoundsException e) 
        {
            // Raised when an option lacks its values, for example "-a X" reads args[i+2] past the
            // end.
            System.out.println("Incorrect Usage!! Invalid parameters"); 
            printHelp();
        }
        catch (RuntimeException ex)
        {
            System.out.println ("Exception Caught : " + ex );
        }
     }

    private static void printHelp() 
    {
        System.out.println("Usage : java QSI.QSISecurity.QSIClassKey -<Option>");
        System.out.println("");
        System.out.println("<Option>");
        System.out.println(" -a <classId> <keyId>      : add new keyId record");
        System.out.println(" -u <classId> <newkeyId>   : updates new keyId");
        System.out.println(" -d <classId>              : delete record using classId");
    }

    private static void readArgs(String[] args) 
    {
        QSIClassKey clskey=null;
        // With no arguments the help is printed and the loop below does nothing.
        if (args.length == 0)
            printHelp();

        // The index advances by one, so option values are also tested as options; for "-d X", i=0
        // deletes X and i=1 sees "X", which matches no option.
        for(int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-d")) 
            {
                clskey = getInstance(args[i+1]);
                System.out.println();

                if (clskey != null)
                {
                    clskey.delete(); // delete the existing record
                    System.out.println("Deleted Record, ClassId= " + 
                        args[i+1]);
                }
                else 
                    System.out.println("Record does not exist, funtionId= " + 
                        args[i+1]); 
            }
            else if (args[i].equals("-a")) 
            {   // add new
                // Unlike create, -a inserts without checking whether the classId already exists.
                clskey = new QSIClassKey(args[i+1], args[i+2]);
                clskey.insert(); // insert record
                System.out.println();
                System.out.println("Added Record, classId= " + args[i+1]
                     + " keyId= " + args[i+2]);
            }
            else if (args[i].equals("-u")) 
            { // update existing 
                System.out.println();
                // -u changes only an existing row; a missing classId just prints a message.
                clskey = getInstance(args[i+1]);
                if (clskey != null) 
                {
                    clskey.setKeyId(args[i+2]);
                    clskey.update(); // update with new
                System.out.println("Updated Record, classId= " + args[i+1]
                     + " keyId= " + args[i+2]); 
                }
                else 
                    System.out.println("Record does not exist, funtionId= " + 
                       args[i+1]); 
            }
        }
    }

    public void setClassId(String classId) { m_classId = classId; }

    public void setKeyId(String keyId) { m_keyId = keyId; }

    public void update()
    {
        StringBuffer buffer = new StringBuffer();
        {
            // Only keyId changes; classId is the row selector and stays as it is.
            buffer.append("update ClassKey set");
            buffer.append(" keyId=");
            buffer.append(DBUtil.format(m_keyId));
            buffer.append(" where classId=");
            buffer.append(DBUtil.format(m_classId));
        }
        Database.executeUpdate(buffer.toString(), 1);
    }
}
