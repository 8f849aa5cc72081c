/*
 * Runs a TCP server that starts one IncomingSETHelper thread for each accepted connection. main
 * builds the server from the command line, registers it with ServiceStopper when the OS name
 * starts with WIN, and starts it. run then parses the arguments, makes the wakeup root absolute,
 * opens the listening socket, logs a banner of class version strings gathered by reflection, and
 * accepts connections without end. processArgs must run before any logging, because that is where
 * debug output is switched on and its file chosen.
 */
package SET.Globeset.MPOS.SETHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

public class SETHelper extends Thread implements Stopable
{
    public static String CVS_ID = "@(#)$Id: SETHelper.java,v 1.8 1999/12/21 04:23:22 devuser Exp $"; 
    /**
     * Simple class names read by getCVSVersions, listed in banner order. Each must name a class in
     * this package that has a static String field named by CVS_ID_FIELD; otherwise its banner line
     * shows the exception instead of a version.
     */
    public static String[] classesInPackage =
    {
        "SETHelper",
        "ByteBuffer",
        "Debug",
        "IncomingSETHelper",
        "SETProvider",
        "SETContext",
        "SETSdkMethods",
        "TypeHolder",
        "ServiceStopper",
        "Stopable"
    };

    public static String CVS_ID_FIELD = "CVS_ID"; // this must be in sync with
                                                  // the static field name above

    //-------------------------------------------------------------------------
    //-------------------------- M P O S   S E R V E R ------------------------
    //-------------------------------------------------------------------------

    protected int listenPort = 11257;
    /**
     * Replaced by -wakeuproot, then turned into an absolute path before it is passed to each
     * connection thread.
     */
    protected String wakeupRoot = ".";

    /**
     * Log file used when -debug is not followed by a file name.
     */
    protected String debugFile = "sethelper_debug.txt";

    /**
     * Overwritten on every accept; each connection thread keeps its own reference, taken when it
     * is constructed.
     */
    private Socket pClientSocket = null;

    private String[] pArgs = null; // command line args

    private String usageStr =
        "Usage: SETHelper " +
        "-port <port> " +
        "-wakeuproot <dir> " +
        "-debug < file>";

    private String EOL = System.getProperty( "line.separator" );

    public SETHelper( String[] args )
    {
        pArgs = args;
    }

    /**
     * Builds one "Name: version" string per entry. The package comes from stripping the last
     * dotted part off this object's runtime class name, so SET.Globeset.MPOS.SETHelper.SETHelper
     * gives SET.Globeset.MPOS.SETHelper. Class.forName initializes each class, so the SETProvider
     * entry runs its native library load here.
     */
    private String[] getCVSVersions()
    {
        String[] versions = new String[classesInPackage.length];

        // initialize versions
        for( int i = 0; i < classesInPackage.length; ++i )
        {
            versions[i] = classesInPackage[i] + ": ";
        }

        // get and assemble version numbers
        for( int i = 0; i < classesInPackage.length; ++i )
        {
            if( classesInPackage[i] != null )
            {
                try
                {
                    String pkgName = this.getClass().getName();
                    int index = pkgName.lastIndexOf( '.' );
                    if( index > 0 )
                        pkgName = pkgName.substring( 0, index );

                    Field pField =
                        Class.forName(
                            pkgName + "." + classesInPackage[i] ).getDeclaredField( CVS_ID_FIELD );

                    // field is static, so I should not have to pass in an obj of the type to get the value of this field
                    String val = (String) pField.get( null );
                    versions[i] += val;
                }
                catch( Exception e )
                {
                    // Any Exception while loading a class or reading its field becomes that
                    // entry's version text, so one bad entry does not stop the others.
                    versions[i] += e;
                }
            }
        }
        return versions;
    }

    /**
     * Usage: SETHelper -port <port> -wakeuproot <dir> -debug < file>
     */
    public static void main( String[] args )
    {
        try
        {
            SETHelper server = new SETHelper( args );
            // this will setup NT service stopper so I can stop server
            // when I get the stop service OS signal
            String os = System.getProperty( "os.name" );
            if( os.toUpperCase().startsWith( "WIN" /* WINDOWS */ ) )
            {
                ServiceStopper.stop( server );
            }
            server.start();
        }
        catch( Exception e )
        {
            System.err.println( "ERROR: " + e.getMessage() );
        }
    }

    /**
     * Called when the NT service (set up in the main method) gets a stop signal.
     * This must throw no exceptions!
     */
    public void onServiceStop()
    {        
    }

    public int timeToWait()
    {
        return 0;
    }

    /**
     * Reads args[i] as the port, where i is the index just after -port. A non-numeric value such
     * as "-port abc" leaves port at 0 and fails the greater-than-0 check; accepted values run from
     * 1 to 65535.
     */
    private int parsePort( int i, String[] args ) throws Exception
    {
        int port = 0;
        if( i >= args.length )
            throw new Exception( "Expected numeric argument after -port" + EOL + usageStr );
        try
        {
            port = Integer.parseInt( args[i] );
        }
        catch( NumberFormatException e )
        {
        }
        if( port <= 0 )
            throw new Exception(
                "Value for -port must greater than 0 [" + args[i] + "]" + EOL + usageStr );
        if( port > 65535 )
            throw new Exception(
                "Value for -port must be less than 65536 [" + args[i] + "]" + EOL + usageStr );
        return port;
    }

