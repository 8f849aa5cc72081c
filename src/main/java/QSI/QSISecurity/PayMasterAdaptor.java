/*
 * Sends commands to a native routine and parses its reply. executeCommand turns a Vector of
 * strings into one bracketed, '#'-delimited command, passes it to the native method goAtalla, and
 * splits the reply back into a Vector of tokens. Instances come only from getSingleton, and
 * executeCommand is synchronized, so calls through the one instance run one at a time. The native
 * library is loaded when the class is initialised.
 */
package QSI.QSISecurity;

import QSI.util.SessionLogFile;

import java.util.StringTokenizer;
import java.util.Vector;

/** an adapter class for paymaster
* @version $Revision: 1.3 $
*/

public class PayMasterAdaptor
{
  public static String CVS_ID = "@(#)$Id: PayMasterAdaptor.java,v 1.3 1999/12/13 04:01:17 BenH Exp $";
   static {System.loadLibrary("PayMaster_PCI");}

	private static final String PAYMASTER_PCI = "PayMaster_PCI";
	private static final char OPEN_BRACE = '<';
	private static final char CLOSE_BRACE = '>';
	private static final char DELIMITER = '#';
	/**
	 * Created on the first getSingleton call.
	 */
	private static PayMasterAdaptor m_singleton = null;

 	/**
   * Hidden contructor
   */

  private PayMasterAdaptor() {
  }

  /**
   * Returns null after logging any exception, including a failure in the native call.
   */
  public synchronized Vector executeCommand(Vector commandVec){
    SessionLogFile.append( 3, "PayMasterAdaptor::excuteCommand() started.");
    try
    {
      String command = formCommand(commandVec);
      SessionLogFile.append( 3, "PayMasterAdaptor::excuteCommand() command= " + command);
      String responseStr = goAtalla(command);
      SessionLogFile.append( 3, "PayMasterAdaptor::excuteCommand() response= " + responseStr);
      return formResponse(responseStr);
    }
    catch( Exception e)
    {
      SessionLogFile.append( 3, "PayMasterAdaptor::excuteCommand() exception=" +e );
      return null;
    }
  }

  private String formCommand(Vector v)
  {
    SessionLogFile.append( 3, "PayMasterAdaptor::formCommand() started.");
    StringBuffer commandStr = new StringBuffer();
    commandStr.append(OPEN_BRACE);
    // Each element, including the last, is followed by the delimiter: ["A","B"] gives "<A#B#>".
    // Elements must be Strings or the cast throws, which executeCommand turns into null.
    for (int i=0; i<v.size(); i++) {
      commandStr.append((String)v.elementAt(i));
      commandStr.append(DELIMITER);
    }
    commandStr.append(CLOSE_BRACE);
    return commandStr.toString();
  }

  private Vector formResponse(String responseStr)
  {
    SessionLogFile.append( 3, "PayMasterAdaptor::formResponse() started.");
    Vector responseVector = new Vector();
    char[] specialCharArray = {OPEN_BRACE, DELIMITER, CLOSE_BRACE};
    String specialCharSet = new String(specialCharArray);
    // Any of '<', '#' or '>' separates tokens and empty tokens are dropped, so "<X##Y>" gives
    // ["X","Y"] and the positions of empty fields are lost.
    StringTokenizer stringTokenizer = new StringTokenizer(responseStr,specialCharSet);
    while (stringTokenizer.hasMoreElements())
    {
      String element = stringTokenizer.nextToken();
      responseVector.addElement(element);
    }
    return responseVector;
  }

  public static synchronized PayMasterAdaptor getSingleton()
  {
    // Created lazily; the static synchronized lock keeps two threads from making separate
    // instances.
    if (m_singleton == null)
      m_singleton = new PayMasterAdaptor();
    return m_singleton;
  }

  private native String goAtalla(String s) throws Exception;

  public static void main( String args[] )
  {
    PayMasterAdaptor p = PayMasterAdaptor.getSingleton();
    Vector v = new Vector();
    v.addElement("3100");// get_response
    v.addElement("01"); // key index
    v.addElement("1"); // encryption mode
    v.addElement("3"); // padding size
    v.addElement("256"); // response size
    v.addElement("*"); // response

    Vector w = p.executeCommand(v);
    if (w != null){
      for (int i=0; i<w.size(); i++) {
        System.out.println((String)w.elementAt(i));
      }
    }
    else{
      System.out.println("ERROR: no response");
    }
  }
}
