/*
 * Persists app state in one private SharedPreferences file. Downloaded episodes, SKU details and
 * purchases are kept as JSON array strings, alongside flags, prices, a voucher code, the stored
 * version, Twitter OAuth tokens and an appending purchase log. A lazily created singleton holds
 * one reader and one shared Editor, and every setter puts its value and commits at once. Most
 * methods swallow exceptions and fall back to a default, so a failed read looks like missing data
 * and a failed write leaves the earlier value in place.
 */
package ae.branorio.TheSira.util;

import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.download.Episode;
import ae.branorio.TheSira.purchase.util.Purchase;
import ae.branorio.TheSira.purchase.util.SkuDetails;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.auth.AccessToken;

public class CacheProvider {

    public static final String PREF_DATA = "SiraData";

    /**
     * These are keys within the file, so renaming one makes data stored under the old name
     * unreachable.
     */
    public static final String PREF_EPISODES = "episodes";
    public static final String PREF_PN = "notification";
    public static final String PREF_VERSION = "storedVersion";
    public static final String PREF_SKUS = "skus";
    public static final String PREF_PURCHASE = "purchase";
    public static final String PREF_SAVE_PRICE = "saveprice";
    public static final String PREF_TOTAL_PRICE = "totalprice";
    public static final String PREF_RESTORE = "restore";
    public static final String PREF_LOG = "purchaseLog";
    public static final String PREF_LAST_READ_DATE = "lastReadDate";
    public static final String PREF_VOUCHER_CODE = "vouchercode";

    // Twitter Preferences
    private static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_loggedin";
    private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";

    private static CacheProvider cacheProvider;
    SharedPreferences prefData;
    SharedPreferences.Editor prefDataEditor;
    /**
     * Static, so it is true once per process: the first log call after launch adds the separator
     * lines.
     */
    private static boolean newLaunch = true;

    public static CacheProvider getInstance() {
        if (cacheProvider == null) {
            cacheProvider = new CacheProvider();
        }
        return cacheProvider;
    }

