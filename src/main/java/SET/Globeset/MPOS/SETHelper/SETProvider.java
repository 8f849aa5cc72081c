package SET.Globeset.MPOS.SETHelper;

/**
 * Wrapper class of SET SDK native methods.
 */
public class SETProvider
{
    public static String CVS_ID = "@(#)$Id: SETProvider.java,v 1.2 1999/09/13 03:04:35 devuser Exp $"; 

    // loads the native library; the name is given without platform prefix or extension.
    static { System.loadLibrary( "setprovider" );}
    public native int SETBeginTransactionUsingFile( String httpContent,
                                                    String outFile );
    
    public native int SETCreateWakeupMessageUsingFile( String wakeupHdrs,
                                                       String wakeupFPH,
                                                       int type,
                                                       String pin,
                                                       String password );

    public native int SETEndTransaction( String httpContent );
    public native int SETFreeWakeupMessage( String httpContent );
    public native int SETGetPurchaseField( String field, String fieldValue, TypeHolder fieldValueLen, int max );
    public native int SETGetPurchaseFieldBinary( String field, String fieldValue, TypeHolder fieldValueLen, int max );
    public native int SETGetPurchaseFieldLength( String field, String max, TypeHolder ret );
    public native int SETGetResponse( String clientFile, TypeHolder response, int max );
    public native int SETGetResponseLength( String clientFile, TypeHolder ret );
    public native int SETGetStatus( String httpContent, TypeHolder status );
    public native int SETGetTransactionType( byte[] content, int contentSize, TypeHolder type );
    public native int SETGetWakeupMessage( String clientfile, TypeHolder msgbuf, int size );
    public native int SETGetWakeupMessageLength( String clientfile, TypeHolder size );
    public native int SETHandleTransaction( String merchantCertFile,
                                            byte[] content, int contentLen );
    public native int SETSetPurchaseField( String httpContent, String field, String fieldValue );
    public native int SETSetPurchaseFieldBinary( String httpContent, String field, byte[] fieldValue, int max );
    public native int SETTransactionIsPurchase( byte[] content, int size, TypeHolder flag );
                                                
    public static void main( String arg[] )
    {
        new SETProvider();
    }
}
