/*
 * Frames, protects and parses records on one TCP connection for the client side. sendMessage cuts
 * outgoing bytes into fragments and writes each behind a five-byte header of type, version and
 * length; after changeClientWriteState it also adds an MD5 HMAC and RC4-encrypts the fragment.
 * readRecord reads one header and body; after changeServerWriteState it decrypts the body and
 * checks its MAC, and it hands alert bodies to Alert. Each direction has its own key, HMAC, cipher
 * flag and sequence counter, and every MAC computed uses up one sequence number. reset opens the
 * socket and must run before any I/O; setKeyBlock must run before either change-state method.
 */
package QSI.util.tls;

import QSI.util.SessionLogFile;

import au.net.aba.crypto.provider.RC4Key;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * Record Layer inside SSL/TLS Protocol
 */

public class Record
{
   public static String CVS_ID = "@(#)$Id: Record.java,v 1.6 2000/05/17 02:23:28 devuser Exp $";

   /**
    * These codes go into the first header byte of each record; readRecord compares that byte with
    * CONTENTTYPE_ALERT.
    */
   public static final byte CONTENTTYPE_CHANGE_CIPHER_SPEC = (byte)20;
   public static final byte CONTENTTYPE_ALERT              = (byte)21;
   public static final byte CONTENTTYPE_HANDSHAKE          = (byte)22;
   public static final byte CONTENTTYPE_APPLICATION_DATA   = (byte)23;

   /**
    * Largest number of plaintext bytes per outgoing fragment; sendMessage splits longer messages
    * into pieces of this size.
    */
   private static final int MAX_FRAGMENT_LENGTH = 491;

   /**
    * True means that direction still carries plain bytes with no MAC; the change-state methods set
    * it false and reset sets it true again.
    */
   private boolean  m_clientWriteCipherIsNull = true;
   /**
    * Next sequence number for the MAC in each direction; getNext...SeqNum hands it out and adds
    * one, and only reset sets it back to 0.
    */
   private long     m_clientWriteSeqNum = 0;
   private boolean  m_serverWriteCipherIsNull = true; 
   private long     m_serverWriteSeqNum = 0;
   private boolean  m_connected = false;
   private TLSSocket             m_tlsSocket = null;
   private Socket                m_socket = null;
   private BufferedOutputStream  m_bos = null;
   private BufferedInputStream   m_bis = null;
   private HMAC                  m_hmacClientWrite = null;
   private HMAC                  m_hmacServerWrite = null;
   private javax.crypto.Cipher   m_cipherEncrypt = null;
   private javax.crypto.Cipher   m_cipherDecrypt = null;
   private SecurityParameters    m_sp = null;
   private Alert                 m_alert = null;
   /**
    * Holds the current incoming record, with the header in bytes 0-4 and the body from offset 5;
    * byte 0 still holds the content type after decryption, which the alert check relies on.
    */
   private byte[] m_readBuf = new byte[18437];
   private byte[] m_clientWriteMACSecret = null;
   private byte[] m_serverWriteMACSecret = null;
   private byte[] m_clientWriteKey = null;
   private byte[] m_serverWriteKey = null;

   /**
    * Reads the security parameters from the socket, so the socket must create them first; both
    * HMACs start without a key and no network connection is made here. Any failure is logged and
    * turned into TLSException.
    */
   public Record(TLSSocket tlsSocket)
      throws TLSException
   {
      try
      {
         m_tlsSocket = tlsSocket;
         m_sp = m_tlsSocket.getSecurityParameters();

         m_hmacClientWrite = new HMAC(MessageDigest.getInstance("MD5"), null);
         m_hmacServerWrite = new HMAC(MessageDigest.getInstance("MD5"), null);

         m_alert = new Alert(m_tlsSocket);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         SessionLogFile.append(0, "Error creating Record");
         throw new TLSException("Error creating Record");
      }
   }

   public int available()
      throws IOException
   {
      // m_bis stays null until reset has opened the socket.
      return m_bis.available();
   }

