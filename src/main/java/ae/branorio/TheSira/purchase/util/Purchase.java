package ae.branorio.TheSira.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it, kept as its JSON; IabHelper checks the
 * signature before a purchase is handed on.
 */
public class Purchase {
    String mItemType;
    String mSku;
    String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
