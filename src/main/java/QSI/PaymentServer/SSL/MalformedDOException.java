package QSI.PaymentServer.SSL;

import QSI.util.QsiError;
import QSI.util.QsiException;

/**
 * Exception - an exception in this class indicates that a portion of the request
 * contains a malformed field.  The proper field and additional information are 
 * specified in the passed structure.
 */
public class MalformedDOException extends QsiException
{
  /**
   * Thrown when a field in a request is malformed; the error id names the field.
   */
  public static String CVS_ID = "@(#)$Id: MalformedDOException.java,v 1.12 2000/03/20 05:39:44 dean Exp $";
  public MalformedDOException()
  {
    // Builds the exception without an error id or details.
    super();
  }
  
  public MalformedDOException( QsiError      errorId )
  {
    super( errorId );
  }
  
  public MalformedDOException( QsiError      errorId,
                               Object inputParam )
  {
    // The parameter holds extra detail about the malformed field.
    super( errorId, inputParam );
  }
}
