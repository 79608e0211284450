package com.renrilin.backend;

import android.content.Context;
import android.content.res.Resources;

import com.renrilin.R;

/**
 * Texts for the error codes that the REST server sends.
 */
public class ServerErrorCodes
{

	public static final int MISSING_PARAMETER = 1;
	public static final int INVALID_USERNAME_PASSWORD = 5;
	public static final int INVALID_FACEBOOK_TOKEN = 6;
	public static final int RESOURCE_NOT_FOUND = 7;
	public static final int INVALID_COMMAND = 8;
	public static final int INVALID_LOGIN_TOKEN = 65;
	public static final int GCM_ALREADY_REGISTERED = 125;
	public static final int VERSION_OBSOLETE = 999;

	/**
	 * The message that R.array.site_api_error_messages gives the code at the same place in
	 * R.array.site_api_error_keys; an unknown code gets the error title and the code.
	 */
	public static String getUserFriendlyMessage(Context context, int serverCode)
	{
		Resources resources = context.getResources();
		int[] keys = resources.getIntArray(R.array.site_api_error_keys);
		String[] messages = resources.getStringArray(R.array.site_api_error_messages);
		for (int i = 0; i < keys.length && i < messages.length; i++)
		{
			if (keys[i] == serverCode)
			{
				return messages[i];
			}
		}
		return context.getString(R.string.error) + " " + serverCode;
	}
}
