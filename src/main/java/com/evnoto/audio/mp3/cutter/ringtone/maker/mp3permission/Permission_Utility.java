/*
 * Checks whether the app holds storage-write, contacts read and write, and audio-recording
 * permissions. If any is missing, it either asks the user for all four at once or closes the
 * activity. The caller gets true only when nothing is missing. The user's answer arrives later
 * through the activity's permission-result callback, tagged with the request code.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker.mp3permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permission_Utility {
    /**
     * The activity's result callback compares against this value to recognise its answer.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 123;

    /**
     * Returns false whenever any permission is missing, whether a request was started or the
     * activity was finished.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(Context context, Activity activity, boolean isRetry) {
        // All four must be held to return true.
        if (!(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            boolean comeFromReject = false;
            // The rationale check turns true after the user has denied a permission, so a denial
            // of any one of the four counts.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                comeFromReject = true;
            }
            // A previously denied request closes the activity unless the caller asks to retry.
            if (!comeFromReject || isRetry) {
                // All four are requested together, including any already granted.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_CODE);
            } else {
                activity.finish();
            }
            return false;
        }
        return true;
    }
}
