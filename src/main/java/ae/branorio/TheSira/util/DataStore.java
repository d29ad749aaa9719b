/*
 * Runs voucher server requests off the calling thread and hands each ServerResult to a callback. A
 * lazily created singleton obtains the ServerAccess handler once. validate and setVoucherTrack
 * each start a new thread that calls the handler and then invokeCallback, so callbacks arrive on
 * that worker thread, not the caller's.
 */
package ae.branorio.TheSira.util;

public class DataStore {

    private static DataStore instance;

    private ServerAccess serverHandler;

    /**
     * The success flag mirrors the response's "success" value, and result carries the full
     * response.
     */
    public interface DataRequestCallback {

        public void onDataReady(ServerResult result, boolean success);
    }


    private DataStore() {

        try {
            serverHandler = ServerAccess.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }

        return instance;
    }

    /* invoke the callback, if any, on the calling thread */
    private void invokeCallback(final DataRequestCallback callback, boolean success, ServerResult response) {
        if (callback == null) {
            return;
        }

        callback.onDataReady(response, success);
    }


    public void validate(final String code,
                               final DataRequestCallback callback) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                ServerResult response = serverHandler.validate(code);
                // The response must map "success" to a Boolean. A missing value fails unboxing on
                // the worker thread, and the callback is never called.
                boolean success = (boolean) response.getPairs().get("success");

                invokeCallback(callback, success, response);
            }
        }).start();
    }

    public void setVoucherTrack(final String code, final String deviceId,
                         final DataRequestCallback callback) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                ServerResult response = serverHandler.track(code, deviceId);
                boolean success = (boolean) response.getPairs().get("success");

                invokeCallback(callback, success, response);
            }
        }).start();
    }
}
