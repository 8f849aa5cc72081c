package QSI.QSISecurity;

import QSI.util.AppContext;
import QSI.util.Base64Encoder;
import QSI.util.Hex;
import QSI.util.PropertyFile;
import QSI.util.QSIBase64Encoder;
import QSI.util.QsiError;
import QSI.util.QsiException;
import QSI.util.SessionLogFile;

import au.net.aba.crypto.provider.RSAPrivKey;
import au.net.aba.crypto.provider.RSAPubKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <pre>
 * QSISecureBase class performs most of the security operations.  It consists of 
 * symmetric(one and two way), asymmetric(RSA), signing(MD5 with RSA)
 * methods to perform the functions.  The parameters for the providers, 
 * algorithms, transformations and strength are loaded from a property file.
 * A second set of parameters is kept for the other party, whose public key 
 * is used for the RSA encryption and the signature verification.
 * </pre>
 */
public abstract class QSISecureBase
{
    // Contain CVS versioning information
    public static String CVS_ID = "@(#)$Id: QSISecureBase.java,v 1.45.2.2 2000/06/06 04:55:27 devuser Exp $";

    // Attributes declaration
    //    Description : name of the property file
    protected static final String PARAMPROPERTY_FILE = "QSISecureParam.properties";

    //Parameter default values
    protected static final String DEFAULT_SEC_PROVIDER = "au.net.aba.crypto.provider.ABAProvider";
    protected static final String DEFAULT_ASYMM_PROVIDER     = "ABA";
    protected static final String DEFAULT_SYMM_PROVIDER     = "ABA";
    protected static final String DEFAULT_SC_PROVIDER      = "SUN";
    protected static final String DEFAULT_ALGORITHM         = "RSA";
    protected static final String DEFAULT_SYMMALGORITHM     = "DESede";
    protected static final String DEFAULT_PR_ALGORITHM      = "SHA1PRNG";
    protected static final String DEFAULT_SG_ALGORITHM      = "MD5withRSA";
    protected static final String DEFAULT_DIGEST           = "SHA-1";
    /**
     * A 2048-bit modulus makes RSA blocks and signatures 256 bytes long.
     */
    protected static final int    DEFAULT_STRENGTH         = 2048;
    protected static final String DEFAULT_TRANSFRM          = "RSA/ECB/PKCS1Padding";
    protected static final String DEFAULT_SYMMTRANSFRM      = "DESede/CBC/PKCS5Padding";
    protected static final String DEFAULT_PBE_ALGORITHM     = "PBEWithMD5AndDES";
    protected static final String DEFAULT_INITIAL_VECTOR    = "";
    /**
     * The count is not stored with the salt, so the side that deciphers PBEEnCipherIt output must
     * use this same value.
     */
    protected static final int    PBE_ITERATIONS            = 1000;

    // provide class types
    private static final String SECURE11 = "QSI.QSISecurity.QSISecure11";
    /**
     * getInstanceClass loads these names by reflection, so moving or renaming the classes needs
     * these strings changed too.
     */
    private static final String SECURE12 = "QSI.QSISecurity.QSISecure12";
    private static final String SECUREERACOM = "QSI.QSISecurity.QSISecureEracom";
    
    /**
     * Security provider.
     * @ABAProvider
     */
    protected static String m_secProvider;

    /**
     * Asymmetric Crypto provider.
     * @ABA
     */
    protected static String m_asymmProvider;

    /**
     * Symmetric Crypto provider.
     * @ABA
     */
    protected static String m_symmProvider;

    /**
     * Symmetric Encryption algorithm for the key generation
     * @3DES
     */
    protected static String m_symmAlgorithm;

    /**
     * Symmetric Crypto transformation for the encryption and decryption.
     * @DESede/CBC/PKCS5Padding
     */    
    protected static String m_symmTransfrm;
    
    /**
     * PBE Cipher algorithm.
     * @PBEWithMD5AndDES
     */   
    protected static String m_pbeAlgorithm;
    
    /**
     * Symmetric Cipher Intial Vector Value, empty if a vector of zeros is used.
     */
    protected static String m_initialVector;

    /**
     * Password of the key store that keeps the secret keys.
     */
    protected static String m_keyStorePassword;

    
    /**
     * The JVM version, if this value was set to 1.1, then QSISecure11 is used,
     * otherwise QSISecure12.
     */
    protected static String m_jvmVersion;   
    
    /**
     * Name of the sc provider.
     * @SUN
     */
    protected static String m_ourScProvider;

    /**
     * Name of the Algorithm for our keys.
     * @RSA
     */
    protected static String m_ourAlgorithm;

    /**
     * Pseudo-random number generator for the securerandom.
     * @SHA1PRNG
     */
    protected static String m_ourPrAlgorithm;

    /**
     * Name of the signature algorithm.
     * @MD5withRSA
     */
    protected static String m_ourSgAlgorithm;

    /**
     * name of the digest algorithm.
     * @SHA-1
     */
    protected static String m_ourDigest;

    /**
     * keysize strength bit of the algorithm.
     * @2048
     */
    protected static int m_ourStrength;

    /**
     * Crypto transformation for the encryption and decryption.
     * @RSA/ECB/PKCS1Padding
     */
    protected static String m_ourTransfrm;

    /**
     * Name of the sc provider of the provider.
     * @SUN
     */
    protected static String m_theirScProvider;

    /**
     * Name of the Algorithm from the provider.
     * @RSA
     */
    protected static String m_theirAlgorithm;

    /**
     * Pseudo-random number generator of the provider.
     * @SHA1PRNG
     */
    protected static String m_theirPrAlgorithm;

    /**
     * Name of the signature algorithm of the provider.
     * @MD5withRSA
     */
    protected static String m_theirSgAlgorithm;

    /**
     * name of the digest algorithm of the provider.
     * @SHA-1
     */
    protected static String m_theirDigest;

    /**
     * keysize strength bit of the algorithm of the provider.
     * @2048
     */
    protected static int m_theirStrength;

    /**
     * Crypto transformation for the encryption and decryption of the provider.
     * @RSA/ECB/PKCS1Padding
     */
    protected static String m_theirTransfrm;

    // length of the one way fixed length result
    protected static final int ONEWAY_FIXLENGTH = 16;

    /**
     * RSAPrivKey object of our own key for working with RSA algorithm.
     */
    protected RSAPrivKey m_ourPrivateKey = null;

    /**
     * RSAPubKey object of the public key from the provider's RSA.
     */
    protected RSAPubKey m_theirPublicKey = null;
    
    /**
     * QSIBase64Encoder for encoding and decoding bytes.
     */
    protected final QSIBase64Encoder m_Base64 = new QSIBase64Encoder();

    /**
     * Boolean that indicated if the class is initialized.
     */
    protected boolean m_initialized = false;

    public QSISecureBase()
	throws NoSuchProviderException,
               ClassNotFoundException,
               IllegalAccessException,
               InstantiationException
    {
       //no parameters passed constructor, use default propertyfile
       try
       {
           // The parameters are loaded first because the provider class name read below comes from
           // m_secProvider.
           initializeSecureParam(PARAMPROPERTY_FILE);
       }
       catch (Exception ex)
       {
       }

       try
       {
	   // insertProviderAt puts the provider at preference position 2, behind whatever is first. It
	   // does nothing if a provider of that name is already installed, so building many instances
	   // adds it only once. Lookups that name no provider, such as those in signIt, verifyIt and
	   // digest, depend on this order.
	   Security.insertProviderAt((Provider)Class.forName(m_secProvider).newInstance(), 2);
	   SessionLogFile.append(3,"QSISecureBase() constructor .. done...");
       }
       catch (Exception ex)
       {    }
    }
    

    /*
     * QSISecureBase(String propFile)
     *
     * param  propFile of the properties file
     * @throws FileNotFoundException
     *         ClassNotFoundException
     *         IllegalAccessException
     *         InstantiationException
     *
     * Construct the QSISecureBase object with parameter property file to load the
     * parameters for working with the security provider, RSA key, tranformation,
     * digest pram and signing algorithm using RSA keys.
     */
    public QSISecureBase(String propFile)
	throws FileNotFoundException,
               ClassNotFoundException,
               IllegalAccessException,
               InstantiationException
    {
        SessionLogFile.append(3,"QSISecureBase(propFile) called...");

        try
        {
	    initializeSecureParam(propFile);
	    // initializeSecureParam has to run before this line, since m_secProvider is only set
	    // there.
	    Security.insertProviderAt((Provider)Class.forName(m_secProvider).newInstance(), 2);
	    SessionLogFile.append(3,"QSISecureBase() constructor .. done...");
        }
        catch (Exception ex)
        {    }
    }    

