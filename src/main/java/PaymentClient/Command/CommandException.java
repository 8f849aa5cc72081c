package PaymentClient.Command;

import QSI.util.QsiError;
import QSI.util.QsiException;

/**
 * This class implements an exception object that is riased
 * whenever an error occurs in the PaymentClient commands.<br>
 *
 */

public class CommandException extends QsiException
{
  /**
   * CVS Revision information
   */
  public static String CVS_ID = "@(#)$Id: CommandException.java,v 1.3 2000/03/20 05:38:55 bwhite Exp $";

  /**
   * Carries no message. It is used where the exception type alone is enough.
   */
  public CommandException()
  {
  }

  /**
   * Constructor<br>
   * @param err QsiError object.
   */
  public CommandException(QsiError err)
  {
    super(err);
  }

  /**
   * Constructor<br>
   * @param err QsiError object.
   * @param data additional data.
   */
  public CommandException(QsiError err, Object data)
  {
    super(err, data);
  }

  /**
   * Constructor<br>
   * @param exp error message.
   */
  public CommandException(String exp)
  {
    // Used by the command classes to pass server error text or wrapped exception messages.
    super(exp);
  }
}
