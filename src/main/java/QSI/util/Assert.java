package QSI.util;

/**
 * Assert static helper methods.
 * 
 */
public class Assert {

  /**
   * CVS Id.
   *
   */
  public static String CVS_ID = "@(#)$Id: Assert.java,v 1.4 2000/04/03 22:23:31 user2 Exp $";

	/**
	 * Checks that two double values are equal within a positive delta.
	 * @param expected the expected value
	 * @param actual the actual value
	 * @param delta the delta
	 */
	public static void equals(double expected, double actual, double delta) {
		// A NaN on either side makes the difference NaN, which is never within delta, so NaN
		// values fail.
		if (!(Math.abs(expected - actual) <= delta))
			throwNotEqualsError("", new Double(expected), new Double(actual));
	}

	/**
	 * Checks that two long values are equal.
	 * @param expected the expected value
	 * @param actual the actual value
	 */
	public static void equals(long expected, long actual) {
		if (expected != actual)
			throwNotEqualsError("", new Long(expected), new Long(actual));
	}

	/**
	 * Checks that two Objects are equal (calls Object.equals()).
	 * @param expected the expected object
	 * @param actual the actual object
	 */
	public static void equals(Object expected, Object actual) {
		// A null expected value equals only a null actual one.
		if ((expected == null) ? (actual != null) : !expected.equals(actual))
			throwNotEqualsError("", expected, actual);
	}

	/**
	 * Checks that two double values are equal within a positive delta and
	 * includes an error message if the test fails.
	 * @param message the error message if the test fails
	 * @param expected the expected value
	 * @param actual the actual value
	 * @param delta the delta
	*/
	public static void equals(String message, double expected, double actual, double delta) {
		if (!(Math.abs(expected - actual) <= delta))
			throwNotEqualsError(message, new Double(expected), new Double(actual));
	}

	/**
	 * Checks that two long values are equal and includes an error message if the test fails.
	 * @param message the error message if the test fails
	 * @param expected the expected value
	 * @param actual the actual value
	*/
	public static void equals(String message, long expected, long actual) {
		if (expected != actual)
			throwNotEqualsError(message, new Long(expected), new Long(actual));
	}

	/**
	 * Checks that two Objects are equal (calls Object.equals()) and includes an
	 * error message if the test fails.
	 * @param message the error message if the test fails
	 * @param expected the expected object
	 * @param actual the actual object
	*/
	public static void equals(String message, Object expected, Object actual) {
		// A null expected value equals only a null actual one.
		if ((expected == null) ? (actual != null) : !expected.equals(actual))
			throwNotEqualsError(message, expected, actual);
	}

	/**
	 * Checks that two booleans are equal and includes an
	 * error message if the test fails.
	 * @param message the error message if the test fails
	 * @param expected the expected boolean
	 * @param actual the actual boolean
	*/
	public static void equals(String message, boolean expected, boolean actual) {
		if (expected != actual)
			throwNotEqualsError(message, new Boolean(expected), new Boolean(actual));
	}

	/**
	 * Checks that two booleans are equal.
	 * @param expected the expected boolean
	 * @param actual the actual boolean
	 */
	public static void equals(boolean expected, boolean actual) {
		if (expected != actual)
			throwNotEqualsError("", new Boolean(expected), new Boolean(actual));
	}

	/**
	 * Checks that an Object is not null.
	 * @param object the Object
	 */
	public static void isNotNull(Object object) {
		if (object == null)
			throwNotEqualsError("", "not-null", object);
	}

	/**
	 * Checks that an Object is not null.
	 * @param message the error message if the test fails.
	 * @param object the Object
	 */
	public static void isNotNull(String message, Object object) {
		if (object == null)
			throwNotEqualsError(message, "not-null", object);
	}

	/**
	 * Checks that an Object is null.
	 * @param object the Object
	 */
	public static void isNull(Object object) {
		if (object != null)
			throwNotEqualsError("", null, object);
	}

	/**
	 * Checks that an Object is null.
	 * @param message the error message if the test fails.
	 * @param object the Object
	 */
	public static void isNull(String message, Object object) {
		if (object != null)
			throwNotEqualsError(message, null, object);
	}

	/**
	 * Checks that a boolean is true.
	 * @param message the error message if the test fails.
	 * @param condition the boolean
	 */
	public static void isTrue(String message, boolean condition) {
		// This is QSI.util.AssertionError, declared in this package, not java.lang.AssertionError.
		if (! condition)
			throw new AssertionError(message);
	}

	/**
	 * Checks that a boolean is true.
	 * @param condition the boolean
	 */
	public static void isTrue(boolean condition) {
		if (! condition)
			throw new AssertionError();
	}

	/**
	 * throws AssertionError.
	 */
	public static void shouldNotReachHere() {
		isTrue(false);
	}

	/**
	 * throws AssertionError.
	 * @param message the error message.
	 */
	public static void shouldNotReachHere(String message) {
		isTrue(message, false);
	}

	/**
	 * Throws: AssertionError.
	 */
	private static String throwNotEqualsError(String message, Object expected, Object actual) {
		// This always throws, so the String return type is never produced; it only lets callers
		// use it in expression position.
		throw new AssertionError(message + ": expected \"" + expected + "\" but was \"" + actual + "\"");
	}
}
