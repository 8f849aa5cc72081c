package QSI.QSISecurity;

import QSI.util.QsiError;
import QSI.util.QsiException;

/**
 * This error is thrown when an attempt is made to retrieve a key for a user, but the key is not available.
 */
public class QSISecureBadUserID extends QsiException
{
   /**
    * Raised by the agent for a missing user key and for cipher failures with a user's key.
    */
   public static String CVS_ID      = "@(#)$Id: QSISecureBadUserID.java,v 1.5 2000/02/08 03:20:23 rroe Exp $";

   /**
    * Error constructor
    *
    * @param msg   Accompanying text
    */
   public QSISecureBadUserID(Object msg)
   {
      // Tagged with QSISECUREBADUSERID.
      super(QsiError.QSISECUREBADUSERID, msg);
   }
}
