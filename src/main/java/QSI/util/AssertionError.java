package QSI.util;

/**
 * Thrown when an assertion fails.
 * 
 */
public class AssertionError extends Error {

  /**
   * CVS Id.
   *
   */
  public static String CVS_ID = "@(#)$Id: AssertionError.java,v 1.1 2000/02/04 22:44:23 user2 Exp $";

	/**
	 * Constructs a AssertionError with no detail message.
	 */
	public AssertionError() {
		super();
	}

	/**
	 * Constructs a AssertionError with a detail message.
	 * @param message the detail message.
	 */
	public AssertionError(String message) {
		// The class extends Error, so callers catching Exception do not catch a failed assertion.
		super(message);
	}
}
