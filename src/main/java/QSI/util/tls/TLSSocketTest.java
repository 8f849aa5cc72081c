/*
 * A command-line check that opens a TLSSocket, sends a one-line GET request for a file and saves
 * the reply in the current directory under the same name. It prints how long opening the
 * connection took and how long the transfer took. It accepts either no arguments, using built-in
 * host, port and file values, or exactly host, port and file.
 */
package QSI.util.tls;

import java.io.FileOutputStream;
import java.security.SecureRandom;

/**
 * Fetches a file over a TLSSocket with a plain GET request.
 */

public class TLSSocketTest
{
   public static String CVS_ID = "@(#)$Id: TLSSocketTest.java,v 1.4 2000/05/10 00:18:04 devuser Exp $";

   private static String m_host = "devuser.example";
   private static int m_port = 4443;
   private static String m_file = "index.html";
   private static TLSSocket m_tlsSocket = null;

   //-----------------------------------------------------------------
   public static void main(String[] args)
   {
      // Any other argument count prints usage and exits with status 0.
      if ((args.length != 0) && (args.length != 3))
      {
         usage();
         System.exit(0);
      }

      if (args.length != 0)
      {
         m_host = args[0];
         m_port = Integer.parseInt(args[1]);
         m_file = args[2];
      }

      try
      {
         long timeTaken = 0;
         long blockInterval = 0;
         float totalTimeToGetFile = 0.0f;

         SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
         // Asking a SHA1PRNG for bytes makes it seed itself, so seeding happens before the
         // connection timer starts.
         sr.nextBytes(new byte[0]);
         timeTaken = System.currentTimeMillis();
         m_tlsSocket = new TLSSocket(sr, m_host, m_port);
         // Milliseconds are converted to seconds; 2500 ms prints as 2.5.
         totalTimeToGetFile = ((System.currentTimeMillis() - timeTaken) / 1000.0f);
         System.out.println("Got the Socket!  Took "+totalTimeToGetFile+" seconds.");
   
         String hr = "GET /"+m_file+"\n\n";
         byte[] httpRequest = hr.getBytes();
         byte[] buf = new byte[2048];
   
         int numBytesRead;
         int totalBytesRead = 0;

         timeTaken = System.currentTimeMillis();
         FileOutputStream fos = new FileOutputStream(m_file);
         try
         {
            m_tlsSocket.write(httpRequest);

            // Copies reply bytes to the file until read returns -1.
            while ((numBytesRead = m_tlsSocket.read(buf, 0, buf.length)) != -1)
               fos.write(buf, 0, numBytesRead);
         }
         finally
         {
            // The file and the socket are closed even if the write or a read throws.
            fos.close();
            m_tlsSocket.close();
         }

         totalTimeToGetFile = ((System.currentTimeMillis() - timeTaken) / 1000.0f);

         System.out.println("Transferred file "+m_file+" took "+totalTimeToGetFile+" seconds");
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   //-----------------------------------------------------------------
   public static void usage()
   {
      System.out.println("usage: TLSSocketTest <host> <port> < file>");
   }
}
