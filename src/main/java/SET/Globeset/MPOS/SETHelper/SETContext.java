package SET.Globeset.MPOS.SETHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds one SET helper request: parseContext reads the raw HTTP request, createMPOSContext passes
 * it to SETSdkMethods, and toBytes/toBytesLength give the HTTP response, status headers first,
 * then any SDK payload.
 */
public class SETContext {

    public static String CVS_ID = "@(#)$Id: SETContext.java,v 1.11 1999/12/21 04:23:21 devuser Exp $";

    // codes to indicate present state of information
    public final static int UNKNOWN = 0;
    public final static int VALID   = 1;
    public final static int INVALID = 2;

    // http protocol parameter names
    public final static String HTTP_SET_STATUS           = "SET-Status";
    public final static String HTTP_SET_ACQUIRER_STATUS  = "SET-Acquirer-Status";
    public final static String HTTP_SET_PURCHASE_STATUS  = "SET-Purchase-Status";
    public final static String HTTP_SET_LIDM             = "SET-LIDM";

    // content types recognized by SET helper
    public final static String CONTENT_SET_PAYMENT_INITIATION = "application/set-payment-initiation";
    public final static String CONTENT_SET_PAYMENT            = "application/set-payment";

    // system dependant constants
    private final static String OS_EOL = "\r\n"; // HTTP line ends, which the client parses
    private final static String OS_FS  = System.getProperty("file.separator");

    // http protocol constants used by helper
    private final static String HTTP_POST           = "POST";
    private final static String HTTP_CONTENT_TYPE   = "Content-Type";
    private final static String HTTP_CONTENT_LENGTH = "Content-Length";

    // helper constants used by helper. These values must be passed by the shopping application.
    private final static String HELPER_MERCH_SHOPID = "MERCH_SHOPID";
    private final static String HELPER_SHOP_TRANSID = "SHOP_TRANSID";
    private final static String HELPER_PURCH_AMOUNT = "PURCH_AMOUNT";

    /**
     * REQUEST holds the request line in httpHeader; BODY holds the raw set-payment body in
     * httpBody.
     */
    private final static String HTABLE_REQUEST = "REQUEST";
    private final static String HTABLE_BODY    = "BODY";

    // storage variables
    protected int errorStatus    = 0;
    /**
     * UNKNOWN until parseContext accepts a request (VALID) or a nonzero code is set (INVALID).
     */
    protected int state          = 0;

    protected boolean isWakeupMessage      = false;
    protected boolean isPurchase           = false;
    protected String  SETAcquirerStatus    = "unknown";
    protected String  SETLIDM              = "";

    // variables common for both request types (i.e. wakeup and simple request)
    private String contextMerchantId     = new String();  // merchant id
    private String contextTransId        = new String();  // transaction id
    private String contextPurchAmt       = new String();  // purchase amount
    private String contextOrderDescription = new String();  // order description

    // common variables used in parsing
    private int    contentLength = 0;       // store content length
    private String contentType   = null;    // store content type (wakeup or general)

    private String mposHost      = null;
    private int    mposPort      = 0;

    // stores incoming bytes
    private byte[] inBuffer       = null;
    private int    inBufferLength = 0;
    // stores outgoing bytes
    private byte[] outBuffer       = null;
    private int    outBufferLength = 0;

    // http header and body hashtable storage
    private Hashtable httpHeader = null;
    private Hashtable httpBody   = null;

    // needed to translate an error status (integer) to an error string
    private Hashtable setError   = new Hashtable();
    private String wakeupRoot;

