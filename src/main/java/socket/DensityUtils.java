package socket;

import java.nio.ByteBuffer;

import socketdata.ResponseBody;
import socketerror.SendResponse;

/**
 * Hears the chat socket (ApiConfig.addListener). Every call comes on the main thread. A text or
 * binary frame comes with the frame itself as data; a sent text is answered by onSendSuccess, or
 * by onSendDataError when it could not go out.
 */
public interface DensityUtils {

    <T> void onMessage(String message, T data);

    <T> void onBinaryMessage(ByteBuffer bytes, T data);

    void onSendDataError(SendResponse errorResponse);

    void onConnectFailed(Throwable e);

    void onDisconnect();

    void onConnected();

    void onSendSuccess(ResponseBody response);
}
