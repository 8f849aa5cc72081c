/*
 * Checks that a secret key saved by one QSISecureEracom can be loaded by a second instance and
 * deciphers text the first instance enciphered. For each instance, store() registers the ERACOM
 * provider, selects it as the symmetric provider and only then loads the key store.
 */
package QSI.QSISecurity;

import static org.junit.Assert.*;

import QSI.util.AppContext;
import au.com.eracom.crypto.provider.ERACOMProvider;
import java.security.Security;
import javax.crypto.SecretKey;
import org.junit.Test;

public class EracomTest
{
    /**
     * A new store instance on the module stand-in's token.
     */
    static QSISecureEracom store() throws Exception
    {
        AppContext.setContext("contextDir", "PaymentServer");
        QSISecureEracom secure = new QSISecureEracom();
        Security.addProvider(new ERACOMProvider());
        QSISecureBase.m_symmProvider = "ERACOM";
        secure.loadKeyStore();
        return secure;
    }

    @Test
    public void savedKeyIsLoadedByANewStoreAndDeciphers() throws Exception
    {
        String alias = "EracomTest" + System.nanoTime();
        QSISecureEracom first = store();
        SecretKey key = first.generateNewSymmKey();
        String cipherText = first.enCipherSecure(key, "This is only a test");
        first.saveSecretKey(alias, key);

        QSISecureEracom second = store();
        SecretKey loaded = (SecretKey) second.loadKey(alias);
        assertEquals("This is only a test", second.deCipherSecure(loaded, cipherText));
        // An alias never saved gives null rather than an exception.
        assertNull(second.loadKey(alias + "-unknown"));
    }
}
