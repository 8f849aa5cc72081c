package PaymentClient.Command;

import QSI.PaymentServer.SSL.ClientSideDigitalACK;
import QSI.PaymentServer.SSL.ClientSideDigitalOrder;
import QSI.PaymentServer.SSL.ClientSideDigitalReceipt;
import QSI.PaymentServer.SSL.DigitalReceipt;
import QSI.QSISecurity.SecureDocument;
import QSI.util.AppContext;
import QSI.util.QsiError;
import QSI.util.SessionLogFile;
import QSI.util.tls.TLSSocket;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Abstract class that all commands inherit from.<br>
 * At the minimum, these subclasses should implement the two abstract methods <br>
 * getResultsCount() and nextResult().<br>
 * Each subclass inherit: <br>
 *    protected String m_targetURL;<br>
 *             The URL to POST to.<br>
 *    protected String m_SSLPort;<br>
 *             The Port to POST to.<br>
 *    protected Hashtable m_results;<br>
 *             shared reference that will ultimately contain all the retrieved results.<br>
 *    protected String m_result;<br>
 *             contains the retrieved result string.<br>
 *    protected Vector m_resultVector<br>
 *             used to store the results to be retrieved sequentially<br>
 *    public Enumeration m_resultEnumeration;<br>
 *             enumeration for the resultVector<br>
 *    public Vector m_resultSet<br>
 *             similar to result vector, collects the result rows<br>
 *    protected Hashtable m_params;<br>
 *    protected int m_resultsCount;<br>
 *    protected boolean m_isCiphered;<br>
 *             used to specify if the default target url is ciphered or not.<br>
 *             this will change the way the parameters are posted.<br>
 *             if true, sends the cipher of the param<br>
 *             if false, sends the urlencoded string of the param<br>
 *    protected boolean m_isError;<br>
 *             indicate if an error has been retrieved for the resuls.<br>
 *    protected boolean m_hasResult;<br>
 *             indicates that there are results.<br>
 *    protected int m_type;<br>
 *             the type of the result, e.g. RECEIPT.<br>
 *    protected boolean m_ackRequired;<br>
 *             determine if a digital receipt acknowledgement is required<br>
 *
 * Developer should take note to always call the base constructor like<br>
 *      super(res, URL, port, isCiphered, isACKRequired);<br>
 *<br>
 * Developer can also use the existing addField or getDigitalReceipt methods for convenience.<br>
 *     public void addField(String name, String value);  - Helper method to add the param name and value<br>
 *     public boolean getDigitalReceipt(ClientSideDigitalOrder DO) - Helper method to handle the connection and exchange of DO and DR<br>
 *     protected void sendDigitalReceiptACK(DigitalReceipt DR)<br>
 *             helper method that send the digital receipt acknowledgement<br>
 */
public abstract class CommandBase
{
  /**
   * CVS Revision information
   */
  public static String CVS_ID = "@(#)$Id: CommandBase.java,v 1.20.2.1 2000/06/06 05:29:52 asmith Exp $";
  ///////////////////////
  // Servlet names
  protected final static String PaymentTypeServlet = "pay";
  /**
   * The servlet path is appended directly to m_targetURL, so the target URL must end with "/".
   */
  protected final static String DirectPaymentSendServlet = "dps";
  /**
   * Evaluated once when the class loads, and sent with every order and ack.
   */
  protected final static String m_version = String.valueOf(AppContext.getVersionNumber());

  protected String m_result;
  protected Vector m_resultVector;
  /**
   * Left null until a command has results. Subclasses check for null before iterating.
   */
  public Enumeration m_resultEnumeration = null;
  public Vector m_resultSet;
  /**
   * This is the caller's table, not a copy. Results written here are visible to the caller.
   */
  protected Hashtable m_results;
  protected int m_resultsCount;
  protected boolean m_isCiphered;

  protected String m_targetURL = "";
  protected String m_SSLPort = "";
  protected Hashtable m_params;

  protected boolean m_isError;
  protected boolean m_hasResult;

