package QSI.QSISecurity;

import QSI.util.QsiError;
import QSI.util.QsiException;

/**
 * This error is thrown when there is a problem with the key store.
 */
public class QSISecureBadKeyStore extends QsiException
{
   public static String CVS_ID      = "@(#)$Id: QSISecureBadKeyStore.java,v 1.6 2000/02/08 03:20:22 rroe Exp $";


   /**
    * Error constructor
    *
    * @param msg   Accompanying text
    */
   public QSISecureBadKeyStore(Object msg)
   {
      // Tagged with QSISECUREBADKEYSTORE so callers can tell key store failures apart.
      super(QsiError.QSISECUREBADKEYSTORE, msg);
   }
}
