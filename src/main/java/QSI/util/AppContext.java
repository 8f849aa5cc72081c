package QSI.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Application Context. Singleton class, provides a root directory as well as
 * per-thread context information.
 * 
 */
public class AppContext {

    /**
     * CVS Id.
     * 
     */
    public static String CVS_ID = "@(#)$Id: AppContext.java,v 1.31 2000/04/20 00:25:35 user1 Exp $";

    /**
     * Root directory.
     * 
     */
    private static File m_root = new File(findRoot());

    /**
     * Root context file.
     * 
     */
    private static final String ROOT_FILE = "QSI.properties";

    /**
     * Root context tag.
     * 
     */
    private static final String ROOT_TAG = "QSIRoot";

    /**
     * Thread context directory.
     * 
     */
    private static Hashtable m_context = new Hashtable();

    /**
     * Call count.
     * 
     */
    private static int m_callCount = 0;

    /**
     * Number of calls before purging thread context.
     * 
     */
    private static final int PURGE_COUNT = 100;

    /**
     * Configuration sub-directory name.
     * 
     */
    protected static final String CONFIG_DIR = "config";

    /**
     * Log file sub-directory name.
     * 
     */
    protected static final String LOG_DIR = "log";

    /**
     * Context directory relative to root.
     * 
     */
    public static final String CONTEXT_DIR_TAG = "contextDir";

    /**
     * Executable Id.
     * 
     */
    public static final String EXE_ID_TAG = "exeId";

    /**
     * Executable Id. Payment Server.
     * 
     */
    public static final String EXE_ID_PAYGATEWAY = "PAY";

    /**
     * Executable Id. SSL Member Gateway Service.
     * 
     */
    public static final String EXE_ID_SSLGATEWAY = "SSL";

    /**
     * Executable Id. Direct Payment Send.
     * 
     */
    public static final String EXE_ID_DIRECTPAYMENTSEND = "DPS";

    /**
     * Executable Id. Payment Server SysAdmin.
     * 
     */
    public static final String EXE_ID_SYSADMIN = "PSA";

    /**
     * Executable Id. Direct Response
     * 
     */
    public static final String EXE_ID_DRTHREAD = "DRT";

    /**
     * Executable Id. Merchant Query.
     * 
     */
    public static final String EXE_ID_MERCHANTQUERY = "PMQ";

    /**
     * Executable Id. Merchant Detail
     * 
     */
    public static final String EXE_ID_MERCHANTDETAIL = "PMD";

    /**
     * Executable Id. Direct Acknowledgement Response
     * 
     */
    public static final String EXE_ID_DIRECTACK = "ACK";

    /**
     * Executable Id. Mondex Response
     * 
     */
    public static final String EXE_ID_MONDEX = "MDX";

    /**
     * Executable Id. Remote Gateway Service Response
     * 
     */
    public static final String EXE_ID_REMOTEGWSRV = "RGW";
    
    /**
     * Executable Id. Loyalty Service
     * 
     */
    public static final String EXE_ID_LOYALTY = "LOY";

    /**
     * Executable Id Category Id. Payment Server.
     * 
     */
    public static final short EXE_CATID_PAYGATEWAY = 1;

    /**
     * Executable Id Category Id. SSL Member Gateway Service.
     * 
     */
    public static final short EXE_CATID_SSLGATEWAY = 2;

    /**
     * Executable Id Category Id. Direct Payment Send.
     * 
     */
    public static final short EXE_CATID_DIRECTPAYMENTSEND = 4;

    /**
     * Executable Id Category Id. Payment Server SysAdmin.
     * 
     */
    public static final short EXE_CATID_SYSADMIN = 5;

    /**
     * Executable Id Category Id. Direct Response Thread.
     * 
     */
    public static final short EXE_CATID_DRTHREAD = 6;

    /**
     * Executable Id Category Id. MerchantQuery.
     * 
     */
    public static final short EXE_CATID_MERCHANTQUERY = 7;

    /**
     * Executable Id Category Id. MerchantDetail.
     * 
     */
    public static final short EXE_CATID_MERCHANTDETAIL = 8;

    /**
     * Executable Id Category Id. Direct Acknowledgement Response Thread.
     * 
     */
    public static final short EXE_CATID_DIRECTACK = 9;

    /**
     * Executable Id Category Id. Mondex Response Thread.
     * 
     */
    public static final short EXE_CATID_MONDEX = 10;
    