    /**
     * root is the directory holding one folder of wakeup files per merchant. Codes are stored
     * under their decimal strings because getErrorMessage looks them up with String.valueOf; a
     * code with no entry reports UNKNOWN_ERROR.
     */
    public SETContext(String root) {

        // general SET error messages

        setError.put("0",   "OK");
        setError.put("1",   "SETERROR_NOCFGFILE");
        setError.put("2",   "SETERROR_MISSINGFIELD");
        setError.put("3",   "SETERROR_BADTRANSID");
        setError.put("4",   "SETERROR_NOMEMORY");
        setError.put("5",   "SETERROR_NOPOSPORT");
        setError.put("6",   "SETERROR_INVALIDMESSAGE");
        setError.put("7",   "SETERROR_NEWCONTEXTFAILED");
        setError.put("8",   "SETERROR_BADCONTEXT");
        setError.put("9",   "SETERROR_BADURL");
        setError.put("10",  "SETERROR_TCPIPERROR");

        // MPOSLib error messages

        setError.put("101", "SETERROR_MPOS_BADFORMAT");
        setError.put("102", "SETERROR_MPOS_NOMEM");
        setError.put("103", "SETERROR_MPOS_MPOSCONFIG");
        setError.put("104", "SETERROR_MPOS_NOTINITIALIZED");
        setError.put("105", "SETERROR_MPOS_BADLEN");
        setError.put("106", "SETERROR_MPOS_BADFNAME");
        setError.put("107", "SETERROR_MPOS_BADSTATE");
        setError.put("108", "SETERROR_MPOS_CONNREFUSED");
        setError.put("109", "SETERROR_MPOS_SENDFAIL");
        setError.put("110", "SETERROR_MPOS_RCVFAIL");
        setError.put("111", "SETERROR_MPOS_FIELDMISSING");
        setError.put("112", "SETERROR_MPOS_POS");
        setError.put("113", "SETERROR_MPOS_TRANSPORTINIT");
        setError.put("114", "SETERROR_MPOS_NOTFOUND");
        setError.put("115", "SETERROR_MPOS_BADOPERATION");
        setError.put("116", "SETERROR_MPOS_BADRESPONSE");
        setError.put("117", "SETERROR_MPOS_BADSSLROOT");
        setError.put("118", "SETERROR_MPOS_CORRUPTDATA");
        setError.put("119", "SETERROR_MPOS_DECRYPTFAIL");

        setError.put("999", "SETERROR_UNKNOWN");

        // MPOS Helper Error Messages
        setError.put("10001", "SETHELPERERROR_NOPOSTREQUEST");
        setError.put("10002", "SETHELPERERROR_BADCONTENTLENGTH");
        setError.put("10003", "SETHELPERERROR_NOCONTENTTYPE");
        setError.put("10004", "SETHELPERERROR_BADHTTPBODYLENGTH");
        setError.put("10005", "SETHELPERERROR_BADCONTENTTYPE");
        setError.put("10006", "SETHELPERERROR_NOMERCHANTID");
        setError.put("10007", "SETHELPERERROR_NOTRANSID");
        setError.put("10008", "SETHELPERERROR_NOPURCHAMT");
        setError.put("10009", "SETHELPERERROR_CANTCREATEMERCHANTDIR");
        setError.put("10010", "SETHELPERERROR_CANTCREATEWAKEUPFILE");
        setError.put("10011", "SETHELPERERROR_CANTWRITEWAKEUPFILE");
        setError.put("10012", "SETHELPERERROR_CANTCLOSEWAKEUPFILE");
        setError.put("10013", "SETHELPERERROR_CANTINITIALISESETSDK");
        setError.put("10014", "SETHELPERERROR_CANTREADWAKEUPMESSAGE");
        setError.put("10015", "SETHELPERERROR_NODATA");

        this.wakeupRoot = root;
    }

    // createMPOSContext ---
    //    or how to do lots of stuff differently depending on wakeup or not
    //
    // On a *wakeup* message we need to:
    //   1) Store all message parameters in a file by merchant id and transaction id
    //   2) Call MPOS to make a proper wakeup message based on the file
    // On a a regular MPOS message we need to:
    //   1) Read in the stored wakeup message from file
    //   2) Call MPOS to put the message into persistent storage (i.e. Buffer)
    //   3) Call MPOS to strip the message type from buffer and check for a purchase
    //   4) Call MPOS to actually try to do the purchase from buffer
    //   5) Call MPOS to take out the return status from buffer
    //   6) Call MPOS to get the length of the remaining buffer
    //   7) Call MPOS to pull out the remainder of the buffer
    //
    // returns true if it was successful and false otherwise
 	//////////////////////////

