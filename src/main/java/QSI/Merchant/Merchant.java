package QSI.Merchant;

import QSI.Database.Connection;
import QSI.Database.DatabaseException;
import QSI.PaymentServer.Database;
import QSI.util.QsiError;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A merchant, from the Merchant table: its id and the site id whose keys
 * secure its messages.
 */
public class Merchant
{
    private String m_siteId;

    private Merchant(String siteId)
    {
        m_siteId = siteId;
    }

    /**
     * @return the merchant, or null when the table has no such merchant
     */
    public static Merchant getInstance(String merchantId)
    {
        // The connection comes from Database's pool. The finally below hands it back on every
        // path, errors included.
        Connection conn = Database.connect();
        try
        {
            PreparedStatement statement = conn.prepareStatement("select siteId from Merchant where merchantId = ?");
            try
            {
                statement.setString(1, merchantId);
                ResultSet rs = statement.executeQuery();
                // Only the first row is read. A merchant row whose siteId is NULL gives a Merchant
                // with a null site id.
                return rs.next() ? new Merchant(rs.getString("siteId")) : null;
            }
            finally
            {
                // The statement is closed before the connection goes back to the pool.
                statement.close();
            }
        }
        catch (SQLException e)
        {
            // An SQL failure becomes the unchecked DatabaseException, which is logged as it is
            // made.
            throw new DatabaseException(QsiError.DB_SQLERROR, e);
        }
        finally
        {
            Database.disconnect(conn);
        }
    }

    public String getSiteID()
    {
        return m_siteId;
    }
}
