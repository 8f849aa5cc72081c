package QSI.QSISecurity;

import QSI.Merchant.Merchant;
import QSI.PaymentServer.Database;
import QSI.util.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.SecretKey;

/**
 * Agent interface to the security objects.  This hides the specific mechanisms used, so that as they change,
 * other objects in the system will not necessarily need to change.
 */
public class QSISecureAgent 
{
	public static String CVS_ID = "@(#)$Id: QSISecureAgent.java,v 1.36 2000/05/02 07:00:21 jdoe Exp $";
    /**
     * Shared instance from QSISecureBase.getInstance(); the key setters below change its state for
     * every holder of that instance.
     */
    private QSISecureBase m_secureServer = null;
   
    private RSAKey  m_ourPrivateKey   = null;
    private RSAKey  m_theirPublicKey  = null;
   
    private String  m_providerID    = null;    // ID for the owner, or provider of this information
    private String  m_consumerID    = null;    // ID for the consumer of this information

	/**
	 * Basic constructor.
	 * Instantiates a handle to the security services.  
	 */
	public QSISecureAgent() throws QSISecureBadKeyFile
	{
		// With no argument the agent acts for the default provider "QSI_PS".
		this("QSI_PS");
	}

	/**
	 * Expanded constructor.  Instantiates a handle to the security services.
	 *
	 * @param providerID		ID of the provider or owner for this session.
	 */
	public QSISecureAgent(String providerID) throws QSISecureBadKeyFile
	{
        try
        {
            m_secureServer   = QSISecureBase.getInstance();
            m_providerID     = providerID;
        }
        catch (Exception genEx)
        {
            // Any failure to obtain the instance is reported as a key file problem, and the
            // original cause is dropped.
            throw new QSISecureBadKeyFile("QSISecure::QSISecureAgent() for providerID: " + providerID);
        }
    }


    /**
     * Deciphers an enciphered message with the symmetrical key of the given user.
     *
     * @param   cipherText   The enciphered message
     * @param   userID       ID of the user for this ciphered information
     * @return               The plain text.
     */
    public String deCipherMessage(String cipherText, String userID) throws QSISecureBadUserID
    {
		String   result = null;
    	SecretKey key    = null;

    	try
    	{
    		// The key store is reopened on every call, so each lookup sees the current store
    		// contents.
    		m_secureServer.loadKeyStore();
    		// loadKey() returns null rather than throwing when a key is missing, so the failure
    		// surfaces in the decipher step and is reported as a bad user ID.
    		key = (SecretKey) m_secureServer.loadKey(userID);

    		result = m_secureServer.deCipherSecure(key, cipherText);
    	}
    	catch (Exception e)
    	{
         	throw new QSISecureBadUserID("QSISecureAgent::deCipherMessage()" + e.toString());
    	}

    	return result;
     }


    /**
     * Uses our private key to decrypt a message that was received from the client.  It is expected that the sender
     * has created an RSASignedEnvelope message with the encryptPackedData method.
     *
     * @param   message   The RSASignedEnvelope message.
     * @return            The decrypted message, signature and signing algorithm.
     * @exception QSISecureBadKeyFile           Private key information was defective.
     * @exception QSISecureBadUserID            No private key for the provider.
     * @exception PackDataException             Message did not have correct decryption.
     * @exception  NoSuchAlgorithmException     Reference to unsupported algorithm.
     * @exception SignatureException            Problem with signature.
     */
    public PackData decryptMessage(String message) throws NoSuchAlgorithmException, SignatureException,
                                                          QSISecureBadKeyFile, QSISecureBadUserID, PackDataException
    {
        // The provider's private key is installed on the shared instance before decrypting,
        // replacing whatever key was set there before.
        m_secureServer.setPrivKey(retrieveProviderPrivKey());
        return m_secureServer.decryptSecure(message);
    }


