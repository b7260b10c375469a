package socketerror;

import socketdata.ResponseBody;

/**
 * A send that failed: the text that was to go out (getBody) and why it did not. release() drops
 * the text once the listener is done with it.
 */
public class SendResponse {
    public ResponseBody body;
    public Throwable cause;

    public SendResponse(ResponseBody body, Throwable cause) {
        this.body = body;
        this.cause = cause;
    }

    public ResponseBody getBody() {
        return body;
    }

    public Throwable getCause() {
        return cause;
    }

    public void release() {
        body = null;
        cause = null;
    }

    @Override
    public String toString() {
        return "SendResponse{body=" + body + ", cause=" + cause + "}";
    }
}
