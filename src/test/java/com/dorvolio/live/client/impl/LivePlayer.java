package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientTransport;
import com.dorvolio.live.client.ConnectionListener;
import com.dorvolio.live.client.HttpConnectionConfiguration;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpExchange;
import standin.live.LiveServer;

/**
 * Test helper: one user of the live server stand-in, with a LiveChessClientImpl and one listener
 * object (all listener interfaces) that records every call for the test to wait on.
 */
class LivePlayer implements InvocationHandler {

    private static final long WAIT_MS = 10000L;

    final String name;
    final LiveChessClientImpl client;
    private final Thread tester = Thread.currentThread();
    /**
     * The test's own requests, but for the login and the long poll, each wait for their reply, so
     * they reach the server in the order the test makes them. The connections are not limited:
     * with a limit, Jetty 7's HttpDestination may queue a request just as a connection goes idle
     * and leave it there (a login or long poll that never completes).
     */
    private final HttpClient http = new HttpClient() {
        @Override
        public void send(HttpExchange exchange) throws IOException {
            super.send(exchange);
            String uri = exchange.getRequestURI();
            if (Thread.currentThread() == tester && !uri.endsWith("/connect") && !uri.endsWith("/handshake")) {
                try {
                    exchange.waitForDone();
                } catch (InterruptedException x) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    };
    private final Object listener;
    private final List<Object[]> calls = new ArrayList<>();

    LivePlayer(LiveServer server, String name) {
        this.name = name;
        client = new LiveChessClientImpl(server.getAuthUrl(), Collections.singletonList(
                new HttpConnectionConfiguration(ClientTransport.HTTP, server.getCometdUrl(), null, http)));
        for (ClientFeature feature : ClientFeature.values()) {
            client.setSupportedClientFeature(feature, true);
        }
        List<Class<?>> types = new ArrayList<>();
        for (String type : new String[] {"Connection", "Challenge", "Game", "Chat", "Follow", "FriendStatus", "UserInfo",
                "ExamineBoard", "Tournament", "Bughouse", "AdminEvent", "Announce", "Ping", "GameList",
                "ExamineBoardList", "UserList", "SeekList", "PublicEventList", "DebugGame"}) {
            try {
                types.add(Class.forName("com.dorvolio.live.client." + type + "Listener"));
            } catch (ClassNotFoundException x) {
                throw new IllegalStateException(x);
            }
        }
        listener = Proxy.newProxyInstance(getClass().getClassLoader(), types.toArray(new Class<?>[0]), this);
    }

    /** Connects by auth key, or by password when one is given, and waits for the login. */
    static LivePlayer connect(LiveServer server, String name, String keyOrNull, String passwordOrNull) throws Exception {
        LivePlayer player = new LivePlayer(server, name);
        if (passwordOrNull != null) {
            player.client.connect(name, passwordOrNull, player.listener(), null);
        } else {
            player.client.connect(keyOrNull != null ? keyOrNull : name, player.<ConnectionListener>listener(), null);
        }
        player.client.subscribeToChallengeEvents(player.listener());
        player.client.subscribeToGameEvents(player.listener());
        player.client.subscribeToChatEvents(player.listener());
        return player;
    }

    @SuppressWarnings("unchecked")
    <T> T listener() {
        return (T) listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
        }
        synchronized (this) {
            calls.add(new Object[] {method.getName(), args != null ? args : new Object[0]});
            notifyAll();
        }
        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    }

    /** The arguments of the next call of the method that the test has not taken yet. */
    Object[] await(String method) throws InterruptedException {
        return await(method, args -> true);
    }

    /** The arguments of the next untaken call of the method that matches; waits for it. */
    synchronized Object[] await(String method, Predicate<Object[]> matching) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            for (Object[] call : calls) {
                if (call[0].equals(method) && matching.test((Object[]) call[1])) {
                    call[0] = "(taken)";
                    return (Object[]) call[1];
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError(name + " got no " + method + "; calls: " + names());
            }
            wait(left);
        }
    }

    /** Whether a call of the method has come that the test has not taken yet. */
    synchronized boolean has(String method) {
        return names().contains(method);
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (Object[] call : calls) {
            names.add(call[0]);
        }
        return names;
    }

    void close() throws Exception {
        client.disconnect(true);
        try {
            http.stop();
        } catch (IllegalStateException x) {
            // an exchange still under way, such as the disconnect, is cut off
        }
    }
}
