package com.mibero.apps.discovery.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mibero.apps.discovery.constant.AppConstants;

/**
 * Asks for the storage access that attaching a picture or a document needs.
 */
public final class AccessPermission {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AccessPermission() {
    }

    /**
     * @return true if storage may be read and written; otherwise asks for it with request code
     * {@link AppConstants#REQUEST_WRITE_STORAGE}, whose answer comes to the activity's
     * onRequestPermissionsResult, and returns false
     */
    public static boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE, AppConstants.REQUEST_WRITE_STORAGE);
                return false;
            }
        }
        return true;
    }
}
