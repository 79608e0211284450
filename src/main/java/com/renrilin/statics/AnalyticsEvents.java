/*
 * Defines only public string constants naming features, screens, sign-in methods, ad networks and
 * subscription plans, grouped by blank lines, with no behavior of its own. Their exact text,
 * including spaces, casing and punctuation, is what would be recorded if one were passed as an
 * action or label to the Analytics helpers, so editing a value changes what is reported.
 */
package com.renrilin.statics;

public class AnalyticsEvents {
    public static final String SEARCH = "Search";
    public static final String NOTIFICATIONS = "Notifications";

    /**
     * Each plan tier has separate month and year constants rather than being built from a tier
     * name and a period.
     */
    public static final String GOLD_MONTH = "Gold Month";
    public static final String GOLD_YEAR = "Gold Year";
    public static final String DIAMOND_MONTH = "Diamond Month";
    public static final String DIAMOND_YEAR = "Diamond Year";
    public static final String PLATINUM_MONTH = "Platinum Month";
    public static final String PLATINUM_YEAR = "Platinum Year";

    public static final String PLAY_COMP = "Play Comp";
    public static final String PLAY_FRIEND = "Play Friend";
    public static final String CREATE_LIVE_CHALLENGE = "Create Live Challenge";
    public static final String CREATE_DAILY_CHALLENGE = "Create Daily Challenge";
    /**
     * The value holds an ampersand, so it needs escaping if it is ever put into a URL query or
     * markup.
     */
    public static final String PASS_AND_PLAY = "Pass & Play";
    public static final String NEW_GAME_VS_COMPUTER = "New Game VS Computer";
    public static final String LIVE_MOVE = "Live Move";
    public static final String DAILY_MOVE = "Daily Move";

    public static final String WELCOME_GAME_OVER = "Welcome game over";

    public static final String LIVE_CHALLENGE = "Live Challenge";
    public static final String DAILY_CHALLENGE = "Daily Challenge";
    public static final String OPPONENT_AVATAR = "Opponent Avatar";
    public static final String PLAY_VS_FRIEND = "Play vs Friend";
    public static final String PLAY_VS_RANDOM = "Play vs Random";

    /**
     * Ad network names are not cased alike ("admob ad" against "Amazon ad"), so code comparing
     * labels must use these constants rather than retyped text.
     */
    public static final String ADMOB_AD = "admob ad";
    public static final String AMAZON_AD = "Amazon ad";
    public static final String MOPUB_AD = "moPub ad";
    public static final String INTERSTITIAL = "Interstitial";

    /**
     * Written in lowercase words, unlike most of the capitalised names here.
     */
    public static final String MAX_FAILS_VIDEO_ADS_REACHED = "max fails video ads reached";

    public static final String FB_LOGIN = "FB Login";
    public static final String PASSWORD_LOGIN = "Password Login";
    public static final String BY_USERNAME = "by username";
    public static final String BY_EMAIL = "by email";
    public static final String VIA_FACEBOOK = "via Facebook";
    public static final String VIA_SHARE = "via Share";

    public static final String NEW_ACCOUNT_CREATED = "New Account Created";

    public static final String LESSON_FROM_HOME = "Lesson From Home";
    public static final String PUZZLE_FROM_HOME = "Puzzle From Home";
    public static final String VIDEO_FROM_HOME = "Video From Home";

    public static final String TAP_CHALLENGE = "Tap Challenge";
    public static final String ANSWER = "Answer";
    public static final String DONE = "Done";
    public static final String DIAGRAM = "Diagram";
    public static final String FAIL = "Fail";

    public static final String PERFORMANCE = "Performance";
    public static final String CLOCK = "Clock";
    public static final String FLIP_BOARD = "Flip Board";

    public static final String HINT = "Hint";
    /**
     * Joined by a hyphen instead of a space.
     */
    public static final String PAWN_HAND = "Pawn-hand";
    public static final String NEXT_TACTIC = "Next Tactic";

    public static final String COMP_THINK = "Comp Think";

    public static final String RECENT_TACTIC_PROBLEM = "Recent Tactic Problem";
    public static final String TACTIC_FROM_HOME = "Tactic From Home";
    public static final String PUZZLE_PROBLEM = "Puzzle Problem";
    public static final String TACTIC = "Tactic";
    public static final String FROM_TACTICS = "From Tactics";
    public static final String TOURNAMENTS = "Tournaments";
    public static final String BOOK = "Book";

    public static final String WHAT_IS_CHESS_COM = "What is Chess.com";
    public static final String WATCH_TOP_GAME = "Watch Top Game";
    public static final String LIBRARY = "Library";
    public static final String FORUM = "Forum";

    /**
     * An underscore joins "Daily" to the rest of the name, unlike the spaced names around it.
     */
    public static final String DAILY_NEW_GAME = "Daily_New Game";

    /**
     * These five share the "AWG_" prefix followed by a spaced name; among the constants shown only
     * they start with it, so a prefix match on "AWG_" selects exactly this group.
     */
    public static final String AWG_PLAY_ONLINE = "AWG_Play Online";
    public static final String AWG_CHALLENGE_FRIEND = "AWG_Challenge Friend";
    public static final String AWG_TACTICS_AND_PUZZLE = "AWG_Tactics and Puzzle";
    public static final String AWG_LESSONS = "AWG_Lessons";
    public static final String AWG_VIDEOS = "AWG_Videos";

    public static final String NEW_TOPIC = "New Topic";
    public static final String TOP_ARTICLE = "Top Article";
    public static final String ARTICLE = "Article";

    /**
     * Lowercase and hyphenated, the only value in that style.
     */
    public static final String MOVE_BLOCKED_THREAD_DEBUG = "move-blocked-thread-debug";
    public static final String TACTICS = "Tactics";
    public static final String VIDEO_AD_TACTICS = "Video Ad - Tactics";
    public static final String TACTICS_LIMIT = "Tactics Limit";
    public static final String PLAY_OFFLINE_TACTIC = "Play offline Tactic";
}
