package com.dorvolio.live.client.impl.handlers;

/**
 * The admin services channel of a moderator or staff member. Its replies are the same Warn, Mute,
 * Kick and Ban admin messages as on the public admins channel, for the admin event listener.
 */
public class ServiceAdminChannelHandler extends PublicAdminChannelHandler {
}