    /**
     * Uses our private key to decrypt a message that was received from the client.  It is expected that the sender
     * has created an RSASignedEnvelope message with the encryptPackedData method.  However, this variant allows us to
     * store the key in a file, and specify that file's name.
     *
     * @param   message   The RSASignedEnvelope message.
     * @param   privKeyFile  The name of the file containing our private key.
     * @return            The decrypted message, signature and signing algorithm.
     * @exception QSISecureBadKeyFile           Key file was not found.
     * @exception DecryptSecureMsgNotFromClient Message did not have correct decryption.
     * @exception NoSuchAlgorithmException      Algorithm used by caller not available here.
     * @exception SignatureException            Problem with signature.
     */
    public PackData decryptMessageUsingKeyFile(String message, String privKeyFile) throws NoSuchAlgorithmException,
                                 SignatureException, QSISecureBadKeyFile,DecryptSecureMsgNotFromClient 
    {
		try 
	    {
			// This replaces the shared private key; a file that is missing or unreadable leaves
			// the key null without throwing.
			m_secureServer.setPrivKey(privKeyFile);
	    	return m_secureServer.decryptSecure(message);
		}
        catch (PackDataException e)
        {
            throw new DecryptSecureMsgNotFromClient("QSISecureAgent::decryptMessageusingKeyFile " + e.toString());
        }
        catch (FileNotFoundException e)
		{
			throw new QSISecureBadKeyFile("QSISecureAgent::decryptMessageusingKeyFile " + e.toString());
		}
    }
    

    /**
     * Provides a message digest for the text string, using the required digesting algorithm.  The consumer ID is
     * recorded for this session.
     *
     * @param   plainText   Message or data to be digested
     * @param   userID      Identifier for the specific client receiving the digestedMessage
     * @return              Base64 representation of the digested message.
     * @exception           NoSuchAlgorithmException Invalid algorithm
     * @exception           SignatureException       Problems interpreting signing information
     */
    public String digestMessage(String plainText, String userID) throws NoSuchAlgorithmException, SignatureException,
                                                                        QSISecureBadKeyFile, QSISecureBadUserID
    {
		// Records the consumer for later secureMessage(String) calls; the ID does not affect the
		// digest itself.
		m_consumerID = userID;
        return m_secureServer.getQSIBase64DigestOf(plainText);
    }


    /**
     * Provides a message digest for the text string, based on the required digesting algorithm.  This variant allows
     * digest keys to be stored and retrieved from a file name.
     *
     * @param   plainText   Message or data to be digested
     * @return              Base64 representation of the digested message.
     * @param   pubKeyFile   The name of the file containing the public key.
     * @param   privKeyFile  The name of the file containing our private key.
     * @exception           NoSuchAlgorithmException  Invalid algorithm
     * @exception           SignatureException        Problems interpreting signing information
     * @exception           QSISecureBadKeyFile       Could not find digest keys
     */

    public String digestMessageUsingKeyFile(String plainText, String pubKeyFile, String privKeyFile)
                                             throws NoSuchAlgorithmException, SignatureException, QSISecureBadKeyFile
    {
          try {
            // Both keys are replaced on the shared instance as a side effect, even though only the
            // digest is returned.
            m_secureServer.setPubKey(pubKeyFile);
            m_secureServer.setPrivKey(privKeyFile);
            return m_secureServer.getQSIBase64DigestOf(plainText);
          }
          catch (FileNotFoundException e)
          {
            throw new QSISecureBadKeyFile("QSISecureAgent::deigestMessageusingKeyFile " + e.toString());
          }
     }