    public boolean createMPOSContext() {

        // initialize return variables
	  SETAcquirerStatus = "unknown";
	  // Reset so a response never carries the acquirer status or LIDM of an earlier call on this
	  // object.
	  SETLIDM = "";

        //////////////////////////////////////////
        // validate the incoming data, just in case

        if (contextMerchantId == null || contextMerchantId.equals("")) {
            // Each failure stores its code through setOutputBuffer, which also builds the
            // response, and returns false; success ends with setOutputBuffer(0).
            setOutputBuffer(10006);
            return(false);
        }

        if (contextTransId == null || contextTransId.equals("")) {
            setOutputBuffer(10007);
            return(false);
        }

        //////////////////////could check the size and validity of transid?

        //////////////////////////////////////////
        if ( isWakeupMessage ) {

            Debug.append("Type is Wakeup Message");

            // The amount is required only for a wakeup; it goes to the SDK as an argument and is
            // not written to the file.
            if (contextPurchAmt==null || contextPurchAmt.equals("")) {
                setOutputBuffer(10008);
                return(false);
            }

            // The merchant id comes straight from the request and becomes a directory name, so it
            // is checked against wakeupRoot before anything is created.
            if (!isInsideDirectory(wakeupRoot, wakeupRoot+OS_FS+contextMerchantId)) {
                setOutputBuffer(10009);
                return(false);
            }

            File merchantDir = new File(wakeupRoot+OS_FS+contextMerchantId);
            if (!merchantDir.isDirectory()) {
                Debug.append("Attempting to create merchant wakeup directory [merchant="+
                             contextMerchantId+"]");
                try {
                    boolean dirCreateStatus =
                        (new File(wakeupRoot+OS_FS+contextMerchantId)).mkdir();

                    if (!dirCreateStatus) {
                        setOutputBuffer(10009);
                        return(false);
                    }
                } catch (Exception e) {
                    setOutputBuffer(10009);
                    return(false);
                }
            }

            // write out the parameters to a temporary file
            String wakeupFile = wakeupRoot+OS_FS+contextMerchantId+OS_FS+contextTransId+".wakeup";

            // The transaction id becomes part of the file name, so the file path is checked to lie
            // below the merchant directory before the file is opened.
            if (!isInsideDirectory(wakeupRoot+OS_FS+contextMerchantId, wakeupFile)) {
                setOutputBuffer(10010);
                return(false);
            }

            Debug.append("Attempting to create merchant wakeup file [wakeupFile="+wakeupFile+"]");

            FileOutputStream fos = null;

            try {
                // FileOutputStream replaces an existing file of the same name, so a repeated
                // initiation for the same merchant and transaction id starts the file afresh.
                fos = new FileOutputStream(wakeupFile);
            } catch (Exception e) {
                setOutputBuffer(10010);
                return(false);
            }

            // write the tracelog filename paramter
            String line = "TRACELOG = "+wakeupRoot+OS_FS+contextMerchantId+OS_FS+contextTransId+"_trace.txt"+OS_EOL;
            Debug.append("Attempting to write out tracelog parameter=[tracelog=TRACELOG = "+
                         wakeupRoot+OS_FS+contextMerchantId+OS_FS+contextTransId+
                         "_trace.txt"+"]");
            // The file holds one "NAME = value" line per entry, CR/LF ended, TRACELOG first; the
            // other lines follow Hashtable order, which is not fixed. getBytes uses the platform
            // default charset.
            try {
                fos.write(line.getBytes());
            } catch (IOException e) {
                // On a write failure the stream is closed quietly and the partly written file
                // stays on disk.
                try { fos.close(); } catch (IOException ce) { }
                setOutputBuffer(10011);
                return(false);
            }

            // write in all parameters from http body to file
            Enumeration httpEnum = httpBody.keys();
            while (httpEnum.hasMoreElements()) {

                String key = (String) httpEnum.nextElement();
                line = key+" = "+(String) httpBody.get(key)+OS_EOL;

                Debug.append("Attempting to write out parameters=["+key+" = "+(String) httpBody.get(key)+"]");

                try {
                    fos.write(line.getBytes());
                } catch (IOException e) {
                    try { fos.close(); } catch (IOException ce) { }
                    setOutputBuffer(10011);
                    return(false);
                }
            }

            // close file
            try {
                Debug.append("Attempting to close file");

                fos.close();
            } catch (IOException e) {
                setOutputBuffer(10012);
                return(false);
            }

            // The file is closed before its name is given to the SDK.
            Debug.append("Initialising SETSdkMethods");

            // initialize the SET SDK interface
            SETSdkMethods set = new SETSdkMethods();
            // A nonzero errorStatus right after construction is reported as 10013, not as the
            // SDK's own code.
            if (set.errorStatus!=0) {
                setOutputBuffer(10013);
                return(false);
            }

            Debug.append("Calling SETCreateWakeupMessageUsingFile");

            // try to create wakeup message
            set.SETCreateWakeupMessageUsingFile(contextTransId,
                                                contextOrderDescription,
                                                contextPurchAmt,wakeupFile);

            // From here on an SDK code is sent as the response code as is, so it needs an entry in
            // setError to show by name.
            if(set.errorStatus!=0) {
                setOutputBuffer(set.errorStatus);
                return(false);
            } else {
                Debug.append("Calling SETGetWakeupMessageLength");
                // determine buffer length
                int len = set.SETGetWakeupMessageLength(contextTransId);

                if(set.errorStatus!=0) {
                    setOutputBuffer(set.errorStatus);
                    return(false);
                } else {
                    Debug.append("Called SETGetWakeupMessageLength [outBufferLength="+len+"]");
                    Debug.append("Calling SETGetWakeupMessage");
                    // get the message that was created
                    outBuffer = set.SETGetWakeupMessage(contextTransId, len);

                    if(set.errorStatus!=0) {
                        setOutputBuffer(set.errorStatus);
                        return(false);
                    } else {
                        // set global buffer length
                        outBufferLength = outBuffer.length;
                        Debug.append("Called SETGetWakeupMessage [outBufferLength="+
                                     outBufferLength+"]");
                        Debug.append("Calling SETFreeWakeupMessage");
                        // now free the wakeup buffer
                        set.SETFreeWakeupMessage(contextTransId);
                        // If freeing fails, outBuffer already holds the message, so the error
                        // header is prepended and the message still goes out.
                        if (set.errorStatus!=0) {
                            setOutputBuffer(set.errorStatus);
                            return(false);
                        }
                    }
                }
            }
        } else {

            //////////////////////////////////////////////////

            // here we have our regular MPOS message

            String wakeupFile = new String(wakeupRoot+OS_FS+contextMerchantId+OS_FS+
                                           contextTransId+".wakeup");

            Debug.append("Finding wakeup file [wakeupfile="+wakeupFile+"]");

            // Both checks are repeated because this request's ids decide which file is read. The
            // wakeup file must have been written for the same merchant and transaction id by an
            // earlier payment-initiation request.
            if (!isInsideDirectory(wakeupRoot, wakeupRoot+OS_FS+contextMerchantId) ||
                !isInsideDirectory(wakeupRoot+OS_FS+contextMerchantId, wakeupFile)) {
                setOutputBuffer(10014);
                return(false);
            }

            File f = new File(wakeupFile);
            if (!f.canRead()) {
                setOutputBuffer(10014);
                return(false);
            }

            Debug.append("Initialising SETSdkMethods");

            // initialize the SET SDK interface
            SETSdkMethods set = new SETSdkMethods();

            if (set.errorStatus!=0) {
                setOutputBuffer(10013);
                return(false);
            }

            Debug.append("Calling SETBeginTransactionUsingFile [transid="+contextTransId+"][wakeupFile="+wakeupFile+"]");

            // The transaction is opened from the stored wakeup file before the body is classified
            // or handled; every later call is keyed by contextTransId.
            set.SETBeginTransactionUsingFile(contextTransId, wakeupFile);

            if (set.errorStatus!=0) {
                setOutputBuffer(set.errorStatus);
                return(false);
            }

            Debug.append("Calling SETGetTransactionType [contentLength="+contentLength+"]");

            // BODY is stored only by parseContext's set-payment branch.
            int type = set.SETGetTransactionType((byte[]) httpBody.get(HTABLE_BODY),contentLength);

            if (set.errorStatus!=0) {
                setOutputBuffer(set.errorStatus);
                return(false);
            }

            Debug.append("Called SETGetTransactionType [type="+type+"]");
            Debug.append("Calling SETTransactionIsPurchase [contentLength="+contentLength+"]");

            isPurchase = set.SETTransactionIsPurchase((byte[]) httpBody.get(HTABLE_BODY),contentLength);

            if (set.errorStatus!=0) {
                setOutputBuffer(set.errorStatus);
                return(false);
            }

            Debug.append("Called SETTransactionIsPurchase [isPurchase="+isPurchase+"]");

            Debug.append("Calling SETHandleTransaction [contentLength="+contentLength+"]");

            set.SETHandleTransaction(contextTransId,
                                     (byte[]) httpBody.get(HTABLE_BODY),
                                     contentLength);

            if (set.errorStatus!=0) {
                setOutputBuffer(set.errorStatus);
                return(false);
            } else {
                if (isPurchase) {
                    // try and get the <authReason> from response
                    int SETAuthReasonLength = 0;

                    Debug.append("Calling SETGetPurchaseFieldLength [transid="+contextTransId+"][MPOSSDK_FLD_AUTHREASON]");

                    SETAuthReasonLength = set.SETGetPurchaseFieldLength(contextTransId,"MPOSSDK_FLD_AUTHREASON");

                    Debug.append("Called SETGetPurchaseFieldLength [authResponseLength="+SETAuthReasonLength+"]");

                    // A failed or empty lookup is not returned as an error; SETAcquirerStatus
                    // stays "unknown" and SETLIDM stays empty.
                    if (set.errorStatus==0 && SETAuthReasonLength>0 ) { // Successful call
                        String SETAuthReasonResponse = null;
                        Debug.append("Calling SETGetPurchaseField [transid="+contextTransId+"][MPOSSDK_FLD_AUTHREASON]");
                        SETAuthReasonResponse = set.SETGetPurchaseField(contextTransId,"MPOSSDK_FLD_AUTHREASON",SETAuthReasonLength);
                        Debug.append("Called SETGetPurchaseField [authResponse="+SETAuthReasonResponse+"]");
                        if (set.errorStatus==0)
                            SETAcquirerStatus = SETAuthReasonResponse;
                    }

                    // try and get the <LIDM> from response
                    int SETLIDMLength = 0;

                    Debug.append("Calling SETGetPurchaseFieldLength [transid="+contextTransId+"][MPOSSDK_FLD_LIDM]");

                    SETLIDMLength = set.SETGetPurchaseFieldLength(contextTransId, "MPOSSDK_FLD_LIDM");

                    Debug.append("Called SETGetPurchaseFieldLength [LIDMResponseLength="+SETLIDMLength+"]");

                    if (set.errorStatus==0 && SETLIDMLength>0) { // Succesful call.
                        String SETLIDMResponse = null;
                        Debug.append("Calling SETGetPurchaseField [transid="+contextTransId+"][MPOSSDK_FLD_LIDM]");
                        SETLIDMResponse = set.SETGetPurchaseField(contextTransId,"MPOSSDK_FLD_LIDM",SETLIDMLength);
                        Debug.append("Called SETGetPurchaseField [authResponse="+SETLIDMResponse+"]");
                        if (set.errorStatus==0)
                            SETLIDM = SETLIDMResponse;
                    }
                }

                Debug.append("Called SETGetResponseLength [transid="+contextTransId+"]");

                outBufferLength = set.SETGetResponseLength(contextTransId);

                if (set.errorStatus!=0) {
                    setOutputBuffer(set.errorStatus);
                    return(false);
                } else {
                    Debug.append("Called SETGetResponse [transid="+contextTransId+"]");

                    outBuffer = set.SETGetResponse(contextTransId, outBufferLength);

                    if (set.errorStatus!=0) {
                        setOutputBuffer(set.errorStatus);
                        return(false);
                    } else {
                        Debug.append("Called SETEndTransaction [transid="+contextTransId+"]");

                        set.SETEndTransaction(contextTransId);

                        // If ending the transaction fails, the SDK response is already in
                        // outBuffer and goes out behind the error header.
                        if (set.errorStatus!=0) {
                            setOutputBuffer(set.errorStatus);
                            return(false);
                        }
                    }
                }
            }
        }
        // done setting front of buffer, return successful
        setOutputBuffer(0);
        return(true);
    }

