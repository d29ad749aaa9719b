/*
 * Sets up the MobileAppTracker SDK with device identifiers, then reports sessions and purchases
 * through it. initMAT stores the tracker in a static field that openSession reads, so initMAT has
 * to run first. logPurchase fetches the SDK's own instance instead of that field.
 */
package ae.branorio.TheSira.tracking;

import ae.branorio.TheSira.TheSira;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

public class MATManager {

    private static final String MATadvertiserId = "YOUR_MAT_ADVERTISER_ID";
    private static final String MATconversionKey = "YOUR_MAT_CONVERSION_KEY";

    public static MobileAppTracker mobileAppTracker;

    /**
     * deviceID must be non-null. An empty string skips only the device id; the Android id and MAC
     * address are still set.
     */
    public static void initMAT(String deviceID) {

        Context context = TheSira.getAppContext();
        mobileAppTracker = MobileAppTracker.init(context, MATadvertiserId, MATconversionKey);

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mobileAppTracker.setAndroidId(android_id);

        if (!deviceID.isEmpty()) {
            mobileAppTracker.setDeviceId(deviceID);
        }

        // A missing WifiManager or missing connection info raises NullPointerException, which is
        // printed so initialisation still completes. Only that exception type is caught.
        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            String macAddr = wifiInf.getMacAddress();
            mobileAppTracker.setMacAddress(macAddr);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public static void openSession(final Activity activity) {

        // Any failure is printed and swallowed, including the null tracker seen when initMAT has
        // not run.
        try {
            mobileAppTracker.setReferralSources(activity);
            mobileAppTracker.measureSession();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void logPurchase(Double price, String currencyCode,
                                   String purchaseData, String signature) {

        MobileAppTracker mat = MobileAppTracker.getInstance();
        MATEvent event = new MATEvent("purchase")
                .withRevenue(price)
                .withCurrencyCode(currencyCode)
                .withReceipt(purchaseData, signature);
        mat.measureEvent(event);
    }

}
