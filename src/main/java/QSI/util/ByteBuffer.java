package QSI.util;

/**
 * Byte buffer utility.
 * 
 */
public class ByteBuffer {

    /**
     * CVS Id.
     * 
     */
    public static String CVS_ID = "@(#)$Id: ByteBuffer.java,v 1.2 1999/12/13 04:02:21 user4 Exp $";

    /**
     * Default capacity increment size = 4K
     * 
     */
    private static final int capacityIncrement = 4096;

    /**
     * The data buffer.
     * 
     */
    private byte m_buffer[] = null;

    /**
     * Counts the bytes in the buffer
     * 
     */
    private int m_bufferElements = 0;

    /**
     * Adds a byte to the buffer.
     * 
     * @param byteValue
     *            byte
     */
    public void add(byte byteValue) {

        // create buffer if empty
        if (m_buffer == null) {
            // The first add allocates 4096 bytes; growth is then linear in 4096-byte steps, so
            // large buffers copy repeatedly.
            m_buffer = new byte[capacityIncrement];
        }

        // if we need to expand the buffer
        if (m_bufferElements == m_buffer.length) {
            // Expansion is needed only when full; each add grows by at most one increment.
            expand();
        }

        // we now have room for the byte
        m_buffer[m_bufferElements] = byteValue;

        // increase the number of elements
        m_bufferElements = m_bufferElements + 1;
    }

    /**
     * Appends a buffer to the end of current buffer.
     * 
     * @param data
     *            byte[]
     * @param size
     *            int
     */
    public void append(byte data[], int size) {

        // do nothing if buffer is zero length
        if ((size <= 0) || (data == null)) {
            // A size larger than data.length throws ArrayIndexOutOfBoundsException after the bytes
            // before that index are already added.
            return;
        }

        // create buffer if empty
        if (m_buffer == null) {
            m_buffer = new byte[capacityIncrement];
        }

        // append buffer
        for (int i = 0; i < size; i++) {
            add(data[i]);
        }
    }

    /**
     * Expands the buffer by adding a capacityIncrement to the size.
     * 
     */
    public void expand() {

        // create the new buffer.
        byte temp[] = new byte[m_buffer.length + capacityIncrement];

        // copy old into new
        for (int i = 0; i < m_buffer.length; i++) {
            // expand assumes m_buffer exists; calling it publicly before any add throws
            // NullPointerException.
            temp[i] = m_buffer[i];
        }

        // temp is now the buffer
        m_buffer = temp;
    }

    /**
     * Unit test method.
     * 
     * @param arguments
     *            String[]
     */
    public static void main(String[] arguments) {
    }

    /**
     * Returns the current size of the buffer.
     * 
     * @return int
     */
    public int size() {

        // return the number of bytes in the buffer
        return m_bufferElements;
    }

    /**
     * Returns the underlying byte array.
     * 
     * @return byte[]
     */
    public byte[] toBytes() {

        // return the byte buffer
        return m_buffer;
    }

    /**
     * Converts the contents of the buffer to a string.
     * 
     * @return String
     */
    public String toString() {

        // return the contents of the buffer as a string, empty before the first add
        return (m_buffer == null) ? "" : new String(m_buffer, 0, m_bufferElements);
    }

    /**
     * Returns a string that represents a substring of this buffer.
     * 
     * @param startIndex
     *            int offset in byte buffer
     * @param size
     *            int size of new string
     * @return String
     */
    public String toString(int startIndex, int size) {

        // return the substring
        return new String(m_buffer, startIndex, size);
    }
}
