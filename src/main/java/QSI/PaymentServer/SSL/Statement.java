package QSI.PaymentServer.SSL;

import QSI.QSISecurity.SecureDocument;
import QSI.util.QsiLocale;

import java.util.Locale;

/** Abstract base class of Payment Statement Objects.
*
* @version $Revision: 1.3 $
*/

public abstract class Statement extends SecureDocument
{
    public static String CVS_ID = "@(#)$Id: Statement.java,v 1.3 2000/01/04 07:31:50 JonL Exp $";

    // data member variable declaration
    private String      m_sessionId = null;
    /**
     * The amount is an int primitive, so it defaults to 0 and can never be null.
     */
    private int         m_purchaseAmount = 0;
    private QsiLocale   m_localeID;

    // Constructors
    /** Default constructor */
    protected Statement()
    {}

    // Methods

    /** Outputs the contents of the statement to the standard output stream.
     * <B>Note:</B> Made up for debug purposes only.
     */
    public void dump()
    {
        System.out.println("Session Id      : " + m_sessionId);
        System.out.println("Purchase Amount : " + m_purchaseAmount);
    }

    /** Get function for locale
     * @return The statement's Locale
     */
    public Locale getLocale()
    {
      // Throws NullPointerException until one of the setLocale overloads has been called.
      return m_localeID.getLocale();
    }

    /** Get method for purchase amount
     * @return The purchase amount
     */
    public int getPurchaseAmount()
    {
        return m_purchaseAmount;
    }

    /** Get function for Qsi Locale
     * @return The statement's QsiLocale
     */
    public QsiLocale getQsiLocale()
    {
      return m_localeID;
    }

    /** Get method for the session ID.
     * @return A String Session Id.
     */
    public String getSessionId()
    {
        return m_sessionId;
    }

    /** Set function for Qsi Locale
     */
    public void setLocale( QsiLocale x )
    {
      m_localeID = x;
    }

    /** Set function for locale
     */
    public void setLocale(Locale localeID)
    {
      // Wraps the platform Locale, so both getLocale and getQsiLocale work after either setter.
      m_localeID = new QsiLocale( localeID );
    }

    /** Sets the purchase amount.
     */
    public void setPurchaseAmount( int purchaseAmount )
    {
        // No range check is made; negative amounts are stored as given.
        m_purchaseAmount = purchaseAmount;
    }

    /** Sets the HttpSession ID.
     * @param sessionId A String Session Id.
     */
    public void setSessionId(String sessionId)
    {
        m_sessionId = sessionId;
    }
}
