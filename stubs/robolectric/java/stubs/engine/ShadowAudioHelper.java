/*
 * Stand-in for the game engine's native side of AudioHelper (cocos2dcpp is not part of this
 * project): each native delegate is recorded by Engine.
 */
package stubs.engine;

import org.telsaren.utilities.AudioHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AudioHelper.class, isInAndroidSdk = false)
public class ShadowAudioHelper {

    @Implementation
    protected static void delegateVoiceEnd(int audioIndex) {
        Engine.record("delegateVoiceEnd", audioIndex);
    }
}
