/*
 * Read-only view of stored preferences in groups: board display, chat and challenge permissions,
 * seek defaults, seek list filters, and layout and alert settings. Every value is boxed, so a
 * caller must check for null before unboxing.
 */
package com.dorvolio.live.client;

/**
 * A user's saved settings: board, seek and challenge preferences. A value is null when it was
 * never set.
 */
public interface UserSettings {

    String getUsername();

    Long getIdleTimeout();

    String getPieceStyle();

    String getBoardColor();

    Integer getBoardSize();

    Boolean isShowCoords();

    Boolean isOutsideCoords();

    Boolean isAutoQueen();

    Boolean isSoundsEnabled();

    String getWindowConfig();

    Boolean isPlayMultipleGames();

    Boolean isHighlightLastMoves();

    /**
     * These permission and alert values are plain Integers; this interface does not say what each
     * number stands for.
     */
    Integer getAllowChallengesFrom();

    Integer getAllowChatRequestFrom();

    Boolean isPremoveEnabled();

    Boolean isNeverChat();

    Boolean isFlipBoard();

    Integer getSeekPresetIndex();

    Integer getSeekBaseTime();

    Integer getSeekIncrement();

    Integer getSeekMinRating();

    Integer getSeekMaxRating();

    Integer getSeekColor();

    Integer getSeekRated();

    Integer getSeekFilterMinTime();

    Integer getSeekFilterMaxTime();

    Integer getSeekFilterMinRating();

    Integer getSeekFilterMaxRating();

    /**
     * From here on, the Boolean getters use the get prefix instead of is, but like the earlier
     * flags they may return null.
     */
    Boolean getSeekFilterPremiumOnly();

    Boolean getSeekFilterRatedOnly();

    String getSeekFilterGameType();

    Boolean getSeekFilterHideComputers();

    Boolean getSeekGraph();

    Integer getLayout();

    Integer getChallengeMinRating();

    Integer getChallengeMaxRating();

    Integer getChallengeAlert();

    Integer getFriendAlert();

    Integer getEventAnnouncement();

    String getLayoutConfig();

    String getTabsConfig();

    Boolean getAutoTop();
}
