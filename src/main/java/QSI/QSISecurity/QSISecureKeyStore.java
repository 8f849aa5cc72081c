package QSI.QSISecurity;

import QSI.Database.Connection;
import QSI.Database.DBUtil;
import QSI.Database.DatabaseException;
import QSI.PaymentServer.Database;
import QSI.util.AppContext;
import QSI.util.QSIBase64Encoder;
import QSI.util.QsiError;

import java.sql.ResultSet;

/**
 * <B>QSISecureKeyStore</B>  Stores secret keys, Base64 encoded, in the
 * EncSecretKey database table.
 *
 */

public class QSISecureKeyStore 
{
public static String CVS_ID = "@(#)$Id: QSISecureKeyStore.java,v 1.6 2000/02/08 06:16:40 devalpha Exp $";

	private static final String KEYSTORE_NAME = "EncSecretKey";

	/**
	 * Returns the Base64-decoded key stored under keyName, or null when no row matches.
	 * keyEncryptKey is never read here, so the stored bytes come back exactly as they were
	 * encoded.
	 */
	public byte[] getKey (String keyName, byte[] keyEncryptKey)
	{
		// query the database for the key

		StringBuffer stat = new StringBuffer ();
		stat.append ("select keyName, encKey from ");
		stat.append (KEYSTORE_NAME);
		stat.append (" where keyName =");
		stat.append (DBUtil.format (keyName));

		// Stays null unless a row is found, which is how callers tell that no key exists.
		byte[]	decByte = null;

		QSIBase64Encoder base64obj = new QSIBase64Encoder ();

		// The connection is always released in the finally block, whether the query succeeds or
		// throws.
		Connection con = Database.connect ();

		try
		{
			ResultSet rawKey = Database.executeQuery (con, stat.toString ());

			if (rawKey.next ())
			{
				String	encoded = rawKey.getString ("encKey");
				decByte = base64obj.decodeBuffer (encoded);
			}

			rawKey.close ();
		}
		catch (Exception e)
		{
			// Every failure, including a Base64 decode error, is wrapped as a DatabaseException
			// carrying DB_SQLERROR.
			throw new DatabaseException (QsiError.DB_SQLERROR, e);
		}
		finally
		{
			Database.disconnect (con);
		}

		return decByte;
	}

	/**
	 * Inquires as to whether a given keyName exists in the database.
	 */

	public boolean hasKeyInDatabase (String keyName) throws DatabaseException
	{
		boolean worked = false;

		// query the database for the key

		int rowsEffected = 0;

		StringBuffer stat = new StringBuffer ();
		stat.append ("select keyName, encKey from ");
		stat.append (KEYSTORE_NAME);
		stat.append (" where keyName =");
		stat.append (DBUtil.format (keyName));

		Connection con = Database.connect ();

		try
		{
			ResultSet rawKey = Database.executeQuery (con, stat.toString ());

			if (rawKey.next ())
				worked = true;
			else
				worked = false;

			rawKey.close ();
		}
		catch (Exception e)
		{
			throw new DatabaseException (QsiError.DB_SQLERROR, e);
		}
		finally
		{
			Database.disconnect (con);
		}

		return worked;
	}

	/**
	 * Writes a single row with the Base64-encoded key. The pass and salts arguments are not
	 * stored.
	 */
	private void insert (String keyName, byte[] key, char[] pass, byte[] salts)
	{
		QSIBase64Encoder base64Encoder = new QSIBase64Encoder ();

		StringBuffer stat = new StringBuffer ();
		stat.append ("insert into ");
		stat.append (KEYSTORE_NAME);
		stat.append (" (");
		stat.append ("keyName, encKey");
		stat.append (") values (");
		stat.append (DBUtil.format (keyName));
		stat.append (',');
		stat.append (DBUtil.format (base64Encoder.encode (key)));
		stat.append (')');

		try
		{
			// The 1 is passed as the expected row count for this single-row insert.
			Database.executeUpdate (stat.toString (), 1);
		}
		catch (Exception e)
		{
			e.printStackTrace ();

			throw new DatabaseException (QsiError.DB_SQLERROR, e);
		}
	}

	public void load ()
	{
	} // load

	public static void main(String[] args) 
	{
		try
		{
			AppContext.setContext("contextDir", "PaymentServer");
			QSISecureKeyStore ks = new QSISecureKeyStore ();
		}
		catch (RuntimeException cnfe)
		{
			cnfe.printStackTrace ();
			System.out.println ("e: " + cnfe);
		}
	}

	/**
	 * Works as an upsert: it updates when a row for the alias exists and inserts otherwise. The
	 * check and the write run as separate statements.
	 */
	public void setKeyEntry (String alias, byte[] key, char[] passwd, byte[] salts) throws DatabaseException
	{
		if (hasKeyInDatabase (alias))
		{
			update (alias, key, passwd, salts);
		}
		else
		{
			insert (alias, key, passwd, salts);
		}
	}

	/**
	 * Replaces only encKey for the matching keyName, again with an expected row count of 1.
	 */
	private void update (String keyName, byte[] key, char[] pass, byte[] salts)
	{
		QSIBase64Encoder base64Encoder = new QSIBase64Encoder ();

		StringBuffer stat = new StringBuffer ();
		stat.append ("update ");
		stat.append (KEYSTORE_NAME);

		stat.append (" set");

		stat.append (" encKey = ");
		stat.append (DBUtil.format (base64Encoder.encode (key)));

		stat.append (" where keyName = ");
		stat.append (DBUtil.format (keyName));

		try
		{
			Database.executeUpdate (stat.toString (), 1);
		}
		catch (Exception e)
		{
			e.printStackTrace ();

			throw new DatabaseException (QsiError.DB_SQLERROR, e);
		}
	}

} // QSISecureKeyStore
