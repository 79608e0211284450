/*
 * Holds three paging values fixed in the constructor: page count, item count and advised page.
 * Each is a boxed Integer and may be null.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.PaginationInfo;

/**
 * Paging of a subscribed list.
 */
public class PaginationInfoImpl implements PaginationInfo {

    private final Integer pageCount;
    private final Integer itemsCount;
    private final Integer advisedPage;

    public PaginationInfoImpl(Integer pageCount, Integer itemsCount, Integer advisedPage) {
        this.pageCount = pageCount;
        this.itemsCount = itemsCount;
        this.advisedPage = advisedPage;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public Integer getItemsCount() {
        return itemsCount;
    }

    public Integer getAdvisedPage() {
        return advisedPage;
    }

    @Override
    public String toString() {
        // Prints every value, with null for any that was not given.
        return getClass().getSimpleName() + "{pageCount=" + pageCount + ", itemsCount=" + itemsCount
                + ", advisedPage=" + advisedPage + "}";
    }
}
