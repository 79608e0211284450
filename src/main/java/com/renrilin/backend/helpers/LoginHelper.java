package com.renrilin.backend.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrilin.backend.LoadItem;
import com.renrilin.backend.LoginCredentials;
import com.renrilin.backend.entity.api.LoginItem;
import com.renrilin.backend.exceptions.ChessException;
import com.renrilin.backend.exceptions.RestHelperException;
import com.renrilin.statics.Analytics;
import com.renrilin.statics.AppData;
import com.renrilin.utilities.AppUtils;
import com.renrilin.utilities.LogMe;

public class LoginHelper
{
	private final static String LOG_TAG = LoginHelper.class.getSimpleName();

	private static final Object LOCK = new Object();
	private static final Object COUNT_LOCK = new Object();

	private static int loginRequestCount = 0;
	private static LoginCredentials currentCredentials = null;
	private static LoginResult currentResult;

	public static LoginResult requestLogin(Context context, LoginCredentials loginCredentials)
	{
		LogMe.logMessageAndStackTrace(LOG_TAG, "requestLogin (" + loginCredentials.toString() + ")");

		// keep track of outstanding login request count
		synchronized (COUNT_LOCK)
		{
			loginRequestCount++;
			LogMe.dl(LOG_TAG, "loginRequestCount = " + loginRequestCount);
		}

		synchronized(LOCK)
		{
			if (currentCredentials == null)
			{
				currentCredentials = loginCredentials;
				currentResult = signIn(context, loginCredentials);
				LogMe.dl(LOG_TAG, "sign in result: " + currentResult.toString());
			}
			else
			{
				if (currentCredentials.equals(loginCredentials))
				{
					LogMe.dl(LOG_TAG, "sign in result (from cache): " + currentResult.toString());
					// do not perform login. We already logged in with same credentials
					// need to return login token of result
				}
				else
				{
					// different login credentials requested than what
					// is currently being serviced
					currentCredentials = loginCredentials;
					currentResult = signIn(context, loginCredentials);
					LogMe.dl(LOG_TAG, "sign in result (different credentials): " + currentResult.toString());
				}
			}

			synchronized (COUNT_LOCK)
			{
				loginRequestCount--;
				if (loginRequestCount == 0)
				{
					// current credentials are no longer relevant,
					// free the cache entry
					currentCredentials = null;
					LogMe.dl(LOG_TAG, "removing credentials");
				}
			}

			return currentResult;
		}
	}

	// Add a wait to finish current in process login
	// to ensure login token exists and relevant to load item
	// before processing load item
	public static void waitForLoginRequestIfPresent(Context context, LoadItem loadItem)
	{
		if (LoadHelper.isLoadItemForLogin(loadItem) == false)
		{
			// this is not login load item itself

			synchronized(LOCK)
			{
				// by entering we force wait for lock is available
				// this is done for one reason: the lock is only locked
				// when we are logging in. Thus, if we are waiting here,
				// then probably we can make upper http request more relevant to
				// new login

				// check again the current token, if it is identical stored token inside
				// load item, we can keep it as is, else we need to change it
				AppData appData = new AppData(context);
				String currentToken = appData.getUserToken();

				String storedToken = LoadHelper.getLoginToken(loadItem);

				if (storedToken == null || storedToken.equals(currentToken))
				{
					// either it is public API or stored token is exact as we currently have
					// keep as is
				}
				else
				{
					// replace with most updated token
					if (loadItem.isBatch())
					{
						loadItem.replaceRequestParamsInBatch(LoadHelper.P_LOGIN_TOKEN, currentToken);
					}
					else
					{
						loadItem.replaceRequestParams(LoadHelper.P_LOGIN_TOKEN, currentToken);
					}
				}
			}
		}
	}

