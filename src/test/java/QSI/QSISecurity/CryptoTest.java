/*
 * Tests the public-key and secret-key paths of QSISecurity against the PaymentServer database. It
 * covers client key creation, the encrypt, decrypt and validate round trip during which a ready
 * key becomes a normal key, and secret-key enciphering with and without an initial vector. It also
 * covers storing, promoting and expiring key rows. Each test runs under the PaymentServer context,
 * which is set by the @Before method and set again after a QSISecureMgr run. User and key ids
 * carry System.nanoTime so runs don't reuse rows.
 */
package QSI.QSISecurity;

import static org.junit.Assert.*;

import QSI.Database.Connection;
import QSI.PaymentServer.Database;
import QSI.util.AppContext;
import java.io.File;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.Before;
import org.junit.Test;

public class CryptoTest
{
    @Before
    public void serverContext()
    {
        AppContext.setContext("contextDir", "PaymentServer");
    }

    /**
     * Makes the site's keys and key files as QSISecureMgr -clientkey does.
     */
    static void clientKey(String siteId)
    {
        AppContext.setContext("contextDir", "PaymentServer");
        QSISecureMgr.main(new String[] { "-clientkey", siteId });
        // Setting the context again after the run lets the caller continue under PaymentServer
        // whatever main changed.
        AppContext.setContext("contextDir", "PaymentServer");
    }

    @Test
    public void keyFileMessageIsDecryptedAndValidatedWithDatabaseKeys() throws Exception
    {
        clientKey("TEST");
        assertTrue(new QSIReadyKey("TEST").hasKeyInDatabase());
        String config = AppContext.getContextConfigDir() + File.separator;
        StringBuffer text = new StringBuffer();
        // Forty "line i " pieces give 10 × 7 + 30 × 8 = 310 characters, enough for the ciphertext
        // to decode to at least 4 × 128 bytes, as asserted below.
        for (int i = 0; i < 40; i++)
            text.append("line ").append(i).append(' ');
        QSISecureAgent agent = new QSISecureAgent("QSI_PS");
        // Uses the qsi.4 and qsi.3 key files from the context config directory.
        String message = agent.secureMessageUsingKeyFile(text.toString(), config + "qsi.4", config + "qsi.3");
        assertTrue("several RSA blocks", new QSI.util.QSIBase64Encoder().decodeBuffer(message).length >= 4 * 128);

        PackData data = agent.decryptMessage(message);
        assertEquals(text.toString(), data.getData());
        // A changed text must fail against the signature while the untouched PackData passes. The
        // test expects this successful validation to turn the ready TEST key into a normal key.
        assertFalse(agent.validMessage(data.getData() + "x", data.getSignature(), "TEST"));
        assertTrue(agent.validMessage(data, "TEST"));
        assertFalse("ready key promoted", new QSIReadyKey("TEST").hasKeyInDatabase());
        assertTrue(new QSINormalKey("TEST").hasKeyInDatabase());
        // The stored modulus is decoded from QSI base64 into a BigInteger to check the generated
        // key has at least 2048 bits.
        assertTrue("2048-bit keys by default", new BigInteger(new QSI.util.QSIBase64Encoder()
            .decodeBuffer(new QSINormalKey("TEST").getPublicKey().getModulus())).bitLength() >= 2048);
        // validated again with the promoted, normal key
        assertTrue(new QSISecureAgent("QSI_PS").validMessage(data, "TEST"));
        try
        {
            // A site with no key must throw DecryptSecureMsgNotFromClient; the same agent must not
            // fall back on the TEST key it checked before.
            agent.validMessage(data, "CryptoTest-nokey");
            fail("checked against the key of the consumer before");
        }
        catch (DecryptSecureMsgNotFromClient e)
        {
        }
    }

    @Test
    public void secretKeyEnciphersAndDeciphers() throws Exception
    {
        String keyId = "CryptoTest" + System.nanoTime();
        QSISecureMgr.main(new String[] { "-secretkey", keyId });
        serverContext();
        QSISecureAgent agent = new QSISecureAgent();
        String cipherText = agent.enCipherMessage("4111111111111111", keyId);
        assertFalse(cipherText.contains("4111111111111111"));
        assertEquals("4111111111111111", agent.deCipherMessage(cipherText, keyId));
        Connection conn = Database.connect();
        try
        {
            // The stored encKey text must not contain the base64 form of the key bytes the key
            // store returns for the store password.
            PreparedStatement read = conn.prepareStatement("select encKey from EncSecretKey where keyName = ?");
            read.setString(1, keyId);
            ResultSet rs = read.executeQuery();
            assertTrue(rs.next());
            byte[] key = new QSISecureKeyStore().getKey(keyId, QSISecureBase.m_keyStorePassword.getBytes());
            assertFalse("stored in clear", rs.getString(1).contains(new QSI.util.QSIBase64Encoder().encode(key)));
            read.close();
        }
        finally
        {
            Database.disconnect(conn);
        }
        // with no initial vector configured
        String vector = QSISecureBase.m_initialVector;
        // The static initial vector is cleared for one round trip and restored in finally, as
        // later tests share it.
        QSISecureBase.m_initialVector = "";
        try
        {
            assertEquals("4111111111111111", agent.deCipherMessage(agent.enCipherMessage("4111111111111111", keyId), keyId));
        }
        finally
        {
            QSISecureBase.m_initialVector = vector;
        }
        QSISecureBase base = QSISecureBase.getInstance();
        // Two encipherings of the same text under the same password must differ.
        assertNotEquals("salted", base.PBEEnCipherIt("password", "text"), base.PBEEnCipherIt("password", "text"));
        try
        {
            agent.enCipherMessage("4111111111111111", keyId + "-unknown");
            fail();
        }
        catch (QSISecureBadUserID e)
        {
        }
    }

    @Test
    public void readyKeyIsPromotedToNormalKey() throws Exception
    {
        String user = "CryptoTest" + System.nanoTime();
        // After promotion, the third argument must come back as the public modulus and the second
        // as the private exponent.
        QSIReadyKey ready = new QSIReadyKey(user, "sm", "se", "pm", "pe");
        ready.store();
        ready.promote();
        assertFalse(ready.hasKeyInDatabase());
        QSINormalKey normal = new QSINormalKey(user);
        assertEquals("pm", normal.getPublicKey().getModulus());
        assertEquals("se", normal.getPrivateKey().getExponent());
    }

    @Test
    public void backupKeyIsFoundUntilItExpires() throws Exception
    {
        String user = "CryptoTest" + System.nanoTime();
        new QSIBackupKey(user, "sm", "se", "pm", "pe").store();
        assertEquals("pm", new QSIBackupKey(user).getPublicKey().getModulus());
        Connection conn = Database.connect();
        try
        {
            // Moves the row's expiryDate one minute into the past in GMT. Exactly one row must
            // change, after which the backup key lookup gives no public key.
            PreparedStatement expire = conn.prepareStatement(
                "update KeyTable set expiryDate = now() at time zone 'GMT' - interval '1 minute' where userID = ?");
            expire.setString(1, user);
            assertEquals(1, expire.executeUpdate());
            expire.close();
        }
        finally
        {
            Database.disconnect(conn);
        }
        assertNull(new QSIBackupKey(user).getPublicKey());
    }
}
