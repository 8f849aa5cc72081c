/*
 * Exception type carrying the QSISECUREBADKEYFILE error code plus a message; the agent throws it
 * when a key file is missing or key retrieval fails.
 */
package QSI.QSISecurity;

import QSI.util.QsiError;
import QSI.util.QsiException;

public class QSISecureBadKeyFile extends QsiException 
{
    public static String CVS_ID       = "@(#)$Id: QSISecureBadKeyFile.java,v 1.8 2000/02/08 03:20:21 rroe Exp $";


    /**
     * Error constructor
     *
     * @param msg   Accompanying text
     */
	public QSISecureBadKeyFile(Object msg)
	{
		super(QsiError.QSISECUREBADKEYFILE, msg);
	}
}
