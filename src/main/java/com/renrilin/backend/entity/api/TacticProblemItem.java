/*
 * Gson parses one tactics problem into Data, filling each field from the JSON key in its
 * annotation. The outer class has no fields and does not extend BaseResponseItem.
 * TacticTrainerItem.Data keeps a Data as its problem and copies its own user into it through
 * setUser. Most getters return the field as stored. Two do not match that pattern: getInitialFen
 * reads the fen field under another name, and getCleanMoveString rewrites the move list on every
 * call without changing the field.
 */
package com.renrilin.backend.entity.api;

import com.google.gson.annotations.SerializedName;

/**
 * A tactics problem: a start position and the moves that solve it, with the user's progress.
 */
public class TacticProblemItem {

    public static class Data {
        @SerializedName("user")
        private String user;
        @SerializedName("id")
        private long id;
        @SerializedName("fen")
        private String fen;
        @SerializedName("move_list")
        private String moveList;
        @SerializedName("attempt_cnt")
        private int attemptCnt;
        @SerializedName("passed_cnt")
        private int passedCnt;
        /**
         * Filled from is_my_turn, but read through isUserMoveFirst and written through
         * setIsUserMoveFirst. The key and the accessor names differ.
         */
        @SerializedName("is_my_turn")
        private boolean userMoveFirst;
        @SerializedName("rating")
        private int rating;
        @SerializedName("avg_seconds")
        private int avgSeconds;
        @SerializedName("seconds_spent")
        private int secondsSpent;
        @SerializedName("stop")
        private boolean stop;
        @SerializedName("completed")
        private boolean completed;
        @SerializedName("hint_was_used")
        private boolean hintWasUsed;
        /**
         * Filled from was_showed; the accessors use the name answerWasShowed.
         */
        @SerializedName("was_showed")
        private boolean answerWasShowed;
        @SerializedName("is_retry")
        private boolean retry;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        /**
         * Returns the fen field unchanged. setFen is its setter, even though the names differ.
         */
        public String getInitialFen() {
            return fen;
        }

        public void setFen(String fen) {
            this.fen = fen;
        }

        /**
         * The move list without move numbers and with single spaces: "1. e4 e5 2. Nf3" gives
         * "e4 e5 Nf3".
         */
        public String getCleanMoveString() {
            // A null list stays null instead of becoming empty, because replaceAll below would
            // throw on null.
            if (moveList == null) {
                return null;
            }
            // The first pass replaces a number with its trailing dots by a space, so "1. e4 e5 2.
            // Nf3" becomes "  e4 e5   Nf3", and "1... e5" loses its number too. The second pass
            // folds each run of whitespace into one space, and trim drops the space at the ends.
            // The \b keeps the digit in a move such as Nf3 from matching, because f and 3 are both
            // word characters and so have no boundary between them.
            return moveList.replaceAll("\\b\\d+\\.+", " ").replaceAll("\\s+", " ").trim();
        }

        public void setMoveList(String moveList) {
            this.moveList = moveList;
        }

        public int getAttemptCnt() {
            return attemptCnt;
        }

        public void setAttemptCnt(int attemptCnt) {
            this.attemptCnt = attemptCnt;
        }

        public int getPassedCnt() {
            return passedCnt;
        }

        public void setPassedCnt(int passedCnt) {
            this.passedCnt = passedCnt;
        }

        public boolean isUserMoveFirst() {
            return userMoveFirst;
        }

        public void setIsUserMoveFirst(boolean userMoveFirst) {
            this.userMoveFirst = userMoveFirst;
        }

        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public int getAvgSeconds() {
            return avgSeconds;
        }

        public void setAvgSeconds(int avgSeconds) {
            this.avgSeconds = avgSeconds;
        }

        public int getSecondsSpent() {
            return secondsSpent;
        }

        public void setSecondsSpent(int secondsSpent) {
            this.secondsSpent = secondsSpent;
        }

        public boolean isStop() {
            return stop;
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        /**
         * This getter has no is prefix. Gson reads fields, not getters, so the name does not
         * affect parsing.
         */
        public boolean hintWasUsed() {
            return hintWasUsed;
        }

        public void setHintWasUsed(boolean hintWasUsed) {
            this.hintWasUsed = hintWasUsed;
        }

        public boolean isAnswerWasShowed() {
            return answerWasShowed;
        }

        public void setAnswerWasShowed(boolean answerWasShowed) {
            this.answerWasShowed = answerWasShowed;
        }

        public boolean isRetry() {
            return retry;
        }

        public void setRetry(boolean retry) {
            this.retry = retry;
        }
    }
}
