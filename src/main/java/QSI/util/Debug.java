package QSI.util;

/**
 * Holds the debug level that SessionLogFile filters messages by: a message
 * is logged when its level is at or under this one (0 errors, 1 warnings,
 * 2 routine, 3 detail).
 */
public class Debug
{
    /**
     * Zero: debugging off, only errors are logged.
     */
    private static int m_debugLevel = 0;

    public static int getDebugLevel()
    {
        return m_debugLevel;
    }

    public static void setDebugLevel(int level)
    {
        // The value is not checked. A negative level logs nothing, and one over 3 logs everything.
        m_debugLevel = level;
    }
}
