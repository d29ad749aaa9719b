/*
 * Stand-in for Google Analytics' tracker (play-services-analytics is not served): each hit it is
 * sent is kept, with the screen name set at the time, in one list that tests and runs read.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        synchronized (hits) {
            hits.add(hit);
        }
    }
}
