/*
 * Gson maps one friend record onto Data: each field is filled from the JSON key in its
 * SerializedName annotation, and a key the answer lacks leaves the field at its Java default (0,
 * false or null). FriendsItem has no fields of its own and does not extend BaseResponseItem; it
 * only encloses Data. Every field also has a public setter, so a record can be changed after
 * parsing.
 */
package com.renrilin.backend.entity.api;

import com.google.gson.annotations.SerializedName;

/**
 * Friends of the signed-in user. Each friend is a {@link Data}.
 */
public class FriendsItem {

    public static class Data {
        @SerializedName("user_id")
        private long userId;
        @SerializedName("username")
        private String username;
        @SerializedName("location")
        private String location;
        @SerializedName("country_id")
        private int countryId;
        /**
         * The JSON key is photo_url, but the field and its accessors say avatar, so a search for
         * the key will not turn up getAvatarUrl or setAvatarUrl.
         */
        @SerializedName("photo_url")
        private String avatarUrl;
        /**
         * Filled from is_opponent_online. It is true only when the answer sends true, so a missing
         * key reads as offline.
         */
        @SerializedName("is_opponent_online")
        private boolean online;
        @SerializedName("premium_status")
        private int premiumStatus;
        /**
         * Held as the raw long from last_login_date; this class neither converts it to a date nor
         * fixes its unit.
         */
        @SerializedName("last_login_date")
        private long lastLoginDate;
        @SerializedName("chess_title")
        private String chessTitle;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public int getCountryId() {
            return countryId;
        }

        public void setCountryId(int countryId) {
            this.countryId = countryId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public int getPremiumStatus() {
            return premiumStatus;
        }

        public void setPremiumStatus(int premiumStatus) {
            this.premiumStatus = premiumStatus;
        }

        public long getLastLoginDate() {
            return lastLoginDate;
        }

        public void setLastLoginDate(long lastLoginDate) {
            this.lastLoginDate = lastLoginDate;
        }

        public String getChessTitle() {
            return chessTitle;
        }

        public void setChessTitle(String chessTitle) {
            this.chessTitle = chessTitle;
        }
    }
}
