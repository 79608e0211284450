/*
 * Runs LiveChessClientImpl against an embedded Jetty server that hosts a CometD servlet on a
 * loopback port. It checks two things: a move that is not acknowledged is sent again, and a
 * refused subscription is tried again. startServer installs a security policy, a session listener
 * and a listener on /service/user. The session listener records the first remote session as
 * aliceSession, which deliver needs, so each test must connect and await onConnectionEstablished
 * before pushing game events. Client callbacks reach the events queue through the proxy built by
 * listener and are drained by await, while requests collects what the client publishes and is
 * drained by nextMove.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientTransport;
import com.dorvolio.live.client.ConnectionListener;
import com.dorvolio.live.client.HttpConnectionConfiguration;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.CometdServlet;
import org.cometd.server.DefaultSecurityPolicy;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * LiveChessClientImpl against a small CometD server on a free loopback port. The server admits the
 * auth key "alice-key" as alice and records every request published on /service/user.
 */
public class LiveChessClientImplTest {

    private Server server;
    private BayeuxServer bayeux;
    private LocalSession serverSession;
    private ServerSession aliceSession;
    private String cometdUrl;
    private LiveChessClientImpl client;
    /**
     * Each entry is a callback's method name followed by its arguments; client threads add entries
     * and await reads them.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Data maps of messages published to /service/user, kept in arrival order.
     */
    private final BlockingQueue<Map<String, Object>> requests = new LinkedBlockingQueue<>();
    /**
     * Bumped on every canSubscribe check, whatever the channel, so it counts attempts and not
     * successes.
     */
    private final AtomicInteger gameSubscriptions = new AtomicInteger();
    /**
     * Volatile because the test thread sets it and the server's threads read it in canSubscribe.
     */
    private volatile boolean refuseFirstSubscription;

