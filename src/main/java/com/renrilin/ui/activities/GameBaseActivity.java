package com.renrilin.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.renrilin.R;
import com.renrilin.backend.entity.api.daily.DailyGameBaseData;

/**
 * A stored daily game, named by the extra GAME_ID: the players with their ratings, the position
 * and a line of information. Subclasses read the game in showGame().
 */
public abstract class GameBaseActivity extends LiveBaseActivity {

    public static final String GAME_ID = "game_id";

    protected long gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_daily_screen);
        gameId = getIntent().getLongExtra(GAME_ID, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showGame();
    }

    protected abstract void showGame();

    protected void showGame(DailyGameBaseData game, String info) {
        setTitle(game.getWhiteUsername() + " - " + game.getBlackUsername());
        ((TextView) findViewById(R.id.whiteLabelTxt)).setText(game.getWhiteUsername() + " (" + game.getWhiteRating() + ")");
        ((TextView) findViewById(R.id.blackLabelTxt)).setText(game.getBlackUsername() + " (" + game.getBlackRating() + ")");
        ((TextView) findViewById(R.id.boardview)).setText(game.getFen());
        ((TextView) findViewById(R.id.gameInfoTxt)).setText(info);
    }
}
