package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.impl.handlers.GenericMultiEventChannelHandler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cometd.bayeux.ChannelId;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;

/**
 * The Bayeux client of one user. Channels are subscribed, unsubscribed and published by their full
 * id, and every message received on them goes to the handler of its ChannelDefinition. A service
 * channel is only listened to: the server delivers on it to the session without a subscription,
 * and CometD drops subscriptions made before a handshake, which is when the service channels are
 * set up. A refused subscribe is retried on the next connect, and a failed publish is reported to
 * the user.
 */
public class BayeuxClientImpl extends BayeuxClient {

    /**
     * Daemon timer that ends the network outages of setNetworkDown.
     */
    private static final Timer NETWORK_TIMER = new Timer(BayeuxClientImpl.class.getSimpleName() + ".NETWORK_TIMER", true);

    private final SystemUserImpl user;
    private final long maxBackoffInterval;
    private final long backoffIncrement;

    private final ClientSessionChannel.MessageListener dispatcher = new ClientSessionChannel.MessageListener() {
        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
            dispatch(message);
        }
    };

    /**
     * A back-off value of 0 or less keeps the CometD default. The ping replies reach the user even
     * when the pings channel was never subscribed.
     */
    public BayeuxClientImpl(ClientTransport transport, ClientTransport[] transports, String url, SystemUserImpl user,
                            long maxBackoffInterval, long backoffIncrement) {
        super(url, transport, transports);
        this.user = user;
        this.maxBackoffInterval = maxBackoffInterval;
        this.backoffIncrement = backoffIncrement;
        getChannel(ChannelDefinition.Pings.getChannelId()).addListener(dispatcher);
    }

    @Override
    public long getBackoffIncrement() {
        return backoffIncrement > 0 ? backoffIncrement : super.getBackoffIncrement();
    }

    @Override
    public long getMaxBackoff() {
        return maxBackoffInterval > 0 ? maxBackoffInterval : super.getMaxBackoff();
    }

    public void subscribe(final String channelId) {
        ClientSessionChannel channel = getChannel(channelId);
        if (ChannelId.isService(channelId)) {
            if (!channel.getListeners().contains(dispatcher)) {
                channel.addListener(dispatcher);
            }
            return;
        }
        channel.subscribe(dispatcher, new ClientSessionChannel.MessageListener() {
            @Override
            public void onMessage(ClientSessionChannel metaChannel, Message message) {
                if (!message.isSuccessful()) {
                    Constants.LOG.warn("Subscription failed: user=" + user.getUsername() + ", channel=" + channelId +
                            ", error=" + message.get(Message.ERROR_FIELD));
                    // CometD keeps counting the failed subscriber, so a fresh channel is needed
                    // for the retry to reach the server.
                    getChannel(channelId).release();
                    user.addChannelResubscriptionTask(new ChannelResubscriptionTask(BayeuxClientImpl.this, user, channelId));
                }
            }
        });
    }

    public void unsubscribe(String channelId) {
        user.cancelChannelResubscriptionTask(channelId);
        ClientSessionChannel channel = getChannel(channelId);
        if (ChannelId.isService(channelId)) {
            channel.removeListener(dispatcher);
        } else {
            channel.unsubscribe(dispatcher);
        }
    }

    public void publish(final String channelId, Map<String, Object> data) {
        getChannel(channelId).publish(data, new ClientSessionChannel.MessageListener() {
            @Override
            public void onMessage(ClientSessionChannel channel, Message message) {
                if (!message.isSuccessful()) {
                    Object exception = message.get("exception");
                    user.notifyOnPublishFailed(exception instanceof Throwable ? (Throwable) exception :
                            new IllegalStateException("Publish failed: channel=" + channelId + ", error=" + message.get(Message.ERROR_FIELD)));
                }
            }
        });
    }

    /**
     * Test aid: the network is taken as down for the given time. Nothing is published, and the
     * ConnectExtension drops every message received, and every connect fails, until publishing is
     * enabled again: the connection is lost and CometD reconnects after its back-off.
     */
    public void setNetworkDown(long reconnectInMs) {
        user.setMessagePublishingEnabled(false);
        NETWORK_TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                user.setMessagePublishingEnabled(true);
            }
        }, reconnectInMs);
    }

    /**
     * While the network is down (setNetworkDown) a connect reply counts as failed.
     */
    @Override
    protected void processConnect(Message.Mutable connect) {
        if (!user.isMessagePublishingEnabled()) {
            connect.setSuccessful(false);
        }
        super.processConnect(connect);
    }

    /**
     * The user's threads publish while another may hold a batch: a message queued just as that
     * batch ends would wait for the next one, so the queue is sent as soon as no batch is open.
     */
    @Override
    protected void enqueueSend(Message.Mutable message) {
        super.enqueueSend(message);
        if (!isBatching()) {
            sendBatch();
        }
    }

    /**
     * Hands the message data to the handler of the channel it arrived on. A handler failure is
     * logged, so it cannot break the transport thread.
     */
    protected void dispatch(Message message) {
        String channelId = message.getChannel();
        ChannelDefinition definition = ChannelDefinition.forChannel(channelId);
        if (definition == null) {
            Constants.LOG.warn("Message on an unknown channel: user=" + user.getUsername() + ", channel=" + channelId);
            return;
        }
        try {
            GenericMultiEventChannelHandler handler = definition.getHandler();
            handler.handleMessage(channelId, user, message.getData());
        } catch (RuntimeException x) {
            Constants.LOG.error("Message handling error: user=" + user.getUsername() + ", channel=" + channelId, x);
        }
    }
}
