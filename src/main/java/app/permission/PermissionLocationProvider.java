package app.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import store.LocationStore;

/**
 * The provider a location source gets when none is set: it may go on once every permission it
 * asked for was granted (or when it needs none).
 */
public class PermissionLocationProvider extends LocationProvider {

	public boolean granted = false;

	public PermissionLocationProvider(String[] permissions, LocationStore store) {
		super(permissions, store);
	}

	@Override
	public boolean allowsSkip() {
		return granted || permissions == null || permissions.length == 0;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
		boolean all = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				all = false;
			}
		}
		granted = all;
		System.out.println("print info location permissions granted " + granted);
	}
}
