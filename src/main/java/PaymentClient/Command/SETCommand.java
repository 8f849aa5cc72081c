/*
 * Sends payment messages to a SET helper as raw HTTP/1.0 POST requests over a socket and turns
 * each reply into entries of the inherited result table. There are two request kinds. A wakeup
 * message is built from CRLF-separated name-value pairs. A transaction forwards caller-supplied
 * bytes. Each request opens a socket, writes header and body, reads until the helper closes the
 * stream, parses SET-* status headers into fields, and queues the body after the first blank line
 * as the single result. The UsingFile variants first load host, port and merchant settings from a
 * properties file, and nextResult must run afterwards to copy the queued body and statuses into
 * m_results.
 */
package PaymentClient.Command;

import QSI.util.ByteBuffer;
import QSI.util.QsiError;
import QSI.util.SessionLogFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Hands results to callers through the inherited m_results, m_result, m_resultVector,
 * m_resultEnumeration, m_resultsCount and m_type fields; each request replaces the queue with
 * exactly one element.
 */
public class SETCommand extends CommandBase
{
    public static String CVS_ID = "@(#)$Id: SETCommand.java,v 1.16 2000/05/09 03:27:28 devuser Exp $";

    //type of command
    private static final int    WAKEUP = 1;
    /**
     * Stored in m_type by each request so nextResult knows whether the queued element is a String
     * (wakeup) or a byte array (transaction).
     */
    private static final int    TRANSACTION = 2;
 
    //SET content types
    private static final String SET_INITIATION_CONTENT_TYPE     = "application/set-payment-initiation";
    /**
     * Sent as the Content-Type of the request, one per request kind.
     */
    private static final String SET_TRANSACTION_CONTENT_TYPE    = "application/set-payment";

    //SET HTTP headers 
    private static final String SET_HEADER_STATUS = "SET-Status";
    private static final String SET_HEADER_PURCHASE_STATUS = "SET-Purchase-Status";
    private static final String SET_HEADER_ACQUIRER_STATUS = "SET-Acquirer-Status";
    /**
     * Names looked up in the helper's reply; the value is the text after ": " up to the next CRLF,
     * trimmed.
     */
    private static final String SET_HEADER_LIDM = "SET-LIDM";


    /**
     * Filled by loadConfigFile and null until a UsingFile method has run; each load replaces it
     * with a fresh Properties object.
     */
    private Properties setProperties = null;
	

    /**
     * Start as empty strings so the equals comparisons in nextResult never see null; nextResult
     * resets them to empty after publishing them.
     */
    private String m_setStatus = "";
    private String m_setPurchaseStatus = "";
    private String m_setAcqStatus = "";
    /**
     * LIDM and acquirer status are set only by doSETTransaction and only when their header is
     * present, otherwise they keep their last value, which is empty once nextResult has run in
     * transaction mode.
     */
    private String m_setLIDM = "";


    /**
     * All arguments go straight to CommandBase; the SET methods below take their helper host and
     * port as their own arguments.
     */
    public SETCommand(Hashtable  res, String URL, String port,boolean isCiphered,boolean isACKRequired) {
        super(res, URL, port,isCiphered,isACKRequired);
    }


