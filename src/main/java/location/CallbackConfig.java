/*
 * Builds an immutable tag holder: Builder starts from LocationDefaults.DEFAULT_TAG, setTag returns
 * the builder for chaining, and build passes it to the constructor.
 */
package location;

/**
 * The tag that location callbacks are reported under (LocationClients, LocationManagerConfig).
 */
public class CallbackConfig {
    public final String tag;

    /**
     * Copies the tag once, so later setTag calls on the builder leave this config unchanged.
     */
    public CallbackConfig(Builder builder) {
        tag = builder.tag;
    }

    public static class Builder {
        public String tag = LocationDefaults.DEFAULT_TAG;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public CallbackConfig build() {
            return new CallbackConfig(this);
        }
    }
}
