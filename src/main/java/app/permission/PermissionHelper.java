/*
 * Runs Android runtime permission requests for one activity and sorts the answer into the four
 * PermissionCallback outcomes. requestPermissions stores the callback and asks only for
 * permissions not yet granted; the activity must then forward its onRequestPermissionsResult here,
 * where other request codes are ignored. For permissions denied for good, showSettingsDialog
 * builds a ConfirmDialog that leads to the app's system settings page. Most other methods are
 * aliases that delegate to these three, and the last four wrap ActivityCompat and Fragment calls
 * directly.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfirmDialog;

public class PermissionHelper {

	/**
	 * The answer to one request: all granted; some granted (the others follow as denied); denied
	 * but may be asked again; denied for good ("don't ask again" or blocked), which only the
	 * settings screen can change.
	 */
	public interface PermissionCallback {
		void onPermissionGranted();

		void onIndividualPermissionGranted(String[] grantedPermission);

		void onPermissionDenied();

		void onPermissionDeniedBySystem(List<String> deniedPermissions);
	}

	/**
	 * With the no-argument constructor, activity, permissions and requestCode stay null, null and
	 * 0, and must be assigned before hasPermissions or requestPermissions is called.
	 */
	public Activity activity;
	public String[] permissions;
	public int requestCode;
	/**
	 * Each requestPermissions call replaces it, so results are only ever reported to the latest
	 * callback.
	 */
	public PermissionCallback callback;

	public PermissionHelper() {
	}

	/** Asks the activity for these permissions under this request code. */
	public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
		this.activity = activity;
		this.permissions = permissions;
		this.requestCode = requestCode;
	}

	/**
	 * True only if every listed permission is granted, and true for an empty array. Checks run
	 * against the activity field.
	 */
	public boolean hasPermissions(String[] permissionList) {
		for (String permission : permissionList) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for the permissions not yet granted; with all of them granted already, the callback
	 * hears onPermissionGranted at once. The answer comes through onRequestPermissionsResult.
	 */
	public void requestPermissions(PermissionCallback permissionCallback) {
		this.callback = permissionCallback;
		// Only the missing permissions are requested, so the result arrays hold just those: asking
		// for CAMERA and RECORD_AUDIO with CAMERA already granted sends RECORD_AUDIO alone.
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// An empty permissions array also ends here, reporting onPermissionGranted without asking
		// the system.
		if (missing.isEmpty()) {
			if (callback != null) callback.onPermissionGranted();
		} else {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		}
	}

	public void request(PermissionCallback permissionCallback) {
		requestPermissions(permissionCallback);
	}

	public void requestPermission(PermissionCallback permissionCallback) {
		requestPermissions(permissionCallback);
	}

	/**
	 * Starts a request rather than only storing the callback; it is the same call as
	 * requestPermissions.
	 */
	public void setCallback(PermissionCallback permissionCallback) {
		requestPermissions(permissionCallback);
	}

	/** Called from the activity's onRequestPermissionsResult. */
	public void onRequestPermissionsResult(int code, String[] permissionList, int[] grantResults) {
		// Results carrying another code, or arriving before any callback is stored, are dropped,
		// so several helpers can share one activity as long as their codes differ.
		if (code != requestCode || callback == null) {
			return;
		}
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		List<String> deniedForGood = new ArrayList<String>();
		// Both arrays are walked together up to the shorter length. Empty arrays leave all three
		// lists empty, which skips both branches below and ends in onPermissionDenied.
		for (int i = 0; i < permissionList.length && i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissionList[i]);
			} else {
				denied.add(permissionList[i]);
				// A denied permission with no rationale to show counts as denied for good; it
				// stays in the denied list as well.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionList[i])) {
					deniedForGood.add(permissionList[i]);
				}
			}
		}
		// When everything is granted, only onPermissionGranted fires, with no per-permission call.
		if (denied.isEmpty() && !granted.isEmpty()) {
			callback.onPermissionGranted();
			return;
		}
		// In a mixed result the granted ones are reported first, followed by exactly one denial
		// callback. For example, CAMERA granted and RECORD_AUDIO denied with no rationale gives
		// onIndividualPermissionGranted([CAMERA]) and then
		// onPermissionDeniedBySystem([RECORD_AUDIO]).
		if (!granted.isEmpty()) {
			callback.onIndividualPermissionGranted(granted.toArray(new String[0]));
		}
		// If any denial is for good, only those permissions are passed on, and onPermissionDenied
		// is not called even when other denials could still be asked again.
		if (!deniedForGood.isEmpty()) {
			callback.onPermissionDeniedBySystem(deniedForGood);
		} else {
			callback.onPermissionDenied();
		}
	}

	public void handleResult(int code, String[] permissionList, int[] grantResults) {
		onRequestPermissionsResult(code, permissionList, grantResults);
	}

	public void onResult(int code, String[] permissionList, int[] grantResults) {
		onRequestPermissionsResult(code, permissionList, grantResults);
	}

	public void handleRequestResult(int code, String[] permissionList, int[] grantResults) {
		onRequestPermissionsResult(code, permissionList, grantResults);
	}

	/**
	 * For permissions denied for good: a dialog naming them, whose "去设置" button opens the app's
	 * page in the system settings; "取消" closes it (callers may give it their own listener).
	 */
	public ConfirmDialog showSettingsDialog(final Context context, List<String> deniedPermissions) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		StringBuilder names = new StringBuilder();
		for (String permission : deniedPermissions) {
			String name = permissionName(permission);
			// Several permissions can share one label, so each name is added once:
			// READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE give "存储" a single time, and CAMERA
			// plus RECORD_AUDIO gives "相机、麦克风".
			if (names.indexOf(name) == -1) {
				if (names.length() > 0) names.append("、");
				names.append(name);
			}
		}
		dialog.setMessage("需要" + names + "权限，请到设置中开启");
		dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("去设置").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", context.getPackageName(), null));
				// Starting an activity from a context that is not an activity needs
				// FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		return dialog;
	}

	public ConfirmDialog showDeniedDialog(Context context, List<String> deniedPermissions) {
		return showSettingsDialog(context, deniedPermissions);
	}

	public ConfirmDialog createDeniedDialog(Context context, List<String> deniedPermissions) {
		return showSettingsDialog(context, deniedPermissions);
	}

	public ConfirmDialog createSettingsDialog(Context context, List<String> deniedPermissions) {
		return showSettingsDialog(context, deniedPermissions);
	}

	public ConfirmDialog buildSettingsDialog(Context context, List<String> deniedPermissions) {
		return showSettingsDialog(context, deniedPermissions);
	}

	public void showPermissionSettingDialog(Context context, List<String> deniedPermissions) {
		showSettingsDialog(context, deniedPermissions);
	}

	public void handleDeniedBySystem(Context context, List<String> deniedPermissions) {
		showSettingsDialog(context, deniedPermissions);
	}

	/**
	 * Labels a permission by its suffix, so ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION both
	 * map to "定位" and READ_MEDIA_IMAGES maps to "存储". Any other name falls back to the part after
	 * its last dot: android.permission.READ_CONTACTS gives READ_CONTACTS, and a name with no dot
	 * is returned whole.
	 */
	public static String permissionName(String permission) {
		if (permission.endsWith("CAMERA")) return "相机";
		if (permission.endsWith("RECORD_AUDIO")) return "麦克风";
		if (permission.endsWith("LOCATION")) return "定位";
		if (permission.endsWith("STORAGE") || permission.startsWith("android.permission.READ_MEDIA")) return "存储";
		return permission.substring(permission.lastIndexOf('.') + 1);
	}

	/**
	 * Unlike requestPermissions(callback), this asks for every given permission, granted or not,
	 * and stores no callback; its result reaches the stored callback only when the code equals
	 * requestCode.
	 */
	public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * Uses the fragment's own request, so the result arrives in the fragment's
	 * onRequestPermissionsResult rather than the activity's.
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
