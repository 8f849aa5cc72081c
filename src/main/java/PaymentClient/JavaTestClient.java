/*
 * Runs the payment client self-tests in-process, without COM. doAllTests records the site ID, runs
 * the creation test and then the Digital Order test, and prints the state after each. Every test
 * resets and then fills four shared fields (name, description, response, status), which
 * printTestState and the getters read. A test's outcome must therefore be read before the next
 * test overwrites it. Both tests share one lazily created PaymentClientImpl.
 */
package PaymentClient;

public class JavaTestClient extends CommonTestClient {

	/**
	 * Created by whichever test runs first, then reused by the other.
	 */
	private PaymentClientImpl paymentClient;
	
	private String siteId;
	
	private String res = "";
	private String testName;
	private String testDescription;
	private String testResponse;
	private String testStatus;
	
	public JavaTestClient() {
		super("Java");
	}
	
	/**
	 * Performs all tests for the given site ID
	 */
	public void doAllTests(String siteId) {
		this.siteId = siteId;
		// Creation runs first so the Digital Order test reuses its client; passing false would
		// only reset the fields and leave the status empty.
		testPaymentClientCreation(true);
		printTestState();
		testDOGeneration(true);
		printTestState();
	}

	public String getSiteId() {
		return siteId;
	}

	public String getTestDescription() {
		return testDescription;
	}

	public String getTestName() {
		return testName;
	}

	public String getTestResponse() {
		return testResponse;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public static void main(String[] args) {
		// Runs every test with the literal site ID "TEST".
		new JavaTestClient().doAllTests("TEST");
	}

	/**
	 * Prints out the current test states
	 */
	public void printTestState() {
		System.out.println("Name:          " + testName);
		System.out.println("Description:   " + testDescription);
		System.out.println("Response:      " + testResponse);
		System.out.println("Status:        " + testStatus);
		System.out.println();
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void testDOGeneration(boolean enabled) {
		testName = "Digital Order Generation Test";
		testDescription = "This test verifies that your Payment Client can formulate a Digital Order.";
		testResponse = "";
		testStatus = "";
		if(enabled) {
			try {
				if(paymentClient == null) {
					paymentClient = new PaymentClientImpl();
				}
				// Fixed arguments: the text "SessionID", the stored site ID, amount 1234, language
				// "en" and the text "DR_URL".
				testResponse = paymentClient.getDigitalOrder("SessionID", siteId, 1234, "en", "DR_URL");
				testStatus = "PASS";
			} catch(Exception e) {
				testResponse = "Failed to generate a Digital Order: " + e;
				testStatus = "FAIL";
			}
			// A response containing "DO=null" counts as a failure even when no exception was
			// thrown; after an exception the status is already FAIL.
			if(testResponse.indexOf("DO=null") >= 0) {
				testStatus = "FAIL";
			}
		}
	}

	public void testPaymentClientCreation(boolean enabled) {
		testName = "Payment Client Creation Test";
		testDescription = "This test verifies that your Payment Client can be instantiated.";
		testResponse = "";
		testStatus = "";
		if(enabled) {
			try {
				if(paymentClient == null) {
					paymentClient = new PaymentClientImpl();
				}
				// Reading the version shows the object works; an exception from construction or
				// from getVersion marks the test FAIL.
				testResponse = "QSI Payment Client version " + paymentClient.getVersion();
				testStatus = "PASS";
			} catch(Exception e) {
				testResponse = "Failed to create Java PaymentClient object: " + e;
				testStatus = "FAIL";
			}
		}
	}
}
