package QSI.QSISecurity;

import QSI.Database.Connection;
import QSI.Database.DBUtil;
import QSI.Database.DatabaseException;
import QSI.PaymentServer.Database;
import QSI.util.AppContext;
import QSI.util.QsiError;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** This class extends QSIBaseKey for use in the backup key pair scheme to 
  * handle inserting and updating data in the Key table.
  * It also checks if the backup public key is still valid according to 
  * the expiry date.
  */
public class QSIBackupKey extends QSIBaseKey {
    /**
     * Expiry timestamps are built and compared in GMT, so the stored expiryDate and the lookup
     * cutoff share one zone whatever the server's default zone is.
     */
    private final static   TimeZone GMT_ZONE=TimeZone.getTimeZone("GMT");   
    /**
     * Each insert or update pushes expiryDate this many days past the current GMT time; for
     * example a store at noon on the 1st gives an expiryDate of noon on the 4th.
     */
    private final static int EXPIRY_DURATION=3;  // in days

    /** Constructor.
      * @param userID The user id.
      */
    public QSIBackupKey(String userID) {
        super(userID);
        // Set after super() so that every query the base class builds filters on the backup key
        // type rather than the default -1.
        m_keyType=QSIBaseKey.BACKUP_KEY;
    }

    /** Constructor.
      * @param userID
      * @param privModulus
      * @param privExponent
      * @param pubModulus
      * @param pubExponent
      */  
    public QSIBackupKey(String userID, String privModulus, String privExponent,
                        String pubModulus, String pubExponent) {
        super(userID, privModulus, privExponent, pubModulus, pubExponent);
        m_keyType=QSIBaseKey.BACKUP_KEY;
    }

    /** Constructor.
      * Used when retrieving keys from the result set.
      * @param rs A database result set.
      */  
    public QSIBackupKey(ResultSet rs) throws DatabaseException {
        super(rs);
        m_keyType=QSIBaseKey.BACKUP_KEY;
    }

    /** Gets the public key from the Key table - subject to comparing 
      * its expiry date with the current date.
      * This overrides the method in QSIBaseKey.
      */
    protected RSAKey getPublicKey() throws DatabaseException, QSISecureBadUserID {
        // The calendar starts at the current instant with no offset, so the filter below keeps
        // only rows whose expiryDate is now or later.
        Calendar cal=new GregorianCalendar();
        cal.setTimeZone(GMT_ZONE);

        StringBuffer buffer=new StringBuffer();
        buffer.append("select userID, pubModulus, pubExponent from KeyTable");
        buffer.append(" where userID = ");
        buffer.append(DBUtil.format(m_userID));
        buffer.append(" and keyType = ");
        buffer.append(DBUtil.format(m_keyType));
        // A row whose expiryDate is already past is treated as absent, so this method returns null
        // for an expired backup key rather than the stale key.
        buffer.append(" and expiryDate>= ");
        buffer.append(DBUtil.formatTimestamp(cal));
        buffer.append(" order by userID, keyType");

        RSAKey pubKey=null;        
        Connection dbConn=Database.connect();
        try {    
            ResultSet rs=Database.executeQuery(dbConn, buffer.toString());
            if(rs.next()) {
                // A failure while reading the two columns is raised as QSISecureBadUserID, which the
                // outer catch below passes on unchanged.
                try {
                    pubKey=new RSAKey();
                    pubKey.setModulus(rs.getString("pubModulus"));
                    pubKey.setExponent(rs.getString("pubExponent"));
                } catch(Exception ex) {
                    throw new QSISecureBadUserID("QSIBackupKey::getPublicKey() " + ex.toString());
                }  
            }
            rs.close();
        } catch(QSISecureBadUserID ex) {
            throw ex;
        } catch(Exception ex) {
            throw new DatabaseException(QsiError.DB_SQLERROR, ex);
        } finally {
            // The connection is released on every path, including after either exception above.
            Database.disconnect(dbConn);
        }
        // Null when no unexpired row matches this user and key type.
        return pubKey;
    }

