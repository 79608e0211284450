/*
 * Holds one game state as a set of fifteen public final fields, read directly and set once in the
 * constructor. The lists are stored as the given references, so the object does not change its
 * lists, but whoever passed them still can. equals and hashCode both cover all fifteen fields, so
 * states are compared by content. ClockManager reads clocks and moveCount from it: it takes the
 * clocks only when the list has exactly two entries, and unless forced it skips a state whose
 * moveCount is below the game's own count.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Game;
import com.dorvolio.live.rules.GameResult;

import java.util.List;
import java.util.Objects;

/**
 * One state of a game as the server sends it. A null field means the server did not send it.
 * Two states are equal when all their fields are.
 */
public class GameState {

    public final Long gameId;
    public final Long tournamentId;
    public final Game.GameStatus gameStatus;
    public final Long gameAge;
    public final String aborterUsername;
    public final List<UserImpl> players;
    public final List<Boolean> abortables;
    /** Clocks of white and black, in tenths of a second. */
    public final List<Long> clocks;
    public final List<Boolean> draws;
    public final List<GameResult> results;
    public final List<Double> grudgeMatchScores;
    public final List<Double> tournamentScores;
    public final List<Integer> toggleRates;
    /**
     * ClockManager compares this with the game's move count to skip stale clocks; when it is null
     * that check is passed over and the clocks are taken.
     */
    public final Integer moveCount;
    /** The moves in the two-character encoding, concatenated. */
    public final String moves;

    public GameState(Long gameId, Long tournamentId, Game.GameStatus gameStatus, Long gameAge, String aborterUsername,
                     List<UserImpl> players, List<Boolean> abortables, List<Long> clocks, List<Boolean> draws,
                     List<GameResult> results, List<Double> grudgeMatchScores, List<Double> tournamentScores,
                     List<Integer> toggleRates, Integer moveCount, String moves) {
        this.gameId = gameId;
        this.tournamentId = tournamentId;
        this.gameStatus = gameStatus;
        this.gameAge = gameAge;
        this.aborterUsername = aborterUsername;
        this.players = players;
        this.abortables = abortables;
        this.clocks = clocks;
        this.draws = draws;
        this.results = results;
        this.grudgeMatchScores = grudgeMatchScores;
        this.tournamentScores = tournamentScores;
        this.toggleRates = toggleRates;
        this.moveCount = moveCount;
        this.moves = moves;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GameState that = (GameState) o;
        // Objects.equals counts two nulls as equal, so two states that both lack a field still
        // match on it. Lists match only with equal elements in the same order, and the enum status
        // is compared by identity.
        return Objects.equals(gameId, that.gameId) && Objects.equals(tournamentId, that.tournamentId)
                && gameStatus == that.gameStatus && Objects.equals(gameAge, that.gameAge)
                && Objects.equals(aborterUsername, that.aborterUsername) && Objects.equals(players, that.players)
                && Objects.equals(abortables, that.abortables) && Objects.equals(clocks, that.clocks)
                && Objects.equals(draws, that.draws) && Objects.equals(results, that.results)
                && Objects.equals(grudgeMatchScores, that.grudgeMatchScores)
                && Objects.equals(tournamentScores, that.tournamentScores)
                && Objects.equals(toggleRates, that.toggleRates) && Objects.equals(moveCount, that.moveCount)
                && Objects.equals(moves, that.moves);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal states always give equal hashes; a
        // null field adds a fixed 0 to the hash.
        return Objects.hash(gameId, tournamentId, gameStatus, gameAge, aborterUsername, players, abortables, clocks,
                draws, results, grudgeMatchScores, tournamentScores, toggleRates, moveCount, moves);
    }

    @Override
    public String toString() {
        // Players are printed through UserImpl.toShortString, and every other field through its
        // own toString, or as null.
        return getClass().getSimpleName() + "{gameId=" + gameId + ", tournamentId=" + tournamentId + ", gameStatus="
                + gameStatus + ", gameAge=" + gameAge + ", aborterUsername=" + aborterUsername + ", players="
                + UserImpl.toShortString(players) + ", abortables=" + abortables + ", clocks=" + clocks + ", draws="
                + draws + ", results=" + results + ", grudgeMatchScores=" + grudgeMatchScores + ", tournamentScores="
                + tournamentScores + ", toggleRates=" + toggleRates + ", moveCount=" + moveCount + ", moves=" + moves
                + "}";
    }
}
