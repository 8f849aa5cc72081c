/*
 * Checks HMAC against one known answer for MD5 with the key "Jefe" and a fixed message. The
 * constructor builds the HMAC with a null key, and testDigest sets the real key before digesting.
 * suite() runs only testDigest.
 */
package QSI.util.tls;

import QSI.util.Hex;

import java.security.MessageDigest;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Hashed Message Authentication Code Test
 */

public class HMACTest extends TestCase
{
  public static String CVS_ID = "@(#)$Id: HMACTest.java,v 1.3 2000/05/17 02:23:24 devuser Exp $";

  // instance vars for tests
  private HMAC        m_hmac   = null;

  public HMACTest( String name )
  {
    super( name );
    try
    {
      // A null key gives a zero-length key, so the pads are filled with only 0x36 and 0x5C until
      // setKey replaces them.
      m_hmac = new HMAC( MessageDigest.getInstance( "MD5" ), null );
    }
    catch ( Exception e )
    {
      // Any failure while building the HMAC fails the test at once.
      Assert.assertTrue( false );
    }
  }

  public static void main( String[] args )
  {
    TestRunner.run( suite() );
  }

  protected void setUp()
  {
    // exception handling in constructor for convenience only
  }

  public static TestSuite suite()
  {
    TestSuite suite = new TestSuite();
    suite.addTest( new HMACTest( "testDigest" ) );

    return suite;
  }

  protected void tearDown()
  {

  }

  public void testDigest()
  {
    byte[] jefeKey = "Jefe".getBytes();
    byte[] str = "what do ya want for nothing?".getBytes();

    m_hmac.setKey( jefeKey );

    byte knownAnswer[] = Hex.fromString( "750c783e6ab0b503eaa86e310a5db738" );

    byte digest[] = m_hmac.digest( str );

    boolean bGood = true;
    // Compares all 16 bytes, the length of an MD5 digest.
    for ( int i=0; i < 16; i++ )
    {
      if ( digest[i] != knownAnswer[i] )
      {
        bGood = false;
        break;
      }
    }

    Assert.assertTrue( bGood );
  }
}
