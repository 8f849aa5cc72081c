/*
 * Runs PaymentClientImpl end to end against one PaymentServerReplacement, shared by all tests, on
 * 18250 plain and 18443 TLS. The client() helper builds a client while setup.properties is briefly
 * edited. The order() helper sends a mail/phone order and returns its transaction number. The
 * history() helper finds that number's row in today's shopping history. Most tests place an order,
 * then make admin or receipt calls that refer to its number. Each result is read only after
 * nextResult. Because the server is shared, transactions and reconciliation batches pile up across
 * tests. This is why rows are found by transaction number rather than by position.
 */
package PaymentClient;

import static org.junit.Assert.*;

import QSI.PaymentServer.PaymentServerReplacement;
import QSI.PaymentServer.SSL.ClientSideDigitalReceipt;
import QSI.QSISecurity.QSISecureMgr;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest
{
    static final String USER = "Administrator", PASSWORD = "Password1";
    /**
     * The same date is used as both start and end of the history queries, so only orders made
     * today are listed.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * This relative path resolves against the working directory. Tests that edit it restore it,
     * since the other tests build clients from the shipped file.
     */
    static final File SETUP = new File("QSI/PaymentClient/config/setup.properties");
    static PaymentServerReplacement server;

    @BeforeClass
    public static void start() throws Exception
    {
        QSISecureMgr.main(new String[] { "-clientkey", "TEST" });
        server = new PaymentServerReplacement().start(18250, 18443);
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /**
     * A client made with one setting of the shipped setup.properties changed.
     */
    static PaymentClientImpl client(String from, String to) throws Exception
    {
        // The original bytes are read first so they can be written back whatever happens.
        byte[] shipped = Files.readAllBytes(SETUP.toPath());
        try
        {
            // Every occurrence of from is replaced; if from is absent, the client sees the shipped
            // settings unchanged.
            Files.write(SETUP.toPath(), new String(shipped).replace(from, to).getBytes());
            // The client must read the settings while it is being constructed, because the file is
            // restored before the client is returned.
            return new PaymentClientImpl();
        }
        finally
        {
            // This runs even when the constructor throws, which the test for a missing target URL
            // relies on.
            Files.write(SETUP.toPath(), shipped);
        }
    }

    /**
     * A mail/phone order; returns its transaction number.
     */
    static long order(PaymentClientImpl client, String card, int amount, String expectedCode) throws Exception
    {
        client.addDigitalOrderField("CardNum", card);
        client.addDigitalOrderField("CardExp", "1299");
        assertTrue(client.sendMOTODigitalOrder("Session", "TEST", amount, "en", ""));
        assertTrue(client.nextResult());
        // The tests expect code "0" for approval and "2" for decline; the amount comes back as
        // integer text equal to the one sent.
        assertEquals(expectedCode, client.getResultField("DigitalReceipt.QSIResponseCode"));
        assertEquals(Integer.toString(amount), client.getResultField("DigitalReceipt.PurchaseAmountInteger"));
        return Long.parseLong(client.getResultField("DigitalReceipt.TransactionNo"));
    }

    /**
     * The shopping history row of a transaction: TransNo,Date,SessionId,Amount,QSIResponseCode,Captured,Refunded,Acknowledged
     */
    static String[] history(PaymentClientImpl client, long transNo) throws Exception
    {
        // Every transaction made today is fetched, and each record is comma-separated with the
        // transaction number first.
        client.doAdminShoppingTransactionHistory("TEST", TODAY, TODAY, USER, PASSWORD);
        client.nextResult();
        for (int i = 0; i < client.getResultCount(); i++)
        {
            String[] row = client.getResultRecord(i).split(",");
            if (Long.parseLong(row[0]) == transNo)
                return row;
        }
        // fail always throws, so the return below is never reached; it is there only because Java
        // requires the method to end in a return.
        fail("no transaction " + transNo);
        return null;
    }

    @Test
    public void mailPhoneOrderIsApprovedOrDeclinedAndAcknowledged() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        long approved = order(client, "4111111111111111", 1500, "0");
        // This card number differs from the approved one only in its last digit and is expected to
        // be declined with code 2.
        long declined = order(client, "4111111111111112", 700, "2");
        // Column 7 is Acknowledged and column 4 is the response code, per the history row layout
        // above.
        assertEquals("true", history(client, approved)[7]);
        assertEquals("2", history(client, declined)[4]);
    }

    @Test
    public void adminCallsActOnEarlierOrders() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        long t = order(client, "5500000000000004", 2000, "0");

        // This captures 1200 of the 2000 authorised. The last column of the result row is false
        // here and turns to true once the capture is voided below.
        client.doAdminCapture("TEST", t, 1200, USER, PASSWORD);
        client.nextResult();
        assertTrue(client.getResultField("Capture.Result").matches("\\d+," + t + ",Capture,1200,.*,false"));
        client.doAdminRefund("TEST", t, 200, USER, PASSWORD);
        client.nextResult();
        assertTrue(client.getResultField("Refund.Result").matches("\\d+," + t + ",Refund,200,.*"));
        client.doAdminVoidRefund("TEST", t, USER, PASSWORD);
        client.nextResult();
        assertTrue(client.getResultField("VoidRefund.Result").endsWith(",true"));
        client.doAdminVoidCapture("TEST", t, USER, PASSWORD);
        client.nextResult();
        assertTrue(client.getResultField("VoidCapture.Result").matches("\\d+," + t + ",Capture,1200,.*,true"));
        // A full capture after the void; its result is not read, and history confirms it instead.
        client.doAdminCapture("TEST", t, 2000, USER, PASSWORD);
        String[] row = history(client, t);
        // Captured shows the new 2000 and Refunded is back to 0, because the refund was voided.
        assertEquals("2000", row[5]);
        assertEquals("0", row[6]);

        client.doAdminFinancialTransactionHistory("TEST", t, USER, PASSWORD);
        client.nextResult();
        // There are three rows: capture 1200, refund 200 and capture 2000. The voids change a flag
        // on the earlier rows and add none, which leaves the 2000 capture at index 2.
        assertEquals(3, client.getResultCount());
        assertTrue(client.getResultRecord(2).matches("\\d+," + t + ",Capture,2000,.*,false"));
        // each later call gives a row
        assertTrue(client.nextResult());
        // After advancing, the named result field holds the same text as record 0.
        assertEquals(client.getResultRecord(0), client.getResultField("FinancialTransactionHistory.Result"));

        client.doAdminReconciliation("TEST", USER, PASSWORD);
        client.nextResult();
        // The first column of the reconciliation row is the batch number, used to fetch its
        // detail.
        String[] batch = client.getResultField("Reconciliation.Result").split(",");
        client.doAdminReconciliationDetail("TEST", Integer.parseInt(batch[0]), USER, PASSWORD);
        client.nextResult();
        assertEquals(String.join(",", batch), client.getResultField("ReconciliationDetail.Result"));
        client.doAdminReconciliationHistory("TEST", TODAY, TODAY, USER, PASSWORD);
        client.nextResult();
        // The batch just reconciled is the last record of today's history.
        assertEquals(String.join(",", batch), client.getResultRecord(client.getResultCount() - 1));
        // An index one past the end gives null rather than throwing.
        assertNull(client.getResultRecord(client.getResultCount()));
    }

    @Test
    public void adminErrorsComeBackAsExceptions() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        long t = order(client, "4111111111111111", 100, "0");
        try
        {
            // A wrong password, an unknown transaction number and a refund with nothing captured
            // each raise PaymentClientException.
            client.doAdminCapture("TEST", t, 100, USER, "wrong");
            fail();
        }
        catch (PaymentClientException e)
        {
        }
        try
        {
            client.doAdminCapture("TEST", 999999, 100, USER, PASSWORD);
            fail();
        }
        catch (PaymentClientException e)
        {
        }
        try
        {
            client.doAdminRefund("TEST", t, 50, USER, PASSWORD);
            fail("refund of nothing captured");
        }
        catch (PaymentClientException e)
        {
        }
    }

    @Test
    public void extensionListsTransactions() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        long t = order(client, "4111111111111111", 4321, "0");
        // Extension parameters are name=value lines separated by "\n". This first call's result is
        // left unread.
        client.doExtension("TransactionList", "Amount=4321\nQSIResponseCode=0");
        try
        {
            client.doExtension("NoSuchList", "Amount=1");
            fail();
        }
        catch (PaymentClientException e)
        {
        }
        // After the failed call, nextResult is false, so the unread result of the first
        // TransactionList call is not handed out.
        assertFalse("the result of the call before", client.nextResult());
        client.doExtension("TransactionList", "Amount=4321\nQSIResponseCode=0");
        assertTrue(client.nextResult());
        String result = client.getResultField("Extension.Result");
        // Extension.Result is itself a receipt string. Its DigitalReceipt.Result extended field
        // holds the matching rows, and the first row starts with this order's transaction number.
        String rows = (String) ClientSideDigitalReceipt.newInstance(result).getExtendedFields().get("DigitalReceipt.Result");
        assertTrue(rows, rows.startsWith(t + ","));
    }

    @Test(expected = PaymentClientException.class)
    public void setupWithoutATargetUrlIsRefused() throws Exception
    {
        // With the key renamed, the setup has no TargetURL and the constructor throws; the helper
        // still restores the file.
        client("TargetURL=", "Target=");
    }

    @Test
    public void cardholderVisitRedirectsWithAReceiptTheClientDecrypts() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        String url = client.getDigitalOrder("Visit", "TEST", 2500, "en", "http://shop.example/receipt");
        // Appending the card fields to the order URL plays the cardholder's visit. Redirects are
        // turned off so the 302 and its Location can be inspected.
        HttpURLConnection visit = (HttpURLConnection) new URL(url + "&CardNum=4111111111111111&CardExp=1299").openConnection();
        visit.setInstanceFollowRedirects(false);
        assertEquals(302, visit.getResponseCode());
        String location = visit.getHeaderField("Location");
        assertTrue(location, location.startsWith("http://shop.example/receipt?DR="));
        // The receipt is the URL-decoded text after "DR=" in the redirect to the shop's return
        // URL.
        String receipt = URLDecoder.decode(location.substring(location.indexOf("DR=") + 3));

        assertTrue(client.decryptDigitalReceipt(receipt));
        assertTrue(client.nextResult());
        assertEquals("0", client.getResultField("DigitalReceipt.QSIResponseCode"));
        assertEquals("Visit", client.getResultField("DigitalReceipt.SessionId"));
        assertEquals("2500", client.getResultField("DigitalReceipt.PurchaseAmountInteger"));
        assertTrue(client.getResultField("DigitalReceipt.ID").length() > 0);
        // The buffer form of a field returns its raw bytes, here the merchant id.
        assertEquals("TEST", new String(client.getResultFieldBuffer("DigitalReceipt.MerchantId")));
        long t = Long.parseLong(client.getResultField("DigitalReceipt.TransactionNo"));
        // After the receipt is decrypted, the history row shows the transaction as acknowledged.
        assertEquals("true", history(client, t)[7]);

        char[] altered = receipt.toCharArray();
        // One character at index 40 is swapped between 'A' and 'B', so the receipt must be at
        // least 41 characters long. Any such change must make decryption throw.
        altered[40] = altered[40] == 'A' ? 'B' : 'A';
        try
        {
            client.decryptDigitalReceipt(new String(altered));
            fail();
        }
        catch (PaymentClientException e)
        {
        }
    }

    @Test
    public void ordersAdminAndAcknowledgementTravelOverTls() throws Exception
    {
        // Replacing the plain base URL with https on 18443 sends the order, admin call and
        // acknowledgement over TLS.
        PaymentClientImpl client = client("http://localhost:18250/", "https://localhost:18443/");
        long t = order(client, "4111111111111111", 900, "0");
        client.doAdminCapture("TEST", t, 900, USER, PASSWORD);
        client.nextResult();
        assertTrue(client.getResultField("Capture.Result").matches("\\d+," + t + ",Capture,900,.*"));
        // History is read through a default plain client, and it shows the same data that the TLS
        // client wrote.
        String[] row = history(new PaymentClientImpl(), t);
        assertEquals("900", row[5]);
        assertEquals("true", row[7]);
    }

    @Test
    public void plainOrdersComeBackAsReceiptsAndPlainErrorsCarryTheServersText() throws Exception
    {
        // With CipherData=false the client reports ciphering off, yet orders still come back as
        // receipts.
        PaymentClientImpl client = client("CipherData=true", "CipherData=false");
        assertFalse(client.cipherEnabled());
        long t = order(client, "4111111111111111", 300, "0");
        assertEquals("true", history(client, t)[7]);
        try
        {
            // 301 is one more than the 300 ordered, so the capture fails, and the exception
            // carries the server's own text.
            client.doAdminCapture("TEST", t, 301, USER, PASSWORD);
            fail();
        }
        catch (PaymentClientException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("exceeds"));
        }
    }
}
