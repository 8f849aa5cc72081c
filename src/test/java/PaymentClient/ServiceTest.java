/*
 * Starts PCService on a free port in a daemon thread and talks to it over a line protocol. Each
 * request is one line holding a method name and comma-separated arguments. Each reply is one line
 * that starts with "1," and the value on success, or "0," and the error text on failure. The tests
 * check echo, a digital order and the result calls. They also check that failures leave the
 * connection open, and that two connections keep separate client state.
 */
package PaymentClient;

import static org.junit.Assert.*;

import QSI.QSISecurity.QSISecureMgr;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceTest
{
    static int port;

    @BeforeClass
    public static void start() throws Exception
    {
        QSISecureMgr.main(new String[] { "-clientkey", "TEST" });
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // run(port) blocks serving connections, so it gets its own thread; as a daemon, that
        // thread does not hold up JVM exit.
        Thread service = new Thread(() -> new PCService().run(port));
        service.setDaemon(true);
        service.start();
        // The loop returns on the first successful connect and otherwise gives up after 50 tries,
        // 100 ms apart.
        for (int i = 0; i < 50; i++)
        {
            try
            {
                new Socket("localhost", port).close();
                return;
            }
            catch (Exception e)
            {
                Thread.sleep(100);
            }
        }
    }

    /** One connection to the service. */
    static class Connection
    {
        /**
         * Each Connection is a separate session with the service, holding its own results and
         * error text.
         */
        Socket socket;
        BufferedReader in;
        PrintWriter out;

        Connection() throws Exception
        {
            socket = new Socket("localhost", port);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // With auto-flush on, each println is sent at once, so call can wait for the reply.
            out = new PrintWriter(socket.getOutputStream(), true);
        }

        /**
         * One line is sent and one line is read back, so a reply spread over several lines would
         * put later calls out of step.
         */
        String call(String line) throws Exception
        {
            out.println(line);
            return in.readLine();
        }
    }

    @Test
    public void echoAndDigitalOrderWithItsResults() throws Exception
    {
        Connection c = new Connection();
        // The last argument takes the rest of the line, commas included, as "hello, world" shows.
        assertEquals("1,echo:hello, world", c.call("echo,hello, world"));
        String url = c.call("getDigitalOrder,Session1,TEST,1234,en,http://shop/return?a=1,b");
        assertTrue(url, url.startsWith("1,http://localhost:18250/pay?DO="));
        // The order URL is also stored as result field DigitalOrder.DO; substring(2) drops the
        // "1," status prefix.
        assertEquals("1," + url.substring(2), c.call("getResultField,DigitalOrder.DO"));
        // A digital order leaves one result, nextResult reports false, and record 0 is empty.
        assertEquals("1,1", c.call("getResultCount"));
        assertEquals("1,false", c.call("nextResult"));
        assertEquals("1,", c.call("getResultRecord,0"));
        c.socket.close();
    }

    @Test
    public void errorsLeaveTheConnectionUsable() throws Exception
    {
        Connection c = new Connection();
        // A misspelled method, a missing argument, a zero amount and a non-numeric amount each
        // give "0,". The final echo then shows the connection still answers.
        assertTrue(c.call("getDigitalOrdr,S,TEST,1,en,x").startsWith("0,"));
        assertTrue(c.call("echo").startsWith("0,"));
        assertEquals("0,Invalid Amount", c.call("getDigitalOrder,S,TEST,0,en,http://shop/"));
        assertTrue(c.call("getDigitalOrder,S,TEST,abc,en,http://shop/").startsWith("0,"));
        assertEquals("1,echo:still here", c.call("echo,still here"));
        c.socket.close();
    }

    @Test
    public void connectionsKeepTheirOwnResults() throws Exception
    {
        Connection a = new Connection();
        Connection b = new Connection();
        // setErrorString returns "1," with an empty value; each connection then reads back only
        // its own error.
        assertEquals("1,", a.call("setErrorString,error of a"));
        assertEquals("1,", b.call("setErrorString,error of b"));
        assertEquals("1,error of a", a.call("getResultField,PaymentClient.Error"));
        assertEquals("1,error of b", b.call("getResultField,PaymentClient.Error"));
        a.socket.close();
        b.socket.close();
    }
}
