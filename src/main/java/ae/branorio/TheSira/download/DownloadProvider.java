/*
 * Starts file downloads through the shared DownloadHelper, keeps a cache entry for each episode
 * index, and passes the helper's callbacks on to native delegate methods. A single-episode
 * download uses listener, which reports progress and result for one episode index. A download-all
 * run uses allEpisodesListener, which also drives a low-importance progress notification and
 * reports one result for the whole run. Callbacks map a task id back to an episode index through
 * CacheProvider, which the start methods fill with an Episode when the index has none cached. The
 * notification channel and builder are set up once in the constructor and reused by every later
 * update.
 */
package ae.branorio.TheSira.download;

import ae.branorio.TheSira.R;
import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.assets.DownloadHelper;
import ae.branorio.TheSira.util.CacheProvider;
import ae.branorio.TheSira.util.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talrodex.download.DownloadListener;
import com.talrodex.download.DownloadTask;

import org.apache.commons.io.FilenameUtils;

public class DownloadProvider {

    /**
     * Created lazily by getInstance and held as Object, so callers must cast it.
     */
    private static Object downloadProvider;
    DownloadHelper downloader;
    /**
     * The id is fixed, so each progress update replaces the same notification and
     * removeNotification cancels that one.
     */
    int NOTIFICATION_ID = 100;
    /**
     * The instance field initializer reads this before the constructor increments it, so the first
     * object is tagged dp1 and the counter then reads 2.
     */
    static int instanceCount = 1;
    private String instance = "dp" + instanceCount;
    NotificationManager notificationManager;
    private CacheProvider cache;
    /**
     * The same id registers the channel on Android 8.0 and later and builds notifications on it.
     */
    static String CHANNEL_ID = "ae.branorio.TheSira";
    NotificationCompat.Builder notificationBuilder;
    Notification notification;

    /**
     * Besides logcat, the message is appended to the shared DownloadHelper.log string, which grows
     * with every call.
     */
    private void print(String str) {
        Log.d(TAG, instance + " " + str);
        DownloadHelper.log = DownloadHelper.log + "\n Download Provider :" + str;
    }


