package com.dorvolio.live.client.impl;

import com.dorvolio.live.util.LogInfo;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.cometd.websocket.client.WebSocketTransport;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

/**
 * WebSocket over TLS (wss://); the shared client factory does the TLS. The user is named in the
 * log when the transport starts.
 */
public class SslWebSocketTransport extends WebSocketTransport {

    private final SystemUserImpl user;

    public SslWebSocketTransport(String url, Map<String, Object> options, WebSocketClientFactory factory,
                                 ScheduledExecutorService scheduler, SystemUserImpl user) {
        super(url, options, factory, scheduler);
        this.user = user;
    }

    @Override
    public void init() {
        super.init();
        LogInfo.info("Secure WebSocket transport started: user=" + user.getUsername() + ", url=" + getURL());
    }
}
