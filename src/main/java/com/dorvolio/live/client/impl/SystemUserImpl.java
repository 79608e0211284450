/*
 * Runs the client side of one logged-in user of a live chess service. It builds a CometD Bayeux
 * client over HTTP long-polling or WebSocket transports, logs in by auth key or by username and
 * password, and turns each user action into a map with "sid" and "tid" keys published on the user
 * services channel. Connection callbacks named notifyOn... move a ClientState field among Created,
 * LoggingIn, Connected, Disconnected and Invalid. After a reconnection they resubscribe channels
 * and re-query the games and examine boards kept in lazily created per-user maps. Subscriptions
 * are recorded by full channel id, the seek channel is switched between Seeks and FastSeeks by
 * whether a played game exists, and moves, timeouts and game-state queries get a per-game
 * resending task on a shared timer.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.AdminEventListener;
import com.dorvolio.live.client.AnnounceListener;
import com.dorvolio.live.client.BughouseListener;
import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.ChallengeListener;
import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatListener;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.client.ConnectionConfiguration;
import com.dorvolio.live.client.ConnectionListener;
import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.DebugGameListener;
import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.ExamineBoardListListener;
import com.dorvolio.live.client.ExamineBoardListener;
import com.dorvolio.live.client.ExamineRole;
import com.dorvolio.live.client.FailureDetails;
import com.dorvolio.live.client.FollowListener;
import com.dorvolio.live.client.FriendStatusListener;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.GameListListener;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.HttpConnectionConfiguration;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.LiveChessClientException;
import com.dorvolio.live.client.PingListener;
import com.dorvolio.live.client.PublicEventListListener;
import com.dorvolio.live.client.SeekListListener;
import com.dorvolio.live.client.SubscriptionListener;
import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.client.TournamentListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.UserInfoListener;
import com.dorvolio.live.client.UserListListener;
import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.client.UserSettings;
import com.dorvolio.live.client.VoiceRole;
import com.dorvolio.live.client.WebSocketConnectionConfiguration;
import com.dorvolio.live.client.impl.lags.ChallengeLag;
import com.dorvolio.live.client.impl.lags.ChallengeRsvpLag;
import com.dorvolio.live.client.impl.lags.ConnectionLag;
import com.dorvolio.live.client.impl.lags.GameStartLag;
import com.dorvolio.live.client.impl.lags.MoveLag;
import com.dorvolio.live.client.impl.lags.PingLag;
import com.dorvolio.live.client.impl.util.DateTimeUtils;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import com.dorvolio.live.util.LogDebug;
import com.dorvolio.live.util.LogInfo;
import com.dorvolio.live.util.Notation;
import com.dorvolio.live.util.Period;
import com.dorvolio.live.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.client.ext.AckExtension;
import org.cometd.client.ext.TimesyncClientExtension;
import org.cometd.client.transport.ClientTransport;
import org.cometd.client.transport.LongPollingTransport;
import org.cometd.common.AbstractClientSession;
import org.cometd.websocket.client.WebSocketTransport;
import org.eclipse.jetty.client.Address;
import org.eclipse.jetty.client.ContentExchange;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

/**
 * Adds to UserImpl the connection, subscription bookkeeping and outgoing requests of the user this
 * client is logged in as. One instance holds at most one BayeuxClientImpl at a time in a volatile
 * field; logout and leave set that field back to null, and a later login builds a fresh client
 * because initBayeuxClient only creates one while the field is null.
 */
public class SystemUserImpl extends UserImpl {

    /**
     * Keys of the clientFeatures map that ClientFeaturesExtension puts into each handshake
     * message; they travel as map keys inside that message, so their spelling is part of the
     * exchanged data and must not be changed on one side only.
     */
    protected static final String CLIENT_FEATURE_CLIENT_NAME = "clientname";
    protected static final String CLIENT_FEATURE_CLIENT_ID = "clientid";
    protected static final String CLIENT_FEATURE_MULTIPLE_GAMES = "multiplegames";
    protected static final String CLIENT_FEATURE_PROTOCOL_VERSION = "protocolversion";
    protected static final String CLIENT_FEATURE_AVATARS = "avatars";
    protected static final String CLIENT_FEATURE_EXAMINE_BOARD = "examineboard";

    protected static final String DEFAULT_CLIENT_ID = "0";

    /**
     * Defaults for WebSocket options. 1024 * 1024 evaluates to 1,048,576, and the thread count
     * sizes the single QueuedThreadPool that initSharedWSThreadPool creates for every instance in
     * the JVM.
     */
    public static final int DEFAULT_WEB_SOCKET_MAX_MESSAGE_SIZE = 1024 * 1024;
    public static final boolean DEFAULT_WEB_SOCKET_STICKY_RECONNECT = false;
    public static final int DEFAULT_WEB_SOCKET_THREAD_POOL_THREADS = 1024;

    /**
     * Used as both the initial delay and the repeat period when a resending task is scheduled, so
     * the first resend happens 3,000 ms after scheduling and then every 3,000 ms until the task is
     * cancelled.
     */
    private static final long MESSAGE_RESENDING_INTERVAL = 3 * 1000;
    /**
     * 60 * 1000 gives 60,000 ms, so startMonitoring logs the user's games and chats once a minute,
     * starting one minute after it is called.
     */
    private static final long MONITORING_POLLING_INTERVAL = 60 * 1000;

    public static final Integer DEFAULT_BLITZ_RATING = null;
    public static final Integer DEFAULT_QUICK_RATING = null;
    public static final Integer DEFAULT_STANDARD_RATING = null;

    /**
     * Payload {join: true} that doSubscribe publishes on a channel right after subscribing when a
     * SubscriptionIdImpl carries it; notifyOnConnectionEstablished attaches it to the admin
     * services subscription. It is one shared static HashMap, so any put into it changes the
     * payload for every instance.
     */
    public static final Map<String, Object> SUBSCRIBE_MESSAGE = new HashMap<>();

    static {
        SUBSCRIBE_MESSAGE.put("join", true);
    }

    /**
     * Template copied into each instance's clientFeatures map at construction; the static block
     * below fills it with the client name, the multiple-games and examine-board flags and the
     * protocol version.
     */
    protected static final Map<String, Object> DEFAULT_CLIENT_FEATURES = new HashMap<>();
    protected static final String DEFAULT_CLIENT_NAME;

    /**
     * Features enabled by the embedding application through setSupportedClientFeatures. They
     * decide which service channels subscribeServiceChannels joins and which channels
     * resubscribeAll and notifyOnConnectionEstablished add; a LinkedHashSet keeps the insertion
     * order that getSupportedClientFeatures returns.
     */
    private final Set<ClientFeature> localClientFeatures = new LinkedHashSet<>();

    static {
        // Static blocks run in textual order. This block must stay above the one that puts
        // DEFAULT_CLIENT_NAME into the default features, or that entry would be null. The name
        // ends with the class compile time in yyyyMMddHHmm form.
        DEFAULT_CLIENT_NAME = "Unknown Java Client - " +
                DateTimeUtils.fromDateTime(Utils.getClassCompileTimeStamp(SystemUserImpl.class), "yyyyMMddHHmm");
    }

    /**
     * Both flags start false, so a client that never calls setSupportedClientFeatures announces
     * neither multiple games nor examine boards in its handshake.
     */
    protected static final Boolean DEFAULT_MULTIPLE_GAMES_SUPPORTED = false;
    protected static final Boolean DEFAULT_EXAMINE_BOARD_SUPPORTED = false;
    protected static final List<String> DEFAULT_SERVICE_CHANNELS = new LinkedList<>();

    static {
        DEFAULT_CLIENT_FEATURES.put(CLIENT_FEATURE_CLIENT_NAME, DEFAULT_CLIENT_NAME);
        DEFAULT_CLIENT_FEATURES.put(CLIENT_FEATURE_MULTIPLE_GAMES, DEFAULT_MULTIPLE_GAMES_SUPPORTED);
        DEFAULT_CLIENT_FEATURES.put(CLIENT_FEATURE_EXAMINE_BOARD, DEFAULT_EXAMINE_BOARD_SUPPORTED);
        // This protocol version is the same inherited constant that
        // notifyOnObsoleteProtocolVersion later reports to the listener as the local version.
        DEFAULT_CLIENT_FEATURES.put(CLIENT_FEATURE_PROTOCOL_VERSION, VERSION_INFO_PROTOCOL_VERSION);

        // Each instance's serviceChannels list starts as a copy of this one-entry list, and
        // subscribeServiceChannels rebuilds it from the enabled features.
        DEFAULT_SERVICE_CHANNELS.add(ChannelDefinition.UserServices.getChannelId());
    }

    private static final Random RANDOM = new Random();

    /**
     * Daemon timers shared by all instances in the JVM; the true argument makes their threads
     * daemons, so pending tasks do not keep the JVM alive. A Timer runs its tasks one at a time on
     * one thread, so a slow resending task delays every other resending task on
     * MESSAGE_RESENDING_TIMER.
     */
    private static final Timer MONITORING_TIMER = new Timer(SystemUserImpl.class.getSimpleName() + ".MONITORING_TIMER", true);
    private static final Timer RECONNECTION_TIMER = new Timer(SystemUserImpl.class.getSimpleName() + ".RECONNECTION_TIMER", true);
    private static final Timer MESSAGE_RESENDING_TIMER = new Timer(SystemUserImpl.class.getSimpleName() + ".MESSAGE_RESENDING_TIMER", true);

    /**
     * Created lazily once per JVM through compareAndSet in initSharedWSThreadPool and
     * initSharedWSClientFactory; every WebSocket transport built by any instance uses the factory
     * held here.
     */
    private static final AtomicReference<QueuedThreadPool> SHARED_WS_THREAD_POOL = new AtomicReference<>();
    private static final AtomicReference<WebSocketClientFactory> SHARED_WS_CLIENT_FACTORY = new AtomicReference<>();

    private static final Timer SHARED_BAYEUX_CLIENT_TIMER = new Timer("SharedBayeuxClientTimer", true);

    /**
     * Session key, set either by the one-argument constructor or by parseLoginResult after a
     * username and password login. login checks it first to pick the login path, and
     * initBayeuxClient sends it as the PHPSESSID cookie.
     */
    private String authKey;
    /**
     * Held only for doLogin(String), which URL-encodes it into the authentication request; it
     * stays null for instances built from an auth key.
     */
    private String password;
    private UserSettingsImpl settings;

    /**
     * Per-instance copy of DEFAULT_CLIENT_FEATURES. setClientInfo, setSupportedClientFeatures and
     * setSupportedAvatarSizes overwrite entries, and the map is read when each handshake is sent,
     * so changes reach the next handshake rather than the current session.
     */
    private final Map<String, Object> clientFeatures = new HashMap<>(DEFAULT_CLIENT_FEATURES);
    /**
     * List of service channel ids carried in the handshake; subscribeServiceChannels clears and
     * refills it in step with the subscribe calls it makes.
     */
    private final List<String> serviceChannels = new LinkedList<>(DEFAULT_SERVICE_CHANNELS);
    /**
     * When non-null, the handshake carries a "chatRoomId" of "g" followed by this value; for
     * example 42 is sent as "g42".
     */
    private Long chatGroupId;

    /**
     * Callback targets, each null until its setter is called. Every use in this class checks for
     * null before calling, and resetListeners sets them all back to null.
     */
    private ConnectionListener connectionListener;
    private SubscriptionListener subscriptionListener;
    private UserListListener userListListener;
    private SeekListListener seekListListener;
    private GameListListener gameListListener;
    private ChallengeListener challengeListener;
    private GameListener gameListener;
    private DebugGameListener debugGameListener;
    private BughouseListener bughouseListener;
    private ChatListener chatListener;
    private AdminEventListener adminEventListener;
    private AnnounceListener announceListener;
    private FriendStatusListener friendStatusListener;
    private ExamineBoardListener examineBoardListener;
    private ExamineBoardListListener examineBoardListListener;
    private TournamentListener tournamentListener;
    private PublicEventListListener publicEventListListener;
    private FollowListener followListener;
    private UserInfoListener userInfoListener;
    private PingListener pingListener;
    /**
     * Wall-clock time in ms at which pingCometd published; notifyCometdPinged reports the
     * difference to the current time and resets this to 0, so 0 means no ping is outstanding and a
     * second reply is ignored.
     */
    private long cometdPingedAt;

    /**
     * Volatile because logout, leave and the callbacks may run on different threads;
     * publishMessage reads it once into a local so the null check and the publish call see the
     * same client.
     */
    private volatile BayeuxClientImpl bayeuxClient;
    private volatile HttpClient httpClient;
    /**
     * Lifecycle state read by the notifyOn... callbacks, several of which compare ClientState
     * ordinals, so the declared order of that enum is part of the logic here.
     */
    private ClientState state = ClientState.Created;
    /**
     * Both backoff values are read only when initBayeuxClient builds a new client, so setting them
     * later has no effect on a client that already exists.
     */
    private long backoffIncrement;
    private long maxBackoffInterval;
    /**
     * When false, both publishMessage overloads drop every message without error, including the
     * join messages that doSubscribe publishes.
     */
    private boolean messagePublishingEnabled = true;

    /**
     * Maps each full channel id to the SubscriptionIdImpl that created it. doSubscribe adds,
     * unsubscribe removes, and resubscribeAll and logout clear it; subscribeServiceChannels
     * subscribes through the Bayeux client directly and leaves no entry here.
     */
    private final ConcurrentMap<String, SubscriptionIdImpl> subscribedChannels = new ConcurrentHashMap<>();
    /**
     * Each map is created on first insert and stays null until then, so every reader checks for
     * null; hiddenSeeks is keyed by seek id, playedGames, observedGames and previousGameStates by
     * game id, enteredChats by chat id.
     */
    private ConcurrentMap<Long, Challenge> hiddenSeeks;
    private ConcurrentMap<Long, GameImpl> playedGames;
    private ConcurrentMap<Long/*gameId*/, GameState> previousGameStates;
    private ConcurrentMap<Long, GameImpl> observedGames;
    private ConcurrentMap<String, Chat> enteredChats;
    private ConcurrentMap<Long, ExamineBoardImpl> examineBoards;
    private ConcurrentMap<Long, TournamentImpl> tournaments;

    /**
     * Auto lets updateGameSeekSubscriptions choose Seeks while a game is being played and
     * FastSeeks otherwise; the other two values fix the target channel.
     */
    private SeekChannelSubscriptionType seekChannelSubscriptionType = SeekChannelSubscriptionType.Auto;
    /**
     * Tried in list order by initBayeuxClient; the first entry that yields a transport becomes the
     * primary one and the rest become secondary.
     */
    private List<? extends ConnectionConfiguration> connectionConfigurations;
    private boolean gameTimeoutDetectionEnabled = true;
    /**
     * Checked by makeMove, sendTimeout and queryGameState before they create a resending task;
     * switching it off does not cancel tasks that are already scheduled.
     */
    private boolean criticalActionsResendingEnabled = true;

    /**
     * Keyed by channel id, so a new task for the same channel replaces the old one; the
     * LinkedHashMap keeps the order that runAllChannelResubscriptionTasks follows. The map is
     * created once by compareAndSet and every access synchronizes on the map itself.
     */
    private final AtomicReference<LinkedHashMap<String, ChannelResubscriptionTask>> channelResubscriptionTasks = new AtomicReference<>();
    /**
     * At most one resending task per game id and kind: each sender cancels the previous one and
     * then uses putIfAbsent, and only the task that wins the put is scheduled.
     */
    private final AtomicReference<ConcurrentMap<Long/*gameId*/, MoveMessageResendingTask>> moveResendingTasks = new AtomicReference<>();
    private final AtomicReference<ConcurrentMap<Long/*gameId*/, TimeoutMessageResendingTask>> timeoutResendingTasks = new AtomicReference<>();
    private final AtomicReference<ConcurrentMap<Long/*gameId*/, QueryGameStateMessageResendingTask>> queryGameStateResendingTasks = new AtomicReference<>();

