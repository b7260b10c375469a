/*
 * Carries the options for a location request: a LocationRequest, flags for high priority,
 * keep-updating, waiting for accuracy, GPS use and hiding the notification, and a maximum wait in
 * milliseconds. The nested Builder starts from defaults and the setters override them. build hands
 * the builder to the constructor, which copies each field through static getters. getRequest goes
 * the other way, producing a builder preloaded with this object's values so a changed copy can be
 * built.
 */
package location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationRequest;

public class LocationSettings {
    public final boolean isPriorityHigh;

    public final boolean isKeepUpdating;

    public final boolean isWaitForAccurate;

    public final boolean isUseGps;

    public final boolean isHideNotification;

    public final long maxWaitMs;

    public final LocationRequest request;


    /**
     * Fields are final and are read only once here, so later changes to the builder do not reach
     * an instance that is already built. The LocationRequest is still shared by reference.
     */
    public LocationSettings(Builder builder) {
        request = Builder.getRequest(builder);
        isPriorityHigh=Builder.getPriorityHigh(builder);
        isWaitForAccurate =Builder.getWaitForAccurate(builder);
        isKeepUpdating = Builder.getKeepUpdating(builder);
        isUseGps = Builder.getUseGps(builder);
        isHideNotification = Builder.getHideNotification(builder);
        maxWaitMs = Builder.getMaxWaitMs(builder);
    }

    /**
     * Creates a {@link Builder} holding the values of this object.
     * @return the builder
     */
    public Builder getRequest() {
        // Returns a Builder, not a LocationRequest. The request is passed on by reference, so
        // settings built from it share the same LocationRequest object as this one. Any exception
        // yields null.
        try {
            return new Builder()
                    .setRequest(request)
                    .setPriorityHigh(isPriorityHigh)
                    .setWaitForAccurate(isWaitForAccurate)
                    .setKeepUpdating(isKeepUpdating)
                    .setUseGps(isUseGps)
                    .setHideNotification(isHideNotification)
                    .setMaxWaitMs(maxWaitMs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isWaitForAccurateValue() {
        return isWaitForAccurate;
    }

    public boolean isKeepUpdatingValue() {
        return isKeepUpdating;
    }

    public boolean isUseGpsValue() {
        return isUseGps;
    }

    public boolean isPriorityHighValue() {
        return isPriorityHigh;
    }

    public long getMaxWaitMs() {
        return maxWaitMs;
    }

    public boolean isHideNotificationValue() {
        return isHideNotification;
    }

    /**
     * Returns the request the builder held, which is null when
     * LocationDefaults.createLocationRequest returned null and no request was set afterwards.
     */
    public LocationRequest getRequestValue() {
        return request;
    }

    public static class Builder {
        public   LocationRequest request;

        public boolean isPriorityHigh;

        public boolean isKeepUpdating;

        public boolean isWaitForAccurate;

        public boolean isUseGps;

        public boolean isHideNotification;

        public long maxWaitMs;

        /**
         * Keep-updating, hide-notification, wait-for-accurate and max wait come from
         * LocationDefaults. Priority-high is set to true and GPS use to false directly here, so
         * LocationDefaults.IS_PRIORITY_HIGH and IS_USE_GPS do not affect new builders.
         */
        public Builder() {
            request = LocationDefaults.createLocationRequest();
            isPriorityHigh=true;
            isKeepUpdating = LocationDefaults.IS_KEEP_UPDATING;
            isHideNotification = LocationDefaults.IS_HIDE_NOTIFICATION;
            isUseGps = false;
            isWaitForAccurate = LocationDefaults.IS_WAIT_FOR_ACCURATE;

            // MAX_WAIT_MS is the int 20000, widened to long here.
            maxWaitMs = LocationDefaults.MAX_WAIT_MS;
        }

        /**
         * Construct the LocationSettings.
         */
        public LocationSettings build() {
            // Any exception during construction is printed and turns into a null result.
            try {
                return new LocationSettings(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static LocationRequest getRequest(Builder builder) {
            return builder.request;
        }

        public static boolean getPriorityHigh(Builder builder) {
            return builder.isPriorityHigh;
        }

        public static boolean getWaitForAccurate(Builder builder) {
            return builder.isWaitForAccurate;
        }

        public static boolean getKeepUpdating(Builder builder) {
            return builder.isKeepUpdating;
        }

        public static boolean getUseGps(Builder builder) {
            return builder.isUseGps;
        }

        public static boolean getHideNotification(Builder builder) {
            return builder.isHideNotification;
        }

        public static long getMaxWaitMs(Builder builder) {
            return builder.maxWaitMs;
        }

        /**
         * Stores the value as given with no range check, so zero or negative waits pass through
         * unchanged.
         */
        public Builder setMaxWaitMs(long maxWaitMs) {
            try{
                this.maxWaitMs = maxWaitMs;
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return this;
        }

        public Builder setWaitForAccurate(boolean isWaitForAccurate) {
            this.isWaitForAccurate = isWaitForAccurate;
            return this;
        }

        public Builder setKeepUpdating(boolean isKeepUpdating) {
            this.isKeepUpdating = isKeepUpdating;
            return this;
        }

        public Builder setUseGps(boolean isGps) {
            this.isUseGps = isGps;
            return this;
        }

        public Builder setPriorityHigh(boolean isPriorityHigh) {
            this.isPriorityHigh = isPriorityHigh;
            return this;
        }

        public Builder setHideNotification(boolean isHideNotification) {
            this.isHideNotification = isHideNotification;
            return this;
        }



        public Builder setRequest(@NonNull LocationRequest request) {
            this.request = request;
            return this;
        }
    }

}
