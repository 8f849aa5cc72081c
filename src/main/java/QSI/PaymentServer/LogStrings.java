/*
 * Supplies the default English log text for Payment Server error codes through the standard
 * ResourceBundle lookup. A single static two-column table pairs each QsiError code with a message,
 * plus one extra pair that names the bundle itself. A static initializer rewrites every key in
 * that table to its toString() form when the class is initialized, because ListResourceBundle
 * expects String keys. getContents then hands that same table to the ResourceBundle machinery,
 * which reads it into a lookup map on the first getString or getObject call. A caller therefore
 * finds a message by passing the code's string form as the key.
 */
package QSI.PaymentServer;

import QSI.util.QsiError;

import java.util.ListResourceBundle;

/**
 * Resource bundle holding the default (English) log messages for
 * <tt>Payment Server Error</tt>s, keyed by the <tt>QsiError</tt> codes.
 */
public class LogStrings
 extends
 ListResourceBundle
{
   
   /**
    * Identification string kept as a class field. It is not one of the rows of m_contents, so no
    * getString call on this bundle returns it and it has no effect on lookups.
    */
   public static String CVS_ID = "@(#)$Id: LogStrings.java,v 1.76 2000/05/08 04:53:00 jdoe Exp $"; 
                                           
   /**
    * Key of the first table row, whose value is the text "LogStrings", so getString(BUNDLE_NAME)
    * on a loaded bundle yields that name. It is already a String, so the key conversion in the
    * static block leaves it as it is. Being protected, it is reachable from subclasses and from
    * classes in this package, which can use it to ask a loaded bundle which table it was built
    * from.
    */
   protected static final String BUNDLE_NAME = "bundleName";

   /**
    * Two-column table in which column 0 is the lookup key and column 1 the message. Column 0
    * starts out holding the QsiError constants themselves and holds Strings only after the static
    * block has run. Row order has no effect on lookup, because ListResourceBundle copies the rows
    * into a map. When the same code appears in more than one row, as MDX_HOST_TIMEOUT,
    * QSISECUREBADKEYFILE and BADDO_WNGENCRYPTSIG do, the later row replaces the earlier one, so
    * MDX_HOST_TIMEOUT resolves to "MXTG timed out". A row whose message is null makes the first
    * lookup throw NullPointerException.
    */
   private static final Object[][] m_contents = {
      { BUNDLE_NAME, "LogStrings" },

      // PaymentServer

      { QsiError.BADACK_NOTVALID, "Invalid Acknowledgement" },
      { QsiError.BADACQUIRERRESPONSE, "Acquirer Response Error" },
      { QsiError.BADACQUIRERTYPE, "Unsupported acquirer" },
      { QsiError.BADCARDLENGTH, "Invalid Card Number Length" },
      { QsiError.BADCARDNUMBER, "Invalid Card Number" },
      { QsiError.BADCARDPREFIX, "Invalid Card Number Prefix" },
      { QsiError.BADCARDCHECKDIGIT, "Invalid Card Number Check Digit" },
      { QsiError.BADCARDEXPIRYDATE, "Invalid Card Expiry Date" },
      { QsiError.BADCARDDATELENGTH, "Invalid Card Expiry Date Length" }, 
      { QsiError.BADCREDITCARD_SPECS, "Invalid Credit Card Specifications" }, 
      { QsiError.BADCREDITCARD_IN_DB, "Invalid Credit Card information contained in the database" }, 
      { QsiError.BADCOOKIE, "Invalid cookie" },
      { QsiError.BADDO, "Invalid Digital Order" },
      { QsiError.BADDO_AMOUNT, "Invalid Digital Order: invalid purchase amount" },
      { QsiError.BADDO_EXTRAPARAMS, "Invalid Digital Order: too many parameters" },
      { QsiError.BADDO_LOCALE, "Invalid Digital Order: invalid locale" },
      { QsiError.BADDO_NOTENUFFIELDS, "Invalid Digital Order: not enough fields" },
      { QsiError.BADDO_MERCHANTID, "Invalid Digital Order: invalid merchant ID" },
      { QsiError.BADDO_SESSIONID, "Invalid Digital Order: invalid session ID" },
      { QsiError.BADDO_TOOMANYFIELDS, "Invalid Digital Order: too many fields" },
      { QsiError.BADDO_VERSION, "Invalid Digital Order: outdated version" },
      { QsiError.BADDO_WNGENCRYPTFMT, "Invalid Digital Order: invalid encryption format string" },
      { QsiError.BADDO_WNGENCRYPTSIG, "Invalid Digital Order: signature validation failed" },
      { QsiError.BADDR, "Invalid Digital Receipt" },
      { QsiError.BADDR_AMOUNT, "Invalid Digital Receipt: invalid purchase amount" },
      { QsiError.BADDR_LOCALE, "Invalid Digital Receipt: invalid locale" },
      { QsiError.BADDR_NOTENUFFIELDS, "Invalid Digital Receipt: not enough fields" },
      { QsiError.BADDR_MERCHANTID, "Invalid Digital Receipt: invalid merchant ID" },
      { QsiError.BADDR_SESSIONID, "Invalid Digital Receipt: invalid session ID" },
      { QsiError.BADDR_TOOMANYFIELDS, "Invalid Digital Receipt: too many fields" },
      { QsiError.BADDRDELIVERYIO, "Invalid Digital Receipt Delivery IO" },
      { QsiError.BADDRDELIVERYURL, "Invalid Digital Receipt Delivery URL" },
      { QsiError.BADISSUENUMLENGTH, "Invalid credit card: incorrect issue number length" },
      { QsiError.BADLOCALE, "Invalid locale" },
      { QsiError.BADMERCHANTID, "Invalid Merchant ID" },
      { QsiError.BADMERCHANTTRANSMODE, "Invalid Merchant transaction mode" },
      { QsiError.BADMESSAGETYPE, "Unsupported message format" },
      { QsiError.BADPARAM, "Bad paramater name or value" },
      { QsiError.BADPARSER, "Parser error" },
      { QsiError.BADPAYMENTTYPE, "Unsupported payment method " },
      { QsiError.BADQFTMESSAGE, "Invalid QsiFinTrans message" },
      { QsiError.BADSESSION, "Invalid session" },
      { QsiError.BADTRANSCOUNTERTYPE, "Unsupported transaction counter" },
      { QsiError.BADTRANSLOG_AMOUNT, "Invalid Transaction log string: invalid purchase amount" },
      { QsiError.BADTRANSLOG_LOCALE, "Invalid Transaction log string: invalid locale" },
      { QsiError.BADTRANSLOG_NOTENUFFIELDS, "Invalid Transaction log string: not enough fields" },
      { QsiError.BADTRANSLOG_TOOMANYFIELDS, "Invalid Transaction log string: too many fields" },
      { QsiError.BADTRANSLOGSTRING, "Invalid Transaction log string" },
      { QsiError.BADTRANSMISSION, "Transmission error from QSIFinTrans" },
      { QsiError.BADTRANSMODE, "Invalid transaction mode" },
      { QsiError.BADTRANSPORTTYPE, "Unsupported transport" },
      { QsiError.CIE_IOEXCEPTION, "IOException thrown attemping to create or write to file" },                                                                                              
      { QsiError.CIE_ZIPIOEXCEPTION, "IOException thrown while attempting to create a ZIP archive" },
      { QsiError.CIE_NOVALIDOUTPUTDIR, "An inaccessible output directory was specified in the configuration file" },
      { QsiError.COUNTER_EXCEEDMAXERROR, "Transaction counter exceeds predefined value" },
      { QsiError.CRON_INVALIDENTRY, "Invalid entry" },
      { QsiError.CRON_PARSEERROR, "Parse error" },
      { QsiError.CRON_STARTED, "Cron service started" },
      { QsiError.CRON_STOPPED, "Cron service stopped" },
      { QsiError.DB_DUPPRIMARYAGENT, "Duplicate primary agent" },
      { QsiError.DB_SQLERROR, "SQL Error" },
      { QsiError.DB_NODATABASE, "SQL Error : Cannot locate the database" },
      { QsiError.DB_NOCONNECT, "SQL Error : Cannot connect to the database" },
      { QsiError.DB_BADROWCOUNT, "SQL Error : Incorrect row count" },
      { QsiError.DB_BADLINECOUNT, "SQL Error : Bad line count" },
      { QsiError.DB_BADVALUEFORMAT, "SQL Error : Invalid value format" },
      { QsiError.DB_UNKNOWNDATABASETYPE, "Unknown database type" },
      { QsiError.DECRYPTSECUREMSGNOTFROMCLIENT, "SecureCGIParam verification of digital signature failed." },                                                                                                               
      { QsiError.DOCOMCREATIONEXCEPTION, "Failed to create a DCOM object" },
      { QsiError.DR_IDERROR, "Error in generating Digital Receipt ID" },
      { QsiError.FILEBACKUPFAIL, "File backup error" },
      { QsiError.FILEIOERROR, "File IO error" },
      { QsiError.FILENOTFOUND, "File not found error" },
      { QsiError.FILESAVEFAIL, "File save error" },
      { QsiError.ILLEGALPASSWORD, "Illegal password error" },
      { QsiError.ILLEGALUSERNAME, "Illegal user name" },
      { QsiError.INIT_INVALIDENTRY, "Invalid entry" },
      { QsiError.INIT_DUPLICATEENTRY, "Duplicate entry" },
      { QsiError.INIT_PARSEERROR, "Parse error" },
      { QsiError.INIT_STARTED, "Init service started" },
      { QsiError.INIT_STOPPED, "Init service stopped" },
      { QsiError.INVALID_PERMISSION, "Invalid Permission" },
      { QsiError.LOY_APPLET_ERROR, "Applet error occurred" },
      { QsiError.LOY_AUTHENTICATION_ERROR, "Unknown authentication failure" },
      { QsiError.LOY_CANCEL_PAYMENT, "User cancelled the payment" },
      { QsiError.LOY_CONTACT_FAIL, "Could not contact loyalty acquirer" },
      { QsiError.LOY_CARD_BLOCKED, "Card was blocked" },
      { QsiError.LOY_NO_CREDIT_CARD, "No registered credit card" },
      { QsiError.LOY_LOGON_CANCEL, "User cancelled applet logon" },
      { QsiError.LOY_NO_READER, "No smartcard reader was detected" },
      { QsiError.LOY_REJECT, "Acquirer rejected cardholder credentials" },
      // merchant.Mondex errors
      { QsiError.MDX_SESSION_STARTED, "Mondex session started" },
      { QsiError.MDX_SESSION_ENDED, "Mondex session ended" },
      { QsiError.MDX_SESSION_ABORTED, "Error message sent to Applet" },
      { QsiError.MDX_MESSAGE_ERROR, "Message format rrror" },
      { QsiError.MDX_APPLET_NO_DATA, "No data from Applet" },
      { QsiError.MDX_APPLET_ERROR, "Transaction was rejected by Applet" },
      { QsiError.MDX_HOST_TIMEOUT, "No response from MXTG" },
      { QsiError.MDX_PORT_IN_USE, "Port is in use" },
      { QsiError.MDX_HOST_NOT_STARTED, "Mondex host was not started" },
      { QsiError.MDX_HOST_NOT_FOUND, "Mondex host was not found" },
      { QsiError.MDX_NO_ROUTE, "No route to the host" },
      { QsiError.MDX_TCP_ERROR, "TCP/IP error occured" },
      { QsiError.MDX_IO_ERROR, "IO error occured" },
      { QsiError.MDX_HOSTS_BUSY, "All available MXTGs are busy or unavailable" },
      { QsiError.MDX_HOST_REJECTED_CONN, "Connect Reject response received from MXTG" },
      { QsiError.MDX_HOST_TIMEOUT, "MXTG timed out" },
      { QsiError.MDX_UNKOWN_ERROR, "Unkown error occured in Mondex Gateway" },
      { QsiError.MDX_TRANS_CREATION_ERROR, "Exception while creating Mondex transaction" },
      { QsiError.MDX_HOST_REJECTED_PAYMENT, "MXTG rejected payment" },
	  { QsiError.MDX_PURCHASE_AMOUNT_MISMATCH, "The transaction amount does not match the amount in the Digital Order" },
	  { QsiError.MDX_GATEWAY_INTERFACE_ERROR, "Cannot interface to other gateway components" },
	  { QsiError.MDX_HOST_ERROR_MSG_RCVD, "Error message received from MXTG" },

      { QsiError.NOACQUIRERRESPONSE, "Acquirer did not respond" },
      { QsiError.NULL_POINTER, "Null pointer caught" },
      { QsiError.PAYMENTCLIENTRECEIPTEXCEPTION, "Receipt is invalid." },                                                                                     
      { QsiError.PA_EXCEEDEDRETRYCOUNT, "Transaction retry count exceeded" },
      { QsiError.PA_INSTANTIATIONFAILED, "Instantiation of AquirerController for this transaction failed." },                                                      
      { QsiError.PA_IOERROR, "An I/O error occured." },
      { QsiError.PA_NOTERMINAL, "Couldn't get a valid terminal" },
      { QsiError.PCINIT, "Payment Client Creation Failed" },
      { QsiError.PCDO, "Creating Digital Order Failed" },
      { QsiError.PCPDR, "Creating Digital Receipt Failed" },
      { QsiError.PCEXTENSION, "Executing Extension Command Failed" },
      { QsiError.PCCAPTURE, "Executing Administration Capture Failed" },
      { QsiError.PCREFUND, "Executing Administration Refund Failed" },
      { QsiError.PCVOIDCAPTURE, "Executing Administration Void Capture Failed" },
      { QsiError.PCVOIDREFUND, "Executing Administration Void Refund Failed" },
      { QsiError.PCXAHISTORY, "Executing Administration Financial Transaction History Failed" },
      { QsiError.PCXALISTBYTIME, "Executing Administration Shopping Transaction History Failed" },
      { QsiError.PCRECONCILIATION, "Executing Administration Reconciliation Failed" },
      { QsiError.PCRECONCILIATIONDETAIL, "Executing Administration Reconciliation Item Detail Failed" },
      { QsiError.PCRECONCILIATIONHISTORY, "Executing Administration Reconciliation History Failed" },
      { QsiError.PCCMDBASEGETDR , "Retrieving Digital Receipt Failed" },
      { QsiError.PCCMDBASEGETDRRECEIVED, "Retrieved Digital Receipt Error" },
      { QsiError.PCCMDEDO , "Digital Order Command Error" },
      { QsiError.PCCMDDOINTERNAL , "Digital Order Internal Error" },
      { QsiError.PCCMDEDOINTERNAL , "MOTO Internal Error" },
      { QsiError.PCCMDPDRINTERNAL, "Digital Receipt Internal Error" },
      { QsiError.PCCMDADMININTERNAL, "Administration Internal Error" },
      { QsiError.PCCMDEXTENSIONINTERNAL, "Extension Internal Error" },
      { QsiError.PRE_ISSUEID, "PRE Issue Id Error"},
      // PayRegistristrationEngine Errors
      { QsiError.PRE_NO_LOGON_USER, "No Logon User Object stored in session." },                                                                           
      { QsiError.PRE_PS_MERCHANT_CREATE_ERROR, "Error Occured while creating the merchant on the Payment Server." },                                                                           
      // DirectPayment
      { QsiError.PSDPS_INTERNAL, "DirectPaymentSend: Internal error" },
      { QsiError.PSDPS_NULLDO, "DirectPaymentSend: Null digital order" },

      // PaymentServerAdminHandler
      { QsiError.PSHANDLERADMIN_BADLOGIN, "Bad User Name or Password" },
      { QsiError.PSHANDLERADMIN_BAD_RECUR_TRANS_NO, "Invalid Recurring Transaction Number" },                      
      { QsiError.PSHANDLERADMIN_CAPTURE, "Capture Error" },
      { QsiError.PSHANDLERADMIN_INTERNAL, "Administration Internal Error" },
      { QsiError.PSHANDLERADMIN_MISSINGPARAM, "Missing Field" },
      { QsiError.PSHANDLERADMIN_NOPERMISSION, "Invalid Permission" },
      { QsiError.PSHANDLERADMIN_RECONCILIATION, "Reconciliation Error" },
      { QsiError.PSHANDLERADMIN_RECONCILIATIONDETAIL, "Reconciliation Detail Error" },
      { QsiError.PSHANDLERADMIN_RECONCILIATIONHISTORY, "Reconciliation History Error" },
      { QsiError.PSHANDLERADMIN_REFUND, "Refund Error" },
      { QsiError.PSHANDLERADMIN_UNKNOWNPARAM, "Unknown Field" },
      { QsiError.PSHANDLERADMIN_UNKNOWNTYPE, "Unknown Administration Method" },
      { QsiError.PSHANDLERADMIN_VERIFY, "Invalid Field" },
      { QsiError.PSHANDLERADMIN_VOIDCAPTURE, "VoidCapture Error" },
      { QsiError.PSHANDLERADMIN_VOIDREFUND, "VoidRefund Error" },
      { QsiError.PSHANDLERADMIN_XAHISTORY, "Financial Transaction History Error" },
      { QsiError.PSHANDLERADMIN_XALISTBYTIME, "Shopping Transaction History Error" },

      // PaymentServerhandlerDo Messages 
      { QsiError.PSHANDLERDO_DO, "Internal Error" },
      { QsiError.PSHANDLERDO_NOPERMISSION, "Invalid Permission" },
      { QsiError.PSHANDLERDO_MISSINGPARAM, "Missing Field" },
      { QsiError.PSHANDLERDO_VERIFY, "Invalid Field" },
      { QsiError.PSHANDLERDO_DP_NOT_AVAIL, "Deferred Payment service currently unavailable" },
      { QsiError.PSHANDLERDO_MAX_DP_LIMIT, "Max No of Deferred Payment reached" },
      { QsiError.PSHANDLERDO_INVALID_RECURTXNO, "Invalid recurring transaction number" },
			
      // PaymentServerHandlerBase
      { QsiError.PSHANDLERBASE_NULLDO, "Digital Order is null" },
      { QsiError.PSHANDLERBASE_NULLPARAM, "Null Parameter" },
        
      // PaymentServerCommandFactory
      { QsiError.PSHANDLERFACTORY_COMMANDMISSING, "Command Missing" },
      { QsiError.PSHANDLERFACTORY_NULLDO, "Digital Order is null" },
 
      // PaymentServerhandlerextension
      { QsiError.PSHANDLEREXTENSION_EXTENSION, "ExtensionHandler: Invalid Recurring Transaction Number" },
      { QsiError.PSHANDLEREXTENSION_MISSINGPARAM, "Missing extension parameter" },

      { QsiError.PS_MALFORMEDMESSAGE, "Malformed Message" },
      { QsiError.PS_TRANSPORTCONNECT, "Transport Connection Error" },
      { QsiError.PS_TRANSPORTIO, "Transport IO Error" },


      // Secure Messager
      { QsiError.QSIBADJCE_ENCRYPT, "Credit Card Encryption failed" },
      { QsiError.QSIBADJCE_DECRYPT, "Credit Card No Decryption failed" },                                                                                                            
      { QsiError.QSIBADJCE_KEYID, "Bad key Id" },
      { QsiError.QSIBADJCE_ALGORITHM, "Problem with Crypto Algorithm" },                                                                                                   
      { QsiError.QSIBADJCE_KEY, "Key used is invalid" },
      { QsiError.QSIBADSIGNATURE_KEY, "Signature Key used is invalid" },
      { QsiError.QSIBADRSA_ENCRYPT, "RSA Encrypt Failed" },
      { QsiError.QSIBADRSA_DECRYPT, "RSA Decrypt Failed" },
      { QsiError.QSISECURENEWKEYEXCEPTION, "Unable to generate new keys" },                                                                                                                       
      { QsiError.QSISECUREBADKEYFILE, "Try to access an invalid key file" },
      { QsiError.QSISECUREBADKEYSTORE, "Not able to store the security keys" },                                                                                                  
      { QsiError.QSISECUREBADKEYRETRIEVE, "Not able to retrieve the security keys" },
      { QsiError.QSISECUREBADUSERID, "Unable to find user keys" },
      { QsiError.QSISIGNERREADFROMSTREAMEXCEPTION, "Failed to read a QsiSigner object back from a serialized file!" },
      { QsiError.REMOTE, "RMI exception" },
      { QsiError.SECURECGIPARAMBADKEYFILE, "The keys stored in the keyfile given to SecureCGIParam was corrupt, or one of the keys is invalid" },
      { QsiError.SECURECGIPARAMBADPRIVKEY, "The private key stored in the keyfile given to SecureCGIParam was corrupt, or one of the keys is invalid" },
      { QsiError.SECURECGIPARAMBADPUBKEY, "The public key stored in the keyfile given to SecureCGIParam was corrupt, or one of the keys is invalid" },
      { QsiError.QSISECURENEWKEYEXCEPTION, "Unable to generate new keys" },
      { QsiError.QSISECUREBADKEYFILE, "Try to access an invalid key file" },
      { QsiError.QSISECUREBADKEYSTORE, "Not able to store the security keys" },
      { QsiError.QSISECUREBADKEYRETRIEVE, "Not able to retrieve the security keys" },
      
      // SecureMessager Messages
      { QsiError.BADDO_WNGENCRYPTFMT, "Encryption format invalid for Digital Order" },
      { QsiError.BADDO_WNGENCRYPTSIG, "Encryption signature invalid for Digital Order" },
      { QsiError.QSISECUREBADUSERID, "Unable to find user keys" },
      
      { QsiError.SD_CARDDETAILERROR, "Error in card detail," }, 
      { QsiError.SD_CARDERROREXISTS, "Errors exists in card details" },

      // statement processing messages
      { QsiError.SPD_CANTCREATEFILENAME, "Can't create file name from the given date string" },                        
      { QsiError.SPD_CANTFINDFILE, "Can't find file" },
      { QsiError.SPD_DUPLICATESTATMENT, "Duplicate Advice element found in input document and skipped. Check input document" },                       
      { QsiError.SPD_INVALIDMERCHANTID, "Invalid merchant ID. This Advice element will not be processed" },
      { QsiError.SPD_INVALIDPAYMENTTYPE, "Invalid payment type specified. This file will be skipped" },
      { QsiError.SPD_INVALIDTIMEFORMAT, "SleepTimer: Time value is not in a valid format (ignored this time value)" },                  
      { QsiError.SPD_IOEXCEPTION, "IOException thrown attemping to create or write to file" },
      { QsiError.SPD_NOSTATUSFILE, "Status file for this data file was never created - deleting" },
      { QsiError.SPD_NOVALIDTIME, "No valid times and/or interval specified in StatementProcessing.properties file. Execution terminated" },
      { QsiError.SPD_NULLDIRECTORY, "Null directory: can't create output file" },                                                             
      { QsiError.SPD_OVERWRITING, "Overwriting file" },
      { QsiError.SPD_PROPERTYLOADERROR, "Error loading Statement.properties file" },
      { QsiError.SPD_SECURITYEXCEPTION, "SecurityException thrown when attempting to create output file" },

      { QsiError.ACQIRER_ILLEGAL, "Invalid Acquirer" },
      { QsiError.TASK_EXECUTE, "Executing task" },
      { QsiError.TASK_EXECUTEERROR, "Cannot execute task" },
      { QsiError.TASK_KILLED, "Task killed" },
      { QsiError.TASK_RESPAWNED, "Respawning task" },
      { QsiError.TASK_TERMINATE, "Terminating task" },
     

      { QsiError.TRANS_NORMALERROR, "Generic error for a financial transaction" },
      { QsiError.TRANS_RECONCILIATIONERROR, "Generic reconcilication erro for a transcation"},
      { QsiError.TERMPOOL_ERROR, "Generic terminal pooling error" },
      { QsiError.TERMINAL_GENERICERROR, "Generic terminal error" },
      { QsiError.TERMINAL_NEARLY_FULL, "Terminal near full"},
      { QsiError.TERMINAL_FULL, "TERMINAL FULL"},
      { QsiError.TRACEFILEERROR, "Trace file I/O error" },
      { QsiError.TRANSLOGFILEERROR, "Transaction Log File error" },
      
      { QsiError.TXF_RULEFILEERROR, "Bad format in Rulefile" },
      { QsiError.UNDEFINED, "Undefined error" },
      { QsiError.UNSATISFIEDLINK, "Unsatisfied DLL link error" },
      { QsiError.URL_DECODE_EXCEPTION, "URL Decode Exception occured" },
      { QsiError.XML_BADPARAMETERINDEX, "XMLParameter had an invalid index. Check input .jhtml file" },
      { QsiError.XML_FATALPARSERERROR, "XML parser [Fatal Error]" },
      { QsiError.XML_PARSERERROR, "XML parser [Error]" },
      { QsiError.XML_PARSERWARNING, "XML parser [Warning]" },
      { QsiError.XML_BADPROVIDERCLASS, "XML [Bad Provider Class]" },
      { QsiError.RUNTIMEEXCEPTION, "Runtime exception"},
   };

   /**
    * Runs once, when the class is first initialized. That happens before any instance can exist,
    * so getContents can never hand out a key that has not been converted. The conversion is done
    * in place on the shared table rather than on a copy, so the String keys are both what the
    * bundle stores and what callers must pass. A caller holding a code looks it up with
    * code.toString(). For example, if a code were the Integer 42, its key would become "42", while
    * a code that is already a String keeps its own text.
    */
   static
   {
      // Convert key values to string
      for ( int i=0; i<m_contents.length; ++i )
      {
         // Column 0 is replaced with its string form because ListResourceBundle casts each key to
         // String while it builds its map, and a key that is not a String would fail there with
         // ClassCastException. A null key instead makes toString throw NullPointerException here.
         // That aborts class initialization with ExceptionInInitializerError, and later attempts
         // to use the class then fail with NoClassDefFoundError. For a key that is already a
         // String, such as BUNDLE_NAME, toString returns the same object, so the step changes
         // nothing for that row.
         m_contents[ i ][ 0 ] = m_contents[ i ][ 0 ].toString();
      }
   }

   /**
    * Get the Contents
    */
   public Object[][] getContents()
   {
      // Returns the shared static table itself, not a copy. Every instance of this bundle
      // therefore reads the same rows, and any change a caller makes to the returned array is seen
      // by bundles that load afterwards. ListResourceBundle calls this lazily on the first lookup
      // made through an instance and builds its map at that point. Because the static block has
      // already run by then, every key handed over is a String.
      return m_contents;
   }

}
