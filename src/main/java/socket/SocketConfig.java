package socket;

/**
 * How the chat socket connects: the server url (AppUtils.buildWebSocketUrl, which carries the
 * login key), the connect timeout in milliseconds, how many times a lost connection is opened
 * again, and whether that is done at all.
 */
public class SocketConfig {
    public String url;
    public int timeout = 0;
    public int retryCount = 0;
    public boolean autoReconnect = false;

    public SocketConfig() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }
}
