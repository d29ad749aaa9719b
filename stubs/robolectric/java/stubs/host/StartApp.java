/*
 * Stand-in for the device's launcher: starts the app in its host (Robolectric creates TheSira and
 * runs testapp through its lifecycle, with the backend stand-ins running) and prints what it did.
 * Run it as the README says.
 */
package stubs.host;

import ae.branorio.TheSira.purchase.manager.PurchaseMgr;
import ae.branorio.TheSira.testapp;

import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.parse.ParseServer;

@RunWith(HostRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("== starting testapp");
        ActivityController<testapp> controller = Robolectric.buildActivity(testapp.class).setup();
        final PurchaseMgr purchases = (PurchaseMgr) PurchaseMgr.getInstance();
        Host.waitFor(() -> ParseServer.installation() != null && ParseServer.installation().has("READ_EPISODE07")
                && !purchases.getPriceForProduct("ae.branorio.thesira.all").isEmpty());
        System.out.println("Parse installation on the server: " + ParseServer.installation());
        System.out.println("price of ae.branorio.thesira.all: " + purchases.getPriceForProduct("ae.branorio.thesira.all"));
        MobileAppTracker mat = MobileAppTracker.getInstance();
        System.out.println("tracking: android id " + mat.androidId + ", sessions measured " + mat.sessions);
        System.out.println("analytics hits: " + Tracker.hits);
        System.out.println("== pausing and destroying testapp");
        controller.pause().stop().destroy();
        System.out.println("== done");
    }
}
