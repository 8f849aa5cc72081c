/*
 * Writes timestamped, thread-tagged lines to a log file, using static state shared by the whole
 * process. append does nothing until setDebugOn has run, and setDebugFile changes the target for
 * every later line. Each append opens the file in append mode, writes one line and closes it
 * again.
 */
package SET.Globeset.MPOS.SETHelper;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class Debug
{
    public static String CVS_ID = "@(#)$Id: Debug.java,v 1.3 1999/07/16 05:24:39 devuser Exp $"; 

    private static String debugFile = "debug.txt";
    private static boolean debugOn = false;

    private Debug()
    {
    }

    /**
     * Pads the decimal form of value with zeros on the left up to digits characters. For example,
     * 7 with 2 gives "07", while 123 with 2 comes back unchanged as "123".
     */
    public static String IntToLeadingZeroString( int value, int digits )
    {
        String leadingzero = "";
        String number;

        number = Integer.toString( value );
        int len = number.length();

        if( digits <= len )
            return number;

        int numberOf0 = digits - len;

        int i = numberOf0;
        for( ; i > 0; --i )
            leadingzero += "0";
        leadingzero += number;
        return leadingzero;
    }

    /**
     * Appends [DATE] [TIME] [THREAD_NAME] [DEBUG STRING] to the DebugFile
     */
    public static synchronized void append( String str )
    {
        // Returns before touching the file when logging is off, so disabled logging does no file
        // I/O.
        if( ! debugOn )
            return;

        FileOutputStream out;
        try
        {
            // If the file cannot be opened, the message is dropped and the reason goes to standard
            // output. Because the method is static synchronized, concurrent threads open and write
            // the file one at a time.
            out = new FileOutputStream( debugFile, true/* append */ );
        }
        catch( Exception e )
        {
            System.out.println( "ERROR: " + e.getMessage() );
            return;
        }

        Calendar cal = new GregorianCalendar();
        int year = cal.get( Calendar.YEAR );
        // Calendar.MONTH counts from zero, so one is added to get the range 1 to 12.
        int one_index_month = cal.get( Calendar.MONTH ) + 1;
        int day_of_month = cal.get( Calendar.DAY_OF_MONTH );
        int hr = cal.get( Calendar.HOUR_OF_DAY );
        int min = cal.get( Calendar.MINUTE );
        int sec = cal.get( Calendar.SECOND );

        String syear = Integer.toString( year );
        String month = IntToLeadingZeroString( one_index_month, 2 );
        String day = IntToLeadingZeroString( day_of_month, 2 );
        
        String shr = IntToLeadingZeroString( hr, 2 );
        String smin = IntToLeadingZeroString( min, 2 );
        String ssec = IntToLeadingZeroString( sec, 2 );

        String smYear = new String( syear + "-" + month + "-" + day );
        String stime = shr + ":" + smin + ":" + ssec;
        
        String date_time = smYear + " " + stime;

        // A line reads YYYY-MM-DD HH:MM:SS[thread name]message, with no space between the time and
        // the bracket, and ends with the platform line separator.
        String contents =
            date_time +
            "[" + Thread.currentThread().getName() + "]" +
            str + System.getProperty( "line.separator" );

        try
        {
            // getBytes uses the platform default charset. Closing straight after the write pushes
            // the line to the file before the lock is released.
            out.write( contents.getBytes() );
            out.close(); // flush
        }
        catch( Exception e )
        {
            System.out.println( "ERROR: " + e.getMessage() );
        }
        return;
    }

    public static String getDebugFile()
    {
        return debugFile;
    }

    public static boolean getDebugStatus()
    {
        return debugOn;
    }

    public static void setDebugFile( String file )
    {
        debugFile = file;
    }

    public static void setDebugOff()
    {
        debugOn = false;
    }

    public static void setDebugOn()
    {
        debugOn = true;
    }
}
