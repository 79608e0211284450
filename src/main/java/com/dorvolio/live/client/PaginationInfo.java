package com.dorvolio.live.client;

/**
 * Paging of a subscribed list.
 */
public interface PaginationInfo {

    Integer getPageCount();

    Integer getItemsCount();

    /**
     * @return the page the server advises, or null
     */
    Integer getAdvisedPage();
}
