package QSI.PaymentServer.SSL;

import QSI.Merchant.MerchantDocument;
import QSI.util.QsiError;

/**
 * Acknowledgement of a digital receipt.
 * String form: <Merchant ID> | <UniqueID> | <PCVersion>
 */
public class DigitalACK extends MerchantDocument
{
    public static java.lang.String CVS_ID = "@(#)$Id: DigitalACK.java,v 1.16 2000/04/05 05:01:37 userD Exp $";

    /**
     * Field separator for toString; a value that contains "|" would shift the fields.
     */
    public  final static        java.lang.String SEP                         = "|";    // Data Field Separator
    
    // field length limits
    final static int  MAXVERSIONLEN                        = 4;
    /**
     * Limits used by validate, counted in characters of the string value.
     */
    final static int  MAXMERCHANTIDLEN                     = 15;
    final static int  MAXUNIQUEIDLEN                       = 255;

private java.lang.String m_pcVersion;
private java.lang.String m_uniqueID;
private java.lang.String m_clientReturnURL;
private java.lang.String m_DR;
/**
* Acknowledge count
*/
private int m_ackCount;
/**
* Acknowledge date
*/
private java.util.Calendar m_ackDate;
// whether this object came from the DB
private boolean m_fromDB;
private static final java.lang.String VERSION_NAME = "version";
private static final java.lang.String MERCHANT_ID_NAME = "merchantID";
private static final java.lang.String UNIQUEID_NAME = "uniqueID";
/**
 * Constructor that creates an uninitialized DigitalACK object
 */
protected DigitalACK()
{
}

public int getAckCount() {
	return m_ackCount;
}
public java.util.Calendar getAckDate() {
	return m_ackDate;
}
public java.lang.String getClientReturnURL() {
	return m_clientReturnURL;
}
public java.lang.String getDR() {
	return m_DR;
}
/**
* Returns the PC version of this ACK
* @return java.lang.String
*/
public java.lang.String getPCVersion() {
	return m_pcVersion;
}
public java.lang.String getUniqueId() {
	return m_uniqueID;
}
/**
* Returns the version of this ACK
* @return java.lang.String
 */
public java.lang.String getVersion() {
	// Version and PC version share m_pcVersion, so setting either one changes both.
	return m_pcVersion;
}
public void setAckCount(int counter) {
	m_ackCount = counter;
}
public void setAckDate(java.util.Calendar date) {
	m_ackDate = date;
}
public void setClientReturnURL(java.lang.String returnURL) {
	m_clientReturnURL = returnURL;
}
public void setDR(java.lang.String DR) {
	m_DR = DR;
}
/**
* Set flag to indicate if object came from the db
*/
public void setFromDB(boolean fromDB) {
	m_fromDB = fromDB;
}
public void setPCVersion(java.lang.String PCVersion) {
	m_pcVersion = PCVersion;
}
public void setUniqueId(java.lang.String id) {
	m_uniqueID = id;
}
/**
 * Sets the version of this ACK
 * @param version java.lang.String
 */
public void setVersion(java.lang.String version) {
	m_pcVersion = version;
}
/**
* Returns a string representation of this object
* @return java.lang.String
* @see java.lang.Object#toString
 */
public java.lang.String toString()
{
	StringBuffer sb = new StringBuffer();
	// Null fields print as "null", unlike DigitalOrder.toString, which leaves null fields empty.
	sb.append(getMerchantId());
	sb.append(SEP);
	sb.append(getUniqueId());
	sb.append(SEP);
	sb.append(getPCVersion());
	return new java.lang.String(sb);
}
/**
 * Validates the fields of the DigitalACK
 * @exception QSI.PaymentServer.SSL.ACKParameterException if a field is too long
 */
public boolean validate() throws ACKParameterException
{
	// Version, merchant ID and unique ID must be set before this is called, because a null one
	// throws NullPointerException.
	if (m_pcVersion.length() > MAXVERSIONLEN)
		throw new ACKParameterException(QsiError.BADACK_VERSION, m_pcVersion);

	if (getMerchantId().length() > MAXMERCHANTIDLEN)
		throw new ACKParameterException(QsiError.BADACK_MERCHANTID, getMerchantId());

	if (m_uniqueID.length() > MAXUNIQUEIDLEN)
		throw new ACKParameterException(QsiError.BADACK_UNIQUEID, m_uniqueID);

	return true;
}
} // end DigitalACK
