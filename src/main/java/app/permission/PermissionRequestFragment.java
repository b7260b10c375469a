/*
 * LocationProvider built with LocationDefaults.PERMISSIONS and null, answering false to
 * allowsSkip. Its onRequestPermissionsResult override has an empty body, so results delivered to
 * it do nothing here.
 */
package app.permission;

import androidx.annotation.NonNull;

import location.LocationDefaults;

public class PermissionRequestFragment extends LocationProvider {

	public PermissionRequestFragment() {
		super(LocationDefaults.PERMISSIONS, null);
	}

	@Override
	public boolean allowsSkip() {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {}
}
