/*
 * Stand-in for the game engine's native side of ParseHelper (cocos2dcpp is not part of this
 * project): each native delegate is recorded by Engine; getAppLanguage answers Engine.language.
 */
package stubs.engine;

import ae.branorio.TheSira.Parse.ParseHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies in place of ParseHelper's methods with the same signatures, so
 * each call is kept by Engine under its method name, where Engine.calls reads it back, oldest
 * first.
 */
@Implements(value = ParseHelper.class, isInAndroidSdk = false)
public class ShadowParseHelper {

    @Implementation
    protected static void delegateShouldUpdate() {
        Engine.record("delegateShouldUpdate");
    }

    @Implementation
    protected static void delegateResetCache() {
        Engine.record("delegateResetCache");
    }

    @Implementation
    protected static void delegateInviteLink(String inviteLink) {
        Engine.record("delegateInviteLink", inviteLink);
    }

    @Implementation
    protected static void delegateLastReadDate(float date) {
        Engine.record("delegateLastReadDate", date);
    }

    @Implementation
    protected static void delegatePackages(int count, Object objArray) {
        Engine.record("delegatePackages", count, objArray);
    }

    @Implementation
    protected static void delegateMessges(int count, Object objArray) {
        Engine.record("delegateMessges", count, objArray);
    }

    @Implementation
    protected static void delegateYahiaMsg(int count, Object objArray) {
        Engine.record("delegateYahiaMsg", count, objArray);
    }

    @Implementation
    protected static void delegateMarchentMsg(int count, Object objArray) {
        Engine.record("delegateMarchentMsg", count, objArray);
    }

    @Implementation
    protected static void delegateFetchMsgFail() {
        Engine.record("delegateFetchMsgFail");
    }

    @Implementation
    protected static void fillMsgList(int size, int currentCount) {
        Engine.record("fillMsgList", size, currentCount);
    }

    @Implementation
    protected static String getAppLanguage() {
        return Engine.language;
    }
}
