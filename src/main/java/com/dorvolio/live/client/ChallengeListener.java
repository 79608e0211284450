package com.dorvolio.live.client;

import java.util.Collection;

/**
 * Receives challenges and seeks, and the answers to the user's own.
 */
public interface ChallengeListener {

    void onChallengeReceived(Challenge challenge);

    void onChallengeListReceived(Collection<Challenge> challenges);

    /**
     * @param by the user who accepted
     */
    void onChallengeAccepted(Long challengeId, String by, String codeMessage);

    void onChallengeRejected(Long challengeId, String by, String codeMessage);

    void onChallengeCancelled(Long challengeId, String by, String codeMessage);

    void onChallengeCancelFailed(Long challengeId, String by, String codeMessage);

    /**
     * A challenge is gone, e.g. because its game started.
     */
    void onChallengeRemoved(Long challengeId, String message);

    /**
     * The answer to a match request.
     */
    void onMatchReceived(Long gameId, Boolean success, String codeMessage);
}
