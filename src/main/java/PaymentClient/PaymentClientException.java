package PaymentClient;

import QSI.util.QsiError;
import QSI.util.QsiException;

/*******************************************************
 * This is the exception that should be thrown by the
 * Payment Client class. Typically this consists
 * of running under out of scope errors (such as
 * bad payment request) or irrecoverable problems
 * such as no connectivity, etc.).
 */
public class PaymentClientException extends QsiException
{
  /**
   * A version identifier string that nothing here reads.
   */
  public static String CVS_ID =
    "@(#)$Id: PaymentClientException.java,v 1.3 2000/03/20 05:38:55 devtwo Exp $";

  public PaymentClientException()
  {
    super();
  }

  /**
   * These constructors forward to QsiException, so the error object and detail are handled there.
   */
  public PaymentClientException(QsiError pErr) 
  {
    super(pErr);
  }

  public PaymentClientException(QsiError pErr, Object pDetail)
  {
    super(pErr, pDetail);
  }

  public PaymentClientException(String pMsg)
  {
    super(pMsg);
  } // ctor()

}
