/*
 * Records the lag of answering a challenge: which challenge it was, whose it was, and whether it
 * was accepted. The measured period is held by AbstractLag, and every field is final and set once
 * in the constructor.
 */
package com.dorvolio.live.client.impl.lags;

import com.dorvolio.live.util.Period;

/**
 * Lag of an answer to a challenge.
 */
public class ChallengeRsvpLag extends AbstractLag {

    private final Long challengeId;
    private final String challengerUsername;
    private final boolean accepted;

    public ChallengeRsvpLag(Long challengeId, String challengerUsername, boolean accepted, Period period) {
        super(period);
        this.challengeId = challengeId;
        this.challengerUsername = challengerUsername;
        this.accepted = accepted;
    }

    public Long getChallengeId() {
        return challengeId;
    }

    public String getChallengerUsername() {
        return challengerUsername;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
