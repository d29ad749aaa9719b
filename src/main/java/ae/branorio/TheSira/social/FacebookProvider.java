/*
 * Wraps the Facebook SDK in a lazily created singleton that logs in with publish permission,
 * shares photos, links and Open Graph stories, and reports results to two optional listeners. Each
 * share method first tries the SDK share dialog, then a direct ShareApi or Graph post when the
 * current token holds publish_actions. Failing both, it stores the request in pendingAction and
 * pendingShareAction, and then either starts a publish login or reports an error. When a login
 * succeeds, loginCallback replays that stored share through handlePendingAction before announcing
 * the session. Share results reach FacebookSharingListener through shareCallback, while login
 * events and SDK exceptions reach FacebookProviderListener.
 */
package ae.branorio.TheSira.social;

import ae.branorio.TheSira.R;
import ae.branorio.TheSira.TheSira;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Single shared entry point for login and sharing through the Facebook SDK. Login and share dialog
 * results reach the callbacks below only when onActivityResult is called from the hosting activity.
 */
public class FacebookProvider {
    /**
     * Selects the Open Graph object, object path and action path that shareStoryUsingAPI posts;
     * LOSSE is handled by the same branch as NONE.
     */
    public enum STORY_TYPE {NONE, WIN, LOSSE, BOOK}

    /**
     * Set by the first getInstance call and returned unchanged by every later call.
     */
    private static FacebookProvider facebookProvider;
    /**
     * Both are read once when the class is initialized, so later activity changes are not seen
     * here. handleFacebookError resolves login errors against the app's current activity.
     */
    static Context context = TheSira.getAppContext();
    public static Activity currentActivity = TheSira.getCurrentAcivity();
    private final static String TAG = "FB";
    private static final String WON_TYPE = "demo_api_test:win";
    private static final String GAME_TYPE = "game";
    /**
     * Checked by hasPublishPermission and requested by requestFacebookLogin, shareViaFacebook and
     * shareStoryUsingAPI.
     */
    private static final String PUBLISH_PERMISSION = "publish_actions";
    private static final List<String> PERMISSIONS = new ArrayList<String>() {{
        add("public_profile");
    }};
    /**
     * Passed on as plain text: sharing_failed and the message_ strings go to
     * FacebookSharingListener.onShareError, and the rest are used by the dialog in
     * handleFacebookError.
     */
    private static final String sharing_failed = "sharing failed!";
    private static final String fb_error_dialog_title = "FaceBook Error";
    private static final String fb_error_dialog_button_text = "GOT IT";
    private static final String error_dialog_default_text = "with FB SDK";
    private static final String fb_error_transient = "fb_error_transient";
    private static final String fb_error_unknown = "fb_error_unknown";
    private static final String message_fb_not_installed = "message_fb_not_installed";
    private static final String message_operation_failed = "message_operation_failed";

