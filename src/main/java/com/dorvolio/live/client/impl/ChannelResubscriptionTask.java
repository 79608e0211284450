package com.dorvolio.live.client.impl;

/**
 * Subscribes a channel again after the server refused it. SystemUserImpl runs the task on the next
 * successful connect, and only a channel the user still wants is subscribed.
 */
public class ChannelResubscriptionTask implements Runnable {

    private final BayeuxClientImpl bayeuxClient;
    private final SystemUserImpl user;
    private final String channelId;

    public ChannelResubscriptionTask(BayeuxClientImpl bayeuxClient, SystemUserImpl user, String channelId) {
        this.bayeuxClient = bayeuxClient;
        this.user = user;
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public void run() {
        if (user.isSubscribedTo(channelId)) {
            bayeuxClient.subscribe(channelId);
        }
    }
}
