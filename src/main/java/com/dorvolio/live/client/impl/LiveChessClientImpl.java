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
import com.dorvolio.live.client.FollowListener;
import com.dorvolio.live.client.FriendStatusListener;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.GameListListener;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.LiveChessClientException;
import com.dorvolio.live.client.PingListener;
import com.dorvolio.live.client.PublicEventListListener;
import com.dorvolio.live.client.SeekListListener;
import com.dorvolio.live.client.SubscriptionId;
import com.dorvolio.live.client.SubscriptionListener;
import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.client.TournamentListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.UserInfoListener;
import com.dorvolio.live.client.UserListListener;
import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.client.UserSettings;
import com.dorvolio.live.client.VoiceRole;
import com.dorvolio.live.client.impl.util.AbstractTask;
import com.dorvolio.live.client.impl.util.ConcurrentTaskExecutor;
import com.dorvolio.live.client.impl.util.GitRepositoryState;
import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import com.dorvolio.live.util.LogDebug;
import com.dorvolio.live.util.LogInfo;
import com.dorvolio.live.util.Period;
import com.dorvolio.live.util.TickTimer;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class LiveChessClientImpl implements LiveChessClient, Constants {

	static {
		// Logged once, when the class is loaded, before any client is constructed.
		LogInfo.info(GitRepositoryState.instance().getVersionStr());
	}

	//   /////////////////////////////////////////////////////
	//   SOME HELPER CLASSES TO MAKE ENUM SWITCHING EASIER   //
	//   /////////////////////////////////////////////////////

	protected static class OrderByExt<E extends Enum> {
		private Map<E, String> map;

		protected OrderByExt(OrderByAssociation<E>... associations) throws IllegalArgumentException {
			if (associations.length <= 0) {
				throw new IllegalArgumentException("Number of associations must be > 0");
			}
			else if (associations[0].getOriginal().getClass().getEnumConstants().length != associations.length) {
				throw new IllegalArgumentException(
						"Number of associations for the class " + getClass().getName() +
						" must be the same as the number of constants in the enum " + associations[0].getOriginal().getClass().getName());
			}

			// Sized so the default 0.75 load factor never forces a rehash. For example, 4
			// associations give (int)(4/0.75) + 1 = 6.
			map = new LinkedHashMap<E, String>((int)(associations.length/.75f) + 1);
			for (OrderByAssociation<E> a: associations) {
				map.put(a.getOriginal(), a.getSubchannelId());
			}
		}

		/**
		 * Used to get a subchannelId for the enum value.
		 */
		protected String getSubchannelIdForOriginal(E original) {
			return this.map.get(original);
		}
	}

	protected static class OrderByAssociation<E extends Enum> {
		private E original;
		private String subchannelId;

		public OrderByAssociation(E original, String subchannelId) {
			this.original = original;
			this.subchannelId = subchannelId;
		}

		public E getOriginal() {
			return original;
		}

		public String getSubchannelId() {
			return subchannelId;
		}
	}

	/**
	 * The subchannel suffix is added to the channel's subscription id. Username and each Default
	 * use the empty suffix.
	 */
	protected static final OrderByExt<UserListOrderBy> USER_LIST_ORDER_BY = new OrderByExt<UserListOrderBy>(
			new OrderByAssociation<UserListOrderBy>(UserListOrderBy.Username, ""),
			new OrderByAssociation<UserListOrderBy>(UserListOrderBy.BlitzRating, "-b"),
			new OrderByAssociation<UserListOrderBy>(UserListOrderBy.QuickRating, "-q"),
			new OrderByAssociation<UserListOrderBy>(UserListOrderBy.StandardRating, "-l")
	);

	protected static final OrderByExt<SeekListOrderBy> SEEK_LIST_ORDER_BY  = new OrderByExt<SeekListOrderBy>(
			new OrderByAssociation<SeekListOrderBy>(SeekListOrderBy.Default, ""),
			new OrderByAssociation<SeekListOrderBy>(SeekListOrderBy.Time, "-t"),
			new OrderByAssociation<SeekListOrderBy>(SeekListOrderBy.Rating, "-r")
	);

	protected static final OrderByExt<GameListOrderBy> GAME_LIST_ORDER_BY  = new OrderByExt<GameListOrderBy>(
			new OrderByAssociation<GameListOrderBy>(GameListOrderBy.Default, ""),
			new OrderByAssociation<GameListOrderBy>(GameListOrderBy.Time, "-t")
	);

	protected static final OrderByExt<ExamineBoardListOrderBy> EXAMINE_BOARD_LIST_ORDER_BY  = new OrderByExt<ExamineBoardListOrderBy>(
			new OrderByAssociation<ExamineBoardListOrderBy>(ExamineBoardListOrderBy.Default, "")
	);

	protected static final OrderByExt<PublicEventListOrderBy> PUBLIC_EVENT_LIST_ORDER_BY  = new OrderByExt<PublicEventListOrderBy>(
			new OrderByAssociation<PublicEventListOrderBy>(PublicEventListOrderBy.Default, "")
	);

	private static TrustManager[] trustManagers = null;
	private static void initTrustManager() {
		// This check is not synchronized. trustManagers is assigned before the SSLContext steps,
		// so a failure after that point still stops later constructions from retrying.
		if (trustManagers == null ) {
			try {
				// Install the platform's default trust managers
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				tmf.init((KeyStore) null);
				trustManagers = tmf.getTrustManagers();
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, trustManagers, new SecureRandom());
				// This replaces the default socket factory for every HttpsURLConnection in the
				// JVM, not only this client's.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception x) {
				// Failures are only logged, and construction of the client carries on.
				LOG.warn("initTrustManager: "+x.getClass().getName()+": "+x.getMessage());
			}
		}
	}

	private static final AtomicLong ID_GEN = new AtomicLong();

	private final Long id;
	private List<? extends ConnectionConfiguration> connectionConfigurations;

	private String authUrl;

	private Long chatGroupId;

	private SystemUserImpl user;

	private SystemUserImpl abnormallyDisconnectedUser;

	private long maxBackoffInterval;

	private long backoffIncrement;

	private final Set<ClientFeature> supportedClientFeatures = new LinkedHashSet<ClientFeature>();

	private String clientName;
	private String clientVersion;
	private String clientId;

	private String supportedAvatarSizes = null;

	private ConcurrentTaskExecutor concurrentTaskExecutor = new ConcurrentTaskExecutor(
			LiveChessClientImpl.class.getSimpleName(),
			ConcurrentTaskExecutor.ExecuteMethod.Synchronous
	);

	public LiveChessClientImpl(String authUrl, List<? extends ConnectionConfiguration> connectionConfigurations) throws LiveChessClientException {
		// Ids are shared across all instances in the JVM and start at 1.
		this.id = LiveChessClientImpl.ID_GEN.incrementAndGet();
		TickTimer.start();
		// Runs before any connection settings are stored, so TLS defaults are in place before
		// connect() can be called.
		initTrustManager();
		setAuthUrl(authUrl);
		setConnectionConfigurations(connectionConfigurations);
	}

	public Long getId() {
		return id;
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	public List<? extends ConnectionConfiguration> getConnectionConfigurations() {
		return connectionConfigurations;
	}

	public void setConnectionConfigurations(List<? extends ConnectionConfiguration> connectionConfigurations) {
		Assert.assertNotNull(connectionConfigurations);
		Assert.assertFalse(connectionConfigurations.isEmpty());
		// Null or empty lists are rejected first. The unmodifiable list is a view, so later
		// changes to the caller's list still show through.
		this.connectionConfigurations = Collections.unmodifiableList(connectionConfigurations);
	}

	public Long getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(Long chatGroupId) {
		this.chatGroupId = chatGroupId;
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

	/**
	 * The value is only copied to a user inside connect(), so it must be set before connecting.
	 */
	public void setSupportedAvatarSizes(String... sizes) {
		// No sizes clear the setting.
		if (sizes.length == 0) {
			this.supportedAvatarSizes = null;
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String size : sizes) {
			sb.append(size).append(",");
		}
		// Drops the trailing comma, so "64","128" becomes "64,128".
		sb.setLength(sb.length()-1);
		this.supportedAvatarSizes = sb.toString();
	}

	public Set<ClientFeature> getSupportedClientFeatures() {
		// Returns the live set, so changes made by callers affect what the next connect() passes
		// to the user.
		return supportedClientFeatures;
	}

	/**
	 * Adding or removing the same feature twice has no further effect. The set keeps insertion
	 * order.
	 */
	public void setSupportedClientFeature(ClientFeature clientFeature, boolean supported) {
		if (supported) { supportedClientFeatures.add(clientFeature); }
		else { supportedClientFeatures.remove(clientFeature); }
	}

	/**
	 * connect() copies these only when clientName is non-null; a version or id given with a null
	 * name is ignored.
	 */
	public void setClientInfo(String clientName, String clientVersion, String clientId) {
		this.clientName = clientName;
		this.clientVersion = clientVersion;
		this.clientId = clientId;
	}

	public void setExecuteMethod(ConcurrentTaskExecutor.ExecuteMethod method) {
		// The old executor is terminated before it is replaced, so work still pending on it is
		// left to terminate().
		if (concurrentTaskExecutor != null) { concurrentTaskExecutor.terminate(); }
		this.concurrentTaskExecutor = new ConcurrentTaskExecutor(
				LiveChessClientImpl.class.getSimpleName(),
				method
		);
	}

	public boolean isGameTimeoutDetectionEnabled() {
		// The field is copied to a local variable so the null check and the call use the same
		// instance even if connect() replaces the user meanwhile.
		SystemUserImpl user = this.user;
		return user != null && user.isGameTimeoutDetectionEnabled();
	}

	public void setGameTimeoutDetectionEnabled(boolean enabled) {
		SystemUserImpl user = this.user;
		// This setting lives on the current user only. The next connect() creates a fresh user, so
		// it has to be set again.
		if (user == null) {
			throw new IllegalStateException("User should be logged-in to get the action taking effect");
		}
		user.setGameTimeoutDetectionEnabled(enabled);
	}

	public boolean isCriticalActionsResendingEnabled() {
		SystemUserImpl user = this.user;
		return user != null && user.isCriticalActionsResendingEnabled();
	}

	public void setCriticalActionsResendingEnabled(boolean enabled) {
		SystemUserImpl user = this.user;
		// Like game timeout detection, this is stored on the current user and does not carry over
		// to the user created by the next connect().
		if (user == null) {
			throw new IllegalStateException("User should be logged-in to get the action taking effect");
		}
		user.setCriticalActionsResendingEnabled(enabled);
	}

	public SystemUserImpl getUser() {
		return user;
	}

	public ClientState getClientState() {
		SystemUserImpl user = this.user;
		// Reports Created until the first connect() has created a user.
		return user != null ? user.getState() : ClientState.Created;
	}

	public boolean isConnected() {
		SystemUserImpl user = this.user;
		return user != null && user.getState() == ClientState.Connected;
	}

	public boolean isInvalid() {
		SystemUserImpl user = this.user;
		return user != null && user.getState() == ClientState.Invalid;
	}

	public boolean isAbnormallyDisconnected() {
		// This becomes true after leave(), or after disconnectAbnormally() with a positive delay.
		// In this class only disconnectAbnormally() with reconnectIn <= 0 clears it.
		return this.abnormallyDisconnectedUser != null;
	}

	/**
	 * Connects with the login and the password of a user.
	 *
	 * @param username a login of the user
	 * @param password a password of the user
	 */
	public void connect(final String username, final String password,
						final ConnectionListener connectionListener,
						final SubscriptionListener subscriptionListener) {

		// Builds a new user inside the task from the settings held at that moment. Listeners
		// registered on a previous user are not carried over.
		concurrentTaskExecutor.execute(new GenericConnectTask(null, connectionListener) {
			public void prepare() {
				LiveChessClientImpl.this.user = new SystemUserImpl(username, password);
				if (clientName != null) {
					LiveChessClientImpl.this.user.setClientInfo(clientName, clientVersion, clientId);
				}
				LiveChessClientImpl.this.user.setSupportedClientFeatures(getSupportedClientFeatures());
				if(supportedAvatarSizes != null) {
					LiveChessClientImpl.this.user.setSupportedAvatarSizes(supportedAvatarSizes);
				}
				LiveChessClientImpl.this.user.setMaxBackoffInterval(maxBackoffInterval);
				LiveChessClientImpl.this.user.setBackoffIncrement(backoffIncrement);
				LiveChessClientImpl.this.user.setSubscriptionListener(subscriptionListener);
				// A null chat group id leaves the new user's own default in place.
				if (chatGroupId != null) { LiveChessClientImpl.this.user.setChatGroupId(chatGroupId); }
			}
		});
	}

	/**
	 * Same as {@link #connect(String, Period, ConnectionListener, SubscriptionListener)}
	 * without a connection lag.
	 *
	 * @param authKey used for authentication of the user
	 */
	public void connect(String authKey, ConnectionListener connectionListener,
						SubscriptionListener subscriptionListener) {
		// The cast picks the Period overload rather than the username/password one.
		connect(authKey, (Period)null, connectionListener, subscriptionListener);
	}

	/**
	 * Connects with an auth key.
	 *
	 * @param authKey used for authentication of the user
	 * @param connectionLag a connection lag value, may be null
	 * @param connectionListener the specified connection listener
	 * @param subscriptionListener the specified subscription listener
	 */
	public void connect(final String authKey, final Period connectionLag, final ConnectionListener connectionListener,
						final SubscriptionListener subscriptionListener) {

		concurrentTaskExecutor.execute(new GenericConnectTask(connectionLag, connectionListener) {
			public void prepare() {
				LiveChessClientImpl.this.user = new SystemUserImpl(authKey);
				if (clientName != null) {
					LiveChessClientImpl.this.user.setClientInfo(clientName, clientVersion, clientId);
				}
				LiveChessClientImpl.this.user.setSupportedClientFeatures(getSupportedClientFeatures());
				if(supportedAvatarSizes != null) {
					LiveChessClientImpl.this.user.setSupportedAvatarSizes(supportedAvatarSizes);
				}
				LiveChessClientImpl.this.user.setMaxBackoffInterval(maxBackoffInterval);
				LiveChessClientImpl.this.user.setBackoffIncrement(backoffIncrement);
				LiveChessClientImpl.this.user.setSubscriptionListener(subscriptionListener);
				if (chatGroupId != null) { LiveChessClientImpl.this.user.setChatGroupId(chatGroupId); }
			}
		});
	}

	/**
	 * Logs the user out.
	 *
	 * @param resetListeners indicates whether to remove listeners
	 * 						 set before this method invocation (if
	 * 						 true supplied)
	 */
	public void disconnect(boolean resetListeners) {
		SystemUserImpl user = this.user;
		if (user != null) {
			LOG.warn("DISCONNECT (Stop client and never return): user="+user.getUsername());
			// Unlike leave() and disconnectAbnormally(), this does not mark the user as abnormally
			// disconnected. The user field is kept after logout.
			user.logout(resetListeners);
		} else {
			LOG.error("DISCONNECT: user is already disconnected/left or was never connected");
		}
	}

	/**
	 * Makes the user leave; the user is then kept as
	 * abnormally disconnected.
	 *
	 * @param resetListeners indicates whether to remove listeners
	 * 						 set before this method invocation (if
	 * 						 true supplied)
	 */
	public void leave(boolean resetListeners) {
		SystemUserImpl user = this.user;
		if (user != null) {
			LOG.warn("LEAVE (Abort client and never return): user=" + user.getUsername());
			// Recorded before leave() is called, so isAbnormallyDisconnected() is already true
			// while the user is leaving.
			this.abnormallyDisconnectedUser = user;
			user.leave(resetListeners);
		} else {
			LOG.error("DISCONNECT: user is already disconnected/left or was never connected");
		}
	}

	/**
	 * Disconnects the user abnormally. The user is kept as abnormally
	 * disconnected only if reconnectIn is positive.
	 *
	 * @param resetListeners indicates whether to remove listeners
	 * 						 set before this method invocation (if
	 * 						 true supplied)
	 * @param reconnectIn time to return back after the disconnect
	 */
	public void disconnectAbnormally(final long reconnectIn, boolean resetListeners) {
		SystemUserImpl user = this.user;
		if (user != null) {
			LOG.warn("DISCONNECT ABNORMALLY (disconnect client and return in the given amount of time): user="+user.getUsername());
			// Only a positive delay keeps the user for reconnection. Zero or a negative value
			// clears the record.
			this.abnormallyDisconnectedUser = reconnectIn > 0 ? user : null;
			user.disconnectAbnormally(reconnectIn, resetListeners);
		} else {
			LOG.error("DISCONNECT: user is already disconnected/left or was never connected");
		}
	}

	/**
	 * Resets the listeners of the current user.
	 */
	public void resetListeners() {
		SystemUserImpl user = this.user;
		if (user != null) {
			LOG.warn("RESET LISTENERS: user="+user.getUsername());
			user.resetListeners();
		} else {
			LOG.error("RESET LISTENERS: the user instance is null, cannot reset listeners");
		}
	}

	/**
	 * Sends a query for a list of users' login names
	 * matching the pattern. The results are delivered to the UserInfoListener.
	 *
	 * @param pattern a pattern of users' login names
	 * @param listener a UserInfoListener implementation
	 */
	public void queryUserList(final String pattern, final UserInfoListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("Query User List", pattern) {
			public void execute() {
				if (user != null) { user.setUserInfoListener(listener); user.queryUserList(pattern); }
			}
		});
	}

	/**
	 * Subscribes to the user list in the given order and page.
	 *
	 * @param orderBy an ordering criterion
	 */
	public SubscriptionId subscribeToUserList(final UserListOrderBy orderBy, final int page, final UserListListener listener) {
		return doGenericSubscribe(new GenericSubscribeTask("SubscribeToUserList") {
			public void prepare() {
				if (user != null) {
					// A missing ordering gets a null subchannel from the table.
					this.subscriptionId = user.createSubscriptionId(ChannelDefinition.Users, USER_LIST_ORDER_BY.getSubchannelIdForOriginal(orderBy), page);
					user.setUserListListener(listener);
				}
			}
		});
	}

	/**
	 * Cancels the liveChess client's subscription
	 * for user list events.
	 * 
	 * @param subscription Instance of SubscriptionId to unsubscribe for, returned on calling subscribe method
	 */
	public void unsubscribeFromUserList(SubscriptionId subscription) {
		doGenericUnsubscribe("UnsubscribeFromUserList", subscription);
	}

	/**
	 * Requests pagination info for the user list.
	 *
	 * @param usernameStartsWith a user name prefix
	 */
	public void requestPaginationInfo(final String usernameStartsWith) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("RequestPaginationInfo-Task", usernameStartsWith) {
			public void execute() {
				if (user != null) { user.requestPaginationInfo(usernameStartsWith); }
			}
		});
	}

	/**
	 * Subscribes the client for receiving seek list events,
	 * which are sent to the SeekListListener. A user without
	 * a played game is subscribed to the fast seeks channel.
	 *
	 * @param orderBy an ordering criterion
	 * @param listener a SeekListListener implementation
	 */
	public SubscriptionId subscribeToSeekList(final SeekListOrderBy orderBy, final int page, final SeekListListener listener) {
		return doGenericSubscribe(new GenericSubscribeTask("SubscribeToSeekList") {
			public void prepare() {
				if (user != null) {
					// Users with no played game are put on the FastSeeks channel instead of Seeks.
					// The choice is made once, when the task prepares, and is not revisited.
					if (user.isTherePlayedGame()) {
						this.subscriptionId = user.createSubscriptionId(ChannelDefinition.Seeks, SEEK_LIST_ORDER_BY.getSubchannelIdForOriginal(orderBy), page);
					}
					else {
						this.subscriptionId = user.createSubscriptionId(ChannelDefinition.FastSeeks, SEEK_LIST_ORDER_BY.getSubchannelIdForOriginal(orderBy), page);
					}
					  
					  user.setSeekListListener(listener);
				}
			}
		});
	}

	/**
	 * Cancels the liveChess client's subscription
	 * for seek list events.
	 *
	 * @param subscription Instance of SubscriptionId to unsubscribe for, returned on calling subscribe method
	 */
	public void unsubscribeFromSeekList(SubscriptionId subscription) {
		doGenericUnsubscribe("UnsubscribeFromSeekList", subscription);
	}
	
	/**
	 * Subscribes the client for receiving game list events,
	 * which are sent to the GameListListener.
	 *
	 * @param orderBy an ordering criterion
	 * @param listener a GameListListener implementation
	 */
	public SubscriptionId subscribeToGameList(final GameListOrderBy orderBy, final int page, final GameListListener listener) {
		return doGenericSubscribe(new GenericSubscribeTask("SubscribeToGameList") {
			public void prepare() {
				if (user != null) {
					  this.subscriptionId = user.createSubscriptionId(ChannelDefinition.Games, GAME_LIST_ORDER_BY.getSubchannelIdForOriginal(orderBy), page);
					  user.setGameListListener(listener);
				}
			}
		});
	}
	
	/**
	 * Cancels the subscription for game list events.
	 * 
	 * @param subscription Instance of SubscriptionId to unsubscribe for, returned on calling subscribe method
	 */
	public void unsubscribeFromGameList(SubscriptionId subscription) {
		doGenericUnsubscribe("UnsubscribeFromGameList", subscription);
	}

	/**
	 * Sets the listener for challenge/seek events.
	 */
	public void subscribeToChallengeEvents(ChallengeListener listener) {
		// The listener is set directly on the calling thread, not through the executor. With no
		// user it is dropped, so register it after connect(). The same applies to the other
		// subscribeTo...Events setters.
		if (user != null) {
			user.setChallengeListener( listener);        
		}
	}

	/**
	 * Removes the listener for challenge events.
	 */
	public void unsubscribeFromChallengeEvents() {
		if (user != null) {
			user.setChallengeListener( null);
		}
	}

	public void sendMatch(String white,
						  String black,
						  GameType gameType,
						  GameTimeConfig gameTimeConfig,
						  Boolean rated,
						  final ChallengeListener listener) {
		// Unlike the other game tasks, this one is not a GenericEntityTask and carries no entity.
		concurrentTaskExecutor.execute(new AbstractTask("Match") {
			public void execute() {
				if (user != null) {
					user.setChallengeListener( listener);
					user.sendMatch(white, black, gameType, gameTimeConfig, rated);
				}
			}
		});
	}

	/**
	 * Sends a challenge/seek to other user(s).
	 *
	 * @param challenge A Challenge instance
	 */
	public void sendChallenge(Challenge challenge, final ChallengeListener listener) {
		sendChallenge(challenge, null, null, listener);
	}

	/**
	 * Works like {@link #sendChallenge(Challenge, ChallengeListener)} except
	 * that optional lags can be given.
	 *
	 * @param challengeLag lag of the challenge, may be null
	 * @param gameStartLag lag of the game start, may be null
	 */
	public void sendChallenge(final Challenge challenge, final Period challengeLag,
							  final Period gameStartLag, final ChallengeListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Challenge>("Send-Challenge/Seek-Task", challenge) {
			public void execute() {
				if (user != null) {
					user.setChallengeListener( listener);
					user.sendChallenge(challenge, challengeLag, gameStartLag);
				}
			}
		});
	}
	
	/**
	 * Cancels a challenge/seek the client has sent.
	 */
	public void cancelChallenge(final Challenge challenge) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Challenge>("Cancel-Challenge/Seek-Task", challenge) {
			public void execute() {
				if (user != null) {
					user.cancelChallenge(challenge);
				}
			}
		});
	}

	/**
	 * Accepts a challenge/seek.
	 *
	 * @param challenge Earlier received Challenge
	 */
	public void acceptChallenge(Challenge challenge, final ChallengeListener listener) {
		acceptChallenge(challenge, null, listener);
	}

	/**
	 * Works like {@link #acceptChallenge(Challenge, ChallengeListener)} except
	 * that an optional lag can be given.
	 *
	 * @param gameStartLag lag value, may be null
	 */
	public void acceptChallenge(final Challenge challenge, final Period gameStartLag, final ChallengeListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Challenge>("Accept-Challenge/Seek-Task", challenge) {
			public void execute() {
				if (user != null) {
					user.setChallengeListener(listener);
					user.acceptChallenge(challenge, gameStartLag);
				}
			}
		});
	}

	/**
	 * Rejects a challenge/seek.
	 *
	 * @param challenge Challenge from a server
	 */
	public void rejectChallenge(final Challenge challenge, final ChallengeListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Challenge>("Reject-Challenge/Seek-Task", challenge) {
			public void execute() {
				if (user != null) {
					user.setChallengeListener(listener);
					user.rejectChallenge(challenge);
				}
			}
		});
	}

	/**
	 * Sets the listener for game events.
	 */
	public void subscribeToGameEvents(GameListener listener) {
		if (user != null) {
			  user.setGameListener(listener);
		}
	}
	
	/**
	 * Removes the listener for game events.
	 */
	public void unsubscribeFromGameEvents() {
		if (user != null) {
			user.setGameListener(null);
		}
	}

	public void subscribeToDebugGameEvents(DebugGameListener listener) {
		if (user != null) {
			user.setDebugGameListener(listener);
		}
	}

	public void unsubscribeFromDebugGameEvents() {
		if (user != null) {
			user.setDebugGameListener(null);
		}
	}
	
	/**
	 * Sets the listener for chat events.
	 */
	public void subscribeToChatEvents(ChatListener listener) {
		if (user != null) {
			  user.setChatListener(listener);
		}
	}
	
	/**
	 * Removes the listener for chat events.
	 */
	public void unsubscribeFromChatEvents() {
		if (user != null) {
			  user.setChatListener(null);
		}
	}

	/**
	 * Makes a move in a game the user is playing.
	 *
	 * @see #makeMove(Game, String, Period, Boolean)
	 */
	public void makeMove(Game game, String move) throws RuntimeException {
		makeMove(game, move, null, null);
	}

	/**
	 * Makes a move in a game the user is playing.
	 *
	 * @see #makeMove(Game, String, Period, Boolean)
	 */
	public void makeMove(Game game, String move, Period lagTimeout) throws RuntimeException {
		makeMove(game, move, lagTimeout, null);
	}

	/**
	 * Makes a move in a game the user is playing.
	 *
	 * @see #makeMove(Game, String, Period, Boolean)
	 */
	public void makeMove(Game game, String move, Boolean toggled) throws RuntimeException {
		makeMove(game, move, null, toggled);
	}

	/**
	 * Makes a move in a game the user is playing.
	 *
	 * @param game Current game
	 * @param move The move
	 * @throws IllegalArgumentException in case the user is not a player or the move is not valid
	 */
	public void makeMove(final Game game, final String move, final Period lagTimeout, final Boolean toggled) throws IllegalArgumentException {
		concurrentTaskExecutor.execute(new GenericEntityTask<Game>("Make Move", game) {
			public void prepare() {
				LogDebug.debug("LCCI: Making move: user="+ (user != null ? user.getUsername() : null)+", gameId="+game.getId()+", move="+move+", period="+lagTimeout+", toggled="+toggled);
				// A missing user and a non-player both fail here with IllegalStateException,
				// before anything is sent.
				if (user == null || !game.isPlayer(user.getUsername())) {
					throw new IllegalStateException("Not a player: user="+ (user != null ? user.getUsername() : null)+", gameId="+game.getId()+", whitePlayer="+game.getWhitePlayer().getUsername()+", blackPlayer="+game.getBlackPlayer().getUsername()+", moveCount="+game.getMoveCount()+", move="+move+", moves="+game.getMoves());
				} else {
					boolean moveValid = false;
					Exception exception = null;
					try {
						// An exception thrown by validation counts as an invalid move and is kept
						// as the cause.
						moveValid = game.isMoveValid(move);
					} catch (Exception x) {
						exception = x;
					}
					if (!moveValid) {
						String msg = "Illegal move: user="+ (user.getUsername())+", gameId="+game.getId()+", whitePlayer="+game.getWhitePlayer().getUsername()+", blackPlayer="+game.getBlackPlayer().getUsername()+", moveCount="+game.getMoveCount()+", move="+move+", moves="+game.getMoves();
						if (exception != null) {
							throw new IllegalArgumentException(msg, exception);
						}
						throw new IllegalArgumentException(msg);
					}
				}
			}
			public void handleException(Exception x) {
				// Any exception this task handles comes out as IllegalArgumentException. The
				// non-player IllegalStateException from prepare() is wrapped with it as cause.
				if (x instanceof IllegalArgumentException)
					throw (IllegalArgumentException) x;
				throw new IllegalArgumentException(x);
			}
			public void execute() {
				if (user != null) {
					// Only GameImpl instances are accepted; other Game implementations fail this
					// cast. The same cast is used in makeDraw, rejectDraw, makeResign and
					// abortGame.
					user.makeMove((GameImpl) game, move, lagTimeout, toggled);
				}
			}
		});
	}
	
	/**
	 * Makes a draw action in a game the user is playing.
	 */
	public void makeDraw(final Game game, final String reasonMessage) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Game>("Make Draw", game) {
			public void prepare() {
				// Same player check as makeMove. This task does not override handleException, so
				// the exception is handled by the default task handling.
				if (user == null || !game.isPlayer(user.getUsername())) {
					throw new IllegalStateException("Not a player: user="+ (user != null ? user.getUsername() : null)+", gameId="+game.getId()+", whitePlayer="+game.getWhitePlayer().getUsername()+", blackPlayer="+game.getBlackPlayer().getUsername()+", moveCount="+game.getMoveCount());
				}
			}
			public void execute() {
				if (user != null) {
					user.makeDraw((GameImpl) game, reasonMessage);
				}
			}
		});
	}
	
	/**
	 * Declines a draw in a game the user is playing.
	 */
    public void rejectDraw(final Game game, final String reasonMessage) {
    	concurrentTaskExecutor.execute(new GenericEntityTask<Game>("Decline Draw", game) {
			public void prepare() {
				if (user == null || !game.isPlayer(user.getUsername())) {
					throw new IllegalStateException("Not a player: user="+ (user != null ? user.getUsername() : null)+", gameId="+game.getId()+", whitePlayer="+game.getWhitePlayer().getUsername()+", blackPlayer="+game.getBlackPlayer().getUsername()+", moveCount="+game.getMoveCount());
				}
			}
			public void execute() {
				if (user != null) {
					user.rejectDraw((GameImpl) game, reasonMessage);
				}
			}
		});
	}
	
	/**
	 * Resigns a game the user is playing.
	 */
	public void makeResign(final Game game, final String reasonMessage) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Game>("Make Resign", game) {
			public void prepare() {
				if (user == null || !game.isPlayer(user.getUsername())) {
					throw new IllegalStateException("Not a player: user="+ (user != null ? user.getUsername() : null)+", gameId="+game.getId()+", whitePlayer="+game.getWhitePlayer().getUsername()+", blackPlayer="+game.getBlackPlayer().getUsername()+", moveCount="+game.getMoveCount());
				}
			}
			public void execute() {
				if (user != null) {
					user.makeResign((GameImpl) game, reasonMessage);
				}
			}
		});
	}
	
	/**
	 * Aborts a game the user is playing.
	 */
	public void abortGame(final Game game, final String reasonMessage) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Game>("Abort Game", game) {
			public void prepare() {
				if (user == null || !game.isPlayer(user.getUsername())) {
					throw new IllegalStateException("Not a player: user="+ (user != null ? user.getUsername() : null)+", gameId="+game.getId()+", whitePlayer="+game.getWhitePlayer().getUsername()+", blackPlayer="+game.getBlackPlayer().getUsername()+", moveCount="+game.getMoveCount());
				}
			}
			public void execute() {
				if (user != null) {
					user.abortGame((GameImpl) game, reasonMessage);
				}
			}
		});
	}

	/**
	 * Queries the state of the game with the given id.
	 *
	 * @param gameId the game id for query
	 */
	public void queryGameState(final Long gameId, final Boolean queryFullGame, Boolean queryGameState) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("Query Game State", gameId) {
			public void execute() {
				if (user != null) {
					user.queryGameState(gameId, queryFullGame, queryGameState);
				}
			}
		});
	}
	
	/**
	 * Queries the state of the given game. A GameImpl
	 * instance is passed on together with its id.
	 */
	public void queryGameState(final Game game, final Boolean queryFullGame, Boolean queryGameState) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Game>("Query Game State", game) {
			public void execute() {
				if (user != null) {
					if (game != null) {
						// A GameImpl is passed along so the user can update it in place. Other
						// Game implementations are queried by id only.
						if (game instanceof GameImpl) {
						  user.queryGameState(game.getId(), (GameImpl)game, queryFullGame, queryGameState);
						}
						else{
						  user.queryGameState(game.getId(), queryFullGame, queryGameState);	
						}
					}else
						{
						// Reached only when a user exists. Without a user, a null game is silently
						// ignored.
						throw new NullPointerException("Game must not be null");
						}
				}
			}
		});
	}

	/**
	 * Queries the game archive of a user.
	 * 
	 * @param username the name of the user to
	 * query games for
	 */
	public void queryGameArchive(final String username) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("Query Game Archive", username) {
			public void execute() {
				if (user != null) {
					user.queryGameArchive(username);
				}
			}
		});
	}
	
	/**
	 * For sending a clock adjustment message.
	 *
	 * @param gameId game's identifier
	 * @param playerName player's name which clock should be adjusted
	 * @param newClockValue new clock value
	 * @param clockAdjustment clock adjustment
	 */
	public void adjustClocks(final Long gameId, final String playerName, final Integer newClockValue, final Integer clockAdjustment) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("Adjust Clocks", gameId) {
			public void execute() {
				if (user != null) {
					user.adjustClocks(gameId, playerName, newClockValue, clockAdjustment);
				}
			}
		});
	}
	
	/**
	 * Allows to observe a game and receive game events.
	 *
	 * @param gameId The game's unique identifier
	 * @param listener GameListener instance
	 */
	public void observeGame( final Long gameId, final GameListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("ObserveGameTask", gameId) {
			public void prepare() {
				if (user != null) {
					// The listener is set in prepare(), ahead of the observe request in execute(),
					// so the listener is in place before the request goes out.
					user.setGameListener(listener);
				}
			}
			public void execute() {
				if (user != null) {
					user.observeGame(gameId);
				}
			}
		});
	}

	/**
	 * Stops observation of the game and its events.
	 *
	 * @param gameId The game's unique identifier
	 */
	public void unobserveGame(final Long gameId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("UnobserveGameTask", gameId) {
			public void execute() {
				if (user != null) {
					user.unobserveGame(gameId);
				}
			}
		});
	}
	
	/**
	 * Exits the given game.
	 * 
	 * @param game The game instance
	 */
	public void exitGame(final Game game) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Game>("ExitGameTask", game) {
			public void execute() {
				if (user != null) {
					user.exitGame(game);
				}
			}
		});
	}
	
	/**
	 * Sends a request to observe a user.
	 *
	 * @param username The name of user to observe
	 * @param gameListener GameListener instance to receive game events
	 * @param boardListener ExamineBoardListener instance to receive board events
	 */
	public void observe(final String username,
						final GameListener gameListener,
						final ExamineBoardListener boardListener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("ObserveTask", username) {
			public void prepare() {
				if (user != null) {
					user.setGameListener(gameListener);
					user.setExamineBoardListener(boardListener);
				}
			}
			public void execute() {
				if (user != null) {
					user.observe(username);
				}
			}
		});
	}

	/**
	 * Sends a request to follow a user.
	 *  
	 * @param username The name of user to follow
	 * @param followListener FollowListener instance to receive follow events
	 * @param gameListener GameListener instance to receive game events
	 * @param boardListener ExamineBoardListener instance to receive board events
	 */
	public void follow(final String username,
					   final FollowListener followListener,
					   final GameListener gameListener,
					   final ExamineBoardListener boardListener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("FollowTask", username) {
			public void prepare() {
				if (user != null) {
					user.setFollowListener(followListener);
					user.setGameListener(gameListener);
					user.setExamineBoardListener(boardListener);
				}
			}
			public void execute() {
				if (user != null) {
					user.follow(username);
				}
			}
		});
	}

	/**
	 * Stops following a user.
	 * 
	 * @param username The name of user
	 * @param followListener FollowListener instance to receive follow events
	 */
	public void unfollow(final String username,
						 final FollowListener followListener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("UnfollowTask", username) {
			public void prepare() {
				if (user != null) {
					user.setFollowListener(followListener);
				}
			}
			public void execute() {
				if (user != null) {
					user.unfollow(username);
				}
			}
		});
	}

	/**
	 * Sets the listener for follow events.
	 */
	public void subscribeToFollowEvents(FollowListener listener) {
		if (user != null) {
			user.setFollowListener(listener);
		}
	}

	/**
	 * Removes the listener for follow events.
	 */
	public void unsubscribeFromFollowEvents() {
		if (user != null) {
			user.setFollowListener(null);
		}
	}

	/**
	 * Observes the top game without a rating class.
	 * @param gameListener GameListener instance to receive game events
	 */
	public void observeTopGame( final GameListener gameListener) {
		// The string is only the task's entity label. The request itself uses no rating class.
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("ObserveTopGameTask", "friend") {
			public void prepare() {
				if (user != null) {
					user.setGameListener(gameListener);
				}
			}
			public void execute() {
				if (user != null) {
					user.observeTopGame(null);
				}
			}
		});		
	}

	/**
	 * Observes the top game of the given rating class.
	 * @param gameRatingClass the rating class
	 * @param gameListener GameListener instance to receive game events
	 */
	public void observeTopGame( final GameRatingClass gameRatingClass, final GameListener gameListener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<GameRatingClass>("ObserveTopGameTask", gameRatingClass) {
			public void prepare() {
				if (user != null) {
					user.setGameListener(gameListener);
				}
			}
			public void execute() {
				if (user != null) {
					user.observeTopGame(gameRatingClass);
				}
			}
		});		
	}

	/**
	 * Queries the top games of the given rating class.
	 * 
	 * @param gameRatingClass the rating class
	 * @param gameListener GameListener instance to receive game events
	 */
	public void queryForTopGames(final GameRatingClass gameRatingClass, final GameListener gameListener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<GameRatingClass>("QueryForTopGamesTask", gameRatingClass) {
			public void prepare() {
				if (user != null) {
					user.setGameListener(gameListener);
				}
			}
			public void execute() {
				if (user != null) {
					user.queryForTopGames(gameRatingClass);
				}
			}
		});
	}

	/**
	 * Sets the listener for bughouse events.
	 * @param bughouseListener BughouseListener instance
	 */
	public void subscribeToBughouseEvents(BughouseListener bughouseListener) {
		if (user != null) {
			user.setBughouseListener(bughouseListener);
		}
	}

	/**
	 * Removes the listener for bughouse events.
	 */
	public void unsubscribeFromBughouseEvents() {
		if (user != null) {
			user.setBughouseListener(null);
		}		
	}

	/**
	 * Request a partner for a bughouse game
	 * @param targetedUsername the targeted user
	 * @param bughouseListener BughouseListener instance
	 */
	public void requestBughousePair(final String targetedUsername, final BughouseListener bughouseListener) {
		doBughouseAction("RequestBughousePair", targetedUsername, bughouseListener);
	}

	/**
	 * Cancel bughouse partner request
	 * @param targetedUsername the targeted user
	 * @param bughouseListener BughouseListener instance
	 */
	public void cancelBughousePairRequest(final String targetedUsername, final BughouseListener bughouseListener) {
		doBughouseAction("CancelBughousePairRequest", targetedUsername, bughouseListener);
	}

	/**
	 * Accept bughouse partner request
	 * @param targetedUsername the targeted user
	 * @param bughouseListener BughouseListener instance
	 */
	public void acceptBughousePairRequest(final String targetedUsername, final BughouseListener bughouseListener) {
		doBughouseAction("AcceptBughousePairRequest", targetedUsername, bughouseListener);
	}

	/**
	 * Decline bughouse partner request
	 * @param targetedUsername the targeted user
	 * @param bughouseListener BughouseListener instance
	 */
	public void declineBughousePairRequest(final String targetedUsername, final BughouseListener bughouseListener) {
		doBughouseAction("DeclineBughousePairRequest", targetedUsername, bughouseListener);
	}

	public void requestGameComputerAnalysis(final Long gameId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("RequestGameComputerAnalysis", gameId) {
			public void execute() {
				if (user != null) {
					user.requestGameComputerAnalysis(gameId);
				}
			}
		});
	}

	/**
	 * Creates a chat for the game and enters it.
	 *
	 * @param game The game of the chat
	 * @param userRole User's role during the chat session
	 * @param listener Chat related events listener
	 * @return newly instantiated instance, or null if there is no user
	 */
	public Chat enterChat(Game game, UserRoleEnum userRole, ChatListener listener) {
		ChatImpl rv = null;
		if (user != null) {
			// The chat object is created on the caller's thread and returned at once; entering it
			// is queued. The result is null when there is no user.
			rv = ChatImpl.createChatForGame(game, userRole, user);
			enterChat(rv, listener);
		}
		return rv;
	}

	/**
	 * @see #enterChat(Game, UserRoleEnum, ChatListener)
	 * @param chat The instance of the chat the user wants
	 *			   to join
	 */
	public void enterChat(final Chat chat, final ChatListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("EnterChatTask", chat) {
			public void prepare() {
				if (user != null) {
					user.setChatListener(listener);
				}
			}
			public void execute() {
				if (user != null) {
					user.enterChat(chat);
				}
			}
		});
	}

	/**
	 * Exits the given chat.
	 *
	 * @param chat The chat instance to exit from
	 */
	public void exitChat(final Chat chat) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("ExitChatTask", chat) {
			public void execute() {
				if (user != null) {
					user.exitChat(chat);
				}
			}
		});
	}

	/**
	 * Disables the given chat.
	 *
	 * @param chat The chat instance to disable
	 */
	public void disableChat(final Chat chat) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("DisableChatTask", chat) {
			public void execute() {
				if (user != null) {
					user.disableChat(chat);
				}
			}
		});
	}

	/**
	 * Sends a message to the chat.
	 *
	 * @param chat The room instance
	 * @param message A message text
	 */
	public void sendChatMessage(final Chat chat, final String message) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("SendChatMessage", chat) {
			public void execute() {
				if (user != null) {
					user.sendChatMessage(chat, message);
				}
			}
		});
	}

	/**
	 * Removes a message from the chat.
	 *
	 * @param chat The instance of the room in which the message
	 *             needs to be removed
	 * @param messageId The id of the message that should be removed
	 */
	public void removeChatMessage(final Chat chat, final Long messageId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("RemoveChatMessage", chat) {
			public void execute() {
				if (user != null) {
					user.removeChatMessage(chat, messageId);
				}
			}
		});
	}

	/**
	 * Removes the chat messages of a user, with no chat given.
	 *
	 * @param messageAuthor User that should have messages removed
	 */
	public void removeUserChatMessages(final User messageAuthor) {
		removeUserChatMessages(null, messageAuthor);
	}

	/**
	 * Removes the chat messages of a user in the given chat.
	 *
	 * @param chat The instance of the room in which the messages
	 *             need to be removed
	 * @param messageAuthor User that should have messages removed
	 */
	public void removeUserChatMessages(final Chat chat, final User messageAuthor) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("RemoveChatMessagesForUser", chat) {
			public void execute() {
				if (user != null) {
					user.removeUserChatMessages(chat, messageAuthor);
				}
			}
		});
	}

	/**
	 * Invites a user to a private chat.
	 *
	 * @param chat The instance of the room in which the
	 *             user should be invited to
	 * @param whom The invited user's login name
	 */
	public void inviteToPrivateChat(final Chat chat, final String whom) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("Invite To Private Chat", chat) {
			public void execute() {
				if (user != null) {
					user.inviteToPrivateChat(chat, whom);
				}
			}
		});
	}

	/**
	 * Cancels a private chat invitation sent earlier.
	 *
	 * @see #inviteToPrivateChat(Chat, String)
	 * @param chat The instance of the room
	 * @param whom The username
	 */
	public void cancelPrivateChatInvitation(final Chat chat, final String whom) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("Cancel Private Chat Invitation", chat) {
			public void execute() {
				if (user != null) {
					user.cancelPrivateChatInvitation(chat, whom);
				}
			}
		});
	}

	/**
	 * Accepts a private chat invitation.
	 *
	 * @param chat The instance of the room
	 * @param whom The username
	 */
	public void acceptPrivateChatInvitation(final Chat chat, final String whom) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("Accept Private Chat Invitation", chat) {
			public void execute() {
				if (user != null) {
					user.acceptPrivateChatInvitation(chat, whom);
				}
			}
		});
	}

	/**
	 * Rejects a private chat invitation.
	 *
	 * @param chat The instance of the room in which the invitation was made
	 * @param whom The username
	 */
	public void rejectPrivateChatInvitation(final Chat chat, final String whom) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("Reject Private Chat Invitation", chat) {
			public void execute() {
				if (user != null) {
					user.rejectPrivateChatInvitation(chat, whom);
				}
			}
		});
	}

	/**
	 * Removes a user from the private chat.
	 *
	 * @param chat The instance of the room from which the user is to be removed
	 * @param whom The username of the user to remove
	 */
	public void removeFromPrivateChat(final Chat chat, final String whom) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("Remove From Private Chat", chat) {
			public void execute() {
				if (user != null) {
					user.removeFromPrivateChat(chat, whom);
				}
			}
		});
	}

	/**
	 * Requests a voice key for the chat.
	 *
	 * @param chat The instance of the associated room
	 * @param role The role for the user for the voice chat
	 */
	public void requestVoiceKey(final Chat chat, final VoiceRole role) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Chat>("Request Voice Key", chat) {
			public void execute() {
				if (user != null) {
					user.requestVoiceKey(chat, role);
				}
			}
		});
	}

	/**
	 * Requests info about the public chats.
	 */
	public void requestPublicChatInfo() {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("Request Public Chat Info", null) {
			public void execute() {
				if (user != null) {
					user.requestPublicChatInfo();
				}
			}
		});
	}

	/**
	 * Sets the listener for admin events.
	 * 
	 * @param listener AdminEventListener instance
	 */
	public void subscribeToAdminEvents( final AdminEventListener listener) {
		if (user != null) {
			user.setAdminEventListener(listener);
		}
	}

	/**
	 * Removes the listener for admin events.
	 */
	public void unsubscribeFromAdminEvents() {
		if (user != null) {
			user.setAdminEventListener(null);
		}
	}

	/**
	 * Sends an administrative message to the targeted user.
	 *
	 * @param messageType the message type
	 * @param targetedUsername the user to receive message
	 * @param message the message text itself
	 * @param period the period
	 */
	public void sendAdminMessage(final AdminMessageType messageType,
								 final String targetedUsername,
								 final String message, final Long period) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("SendAdminMessage", targetedUsername) {
			public void execute() {
				if (user != null) {
					user.sendAdminMessage(messageType, targetedUsername, message, period);
				}
			}	
		});
	}

	/**
	 * Sets the listener for announcements.
	 * 
	 * @param listener AnnounceListener instance
	 */
	public void subscribeToAnnounces( final AnnounceListener listener) {
		if (user != null) {
			user.setAnnounceListener(listener);
		}
	}

	/**
	 * Removes the listener for announcements.
	 */
	public void unsubscribeFromAnnounces() {
		if (user != null) {
			user.setAnnounceListener(null);
		}
	}

	/**
	 * Sends an announcement message.
	 * 
	 * @param message the message text
	 */
	public void sendAnnounceMessage(final String message) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("SendAnnounceMessage", message) {
			public void execute() {
				if (user != null) {
					user.sendAnnounceMessage(message);
				}
			}			
		});
	}

	/**
	 * Sends a server shutdown alert.
	 * 
	 * @param minutes minutes until the shutdown
	*/
	public void sendServerShutdownAlert(final int minutes) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Integer>("SendShutdown", minutes) {
			public void execute() {
				if (user != null) {
					user.sendServerShutdownAlert(minutes);
				}
			}
		});
	}

	/**
	 * Enables or disables maintenance.
	 * 
	 * @param enabled whether maintenance is enabled
	 */
	public void enableMaintenance(final boolean enabled) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Boolean>("EnableMaintenance", enabled) {
			public void execute() {
				if (user != null) {
					user.enableMaintenance(enabled);
				}
			}
		});
	}

	/**
	 * Sets a config property of the server.
	 * 
	 * @param propertyName the property name
	 * @param value the property value
	 */
	public void setHotConfigProperty(final String propertyName,
									 final String value) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("SetHotConfigProperty", propertyName) {
			public void execute() {
				if (user != null) {
					user.setHotConfigProperty(propertyName, value);
				}
			}
		});
	}

	/**
	 * Sends an error message of the Error type to the server.
	 *
	 * @param message message to be sent
	 */
	public void sendErrorMessage(final String message) {
		sendErrorMessage(ErrorType.Error, message);
	}
	
	/**
	 * Sends an error or warning message from the client
	 * application to the server.
	 *
	 * @param errorType error type: error/warning
	 * @param message message to be sent
	 */
	public void sendErrorMessage(final ErrorType errorType, final String message) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("SendErrorMessage", message) {
			public void execute() {
				if (user != null) {
					// The enum name is lower-cased for the wire; for example ErrorType.Error is
					// sent as "error".
					user.sendErrorMessage(errorType.toString().toLowerCase(), message);
				}
			}
		});
	}
	
	/**
	 * Asks to be notified on idle.
	 *
	 * @param idleTime idle time
	 */
	public void notifyOnIdle(final long idleTime) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("NotifyOnIdle", idleTime) {
			public void execute() {
				if (user != null) {
					user.notifyOnIdle(idleTime);
				}
			}
		});
	}

	/**
	 * Queries lag info for the target user.
	 *
	 * @param targetUser User target to query the info about
	 */
	public void queryLagInfo(final String targetUser) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("QueryLagInfo", targetUser) {
			public void execute() {
				if (user != null) {
					user.queryLagInfo(targetUser);
				}
			}
		});
	}
	
	/**
	 * Saves the settings of the user.
	 *
	 * @param settings Settings to save	 
	 */
	public void saveSettings(final UserSettings settings) {
		concurrentTaskExecutor.execute(new GenericEntityTask<UserSettings>("SaveSettings", settings) {
			public void execute() {
				if (user != null) {
					user.saveSettings(settings);
				}
			}
		});
	}
	
	//   FRIENDS   //

	/**
	 * Subscribes to friend status events.
	 *
	 * @param listener FriendStatusListener instance
	 */
	public void subscribeToFriendStatusEvents( final FriendStatusListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("SubscribeToFriendStatusEvents", null) {
			public void prepare() {
				if (user != null) {
					user.setFriendStatusListener(listener);
				}
			}
			public void execute() {
				if (user != null) {
					user.subscribeToFriendStatusEvents();
				}
			}			
		});
	}

	/**
	 * Cancels the subscription for friend status events
	 * and removes the listener.
	 */
	public void unsubscribeFromFriendStatusEvents() {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("UnsubscribeFromFriendStatusEvents", null) {
			public void prepare() {
				if (user != null) {
					user.setFriendStatusListener(null);
				}
			}
			public void execute() {
				if (user != null) {
					user.unsubscribeFromFriendStatusEvents();
				}
			}
		});
	}

	/**
	 * Queries the friend list.
	 *
	 * @param listener a listener to receive event
	 */
	public void queryFriendList(final FriendStatusListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<String>("QueryFriendList", null) {
			public void prepare() {
				if (user != null) {
					user.setFriendStatusListener(listener);
				}
			}
			public void execute() {
				if (user != null) {
					user.queryFriendList();
				}
			}
		});
	}
	
	/**
	 * Sends a friend request.
	 * @param friend the target user
	 */
	public void requestFriend(final User friend, final FriendStatusListener listener) {
		doUserAction("RequestFriend", friend, listener);
	}

	/**
	 * Deletes a friend from the friend list.
	 *
	 * @param friend the friend to delete
	 */
	public void deleteFriend(final User friend, final FriendStatusListener listener) {
		doUserAction("DeleteFriend", friend, listener);
	}


	/**
	 * Accepts a friend request.
	 * @param friend the user who sent the request
	 */
	public void acceptFriendRequest(final User friend, final FriendStatusListener listener) {
		doUserAction("AcceptFriendRequest", friend, listener);
	}
	
	/**
	 * Declines a friend request.
	 * @param friend the user who sent the request
	 */
	public void declineFriendRequest(final User friend, final FriendStatusListener listener) {
		doUserAction("DeclineFriendRequest", friend, listener);
	}

	/**
	 * blockUser
	 * @param user the user to block
	 */
	public void blockUser(final User user) {
		doUserAction("Block", user, null);
	}

	/**
	 * unblockUser
	 * @param user the user to unblock
	 */
	public void unblockUser(final User user) {
		doUserAction("Unblock", user, null);
	}

	/**
	 * Starts an examine board with the given attributes.
	 *
	 * @param listener ExamineBoardListener set for this board
	 */
	public void startExamineBoard(String title, Boolean isPrivate,
								  Boolean presented, Integer requiredMembershipLevel,
								  ExamineBoardListener listener) {
		// The board is built with the user held at call time, which may be null before connect().
		startExamineBoard(new ExamineBoardImpl(null, title, user, isPrivate, presented, requiredMembershipLevel), listener);
	}

	/**
	 * Starting an examine board request.
	 * @see #startExamineBoard(String, Boolean, Boolean, Integer, ExamineBoardListener)
	 */
	public void startExamineBoard(final ExamineBoard board, final ExamineBoardListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("StartExamineBoard", board) {
			public void prepare() {
				if (user != null) { user.setExamineBoardListener(listener); }
			}
			public void execute() {
				if (user != null) { user.startExamineBoard(board); }
			}
		});
	}

	/**
	 * Starts an examine board for a game, optionally from the archive.
	 */
	public void startExamineBoard(final Long gameId, final boolean archive, final ExamineBoardListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("StartExamineBoard", gameId) {
			public void prepare() {
				if (user != null) { user.setExamineBoardListener(listener); }
			}
			public void execute() {
				if (user != null) { user.startExamineBoard(gameId, archive); }
			}
		});
	}

	/**
	 * Observes an existing examine board by its id.
	 */
	public void observeExamineBoard(final Long examineBoardId, final ExamineBoardListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("ObserveExamineBoard", examineBoardId) {
			public void prepare() {
				if (user != null) { user.setExamineBoardListener(listener); }
			}
			public void execute() {
				if (user != null) { user.observeExamineBoard(examineBoardId); }
			}
		});
	}

	/**
	 * Used to stop observation of an examine board.
	 * @param examineBoardId The examine board's id
	 */
	public void exitExamineBoard(final Long examineBoardId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("ExitExamineBoard", examineBoardId) {
			public void execute() {
				if (user != null) { user.exitExamineBoard(examineBoardId); }
			}
		});
	}

	/**
	 * Sets up the examine board with the given attributes.
	 */
	public void setupExamineBoard(final ExamineBoard board, final String title, final Boolean presented,
								  final Integer requiredMembershipLevel, final Boolean rulesEnabled,
								  final Boolean resetAllowedForStudents, final Boolean flipped,
								  final String initPos, final String pgn, final List<String> results) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("SetupExamineBoard", board) {
			public void execute() {
				if (user != null) {
					user.setupExamineBoard(board, title, presented, requiredMembershipLevel, rulesEnabled, resetAllowedForStudents, flipped, initPos, pgn, results);
				}
			}
		});
	}

	/**
	 * Makes moves on the examine board.
	 */
	public void makeMovesOnExamineBoard(final ExamineBoard board, final String moves, final Integer currentPly) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("MakeMovesOnExamineBoard", board) {
			public void execute() {
				if (user != null) {
					user.makeMovesOnExamineBoard(board, moves, currentPly);
				}
			}
		});
	}
	
	/**
	 * Adds and removes highlighted squares on the examine board.
	 * @param squaresToBeAdded squares to add
	 * @param squaresToBeRemoved squares to remove
	 */
	public void setupExamineBoardSquares(final ExamineBoard board, final String squaresToBeAdded, final String squaresToBeRemoved) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("SetupExamineBoardSquares", board) {
			public void execute() {
				if (user != null) {
					user.setupExamineBoardSquares(board, squaresToBeAdded, squaresToBeRemoved);
				}
			}
		});
	}

	/**
	 * Adds and removes arrows on the examine board.
	 * @param arrowsToBeAdded arrows to add
	 * @param arrowsToBeRemoved arrows to remove
	 */
	public void setupExamineBoardArrows(final ExamineBoard board, final String arrowsToBeAdded, final String arrowsToBeRemoved) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("SetupExamineBoardArrows", board) {
			public void execute() {
				if (user != null) {
					user.setupExamineBoardArrows(board, arrowsToBeAdded, arrowsToBeRemoved);
				}
			}
		});
	}

	/**
	 * Grants a role on the examine board to a member.
	 */
	public void grantExamineBoardRole(final ExamineBoard board, final String username, final ExamineRole newUserRole) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("GrantExamineBoardRole", board) {
			public void execute() {
				if (user != null) {
					user.grantExamineBoardRole(board, username, newUserRole);
				}
			}
		});
	}

	/**
	 * Kicks a member from the examine board by granting
	 * a null role (see {@link #grantExamineBoardRole(ExamineBoard, String, ExamineRole)}).
	 */
	public void kickExamineBoardMember(final ExamineBoard board, final String username) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("KickExamineBoardUser", board) {
			public void execute() {
				if (user != null) {
					// A null role removes the member from the board.
					user.grantExamineBoardRole(board, username, null);
				}
			}
		});
	}

	/**
	 * Mutes a member of the examine board.
	 *
	 * see {@link #muteExamineBoardMembers(ExamineBoard, Boolean, Boolean, Boolean)}
	 */
	public void muteExamineBoardMember(final ExamineBoard board, final String username) {
		doSendExamineMuteMessage("MuteExamineBoardMember", board, true, username, null, null, null, null);
	}

	public void unmuteExamineBoardMember(final ExamineBoard board, final String username) {
		doSendExamineMuteMessage("UnmuteExamineBoardMember", board, false, username, null, null, null, null);
	}

	/**
	 * Like {@link #muteExamineBoardMember(ExamineBoard, String)}, but applied
	 * to groups of members. "All" is set when both students and observers are given.
	 */
	public void muteExamineBoardMembers(final ExamineBoard board,
										final Boolean allStudents, final Boolean allObservers,
										final Boolean allBasicMembers) {
		// "All" is true only when both allStudents and allObservers are true; null counts as
		// false. For example (true, true, false) gives all = true, and (true, null, ...) gives
		// false. allBasicMembers does not affect it.
		doSendExamineMuteMessage("MuteExamineBoardMembers", board, true, null,
				allStudents != null && allStudents && allObservers != null && allObservers,
				allStudents, allObservers, allBasicMembers);
	}

	public void unmuteExamineBoardMembers(final ExamineBoard board, final Boolean allStudents, final Boolean allObservers,
										  final Boolean allBasicMembers) {
		doSendExamineMuteMessage("UnmuteExamineBoardMembers", board, false, null,
				allStudents != null && allStudents && allObservers != null && allObservers,
				allStudents, allObservers, allBasicMembers);
	}

	/**
	 * Invites a user to the examine board.
	 */
	public void inviteUserToExamineBoard(final ExamineBoard board, final String username) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("InviteUserToExamineBoard", board) {
			public void execute() {
				if (user != null) {
					user.inviteUserToExamineBoard(board, username);
				}
			}
		});
	}

	/**
	 * Cancels the invitation of a user to the examine board.
	 */
	public void cancelUserInvitationToExamineBoard(final ExamineBoard board, final String username) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("CancelUserInvitationToExamineBoard", board) {
			public void execute() {
				if (user != null) {
					user.cancelUserInvitationToExamineBoard(board, username);
				}
			}
		});
	}

	/**
	 * Accepting or rejecting the invitations.
	 */
	public void acceptInvitationToExamineBoard(final ExamineBoard board) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("AcceptInvitationToExamineBoard", board) {
			public void execute() {
				if (user != null) {
					user.acceptOrRejectInvitationToExamineBoard(board, true);
				}
			}
		});
	}

	public void rejectInvitationToExamineBoard(final ExamineBoard board) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("RejectInvitationToExamineBoard", board) {
			public void execute() {
				if (user != null) {
					user.acceptOrRejectInvitationToExamineBoard(board, false);
				}
			}
		});
	}

	/**
	 * Queries the state of the examine board with the given id.
	 */
	public void queryExamineBoardState(final Long examineBoardId,
									   final Boolean requestFullExamineBoard, final Boolean requestExamineBoardState) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("QueryExamineBoardState", examineBoardId) {
			public void execute() {
				if (user != null) {
					user.queryExamineBoardState(examineBoardId, requestFullExamineBoard, requestExamineBoardState);
				}
			}
		});
	}

	/**
	 * Queries the state of the given examine board. An
	 * ExamineBoardImpl instance is passed on together with its id.
	 */
	public void queryExamineBoardState(final ExamineBoard board,
									   final Boolean requestFullExamineBoard, final Boolean requestExamineBoardState) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>("QueryExamineBoardState", board) {
			public void execute() {
				if (user != null) {
					if (board != null) {
						if (board instanceof ExamineBoardImpl) {
							// An ExamineBoardImpl is passed along for in-place updates. Other
							// implementations are queried by id only, and a null board fails only
							// when a user exists.
							user.queryExamineBoardState(board.getId(), (ExamineBoardImpl) board, requestFullExamineBoard, requestExamineBoardState);
						}
						else {
							user.queryExamineBoardState(board.getId(), requestFullExamineBoard, requestExamineBoardState);
						}
					}
					else {
						throw new NullPointerException("ExamineBoard must not be null");
					}
				}
			}
		});
	}

	public void subscribeToExamineBoardEvents(final ExamineBoardListener listener) {
		if (user != null) {
			user.setExamineBoardListener(listener);
		}
	}

	/**
	 * Subscribes the client for receiving examine board list
	 * events, which are sent to the ExamineBoardListListener.
	 */
	public SubscriptionId subscribeToExamineBoardList(final ExamineBoardListOrderBy orderBy,
													  final int page,
													  final ExamineBoardListListener listener) {
		return doGenericSubscribe(new GenericSubscribeTask("SubscribeToExamineBoardList") {
			public void prepare() {
				if (user != null) {
					this.subscriptionId = user.createSubscriptionId(ChannelDefinition.ExamineBoards, EXAMINE_BOARD_LIST_ORDER_BY.getSubchannelIdForOriginal(orderBy), page);
					user.setExamineBoardListListener(listener);
				}
			}
		});
	}
	
	/**
	 * Cancels the subscription for examine board list events.
	 */
	public void unsubscribeFromExamineBoardList(SubscriptionId subscription) {
		doGenericUnsubscribe("UnsubscribeExamineBoardList", subscription);
	}

	/*
	 * TOURNAMENT RELATED
	 */

	public void scheduleTournament(String title, Date startTime, GameTimeConfig timeConfig,
								   Boolean rated, Integer requiredMembershipLevel, Integer minPlayers,
								   Integer maxPlayers, Integer minRating, Integer maxRating, TournamentListener listener) {
		TournamentImpl tournament = new TournamentImpl();
		tournament.setTitle(title);
		tournament.setStartTime(startTime);
		tournament.setTimeConfig(timeConfig);
		tournament.setRated(rated);
		tournament.setRequiredMembershipLevel(requiredMembershipLevel);
		tournament.setMinPlayers(minPlayers);
		tournament.setMaxPlayers(maxPlayers);
		tournament.setMinRating(minRating);
		tournament.setMaxRating(maxRating);
		// No rounds are given here: as many as a knockout needs to find one winner among maxPlayers.
		tournament.setTotalRounds(maxPlayers == null ? null : 32 - Integer.numberOfLeadingZeros(Math.max(maxPlayers, 2) - 1));
		scheduleTournament(tournament, listener);
	}

	public void scheduleTournament(final Tournament tournament, final TournamentListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Tournament>("ScheduleTournament", tournament) {
			public void prepare() {
				if (user != null) { user.setTournamentListener(listener); }
			}
			public void execute() {
				if (user != null) { user.scheduleTournament(tournament); }
			}
		});
	}

	/**
	 * Cancels a tournament.
	 *
	 * @param tournamentId Id of tournament
	 */
	public void cancelTournament(final Long tournamentId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("CancelTournament", tournamentId) {
			public void execute() {
				if (user != null) { user.cancelTournament(tournamentId); }
			}
		});
	}

	/**
	 * Asks for joining tournament specified by the tournamentId instance.
	 *
	 * @param tournamentId Id of tournament
	 */
	public void joinTournament(final Long tournamentId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("JoinTournament", tournamentId) {
			public void execute() {
				if (user != null) { user.joinTournament(tournamentId); }
			}
		});
	}

	/**
	 * Withdraws from a tournament.
	 *
	 * @param tournamentId Id of tournament
	 */
	public void withdrawFromTournament(final Long tournamentId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("WithdrawFromTournament", tournamentId) {
			public void execute() {
				if (user != null) { user.withdrawFromTournament(tournamentId); }
			}
		});
	}

	/**
	 * Enters a tournament.
	 *
	 * @param tournamentId Tournament to enter for
	 */
	public void enterTournament(final Long tournamentId, final TournamentListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("EnterTournament", tournamentId) {
			public void prepare() {
				if (user != null) { user.setTournamentListener(listener); }
			}
			public void execute() {
				if (user != null) { user.enterTournament(tournamentId); }
			}
		});
	}

	/**
	 * Exit from the tournament room
	 *
	 * @param tournamentId the tournament ID
	 */
	public void exitTournament(final Long tournamentId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("ExitTournament", tournamentId) {
			public void execute() {
				if (user != null) { user.exitTournament(tournamentId); }
			}
		});
	}

	/**
	 * Queries the state of a tournament.
	 */
	public void queryTournamentState(final Long tournamentId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("QueryTournamentState", tournamentId) {
			public void execute() {
				if (user != null) { user.queryTournamentState(tournamentId); }
			}
		});
	}

	/**
	 * Sets the listener for tournament events.
	 *
	 * @param listener TournamentListener instance
	 */
	public void subscribeToTournamentEvents(final TournamentListener listener) {
		if (user != null) { user.setTournamentListener(listener); }
	}

	/**
	 * Observes a tournament.
	 *
	 * @param tournamentId related tournament Id
	 * @param listener TournamentListener instance to receive events
	 */
	public void observeTournament(final Long tournamentId, final TournamentListener listener) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("ObserveTournament", tournamentId) {
			public void prepare() {
				if (user != null) { user.setTournamentListener(listener); }
			}
			public void execute() {
				if (user != null) { user.observeTournament(tournamentId); }
			}
		});
	}

	/**
	 * Used to stop observation of the tournament.
	 *
	 * @param tournamentId Id of tournament to stop observe
	 */
	public void unobserveTournament(final Long tournamentId) {
		concurrentTaskExecutor.execute(new GenericEntityTask<Long>("UnobserveTournament", tournamentId) {
			public void execute() {
				if (user != null) { user.unobserveTournament(tournamentId); }
			}
		});
	}

	public String getCurrentTransportName() {
		return (user != null ? user.getCurrentTransportName() : null);
	}
	
	/**
	 * Subscribes the client for receiving public event list
	 * events, which are sent to the PublicEventListListener.
	 */
	public SubscriptionId subscribeToPublicEventList(final PublicEventListOrderBy orderBy,
													 final int page,
													 final PublicEventListListener listener) {
		return doGenericSubscribe(new GenericSubscribeTask("SubscribeToPublicEventList") {
			public void prepare() {
				if (user != null) {
					this.subscriptionId = user.createSubscriptionId(ChannelDefinition.Events, PUBLIC_EVENT_LIST_ORDER_BY.getSubchannelIdForOriginal(orderBy), page);
					user.setPublicEventListListener(listener);
				}
			}
		});
	}

	/**
	 * Cancels the subscription for public event list events.
	 */
	public void unsubscribeFromPublicEventList(SubscriptionId subscription) {
		doGenericUnsubscribe("UnsubscribeFromPublicEventList", subscription);
	}

	/**
	 * Pings a server over HTTP.
	 *
	 * @param pingListener listener for the ping result
	 */
	public void pingHttp(String host, int port, String uri, String url, PingListener pingListener) {
		// Runs on the caller's thread, not through the executor. It does nothing without a user.
		if (user != null) { user.pingHttp(host, port, uri, url, pingListener); }
	}

	/**
	 * Pings the server over CometD.
	 *
	 * @param pingListener listener for the ping result
	 */
	public void pingCometd(PingListener pingListener) {
		pingCometd(null, pingListener);
	}

	/**
	 * Pings the server over CometD.
	 *
	 * @param pingLag lag value, may be null
	 * @param pingListener listener for the ping result
	 */
	public void pingCometd(Period pingLag, PingListener pingListener) {
		if (user != null) { user.pingCometd(pingLag, pingListener); }
	}

	// //////////////////////////////////////////
	// SOME HELPER METHODS TO REDUCE CODE SIZE //
	// //////////////////////////////////////////

	private SubscriptionId doGenericSubscribe(GenericSubscribeTask action) {
		concurrentTaskExecutor.execute(action);
		// Returns whatever prepare() has stored by the time execute() returns. When there is no
		// user, prepare() stores nothing and the result is null.
		return action.subscriptionId;
	}

	private void doGenericUnsubscribe(String unsubscribeTaskName, SubscriptionId subscriptionId) {
		// The cast accepts only SubscriptionIdImpl or null. Any other SubscriptionId
		// implementation fails with ClassCastException here, on the caller's thread.
		concurrentTaskExecutor.execute(new GenericUnsubscribeTask(unsubscribeTaskName, (SubscriptionIdImpl)subscriptionId) {});
	}

	protected void doUserAction(final String action, final User user, final FriendStatusListener listener) {
		concurrentTaskExecutor.execute(new AbstractTask("DoUserAction") {
			public void prepare() {
				// The parameter named user shadows the field, so the client's own user is reached
				// through LiveChessClientImpl.this. A null listener keeps the current one; block
				// and unblock rely on this.
				if (LiveChessClientImpl.this.user != null && listener != null) {
					LiveChessClientImpl.this.user.setFriendStatusListener(listener);
				}
			}
			public void execute() {
				if (LiveChessClientImpl.this.user != null) { LiveChessClientImpl.this.user.doUserAction(user, action); }
			}
		});
	}

	protected void doBughouseAction(final String action, final String targetedUsername, final BughouseListener listener) {
		concurrentTaskExecutor.execute(new AbstractTask("DoBughouseAction") {
			public void prepare() {
				// A null listener leaves the previously set bughouse listener in place.
				if (user != null && listener != null) {
					user.setBughouseListener(listener);
				}
			}
			public void execute() {
				if (user != null) { user.doBughouseAction(action, targetedUsername); }
			}
		});		
	}

	protected void doSendExamineMuteMessage(final String taskName, final ExamineBoard board, final boolean mute, final String username,
											 final Boolean all, final Boolean allStudents, final Boolean allObservers, final Boolean allBasicMembers) {
		concurrentTaskExecutor.execute(new GenericEntityTask<ExamineBoard>(taskName, board) {
			public void execute() {
				if (user != null) {
					user.sendExamineMuteMessage(board, mute, username, all, allStudents, allObservers, allBasicMembers);
				}
			}
		});
	}

	//   SOME HELPER CLASSES TO SIMPLIFY SOME OPERATIONS   //

	protected abstract class GenericSubscribeTask extends AbstractTask {

		protected SubscriptionIdImpl subscriptionId = null;

		protected GenericSubscribeTask(String name) {
			super(name);
		}

		/**
		 * Subclasses must assign subscriptionId in prepare(). This step subscribes whatever was
		 * stored there.
		 */
		public void execute() {
			if (user != null) { user.subscribe(subscriptionId); }
		}
	}

	protected abstract class GenericUnsubscribeTask extends AbstractTask {

		protected SubscriptionIdImpl subscriptionId = null;

		protected GenericUnsubscribeTask(String name, SubscriptionIdImpl subscriptionId) {
			super(name);
			this.subscriptionId = subscriptionId;
		}

		public void execute() {
			if (user != null) { user.unsubscribe(subscriptionId); }
		}
	}

	/**
	 * The entity is kept only as task data. Each execute() uses its own captured arguments.
	 */
	protected abstract class GenericEntityTask<Entity> extends AbstractTask {

		protected Entity entity;

		protected GenericEntityTask(String name, Entity entity) {
			super(name);
			this.entity = entity;
		}
	}

	protected abstract class GenericConnectTask extends AbstractTask {

		protected Period connectionLag;
		protected ConnectionListener listener;

		/**
		 * Defaults the task name to "Connect". A null lag is passed on unchanged.
		 */
		public GenericConnectTask(Period connectionLag, ConnectionListener listener) {
			this("Connect", connectionLag, listener);
		}

		public GenericConnectTask(String taskName, Period connectionLag, ConnectionListener listener) {
			super(taskName);
			this.connectionLag = connectionLag;
			this.listener = listener;
		}

		public void execute() {
			// Uses the user created in prepare(), so prepare() must run before execute(). Each
			// connect() replaces the user with a new SystemUserImpl, and this login acts on that
			// new instance.
			user.login(authUrl, connectionConfigurations, connectionLag, listener);
		}

		/**
		 * super.handleException runs first, then the connection listener is told about the
		 * failure, with the exception's message as text.
		 */
		public void handleException(Exception x) {
			super.handleException(x);
			// The listener receives the user created for this attempt. Failure details are passed
			// only when the exception is a LiveChessClientException; for any other exception they
			// are null.
			listener.onConnectionFailure(LiveChessClientImpl.this.user, x.getMessage(),
					x instanceof LiveChessClientException ? ((LiveChessClientException)x).getFailureDetails() : null,
					x
			);
		}
	}

}
