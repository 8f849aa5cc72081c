package QSI.Database;

import QSI.util.QsiError;
import QSI.util.SessionLogFile;

/**
 * Exception - a database operation failed. It is unchecked, so data access
 * code may throw it without declaring it. Like QsiException it is logged
 * when it is made.
 */
public class DatabaseException extends RuntimeException
{
    private QsiError m_error;

    public DatabaseException(QsiError error, Object obj)
    {
        // The message is "error: obj", or only the error when obj is null.
        super(obj != null ? error + ": " + obj : error.toString());
        m_error = error;
        // Logging happens when the exception is made, so it is logged even when a caller catches
        // it.
        SessionLogFile.append(error, obj);
    }

    /**
     * Gets the error assigned to this exception.
     */
    public QsiError getError()
    {
        return m_error;
    }
}
