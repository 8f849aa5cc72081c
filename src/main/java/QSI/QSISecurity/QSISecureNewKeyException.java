package QSI.QSISecurity;

import QSI.util.QsiError;
import QSI.util.QsiException;

/**
*  QSISecureNewKeyException is thrown when a new key cannot be generated.
*
*/
public class QSISecureNewKeyException extends QsiException
{
public static String CVS_ID = "@(#)$Id: QSISecureNewKeyException.java,v 1.5 2000/02/08 03:20:26 devcharlie Exp $";

   /**
      QSISecureNewKeyException
      Secure Key Generator Exception
   */
   public QSISecureNewKeyException(Object detailObj)
   {
      // Every instance carries the same QSISECURENEWKEYEXCEPTION error code. detailObj supplies
      // the specifics.
      super (QsiError.QSISECURENEWKEYEXCEPTION, detailObj);
   }

}
