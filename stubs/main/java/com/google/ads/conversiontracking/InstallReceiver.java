/*
 * Stand-in for Google's conversion-tracking install receiver, an ad-tracking SDK that is not
 * served: keeps each referrer it receives.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class InstallReceiver extends BroadcastReceiver {

    public static final List<String> referrers = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        referrers.add(intent.getStringExtra("referrer"));
    }
}
