/*
 * Drops incoming push broadcasts while the cached notification flag is off, and otherwise passes
 * them to the Parse push receiver's normal handling.
 */
package ae.branorio.TheSira.Parse;

import ae.branorio.TheSira.util.CacheProvider;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

public class MyParseReciever extends ParsePushBroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
    	if(CacheProvider.getInstance().isNotificationEnabled())
		   super.onReceive(context, intent);
	}
}
