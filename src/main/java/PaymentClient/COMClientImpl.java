/*
 * Exposes the payment client to COM callers by wrapping one PaymentClientImpl, which the
 * constructor creates and initializes, and forwarding each interface call to it. Most request
 * methods turn the wrapped call's outcome into an int: 1 when it completes and 0 when it throws.
 * Before forwarding, they convert COM-friendly arguments: int transaction IDs become Long values
 * and Variant payloads become byte arrays. The result readers delegate to the same wrapped
 * instance, so what they return is whatever that instance holds from earlier calls.
 */
package PaymentClient;

import PaymentClient.com.ICOMClient;

import QSI.util.SessionLogFile;

import com.ms.com.Variant;

//==========================================================================
// Description
// ----------------
// Client link-library to interface to the Payment Server.
// Implement the public COM interface.
//==========================================================================

class COMClientImpl implements ICOMClient
{

//{{{ Variable Definitions

public static String CVS_ID			= "@(#)$Id: COMClientImpl.java,v 1.17 2000/05/03 07:09:28 jdoe Exp $";
/**
 * Stays null if the PaymentClientImpl constructor throws, and is set but not initialized if init()
 * throws, because the constructor logs and swallows both cases.
 */
PaymentClientImpl								mSuper			= null;

//}}}

//{{{ Constructors
//==========================================================================
// Description
// ----------------
// Constructor
//==========================================================================
public COMClientImpl()
	{
	// Any exception here is logged at level 0 and swallowed, so the COM object is still created
	// and the caller is not told of the failure at this point.
	try	{
			mSuper = new PaymentClientImpl();
			SessionLogFile.append(3, 
					"COMClientImpl() calling init()");
			// init() is called only here, once per instance, before any delegated request can run.
			mSuper.init();
			SessionLogFile.append(3, 
					"COMClientImpl() init() has returned");
		}
	catch(Exception e)
		{
			SessionLogFile.append(0, 
					"COMClientImpl() Exception:" + e);
		}
	}
//}}}

//{{{ Methods
//--------------------------------------------------------------------------
//        Public API
//==========================================================================

public void addDigitalOrderField(String name,String value)
	{
    	// A null name or value is dropped without recording an error, so the field is simply not
    	// added.
    	if(name != null && value != null)
   		 mSuper.addDigitalOrderField(name, value);
	}
/**
 * On failure the exception text is stored on the wrapped client through setErrorString before 0 is
 * returned.
 */
public int decryptDigitalReceipt(String url)
	{
	try
		{
		mSuper.decryptDigitalReceipt(url);
    	return(1);
		}
	catch(Exception e)
		{
        //record the error string
        mSuper.setErrorString(e.toString());
    	return(0);
		}
	}

/**
 * Returns 1 when the capture call completes and 0 when it throws; a failure writes only a level-3
 * log line and passes nothing to setErrorString.
 */
public int doAdminCapture(String merchantID, int transactionID,
						int orderAmount, String user, String password)
	{
	SessionLogFile.append(3, "COMClientImpl.doCapture Start");
	try
		{
		// Widens the int to Long through decimal text, e.g. 42 becomes "42" and then Long 42, or
		// -7 becomes "-7" and then Long -7; every int formats to parseable text, so this step
		// itself does not throw.
		Long input = new Long(Integer.toString(transactionID));
		mSuper.doAdminCapture(
							merchantID, input, orderAmount, user, 
							password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, "COMClientImpl.doCapture() End");
		return(0);
		}
	}

/**
 * Follows the capture pattern: the primary transaction ID is widened to Long, and the result is 1
 * on completion or 0 on any exception.
 */
public int doAdminFinancialTransactionHistory(String merchantID, 
							int primaryTransactionID, String user, String password)
	{
	SessionLogFile.append(3, "COMClientImpl.getXAHistory Start");
	try
		{
		Long input = new Long(Integer.toString(primaryTransactionID));
		mSuper.doAdminFinancialTransactionHistory(
							merchantID, input, user, password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, "COMClientImpl.getXAHistory() End");
		return(0);
		}
	}

/**
 * No ID is involved, so all arguments pass through unchanged.
 */
public int doAdminReconciliation(String merchantID, String user, String password)
	{
	SessionLogFile.append(3, "COMClientImpl.doReconciliation Start");
	try
		{
		mSuper.doAdminReconciliation(merchantID, user, password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, "COMClientImpl.doReconciliation End");
		return(0);
		}
	}

/**
 * batchID is forwarded as an int, unlike the transaction IDs in the other admin calls, which are
 * widened to Long.
 */
public int doAdminReconciliationDetail(String merchantID, int batchID,
									   String user, String password)
	{
	SessionLogFile.append(3, 
			"COMClientImpl.getReconciliationDetail Start");
	try
		{
		mSuper.doAdminReconciliationDetail(merchantID, batchID, user, password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, 
				"COMClientImpl.getReconciliationDetail End");
		return(0);
		}
	}

/**
 * The date strings are forwarded as given, with no parsing or validation in this layer.
 */
public int doAdminReconciliationHistory(String merchantID, String fromDate,
										String toDate, String user,
										String password)
	{
	SessionLogFile.append(3, 
			"COMClientImpl.getReconciliationHistory Start");
	try
		{
		mSuper.doAdminReconciliationHistory(
				merchantID, fromDate, toDate, user, password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, 
				"COMClientImpl.getReconciliationHistory End");
		return(0);
		}
	}

/**
 * Only transactionID is widened to Long; orderAmount stays an int.
 */
public int doAdminRefund(String merchantID, int transactionID,
						int orderAmount, String user, 
							String password)
	{
	SessionLogFile.append(3, "COMClientImpl.doRefund Start");
	try
		{
		Long input = new Long(Integer.toString(transactionID));
		mSuper.doAdminRefund(merchantID, input, orderAmount, user, 
							password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, "COMClientImpl.doRefund() End");
		return(0);
		}
	}

/**
 * Like the reconciliation history call, it passes the date range through as text.
 */
public int doAdminShoppingTransactionHistory(String merchantID, String fromDate, 
							String toDate, String user, String password)
	{
	SessionLogFile.append(3, "COMClientImpl.getXAListByTime Start");
	try
		{
		mSuper.doAdminShoppingTransactionHistory(merchantID, fromDate, 
							toDate, user, password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, "COMClientImpl.getXAListByTime() End");
		return(0);
		}
	}

/**
 * Takes no amount, and only the primary transaction ID is widened before forwarding.
 */
public int doAdminVoidCapture(String merchantID, int primaryTransactionID,
						String user, String password)
	{
	SessionLogFile.append(3, "COMClientImpl.doVoidCapture Start");
	try
		{
		Long input = new Long(Integer.toString(primaryTransactionID));
		mSuper.doAdminVoidCapture(merchantID, input, user, password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, "COMClientImpl.doVoidCapture() End");
		return(0);
		}
	}

public int doAdminVoidRefund(String merchantID, int primaryTransactionID, 
								String user, String password)
	{
	SessionLogFile.append(3, "COMClientImpl.doVoidRefund Start");
	try
		{
		Long input = new Long(Integer.toString(primaryTransactionID));
		mSuper.doAdminVoidRefund(merchantID, input, user, password);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, "COMClientImpl.doVoidRefund() End");
		return(0);
		}
	}

