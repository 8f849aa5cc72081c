package QSI.QSISecurity;

/**
 * This class describes a RSA encryption key and the fields/attributes needed
 * to store and use the key.  This is a pure storage class.  It does not provide
 * any methods for encrypting, decrypting, digesting or signging information.  It
 * simly describes the public/private keys that are used in the other classes such
 * as QSISecureAgent.  In addition it provides basic get() and set() methods to access
 * the values.
 * @see QSISecureAgent
 *
 */

public class RSAKey {

    public static String CVS_ID = "@(#)$Id: RSAKey.java,v 1.3 1999/12/13 04:01:27 devdelta Exp $";
    /**
     * Modulus and exponent are kept as strings, in the same form written to key files and to the
     * database.
     */
    private String m_Modulus;
    private String m_Exponent;

    public RSAKey()
    {
    }

    /**
     * Passing null for either argument throws NullPointerException from new String. The setters
     * behave the same way.
     */
    public RSAKey(String modulus, String exponent)
    {
        m_Modulus = new String(modulus);
        m_Exponent = new String(exponent);
    }

    public String getExponent()
    {
        return(m_Exponent);
    }

    public String getModulus()
    {
        return(m_Modulus);
    }

    public void setExponent(String exponent)
    {
        m_Exponent = new String(exponent);
    }

    public void setModulus(String modulus)
    {
        m_Modulus = new String(modulus);
    }

}
