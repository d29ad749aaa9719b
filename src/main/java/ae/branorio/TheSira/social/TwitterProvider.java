package ae.branorio.TheSira.social;

import ae.branorio.TheSira.util.CacheProvider;

import android.app.Activity;
import android.content.Intent;

import twitter4j.auth.AccessToken;

/**
 * End of the Twitter login: the token that the login activity returns is remembered in the cache.
 */
public class TwitterProvider {

    private static final int TWITTER_LOGIN_REQUEST = 140;

    private static TwitterProvider twitterProvider;

    public static TwitterProvider getInstance(Activity activity) {
        if (twitterProvider == null) {
            twitterProvider = new TwitterProvider();
        }
        return twitterProvider;
    }

    /**
     * Only a successful result of the Twitter login request with both token and secret is kept.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TWITTER_LOGIN_REQUEST || resultCode != Activity.RESULT_OK || data == null) return;
        String token = data.getStringExtra("oauth_token");
        String secret = data.getStringExtra("oauth_token_secret");
        if (token != null && secret != null) {
            CacheProvider.getInstance().saveTwitterInfo(new AccessToken(token, secret));
        }
    }
}
