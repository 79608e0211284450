package standin.live;

import com.dorvolio.live.client.impl.ChannelDefinition;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.CometdServlet;
import org.cometd.server.DefaultSecurityPolicy;
import org.cometd.server.ext.TimesyncExtension;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Stand-in for the live chess server that com.dorvolio.live.client connects to; the real one
 * cannot be had here. A CometD 2.9.1 server on Jetty 7.6 bound to 127.0.0.1, at
 * http://127.0.0.1:PORT/cometd, with the login URL http://127.0.0.1:PORT/auth?u=%s&p=%s and a page
 * for HTTP pings at /ping.
 * It keeps its users, challenges, games and chat rooms in memory and answers every request of
 * the client from them; channel ids come from the client's ChannelDefinition.
 * <p>
 * Start: {@code mvn -q exec:java -Dexec.mainClass=standin.live.LiveServer
 * -Dexec.args="PORT NAME:PASSWORD[:KEY[:mod|staff]] ..."}. A user's auth key (the PHPSESSID
 * cookie) is KEY, or the name when KEY is left out or empty; "mod" makes a moderator, "staff" a
 * staff member.
 */
public class LiveServer {

    /** Session attribute holding the user name a handshake was accepted for. */
    private static final String USER_ATTRIBUTE = "standin.live.user";

    private final int requestedPort;
    private final Map<String, LiveUser> users = new LinkedHashMap<>();
    private final Map<String, LiveUser> usersByKey = new HashMap<>();
    private final UserDesk userDesk = new UserDesk(this);
    private final GameDesk gameDesk = new GameDesk(this);
    private final ChatDesk chatDesk = new ChatDesk(this);
    private final ExamineDesk examineDesk = new ExamineDesk(this);
    private final TournamentDesk tournamentDesk = new TournamentDesk(this);
    private final AdminDesk adminDesk = new AdminDesk(this);

    private Server jetty;
    private SelectChannelConnector connector;
    private BayeuxServer bayeux;
    private ServerSession self;
    private long eventCount;

    /**
     * @param port  the port to listen on, 0 for any free one
     * @param users NAME:PASSWORD[:KEY[:mod|staff]] of each user
     */
    public LiveServer(int port, String... users) {
        this.requestedPort = port;
        for (String spec : users) {
            LiveUser user = LiveUser.parse(spec);
            this.users.put(user.getName(), user);
            usersByKey.put(user.getKey(), user);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: LiveServer PORT NAME:PASSWORD[:KEY[:mod|staff]] ...");
            System.exit(2);
        }
        LiveServer server = new LiveServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        server.start();
        System.out.println("Live server stand-in: " + server.getCometdUrl() + ", login " + server.getAuthUrl()
                + ", users " + server.users.keySet());
        server.jetty.join();
    }

    public void start() throws Exception {
        jetty = new Server();
        connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(requestedPort);
        jetty.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        ServletHolder cometd = new ServletHolder(CometdServlet.class);
        cometd.setInitParameter("transports", "org.cometd.websocket.server.WebSocketTransport");
        // messages reach a long-polling client only on its long poll, in the order they were sent
        cometd.setInitParameter("metaConnectDeliverOnly", "true");
        cometd.setInitOrder(1);
        context.addServlet(cometd, "/cometd/*");
        context.addServlet(new ServletHolder(new AuthServlet()), "/auth");
        context.addServlet(new ServletHolder(new PingServlet()), "/ping");
        jetty.setHandler(context);
        jetty.start();

        bayeux = (BayeuxServer) context.getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
        bayeux.setSecurityPolicy(new KeyPolicy());
        bayeux.addExtension(new TimesyncExtension());
        bayeux.addListener(new SessionWatcher());
        bayeux.addListener(new SubscriptionWatcher());
        LocalSession local = bayeux.newLocalSession("standin");
        local.handshake();
        self = local.getServerSession();

        final String pings = ChannelDefinition.Pings.getChannelId();
        bayeux.createIfAbsent(pings);
        bayeux.getChannel(pings).setPersistent(true);
        bayeux.getChannel(pings).addListener(new ServerChannel.MessageListener() {
            @Override
            public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
                from.deliver(self, pings, new HashMap<String, Object>(), null);
                return !channel.isService();
            }
        });

