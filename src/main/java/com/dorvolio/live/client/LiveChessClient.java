package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.util.ConcurrentTaskExecutor;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import com.dorvolio.live.util.Period;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The live chess client: connects a user to the live server and sends the user's actions. Results
 * arrive through the listeners given to the methods or set by the subscribeTo...Events methods.
 */
public interface LiveChessClient {

    /**
     * Kinds of admin messages. The name of a constant is the message's "tid" on the wire and the
     * event name on the admin channels. Warn and Mute go to the AdminEventListener; Kick and Ban
     * log the target out.
     */
    enum AdminMessageType {
        Warn, Mute, Kick, Ban
    }

    /**
     * Kinds of client error reports, sent in lower case.
     */
    enum ErrorType {
        Error, Warning
    }

    /**
     * Orders of the user list.
     */
    enum UserListOrderBy {
        Username, BlitzRating, QuickRating, StandardRating
    }

    /**
     * Orders of the seek list.
     */
    enum SeekListOrderBy {
        Default, Time, Rating
    }

    /**
     * Orders of the game list.
     */
    enum GameListOrderBy {
        Default, Time
    }

    /**
     * Orders of the examine board list.
     */
    enum ExamineBoardListOrderBy {
        Default
    }

    /**
     * Orders of the public event list.
     */
    enum PublicEventListOrderBy {
        Default
    }

    Long getId();

    String getAuthUrl();

    void setAuthUrl(String authUrl);

    List<? extends ConnectionConfiguration> getConnectionConfigurations();

    void setConnectionConfigurations(List<? extends ConnectionConfiguration> connectionConfigurations);

    Long getChatGroupId();

    void setChatGroupId(Long chatGroupId);

    long getMaxBackoffInterval();

    void setMaxBackoffInterval(long maxBackoffInterval);

    long getBackoffIncrement();

    void setBackoffIncrement(long backoffIncrement);

    /**
     * The value is only copied to a user inside connect(), so it must be set before connecting.
     */
    void setSupportedAvatarSizes(String... sizes);

    Set<ClientFeature> getSupportedClientFeatures();

    /**
     * Adding or removing the same feature twice has no further effect. The set keeps insertion
     * order.
     */
    void setSupportedClientFeature(ClientFeature clientFeature, boolean supported);

    /**
     * connect() copies these only when clientName is non-null; a version or id given with a null
     * name is ignored.
     */
    void setClientInfo(String clientName, String clientVersion, String clientId);

    void setExecuteMethod(ConcurrentTaskExecutor.ExecuteMethod method);

    boolean isGameTimeoutDetectionEnabled();

    void setGameTimeoutDetectionEnabled(boolean enabled);

    boolean isCriticalActionsResendingEnabled();

    void setCriticalActionsResendingEnabled(boolean enabled);

    User getUser();

    ClientState getClientState();

    boolean isConnected();

    boolean isInvalid();

    boolean isAbnormallyDisconnected();

    /**
     * Connects with the login and the password of a user.
     *
     * @param username a login of the user
     * @param password a password of the user
     */
    void connect(String username, String password, ConnectionListener connectionListener, SubscriptionListener subscriptionListener);

    /**
     * Same as {@link #connect(String, Period, ConnectionListener, SubscriptionListener)}
     * without a connection lag.
     *
     * @param authKey used for authentication of the user
     */
    void connect(String authKey, ConnectionListener connectionListener, SubscriptionListener subscriptionListener);

    /**
     * Connects with an auth key.
     *
     * @param authKey used for authentication of the user
     * @param connectionLag a connection lag value, may be null
     * @param connectionListener the specified connection listener
     * @param subscriptionListener the specified subscription listener
     */
    void connect(String authKey, Period connectionLag, ConnectionListener connectionListener, SubscriptionListener subscriptionListener);

    /**
     * Logs the user out.
     *
     * @param resetListeners indicates whether to remove listeners
     * 						 set before this method invocation (if
     * 						 true supplied)
     */
    void disconnect(boolean resetListeners);

