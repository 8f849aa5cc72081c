/*
 * Tests TLSSocket against a JDK TLS server made by PaymentServerReplacement.tlsServerSocket. The
 * cases are a 3000-byte echo round trip, a relay that splits each piece so a record header arrives
 * over two reads, and a peer that answers plain HTTP. Servers run on loopback in background
 * threads, and each server socket is closed in finally so that its accept loop ends.
 */
package QSI.util.tls;

import static org.junit.Assert.*;

import QSI.PaymentServer.PaymentServerReplacement;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLServerSocket;
import org.junit.Test;

public class TLSTest
{
    /**
     * A JDK TLS 1.0 server on loopback offering SSL_RSA_WITH_RC4_128_MD5, echoing what it reads.
     */
    static SSLServerSocket echoServer() throws Exception
    {
        // Port 0 takes any free port; the tests read it back with getLocalPort.
        final SSLServerSocket server = PaymentServerReplacement.tlsServerSocket(0);
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    // Serves one connection at a time, echoing until the peer stops sending, then
                    // accepts the next; the loop ends when accept throws after the socket is
                    // closed.
                    while (true)
                    {
                        Socket s = server.accept();
                        InputStream in = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0;)
                        {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                        s.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
        };
        // A daemon thread still blocked in accept can't keep the JVM running.
        t.setDaemon(true);
        t.start();
        return server;
    }

    @Test
    public void handshakeThenDataLargerThanOneFragmentTravelsBothWays() throws Exception
    {
        SSLServerSocket server = echoServer();
        try
        {
            TLSSocket socket = new TLSSocket("localhost", server.getLocalPort());
            byte[] data = new byte[3000];
            // Bytes i * 7 form a varying pattern, so lost or reordered bytes show in the
            // comparison.
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) (i * 7);
            socket.write(data);
            byte[] back = new byte[data.length];
            // One read may return only part of the echo, so reads repeat until every byte is back,
            // and each read must return data.
            for (int got = 0; got < back.length;)
            {
                int n = socket.read(back, got, back.length - got);
                assertTrue(n > 0);
                got += n;
            }
            assertArrayEquals(data, back);
        }
        finally
        {
            server.close();
        }
    }

    /**
     * Copies in to out, each piece read in two writes a moment apart, so a record header arrives split.
     */
    static void copySplit(final Socket from, final Socket to)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;)
                    {
                        // The first write carries at most 2 bytes and the sleep lets the reader
                        // take them alone, splitting the 5-byte TLS record header. When n is 1,
                        // the second write sends nothing.
                        out.write(buf, 0, Math.min(n, 2));
                        out.flush();
                        Thread.sleep(20);
                        out.write(buf, Math.min(n, 2), n - Math.min(n, 2));
                        out.flush();
                    }
                    // Closing the destination passes the end of stream on to the other side.
                    to.close();
                }
                catch (Exception e)
                {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void recordHeaderSplitAcrossReadsIsReadWhole() throws Exception
    {
        SSLServerSocket server = echoServer();
        // The relay accepts one client, opens one upstream connection to the echo server and
        // starts one splitting copier each way.
        final ServerSocket relay = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    Socket client = relay.accept();
                    Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                    // Disables Nagle's algorithm on the client side so the two small writes are
                    // not merged into one segment.
                    client.setTcpNoDelay(true);
                    copySplit(client, upstream);
                    copySplit(upstream, client);
                }
                catch (Exception e)
                {
                }
            }
        };
        t.setDaemon(true);
        t.start();
        try
        {
            TLSSocket socket = new TLSSocket("localhost", relay.getLocalPort());
            socket.write("split".getBytes());
            byte[] back = new byte[5];
            for (int got = 0; got < back.length;)
                got += socket.read(back, got, back.length - got);
            assertEquals("split", new String(back));
            socket.close();
        }
        finally
        {
            relay.close();
            server.close();
        }
    }

    @Test
    public void peerNotSpeakingTlsEndsInTLSException() throws Exception
    {
        // A plain socket that sends an HTTP 400 line and closes; the TLSSocket constructor must
        // fail with TLSException.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    Socket s = server.accept();
                    s.getOutputStream().write("HTTP/1.0 400 Bad Request\r\n\r\n".getBytes());
                    s.close();
                }
                catch (Exception e)
                {
                }
            }
        };
        t.start();
        try
        {
            new TLSSocket("localhost", server.getLocalPort());
            fail();
        }
        catch (TLSException e)
        {
        }
        finally
        {
            server.close();
        }
    }
}
