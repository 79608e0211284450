/*
 * Holds the client-side state of one two-player game and keeps it in step with server messages and
 * locally sent moves. Per-player values live in two-element lists where index 0 is the white
 * player and index 1 the black one, and every per-player lookup turns a username into that index
 * through getPlayerIndex. Moves are kept as one string of two-character codes; notifyLastMoveSent
 * appends local moves and update replaces them from a server GameState, both by compare-and-set.
 * Legality checks and SAN text come from a chess board that is built on first use and that
 * playMoves replays from that string under moveValidationSync. Clock values are kept by a
 * ClockManager, which is told of each sent move and of each server message that carries clocks.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.User;
import com.dorvolio.live.rules.GameMove;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.rules.GameRules;
import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.MoveNotationGenerator;
import com.dorvolio.live.rules.chess.ChessRules;
import com.dorvolio.live.rules.chess.StandardAlgebraicNotationGenerator;
import com.dorvolio.live.rules.chess.StandardChessMoveEncoder;
import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import com.dorvolio.live.util.Notation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class GameImpl implements Game, Constants {

    private final Long id;
    private Long tournamentId;
    private final GameType gameType;
    private final GameTimeConfig gameTimeConfig;
    private final boolean rated;
    private final boolean usclGame;

    /**
     * The status is swapped atomically, so readers on other threads see the latest value without
     * locking; it starts at DEFAULT_GAME_STATUS and the constructor sets it again.
     */
    private final AtomicReference<GameStatus> gameStatus = new AtomicReference<GameStatus>(DEFAULT_GAME_STATUS);

    /**
     * A non-null age marks the game as over in isGameOver, whatever the status says.
     */
    private Long gameAge;
    private String gameOverMessage;
    private String codeMessage;
    private String aborterUsername;

    /**
     * The constructor's assertion fixes this at two entries. The order given at construction
     * decides who is white (index 0) and who is black (index 1), and update requires the server to
     * send players in the same order.
     */
    private final List<UserImpl> players = new ArrayList<UserImpl>(2);
    /**
     * Each per-player list from here down is guarded by its own monitor, and its setter always
     * refills it to exactly two entries.
     */
    private final List<Boolean> abortables = new ArrayList<Boolean>(2);
    private final List<Boolean> drawOffers = new ArrayList<Boolean>(2);
    /**
     * Prefilled with two NONE entries, which the constructor's setResults(null) then rebuilds the
     * same way.
     */
    private final List<GameResult> results = new ArrayList<GameResult>(Arrays.asList(GameResult.NONE, GameResult.NONE));
    private final List<Integer> ratings = new ArrayList<Integer>(2);
    private final List<Integer> ratingChanges = new ArrayList<Integer>(2);
    private final List<Integer> possibleRatingChanges = new ArrayList<Integer>(2);
    private final List<Double> grudgeMatchScores = new ArrayList<Double>(2);
    private final List<Double> tournamentScores = new ArrayList<Double>(2);
    private final List<Integer> toggleRates = new ArrayList<Integer>(2);

    /**
     * These three lists are stored and returned as given, with no copy and no size check, and stay
     * null until set.
     */
    private List<Integer> stallTimeouts;
    private List<Integer> abandonTimeouts;
    private List<Integer> disconnectTimeouts;

    /**
     * Counts the moves held in encodedMoves. notifyLastMoveSent raises it by one, while update
     * copies the server's count instead of deriving it from the string length.
     */
    private final AtomicInteger moveCount = new AtomicInteger();
    /**
     * Two characters per move, in play order; an empty string means no moves yet.
     */
    private final AtomicReference<String> encodedMoves = new AtomicReference<String>("");

    /**
     * The fields from here to moveNotationGenerator form the replay board. They are read or
     * written only while holding moveValidationSync, and they stay null until the first legality
     * check or SAN request.
     */
    private GameRules gameRules;
    private GameSetup gameSetup;
    /**
     * The prefix of encodedMoves already played on gameSetup; playMoves uses it to find which
     * moves are new.
     */
    private StringBuilder acceptedMoves;
    /**
     * Holds the SAN of each accepted move followed by a single space, so the text ends with a
     * trailing space once any move has been played.
     */
    private StringBuilder sanMoves;
    private MoveNotationGenerator moveNotationGenerator;
    private final Object moveValidationSync = new Object();
    /**
     * When false, isMoveValid answers true without building or touching the board.
     */
    private boolean moveValidationEnabled = true;

    private final ClockManager clockManager;

    private User observer;
    private boolean topObserved;

    //------------------------------------------------

    public GameImpl(Long id, String username, GameType gameType, GameTimeConfig gameTimeConfig, boolean rated, boolean usclGame, List<UserImpl> players) {
        // Delegates with DEFAULT_GAME_STATUS as the starting status.
        this(id, username, gameType, gameTimeConfig, rated, usclGame, players, DEFAULT_GAME_STATUS);
    }

    public GameImpl(Long id, String username, GameType gameType, GameTimeConfig gameTimeConfig, boolean rated, boolean usclGame, List<UserImpl> players, GameStatus gameStatus) {
        // equals and hashCode dereference id, and every per-player list assumes exactly two
        // players.
        Assert.assertNotNull(id);
        Assert.assertNotNull(players);
        Assert.assertTrue(players.size() == 2);

        this.id = id;
        // A null game type falls back to chess. gameTimeConfig may stay null, and
        // getGameRatingClass and toShortString both check for that.
        this.gameType = (gameType != null) ? gameType : GameType.Chess;
        this.gameTimeConfig = gameTimeConfig;
        this.rated = rated;
        this.usclGame = usclGame;
        setGameStatus(gameStatus);

        for (UserImpl player : players) {
            this.players.add(player);
        }

        this.clockManager = new ClockManager(this, username);

        // Passing null makes each setter install its default pair. setRatings(null) reads the
        // players' own ratings, so it must run after the players list is filled and after gameType
        // and gameTimeConfig are set.
        setAbortables(null);
        setDrawOffers(null);
        setResults(null);
        setRatings(null);
        setRatingChanges(null);
        setPossibleRatingChanges(null);
        setGrudgeMatchScores(null);
        setTournamentScores(null);
        setToggleRates(null);
    }


    //------------------------------------------------------------------------------------------------------------------
    // Implementation ..
    //------------------------------------------------------------------------------------------------------------------

    public Long getId() {
        return id;
    }

    public Long getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(Long tournamentId) {
        this.tournamentId = tournamentId;
    }

    public GameType getGameType() {
        return gameType;
    }

    public GameTimeConfig getGameTimeConfig() {
        return gameTimeConfig;
    }

    public GameRatingClass getGameRatingClass() {
        // Passes a null time class when no time config exists, leaving that case to
        // GameRatingClass.
        return GameRatingClass.fromGameTypeAndTimeClass(gameType, gameTimeConfig != null ? gameTimeConfig.getGameTimeClass() : null);
    }

    public boolean isRated() {
        return rated;
    }

    public boolean isUsclGame() {
        return usclGame;
    }

    public GameStatus getGameStatus() {
        return gameStatus.get();
    }

    public void setGameStatus(GameStatus gameStatus) {
        this.gameStatus.set(gameStatus);
    }

    public Long getGameAge() {
        return gameAge;
    }

    public void setGameAge(Long gameAge) {
        this.gameAge = gameAge;
    }

    public boolean isGameOver() {
        // Finished and Inactivated end the game, and so does any known game age, even while the
        // status says otherwise.
        return gameStatus.get() == GameStatus.Finished || gameStatus.get() == GameStatus.Inactivated || gameAge != null;
    }

    public String getGameOverMessage() {
        return gameOverMessage;
    }

    public void setGameOverMessage(String gameOverMessage) {
        this.gameOverMessage = gameOverMessage;
    }

    public String getCodeMessage() {
        return codeMessage;
    }

    public void setCodeMessage(String codeMessage) {
        this.codeMessage = codeMessage;
    }

    public String getAborterUsername() {
        return aborterUsername;
    }

    public void setAborterUsername(String aborterUsername) {
        this.aborterUsername = aborterUsername;
    }

    public List<UserImpl> getPlayers() {
        // A read-only view over the live list. The player objects themselves stay mutable, and
        // update changes them in place.
        return Collections.unmodifiableList(players);
    }

    protected int getPlayerIndex(String username) {
        // A linear search over the two players that compares usernames exactly. An unknown or null
        // username ends in the exception below, so callers never receive -1.
        int rv = -1;

        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getUsername().equals(username)) {
                rv = i;
                break;
            }
        }

        if (rv == -1) {
            throw new IllegalArgumentException("Not a player: gameId=" + id + ", checkedUsername=" + username);
        }

        return rv;
    }

    public boolean isPlayer(String username) {
        boolean found = false;
        // Turns the exception that getPlayerIndex throws for a non-player into false.
        try {
            if (getPlayerIndex(username) >= 0) {
                found = true;
            }
        } catch (Exception e) {
        }
        return found;
    }

    public UserImpl getWhitePlayer() {
        return players.get(0);
    }

    public UserImpl getBlackPlayer() {
        return players.get(1);
    }

    public User getOpponentForPlayer(String username) {
        // The white player gets black and black gets white; an unknown username throws from
        // getPlayerIndex.
        return (getPlayerIndex(username) == 0) ? players.get(1) : players.get(0);
    }

    public String getClockInfo() {
        return clockManager.toString();
    }

    public List<Long> getClocks() {
        return clockManager.getServerClockValues();
    }

    public Long getClockForPlayer(String username) {
        // Uses the player's position as the index into the clock list, so entry 0 is read for
        // white and entry 1 for black; a non-player throws IllegalArgumentException.
        return getClocks().get(getPlayerIndex(username));
    }

    public List<Long> getActualClocks() {
        return clockManager.getActualClockValues();
    }

    public Long getActualClockForPlayer(String username) {
        return getActualClocks().get(getPlayerIndex(username));
    }

    public List<Long> getActualClocksMs() {
        return clockManager.getActualClockValuesMs();
    }

    public Long getActualClockForPlayerMs(String username) {
        return getActualClocksMs().get(getPlayerIndex(username));
    }

    public List<Boolean> getAbortables() {
        // The lock covers only making the view, and later reads through it see whatever the
        // setters have since put in the list. The same holds for each per-player getter below.
        synchronized (abortables) {
            return Collections.unmodifiableList(abortables);
        }
    }

    public boolean isAbortableByPlayer(String username) {
        synchronized (abortables) {
            // The username lookup runs inside the lock, and the stored Boolean is auto-unboxed for
            // the return.
            return abortables.get(getPlayerIndex(username));
        }
    }

    public void setAbortables(Collection<Boolean> abortables) {
        synchronized (this.abortables) {
            // Any input whose size is not two, including null or empty, resets both players to
            // false. Example: a three-element list gives [false, false].
            this.abortables.clear();
            if (abortables != null && abortables.size() == 2) {
                this.abortables.addAll(abortables);
            } else {
                Collections.addAll(this.abortables, false, false);
            }
        }
    }

    public List<Boolean> getDrawOffers() {
        synchronized (drawOffers) {
            return Collections.unmodifiableList(drawOffers);
        }
    }

    public boolean isDrawOfferedByPlayer(String username) {
        synchronized (drawOffers) {
            return drawOffers.get(getPlayerIndex(username));
        }
    }

    public void setDrawOffers(Collection<Boolean> drawOffers) {
        synchronized (this.drawOffers) {
            this.drawOffers.clear();
            if (drawOffers != null && drawOffers.size() == 2) {
                this.drawOffers.addAll(drawOffers);
            } else {
                Collections.addAll(this.drawOffers, false, false);
            }
        }
    }

    public List<GameResult> getResults() {
        synchronized (results) {
            return Collections.unmodifiableList(results);
        }
    }

    public GameResult getResultForPlayer(String username) {
        synchronized (results) {
            return results.get(getPlayerIndex(username));
        }
    }

    public void setResults(Collection<GameResult> results) {
        synchronized (this.results) {
            this.results.clear();
            if (results != null && results.size() == 2) {
                this.results.addAll(results);
            } else {
                // Without exactly two results, both players fall back to NONE.
                Collections.addAll(this.results, GameResult.NONE, GameResult.NONE);
            }
        }
    }

    public List<Integer> getRatings() {
        synchronized (ratings) {
            return Collections.unmodifiableList(ratings);
        }
    }

    public Integer getRatingForPlayer(String username) {
        synchronized (ratings) {
            return ratings.get(getPlayerIndex(username));
        }
    }

    public void setRatings(Collection<Integer> ratings) {
        synchronized (this.ratings) {
            if (ratings != null && ratings.size() == 2) {
                this.ratings.clear();
                this.ratings.addAll(ratings);
            } else {
                // Without a usable pair, each entry comes from that player's own rating for the
                // rating class derived from the game type and time config.
                GameRatingClass grc = getGameRatingClass();
                UserImpl whitePlayer = getWhitePlayer();
                UserImpl blackPlayer = getBlackPlayer();

                Integer whiteRating = whitePlayer.getRatingFor(grc);
                Integer blackRating = blackPlayer.getRatingFor(grc);

                this.ratings.clear();
                Collections.addAll(this.ratings, whiteRating, blackRating);
            }
        }
    }

    public List<Integer> getRatingChanges() {
        synchronized (ratingChanges) {
            return Collections.unmodifiableList(ratingChanges);
        }
    }

    public Integer getRatingChangeForPlayer(String username) {
        synchronized (ratingChanges) {
            return ratingChanges.get(getPlayerIndex(username));
        }
    }

    public void setRatingChanges(Collection<Integer> ratingChanges) {
        synchronized (this.ratingChanges) {
            this.ratingChanges.clear();
            if (ratingChanges != null && ratingChanges.size() == 2) {
                this.ratingChanges.addAll(ratingChanges);
            } else {
                // Rating changes, like the possible changes, toggle rates and scores below,
                // default to zero for both players.
                Collections.addAll(this.ratingChanges, 0, 0);
            }
        }
    }

    public List<Integer> getPossibleRatingChanges() {
        synchronized (possibleRatingChanges) {
            return Collections.unmodifiableList(possibleRatingChanges);
        }
    }

    public Integer getPossibleRatingChangeForPlayer(String username) {
        synchronized (possibleRatingChanges) {
            return possibleRatingChanges.get(getPlayerIndex(username));
        }
    }

    public void setPossibleRatingChanges(Collection<Integer> possibleRatingChanges) {
        synchronized (this.possibleRatingChanges) {
            this.possibleRatingChanges.clear();
            if (possibleRatingChanges != null && possibleRatingChanges.size() == 2) {
                this.possibleRatingChanges.addAll(possibleRatingChanges);
            } else {
                Collections.addAll(this.possibleRatingChanges, 0, 0);
            }
        }
    }

    public List<Double> getGrudgeMatchScores() {
        synchronized (grudgeMatchScores) {
            return Collections.unmodifiableList(grudgeMatchScores);
        }
    }

    public Double getGrudgeMatchScoreForPlayer(String username) {
        synchronized (grudgeMatchScores) {
            return grudgeMatchScores.get(getPlayerIndex(username));
        }
    }

    public void setGrudgeMatchScores(Collection<Double> grudgeMatchScores) {
        synchronized (this.grudgeMatchScores) {
            this.grudgeMatchScores.clear();
            if (grudgeMatchScores != null && grudgeMatchScores.size() == 2) {
                this.grudgeMatchScores.addAll(grudgeMatchScores);
            } else {
                Collections.addAll(this.grudgeMatchScores, 0.0, 0.0);
            }
        }
    }

    public List<Double> getTournamentScores() {
        synchronized (tournamentScores) {
            return Collections.unmodifiableList(tournamentScores);
        }
    }

    public Double getTournamentScoreForPlayer(String username) {
        synchronized (tournamentScores) {
            return tournamentScores.get(getPlayerIndex(username));
        }
    }

    public void setTournamentScores(Collection<Double> tournamentScores) {
        synchronized (this.tournamentScores) {
            this.tournamentScores.clear();
            if (tournamentScores != null && tournamentScores.size() == 2) {
                this.tournamentScores.addAll(tournamentScores);
            } else {
                Collections.addAll(this.tournamentScores, 0.0, 0.0);
            }
        }
    }

    public List<Integer> getToggleRates() {
        synchronized (toggleRates) {
            return Collections.unmodifiableList(toggleRates);
        }
    }

    public Integer getToggleRateForPlayer(String username) {
        synchronized (toggleRates) {
            return toggleRates.get(getPlayerIndex(username));
        }
    }

    public void setToggleRates(Collection<Integer> toggleRates) {
        synchronized (this.toggleRates) {
            this.toggleRates.clear();
            if (toggleRates != null && toggleRates.size() == 2) {
                this.toggleRates.addAll(toggleRates);
            } else {
                Collections.addAll(this.toggleRates, 0, 0);
            }
        }
    }

    public Integer getMoveCount() {
        return moveCount.get();
    }

    public String getEncodedMoves() {
        return encodedMoves.get();
    }

    public List<String> getMoves() {
        // Parsed from the current encoded string on each call, so the result reflects moves added
        // since earlier calls.
        return Notation.movesToList(encodedMoves.get());
    }

    public String getMovesAsString(String delimiter) {
        return Notation.movesToString(encodedMoves.get(), delimiter);
    }

    public String getMovesInSanNotation() {
        // Builds the board on first use and otherwise replays only the new moves. Any failure
        // during replay is swallowed, and the SAN text for the moves accepted so far is returned.
        try {
            synchronized (moveValidationSync) {
                if (!isMoveValidationInitialized()) {
                    initMoveValidation();
                } else {
                    playMoves();
                }
            }
        } catch (Exception e) {
            // no-op
        }

        return sanMoves.toString();
    }

    public String getMoveAt(int index) {
        String encodedMoves = this.encodedMoves.get();
        // Each move takes two characters, so move n starts at character 2n. Example: with six
        // characters (three moves), index 2 reads characters 4 and 5, while index 3 gives 6 > 4
        // and throws.
        int moveIndex = index * 2;
        if (moveIndex < 0 || moveIndex > encodedMoves.length() - 2) {
            throw new IllegalArgumentException("Illegal index: " + index);
        }
        return Notation.live2coord(encodedMoves.substring(moveIndex, moveIndex + 2));
    }

    public String getLastMove() {
        String encodedMoves = this.encodedMoves.get();
        // Fewer than two characters means no move has been made, which gives null.
        return encodedMoves.length() >= 2 ? Notation.live2coord(encodedMoves.substring(encodedMoves.length() - 2, encodedMoves.length())) : null;
    }

    protected int getLastMoveMakerIndex() {
        int moveCount = this.moveCount.get();
        // White moves first, so an odd count means white moved last. Example: a count of 3 gives 0
        // (white), 4 gives 1 (black), and 0 gives -1 (no move yet).
        return (moveCount > 0) ? ((moveCount % 2) != 0) ? 0 : 1 : -1;
    }

    public UserImpl getLastMoveMaker() {
        int lastMoveMakerIndex = getLastMoveMakerIndex();
        return lastMoveMakerIndex >= 0 ? players.get(lastMoveMakerIndex) : null;
    }

    public boolean isLastMoveWhite() {
        return getLastMoveMakerIndex() == 0;
    }

    public boolean isLastMoveBlack() {
        return getLastMoveMakerIndex() == 1;
    }

    public boolean isMoveOf(String username) {
        int playerIndex = getPlayerIndex(username);
        // The side to move is the count modulo two. With 0 or any even count it is white (index
        // 0); after an odd count it is black.
        int currentMoveMakerIndex = moveCount.get() % 2;
        return playerIndex == currentMoveMakerIndex;
    }

    public boolean isMoveValidationEnabled() {
        return moveValidationEnabled;
    }

    public void setMoveValidationEnabled(boolean moveValidationEnabled) {
        this.moveValidationEnabled = moveValidationEnabled;
    }

    public boolean isMoveValid(String move) {
        boolean rv = true;

        if (isMoveValidationEnabled()) {
            // Inputs longer than two characters are taken as coordinate notation and converted to
            // the two-character encoding; shorter ones are used as already encoded.
            if (move.length() > 2) {
                move = Notation.coord2live(move);
            }

            synchronized (moveValidationSync) {
                // The board is first brought up to date with all known moves, so legality is
                // judged against the current position. If a move already in the list is illegal,
                // playMoves throws IllegalStateException, which is outside the try below and
                // leaves this method.
                if (!isMoveValidationInitialized()) {
                    initMoveValidation();
                } else {
                    playMoves();
                }
                try {
                    // Any decoding or rules failure counts as an illegal move instead of an error.
                    GameMove gameMove = StandardChessMoveEncoder.decodeMove(move, gameSetup);
                    rv = gameRules.isMoveLegal(gameMove, gameSetup);
                } catch (Exception e) {
                    rv = false;
                }
            }
        }

        return rv;
    }


    //------------------------------------------------------------------------------------------------------------------
    // Internal ..
    //------------------------------------------------------------------------------------------------------------------

    public void notifyLastMoveSent(String newMove) {
        // Reads the current string and appends only if no other thread changed it in between. A
        // failed swap throws without touching the count or the clocks.
        String oldMoves = encodedMoves.get();

        if (encodedMoves.compareAndSet(oldMoves, oldMoves + newMove)) {
            moveCount.incrementAndGet();
        } else {
            throw new ConcurrentModificationException("Game moves updated concurrently");
        }

        // The clock manager is told only after the move is recorded and counted.
        clockManager.updateOnMoveSent();
    }

    public User getObserver() {
        return observer;
    }

    public void setObserver(User observer) {
        this.observer = observer;
    }

    public boolean isTopObserved() {
        return topObserved;
    }

    //------------------------------------------------

    public List<Integer> getStallTimeouts() {
        return stallTimeouts;
    }

    public void setStallTimeouts(List<Integer> stallTimeouts) {
        this.stallTimeouts = stallTimeouts;
    }

    public List<Integer> getAbandonTimeouts() {
        return abandonTimeouts;
    }

    public void setAbandonTimeouts(List<Integer> abandonTimeouts) {
        this.abandonTimeouts = abandonTimeouts;
    }

    public List<Integer> getDisconnectTimeouts() {
        return disconnectTimeouts;
    }

    public void setDisconnectTimeouts(List<Integer> disconnectTimeouts) {
        this.disconnectTimeouts = disconnectTimeouts;
    }

    //------------------------------------------------

    public void setTopObserved(boolean topObserved) {
        this.topObserved = topObserved;
    }

    //------------------------------------------------

    public void update(GameState gameState, boolean updateClockForcibly) {
        update(null, gameState, updateClockForcibly);
    }

    public void update(SystemUserImpl user, GameState gameState, boolean updateClockForcibly) {
        // A state for another game trips the assertion before anything changes.
        Assert.assertTrue(id.equals(gameState.gameId));

        if (user != null) {
            // With a system user, any received state ends the pending resend of the game-state
            // query.
            user.cancelQueryGameStateMessageResendingTask(id);

            // A missing server count, or one below the local count, keeps the move resend task
            // running. Example: local 5 and server 4 run it, while server 5 or 6 cancels it.
            if (gameState.moveCount == null || gameState.moveCount < moveCount.get()) {
                user.runMoveMessageResendingTask(id);
            } else {
                user.cancelMoveMessageResendingTask(id);
            }

            // Timeout messages keep being resent until the server reports a non-empty result list.
            if (gameState.results == null || gameState.results.isEmpty()) {
                user.runTimeoutMessageResendingTask(id);
            } else {
                user.cancelTimeoutMessageResendingTask(id);
            }
        }

        // Each field below is applied only when the message carries it, so absent fields keep
        // their local values.
        if (gameState.tournamentId != null) {
            setTournamentId(gameState.tournamentId);
        }

        if (gameState.gameStatus != null) {
            setGameStatus(gameState.gameStatus);
        }

        if (gameState.gameAge != null) {
            setGameAge(gameState.gameAge);
        }

        if (gameState.aborterUsername != null) {
            setAborterUsername(gameState.aborterUsername);
        }

        if (gameState.players != null) {
            // Players must match in count and, position by position, in username. Each local entry
            // is updated in place, so references held elsewhere see the new data.
            Assert.assertTrue(players.size() == gameState.players.size());

            for (int i = 0; i < players.size(); i++) {
                UserImpl player = players.get(i);
                UserImpl gsPlayer = gameState.players.get(i);

                Assert.assertTrue(player.getUsername().equals(gsPlayer.getUsername()));

                player.update(gsPlayer);
            }
        }

        if (gameState.abortables != null) {
            setAbortables(gameState.abortables);
        }

        if (gameState.draws != null) {
            // A list that is present but not of size two, such as an empty one, resets the pair to
            // its default through the setter.
            setDrawOffers(gameState.draws);
        }

        // Unlike the lists around it, an empty results list is ignored and the local results are
        // kept.
        if (gameState.results != null && !gameState.results.isEmpty()) {
            setResults(gameState.results);
        }

        if (gameState.grudgeMatchScores != null) {
            setGrudgeMatchScores(gameState.grudgeMatchScores);
        }

        if (gameState.tournamentScores != null) {
            setTournamentScores(gameState.tournamentScores);
        }

        if (gameState.toggleRates != null) {
            setToggleRates(gameState.toggleRates);
        }

        // The server's move list replaces the local one only when it differs and no local move was
        // appended since it was read. If notifyLastMoveSent wins that race, the server moves are
        // skipped for this message. The count is then copied from the server, not computed from
        // the string.
        String oldMoves = encodedMoves.get();

        if (gameState.moveCount != null && gameState.moveCount >= 0
                && gameState.moves != null && !gameState.moves.equals(oldMoves)
                && encodedMoves.compareAndSet(oldMoves, gameState.moves)) {
            moveCount.set(gameState.moveCount);
        }

        // The clock manager is touched only when the message carries clocks. It runs after moves
        // and status are applied, and before the timeout watch that reads the clocks.
        if (gameState.clocks != null) {
            clockManager.updateOnServerMessage(gameState, updateClockForcibly);
        }

        if (user != null) {
            // Timeout detection starts only after all fields and clocks have been applied, and
            // only when a system user is given.
            TimeoutDetector.startDetection(user, this);
        }
    }

    public void adjustClock(String username, long newClockValue) {
        // Passes the username and new value straight to the clock manager.
        clockManager.adjustClock(username, newClockValue);
    }

    //------------------------------------------------

    @Override
    public String toString() {
        StringBuilder rv = new StringBuilder(getClass().getSimpleName());

        rv.append("{id=").append(id);
        rv.append(", tournamentId=").append(tournamentId);
        rv.append(", gameType=").append(gameType);
        rv.append(", gameTimeConfig=").append(gameTimeConfig);
        rv.append(", rated=").append(rated);
        rv.append(", usclGame=").append(usclGame);
        rv.append(", gameStatus=").append(gameStatus);
        rv.append(", isGameOver=").append(isGameOver());
        rv.append(", gameAge=").append(gameAge);
        rv.append(", aborterUsername=").append(aborterUsername);
        rv.append(", gameOverMessage=").append(gameOverMessage);
        rv.append(", codeMessage=").append(codeMessage);

        rv.append(", players=").append(UserImpl.toShortString(getPlayers()));
        rv.append(", abortables=").append(getAbortables());

        rv.append(", clocks=").append(getClocks());
        rv.append(", actualClocks=").append(getActualClocks());
        rv.append(", actualClocksMs=").append(getActualClocksMs());

        rv.append(", drawOffers=").append(getDrawOffers());

        rv.append(", results=").append(getResults());

        rv.append(", ratings=").append(getRatings());
        rv.append(", ratingChanges=").append(getRatingChanges());
        rv.append(", possibleRatingChanges=").append(getPossibleRatingChanges());

        rv.append(", grudgeMatchScores=").append(getGrudgeMatchScores());
        rv.append(", tournamentScores=").append(getTournamentScores());

        rv.append(", toggleRates=").append(getToggleRates());

        rv.append(", moveValidationEnabled=").append(moveValidationEnabled);
        rv.append(", moveCount=").append(moveCount);
        rv.append(", encodedMoves=").append(encodedMoves);
        rv.append(", movesAsString=").append(getMovesAsString(" "));
        // Building this text calls getMovesInSanNotation, which may create the board and replay
        // moves, so formatting the game has that side effect.
        rv.append(", sanMoves=").append(getMovesInSanNotation());
        rv.append(", acceptedMoves=").append(acceptedMoves);

        rv.append(", observer=").append(observer != null ? observer.getUsername() : null);
        rv.append(", topObserved=").append(topObserved);
        rv.append("}");

        return rv.toString();
    }

    public String toShortString() {
        // Leaves out the SAN text, so unlike toString it never touches the replay board.
        StringBuilder rv = new StringBuilder(getClass().getSimpleName());

        rv.append("{id=").append(id);
        rv.append(", gameType=").append(gameType);
        rv.append(", gameTimeClass=").append(gameTimeConfig != null ? gameTimeConfig.getGameTimeClass() : null);
        rv.append(", rated=").append(rated);
        rv.append(", gameStatus=").append(gameStatus);
        rv.append(", isGameOver=").append(isGameOver());

        rv.append(", players=").append(UserImpl.toShortString(getPlayers()));

        rv.append(", clocks=").append(getClocks());
        rv.append(", actualClocks=").append(getActualClocks());
        rv.append(", drawOffers=").append(getDrawOffers());
        rv.append(", results=").append(getResults());
        rv.append(", ratings=").append(getRatings());
        rv.append(", ratingChanges=").append(getRatingChanges());

        rv.append(", moveCount=").append(moveCount);
        rv.append(", encodedMoves=").append(encodedMoves);
        rv.append("}");

        return rv.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            GameImpl game = (GameImpl) o;
            // Equality, like hashCode, depends only on the id, so two instances for the same game
            // are equal whatever their state.
            result = id.equals(game.id);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    //------------------------------------------------

    protected boolean isMoveValidationInitialized() {
        synchronized (moveValidationSync) {
            // All three must exist. initMoveValidation sets them together, so a partly built board
            // counts as not initialized.
            return gameRules != null && gameSetup != null && acceptedMoves != null;
        }
    }

    protected void initMoveValidation() {
        synchronized (moveValidationSync) {
            // Starts over from the default setup, dropping any earlier board, accepted moves and
            // SAN text.
            gameRules = ChessRules.getInstance();
            gameSetup = gameRules.createDefaultGameSetup();
            acceptedMoves = new StringBuilder();
            sanMoves = new StringBuilder();
            moveNotationGenerator = new StandardAlgebraicNotationGenerator(gameSetup, ChessRules.getInstance());
            // acceptedMoves is empty here, so it is a prefix of any move list and playMoves cannot
            // call back into this method; it replays the whole list.
            playMoves();
        }
    }

    /**
     * Replays only the tail of encodedMoves beyond acceptedMoves. When acceptedMoves is no longer
     * a prefix of encodedMoves (a takeback or a corrected move list), the board is rebuilt from
     * the start. Moves accepted before a failure stay accepted, so the next call retries from the
     * failing move and fails again.
     */
    protected void playMoves() {
        synchronized (moveValidationSync) {
            if (isMoveValidationInitialized()) {
                String encodedMoves = this.encodedMoves.get();

                // Example: if acceptedMoves holds eight characters but encodedMoves now holds six,
                // the prefix check fails and the board is rebuilt from those six.
                if (!encodedMoves.startsWith(acceptedMoves.toString())) {
                    initMoveValidation();
                } else if (encodedMoves.length() > acceptedMoves.length()) {
                    String movesToPlay = encodedMoves.substring(acceptedMoves.length());

                    for (int i = 0; i < movesToPlay.length(); ) {
                        String move = null;
                        boolean legal = false;
                        Exception exception = null;

                        try {
                            // Takes the next two-character code. An odd-length tail leaves one
                            // character, so substring throws, and that is reported below as an
                            // illegal move.
                            move = movesToPlay.substring(i, i + 2);
                            GameMove gameMove = StandardChessMoveEncoder.decodeMove(move, gameSetup);
                            legal = gameRules.isMoveLegal(gameMove, gameSetup);
                            if (legal) {
                                // The notation is generated against gameSetup before makeMove
                                // changes that setup, and the code is added to acceptedMoves only
                                // after the move is made.
                                sanMoves.append(moveNotationGenerator.getMoveNotation(gameMove)).append(" ");
                                gameRules.makeMove(gameMove, gameSetup);
                                acceptedMoves.append(move);
                            }
                        } catch (Exception ex) {
                            exception = ex;
                        }

                        if (legal && exception == null) {
                            i += 2;
                        } else {
                            // The message carries the game id, the move count and the full move
                            // string so the failing move can be located.
                            String msg = "Illegal move: gameId=" + id + ", moveCount=" + moveCount + ", move=" + move + ", moves=" + encodedMoves;

                            if (exception != null) {
                                throw new IllegalStateException(msg, exception);
                            } else {
                                throw new IllegalStateException(msg);
                            }
                        }
                    }
                }
            }
        }
    }

}
