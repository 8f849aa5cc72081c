package QSI.util;

import java.util.Calendar;

/**
 * Helpers for formatting dates, times and padded strings.
 */
public abstract class StringFormat
{
  /**
   * Check in version
   */
  public static String CVS_ID = "@(#)$Id: StringFormat.java,v 1.5 2000/03/06 05:45:35 JonL Exp $";

  /**
   * Extract alphabetical characters from the passed in string.
   *
   * @param aString Contains the string to be checked for alphabetical characters.
   *
   * @return A string containing only the alphabetical characters from passed in string.
   */
    public static String extractAlphabets(String aString)
    {
            StringBuffer alphaChar = new StringBuffer();

            for(int i = 0; i < aString.length(); i++)
            {
                    if(Character.isLetter(aString.charAt(i)))
                            alphaChar.append(aString.charAt(i));
            }

            return alphaChar.toString();
    }
    
    /**
     * Formats the month and day of a date as 4 characters:
     * <br>
     * MMDD
     *
     * @param date  Calendar object to format
     *
     * @return String object containing the date
     */
    public static String formatDate(Calendar date)
    {
        // Calendar.MONTH is zero-based, so January (0) becomes "01".
        String month = leftPad(date.get(Calendar.MONTH) + 1, 2);
        String day   = leftPad(date.get(Calendar.DAY_OF_MONTH), 2);

        return month + day;
    }

    /**
     * Formats the date and time as 10 characters:
     * <br>
     * MMDDHHMMSS
     *
     * @param date Calendar object to format
     *
     * @return String object containing the date and time
     */
    public static String formatDateTime(Calendar date)
    {
        return StringFormat.formatDate(date) + StringFormat.formatTime(date);
    }

    /**
     * Format a date to include the year:
     * <br>
     * YYYYMMDD
     *
     * @param date  Calendar object to format
     *
     * @return String object containing the date
     */
    public static String formatLongDate(Calendar date)
    {
        // The year is padded to four digits, and a longer year is kept whole.
        String year = leftPad(date.get(Calendar.YEAR),4);

        return year + StringFormat.formatDate(date);
    }

    /**
     * Formats the date, including the year, and time as 14 characters:
     * <br>
     * YYYYMMDDHHMMSS
     *
     * @param date Calendar object to format
     *
     * @return String object containing the date and time
     */
    public static String formatLongDateTime(Calendar date)
    {
        return StringFormat.formatLongDate(date) + StringFormat.formatTime(date);
    }

    /**
     * Formats the time as 6 characters:
     * <br>
     * HHMMSS
     *
     * @param date  Calendar object to format
     *
     * @return String object containing the time
     */
    public static String formatTime(Calendar date)
    {
        // HOUR_OF_DAY runs from 0 to 23, so 3 in the afternoon is written "15".
        String hour    = leftPad(date.get(Calendar.HOUR_OF_DAY), 2);
        String minutes = leftPad(date.get(Calendar.MINUTE), 2);
        String seconds = leftPad(date.get(Calendar.SECOND), 2);

        return hour + minutes + seconds;
    }


    /**
     * Left pad the number with zeros to a certain length.
     *
     * @param num the number to left-pad
     * @param length the intended total length
     * @return the zero-padded number
     */
    public static String leftPad(int num, int length)
    {
        return leftPad(Integer.toString(num), '0', length);
    }

    /**
     * Left pad the number with zeros to a certain length.
     *
     * @param num the number to left-pad
     * @param length the intended total length
     * @return the zero-padded number
     */
    public static String leftPad(long num, int length)
    {
        return leftPad(Long.toString(num), '0', length);
    }

    /**
     * Left pad the string with the given character to a certain length.
     *
     * @param src the string to left-pad
     * @param ch the character to pad with
     * @param length the intended total length
     * @return the padded string
     */
    public static String leftPad(String src, char ch, int length)
    {
        int slen = (src != null) ? src.length() : 0;

        // A source longer than length is never truncated. leftPad("12345",'0',3) returns "12345".
        if (length < slen)
        {
            length = slen;
        }

        // setLength fills the buffer with placeholder chars. The two loops below overwrite every
        // slot.
        StringBuffer buf = new StringBuffer(length);
        buf.setLength(length);

        int i, j;

        // insert padding
        for (i = 0; i < length - slen; i++)
        {
            buf.setCharAt(i, ch);
        }

        // insert string
        for (j=0; i < length; i++, j++)
        {
            buf.setCharAt(i, src.charAt(j));
        }

        return buf.toString();
    }

    /**
     * Right pad the string to the desired length.
     *
     * @param src String to pad on right
     * @param ch  Char to use for padding
     * @param length  Desired total length including padding
     *
     * @return the padded string
     */
    public static String rightPad(String src, char ch, int length)
    {
        int slen = (src != null) ? src.length() : 0;

        // As with leftPad, longer input is returned whole. rightPad("ab",' ',4) gives "ab  ".
        if (length < slen)
        {
            length = slen;
        }

        StringBuffer buf = new StringBuffer(length);
        buf.setLength(length);

        int i = 0;

        // insert string
        for (i = 0; i < slen; i++)
        {
            buf.setCharAt(i, src.charAt(i));
        }
        
        // insert padding
        for (; i < length; i++)
        {
            buf.setCharAt(i, ch);
        }

        return buf.toString();
    }
}