    /**
     * Makes the user leave; the user is then kept as
     * abnormally disconnected.
     *
     * @param resetListeners indicates whether to remove listeners
     * 						 set before this method invocation (if
     * 						 true supplied)
     */
    void leave(boolean resetListeners);

    /**
     * Disconnects the user abnormally. The user is kept as abnormally
     * disconnected only if reconnectIn is positive.
     *
     * @param resetListeners indicates whether to remove listeners
     * 						 set before this method invocation (if
     * 						 true supplied)
     * @param reconnectIn time to return back after the disconnect
     */
    void disconnectAbnormally(long reconnectIn, boolean resetListeners);

    /**
     * Resets the listeners of the current user.
     */
    void resetListeners();

    /**
     * Sends a query for a list of users' login names
     * matching the pattern. The results are delivered to the UserInfoListener.
     *
     * @param pattern a pattern of users' login names
     * @param listener a UserInfoListener implementation
     */
    void queryUserList(String pattern, UserInfoListener listener);

    /**
     * Subscribes to the user list in the given order and page.
     *
     * @param orderBy an ordering criterion
     */
    SubscriptionId subscribeToUserList(UserListOrderBy orderBy, int page, UserListListener listener);

    /**
     * Cancels the liveChess client's subscription
     * for user list events.
     *
     * @param subscription Instance of SubscriptionId to unsubscribe for, returned on calling subscribe method
     */
    void unsubscribeFromUserList(SubscriptionId subscription);

    /**
     * Requests pagination info for the user list.
     *
     * @param usernameStartsWith a user name prefix
     */
    void requestPaginationInfo(String usernameStartsWith);

    /**
     * Subscribes the client for receiving seek list events,
     * which are sent to the SeekListListener. A user without
     * a played game is subscribed to the fast seeks channel.
     *
     * @param orderBy an ordering criterion
     * @param listener a SeekListListener implementation
     */
    SubscriptionId subscribeToSeekList(SeekListOrderBy orderBy, int page, SeekListListener listener);

    /**
     * Cancels the liveChess client's subscription
     * for seek list events.
     *
     * @param subscription Instance of SubscriptionId to unsubscribe for, returned on calling subscribe method
     */
    void unsubscribeFromSeekList(SubscriptionId subscription);

    /**
     * Subscribes the client for receiving game list events,
     * which are sent to the GameListListener.
     *
     * @param orderBy an ordering criterion
     * @param listener a GameListListener implementation
     */
    SubscriptionId subscribeToGameList(GameListOrderBy orderBy, int page, GameListListener listener);

    /**
     * Cancels the subscription for game list events.
     *
     * @param subscription Instance of SubscriptionId to unsubscribe for, returned on calling subscribe method
     */
    void unsubscribeFromGameList(SubscriptionId subscription);

    /**
     * Sets the listener for challenge/seek events.
     */
    void subscribeToChallengeEvents(ChallengeListener listener);

    /**
     * Removes the listener for challenge events.
     */
    void unsubscribeFromChallengeEvents();

    void sendMatch(String white, String black, GameType gameType, GameTimeConfig gameTimeConfig, Boolean rated, ChallengeListener listener);

    /**
     * Sends a challenge/seek to other user(s).
     *
     * @param challenge A Challenge instance
     */
    void sendChallenge(Challenge challenge, ChallengeListener listener);

    /**
     * Works like {@link #sendChallenge(Challenge, ChallengeListener)} except
     * that optional lags can be given.
     *
     * @param challengeLag lag of the challenge, may be null
     * @param gameStartLag lag of the game start, may be null
     */
    void sendChallenge(Challenge challenge, Period challengeLag, Period gameStartLag, ChallengeListener listener);

    /**
     * Cancels a challenge/seek the client has sent.
     */
    void cancelChallenge(Challenge challenge);

    /**
     * Accepts a challenge/seek.
     *
     * @param challenge Earlier received Challenge
     */
    void acceptChallenge(Challenge challenge, ChallengeListener listener);

