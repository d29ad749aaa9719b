/*
 * Stand-in for the game engine's native side of DownloadProvider (cocos2dcpp is not part of this
 * project): each native delegate is recorded by Engine.
 */
package stubs.engine;

import ae.branorio.TheSira.download.DownloadProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DownloadProvider.class, isInAndroidSdk = false)
public class ShadowDownloadProvider {

    @Implementation
    protected void delegateProgress(int index, float progress) {
        Engine.record("delegateProgress", index, progress);
    }

    @Implementation
    protected void delegateSuccess(int index) {
        Engine.record("delegateSuccess", index);
    }

    @Implementation
    protected void delegateFailed(int index) {
        Engine.record("delegateFailed", index);
    }

    @Implementation
    protected void delegateAllEpisodesSuccess() {
        Engine.record("delegateAllEpisodesSuccess");
    }

    @Implementation
    protected void delegateAllEpisodesFailed() {
        Engine.record("delegateAllEpisodesFailed");
    }
}
