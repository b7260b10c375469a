package app.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Routes permission requests and rationale checks for both activities and fragments through one
 * object.
 */
public class PermissionHelper {

	public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * Results arrive in this fragment's onRequestPermissionsResult, not the host activity's.
	 */
	public void requestFragmentPermissions(Fragment fragment, String[] permissions, int requestCode) {
		fragment.requestPermissions(permissions, requestCode);
	}
	
	public boolean shouldShowRationale(Activity activity, String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	public boolean shouldShowFragmentRationale(Fragment fragment, String permission) {
		return fragment.shouldShowRequestPermissionRationale(permission);
	}
}
