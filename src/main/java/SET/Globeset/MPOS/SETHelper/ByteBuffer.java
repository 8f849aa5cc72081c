/*
 * Collects bytes in an array that grows in fixed 4096-byte steps and counts how many slots are
 * filled. append creates the array on first use and passes bytes one at a time to add, which calls
 * expand when the array is full. For that reason append must have run with data before add or
 * expand is called directly.
 */
package SET.Globeset.MPOS.SETHelper;

/**
 * This class implements a buffer for bytes.
 */
public class ByteBuffer
{
    public static String CVS_ID = "@(#)$Id: ByteBuffer.java,v 1.3 1999/07/16 05:24:39 devuser Exp $"; 

    private byte[] buffer = null;
    private int capacityIncrement = 4096; // expansion block size
    private int bufferElements = 0;

    public void add( byte newbyte )
    {
        if( bufferElements == buffer.length )
            expand();

        buffer[bufferElements] = newbyte;
        ++bufferElements;
    }

    /**
     * Append only the first 'length' bytes of data from buffer.
     */
    public void append( byte[] data, int length )
    {
        if( length <= 0 || data == null )
        {
            return;
        }

        if( buffer == null )
            buffer = new byte[capacityIncrement];

        for( int i = 0; i < length; ++i )
            add( data[i] );
    }

    public void expand()
    {
        byte[] temp = new byte[buffer.length+capacityIncrement];

        for( int i = 0; i < buffer.length; ++i )
        {            
            temp[i] = buffer[i];
        }
        buffer = temp;
    }

    public int size()
    {
        return bufferElements;
    }

    /**
     * Returns the backing array itself, not a copy of the data. Its length is a multiple of 4096
     * and usually exceeds size(), so only the first size() bytes are data.
     */
    public byte[] toBytes()
    {
        return buffer;
    }

    public String toString()
    {
        return new String( buffer, 0, bufferElements );
    }
}
