/*
 * Callbacks for tournament traffic: tournaments in plain and full form, state changes, round
 * games, a bye, and the answers to schedule, join, withdraw and cancel requests. Each answer
 * carries the tournament id, name, rsvp flag, a code message and a message.
 */
package com.dorvolio.live.client;

/**
 * Receives tournaments and the answers to the user's tournament requests.
 */
public interface TournamentListener {

    void onTournamentReceived(Tournament tournament);

    void onFullTournamentReceived(Tournament tournament);

    void onTournamentStateChanged(Tournament tournament);

    void onTournamentGameReceived(TournamentGame game);

    /**
     * The user sits out the given round.
     */
    void onTournamentBye(Long tournamentId, int round);

    void onTournamentScheduled(Long tournamentId, String name, Boolean rsvp, String startTime, String codeMessage,
                               String message);

    /**
     * Of the answers, only the join answer also carries a chess group name and URL.
     */
    void onTournamentJoined(Long tournamentId, String name, Boolean rsvp, String chessGroupName,
                            String chessGroupUrl, String codeMessage, String message);

    void onTournamentWithdrawn(Long tournamentId, String name, Boolean rsvp, String codeMessage, String message);

    void onTournamentCancelled(Long tournamentId, String name, Boolean rsvp, String codeMessage, String message);
}
