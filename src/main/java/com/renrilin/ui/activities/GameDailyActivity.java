/*
 * Shows a daily game in progress from the local database and keeps it current while the screen is
 * in front. onResume marks the game as open in DataHolder and registers a receiver for
 * BOARD_UPDATE broadcasts, and onPause undoes both. Each broadcast requests all of the user's
 * current daily games. SaveDailyCurrentGamesListTask stores the response, and when it reports
 * back, the game is read from the database again and redrawn.
 */
package com.renrilin.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.renrilin.R;
import com.renrilin.backend.entity.DataHolder;
import com.renrilin.backend.entity.api.daily.DailyCurrentGameData;
import com.renrilin.backend.entity.api.daily.DailyCurrentGamesItem;
import com.renrilin.backend.helpers.LoadHelper;
import com.renrilin.backend.tasks.RequestJsonTask;
import com.renrilin.db.DbDataManager;
import com.renrilin.db.tasks.SaveDailyCurrentGamesListTask;
import com.renrilin.statics.IntentConstants;

/**
 * A daily game in progress: the players, the position, the last move and whose move it is.
 * While the screen is in front, DataHolder marks the game as open, so a push message about it
 * updates the board instead of posting a notification: the screen then loads the current games,
 * stores them and shows the game again.
 */
public class GameDailyActivity extends GameBaseActivity {

    private BroadcastReceiver boardUpdateReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // gameId was set in GameBaseActivity.onCreate. super.onResume has already drawn the game
        // once from the database before it is marked as open here.
        DataHolder.getInstance().setInOnlineGame(gameId, true);
        // A new receiver is made on each resume because onPause unregisters the previous one.
        boardUpdateReceiver = new BoardUpdateReceiver();
        registerReceiver(boardUpdateReceiver, new IntentFilter(IntentConstants.BOARD_UPDATE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the open mark lets messages about this game post notifications again while the
        // screen is away.
        DataHolder.getInstance().setInOnlineGame(gameId, false);
        unRegisterMyReceiver(boardUpdateReceiver);
    }

    @Override
    protected void showGame() {
        // Reads the locally stored copy, not the server. If the game is not stored, the screen
        // keeps whatever it showed before.
        DailyCurrentGameData game = DbDataManager.getDailyCurrentGame(getContentResolver(), getUsername(), gameId);
        if (game == null) {
            return;
        }
        String info = getString(game.isMyTurn() ? R.string.your_move : R.string.their_move);
        // With a last move, the move goes above the turn text, for example e2-e4 on the first line
        // and then the your-move string.
        if (!TextUtils.isEmpty(game.getLastMoveFromSquare())) {
            info = game.getLastMoveFromSquare() + "-" + game.getLastMoveToSquare() + "\n" + info;
        }
        showGame(game, info);
    }

    private class BoardUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any board update reloads the whole list of current games, not just this one.
            new RequestJsonTask<DailyCurrentGamesItem>(new CurrentGamesUpdateListener())
                    .executeTask(LoadHelper.getCurrentDailyGames(getUserToken()));
        }
    }

    private class CurrentGamesUpdateListener extends ChessLoadUpdateListener<DailyCurrentGamesItem> {
        private CurrentGamesUpdateListener() {
            super(DailyCurrentGamesItem.class);
        }

        @Override
        public void updateData(DailyCurrentGamesItem returnedObj) {
            // The game is not redrawn here. It is redrawn only after the save task has written the
            // list and called back.
            new SaveDailyCurrentGamesListTask(new SaveCurrentGamesUpdateListener(), returnedObj.getData(), getMeContext(),
                    getUsername(), getUserToken()).executeTask();
        }
    }

    private class SaveCurrentGamesUpdateListener extends ChessUpdateListener<DailyCurrentGameData> {
        @Override
        public void updateData(DailyCurrentGameData returnedObj) {
            // Redraws from the database, which now holds the saved list.
            showGame();
        }
    }
}
