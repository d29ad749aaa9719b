/*
 * Stand-in for the device that the app runs on: Robolectric is the host. Host starts the backend
 * stand-ins before the application is created and installs the billing stand-in after.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubs.billing.BillingService;
import stubs.engine.Engine;
import stubs.parse.ParseServer;
import stubs.voucher.VoucherServer;

public final class Host {

    private Host() {
    }

    public static void startBackends() throws IOException {
        ParseServer.reset();
        ParseServer.start();
        VoucherServer.reset();
        VoucherServer.start();
        Engine.reset();
    }

    public static void installServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        BillingService.install(app, new BillingService());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