    /**
     * Registered with LoginManager in the constructor, so it gets the result of every login
     * started through LoginManager, including publish logins started by the share methods.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "login Success");
            // The stored share is replayed before the session is broadcast, and this happens
            // whether or not the returned token is usable. handlePendingAction resets
            // pendingAction first, so a later login does not replay the same share again.
            handlePendingAction();
            AccessToken accessToken = loginResult.getAccessToken();
            boolean hasAccessToken = accessToken != null;
            // Only a non-null, unexpired token makes the listener get the token string and user
            // id.
            boolean isAccessTokenValid = hasAccessToken && !accessToken.isExpired();
            if (isAccessTokenValid) {

                broadcastSessionOpened(accessToken.getToken(), accessToken.getUserId());
            }

        }

        @Override
        public void onCancel() {
            Log.d(TAG, "login Canceled");
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(TAG, "login Error");
            // Login errors go only to the provider listener, even when the login was started to
            // finish a stored share, so the share listener hears nothing in that case.
            broadcastFacebookException(e);
        }

    };
    private CallbackManager callbackManager;

    /**
     * Registered on every ShareDialog here and passed to ShareApi.share. actionCallback and
     * shareStory also call it directly with null arguments, so broadcastFacebookException can pass
     * null to the listener.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            if (shareListener != null) {
                shareListener.onShareCancelled();
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (shareListener != null) {
                shareListener.onShareError(sharing_failed);
            }
            broadcastFacebookException(error);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            if (shareListener != null) {
                // onShareResult only ever gets true from this class; failures go through
                // onShareError instead.
                shareListener.onShareResult(true);
            }
        }
    };

    /**
     * Attached to the imageUpload batch entry. The objectCreate entry reads that entry's result
     * through its batch name, not through this callback.
     */
    GraphRequest.Callback imageUploadCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            FacebookRequestError error = response.getError();
        }

    };
    /**
     * Errors from the objectCreate request are only logged here; what the share listener hears is
     * decided by actionCallback.
     */
    GraphRequest.Callback createObjectCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            FacebookRequestError error = response.getError();
            if (error != null) {
                Log.i(TAG, error.getErrorMessage());
            }
        }

    };
    /**
     * Handles the last request of the story batch, so it decides the share result: an error
     * response calls shareCallback.onError(null), and any other response calls onSuccess(null).
     */
    GraphRequest.Callback actionCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            if (response.getError() != null) {
                if (shareCallback != null)
                    shareCallback.onError(null);
            } else {
                JSONObject graphResponse;
                try {
                    graphResponse = response.getJSONObject();
                    // A null JSON body or a missing id throws here and is only logged; success is
                    // still reported after the try.
                    String postId = graphResponse.getString("id");
                } catch (Exception e) {
                    Log.i(TAG, "actionCallback error " + e.getMessage());
                }
                if (shareCallback != null)
                    shareCallback.onSuccess(null);
            }

        }

    };

    /**
     * Each is a single slot, and registering a new listener replaces the previous one. listener
     * receives session and SDK exception events, and shareListener receives share results.
     */
    FacebookProviderListener listener = null;
    FacebookSharingListener shareListener = null;

    /**
     * Holds the arguments of a share that has to wait for publish login, so handlePendingAction
     * can replay it on the same activity. bitmap has no constructor parameter; shareStoryUsingAPI
     * sets it directly.
     */
    private class AppSocialPendingAction {
        private Activity activity;
        private String description;
        private String title;
        private String shareURL;
        private String pictureURL;
        private Bitmap bitmap;
        private STORY_TYPE storyType;

        /**
         * Parameter order is title then description. The callers pass null as title and put their
         * text into description.
         */
        public AppSocialPendingAction(Activity activity, String title, String description, String shareURL, String picture, STORY_TYPE storyType) {
            this.activity = activity;
            this.description = description;
            this.title = title;
            this.shareURL = shareURL;
            this.pictureURL = picture;
            this.storyType = storyType;
        }

        public Activity getActivity() {
            return activity;
        }

        public String getDescription() {
            return description;
        }

        public String getShareURL() {
            return shareURL;
        }

        public String getPictureURL() {
            return pictureURL;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public STORY_TYPE getStoryType() {
            return storyType;
        }

        public String getTitle() {
            return title;
        }
    }


    /**
     * Only one share can wait at a time; a new stored share overwrites the earlier one.
     */
    private AppSocialPendingAction pendingShareAction = null;

    /**
     * handlePendingAction replays POST_PHOTO, POST_STATUS_UPDATE and POST_STORY; GET_FRIENDS, NONE
     * and any value without a case there do nothing.
     */
    private enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE, SEND_INVITATION, GET_FRIENDS, POST_STORY
    }

    private PendingAction pendingAction = PendingAction.NONE;

    private File photo = null;
    /**
     * img and caption hold the POST_PHOTO payload outside pendingShareAction, which supplies only
     * the activity when that share is replayed.
     */
    private Bitmap img = null;
    private String caption = null;

    /**
     * Private, so getInstance controls creation. If SDK setup throws, the error is swallowed and
     * callbackManager stays null, and onActivityResult will then throw.
     */
    private FacebookProvider() {
        // sdkInitialize must run before CallbackManager and LoginManager are used, and
        // callbackManager has to exist before loginCallback can be registered with it.
        try {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
            FacebookSdk.sdkInitialize(TheSira.getAppContext());
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        } catch (Exception e) {
        }

    }

    /**
     * The first call runs the constructor, which initializes the SDK and registers loginCallback;
     * later calls return that same object.
     */
    public static FacebookProvider getInstance() {
        if (facebookProvider == null) {
            facebookProvider = new FacebookProvider();

        }
        return facebookProvider;
    }

    public void requestFacebookLogin(Activity a) {
        try {
            // Requests only publish_actions and not the PERMISSIONS list; the result arrives at
            // loginCallback once onActivityResult is forwarded.
            LoginManager.getInstance().logInWithPublishPermissions(a, Arrays.asList(PUBLISH_PERMISSION));
            AccessToken.getCurrentAccessToken();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    public void requestFacebookLogout() {
        try {
            LoginManager.getInstance().logOut();
            // Session closed is broadcast right after logOut. If logOut throws, the broadcast is
            // skipped and the exception is swallowed.
            broadcastSessionClosed();
        } catch (Exception e) {
        }
    }

    public void registerShareListener(FacebookSharingListener l) {
        // Replaces any earlier listener, and passing null clears it; the null checks in
        // shareCallback then skip notification.
        shareListener = l;
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only when a current token exists and lists publish_actions; expiry is not checked
        // here.
        return accessToken != null && accessToken.getPermissions().contains(PUBLISH_PERMISSION);
    }

    private void handlePendingAction() {
        try {
            PendingAction previouslyPendingAction = pendingAction;
            // These actions may re-set pendingAction if they are still pending, but we assume they
            // will succeed.
            pendingAction = PendingAction.NONE;

            // POST_PHOTO and POST_STATUS_UPDATE clear pendingShareAction after replaying.
            // POST_STORY leaves it set, and shareStoryUsingAPI overwrites it only if publish
            // permission is still missing.
            switch (previouslyPendingAction) {
                case NONE:
                    break;
                case POST_PHOTO:
                    if (pendingShareAction != null) {
                        // Replays with the img and caption fields; pendingShareAction provides
                        // only the activity.
                        sharePhotoViaFacebook(pendingShareAction.getActivity(), img, caption);
                        pendingShareAction = null;
                    }
                    break;
                case POST_STATUS_UPDATE:
                    if (pendingShareAction != null) {
                        // The stored description is passed as shareViaFacebook's title parameter.
                        // That is where shareViaFacebook saved its title argument, so the text
                        // comes back unchanged.
                        shareViaFacebook(pendingShareAction.getActivity(), pendingShareAction.getDescription(), pendingShareAction.getShareURL(), pendingShareAction.getPictureURL());
                        pendingShareAction = null;
                    }
                    break;
                case GET_FRIENDS:
                    break;
                case POST_STORY:
                    shareStoryUsingAPI(pendingShareAction.getActivity(), pendingShareAction.getStoryType(), pendingShareAction.getBitmap(), pendingShareAction.getPictureURL());
                    break;
            }
        } catch (Exception e) {
            // Replay failures are only printed; neither listener is told.
            e.printStackTrace();
        }
    }

    /**
     * Tries the share dialog first, then a direct post when publish permission is held. Otherwise
     * it marks POST_PHOTO and notifies the share listener. Any exception reports
     * message_operation_failed.
     */
    public void sharePhotoViaFacebook(Activity a, Bitmap img, String description) {
        try {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(img)
                    .setUserGenerated(true).build();
            ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
            photos.add(photo);
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .setPhotos(photos).build();
            // Asks the SDK whether a dialog for photo content can be shown on this device.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                ShareDialog shareDialog = new ShareDialog(a);
                // Registering on the shared callbackManager routes this dialog's result to
                // shareCallback once the host forwards onActivityResult.
                shareDialog.registerCallback(callbackManager, shareCallback);
                shareDialog.show(content);
            } else if (hasPublishPermission()) {
                ShareApi.share(content, shareCallback);
            } else {
                // Stores the photo for replay but starts no login. The photo is posted only if
                // some later login succeeds while POST_PHOTO is still pending.
                pendingAction = PendingAction.POST_PHOTO;
                this.img = img;
                caption = description;
                pendingShareAction = new AppSocialPendingAction(a, null, description, null, null, STORY_TYPE.NONE);
                shareListener.onShareError(message_fb_not_installed);
            }
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onShareError(message_operation_failed);
            }
        }
    }

    /**
     * Shares a link with a fixed content title, and title becomes the content description; null
     * arguments are left unset. For example, title "Read" with a null link and picture builds
     * content with only the fixed title and the description "Read".
     */
    public void shareViaFacebook(Activity a, String title, String link, String picURL) {
        try {
            ShareLinkContent.Builder b = new ShareLinkContent.Builder().setContentTitle("Tha Sira");
            if (title != null)
                b.setContentDescription(title);
            if (link != null)
                b.setContentUrl(Uri.parse(link));
            if (picURL != null)
                b.setImageUrl(Uri.parse(picURL));
            ShareLinkContent content = b.build();
            // Falls back from dialog to direct post to a stored share plus publish login, in that
            // order.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareDialog shareDialog = new ShareDialog(a);
                shareDialog.registerCallback(callbackManager, shareCallback);
                shareDialog.show(content);
            } else if (hasPublishPermission()) {
                ShareApi.share(content, shareCallback);
            } else {
                pendingShareAction = new AppSocialPendingAction(a, null, title, link, picURL, STORY_TYPE.NONE);
                pendingAction = PendingAction.POST_STATUS_UPDATE;
                // The share is replayed only from loginCallback.onSuccess; a cancelled or failed
                // login leaves it stored until the next successful login.
                LoginManager.getInstance().logInWithPublishPermissions(a, Arrays.asList(PUBLISH_PERMISSION));
            }
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onShareError(message_operation_failed);
            }
        }
    }

    /**
     * Passes the three values unchanged to the one callbackManager that both LoginManager and
     * every ShareDialog here registered with.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Always takes the dialog route; type is passed on but shareStoryUsingDialog does not read it.
     * On an exception, shareCallback.onError(null) sends sharing_failed to the share listener and
     * null to the provider listener.
     */
    public void shareStory(Activity a, STORY_TYPE type, String title, String storyURL, Bitmap bitmap) {
        try {
            shareStoryUsingDialog(a, type, storyURL, title, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            if (shareCallback != null)
                shareCallback.onError(null);
        }
    }

    /**
     * Builds a thesira:buy action around an episode object with a fixed og:title, title as
     * og:description and storyURL as og:url. A non-null bitmap only turns on a photo taken from a
     * fixed image URL; the bitmap's pixels are not sent.
     */
    private void shareStoryUsingDialog(Activity a, STORY_TYPE type, String storyURL, String title, Bitmap bitmap) {
        ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder()
                .putString("og:type", "thesira:episode")
                .putString("og:title", "The Sira Title")
                .putString("og:description", title)
                .putString("og:url", storyURL);
        SharePhoto photo = null;
        if (bitmap != null)
            photo = new SharePhoto.Builder()
                    .setImageUrl(
                            Uri.parse("http://a5.mzstatic.com/us/r30/Purple1/v4/20/0e/93/200e9344-fae7-2f15-74d7-8c26e2c94dc8/screen640x640.jpeg"))
                    .setUserGenerated(true)
                    .build();

        ShareOpenGraphAction.Builder actionBuilder = new ShareOpenGraphAction.Builder();
        actionBuilder
                .setActionType("thesira:buy")
                .putBoolean("fb:explicitly_shared", true);

        if (photo != null)
            objectBuilder.putPhoto("og:image", photo);

        ShareOpenGraphObject episode = objectBuilder.build();
        ShareOpenGraphAction action = actionBuilder.putObject("episode", episode).build();
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setAction(action)
                .setPreviewPropertyName("episode")
                .build();

        ShareDialog dialog = new ShareDialog(a);
        dialog.registerCallback(callbackManager, shareCallback);
        // Shown only in WEB mode and only if canShow accepts the content; otherwise nothing is
        // shown and neither listener is called.
        if (dialog.canShow(content, ShareDialog.Mode.WEB))
            dialog.show(content, ShareDialog.Mode.WEB);

    }

    /**
     * Without publish permission, saves the request as POST_STORY and starts a login, and
     * loginCallback later replays it with the same arguments. With permission, it sends one async
     * batch: an optional image upload, object creation, then an action that refers to the new
     * object by batch name.
     */
    public void shareStoryUsingAPI(Activity a, STORY_TYPE type, Bitmap bitmap, String url) {
        // Read before the permission check; the image request uses this token, while the later
        // requests read the current token again.
        AccessToken token = AccessToken.getCurrentAccessToken();

        if (!hasPublishPermission()) {
            pendingAction = PendingAction.POST_STORY;
            pendingShareAction = new AppSocialPendingAction(a, null, null, null, url, type);
            pendingShareAction.bitmap = bitmap;
            LoginManager.getInstance().logInWithPublishPermissions(a, Arrays.asList(PUBLISH_PERMISSION));
            return;
        }

        try {
            GraphRequestBatch batch = new GraphRequestBatch();
            // Adds the upload entry only when a bitmap is given, but the object refers to it only
            // when getStoryObject gets addImage true, which happens in the default branch.
            if (bitmap != null) {
                Bundle uploadImageParams = new Bundle();
                uploadImageParams.putParcelable("file", bitmap);

                // Upload an image for our object.
                GraphRequest imageRequest = new GraphRequest(token, "me/staging_resources",
                        uploadImageParams, HttpMethod.POST, imageUploadCallback);
                imageRequest.setBatchEntryName("imageUpload");
                batch.add(imageRequest);
            }

            // This first value is replaced in every switch branch, because default covers every
            // type without its own case.
            JSONObject object = getStoryObject(STORY_TYPE.BOOK, false, url, "story title", "Story desc", "http://google.com");

            String postURL = "";
            String actionURL = "";
            String fieldName = "";
            switch (type) {
                case WIN:
                    object = getStoryObject(STORY_TYPE.WIN, false, url, "won story title", "won Story desc", "http://google.com");
                    postURL = "me/objects/game";
                    actionURL = "me/demo_api_test:win";
                    fieldName = "game";
                    break;
                case BOOK:
                    object = getStoryObject(STORY_TYPE.BOOK, false, url, "book story title", "book Story desc", "http://google.com");
                    postURL = "me/objects/books.book";
                    actionURL = "me/books.reads";
                    fieldName = "book";
                    break;
                // LOSSE has no statements and falls into default. For example, LOSSE gives postURL
                // "me/objects/episode", actionURL "me/thesira:buy" and fieldName "episode", with
                // the uploaded image as the object's image.
                case LOSSE:

                default:
                    object = getStoryObject(STORY_TYPE.NONE, true, url, "Sira Title", "Sira Descreption", "http://google.com");
                    postURL = "me/objects/episode";
                    actionURL = "me/thesira:buy";
                    fieldName = "episode";
                    break;
            }


            // Create an object
            Bundle objectParams = new Bundle();
            objectParams.putString("object", object.toString());
            GraphRequest objectRequest =
                    new GraphRequest(AccessToken.getCurrentAccessToken(), postURL, objectParams,
                            HttpMethod.POST, createObjectCallback);
            objectRequest.setBatchEntryName("objectCreate");
            batch.add(objectRequest);

            // Create an action referencing the created object and its image. The action needs
            // to be explicitly shared to appear in the feed.
            Bundle actionParams = new Bundle();
            // The batch fills this placeholder with the id returned by the objectCreate entry, so
            // this request must stay after objectRequest and the entry names must match.
            actionParams.putString(fieldName, "{result=objectCreate:$.id}");
            actionParams.putString("fb:explicitly_shared", "true");
            // Filled the same way from the image field returned by objectCreate.
            actionParams.putString("image[0][url]", "{result=objectCreate:$.image}");
            actionParams.putString("image[0][user_generated]", "true");

            GraphRequest actionRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), actionURL,
                    actionParams, HttpMethod.POST, actionCallback);

            batch.add(actionRequest);

            // Returns at once; the results arrive on the three callbacks. Exceptions while the
            // batch is being built are only logged, and no listener is told.
            batch.executeAsync();
        } catch (Exception e) {
            Log.i(TAG, "JSON error " + e.getMessage());
        }


    }

    /**
     * objectUrl is the object's own URL, while url is its image unless addImage asks for the uploaded
     * image. Only WIN sets a type, and only BOOK adds data. JSON errors are swallowed, so a partly
     * filled object can be returned.
     */
    private JSONObject getStoryObject(STORY_TYPE type, boolean addImage, String url, String title, String description, String objectUrl) {
        JSONObject object = new JSONObject();
        try {
            if (addImage) {
                // The batch replaces this placeholder with the uri returned by the imageUpload
                // entry.
                object.put("image", "{result=imageUpload:$.uri}");
            } else
                object.put("image", url);
            object.put("title", title);
            object.put("url", objectUrl);
            object.put("description", description);
            switch (type) {
                case WIN:
                    object.put("type", GAME_TYPE);
                    break;
                case LOSSE:
                    break;
                case BOOK:
                    JSONObject data = new JSONObject();
                    data.put("isbn", "0-553-57340-3");
                    object.put("data", data);
                    break;
                case NONE:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Single slot: a second registration replaces the first, and unregisterListener sets it back
     * to null.
     */
    public void registerListener(FacebookProviderListener listener) {
        try {
            this.listener = listener;

        } catch (Exception e) {
        }

    }

    public void unregisterListener() {
        try {

            listener = null;
        } catch (Exception e) {
        }

    }

    /**
     * Exceptions thrown by the listener are swallowed here, so a failing listener cannot break
     * login handling.
     */
    private void broadcastSessionOpened(String token, String userId) {
        try {
            if (listener != null) {
                listener.onFacebookSessionOpened(token, userId);
            }
        } catch (Exception e) {
        }

    }

    private void broadcastSessionClosed() {
        try {
            if (listener != null) {
                listener.onFacebookSessionClosed();
            }
        } catch (Exception e) {
        }

    }

    /**
     * exception can be null when this is reached through a direct shareCallback.onError(null)
     * call.
     */
    private void broadcastFacebookException(Exception exception) {
        try {
            if (listener != null) {
                listener.onFacebookException(exception);

            }
        } catch (Exception e) {
        }

    }

    private static final String WON_URL = "me/demo_api_test:win";
    private static final String GAME_URL = "me/objects/game";
    private static final String READS_URL = "me/books.reads";
    private static final String BOOK_URL = "me/objects/books.book";
    private static final String facebook_id = "YOUR_FACEBOOK_APP_ID";
    private static final String facebook_app_name = "The Sira";

    /**
     * Reads the current token's permissions directly, so a current access token must exist before
     * this is called. When permission is missing, it only starts a login and stores nothing, so
     * the story is not posted after that login.
     */
    private void handleAnnounce(Activity a) {
        if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            List<String> permissions = new ArrayList<String>();
            permissions.add("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(a, permissions);
        } else {
            ShareApi.share(getStory(), shareCallback);
        }
    }

    static String url = "https://itunes.apple.com/us/app/sira-story-prophet-muhammad/id998179353";

    /**
     * Builds an episode object with a fixed title and description, the static url as og:url and
     * the bundled drawable as its photo. It wraps that object in a thesira:buy action marked
     * explicitly shared; the bitmap is decoded again on each call.
     */
    public static ShareOpenGraphContent getStory() {
        ShareOpenGraphObject.Builder b = new ShareOpenGraphObject.Builder()
                .putString("og:type", "thesira:episode")
                .putString("og:title", "just title")
                .putString("og:description", "just descreption")
                .putString("og:url", url)
                .putPhoto("og:image", getPhoto());
                ShareOpenGraphObject episode = b.build();
        final ShareOpenGraphAction.Builder actionBuilder = new ShareOpenGraphAction.Builder();
        actionBuilder.setActionType("thesira:buy");
        actionBuilder.putObject("episode", episode);
        actionBuilder.putString("fb:explicitly_shared", "true");
        ShareOpenGraphAction action = actionBuilder.build();

        return new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("episode")
                .setAction(action)
                .build();
    }

    /**
     * Decodes the bundled drawable as ARGB_8888 on every call; nothing is cached.
     */
    private static SharePhoto getPhoto() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap image = BitmapFactory.decodeResource(TheSira.getAppContext().getResources(),
                R.drawable.facebookimageshare_ar, options);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setUserGenerated(true)
                .build();
        return photo;
    }

    /**
     * Fixed link content that points at the static url, with a fixed title, description and image
     * address.
     */
    private static ShareLinkContent getLinkContent() {
        return new ShareLinkContent.Builder()
                .setContentTitle("Just Title")
                .setContentDescription("just Descreption ")
                .setContentUrl(Uri.parse(url))
                .setImageUrl(Uri.parse("http://media.example/images/about.jpg"))
                .build();
    }

    /**
     * Same decode as getPhoto, but it returns the raw bitmap for callers that build their own
     * share content.
     */
    public static Bitmap getBitMap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap image = BitmapFactory.decodeResource(TheSira.getAppContext().getResources(),
                R.drawable.facebookimageshare_ar, options);
        return image;
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate of the package; a missing package or
     * algorithm is silently ignored.
     */
    private static void logHashKey() {
        try {
            PackageInfo info = TheSira.getAppContext().getPackageManager().getPackageInfo("ae.branorio.TheSira", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("****KeyHash:*******", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
    }

    /**
     * A login-recoverable error is handed to LoginManager.resolveError on the current activity,
     * and no dialog is shown. Every other case, including a null response, shows an alert whose
     * text is the SDK user message when present, or else a fixed text. For example, a TRANSIENT
     * error without a user title or message gives the title "FaceBook Error" and the message
     * "fb_error_transient".
     */
    public static void handleFacebookError(GraphResponse response) {
        FacebookRequestError error = response != null ? response
                .getError() : null;
        String errorType;
        if (error == null) {
            errorType = error_dialog_default_text;
        } else {
            switch (error.getCategory()) {
                case LOGIN_RECOVERABLE:
                    LoginManager.getInstance().resolveError(TheSira.getCurrentAcivity(), response);
                    return;
                case TRANSIENT:
                    errorType = fb_error_transient;
                    break;
                case OTHER:
                default:
                    errorType = fb_error_unknown;
                    break;
            }
        }
        String userTitle = error != null ? error.getErrorUserTitle() : null;
        String userMessage = error != null ? error.getErrorUserMessage() : null;
        String errorMessage = (userMessage != null) ? userMessage : errorType;
        // Uses the current activity rather than the static context field, because AlertDialog
        // needs an activity context to show.
        Context context = TheSira.getCurrentAcivity();
        String title = userTitle;
        if (title == null)
            title = fb_error_dialog_title;
        new AlertDialog.Builder(context).setPositiveButton(fb_error_dialog_button_text,
                null).setTitle(title).setMessage(errorMessage).show();
    }

    /**
     * Returns true when the package manager finds the named package; NameNotFoundException means
     * it is not installed.
     */
    public static boolean isFacebookAppInstalled() {
        boolean appInstalled = false;
        try {
            TheSira.getAppContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }
}
