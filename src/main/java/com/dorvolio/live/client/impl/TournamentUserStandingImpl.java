/*
 * Holds one user's standing in one tournament as an immutable value: the constructor passes the
 * tournament id and user to Assert.assertNotNull and then stores all eight fields, which never
 * change afterwards. Equality and hashing use only the tournament id and the user, so the place,
 * score and rating figures play no part in identity.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.TournamentUserStanding;
import com.dorvolio.live.client.User;
import com.dorvolio.live.tools.Assert;

public class TournamentUserStandingImpl implements TournamentUserStanding {

    private final Long tournamentId;
    private final User user;
    private final Integer startPlace;
    private final Integer place;
    private final Integer finishedGameCount;
    private final Float score;
    private final Float opponentScore;
    private final Integer rating;

    /**
     * Only tournamentId and user are checked; the place, game count, score and rating arguments
     * may be null and are stored as given.
     */
    public TournamentUserStandingImpl(Long tournamentId, User user, Integer startPlace, Integer place,
                                      Integer finishedGameCount, Float score, Float opponentScore, Integer rating) {
        Assert.assertNotNull(tournamentId);
        Assert.assertNotNull(user);

        this.tournamentId = tournamentId;
        this.user = user;
        this.startPlace = startPlace;
        this.place = place;
        this.finishedGameCount = finishedGameCount;
        this.score = score;
        this.opponentScore = opponentScore;
        this.rating = rating;
    }

    @Override
    public Long getTournamentId() {
        return tournamentId;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Integer getStartPlace() {
        return startPlace;
    }

    @Override
    public Integer getPlace() {
        return place;
    }

    @Override
    public Integer getFinishedGameCount() {
        return finishedGameCount;
    }

    @Override
    public Float getScore() {
        return score;
    }

    @Override
    public Float getOpponentScore() {
        return opponentScore;
    }

    @Override
    public Integer getRating() {
        return rating;
    }

    @Override
    public boolean equals(Object o) {
        // Two standings for the same tournament and user are equal even when their places or
        // scores differ; both fields are dereferenced without null checks, relying on the
        // constructor's checks.
        boolean same = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                same = false;
            } else {
                TournamentUserStandingImpl that = (TournamentUserStandingImpl) o;
                if (!tournamentId.equals(that.tournamentId)) {
                    same = false;
                } else if (!user.equals(that.user)) {
                    same = false;
                }
            }
        }
        return same;
    }

    @Override
    public int hashCode() {
        // Combines the two identity fields as 31 * hash(tournamentId) + hash(user); for example, a
        // tournament id of 7L hashes to 7, and with a user hash of 3 the result is 31 * 7 + 3 =
        // 220.
        int result = tournamentId.hashCode();
        result = 31 * result + user.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Renders the user as username(authKey) instead of its full toString, which keeps each
        // line short when standings are printed inside a tournament's toString.
        return new StringBuilder()
                .append(getClass().getSimpleName()).append("{tournamentId=").append(tournamentId)
                .append(", user=").append(user != null ? user.getUsername() + "(" + user.getAuthKey() + ")" : null)
                .append(", startPlace=").append(startPlace)
                .append(", place=").append(place)
                .append(", finishedGameCount=").append(finishedGameCount)
                .append(", score=").append(score)
                .append(", opponentScore=").append(opponentScore)
                .append(", rating=").append(rating)
                .append('}').toString();
    }
}
