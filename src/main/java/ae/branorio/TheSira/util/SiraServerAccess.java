/*
 * Bridges voucher checks between native code and the service. Static entry points start a request
 * through DataStore with one of three shared callbacks, and each callback reports back through
 * native delegate methods. A static attempt flag per operation blocks a second request of that
 * kind until its callback clears the flag. Validation stores the accepted code in CacheProvider,
 * and the expiry checks later validate that stored code again.
 */
package ae.branorio.TheSira.util;

import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.model.SiraVoucher;
import ae.branorio.TheSira.model.SiraVoucherAgency;

import android.provider.Settings;
import android.util.Log;

public class SiraServerAccess {
    /**
     * Each flag is set when a request starts and cleared first thing in the matching callback;
     * while it is set, further calls of that kind return early.
     */
    static boolean attempCheck;
    static boolean attempTRack;
    static boolean attempExpire;
    static DataStore.DataRequestCallback apiCallbackIsVoucherValid = new DataStore.DataRequestCallback() {
        @Override
        public void onDataReady(ServerResult result, boolean dataIsReady) {
            attempCheck = false;
            // In test mode a fixed success is reported without reading the result at all.
            if (TheSira.test) {
                delegateIsVoucherValidSuccess("demo-tests5", 100, "2019-04-30T00:00:00.000Z", "test");
                return;
            }
            try {
                if (dataIsReady) {
                    // Reads the same keys ServerAccess.validate writes, including "agencey". A
                    // null voucher or agency throws below, and the catch reports that as error -1.
                    SiraVoucher voucher = (SiraVoucher) result.get("voucher");
                    SiraVoucherAgency agency = (SiraVoucherAgency) result.get("agencey");
                    String code = voucher.getCode();
                    int discount = voucher.getDiscount();
                    String expiryDate= voucher.getExpiryDate();
                    String agencyName = agency.getName();
                    // The code is cached before the native success call so that isVoucherExpired
                    // can check it again later.
                    CacheProvider.getInstance().storeVoucherCode(code);
                    delegateIsVoucherValidSuccess(code, discount, expiryDate, agencyName);
                } else {
                    // The unboxing cast throws when errorCode is missing or null, which also ends
                    // in the -1 report.
                    int error = (Integer) result.get("errorCode");
                    delegateIsVoucherValidFailed(error);
                }
            } catch (Exception e) {
                delegateIsVoucherValidFailed(-1);
            }
        }
    };
    static DataStore.DataRequestCallback apiCallbackVoucherTrack = new DataStore.DataRequestCallback() {
        @Override
        public void onDataReady(ServerResult result, boolean dataIsReady) {
            attempTRack = false;
            if (!dataIsReady) {
                try {
                    // As in the validity callback, a missing errorCode falls through to -1.
                    int error = (Integer) result.get("errorCode");
                    delegateVoucherTrackFailed(error);
                } catch (Exception e) {
                    delegateVoucherTrackFailed(-1);
                }
            } else {
                delegateVoucherTrackSucess();
            }
        }
    };
    static DataStore.DataRequestCallback apiCallbackIsVoucherExpire = new DataStore.DataRequestCallback() {
        @Override
        public void onDataReady(ServerResult result, boolean dataIsReady) {
            attempExpire = false;
            // Only failure reaches native code; a cached code that is still valid is just logged.
            try {
                if (!dataIsReady) {
                    int error = (Integer) result.get("errorCode");
                    delegateVoucherExpireFailed(error);
                } else {
                    Log.i("##### ServerAccess", "isVoucherExpired: Valid code");
                }
            } catch (Exception e) {
                delegateVoucherExpireFailed(-1);
            }
        }
    };

    /**
     * Implemented in native code. Each must be linked before a callback fires, since an unlinked
     * native call throws UnsatisfiedLinkError, which the callbacks' Exception catches do not
     * handle.
     */
    public static native void delegateIsVoucherValidSuccess(String code, int discount, String expirDate, String agency);

    public static native void delegateIsVoucherValidFailed(int error);

    public static native void delegateVoucherTrackSucess();

    public static native void delegateVoucherTrackFailed(int error);

    public static native void delegateVoucherExpireFailed(int error);


    /**
     * The guard runs before trimming, so a null code throws without setting the flag; the raw code
     * is logged while the trimmed code is sent.
     */
    public static void isVoucherValid(String code) {
        if (attempCheck) return;
        String trimmedCode = code.trim();
        attempCheck = true;
        Log.i("ServerAccess", "isVoucherValid:" + code);
        DataStore.getInstance().validate(trimmedCode, apiCallbackIsVoucherValid);
    }

    public static void setVoucherTrack(String code) {
        if (code.isEmpty())
            return;
        if (attempTRack)
            return;
        attempTRack = true;
        Log.i("ServerAccess", "isVoucherValid:" + code);
        // The device's ANDROID_ID is passed along with the code as its identifier.
        String android_id = Settings.Secure.getString(TheSira.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        DataStore.getInstance().setVoucherTrack(code, android_id, apiCallbackVoucherTrack);
    }

    public static void isVoucherExpired() {
        // A null return from the cache would throw at isEmpty; an empty code skips the request
        // entirely.
        String voucher = CacheProvider.getInstance().getVoucherCode();
        if (voucher.isEmpty())
            return;
        if (attempExpire)
            return;
        attempExpire = true;
        Log.i("##### ServerAccess", "isVoucherExpired:" + voucher);
        DataStore.getInstance().validate(voucher, apiCallbackIsVoucherExpire);
    }

    public static void isVoucherExpired(String comp) {
        // Takes the same steps as the overload above, on the cached code, sharing its flag and
        // callback.
        String voucher = CacheProvider.getInstance().getVoucherCode();
        if (voucher.isEmpty())
            return;
        if (attempExpire)
            return;
        attempExpire = true;
        Log.i("##### ServerAccess", "isVoucherExpired:" + voucher);
        DataStore.getInstance().validate(voucher, apiCallbackIsVoucherExpire);
    }
}
