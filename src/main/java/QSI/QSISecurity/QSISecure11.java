package QSI.QSISecurity;

import QSI.util.AppContext;
import QSI.util.PropertyFile;
import QSI.util.QSIBase64Encoder;

import au.net.aba.crypto.provider.RSAPrivKey;
import au.net.aba.crypto.provider.RSAPubKey;

import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;

/**
*
* This class makes use of the ABA crypto library.
*
* This class contains various functions to do
* decryption, encryption, unpacking and packing functions
* to the messages passed in and out of the class for a
* secure message transfer. There are input variables to the 
* constructors or setXXXX() methods that define the types of 
* encrypted keys that should be created. This will allow the
* users of the class to define if they want to create random keys 
* or to create specified public and private key pairs. They
* can be specfied by either setXXXX methods (passing encrypted
* keys), or by inputing a properties file with the keys specified.
* Or to create the defined random RSA keys.
*
*/
public class QSISecure11 
	extends QSISecureBase 
{
	public static String CVS_ID =
		"@(#)$Id: QSISecure11.java,v 1.10 2000/02/23 02:25:55 devuser Exp $";
	
	/**
	 * Uses the ABA provider classes RSAPrivKey and RSAPubKey; the key pairs it handles must hold
	 * those types or the casts below fail.
	 */
	public QSISecure11()
		throws
			NoSuchProviderException,
			ClassNotFoundException,
			IllegalAccessException,
			InstantiationException
	{
		//  Don't think we need anything here at the moment
	}

	public QSISecure11(String ourKey)
		throws
			NoSuchProviderException,
			FileNotFoundException,
			ClassNotFoundException,
			IllegalAccessException,
			InstantiationException 
	{
		super(ourKey);
	}

	public QSISecure11(String ourKey, String theirKey)
		throws
			NoSuchProviderException,
			QSISecureBadKeyFile,
			FileNotFoundException,
			ClassNotFoundException,
			IllegalAccessException,
			InstantiationException
	{
		super(ourKey, theirKey);
	}

	public QSISecure11(String ourKey, String theirKey, String secretKeyFile)
		throws
			NoSuchProviderException,
			QSISecureBadKeyFile,
			FileNotFoundException,
			ClassNotFoundException,
			IllegalAccessException,
			InstantiationException
	{
		super(ourKey, theirKey, secretKeyFile);
	}

	/**
	 * Throws ClassCastException when the pair was made by another provider.
	 */
	public RSAPrivKey getPrivateKey(KeyPair keys)
	{
		return (RSAPrivKey) keys.getPrivate(); // key type specific casts
	}

	/**
	 * Get the public key of a key pair.
	 * @return the public key of the given pair
	 */
	public RSAPubKey getPublicKey(KeyPair keys)
	{
		return (RSAPubKey) keys.getPublic(); // key type specific casts
	}

	/**
	 * Always returns null; this class keeps no key store.
	 */
	public Key loadKey(String alias)
	{
		return null;
	}

	public void loadKeyStore()
		throws NoSuchProviderException, KeyStoreException
	{
	}

	/**
	 * Round-trip self test: makes two key pairs, sets ours, then signs, encrypts, decrypts and
	 * checks the test message.
	 */
	public static void main(String args[])
	{
		try
		{
			AppContext.setContext("contextDir","PaymentServer");
			QSISecure11 crypto = new QSISecure11();
			RSAKey ourPrivateKey = new RSAKey();
			RSAKey ourPublicKey = new RSAKey();
			RSAKey theirPrivateKey = new RSAKey();
			RSAKey theirPublicKey = new RSAKey();

			crypto.generateNewKeys(ourPrivateKey, ourPublicKey, false);
			crypto.generateNewKeys(theirPrivateKey, theirPublicKey, true);

			crypto.setPubKey(ourPublicKey);
			crypto.setPrivKey(ourPrivateKey);

			// sign, encrypt, then decrypt and verify the test message
			PackData thePack = crypto.signPackMsg("This is only a test");
			PackData unpacked = crypto.decryptSecure(new String(crypto.encryptPackedData(thePack)));

			if (crypto.isContextValid(unpacked.getData(), unpacked.getSignature()))
				System.out.println("The message is from the provider, the msg is : \""
					+ unpacked.getData() + "\"");
			else
				System.out.println("The message is not from the intended provider.");

		} catch (Exception e)
		{
			e.printStackTrace();

			System.out.println("e: " + e);
		}
	}

	/*
	 * Make a Key Pair
	 */
	protected KeyPair makeKeySigner(boolean keyOurs)
	{
		KeyPair ourKeys = null;

		//  Algorithm and strength of the key pair
		String alg = null;
		int stren = 0;

		if (keyOurs)
		{
			alg = m_ourAlgorithm; 
			stren = m_ourStrength;
		}
		else
		{
			alg = m_theirAlgorithm; 
			stren = m_theirStrength;
		}

		try
		{
			//  Generate the keys
			//
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);

			kpg.initialize(stren);

			ourKeys = kpg.generateKeyPair();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			ourKeys = null;
		}

		return ourKeys;
	}

	public void saveSecretKey(String alias, Key key)
	{

	}

	/*
	 * Sets our private key from a RSAKey holding the
	 * base64 encoded modulus and exponent.
	 */
	public void setPrivKey(RSAKey ourPrivKey)
	{
		RSAPrivKey theKey = null;

		try
		{
			QSIBase64Encoder enc = new QSIBase64Encoder();
			// Modulus and exponent are base64 encoded big-endian bytes; a leading byte of 0x80 or
			// more makes BigInteger read the value as negative.
			BigInteger n = new BigInteger(enc.decodeBuffer(ourPrivKey.getModulus()));
			BigInteger e = new BigInteger(enc.decodeBuffer(ourPrivKey.getExponent()));
			theKey = new RSAPrivKey(n, e);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// On a decode error the trace is printed and our private key is set to null rather than
		// kept.
		m_ourPrivateKey = theKey;
	}

	/*
	 * Sets our private key from the base64 encoded "sm" and "se"
	 * entries of a property file.
	 */
	public void setPrivKey(String ourPrivKeyFile)
		throws FileNotFoundException
	{
		RSAPrivKey theKey = null;

		try
		{
			QSIBase64Encoder enc = new QSIBase64Encoder();
			PropertyFile keyFile = new PropertyFile(ourPrivKeyFile);
			keyFile.load();

			// The property file must have "sm" for the modulus and "se" for the exponent; a
			// missing or bad entry leaves the private key null.
			BigInteger n = new BigInteger(enc.decodeBuffer(keyFile.getString("sm")));
			BigInteger e = new BigInteger(enc.decodeBuffer(keyFile.getString("se")));
			theKey = new RSAPrivKey(n, e);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		m_ourPrivateKey = theKey;
	}

	
}
