/*
 * A voucher model filled from JSON by the app's shared Gson parser and read only through getters.
 */
package ae.branorio.TheSira.model;

import ae.branorio.TheSira.AppBaseModel;
import ae.branorio.TheSira.TheSira;

import org.json.JSONObject;

public class SiraVoucher extends AppBaseModel {

    String expiryDate = "";
    String code = "";
    String id;
    int discount;
    int agencyId;
    Boolean consumed;

    /**
     * Any parse failure, including a null jsonObj, returns an empty voucher instead of throwing:
     * code and expiryDate are empty, discount is 0, and id, startDate and consumed are null.
     */
    public static SiraVoucher fromJson(JSONObject jsonObj) {
        SiraVoucher user;

        try {
            user = TheSira.getSharedGsonParser().fromJson(jsonObj.toString(), SiraVoucher.class);
        } catch (Exception e) {
            user = new SiraVoucher();
        }
        return user;



    }
    /**
     * Gson uses this no-argument constructor, so fields missing from the JSON keep their initial
     * values.
     */
    public SiraVoucher (){
        discount = 0;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getStartDate() {
        return startDate;
    }

    String startDate;

    public int getAgencyId() { return agencyId;    }

    /**
     * This is null when the JSON has no consumed value, so unboxing it directly throws.
     */
    public Boolean getConsumed() { return consumed; }

    public int getDiscount() {return discount;    }
}
