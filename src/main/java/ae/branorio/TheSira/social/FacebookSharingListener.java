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
	 * @param genericError if the facebook sharing was done successfully or an error happened(false)
	 */
	public void onShareResult(boolean genericError);

}
