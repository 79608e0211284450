package com.dorvolio.live.client;

import java.util.Collection;

/**
 * Receives a subscribed examine board list.
 */
public interface ExamineBoardListListener extends PaginationInfoListener {

    /**
     * @param total the number of boards in all pages, or null
     */
    void onExamineBoardListReceived(SubscriptionId subscriptionId, Collection<ExamineBoard> boards, Integer total);

    void onExamineBoardItemAdded(SubscriptionId subscriptionId, ExamineBoard board);

    void onExamineBoardItemRemoved(SubscriptionId subscriptionId, Long boardId);
}
