package app.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import callback.ApiCallback;
import callback.ResultCallback;

/**
 * The name most screens call the API client by: the posts of ApiClient (params with
 * "controlAction" naming the path, sent to ApiConstants.userToken or to the url the caller gives;
 * the answer goes to the callback on the main thread), plus the other names callers use for them.
 */
public class HttpHelper extends ApiClient {

    /** postDefault reporting to an ApiCallback (error answers hand on the whole JSON object). */
    public static void postDefault(Context context, HashMap<String, String> params, int tag, ApiCallback callback) {
        postDefaultLegacy(context, params, tag, callback);
    }

    public static void requestAction(Context context, Map<String, String> params, int tag, ResultCallback callback) {
        postDefault(context, params, tag, callback);
    }

    public static void request(Context context, Map<String, String> params, int tag, ResultCallback callback) {
        postDefault(context, params, tag, callback);
    }

    public static void loadAtDefault(Context context, Map<String, String> params, int tag, ResultCallback callback) {
        postDefault(context, params, tag, callback);
    }

    public static void requestUrl(Context context, String url, HashMap<String, String> params, int tag, ResultCallback callback) {
        postToUrl(context, url, params, tag, callback);
    }
}
