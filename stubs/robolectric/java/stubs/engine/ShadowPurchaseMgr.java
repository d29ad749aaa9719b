/*
 * Stand-in for the game engine's native side of PurchaseMgr (cocos2dcpp is not part of this
 * project): each native delegate is recorded by Engine.
 */
package stubs.engine;

import ae.branorio.TheSira.purchase.manager.PurchaseMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PurchaseMgr.class, isInAndroidSdk = false)
public class ShadowPurchaseMgr {

    @Implementation
    protected static void delegateonBuySuccess(String name) {
        Engine.record("delegateonBuySuccess", name);
    }

    @Implementation
    protected static void delegateonBuyFailed(String name) {
        Engine.record("delegateonBuyFailed", name);
    }

    @Implementation
    protected static void delegateonRestoreSuccess(String itemId) {
        Engine.record("delegateonRestoreSuccess", itemId);
    }

    @Implementation
    protected static void delegateonRestoreFailed() {
        Engine.record("delegateonRestoreFailed");
    }

    @Implementation
    protected static void delegateItemOwned(String name) {
        Engine.record("delegateItemOwned", name);
    }
}
