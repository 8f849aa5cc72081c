package QSI.PaymentServer.SSL;

import QSI.Payment.Order;
import QSI.PaymentServer.MerchantAdmin.MerchantAdminHelper;
import QSI.util.Currency;
import QSI.util.QSIBase64Encoder;
import QSI.util.QsiError;
import QSI.util.SessionLogFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
* This is the base class for digital orders.
*/
public abstract class DigitalOrder extends Order 
{
    public final static java.lang.String SEP             = "|";     // Token Separator




    /**************************************************************************
     * Constructor that creates an unitialized object
     */
    protected DigitalOrder()
    {
    }




	 /**
   * Returns the return URL for clients
   *
   * @return the return URL for clients
   */
    public java.lang.String getClientReturnURL() {
	return m_clientReturnURL;
    }



	 /**
	  * Get hashtable of any extra fields of the digital order. 
	  * 
	  * @return the hashtable of extra fields
	  */
	 public Hashtable getExtraParams() {
	     return m_extraParams;
	 }



	 /**
   * Returns the HTML text for the payment page
   *
   * @return HTML text for the payment page
   */
    public java.lang.String getPaymentPageHTML() {
	return m_paymentPageHTML;
    }  



	 // Get formated string of purchase amount according to given currency.  
	 public String getPurchaseAmountString(Currency currency) {
	     // Formats the amount, which is held in an int, for the given currency.
	     return MerchantAdminHelper.getInternationalCurrencyString(getPurchaseAmount(), 
                                                                  currency);
	 }



	 // Get unformatteded string of purchase amount according to given currency.  
	 public String getPurchaseAmountUnformatted(Currency currency) {
	     return MerchantAdminHelper.getAmountString(getPurchaseAmount(), 
                                                   currency);
	 }



	 /**
	  * Return boolean value for delayed transaction.   
	  * 
	  * @return whether or not transaction is for delayed processing
	  */
	 public boolean isDelayedTrans() {
	     return m_delayedTrans;
	 }



	 /**
   * Sets the return URL for clients
   *
   * @param returnURL the return URL for clients
   */
    public void setClientReturnURL(java.lang.String returnURL) {
	m_clientReturnURL = returnURL;
    }



  	 /**
  	  * Marks whether or not the transaction is a delayed transaction.
  	  * 
  	  * @param delayed flag indicating whether transaction is delayed.  
  	  */
	 public void setDelayedTrans(boolean delayed) {
	     m_delayedTrans = delayed;
	 }



	 /**
    * set extra fields 
    * 
    * @param extraParams hashtable of extra fields  
    */
    public void setExtraParams(Hashtable extraParams) {
	m_extraParams = extraParams;
    }



	 /**
   * Sets HTML text for the payment page
   * 
   * @param paymentPageHTML HTML text for the payment page
   */
    public void setPaymentPageHTML(java.lang.String paymentPageHTML) {
	m_paymentPageHTML = paymentPageHTML;
    }



    /**********************************************************************
     * Converts this digital order to a string: 
     * <Version> | <Session Identifier> | <Merchant ID> | <Amount> | <Locale> |
     * <returnURL> | <PaymentPageHTML> | <base64 of the serialized extra fields>
     */
    public java.lang.String toString()
    {
	StringBuffer sb = new StringBuffer();

	// Field order must match the DO layout; optional null fields become empty so the field count
	// stays fixed.
	sb.append(getVersion());
	sb.append(SEP);
	sb.append(getSessionId());
	sb.append(SEP);
	sb.append(getMerchantId());
	sb.append(SEP);
	sb.append(getPurchaseAmount());
	sb.append(SEP);
	if(getLocale() != null)
		sb.append(getLocale());
	sb.append(SEP);
	if(getClientReturnURL() != null) 
		sb.append(getClientReturnURL());
	sb.append(SEP);

	if(getPaymentPageHTML() != null) 
		sb.append(getPaymentPageHTML());
	sb.append(SEP);

	// serialize and encode extra fields 
	try {    
	    ByteArrayOutputStream   byteOutputStream    = new ByteArrayOutputStream();
	    DataOutputStream        dataOutputStream    = new DataOutputStream(byteOutputStream);
	    // The stream header is written even when no table follows, so the last field is never
	    // empty.
	    ObjectOutputStream      objectOutputStream  = new ObjectOutputStream(dataOutputStream);


	    // if extra fields is not null, write it out.
	    if (getExtraParams() != null) {
		objectOutputStream.writeObject(getExtraParams());
	    }
	    
	    byte[] bytes = byteOutputStream.toByteArray();
	    SessionLogFile.append(3, "DO.toString() result length: " + bytes.length);

	    // base64 of the serialized extra fields
	    QSIBase64Encoder b64encoder = new QSIBase64Encoder();
	    // If serialization fails the exception is only logged and the last field is left empty or
	    // partly written.
	    sb.append(b64encoder.encode(bytes));
	}
	catch(Exception e) {
	    SessionLogFile.append(3, "DO.toString() e:" + e);
	}

	return new java.lang.String(sb);
              
    }




