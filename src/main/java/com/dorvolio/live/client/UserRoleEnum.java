package com.dorvolio.live.client;

/**
 * The part a user takes in a game; each has its own game chat room.
 */
public enum UserRoleEnum {
    Player, Observer
}
