/*
 * Holds four heap memory figures fixed in the constructor, each a boxed Long that may be null.
 * ServerStatsImpl carries one of these as its memoryUsage.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.MemoryUsage;

/**
 * Heap memory figures of the server, in bytes.
 */
public class MemoryUsageImpl implements MemoryUsage {

    private final Long init;
    private final Long used;
    private final Long committed;
    private final Long max;

    public MemoryUsageImpl(Long init, Long used, Long committed, Long max) {
        this.init = init;
        this.used = used;
        this.committed = committed;
        this.max = max;
    }

    public Long getInit() {
        return init;
    }

    public Long getUsed() {
        return used;
    }

    public Long getCommitted() {
        return committed;
    }

    public Long getMax() {
        return max;
    }

    @Override
    public String toString() {
        // A figure that was never supplied prints as null.
        return getClass().getSimpleName() + "{init=" + init + ", used=" + used + ", committed=" + committed + ", max="
                + max + "}";
    }
}
