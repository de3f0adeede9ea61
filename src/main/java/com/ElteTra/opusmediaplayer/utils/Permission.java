/*
 * Checks the two storage permissions and, if either is missing, asks for both in one request whose
 * answer reaches the activity later.
 */
package com.ElteTra.opusmediaplayer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permission {

    private static final int REQUEST_STORAGE = 1;
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when the storage permissions are granted. Otherwise it asks the user for them and
     * returns false.
     */
    public static boolean checkPermission(Activity activity) {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so false means not granted yet rather than refused;
                // request code 1 marks its answer.
                ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_STORAGE);
                return false;
            }
        }
        return true;
    }
}
