/*
 * Parses a sign-in answer with Gson. BaseResponseItem supplies status and data, and the type
 * argument binds data to Data, so getData() returns the user's fields and token. Data has getters
 * only; Gson fills its private fields by reflection.
 */
package com.renrilin.backend.entity.api;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a sign-in: the user and the token that later requests carry.
 */
public class LoginItem extends BaseResponseItem<LoginItem.Data> {

    public static class Data {
        /**
         * There is no SerializedName here, so under Gson's default naming this field is read from
         * the key "username".
         */
        private String username;
        @SerializedName("login_token")
        private String loginToken;
        @SerializedName("session_id")
        private String sessionId;
        /**
         * A long taken straight from member_since, with no unit conversion in this class.
         */
        @SerializedName("member_since")
        private long memberSince;
        @SerializedName("avatar_url")
        private String avatarUrl;
        @SerializedName("user_id")
        private long userId;
        @SerializedName("country_id")
        private int countryId;
        /**
         * This is 0 when tactics_rating is missing, which looks the same as a sent rating of 0.
         */
        @SerializedName("tactics_rating")
        private int tacticsRating;
        @SerializedName("premium_status")
        private int premiumStatus;

        public String getUsername() {
            return username;
        }

        public String getLoginToken() {
            return loginToken;
        }

        public String getSessionId() {
            return sessionId;
        }

        public long getMemberSince() {
            return memberSince;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public long getUserId() {
            return userId;
        }

        public int getCountryId() {
            return countryId;
        }

        public int getTacticsRating() {
            return tacticsRating;
        }

        public int getPremiumStatus() {
            return premiumStatus;
        }
    }
}
