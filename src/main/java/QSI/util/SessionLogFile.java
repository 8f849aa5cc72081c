package QSI.util;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Appends messages to a session log file kept per application context
 * and, when enabled, logs errors and warnings to the NT event log.
 */
public final class SessionLogFile
{
    /**
     * Check in version
     */
    public static String CVS_ID = "@(#)$Id: SessionLogFile.java,v 1.16 2000/03/21 23:44:23 dean Exp $";

    /**
     * Master Properties File
     */
    private static final String CONFIG_FILE = "setup.properties";

    // The enabling tag.
    private static final String ENABLEEVENTLOGGING_TAG = "EnableEventLogging";

    // The default value for enabling logging.
    private static final boolean DEFAULT_ENABLEEVENTLOGGING = false;

    // The default name for the unc server name
    private static final String UNC_SERVER_NAME = "";

    // The default name for the NT event log.
    private static final String SOURCE_NAME = "QSI Application";

    // NT event log message id for errors
    private static final int ERROR_MSG_ID = 0xC0001000;

    // NT event log message id for warnings
    private static final int WARN_MSG_ID = 0x80001001;


    // separator for log message fields
    private static final String SEP = "|";

    /**
     * Session log files, keyed by context directory
     */
    private static Hashtable m_lookup;

    // Guards against appending recursively
    private static boolean m_recurse;

    /**
     * A Hashtable cannot hold null keys. append and close therefore map a missing context
     * directory to the key "null".
     */
    static
    {
        m_lookup = new Hashtable();
        m_recurse = false;
    }


    private LogFile m_log;
    private boolean m_logEvents;
    private EventLog m_ntLog = null;   // The local reference to the NT event log object.
    /**
     * Zero means no event log handle is open. Writing and closing both check this value first.
     */
    private int m_hLog = 0x00000000;       // The local handle for the NT event log.


    /**
     * A private constructor so that no class can construct this.
     */
    private SessionLogFile()
    {
        // One rolling session log file is created for each context. The options passed here are
        // not described in this class.
        m_log = new LogFile(
                LogFile.BASEFILE_PATH,
                LogFile.BASEFILE_NAME,
                LogFile.BASEFILE_EXTENSION,
                12,
                true);

        // Event logging is decided once per instance, when the first append for its context
        // creates it.
        openNTEventLog();
    }

    /**
     * This method appends a new message to the application's session log.
     * Errors are also written to the error log.
     *
     * <br>
     * <br>
     *
     * If the processing of the method recurses back into the method, the recursion is aborted.
     *
     *
     * @param type the debug level of the message
     *
     * @param s the message
     *
     */
    public synchronized static void append(int type, String s)
    {
        // Only display/log if the logType is set appropriately.
        if (type > Debug.getDebugLevel())
        {
            // Messages above the configured debug level are dropped before any logging or
            // recursion checks.
            return;
        }

        // ErrorLogFile or the log file may log again through this method. Such a nested call
        // returns without writing, rather than recursing.
        if (m_recurse)
        {
            return; // break execution, you've recursed back in here
        }

        m_recurse = true;

        // level 0 is an error
        if (type == 0)
        {
            // Errors go to the error log even if the session log write below fails.
            ErrorLogFile.append(s);
        }


        try
        {
            // Each context directory gets its own SessionLogFile, created lazily on its first
            // message.
            String contextDir = (String) AppContext.getContext("contextDir");
            contextDir = (contextDir != null) ? contextDir : "null";

            SessionLogFile l = (SessionLogFile) m_lookup.get(contextDir);

            if (l == null)
            {
                l = new SessionLogFile();
                m_lookup.put(contextDir, l);
            }

            // append a log string that contains the sessionId field
            l.m_log.append(
                type,
                null,
			    AppContext.getContext("sessionId") +
					   SEP + AppContext.getContext("exeId") + SEP + s);

            // The session line has the form sessionId|exeId|message, but only the bare message
            // goes to the event log.
            l.appendToNTEventLog(type, s);
        }
        catch (IOException t)
        {
            // If there's an IO exception when accessing the log file,
            // send this to the console
            System.err.println("IOException in appending session log file - " + s);
        }

        // The flag is cleared only after the write, so calls made from inside the write are
        // ignored.
        m_recurse = false;

    }

    /**
     * Appends an object belonging to the QsiError class to the session log.
     *
     * @param QsiError e
     *
     */
    public static void append(QsiError e)
    {
        SessionLogFile.append(e, null);
    }

