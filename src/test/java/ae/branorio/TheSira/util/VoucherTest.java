/*
 * Drives SiraServerAccess voucher calls against the VoucherServer stub and checks what the code
 * reports to the Engine stub. Replies are not immediate, so each check first waits with
 * Host.waitFor until the expected engine call has been recorded.
 */
package ae.branorio.TheSira.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ae.branorio.TheSira.testapp;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.Engine;
import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.voucher.VoucherServer;

@RunWith(HostRunner.class)
public class VoucherTest {

    @Test
    public void validCodeIsToldAndStoredAndABusyCheckDropsTheNext() throws Exception {
        // The padded code is expected to be trimmed, and OTHER, sent while that check is still
        // running, to be dropped rather than queued.
        SiraServerAccess.isVoucherValid(" SIRA50 ");
        SiraServerAccess.isVoucherValid("OTHER");
        Host.waitFor(() -> Engine.calls("delegateIsVoucherValidSuccess").size() == 1);
        assertArrayEquals(new Object[]{"SIRA50", 50, "2099-12-31T00:00:00.000Z", "Dubai Travel"},
                Engine.calls("delegateIsVoucherValidSuccess").get(0));
        assertEquals("SIRA50", CacheProvider.getInstance().getVoucherCode());
        // The pause gives a dropped check time to fail; no failure call afterwards confirms OTHER
        // was not answered.
        Thread.sleep(200);
        assertTrue(Engine.calls("delegateIsVoucherValidFailed").isEmpty());

        SiraServerAccess.isVoucherValid("NOPE");
        Host.waitFor(() -> Engine.calls("delegateIsVoucherValidFailed").size() == 1);
        assertEquals(VoucherServer.ERROR_UNKNOWN_CODE, Engine.calls("delegateIsVoucherValidFailed").get(0)[0]);
    }

    @Test
    public void trackingSendsCodeAndDeviceId() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // An empty code is expected to send nothing, so the server stub records only SIRA50,
        // paired with the ANDROID_ID set above.
        SiraServerAccess.setVoucherTrack("");
        SiraServerAccess.setVoucherTrack("SIRA50");
        Host.waitFor(() -> Engine.calls("delegateVoucherTrackSucess").size() == 1);
        assertEquals(1, VoucherServer.tracked.size());
        assertArrayEquals(new String[]{"SIRA50", "device-7"}, VoucherServer.tracked.get(0));

        SiraServerAccess.setVoucherTrack("NOPE");
        Host.waitFor(() -> Engine.calls("delegateVoucherTrackFailed").size() == 1);
        assertEquals(VoucherServer.ERROR_UNKNOWN_CODE, Engine.calls("delegateVoucherTrackFailed").get(0)[0]);
    }

    @Test
    public void aStoredCodeThatNoLongerValidatesIsToldAtStart() throws Exception {
        // Starting the app activity with OLD20 stored is expected to recheck it and report it as
        // expired.
        CacheProvider.getInstance().storeVoucherCode("OLD20");
        Robolectric.buildActivity(testapp.class).setup();
        Host.waitFor(() -> Engine.calls("delegateVoucherExpireFailed").size() == 1);
        assertEquals(VoucherServer.ERROR_EXPIRED, Engine.calls("delegateVoucherExpireFailed").get(0)[0]);
    }
}