    /**
     * If the app context is unavailable, both fields stay null. Later methods then fail inside
     * their try blocks and return defaults, except the Twitter methods, which have no try block
     * and throw.
     */
    private CacheProvider() {
        try {
            prefData = TheSira.getAppContext().getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE);
            prefDataEditor = prefData.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every key in the file, including episodes, purchases, Twitter tokens and the log.
     */
    public void clearCache() {
        try {
            prefDataEditor.clear();
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }

    /*
     * Episode Management
     */

    public void storeEpisodes(ArrayList<Episode> episodes) {
        // Replaces the whole stored list. A null list leaves it untouched, and if any episode's
        // JSON throws, nothing is written.
        try {
            if (episodes != null) {
                JSONArray array = new JSONArray();
                for (Episode episode : episodes) {
                    array.put(episode.getJsonObject());
                }

                String s = array.toString();
                prefDataEditor.putString(PREF_EPISODES, s);
                prefDataEditor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Never returns null: a missing or unparseable value gives an empty list. Entries that fail to
     * rebuild are dropped one by one while the rest are kept.
     */
    public ArrayList<Episode> getStoredEpisodes() {
        ArrayList<Episode> episodes = new ArrayList<Episode>();

        try {
            String s = prefData.getString(PREF_EPISODES, null);
            if (s != null) {
                JSONArray array = new JSONArray(s);
                for (int iX = 0; iX < array.length(); iX++) {
                    try {
                        JSONObject episodeObject = array.getJSONObject(iX);
                        Episode episode = new Episode(episodeObject);
                        episodes.add(episode);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return episodes;
    }

    /**
     * Reads, changes and rewrites the whole stored list. The episode is appended even when one
     * with the same index is already stored.
     */
    public void addEpisode(Episode episode) {
        ArrayList<Episode> episodes = getStoredEpisodes();
        episodes.add(episode);
        storeEpisodes(episodes);
    }

    /**
     * Removes only the first episode whose index matches. The list is rewritten even when nothing
     * matches.
     */
    public void removeEpisode(int ind) {
        ArrayList<Episode> episodes = getStoredEpisodes();
        if (episodes.isEmpty() == false) {
            for (int iX = 0; iX < episodes.size(); iX++) {
                if (episodes.get(iX).getIndex() == ind) {
                    episodes.remove(iX);
                    break;
                }
            }
        }
        storeEpisodes(episodes);
    }

    /**
     * Returns the first match in stored order, or null. Each call parses the stored JSON afresh,
     * so changes to the returned object are not saved until the list is stored again.
     */
    public Episode getEpisodeByIndex(int ind) {
        ArrayList<Episode> episodes = getStoredEpisodes();
        if (episodes.isEmpty() == false) {
            for (Episode eps : episodes) {
                if (eps.getIndex() == ind) {
                    return eps;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first episode whose task id equals taskId, or null. A null argument matches
     * nothing, since comparing equals against null gives false.
     */
    public Episode getEpisodeByTaskId(String taskId) {
        ArrayList<Episode> episodes = getStoredEpisodes();
        if (episodes.isEmpty() == false) {
            for (Episode eps : episodes) {
                if (eps.getTaskId().equals(taskId)) {
                    return eps;
                }
            }
        }
        return null;
    }

    /*
     * notification preferences
     */

    public boolean isNotificationEnabled() {

        // Notifications count as enabled when the key was never written or the read fails.
        boolean flag = true;

        try {
            flag = prefData.getBoolean(PREF_PN, true);
        } catch (Exception e) {
        }
        return flag;

    }

    public void enableNotification(boolean notifyEnable) {
        try {
            prefDataEditor.putBoolean(PREF_PN, notifyEnable);
            prefDataEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void storeBooleanForKey(String key, boolean value) {
        try {
            prefDataEditor.putBoolean(key, value);
            prefDataEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean getBooleanForKey(String key) {
        // Keys that were never stored read as false.
        boolean flag = false;
        try {
            flag = prefData.getBoolean(key, false);
        } catch (Exception ex) {
        }
        return flag;
    }

    public void storeLastReadDate(long date) {

        try {
            prefDataEditor.putFloat(PREF_LAST_READ_DATE, date);
            prefDataEditor.commit();
        } catch (Exception ex) {
        }

    }

    public float getLastReadDate() {

        // With nothing stored, the current time is returned, so a first read treats now as the
        // last read date.
        float timestamp = new Date().getTime();
        try {
            if (prefData.contains(PREF_LAST_READ_DATE)) {
                timestamp = prefData.getFloat(PREF_LAST_READ_DATE, timestamp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return timestamp;
    }

    public void storeVoucherCode(String code) {

        try {
            prefDataEditor.putString(PREF_VOUCHER_CODE, code);
            prefDataEditor.commit();
        } catch (Exception ex) {
        }

    }

    public String getVoucherCode() {

        // Returns the empty string when no code is stored.
        String code = "";
        try {
            if (prefData.contains(PREF_VOUCHER_CODE)) {
                code = prefData.getString(PREF_VOUCHER_CODE, code);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return code;
    }

    // twitter data

    public void saveTwitterInfo(AccessToken accessToken) {

        // This method and the three getters below have no try/catch, so a null accessToken throws
        // to the caller. Token, secret and the logged-in flag are written in a single commit.
        String token = accessToken.getToken();
        String secret = accessToken.getTokenSecret();

        prefDataEditor.putString(PREF_KEY_OAUTH_TOKEN, token);
        prefDataEditor.putString(PREF_KEY_OAUTH_SECRET, secret);
        prefDataEditor.putBoolean(PREF_KEY_TWITTER_LOGIN, true);

        prefDataEditor.commit();
    }

    /**
     * Reports the flag that saveTwitterInfo sets; within this class, only clearCache removes it.
     */
    public boolean IsUserLoggedIn() {
        return prefData.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
    }

    public String getAccessToken() {
        return prefData.getString(PREF_KEY_OAUTH_TOKEN, "");
    }

    public String getAcessTokenSecret() {
        return prefData.getString(PREF_KEY_OAUTH_SECRET, "");
    }

    public int getStoredVersion() {
        // Falls back to the running app's version code, so before storeVersion is first called the
        // stored and current versions compare equal.
        int code = TheSira.getAppVersionCode();
        try {
            code = prefData.getInt(PREF_VERSION, code);
        } catch (Exception e) {
        }
        return code;
    }

    public void storeVersion(int versionCode) {
        try {
            prefDataEditor.putInt(PREF_VERSION, versionCode);
            prefDataEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void storeSkus(ArrayList<SkuDetails> skuDetails) {
        try {
            if (skuDetails != null) {
                JSONArray array = new JSONArray();
                for (SkuDetails sku : skuDetails) {
                    // Each SkuDetails is re-parsed from its toString text. If any one fails, the
                    // catch skips the commit and the earlier list stays stored.
                    JSONObject skuJson = new JSONObject(sku.toString());
                    array.put(skuJson);
                }

                String s = array.toString();
                prefDataEditor.putString(PREF_SKUS, s);
                prefDataEditor.commit();
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<SkuDetails> getStoredSkus() {
        ArrayList<SkuDetails> skus = new ArrayList<SkuDetails>();

        try {
            String s = prefData.getString(PREF_SKUS, null);
            if (s != null) {
                JSONArray array = new JSONArray(s);
                for (int iX = 0; iX < array.length(); iX++) {
                    try {
                        JSONObject skuObj = array.getJSONObject(iX);
                        // Rebuilt from each stored object's JSON text; objects whose rebuild
                        // throws are skipped.
                        SkuDetails skuDetails = new SkuDetails(skuObj.toString());
                        skus.add(skuDetails);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return skus;
    }

    public void storePurchase(ArrayList<Purchase> purchases) {
        try {
            if (purchases != null) {
                JSONArray array = new JSONArray();
                for (Purchase purchase : purchases) {
                    // Parses getOriginalJson back into an object; as in storeSkus, one failure
                    // discards the whole write.
                    JSONObject skuJson = new JSONObject(purchase.getOriginalJson());
                    array.put(skuJson);
                }

                String s = array.toString();
                prefDataEditor.putString(PREF_PURCHASE, s);
                prefDataEditor.commit();
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<Purchase> getStoredPurchase() {
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();

        try {
            String s = prefData.getString(PREF_PURCHASE, null);
            if (s != null) {
                JSONArray array = new JSONArray(s);
                for (int iX = 0; iX < array.length(); iX++) {
                    try {
                        JSONObject skuObj = array.getJSONObject(iX);
                        // Only the JSON was saved, so each purchase is rebuilt from it with fixed
                        // literal strings for the item type and signature.
                        Purchase skuDetails = new Purchase("itemType", skuObj.toString(), "signature");
                        purchases.add(skuDetails);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return purchases;
    }

    public String getTotalPrice() {
        // Returns null when no total price has been stored, and getSavePrice does the same for its
        // key.
        String price = null;

        try {
            price = prefData.getString(PREF_TOTAL_PRICE, null);
        } catch (Exception e) {
        }

        return price;
    }

    public void setTotalPrice(String price) {
        try {
            prefDataEditor.putString(PREF_TOTAL_PRICE, price);
            prefDataEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getSavePrice() {
        String price = null;

        try {
            price = prefData.getString(PREF_SAVE_PRICE, null);
        } catch (Exception e) {
        }

        return price;
    }

    public void setSavePrice(String price) {
        try {
            prefDataEditor.putString(PREF_SAVE_PRICE, price);
            prefDataEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean IsRestoreSuccess() {

        // Stays false until setRestoreSuccess(true) has been committed.
        boolean flag = false;

        try {
            flag = prefData.getBoolean(PREF_RESTORE, false);
        } catch (Exception e) {
        }
        return flag;

    }

    public void setRestoreSuccess(boolean success) {
        try {
            prefDataEditor.putBoolean(PREF_RESTORE, success);
            prefDataEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getLog() {
        // The whole log is one string. Each log call reads it, appends to it and writes it back,
        // so it keeps growing until clearCache.
        String log = "";
        try {
            log = prefData.getString(PREF_LOG, "");
        } catch (Exception e) {
        }

        return log;
    }

    public void log(String text) {
        try {

            String log = getLog();
            // separate entries of a new app launch from earlier ones
            if (newLaunch) {
                log += "-------------------------------------------------------------------------\n";
                log += "-------------------------------------------------------------------------\n";
                log += "-------------------------------------------------------------------------\n";
                log += "-------------------------------------------------------------------------\n";
                newLaunch = false;
            }
            // The text is appended exactly as given, so callers supply their own line breaks.
            log = log + text;
            prefDataEditor.putString(PREF_LOG, log);
            prefDataEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
