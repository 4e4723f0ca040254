package com.evnoto.audio.mp3.cutter.ringtone.maker.mp3permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permission_Utility {
    /**
     * The request code covers all four permissions.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    @TargetApi(16)
    public static boolean checkPermission(Context context, Activity activity, boolean isRetry) {
        // Zero is PERMISSION_GRANTED; all four must be held to return true.
        if (!(ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0 && ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0 && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_CONTACTS") == 0 && ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0)) {
            boolean comeFromReject = false;
            // A rationale flag on any one permission means the user denied it before without
            // choosing never ask again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE") || ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_CONTACTS") || ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_CONTACTS") || ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.RECORD_AUDIO")) {
                comeFromReject = true;
            }
            // A previously denied request closes the activity unless the caller asks to retry.
            if (!comeFromReject || isRetry) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.RECORD_AUDIO"}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                activity.finish();
            }
            // False is returned even after a request is made; the grant arrives later in the
            // activity's permission result callback, so callers must not treat this as a final
            // denial.
            return false;
        }
        return true;
    }
}
