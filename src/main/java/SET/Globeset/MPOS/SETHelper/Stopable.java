package SET.Globeset.MPOS.SETHelper;

/**
 * Put into effect by a service routine that calls these hooks.
 */
public interface Stopable{

	/**
	 * This method is called when the service routine ends.
	 */
	public void	onServiceStop();

	/**
	 * Returns how long the caller should wait before running again.
	 */
	public int timeToWait();

}
