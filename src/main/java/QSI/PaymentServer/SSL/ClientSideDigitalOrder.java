/*
 * Builds client-side digital orders only through the static newInstance factories, which call the
 * private constructor and then mark the object as client-side. The constructor stores each value
 * through setters inherited from DigitalOrder and does no checking; bounds checks happen only when
 * DigitalOrder.validate is called. The string form comes from DigitalOrder.toString, and main
 * checks it against fixed expected strings.
 */
package QSI.PaymentServer.SSL;

import QSI.util.Assert;
import QSI.util.MalformedLocaleException;
import QSI.util.QsiLocale;

import java.util.Hashtable;

/**
 *  ClientSide Digital Order:
 *  ==========================
 *  <Version> | <Session Identifier> | <Merchant ID> | <Amount> | <Locale> |
 *  <returnURL> | <PaymentPageHTML> | <base64 of the serialized extra fields>
 */
final public class ClientSideDigitalOrder extends DigitalOrder 
{

    /**
     * Private, so callers must use newInstance, which also calls setClientSide; a subclass or
     * direct call would skip that step.
     */
    private ClientSideDigitalOrder(java.lang.String version,
                                   java.lang.String sessionId,
                                   java.lang.String merchantId,
                                   int purchaseAmount,
                                   QsiLocale locale,
                                   java.lang.String clientReturnURL,
                                   java.lang.String paymentPageHTML,
                                   Hashtable extraParams)
    {
	setVersion(version);
	setSessionId(sessionId);
	setMerchantId(merchantId);
	setPurchaseAmount(purchaseAmount);
	setLocale(locale);
	setClientReturnURL(clientReturnURL);
	setPaymentPageHTML(paymentPageHTML);
	// extraParams may be null: DigitalOrder.toString then writes no table, but the
	// ObjectOutputStream header is still encoded, so the last field is never empty.
	setExtraParams(extraParams);
    }




    // for testing only
    public static void main(String[] args)
	throws MalformedDOException, MalformedLocaleException
    {
	// The two checks differ only in paymentPageHTML; a null page leaves an empty field between
	// separators because toString appends nothing for null.
	Assert.equals(newInstance("version", "session-ID", "merchant-ID", 123, QsiLocale.ENGLISH,
	                          "client_return_URL", "payment-page").toString(),
	              "version|session-ID|merchant-ID|123|en|client_return_URL|payment-page|||0||rO0ABQ__");
	Assert.equals(newInstance("version", "session-ID", "merchant-ID", 123, QsiLocale.ENGLISH,
	                          "client_return_URL", null).toString(),
	              "version|session-ID|merchant-ID|123|en|client_return_URL||||0||rO0ABQ__");

	// Printed only after both Assert.equals checks have returned.
	System.out.println("UNIT TEST SUCCEEDED");
    }




    // creates a client side digital order without extra fields
    public static ClientSideDigitalOrder newInstance(java.lang.String version,
                                                     java.lang.String sessionId,
                                                     java.lang.String merchantId,
                                                     int purchaseAmount,
                                                     QsiLocale locale,
                                                     java.lang.String clientReturnURL,
                                                     java.lang.String paymentPageHTML)
    {
	// Passes null for extraParams, so the order carries no extra fields.
	return newInstance(version, sessionId, merchantId, purchaseAmount, locale,
	                   clientReturnURL, paymentPageHTML, null);
    }




    // creates a client side digital order
    public static ClientSideDigitalOrder newInstance(java.lang.String version,
                                                     java.lang.String sessionId,
                                                     java.lang.String merchantId,
                                                     int purchaseAmount,
                                                     QsiLocale locale,
                                                     java.lang.String clientReturnURL,
                                                     java.lang.String paymentPageHTML,
                                                     Hashtable extraParams)
    {
	ClientSideDigitalOrder n = new ClientSideDigitalOrder(version, sessionId, merchantId, purchaseAmount,
	                                                      locale, clientReturnURL, paymentPageHTML, extraParams);
	// Marks the order as client-side; newInstance is the only caller shown that does this.
	n.setClientSide();

	return n;
    }




    // class data
    public static java.lang.String CVS_ID = "@" + "(#)$Id: ClientSideDigitalOrder.java,v 1.5 2000/02/07 07:04:53 userA Exp $";
}
