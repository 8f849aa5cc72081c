package QSI.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log file kept in the current context's log directory. Each line holds
 * the time, the level and the text, separated by '|'.
 */
public class LogFile
{
    /**
     * A null path means the log directory of the current context.
     */
    public static final String BASEFILE_PATH = null;
    public static final String BASEFILE_NAME = "session";
    public static final String BASEFILE_EXTENSION = ".log";

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private File m_file;
    private boolean m_append;
    private PrintWriter m_out = null;

    /**
     * @param path the directory, or null for the context's log directory
     * @param name the file name
     * @param extension the file extension, with its dot
     * @param maxFiles the number of files kept; this log is never rotated, so one file is kept
     * @param append true to add to an existing file, false to start it anew
     */
    public LogFile(String path, String name, String extension, int maxFiles, boolean append)
    {
        // The directory is fixed now, from the context current at construction.
        File dir = (path != null) ? new File(path) : AppContext.getContextLogDir();
        m_file = new File(dir, name + extension);
        m_append = append;
    }

    /**
     * Appends one line; the file and its directory are made on the first line.
     */
    public synchronized void append(int level, String source, String text) throws IOException
    {
        if (m_out == null)
        {
            // The result of mkdirs() is not checked. A directory that cannot be made shows up as
            // the FileWriter failing.
            m_file.getParentFile().mkdirs();
            // The file is opened on the first line, so a log that is never written makes no file.
            m_out = new PrintWriter(new FileWriter(m_file, m_append));
        }
        String time;
        synchronized (DATE_FORMAT)
        {
            time = DATE_FORMAT.format(new Date());
        }
        // A null source leaves its field out: "time|level|text".
        m_out.println(time + "|" + level + "|" + (source != null ? source + "|" : "") + text);
        // Flushing every line keeps each line on disk if the process stops.
        m_out.flush();
        // PrintWriter swallows IOExceptions, so checkError() is the only way a failed write is
        // seen.
        if (m_out.checkError())
        {
            throw new IOException("cannot write " + m_file);
        }
    }

    public synchronized void close() throws IOException
    {
        if (m_out != null)
        {
            m_out.close();
            // A later append() opens the file again. With append false, that start anew empties
            // the file.
            m_out = null;
        }
    }
}
