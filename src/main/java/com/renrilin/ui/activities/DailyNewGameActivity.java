/*
 * Lets the user challenge another player to a daily game. A tap on the create button posts the
 * name typed in the field, together with the user's token, as a daily challenge request. When the
 * request comes back, the listener logs an analytics event and shows a toast saying the challenge
 * was created.
 */
package com.renrilin.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrilin.R;
import com.renrilin.backend.entity.api.BaseResponseItem;
import com.renrilin.backend.helpers.LoadHelper;
import com.renrilin.backend.tasks.RequestJsonTask;
import com.renrilin.statics.Analytics;
import com.renrilin.statics.AnalyticsEvents;

/**
 * Start of a new daily game: a challenge to the user named in the field.
 */
public class DailyNewGameActivity extends LiveBaseActivity implements View.OnClickListener {

    private EditText usernameEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_new_game_screen);
        usernameEdt = (EditText) findViewById(R.id.usernameEdt);
        findViewById(R.id.challengecreate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Spaces around the typed name are removed before it is posted.
        String opponent = usernameEdt.getText().toString().trim();
        new RequestJsonTask<BaseResponseItem>(new CreateChallengeUpdateListener())
                .executeTask(LoadHelper.postDailyChallenge(getUserToken(), opponent));
    }

    private class CreateChallengeUpdateListener extends ChessLoadUpdateListener<BaseResponseItem> {
        private CreateChallengeUpdateListener() {
            // Gives the base listener the class that the response is parsed into.
            super(BaseResponseItem.class);
        }

        @Override
        public void updateData(BaseResponseItem returnedObj) {
            // Runs when the request returns a parsed response. It logs the event first and then
            // tells the user.
            Analytics.logApiEvent(DailyNewGameActivity.this, AnalyticsEvents.CREATE_DAILY_CHALLENGE);
            showToast(R.string.challenge_created);
        }
    }
}
