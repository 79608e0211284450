package com.dorvolio.live.client;

/**
 * Heap memory figures of the server, in bytes.
 */
public interface MemoryUsage {

    Long getInit();

    Long getUsed();

    Long getCommitted();

    Long getMax();
}
