/*
 * Concrete payment client whose constructor runs init(), so setup failures surface as
 * PaymentClientException.
 */
package PaymentClient;

public class PaymentClientImpl extends PaymentClientBase
{
  public PaymentClientImpl()
  throws PaymentClientException
  {
    super();
    // Runs after super(), which sets the context init() reads.
    init();
  } // Payment Client()

  public static void main(String[] args)
  {

  } // main()

}