    /**
     * Callbacks for single-episode downloads: progress and result go to native code by episode
     * index, and no notification is shown.
     */
    DownloadListener listener = new DownloadListener() {
        @Override
        public void onDownloadUpdated(DownloadTask downloadTask, long size, long total) {
            // The long arithmetic truncates to a whole percent before the float conversion: 250 of
            // 1000 bytes gives 25, which is sent to native code as 0.25.
            float progress = (downloadTask.getDownloadFinishedSize() * 100 / downloadTask.getDownloadTotalSize());
            print("onDownloadUpdated : " + downloadTask.getId() + " ,progress:" + progress);
            // This is -1 when no cached episode has this task id, and the -1 is still delegated.
            int episodeIndex = getIndex(downloadTask.getId());
            delegateProgress(episodeIndex, progress / 100);
        }

        @Override
        public void onDownloadSuccessed(final DownloadTask downloadTask) {
            print("onDownloadSuccessed : " + downloadTask.getId());
            int episodeIndex = getIndex(downloadTask.getId());
            Log.i(TAG, "download completed for task " + downloadTask.getId());
            // If the check fails, failure is reported and deleteTask removes both the helper task
            // and the cached episode.
            Boolean validated = checkValidation(downloadTask.getId());
            if (validated)
                delegateSuccess(episodeIndex);
            else {
                delegateFailed(episodeIndex);
                deleteTask(episodeIndex);
            }

        }

        @Override
        public void onDownloadStart(DownloadTask downloadTask) {
            print("onDownloadStart : " + downloadTask.getId());
        }

        @Override
        public void onDownloadRetry(final DownloadTask downloadTask) {
            print("onDownloadRetry :" + downloadTask.getId());
        }

        @Override
        public void onDownloadResumed(DownloadTask downloadTask) {
            print("onDownloadResumed : " + downloadTask.getId());
        }

        @Override
        public void onDownloadPaused(DownloadTask downloadTask) {
            print("onDownloadPaused : " + downloadTask.getId());
        }


        @Override
        public void onDownloadFailed(DownloadTask downloadTask) {
            print("onDownloadFailed : " + downloadTask.getId());
            delegateFailed(getIndex(downloadTask.getId()));
        }

        @Override
        public void onDownloadCanceled(DownloadTask downloadTask) {
            print("onDownloadCanceled : " + downloadTask.getId());
        }
    };
    /**
     * On API 26 and later, notifications only appear on a registered channel, so the channel is
     * created first with lights, vibration and badge off. Older versions build without a channel.
     */
    private void setupDownloadNotification() {
        Context context=TheSira.getAppContext();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    "Download", NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        notificationBuilder
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.download_first_episode))
                .setSound(null)
                .setBadgeIconType(Notification.BADGE_ICON_NONE)
                .setPriority(Notification.PRIORITY_LOW);
    }

    private void removeNotification(){
        notificationManager.cancel(NOTIFICATION_ID);
    }
    /**
     * Callbacks for download-all runs: like listener, but progress is mirrored into the ongoing
     * notification, and success or failure is reported for the whole run rather than for one
     * index.
     */
    DownloadListener allEpisodesListener = new DownloadListener() {
        @Override
        public void onDownloadUpdated(DownloadTask downloadTask, long size, long total) {
            float progress = (downloadTask.getDownloadFinishedSize() * 100 / downloadTask.getDownloadTotalSize());
            print("onDownloadUpdated : " + downloadTask.getId() + " ,progress:" + progress);
            int episodeIndex = getIndex(downloadTask.getId());

            delegateProgress(episodeIndex, progress / 100);
            // setOngoing stops the user from dismissing the notification while downloading. The
            // whole percent fills a 0–100 bar.
            notificationBuilder.setOngoing(true).setProgress(100, (int) progress,false);
            notification = notificationBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        @Override
        public void onDownloadSuccessed(final DownloadTask downloadTask) {
            print("onDownloadSuccessed : " + downloadTask.getId());
            int episodeIndex = getIndex(downloadTask.getId());
            Log.i(TAG, "download completed for task " + downloadTask.getId());
            Boolean validated = checkValidation(downloadTask.getId());
            // The notification is cleared before the result is delegated, whatever the validation
            // outcome.
            removeNotification();
            if (validated)
                delegateAllEpisodesSuccess();
            else {
                delegateAllEpisodesFailed();
                deleteTask(episodeIndex);
            }

        }

        @Override
        public void onDownloadStart(DownloadTask downloadTask) {
            print("onDownloadStart : " + downloadTask.getId());
        }

        @Override
        public void onDownloadRetry(final DownloadTask downloadTask) {
            print("onDownloadRetry :" + downloadTask.getId());
        }

        @Override
        public void onDownloadResumed(DownloadTask downloadTask) {
            print("onDownloadResumed : " + downloadTask.getId());
        }

        @Override
        public void onDownloadPaused(DownloadTask downloadTask) {
            // Pausing, failing and canceling all clear the notification. A resumed download shows
            // it again only on its next progress update.
            removeNotification();
            print("onDownloadPaused : " + downloadTask.getId());
        }


        @Override
        public void onDownloadFailed(DownloadTask downloadTask) {
            print("onDownloadFailed : " + downloadTask.getId());
            removeNotification();
            delegateAllEpisodesFailed();
        }

        @Override
        public void onDownloadCanceled(DownloadTask downloadTask) {
            print("onDownloadCanceled : " + downloadTask.getId());
            removeNotification();
        }
    };

    private int getIndex(String taskID) {
        Episode episode = CacheProvider.getInstance().getEpisodeByTaskId(taskID);
        return episode != null ? episode.getIndex() : -1;
    }

    /**
     * The helper and cache must be assigned before setupDownloadNotification runs, because
     * callbacks use all three.
     */
    public DownloadProvider() {
        instanceCount++;
        downloader = DownloadHelper.getInstance();
        cache = CacheProvider.getInstance();
        setupDownloadNotification();
    }

    /**
     * Make this class as a singleton
     *
     * @return an instance to this class
     */
    public static Object getInstance() {
        if (downloadProvider == null) {
            downloadProvider = new DownloadProvider();
        }
        return downloadProvider;
    }

    private static final String TAG = "DOWNLOAD PROVIDER";
    /**
     * Holds the episode from the latest start call; each start overwrites it.
     */
    private Episode currentEpisode;

    /**
     * start download
     *
     * @param name     Name for episoded
     * @param url      URL
     * @param path     Path to save file
     * @param index    index of episode
     */
    public void startDownload(String name, String url, String path, int index) {
        // In test mode, the download is fetched from a local test server instead of the given URL.
        if (TheSira.test) {
            url = getTestLink(url);
        }
        Log.d(TAG, "start download name" + name + " url :" + url + " path :" + path);
        Episode episode = cache.getEpisodeByIndex(index);
        String finalPath = path.substring(0, path.length() - 1);
        // The task id is the URL's base name plus the app version code, so .../ep3.mp4 with
        // version code 12 gives ep312.
        String finalName = FilenameUtils.getBaseName(url) + TheSira.getAppVersionCode();
        currentEpisode = episode;
        // An episode is created and cached only when the index has none, so an existing episode
        // keeps its earlier task id.
        if (currentEpisode == null) {
            currentEpisode = new Episode(index, finalName, url);
            CacheProvider.getInstance().addEpisode(currentEpisode);
        }
        downloader.start(url,path, listener);

    }
    /**
     * Follows the same steps as startDownload, but routes callbacks to allEpisodesListener, which
     * drives the notification and the whole-run result.
     */
    public void startDownloadAll(String name, String url, String path, int index) {
        if (TheSira.test) {
            url = getTestLink(url);
        }
        Log.d(TAG, "start download name" + name + " url :" + url + " path :" + path+ " index :" + index);
        Episode episode = cache.getEpisodeByIndex(index);
        String finalPath = path.substring(0, path.length() - 1);
        String finalName = FilenameUtils.getBaseName(url)+TheSira.getAppVersionCode();
        currentEpisode = episode;
        if (currentEpisode == null) {
            currentEpisode = new Episode(index, finalName, url);
            CacheProvider.getInstance().addEpisode(currentEpisode);
        }
        downloader.start(url,path, allEpisodesListener);

    }

    /**
     * Keeps only the file name from Utils.getFileName and appends it to a fixed local test server
     * base URL.
     */
    private String getTestLink(String url){
        Log.i(TAG,"get test link from:"+url);
        String fileName=Utils.getFileName(url);
        String testLink="http://192.168.1.98:3000/"+fileName;
        Log.i(TAG,"test link"+testLink);
        return testLink;
    }

    /**
     * Looks up the task id for the index, then removes both the helper task and the cache entry.
     * An index with no cached episode does nothing.
     */
    public void deleteTask(int index) {
        Episode episode = cache.getEpisodeByIndex(index);
        if (episode != null) {
            String taskId = episode.getTaskId();
            downloader.deleteTaskByID(taskId, listener);
            cache.removeEpisode(index);
        }


    }

    /**
     * Pausing leaves the cache entry in place, so a later start for the same index reuses the
     * cached episode and its task id.
     */
    public void pauseTask(int index) {
        Episode episode = cache.getEpisodeByIndex(index);
        if(episode!=null) {
            String taskId = episode.getTaskId();
            downloader.pauseTaskByID(taskId, listener);
        }


    }

    // Every finished download is currently treated as valid.
    private Boolean checkValidation(String filePath) {
        return true;
    }

    /**
     * These are native methods called through JNI. Their library must be loaded before any
     * callback reaches them, or the call throws UnsatisfiedLinkError.
     */
    private native void delegateProgress(int index, float progress);

    private native void delegateSuccess(int index);

    private native void delegateFailed(int index);

    private native void delegateAllEpisodesSuccess();

    private native void delegateAllEpisodesFailed();

}
