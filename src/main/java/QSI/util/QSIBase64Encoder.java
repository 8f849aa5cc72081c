/*
 * Wraps a Base64 instance so that encoded text never holds '+', '=' or '/'. encode maps them to
 * '.', '_' and '*' after encoding, and the decode methods map them back before decoding. Byte
 * arrays are carried as strings with one char per byte.
 */
package QSI.util;

import java.util.Date;

/**
 * Base64 encoder which substitutes URL-safe characters for '+', '=' and '/'.
 */
public class QSIBase64Encoder
{
  public static String CVS_ID =
         "@(#)$Id: QSIBase64Encoder.java,v 1.10 2000/04/17 07:04:28 mariap Exp $";


 /**
  * Pairs of a Base64 character and the URL-safe character substituted
  * for it.
  */
  private static char [][] substTab = 
                { {'+','.'}, {'=','_'}, {'/','*'} };
  private static int ORIGINAL = 0;
  private static int SUBSTITUTED = 1;

  private Base64 b64;

/**
 * Creates a new instance of the QSI Base64 encoder
 */
  public  QSIBase64Encoder()
  {
      b64 = new Base64();
      SessionLogFile.append(3, "QSIBase64Encoder::QSIBase64Encoder() called this:" + this);

  }

  public String decode(String buffer)
  {
      String bbuf = new String(buffer);

      for (int i = 0; i<substTab.length; i++)
      {
      // Reverses the encode substitution, e.g. "ab.c_" becomes "ab+c=", so the decoder sees its
      // standard alphabet again.
      bbuf = bbuf.replace(substTab[i][SUBSTITUTED], substTab[i][ORIGINAL]);
      }

      return (b64.decode(bbuf));
  }

  public byte [] decodeBuffer(String buffer)
  {

      // Null input gives null here, while decode has no such check.
      if (buffer == null) return null;
      
      String bbuf = new String(buffer);      
      
      for (int i = 0; i<substTab.length; i++)
      {
        bbuf = bbuf.replace(substTab[i][SUBSTITUTED], substTab[i][ORIGINAL]);
      }
      
      String dec = decode(buffer);
      byte [] ret = new byte[dec.length()];
      // This getBytes form keeps only the low 8 bits of each char, giving one byte per decoded
      // char.
      dec.getBytes(0, dec.length(), ret, 0);
      return (ret);
      
  }

  public String encode(String buffer)
  {
     String bbuf = b64.encode(buffer);
 
     for (int i = 0; i< substTab.length; i++)
     {
        // The replacement runs on the encoder's output, so '.', '_' or '*' in the input text are
        // unaffected.
        bbuf = bbuf.replace(substTab[i][ORIGINAL], substTab[i][SUBSTITUTED]);
     }
      
      return (bbuf);

  }

  public String encode(byte buffer[])
  {
      // The String(byte[], int) constructor uses 0 as the high byte, so each byte becomes one char
      // from 0 to 255 with no charset applied.
      return (encode( new String(buffer,0)));
  }


    public static void main(String[] args)
    {
        new Date();
    }
}