    /**
     * Appends an object belonging to the QsiError class to the session log, and an additional String.
     * The class performs toString() on the object passed in.
     *
     * @param QsiError e
     * @Param Object o, the Object to toString
     *
     */
    public static void append(QsiError e, Object o)
    {
        // An optional detail is appended after ": ". A null detail leaves the message as it is.
        String s = e.getLogString();
        if (o != null)
        {
            s += ": " + o.toString();
        }

        // levels: 0 error, 1 warning, 2 routine
        if (e.isError())
        {
            append(0, s);
        }
        else if (e.isWarning())
        {
            append(1, s);
        }
        else
        {
            append(2, s);
        }
    }


    /**
     * Appends a String to the current log at level 3.
     *
     * @param String s
     *
     */
    public static void append(String s)
    {
        // Plain strings are logged at level 3, which is below routine QsiError messages in
        // importance.
        append(3, s);
    }

    /**
     * Logs an events to the NT Event Log. Currently, only errors and warnings are
     * logged.
     *
     * @param type the type of event that occurred
     * @param s the string to log
     *
     */
    private void appendToNTEventLog(int type, String s)
    {
        if (m_logEvents && m_hLog != 0x00000000)
        {
            // Only levels 0 (error) and 1 (warning) are written to the NT event log.
            if (type <= 1)
            {
                String[] strings = new String[2];
                strings[0] = new String(s);

                strings[1] = null;
                byte[] byteData = new byte[0];

                // Determine what type of event this is.
                int typeEvent = 0;
                // The message resource id to use when logging the event.
                int dwEventId = 0;

                // Depending on the type of message, change the msg id and
                // type of event.
                switch (type)
                {
                    case 0:
                        // Set values for ERROR to be recorded in the
                        // NT Event Log.
                        typeEvent = 1;
                        dwEventId = ERROR_MSG_ID;
                        break;
                    case 1:
                        // Set values for WARNING to be recorded in the
                        // NT Event Log.
                        typeEvent = 2;
                        dwEventId = WARN_MSG_ID;
                    // Any other type leaves typeEvent and dwEventId at 0, but only types 0 and 1
                    // reach this switch.
                    default:
                        break;
                }

                short wEventCategory = AppContext.getExeCatID();
                m_ntLog.writeEventLog(m_hLog, (short) typeEvent, wEventCategory, dwEventId, (short)1, 0, strings, byteData);
            }
        }
    }

    /**
     * Closes the session log file.  This method should always be called when
     * the application exits.
     *
     */
    public synchronized static void close()
    {
        try
        {
            String contextDir = (String) AppContext.getContext("contextDir");
            contextDir = (contextDir != null) ? contextDir : "null";

            SessionLogFile l = (SessionLogFile) m_lookup.get(contextDir);
            if (l != null)
            {
                try
                {
                    l.m_log.close();
                }
                finally
                {
                    l.closeNTEventLog();

                    // Removing the entry means a later append for this context opens a new log file.
                    m_lookup.remove(contextDir);
                }
            }
        }
        catch (IOException t)
        {
            // If there's an IO exception when accessing the log file,
            // send this to the console
            System.err.println("IOException in closing session log file");
        }

    }

    /********************* Private Helper Methods ********************/

    /** Closes and releases the NT event log. */
    private void closeNTEventLog()
    {
        if (m_hLog != 0x00000000)
        {
            m_ntLog.closeEventLog(m_hLog);
            // The handle is reset so a second close does nothing.
            m_hLog = 0x00000000;
        }
    }

    /**
     * Reads the event logging setting from the master properties file
     * and, if enabled, opens the Windows NT Event Log.
     *
     */
    private void openNTEventLog()
    {
        // Get the enable logging flag.
        QSI.util.PropertyFile configFile = new QSI.util.PropertyFile(AppContext.getContextConfigDir(),  CONFIG_FILE);

        // This is read from setup.properties in the context config directory. Logging is off when
        // the key is absent.
        m_logEvents = configFile.getBoolean(SessionLogFile.ENABLEEVENTLOGGING_TAG, SessionLogFile.DEFAULT_ENABLEEVENTLOGGING);

        // Try to open an NT Event log only if it was enabled.
        if (m_logEvents)
        {
            m_ntLog = new EventLog(); // Create a reference to the NT event log.
            // A returned handle of 0 leaves logging disabled in effect, because appendToNTEventLog
            // checks the handle.
            m_hLog = m_ntLog.openEventLog(SessionLogFile.UNC_SERVER_NAME, SessionLogFile.SOURCE_NAME); // obtains a reference to the NT event log for this app.
        }
    }

}
