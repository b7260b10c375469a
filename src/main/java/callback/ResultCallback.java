package callback;

import org.json.JSONObject;

/**
 * The answer of one API request (see app.util.ApiClient / app.util.HttpHelper), always called on
 * the main thread: status "ok" gives the whole JSON object, status "error" its errorStr, a failed
 * connection (timeout, refused, unknown host) handleTimeOut, anything else the raw text.
 */
public interface ResultCallback {

    void handleOkResult(JSONObject jsonObject);

    void handleErrorStr(String errorStr);

    void handleTimeOut();

    void handleUnknowResult(String unknownStr);
}
