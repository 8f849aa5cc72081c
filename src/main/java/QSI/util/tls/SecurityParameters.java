/*
 * Holds the settings and secrets for one connection: which end this side plays, the cipher, MAC
 * and compression codes, the key and hash sizes, the 48-byte master secret and the two 32-byte
 * random values. The constructor sets client end, RC4 stream cipher, MD5 MAC and null compression,
 * while the three sizes stay 0 until their setters run. Record reads getHashSize and
 * getKeyMaterialLength to size the keys and to split a MAC from its data, and getConnectionEnd to
 * choose which MAC state to use.
 */
package QSI.util.tls;

/**
 * This class is stored and maintained by each endpoint
 * during the Record and Handshake protocols.  It is used
 * to specify the attributes of the security parameter bundle
 * specific to each connection (cipher, session ID, secrets,
 * etc.).
 */
public class SecurityParameters
{
   public static String CVS_ID = "@(#)$Id: SecurityParameters.java,v 1.2 2000/04/12 02:30:00 devuser Exp $";

   /**
    * Record.getMAC treats CONNECTIONEND_CLIENT as the client side and any other value as the
    * server side.
    */
   public static final byte CONNECTIONEND_SERVER         =  0;
   public static final byte CONNECTIONEND_CLIENT         =  1;

   public static final byte BULKCIPHERALGORITHM_NULL     =  0;
   public static final byte BULKCIPHERALGORITHM_RC4      =  1;
   public static final byte BULKCIPHERALGORITHM_RC2      =  2;
   public static final byte BULKCIPHERALGORITHM_DES      =  3;
   public static final byte BULKCIPHERALGORITHM_3DES     =  4;
   public static final byte BULKCIPHERALGORITHM_DES40    =  5;
   public static final byte BULKCIPHERALGORITHM_IDEA     =  6;

   public static final byte CIPHERTYPE_STREAM            =  0;
   public static final byte CIPHERTYPE_BLOCK             =  1;

   /**
    * Note that the "true" code is 0 and the "false" code is 1.
    */
   public static final byte ISEXPORTABLE_TRUE            =  0;
   public static final byte ISEXPORTABLE_FALSE           =  1;

   public static final byte MACALGORITHM_NULL            =  0;
   public static final byte MACALGORITHM_MD5             =  1;
   public static final byte MACALGORITHM_SHA             =  2;

   public static final byte COMPRESSIONMETHOD_NULL       =  0;

   private byte m_connectionEnd;
   private byte m_bulkCipherAlgorithm;
   private byte m_cipherType;
   /**
    * Key size, key material length and hash size default to 0, so Record would make empty keys and
    * take no bytes as a MAC until these are set.
    */
   private int m_keySize;
   private int m_keyMaterialLength;
   private byte m_isExportable;
   private byte m_macAlgorithm;
   private int m_hashSize;
   private byte m_compressionMethod;
   /**
    * The arrays are allocated once and the getters return them as they are, so a caller writing
    * into a returned array changes the stored value.
    */
   private byte[] m_masterSecret = new byte[48];
   private byte[] m_clientRandom = new byte[32];
   private byte[] m_serverRandom = new byte[32];

   public SecurityParameters()
   {
      m_connectionEnd = CONNECTIONEND_CLIENT;
      m_bulkCipherAlgorithm = BULKCIPHERALGORITHM_RC4;
      m_cipherType = CIPHERTYPE_STREAM;
      m_isExportable = ISEXPORTABLE_TRUE;
      m_macAlgorithm = MACALGORITHM_MD5;
      m_compressionMethod = COMPRESSIONMETHOD_NULL;
   }

   public byte getBulkCipherAlgorithm()
   {
      return m_bulkCipherAlgorithm;
   }

   public byte getCipherType()
   {
      return m_cipherType;
   }

   public byte[] getClientRandom()
   {
      return m_clientRandom;
   }
  
   public byte getCompressionMethod()
   {
      return m_compressionMethod;
   }

   public byte getConnectionEnd()
   {
      return m_connectionEnd;
   }

   public int getHashSize()
   {
      return m_hashSize;
   }

   public int getKeyMaterialLength()
   {
      return m_keyMaterialLength;
   }

   public int getKeySize()
   {
      return m_keySize;
   }

   public byte getMacAlgorithm()
   {
      return m_macAlgorithm;
   }

   public byte[] getMasterSecret()
   {
      return m_masterSecret;
   }

   public byte[] getServerRandom()
   {
      return m_serverRandom;
   }

   public byte getisExportable()
   {
      return m_isExportable;
   }

   public void setBulkCipherAlgorithm(byte bulkCipherAlgorithm)
   {
      m_bulkCipherAlgorithm = bulkCipherAlgorithm;
   }

   public void setCipherType(byte cipherType)
   {
      m_cipherType = cipherType;
   }

   /**
    * Copies exactly 32 bytes into the existing array. A shorter source throws
    * ArrayIndexOutOfBoundsException, and any bytes past 32 are ignored.
    */
   public void setClientRandom(byte[] clientRandom)
   {
      for (int i=0; i<32; i++)
         m_clientRandom[i] = clientRandom[i];
   }

   public void setCompressionMethod(byte compressionMethod)
   {
      m_compressionMethod = compressionMethod;
   }

   public void setConnectionEnd(byte connectionEnd)
   {
      m_connectionEnd = connectionEnd;
   }

   public void setHashSize(int hashSize)
   {
      m_hashSize = hashSize;
   }

   public void setIsExportable(byte isExportable)
   {
      m_isExportable = isExportable;
   }

   public void setKeyMaterialLength(int keyMaterialLength)
   {
      m_keyMaterialLength = keyMaterialLength;
   }

   public void setKeySize(int keySize)
   {
      m_keySize = keySize;
   }

   public void setMacAlgorithm(byte macAlgorithm)
   {
      m_macAlgorithm = macAlgorithm;
   }

   /**
    * Copies exactly 48 bytes, with the same rules as the random setters.
    */
   public void setMasterSecret(byte[] masterSecret)
   {
      for (int i=0; i<48; i++)
         m_masterSecret[i] = masterSecret[i];
   }

   public void setServerRandom(byte[] serverRandom)
   {
      for (int i=0; i<32; i++)
         m_serverRandom[i] = serverRandom[i];
   }
}
