package QSI.util.tls;

import QSI.util.SessionLogFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import javax.crypto.Cipher;

/**
 * Handshake Layer inside the TLS 1.0 protocol (RFC 2246), client side, for
 * the one cipher suite TLSSocket offers: RSA key exchange, RC4 with 128 bit
 * keys and MD5 MACs, no compression. Each handshake opens a new connection
 * and negotiates a new session.
 */
public class Handshake
{
   public static final byte HANDSHAKETYPE_CLIENT_HELLO        = (byte)1;
   public static final byte HANDSHAKETYPE_SERVER_HELLO        = (byte)2;
   public static final byte HANDSHAKETYPE_CERTIFICATE         = (byte)11;
   public static final byte HANDSHAKETYPE_SERVER_HELLO_DONE   = (byte)14;
   public static final byte HANDSHAKETYPE_CLIENT_KEY_EXCHANGE = (byte)16;
   public static final byte HANDSHAKETYPE_FINISHED            = (byte)20;

   /**
    * The size of the MD5 MAC, in bytes.
    */
   private static final int HASH_SIZE = 16;      // MD5
   /**
    * The RC4 key is 16 bytes, 128 bits.
    */
   private static final int KEY_MATERIAL = 16;   // RC4 128 bits
   /**
    * TLS 1.0 Finished messages carry 12 bytes of verify data.
    */
   private static final int VERIFY_DATA_LENGTH = 12;

   private TLSSocket m_tlsSocket = null;

   /**
    * Every handshake message sent and received, for the Finished hashes.
    */
   private ByteArrayOutputStream m_messages = new ByteArrayOutputStream();

   /**
    * Handshake bytes received and not yet taken as messages.
    */
   private byte[] m_received = new byte[0];

   public Handshake(TLSSocket tlsSocket)
   {
      m_tlsSocket = tlsSocket;
   }