   /**
    * Turns on protection for outgoing records: a fresh RC4 encrypt cipher keyed with the client
    * write key, and the client HMAC keyed with the client MAC secret, both taken from setKeyBlock.
    * The cipher's keystream carries on across update calls, so fragments must be encrypted in the
    * same order they are sent.
    */
   public void changeClientWriteState()
      throws TLSException
   {
      try
      {
         SessionLogFile.append(2, "Record.changeClientWriteState called");

         m_cipherEncrypt = javax.crypto.Cipher.getInstance("RC4");
         java.security.Key key = new RC4Key(m_clientWriteKey);
         m_cipherEncrypt.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
   
         m_hmacClientWrite.setKey(m_clientWriteMACSecret);

         m_clientWriteCipherIsNull = false;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         SessionLogFile.append(0, "Error in Record.changeClientWriteState()");
         throw new TLSException("Error in Record.changeClientWriteState()");
      }
   }

   /**
    * Mirror of changeClientWriteState for incoming records, using the server write key and server
    * MAC secret; decryption has to see the records in the order they arrived.
    */
   public void changeServerWriteState()
      throws TLSException
   {
      try
      {
         SessionLogFile.append(2, "Record.changeServerWriteState called");

         m_cipherDecrypt = javax.crypto.Cipher.getInstance("RC4");
         java.security.Key key = new RC4Key(m_serverWriteKey);
         m_cipherDecrypt.init(javax.crypto.Cipher.DECRYPT_MODE, key);

         m_hmacServerWrite.setKey(m_serverWriteMACSecret);

         m_serverWriteCipherIsNull = false;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         SessionLogFile.append(0, "Error in Record.changeServerWriteState()");
         throw new TLSException("Error in Record.changeServerWriteState()");
      }
   }

   /**
    * no padding is done (no need for RC4 or other stream ciphers).
    */
   private byte[] decryptGenericStreamCipher(byte contentType, byte[] encrypted)
      throws TLSException
   {      
      // Decrypts the whole body, treats its last getHashSize bytes as the MAC, recomputes the MAC
      // over the rest and returns the rest without the MAC. For example, a 116-byte body with hash
      // size 16 gives 100 bytes of content, and its MAC is in bytes 100-115.
      SessionLogFile.append(3, "decryptGenericStreamCipher called");

      byte[] d = null;
      try
      {
         d = m_cipherDecrypt.update(encrypted);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         SessionLogFile.append(0, "Error in decryption");
         throw new TLSException("Error in decryption");
      }

      int messageLen = d.length - m_sp.getHashSize();

      // The server HMAC and server sequence counter are always used here, and computing the MAC
      // advances that counter, so each protected record read uses exactly one number.
      byte[] calculatedHash = getMAC(SecurityParameters.CONNECTIONEND_SERVER, contentType, d, 0, messageLen);
      for (int i=0; i<calculatedHash.length; i++)
      {
         // Any single differing byte rejects the record with TLSException.
         if (d[messageLen + i] != calculatedHash[i])
         {
            SessionLogFile.append(0, "Bad MAC received");
            throw new TLSException("Bad MAC received");
         }
      }

      byte[] decrypted = new byte[messageLen];
      System.arraycopy(d, 0, decrypted, 0, messageLen);

      return decrypted;   
   }

   /**
    * no padding is done (no need for RC4 or other stream ciphers).
    */
   private byte[] encryptGenericStreamCipher(byte contentType, byte[] data, int offset, int length)
      throws TLSException
   {      
      // The MAC side comes from the parameters' connection end, which defaults to client, so this
      // normally uses the client HMAC and client counter. The plaintext is the fragment followed
      // by its MAC. RC4 output is as long as its input, so the result is length plus hash.length
      // bytes.
      byte[] hash = getMAC(m_sp.getConnectionEnd(), contentType, data, offset, length);

      byte[] plaintext = new byte[length + hash.length];
      System.arraycopy(data, offset, plaintext, 0, length);
      System.arraycopy(hash, 0, plaintext, length, hash.length);      

      try
      {
         return m_cipherEncrypt.update(plaintext);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         SessionLogFile.append(0, "Error in encryption");
         throw new TLSException("Error in encryption");
      }
   }