    /**
     * Works like {@link #acceptChallenge(Challenge, ChallengeListener)} except
     * that an optional lag can be given.
     *
     * @param gameStartLag lag value, may be null
     */
    void acceptChallenge(Challenge challenge, Period gameStartLag, ChallengeListener listener);

    /**
     * Rejects a challenge/seek.
     *
     * @param challenge Challenge from a server
     */
    void rejectChallenge(Challenge challenge, ChallengeListener listener);

    /**
     * Sets the listener for game events.
     */
    void subscribeToGameEvents(GameListener listener);

    /**
     * Removes the listener for game events.
     */
    void unsubscribeFromGameEvents();

    void subscribeToDebugGameEvents(DebugGameListener listener);

    void unsubscribeFromDebugGameEvents();

    /**
     * Sets the listener for chat events.
     */
    void subscribeToChatEvents(ChatListener listener);

    /**
     * Removes the listener for chat events.
     */
    void unsubscribeFromChatEvents();

    /**
     * Makes a move in a game the user is playing.
     *
     * @see #makeMove(Game, String, Period, Boolean)
     */
    void makeMove(Game game, String move) throws RuntimeException;

    /**
     * Makes a move in a game the user is playing.
     *
     * @see #makeMove(Game, String, Period, Boolean)
     */
    void makeMove(Game game, String move, Period lagTimeout) throws RuntimeException;

    /**
     * Makes a move in a game the user is playing.
     *
     * @see #makeMove(Game, String, Period, Boolean)
     */
    void makeMove(Game game, String move, Boolean toggled) throws RuntimeException;

    /**
     * Makes a move in a game the user is playing.
     *
     * @param game Current game
     * @param move The move
     * @throws IllegalArgumentException in case the user is not a player or the move is not valid
     */
    void makeMove(Game game, String move, Period lagTimeout, Boolean toggled) throws IllegalArgumentException;

    /**
     * Makes a draw action in a game the user is playing.
     */
    void makeDraw(Game game, String reasonMessage);

    /**
     * Declines a draw in a game the user is playing.
     */
    void rejectDraw(Game game, String reasonMessage);

    /**
     * Resigns a game the user is playing.
     */
    void makeResign(Game game, String reasonMessage);

    /**
     * Aborts a game the user is playing.
     */
    void abortGame(Game game, String reasonMessage);

    /**
     * Queries the state of the game with the given id.
     *
     * @param gameId the game id for query
     */
    void queryGameState(Long gameId, Boolean queryFullGame, Boolean queryGameState);

    /**
     * Queries the state of the given game. A GameImpl
     * instance is passed on together with its id.
     */
    void queryGameState(Game game, Boolean queryFullGame, Boolean queryGameState);

    /**
     * Queries the game archive of a user.
     *
     * @param username the name of the user to
     * query games for
     */
    void queryGameArchive(String username);

    /**
     * For sending a clock adjustment message.
     *
     * @param gameId game's identifier
     * @param playerName player's name which clock should be adjusted
     * @param newClockValue new clock value
     * @param clockAdjustment clock adjustment
     */
    void adjustClocks(Long gameId, String playerName, Integer newClockValue, Integer clockAdjustment);

    /**
     * Allows to observe a game and receive game events.
     *
     * @param gameId The game's unique identifier
     * @param listener GameListener instance
     */
    void observeGame(Long gameId, GameListener listener);

    /**
     * Stops observation of the game and its events.
     *
     * @param gameId The game's unique identifier
     */
    void unobserveGame(Long gameId);

    /**
     * Exits the given game.
     *
     * @param game The game instance
     */
    void exitGame(Game game);

    /**
     * Sends a request to observe a user.
     *
     * @param username The name of user to observe
     * @param gameListener GameListener instance to receive game events
     * @param boardListener ExamineBoardListener instance to receive board events
     */
    void observe(String username, GameListener gameListener, ExamineBoardListener boardListener);

