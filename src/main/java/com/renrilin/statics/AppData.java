/*
 * Stores app and account settings in the private shared-preferences file "sharedData", with a
 * getter and often a setter per setting. Most settings go through the private helpers at the end,
 * which prefix each key with the stored username, so each user keeps separate values and a read
 * sees whatever the current username selects. The token, username, password, live-chess mode and
 * connect-attempt count use bare keys shared by all users. Because the prefix is read on every
 * call, setUsername must run before per-user values are written for a new user. The writes made by
 * these methods commit synchronously.
 */
package com.renrilin.statics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.renrilin.model.engine.configs.CompGameConfig;
import com.google.gson.Gson;

public class AppData {

	public static final int TRUE = 1;
	public static final int FALSE = 0;
	public static final int UNDEFINED = -1;

	public static final String GUEST_USER_NAME = "guest";

	private SharedPreferences preferences;

	/**
	 * Private mode keeps the file to this app, and every instance built from any Context of the
	 * app reads and writes the same file.
	 */
	public AppData(Context context) {
		preferences = context.getSharedPreferences("sharedData",
				Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Returns a fresh editor on each call; nothing put into it is saved until the caller commits
	 * or applies it.
	 */
	public Editor getEditor() {
		return preferences.edit();
	}

	/**
	 * Removes every key, including each user's prefixed settings, the shared token and every saved
	 * game, not just the current user's.
	 */
	public void clearPreferences() {
		preferences.edit().clear().commit();
	}

	public void setUserToken(String authToken) {
		Editor preferencesEditor = getEditor();
		preferencesEditor.putString("user_token", authToken);
		preferencesEditor.commit();
	}

	public String getUserToken() {
		return preferences.getString("user_token", "");
	}

	public long getUserId() {
		// Per-user long that reads as -1 when nothing is stored under the current username.
		return getLongValue("user_id", -1);
	}

	public long getMemberSince() {
		// With nothing stored the default is the current time, so repeated calls return a
		// different instant until a value is stored.
		return getLongValue("member_since", System.currentTimeMillis());
	}

	public boolean isUserLoggedIn() {
		// Needs all three: a non-empty username, a username other than the literal "guest user",
		// and a non-empty token.
		return !TextUtils.isEmpty(getUsername())
				&& !getUsername().equals("guest user")
				&& !TextUtils.isEmpty(getUserToken());
	}

	public void setUserPremiumStatus(int premiumStatus) {
		setIntValue("premium_status", premiumStatus);
	}

	public int getUserPremiumStatus() {
		return getIntValue("premium_status", 0);
	}

	public void setAfterMoveAction(int aim) {
		setIntValue("aim", aim);
	}

	public int getAfterMoveAction() {
		return getIntValue("aim", 0);
	}

	/*
	 * 
	 * Never use preferences.edit().putString(username, password) directly Use
	 * this methods
	 */

	public String getUsername() {
		return preferences.getString("username", "");
	}

	public void setUsername(String username) {
		// The key is unprefixed, and writing it changes the prefix that every per-user helper uses
		// from then on; the name is also assigned to StaticData.USERNAME.
		preferences.edit().putString("username", username).commit();

		StaticData.USERNAME = username;
	}

	public void setPassword(String password) {
		// A null password removes the key instead of storing null, so getPassword then returns the
		// empty default.
		if (password != null)
			preferences.edit().putString("password", password).commit();
		else
			preferences.edit().remove("password").commit();
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public void setFacebookToken(String facebookToken) {
		setStringValue("facebook_token", facebookToken);
	}

	public String getFacebookToken() {
		return getStringValue("facebook_token", "");
	}

	public void setShowSubmitButtonsDaily(boolean flag) {
		// Defaults differ: the daily flag reads true when unset, while the live flag below reads
		// false.
		setBooleanValue("show submit button daily", flag);
	}

	public boolean getShowSubmitButtonsDaily() {
		return getBooleanValue("show submit button daily", true);
	}

	public void setShowSubmitButtonsLive(boolean flag) {
		setBooleanValue("ssblive", flag);
	}

	public boolean getShowSubmitButtonsLive() {
		return getBooleanValue("ssblive", false);
	}

	public void setDeviceId(String deviceId) {
		setStringValue("device_id", deviceId);
	}

	public String getDeviceId() {
		return getStringValue("device_id", "");
	}

	public String getOpponentName() {
		return getStringValue("opponent", "");
	}

	public boolean isHighlightEnabled() {
		// The display, sound and notification toggles all read true when the current user has
		// never stored them.
		return getBooleanValue("highlights", true);
	}

	public boolean showCoordinates() {
		return getBooleanValue("coords", true);
	}

	public int getCompStrength() {
		// These per-user ints have no setter here and read 0 when unset.
		return getIntValue("strength", 0);
	}

	public int getChessBoardId() {
		return getIntValue("boardBitmap", 0);
	}

	public int getPiecesId() {
		return getIntValue("piecesBitmap", 0);
	}

	public int getLanguageCode() {
		return getIntValue("application language", 0);
	}

	public String getUserSessionId() {
		return getStringValue("user_session_id", "");
	}

	public void setUserSessionId(String sessionId) {
		setStringValue("user_session_id", sessionId);
	}

	public boolean playSounds() {
		return getBooleanValue("enableSounds", true);
	}

	/*
	 * CompGameConfig and comp game data
	 */
	public CompGameConfig getCompSavedGame() {
		Gson gson = new Gson();
		// The empty default, and the empty string that clearSavedCompGame writes, make Gson return
		// null.
		String compSavedGameJson = getStringValue("saving", "");

		CompGameConfig config = null;

		// Malformed JSON throws here and is caught, so callers get either a parsed config or null.
		try {
			config = gson.fromJson(compSavedGameJson, CompGameConfig.class);
		} catch (Exception e1) {
			e1.printStackTrace();
			config = null;
		}

		return config;
	}

	public boolean haveSavedCompGame() {
		// Parses the stored JSON in full on every call just to test for null.
		return getCompSavedGame() != null;
	}

	public void clearSavedCompGame() {
		setStringValue("saving", "");
	}

	public void setSavedCompGame(CompGameConfig compSavedGame) {
		Gson gson = new Gson();
		// A null config is written as the text "null", which reads back as null.
		String compSavedGameJson = gson.toJson(compSavedGame);
		setStringValue("saving", compSavedGameJson);
	}

	/*
	 * Notifications
	 */
	public boolean isNotificationsEnabled() {
		return getBooleanValue("notifE", true);
	}

	/*
	 * GCM push notifications
	 */
	public boolean isRegisterOnChessGCM() {
		String savedToken = getStringValue("saved token on server", "");
		String userToken = preferences.getString("user_token", "");
		// The saved token is per user but the user token key is shared, so this is true only when
		// the token saved at registration equals the current user_token and the flag is set; any
		// later token change makes it false.
		return savedToken.equals(userToken)
				&& getBooleanValue("registered on chess GCM server", false);
	}

	public void setRegisteredOnChessGcm(String token) {
		setBooleanValue("registered on chess GCM server", true);
		setStringValue("saved token on server", token);
	}

	public void setNotRegisteredOnChessGcm() {
		setBooleanValue("registered on chess GCM server", false);
		setStringValue("saved token on server", "");
	}

	public boolean isGuest() {
		// Looks only at the token, so a user with a stored name but no token still counts as a
		// guest.
		return TextUtils.isEmpty(getUserToken());
	}

	public boolean isLiveChess() {
		// Bare key, so the mode is shared by all users; it reads true when never set.
		return getPreferences().getBoolean("is_live_chess_mode_on", true);
	}

	public void setLiveChessMode(boolean isLive) {
		Editor editor = getPreferences().edit();
		editor.putBoolean("is_live_chess_mode_on", isLive);
		editor.commit();
	}

	public void incrementLiveConnectAttempts() {
		Editor editor = getPreferences().edit();
		// Read, then write, with no lock: two threads incrementing together can both read 2 and
		// both store 3.
		int attempts = getLiveConnectAttempts();
		attempts++;
		editor.putInt("live_connect_attempts", attempts);
		editor.commit();
	}

	public int getLiveConnectAttempts() {
		return getPreferences().getInt("live_connect_attempts", 0);
	}

	public void resetLiveConnectAttempts() {
		Editor editor = getPreferences().edit();
		editor.putInt("live_connect_attempts", 0);
		editor.commit();
	}

	public void setLoginType(int loginType) {
		setIntValue("login_type", loginType);
	}

	public int getLoginType() {
		return getIntValue("login_type", 0);
	}

	public void setUserAvatar(String url) {
		setStringValue("user_avatar_url", url);
	}

	public String getUserAvatar() {
		return getStringValue("user_avatar_url", "");
	}

	public void setNeedToReinstallFlag(boolean flag) {
		setBooleanValue("needToReinstall", flag);
	}

	public boolean getNeedToReinstallFlag() {
		return getBooleanValue("needToReinstall", false);
	}

	public void setOnVacation(boolean flag) {
		setBooleanValue("user on vacation", flag);
	}

	public boolean isOnVacation() {
		return getBooleanValue("user on vacation", false);
	}

	public void setDemoTacticsLoaded(boolean demoTacticsLoaded) {
		setBooleanValue("demo tactics loaded", demoTacticsLoaded);
	}

	public boolean isDemoTacticsLoaded() {
		return getBooleanValue("demo tactics loaded", false);
	}

	public void setAdsShowCounter(int counter) {
		setIntValue("ads_show_counter", counter);
	}

	public int getAdsShowCounter() {
		return getIntValue("ads_show_counter", 0);
	}

	public boolean isUserSawGCMWarning() {
		return getBooleanValue("user saw GCM warning", false);
	}

	public void setUserSawGCMWarning() {
		setBooleanValue("user saw GCM warning", true);
	}
	
	
	// ****** Extra functions ***** //
	// Values are stored per user: each key is prefixed with the current username.

	private void setBooleanValue(String field, boolean value) {
		// No separator is placed between name and field; with an empty username the key is just
		// the field name, e.g. "ssblive", shared by everyone without a stored name.
		String username = getUsername();

		preferences.edit().putBoolean(username + field, value).commit();
	}

	private boolean getBooleanValue(String field, boolean defaultValue) {
		String username = getUsername();

		return preferences.getBoolean(username + field, defaultValue);
	}

	private void setStringValue(String field, String value) {
		String username = getUsername();

		preferences.edit().putString(username + field, value).commit();
	}

	private void setLongValue(String field, long value) {
		String username = getUsername();
		preferences.edit().putLong(username + field, value).commit();
	}

	private String getStringValue(String field, String defaultValue) {
		String username = getUsername();

		return preferences.getString(username + field, defaultValue);
	}

	private int getIntValue(String field, int defaultValue) {
		String username = getUsername();
		int result;
		// A key written with putLong makes getInt throw ClassCastException, so the value is reread
		// as a long and cast; the cast keeps the low 32 bits, e.g. a stored 4294967297 reads as 1.
		try {
			result = preferences.getInt(username + field, defaultValue);
		} catch (ClassCastException e) {
			result = (int) preferences.getLong(username + field, defaultValue);
		}
		return result;
	}

	private long getLongValue(String field, long defaultValue) {
		String username = getUsername();
		long result;
		try {
			// The reverse case: an int stored under the key is reread with getInt and widened,
			// e.g. 5 comes back as 5L, and the default is narrowed to int for that read.
			result = preferences.getLong(username + field, defaultValue);
		} catch (ClassCastException e) {
			result = preferences.getInt(username + field, (int) defaultValue);
		}
		return result;
	}

	private void setIntValue(String field, int value) {
		String username = getUsername();
		preferences.edit().putInt(username + field, value).commit();
	}
}