    /**
     * Executable Id Category Id. Remote Gateway Service Response.
     * 
     */
    public static final short EXE_CATID_REMOTEGWSRV = 11;

    /**
     * Context User Name.
     * 
     */
    public static final String USER_NAME_TAG = "userName";

    /**
     * Context Session Id.
     * 
     */
    public static final String SESSION_ID_TAG = "sessionId";

    /**
     * Version file
     * 
     */
    private static final String VERSION_FILE = "Version.properties";

    /**
     * Payment Server version Tag
     * 
     */
    private static final String SERVER_VERSION_TAG = "ServerVersion";

    /**
     * Payment Server Build Tag
     * 
     */
    private static final String SERVER_BUILD_TAG = "ServerBuild";

    /**
     * Payment Server Date Tag
     * 
     */
    private static final String SERVER_DATE_TAG = "ServerDate";

    /**
     * Payment Client version Tag
     * 
     */
    private static final String CLIENT_VERSION_TAG = "ClientVersion";

    /**
     * Payment Client Build Tag
     * 
     */
    private static final String CLIENT_BUILD_TAG = "ClientBuild";

    /**
     * Payment Client Date Tag
     * 
     */
    private static final String CLIENT_DATE_TAG = "ClientDate";

    /**
     * Version
     * 
     */
    private static String m_version;

    /**
     * Version String as Integer
     */
    private static int m_versionNumber = 0;

    /**
     * Prevent construction.
     * 
     */
    private AppContext() {
    }

    /**
     * Clears any context information for this thread.
     * 
     */
    public static void clearContext() {
        // Each thread's context is keyed by its Thread object, so this only drops the calling
        // thread's entry; other threads are never touched here.
        m_context.remove(Thread.currentThread());
    }

    /**
     * Find the ROOT directory.
     * <p>
     * Tries to locate in the current directory, or in any of java.class.path.
     * 
     * @return String
     */
    private static String findRoot() {

        String root;

        // try the current directory first
        String directory = System.getProperty("user.dir");

        // The working directory wins over every classpath entry, so a QSI.properties there shadows
        // any found on the classpath.
        if ((root = findRoot0(new File(directory))) != null) {
            return root;
        }

        // directory did not exist, or QSI.properties did not exist in directory,
        // try CLASSPATH
        String classPath = System.getProperty("java.class.path");
        String separator = System.getProperty("path.separator");
        for (StringTokenizer tokenizer = new StringTokenizer(classPath, separator); tokenizer
                .hasMoreTokens(); ) {
            // Classpath entries are tried in their listed order and the first directory holding a
            // readable file with a QSIRoot entry wins; jar files are skipped by the isDirectory
            // test.
            File directoryFile = new File(tokenizer.nextToken());
            if (directoryFile.isDirectory()) {
                if ((root = findRoot0(directoryFile)) != null) {
                    return root;
                }
            }
        }

        // failed to locate QSI.properties file
        throw new Error("cannot locate QSI root directory");
    }