    /**
     * Sends a request to follow a user.
     *
     * @param username The name of user to follow
     * @param followListener FollowListener instance to receive follow events
     * @param gameListener GameListener instance to receive game events
     * @param boardListener ExamineBoardListener instance to receive board events
     */
    void follow(String username, FollowListener followListener, GameListener gameListener, ExamineBoardListener boardListener);

    /**
     * Stops following a user.
     *
     * @param username The name of user
     * @param followListener FollowListener instance to receive follow events
     */
    void unfollow(String username, FollowListener followListener);

    /**
     * Sets the listener for follow events.
     */
    void subscribeToFollowEvents(FollowListener listener);

    /**
     * Removes the listener for follow events.
     */
    void unsubscribeFromFollowEvents();

    /**
     * Observes the top game without a rating class.
     * @param gameListener GameListener instance to receive game events
     */
    void observeTopGame(GameListener gameListener);

    /**
     * Observes the top game of the given rating class.
     * @param gameRatingClass the rating class
     * @param gameListener GameListener instance to receive game events
     */
    void observeTopGame(GameRatingClass gameRatingClass, GameListener gameListener);

    /**
     * Queries the top games of the given rating class.
     *
     * @param gameRatingClass the rating class
     * @param gameListener GameListener instance to receive game events
     */
    void queryForTopGames(GameRatingClass gameRatingClass, GameListener gameListener);

    /**
     * Sets the listener for bughouse events.
     * @param bughouseListener BughouseListener instance
     */
    void subscribeToBughouseEvents(BughouseListener bughouseListener);

    /**
     * Removes the listener for bughouse events.
     */
    void unsubscribeFromBughouseEvents();

    /**
     * Request a partner for a bughouse game
     * @param targetedUsername the targeted user
     * @param bughouseListener BughouseListener instance
     */
    void requestBughousePair(String targetedUsername, BughouseListener bughouseListener);

    /**
     * Cancel bughouse partner request
     * @param targetedUsername the targeted user
     * @param bughouseListener BughouseListener instance
     */
    void cancelBughousePairRequest(String targetedUsername, BughouseListener bughouseListener);

    /**
     * Accept bughouse partner request
     * @param targetedUsername the targeted user
     * @param bughouseListener BughouseListener instance
     */
    void acceptBughousePairRequest(String targetedUsername, BughouseListener bughouseListener);

    /**
     * Decline bughouse partner request
     * @param targetedUsername the targeted user
     * @param bughouseListener BughouseListener instance
     */
    void declineBughousePairRequest(String targetedUsername, BughouseListener bughouseListener);

    void requestGameComputerAnalysis(Long gameId);

    /**
     * Creates a chat for the game and enters it.
     *
     * @param game The game of the chat
     * @param userRole User's role during the chat session
     * @param listener Chat related events listener
     * @return newly instantiated instance, or null if there is no user
     */
    Chat enterChat(Game game, UserRoleEnum userRole, ChatListener listener);

    /**
     * @see #enterChat(Game, UserRoleEnum, ChatListener)
     * @param chat The instance of the chat the user wants
     *			   to join
     */
    void enterChat(Chat chat, ChatListener listener);

    /**
     * Exits the given chat.
     *
     * @param chat The chat instance to exit from
     */
    void exitChat(Chat chat);

    /**
     * Disables the given chat.
     *
     * @param chat The chat instance to disable
     */
    void disableChat(Chat chat);

    /**
     * Sends a message to the chat.
     *
     * @param chat The room instance
     * @param message A message text
     */
    void sendChatMessage(Chat chat, String message);

    /**
     * Removes a message from the chat.
     *
     * @param chat The instance of the room in which the message
     *             needs to be removed
     * @param messageId The id of the message that should be removed
     */
    void removeChatMessage(Chat chat, Long messageId);

    /**
     * Removes the chat messages of a user, with no chat given.
     *
     * @param messageAuthor User that should have messages removed
     */
    void removeUserChatMessages(User messageAuthor);

    /**
     * Removes the chat messages of a user in the given chat.
     *
     * @param chat The instance of the room in which the messages
     *             need to be removed
     * @param messageAuthor User that should have messages removed
     */
    void removeUserChatMessages(Chat chat, User messageAuthor);

