/*
 * Checks AudioHelper's channel table under Robolectric's media-player shadow: playAudio hands back
 * an index, the other calls take it, and AudioHelper.channels holds the player for each index
 * until playback ends or it is stopped. Each end is reported to the Engine stub as
 * delegateVoiceEnd with the channel's index.
 */
package org.telsaren.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.branorio.TheSira.testapp;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.engine.Engine;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class AudioHelperTest {

    @Test
    public void webViewIsToldItsActivity() {
        testapp activity = Robolectric.buildActivity(testapp.class).setup().get();
        assertSame(activity, ZYWebView.activity);
    }

    @Test
    public void channelsPlayPauseResumeStopAndReportTheirEnd() throws Exception {
        // Every source gets a 1000 ms duration and no preparation delay, so playback of the voice
        // file can end once the looper clock passes one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.mp3");
        voice.createNewFile();
        // A file that does not exist gives -1 instead of a channel.
        assertEquals(-1, AudioHelper.playAudio(voice.getPath() + ".missing", false));

        int first = AudioHelper.playAudio(voice.getPath(), false);
        int second = AudioHelper.playAudio("sounds/click.wav", true);
        // Each new channel is expected to get the next index.
        assertEquals(first + 1, second);
        MediaPlayerExtent player = AudioHelper.channels.get(first);
        assertTrue(player.isPlaying());
        AudioHelper.pauseAudio(first);
        assertFalse(player.isPlaying());
        AudioHelper.resumeAudio(first);
        assertTrue(player.isPlaying());
        AudioHelper.setVolume(first, 0.25f);
        assertEquals(0.25f, AudioHelper.getVolume(first), 0);

        AudioHelper.pauseAll();
        assertFalse(AudioHelper.channels.get(second).isPlaying());
        AudioHelper.resumeAll();
        assertTrue(AudioHelper.channels.get(second).isPlaying());

        // Idling 1100 ms runs past the voice file's end, so its index is reported and its entry
        // removed, while the channel opened with true keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(first, Engine.calls("delegateVoiceEnd").get(0)[0]);
        assertNull(AudioHelper.channels.get(first));
        assertTrue(AudioHelper.channels.get(second).isPlaying());

        // A paused channel is stopped too.
        int third = AudioHelper.playAudio(voice.getPath(), false);
        AudioHelper.pauseAudio(third);
        AudioHelper.stopAll();
        assertNull(AudioHelper.channels.get(second));
        assertNull(AudioHelper.channels.get(third));
        assertTrue(AudioHelper.audioIndexes.isEmpty());
    }
}
