/*
 * Exception tagged with the QSISECUREBADKEYRETRIEVE error code and the caller's message.
 */
package QSI.QSISecurity;

import QSI.util.QsiError;
import QSI.util.QsiException;

public class QSISecureBadKeyRetrieve extends QsiException
{
      public static String CVS_ID       = "@(#)$Id: QSISecureBadKeyRetrieve.java,v 1.4 2000/02/08 03:20:21 rroe Exp $";

      /**
       * Package-private, so only classes in this package can create it.
       */
      QSISecureBadKeyRetrieve(Object msg)
      {
              super(QsiError.QSISECUREBADKEYRETRIEVE, msg);
      }
}
