package QSI.util;

import java.io.IOException;
import java.util.Date;

/**
 * This class is a convenience class that will perform the essential base64 encoding work   
 */
public class Base64Encoder
{

  /**
   * CVS Id.
   *
   */
  public static String CVS_ID = "@(#)$Id: Base64Encoder.java,v 1.5 2000/03/02 01:07:45 user3 Exp $";

	private Base64 b64 = new Base64();


	/**        
	 * Default Constructor
	 */
	public Base64Encoder()
	{
		SessionLogFile.append( 3, "QSIBase64Encoder::QSIBase64Encoder() called this:" + this );
	}


	/**
	 * Decodes a BASE64 encoded block of data.
     *
	 * @param code the base 64 encoded string
	 * @return the decoded bytes
	 */
	public byte[] decodeBuffer(String code)
		throws IOException
	{
		// The decoded result is a String, so each char becomes one byte below.
		String decoded= b64.decode(code);

		byte data[] = new byte[decoded.length()];
	
		// The deprecated getBytes(int,int,byte[],int) keeps only the low 8 bits of each char, so
		// this is byte-for-byte only when every char is below 256.
		decoded.getBytes(0,decoded.length(), data, 0 );
		return data;
	}

    /**
     * Base64 encodes a block of bytes into a string.
     *
     * @param data the block of data to encode
     * @return the encoded String
     */
    public String encode( byte[] data   )
	{
       // The deprecated String(byte[],int) constructor sets each char's high byte to 0 and copies
       // every byte unchanged, with no charset decoding.
       String temp = new String(data,0);

       return b64.encode(temp);  
    }

    public static void main( String[] args)
    {
    	new Date();
    }
    

}
