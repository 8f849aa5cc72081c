package PaymentClient;

import PaymentClient.Command.AdminCommand;
import PaymentClient.Command.CommandBase;
import PaymentClient.Command.DigitalOrderCommand;
import PaymentClient.Command.ExtensionCommand;
import PaymentClient.Command.SETCommand;

import QSI.util.AppContext;
import QSI.util.Debug;
import QSI.util.SessionLogFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/************************************************************
 * This is the base class for the payment client, it exposes
 * the public API functions and holds the command objects
 * and other data needed to implement the API.
 */
public abstract class PaymentClientBase
{
  public static String CVS_ID =
    "@(#)$Id: PaymentClientBase.java,v 1.35 2000/04/18 02:10:17 devone Exp $";

  /************************************************************
   * Name of the path to our configuration data
   */
  private static String CONFIG_FILE = ""; // Path to Configuration File

  private static final String PROPERTIES_FILE = "setup.properties";

  /************************************************************
   * Common parameters for all commands, such as the context
   * directory, etc.
   */
  static final String m_debugLevelName = "DebugLevel";
  static String m_targetURL = "";
  static final String m_targetURLName = "TargetURL";
  static boolean m_cipherData = true;
  static final String m_cipherDataName = "CipherData";
  static final String m_SSLPortName = "SSLPort";
  static String m_SSLPort = "";
  static final String m_proxyHostName = "ProxyHost";
  static final String m_proxyPortName = "ProxyPort";
  static String m_fullVersion = "";
  static final String m_ackRequiredName = "AcknowledgeDR";
  static boolean m_ackRequired = true;

  /************************************************************
   * Storage for the setup parameters loaded from the
   * properties file
   */
  Properties m_properties = new Properties();

  /**
   * Reset to empty by the constructor and otherwise never read or written here.
   */
  String mErrorString="";
  static String mVersion="";

  /************************************************************
   * This is the dictionary of results from a command. The
   * command objects fill this in and it can be queried by
   * the getResultField() method below.
   */
  Hashtable m_results = null;

  /************************************************************
   * A reference to the active command instance is stored
   * and the API calls manipulate this command instance.
   */
  private CommandBase m_currentCommand = null;
  private DigitalOrderCommand m_digitalOrderCommand = null;
  private ExtensionCommand m_extensionCommand = null;
  private AdminCommand m_adminCommand = null;
  private SETCommand m_setCommand = null;

  /**
   * Holds the debug level in force before init() replaced it from the properties file; nothing
   * here restores it.
   */
  static int m_originalDebugLevel = 0;

  /**
   * Created empty by init() and not otherwise used here.
   */
  Hashtable m_extraParams = null;

  /********************************************************************
   * Default constructor, does forces setting of context so that data
   * can be located and opens channel to logging facility.
   */
  public PaymentClientBase()
  {
    // allow application to specify context dir before we init AppContext
    AppContext.setContext("contextDir","PaymentClient");
    SessionLogFile.append(2,"PaymentClientBase() constructor called");
    mErrorString="";
  } // ctor()

  /********************************************************************
   * Adds a field to be included in the next Digital order request.
   * @param aTag  the name of the field
   * @param aValue  the value of the field
   */
  public void addDigitalOrderField(String aTag, String aValue)
  {
    // A null tag or value is silently ignored rather than stored. The command object exists only
    // after init(), so calling this before init() fails with a null reference.
    if (aTag != null && aValue != null)
    {
      m_digitalOrderCommand.addField(aTag, aValue);
    } // if
  } // addDigitalOrderField()

  /********************************************************************
   * Returns the status of the cipher capability of the client, if false
   * then the Payment Client will send requests in clear text.
   */
  public boolean cipherEnabled()
  {
    return m_cipherData;
  } // CipherEnabled()

