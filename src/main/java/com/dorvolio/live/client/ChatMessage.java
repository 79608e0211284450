package com.dorvolio.live.client;

import java.util.Date;
import java.util.Map;

/**
 * A message in a chat room. The latency maps (latency to count) are null when the server sends
 * none.
 */
public interface ChatMessage {

    Long getId();

    Date getDateTime();

    User getFrom();

    String getText();

    boolean isVulgar();

    Map<Long, Long> getLatencies();

    Map<Long, Long> getUsLatencies();

    Map<Long, Long> getMoveLatencies();

    Map<Long, Long> getUsMoveLatencies();

    Map<ClientTransportTypeArea, Map<Long, Long>> getSplitMoveLatencies();
}
