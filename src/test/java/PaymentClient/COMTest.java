/*
 * Drives the COM-facing client against a local replacement payment server on port 18250. The
 * client key for merchant TEST is set up first. One ICOMClient then makes a browser order, a
 * mail/phone order, reads of the receipt buffer and two admin captures. Unlike PaymentClientImpl,
 * this interface reports success as 1 and failure as 0 or null rather than throwing. Lengths and
 * bytes come back through a one-element array and a Variant passed in by the caller.
 */
package PaymentClient;

import static org.junit.Assert.*;

import PaymentClient.com.ICOMClient;
import QSI.PaymentServer.PaymentServerReplacement;
import QSI.QSISecurity.QSISecureMgr;
import com.ms.com.Variant;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class COMTest
{
    static PaymentServerReplacement server;

    @BeforeClass
    public static void start() throws Exception
    {
        // The key manager's command line with -clientkey TEST runs before the server starts, so
        // that key is in place when the server is built.
        QSISecureMgr.main(new String[] { "-clientkey", "TEST" });
        // Port 18250 is the host port that the order URLs asserted below must begin with.
        server = new PaymentServerReplacement().start(18250, 0);
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    @Test
    public void comCallerGetsOrdersReceiptBytesAndAdminStatus()
    {
        ICOMClient client = new COMClientImpl();
        assertTrue(client.getDigitalOrder("Session1", "TEST", 1500, "en", "http://shop/").startsWith("http://localhost:18250/pay?DO="));
        // A zero amount yields null here, where PaymentClientImpl in ClientTest throws
        // PaymentClientException for the same input.
        assertNull(client.getDigitalOrder("Session1", "TEST", 0, "en", "http://shop/"));

        // These two fields ride on the next mail/phone order, just as in ServerTest's order
        // helper.
        client.addDigitalOrderField("CardNum", "4111111111111111");
        client.addDigitalOrderField("CardExp", "1299");
        assertEquals(1, client.sendMOTODigitalOrder("Session2", "TEST", 1500, "en", ""));
        assertEquals(1, client.nextResult());
        // The one-element array is an out-parameter that the buffer call fills with the byte
        // count.
        int[] length = new int[1];
        Variant receipt = new Variant();
        assertEquals(1, client.getResultFieldBuffer("DigitalReceipt.DR", length, receipt));
        // The reported length must match the number of bytes actually placed in the Variant.
        assertEquals(length[0], receipt.toByteArray().length);
        // The raw receipt begins with session, merchant, amount and locale joined by '|'.
        assertTrue(new String(receipt.toByteArray()).startsWith("Session2|TEST|1500|en|"));
        // An unknown field gives 0 and also resets the out-length to 0 rather than leaving the
        // earlier 44-byte-style value.
        assertEquals(0, client.getResultFieldBuffer("NoSuchField", length, new Variant()));
        assertEquals(0, length[0]);

        int transNo = Integer.parseInt(client.getResultField("DigitalReceipt.TransactionNo"));
        // A wrong password gives 0 instead of an exception; the same capture then succeeds with
        // the right one.
        assertEquals(0, client.doAdminCapture("TEST", transNo, 1500, "Administrator", "wrong"));
        assertEquals(1, client.doAdminCapture("TEST", transNo, 1500, "Administrator", "Password1"));
    }
}
