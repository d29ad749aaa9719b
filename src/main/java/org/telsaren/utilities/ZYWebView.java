package org.telsaren.utilities;

import android.app.Activity;

/**
 * The game's web view opens in the activity set here.
 */
public class ZYWebView {

    static Activity activity;

    public static void setActivity(Activity a) {
        activity = a;
    }
}
