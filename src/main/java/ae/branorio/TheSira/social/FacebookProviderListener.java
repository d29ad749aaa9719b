/*
 * Receives session opens, session closes and SDK exceptions reported by FacebookProvider.
 */
package ae.branorio.TheSira.social;

public interface FacebookProviderListener {
	public void onFacebookSessionOpened(String token,String id);
	public void onFacebookSessionClosed();

	public void onFacebookException(Exception exception);



}
