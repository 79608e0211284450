package com.renrilin.ui.activities;

import android.text.TextUtils;

import com.renrilin.R;
import com.renrilin.backend.entity.api.daily.DailyFinishedGameData;
import com.renrilin.db.DbDataManager;
import com.renrilin.utilities.AppUtils;

/**
 * A finished daily game: the players, the final position and the result for the user.
 */
public class GameFinishedActivity extends GameBaseActivity {

    @Override
    protected void showGame() {
        DailyFinishedGameData game = DbDataManager.getDailyFinishedGame(getContentResolver(), getUsername(), gameId);
        if (game == null) {
            return;
        }
        // A score of 1 means won and 2 means draw; any other score is a loss.
        int resultId = R.string.lost;
        if (game.getGameScore() == 1) {
            resultId = R.string.won;
        } else if (game.getGameScore() == 2) {
            resultId = R.string.draw;
        }
        String info = AppUtils.upCaseFirst(getString(resultId));
        if (!TextUtils.isEmpty(game.getResultMessage())) {
            info += "\n" + game.getResultMessage();
        }
        showGame(game, info);
    }
}
