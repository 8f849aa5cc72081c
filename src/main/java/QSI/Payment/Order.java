/*
 * Holds one payment order on top of MerchantStatement: version, currency, ticket number, recurring
 * flag and reference number, commodity code and merchant order number. One full constructor sets
 * every field, and the shorter overloads chain to it, filling the fields they omit with null or
 * false. The no-arg constructor leaves everything at its default for the setters to fill in later.
 */
package QSI.Payment;

import QSI.Merchant.MerchantStatement;
import QSI.util.Currency;

public class Order extends MerchantStatement
{
	public static String CVS_ID = "@(#)$Id: Order.java,v 1.12 2000/04/05 05:01:33 devuser2 Exp $";

	//=============================================================================
    // Constants
    //=============================================================================

    public static final int MAX_ORDER_NO_LENGTH = 25;
    public static final int MAX_COMMODITY_CODE_LENGTH = 4;
    public static final int MAX_TICKET_NO_LENGTH = 30;
    


    // Sets and Gets

    public String getCommodityCode()
    {
        return m_pcCommodity;
    }

    public Currency getCurrency()
    {
        return m_currency;
    }
 
    public String getMerchantOrderNumber()
    {
        return m_pcOrderNo;
    }

    /**
     * Returns a boxed Long, which stays null when no reference number was supplied to a
     * constructor or to setRecurTransNo.
     */
    public Long getRecurringReferenceTransactionNumber()
    {
        return m_recurRefTXNo;
    }

    public String getTicketNumber()
    {
        return m_ticketNo;
    }

    public String getVersion()
    {
        return m_version;
    }

    public boolean isRecurringOrder()
    {
        return m_recurMode;
    }

    public void setCommodityCode(String pcCommodity)
    {
        m_pcCommodity = pcCommodity;
    }

    public void setCurrency(Currency currency)
    {
        m_currency = currency;
    }

    public void setOrderNumber(String orderNo)
    {
        m_pcOrderNo = orderNo;
    }

    public void setRecurMode(boolean recurMode)
    {
        m_recurMode = recurMode;
    }

    public void setRecurTransNo(Long recurRefTXNo)
    {
        m_recurRefTXNo = recurRefTXNo;
    }

    public void setTicketNo(String ticketNo)
    {
        m_ticketNo = ticketNo;
    }
 
    public void setVersion(String version)
    {
        m_version = version;
    }
 
	//-----------------------
	// private member data
	//-----------------------

	private String m_version = null;
    private Currency m_currency = null;
	private String m_ticketNo = null;
    private boolean m_recurMode = false;
    private Long m_recurRefTXNo = null;
    private String m_pcCommodity = null;
    private String m_pcOrderNo = null;

	//-----------------------
	// constructor
	//-----------------------

	public Order(String version, String sessionID, String merchantID, Currency currencyCode,
    	int purchaseAmount, String ticketNumber, boolean recurMode, Long recurTransNo,
	 		 	 	String commodityCode, String purchaseOrderNo)
	{ 
        // The parent constructors run first, so the session id, merchant id and amount set below
        // replace the defaults those constructors leave.
        super();

		setSessionId(sessionID);
		// Merchant ids are stored upper-cased, so "abc01" becomes "ABC01". A null merchantID
		// throws NullPointerException at this point.
		setMerchantId(merchantID.toUpperCase());
		setPurchaseAmount(purchaseAmount);

        m_version = version;
        m_currency = currencyCode;
        m_ticketNo = ticketNumber;
        m_recurMode = recurMode;
        m_recurRefTXNo = recurTransNo;
        m_pcCommodity = commodityCode;
        m_pcOrderNo = purchaseOrderNo;
	}

	/**
	 * Assigns the same values the field initializers already give. An order built this way has a
	 * null version, currency, ticket and numbers, and is not recurring until the setters run.
	 */
	public Order()
	{ 
        super();

		m_version = null;
        m_currency = null;
        m_ticketNo = null;
        m_recurMode = false;
        m_recurRefTXNo = null;
        m_pcCommodity = null;
        m_pcOrderNo = null;
	}

    /**
     * The convenience constructors take sessionID, merchantID and version in that order, while the
     * full constructor takes version first. This call reorders the arguments to match.
     */
    public Order(String sessionID, String merchantID,
                 String version,
			 	 int purchaseAmount)
    {
        this(version, sessionID, merchantID, null,
     		 purchaseAmount, null, false,
			 null, null, null);
    }
                          
    public Order(String sessionID, String merchantID,
                 String version, Currency currencyCode,
			 	 int purchaseAmount)
    {
        this(version, sessionID, merchantID, currencyCode,
     		 purchaseAmount, null, false,
			 null, null, null);
    }

    public Order(String sessionID, String merchantID,
                 String version, Currency currencyCode,
			 	 int purchaseAmount, String ticketNo)
    {
        this(version, sessionID, merchantID, currencyCode,
     		 purchaseAmount, ticketNo, false,
			 null, null, null);
    }

    /**
     * Passing a recurring reference number forces recurMode to true, so isRecurringOrder returns
     * true for every order built through this overload.
     */
    public Order(String sessionID, String merchantID,
                 String version, Currency currencyCode,
			 	 int purchaseAmount, String ticketNo,
			 	 Long recurTransNo)
    {
        this(version, sessionID, merchantID, currencyCode,
     		 purchaseAmount, ticketNo, true,
			 recurTransNo, null, null);
    }

    /**
     * Uses recurMode as given but stores no reference number. An order built here can therefore
     * report isRecurringOrder as true while getRecurringReferenceTransactionNumber returns null.
     */
    public Order(String sessionID, String merchantID,
                 String version, Currency currencyCode,
			 	 int purchaseAmount, String ticketNo,
				 boolean recurMode)
    {
        this(version, sessionID, merchantID, currencyCode,
     		 purchaseAmount, ticketNo, recurMode,
			 null, null, null);
    }

    /**
     * Sets the commodity code and merchant order number without a recurring reference number,
     * leaving recurMode to the caller.
     */
    public Order(String sessionID, String merchantID,
                 String version, Currency currencyCode,
			 	 int purchaseAmount, String ticketNo,
				 boolean recurMode, String commodityCode,
				 String purchaseOrderNo)
    {
        this(version, sessionID, merchantID, currencyCode,
     		 purchaseAmount, ticketNo, recurMode,
			 null, commodityCode, purchaseOrderNo);
    }
}
