package QSI.util;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Vector;

/**
 * This class represents the possible responses from the Payment
 * Server for a QsiRequest.  This class has copies of all defines that
 * can be Response Codes received from PaymentServer.  It also has a
 * readResolve() method so that deserialized objects are replaced by
 * the matching shared instance.
 *
 * @see QSI.util.QsiRequest
 */
public class QsiResponse implements Serializable
{

    /**
     * Check in version
     */
    public static String CVS_ID = "@(#)$Id: QsiResponse.java,v 1.14 2000/04/26 01:12:47 JorgenN Exp $";


    /**
     * Constants register themselves in creation order, and getInstance searches that order. m_vec
     * is declared below with no initializer, so the first constructor call creates it. If m_vec
     * were given an initializer, that initializer would run after these constants and empty the
     * list.
     */
    public static final QsiResponse UNKNOWN               =
        new QsiResponse("?");
    public static final QsiResponse APPROVED              =
        new QsiResponse("0");
    public static final QsiResponse UNSPECIFIED_FAILURE   =
        new QsiResponse("1");
    public static final QsiResponse DECLINED              =
        new QsiResponse("2");
    public static final QsiResponse TIMED_OUT             =
        new QsiResponse("3");
    public static final QsiResponse EXPIRED_CARD          =
        new QsiResponse("4");
    public static final QsiResponse INSUFFICIENT_FUNDS    =
        new QsiResponse("5");
    public static final QsiResponse ACQ_SYSTEM_ERROR      =
        new QsiResponse("6");
    public static final QsiResponse PS_SYSTEM_ERROR       =
        new QsiResponse("7");
    public static final QsiResponse INVALID_TRANSACTION   =
        new QsiResponse("8");
    public static final QsiResponse DECLINED_DO_NOT_CONTACT =
        new QsiResponse("9");
    public static final QsiResponse DEFERRED_TRANSACTION_RECEIVED =
        new QsiResponse("D");
    public static final QsiResponse PENDING               =
        new QsiResponse("P");
    public static final QsiResponse EXCEEDED_RETRY_LIMIT  =
        new QsiResponse("R");

    /**
     * A private constructor so that no QsiResponse object can be
     * constructed by outside sources.
     * @param id the constant String off the API that represents the
     * specific QsiResponse object
     */
    private QsiResponse(String id)
    {
        // The id is the only serialized field, and readResolve uses it to find the shared instance
        // again.
        m_id = id;

        // This runs during class initialization, before m_vec's own declaration is reached, so the
        // field is still null for the first constant.
        if (m_vec == null)
        {
            m_vec = new Vector();
        }

        m_vec.addElement(this);
    }


    /**
     * Comparing identity is enough because readResolve replaces every deserialized copy with its
     * shared constant. hashCode stays the identity hash, which agrees with this.
     */
    public boolean equals(Object o)
    {
        return (this == o);
    }

    /**
     * Given the String constant that represents a specific QsiResponse,
     * a QsiResponse object is returned.  Note:  All possible
     * QsiResponses have been made static.
     *
     * @param id the String constant that represents that response type
     * @return the matching static QsiResponse object
     */
    public static QsiResponse getInstance(String id)
    {
        // This is a linear search over the shared constants, and the first matching id wins. A
        // null id throws NullPointerException.
        for (int i = 0; i < m_vec.size(); i++)
        {
            QsiResponse r = (QsiResponse) m_vec.elementAt(i);
            if (id.equals(r.m_id))
            {
                return r;
            }
        }
        // An unknown id is reported with the id itself as the message.
        throw new IllegalArgumentException(id);
    }

    /**
     * When deserializing a serialized object, Java will actually
     * create a new object to return.  Use this method to swap in the
     * shared QsiResponse instead of a new/identical QsiResponse.
     *
     * @return the deserialized object
     * @throws InvalidObjectException the object is of a subclass or has
     * an unknown id
     * @see java.io.Serializable
     */
    private Object readResolve()
        throws InvalidObjectException
    {

        Class thisClass = QsiResponse.class;

        // A subclass instance would be silently replaced by a base-class constant, so it is
        // rejected instead.
        if (this.getClass() != thisClass) {
            throw new InvalidObjectException(
                "subclass didn't correctly implement readResolve()");
        }

        try {
            return getInstance(m_id);
        } catch (IllegalArgumentException e) {
            // The unchecked lookup failure is turned into the exception type the serialization API
            // expects.
            throw new InvalidObjectException("unknown QsiResponse ID: " + m_id);
        }
    }

    /**
     * Gets the String constant for a specific QsiResponse object.
     *
     * @return the String representation of this response.
     */
    public String toString()
    {
        return m_id;
    }

    /**
     * Store the String constant.
     *
     * @serial
     */
    private String m_id;

    /**
     * All QsiResponse instances created so far
     */
    private static Vector m_vec;
}
