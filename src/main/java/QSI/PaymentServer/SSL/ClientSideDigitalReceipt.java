package QSI.PaymentServer.SSL;

import QSI.util.Assert;
import QSI.util.MalformedLocaleException;
import QSI.util.QSIBase64Encoder;
import QSI.util.QsiError;
import QSI.util.QsiException;
import QSI.util.QsiResponse;
import QSI.util.QsiStringTokenizer;
import QSI.util.SessionLogFile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 *  ClientSide Digital Receipt:
 *  ===========================
 *
 *  <Session Identifier> | <Merchant ID> | <Amount> | <Locale> | <Receipt No> |
 *  <Acq Response Code> | <QSI Response Code> | <Authorize ID> | <Transaction No> |
 *  <Batch No> [ | <base64 of the serialized extended fields> ]
 *
 *  Please Note: This class is a ClientSide version of the DigitalReceipt class.
 *  It validates that the DR is a correctly structured DR. 
 */
final public class ClientSideDigitalReceipt extends DigitalReceipt 
{

    /**************************************************************************
     * Creates a ClientSideDigitalReceipt holding decrypted data
     */
    private ClientSideDigitalReceipt(java.lang.String drData)
	throws MalformedDRException
    {
	this(drData, false);
    }




    // drData can be encrypted or decrypted data.
    private ClientSideDigitalReceipt(java.lang.String drData, boolean encryptedData)
	throws MalformedDRException
    {
	// Encrypted input must go through decrypt before toObject can read the fields.
	if (encryptedData)  setEncryptedData(drData);
	else                setDecryptedData(drData);
    }




    //    getField
    //    .........
    //
    //    Convenience method for getting a data field from a data stream, enforcing presence
    private java.lang.String getField(QsiStringTokenizer st, QsiError ex)
	throws MalformedDRException
    {
	// A missing token maps to BADDR_NOTENUFFIELDS, while a null token maps to the error the caller
	// passed in.
	try                      {
	    java.lang.String str = (java.lang.String)st.nextElement();
	    if (str == null) throw new MalformedDRException(ex, str);
	    return str;
	}
	catch (NoSuchElementException e) {
	    throw new MalformedDRException(QsiError.BADDR_NOTENUFFIELDS);
	}
    }




    // for testing only
    public static void main(String[] args) 
	throws MalformedDRException, MalformedLocaleException 
    {
	// Ten fields with an empty acquirer response code still parse, since the optional fields are
	// set under catch blocks that drop failures.
	java.lang.String sDRList = "a|b|123|en|12345||0|0|1000|999";
	ClientSideDigitalReceipt obj = newInstance(sDRList);
	Assert.equals(obj.getSessionId()                , "a");
	Assert.equals(obj.getMerchantId()               , "b");
	Assert.equals(obj.getPurchaseAmount()           , 123L);
	Assert.equals(obj.getLocale().toString()        , "en");
	System.out.println(obj.toString());
	System.out.println(obj.getTransactionNo());
	System.out.println(obj.getBatchNo());
	Assert.equals(obj.getTransactionNo()            , 1000L);
	Assert.equals(obj.getBatchNo()                  , 999L);

	sDRList = "a|b|123|en|12345|f|0|0|1000|999";	
	obj = newInstance(sDRList);
	Assert.equals(obj.getSessionId()                , "a");
	Assert.equals(obj.getMerchantId()               , "b");
	Assert.equals(obj.getPurchaseAmount()           , 123L);
	Assert.equals(obj.getLocale().toString()        , "en");
	System.out.println(obj.toString());
	System.out.println(obj.getTransactionNo());
	System.out.println(obj.getBatchNo());
	Assert.equals(obj.getTransactionNo()           , 1000L);
	Assert.equals(obj.getBatchNo()                 , 999L);

	// One to three underscore parts are accepted; four or more give MalformedLocaleException.
	Assert.equals(parseLocale("it").toString(), "it");
	Assert.equals(parseLocale("en_GB").toString(), "en_GB");
	Assert.equals(parseLocale("no_NO_NY").toString(), "no_NO_NY");
	try                      {
	    parseLocale("no_NO_NY_xx");
	    Assert.shouldNotReachHere();
	}
	catch(MalformedLocaleException e) {
	}

	System.out.println("UNIT TEST SUCCEEDED");
    }