   /**
    * Create the HMAC as specified by the following :
    *
    * HMAC_hash(MAC_write_secret, seq_num + TLSCompressed.type +
    *           TLSCompressed.version + TLSCompressed.length +
    *           TLSCompressed.fragment)
    *
    * where "+" denotes concatenation.
    */
   private byte[] getMAC(byte connectionEnd, byte contentType, byte[] data, int offset, int length)
   {
      // The client constant selects the client HMAC and counter; any other value selects the
      // server ones.
      HMAC mac = (connectionEnd == SecurityParameters.CONNECTIONEND_CLIENT ? m_hmacClientWrite : m_hmacServerWrite);

      byte[] seqNum = (connectionEnd == SecurityParameters.CONNECTIONEND_CLIENT ? getNextClientWriteSeqNum() : getNextServerWriteSeqNum());

      // MAC input layout: 8-byte sequence number, 1 type byte, 2 version bytes, 2 length bytes,
      // then the data. For length 300 the buffer is 313 bytes and the length bytes are 0x01 0x2C.
      byte[] buf = new byte[8 + 1 + 2 + 2 + length];
      int p = 0;
      System.arraycopy(seqNum, 0, buf, p, 8); p += 8;
      buf[p++] = contentType;
      System.arraycopy(TLSSocket.PROTOCOL_VERSION, 0, buf, p, 2); p += 2;
      buf[p++] = (byte)(length >> 8);
      buf[p++] = (byte)length;
      System.arraycopy(data, offset, buf, p, length);  p += length;

      return mac.digest(buf);
   }
  
   /**
    * Encodes the counter as 8 big-endian bytes and then adds one to it; a counter of 258 gives 00
    * 00 00 00 00 00 01 02 and leaves the counter at 259.
    */
   private byte[] getNextClientWriteSeqNum()
   {
      byte[] b = new byte[8];
      b[7] = (byte)m_clientWriteSeqNum;
      b[6] = (byte)(m_clientWriteSeqNum >> 8);
      b[5] = (byte)(m_clientWriteSeqNum >> 16);
      b[4] = (byte)(m_clientWriteSeqNum >> 24);
      b[3] = (byte)(m_clientWriteSeqNum >> 32);
      b[2] = (byte)(m_clientWriteSeqNum >> 40);
      b[1] = (byte)(m_clientWriteSeqNum >> 48);
      b[0] = (byte)(m_clientWriteSeqNum >> 56);

      m_clientWriteSeqNum++;

      return b;
   }
  
   /**
    * Same encoding and post-increment as the client counter, applied to the server counter.
    */
   private byte[] getNextServerWriteSeqNum()
   {
      byte[] b = new byte[8];
      b[7] = (byte)m_serverWriteSeqNum;
      b[6] = (byte)(m_serverWriteSeqNum >> 8);
      b[5] = (byte)(m_serverWriteSeqNum >> 16);
      b[4] = (byte)(m_serverWriteSeqNum >> 24);
      b[3] = (byte)(m_serverWriteSeqNum >> 32);
      b[2] = (byte)(m_serverWriteSeqNum >> 40);
      b[1] = (byte)(m_serverWriteSeqNum >> 48);
      b[0] = (byte)(m_serverWriteSeqNum >> 56);

      m_serverWriteSeqNum++;

      return b;
   }
  
