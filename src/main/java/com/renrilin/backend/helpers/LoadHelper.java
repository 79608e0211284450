package com.renrilin.backend.helpers;

import com.renrilin.backend.LoadItem;

/**
 * Builds the LoadItems of the REST API. Requests that need a signed-in user carry the
 * "loginToken" parameter.
 */
public class LoadHelper {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public static final String P_LOGIN_TOKEN = "loginToken";

    public static final String CMD_LOGIN = "/v1/users/login";
    public static final String CMD_LOGIN_FACEBOOK = "/v1/users/login/facebook";
    public static final String CMD_VACATION = "/v1/users/vacation";
    public static final String CMD_GAMES_DAILY = "/v1/games/daily";
    public static final String CMD_GAMES_DAILY_FINISHED = "/v1/games/daily/finished";
    public static final String CMD_CHALLENGES = "/v1/games/daily/challenges";

    private LoadHelper() {
    }

    public static LoadItem getCurrentDailyGames(String token) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_GAMES_DAILY)
                .addRequestParams(P_LOGIN_TOKEN, token)
                .build();
    }

    public static LoadItem getChallenges(String token) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_CHALLENGES)
                .addRequestParams(P_LOGIN_TOKEN, token)
                .build();
    }

    public static LoadItem getFinishedDailyGames(String token, String username) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_GAMES_DAILY_FINISHED)
                .addRequestParams(P_LOGIN_TOKEN, token)
                .addRequestParams("username", username)
                .build();
    }

    public static LoadItem getOnVacation(String token) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_VACATION)
                .addRequestParams(P_LOGIN_TOKEN, token)
                .build();
    }

    public static LoadItem deleteOnVacation(String token) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_VACATION)
                .setRequestMethod(DELETE)
                .addRequestParams(P_LOGIN_TOKEN, token)
                .build();
    }

    /**
     * @param command "ACCEPTDRAW" or "DECLINEDRAW"
     * @param timestamp the game's timestamp as the client knows it
     */
    public static LoadItem putGameAction(String token, long gameId, String command, long timestamp) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_GAMES_DAILY + "/" + gameId + "/action")
                .setRequestMethod(PUT)
                .addRequestParams(P_LOGIN_TOKEN, token)
                .addRequestParams("command", command)
                .addRequestParams("timestamp", String.valueOf(timestamp))
                .build();
    }

    public static LoadItem acceptChallenge(String token, long challengeId) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_CHALLENGES + "/" + challengeId)
                .setRequestMethod(PUT)
                .addRequestParams(P_LOGIN_TOKEN, token)
                .build();
    }

    public static LoadItem declineChallenge(String token, long challengeId) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_CHALLENGES + "/" + challengeId)
                .setRequestMethod(DELETE)
                .addRequestParams(P_LOGIN_TOKEN, token)
                .build();
    }

    public static LoadItem postSignIn(String username, String password, String deviceId) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_LOGIN)
                .setRequestMethod(POST)
                .addRequestParams("username", username)
                .addRequestParams("password", password)
                .addRequestParams("deviceId", deviceId)
                .build();
    }

    public static LoadItem postFacebookSignIn(String facebookToken, String deviceId) {
        return new LoadItem.Builder()
                .setLoadPath(CMD_LOGIN_FACEBOOK)
                .setRequestMethod(POST)
                .addRequestParams("facebookAccessToken", facebookToken)
                .addRequestParams("deviceId", deviceId)
                .build();
    }

    public static boolean isLoadItemForLogin(LoadItem loadItem) {
        return CMD_LOGIN.equals(loadItem.getLoadPath()) || CMD_LOGIN_FACEBOOK.equals(loadItem.getLoadPath());
    }

    /**
     * The "loginToken" parameter (of the first request in a batch), or null for a public request.
     */
    public static String getLoginToken(LoadItem loadItem) {
        if (loadItem.isBatch()) {
            return getLoginToken(loadItem.getBatchItems().get(0));
        }
        return loadItem.getRequestParam(P_LOGIN_TOKEN);
    }
}
