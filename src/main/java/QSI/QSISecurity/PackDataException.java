/*
 * Exception for unreadable packed data, always tagged with QSISIGNERREADFROMSTREAMEXCEPTION and
 * carrying the caller's message.
 */
package QSI.QSISecurity;

import QSI.util.QsiError;
import QSI.util.QsiException;

/**
* Exception - Security related
* @version $Revision: 1.1 $
*/

public class PackDataException extends QsiException
{
  public static String CVS_ID = "@(#)$Id: PackDataException.java,v 1.1 2000/04/18 01:31:56 timz Exp $";
  public PackDataException( Object inputParam )
  {
    super( QsiError.QSISIGNERREADFROMSTREAMEXCEPTION, inputParam );
  }
}
