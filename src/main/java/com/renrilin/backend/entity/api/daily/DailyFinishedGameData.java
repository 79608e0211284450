/*
 * Adds the result of a finished game to the shared game fields. Gson fills gameScore from
 * "game_score" and resultMessage from "result_message", and leaves 0 and null when a key is
 * absent.
 */
package com.renrilin.backend.entity.api.daily;

import com.google.gson.annotations.SerializedName;

/**
 * A daily game that has ended.
 */
public class DailyFinishedGameData extends DailyGameBaseData {

    /**
     * 1 = won, 2 = draw, anything else = lost.
     */
    @SerializedName("game_score")
    private int gameScore;
    @SerializedName("result_message")
    private String resultMessage;

    /**
     * Under the field's rule, a score of 3 counts as lost, and so does the 0 left by a missing
     * key.
     */
    public int getGameScore() {
        return gameScore;
    }

    public void setGameScore(int gameScore) {
        this.gameScore = gameScore;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
