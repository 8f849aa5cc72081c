package PaymentClient;

/**
 * Contract for a test client: test1 checks setup, test2 builds a Digital Order, test3 processes
 * it.
 */
public interface ITestClient {

	/**
	 * Run all tests for the given Site ID.
	 * 
	 * @param siteId a valid Merchant Site ID
	 */
	public void run(String siteId);
	
	/**
	 * Perform simple test to ensure that the Client library is correctly set up.
	 */
	public void test1();
	
	/**
	 * Generate a Digital Order.
	 */
	public void test2();
	
	/**
	 * Process a Digital Order.
	 */
	public void test3();
	
}
