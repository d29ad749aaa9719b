/*
 * Stand-in for the game engine's native side of BlowDetecter (cocos2dcpp is not part of this
 * project): each native delegate is recorded by Engine.
 */
package stubs.engine;

import ae.branorio.TheSira.util.BlowDetecter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BlowDetecter.class, isInAndroidSdk = false)
public class ShadowBlowDetecter {

    @Implementation
    protected static void delegateBlow() {
        Engine.record("delegateBlow");
    }
}
