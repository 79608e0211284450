/*
 * Routes each message on a game service channel to a handler registered by event name, then turns
 * the message map into client objects through ParseUtils and passes them to the game, challenge or
 * bughouse listener held by the SystemUserImpl. The game handlers also update shared client state:
 * they mark top-observed games, start observing games the user does not play, and on game end
 * write ratings back to players and to the session user. Full game lists and single game events
 * are checked against the client's supported features before anything is started. Most handlers
 * drop the event quietly when the matching listener is null, though a few route it to
 * handleUnsupported.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.ChallengeListener;
import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.client.impl.ChallengeImpl;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.GameImpl;
import com.dorvolio.live.client.impl.GameState;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.LogDebug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles service game channel messages.
 */
public class ServiceGameChannelHandler extends GenericListChannelHandler {

    /**
     * Each constant is the key under which initEventHandlers registers the handler for that event.
     */
    protected static final String EVENT_MATCH = "Match";
    protected static final String EVENT_CHALLENGE_LIST = "ChallengeList";
    protected static final String EVENT_CHALLENGE = "Challenge";
    protected static final String EVENT_CHALLENGE_RSVP = "ChallengeRSVP";
    protected static final String EVENT_CHALLENGE_REMOVE = "ChallengeRemove";
    protected static final String EVENT_GAME_ARCHIVE = "GameArchive";
    protected static final String EVENT_GAME_LIST = "GameList";
    protected static final String EVENT_TOP_GAME_LIST = "TopGameList";
    protected static final String EVENT_GAME = "Game";
    protected static final String EVENT_END_GAME = "EndGame";
    protected static final String EVENT_REQUEST_BUGHOUSE_PAIR = "RequestBughousePair";
    protected static final String EVENT_CANCEL_BUGHOUSE_PAIR_REQUEST = "CancelBughousePairRequest";
    protected static final String EVENT_ACCEPT_BUGHOUSE_PAIR_REQUEST = "AcceptBughousePairRequest";
    protected static final String EVENT_DECLINE_BUGHOUSE_PAIR_REQUEST = "DeclineBughousePairRequest";
    protected static final String EVENT_REQUEST_COMPUTER_ANALYSIS = "RequestComputerAnalysis";

    // -------------------------------------------------------------------------
    // Construction and initializing methods
    // -------------------------------------------------------------------------

