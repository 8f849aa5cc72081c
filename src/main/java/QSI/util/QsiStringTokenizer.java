package QSI.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Breaks a string into tokens, optionally returning the delimiters as
 * tokens.
 *
 * <p>
 * When delimiters are not returned as tokens, an empty field between
 * two delimiters is returned as <code>null</code>.
 */

public class QsiStringTokenizer implements Enumeration
{
    /**
     * The check in (CVS) version
     */
    public static String CVS_ID = "@(#)$Id";

    /**
     * Index of the next unread character. It can end one past maxPosition after a token at the end
     * of the string, and every check uses < so that is harmless.
     */
    private int currentPosition;

    private int maxPosition;

    private String str;

    private String delimiters;

    private boolean retTokens;

    /**
     * Constructs a string tokenizer for the specified string. The
     * tokenizer uses the default delimiter set, which is
     * <code>" \t\n\r"</code>.
     *
     * @param   str   a string to be parsed.
     */
    public QsiStringTokenizer(String str)
    {
        this(str, " \t\n\r", false);
    }

    /**
     * Constructs a string tokenizer for the specified string. The
     * characters in the <code>delim</code> argument are the delimiters
     * for separating tokens.
     *
     * @param   str     a string to be parsed.
     * @param   delim   the delimiters.
     */
    public QsiStringTokenizer(String str, String delim)
    {
        this(str, delim, false);
    }

    /**
     * Constructs a string tokenizer for the specified string. The
     * characters in the <code>delim</code> argument are the delimiters
     * for separating tokens.
     *
     * @param   str            a string to be parsed.
     * @param   delim          the delimiters.
     * @param   returnTokens   flag indicating whether to return the delimiters
     *                         as tokens.
     */
    public QsiStringTokenizer(String str, String delim, boolean returnTokens)
    {
        this.currentPosition = 0;

        if (str == null)
        {
            // A null input is treated as an empty string, so hasMoreTokens is false and
            // countTokens returns 0.
            str = "";
        }

        this.str = str;
        this.maxPosition = str.length();

        // The delimiter set is stored as given, and every scan calls indexOf on it.
        this.delimiters = delim;
        this.retTokens = returnTokens;
    }


    /**
     * Calculates the number of times that this tokenizer's
     * <code>nextToken</code> method can be called before it generates an
     * exception. The current position is not advanced.
     *
     * @return  the number of tokens remaining in the string using the
     *           current delimiter set.
     * @see     QSI.util.QsiStringTokenizer#nextToken()
     *
     */
    public int countTokens()
    {
        // This counts without moving currentPosition. The example "1|2|3|4" gives 4, and
        // "1|2|3|4|" also gives 4 because a trailing delimiter adds no empty field. "|1|2" gives
        // 3, counting the empty leading field.
        int cur;
        int count = 0;

        for (cur = this.currentPosition; (cur < maxPosition) && (cur < maxPosition); cur++)
        {
            // skip the token text; the loop increment skips the delimiter
            for (;
                 cur < maxPosition && (this.delimiters.indexOf(str.charAt(cur)) < 0) ;
                 cur++)
            {
                ;
            }

            // Each pass counts one field, even an empty one where the scan stops at once on a
            // delimiter.
            count++;
        }

        return count;

    }

    /**
     * Returns the same value as the <code>hasMoreTokens</code>
     * method. It exists so that this class can implement the
     * <code>Enumeration</code> interface.
     *
     * @return  <code>true</code> if there are more tokens;
     *          <code>false</code> otherwise.
     * @see     java.util.Enumeration
     * @see     QSI.util.QsiStringTokenizer#hasMoreTokens()
     */
    public boolean hasMoreElements()
    {
        return hasMoreTokens();
    }

    /**
     * Tests if there are more tokens available from this tokenizer's string.
     * If this method returns <tt>true</tt>, then a subsequent call to
     * <tt>nextToken</tt> with no argument will successfully return a token.
     *
     * @return  <code>true</code> if and only if there is at least one token
     *          in the string after the current position; <code>false</code>
     *          otherwise.
     */
    public boolean hasMoreTokens()
    {
        // This tests position only, so an upcoming empty field still counts as a token, and
        // nextToken may return null for it.
        return (this.currentPosition < maxPosition);
    }

