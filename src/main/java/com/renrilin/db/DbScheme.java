/*
 * Defines the schema behind the content provider: the authority and base URI, the table list, and
 * the CREATE TABLE text built from shared column strings. The lower-cased enum names serve as SQL
 * table names and URI path segments. DbOpenHelper runs CREATE_TABLES on creation and drops by
 * Tables on upgrade, while DbDataProvider matches URIs by Tables ordinals. Adding, removing or
 * reordering constants therefore touches all three.
 */
package com.renrilin.db;

import android.net.Uri;

/**
 * Names of the app's tables, their content URIs and the statements that create them. Each table
 * has an "_id" key; its other columns are the ones DbDataManager reads and writes. Numbers and
 * 0/1 flags are INTEGER columns, so a "?" argument given as a string still matches them.
 */
public class DbScheme {

    /**
     * Used both as DbDataProvider's UriMatcher authority and inside BASE_CONTENT_URI, so the two
     * stay in step.
     */
    public static final String PROVIDER_NAME = "com.renrilin.db.DbDataProvider";
    public static final String DATABASE_NAME = "renrilin.db";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);

    /**
     * Each table's name is its constant in lower case.
     */
    public enum Tables {
        /**
         * Ordinals double as DbDataProvider's URI codes, which stay distinct only while there are
         * fewer constants than its row offset of 1000.
         */
        DAILY_CURRENT_GAMES,
        DAILY_FINISHED_GAMES,
        FRIENDS,
        TACTICS_TRAINER,
        TACTICS_RATING_INFO,
        VIDEO_CATEGORIES,
        VIDEOS;

        public String getName() {
            // e.g. DAILY_CURRENT_GAMES gives daily_current_games, used as both the table name and
            // the URI path.
            return name().toLowerCase();
        }
    }

    /**
     * AUTOINCREMENT keeps SQLite from reusing _id values after deletes, so a row URI such as
     * .../friends/5 never comes to name a later row.
     */
    private static final String ID_KEY = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

    /**
     * The columns shared by current and finished games, as written by setValuesFromGameItem.
     */
    private static final String DAILY_GAME_COLUMNS = "user TEXT, id INTEGER, fen TEXT, "
            + "i_play_as INTEGER, game_type INTEGER, white_username TEXT, black_username TEXT, "
            + "white_rating INTEGER, black_rating INTEGER, white_chess_title TEXT, black_chess_title TEXT, "
            + "white_premium_status INTEGER, black_premium_status INTEGER, "
            + "white_user_country INTEGER, black_user_country INTEGER, white_avatar TEXT, black_avatar TEXT, "
            + "time_remaining INTEGER, timestamp INTEGER, game_start_time INTEGER, "
            + "last_move_from_square TEXT, last_move_to_square TEXT, game_name TEXT, "
            + "fen_start_position TEXT, move_list TEXT, has_new_message INTEGER, rated INTEGER, "
            + "days_per_move INTEGER, is_opponent_online INTEGER, is_opponent_on_vacation INTEGER, "
            + "is_tournament_game INTEGER, is_finished INTEGER, ";

    /**
     * CREATE TABLE statements, in the order of {@link Tables}.
     */
    public static final String[] CREATE_TABLES = {
            create(Tables.DAILY_CURRENT_GAMES, DAILY_GAME_COLUMNS
                    + "opponent_offered_draw INTEGER, is_my_turn INTEGER"),
            create(Tables.DAILY_FINISHED_GAMES, DAILY_GAME_COLUMNS
                    + "game_time_class TEXT, game_score INTEGER, result_message TEXT"),
            create(Tables.FRIENDS, "user TEXT, username TEXT, user_id INTEGER, location TEXT, "
                    + "country_id INTEGER, photo_url TEXT, is_opponent_online INTEGER, "
                    + "premium_status INTEGER, last_login_date INTEGER, chess_title TEXT"),
            create(Tables.TACTICS_TRAINER, "user TEXT, id INTEGER, fen TEXT, move_list TEXT, "
                    + "attempt_cnt INTEGER, passed_cnt INTEGER, is_my_turn INTEGER, rating INTEGER, "
                    + "avg_seconds INTEGER, seconds_spent INTEGER, stop INTEGER, completed INTEGER, "
                    + "hint_was_used INTEGER, was_showed INTEGER, is_retry INTEGER"),
            create(Tables.TACTICS_RATING_INFO, "user TEXT, id INTEGER, score TEXT, "
                    + "user_rating_change INTEGER, user_rating INTEGER, "
                    + "problem_rating_change INTEGER, problem_rating INTEGER"),
            create(Tables.VIDEO_CATEGORIES, "name TEXT, category_id INTEGER, display_order INTEGER"),
            create(Tables.VIDEOS, "title TEXT, description TEXT, category TEXT, category_id INTEGER, "
                    + "id INTEGER, skill_level TEXT, user_avatar TEXT, minutes INTEGER, "
                    + "view_count INTEGER, country_id INTEGER, comment_count INTEGER, "
                    + "create_date INTEGER, url TEXT, key_fen TEXT, web_url TEXT, username TEXT, "
                    + "first_name TEXT, last_name TEXT, chess_title TEXT")
    };

    /**
     * ID_KEY ends in a comma and goes first, so the column text must not end in one; e.g.
     * VIDEO_CATEGORIES gives CREATE TABLE video_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * name TEXT, category_id INTEGER, display_order INTEGER).
     */
    private static String create(Tables table, String columns) {
        return "CREATE TABLE " + table.getName() + " (" + ID_KEY + columns + ")";
    }

    /**
     * content://PROVIDER_NAME/table_name
     */
    public static Uri getUriForTable(Tables table) {
        // e.g. FRIENDS gives the table URI the provider matches to code 2; appending /7 to it
        // gives row code 1002.
        return Uri.withAppendedPath(BASE_CONTENT_URI, table.getName());
    }
}
