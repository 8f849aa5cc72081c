package SET.Globeset.MPOS.SETHelper;

/**
 * Wraps a SETProvider, recording each call's result in errorStatus; every method first sets it to
 * -1, so a call that returns early without a provider leaves -1.
 */
public class SETSdkMethods{

	public static String	CVS_ID	=	"@(#)$Id: SETSdkMethods.java,v 1.8 1999/09/13 02:17:26 devuser Exp $";

	protected	int	errorStatus	=	0;
	protected	SETProvider	sdkHolder	=	null;
	protected	String	OS	=	null;

	/**
	* Constructor that creates the SETProvider instance.
	*/
	public SETSdkMethods()
	{
		// Starts at -1 and becomes 0 only once a provider exists; since new never yields null, the
		// check below always succeeds here.
		errorStatus	=	-1;
		Debug.append("Entering SdkMethods Holder");
		sdkHolder	=	new SETProvider();

		if( sdkHolder != null )
		{
			errorStatus = 0;
		}

		Debug.append("Exiting SdkMethods Holder, [errorStatus:" + errorStatus + "]");
	}


	/**
	 * Start a purchase transaction based on the template file.
	 *
	 * @param transactionId The unique transaction id of the transaction.
	 * @param wakeupFile The pathname of the template file.
	 *
	 */
	public void SETBeginTransactionUsingFile(String transactionId, String wakeupFile) 
	{
		errorStatus	=	-1;
		Debug.append("Entering SETBeginTransactionUsingFile");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"][wakeupFile=" + wakeupFile + "]");

		// Without a provider nothing is called and errorStatus stays -1.
		if (sdkHolder == null)
		{
		    return;
		}
		