        String requests = ChannelDefinition.UserServices.getChannelId();
        bayeux.createIfAbsent(requests);
        bayeux.getChannel(requests).setPersistent(true);
        bayeux.getChannel(requests).addListener(new ServerChannel.MessageListener() {
            @Override
            public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
                handleRequest(from, message.getDataAsMap());
                return true;
            }
        });
    }

    public void stop() throws Exception {
        tournamentDesk.stop();
        jetty.stop();
    }

    public int getPort() {
        return connector.getLocalPort();
    }

    public String getCometdUrl() {
        return "http://127.0.0.1:" + getPort() + "/cometd";
    }

    /** The login URL as the java.util.Formatter pattern the client takes: user first, password second. */
    public String getAuthUrl() {
        return "http://127.0.0.1:" + getPort() + "/auth?u=%s&p=%s";
    }

    // -------------------------------------------------------------------------
    // Requests
    // -------------------------------------------------------------------------

    /**
     * Every request of the client arrives here as {sid, tid, ...} and goes to the desk of its
     * service. One lock keeps the state consistent.
     */
    private synchronized void handleRequest(ServerSession session, Map<String, Object> data) {
        LiveUser user = userOf(session);
        if (user == null || data == null) {
            return;
        }
        String sid = (String) data.get("sid");
        String tid = (String) data.get("tid");
        try {
            if ("userv".equals(sid)) {
                userDesk.handle(user, tid, data);
            } else if ("gserv".equals(sid)) {
                gameDesk.handle(user, tid, data);
            } else if ("cserv".equals(sid)) {
                chatDesk.handle(user, tid, data);
            } else if ("eserv".equals(sid)) {
                examineDesk.handle(user, tid, data);
            } else if ("tserv".equals(sid)) {
                tournamentDesk.handle(user, tid, data);
            } else if ("mserv".equals(sid) || "aserv".equals(sid)) {
                adminDesk.handle(user, tid, data);
            } else {
                System.out.println("LiveServer: not answered: " + data);
            }
        } catch (RuntimeException x) {
            System.out.println("LiveServer: bad request " + data + ": " + x);
        }
    }

    LiveUser userOf(ServerSession session) {
        Object name = session != null ? session.getAttribute(USER_ATTRIBUTE) : null;
        return name != null ? users.get(name) : null;
    }

    LiveUser getUser(String name) {
        return name != null ? users.get(name) : null;
    }

    Map<String, LiveUser> getUsers() {
        return users;
    }

    GameDesk getGameDesk() {
        return gameDesk;
    }

    UserDesk getUserDesk() {
        return userDesk;
    }

    TournamentDesk getTournamentDesk() {
        return tournamentDesk;
    }

    AdminDesk getAdminDesk() {
        return adminDesk;
    }

    ChatDesk getChatDesk() {
        return chatDesk;
    }

    /** A connected user gets the "User" event that completes the client's login. */
    private synchronized void login(ServerSession session) {
        LiveUser user = userOf(session);
        if (user == null) {
            return;
        }
        ServerSession previous = user.getSession();
        user.setSession(session);
        if (previous != null && previous != session) {
            deliver(previous, ChannelDefinition.UserServices.getChannelId(), "Reenter", new HashMap<String, Object>());
        } else {
            userDesk.statusChanged(user);
        }
        Map<String, Object> stats = new HashMap<>();
        stats.put("users", (long) countOnline());
        stats.put("games", (long) gameDesk.countRunningGames());
        Map<String, Object> payload = new HashMap<>();
        payload.put("user", user.toMap());
        payload.put("settings", user.getSettings());
        payload.put("idletimeout", 0L);
        payload.put("stats", stats);
        payload.put("friends", userDesk.toMaps(user.getFriends()));
        payload.put("pendingfriends", userDesk.toMaps(user.getFriendRequests()));
        payload.put("blocked", user.getBlocked().toArray());
        deliver(user, ChannelDefinition.UserServices, "User", payload);
    }

    private synchronized void logout(ServerSession session) {
        LiveUser user = userOf(session);
        if (user != null && user.getSession() == session) {
            user.setSession(null);
            userDesk.statusChanged(user);
        }
    }

    private int countOnline() {
        int n = 0;
        for (LiveUser user : users.values()) {
            if (user.isOnline()) {
                n++;
            }
        }
        return n;
    }

    // -------------------------------------------------------------------------
    // Sending: every message is a list of events [[name, id, payload]]
    // -------------------------------------------------------------------------

    void deliver(LiveUser to, ChannelDefinition channel, String event, Map<String, Object> payload) {
        if (to != null && to.getSession() != null) {
            deliver(to.getSession(), channel.getChannelId(), event, payload);
        }
    }

    void deliver(ServerSession to, String channelId, String event, Map<String, Object> payload) {
        to.deliver(self, channelId, events(event, payload), null);
    }

    void publish(String channelId, String event, Map<String, Object> payload) {
        bayeux.createIfAbsent(channelId);
        ServerChannel channel = bayeux.getChannel(channelId);
        if (channel != null) {
            channel.publish(self, events(event, payload), null);
        }
    }

    private Object[] events(String event, Map<String, Object> payload) {
        return new Object[] {new Object[] {event, String.valueOf(++eventCount), payload}};
    }

    // -------------------------------------------------------------------------
    // CometD and HTTP hooks
    // -------------------------------------------------------------------------

    /** The PHPSESSID cookie must hold a known auth key; the session remembers whose it is. */
    private class KeyPolicy extends DefaultSecurityPolicy {
        @Override
        public boolean canHandshake(BayeuxServer server, ServerSession session, ServerMessage message) {
            if (session.isLocalSession()) {
                return true;
            }
            String key = server.getContext().getCookie("PHPSESSID");
            LiveUser user;
            synchronized (LiveServer.this) {
                user = key != null ? usersByKey.get(key) : null;
            }
            if (user == null || adminDesk.isBanned(user)) {
                return false;
            }
            session.setAttribute(USER_ATTRIBUTE, user.getName());
            return true;
        }
    }

    private class SessionWatcher implements BayeuxServer.SessionListener {
        @Override
        public void sessionAdded(ServerSession session) {
            if (!session.isLocalSession()) {
                login(session);
            }
        }

        @Override
        public void sessionRemoved(ServerSession session, boolean timedout) {
            logout(session);
        }
    }

    /**
     * Subscribing a channel is answered from the state: a game channel with the full game, a
     * list page with the list, a chat room or an examine board with its members. Unsubscribing a
     * room or a board leaves it.
     */
    private class SubscriptionWatcher implements BayeuxServer.SubscriptionListener {
        @Override
        public void subscribed(ServerSession session, ServerChannel channel) {
            changed(session, channel.getId(), true);
        }

        @Override
        public void unsubscribed(ServerSession session, ServerChannel channel) {
            changed(session, channel.getId(), false);
        }

        private void changed(ServerSession session, String id, boolean subscribed) {
            synchronized (LiveServer.this) {
                LiveUser user = userOf(session);
                if (user == null || user.getSession() != session) {
                    return;
                }
                String games = rest(ChannelDefinition.Games, id);
                String chats = rest(ChannelDefinition.Chats, id);
                String boards = rest(ChannelDefinition.ExamineBoards, id);
                String tournaments = rest(ChannelDefinition.Tournaments, id);
                String users = rest(ChannelDefinition.Users, id);
                String seeks = rest(ChannelDefinition.Seeks, id) != null ? rest(ChannelDefinition.Seeks, id)
                        : rest(ChannelDefinition.FastSeeks, id);
                String events = rest(ChannelDefinition.Events, id);
                if (games != null && games.matches("/[0-9]+")) {
                    if (subscribed) {
                        gameDesk.sendFullGame(session, Long.parseLong(games.substring(1)));
                    }
                } else if (games != null && subscribed && isPage(games)) {
                    gameDesk.sendGameList(user, id);
                } else if ("".equals(chats) && subscribed) {
                    chatDesk.sendPublicRooms(user);
                } else if (chats != null && chats.startsWith("/")) {
                    chatDesk.memberChanged(user, chats.substring(1), subscribed);
                } else if (boards != null && boards.matches("/[0-9]+")) {
                    examineDesk.memberEntered(user, Long.parseLong(boards.substring(1)), subscribed);
                } else if (boards != null && subscribed && isPage(boards)) {
                    examineDesk.sendBoardList(user, id);
                } else if (tournaments != null && subscribed && tournaments.matches("/[0-9]+")) {
                    tournamentDesk.sendFullTournament(user, Long.parseLong(tournaments.substring(1)));
                } else if (users != null && subscribed && isPage(users)) {
                    userDesk.sendUserList(user, id, users);
                } else if (seeks != null && subscribed && isPage(seeks)) {
                    gameDesk.sendSeekList(user, id);
                } else if (events != null && subscribed && isPage(events)) {
                    tournamentDesk.sendEventList(user, id);
                }
            }
        }
    }

    /** What follows the channel's base id in a full channel id; null when it is another channel. */
    static String rest(ChannelDefinition channel, String id) {
        return id.startsWith(channel.getChannelId()) ? id.substring(channel.getChannelId().length()) : null;
    }

    Set<ServerSession> getSubscribers(String channelId) {
        ServerChannel channel = bayeux.getChannel(channelId);
        return channel != null ? channel.getSubscribers() : Collections.<ServerSession>emptySet();
    }

    /** A page of a list channel: "/p1", "-t/p2"... */
    static boolean isPage(String rest) {
        return rest.matches("(-[a-z])?/p[0-9]+");
    }

    /** A list item added or removed goes to every page of the list that someone watches. */
    void publishToLists(ChannelDefinition list, String event, Map<String, Object> payload) {
        for (ServerChannel channel : bayeux.getChannels()) {
            String rest = rest(list, channel.getId());
            if (rest != null && isPage(rest) && !channel.getSubscribers().isEmpty()) {
                channel.publish(self, events(event, payload), null);
            }
        }
    }

    /** The page that HTTP pings fetch: the server's time. */
    private static class PingServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.setContentType("text/plain");
            response.getWriter().print(System.currentTimeMillis());
        }
    }

    /**
     * The login URL: answers "Success+NAME:RATING:0:KEY" (the key after the third colon) for a
     * right password, else "Error+" and the reason.
     */
    private class AuthServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String name = request.getParameter("u");
            String password = request.getParameter("p");
            LiveUser user;
            synchronized (LiveServer.this) {
                user = getUser(name);
            }
            response.setContentType("text/plain");
            if (user == null || !user.getPassword().equals(password)) {
                response.getWriter().print("Error+Wrong username or password");
            } else {
                response.getWriter().print("Success+" + user.getName() + ":" + user.getRatingSummary() + ":0:" + user.getKey());
            }
        }
    }
}
