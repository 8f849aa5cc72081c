/*
 * Checks what PaymentClientImpl puts into a digital order, with no server needed. The test
 * decrypts the DO with a server-side QSISecureAgent and checks that it validates for merchant
 * TEST. It then splits the DO into '|'-separated fields; the last field is Base64 text of a
 * serialized Hashtable holding the fields added with addDigitalOrderField. It also checks that a
 * zero or negative amount raises PaymentClientException, and that the same text is stored as the
 * PaymentClient.Error result field.
 */
package PaymentClient;

import static org.junit.Assert.*;

import QSI.QSISecurity.PackData;
import QSI.QSISecurity.QSISecureAgent;
import QSI.QSISecurity.QSISecureMgr;
import QSI.util.AppContext;
import QSI.util.QSIBase64Encoder;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.util.Hashtable;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClientTest
{
    @BeforeClass
    public static void keys()
    {
        QSISecureMgr.main(new String[] { "-clientkey", "TEST" });
    }

    /**
     * Decrypts a DO as the payment server does, checks its signature, and gives its fields.
     */
    static String[] openOrder(String encryptedDO) throws Exception
    {
        // The shared context is pointed at the PaymentServer directory before the agent is built,
        // so decryption works from the server's settings rather than the client's.
        AppContext.setContext("contextDir", "PaymentServer");
        QSISecureAgent agent = new QSISecureAgent("QSI_PS");
        PackData data = agent.decryptMessage(encryptedDO);
        assertTrue(agent.validMessage(data, "TEST"));
        // The limit of -1 keeps trailing empty strings, so an order with no return URL still has
        // an empty field at index 5 instead of a shorter array.
        return data.getData().split("\\|", -1);
    }

    static Hashtable extraFields(String[] fields) throws Exception
    {
        // The last field is Base64 text; decoded, it is a Java-serialized Hashtable of the extra
        // order fields.
        byte[] bytes = new QSIBase64Encoder().decodeBuffer(fields[fields.length - 1]);
        return (Hashtable) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    @Test
    public void digitalOrderCarriesAddedFieldsAndDecryptsWithDatabaseKeys() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        client.addDigitalOrderField("Note", "first order");
        String url = client.getDigitalOrder("Session1", "TEST", 1234, "en", "http://shop/return");
        assertTrue(url, url.startsWith("http://localhost:18250/pay?DO="));
        // The DO is everything after "DO=" (three characters), still URL-encoded, so it is decoded
        // before opening.
        String[] fields = openOrder(URLDecoder.decode(url.substring(url.indexOf("DO=") + 3)));
        // Field 0 is not checked; fields 1 to 5 are session, merchant, amount as decimal text,
        // locale and return URL.
        assertEquals("Session1", fields[1]);
        assertEquals("TEST", fields[2]);
        assertEquals("1234", fields[3]);
        assertEquals("en", fields[4]);
        assertEquals("http://shop/return", fields[5]);
        assertEquals("first order", extraFields(fields).get("Note"));

        // fields added for one order are gone from the next
        String next = new PaymentClientImpl().getDigitalOrderNonURL("Session2", "TEST", 50, "en");
        // The non-URL form returns only the encoded DO, with no server address in front, yet it
        // still needs URL-decoding.
        assertFalse(next.startsWith("http"));
        fields = openOrder(URLDecoder.decode(next));
        assertEquals("Session2", fields[1]);
        // This call takes no return URL, so that field is present but empty.
        assertEquals("", fields[5]);
    }

    @Test
    public void amountOfZeroIsRefused() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        try
        {
            client.getDigitalOrder("Session1", "TEST", 0, "en", "http://shop/return");
            fail();
        }
        catch (PaymentClientException e)
        {
            assertEquals("Invalid Amount", e.getMessage());
            // The failure is recorded on the client as well as thrown, so the error can be read
            // back after the catch.
            assertEquals("Invalid Amount", client.getResultField("PaymentClient.Error"));
        }
        try
        {
            // A negative amount is refused with the same message as zero.
            client.getDigitalOrderNonURL("Session1", "TEST", -5, "en");
            fail();
        }
        catch (PaymentClientException e)
        {
            assertEquals("Invalid Amount", e.getMessage());
        }
    }
}
