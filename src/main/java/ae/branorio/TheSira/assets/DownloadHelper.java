package ae.branorio.TheSira.assets;

import ae.branorio.TheSira.TheSira;

import com.talrodex.download.DownloadListener;
import com.talrodex.download.DownloadTask;

import org.apache.commons.io.FilenameUtils;

import java.util.HashMap;

/**
 * Runs the episode downloads. A task's id is the episode task id that DownloadProvider stores:
 * the URL's base name followed by the app version code.
 */
public class DownloadHelper {

    /**
     * Download log that DownloadProvider appends to and Utils.sendMail mails.
     */
    public static String log = "";

    private static DownloadHelper downloadHelper;
    private final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    public static DownloadHelper getInstance() {
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper();
        }
        return downloadHelper;
    }

    /**
     * Downloads url into the folder path (ending in '/') under the URL's file name. A task with
     * the same id that is still running is left to finish.
     */
    public synchronized void start(String url, String path, DownloadListener listener) {
        String id = FilenameUtils.getBaseName(url) + TheSira.getAppVersionCode();
        DownloadTask task = tasks.get(id);
        if (task != null && task.isRunning()) return;
        task = new DownloadTask(id, url, path + FilenameUtils.getName(url), listener);
        tasks.put(id, task);
        task.start();
    }

    public synchronized void pauseTaskByID(String id, DownloadListener listener) {
        DownloadTask task = tasks.get(id);
        if (task != null) task.pause();
    }

    /**
     * Stops the task and removes its file.
     */
    public synchronized void deleteTaskByID(String id, DownloadListener listener) {
        DownloadTask task = tasks.remove(id);
        if (task != null) task.cancel();
    }
}
