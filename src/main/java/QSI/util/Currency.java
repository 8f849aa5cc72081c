package QSI.util;

/**
 * A currency known by its ISO 4217 code.
 */
public class Currency
{
    private java.util.Currency m_currency;

    private Currency(java.util.Currency currency)
    {
        m_currency = currency;
    }

    /**
     * @return the currency, or null for an unknown code
     */
    public static Currency getInstance(String code)
    {
        try
        {
            // An unknown code throws IllegalArgumentException and gives null. A null code is not
            // caught here.
            return new Currency(java.util.Currency.getInstance(code));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * @return the number of digits after the decimal point, 0 where the currency has none
     */
    public int getDecimalDigits()
    {
        // getDefaultFractionDigits() is -1 for pseudo-currencies such as XXX. max() turns that
        // into 0.
        return Math.max(m_currency.getDefaultFractionDigits(), 0);
    }

    public String toString()
    {
        return m_currency.getCurrencyCode();
    }
}
