/*
 * Runs Google Play in-app billing for a fixed set of product ids and reports each outcome to
 * native code through the static native delegate methods. init loads product details into
 * CacheProvider; the price and currency lookups later read that cache. A purchase goes from
 * buyProduct to a fresh IabHelper setup, then to launchPurchaseFlow. The host activity's result is
 * passed to onActivityResult, which lets the helper call mPurchaseFinishedListener. That listener
 * logs the sale to Facebook, MAT and TrackingManager. Each entry point replaces mHelper with a new
 * helper, and purchaseIsInProgress with currentPurchaseItemId holds the state of the one purchase
 * in flight.
 */
package ae.branorio.TheSira.purchase.manager;

import ae.branorio.TheSira.Parse.ParseHelper;
import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.purchase.util.IabException;
import ae.branorio.TheSira.purchase.util.IabHelper;
import ae.branorio.TheSira.purchase.util.IabResult;
import ae.branorio.TheSira.purchase.util.Inventory;
import ae.branorio.TheSira.purchase.util.Purchase;
import ae.branorio.TheSira.purchase.util.SkuDetails;
import ae.branorio.TheSira.tracking.MATManager;
import ae.branorio.TheSira.tracking.TrackingManager;
import ae.branorio.TheSira.util.CacheProvider;

import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

public class PurchaseMgr {
    static final String TAG = "PurchaseMgr";

    private static String UPDATE_MSG = "please update the Google Play App to the last version.";

    static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    static final String SKU_TEST_PRODUCT = "android.test.purchased";

    static final String SKU_ALLE_PRODUCT = "ae.branorio.thesira.all";

    static final String SKU_ALLE_PRODUCT_50 = "ae.branorio.thesira.allwithdiscount";
    static final String SKU_ALLE_PRODUCT_20 = "ae.branorio.thesira.allwithdiscounttwenty";

    // request code for the purchase flow
    static final int RC_REQUEST = 10001;
    /**
     * Raw signature and purchase JSON taken from the last activity result; onActivityResult fills
     * them before the purchase listener passes them to MATManager.logPurchase.
     */
    String dataSignature;
    String purchaseData;
    private IabHelper mHelper;

    /**
     * Guards against overlapping purchases: set in buyProduct and cleared only by reset.
     */
    private boolean purchaseIsInProgress = false;

    private String currentPurchaseItemId = null;
    private String currentPurchaseItemPrice = null;
    private String currentPurchaseItemCurrency = null;
    private String currentPurchaseCurrency = null;

    /**
     * Called by the helper once handleActivityResult processes the purchase activity's result.
     * Whatever the outcome, it ends in reset or restorePurchase, so the in-progress flag is
     * cleared.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            print(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // item already owned: restore it instead
            if(result.getResponse()== 7){
                // The flag and id are cleared before the restore, because restorePurchase reports
                // through the restore delegates rather than the buy ones.
                reset();
                restorePurchase();
                return;
            }


            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                // A failure is reported only when there is an id, because the native delegate
                // needs a product name.
                if (currentPurchaseItemId!= null && !currentPurchaseItemId.isEmpty()) {
                    delegateonBuyFailed(currentPurchaseItemId);
                }
                reset();
                return;
            }


            if (result.isFailure()) {
                print(TAG, "Error purchasing: " + result);
                if(currentPurchaseItemId != null && !currentPurchaseItemId.isEmpty())
                    delegateonBuyFailed(currentPurchaseItemId);
                reset();
                return;
            }

            Log.d(TAG, " Purchase successful id:" + currentPurchaseItemId + " purchased.");
            //content purchased successfully

            Double priceAmmount = getPriceAmmountForProd(currentPurchaseItemId);
            // Both values come from the SkuDetails cached by loadProductsListener. They are null
            // when the cache has no entry for this id.
            String currency = getCurrenceyForProd(currentPurchaseItemId);

            print(TAG, "price :" + priceAmmount);
            print(TAG, "currency :" + currency);
            FacebookSdk.sdkInitialize(TheSira.getAppContext());
            AppEventsLogger logger = AppEventsLogger.newLogger(TheSira.getAppContext());

            // The double becomes a BigDecimal and the currency code becomes a java.util.Currency,
            // because AppEventsLogger.logPurchase takes those types.
            BigDecimal bigDecimalspent = BigDecimal.valueOf(priceAmmount);
            Currency currency1 = Currency.getInstance(currency);
            logger.logPurchase(bigDecimalspent, currency1);

            // Uses the signature and data that onActivityResult saved from the same Intent that
            // led to this callback.
            MATManager.logPurchase(priceAmmount, currency, purchaseData, dataSignature);

            delegateonBuySuccess(currentPurchaseItemId);


            // purchase tracking
            String value = System.currentTimeMillis()+"ms";
            // The current time in milliseconds plus "ms" serves as the tracking value. The product
            // id is passed twice, once as the id and once as the name.
            TrackingManager.trackPurchase( value, currentPurchaseItemId, currentPurchaseItemId, priceAmmount, currency,  "category");
            reset();
        }
    };

    //singleton
    private static PurchaseMgr instance = null;

    /**
     * Product ids queried for details on init and for ownership on restore. The constructor fills
     * it with the three product constants.
     */
    ArrayList<String> skuIds = new ArrayList<>();

