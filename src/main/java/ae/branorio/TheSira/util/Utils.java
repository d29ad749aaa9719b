/*
 * Static helpers used across the app: mail and browser intents, progress and alert dialogs, date
 * formatting, bitmap caching, drawable lookup from paths, file deletion, connectivity and version
 * checks, and extracting links from text. Most UI helpers read TheSira's current activity at call
 * time. The two progress helpers share one static dialog field, so a hide call dismisses whichever
 * dialog was shown last.
 */
package ae.branorio.TheSira.util;

import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.assets.DownloadHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.talrodex.download.util.MyDownloadLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class Utils {
    private final static String TAG = "SIRA";
    /**
     * Shared by showProgress and showLoader; it is null until one of them shows a dialog.
     */
    private static ProgressDialog pDialog;
    public static void sendMail(String to,String subject,String body) {

        Log.i(TAG,"To:"+to+" subject :"+subject+" Msg:"+body);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // When the download-log flag is set, the caller's recipient, subject and body are ignored,
        // and the collected download logs go to a fixed recipient instead. Only the other branch
        // adds FLAG_ACTIVITY_NEW_TASK.
        if(TheSira.Downloadlog)
        {
            emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[]{"devlog@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SIRA DOWNLOAD LOG");
            emailIntent.putExtra(Intent.EXTRA_TEXT, MyDownloadLog.getLog()+"\n\n\n\n\n\n"+ DownloadHelper.log);

        }
        else
        {
            emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[]{to});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Failures such as no matching mail app or no current activity are swallowed.
        try {
            TheSira.getCurrentAcivity().startActivity(emailIntent);
        } catch (Exception e) {
        }
    }
    public static void openUrl(String url) {
        // Unlike sendMail, a missing handler or a null activity throws to the caller.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        TheSira.getCurrentAcivity().startActivity(browserIntent);
    }

    /**
     * Runs on the calling thread, unlike showLoader, which posts its work to the UI thread itself.
     */
    public static void showProgress(boolean show) {
        if(show)
        {
            pDialog = new ProgressDialog( TheSira.getCurrentAcivity());
            pDialog.setMessage("Posting to twitter...");

            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            // The window is made non-focusable before show, then the activity's system UI
            // visibility is copied to it, then focus is restored. This order keeps the dialog from
            // resetting the activity's system UI flags when it appears.
            pDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            pDialog.show();
            pDialog.getWindow().getDecorView().setSystemUiVisibility( TheSira.getCurrentAcivity().getWindow().getDecorView().getSystemUiVisibility());
            pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }else
        {
            pDialog.dismiss();
        }
    }

    public static void showLoader(boolean show) {
        // Returns silently when no activity is current; otherwise the work is posted to the UI
        // thread, so callers may be on any thread.
        if(TheSira.getCurrentAcivity()==null)return;
        TheSira.getCurrentAcivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show)
                {
                    final Activity activity=TheSira.getCurrentAcivity();
                    pDialog = new ProgressDialog(activity);
                    pDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    pDialog.show();
                    // The content view is replaced after show, so the dialog displays only a bare
                    // spinner.
                    pDialog.setContentView(new ProgressBar(TheSira.getCurrentAcivity()));
                    pDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }else
                {
                    Log.d(TAG,"Hide Loader-");
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * NaN yields an empty string. Any other value is cast to long milliseconds since the epoch and
     * formatted as day/month/year in the default time zone.
     */
    public static String getStringDate(float milisec) {
        Format simple = new SimpleDateFormat("dd/MM/yyyy");
        if (Float.isNaN(milisec)) {
            return "";
        }
        Date result = new Date((long) milisec);
        return simple.format(result);
    }

    /**
     * Returns null for a null bitmap. Otherwise it always writes the same cache file named img, so
     * each call overwrites the previous image.
     */
    public static File convertBitmapToFile(final Bitmap bitmap) throws IOException {
        if (bitmap == null)
            return null;
        File f = new File(TheSira.getAppContext().getCacheDir(), "img");
        f.createNewFile();

//Convert bitmap to byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
        byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();
        return f;
    }

    /**
     * Maps a path such as "icons/Star.PNG" to the drawable named "star" by its lowercased base
     * name. Returns 0 for a null path, and getIdentifier also returns 0 when no such drawable
     * exists.
     */
    public static int getImgId(String imgPath) {
        if (imgPath == null)
            return 0;
        String imgName = FilenameUtils.getBaseName(imgPath).toLowerCase();
        Context ctx = TheSira.getAppContext();
        int resId = ctx.getResources().getIdentifier(imgName, "drawable", ctx.getPackageName());
        return resId;
    }

    public static String getImgName(String imgPath) {
        String name = FilenameUtils.getBaseName(imgPath).toLowerCase();
        return name;
    }

    /**
     * For "a/b/photo.jpg" returns "photo.jpg"; a path without an extension yields a trailing dot,
     * as in "readme.".
     */
    public static String getFileName(String imgPath) {
        String baseName = FilenameUtils.getBaseName(imgPath);
        String ext = FilenameUtils.getExtension(imgPath);
        return baseName + "." + ext;
    }

    /**
     * Deletes only the directory's direct entries. File.delete returns false for non-empty
     * subdirectories, which are then left in place, and the directory itself is kept.
     */
    public static void removeDir(String directory)
    {
        Log.i(TAG,"Remove Dir :"+directory);
        File dir = new File(directory);
        if(dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(dir, children[i]).delete();
            }
        }
    }
    public static void removeFile(String availblePath) {
        File file=new File(availblePath);
        if(file.exists())
        if(file.delete()){
            Log.i(TAG,"file deleted path :"+availblePath);
        }else{
            Log.i(TAG,"file Not deleted path :"+availblePath);
        }
    }
    /**
     * Needs an active network that is connected or connecting, and also needs the Wi-Fi or mobile
     * network to be up; any other transport alone returns false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mob = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        if (activeInfo == null || !activeInfo.isConnectedOrConnecting()) {
            return false;
        }
        if ((mob != null && mob.isConnectedOrConnecting()) || (mWifi != null && mWifi.isConnectedOrConnecting())) {
            return true;
        }

        return false;
    }

    /**
     * Builds a dialog on the current activity, so it must run on the UI thread; showNoConnection
     * posts it there.
     */
    public static void showConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TheSira.getCurrentAcivity());
        builder.setTitle("Connection Error!");
        builder.setMessage("Connection error, Please check your phone settings and try again!");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Always logs, but shows the alert only when an activity is current, and then on that
     * activity's UI thread.
     */
    public static void complain(final String message) {
        Log.i(TAG,"complain :"+message);
        if(TheSira.getCurrentAcivity()!=null)
        TheSira.getCurrentAcivity().runOnUiThread(new Runnable() {
            public void run() {
                alert(message);
            }
        });
    }

    public static void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(TheSira.getCurrentAcivity());
        bld.setTitle("Error");
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        AlertDialog dlg = bld.create();
        // Same focus-flag sequence as showProgress, so the alert keeps the activity's system UI
        // state.
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dlg.show();
        dlg.getWindow().getDecorView().setSystemUiVisibility(TheSira.getCurrentAcivity().getWindow().getDecorView().getSystemUiVisibility());
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void doVibrate() {
        Log.d(TAG, "vibrate");
        Vibrator myVib = (Vibrator) TheSira.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms; this requires the VIBRATE permission.
        myVib.vibrate(500);
    }

    public static void showNoConnection() {
        if(TheSira.getCurrentAcivity()==null)return;
        TheSira.getCurrentAcivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Show Connection Dialog ");
                Utils.showConnectionDialog();
            }
        });
    }

    public static Boolean isVersionChanged() {
        Context context = TheSira.getAppContext();

        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Any difference from the stored version code returns true; a failed package lookup
            // returns false.
            if (versionCode != CacheProvider.getInstance().getStoredVersion())
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    public static String pullLinks(String text) {
        String current="";
        int start=text.indexOf("http");
        if(start<0)return "";
        // scan until the first space after the link start
        for(current=""+text.charAt(start);!current.equals(" ")&&start<text.length();current=""+text.charAt(start),start++);
        return text.substring(text.indexOf("http"), current.equals(" ") ? start - 1 : start);
    }
}