   /**
    * Connects anew and runs a full handshake; the connection's application
    * data is connected when it succeeds.
    */
   public void handshake()
      throws TLSException
   {
      SessionLogFile.append(2, "Handshake.handshake() called");
      Record record = m_tlsSocket.getRecord();
      SecurityParameters sp = m_tlsSocket.getSecurityParameters();
      // A new handshake starts with an empty transcript and receive buffer. Bytes left from an
      // earlier handshake would spoil the Finished hashes.
      record.reset();
      m_messages.reset();
      m_received = new byte[0];
      sp.setHashSize(HASH_SIZE);
      sp.setKeyMaterialLength(KEY_MATERIAL);

      // ClientHello: version, random (time and 28 random bytes), no session id, our suite, no compression
      byte[] clientRandom = new byte[32];
      m_tlsSocket.getSecureRandom().nextBytes(clientRandom);
      // The first 4 bytes become the time in seconds, big-endian, over the random bytes. The other
      // 28 stay random.
      putInt(clientRandom, 0, (int)(System.currentTimeMillis() / 1000), 4);
      sp.setClientRandom(clientRandom);
      ByteArrayOutputStream hello = new ByteArrayOutputStream();
      hello.write(TLSSocket.PROTOCOL_VERSION, 0, 2);
      hello.write(clientRandom, 0, 32);
      // A session id of length 0 asks for a new session, never resuming one.
      hello.write(0);
      hello.write(TLSSocket.CIPHER_SUITE, 0, TLSSocket.CIPHER_SUITE.length);
      hello.write(TLSSocket.COMPRESSION_METHOD, 0, TLSSocket.COMPRESSION_METHOD.length);
      send(HANDSHAKETYPE_CLIENT_HELLO, hello.toByteArray());

      // ServerHello, Certificate, ServerHelloDone
      PublicKey serverKey = null;
      boolean helloSeen = false;
      // msg[0] is the message type. Messages are taken until ServerHelloDone, in any order, and
      // any other type fails.
      for (byte[] msg = readMessage(); msg[0] != HANDSHAKETYPE_SERVER_HELLO_DONE; msg = readMessage())
      {
         if (msg[0] == HANDSHAKETYPE_SERVER_HELLO)
         {
            // version(2) random(32) session_id<0..32> cipher_suite(2) compression(1)
            if (msg[4] != TLSSocket.PROTOCOL_VERSION[0] || msg[5] != TLSSocket.PROTOCOL_VERSION[1])
               throw new TLSException("Server chose another protocol version");
            byte[] serverRandom = new byte[32];
            System.arraycopy(msg, 6, serverRandom, 0, 32);
            sp.setServerRandom(serverRandom);
            // & 0xff reads the length unsigned, 0 to 255.
            int idLength = msg[38] & 0xff;
            byte[] sessionID = new byte[idLength];
            System.arraycopy(msg, 39, sessionID, 0, idLength);
            m_tlsSocket.setSessionID(sessionID);
            int p = 39 + idLength;
            // The compression byte must be 0, no compression.
            if (msg[p] != TLSSocket.CIPHER_SUITE[2] || msg[p + 1] != TLSSocket.CIPHER_SUITE[3] || msg[p + 2] != 0)
               throw new TLSException("Server chose another cipher suite or compression");
            helloSeen = true;
         }
         else if (msg[0] == HANDSHAKETYPE_CERTIFICATE)
         {
            // certificate_list<3>, each certificate<3>; the server's own comes first
            int length = getInt(msg, 7, 3);
            try
            {
               serverKey = CertificateFactory.getInstance("X.509").generateCertificate(
                  new ByteArrayInputStream(msg, 10, length)).getPublicKey();
            }
            catch (Exception e)
            {
               throw new TLSException("Bad server certificate: " + e);
            }
         }
         else
            throw new TLSException("Unexpected handshake message type " + msg[0]);
      }
      if (!helloSeen || serverKey == null)
         throw new TLSException("No ServerHello or Certificate before ServerHelloDone");

      // ClientKeyExchange: the pre-master secret encrypted with the server's RSA key
      byte[] preMaster = new byte[48];
      m_tlsSocket.getSecureRandom().nextBytes(preMaster);
      // The pre-master secret must begin with the version offered in ClientHello. The other 46
      // bytes are random.
      preMaster[0] = TLSSocket.PROTOCOL_VERSION[0];
      preMaster[1] = TLSSocket.PROTOCOL_VERSION[1];
      byte[] encrypted;
      try
      {
         // RSA key exchange needs PKCS #1 v1.5 padding. The SunJCE provider is named explicitly.
         Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
         rsa.init(Cipher.ENCRYPT_MODE, serverKey, m_tlsSocket.getSecureRandom());
         encrypted = rsa.doFinal(preMaster);
      }
      catch (Exception e)
      {
         throw new TLSException("Cannot encrypt the pre-master secret: " + e);
      }
      // The encrypted secret is sent as a TLS vector, with a 2-byte length first. A 1024-bit key
      // gives 128 bytes and the length 00 80.
      byte[] exchange = new byte[2 + encrypted.length];
      putInt(exchange, 0, encrypted.length, 2);
      System.arraycopy(encrypted, 0, exchange, 2, encrypted.length);
      send(HANDSHAKETYPE_CLIENT_KEY_EXCHANGE, exchange);

      // master secret and key block
      byte[] master = prf(preMaster, "master secret", concat(sp.getClientRandom(), sp.getServerRandom()), 48);
      sp.setMasterSecret(master);
      // The seed order is reversed here, server random first. 2 × 16 + 2 × 16 gives 64 bytes: two
      // MAC secrets and two RC4 keys, and no IVs for RC4.
      record.setKeyBlock(prf(master, "key expansion", concat(sp.getServerRandom(), sp.getClientRandom()),
                             2 * HASH_SIZE + 2 * KEY_MATERIAL));

      // ChangeCipherSpec and Finished
      record.sendMessage(Record.CONTENTTYPE_CHANGE_CIPHER_SPEC, new byte[] { 1 });
      // Switching only after sending ChangeCipherSpec makes Finished the first message under the
      // new keys.
      record.changeClientWriteState();
      // verifyData() hashes the transcript before send() adds this Finished message. The server's
      // Finished then covers ours.
      send(HANDSHAKETYPE_FINISHED, verifyData(master, "client finished"));

      // the server's ChangeCipherSpec and Finished
      byte[] changeCipherSpec = record.readRecord();
      if (changeCipherSpec == null || changeCipherSpec.length != 1 || changeCipherSpec[0] != 1)
         throw new TLSException("No ChangeCipherSpec from the server");
      // The server's Finished arrives under the new keys, so reading switches to them first.
      record.changeServerWriteState();
      // This must run before readMessage(), which adds the server's Finished to the transcript.
      byte[] expected = verifyData(master, "server finished");
      byte[] finished = readMessage();
      // The body starts after the 4-byte header. A body of the wrong length also fails the
      // comparison.
      if (finished[0] != HANDSHAKETYPE_FINISHED
          || !MessageDigest.isEqual(expected, subarray(finished, 4, finished.length - 4)))
         throw new TLSException("Bad Finished message from the server");

      m_tlsSocket.getApplicationData().setConnected(true);
      SessionLogFile.append(2, "Handshake.handshake() done");
   }

   /**
    * Sends one handshake message and adds it to the messages hashed.
    */
   private void send(byte type, byte[] body)
      throws TLSException
   {
      byte[] msg = new byte[4 + body.length];
      msg[0] = type;
      putInt(msg, 1, body.length, 3);
      System.arraycopy(body, 0, msg, 4, body.length);
      m_messages.write(msg, 0, msg.length);
      m_tlsSocket.getRecord().sendMessage(Record.CONTENTTYPE_HANDSHAKE, msg);
   }