    // true if path resolves to a location below the directory dir
    private boolean isInsideDirectory(String dir, String path) {
        // Canonical paths resolve "." and ".." segments (and, on UNIX, symbolic links) before
        // comparing, so an id such as "../x" is caught. The separator added to base stops a
        // sibling from matching: with dir "/w", "/wx/f" fails the prefix "/w/". A path equal to
        // dir itself also fails, so an id that resolves to the root directory is refused. Any
        // IOException counts as outside.
        try {
            String base = new File(dir + OS_FS).getCanonicalPath();
            // getCanonicalPath drops a trailing separator except on a filesystem root such as "/",
            // which keeps it; this test avoids doubling it there.
            if (!base.endsWith(OS_FS))
                base = base + OS_FS;
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void doDebug(byte[] buff, int len) {

        System.out.println("["+len+" bytes]");
        StringBuffer sb = new StringBuffer("");

        for (int i=0;i<len;i++) {
            // Masking turns a negative byte such as -1 into 255. CR, LF and printable ASCII are
            // printed as characters, other bytes as decimal digits with no separator, so byte 1
            // followed by "2" prints as "12".
            int hold = ((int)buff[i]) & 255; // force it to be unsigned
            if (hold==13 || hold==10 || (hold>=0x20 && hold <=0x7e))
                sb.append((char)hold);
            else
                sb.append(hold);
        }
        System.out.println(sb.toString());
    }

    public String getAcquirerStatus() {
        return SETAcquirerStatus;
    }


    // return description of the error code
    public String getErrorMessage(int code) {
        // An unlisted code returns "UNKNOWN_ERROR", not the "SETERROR_UNKNOWN" stored for 999, and
        // the debug line then shows null.
        String status = (String) setError.get(String.valueOf(code));

        if (code!=0) {
            Debug.append("!!! Returning error code ["+status+"] !!!");
        }

        if (status==null) {
            return ("UNKNOWN_ERROR");
        } else {
            return (status);
        }
    }

    public String getLIDM(){
        return SETLIDM;
    }

    // Description:  looks for the specified number of EOL's after the start offset
    // Method Type:  Utility method to manage parsing
    // Parameters:   buffer    - text to search
    //               howManyOf - number of consecutive EOL's to look for
    //               start     - offset to start searching from
    // Returns:      An index representing the end of line or -1 if not found
    //////////////////////////////////////////

    private int indexOfEOL(String buffer, int howManyOf, int start) {

        // --- Variable Declarations ---
        String crlfPossibleEOL = new String();  // cr/lf is standard eol
        // Returns the index of the first character of the run, so for a request the result is the
        // header length without the blank line. Example: "POST / HTTP/1.0\r\nA: b\r\n\r\nx" with
        // howManyOf 2 gives 21. The line-end style is chosen from the whole buffer, CR/LF before
        // LF-only, and a run found only at index 0 does not count.
        String lfPossibleEOL  = new String();  // lf only
        // --- End Variable Declarations

        if (howManyOf<=0)
            return(-1);                      // how can you find no eol's

        // start may equal the length; indexOf then returns -1.
        if (start>buffer.length())
            return(-1);                      // cant look for something past the end of the buffer

        // make the crlf and lf-only strings

        for (int i=0;i<howManyOf;i++) {
            // For howManyOf 2 the runs are "\r\n\r\n" and "\n\n".
            crlfPossibleEOL = crlfPossibleEOL + "\r\n";
            lfPossibleEOL  = lfPossibleEOL  + "\n";
        }

        if (buffer.indexOf(crlfPossibleEOL)>0) {
            // the buffer uses cr/lf line ends
            return (buffer.indexOf(crlfPossibleEOL, start));
        } else if (buffer.indexOf(lfPossibleEOL)>0) {
            // otherwise assume the buffer uses lf only line ends
            return (buffer.indexOf(lfPossibleEOL, start));
        }

        return(-1);
    }

    //------------------------------------------------------------------------------
    // parseContext
    //
    // Description:  Parses buffer and puts information to local variables
    // Method Type:  Public
    //
    // Parameters:   buffer - contains all data to be parsed
    //               length - length of the buffer to be parsed(where all the data is)
    //
    // Returns:      None
    //
    //------------------------------------------------------------------------------

    public void parseContext(byte[] buffer, int length) {

        // --- Variable Declarations ---
        // Http Header variables
        int           eolIndex     = 0;
        // Reads one raw HTTP request. Header lines fill httpHeader under upper-cased names, except
        // SHOP_TRANSID and MERCH_SHOPID, which go straight into the context. state becomes VALID
        // only when the whole request is accepted. Failures with a code call setOutputBuffer; a
        // missing blank line, an empty body or a short body return with no status.
        int           hdrNumLine   = 0;
        int           headerLength = 0;
        // Http Body variables
        byte[]        contentTop    = null;
        int           contentTopLength = 0;
        byte[]        contentBottom = null;
        int           contentBottomLength = 0;
        // --- End variable Declarations ---

        if (buffer == null || length == 0)
            return;

        ////////////////////////////////////////////////////////////

        // store arguments
        inBuffer       = buffer;
        // The caller's array is kept, not copied; only its first length bytes are read.
        inBufferLength = length;

        // (String type used for <eol> function)
        String holding = new String(inBuffer,0,inBufferLength);
        // find out how long the http header is
        eolIndex = indexOfEOL(holding, 2, 0);
        // if not found, return
        if (eolIndex<0)
            return;

        // get it
        holding = holding.substring(0, eolIndex);

        // indexOfEOL also takes lf-only line ends; the offsets below step over the line ends found
        int eol = (holding.indexOf("\r\n") > 0) ? 2 : 1;

        ////////////////////////////////////////////////////////////
        // parse the Http Header
        hdrNumLine = 0;

        // eolIndex is above 0 here, so holding is not empty and the first pass always stores the
        // request line under REQUEST, which the POST check below relies on.
        httpHeader = new Hashtable();

        Debug.append("Parsing Http Header");

        int curr = 0;

        while (curr<holding.length()) {

            int offset=0;
            int lastOffset;

            lastOffset = curr;
            offset = indexOfEOL(holding,1,curr);
            if (offset<0)
                offset = holding.length();
            // offset is moved 2 past the line end so that offset-2 is the line end itself,
            // whatever the style; curr then skips eol characters. Example: in "POST /
            // HTTP/1.0\r\nA: b" the first line ends at 15, offset becomes 17, the line is 0..15
            // and curr moves to 17. The last line has no end, so offset becomes length+2 and the
            // line runs to the end.
            offset+=2;

            if (hdrNumLine==0) {
                // The first request line
                httpHeader.put(HTABLE_REQUEST, holding.substring(lastOffset,offset-2).trim());
            } else {
                // The other lines of http header
                if (holding.substring(lastOffset, offset-2).indexOf(":")>0) {
                    // If the ":" is more than 0 then it's eqn = value
                    // That means if you see http1.0 and no ":" it uses
                    // sequencial numbers as keys
                    // pull out key portion
                    String key = holding.
                        substring(lastOffset,offset-2).
                        substring(0,holding.
                                  substring(lastOffset,offset-2).
                                  indexOf(":")).
                        trim().
                        toUpperCase();
                    // pull out value portion
                    String value = holding.
                        substring(lastOffset,offset-2).
                        substring(1+holding.
                                  substring(lastOffset,offset-2).
                                  indexOf(":")).
                        trim();

                    // These two headers set the context and are left out of httpHeader. For
                    // payment initiation, body fields of the same names, parsed later, replace
                    // them.
                    if (key.equalsIgnoreCase(HELPER_SHOP_TRANSID)) {
                        contextTransId     = value;
                    } else if (key.equalsIgnoreCase(HELPER_MERCH_SHOPID)) {
                        contextMerchantId = value;
                    } else {

                        // Names are upper-cased, so lookups use upper-cased constants; a repeated
                        // header keeps its last value.
                        httpHeader.put(key, value);
                    }
                } else {
                    // ":" was 0 or less so was no ":" use sequencial
                    httpHeader.
                        put(new Integer(hdrNumLine).toString(),
                            holding.trim().substring(lastOffset,offset-2));
                }
            }
            curr = offset - 2 + eol;
            hdrNumLine++;
        }

        Debug.append("Finished Parsing Http Header");
        // end loop

        ////////////////////////////////////////////////////////////
        // need the length of the content later on for purchase
        // but need to check the Http stuff first

        if (!((String)httpHeader.get(HTABLE_REQUEST)).startsWith(HTTP_POST)) {
            // we can't do anything but *post* content
            setOutputBuffer(10001);
            return;
        }

        try {
            // A missing Content-Length gives parseInt(null), which throws NumberFormatException
            // and so also ends in 10002.
            contentLength = Integer.parseInt((String)
                                             httpHeader.get(HTTP_CONTENT_LENGTH.toUpperCase()));
        } catch (NumberFormatException nfe) {
            // couldn't get the content length
            setOutputBuffer(10002);
            return;
        }

        Debug.append("[Content Length=["+contentLength+"]");

        contentType = (String)
            httpHeader.get(HTTP_CONTENT_TYPE.toUpperCase());

        // other possible content types?
        if (contentType == null) {
            setOutputBuffer(10003);
            return;
        }

        Debug.append("[Content Type=["+contentType+"]");

        ////////////////////////////////////////////////////////////
        // parse the Http Body

        headerLength = indexOfEOL(new String(inBuffer,0,inBufferLength),2,0);

        if (headerLength<=0)
            // couldn't get the end of header
            return;

        // headerLength is a char index in the decoded String used as a byte offset into inBuffer;
        // the two agree while every header byte decodes to one char. Example: with the
        // 21-character header above and CR/LF, a 40-byte buffer holds 40-21-4 = 15 body bytes.
        int bodyLength = inBufferLength-headerLength-2*eol;

        if (bodyLength <= 0)
            return;         // no body

        // A declared length above what arrived returns with no status and state unchanged.
        if (contentLength > bodyLength)
            return;

        // A negative Content-Length also ends here. Past this check bodyLength equals
        // contentLength, which createMPOSContext later passes to the SDK as the body length.
        if (bodyLength > contentLength) {
            setOutputBuffer(10004);
            return;
        }

        byte[] body = new byte[bodyLength];

        for (int i=0;i<bodyLength;i++)
            body[i]=inBuffer[i+headerLength+2*eol];

        ////////////////////////////////////////////////////////////
        // the body is divided into two sections
        // if it is a buffer input we need to parse out the top half
        // we have two content types to worry about for the body

        Debug.append("Parsing Http Body Top and Bottom");

        httpBody = new Hashtable();
        contentTop          = null;
        contentTopLength    = 0;
        contentBottom       = null;
        contentBottomLength = 0;

        holding = new String(body, 0, bodyLength);

        // The body's first blank line divides the parameter block from the order description.
        // Offsets reuse the header's eol, so the body must use the same line ends. Example: "A:
        // 1\r\n\r\nShoes" is 13 bytes, eolIndex is 4, the top is 4 bytes and the bottom 13-4-4 =
        // 5.
        eolIndex = indexOfEOL(holding, 2, 0);

        if (eolIndex>0) {
            // split the body into the parameter block and the order description
            contentTopLength    = eolIndex;
            contentTop          = new byte[contentTopLength];
            for(int i=0;i<contentTopLength;i++) {
                contentTop[i]=body[i];
            }
            contentBottomLength = bodyLength-contentTopLength-2*eol;
            contentBottom       = new byte[contentBottomLength];
            for(int i=0;i<contentBottomLength;i++) {
                contentBottom[i]=body[i+contentTopLength+2*eol];
            }
        } else {
            // no blank line: the whole body is the parameter block, with no order description
            contentTopLength    = bodyLength;
            contentTop          = body;
            contentBottom       = new byte[0];
        }

        ////////////////////////////////////////////////////////////

        // if this card something we handle
        if (contentType.equalsIgnoreCase(CONTENT_SET_PAYMENT_INITIATION)) {

            Debug.append("Parsing Content Type ["+CONTENT_SET_PAYMENT_INITIATION+"]");

            // if this an initiate request (wakeup)
            int hdrLines = 0;
            curr = 0;

            holding=new String(contentTop,0,contentTopLength);

            while (curr<holding.length()) {

                int offset=0;
                int lastOffset;

                lastOffset = curr;
                offset = indexOfEOL(holding,1,curr);
                if (offset<0)
                    offset = holding.length();

                if (holding.substring(lastOffset, offset).indexOf(":")>0) {
                    // found ":" so add a key/value pair
                    // pull out key portion
                    String key = holding.
                        substring(lastOffset,offset).
                        substring(0,holding.
                                  substring(lastOffset,offset).
                                  indexOf(":")).
                        trim().
                        toUpperCase();
                    // pull out value portion
                    String value = holding.
                        substring(lastOffset,offset).
                        substring(1+holding.
                                  substring(lastOffset,offset).
                                  indexOf(":")).
                        trim();

                    if (key.equalsIgnoreCase(HELPER_SHOP_TRANSID)) {
                        contextTransId = value;
                    }

                    if (key.equalsIgnoreCase(HELPER_MERCH_SHOPID)){
                        contextMerchantId = value;
                    }

                    if (key.equalsIgnoreCase(HELPER_PURCH_AMOUNT)) {
                        contextPurchAmt = value;
                    } else {

                        // Only PURCH_AMOUNT is kept out of httpBody; SHOP_TRANSID and MERCH_SHOPID
                        // are stored here too and so are written to the wakeup file. A later line
                        // with the same name replaces an earlier one.
                        httpBody.put(key,value);
                    }
                } else {
                    // didn't find ":" so add it as sequencial
                    // this may never be encountered
                    httpBody.
                        put(new Integer(hdrLines).toString(),
                            holding.substring(lastOffset,offset));
                }
                // Unlike the header loop, offset is the line end itself, so curr skips just the
                // eol characters.
                curr = offset+eol;
                hdrLines++; // increment number of header lines by 1
            }
            // Store thie order description
            contextOrderDescription = new String (contentBottom, 0, contentBottomLength);

            // set this stuff to fit with the rest of the world
            isWakeupMessage = true;

            Debug.append("Finished Parsing Content Type ["+CONTENT_SET_PAYMENT_INITIATION+"]");

         // if this card something we handle
        } else if (contentType.equalsIgnoreCase(CONTENT_SET_PAYMENT)) {

		// The whole body, both halves, is kept under BODY and handed to the SDK unparsed.
		Debug.append("Parsing Content Type ["+CONTENT_SET_PAYMENT+"]");

            // regular mpos message, keep the whole body
            httpBody.put(HTABLE_BODY, body);

            Debug.append("Finished Parsing Content Type ["+CONTENT_SET_PAYMENT+"]");
        } else {
            // do not understand the incoming message
            setOutputBuffer(10005);
            return;
        }

        Debug.append("Is this a wakeup Message ["+isWakeupMessage+"]");
        // isWakeupMessage, set only in the payment-initiation branch, decides the branch taken in
        // createMPOSContext.
        state = VALID;
    }

    // TO DO : someone should really check some of the content-header tags for errors
    //
    ////////////////////////////////////////////////////////////

    private void setOutputBuffer(int newValue) {

        // Builds the response header for newValue and prepends it to whatever outBuffer already
        // holds. A second call puts a second header ahead of the first. The status line is always
        // "200 OK"; failures show only in SET-Status.
        byte[] tempOutBuff;
        int    tempOutBuffLen;

        errorStatus = newValue;

        // Only a nonzero code moves state to INVALID; code 0 leaves state as it was, and only
        // parseContext sets VALID.
        if (errorStatus != 0)
            state = INVALID;

        // Acquirer status and LIDM are what createMPOSContext last stored: "unknown" and empty
        // until a purchase response supplies them.
        String SetAcquirerHeader = HTTP_SET_ACQUIRER_STATUS + ": " + getAcquirerStatus() + OS_EOL;
        String SetHeader = HTTP_SET_STATUS + ": " + getErrorMessage(newValue) + OS_EOL;
        String SetLIDMHeader = new String();  //Initialise the LIDM header
        String SetPurchaseStatusHeader;  //Indicates whether this was a purchase

	  SetLIDMHeader = HTTP_SET_LIDM +": "+getLIDM()+OS_EOL;

	  if (isPurchase)
         SetPurchaseStatusHeader = HTTP_SET_PURCHASE_STATUS + ": "  + "1" + OS_EOL;
	  else
         SetPurchaseStatusHeader = HTTP_SET_PURCHASE_STATUS + ": "  + "0" + OS_EOL;

	  ////////////////////////

        String SetContentHeader = new String();

        // outBufferLength is read before the header is added, so Content-Length counts only the
        // SDK payload. With no payload, neither Content-Length nor Content-Type is sent.
        if (outBufferLength!=0) {

            SetContentHeader = HTTP_CONTENT_LENGTH + ": " + Integer.toString(outBufferLength) + OS_EOL +
                HTTP_CONTENT_TYPE + ": " + CONTENT_SET_PAYMENT + OS_EOL;
        }

        // build the full HTTP Header
        String fullHeader = "HTTP/1.0 200 OK" + OS_EOL +
            SetContentHeader +
            SetAcquirerHeader +
            SetHeader +
            SetPurchaseStatusHeader +
            SetLIDMHeader +
            OS_EOL;

        Debug.append("Creating Response Header");
        Debug.append(fullHeader);

        // add it to the front of current outBuffer

        byte[] byteHeader = fullHeader.getBytes();

        // Example: a 300-byte SDK response and a 180-byte header give a 480-byte outBuffer, header
        // first. While outBuffer is still null, tempOutBuffLen is 0 and nothing is copied.
        tempOutBuff    = outBuffer;
        tempOutBuffLen = outBufferLength;

        outBuffer = new byte[fullHeader.length()+tempOutBuffLen];

        for(int i=0;i<byteHeader.length;i++) {
            outBuffer[i] = byteHeader[i];
        }
        outBufferLength = byteHeader.length;
        for(int j=0;j<tempOutBuffLen;j++) {
            outBuffer[outBufferLength+j]=tempOutBuff[j];
        }
        outBufferLength+=tempOutBuffLen;
    }

    /**
     * The internal array itself is returned; it stays null until setOutputBuffer has run.
     */
    public byte[] toBytes() {
        return(outBuffer);
    }

    public int toBytesLength() {
        return(outBufferLength);
    }
}
