package com.dorvolio.live.client;

/**
 * Why a connection failed for good. A connection failure reported with details is final: the
 * client becomes invalid and does not retry.
 */
public enum FailureDetails {
    /** The auth URL could not be read. */
    AUTH_URL_FAILED,
    /** The server refused the username and password. */
    PASSWORD_FAILED,
    /** The server refused the auth key in the handshake. */
    AUTH_KEY_FAILED,
    /** Any other final failure. */
    UNKNOWN
}
