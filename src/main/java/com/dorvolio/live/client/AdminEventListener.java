package com.dorvolio.live.client;

/**
 * Receives warnings and mutes from admins.
 */
public interface AdminEventListener {

    /**
     * @param sender the admin, or null
     * @param period how long the measure lasts, or null
     */
    void onAdminMessageReceived(User sender, User target, LiveChessClient.AdminMessageType type, String reason,
                                String message, Long period);
}
