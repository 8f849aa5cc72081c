package QSI.QSISecurity;

import QSI.Database.Connection;
import QSI.Database.DBUtil;
import QSI.Database.DatabaseException;
import QSI.PaymentServer.Database;
import QSI.util.QsiError;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/** This is the abstract base class for subclasses to handle 
  * inserting, getting, and updating key data in the Key table.
  */
public abstract class QSIBaseKey {
    /**
     * Selector values for the private or public half of a key pair.
     */
    public final static int PRIVATE_KEY=0;
    public final static int PUBLIC_KEY=1;

    public final static String PROVIDER_TAG="QSI_PS";

    /**
     * Values for the keyType column; subclasses set m_keyType to one of these so that every query
     * is scoped to one key type.
     */
    public final static int READY_KEY=0;
    public final static int NORMAL_KEY=1;
    public final static int BACKUP_KEY=2;

    protected final static String m_tableName="KeyTable";

    // fields in the table
    protected int m_keyType=-1;
    protected String m_userID=null;
    protected String m_privModulus=null;
    protected String m_privExponent=null;
    protected String m_pubModulus=null;
    protected String m_pubExponent=null;

    /** Constructor.
      * Used when only the user ID field is known, e.g. for getting the key
      * data from the database.
      * @param userID The user id.
      */
    public QSIBaseKey(String userID) {
        m_userID=userID;
    }

    /** Constructor.
      * Used to set all fields in QSIBaseKey.
      * @param userID
      * @param privModulus
      * @param privExponent
      * @param pubModulus
      * @param pubExponent
      */
    public QSIBaseKey(String userID, String privModulus, String privExponent,
                      String pubModulus, String pubExponent) {
        m_userID=userID;
        m_privModulus=privModulus;
        m_privExponent=privExponent;
        m_pubModulus=pubModulus;
        m_pubExponent=pubExponent;
    }

    /** Constructor to create subclasses.  
      * Used when retrieving key data from the result set.
      * @param rs A database result set.
      */
    public QSIBaseKey(ResultSet rs) throws DatabaseException {
        // The keyType column is not read here, so m_keyType keeps its default until the subclass
        // constructor sets it.
        try {
            m_userID=rs.getString("userID");
            m_privModulus=rs.getString("privModulus");
            m_privExponent=rs.getString("privExponent");
            m_pubModulus=rs.getString("pubModulus");
            m_pubExponent=rs.getString("pubExponent");
        } catch(SQLException ex) {
            throw new DatabaseException(QsiError.DB_SQLERROR, ex);
        }
    }

    /**
     * This method is called when object is garbage collected
     */
    protected void finalize() throws Exception {
    }

    /** Gets the private key exponent
      * @return A string containing the private key exponent.
      */
    public String getPrivExponent() {
        return m_privExponent;
    }

    /** Gets the private key modulus
      * @return A string containing the private key modulus.
      */
    public String getPrivModulus() {
        return m_privModulus;
    }

    /** Gets the private key.
      * @return An RSAKey object containing the private modulus and exponent.
      */
    protected RSAKey getPrivateKey() throws DatabaseException, QSISecureBadUserID {
        // No expiry filter is applied, so the private key is returned even when the matching
        // public key has expired in a subclass.
        StringBuffer buffer=new StringBuffer();
        buffer.append("select userID, privModulus, privExponent from KeyTable");
        buffer.append(" where userID =");
        buffer.append(DBUtil.format(m_userID));
        buffer.append(" and keyType =");
        buffer.append(DBUtil.format(m_keyType));
        buffer.append(" order by userID, keyType");
        
        RSAKey privKey=null;
        Connection dbConn=Database.connect();
        try {    
            ResultSet rs=Database.executeQuery(dbConn, buffer.toString());
            // Only the first matching row is used; with no match the method returns null rather
            // than throwing.
            if(rs.next()) {
                try {
                    privKey=new RSAKey();
                    privKey.setModulus(rs.getString("privModulus"));
                    privKey.setExponent(rs.getString("privExponent"));
                } catch(Exception ex) {
                    // The outer handler passes this exception on unchanged.
                    throw new QSISecureBadUserID("QSIBaseKey::getPrivateKey() " + ex.toString());
                }  
            }
            rs.close();
        } catch(QSISecureBadUserID ex) {
            throw ex;
        } catch(Exception ex) {
            throw new DatabaseException(QsiError.DB_SQLERROR, ex);
        } finally {
            Database.disconnect(dbConn);
        }
        return privKey;
    }

    /** Gets the public key exponent.
      * @return A string containing the public key exponent.
      */
    public String getPubExponent() {
        return m_pubExponent;
    }

    /** Gets the public key modulus.
      * @return A string containing the public key modulus.
      */
    public String getPubModulus() {
        return m_pubModulus;
    }

