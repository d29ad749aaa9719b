/*
 * Stand-in for the MobileAppTracking (MAT) SDK's tracker, an ad-tracking service that is not
 * served: it sends nothing and keeps what it was given (ids, sessions, events) for tests and runs.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {

    private static MobileAppTracker instance;

    public final String advertiserId;
    public final String conversionKey;
    public String androidId;
    public String deviceId;
    public String macAddress;
    public Activity referralSource;
    public int sessions;
    public final List<MATEvent> events = new ArrayList<MATEvent>();

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    /** Like the SDK, a new init replaces the shared instance. */
    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId, conversionKey);
        return instance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setReferralSources(Activity activity) {
        this.referralSource = activity;
    }

    public void measureSession() {
        sessions++;
    }

    public void measureEvent(MATEvent event) {
        events.add(event);
    }
}
