/*
 * Tests small QSI.util helpers: log filtering by debug level, the QSI base64 encoder over every
 * byte value, and null and empty cases of ByteBuffer, Assert and QsiException. It also tests Hex
 * conversion and typed PropertyFile getters. The log test restores the old debug level in finally,
 * since the level is static.
 */
package QSI.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import org.junit.Test;

public class UtilTest
{
    /**
     * A missing file reads as an empty string, so a test fails on content rather than on an
     * exception.
     */
    private static String read(File f) throws Exception
    {
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    @Test
    public void sessionLogFiltersByLevelAndErrorsReachTheErrorLog() throws Exception
    {
        AppContext.setContext(AppContext.CONTEXT_DIR_TAG, "PaymentServer");
        String id = "UtilTest" + System.nanoTime();
        int old = Debug.getDebugLevel();
        // At level 1, session.log must hold the level 0 and 1 messages but not the level 2 one,
        // and only the level 0 message must also reach error.log.
        Debug.setDebugLevel(1);
        try
        {
            SessionLogFile.append(1, id + "-warning");
            SessionLogFile.append(2, id + "-routine");
            SessionLogFile.append(0, id + "-error");
            SessionLogFile.close();
        }
        finally
        {
            Debug.setDebugLevel(old);
        }
        String session = read(new File(AppContext.getContextLogDir(), "session.log"));
        assertTrue(session.contains(id + "-warning"));
        assertTrue(session.contains(id + "-error"));
        assertFalse(session.contains(id + "-routine"));
        String errors = read(new File(AppContext.getContextLogDir(), "error.log"));
        assertTrue(errors.contains(id + "-error"));
        assertFalse(errors.contains(id + "-warning"));
    }

    @Test
    public void qsiBase64RoundTripsEveryByteWithUrlSafeChars()
    {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++)
            all[i] = (byte) i;
        QSIBase64Encoder encoder = new QSIBase64Encoder();
        String text = encoder.encode(all);
        // The encoded text must hold no '+', '/' or '=', and must decode back to all 256 byte
        // values.
        assertFalse(text.contains("+") || text.contains("/") || text.contains("="));
        assertArrayEquals(all, encoder.decodeBuffer(text));
    }

    @Test
    public void emptyAndNullValuesAndPlainMessages()
    {
        assertEquals("", new ByteBuffer().toString());
        // Two nulls compare equal without an error, while null against "x" must raise
        // QSI.util.AssertionError, not JUnit's.
        Assert.equals(null, null);
        try
        {
            Assert.equals("nothing", null, "x");
            fail();
        }
        catch (QSI.util.AssertionError e)
        {
        }
        // The extended user string for a plain message must end with " : " followed by the
        // message.
        assertTrue(new QsiException("plain text").getExtendedUserString(java.util.Locale.ENGLISH).endsWith(" : plain text"));
    }

    @Test
    public void hexConvertsBothWays()
    {
        byte[] b = { 0, 15, 16, (byte) 0xab, (byte) 0xff };
        // Encoding gives lowercase two-digit pairs, so 0xab becomes "ab"; decoding accepts either
        // case, and the odd-length "abc" must throw NumberFormatException.
        assertEquals("000f10abff", Hex.toString(b));
        assertArrayEquals(b, Hex.fromString("000F10abff"));
        try
        {
            Hex.fromString("abc");
            fail();
        }
        catch (NumberFormatException e)
        {
        }
    }

    @Test
    public void propertyFileTypedGetters() throws Exception
    {
        File f = File.createTempFile("util", ".properties");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        // The values cover trimming (" AUD " reads as AUD), an unknown currency code and a
        // lowercase country (au gives AU). They also cover an unknown country, an integer and a
        // locale; missing keys return the default given.
        w.write("cur= AUD \nbadcur=XYZ\ncountry=au\nbadcountry=QQ\nn=42\nlocale=en_GB\n");
        w.close();
        PropertyFile p = new PropertyFile(f);
        assertEquals("AUD", p.getCurrency("cur").toString());
        assertNull(p.getCurrency("badcur"));
        Currency usd = Currency.getInstance("USD");
        assertSame(usd, p.getCurrency("missing", usd));
        assertEquals("AU", p.getCountry("country", null).toString());
        assertNull(p.getCountry("badcountry", null));
        assertEquals(42, p.getInt("n", 0));
        assertEquals(7, p.getInt("missing", 7));
        assertEquals("en_GB", p.getLocale("locale").toString());
    }
}
