package QSI.util;

import java.io.IOException;

/**
 * Stand-in for the Windows NT event log, a Windows host service this
 * platform lacks. Events are appended to event.log in the current
 * context's log directory, one line each: type, category, event id and
 * the strings.
 */
public class EventLog
{
    private LogFile m_log = null;

    /**
     * @return a handle, never 0
     */
    public int openEventLog(String uncServerName, String sourceName)
    {
        m_log = new LogFile(LogFile.BASEFILE_PATH, "event", LogFile.BASEFILE_EXTENSION, 1, true);
        return 1;
    }

    public boolean writeEventLog(int hLog, short type, short category, int eventId,
                                 short numStrings, int dataSize, String[] strings, byte[] data)
    {
        StringBuffer line = new StringBuffer();
        line.append(type).append('|').append(category).append('|').append(Integer.toHexString(eventId));
        for (int i = 0; i < numStrings && i < strings.length; i++)
        {
            line.append('|').append(strings[i]);
        }
        try
        {
            m_log.append(type, null, line.toString());
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public void closeEventLog(int hLog)
    {
        try
        {
            m_log.close();
        }
        catch (IOException e)
        {
        }
    }
}
