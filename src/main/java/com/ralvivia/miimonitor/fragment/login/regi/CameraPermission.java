/*
 * Static helpers for the CAMERA runtime permission, all sharing one private request code. They
 * check the permission, request it from an Activity or a Fragment, and read the result callback.
 * isCameraRequestCode filters that callback, and isCameraResultGranted and isNeverAskAgain
 * interpret it.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

public class CameraPermission {

    private static final int REQUEST_CODE_CAMERA_PERMISSION = 102;

    public static boolean isGranted(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Activity activity) {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        final String[] perm = new String[]{Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(activity, perm, REQUEST_CODE_CAMERA_PERMISSION);
    }

    /**
     * Requesting through the fragment routes the result to that fragment's
     * onRequestPermissionsResult rather than to the activity's.
     */
    public static void request(Fragment fragment) {
        ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), Manifest.permission.CAMERA);
        final String[] perm = new String[]{Manifest.permission.CAMERA};
        fragment.requestPermissions(perm, REQUEST_CODE_CAMERA_PERMISSION);
    }

    /**
     * Returns the grant state of the first CAMERA entry, and false when CAMERA is absent or the
     * arrays are empty.
     */
    public static boolean isCameraResultGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean result = false;
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)) {
                result = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }
        return result;
    }

    /**
     * True only when the permission was denied and the fragment no longer asks to show a
     * rationale, which after a denial means the user chose not to be asked again; a granted result
     * always gives false.
     */
    public static boolean isNeverAskAgain(Fragment fragment, boolean granted) {
        boolean b;
        if (!granted) {
            b = !fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
        } else {
            b = !granted;
        }
        return b;
    }

    public static boolean isCameraRequestCode(int requestCode) {
        return REQUEST_CODE_CAMERA_PERMISSION == requestCode;
    }


}