    /**
     * Invites a user to a private chat.
     *
     * @param chat The instance of the room in which the
     *             user should be invited to
     * @param whom The invited user's login name
     */
    void inviteToPrivateChat(Chat chat, String whom);

    /**
     * Cancels a private chat invitation sent earlier.
     *
     * @see #inviteToPrivateChat(Chat, String)
     * @param chat The instance of the room
     * @param whom The username
     */
    void cancelPrivateChatInvitation(Chat chat, String whom);

    /**
     * Accepts a private chat invitation.
     *
     * @param chat The instance of the room
     * @param whom The username
     */
    void acceptPrivateChatInvitation(Chat chat, String whom);

    /**
     * Rejects a private chat invitation.
     *
     * @param chat The instance of the room in which the invitation was made
     * @param whom The username
     */
    void rejectPrivateChatInvitation(Chat chat, String whom);

    /**
     * Removes a user from the private chat.
     *
     * @param chat The instance of the room from which the user is to be removed
     * @param whom The username of the user to remove
     */
    void removeFromPrivateChat(Chat chat, String whom);

    /**
     * Requests a voice key for the chat.
     *
     * @param chat The instance of the associated room
     * @param role The role for the user for the voice chat
     */
    void requestVoiceKey(Chat chat, VoiceRole role);

    /**
     * Requests info about the public chats.
     */
    void requestPublicChatInfo();

    /**
     * Sets the listener for admin events.
     *
     * @param listener AdminEventListener instance
     */
    void subscribeToAdminEvents(AdminEventListener listener);

    /**
     * Removes the listener for admin events.
     */
    void unsubscribeFromAdminEvents();

    /**
     * Sends an administrative message to the targeted user.
     *
     * @param messageType the message type
     * @param targetedUsername the user to receive message
     * @param message the message text itself
     * @param period the period
     */
    void sendAdminMessage(AdminMessageType messageType, String targetedUsername, String message, Long period);

    /**
     * Sets the listener for announcements.
     *
     * @param listener AnnounceListener instance
     */
    void subscribeToAnnounces(AnnounceListener listener);

    /**
     * Removes the listener for announcements.
     */
    void unsubscribeFromAnnounces();

    /**
     * Sends an announcement message.
     *
     * @param message the message text
     */
    void sendAnnounceMessage(String message);

    /**
     * Sends a server shutdown alert.
     *
     * @param minutes minutes until the shutdown
     */
    void sendServerShutdownAlert(int minutes);

    /**
     * Enables or disables maintenance.
     *
     * @param enabled whether maintenance is enabled
     */
    void enableMaintenance(boolean enabled);

    /**
     * Sets a config property of the server.
     *
     * @param propertyName the property name
     * @param value the property value
     */
    void setHotConfigProperty(String propertyName, String value);

    /**
     * Sends an error message of the Error type to the server.
     *
     * @param message message to be sent
     */
    void sendErrorMessage(String message);

    /**
     * Sends an error or warning message from the client
     * application to the server.
     *
     * @param errorType error type: error/warning
     * @param message message to be sent
     */
    void sendErrorMessage(ErrorType errorType, String message);

    /**
     * Asks to be notified on idle.
     *
     * @param idleTime idle time
     */
    void notifyOnIdle(long idleTime);

    /**
     * Queries lag info for the target user.
     *
     * @param targetUser User target to query the info about
     */
    void queryLagInfo(String targetUser);

    /**
     * Saves the settings of the user.
     *
     * @param settings Settings to save
     */
    void saveSettings(UserSettings settings);

    /**
     * Subscribes to friend status events.
     *
     * @param listener FriendStatusListener instance
     */
    void subscribeToFriendStatusEvents(FriendStatusListener listener);

    /**
     * Cancels the subscription for friend status events
     * and removes the listener.
     */
    void unsubscribeFromFriendStatusEvents();

