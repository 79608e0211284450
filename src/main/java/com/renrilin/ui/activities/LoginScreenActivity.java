/*
 * Signs the user in and then opens the daily games screen, closing this one. If credentials are
 * already stored, it skips the form. Otherwise it checks the typed username and password, or needs
 * an open Facebook session, before it sends a login request. On success it stores the login type
 * in AppData, runs afterLogin and moves on. Failures that carry a server code use the base error
 * handling, and any other failure shows a login-failed popup.
 */
package com.renrilin.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.renrilin.R;
import com.renrilin.backend.LoginCredentials;
import com.renrilin.backend.entity.api.BaseResponseItem;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.backend.tasks.RequestLoginTask;
import com.renrilin.statics.AppData;

/**
 * The app's start. Signs in with username and password, or with the open Facebook session, and
 * then opens the daily games. With credentials stored from an earlier sign-in it opens them at
 * once.
 */
public class LoginScreenActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** Login types as AppData stores them (see LoginCredentials.getCurrentCredentials). */
    private static final int PASSWORD_LOGIN_TYPE = 0;
    private static final int FACEBOOK_LOGIN_TYPE = 1;

    private EditText usernameEdt;
    private EditText passwordEdt;
    /**
     * The type of the login in progress. It is kept until the response arrives so that updateData
     * can store it.
     */
    private int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so no form is built when the screen closes at once.
        if (LoginCredentials.getCurrentCredentials(this) != null) {
            openDailyGames();
            return;
        }

        setContentView(R.layout.login_screen);
        usernameEdt = (EditText) findViewById(R.id.usernameEdt);
        passwordEdt = (EditText) findViewById(R.id.passwordEdt);
        findViewById(R.id.signin).setOnClickListener(this);
        findViewById(R.id.fb_connect).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.signin) {
            String username = usernameEdt.getText().toString().trim();
            // Unlike the username, the password is not trimmed, so spaces in it count.
            String password = passwordEdt.getText().toString();
            // The username is checked first. Each check marks only its own field and stops before
            // any request is sent.
            if (TextUtils.isEmpty(username)) {
                usernameEdt.setError(getString(R.string.can_not_be_empty));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                passwordEdt.setError(getString(R.string.can_not_be_empty));
                return;
            }
            login(PASSWORD_LOGIN_TYPE, LoginCredentials.getPasswordCredentials(username, password));

        } else if (view.getId() == R.id.fb_connect) {
            Session session = Session.getActiveSession();
            // A missing or closed session fails here without contacting the server.
            if (session == null || !session.isOpened()) {
                safeShowSinglePopupDialog(R.string.error, getString(R.string.login_failed));
                return;
            }
            login(FACEBOOK_LOGIN_TYPE, LoginCredentials.getFacebookCredentials(session.getAccessToken()));
        }
    }

    private void login(int type, LoginCredentials credentials) {
        // Set before the task starts, because the listener reads it only when the response
        // arrives.
        loginType = type;
        new RequestLoginTask(new LoginUpdateListener()).executeTask(credentials);
    }

    private void openDailyGames() {
        startActivity(new Intent(this, DailyGamesActivity.class));
        // Finishing removes this screen, so pressing back from the daily games does not return to
        // it.
        finish();
    }

    private class LoginUpdateListener extends ChessLoadUpdateListener<BaseResponseItem> {
        LoginUpdateListener() {
            super(BaseResponseItem.class);
        }

        @Override
        public void updateData(BaseResponseItem returnedObj) {
            // The type is saved before afterLogin and the screen change, so both see the new login
            // type.
            new AppData(LoginScreenActivity.this).setLoginType(loginType);
            afterLogin();
            openDailyGames();
        }

        /**
         * Server errors (such as a wrong password) show the server's message; any other failure
         * shows that the login failed.
         */
        @Override
        public void errorHandle(Integer resultCode) {
            if (RestHelper.containsServerCode(resultCode)) {
                super.errorHandle(resultCode);
            } else {
                safeShowSinglePopupDialog(R.string.error, getString(R.string.login_failed));
            }
        }
    }
}
