package com.renrilin.backend.helpers;

import com.renrilin.backend.LoadItem;

/**
 * Builds the LoadItems of the REST API. Requests that need a signed-in user carry the
 * "loginToken" parameter.
 */
public class LoadHelper
{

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

	private LoadHelper()
	{
	}

	public static LoadItem getCurrentDailyGames(String token)
	{
		return withToken(CMD_GAMES_DAILY, GET, token).build();
	}

	public static LoadItem getChallenges(String token)
	{
		return withToken(CMD_CHALLENGES, GET, token).build();
	}

	public static LoadItem getFinishedDailyGames(String token, String username)
	{
		return withToken(CMD_GAMES_DAILY_FINISHED, GET, token)
				.addRequestParams("username", username)
				.build();
	}

	public static LoadItem getOnVacation(String token)
	{
		return withToken(CMD_VACATION, GET, token).build();
	}

	public static LoadItem deleteOnVacation(String token)
	{
		return withToken(CMD_VACATION, DELETE, token).build();
	}

	/**
	 * @param command "ACCEPTDRAW" or "DECLINEDRAW"
	 * @param timestamp the game's timestamp as the client knows it
	 */
	public static LoadItem putGameAction(String token, long gameId, String command, long timestamp)
	{
		return withToken(CMD_GAMES_DAILY + "/" + gameId + "/action", PUT, token)
				.addRequestParams("command", command)
				.addRequestParams("timestamp", String.valueOf(timestamp))
				.build();
	}

	public static LoadItem acceptChallenge(String token, long challengeId)
	{
		return withToken(CMD_CHALLENGES + "/" + challengeId, PUT, token).build();
	}

	public static LoadItem declineChallenge(String token, long challengeId)
	{
		return withToken(CMD_CHALLENGES + "/" + challengeId, DELETE, token).build();
	}

	/**
	 * A daily challenge to the opponent; the server picks the game's settings.
	 */
	public static LoadItem postDailyChallenge(String token, String opponent)
	{
		return withToken(CMD_CHALLENGES, POST, token)
				.addRequestParams("opponent", opponent)
				.build();
	}

	public static LoadItem postSignIn(String username, String password, String deviceId)
	{
		return new LoadItem.Builder()
				.setLoadPath(CMD_LOGIN)
				.setRequestMethod(POST)
				.addRequestParams("username", username)
				.addRequestParams("password", password)
				.addRequestParams("deviceId", deviceId)
				.build();
	}

	public static LoadItem postFacebookSignIn(String facebookToken, String deviceId)
	{
		return new LoadItem.Builder()
				.setLoadPath(CMD_LOGIN_FACEBOOK)
				.setRequestMethod(POST)
				.addRequestParams("facebookAccessToken", facebookToken)
				.addRequestParams("deviceId", deviceId)
				.build();
	}

	/**
	 * A request of a signed-in user: the path and method with the "loginToken" parameter.
	 */
	private static LoadItem.Builder withToken(String path, String method, String token)
	{
		return new LoadItem.Builder()
				.setLoadPath(path)
				.setRequestMethod(method)
				.addRequestParams(P_LOGIN_TOKEN, token);
	}

	public static boolean isLoadItemForLogin(LoadItem loadItem)
	{
		return CMD_LOGIN.equals(loadItem.getLoadPath()) || CMD_LOGIN_FACEBOOK.equals(loadItem.getLoadPath());
	}

	/**
	 * The "loginToken" parameter (of the first request in a batch), or null for a public request.
	 */
	public static String getLoginToken(LoadItem loadItem)
	{
		if (loadItem.isBatch())
		{
			return getLoginToken(loadItem.getBatchItems().get(0));
		}
		return loadItem.getRequestParam(P_LOGIN_TOKEN);
	}
}
