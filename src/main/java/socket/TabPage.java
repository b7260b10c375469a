/*
 * Gives the chat socket's listener interface an implementation in which every callback does
 * nothing. The callbacks cover text and binary messages with their data, send success and failure,
 * connecting, failing to connect and disconnecting, so a subclass overrides only the events it
 * needs.
 */
package socket;

import java.nio.ByteBuffer;

import socketdata.ResponseBody;
import socketerror.SendResponse;

/**
 * A socket listener that ignores every event; subclasses override the ones they want.
 */
public abstract class TabPage implements DensityUtils {

    public TabPage() {
    }

    @Override
    public <T> void onMessage(String message, T data) {
    }

    @Override
    public <T> void onBinaryMessage(ByteBuffer bytes, T data) {
    }

    @Override
    public void onSendDataError(SendResponse errorResponse) {
    }

    @Override
    public void onConnectFailed(Throwable e) {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onSendSuccess(ResponseBody response) {
    }
}
