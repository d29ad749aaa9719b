/*
 * Wraps the Parse SDK for the app. It sets up the connection and this device's installation
 * record, keeps read and bought flags for each episode, and runs cloud functions and queries whose
 * results go to native delegate methods. Episode flags are stored under keys made from a state
 * prefix and a two-digit episode number. They are written both to the installation, saved in the
 * background, and to CacheProvider, and are read back only from CacheProvider. The three message
 * fetchers send the same request to the getMessages cloud function and differ only in which native
 * delegate gets the list. A cached notification flag, toggled here, decides whether the push
 * receiver handles broadcasts.
 */
package ae.branorio.TheSira.Parse;

import ae.branorio.TheSira.R;
import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.purchase.manager.PurchaseMgr;
import ae.branorio.TheSira.util.CacheProvider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseHelper
{
	/**
	 * Number of episodes; the key-filling and parameter loops cover episode numbers 1 to this
	 * value, so changing it changes how many flag keys and ep parameters exist.
	 */
	public static int EPISODE_COUNT = 7;
	private static final String LANG_EN = "English";
	private static final String LANG_AR = "Arabic";
	/**
	 * Prefixes for episode keys; adding a two-digit episode number gives keys such as
	 * READ_EPISODE03.
	 */
	private static String MESSAGE_READ_EPISODE = "READ_EPISODE";
	private static String MESSAGE_BUY_EPISODE = "BUY_EPISODE";
	private static final String TAG = "PARSE_HELPER";

	private static void print(String message)
	{
		Log.v(TAG, message);
	}

	/**
	 * Must run before the methods that use ParseInstallation, ParseCloud or ParseQuery, since the
	 * Parse SDK has to be initialized first.
	 */
	public static void init()
	{
		Context context = TheSira.getAppContext();
		String appId =  context.getString(R.string.parse_app_id);
		String serverUrl =  context.getString(R.string.parse_server_url);
	    // The app id and server address come from string resources, and no client key is set.
	    Parse.initialize(new Parse.Configuration.Builder(context).
				applicationId(appId).clientKey(null).server(serverUrl).build());

	    Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE );
	    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
	    installation.put("GCMSenderId","YOUR_GCM_SENDER_ID" );
	    installation.saveInBackground();
	    initEpisodes();
	 	 // Marks episode 1 (index 0) as bought again after the keys are filled, because addBuyTag
	 	 // also writes CacheProvider, where getBuyState looks, while initEpisodes writes only to
	 	 // the installation.
	 	 addBuyTag(0,true);
	}
	
	/**
	 * Only logs the installation's deviceToken, which shows as "null" when it is absent.
	 */
	public static void getDeviceToken()
	{
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		String token = installation.getString("deviceToken");
		Log.d(TAG, String.valueOf(token));
	}

	/**
	 * Subscribes to the given channel; English and Arabic are kept exclusive, so choosing one
	 * drops any subscription to the other, while any other name is simply added.
	 */
	public static void addChannel(String channel)
	{
		Log.v(TAG+ " add channel", channel);
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		List<String> channels = installation.getList("channels");
		if(channels != null)
		Log.i(TAG , "before :"+channels.toString());

		// With no current channels there is nothing to unsubscribe.
		if(channels != null  && !channels.isEmpty())
		{
			if(LANG_EN.equals(channel) && channels.contains(LANG_AR))
			{
				ParsePush.unsubscribeInBackground(LANG_AR);
			}
			else if(LANG_AR.equals(channel) && channels.contains(LANG_EN))
			{
				ParsePush.unsubscribeInBackground(LANG_EN);
			}
		}
		ParsePush.subscribeInBackground(channel);
		channels = ParseInstallation.getCurrentInstallation().getList("channels");
		if(channels != null)
		Log.i(TAG , "after :"+channels.toString());
	}

	public static void initEpisodes()
	{
		initEpisodesState(MESSAGE_READ_EPISODE);
	 	initEpisodesState(MESSAGE_BUY_EPISODE);
	}

	/**
	 * Fills in only missing keys for one state prefix, so values already on the installation are
	 * kept; missing keys default to false, except BUY_EPISODE01, which defaults to true.
	 */
	private static void initEpisodesState(String stateKey)
	{
		print("init for state :"+stateKey);
	
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		String firstKey = stateKey+"01";
		print("first Key :"+firstKey);
		Object read = installation.get(firstKey);
		boolean boolVal = false;
		if(read == null && stateKey.equalsIgnoreCase(MESSAGE_BUY_EPISODE))
		{
			// the first episode starts out as bought
			installation.put(firstKey, true);
		}
		else if(read == null)
		{
			installation.put(firstKey, boolVal);
		}

		// Starts at 1 because key 01 is handled above; with EPISODE_COUNT 7 this covers keys 02 to
		// 07.
		for (int idx = 1; idx < EPISODE_COUNT;idx++)
		{
			String key = stateKey+String.format("%02d",idx+1);
			print("another key :"+key);
			Object oldVal = installation.get(key);
			if(oldVal == null)
			{
				installation.put(key, boolVal);
			}
		}
		
		// One background save covers every put made above.
		installation.saveInBackground();
	}

	
	/**
	 * episodeNumber is zero-based here while key numbers start at 1, so index 2 becomes
	 * READ_EPISODE03; the flag goes to the installation and to CacheProvider, which getReadState
	 * reads.
	 */
	public static void addReadTag(int episodeNumber,boolean value)
	{
		String key = getReadKey(episodeNumber+1);
		addTag(key,value);
		
		print(" addReadTag index :"+episodeNumber +" ,key:"+key+ "val:"+value);
		CacheProvider.getInstance().storeBooleanForKey(key, value);	
	}
	
	/**
	 * Uses the same zero-based mapping as addReadTag, so index 0 gives BUY_EPISODE01.
	 */
	public static void addBuyTag(int episodeNumber,boolean value)
	{
		String key = getBuyKey(episodeNumber+1);
		addTag(key,value);
		PurchaseMgr.print(TAG, "addBuyTag index :"+episodeNumber +" ,key:"+key+ "val:"+value);
		CacheProvider.getInstance().storeBooleanForKey(key, value);
	}

	public static void addTag(String key, boolean value)
	{
		Log.v(TAG+"add parse tag", " key:"+key+" value:"+value);
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put(key, value);
		installation.saveInBackground();
	}

	/**
	 * Takes a one-based number; %02d pads it to two digits, so 7 gives BUY_EPISODE07 and 12 gives
	 * BUY_EPISODE12.
	 */
	public static String getBuyKey(int episodeNumber)
	{
        return (MESSAGE_BUY_EPISODE + String.format("%02d",episodeNumber));
	}
	
	public static String getReadKey(int episodeNumber)
	{
        return (MESSAGE_READ_EPISODE + String.format("%02d",episodeNumber));
	}
	/**
	 * One-based like getReadKey, and it reads the cached copy, not the installation.
	 */
	public static boolean getReadState(int episodeNumber)
	{
		 return CacheProvider.getInstance().getBooleanForKey(getReadKey(episodeNumber));
	}
	
	public static boolean getBuyState(int episodeNumber)
	{
		 return CacheProvider.getInstance().getBooleanForKey(getBuyKey(episodeNumber));
	}
	/**
	 * Sends the installed versionName to the checkVersion cloud function. A result of "ok" ends
	 * there; otherwise the optional update and resetCache flags trigger the matching native
	 * delegates, update first, and both may fire. A failed call is ignored.
	 */
	public static void checkVersion()
	{
		Context context = TheSira.getAppContext();
		String versionName;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName =  packageInfo.versionName;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("version",versionName);

			ParseCloud.callFunctionInBackground("checkVersion", params, new FunctionCallback<HashMap<String, Object>>() {
				public void done(HashMap<String, Object> resultmap, ParseException e)
				{
					if (e != null)
					{

					}
					else
					{
						String result = (String)resultmap.get("result");
						if(result.equalsIgnoreCase("ok"))
						{
							return;
						}
						// A missing key leaves its flag false, and a null value is guarded before
						// use below.
						Boolean update = false;
						if(resultmap.containsKey("update"))
						{
							update = (Boolean)resultmap.get("update");
						}

						Boolean resetCache = false;
						if(resultmap.containsKey("resetCache"))
						{
							resetCache = (Boolean)resultmap.get("resetCache");
						}

						if(update != null && update)
						{
							delegateShouldUpdate();
						}
						if(resetCache !=null && resetCache)
						{
							delegateResetCache();
						}
					}
				}
			});

		} catch (PackageManager.NameNotFoundException e)
		{
			// If this app's own package cannot be looked up, the error is only logged and no cloud
			// call is made.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports this device's ANDROID_ID with hadEpisodeForFree set to NO to a cloud function; its
	 * result and any error are ignored.
	 */
	public static void registerUser()
	{	
		Context context = TheSira.getAppContext();
		String udid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);  
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hadEpisodeForFree","NO");
		params.put("udid",udid);   
		ParseCloud.callFunctionInBackground("saveHadEpisodeForFree", params, new FunctionCallback<List<ParseObject>>() {
		   public void done(List<ParseObject> result, ParseException e) {
		     }
		   });
	}
	
  public static native void delegateShouldUpdate();
  public static native void delegateResetCache();
  public static native void delegateInviteLink(String inviteLink);
	/**
	 * Reads the Constants class and passes the inviteLink of the first returned row to native code
	 * when it is non-empty; errors and empty results do nothing.
	 */
	public static void getInviteLink()
	{
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Constants");
		query.findInBackground(new FindCallback<ParseObject>() {
			@SuppressLint("NewApi")
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if(e != null)
				{
					
				}
				else
				{
					if(list != null && !list.isEmpty())
					{
						Log.v(TAG,list.toString());
                        String inviteLink = list.get(0).getString("inviteLink");
                        if(inviteLink != null && !inviteLink.isEmpty())
                        {
                            delegateInviteLink(inviteLink);
                        }
					}
				}
		      }
			});
	}


	public native static void delegateLastReadDate(float date);
	/**
	 * Asks the getDate cloud function for a date and records it three times: in native code, in
	 * CacheProvider and in the installation's lastReadDate.
	 */
	public static void saveLastReadDate()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		ParseCloud.callFunctionInBackground("getDate", params, new FunctionCallback<Date>() {
			public void done(Date date, ParseException e)
			{
				if (e != null || date == null)
				{
					return;
				}
				Log.v(TAG,"DATE : "+date.toString());
				// date.getTime() is a long, which is widened to float for delegateLastReadDate.
				delegateLastReadDate(date.getTime());
				CacheProvider.getInstance().storeLastReadDate(date.getTime());
				ParseInstallation installation = ParseInstallation.getCurrentInstallation();
				installation.put("lastReadDate", date);
				installation.saveInBackground();
			}
		});
	}
 	//Download Packages
	public native static void delegatePackages(int count, Object objArray);
	/**
	 * Loads the Packages class and hands its size and the list itself to native code; an error or
	 * no rows leads to no callback.
	 */
	public static void fetchPackages()
    {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Packages");
		
		if(query != null)
		{
			query.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> list, ParseException e)
                {
                    if(e != null)
                    {

                    }
                    else
                    {
                        if(list != null && !list.isEmpty())
                        {
                            delegatePackages(list.size(),list);
                            Log.v(TAG,"delegatePackages :"+list.size());
                        }
                    }
                }
            });
		}
	}
	 
    //Download Messages	
    public native static void delegateMessges(int count, Object objArray);
    public native static void delegateYahiaMsg(int count, Object objArray);
	public native static void delegateMarchentMsg(int count, Object objArray);
	public native static void delegateFetchMsgFail();
	/**
	 * Sends lastReadDate, a state for each episode from ep01 upward and the app language to
	 * getMessages. A non-empty list goes to delegateMessges, and an error or an empty list goes to
	 * delegateFetchMsgFail.
	 */
	public static void fetchMessages()
	{
		print("fetchMessages()");
		String language = getAppLanguage();
		HashMap<String, Object> params = new HashMap<String, Object>();
		float timestamp = CacheProvider.getInstance().getLastReadDate();
		// The cached timestamp is a float of milliseconds and is cut to long to build the Date.
		params.put("lastReadDate",new Date((long)timestamp));
		// Read outranks bought: an episode that is read and bought sends 2, bought only sends 1
		// and neither sends 0; idx 0 gives key ep01 and checks episode 1.
		for(int idx = 0;idx < EPISODE_COUNT;idx++)
		  {
			  String key = "ep"+String.format("%02d",idx+1);
			  if(ParseHelper.getReadState(idx + 1))
			  {
				  params.put(key, 2);
			  }
			  else if(ParseHelper.getBuyState(idx + 1))
			  {
				  params.put(key, 1);
			  }
			  else
			  {
				  params.put(key, 0);
			  }
		  }
		  
		  params.put("channel", language);
		  ParseCloud.callFunctionInBackground("getMessages", params, new FunctionCallback<List<ParseObject>>() {
		   public void done(List<ParseObject> result, ParseException e)
		   {
		       if (e != null)
		       {
				   delegateFetchMsgFail();
		       }
		       else if(result != null && !result.isEmpty())
		       {
		       
		    	   int count = result.size();
		    	   Log.v(TAG,"fetchMessages :"+count);
		    	   delegateMessges(count,result);
		       }
		       else if(result == null || result.isEmpty())
			   {
				   delegateFetchMsgFail();
			   }
		     }
		   });
	}
	
	/**
	 * Builds the same parameters and calls the same cloud function as fetchMessages; only the
	 * success delegate differs.
	 */
	public static void fetchYahiaMessage()
	{
		String language = getAppLanguage();
		HashMap<String, Object> params = new HashMap<String, Object>();
		float timestamp = CacheProvider.getInstance().getLastReadDate();
		params.put("lastReadDate",new Date((long)timestamp));
		for(int idx = 0;idx < EPISODE_COUNT;idx++)
		  {
			  String key = "ep"+String.format("%02d",idx+1);
			  if(ParseHelper.getReadState(idx + 1))
			  {
				  params.put(key, 2);
			  }
			  else if(ParseHelper.getBuyState(idx + 1))
			  {
				  params.put(key, 1);
			  }
			  else
			  {
				  params.put(key, 0);      
			  }
		  }
		  
		  params.put("channel", language);
		  ParseCloud.callFunctionInBackground("getMessages", params, new FunctionCallback<List<ParseObject>>() {
	   public void done(List<ParseObject> result, ParseException e)
	   {
	       if (e != null)
	       {
			   delegateFetchMsgFail();
	       }
	       else if(result != null && !result.isEmpty())
	       {
	       
	    	   int count = result.size();
	    	   delegateYahiaMsg(count,result);
	    	   Log.v(TAG,"delegateYahiaMsg :"+count);
	       }
			else if(result == null || result.isEmpty())
			{
				delegateFetchMsgFail();
			}
	     }
	   });
	}
	
	/**
	 * Same request as fetchMessages, with the list handed to delegateMarchentMsg on success.
	 */
	public static void fetchMarchentMessage()
	{
		String language = getAppLanguage();
		HashMap<String, Object> params = new HashMap<String, Object>();
		float timestamp = CacheProvider.getInstance().getLastReadDate();
		params.put("lastReadDate",new Date((long)timestamp));
		for(int idx = 0;idx < EPISODE_COUNT;idx++)
		  {
			  String key = "ep"+String.format("%02d",idx+1);
			  if(ParseHelper.getReadState(idx + 1))
			  {
				  params.put(key, 2);
			  }
			  else if(ParseHelper.getBuyState(idx + 1))
			  {
				  params.put(key, 1);
			  }
			  else
			  {
				  params.put(key, 0);      
			  }
		  }
		  
		  params.put("channel", language);
		  ParseCloud.callFunctionInBackground("getMessages", params, new FunctionCallback<List<ParseObject>>() {
	   public void done(List<ParseObject> result, ParseException e) 
	   {
	       if (e != null) 
	       {
			   delegateFetchMsgFail();
	       }
	       else if(result != null && !result.isEmpty()) 
	       {
	       
	    	   int count = result.size();
	    	   delegateMarchentMsg(count,result);  
	    	   Log.v(TAG,"delegateMarchentMsg "+count);
	       }
			else if(result == null || result.isEmpty())
			{
				delegateFetchMsgFail();
			}
	     }
	   });
	}

	/**
	 * obj must be a ParseObject with an update time; the result is its updatedAt in milliseconds,
	 * turned into a float.
	 */
	public static float getTimeStamp(Object obj)
	{
		ParseObject pObj = (ParseObject)obj;
		Date date = pObj.getUpdatedAt();
		return date.getTime();
	}
	/**
	 * Declared native, so the channel language sent with message requests comes from native code.
	 */
	public static native String getAppLanguage();
	public static native void fillMsgList(int size,int currentCount);

	/**
	 * Sets the cached flag that MyParseReciever checks before handling a push.
	 */
	public static void registerNotifiction()
	{
		CacheProvider.getInstance().enableNotification(true);
	}

	public static void unregisterNotifiction()
	{
		CacheProvider.getInstance().enableNotification(false);
	}
}
