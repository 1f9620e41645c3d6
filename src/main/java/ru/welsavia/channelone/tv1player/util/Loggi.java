/*
 * Static logger whose tag and on/off switch are shared by all callers; each message goes to logcat
 * under the one tag, prefixed with a sub-tag.
 */
package ru.welsavia.channelone.tv1player.util;

import android.util.Log;

/**
 * The library's logger: writes to logcat under one tag, and only while enabled.
 */
public class Loggi {

    /**
     * Shared by every call site; setTag changes it for all later messages.
     */
    private static String tag = "Loggi";
    private static boolean isEnabled = false;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static void d(String msg) {
        d(tag, msg);
    }

    public static void d(String subTag, String msg) {
        // Logging is off until setIsEnabled(true), so by default every call is dropped.
        if (isEnabled) Log.d(tag, subTag + ": " + msg);
    }

    public static void i(String msg) {
        i(tag, msg);
    }

    public static void i(String subTag, String msg) {
        if (isEnabled) Log.i(tag, subTag + ": " + msg);
    }

    public static void w(String msg) {
        w(tag, msg);
    }

    public static void w(String subTag, String msg) {
        if (isEnabled) Log.w(tag, subTag + ": " + msg);
    }

    public static void e(String msg) {
        e(tag, msg);
    }

    public static void e(String subTag, String msg) {
        if (isEnabled) Log.e(tag, subTag + ": " + msg);
    }

    /**
     * Unlike the other two-argument forms, this one writes msg without a sub-tag prefix and
     * attaches the throwable's stack trace.
     */
    public static void e(String msg, Throwable t) {
        if (isEnabled) Log.e(tag, msg, t);
    }
}
