package com.evnoto.audio.mp3.cutter.ringtone.maker;

/**
 * Wrapper over android.util.Log. DEBUG_MARK is a constant false, so every call logs nothing,
 * though callers still build their message strings.
 */
public final class MLog {
    public static final String TAG = "M_ringtonemaker";
    public static final boolean DEBUG_MARK = false;

    /**
     * The first argument is the tag and the second the message, whatever the parameter names say.
     */
    public static void v(String version_name, String targetVersion) {
        if (DEBUG_MARK) {
            android.util.Log.v(version_name, targetVersion);
        }
    }

    public static void d(String version_name, String targetVersion) {
        if (DEBUG_MARK) {
            android.util.Log.d(version_name, targetVersion);
        }
    }

    public static void e(String version_name, String targetVersion) {
        if (DEBUG_MARK) {
            android.util.Log.e(version_name, targetVersion);
        }
    }

    public static void w(String version_name, String targetVersion) {
        if (DEBUG_MARK) {
            android.util.Log.w(version_name, targetVersion);
        }
    }

    public static void i(String version_name, String targetVersion) {
        if (DEBUG_MARK) {
            android.util.Log.i(version_name, targetVersion);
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
