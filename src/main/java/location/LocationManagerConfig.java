/*
 * Holds a flag, a location source, location settings and a callback config in final fields,
 * assembled through the nested Builder. Builder.build fills in a default location source when none
 * was set, and the constructor then copies each builder field through the static getters.
 * toBuilder goes the other way, so a config can be copied and changed. Failures in build or
 * toBuilder are printed and become null returns.
 */
package location;

import androidx.annotation.Nullable;

import app.permission.PermissionRequestFragment;

public class LocationManagerConfig {
    public final boolean isFlag;
    public final LocationSource2 locationSource;
    public final LocationSettings settings;
    public final CallbackConfig callbackConfig;

    /**
     * Reads builder state only through the static getters; settings and callbackConfig stay null
     * when the builder never set them, so getSettings and getCallbackConfig can return null.
     */
    public LocationManagerConfig(Builder builder) {
        isFlag = Builder.getFlag(builder);
        locationSource = Builder.getLocationSource(builder);
        settings = Builder.getSettings(builder);
        callbackConfig = Builder.getCallbackConfig(builder);
    }

    /**
     * Creates a {@link Builder} holding the values of this object.
     * @return the builder
     */
    public Builder toBuilder() {
        // Copies references rather than the objects they point to, so the new builder shares the
        // same source, settings and callback config objects as this one.
        try {
            return new Builder()
                    .setFlag(isFlag)
                    .setLocationSource(locationSource)
                    .setSettings(settings)
                    .setCallbackConfig(callbackConfig);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public CallbackConfig getCallbackConfig() {
        return callbackConfig;
    }

    @Nullable
    public LocationSettings getSettings() {
        return settings;
    }

    public boolean isFlagSet() {
        return isFlag;
    }

    public LocationSource2 getLocationSource() {
        return locationSource;
    }

    public static class Builder {
        public LocationSource2 locationSource;
        public LocationSettings settings;
        /**
         * Starts false, so a config built without setFlag reports false from isFlagSet().
         */
        public boolean isFlag=false;

        public CallbackConfig callbackConfig;

        public Builder setFlag(boolean flag) {
            this.isFlag = flag;
            return this;
        }

        /**
         * Construct the LocationManagerConfig; a default location source is created when none is set.
         */
        public LocationManagerConfig build() {
            try {
                LocationSettings settings = this.settings;
                // With no source set, a source whose provider is a new PermissionRequestFragment
                // is built. The builder's own field is updated too, so a second build call reuses
                // that same source.
                if (this.locationSource == null) {
                    this.locationSource = new LocationSource2.Builder().setProvider(new PermissionRequestFragment()).build();
                }

                return new LocationManagerConfig(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static boolean getFlag(Builder builder) {
            return builder.isFlag;
        }

        public static LocationSource2 getLocationSource(Builder builder) {
            return builder.locationSource;
        }

        public static LocationSettings getSettings(Builder builder) {
            return builder.settings;
        }

        public static CallbackConfig getCallbackConfig(Builder builder) {
            return builder.callbackConfig;
        }

        public Builder setLocationSource(LocationSource2 locationSource) {
            this.locationSource = locationSource;
            return this;
        }

        public Builder setCallbackConfig(
            CallbackConfig callbackConfig) {
            this.callbackConfig = callbackConfig;
            return this;
        }

        /**
         * @param settings e.g. priority
         */
        public Builder setSettings(LocationSettings settings) {
            this.settings = settings;
            return this;
        }
    }
}
