/*
 * Sends form-encoded POST requests through one shared OkHttp client and delivers each outcome to a
 * callback on the main thread. Each post method writes the same device and session fields, read
 * from PrefsStore and AppInfo, into the caller's map. It then turns the map into a form body with
 * buildFormBody and enqueues the call. OkHttp's worker thread reads the reply, and mainHandler
 * moves the handling onto the UI thread. A JSON reply is routed by its "status" field: "ok"
 * reaches the success handler, and "error" may open a force-update or forced-URL screen; anything
 * else becomes a timeout or unknown-result call, including transport failures and non-2xx codes.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.config.MyApplication;
import com.selmevia.www.ForceUpdateAct;
import com.selmevia.www.ForceUrlWebviewAct;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import callback.ApiCallback;
import callback.ResultCallback;
import app.config2.ApiConstants;
import util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * All members are static, so the handler and the client are shared by every request in the
 * process.
 */
public class ApiClient {

    /**
     * Handler bound to the main looper, so callers can touch views directly from their callbacks.
     * If it is null, the network callbacks drop the result instead of delivering it.
     */
    public static Handler mainHandler = null;

    /**
     * A single client is reused by all requests, so they share its connection pool and settings.
     * With connection retry off, a failed connect goes straight to onFailure instead of being
     * retried on another route. A connect or read that passes 30 seconds throws
     * SocketTimeoutException, which the handlers below report through handleTimeOut.
     */
    public static OkHttpClient httpClient = null;

    static {
        // Created in the static initializer, so it exists before any post method can run.
        mainHandler = new Handler(Looper.getMainLooper());

        // one boolean client option turned off, two 30-second timeouts
        httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Builds the urlencoded body in the map's iteration order. A null map yields an empty form. A
     * value that AppUtils.isBlank flags is sent as an empty string, so its key is still present as
     * "key=".
     */
    public static RequestBody buildFormBody(Map<String, String> params) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        if (params != null) {
            for (String key : params.keySet()) {
                String val = params.get(key);
                if (AppUtils.isBlank(val)) val = "";
                formBuilder.add(key, val);
            }
        }

        return formBuilder.build();
    }


