/*
 * Exercises the utility helpers inside a Robolectric activity that each test builds and registers
 * with TheSira as the current one. Results are read from Robolectric's shadows (started intents,
 * latest dialog or toast, vibrator, connectivity) and from calls the Engine stub keeps; helpers
 * that post to the main thread need the main looper idled first.
 */
package ae.branorio.TheSira.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.branorio.TheSira.AppBaseModel;
import ae.branorio.TheSira.R;
import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.assets.DownloadHelper;
import ae.branorio.TheSira.model.SiraVoucher;
import ae.branorio.TheSira.model.SiraVoucherAgency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.talrodex.download.util.MyDownloadLog;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.engine.Engine;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class UtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TheSira.setCurrentAcivity(activity);
    }

    @Test
    public void blowOverTheThresholdIsTold() {
        // The fake microphone fills whole buffers, the first with 16000 and later ones with
        // -17001; across those reads isBlowing is expected to tell the engine of exactly one blow.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (short) (reads++ == 0 ? 16000 : -17001));
                return size;
            }
        });
        BlowDetecter.isBlowing();
        assertEquals(1, Engine.calls("delegateBlow").size());
    }

    @Test
    public void splashIsScaledAndCroppedToTheScreen() {
        // First the bitmap must match the default display; then, at mdpi where one dp is one
        // pixel, a 300 by 500 dp screen must give a 300 by 500 pixel bitmap.
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        Bitmap splash = BitmabHelper.getNiceBitmap();
        assertEquals(screen.widthPixels, splash.getWidth());
        assertEquals(screen.heightPixels, splash.getHeight());

        RuntimeEnvironment.setQualifiers("w300dp-h500dp-mdpi");
        splash = BitmabHelper.getNiceBitmap();
        assertEquals(300, splash.getWidth());
        assertEquals(500, splash.getHeight());
    }

    @Test
    public void mailLinksAndDownloadLog() {
        Utils.sendMail("player@mail.example", "Hello", "Body");
        // The recipient is the first EXTRA_EMAIL entry and the body is EXTRA_TEXT.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("player@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With the download-log flag on, the subject becomes SIRA DOWNLOAD LOG and the text holds
        // the MyDownloadLog lines, ending with DownloadHelper.log.
        TheSira.Downloadlog = true;
        MyDownloadLog.log("task failed");
        DownloadHelper.log += "provider line";
        Utils.sendMail("player@mail.example", "Hello", "Body");
        // The flag is static, so it is cleared at once to keep it out of later sends.
        TheSira.Downloadlog = false;
        mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("SIRA DOWNLOAD LOG", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("task failed"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("provider line"));

        Utils.openUrl("http://127.0.0.1/sira");
        assertEquals("http://127.0.0.1/sira", shadowOf(activity).getNextStartedActivity().getDataString());
        // pullLinks is expected to return the URL whether or not words follow it, and an empty
        // string when there is none.
        assertEquals("http://a.example/x", Utils.pullLinks("see http://a.example/x now"));
        assertEquals("http://a.example/y", Utils.pullLinks("at http://a.example/y"));
        assertEquals("", Utils.pullLinks("no link here"));
    }

    @Test
    public void dialogsToastsVibrationAndRating() {
        // The progress dialog needs no looper idle, unlike showLoader and the alert and toast
        // helpers below, which show only after the main looper runs.
        Utils.showProgress(true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Utils.showProgress(false);
        assertFalse(progress.isShowing());

        Utils.showLoader(true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        Utils.showLoader(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loader.isShowing());

        Utils.showNoConnection();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connection Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Utils.complain("Purchase failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchase failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        TheSira.echo("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        Utils.doVibrate();
        // doVibrate is expected to run the vibrator for 500 ms.
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Kept so the check below proves rate() showed a new dialog rather than the last alert.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TheSira.rate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertFalse(rating == before);
        assertTrue(rating.isShowing());
    }

    @Test
    public void filesAndImages() throws Exception {
        assertTrue(TheSira.getFileDir().isDirectory());
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.facebookimageshare_ar);
        // The bitmap is written to a non-empty file named img; a null bitmap gives null.
        File written = Utils.convertBitmapToFile(image);
        assertEquals("img", written.getName());
        assertTrue(written.length() > 0);
        assertNull(Utils.convertBitmapToFile(null));

        // Expected: images/Splash_Img.png maps to drawable splash_img, the lower-cased name
        // without folder or extension; an unknown name or null gives 0.
        assertEquals(R.drawable.splash_img, Utils.getImgId("images/Splash_Img.png"));
        assertEquals(0, Utils.getImgId("images/none.png"));
        assertEquals(0, Utils.getImgId(null));
        assertEquals("splash_img", Utils.getImgName("images/Splash_Img.png"));
        // A last path segment with no extension comes back with a trailing dot, as c becomes c
        // with a dot.
        assertEquals("ep01.zip", Utils.getFileName("http://127.0.0.1/files/ep01.zip"));
        assertEquals("c.", Utils.getFileName("a/b/c"));

        File dir = new File(activity.getFilesDir(), "cache-dir");
        new File(dir, "inner").mkdirs();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "inner/b.txt").createNewFile();
        // removeDir is expected to delete the files inside the folder but leave the subfolder
        // inner in place; the path of b.txt inside it is then passed to removeFile.
        Utils.removeDir(dir.getPath());
        assertFalse(new File(dir, "a.txt").exists());
        assertTrue(new File(dir, "inner").exists());
        Utils.removeFile(dir + "/inner/b.txt");
        assertFalse(new File(dir, "inner/b.txt").exists());
    }

    @Test
    public void connectionVersionAndDates() {
        assertTrue(Utils.isConnected(activity));
        // Clearing the shadow's active network makes isConnected report false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utils.isConnected(activity));

        // A stored version of 22 is expected to count as changed, and 23 not.
        CacheProvider.getInstance().storeVersion(22);
        assertTrue(Utils.isVersionChanged());
        CacheProvider.getInstance().storeVersion(23);
        assertFalse(Utils.isVersionChanged());

        TimeZone zone = TimeZone.getDefault();
        // UTC keeps the formatted day independent of the host's zone, which is restored at once; a
        // NaN time gives an empty string.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("01/01/2010", Utils.getStringDate(1262347200000f));
        TimeZone.setDefault(zone);
        assertEquals("", Utils.getStringDate(Float.NaN));
    }

    @Test
    public void modelsFromJsonAndListHelpers() throws Exception {
        // getJsonObject writes the code back under the key fromJson read it from; an agency built
        // from null has an empty name.
        SiraVoucher voucher = SiraVoucher.fromJson(new JSONObject("{\"id\":\"v9\",\"code\":\"A1\",\"discount\":30,\"agencyId\":2}"));
        assertEquals("A1", voucher.getCode());
        assertEquals(30, voucher.getDiscount());
        assertEquals("A1", voucher.getJsonObject().getString("code"));
        assertEquals("", SiraVoucherAgency.fromJson(null).getName());
        assertEquals("Dubai", SiraVoucherAgency.fromJson(new JSONObject("{\"id\":\"1\",\"name\":\"Dubai\"}")).getName());

        ArrayList<AppBaseModel> list = new ArrayList<AppBaseModel>();
        // addToListById returns false when it adds and true when the id is already listed, so
        // adding other twice leaves two items.
        assertFalse(AppBaseModel.addToListById(list, voucher));
        assertSame(voucher, list.get(0));
        SiraVoucher other = SiraVoucher.fromJson(new JSONObject("{\"id\":\"v10\",\"code\":\"B2\"}"));
        assertFalse(AppBaseModel.addToListById(list, other));
        assertTrue(AppBaseModel.addToListById(list, other));
        assertEquals(2, list.size());
        assertEquals("B2", AppBaseModel.getJSONArray(list).getJSONObject(1).getString("code"));
        // getJSONArray of null gives null; removeFromListById gives true only while the id is
        // listed.
        assertNull(AppBaseModel.getJSONArray(null));
        assertSame(other, AppBaseModel.getById(list, "v10"));
        assertTrue(AppBaseModel.removeFromListById(list, "v9"));
        assertFalse(AppBaseModel.removeFromListById(list, "v9"));
        assertNull(AppBaseModel.getById(list, "v9"));
    }
}
