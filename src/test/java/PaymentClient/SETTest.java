/*
 * Runs a SETHelper in-process on a free port with a temporary wakeup root and waits until it
 * accepts connections. PaymentClientImpl's SET calls are then driven against it. A wakeup for a
 * merchant and transaction id stores a file under root/merchant/transId.wakeup. A later
 * transaction with the same ids reads that file, and without it the transaction fails with a
 * status rather than an exception. The same steps also run through a copy of the shipped
 * SET.properties rewritten to the helper's port. Other tests send a raw HTTP initiation and a
 * wakeup with no merchant. Each call's outcome is read through nextResult and then getResultField.
 */
package PaymentClient;

import static org.junit.Assert.*;

import SET.Globeset.MPOS.SETHelper.SETHelper;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class SETTest
{
    static int port;
    static File root, settings;

    @BeforeClass
    public static void start() throws Exception
    {
        // Binding port 0 lets the OS pick a free port; the socket is closed so the helper can bind
        // that number.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        root = Files.createTempDirectory("wakeup").toFile();
        SETHelper helper = new SETHelper(new String[] { "-port", Integer.toString(port), "-wakeuproot", root.getPath() });
        // As a daemon thread, the helper does not keep the JVM alive after the tests end.
        helper.setDaemon(true);
        helper.start();
        // This polls up to 50 times, 100 ms apart (about 5 seconds), until a connect succeeds. If
        // none succeeds the loop just ends and the tests run anyway.
        for (int i = 0; i < 50; i++)
        {
            try
            {
                new Socket("localhost", port).close();
                break;
            }
            catch (Exception e)
            {
                Thread.sleep(100);
            }
        }
        // This makes a temporary copy of the shipped settings with the helper's actual port. The
        // replace only matches the exact text SET_HELPER_PORT=11257; any other value in the
        // shipped file stays unchanged.
        settings = File.createTempFile("SET", ".properties");
        settings.deleteOnExit();
        String shipped = new String(Files.readAllBytes(new File("QSI/PaymentClient/config/SET.properties").toPath()));
        Files.write(settings.toPath(), shipped.replace("SET_HELPER_PORT=11257", "SET_HELPER_PORT=" + port).getBytes());
    }

    /**
     * Every wakeup here is for 1500 with the same currency, description and URLs. Its LIDM is
     * "LIDM-" plus the transaction id, which the purchase test reads back.
     */
    static void wakeup(PaymentClientImpl client, String merchant, String transId) throws Exception
    {
        assertTrue(client.doSETWakeupMessage("localhost", port, transId, "http://shop/pos", "main", merchant, "SET",
            "purchase", 1500, "036", "2", "text/plain", "Two books", "LIDM-" + transId, "http://shop/set",
            "http://shop/ok", "http://shop/fail"));
        // The outcome of the call becomes readable through getResultField only after nextResult
        // moves to it.
        assertTrue(client.nextResult());
    }

    @Test
    public void wakeupThenPurchase() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        wakeup(client, "MERCHANT1", "T1");
        assertEquals("OK", client.getResultField("SET.Status"));
        String message = client.getResultField("SET.WakeupMessage");
        // The wakeup text upper-cases the key as PURCH_AMOUNT and ends with the order description
        // followed by CRLF.
        assertTrue(message, message.contains("PURCH_AMOUNT: 1500") && message.endsWith("Two books\r\n"));
        // The wakeup is kept on disk as root/merchant/transId.wakeup; the later transaction
        // depends on that file.
        assertTrue(new File(root, "MERCHANT1/T1.wakeup").isFile());

        byte[] purchase = "PReq\r\npan: 4111111111111111\r\n".getBytes();
        // The request bytes are passed with an explicit length, here the full array.
        assertTrue(client.doSETTransaction("localhost", port, "MERCHANT1", "T1", purchase, purchase.length));
        assertTrue(client.nextResult());
        assertEquals("OK", client.getResultField("SET.Status"));
        assertEquals("approved", client.getResultField("SET.AcquirerStatus"));
        assertEquals("LIDM-T1", client.getResultField("SET.LIDM"));
        assertEquals("success", client.getResultField("SET.TransactionStatus"));
        String response = new String(client.getResultFieldBuffer("SET.Transaction"));
        // The response starts with a PRes header carrying the transaction id and echoes the
        // request line "pan: ...".
        assertTrue(response, response.startsWith("PRes\r\nTRANSID: T1\r\n") && response.contains("pan: 4111111111111111"));
    }

    @Test
    public void wakeupAndPurchaseUsingTheSettingsFile() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        // The settings-file form takes host, port and merchant from the file, as shown by the
        // MERCHANT1/T2 path below. The euro sign checks that a non-ASCII description reaches the
        // message intact.
        assertTrue(client.doSETWakeupMessageUsingFile("T2", 700, "036", "2", "A pen, 2 \u20ac", "", settings.getPath()));
        assertTrue(client.nextResult());
        assertEquals("OK", client.getResultField("SET.Status"));
        String message = client.getResultField("SET.WakeupMessage");
        assertTrue(message, message.endsWith("A pen, 2 \u20ac\r\n"));
        assertTrue(new File(root, "MERCHANT1/T2.wakeup").isFile());
        byte[] purchase = "PReq\r\n".getBytes();
        assertTrue(client.doSETTransactionUsingFile("T2", purchase, purchase.length, settings.getPath()));
        assertTrue(client.nextResult());
        assertEquals("success", client.getResultField("SET.TransactionStatus"));
        // The sixth wakeup argument was empty, so the LIDM reported is the transaction id itself.
        assertEquals("T2", client.getResultField("SET.LIDM"));
    }

    @Test
    public void initiationWithoutAnOrderDescriptionIsAnswered() throws Exception
    {
        // The body uses lower-case keys and carries no order description field.
        String body = "shop_transid: T5\r\nmerch_shopid: MERCHANT1\r\npurch_amount: 100\r\n";
        Socket s = new Socket("localhost", port);
        // HTTP/1.0 makes the helper end the connection after replying, which lets readAllBytes
        // return. Content-Length uses the character count, and this equals the byte count only
        // because the body is ASCII.
        s.getOutputStream().write(("POST / HTTP/1.0\r\nContent-Length: " + body.length()
            + "\r\nContent-Type: application/set-payment-initiation\r\n\r\n" + body).getBytes());
        String reply = new String(s.getInputStream().readAllBytes());
        s.close();
        assertTrue(reply, reply.contains("SET-Status: OK"));
    }

    @Test
    public void transactionWithoutWakeupFails() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        byte[] purchase = "PReq\r\n".getBytes();
        // The return value is not checked; the failure is reported through the result fields
        // instead.
        client.doSETTransaction("localhost", port, "MERCHANT1", "NO-WAKEUP", purchase, purchase.length);
        assertTrue(client.nextResult());
        assertEquals("SETHELPERERROR_CANTREADWAKEUPMESSAGE", client.getResultField("SET.Status"));
        assertEquals("failure", client.getResultField("SET.TransactionStatus"));
    }

    @Test
    public void wakeupWithoutMerchantFails() throws Exception
    {
        PaymentClientImpl client = new PaymentClientImpl();
        // An empty merchant id is passed so the helper rejects the wakeup by status.
        wakeup(client, "", "T3");
        assertEquals("SETHELPERERROR_NOMERCHANTID", client.getResultField("SET.Status"));
    }
}