    /**
     * Enciphers the string representation of the message, and returns the encoded version.  Note that this relies on
     * knowledge of the specific user, and so the user ID must be specified.  In addition, the unique key associated
     * with this user must be available, or the system will throw an exception.
     *
     * @param   plainText   Message or data to be enciphered
     * @param   userID      Identifier for the user whose key is used
     * @return              The enciphered message.
     * @exception           QSISecureBadUserID        Could not encipher with the user's key
     */
     public String enCipherMessage(String plainText, String userID) throws QSISecureBadUserID
     {
		String   result = null;
    	SecretKey key    = null;

    	try
    	{
    		// Reopens the store and looks up the user's key; a missing key ends as
    		// QSISecureBadUserID.
    		m_secureServer.loadKeyStore();
    		key = (SecretKey) m_secureServer.loadKey(userID);

    		result = m_secureServer.enCipherSecure(key, plainText);
    	}
    	catch (Exception e)
    	{
         	throw new QSISecureBadUserID("QSISecureAgent::enCipherMessage() " + e.toString());
    	}

    	return result;

      }


    public static void main(String [] args)
    {
      try
      {

        AppContext.setContext("contextDir","PaymentServer");
  
        File contextConfigDir = AppContext.getContextConfigDir();

	QSISecureAgent secureAgent;
        String msg = "This is only a test";
        String provider =  "QSI_PS";
        String pubKeyFile = "qsi.4";
	String privKeyFile = "qsi.3";

	QSISecureBase secureBase = QSISecureBase.getInstance();
        // Key files are resolved against the context config directory, where qsi.3 holds the
        // private key and qsi.4 the public key.
        secureBase.setPrivKey(contextConfigDir.toString() + File.separator + privKeyFile);
        secureBase.setPubKey(contextConfigDir.toString() + File.separator + pubKeyFile);
        PackData packed = secureBase.signPackMsg(msg);
        byte[] bmsg = secureBase.encryptPackedData(packed);

        // The bytes become a String with the default charset, matching how decryptMessage receives
        // its input.
        String smsg = new String(bmsg);
 
        secureAgent  = new QSISecureAgent(provider);
        // The agent decrypts with the provider key from QSINormalKey, which replaces the private
        // key set from the file above.
        PackData result = secureAgent.decryptMessage(smsg);
        if (secureAgent.validMessage(result, "Test")){
          System.out.println("the message is from right source, and it is " + result.getData()); 
       }
       else{
          System.out.println("the message is not from intended sender");
       }
      }
      
      catch (Exception e)
      {
        e.printStackTrace();
        System.out.println("e: " + e);    
      }
      finally
      {
	// Database resources are released even if the test fails.
	Database.destroy();
      }
    }

    /**
     * Enciphers the string representation of the message using one way encryption, and returns
     * the encoded version.  Note that this relies on
     * knowledge of the specific user, and so the user ID must be specified.  In addition, the unique key associated
     * with this user must be available, or the system will throw an exception.
     *
     * @param   plainText   Message or data to be enciphered
     * @param   userID      Identifier for the user whose key is used
     * @return              The oneway encrypted message.
     * @exception           QSISecureBadUserID        Could not encipher with the user's key
     */
     public String onewayEnCipherMessage(String plainText, String userID) throws QSISecureBadUserID
     {
                String   result = null;
        Key key    = null;

        try
        {
                m_secureServer.loadKeyStore();
                // The key is used as a plain Key, with no SecretKey cast, so any key type returned
                // by the store is passed through.
                key = m_secureServer.loadKey(userID);

                result = m_secureServer.onewayEnCipherSecure(key, plainText);
        }
        catch (Exception e)
        {
                throw new QSISecureBadUserID("QSISecureAgent::onewayCipherMessage()" + e.toString());
        }

        return result;

      }

    /**
     * Enciphers the string representation of the message using one way encryption, and returns
     * a fixed length digest.  Note that this relies on
     * knowledge of the specific user, and so the user ID must be specified.  In addition, the unique key associated
     * with this user must be available, or the system will throw an exception.
     *
     * @param   plainText   Message or data to be enciphered
     * @param   userID      Identifier for the user whose key is used
     * @return              The oneway encrypted message.
     * @exception           QSISecureBadUserID        Could not encipher with the user's key
     */
     public String onewayFixLenEnCipherMessage(String plainText, String userID) throws QSISecureBadUserID
     {
                String   result = null;
        Key key    = null;

        try
        {
                m_secureServer.loadKeyStore();
                key = m_secureServer.loadKey(userID);

                // Same lookup as onewayEnCipherMessage; only the fixed-length variant is called
                // here.
                result = m_secureServer.onewayFixLenEnCipherSecure(key, plainText);
        }
        catch (Exception e)
        {
                throw new QSISecureBadUserID("QSISecureAgent::onewayCipherMessage() " + e.toString());
        }

        return result;

      }