    /**
     * Queries the friend list.
     *
     * @param listener a listener to receive event
     */
    void queryFriendList(FriendStatusListener listener);

    /**
     * Sends a friend request.
     * @param friend the target user
     */
    void requestFriend(User friend, FriendStatusListener listener);

    /**
     * Deletes a friend from the friend list.
     *
     * @param friend the friend to delete
     */
    void deleteFriend(User friend, FriendStatusListener listener);

    /**
     * Accepts a friend request.
     * @param friend the user who sent the request
     */
    void acceptFriendRequest(User friend, FriendStatusListener listener);

    /**
     * Declines a friend request.
     * @param friend the user who sent the request
     */
    void declineFriendRequest(User friend, FriendStatusListener listener);

    /**
     * blockUser
     * @param user the user to block
     */
    void blockUser(User user);

    /**
     * unblockUser
     * @param user the user to unblock
     */
    void unblockUser(User user);

    /**
     * Starts an examine board with the given attributes.
     *
     * @param listener ExamineBoardListener set for this board
     */
    void startExamineBoard(String title, Boolean isPrivate, Boolean presented, Integer requiredMembershipLevel, ExamineBoardListener listener);

    /**
     * Starting an examine board request.
     * @see #startExamineBoard(String, Boolean, Boolean, Integer, ExamineBoardListener)
     */
    void startExamineBoard(ExamineBoard board, ExamineBoardListener listener);

    /**
     * Starts an examine board for a game, optionally from the archive.
     */
    void startExamineBoard(Long gameId, boolean archive, ExamineBoardListener listener);

    /**
     * Observes an existing examine board by its id.
     */
    void observeExamineBoard(Long examineBoardId, ExamineBoardListener listener);

    /**
     * Used to stop observation of an examine board.
     * @param examineBoardId The examine board's id
     */
    void exitExamineBoard(Long examineBoardId);

    /**
     * Sets up the examine board with the given attributes.
     */
    void setupExamineBoard(ExamineBoard board, String title, Boolean presented, Integer requiredMembershipLevel, Boolean rulesEnabled, Boolean resetAllowedForStudents, Boolean flipped, String initPos, String pgn, List<String> results);

    /**
     * Makes moves on the examine board.
     */
    void makeMovesOnExamineBoard(ExamineBoard board, String moves, Integer currentPly);

    /**
     * Adds and removes highlighted squares on the examine board.
     * @param squaresToBeAdded squares to add
     * @param squaresToBeRemoved squares to remove
     */
    void setupExamineBoardSquares(ExamineBoard board, String squaresToBeAdded, String squaresToBeRemoved);

    /**
     * Adds and removes arrows on the examine board.
     * @param arrowsToBeAdded arrows to add
     * @param arrowsToBeRemoved arrows to remove
     */
    void setupExamineBoardArrows(ExamineBoard board, String arrowsToBeAdded, String arrowsToBeRemoved);

    /**
     * Grants a role on the examine board to a member.
     */
    void grantExamineBoardRole(ExamineBoard board, String username, ExamineRole newUserRole);

    /**
     * Kicks a member from the examine board by granting
     * a null role (see {@link #grantExamineBoardRole(ExamineBoard, String, ExamineRole)}).
     */
    void kickExamineBoardMember(ExamineBoard board, String username);

    /**
     * Mutes a member of the examine board.
     *
     * see {@link #muteExamineBoardMembers(ExamineBoard, Boolean, Boolean, Boolean)}
     */
    void muteExamineBoardMember(ExamineBoard board, String username);

    void unmuteExamineBoardMember(ExamineBoard board, String username);

    /**
     * Like {@link #muteExamineBoardMember(ExamineBoard, String)}, but applied
     * to groups of members. "All" is set when both students and observers are given.
     */
    void muteExamineBoardMembers(ExamineBoard board, Boolean allStudents, Boolean allObservers, Boolean allBasicMembers);

    void unmuteExamineBoardMembers(ExamineBoard board, Boolean allStudents, Boolean allObservers, Boolean allBasicMembers);

