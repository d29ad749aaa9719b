/*
 * Stand-in for the game engine's native side of SiraServerAccess (cocos2dcpp is not part of this
 * project): each native delegate is recorded by Engine.
 */
package stubs.engine;

import ae.branorio.TheSira.util.SiraServerAccess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each voucher delegate is kept by Engine under its own name with its arguments, for Engine.calls
 * to read back, oldest first.
 */
@Implements(value = SiraServerAccess.class, isInAndroidSdk = false)
public class ShadowSiraServerAccess {

    @Implementation
    protected static void delegateIsVoucherValidSuccess(String code, int discount, String expirDate, String agency) {
        Engine.record("delegateIsVoucherValidSuccess", code, discount, expirDate, agency);
    }

    @Implementation
    protected static void delegateIsVoucherValidFailed(int error) {
        Engine.record("delegateIsVoucherValidFailed", error);
    }

    @Implementation
    protected static void delegateVoucherTrackSucess() {
        Engine.record("delegateVoucherTrackSucess");
    }

    @Implementation
    protected static void delegateVoucherTrackFailed(int error) {
        Engine.record("delegateVoucherTrackFailed", error);
    }

    @Implementation
    protected static void delegateVoucherExpireFailed(int error) {
        Engine.record("delegateVoucherExpireFailed", error);
    }
}
