/*
 * Holds a user's key of the ready type in KeyTable and can promote it to the normal type. The
 * constructors mirror QSINormalKey but set m_keyType to READY_KEY, and insert(), update() and
 * delete() find the row by userID plus that type. promote() reads the stored ready row back as a
 * QSINormalKey and stores it through that class. Only after that does it delete the ready row, so
 * the key values move from one keyType to the other. SQL failures surface as DatabaseException
 * with QsiError.DB_SQLERROR.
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
 * This class deals with <code>QSIReadyKey</code> type keys.
 */

public class QSIReadyKey 
	extends QSIBaseKey
{
	/**
	 * Holds the normal-type copy built by the most recent promote(); no other method in this class
	 * reads it.
	 */
	private QSINormalKey normalKey;
	
	public QSIReadyKey(String userID)
	{
		super(userID);
		m_keyType = QSIBaseKey.READY_KEY;
	}
		
	
	public QSIReadyKey(String userID, 
			String privModulus, String privExponent,
			String pubModulus, String pubExponent)
	{
		super(userID, privModulus, privExponent, pubModulus, pubExponent);
		m_keyType = QSIBaseKey.READY_KEY;
	}
	
	public QSIReadyKey(ResultSet rs) throws DatabaseException
	{
		super(rs);
		m_keyType = QSIBaseKey.READY_KEY;
	}
	
	/**
	 * Private and called only from promote(), after the normal copy has been stored, so a ready
	 * row is removed only once its values exist under the normal type.
	 */
	private void delete()
		throws DatabaseException
	{
		StringBuffer sql = new StringBuffer();
		
		sql.append("delete from ");
		sql.append("KeyTable");
		sql.append(" where ");
		sql.append("userID = ");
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
	
	
	/**
	 * Returns the field as this object holds it, not a value reread from KeyTable.
	 */
	public String getPrivModulus() { 
		return m_privModulus;
	}
	
	/**
	 * Values are passed through DBUtil.format and appended in the same order as the column list.
	 */
	public void insert() throws DatabaseException {
		StringBuffer sql = new StringBuffer();
		
		sql.append("insert into ");
		sql.append("KeyTable");
		sql.append(" (");
		sql.append("userID, keyType, privModulus, privExponent, ");
		sql.append("pubModulus, pubExponent");
		sql.append(") values (");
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
	 * Manual test for "testuser": stores the key twice with different private values, ignoring
	 * failures on the second call, then creates a new ready key for that user and prints its
	 * private modulus.
	 */
	public static void main(String[] args) throws DatabaseException
	{
		QSIBaseKey key;
		AppContext.setContext("contextDir","PaymentServer");
		key = new QSIReadyKey("testuser");
		key.setPrivModulus("privModulus");
		key.setPrivExponent("privExponent");
		key.store();
		
		key.setPrivModulus("privModulus2");
		key.setPrivExponent("privExponent2");
		try { key.store(); } catch (Exception e) { }
		
		try {
			QSIBaseKey key2 = new QSIReadyKey("testuser");
			
			System.out.println(key2.getUserID() + " " +
					key2.getPrivateKey().getModulus());
			
			Database.destroy();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Synchronized on this key object. It selects the stored ready row and builds a QSINormalKey
	 * from it; that constructor sets m_keyType to NORMAL_KEY, so the result writes to the normal
	 * row. Returns null when no ready row exists.
	 */
	private synchronized QSINormalKey prepareKey()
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
		QSINormalKey normalKey = null;
		Connection conn = Database.connect();
		
		try {
			rs = Database.executeQuery(conn, sql.toString());
			if (rs.next())
				normalKey = new QSINormalKey(rs);
			rs.close();
		}
		catch (Exception e) {
			throw new DatabaseException(
					QsiError.DB_SQLERROR, e );
		}
		finally {
			Database.disconnect(conn);
		}
		
		return normalKey;
	}
	
	/**
	 * Does nothing when hasKeyInDatabase() reports no row. Example: with a ready row holding
	 * privModulus "R" and an older normal row "N" for the same user, normalKey.store() backs up
	 * "N", updates the normal row to "R", and then the ready row is deleted. If store() throws,
	 * delete() is skipped and the ready row stays.
	 */
	protected void promote()
		throws DatabaseException
	{
		if(hasKeyInDatabase())
		{
			normalKey = prepareKey();
			normalKey.store();
			this.delete();		
		}
	}

	/**
	 * Changes only the four key columns and never switches keyType; moving a key to the normal
	 * type is done by promote(), not this method.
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
