package QSI.PaymentServer.MerchantAdmin;

import QSI.util.Currency;

import java.math.BigDecimal;

/**
 * Writes amounts, held as integers in the currency's minor units, for the
 * merchant: 1234 in a two-decimal currency is 12.34.
 */
public class MerchantAdminHelper
{
    /**
     * @return the amount with the currency's code before it, for example "AUD 12.34"
     */
    public static String getInternationalCurrencyString(int amount, Currency currency)
    {
        // Currency's toString() is its ISO code, which gives "AUD 12.34".
        return currency + " " + getAmountString(amount, currency);
    }

    /**
     * @return the amount alone, for example "12.34"
     */
    public static String getAmountString(int amount, Currency currency)
    {
        // valueOf(amount, digits) moves the decimal point: 1234 with 2 gives "12.34", -5 with 2
        // gives "-0.05", and 1234 with 0 gives "1234". toPlainString() never uses exponent
        // notation.
        return BigDecimal.valueOf(amount, currency.getDecimalDigits()).toPlainString();
    }
}