    /**************************************************************************
     * Given an encrypted data field it builds a ClientSideDigitalReceipt.
     *
     *   1. Decrypts the data
     *   2. Parses the fields
     *   3. Verifies the receipt
     * 
     * @return DigitaReceipt object 
     */
    public static ClientSideDigitalReceipt newEncryptedInstance(java.lang.String data) 
	throws MalformedDRException
    {
	// create a Client side dr object
	ClientSideDigitalReceipt n = new ClientSideDigitalReceipt(data, true);  // encrypted == true
	// Marked client side before decrypting so the decrypt and check steps run in the client side
	// mode.
	n.setClientSide();


	// Every QsiException from decrypt, parse or signature check becomes a MalformedDRException
	// with the same error.
	try
	{
	    // decrypt the data
	    n.decrypt();

	    // initialize data member objects
	    n.toObject();

	    // verify data
	    try
	    {
		// Signature and key failures both map to QSIBADJCE_KEY; only a missing algorithm has its
		// own error.
		n.isValid();
	    }
	    catch (SignatureException sigEx)       { throw new QsiException(QsiError.QSIBADJCE_KEY);       }
	    catch(NoSuchAlgorithmException e)      { throw new QsiException(QsiError.QSIBADJCE_ALGORITHM); }
	    catch(InvalidKeyException e)           { throw new QsiException(QsiError.QSIBADJCE_KEY);       }
	}
	catch (QsiException ex)
	{
	    throw new MalformedDRException(ex.getError());
	}		

	return n;
    }






// builds a ClientSideDigitalReceipt from decrypted data
public static ClientSideDigitalReceipt newInstance(java.lang.String data)
    throws MalformedDRException
{
    // data holds decrypted DR
    // create a client side dr object
    ClientSideDigitalReceipt n = new ClientSideDigitalReceipt(data);
    // Decrypted input skips decrypt and the signature check; only the field structure is checked.
    n.setClientSide();

    // initialize data member objects
    n.toObject();	

    return n;
}




//
//      parseLocale(String)  [static method]
//      ....................
//
//      Turns a localization string into an Object
//
//      For example,  "en"        ==>  new Locale("en")
//                    "en_US"     ==>  new Locale("en","US")
//                    "No_NO_NY"  ==>  new Locale("no","NO","NY")
//
public static Locale parseLocale(java.lang.String s)
    throws MalformedLocaleException
{
    QsiStringTokenizer st = new QsiStringTokenizer(s, "_");
    Locale l                 = null;
    
    try                      {

	    // The count is taken before reading, so the NoSuchElementException catch below cannot be
	    // reached.
	    switch (st.countTokens())
	    {
    	    // One part gives a language with an empty country, so "it" prints as "it".
    	    case 1:      l = new Locale((java.lang.String)st.nextElement(), "");
				      break;
	    case 2:      l = new Locale((java.lang.String)st.nextElement(),
                                    (java.lang.String)st.nextElement());
		    		      break;
	    case 3:      l = new Locale((java.lang.String)st.nextElement(),
                                    (java.lang.String)st.nextElement(),
                                    (java.lang.String)st.nextElement());
		    		      break;
	    default:     throw new MalformedLocaleException(QsiError.BADLOCALE, s);
	    }
    }
    catch (NoSuchElementException e) {
	Assert.shouldNotReachHere();
    }
    return l;
}





