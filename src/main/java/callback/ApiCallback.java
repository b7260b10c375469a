package callback;

import org.json.JSONObject;

/**
 * The answer of one request sent with postDefaultLegacy: like ResultCallback, but an error answer
 * hands on the whole JSON object (errorStr and any other fields).
 */
public interface ApiCallback {

    void handleOkResult(JSONObject jsonObject);

    void handleErrorResult(JSONObject jsonObject);

    void handleTimeOut();

    void handleUnknowResult(String unknownStr);
}