    /**
     * QSISecureBase
     *
     * param  propFile of the name of the property file.
     * param  privFile of the private key file.
     * throws FileNotFoundException
     *        ClassNotFoundException
     *        IllegalAccessException
     *        InstantiationException
     *        QSISecureBadKeyFile()
     *
     * Construct the QSISecureBase object and load our private key from privFile.
     * The property file is not loaded here.
     */
    public QSISecureBase(String propFile, String privFile)
	throws QSISecureBadKeyFile,
               FileNotFoundException,
               ClassNotFoundException,
               IllegalAccessException,
               InstantiationException
    {
	SessionLogFile.append(3,"QSISecureBase(propFile, privFile) called...");

        try
        {
	    SessionLogFile.append(3,"QSISecureBase() setPrivKey: "+privFile);
	    // Any failure reading or parsing the key file, including a missing file, becomes
	    // QSISecureBadKeyFile. The cause is only written to the log.
	    setPrivKey(privFile);
        }
        catch (Exception ex)
        {
	    SessionLogFile.append(3,"QSISecureBase() e: "+ex);
	    throw new QSISecureBadKeyFile("QSISecure::QSISecureBase() privFile: "+privFile);
        }

        try
        {
	    // This constructor does not read propFile, so m_secProvider holds whatever an earlier
	    // initializeSecureParam call, such as the one getInstance makes, left in it.
	    Security.insertProviderAt((Provider)Class.forName(m_secProvider).newInstance(), 2);
	    SessionLogFile.append(3,"QSISecureBase() constructor .. done...");
        }
        catch (Exception ex)
        {    }

	SessionLogFile.append(3,"QSISecureBase() done...");
    }

    /**
     * QSISecureBase(propFile, privFile, pubFile)
     *
     * param  propFile of the properties file
     * param  privFile of the key file.
     * param  pubFile of the key file.
     *
     * throws FileNotFoundException
     *        ClassNotFoundException
     *        IllegalAccessException
     *        InstantiationException
     *        QSISecureBadKeyFile()
     *
     * Construct the QSISecureBase object and load our private key from privFile
     * and their public key from pubFile. The property file is not loaded here.
     */
    public QSISecureBase(String propFile, String privFile, String pubFile)
	throws QSISecureBadKeyFile,
               FileNotFoundException,
               ClassNotFoundException,
               IllegalAccessException,
               InstantiationException
    {
	SessionLogFile.append(3,"QSISecureBase(propFile, privFile) called...");

	try
	{
	    SessionLogFile.append(3,"QSISecureBase() setPrivKey: "+privFile);
	    // The private key is set before the public one, so a bad pubFile still fails the
	    // constructor, but m_ourPrivateKey is already replaced by then.
	    setPrivKey(privFile);
	    SessionLogFile.append(3,"QSISecureBase() setPubKey: "+pubFile);
	    setPubKey(pubFile);
	}
	catch (Exception ex)
	{
	    SessionLogFile.append(3,"QSISecureBase() e: "+ex);
	    throw new QSISecureBadKeyFile("QSISecure::QSISecureBase() privFile or pubFile: "+privFile+" "+pubFile);
	}
	
	try
	{
	    Security.insertProviderAt((Provider)Class.forName(m_secProvider).newInstance(), 2);
	    SessionLogFile.append(3,"QSISecureBase() constructor .. done...");
	}
	catch (Exception ex)
	{   }
	
	SessionLogFile.append(3,"QSISecureBase() done...");
    }
    
    /**
     * PBEEnCipherIt
     * @param String password
     * @param String clearMsg
     * @return String
     * Encrypts clearMsg with a key derived from the password and a random
     * salt, and returns the salt followed by the result, Base64 encoded.
     */

    public String PBEEnCipherIt(String password, String clearMsg) throws QSISecureBadKeyFile
    {	
    	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	String cipherText = "";

	try
	{
    	    SecureRandom random = SecureRandom.getInstance(m_ourPrAlgorithm);

	    SessionLogFile.append(3, "QSISecure::onewayEnCipherIt() called...");

	    // PBEWithMD5AndDES takes an 8-byte salt. Because a fresh random salt is drawn on every
	    // call, the same password and message give a different result each time.
	    byte[] salt = new byte[8];
	    random.nextBytes(salt);
	    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, PBE_ITERATIONS);
	    
	    // PBEKeySpec takes a char array. A null password fails here and is reported as
	    // QSISecureBadKeyFile like any other failure in this block.
	    char[] pwd = new char[password.length()];
	    password.getChars(0, pwd.length, pwd, 0);
	    
	    // Create PBE Key
	    PBEKeySpec pbeSpec = new PBEKeySpec(pwd);
	    SecretKeyFactory sfac = SecretKeyFactory.getInstance(m_pbeAlgorithm, m_symmProvider);
	    SecretKey pbeKey = sfac.generateSecret(pbeSpec);	
	    // getBytes uses the platform default charset, so the side that deciphers has to decode
	    // with the same one.
	    byte[] clearBuffer = clearMsg.getBytes();


	    Cipher pbeCipher = Cipher.getInstance(m_pbeAlgorithm, m_symmProvider);
	    SessionLogFile.append(3, "QSISecure::onewayEnCipherIt() construct Cipher ");
	    pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
	    byte[] ciphertext = pbeCipher.doFinal(clearBuffer);

	    SessionLogFile.append(3, "QSISecureBase::onewayEnCipherIt() init() called...");
	    // The layout is the 8 salt bytes followed by the ciphertext. Whoever deciphers it must
	    // split off the first 8 bytes and use the same algorithm and PBE_ITERATIONS. A 19-byte
	    // message gives 24 cipher bytes, so 32 bytes are Base64 encoded.
	    byte[] saltedText = new byte[salt.length + ciphertext.length];
	    System.arraycopy(salt, 0, saltedText, 0, salt.length);
	    System.arraycopy(ciphertext, 0, saltedText, salt.length, ciphertext.length);
	    cipherText = Encoder.encode(saltedText);
	}
	catch (Exception ex)
	{
	    throw new QSISecureBadKeyFile("QSISecureBase::enCipherIt() ...");
	}
	
