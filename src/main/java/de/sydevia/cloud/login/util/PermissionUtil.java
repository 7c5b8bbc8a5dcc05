package de.sydevia.cloud.login.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.sydevia.cloud.login.user.PreferenceStorage;

/**
 * Keeps the storage permission state across requests; always obtained through getInstance, which
 * returns the single shared instance.
 */
public class PermissionUtil {
    public static final int GRANTED_PERMISSION_REQUEST = 4432;

    PreferenceStorage preferenceStorage;

    /*
        keeps the value of the last bundle from another request if the permission
        was not granted and the dialog was presented to gain the permission.
        This way we can restore some views.
     */
    private Bundle lastRequestBundle;

    Context context;

    public static PermissionUtil getInstance(Context context) {
        return PermissionUtil_.getInstance_(context);
    }

    /**
     * Requests the storage permission again if it was granted once before but is not granted anymore.
     * @return True if a permission was requested.
     */
    public boolean checkForGrantedPermission(FragmentActivity activity) {
        // Below M permissions are granted at install, so a re-request only makes sense on M or
        // later after an earlier grant was since revoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && preferenceStorage.wasAccessStoragePermissionGrantedOnce()
                && !isAccessExternalStoragePermissionGranted()) {

            // The fixed request code lets handleResult tell this re-request apart from
            // caller-chosen codes.
            requestPermission(activity, GRANTED_PERMISSION_REQUEST);
            return true;
        } else {
            return false;
        }
    }
    public boolean checkForAccessExternalStoragePermission(FragmentActivity activity, int requestCode) {
        return checkForAccessExternalStoragePermission(activity, requestCode, new Bundle());
    }

    /**
     * Checks if {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} is granted. If not, the
     * runtime prompt will be shown to gain the permission.
     * @param activity The activity to call {@link FragmentActivity#requestPermissions(String[], int)}
     * @param requestCode The requestCode to be used. Will be received in {@link FragmentActivity#onRequestPermissionsResult(int, String[], int[])}
     * @return True if a permission was requested, false if it was already granted
     */
    public boolean checkForAccessExternalStoragePermission(FragmentActivity activity, int requestCode, Bundle lastRequestBundle) {
        // The bundle is stored only when a prompt is shown, so getLastRequestBundle can hand it
        // back once the result arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isAccessExternalStoragePermissionGranted()) {
            this.lastRequestBundle = lastRequestBundle;
            requestPermission(activity, requestCode);
            return true;
        }

        // Reaching here means the permission is held (or implied below M); clearing the bundle
        // stops a stale one from being restored, and recording the grant arms
        // checkForGrantedPermission.
        this.lastRequestBundle = null;
        preferenceStorage.setAccessStoragePermissionGrantedOnce();
        return false;
    }

    /**
     * Acts only on GRANTED_PERMISSION_REQUEST; results for other codes are ignored, and the action
     * runs only if the permission is now held.
     */
    public void handleResult(FragmentActivity activity, int requestCode, Runnable handleAction) {
        if (GRANTED_PERMISSION_REQUEST == requestCode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // wow, that is weird but may happen
                runActionSafe(handleAction);
            } else {
                if (isAccessExternalStoragePermissionGranted()) {
                    runActionSafe(handleAction);
                }
            }
        }
    }

    public Bundle getLastRequestBundle() {
        return lastRequestBundle;
    }

    public boolean isAccessExternalStoragePermissionGranted() {
        // Below M the permission counts as granted, which keeps checkSelfPermission from being
        // called on older platforms.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null action is allowed and simply skipped.
     */
    private void runActionSafe(Runnable handleAction) {
        if (handleAction != null) {
            handleAction.run();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission(Activity activity, int requestCode) {
        activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }
}
