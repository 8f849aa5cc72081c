package QSI.PaymentServer.SSL;

import QSI.Merchant.MerchantStatement;
import QSI.util.QSIBase64Encoder;
import QSI.util.QsiResponse;
import QSI.util.SessionLogFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** Internal transport object for merchant Digital Receipt.
* This is the abstract base class for receipts used within the field
* Payment server.
*<BR><BR>DR's are internal objects, they're never presented to the user.
*
* @see	MerchantStatement
*
* @version	$Revision: 1.35 $
*/

public abstract class DigitalReceipt extends MerchantStatement
{
    public static String CVS_ID =
      "@(#)$Id: DigitalReceipt.java,v 1.35 2000/04/17 05:17:11 dragank Exp $";

    /** String const for the parameter ID in the servlet. */
    public static final String PARAMETER_ID = "DR";

    /** Separation char that is used to divide the fields */
    public static final String SEP = "|";

    /** Indicates a field containing NULL */
    public static final String NULL = "null";

    // Parameter Map Keys

    /** Used to identify the HttpSession within a Servlet's parameter list.
     * @see java.lang.String
     */
    public static final String SESSION_ID_NAME = "DigitalReceipt.SessionId";

    /** Used to identify the MerchantId parameter in a payment request.
     * @see java.lang.String
     */
    public static final String MERCHANT_ID_NAME = "DigitalReceipt.MerchantId";

    /** Used to identify the PurchaseAmount parameter in a payment request.
     * @see java.lang.String
     */
    public static final String PURCHASE_AMOUNT_NAME = "DigitalReceipt.PurchaseAmount";

    /** Used to identify the PurchaseAmount as a integer parameter in a payment request.
    * @see java.lang.String
    */
    public static final String PURCHASE_AMOUNT_INTEGER = "DigitalReceipt.PurchaseAmountInteger";

    /** Used to identify the local ID parameter in a payment request.
     * @see java.lang.String
     */
    public static final String LOCALE_ID_NAME = "DigitalReceipt.Locale";

    /** Used to identify the ReceiptNo parameter in a servlet response.
     * @see java.lang.String
     */
    public static final String RECEIPT_NO_NAME = "DigitalReceipt.ReceiptNo";

    /** Used to identify the parameter containing the acquirer's response code in a servlet
     * response.
     * @see java.lang.String
     */
    public static final String ACQ_RESPONSE_CODE_NAME = "DigitalReceipt.AcqResponseCode";

    /** Used to identify the parameter containing the QSI's response code in a servlet
     * response.
     * @see java.lang.String
     */
    public static final String QSI_RESPONSE_CODE_NAME = "DigitalReceipt.QSIResponseCode";

    /** Used to identify the parameter containing the AuthorizeId returned by the servlet.
     * @see java.lang.String
     */
    public static final String AUTHORIZE_ID_NAME = "DigitalReceipt.AuthorizeId";

    /** Used to identify the BatchNo parameter returned by the servlet.
    * @see java.lang.String
    */
    public static final String BATCH_NO_NAME = "DigitalReceipt.BatchNo";

    /** Used to identify the TransactionNo parameter returned by the servlet.
    * @see java.lang.String
    */
    public static final String TRANSACTION_NO_NAME = "DigitalReceipt.TransactionNo";

    /** Used to identify the DR parameter returned by the servlet.
    * @see java.lang.String
    */
    public static final String DR_NAME = "DigitalReceipt.DR";

    /** Used to identify the digital receipt's ID parameter returned by the servlet.
     * @see java.lang.String
     */
    public static final String ID_NAME = "DigitalReceipt.ID";

    /** Used to identify the transaction type parameter
     * @see java.lang.String
     */
    public static final String TRANS_TYPE_NAME = "DigitalReceipt.TransactionType";

    /** Used to identify a exception message
     * @see java.lang.String
     */
    public static final String ERROR = "DigitalReceipt.ERROR";

    /** Used to identify an object that needs to be sent back to the SL
     * @see java.lang.String
     */
    public static final String RESULT = "DigitalReceipt.Result";

    public final static String SSL_TYPE = "SSL";
    public final static String SET_TYPE = "SET";
    public final static String MOTO_TYPE = "MOTO";
    public final static String LOYALTY_TYPE = "LOYALTY";

    private String m_receiptNo;
    private String m_acqResponseCode;
    private QsiResponse m_QSIResponseCode;
    private String m_authorizeID;
    private long m_transactionNo;
    private int m_batchNo;
    private String m_siteID;

    /** Indicates whether or not the client using this digitab receipt
        is an old version (uses old input/output fields)
     */
        private boolean m_isOlderPaymentClient = false;

    // Whether the extended fields are appended to the string form
    private boolean m_useExtendedFields = false;
    private Hashtable m_extendedFields = null;

    // Protected constructor for subclasses
    protected DigitalReceipt() {}

