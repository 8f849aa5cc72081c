/*
 * A client connection object that links the record, handshake, application-data and alert layers
 * for one host and port, and offers stream-like read, write, available and close. Construction
 * does the setup: init registers a crypto provider, builds the shared SecurityParameters, creates
 * the four layer objects, which reach back through this socket's getters for shared state, picks a
 * random generator and then runs the handshake before the constructor returns. Reads and writes go
 * through ApplicationData, and close goes through Record.
 */
package QSI.util.tls;

import QSI.util.AppContext;
import QSI.util.SessionLogFile;

import au.net.aba.crypto.provider.ABAProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * This class provides a client TLS socket that mimics the
 * detail of classes within java.net.
 */
public class TLSSocket
{
   public static String CVS_ID = "@(#)$Id: TLSSocket.java,v 1.4 2000/05/17 02:23:29 devuser Exp $";

   /**
    * These version bytes are written in every record header and MAC input, and every incoming
    * header must carry them.
    */
   public static final byte[] PROTOCOL_VERSION = { (byte)3, (byte)1 };
   public static final byte[] COMPRESSION_METHOD = { (byte)1, (byte)0 };
   public static final byte[] CIPHER_SUITE =
                         { (byte)0, (byte)2, (byte)0, (byte)4 };

   private String    m_host;
   private int       m_port;
   private byte[]    m_sessionID = new byte[0];

   private SecurityParameters    m_securityParameters = null;
   private SecureRandom          m_sr = null;

   private Record             m_record = null;
   private Handshake          m_handshake = null;
   private ApplicationData          m_applicationData = null;
   private Alert                 m_alert = null;

   ByteArrayOutputStream  m_baos = null;

   private boolean m_connected = false;

   public TLSSocket(String host, int port)
      throws TLSException
   {
      m_host = host;
      m_port = port;
      init();
   }

   /**
    * @param sr random generator to use instead of creating a new one
    */
   public TLSSocket(SecureRandom sr, String host, int port)
      throws TLSException
   {
      m_host = host;
      m_port = port;
      m_sr = sr;
      init();
   }

   public int available()
      throws IOException
   {
      return m_applicationData.available();
   }

   public Alert getAlert()
   {
      return m_alert;
   }

   public ApplicationData getApplicationData()
   {
      return m_applicationData;
   }

   public Handshake getHandshake()
   {
      return m_handshake;
   }

   public String getHost()
   {
      return m_host;
   }

   public int getPort()
   {
      return m_port;
   }

   public Record getRecord()
   {
      return m_record;
   }

   public SecureRandom getSecureRandom()
   {
      return m_sr;
   }

   public SecurityParameters getSecurityParameters()
   {
      return m_securityParameters;
   }

   public byte[] getSessionID()
   {
      return m_sessionID;
   }

   private void init()
      throws TLSException
   {
      try
      {
         AppContext.setContext("exeId", "TLS");

         SessionLogFile.append(3, "New TLSSocket(" +
            m_host + ", " + m_port + ")");

         SessionLogFile.append(2, 
            "Adding security provider au.net.aba.crypto.provider.ABAProvider");
         Security.addProvider(new ABAProvider());

         // Must come before the Record is built, because Record's constructor reads these
         // parameters.
         m_securityParameters = new SecurityParameters();

         m_baos = new ByteArrayOutputStream();

         // Replaces the initial empty array with null, so getSessionID returns null until a later
         // setSessionID call.
         setSessionID(null);
         m_record = new Record(this);
         m_handshake = new Handshake(this);
         m_applicationData = new ApplicationData(this);
         m_alert = new Alert(this);

         // A generator passed to the second constructor is kept; otherwise a new SecureRandom is
         // created here.
         if (m_sr == null)
         {
            SessionLogFile.append(3, "TLSSocket creating its own PRNG.  This may take a little while.");
            m_sr = new SecureRandom();
         }
         else
            SessionLogFile.append(3, 
               "TLSSocket using supplied PRNG.  This should be faster.");

         m_connected = true;

         // The handshake runs last, once every layer object and the generator exist.
         m_handshake.handshake();
      }
      catch (Exception e)
      {
         // Any failure, the handshake included, becomes one TLSException naming host and port.
         e.printStackTrace();
         throw new TLSException("Error getting TLS connection to " +
            m_host + ":" + m_port);
      }
   }
  
   public int read(byte[] buf, int startOffset, int length)
      throws TLSException, IllegalBlockSizeException,
         IOException, BadPaddingException
   {
      return m_applicationData.read(buf, startOffset, length);
   }

   /**
    * Closes the connection to the server.
    */
   public void close()
      throws IOException
   {
      m_record.close();
   }

   public void setSessionID(byte[] id)
   {
      m_sessionID = id;
   }
  
   public void write(byte[] msg)
      throws TLSException, IOException, IllegalBlockSizeException, BadPaddingException
   {
      m_applicationData.write(msg);
   }
}
