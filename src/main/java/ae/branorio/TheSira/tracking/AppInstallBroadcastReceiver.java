package ae.branorio.TheSira.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.mobileapptracker.Tracker;

//Receives the install referrer broadcast and forwards it to the tracking SDKs
public class AppInstallBroadcastReceiver extends BroadcastReceiver 
{
	/**
	 * Both SDK receivers get the same intent, Google's first, each through a fresh instance used
	 * only for this call.
	 */
	private static final String TAG = "INSTALL";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Passing referral to Google Conversion (Adwords)...");
		//Forward the referral intent to the Google conversion tracking SDK's InstallReceiver component
		new InstallReceiver().onReceive(context,intent);
	
        Log.d(TAG, "Passing referral to Mobile App tracking...");
        //Forward the referral intent to the Mobile App Tracking SDK's Tracker receiver
        new Tracker().onReceive(context, intent);
 		
		//Get raw referral string from intent
		Bundle extras = intent.getExtras();
		// Extras can be absent, so the referrer is logged only when a bundle exists; a bundle
		// without the key logs null.
		if (extras != null)
		{
			String referrer = extras.getString("referrer");
			Log.d(TAG, "Referer is: " + referrer);
		}

	}
	
	
}
