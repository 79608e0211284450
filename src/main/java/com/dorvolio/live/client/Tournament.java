/*
 * Read-only view of a tournament: its settings (time control, rating range, player limits, rounds)
 * and its live state (current round, standings, games). Setting flags are boxed Booleans, so they
 * can be null when not known.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.util.GameTimeConfig;

import java.util.Date;
import java.util.List;

/**
 * A tournament. Every value may be null when not known.
 */
public interface Tournament {

    Long getId();

    String getTitle();

    User getOwner();

    TournamentStatus getStatus();

    /**
     * @return the usernames of the players
     */
    List<String> getPlayers();

    /**
     * Takes a username, matching the entries of getPlayers(), and returns a primitive.
     */
    boolean isPlayer(String username);

    Integer getCurrentRound();

    Date getServerTime();

    Date getStartTime();

    GameTimeConfig getTimeConfig();

    Boolean getTitled();

    Boolean getRated();

    Integer getRequiredMembershipLevel();

    Integer getMinPlayers();

    Integer getMaxPlayers();

    Integer getMinRating();

    Integer getMaxRating();

    Integer getTotalRounds();

    List<String> getTrophyUrls();

    List<TournamentUserStanding> getStandings();

    List<TournamentGame> getGames();
}