    /**
     * Retrieves the public key of the consumer of these services, as a QSINormalKey.
     *
     * @param userID Uniquely identifies a consumer, merchant, or partner in the service
     */
    public RSAKey retrieveConsumerPubKey(String userID) throws QSISecureBadKeyFile, QSISecureBadUserID
    {
        try
        {
          // A missing user comes back as QSISecureBadUserID; every other failure is reported as a
          // bad key file.
          return (new QSINormalKey(userID)).getPublicKey();
        }
        catch (QSISecureBadUserID badKey)
        {
            throw new QSISecureBadUserID("QSISecure::retrieveConsumerPublicKey(String userID) " + userID);
        }
        catch (Exception genEx)
        {
         throw new QSISecureBadKeyFile("QSISecure::retrieveConsumerPubKey(String userID) :" + userID) ;
        }
    }


    /**
     * Retrieves the private key which identifies this provider of services.
     */
    private RSAKey retrieveProviderPrivKey() throws QSISecureBadKeyFile, QSISecureBadUserID
    {
        try
        {
          // The private key is looked up under the provider ID given at construction.
          return (new QSINormalKey(m_providerID)).getPrivateKey();
        }
        catch (QSISecureBadUserID badKey)
        {
            throw new QSISecureBadUserID("QSISecure::retrieveProviderPrivKey()");
        }
        catch (Exception genEx)
        {
            throw new QSISecureBadKeyFile("QSISecure::retrieveProviderPrivKey()");
        }
    }


    /**
     * Retrieves the public key of the owner of these services.
     */
     public RSAKey retrieveProviderPubKey()  throws QSISecureBadKeyFile, QSISecureBadUserID
     {
         try
        {
            // The provider's public key is found through the consumer lookup using the provider's
            // own ID.
            return retrieveConsumerPubKey(m_providerID);
        }
        catch (QSISecureBadUserID badKey)
        {
            throw new QSISecureBadUserID("QSISecure::retrieveProviderPubKey()");
        }
        catch (Exception genEx)
        {
            throw new QSISecureBadKeyFile("QSISecure::retrieveProviderPubKey()");
        }
    }
    
    /**
     * Uses the specific consumer's public key to create an RSASignedEnvelope message containing text, signature,
     * and signature algorithm.  The consumer ID must already be set up for the current session.
     *
     * @param message      Text to be encoded and digested
     * @return             The enciphered RSASignedEnvelope message
     * @exception NoSuchAlgorithmException      Invalid consumer key algorithm
     * @exception QSISecureBadKeyFile           Invalid consumer key
     * @exception QSISecureBadUserID            Invalid consumer key
     * @exception SignatureException            Some problem digesting the message
     */
    public String secureMessage(String message) throws QSISecureBadKeyFile, QSISecureBadUserID,
                                                       NoSuchAlgorithmException, SignatureException
    {
        // Uses the consumer recorded by setConsumerID, digestMessage or an earlier secureMessage
        // call; if none was recorded, the ID is null.
        return secureMessage(message, m_consumerID);
    }

    /**
     * Variant of secureMessage() which accepts a merchant object as the destination.  The merchant's site ID is
     * used as the consumer ID.
     *
     */
    public String secureMessage(String message, Merchant merchant)
             throws QSISecureBadKeyFile, QSISecureBadUserID, NoSuchAlgorithmException, SignatureException
    {
        return secureMessage(message, merchant.getSiteID());
    }

