package com.dorvolio.live.client;

import java.util.List;

/**
 * A game of a tournament round: its players' standings and their results.
 */
public interface TournamentGame {

    Long getTournamentId();

    Long getGameId();

    List<? extends TournamentUserStanding> getPlayers();

    List<String> getResults();
}
