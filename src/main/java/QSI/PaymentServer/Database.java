package QSI.PaymentServer;

import QSI.Database.Connection;
import QSI.Database.DatabaseException;
import QSI.util.AppContext;
import QSI.util.PropertyFile;
import QSI.util.QsiError;
import QSI.util.SessionLogFile;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Stack;

/**
 * The payment server's database: JDBC connections, kept for reuse until
 * destroy(). The settings (URL, User, Password) come from Database.properties
 * in the config directory of the context current at first use, and are kept
 * until destroy().
 */
public class Database
{
    private static final String CONFIG_FILE = "Database.properties";

    private static PropertyFile m_settings = null;

    /**
     * Connections handed back and not yet closed.
     */
    private static Stack m_idle = new Stack();

    public static synchronized Connection connect()
    {
        // Idle connections are reused first, the one handed back last coming out first. They are
        // not checked before being handed out.
        if (!m_idle.empty())
        {
            return (Connection) m_idle.pop();
        }
        // The settings are read only when a new connection has to be opened. They come from the
        // config directory of the context current at that moment.
        if (m_settings == null)
        {
            m_settings = new PropertyFile(AppContext.getContextConfigDir(), CONFIG_FILE);
        }
        try
        {
            // URL is required. User and Password default to empty.
            return new Connection(DriverManager.getConnection(m_settings.getString("URL"),
                m_settings.getString("User", ""), m_settings.getString("Password", "")));
        }
        catch (SQLException e)
        {
            throw new DatabaseException(QsiError.DB_NOCONNECT, e);
        }
    }

    public static synchronized void disconnect(Connection conn)
    {
        if (conn != null)
        {
            // Handing back null is ignored, so disconnect() may be called even when connect()
            // failed.
            m_idle.push(conn);
        }
    }

    /**
     * @return the rows; closing them closes their statement too
     */
    public static ResultSet executeQuery(Connection conn, String sql) throws SQLException
    {
        // The SQL is logged at level 3 (detail).
        SessionLogFile.append(3, "Database.executeQuery: " + sql);
        Statement statement = conn.getConnection().createStatement();
        // The statement closes when its ResultSet closes. A caller that never closes the rows
        // keeps the statement open.
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }

    /**
     * Runs an insert, update or delete.
     *
     * @throws DatabaseException when it fails, or changes another number of rows than expected
     */
    public static void executeUpdate(String sql, int expectedRows)
    {
        SessionLogFile.append(3, "Database.executeUpdate: " + sql);
        // This uses its own pooled connection, not one a caller holds.
        Connection conn = connect();
        int rows;
        try
        {
            Statement statement = conn.getConnection().createStatement();
            try
            {
                rows = statement.executeUpdate(sql);
            }
            finally
            {
                statement.close();
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException(QsiError.DB_SQLERROR, e);
        }
        finally
        {
            disconnect(conn);
        }
        // The count is checked after the update has run. A mismatch is reported with the rows
        // already changed.
        if (rows != expectedRows)
        {
            throw new DatabaseException(QsiError.DB_BADROWCOUNT, rows + " rows, " + expectedRows + " expected: " + sql);
        }
    }

    /**
     * Closes the connections held and forgets the settings.
     */
    public static synchronized void destroy()
    {
        // Only idle connections are closed. Ones handed out at this time join the idle stack again
        // when handed back.
        while (!m_idle.empty())
        {
            try
            {
                ((Connection) m_idle.pop()).getConnection().close();
            }
            catch (SQLException e)
            {
                SessionLogFile.append(1, "Database.destroy: " + e);
            }
        }
        // The next new connection reads Database.properties again.
        m_settings = null;
    }
}
