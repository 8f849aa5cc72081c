package QSI.QSISecurity;

import QSI.util.AppContext;
import QSI.util.Assert;
import QSI.util.ParserException;
import QSI.util.QsiError;
import QSI.util.QsiException;
import QSI.util.SessionLogFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

/**
 * SecureDocument is the base class for message payloads that are encrypted,
 * decrypted, validated and digested through a QSISecureAgent. It works either
 * in serverside mode, using keys from the database, or in clientside mode,
 * using the key files of the PaymentClient context.
 *
 */
public abstract class SecureDocument
{
    public static String CVS_ID = "@(#)$Id: SecureDocument.java,v 1.11 2000/04/05 05:01:46 devcharlie Exp $";


    public static final boolean      IS_SERVERSIDE   = true;
    public static final boolean      IS_CLIENTSIDE   = false;
    public static final boolean      IS_ENCRYPTED    = true;
    public static final boolean      IS_UNENCRYPTED  = false;


    /**
     * These file names match QSISecureMgr.SITE_PRIV_KEY and SERVER_PUB_KEY, the files that the
     * -clientkey command writes.
     */
    private static final String      PAYMENT_CLIENT_SITE_KEY     = "qsi.3";
    private static final String      PAYMENT_CLIENT_SERVER_KEY   = "qsi.4";


    private String                   m_encData       = null;
    private String                   m_decData       = null;
    private PackData                 m_packData;
    private QSISecureAgent           m_secAgent;
    /**
     * Defaults to server-side mode, but no agent exists until setServerSide or setClientSide is
     * called.
     */
    private boolean                  m_isServerSide  = IS_SERVERSIDE;
    private String                   m_privateKeyFile;
    private String                   m_publicKeyFile;
    private String                   m_digestData;


    protected SecureDocument()
    {
        m_secAgent      = null;
        m_packData      = null;
        m_digestData    = null;
    }


    protected void connect(String aURL)
    throws IOException, ParserException
    {
        URL serverURL = new URL (aURL);
        URLConnection urlConnection = serverURL.openConnection();

        urlConnection.setDoInput (true);
        urlConnection.setDoOutput(true);

       // Log the response sent back by the server
        BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());

        // The response is read in chunks of up to 1024 bytes, and each chunk is logged separately.
        // A multibyte character can be split across two log entries.
        byte[] msg = new byte[1024];
        int nbytes;

