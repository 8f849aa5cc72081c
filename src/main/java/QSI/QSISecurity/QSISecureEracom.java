package QSI.QSISecurity;

import QSI.util.AppContext;

import au.com.eracom.crypto.provider.ERACOMProvider;

import java.io.FileNotFoundException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.SecretKey;

/**
 * QSISecureEracom provides cryptographic services using a CRYPTOKI key store from the symmetrical provider.  The
 * Eracom provider must be registered with Security.insertProviderAt() before the Eracom-oriented methods are invoked.
 */
public class QSISecureEracom extends QSISecure12
{
   public static String CVS_ID = "@(#)$Id: QSISecureEracom.java,v 1.7 2000/02/08 03:20:25 rroe Exp $";


   /** We will reference the KeyStore for symmetrical keys by this name */
   private static final String KEYSTORE_NAME = "CRYPTOKI";

   /** Points to the KeyStore where symmetrical keys are stored */
   private KeyStore m_keyStore = null;


   /**
    * Instantiates an object without a provider identifier.
    */
   public QSISecureEracom() throws NoSuchProviderException, ClassNotFoundException, IllegalAccessException,
                                    InstantiationException
   {

   }


   /**
    * Instantiates a handle to the cryptographic services where the provider identifier is specified.
    *
    * @param providerID   ID of the provider or owner of this session.
    */
   public QSISecureEracom(String providerID) throws NoSuchProviderException, FileNotFoundException, ClassNotFoundException,
                                                   IllegalAccessException, InstantiationException
   {
      super(providerID);
   }


   /**
    * Recovers a symmetrical key from our KeyStore.
    *
    * @param   alias   Our identifier for the key
    * @return          The actual key, or null if not found.
    */
   public Key loadKey(String alias)
   {
      Key result = null;

      try
      {
         // A null password is passed, and any lookup failure, including a store that has not been
         // loaded, becomes a null return.
         result = m_keyStore.getKey(alias, null);
      }
      catch (Exception e)
      {
         // key not available: return null
      }

      return result;
   }


   /**
    * Instantiates the KeyStore in which our symmetrical keys are stored.  If unable to do so, we will throw an exception.
     *
     * A null input stream and password are passed directly to the load() method.
     */
   public void loadKeyStore() throws NoSuchProviderException, KeyStoreException
   {
      // The store type is looked up under the configured symmetric provider; that provider must
      // already be registered, or NoSuchProviderException is thrown.
      m_keyStore = KeyStore.getInstance(KEYSTORE_NAME, QSISecureBase.m_symmProvider);

      try
      {
          // Null stream and password let the provider open its own token-backed store.
          m_keyStore.load(null, null);
      }
      catch (Exception e)
      {
         // Only the message is kept; the original exception is not chained.
         throw new KeyStoreException("Fail to initialise keystore: " + e.getMessage());
      }

   }


   /**
    * Simple test: enciphers and deciphers a string with the named key from the key store.
    *
    * @param param      Command line arguments
    */
   public static void main(String [] param)
   {
      try
      {
         // Exactly two arguments are required, in the form: -key <keyname>.
         if ((param.length != 2) || (param[0].equals("-key") == false))
         {
            System.out.println("    Usage: java QSI.QSISecurity.QSISecureEracom -key <keyname>");
            System.exit(1);
         }


         AppContext.setContext("contextDir","PaymentServer");

         QSISecureEracom secure = new QSISecureEracom();

         // The provider is registered at top priority before loadKeyStore(), which needs it.
         Security.insertProviderAt(new ERACOMProvider(), 1);

         String plain = "This is only a test";

         System.out.println("\nStart to test symetric key encryption and decryption");

         secure.loadKeyStore();

         SecretKey  key = (SecretKey) secure.loadKey(param[1]);
         // loadKey() returns null instead of throwing, so a missing key is checked here.
         if (key == null)
         {
            System.out.println("\n No key!");
            System.exit(1);
         }
         
         String cipherText = secure.enCipherSecure(key, plain);
         System.out.println("the Enciphered text = " + cipherText);

         if (secure.deCipherSecure(key, cipherText).equals(plain))
         {
            System.out.println("Test result equals to orginal: " + plain);
         }
         else
         {
            System.out.println("Test failed!");
         }

         
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.out.println("e: " + e);
      }

      return;
   }


   /**
    * Unlike the parent, this stores the Key object itself rather than its encoded bytes; failures
    * are printed and raised.
    */
   public void saveSecretKey(String alias, Key key)
   {
      try
      {
         char[] pwd = QSISecureBase.m_keyStorePassword.toCharArray();

         m_keyStore.setKeyEntry(alias, key, pwd, null);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new RuntimeException("QSISecureEracom::saveSecretKey() " + e);
      }
   }
}
