package SET.Globeset.MPOS.SETHelper;

/**
 * Stand-in for the Windows NT service control, a Windows host this platform
 * lacks: the service's stop signal is the JVM being stopped, on which the
 * Stopable's onServiceStop() is called.
 */
public class ServiceStopper
{
    public static String CVS_ID = "stand-in";

    public static void stop(final Stopable stopable)
    {
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                stopable.onServiceStop();
            }
        });
    }
}
