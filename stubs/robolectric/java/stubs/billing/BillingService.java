/*
 * Stand-in for Google Play's in-app billing service (a billing service, not rebuilt): billing is
 * supported, the catalogue below has the products' details, nothing is owned, and every buy is
 * answered as not paid. install() puts it into the host where IabHelper binds it.
 */
package stubs.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** Product details by product id: price text, amount in micros, currency. */
    public final Map<String, Object[]> catalogue = new LinkedHashMap<String, Object[]>();

    public BillingService() {
        catalogue.put("ae.branorio.thesira.all", new Object[]{"$14.99", 14990000L, "USD"});
        catalogue.put("ae.branorio.thesira.allwithdiscount", new Object[]{"$7.49", 7490000L, "USD"});
        catalogue.put("ae.branorio.thesira.allwithdiscounttwenty", new Object[]{"$11.99", 11990000L, "USD"});
    }

    public static void install(Application app, BillingService service) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), service);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Play also reports subscriptions ("subs") as supported from API 3; this stub answers
        // BILLING_UNAVAILABLE for any type but "inapp" and never looks at packageName.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                Object[] product = catalogue.get(id);
                if (product == null) continue;
                // Unlike Play's entries, these carry no title or description, and the type
                // argument is not checked against the product.
                details.add(new JSONObject().put("productId", id).put("type", "inapp")
                        .put("price", product[0]).put("price_amount_micros", product[1])
                        .put("price_currency_code", product[2]).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** Nobody pays here: the buy ends as canceled by the user. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        // Play answers OK with a BUY_INTENT pending intent and reports a cancel only after its
        // purchase screen closes; this stub puts no BUY_INTENT and gives the final code at once.
        answer.putInt("RESPONSE_CODE", catalogue.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }
}