  protected int m_type;

  protected TLSSocket m_tlsSocket;

  protected boolean m_ackRequired;

  /**
   * Constructor for the CommandBase object<br>
   * @param res A reference to the Hashtable that shall contain all the retrieved results <br>
   * @param URL The URL to POST to. <br>
   * @param port The Port to POST to. <br>
   * @param isCiphered used to specify if the default target url is ciphered or not.
   * @param isACKRequired Determine if a digital receipt acknowledgement is required
   */
  public CommandBase(Hashtable res, String URL, String port, boolean isCiphered, boolean isACKRequired)
  {
    m_result = "";
    m_results = res;
    m_resultsCount = 0;
    m_targetURL = URL;
    m_SSLPort = port;
    m_params = new Hashtable();
    m_resultVector = new Vector();
    m_resultSet = new Vector();
    m_isError = false;
    m_isCiphered = isCiphered;

    m_ackRequired = isACKRequired;
  }

  /**
   * utility method to help add name value to the
   * parameters hashtable.
   * @name a String value of the name
   * @value a String value of the value
   */
  public void addField(String name, String value)
  {
    // A null name is ignored. A null value is stored as "", because Hashtable rejects null values.
    if(name != null)
      if(value != null)
        m_params.put(name,value);
      else
        m_params.put(name,"");
  }

  /**
   * utility method to help add the results to the m_results hashtable<br>
   * @param name a String value of the name
   * @param value a String value of the value
   */
  private synchronized void addResult(String name, String value)
  {
    m_results.put(name,value);
  }

  /**
   * utility method that resets the parameters.<br>
   */
  public void clearFields()
  {
    m_params.clear();
  }

  /**
   * Utility method to clear the results from the result Hashtable<br>
   */
  private synchronized void clearResult()
  {
    m_results.clear();
  }

