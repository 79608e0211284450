package com.renrilin.ui.activities;

import android.os.Bundle;

import com.renrilin.R;

/**
 * Start of a new daily game: the ways to find an opponent.
 */
public class DailyNewGameActivity extends LiveBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_new_game_screen);
    }
}
