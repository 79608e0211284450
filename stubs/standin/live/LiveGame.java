package standin.live;

import com.dorvolio.live.client.Game;
import com.dorvolio.live.rules.GameMove;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.rules.GameRules;
import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.chess.ChessRules;
import com.dorvolio.live.rules.chess.StandardChessMoveEncoder;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the live chess server: one game it runs. The moves it is sent are checked and
 * played on the project's own rules engine (ChessRules), the clocks are kept in tenths of a
 * second as the clients report them, and the game's GAME and STATE maps are built from this
 * state.
 */
class LiveGame {

    private final long id;
    private final GameType gameType;
    private final GameTimeConfig timeConfig;
    private final boolean rated;
    private final Long tournamentId;
    private final LiveUser[] players;
    private final GameRules rules = ChessRules.getInstance();
    private final GameSetup setup = rules.createDefaultGameSetup();
    private final StringBuilder moves = new StringBuilder();
    private final long[] clocks;
    private final Set<String> drawOffers = new LinkedHashSet<>();
    private final long startTime = System.currentTimeMillis();
    private long lastMoveTime = startTime;
    private Game.GameStatus status = Game.GameStatus.InProgress;
    private GameResult[] results;
    private String aborter;

    LiveGame(long id, GameType gameType, GameTimeConfig timeConfig, boolean rated, LiveUser white, LiveUser black,
             Long tournamentId) {
        this.id = id;
        this.tournamentId = tournamentId;
        this.gameType = gameType;
        this.timeConfig = timeConfig;
        this.rated = rated;
        this.players = new LiveUser[] {white, black};
        long base = timeConfig.getBaseTime() != null ? timeConfig.getBaseTime() : 0L;
        this.clocks = new long[] {base, base};
    }

    long getId() {
        return id;
    }

    Long getTournamentId() {
        return tournamentId;
    }

    LiveUser getPlayer(int index) {
        return players[index];
    }

    List<LiveUser> getPlayers() {
        return Arrays.asList(players);
    }

    /** 0 for white, 1 for black, -1 for someone who does not play here. */
    int indexOf(LiveUser user) {
        return players[0] == user ? 0 : players[1] == user ? 1 : -1;
    }

    String getMoves() {
        return moves.toString();
    }

    int getMoveCount() {
        return moves.length() / 2;
    }

    int getSideToMove() {
        return getMoveCount() % 2;
    }

    boolean isOver() {
        return results != null;
    }

    boolean isRated() {
        return rated;
    }

    GameRatingClass getRatingClass() {
        return GameRatingClass.fromGameTypeAndTimeClass(gameType, timeConfig.getGameTimeClass());
    }

    /** A player may abort until they have made their first move. */
    boolean isAbortable(int index) {
        return !isOver() && getMoveCount() <= index;
    }

    Set<String> getDrawOffers() {
        return drawOffers;
    }

    /**
     * Plays a move in the 2-character code for the player to move, who reports their clock
     * after it. Returns false, changing nothing, when the rules engine refuses it.
     */
    boolean play(String move, long clock) {
        try {
            GameMove gameMove = StandardChessMoveEncoder.decodeMove(move, setup);
            if (move.length() != 2 || !rules.isMoveLegal(gameMove, setup)) {
                return false;
            }
            rules.makeMove(gameMove, setup);
        } catch (RuntimeException x) {
            return false;
        }
        clocks[getSideToMove()] = clock;
        moves.append(move);
        lastMoveTime = System.currentTimeMillis();
        return true;
    }

    /** What the rules engine says of the position: mate, stalemate, draws; NONE while it goes on. */
    List<GameResult> getPositionResults() {
        return rules.getResultList(setup);
    }

    /** Time left to the player to move, in tenths of a second, counting since the last move. */
    long getRunningClock() {
        long clock = clocks[getSideToMove()];
        if (!isOver()) {
            clock -= (System.currentTimeMillis() - lastMoveTime) / 100L;
        }
        return clock;
    }

    /** Sets a player's clock, or moves it by an amount; returns the clock that results. */
    long adjustClock(int side, Long clock, Long adjustment) {
        if (side == getSideToMove()) {
            clocks[side] = getRunningClock();
            lastMoveTime = System.currentTimeMillis();
        }
        clocks[side] = clock != null ? clock : clocks[side] + adjustment;
        return clocks[side];
    }

    long getRatingSum() {
        return players[0].getRating(getRatingClass()) + players[1].getRating(getRatingClass());
    }

    void finish(GameResult white, GameResult black, String aborter) {
        clocks[getSideToMove()] = Math.max(0L, getRunningClock());
        this.results = new GameResult[] {white, black};
        this.aborter = aborter;
        this.status = Game.GameStatus.Finished;
        drawOffers.clear();
    }

    /** The GAME object: id, type, time, players and, once over, results and age (ms since the start). */
    Map<String, Object> toGameMap() {
        Map<String, Object> time = new HashMap<>();
        time.put("basetime", (long) timeConfig.getBaseTime());
        time.put("timeinc", (long) timeConfig.getTimeIncrement());
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("gametype", gameType.getCode());
        map.put("time", time);
        map.put("rated", rated);
        map.put("uscl", false);
        map.put("players", new Object[] {players[0].toMap(), players[1].toMap()});
        if (tournamentId != null) {
            map.put("tournamentid", tournamentId);
        }
        if (isOver()) {
            map.put("results", resultCodes());
            map.put("gameage", System.currentTimeMillis() - startTime);
        }
        return map;
    }

    /** The STATE object: status, move count and moves, clocks, draw offers, results. */
    Map<String, Object> toStateMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("status", status.getCode());
        map.put("players", new Object[] {players[0].toMap(), players[1].toMap()});
        map.put("abortable", new Object[] {isAbortable(0), isAbortable(1)});
        map.put("seq", (long) getMoveCount());
        map.put("moves", moves.toString());
        List<Object> draws = new ArrayList<>();
        for (String uid : drawOffers) {
            Map<String, Object> draw = new HashMap<>();
            draw.put("uid", uid);
            draws.add(draw);
        }
        map.put("draws", draws.toArray());
        long[] now = clocks.clone();
        now[getSideToMove()] = getRunningClock();
        map.put("clocks", new Object[] {now[0], now[1]});
        map.put("results", isOver() ? resultCodes() : new Object[0]);
        if (isOver()) {
            map.put("gameage", System.currentTimeMillis() - startTime);
        }
        if (aborter != null) {
            map.put("aborteruid", aborter);
        }
        return map;
    }

    /** GAME and STATE together, as FullGame and EndGame carry them. */
    Map<String, Object> toFullMap() {
        Map<String, Object> map = toGameMap();
        map.putAll(toStateMap());
        return map;
    }

    private Object[] resultCodes() {
        return new Object[] {results[0].getCode(), results[1].getCode()};
    }
}
