/*
 * Stand-in for the game engine's native side of testapp (cocos2dcpp is not part of this
 * project): each native delegate is recorded by Engine. It extends ShadowActivity, which it
 * stands in front of.
 */
package stubs.engine;

import ae.branorio.TheSira.testapp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = testapp.class, isInAndroidSdk = false)
public class ShadowTestapp extends ShadowActivity {

    @Implementation
    protected static void delegateOnLowMemory() {
        Engine.record("delegateOnLowMemory");
    }
}
