package com.dorvolio.live.client.impl;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;

/**
 * Network stand-in for tests: while the user's publishing is disabled (see
 * BayeuxClientImpl.setNetworkDown) every non-meta message received is dropped, as if the network
 * were down. Meta messages pass; BayeuxClientImpl fails the connects meanwhile.
 */
public class ConnectExtension implements ClientSession.Extension {

    private final SystemUserImpl user;

    public ConnectExtension(SystemUserImpl user) {
        this.user = user;
    }

    @Override
    public boolean rcv(ClientSession session, Message.Mutable message) {
        return user.isMessagePublishingEnabled();
    }

    @Override
    public boolean rcvMeta(ClientSession session, Message.Mutable message) {
        return true;
    }

    @Override
    public boolean send(ClientSession session, Message.Mutable message) {
        return true;
    }

    @Override
    public boolean sendMeta(ClientSession session, Message.Mutable message) {
        return true;
    }
}
