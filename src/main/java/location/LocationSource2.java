/*
 * Wraps the LocationProvider used for location access, built through a nested Builder that can
 * also take an API key, a LocationStore and a permission list. build derives the missing pieces in
 * order. It first creates a FileLocationStore from the key if no store was given, then a
 * PermissionLocationProvider from the permissions and that store if no provider was given.
 */
package location;

import app.permission.LocationProvider;
import app.permission.PermissionLocationProvider;
import store.FileLocationStore;
import store.LocationStore;
import text.StringChecks;

public class LocationSource2 {

    public final LocationProvider provider;

    public LocationSource2(Builder builder) {
        provider=Builder.getProvider(builder);
    }

    public LocationProvider getProvider() {
        return provider;
    }

    public static class Builder {
        /**
         * build creates a FileLocationStore from this key only when StringChecks.isValid accepts
         * it and no store was set.
         */
        public String apiKey= "";

        public LocationStore store;

        public LocationProvider provider;

        /**
         * Permissions required for the request
         */
        public String[] permissions;

        public Builder() {
            this.permissions=LocationDefaults.PERMISSIONS;
        }

        /**
         * Construct the LocationSource2
         */
        public LocationSource2 build() {
            try {
                if (this.store == null && StringChecks.isValid(apiKey)) {
                    this.store = new FileLocationStore(apiKey);
                }
                // The store handed to the provider can still be null here when neither setStore
                // nor an accepted key supplied one.
                if (this.provider == null) {
                    this.provider = new PermissionLocationProvider(this.permissions, this.store);
                }

            return new LocationSource2(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Builder setPermissions(String[] permissions) {
        try {
            this.permissions = permissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public static LocationProvider getProvider(Builder builder) {
        return builder.provider;
    }

    public Builder setProvider(
        LocationProvider provider) {
        this.provider = provider;
        return this;
    }

    public Builder setStore(LocationStore store) {
        this.store = store;
        return this;
    }

    public Builder setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }
}
}
