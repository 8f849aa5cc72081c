package QSI.util.tls;

import QSI.util.SessionLogFile;

/**
 *  Handle Alert messages.
 */
public class Alert
{
  public static String CVS_ID = "@(#)$Id: Alert.java,v 1.3 2000/05/17 02:23:22 devuser Exp $";

  public static final byte ALERT_CLOSE_NOTIFY       = 0;
  public static final byte ALERTLEVEL_WARNING       = 1;
  public static final byte ALERTLEVEL_FATAL         = 2;

  TLSSocket m_tlsSocket;

  public Alert( TLSSocket socket )
  {
    m_tlsSocket = socket;
  }

  /**
   *  We are called on receipt of an Alert message
   */
  public void handle( byte[] b ) throws TLSException
  {
    // Only a two-byte body (level, description) is accepted; any other length, or null, throws.
    if ( b != null && b.length == 2 )
    {
      SessionLogFile.append( 2, 
        "Alert.handle called with Alert message: Level " + b[0] + " : Description " + b[1] );

      // Only close_notify gets a reply, at warning level; other descriptions are just logged.
      if ( b[1] == ALERT_CLOSE_NOTIFY )
      {
        // other side is closing connection -- send close_notify and drop the connection
        byte msgBody[] = new byte[2];
        msgBody[0] = ALERTLEVEL_WARNING;
        msgBody[1] = ALERT_CLOSE_NOTIFY;
        m_tlsSocket.getRecord().sendMessage( Record.CONTENTTYPE_ALERT, msgBody );
      }
      // Any well-formed alert, fatal or warning, marks the connection lost, so the next write()
      // starts a new handshake.
      m_tlsSocket.getApplicationData().setConnected( false );
    }
    else
    {
      throw new TLSException( "Bad Alert message" );
    }
  }
}
