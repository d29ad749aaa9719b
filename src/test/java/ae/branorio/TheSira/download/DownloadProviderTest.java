/*
 * Drives `DownloadProvider` against a local HTTP server that serves zero-filled episode files in
 * slow 4 KB chunks and honours a Range start, so downloads can be paused mid-way and resumed. The
 * tests check per-episode download, pause, resume, delete, a failing download, the all-episodes
 * notification and the clearing of stored episodes when the stored version changes. Results are
 * read from `Engine.calls`, where each delegate call's first argument is the episode index.
 */
package ae.branorio.TheSira.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.branorio.TheSira.assets.DownloadHelper;
import ae.branorio.TheSira.testapp;
import ae.branorio.TheSira.util.CacheProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.Engine;
import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class DownloadProviderTest {

    /**
     * 131072 bytes sent as 32 chunks of 4096 with a 10 ms sleep each, so a full file takes at
     * least about 320 ms, long enough to pause during it.
     */
    private static final int SIZE = 128 * 1024;
    /**
     * Static, so one server is created on the first `setUp` and reused by every test; it holds the
     * base URL, ending in a slash, that file names are appended to.
     */
    private static String files;
    private String folder;
    private DownloadProvider provider;

    /** Serves any "ep…" file of SIZE bytes in slow chunks, from the Range start when one is asked. */
    @Before
    public void setUp() throws Exception {
        if (files == null) {
            // Port 0 lets the OS pick a free port, which is read back when building the base URL.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/files/", exchange -> {
                String range = exchange.getRequestHeaders().getFirst("Range");
                // All non-digits are stripped from the header, so `bytes=65536-` gives a start of
                // 65536; without a Range header the body starts at 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // Only paths beginning `/files/ep` exist; anything else gets 404 with no body
                // (length -1), which is how the failure tests make a download fail.
                if (!exchange.getRequestURI().getPath().startsWith("/files/ep")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Content length is the remaining byte count, e.g. 131072 - 65536 = 65536 for a
                // resume from the middle; 206 marks a partial answer.
                exchange.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int i = from; i < SIZE; i += 4096) {
                        // The last chunk is cut with `min` so the body never runs past SIZE,
                        // although SIZE is a multiple of 4096 here.
                        out.write(new byte[Math.min(4096, SIZE - i)]);
                        out.flush();
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    exchange.close();
                }
            });
            server.start();
            files = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        }
        // The folder ends in a slash because file paths are built by concatenating it with the
        // file name.
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "episodes") + "/";
        provider = (DownloadProvider) DownloadProvider.getInstance();
    }

    private static List<Object[]> told(String delegate) {
        return Engine.calls(delegate);
    }

    @Test
    public void episodeDownloadsPausesResumesAndIsDeleted() throws Exception {
        provider.startDownload("Episode 1", files + "ep01.zip", folder, 1);
        Host.waitFor(() -> told("delegateSuccess").size() == 1);
        // The success delegate's first argument is the episode index passed to `startDownload`.
        assertEquals(1, told("delegateSuccess").get(0)[0]);
        List<Object[]> progress = told("delegateProgress");
        assertEquals(1, progress.get(0)[0]);
        // The final progress value is 1.0 for a complete file; delta 0 demands it exactly.
        assertEquals(1f, (Float) progress.get(progress.size() - 1)[1], 0);
        File episode = new File(folder + "ep01.zip");
        assertEquals(SIZE, episode.length());

        provider.startDownload("Episode 2", files + "ep02.zip", folder, 2);
        // Waits until the latest progress report belongs to episode 2, so the pause below lands
        // while that download is running.
        Host.waitFor(() -> !told("delegateProgress").isEmpty() && told("delegateProgress").get(told("delegateProgress").size() - 1)[0].equals(2));
        provider.pauseTask(2);
        // The pause is asynchronous; the wait is for the helper's own log to record
        // `onDownloadPaused` for `ep0223`.
        Host.waitFor(() -> DownloadHelper.log.contains("onDownloadPaused : ep0223"));
        // Paused mid-way, the file on disk must be shorter than the full size.
        assertTrue(new File(folder + "ep02.zip").length() < SIZE);
        // Starting the same index again continues the paused task; the final length of exactly
        // SIZE shows no bytes are duplicated or lost across the pause.
        provider.startDownload("Episode 2", files + "ep02.zip", folder, 2);
        Host.waitFor(() -> told("delegateSuccess").size() == 2);
        assertEquals(2, told("delegateSuccess").get(1)[0]);
        assertEquals(SIZE, new File(folder + "ep02.zip").length());

        // Deleting a task removes both the file on disk and its entry in the cache.
        provider.deleteTask(1);
        assertFalse(episode.exists());
        assertNull(CacheProvider.getInstance().getEpisodeByIndex(1));
    }

    @Test
    public void missingEpisodeFails() throws Exception {
        // `missing9.zip` does not start with `ep`, so the server answers 404 and the failure
        // delegate is told index 9.
        provider.startDownload("Episode 9", files + "missing9.zip", folder, 9);
        Host.waitFor(() -> told("delegateFailed").size() == 1);
        assertEquals(9, told("delegateFailed").get(0)[0]);
    }

    @Test
    public void allEpisodesShowProgressInANotificationUntilTheEnd() throws Exception {
        provider.startDownloadAll("All", files + "ep05.zip", folder, 5);
        // A progress notification appears while an all-episodes download runs and must be gone
        // once success is reported.
        Host.waitFor(() -> shadowOf(provider.notificationManager).size() == 1);
        Host.waitFor(() -> told("delegateAllEpisodesSuccess").size() == 1);
        assertEquals(0, shadowOf(provider.notificationManager).size());

        // A failed all-episodes download must also remove its notification.
        provider.startDownloadAll("All", files + "missing6.zip", folder, 6);
        Host.waitFor(() -> told("delegateAllEpisodesFailed").size() == 1);
        assertEquals(0, shadowOf(provider.notificationManager).size());
    }

    @Test
    public void anUpdateForgetsTheStoredEpisodes() {
        // An episode and version 22 are stored before launch; starting the activity must forget
        // the stored episodes and store 23 as the version.
        CacheProvider.getInstance().addEpisode(new Episode(3, "ep0322", files + "ep03.zip"));
        CacheProvider.getInstance().storeVersion(22);
        Robolectric.buildActivity(testapp.class).setup();
        assertTrue(CacheProvider.getInstance().getStoredEpisodes().isEmpty());
        assertEquals(23, CacheProvider.getInstance().getStoredVersion());
    }
}
