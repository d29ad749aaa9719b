/*
 * Exercises ParseHelper's static calls end to end under HostRunner, against ParseServer and
 * Engine, which record each request and delegate call. Each test calls ParseHelper, waits with
 * Host.waitFor until the recorded effect appears, then asserts on the requests sent, on the
 * installation's fields on the server and on the Engine delegates called. Main-looper work is run
 * by idling the shadow Looper.
 */
package ae.branorio.TheSira.Parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.branorio.TheSira.util.CacheProvider;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.engine.Engine;
import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.parse.ParseServer;

@RunWith(HostRunner.class)
public class ParseHelperTest {

    /**
     * Latest recorded request to the named cloud function, or null when none was made.
     */
    private static JSONObject lastCall(String function) {
        List<JSONObject> calls = ParseServer.calls(function);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Test
    public void pushIsShownOnlyWhileNotificationsAreEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"A new episode is out\"}");
        ParseHelper.registerNotifiction();
        app.sendBroadcast(push);
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());

        ParseHelper.unregisterNotifiction();
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 1: after unregistering, the same push adds no notification.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void addChannelSubscribesAndDropsTheOtherLanguage() throws Exception {
        ParseHelper.addChannel("English");
        Host.waitFor(() -> "[\"English\"]".equals(String.valueOf(ParseServer.installation().optJSONArray("channels"))));
        ParseHelper.addChannel("Arabic");
        // Adding Arabic leaves only Arabic in the channels, so the other language is dropped.
        Host.waitFor(() -> "[\"Arabic\"]".equals(String.valueOf(ParseServer.installation().optJSONArray("channels"))));
    }

    @Test
    public void episodeTagsAreOneBasedAndAStartKeepsThem() throws Exception {
        // addReadTag and addBuyTag take a zero-based index while getReadState and getBuyState take
        // a one-based number: index 2 sets READ_EPISODE03, which getReadState(3) reads, and index
        // 3 sets BUY_EPISODE04 and a false READ_EPISODE04.
        ParseHelper.addReadTag(0, true);
        ParseHelper.addReadTag(2, true);
        ParseHelper.addReadTag(3, false);
        ParseHelper.addBuyTag(3, true);
        assertTrue(ParseHelper.getReadState(3));
        assertFalse(ParseHelper.getReadState(4));
        assertTrue(ParseHelper.getBuyState(4));

        ParseHelper.initEpisodes();
        Host.waitFor(() -> ParseServer.installation().optBoolean("READ_EPISODE03")
                && ParseServer.installation().optBoolean("BUY_EPISODE04"));
        // The tag set before initEpisodes is still there, both locally and on the server.
        assertTrue(ParseInstallation.getCurrentInstallation().getBoolean("READ_EPISODE01"));
        assertTrue(ParseServer.installation().getBoolean("READ_EPISODE01"));
    }

    @Test
    public void checkVersionTellsTheEngineWhatTheServerAsks() throws Exception {
        // App version 2.3 is below both latest and resetCacheBelow, so both delegates fire; with
        // resetCacheBelow at 1.0 only the update delegate fires, and with latest at 2.3 neither
        // does.
        ParseServer.data.getJSONObject("version").put("latest", "3.0").put("resetCacheBelow", "3.0");
        ParseHelper.checkVersion();
        Host.waitFor(() -> Engine.calls("delegateResetCache").size() == 1);
        assertEquals(1, Engine.calls("delegateShouldUpdate").size());
        assertEquals("2.3", lastCall("checkVersion").getString("version"));

        ParseServer.data.getJSONObject("version").put("resetCacheBelow", "1.0");
        ParseHelper.checkVersion();
        Host.waitFor(() -> Engine.calls("delegateShouldUpdate").size() == 2);
        assertEquals(1, Engine.calls("delegateResetCache").size());

        ParseServer.data.getJSONObject("version").put("latest", "2.3");
        ParseHelper.checkVersion();
        Host.waitFor(() -> ParseServer.calls("checkVersion").size() == 3);
        // A call that must not happen cannot be waited for, so late work gets 200 ms and the main
        // looper runs before the count is checked as unchanged.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Engine.calls("delegateShouldUpdate").size());
    }

    @Test
    public void registerUserSendsTheDeviceId() throws Exception {
        // The device id is read from the secure settings' ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        ParseHelper.registerUser();
        Host.waitFor(() -> ParseServer.udids.contains("device-42"));
    }

    @Test
    public void inviteLinkComesFromTheBackendConstants() throws Exception {
        ParseHelper.getInviteLink();
        Host.waitFor(() -> Engine.calls("delegateInviteLink").size() == 1);
        assertEquals("http://127.0.0.1/sira/invite", Engine.calls("delegateInviteLink").get(0)[0]);
    }

    @Test
    public void lastReadDateIsTheServerDate() throws Exception {
        long before = System.currentTimeMillis();
        ParseHelper.saveLastReadDate();
        Host.waitFor(() -> ParseServer.installation().has("lastReadDate"));
        // The date arrives as float milliseconds; at this size a float is exact only to 131072 ms
        // (2^17), so the 300000 ms tolerance also absorbs that rounding.
        float told = (Float) Engine.calls("delegateLastReadDate").get(0)[0];
        assertEquals(before, told, 300000);
        assertEquals(told, CacheProvider.getInstance().getLastReadDate(), 0);
        // The server stores the date with the Date type marker, not as a plain number.
        assertEquals("Date", ParseServer.installation().getJSONObject("lastReadDate").getString("__type"));
    }

    @Test
    public void packagesAndTheirTimeStamps() throws Exception {
        ParseHelper.fetchPackages();
        Host.waitFor(() -> Engine.calls("delegatePackages").size() == 1);
        Object[] told = Engine.calls("delegatePackages").get(0);
        assertEquals(2, told[0]);
        ParseObject first = ((List<ParseObject>) told[1]).get(0);
        assertEquals("Episode 2", first.getString("name"));
        // The literal is a float, so the expected value is the millisecond time rounded to float
        // precision.
        assertEquals(1519898400000f, ParseHelper.getTimeStamp(first), 0);
    }

    @Test
    public void messagesAreFetchedForTheLanguageAndEpisodeStates() throws Exception {
        // Each episode's state is sent as read 2, bought but unread 1, neither 0; here episode 1
        // is read, 2 bought and 3 neither, giving ep01=2, ep02=1 and ep03=0.
        Engine.language = "Arabic";
        ParseHelper.addReadTag(0, true);
        ParseHelper.addReadTag(1, false);
        ParseHelper.addBuyTag(1, true);
        ParseHelper.addReadTag(2, false);
        ParseHelper.addBuyTag(2, false);
        ParseHelper.fetchMessages();
        ParseHelper.fetchYahiaMessage();
        ParseHelper.fetchMarchentMessage();
        // The three fetches may finish in any order, so their calls are counted together.
        Host.waitFor(() -> Engine.calls("delegateMessges").size() + Engine.calls("delegateYahiaMsg").size()
                + Engine.calls("delegateMarchentMsg").size() == 3);
        List<ParseObject> messages = (List<ParseObject>) Engine.calls("delegateYahiaMsg").get(0)[1];
        assertEquals("m2", messages.get(0).getObjectId());
        assertEquals(1, Engine.calls("delegateMarchentMsg").get(0)[0]);
        for (JSONObject sent : ParseServer.calls("getMessages")) {
            assertEquals("Arabic", sent.getString("channel"));
            assertEquals(2, sent.getInt("ep01"));
            assertEquals(1, sent.getInt("ep02"));
            assertEquals(0, sent.getInt("ep03"));
            assertEquals("Date", sent.getJSONObject("lastReadDate").getString("__type"));
        }

        Engine.language = "French";
        ParseHelper.fetchMessages();
        // Replacing Messages with a non-list makes the French fetch fail, and delegateMessges
        // keeps its single earlier call.
        ParseServer.data.put("Messages", "not a list");
        Host.waitFor(() -> Engine.calls("delegateFetchMsgFail").size() == 1);
        assertEquals(1, Engine.calls("delegateMessges").size());
    }

    @Test
    public void deviceTokenIsLogged() throws Exception {
        // The token comes from the push service, which the host does not have.
        Method setDeviceToken = ParseInstallation.class.getDeclaredMethod("setDeviceToken", String.class);
        // setDeviceToken is not public, so it is opened by reflection.
        setDeviceToken.setAccessible(true);
        setDeviceToken.invoke(ParseInstallation.getCurrentInstallation(), "token-7");
        ParseHelper.getDeviceToken();
        boolean logged = false;
        // Passes if any debug entry under the PARSE_HELPER tag is exactly the token.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PARSE_HELPER")) {
            logged |= item.type == Log.DEBUG && "token-7".equals(item.msg);
        }
        assertTrue(logged);
    }
}