    /** Use to see if the versionNo constant is later than
        a particular 'significant' version
    */
    public void checkVersion(String versionNo)
    {
      // A null or empty version leaves the client flagged as current, so batch and transaction
      // numbers stay in the string form.
      if (versionNo==null)
        return;

      if (versionNo.equals(""))
        return;

      try
      {
          // A non-numeric version is only logged; the flag keeps its previous value, since it is
          // never reset to false here.
          int integerValue = Integer.parseInt(versionNo);

          // If less than or equal to a particular value
          if (integerValue<=30)
                m_isOlderPaymentClient=true;
      }
      catch(NumberFormatException e)
      {
          SessionLogFile.append(2,"DigitalReceipt.checkVersion(): Number Format Exception");
      }
    }

    /** Returns the acquirer's response code
     * @returns The acquirer's response code.
     */
    public int getAcqResponseCode()
    {
        // Throws NumberFormatException if the stored code is null or not a number; use the String
        // getter when that is possible.
        return Integer.parseInt(m_acqResponseCode);
    }

    /** Returns acquirer's response code as a String object
    * @returns The acquirer's response code.
    */
    public String getAcqResponseCodeString()
    {
        return m_acqResponseCode;
    }

    /** Returns the authorising code.
     * @returns The authorize id.
     */
    public String getAuthorizeID()
    {
        return m_authorizeID;
    }

    /** Returns the batch number on the receipt.
     * @returns The receipt's batch number.
     */
    public int getBatchNo()
    {
        return m_batchNo;
    }

    /** Returns the batch number on the receipt.
    * @returns The receipt's batch number.
    */
    public String getBatchNoString()
    {
        return Integer.toString(m_batchNo);
    }

    /**
    * Get all the extended fields, used to return extended fields back from the Payment Server
    *
    * @return The extended fields;
    */
    public Hashtable getExtendedFields()
    {
        // Returns the stored table itself, so changes made by the caller show up in toString().
        return m_extendedFields;
    }

    /** Returns the QSI response code as an int.
     * @returns The QSI response code.
     */
    public int getQSIResponseCode()
    {
        // Throws NullPointerException when no QSI response code has been set.
        return Integer.parseInt(m_QSIResponseCode.toString());
    }

    /** Returns QSI response code as a String object
    * @returns QSI response code, or null if none is set.
    */
    public String getQSIResponseCodeString()
    {
      String rc=null;
      if (m_QSIResponseCode != null)
         rc = m_QSIResponseCode.toString();

        return rc;
    }

    /**
     * Returns the sequential number as an int
     * which identifies this receipt with receipts from
     * this merchant.
     * @return The sequential number.
     */
    public int getReceiptNo()
    {
        // Throws NumberFormatException if the receipt number is null or not numeric.
        return Integer.parseInt(m_receiptNo);
    }

    /**
     * Returns the sequential number which identifies this receipt from
     * this merchant.
     * @return The sequential number.
     */
    public String getReceiptNoString()
    {
        return m_receiptNo;
    }

    /** Returns the siteId as a QsiMerchantID string.
     * @returns for example; 6137.
     */
    public String getSiteID()
    {
        return m_siteID;
    }

    /** Returns the accumulative transaction number on the receipt.
     * @returns The receipt's transaction number.
     */
    public long getTransactionNo()
    {
        return m_transactionNo;
    }

    /** Returns the transaction number as a String object
    * @returns The receipt's transaction number.
    */
    public String getTransactionNoString()
    {
        return Long.toString(m_transactionNo);
    }

    /** Returns true if the client is older (will not receive the
        batch and transactionNo fields.
    */
    public boolean isOlderPaymentClient()
    {
        return m_isOlderPaymentClient;
    }

    /** Stores information from a servlet response in the appropriate class members.
     * @param receiptNo The sequential number which identifies this receipt.
     * @param acqResponseCode The acquirer's response code.
     * @param QSIResponseCode The QSI response code.
     * @see DigitalReceipt
     */
    public void putResponseElement(String receiptNo,
                                   String acqResponseCode,
                                   QsiResponse QSIResponseCode,
                                   String authorizeID,
                                   long transactionNo,
                                   int batchNo)
    {
        m_receiptNo = receiptNo;
        m_acqResponseCode = acqResponseCode;
        m_QSIResponseCode = QSIResponseCode;
        m_authorizeID = authorizeID;
        m_transactionNo = transactionNo;
        m_batchNo = batchNo;
    }

    /** Sets the AcqResponseCode.
     * @param acqResponseCode The acquirer's response code.
     */
    public void setAcqResponseCode(String acqResponseCode)
    {
        m_acqResponseCode = acqResponseCode;
    }

    /** Sets the AuthorizeId.
     * @param authorizeID The authorising code.
     */
    public void setAuthorizeID(String authorizeID)
    {
        m_authorizeID = authorizeID;
    }

    /** Sets the batch number on the receipt.
     * @param batchNo The receipt's batch number.
     */
    public void setBatchNo(int batchNo)
    {
        m_batchNo = batchNo;
    }

