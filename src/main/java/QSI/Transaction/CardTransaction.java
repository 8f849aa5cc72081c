package QSI.Transaction;

import QSI.Database.Connection;
import QSI.Database.DatabaseException;
import QSI.PaymentServer.Database;
import QSI.util.QsiError;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A stored transaction paid by card, a row of its table: the transaction
 * number, the card type and the card number, clear until it is converted.
 */
abstract class CardTransaction
{
    /**
     * These fields are filled only by getInstances(), never by a constructor.
     */
    private long m_transactionNo;
    private String m_cardType;
    private String m_cardNumber;

    /**
     * The table this transaction is kept in.
     */
    protected abstract String getTableName();

    /**
     * Fills each transaction given from the rows of its table, in transaction number order.
     *
     * @param type the class of the transactions, made with its no-argument constructor
     */
    static Vector getInstances(String table, Class type)
    {
        Vector result = new Vector();
        Connection conn = Database.connect();
        try
        {
            // The table name is put into the SQL text, because a name cannot be a parameter.
            // Callers pass the subclasses' TABLE constants.
            PreparedStatement statement = conn.prepareStatement(
                "select transactionNo, cardType, cardNumber from " + table + " order by transactionNo");
            try
            {
                ResultSet rs = statement.executeQuery();
                while (rs.next())
                {
                    // Each type needs a no-argument constructor it can reach. The subclasses'
                    // implicit public ones do.
                    CardTransaction t = (CardTransaction) type.getDeclaredConstructor().newInstance();
                    t.m_transactionNo = rs.getLong("transactionNo");
                    t.m_cardType = rs.getString("cardType");
                    t.m_cardNumber = rs.getString("cardNumber");
                    result.addElement(t);
                }
            }
            finally
            {
                statement.close();
            }
        }
        catch (Exception e)
        {
            // Reflection and cast failures are also reported as DB_SQLERROR, as well as SQL
            // errors.
            throw new DatabaseException(QsiError.DB_SQLERROR, e);
        }
        finally
        {
            Database.disconnect(conn);
        }
        return result;
    }

    public String getCardType()
    {
        return m_cardType;
    }

    public String getClearCardNumber()
    {
        return m_cardNumber;
    }

    public long getTransactionNumber()
    {
        return m_transactionNo;
    }

    /**
     * This changes only the field. updateCreditCardNo() writes it back, and until then
     * getClearCardNumber() returns this value.
     */
    public void setEncryptedCardNumber(String encrypted)
    {
        m_cardNumber = encrypted;
    }

    /**
     * Writes the card number back to the transaction's row.
     */
    public void updateCreditCardNo()
    {
        Connection conn = Database.connect();
        try
        {
            PreparedStatement statement = conn.prepareStatement(
                "update " + getTableName() + " set cardNumber = ? where transactionNo = ?");
            try
            {
                statement.setString(1, m_cardNumber);
                statement.setLong(2, m_transactionNo);
                // Exactly one row must change. Zero means the row is gone, and more means
                // transactionNo matched several rows.
                if (statement.executeUpdate() != 1)
                    throw new DatabaseException(QsiError.DB_BADROWCOUNT, getTableName() + " " + m_transactionNo);
            }
            finally
            {
                statement.close();
            }
        }
        catch (SQLException e)
        {
            // The DatabaseException for a bad row count is unchecked and passes through unchanged.
            // The connection is still handed back.
            throw new DatabaseException(QsiError.DB_SQLERROR, e);
        }
        finally
        {
            Database.disconnect(conn);
        }
    }
}
