/*
 * Read-only row of a tournament table: user, start and current place, finished games, scores and
 * rating.
 */
package com.dorvolio.live.client;

/**
 * One user's standing in a tournament.
 */
public interface TournamentUserStanding {

    Long getTournamentId();

    User getUser();

    Integer getStartPlace();

    Integer getPlace();

    Integer getFinishedGameCount();

    Float getScore();

    Float getOpponentScore();

    Integer getRating();
}
