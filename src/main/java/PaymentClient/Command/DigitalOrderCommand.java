/*
 * Turns a session, merchant, amount and locale into a digital order and handles the digital
 * receipt that answers it, staging each result in fields inherited from CommandBase. Each do
 * method resets the count and result flag and builds a ClientSideDigitalOrder, which carries
 * m_params whenever any are set. It then leaves one item in m_resultVector, with m_type saying
 * whether that item is an order string or a receipt. The caller then calls nextResult, which
 * writes the item into m_results, either as DigitalOrder.DO or as the receipt's named fields.
 * processDigitalReceipt takes a receipt string supplied by the caller down the same path.
 */
package PaymentClient.Command;

import QSI.PaymentServer.SSL.ClientSideDigitalOrder;
import QSI.PaymentServer.SSL.ClientSideDigitalReceipt;
import QSI.PaymentServer.SSL.DigitalReceipt;
import QSI.util.QsiLocale;
import QSI.util.SessionLogFile;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class DigitalOrderCommand extends CommandBase {
  static public String CVS_ID = "@(#)$Id: DigitalOrderCommand.java,v 1.34 2000/04/18 02:10:29 devuser Exp $";

  /**
   * Values of m_type that tell nextResult whether the staged item is an order string or a
   * DigitalReceipt.
   */
  static public final int ORDER = 1;
  static public final int RECEIPT = 2;

  public DigitalOrderCommand(Hashtable res, 
                             String URL, 
                             String port,
							               boolean isCiphered,
                             boolean isACKRequired) {
    super(res, URL, port,isCiphered, isACKRequired);
  }

  /**
   * Replaces m_results with a receipt's fields: extended fields first, then fixed DigitalReceipt.*
   * keys that overwrite any extended field of the same name, each null value stored as an empty
   * string. Any exception is logged at level 3 and swallowed, so m_results may hold only the
   * entries put before the failure, and m_resultsCount keeps its earlier value.
   */
  private void addDigitalReceiptResults(DigitalReceipt receipt) {
    try {    
      m_results.clear();

      Hashtable extendedFields = receipt.getExtendedFields();
      if(extendedFields != null) {
          // Walks the key and value enumerations side by side, relying on both visiting the table
          // in the same order so each key meets its own value.
          Enumeration results = extendedFields.elements();  
          Enumeration keys = extendedFields.keys();

          while(keys.hasMoreElements())
              m_results.put(keys.nextElement(), results.nextElement());          
      }

      if(receipt.getSessionId() != null) 
         m_results.put("DigitalReceipt.SessionId",receipt.getSessionId());
      else
         m_results.put("DigitalReceipt.SessionId","");

      if(receipt.getMerchantId() != null) 
         m_results.put("DigitalReceipt.MerchantId",receipt.getMerchantId());
      else 
         m_results.put("DigitalReceipt.MerchantId","");
      
      if(receipt.getAcqResponseCodeString() != null) 
         m_results.put("DigitalReceipt.AcqResponseCode",receipt.getAcqResponseCodeString());
      else 
         m_results.put("DigitalReceipt.AcqResponseCode","");
      
      if(receipt.getAuthorizeID() != null) 
         m_results.put("DigitalReceipt.AuthorizeId",receipt.getAuthorizeID());
      else
         m_results.put("DigitalReceipt.AuthorizeId","");
      
      if(Long.toString(receipt.getPurchaseAmount()) != null) 
         m_results.put("DigitalReceipt.PurchaseAmountInteger",Long.toString(receipt.getPurchaseAmount()));
      else 
         m_results.put("DigitalReceipt.PurchaseAmountInteger","");
      
      if(receipt.getQSIResponseCodeString() != null) 
         m_results.put("DigitalReceipt.QSIResponseCode",receipt.getQSIResponseCodeString());
      else 
         m_results.put("DigitalReceipt.QSIResponseCode","");
      
      if(receipt.getReceiptNoString() != null)
         m_results.put("DigitalReceipt.ReceiptNo",receipt.getReceiptNoString());
      else 
         m_results.put("DigitalReceipt.ReceiptNo","");
      
      if(receipt.getLocale().toString() != null) 
         m_results.put("DigitalReceipt.Locale",receipt.getLocale().toString());
      else 
         m_results.put("DigitalReceipt.Locale","");
      
      if(receipt.getTransactionNoString() != null) 
         m_results.put("DigitalReceipt.TransactionNo",receipt.getTransactionNoString());
      else 
         m_results.put("DigitalReceipt.TransactionNo","");
      
      if(receipt.getBatchNoString() != null) 
         m_results.put("DigitalReceipt.BatchNo",receipt.getBatchNoString());
      else 
         m_results.put("DigitalReceipt.BatchNo","");
      
      // The receipt's base64 digest is stored as its ID, and the receipt's full text goes under
      // DigitalReceipt.DR.
      if(receipt.toQSIBase64Digest() != null) 
         m_results.put("DigitalReceipt.ID",receipt.toQSIBase64Digest());
      else 
         m_results.put("DigitalReceipt.ID","");
      
      if(receipt.toString() != null) 
         m_results.put("DigitalReceipt.DR",receipt.toString());
      else 
         m_results.put("DigitalReceipt.DR","");
      
      // Reached only after every entry has been put.
      m_resultsCount = 1;
    } catch (Exception e) {
        SessionLogFile.append(3, "addDigitalReceiptResults:" + e);
    }
  }
   
  /**
   * Builds a digital order and stages, as a string, the URL that carries it to the payment
   * servlet; nothing is sent here. Any failure is wrapped in a CommandException carrying
   * e.toString(), with m_hasResult left false and m_resultsCount left 0.
   */
  public boolean doDigitalOrder(String sessionID,
             String merchantId,
                                int purchaseAmount,
                                String locale,
                                String receiptURL) throws CommandException {
    SessionLogFile.append(3, "doDigitalOrder() Start ");
    try {
      m_resultsCount = 0;
      m_hasResult = false;
      ClientSideDigitalOrder order = null;
        
      // With no extra parameters the overload without m_params is used; otherwise the parameters
      // travel inside the order.
      if(m_params.isEmpty())             
         order = ClientSideDigitalOrder.newInstance(
                   CommandBase.m_version,
                   sessionID,
                   merchantId,
          purchaseAmount, 
          new QsiLocale(locale),
          receiptURL,  
          "");               
      else 
         order = ClientSideDigitalOrder.newInstance(
                   CommandBase.m_version,
                   sessionID, 
                   merchantId, 
                   purchaseAmount, 
          new QsiLocale(locale),
          receiptURL, 
                   "",
                   m_params);
        
        
        // Validation runs before any encoding, so an invalid order throws and no result is staged.
        order.validate();

      // The order data is encrypted or plain according to m_isCiphered, then URL-encoded so it
      // fits in one query value; a space becomes '+' and '=' becomes %3D, so the query holds a
      // single DO parameter.
      String result = m_targetURL + PaymentTypeServlet + "?" +
                   "DO" + "=" +
                   URLEncoder.encode(m_isCiphered?order.getEncryptedData():order.getDecryptedData());

      SessionLogFile.append(3, "doDigitalOrder() return(" + result + ")");
      // One element is staged and the enumeration is rebuilt over it, so the next nextResult call
      // returns true once and the call after that returns false.
      m_resultVector.removeAllElements();
      m_resultVector.addElement(result);
      m_resultEnumeration = m_resultVector.elements();
      m_hasResult = true;
      m_type = DigitalOrderCommand.ORDER;
      m_resultsCount = 1;
    } catch(Exception e) {
        throw new CommandException(e.toString());
    }    
    SessionLogFile.append(3, "doDigitalOrder() End");
    return(true);
  }
  /**
   * Works like doDigitalOrder with an empty receipt URL, but the staged result is only the
   * URL-encoded order data, with no servlet URL and no DO= prefix.
   */
  public boolean doDigitalOrderNonURL(String sessionID,
             String merchantId,
                                int purchaseAmount,
                                String locale) throws CommandException {
    SessionLogFile.append(3, "doDigitalOrderNonURL() Start ");
    try {
      m_resultsCount = 0;
      m_hasResult = false;
      ClientSideDigitalOrder order = null;
        
      if(m_params.isEmpty())             
         order = ClientSideDigitalOrder.newInstance(
                   CommandBase.m_version,
                   sessionID,
                   merchantId,
                   purchaseAmount,
                   new QsiLocale(locale),
                   "",
                   "");
      else
         order = ClientSideDigitalOrder.newInstance(
                   CommandBase.m_version,
                   sessionID,
                   merchantId,
                   purchaseAmount,
                   new QsiLocale(locale),
                   "",
                   "",
                   m_params);
        
        order.validate();

      String result = URLEncoder.encode(m_isCiphered?order.getEncryptedData():order.getDecryptedData());

      SessionLogFile.append(3, "doDigitalOrderNonURL() return(" + result + ")");
      m_resultVector.removeAllElements();
      m_resultVector.addElement(result);
      m_resultEnumeration = m_resultVector.elements();
      m_hasResult = true;
      m_type = DigitalOrderCommand.ORDER;
      m_resultsCount = 1;
    } catch(Exception e) {
        throw new CommandException(e.toString());
    }    
    SessionLogFile.append(3, "doDigitalOrderNonURL() End");
    return(true);
  }
  
  /**
   * Sends the order to the server through getDigitalReceipt and stages the receipt it answers
   * with. The command and param entries written into m_params stay there for later calls on this
   * object, and this order is always built with m_params.
   */
  public boolean doExtendedDigitalOrder(String sessionID,
                                        String merchantId,
                                        int purchaseAmount,
                                        String locale,
                                        String receiptURL) throws CommandException {
    try {
        m_resultsCount = 0;
        m_hasResult = false;
        
        // Set the command parameters; an empty locale falls back to the default country
        m_params.put("command", "DigitalOrder");
        m_params.put("param", "1");
        // For example, with a default locale of en_US an empty locale becomes "US".
        if(locale.equals(""))
        locale = Locale.getDefault().getCountry();

        ClientSideDigitalOrder doOrder = ClientSideDigitalOrder.newInstance(
                                                 CommandBase.m_version,
                                                 sessionID,
                                                 merchantId,
                                                 purchaseAmount,
                                                 new QsiLocale(locale),
                                                 receiptURL,
                                                 "",
                                                 m_params);
        doOrder.validate();
        SessionLogFile.append(3, "doExtendedDigitalOrder() Digital Order: " + doOrder.getDecryptedData());
        
        SessionLogFile.append(3, "doExtendedDigitalOrder() Connecting to: " + m_targetURL + "dps");
        // getDigitalReceipt leaves the server's reply in m_result; when it returns false nothing
        // is staged, yet the method still returns true. If the reply does not parse into a
        // receipt, false is returned with m_hasResult still false.
        if(getDigitalReceipt(doOrder)) {
            ClientSideDigitalReceipt dr = ClientSideDigitalReceipt.newInstance(m_result);
            if(dr == null)
                return(false);
            // The ACK goes out before the receipt is staged, so a failing ACK throws and no result
            // is left.
            sendDigitalReceiptACK(dr);
            // m_resultsCount stays 0 here and becomes 1 only when nextResult expands the receipt
            // through addDigitalReceiptResults.
            m_type = DigitalOrderCommand.RECEIPT;
            m_resultVector.removeAllElements();
            m_resultVector.addElement(dr);
            m_resultEnumeration = m_resultVector.elements();
            dr = null;
            doOrder = null;
            m_hasResult = true;
        }
    } catch(Exception e) {
        throw new CommandException(e.getMessage());
    }    
    return(true);
  }  
    
  public int getResultsCount() {
    return(m_resultsCount);
  }
  
  /**
   * Writes the staged item into m_results according to m_type, returning false when nothing is
   * staged or the item was already taken. A receipt clears m_results first, so entries left by an
   * earlier command are dropped.
   */
  public boolean nextResult() {
    if (m_resultEnumeration == null || !m_resultEnumeration.hasMoreElements()) {       
      return false;
    }
    Object result = m_resultEnumeration.nextElement();
    String errorText = "";
    switch(m_type) {
      case ORDER:
        m_results.put("DigitalOrder.DO", (String)result);
      break;
      case RECEIPT:
          SessionLogFile.append(3, "Digital Receipt");
        addDigitalReceiptResults((DigitalReceipt)result);          
      break;
    }
    return true;
  }

  /**
   * Parses a receipt string given by the caller, decrypting it first when m_isCiphered, then
   * stages it for nextResult and acknowledges it to the server.
   */
  public boolean processDigitalReceipt(String digitalReceipt)
      throws CommandException {
    String errorText = "";
    m_hasResult = false;
    SessionLogFile.append(3, "processDigitalReceipt() Start");
    try {
        String decryptedData;
        
      m_resultsCount = 0;
      if(!m_isCiphered)
          decryptedData = digitalReceipt;
      else {
          // The ciphered form is wrapped only to recover its plain text, which then goes through
          // the same newInstance parse as an unciphered receipt.
          ClientSideDigitalReceipt rcpt = ClientSideDigitalReceipt.newEncryptedInstance(digitalReceipt);
          decryptedData = rcpt.getDecryptedData();
      }
      ClientSideDigitalReceipt dr = ClientSideDigitalReceipt.newInstance(decryptedData);
      m_type = DigitalOrderCommand.RECEIPT;
      m_resultVector.removeAllElements();
      m_resultVector.addElement(dr);
      m_resultEnumeration = m_resultVector.elements();
      // Here the receipt is staged before the ACK is sent, so a failing ACK throws a
      // CommandException even though m_hasResult is already true.
      m_hasResult = true;
            
      // send ACK to server
      sendDigitalReceiptACK(dr);
      dr = null;        
    } catch(Exception e) {
        throw new CommandException(e.getMessage());
    } 
    
    SessionLogFile.append(3, "processDigitalReceipt() End");
    return(true);
  }

}
