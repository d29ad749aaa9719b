/*
 * Wraps the voucher web service. validate and track each build a JSON body holding the code and
 * post it through httpRequest. The request goes to an endpoint name appended to a base URL read
 * from the app's string resources. The parsed reply is then turned into a ServerResult of named
 * pairs. httpRequest performs the raw HttpURLConnection exchange and returns an ApiRequestResult
 * holding the status and body text; that object parses the body on demand and caches the
 * JSONObject. A reply counts as success only when it parses to an object with no errorCode field;
 * otherwise the server's code, or -1 for an empty body, is recorded.
 */
package ae.branorio.TheSira.util;

import ae.branorio.TheSira.R;
import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.model.SiraVoucher;
import ae.branorio.TheSira.model.SiraVoucherAgency;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAccess {
    /**
     * Flag put on a ServerResult when building the request or parsing the reply throws;
     * ServerResult.connectionFailed treats it the same as CONNECTION_ERROR_CODE.
     */
    public final static int RESPONCE_FORMAT_ERROR_CODE = -19;
    /**
     * Returned by ApiRequestResult.getApiFlag when no parsed body or errorCode is available.
     */
    public final static int CONNECTION_ERROR_CODE = -20;
    /**
     * The only entry in ServerResult's error list, so a result flagged with it reports isValid as
     * false.
     */
    public final static int ERROR_CODE_unknown = -1000;

    private static ServerAccess serverAccess;

    /**
     * Resolved once during class initialisation, so the application context must already exist.
     * Endpoint names such as validate are appended with no separator added.
     */
    final static String BASE_SERVICE_URL = TheSira.getAppContext().getString(R.string.voucher_service_url);

    private ServerAccess() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ServerAccess getInstance() {
        if (serverAccess == null)
            serverAccess = new ServerAccess();
        return serverAccess;
    }

    /**
     * validate voucher code
     * must check "success" field on the returned result
     */

    public ServerResult validate(String code) {
        // Drops a single leading carriage return; a null code throws here, before the try block is
        // reached.
        if (code.startsWith("\r"))
            code = code.substring(1);
        boolean success = false;
        int error = 0;
        ServerResult result = new ServerResult();
        String urlString = BASE_SERVICE_URL + "validate";
        SiraVoucher voucher = null;
        SiraVoucherAgency voucherAgency = null;
        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put("code", code);
            // No extra headers are passed; httpRequest sets the JSON content and accept types
            // itself.
            ApiRequestResult callResult = httpRequest(urlString, paramObj, "post", null);
            JSONObject responseObject = callResult.getResponseJsonObject();
            // A null object means the body was null or empty, as when httpRequest failed and left
            // the response null; that case is reported as error -1.
            if (responseObject != null) {
                // Only the presence of errorCode decides failure, whatever the HTTP status. For
                // example, a 400 reply of {"errorCode":5} yields success false and errorCode 5.
                if (!responseObject.has("errorCode")) {
                    success = true;
                    JSONObject voucherObject = responseObject.optJSONObject("voucher");
                    JSONObject agencyObject = responseObject.optJSONObject("agency");
                    // optJSONObject yields null for a missing or non-object key, and that value is
                    // passed straight to fromJson.
                    voucher = SiraVoucher.fromJson(voucherObject);
                    voucherAgency = SiraVoucherAgency.fromJson(agencyObject);
                } else {
                    error = responseObject.optInt("errorCode");
                }
            } else
                error = -1;

        } catch (Exception e) {
            result.setFlag(RESPONCE_FORMAT_ERROR_CODE);
            success = false;
        }
        // Every key is written on every path, including after an exception, so callers can always
        // read success and errorCode. SiraServerAccess reads the agency under the same "agencey"
        // key.
        result.addPair("success", success);
        result.addPair("errorCode", error);
        result.addPair("voucher", voucher);
        result.addPair("agencey", voucherAgency);
        return result;
    }

    /**
     * Request System to track voucher code whether success or failed
     * must check "success" field on the returned result
     */
    public ServerResult track(String code, String installationId) {
        boolean success = false;
        int error = 0;
        ServerResult result = new ServerResult();
        String urlString = BASE_SERVICE_URL + "track";
        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put("code", code);
            paramObj.put("installationId", installationId);
            ApiRequestResult callResult = httpRequest(urlString, paramObj, "post", null);
            JSONObject responseObject = callResult.getResponseJsonObject();
            // Same rule as validate: success needs a parsed object without errorCode, and an empty
            // body gives -1.
            if (responseObject != null) {
                if (!responseObject.has("errorCode")) {
                    success = true;
                } else {
                    error = responseObject.optInt("errorCode");
                }
            } else
                error = -1;

        } catch (Exception e) {
            result.setFlag(RESPONCE_FORMAT_ERROR_CODE);
        }
        result.addPair("success", success);
        result.addPair("errorCode", error);
        return result;
    }

    /**
     * helper function for http requests
     */
    public ApiRequestResult httpRequest(String url, JSONObject jsonParam, String method, JSONObject headers) {
        HttpURLConnection conn = null;
        DataOutputStream os = null;
        // 600 lies outside the HTTP status range and marks a request that never got a status; it
        // also fails connectionSuccess.
        int responseCode = 600;
        String result = null;
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setUseCaches(false);
            if (headers != null) {
                Iterator<String> iterator = headers.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    conn.setRequestProperty(key, headers.getString(key));
                }
            }
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            if (method.equalsIgnoreCase("post")) {
                String jsonParamString = jsonParam.toString();
                // setDoOutput must come before getOutputStream, and the body must be fully written
                // before getResponseCode sends the request.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                os = new DataOutputStream(conn.getOutputStream());
                // The JSON text is sent as UTF-8.
                os.write(jsonParamString.getBytes("UTF-8"));
                os.flush();
                os.close();
            }
            responseCode = conn.getResponseCode();
            // Statuses below 400 are read from the input stream and the rest from the error
            // stream, so JSON errorCode bodies on failed statuses still reach the caller.
            if (responseCode < 400) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                // readLine strips line breaks, so a multi-line body is joined with no separators.
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();
                result = sb.toString();
            } else {
                try {
                    // getErrorStream returns null when the server sent no body; the inner catch
                    // then leaves result null but keeps the real status code.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    br.close();
                    result = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            responseCode = 600;
        }
        ApiRequestResult requestResult = new ApiRequestResult();
        requestResult.statusCode = responseCode;
        requestResult.response = result;
        return requestResult;
    }

    /**
     * One HTTP exchange's outcome. jsonResponse caches the parsed body after the first getter
     * call, so later calls reuse it instead of parsing again.
     */
    public static class ApiRequestResult {
        int statusCode;
        int apiErrorCode;
        String response;
        JSONObject jsonResponse;

        /**
         * True for any status below 400; false for error statuses and for the 600 failure marker.
         */
        public boolean connectionSuccess() {
            return statusCode < 400;
        }

        /**
         * Returns null for a null or empty body; otherwise it parses once and caches the object. A
         * body that is not a JSON object throws JSONException, which validate and track catch.
         */
        public JSONObject getResponseJsonObject() throws JSONException {
            if (response != null && !response.equals("")) {
                if (jsonResponse == null)
                    jsonResponse = new JSONObject(response);
                if (jsonResponse != null)
                    return jsonResponse;
            }
            return null;
        }

        /**
         * Parses the body as an object, sharing the cache with getResponseJsonObject, and returns
         * its "object" array, or null when that key is missing or JSON null.
         */
        public JSONArray getResponseJsonArray() throws JSONException {
            if (response != null && !response.equals("")) {
                if (jsonResponse == null)
                    jsonResponse = new JSONObject(response);
                if (!jsonResponse.isNull("object"))
                    return jsonResponse.getJSONArray("object");
            }
            return null;
        }

        /**
         * Reads only the cached object, so it returns CONNECTION_ERROR_CODE unless a getter has
         * parsed the body first, and also when errorCode is absent or not numeric.
         */
        public int getApiFlag() {
            try {
                if (jsonResponse != null) {
                    return jsonResponse.getInt("errorCode");
                }
            } catch (Exception e) {
            }
            return CONNECTION_ERROR_CODE;
        }
    }
}
