package QSI.PaymentServer;

import QSI.PaymentServer.SSL.DigitalReceipt;
import QSI.QSISecurity.PackData;
import QSI.QSISecurity.QSISecureAgent;
import QSI.util.AppContext;
import QSI.util.PropertyFile;
import QSI.util.QSIBase64Encoder;
import QSI.util.QsiLocale;
import QSI.util.QsiResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the payment server, which can't be had: a small server on
 * loopback doing the server's part with the project's own server-side
 * classes. Orders and acknowledgements are decrypted with the QSI_PS key
 * from the database and checked against the merchant's key
 * (QSISecureAgent); receipts use the DigitalReceipt format and are
 * encrypted for the merchant. Transactions, batches and their sums live in
 * memory and every answer is computed from the request and that state.
 *
 *   POST /dps  DO=order      mail/phone orders, admin requests, extensions: "DR=payload"
 *   GET  /dps?ACK=ack        acknowledgement of a receipt
 *   GET  /pay?DO=order&CardNum=number&CardExp=MMYY
 *                            the cardholder's visit: redirect to the return URL with ?DR=receipt
 *
 * The same requests are served over TLS 1.0 (SSL_RSA_WITH_RC4_128_MD5) with
 * a certificate made at start. Admin users come from AdminUsers.properties in
 * the PaymentServer context (merchant.User, merchant.Password).
 *
 * Usage: PaymentServerReplacement [httpPort [tlsPort]]   (18250 and 18443)
 */
public class PaymentServerReplacement
{
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** A shopping transaction: an order paid by card. */
    static class Shopping
    {
        long transNo;
        String merchant, sessionId;
        int amount, captured, refunded;
        QsiResponse response;
        Date date = new Date();
        boolean acknowledged;

        String row()
        {
            return transNo + "," + format(TIME, date) + "," + sessionId + "," + amount + "," + response + ","
                + captured + "," + refunded + "," + acknowledged;
        }
    }

    /** A financial transaction on a shopping transaction: a capture or a refund. */
    static class Financial
    {
        long finNo;
        Shopping shopping;
        String type;
        int amount, batchNo;
        Date date = new Date();
        boolean voided;

        String row()
        {
            return finNo + "," + shopping.transNo + "," + type + "," + amount + "," + format(TIME, date) + ","
                + batchNo + "," + voided;
        }
    }

    /** A merchant's batch of financial transactions, closed by a reconciliation. */
    static class Batch
    {
        String merchant;
        int batchNo, captures, captureTotal, refunds, refundTotal;
        Date closed;

        String row()
        {
            return batchNo + "," + (closed != null ? format(TIME, closed) : "open") + "," + captures + ","
                + captureTotal + "," + refunds + "," + refundTotal;
        }
    }

    /** A reply: status, body and, for a redirect, its location. */
    static class Reply
    {
        int status = 200;
        String body = "", location;
    }

    private Vector m_shopping = new Vector();
    private Vector m_financial = new Vector();
    private Vector m_batches = new Vector();
    private long m_nextTransNo = 1, m_nextFinNo = 1;
    private HttpServer m_http;
    private SSLServerSocket m_tls;

    public static void main(String[] args) throws Exception
    {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : 18250;
        int tls = args.length > 1 ? Integer.parseInt(args[1]) : 18443;
        new PaymentServerReplacement().start(http, tls);
        System.out.println("Payment server replacement on http://localhost:" + http + "/ and https://localhost:" + tls + "/");
    }

