/*
 * Sends a named extension request to the server by packing its parameters into a digital order
 * with fixed order values, then stages the raw reply string. doExtension builds and sends the
 * order, and nextResult then copies the staged reply into m_results under Extension.Result,
 * returning true only once per successful doExtension.
 */
package PaymentClient.Command;

import QSI.PaymentServer.SSL.ClientSideDigitalOrder;
import QSI.util.QsiError;
import QSI.util.QsiLocale;
import QSI.util.SessionLogFile;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* Sends a named extension command with name=value parameters to the
* PaymentServer and collects its result as "Extension.Result".
*/

public class ExtensionCommand extends CommandBase
{
  static public String CVS_ID = "@(#)$Id: ExtensionCommand.java,v 1.9 2000/04/18 02:10:31 devuser Exp $";
  /**
   * The only m_type value this class sets.
   */
  private static final int EXTENSION = 1;

  public ExtensionCommand(Hashtable res,
                          String URL, 
                          String port,
                          boolean isCiphered,
                          boolean isACKRequired) {
    super(res, URL, port, isCiphered, isACKRequired);
  }

  private void addResult() {
    m_results.put("Extension.Result", m_result);
    m_resultsCount = 1;
  }

  /**
   * Rebuilds m_params from scratch on every call, so no parameters carry over between calls. Any
   * failure, including a malformed line, becomes a CommandException whose text starts with
   * QsiError.PCCMDEXTENSIONINTERNAL.
   */
  public boolean doExtension(String name, String transactionCodes) throws CommandException {
    try {
        m_resultsCount = 0;
        // A failed call leaves no enumeration over the previous call's result.
        m_resultEnumeration = null;
        SessionLogFile.append(3, "doExtension() start");
        m_params.clear();
        m_params.put("command", "extension");
        m_params.put("name", name);
        // each line holds one name=value parameter
        StringTokenizer tok = new StringTokenizer(transactionCodes, "\n");
        // The tokenizer skips empty lines. A line with no '=' throws on the second nextToken, and
        // a value holding '=' is cut there, so "k=a=b" stores k as "a". Later lines overwrite
        // earlier ones and can overwrite command or name.
        while(tok.hasMoreTokens()) {
            StringTokenizer subtok = new StringTokenizer(tok.nextToken(), "=");
            String t = subtok.nextToken();
            m_params.put(t, subtok.nextToken());
        }

        // Only m_params carry the request; session, merchant, amount 1, locale "en" and receipt
        // URL are fixed values.
        ClientSideDigitalOrder doOrder = ClientSideDigitalOrder.newInstance(
                                                 CommandBase.m_version,
                                                 "session-id",
                                                 "TEST",
                                                 1,
                                                 new QsiLocale("en"),
                                                 "DR_URL",
                                                 "",
                                                 m_params);

        if(getDigitalReceipt(doOrder)) {
            SessionLogFile.append(3, "Got Extension Result");
          // A successful exchange with a null reply returns false and stages nothing.
          if (m_result == null)
            return false;
         m_type = EXTENSION;
         m_resultsCount = 1;
         m_resultVector.clear();
         m_resultVector.addElement(m_result);
         m_resultEnumeration = m_resultVector.elements();
        } 
    } catch(Exception e) {
        String errorText = QsiError.PCCMDEXTENSIONINTERNAL + ":" + e.toString();
        throw new CommandException(errorText);
    }
    
    SessionLogFile.append(3, "doTransactionList() end");
    return(true);    
  }

  public int getResultsCount() {
    return(m_resultsCount);
  }

  public static void main(String[] args) {
  }

  /**
   * Returns false once the single staged reply has been taken, or when doExtension staged none.
   */
  public boolean nextResult() {
    if (m_resultEnumeration == null || !m_resultEnumeration.hasMoreElements()) {       
      return false;
    }
    String result = (String)m_resultEnumeration.nextElement();
    String errorText = "";
    switch(m_type) {
      case EXTENSION:
          m_results.put("Extension.Result", result);
      break;
    }
    m_results.put(errorText, result);
    return(true);
  }

}
