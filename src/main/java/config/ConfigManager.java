package config;

import android.content.Context;

import com.config.MyApplication;

/**
 * Hands the app-wide context to code that has none of its own (TagItem's statistics).
 */
public class ConfigManager {

    public static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public Context getContext() {
        MyApplication app = MyApplication.getInstance();
        return app == null ? null : app.getApplicationContext();
    }
}
