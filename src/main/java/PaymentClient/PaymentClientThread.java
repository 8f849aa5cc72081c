package PaymentClient;

import QSI.util.QSIBase64Encoder;
import QSI.util.SessionLogFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;

/**
 * Serves one local connection of the PCService with its own Payment Client.
 * A request is one line: the name of a public method of PaymentClientImpl
 * and its arguments, separated by ','; the line is split into as many fields
 * as the method takes, so the last argument may hold commas. Numbers are
 * decimal, byte arrays QSI base64. The reply is one line, "1,result" or
 * "0,error text", a line break in it sent as the two characters \n.
 */
public class PaymentClientThread extends Thread
{
  private Socket m_socket;

  public void setSocket(Socket socket)
  {
    m_socket = socket;
  }

  public void run()
  {
    try
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream()));
      PrintWriter out = new PrintWriter(m_socket.getOutputStream(), true);
      // There is one PaymentClientImpl per connection, so calls on one connection share its state.
      PaymentClientImpl client = new PaymentClientImpl();
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
        // Each reply must stay on one line, so the client can read it with one readLine. A line
        // break in a result or an error text is sent as the two characters \n.
        out.println(call(client, line).replace("\n", "\\n"));
      }
    }
    catch (Exception e)
    {
      // A read or write failure ends this connection only. It is logged at level 1 and the socket
      // is still closed below.
      SessionLogFile.append(1, "PaymentClientThread: " + e);
    }
    finally
    {
      try
      {
        m_socket.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Calls the method a request line names and gives the reply line.
   */
  static String call(PaymentClientImpl client, String line)
  {
    // With limit 2, a line without a comma is taken whole as the method name.
    String name = line.split(",", 2)[0];
    Method method = null;
    Method[] methods = PaymentClientImpl.class.getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      // getMethods() gives the public methods, inherited ones included. Those of Object and static
      // ones cannot be called.
      if (methods[i].getName().equals(name) && methods[i].getDeclaringClass() != Object.class
          && !java.lang.reflect.Modifier.isStatic(methods[i].getModifiers()))
      {
        method = methods[i];
      }
    }
    if (method == null)
    {
      return "0,no such method: " + name;
    }
    Class[] types = method.getParameterTypes();
    // The limit of types.length + 1 fields leaves any further commas inside the last argument. For
    // "pay,1,a,b" and two parameters, the fields are "1" and "a,b".
    String[] fields = line.split(",", types.length + 1);
    if (fields.length != types.length + 1)
    {
      return "0," + name + " takes " + types.length + " arguments";
    }
    QSIBase64Encoder base64 = new QSIBase64Encoder();
    try
    {
      Object[] args = new Object[types.length];
      for (int i = 0; i < types.length; i++)
      {
        String field = fields[i + 1];
        // Numbers are trimmed, so " 12" reads as 12. Strings and base64 fields keep their spaces.
        // A bad number becomes a "0,java.lang.NumberFormatException..." reply.
        args[i] = types[i] == int.class ? (Object) Integer.valueOf(field.trim())
                : types[i] == long.class ? (Object) Long.valueOf(field.trim())
                : types[i] == byte[].class ? (Object) base64.decodeBuffer(field)
                : field;
      }
      Object result = method.invoke(client, args);
      // A method that returns null, or void, gives "1," with nothing after the comma.
      return "1," + (result == null ? "" : result instanceof byte[] ? base64.encode((byte[]) result) : result.toString());
    }
    catch (InvocationTargetException e)
    {
      // The cause is the exception the method threw. Only its message is sent, and that message
      // may be null.
      return "0," + e.getCause().getMessage();
    }
    catch (Exception e)
    {
      return "0," + e;
    }
  }
}
