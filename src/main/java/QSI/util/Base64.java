package QSI.util;

/**
 * Base64 (RFC 2045 alphabet) on strings that hold one byte per char.
 */
public class Base64
{
    public String encode(String s)
    {
        byte[] b = new byte[s.length()];
        // Only the low 8 bits of each char are kept, so a char above 255 loses its high byte.
        s.getBytes(0, s.length(), b, 0);
        // With high byte 0, each byte becomes one char from 0 to 255, the same form encode()
        // takes.
        return new String(java.util.Base64.getEncoder().encode(b), 0);
    }

    /**
     * Line breaks and spaces are skipped.
     *
     * @throws IllegalArgumentException when the text is not Base64
     */
    public String decode(String s)
    {
        // Whitespace is removed first, so wrapped input decodes.
        return new String(java.util.Base64.getDecoder().decode(s.replaceAll("\\s", "")), 0);
    }
}