    /**
     * Each reference holds the most recent lag probe of its kind; the matching send method
     * replaces it, or sets it to null when the caller passes no Period.
     */
    private final AtomicReference<ConnectionLag> connectionLag = new AtomicReference<>();
    private final AtomicReference<ChallengeLag> lastChallengeLag = new AtomicReference<>();
    private final AtomicReference<ChallengeRsvpLag> lastChallengeRsvpLag = new AtomicReference<>();
    private final AtomicReference<GameStartLag> lastGameStartLag = new AtomicReference<>();
    private final AtomicReference<MoveLag> lastMoveLag = new AtomicReference<>();
    private final AtomicReference<PingLag> lastCometdPingLag = new AtomicReference<>();

    /**
     * Username and password login: authKey stays null, which makes login fetch a key from the auth
     * URL; a null password is rejected here.
     */
    public SystemUserImpl(String username, String password) throws NullPointerException, IllegalArgumentException {
        super(username);
        if (password == null) {
            throw new NullPointerException("Password must not be null");
        }
        this.password = password;
    }

    /**
     * The key is also passed to super as the username, and password stays null, so login goes
     * straight to doLogin(). The null check can only follow super(authKey), because the
     * constructor call must come first; an empty key is rejected too.
     */
    public SystemUserImpl(String authKey) throws NullPointerException, IllegalArgumentException {
        super(authKey); // initialize with authkey as username
        if (authKey == null) {
            throw new NullPointerException("Authentication Key must not be null");
        }
        if (authKey.length() == 0) {
            throw new IllegalArgumentException("Authentication Key must not be empty");
        }
        this.authKey = authKey;
    }

    /**
     * May be null until initBayeuxClient takes the client of an HTTP configuration or pingHttp
     * fetches one from HttpClientProvider.
     */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    public boolean isConnected() {
        // True only when all three hold: a client exists, it reports connected, and state is
        // Connected. While logging in, the transport can be connected and this still returns
        // false.
        return bayeuxClient != null && bayeuxClient.isConnected() && getState() == ClientState.Connected;
    }

    public ClientState getState() {
        return state;
    }

    public void setState(ClientState state) {
        this.state = state;
    }

    /**
     * Passing true skips admin and ping channels here; notifyOnConnectionEstablished subscribes
     * those once the connection is established.
     */
    public void notifyOnHandshake() {
        ClientState oldState = getState();
        // subscribe on the initial handshake only; reconnections are handled in notifyOnRehandshake()
        if (oldState.ordinal() <= ClientState.LoggingIn.ordinal()) {
            resubscribeAll(true);
        }
    }

    /**
     * For Disconnected or any state with a higher ordinal, games are invalidated and chats, boards
     * and saved states cleared before all channels, including admin and ping, are resubscribed;
     * for earlier states nothing happens.
     */
    public void notifyOnRehandshake() {
        ClientState oldState = getState();
        if (oldState.ordinal() >= ClientState.Disconnected.ordinal()) {
            clearData();
            setState(ClientState.Connected);
            // resubscribe to all channels when the reconnection occurs.
            resubscribeAll(false);
        }
    }

    /**
     * A non-null FailureDetails is treated as final: state becomes Invalid and the client is
     * aborted, while a null one keeps the previous state, so Connected stays Connected. The
     * listener is told in both cases, and listeners are dropped only afterwards so the failure
     * still reaches it.
     */
    public void notifyOnHandshakeFailed(FailureDetails details, Throwable throwable) {
        ClientState oldState = getState();
        ClientState newState = details != null ? ClientState.Invalid : oldState;
        setState(newState);
        if (newState == ClientState.Invalid) {
            try {
                bayeuxClient.abort(); // stopping the client completely
            } catch (Exception e) {
                LOG.warn("SUI-CON: notifyOnHandshakeFailed: BayeuxClient stopping error: username=" + getUsername() +
                        ", authKey=" + getAuthKey() + ", oldState=" + oldState + ", newState=" + newState + ", failureDetails=" + details);
            }
        }

        if (connectionListener != null) {
            connectionListener.onConnectionFailure(this,
                    "Connection/login error for the user: username=" + getUsername() + ", authKey=" + getAuthKey(), details, throwable);
        }

        if (newState == ClientState.Invalid) {
            resetListeners();
        }
    }

    /**
     * Pending resubscription tasks run first on every connect. A first connect (state null or
     * before LoggingIn) moves to LoggingIn; a connect after Disconnected restores Connected,
     * re-queries every played and observed game and examine board, and reports the restore; other
     * states are left unchanged.
     */
    public void notifyOnConnect() {
        runAllChannelResubscriptionTasks();
        ClientState oldState = getState();
        if (oldState == null || oldState.ordinal() < ClientState.LoggingIn.ordinal()) {
            setState(ClientState.LoggingIn);
        } else if (oldState == ClientState.Disconnected) {
            setState(ClientState.Connected);
            // query states of the saved games and boards after the connection is restored
            if (playedGames != null && !playedGames.isEmpty()) {
                // The arguments ask for the game state but not the full game; copying the values
                // into a list lets queryGameStates iterate while other threads change playedGames.
                queryGameStates(new ArrayList<>(playedGames.values()), false, true);
            }
            // Cleared between the played and observed queries, so getPreviousGameState returns
            // null for every game until new states are stored by setPreviousGameState.
            if (previousGameStates != null) {
                previousGameStates.clear();
            }
            if (observedGames != null && !observedGames.isEmpty()) {
                queryGameStates(new ArrayList<>(observedGames.values()), false, true);
            }
            if (examineBoards != null && !examineBoards.isEmpty()) {
                queryExamineBoardStates(examineBoards.values(), false, true);
            }

            if (connectionListener != null) {
                connectionListener.onConnectionRestored(this);
            }
        }
    }

    public void notifyOnConnectFailed(Throwable throwable) {
        // Disconnected is the state that notifyOnConnect and notifyOnRehandshake look for to start
        // recovery on the next successful connect or handshake.
        setState(ClientState.Disconnected);

        if (connectionListener != null) {
            connectionListener.onConnectionLost(this,
                    "Connection/login error for the user: username=" + getUsername() + ", authKey=" + getAuthKey(), throwable);
        }
    }

    public void notifyOnPublishFailed(Throwable throwable) {
        ClientState oldState = getState();
        ClientState newState = oldState;
        setState(newState);

        if (connectionListener != null) {
            connectionListener.onPublishFailed(this, throwable);
        }
    }

    /**
     * The previous state is read before Connected is set, because the check below depends on it.
     * The first call after any other state subscribes role-dependent channels in one batch and
     * reports onConnectionEstablished; a repeat while already Connected only reports
     * onConnectionReestablished.
     */
    public void notifyOnConnectionEstablished(UserSettingsImpl settings, ServerStatsImpl serverStats) {
        ClientState oldState = getState();
        setState(ClientState.Connected);
        if (oldState != ClientState.Connected) {
            // startBatch and endBatch group the subscribe calls and join message so they are sent
            // together; every startBatch here is paired with the endBatch below.
            bayeuxClient.startBatch();
            // (re)subscribe to admin channels, if the user has some staff role and admin service is supported
            if ((isModerator() || isStaff()) &&
                    localClientFeatures.contains(ClientFeature.AdminService)) {
                // AdminServices gets the join message published right after subscribing; Admins
                // and Pings are subscribed without one.
                subscribe(ChannelDefinition.AdminServices, null, (Integer) null, SUBSCRIBE_MESSAGE);
                subscribe(ChannelDefinition.Admins, null, (Integer) null, null);
            }

            if (isMonitor() && localClientFeatures.contains(ClientFeature.PingService)) {
                subscribe(ChannelDefinition.Pings, null, (Integer) null, null);
            }

            bayeuxClient.endBatch();

            // erase previous game states if any
            if (previousGameStates != null) {
                previousGameStates.clear();
            }

            if (connectionListener != null) {
                connectionListener.onConnectionEstablished(this, settings, serverStats);
            }
        } else {
            if (connectionListener != null) {
                connectionListener.onConnectionReestablished(this, settings, serverStats);
            }
        }
    }

    public void notifyOnSettingsChanged() {
    }

    public void notifyOnOtherClientEntered() {
        if (connectionListener != null) {
            connectionListener.onOtherClientEntered(this);
        }
    }

    /**
     * Logs out with resetListeners false, so connectionListener is still set when it is told both
     * the server's and the local protocol versions.
     */
    public void notifyOnObsoleteProtocolVersion(String serverProtocolVersion) {
        logout(false);
        if (connectionListener != null) {
            connectionListener.onObsoleteProtocolVersion(this, serverProtocolVersion, VERSION_INFO_PROTOCOL_VERSION);
        }
    }

    @Override
    public String getAuthKey() {
        return authKey;
    }

