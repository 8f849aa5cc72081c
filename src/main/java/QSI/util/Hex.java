package QSI.util;

/**
 * Converts bytes to and from hexadecimal text, two lower case digits a byte.
 */
public class Hex
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toString(byte[] b)
    {
        StringBuffer buffer = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++)
        {
            // The & 0x0f undoes sign extension. Byte 0xab is -85, and -85 >> 4 is -6, which & 0x0f
            // turns into 10, the digit 'a'.
            buffer.append(DIGITS[(b[i] >> 4) & 0x0f]);
            buffer.append(DIGITS[b[i] & 0x0f]);
        }
        return buffer.toString();
    }

    /**
     * Converts a string holding one byte per char.
     */
    public static String toString(String s)
    {
        byte[] b = new byte[s.length()];
        // Only the low byte of each char is converted.
        s.getBytes(0, s.length(), b, 0);
        return toString(b);
    }

    /**
     * @throws NumberFormatException for an odd length or a char that is no hexadecimal digit
     */
    public static byte[] fromString(String s)
    {
        if (s.length() % 2 != 0)
        {
            throw new NumberFormatException("odd length: " + s);
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
        {
            // Upper case digits are accepted too. "ff" parses to 255, which the cast turns into
            // byte -1.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