    @Override
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        // Returning null supplies no pagination listener for this channel.
        return null; // not supported
    }

    @Override
    protected boolean isHandlingPossible(String channelId, SystemUserImpl user, Object data) {
        // Adds no condition of its own, so the parent's check alone decides.
        return super.isHandlingPossible(channelId, user, data);
    }

    @Override
    protected Map<String, EventHandler> initEventHandlers() {
        // Starts from the parent's map so inherited handlers stay registered; any put below with a
        // key already present replaces the parent's entry.
        Map<String, EventHandler> handlers = super.initEventHandlers();
        handlers.put(EVENT_MATCH, new MatchEventHandler());
        handlers.put(EVENT_CHALLENGE_LIST, new ChallengeListEventHandler());
        handlers.put(EVENT_CHALLENGE, new ChallengeEventHandler());
        handlers.put(EVENT_CHALLENGE_RSVP, new ChallengeRsvpEventHandler());
        handlers.put(EVENT_CHALLENGE_REMOVE, new ChallengeRemoveEventHandler());
        handlers.put(EVENT_GAME_ARCHIVE, new GameArchiveEventHandler());
        handlers.put(EVENT_GAME_LIST, new GameListEventHandler());
        handlers.put(EVENT_TOP_GAME_LIST, new TopGameListEventHandler());
        handlers.put(EVENT_GAME, new GameEventHandler());
        handlers.put(EVENT_END_GAME, new EndGameEventHandler());
        handlers.put(EVENT_REQUEST_BUGHOUSE_PAIR, new RequestBughousePairHandler());
        handlers.put(EVENT_CANCEL_BUGHOUSE_PAIR_REQUEST, new CancelBughousePairRequestHandler());
        handlers.put(EVENT_ACCEPT_BUGHOUSE_PAIR_REQUEST, new AcceptBughousePairRequestHandler());
        handlers.put(EVENT_DECLINE_BUGHOUSE_PAIR_REQUEST, new DeclineBughousePairRequestHandler());
        handlers.put(EVENT_REQUEST_COMPUTER_ANALYSIS, new RequestComputerAnalysisEventHandler());

        return handlers;
    }

    protected class GameArchiveEventHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // The user whose archive was asked for, passed to the listener alongside the games.
            UserImpl requestedUser = ParseUtils.parseUser(data.get("user"));

            List<GameImpl> games = new LinkedList<GameImpl>();
            Object gamesArrayData = data.get("games");
            // If "games" is missing or not an array, the listener still gets an empty list rather
            // than null.
            if (gamesArrayData != null && gamesArrayData.getClass().isArray()) {
                Object[] gamesData = (Object[]) gamesArrayData;
                for (Object gameData : gamesData) {
                    GameImpl game = ParseUtils.parseGame(gameData, user);
                    games.add(game);
                }
            }

            // Without a game listener the message goes to handleUnsupported and the parsed games
            // are discarded.
            if (user.getGameListener() != null)
                user.getGameListener().onGameArchiveReceived(requestedUser, games);
            else
                handleUnsupported(channelId, user, data);
        }
    }

    protected class GameListEventHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            Object gamesArrayData = data.get("games");
            // A "topgameid" that is not a Long fails with ClassCastException at the cast below.
            Object topgameid = data.get("topgameid");
            if (topgameid != null) {
                topgameid = (Long) topgameid;
            } else {
                topgameid = null;
            }
            // With no "games" array, neither the listener nor any start notification is reached.
            if (gamesArrayData != null && gamesArrayData.getClass().isArray()) {
                Object[] gamesData = (Object[]) gamesArrayData;
                List<GameImpl> games = new ArrayList<GameImpl>(gamesData.length);
                for (Object gameData : gamesData) {
                    GameImpl game = ParseUtils.parseGame(gameData, user);
                    games.add(game);
                    // Marks the single game whose id matches topgameid; e.g. topgameid 42 flags
                    // only the game with id 42, and every other game keeps its default.
                    if (topgameid != null && ((Long) topgameid).equals(game.getId())) {
                        game.setTopObserved(true);
                    }
                }
                // Filtering runs before the listener call, so the listener and the start
                // notifications below both see only games the client's features allow.
                filterGames(games, user);
                if (user.getGameListener() != null)
                    user.getGameListener().onGameListReceived(games);
                // Played games are announced as played; any other game is first registered with
                // observeGame and then announced as observed.
                for (GameImpl game : games) {
                    if (game.isPlayer(user.getUsername())) {
                        user.notifyPlayedGameStarted(game);
                    } else {
                        user.observeGame(game.getId());
                        user.notifyObservedGameStarted(game);
                    }
                }
            }
        }
    }

    protected class TopGameListEventHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            // Logs the whole raw message map, including every game entry.
            LogDebug.debug("MSG: TopGameList: user=" + user.getUsername() + ", channelId=" + channelId + ", data=" + data);

            Object gamesArrayData = data.get("games");
            Object topgameid = data.get("topgameid");
            if (topgameid != null) {
                topgameid = (Long) topgameid;
            } else {
                topgameid = null;
            }
            if (gamesArrayData != null && gamesArrayData.getClass().isArray()) {
                Object[] gamesData = (Object[]) gamesArrayData;
                List<GameImpl> games = new ArrayList<GameImpl>(gamesData.length);
                for (Object gameData : gamesData) {
                    GameImpl game = ParseUtils.parseGame(gameData, user);
                    games.add(game);
                    if (topgameid != null && ((Long) topgameid).equals(game.getId())) {
                        game.setTopObserved(true);
                    }
                }
                // Unlike GameList, this list is neither filtered by features nor followed by start
                // notifications; only the listener receives it.
                if (user.getGameListener() != null)
                    user.getGameListener().onTopGameListReceived(games);
            }
        }
    }

    protected class GameEventHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Object gameData = data.get("game");
            GameImpl game = ParseUtils.parseGame(gameData, user);
            Object observed = data.get("observed");
            Object top = data.get("top");
            // A game the client's features do not allow is dropped without notice, before observer
            // or top flags are applied.
            if (isGameEnabled(game, user)) {
                if (observed != null) {
                    UserImpl observedUser = ParseUtils.parseUser(observed);
                    game.setObserver(observedUser);
                }
                if (top != null) {
                    // "top" must be a Boolean; any other type throws ClassCastException.
                    Boolean topObserved = (Boolean) top;
                    game.setTopObserved(topObserved);
                }
                // Same split as the list handler: the user's own game starts as played, and any
                // other game is observed first and then announced.
                if (game.isPlayer(user.getUsername())) {
                    user.notifyPlayedGameStarted(game);
                } else {
                    user.observeGame(game.getId());
                    user.notifyObservedGameStarted(game);
                }
            }
        }
    }

    protected class EndGameEventHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // The game is looked up from the message's game map; when extractGame returns null the
            // whole event is ignored.
            Map gameMap = ParseUtils.extractGameMap(data);
            GameImpl game = ParseUtils.extractGame(user, gameMap);
            if (game != null) {
                String message = (String) data.get("message");
                // Both arrays hold Long values; any other element type throws ClassCastException
                // when it is cast in the loops below.
                Object[] ratings = (Object[]) data.get("ratings");
                Object[] ratingchanges = (Object[]) data.get("ratingchanges");
                String codemessage = (String) data.get("codemessage");
                game.setGameOverMessage(message);
                game.setCodeMessage(codemessage);
                if (ratings != null) {
                    List<Integer> ratingList = new ArrayList<Integer>(2);
                    // Rating i belongs to player i of game.getPlayers(). Null entries are skipped,
                    // so ratingList can be shorter than the array: ratings [null, 1520] yields the
                    // list [1520] while still giving player 1 the rating 1520.
                    for (int i = 0; i < ratings.length; i++) {
                        if (ratings[i] != null) {
                            // intValue keeps only the low 32 bits, so values outside the int range
                            // wrap.
                            int intRating = ((Long) ratings[i]).intValue();
                            ratingList.add(intRating);
                            UserImpl player = game.getPlayers().get(i);
                            GameRatingClass ratingClass = game.getGameRatingClass();
                            player.setRatingFor(ratingClass, intRating);
                            // The session user's own rating is updated too when they are this
                            // player, keeping the user object in step with the game's player
                            // object.
                            if (user.getUsername().equals(player.getUsername())) {
                                user.setRatingFor(ratingClass, intRating);
                            }
                        }
                    }
                    game.setRatings(ratingList);
                }
                if (ratingchanges != null) {
                    // Null changes are skipped the same way, so positions in ratingChangeList may
                    // not line up with player indices.
                    List<Integer> ratingChangeList = new ArrayList<Integer>(2);
                    for (Object ratingchange : ratingchanges) {
                        if (ratingchange != null) {
                            ratingChangeList.add(((Long) ratingchange).intValue());
                        }
                    }
                    game.setRatingChanges(ratingChangeList);
                }

                // Final state is parsed from the same game map and applied after the over-message
                // and ratings are set, so update sees the finished game data.
                GameState gameState = ParseUtils.parseGameState(gameMap);
                game.update(user, gameState, true);

                // For moderators, the role is the opposite of the one they hold in this game: a
                // moderator who played leaves the game's Observer room, and one who watched leaves
                // its Player room, if that chat is open.
                if (user.isModerator()) {
                    UserRoleEnum userRole = game.isPlayer(user.getUsername()) ? UserRoleEnum.Observer : UserRoleEnum.Player;
                    Chat secondChat = user.getChatById(ChatImpl.gameIdToRoomId(game.getId(), userRole));
                    if (secondChat != null) {
                        user.exitChat(secondChat);
                    }
                }

                // The listener is called last, after state, ratings and chats have been settled.
                if (user.getGameListener() != null)
                    user.getGameListener().onGameOver(game);
            }
        }
    }

    protected class RequestComputerAnalysisEventHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
		    // Reads the key "codeMessage" with a capital M, while the other handlers here read
		    // "codemessage".
		    Long gid = (Long) data.get("gid");
		    Boolean success = (Boolean) data.get("success");
		    String codeMessage = (String) data.get("codeMessage");

            if (user.getGameListener() != null) {
                user.getGameListener().onGameComputerAnalysisRequested(gid, success, codeMessage);
            } else
                handleUnsupported(channelId, user, data);
        }
    }

    protected class MatchEventHandler extends GenericEventHandler {
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // With no challenge listener the match result is dropped silently, with no
            // handleUnsupported call.
            Long gameId = (Long) data.get("gameId");
            Boolean success = (Boolean) data.get("success");
            String codeMessage = (String) data.get("codemessage");

            if (user.getChallengeListener() != null) {
                user.getChallengeListener().onMatchReceived(gameId, success, codeMessage);
            }
        }
    }

    protected class ChallengeListEventHandler extends GenericListEventHandler<Challenge> {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // Overrides handleEvent, so it uses the generic list parent's parsing of the
            // "challenges" entry; a null map means nothing is reported.
            Map<String, Challenge> challengeMap = doHandleEvent(channelId, user, data, EVENT_CHALLENGE_LIST, "challenges");
            if (challengeMap != null) {
                if (user.getChallengeListener() != null)
                    user.getChallengeListener().onChallengeListReceived(challengeMap.values());
            }
        }

        @Override
        @SuppressWarnings( {"unchecked"})
        public Challenge createEntityFromObjectAndPutToMap(Map<String, Challenge> challengeMap, Object entity, SystemUserImpl user, String errMsg) {
            ChallengeImpl challenge = ParseUtils.parseChallenge(entity, user);
            if (challengeMap != null) {
                // Challenges are keyed by id as a string, so a second challenge with the same id
                // replaces the first; when the map is null the parsed challenge is returned but
                // not stored.
                challengeMap.put(challenge.getId().toString(), challenge);
            }
            return challenge;
        }
    }

    protected class ChallengeEventHandler extends GenericEventHandler {
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Challenge parsedChallenge = ParseUtils.parseChallenge(data.get("challenge"), user);
            // An unparseable challenge goes to handleUnsupported, while a parsed one with no
            // listener is dropped silently.
            if (parsedChallenge != null) {
                if (user.getChallengeListener() != null) {
                    user.getChallengeListener().onChallengeReceived(parsedChallenge);
                }
            } else {
                handleUnsupported(channelId, user, data);
            }
        }
    }

    protected class ChallengeRsvpEventHandler extends GenericEventHandler {
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // A missing "challenge" map throws NullPointerException on the next line.
            Map challenge = (Map) data.get("challenge");
            Long id = (Long) challenge.get("id");
            String by = (String) challenge.get("by");
            // rsvp arrives as a string, and parseBoolean gives true only for "true" in any letter
            // case; null or any other text counts as false.
            Boolean rsvp = Boolean.parseBoolean((String) challenge.get("rsvp"));
            String codeMessage = (String) challenge.get("codemessage");

            ChallengeListener listener = user.getChallengeListener();
            if (listener != null) {
                // Compares the session user with "by". rsvp true and another user means accepted;
                // true and self means the cancel failed; false and another user means rejected;
                // false and self means cancelled.
                boolean notSelf = !user.getUsername().equals(by);
                if (rsvp) {
                    if (notSelf) {
                        listener.onChallengeAccepted(id, by, codeMessage);
                    } else {
                        listener.onChallengeCancelFailed(id, by, codeMessage);
                    }
                } else {
                    if (notSelf) {
                        listener.onChallengeRejected(id, by, codeMessage);
                    } else {
                        listener.onChallengeCancelled(id, by, codeMessage);
                    }
                }
            }
        }
    }

    protected class ChallengeRemoveEventHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map challenge = (Map) data.get("challenge");
            Long id = (Long) challenge.get("id");
            Boolean expire = (Boolean) challenge.get("expire");
            String txt = (String) challenge.get("txt");

            // Only an explicit false reaches the listener: a null or true "expire" returns here,
            // so expired challenges are never reported as removed.
            if (expire == null || expire)
                return;

            ChallengeListener listener = user.getChallengeListener();
            if (listener != null)
                listener.onChallengeRemoved(id, txt);
        }
    }

    protected class RequestBughousePairHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // Both users must parse to non-null, or the request is dropped; the three handlers
            // below follow the same rule and differ only in the listener method they call.
            UserImpl from = ParseUtils.parseUser(data.get("from"));
            UserImpl to = ParseUtils.parseUser(data.get("to"));
            if (from != null && to != null) {
                if (user.getBughouseListener() != null) {
                    user.getBughouseListener().onBughousePairRequested(from, to);
                }
            }
        }
    }

    protected class CancelBughousePairRequestHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            UserImpl from = ParseUtils.parseUser(data.get("from"));
            UserImpl to = ParseUtils.parseUser(data.get("to"));
            if (from != null && to != null) {
                if (user.getBughouseListener() != null) {
                    user.getBughouseListener().onBughousePairRequestCanceled(from, to);
                }
            }
        }
    }

    protected class AcceptBughousePairRequestHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            UserImpl from = ParseUtils.parseUser(data.get("from"));
            UserImpl to = ParseUtils.parseUser(data.get("to"));
            if (from != null && to != null) {
                if (user.getBughouseListener() != null) {
                    user.getBughouseListener().onBughousePairRequestAccepted(from, to);
                }
            }
        }
    }

    protected class DeclineBughousePairRequestHandler extends GenericEventHandler {
        @Override
        @SuppressWarnings( {"unchecked"})
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            UserImpl from = ParseUtils.parseUser(data.get("from"));
            UserImpl to = ParseUtils.parseUser(data.get("to"));
            if (from != null && to != null) {
                if (user.getBughouseListener() != null) {
                    user.getBughouseListener().onBughousePairRequestDeclined(from, to);
                }
            }
        }
    }

    /**
     * Games the user plays need GenericGameSupport and all others need GameObserve. For example, a
     * client with only GameObserve gets true for a watched game and false for its own game.
     */
    private static boolean isGameEnabled(GameImpl game, SystemUserImpl user) {
        boolean result = false;
        Set<ClientFeature> features = user.getSupportedClientFeatures();
        boolean genericGameSupportDisabled = !features.contains(ClientFeature.GenericGameSupport);
        boolean gameObserveDisabled = !features.contains(ClientFeature.GameObserve);

        if (game.isPlayer(user.getUsername())) {
            if (!genericGameSupportDisabled) {
                result = true;
            }
        } else {
            if (!gameObserveDisabled) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Works in place and needs a collection whose iterator supports remove and that supports add.
     * The newest game is the one with the highest id, tracked separately for played and watched
     * games.
     */
    private static void filterGames(Collection<GameImpl> games, SystemUserImpl user) {
        Set<ClientFeature> features = user.getSupportedClientFeatures();
        boolean genericGameSupportDisabled = !features.contains(ClientFeature.GenericGameSupport);
        boolean multiGamesDisabled = !features.contains(ClientFeature.MultiGames);
        boolean gameObserveDisabled = !features.contains(ClientFeature.GameObserve);
        boolean multiGameObserveDisabled = !features.contains(ClientFeature.MultiGameObserve);

        GameImpl newestPlayedGame = null;
        GameImpl newestObservedGame = null;
        Iterator<GameImpl> gameIterator = games.iterator();
        while (gameIterator.hasNext()) {
            GameImpl game = gameIterator.next();
            if (game.isPlayer(user.getUsername())) {
                // Without generic game support, played games are removed before they are tracked,
                // so newestPlayedGame stays null and none is re-added.
                if (genericGameSupportDisabled) {
                    gameIterator.remove();
                } else {
                    if (newestPlayedGame == null || newestPlayedGame.getId() < game.getId()) {
                        newestPlayedGame = game;
                    }
                    // With MultiGames off, every played game is removed during the loop, and only
                    // the newest is put back after it.
                    if (multiGamesDisabled) {
                        gameIterator.remove();
                    }
                }
            } else {
                // Without GameObserve, watched games are removed before tracking in the same way.
                if (gameObserveDisabled) {
                    gameIterator.remove();
                } else {
                    if (newestObservedGame == null || newestObservedGame.getId() < game.getId()) {
                        newestObservedGame = game;
                    }
                    if (multiGameObserveDisabled) {
                        gameIterator.remove();
                    }
                }
            }
        }
        // Clients without multi-game support keep only the newest game of each kind
        if (multiGamesDisabled && newestPlayedGame != null) {
            // The kept game is appended at the end. For example, played ids 5 and 9 with
            // MultiGames off are both removed in the loop, and only 9 returns, so its place in the
            // list can differ from its place in the input.
            games.add(newestPlayedGame);
        }
        if (multiGameObserveDisabled && newestObservedGame != null) {
            games.add(newestObservedGame);
        }
    }
}
