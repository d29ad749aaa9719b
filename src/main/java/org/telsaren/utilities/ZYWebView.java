package org.telsaren.utilities;

import android.app.Activity;

/**
 * Keeps the activity that testapp hands over at start.
 */
public class ZYWebView {

    static Activity activity;

    public static void setActivity(Activity a) {
        activity = a;
    }
}
