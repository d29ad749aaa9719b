/*
 * Wraps the Play billing service in three steps that must run in order. startSetup binds the
 * service and marks setup done only once in-app billing is supported; only then may
 * launchPurchaseFlow and the inventory queries run, as checkSetupDone enforces. A purchase spans
 * two calls: launchPurchaseFlow remembers the request code and listener, and handleActivityResult
 * later matches the activity result against them, then parses, verifies and reports the purchase.
 * Inventory queries page through owned purchases, keep only verified ones, optionally add product
 * details, and turn problems into IabException codes; the async form runs them on a worker thread.
 */
package ae.branorio.TheSira.purchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3). Every purchase the service
 * reports is checked against the base64 RSA public key given to the constructor; one that does
 * not verify is never handed on as owned or bought.
 */
public class IabHelper {
    /**
     * Non-negative codes are the service's own; the negative ones are made only by this helper,
     * for local failures such as a remote exception, a bad bundle or a failed signature check.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Keys under which the service's bundles and result intents carry their values;
     * ITEM_TYPE_INAPP is the only item type this helper ever asks for.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;

    boolean mDebugLog = false;
    /**
     * Set only in onServiceConnected after isBillingSupported answers OK; launchPurchaseFlow and
     * both inventory queries check it first.
     */
    boolean mSetupDone = false;
    Context mContext;
    /**
     * Null until the connection arrives, and null again after the service disconnects.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    String mSignatureBase64;
    /**
     * Request code and listener of the one purchase awaiting its activity result; a second launch
     * replaces them, and a null listener means no purchase is pending.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Only the application context is kept, so the binding made in startSetup belongs to the
     * application rather than to ctx when ctx is an activity.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service; the listener hears whether it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Once connected, the listener hears one of three results: billing not supported, a remote
        // exception, or success.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface turns the binder into the billing service's AIDL proxy; every later
                // call through mService is a remote call that may throw RemoteException.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // A non-zero answer, such as 3 for unavailable billing, is passed on unchanged
                    // as the result's response code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Setup is marked done before the listener is told, so the listener may start
                // queries at once.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // The explicit package limits the bind to the Play Store app's billing service; when
        // bindService returns false the listener is told at once that billing is unavailable.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the service for the buy screen and starts it; the outcome reaches the listener through
     * handleActivityResult, or at once when the service refuses.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws IllegalStateException before setup is done, and the listener is not called in
        // that case.
        checkSetupDone("launchPurchaseFlow");
        // Stored before the remote call so handleActivityResult can match the result; each early
        // failure below clears the listener again, so a stray activity result with the same code
        // is not claimed.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("Unable to buy item, Error response: " + response);
                mPurchaseListener = null;
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // The buy screen is started for a result, which arrives in act's onActivityResult and
            // has to be passed to handleActivityResult to reach the listener.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false for a result that is not the pending purchase's; otherwise ends that purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is claimed only while a purchase is pending and the request code matches; the
        // listener is cleared before it is called, so each purchase reports once even if the same
        // result comes again.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // resultCode is the activity's own outcome and responseCode the service's code from the
        // extras; a purchase needs both to be OK.
        int responseCode = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // For example, RESULT_OK with response code 7 skips this branch and reports 7 from the
        // next one, while RESULT_CANCELED reports IABHELPER_USER_CANCELLED whatever the response
        // code is.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes before verification, so the failure message below can name the
                // product id.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // A signature that does not match the key gives a failure result, which still carries
            // the parsed purchase.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Owned items, and with querySkuDetails the details of moreItemSkus. Subscriptions are not
     * sold, so moreSubsSkus is not queried. Runs on the calling thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        checkSetupDone("queryInventory");
        try {
            Inventory inv = new Inventory();
            // Owned items are read first; a failure there stops the query before any details are
            // requested.
            int r = queryPurchases(inv);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            // Without querySkuDetails the returned inventory holds purchases only.
            if (querySkuDetails) {
                r = querySkuDetails(inv, moreItemSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
            return inv;
        } catch (RemoteException e) {
            // Remote and parse failures both become IabException, so callers handle a single
            // exception type; parse errors come from the Purchase and SkuDetails constructors.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * Queries on a worker thread; the listener is called on the thread that called this.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // Checked on the calling thread, so a helper that is not set up throws here rather than on
        // the worker.
        checkSetupDone("queryInventory");
        // Created on the calling thread and bound to its Looper, where the listener will run; on a
        // thread without a Looper this constructor throws.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    // Subscriptions are passed as null, and queryInventory does not read them
                    // anyway.
                    inv = queryInventory(querySkuDetails, moreSkus, null);
                } catch (IabException ex) {
                    // On failure the listener gets the exception's result and a null inventory.
                    result = ex.getResult();
                }
                final IabResult result_f = result;
                final Inventory inv_f = inv;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(result_f, inv_f);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through owned in-app purchases: each page's data and signature lists are paired by
     * index, and a non-empty continuation token asks for the next page.
     */
    int queryPurchases(Inventory inv) throws JSONException, RemoteException {
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            // The first request sends a null token, which asks for the first page.
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // A success code with either list absent counts as a bad response; purchases added
            // from earlier pages stay in inv.
            if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // Only purchases whose signature verifies enter the inventory; the others are
                // skipped, but the failure is remembered.
                if (verifyPurchase(purchaseData, signature)) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    logDebug("Purchase signature verification **FAILED**. Not adding item.");
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        // A single unverified purchase makes the whole call return IABHELPER_VERIFICATION_FAILED,
        // and queryInventory then throws, so the verified purchases already in inv do not reach
        // its caller.
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // With no product ids there is nothing to ask, and that counts as success.
        if (moreSkus == null || moreSkus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle querySkus = new Bundle();
        // putStringArrayList takes an ArrayList, not any List, hence the copy.
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(moreSkus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        // A reply without the details list is an error: its own code when that is non-zero,
        // otherwise IABHELPER_BAD_RESPONSE, so a missing code (read as 0) on such a reply still
        // fails.
        if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = getResponseCodeFromBundle(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        // Each JSON entry becomes a SkuDetails keyed by its productId; a later entry with the same
        // id replaces the earlier one.
        for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True only when the signature is the key's SHA1withRSA signature of the data; a key or
     * signature that does not decode fails.
     */
    boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded and parsed on every call; any failure here, in either base64
            // decode or in verify, lands in the catch and counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signed bytes are those of the purchase JSON string as received, so the string
            // must be passed unchanged.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    /**
     * A missing code means success, as the service leaves it out then.
     */
    int getResponseCodeFromBundle(Bundle b) {
        // A null bundle also reads as success.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        // The code may be stored as any Number, for example Integer or Long, and is narrowed to
        // int.
        return ((Number) o).intValue();
    }

    /**
     * Guard for the operations that need the bound service; the message names the operation that
     * was refused.
     */
    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
