/*
 * An agency model parsed from JSON with the shared Gson parser and exposed through getters.
 */
package ae.branorio.TheSira.model;

import ae.branorio.TheSira.AppBaseModel;
import ae.branorio.TheSira.TheSira;

import org.json.JSONObject;

public class SiraVoucherAgency extends AppBaseModel {

    String code = "";
    String name = "";
    String id;
    String discreption;
    /**
     * On any parse error, including a null jsonObj, this returns an empty agency: code and name
     * are empty, and id and discreption are null.
     */
    public static SiraVoucherAgency fromJson(JSONObject jsonObj) {
        SiraVoucherAgency user;

        try {
            user = TheSira.getSharedGsonParser().fromJson(jsonObj.toString(), SiraVoucherAgency.class);
        } catch (Exception e) {
            user = new SiraVoucherAgency();
        }
        return user;
    }


    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDiscreption() {
        return discreption;
    }
}
