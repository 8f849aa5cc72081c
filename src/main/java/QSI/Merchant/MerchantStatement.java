/*
 * Extends MerchantDocument with the per-session data a statement carries: a session id, a purchase
 * amount and a locale. The locale is stored as a QsiLocale whichever setter is used.
 */
package QSI.Merchant;

import QSI.util.QsiLocale;

import java.util.Locale;

public abstract class MerchantStatement extends MerchantDocument
{
	public static String CVS_ID = "@(#)$Id: MerchantStatement.java,v 1.1 2000/04/05 05:01:13 devuser2 Exp $";

    // Sets and Gets

    public void dump()
    {
		System.out.println("Locale          : " + m_localeID);
		System.out.println("Session Id      : " + m_sessionId);
		System.out.println("Purchase Amount : " + m_purchaseAmount);
		
		super.dump();
    }

    /**
     * Delegates to the stored QsiLocale, so passing null to setLocale(QsiLocale) makes this method
     * throw NullPointerException.
     */
    public Locale getLocale()
    {
        return m_localeID.getLocale();
    }

    public int getPurchaseAmount()
    {
        return m_purchaseAmount;
    }

    public QsiLocale getQsiLocale()
    {
        return m_localeID;
    }

    public String getSessionId()
    {
        return m_sessionId;
    }
 
    public void setLocale(QsiLocale localeID)
    {
        m_localeID = localeID;
    }

    /**
     * Wraps the java.util.Locale in a new QsiLocale, so getQsiLocale and getLocale both read the
     * same stored value.
     */
    public void setLocale(Locale localeID)
    {
        m_localeID = new QsiLocale(localeID);
    }
   
    public void setPurchaseAmount(int purchaseAmount)
    {
        m_purchaseAmount = purchaseAmount;
    }

    public void setSessionId(String sessionId)
    {
        m_sessionId = sessionId;
    }
 
	//-----------------------
	// private member data
	//-----------------------

	private String m_sessionId = null;
	private int m_purchaseAmount = 0;
	/**
	 * Stays English until one of the setLocale overloads is called.
	 */
	private QsiLocale m_localeID = QsiLocale.ENGLISH;

   	//-----------------------
	// constructor
	//-----------------------

    protected MerchantStatement() 
    { 
    }
}