    /**
     * Returns the argument at i, or null when the flag was the last argument.
     */
    private String parseString( int i, String[] args )
    {
        if( i >= args.length )
            return null;
        return args[i];
    }

    /**
     * Walks the arguments once, and each flag that takes a value moves i past that value. Only
     * -port is matched case-insensitively and empty strings are skipped; any other unknown
     * argument aborts with the usage text.
     */
    private void processArgs( String[] args ) throws Exception
    {
        for( int i = 0; i < args.length; ++i )
        {
            String arg = args[i];

            if( arg.equalsIgnoreCase( "-port" ) )
            {
                listenPort = parsePort( ++i, args );
            }
            else if( arg.equals( "-debug" ) )
            {
                Debug.setDebugOn();
                Debug.setDebugFile( debugFile );

                // The next argument is taken as the file name only if it exists and does not start
                // with "-". So "-debug -port 9000" keeps the default file and still processes
                // -port.
                if( args.length > i + 1  && !args[i+1].startsWith( "-" ) )
                {
                    String s = parseString( ++i, args );
                    if( s != null )
                        Debug.setDebugFile( s );
                }
            }
            else if( arg.equals( "-wakeuproot" ) )
            {
                // Unlike -debug, this consumes the next argument even if it starts with "-". A
                // missing value leaves the default root.
                String s = parseString( ++i, args );
                if( s != null )
                {
                    wakeupRoot = s;
                    // A relative name is checked against the current working directory, the same
                    // base that setAbsoluteWakeupDir later prepends.
                    if( !( new File( s ) ).isDirectory() )
                    {
                        throw new Exception(
                            "Bad Directory: [" + s + "]" + EOL +
                            usageStr );
                    }
                }
            }
            else if( !arg.equals( "" ) )
            {
                throw new Exception(
                    "Unrecognized argument: [" + args[i] + "]" + EOL +
                    usageStr );
            }
        }        
    }

    public void run()
    {
        // Both stream buffers and each connection's read array use this size.
        final int BUFFERSIZE = 4*1024; // buffer size

        ServerSocket serverSocket = null;
        BufferedInputStream bsin;
        BufferedOutputStream bsout;
        try
        {
            // Arguments are parsed on this thread, so a bad argument ends run with an ERROR line
            // on standard error rather than failing in main.
            processArgs( pArgs );
            wakeupRoot = setAbsoluteWakeupDir( wakeupRoot );

            String[] versions = getCVSVersions();
            // The banner is logged only after the port is bound, so a bind failure produces
            // nothing but the standard-error message.
            serverSocket = new ServerSocket( listenPort );
            Debug.append( "**********************************************************************" );
            for( int i = 0; i < versions.length; ++i )
            {
                Debug.append( "* " + versions[i] );
            }
            Debug.append( "* SET Helper Server is now listening on port " + listenPort );
            Debug.append( "* Wakeup Root Directory set to '" + wakeupRoot + "'" );
            Debug.append( "* Debug is " + Debug.getDebugStatus() + " and debug file is set to '" + Debug.getDebugFile() + "'" );
            Debug.append( "**********************************************************************" );

            IncomingSETHelper client = null;
            boolean loop = true;
            // Nothing sets loop to false, so the thread keeps accepting until accept itself
            // throws, which ends run through the outer catch.
            while( loop )
            {
                pClientSocket = serverSocket.accept();
                Debug.append( "Incoming connection established with " + pClientSocket.getInetAddress() + "..." );
                bsin = null;
                bsout = null;
                try
                {
                    bsin =
                        new BufferedInputStream( pClientSocket.getInputStream(), BUFFERSIZE );
                    bsout =
                        new BufferedOutputStream( pClientSocket.getOutputStream(), BUFFERSIZE );
                    client =
                        new IncomingSETHelper( wakeupRoot, pClientSocket, bsin, bsout, BUFFERSIZE );
                    client.start();
                }
                catch( Exception e )
                {
                    // A failure while preparing one connection is printed, and the loop goes on to
                    // the next accept.
                    e.printStackTrace();
                }
            }
        }
        catch( Exception e )
        {
            System.err.println( "ERROR: " + e.getMessage() );
        }
    }

    // this function will set the wakeupRoot to an absolute path if the
    // relative path is given.
    private String setAbsoluteWakeupDir( String wkuDir )
    {
        // Paths already in absolute form are returned as given: those with a leading file
        // separator, or a drive letter followed by ":" such as "D:". Anything else is prefixed
        // with the working directory, so "." under /opt/app becomes /opt/app/.
        if( wkuDir.startsWith( System.getProperty( "file.separator" ) ) )
            // UNIX
            return wkuDir;

        if( wkuDir.length() > 1 &&
            wkuDir.substring( 1, 2 ).equals( ":" ) ) // WINDOWS ( ex. "D:" )
            return wkuDir;

        return System.getProperty( "user.dir" ) +
            System.getProperty( "file.separator" ) + wkuDir;
    }
}
