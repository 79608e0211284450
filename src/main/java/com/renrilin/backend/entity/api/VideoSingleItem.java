/*
 * Gson maps one video record onto Data, filling each field from the JSON key in its annotation and
 * leaving 0 or null when the key is absent. The outer class holds nothing itself and does not
 * extend BaseResponseItem. Data keeps the video's fields (title, links, counts, category) and its
 * author's name, avatar, country and title flat in one object. Most fields have a matching setter,
 * but categoryName, categoryId and skillLevel have getters only, so after parsing they can be
 * changed only by reflection.
 */
package com.renrilin.backend.entity.api;

import com.google.gson.annotations.SerializedName;

/**
 * One video and its author. The video itself is a {@link Data}.
 */
public class VideoSingleItem {

    public static class Data {
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        /**
         * Read from the key category. The numeric id comes separately from category_id, and the
         * two are never checked against each other.
         */
        @SerializedName("category")
        private String categoryName;
        @SerializedName("category_id")
        private int categoryId;
        /**
         * Taken from the key id, but read and written as videoId.
         */
        @SerializedName("id")
        private long videoId;
        @SerializedName("skill_level")
        private String skillLevel;
        /**
         * Written through setAvatarUrl, not setUserAvatar, so the setter's name matches neither
         * this field nor its key.
         */
        @SerializedName("user_avatar")
        private String userAvatar;
        @SerializedName("minutes")
        private int minutes;
        /**
         * This is a long, while commentCount is an int. A view count above Integer.MAX_VALUE still
         * fits here.
         */
        @SerializedName("view_count")
        private long viewCount;
        @SerializedName("country_id")
        private int countryId;
        @SerializedName("comment_count")
        private int commentCount;
        /**
         * The raw long from create_date; nothing here converts it or states its unit.
         */
        @SerializedName("create_date")
        private long createDate;
        /**
         * Filled from url. web_url below is a separate key, and each is kept as its own string
         * exactly as sent.
         */
        @SerializedName("url")
        private String url;
        /**
         * Stored as the text sent under key_fen; no position is parsed or checked here.
         */
        @SerializedName("key_fen")
        private String keyFen;
        @SerializedName("web_url")
        private String webUrl;
        @SerializedName("username")
        private String username;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("chess_title")
        private String chessTitle;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public long getVideoId() {
            return videoId;
        }

        public void setVideoId(long videoId) {
            this.videoId = videoId;
        }

        public String getSkillLevel() {
            return skillLevel;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public void setAvatarUrl(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        public long getViewCount() {
            return viewCount;
        }

        public void setViewCount(long viewCount) {
            this.viewCount = viewCount;
        }

        public int getCountryId() {
            return countryId;
        }

        public void setCountryId(int countryId) {
            this.countryId = countryId;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getKeyFen() {
            return keyFen;
        }

        public void setKeyFen(String keyFen) {
            this.keyFen = keyFen;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getChessTitle() {
            return chessTitle;
        }

        public void setChessTitle(String chessTitle) {
            this.chessTitle = chessTitle;
        }
    }
}
