/*
 * Exercises `PurchaseMgr` against a stub billing service after an activity launch has loaded the
 * product list. The tests cover price lookups, buys that fail, a successful purchase reported to
 * the engine and trackers, restore paths and the purchase log. A paid purchase is simulated by
 * filling `purchaseData` and calling the purchase-finished listener directly; results are read
 * from `Engine.calls`, the `MobileAppTracker` singleton and the static `Tracker.hits` recorder.
 */
package ae.branorio.TheSira.purchase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ae.branorio.TheSira.Parse.ParseHelper;
import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.purchase.util.IabResult;
import ae.branorio.TheSira.testapp;
import ae.branorio.TheSira.util.CacheProvider;

import android.os.Bundle;

import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.billing.BillingService;
import stubs.engine.Engine;
import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class PurchaseMgrTest {

    private static final String ALL = "ae.branorio.thesira.all";
    private PurchaseMgr purchases;

    @Before
    public void start() throws Exception {
        // Each test launches the activity and waits until the asynchronous product query has
        // filled in a price, so all lookups below see loaded products.
        Robolectric.buildActivity(testapp.class).setup();
        purchases = (PurchaseMgr) PurchaseMgr.getInstance();
        Host.waitFor(() -> !purchases.getPriceForProduct(ALL).isEmpty());
    }

    @Test
    public void pricesAnswerFromTheLoadedProducts() {
        assertEquals("$14.99", purchases.getPriceForProduct(ALL));
        assertEquals(7.49, purchases.getPriceAmmountForProd("ae.branorio.thesira.allwithdiscount"), 0);
        assertEquals("USD", purchases.getCurrenceyForProd(ALL));
        // Unknown products answer differently by method: the formatted price is an empty string,
        // while the amount is `null`.
        assertEquals("", purchases.getPriceForProduct("unknown"));
        assertNull(purchases.getPriceAmmountForProd("unknown"));
        // The total and saving come back as whole-number strings, not formatted prices.
        assertEquals("15", purchases.getPriceTotal());
        assertEquals("5", purchases.getSavePrice());
    }

    @Test
    public void unpaidBuyFailsAndASecondBuyWhileOneRunsFails() throws Exception {
        // The second buy, made while the first is still running, must fail at once, which is why
        // one failure is already counted without waiting.
        purchases.buyProduct(ALL);
        purchases.buyProduct(ALL);
        assertEquals(1, Engine.calls("delegateonBuyFailed").size());
        // The first buy then fails too, later, because the stub billing service never reports a
        // payment.
        Host.waitFor(() -> Engine.calls("delegateonBuyFailed").size() == 2);
        assertTrue(Engine.calls("delegateonBuySuccess").isEmpty());
    }

    /** Behind the purchase check: the purchase-finished listener is given a successful result. */
    @Test
    public void paidPurchaseIsToldAndLogged() throws Exception {
        // `Tracker.hits` is static and shared, so it is emptied first for the index-based checks
        // below to start at the first hit.
        Tracker.hits.clear();
        purchases.buyProduct(ALL);
        // The receipt is set after `buyProduct` and before the finish callback; the tracked
        // event's receipt must be this exact string.
        purchases.purchaseData = "{\"productId\":\"" + ALL + "\"}";
        // Response 0 is billing success; a `null` purchase object is enough because the product id
        // is taken from `purchaseData`.
        purchases.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), null);

        assertEquals(ALL, Engine.calls("delegateonBuySuccess").get(0)[0]);
        MATEvent event = MobileAppTracker.getInstance().events.get(0);
        assertEquals("purchase", event.name);
        // The tracked revenue and currency come from the loaded product details ($14.99, USD), not
        // from the purchase callback.
        assertEquals(14.99, event.revenue, 0);
        assertEquals("USD", event.currencyCode);
        assertEquals(purchases.purchaseData, event.receiptData);
        // Analytics gets two hits in order: a transaction hit, then an item hit carrying the
        // product id as `sku`.
        assertEquals("transaction", Tracker.hits.get(0).get("hitType"));
        assertEquals(ALL, Tracker.hits.get(1).get("sku"));
    }

    @Test
    public void restoreWithNothingOwnedOrAlreadyOwnedFails() throws Exception {
        // With nothing owned, restoring must end in exactly one restore failure.
        purchases.restorePurchase();
        Host.waitFor(() -> Engine.calls("delegateonRestoreFailed").size() == 1);

        // An owned item whose signature does not verify against the app's key is not restored.
        BillingService.install(RuntimeEnvironment.getApplication(), new BillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList("{\"productId\":\"" + ALL + "\"}")));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("c2lnbmF0dXJl")));
                return owned;
            }
        });
        // Response 7 (already owned) makes the manager restore instead of buy; the owned item
        // fails signature checking, so a second restore failure follows and no success.
        purchases.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(7, "Item Already Owned"), null);
        Host.waitFor(() -> Engine.calls("delegateonRestoreFailed").size() == 2);
        assertTrue(Engine.calls("delegateonRestoreSuccess").isEmpty());
    }

    @Test
    public void restoreSuccessMarksEpisodesTwoToSevenBought() {
        Tracker.hits.clear();
        // Buy tags are reset to unbought before the restore so the checks below show the restore
        // setting them.
        for (int i = 1; i < 7; i++) ParseHelper.addBuyTag(i, false);
        // A successful restore must mark episodes 2 to 7 bought and send one Analytics hit per
        // episode, six in all, the last labelled for `Episode07`.
        purchases.OnRestoreSuccess();
        for (int episode = 2; episode <= 7; episode++) assertTrue(ParseHelper.getBuyState(episode));
        assertEquals(6, Tracker.hits.size());
        assertEquals("Restore purchased for Episode07", Tracker.hits.get(5).get("label"));
    }

    @Test
    public void purchaseLogIsKeptWhileLoggingIsOn() {
        // Messages are written to the cached log only while `TheSira.log` is on; each is stored as
        // `tag: ----- message` followed by a newline.
        TheSira.log = true;
        PurchaseMgr.print("T", "kept");
        PurchaseMgr.print("T", "kept too");
        TheSira.log = false;
        PurchaseMgr.print("T", "dropped");
        String log = CacheProvider.getInstance().getLog();
        assertTrue(log.endsWith("T: ----- kept\nT: ----- kept too\n"));
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts the runs
        // of 70 or more dashes, and the log must hold exactly four.
        assertEquals(4, log.split("-{70,}\n", -1).length - 1);
    }
}
