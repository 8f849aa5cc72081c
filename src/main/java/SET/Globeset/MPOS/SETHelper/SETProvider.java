/*
 * Declares calls into the native setprovider library as instance methods and loads that library
 * once, when the class is initialized. Every method except SETGetTransactionType and
 * SETTransactionIsPurchase takes a transaction id string first; those two take a byte array and
 * its size instead. Several methods also take a TypeHolder or a maximum length alongside the id.
 */
package SET.Globeset.MPOS.SETHelper;

/**
 * Wrapper class of SET SDK native methods.
 */
public class SETProvider
{
    public static String CVS_ID = "@(#)$Id: SETProvider.java,v 1.2 1999/09/13 03:04:35 devuser Exp $"; 

    // loads the native library; the name is given without platform prefix or extension.
    static { System.loadLibrary( "setprovider" );}
    /**
     * Because every method here is native, none can run until the static block has loaded the
     * library. If loading fails, the UnsatisfiedLinkError is thrown from class initialization, and
     * later uses of the class fail with NoClassDefFoundError.
     */
    public native int SETBeginTransactionUsingFile( String transactionId,
                                                    String wakeupFile );
    
    public native int SETCreateWakeupMessageUsingFile( String transactionId,
                                                       String orderDesc,
                                                       int orderDescLength,
                                                       String purchAmount,
                                                       String wakeupFile );

    public native int SETEndTransaction( String transactionId );
    public native int SETFreeWakeupMessage( String transactionId );
    public native int SETGetPurchaseField( String transactionId, String fieldName, TypeHolder fieldValue, int max );
    public native int SETGetPurchaseFieldBinary( String transactionId, String fieldName, TypeHolder fieldValue, int max );
    public native int SETGetPurchaseFieldLength( String transactionId, String fieldName, TypeHolder ret );
    public native int SETGetResponse( String transactionId, TypeHolder response, int max );
    public native int SETGetResponseLength( String transactionId, TypeHolder ret );
    public native int SETGetStatus( String transactionId, TypeHolder status );
    public native int SETGetTransactionType( byte[] content, int contentSize, TypeHolder type );
    public native int SETGetWakeupMessage( String transactionId, TypeHolder msgbuf, int size );
    public native int SETGetWakeupMessageLength( String transactionId, TypeHolder size );
    public native int SETHandleTransaction( String transactionId,
                                            byte[] content, int contentLen );
    public native int SETSetPurchaseField( String transactionId, String fieldName, String fieldValue );
    public native int SETSetPurchaseFieldBinary( String transactionId, String fieldName, byte[] fieldValue, int max );
    public native int SETTransactionIsPurchase( byte[] content, int size, TypeHolder flag );
                                                
    /**
     * Creating an instance forces class initialization, so running this class only attempts the
     * library load and then exits.
     */
    public static void main( String arg[] )
    {
        new SETProvider();
    }
}
