package QSI.QSISecurity;

import QSI.PaymentServer.Database;
import QSI.util.AppContext;
import QSI.util.SessionLogFile;

import java.io.File;
import java.util.Properties;

/**
 * <p>The QSISecureMgr class provides services to generate and save public/private
 * key pairs and secret keys. The public and private keys are split into modulus and
 * exponent; QSISecureMgr provides methods to save and retrieve those parameters,
 * in the database and in key files.</p>
 */
public class QSISecureMgr {

    public static String CVS_ID = "@(#)$Id: QSISecureMgr.java,v 1.28 2000/04/27 06:27:23 devbravo Exp $";
    public static String SERVER_PUB_KEY = "qsi.4";
    public static String SITE_PRIV_KEY = "qsi.3";
    private QSISecureBase m_secureServer = null;  // Use the QSISecureBase Singleton
    private String m_providerID = null;
    private String m_consumerID = null;


    /**
    * QSISecureMgr constructor - Creates the SecureMgr object for the client ID
    * "TEST". The server principal name is set to the constant QSI_PS.
     * @exception QSISecureBadKeyFile
    */
    public QSISecureMgr() throws QSISecureBadKeyFile {
        // With no arguments, the server ID is "QSI_PS" and the consumer profile is "TEST".
        this("QSI_PS", "TEST");
    }

    /**
    * QSISecureMgr constructor - Creates the SecureMgr object for a specific client
    * ID. The server principal name is set to the constant QSI_PS.
     * @param consumerID  The name of the client configuration profile.
     * @exception QSISecureBadKeyFile
    */
    public QSISecureMgr(String consumerID) throws QSISecureBadKeyFile {
        this("QSI_PS", consumerID);
    }

    /**
    * QSISecureMgr constructor - Creates the SecureMgr object for a specific server/client
    * ID.
     * @param serverID  The server side systems Name/ID.
     * @param consumerID  The name of the client configuration profile.
     * @exception QSISecureBadKeyFile
    */
    public QSISecureMgr(String serverID, String consumerID)
                                        throws QSISecureBadKeyFile {
        // Any failure getting the QSISecureBase singleton is reported as QSISecureBadKeyFile, and
        // the original cause is dropped.
        try {
            m_secureServer = QSISecureBase.getInstance();
            m_providerID = serverID;
            m_consumerID = consumerID;
        } catch (Exception e) {
            throw new QSISecureBadKeyFile("QSISecureMgr::QSISecureMgr()");
        }
    }


    /**
    * Creates and stores the public/private keys for a client.
     * @exception QSISecureBadKeyStore
     * @exception QSISecureNewKeyException
    */
    public void createConsumerKeys() throws QSISecureBadKeyStore,
                                            QSISecureNewKeyException {
        // These start empty and are filled in by generateNewKeys. The consumer keys are stored in
        // the ready state and are not promoted here.
        RSAKey privateKey = new RSAKey();
        RSAKey  publicKey = new RSAKey();

        // Generate the keys
        m_secureServer.generateNewKeys(privateKey, publicKey, false);
        // Store the keys
        storeKey(privateKey, publicKey, m_consumerID);
    }


    /**
    * Creates and stores the public/private keys for the server.
     * @exception QSISecureBadKeyStore
     * @exception QSISecureNewKeyException
    */
    protected void createProviderKeys() throws QSISecureBadKeyStore,
                                        QSISecureNewKeyException {
        RSAKey privateKey = new RSAKey();
        RSAKey  publicKey = new RSAKey();

        // The provider keys are promoted to normal right after they are stored, so they are usable
        // at once.
        m_secureServer.generateNewKeys(privateKey, publicKey, true);
        storeKey(privateKey, publicKey, m_providerID);
        promoteReadyKey(m_providerID);
    }


    /**
     * Creates symmetric keys.
     * @exception QSISecureBadKeyStore
     * @exception QSISecureNewKeyException
     */
    public void createSymmetricKey(String keyID)
    throws QSISecureBadKeyStore, QSISecureNewKeyException
    {
        SessionLogFile.append(3, "QSISecureMgr.createSymmetricKey() called...");
        try {
            // The key store is loaded before the new secret key is saved into it.
            m_secureServer.loadKeyStore();
            m_secureServer.saveSecretKey(keyID,
                                        m_secureServer.generateNewSymmKey());
        } catch (QSISecureNewKeyException e) {
            throw new QSISecureNewKeyException("QSISecureMgr::createSymmetricKey() "
                                                + e.toString());
        } catch (Exception e) {
            throw new QSISecureBadKeyStore("QSISecureMgr::createSymmetricKey() "
                                                + e.toString());
        }
    }


