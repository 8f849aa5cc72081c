package PaymentClient.Command;

import QSI.PaymentServer.SSL.ClientSideDigitalOrder;
import QSI.PaymentServer.SSL.ClientSideDigitalReceipt;
import QSI.PaymentServer.SSL.DigitalReceipt;
import QSI.util.QsiLocale;
import QSI.util.SessionLogFile;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class is responsible for the administration command behaviour.
 * It Extends the CommandBase abstract class.<br>
 * The constructor , inherited from CommandBase, takes a Hastable for results ,<br>
 * the target url and port address as well as a boolean flag to indicate if the target<br>
 * url is ciphered or not.<br><br>
 * e.g<br>
 * <pre>
 * doAdmin(AdminCommand.CAPTURE);
 * doAdmin(int x);
 * </pre>
 */

public class AdminCommand extends CommandBase
{
  /**
   * CVS Revision information
   */
  public static String CVS_ID = "@(#)$Id: AdminCommand.java,v 1.19 2000/04/18 02:10:27 jdoe Exp $";
  /**
   * Command codes are sent to the server as the "param" field, in decimal. The same values also
   * choose which key nextResult() writes its result under.
   */
  public static final int CAPTURE                   = 1;
  public static final int REFUND                    = 2;
  public static final int VOIDCAPTURE               = 3;
  public static final int VOIDREFUND                = 4;
  public static final int RECONCILIATION            = 5;
  public static final int RECONCILIATION_DETAIL     = 6;
  public static final int RECONCILIATION_HISTORY    = 7;
  public static final int SHOPPINGTRANSACTION_HISTORY  = 10;
  public static final int FINANCIALTRANSACTION_HISTORY  = 20;

  /**
   * Result type markers. doAdmin() sets m_type to RECEIPT once a receipt has been parsed.
   */
  public static final int ORDER  = 101;
  public static final int RECEIPT = 102;

  /**
   * Holds the receipt from the last doAdmin(). nextResult() sets it back to null after reading it
   * once.
   */
  private DigitalReceipt DR;
  private int m_curAdminCommand = 0;

  /**
   * Constuctor for the AdminCommand object
   * @param res a Hastable to store Results
   * @param URL the target URL
   * @param port the target port
   * @param isCiphered boolean to indicate is the target is ciphered
   * @param isACKRequired boolean to indicate if the target requires an ack
   */
  public AdminCommand(Hashtable res, String URL, String port, boolean isCiphered, boolean isACKRequired)
  {
    super(res, URL, port, isCiphered, isACKRequired);
    DR = null;
  }