  /********************************************************************
   * Dumps the digital receipt data into the command object for parsing.
   * @param   aDigitalReceipt  raw unmodified digital receipt data
   * @return   true if succeeded
   * @exception PaymentClientException if unable to decode
   */
  public boolean decryptDigitalReceipt(String aDigitalReceipt)
                 throws PaymentClientException
  {
    try
    {
      // Results from the previous call are discarded first, so getResultField() only ever sees
      // this call's output. m_results is null until init() has run.
      m_results.clear();
      // init() refuses a setup without a target URL, so the check below passes once init() has
      // run.
      if (sanityCheck())
      {
        // Pointing m_currentCommand at the digital order command makes getResultCount(),
        // nextResult() and getResultRecord() read this command's results.
        m_currentCommand = m_digitalOrderCommand;
        m_digitalOrderCommand.processDigitalReceipt(aDigitalReceipt);
      } // if()
    }
    catch (Exception aca)
    {
      // The error message is stored in the results before rethrowing, so a caller that catches the
      // exception can still read PaymentClient.Error.
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // decryptDigitalReceipt()

  /********************************************************************
   * This method does a capture request against and
   * existing transaction which was created earlier by
   * a Digital Order API call.
   * @param pMerch String containing the merchants virtual payment client number
   * @param pMerchTxnRef long transaction number of the original transaction
   * @param pAmount  int  Amount of the transaction in standard units (ie., $10.00 = 1000)
   * @param pUser  String containing the merchants username field for use with the virtual payment client
   * @param pPassword String containing the merchants password for use with the virtual payment client
   * @return true if succeeded
   * @exception PaymentClientException if unable to decode
   */
  public boolean doAdminCapture(String pMerch,long pMerchTxnRef, int pAmount, String pUser, String pPassword)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      // Every admin method follows the same sequence: clear results, select the admin command, add
      // fields, run doAdmin with an operation code, then clear fields. Fields are cleared on both
      // the success and failure paths so none carry over into the next admin request.
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerch);
      // The transaction reference is sent as decimal text, for example 123456789 becomes
      // "123456789".
      m_adminCommand.addField("TransNo", (new Long(pMerchTxnRef)).toString());
      // The amount is in minor units, so $10.00 is passed as 1000 and sent as "1000".
      m_adminCommand.addField("Amount", (new Integer(pAmount)).toString());
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.CAPTURE);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doAdminCapture()