   /**
    * Reads one handshake message, header included, from as many records as
    * it takes, and adds it to the messages hashed.
    */
   private byte[] readMessage()
      throws TLSException
   {
      // Records are read until the 4-byte header and the whole body are buffered. The header is
      // never parsed before all 4 bytes are in.
      while (m_received.length < 4 || m_received.length < 4 + getInt(m_received, 1, 3))
      {
         byte[] fragment = m_tlsSocket.getRecord().readRecord();
         if (fragment == null)
            throw new TLSException("Handshake ended by the server");
         m_received = concat(m_received, fragment);
      }
      int length = 4 + getInt(m_received, 1, 3);
      byte[] msg = subarray(m_received, 0, length);
      // Bytes past this message may start the next one, so they are kept.
      m_received = subarray(m_received, length, m_received.length - length);
      m_messages.write(msg, 0, msg.length);
      return msg;
   }

   /**
    * PRF(secret, label, seed) = P_MD5(S1, label + seed) XOR P_SHA-1(S2, label + seed),
    * S1 and S2 the first and last halves of the secret, sharing a byte when its length is odd.
    */
   static byte[] prf(byte[] secret, String label, byte[] seed, int length)
      throws TLSException
   {
      // half rounds up: 48 bytes give halves 0–23 and 24–47, and 47 bytes give 0–23 and 23–46,
      // sharing byte 23.
      int half = (secret.length + 1) / 2;
      byte[] labelSeed = concat(label.getBytes(), seed);
      byte[] md5 = pHash("MD5", subarray(secret, 0, half), labelSeed, length);
      byte[] sha = pHash("SHA-1", subarray(secret, secret.length - half, half), labelSeed, length);
      for (int i = 0; i < length; i++)
         md5[i] ^= sha[i];
      return md5;
   }

   /**
    * P_hash(secret, seed) = HMAC(secret, A(1) + seed) + HMAC(secret, A(2) + seed) + ...,
    * A(0) = seed, A(i) = HMAC(secret, A(i-1)).
    */
   private static byte[] pHash(String digest, byte[] secret, byte[] seed, int length)
      throws TLSException
   {
      HMAC hmac;
      try
      {
         hmac = new HMAC(MessageDigest.getInstance(digest), secret);
      }
      catch (java.security.NoSuchAlgorithmException e)
      {
         throw new TLSException("No " + digest + " digest");
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // A(0) is the seed, and each pass computes the next A first.
      byte[] a = seed;
      // MD5 adds 16 bytes per pass and SHA-1 adds 20. For 48 bytes, each takes 3 passes, and
      // SHA-1's 60 bytes are cut to 48.
      while (out.size() < length)
      {
         a = hmac.digest(a);
         byte[] b = hmac.digest(concat(a, seed));
         out.write(b, 0, b.length);
      }
      return subarray(out.toByteArray(), 0, length);
   }

   /**
    * PRF(master_secret, label, MD5(handshake_messages) + SHA-1(handshake_messages))[0..11]
    */
   private byte[] verifyData(byte[] master, String label)
      throws TLSException
   {
      byte[] messages = m_messages.toByteArray();
      try
      {
         // The seed is 36 bytes: the 16-byte MD5 and the 20-byte SHA-1 of all messages so far.
         return prf(master, label, concat(MessageDigest.getInstance("MD5").digest(messages),
                                          MessageDigest.getInstance("SHA-1").digest(messages)),
                    VERIFY_DATA_LENGTH);
      }
      catch (java.security.NoSuchAlgorithmException e)
      {
         throw new TLSException("No MD5 or SHA-1 digest");
      }
   }

   private static byte[] concat(byte[] a, byte[] b)
   {
      byte[] c = new byte[a.length + b.length];
      System.arraycopy(a, 0, c, 0, a.length);
      System.arraycopy(b, 0, c, a.length, b.length);
      return c;
   }

   private static byte[] subarray(byte[] a, int offset, int length)
   {
      byte[] b = new byte[length];
      System.arraycopy(a, offset, b, 0, length);
      return b;
   }

   private static int getInt(byte[] b, int offset, int length)
   {
      int value = 0;
      for (int i = 0; i < length; i++)
         value = (value << 8) | (b[offset + i] & 0xff);
      return value;
   }

   private static void putInt(byte[] b, int offset, int value, int length)
   {
      // The value is written big-endian, and bits beyond length bytes are dropped. 300 in 3 bytes
      // gives 00 01 2c.
      for (int i = length - 1; i >= 0; i--, value >>= 8)
         b[offset + i] = (byte)value;
   }
}