    /**************************************************************************
     * Reads the fields of the decrypted data and validates each one. 
     */
    protected void toObject() throws MalformedDRException
    {
	// Expects 10 fields, or 11 when the extended fields are present; anything else is rejected
	// before any field is set.
	SessionLogFile.append (3, "ClientSideDigitalReceipt.toObject() - start");
	
	// create a StringTokenizer object for the decrypted data
	QsiStringTokenizer st = new QsiStringTokenizer(getDecryptedData(), "|");

	// count number of tokens
	int numTokens = st.countTokens();
	SessionLogFile.append (2, "DR() numTokens:" + numTokens);

	// validate number of fields
	if (numTokens < 10)  throw new MalformedDRException(QsiError.BADDR_NOTENUFFIELDS);
	if (numTokens > 11)  throw new MalformedDRException(QsiError.BADDR_TOOMANYFIELDS);

	// validate session id, merchant id  etc.
	try {
        setSessionId(getField(st, QsiError.BADDR_SESSIONID));
	}
	catch (MalformedDRException e) {
	    // Any session id failure, even too few fields, is reported as BADDR_SESSIONID.
	    throw new MalformedDRException(QsiError.BADDR_SESSIONID);
	}

	setMerchantId(getField(st, QsiError.BADDR_MERCHANTID));

	java.lang.String a = getField(st, QsiError.BADDR_AMOUNT);

	try {
	// The amount must parse as an int and be zero or more; "-5" or "abc" gives BADDR_AMOUNT.
	setPurchaseAmount(Integer.parseInt(a));
	if (getPurchaseAmount() < 0) throw new MalformedDRException(QsiError.BADDR_AMOUNT, a);
		}
	catch (NumberFormatException e) {
	    throw new MalformedDRException(QsiError.BADDR_AMOUNT, a);
	}

	java.lang.String l = (java.lang.String)st.nextElement();
	
	// A null locale token leaves the locale unset instead of failing.
	if (l != null)                 {
	    try                      {
		setLocale(parseLocale(l));
	    }
	    catch (MalformedLocaleException ex) {
		throw new MalformedDRException(QsiError.BADDR_LOCALE, l);
	    }
	}
	
	// Get values to set
    java.lang.String receiptNo = (java.lang.String)st.nextElement();
    java.lang.String acqResponseCode = (java.lang.String)st.nextElement();
    java.lang.String qSIResponseCode = (java.lang.String)st.nextElement();
    java.lang.String authorizeID = (java.lang.String)st.nextElement();
    java.lang.String transactionNo = (java.lang.String)st.nextElement();
    java.lang.String batchNo = (java.lang.String)st.nextElement();

	// Set values
	try {
		// From here on, bad values are dropped and the field keeps its earlier value, so a DR with
		// a malformed receipt, transaction or batch number still parses.
		setReceiptNo(receiptNo);
		} 
	catch (Exception e) {
		}

	try {
		setAcqResponseCode(acqResponseCode);
		} 
	catch (Exception e) {
		}

	try {
		setQSIResponseCode(QsiResponse.getInstance(qSIResponseCode));
		} 
	catch (Exception e) {
		}

	try {
		setAuthorizeID(authorizeID);
		} 
	catch (Exception e) {
		}

	try {
		setTransactionNo(Long.parseLong(transactionNo));
		} 
	catch (NumberFormatException e) {
		}

	try {
		setBatchNo(Integer.parseInt(batchNo));
		} 
	catch (NumberFormatException e) {
		}



	// handle DR of the new format
	if (numTokens > 10)  {

        // Cleared first so a failed decode below leaves null and not an earlier table.
        setExtendedFields(null);

	    // get and decode extra fields coming from the Payment Gateway. 
	    // decode and de-serialize them.
        try 
        {  
             java.lang.String extendedFields = (java.lang.String)st.nextElement();

             // decode from base 64 
	         QSIBase64Encoder b64decoder = new QSIBase64Encoder();
	    
	         byte[] outbuf = null;
	    	// decode and catch any errors here. 
	         java.lang.String decodedOutput = null;
	    	 
	         try 
	         {
	  	   	  outbuf = b64decoder.decodeBuffer(extendedFields);
	  	   	  // ISO-8859-1 keeps every byte of the serialized data unchanged
	  	   	  decodedOutput = new java.lang.String(outbuf, 0, outbuf.length, "ISO-8859-1");
	         }
	         catch (Exception e)
	         {
	  	     // base64 decode error; 
	  	     throw new MalformedDOException(QsiError.BADDO_NOTENUFFIELDS);
	         }

	  
	         // The round trip through ISO-8859-1 gives back the same bytes that the base64 decode
	         // produced.
	         ByteArrayInputStream    byteInputStream     = new ByteArrayInputStream(decodedOutput.getBytes("ISO-8859-1"));
	         DataInputStream         dataInputStream     = new DataInputStream(byteInputStream);
	         ObjectInputStream       objectInputStream   = new ObjectInputStream(dataInputStream) {
	             protected Class resolveClass(ObjectStreamClass desc)
	                 throws IOException, ClassNotFoundException
	             {
	                 // Only the Hashtable and the boxed value classes listed in
	                 // isExtendedFieldClass may be deserialized; any other class fails the read.
	                 if (!isExtendedFieldClass(desc.getName()))
	                     throw new InvalidClassException(desc.getName(), "unexpected class in extended fields");
	                 return super.resolveClass(desc);
	             }
	         };
	         setExtendedFields((Hashtable) objectInputStream.readObject());
        } 
        catch (Throwable t) {
            // A bad extended field makes the whole DR malformed.
            throw new MalformedDRException(QsiError.BADDR, t.toString());
        }
	}

	SessionLogFile.append (3, "ClientSideDigitalReceipt.toObject() - end");
    }




    // classes that may appear in the serialized extended fields table
    private static boolean isExtendedFieldClass(java.lang.String name)
    {
	// Exact name match; subclasses and arrays of these classes are not on the list.
	return name.equals("java.util.Hashtable")
	    || name.equals("java.lang.String")
	    || name.equals("java.lang.Number")
	    || name.equals("java.lang.Integer")
	    || name.equals("java.lang.Long")
	    || name.equals("java.lang.Short")
	    || name.equals("java.lang.Byte")
	    || name.equals("java.lang.Double")
	    || name.equals("java.lang.Float")
	    || name.equals("java.lang.Boolean")
	    || name.equals("java.lang.Character");
    }
 



    // class data
    public static java.lang.String CVS_ID = "@" + "(#)$Id: ClientSideDigitalReceipt.java,v 1.12 2000/04/04 04:05:38 userC Exp $";
}
