/*
 * Application subclass holding process-wide state: the application context, the Gson parser and
 * the activity now in the foreground. testapp sets that activity in onResume and clears it in
 * onPause. Static helpers use that activity to show toasts and the rating dialog on the UI thread,
 * so they need a resumed activity. onCreate must run before getAppContext or getSharedGsonParser
 * return non-null values.
 */
package ae.branorio.TheSira;

import ae.branorio.TheSira.Parse.ParseHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vorlonsoft.android.rate.AppRate;

import java.io.File;

public class TheSira extends Application {
	
   public static boolean test =false;
   public static boolean log = false;
   public static boolean Downloadlog = false;
   
	private static Context AppContext;
    private static Activity currentAcivity;
    private static Gson sharedGsonParser;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept static so code without a Context can reach it through getAppContext.
        AppContext = this;
		sharedGsonParser = new Gson();
		
		ParseHelper.init();
		
		Log.v("main", "onAppCreate");
		
		
		    }
    @Override
    protected void attachBaseContext(Context base) {
       super.attachBaseContext(base);
       // MultiDex.install has to run in attachBaseContext, before onCreate, so that classes from
       // secondary dex files can load on older platforms.
       MultiDex.install(this);
    }
    public static Context getAppContext() {
        return TheSira.AppContext;
    }
    public static void setCurrentAcivity ( Activity Current)
    {
        currentAcivity = Current;
    }
    public static Activity getCurrentAcivity ( )
    {
        return  currentAcivity;
    }
    
    public static void echo(final String msg) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Toast.makeText( TheSira.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        
        // currentAcivity is null between testapp.onPause and the next onResume, so a call in that
        // window throws NullPointerException and no toast appears.
        currentAcivity.runOnUiThread(runnable);
    }


    public static Gson getSharedGsonParser() {
        return sharedGsonParser;
    }
    
    public static int getAppVersionCode()
    {
        // Returns a fixed constant rather than reading the installed package info.
        return 23;
    }
    
    
    public static File getFileDir(){
		File folder = null;
		try {

			// Points at a folder named "The Sira" at the root of external storage.
			folder = new File(Environment.getExternalStorageDirectory()+"/The Sira");
			
			// File.delete removes the path only when it is a plain file or an empty directory, so
			// a folder that has contents stays. mkdir then creates it, and returns false if it
			// already exists.
			folder.delete();
			
			folder.mkdir();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DOWNLOAD", e.getMessage());
		}
		return folder;
	}
    
    public static void rate(){
    	 Log.i("TheSira", "RATE");
         Runnable runnable = new Runnable() {
             @Override
             public void run() {
                 try {
                     // Turns off the later button first, then shows the dialog over the current
                     // activity. Exceptions are only printed.
                     AppRate.with(TheSira.getAppContext()).setShowLaterButton(false);
                     AppRate.with(TheSira.getAppContext())
                             .showRateDialog(TheSira.getCurrentAcivity());
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         };
         TheSira.getCurrentAcivity().runOnUiThread(runnable);

    }
}
