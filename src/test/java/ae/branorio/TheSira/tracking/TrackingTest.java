/*
 * Checks what TrackingManager hands to the analytics stub and where an install-referrer broadcast
 * ends up: hits are read from the stub Tracker's static list in send order, and referrers from the
 * static lists of both stub receivers.
 */
package ae.branorio.TheSira.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class TrackingTest {

    @Before
    public void clearHits() {
        // The list is static and outlives each test, so without this the counts and indexes below
        // would include earlier hits.
        Tracker.hits.clear();
    }

    @Test
    public void screensEventsAndPurchasesAreSentToAnalytics() {
        TrackingManager.sendScreen("");
        TrackingManager.sendScreen("Episodes");
        TrackingManager.sendEvent(null, "Buy", null);
        TrackingManager.trackPurchase("order-1", "All episodes", "ae.branorio.thesira.all", 14.99, "USD", "category");

        // Five calls give four hits because the empty screen name adds none, so the order is the
        // Episodes screen, then the event, then the purchase as a transaction hit followed by an
        // item hit.
        assertEquals(4, Tracker.hits.size());
        assertEquals("Episodes", Tracker.hits.get(0).get("screenName"));
        Map<String, String> event = Tracker.hits.get(1);
        // Null category and label are expected to arrive as empty strings.
        assertEquals("", event.get("category"));
        assertEquals("Buy", event.get("action"));
        assertEquals("", event.get("label"));
        Map<String, String> transaction = Tracker.hits.get(2);
        Map<String, String> item = Tracker.hits.get(3);
        assertEquals("transaction", transaction.get("hitType"));
        assertEquals("14.99", transaction.get("revenue"));
        assertEquals("item", item.get("hitType"));
        assertEquals("order-1", item.get("transactionId"));
        assertEquals(transaction.get("transactionId"), item.get("transactionId"));
        assertEquals("ae.branorio.thesira.all", item.get("sku"));
    }

    @Test
    public void installReferrerReachesBothTrackers() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store"));
        // Idling the main looper delivers the queued broadcast to the receivers before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InstallReceiver.referrers.contains("utm_source=store"));
        assertTrue(com.mobileapptracker.Tracker.referrers.contains("utm_source=store"));
    }
}
