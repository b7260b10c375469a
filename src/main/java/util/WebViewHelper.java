package util;

import android.app.Activity;

import app.util.WebViewManager;

/** The name JinliAct uses for WebViewManager (web view settings, clients and file chooser). */
public class WebViewHelper<T> extends WebViewManager<T> {

    public WebViewHelper(Activity activity) {
        super(activity);
    }
}
