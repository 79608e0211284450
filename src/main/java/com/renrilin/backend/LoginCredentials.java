/*
 * Holds either password or Facebook login data, tagged by a login type. The two factories set only
 * the fields for their type and leave the others null. getCurrentCredentials rebuilds credentials
 * from values stored through AppData. equals and hashCode cover all four fields, so the instances
 * can serve as map keys or be compared.
 */
package com.renrilin.backend;

import android.content.Context;
import android.text.TextUtils;

import com.renrilin.backend.exceptions.ChessException;
import com.renrilin.statics.AppData;

public class LoginCredentials
{
	/**
	 * These tag values differ from the stored account types read in getCurrentCredentials, where 0
	 * means password and 1 means Facebook.
	 */
	public static final int PASSWORD_LOGIN = 1;
	public static final int FACEBOOK_LOGIN = 2;

	private int loginType;
	private String username;
	private String facebookToken;
	private String password;

	private LoginCredentials(int loginType, String username, String password, String facebookToken)
	{
		this.loginType = loginType;
		this.username = username;
		this.facebookToken = facebookToken;
		this.password = password;
	}

	public static LoginCredentials getFacebookCredentials(String facebookToken)
	{
		// Facebook credentials carry no username, even though getCurrentCredentials requires a
		// stored username before building them.
		return new LoginCredentials(FACEBOOK_LOGIN, null, null, facebookToken);
	}

	public static LoginCredentials getPasswordCredentials(String username, String password)
	{
		return new LoginCredentials(PASSWORD_LOGIN, username, password, null);
	}

	/**
	 * Returns null when no username is stored, or when the secret for the stored type is empty.
	 * Any stored type other than 0 or 1 goes to ChessException.throwAsRuntime.
	 */
	public static LoginCredentials getCurrentCredentials(Context context)
	{
		LoginCredentials credentials = null;
		AppData appData = new AppData(context);
		String username = appData.getUsername();
		if (!TextUtils.isEmpty(username))
		{
			int accountType = getAccountType(context);
			if (accountType == 0)
			{
				String pw = appData.getPassword();
				if (!TextUtils.isEmpty(pw))
				{
					credentials = LoginCredentials.getPasswordCredentials(username, pw);
				}
			}
			else if (accountType == 1)
			{
				String token = appData.getFacebookToken();
				if (!TextUtils.isEmpty(token))
				{
					credentials = LoginCredentials.getFacebookCredentials(token);
				}
			}
			else
			{
				new ChessException("Account type " + accountType + " is not implemented").throwAsRuntime();
			}
		}

		return credentials;
	}

	public int getLoginType()
	{
		return loginType;
	}

	public String getUsername()
	{
		return username;
	}

	public String getFacebookToken()
	{
		return facebookToken;
	}

	public String getPassword()
	{
		return password;
	}

	private static int getAccountType(Context context)
	{
		return new AppData(context).getLoginType();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LoginCredentials that = (LoginCredentials) o;

		if (loginType != that.loginType) return false;
		// Null-safe comparison of each field: two nulls count as equal, and a null against a
		// non-null does not.
		return !(facebookToken != null ? !facebookToken.equals(that.facebookToken) : that.facebookToken != null) &&
			   !(password != null ? !password.equals(that.password) : that.password != null) &&
			   !(username != null ? !username.equals(that.username) : that.username != null);
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals with the usual multiplier of 31, so equal instances
		// produce equal hashes.
		int result = loginType;
		result = 31 * result + (username != null ? username.hashCode() : 0);
		result = 31 * result + (facebookToken != null ? facebookToken.hashCode() : 0);
		result = 31 * result + (password != null ? password.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		// Any loginType other than PASSWORD_LOGIN is labelled facebook_login.
		return "LoginCredentials{" +
			   "loginType=" + (loginType == PASSWORD_LOGIN ? "password_login" : "facebook_login") +
			   ", username='" + username + '\'' +
			   ", password='" + password + '\'' +
			   ", facebookToken='" + facebookToken + '\'' +
			   '}';
	}
}
