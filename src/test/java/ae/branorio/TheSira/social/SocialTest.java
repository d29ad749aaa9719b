/*
 * Exercises `FacebookProvider` and `TwitterProvider` from a plain activity. The Facebook tests
 * cover login and logout, link, photo and story sharing, pending shares replayed after login, the
 * error dialog, the app-installed check and the share bitmap; a final test covers Twitter token
 * caching. Each Facebook step is checked by reading the `FacebookActivity` the provider started
 * and feeding back an answer built as that activity would return it through `onActivityResult`.
 * Both listeners append short strings to `heard`, so assertions compare the exact order of events.
 */
package ae.branorio.TheSira.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.util.CacheProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.facebook.internal.NativeAppCallAttachmentStore;
import com.facebook.internal.NativeProtocol;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class SocialTest {

    /**
     * Request codes come from the SDK's offsets, so results are routed to its login and share
     * callbacks just as real answers would be.
     */
    private static final int LOGIN = RequestCodeOffset.Login.toRequestCode();
    private static final int SHARE = RequestCodeOffset.Share.toRequestCode();
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<String> heard = new ArrayList<String>();
    private Activity activity;
    private FacebookProvider facebook;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        facebook = FacebookProvider.getInstance();
        // Clearing the current token makes each test start logged out, since the SDK keeps the
        // token process-wide.
        AccessToken.setCurrentAccessToken(null);
        facebook.registerListener(new FacebookProviderListener() {
            public void onFacebookSessionOpened(String token, String id) {
                heard.add("opened " + token + " " + id);
            }

            public void onFacebookSessionClosed() {
                heard.add("closed");
            }

            public void onFacebookException(Exception exception) {
                heard.add("exception");
            }
        });
        facebook.registerShareListener(new FacebookSharingListener() {
            public void onShareError(String message) {
                heard.add("share error " + message);
            }

            public void onShareCancelled() {
                heard.add("share cancelled");
            }

            public void onShareResult(boolean success) {
                heard.add("shared " + success);
            }
        });
    }

    private Intent nextFacebookActivity() {
        // Takes the next started activity off the shadow's queue, so each call consumes one start
        // and a later call sees the one after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The login activity's answer: a token with the publish permission, for the request it was started with. */
    private Intent loginAnswer(Intent loginIntent) throws Exception {
        // The login intent carries the SDK's request object; the answer must be built from this
        // same request to be accepted.
        Bundle extras = loginIntent.getBundleExtra("com.facebook.LoginFragment:Request");
        Object request = extras.getParcelable("request");
        AccessToken token = new AccessToken("fb-token", "YOUR_FACEBOOK_APP_ID", "user-1", Arrays.asList("publish_actions"),
                null, AccessTokenSource.WEB_VIEW, null, null, null);
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        // The result factory is not public, so it is found and called by reflection with the
        // request's runtime class and a token.
        Method create = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        // The result goes under the extra key the SDK's login fragment reads when the activity
        // returns.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, token));
    }

    @Test
    public void loginAsksForPublishingAndTellsTheListener() throws Exception {
        facebook.requestFacebookLogin(activity);
        Intent login = nextFacebookActivity();
        // A token is only taken when it grants what the request asked for.
        facebook.onActivityResult(LOGIN, Activity.RESULT_OK, loginAnswer(login));
        // A successful login reports the token string and user id to the listener and becomes the
        // current access token.
        assertEquals(Arrays.asList("opened fb-token user-1"), heard);
        assertEquals("fb-token", AccessToken.getCurrentAccessToken().getToken());

        // A login result without data reaches the listener as an exception.
        facebook.onActivityResult(LOGIN, Activity.RESULT_OK, null);
        assertEquals("exception", heard.get(1));

        // Logout clears the current token and tells the listener the session closed.
        facebook.requestFacebookLogout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("closed", heard.get(2));
    }

    @Test
    public void linkPhotoAndStorySharing() throws Exception {
        // The share dialog's answers, as its activity gives them back.
        facebook.shareViaFacebook(activity, "Episode 3", "http://127.0.0.1/sira", null);
        Intent dialog = nextFacebookActivity();
        // A cancellation exception in the protocol result becomes the share listener's cancelled
        // event.
        facebook.onActivityResult(SHARE, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog, null, new FacebookOperationCanceledException()));
        facebook.shareViaFacebook(activity, "Episode 3", "http://127.0.0.1/sira", null);
        Bundle posted = new Bundle();
        posted.putString("postId", "post-1");
        // A result bundle with a post id counts as a successful share.
        facebook.onActivityResult(SHARE, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(nextFacebookActivity(), posted, null));
        assertEquals(Arrays.asList("share cancelled", "shared true"), heard);

        // A story built with the bundled bitmap is also shared through the dialog activity.
        facebook.shareStory(activity, FacebookProvider.STORY_TYPE.BOOK, "Episode 3", "http://127.0.0.1/sira", FacebookProvider.getBitMap());
        nextFacebookActivity();
    }

    @Test
    public void photoWithoutPermissionIsSharedAfterLogin() throws Exception {
        // Without a token, sharing a photo reports an error first; the photo is kept and shared
        // once login completes.
        facebook.sharePhotoViaFacebook(activity, Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888), "caption");
        assertEquals("share error message_fb_not_installed", heard.get(0));
        facebook.requestFacebookLogin(activity);
        facebook.onActivityResult(LOGIN, Activity.RESULT_OK, loginAnswer(nextFacebookActivity()));
        // With the token the share dialog can show photos; it is handed the photo as an attachment.
        Bundle share = nextFacebookActivity().getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
        // The media entry is a content URI whose path is the call id followed by the attachment
        // name, which is how the attachment store finds the saved file.
        List<String> path = Uri.parse(share.getStringArray("media")[0]).getPathSegments();
        File photo = NativeAppCallAttachmentStore.openAttachment(UUID.fromString(path.get(0)), path.get(1));
        Bitmap shared = BitmapFactory.decodeFile(photo.getPath());
        // The decoded attachment keeps the 7 by 5 size of the bitmap passed in.
        assertEquals(7, shared.getWidth());
        assertEquals(5, shared.getHeight());
    }

    @Test
    public void storyWithoutPermissionLogsInThenIsShared() throws Exception {
        // Sharing a story through the API without a publishing token starts only the login
        // activity and nothing else.
        facebook.shareStoryUsingAPI(activity, FacebookProvider.STORY_TYPE.WIN, null, "http://127.0.0.1/sira/win.png");
        Intent login = nextFacebookActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        facebook.onActivityResult(LOGIN, Activity.RESULT_OK, loginAnswer(login));
        // Once the login is back, the pending story is replayed through the Graph batch, not a
        // dialog; offline the batch ends in the share listener's error.
        Host.waitFor(() -> heard.contains("share error sharing failed!"));
        // After the replay no dialog activity is started, which shows the story went through the
        // Graph batch.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorDialogAppCheckAndShareImage() {
        // The error dialog is built on the current activity, so one must be set first.
        TheSira.setCurrentAcivity(activity);
        // A `null` error still shows the dialog with a fixed title and message.
        FacebookProvider.handleFacebookError(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Shown on the activity: a dialog needs an activity's window.
        assertEquals(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("FaceBook Error", shadowOf(dialog).getTitle());
        assertEquals("with FB SDK", shadowOf(dialog).getMessage());

        // The check depends on the `com.facebook.katana` package being installed, which the shadow
        // package manager can add.
        assertFalse(FacebookProvider.isFacebookAppInstalled());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(katana);
        assertTrue(FacebookProvider.isFacebookAppInstalled());

        // The bitmap used for story sharing is produced in ARGB_8888.
        Bitmap image = FacebookProvider.getBitMap();
        assertNotNull(image);
        assertEquals(Bitmap.Config.ARGB_8888, image.getConfig());
    }

    @Test
    public void twitterLoginResultIsRemembered() {
        TwitterProvider twitter = TwitterProvider.getInstance(activity);
        Intent answer = new Intent().putExtra("oauth_token", "t-1").putExtra("oauth_token_secret", "s-1");
        CacheProvider.getInstance().clearCache();
        // A cancelled result and a result with another request code must both be ignored, leaving
        // the user logged out.
        twitter.onActivityResult(140, Activity.RESULT_CANCELED, answer);
        twitter.onActivityResult(1, Activity.RESULT_OK, answer);
        assertFalse(CacheProvider.getInstance().IsUserLoggedIn());
        // Only request code 140 with `RESULT_OK` stores the OAuth token and secret and marks the
        // user logged in.
        twitter.onActivityResult(140, Activity.RESULT_OK, answer);
        assertTrue(CacheProvider.getInstance().IsUserLoggedIn());
        assertEquals("t-1", CacheProvider.getInstance().getAccessToken());
        assertEquals("s-1", CacheProvider.getInstance().getAcessTokenSecret());
    }
}