    /** Inserts data in the Key table. 
      * This overrides the abstract method in QSIBaseKey.
      */
    public void insert() throws DatabaseException {
        Calendar cal=new GregorianCalendar();
        cal.setTimeZone(GMT_ZONE);
        // Expiry is set to EXPIRY_DURATION days ahead; DAY_OF_MONTH rolls over into the next month
        // or year as needed.
        cal.add(Calendar.DAY_OF_MONTH, EXPIRY_DURATION);

        StringBuffer buffer=new StringBuffer();
        buffer.append("insert into ");
        buffer.append(QSIBaseKey.m_tableName);
        buffer.append(" (");
        buffer.append("userID, keyType, privModulus, privExponent, pubModulus, pubExponent, expiryDate");
        buffer.append(") values (");

        buffer.append(DBUtil.format(m_userID));
        buffer.append(',');
        buffer.append(DBUtil.format(m_keyType));
        buffer.append(',');
        buffer.append(DBUtil.format(m_privModulus));
        buffer.append(',');
        buffer.append(DBUtil.format(m_privExponent));
        buffer.append(',');
        buffer.append(DBUtil.format(m_pubModulus));
        buffer.append(',');
        buffer.append(DBUtil.format(m_pubExponent));
        buffer.append(',');
        buffer.append(DBUtil.formatTimestamp(cal));
        buffer.append(')');

        try {
            // The second argument is passed as 1, matching the single row this insert writes.
            Database.executeUpdate(buffer.toString(), 1);
        } catch(Exception ex) {
            throw new DatabaseException(QsiError.DB_SQLERROR, ex);
        }
    }
    
    /** Main program used for testing purposes.
      */        
    public static void main(String[] args) throws DatabaseException {
        AppContext.setContext("contextDir", "PaymentServer");

        // test insert
        QSIBaseKey key=new QSIBackupKey("testuser");
        key.setPrivModulus("privModulus");
        key.setPrivExponent("privExponent");
        // store() chooses insert here because no backup row exists yet for this user.
        key.store();

        // test update
        key.setPrivModulus("privModulus2");
        key.setPrivExponent("privExponent2");
        // The second store() finds the row written above and takes the update path, which also
        // pushes the expiry forward again.
        key.store();

        // test get 
        try {
            key=new QSIBackupKey("testuser");
            System.out.println(key.getUserID() + " " + key.getPrivateKey().getModulus());

            Database.destroy();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Updates data in the Key table. 
      * This overrides the abstract method in QSIBaseKey.
      */
    public void update() throws DatabaseException {
        Calendar cal=new GregorianCalendar();
        cal.setTimeZone(GMT_ZONE);
        // Each update renews the expiry, so any store() keeps the backup key valid for another
        // EXPIRY_DURATION days.
        cal.add(Calendar.DAY_OF_MONTH, EXPIRY_DURATION);

        StringBuffer buffer=new StringBuffer();
        buffer.append("update ");
        buffer.append(QSIBaseKey.m_tableName);
        buffer.append(" set");
        buffer.append(" privModulus = ");
        buffer.append(DBUtil.format(m_privModulus));
        buffer.append(", privExponent = ");
        buffer.append(DBUtil.format(m_privExponent));
        buffer.append(", pubModulus = ");
        buffer.append(DBUtil.format(m_pubModulus));
        buffer.append(", pubExponent = ");
        buffer.append(DBUtil.format(m_pubExponent));
        buffer.append(", expiryDate = ");
        buffer.append(DBUtil.formatTimestamp(cal));
        buffer.append(" where userID = ");
        buffer.append(DBUtil.format(m_userID));
        buffer.append(" and keyType = ");
        // The where clause matches on userID and keyType only, so other key types for the same
        // user are left unchanged.
        buffer.append(DBUtil.format(m_keyType));

        try {
            Database.executeUpdate(buffer.toString(), 1);
        } catch(Exception ex) {
            throw new DatabaseException(QsiError.DB_SQLERROR, ex);
        }
    }
}
