package com.renrilin.ui.activities;

import android.text.TextUtils;

import com.renrilin.R;
import com.renrilin.backend.entity.DataHolder;
import com.renrilin.backend.entity.api.daily.DailyCurrentGameData;
import com.renrilin.db.DbDataManager;

/**
 * A daily game in progress: the players, the position, the last move and whose move it is.
 * While the screen is in front, DataHolder marks the game as open, so a push message about it
 * updates the board instead of posting a notification.
 */
public class GameDailyActivity extends GameBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        DataHolder.getInstance().setInOnlineGame(gameId, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataHolder.getInstance().setInOnlineGame(gameId, false);
    }

    @Override
    protected void showGame() {
        DailyCurrentGameData game = DbDataManager.getDailyCurrentGame(getContentResolver(), getUsername(), gameId);
        if (game == null) {
            return;
        }
        String info = getString(game.isMyTurn() ? R.string.your_move : R.string.their_move);
        if (!TextUtils.isEmpty(game.getLastMoveFromSquare())) {
            info = game.getLastMoveFromSquare() + "-" + game.getLastMoveToSquare() + "\n" + info;
        }
        showGame(game, info);
    }
}
