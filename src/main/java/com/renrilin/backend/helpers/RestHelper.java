/*
 * Turns LoadItems into HTTP calls on HttpURLConnection and maps the JSON answers to classes with
 * one shared Gson. requestData checks the network first. request then builds the URL and body from
 * getQuery and reads the answer, even on error statuses. It then either throws the server's error
 * or parses the data. Every failure leaves as a RestHelperException, whose code is either local or
 * offset by SERVER_CODE_OFFSET. The only shared setting is baseUrl, read anew on each request.
 */
package com.renrilin.backend.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.renrilin.backend.LoadItem;
import com.renrilin.backend.exceptions.RestHelperException;
import com.renrilin.statics.StaticData;
import com.renrilin.utilities.LogMe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends LoadItems to the REST server and parses the answers with Gson. Answers have the form
 * {"status": "success", "data": ...} or {"status": "error", "code": N, "message": "..."}.
 * A server's error code is thrown encoded (see encodeServerCode), so it never equals a local code
 * of StaticData (zero or negative).
 * The server's base URL is a setting: the system property "rest.base.url", else
 * "http://localhost:8080", changed with setBaseUrl.
 */
public class RestHelper
{

	private static final String TAG = "RestHelper";

	/**
	 * Example: server code 403 becomes 0x10000 + 403 = 65939 and decodes back to 403, while every
	 * local code of zero or below stays under the offset.
	 */
	private static final int SERVER_CODE_OFFSET = 0x10000;
	private static final String UTF_8 = "UTF-8";
	private static final int TIMEOUT_MILLIS = 30000;

	private static final RestHelper INSTANCE = new RestHelper();

	/**
	 * Volatile, so a setBaseUrl call on one thread is seen by the next request on any other
	 * thread.
	 */
	private static volatile String baseUrl = System.getProperty("rest.base.url", "http://localhost:8080");

	private final Gson gson = new Gson();

	private RestHelper()
	{
	}

	public static RestHelper getInstance()
	{
		return INSTANCE;
	}

	public static String getBaseUrl()
	{
		return baseUrl;
	}

	public static void setBaseUrl(String url)
	{
		baseUrl = url;
	}

	public static int encodeServerCode(int serverCode)
	{
		return SERVER_CODE_OFFSET + serverCode;
	}

	/**
	 * True for every encoded server code of zero or above. A negative server code encodes below
	 * the offset, so this returns false for it.
	 */
	public static boolean containsServerCode(int code)
	{
		return code >= SERVER_CODE_OFFSET;
	}

	public static int decodeServerCode(int code)
	{
		return code - SERVER_CODE_OFFSET;
	}

	public static String getTournamentsLink(String token)
	{
		// Through encode, the token is URL-encoded, and a null token becomes an empty value.
		return baseUrl + "/tournaments?loginToken=" + encode(token);
	}

	public static String getStatsLink(String token, String username)
	{
		return baseUrl + "/stats?loginToken=" + encode(token) + "&username=" + encode(username);
	}

	public static String getMembershipLink(String token)
	{
		return baseUrl + "/membership?loginToken=" + encode(token);
	}

	/**
	 * Blocking: sends the request (each request of a batch in turn) and parses the (last) answer.
	 *
	 * @throws RestHelperException with StaticData.NO_NETWORK when the device is offline,
	 * UNKNOWN_ERROR when the server can't be reached or answers no JSON, and the encoded server
	 * code when the server answers an error
	 */
	public <T> T requestData(LoadItem loadItem, Class<T> clazz, Context context) throws RestHelperException
	{
		// A null context skips this check, so the request is tried even when offline and then
		// fails as UNKNOWN_ERROR.
		if (context != null && !isNetworkAvailable(context))
		{
			throw new RestHelperException(StaticData.NO_NETWORK, "no network");
		}
		if (loadItem.isBatch())
		{
			// The items go out in order and only the last answer is returned. The first failing
			// item throws, and the items after it are not sent; an empty batch returns null.
			T result = null;
			for (LoadItem item : loadItem.getBatchItems())
			{
				result = request(item, clazz);
			}
			return result;
		}
		return request(loadItem, clazz);
	}

	private <T> T request(LoadItem loadItem, Class<T> clazz) throws RestHelperException
	{
		String method = loadItem.getRequestMethod();
		String query = getQuery(loadItem);
		// POST and PUT send the parameters as a form body. GET and DELETE put them in the query
		// string, adding "?" only when there is at least one parameter.
		boolean hasBody = method.equals(LoadHelper.POST) || method.equals(LoadHelper.PUT);
		String url = baseUrl + loadItem.getLoadPath() + (!hasBody && query.length() > 0 ? "?" + query : "");
		LogMe.dl(TAG, method + " " + loadItem.getLoadPath());

		String body;
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			if (hasBody)
			{
				byte[] bytes = query.getBytes(UTF_8);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = connection.getResponseCode();
			// Statuses of 400 and up are read from the error stream, so the server's error JSON
			// still reaches the parse below; a null stream yields an empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			body = in == null ? "" : read(in);
		}
		catch (IOException e)
		{
			throw new RestHelperException(StaticData.UNKNOWN_ERROR, "request " + loadItem + " failed: " + e, e);
		}
		finally
		{
			if (connection != null)
			{
				// The body has been read in full by now, so disconnecting before the parse loses
				// nothing.
				connection.disconnect();
			}
		}

		try
		{
			// An empty or non-object body ends in UNKNOWN_ERROR, either through this check or
			// through the catch below.
			JsonElement element = new JsonParser().parse(body);
			if (!element.isJsonObject())
			{
				throw new RestHelperException(StaticData.UNKNOWN_ERROR, "not a JSON object: " + body);
			}
			JsonObject json = element.getAsJsonObject();
			// Only a "status" of exactly "error" counts as a failure; a missing or different
			// status goes straight to Gson. A missing "code" is taken as 0 and thrown as 0x10000.
			if (json.has("status") && "error".equals(json.get("status").getAsString()))
			{
				int code = json.has("code") ? json.get("code").getAsInt() : 0;
				String message = json.has("message") ? json.get("message").getAsString() : "";
				throw new RestHelperException(encodeServerCode(code), "server error " + code + ": " + message);
			}
			return gson.fromJson(json, clazz);
		}
		catch (JsonParseException | IllegalStateException | UnsupportedOperationException e)
		{
			// Covers bad JSON and also getAsString or getAsInt on a value of the wrong kind. The
			// RestHelperExceptions thrown above are none of these types, so they pass through
			// unchanged.
			throw new RestHelperException(StaticData.UNKNOWN_ERROR, "can't parse answer to " + loadItem + ": " + e, e);
		}
	}

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing ConnectivityManager or a missing active network counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	private static String getQuery(LoadItem loadItem)
	{
		StringBuilder builder = new StringBuilder();
		for (String[] param : loadItem.getRequestParams())
		{
			// A parameter with a null value is left out entirely. Example: a=1, b=null and c="x y"
			// give "a=1&c=x+y".
			if (param[1] == null)
			{
				continue;
			}
			if (builder.length() > 0)
			{
				builder.append('&');
			}
			builder.append(encode(param[0])).append('=').append(encode(param[1]));
		}
		return builder.toString();
	}

	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value == null ? "" : value, UTF_8);
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			// The bytes are decoded only after all of them are in, so a multi-byte character split
			// across two 4096-byte reads stays whole.
			return out.toString(UTF_8);
		}
		finally
		{
			in.close();
		}
	}
}