	private static LoginResult signIn(Context context, LoginCredentials loginCredentials)
	{
		LoadItem loadLogin;
		// login type 1 is password login, anything else goes through Facebook
		if (loginCredentials.getLoginType() == LoginCredentials.PASSWORD_LOGIN)
		{
			loadLogin = LoadHelper.postSignIn(loginCredentials.getUsername(),
											  loginCredentials.getPassword(),
					AppUtils.getDeviceId(context));
		}
		else
		{
			loadLogin = LoadHelper.postFacebookSignIn(loginCredentials.getFacebookToken(),
					AppUtils.getDeviceId(context));
		}
		LoginItem loginItem = null;
		boolean success = false;
		int resultCode = 0;
		String token = null;
		try {
			loginItem = RestHelper.getInstance().requestData(
					loadLogin, LoginItem.class, context);
		} catch (RestHelperException e) {
			resultCode = e.getCode();
		}
		if (loginItem != null) {
			success = true;
			token = processLoginData(context, loginItem, loginCredentials);
		}

		return new LoginResult(success, resultCode, token);
	}

	private static String processLoginData(Context context,
											LoginItem loginItem,
										   LoginCredentials loginCredentials)
	{
		AppData appData = new AppData(context);
		LoginItem.Data data = loginItem.getData();

		String newUsername = data.getUsername();
		String newUserToken = data.getLoginToken();
		String newUserSessionId = data.getSessionId();
		// we only update data if no user is logged in or the same user logged in again
		String previousUsername = appData.getUsername();
		if (appData.isUserLoggedIn() == false || previousUsername.equals(newUsername))
		{
			appData.setUsername(newUsername);

			// login type 2 is Facebook login, 1 is password login
			if (loginCredentials.getLoginType() == LoginCredentials.FACEBOOK_LOGIN)
			{
				Analytics.logApiEvent(context, "FB Login");
				appData.setFacebookToken(loginCredentials.getFacebookToken());
				appData.setPassword(null);
			}
			else if (loginCredentials.getLoginType() == LoginCredentials.PASSWORD_LOGIN)
			{
				Analytics.logApiEvent(context, "Password Login");
				if (appData.getPassword().equals(loginCredentials.getPassword()) == false)
				{
					appData.setPassword(loginCredentials.getPassword());
				}
				appData.setFacebookToken(null);
			}
			else
			{
				new ChessException("Login type '" + loginCredentials.getLoginType() + "' is not implemented.").throwAsRuntime();
			}
			appData.setUserToken(newUserToken);
			appData.setUserSessionId(newUserSessionId);

			SharedPreferences.Editor prefEdit = appData.getEditor();
			prefEdit.putLong(newUsername + "member_since", data.getMemberSince());
			prefEdit.putString(newUsername + "user_avatar_url", data.getAvatarUrl());
			prefEdit.putLong(newUsername + "user_id", data.getUserId());
			prefEdit.putInt(newUsername + "user_country_id", data.getCountryId());
			if (data.getTacticsRating() != 0)
			{
				prefEdit.putInt(newUsername + "user_tactics_rating", data.getTacticsRating());
			}
			prefEdit.putInt(newUsername + "premium_status", data.getPremiumStatus());
			prefEdit.putString(newUsername + "live_session_id", data.getSessionId());
			prefEdit.putLong("live_session_id_save_time", System.currentTimeMillis());
			prefEdit.commit();
		}

		return newUserToken;
	}

	public static class LoginResult
	{
		private boolean successful;
		private int resultCode;
		private String authToken;

		public LoginResult(boolean successful, int resultCode, String authToken)
		{
			this.successful = successful;
			this.resultCode = resultCode;
			this.authToken = authToken;
		}

		public boolean isSuccessful()
		{
			return successful;
		}

		public int getResultCode()
		{
			return resultCode;
		}

		public String getAuthToken()
		{
			return authToken;
		}

		@Override
		public String toString()
		{
			// the token itself is masked, this string ends up in the log
			return "LoginResult{" +
					"successful=" + successful +
					", resultCode=" + (RestHelper.containsServerCode(resultCode) ? (RestHelper.decodeServerCode(resultCode) + "(server_code)") : resultCode) +
					", authToken='" + (authToken != null ? "***" : null) + '\'' +
					'}';
		}
	}
}
