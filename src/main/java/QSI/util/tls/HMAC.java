package QSI.util.tls;

import QSI.util.SessionLogFile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  Wraps a MessageDigest and does HMAC algorithm as defined in rfc 2104.
 *
 */

public class HMAC 
{
  public static String CVS_ID = "@(#)$Id: HMAC.java,v 1.3 2000/05/17 02:23:24 devuser Exp $";

  /**
   * Pads hold the key XORed with ipad/opad, sized to the 64-byte block of MD5-style digests.
   */
  private byte[] m_k_ipad = new byte[64];
  private byte[] m_k_opad = new byte[64];

  MessageDigest m_md  = null;

  public HMAC( MessageDigest vMd, byte vKey[] ) throws TLSException
  {
    setMD( vMd );
    setKey( vKey );
  }

  public byte[] digest( byte[] text )
  {
    // H( K Xor opad, H( K Xor ipad, text ) )

    m_md.reset();
    // digest() resets the MessageDigest, so the outer hash starts fresh without another reset().
    m_md.update( m_k_ipad );
    m_md.update( text );
    byte inner[] = m_md.digest();
    m_md.update( m_k_opad );
    m_md.update( inner );
    return m_md.digest();
  }

  public void setKey( byte[] k )
  {
    // H( K Xor opad, H( K Xor ipad, text ) )

    int bi=0; // byte index

    // A null key is treated as empty, so both pads hold only the constants.
    int kLen = k == null ? 0 : k.length;

    // Keys longer than the block are replaced by their hash, e.g. 100 bytes become 16 with MD5.
    if( kLen > 64 )
    {
      // hash key if it is longer than 64
      k = m_md.digest( k );
      kLen = k.length;
    }

    for( bi=0; bi < kLen; bi++ )
    {
      m_k_ipad[bi] = (byte)( 0x36 ^ k[bi] );
      m_k_opad[bi] = (byte)( 0x5C ^ k[bi] );
    }
    // Bytes past the key are padded as if the key were zero there.
    for( bi=kLen; bi < 64; bi++ )
    {
      m_k_ipad[bi] = (byte)( 0x36 );
      m_k_opad[bi] = (byte)( 0x5C );
    }
  }

  public void setMD( MessageDigest vMD ) throws TLSException
  {
    // A null digest defaults to MD5. Failure to get it is logged and rethrown as TLSException.
    if ( vMD == null )
    {
      try
      {
        m_md = MessageDigest.getInstance( "MD5" );
      }
      catch ( NoSuchAlgorithmException e )
      {
        e.printStackTrace();
        SessionLogFile.append( 0, 
          "Could not create MD5 message digest in HMAC.setMD()" );

        throw new TLSException( "Could not create MD5 message digest in HMAC.setMD()" );
      }
    }
    else
    {
      m_md = vMD;
    }
  }
}