  /**
   * Helper method to help POST the DO to the specified target url.<br>
   * @param DO digital order of which the paramters are to be extracted.<br>
   * @return true if the digital receipt was retrieved.
   */
  public boolean getDigitalReceipt(ClientSideDigitalOrder DO)
    throws CommandException
  {
    URL aUrl = null;
    URLConnection inputConn = null;
    BufferedReader input = null;

    try
    {
      String vpcResult="";
      // An https target is sent by hand over TLSSocket on port 443, unless the URL names another
      // port. The scheme is rewritten to "http" only so java.net.URL can parse the host and port.
      if(m_targetURL.startsWith("https"))
      {
        StringBuffer sb = new StringBuffer();
        //  the case of https protocol
	sb.append("http");
	sb.append(m_targetURL.substring(5));

	aUrl = new URL(sb.toString());
        int portnum = 443;
        if (aUrl.getPort() != -1)
          portnum = aUrl.getPort();

        m_tlsSocket = new TLSSocket(aUrl.getHost(), portnum);
        String data = "";	

        if(m_isCiphered)
        {
          SessionLogFile.append(3,"In Cipher");
          data = "DO=" + DO.getEncryptedData();
        }
        else
          data = "DO=" + URLEncoder.encode(DO.getDecryptedData());
	
        // The +1 covers the newline written after the body.
        int contentLen = data.length()+1;

        // The request line always posts to /dps. Any path in m_targetURL is ignored on this
        // branch.
        data = "POST /dps HTTP/1.0\n" +"Content-type: application/x-www-form-urlencoded\n"+"Content-length: " + contentLen + "\n\n" + data + "\n"; 
        
        //make the request
        m_tlsSocket.write(data.getBytes());

	byte buf[] = new byte[1024];
        int bytesRead = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	// Reads until the server closes the connection, which the HTTP/1.0 request allows. The status
	// line and headers stay in vpcResult.
	while((bytesRead = m_tlsSocket.read( buf, 0, buf.length )) != -1)
        {
	  baos.write( buf, 0, bytesRead );
        }
	vpcResult = new String( baos.toByteArray() );
	// The receipt is in the body, after the blank line that ends the headers, which may hold an
	// "=" too (a charset, say).
	int bodyStart = vpcResult.indexOf("\r\n\r\n") + 4;
	if (bodyStart < 4)
	  bodyStart = vpcResult.indexOf("\n\n") + 2;
	if (bodyStart >= 2)
	  vpcResult = vpcResult.substring(bodyStart);
        
      } else
      {
        aUrl = new URL(m_targetURL + DirectPaymentSendServlet);
        SessionLogFile.append(3,"doExtendedDigitalOrder() opening: "
                            + m_targetURL + DirectPaymentSendServlet);  
        inputConn = aUrl.openConnection();
        inputConn.setDoOutput(true);
        inputConn.setDoInput(true);

        PrintWriter pw = new PrintWriter(inputConn.getOutputStream());
		
        if(m_isCiphered)
        {
          SessionLogFile.append(3,"In Cipher");
          pw.println("DO=" + DO.getEncryptedData());
        }
        else
          pw.println("DO=" + URLEncoder.encode(DO.getDecryptedData()));
	
        //make the request
        pw.close();
        inputConn.connect();
        SessionLogFile.append(3,"getDigitalReceipt() Connected OK");
        input = new BufferedReader(new InputStreamReader(inputConn.getInputStream()));

        // Only the first line of the plain HTTP reply is used, and it is expected to be
        // "name=value".
        vpcResult = input.readLine();
        if(vpcResult == null)
        {
          String appendErrMsg=":null Digital Receipt";
	  throw new CommandException(QsiError.PCCMDBASEGETDRRECEIVED + appendErrMsg);
        }
        
	input.close();
        input = null;
      }
      inputConn = null;
      // Keeps everything after the first "=". If there is no "=", indexOf returns -1 and the whole
      // string is kept.
      String rData = vpcResult.substring(vpcResult.indexOf("=") + 1);
      if(m_isCiphered)
      {
        ClientSideDigitalReceipt DR = ClientSideDigitalReceipt.newEncryptedInstance(rData);
        rData = DR.getDecryptedData();
      }
      SessionLogFile.append(3,"getDigitalReceipt(): Got Receipt");
      
      // An error is a reply beginning "ERROR=". Its text becomes the exception message, and
      // m_result keeps its previous value.
      if(rData.startsWith("ERROR="))
      {
        m_isError = true;
        rData = rData.substring(rData.indexOf("=") + 1);
        throw new CommandException(rData);
      }
      else
      {
        m_isError = false;
        m_result = rData;
      }
    } catch(CommandException ce)
    {
      // Rethrown as-is so the generic handler below does not wrap the message a second time.
      throw ce;
    } catch(Exception e)
    {
      String appendErrMsg=":" + e.toString();
      throw new CommandException(QsiError.PCCMDBASEGETDRRECEIVED + appendErrMsg);
    } finally
    {
      // The connection is released on every path.
      try
      {
        if (m_tlsSocket != null)
          m_tlsSocket.close();
        if (input != null)
          input.close();
      } catch(IOException e)
      {
      }
    }
    return true;
  }

  /**
   * abstract method to return the number of results that are being returned by this command<br>
   */
  public abstract int getResultsCount();

  /**
   * abstract method to return the next result<br>
   */
  public abstract boolean nextResult(); 