		errorStatus =
		sdkHolder.SETBeginTransactionUsingFile(transactionId, wakeupFile);
		Debug.append("Exiting SETBeginTransactionUsingFile, [errorStatus:" + errorStatus + "]");
  }


	/**
	 * calls native methods that creates the wake up message.
	 *
	 * @param transactionId The unique ID for the transaction.
	 * @param purchDesc The purchase description. 
	 * @param purchAmount The purchase amount. 
	 * @param templatefileName Template file name.
	 *
	 */
	public void SETCreateWakeupMessageUsingFile(String transactionId,
            String purchDesc,
            String purchAmount,
            String templatefileName) 
	{
		errorStatus	=	-1;
		Debug.append("Entering SETCreateWakeupMessageUsingFile");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"][orderDesc=" + purchDesc +
					"][purchAmt=" + purchAmount +
					"][wakeupFile=" + templatefileName +
					"]");

		if (sdkHolder == null)
		{
		    return;
		}
		
		// The description length is taken here, so a null purchDesc throws NullPointerException
		// rather than reaching the provider.
		errorStatus =	sdkHolder.SETCreateWakeupMessageUsingFile(
				transactionId,
				purchDesc,
				purchDesc.length(),
				purchAmount,
				templatefileName);
		Debug.append("Exiting SETCreateWakeupMessageUsingFile, [errorStatus:" + errorStatus + "]");
  }


	/**
	 * Call internal method that ends an active transaction.
	 *
	 */
	public void SETEndTransaction(String transactionId) 
	{
		errorStatus	=	-1;
		Debug.append("Entering SETEndTransaction");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"]");

		if (sdkHolder == null)
		{
		    return;
		}
		
		errorStatus =	
			sdkHolder.SETEndTransaction(transactionId);
		Debug.append("Exiting SETEndTransaction, errorStatus: " + errorStatus + "");
  }


	/**
	 * calls native methods that frees the wake up message.
	 *
	 * @param transactionId The unique ID for the transaction. 
	 *
	 */
	public void SETFreeWakeupMessage(String transactionId) 
	{
		errorStatus	=	-1;
		Debug.append("Entering SETFreeWakeupMessage");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"]");

		if (sdkHolder == null)
		{
		    return;
		}
		
		errorStatus =
				sdkHolder.SETFreeWakeupMessage(transactionId);
		Debug.append("Exiting SETFreeWakeupMessage, [errorStatus:" + errorStatus + "]");
  }


	/**
	 * calls native methods that gets the purchase descriptor associated to the field name.
	 *
	 * @param transactionId The unique ID for the transaction. 
	 * @param fieldName The field name of the purchase descriptor.
	 * @param fieldLen The length of the field value.
	 * @return String value
	 *
	 */
	public String SETGetPurchaseField(String transactionId, String fieldName, int fieldLen)
	{
		errorStatus	=	-1;
		Debug.append("Entering SETGetPurchaseField");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"][fieldName=" + fieldName +
					"]");

		if (sdkHolder == null)
		{
		    // Null tells the caller there is no provider; check errorStatus to tell a failed call
		    // from an empty field.
		    return null;
		}
		
		// The provider fills this holder; if it sets no byte array, the new String below throws
		// NullPointerException.
		TypeHolder strHolder	=	new TypeHolder();
		
		errorStatus =
		sdkHolder.SETGetPurchaseField(
				transactionId,
				fieldName,
				strHolder,
				fieldLen);
				
		// Builds the string from the same byte array again, so the logged value and the returned
		// one match.
		Debug.append("Exiting SETGetPurchaseField, [value:" +
			new String(strHolder.getByteArray()) +
			"][errorStatus:" + errorStatus + "]");
	
		return new String(strHolder.getByteArray());
  }


	/**
	 * calls native methods that gets the length of the purchase descriptor associated to the field name.
	 *
	 * @param transactionId The unique ID for the transaction. 
	 * @param fieldName The field name of the purchase descriptor.
	 * @return int value: length of the field value.
	 *
	 */
	public int SETGetPurchaseFieldLength(String transactionId, String fieldName)
	{
		errorStatus	=	-1;
		Debug.append("Entering SETGetPurchaseFieldLength");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"][fieldName=" + fieldName +
					"]");

		if (sdkHolder == null)
		{
		    // Zero is returned both without a provider and for a genuinely empty field, so only
		    // errorStatus tells them apart.
		    return 0;
		}
		
		TypeHolder fldLen	=	new TypeHolder();
		
		errorStatus =
		sdkHolder.SETGetPurchaseFieldLength(
				transactionId,
				fieldName,
				fldLen);
				
		Debug.append("Exiting SETGetPurchaseFieldLength,[length:" +
			fldLen.getIntPtr() +
			"][errorStatus:" + errorStatus + "]");
	
		// Whatever the provider left in the holder is returned even when errorStatus reports
		// failure; a holder never set gives 0.
		return fldLen.getIntPtr();
  }


	/**
	 * calls native methods that gets the response message associated to the transaction id.
	 *
	 * @param transactionId The unique ID for the transaction. 
	 * @param bufferLength The length of the response buffer.
	 * @return the response message bytes.
	 *
	 */
	public byte[] SETGetResponse(String transactionId, int bufferLength)
	{
		errorStatus	=	-1;
		Debug.append("Entering SETGetResponse");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId + "][length=" + bufferLength + "]");

		if (sdkHolder == null)
		{
		    return null;
		}
		
		TypeHolder strHolder	=	new TypeHolder();
		
		errorStatus =
		sdkHolder.SETGetResponse(
				transactionId,
				strHolder,
				bufferLength);
				
		Debug.append("Exiting SETGetResponse, errorStatus: " + errorStatus + "");
	
		// May be null if the provider set no byte array; bufferLength is normally the value from
		// SETGetResponseLength.
		return strHolder.getByteArray();
  }


	/**
	 * calls native methods that gets the length of the response message associated to the transaction id.
	 *
	 * @param transactionId The unique ID for the transaction. 
	 * @return int value: length of the response message.
	 *
	 */
	public int SETGetResponseLength(String transactionId)
	{
		errorStatus	=	-1;
		Debug.append("Entering SETGetResponseLength");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"]");

		if (sdkHolder == null)
		{
		    return 0;
		}
		
		TypeHolder fldLen	=	new TypeHolder();
		
		errorStatus =
		sdkHolder.SETGetResponseLength(
				transactionId,
				fldLen);
				
		Debug.append("Exiting SETGetResponseLength, [length:" +
			fldLen.getIntPtr() +
			"][errorStatus:" + errorStatus + "]");
	
		return fldLen.getIntPtr();
  }


	/**
	 * calls native methods that gets the status of the transaction.
	 *
	 * @param transactionId The unique ID for the transaction. 
	 * @return int value: status of the transaction, -1 without a provider.
	 *
	 */
	public int SETGetStatus(String transactionId)
	{
		errorStatus	=	-1;
		Debug.append("Entering SETGetStatus");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"]");

		if (sdkHolder == null)
		{
		    // -1 marks a missing provider, unlike the length methods that return 0.
		    return -1;
		}
		
		TypeHolder status	=	new TypeHolder();
		
		errorStatus =
		sdkHolder.SETGetStatus(
				transactionId,
				status);
				
		Debug.append("Exiting SETGetStatus," +
			"[status:" + status.getIntPtr() +
			"][errorStatus:" + errorStatus + "]");
	
		// Read from the holder's int slot even though errorStatus may show failure; an unset
		// holder yields 0.
		return status.getIntPtr();
  }


	/**
	 * calls native methods that gets the type of the transaction.
	 *
	 * @param message The raw byte array of the transaction. 
	 * @param messageLength Length of the message.
	 * @return Transaction type, -1 without a provider.
	 *
	 */
	public int SETGetTransactionType( byte[] message,
															int messageLength)
	{
		errorStatus	=	-1;
		Debug.append("Entering SETGetTransactionType");
		Debug.append("[sdkHolder=" + sdkHolder +
					"[bufferLength=" + messageLength +
					"]");

		if (sdkHolder == null)
		{
		    return -1;
		}
		
		TypeHolder type	=	new TypeHolder();
			
		errorStatus =	
				sdkHolder.SETGetTransactionType(
					message,
					messageLength,
					type);
		
		Debug.append("Exiting SETGetTransactionType, [errorStatus:" + errorStatus + "]");

		// Gives 0 when the provider did not set the holder.
		return type.getIntPtr();
  }


	/**
	 * calls native methods that gets the wake up message associated to the transaction id.
	 *
	 * @param transactionId The unique ID for the transaction. 
	 * @param bufferLength The length of the message buffer.
	 * @return the wake up message bytes.
	 *
	 */
	public byte[] SETGetWakeupMessage(String transactionId, int bufferLength)
	{
		errorStatus	=	-1;
		Debug.append("Entering SETGetWakeupMessage");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId + 
					"]");
		
		// Made before the provider check, so it is thrown away when there is no provider.
		TypeHolder strHolder	=	new TypeHolder();

		if( sdkHolder == null )
		{
			return null;
		}
		
		errorStatus =
		sdkHolder.SETGetWakeupMessage(
				transactionId,
				strHolder,
				bufferLength ) ;
				
		Debug.append("Exiting SETGetWakeupMessage, [errorStatus:" + errorStatus + "]");
		
		// Can be null when the provider set no buffer; size bufferLength from
		// SETGetWakeupMessageLength.
		return strHolder.getByteArray();
  }


	/**
	 * Get the length of the wake up message associated to the transaction id.
	 *
	 * @param transactionId The unique ID for the transaction.
	 * @return int value: length of the wake up message
	 *
	 */
	public	int	SETGetWakeupMessageLength( String	transactionId )
	{
		errorStatus	=	-1;
		Debug.append("Entering SETGetWakeupMessageLength");
		Debug.append("[sdkHolder=" + sdkHolder + "][transid=" + transactionId + "]");

		if (sdkHolder == null)
		{
			return 0;
		}
		
		TypeHolder msgLen	=	new TypeHolder();
		
		errorStatus =
			sdkHolder.SETGetWakeupMessageLength(transactionId, msgLen);
				
		Debug.append("Exiting SETGetWakeupMessageLength, [errorStatus:" + errorStatus +
			"][length:" + msgLen.getIntPtr() +"]");
	
		// Zero comes back either without a provider or for an empty message.
		return	msgLen.getIntPtr();
  }


	/**
	 * calls native methods that handles the transaction.
	 *
	 * @param transID The unique ID for the transaction.
	 * @param response The response message to the transaction.
	 * @param bufferLength The message length.
	 *
	 */
	public void SETHandleTransaction( String	transID,
					    										byte[] response,
															int bufferLength )
	{
		errorStatus	=	-1;
		Debug.append("Entering SETHandleTransaction");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transID +
					"][bufferLength=" + bufferLength +
					"]");

		if (sdkHolder == null)
		{
		    return;
		}
		
		errorStatus =	
				sdkHolder.SETHandleTransaction(
					transID,
					response,
					bufferLength);
					
		Debug.append("Exiting SETHandleTransaction, errorStatus: " + errorStatus + "");
  }


	/**
	 * Logs the Local ID Match (LIDM); nothing is passed to the provider.
	 *
	 * @param transactionId The unique transaction id of the transaction.
	 * @param LIDM the Local ID.
	 *
	 */
	public void SETSetLIDM(String transactionId, String LIDM)
	{
		errorStatus	=	-1;
		Debug.append("Entering SETSetLIDM");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"][LIDM=" + LIDM + "]");

		if (sdkHolder == null)
		{
			return;
		}
		
		// No provider call is made, so errorStatus stays -1 even on success.
		Debug.append("Exiting SETSetLIDM, [errorStatus:" + errorStatus + "]");
  }


	/**
	 * calls native methods that sets the purchase description. 
	 *
	 * @param transactionId The unique ID for the transaction. 
	 * @param fieldName, Purchase field name; fieldValue the value of the field.
	 *
	 */
	public void SETSetPurchaseField(String transactionId, String fieldName, String fieldValue) 
	{
		errorStatus	=	-1;
		Debug.append("Entering SETSetPurchaseField");
		Debug.append("[sdkHolder=" + sdkHolder +
					"][transid=" + transactionId +
					"][fieldName=" + fieldName +
					"][fieldValue" + fieldValue +
					"]");

		if (sdkHolder == null)
		{
		    return;
		}
		
		errorStatus =
		sdkHolder.SETSetPurchaseField(
				transactionId,
				fieldName,
				fieldValue); 
				
		Debug.append("Exiting SETSetPurchaseField, [errorStatus:" + errorStatus + "]");  	
  }


	/**
	 * Check whether the transaction message is a purchase.
	 *
	 * @param message The raw byte array of the transaction message.
	 * @param messageLength Length of the message.
	 *
	 */
	public boolean SETTransactionIsPurchase(byte[] message, int messageLength) 
	{
		errorStatus	=	-1;
		Debug.append("Entering SETTransactionIsPurchase");
		Debug.append("[bufferLength=" + messageLength + "]");

		if (sdkHolder == null)
		{
		    return false;
		}
		
		TypeHolder purch	=	new TypeHolder();

		errorStatus =
		sdkHolder.SETTransactionIsPurchase(message, messageLength, purch); 
		
		// Any positive value counts as a purchase; returning early here skips the exit log.
		if( purch.getIntPtr() > 0 )
		{
			return true;
		}
		
		Debug.append("Exiting SETTransactionIsPurchase, [isPurchase:" + purch.getIntPtr() +
			"][errorStatus:" + errorStatus + "]");
		return false;
  }

}	//	SETSdkMethods
