package QSI.QSISecurity;

import QSI.util.QsiException;

/**
 * Interface used to allow for constructors that will take generic (Securable)
 * parameters for encryption/decryption.
 *
 */

public interface Securable {

    /**
     * Implementations encrypt and decrypt their own held data, so the methods take no arguments.
     */
    public static String CVS_ID = "@(#)$Id: Securable.java,v 1.7 1999/12/13 04:01:28 devdelta Exp $";

    /**
     * Encrypts a message using the keys and methods of the implementing class.
     * @return The encrypted message in String format.
     * @exception QsiException
     */
    public String encrypt() throws QsiException;

    /**Decrypts a message using the keys and methods of the implementing
     * class.
     * @return The decrypted data in String format.
     * @exception QsiException
     */
    public String decrypt() throws QsiException;

    /**
     * Retrieves the ID of the key being used.
     * @return The key ID used to encrypt the data.
     */
    public String getKeyId();
}
