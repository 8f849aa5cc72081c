package QSI.Payment;

/**
 * A payment by Visa card.
 */
public class VisaPayment extends CreditCardPayment
{
    public String getCardType()
    {
        // This code is stored in the cardType column of a transaction.
        return "VC";
    }
}
