package socketdata;

/**
 * A text the chat socket was asked to send, handed back to the listeners with the outcome.
 */
public class ResponseBody {
    public Object data;

    public ResponseBody(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseBody{data=" + data + "}";
    }
}