	return cipherText;
    }

    /**
     * checkBase64(byte [] b)
     * @param byte []
     * Logs a BASE64 encode and decode round trip of the bytes.
     */

    protected void checkBase64(byte[] b)
    {    
        try
	{
	    String base64 = m_Base64.encode(b);
	    // new String(b) uses the default charset, so bytes that are not valid text can change on
	    // conversion. String.equals can then report false even when the Base64 round trip is
	    // exact.
	    String newStr = new String(m_Base64.decodeBuffer(base64));
	    
	    SessionLogFile.append(3, "------------------------------==========================------------------");
            SessionLogFile.append(3, "------------------------------     Base 64 Checker()    ------------------");
	    SessionLogFile.append(3, "--->> Original  len: "+(new String(b).length())+" str: "+new String(b));
	    SessionLogFile.append(3, "--->> Base64    len: "+base64.length()+" str: "+base64);
	    SessionLogFile.append(3, "--->> new       len: "+newStr.length()+" str: "+newStr);

	    String orignalStr = new String(b);

	    SessionLogFile.append(3, "--->> String.equals() "+orignalStr.equals(newStr));

	    base64 = m_Base64.encode(newStr.getBytes());
	    SessionLogFile.append(3, "--->> Base64 of new: "+base64.length()+" str: "+base64);
	    SessionLogFile.append(3, "------------------------------==========================------------------");
	}
	catch(Throwable e)
	{
	    e.printStackTrace();
	    SessionLogFile.append(3,"exception: \n   " + e);
	}
    }
    
    /**
     * checkURLEncode(String encode)
     * @param  String
     * Logs a URL encode and decode round trip of the string.
     */

    protected void checkURLEncode(String encode)
    {
        try
	{
	    String urlEncoded = URLEncoder.encode(encode);
	    String newStr = URLDecoder.decode(urlEncoded);
	    
	    SessionLogFile.append(3, "------------------------------==========================------------------");
            SessionLogFile.append(3, "------------------------------ checkURLEncode()         ------------------");
	    SessionLogFile.append(3, "--->> Original  len: "+encode.length()+" str: "+encode);
	    SessionLogFile.append(3, "--->> encoded   len: "+urlEncoded.length()+" str: "+urlEncoded);
	    String jdkEncoded = URLEncoder.encode(encode);
	    SessionLogFile.append(3, "--->> JDKenco   len: "+jdkEncoded.length()+" str: "+jdkEncoded);
	    SessionLogFile.append(3, "--->> new       len: "+newStr.length()+" str: "+newStr);
	    SessionLogFile.append(3, "------------------------------==========================------------------");
	}
	catch(Throwable e)
	{
	    e.printStackTrace();
	    SessionLogFile.append(3,"exception: \n   " + e);
	}
    }

    /*
     *  public byte[] deCipherIt(Key key, byte[] inputBytes)
     *
     *  param symmetric key to decipher the input bytes.
     *  param input bytes that will be decipher.
     *
     *  throws QSISecureBadKeyFile
     *  return OutputBytes of the deciphered bytes.
     *
     *  This api takes a the key and Decipher the bytes.
     */
    public byte[] deCipherIt(SecretKey key, byte[] inputBytes)
        throws QSISecureBadKeyFile
    {
	byte[] OutputBytes = null;

	try
	{
	    SessionLogFile.append(3, "QSISecureBase::deCipherIt() called...");
	    SessionLogFile.append(3, "QSISecureBase::deCipherIt() construct Cipher");
	    // The transformation and provider come from the static parameters, so key, vector and
	    // padding must match those enCipherIt used. A wrong key or damaged input surfaces from
	    // doFinal as QSISecureBadKeyFile.
	    Cipher cipher = Cipher.getInstance(m_symmTransfrm, m_symmProvider);

	    // if initial vector is specified
	    if (!m_initialVector.equals("") && m_initialVector.length() != 0)
	    {
		    SessionLogFile.append(3, "QSISecureBase::enCipherIt() with initial ...");
		    // The vector is the string's default-charset bytes. The cipher needs exactly one
		    // block, 8 bytes for DESede, or init throws and the call fails with
		    // QSISecureBadKeyFile. Both sides must configure the same InitialVector.
		    IvParameterSpec iv = new IvParameterSpec(m_initialVector.getBytes());
		    cipher.init(Cipher.DECRYPT_MODE, key, iv);
	    }
	    else
	    {
		    // Without a configured vector both sides use one of zeros, as enCipherIt does.
		    SessionLogFile.append(3, "QSISecureBase::enCipherIt() calling init()...");
		    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
	    }

	    OutputBytes = cipher.doFinal(inputBytes);
	}
	catch (Exception ex)
	{
	    throw new QSISecureBadKeyFile("QSISecureBase::deCipherIt() ...");
	}

	return OutputBytes;
    }

    /*
     *  public String deCipherSecure(String keystring, InputString)
     *
     *  param keystring to decipher the inputString.
     *  param inputString that contain the encrypted string to be deciphered.
     *
     *  throws QSISecureBadKeyFile
     *  return String of the decipher string.
     *
     *  This api takes a the keystring and Decipher the string.
     */
    public String deCipherSecure(String keystring, String inputString)
        throws QSISecureBadKeyFile
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	String OutputString = null;
	SessionLogFile.append(3, "QSISecureBase::deCipherIt() called...");

	//get the hexidecimal string of the key, and convert to byte array
	String keystringhexs = Hex.toString (Encoder.decode(keystring));
	// SecretKeySpec does not check the length. A key of the wrong size for m_symmAlgorithm, 24
	// bytes for DESede, fails only at cipher init inside deCipherIt.
	SecretKeySpec key1 = new SecretKeySpec(Hex.fromString(keystringhexs), m_symmAlgorithm);

	// decode the string into raw bytes
	byte[] inputBytes = Encoder.decodeBuffer(inputString);
	SessionLogFile.append(3, "QSISecureBase::deCipherIt() construct Cipher");
	// new String uses the default charset, which matches the getBytes call in enCipherSecure only
	// when both run with the same charset.
	OutputString = new String(deCipherIt(key1, inputBytes));
	return OutputString;
    }

    /*
     *  public String deCipherSecure(Key key1, InputString)
     *
     *  param key1 to decipher the inputString.
     *  param inputString that contain the encrypted string to be deciphered.
     *
     *  throws QSISecureBadKeyFile
     *  return String of the decipher string.
     *
     *  This api takes a the key object and Decipher the string.
     */
    public String deCipherSecure(SecretKey key1, String inputString)
        throws QSISecureBadKeyFile
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	String OutputString = null;
	SessionLogFile.append(3, "QSISecureBase::deCipherIt(key, String) called...");

	// decode the string into raw bytes
	byte[] inputBytes = Encoder.decodeBuffer(inputString);
	SessionLogFile.append(3, "QSISecureBase::deCipherIt(key, String) construct Cipher");
	OutputString = new String(deCipherIt(key1, inputBytes));
	return OutputString;
    } 

    /*
     * decryptIt
     * @param byte[]
     * @return decrypted bytes
     * @throws NoSuchAlgorithmException
     *        QSISecureBadKeyFile
     * Decrypts and returns original content of a message.
     */
    protected byte[] decryptIt(byte[] inputBytes) 
	throws NoSuchAlgorithmException,
	       QSISecureBadKeyFile 
    {    
	byte[] OutputBytes = null;
        try
	{ 
	    SessionLogFile.append(3, "QSISecure::decryptIt() called.input length: "+inputBytes.length);
	    // Decrypts with our private key under m_ourTransfrm. inputBytes must be one RSA block the
	    // length of the modulus, 256 bytes for a 2048-bit key.
	    Cipher ourCipher = Cipher.getInstance(m_ourTransfrm, m_asymmProvider);
	    SessionLogFile.append(3, "QSISecure::decrypIt() "+m_ourTransfrm+m_asymmProvider);
	    ourCipher.init(Cipher.DECRYPT_MODE, m_ourPrivateKey);  
	    SessionLogFile.append(3, "QSISecure::decrypIt() init()");  

	    SessionLogFile.append(3, "QSISecure::decrypIt().doFinal()");
	    OutputBytes = ourCipher.doFinal(inputBytes);
	    SessionLogFile.append(3, "QSISecure::decryptIt() returning...");
	}
	catch (NoSuchProviderException nspException)
	{
	    // NoSuchProviderException is reported as NoSuchAlgorithmException so callers see only the
	    // declared types. Any other failure, including a key or block that does not fit, becomes
	    // QSISecureBadKeyFile.
	    SessionLogFile.append(0, "QSISecure::decryptIt() e:"+nspException);
	    throw new NoSuchAlgorithmException();
	}
	catch (Exception e)
	{
	    throw new QSISecureBadKeyFile("QSISecure::decryptIt() exception caught "+e.toString());
	}

	return OutputBytes;
    }

    /*
     * decryptSecure
     * @param InputString
     * @return PackData
     * @throws NoSuchAlgorithmException
     *                   SignatureException
     *        PackDataException
     *        QSISecureBadKeyFile
     * Decrypt a message that is sent.
     */
    public PackData decryptSecure(String InputString)
	throws NoSuchAlgorithmException,
	       SignatureException,
	       PackDataException,
	       QSISecureBadKeyFile
    {
	byte[] cipherText = null;
	PackData  unpackedData = null;
	
	SessionLogFile.append(3,"QSISecure::decryptSecure() called...");
	SessionLogFile.append(3,"QSISecure::decryptSecure() original is: "+InputString);
	SessionLogFile.append(3,"QSISecure::decryptSecure() base64 is: "+InputString);
	// The string is Base64 decoded as given; no URL decoding is done here.
	cipherText = m_Base64.decodeBuffer(InputString);
	SessionLogFile.append(3,"QSISecure::decryptSecure() cipherText is: "+new String(cipherText));

	byte[] StreamData = null;
	StreamData = decryptIt(cipherText);
	SessionLogFile.append(3,"QSISecure::decryptSecure() StreamText is: "+new String(StreamData));
	unpackedData = new PackData();
	// This method does not check the signature. Callers do that with isContextValid on getData and
	// getSignature of the result.
	unpackedData.unPackData(StreamData);
	return unpackedData;
    }

    /*
     * digest
     * @param byte[]
     * @return digest bytes
     * @throws NoSuchAlgorithmException
     * Returns a digest text by calling this method.
     */
    protected byte[] digest(byte[] inputBytes)
	throws NoSuchAlgorithmException
    {
	byte[] outputBytes = null;

	SessionLogFile.append(3,"QSISecure::digest() called...");

	// The algorithm comes from m_ourDigest. SHA-1, the default, gives 20 bytes whatever the input
	// length.
	MessageDigest	 md = MessageDigest.getInstance (m_ourDigest); 
	md.update (inputBytes);
	outputBytes	     = md.digest ( );
	SessionLogFile.append(3,"QSISecure::digest() done...");

	return outputBytes;
    }

    /*
     * public byte[] enCipherIt(Key key, byte[] inputBytes)
     * @param a key and a byte[]
     * @throws QSISecureBadKeyFile
     * @return outputBytes
     * Cipher with the bytes and returns from cipherText from the inputBytes
     */
    public byte[] enCipherIt(Key key, byte[] inputBytes)
	throws QSISecureBadKeyFile
    {
	byte[] OutputBytes = null;
	try
	{
	    SessionLogFile.append(3,"QSISecure::enCipherIt() construct Cipher symmtransfrm "+m_symmTransfrm);
	    Cipher	cipher    =	Cipher.getInstance (m_symmTransfrm, m_symmProvider);

	    // You need to create the parameter and use it to recreate the cipher
	    SessionLogFile.append(3,"QSISecureBase::enCipherIt() calling ivSpec");

	    // if initial vector is specified
	    if (!m_initialVector.equals("") && m_initialVector.length() != 0)
	    {
		SessionLogFile.append(3, "QSISecureBase::enCipherIt() with initial ...");
		// Same rule as in deCipherIt: the configured vector must be one block long and identical
		// on both sides.
		IvParameterSpec iv = new IvParameterSpec(m_initialVector.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
	    }
	    else
	    {
		// Without a configured vector a vector of zeros is used, so deCipherIt can decipher
		// the text; a random one would be lost with the cipher.
		SessionLogFile.append(3, "QSISecureBase::enCipherIt() calling init()...");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
	    }
	    OutputBytes = cipher.doFinal (inputBytes); 
	}
	catch (Exception ex)
	{
	    throw new QSISecureBadKeyFile("QSISecureBase::enCipherIt() ...");
	}
	return OutputBytes;
    }

    /*
     * public String enCipherSecure(String keystring, String inputString)
     * @param String keystring
     * @param String inputString
     * @throws QSISecureBadKeyFile
     * @return String
     * Encrypt the inputString with the Base64 encoded key and return the
     * result Base64 encoded.
     */
    public String enCipherSecure(String keystring, String inputString)
	throws QSISecureBadKeyFile
    {    
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	byte[] inputBytes = null;

	SessionLogFile.append(3,"QSISecure::enCipherIt() called...");

	//get the hexidecimal string of the key, and convert to byte array
	String keystringhexs = Hex.toString (Encoder.decode(keystring));
	// As in deCipherSecure, the key length is only checked when enCipherIt initialises the cipher.
	SecretKeySpec keyspec = new SecretKeySpec(Hex.fromString(keystringhexs), m_symmAlgorithm);

	inputBytes = inputString.getBytes();
	return Encoder.encode(enCipherIt(keyspec, inputBytes));
    }   

    /*
     * public String enCipherSecure(SecretKey key1, String inputString)
     * @param SecretKey key1
     * @param String inputString
     * @throws QSISecureBadKeyFile
     * @return String
     * Encrypt the inputString with the key and return the result Base64
     * encoded.
     */    
    public String enCipherSecure(SecretKey key1, String inputString)
	throws QSISecureBadKeyFile
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	byte[] inputBytes = null;

	SessionLogFile.append(3,"QSISecure::enCipherIt(key, String) called...");

	inputBytes = inputString.getBytes();
	SessionLogFile.append(3,"QSISecure::enCipherIt() construct Cipher ");
	return Encoder.encode(enCipherIt(key1, inputBytes));
    }
    
    /*
     * protected byte[] encryptIt(byte[] inputBytes)
     * @param byte[]
     * @throws NoSuchAlgorithmException
     *        QSISecureBadKeyFile
     * @return outputBytes
     * Encrypts the inputBytes with their public key.
     */

    protected byte[] encryptIt(byte[] inputBytes) 
	throws NoSuchAlgorithmException,
	       QSISecureBadKeyFile 
    {    
	byte[] OutputBytes = null;
        try
	{
	    SessionLogFile.append(3, "QSISecure::encrypIt() called..input size: "+inputBytes.length+new String(inputBytes));
	    Cipher theirCipher = Cipher.getInstance(m_theirTransfrm, m_asymmProvider);
	    SessionLogFile.append(3, "QSISecure::encrypIt() cipher "+m_theirTransfrm+m_asymmProvider);
	    // This encrypts with their public key. With the default RSA/ECB/PKCS1Padding, the input
	    // may be at most the modulus length minus 11 bytes, which is 245 bytes for a 2048-bit key.
	    // The output is always one modulus-length block.
	    theirCipher.init(Cipher.ENCRYPT_MODE, m_theirPublicKey);
	    SessionLogFile.append(3, "QSISecure::encrypIt() read for doFinal() ");

	    OutputBytes = theirCipher.doFinal(inputBytes); 

	    SessionLogFile.append(3, "QSISecure::encryptIt() input:  "+(new String(inputBytes))+" input len:  "+inputBytes.length);
	    SessionLogFile.append(3, "QSISecure::encryptIt() output: "+(new String(OutputBytes))+" output len: "+OutputBytes.length);	
	}
	catch (NoSuchProviderException nspException)
	{
	    throw new NoSuchAlgorithmException();
	}
	catch (Exception ex)
	{
	    throw new QSISecureBadKeyFile("QSISecure::encryptIt() exception caught"+ex.toString());
	}
	return OutputBytes;
    }

    // returns the URLEncoded base64 encoding of the encrypted packed data
    public byte[] encryptPackedData(PackData dataPack)
	throws NoSuchAlgorithmException,
	       SignatureException,
	       QSISecureBadKeyFile
    {
	byte[] cipherText = null;

	SessionLogFile.append(3,"QSISecure::encryptSecure() called...");

	byte[] packedData = dataPack.getPackedData();

	SessionLogFile.append(3, "QSISecure::encryptSecure().packed data and len:"+new String(packedData).length()+" data:"+new String(packedData));
	cipherText = encryptIt(packedData);
	SessionLogFile.append(3, "QSISecure::encryptSecure().ciphered data len: "+new String(cipherText).length()+" data:"+new String(cipherText));
	// The Base64 text is URL encoded for transport. Each '+', '/' and '=' becomes three characters
	// (%2B, %2F, %3D), so the string grows. The receiver has to undo the URL encoding before
	// Base64 decoding.
	String UTF8Str = URLEncoder.encode(m_Base64.encode(cipherText));
	
	SessionLogFile.append(3, "QSISecure::encryptSecure().URL Encoded:"+UTF8Str);
	
	SessionLogFile.append(3, "QSISecure::encryptSecure() result length is: "+UTF8Str.length()+" data: "+UTF8Str);
	return UTF8Str.getBytes();    
    }

    // signs and packs the input, and returns the URLEncoded base64 encoding of the encrypted pack
    public String encryptSecure(String inputStr)
	throws NoSuchAlgorithmException,
	       SignatureException,
	       QSISecureBadKeyFile
    {
	byte[] cipherText = null;

	SessionLogFile.append(3,"QSISecure::encryptSecure() called...");

	// The signature covers the raw string bytes, not the packed data, so the receiver verifies
	// against the unpacked message text, as isContextValid does.
	byte[] sigBytes = signIt(inputStr.getBytes());
	SessionLogFile.append(3, "QSISecure::signPackMsg().signature and len:"+new String(sigBytes).length()+" data:"+new String(sigBytes));
	PackData outPack = new PackData(inputStr, sigBytes);

	byte[] packedData = outPack.getPackedData();

	SessionLogFile.append(3, "QSISecure::encryptSecure().packed data and len:"+new String(packedData).length()+" data:"+new String(packedData));
	// m_theirPublicKey starts as null, so encryptIt fails with QSISecureBadKeyFile until setPubKey
	// has been called.
	cipherText = encryptIt(packedData);
	SessionLogFile.append(3, "QSISecure::encryptSecure().ciphered data len: "+new String(cipherText).length()+" data:"+new String(cipherText));
	String UTF8Str = URLEncoder.encode(m_Base64.encode(cipherText));
	
	SessionLogFile.append(3, "QSISecure::encryptSecure().URL Encoded:"+UTF8Str);
	
	SessionLogFile.append(3, "QSISecure::encryptSecure() result length is: "+UTF8Str.length()+" data: "+UTF8Str);
	return UTF8Str;
    }
 
    /**
     * public void generateNewKeys(RSAKey ourRSAKey, RSAKey theirRSAKey, boolean signer)
     * @param boolean signer
     * @throws QSISecureNewKeyException
     * This method will generate a new RSA key pair and store the Base64 encoded
     * modulus and exponents in the given keys. The signer flag is passed on to
     * makeKeySigner.
     */
    public void generateNewKeys(RSAKey ourRSAKey, RSAKey theirRSAKey, boolean signer)
        throws QSISecureNewKeyException
    {
	try
	{
	    final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	    KeyPair kp = null;
	    RSAPrivKey privateKey = null;
	    RSAPubKey publicKey = null;
	    
	    SessionLogFile.append(3,"QSISecure::generateNewKeys() RSAKey");

	    
	    // ourRSAKey receives the private modulus and exponent, and theirRSAKey the public ones.
	    // Both are in the Base64 form that setPrivKey(RSAKey) and setPubKey(RSAKey) decode.
	    kp = makeKeySigner(signer);
	    SessionLogFile.append(3,"QSISecure::generateNewKeys() makeKeySigner finish()");
	    privateKey = getPrivateKey(kp);
	    publicKey = getPublicKey(kp);	    

	    SessionLogFile.append(3,"QSISecure::generateNewKeys() kp.getPublic()" );
	    SessionLogFile.append(3,"QSISecure::generateNewKeys() getModulus() "+privateKey.getModulus() );

	    // toByteArray gives the signed two's-complement form, so a 2048-bit modulus with its top
	    // bit set takes 257 bytes, starting with a zero byte. setPrivKey and setPubKey read it
	    // back with new BigInteger(byte[]) as the same positive value.
	    ourRSAKey.setModulus(Encoder.encode(privateKey.getModulus().toByteArray()));
	    ourRSAKey.setExponent(Encoder.encode(privateKey.getPrivateExponent().toByteArray()));

	    SessionLogFile.append(3,"QSISecure::generateNewKeys() "+ourRSAKey.getModulus() );
	    
	    theirRSAKey.setModulus(Encoder.encode(publicKey.getModulus().toByteArray()));
	    theirRSAKey.setExponent(Encoder.encode(publicKey.getPublicExponent().toByteArray()));

	    SessionLogFile.append(3,"QSISecure::generateNewKeys() getExonent()"+theirRSAKey.getExponent());
	}
	catch (Exception ex)
	{ 
	    ex.printStackTrace();
	    SessionLogFile.append(3,"QSISecure::generateNewKeys() exception: \n   " + ex);
	    throw new QSISecureNewKeyException("QSISecureBase::generateNewKeys() kp");
	}
    }

    /**
     * generateNewKeys
     *
     * param priv, pub - names of the private and public key files
     * param signer - passed on to makeKeySigner.
     * This method will generate a new RSA key pair and save the keys into the
     * private and public key property files.
     */
    public void generateNewKeys(String priv, String pub, boolean signer)
        throws QSISecureNewKeyException
    {

	try
	{
	    final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	    KeyPair kp = makeKeySigner(signer);

            RSAPrivKey privateKey = getPrivateKey(kp);
            RSAPubKey publicKey = getPublicKey(kp);
	    Properties p = new Properties();

	    // generate private media
	    p.clear();
	    // The names sm and se here, and pm and pe below, are the names setPrivKey(String) and
	    // setPubKey(String) read. Renaming one side breaks loading.
	    p.put("sm",	Encoder.encode(privateKey.getModulus().toByteArray()));
	    p.put("se",	Encoder.encode(privateKey.getPrivateExponent().toByteArray()));
	    
            // The private file is written before the public one, so a failure writing pub leaves
            // the new private key already on disk.
            saveKeyToFile(priv, p);
	
	    // generate public media    
	    p.clear();
	    // The clear above keeps sm and se out of the public key file.
	    p.put("pm",	Encoder.encode(publicKey.getModulus().toByteArray()));
	    p.put("pe",	Encoder.encode(publicKey.getPublicExponent().toByteArray()));
            saveKeyToFile(pub,	p);
	}
	catch (Exception ex)
	{
	    SessionLogFile.append(3,"QSISecure::GenerateNewKeys() exception: \n   " + ex);
	    throw new QSISecureNewKeyException("QSISecureBase::generateNewKeys() kp");
	}
    }

    /**
     * generateNewSymmKey
     * @return SymmetricKey
     * This method will generate a new SymmetricKey.
     */    
    public SecretKey generateNewSymmKey()
        throws QSISecureNewKeyException
    {
	SecretKey key = null;
	try
	{
	    SessionLogFile.append(3,"QSISecure::generateNewSymmKey() started");

	    // No provider is named here, unlike the ciphers that use m_symmProvider. The key size is
	    // the generator's default for m_symmAlgorithm.
	    KeyGenerator keyGen = KeyGenerator.getInstance(m_symmAlgorithm);
	    SecureRandom secureRandom = SecureRandom.getInstance(m_ourPrAlgorithm);
	    keyGen.init(secureRandom);
	    
	    key = keyGen.generateKey();
	}
	catch (Exception ex)
	{
	    ex.printStackTrace();
	    SessionLogFile.append(3,"QSISecure::generateNewKeys() exception: \n   " + ex);
	    throw new QSISecureNewKeyException("QSISecureBase::generateNewSymmKey()");
	}
	return key;
    }
    
    /**
     * getBase64DigestOf
     * @param inputString
     * @return String
     * @throws NoSuchAlgorithmException
     *	      SignatureException
     *        QSISecureBadKeyFile
     * @return Base64 Encoded of the digested h string.
     */   
    public String getBase64DigestOf (String inputStr)
        throws NoSuchAlgorithmException,
	       SignatureException,
	       QSISecureBadKeyFile
    {
	Base64Encoder Encoder = null;
	String result = null;
	Encoder = new Base64Encoder();
	byte [] digest = digest(inputStr.getBytes());
	result = Encoder.encode(digest);

	return result;
    }

    /**
     * Factory method to get an instance of a QSISecure11, QSISecure12 or
     * QSISecureEracom implementation as required by the runtime.
     */
    public static QSISecureBase getInstance()
	throws QsiException
    {
        // first load the field values from properties file, then get the
        // instance of the class
		try
		{
        	SessionLogFile.append(3, "QSISecureBase() initialzeSecureParam ");
        	
			QSISecureBase.initializeSecureParam(PARAMPROPERTY_FILE);
			
	        Class klase =  QSISecureBase.getInstanceClass();

			// The chosen class needs a public no-argument constructor. Any failure in loading or
			// construction is reported as QsiException, with the cause as text.
			return (QSISecureBase)klase.newInstance();
		}
		catch (Exception e)
		{
			throw new QsiException(QsiError.SECUREBASECONSTRUCT, e.toString());
		}
    }

    /**
     * Factory method to get an instance of a QSISecure11, QSISecure12 or
     * QSISecureEracom implementation as required by the runtime.
     *
     * @param paramPropertyFile Name of the property file.
     */
    public static QSISecureBase getInstance(String paramPropertyFile)
	throws QsiException
    {
        // first load the field values from properties file, then get the
        // instance of the class
		try
		{
        	SessionLogFile.append(3, "QSISecureBase() initialzeSecureParam ");
        	
			QSISecureBase.initializeSecureParam(paramPropertyFile);
			
	        Class klase =  QSISecureBase.getInstanceClass();

	        // The chosen class must declare a public constructor taking one String, which receives
	        // the same property file name.
	        Constructor constructor = klase.getConstructor(new Class[] { String.class });
			return (QSISecureBase)constructor.newInstance(new Object[] { paramPropertyFile });
		}
		catch (Exception e)
		{
			throw new QsiException(QsiError.SECUREBASECONSTRUCT, e.toString());
		}
    }

    /*
     * getInstanceClass
     *
     * @static
     *
     * @return A Class object representing the most appropritate 
     *         QSISecure11, QSISecure12 or QSISecureEracom class for this environment.
     * @exception QsiException
     *
     * Attempt to load a QSISecureBase implementation class.
     */
    public static Class getInstanceClass()
        throws QsiException
    {
		Class theClass = null;

		try
		{
			// A JVMVersion set in the parameters takes precedence over detection. The value 1.1
			// picks SECURE11, any other value picks SECURE12, and SECUREERACOM is then never
			// chosen.
			if (m_jvmVersion != null)
			{
				if (m_jvmVersion.equals("1.1"))
				{
					theClass = Class.forName(SECURE11);
				}
				else
				{
					theClass = Class.forName(SECURE12);
				}
			}
			else
			{
				String version = System.getProperties().getProperty("java.version");
				// Without JVMVersion, the running version decides first. The provider-name test
				// comes only after it and reads m_symmProvider, which is null unless
				// initializeSecureParam ran; in that case the call ends in QsiException.
				if (version.startsWith("1.1"))
				{
					// 1.1
					theClass = Class.forName(SECURE11);
				}
				else if(m_symmProvider.equals("ERACOM"))
				{
					// Eracom provider	
					theClass = Class.forName(SECUREERACOM);
					
				}
				else
				{
					// 1.2 or greater
					theClass = Class.forName(SECURE12);					
				}
			}
		}
		catch (Exception e)
		{
	    	throw new QsiException(QsiError.SECUREBASECONSTRUCT, e.toString());
		}

		return theClass;
	}
    
    /**
     * getQSIBase64DigestOf
     * @param inputString
     * @return String
     * @throws NoSuchAlgorithmException
     *	      SignatureException
     *        QSISecureBadKeyFile
     * @return QSI64 Encoded of the digested h string.
     */   
    public String getQSIBase64DigestOf (String inputStr)
        throws NoSuchAlgorithmException,
	       SignatureException,
	       QSISecureBadKeyFile
    {
	QSIBase64Encoder Encoder = null;
	String result = null;
	Encoder = new QSIBase64Encoder();
	// This is the same digest as getBase64DigestOf; only the encoder class differs.
	byte [] digest = digest(inputStr.getBytes());
	result = Encoder.encode(digest);

	return result;
    }
    

    /**
     * initializeSecureParam
     * @param  String of the property filename to be used for the configuration.
     *
     * This method will load the property file and configure the value gained for 
     * the crypto operations.
     */
    public static void initializeSecureParam(String propertyName)
	throws FileNotFoundException
    {    
	// The file is looked up in the context's configuration directory, so AppContext must be set
	// before this is called, as main does first.
	final PropertyFile paramFile = new PropertyFile(AppContext.getContextConfigDir(), propertyName);
	paramFile.load();

	// Our parameters here and their parameters below come from the same keys of the same file, so
	// both sets are equal until initializeTheirSecureParam or the two-file variant loads a second
	// file. The fields are static, so loading changes the parameters of every existing instance.
	m_secProvider = paramFile.getString("SecProvider", DEFAULT_SEC_PROVIDER);
	m_asymmProvider = paramFile.getString("AsymmiProvider", DEFAULT_ASYMM_PROVIDER);
	m_symmProvider = paramFile.getString("SymmProvider", DEFAULT_SYMM_PROVIDER);
	m_symmAlgorithm = paramFile.getString("SymmAlgorithm", DEFAULT_SYMMALGORITHM);
	m_symmTransfrm = paramFile.getString("SymmTransfrm", DEFAULT_SYMMTRANSFRM);
	m_pbeAlgorithm = paramFile.getString("PBEAlgorithm", DEFAULT_PBE_ALGORITHM);
	m_initialVector = paramFile.getString("InitialVector", DEFAULT_INITIAL_VECTOR);
	// No default is given for these two. getInstanceClass treats a null JVMVersion as a request to
	// detect the runtime.
	m_keyStorePassword = paramFile.getString("KeyStorePassword");
	m_jvmVersion = paramFile.getString("JVMVersion");
	m_ourScProvider = paramFile.getString("ScProvider", DEFAULT_SC_PROVIDER);
	m_ourAlgorithm = paramFile.getString("Algorithm", DEFAULT_ALGORITHM);
	m_ourPrAlgorithm = paramFile.getString("PrAlgorithm", DEFAULT_PR_ALGORITHM);
	m_ourSgAlgorithm = paramFile.getString("SgAlgorithm", DEFAULT_SG_ALGORITHM);
	m_ourDigest = paramFile.getString("Digest", DEFAULT_DIGEST);
	m_ourStrength = paramFile.getInt("Strength", DEFAULT_STRENGTH);
	m_ourTransfrm = paramFile.getString("Transfrm", DEFAULT_TRANSFRM);

	// for the provider
	m_theirScProvider = paramFile.getString("ScProvider", DEFAULT_SC_PROVIDER);
	m_theirAlgorithm = paramFile.getString("Algorithm", DEFAULT_ALGORITHM);
	m_theirPrAlgorithm = paramFile.getString("PrAlgorithm", DEFAULT_PR_ALGORITHM);
	m_theirSgAlgorithm = paramFile.getString("SgAlgorithm", DEFAULT_SG_ALGORITHM);
	m_theirDigest = paramFile.getString("Digest", DEFAULT_DIGEST);
	m_theirStrength = paramFile.getInt("Strength", DEFAULT_STRENGTH);
	m_theirTransfrm = paramFile.getString("Transfrm", DEFAULT_TRANSFRM);

	SessionLogFile.append(3,"QSISecure.initializeSecureParam from "+propertyName);
    }

    /**
     * initializeSecureParam
     * @param  String of our property filename to be used for the configuration.
     * @param  String of their property filename to be used for the configuration.
     *
     * This method will load the property files and configure the value gained for 
     * the crypto operations.
     */
    public static void initializeSecureParam(String myPropertyName, String theirPropertyName)
	throws FileNotFoundException
    {    
	final PropertyFile paramFile = new PropertyFile(AppContext.getContextConfigDir(), myPropertyName);
	final PropertyFile theirFile = new PropertyFile(AppContext.getContextConfigDir(), theirPropertyName);
	     
	try
	{
		// Our file is fully applied before their file is loaded. If their file fails, our new
		// values stay and their fields keep what they held before.
		paramFile.load();
		
		m_secProvider = paramFile.getString("SecProvider", DEFAULT_SEC_PROVIDER);
		m_asymmProvider = paramFile.getString("AsymmiProvider", DEFAULT_ASYMM_PROVIDER);
		m_symmProvider = paramFile.getString("SymmProvider", DEFAULT_SYMM_PROVIDER);
		m_symmAlgorithm = paramFile.getString("SymmAlgorithm", DEFAULT_SYMMALGORITHM);
		m_symmTransfrm = paramFile.getString("SymmTransfrm", DEFAULT_SYMMTRANSFRM);
		m_pbeAlgorithm = paramFile.getString("PBEAlgorithm", DEFAULT_PBE_ALGORITHM);
		m_initialVector = paramFile.getString("InitialVector", DEFAULT_INITIAL_VECTOR);
		m_keyStorePassword = paramFile.getString("KeyStorePassword");
		m_jvmVersion = paramFile.getString("JVMVersion");
		m_ourScProvider = paramFile.getString("ScProvider", DEFAULT_SC_PROVIDER);
		m_ourAlgorithm = paramFile.getString("Algorithm", DEFAULT_ALGORITHM);
		m_ourPrAlgorithm = paramFile.getString("PrAlgorithm", DEFAULT_PR_ALGORITHM);
		m_ourSgAlgorithm = paramFile.getString("SgAlgorithm", DEFAULT_SG_ALGORITHM);
		m_ourDigest = paramFile.getString("Digest", DEFAULT_DIGEST);
		m_ourStrength = paramFile.getInt("Strength", DEFAULT_STRENGTH);
		m_ourTransfrm = paramFile.getString("Transfrm", DEFAULT_TRANSFRM);
	
		SessionLogFile.append(3,"QSISecure.initializeSecureParam from "+myPropertyName);
		paramFile.clear();
	
		// for the provider
		theirFile.load();
		
		m_theirScProvider = theirFile.getString("ScProvider", DEFAULT_SC_PROVIDER);
		m_theirAlgorithm = theirFile.getString("Algorithm", DEFAULT_ALGORITHM);
		m_theirPrAlgorithm = theirFile.getString("PrAlgorithm", DEFAULT_PR_ALGORITHM);
		m_theirSgAlgorithm = theirFile.getString("SgAlgorithm", DEFAULT_SG_ALGORITHM);
		m_theirDigest = theirFile.getString("Digest", DEFAULT_DIGEST);
		m_theirStrength = theirFile.getInt("Strength", DEFAULT_STRENGTH);
		m_theirTransfrm = theirFile.getString("Transfrm", DEFAULT_TRANSFRM);
	
		SessionLogFile.append(3,"QSISecure.initializeSecureParam from "+theirPropertyName);
		theirFile.clear();
	}
	catch (Exception e)
	{ }
    }

    /*
     * initializeTheirSecureParam
     * @param String of the their property filename to be configure the value of 
     * the their involved in crypto operations.
     *
     * This method will load the their parameters property file and configure 
     * the value gained for the crypto operations.
     */
    public static void initializeTheirSecureParam(String p)
        throws FileNotFoundException
    {    
	// Only the their fields change here; our parameters and the providers stay as they are. A load
	// failure is only logged.
	final PropertyFile paramFile = new PropertyFile(AppContext.getContextConfigDir(), p);

	try
	{
            paramFile.load();
	    
            m_theirScProvider = paramFile.getString("ScProvider", DEFAULT_SC_PROVIDER);
            m_theirAlgorithm = paramFile.getString("Algorithm", DEFAULT_ALGORITHM);
            m_theirPrAlgorithm = paramFile.getString("PrAlgorithm", DEFAULT_PR_ALGORITHM);
            m_theirSgAlgorithm = paramFile.getString("SgAlgorithm", DEFAULT_SG_ALGORITHM);
            m_theirDigest = paramFile.getString("Digest", DEFAULT_DIGEST);
            m_theirStrength = paramFile.getInt("Strength", DEFAULT_STRENGTH);
            m_theirTransfrm = paramFile.getString("Transfrm", DEFAULT_TRANSFRM);
	    
            SessionLogFile.append(3,"QSISecure.initializeSecureParam from "+p);
	}
	catch (Exception e)
	{
            SessionLogFile.append(3,"QSISecure.initializeSecureParam exception in "+p);
	}	
    }

    /**
     * isContextValid
     * @param String msgStr the message
     * @param byte[] inByte the digital signature of the message
     * @return boolean
     * throws     SignatureException
     *            NoSuchAlgorithmException
     *       InvalidKeyException
     *
     */
    public boolean isContextValid(String msgStr, byte[] inByte)
	throws SignatureException,
	       NoSuchAlgorithmException,
	       InvalidKeyException
    {
	boolean verResult = false;	
	// msgStr.getBytes uses the default charset, which must give the bytes the sender signed.
	// signPackMsg and encryptSecure sign inputStr.getBytes().
	verResult = verifyIt(msgStr.getBytes(), inByte);
	SessionLogFile.append(3,"QSISecure::DecryptSecure() msgIsFromClient: "+verResult);
	return (verResult);
    }

    /**
     * loadKey(String name1)
     * @param  String of the string keyname that is to be load into a key
     * @return Key
     *
     */
    public abstract Key loadKey(String name1);

    public abstract void loadKeyStore() throws NoSuchProviderException, KeyStoreException;
    
    /*
     * public byte[] macIt(Key key, byte[] inputBytes)
     *
     * param key for the macIt.
     * param inputBytes that is to be macIt.
     *
     * throws QSISecureBadKeyFile
     * return byte[] of outputBytes of the MAC bytes value.
     *
     * This api takes a the key and generate the DES MAC of the inputBytes.
     */
    public byte[] macIt(Key key, byte[] inputBytes)
        throws QSISecureBadKeyFile
    {    
	byte[]	OutputBytes;

	try
	{
	    SessionLogFile.append(3,"QSISecure::macIt() called...");
	    // The MAC algorithm name is fixed; only the provider comes from the parameters. The key
	    // must be usable by that MAC, as the DES key built in macSecure is.
	    Mac mactool = Mac.getInstance ("DESMac", m_symmProvider);
	    SessionLogFile.append(3,"QSISecureBase::macIt() init() called...");
	    mactool.init (key);
		OutputBytes = mactool.doFinal(inputBytes);
		SessionLogFile.append(3,"QSISecureBase::macIt() doFinal() called...");
	}
	catch (Exception ex)
	{
	    throw new QSISecureBadKeyFile("QSISecureBase::macIt() ... "+ex.toString());
	}
	return OutputBytes;
    }

    /*
     * public String macSecure(String keystring, String inputString)
     *
     * param keystring to mac the inputString.
     * param inputString that is be macdSecured.
     *
     * throws QSISecureBadKeyFile
     * return MacString of the ciphered string.
     *
     * This api takes a the keystring and generate the MacString of the inputString.
     */
    public String macSecure(String keystring, String inputString)
        throws QSISecureBadKeyFile
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	byte[] inputBytes = null;
	String OutputString = null;

	// Unlike enCipherSecure, keystring goes straight to Hex.fromString with no Base64 step. The
	// key is built as DES whatever m_symmAlgorithm says.
	SecretKeySpec keyspec = new SecretKeySpec(Hex.fromString(keystring), "DES");

	SessionLogFile.append(3,"QSISecure::macSecure() called...");

	inputBytes = inputString.getBytes();
	OutputString = Encoder.encode(macIt (keyspec, inputBytes));
	return OutputString;
    }

    /*
     * public String macSecure(Key key1, String inputString)
     *
     * param Key key1 to mac the inputString.
     * param inputString that is be macdSecured.
     *
     * throws QSISecureBadKeyFile
     * return MacString of the ciphered string.
     *
     * This api takes a the Key object and generate the MacString of the inputString.
     */
    public String macSecure(Key key1, String inputString)
        throws QSISecureBadKeyFile
    {  
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	byte[] inputBytes = null;
	String OutputString = null;

	SessionLogFile.append(3,"QSISecure::macSecure(key, String) called...");

	inputBytes = inputString.getBytes();
	OutputString = Encoder.encode(macIt (key1, inputBytes));
	return OutputString;
    } 

    /**
     * main
     * test main function when debugging
     */
    public static void main(String[] args)
    {
	try
	{ 
	    // The context must be set before getInstance, because initializeSecureParam finds its
	    // property file through AppContext.
	    AppContext.setContext("contextDir", "PaymentServer");
	    QSISecureBase theSecurity = QSISecureBase.getInstance();
	    String testInput = "This is only a test";

	    System.out.println("\nStart to test symmetric key encryption and decryption");
	    theSecurity.loadKeyStore();
	    final SecretKey key = (SecretKey)theSecurity.loadKey("test2");
	    if (theSecurity.deCipherSecure(key, theSecurity.enCipherSecure(key, testInput)).equals(testInput))
	    {
		System.out.println("Test result equals to orginal: "+testInput);
	    }
	    else
	    {
		System.out.println("Test failed!");
	    }

	    //check the oneway fixlength result
	    System.out.println("The oneway fixlength result is: "+theSecurity.onewayFixLenEnCipherSecure(key, testInput));
	    //check the oneway result
	    System.out.println("The oneway result is: "+theSecurity.onewayEnCipherSecure(key, testInput));
	    
	    System.out.println("The PBE result is: "+theSecurity.PBEEnCipherIt(testInput, testInput));
	    

	    // start to test the RSA
	    System.out.println("\nStart to test asymmetric key encryption and decryption");
	    RSAKey ourpriv = new RSAKey();
	    RSAKey ourPub = new RSAKey();
	    RSAKey theirpriv = new RSAKey();
	    RSAKey theirPub = new RSAKey();
	    theSecurity.generateNewKeys(ourpriv, ourPub, false);
	    theSecurity.generateNewKeys(theirpriv, theirPub, true);
	    // Both keys come from the first pair. So encryptPackedData and decryptSecure, and signing
	    // and isContextValid, each run as a closed loop on one key pair.
	    theSecurity.setPubKey(ourPub);
	    theSecurity.setPrivKey(ourpriv);
	    PackData dataPack = theSecurity.signPackMsg(testInput);
	    PackData outPack = theSecurity.decryptSecure(new String(theSecurity.encryptPackedData(dataPack)));
	    SessionLogFile.append("signature: "+new String(outPack.getSignature()));

	    if(theSecurity.isContextValid(outPack.getData(), outPack.getSignature()))
	    {
		System.out.println("The message is from the provider, the msg is : \""+outPack.getData()+"\"");
	    }
	    else
	    {
		System.out.println("The message is not from the intended provider.");
	    }
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    System.out.println("e: "+e);
	    SessionLogFile.append(3, "exception: \n   " + e);
	}
    }
    
    /**
     * makeKeySigner(boolean signer)
     * @param signer
     * @return KeyPair
     * Description: creates a new key pair.
     */
    protected abstract KeyPair makeKeySigner(boolean signer);

    /**
     * getPrivateKey(KeyPair kp), getPublicKey(KeyPair kp)
     * @param kp a key pair made by makeKeySigner
     * Description: the halves of the pair as our RSA key types.
     */
    public abstract RSAPrivKey getPrivateKey(KeyPair kp);

    public abstract RSAPubKey getPublicKey(KeyPair kp);

    /*
     * public byte[] onewayEnCipherIt(Key key, byte[] inputBytes)
     *
     * param key to onewayEncipher the inputBytes.
     * param inputBytes that is to be oneway encipher.
     *
     * throws QSISecureBadKeyFile
     * return OutputBytes of the one way enciphered bytes.
     *
     * This api takes a the key and do a cipher and then Xor with the input bytes
     * to generate the one way encrytion using the symmetric cipher.
     */
    public byte[] onewayEnCipherIt(Key key, byte[] inputBytes)
	throws QSISecureBadKeyFile
    {
	byte[] OutputBytes = null;
	int index = 0;

	SessionLogFile.append(3,"QSISecure::onewayEnCipherIt() called...");

	// The XOR below works in place on the array doFinal returned inside enCipherIt, so inputBytes
	// itself is not changed.
	OutputBytes = enCipherIt(key, inputBytes);

	SessionLogFile.append(3,"QSISecure::onewayEnCipherIt() Xor with the input bytes");
	// With the default DESede/CBC/PKCS5Padding transform the ciphertext is always longer than the
	// input, so i % OutputBytes.length equals i and each input byte is folded in once. A 19-byte
	// input gives 24 cipher bytes and changes only the first 19.
	for (int i=0; i<inputBytes.length; i++)
	{
	    index = i % OutputBytes.length;
	    OutputBytes[index] ^= inputBytes[i];
	}

	return OutputBytes;
    }

    /*
     * public String onewayEnCipherSecure(Key key1, String inputString)
     *
     * param key1 to do the onewayEncipher on the inputString.
     * param inputString that is to be oneway enciphered.
     *
     * throws QSISecureBadKeyFile
     * return OutputString of the ciphered string.
     *
     * This api takes a the key and Cipher the string to generate the one way
     * encrytion, Base64 encoded.
     */
    public String onewayEnCipherSecure(Key key1, String inputString)
        throws QSISecureBadKeyFile
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	byte[] inputBytes = null;
	String OutputString = null;

	SessionLogFile.append(3,"QSISecure::onewayEnCipherIt() called...");

	inputBytes = inputString.getBytes();
	SessionLogFile.append(3,"QSISecure::onewayEnCipherIt() construct Cipher ");
	OutputString = Encoder.encode(onewayEnCipherIt (key1, inputBytes));
	return OutputString;
    }

    /*
     * public byte[] onewayFixLenEnCipherIt(Key key, byte[] inputBytes)
     *
     * param key to onewayEncipher the inputBytes.
     * param inputBytes that is to be one way encipher.
     *
     * throws QSISecureBadKeyFile
     * return SixteenBytes of the one way fixlength of 16 bytes enciphered bytes.
     *
     * This api takes a the key and do a onewayCipherIt and then Xor the 
     * result to fixlen of 16 bytes.
     */
    public byte[] onewayFixLenEnCipherIt(Key key, byte[] inputBytes)
        throws QSISecureBadKeyFile
    {
	byte[] SixteenBytes = new byte[ONEWAY_FIXLENGTH];
	byte[] OutputBytes;
	int index = 0;

	OutputBytes = onewayEnCipherIt (key, inputBytes);
	// XOR the bytes into the 16 bytes
	for (int i = 0; i < OutputBytes.length; i++)
	{
	    // Folds any length down to 16 bytes. A 24-byte result XORs its bytes 16 to 23 onto bytes 0
	    // to 7. A result of 16 bytes or less is simply copied into the zeroed array, so with an
	    // 8-byte result bytes 8 to 15 stay zero.
	    index = i % SixteenBytes.length;
	    SixteenBytes[index] ^= OutputBytes[i];
	}

	return SixteenBytes;
    }

    /*
     * public String onewayFixLenEnCipherSecure(Key key1, String inputString)
     *
     * param key1 to do the onewayEncipher on the inputString.
     * param inputString that is to be oneway fixlen enciphered.
     *
     * throws QSISecureBadKeyFile
     * return OutputString of the ciphered fixlen string.
     *
     * This api takes a the key1 and Cipher the string to generate the one way
     * fixlen encrytion, Base64 encoded.
     */
    public String onewayFixLenEnCipherSecure(Key key1, String inputString)
        throws QSISecureBadKeyFile
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	byte[] inputBytes = null;
	String OutputString = null;

	SessionLogFile.append(3,"QSISecure::onewayEnCipherIt() called...");

	inputBytes = inputString.getBytes();
	SessionLogFile.append(3,"QSISecure::onewayEnCipherIt() construct Cipher ");
	OutputString = Encoder.encode(onewayFixLenEnCipherIt (key1, inputBytes));
	return OutputString;
    }

    public static void saveKeyToFile(String fileName, Properties p)
        throws QSISecureBadKeyFile
    {
	File outfile = new File(fileName);
	// The keys are written to a side file first, for example keys.prop becomes keys.prop.save, and
	// only then does it replace the target. A failed write leaves the old key file as it was.
	File outfilesv = new File(outfile.getPath() + ".save");
	try
	{
	    // write the output file
	    FileOutputStream fo = new FileOutputStream(outfilesv);
	    p.save(fo, "Keys");
	    fo.close();
	    
	    // if everything is ok, then replace the old file
	    outfile.delete();
	    outfilesv.renameTo(outfile);
	}
	catch(Exception e)
	{
	    SessionLogFile.append(new StringBuffer("Profile data save error: ")
				  .append(outfile.getPath())
				  .append(": ")
				  .append(e.getMessage()).toString());
	    // The partial side file is removed so a later save starts from nothing.
	    outfilesv.delete();
	    throw new QSISecureBadKeyFile("QSISecureBase::saveKeyToFile filename: "+fileName);
	}
    }

    /**
     * saveSecretKey(String name1, Key secretKey)
     * @param  String of the keyname to save the key under
     * @param  Key the secret key
     * To save the secret key into the store
     */    
    public abstract void saveSecretKey(String name1, Key secretKey);

    /**
     * setPrivKey(RSAKey theKey)
     * @param  RSAKey the instance
     * Description: set the private from another RSA key
     */
    public void setPrivKey(RSAKey theKey)
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();
	
	SessionLogFile.append(3,"QSISecure.setPrivKey() ...");
	BigInteger sm = new BigInteger(Encoder.decodeBuffer(theKey.getModulus()));
	SessionLogFile.append(3,"QSISecure.setPrivKey() se");
	BigInteger se = new BigInteger(Encoder.decodeBuffer(theKey.getExponent()));
	SessionLogFile.append(3,"QSISecure.setPrivKey() ...");

	// The key is built from the modulus and private exponent alone. Both are read as signed
	// values, which is why the leading zero byte from toByteArray matters.
	m_ourPrivateKey = new RSAPrivKey(sm, se);
    }

    /**
     * setPrivKey(String priv)
     * @param  String the instance of the private RSA key property file
     * Description: set the private from the property file
     */
    public void setPrivKey(String priv)
        throws FileNotFoundException
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();

	SessionLogFile.append(3,"QSISecure.setPrivKey() fileName: "+priv);
	// The name is passed to PropertyFile as given, without the configuration directory that
	// initializeSecureParam adds.
	PropertyFile key = new PropertyFile(priv);
	key.load();

	SessionLogFile.append(3,"QSISecure.setPrivKey() sm");
	BigInteger sm = new BigInteger(Encoder.decodeBuffer(key.getString("sm")));
	SessionLogFile.append(3,"QSISecure.setPrivKey() se");
	// The file must hold both sm and se, as written by generateNewKeys(String, String, boolean).
	BigInteger se = new BigInteger(Encoder.decodeBuffer(key.getString("se")));
	SessionLogFile.append(3,"QSISecure.setPrivKey() ...");

	m_ourPrivateKey = new RSAPrivKey(sm, se);
    }

    /**
     * setPubKey(RSAKey theirRSAKey)
     * @param RSAKey key to get the modulus and exponent from.
     * Description: setPublic key from another RSAKey
     */
    public void setPubKey(RSAKey theirRSAKey)
    {
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();

	SessionLogFile.append(3,"QSISecure::setPubKey() ...");
	BigInteger pm = new BigInteger(Encoder.decodeBuffer(theirRSAKey.getModulus()));
	SessionLogFile.append(3,"SISecure::setPubKey() pe");
	BigInteger pe = new BigInteger(Encoder.decodeBuffer(theirRSAKey.getExponent()));
	SessionLogFile.append(3,"SISecure::setPubKey() ...");

	m_theirPublicKey = new RSAPubKey(pm, pe);
    }

    /**
     * setPubKey(String pub)
     * @param String name of public RSA key property file
     * Description: setPublic key from the property file
     */
    public void setPubKey(String pub)
    {    
	final QSIBase64Encoder Encoder = new QSIBase64Encoder();

	SessionLogFile.append(3,"QSISecure.setPubKey() FileName: "+pub);
	PropertyFile key = new PropertyFile(pub);
	key.load();

	SessionLogFile.append(3,"QSISecure.setPubKey() pm");
	// pm and pe are the names generateNewKeys writes to the public file.
	BigInteger pm = new BigInteger(Encoder.decodeBuffer(key.getString("pm")));
	SessionLogFile.append(3,"QSISecure.setPubKey() pe");
	BigInteger pe = new BigInteger(Encoder.decodeBuffer(key.getString("pe")));
	SessionLogFile.append(3,"QSISecure.setPubKey() ...");

	m_theirPublicKey = new RSAPubKey(pm, pe);
    }    

    /**
     * setSymmKey(String key)
     * @param key
     * Description: only logs, the key is not set
     */
    public void setSymmKey(String k)
    {    
	SessionLogFile.append(3,"QSISecure.setPrivKey() ...");
	SessionLogFile.append(3,"QSISecure.setPrivKey() se");
    }
  

    /**
     * signIt
     * @param inputBytes
     * @return byte[] of the signature
     * @throws NoSuchAlgorithmException
     *	      SignatureException
     *        QSISecureBadKeyFile
     */  
    protected byte[] signIt(byte[] inputBytes)
	throws NoSuchAlgorithmException,
	       SignatureException,
	       QSISecureBadKeyFile
    {    
	Signature sig = null;
	byte[] outputBytes = null;

	try
	{
	    SessionLogFile.append(3, "QSISecure::signIt() called..3..input size: "+inputBytes.length);
	    // No provider is named, so the first installed provider offering m_ourSgAlgorithm is used.
	    // Which provider that is depends on the position given in the constructors.
	    sig = Signature.getInstance(m_ourSgAlgorithm);
	    SessionLogFile.append(3, "QSISecure::signIt() m_ourSgAlgorithm: "+m_ourSgAlgorithm);
	    // m_ourPrivateKey must have been set by setPrivKey. Only InvalidKeyException becomes
	    // QSISecureBadKeyFile; other failures pass through.
	    sig.initSign(m_ourPrivateKey);
	    SessionLogFile.append(3, "QSISecure::signIt() sig.update()");
	    sig.update(inputBytes, 0, inputBytes.length);
	    
	    outputBytes	     = sig.sign();
	    SessionLogFile.append(3, "QSISecure::signIt sig.sign()");
	}
	catch (InvalidKeyException invalidKeyEx)
	{
	    SessionLogFile.append(3, "signIt() InvalidKeyException:"+invalidKeyEx);
	    throw new QSISecureBadKeyFile("QSISecure::signIt()");
	}
	SessionLogFile.append(3, "QSISecure::signIt() done...");
	return outputBytes;
    }
    
    /*
     * signPackMsg
     * @param String
     * @return PackData
     * @throws NoSuchAlgorithmException
     *	      SignatureException
     *        QSISecureBadKeyFile
     */
    public PackData signPackMsg(String inputStr)
	throws NoSuchAlgorithmException,
	       SignatureException,
	       QSISecureBadKeyFile
    {
	byte[] sigBytes = null;
	PackData  signedPack = null;	

	SessionLogFile.append(3,"QSISecure::signPackMsg() called...");

	// This signs the string's default-charset bytes with our private key. The PackData holds the
	// string and the signature without encryption, for encryptPackedData to encrypt.
	sigBytes = signIt(inputStr.getBytes());
	SessionLogFile.append(3, "QSISecure::signPackMsg().signature and len:"+new String(sigBytes).length()+" data:"+new String(sigBytes));
	signedPack = new PackData(inputStr, sigBytes);

	return signedPack;
    }
    
    /**
     * verifyIt
     * @param inputMsg
     * @param signedInBytes
     * @return boolean
     * @throws NoSuchAlgorithmException
     *	      SignatureException
     *        InvalidKeyException
     */ 
    protected boolean verifyIt(byte[] inputMsg, byte[] signedInBytes)
	throws NoSuchAlgorithmException,
	       SignatureException,
	       InvalidKeyException
    {		
	Signature sigCheck	= null;
	boolean retCode	= false;

	SessionLogFile.append(3,"QSISecure::verifyIt() called...");
	// The signer must have used this same algorithm with the private key matching
	// m_theirPublicKey.
	sigCheck = Signature.getInstance(m_theirSgAlgorithm);
	sigCheck.initVerify(m_theirPublicKey);
	SessionLogFile.append(3,"QSISecure::verifyIt() initVerify()...");
	SessionLogFile.append("inputMsg: "+new String(inputMsg));
	sigCheck.update(inputMsg, 0, inputMsg.length);
	SessionLogFile.append(3,"QSISecure::verifyIt() update()...");
	retCode = sigCheck.verify(signedInBytes);
	SessionLogFile.append(3,"QSISecure::verifyIt() done...");
	return (retCode);
    }

}