  /**
   * Helper method to return the Digitla Receipts content.
   * @param DR DigitalReceipt of which the content is to be extracted.
   */
  private void addDigitalReceiptResults(DigitalReceipt DR)
  {
    try
    {
      // Clears the shared results table, so keys from earlier commands do not stay alongside these
      // receipt fields.
      m_results.clear();

      DR.getExtendedFields();

      if(DR.getSessionId() != null)
        m_results.put("DigitalReceipt.SessionId",DR.getSessionId());
      else
        m_results.put("DigitalReceipt.SessionId","");

      if(DR.getMerchantId() != null)
        m_results.put("DigitalReceipt.MerchantId",DR.getMerchantId());
      else
        m_results.put("DigitalReceipt.MerchantId","");

      if(DR.getAcqResponseCodeString() != null)
        m_results.put("DigitalReceipt.AcqResponseCode",DR.getAcqResponseCodeString());
      else
        m_results.put("DigitalReceipt.AcqResponseCode","");

      if(DR.getAuthorizeID() != null)
        m_results.put("DigitalReceipt.AuthorizeId",DR.getAuthorizeID());
      else
        m_results.put("DigitalReceipt.AuthorizeId","");

      // Long.toString never returns null, so this always stores the decimal amount, for example
      // 1250 becomes "1250".
      if(Long.toString(DR.getPurchaseAmount()) != null)
        m_results.put("DigitalReceipt.PurchaseAmountInteger",Long.toString(DR.getPurchaseAmount()));
      else
        m_results.put("DigitalReceipt.PurchaseAmountInteger","");

      if(DR.getQSIResponseCodeString() != null)
        m_results.put("DigitalReceipt.QSIResponseCode",DR.getQSIResponseCodeString());
      else
        m_results.put("DigitalReceipt.QSIResponseCode","");

      if(DR.getReceiptNoString() != null)
        m_results.put("DigitalReceipt.ReceiptNo",DR.getReceiptNoString());
      else
        m_results.put("DigitalReceipt.ReceiptNo","");

      // A null locale would throw here. The catch below then logs it and stops filling the
      // remaining fields.
      if(DR.getLocale().toString() != null)
        m_results.put("DigitalReceipt.Locale",DR.getLocale().toString());
      else
        m_results.put("DigitalReceipt.Locale","");

      if(DR.getTransactionNoString() != null)
        m_results.put("DigitalReceipt.TransactionNo",DR.getTransactionNoString());
      else
        m_results.put("DigitalReceipt.TransactionNo","");

      if(DR.getBatchNoString() != null)
        m_results.put("DigitalReceipt.BatchNo",DR.getBatchNoString());
      else
        m_results.put("DigitalReceipt.BatchNo","");

      if(DR.toQSIBase64Digest() != null)
        m_results.put("DigitalReceipt.ID", DR.toQSIBase64Digest());
      else
        m_results.put("DigitalReceipt.ID","");

      if(DR.toString() != null)
        m_results.put("DigitalReceipt.DR", DR.toString());
      else
        m_results.put("DigitalReceipt.DR","");

      // Reached only when every field above was read without an exception. On failure the count
      // keeps its earlier value.
      m_resultsCount = 1;
    } catch(Exception ex)
    {
      SessionLogFile.append(3,"addDigitalReceiptResults:"+ex);
    }
  }

  /**
   * Main method for the Payment Client administration command.<br>
   * It sends the parameters and retrieves Results from the non-ssl PaymentServer, or ssl PaymentServer.
   * @param adminCmd an int representing the administration command
   * @return true if the resutls were succesfully retreived
   */
  public boolean doAdmin(int adminCmd) throws CommandException
  {
    SessionLogFile.append(3,"AdminCommand.doAdmin() - Start");
    boolean received = false;
    try
    {
      // Resets the result state so a failed call leaves no enumeration over the previous command's
      // rows.
      m_resultsCount = 0;
      m_resultEnumeration = null;
      m_resultSet.removeAllElements();
      m_params.put("command","admin");
      m_params.put("param",Integer.toString(adminCmd));
      // Remembered so nextResult() can label the result by command after the send has finished.
      m_curAdminCommand = adminCmd;
      SessionLogFile.append(3,"Creating DO with Extended Parameters");

      // The session id, amount 1, locale and receipt URL are fixed values. The admin request
      // itself travels in m_params.
      ClientSideDigitalOrder extDO = ClientSideDigitalOrder.newInstance(
                                         m_version,
                                         "session-id",
                                         (String)m_params.get("Merchant"),
                                         1,
                                         new QsiLocale("en"),
                                         "DR_URL",
                                         "",
                                         m_params);
     
      SessionLogFile.append(3,"Sending Administration Command to Server");
      
      // send the command
      received = getDigitalReceipt(extDO);
      if (received)
      {
          SessionLogFile.append(3,"Retrieving Result(s)");

          // Parses the reply kept by getDigitalReceipt(). The ack must use this parsed receipt, so
          // this has to come first.
          DR = ClientSideDigitalReceipt.newInstance(m_result);
          SessionLogFile.append("[AdminCommand] result from Payment Server, "+ m_result);

          // send the ack of the receipt if required.
          sendDigitalReceiptACK(DR);

          // get the results
          m_type = RECEIPT;

          // The receipt object is the first element. doMultiRowResults() and doSingleRowResult()
          // append their rows after it.
          m_resultVector.removeAllElements();
          m_resultVector.addElement(DR);
          m_resultEnumeration = m_resultVector.elements();

          m_hasResult = true;

          // Only the history commands return newline-separated rows. Every other command is
          // treated as a single row.
          switch(adminCmd)
          {
            // get multiple rows returned
            case RECONCILIATION_HISTORY:
            case SHOPPINGTRANSACTION_HISTORY:
            case FINANCIALTRANSACTION_HISTORY:
              doMultiRowResults();
              break;
            default:
              doSingleRowResult();
          }
        }
    } catch(Exception ex)
    {
      // Every failure, including a CommandException from the send, is rethrown with only its
      // message. Any QsiError detail is lost.
      throw new CommandException(ex.getMessage());
    }
    SessionLogFile.append(3,"AdminCommand.doAdmin() - End");
    return received;
  }

