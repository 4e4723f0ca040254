/*
 * Wraps the platform log calls so that each one runs only when DEBUG_MARK is set, and because that
 * constant is false, every call here logs nothing. The two-argument forms take the caller's tag,
 * and the one-argument forms use TAG.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

public final class MLog {
    public static final String TAG = "M_ringtonemaker";
    public static final boolean DEBUG_MARK = false;

    public static void v(String tag, String msg) {
        if (DEBUG_MARK) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_MARK) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_MARK) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_MARK) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_MARK) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void d(String string) {
        if (DEBUG_MARK) {
            android.util.Log.d(TAG, string);
        }
    }
    
    public static void e(String string) {
        if (DEBUG_MARK) {
            android.util.Log.e(TAG, string);
        }
    }
}
