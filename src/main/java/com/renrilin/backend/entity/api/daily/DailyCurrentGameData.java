package com.renrilin.backend.entity.api.daily;

import com.google.gson.annotations.SerializedName;

/**
 * A daily game still in play.
 */
public class DailyCurrentGameData extends DailyGameBaseData {

    /**
     * 0 = no offer, 1 = offered by white, 2 = offered by black.
     */
    @SerializedName("opponent_offered_draw")
    private int drawOffered;
    @SerializedName("is_my_turn")
    private boolean myTurn;
    @SerializedName("is_finished")
    private boolean finished;

    /**
     * Returns the draw offer code, not a flag: 0 = none, 1 = white offered, 2 = black offered.
     */
    public int getDrawOffered() {
        return drawOffered;
    }

    public void setDrawOffered(int drawOffered) {
        this.drawOffered = drawOffered;
    }

    public boolean isMyTurn() {
        return myTurn;
    }

    public void setMyTurn(boolean myTurn) {
        this.myTurn = myTurn;
    }

    public boolean isFinished() {
        return finished;
    }
}