    /**
     * Result of the async details query started in LoadProducts. It stores one SkuDetails per id
     * in skuIds, in skuIds order.
     */
    IabHelper.QueryInventoryFinishedListener loadProductsListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // LoadProducts assigns mHelper before this query can run, so null here means the
            // helper was cleared meanwhile.
            if (mHelper == null) return;

            if (result.isFailure()) {
                print(TAG, "Failed to load products: " + result);
                return;
            }

            print(TAG, "load products success.");
            // lets save the product sku details objects list
            ArrayList<SkuDetails> skusToStore = new ArrayList<>();
            // Each id adds one entry, whatever getSkuDetails returns, so the stored list has
            // exactly skuIds.size() elements.
            for (int i = 0; i < skuIds.size(); i++) {
                SkuDetails skuDetails = inv.getSkuDetails(skuIds.get(i));
                skusToStore.add(skuDetails);
            }

            // Since every id adds an entry, the list is empty only when skuIds is empty.
            if (!skusToStore.isEmpty()) {
                //cache product skus objects list
                CacheProvider.getInstance().storeSkus(skusToStore);

                getProducts();
            }
        }
    };

    private PurchaseMgr() {
        super();

        // These three ids are also what restorePurchase checks for ownership. SKU_TEST_PRODUCT is
        // not added.
        skuIds.add(SKU_ALLE_PRODUCT);
        skuIds.add(SKU_ALLE_PRODUCT_50);
        skuIds.add(SKU_ALLE_PRODUCT_20);
    }

    //singleton
    public static Object getInstance() {
        // Lazy creation with no locking, so the first caller builds the instance. Callers have to
        // cast the returned Object to PurchaseMgr.
        if (instance == null) {
            instance = new PurchaseMgr();
        }

        return instance;
    }


    /**
     * setup the inapp purchases and load the products
     */
    public void init() {
        print(TAG, "init");
        // The array is sized to the list so that toArray fills it in place and does not allocate a
        // new one.
        String[] ids = new String[skuIds.size()];
        LoadProducts(skuIds.toArray(ids));
    }

    public void buyProduct(final String productId) {
        print(TAG, "buyProduct :" + productId);

        // A second buy while one is in progress fails at once for the new id and leaves the
        // running purchase alone.
        if (purchaseIsInProgress) {
            print(TAG, "buyProduct purchaseIsInProgress");
            if (productId != null && !productId.isEmpty()) {
                delegateonBuyFailed(productId);
            }
            return;
        }


        purchaseIsInProgress = true;

        currentPurchaseItemId = productId;
        print(TAG, "buy product Id :" + productId);
        // A new helper replaces any earlier one. onActivityResult forwards to whichever helper was
        // assigned last.
        mHelper = new IabHelper(TheSira.getAppContext(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    print(TAG, "Problem setting up in-app billing: " + result);
                    if (productId != null && !productId.isEmpty()) {
                        delegateonBuyFailed(productId);
                    }
                    reset();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, launch the purchase flow.
                try {
                    // RC_REQUEST is the request code the host activity must pass back to
                    // onActivityResult. An exception here is only printed, and the listener is not
                    // called.
                    mHelper.launchPurchaseFlow(TheSira.getCurrentAcivity(), productId, RC_REQUEST,
                            mPurchaseFinishedListener, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * restore purchased product
     */
    public void restorePurchase() {
        print(TAG, "restorePurchase");
        // Unlike buyProduct, this does not check or set purchaseIsInProgress, so a restore can run
        // during a purchase.
        mHelper = new IabHelper(TheSira.getAppContext(), base64EncodedPublicKey);
        print(TAG, "enableDebug");
        mHelper.enableDebugLogging(true);
        print(TAG, "startSetup");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    print(TAG, "!result.isSuccess()");
                    print(TAG, result.getMessage());
                    delegateonRestoreFailed();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    delegateonRestoreFailed();
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try {
                    // The query is synchronous and runs inside the setup callback. Passing true
                    // asks for product details as well as owned purchases.
                    Inventory inventory = mHelper.queryInventory(true, skuIds, null);
                    int restoredCounter = 0;
                    // Each owned id gets its own success call. For example, if two of the three
                    // ids are owned, there are two success calls and restoredCounter ends at 2.
                    for (String id : skuIds) {
                        print(TAG, "check product:" + id);
                        Purchase purchase = inventory.getPurchase(id);
                        if (purchase != null) {
                            print(TAG, "this product have been purchased ");
                            restoredCounter++;
                            print(TAG, "restoredCounter :" + restoredCounter);
                            delegateonRestoreSuccess(purchase.getSku());
                        } else {
                            print(TAG, "purchase is null");
                        }
                    }

                    // A single failure call is made only when none of the ids is owned. If some
                    // ids are owned, no failure is reported for the others.
                    if (restoredCounter == 0)
                        delegateonRestoreFailed();

                } catch (IllegalStateException ex) {
                    print(TAG, ex.getMessage());
                    IabResult result2 = new IabResult(6, "Helper is not setup.");
                    delegateonRestoreFailed();
                } catch (IabException e) {
                    e.printStackTrace();
                    print(TAG, e.getMessage());
                    delegateonRestoreFailed();
                }
            }
        });
    }

    /**
     * load products details
     */
    public void LoadProducts(String[] ids) {
        print(TAG, "LoadProducts");

        // The array is copied into a new list because queryInventoryAsync takes a List, and the
        // anonymous callback needs a final reference.
        final ArrayList<String> skusList = new ArrayList<String>(Arrays.asList(ids));
        print(TAG, skusList.toString());

        mHelper = new IabHelper(TheSira.getAppContext(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    print(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                // IAB is fully set up. Now, query the product details.
                print(TAG, "Querying inventory loadProducts.");
                try {
                    // The async query reports through loadProductsListener. That listener reads
                    // skuIds, not the ids passed to this method.
                    mHelper.queryInventoryAsync(true, skusList, loadProductsListener);
                } catch (IllegalStateException ex) {
                    print(TAG, ex.getMessage());
                    IabResult result2 = new IabResult(6, "Helper is not setup.");
                }
            }
        });
    }

    // stores fixed total and saving prices
    public void getProducts() {
        print(TAG, "getProducts");


        // Fixed values 15 and 5 are stored as strings, whatever the loaded SKU prices were.
        // getPriceTotal and getSavePrice read them back.
        CacheProvider.getInstance().setTotalPrice(String.valueOf(15));
        CacheProvider.getInstance().setSavePrice(String.valueOf(5));
    }

    /**
     * Returns the numeric price of the first cached SKU whose id matches, ignoring case. It
     * returns null when the cache is null or empty, or when nothing matches.
     */
    public Double getPriceAmmountForProd(String id) {
        print(TAG, "getPriceAmmountForProd: "+id);
        ArrayList<SkuDetails> cachedSkus = CacheProvider.getInstance().getStoredSkus();
        double amount = 0;
        if (cachedSkus != null && !cachedSkus.isEmpty())
            for (SkuDetails si : cachedSkus) {
                double am = si.getPriceAmmount();
                String secID = si.getSku();
                if (secID.equalsIgnoreCase(id)) {
                    amount = am;
                    print(TAG, "price: " + amount);
                    return amount;
                }
            }

        return null;
    }


    public String getCurrenceyForProd(String id) {
        print(TAG, "getCurrenceyForProd id: " + id);
        ArrayList<SkuDetails> cachedSkus = CacheProvider.getInstance().getStoredSkus();
        // The empty-string start value is never returned: a match returns the cached currency, and
        // no match returns null.
        String curr = "";
        if (cachedSkus != null)
            for (SkuDetails si : cachedSkus) {
                String cur = si.getCurrency();
                String secID = si.getSku();
                if (secID.equalsIgnoreCase(id)) {
                    curr = cur;
                    print(TAG, "currency : " + curr);
                    return curr;
                }
            }

        return null;

    }


    /**
     * Returns the formatted price string of the matching cached SKU, or "" when there is none.
     */
    public String getPriceForProduct(String Id)
    {
        print(TAG, "getCurrenceyForProd id: " + Id);
        ArrayList<SkuDetails> cachedSkus = CacheProvider.getInstance().getStoredSkus();
        String price = null ;
        if (cachedSkus != null && !cachedSkus.isEmpty())
        {
            for(SkuDetails si : cachedSkus)
            {
                 // The comparison is case-sensitive, unlike the other two lookups. The loop does
                 // not stop at a match, so the last matching entry wins.
                 if(si.getSku().equals(Id))
                  price   = si.getPrice();
            }
        }
        print(TAG,"Price for " + Id + " is :" + price);
        return (price == null) ?  "" : price;
    }


    public String getPriceTotal() {
        String totalPrice = CacheProvider.getInstance().getTotalPrice();
        print(TAG, "getPriceTotal:" + totalPrice);
        return totalPrice;
    }

    public String getSavePrice() {
        String savePrice = CacheProvider.getInstance().getSavePrice();
        print(TAG, "getPriceTotal:" + savePrice);
        return savePrice;
    }

    /**
     * Only the in-progress flag and item id are cleared. mHelper and the saved activity extras
     * stay as they are.
     */
    private void reset() {
        print(TAG, "reset");
        purchaseIsInProgress = false;
        currentPurchaseItemId = null;
    }

    /**
     * Must be called from the host activity's onActivityResult. Otherwise the purchase listener
     * never runs and purchaseIsInProgress stays true.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        print(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        try {
            // The extras are read before the helper handles the result, because the helper calls
            // the purchase listener that uses them. A null Intent throws here, and the error is
            // only logged.
            dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        } catch (Exception e) {
            print(TAG, e.getMessage());
        }

        // Returns false when no helper exists yet; otherwise it returns the helper's result.
        if (mHelper != null) return mHelper.handleActivityResult(requestCode, resultCode, data);
        else return false;
    }
    /**
     * Implemented in a native library through JNI, and called from the billing callbacks to report
     * each outcome.
     */
    public static native void delegateonBuySuccess(String name);

    public static native void delegateonBuyFailed(String name);

    public static native void delegateonRestoreSuccess(String itemId);

    public static native void delegateonRestoreFailed();

    public static native void delegateItemOwned(String name);

    /**
     * Marks six buy tags as owned and sends one tracking event for each. Nothing in this class
     * calls this method.
     */
    public void OnRestoreSuccess()
    {
        print(TAG,"OnRestoreSuccess");
        // The index i runs from 1 to 6 while the label uses i + 1. So i = 1 gives "Episode02" with
        // buy tag 1, and i = 6 gives "Episode07" with buy tag 6.
        for(int i=1;i<7;i++)
        {
            print(TAG,"onrestoreaddBuyTag index" + i);
            String Label = "Restore purchased for Episode" + String.format("%02d", (i + 1));
            print(TAG,"label:" +Label);

            TrackingManager.sendEvent("Proccess","Success" , Label);
            ParseHelper.addBuyTag(i, true);



        }
    }

    /**
     * Always writes to logcat. It also appends to the CacheProvider log, but only when the tag and
     * message are non-null and TheSira.log is set. Any exception is swallowed, so logging never
     * breaks a billing callback.
     */
    public static void print(String tag, String message) {
        try {
            Log.d(tag, message);
            if (tag != null && message != null && TheSira.log) {
                if (TheSira.log) {
                    CacheProvider.getInstance().log(tag + ": ----- " + message + "\n");
                }
            }
        } catch (Exception ex) {
            // logging failures are ignored
        }
    }

}
