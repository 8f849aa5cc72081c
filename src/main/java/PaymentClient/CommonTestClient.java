/*
 * Shared console reporting for the payment client test programs. A subclass announces each test
 * with startTest1 to startTest3, prints labelled lines through printMsg, and finishes with
 * testCompletedOK, terminateWithError or terminateSuccess. Every labelled line is the type, a
 * colon separator, then the message. Both terminating methods end the JVM with exit status 0, so
 * success and failure differ only in the printed STATUS line.
 */
package PaymentClient;

import QSI.util.AppContext;

import java.util.StringTokenizer;

public class CommonTestClient{

protected static final String TEST1 			= "TEST #1";
protected static final String TEST2 			= "TEST #2";
protected static final String TEST3 			= "TEST #3";
		   
protected static final String INFO 				= "INFO";
protected static final String WARNING 			= "WARNING";
protected static final String ERROR 			= "ERROR";
protected static final String STATUS 			= "STATUS";

private static final String SEPARATOR 			= ": ";
	
/**
 * Shown in test 1's opening message; the no-argument constructor sets it to "<undefined>".
 */
private String clientName;

public CommonTestClient() {
	this("<undefined>");
}

public CommonTestClient(String clientName) {
	this.clientName = clientName;
}

//==========================================================================
// Description
// ----------------
// Report the payment server URL and the Digital Order produced by test #2.
//==========================================================================
protected final void completeTest2(String digitalOrder)
	{
	try
		{
			// The text before the first '?' is reported as the server URL, e.g. "srv/pay?x=1"
			// gives "srv/pay". A string with no '?' is reported whole. Only an empty string, or
			// one made only of '?', leaves no token; nextToken then throws and the run ends
			// through terminateWithError.
			StringTokenizer st = new StringTokenizer(digitalOrder, "?");
			try
				{
				String url = st.nextToken();
				printMsg(INFO, "Payment server URL is:");
				printMsg(INFO, url);
				}
			catch(Exception e)
				{
				terminateWithError(2, 
						"Payment Server URL not found, DO"+"=" + digitalOrder);
				}
		printMsg(INFO, "Generating Digital Order");
		printMsg(INFO, "DO" + "=" + digitalOrder);
		testCompletedOK(2);
		}
	catch(Exception e)
		{
		// Reached when digitalOrder is null, since StringTokenizer rejects null; the program exits
		// with status 0 and prints nothing more.
		System.exit(0);
		}
	}

protected final void printHeader()
	{
	System.out.println("    Testing QSI PaymentClient  ");
	System.out.println("        " + AppContext.getVersion());
	System.out.println("");
	}

protected final void printMsg(String type, String msg)
	{
	System.out.println(type + SEPARATOR + msg);
	}

/**
 * The second message goes on its own line with no type label.
 */
protected final void printMsg(String type, String msg, String msg2)
	{
	System.out.println(type + SEPARATOR + msg);
	System.out.println(msg2);
	}

protected final void startTest(String type, String msg)
	{
	printMsg(type, msg);
	}

protected final void startTest(String type, String msg, String msg2)
	{
	printMsg(type, msg, msg2);
	}

protected final void startTest1()
	{
	startTest(TEST1, 
			"Creating "+clientName+" Object", 
            "This test indicates whether the COM object has been successfully registered.");
	}

protected final void startTest2()
	{
	startTest(TEST2, "Checking communication with Payment Server.",
               "This tests whether your Payment Client can encrypt a Digital Order.");
	}

protected final void startTest3()
	{
	startTest(TEST3, "Transmitting Digital Order to Payment Server.",
               "This test ensures that a communication channel exists between the Payment Client and the Payment Gateway.");
	}

protected final void terminateSuccess()
	{
	System.out.println("");
	printMsg(STATUS, "All tests completed OK.");
	System.exit(0);
	}

protected final void terminateWithError(int testNum, String error)
	{
	printMsg(ERROR, error);
	System.out.println("");
	printMsg(STATUS, "Test #" + testNum + " Has failed!");
	// Exit status is 0 even though a test failed.
	System.exit(0);
	}

protected final void testCompletedOK(int testNum)
	{
	printMsg(STATUS, "Test #" + testNum + " Complete, Status OK.");
	System.out.println("");
	}
}
