package app.permission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import store.LocationStore;

/**
 * The permissions a location source needs and where it keeps what it found. A provider says
 * whether the location can go on without asking (allowsSkip) and takes the answer of a
 * permission request.
 */
public abstract class LocationProvider {

	public final String[] permissions;

	@Nullable
	public final LocationStore store;

	public LocationProvider(String[] permissions, @Nullable LocationStore store) {
		this.permissions = permissions;
		this.store = store;
	}

	public abstract boolean allowsSkip();

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults);
}