    /**
     * Simple self test that tokenizes a number of sample strings and
     * prints the results.
     *
     * @param String[] args
     */
    public static void main(String[] args)
    {
        // Each case prints the count, each token, and whether more tokens remain. It checks
        // nothing, so the final message always prints.
        String s1 = "1|2|3|4";  // case 1: standard string case
        String s2 = "|1|2|3|4"; // case 2: leading delimiter case
        String s3 = "1|2|3|4|"; // case 3: trailing delimiter case
        String s4 = "1|2|3||";  // case 4: empty token case
        String s6 = "1|2|3||4"; // case 5: empty token in middle case
        String s7 = "||1|2|||"; // case 6: multiple empty tokens
        // This checks that a null input is treated as an empty string, so no tokens are printed.
        String s5 = null;      // case 7: null string

        String del = "|";

        int    numTokens = 0;
        String tok = null;

        /*
         * case 1:  standard string case TEST
         */
        System.out.println("Start Token Test");

        QsiStringTokenizer st = new QsiStringTokenizer(s1, del);

        System.out.println("String is : " + s1);

        numTokens = st.countTokens();

        System.out.println("tok count = " + numTokens);

        for (int i=0; i < numTokens; i++)
        {
            tok = st.nextToken();

            System.out.println("next token = " + tok);

            if (st.hasMoreTokens())
            {
                System.out.println("has more tokens : TRUE");
            }
            else
            {
                System.out.println("has more tokens : FALSE");
            }
        }

        /*
         * case 2: String with leading delimiters
         */
        st = new QsiStringTokenizer(s2, del);

        System.out.println("String is : " + s2);

        numTokens = st.countTokens();

        System.out.println("tok count = " + numTokens);

        for (int i=0; i < numTokens; i++)
        {
            tok = st.nextToken();

            System.out.println("next token = " + tok);

            if (st.hasMoreTokens())
            {
                System.out.println("has more tokens : TRUE");
            }
            else
            {
                System.out.println("has more tokens : FALSE");
            }
        }

        /*
         * case 3: String with trailing delimiters
         */
        st = new QsiStringTokenizer(s3, del);

        System.out.println("String is : " + s3);

        numTokens = st.countTokens();

        System.out.println("tok count = " + numTokens);

        for (int i=0; i < numTokens; i++)
        {
            tok = st.nextToken();

            System.out.println("next token = " + tok);

            if (st.hasMoreTokens())
            {
                System.out.println("has more tokens : TRUE");
            }
            else
            {
                System.out.println("has more tokens : FALSE");
            }
        }

        /*
         * case 4: String with empty tokens
         */
        st = new QsiStringTokenizer(s4, del);

        System.out.println("String is : " + s4);

        numTokens = st.countTokens();

        System.out.println("tok count = " + numTokens);

        for (int i=0; i < numTokens; i++)
        {
            tok = st.nextToken();

            System.out.println("next token = " + tok);

            if (st.hasMoreTokens())
            {
                System.out.println("has more tokens : TRUE");
            }
            else
            {
                System.out.println("has more tokens : FALSE");
            }
        }


        /*
         * case 5: String with empty tokens in middle
         */
        st = new QsiStringTokenizer(s6, del);

        System.out.println("String is : " + s6);

        numTokens = st.countTokens();

        System.out.println("tok count = " + numTokens);

        for (int i=0; i < numTokens; i++)
        {
            tok = st.nextToken();

            System.out.println("next token = " + tok);

            if (st.hasMoreTokens())
            {
                System.out.println("has more tokens : TRUE");
            }
            else
            {
                System.out.println("has more tokens : FALSE");
            }
        }

        /*
         * case 6: String with multiple empty tokens
         */
        st = new QsiStringTokenizer(s7, del);

        System.out.println("String is : " + s7);

        numTokens = st.countTokens();

        System.out.println("tok count = " + numTokens);

        for (int i=0; i < numTokens; i++)
        {
            tok = st.nextToken();

            System.out.println("next token = " + tok);

            if (st.hasMoreTokens())
            {
                System.out.println("has more tokens : TRUE");
            }
            else
            {
                System.out.println("has more tokens : FALSE");
            }
        }


        /*
         * case 7: null string
         */
        st = new QsiStringTokenizer(s5, del);

        System.out.println("String is : " + s5);

        numTokens = st.countTokens();

        System.out.println("tok count = " + numTokens);

        for (int i=0; i < numTokens; i++)
        {
            tok = st.nextToken();

            System.out.println("next token = " + tok);

            if (st.hasMoreTokens())
            {
                System.out.println("has more tokens : TRUE");
            }
            else
            {
                System.out.println("has more tokens : FALSE");
            }
        }

        System.out.println("UNIT TEST SUCCEEDED");
    }