    /**
     * Rejects any value containing CR or LF, because each value is written into a CRLF-delimited
     * header or name-value line where a break would start a new line; for example "abc\r\nX: y"
     * throws, while null passes through and is appended as the text "null".
     */
    private static String fieldValue(String value) throws CommandException {
        if (value != null && (value.indexOf('\r') != -1 || value.indexOf('\n') != -1))
            throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + "line break in field value");
        return value;
    }

    /**
     * Puts the current m_result under SET.WakeupMessage and sets the count to one, without adding
     * the status entries that nextResult adds.
     */
    private void addResult() {
            
        m_results.put("SET.WakeupMessage",m_result);
        //count of results
        m_resultsCount = 1;
    }

    /**
     * Only the first transactionLength bytes of transaction are sent and declared in
     * Content-Length, so transactionLength must not exceed transaction.length or the write fails
     * and is wrapped as a CommandException.
     */
    public boolean doSETTransaction(String helperHost, int helperPort, String merchShopId, String shopTransId, 
    			byte[] transaction, int transactionLength) throws CommandException 
    {
	SessionLogFile.append(3, "doSETTransaction() start");
	
	byte[] 			buffer;
	byte[] 			results;
	
	try
	{
            // The helper host and port form an absolute URL in the request line; the merchant shop
            // id and transaction id travel as extra headers and go through fieldValue first.
            String httpHeader = new StringBuffer("POST http://").append(helperHost).append(":").append(helperPort).append("/").append(" HTTP/1.0\r\n").
            		append("Content-Length: ").append(transactionLength).append("\r\n").
            		append("Content-Type: ").append(SET_TRANSACTION_CONTENT_TYPE).append("\r\n").
            		append("MERCH_SHOPID: ").append(fieldValue(merchShopId)).append("\r\n").
			append("SHOP_TRANSID: ").append(fieldValue(shopTransId)).append("\r\n").
            		append("\r\n").toString();
            buffer = httpHeader.getBytes();
            		
            // The header is written by its length in bytes, which may exceed its character count.
            int httpHeaderLength = buffer.length;
            
            SessionLogFile.append(3, "Created Header");
            
            Socket clientSocket = null;
            try 
            {
                // A connection failure is wrapped with the PCCMDEXTENSIONINTERNAL prefix, the same
                // code used for every failure in this class.
                clientSocket  = new Socket(helperHost, helperPort);
            }
            catch (IOException e) 
            {
                throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
            }
            
            SessionLogFile.append(3, "Connected to SET Helper");
            
            BufferedOutputStream   outputStream = new BufferedOutputStream(clientSocket.getOutputStream());
            BufferedInputStream	   inputStream = new BufferedInputStream(clientSocket.getInputStream());
            
            SessionLogFile.append(3, "Writing message");
            
            try 
            {
		//write HTTP header and transaction
		outputStream.write(buffer, 0, httpHeaderLength);
		outputStream.write(transaction, 0, transactionLength);
	
		// The buffered stream holds the bytes until flushed; without this the helper would not
		// receive the request and the read loop below would wait.
		outputStream.flush();
            } 
            catch(IOException e) 
            {
                // Closes the socket before rethrowing so a failed write does not leave the
                // connection open.
                clientSocket.close();
                throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
            }
            
            SessionLogFile.append(3, "Finished Writing message");
            
            int numberOfBytes;
            // The buffer variable is reused as a 1024-byte chunk for reading the reply.
            buffer = new byte[1024];
            
            ByteBuffer resultBuffer = new ByteBuffer();
            
            SessionLogFile.append(3, "Reading result from SETHelper");
            try 
            {
		// Reads until end of stream, so the reply is complete only once the helper closes its
		// side; each chunk is appended with its actual byte count.
		while ((numberOfBytes=inputStream.read(buffer, 0, buffer.length)) != -1) 
	        {
		    resultBuffer.append(buffer, numberOfBytes);
		}
            } 
            catch(Exception e) 
            {
        	SessionLogFile.append(3, "Exception while reading data");
        	throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
            }
            finally
            {
                // Runs on success and on a read failure alike.
                clientSocket.close();
            }
            
           
            
            SessionLogFile.append(3, "Finished Reading result from SETHelper");
            
            //retrieve HTTP header
            int separator = (new String(resultBuffer.toBytes(), 0, resultBuffer.size())).indexOf("\r\n\r\n");
            // The whole reply, header and body, is searched as text for each status header.
            String responseHeader = resultBuffer.toString();
            
            int headerIndex;

            headerIndex = responseHeader.indexOf(SET_HEADER_STATUS+":");
            // Example: for "SET-Status: OK\r\n", indexOf(": ") finds the colon, +2 skips colon and
            // space, and the substring up to the CRLF gives "OK".
            m_setStatus = responseHeader.substring(responseHeader.indexOf(": ", headerIndex) + 2, responseHeader.indexOf("\r\n", headerIndex)).trim();

            headerIndex = responseHeader.indexOf(SET_HEADER_PURCHASE_STATUS+": ");
            m_setPurchaseStatus = responseHeader.substring(responseHeader.indexOf(": ", headerIndex) + 2, responseHeader.indexOf("\r\n", headerIndex)).trim();

            headerIndex = responseHeader.indexOf(SET_HEADER_LIDM+": ");
            // LIDM and acquirer status are optional headers and are parsed only when found.
            if( headerIndex != -1)
            	m_setLIDM = responseHeader.substring(responseHeader.indexOf(": ", headerIndex) + 2, responseHeader.indexOf("\r\n", headerIndex)).trim();
           
            headerIndex = responseHeader.indexOf(SET_HEADER_ACQUIRER_STATUS+": ");
            if (headerIndex != -1)
	     m_setAcqStatus = responseHeader.substring(responseHeader.indexOf(": ", headerIndex) + 2, responseHeader.indexOf("\r\n", headerIndex)).trim();            
      
	    m_type = TRANSACTION;
	    // separator is the index of the first CRLFCRLF, and +4 skips it; for a 100-byte reply with
	    // separator 40, the body is bytes 44 to 99, 56 bytes.
	    results = new byte[resultBuffer.size()-separator-4];	            
	    
	    //copy data part of response
            System.arraycopy(resultBuffer.toBytes(),separator+4, results, 0, resultBuffer.size()-separator-4);
                       
            m_resultsCount = 1;
            // Clearing the queue and restarting the enumeration makes nextResult return this reply
            // exactly once.
            m_resultVector.removeAllElements();
            m_resultVector.addElement(results);
            m_resultEnumeration = m_resultVector.elements();
	}
	catch (Exception e)
        {
            // Every exception raised in the block, including a CommandException from fieldValue or
            // the socket steps, is wrapped again with the same prefix.
            throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
        }

	SessionLogFile.append(3, "doSETTransaction() end");		

	return true;
    }


    /**
     * SET_HELPER_HOST, SET_HELPER_PORT and MERCH_SHOPID come from the file; a missing or
     * non-numeric SET_HELPER_PORT raises an unchecked exception from trim or parseInt rather than
     * a CommandException.
     */
    public boolean doSETTransactionUsingFile(String shopTransId, byte[] transaction, int transactionLength, String setFile) throws CommandException 
    {
	loadConfigFile(setFile);
	return doSETTransaction(setProperties.getProperty("SET_HELPER_HOST"), Integer.parseInt(setProperties.getProperty("SET_HELPER_PORT").trim()),
 		setProperties.getProperty("MERCH_SHOPID"), shopTransId, transaction, transactionLength);
    }

    /**
    This will send a wakeup message to the SET helper.

     */
    public boolean doSETWakeupMessage(String  helperHost, 
                                      int helperPort, 
                                      String shopTransId,
                                      String posUrl,
                                      String posMain,
                                      String merchShopId,
                                      String payType,
                                      String transType,
                                      int purchAmount,
                                      String currencyCode,
                                      String currencyExponent,
                                      String orderDescType,
                                      String body,
                                      String lidm,
                                      String setUrl,
                                      String successUrl, 
                                      String failureUrl
                                      )throws CommandException 
    {
	// Passes empty cancelUrl and serviceUrl, so those two lines are still sent, with empty values.
	return doSETWakeupMessage(helperHost, helperPort, shopTransId, posUrl, posMain, merchShopId, payType, transType,
	   		purchAmount, currencyCode,currencyExponent, orderDescType, body, lidm, setUrl, successUrl, failureUrl, "", "");
    }

    /**
    This will send a wakeup message to the SET helper.

     */
    public boolean doSETWakeupMessage(String  helperHost, 
                                      int helperPort, 
                                      String shopTransId,
                                      String posUrl,
                                      String posMain,
                                      String merchShopId,
                                      String payType,
                                      String transType,
                                      int purchAmount,
                                      String currencyCode,
                                      String currencyExponent,
                                      String orderDescType,
				      String body,
                                      String lidm,
                                      String setUrl,
                                      String successUrl, 
                                      String failureUrl,
				      String cancelUrl,
				      String serviceUrl
                                      ) throws CommandException 

    {
        SessionLogFile.append(3, "doSETWakeupMessage() start");

        try {
            
            // The initiation body is one "name: value" line per field, a blank line, then the
            // free-form body; Content-Length counts its bytes.
            StringBuffer setInitiationMessage = new StringBuffer();
	    
	    //create SET Initiation message body: all the name-value pairs separated by <CRLF>
            setInitiationMessage.append(new StringBuffer("shop_transid: ").append(fieldValue(shopTransId)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("posurl: ").append(fieldValue(posUrl)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("pos_main: ").append(fieldValue(posMain)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("merch_shopid: ").append(fieldValue(merchShopId)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("paytype: ").append(fieldValue(payType)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("trans_type: ").append(fieldValue(transType)).append("\r\n").toString());
            // purchAmount is an int, so its text cannot contain line breaks and needs no
            // fieldValue check.
            setInitiationMessage.append(new StringBuffer("purch_amount: ").append(Integer.toString(purchAmount)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("currency_code: ").append(fieldValue(currencyCode)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("currency_exponent: ").append(fieldValue(currencyExponent)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("order_desc_type: ").append(fieldValue(orderDescType)).append("\r\n").toString());	    
            setInitiationMessage.append(new StringBuffer("set_url: ").append(fieldValue(setUrl)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("success_url: ").append(fieldValue(successUrl)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("failure_url: ").append(fieldValue(failureUrl)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("cancel_url: ").append(fieldValue(cancelUrl)).append("\r\n").toString());
            setInitiationMessage.append(new StringBuffer("service_url: ").append(fieldValue(serviceUrl)).append("\r\n").toString());
        
            // The lidm line is added only when lidm is non-empty; a null lidm throws here and is
            // wrapped below. The body that follows is not passed through fieldValue and may span
            // several lines.
            if( ! lidm.equals(""))
            	setInitiationMessage.append(new StringBuffer("lidm: ").append(fieldValue(lidm)).append("\r\n").toString());
            	
	    //body
            setInitiationMessage.append(new StringBuffer("\r\n").append(body).append("\r\n").toString());
            
	    //create SET message 
            String message = new StringBuffer("POST http://").append(helperHost).append(":").
                        append(helperPort).append("/").append(" HTTP/1.0\r\n").
            		append("Content-Length: ").append(setInitiationMessage.toString().getBytes().length).append("\r\n").
            		append("Content-Type: ").append(SET_INITIATION_CONTENT_TYPE).append("\r\n").
            		append("\r\n").append(setInitiationMessage).toString();
            
	    // connect to SETHelper
            Socket clientSocket = null;
            try {
                // A connection failure is wrapped with the same prefix as in doSETTransaction.
                clientSocket  = new Socket(helperHost,helperPort);
            }
            catch (IOException e) {
                throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
            }

	    //create streams
            BufferedOutputStream   outSocket = new BufferedOutputStream(clientSocket.getOutputStream());
            BufferedInputStream    inSocket = new BufferedInputStream(clientSocket.getInputStream());

	    //write message to SETHelper
            try {
                // getBytes uses the same default charset as the Content-Length computation, so the
                // declared length matches the body bytes that follow the header.
                byte[] buffer = message.getBytes();
                outSocket.write(buffer, 0, buffer.length);
                outSocket.flush();
            }
            catch(Exception e) {
                // Closes the socket before rethrowing a write failure.
                clientSocket.close();
                throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
            }
            int numberOfBytes;
            byte[] buffer = new byte[1024];
            ByteBuffer resultBuffer = new ByteBuffer();
            
            try {
		//read response from SETHelper
                while ((numberOfBytes=inSocket.read(buffer, 0, buffer.length)) != -1) {
                    // Appends only the bytes actually read; the loop ends when the helper closes
                    // the connection.
                    resultBuffer.append(buffer, numberOfBytes);
                }
            }
            catch(Exception e) {
		clientSocket.close();
		throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
            }
            
            //close socket
            if(clientSocket != null)
            {
		// This socket is closed after reading, as the socket in doSETTransaction is.
		clientSocket.close();
            }
	    
	    //process response
	    int headerIndex;
            // Only SET-Status and SET-Purchase-Status are parsed for a wakeup; LIDM and acquirer
            // status are left as they were.
            String responseHeader = resultBuffer.toString();
            
            headerIndex = responseHeader.indexOf(SET_HEADER_STATUS+": ");
            m_setStatus = responseHeader.substring(responseHeader.indexOf(": ", headerIndex) + 2, responseHeader.indexOf("\r\n", headerIndex)).trim();

            headerIndex = responseHeader.indexOf(SET_HEADER_PURCHASE_STATUS+": ");
            m_setPurchaseStatus = responseHeader.substring(responseHeader.indexOf(": ", headerIndex) + 2, responseHeader.indexOf("\r\n", headerIndex)).trim();

	    //retrieve HTTP header
            int separator = (new String(resultBuffer.toBytes(), 0, resultBuffer.size())).indexOf("\r\n\r\n");

	    m_type = WAKEUP;
	    // The body after the blank line is decoded to a String with the default charset; with a
	    // 100-byte reply and separator 40 it covers bytes 44 to 99.
	    m_result = new String(resultBuffer.toBytes(),separator+4, resultBuffer.size()-separator-4);
            m_resultsCount = 1;
            m_resultVector.removeAllElements();
            m_resultVector.addElement(m_result);
            m_resultEnumeration = m_resultVector.elements();
            	    
	    // Logs the full response body at level 3.
	    SessionLogFile.append(3, "m_result = " + m_result);
	}
	catch (Exception e)
        {
            throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
        }
	SessionLogFile.append(3, "doSETWakeupMessage() end");		

	return true;
    }


    /**
     * POSURL, POS_MAIN, MERCH_SHOPID, PAYTYPE, TRANS_TYPE, ORDER_DESC_TYPE and the five URL keys
     * come from the file; the amount, currency, body and lidm come from the caller.
     */
    public boolean doSETWakeupMessageUsingFile(String shopTransId, int purchAmount, String currencyCode, String currencyExponent, 
		String body, String lidm, String setFile ) throws CommandException 
    {
	SessionLogFile.append(3, "SETCommand: doSETWakeupMessageUsingFile - start");

	loadConfigFile(setFile);

	doSETWakeupMessage(setProperties.getProperty("SET_HELPER_HOST"), Integer.parseInt(setProperties.getProperty("SET_HELPER_PORT").trim()),
		shopTransId,setProperties.getProperty("POSURL"), setProperties.getProperty("POS_MAIN"), setProperties.getProperty("MERCH_SHOPID"),
		setProperties.getProperty("PAYTYPE"), setProperties.getProperty("TRANS_TYPE"), purchAmount, currencyCode,
		currencyExponent, setProperties.getProperty("ORDER_DESC_TYPE"), body, lidm,
		setProperties.getProperty("SET_URL"), setProperties.getProperty("SUCCESS_URL"), setProperties.getProperty("FAILURE_URL"), setProperties.getProperty("CANCEL_URL"),
		setProperties.getProperty("SERVICE_URL") );

	// Returns true because doSETWakeupMessage either returns true or throws.
	SessionLogFile.append(3, "SETCommand: doSETWakeupMessageUsingFile - end");
	return true;		
    }

    /**
     * Set to one by each request and never decremented by nextResult.
     */
    public int getResultsCount() {
        return m_resultsCount;
    }


    /**
    loadConfigFile(String cfgFile)
    Loads the SET properties from the configuration file
    */
    private boolean loadConfigFile (String cfgFile) throws CommandException
    {
        try
        {
	    // A fresh Properties object per call keeps keys from an earlier file from lingering.
	    setProperties = new Properties();
	    FileInputStream config = new FileInputStream(cfgFile);
	    try
	    {
		setProperties.load(config);
	    }
	    finally
	    {
		// Closes the stream even when load fails; a missing file or a read error becomes a
		// CommandException.
		config.close();
	    }
        }
        catch(Exception e)
        {
		 throw new CommandException(QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString());
        }

	return true;
    }

    /**
     * Empty entry point; the class does nothing when run on its own.
     */
    public static void main(String args[]) { }

    /**
     * Returns false before any request and after the single queued result has been consumed, so a
     * second call after one request returns false.
     */
    public boolean nextResult() {

        boolean retval = false;
        if (m_resultEnumeration != null && m_resultEnumeration.hasMoreElements()) {

            switch(m_type) {
                case SETCommand.WAKEUP :
                    // A wakeup queues a String, so the element is cast to String here.
                    String result = ((String) m_resultEnumeration.nextElement() );
                    m_results.put("SET.WakeupMessage",result);
                    m_results.put("SET.Status",m_setStatus);
                    m_results.put("SET.PurchaseStatus",m_setPurchaseStatus);

		    // Cleared so a later request that lacks these headers does not publish stale values.
		    m_setStatus = "";
		    m_setPurchaseStatus = "";
                break;

                case SETCommand.TRANSACTION :
                    // A transaction queues the raw body bytes, stored as a byte array under
                    // SET.Transaction.
                    byte[] setResult = (byte[]) m_resultEnumeration.nextElement();


                    m_results.put("SET.Transaction",setResult);
                    m_results.put("SET.Status",m_setStatus);
                    m_results.put("SET.PurchaseStatus",m_setPurchaseStatus);
                    m_results.put("SET.LIDM",m_setLIDM);
                    m_results.put("SET.AcquirerStatus", m_setAcqStatus);

                    // Success needs both SET-Status "OK" and acquirer status "approved", compared
                    // case-sensitively; if the acquirer header was absent the status is "" and the
                    // result is failure.
                    if(m_setStatus.equals("OK") && m_setAcqStatus.equals("approved"))
                    	m_results.put("SET.TransactionStatus","success");
                    else
                    	m_results.put("SET.TransactionStatus","failure");

		    // Resets all four status fields so the next transaction starts from empty values.
		    m_setStatus = "";
		    m_setPurchaseStatus = "";
		    m_setLIDM = "";
		    m_setAcqStatus = "";
                break;

            }
            retval = true;
        }

        return retval;
    }
}