        try {
            while ((nbytes = is.read(msg,0,msg.length)) != -1) {  //loop till end of stream
                String prompt = "Response=";

                SessionLogFile.append(3, prompt + new String(msg,
                                                                0, nbytes));
            }
        } finally {
            is.close();
        }
    }


    /**
     * Decrypts the security message stored in this object.
     * @return  Returns the decrypted message.
     * @exception QsiException
     */
    protected String decrypt()
    throws QsiException
    {
        // getEncryptedData, when no ciphertext is set, encrypts the current decrypted data rather
        // than returning null.
        Assert.isNotNull (m_secAgent);
        Assert.isNotNull(getEncryptedData());

        try
        {
            // Server side decrypts with keys from the database. Client side uses the private key
            // file qsi.3.
            if (m_isServerSide == IS_SERVERSIDE)
                m_packData = m_secAgent.decryptMessage(getEncryptedData());
            else
                m_packData = m_secAgent.decryptMessageUsingKeyFile( getEncryptedData(),
                                                                    m_privateKeyFile );
            m_decData = m_packData.getData();
        }
        catch (Exception e)
        {
           // The cause is discarded, so every failure reports the same QSIBADRSA_DECRYPT code.
           throw new QsiException(QsiError.QSIBADRSA_DECRYPT);
        }

        return m_decData;
    }


    /**
     * Dumps the contents of the Secure Document to the console output. Useful
     * to show the components that make up the message.
     */
    public void dump()
    {
        System.out.println( "Encrypted Data : " + m_encData      );
        System.out.println( "Decrypted Data : " + m_decData      );
        System.out.println( "Pack Data      : " + m_packData     );
        System.out.println( "Secure Agent   : " + ( m_secAgent != null )
                                                               );
        System.out.println( "Server Side?   : " + m_isServerSide );
        System.out.println( "Priv Key File  : " + m_privateKeyFile
                                                               );
        System.out.println( "Pub Key File   : " + m_publicKeyFile
                                                               );
    }




    /**
     * Encrypts the contents of the Text Document using its internal encryption
     * key.
     * @return Returns the encryted message.
     * @exception QsiException
     */
    protected String encrypt()
    throws QsiException
    {
        Assert.isNotNull (m_secAgent);
        Assert.isNotNull (getDecryptedData());


        try
        {
            if (m_isServerSide == IS_SERVERSIDE)
            {
                // The key ID chooses the consumer whose database keys encrypt the message.
                m_secAgent.setConsumerID (getKeyId());
                m_encData = m_secAgent.secureMessage (getDecryptedData ());
            }
            else
            {
                m_encData = m_secAgent.secureMessageUsingKeyFile ( getDecryptedData (),
                                                                   m_publicKeyFile,
                                                                   m_privateKeyFile );
            }
        }
        catch (Exception e)
        {
            throw new QsiException(QsiError.QSIBADRSA_ENCRYPT);
        }

        return m_encData;
    }


    /**
     * Retrieves the decrypted data that is stored in this object. If no data
     * is set, the result of toString() is used.
     * @return Returns the decrypted message.
     */
    public String getDecryptedData()
    {
        // Lazily falls back to toString(), so subclasses can supply their content through
        // toString.
        if (m_decData == null)
            m_decData = this.toString();

        return (m_decData);
    }


    /**
     * Returns the encrypted data that is stored in this object. If this method is
     * called and the data is empty, encryption is performed.
     * @return Returns the encrypted message.
     */
    public String getEncryptedData()
    {
        // Encrypts on first access. When encryption fails, the error is only logged and null is
        // returned.
        if (m_encData == null)
            try {
                encrypt();
            } catch (Exception e) {
                SessionLogFile.append(
                        "getEncryptedData(): ERROR! encryption failed!");
            }

        return (m_encData);
    }


    /**
    * Retrieves the encryption key id associated with this object.
     * @return If set, this method returns the key id found in the header of the message.
    */
    protected abstract String getKeyId();


    /**
     * Returns the PackData object generated when decrypting and validating message data.
     * @return      Returns a PacData object based on the entitesm it contains.
     */
    protected PackData getPackData()
    {
        return (m_packData);
    }

    /**
     * Retrieves the SecureAgent object associated with this object.
     * @return The secure agend object used to encrypt and decrypt this object.
     */
    protected QSISecureAgent getSecureAgent()
    {
        return (m_secAgent);
    }


    /**
     * Tells the caller whether this object is operating in serverside or clientside
     * mode.
     * @return true in serverside mode, false in clientside mode.
     */
    public boolean isServerSide()
    {
        return (m_isServerSide);
    }


    /**
     * This methods validates the message content.
     * @return true if the decrypted message is valid.
     */
    public boolean isValid()
    throws  DecryptSecureMsgNotFromClient,
            QsiException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            SignatureException
    {
        boolean isValidFlag = false;


        Assert.isNotNull (m_secAgent);

        // isValid relies on m_packData from an earlier decrypt(). The server side additionally
        // sets the consumer before validating.
        if (m_isServerSide == IS_SERVERSIDE)
        {
            SessionLogFile.append("SecureDocument.validateData()");
            m_secAgent.setConsumerID(getKeyId());
            isValidFlag = m_secAgent.validMessage(getPackData(), getKeyId());
        }
        else
        {
            isValidFlag = m_secAgent.validMessageUsingKeyFile(  getPackData(),
                                                                m_publicKeyFile );
        }

        return(isValidFlag);
    }


    /**
     * Creates a new secure agent instance for clientside use.
     */
    private void setClientSecureAgent()
    {
        //Initialize the PaymentClient context
        AppContext.setContext("contextDir", "PaymentClient");
        File homeDir = AppContext.getContextConfigDir();

        try
        {
            m_secAgent = new QSISecureAgent();
            m_privateKeyFile = homeDir.toString()   + File.separator
                               + PAYMENT_CLIENT_SITE_KEY;
            m_publicKeyFile  = homeDir.toString()    + File.separator
                                                    + PAYMENT_CLIENT_SERVER_KEY;
        }
        catch (QSISecureBadKeyFile SBKFe)
        {
            // A failed agent creation leaves m_secAgent null, so any later encrypt, decrypt or
            // isValid call fails its assertion.
            SessionLogFile.append("Statment.Constructor(), ERROR! Secure Agent creation failed");
            m_secAgent = null;
        }
    }


    /**
     * Toggles the object's internal processing to clientside format.
     */
    protected void setClientSide()
    {
        m_isServerSide = IS_CLIENTSIDE;
        setClientSecureAgent();
    }


    /**
     * Sets the internal decrypted data.
     * @param decData  The new decrypted message.
     */
    protected void setDecryptedData(String decData)
    {
        m_decData = decData;
    }


    /**
     * Sets the encrypted data.
     * @param encData  The new encrypted message.
     */
    protected void setEncryptedData(String encData)
    {
        m_encData = encData;
    }


    /**
     * Creates a new secure agent instance for serverside use.
     */
    private void setServerSecureAgent()
    {
        try
        {
            // Serverside agents always use the provider ID "QSI_PS".
            m_secAgent = new QSISecureAgent ("QSI_PS");
        }
        catch (QSISecureBadKeyFile SBKFe)
        {
            SessionLogFile.append("Statment.Constructor(), ERROR! Secure Agent creation failed");
            m_secAgent = null;
        }
    }


    /**
     * Toggles the object's internal processing to serverside format.
     */
    protected void setServerSide()
    {
        m_isServerSide = IS_SERVERSIDE;
        setServerSecureAgent();
    }


    //DIGEST
    public String toQSIBase64Digest()
    throws NoSuchAlgorithmException, SignatureException, QSISecureBadKeyFile, QSISecureBadUserID
    {
        // The digest is computed once and cached, with the database keys on the server side and
        // the key files on the client side; later data changes do not refresh it.
        if (m_digestData == null)
        {
            if (m_isServerSide == IS_SERVERSIDE)
                m_digestData = getSecureAgent().digestMessage(getDecryptedData(), getKeyId());
            else
                m_digestData = getSecureAgent().digestMessageUsingKeyFile(  getDecryptedData(),
                                                                            m_publicKeyFile,
                                                                            m_privateKeyFile );
        }

        return(m_digestData);
    }

} // SecureDocument