    /** Gets the public key from the Key table.
      * @return An RSAKey object containing the public modulus and exponent.
      */
    protected RSAKey getPublicKey() throws DatabaseException, QSISecureBadUserID {
        StringBuffer sbuffer=new StringBuffer();
        sbuffer.append("select userID, pubModulus, pubExponent from KeyTable");
        sbuffer.append(" where userID = ");
        sbuffer.append(DBUtil.format(m_userID));
        sbuffer.append(" and keyType = ");
        sbuffer.append(DBUtil.format(m_keyType));
        sbuffer.append(" order by userID, keyType");

        RSAKey pubKey=null;
        Connection dbConn=Database.connect();
        try {    
            ResultSet rs=Database.executeQuery(dbConn, sbuffer.toString());
            if(rs.next()) {
                try {
                    pubKey=new RSAKey();
                    pubKey.setModulus(rs.getString("pubModulus"));
                    pubKey.setExponent(rs.getString("pubExponent"));
                } catch(Exception ex) {
                    throw new QSISecureBadUserID("QSIBaseKey::getPublicKey() " + ex.toString());
                }
            }
            rs.close();
        } catch(QSISecureBadUserID ex) {
            throw ex;
        } catch(Exception ex) {
            // This path passes the exception's text, while the other lookups pass the exception
            // itself.
            throw new DatabaseException(QsiError.DB_SQLERROR, ex.toString());
        } finally {
            Database.disconnect(dbConn);
        }        
        return pubKey;
    }
    
    /** Gets the user ID.
      * @return A string with the user id.
      */
    public String getUserID() {
        return m_userID;
    }

    /** Determines if a key for m_userID exists in the Key table.
      * @return A boolean - true if the key exists in the database,
      * otherwise false.
      */
    public boolean hasKeyInDatabase() throws DatabaseException {
        // Stays false when the query returns no rows.
        boolean result=false;
        StringBuffer buffer=new StringBuffer();
        buffer.append("select userID from KeyTable");
        buffer.append(" where userID =");
        buffer.append(DBUtil.format(m_userID));
        buffer.append(" and keyType =");
        buffer.append(DBUtil.format(m_keyType));
        buffer.append(" order by userID, keyType");
        
        Connection dbConn=Database.connect();
        try {    
            ResultSet rs=Database.executeQuery(dbConn, buffer.toString());
            // Any matching row means a key exists; the row count is not checked.
            result=rs.next();            
            rs.close();
        } catch(Exception ex) {
            throw new DatabaseException(QsiError.DB_SQLERROR, ex);
        } finally {
            Database.disconnect(dbConn);
        }
        return result;
    }
    
    /** Abstract method for inserting data in the Key table. 
      */
    public abstract void insert() throws DatabaseException;

    /** Main program used for testing purposes.
      */
    public static void main(String[] args) throws DatabaseException {
    }
        
    /** Saves a keypair to a file.
      * @param key An RSAKey object with the keys.
      * @param filename The name of the file to save.
      */
    protected void saveToPrivFile(RSAKey key, String filename) 
                             throws QSISecureBadKeyFile {
        Properties propList=new Properties();
        // The modulus and exponent are saved under these two property names.
        propList.put("sm", key.getModulus());
        propList.put("se", key.getExponent());
        QSISecureBase.saveKeyToFile(filename, propList);
    }
    
    /** Sets the private key exponent.
      * @param privExponent A string with the private key exponent.
      */
    public void setPrivExponent(String privExponent) {
        m_privExponent=privExponent;
    }

    /** Sets the private key modulus
      * @param privModulus A string with the private key modulus.
      */
    public void setPrivModulus(String privModulus) {
        m_privModulus=privModulus;
    }

    /** Sets the public key exponent.
      * @param pubExponent A string with the public key exponent.
      */
    public void setPubExponent(String pubExponent) {
        m_pubExponent=pubExponent;
    }

    /** Sets the public key modulus.
      * @param pubModulus A string with the public key modulus.
      */
    public void setPubModulus(String pubModulus) {
        m_pubModulus=pubModulus;
    }

    /** Sets the user ID.
      * @param userID A string with the user id.
      */
    public void setUserID(String userID) {
        m_userID=userID;
    }

    /** Writes data to the Key table. 
      * If the key already exists in the database, then update gets called.
      * Otherwise, insert gets called.
      */
    public void store() throws DatabaseException {
        // The existence check and the write run as separate statements, so two concurrent store()
        // calls can both see no row and both take the insert path.
        if(hasKeyInDatabase())
            update();
        else
            insert();
    }

    /** Abstract method for updating data in the Key table. 
      */
    public abstract void update() throws DatabaseException;
}
