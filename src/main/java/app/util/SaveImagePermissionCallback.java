/*
 * Receives the outcome of a permission request made before saving an image. On grant it starts a
 * new thread running SaveImageTask, which loads the bitmap from imagePath and passes it to
 * SaveImageResultRunnable on the UI thread to be saved with fileSuffix. Individual grants and
 * plain denial do nothing. Permanent denial is handed back to the permission helper together with
 * the activity.
 */
package app.util;

import app.permission.PermissionHelper;

import com.selmevia.www.BaseActivity;

import java.util.List;

public class SaveImagePermissionCallback implements PermissionHelper.PermissionCallback {
    public final String imagePath;
    public final BaseActivity activity;
    public final String fileSuffix;
    public final PermissionHelper permissionHelper;

    public SaveImagePermissionCallback(String imagePath, BaseActivity activity, String fileSuffix, PermissionHelper permissionHelper) {
        this.imagePath = imagePath;
        this.activity = activity;
        this.fileSuffix = fileSuffix;
        this.permissionHelper = permissionHelper;
    }

    @Override
    public void onPermissionGranted() {
        // A separate thread is used because SaveImageTask loads the bitmap before posting back to
        // the UI thread.
        new Thread(new SaveImageTask(this)).start();
    }

    @Override
    public void onIndividualPermissionGranted(String[] grantedPermissions) {
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onPermissionDeniedBySystem(List<String> permanentlyDeniedPermissions) {
        permissionHelper.handleDeniedBySystem(activity, permanentlyDeniedPermissions);
    }
}
