/*
 * Casts an untyped settings response to LocationSettingsResponse and passes it to the listener's
 * onSuccess; any other type throws ClassCastException.
 */
package location2;

import com.google.android.gms.location.LocationSettingsResponse;

public final class SuccessDispatcher {
    public static void dispatchSuccess(LocationHelper.LocationListener listener, Object settingsResponse) {
        listener.onSuccess((LocationSettingsResponse) settingsResponse);
    }
}
