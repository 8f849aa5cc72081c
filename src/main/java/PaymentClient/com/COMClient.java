/*
 * Binds every operation of ICOMClient to native code. Each method is declared native, so no Java
 * logic runs in this class and each call goes straight to an implementation the runtime loads.
 * Arguments and results cross that boundary as Java strings, ints, an int array and com.ms.com
 * Variant values.
 */
package PaymentClient.com;

import com.ms.com.Variant;

/**
 * Callers can hold the ICOMClient interface type while this class supplies the native bindings.
 * For that to work, each signature here must match its interface counterpart exactly, including
 * the Variant and int[] parameter types.
 */
public class COMClient implements ICOMClient
{
	public native void addDigitalOrderField(java.lang.String s, java.lang.String s1);
	public native String getDigitalOrder(String s, String s1, int i, java.lang.String s2, java.lang.String s3);
	public native int doAdminVoidRefund(String s, int i, String s1, java.lang.String s2);
	public native int doAdminFinancialTransactionHistory(String s, int i, String s1, java.lang.String s2);
	public native int doAdminShoppingTransactionHistory(String s, String s1, String s2, String s3, java.lang.String s4);
	public native int decryptDigitalReceipt(String s);
	public native int doSETWakeupMessageUsingFile(String s, int i, String s1, String s2, String s3, String s4, java.lang.String s5);
	public native int sendMOTODigitalOrder(String s, String s1, int i, String s2, java.lang.String s3);
	public native int doSETTransactionUsingFile(String s, Variant variant, int i, java.lang.String s1);
	public native int doAdminCapture(String s, int i, int j, String s1, java.lang.String s2);
	public native String getVersion();
	public native int doSETWakeupMessage(String s, int i, String s1, String s2, String s3, String s4, String s5, String s6, int j, String s7, 
					      String s8, String s9, String s10, String s11, String s12, String s13, java.lang.String s14);
	public native int doSETTransaction(String s, int i, String s1, String s2, Variant ref, int j);
	public native int getResultsCount();
	public native int doAdminRefund(String s, int i, int j, String s1, java.lang.String s2);
	public native int nextResult();
	public native String getResultField(String s);
	/**
	 * The int array and the Variant are passed to native code as references. Native code can
	 * therefore write into them, so a caller may get data back through these arguments as well as
	 * through the int return value.
	 */
	public native int getResultFieldBuffer(String s, int ai[], Variant variant);
	public native String getResultRecord(int i);
	public native String echo(String s);
	public native int doExtension(String s, java.lang.String s1);
	public native int doAdminReconciliationHistory(String s, String s1, String s2, String s3, java.lang.String s4);
	public native int doAdminReconciliationDetail(String s, int i, String s1, java.lang.String s2);
	public native int doAdminVoidCapture(String s, int i, String s1, java.lang.String s2);
	public native int doAdminReconciliation(String s, String s1, java.lang.String s2);
}
