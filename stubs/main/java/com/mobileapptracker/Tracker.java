/*
 * Stand-in for the MobileAppTracking (MAT) SDK's install-referrer receiver (the SDK is not
 * served): keeps each referrer it receives.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Tracker extends BroadcastReceiver {

    public static final List<String> referrers = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        referrers.add(intent.getStringExtra("referrer"));
    }
}