  /**
   * helper method that send the digital receipt acknowledgement<br>
   * @param DR the digital receipt thats the reference source
   */
  protected void sendDigitalReceiptACK(DigitalReceipt DR)
    throws CommandException
  {
    SessionLogFile.append(3,"sendDigitalReceiptACK() Start");
    if(m_ackRequired)
    {
      try
      {
        Hashtable h = DR.getExtendedFields();

        // The ack is sent only for receipts marked as SSL transactions. Any failure is logged and
        // not thrown, so an ack problem never fails the command.
        if(h != null)
        {
          String txnType = (String)h.get("DigitalReceipt.TransactionType");
          if(txnType != null && txnType.equalsIgnoreCase("SSL"))
          {
            String merchantID = DR.getMerchantId();
            String txnNo = DR.getTransactionNoString();

            SessionLogFile.append("sendDigitalReceiptACK():merchantID="+merchantID);
            SessionLogFile.append("sendDigitalReceiptACK():txNo="+txnNo);

            URL url=null;
            // The response is capped at this buffer size and any extra is ignored. The read loop
            // asks for the space left, so it stops when the buffer is full.
            int maxlen = 8912;
            byte[] byteBfr = new byte[maxlen];
            int totalBytesRead = 0;

            int numberOfBytesRead  = 0;

            SecureDocument secDoc = ClientSideDigitalACK.newInstance(merchantID, txnNo, m_version);

            String receiptACK_URL = m_targetURL + DirectPaymentSendServlet;
            if(m_isCiphered)
            {
              receiptACK_URL += "?ACK=" +  secDoc.getEncryptedData();
            } else
            {
              receiptACK_URL += "?ACK=" + URLEncoder.encode(secDoc.getDecryptedData());
            }
            SessionLogFile.append("sendDigitalReceiptACK() EURL="+receiptACK_URL);
            if(receiptACK_URL.startsWith("https:"))
            {
              SessionLogFile.append(3,"sendDigitalReceiptACK() using https");
              // For an "https:" URL this is always 5. substring(j) keeps ":" onward, giving "http"
              // + "://...".
              int j = receiptACK_URL.indexOf(":");
              if (j<0)
              {
                throw new MalformedURLException("Bad URL: " + receiptACK_URL);
              }

              //  in the case https protocol specified
	      StringBuffer sb = new StringBuffer();
	      sb.append("http");
	      sb.append(receiptACK_URL.substring(j));
	      url = new URL(sb.toString());
	      String data = "GET " + url.getFile() + "\n\n";

              int portnum = 443;
              // An explicit port of 80 is treated as unset, so 443 is used in that case too.
              if (url.getPort() != 80 && url.getPort() > 0)
                portnum = url.getPort();

              TLSSocket tSocket = new TLSSocket(url.getHost(), portnum);
	      tSocket.write(data.getBytes());
              while((numberOfBytesRead = tSocket.read( byteBfr, totalBytesRead, byteBfr.length - totalBytesRead)) != -1 && totalBytesRead < maxlen)
              {
                totalBytesRead += numberOfBytesRead;
                SessionLogFile.append(3,"Reading raw response : Bytesread="+numberOfBytesRead+" totalBytesRead="+totalBytesRead);
              }
              tSocket.close();
              String resp = new String(byteBfr, 0, totalBytesRead);
              resp = resp.trim();
              SessionLogFile.append(3,"Https Response=[" + resp + "]");
            }
	    else if(receiptACK_URL.startsWith("http:"))
            {
              SessionLogFile.append(3,"sendDigitalReceiptACK() using http");
	      url = new URL(receiptACK_URL);
              URLConnection urlConnection = url.openConnection();

              BufferedInputStream bin = new BufferedInputStream(urlConnection.getInputStream());

              while((numberOfBytesRead = bin.read(byteBfr, totalBytesRead,  byteBfr.length - totalBytesRead)) != -1 && totalBytesRead < maxlen)
              {
                totalBytesRead += numberOfBytesRead;
                SessionLogFile.append(3,"Reading raw response : Bytesread="+numberOfBytesRead+" totalBytesRead="+totalBytesRead);
              }
              bin.close();
              String resp = new String(byteBfr, 0, totalBytesRead);
              resp = resp.trim();
              SessionLogFile.append(3,"Http Response=[" + resp + "]");
            }
            else
	    {
              throw new Exception("This protocol is not supported for Acknowledgements: ["+receiptACK_URL+"]");
            }
          }
        }
      } catch(Exception ex)
      {
        SessionLogFile.append("sendDigitalReceiptACK() FAILED!!!! : "+ex.toString());
      }
    }
    else
      SessionLogFile.append("sendDigitalReceiptACK() - not required");

    SessionLogFile.append("sendDigitalReceiptACK() End");
  }
}
