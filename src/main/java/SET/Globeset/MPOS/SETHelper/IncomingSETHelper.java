/*
 * Serves one accepted client connection on its own thread. It keeps reading chunks from the socket
 * into a growing ByteBuffer, and after every chunk it hands all bytes received so far to a
 * per-connection SETContext built with the wakeup root. When that context reports VALID and
 * createMPOSContext succeeds, or when it reports INVALID, the context's bytes are written back and
 * flushed and the loop ends; otherwise the loop waits for more input. End of stream or any
 * exception also ends the loop, and the streams and socket are then closed.
 */
package SET.Globeset.MPOS.SETHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

/**
 * Handles socket sessions.
 */

public class IncomingSETHelper extends Thread
{
    public static String CVS_ID = "@(#)$Id: IncomingSETHelper.java,v 1.3 1999/07/16 05:24:40 devuser Exp $"; 

    private Socket inSocket = null;
    private BufferedInputStream bsin = null;
    private BufferedOutputStream bsout = null;
    /**
     * Scratch array reused for every read; its length caps how many bytes a single read can
     * return.
     */
    private byte[] buffer;
    private String wakeupRoot;

    /**
     * @param s Socket connection.
     * @param bsin Buffered socket input stream.
     * @param bsout Buffered socket output stream.
     * @param bufferSize no. of bytes to read from the socket.
     */
    public IncomingSETHelper( String wakeupRoot,
                              Socket s,
                              BufferedInputStream bsin,
                              BufferedOutputStream bsout,
                              int bufferSize ) 
    {
        this.wakeupRoot = wakeupRoot;
        this.inSocket = s;
        this.bsin = bsin;
        this.bsout = bsout;
        buffer = new byte[bufferSize];
                
    }

    public void run()
    {
        ByteBuffer inBuffer = new ByteBuffer();

        int bytesRead = 0;
        SETContext mposContext = new SETContext(wakeupRoot);

        Debug.append( "*** Thread Start: " + Thread.currentThread().getName() );

        while( true )
        {
            Thread.yield();
            try
            {
                bytesRead = bsin.read( buffer, 0, buffer.length );
                // -1 means the peer closed its side. Any bytes already buffered that never
                // produced a VALID or INVALID state are dropped at this point.
                if( bytesRead == -1 ) // no more data
                {
                    // TODO -- if there is data in inBuffer, use it?
                    break;
                }
                else
                {
                    Debug.append( "Read from socket successful, bytes read: " + bytesRead );

                    inBuffer.append( buffer, bytesRead );
                    Debug.append( "Appended to byteBuffer, size: " + inBuffer.size() );

                    // Passes the whole backing array with size() as the count, because the array
                    // is usually longer than the data it holds and the context is given all input
                    // so far, not just the latest chunk.
                    mposContext.parseContext( inBuffer.toBytes(), inBuffer.size() );
                    Debug.append( "Parsed Context" );

                    if( mposContext.state == SETContext.VALID )
                    {
                        Debug.append( "Context State is VALID" );
                        if( mposContext.createMPOSContext() )
                        {
                            Debug.append( "Created MPOS Context successfully" );
                            bsout.write( mposContext.toBytes(), 0,
                                                       mposContext.toBytesLength() );
                            bsout.flush();
                            Debug.append( "Written out context back socket outgoing, size: " +
                                          mposContext.toBytesLength() );
                            break;
                        }
                    }
                    // This check also runs after a VALID state whose createMPOSContext returned
                    // false. If the state is neither VALID nor INVALID, the loop goes back and
                    // reads again.
                    if( mposContext.state == SETContext.INVALID )
                    {
                        Debug.append( "Context state INVALID, errorStatus:" + 
                                                   mposContext.errorStatus );
                        bsout.write( mposContext.toBytes(), 0,
                                     mposContext.toBytesLength() );
                        bsout.flush();
                        Debug.append( "Written out context back socket outgoing, size: " +
                                      mposContext.toBytesLength() );
                        break;
                    }

                }
            }
            catch( Exception e )
            {
                Debug.append( "Exception while handling the request: " + e );
                break;
            }
            Debug.append( "Reached end of while loop" );
        }

        try
        {
            // Failures while closing are swallowed by the empty catch, so the final log line is
            // still written.
            Debug.append( "Closing socket" );
            if( bsin != null )
                bsin.close();
            if( bsout != null )
                bsout.close();
            if( inSocket != null )
                inSocket.close();
        }
        catch( Exception e )
        {
        }
        Debug.append( "*** Thread Complete: " + Thread.currentThread().getName() );
    }
}
