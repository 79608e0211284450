/*
 * Shows a finished daily game read from the local database. The information line is the user's
 * result, with the server's result message below it when there is one.
 */
package com.renrilin.ui.activities;

import android.text.TextUtils;

import com.renrilin.backend.entity.api.daily.DailyFinishedGameData;
import com.renrilin.db.DbDataManager;
import com.renrilin.ui.adapters.DailyFinishedGamesCursorAdapter;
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
        // A score of 1 picks the won text and 2 the draw text, and upCaseFirst capitalises its
        // first letter.
        String info = AppUtils.upCaseFirst(getString(DailyFinishedGamesCursorAdapter.getResultId(game.getGameScore())));
        if (!TextUtils.isEmpty(game.getResultMessage())) {
            info += "\n" + game.getResultMessage();
        }
        showGame(game, info);
    }
}
