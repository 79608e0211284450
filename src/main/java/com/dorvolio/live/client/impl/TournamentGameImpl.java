/*
 * Holds one tournament game's ids, player standings and result strings exactly as given; the
 * constructor only assigns them, and the getters and toString hand them back unchanged.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.TournamentGame;

import java.util.List;

/**
 * A game of a tournament round.
 */
public class TournamentGameImpl implements TournamentGame {

    private final Long tournamentId;
    private final Long gameId;
    /**
     * Both lists are stored by reference, not copied, so a caller that later changes a list it
     * passed in also changes what getPlayers and getResults return.
     */
    private final List<TournamentUserStandingImpl> players;
    private final List<String> results;

    public TournamentGameImpl(Long tournamentId, Long gameId, List<TournamentUserStandingImpl> players,
                              List<String> results) {
        this.tournamentId = tournamentId;
        this.gameId = gameId;
        this.players = players;
        this.results = results;
    }

    public Long getTournamentId() {
        return tournamentId;
    }

    public Long getGameId() {
        return gameId;
    }

    public List<TournamentUserStandingImpl> getPlayers() {
        return players;
    }

    public List<String> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{tournamentId=" + tournamentId + ", gameId=" + gameId + ", players="
                + players + ", results=" + results + "}";
    }
}
