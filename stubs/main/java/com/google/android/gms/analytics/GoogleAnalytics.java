/*
 * Stand-in for Google Analytics (play-services-analytics is not served): hands out trackers that
 * keep their hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's XML configuration; every tracker keeps its hits in one list. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public Logger getLogger() {
        return logger;
    }
}
