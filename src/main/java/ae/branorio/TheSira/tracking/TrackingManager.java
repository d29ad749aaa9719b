/*
 * Sends Google Analytics screen views, events and in-app purchase transactions through one lazily
 * built Tracker. getDefaultTracker creates the tracker from the app_tracker XML configuration on
 * first use and caches it in mTracker. sendScreen and trackPurchase assign that field themselves,
 * and sendScreen clears it afterwards, so the next call builds a tracker anew. Errors go to
 * PurchaseMgr.print rather than being thrown.
 */
package ae.branorio.TheSira.tracking;

import ae.branorio.TheSira.R;
import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.purchase.manager.PurchaseMgr;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class TrackingManager {

    public static final String TAG = "TrackingManager";
    /**
     * Holds the last non-empty name passed to sendScreen.
     */
    static String currentScreen;
    private static Tracker mTracker;

    /**
     * Synchronized, so concurrent first calls build a single tracker. If creation throws, the
     * message is printed and null is returned, and the next call tries again.
     */
    public synchronized static Tracker getDefaultTracker() {

        if (mTracker == null) {

            try {

                mTracker = GoogleAnalytics.getInstance(TheSira.getAppContext())
                        .newTracker(R.xml.app_tracker);

                // Turns on verbose SDK logging each time a tracker is created.
                GoogleAnalytics.getInstance(TheSira.getAppContext()).getLogger()
                        .setLogLevel(Logger.LogLevel.VERBOSE);
                
            } catch (Exception e) {
                PurchaseMgr.print(TAG, e.getMessage());
            }

        }

        return mTracker;
    }

    public static void sendScreen(String screen) {

        // Null or empty names send nothing and leave currentScreen unchanged.
        if (screen == null || screen.isEmpty()) {
            return;
        }

        currentScreen = screen;

        PurchaseMgr.print(TAG, "sendScreen name: " + screen);

        mTracker = TrackingManager.getDefaultTracker();
        if (mTracker != null) {
            try {

                mTracker.setScreenName(screen);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            } catch (Exception e) {
                PurchaseMgr.print(TAG, e.getMessage());
            }
        }

        mTracker = null;
    }

    /**
     * Null arguments become empty strings, so a hit is still sent. For example, sendEvent("video",
     * null, null) sends category "video" with an empty action and label. Unlike the other senders,
     * this method does not catch an exception thrown by send.
     */
    public static void sendEvent(String category, String action, String label) {

        if (category == null) {
            category = "";
        }

        if (action == null) {
            action = "";
        }

        if (label == null) {
            label = "";
        }

        Tracker tracker = TrackingManager.getDefaultTracker();

        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }

    }

    public static void trackPurchase(String orderId, String itemName, String iid,
                                     double subTotal, String currency, String category) {

        // One purchase sends two hits keyed by orderId: first a transaction carrying the revenue,
        // then one item with quantity 1 whose price is the same subTotal.
        mTracker = TrackingManager.getDefaultTracker();

        if (mTracker != null) {
            try {

                mTracker.send(new HitBuilders.TransactionBuilder()
                                .setTransactionId(orderId)
                                .setRevenue(subTotal)
                                .setCurrencyCode(currency)
                                .setAffiliation("InApp")
                        .build());

                mTracker.send(new HitBuilders.ItemBuilder()
                        .setTransactionId(orderId)
                        .setCurrencyCode(currency)
                        .setPrice(subTotal)
                        .setName(itemName)
                        .setSku(iid)
                        .setQuantity(1)
                        .setCategory(category)
                        .build());

            } catch (Exception e) {
                PurchaseMgr.print(TAG, e.getMessage());
            }
        }

    }

}