   public byte[] readRecord()
      throws TLSException
   {
      SessionLogFile.append(3, "Record.readRecord() called");
      byte[] message;

      try
      {
         // A read may return fewer than five bytes, so the loop below gathers the rest of the
         // header.
         int numBytesRead = m_bis.read(m_readBuf, 0, 5);
         // The header may arrive in pieces; read on until all five bytes are in or the stream ends.
         while (numBytesRead > 0 && numBytesRead < 5)
         {
            int moreBytesRead = m_bis.read(m_readBuf, numBytesRead, 5 - numBytesRead);
            if (moreBytesRead < 0)
               break;
            numBytesRead += moreBytesRead;
         }
         // -1 here means the stream ended before any header byte arrived. The connection is marked
         // closed on ApplicationData and null is returned. A partial header of 1-4 bytes followed
         // by end of stream goes to the exception branch.
         if (numBytesRead == -1)
         {
            SessionLogFile.append(0, 
               "Record.readRecord() No more data to read from server");
            m_tlsSocket.getApplicationData().setConnected(false);
            return null;
         }
         else if (numBytesRead != 5)
         {
            SessionLogFile.append(0, "Bad Record Header Received.  Only read "+numBytesRead+" bytes.  Meant to read 5.");

            throw new TLSException("Bad Record Header Received");
         }

         // Both version bytes must match exactly what this side sends.
         if ((m_readBuf[1] != TLSSocket.PROTOCOL_VERSION[0]) ||
             (m_readBuf[2] != TLSSocket.PROTOCOL_VERSION[1]))
         {
            SessionLogFile.append(0, "Bad Protocol Version");
            throw new TLSException("Bad Protocol Version");
         }

         //length is a uint16
         int length = (((m_readBuf[3] & 0xff) << 8) | (m_readBuf[4]) & 0xff);
         // The length is big-endian; header bytes 3 and 4 of 0x01 0x2C give a length of 300.
         SessionLogFile.append(3, "Record.readRecord() Length field is "+length);

         // Reads in a loop until the whole body is in m_readBuf from offset 5; end of stream part
         // way through raises TLSException.
         int bytesRead = 0;
         while (bytesRead < length)
         {
            numBytesRead = m_bis.read(m_readBuf, 5 + bytesRead, length - bytesRead);
            if (numBytesRead < 0)
            {
               SessionLogFile.append(0, "Bad Record Received");
               throw new TLSException("Bad Record Received");
            }
            bytesRead += numBytesRead;
         }

         byte[] encrypted = new byte[length];

         message = new byte[length];
         // When incoming protection is on, the result is shorter than the length field by the hash
         // size, because the MAC is checked and removed.
         if (!m_serverWriteCipherIsNull)
         {
            System.arraycopy(m_readBuf, 5, encrypted, 0, length);
            encrypted = decryptGenericStreamCipher(m_readBuf[0], encrypted);
            message = encrypted;
         }
         else
            System.arraycopy(m_readBuf, 5, message, 0, length);
      }
      catch (SocketException se)
      {
         // A socket error on read is treated as the server closing the connection: it is flagged
         // the same way as end of stream, and null is returned instead of an exception.
         SessionLogFile.append(1, "Record.readRecord() Connection closed by server : "+se.getMessage());
         m_tlsSocket.getApplicationData().setConnected(false);

         return null;
      }
      catch (IOException e)
      {
         e.printStackTrace();
         SessionLogFile.append(0, "Error in Record.readRecord()");
         throw new TLSException("Error in Record.readRecord()");
      }

      // Alert bodies, decrypted if needed, go to Alert.handle. The caller then gets null, just as
      // it does at end of stream or after a socket error.
      if (m_readBuf[0] == CONTENTTYPE_ALERT)
      {
         m_alert.handle(message);
         return null;
      }
      else
         return message;
   }
  
   /**
    * Puts both directions back to plaintext and sequence number 0, closes any earlier socket and
    * opens a new one to the socket's host and port. Keys and HMAC keys are left as they were. Any
    * failure becomes TLSException.
    */
   public void reset()
      throws TLSException
   {
      try
      {
         SessionLogFile.append(3, "Record.reset() called");
         m_clientWriteCipherIsNull = true;
         m_serverWriteCipherIsNull = true; 
         m_clientWriteSeqNum = 0;
         m_serverWriteSeqNum = 0;

         if (m_socket != null)
            m_socket.close();
         m_socket = new Socket(m_tlsSocket.getHost(), m_tlsSocket.getPort());
         m_bos = new BufferedOutputStream(m_socket.getOutputStream());
         m_bis = new BufferedInputStream(m_socket.getInputStream());
      }
      catch (Exception e)
      {
         e.printStackTrace();
         SessionLogFile.append(0, "Error in Record.reset()");
         throw new TLSException("Error in Record.reset()");
      }
   }

