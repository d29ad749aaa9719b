/*
 * Main game activity that hosts the native Cocos2d-x renderer and connects platform services
 * around it. onCreate starts tracking, purchases and immersive fullscreen, then asks for
 * READ_PHONE_STATE through testappPermissionsDispatcher, whose callbacks arrive in the annotated
 * methods below. onResume and onPause publish and clear this activity as TheSira's current
 * activity, which other code uses for UI-thread work. Activity results go first to the purchase
 * manager, then to the Facebook and Twitter providers. Focus changes hide the system bars again
 * after a short delay.
 */
package ae.branorio.TheSira;

import ae.branorio.TheSira.assets.AssetsManager;
import ae.branorio.TheSira.purchase.manager.PurchaseMgr;
import ae.branorio.TheSira.social.FacebookProvider;
import ae.branorio.TheSira.social.TwitterProvider;
import ae.branorio.TheSira.tracking.MATManager;
import ae.branorio.TheSira.util.SiraServerAccess;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.telsaren.utilities.ZYWebView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class testapp extends Cocos2dxActivity {
	
	
	/**
	 * Static reference to the last created instance. It is set in onCreate and never cleared here.
	 */
	public static Context CurrentContext;
	
	static {
		try {
			// Loading in a static block makes the library available before any native call. A
			// failure is only logged, so a later call to delegateOnLowMemory would then throw
			// UnsatisfiedLinkError.
			System.loadLibrary("cocos2dcpp");
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", "WARNING: Could not load cocos2dcpp.so");
		}
	}

	
	/**
	 * Native entry point called from onLowMemory.
	 */
	public native static void delegateOnLowMemory();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		 CurrentContext=this;
		 
		 // Close when the activity was only brought to front of an existing task
		 if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			    // super.onCreate has already run, so finish plus return skips the rest of the
			    // setup for this extra instance.
			    finish();
			    return;
			}
		
		ZYWebView.setActivity(this);

		// Starts tracking with an empty id first. The permission check below may start it again
		// with the device id, or repeat the empty-id call on the denied paths.
		MATManager.initMAT("");
		// The dispatcher decides whether to run directly, show the rationale or ask the system. A
		// system answer comes back later through onRequestPermissionsResult.
		testappPermissionsDispatcher.initMobileApptrackingWithPermissionCheck(this);
		
        ((PurchaseMgr) PurchaseMgr.getInstance()).init();
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Applies the same flags as hideSystemUI once at startup; later focus changes apply them
		// again.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		
		SiraServerAccess.isVoucherExpired();
	    
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// NOTE: delegate the permission handling to generated method
		testappPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
	@SuppressLint("NewApi")
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments are red, green, blue, alpha, depth and stencil bits: a 16-bit RGB565
		// colour buffer with no alpha, a 16-bit depth buffer and an 8-bit stencil.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	private void checkResources() {
		 ((AssetsManager) AssetsManager.getInstance()).checkResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		 // Published here and cleared in onPause, so TheSira.echo and rate only work while this
		 // activity is resumed.
		 TheSira.setCurrentAcivity(this);
		
		 // Runs the asset check on every resume, not only at first start.
		 checkResources();
		 

	        // Logs 'install' and 'app activate' App Events.
		 AppEventsLogger.activateApp(this);

		 // Opens a tracking session each time the activity returns to the foreground.
		 MATManager.openSession(testapp.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// From here until the next resume or activity result, TheSira.getCurrentAcivity returns
		// null.
		TheSira.setCurrentAcivity(null);
		
		AppEventsLogger.deactivateApp(this);
	}
    @Override
    protected void onStop() {
        super.onStop();

    }
	@Override
	protected  void onDestroy() {
		super.onDestroy();
		
		//Clean  Notification bar
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted once the activity is destroyed.
		nMgr.cancelAll();

	}
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus );
        if (hasFocus) {
            // Waits 300 ms after focus returns before hiding the bars. Losing focus cancels a
            // pending hide, so nothing fires while another window has focus.
            delayedHide(300);
        } else {
            mHideHandler.removeMessages(0);
        }
    }

	/**
	 * Built during construction on the UI thread, so hideSystemUI runs on the main looper. Every
	 * message triggers a hide whatever its what value, and delayedHide only uses what 0.
	 */
	private final Handler mHideHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			hideSystemUI();
		}
	};
	// This snippet hides the system bars.
	private void hideSystemUI()
	{
		// Set the IMMERSIVE flag.
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	// This snippet shows the system bars. It does this by removing all the flags
	// except for the ones that make the content appear under the system bars.
	private void showSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	private void delayedHide(int delayMillis) {
		// Dropping any queued hide first leaves a single hide pending, timed from the latest call.
		mHideHandler.removeMessages(0);
		mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
	}
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Log.e("testapp", "############ OnLowMemory ############");
		// Calls into the native engine after the framework's own handling, so it needs the native
		// library to be loaded.
		delegateOnLowMemory();
	}
	
	//////////////////Permission Process///////////////////

	   @NeedsPermission("android.permission.READ_PHONE_STATE")
	    void initMobileApptracking() {
		  
		   // Runs only once READ_PHONE_STATE is granted, and the telephony device id becomes the
		   // tracking id.
		   MATManager.initMAT(((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
	    }
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   // The purchase manager sees every result first, and super gets it only when the
		   // purchase manager reports it did not handle it. The Facebook and Twitter providers
		   // below receive every result either way.
		   boolean result = ((PurchaseMgr) PurchaseMgr.getInstance()).onActivityResult(requestCode,resultCode,data);
			if (!result) 
			   super.onActivityResult(requestCode,resultCode,data);
		
		   // onActivityResult arrives before onResume, while the reference cleared in onPause is
		   // still null, so it is restored here early.
		   TheSira.setCurrentAcivity(this);
		
		//Facebook
		FacebookProvider.getInstance().onActivityResult(requestCode, resultCode, data);
		//Twitter
		TwitterProvider.getInstance(this).onActivityResult(requestCode, resultCode, data);
	    }
		
	    @OnShowRationale("android.permission.READ_PHONE_STATE")
	    void showRationaleForDeviceID(PermissionRequest request) {
	        // Called when the system says a rationale is due, before the permission is asked for
	        // again.
	        showRationaleDialog(R.string.permission_phone_state_rationale, request);
	    }

	    @OnPermissionDenied("android.permission.READ_PHONE_STATE")
	    void onDeviceIDDenied() {
	        Toast.makeText(this, R.string.permission_phone_state_denied, Toast.LENGTH_SHORT).show();
	        // Tracking still starts, with an empty id, when the permission is refused.
	        MATManager.initMAT("");
	    }

	    @OnNeverAskAgain("android.permission.READ_PHONE_STATE")
	    void onDeviceIDNeverAskAgain() {
	        Toast.makeText(this, R.string.permission_phone_state_never_askagain, Toast.LENGTH_SHORT).show();
	        // Does the same as the denied path, but the system will no longer show its prompt, so
	        // this toast is the only feedback.
	        MATManager.initMAT("");
	    }
	    
	    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
	        // Back and outside touches cannot dismiss the dialog, so the user must choose. Allow
	        // calls proceed, which issues the system request; deny calls cancel, which ends in
	        // onDeviceIDDenied.
	        new AlertDialog.Builder(this)
	                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(@NonNull DialogInterface dialog, int which) {
	                        request.proceed();
	                    }
	                })
	                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(@NonNull DialogInterface dialog, int which) {
	                        request.cancel();
	                    }
	                })
	                .setCancelable(false)
	                .setMessage(messageResId)
	                .show();
	    }
}
