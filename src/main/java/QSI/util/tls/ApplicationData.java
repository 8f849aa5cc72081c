/*
 * Buffers decrypted application data from incoming TLS records in a growable circular byte buffer
 * and hands it out through read(), while write() sends outgoing data as application-data records.
 * Incoming records come from the socket's Record: read() pulls records until enough bytes are
 * buffered, and check() drains whatever records are available. Both paths feed putData(), and
 * getData() consumes from the same buffer. The m_connected flag, cleared by Alert.handle(), makes
 * write() run the handshake before sending.
 */
package QSI.util.tls;

import QSI.util.SessionLogFile;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 *  Buffer incoming application data internally and provide read() method to 
 *  give the data to the application layer.
 *  Provide a write() method to send data back.
 */
public class ApplicationData
{
  public static String CVS_ID = "@(#)$Id: ApplicationData.java,v 1.7 2000/05/17 02:23:23 devuser Exp $";

  /**
   *  Internal Cyclic buffer
   */
  private byte[] m_buf;
  /**
   * m_start is the next byte to read and m_finish the next free slot; equal indices mean empty, so
   * putData never lets the buffer fill completely.
   */
  private int    m_start;
  private int    m_finish;

  private TLSSocket m_tlsSocket;

  /**
   * Holds the most recently read record, or null when the last read returned none.
   */
  byte[] m_fragment;

  /**
   * Starts false, so the first write() runs a handshake unless setConnected(true) was called
   * first.
   */
  private boolean m_connected;

  public ApplicationData( TLSSocket socket )
  {
    m_buf               = new byte[4096];
    m_start             = 0;
    m_finish            = 0;
    m_fragment          = null;

    m_connected         = false;
    m_tlsSocket         = socket;
  }

  /**
   * Counts only bytes already buffered; it reads no new records.
   */
  public int available() throws IOException
  {
    return currentSize();
  }

  /**
   *  Check for new ApplicationData record and decrypt/authenticate it. (non-blocking)
   *  Called by write()
   */
  public void check() throws IOException, TLSException, IllegalBlockSizeException, BadPaddingException
  {
    SessionLogFile.append( 3, 
      "ApplicationData.check called" );

    // Reads records only while the Record reports pending input, and buffers each non-null
    // fragment.
    while ( m_tlsSocket.getRecord().available() > 0 )
    {
      m_fragment = m_tlsSocket.getRecord().readRecord();

      if ( m_fragment != null )
        putData( m_fragment );
    }
  }

  private int currentSize()
  {
    // Adding the length before the modulo keeps the result non-negative when wrapped, e.g. length
    // 4096, start 4000, finish 100 gives 196.
    return ( m_finish + m_buf.length - m_start ) % m_buf.length;
  }

  /**
   *  Copy <code>length</code> data into buf param, return num data copied
   */
  private int getData( byte b[], int off, int length )
  {
    // Copies at most what is buffered, so the result may be shorter than requested.
    int copylen = length < currentSize() ?
                  length :
                  currentSize();

    // When the data wraps, the tail from m_start is copied first and then the rest from index 0,
    // e.g. start 4000, copylen 150 copies 96 then 54.
    if ( m_start > m_finish && m_start + copylen > m_buf.length )
    {
      int first = m_buf.length - m_start;
      System.arraycopy( m_buf, m_start, b, off, first );
      System.arraycopy( m_buf, 0, b, off + first, copylen - first );
    }
    else
    {
      System.arraycopy( m_buf, m_start, b, off, copylen );
    }
    m_start = ( m_start + copylen ) % m_buf.length;
    return copylen;
  }

  private void putData( byte[] b )
  {
    SessionLogFile.append( 3, 
      "ApplicationData.putData : length is " + b.length );

    int current = currentSize();

    // Grows on >= rather than >, keeping one slot free so a full buffer is never read as empty.
    if ( b.length + current >= m_buf.length )
    {
      SessionLogFile.append( 1, 
        "ApplicationData.putData enlarging internal buffer to " +
        ( b.length + current ) +
        " + 1024." );

      // The buffered bytes are unwrapped to index 0 of the new array, so m_start becomes 0 and
      // m_finish the old size.
      byte[] bt = new byte[b.length + current + 1024];
      if ( m_start <= m_finish )
      {
        System.arraycopy( m_buf, m_start, bt, 0, m_finish - m_start );
      }
      else
      {
        int first = m_buf.length - m_start;
        System.arraycopy( m_buf, m_start, bt, 0, first );
        System.arraycopy( m_buf, 0, bt, first, m_finish );
      }
      m_start  = 0;
      m_finish = current;
      m_buf    = bt;
    }
    // If the fragment would run past the end, it is split between the tail and the front of the
    // buffer.
    if ( b.length + m_finish < m_buf.length )
    {
      System.arraycopy( b, 0, m_buf, m_finish, b.length );
    }
    else
    {
      int first = m_buf.length - m_finish;
      System.arraycopy( b, 0, m_buf, m_finish, first );
      System.arraycopy( b, first, m_buf, 0, b.length - first );
    }
    m_finish = ( m_finish + b.length ) % m_buf.length;
  }

  /**
   *  Read as much data as possible, up to <code>length</code> into byte buffer.
   *  If not enough data, perform a blocking read until n bytes are there.
   *  <p>
   *  returns -1 on EOF
   */
  public int read( byte b[], int off, int length ) throws TLSException, IllegalBlockSizeException, IOException, BadPaddingException
  {
    SessionLogFile.append( 3, 
      "ApplicationData.read(up to " + length + " bytes) called" );

    // Keeps reading records until length bytes are buffered; a null record ends the loop and
    // returns -1 only if nothing is buffered, otherwise returns what is there.
    while ( currentSize() < length )
    {
      m_fragment = m_tlsSocket.getRecord().readRecord();
      if ( m_fragment != null )
      {
        putData( m_fragment );
      }
      else
      {
        if ( currentSize() == 0 )
          return -1;
        else
          break;
      }
    }
    return getData( b, off, length );
  }

  public void setConnected( boolean v_connected )
  {
    m_connected = v_connected;
  }

  /**
   *  Send data to other end of SSL connection.
   */
  public void write( byte b[] ) throws TLSException, IOException, IllegalBlockSizeException, BadPaddingException
  {
    SessionLogFile.append( 3, 
      "ApplicationData.write called : (" + b.length + ")" );

    // Incoming records are drained first, so an alert already waiting can clear m_connected before
    // the check below.
    check();
    if ( ! m_connected )
    {
      SessionLogFile.append( 3, 
        "ApplicationData.write: TLS Connection lost.  Starting handshake." );
      m_tlsSocket.getHandshake().handshake();
    }

    m_tlsSocket.getRecord().sendMessage( Record.CONTENTTYPE_APPLICATION_DATA, b );
  }
}
