package com.dorvolio.live.client;

/**
 * The live chess client, implemented by LiveChessClientImpl: it connects a user to the live server
 * and sends the user's actions. This type holds the kinds and orders that its calls take.
 */
public interface LiveChessClient {

    /**
     * Kinds of admin messages. The name of a constant is the message's "tid" on the wire and the
     * event name on the admin channels. Warn and Mute go to the AdminEventListener; Kick and Ban
     * log the target out.
     */
    enum AdminMessageType {
        Warn, Mute, Kick, Ban
    }

    /**
     * Kinds of client error reports, sent in lower case.
     */
    enum ErrorType {
        Error, Warning
    }

    /**
     * Orders of the user list.
     */
    enum UserListOrderBy {
        Username, BlitzRating, QuickRating, StandardRating
    }

    /**
     * Orders of the seek list.
     */
    enum SeekListOrderBy {
        Default, Time, Rating
    }

    /**
     * Orders of the game list.
     */
    enum GameListOrderBy {
        Default, Time
    }

    /**
     * Orders of the examine board list.
     */
    enum ExamineBoardListOrderBy {
        Default
    }

    /**
     * Orders of the public event list.
     */
    enum PublicEventListOrderBy {
        Default
    }
}
