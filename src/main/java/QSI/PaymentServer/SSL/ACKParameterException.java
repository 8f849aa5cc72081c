/*
 * Exception type that DigitalACK.validate throws when the version, merchant ID or unique ID of an
 * acknowledgement is longer than its limit.
 */
package QSI.PaymentServer.SSL;

import QSI.util.QsiError;
import QSI.util.QsiException;

public class ACKParameterException extends QsiException 
{
   public ACKParameterException() {
   }
   
   public ACKParameterException(QsiError error) {
      super(error);
   }
   
   /**
    * errorArg carries the offending value, such as the over-long field text that
    * DigitalACK.validate passes.
    */
   public ACKParameterException(QsiError error, Object errorArg) {
      super(error, errorArg);
   }



/////////////////////////////////
// Class Data
/////////////////////////////////
    public static String CVS_ID = "@" + "(#)$Id: ACKParameterException.java,v 1.3 2000/03/20 05:39:41 userA Exp $";
} // end ACKParameterException
