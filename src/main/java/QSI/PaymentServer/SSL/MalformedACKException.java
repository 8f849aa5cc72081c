/*
 * Exception signalling a malformed acknowledgement; each constructor passes its optional error
 * identifier and input value unchanged to the matching QsiException constructor.
 */
package QSI.PaymentServer.SSL;

import QSI.util.QsiError;
import QSI.util.QsiException;

/**
* Exception - indicates a malformed acknowledgement.
*/
 

public class MalformedACKException extends QsiException
{
  public static String CVS_ID = "@(#)$Id: MalformedACKException.java,v 1.3 2000/03/20 05:39:44 dean Exp $";
  /**
   * Builds the exception with no error identifier or input value.
   */
  public MalformedACKException()
  {
    super();
  }
  public MalformedACKException( QsiError      errorId )
  {
    super( errorId );
  }
  public MalformedACKException( QsiError      errorId,
                                Object inputParam )
  {
    super( errorId, inputParam );
  }
}