    public UserSettingsImpl getSettings() {
        return settings;
    }

    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public SubscriptionListener getSubscriptionListener() {
        return subscriptionListener;
    }

    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
        LogDebug.debug("SubscriptionListener has been set: user=" + getUsername() + ", subscriptionListener=" + subscriptionListener);
    }

    public UserListListener getUserListListener() {
        return userListListener;
    }

    public void setUserListListener(UserListListener userListListener) {
        this.userListListener = userListListener;
    }

    public SeekListListener getSeekListListener() {
        return seekListListener;
    }

    public void setSeekListListener(SeekListListener seekListListener) {
        this.seekListListener = seekListListener;
    }

    public GameListListener getGameListListener() {
        return gameListListener;
    }

    public void setGameListListener(GameListListener gameListListener) {
        this.gameListListener = gameListListener;
    }

    public ChallengeListener getChallengeListener() {
        return challengeListener;
    }

    public void setChallengeListener(ChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    public GameListener getGameListener() {
        return gameListener;
    }

    public void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public DebugGameListener getDebugGameListener() {
        return debugGameListener;
    }

    public void setDebugGameListener(DebugGameListener debugGameListener) {
        this.debugGameListener = debugGameListener;
    }

    public BughouseListener getBughouseListener() {
        return bughouseListener;
    }

    public void setBughouseListener(BughouseListener bughouseListener) {
        this.bughouseListener = bughouseListener;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public AdminEventListener getAdminEventListener() {
        return adminEventListener;
    }

    public void setAdminEventListener(AdminEventListener listener) {
        adminEventListener = listener;
    }

    public AnnounceListener getAnnounceListener() {
        return announceListener;
    }

    public void setAnnounceListener(AnnounceListener announceListener) {
        this.announceListener = announceListener;
    }

    public FriendStatusListener getFriendStatusListener() {
        return friendStatusListener;
    }

    public void setFriendStatusListener(FriendStatusListener friendStatusListener) {
        this.friendStatusListener = friendStatusListener;
    }

    public ExamineBoardListener getExamineBoardListener() {
        return examineBoardListener;
    }

    public void setExamineBoardListener(ExamineBoardListener examineBoardListener) {
        this.examineBoardListener = examineBoardListener;
    }

    public ExamineBoardListListener getExamineBoardListListener() {
        return examineBoardListListener;
    }

    public void setExamineBoardListListener(ExamineBoardListListener examineBoardListListener) {
        this.examineBoardListListener = examineBoardListListener;
    }

    public TournamentListener getTournamentListener() {
        return tournamentListener;
    }

    public void setTournamentListener(TournamentListener tournamentListener) {
        this.tournamentListener = tournamentListener;
    }

    public PublicEventListListener getPublicEventListListener() {
        return publicEventListListener;
    }

    public void setPublicEventListListener(PublicEventListListener publicEventListListener) {
        this.publicEventListListener = publicEventListListener;
    }

    public FollowListener getFollowListener() {
        return followListener;
    }

    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    public void setUserInfoListener(UserInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    public UserInfoListener getUserInfoListener() {
        return userInfoListener;
    }

    /**
     * Replaces the whole hidden seek map with the received one, reusing the map after the first
     * call; for monitor users the list is ignored and hiddenSeeks is left as it was.
     */
    public void notifyHiddenSeekListReceived(Map<Long, Challenge> seeks) {
        if (!isMonitor()) {
            if (hiddenSeeks == null) {
                hiddenSeeks = new ConcurrentHashMap<>();
            } else {
                hiddenSeeks.clear();
            }

            hiddenSeeks.putAll(seeks);
        }
    }

    /**
     * putIfAbsent keeps the first seek stored for an id, so a repeated add with the same id does
     * not replace it.
     */
    public void notifyHiddenSeekAdded(Challenge seek) {
        if (hiddenSeeks == null) {
            hiddenSeeks = new ConcurrentHashMap<>();
        }
        hiddenSeeks.putIfAbsent(seek.getId(), seek);
    }

    /**
     * Returns the removed seek, or null when no map exists yet or the id is unknown.
     */
    public Challenge notifyHiddenSeekRemoved(Long seekId) {
        return hiddenSeeks != null ? hiddenSeeks.remove(seekId) : null;
    }

    public boolean isTherePlayedGame() {
        // True only when the map exists and holds at least one game; subscribe and
        // updateGameSeekSubscriptions use it to pick Seeks over FastSeeks.
        return playedGames != null && !playedGames.isEmpty();
    }

    public GameImpl getPlayedGameById(Long gameId) {
        return gameId != null && playedGames != null ? playedGames.get(gameId) : null;
    }

    /**
     * Only a game id not yet in the map triggers updateGameSeekSubscriptions, so repeated start
     * notices for the same game do not rebuild subscriptions; the stored object is replaced either
     * way.
     */
    public void notifyPlayedGameStarted(GameImpl game) {
        if (playedGames == null) {
            playedGames = new ConcurrentHashMap<>();
        }
        if (playedGames.put(game.getId(), game) == null) {
            updateGameSeekSubscriptions();
        }
    }

    public GameState getPreviousGameState(Long gameId) {
        // The field is read once into a local so the null check and the lookup use the same map.
        ConcurrentMap<Long, GameState> previousGameStates = this.previousGameStates;
        return previousGameStates != null ? previousGameStates.get(gameId) : null;
    }

    public void setPreviousGameState(Long gameId, GameState gameState) {
        if (previousGameStates == null) {
            previousGameStates = new ConcurrentHashMap<>();
        }
        previousGameStates.put(gameId, gameState);
    }

    public GameImpl getObservedGameById(Long gameId) {
        return gameId != null && observedGames != null ? observedGames.get(gameId) : null;
    }

    /**
     * Replaces any earlier object for the same id and, unlike notifyPlayedGameStarted, leaves seek
     * subscriptions untouched.
     */
    public void notifyObservedGameStarted(GameImpl game) {
        if (observedGames == null) {
            observedGames = new ConcurrentHashMap<>();
        }
        observedGames.put(game.getId(), game);
    }

    /**
     * Played games are searched first, so if an id is in both maps the played game is returned.
     */
    public GameImpl findGameById(Long gameId) {
        GameImpl game = getPlayedGameById(gameId);
        if (game == null) {
            game = getObservedGameById(gameId);
        }
        return game;
    }

    public Chat getChatById(String id) {
        return enteredChats != null ? enteredChats.get(id) : null;
    }

    /**
     * A chat with the same id replaces the earlier entry; notifyChatExited removes it again.
     */
    public void notifyChatEntered(Chat chat) {
        if (enteredChats == null) {
            enteredChats = new ConcurrentHashMap<>();
        }
        enteredChats.put(chat.getId(), chat);
    }

    public void notifyChatExited(String chatId) {
        if (enteredChats != null) {
            enteredChats.remove(chatId);
        }
    }

    public SeekChannelSubscriptionType getSeekChannelSubscriptionType() {
        return seekChannelSubscriptionType;
    }

    /**
     * A null argument is ignored and the previous type kept. The new type is read only by
     * updateGameSeekSubscriptions, which runs when a new played game is added.
     */
    public void setSeekChannelSubscriptionType(SeekChannelSubscriptionType seekChannelSubscriptionType) {
        if (seekChannelSubscriptionType != null) {
            this.seekChannelSubscriptionType = seekChannelSubscriptionType;
        }
    }

    /**
     * Reports lag as now minus the stored publish time, for example a ping published at 1,000 ms
     * and answered at 1,042 ms gives 42; resetting to 0 makes a duplicate reply produce no second
     * report.
     */
    public void notifyCometdPinged() {
        if (pingListener != null && cometdPingedAt != 0) {
            long lag = System.currentTimeMillis() - cometdPingedAt;
            pingListener.onCometdPinged(lag);
            cometdPingedAt = 0;
        }
    }

    public boolean isGameTimeoutDetectionEnabled() {
        return gameTimeoutDetectionEnabled;
    }

    public void setGameTimeoutDetectionEnabled(boolean gameTimeoutDetectionEnabled) {
        this.gameTimeoutDetectionEnabled = gameTimeoutDetectionEnabled;
    }

    public boolean isCriticalActionsResendingEnabled() {
        return criticalActionsResendingEnabled;
    }

    public void setCriticalActionsResendingEnabled(boolean enabled) {
        this.criticalActionsResendingEnabled = enabled;
    }

    /**
     * compareAndSet makes concurrent first calls agree on one map, and the field is read again so
     * a caller whose set failed uses the map that won.
     */
    public void addChannelResubscriptionTask(ChannelResubscriptionTask task) {
        if (channelResubscriptionTasks.get() == null) {
            channelResubscriptionTasks.compareAndSet(null, new LinkedHashMap<String, ChannelResubscriptionTask>());
        }
        LinkedHashMap<String, ChannelResubscriptionTask> channelResubscriptionTasks = this.channelResubscriptionTasks.get();
        synchronized (channelResubscriptionTasks) {
            channelResubscriptionTasks.put(task.getChannelId(), task);
        }
    }

    public void cancelChannelResubscriptionTask(String channelId) {
        LinkedHashMap<String, ChannelResubscriptionTask> channelResubscriptionTasks = this.channelResubscriptionTasks.get();
        if (channelResubscriptionTasks != null) {
            synchronized (channelResubscriptionTasks) {
                channelResubscriptionTasks.remove(channelId);
            }
        }
    }

    /**
     * Drops pending tasks without running them; resubscribeAll calls this before it rebuilds
     * subscriptions from scratch.
     */
    public void cancelAllChannelResubscriptionTasks() {
        LinkedHashMap<String, ChannelResubscriptionTask> channelResubscriptionTasks = this.channelResubscriptionTasks.get();
        if (channelResubscriptionTasks != null) {
            synchronized (channelResubscriptionTasks) {
                channelResubscriptionTasks.clear();
            }
        }
    }

    /**
     * The tasks are copied and cleared under the lock and run outside it, so the lock is not held
     * while they run; a task added during the run is kept for the next call instead of being run
     * now.
     */
    public void runAllChannelResubscriptionTasks() {
        LinkedHashMap<String, ChannelResubscriptionTask> channelResubscriptionTasks = this.channelResubscriptionTasks.get();
        if (channelResubscriptionTasks != null) {
            LinkedHashMap<String, ChannelResubscriptionTask> channelResubscriptionTasksCopy;
            synchronized (channelResubscriptionTasks) {
                channelResubscriptionTasksCopy = new LinkedHashMap<>(channelResubscriptionTasks);
                channelResubscriptionTasks.clear();
            }
            for (ChannelResubscriptionTask channelResubscriptionTask : channelResubscriptionTasksCopy.values()) {
                channelResubscriptionTask.run();
            }
        }
    }

    /**
     * Reports the cancelled move to the debug listener in coordinate notation, converted back from
     * the live encoding the task holds; nothing is reported when no task existed.
     */
    public void cancelMoveMessageResendingTask(Long gameId) {
        MoveMessageResendingTask task = (MoveMessageResendingTask) doCancelMessageResendingTask(moveResendingTasks.get(), gameId);
        if (task != null && debugGameListener != null) {
            debugGameListener.onMoveRepublishCancelled(task.getGame(), task.getMoveCount(), Notation.live2coord(task.getMove()));
        }
    }

    public void cancelTimeoutMessageResendingTask(Long gameId) {
        TimeoutMessageResendingTask task = (TimeoutMessageResendingTask) doCancelMessageResendingTask(timeoutResendingTasks.get(), gameId);
        if (task != null && debugGameListener != null) {
            debugGameListener.onTimeoutRepublishCancelled(task.getGame());
        }
    }

    public void cancelQueryGameStateMessageResendingTask(Long gameId) {
        QueryGameStateMessageResendingTask task = (QueryGameStateMessageResendingTask) doCancelMessageResendingTask(queryGameStateResendingTasks.get(), gameId);
        if (task != null && debugGameListener != null) {
            debugGameListener.onQueryGameStateRepublishCancelled(task.getGame());
        }
    }

    /**
     * Removing before cancelling means later lookups by id no longer find the task; null is
     * returned when no map exists yet or no task is stored for the id.
     */
    protected MessageResendingTask doCancelMessageResendingTask(ConcurrentMap<Long, ? extends MessageResendingTask> tasks, Long id) {
        MessageResendingTask task = tasks != null ? tasks.remove(id) : null;
        if (task != null) {
            task.cancel();
        }
        return task;
    }

    /**
     * Cancels move, timeout and game-state query tasks alike; clearData calls this before
     * invalidating games.
     */
    protected void cancelAllMessageResendingTasks() {
        doCancelMessageResendingTasks(moveResendingTasks.get());
        doCancelMessageResendingTasks(timeoutResendingTasks.get());
        doCancelMessageResendingTasks(queryGameStateResendingTasks.get());
    }

    /**
     * TimerTask.cancel stops a repeating task from running again, and clear drops the entries so
     * new tasks can be put for the same ids.
     */
    protected void doCancelMessageResendingTasks(ConcurrentMap<Long, ? extends MessageResendingTask> tasks) {
        if (tasks != null) {
            for (MessageResendingTask task : tasks.values()) {
                task.cancel();
            }
            tasks.clear();
        }
    }

    public void runMoveMessageResendingTask(Long gameId) {
        doRunMessageResendingTask(moveResendingTasks.get(), gameId);
    }

    public void runTimeoutMessageResendingTask(Long gameId) {
        doRunMessageResendingTask(timeoutResendingTasks.get(), gameId);
    }

    public void runQueryGameStateMessageResendingTask(Long gameId) {
        doRunMessageResendingTask(queryGameStateResendingTasks.get(), gameId);
    }

    /**
     * Calls run() directly on the caller's thread, outside the timer and without changing the
     * task's schedule; nothing happens when the map or the task is missing.
     */
    protected void doRunMessageResendingTask(ConcurrentMap<Long, ? extends MessageResendingTask> tasks, Long id) {
        MessageResendingTask task = tasks != null ? tasks.get(id) : null;
        if (task != null) {
            task.run();
        }
    }

    /**
     * Overwrites the default name: for example "Viewer" and "2.0" are sent as "Viewer - 2.0", and
     * the id replaces any earlier client id.
     */
    public void setClientInfo(String clientName, String clientVersion, String clientId) {
        clientFeatures.put(CLIENT_FEATURE_CLIENT_NAME, clientName + " - " + clientVersion);
        clientFeatures.put(CLIENT_FEATURE_CLIENT_ID, clientId);
    }

    public Set<ClientFeature> getSupportedClientFeatures() {
        return localClientFeatures;
    }

    public boolean isClientFeatureSupported(ClientFeature feature) {
        return localClientFeatures.contains(feature);
    }

    /**
     * Replaces the local feature set and mirrors MultiGames and ExamineBoards into the handshake
     * map as booleans. subscribeServiceChannels reads the set while initBayeuxClient runs, so it
     * must be set before login to affect service channels.
     */
    public void setSupportedClientFeatures(Set<ClientFeature> supportedClientFeatures) {
        localClientFeatures.clear();
        localClientFeatures.addAll(supportedClientFeatures);
        clientFeatures.put(CLIENT_FEATURE_MULTIPLE_GAMES, supportedClientFeatures.contains(ClientFeature.MultiGames));
        clientFeatures.put(CLIENT_FEATURE_EXAMINE_BOARD, supportedClientFeatures.contains(ClientFeature.ExamineBoards));
    }

    /**
     * Stored as given under "avatars" and sent in the next handshake.
     */
    public void setSupportedAvatarSizes(String supportedAvatarSizes) {
        clientFeatures.put(CLIENT_FEATURE_AVATARS, supportedAvatarSizes);
    }

    public Long getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(Long chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    /**
     * Subscribes to the board's channel as soon as the board is received; the board joins
     * examineBoards only through notifyExamineBoardEntered.
     */
    public void notifyExamineBoardReceived(ExamineBoard board) {
        doSubscribeExamineBoard(board.getId());
    }

    public void notifyExamineBoardEntered(ExamineBoardImpl board) {
        if (examineBoards == null) {
            examineBoards = new ConcurrentHashMap<>();
        }
        examineBoards.put(board.getId(), board);
    }

    /**
     * After removing the board, exitExamineBoard unsubscribes the board channel and its chat room
     * and removes the id from the map a second time.
     */
    public void notifyExamineBoardExited(ExamineBoardImpl board) {
        if (examineBoards != null) {
            examineBoards.remove(board.getId());
        }
        exitExamineBoard(board.getId());
    }

    public ExamineBoardImpl getExamineBoardById(Long boardId) {
        return examineBoards != null ? examineBoards.get(boardId) : null;
    }

    /**
     * Receiving a tournament subscribes to its channel; cancellation and withdrawal both
     * unsubscribe through doUnsubscribeTournament.
     */
    public void notifyTournamentReceived(Tournament tournament) {
        doSubscribeTournament(tournament.getId());
    }

    public void notifyTournamentCancelled(Long tournamentId) {
        doUnsubscribeTournament(tournamentId);
    }

    public void notifyTournamentWithdrawn(Long tournamentId) {
        doUnsubscribeTournament(tournamentId);
    }

    public void notifyTournamentEntered(TournamentImpl tournament) {
        if (tournaments == null) {
            tournaments = new ConcurrentHashMap<>();
        }
        tournaments.put(tournament.getId(), tournament);
    }

    public void notifyTournamentExited(TournamentImpl tournament) {
        if (tournaments != null) {
            tournaments.remove(tournament.getId());
        }
    }

    public TournamentImpl getTournamentById(Long tournamentId) {
        return tournaments != null ? tournaments.get(tournamentId) : null;
    }

    public long getMaxBackoffInterval() {
        return maxBackoffInterval;
    }

    public void setMaxBackoffInterval(long maxBackoffInterval) {
        this.maxBackoffInterval = maxBackoffInterval;
    }

    public long getBackoffIncrement() {
        return backoffIncrement;
    }

    public void setBackoffIncrement(long backoffIncrement) {
        this.backoffIncrement = backoffIncrement;
    }

    public boolean isMessagePublishingEnabled() {
        return messagePublishingEnabled;
    }

    /**
     * Logged at info level because turning publishing off makes every later request vanish without
     * an error.
     */
    public void setMessagePublishingEnabled(boolean messagePublishingEnabled) {
        LogInfo.info("MESSAGE PUBLISHING " + (messagePublishingEnabled ? "ENABLED" : "DISABLED") + ": user=" + getUsername());
        this.messagePublishingEnabled = messagePublishingEnabled;
    }

    /**
     * Stores configurations, lag probe and connection listener before connecting, because
     * initBayeuxClient and the callbacks read them. An auth key, whether from the constructor or
     * an earlier login, takes precedence over username and password.
     */
    public void login(String authUrl, List<? extends ConnectionConfiguration> connectionConfigurations,
                      Period connectionLag, ConnectionListener connectionListener)
            throws LiveChessClientException {
        this.connectionConfigurations = connectionConfigurations;

        if (connectionLag != null) {
            this.connectionLag.set(new ConnectionLag(authKey, connectionLag));
        } else {
            this.connectionLag.set(null);
        }
        this.connectionListener = connectionListener;

        if (authKey != null) {
            doLogin();
        } else {
            // Without a key, both username and password must be present; otherwise the auth URL
            // cannot be filled in.
            if (getUsername() == null || password == null) {
                throw new LiveChessClientException("Nor authKey, nor username/password are provided!");
            }
            doLogin(authUrl);
        }
    }

    /**
     * Invalid is set before disconnecting, so callbacks fired during disconnect see it. Exceptions
     * inside the try are logged, not thrown; subscription records and hidden seeks are cleared in
     * addition to the game and chat data that clearData handles.
     */
    public void logout(boolean resetListeners) {
        LOG.warn("User logging out: username=" + getUsername() + ", authKey=" + authKey);
        try {
            setState(ClientState.Invalid);

            if (resetListeners) {
                resetListeners();
            }

            // The field is set to null after disconnecting, so a later login builds a new client
            // instead of reusing this one.
            if (bayeuxClient != null) {
                bayeuxClient.disconnect();
                bayeuxClient = null;
            } else {
                LOG.warn("User is already disconnected, cannot logout: " + getUsername());
            }
            clearData();
            subscribedChannels.clear();
            if (hiddenSeeks != null) {
                hiddenSeeks.clear();
            }
        } catch (Exception x) {
            LOG.warn("User logout error: username=" + getUsername() + ", authKey=" + authKey, x);
        }
    }

    /**
     * Same steps as logout, except that the client is aborted rather than disconnected.
     */
    public void leave(boolean resetListeners) {
        LOG.warn("User leaving: username=" + getUsername() + ", authKey=" + authKey);
        try {
            setState(ClientState.Invalid);

            if (resetListeners) {
                resetListeners();
            }

            if (bayeuxClient != null) {
                bayeuxClient.abort();
                bayeuxClient = null;
            } else {
                LOG.warn("User is already disconnected, cannot leave: " + getUsername());
            }
            clearData();
            subscribedChannels.clear();
            if (hiddenSeeks != null) {
                hiddenSeeks.clear();
            }
        } catch (Exception x) {
            LOG.warn("User leave error: username=" + getUsername() + ", authKey=" + authKey, x);
        }
    }

    /**
     * Rejects zero or negative delays, then passes reconnectIn to setNetworkDown on the current
     * client; it needs a live client, since the field is used without a null check.
     */
    public void disconnectAbnormally(long reconnectIn, boolean resetListeners) throws IllegalArgumentException {
        if (reconnectIn <= 0) {
            throw new IllegalArgumentException("ReconnectIn can must be greater than 0");
        }

        LOG.warn("Abnormal disconnection: user=" + getUsername() + ", reconnectIn=" + reconnectIn);
        if (resetListeners) {
            resetListeners();
        }
        bayeuxClient.setNetworkDown(reconnectIn);
    }

    /**
     * Drops every listener reference so no callback reaches the application after this point.
     */
    public void resetListeners() {
        connectionListener = null;
        subscriptionListener = null;
        userListListener = null;
        seekListListener = null;
        gameListListener = null;
        challengeListener = null;
        gameListener = null;
        debugGameListener = null;
        bughouseListener = null;
        chatListener = null;
        adminEventListener = null;
        announceListener = null;
        friendStatusListener = null;
        examineBoardListener = null;
        examineBoardListListener = null;
        tournamentListener = null;
        publicEventListListener = null;
        followListener = null;
        userInfoListener = null;
        pingListener = null;
    }

    /**
     * Requests here share one shape: a HashMap whose "sid" names the server-side service and whose
     * "tid" names the request, published on UserServices; a null pattern is sent as a null value.
     */
    public void queryUserList(String pattern) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "QueryUserList");
        msgData.put("pattern", pattern);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The (Integer) null casts at call sites select these page overloads, which read
     * bayeuxClient.getId() directly and so need a client; the String id overloads below pass null
     * when no client exists.
     */
    public SubscriptionIdImpl createSubscriptionId(ChannelDefinition channel, String subchannelId, Integer page) {
        return createSubscriptionId(channel, subchannelId, page, null);
    }

    public SubscriptionIdImpl createSubscriptionId(ChannelDefinition channel, String subchannelId, Integer page, Map<String, Object> subscribeMessage) {
        return new SubscriptionIdImpl(channel, subchannelId, page, null, bayeuxClient.getId(), subscribeMessage);
    }

    public SubscriptionIdImpl createSubscriptionId(ChannelDefinition channel, String subchannelId, String id) {
        return createSubscriptionId(channel, subchannelId, id, null);
    }

    public SubscriptionIdImpl createSubscriptionId(ChannelDefinition channel, String subchannelId, String id, Map<String, Object> subscribeMessage) {
        return new SubscriptionIdImpl(channel, subchannelId, null, id, bayeuxClient != null ? bayeuxClient.getId() : null, subscribeMessage);
    }

    public void subscribe(ChannelDefinition channel, String subchannelId, Integer page) {
        subscribe(createSubscriptionId(channel, subchannelId, page));
    }

    public void subscribe(ChannelDefinition channel, String subchannelId, Integer page, Map<String, Object> subscribeMessage) {
        subscribe(createSubscriptionId(channel, subchannelId, page, subscribeMessage));
    }

    public void subscribe(ChannelDefinition channel, String subchannelId, String id) {
        subscribe(createSubscriptionId(channel, subchannelId, id));
    }

    public void subscribe(ChannelDefinition channel, String subchannelId, String id, Map<String, Object> subscribeMessage) {
        subscribe(createSubscriptionId(channel, subchannelId, id, subscribeMessage));
    }

    /**
     * Users expands into four root subchannels with no suffix, "-b", "-q" and "-l", each skipped
     * if already recorded, and the Users id itself is still subscribed at the end. Seek requests
     * are swapped regardless of seekChannelSubscriptionType: FastSeeks becomes Seeks while a game
     * is played, Seeks becomes FastSeeks when none is, keeping subchannel, page, id, client id and
     * join message.
     */
    public void subscribe(SubscriptionIdImpl subscriptionId) {
        ChannelDefinition channelDefinition = subscriptionId.getChannelDefinition();
        if (channelDefinition == ChannelDefinition.Users) {
            subscribeToRootChannel(ChannelDefinition.Users, "");
            subscribeToRootChannel(ChannelDefinition.Users, "-b");
            subscribeToRootChannel(ChannelDefinition.Users, "-q");
            subscribeToRootChannel(ChannelDefinition.Users, "-l");
        } else if (channelDefinition == ChannelDefinition.FastSeeks && isTherePlayedGame()) {
            // channel switcher
            subscriptionId = new SubscriptionIdImpl(ChannelDefinition.Seeks, subscriptionId.getSubchannelId(),
                    subscriptionId.getPage(), subscriptionId.getId(), subscriptionId.getBayeuxClientId(), subscriptionId.getSubscribeMessage());
        } else if (channelDefinition == ChannelDefinition.Seeks && !isTherePlayedGame()) {
            // channel switcher
            subscriptionId = new SubscriptionIdImpl(ChannelDefinition.FastSeeks, subscriptionId.getSubchannelId(),
                    subscriptionId.getPage(), subscriptionId.getId(), subscriptionId.getBayeuxClientId(), subscriptionId.getSubscribeMessage());
        }
        doSubscribe(subscriptionId);
    }

    /**
     * The record is removed before the Bayeux unsubscribe; no check is made that the channel was
     * subscribed.
     */
    public void unsubscribe(SubscriptionIdImpl subscriptionId) {
        String channelId = subscriptionId.getFullChannelId();
        subscribedChannels.remove(channelId);
        bayeuxClient.unsubscribe(channelId);
    }

    /**
     * Clears all local subscription records and re-adds chat and announce channels by feature,
     * plus admin and ping channels by role unless exceptSpecialChannels is true. Only the records
     * are cleared here; no unsubscribe is sent for channels not re-added. The finally block keeps
     * the batch from staying open if a subscribe throws.
     */
    public void resubscribeAll(final boolean exceptSpecialChannels) {
        LogDebug.debug("SUI-CON RA: (Re)subscribing service channels: user=" + getUsername());
        cancelAllChannelResubscriptionTasks();
        // Locks on this, the same monitor doLogin holds, so a resubscription and a login do not
        // interleave.
        synchronized (this) {
            try {
                subscribedChannels.clear();
                bayeuxClient.startBatch();
                if (localClientFeatures.contains(ClientFeature.PublicChats) ||
                        localClientFeatures.contains(ClientFeature.GroupChats)) {
                    subscribe(ChannelDefinition.Chats, null, (Integer) null, null);
                }
                if (localClientFeatures.contains(ClientFeature.AnnounceService)) {
                    subscribe(ChannelDefinition.Announces, null, (Integer) null, null);
                }
                if (!exceptSpecialChannels) {

                    // (re)subscribe to the admin channel, if the user has some staff role and admin service is supported
                    if ((isModerator() || isStaff())  && localClientFeatures.contains(ClientFeature.AdminService)) {
                        subscribe(ChannelDefinition.Admins, null, (Integer) null, null);
                    }

                    if (isMonitor() && localClientFeatures.contains(ClientFeature.PingService)) {
                        // (re)subscribe to ping channel, if the user is a monitor and ping service is supported
                        subscribe(ChannelDefinition.Pings, null, (Integer) null, null);
                    }
                }
            } finally {
                bayeuxClient.endBatch();
            }
        }
    }

    /**
     * Builds an id with no page or id and subscribes only if its full channel id is not yet
     * recorded, so repeated Users subscriptions do not duplicate the root channels.
     */
    public void subscribeToRootChannel(ChannelDefinition channelDefinition, String subChannelId) {
        SubscriptionIdImpl channelSubscription = new SubscriptionIdImpl(channelDefinition, subChannelId, null, null, bayeuxClient.getId(), null);
        if (!subscribedChannels.containsKey(channelSubscription.getFullChannelId())) {
            doSubscribe(channelSubscription);
        }
    }

    public boolean isSubscribedTo(String fullChannelId) {
        return subscribedChannels.containsKey(fullChannelId);
    }

    public SubscriptionIdImpl getSubscriptionIdFor(String fullChannelId) {
        return subscribedChannels.get(fullChannelId);
    }

    /**
     * Returns a new ordered set; the values are copied into a list first so the loop does not run
     * over the live map while other threads change it.
     */
    public Set<SubscriptionIdImpl> getSubscriptionIdsFor(ChannelDefinition channelDefinition) {
        Set<SubscriptionIdImpl> rv = new LinkedHashSet<>(subscribedChannels.size());
        for (SubscriptionIdImpl sii : new ArrayList<>(subscribedChannels.values())) {
            if (sii.getChannelDefinition() == channelDefinition) {
                rv.add(sii);
            }
        }
        return rv;
    }

    /**
     * The record is stored before the Bayeux subscribe, so isSubscribedTo is already true once the
     * request is issued; the join message, when present, is published afterwards on the same full
     * channel id.
     */
    protected void doSubscribe(SubscriptionIdImpl subscriptionId) {
        String channelId = subscriptionId.getFullChannelId();
        subscribedChannels.put(channelId, subscriptionId);
        bayeuxClient.subscribe(channelId);
        Map<String, Object> subscribeMessage = subscriptionId.getSubscribeMessage();
        if (subscribeMessage != null) {
            publishMessage(subscriptionId, subscribeMessage);
        }
    }

    public void requestPaginationInfo(String usernameStartsWith) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "RequestPaginationInfo");
        msgData.put("startswith", usernameStartsWith);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Sends the game type as its code and both time values from the config; rated may be null and
     * is then sent as null.
     */
    public void sendMatch(String white, String black, GameType gameType, GameTimeConfig gameTimeConfig, Boolean rated) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "Match");
        msgData.put("white", white);
        msgData.put("black", black);
        msgData.put("gametype", gameType.getCode());
        msgData.put("basetime", gameTimeConfig.getBaseTime());
        msgData.put("timeinc", gameTimeConfig.getTimeIncrement());
        msgData.put("rated", rated);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The sender must be this user, checked first. "to" is left out for an open seek, color is
     * sent as its integer form or null, and both lag probes are stored before publishing so they
     * are already in place when the request goes out.
     */
    public void sendChallenge(Challenge c, Period challengeLag, Period gameStartLag) {
        checkChallengerUsernameConflict(c);

        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "Challenge");
        msgData.put("from", c.getFrom().getUsername());
        if (c.getTo() != null) {
            msgData.put("to", c.getTo());
        }
        msgData.put("gametype", c.getGameType().getCode());
        msgData.put("basetime", c.getGameTimeConfig().getBaseTime());
        msgData.put("timeinc", c.getGameTimeConfig().getTimeIncrement());
        msgData.put("type", c.getGameTimeConfig().getGameTimeClass());
        msgData.put("minml", c.getMinMembershipLevel());
        msgData.put("minrating", c.getMinRating());
        msgData.put("maxrating", c.getMaxRating());
        msgData.put("color", c.getColor() != null ? c.getColor().toInteger() : null);
        msgData.put("rated", c.isRated());
        msgData.put("rematchgid", c.getRematchGameId());

        if (challengeLag != null) {
            lastChallengeLag.set(new ChallengeLag(c.getFrom().getUsername(), c.getGameTimeConfig().getBaseTime(), c.getGameTimeConfig().getTimeIncrement(), challengeLag));
        } else {
            lastChallengeLag.set(null);
        }
        if (gameStartLag != null) {
            // A set removes duplicates: when this user is also the challenger, a challenge to one
            // opponent yields two names, this user and the opponent.
            HashSet<String> playerUsernames = new HashSet<>();
            playerUsernames.add(getUsername());
            if (c.getFrom() != null) {
                playerUsernames.add(c.getFrom().getUsername());
            }
            if (c.getBy() != null) {
                playerUsernames.add(c.getBy());
            }
            if (c.getTo() != null) {
                playerUsernames.add(c.getTo());
            }
            lastGameStartLag.set(new GameStartLag(playerUsernames, gameStartLag));
        } else {
            lastGameStartLag.set(null);
        }

        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Only the challenger may cancel, so the challenge's from name must equal this user; the
     * message is an RSVP of false for the challenge id.
     */
    public void cancelChallenge(Challenge c) {
        if (c.getId() == null) {
            throw new NullPointerException("Cannot cancel an unidentified challenge");
        }
        if (!getUsername().equals(c.getFrom().getUsername())) {
            throw new IllegalArgumentException("Cannot cancel an alien challenge: thisUser=" + getUsername() +
                    ", challengeOfferer=" + c.getFrom().getUsername());
        }

        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "ChallengeRSVP");
        msgData.put("id", c.getId());
        msgData.put("from", getUsername());
        msgData.put("rsvp", false);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Unlike cancel and reject, no check is made on who the challenge belongs to; the RSVP lag
     * probe records the challenge id and the challenger.
     */
    public void acceptChallenge(Challenge c, Period challengeRsvpLag) {
        if (c.getId() == null) {
            throw new NullPointerException("Cannot accept an unidentified challenge");
        }

        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "ChallengeRSVP");
        msgData.put("id", c.getId());
        msgData.put("from", getUsername());
        msgData.put("rsvp", true);

        if (challengeRsvpLag != null) {
            lastChallengeRsvpLag.set(new ChallengeRsvpLag(c.getId(), c.getFrom().getUsername(), true, challengeRsvpLag));
        } else {
            lastChallengeRsvpLag.set(null);
        }

        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Only the addressee may reject, so "to" must equal this user; the message has the same shape
     * as a cancel, an RSVP of false with the id.
     */
    public void rejectChallenge(Challenge c) {
        if (c.getId() == null) {
            throw new NullPointerException("Cannot reject an unidentified challenge");
        }
        if (!getUsername().equals(c.getTo())) {
            throw new IllegalArgumentException("Cannot reject an alien challenge or seek: thisUser=" + getUsername() +
                    ", challengeOfferedTo=" + c.getTo());
        }

        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "ChallengeRSVP");
        msgData.put("id", c.getId());
        msgData.put("from", getUsername());
        msgData.put("rsvp", false);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Throws when it is not this user's turn, then cancels any timeout detection for the game.
     * With time left it publishes the move with its sequence number and both clock values; with
     * none it sends a timeout instead.
     */
    public void makeMove(GameImpl game, String move, Period period, Boolean toggled) {
        if (!game.isMoveOf(getUsername())) {
            throw new IllegalStateException("Not our turn: username=" + getUsername() + ", gameId=" + game.getId() +
                    ", moveCount=" + game.getMoveCount() + ", move=" + move + ", toggled=" + toggled);
        }

        // cancel previous timeout detection if any
        TimeoutDetector.cancelDetection(this, game);

        // Both clock values come from the game for this user; clockms is in units 100 times finer
        // than clock, as the increment scaling below shows.
        long actualClockForPlayer = game.getActualClockForPlayer(getUsername());
        long actualClockForPlayerMs = game.getActualClockForPlayerMs(getUsername());
        if (actualClockForPlayer > 0L) { // if user still has some time, else a timeout is published
            if (game.getGameStatus() == Game.GameStatus.InProgress) { // add the time increment for a game in progress
                // The increment is added to both clocks: an increment of 20 adds 20 to clock and
                // 20 * 100 = 2,000 to clockms.
                actualClockForPlayer += (long) game.getGameTimeConfig().getTimeIncrement();
                actualClockForPlayerMs += (long) game.getGameTimeConfig().getTimeIncrement() * 100;
            }
            // Strings of two characters or fewer are taken as already in the live encoding and
            // sent unchanged.
            if (move.length() > 2) { // move is in coordinate notation
                move = Notation.coord2live(move);
            }
            // Each move takes two characters in the encoded history, so after 10 moves the string
            // should be 20 long; a mismatch is only logged and the move is still sent.
            if (game.getMoveCount() != game.getEncodedMoves().length() / 2) {
                LOG.warn(getClass().getSimpleName() + ": Sequence error: seq=" + game.getMoveCount() +
                        ", encodedMovesLength=" + game.getEncodedMoves().length() +
                        ", gameId=" + game.getId() + ", user=" + getUsername());
            }
            HashMap<String, Object> msgData = new HashMap<>();
            msgData.put("sid", "gserv");
            msgData.put("tid", "Move");
            HashMap<String, Object> moveData = new HashMap<>();
            moveData.put("gid", game.getId());
            moveData.put("uid", getUsername());
            moveData.put("seq", game.getMoveCount());
            moveData.put("clock", actualClockForPlayer);
            moveData.put("clockms", actualClockForPlayerMs);
            moveData.put("move", move);
            if (toggled != null) {
                moveData.put("squared", toggled);
            }
            msgData.put("move", moveData);

            // cancelling previous not-Acked one - if any
            cancelMoveMessageResendingTask(game.getId());
            // Called with the move in live encoding, before the resending task is created and
            // before publishing.
            game.notifyLastMoveSent(move);

            if (criticalActionsResendingEnabled) {
                // initiate move resending task in case no ack received
                MoveMessageResendingTask moveResendingTask = new MoveMessageResendingTask(this, game, move, (Integer) moveData.get("seq"), msgData);
                ConcurrentMap<Long, MoveMessageResendingTask> moveMessageResendingTasks = moveResendingTasks.get();
                if (moveMessageResendingTasks == null) {
                    moveResendingTasks.compareAndSet(null, new ConcurrentHashMap<Long, MoveMessageResendingTask>());
                    moveMessageResendingTasks = moveResendingTasks.get();
                }
                // The previous task for this game was removed just above, so this normally
                // succeeds; if a concurrent call put a task first, that one keeps its place and
                // the new one is never scheduled.
                if (moveMessageResendingTasks.putIfAbsent(game.getId(), moveResendingTask) == null) {
                    MESSAGE_RESENDING_TIMER.schedule(moveResendingTask, MESSAGE_RESENDING_INTERVAL, MESSAGE_RESENDING_INTERVAL);
                } // else one retransmission per game is allowed, so, skip
            }
            // The debug listener gets the move converted back to coordinate notation along with
            // the move count used as "seq".
            if (debugGameListener != null) {
                debugGameListener.onMovePublished(game, game.getMoveCount(), Notation.live2coord(move));
            }

            // The move lag probe records user, game, move and move count for the caller's Period;
            // null clears any earlier probe.
            if (period != null) {
                lastMoveLag.set(new MoveLag(getUsername(), game.getId(), move, game.getMoveCount(), period));
            } else {
                lastMoveLag.set(null);
            }

            publishMessage(ChannelDefinition.UserServices, msgData);
        } else {
            sendTimeout(game);
        }
    }

    /**
     * Carries only the game id. The same cancel, putIfAbsent and schedule steps as makeMove guard
     * against a missing acknowledgement, but here the task is scheduled before the first publish.
     */
    public void sendTimeout(GameImpl game) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "Timeout");
        msgData.put("gid", game.getId());

        // cancelling previous not-Acked one - if any
        cancelTimeoutMessageResendingTask(game.getId());

        // initiate timeout resending task in case no ack received
        if (criticalActionsResendingEnabled) {
            TimeoutMessageResendingTask timeoutResendingTask = new TimeoutMessageResendingTask(this, game, msgData);
            ConcurrentMap<Long, TimeoutMessageResendingTask> timeoutMessageResendingTasks = timeoutResendingTasks.get();
            if (timeoutMessageResendingTasks == null) {
                timeoutResendingTasks.compareAndSet(null, new ConcurrentHashMap<Long, TimeoutMessageResendingTask>());
                timeoutMessageResendingTasks = timeoutResendingTasks.get();
            }
            if (timeoutMessageResendingTasks.putIfAbsent(game.getId(), timeoutResendingTask) == null) {
                MESSAGE_RESENDING_TIMER.schedule(timeoutResendingTask, MESSAGE_RESENDING_INTERVAL, MESSAGE_RESENDING_INTERVAL);
            } // else one retransmission per game is allowed, so, skip
        }

        publishMessage(ChannelDefinition.UserServices, msgData);
        if (debugGameListener != null) {
            debugGameListener.onTimeoutPublished(game);
        }
    }

    /**
     * The enum name becomes the "tid", so an offer to draw and a draw rejection both send "Draw";
     * the rejection adds decline=true.
     */
    public void makeDraw(GameImpl game, String reasonMessage) {
        sendGameEndMessage(game, reasonMessage, GameEndType.Draw, null);
    }

    public void rejectDraw(GameImpl game, String reasonMessage) {
        sendGameEndMessage(game, reasonMessage, GameEndType.Draw, true);
    }

    public void makeResign(GameImpl game, String reasonMessage) {
        sendGameEndMessage(game, reasonMessage, GameEndType.Resign, null);
    }

    public void abortGame(GameImpl game, String reasonMessage) {
        sendGameEndMessage(game, reasonMessage, GameEndType.Abort, null);
    }

    /**
     * Looks the game up in played games, then observed ones; an unknown id is still queried, but
     * without a resending task.
     */
    public void queryGameState(Long gameId, Boolean queryFullGame, Boolean queryGameState) {
        Assert.assertNotNull(gameId);
        GameImpl game = playedGames != null ? playedGames.get(gameId) : null;
        if (game == null && observedGames != null) {
            game = observedGames.get(gameId);
        }
        queryGameState(gameId, game, queryFullGame, queryGameState);
    }

    /**
     * The two flags are optional keys left out when null. Without a game object the request is
     * published once with no resending task, and the debug listener is called with null.
     */
    public void queryGameState(Long gameId, GameImpl game, Boolean queryFullGame, Boolean queryGameState) {
        Assert.assertNotNull(gameId);
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "QueryGameState");
        msgData.put("gid", gameId);
        if (queryFullGame != null) {
            msgData.put("fullgame", queryFullGame);
        }
        if (queryGameState != null) {
            msgData.put("gamestate", queryGameState);
        }

        if (game != null) {
            // cancelling previous not-Acked one - if any
            cancelQueryGameStateMessageResendingTask(game.getId());

            if (criticalActionsResendingEnabled) {
                // initiate query resending task in case no ack received
                QueryGameStateMessageResendingTask queryGameStateResendingTask = new QueryGameStateMessageResendingTask(this, game, msgData);
                ConcurrentMap<Long, QueryGameStateMessageResendingTask> queryGameStateMessageResendingTasks = queryGameStateResendingTasks.get();
                if (queryGameStateMessageResendingTasks == null) {
                    queryGameStateResendingTasks.compareAndSet(null, new ConcurrentHashMap<Long, QueryGameStateMessageResendingTask>());
                    queryGameStateMessageResendingTasks = queryGameStateResendingTasks.get();
                }
                if (queryGameStateMessageResendingTasks.putIfAbsent(game.getId(), queryGameStateResendingTask) == null) {
                    MESSAGE_RESENDING_TIMER.schedule(queryGameStateResendingTask, MESSAGE_RESENDING_INTERVAL, MESSAGE_RESENDING_INTERVAL);
                } // else one retransmission per game is allowed, so, skip
            }
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
        if (debugGameListener != null) {
            debugGameListener.onQueryGameStatePublished(game);
        }
    }

    public void queryGameArchive(String username) {
        Assert.assertNotNull(username);
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "QueryGameArchive");
        msgData.put("uid", username);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Exactly one of newClockValue and clockAdjustment must be non-null: != between the two null
     * tests acts as exclusive or, so (5, null) passes while (5, 3) and (null, null) fail. Both
     * keys are still put, one of them null.
     */
    public void adjustClocks(Long gameId, String playerName, Integer newClockValue, Integer clockAdjustment) {
        Assert.assertNotNull(gameId);
        Assert.assertNotNull(playerName);
        Assert.assertTrue((newClockValue != null) != (clockAdjustment != null));
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "AdjustClocks");
        msgData.put("gid", gameId);
        msgData.put("uid", playerName);
        msgData.put("clock", newClockValue);
        msgData.put("adjustclock", clockAdjustment);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }


    public void exitGame(Game game) {
        // Unsubscribes the game channel and both of its chat rooms, drops the game from played
        // games and, if it is not over, marks it Inactivated.
        SubscriptionIdImpl gsid = createSubscriptionId(ChannelDefinition.Games, null, game.getId().toString());
        unsubscribe(gsid);

        // playedGames is read without a null check, so it must already have been created by
        // notifyPlayedGameStarted.
        playedGames.remove(game.getId());

        // The ChatImpl objects are built only to derive the player and observer room ids; they are
        // not stored.
        ChatImpl playerChat = ChatImpl.createChatForGame(game, UserRoleEnum.Player, this);
        ChatImpl observerChat = ChatImpl.createChatForGame(game, UserRoleEnum.Observer, this);
        String playerChatId = playerChat.getId();
        String observerChatId = observerChat.getId();
        unsubscribe(createSubscriptionId(ChannelDefinition.Chats, null, playerChatId));
        unsubscribe(createSubscriptionId(ChannelDefinition.Chats, null, observerChatId));
        notifyChatExited(playerChatId);
        notifyChatExited(observerChatId);

        if (!game.isGameOver() && game instanceof GameImpl) {
            ((GameImpl) game).setGameStatus(Game.GameStatus.Inactivated);
        }
    }

    /**
     * Only subscribes to the game channel; observedGames is filled separately through
     * notifyObservedGameStarted.
     */
    public void observeGame(Long gameId) {
        SubscriptionIdImpl gsid = createSubscriptionId(ChannelDefinition.Games, null, gameId.toString());
        subscribe(gsid);
    }

    public void observe(String username) {
        doGameObserveAction(username, "Observe");
    }

    /**
     * Works from the id alone: room ids come from gameIdToRoomId, so no Game object is needed to
     * leave both chat rooms.
     */
    public void unobserveGame(Long gameId) {
        SubscriptionIdImpl gsid = createSubscriptionId(ChannelDefinition.Games, null, gameId.toString());
        unsubscribe(gsid);
        if (observedGames != null) {
            observedGames.remove(gameId);
        }
        String playerChatId = ChatImpl.gameIdToRoomId(gameId, UserRoleEnum.Player);
        String observerChatId = ChatImpl.gameIdToRoomId(gameId, UserRoleEnum.Observer);
        unsubscribe(createSubscriptionId(ChannelDefinition.Chats, null, playerChatId));
        unsubscribe(createSubscriptionId(ChannelDefinition.Chats, null, observerChatId));
        notifyChatExited(playerChatId);
        notifyChatExited(observerChatId);
    }

    public void follow(String username) {
        doGameObserveAction(username, "Follow");
    }

    public void unfollow(String username) {
        doGameObserveAction(username, "Unfollow");
    }

    /**
     * A null rating class is sent as "friend" instead of a code; queryForTopGames sends the same
     * request with list=true added.
     */
    public void observeTopGame(GameRatingClass gameRatingClass) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "Top");
        msgData.put("from", getUsername());
        msgData.put("type", gameRatingClass == null ? "friend" : gameRatingClass.getCode());
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void queryForTopGames(GameRatingClass gameRatingClass) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "Top");
        msgData.put("from", getUsername());
        msgData.put("type", gameRatingClass == null ? "friend" : gameRatingClass.getCode());
        msgData.put("list", true);
        LogDebug.debug("queryForTopGames: msg=" + msgData);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void requestGameComputerAnalysis(Long gameId) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", "RequestComputerAnalysis");
        msgData.put("gid", gameId);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Subscribes first and then records the chat in enteredChats; exitChat reverses both steps.
     */
    public void enterChat(Chat chat) {
        SubscriptionIdImpl sid = createSubscriptionId(ChannelDefinition.Chats, null, chat.getId());
        subscribe(sid);
        notifyChatEntered(chat);
    }

    public void exitChat(Chat chat) {
        SubscriptionIdImpl sid = createSubscriptionId(ChannelDefinition.Chats, null, chat.getId());
        unsubscribe(sid);
        notifyChatExited(chat.getId());
    }

    public void disableChat(Chat chat) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "cserv");
        msgData.put("tid", "DisableChat");
        msgData.put("id", chat.getId());
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void sendChatMessage(Chat chat, String message) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "cserv");
        msgData.put("tid", "Chat");
        msgData.put("id", chat.getId());
        msgData.put("txt", message);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void removeChatMessage(Chat chat, Long messageId) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "cserv");
        msgData.put("tid", "RemoveText");
        msgData.put("id", chat.getId());
        msgData.put("txtid", messageId);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * When chat is null the "id" key is left out and the request names only the message author.
     */
    public void removeUserChatMessages(Chat chat, User messageAuthor) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "cserv");
        msgData.put("tid", "RemoveTextArchive");
        msgData.put("to", messageAuthor.getUsername());
        if (chat != null) {
            msgData.put("id", chat.getId());
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Only inviting needs no existing chat id; cancel, accept, reject and remove require a chat
     * with an id, and accept and reject also carry an rsvp flag.
     */
    public void inviteToPrivateChat(Chat chat, String whom) {
        doPrivateChatAction(chat, whom, "invite", "ChatRequest", false, null);
    }

    public void cancelPrivateChatInvitation(Chat chat, String whom) {
        doPrivateChatAction(chat, whom, "cancel", "CancelChatRequest", true, null);
    }

    public void acceptPrivateChatInvitation(Chat chat, String whom) {
        doPrivateChatAction(chat, whom, "accept", "ChatRsvp", true, true);
    }

    public void rejectPrivateChatInvitation(Chat chat, String whom) {
        doPrivateChatAction(chat, whom, "reject", "ChatRsvp", true, false);
    }

    public void removeFromPrivateChat(Chat chat, String whom) {
        doPrivateChatAction(chat, whom, "remove", "ChatRemove", true, null);
    }

    /**
     * Both arguments are checked before any message is built; the role is sent as its code.
     */
    public void requestVoiceKey(Chat chat, VoiceRole role) {
        if (chat == null) {
            throw new NullPointerException("Chat is null");
        }
        if (role == null) {
            throw new NullPointerException("VoiceRole is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "cserv");
        msgData.put("tid", "RequestVoiceKey");
        msgData.put("id", chat.getId());
        msgData.put("role", role.getCode());
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void requestPublicChatInfo() {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "cserv");
        msgData.put("tid", "QueryPublicRoomInfo");
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The message type's toString becomes the "tid"; target, text and period are sent even when
     * null.
     */
    public void sendAdminMessage(LiveChessClient.AdminMessageType messageType, String targetedUsername, String message, Long period) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "mserv");
        msgData.put("tid", messageType.toString());
        msgData.put("to", targetedUsername);
        msgData.put("txt", message);
        msgData.put("period", period);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The role is checked on this side before anything is sent; the staff-only operations below
     * follow the same pattern with isStaff.
     */
    public void sendAnnounceMessage(String message) {
        if (!isModerator()) {
            throw new UnsupportedOperationException("The Announce operation is supported for moderators only. User " +
                    getUsername() + " is not a moderator");
        }

        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "aserv");
        msgData.put("tid", "Announce");
        msgData.put("txt", message);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void sendServerShutdownAlert(int minutes) {
        if (!isStaff()) {
            throw new UnsupportedOperationException("The Shutdown operation is supported for staff users only. User " +
                    getUsername() + " is not a staff member");
        }

        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "mserv");
        msgData.put("tid", "Shutdown");
        msgData.put("minutes", minutes);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void enableMaintenance(boolean enabled) {
        if (!isStaff()) {
            throw new UnsupportedOperationException("The Maintenance operation is supported for staff users only. User " +
                    getUsername() + " is not a staff member");
        }

        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "mserv");
        msgData.put("tid", "Maintenance");
        msgData.put("on", enabled);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void setHotConfigProperty(String propertyName, String value) {
        if (!isStaff()) {
            throw new UnsupportedOperationException("The SetHotConfigProperty operation is supported for staff users only. User " +
                    getUsername() + " is not a staff member");
        }

        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "mserv");
        msgData.put("tid", "HotConfig");
        msgData.put("property", propertyName);
        msgData.put("value", value);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void sendErrorMessage(String errorType, String message) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "ClientError");
        msgData.put("errortype", errorType);
        msgData.put("error", message);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The title must be non-null and non-empty. Each optional property is added only when
     * non-null, so absent values are left out of the message rather than sent as null.
     */
    public void startExamineBoard(ExamineBoard board) {
        if (board.getTitle() == null || board.getTitle().length() == 0) {
            throw new IllegalArgumentException("Cannot create untitled Examine Board");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "Examine");
        msgData.put("title", board.getTitle());
        if (board.isPrivate() != null) {
            msgData.put("private", board.isPrivate());
        }
        if (board.isPresented() != null) {
            msgData.put("presented", board.isPresented());
        }
        if (board.getRequiredMembershipLevel() != null) {
            msgData.put("minml", board.getRequiredMembershipLevel());
        }
        if (board.getInitPos() != null) {
            msgData.put("initpos", board.getInitPos());
        }
        if (board.getMoves() != null) {
            msgData.put("moves", board.getMoves());
        }
        if (board.getCurrentPly() != null) {
            msgData.put("ply", board.getCurrentPly());
        }
        if (board.getSquares() != null) {
            msgData.put("squaresadd", board.getSquares());
        }
        if (board.getArrows() != null) {
            msgData.put("arrowsadd", board.getArrows());
        }
        if (board.isRulesEnabled() != null) {
            msgData.put("rules", board.isRulesEnabled());
        }
        if (board.isResetAllowedForStudents() != null) {
            msgData.put("resetallowed", board.isResetAllowedForStudents());
        }
        if (board.isFlipped() != null) {
            msgData.put("flip", board.isFlipped());
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }


    /**
     * The archive flag chooses between the "ExamineArchiveGame" and "ExamineGame" request types
     * for the same game id.
     */
    public void startExamineBoard(Long gameId, boolean archive) {
        if (gameId == null) {
            throw new NullPointerException("gameId must not be null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", archive ? "ExamineArchiveGame" : "ExamineGame");
        msgData.put("gid", gameId);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Subscribing is all that observing takes; the board enters examineBoards only through
     * notifyExamineBoardEntered.
     */
    public void observeExamineBoard(Long examineBoardId) {
        if (examineBoardId == null) {
            throw new NullPointerException("Cannot observe unidentified Examine Board");
        }
        doSubscribeExamineBoard(examineBoardId);
    }

    /**
     * Unsubscribes from both the board channel and the board's chat room before dropping the board
     * from the map.
     */
    public void exitExamineBoard(Long examineBoardId) {
        if (examineBoardId == null) {
            throw new NullPointerException("Cannot exit unidentified Examine Board");
        }
        doUnsubscribeExamineBoard(examineBoardId);
        if (examineBoards != null) {
            examineBoards.remove(examineBoardId);
        }
    }

    /**
     * Only non-null arguments become keys, so one call can change any subset of the board's setup;
     * the results are copied into a new list before being put.
     */
    public void setupExamineBoard(ExamineBoard board, String title, Boolean presented, Integer requiredMembershipLevel,
                                  Boolean rulesEnabled, Boolean resetAllowedForStudents, Boolean flipped,
                                  String initPos, String pgn, List<String> results) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "ExamineAction");
        msgData.put("id", board.getId());
        if (title != null) {
            msgData.put("title", title);
        }
        if (presented != null) {
            msgData.put("presented", presented);
        }
        if (requiredMembershipLevel != null) {
            msgData.put("minml", requiredMembershipLevel);
        }
        if (rulesEnabled != null) {
            msgData.put("rules", rulesEnabled);
        }
        if (resetAllowedForStudents != null) {
            msgData.put("resetallowed", resetAllowedForStudents);
        }
        if (flipped != null) {
            msgData.put("flip", flipped);
        }
        if (initPos != null) {
            msgData.put("initpos", initPos);
        }
        if (pgn != null) {
            msgData.put("pgn", pgn);
        }
        if (results != null) {
            List<String> jsonResults = new ArrayList<>();
            for (String result : results) {
                jsonResults.add(result);
            }
            msgData.put("results", jsonResults);
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Shares the "ExamineAction" request type with the other setup calls; moves and ply are each
     * optional.
     */
    public void makeMovesOnExamineBoard(ExamineBoard board, String moves, Integer currentPly) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "ExamineAction");
        msgData.put("id", board.getId());
        if (moves != null) {
            msgData.put("moves", moves);
        }
        if (currentPly != null) {
            msgData.put("ply", currentPly);
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Additions and removals travel as separate optional keys, so one call can do either or both;
     * the arrow variant below follows the same layout.
     */
    public void setupExamineBoardSquares(ExamineBoard board, String squaresToBeAdded, String squaresToBeRemoved) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "ExamineAction");
        msgData.put("id", board.getId());
        if (squaresToBeAdded != null) {
            msgData.put("squaresadd", squaresToBeAdded);
        }
        if (squaresToBeRemoved != null) {
            msgData.put("squaresremove", squaresToBeRemoved);
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void setupExamineBoardArrows(ExamineBoard board, String arrowsToBeAdded, String arrowsToBeRemoved) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "ExamineAction");
        msgData.put("id", board.getId());
        if (arrowsToBeAdded != null) {
            msgData.put("arrowsadd", arrowsToBeAdded);
        }
        if (arrowsToBeRemoved != null) {
            msgData.put("arrowsremove", arrowsToBeRemoved);
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void grantExamineBoardRole(ExamineBoard board, String username, ExamineRole newUserRole) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        if (username == null) {
            throw new NullPointerException("Username is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "ExamineRole");
        msgData.put("id", board.getId());
        msgData.put("uid", username);
        // The role is sent as its enum name in lower case; a null role leaves the key out.
        if (newUserRole != null) {
            msgData.put("role", newUserRole.toString().toLowerCase());
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The mute flag is always sent; the user and each group flag are added only when given, so one
     * call can target one user, several groups or both.
     */
    public void sendExamineMuteMessage(ExamineBoard board, boolean mute, String username, Boolean all, Boolean allStudents, Boolean allObservers, Boolean allBasicMembers) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "ExamineMute");
        msgData.put("id", board.getId());
        msgData.put("mute", mute);
        if (username != null) {
            msgData.put("uid", username);
        }
        if (all != null) {
            msgData.put("all", all);
        }
        if (allStudents != null) {
            msgData.put("allstudents", allStudents);
        }
        if (allObservers != null) {
            msgData.put("allobservers", allObservers);
        }
        if (allBasicMembers != null) {
            msgData.put("allbasics", allBasicMembers);
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void inviteUserToExamineBoard(ExamineBoard board, String username) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        if (username == null) {
            throw new NullPointerException("Username is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "ExamineInvite");
        msgData.put("id", board.getId());
        msgData.put("uid", username);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void cancelUserInvitationToExamineBoard(ExamineBoard board, String username) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        if (username == null) {
            throw new NullPointerException("Username is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "CancelExamineInvite");
        msgData.put("id", board.getId());
        msgData.put("uid", username);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The RSVP is published first; only an acceptance then subscribes to the board channel.
     */
    public void acceptOrRejectInvitationToExamineBoard(ExamineBoard board, boolean accept) {
        if (board == null) {
            throw new NullPointerException("Examine Board is null");
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "ExamineRsvp");
        msgData.put("id", board.getId());
        msgData.put("rsvp", accept);
        publishMessage(ChannelDefinition.UserServices, msgData);
        if (accept) {
            observeExamineBoard(board.getId());
        }
    }

    /**
     * Passes the stored board if there is one; unlike game-state queries, no resending task is
     * created for boards.
     */
    public void queryExamineBoardState(Long examineBoardId, Boolean requestFullExamineBoard, Boolean requestExamineBoardState) {
        Assert.assertNotNull(examineBoardId);
        queryExamineBoardState(examineBoardId, examineBoards != null ? examineBoards.get(examineBoardId) : null,
                requestFullExamineBoard, requestExamineBoardState);
    }

    public void queryExamineBoardState(Long examineBoardId, ExamineBoardImpl board, Boolean requestFullExamineBoard, Boolean requestExamineBoardState) {
        Assert.assertNotNull(examineBoardId);
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "eserv");
        msgData.put("tid", "QueryExamineBoardState");
        msgData.put("id", examineBoardId);
        if (requestFullExamineBoard != null) {
            msgData.put("fullexamineboard", requestFullExamineBoard);
        }
        if (requestExamineBoardState != null) {
            msgData.put("examineboardstate", requestExamineBoardState);
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Every required field is asserted before the message is built; titled, minimum players and
     * the rating bounds are optional keys.
     */
    public void scheduleTournament(Tournament tournament) {
        Assert.assertNotNull(tournament.getTitle());
        Assert.assertFalse(tournament.getTitle().length() == 0);
        Assert.assertNotNull(tournament.getStartTime());
        Assert.assertNotNull(tournament.getTimeConfig());
        Assert.assertNotNull(tournament.getTimeConfig().getBaseTime());
        Assert.assertNotNull(tournament.getTimeConfig().getTimeIncrement());
        Assert.assertNotNull(tournament.getRequiredMembershipLevel());
        Assert.assertNotNull(tournament.getMaxPlayers());
        Assert.assertNotNull(tournament.getTotalRounds());
        Assert.assertNotNull(tournament.getRated());
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "tserv");
        msgData.put("tid", "ScheduleTournament");
        msgData.put("name", tournament.getTitle());
        // The start time is sent as text in the "yyyy.MM.dd HH:mm:ss" pattern rather than as a
        // number.
        msgData.put("starttime", DateTimeUtils.fromDateTime(tournament.getStartTime(), "yyyy.MM.dd HH:mm:ss"));
        msgData.put("basetime", tournament.getTimeConfig().getBaseTime());
        msgData.put("timeinc", tournament.getTimeConfig().getTimeIncrement());
        msgData.put("minml", tournament.getRequiredMembershipLevel());
        msgData.put("maxplayers", tournament.getMaxPlayers());
        msgData.put("rounds", tournament.getTotalRounds());
        msgData.put("rated", tournament.getRated());
        if (tournament.getTitled() != null) {
            msgData.put("titled", tournament.getTitled());
        }
        if (tournament.getMinPlayers() != null) {
            msgData.put("minplayers", tournament.getMinPlayers());
        }
        if (tournament.getMinRating() != null) {
            msgData.put("minrating", tournament.getMinRating());
        }
        if (tournament.getMaxRating() != null) {
            msgData.put("maxrating", tournament.getMaxRating());
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void cancelTournament(Long tournamentId) {
        Assert.assertNotNull(tournamentId);
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "tserv");
        msgData.put("tid", "CancelTournament");
        msgData.put("id", tournamentId);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void joinTournament(Long tournamentId) {
        Assert.assertNotNull(tournamentId);
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "tserv");
        msgData.put("tid", "JoinTournament");
        msgData.put("id", tournamentId);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void withdrawFromTournament(Long tournamentId) {
        Assert.assertNotNull(tournamentId);
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "tserv");
        msgData.put("tid", "WithdrawFromTournament");
        msgData.put("id", tournamentId);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Entering and exiting a tournament only change the channel subscription; they send no
     * request.
     */
    public void enterTournament(Long tournamentId) {
        Assert.assertNotNull(tournamentId);
        doSubscribeTournament(tournamentId);
    }

    public void exitTournament(Long tournamentId) {
        Assert.assertNotNull(tournamentId);
        doUnsubscribeTournament(tournamentId);
    }

    public void queryTournamentState(Long tournamentId) {
        Assert.assertNotNull(tournamentId);
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "tserv");
        msgData.put("tid", "QueryTournamentState");
        msgData.put("id", tournamentId);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Subscribes to the same tournament channel as enterTournament; unobserveTournament also
     * leaves the tournament's chat room, which exitTournament does not.
     */
    public void observeTournament(Long tournamentId) {
        Assert.assertNotNull(tournamentId);
        SubscriptionIdImpl tsid = createSubscriptionId(ChannelDefinition.Tournaments, null, tournamentId.toString());
        subscribe(tsid);
    }

    public void unobserveTournament(Long tournamentId) {
        Assert.assertNotNull(tournamentId);
        SubscriptionIdImpl tsid = createSubscriptionId(ChannelDefinition.Tournaments, null, tournamentId.toString());
        unsubscribe(tsid);
        String tournamentChatId = ChatImpl.tournamentIdToRoomId(tournamentId);
        unsubscribe(createSubscriptionId(ChannelDefinition.Chats, null, tournamentChatId));
        notifyChatExited(tournamentChatId);
    }

    public void pingHttp(String host, int port, String uri, PingListener listener) {
        pingHttp(host, port, uri, "http://" + host + ":" + port + uri, listener);
    }

    /**
     * The listener is also stored as pingListener, which notifyCometdPinged uses later. Only a 200
     * status counts as a ping; other statuses and setup exceptions are reported as errors, or
     * logged when no listener is given.
     */
    public void pingHttp(String host, int port, String uri, String url, final PingListener listener) {
        pingListener = listener;

        // Taken before the exchange is built, so the reported lag includes building and queueing
        // it, not only the network round trip.
        final long startedAt = System.currentTimeMillis();

        try {
            ContentExchange exchange = new ContentExchange(true) {
                @Override
                protected void onResponseComplete() throws IOException {
                    int status = getResponseStatus();
                    if (status == 200) {
                        long endedAt = System.currentTimeMillis();
                        // For example, a start at 5,000 ms and completion at 5,120 ms reports a
                        // lag of 120.
                        long lag = endedAt - startedAt;

                        if (listener != null) {
                            listener.onHttpPinged(lag);
                        } else {
                            LogInfo.info("HTTP-Ping: Server pinged: " + endedAt + ", lag=" + lag + "ms");
                        }
                    } else {
                        if (listener != null) {
                            listener.onHttpPingError("HTTP-Ping Error: status=" + status);
                        } else {
                            Constants.LOG.error("HTTP-Ping Error: status=" + status);
                        }
                    }
                }
            };
            exchange.setMethod("GET");
            exchange.setAddress(new Address(host, port));
            exchange.setURI(uri);
            exchange.setURL(url);
            // The shared client is fetched only when none is stored yet, and is then kept in the
            // field for later calls.
            if (httpClient == null) {
                httpClient = HttpClientProvider.getHttpClient();
            }
            httpClient.send(exchange);
        } catch (Exception x) {
            if (listener != null) {
                listener.onHttpPingError("HTTP-Ping Error: exception=" + x.getClass().getSimpleName() + ", message=" + x.getMessage());
                LOG.error("HTTP-Ping Error: ", x);
            } else {
                LOG.error("HTTP-Ping Error: ", x);
            }
        }
    }

    /**
     * Stores the listener, stamps the time and publishes an empty map on the Pings channel; the
     * stamp is set before publishing so a reply cannot arrive before it.
     */
    public void pingCometd(Period pingLag, PingListener listener) {
        this.pingListener = listener;
        cometdPingedAt = System.currentTimeMillis();
        HashMap<String, Object> msgData = new HashMap<>();

        if (pingLag != null) {
            lastCometdPingLag.set(new PingLag(pingLag));
        } else {
            lastCometdPingLag.set(null);
        }

        publishMessage(ChannelDefinition.Pings, msgData);
    }

    @Override
    protected String doToString() {
        // Reports map sizes, or a text marker when a map has not been created yet.
        StringBuilder rv = new StringBuilder();
        rv.append("authKey=").append(authKey);
        rv.append(", ").append(super.doToString());
        rv.append(", playedGames.count=");
        if (playedGames != null) {
            rv.append(playedGames.size());
        } else {
            rv.append("no playedGames");
        }
        rv.append(", enteredChats.count=");
        if (enteredChats != null) {
            rv.append(enteredChats.size());
        } else {
            rv.append("no chats");
        }
        return rv.toString();
    }

    @Override
    public String toShortString() {
        StringBuilder rv = new StringBuilder(getClass().getSimpleName());
        rv.append("{authKey=").append(authKey);
        rv.append(", username=").append(getUsername());
        rv.append(", ratings=").append(getRatings());
        rv.append("}");
        return rv.toString();
    }

    /**
     * Locks on this, as resubscribeAll does, while setting LoggingIn, building the client if none
     * exists and starting the handshake. A LiveChessClientException is rethrown unchanged and any
     * other exception is wrapped.
     */
    protected void doLogin() throws LiveChessClientException {
        try {
            synchronized (this) {
                state = ClientState.LoggingIn;
                initBayeuxClient();
                bayeuxClient.handshake();
            }
        } catch (LiveChessClientException x) {
            throw x;
        } catch (Exception x) {
            throw new LiveChessClientException("User login error: " + x.getMessage(), x);
        }
    }

    /**
     * Fetches the auth URL, joins its lines without separators, parses the key and continues with
     * doLogin(). Each failure aborts any client already built and throws: IOException with
     * AUTH_URL_FAILED, other exceptions with UNKNOWN, and LiveChessClientException unchanged, such
     * as PASSWORD_FAILED from parseLoginResult.
     */
    protected void doLogin(String authUrl) throws LiveChessClientException {
        String urlString = null;

        try {
            StringBuilder result = new StringBuilder();
            // authUrl is a Formatter pattern receiving the username and then the UTF-8 URL-encoded
            // password, so a password "a b&c" is inserted as "a+b%26c".
            urlString = new Formatter().format(authUrl, getUsername(), URLEncoder.encode(password, "UTF-8")).toString();
            URL url = new URL(urlString);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            in.close();
            this.authKey = parseLoginResult(result);
            doLogin();
        } catch (IOException x) {
            LiveChessClientException xx = new LiveChessClientException("User login error: " + x.getMessage(), x);
            xx.setFailureDetails(FailureDetails.AUTH_URL_FAILED);
            // the formatted URL carries the password, so only the URL template is logged
            LOG.warn("SUI-CON: doLogin(String authUrl): IOException: authUrl=" + authUrl, x);
            if (bayeuxClient != null) {
                try {
                    bayeuxClient.abort();
                } catch (Exception e) {
                    LOG.warn("SUI-CON: doLogin(String authUrl): BayeuxClient stopping error: authUrl=" + authUrl, e);
                }
            }
            throw xx;
        } catch (LiveChessClientException x) {
            LOG.warn("SUI-CON: doLogin(String authUrl): LiveChessClientException: authUrl=" + authUrl, x);
            if (bayeuxClient != null) {
                try {
                    bayeuxClient.abort();
                } catch (Exception e) {
                    LOG.warn("SUI-CON: doLogin(String authUrl): BayeuxClient stopping error: authUrl=" + authUrl, e);
                }
            }
            throw x;
        } catch (Exception x) {
            LOG.warn("SUI-CON: doLogin(String authUrl): " + x.getClass().getName() + ": authUrl=" + authUrl, x);
            LiveChessClientException xx = new LiveChessClientException("User login error: " + x.getMessage(), x);
            xx.setFailureDetails(FailureDetails.UNKNOWN);
            if (bayeuxClient != null) {
                try {
                    bayeuxClient.abort();
                } catch (Exception e) {
                    LOG.warn("SUI-CON: doLogin(String authUrl): BayeuxClient stopping error: authUrl=" + authUrl, e);
                }
            }
            throw xx;
        }
    }

    public static String parseLoginResult(String result) {
        return parseLoginResult(new StringBuilder(result));
    }

    /**
     * The response must start with "Error+" or "Success+". After "Success+" the key is the text
     * following the third colon, cut at the next colon if any: "Success+u:v:w:KEY:x" gives "KEY".
     * Fewer than three colons, or no leading "Success+", is wrapped as a parse failure with
     * UNKNOWN.
     */
    protected static String parseLoginResult(StringBuilder result) throws LiveChessClientException {
        int index = result.indexOf("Error+");
        // Only "Error+" at position 0 counts. This throw sits outside the try below, so it keeps
        // PASSWORD_FAILED instead of being rewrapped as UNKNOWN.
        if (index == 0) {
            // Everything after the six-character prefix becomes the message: "Error+Bad" yields
            // "Login error: Bad".
            LiveChessClientException x = new LiveChessClientException("Login error: " + result.substring("Error+".length() + index));
            x.setFailureDetails(FailureDetails.PASSWORD_FAILED);
            throw x;
        }
        try {
            index = result.indexOf("Success+");
            if (index != 0) {
                throw new ParseException("Expected token not found", 0);
            }
            int i;
            // Each pass looks for the next colon after the current index; if one is missing the
            // index becomes -1 and the loop stops early.
            for (i = 0; i < 3 && index >= 0; i++) { // the auth key follows the third colon
                index = result.indexOf(":", index + 1);
            }
            if (index < 0) {
                throw new ParseException("Expected token not found", index);
            }
            String authKey = result.substring(index + 1);
            index = authKey.indexOf(":");
            if (index > 0) {
                authKey = authKey.substring(0, index);
            }
            return authKey;
        } catch (Exception x) {
            LiveChessClientException xx = new LiveChessClientException("Login error, unable to parse response: ", x);
            xx.setFailureDetails(FailureDetails.UNKNOWN);
            throw xx;
        }
    }

    /**
     * idleTime is divided by 100 with truncation before sending: 30,000 becomes 300, and 30,050
     * also becomes 300.
     */
    protected void notifyOnIdle(long idleTime) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "Idle");
        msgData.put("idletimeout", idleTime / 100L);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void queryLagInfo(String targetUser) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "QueryLagInfo");
        msgData.put("uid", targetUser);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Every setting is sent on each save, null values included, as one nested "settings" map
     * inside the request.
     */
    public void saveSettings(UserSettings settings) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "SaveSettings");
        Map<String, Object> settingsMap = new HashMap<>();
        msgData.put("settings", settingsMap);
        settingsMap.put("pieces", settings.getPieceStyle());
        settingsMap.put("board", settings.getBoardColor());
        settingsMap.put("size", settings.getBoardSize());
        settingsMap.put("flip", settings.isFlipBoard());
        settingsMap.put("coord", settings.isShowCoords());
        settingsMap.put("outsidecoord", settings.isOutsideCoords());
        settingsMap.put("hl", settings.isHighlightLastMoves());
        settingsMap.put("pre", settings.isPremoveEnabled());
        settingsMap.put("multi", settings.isPlayMultipleGames());
        settingsMap.put("challenge", settings.getAllowChallengesFrom());
        settingsMap.put("chatrequest", settings.getAllowChatRequestFrom());
        settingsMap.put("autoqueen", settings.isAutoQueen());
        settingsMap.put("sounds", settings.isSoundsEnabled());
        settingsMap.put("config", settings.getWindowConfig());
        settingsMap.put("neverchat", settings.isNeverChat());
        settingsMap.put("seekpresetindex", settings.getSeekPresetIndex());
        settingsMap.put("seekbasetime", settings.getSeekBaseTime());
        settingsMap.put("seekincrement", settings.getSeekIncrement());
        settingsMap.put("seekminrating", settings.getSeekMinRating());
        settingsMap.put("seekmaxrating", settings.getSeekMaxRating());
        settingsMap.put("seekcolor", settings.getSeekColor());
        settingsMap.put("seekrated", settings.getSeekRated());
        settingsMap.put("seekfiltermintime", settings.getSeekFilterMinTime());
        settingsMap.put("seekfiltermaxtime", settings.getSeekFilterMaxTime());
        settingsMap.put("seekfilterminrating", settings.getSeekFilterMinRating());
        settingsMap.put("seekfiltermaxrating", settings.getSeekFilterMaxRating());
        settingsMap.put("seekfilterpremiumonly", settings.getSeekFilterPremiumOnly());
        settingsMap.put("seekfilterratedonly", settings.getSeekFilterRatedOnly());
        settingsMap.put("seekfiltergametype", settings.getSeekFilterGameType());
        settingsMap.put("seekfilterhidecomputers", settings.getSeekFilterHideComputers());
        settingsMap.put("seekgraph", settings.getSeekGraph());
        settingsMap.put("layout", settings.getLayout());
        settingsMap.put("challengeminrating", settings.getChallengeMinRating());
        settingsMap.put("challengemaxrating", settings.getChallengeMaxRating());
        settingsMap.put("challengealert", settings.getChallengeAlert());
        settingsMap.put("friendalert", settings.getFriendAlert());
        settingsMap.put("eventannouncement", settings.getEventAnnouncement());

        settingsMap.put("layoutconfig", settings.getLayoutConfig());
        settingsMap.put("tabsconfig", settings.getTabsConfig());
        settingsMap.put("autotop", settings.getAutoTop());

        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The friend-status and friend-list requests carry no arguments beyond "sid" and "tid" and are
     * logged at debug level with the message.
     */
    public void subscribeToFriendStatusEvents() {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "SubscribeToFriendStatuses");
        LogDebug.debug("SubscribeToFriendStatuses: username=" + getUsername() + ", msg=" + msgData);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void unsubscribeFromFriendStatusEvents() {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "UnsubscribeFromFriendStatuses");
        LogDebug.debug("UnsubscribeFromFriendStatuses: username=" + getUsername() + ", msg=" + msgData);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    public void queryFriendList() {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", "QueryFriendList");
        LogDebug.debug("QueryFriendList: username=" + getUsername() + ", msg=" + msgData);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Null data is ignored. The client field and the flag are each read once, so a concurrent
     * logout cannot null the client between the check and the call; with no client or publishing
     * disabled, the message is dropped without error.
     */
    protected void publishMessage(ChannelDefinition channel, Map<String, Object> messageData) {
        if (messageData != null) {
            BayeuxClientImpl bayeuxClient = this.bayeuxClient;
            boolean messagePublishingEnabled = this.messagePublishingEnabled;
            if (bayeuxClient != null && messagePublishingEnabled) {
                bayeuxClient.publish(channel.getChannelId(), messageData);
            }
        }
    }

    /**
     * Same rules as the overload above, but publishes on the subscription's full channel id, which
     * is how doSubscribe sends join messages.
     */
    protected void publishMessage(SubscriptionIdImpl subscriptionId, Map<String, Object> messageData) {
        if (messageData != null) {
            BayeuxClientImpl bayeuxClient = this.bayeuxClient;
            boolean messagePublishingEnabled = this.messagePublishingEnabled;
            if (bayeuxClient != null && messagePublishingEnabled) {
                bayeuxClient.publish(subscriptionId.getFullChannelId(), messageData);
            }
        }
    }

    /**
     * Does nothing when a client already exists. Each configuration becomes a transport; the first
     * one built is primary with its URL, the rest are secondary in order, and configurations that
     * yield none are logged. No usable transport at all ends in a NullPointerException.
     */
    protected void initBayeuxClient() {
        if (this.bayeuxClient == null) {
            // Read once into a local so the whole loop uses the same list even if login stores a
            // new one meanwhile.
            List<? extends ConnectionConfiguration> connectionConfigurations = this.connectionConfigurations; // use local copy
            if (connectionConfigurations == null || connectionConfigurations.isEmpty()) {
                throw new IllegalStateException("No Connection Configurations provided");
            }
            ClientTransport primaryClientTransport = null;
            String primaryURL = null;
            Set<ClientTransport> secondaryClientTransports = new LinkedHashSet<>();
            for (ConnectionConfiguration conConf : connectionConfigurations) {
                ClientTransport cometdClientTransport = null;

                com.dorvolio.live.client.ClientTransport clientTransport = conConf.getClientTransport();
                String url = conConf.getURL();
                Map<String, Object> options = new HashMap<>();
                // Every transport gets the configuration's maximum network delay; WebSocket
                // transports add three more options below.
                options.put("maxNetworkDelay", conConf.getMaxNetworkDelay());

                switch (clientTransport) {
                    case HTTP:
                    case HTTPS:
                        // The first HTTP client found is kept for all HTTP and HTTPS transports,
                        // and a client already obtained, for example by pingHttp, takes precedence
                        // over the configuration's.
                        if (httpClient == null) {
                            httpClient = ((HttpConnectionConfiguration) conConf).getHttpClient();
                        }
                        if (clientTransport == com.dorvolio.live.client.ClientTransport.HTTP) {
                            cometdClientTransport = new LongPollingTransport(url, options, httpClient);
                        } else {
                            cometdClientTransport = new SslLongPollingTransport(url, options, httpClient);
                        }
                        break;
                    case WS:
                    case WSS:
                        if (initSharedWSClientFactory()) { // true if the factory is already or has been created successfully
                            // When the shared factory cannot be started, no transport is built and
                            // the configuration is logged as an initialization error below.
                            WebSocketConnectionConfiguration wsConConf = (WebSocketConnectionConfiguration) conConf;
                            options.put("connectTimeout", wsConConf.getConnectTimeout());
                            options.put("maxMessageSize", wsConConf.getMaxMessageSize());
                            options.put("stickyReconnect", wsConConf.getStickyReconnect());
                            if (clientTransport == com.dorvolio.live.client.ClientTransport.WS) {
                                cometdClientTransport = new WebSocketTransport(url, options, SHARED_WS_CLIENT_FACTORY.get(), null);
                            } else {
                                cometdClientTransport = new SslWebSocketTransport(url, options, SHARED_WS_CLIENT_FACTORY.get(), null, this);
                            }
                        }
                        break;
                    default:
                        break;
                }

                if (cometdClientTransport != null) {
                    if (primaryClientTransport == null) {
                        primaryClientTransport = cometdClientTransport;
                        primaryURL = url;
                        LogInfo.info("Primary Connection Configuration: authKey=" + authKey + ", username=" + getUsername() +
                                ", transport=" + clientTransport + ", url=" + url);
                    } else {
                        secondaryClientTransports.add(cometdClientTransport);
                        LogInfo.info("Secondary Connection Configuration: authKey=" + authKey + ", username=" + getUsername() +
                                ", transport=" + clientTransport + ", url=" + url);
                    }
                } else {
                    LOG.error("Connection Configuration Initialization Error: authKey=" + authKey +
                            ", username=" + getUsername() + ", connectionConfiguration=" + conConf);
                }
            }
            if (primaryClientTransport == null) {
                throw new NullPointerException("No proper Connection Configuration provided: authKey=" + authKey + ", username=" + getUsername());
            }

            // The backoff values are passed only here, which is why changing them later has no
            // effect on this client.
            BayeuxClientImpl bayeuxClient = new BayeuxClientImpl(primaryClientTransport,
                    secondaryClientTransports.toArray(new ClientTransport[secondaryClientTransports.size()]),
                    primaryURL, this,
                    maxBackoffInterval, backoffIncrement);
            // The auth key travels as the PHPSESSID cookie on the client's requests.
            bayeuxClient.setCookie("PHPSESSID", authKey);
            // One listener object receives both handshake and connect meta events for this user.
            MetaChannelListenerImpl metaListener = new MetaChannelListenerImpl(this);
            bayeuxClient.getChannel("/meta/handshake").addListener(metaListener);
            bayeuxClient.getChannel("/meta/connect").addListener(metaListener);
            // The field is assigned before the extensions are added and before
            // subscribeServiceChannels runs, because that method subscribes through
            // this.bayeuxClient.
            this.bayeuxClient = bayeuxClient;
            bayeuxClient.addExtension(new ConnectExtension(this));
            bayeuxClient.addExtension(new TimesyncClientExtension());
            bayeuxClient.addExtension(new AckExtension());
            // ClientFeaturesExtension adds the feature map, chat group and service channels to
            // each handshake this client sends.
            bayeuxClient.addExtension(new ClientFeaturesExtension());

            subscribeServiceChannels();
        }
    }

    /**
     * Initializes a new QueuedThreadPool instance if it has not been initialized yet.
     */
    protected static void initSharedWSThreadPool() {
        // If two threads race, each may build a pool, but only the compareAndSet winner is named
        // and configured; the losing pool is discarded without being started.
        if (SHARED_WS_THREAD_POOL.get() == null) {
            if (SHARED_WS_THREAD_POOL.compareAndSet(null, new QueuedThreadPool(DEFAULT_WEB_SOCKET_THREAD_POOL_THREADS))) {
                QueuedThreadPool wsThreadPool = SHARED_WS_THREAD_POOL.get();
                wsThreadPool.setName(wsThreadPool.getName() + "-SHARED_WS_THREAD_POOL");
                // Limits how long stopping the shared pool may wait, 1,000 ms.
                wsThreadPool.setMaxStopTimeMs(1000);
            }
        }
    }

    /**
     * Initializes a new WebSocketClientFactory instance if it has not been initialized yet.
     *
     * @return true if the factory is already or has been created successfully, false otherwise
     */
    protected static boolean initSharedWSClientFactory() {
        if (SHARED_WS_CLIENT_FACTORY.get() == null) {
            QueuedThreadPool wsThreadPool = SHARED_WS_THREAD_POOL.get();
            if (wsThreadPool == null) {
                initSharedWSThreadPool();
                wsThreadPool = SHARED_WS_THREAD_POOL.get();
            }
            // A new factory is built on every call that finds none stored; if another thread
            // stores one first, this one is discarded unstarted and true is still returned because
            // a factory is in place.
            WebSocketClientFactory wsClientFactory = new WebSocketClientFactory(wsThreadPool);
            if (SHARED_WS_CLIENT_FACTORY.compareAndSet(null, wsClientFactory)) {
                try {
                    SHARED_WS_CLIENT_FACTORY.get().start();
                } catch (Exception x) {
                    // Removing the failed factory, only if it is still the stored one, lets a
                    // later call try again.
                    SHARED_WS_CLIENT_FACTORY.compareAndSet(wsClientFactory, null);
                    LOG.error("WebSocketClientFactory Initialization Error", x);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the handshake list in step with the subscribe calls, so the two always name the
     * same channels. UserServices is unconditional, the rest depend on features. These go directly
     * through the Bayeux client, so subscribedChannels has no entries for them and resubscribeAll
     * does not touch them.
     */
    protected void subscribeServiceChannels() {
        serviceChannels.clear();
        serviceChannels.add(ChannelDefinition.UserServices.getChannelId());
        bayeuxClient.subscribe(ChannelDefinition.UserServices.getChannelId());
        if (localClientFeatures.contains(ClientFeature.Tournaments)) {
            serviceChannels.add(ChannelDefinition.TournamentServices.getChannelId());
            bayeuxClient.subscribe(ChannelDefinition.TournamentServices.getChannelId());
        }
        if (localClientFeatures.contains(ClientFeature.GenericGameSupport) ||
                localClientFeatures.contains(ClientFeature.MultiGames) ||
                localClientFeatures.contains(ClientFeature.GameObserve)) {
            serviceChannels.add(ChannelDefinition.GameServices.getChannelId());
            bayeuxClient.subscribe(ChannelDefinition.GameServices.getChannelId());
        }
        if (localClientFeatures.contains(ClientFeature.GenericChatSupport) ||
                localClientFeatures.contains(ClientFeature.PublicChats) ||
                localClientFeatures.contains(ClientFeature.GroupChats) ||
                localClientFeatures.contains(ClientFeature.PrivateChats)) {
            serviceChannels.add(ChannelDefinition.ChatServices.getChannelId());
            bayeuxClient.subscribe(ChannelDefinition.ChatServices.getChannelId());
        }
        if (localClientFeatures.contains(ClientFeature.ExamineBoards)) {
            serviceChannels.add(ChannelDefinition.ExamineServices.getChannelId());
            bayeuxClient.subscribe(ChannelDefinition.ExamineServices.getChannelId());
        }
        if (localClientFeatures.contains(ClientFeature.AdminService)) {
            serviceChannels.add(ChannelDefinition.AdminServices.getChannelId());

            bayeuxClient.subscribe(ChannelDefinition.AdminServices.getChannelId());
        }
    }

    /**
     * Compares the challenge's from name with this user; sendChallenge calls it before building
     * any message.
     */
    private void checkChallengerUsernameConflict(Challenge challenge) throws IllegalArgumentException {
        if (!challenge.getFrom().getUsername().equals(getUsername())) {
            throw new IllegalArgumentException("Challenge username conflict: current logged-in user is: " + getUsername() + ", conflicted is: " + challenge.getFrom().getUsername());
        }
    }

    /**
     * Moves seek subscriptions between channels: Seek moves FastSeeks to Seeks, Fastseek moves
     * Seeks to FastSeeks, and Auto goes to Seeks when a game is played and to FastSeeks otherwise.
     * While games are played it also subscribes any missing game channel. The finally block closes
     * the batch even if a step throws.
     */
    private void updateGameSeekSubscriptions() {
        try {
            bayeuxClient.startBatch();
            ChannelDefinition toBeFound = null;
            ChannelDefinition toBeSet = null;
            if (seekChannelSubscriptionType == SeekChannelSubscriptionType.Seek) {
                toBeFound = ChannelDefinition.FastSeeks;
                toBeSet = ChannelDefinition.Seeks;
            } else if (seekChannelSubscriptionType == SeekChannelSubscriptionType.Fastseek) {
                toBeFound = ChannelDefinition.Seeks;
                toBeSet = ChannelDefinition.FastSeeks;
            }
            if (isTherePlayedGame()) {
                // channel switcher - from fast to normal seeks, if there is any played game
                if (seekChannelSubscriptionType == SeekChannelSubscriptionType.Auto) {
                    toBeFound = ChannelDefinition.FastSeeks;
                    toBeSet = ChannelDefinition.Seeks;
                }
                // subscribe to played games
                for (Game game : new ArrayList<>(playedGames.values())) {
                    SubscriptionIdImpl gsid = createSubscriptionId(ChannelDefinition.Games, null, game.getId().toString());
                    if (!subscribedChannels.containsKey(gsid.getFullChannelId())) {
                        subscribe(gsid);
                    }
                }
            } else if (seekChannelSubscriptionType == SeekChannelSubscriptionType.Auto) {
                // channel switcher - from normal to fast seeks, if there is no played game
                toBeFound = ChannelDefinition.Seeks;
                toBeSet = ChannelDefinition.FastSeeks;
            }
            // Each matching subscription is replaced on the target channel with the same
            // subchannel, page, id, client id and join message; for example, under Auto the first
            // played game turns a FastSeeks subscription with page 2 into a Seeks subscription
            // with page 2.
            for (SubscriptionIdImpl sid : getSubscriptionIdsFor(toBeFound)) {
                unsubscribe(sid);
                SubscriptionIdImpl newSid = new SubscriptionIdImpl(toBeSet, sid.getSubchannelId(), sid.getPage(), sid.getId(),
                        sid.getBayeuxClientId(), sid.getSubscribeMessage());
                doSubscribe(newSid);
            }
        } finally {
            bayeuxClient.endBatch();
        }
    }


    /**
     * The enum name becomes the "tid"; an empty or null reason is left out, and "decline" is added
     * only when given.
     */
    protected void sendGameEndMessage(GameImpl game, String reasonMessage, GameEndType gameEndType, Boolean declineDraw) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", gameEndType.toString());
        msgData.put("gid", game.getId());
        if (reasonMessage != null && reasonMessage.length() > 0) {
            msgData.put("message", reasonMessage);
        }
        if (declineDraw != null) {
            msgData.put("decline", declineDraw);
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Each game is queried with its own object, so each gets its own resending task.
     */
    protected void queryGameStates(Collection<GameImpl> games, Boolean queryFullGame, Boolean queryGameState) {
        for (GameImpl game : games) {
            queryGameState(game.getId(), game, queryFullGame, queryGameState);
        }
    }

    protected void queryExamineBoardStates(Collection<ExamineBoardImpl> boards, Boolean queryFullExamineBoard, Boolean queryExamineBoardState) {
        for (ExamineBoardImpl board : boards) {
            queryExamineBoardState(board.getId(), board, queryFullExamineBoard, queryExamineBoardState);
        }
    }

    /**
     * Observe, Follow and Unfollow share this message, which differs only in "tid"; the target is
     * passed as a username string.
     */
    protected void doGameObserveAction(String username, String action) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", action);
        msgData.put("from", getUsername());
        msgData.put("to", username);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Same layout as doGameObserveAction, but the target comes from a User object.
     */
    protected void doUserAction(User friend, String action) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "userv");
        msgData.put("tid", action);
        msgData.put("from", getUsername());
        msgData.put("to", friend.getUsername());
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Uses the game service id with "from" and "to"; the action string becomes the "tid".
     */
    protected void doBughouseAction(String action, String targetedUsername) {
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "gserv");
        msgData.put("tid", action);
        msgData.put("from", getUsername());
        msgData.put("to", targetedUsername);
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * The target is always required; the chat and its id are required only when idRequired is
     * true. The id is still sent whenever one is available, even for an invite.
     */
    protected void doPrivateChatAction(Chat chat, String whom, String action, String messageType, boolean idRequired, Boolean rsvp) {
        if (whom == null) {
            throw new NullPointerException("whom is null");
        }
        if (idRequired) {
            if (chat == null) {
                throw new NullPointerException("chat is null");
            }
            if (chat.getId() == null) {
                throw new NullPointerException("chatId is null");
            }
        }
        HashMap<String, Object> msgData = new HashMap<>();
        msgData.put("sid", "cserv");
        msgData.put("tid", messageType);
        msgData.put("from", getUsername());
        msgData.put("to", whom);
        if (chat != null && chat.getId() != null) {
            msgData.put("id", chat.getId());
        }
        if (rsvp != null) {
            msgData.put("rsvp", rsvp);
        }
        publishMessage(ChannelDefinition.UserServices, msgData);
    }

    /**
     * Subscribes only the board channel; the board's chat room is left to be subscribed
     * separately.
     */
    protected void doSubscribeExamineBoard(Long examineBoardId) {
        subscribe(ChannelDefinition.ExamineBoards, null, examineBoardId.toString());
    }

    /**
     * Leaves both the board channel and the board's chat room, whose id comes from
     * examineIdToRoomId.
     */
    protected void doUnsubscribeExamineBoard(Long examineBoardId) {
        unsubscribe(createSubscriptionId(ChannelDefinition.ExamineBoards, null, examineBoardId.toString()));
        String chatId = ChatImpl.examineIdToRoomId(examineBoardId);
        unsubscribe(createSubscriptionId(ChannelDefinition.Chats, null, chatId));
    }

    protected void doSubscribeTournament(Long tournamentId) {
        subscribe(ChannelDefinition.Tournaments, null, tournamentId.toString());
    }

    protected void doUnsubscribeTournament(Long tournamentId) {
        unsubscribe(createSubscriptionId(ChannelDefinition.Tournaments, null, tournamentId.toString()));
    }

    /**
     * Sleeps for the given time, logging before and after the sleep.
     *
     * @param msecs the length of the sleep, in milliseconds.
     */
    protected static void debugSleep(long msecs) {
        // Zero or negative values skip both the sleep and the log lines.
        if (msecs > 0) {
            LogInfo.info("Debug sleep: " + msecs + " ms...");
            Utils.sleep(msecs);
            LogInfo.info("Debug sleep: " + msecs + " ms - done.");
        }
    }

    /**
     * Resending tasks are cancelled first so none fires for a game that is about to be
     * invalidated; subscription records and hidden seeks are left alone, and logout and leave
     * clear them separately.
     */
    protected void clearData() {
        cancelAllMessageResendingTasks();
        invalidateGames(playedGames);
        invalidateGames(observedGames);
        if (enteredChats != null) {
            enteredChats.clear();
        }
        if (examineBoards != null) {
            examineBoards.clear();
        }
        if (previousGameStates != null) {
            previousGameStates.clear();
        }
    }

    /**
     * Each game gets status Inactivated and a two-element result list of GameResult.NONE, and the
     * map is emptied afterwards, so code still holding a game object sees it as inactive.
     */
    protected void invalidateGames(ConcurrentMap<Long, GameImpl> games) {
        if (games != null) {
            for (GameImpl game : games.values()) {
                ArrayList<GameResult> gameResults = new ArrayList<>(2);
                Collections.addAll(gameResults, GameResult.NONE, GameResult.NONE);
                game.setGameStatus(Game.GameStatus.Inactivated);
                game.setResults(gameResults);
            }
            games.clear();
        }
    }

    public int getSubscribedChannelsCount() {
        // Each count is 0 while its map has not been created yet.
        return subscribedChannels.size();
    }

    public int getHiddenSeeksCount() {
        return hiddenSeeks != null ? hiddenSeeks.size() : 0;
    }

    public int getPlayedGamesCount() {
        return playedGames != null ? playedGames.size() : 0;
    }

    public int getObservedGamesCount() {
        return observedGames != null ? observedGames.size() : 0;
    }

    public int getEnteredChatsCount() {
        return enteredChats != null ? enteredChats.size() : 0;
    }

    public int getExamineBoardsCount() {
        return examineBoards != null ? examineBoards.size() : 0;
    }

    /**
     * Reads the private "_channels" field of the CometD AbstractClientSession through reflection;
     * any failure, including a null client, is logged and returns whatever was collected so far,
     * possibly an empty list.
     */
    public List<String> getMonitoredChannelsInfo() {
        List<String> rv = new LinkedList<>();
        try {

            Field channels = AbstractClientSession.class.getDeclaredField("_channels");
            channels.setAccessible(true);
            ConcurrentHashMap channelMap = (ConcurrentHashMap) channels.get(bayeuxClient);
            for (Object key : channelMap.keySet()) {
                rv.add(key != null ? key.toString() : null);
            }
        } catch (Exception x) {
            LOG.error("Unable to read monitored channels info", x);
        }
        return rv;
    }

    private String getMonitorInfo() {
        // The three maps are read once into locals so each section of the report uses one map; a
        // missing map prints its size as "null".
        ConcurrentMap<Long, GameImpl> playedGames = this.playedGames;
        ConcurrentMap<Long, GameImpl> observedGames = this.observedGames;
        ConcurrentMap<String, Chat> enteredChats = this.enteredChats;
        StringBuilder info = new StringBuilder("User Monitoring: ");
        info.append("username=").append(getUsername());
        info.append("\n  PlayedGames.size=").append(playedGames != null ? playedGames.size() : null);
        if (playedGames != null) {
            for (GameImpl game : playedGames.values()) {
                info.append("\n    gameId=").append(game.getId()).append(", isGameOver=").append(game.isGameOver());
            }
        }
        info.append("\n  observedGames.size=").append(observedGames != null ? observedGames.size() : null);
        if (observedGames != null) {
            for (GameImpl game : observedGames.values()) {
                info.append("\n    gameId=").append(game.getId()).append(", isGameOver=").append(game.isGameOver());
            }
        }
        info.append("\n  enteredChats.size=").append(enteredChats != null ? enteredChats.size() : null);
        if (enteredChats != null) {
            for (Chat chat : enteredChats.values()) {
                info.append("\n    chatId=").append(chat.getId()).append(", gameId=").append(chat.getGame() != null ? chat.getGame().getId() : null);
            }
        }
        return info.toString();
    }

    private void startMonitoring() {
        // The task holds a reference to this instance and stays scheduled on the shared timer,
        // logging the monitor report every 60 seconds.
        MONITORING_TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                LogInfo.info(getMonitorInfo());
            }
        }, MONITORING_POLLING_INTERVAL, MONITORING_POLLING_INTERVAL);
    }

    public String getCurrentTransportName() {
        // Returns null while no client exists; otherwise the name of the transport the client
        // reports as current.
        return bayeuxClient != null ? bayeuxClient.getTransport().getName() : null;
    }

    public ConnectionLag getConnectionLag() {
        return connectionLag.get();
    }

    public ChallengeLag getLastChallengeLag() {
        return lastChallengeLag.get();
    }

    public ChallengeRsvpLag getLastChallengeRsvpLag() {
        return lastChallengeRsvpLag.get();
    }

    public GameStartLag getLastGameStartLag() {
        return lastGameStartLag.get();
    }

    public MoveLag getLastMoveLag() {
        return lastMoveLag.get();
    }

    public PingLag getLastCometdPingLag() {
        return lastCometdPingLag.get();
    }

    /**
     * The constant names are sent as "tid" values by sendGameEndMessage, so renaming one changes
     * the request the server receives.
     */
    protected enum GameEndType {

        Abort,

        Resign,

        Draw
    }

    /**
     * Seek always targets the Seeks channel, Fastseek always targets FastSeeks, and Auto switches
     * between them by whether a game is being played.
     */
    public enum SeekChannelSubscriptionType {

        Seek,

        Fastseek,

        Auto
    }

    /**
     * Only sendMeta changes anything; the other three hooks return true so every message continues
     * through processing unchanged.
     */
    protected class ClientFeaturesExtension implements ClientSession.Extension {

        /**
         * Called when any incoming message, meta or not, has been processed.
         *
         * @param message the processed message
         * @return true to allow further processing of the message, false to drop the message
         *         and stop further processing
         */
        @Override
        public boolean rcv(ClientSession session, Message.Mutable message) {
            return true;
        }

        /**
         * Called after receiving a meta message, before resolving its channel listeners.
         *
         * @param message the received meta message
         * @return true to allow further processing of the message, false to drop the message
         *         and stop further processing
         */
        @Override
        public boolean rcvMeta(ClientSession session, Message.Mutable message) {
            return true;
        }

        /**
         * Called when any outgoing message, meta or not, is about to be send.
         *
         * @param message the message to send
         * @return true to allow further processing of the message, false to drop the message
         *         and stop further processing
         */
        @Override
        public boolean send(ClientSession from, Message.Mutable message) {
            return true;
        }

        /**
         * Called just before sending a meta message; adds the client features to the handshake.
         *
         * @param message the meta message to be sent
         * @return true to allow further processing of the message, false to drop the message
         *         and stop further processing
         */
        @Override
        public boolean sendMeta(ClientSession from, Message.Mutable message) {
            // Only the handshake is extended. The feature map, optional chat room and service
            // channel list are read when each handshake is sent, so changes made after login reach
            // later re-handshakes.
            if ("/meta/handshake".equals(message.getChannel())) {
                message.put("clientFeatures", clientFeatures);
                if (chatGroupId != null) {
                    message.put("chatRoomId", "g" + chatGroupId);
                }
                message.put("serviceChannels", serviceChannels);
                LogDebug.debug("META_HANDSHAKE message: " + message);
            }
            return true;
        }

    }

    protected enum BughousePairAction {
        RequestBughousePair,
        CancelBughousePairRequest,
        AcceptBughousePairRequest,
        DeclineBughousePairRequest
    }

}
