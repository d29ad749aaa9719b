/*
 * Makes testapp.initMobileApptracking wait for READ_PHONE_STATE. The activity calls
 * initMobileApptrackingWithPermissionCheck, which runs the method at once, shows the rationale, or
 * asks the system. The activity then passes the system's answer to onRequestPermissionsResult,
 * which picks the granted, denied or never-ask-again callback. The rationale dialog's buttons lead
 * back into the same paths through the request object below.
 */
package ae.branorio.TheSira;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class testappPermissionsDispatcher {

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
     */
    private static final int REQUEST_INITMOBILEAPPTRACKING = 0;

    private static final String[] PERMISSION_INITMOBILEAPPTRACKING = new String[]{"android.permission.READ_PHONE_STATE"};

    private testappPermissionsDispatcher() {
    }

    static void initMobileApptrackingWithPermissionCheck(testapp target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITMOBILEAPPTRACKING)) {
            target.initMobileApptracking();
        } else {
            // True when the user denied earlier without choosing never ask again. In that case the
            // rationale dialog comes before the system prompt.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITMOBILEAPPTRACKING)) {
                target.showRationaleForDeviceID(new testappInitMobileApptrackingPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_INITMOBILEAPPTRACKING, REQUEST_INITMOBILEAPPTRACKING);
            }
        }
    }

    static void onRequestPermissionsResult(testapp target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITMOBILEAPPTRACKING:
                // The permission counts as granted only when verifyPermissions accepts the
                // results.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initMobileApptracking();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITMOBILEAPPTRACKING)) {
                    target.onDeviceIDNeverAskAgain();
                } else {
                    target.onDeviceIDDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class testappInitMobileApptrackingPermissionRequest implements PermissionRequest {

        /**
         * Held weakly so a pending rationale dialog does not keep a destroyed activity alive. Both
         * actions do nothing once the activity has been collected.
         */
        private final WeakReference<testapp> weakTarget;

        private testappInitMobileApptrackingPermissionRequest(testapp target) {
            this.weakTarget = new WeakReference<testapp>(target);
        }

        @Override
        public void proceed() {
            testapp target = weakTarget.get();
            if (target == null) return;
            // Uses the same request code, so the answer comes back through the same switch case.
            ActivityCompat.requestPermissions(target, PERMISSION_INITMOBILEAPPTRACKING, REQUEST_INITMOBILEAPPTRACKING);
        }

        @Override
        public void cancel() {
            testapp target = weakTarget.get();
            if (target == null) return;
            target.onDeviceIDDenied();
        }
    }
}
