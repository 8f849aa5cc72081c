package QSI.util;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The error log, error.log in the current context's log directory, that
 * level 0 session log messages also reach.
 */
public class ErrorLogFile
{
    /**
     * Error log files, keyed by context log directory
     */
    private static Hashtable m_lookup = new Hashtable();

    public synchronized static void append(String s)
    {
        // Logs are keyed by the context's log directory, so each context writes its own error.log.
        String key = AppContext.getContextLogDir().getPath();
        LogFile log = (LogFile) m_lookup.get(key);
        if (log == null)
        {
            // maxFiles 1 and append true: one file is kept, and it is added to across restarts.
            log = new LogFile(LogFile.BASEFILE_PATH, "error", LogFile.BASEFILE_EXTENSION, 1, true);
            m_lookup.put(key, log);
        }
        try
        {
            // Each line carries the session id of the current context before the text.
            log.append(0, null, AppContext.getContext(AppContext.SESSION_ID_TAG) + "|" + s);
        }
        catch (IOException e)
        {
            // A write failure is reported on stderr with the text, and not thrown to the caller.
            System.err.println("IOException in appending error log file - " + s);
        }
    }
}
