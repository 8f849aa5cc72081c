/*
 * Exception type that DigitalOrder.validate throws when the version, session ID, merchant ID,
 * amount or locale of an order is longer than its limit.
 */
package QSI.PaymentServer.SSL;

import QSI.util.QsiError;
import QSI.util.QsiException;

public class DOParameterException extends QsiException 
{
   public DOParameterException() {
   }
   
   public DOParameterException(QsiError error) {
      super(error);
   }
   
   /**
    * errorArg carries the offending value, such as the over-long field text that
    * DigitalOrder.validate passes.
    */
   public DOParameterException(QsiError error, Object errorArg) {
      super(error, errorArg);
   }



/////////////////////////////////
// Class Data
/////////////////////////////////
	public static String CVS_ID = "@(#)$Id: DOParameterException.java,v 1.3 2000/03/20 05:39:42 userA Exp $";
} // end DOParameterException
