/*
 * Tests card-number conversion under a secret key against the PaymentServer database. Before each
 * test, storeRows inserts a Visa and a MasterCard shopping transaction and one recurring
 * transaction; after it, removeRows deletes them. In between, the test runs QSISecureMgr and
 * QSIKeyUtil through their main methods, reads the rows back through getInstances and checks which
 * clear numbers changed.
 */
package QSI.QSISecurity;

import static org.junit.Assert.*;

import QSI.Database.Connection;
import QSI.PaymentServer.Database;
import QSI.Transaction.RecurringTransactionData;
import QSI.Transaction.ShoppingTransaction;
import QSI.util.AppContext;
import java.io.File;
import java.sql.PreparedStatement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CardsTest
{
    /**
     * Three adjacent transaction numbers that vary per run through nanoTime modulo 100000000. For
     * example, a nanoTime ending in 12345678 gives 912345678, 912345679 and 912345680.
     */
    long visa = 900000000L + (System.nanoTime() % 100000000L), master = visa + 1, recurring = visa + 2;

    /**
     * Binds transNo as parameter 1, and binds parameters 2 and 3 (card type and number) only when
     * type is non-null, so delete statements pass null for both. The context is set on every call,
     * and the connection is released in finally even when the update throws.
     */
    static void sql(String sql, long transNo, String type, String number) throws Exception
    {
        AppContext.setContext("contextDir", "PaymentServer");
        Connection conn = Database.connect();
        try
        {
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setLong(1, transNo);
            if (type != null)
            {
                statement.setString(2, type);
                statement.setString(3, number);
            }
            statement.executeUpdate();
            statement.close();
        }
        finally
        {
            Database.disconnect(conn);
        }
    }

    @Before
    public void storeRows() throws Exception
    {
        sql("insert into ShoppingTransaction (transactionNo, cardType, cardNumber) values (?, ?, ?)", visa, "VC", "4111111111111111");
        sql("insert into ShoppingTransaction (transactionNo, cardType, cardNumber) values (?, ?, ?)", master, "MC", "5500000000000004");
        sql("insert into RecurringTransactionData (transactionNo, cardType, cardNumber) values (?, ?, ?)", recurring, "VC", "4012888888881881");
    }

    @After
    public void removeRows() throws Exception
    {
        // The master number is concatenated into the SQL text because sql binds only one parameter
        // when type is null.
        sql("delete from ShoppingTransaction where transactionNo in (?, " + master + ")", visa, null, null);
        sql("delete from RecurringTransactionData where transactionNo = ?", recurring, null, null);
    }

    /**
     * Returns the clear number of the first ShoppingTransaction or RecurringTransactionData whose
     * transaction number equals transNo, or null when none matches; elements of other types are
     * skipped.
     */
    static String cardNumber(Object[] transactions, long transNo)
    {
        for (int i = 0; i < transactions.length; i++)
        {
            if (transactions[i] instanceof ShoppingTransaction && ((ShoppingTransaction) transactions[i]).getTransactionNumber() == transNo)
                return ((ShoppingTransaction) transactions[i]).getClearCardNumber();
            if (transactions[i] instanceof RecurringTransactionData && ((RecurringTransactionData) transactions[i]).getTransactionNumber() == transNo)
                return ((RecurringTransactionData) transactions[i]).getClearCardNumber();
        }
        return null;
    }

    @Test
    public void oneCardTypeIsConvertedUnderTheKeyAndAnotherLeftAlone() throws Exception
    {
        // A fresh key id per run: -secretkey creates it and the -card Visa run converts under it.
        String keyId = "CardsTest" + System.nanoTime();
        QSISecureMgr.main(new String[] { "-secretkey", keyId });
        QSIKeyUtil.main(new String[] { "-card", "Visa", "-c", keyId });

        // Both VC rows, the shopping one and the recurring one, must come back enciphered and
        // decipherable with the same key, while the MasterCard row keeps its clear number.
        String converted = cardNumber(ShoppingTransaction.getInstances(), visa);
        assertNotEquals("4111111111111111", converted);
        AppContext.setContext("contextDir", "PaymentServer");
        assertEquals("4111111111111111", new QSISecureAgent().deCipherMessage(converted, keyId));
        assertEquals("4012888888881881",
                     new QSISecureAgent().deCipherMessage(cardNumber(RecurringTransactionData.getInstances(), recurring), keyId));
        assertEquals("5500000000000004", cardNumber(ShoppingTransaction.getInstances(), master));
        assertFalse("clear numbers left on disk",
                    new File("~recovery~.bak").exists() || new File(AppContext.getRootDir(), "~recovery~.bak").exists());
    }

    @Test
    public void unknownKeyIdOrOneThatCantEncipherConvertsNothing() throws Exception
    {
        // First an id that was never created, then an id whose entry is stored under "another
        // password". After neither run may any of the three rows change.
        QSIKeyUtil.main(new String[] { "-all", "-c", "CardsTest-no-such-key" });
        assertEquals("4111111111111111", cardNumber(ShoppingTransaction.getInstances(), visa));
        String keyId = "CardsTest" + System.nanoTime();
        new QSISecureKeyStore().setKeyEntry(keyId, new byte[24], "another password".toCharArray(), null);
        QSIKeyUtil.main(new String[] { "-all", "-c", keyId });
        assertEquals("4111111111111111", cardNumber(ShoppingTransaction.getInstances(), visa));
        assertEquals("5500000000000004", cardNumber(ShoppingTransaction.getInstances(), master));
        assertEquals("4012888888881881", cardNumber(RecurringTransactionData.getInstances(), recurring));
    }
}
