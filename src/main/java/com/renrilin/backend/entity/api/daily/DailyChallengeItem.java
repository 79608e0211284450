/*
 * Parses the daily challenges answer with Gson. The type argument binds BaseResponseItem's data to
 * a List of Data, so getData() returns one Data per challenge, in the order of the JSON array.
 * Data has getters only; Gson fills its private fields.
 */
package com.renrilin.backend.entity.api.daily;

import com.google.gson.annotations.SerializedName;
import com.renrilin.backend.entity.api.BaseResponseItem;

import java.util.List;

/**
 * The daily challenges sent to the user.
 */
public class DailyChallengeItem extends BaseResponseItem<List<DailyChallengeItem.Data>> {

    public static class Data {
        @SerializedName("challenge_id")
        private long challengeId;
        @SerializedName("opponent_username")
        private String opponentUsername;
        @SerializedName("opponent_rating")
        private int opponentRating;
        @SerializedName("opponent_win_count")
        private int opponentWinCount;
        @SerializedName("opponent_loss_count")
        private int opponentLossCount;
        @SerializedName("opponent_draw_count")
        private int opponentDrawCount;
        /**
         * This is 0 when days_per_move is missing.
         */
        @SerializedName("days_per_move")
        private int daysPerMove;
        /**
         * A plain int from game_type. It is not turned into the GameType enum, whose fromCode
         * takes string codes.
         */
        @SerializedName("game_type")
        private int gameType;
        /**
         * There is no SerializedName here, so under Gson's default naming this field is read from
         * the key rated. It is false when the key is missing.
         */
        private boolean rated;

        public long getChallengeId() {
            return challengeId;
        }

        public String getOpponentUsername() {
            return opponentUsername;
        }

        public int getOpponentRating() {
            return opponentRating;
        }

        public int getOpponentWinCount() {
            return opponentWinCount;
        }

        public int getOpponentLossCount() {
            return opponentLossCount;
        }

        public int getOpponentDrawCount() {
            return opponentDrawCount;
        }

        public int getDaysPerMove() {
            return daysPerMove;
        }

        public int getGameType() {
            return gameType;
        }

        public boolean isRated() {
            return rated;
        }
    }
}
