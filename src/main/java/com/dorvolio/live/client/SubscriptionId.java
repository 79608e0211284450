package com.dorvolio.live.client;

/**
 * Names a list subscription; returned by the subscribeTo...List methods and given back to the list
 * listeners and the unsubscribe methods.
 */
public interface SubscriptionId {
}