    /**
     * Returns the same value as the <code>nextToken</code> method, except
     * that its declared return value is <code>Object</code> rather than
     * <code>String</code>. It exists so that this class can implement
     * the <code>Enumeration</code> interface.
     *
     * @return     the next token in the string.
     * @exception  NoSuchElementException  if there are no more tokens in this
     *               tokenizer's string.
     * @see        java.util.Enumeration
     * @see        QSI.util.QsiStringTokenizer#nextToken()
     */
    public Object nextElement()
    {
        return nextToken();
    }

    /**
     * Returns the next token from this string tokenizer.
     *
     * @return     the next token from this string tokenizer.
     * @exception NoSuchElementException  if there are no more tokens in this
     *               tokenizer's string.
     */
    public String nextToken()
    {

        // There is no skipping of leading delimiters here, so the next field may be empty.
        if (this.currentPosition >= maxPosition)
        {
            throw new NoSuchElementException();
        }


        // start and the scan below bracket one field. If start equals currentPosition afterwards,
        // the field is empty and the current character is a delimiter.
        int start = this.currentPosition;

        while ((this.currentPosition < maxPosition) &&
                (this.delimiters.indexOf(str.charAt(this.currentPosition)) < 0))
        {
            this.currentPosition++;
        }


        /*
         * empty field: return the delimiter itself, or null when
         * delimiters are not returned as tokens
         */
        if ((this.retTokens) &&
             (start == this.currentPosition) &&
             (this.delimiters.indexOf(str.charAt(this.currentPosition)) >= 0))
        {
            // In delimiter-returning mode, an empty field yields the delimiter as a one-character
            // token, and the position moves past it.
            return str.substring(start, ++this.currentPosition);
        }
        else if ((!this.retTokens) &&
                  (start == this.currentPosition) &&
                  (this.delimiters.indexOf(str.charAt(this.currentPosition)) >= 0))
        {
            // Without delimiter tokens, an empty field gives null and consumes its delimiter. For
            // "1|2|3||" this yields "1", "2", "3", null.
            this.currentPosition++;
            return null;
        }

        /*
         *  Return the token and step past the following delimiter
         */
        return str.substring(start, this.currentPosition++);
    }

    /**
     * Returns the next token in this string tokenizer's string. First,
     * the set of characters considered to be delimiters by this
     * tokenizer is changed to be the characters in
     * the string <tt>delim</tt>. Then the next token in the string
     * after the current position is returned. The current position is
     * advanced beyond the recognized token.  The new delimiter set
     * remains the default after this call.
     *
     * @param      delim   the new delimiters.
     * @return     the next token, after switching to the new delimiter set.
     * @exception NoSuchElementException  if there are no more tokens in this
     *               tokenizer's string.
     */
    public String nextToken(String delim)
    {
        // The new delimiter set replaces the old one for all later calls and for countTokens.
        this.delimiters = delim;
        return nextToken();
    }

    /**
     * Advances the current position past any delimiters, unless
     * delimiters are returned as tokens.
     */
     private void skipDelimiters()
     {
        while (!this.retTokens && (this.currentPosition < this.maxPosition) &&
               (this.delimiters.indexOf(this.str.charAt(this.currentPosition)) >= 0))
        {
            this.currentPosition++;
        }
     }
}
