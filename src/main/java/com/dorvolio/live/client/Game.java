package com.dorvolio.live.client;

import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.util.List;

/**
 * A live game between two players. Every per-player list holds two entries, white then black.
 * Clocks are in tenths of a second; moves are in the two-character encoding, or in coordinate
 * form where a method says so.
 */
public interface Game {

    /**
     * State of a game, as the server reports it.
     */
    enum GameStatus {
        InProgress("inprogress"), Finished("finished"), Inactivated("inactivated");

        private final String code;

        GameStatus(String code) {
            this.code = code;
        }

        /**
         * @return the wire code
         */
        public String getCode() {
            return code;
        }

        /**
         * @return the status with the given wire code, or null for null or an unknown code
         */
        public static GameStatus getGameStatusFor(String code) {
            for (GameStatus status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    /** Status of a game until the server reports one. */
    GameStatus DEFAULT_GAME_STATUS = GameStatus.InProgress;

    Long getId();

    Long getTournamentId();

    GameType getGameType();

    GameTimeConfig getGameTimeConfig();

    GameRatingClass getGameRatingClass();

    boolean isRated();

    GameStatus getGameStatus();

    boolean isGameOver();

    List<? extends User> getPlayers();

    boolean isPlayer(String username);

    User getWhitePlayer();

    User getBlackPlayer();

    /**
     * @throws IllegalArgumentException for a non-player
     */
    User getOpponentForPlayer(String username);

    /**
     * @return the clocks as last reported by the server
     */
    List<Long> getClocks();

    /**
     * @return the clocks now: the side to move has its reported clock less the time since
     */
    List<Long> getActualClocks();

    /**
     * @throws IllegalArgumentException for a non-player
     */
    Long getActualClockForPlayer(String username);

    List<Boolean> getDrawOffers();

    List<Integer> getRatings();

    Integer getMoveCount();

    /**
     * @return the moves in coordinate form
     */
    List<String> getMoves();

    /**
     * @return the moves in the two-character encoding, concatenated
     */
    String getEncodedMoves();

    /**
     * @return the last move in coordinate form, or null before the first move
     */
    String getLastMove();

    /**
     * @throws IllegalArgumentException for a non-player
     */
    boolean isMoveOf(String username);

    /**
     * @param move a move in coordinate form or the two-character encoding
     */
    boolean isMoveValid(String move);
}
