package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.SubscriptionId;

import java.util.Map;

/**
 * A subscribed channel: the channel's base id, then the order suffix, "/p&lt;page&gt;" for a page of
 * a list and "/&lt;id&gt;" for one item, e.g. "/games-t/p2" or "/games/123". Two ids are equal when
 * their full channel ids are.
 */
public class SubscriptionIdImpl implements SubscriptionId {

    private final ChannelDefinition channelDefinition;
    private final String subchannelId;
    private final Integer page;
    private final String id;
    private final String bayeuxClientId;
    private final Map<String, Object> subscribeMessage;

    /**
     * @param subchannelId     the order suffix, or null
     * @param page             the page of a list, or null
     * @param id               the item id, or null
     * @param bayeuxClientId   the CometD client id the subscription was made with
     * @param subscribeMessage the data sent with the subscription, or null
     */
    public SubscriptionIdImpl(ChannelDefinition channelDefinition, String subchannelId, Integer page, String id,
                              String bayeuxClientId, Map<String, Object> subscribeMessage) {
        this.channelDefinition = channelDefinition;
        this.subchannelId = subchannelId;
        this.page = page;
        this.id = id;
        this.bayeuxClientId = bayeuxClientId;
        this.subscribeMessage = subscribeMessage;
    }

    public ChannelDefinition getChannelDefinition() {
        return channelDefinition;
    }

    public String getSubchannelId() {
        return subchannelId;
    }

    public Integer getPage() {
        return page;
    }

    public String getId() {
        return id;
    }

    public String getBayeuxClientId() {
        return bayeuxClientId;
    }

    public Map<String, Object> getSubscribeMessage() {
        return subscribeMessage;
    }

    public String getFullChannelId() {
        return channelDefinition.getChannelId() + (subchannelId != null ? subchannelId : "")
                + (page != null ? "/p" + page : "") + (id != null ? "/" + id : "");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass()
                && getFullChannelId().equals(((SubscriptionIdImpl) o).getFullChannelId()));
    }

    @Override
    public int hashCode() {
        return getFullChannelId().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{fullChannelId=" + getFullChannelId() + ", bayeuxClientId="
                + bayeuxClientId + "}";
    }
}
