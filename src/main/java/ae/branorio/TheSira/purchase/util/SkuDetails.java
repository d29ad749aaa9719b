package ae.branorio.TheSira.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them; toString gives the JSON back, which is
 * how CacheProvider stores and restores them.
 */
public class SkuDetails {
    String mSku;
    String mPrice;
    String mCurrency;
    double mPriceAmmount;
    String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mCurrency = o.optString("price_currency_code");
        // The service gives the amount in millionths of the currency unit.
        mPriceAmmount = o.optLong("price_amount_micros") / 1000000d;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public double getPriceAmmount() {
        return mPriceAmmount;
    }

    @Override
    public String toString() {
        return mJson;
    }
}