   /**
    * Releases the connection to the server.
    */
   public void close()
      throws IOException
   {
      // Does nothing if reset never opened a socket; cipher and sequence state are left untouched.
      if (m_socket != null)
         m_socket.close();
   }

   /**
    * A 1000-byte message goes out as three records of 491, 491 and 18 plaintext bytes. Each record
    * has its own header, MAC and sequence number and is flushed at once. An empty message sends
    * nothing.
    */
   public void sendMessage(byte contentType, byte[] msg)
      throws TLSException
   {
      try
      {
         SessionLogFile.append(3, "Record.sendMessage: contentType : "+contentType+" msg length: "+msg.length);

         //
         // Fragment the message into MAX_FRAGMENT_LENGTH chunks if necessary
         //
         byte[] fragmentToSend = null;
         int fragmentBytesProcessed = 0;
         int length = msg.length;
         byte[] lengthBytes = new byte[2];
         while (length != 0)
         {
            int fragmentLength;
            if (length > MAX_FRAGMENT_LENGTH)
               fragmentLength = MAX_FRAGMENT_LENGTH;
            else
               fragmentLength = length;
      
            length -= fragmentLength;         
            SessionLogFile.append(2, "Record.sendMessage() : sending fragment size "+fragmentLength);

            //
            // Create the fragment given the current state of the cipher
            //
            if (!m_clientWriteCipherIsNull)
            {
               fragmentToSend = encryptGenericStreamCipher(contentType, msg, fragmentBytesProcessed, fragmentLength);
            }
            else
            {
               fragmentToSend = new byte[fragmentLength];
               System.arraycopy(msg, fragmentBytesProcessed, fragmentToSend, 0, fragmentLength);
            }

            // The length field is taken after encryption, so when protection is on it counts the
            // MAC bytes too.
            int l = fragmentToSend.length;
            lengthBytes[0] = (byte)(l >> 8);
            lengthBytes[1] = (byte)l;

            m_bos.write(contentType);
            m_bos.write(TLSSocket.PROTOCOL_VERSION);
            m_bos.write(lengthBytes);
            m_bos.write(fragmentToSend);

            m_bos.flush();
            fragmentBytesProcessed += fragmentLength;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         SessionLogFile.append(0, "Error sending Record");
         throw new TLSException("Error sending Record");
      }
   }

   /**
    * Splits the key block in this order: client MAC secret, server MAC secret, client key, server
    * key. With hash size 16 and key material length 16 these start at offsets 0, 16, 32 and 48, so
    * at least 64 bytes are needed. Both sizes come from the security parameters, which must be set
    * first.
    */
   public void setKeyBlock(byte[] keyBlock)
   {
      SessionLogFile.append(3, "Record.setKeyBlock(byte[]) called");

      int p = 0;

      m_clientWriteMACSecret = new byte[m_sp.getHashSize()];
      m_serverWriteMACSecret = new byte[m_sp.getHashSize()];
      m_clientWriteKey = new byte[m_sp.getKeyMaterialLength()];
      m_serverWriteKey = new byte[m_sp.getKeyMaterialLength()];

      System.arraycopy(keyBlock, p, m_clientWriteMACSecret, 0, m_clientWriteMACSecret.length); p += m_clientWriteMACSecret.length;
      System.arraycopy(keyBlock, p, m_serverWriteMACSecret, 0, m_serverWriteMACSecret.length); p += m_serverWriteMACSecret.length;
      System.arraycopy(keyBlock, p, m_clientWriteKey, 0, m_clientWriteKey.length); p += m_clientWriteKey.length;
      System.arraycopy(keyBlock, p, m_serverWriteKey, 0, m_serverWriteKey.length); p += m_serverWriteKey.length;
   }
}
