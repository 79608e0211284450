package com.dorvolio.live.client;

/**
 * A chat room. Its type follows from its id.
 */
public interface Chat {

    /**
     * Kinds of chat rooms.
     */
    enum RoomType {
        Public, ChessGroup, Private, Tournament, Examine, Game
    }

    String getId();

    String getName();

    RoomType getRoomType();

    boolean isGameRoom();

    /**
     * @return whether only monitors may see the room
     */
    boolean isMonitored();

    /**
     * @return the game of a game room, or null
     */
    Game getGame();
}
