/*
 * Holds string constants only, with no state or behavior. Each is a compile-time constant that
 * using code inlines when compiled, so a change here reaches other classes only after they are
 * recompiled.
 */
package com.renrilin.statics;

public class FlurryData {

	public static final String API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Load outcomes come in loaded and failed pairs, one pair for banners and one for full-screen
	 * ads.
	 */
	public static final String MATOMY_AD_LOADED = "matomy-ad-loaded";
	public static final String MATOMY_AD_FAILED = "matomy-ad-failed";

	public static final String MATOMY_AD_FULLSCREEN_LOADED = "matomy-ad-fullscreen-loaded";
	public static final String MATOMY_AD_FULLSCREEN_FAILED = "matomy-ad-fullscreen-failed";

	/**
	 * The strings mix Title Case with spaces and lowercase with hyphens, so they must be matched
	 * exactly as written.
	 */
	public static final String LOGGED_IN = "Logged In";
	public static final String NEW_ACCOUNT_CREATED = "New Account Created";
	public static final String CHALLENGE_CREATED = "Challenge Created";
	public static final String INVITE_A_FRIEND = "Invite A Friend";
	
	public static final String NEW_GAME_VS_COMPUTER = "New Game VS Computer";
	public static final String SETTINGS_ACCESSED = "Settings Accessed";

	public static final String BUGSENSE_INIT_EXCEPTION = "bugsense-init-exception";
	
	public static final String ILLEGAL_MOVE_DEBUG = "illegal-move-debug";
	
	public static final String FB_LOGIN = "FB Login";
	
	public static final String VIDEO_PLAYED = "Video Played";
	public static final String UPGRADE_FROM_VIDEOS = "upgrade From Videos";
	
	/**
	 * Tactics sessions are counted separately for guests and registered users.
	 */
	public static final String TACTICS_DAILY_LIMIT_EXCEEDED = "Tactics Daily Limit Exceeded";
	public static final String TACTICS_SESSION_STARTED_FOR_GUEST = "Tactics Session Started For Guest";
	public static final String TACTICS_SESSION_STARTED_FOR_REGISTERED = "Tactics Session Started For Registered";
	public static final String UPGRADE_FROM_TACTICS = "Upgrade From Tactics";

}