    /**
    * Sets the extended fields (used to send extended fields down to the to the Payment Server)
    *
    * @param fHashtable The extended fields to send.
    */
    public void setExtendedFields(Hashtable fHashtable)
    {
            // Set before the merge, so even an empty table makes toString() append the
            // extended-field section.
            m_useExtendedFields = true;

            // Merges into the existing table; a null value is skipped, and a key already present
            // is overwritten.
            if (m_extendedFields != null)
            {
                    // A null argument throws NullPointerException here once a table is already
                    // held.
                    Enumeration fields = fHashtable.keys();

                    while (fields.hasMoreElements())
                    {
                            Object fieldName = fields.nextElement();
                            Object fieldValue = fHashtable.get(fieldName);

                            if (fieldValue != null)
                                m_extendedFields.put(fieldName,fieldValue);
                    }
            }
            else
                    m_extendedFields = fHashtable;
    }

    /** Sets the QSI response code.
     * @param QSIResponseCode The QSI response code.
     */
    public void setQSIResponseCode(QsiResponse QSIResponseCode)
    {
        m_QSIResponseCode = QSIResponseCode;
    }

    /** Sets the QSI response code.
      * @param QSIResponseCode The QSI response code.
     */
    public void setQsiResponse(QsiResponse QSIResponseCode)
    {
        m_QSIResponseCode = QSIResponseCode;
    }

    /** Sets the sequential number which identifies this receipt.
     * @param receiptNo The Receipt number.
     */
    public void setReceiptNo(String receiptNo)
    {
        m_receiptNo = receiptNo;
    }

    /** Sets the siteId.  The siteId is also set as the key id.
     * @param siteID The Merchant KeyID.
     */
    public void setSiteID(String siteID)
    {
        m_siteID = siteID;
        // The site id doubles as the key id, so both stay equal only when they are set through
        // this method.
        setKeyId(siteID);
    }

    /** Sets the account transaction number on the receipt to a value.
     * @param transactionNo The receipt's transaction number.
     */
    public void setTransactionNo(long transactionNo)
    {
        m_transactionNo = transactionNo;
    }

    /**
    * <B>Returns a Digital Receipt's String representation </B>
    * <BR><BR>
    * The fields are separated by SEP; extended fields, if used, are
    * appended as a Base64 encoded serialized Hashtable.
    */
    public String toString()
    {
        // Field order is session, merchant, amount, locale, receipt, acquirer code, QSI code,
        // authorise id, then optionally transaction and batch, then extended fields; a parser
        // depends on this order.
        StringBuffer s = new StringBuffer();

        if (getSessionId()!= null)
            s.append(getSessionId());
        else
            s.append(NULL);

        s.append(SEP);

        if (getMerchantId()!= null)
            s.append(getMerchantId());
        else
            s.append(NULL);

        s.append(SEP);

        // A newly built Integer is never null, so the amount is always written, including 0.
        if (new Integer(getPurchaseAmount()) != null)
            s.append(getPurchaseAmount());
        else
            s.append(NULL);
        s.append(SEP);

        // getLocale() dereferences the stored QsiLocale, so toString() throws if no locale has
        // been set.
        if (getLocale() != null)
            s.append(getLocale());
        else
            s.append(NULL);
        s.append(SEP);

        if (m_receiptNo != null)
            s.append(m_receiptNo);
        else
            s.append(NULL);
        s.append(SEP);

        if (m_acqResponseCode!= null)
            s.append(m_acqResponseCode);
        else
            s.append(NULL);
        s.append(SEP);

        if (m_QSIResponseCode!= null)
            s.append(m_QSIResponseCode);
        else
            s.append(NULL);
        s.append(SEP);

        if (m_authorizeID != null)
            s.append(m_authorizeID);
        else
            s.append(NULL);

        // Older clients get eight fields; newer ones get ten, with transaction and batch appended.
        if (!m_isOlderPaymentClient)
        {
            s.append(SEP);

            // These checks never fail, so a zero transaction or batch number is written as 0,
            // never as "null".
            if (new Long(m_transactionNo) != null)
                s.append(m_transactionNo);
            else
                s.append(NULL);
            s.append(SEP);

            if (new Integer(m_batchNo) != null)
                s.append(m_batchNo);
            else
                s.append(NULL);
        }

        if (m_useExtendedFields)
        {
            try
            {
                    // The separator is appended before serialization, so a failure leaves a
                    // trailing SEP with no payload.
                    s.append(SEP);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream data = new DataOutputStream(bytes);
                    ObjectOutputStream out = new ObjectOutputStream(data);

                    // With a null table only the stream header is encoded, and no Hashtable
                    // follows.
                    if (m_extendedFields!=null)
                        out.writeObject(m_extendedFields);

                    // The ObjectOutputStream is not flushed before the bytes are taken, so any
                    // data still in its buffer is left out.
                    byte[] encodedBytes = bytes.toByteArray();

                    QSIBase64Encoder base64Encoder= new QSIBase64Encoder();
                    String encoded = base64Encoder.encode(encodedBytes);
                    s.append(encoded);
            }
            catch(Exception exce)
            {
                // Errors are only logged; the string is still returned without the encoded fields.
                SessionLogFile.append(3, "DR.toString() e:" + exce);
            }
        }

        // Convert to a string and return
        return new String(s);
    }

    /**
    * Returns true of this record is using the extended fields.
    *
    * @return true if this object is using extended fields.
    */
    public boolean useExtendedFields()
    {
            return m_useExtendedFields;
    }
}