    /**
    * Reads the client's private key from the database and returns a string
    * representation of its modulus and exponent.
     * @return               The key as "sm=" and "se=" lines.
     * @exception QSISecureBadKeyRetrieve
    */
    public String getConsumerPrivKey() throws QSISecureBadKeyRetrieve {
        try {
            QSIBaseKey  privateKey = new QSIReadyKey(m_consumerID);

            // The result has the form "sm=<modulus>\nse=<exponent>\n", with the same field names
            // used in the private key file.
            return "sm=" + privateKey.getPrivateKey().getModulus() + "\n"
                    + "se=" + privateKey.getPrivateKey().getExponent() + "\n";
        } catch (Exception e) {
            throw new QSISecureBadKeyRetrieve("QSISecureMgr::getConsumerPrivKey akeyString: "
                                                + e.toString());
        }
    }


    /**
    * Reads the server's public key from the database and returns a string
    * representation of its modulus and exponent. The server keys are created
    * if none exist yet.
     * @return                The key as "pm=" and "pe=" lines.
     * @exception QSISecureBadKeyRetrieve
    */
    public String getProviderPubKey() throws QSISecureBadKeyRetrieve {
        try {
            // The provider public key is read as a normal (promoted) key, which is the state
            // createProviderKeys leaves it in.
            QSIBaseKey  publicKey = new QSINormalKey(m_providerID);

            // Generate the provider keys on first use
            if (publicKey.getPublicKey() == null) {
                SessionLogFile.append(2,
                        "auto-creating provider keys");
                // The same publicKey object is read again on the next line. Whether it sees the
                // keys just created depends on QSIBaseKey.
                createProviderKeys();
            }

            return "pm=" + publicKey.getPublicKey().getModulus() + "\n"
                    + "pe=" + publicKey.getPublicKey().getExponent() + "\n";
        } catch (Exception e) {
            e.printStackTrace();
            throw new QSISecureBadKeyRetrieve("QSISecureMgr::getProviderPubKey aKeyString: "
                                                + e.toString());
        }
    }


