package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.client.FailureDetails;

import java.util.Map;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * Turns the outcomes of /meta/handshake and /meta/connect into the user's notify calls. A
 * handshake the server refuses (advice "none", or error 401 or 403) is final; any other failure is
 * transient and left to CometD to retry.
 */
public class MetaChannelListenerImpl implements ClientSessionChannel.MessageListener {

    private final SystemUserImpl user;

    public MetaChannelListenerImpl(SystemUserImpl user) {
        this.user = user;
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        Object exception = message.get("exception");
        Throwable throwable = exception instanceof Throwable ? (Throwable) exception : null;
        if (Channel.META_HANDSHAKE.equals(message.getChannel())) {
            if (message.isSuccessful()) {
                // each checks the state itself: a first handshake or a rehandshake
                user.notifyOnHandshake();
                user.notifyOnRehandshake();
            } else {
                user.notifyOnHandshakeFailed(isRefused(message) ? FailureDetails.AUTH_KEY_FAILED : null, throwable);
            }
        } else if (Channel.META_CONNECT.equals(message.getChannel())) {
            if (message.isSuccessful()) {
                user.notifyOnConnect();
            } else {
                // after logout or leave, and while already disconnected, the retries say nothing new
                ClientState state = user.getState();
                if (state != ClientState.Invalid && state != ClientState.Disconnected) {
                    user.notifyOnConnectFailed(throwable);
                }
            }
        }
    }

    protected boolean isRefused(Message message) {
        Map<String, Object> advice = message.getAdvice();
        Object error = message.get(Message.ERROR_FIELD);
        return (advice != null && Message.RECONNECT_NONE_VALUE.equals(advice.get(Message.RECONNECT_FIELD))) ||
                (error instanceof String && (((String) error).startsWith("401") || ((String) error).startsWith("403")));
    }
}
