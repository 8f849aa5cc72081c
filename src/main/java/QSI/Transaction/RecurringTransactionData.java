package QSI.Transaction;

/**
 * The card data of a recurring transaction.
 */
public class RecurringTransactionData extends CardTransaction
{
    private static final String TABLE = "RecurringTransactionData";

    /**
     * @return every stored transaction
     */
    public static RecurringTransactionData[] getInstances()
    {
        // The empty array gives toArray() the element type, so the cast below holds.
        RecurringTransactionData[] result = new RecurringTransactionData[0];
        return (RecurringTransactionData[]) getInstances(TABLE, RecurringTransactionData.class).toArray(result);
    }

    /**
     * updateCreditCardNo() writes to this table.
     */
    protected String getTableName()
    {
        return TABLE;
    }
}
