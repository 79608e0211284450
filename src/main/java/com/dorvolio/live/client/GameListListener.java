package com.dorvolio.live.client;

import java.util.Collection;

/**
 * Receives a subscribed game list.
 */
public interface GameListListener extends PaginationInfoListener {

    /**
     * @param total the number of games in all pages, or null
     */
    void onGameListReceived(SubscriptionId subscriptionId, Collection<Game> games, Integer total);

    void onGameItemAdded(SubscriptionId subscriptionId, Game game);

    void onGameItemRemoved(SubscriptionId subscriptionId, Long gameId);
}
