package com.facebook;

import android.text.TextUtils;

/**
 * Stand-in for the Facebook SDK 3.x session: a session holding the access token that a Facebook
 * sign-in gave; it is open while it has one. There is no active session until one is set.
 */
public class Session {

    private static volatile Session activeSession;

    private String accessToken;

    public Session(String accessToken) {
        this.accessToken = accessToken;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return !TextUtils.isEmpty(accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
    }
}
