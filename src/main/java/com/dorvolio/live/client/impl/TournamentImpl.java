/*
 * Holds a tournament as a mutable bean of nullable fields that are filled through the setters and
 * refreshed in place by update, which copies over only the non-null fields of another Tournament,
 * so a partial snapshot never blanks values already held. Identity rests on id alone: equals and
 * hashCode ignore every other field. Standings and games are stored exactly as given but handed
 * out as fresh list copies, while players and trophy URLs are returned as the stored list itself.
 * toString renders every field for logging and formats both dates through DateTimeUtils.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.client.TournamentGame;
import com.dorvolio.live.client.TournamentStatus;
import com.dorvolio.live.client.TournamentUserStanding;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.impl.util.DateTimeUtils;
import com.dorvolio.live.util.GameTimeConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TournamentImpl implements Tournament {

    private Long id;
    private String title;
    private User owner;
    private TournamentStatus status;
    private List<String> players;
    private Integer currentRound;
    private Date serverTime;
    private Date startTime;
    private GameTimeConfig timeConfig;
    private Boolean titled;
    private Boolean rated;
    private Integer requiredMembershipLevel;
    private Integer minPlayers;
    private Integer maxPlayers;
    private Integer minRating;
    private Integer maxRating;
    private Integer totalRounds;
    private List<String> trophyUrls;
    private List<? extends TournamentUserStanding> standings;
    private List<? extends TournamentGame> games;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    @Override
    public TournamentStatus getStatus() {
        return status;
    }

    public void setStatus(TournamentStatus status) {
        this.status = status;
    }

    @Override
    public List<String> getPlayers() {
        return players;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getPlayers and
     * isPlayer.
     */
    public void setPlayers(List<String> playerUsernames) {
        this.players = playerUsernames;
    }

    @Override
    public boolean isPlayer(String username) {
        // Reads the field once into a local so the null check and the search run on the same list
        // even if setPlayers replaces it in between; a null list makes every name answer false.
        List<String> players = this.players;
        return players != null && players.contains(username);
    }

    @Override
    public Integer getCurrentRound() {
        return currentRound;
    }

    public void setCurrentRound(Integer currentRound) {
        this.currentRound = currentRound;
    }

    @Override
    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public GameTimeConfig getTimeConfig() {
        return timeConfig;
    }

    public void setTimeConfig(GameTimeConfig timeConfig) {
        this.timeConfig = timeConfig;
    }

    @Override
    public Boolean getTitled() {
        return titled;
    }

    public void setTitled(Boolean titled) {
        this.titled = titled;
    }

    @Override
    public Boolean getRated() {
        return rated;
    }

    public void setRated(Boolean rated) {
        this.rated = rated;
    }

    @Override
    public Integer getRequiredMembershipLevel() {
        return requiredMembershipLevel;
    }

    public void setRequiredMembershipLevel(Integer requiredMembershipLevel) {
        this.requiredMembershipLevel = requiredMembershipLevel;
    }

    @Override
    public Integer getMinPlayers() {
        return minPlayers;
    }

    public void setMinPlayers(Integer minPlayers) {
        this.minPlayers = minPlayers;
    }

    @Override
    public Integer getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(Integer maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    @Override
    public Integer getMinRating() {
        return minRating;
    }

    public void setMinRating(Integer minRating) {
        this.minRating = minRating;
    }

    @Override
    public Integer getMaxRating() {
        return maxRating;
    }

    public void setMaxRating(Integer maxRating) {
        this.maxRating = maxRating;
    }

    @Override
    public Integer getTotalRounds() {
        return totalRounds;
    }

    public void setTotalRounds(Integer totalRounds) {
        this.totalRounds = totalRounds;
    }

    @Override
    public List<String> getTrophyUrls() {
        return trophyUrls;
    }

    public void setTrophyUrls(List<String> trophyUrls) {
        this.trophyUrls = trophyUrls;
    }

    @Override
    public List<TournamentUserStanding> getStandings() {
        // Builds a new ArrayList on every call from the same element objects, which are not
        // copied, so a caller can add or remove entries without touching the stored list; null
        // stays null rather than becoming an empty list.
        return standings != null ? new ArrayList<TournamentUserStanding>(standings) : null;
    }

    /**
     * Keeps the given list by reference; changes the caller later makes to it appear in the copies
     * that getStandings hands out.
     */
    public void setStandings(List<? extends TournamentUserStanding> standings) {
        this.standings = standings;
    }

    @Override
    public List<TournamentGame> getGames() {
        // Copies on read in the same way as getStandings: each call builds a new list, and null is
        // returned when no games were set.
        return games != null ? new ArrayList<TournamentGame>(games) : null;
    }

    public void setGames(List<? extends TournamentGame> games) {
        this.games = games;
    }

    @Override
    public boolean equals(Object o) {
        boolean same = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                same = false;
            } else {
                TournamentImpl that = (TournamentImpl) o;
                if (id != null ? !id.equals(that.id) : that.id != null) {
                    same = false;
                }
            }
        }
        return same;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, in line with equals treating two null ids as equal; since setId
        // and update can change id, an instance must not have its id changed while it is held in a
        // hash-based set or used as a map key.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder rv = new StringBuilder(getClass().getSimpleName());
        rv.append("{id=").append(id);
        rv.append(", title=");
        if (title != null) {
            // Quotes a non-null title so empty or space-padded titles stay visible; a null title
            // prints as null without quotes.
            rv.append('"').append(title).append('"');
        } else {
            rv.append(title);
        }
        rv.append(", owner=");
        if (owner != null) {
            // Prints the owner as its username followed by its auth key in parentheses, not the
            // owner's full toString.
            rv.append(owner.getUsername()).append('(').append(owner.getAuthKey()).append(')');
        } else {
            rv.append(owner);
        }
        rv.append(", status=").append(status);
        rv.append(", players=").append(players);
        rv.append(", currentRound=").append(currentRound);
        // Formats a date through DateTimeUtils.fromDateTime only when it is set; appending a null
        // Object prints null.
        rv.append(", serverTime=").append(serverTime != null ? DateTimeUtils.fromDateTime(serverTime) : null);
        rv.append(", startTime=").append(startTime != null ? DateTimeUtils.fromDateTime(startTime) : null);
        rv.append(", timeConfig=").append(timeConfig);
        rv.append(", titled=").append(titled);
        rv.append(", rated=").append(rated);
        rv.append(", requiredMembershipLevel=").append(requiredMembershipLevel);
        rv.append(", minPlayers=").append(minPlayers);
        rv.append(", maxPlayers=").append(maxPlayers);
        rv.append(", minRating=").append(minRating);
        rv.append(", maxRating=").append(maxRating);
        rv.append(", totalRounds=").append(totalRounds);
        // Standings and games print through each list's toString, which calls the toString of each
        // element.
        rv.append(", standings=").append(standings);
        rv.append(", games=").append(games);
        rv.append('}');
        return rv.toString();
    }

    /**
     * Merges another tournament into this one field by field: a null field in the source is
     * skipped and the current value stays, so update can set values but never clear them. A null
     * tournament throws NullPointerException at the first getter call.
     */
    public void update(Tournament tournament) {
        if (tournament.getId() != null) {
            setId(tournament.getId());
        }
        if (tournament.getTitle() != null) {
            setTitle(tournament.getTitle());
        }
        if (tournament.getOwner() != null) {
            setOwner(tournament.getOwner());
        }
        if (tournament.getStatus() != null) {
            setStatus(tournament.getStatus());
        }
        if (tournament.getPlayers() != null) {
            // Copies the players into a new list so later changes to the source's list do not
            // reach this instance; owner, status and both Date objects, by contrast, are stored by
            // reference.
            setPlayers(new ArrayList<String>(tournament.getPlayers()));
        }
        if (tournament.getServerTime() != null) {
            setServerTime(tournament.getServerTime());
        }
        if (tournament.getStartTime() != null) {
            setStartTime(tournament.getStartTime());
        }
        if (tournament.getTimeConfig() != null) {
            // Rebuilds the time config from its base time and increment instead of sharing the
            // source's object.
            setTimeConfig(new GameTimeConfig(tournament.getTimeConfig().getBaseTime(), tournament.getTimeConfig()
                    .getTimeIncrement()));
        }
        if (tournament.getCurrentRound() != null) {
            setCurrentRound(tournament.getCurrentRound());
        }
        if (tournament.getRequiredMembershipLevel() != null) {
            setRequiredMembershipLevel(tournament.getRequiredMembershipLevel());
        }
        if (tournament.getMinPlayers() != null) {
            setMinPlayers(tournament.getMinPlayers());
        }
        if (tournament.getMaxPlayers() != null) {
            setMaxPlayers(tournament.getMaxPlayers());
        }
        if (tournament.getMinRating() != null) {
            setMinRating(tournament.getMinRating());
        }
        if (tournament.getMaxRating() != null) {
            setMaxRating(tournament.getMaxRating());
        }
        if (tournament.getTitled() != null) {
            setTitled(tournament.getTitled());
        }
        if (tournament.getRated() != null) {
            setRated(tournament.getRated());
        }
        if (tournament.getTotalRounds() != null) {
            setTotalRounds(tournament.getTotalRounds());
        }
        if (tournament.getTrophyUrls() != null) {
            setTrophyUrls(new ArrayList<String>(tournament.getTrophyUrls()));
        }
        if (tournament.getStandings() != null) {
            // Stores whatever list the source's getStandings returns; when the source is a
            // TournamentImpl, that list is already a fresh copy.
            setStandings(tournament.getStandings());
        }
        if (tournament.getGames() != null) {
            setGames(tournament.getGames());
        }
    }
}