    /**********************************************************************
     * Validate the fields of a digital order and boundscheck them.
     *
     * @return True if all the checked fields are valid 
     * @see QSI.PaymentServer.SSL.DOParameterException
     *
     * Boundschecked:
     *  version
     *  sessionId
     *  merchantId
     *  purchaseAmount
     *  locale
     */
    public boolean validate() throws DOParameterException
    {
	// Version, session ID, merchant ID and locale must not be null here, or this throws
	// NullPointerException.
	if (getVersion().length() > MAXVERSIONLEN)
	    throw new DOParameterException(QsiError.BADDO_VERSION, getVersion());
        
	if (getSessionId().length() > MAXSESSIONIDLEN)
	    throw new DOParameterException(QsiError.BADDO_SESSIONID, getSessionId());  

	if (getMerchantId().length() > MAXMERCHANTIDLEN)
	    throw new DOParameterException(QsiError.BADDO_MERCHANTID, getMerchantId());  

	// The limit is on the digit count: 1234567890 passes and a negative nine-digit amount fails
	// because of its minus sign.
	if (Integer.toString(getPurchaseAmount()).length() > MAXAMOUNTLEN)
	    throw new DOParameterException(QsiError.BADDO_AMOUNT, Integer.toString(getPurchaseAmount()));

	if (getLocale().toString().length() > MAXLOCALELEN)
	    throw new DOParameterException(QsiError.BADDO_LOCALE, getLocale().toString());

	return true;
    }




    // Payment Server Field Names defining a digital Order
    public final static String AMOUNT     = "Amount"; 
    public final static String CARD_NUMBER = "CardNum";
    public final static String CARD_EXPIRY = "CardExp";
    public final static String COMMODITY_CODE = "PurchaseCardCommodityCode";
    public final static String CUST_REF_NO    = "PurchaseCardCustRefNo";
    public final static String DIGITAL_ORDER  = "Digital Order";
    public final static String DELAYED_TRANS  = "DelayedTrans";
    public final static String RECUR_TRANS_NO = "RecurRefTXNo";
    public final static String ORDER_NO       = "PurchaseCardOrderNo";
  

    // Payment Server Response field lengths.  
    private final static int MAXVERSIONLEN = 4;
    /**
     * Session IDs longer than 34 characters fail validate.
     */
    private final static int MAXSESSIONIDLEN = 34;
    private final static int MAXMERCHANTIDLEN = 15;
    private final static int MAXAMOUNTLEN = 10;
    private final static int MAXLOCALELEN = 5;


    // Other field lengths.  
    private final static int MAXCLIENTURLLEN = 40;


    // Name fields for easier parsing. 
    private final static java.lang.String VERSION_NAME = "version";
    private final static java.lang.String SESSION_ID_NAME = "sessionId";
    private final static java.lang.String MERCHANT_ID_NAME = "merchantId";
    private final static java.lang.String PURCHASE_AMOUNT_NAME = "purchaseAmount";
    private final static java.lang.String LOCALE_ID_NAME = "userLocaleID";
    private final static java.lang.String CLIENT_RETURN_URL_NAME = "client_return_URL";
    private final static java.lang.String PAYMENT_PAGE_NAME = "paymentPage";

 
    private java.lang.String      m_clientReturnURL;
    private java.lang.String      m_paymentPageHTML;
	 private boolean               m_delayedTrans;  // flag indicating whether to process transaction delayed.  
	 private Hashtable             m_extraParams;   // extra parameters if any.  

    
    public static java.lang.String CVS_ID = "@(#)$Id: DigitalOrder.java,v 1.48 2000/04/12 22:35:03 userA Exp $";
}