    /**
    * Main method that can create/show security information usng the QSISecureMgr from
     * the command line.
     * @param args
    */
    public static void main (String[] args) {
        // Argument matching is case-insensitive, so "-ServerKey" from usageMsg matches
        // "-serverkey".
        if (args.length < 1) {
            usageMsg();
            return;
        }

        String  serverKey = "-serverkey";
        String  clientKey = "-clientkey";
        String  symmetricKey = "-secretkey";
        String  context = "-context";
        String  notPending = "-notpending";
        String  defaultContext = "PaymentServer";
        String  defaultClientContext = "PaymentClient";
        String  defaultSPName = "QSI_PS";
        String  contextName = defaultContext;
        String  CCName = null;
        boolean isPending = true;

        //-serverkey
        if ((args[0].toLowerCase()).equals(serverKey)) {
            // The empty statement is intentional: "-serverkey" on its own keeps the PaymentServer
            // context.
            if (args.length == 1) ;    // Just using the defaults
            else if (args.length == 3
                        && args[1].toLowerCase().equals(context))
                contextName = args[2];
            else {
                usageMsg();
                return;
            }

            //Initialize the context which can be default or user defined
            try {
                AppContext.setContext("contextDir", contextName);

                QSISecureMgr secMgr = new QSISecureMgr();
                secMgr.createProviderKeys();
                System.out.println("Server key generated");
            } catch (Exception e) {
                usageMsg();
                e.printStackTrace();
            } finally {
                    // Database.destroy runs on both success and failure of server key creation.
                    Database.destroy();
            }
        }


        //-clientkey
        else if ((args[0].toLowerCase()).equals(clientKey)) {
            // Accepted forms: name; name -notpending; name -context ctx; name -context ctx
            // -notpending. The order is fixed.
            if (args.length == 2) {
                CCName = args[1];
            } else if  (args.length == 3
                            && args[2].toLowerCase().equals(notPending)) {
                CCName = args[1];
                isPending = false;
            } else if (args.length == 4
                            && args[2].toLowerCase().equals(context)) {
                CCName = args[1];
                contextName = args[3];
            } else if (args.length == 5
                            && args[2].toLowerCase().equals(context)
                            && args[4].toLowerCase().equals(notPending)) {
                CCName = args[1];
                contextName = args[3];
                isPending = false;
            } else {
                usageMsg();
                return;
            }

            //Initialize the context which can be default or user defined
            try {
                AppContext.setContext("contextDir", contextName);
                File homeDir = AppContext.getContextConfigDir();

                QSISecureMgr secMgr = new QSISecureMgr(defaultSPName, CCName);

                // Called first so the provider keys exist, and are created if needed, before the
                // consumer keys and the key files are produced.
                secMgr.getProviderPubKey();
                secMgr.createConsumerKeys();

                // The same key files are written twice: once into the chosen context's config
                // directory and once into the PaymentClient config directory.
                secMgr.saveProviderPubKey(homeDir.toString()
                                            + File.separator
                                            + SERVER_PUB_KEY);

                secMgr.saveConsumerPrivKey(homeDir.toString()
                                            + File.separator
                                            + SITE_PRIV_KEY);

                //Initialize the context which can be default or user defined
                AppContext.setContext("contextDir", defaultClientContext);
                File homeDir2 = AppContext.getContextConfigDir();

                secMgr.saveProviderPubKey(homeDir2.toString()
                                            + File.separator
                                            + SERVER_PUB_KEY);

                secMgr.saveConsumerPrivKey(homeDir2.toString()
                                            + File.separator
                                            + SITE_PRIV_KEY);
                System.out.println(secMgr.getProviderPubKey());
                System.out.println(secMgr.getConsumerPrivKey());

                // By default the new client key is left in the ready state. It is promoted only
                // when -notpending is given.
                if (isPending == false)
                    secMgr.promoteReadyKey(CCName);

                System.out.println("Client key generated successfully");
            } catch (Exception e) {
                usageMsg();
                e.printStackTrace();
            } finally {
                    Database.destroy();
            }
        } // end (-clientkey)


        //-secretkey
        else if ((args[0].toLowerCase()).equals(symmetricKey)) {
            // args[1] is the key ID, and "-context" is only recognized at args[2]. Unlike the
            // other branches, this one does not call Database.destroy.
            if (args.length == 2) ;
            else if (args.length == 4
                        && args[2].toLowerCase().equals(context))
                contextName = args[3];
            else {
                usageMsg();
                return;
            }

            //Initialize the context which can be default or user defined
            try {
                AppContext.setContext("contextDir", contextName);
                File homeDir = AppContext.getContextConfigDir();

                QSISecureMgr secMgr = new QSISecureMgr();
                secMgr.createSymmetricKey(args[1]);
                System.out.println("Key Creation successful!");
            } catch (Exception e) {
                usageMsg();
                e.printStackTrace();
            }
        }


        else {
            usageMsg();
            return;
        }
    } //end main


    /**
     * This private method promotes a key from state ready to normal and
     * makes it available for use.
     * @param keyID The key to be promoted.
     * @exception QSISecureBadKeyStore
     */
    private void promoteReadyKey(String keyID)
    throws QSISecureBadKeyStore {
        QSIReadyKey rk = new QSIReadyKey(keyID);

        try {
            rk.promote();
        } catch (Exception e) {
            throw new QSISecureBadKeyStore("QSISecureMgr::promoteReadyKey() aID: "
                                                + keyID);
        }
    }


    /**
    * This method stores the client's Private Key information to a file.
     * @param aFilePath  The name of the output file to be used.
     * @exception QSISecureBadKeyFile
     * @exception QSISecureBadUserID
    */
    public void saveConsumerPrivKey(String aFilePath)
    throws QSISecureBadKeyFile, QSISecureBadUserID {
        QSIBaseKey  aKey = new QSIReadyKey(m_consumerID);
        saveToPrivFile(aKey.getPrivateKey(), aFilePath);
    }