  /**
   * Helper method to return multiple row results.
   */
  private void doMultiRowResults()
    throws NoSuchElementException
  {
    Hashtable h = DR.getExtendedFields();
    // A receipt without a "DigitalReceipt.Result" entry passes null here, which throws a
    // NullPointerException.
    StringTokenizer tokens = new StringTokenizer((String)h.get("DigitalReceipt.Result"), "\n");
    // This is the token count, taken before any filtering. StringTokenizer already skips empty
    // tokens, so for "a\nb\n\nc" the count is 3.
    m_resultsCount = tokens.countTokens();
    while(tokens.hasMoreTokens())
    {
      String s = tokens.nextToken();
      if(!s.equals(""))
      {
        m_resultVector.addElement(s);
        m_resultSet.addElement(s);
      }
    }
    // The enumeration is rebuilt because rows were added to the vector after doAdmin() made the
    // earlier one.
    m_resultEnumeration = m_resultVector.elements();
  }

  /**
   * Helper method to return single row results.
   */
  private void doSingleRowResult()
  {
    m_resultsCount = 1;
    m_resultVector.addElement(m_result);
    m_resultSet.addElement(m_result);
    m_resultEnumeration = m_resultVector.elements();
  }

  /**
   * Helper method to return number of results
   * @return number of results
   */
  public int getResultsCount()
  {
    return m_resultsCount;
  }

  /**
   * main entry point
   */
  public static void main(String args[])
  {

  }

  /**
   * method to get the next result.
   */
  public boolean nextResult()
  {
    String s = "";
    if(m_resultEnumeration != null)
    {
      if(m_resultEnumeration.hasMoreElements())
      {
        // The receipt comes first: its result is read and the receipt dropped. Each element after
        // it is a result row itself.
        Object element = m_resultEnumeration.nextElement();
        if (element == DR)
        {
          Hashtable h = DR.getExtendedFields();
          DR = null;

          s = (String)h.get("DigitalReceipt.Result");
        }
        else
          s = (String)element;

        switch(m_curAdminCommand)
        {
          case CAPTURE:
            m_results.put("Capture.Result",s);
            break;
          case REFUND:
            m_results.put("Refund.Result",s);
            break;
          case VOIDCAPTURE:
            m_results.put("VoidCapture.Result",s);
            break;
          case VOIDREFUND:
            m_results.put("VoidRefund.Result",s);
            break;
          case RECONCILIATION:
            m_results.put("Reconciliation.Result",s);
            break;
          case RECONCILIATION_DETAIL:
            m_results.put("ReconciliationDetail.Result",s);
            break;
          case RECONCILIATION_HISTORY:
            m_results.put("ReconciliationHistory.Result",s);
            break;
          case SHOPPINGTRANSACTION_HISTORY:
            m_results.put("ShoppingTransactionHistory.Result",s);
            break;
          case FINANCIALTRANSACTION_HISTORY:
            m_results.put("FinancialTransactionHistory.Result",s);
            break;
          default:
            m_results.put("Unknown.Result",s);
            break;
        }

        // Also stored under a generic key, so callers can read it without knowing which command
        // was run.
        m_results.put("DigitalReceipt.Result",s);
        return true;
      }
      return false;
    }
    return false;
  }
}
