/*
 * Holds one problem's rating outcome, parsed by Gson from the keys in the annotations.
 * TacticTrainerItem.Data keeps one of these as its rating_info. Values are stored exactly as sent,
 * and the class computes nothing from them.
 */
package com.renrilin.backend.entity.api;

import com.google.gson.annotations.SerializedName;

/**
 * Rating outcome of one tactics problem for one user.
 */
public class TacticRatingData {

    @SerializedName("user")
    private String user;
    @SerializedName("id")
    private long id;
    /**
     * The score is kept as a String, not a number, and is read through getScoreStr. It is never
     * parsed here.
     */
    @SerializedName("score")
    private String score;
    /**
     * Each rating and its change come from separate keys and are not checked against each other. A
     * missing key leaves 0.
     */
    @SerializedName("user_rating_change")
    private int userRatingChange;
    @SerializedName("user_rating")
    private int userRating;
    @SerializedName("problem_rating_change")
    private int problemRatingChange;
    @SerializedName("problem_rating")
    private int problemRating;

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

    public String getScoreStr() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getUserRatingChange() {
        return userRatingChange;
    }

    public void setUserRatingChange(int userRatingChange) {
        this.userRatingChange = userRatingChange;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public int getProblemRatingChange() {
        return problemRatingChange;
    }

    public void setProblemRatingChange(int problemRatingChange) {
        this.problemRatingChange = problemRatingChange;
    }

    public int getProblemRating() {
        return problemRating;
    }

    public void setProblemRating(int problemRating) {
        this.problemRating = problemRating;
    }
}
