package com.dorvolio.live.client;

/**
 * Features a client supports. Only events for supported features are subscribed and handled.
 */
public enum ClientFeature {
    AdminService,
    AnnounceService,
    ExamineBoards,
    GameObserve,
    GenericChatSupport,
    GenericGameSupport,
    GroupChats,
    MultiGameObserve,
    MultiGames,
    PingService,
    PrivateChats,
    PublicChats,
    Tournaments
}