  /********************************************************************
   * This method retrieves listing of transactions from the Virtual Payment
   * Client corresponding to the period of runtime
   * @param pMerchant String containing the merchants virtual payment client number
   * @param pMerchTxnRef long transaction number whose financial transactions are listed, 0 for all
   * @param pUser String containing the merchants username field for use with the virtual payment client
   * @param pPassword String containing the merchants password for use with the virtual payment client
   * @return true if succeeded
   * @exception PaymentClientException if unable to decode
   */
  public boolean doAdminFinancialTransactionHistory(String pMerchant,long pMerchTxnRef, String pUser, String pPassword)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerchant);
      m_adminCommand.addField("TransNo", (new Long(pMerchTxnRef)).toString());
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.FINANCIALTRANSACTION_HISTORY);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doAdminFinancialTransactionHistory()

  /********************************************************************
   * This method is used to obtain the set of settled transactions for a
   * given merchant ID.
   * @param pMerchant String containing the merchants virtual payment client number
   * @param pUser String containing the merchants username field for use with the virtual payment client
   * @param pPassword String containing the merchants password for use with the virtual payment client
   * @return true if succeeded
   * @exception PaymentClientException if unable to decode
   */
  public boolean doAdminReconciliation(String pMerchant, String pUser, String pPassword)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerchant);
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.RECONCILIATION);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doAdminReconciliation()

  /********************************************************************
   * This method is used to obtain a listing of transactions dealing with
   * the given batch number.
   * @param pMerchant String containing the merchants virtual payment client number
   * @param pBatch int specifyng the batch number for which to base the
   * request around
   * @param pUser String containing the merchants username field for use with the virtual payment client
   * @param pPassword String containing the merchants password for use with the virtual payment client
   * @return true if succeeded
   * @exception PaymentClientException if unable to decode
   */
  public boolean doAdminReconciliationDetail(String pMerchant, int pBatch, String pUser, String pPassword)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerchant);
      // The batch is sent under BatchNo, for example batch 42 becomes "42".
      m_adminCommand.addField("BatchNo", Integer.toString(pBatch));
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.RECONCILIATION_DETAIL);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doAdminReconciliationDetail()

  /********************************************************************
   * This method is used to obtain a listing of transactions dealing with
   * the reconcilations given the start and end date format.
   * @param pMerchant String containing the merchants virtual payment client number
   * @param pFromDate String specifyng the start date
   * @param pToDate String specifyng the end date
   * @param pUser String containing the merchants username field for use with the virtual payment client
   * @param pPassword String containing the merchants password for use with the virtual payment client
   * @return true if succeeded
   * @exception PaymentClientException if unable to decode
   */
  public boolean doAdminReconciliationHistory(String pMerchant,
                                              String pFromDate, String pToDate,
                                              String pUser, String pPassword)
                                             throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerchant);
      // The start and end dates are passed through as given; nothing here checks their format or
      // order.
      m_adminCommand.addField("StartDate", pFromDate);
      m_adminCommand.addField("EndDate", pToDate);
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.RECONCILIATION_HISTORY);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doAdminReconciliationHistory()

  /********************************************************************
   * Essentially this done in order to credit an amount back to a
   * credit card of the given transaction.
   * @param pMerchant String containing the merchants virtual payment client number
   * @param pMerchTxnRef long transaction number of the original transaction
   * @param pAmount  Amount of the transaction in standard units (ie., $10.00 = 1000)
   * @param pUser String containing the merchants username field for use with the virtual payment client
   * @param pPassword String containing the merchants password for use with the virtual payment client
   * @return True if succeeded
   * @exception PaymentClientException if unable to decode
   */
  public boolean doAdminRefund(String pMerchant, long pMerchTxnRef, int pAmount,
                               String pUser, String pPassword)
                              throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerchant);
      m_adminCommand.addField("TransNo", (new Long(pMerchTxnRef)).toString());
      m_adminCommand.addField("Amount", (new Integer(pAmount)).toString());
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.REFUND);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doAdminRefund()

  /********************************************************************
   * This is used retrieve the list of transactions made over a period
   * of time specified within the method call through the 2 dates.
   * @param pMerchant String of the Merchant Identifier
   * @param pFromDate String start date
   * @param pToDate String end date, in the same format as pFromDate
   * @param pUser String containing the merchants username field for use with the virtual payment client
   * @param pPassword String containing the merchants password for use with the virtual payment client
   * @return True if successful
   * @exception PaymentClientException if unable to process request
   */
  public boolean doAdminShoppingTransactionHistory(String pMerchant,
                                                   String pFromDate, String pToDate,
                                                   String pUser, String pPassword)
                                                  throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerchant);
      m_adminCommand.addField("StartDate", pFromDate);
      m_adminCommand.addField("EndDate", pToDate);
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.SHOPPINGTRANSACTION_HISTORY);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      // Only this admin method also prints the stack trace before wrapping the error.
      aca.printStackTrace();
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doAdminShoppingTransactionHistory()

  /********************************************************************
   * This method performs an administration request to void an earlier capture
   * @param pMerchant Merchant number
   * @param pRecNo Transaction reference number, used to validate that we have
   * access to the previous transaction
   * @param pUser Administration username
   * @param pPassword Administration password
   * @return True if the request succeeded
   * @exception PaymentClientException is raised if we cannot process the request
   */
  public boolean doAdminVoidCapture(String pMerchant,long pRecNo, String pUser, String pPassword)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerchant);
      m_adminCommand.addField("TransNo", (new Long(pRecNo)).toString());
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.VOIDCAPTURE);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    }
    return true;
  } // doAdminVoidCapture()

  /********************************************************************
   * This method performs an administration request to void a refund
   * @param pMerchant  Merchant number
   * @param pRecNo Reference number, used to refence the original transaction
   * @param pUser Administration username
   * @param pPassword Administration password
   * @return True if succeeded
   * @exception PaymentClientException when we cannot process the request
   */
  public boolean doAdminVoidRefund(String pMerchant,long pRecNo, String pUser, String pPassword)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_adminCommand;
      m_adminCommand.addField("Merchant", pMerchant);
      m_adminCommand.addField("TransNo", (new Long(pRecNo)).toString());
      m_adminCommand.addField("User", pUser);
      m_adminCommand.addField("Password", pPassword);
      m_adminCommand.doAdmin(AdminCommand.VOIDREFUND);
      m_adminCommand.clearFields();
    }
    catch (Exception aca)
    {
      m_adminCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doAdminVoidRefund()

  /********************************************************************
   * This method passes an extension request to the extension command,
   * which places its results in the result dictionary.
   * @param pInput String input for the extension request
   * @param pExtension String containing the collection of fields and values
   * that should be added to the digital order request.
   * @return True if succeeded
   */
  public boolean doExtension(String pInput, String pExtension)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      // Extension requests share m_results with the other commands, so they also replace any
      // earlier results.
      m_currentCommand = m_extensionCommand;

      m_extensionCommand.doExtension(pInput, pExtension);
    }
    catch (Exception aca)
    {
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doExtension()

  /********************************************************************
   * This method performs a SET transaction, given the raw data from
   * an opening message in a SET transaction
   *
   * @param pHelperHost host of the SET helper
   * @param pHelperPort port of the SET helper
   * @param pMerchant Merchant Identifier
   * @param pTransId transaction identifier of the SET purchase
   * @param pData Byte array of data from client
   * @param pDataLength number of bytes of pData to send
   * @return True if succeeded
   */
  public boolean doSETTransaction(String pHelperHost, int pHelperPort,
                                  String pMerchant,String pTransId,
                                  byte[] pData, int pDataLength)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      // Both SET entry points and both wakeup entry points select the SET command, so later result
      // queries read SET output. None of these methods calls sanityCheck().
      m_currentCommand = m_setCommand;

      m_setCommand.doSETTransaction(pHelperHost, pHelperPort, pMerchant,
                                    pTransId,pData,pDataLength);
    }
    catch (Exception aca)
    {
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doSETTransaction()

  /********************************************************************
   * This method performs a SET transaction, using the file stored
   * contents of the first SET message sent by the cardholder.
   *
   * @param pTransId transaction identifier of the SET purchase
   * @param pData Byte array of data from client
   * @param pDataLength number of bytes of pData to send
   * @param pFileName String name of the SET settings file to load the helper and merchant from
   * @return True if succeeded
   */
  public boolean doSETTransactionUsingFile(String pTransId,byte[] pData, int pDataLength, String pFileName)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_setCommand;

      m_setCommand.doSETTransactionUsingFile(pTransId,pData,pDataLength, pFileName);
    }
    catch (Exception aca)
    {
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doSETTransactionUsingFile()

  /********************************************************************
   * This method performs a SET transaction via the
   * "back invocation" method.
   * @param pHelperHost host of the SET helper
   * @param pHelperPort port of the SET helper
   * @param pTransId transaction identifier of the SET purchase
   * @param pMerchant Merchant Identifier
   * @param pAmount Amount in 100ths
   * The other parameters are the fields of the SET wakeup message.
   * @return True if succeeded
   */
  public boolean doSETWakeupMessage(String pHelperHost, int pHelperPort,
                                  String pTransId,String pPosUrl,
                                  String pPosMain, String pMerchant,
                                  String pPayType, String pTransType, int pAmount,
                                  String pCurrencyCode, String pCurrencyExponent, String pOrderDescType,
                                  String pBody, String pLidm,
                                  String pSetUrl, String pSuccessUrl,
                                  String pFailureUrl)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_setCommand;

      m_setCommand.doSETWakeupMessage(pHelperHost, pHelperPort, pTransId,
                                      pPosUrl, pPosMain, pMerchant, pPayType,
                                      pTransType, pAmount, pCurrencyCode, pCurrencyExponent, pOrderDescType,
                                      pBody, pLidm, pSetUrl,
                                      pSuccessUrl, pFailureUrl);
    }
    catch (Exception aca)
    {
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doSETWakeupMessage()

  /********************************************************************
   * This method performs a SET transaction via the
   * "back invocation" method but loads the parameters from a file.
   * @param pTransId transaction identifier of the SET purchase
   * @param pAmount Amount in 100ths
   * @param pCurrencyCode International currency code
   * @param pCurrencyExponent number of decimal places of the amount
   * @param pBody order description
   * @param pLidm merchant's local identifier of the purchase
   * @param pFileName file name to load parameters from
   * @return True if succeeded
   */
  public boolean doSETWakeupMessageUsingFile(String pTransId, int pAmount,
                                  String pCurrencyCode,String pCurrencyExponent,
                                  String pBody, String pLidm,
                                  String pFileName)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_setCommand;

      m_setCommand.doSETWakeupMessageUsingFile(pTransId, pAmount, pCurrencyCode,
                                      pCurrencyExponent, pBody, pLidm,
                                      pFileName);
    }
    catch (Exception aca)
    {
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    } // catch()

    return true;
  } // doSETWakeupMessageUsingFile()
  /********************************************************************
   * Returns the classpath that the client is using. Primarily for
   * configuration debugging purposes.
   */
  public String dumpClassPath()
  {
    // The classpath is read twice, once for the log and once for the return value. "." is used
    // when java.class.path is not set.
    SessionLogFile.append(2,
                  " Classpath " + System.getProperty("java.class.path", "."));
    return (" Classpath " + System.getProperty("java.class.path", "."));
  } // dumpClassPath()

  /********************************************************************
   * This method assists in the debugging of client installations. It logs
   * the input and returns it with a prefix.
   * @param pInput  String that will logged to the session logger.
   * @return  String started with characters "echo:" and then the pInput
   *          parameter.
   */
  public String echo(String pInput)
  {
    SessionLogFile.append(2,
                  "echo() called with " + pInput);
    return ("echo:" + pInput);
  } // echo()

  /********************************************************************
   * This method performs the requested digital order operation and if
   * requested will fill in the fields of the digital order() object
   * to contain the resulting data.
   * @param pSessionId Unique Order Reference number
   * @param pMerchant Merchant Identifier
   * @param pAmount Amount in 100ths
   * @param pLocale locale of the order, such as "en"
   * @param pReturnURL URL the digital receipt is returned to
   * @return digital order URL
   * @exception PaymentClientException when error occurs
   */
  public String getDigitalOrder(String pSessionId, String pMerchant, int pAmount,
                                String pLocale, String pReturnURL)
                throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_digitalOrderCommand;

      // init() refuses a setup without a target URL, so the order is skipped only when init() has
      // not run; nextResult() then finds no result, and the method returns null.
      if (sanityCheck())
      {
        // Zero and negative amounts are rejected before any request is sent. The "Invalid Amount"
        // exception is caught by the handler below and rethrown with the same message.
        if (pAmount > 0)
        {
          SessionLogFile.append(2,
                                "NORMAL DO");
          m_digitalOrderCommand.doDigitalOrder(pSessionId, pMerchant,
                pAmount, pLocale, pReturnURL);
        } // if
        else
        {
          m_results.put("PaymentClient.Error","Invalid Amount");
          throw new PaymentClientException("Invalid Amount");
        } // else

      } // if()
    }
    catch (Exception aca)
    {
      // Fields are cleared on failure so that fields added through addDigitalOrderField() do not
      // leak into the next order.
      m_digitalOrderCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    }


    // extract d.o. url
    if (nextResult())
    {
      String rc = getResultField("DigitalOrder.DO");
      // Fields are cleared on every exit path after the request, because addDigitalOrderField()
      // entries apply to one order only.
      m_digitalOrderCommand.clearFields();
      return rc;
    } // if()

    m_digitalOrderCommand.clearFields();

    return null;

  } // getDigitalOrder()

  /********************************************************************
   * This method performs the requested digital order operation and if
   * requested will fill in the fields of the digital order() object
   * to contain the resulting data.  This method does not return a URL.
   * MOTO or offline transactions can be completed using this method.
   * @param pSessionId Unique Order Reference number
   * @param pMerchant Merchant Identifier
   * @param pAmount Amount in 100ths
   * @param pLocale locale of the order, such as "en"
   * @return digital order result field
   * @exception PaymentClientException when error occurs
   */
  public String getDigitalOrderNonURL(String pSessionId, String pMerchant,
                                      int pAmount, String pLocale)
                                     throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_digitalOrderCommand;

      if (sanityCheck())
      {
        if (pAmount > 0)
        {
          SessionLogFile.append(2,
                                "NORMAL NON URL DO");
          // The result is read from the same DigitalOrder.DO key as getDigitalOrder(), even though
          // no URL is built.
          m_digitalOrderCommand.doDigitalOrderNonURL(pSessionId, pMerchant, pAmount, pLocale);
        } // if
        else
        {
          m_results.put("PaymentClient.Error","Invalid Amount");
          throw new PaymentClientException("Invalid Amount");
        } // else

      } // if()
    }
    catch (Exception aca)
    {
      m_digitalOrderCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    }


    // extract d.o. result
    if (nextResult())
    {
      String rc = getResultField("DigitalOrder.DO");
      m_digitalOrderCommand.clearFields();
      return rc;
    } // if()

    m_digitalOrderCommand.clearFields();

    return null;

  } // getDigitalOrderNonURL()

  /********************************************************************
   * Returns the number of elements in the current result
   * @return an integer containing the count of elements
   * cached in the results
   */
  public int getResultCount()
  {
    if (m_currentCommand != null)
    {
      // The count comes from the current command rather than from m_results, so it reflects
      // whichever API call ran most recently.
      return m_currentCommand.getResultsCount();
    } // if()

    return 0;
  } // getResultCount()

  /********************************************************************
   * This method returns the data for a specific field out of the hash
   * collection.
   * @param name the name of the field
   * @return The result field
   */
  public String getResultField(String name)
  {
    String rc = (String)m_results.get(name);
    // A missing field returns null and also overwrites PaymentClient.Error with a lookup message,
    // which can hide an earlier error message.
    if (rc == null)
    {
      m_results.put("PaymentClient.Error","Error: Could not locate result for " + name);
    }
    return rc;
  } // getResultField()

  /********************************************************************
   * Returns the value for a field, returning as a byte array
   * @param fieldname Name of the field to retrieve
   * @return data for the requested field as a byte array
   */
  public byte[] getResultFieldBuffer(String fieldname)
  {
    byte[] rc = null;

    Object tmp = m_results.get(fieldname);
    if (tmp instanceof String)
    {
      // A String value is encoded with the platform default charset, so the bytes can differ
      // between hosts for non-ASCII text.
      rc = ((String)tmp).getBytes();
    } // if()
    else if (tmp instanceof byte[])
    {
      rc = (byte[])tmp;
    } // else if()

    if (rc == null)
    {
      m_results.put("PaymentClient.Error","Error: Could not locate result for " + fieldname);
    } // if()

    return rc;

  } // getResultFieldBuffer()

  /********************************************************************
   * This returns a record full of data from the result set.
   * @param index  index into the result set to retrieve the record from.
   * @return A complete record stored within the result set or null.
   */
  public String getResultRecord(int index)
  {
    String rc = null;
    if (m_currentCommand != null)
    {
      Vector v = m_currentCommand.m_resultSet;
      // An out-of-range index, or a non-String element, gives null instead of throwing.
      try
      {
        rc = (String)v.elementAt(index);
      } // try
      catch (Exception aca)
      {
        rc = null;
      } // catch()
    } // if()

    return rc;
  } // getResultRecord()

  /********************************************************************
   * Returns the version of the class
   */
  public String getVersion()
  {
    return m_fullVersion;
  } // getVersion()

  /********************************************************************
   * Loads the setup properties and creates the command objects.
   * @exception PaymentClientException when there is an error
   */
  protected void init()
    throws PaymentClientException
  {
    SessionLogFile.append(2,
                  "PaymentClientBase.init() called");
    File configDir = AppContext.getContextConfigDir();
    // The path is the context config directory plus setup.properties, for example
    // <config>/setup.properties.
    CONFIG_FILE = configDir.toString() + File.separator +
                  PROPERTIES_FILE;
    mVersion = String.valueOf(AppContext.getVersionNumber());
    m_fullVersion = AppContext.getVersion();
    try
    {
      FileInputStream fis = null;

      try
      {
        // load properties
        fis = new FileInputStream(CONFIG_FILE);
        // The stream is closed whether the read succeeds or not.
        try
        {
          m_properties.load(fis);
        }
        finally
        {
          fis.close();
        }
      } // try
      catch (FileNotFoundException fnf)
      {
        // we were unable to load settings
        throw new PaymentClientException("PaymentClientBase::init() could not find file:" + CONFIG_FILE);
      } // catch()
      catch (IOException ex)
      {
        // something went wrong during the reading of the file
        throw new PaymentClientException("PaymentClientBase::init() error reading:" + CONFIG_FILE);
      } // catch()

      m_extraParams = new Hashtable();
      m_results = new Hashtable();

      if (m_properties.getProperty(m_debugLevelName) != null)
      {
        // save original then change
        m_originalDebugLevel = Debug.getDebugLevel();
        Debug.setDebugLevel(Integer.parseInt(m_properties.getProperty(m_debugLevelName)));
      }
      else
      {
        // save original but disable debugging
        m_originalDebugLevel = Debug.getDebugLevel();
        // When DebugLevel is absent, debugging is turned off entirely rather than left at its
        // previous level.
        Debug.setDebugLevel(0);
      } // else
      if (m_properties.getProperty(m_ackRequiredName) != null)
      {
        // Only "yes" or "true" in any letter case enable acknowledgement. Any other present value
        // disables it, and an absent key keeps the default, true.
        if ((m_properties.getProperty(m_ackRequiredName).toLowerCase().equals("yes"))  ||
            (m_properties.getProperty(m_ackRequiredName).toLowerCase().equals("true")))
        {
          m_ackRequired = true;
        }
        else
        {
          m_ackRequired = false;
        }
      }
      SessionLogFile.append(2,
                        "PaymentClientBase() Acknowledgement Required is " + m_ackRequired);

      if (m_properties.getProperty(m_targetURLName) != null)
      {
        m_targetURL = m_properties.getProperty(m_targetURLName);
      } // if

      // sanity checks, if there is none of the above, then
      // there is really no reason to continue

      if ((m_properties.getProperty(m_targetURLName) == null) || (m_properties.getProperty(m_targetURLName).length() < 1))
      {
        throw new PaymentClientException("PaymentClientBase::init() " + m_targetURLName + " is null or length < 1:" + CONFIG_FILE);
      } // if

      // The proxy is set only when both host and port are given. It is written into the JVM-wide
      // system properties, so it affects all HTTP traffic in the process.
      if ((m_properties.getProperty(m_proxyHostName) != null) &&
          (m_properties.getProperty(m_proxyPortName) != null))
      {
        Properties systemSettings = System.getProperties();
        systemSettings.setProperty("http.proxyHost", m_properties.getProperty(m_proxyHostName));
        systemSettings.setProperty("http.proxyPort", m_properties.getProperty(m_proxyPortName));
      } // if ()

      // optional
      if (m_properties.getProperty(m_cipherDataName) != null)
      {
        if ((m_properties.getProperty(m_cipherDataName).toLowerCase().equals("yes"))  ||
            (m_properties.getProperty(m_cipherDataName).toLowerCase().equals("true")))
        {
          m_cipherData = true;
        } // if()
        else
        {
          m_cipherData = false;
        }  /// else
      } // if()

      SessionLogFile.append(2,
                        "PaymentClientBase() CipherData is " + m_cipherData);

      if (m_properties.getProperty(m_SSLPortName) != null)
      {
        m_SSLPort = m_properties.getProperty(m_SSLPortName);

        // Sanity check to see if incorrect SSL port number is being used
        if (Integer.parseInt(m_SSLPort) < 0)
        {
          SessionLogFile.append(2,"Invalid SSLPort Number: " + m_SSLPort);
          throw new PaymentClientException("PaymentClientBase::init() m_SSLPort is invalid");
        } // if()
        else
        {
          SessionLogFile.append(2,"Found SSLPort: " + m_SSLPort);
        }
      } // if

      // All four commands share the single m_results table, which is why each API call clears it
      // first. They are built last so that they receive the final configured values.
      m_digitalOrderCommand = new DigitalOrderCommand(m_results,m_targetURL,m_SSLPort,
                                                      m_cipherData, m_ackRequired);
      m_adminCommand = new AdminCommand(m_results,m_targetURL,m_SSLPort,m_cipherData,
                                        m_ackRequired);
      m_extensionCommand = new ExtensionCommand(m_results,m_targetURL,m_SSLPort,
                                                m_cipherData,m_ackRequired);
      m_setCommand = new SETCommand(m_results,m_targetURL,m_SSLPort,
                                                m_cipherData,m_ackRequired);

    }
    catch (Exception e)
    {
      // Every failure, including the ones already wrapped above, is rewrapped with only its
      // message, so the original exception type is lost.
      throw new PaymentClientException(e.getMessage());
    }

    SessionLogFile.append(2,
                  "PaymentClientBase.init() called...");
  } // init()

  /********************************************************************
   * Moves to the next result and populates the fields of the
   * current object.
   * @return True if the move succeeded
   */
  public boolean nextResult()
  {
    if (m_currentCommand != null)
    {
      return m_currentCommand.nextResult();
    } // if()

    return false;
  } // nextResult()

  /********************************************************************
   * Perform checks to see that required settings are in place.
   *
   */
  private boolean sanityCheck()
  {
    SessionLogFile.append(2,
                          "PaymentClientBase.sanityCheck() - Start");
    SessionLogFile.append(2,
                          "PaymentClientBase.sanityCheck()m_targetURL:" + m_targetURL);
    SessionLogFile.append(2,
                          "PaymentClientBase.sanityCheck() m_cipherData:" + m_cipherData);
    SessionLogFile.append(2,
                          "PaymentClientBase.sanityCheck() m_ackRequired:" + m_ackRequired);
    // m_targetURL is "" until an init() reads TargetURL, which it requires. An empty URL makes
    // the calling methods skip their request without raising an error.
    if (m_targetURL.length() < 1)
    {
      return false;
    } // if()

    SessionLogFile.append(2,
                          "PaymentClientBase.sanityCheck() - End");
    return true;
  } // sanityCheck()

  /********************************************************************
   * This method is used to enter mail order and telephone transactions
   * onto the Virtual Payment Client and uses Digital Order Service
   * @param pSessionId Unique Order Reference number
   * @param pMerchant Merchant Identifier
   * @param pAmount Amount in 100ths
   * @param pLocale locale of the order, such as "en"
   * @param pReturnURL URL the digital receipt is returned to
   * @return True if it succeeded
   * @exception PaymentClientException
   */
  public boolean sendMOTODigitalOrder(String pSessionId, String pMerchant, int pAmount,
                                      String pLocale, String pReturnURL)
                 throws PaymentClientException
  {
    try
    {
      m_results.clear();
      m_currentCommand = m_digitalOrderCommand;
      if (sanityCheck())
      {
        if (pAmount > 0)
        {
          SessionLogFile.append(2,
                                "MOTO DO");
          m_digitalOrderCommand.doExtendedDigitalOrder(pSessionId, pMerchant, pAmount,
                                                       pLocale,pReturnURL);
          // Unlike getDigitalOrder(), this method reads no result; the caller queries results
          // through the result methods.
          m_digitalOrderCommand.clearFields();
        } // if
        else
        {
          m_results.put("PaymentClient.Error","Invalid Amount");
          throw new PaymentClientException("Invalid Amount");
        } // else
      } // if()
    }
    catch (Exception aca)
    {
      m_digitalOrderCommand.clearFields();
      m_results.put("PaymentClient.Error",aca.getMessage());
      throw new PaymentClientException(aca.getMessage());
    }
    return true;
  } // sendMOTODigitalOrder()

  /********************************************************************
   * This method forces the payment client to stuff an error string into
   * the standard PaymentClient.Error instead of going to the VPC.
   * (i.e. in the event of a server side error)
   * @param pError  the error message
   */
  public void setErrorString(String pError)
  {
    // Earlier results are discarded, so afterwards PaymentClient.Error is the only entry.
    m_results.clear();
    m_results.put("PaymentClient.Error",pError);
  } // setErrorString()
}
