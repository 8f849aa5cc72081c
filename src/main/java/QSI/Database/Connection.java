package QSI.Database;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A connection to the database, handed out by
 * QSI.PaymentServer.Database.connect() and handed back to its disconnect().
 */
public class Connection
{
    private java.sql.Connection m_connection;

    /**
     * Database.connect() wraps the JDBC connection here, and Database.disconnect() takes it back
     * for reuse.
     */
    public Connection(java.sql.Connection connection)
    {
        m_connection = connection;
    }

    /**
     * The JDBC connection under this one.
     */
    public java.sql.Connection getConnection()
    {
        // Closing this connection directly would leave a closed connection to be handed out again
        // once it is handed back.
        return m_connection;
    }

    /**
     * Prepares SQL whose values are given as parameters.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return m_connection.prepareStatement(sql);
    }
}
