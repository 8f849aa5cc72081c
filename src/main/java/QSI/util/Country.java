package QSI.util;

import java.util.Arrays;
import java.util.Locale;

/**
 * A country known by its ISO 3166 two letter code.
 */
public class Country
{
    private String m_code;

    private Country(String code)
    {
        m_code = code;
    }

    /**
     * @return the country, or null for an unknown code
     */
    public static Country getInstance(String code)
    {
        // A null code throws NullPointerException instead of giving null.
        String upper = code.toUpperCase();
        // Each call makes a new instance, so compare countries by toString().
        return Arrays.asList(Locale.getISOCountries()).contains(upper) ? new Country(upper) : null;
    }

    public String toString()
    {
        return m_code;
    }
}