    /**
     * Variant of secureMessage() which accepts a userID as the destination.
     *
     */
    public String secureMessage(String message, String userID) throws QSISecureBadKeyFile, QSISecureBadUserID,
                                                                      NoSuchAlgorithmException, SignatureException
    {
        // Also records the consumer for later calls that take no user ID.
        m_consumerID = userID;
		RSAKey theirPublicKey = retrieveConsumerPubKey(m_consumerID);
        // The consumer's public key is set for encryption and the provider's private key for
        // signing, and both must be in place before signPackMsg runs.
        m_secureServer.setPubKey(theirPublicKey);
        m_secureServer.setPrivKey(retrieveProviderPrivKey());
        PackData packed = m_secureServer.signPackMsg(message);
        return new String(m_secureServer.encryptPackedData(packed));
    }

    /**
     * Uses a public key which has been stored in a file, to create an RSASignedEnvelope message containing text,
     * signature, and signature algorithm.  Note that this method also uses the provider's private key file.
     *
     * @param message      Text to be encoded and digested
     * @param pubKeyFile   The name of the file containing the public key. (eg qsi.4)
     * @param privKeyFile  The name of the file containing our private key.
     * @return             The enciphered RSASignedEnvelope message
     * @exception QSISecureBadKeyFile           A key file was not found
     * @exception NoSuchAlgorithmException      Invalid consumer key algorithm
     * @exception SignatureException            Some problem digesting the message
     */
    public String secureMessageUsingKeyFile(String message, String pubKeyFile, String privKeyFile)
                   throws NoSuchAlgorithmException, SignatureException, QSISecureBadKeyFile
    {
	    try {
                m_secureServer.setPubKey(pubKeyFile);
				// FileNotFoundException from either setter is the only failure converted here;
				// other errors propagate unchanged.
				m_secureServer.setPrivKey(privKeyFile);
                PackData packed = m_secureServer.signPackMsg(message);
                return new String(m_secureServer.encryptPackedData(packed));
        }
        catch (FileNotFoundException e)
        {
  		    throw new QSISecureBadKeyFile("secureMssageUsingKeyFile file not found");
        }
    }
    
    
    /**
     * The identifier for requests now, must be set up before being used.
     *
     * @param consumerID   ID of the consumer for this session.
     */
	public void setConsumerID(String consumerID)
	{
		m_consumerID = consumerID;
	}
    

    /**
     * Validates that the signature and signature algorithm are valid for the packed data in the message text, using
     * the given public key.
     *
     * @param packData       Digested text to be encoded and digested, and previous signature.
     * @param theirPublicKey Public key of the sender.
     * @return               Flag indicates whether message is valid and unadulterated
     * @exception InvalidKeyException         Invalid public key
     * @exception NoSuchAlgorithmException    Invalid algorithm
     * @exception SignatureException          Invalid signature
     */
    public boolean validMessage(PackData packData, RSAKey theirPublicKey)
             throws SignatureException, NoSuchAlgorithmException, InvalidKeyException
	{
		boolean valid = false;
		
		// This overwrites the shared public key, and it stays in place for later calls.
		m_secureServer.setPubKey(theirPublicKey);
        valid = m_secureServer.isContextValid(packData.getData(), packData.getSignature());
        
       return valid;
	}


    /**
     * Validates that the signature in packData is valid for its data, using the keys of the given consumer.
     *
     * @param packData       Digested text to be encoded and digested, and previous signature.
     * @param consumerID     ID of the sender.
     * @exception DecryptSecureMsgNotFromClient has bad key from client, can not match the message from client
     * @return               Flag indicates whether message is valid and unadulterated
     */
    public boolean validMessage(PackData packData, String consumerID)
                             throws DecryptSecureMsgNotFromClient, SignatureException
	{
		return validMessage(packData.getData(), packData.getSignature(), consumerID);
    }



