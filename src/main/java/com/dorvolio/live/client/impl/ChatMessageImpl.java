/*
 * Immutable chat message with its sender, text, vulgar flag and up to five latency maps. The short
 * constructor leaves every map null, so a caller must null-check each getter's result.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ChatMessage;
import com.dorvolio.live.client.ClientTransportTypeArea;

import java.util.Date;
import java.util.Map;

/**
 * A message in a chat room, with the latency statistics the server may add.
 */
public class ChatMessageImpl implements ChatMessage {

    private final Long id;
    private final Date dateTime;
    private final UserImpl from;
    private final String text;
    private final boolean vulgar;
    /**
     * The maps are stored as passed, without a copy, so a caller that keeps one and changes it
     * also changes what this message returns.
     */
    private final Map<Long, Long> latencies;
    private final Map<Long, Long> usLatencies;
    private final Map<Long, Long> moveLatencies;
    private final Map<Long, Long> usMoveLatencies;
    /**
     * Holds one Long-to-Long map for each ClientTransportTypeArea key, beside the four single
     * maps.
     */
    private final Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatencies;

    /**
     * The sender may be null; toString prints null for it.
     */
    public ChatMessageImpl(Long id, Date dateTime, UserImpl from, String text, boolean vulgar) {
        this(id, dateTime, from, text, vulgar, null, null, null, null, null);
    }

    public ChatMessageImpl(Long id, Date dateTime, UserImpl from, String text, boolean vulgar,
                           Map<Long, Long> latencies, Map<Long, Long> usLatencies, Map<Long, Long> moveLatencies,
                           Map<Long, Long> usMoveLatencies,
                           Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatencies) {
        this.id = id;
        this.dateTime = dateTime;
        this.from = from;
        this.text = text;
        this.vulgar = vulgar;
        this.latencies = latencies;
        this.usLatencies = usLatencies;
        this.moveLatencies = moveLatencies;
        this.usMoveLatencies = usMoveLatencies;
        this.splitMoveLatencies = splitMoveLatencies;
    }

    public Long getId() {
        return id;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public UserImpl getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    public boolean isVulgar() {
        return vulgar;
    }

    public Map<Long, Long> getLatencies() {
        return latencies;
    }

    public Map<Long, Long> getUsLatencies() {
        return usLatencies;
    }

    public Map<Long, Long> getMoveLatencies() {
        return moveLatencies;
    }

    public Map<Long, Long> getUsMoveLatencies() {
        return usMoveLatencies;
    }

    public Map<ClientTransportTypeArea, Map<Long, Long>> getSplitMoveLatencies() {
        return splitMoveLatencies;
    }

    @Override
    public String toString() {
        // The latency maps are left out of the log form. The text is wrapped in quotes so that
        // leading or trailing spaces stay visible.
        return getClass().getSimpleName() + "{id=" + id + ", dateTime=" + dateTime + ", from="
                + (from != null ? from.getUsername() : null) + ", text=\"" + text + "\", vulgar=" + vulgar + "}";
    }
}
