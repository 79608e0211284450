package com.dorvolio.live.client;

/**
 * Receives the connection life cycle of a client.
 */
public interface ConnectionListener {

    /**
     * The login or the first handshake failed.
     *
     * @param details set when the failure is final, else null
     */
    void onConnectionFailure(User user, String message, FailureDetails details, Throwable throwable);

    /**
     * The user is logged in; settings and server statistics arrived.
     */
    void onConnectionEstablished(User user, UserSettings settings, ServerStats stats);

    /**
     * The user is logged in again after the server lost the session.
     */
    void onConnectionReestablished(User user, UserSettings settings, ServerStats stats);

    /**
     * The connection came back after it was lost, within the same session.
     */
    void onConnectionRestored(User user);

    void onConnectionLost(User user, String message, Throwable throwable);

    /**
     * A message could not be published.
     */
    void onPublishFailed(User user, Throwable throwable);

    /**
     * Another client logged in as the same user; this one is logged out.
     */
    void onOtherClientEntered(User user);

    /**
     * The server speaks another protocol version; the client is logged out.
     */
    void onObsoleteProtocolVersion(User user, String serverProtocolVersion, String clientProtocolVersion);

    /**
     * A user was kicked or banned.
     *
     * @param period how long a ban lasts, or null
     */
    void onKicked(User target, String reason, String message, Long period);

    /**
     * The answer to a lag query.
     *
     * @param lag the lag in milliseconds
     */
    void onLagInfoReceived(User user, Long lag);
}
