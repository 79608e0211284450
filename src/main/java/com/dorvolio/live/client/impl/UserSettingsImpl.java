/*
 * Holds one user's client preferences and social lists in a mutable object keyed by username. The
 * constructor fixes a non-null username, and every other field starts as null until its setter is
 * called. Getters hand back the stored value or reference as it is. Identity rests on the username
 * alone: equals and hashCode look at nothing else, so two instances with different preferences but
 * the same name count as equal. toString renders every field, and UserImpl.toShortString formats
 * the four user collections.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.UserSettings;

import java.util.Collection;

public class UserSettingsImpl implements UserSettings {

	/**
	 * Assigned only in the constructor and never changed, since there is no setter. Because equals
	 * and hashCode depend solely on this field, an instance's hash stays stable while it sits in a
	 * HashSet or serves as a HashMap key.
	 */
	private String username;

	/**
	 * All four user collections are held by reference. Their setters store the caller's collection
	 * without copying it, so later changes the caller makes to that collection show up here, and
	 * the reverse holds as well.
	 */
	private Collection<UserImpl> blockedUsers;

	private Collection<UserImpl> blockingUsers;

	private Collection<UserImpl> friends;

	private Collection<UserImpl> pendingFriends;

	/**
	 * Like every field except username, this starts as null, which is distinct from zero. Code
	 * that unboxes the value must check for null first or it gets a NullPointerException.
	 */
	private Long idleTimeout;

	private String pieceStyle;

	private String boardColor;

	private Integer boardSize;

	private Boolean showCoords;

	private Boolean outsideCoords;

	private Boolean autoQueen;

	private Boolean soundsEnabled;

	private String windowConfig;

	private Boolean playMultipleGames;

	private Boolean highlightLastMoves;

	private Integer allowChallengesFrom;

	private Integer allowChatRequestFrom;

	private Boolean premoveEnabled;

	private Boolean neverChat;

	/**
	 * The seek, filter, challenge and layout fields below follow the same pattern as those above:
	 * boxed types, null until set, and no checks on range or ordering. For example, a min rating
	 * may be stored above its max rating without any error.
	 */
	private Boolean flipBoard;
	private Integer seekPresetIndex;
	private Integer seekBaseTime;
	private Integer seekIncrement;
	private Integer seekMinRating;
	private Integer seekMaxRating;
	private Integer seekColor;
	private Integer seekRated;
	private Integer seekFilterMinTime;
	private Integer seekFilterMaxTime;
	private Integer seekFilterMinRating;
	private Integer seekFilterMaxRating;
	private Boolean seekFilterPremiumOnly;
	private Boolean seekFilterRatedOnly;
	private String seekFilterGameType;
	private Boolean seekFilterHideComputers;
	private Boolean seekGraph;
	private Integer layout;
	private Integer challengeMinRating;
	private Integer challengeMaxRating;
	private Integer challengeAlert;
	private Integer friendAlert;
	private Integer eventAnnouncement;
	private String layoutConfig;
	private String tabsConfig;
	private Boolean autoTop;

	/**
	 * Rejecting null here is what lets equals and hashCode dereference username without a guard. A
	 * null name fails immediately with this message, not later inside a hash-based collection.
	 */
	public UserSettingsImpl(String username) {
		if (username == null) {
			throw new NullPointerException("Username is null");
		}

		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Returns the stored reference, which is null until setBlockedUsers is called. Callers that
	 * iterate over the result need a null check.
	 */
	public Collection<UserImpl> getBlockedUsers() {
		return blockedUsers;
	}

	public void setBlockedUsers(Collection<UserImpl> blockedUsers) {
		this.blockedUsers = blockedUsers;
	}

	public Collection<UserImpl> getBlockingUsers() {
		return blockingUsers;
	}

	public void setBlockingUsers(Collection<UserImpl> blockingUsers) {
		this.blockingUsers = blockingUsers;
	}

	public Collection<UserImpl> getFriends() {
		return friends;
	}

	public void setFriends(Collection<UserImpl> friends) {
		this.friends = friends;
	}

	public Collection<UserImpl> getPendingFriends() {
		return pendingFriends;
	}

	public void setPendingFriends(Collection<UserImpl> pendingFriends) {
		this.pendingFriends = pendingFriends;
	}

	public Long getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(Long idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public String getPieceStyle() {
		return pieceStyle;
	}

	public void setPieceStyle(String pieceStyle) {
		this.pieceStyle = pieceStyle;
	}

	public String getBoardColor() {
		return boardColor;
	}

	public void setBoardColor(String boardColor) {
		this.boardColor = boardColor;
	}

	public Integer getBoardSize() {
		return boardSize;
	}

	public void setBoardSize(Integer boardSize) {
		this.boardSize = boardSize;
	}

	/**
	 * The return type is the boxed Boolean, so an unset preference comes back as null. A direct
	 * condition such as if (settings.isShowCoords()) throws a NullPointerException in that case.
	 */
	public Boolean isShowCoords() {
		return showCoords;
	}

	public void setShowCoords(Boolean showCoords) {
		this.showCoords = showCoords;
	}

	public Boolean isOutsideCoords() {
		return outsideCoords;
	}

	public void setOutsideCoords(Boolean outsideCoords) {
		this.outsideCoords = outsideCoords;
	}

	public Boolean isAutoQueen() {
		return autoQueen;
	}

	public void setAutoQueen(Boolean autoQueen) {
		this.autoQueen = autoQueen;
	}

	public Boolean isSoundsEnabled() {
		return soundsEnabled;
	}

	public void setSoundsEnabled(Boolean soundsEnabled) {
		this.soundsEnabled = soundsEnabled;
	}

	public String getWindowConfig() {
		return windowConfig;
	}

	public void setWindowConfig(String windowConfig) {
		this.windowConfig = windowConfig;
	}

	public Boolean isPlayMultipleGames() {
		return playMultipleGames;
	}

	public void setPlayMultipleGames(Boolean playMultipleGames) {
		this.playMultipleGames = playMultipleGames;
	}

	public Boolean isHighlightLastMoves() {
		return highlightLastMoves;
	}

	public void setHighlightLastMoves(Boolean highlightLastMoves) {
		this.highlightLastMoves = highlightLastMoves;
	}

	public Integer getAllowChallengesFrom() {
		return allowChallengesFrom;
	}

	public void setAllowChallengesFrom(Integer allowChallengesFrom) {
		this.allowChallengesFrom = allowChallengesFrom;
	}

	public Integer getAllowChatRequestFrom() {
		return allowChatRequestFrom;
	}

	public void setAllowChatRequestFrom(Integer allowChatRequestFrom) {
		this.allowChatRequestFrom = allowChatRequestFrom;
	}

	public Boolean isPremoveEnabled() {
		return premoveEnabled;
	}

	public void setPremoveEnabled(Boolean premoveEnabled) {
		this.premoveEnabled = premoveEnabled;
	}

	public Boolean isNeverChat() {
		return neverChat;
	}

	public void setNeverChat(Boolean neverChat) {
		this.neverChat = neverChat;
	}

	public Boolean isFlipBoard() {
		return flipBoard;
	}

	public void setFlipBoard(Boolean flipBoard) {
		this.flipBoard = flipBoard;
	}

	public Integer getSeekPresetIndex() {
		return seekPresetIndex;
	}

	public void setSeekPresetIndex(Integer seekPresetIndex) {
		this.seekPresetIndex = seekPresetIndex;
	}

	public Integer getSeekBaseTime() {
		return seekBaseTime;
	}

	public void setSeekBaseTime(Integer seekBaseTime) {
		this.seekBaseTime = seekBaseTime;
	}

	public Integer getSeekIncrement() {
		return seekIncrement;
	}

	public void setSeekIncrement(Integer seekIncrement) {
		this.seekIncrement = seekIncrement;
	}

	public Integer getSeekMinRating() {
		return seekMinRating;
	}

	public void setSeekMinRating(Integer seekMinRating) {
		this.seekMinRating = seekMinRating;
	}

	public Integer getSeekMaxRating() {
		return seekMaxRating;
	}

	public void setSeekMaxRating(Integer seekMaxRating) {
		this.seekMaxRating = seekMaxRating;
	}

	public Integer getSeekColor() {
		return seekColor;
	}

	public void setSeekColor(Integer seekColor) {
		this.seekColor = seekColor;
	}

	public Integer getSeekRated() {
		return seekRated;
	}

	public void setSeekRated(Integer seekRated) {
		this.seekRated = seekRated;
	}

	public Integer getSeekFilterMinTime() {
		return seekFilterMinTime;
	}

	public void setSeekFilterMinTime(Integer seekFilterMinTime) {
		this.seekFilterMinTime = seekFilterMinTime;
	}

	public Integer getSeekFilterMaxTime() {
		return seekFilterMaxTime;
	}

	public void setSeekFilterMaxTime(Integer seekFilterMaxTime) {
		this.seekFilterMaxTime = seekFilterMaxTime;
	}

	public Integer getSeekFilterMinRating() {
		return seekFilterMinRating;
	}

	public void setSeekFilterMinRating(Integer seekFilterMinRating) {
		this.seekFilterMinRating = seekFilterMinRating;
	}

	public Integer getSeekFilterMaxRating() {
		return seekFilterMaxRating;
	}

	public void setSeekFilterMaxRating(Integer seekFilterMaxRating) {
		this.seekFilterMaxRating = seekFilterMaxRating;
	}

	/**
	 * From here on, Boolean accessors use the get prefix, not is. Callers and any reflection-based
	 * mapping must use the exact names shown.
	 */
	public Boolean getSeekFilterPremiumOnly() {
		return seekFilterPremiumOnly;
	}

	public void setSeekFilterPremiumOnly(Boolean seekFilterPremiumOnly) {
		this.seekFilterPremiumOnly = seekFilterPremiumOnly;
	}

	public Boolean getSeekFilterRatedOnly() {
		return seekFilterRatedOnly;
	}

	public void setSeekFilterRatedOnly(Boolean seekFilterRatedOnly) {
		this.seekFilterRatedOnly = seekFilterRatedOnly;
	}

	public String getSeekFilterGameType() {
		return seekFilterGameType;
	}

	public void setSeekFilterGameType(String seekFilterGameType) {
		this.seekFilterGameType = seekFilterGameType;
	}

	public Boolean getSeekFilterHideComputers() {
		return seekFilterHideComputers;
	}

	public void setSeekFilterHideComputers(Boolean seekFilterHideComputers) {
		this.seekFilterHideComputers = seekFilterHideComputers;
	}

	public Boolean getSeekGraph() {
		return seekGraph;
	}

	public void setSeekGraph(Boolean seekGraph) {
		this.seekGraph = seekGraph;
	}

	public Integer getLayout() {
		return layout;
	}

	public void setLayout(Integer layout) {
		this.layout = layout;
	}

	public Integer getChallengeMinRating() {
		return challengeMinRating;
	}

	public void setChallengeMinRating(Integer challengeMinRating) {
		this.challengeMinRating = challengeMinRating;
	}

	public Integer getChallengeMaxRating() {
		return challengeMaxRating;
	}

	public void setChallengeMaxRating(Integer challengeMaxRating) {
		this.challengeMaxRating = challengeMaxRating;
	}

	public Integer getChallengeAlert() {
		return challengeAlert;
	}

	public void setChallengeAlert(Integer challengeAlert) {
		this.challengeAlert = challengeAlert;
	}

	public Integer getFriendAlert() {
		return friendAlert;
	}

	public void setFriendAlert(Integer friendAlert) {
		this.friendAlert = friendAlert;
	}

	public Integer getEventAnnouncement() {
		return eventAnnouncement;
	}

	public void setEventAnnouncement(Integer eventAnnouncement) {
		this.eventAnnouncement = eventAnnouncement;
	}

	public String getLayoutConfig() {
		return layoutConfig;
	}

	public void setLayoutConfig(String layoutConfig) {
		this.layoutConfig = layoutConfig;
	}

	public String getTabsConfig() {
		return tabsConfig;
	}

	public void setTabsConfig(String tabsConfig) {
		this.tabsConfig = tabsConfig;
	}

	public Boolean getAutoTop() {
		return autoTop;
	}

	public void setAutoTop(Boolean autoTop) {
		this.autoTop = autoTop;
	}

	@Override
	public String toString() {
		// Builds a single-line dump that starts with the runtime simple class name, so a subclass
		// prints its own name. Null fields print as null. Only username, pieceStyle, boardColor
		// and windowConfig are wrapped in double quotes; seekFilterGameType, layoutConfig and
		// tabsConfig are printed bare. For example, a fresh instance with username x begins
		// UserSettingsImpl{username="x", blockedUsers=null, and every later field also reads null.
		return getClass().getSimpleName() + "{"
				+ "username=" + (username != null ? '"' + username + '"' : null)
				+ ", blockedUsers=" + (blockedUsers != null ? UserImpl.toShortString(blockedUsers) : null)
				+ ", blockingUsers=" + (blockingUsers != null ? UserImpl.toShortString(blockingUsers) : null)
				+ ", friends=" + (friends != null ? UserImpl.toShortString(friends) : null)
				+ ", pendingFriends=" + (pendingFriends != null ? UserImpl.toShortString(pendingFriends) : null)
				+ ", idleTimeout=" + idleTimeout
				+ ", pieceStyle=" + (pieceStyle != null ? '"' + pieceStyle + '"' : null)
				+ ", boardColor=" + (boardColor != null ? '"' + boardColor + '"' : null)
				+ ", boardSize=" + boardSize
				+ ", showCoords=" + showCoords
				+ ", outsideCoords=" + outsideCoords
				+ ", autoQueen=" + autoQueen
				+ ", soundsEnabled=" + soundsEnabled
				+ ", windowConfig=" + (windowConfig != null ? '"' + windowConfig + '"' : null)
				+ ", playMultipleGames=" + playMultipleGames
				+ ", highlightLastMoves=" + highlightLastMoves
				+ ", allowChallengesFrom=" + allowChallengesFrom
				+ ", allowChatRequestFrom=" + allowChatRequestFrom
				+ ", premoveEnabled=" + premoveEnabled
				+ ", neverChat=" + neverChat
				+ ", flipBoard=" + flipBoard
				+ ", seekPresetIndex=" + seekPresetIndex
				+ ", seekBaseTime=" + seekBaseTime
				+ ", seekIncrement=" + seekIncrement
				+ ", seekMinRating=" + seekMinRating
				+ ", seekMaxRating=" + seekMaxRating
				+ ", seekColor=" + seekColor
				+ ", seekRated=" + seekRated
				+ ", seekFilterMinTime=" + seekFilterMinTime
				+ ", seekFilterMaxTime=" + seekFilterMaxTime
				+ ", seekFilterMinRating=" + seekFilterMinRating
				+ ", seekFilterMaxRating=" + seekFilterMaxRating
				+ ", seekFilterPremiumOnly=" + seekFilterPremiumOnly
				+ ", seekFilterRatedOnly=" + seekFilterRatedOnly
				+ ", seekFilterGameType=" + seekFilterGameType
				+ ", seekFilterHideComputers=" + seekFilterHideComputers
				+ ", seekGraph=" + seekGraph
				+ ", layout=" + layout
				+ ", challengeMinRating=" + challengeMinRating
				+ ", challengeMaxRating=" + challengeMaxRating
				+ ", challengeAlert=" + challengeAlert
				+ ", friendAlert=" + friendAlert
				+ ", eventAnnouncement=" + eventAnnouncement
				+ ", layoutConfig=" + layoutConfig
				+ ", tabsConfig=" + tabsConfig
				+ ", autoTop=" + autoTop
				+ '}';
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		// An identity shortcut that skips the cast and the string comparison when an object is
		// compared with itself.
		if (this == o) {
			return true;
		}

		// Exact class comparison, not instanceof, means a subclass instance is never equal to a
		// UserSettingsImpl even when the usernames match. This keeps equals symmetric between the
		// two types.
		if (o == null ||
				getClass() != o.getClass()) {
			return false;
		}

		UserSettingsImpl that = (UserSettingsImpl) o;

		// The comparison is case-sensitive on the name only, so "X" and "x" are different users.
		// All preference fields are ignored, and two settings objects loaded at different times
		// for the same user compare equal.
		return username.equals(that.username);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Matches equals, because both are derived only from username. Equal objects therefore
		// always share a hash code, which HashMap and HashSet rely on.
		return username.hashCode();
	}
}
