/*
 * Stand-in for the voucher service (it can't be reached from here): an HTTP server on this
 * machine, at the address that R.string.voucher_service_url names. "validate" answers a known
 * voucher within its dates with the voucher and its agency, anything else with an errorCode;
 * "track" keeps the code and installation id it is sent. Vouchers come from voucher-data.json.
 */
package stubs.voucher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoucherServer {

    public static final int PORT = 28338;
    public static final int ERROR_UNKNOWN_CODE = 404;
    public static final int ERROR_EXPIRED = 410;

    /** "vouchers" and "agencies", as in the data file. */
    public static JSONObject data;
    /** Each tracked pair: {code, installationId}. */
    public static final List<String[]> tracked = new ArrayList<String[]>();

    private static HttpServer server;

    private VoucherServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/sira/vouchers/", VoucherServer::handle);
        server.start();
    }

    public static synchronized void reset() throws IOException {
        try (InputStream in = VoucherServer.class.getResourceAsStream("/stubs/voucher/voucher-data.json")) {
            data = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        tracked.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            JSONObject params = new JSONObject(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            String action = exchange.getRequestURI().getPath().substring("/sira/vouchers/".length());
            synchronized (VoucherServer.class) {
                JSONObject voucher = find("vouchers", "code", params.optString("code"));
                if (voucher == null || !(action.equals("validate") || action.equals("track"))) {
                    status = 404;
                    answer = new JSONObject().put("errorCode", ERROR_UNKNOWN_CODE);
                } else if (action.equals("track")) {
                    tracked.add(new String[]{params.getString("code"), params.optString("installationId", null)});
                    answer = new JSONObject().put("tracked", true);
                } else if (!withinDates(voucher)) {
                    status = 410;
                    answer = new JSONObject().put("errorCode", ERROR_EXPIRED);
                } else {
                    answer = new JSONObject().put("voucher", voucher)
                            .put("agency", find("agencies", "id", voucher.getString("agencyId")));
                }
            }
        } catch (JSONException | ParseException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static boolean withinDates(JSONObject voucher) throws JSONException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        return !now.before(format.parse(voucher.getString("startDate")))
                && now.before(format.parse(voucher.getString("expiryDate")));
    }
}
