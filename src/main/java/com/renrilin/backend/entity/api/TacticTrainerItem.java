package com.renrilin.backend.entity.api;

import com.google.gson.annotations.SerializedName;

/**
 * A tactics trainer session: one problem and, once solved, its rating outcome.
 */
public class TacticTrainerItem {

    public static class Data {
        @SerializedName("user")
        private String user;
        @SerializedName("tactics_problem")
        private TacticProblemItem.Data tacticsProblem;
        @SerializedName("rating_info")
        private TacticRatingData ratingInfo;

        public String getUser() {
            return user;
        }

        /**
         * Sets the user on this session and on its problem, whose user is what gets stored.
         */
        public void setUser(String user) {
            this.user = user;
            if (tacticsProblem != null) {
                tacticsProblem.setUser(user);
            }
        }

        public TacticProblemItem.Data getTacticsProblem() {
            return tacticsProblem;
        }

        public void setTacticsProblem(TacticProblemItem.Data tacticsProblem) {
            this.tacticsProblem = tacticsProblem;
        }

        public TacticRatingData getRatingInfo() {
            return ratingInfo;
        }

        public void setRatingInfo(TacticRatingData ratingInfo) {
            this.ratingInfo = ratingInfo;
        }

        /**
         * The id of the problem.
         */
        public long getId() {
            return tacticsProblem.getId();
        }
    }
}
