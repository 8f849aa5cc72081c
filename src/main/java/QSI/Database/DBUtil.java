package QSI.Database;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Turns values into SQL literals for the statements the code builds.
 */
public class DBUtil
{
    /**
     * @return the string quoted, each quote doubled, or NULL for null
     */
    public static String format(String value)
    {
        if (value == null)
        {
            // Null gives the unquoted keyword, never the string 'NULL'.
            return "NULL";
        }
        StringBuffer buffer = new StringBuffer(value.length() + 2);
        buffer.append('\'');
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            buffer.append(c);
            // A quote inside the value is doubled, so O'Brien becomes 'O''Brien' and stays inside
            // the literal.
            if (c == '\'')
            {
                buffer.append('\'');
            }
        }
        buffer.append('\'');
        return buffer.toString();
    }

    public static String format(long value)
    {
        return Long.toString(value);
    }

    /**
     * @return a timestamp literal of the calendar's time in the calendar's own zone
     */
    public static String formatTimestamp(Calendar cal)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Without this line, the JVM default zone would be used. A calendar at 10:00 in another
        // zone could then be written as a different hour.
        format.setTimeZone(cal.getTimeZone());
        return "TIMESTAMP '" + format.format(cal.getTime()) + "'";
    }
}
