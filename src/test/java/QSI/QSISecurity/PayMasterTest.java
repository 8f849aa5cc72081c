/*
 * Checks PayMasterAdaptor's executeCommand. A 3100 command must yield a 4100 reply with its other
 * fields unchanged, and a command with an empty field or an unrecognised code must give null.
 */
package QSI.QSISecurity;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class PayMasterTest
{
    @Test
    public void replyIsSplitIntoItsFields()
    {
        Vector reply = PayMasterAdaptor.getSingleton().executeCommand(new Vector(Arrays.asList("3100", "01", "1", "256", "*")));
        assertEquals(Arrays.asList("4100", "01", "1", "256", "*"), reply);
    }

    @Test
    public void refusedCommandGivesNull()
    {
        assertNull(PayMasterAdaptor.getSingleton().executeCommand(new Vector(Arrays.asList("3100", "", "1"))));
        assertNull(PayMasterAdaptor.getSingleton().executeCommand(new Vector(Arrays.asList("GET", "01"))));
    }
}
