/*
 * Loads the card data of shopping transactions from the ShoppingTransaction table through
 * CardTransaction, which fills each row and writes a converted card number back to this same
 * table.
 */
package QSI.Transaction;

/**
 * A shopping transaction paid by card.
 */
public class ShoppingTransaction extends CardTransaction
{
    private static final String TABLE = "ShoppingTransaction";

    /**
     * @return every stored transaction
     */
    public static ShoppingTransaction[] getInstances()
    {
        ShoppingTransaction[] result = new ShoppingTransaction[0];
        return (ShoppingTransaction[]) getInstances(TABLE, ShoppingTransaction.class).toArray(result);
    }

    protected String getTableName()
    {
        return TABLE;
    }
}