    /**
     * Invites a user to the examine board.
     */
    void inviteUserToExamineBoard(ExamineBoard board, String username);

    /**
     * Cancels the invitation of a user to the examine board.
     */
    void cancelUserInvitationToExamineBoard(ExamineBoard board, String username);

    /**
     * Accepting or rejecting the invitations.
     */
    void acceptInvitationToExamineBoard(ExamineBoard board);

    void rejectInvitationToExamineBoard(ExamineBoard board);

    /**
     * Queries the state of the examine board with the given id.
     */
    void queryExamineBoardState(Long examineBoardId, Boolean requestFullExamineBoard, Boolean requestExamineBoardState);

    /**
     * Queries the state of the given examine board. An
     * ExamineBoardImpl instance is passed on together with its id.
     */
    void queryExamineBoardState(ExamineBoard board, Boolean requestFullExamineBoard, Boolean requestExamineBoardState);

    void subscribeToExamineBoardEvents(ExamineBoardListener listener);

    /**
     * Subscribes the client for receiving examine board list
     * events, which are sent to the ExamineBoardListListener.
     */
    SubscriptionId subscribeToExamineBoardList(ExamineBoardListOrderBy orderBy, int page, ExamineBoardListListener listener);

    /**
     * Cancels the subscription for examine board list events.
     */
    void unsubscribeFromExamineBoardList(SubscriptionId subscription);

    void scheduleTournament(String title, Date startTime, GameTimeConfig timeConfig, Boolean rated, Integer requiredMembershipLevel, Integer minPlayers, Integer maxPlayers, Integer minRating, Integer maxRating, TournamentListener listener);

    void scheduleTournament(Tournament tournament, TournamentListener listener);

    /**
     * Cancels a tournament.
     *
     * @param tournamentId Id of tournament
     */
    void cancelTournament(Long tournamentId);

    /**
     * Asks for joining tournament specified by the tournamentId instance.
     *
     * @param tournamentId Id of tournament
     */
    void joinTournament(Long tournamentId);

    /**
     * Withdraws from a tournament.
     *
     * @param tournamentId Id of tournament
     */
    void withdrawFromTournament(Long tournamentId);

    /**
     * Enters a tournament.
     *
     * @param tournamentId Tournament to enter for
     */
    void enterTournament(Long tournamentId, TournamentListener listener);

    /**
     * Exit from the tournament room
     *
     * @param tournamentId the tournament ID
     */
    void exitTournament(Long tournamentId);

    /**
     * Queries the state of a tournament.
     */
    void queryTournamentState(Long tournamentId);

    /**
     * Sets the listener for tournament events.
     *
     * @param listener TournamentListener instance
     */
    void subscribeToTournamentEvents(TournamentListener listener);

    /**
     * Observes a tournament.
     *
     * @param tournamentId related tournament Id
     * @param listener TournamentListener instance to receive events
     */
    void observeTournament(Long tournamentId, TournamentListener listener);

    /**
     * Used to stop observation of the tournament.
     *
     * @param tournamentId Id of tournament to stop observe
     */
    void unobserveTournament(Long tournamentId);

    String getCurrentTransportName();

    /**
     * Subscribes the client for receiving public event list
     * events, which are sent to the PublicEventListListener.
     */
    SubscriptionId subscribeToPublicEventList(PublicEventListOrderBy orderBy, int page, PublicEventListListener listener);

    /**
     * Cancels the subscription for public event list events.
     */
    void unsubscribeFromPublicEventList(SubscriptionId subscription);

    /**
     * Pings a server over HTTP.
     *
     * @param pingListener listener for the ping result
     */
    void pingHttp(String host, int port, String uri, String url, PingListener pingListener);

    /**
     * Pings the server over CometD.
     *
     * @param pingListener listener for the ping result
     */
    void pingCometd(PingListener pingListener);

    /**
     * Pings the server over CometD.
     *
     * @param pingLag lag value, may be null
     * @param pingListener listener for the ping result
     */
    void pingCometd(Period pingLag, PingListener pingListener);
}
