package ae.branorio.TheSira.social;

/**
 * FacebookProvider holds one such listener, and registering another replaces it.
 */
public interface FacebookSharingListener {
	/**
	 * if sharing via facebook app failed
	 * @param message
	 */
	public void onShareError(String message);

	/**
	 * if the sharing was cancelled
	 */
	public void onShareCancelled();

	/**
	 *  if the facebook sharing finished
	 * @param success true if the facebook sharing was done successfully, false if an error happened
	 */
	public void onShareResult(boolean success);

}