    /**
     * Validates that the message is indeed sent from the correct sender.  The consumer key is first loaded as a
     * QSIReadyKey (promoted when the signature is valid); if this fails, as a QSINormalKey, and then as a QSIBackupKey.
     *
     * @param message        Original message sent from the client.
     * @param clientSignature     signature from client.
     * @param consumerID     ID of the sender.
     * @exception DecryptSecureMsgNotFromClient has bad key from client, can not match the message from client
     * @return               Flag indicates whether message is valid and unadulterated
     */
    public boolean validMessage(String message, byte[] clientSignature, String consumerID)
                             throws DecryptSecureMsgNotFromClient, SignatureException
    {   
	// The result stays false if no stage reaches the signature check.
	boolean   valid        = false;
        Exception validFlaw    = null;
	    

	     try
         {
            m_consumerID = consumerID;

   	    	// Validation tries the ready key first, then the normal key, then the backup key. Each
   	    	// later stage runs only when the stage before it throws, and a false result from a
   	    	// stage does not move on to the next one.
   	    	QSIReadyKey qsiCust = new QSIReadyKey(m_consumerID);
            valid = isContextValid(qsiCust.getPublicKey(), "ready", message, clientSignature);

            if (valid == true)
            {
				// The ready key is promoted only after a successful check; if promote() throws,
				// the normal key path runs again.
				qsiCust.promote();
            }
	       }
         catch (Exception readyEx)
         {
            try
            {
		QSINormalKey qsiCust = new QSINormalKey(m_consumerID);
                valid = isContextValid(qsiCust.getPublicKey(), "normal", message, clientSignature);
            }
            catch (Exception normalEx)
            {
                try
                {
					QSIBackupKey qsiCust = new QSIBackupKey(m_consumerID);
                    valid = isContextValid(qsiCust.getPublicKey(), "backup", message, clientSignature);
                }
                catch (Exception backupEx)
                {
                    // An exception is raised only when all three stages throw; a plain mismatch
                    // returns false.
                    validFlaw = backupEx;   
                }
            }
        }

        if (validFlaw != null)
        {
		    throw new DecryptSecureMsgNotFromClient("Validation of packed data: " + validFlaw);
        }

        return valid;
	}


    /**
     * One stage of validMessage: checks the signature with the given public key. A stage without a key
     * throws, so the next stage runs and a public key left on the shared instance by an earlier call is
     * never used for the check.
     *
     * @param theirPubKey    Public key of the sender for this stage, or null.
     * @param stage          Name of the stage's key type, for the error text.
     */
    private boolean isContextValid(RSAKey theirPubKey, String stage, String message, byte[] clientSignature)
                             throws QSISecureBadUserID, SignatureException, NoSuchAlgorithmException, InvalidKeyException
    {
        if (theirPubKey == null)
            throw new QSISecureBadUserID("QSISecureAgent::validMessage() no " + stage + " key: " + m_consumerID);
        m_secureServer.setPubKey(theirPubKey);
        return m_secureServer.isContextValid(message, clientSignature);
    }


    /**
     * Validates that the signature and signature algorithm are valid for the packed data in the message text.  Note
     * that this relies on a public key stored in a file from which we can restore it.
     *
     * @param packData       Digested text to be encoded and digested, and previous signature.
     * @param pubKeyFile     The name of the file containing the public key.
     * @return               Flag indicates whether message is valid and unadulterated
     * @exception InvalidKeyException         Invalid public key
     * @exception NoSuchAlgorithmException    Invalid algorithm
     * @exception SignatureException          Invalid signature
     */
    public boolean validMessageUsingKeyFile(PackData packData,  String pubKeyFile)
		     throws SignatureException, NoSuchAlgorithmException, InvalidKeyException
    {
        boolean valid = false;

		// This replaces the shared public key with the one read from the file.
		m_secureServer.setPubKey(pubKeyFile);
        valid = m_secureServer.isContextValid(packData.getData(), packData.getSignature());

		return valid;
     }
}
