/*
 * Exception always built with the fixed error DECRYPTSECUREMSGNOTFROMCLIENT; the caller supplies
 * only the accompanying input value.
 */
package QSI.QSISecurity;

import QSI.util.QsiError;
import QSI.util.QsiException;

/** Exception - Security related
 * @version $Revision: 1.5 $
 */
public class DecryptSecureMsgNotFromClient extends QsiException
{
  public static String CVS_ID = "@(#)$Id: DecryptSecureMsgNotFromClient.java,v 1.5 2000/03/20 05:39:59 dean Exp $";
  public DecryptSecureMsgNotFromClient ( Object inputParam )
  {
    super( QsiError.DECRYPTSECUREMSGNOTFROMCLIENT, inputParam );
  }
}
