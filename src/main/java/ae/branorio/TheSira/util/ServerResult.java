/*
 * Carries a service call's outcome as a map of named values plus an integer flag and an optional
 * status code. ServerAccess fills the pairs and sets the flag when a call throws. Readers look
 * values up by key and use isValid or connectionFailed to classify the flag, which is 0 unless
 * set.
 */
package ae.branorio.TheSira.util;

import java.util.HashMap;

public class ServerResult {
    /**
     * Flags that make isValid return false; it holds only ERROR_CODE_unknown.
     */
    private static int[] errors =
            {
                    ServerAccess.ERROR_CODE_unknown
            };
    private HashMap<String, Object> pairs;
    private int flag;


    private int statusCode;
    public ServerResult(int statusCode, int flag) {
        this.statusCode = statusCode;
        this.flag = flag;
        pairs = new HashMap<>();
    }

    public ServerResult() {
        pairs = new HashMap<>();
    }

    public HashMap<String, Object> getPairs() {
        return pairs;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null, and also when pairs was
     * replaced with null through setPairs.
     */
    public Object get(String key){
        if(pairs!=null&&pairs.containsKey(key))
            return pairs.get(key);
        return null;
    }
    public void setPairs(HashMap<String, Object> pairs) {
        this.pairs = pairs;
    }

    public int getFlag() {
        return flag;
    }

    public int getRequestStatusCode(){
        return statusCode;
    }
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void addPair(String key, Object object) {
        this.pairs.put(key, object);
    }

    public Object getValue(String key) {
        return pairs.get(key);
    }

    public boolean isValid() {
        for (int error : errors)
            if (flag == error)
                return false;
        return true;
    }
    /**
     * Both the format error that ServerAccess sets on exceptions and the connection error code
     * count as connection failures; the default flag of 0 returns false.
     */
    public boolean connectionFailed() {
        if(flag==ServerAccess.RESPONCE_FORMAT_ERROR_CODE||flag==ServerAccess.CONNECTION_ERROR_CODE)
        {
            return true;
        }
        return false;
    }
}