/**
 * Returns 1 when the wrapped call completes; on an exception control falls through to return
 * status, which is still 0.
 */
public int doExtension(String url, String digitalReceiptExtension)
	{
	int status 							= 0;
	SessionLogFile.append(3, 
			"COMClientImpl.doExtension Start");
	try
		{
			mSuper.doExtension(url, digitalReceiptExtension);
		return(1);
		}
	catch(Exception e)
		{
		SessionLogFile.append(3, 
				"COMClientImpl.doExtension() End");
		}
	return(status);
	}

/**
 * Any exception, including a failed Variant unpack, yields 0 with nothing logged and no error
 * string stored.
 */
public int doSETTransaction(String helperHost, int helperPort, String merchant, 
						 String transId, Variant transaction, 
						 int transactionLength)
	{
	try
		{
		
		// toByteArray extracts the Variant's byte-array contents; transactionLength is forwarded
		// separately alongside the array.
		byte[] unpackedTransaction =(byte[]) transaction.toByteArray();
		mSuper.doSETTransaction(helperHost, helperPort, merchant, transId, 
								unpackedTransaction, transactionLength);
		}
	catch(Exception e)
		{
		return(0);
		}
	return(1);
	}

/**
 * Takes a setFile argument in place of the helper host, port and merchant, and otherwise follows
 * doSETTransaction's 1 or 0 pattern.
 */
public int doSETTransactionUsingFile(String transId, 
								Variant transaction, 
								int transactionLength, 
								String setFile)
	{
	try
		{
		// The transaction arrives as a byte array inside a Variant and is passed on as bytes.
		byte[] unpackedTransaction =(byte[]) transaction.toByteArray();
		mSuper.doSETTransactionUsingFile(transId, unpackedTransaction, transactionLength, setFile);
		}
	catch(Exception e)
		{
		return(0);
		}
	return(1);
	}

/**
 * All seventeen arguments are forwarded in the same order without checks; the result is 1 on
 * completion and 0 on any exception.
 */