    /**
     * Starts both listeners on loopback; a TLS port of 0 or less starts none.
     */
    public PaymentServerReplacement start(int httpPort, int tlsPort) throws Exception
    {
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 10);
        m_http.createContext("/", (exchange) -> serve(exchange));
        m_http.start();
        if (tlsPort > 0)
        {
            m_tls = tlsServerSocket(tlsPort);
            Thread t = new Thread(() -> acceptTls());
            t.setDaemon(true);
            t.start();
        }
        return this;
    }

    public void stop()
    {
        m_http.stop(0);
        try
        {
            if (m_tls != null)
                m_tls.close();
        }
        catch (Exception e)
        {
        }
    }

    private void serve(HttpExchange exchange)
    {
        try
        {
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), "ISO-8859-1");
            Reply reply = handle(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), body);
            if (reply.location != null)
                exchange.getResponseHeaders().set("Location", reply.location);
            byte[] bytes = reply.body.getBytes("ISO-8859-1");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            exchange.close();
        }
    }

    /**
     * A JDK TLS server socket that offers TLS 1.0 with RC4 and MD5, the one suite the client
     * speaks, with a self-signed RSA certificate that keytool makes now; port 0 takes any free port.
     */
    public static SSLServerSocket tlsServerSocket(int port) throws Exception
    {
        Security.setProperty("jdk.tls.disabledAlgorithms", "");
        File store = File.createTempFile("PaymentServerReplacement", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
            + File.separator + "keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=localhost", "-validity", "365", "-storetype", "PKCS12", "-keystore", store.getPath(),
            "-storepass", "changeit").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0)
            throw new Exception("keytool could not make the certificate");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(store), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
            .createServerSocket(port, 10, InetAddress.getLoopbackAddress());
        server.setEnabledProtocols(new String[] { "TLSv1" });
        server.setEnabledCipherSuites(new String[] { "SSL_RSA_WITH_RC4_128_MD5" });
        return server;
    }

    private void acceptTls()
    {
        while (true)
        {
            Socket s;
            try
            {
                s = m_tls.accept();
            }
            catch (Exception e)
            {
                return;
            }
            try
            {
                serveTls(s);
            }
            catch (Exception e)
            {
                System.out.println("TLS request failed: " + e);
            }
        }
    }

    /**
     * One request: the request line (a version is optional), header lines, a blank line and,
     * for a POST, Content-length bytes; lines may end in LF alone. The reply is a status line,
     * the Location of a redirect and the body, then the connection is closed.
     */
    private void serveTls(Socket s) throws Exception
    {
        s.setSoTimeout(10000);
        InputStream in = new BufferedInputStream(s.getInputStream());
        String[] request = readLine(in).split(" ");
        int length = 0;
        for (String line = readLine(in); line.length() > 0; line = readLine(in))
            if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
        String body = new String(in.readNBytes(length), "ISO-8859-1");
        String target = request.length > 1 ? request[1] : "/";
        int q = target.indexOf('?');
        Reply reply = handle(q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1), body);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.0 " + reply.status + " \r\nContent-Type: text/plain; charset=ISO-8859-1\r\n"
            + (reply.location != null ? "Location: " + reply.location + "\r\n" : "")
            + "\r\n" + reply.body).getBytes("ISO-8859-1"));
        out.flush();
        s.shutdownOutput();
        try
        {
            while (in.read() >= 0)
                ;
        }
        catch (Exception e)
        {
        }
        s.close();
    }

    private static String readLine(InputStream in) throws Exception
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
            if (c != '\r')
                line.write(c);
        return line.toString("ISO-8859-1");
    }

    /**
     * Answers one request; requests are answered one at a time.
     */
    synchronized Reply handle(String path, String query, String body)
    {
        AppContext.setContext("contextDir", "PaymentServer");
        Hashtable params = parse(query);
        Reply reply = new Reply();
        try
        {
            if (path.equals("/dps") && params.get("ACK") != null)
                reply.body = acknowledge((String) params.get("ACK"));
            else if (path.equals("/dps"))
                reply.body = "DR=" + directPayment((String) parse(body.trim()).get("DO"));
            else if (path.equals("/pay") && params.get("DO") != null)
                visit(params, reply);
            else
            {
                reply.status = 404;
                reply.body = "Not found: " + path;
            }
        }
        catch (Exception e)
        {
            System.out.println("Refused: " + e.getMessage());
            reply.status = path.equals("/dps") ? 200 : 400;
            reply.body = (path.equals("/dps") && params.get("ACK") == null ? "DR=" : "") + "ERROR=" + e.getMessage();
        }
        return reply;
    }

    /** An order as the client sent it: its fields, its extra fields and whether it came ciphered. */
    static class Order
    {
        String[] fields;
        Hashtable extra;
        boolean ciphered;

        String merchant() { return fields[2]; }
        int amount() { return Integer.parseInt(fields[3]); }
        String extra(String name) { return (String) extra.get(name); }
    }

    /**
     * Opens an order: plain (it holds '|') or encrypted, then decrypted with the QSI_PS key and its
     * signature checked against the merchant's key.
     */
    private static Order open(String text) throws Exception
    {
        Order order = new Order();
        order.ciphered = text.indexOf('|') < 0;
        if (order.ciphered)
        {
            QSISecureAgent agent = new QSISecureAgent("QSI_PS");
            PackData data;
            try
            {
                data = agent.decryptMessage(text);
            }
            catch (Exception e)
            {
                throw new Exception("Cannot decrypt the order");
            }
            text = data.getData();
            if (!agent.validMessage(data, text.split("\\|", -1)[2]))
                throw new Exception("The order's signature does not match the merchant's key");
        }
        order.fields = text.split("\\|", -1);
        if (order.fields.length < 8)
            throw new Exception("Malformed order");
        byte[] extra = new QSIBase64Encoder().decodeBuffer(order.fields[order.fields.length - 1]);
        order.extra = new Hashtable();
        if (extra.length > 4) // more than the stream header
        {
            ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(extra));
            objects.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.Hashtable;java.util.Map$Entry;java.lang.String;!*"));
            order.extra = (Hashtable) objects.readObject();
        }
        return order;
    }

    /**
     * POST /dps: the reply payload, encrypted for the merchant when the order came encrypted.
     */
    private String directPayment(String text) throws Exception
    {
        Order order = open(text);
        String payload;
        try
        {
            String command = order.extra("command");
            DigitalReceipt receipt;
            if ("DigitalOrder".equals(command))
                receipt = pay(order, order.extra("CardNum"), order.extra("CardExp"));
            else if ("admin".equals(command))
                receipt = admin(order);
            else if ("extension".equals(command))
                receipt = extension(order);
            else
                throw new Exception("Unknown command " + command);
            payload = receipt.toString();
        }
        catch (Exception e)
        {
            System.out.println("Refused: " + e.getMessage());
            payload = "ERROR=" + e.getMessage();
        }
        return order.ciphered ? new QSISecureAgent("QSI_PS").secureMessage(payload, order.merchant()) : payload;
    }

    /**
     * GET /pay: processes the order with the card given and redirects to its return URL.
     */
    private void visit(Hashtable params, Reply reply) throws Exception
    {
        Order order = open((String) params.get("DO"));
        String receipt = pay(order, (String) params.get("CardNum"), (String) params.get("CardExp")).toString();
        if (order.ciphered)
            receipt = new QSISecureAgent("QSI_PS").secureMessage(receipt, order.merchant());
        String url = order.fields[5];
        reply.status = 302;
        reply.location = url + (url.indexOf('?') < 0 ? "?" : "&") + "DR=" + URLEncoder.encode(receipt, "ISO-8859-1");
        reply.body = "Redirect to " + reply.location;
    }

    /**
     * GET /dps?ACK: marks the acknowledged transaction.
     */
    private String acknowledge(String text) throws Exception
    {
        if (text.indexOf('|') < 0)
        {
            QSISecureAgent agent = new QSISecureAgent("QSI_PS");
            PackData data = agent.decryptMessage(text);
            text = data.getData();
            if (!agent.validMessage(data, text.split("\\|")[0]))
                throw new Exception("The acknowledgement's signature does not match the merchant's key");
        }
        String[] fields = text.split("\\|");
        if (Long.parseLong(fields[1]) == 0)
        {
            System.out.println("Acknowledged: merchant " + fields[0] + " receipt without a transaction");
            return "ACK=OK";
        }
        Shopping s = findShopping(fields[0], Long.parseLong(fields[1]));
        s.acknowledged = true;
        System.out.println("Acknowledged: merchant " + s.merchant + " transaction " + s.transNo);
        return "ACK=OK";
    }

    /**
     * Pays an order by card: declined when the number fails its check digit, expired when the
     * MMYY expiry has passed, approved otherwise.
     */
    private DigitalReceipt pay(Order order, String cardNum, String cardExp) throws Exception
    {
        if (cardNum == null || cardExp == null)
            throw new Exception("Missing CardNum or CardExp");
        if (order.amount() <= 0)
            throw new Exception("Invalid Amount");
        Shopping s = new Shopping();
        s.transNo = m_nextTransNo++;
        s.merchant = order.merchant();
        s.sessionId = order.fields[1];
        s.amount = order.amount();
        s.response = !luhn(cardNum) ? QsiResponse.DECLINED : expired(cardExp) ? QsiResponse.EXPIRED_CARD : QsiResponse.APPROVED;
        m_shopping.addElement(s);
        System.out.println("Order: merchant " + s.merchant + " transaction " + s.transNo + " amount " + s.amount
            + " response " + s.response);
        return receipt(order, s.transNo, s.amount, s.response, currentBatch(s.merchant).batchNo, null);
    }

    private static boolean luhn(String number)
    {
        if (!number.matches("[0-9]{13,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++)
        {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += (i % 2 == 1) ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /**
     * @return true for an expiry that is malformed or before the current month
     */
    private static boolean expired(String mmyy)
    {
        if (!mmyy.matches("(0[1-9]|1[0-2])[0-9]{2}"))
            return true;
        Calendar now = Calendar.getInstance();
        int year = 2000 + Integer.parseInt(mmyy.substring(2)), month = Integer.parseInt(mmyy.substring(0, 2));
        return year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /**
     * The admin requests, by the AdminCommand codes in "param".
     */
    private DigitalReceipt admin(Order order) throws Exception
    {
        String merchant = order.merchant();
        PropertyFile users = new PropertyFile(AppContext.getContextConfigDir(), "AdminUsers.properties");
        if (users.getString(merchant + ".User") == null
            || !users.getString(merchant + ".User").equals(order.extra("User"))
            || !users.getString(merchant + ".Password").equals(order.extra("Password")))
            throw new Exception("Invalid user or password for merchant " + merchant);
        int param = Integer.parseInt(order.extra("param"));
        long transNo = order.extra("TransNo") != null ? Long.parseLong(order.extra("TransNo")) : 0;
        int amount = order.extra("Amount") != null ? Integer.parseInt(order.extra("Amount")) : 0;
        StringBuffer result = new StringBuffer();
        Financial f = null;
        Batch batch = currentBatch(merchant);
        switch (param)
        {
            case 1: // capture
            case 2: // refund
            {
                Shopping s = findShopping(merchant, transNo);
                if (s.response != QsiResponse.APPROVED)
                    throw new Exception("Transaction " + transNo + " was not approved");
                if (amount <= 0 || (param == 1 ? s.captured + amount > s.amount : s.refunded + amount > s.captured))
                    throw new Exception("Amount " + amount + " exceeds what may be " + (param == 1 ? "captured" : "refunded"));
                f = financial(s, param == 1 ? "Capture" : "Refund", amount, batch);
                result.append(f.row());
                break;
            }
            case 3: // void capture
            case 4: // void refund
            {
                Shopping s = findShopping(merchant, transNo);
                String type = param == 3 ? "Capture" : "Refund";
                for (int i = m_financial.size() - 1; i >= 0 && f == null; i--)
                {
                    Financial g = (Financial) m_financial.elementAt(i);
                    if (g.shopping == s && g.type.equals(type) && !g.voided && g.batchNo == batch.batchNo)
                        f = g;
                }
                if (f == null || (param == 3 && s.captured - f.amount < s.refunded))
                    throw new Exception("No " + type.toLowerCase() + " of transaction " + transNo + " to void in the open batch");
                f.voided = true;
                if (param == 3)
                {
                    s.captured -= f.amount;
                    batch.captures--;
                    batch.captureTotal -= f.amount;
                }
                else
                {
                    s.refunded -= f.amount;
                    batch.refunds--;
                    batch.refundTotal -= f.amount;
                }
                result.append(f.row());
                break;
            }
            case 5: // reconciliation: close the open batch
                batch.closed = new Date();
                result.append(batch.row());
                m_batches.addElement(newBatch(merchant, batch.batchNo + 1));
                break;
            case 6: // reconciliation detail of one batch
            {
                int batchNo = Integer.parseInt(order.extra("BatchNo"));
                for (int i = 0; i < m_batches.size(); i++)
                {
                    Batch b = (Batch) m_batches.elementAt(i);
                    if (b.merchant.equals(merchant) && b.batchNo == batchNo)
                        result.append(b.row());
                }
                if (result.length() == 0)
                    throw new Exception("No batch " + batchNo);
                break;
            }
            case 7: // reconciliation history: the batches closed between the dates
            {
                Date[] range = range(order);
                for (int i = 0; i < m_batches.size(); i++)
                {
                    Batch b = (Batch) m_batches.elementAt(i);
                    if (b.merchant.equals(merchant) && b.closed != null && within(b.closed, range))
                        result.append(b.row()).append('\n');
                }
                break;
            }
            case 10: // shopping transaction history between the dates
            {
                Date[] range = range(order);
                for (int i = 0; i < m_shopping.size(); i++)
                {
                    Shopping s = (Shopping) m_shopping.elementAt(i);
                    if (s.merchant.equals(merchant) && within(s.date, range))
                        result.append(s.row()).append('\n');
                }
                break;
            }
            case 20: // financial transaction history, of one shopping transaction unless TransNo is 0
                for (int i = 0; i < m_financial.size(); i++)
                {
                    Financial g = (Financial) m_financial.elementAt(i);
                    if (g.shopping.merchant.equals(merchant) && (transNo == 0 || g.shopping.transNo == transNo))
                        result.append(g.row()).append('\n');
                }
                break;
            default:
                throw new Exception("Unknown admin request " + param);
        }
        System.out.println("Admin " + param + ": merchant " + merchant + ": " + result);
        return receipt(order, f != null ? f.shopping.transNo : transNo, f != null ? f.amount : amount,
                       QsiResponse.APPROVED, batch.batchNo, result.toString());
    }

    private Financial financial(Shopping s, String type, int amount, Batch batch)
    {
        Financial f = new Financial();
        f.finNo = m_nextFinNo++;
        f.shopping = s;
        f.type = type;
        f.amount = amount;
        f.batchNo = batch.batchNo;
        m_financial.addElement(f);
        if (type.equals("Capture"))
        {
            s.captured += amount;
            batch.captures++;
            batch.captureTotal += amount;
        }
        else
        {
            s.refunded += amount;
            batch.refunds++;
            batch.refundTotal += amount;
        }
        return f;
    }

    /**
     * The one extension, TransactionList: the merchant's shopping transactions whose columns
     * (TransNo, Date, SessionId, Amount, QSIResponseCode, Captured, Refunded, Acknowledged) hold the
     * values given.
     */
    private DigitalReceipt extension(Order order) throws Exception
    {
        if (!"TransactionList".equals(order.extra("name")))
            throw new Exception("Unknown extension " + order.extra("name"));
        String[] columns = { "TransNo", "Date", "SessionId", "Amount", "QSIResponseCode", "Captured", "Refunded", "Acknowledged" };
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < m_shopping.size(); i++)
        {
            Shopping s = (Shopping) m_shopping.elementAt(i);
            String[] values = s.row().split(",");
            boolean match = s.merchant.equals(order.merchant());
            for (int c = 0; c < columns.length; c++)
                if (order.extra(columns[c]) != null && !order.extra(columns[c]).equals(values[c]))
                    match = false;
            if (match)
                result.append(s.row()).append('\n');
        }
        return receipt(order, 0, 0, QsiResponse.APPROVED, currentBatch(order.merchant()).batchNo, result.toString());
    }

    /**
     * A receipt in the DigitalReceipt format, for the order's session, merchant and locale.
     */
    private static DigitalReceipt receipt(Order order, long transNo, int amount, QsiResponse response, int batchNo,
                                          String result) throws Exception
    {
        DigitalReceipt receipt = new DigitalReceipt() { };
        receipt.setSessionId(order.fields[1]);
        receipt.setMerchantId(order.merchant());
        receipt.setPurchaseAmount(amount);
        receipt.setLocale(new QsiLocale(order.fields[4].length() > 0 ? order.fields[4] : "en"));
        String acq = response == QsiResponse.APPROVED ? "00" : response == QsiResponse.EXPIRED_CARD ? "54" : "05";
        receipt.putResponseElement(format("yyMMdd", new Date()) + String.format("%06d", transNo), acq, response,
            response == QsiResponse.APPROVED ? String.format("%06d", (transNo * 7919 + amount) % 1000000) : "",
            transNo, batchNo);
        Hashtable extended = new Hashtable();
        extended.put("DigitalReceipt.TransactionType", DigitalReceipt.SSL_TYPE);
        if (result != null)
            extended.put(DigitalReceipt.RESULT, result);
        receipt.setExtendedFields(extended);
        return receipt;
    }

    private Shopping findShopping(String merchant, long transNo) throws Exception
    {
        for (int i = 0; i < m_shopping.size(); i++)
        {
            Shopping s = (Shopping) m_shopping.elementAt(i);
            if (s.merchant.equals(merchant) && s.transNo == transNo)
                return s;
        }
        throw new Exception("No transaction " + transNo + " for merchant " + merchant);
    }

    private Batch currentBatch(String merchant)
    {
        for (int i = m_batches.size() - 1; i >= 0; i--)
        {
            Batch b = (Batch) m_batches.elementAt(i);
            if (b.merchant.equals(merchant))
                return b;
        }
        Batch b = newBatch(merchant, 1);
        m_batches.addElement(b);
        return b;
    }

    private static Batch newBatch(String merchant, int batchNo)
    {
        Batch b = new Batch();
        b.merchant = merchant;
        b.batchNo = batchNo;
        return b;
    }

    /**
     * StartDate and EndDate (yyyy-MM-dd), both days included.
     */
    private static Date[] range(Order order) throws Exception
    {
        SimpleDateFormat f = new SimpleDateFormat(DATE);
        f.setLenient(false);
        return new Date[] { f.parse(order.extra("StartDate")), new Date(f.parse(order.extra("EndDate")).getTime() + 86400000L) };
    }

    private static boolean within(Date d, Date[] range)
    {
        return !d.before(range[0]) && d.before(range[1]);
    }

    private static String format(String pattern, Date d)
    {
        return new SimpleDateFormat(pattern).format(d);
    }

    /**
     * name=value pairs separated by '&', URL-decoded.
     */
    private static Hashtable parse(String query)
    {
        Hashtable params = new Hashtable();
        if (query != null)
        {
            String[] pairs = query.split("&");
            for (int i = 0; i < pairs.length; i++)
            {
                int eq = pairs[i].indexOf('=');
                if (eq > 0)
                    params.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1)));
            }
        }
        return params;
    }
}
