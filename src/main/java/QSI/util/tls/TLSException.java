/*
 * Checked exception with a message, thrown by the TLS classes.
 */
package QSI.util.tls;

public class TLSException
   extends Exception
{
   public TLSException(String s)
   {
      super(s);
   }
}