    /**
     * Try to find the QSI.properties file in the <code>directory</code> and
     * read the root (non null if found).
     * 
     * @param directory
     *            java.io.File
     * @return String
     */
    private static String findRoot0(File directory) {

        // create configuration file object
        File file = new File(directory, ROOT_FILE);

        // Every probed location is printed to standard error during class initialization, before
        // any logging setup is possible.
        System.err.println("looking for " + file.getAbsolutePath());

        // read root from file
        try {

            Properties properties = new Properties();
            // A file that exists but lacks QSIRoot returns null so the search moves on.
            FileInputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }

            String root = properties.getProperty(ROOT_TAG);

            if (root != null) {
                System.err.println("found " + ROOT_TAG + " entry in "
                        + file.getAbsolutePath() + ": " + root);
            } else {
                System.err.println("cannot find " + ROOT_TAG + " entry in "
                        + file.getAbsolutePath());
            }

            return root;
        } catch (FileNotFoundException e) {
            // A missing or unreadable file is treated the same as an absent entry: null, so the
            // caller keeps searching.
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the context object for the current thread, or <code>null</code>
     * if no corresponding entry was found.
     * 
     * @param key
     *            Object
     * @return Object
     */
    public static Object getContext(Object key) {
        // Returns null both when this thread never set any context and when it set others but not
        // this key.
        Hashtable context = (Hashtable) m_context.get(Thread.currentThread());
        return context != null ? context.get(key) : null;
    }

    /**
     * Directory for the current context's configuration file.
     * 
     * @return java.io.File
     */
    public static File getContextConfigDir() {
        return new File(getContextDir(), CONFIG_DIR);
    }

    /**
     * Root directory for the current context.
     * 
     * @return java.io.File
     */
    public static File getContextDir() {
        // The contextDir value is resolved under the root, so "PaymentServer" with root C:\QSI
        // gives C:\QSI\PaymentServer; with no value set the root itself is the context directory.
        String contextDir = (String) getContext(CONTEXT_DIR_TAG);
        return contextDir != null ? new File(getRootDir(), contextDir)
                : getRootDir();
    }

    /**
     * Directory for the current context's log file.
     * 
     * @return java.io.File
     */
    public static File getContextLogDir() {
        return new File(getContextDir(), LOG_DIR);
    }

    /**
     * Get the currently executing executable categoryId
     * 
     */
    public static short getExeCatID() {
        // Zero is returned for no exe id and for ids without a mapping here, which includes ACK,
        // MDX, RGW and LOY even though some have category constants.
        short catID = 0;

        String exeID = (String) getContext(AppContext.EXE_ID_TAG);
        // These are reference comparisons, so a match happens only when the stored string is the
        // same object as the constant, e.g. when the caller passed AppContext.EXE_ID_PAYGATEWAY
        // itself; an equal string built at run time yields 0.
        if (exeID == EXE_ID_PAYGATEWAY)
            catID = EXE_CATID_PAYGATEWAY;
        else if (exeID == EXE_ID_SSLGATEWAY)
            catID = EXE_CATID_SSLGATEWAY;
        else if (exeID == EXE_ID_DIRECTPAYMENTSEND)
            catID = EXE_CATID_DIRECTPAYMENTSEND;
        else if (exeID == EXE_ID_SYSADMIN)
            catID = EXE_CATID_SYSADMIN;
        else if (exeID == EXE_ID_DRTHREAD)
            catID = EXE_CATID_DRTHREAD;
        else if (exeID == EXE_ID_MERCHANTQUERY)
            catID = EXE_CATID_MERCHANTQUERY;
        else if (exeID == EXE_ID_MERCHANTDETAIL)
            catID = EXE_CATID_MERCHANTDETAIL;

        return catID;
    }

    /**
     * Root directory.
     * 
     * @return File
     */
    public static File getRootDir() {
        // Fixed once at class load; if no root was found, class initialization has already failed
        // with an Error.
        return m_root;
    }

    /**
     * Path relative to ROOT directory.
     * 
     * @param path
     *            String
     * @return String
     */
    public static String getRootPath(String path) {
        return new File(getRootDir(), path).getPath();
    }

    /**
     * Returns the application version.
     * 
     * @return String
     */
    public static String getVersion() {

        // Cached in a static field on first call, so the version comes from whichever thread's
        // context directory called first, and later context changes are ignored.
        if (m_version == null) {

            // read from property file
            PropertyFile propertyFile = new PropertyFile(getContextConfigDir(),
                    VERSION_FILE);
            StringBuffer buffer = new StringBuffer(80);
            String value;

            // Server tags take precedence; client tags are read only when ServerVersion is absent.
            // With neither present the cached result is an empty string.
            if ((value = propertyFile.getString(SERVER_VERSION_TAG)) != null) {

                buffer.append("PaymentServer version ");
                buffer.append(value);

                // append build
                //
                if ((value = propertyFile.getString(SERVER_BUILD_TAG)) != null) {

                    // Build and date are shown only in nesting order: a date without a build is
                    // never printed, e.g. "PaymentServer version 2.1 (build 45 d)".
                    buffer.append(" (build ");
                    buffer.append(value);

                    // append date
                    //
                    if ((value = propertyFile.getString(SERVER_DATE_TAG)) != null) {
                        buffer.append(' ');
                        buffer.append(value);
                    }

                    // append ')'
                    //
                    buffer.append(')');
                }

            } else {

                // try payment client
                //
                if ((value = propertyFile.getString(CLIENT_VERSION_TAG)) != null) {

                    buffer.append("PaymentClient version ");
                    buffer.append(value);

                    // append build
                    //
                    if ((value = propertyFile.getString(CLIENT_BUILD_TAG)) != null) {

                        buffer.append(" (build ");
                        buffer.append(value);

                        // append date
                        //
                        if ((value = propertyFile.getString(CLIENT_DATE_TAG)) != null) {
                            buffer.append(' ');
                            buffer.append(value);
                        }

                        // append ')'
                        //
                        buffer.append(')');
                    }

                }
            }

            m_version = buffer.toString();

        }

        return m_version;
    }

    /**
     * Get a version string from the Version.properties file and pack its
     * dot-separated parts, 10 bits each, into an integer.
     * 
     * @return int
     */
    public static synchronized int getVersionNumber() {

        // Zero doubles as the "not yet computed" marker, so a version that packs to 0 is
        // recomputed on every call.
        if (m_versionNumber == 0) {
            // Get the version number
            // read from property file
            PropertyFile propertyFile = new PropertyFile(getContextConfigDir(),
                    VERSION_FILE);
            String value = propertyFile.getString(SERVER_VERSION_TAG);
            // If neither version tag exists, value stays null and the tokenizer below throws.
            if (value == null)
                value = propertyFile.getString(CLIENT_VERSION_TAG);

            m_versionNumber = 0;
            StringTokenizer token = new StringTokenizer(value, ".");
            int temp;
            while (token.hasMoreTokens()) {
                // Each dot-separated part must parse as an integer or a NumberFormatException
                // escapes.
                temp = new Integer(token.nextToken()).intValue();
                // Build an integer out of the version
                m_versionNumber = m_versionNumber << 10 | temp;
            }
        }

        return m_versionNumber;
    }

    /**
     * Unit test method.
     * 
     * @param arguments
     *            String[]
     */
    public static void main(String[] arguments) {

        // initialize success indicator
        //
        boolean success = true;

        try {

            // test directories
            //
            success &= getRootDir().toString().equals("C:\\QSI");

            // test context directories
            //
            setContext(CONTEXT_DIR_TAG, "PaymentServer");
            // Non-short-circuit & keeps every path check evaluated. The expected paths use a fixed
            // Windows root, so they match only on that layout.
            success &= ((String) getContext(CONTEXT_DIR_TAG))
                    .equals("PaymentServer")
                    & getContextDir().toString().equals(
                            "C:\\QSI\\PaymentServer")
                    & getContextConfigDir().toString().equals(
                            "C:\\QSI\\PaymentServer\\config")
                    & getContextLogDir().toString().equals(
                            "C:\\QSI\\PaymentServer\\log");

            // test version
            //
            System.out.println(getVersion());

            // print success/failure status
            //
            if (success) {
                System.out.println("UNIT TEST SUCCEEDED");
            } else {
                System.out.println("**** UNIT TEST FAILED");
            }

        } catch (Exception e) {
            System.out.println("exception: " + e.getClass().getName() + ": "
                    + e.getMessage());
        }

    }

    /**
     * Scan context for non-alive threads and removes associated context.
     * 
     */
    private static void purgeContextDir() {
        // Threads that ended without calling clearContext leave their maps here until this sweep
        // finds them dead.
        for (Enumeration enumeration = m_context.keys(); enumeration
                .hasMoreElements();) {
            Thread thread = (Thread) enumeration.nextElement();
            if (!thread.isAlive()) {
                // Removal happens during the key enumeration of a Hashtable; Hashtable key
                // enumerations do not fail fast, so this does not throw
                // ConcurrentModificationException.
                m_context.remove(thread);
            }
        }
    }

    /**
     * Add or replace the context object for the current thread. If the context
     * doesn't exist, create it.
     * 
     * @param key
     *            Object the context key specific to the context object being
     *            set
     * @param value
     *            Object the context object being set
     */
    public static void setContext(Object key, Object value) {

        // purge context
        //
        if (++m_callCount >= PURGE_COUNT) {
            // The sweep runs on every 100th call to setContext across all threads. The counter is
            // a plain static int updated without synchronization, so concurrent callers can repeat
            // a sweep, and one that passes 100 still sweeps.
            purgeContextDir();
            m_callCount = 0;
        }

        // find the context
        //
        Hashtable context = (Hashtable) m_context.get(Thread.currentThread());

        // no existing context
        //
        if (context == null) {

            // create a new context
            //
            context = new Hashtable();

            // register new context
            //
            m_context.put(Thread.currentThread(), context);
        }

        // set the context
        //
        context.put(key, value);
    }

}
