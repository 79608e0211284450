/*
 * Holds a user's profile and live-session state as a mutable object whose one fixed rule is a
 * non-empty username, enforced by setUsername, which every constructor and update pass through.
 * Ratings live in a single insertion-ordered map that the setters merge into rather than replace,
 * and most Boolean flags read back as false when unset. update merges a newer snapshot under this
 * object's lock. Equality, hashing and both string forms key on the username.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.User;
import com.dorvolio.live.util.GameRatingClass;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserImpl implements User, Constants {

    private String username;
    /**
     * Final and never replaced: setRatings and setRatingFor write into it, and LinkedHashMap keeps
     * rating classes in first-insertion order for toString output.
     */
    private final Map<GameRatingClass, Integer> ratings = new LinkedHashMap<>();
    /**
     * Starts as an empty map, so getAllAvatars returns a map rather than null until avatars are
     * supplied.
     */
    private Map<String, String> allAvatars = Collections.<String, String>emptyMap();
    private String chessTitle;
    private String countryCode;
    private Boolean newcomer;
    private Boolean moderator;
    private Boolean monitor;
    private Boolean computer;
    private Boolean usclPlayer;
    private Boolean usclModerator;
    private Boolean avatarPresent;
    private String avatarUrl;
    private Long membershipLevel;
    private Long lag;
    private Status status;
    private Long gameId;
    private Long examineBoardId;
    private Boolean pending;

    public UserImpl(String username) {
        // Delegates with no ratings, so the ratings map starts empty.
        this(username, null);
    }

    public UserImpl(String username, Map<GameRatingClass, Integer> ratings) {
        // Fills every optional field with null, which most Boolean getters later read as false.
        this(username, null, null, ratings, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null);
    }

    public UserImpl(String username, String chessTitle, String countryCode, Map<GameRatingClass, Integer> ratings,
                    Boolean newcomer, Boolean moderator, Boolean monitor, Boolean computer, Boolean usclPlayer,
                    Boolean usclModerator, Boolean avatarPresent, String avatarUrl, Long membershipLevel, Long lag,
                    Long gameId, Long examineBoardId, Status status, Boolean pending, Map<String, String> allAvatars) {
        // Goes through setUsername so that a null username is rejected here with
        // NullPointerException and an empty one with IllegalArgumentException.
        setUsername(username);
        this.chessTitle = chessTitle;
        this.countryCode = countryCode;
        setRatings(ratings);
        this.newcomer = newcomer;
        this.moderator = moderator;
        this.monitor = monitor;
        this.computer = computer;
        this.usclPlayer = usclPlayer;
        this.usclModerator = usclModerator;
        this.avatarPresent = avatarPresent;
        this.avatarUrl = avatarUrl;
        this.membershipLevel = membershipLevel;
        this.lag = lag;
        this.gameId = gameId;
        this.examineBoardId = examineBoardId;
        this.status = status;
        this.pending = pending;
        if (allAvatars != null) {
            // Wraps the caller's map in a read-only view; the view still reflects later changes
            // the caller makes to that map.
            this.allAvatars = Collections.unmodifiableMap(allAvatars);
        }
    }

    @Override
    public String getAuthKey() {
        // Always returns null for this class.
        return null;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) throws NullPointerException, IllegalArgumentException {
        if (username == null)
            throw new NullPointerException("Username must not be null");
        if (username.length() == 0)
            throw new IllegalArgumentException("Username must not be empty");
        this.username = username;
    }

    @Override
    public String getChessTitle() {
        return chessTitle;
    }

    public void setChessTitle(String chessTitle) {
        this.chessTitle = chessTitle;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public Integer getRatingFor(GameRatingClass grc) {
        // Returns null both for a rating class that was never set and for one that was stored with
        // a null rating.
        return ratings.get(grc);
    }

    public void setRatingFor(GameRatingClass grc, Integer rating) {
        ratings.put(grc, rating);
    }

    public Map<GameRatingClass, Integer> getRatings() {
        // Returns the live map, so changes a caller makes to it alter this user's ratings
        // directly.
        return ratings;
    }

    public void setRatings(Map<GameRatingClass, Integer> ratings) {
        // Merges instead of replacing: classes absent from the argument keep their old ratings,
        // and a null or empty argument changes nothing; for example, {A=1500} followed by {B=1600}
        // leaves both entries.
        if (ratings != null && !ratings.isEmpty())
            this.ratings.putAll(ratings);
    }

    @Override
    public Boolean isNewcomer() {
        // Treats an unset flag as false; the other flag getters below follow the same rule, except
        // isPending.
        return newcomer != null && newcomer;
    }

    public void setNewcomer(Boolean newcomer) {
        this.newcomer = newcomer;
    }

    @Override
    public Boolean isModerator() {
        return moderator != null && moderator;
    }

    public void setModerator(Boolean moderator) {
        this.moderator = moderator;
    }

    @Override
    public Boolean isMonitor() {
        return monitor != null && monitor;
    }

    public void setMonitor(Boolean monitor) {
        this.monitor = monitor;
    }

    /**
     * Derives the answer from membershipLevel rather than from a stored flag: null gives false, 89
     * gives false and 90 gives true.
     */
    @Override
    public Boolean isStaff() {
        // membership level 90 and above counts as staff
        return membershipLevel != null && membershipLevel >= 90L;
    }

    @Override
    public Boolean isComputer() {
        return computer != null && computer;
    }

    public void setComputer(Boolean computer) {
        this.computer = computer;
    }

    @Override
    public Boolean isUsclPlayer() {
        return usclPlayer != null && usclPlayer;
    }

    public void setUsclPlayer(Boolean usclPlayer) {
        this.usclPlayer = usclPlayer;
    }

    @Override
    public Boolean isUsclModerator() {
        return usclModerator != null && usclModerator;
    }

    public void setUsclModerator(Boolean usclModerator) {
        this.usclModerator = usclModerator;
    }

    @Override
    public Boolean isAvatarPresent() {
        return avatarPresent != null && avatarPresent;
    }

    public void setAvatarPresent(Boolean avatarPresent) {
        this.avatarPresent = avatarPresent;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public Map<String, String> getAllAvatars() {
        return allAvatars;
    }

    public void setAllAvatars(Map<String, String> allAvatars) {
        // Stores the map as given, unlike the constructor, which wraps it read-only; passing null
        // makes getAllAvatars return null.
        this.allAvatars = allAvatars;
    }

    @Override
    public Long getMembershipLevel() {
        return membershipLevel;
    }

    public void setMembershipLevel(Long membershipLevel) {
        this.membershipLevel = membershipLevel;
    }

    @Override
    public Long getLag() {
        return lag;
    }

    public void setLag(Long lag) {
        this.lag = lag;
    }

    @Override
    public Long getGameId() {
        return gameId;
    }

    public void setGameId(Long gameId) {
        this.gameId = gameId;
    }

    public Long getExamineBoardId() {
        return examineBoardId;
    }

    public void setExamineBoardId(Long examineBoardId) {
        this.examineBoardId = examineBoardId;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public Boolean isPending() {
        // Unlike the other flags, returns the raw value, so the result can be null.
        return pending;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    /**
     * Merges another snapshot of a user into this one while holding this object's monitor, so
     * other code that also locks on this object sees the merge as one step. Most fields are copied
     * only when the source has them set, which lets a partial snapshot keep known values; ratings
     * are merged entry by entry.
     */
    public void update(UserImpl user) {
        synchronized (this) {
            if (user.username != null)
                setUsername(user.username);
            if (user.chessTitle != null)
                setChessTitle(user.chessTitle);
            if (user.countryCode != null)
                setCountryCode(user.countryCode);
            if (user.ratings != null)
                setRatings(user.ratings);
            if (user.newcomer != null)
                setNewcomer(user.newcomer);
            if (user.moderator != null)
                setModerator(user.moderator);
            if (user.monitor != null)
                setMonitor(user.monitor);
            if (user.computer != null)
                setComputer(user.computer);
            if (user.usclPlayer != null)
                setUsclPlayer(user.usclPlayer);
            if (user.usclModerator != null)
                setUsclModerator(user.usclModerator);
            if (user.avatarPresent != null)
                setAvatarPresent(user.avatarPresent);
            if (user.avatarUrl != null)
                setAvatarUrl(user.avatarUrl);
            if (user.membershipLevel != null)
                setMembershipLevel(user.membershipLevel);
            if (user.pending != null)
                setPending(user.pending);
            // Avatars are replaced only when the source has at least one entry, and the source's
            // map object itself is stored, not a copy.
            if (user.allAvatars != null && !user.allAvatars.isEmpty())
                setAllAvatars(user.allAvatars);
            // lag, gameId, examineBoardId and status are copied unconditionally, so a null in the
            // source clears them here; for example, a source whose gameId is null resets this
            // user's gameId to null.
            setLag(user.lag);
            setGameId(user.gameId);
            setExamineBoardId(user.examineBoardId);
            setStatus(user.status);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean same;
        if (this == o)
            same = true;
        else if (o == null || getClass() != o.getClass())
            same = false;
        else {
            UserImpl user = (UserImpl) o;
            same = username.equals(user.username);
        }
        return same;
    }

    @Override
    public int hashCode() {
        // Hashes the username alone, consistent with equals; changing the username through
        // setUsername or update gives the user a different hash.
        return username.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder rv = new StringBuilder(getClass().getSimpleName());
        // Uses getClass, so a subclass prints its own name around the field list that doToString
        // builds.
        rv.append("{").append(doToString()).append("}");
        return rv.toString();
    }

    /**
     * Builds the comma-separated field list placed inside toString's braces; it is protected so a
     * subclass can extend it.
     */
    protected String doToString() {
        StringBuilder rv = new StringBuilder();

        String username = getUsername();
        String chessTitle = getChessTitle();
        String countryCode = getCountryCode();
        rv.append("username=");
        if (username != null) rv.append("\"").append(username).append("\""); else rv.append("null");
        rv.append(", chessTitle=");
        if (chessTitle != null) rv.append("\"").append(chessTitle).append("\""); else rv.append("null");
        rv.append(", countryCode=");
        if (countryCode != null) rv.append("\"").append(countryCode).append("\""); else rv.append("null");
        rv.append(", ratings=").append(ratings);
        // Flags print through their getters, so an unset flag shows as false, while pending shows
        // its raw value and may print null.
        rv.append(", newcomer=").append(isNewcomer());
        rv.append(", moderator=").append(isModerator());
        rv.append(", monitor=").append(isMonitor());
        rv.append(", staff=").append(isStaff());
        rv.append(", computer=").append(isComputer());
        rv.append(", usclPlayer=").append(isUsclPlayer());
        rv.append(", usclModerator=").append(isUsclModerator());
        rv.append(", avatarPresent=").append(isAvatarPresent());
        // avatarUrl is left out entirely when it is null.
        if (avatarUrl != null) {
            rv.append(", avatarUrl=").append(getAvatarUrl());
        }
        rv.append(", membershipLevel=").append(getMembershipLevel());
        rv.append(", lag=").append(getLag());
        rv.append(", gameId=").append(getGameId());
        rv.append(", examineBoardId=").append(getExamineBoardId());
        rv.append(", status=").append(getStatus());
        rv.append(", pending=").append(isPending());
        // Checks for null because setAllAvatars can store null.
        if (allAvatars != null && allAvatars.size() > 0) {
            rv.append(", avatars={");
            for (Map.Entry<String, String> entry : allAvatars.entrySet()) {
                // Writes each entry with a trailing comma and space, so one entry small to a.png
                // first becomes small: "a.png", and after the trim the section reads
                // avatars={small: "a.png"}.
                rv.append(entry.getKey()).append(": \"").append(entry.getValue()).append("\", ");
            }
            // drop the trailing ", "
            rv.setLength(rv.length() - 2);
            rv.append("}");
        }
        return rv.toString();
    }

    @Override
    public String toShortString() {
        StringBuilder rv = new StringBuilder(getClass().getSimpleName());
        rv.append("{username=").append(getUsername());
        rv.append(", ratings=").append(getRatings());
        rv.append("}");
        return rv.toString();
    }

    /**
     * Joins each user's toShortString inside brackets with a comma and space between them; an
     * empty collection gives [], and a null one throws NullPointerException when the loop starts.
     */
    public static String toShortString(Collection<? extends User> users) {
        StringBuilder rv = new StringBuilder("[");
        // Empty before the first user and a separator after it, so no separator comes before the
        // first entry.
        String pref = "";
        for (User user : users) {
            rv.append(pref).append(user.toShortString());
            pref = ", ";
        }
        rv.append("]");
        return rv.toString();
    }
}
