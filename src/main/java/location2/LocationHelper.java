/*
 * Wraps the fused location provider client for one LocationRequest and forwards outcomes to a
 * single LocationListener. checkSettings asks the settings client whether device settings satisfy
 * the request and relays success or failure. resolveSettings starts the resolution flow for a
 * ResolvableApiException. fetchLastLocation hands the completed last-location Task to the
 * listener. startUpdates registers this object as the update callback and removeUpdates
 * unregisters it, so onLocationResult receives updates between those two calls. Most exceptions
 * are printed and swallowed.
 */
package location2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LocationHelper extends LocationCallback {
    public final FusedLocationProviderClient fusedClient;
    public final LocationRequest locationRequest;
    public final LocationListener listener;

    public LocationHelper(Context context, LocationRequest request, LocationListener listener) {
        this.listener = listener;
        this.locationRequest = request;
        // The client is bound to the given context at construction, and checkSettings later uses
        // its application context to get the settings client.
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public void checkSettings() {
        try {
            SettingsClient locationSettingsClient = LocationServices.getSettingsClient(fusedClient.getApplicationContext());
            LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .build();
            Task<LocationSettingsResponse> locationSettingsResponseTask =
                    locationSettingsClient
                            .checkLocationSettings(settingsRequest);
            // Both callbacks fetch the listener through getListener and check it for null, so a
            // helper built with a null listener silently drops the result.
            locationSettingsResponseTask
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            if (getListener(LocationHelper.this) != null) {
                                getListener(LocationHelper.this)
                                        .onSuccess(locationSettingsResponse);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (getListener(LocationHelper.this) != null) {
                                getListener(LocationHelper.this)
                                        .onFailure(e);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public Task<Void> removeUpdates() {
        try {
            // Callers always get a non-null Task: either the client's removal task, or a task that
            // has already failed with the thrown exception.
            return fusedClient.removeLocationUpdates(this);
        } catch (Exception e) {
            e.printStackTrace();
            return Tasks.forException(e);
        }
    }

    @SuppressLint("MissingPermission")
    public void fetchLastLocation() {
        try {
            // The whole Task goes to the listener, so the listener must check for failure and for
            // a null location itself.
            fusedClient
                    .getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (getListener(LocationHelper.this) != null) {
                        getListener(LocationHelper.this)
                                .onLastLocation(task);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("MissingPermission")
    public void startUpdates() {
        try {
            // Passes the calling thread's Looper, so update callbacks are delivered on the thread
            // that called startUpdates.
            fusedClient
                    .requestLocationUpdates(locationRequest
                            , this, Looper.myLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resolveSettings(@NonNull ResolvableApiException rae, Activity activity)
            throws IntentSender.SendIntentException {
        // SendIntentException is rethrown to the caller, and any other exception is printed. The
        // outcome arrives in the host's onActivityResult with request code 26.
        try {
            // request code of the settings resolution result
            rae.startResolutionForResult(activity, 26);
        } catch (IntentSender.SendIntentException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationResult(@Nullable LocationResult locationResult) {
        try {
            // Listener exceptions are caught so that they do not propagate back into the fused
            // client's callback dispatch.
            if (listener != null) {
                listener.onLocationChanged(locationResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessor that the anonymous Task listeners use to reach the listener field; it
     * dereferences helper without a null check.
     */
    public static LocationListener getListener(LocationHelper helper) {
        return helper.listener;
    }

    /**
     * Combines the settings-check success and failure callbacks with the location callbacks, so
     * one object serves as both a Task listener and an update receiver.
     */
    public interface LocationListener extends OnSuccessListener<LocationSettingsResponse>,
            OnFailureListener {

        void onLocationChanged(@Nullable LocationResult locationResult);

        void onLastLocation(@NonNull Task<Location> task);

        @Override
        void onSuccess(LocationSettingsResponse response);

        @Override
        void onFailure(@NonNull Exception e);
    }
}
