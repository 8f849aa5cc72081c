package QSI.PaymentServer.SSL;

/**
*  ClientSide DigitalACK: built from the merchant ID, the unique ID and the PC version.
*/
final public class ClientSideDigitalACK extends DigitalACK
{

    /**
     * Private, so every instance comes from newInstance and is marked client side before use.
     */
    private ClientSideDigitalACK(java.lang.String merchantId, java.lang.String uniqueId, java.lang.String ppcVersion, java.lang.String clientReturnURL, java.lang.String dr)
    {
    	// setup class variables
    	setMerchantId(merchantId);
    	setUniqueId(uniqueId);
    	setPCVersion(ppcVersion);
    	setClientReturnURL(clientReturnURL);
    	setDR(dr);
    }




    //  newInstance: creates a client side ACK without return URL and DR
    public static ClientSideDigitalACK newInstance(java.lang.String merchantId,
    		                                       java.lang.String uniqueId,
    		                                       java.lang.String ppcVersion) 
            throws MalformedACKException
    {

    	ClientSideDigitalACK n = new ClientSideDigitalACK(merchantId, uniqueId, ppcVersion, null, null);
    	// Marks the ACK as client side; return URL and DR stay null, so getDR and
    	// getClientReturnURL return null here.
    	n.setClientSide();

		return n;
    }




    //////////////////////////////
    // static class data
    //////////////////////////////
	public static java.lang.String CVS_ID = "@" + "(#)$Id: ClientSideDigitalACK.java,v 1.4 2000/05/11 07:32:20 userB Exp $";

}
