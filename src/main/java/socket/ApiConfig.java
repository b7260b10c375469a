package socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import socketdata.ResponseBody;
import socketerror.SendResponse;

/**
 * One chat socket connection (a Java-WebSocket client) and the listeners that hear it. Listener
 * calls are posted to the main thread. A connection lost without disconnect() is opened again up
 * to retryCount times when autoReconnect is set; bind(context) also opens it again when the
 * network comes back.
 */
public class ApiConfig {
    public SocketConfig config;
    public final ArrayList<DensityUtils> listeners = new ArrayList<DensityUtils>();
    public WebSocketClient client;
    /** True after disconnect(), so a close it causes is not answered by reconnecting. */
    public boolean closedByUser = false;
    public int retries = 0;
    public Context context;
    public BroadcastReceiver networkReceiver;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiConfig(SocketConfig config) {
        this.config = config;
    }

    /**
     * Opens the connection to the configured url unless one is open or opening.
     */
    public void connect() {
        closedByUser = false;
        retries = 0;
        open();
    }

    public final void open() {
        if (client != null && !client.isClosed()) {
            return;
        }
        if (config == null || config.getUrl() == null) {
            System.out.println("print info socket open: no url");
            return;
        }
        try {
            client = new ChatClient(URI.create(config.getUrl()), config.getTimeout());
            useSystemProxy(client);
            client.connect();
        } catch (IllegalArgumentException e) {
            client = null;
            notifyConnectFailed(e);
        }
    }

    /**
     * The connection goes the way the system's proxy settings send https (for wss) or http (for
     * ws) traffic to its host; through a proxy the host name is left for the proxy to resolve. A
     * wss connection speaks TLS with the platform's default SSL settings.
     */
    public static void useSystemProxy(WebSocketClient client) {
        URI uri = client.getURI();
        boolean secure = "wss".equals(uri.getScheme());
        int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
        List<Proxy> proxies = ProxySelector.getDefault().select(URI.create((secure ? "https://" : "http://") + uri.getHost() + ":" + port));
        if (!proxies.isEmpty() && proxies.get(0).type() == Proxy.Type.HTTP) {
            client.setProxy(proxies.get(0));
            client.setDnsResolver(null);
        }
        if (secure) {
            try {
                client.setSocketFactory(SSLContext.getDefault().getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                System.out.println("print info socket tls " + e);
            }
        }
    }

    public void disconnect() {
        closedByUser = true;
        if (client != null) {
            client.close();
        }
    }

    /**
     * Drops the current connection and opens a new one with the config as it is now.
     */
    public void reconnect() {
        WebSocketClient old = client;
        client = null;
        if (old != null) {
            old.close();
        }
        connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    /**
     * Sends one text frame; the listeners hear onSendSuccess with the text, or onSendDataError
     * when there is no open connection or the send fails.
     */
    public void send(String text) {
        final ResponseBody body = new ResponseBody(text);
        if (!isConnected()) {
            notifySendError(new SendResponse(body, new IllegalStateException("socket is not connected")));
            return;
        }
        try {
            client.send(text);
        } catch (RuntimeException e) {
            notifySendError(new SendResponse(body, e));
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DensityUtils listener : copyListeners()) {
                    listener.onSendSuccess(body);
                }
            }
        });
    }

    /**
     * A copy of the current config, to be changed and handed back through setConfig.
     */
    public SocketConfig newConfig() {
        SocketConfig copy = new SocketConfig();
        if (config != null) {
            copy.setUrl(config.getUrl());
            copy.setTimeout(config.getTimeout());
            copy.setRetryCount(config.getRetryCount());
            copy.setAutoReconnect(config.isAutoReconnect());
        }
        return copy;
    }

    /**
     * The config the next connect or reconnect uses; an open connection stays as it is.
     */
    public void setConfig(SocketConfig config) {
        this.config = config;
    }

    public void addListener(DensityUtils listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DensityUtils listener) {
        listeners.remove(listener);
    }

    /**
     * Ties the connection to the device's network through the given context: when the network is
     * back and the connection is down (and not closed by disconnect()), it is opened again.
     */
    public void bind(Context ctx) {
        if (ctx == null) {
            return;
        }
        unbind();
        context = ctx;
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info != null && info.isConnected() && !closedByUser && !isConnected()) {
                    connect();
                }
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Undoes bind: the network receiver is unregistered and the context dropped.
     */
    public void unbind() {
        if (context != null && networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        networkReceiver = null;
        context = null;
    }

    public final ArrayList<DensityUtils> copyListeners() {
        return new ArrayList<DensityUtils>(listeners);
    }

    public final void notifySendError(final SendResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DensityUtils listener : copyListeners()) {
                    listener.onSendDataError(response);
                }
            }
        });
    }

    public final void notifyConnectFailed(final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DensityUtils listener : copyListeners()) {
                    listener.onConnectFailed(e);
                }
            }
        });
    }

    /**
     * The client of one connection attempt. Events of a client that is no longer the current one
     * (replaced by reconnect) are dropped.
     */
    public class ChatClient extends WebSocketClient {
        public boolean opened = false;
        public Exception error;

        public ChatClient(URI uri, int timeout) {
            super(uri, new org.java_websocket.drafts.Draft_6455(), null, timeout);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (client != ChatClient.this) {
                        return;
                    }
                    retries = 0;
                    System.out.println("print info socket connected " + getURI());
                    for (DensityUtils listener : copyListeners()) {
                        listener.onConnected();
                    }
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (client != ChatClient.this) {
                        return;
                    }
                    for (DensityUtils listener : copyListeners()) {
                        listener.onMessage(message, message);
                    }
                }
            });
        }

        @Override
        public void onMessage(final ByteBuffer bytes) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (client != ChatClient.this) {
                        return;
                    }
                    for (DensityUtils listener : copyListeners()) {
                        listener.onBinaryMessage(bytes, bytes);
                    }
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            error = ex;
            System.out.println("print info socket error " + ex);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            final boolean wasOpen = opened;
            final Throwable cause = error != null ? error : new java.io.IOException("closed " + code + " " + reason);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (client != ChatClient.this) {
                        return;
                    }
                    for (DensityUtils listener : copyListeners()) {
                        if (wasOpen) {
                            listener.onDisconnect();
                        } else {
                            listener.onConnectFailed(cause);
                        }
                    }
                    if (!closedByUser && config != null && config.isAutoReconnect()
                            && retries < config.getRetryCount()) {
                        retries++;
                        client = null;
                        open();
                    }
                }
            });
        }
    }
}
