/*
 * Handles game channel events: list, add and remove events go to the game-list listener, while
 * full-game, state and clock events update games the user holds and notify the game listener. Move
 * counts keep stale data out: a full game is ignored if the stored game has more moves, and a
 * state is applied only if it is not behind. The user keeps the last state received for each game
 * id, so a repeated identical state does not fire onGameUpdated.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.GameImpl;
import com.dorvolio.live.client.impl.GameState;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameChannelHandler extends GenericListChannelHandler {

    protected static final String EVENT_GAME_LIST = "GameList";
    protected static final String EVENT_GAME = "Game";
    protected static final String EVENT_GAME_REMOVE = "GameRemove";
    protected static final String EVENT_FULL_GAME = "FullGame";
    protected static final String EVENT_GAME_STATE = "GameState";
    protected static final String EVENT_ADJUST_CLOCKS = "AdjustClocks";

    /**
     * Unlike the examine list handler, this one does nothing when no list listener is registered.
     */
    protected class GameListEventHandler extends GenericListEventHandler<Game> {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map<String, Game> gameMap = doHandleEvent(channelId, user, data, EVENT_GAME_LIST, "games");
            Long total = (Long) data.get("total");

            if (gameMap != null && user.getGameListListener() != null) {
                user.getGameListListener().onGameListReceived(user.getSubscriptionIdFor(channelId), gameMap.values(), total != null ? total.intValue() : null);
            }
        }

        public Game createEntityFromObjectAndPutToMap(Map<String, Game> gameMap, Object entity, SystemUserImpl user, String errMsg) {
            GameImpl game = ParseUtils.parseGame(entity, user);
            if (gameMap != null) {
                gameMap.put(game.getId().toString(), game);
            }
            return game;
        }
    }

    protected class GameAddedEventHandler extends GenericEventHandler {
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map gameValue = (Map) data.get("game");
            // A missing "game" entry is reported as a HandlerException naming the Game event.
            if (gameValue == null) {
                throw new HandlerException(formatErrorMessage(channelId, EVENT_GAME));
            }

            Game game = ParseUtils.parseGame(gameValue, user);
            if (user.getGameListListener() != null)
                user.getGameListListener().onGameItemAdded(user.getSubscriptionIdFor(channelId), game);
        }
    }

    protected class GameRemovedEventHandler extends GenericEventHandler {
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Object gameValue = data.get("game");
            // The instanceof test alone would reject null; any value that is not a map is refused
            // before the id is read.
            if (gameValue == null || !(gameValue instanceof Map)) {
                throw new HandlerException(formatErrorMessage(channelId, EVENT_GAME_REMOVE));
            }

            Long gameId = (Long) ((Map) gameValue).get("id");
            if (user.getGameListListener() != null)
                user.getGameListListener().onGameItemRemoved(user.getSubscriptionIdFor(channelId), gameId);
        }
    }

    /**
     * Rebuilds a game from a full payload; if the stored game is at move 30 and the payload
     * reports 28 the event is ignored, while 30 or more replaces it.
     */
    protected class FullGameEventHandler extends GenericEventHandler {
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map gameMap = ParseUtils.extractGameMap(data);
            GameImpl oldGame = ParseUtils.extractGame(user, gameMap);
            GameState gameState = ParseUtils.parseGameState(gameMap);
            if (oldGame != null && oldGame.getMoveCount().intValue() > gameState.moveCount) {
                return;
            }

            GameImpl game = ParseUtils.parseGame(gameMap, user);

            // Passes true here, where GameStateEventHandler passes false for the same update call.
            game.update(user, gameState, true);

            // Rating changes are taken only as a two-element array; each Long becomes an Integer,
            // a null element stays null, and arrays of any other length are ignored.
            Object ratingchanges = data.get("ratingchanges");
            if (ratingchanges != null && ratingchanges instanceof Object[]) {
                if (((Object[]) ratingchanges).length == 2) {
                    List<Integer> ratingChangesList = new ArrayList<Integer>();
                    for (Object ratingChange : (Object[]) ratingchanges) {
                        Long longRatingChange = (Long) ratingChange;
                        ratingChangesList.add(longRatingChange != null ? longRatingChange.intValue() : null);
                    }
                    game.setPossibleRatingChanges(ratingChangesList);
                }
            }

            Object top = data.get("top");
            top = top != null ? (Boolean) top : null;
            // When the payload has no top flag, the flag is copied from the stored game further
            // down.
            if (top != null) {
                game.setTopObserved(((Boolean) top).booleanValue());
            }

            // The observer and, when no new flag arrived, the top-observed state are carried over
            // from the game being replaced.
            if (oldGame != null) {
                User observer = oldGame.getObserver();
                if (observer != null) {
                    game.setObserver(observer);
                }

                if (top == null) {
                    game.setTopObserved(oldGame.isTopObserved());
                }
            }

            // An observed game also enters the game's chat with the Observer role; a played game
            // does not.
            if (game.isPlayer(user.getUsername())) {
                user.notifyPlayedGameStarted(game);
            }
            else {
                user.notifyObservedGameStarted(game);
                user.enterChat(ChatImpl.createChatForGame(game, UserRoleEnum.Observer, user));
            }

            if (user.getGameListener() != null) {
                user.getGameListener().onGameReset(game);
            }
        }
    }

    protected class GameStateEventHandler extends GenericEventHandler {
        /**
         * Updates only a game the user already holds; with the stored game at move 12, a state at
         * move 12 or 13 is applied and one at move 11 is skipped.
         */
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            Map gameMap = ParseUtils.extractGameMap(data);
            GameImpl game = ParseUtils.extractGame(user, gameMap);
            if (game != null) {
                GameState gameState = ParseUtils.parseGameState(gameMap);

                GameState previousGameState = user.getPreviousGameState(gameState.gameId);

                if (game.getMoveCount() <= gameState.moveCount) {
                    game.update(user, gameState, false);

                    // The listener fires only when the state differs, by equals, from the last one
                    // received for this game.
                    if (user.getGameListener() != null && !gameState.equals(previousGameState)) {
                        user.getGameListener().onGameUpdated(game);
                    }
                }
                // Recorded even when the update was skipped, so the next comparison is against the
                // last state received, not the last one applied.
                user.setPreviousGameState(gameState.gameId, gameState);
            }
        }
    }

    protected class AdjustClocksEventHandler extends GenericEventHandler {
        /**
         * Only resultclock changes the game; the clock and adjustclock values are just passed to
         * the listener.
         */
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            Long gameId = (Long) data.get("gid");
            Object playerObject = data.get("player");
            Long newClockValue = (Long) data.get("clock");
            Long clockAdjustment = (Long) data.get("adjustclock");
            Long resultClock = (Long) data.get("resultclock");

            UserImpl player = ParseUtils.parseUser(playerObject);

            GameImpl game = user.findGameById(gameId);
            if (game != null) {
                // Both the player and resultclock must be present for the stored clock to change.
                if (player != null && resultClock != null) {
                    game.adjustClock(player.getUsername(), resultClock);
                }

                // Each Long is narrowed to an Integer with intValue, and a missing value stays
                // null.
                Integer intNewClockValue = newClockValue != null ? newClockValue.intValue() : null;
                Integer intClockAdjustment = clockAdjustment != null ? clockAdjustment.intValue() : null;
                Integer intResultClock = resultClock != null ? resultClock.intValue() : null;

                GameListener gameListener = user.getGameListener();
                if (gameListener != null) {
                    gameListener.onGameClockAdjusted(game, player, intNewClockValue, intClockAdjustment, intResultClock);
                }
            }
        }
    }

    /**
     * Pagination events for this channel are sent to the game-list listener.
     */
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        return user.getGameListListener();
    }

    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_GAME_LIST, new GameListEventHandler());
        rv.put(EVENT_GAME, new GameAddedEventHandler());
        rv.put(EVENT_GAME_REMOVE, new GameRemovedEventHandler());
        rv.put(EVENT_FULL_GAME, new FullGameEventHandler());
        rv.put(EVENT_GAME_STATE, new GameStateEventHandler());
        rv.put(EVENT_ADJUST_CLOCKS, new AdjustClocksEventHandler());
        return rv;
    }
}