public int doSETWakeupMessage(String helperHost,
							 int helperPort,
							 String transId,
							 String posUrl,
							 String posMain,
							 String merchant,
							 String payType,
							 String transType,
							 int amount,
							 String currencyCode,
							 String currencyExponent,
							 String orderDescType,
							 String body,
							 String lidm,
							 String setUrl,
							 String successUrl,
							 String failureUrl)
{
	try
	{
		mSuper.doSETWakeupMessage(
							helperHost,
							helperPort,
							transId,
							posUrl,
							posMain,
							merchant,
							payType,
							transType,
							amount,
							currencyCode,
							currencyExponent,
							orderDescType,
							body,
							lidm,
							setUrl,
							successUrl,
							failureUrl);
	}
	catch(Exception e)
	{
		return(0);
	}
	return(1);
}

/**
 * Takes setFile in place of the host, URL, merchant and type arguments, and returns 1 or 0 in the
 * same way.
 */
public int doSETWakeupMessageUsingFile(
		String transId, int amount, String currencyCode,
		String currencyExponent, String body, String lidm,
		String setFile)
	{
	try
		{
		mSuper.doSETWakeupMessageUsingFile(
								transId,
								amount,
								currencyCode,
								currencyExponent,
								body,
								lidm,
								setFile);
		}
	catch(Exception e)
		{
		return(0);
		}
	return(1);
	}

/**
 * No try block here, so a runtime exception from the wrapped call reaches the COM caller instead
 * of becoming a status code.
 */
public String echo(String submitString)
	{
	return(mSuper.echo(submitString));
	}

/**
 * Returns the Digital Order string, or null when the wrapped call throws; in that case the
 * exception text, prefixed with a method label, is stored through setErrorString.
 */
public String getDigitalOrder(String sourceID, String destinationID,
							int amount, String language, String responseURL)
	{
	String dr = null;
	SessionLogFile.append(2, "COMClientImpl.doDigitalOrder() Start");
	try
		{
		dr = mSuper.getDigitalOrder(sourceID, destinationID, amount,
									language, responseURL);
		}
	catch(Exception e)
		{
		mSuper.setErrorString(new String("COMClientImpl.doDigitalOrder() " +
							  "Exception:" + e.toString()));
		SessionLogFile.append(2, "COMClientImpl.doDigitalOrder() Start");
		}
	return(dr);
	}

public String getResultField(String fieldName)
	{
	return(mSuper.getResultField(fieldName));
	}

/**
 * COM has no multiple return values, so length acts as a one-element out parameter and data
 * receives the bytes. A 16-byte field sets length[0] to 16 and returns 1; a missing field sets
 * length[0] to 0, leaves data untouched and returns 0. length must hold at least one element.
 */
public int getResultFieldBuffer(String fieldName, int[] length, Variant data)
	{
	byte[] rawData = mSuper.getResultFieldBuffer(fieldName);
	//if there is no data then notify the caller
	if(rawData == null)
		{
		length[0] = 0;
        return(0);
		}
	length[0] = rawData.length;
    data.putByteArray(rawData);
	return(1);
	}


public String getResultRecord(int recordNumber)
	{
	return(mSuper.getResultRecord(recordNumber));
	}

/**
 * Bridges the interface name to getResultCount on the wrapped client.
 */
public int getResultsCount()
	{
	return(mSuper.getResultCount());
	}

public String getVersion()
	{
	return(mSuper.getVersion());
	}

//========================================================================
// Description
// ----------------
// Create a client instance.
//========================================================================
public static void main(String[] args)
	{
	try
		{
		// The instance is built only to run the constructor's setup path and is then discarded;
		// the constructor catches its own exceptions, so the failures it covers never reach this
		// handler.
		new COMClientImpl();
		}
	catch(Exception e)
		{
    	e.printStackTrace();
		}
	}

/**
 * Maps the wrapped boolean to 1 for true and 0 for false, because the COM interface returns int.
 */
public int nextResult()
	{
	if(mSuper.nextResult())
    	return(1);
	return(0);
	}

/**
 * Unlike getDigitalOrder it returns only a status: 1 on completion, or 0 after storing the
 * exception text through setErrorString.
 */
public int sendMOTODigitalOrder(String sourceID, String destinationID,
							int amount, String language, String responseURL)
	{
	SessionLogFile.append(2, "COMClientImpl.doDigitalOrder() Start");
	try
		{
		mSuper.sendMOTODigitalOrder(sourceID, destinationID, amount, language, responseURL);
		}
	catch(Exception e)
		{
		mSuper.setErrorString(new String("COMClientImpl.doDigitalOrder() " +
							  "Exception:" + e.toString()));
		SessionLogFile.append(2, "COMClientImpl.doDigitalOrder() Start");
		return(0);
		}
	return(1);
}

//}}}
}
