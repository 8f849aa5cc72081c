/*
 * Packs a string and a signature into one byte array and reads them back. The layout is a
 * four-byte big-endian length, the string's bytes in the platform default charset, then a
 * four-byte length and the signature bytes; unPackData parses exactly this layout, so the two
 * methods must change together.
 */
package QSI.QSISecurity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PackData
{
	private String data = null;
	private byte[] signature = null;

	PackData() {}

	PackData( String hashedData, byte[] sig )
	{
		data = hashedData;
		// Copies the signature so later changes to the caller's array do not alter this object.
		signature = new byte[sig.length];
		for ( int ii = 0 ; ii < sig.length ; ii++ )
			signature[ii] = sig[ii];
	}
	public String getData() { return data; }

	public byte[] getPackedData()
	{
		 byte [] output = null;
		 try
		 {
			 ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			 DataOutputStream outStream = new DataOutputStream( byteArrayOut );
			 // For data "AB" and a three-byte signature the output is 4+2+4+3 = 13 bytes.
			 outStream.writeInt( data.getBytes().length );
			 outStream.write( data.getBytes() );
			 outStream.writeInt( signature.length );
			 for( int ii=0 ; ii < signature.length ; ii++ )
			 	outStream.writeByte( signature[ii] );
			 output = byteArrayOut.toByteArray();
			 outStream.close();
		 }
		 catch( Throwable e )	{	e.printStackTrace();  }
		 return output;
	}

	public byte[] getSignature() { return signature; }

	public void unPackData( byte[] inStream ) throws PackDataException
	{
		ByteArrayInputStream in = new ByteArrayInputStream( inStream );
		DataInputStream dataIn = new DataInputStream( in );
		String strData = null;
		try
		{
			int dataLen = dataIn.readInt();
			if ( dataLen < 0 || dataLen > dataIn.available() )
				throw new PackDataException( "Too few data members - inStream: " + inStream );
			byte[] tmpByte = new byte[dataLen];
			dataIn.read( tmpByte, 0, dataLen );
			strData = new String( tmpByte );
		}
		catch( IOException e )
		{
			throw new PackDataException( "Too few data members - inStream: " + inStream );
		}

		// data is replaced before the signature section is parsed, so a failure below leaves the
		// new data with the previous signature.
		data = strData;
		byte[] sig_ = null;
		try
		{
			int sigLen = dataIn.readInt();
			if ( sigLen < 0 || sigLen > dataIn.available() )
				throw new PackDataException( "Too few data members - signature" + inStream );
			sig_ = new byte[sigLen];
			for( int ii=0 ; ii<sigLen ; ii++ )
				sig_[ii] = dataIn.readByte();
		}
		catch( IOException e )
		{
			throw new PackDataException( "Too few data members - signature" + inStream );
		}
		signature = sig_;
	}
}
