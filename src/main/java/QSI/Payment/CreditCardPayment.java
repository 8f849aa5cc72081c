package QSI.Payment;

/**
 * A payment by credit card; each supported card is a subclass named
 * QSI.Payment.<Type>Payment.
 */
public abstract class CreditCardPayment
{
    /**
     * @return the supported card classes
     */
    public static Class[] getCards()
    {
        // A new array is made on each call, so a caller may change it freely.
        return new Class[] { VisaPayment.class };
    }

    /**
     * @return the card type code stored with a transaction
     */
    public abstract String getCardType();
}
