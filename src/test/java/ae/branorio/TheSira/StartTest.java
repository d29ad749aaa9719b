/*
 * Checks the game activity `testapp` through its lifecycle under the Robolectric-based
 * `HostRunner`, with stubbed engine, Parse server, billing and tracking services. The tests cover
 * start-up wiring, immersive re-hiding after focus returns, and teardown. They also cover
 * low-memory forwarding, the phone-state permission paths and the routing of activity results to
 * Facebook and Twitter. Each test builds its own activity, but the checks read process-wide
 * singletons (`TheSira`'s current activity, `MobileAppTracker`, `PurchaseMgr`, `CacheProvider`)
 * and stub recorders such as `Engine.calls`. That is why state left by earlier tests in the same
 * process, like the SDK's session map, is cleared first.
 */
package ae.branorio.TheSira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.branorio.TheSira.purchase.manager.PurchaseMgr;
import ae.branorio.TheSira.social.FacebookProvider;
import ae.branorio.TheSira.social.FacebookProviderListener;
import ae.branorio.TheSira.util.CacheProvider;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.mobileapptracker.MobileAppTracker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.engine.Engine;
import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.parse.ParseServer;

@RunWith(HostRunner.class)
public class StartTest {

    /**
     * The three immersive flags together; visibility is always compared masked by this value, so
     * other bits the activity or framework sets do not affect the checks.
     */
    private static final int HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void startSetsUpTheAppAndDestroyTearsDown() throws Exception {
        // Debug mode plus `APP_EVENTS` logging makes the SDK write event names to the log, which
        // `ShadowLog` captures for the activation check further down.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // A new process: the SDK keeps the sessions that earlier tests started, and logs one activation in five minutes.
        Field sessions = Class.forName("com.facebook.appevents.AppEventsLogger$PersistedAppSessionInfo").getDeclaredField("appSessionInfoMap");
        // Reflection must be allowed past the field's access modifier before it can be read on the
        // class (a `null` receiver, since the field is static).
        sessions.setAccessible(true);
        // The map may not exist yet in a fresh process; clearing it when present makes the coming
        // resume count as a new activation rather than one already logged.
        if (sessions.get(null) != null) ((Map<?, ?>) sessions.get(null)).clear();
        // `setup()` drives create, start, post-create, resume and visible, so everything checked
        // below is what a normal launch leaves behind.
        ActivityController<testapp> controller = Robolectric.buildActivity(testapp.class).setup();
        testapp activity = controller.get();
        // Start-up writes the Parse installation asynchronously; the wait ends only once it holds
        // `BUY_EPISODE01` as true and has a `READ_EPISODE07` key at all, whatever its value.
        Host.waitFor(() -> {
            JSONObject installation = ParseServer.installation();
            return installation != null && installation.optBoolean("BUY_EPISODE01") && installation.has("READ_EPISODE07");
        });
        // The engine's GL surface must be the first child of the content frame, i.e. the
        // activity's root view.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Keep-screen-on is tested as a single bit of the window flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View decor = activity.getWindow().getDecorView();
        assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
        // Resume registers this activity as the current one; pause is expected to clear it again.
        assertSame(activity, TheSira.getCurrentAcivity());
        // One launch means exactly one tracked session; a second session would show a repeated
        // session start.
        assertEquals(1, MobileAppTracker.getInstance().sessions);
        PurchaseMgr purchases = (PurchaseMgr) PurchaseMgr.getInstance();
        // Prices come from an asynchronous product query, and an unknown or not-yet-loaded product
        // answers with an empty string, so a non-empty price means the products are loaded.
        Host.waitFor(() -> !purchases.getPriceForProduct("ae.branorio.thesira.all").isEmpty());
        // The first resume logs the app's activation to App Events.
        Host.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("fb_mobile_activate_app")));

        // Bars shown while the focus was away are hidden again 300 ms after it returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Clearing every flag stands in for the bars having been shown while the window lacked
        // focus.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        // At 299 ms the bars must still be visible and at 300 ms hidden, which pins the delay to
        // exactly 300 ms rather than just "eventually".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(0, decor.getSystemUiVisibility() & HIDDEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

        // After pause no activity is current, so code reading `TheSira.getCurrentAcivity()` must
        // handle `null`.
        controller.pause();
        assertNull(TheSira.getCurrentAcivity());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted while the activity still exists; the count afterwards shows that
        // destroying the activity cancels it.
        notifications.notify(7, new Notification());
        controller.stop().destroy();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void lowMemoryReachesTheEngine() {
        // The activity must pass the system's low-memory call on to the engine exactly once.
        Robolectric.buildActivity(testapp.class).setup().get().onLowMemory();
        assertEquals(1, Engine.calls("delegateOnLowMemory").size());
    }

    @Test
    public void grantedPhoneStateGivesTrackingTheDeviceId() {
        testapp activity = Robolectric.buildActivity(testapp.class).setup().get();
        // With no rationale needed, launch requests `READ_PHONE_STATE` straight away, and the
        // tracker has no device id until the user answers.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(MobileAppTracker.getInstance().deviceId);

        // The grant and the telephony device id are set before the callback, because the result
        // handler reads the id from the telephony service when told the permission was granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Request code 0 is what the result handler is given here; only the permission and grant
        // arrays vary between these tests.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("356938035643809", MobileAppTracker.getInstance().deviceId);
    }

    @Test
    public void rationaleDialogAllowsOrDenies() {
        // With the rationale flag set, launch must explain first and ask only after the user
        // agrees.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        testapp activity = Robolectric.buildActivity(testapp.class).setup().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        // The rationale dialog cannot be dismissed by back or outside taps, so the user must press
        // one of its buttons.
        assertFalse(shadowOf(rationale).isCancelable());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's permission request runs on the main looper, so it must be idled
        // before the request is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A second activity shows a fresh rationale dialog, this time for the deny path; the toast
        // text is still looked up through the first activity's resources.
        Robolectric.buildActivity(testapp.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Denying from the rationale dialog shows the "denied" toast and leaves the tracker
        // without a device id.
        assertEquals(activity.getString(R.string.permission_phone_state_denied), ShadowToast.getTextOfLatestToast());
        assertNull(MobileAppTracker.getInstance().deviceId);
    }

    @Test
    public void refusedForGoodShowsNeverAskAgain() {
        testapp activity = Robolectric.buildActivity(testapp.class).setup().get();
        // Here the rationale flag is left unset, so a denial counts as refused for good and shows
        // the never-ask-again toast instead of the plain denied one.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_phone_state_never_askagain), ShadowToast.getTextOfLatestToast());
        assertNull(MobileAppTracker.getInstance().deviceId);
    }

    @Test
    public void activityResultsReachFacebookAndTwitter() {
        testapp activity = Robolectric.buildActivity(testapp.class).setup().get();
        final List<Exception> errors = new ArrayList<Exception>();
        // The listener only records exceptions; session open and close are ignored because this
        // test checks that the result reached Facebook at all.
        FacebookProvider.getInstance().registerListener(new FacebookProviderListener() {
            public void onFacebookSessionOpened(String token, String id) {
            }

            public void onFacebookSessionClosed() {
            }

            public void onFacebookException(Exception exception) {
                errors.add(exception);
            }
        });
        // Clearing the current activity first shows that an activity result makes this activity
        // current again.
        TheSira.setCurrentAcivity(null);
        // The Facebook SDK's login request code, answered without data.
        activity.onActivityResult(64206, Activity.RESULT_OK, null);
        // A Facebook login result without data is turned into exactly one exception for the
        // listener.
        assertEquals(1, errors.size());
        assertSame(activity, TheSira.getCurrentAcivity());

        // Request code 140 with OAuth token extras is Twitter's login result; it must store the
        // token in `CacheProvider` and mark the user logged in.
        activity.onActivityResult(140, Activity.RESULT_OK,
                new Intent().putExtra("oauth_token", "tw-token").putExtra("oauth_token_secret", "tw-secret"));
        assertTrue(CacheProvider.getInstance().IsUserLoggedIn());
        assertEquals("tw-token", CacheProvider.getInstance().getAccessToken());
    }
}
