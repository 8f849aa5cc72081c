/*
 * Declares the operation set of a COM client as a Java interface that extends com.ms.com IUnknown,
 * so the library treats its implementations as COM objects. COMClient is the implementation shown,
 * and it backs each method with native code.
 */
package PaymentClient.com;

import com.ms.com.IUnknown;
import com.ms.com.Variant;

public interface ICOMClient extends IUnknown
{
	void addDigitalOrderField(String s, String s1);
	String getDigitalOrder(String s, String s1, int i, String s2, String s3);
	int doAdminVoidRefund(String s, int i, String s1, String s2);
	int doAdminFinancialTransactionHistory(String s, int i, String s1, String s2);
	int doAdminShoppingTransactionHistory(String s, String s1, String s2, String s3, String s4);
	int decryptDigitalReceipt(String s);
	int doSETWakeupMessageUsingFile(String s, int i, String s1, String s2, String s3, String s4, String s5);
	int sendMOTODigitalOrder(String s, String s1, int i, String s2, String s3);
	int doSETTransactionUsingFile(String s, Variant variant, int i, String s1);
	int doAdminCapture(String s, int i, int j, String s1, String s2);
	String getVersion();
	int doSETWakeupMessage(String s, int i, String s1, String s2, String s3, String s4, String s5, String s6, int j, String s7, String s8, String s9, 
			       String s10, String s11, String s12, String s13, String s14);
	/**
	 * Most methods here take only strings and ints. The exceptions are doSETTransaction and
	 * doSETTransactionUsingFile, which take a Variant, and getResultFieldBuffer, which adds an int
	 * array, so implementers must handle those COM types.
	 */
	int doSETTransaction(String s, int i, String s1, String s2, Variant variant, int j);
	int getResultsCount();
	int doAdminRefund(String s, int i, int j, String s1, String s2);
	int nextResult();
	String getResultField(String s);
	int getResultFieldBuffer(String s, int ai[], Variant variant);
	String getResultRecord(int i);
	String echo(String s);
	int doExtension(String s, String s1);
	int doAdminReconciliationHistory(String s, String s1, String s2, String s3, String s4);
	int doAdminReconciliationDetail(String s, int i, String s1, String s2);
	int doAdminVoidCapture(String s, int i, String s1, String s2);
	int doAdminReconciliation(String s, String s1, String s2);
}
