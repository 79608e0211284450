package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.impl.SystemUserImpl;

/**
 * The pings channel: any reply, whatever its content, answers the last cometd ping.
 */
public class PingChannelHandler extends GenericMultiEventChannelHandler {

    @Override
    public void handleMessage(String channelId, SystemUserImpl user, Object data) {
        user.notifyCometdPinged();
    }
}
