package socket;

import android.content.Context;

/**
 * Holds the app's one chat socket connection: createConnection makes it (closing one made
 * before), getInstance returns it, or null before the first createConnection.
 */
public class SocketManager {
    public static ApiConfig instance;

    public static ApiConfig getInstance() {
        return instance;
    }

    public static ApiConfig createConnection(SocketConfig config) {
        if (instance != null) {
            instance.unbind();
            instance.disconnect();
        }
        instance = new ApiConfig(config);
        return instance;
    }

    /**
     * Lets go of the screen that bound the connection: the network watch moves from that screen
     * to the application context, so the screen is not held once it is gone.
     */
    public static void release(Context context) {
        if (instance != null && context != null && instance.context == context) {
            instance.bind(context.getApplicationContext());
        }
    }
}