    @Before
    public void startServer() throws Exception {
        server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; the real port is read back after start.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(server, "/");
        ServletHolder cometd = new ServletHolder(CometdServlet.class);
        // A positive init order starts the servlet with the server, so the BayeuxServer attribute
        // read below is already set.
        cometd.setInitOrder(1);
        // CometD's long-poll timeout in milliseconds, kept short so idle polls come back within a
        // second.
        cometd.setInitParameter("timeout", "1000");
        context.addServlet(cometd, "/cometd/*");
        server.start();
        cometdUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/cometd";
        bayeux = (BayeuxServer) context.getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
        // This local session is the sender of every server-side delivery made in deliver.
        serverSession = bayeux.newLocalSession("server");
        serverSession.handshake();
        bayeux.setSecurityPolicy(new DefaultSecurityPolicy() {
            @Override
            public boolean canHandshake(BayeuxServer server, ServerSession session, ServerMessage message) {
                // Local sessions always pass; a remote handshake passes only when the PHPSESSID
                // cookie carries alice-key.
                return session.isLocalSession() || "alice-key".equals(server.getContext().getCookie("PHPSESSID"));
            }

            @Override
            public boolean canSubscribe(BayeuxServer server, ServerSession session, ServerChannel channel, ServerMessage message) {
                // The increment comes first, so every check is counted. With
                // refuseFirstSubscription set, check 1 evaluates false || false and is refused,
                // while check 2 evaluates true.
                return gameSubscriptions.incrementAndGet() > 1 || !refuseFirstSubscription;
            }
        });
        bayeux.addListener(new BayeuxServer.SessionListener() {
            @Override
            public void sessionAdded(ServerSession session) {
                // The server's own local session also reaches this listener, so only a remote
                // session is taken as alice and greeted with her User event.
                if (!session.isLocalSession()) {
                    aliceSession = session;
                    deliver("/service/user", "User", Collections.singletonMap("user", user("alice")));
                }
            }

            @Override
            public void sessionRemoved(ServerSession session, boolean timedout) {
            }
        });
        bayeux.createIfAbsent("/service/user");
        bayeux.getChannel("/service/user").addListener(new ServerChannel.MessageListener() {
            @Override
            public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
                requests.add(message.getDataAsMap());
                // Returning true lets the message carry on through the server after it is
                // recorded.
                return true;
            }
        });
    }

    @After
    public void stop() throws Exception {
        if (client != null) {
            // The client leaves before the server stops.
            client.disconnect(true);
        }
        server.stop();
    }

    @Test
    public void moveIsResentUntilAcknowledged() throws Exception {
        connect("alice-key");
        await("onConnectionEstablished");
        Map<String, Object> game = startGame();
        // The game is looked up on the client's user, where startGame has already seen it.
        client.makeMove(client.getUser().getPlayedGameById(7L), "e2e4");
        // The first Move must arrive within one second with seq 0, and the same move must be sent
        // again within five seconds.
        Map<String, Object> sent = nextMove(1);
        Map<String, Object> resent = nextMove(5);
        assertEquals(0L, sent.get("seq"));
        assertEquals(sent, resent);

        // A GameState whose seq and moves take in the sent move acknowledges it; after that no
        // further Move may come within four seconds.
        game.put("seq", 1L);
        game.put("moves", resent.get("move"));
        deliver("/games/7", "GameState", Collections.singletonMap("game", game));
        assertNull(nextMove(4));
    }

    @Test
    public void refusedSubscriptionIsRetriedOnNextConnect() throws Exception {
        refuseFirstSubscription = true;
        connect("alice-key");
        await("onConnectionEstablished");
        startGame();
        // Waits up to 50 × 100 ms = 5 s for the refused subscription to be followed by a second
        // one.
        for (int i = 0; i < 50 && gameSubscriptions.get() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, gameSubscriptions.get());
    }

    /**
     * Starts game 7 of alice (white) and bob, and waits until alice plays it.
     */
    private Map<String, Object> startGame() throws InterruptedException {
        Map<String, Object> game = new HashMap<>();
        game.put("id", 7L);
        game.put("gametype", "chess");
        Map<String, Object> time = new HashMap<>();
        time.put("basetime", 600L);
        time.put("timeinc", 0L);
        game.put("time", time);
        // Players are listed alice then bob. The map is returned so a test can add state fields
        // and deliver it again.
        game.put("players", new Object[]{user("alice"), user("bob")});
        deliver("/service/game", "Game", Collections.singletonMap("game", game));
        GameImpl played = null;
        // Polls the client's user for up to 5 s until the delivered game has become a played
        // GameImpl.
        for (int i = 0; i < 50 && played == null; i++) {
            Thread.sleep(100);
            played = client.getUser().getPlayedGameById(7L);
        }
        assertNotNull(played);
        return game;
    }

    private void connect(String authKey) {
        // The auth URL swaps the /cometd path for an auth path whose two %s are left for the
        // client to fill; the single transport points at the CometD servlet.
        client = new LiveChessClientImpl(cometdUrl.replace("/cometd", "/auth?u=%s&p=%s"),
                Collections.singletonList(new HttpConnectionConfiguration(ClientTransport.HTTP, cometdUrl, null, null)));
        client.setSupportedClientFeature(ClientFeature.GenericGameSupport, true);
        client.connect(authKey, listener(ConnectionListener.class), null);
    }

    /**
     * The move of the next Move request, waiting at most the given seconds; null when none comes.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> nextMove(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        Map<String, Object> request;
        // Each poll waits only for the time left. Once the deadline passes, the wait is zero or
        // below and poll returns null at once on an empty queue. Non-Move requests are consumed
        // and dropped.
        while ((request = requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if ("Move".equals(request.get("tid"))) {
                return (Map<String, Object>) request.get("move");
            }
        }
        return null;
    }

    private void deliver(String channel, String event, Map<String, ?> payload) {
        // The data is an array holding one entry, the triple of event name, "0" and payload, sent
        // from the server's local session to alice's session on the given channel.
        aliceSession.deliver(serverSession.getServerSession(), channel, new Object[]{new Object[]{event, "0", payload}}, null);
    }

    private static Map<String, Object> user(String uid) {
        // The cast makes singletonMap produce a Map<String, Object>, the type the payload maps are
        // built from.
        return Collections.singletonMap("uid", (Object) uid);
    }

    /**
     * A listener that puts each call, as the method name followed by the arguments, on events.
     */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object's methods are not recorded: equals compares the proxy by identity, and
                // the rest, such as hashCode and toString, run on the test instance.
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
            }
            Object[] event = new Object[(args != null ? args.length : 0) + 1];
            event[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, event, 1, args.length);
            }
            events.add(event);
            // Methods that return boolean answer false, and all others return null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }

    private Object[] await(String methodName) throws InterruptedException {
        Object[] event;
        // Each poll waits up to 10 s, so the total wait can exceed that while unrelated events
        // keep arriving. Events skipped here are gone for later awaits.
        while ((event = events.poll(10, TimeUnit.SECONDS)) != null) {
            if (event[0].equals(methodName)) {
                return event;
            }
        }
        throw new AssertionError("No " + methodName + " in 10 s");
    }
}
