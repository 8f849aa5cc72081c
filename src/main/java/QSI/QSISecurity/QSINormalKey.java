/*
 * Stores one user's key of the normal type as a row in KeyTable, where the row is found by userID
 * plus keyType. Each constructor sets m_keyType to NORMAL_KEY after the base class fills the user
 * and key fields. store() picks insert() or update() based on hasKeyInDatabase(). Before it
 * overwrites an existing row, it reads that row back through prepareKey() into a QSIBackupKey and
 * stores that copy first. Every database failure is rethrown as a DatabaseException carrying
 * QsiError.DB_SQLERROR.
 */
package QSI.QSISecurity;

import QSI.Database.Connection;
import QSI.Database.DBUtil;
import QSI.Database.DatabaseException;
import QSI.PaymentServer.Database;
import QSI.util.AppContext;
import QSI.util.QsiError;

import java.sql.ResultSet;

/**
 * This class deals with <code>QSINormalKey</code> type keys.
 */

public class QSINormalKey
	extends QSIBaseKey
{
	/**
	 * Set by store() to the copy of the stored row taken just before that row is overwritten.
	 */
	private QSIBackupKey backupKey;
	
	public QSINormalKey(String userID)
	{
		super(userID);
		// Assigned after super(...) returns, so this object carries NORMAL_KEY whatever the base
		// constructor set.
		m_keyType = QSIBaseKey.NORMAL_KEY;
	}
	
	public QSINormalKey(String userID,
			String privModulus, String privExponent,
			String pubModulus, String pubExponent)
	{
		super(userID, privModulus, privExponent, pubModulus, pubExponent);
		m_keyType = QSIBaseKey.NORMAL_KEY;
	}
	
	public QSINormalKey(ResultSet rs) throws DatabaseException
	{
		super(rs);
		m_keyType = QSIBaseKey.NORMAL_KEY;
	}
	
	public void insert() throws DatabaseException
	{
		StringBuffer sql = new StringBuffer();
		
		sql.append("insert into ");
		sql.append("KeyTable");
		sql.append(" (");
		sql.append("userID, keyType, privModulus, privExponent, ");
		sql.append("pubModulus, pubExponent");
		sql.append(") values (");
		// Each value goes through DBUtil.format and is appended in the same order as the column
		// list above, so changing one list without the other puts values into the wrong columns.
		sql.append(DBUtil.format(m_userID)); sql.append(',');
		sql.append(DBUtil.format(m_keyType)); sql.append(',');
		sql.append(DBUtil.format(m_privModulus)); sql.append(',');
		sql.append(DBUtil.format(m_privExponent)); sql.append(',');
		sql.append(DBUtil.format(m_pubModulus)); sql.append(',');
		sql.append(DBUtil.format(m_pubExponent));
		sql.append(')');
		
		try {
			Database.executeUpdate(sql.toString(), 1);
		}
		catch (Exception e) {
			throw new DatabaseException(
					QsiError.DB_SQLERROR, e );
		}
	}

	/**
	 * Manual test on the "testuser" row: inserts the key unless one exists, rewrites the private
	 * part with update(), then builds a fresh key for the same user and prints its private
	 * modulus.
	 */
	public static void main(String[] args) throws DatabaseException
	{
		QSINormalKey key;
		AppContext.setContext("contextDir","PaymentServer");
		key = new QSINormalKey("testuser");
		key.setPrivModulus("privModulus");
		key.setPrivExponent("privExponent");
		
		if (key.hasKeyInDatabase() == true) {
			System.out.println("key exists");
		}
		else {
			try { key.insert(); } catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		key.setPrivModulus("privModulus2");
		key.setPrivExponent("privExponent2");
		try { key.update(); } catch (Exception e) { e.printStackTrace(); }
		
		try {
			QSIBaseKey key2 = new QSINormalKey("testuser");
			
			System.out.println(key2.getUserID() + " " +
					key2.getPrivateKey().getModulus());
			
			Database.destroy();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Reads the current row for this userID and keyType and wraps it in a QSIBackupKey. It returns
	 * null when no row matches, and only the first row is used if several match. The connection is
	 * released in finally even when the query throws.
	 */
	private QSIBackupKey prepareKey()
		throws DatabaseException
	{
		StringBuffer sql = new StringBuffer();
		
		sql.append("select userID, privModulus, privExponent, ");
		sql.append("pubModulus, pubExponent ");
		sql.append("from ");
		sql.append("KeyTable");
		sql.append(" where ");
		sql.append("userID =");
		sql.append(DBUtil.format(m_userID));
		sql.append(" and keyType = ");
		sql.append(DBUtil.format(m_keyType));
		sql.append(" order by userID, keyType");
		
		ResultSet rs = null;
		QSIBackupKey backupKey = null;
		Connection conn = Database.connect();
		
		try {
			rs = Database.executeQuery(conn, sql.toString());
			if (rs.next())
				backupKey = new QSIBackupKey(rs);
			rs.close();
		}
		catch (Exception e) {
			throw new DatabaseException(
					QsiError.DB_SQLERROR, e );
		}
		finally {
			Database.disconnect(conn);
		}
		
		return backupKey;
	}
	

	/**
	 * Order matters: prepareKey() must read the old row and store it as a backup before update()
	 * replaces its columns, or the previous key values are lost. Example: if the row holds
	 * privModulus "A" and this object holds "B", the backup keeps "A" and the row then holds "B".
	 */
	public void store() throws DatabaseException {
		if(hasKeyInDatabase()){
			backupKey = prepareKey();
			backupKey.store();
			this.update();		
		}
		else{
			this.insert();
		}
	}

	/**
	 * Rewrites only the four key columns of the row matching userID and keyType; it never changes
	 * userID or keyType.
	 */
	public void update()
			 throws DatabaseException
	{
		StringBuffer sql = new StringBuffer();

	    sql.append("update ");
		sql.append("KeyTable");
		sql.append(" set");

		sql.append(" privModulus = ");
		sql.append(DBUtil.format(m_privModulus));
		sql.append(", privExponent = ");
		sql.append(DBUtil.format(m_privExponent));
		sql.append(", pubModulus = ");
		sql.append(DBUtil.format(m_pubModulus));
		sql.append(", pubExponent = ");
		sql.append(DBUtil.format(m_pubExponent));

		sql.append(" where userID = ");
		sql.append(DBUtil.format(m_userID));
		sql.append(" and keyType = ");
		sql.append(DBUtil.format(m_keyType));
		try {
			Database.executeUpdate(sql.toString(), 1);
		}
		catch (Exception e) {
			throw new DatabaseException(
					QsiError.DB_SQLERROR, e );
		}

	}
	
	
}