    /**
    * This method stores the client's Public Key information to a file.
     * @param aFilePath  The name of the output file to be used.
     * @exception QSISecureBadKeyFile
     * @exception QSISecureBadUserID
    */
    public void saveConsumerPubKey(String aFilePath)
    throws QSISecureBadKeyFile, QSISecureBadUserID {
        QSIReadyKey aKey = new QSIReadyKey(m_consumerID);
        saveToPubFile(aKey.getPublicKey(), aFilePath);
    }


    /**
    * This method stores the Private Key information to a file.
     * @param aFilePath  The name of the output file to be used.
     * @exception QSISecureBadKeyFile
     * @exception QSISecureBadUserID
    */
    private void saveProviderPrivKey(String aFilePath)
    throws QSISecureBadKeyFile, QSISecureBadUserID {
        // This reads the consumer ID, not the provider ID.
        QSINormalKey aKey = new QSINormalKey(m_consumerID);
        saveToPrivFile(aKey.getPrivateKey(), aFilePath);
    }


    /**
    * This method stores the server's Public Key information to a file. The server
    * keys are created if none exist yet.
     * @param aFilePath  The name of the output file to be used.
     * @exception QSISecureBadKeyFile
    */
    public void saveProviderPubKey(String aFilePath)
    throws QSISecureBadKeyFile {
        try {
            QSINormalKey aKey = new QSINormalKey(m_providerID);
            // Generate the provider keys on first use
            if (aKey.getPublicKey() == null) {
                SessionLogFile.append(2,
                        "auto-creating provider keys");
                createProviderKeys();
            }
            saveToPubFile(aKey.getPublicKey(), aFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new QSISecureBadKeyFile("QSISecureMgr::saveProviderPubKey "
                                                + e.toString());
        }
    }


    /**
    * Saves the Private Key Information to a text file.
     * @param aRsaKey The key to save.
     * @param aFilePath   The name of the file where the key will be saved.
     * @exception QSISecureBadKeyFile
    */
    private void saveToPrivFile(RSAKey aRsaKey, String aFilePath)
    throws QSISecureBadKeyFile {
        Properties props = new Properties();

        // The property names sm and se match the lines returned by getConsumerPrivKey.
        props.put("sm", aRsaKey.getModulus());
        props.put("se", aRsaKey.getExponent());
        QSISecureBase.saveKeyToFile(aFilePath, props);
    }


    /**
    * Saves the Public Key Information to a text file.
     * @param aRsaKey The key to save.
     * @param aFilePath   The name of the file where the key will be saved.
     * @exception QSISecureBadKeyFile
    */
    private void saveToPubFile(RSAKey aRsaKey, String aFilePath)
    throws QSISecureBadKeyFile {
        Properties props = new Properties();

        // The property names pm and pe match the lines returned by getProviderPubKey.
        props.put("pm", aRsaKey.getModulus());
        props.put("pe", aRsaKey.getExponent());
        QSISecureBase.saveKeyToFile(aFilePath, props);
    }


    /**
     * Saves the public/private keys to the database.
     * @param privKey The private key to save.
     * @param pubKey The public key to save.
     * @param aID  A string Name/ID to associate the key with.
     * @exception QSISecureBadKeyStore
    */
    private void storeKey(RSAKey privKey, RSAKey pubKey, String aID)
    throws QSISecureBadKeyStore {
        QSIBaseKey  aKey;

        // New keys are always stored as QSIReadyKey, meaning the ready state, until
        // promoteReadyKey is called.
        aKey = new QSIReadyKey(aID,privKey.getModulus(),privKey.getExponent(),
                               pubKey.getModulus(),pubKey.getExponent());
        try {
            aKey.store();
        } catch (Exception e) {
            throw new QSISecureBadKeyStore("QSISecureMgr::storeKey() aID: "
                                                + aID);
        }
    }


    /**
     * Method to display the requested command line argument format.
     */
    private static void usageMsg() {
        System.out.println("Usage: QSISecureMgr -ServerKey [-Context <ContextName>]");
        System.out.println("       QSISecureMgr -ClientKey <ClientName> [-Context <ContextName>] [-NotPending]");
        System.out.println("       QSISecureMgr -SecretKey <KeyId> [-Context <ContextName>]");
    }
}
