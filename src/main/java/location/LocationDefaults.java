/*
 * Holds shared constants for location work and builds the base LocationRequest that every
 * LocationSettings.Builder starts from.
 */
package location;

import com.google.android.gms.location.LocationRequest;

public final class LocationDefaults {

    public static final boolean IS_PRIORITY_HIGH = false;
    public static final boolean IS_USE_GPS = true;
    public static final boolean IS_WAIT_FOR_ACCURATE = false;

    public static final boolean IS_KEEP_UPDATING = true;
    public static final boolean IS_HIDE_NOTIFICATION = false;
    /**
     * Both coarse and fine location permissions; LocationSource2.Builder uses this array as its
     * default permission list.
     */
    public static final String[] PERMISSIONS = {
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    };

    public static final float SMALLEST_DISPLACEMENT = 5f;
    public static final int
        PRIORITY_NONE = 0,
        PRIORITY_CODE = 102,
        EXPIRATION_MS = 300000,
        MIN_INTERVAL_MS = 1000,
        FALLBACK_INTERVAL_MS = 60000,
        INTERVAL_MS = 60000,
        MAX_INTERVAL_MS = 300000,
        MAX_WAIT_MS = 20000;

    public static final String DEFAULT_TAG = "";
    public static final boolean IS_DEBUG = false;

    /**
     * Default location request (balanced power priority).
     */
    public static LocationRequest createLocationRequest() {
        // The interval comes from EXPIRATION_MS (300000 ms) and the fastest interval from
        // FALLBACK_INTERVAL_MS (60000 ms). Any exception from the builder chain yields null, so
        // callers may receive a null request.
        try {
            return LocationRequest.create()
                    .setPriority(PRIORITY_CODE)
                    .setInterval(EXPIRATION_MS)// default update interval
                    .setFastestInterval(FALLBACK_INTERVAL_MS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
