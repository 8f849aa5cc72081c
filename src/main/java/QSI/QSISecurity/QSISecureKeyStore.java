package QSI.QSISecurity;

import QSI.Database.Connection;
import QSI.Database.DBUtil;
import QSI.Database.DatabaseException;
import QSI.PaymentServer.Database;
import QSI.util.AppContext;
import QSI.util.QSIBase64Encoder;
import QSI.util.QsiError;

import java.security.SecureRandom;
import java.sql.ResultSet;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * <B>QSISecureKeyStore</B>  Stores secret keys in the EncSecretKey database
 * table, enciphered under a key made from the key store password and a random
 * salt, and Base64 encoded with the salt in front, after the mark "PBE:". A
 * row without the mark, stored before keys were enciphered, holds the Base64
 * encoded key itself and is read as it is.
 *
 */

public class QSISecureKeyStore 
{
public static String CVS_ID = "@(#)$Id: QSISecureKeyStore.java,v 1.6 2000/02/08 06:16:40 devalpha Exp $";

	private static final String KEYSTORE_NAME = "EncSecretKey";

	private static final String SEALED = "PBE:";
	private static final String KEY_CIPHER = "PBEWithHmacSHA256AndAES_256";
	private static final int SALT_LENGTH = 16;
	private static final int ITERATIONS = 10000;

	/**
	 * Enciphers or deciphers a key with a key made from the password and the salt. Each entry has
	 * its own salt, and so its own key, which lets the vector be zeros.
	 */
	private static byte[] cipher (int mode, char[] pass, byte[] salt, byte[] key) throws Exception
	{
		Cipher cipher = Cipher.getInstance (KEY_CIPHER);
		cipher.init (mode, SecretKeyFactory.getInstance (KEY_CIPHER).generateSecret (new PBEKeySpec (pass)),
			new PBEParameterSpec (salt, ITERATIONS, new IvParameterSpec (new byte[16])));
		return cipher.doFinal (key);
	}

	/**
	 * Returns the salt followed by the key enciphered under the password.
	 */
	private static byte[] encipher (byte[] key, char[] pass)
	{
		try
		{
			byte[] salt = new byte[SALT_LENGTH];
			new SecureRandom ().nextBytes (salt);
			byte[] enc = cipher (Cipher.ENCRYPT_MODE, pass, salt, key);
			byte[] stored = new byte[SALT_LENGTH + enc.length];
			System.arraycopy (salt, 0, stored, 0, SALT_LENGTH);
			System.arraycopy (enc, 0, stored, SALT_LENGTH, enc.length);
			return stored;
		}
		catch (Exception e)
		{
			throw new DatabaseException (QsiError.DB_SQLERROR, e);
		}
	}

	/**
	 * Returns the key stored under keyName, deciphered with keyEncryptKey (the key store password),
	 * or null when no row matches.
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
				if (encoded.startsWith (SEALED))
				{
					byte[]	stored = base64obj.decodeBuffer (encoded.substring (SEALED.length ()));
					byte[]	salt = new byte[SALT_LENGTH];
					byte[]	enc = new byte[stored.length - SALT_LENGTH];
					System.arraycopy (stored, 0, salt, 0, SALT_LENGTH);
					System.arraycopy (stored, SALT_LENGTH, enc, 0, enc.length);
					decByte = cipher (Cipher.DECRYPT_MODE, new String (keyEncryptKey).toCharArray (), salt, enc);
				}
				else
					decByte = base64obj.decodeBuffer (encoded);
			}

			rawKey.close ();
		}
		catch (Exception e)
		{
			// Every failure, including a Base64 decode error or a wrong password, is wrapped as a
			// DatabaseException carrying DB_SQLERROR.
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
	 * Writes a single row with the key enciphered under pass. The salts argument is not used; each
	 * entry gets a random salt.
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
		stat.append (DBUtil.format (SEALED + base64Encoder.encode (encipher (key, pass))));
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
	 * Replaces only encKey for the matching keyName, enciphered under pass as in insert, again
	 * with an expected row count of 1.
	 */
	private void update (String keyName, byte[] key, char[] pass, byte[] salts)
	{
		QSIBase64Encoder base64Encoder = new QSIBase64Encoder ();

		StringBuffer stat = new StringBuffer ();
		stat.append ("update ");
		stat.append (KEYSTORE_NAME);

		stat.append (" set");

		stat.append (" encKey = ");
		stat.append (DBUtil.format (SEALED + base64Encoder.encode (encipher (key, pass))));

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
