/*
 * Builds LocationManagerConfig objects from preset choices, each factory wrapping its builder
 * chain in a try that prints the stack trace and returns null on any exception. createWithConfig
 * attaches a key-backed location source and a tag. createDefault delegates to with(true), which
 * leaves the source unset so that LocationManagerConfig.Builder.build supplies its default one.
 */
package location;

import androidx.annotation.NonNull;

public final class LocationClients {
    public static LocationManagerConfig createWithConfig(@NonNull String key,@NonNull String tag) {
        try {
            return new LocationManagerConfig.Builder()
                    .setLocationSource(new LocationSource2.Builder()
                            .setApiKey(key)
                            .build()
                    )
                    .setSettings(new LocationSettings.Builder().build())
                    .setCallbackConfig(new CallbackConfig.Builder().setTag(tag).build())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static LocationManagerConfig createDefault() {
        try {
            return LocationClients.with(true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns keep-updating off, overriding the true value from LocationDefaults that the settings
     * builder otherwise starts with.
     */
    public static LocationManagerConfig with(boolean flag) {
        try {
            return new LocationManagerConfig.Builder()
                    .setFlag(flag)
                    .setSettings(new LocationSettings.Builder().setKeepUpdating(false).build())
                    .setCallbackConfig(new CallbackConfig.Builder().build())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