    /**
     * Posts params to the given url and returns as soon as the call is enqueued; the outcome later
     * reaches callback on the main thread. The caller's map is changed in place.
     */
    public static void postToUrl(final Context context, final String url, final Map<String, String> params, final int tag, final ResultCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.addHeader("User-Agent", "ExampleApp");
        builder.url(url);
        // The common fields are added only when a map is given; a null map posts an empty form.
        // Each put overwrites any caller value under the same key, so callers cannot override
        // these fields.
        if (params != null) {
            PrefsStore spf = new PrefsStore(context);
            params.put("os", "android");
            params.put("bigV", spf.getString("appVersion_big"));
            AppInfo appInfo = new AppInfo();
            params.put("build", appInfo.getVersionCode(context));
            params.put("version", appInfo.getVersionName(context));
            params.put("country", spf.getString("server_country"));
            params.put("isgoogleplay", "1");
            params.put("packagename", "com.example.app");
            params.put("phone_model", spf.getString("phone_model"));
            params.put("phone_system_version", spf.getString("phone_system._version"));
            params.put("sessionid", spf.getString("userSessionID"));
            params.put("useruid", spf.getString("uid"));
            params.put("loginkey", spf.getString("loginautokey"));
            params.put("from", "app");
            // Read at call time, so the next request after a locale change sends the new language
            // code, e.g. "en".
            String languagStr = "" + Locale.getDefault().getLanguage();
            params.put("language", languagStr);
        }
        // Must follow the puts above, because the form body is a snapshot of the map at this
        // point.
        builder.post(buildFormBody(params));
        Request request = builder.build();

        //new a Call object
        Call call = httpClient.newCall(request);
        //executing asynchronous requests
        call.enqueue(new Callback() {
            // Runs on an OkHttp worker thread when no HTTP reply arrived at all. The
            // classification is posted to the main thread, so the callback never runs on the
            // worker.
            @Override
            public void onFailure(Call call, final IOException e) {
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorStr = e.toString();
                            System.out.println("print info onFailure errorStr = " + errorStr);
                            // Matching is done on the exception's toString, which begins with the
                            // class name. For example, "java.net.SocketTimeoutException: timeout"
                            // gives an index above 0 and is reported as a timeout.
                            if (errorStr.indexOf("SocketTimeoutException") > 0) {
                                if (callback != null) callback.handleTimeOut();
                            } else if (errorStr.indexOf("ConnectException") > 0) {
                                // A refused connection and a failed DNS lookup are handled exactly
                                // like a timeout, so the callback cannot tell the three apart.
                                if (callback != null) callback.handleTimeOut();
                            } else if (errorStr.indexOf("UnknownHostException") > 0) {
                                if (callback != null) callback.handleTimeOut();
                            } else {
                                // Any other IOException, such as an SSL handshake error, passes
                                // its text to handleUnknowResult.
                                if (callback != null) callback.handleUnknowResult(errorStr);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Without a handler there is nowhere to deliver the result, so the response is
                // dropped.
                if (mainHandler == null) return;
                if (response == null) return;


                // Only 2xx replies have their body parsed as JSON.
                if (response.isSuccessful()) {
                    // Read here on the worker thread because string() does blocking I/O and then
                    // closes the body; only the resulting String crosses to the main thread.
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jo = new JSONObject(body);
                                // If "status" is missing, getString throws; the catch below then
                                // reports an unknown result.
                                String status = jo.getString("status");
                                // The "error" test is case-sensitive, while the "ok" test below
                                // ignores case. So {"status":"OK"} reaches handleOkResult, but
                                // {"status":"Error"} falls through to handleUnknowResult with the
                                // raw body.
                                if (status.equals("error")) {
                                    String errorStr = jo.getString("errorStr");

                                    // A forceUpdate error opens the update screen and never
                                    // notifies the callback. The MyApplication flag check keeps a
                                    // second update screen from stacking when several replies
                                    // return forceUpdate.
                                    if (errorStr.equals("forceUpdate")) {
                                        //需要强制更新 goto Force Update Activity, 强制更新页面只能有一个
                                        if (!MyApplication.getInstance().isForceUpdateShowing()) {
                                            Intent intent = new Intent(context, ForceUpdateAct.class);
                                            context.startActivity(intent);
                                        }

                                    } else {
                                        String urlForce = "";
                                        // isNull is true both when "url" is absent and when it is
                                        // JSON null; either way urlForce stays empty and no screen
                                        // opens.
                                        if (!jo.isNull("url")) urlForce = jo.getString("url");
                                        if (AppUtils.isNotBlank(urlForce)) {
                                            // Only one forced-URL screen is open at a time; the
                                            // url reaches it as the "url" extra.
                                            if (!MyApplication.getInstance().isForceUrlWebviewShowing()) {
                                                Intent intent = new Intent(context, ForceUrlWebviewAct.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", urlForce);
                                                intent.putExtras(bundle);
                                                context.startActivity(intent);
                                            }
                                        }
                                        // The callback gets only the error text, and it is called
                                        // whether or not a URL screen was opened.
                                        if (callback != null) callback.handleErrorStr(errorStr);
                                    }


                                } else if (status.equalsIgnoreCase("ok")) {
                                    if (callback != null) callback.handleOkResult(jo);
                                } else {
                                    if (callback != null) callback.handleUnknowResult(body);
                                }
                            } catch (Exception e) {
                                // Catches malformed JSON, a missing key, and any exception thrown
                                // while starting an activity or inside the callback itself, and
                                // turns each into handleUnknowResult with the exception text.
                                String errorStr = e.toString();
                                if (callback != null) callback.handleUnknowResult(errorStr);
                            }
                        }
                    });
                } else {
                    // The body of a non-2xx reply is never read, so it is closed here to release
                    // the connection. The status message can still be read afterwards.
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The HTTP reason phrase, e.g. "Not Found" for a 404; it can be empty
                            // under HTTP/2.
                            String errorStr = response.message();
                            if (callback != null) callback.handleUnknowResult(errorStr);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as postToUrl, but it always posts to ApiConstants.userToken and reports through
     * ApiCallback. Its error handler receives the whole JSON reply rather than only errorStr, and
     * failures are not printed to standard output.
     */
    public static void postDefaultLegacy(final Context context, final HashMap<String, String> params, final int tag, final ApiCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.addHeader("User-Agent", "ExampleApp");
        builder.url(ApiConstants.userToken);
        // Writes the same common fields as postToUrl into the caller's HashMap.
        if (params != null) {
            PrefsStore spf = new PrefsStore(context);
            params.put("os", "android");
            params.put("bigV", spf.getString("appVersion_big"));
            AppInfo appInfo = new AppInfo();
            params.put("build", appInfo.getVersionCode(context));
            params.put("version", appInfo.getVersionName(context));
            params.put("country", spf.getString("server_country"));
            params.put("isgoogleplay", "1");
            params.put("packagename", "com.example.app");
            params.put("phone_model", spf.getString("phone_model"));
            params.put("phone_system_version", spf.getString("phone_system._version"));
            params.put("sessionid", spf.getString("userSessionID"));
            params.put("useruid", spf.getString("uid"));
            params.put("loginkey", spf.getString("loginautokey"));
            params.put("from", "app");
            String languagStr = "" + Locale.getDefault().getLanguage();
            params.put("language", languagStr);
        }

        builder.post(buildFormBody(params));
        Request request = builder.build();

        Call call = httpClient.newCall(request);
        //executing asynchronous requests
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorStr = e.toString();
                            // Uses the same toString matching as postToUrl: timeouts, refused
                            // connections and DNS failures all go to handleTimeOut.
                            if (errorStr.indexOf("SocketTimeoutException") > 0) {
                                if (callback != null) callback.handleTimeOut();
                            } else if (errorStr.indexOf("ConnectException") > 0) {
                                if (callback != null) callback.handleTimeOut();
                            } else if (errorStr.indexOf("UnknownHostException") > 0) {
                                if (callback != null) callback.handleTimeOut();
                            } else {
                                if (callback != null) callback.handleUnknowResult(errorStr);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (mainHandler == null) return;
                if (response == null) return;


                if (response.isSuccessful()) {
                    // Read on the worker thread, as in postToUrl, before the handling is posted.
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jo = new JSONObject(body);
                                String status = jo.getString("status");
                                // As elsewhere, "error" must match exactly, while "ok" ignores
                                // case.
                                if (status.equals("error")) {
                                    String errorStr = jo.getString("errorStr");
                                    // forceUpdate opens the update screen only and skips the
                                    // callback.
                                    if (errorStr.equals("forceUpdate")) {
                                        //需要强制更新 goto Force Update Activity, 强制更新页面只能有一个
                                        if (!MyApplication.getInstance().isForceUpdateShowing()) {
                                            Intent intent = new Intent(context, ForceUpdateAct.class);
                                            context.startActivity(intent);
                                        }
                                    } else {
                                        String urlForce = "";
                                        if (!jo.isNull("url")) urlForce = jo.getString("url");
                                        if (AppUtils.isNotBlank(urlForce)) {
                                            if (!MyApplication.getInstance().isForceUrlWebviewShowing()) {
                                                Intent intent = new Intent(context, ForceUrlWebviewAct.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", urlForce);
                                                intent.putExtras(bundle);
                                                context.startActivity(intent);
                                            }
                                        }

                                        // Passes the full reply, so the handler can read fields
                                        // beyond errorStr, such as "url".
                                        if (callback != null) callback.handleErrorResult(jo);
                                    }
                                } else if (status.equalsIgnoreCase("ok")) {
                                    if (callback != null) callback.handleOkResult(jo);
                                } else {
                                    if (callback != null) callback.handleUnknowResult(body);
                                }
                            } catch (Exception e) {
                                // Any parse, activity-start or callback exception becomes an
                                // unknown result carrying the exception text.
                                if (callback != null) callback.handleUnknowResult(e.toString());
                            }
                        }
                    });
                } else {
                    // Closed because the body is never read on this path.
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorStr = response.message();
                            if (callback != null) callback.handleUnknowResult(errorStr);
                        }
                    });
                }

            }
        });
    }

    /**
     * Posts to ApiConstants.userToken and handles ResultCallback exactly as postToUrl does;
     * postToUrl covers any other endpoint.
     */
    public static void postDefault(final Context context, final Map<String, String> params, final int tag, final ResultCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.addHeader("User-Agent", "ExampleApp");
        builder.url(ApiConstants.userToken);
        // The caller's map receives the common fields, as in postToUrl.
        if (params != null) {
            PrefsStore spf = new PrefsStore(context);
            params.put("os", "android");
            params.put("bigV", spf.getString("appVersion_big"));
            AppInfo appInfo = new AppInfo();
            params.put("build", appInfo.getVersionCode(context));
            params.put("version", appInfo.getVersionName(context));
            params.put("country", spf.getString("server_country"));
            params.put("isgoogleplay", "1");
            params.put("packagename", "com.example.app");
            params.put("phone_model", spf.getString("phone_model"));
            params.put("phone_system_version", spf.getString("phone_system._version"));
            params.put("sessionid", spf.getString("userSessionID"));
            params.put("useruid", spf.getString("uid"));
            params.put("loginkey", spf.getString("loginautokey"));
            params.put("from", "app");
            String languagStr = "" + Locale.getDefault().getLanguage();
            params.put("language", languagStr);
        }
        builder.post(buildFormBody(params));
        Request request = builder.build();

        Call call = httpClient.newCall(request);
        //executing asynchronous requests
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorStr = e.toString();
                            System.out.println("print info onFailure errorStr = " + errorStr);
                            // For example, "java.net.UnknownHostException: Unable to resolve host"
                            // contains a matched name past index 0, so handleTimeOut runs.
                            if (errorStr.indexOf("SocketTimeoutException") > 0) {
                                if (callback != null) callback.handleTimeOut();
                            } else if (errorStr.indexOf("ConnectException") > 0) {
                                if (callback != null) callback.handleTimeOut();
                            } else if (errorStr.indexOf("UnknownHostException") > 0) {
                                if (callback != null) callback.handleTimeOut();
                            } else {
                                if (callback != null) callback.handleUnknowResult(errorStr);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Unlike the other two post methods, this one tests both conditions together and
                // posts from the else branch below instead of returning.
                if (mainHandler != null && response != null) {
                    if (response.isSuccessful()) {
                        // Read before posting, so the blocking read stays off the main thread.
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jo = new JSONObject(body);
                                    String status = jo.getString("status");
                                    // Same rules as postToUrl: an exact "error", a
                                    // case-insensitive "ok", and a forceUpdate reply that skips
                                    // the callback.
                                    if (status.equals("error")) {
                                        String errorStr = jo.getString("errorStr");
                                        if (errorStr.equals("forceUpdate")) {
                                            //需要强制更新 goto Force Update Activity, 强制更新页面只能有一个
                                            if (!MyApplication.getInstance().isForceUpdateShowing()) {
                                                Intent intent = new Intent(context, ForceUpdateAct.class);
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            String urlForce = "";
                                            if (!jo.isNull("url")) urlForce = jo.getString("url");
                                            if (AppUtils.isNotBlank(urlForce)) {
                                                if (!MyApplication.getInstance().isForceUrlWebviewShowing()) {
                                                    Intent intent = new Intent(context, ForceUrlWebviewAct.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", urlForce);
                                                    intent.putExtras(bundle);
                                                    context.startActivity(intent);
                                                }
                                            }
                                            // Receives only the errorStr text, after any
                                            // forced-URL screen has been started.
                                            if (callback != null) callback.handleErrorStr(errorStr);
                                        }
                                    } else if (status.equalsIgnoreCase("ok")) {
                                        if (callback != null) callback.handleOkResult(jo);
                                    } else {
                                        if (callback != null) callback.handleUnknowResult(body);
                                    }
                                } catch (Exception e) {
                                    String errorStr = e.toString();
                                    if (callback != null) callback.handleUnknowResult(errorStr);
                                }
                            }
                        });
                    } else {
                        // Closed because the body of a non-2xx reply is never read.
                        response.close();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String errorStr = response.message();
                                if (callback != null) callback.handleUnknowResult(errorStr);
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorStr = response.message();
                            if (callback != null) callback.handleUnknowResult(errorStr);
                        }
                    });
                }
            }
        });
    }

    /** Same as postDefault. */
    public static void post(Context context, Map<String, String> params, int tag, ResultCallback callback) {
        // Delegates unchanged, so the common fields are written into the caller's map as in
        // postDefault.
        postDefault(context, params, tag, callback);
    }

    /** Same as postToUrl, for any Map (copied into a HashMap, which gets the common fields). */
    public static void request(Context context, String url, Map<String, String> params, int tag, ResultCallback callback) {
        // Because of the copy, the common fields go into a new HashMap and the caller's map is
        // left untouched. Read-only maps can be passed too, since put on them would throw.
        postToUrl(context, url, params == null ? null : new HashMap<String, String>(params), tag, callback);
    }

}
