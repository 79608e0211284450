/*
 * Maps daily games, friends, tactics problems with their rating results, videos and video
 * categories to content-provider table rows and back, and supplies helpers that build selection
 * strings and arguments. Write methods build arguments whose order matches a SELECTION_* string,
 * query for rows with that key, fill a ContentValues and pass both to updateOrInsertValues, which
 * updates each matched row by _id or inserts one, then closes the cursor. Read methods query with
 * a null or partial projection and copy columns into a new data object through getString, getInt
 * and getLong. Booleans are stored as TRUE or FALSE ints and read back with a greater-than-zero
 * test. Sync helpers compare stored rows against a server list and delete rows missing from it.
 */
package com.renrilin.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renrilin.backend.entity.api.CommonFeedCategoryItem;
import com.renrilin.backend.entity.api.FriendsItem;
import com.renrilin.backend.entity.api.TacticProblemItem;
import com.renrilin.backend.entity.api.TacticRatingData;
import com.renrilin.backend.entity.api.TacticTrainerItem;
import com.renrilin.backend.entity.api.VideoSingleItem;
import com.renrilin.backend.entity.api.daily.DailyCurrentGameData;
import com.renrilin.backend.entity.api.daily.DailyFinishedGameData;
import com.renrilin.backend.entity.api.daily.DailyGameBaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * Every member is static, so the class is used without an instance and keeps no state between
 * calls.
 */
public class DbDataManager {

    /**
     * Integer encodings for boolean columns; getIntFromBoolean writes them, and readers treat any
     * stored value above zero as true.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;

    /**
     * String forms of TRUE and FALSE for use as selection arguments, which a ContentResolver takes
     * only as strings.
     */
    public static final String S_TRUE = "1";
    public static final String S_FALSE = "0";

    /**
     * Written to game_time_class by saveDailyFinishedGame for every finished daily game it stores.
     */
    public static final String CHESS_GAME_CLASS = "chess";

    /**
     * Fragments carry their own spaces so they can be joined directly; EQUALS_ARG_ evaluates to
     * "=?", NOT_EQUALS_ARG_ to "!=?" and MORE_EQUALS_ARG_ to " >=?".
     */
    public static final String AND_ = " AND ";
    public static final String OR_ = " OR ";
    public static final String LIKE_ = " LIKE ?";
    public static final String EQUALS_ = "=";
    public static final String MORE_ = " > ";
    public static final String EQUALS_ARG_ = EQUALS_ + "?";
    public static final String NOT_EQUALS_ARG_ = "!" + EQUALS_ + "?";
    public static final String MORE_EQUALS_ARG_ = " >" + EQUALS_ + "?";
    public static final String ASCEND = " ASC";
    public static final String DESCEND = " DESC";
    public static final String LIMIT_ = " LIMIT ";
    /**
     * Evaluates to "_id LIMIT 1" and is passed in the sort-order slot of queries, so a provider
     * that appends it after ORDER BY sorts by _id and returns at most one row, which is all the
     * existence checks need.
     */
    public static final String LIMIT_1 = "_id" + LIMIT_ + 1;
    public static final String COLLATE_NOCASE = " COLLATE NOCASE";
    public static final String NOT_EQUALS_ = "!" + EQUALS_;
    private static final String GROUP_BY = "GROUP BY";
    private static final String ORDER_BY = "ORDER BY";

    /**
     * Every projection here starts with _id; updateOrInsertValues reads _id from the lookup cursor
     * to address each row, so a projection used with it must keep that column.
     */
    public static final String [] PROJECTION_TITLE = new String[]{"_id", "title"};
    public static final String [] PROJECTION_ITEM_ID_AND_USER = new String[]{"_id", "id", "user"};
    public static final String [] PROJECTION_USER = new String[]{"_id", "user"};
    public static final String [] PROJECTION_GAME_ID = new String[]{"_id", "user", "id"};
    public static final String [] PROJECTION_USER_ID = new String[]{"_id", "user", "user_id"};
    /**
     * Column set for daily game lists; getDailyCurrentGameListFromCursor reads only columns
     * present here, so it works on a cursor built with this projection.
     */
    public static final String [] PROJECTION_DAILY_CURRENT_GAMES = {"_id", "user", "id",
            "fen", "i_play_as", "white_username", "black_username",
            "white_avatar", "black_avatar", "white_premium_status",
            "black_premium_status",
            "white_chess_title", "black_chess_title", "game_type",
            "is_my_turn", "timestamp", "opponent_offered_draw",
            "is_opponent_online", "has_new_message", "time_remaining",
            "is_tournament_game", "is_opponent_on_vacation",
            "last_move_from_square", "last_move_to_square"
    };
    public static final String [] PROJECTION_USER_AND_MY_TURN = new String[]{"_id", "user", "is_my_turn"};

    public static final String [] PROJECTION_FINISHED_GAMES = new String[]{"_id", "user", "id",
            "i_play_as", "game_type", "game_score", "white_username",
            "black_username", "white_avatar", "black_avatar", "white_rating",
            "black_rating", "white_chess_title", "black_chess_title",
            "is_opponent_online", "white_premium_status", "black_premium_status"};

    /**
     * Same columns as PROJECTION_FINISHED_GAMES plus game_time_class.
     */
    public static final String [] PROJECTION_LIVE_ARCHIVE_GAMES = new String[]{"_id", "user", "id",
            "i_play_as", "game_type", "game_score", "white_username",
            "black_username", "white_avatar", "black_avatar", "white_rating",
            "black_rating", "white_chess_title", "black_chess_title",
            "is_opponent_online", "white_premium_status", "black_premium_status", "game_time_class"};
    public static final String [] PROJECTION_V_CATEGORY_ID = new String[]{"_id", "category_id"};
    public static final String [] PROJECTION_ITEM_ID = new String[]{"_id", "id"};

    public static final String [] PROJECTION_CREATE_DATE_AND_USER = new String[]{"_id", "create_date", "username"};

    public static final String [] PROJECTION_ID_USER_CREATE_DATE = new String[]{"_id", "id",
            "user", "create_date"};
    public static final String [] PROJECTION_USER_AND_USERNAME = new String[]{"_id", "user", "username"};

    public static final String [] PROJECTION_GRAPH_RECORD = new String[]{"_id", "timestamp", "game_type",
            "user"};

    public static final String [] PROJECTION_GRAPH_LESSONS_RECORD = new String[]{"_id", "timestamp",
            "user"};

    public static final String [] PROJECTION_PARENT_ID_AND_ITEM_ID = new String[]{"_id", "parent_id",
            "id"};
    public static final String [] PROJECTION_TIMESTAMP_AND_USER = new String[]{"_id", "timestamp", "user"};
    public static final String [] PROJECTION_USER_AND_ACCOUNT_TYPE = new String[]{"_id", "user", "account_type"};
    public static final String [] PROJECTION_USER_NAME_AND_PHOTO = new String[]{"_id", "user", "username",
            "photo_url"};

    /**
     * Selection strings are built once at class load; each column becomes "column=?" joined by "
     * AND ", so SELECTION_USER_AND_ID is "user=? AND id=?" and needs arguments in the order user,
     * id, while SELECTION_ITEM_ID_AND_USER needs id first, then user.
     */
    public static String SELECTION_ITEM_ID_AND_USER = concatArguments("id", "user");
    public static String SELECTION_USER = concatArguments("user");
    public static String SELECTION_ID = concatArguments("_id");
    public static String SELECTION_USER_AND_ID = concatArguments("user", "id");
    public static String SELECTION_USER_AND_USER_ID = concatArguments("user", "user_id");
    public static String SELECTION_USER_TURN = concatArguments("user", "is_my_turn");
    public static String SELECTION_USER_PLAYS_BLACK = concatArguments("user", "black_username");
    public static String SELECTION_TITLE = concatArguments("title");
    public static String SELECTION_CATEGORY_ID = concatArguments("category_id");
    public static String SELECTION_PARENT_ID = concatArguments("parent_id");
    public static String SELECTION_CATEGORY_ID_AND_USER = concatArguments("category_id", "user");
    public static String SELECTION_CATEGORY = concatArguments("category");
    public static String SELECTION_ITEM_ID = concatArguments("id");

    public static String SELECTION_CREATE_DATE_AND_USER = concatArguments("create_date", "username");

    public static String SELECTION_ID_USER_CREATE_DATE = concatArguments("id", "user",
            "create_date");
    public static String SELECTION_USER_AND_USERNAME = concatArguments("user", "username");

    /**
     * Gives "timestamp=? AND game_type=? AND user=?", an exact timestamp match, unlike
     * createSelectionForTimestampAndUserGameType, which uses >= on the timestamp.
     */
    public static String SELECTION_GRAPH_RECORD = concatArguments("timestamp", "game_type", "user");

    public static String SELECTION_GAME_TYPE_AND_USER = concatArguments("game_type", "user");

    public static String SELECTION_TIMESTAMP_AND_USER = concatArguments("timestamp", "user");

    public static String SELECTION_PARENT_ID_AND_ITEM_ID = concatArguments("parent_id", "id");
    public static String SELECTION_USER_AND_CATEGORY = concatArguments("user", "category");

    public static final String [] PROJECTION_COMPUTER_ANALYSIS = new String [] {"_id", "user",
            "id", "game_type", "analysis_time"};

    /**
     * Gives "user=? AND id=? AND game_type=? AND analysis_time=?"; arguments must follow that
     * order.
     */
    public static String SELECTION_COMPUTER_ANALYSIS = concatArguments("user", "id",
            "game_type", "analysis_time");


    /**
     * Builds an AND-joined equality selection. The separator is empty for the first column and "
     * AND " afterwards, so ("a", "b") gives "a=? AND b=?", a single column gives "a=?", and no
     * columns give an empty string.
     */
    public static String concatArguments(String ... args){
        StringBuilder sb = new StringBuilder();
        String separator = "";
        for(String selectionArg : args){

            sb.append(separator);
            sb.append(selectionArg);
            sb.append(EQUALS_ARG_);

            separator = AND_;
        }
        return sb.toString();
    }

    /**
     *
     * Uses for <b>OR</b> statement
     *
    */
    public static String concatLikeArguments(String ... args){
        // Same loop as concatArguments, but each column gets " LIKE ?" and the joiner is " OR ":
        // ("title", "name") gives "title LIKE ? OR name LIKE ?". Each placeholder pairs with a
        // pattern from anyLikeMatch, startLikeMatch or endLikeMatch.
        StringBuilder sb = new StringBuilder();
        String separator = "";
        for(String selectionArg : args){

            sb.append(separator);
            sb.append(selectionArg);
            sb.append(LIKE_);

            separator = OR_;
        }
        return sb.toString();
    }

    /**
     * Builds a comparison with no placeholder, e.g. ("is_my_turn", S_TRUE) gives "is_my_turn=1";
     * the right side enters the SQL text unchanged rather than as a bound argument.
     */
    public static String concatEquals(String s1, String s2){
        return s1 + EQUALS_ + s2;
    }

    public static String concatNotEquals(String s1, String s2){ return s1 + NOT_EQUALS_ + s2; }

    /**
     * Gives "timestamp >=? AND user=?"; arguments go lowest timestamp first, then user.
     */
    public static String createSelectionForTimestampAndUser(){
        return "timestamp" + MORE_EQUALS_ARG_ + AND_ + SELECTION_USER;
    }

    /**
     * Gives "game_type=? AND user=? AND timestamp >=?"; arguments go game type, user, then lowest
     * timestamp.
     */
    public static String createSelectionForTimestampAndUserGameType(){
        return SELECTION_GAME_TYPE_AND_USER + AND_ + "timestamp" + MORE_EQUALS_ARG_;
    }

    /**
     * Contains pattern: anyLikeMatch("e4") gives "%e4%"; startLikeMatch("e4") gives "%e4",
     * matching values that end in e4, and endLikeMatch("e4") gives "e4%", matching values that
     * begin with e4.
     */
    public static String anyLikeMatch(String key){
        return "%" + key + "%";
    }

    public static String startLikeMatch(String key){
        return "%" + key;
    }

    public static String endLikeMatch(String key){
        return key + "%";
    }

    /**
     * Runs the query described by a QueryParams bundle; ContentResolver.query can return null, so
     * callers check before moving the cursor.
     */
    public static Cursor query(ContentResolver contentResolver, QueryParams params) {
        return contentResolver.query(params.getUri(), params.getProjection(), params.getSelection(), params.getArguments(), params.getOrder());
    }

    /**
     * Returns the varargs array itself, so callers can write getArguments(user, id) wherever a
     * String[] of selection arguments is expected.
     */
    public static String []getArguments(String ... args){
        return args;
    }

    /**
     * Checks current daily games first and queries finished games only when none were found, so
     * one row in either table makes the result true.
     */
    public static boolean haveSavedAnyDailyGame(ContentResolver contentResolver, String user){
        boolean isHave = false;

        String [] arguments = getArguments(user);
        Cursor cursor  = contentResolver.query(DbScheme.getUriForTable(DbScheme.Tables.DAILY_CURRENT_GAMES), PROJECTION_USER,
                SELECTION_USER, arguments, LIMIT_1);
        if(cursor != null && cursor.moveToFirst()){
            isHave = true;
        }
        if(cursor != null) {
            cursor.close();
        }
        // Skipped when a current game was already found, so a hit in the first table costs a
        // single query.
        if(!isHave){

            cursor  = contentResolver.query(DbScheme.getUriForTable(DbScheme.Tables.DAILY_FINISHED_GAMES), PROJECTION_USER,
                    SELECTION_USER, arguments, LIMIT_1);
            if(cursor != null && cursor.moveToFirst()){
                isHave = true;
            }
        }
        if(cursor != null) {
            cursor.close();
        }


        return isHave;
    }

    /**
     * Existence test on finished daily games only, limited to one row by LIMIT_1.
     */
    public static boolean haveSavedDailyFinishedGame(ContentResolver contentResolver, String user){
        boolean isHave = false;

        String [] arguments = getArguments(user);
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.DAILY_FINISHED_GAMES);
        Cursor cursor  = contentResolver.query(uri, PROJECTION_USER,
                SELECTION_USER, arguments, LIMIT_1);
        if(cursor != null && cursor.moveToFirst()){
            isHave = true;
        }
        if(cursor != null) {
            cursor.close();
        }
        return isHave;
    }

    /**
     * Syncs the stored current daily games of user with the server list by running the shared
     * routine on the current-games table.
     */
    public static void checkAndDeleteNonExistCurrentGames(ContentResolver contentResolver, List<DailyCurrentGameData> savedGamesListFromServer,
                                                          String user){

        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.DAILY_CURRENT_GAMES);
        checkAndDeleteNonExistGames(contentResolver, savedGamesListFromServer, user, uri);
    }

    /**
     * Reads stored game ids for user and deletes rows whose id is absent from the server list. The
     * pass runs only when at least one row is stored and the stored count differs from the list
     * size; with equal counts nothing is compared or deleted. Example: stored ids 5, 7, 9 and
     * server ids 5, 9 give 3 versus 2, so id 7 is collected and deleted with
     * SELECTION_USER_AND_ID.
     */
    private static void checkAndDeleteNonExistGames(ContentResolver contentResolver, List<? extends DailyGameBaseData> savedGamesListFromServer,
                                                    String user, Uri uri) {
        String [] arguments = getArguments(user);
        Cursor cursor  = contentResolver.query(uri, PROJECTION_GAME_ID,
                SELECTION_USER, arguments, null);
        if(cursor != null && cursor.moveToFirst() && cursor.getCount() != savedGamesListFromServer.size()){
            // An empty server list with stored rows removes every row of user in one delete
            // instead of one delete per id.
            if(savedGamesListFromServer.size() == 0){
                contentResolver.delete(uri, SELECTION_USER, arguments);//must clean all
            }else {
                // The array is sized from getCount and filled by the do-while, which starts on the
                // row that moveToFirst already selected.
                long[] savedGamesIds = new long[cursor.getCount()];
                int i = 0;
                do {
                    // Reads the game id column, not _id, because it is compared with getGameId of
                    // the server items.
                    savedGamesIds[i++] = getLong(cursor, "id");
                } while (cursor.moveToNext());
                List<Long> notExistIds = new ArrayList<>();
                // Scans the whole server list for each stored id, so the work grows with stored
                // count times list size.
                for (long id : savedGamesIds) {
                    boolean isExist = false;
                    for (DailyGameBaseData listCurrentItem : savedGamesListFromServer) {
                        if (listCurrentItem.getGameId() == id) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        notExistIds.add(id);
                    }
                }
                if (notExistIds.size() > 0) {
                    for (Long id : notExistIds) {
                        // Arguments follow SELECTION_USER_AND_ID: user first, then the id as a
                        // string.
                        contentResolver.delete(uri, SELECTION_USER_AND_ID, getArguments(user, String.valueOf(id)));
                    }
                }
            }
        }
        if(cursor != null){
            cursor.close();
        }
    }


    /**
     * Same sync as checkAndDeleteNonExistGames, applied to FRIENDS and keyed by user_id: it runs
     * only when the stored and server counts differ, clears all rows of user when the list is
     * empty, and otherwise deletes each stored friend whose user_id has no match in the list.
     */
    public static void checkAndDeleteNonExistFriends(ContentResolver contentResolver, List<FriendsItem.Data> savedFriendListFromServer,
                                                          String user){
        String [] arguments = getArguments(user);
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.FRIENDS);
        Cursor cursor  = contentResolver.query(uri, PROJECTION_USER_ID,
                SELECTION_USER, arguments, null);
        if(cursor != null && cursor.moveToFirst() && cursor.getCount() != savedFriendListFromServer.size()){
            if(savedFriendListFromServer.size() == 0){
                contentResolver.delete(uri, SELECTION_USER, arguments);//must clean all
            }else{
                long [] savedFriendIds = new long[cursor.getCount()];
                int i = 0;
                do {
                    // Reads user_id rather than _id because it is compared with getUserId of the
                    // server items.
                    savedFriendIds[i++] = getLong(cursor, "user_id");
                } while (cursor.moveToNext());
                List<Long> notExistIds = new ArrayList<>();
                for(long id : savedFriendIds){
                    boolean isExist = false;
                    for(FriendsItem.Data listCurrentItem : savedFriendListFromServer){
                        if(listCurrentItem.getUserId() == id){
                            isExist = true;
                            break;
                        }
                    }
                    if(!isExist){
                        notExistIds.add(id);
                    }
                }
                if(notExistIds.size() > 0){
                    for(Long id : notExistIds){
                        contentResolver.delete(uri, SELECTION_USER_AND_USER_ID, getArguments(user, String.valueOf(id)));
                    }
                }
            }
        }
        if(cursor != null){
            cursor.close();
        }
    }

    /**
     * True when FRIENDS holds at least one row for user; moveToFirst returns false on an empty
     * cursor.
     */
    public static boolean haveSavedFriends(ContentResolver contentResolver, String user) {

        boolean isHave = false;
        String [] arguments = getArguments(user);
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.FRIENDS);
        Cursor cursor  = contentResolver.query(uri, PROJECTION_USER,
                SELECTION_USER, arguments, LIMIT_1);
        if(cursor != null){
            isHave= cursor.moveToFirst();
            cursor.close();
        }
        return isHave;
    }

    /**
     * The query comes from DbHelper.getFriendByUsername; the result is true when it returns any
     * row.
     */
    public static boolean isFriend(ContentResolver contentResolver, String authUser, String username) {
        Cursor cursor = query(contentResolver, DbHelper.getFriendByUsername(authUser, username));
        boolean isFriend = false;
        if(cursor != null){
            isFriend = cursor.moveToFirst();
            cursor.close();
        }
        return isFriend;
    }

    /**
     * Upserts one friend row keyed by user and user_id; the lookup cursor is handed to
     * updateOrInsertValues, which closes it.
     */
    public static void saveFriendToDB(ContentResolver contentResolver, String user, FriendsItem.Data item){
        // item.getUserId() + "" turns the numeric id into the string selection argument.
        String [] arguments = getArguments(user, item.getUserId() + "");
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.FRIENDS);
        Cursor cursor = contentResolver.query(uri, PROJECTION_USER_ID,
                SELECTION_USER_AND_USER_ID, arguments, null);
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("username", item.getUsername());
        values.put("user_id", item.getUserId());
        values.put("location", item.getLocation());
        values.put("country_id", item.getCountryId());
        values.put("photo_url", item.getAvatarUrl());
        // Stored as 1 or 0 and read back in getFriendFromDB with a greater-than-zero test.
        values.put("is_opponent_online", getIntFromBoolean(item.isOnline()));
        values.put("premium_status", item.getPremiumStatus());
        values.put("last_login_date", item.getLastLoginDate());
        values.put("chess_title", item.getChessTitle());
        updateOrInsertValues(contentResolver, cursor, uri, values);

    }

    /**
     * Loads the friend row for user and friendID with all columns (null projection) into a new
     * FriendsItem.Data, reading only the first matching row; returns null when no row matches.
     */
    public static FriendsItem.Data getFriendFromDB(ContentResolver contentResolver, String user, long friendID){
        FriendsItem.Data data = null;

        String [] arguments = getArguments(user, String.valueOf(friendID));
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.FRIENDS);
        Cursor cursor  = contentResolver.query(uri, null,
                SELECTION_USER_AND_USER_ID, arguments, null);

        // The data object is created only when a row exists, and the cursor is closed on both
        // branches.
        if(cursor != null && cursor.moveToFirst()){
            data = new FriendsItem.Data();
            data.setUsername(getString(cursor, "username"));
            data.setUserId(getLong(cursor, "user_id"));
            data.setLocation(getString(cursor, "location"));
            data.setCountryId(getInt(cursor, "country_id"));
            data.setAvatarUrl(getString(cursor, "photo_url"));
            data.setOnline(getInt(cursor, "is_opponent_online") > 0);
            data.setPremiumStatus(getInt(cursor, "premium_status"));
            data.setLastLoginDate(getLong(cursor, "last_login_date"));
            data.setChessTitle(getString(cursor, "chess_title"));
            cursor.close();
        }else if(cursor != null){
            cursor.close();
        }
        return data;
    }

    /**
     * Removes the friend rows of user with the given user_id.
     */
    public static void deleteFriend(ContentResolver contentResolver, String user, long friendID) {
        String [] arguments = getArguments(user, String.valueOf(friendID));
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.FRIENDS);
        contentResolver.delete(uri, SELECTION_USER_AND_USER_ID, arguments);
    }

    /**
     * Removes friend rows of user by username instead of numeric id; arguments match
     * SELECTION_USER_AND_USERNAME.
     */
    public static void deleteFriend(ContentResolver contentResolver, String user, String username) {
        String [] arguments = getArguments(user, username);
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.FRIENDS);
        contentResolver.delete(uri, SELECTION_USER_AND_USERNAME, arguments);
    }

    /**
     * True when TACTICS_TRAINER holds at least one row for user.
     */
    public static boolean haveSavedTacticGame(Context context, String user){
        boolean isHave = false;
        ContentResolver contentResolver = context.getContentResolver();
        String [] arguments = getArguments(user);
        Cursor cursor  = contentResolver.query(DbScheme.getUriForTable(DbScheme.Tables.TACTICS_TRAINER), PROJECTION_USER,
                SELECTION_USER, arguments, LIMIT_1);
        if(cursor != null && cursor.moveToFirst()){
            isHave = true;
        }
        if(cursor != null) {
            cursor.close();
        }
        return isHave;
    }

    /**
     * Stamps user on the trainer data, upserts its tactics problem keyed by problem id and user,
     * then upserts rating info when present. Always returns 0.
     */
    public static int saveTacticTrainerToDb(ContentResolver contentResolver, TacticTrainerItem.Data tacticTrainerData, String user){
        tacticTrainerData.setUser(user);
        // Order id, then user, matches SELECTION_ITEM_ID_AND_USER.
        String [] arguments = getArguments(String.valueOf(tacticTrainerData.getTacticsProblem().getId()), user);
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.TACTICS_TRAINER);
        Cursor cursor  = contentResolver.query(uri, PROJECTION_ITEM_ID_AND_USER,
                SELECTION_ITEM_ID_AND_USER, arguments, null);

        // Values come from the tactics problem alone; the rating info goes to its own table below.
        ContentValues values = putTacticProblemToValues(tacticTrainerData.getTacticsProblem());
        updateOrInsertValues(contentResolver, cursor, uri, values);

        TacticRatingData ratingInfo = tacticTrainerData.getRatingInfo();
        if(ratingInfo != null){
            // Rating info takes the trainer's user and id before saving, since
            // saveTacticRatingInfoToDb keys its lookup on those two values.
            ratingInfo.setUser(tacticTrainerData.getUser());
            ratingInfo.setId(tacticTrainerData.getId());
            saveTacticRatingInfoToDb(contentResolver, ratingInfo);
        }
        return 0;
    }

    /**
     * Builds trainer data from the first row the provider returns for user, with no sort order
     * given, then attaches rating info looked up by that problem's id and user; returns null when
     * no row exists.
     */
    public static TacticTrainerItem.Data getLastTacticTrainerFromDb(Context context, String user) {
        TacticTrainerItem.Data data = null;
        ContentResolver contentResolver = context.getContentResolver();
        String [] arguments = getArguments(user);
        Cursor cursor  = contentResolver.query(DbScheme.getUriForTable(DbScheme.Tables.TACTICS_TRAINER), null,
                SELECTION_USER, arguments, null);
        if(cursor != null && cursor.moveToFirst()){
            data = new TacticTrainerItem.Data();
            TacticProblemItem.Data tacticProblem = getTacticProblemItemFromCursor(cursor);
            data.setTacticsProblem(tacticProblem);
            // The cursor is closed before the rating lookup opens a second query.
            cursor.close();

            TacticRatingData ratingData = getTacticRatingInfoFromDb(context, tacticProblem.getId(), user);
            data.setRatingInfo(ratingData);
        }else if(cursor != null){
            cursor.close();
        }
        return data;
    }

    /**
     * Upserts the rating row keyed by its id and user.
     */
    private static void saveTacticRatingInfoToDb(ContentResolver contentResolver, TacticRatingData ratingData){
        String [] arguments = getArguments(String.valueOf(ratingData.getId()), ratingData.getUser());
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.TACTICS_RATING_INFO);
        Cursor cursor  = contentResolver.query(uri, null, SELECTION_ITEM_ID_AND_USER, arguments, null);

        ContentValues values = putTacticRatingInfoToValues(ratingData);
        updateOrInsertValues(contentResolver, cursor, uri, values);
    }

    /**
     * Reads rating info for one problem id and user, or returns null when none is stored.
     */
    private static TacticRatingData getTacticRatingInfoFromDb(Context context, long tacticProblemId, String user) {
        TacticRatingData data = null;
        ContentResolver contentResolver = context.getContentResolver();
        String [] arguments = getArguments(String.valueOf(tacticProblemId), user);
        Cursor cursor  = contentResolver.query(DbScheme.getUriForTable(DbScheme.Tables.TACTICS_RATING_INFO), null,
                SELECTION_ITEM_ID_AND_USER, arguments, null);
        if(cursor != null && cursor.moveToFirst()){
            data = getTacticResultItemFromCursor(cursor);
            cursor.close();
        }else if(cursor != null){
            cursor.close();
        }
        return data;
    }

    /**
     * Column mapping for tactics problems; getTacticProblemItemFromCursor reads the same column
     * names back, so a column added here needs a matching read there. move_list is written from
     * getCleanMoveString and read back through setMoveList, and is_my_turn holds isUserMoveFirst.
     */
    public static ContentValues putTacticProblemToValues(TacticProblemItem.Data item){
        ContentValues values = new ContentValues();

        values.put("user", item.getUser());
        values.put("id", item.getId());
        values.put("fen", item.getInitialFen());
        values.put("move_list", item.getCleanMoveString());
        values.put("attempt_cnt", item.getAttemptCnt());
        values.put("passed_cnt", item.getPassedCnt());
        values.put("is_my_turn", getIntFromBoolean(item.isUserMoveFirst()));
        values.put("rating", item.getRating());
        values.put("avg_seconds", item.getAvgSeconds());

        values.put("seconds_spent", item.getSecondsSpent());

        values.put("stop", getIntFromBoolean(item.isStop()));
        values.put("completed", getIntFromBoolean(item.isCompleted()));
        values.put("hint_was_used", getIntFromBoolean(item.hintWasUsed()));
        values.put("was_showed", getIntFromBoolean(item.isAnswerWasShowed()));
        values.put("is_retry", getIntFromBoolean(item.isRetry()));

        return values;
    }

    /**
     * Reads the cursor's current row; the caller positions the cursor and keeps ownership of it.
     * Each flag is true for any stored value above zero.
     */
    public static TacticProblemItem.Data getTacticProblemItemFromCursor(Cursor cursor){
        TacticProblemItem.Data data = new TacticProblemItem.Data();
        data.setId(getLong(cursor, "id"));
        data.setUser(getString(cursor, "user"));
        data.setFen(getString(cursor, "fen"));
        data.setMoveList(getString(cursor, "move_list"));
        data.setAttemptCnt(getInt(cursor, "attempt_cnt"));
        data.setPassedCnt(getInt(cursor, "passed_cnt"));
        data.setIsUserMoveFirst(getInt(cursor, "is_my_turn") > 0);
        data.setRating(getInt(cursor, "rating"));
        data.setAvgSeconds(getInt(cursor, "avg_seconds"));

        data.setSecondsSpent(getInt(cursor, "seconds_spent"));

        data.setStop(getInt(cursor, "stop") > 0);
        data.setCompleted(getInt(cursor, "completed") > 0);
        data.setHintWasUsed(getInt(cursor, "hint_was_used") > 0);
        data.setAnswerWasShowed(getInt(cursor, "was_showed") > 0);
        data.setRetry(getInt(cursor, "is_retry") > 0);
        return data;
    }

    /**
     * Mapping for rating results; score is written from getScoreStr and read back as a string
     * through setScore.
     */
    public static ContentValues putTacticRatingInfoToValues(TacticRatingData ratingData){
        ContentValues values = new ContentValues();
        values.put("user", ratingData.getUser());
        values.put("id", ratingData.getId());
        values.put("score", ratingData.getScoreStr());
        values.put("user_rating_change", ratingData.getUserRatingChange());
        values.put("user_rating", ratingData.getUserRating());
        values.put("problem_rating_change", ratingData.getProblemRatingChange());
        values.put("problem_rating", ratingData.getProblemRating());
        return values;
    }

    /**
     * Reads one TACTICS_RATING_INFO row at the cursor's current position.
     */
    public static TacticRatingData getTacticResultItemFromCursor(Cursor cursor){
        TacticRatingData data = new TacticRatingData();
        data.setUser(getString(cursor, "user"));
        data.setId(getLong(cursor, "id"));
        data.setScore(getString(cursor, "score"));
        data.setUserRatingChange(getInt(cursor, "user_rating_change"));
        data.setUserRating(getInt(cursor, "user_rating"));
        data.setProblemRatingChange(getInt(cursor, "problem_rating_change"));
        data.setProblemRating(getInt(cursor, "problem_rating"));
        return data;
    }

    /**
     * Upserts a finished daily game keyed by user and game id. Shared game columns go in first,
     * then finished-game fields; is_finished is always TRUE and game_time_class always
     * CHESS_GAME_CLASS.
     */
    public static void saveDailyFinishedGame(ContentResolver contentResolver, DailyFinishedGameData item, String user){
        String [] arguments = getArguments(user, String.valueOf(item.getGameId()));
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.DAILY_FINISHED_GAMES);
        Cursor cursor = contentResolver.query(uri, PROJECTION_GAME_ID,
                SELECTION_USER_AND_ID, arguments, null);
        ContentValues values = new ContentValues();
        setValuesFromGameItem(values ,item);
        values.put("game_time_class", CHESS_GAME_CLASS);
        values.put("is_finished", TRUE);
        values.put("user", user);
        values.put("game_score", item.getGameScore());
        values.put("result_message", item.getResultMessage());
        // Runs after setValuesFromGameItem so that, when i_play_as is 0, the derived side replaces
        // the 0 already put into values.
        updateUserColor(item, user, values);
        updateOrInsertValues(contentResolver, cursor, uri, values);

    }

    /**
     * Returns the finished game of user with gameId, read with all columns, or null when none is
     * stored.
     */
    public static DailyFinishedGameData getDailyFinishedGame(ContentResolver contentResolver, String user, long gameId) {
        DailyFinishedGameData dailyFinishedGame = null;
        String [] arguments = getArguments(user, String.valueOf(gameId));
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.DAILY_FINISHED_GAMES);
        Cursor cursor  = contentResolver.query(uri, null, SELECTION_USER_AND_ID, arguments, null);
        if(cursor != null && cursor.moveToFirst()){
            dailyFinishedGame = getDailyFinishedGameFromCursor(cursor);
        }
        if(cursor != null) {
            cursor.close();
        }
        return dailyFinishedGame;
    }

    /**
     * Fills the shared game fields first, then the finished-only score and result message.
     */
    public static DailyFinishedGameData getDailyFinishedGameFromCursor(Cursor cursor){
        DailyFinishedGameData finishedData = new DailyFinishedGameData();
        getDailyGameFromCursor(finishedData, cursor);
        finishedData.setGameScore(getInt(cursor, "game_score"));
        finishedData.setResultMessage(getString(cursor, "result_message"));
        return finishedData;
    }

    /**
     * Upserts a current daily game keyed by user and game id.
     */
    public static void saveDailyCurrentGame(ContentResolver contentResolver, DailyCurrentGameData gameData, String user){
        String [] arguments = getArguments(user, String.valueOf(gameData.getGameId()));
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.DAILY_CURRENT_GAMES);
        Cursor cursor = contentResolver.query(uri, PROJECTION_GAME_ID,
                SELECTION_USER_AND_ID, arguments, null);
        ContentValues values = putDailyGameCurrentItemToValues(gameData, user);
        updateOrInsertValues(contentResolver, cursor, uri, values);
    }

    /**
     * Builds current-game values: shared game columns, then is_finished from the item, draw offer
     * and turn flag, and last the derived side when it was unset.
     */
    public static ContentValues putDailyGameCurrentItemToValues(DailyCurrentGameData item, String user){
        ContentValues values = new ContentValues();
        setValuesFromGameItem(values, item);
        values.put("is_finished", getIntFromBoolean(item.isFinished()));
        values.put("user", user);
        values.put("opponent_offered_draw", item.getDrawOffered());
        values.put("is_my_turn", getIntFromBoolean(item.isMyTurn()));
        updateUserColor(item, user, values);
        return values;
    }

    /**
     * Arguments go id first, then user, to match SELECTION_ITEM_ID_AND_USER.
     */
    public static void deleteCurrentDailyGame(ContentResolver contentResolver, String user, long gameId){
        String [] arguments = getArguments(gameId + "", user);
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.DAILY_CURRENT_GAMES);
        contentResolver.delete(uri, SELECTION_ITEM_ID_AND_USER, arguments);
    }

    /**
     * If the side is not set yet (0), marks it as black (2) when the user is the black player, otherwise white (1).
     */
    private static void updateUserColor(DailyGameBaseData item, String user, ContentValues values) {
        // Changes the item as well as values, so the caller's object carries the derived side
        // afterwards. When i_play_as is already nonzero, neither the item nor values are touched
        // here.
        if(item.getIPlayAs() == 0){
            if(item.getBlackUsername().equals(user)){
                item.setIPlayAs(2);
            }else{
                item.setIPlayAs(1);
            }
            values.put("i_play_as", item.getIPlayAs());
        }
    }



    /**
     * Computes a CRC32 checksum over each value's string form, in the order valueSet yields
     * entries. A null value is replaced by its key name, so a null still changes the checksum;
     * keys of non-null values are not hashed. getBytes uses the platform default charset, and the
     * 32-bit result is returned in a long.
     */
    public static long getContentValuesHash(ContentValues values){

        CRC32 crc32 = new CRC32();

        Set<Map.Entry<String, Object>> set = values.valueSet();
        for(Map.Entry<String, Object> entry : set){
            String key = entry.getKey();
            Object value = entry.getValue();
            if(value == null){
                value = String.valueOf(key);
            }
            byte [] bytes = value.toString().getBytes();
            crc32.update(bytes);
        }

        return crc32.getValue();
    }

    /**
     * Writes the columns shared by current and finished daily games; getDailyGameFromCursor reads
     * each of them back. i_play_as may be 0 here and then be replaced by updateUserColor.
     */
    public static void setValuesFromGameItem(ContentValues values, DailyGameBaseData item){
        values.put("id", item.getGameId());
        values.put("fen", item.getFen());
        values.put("i_play_as", item.getIPlayAs());
        values.put("game_type", item.getGameType());
        values.put("white_username", item.getWhiteUsername());
        values.put("black_username", item.getBlackUsername());
        values.put("white_rating", item.getWhiteRating());
        values.put("black_rating", item.getBlackRating());
        values.put("white_chess_title", item.getWhiteChessTitle());
        values.put("black_chess_title", item.getBlackChessTitle());
        values.put("white_premium_status", item.getWhitePremiumStatus());
        values.put("black_premium_status", item.getBlackPremiumStatus());
        values.put("white_user_country", item.getWhiteUserCountry());
        values.put("black_user_country", item.getBlackUserCountry());
        values.put("white_avatar", item.getWhiteAvatar());
        values.put("black_avatar", item.getBlackAvatar());
        values.put("time_remaining", item.getTimeRemaining());
        values.put("timestamp", item.getTimestamp());
        values.put("game_start_time", item.getGameStartTime());
        values.put("last_move_from_square", item.getLastMoveFromSquare());
        values.put("last_move_to_square", item.getLastMoveToSquare());
        values.put("game_name", item.getName());
        values.put("fen_start_position", item.getStartingFenPosition());
        values.put("move_list", item.getMoveList());
        values.put("has_new_message", getIntFromBoolean(item.hasNewMessage()));
        values.put("rated", getIntFromBoolean(item.isRated()));
        values.put("days_per_move", item.getDaysPerMove());
        values.put("is_opponent_online", getIntFromBoolean(item.isOpponentOnline()));
        values.put("is_opponent_on_vacation", getIntFromBoolean(item.isOpponentOnVacation()));
        values.put("is_tournament_game", getIntFromBoolean(item.isTournamentGame()));
    }

    /**
     * Maps true to TRUE (1) and false to FALSE (0).
     */
    private static int getIntFromBoolean(boolean b) {
        return b ? TRUE : FALSE;
    }

    /**
     * Full read: shared game columns plus draw offer and turn flag, so the cursor needs all those
     * columns, such as one queried with a null projection.
     */
    public static DailyCurrentGameData getDailyCurrentGameFromCursor(Cursor cursor){
        DailyCurrentGameData currentData = new DailyCurrentGameData();
        getDailyGameFromCursor(currentData, cursor);
        currentData.setDrawOffered(getInt(cursor, "opponent_offered_draw"));
        currentData.setMyTurn(getInt(cursor, "is_my_turn") > 0);
        return currentData;
    }

    /**
     * The query comes from DbHelper.getDailyGame; returns the first row as a current game, or null
     * when there is none.
     */
    public static DailyCurrentGameData getDailyCurrentGame(ContentResolver contentResolver, String user, long gameId) {
        DailyCurrentGameData dailyGame = null;
        Cursor cursor = query(contentResolver, DbHelper.getDailyGame(gameId, user));
        if(cursor != null && cursor.moveToFirst()){
            dailyGame = getDailyCurrentGameFromCursor(cursor);
        }
        if(cursor != null) {
            cursor.close();
        }
        return dailyGame;
    }
    /**
     * Light read for lists using only columns in PROJECTION_DAILY_CURRENT_GAMES; fields it does
     * not read keep the defaults of a new DailyCurrentGameData.
     */
    public static DailyCurrentGameData getDailyCurrentGameListFromCursor(Cursor cursor){
        DailyCurrentGameData gameData = new DailyCurrentGameData();
        gameData.setGameId(getLong(cursor, "id"));
        gameData.setWhiteUsername(getString(cursor, "white_username"));
        gameData.setBlackUsername(getString(cursor, "black_username"));
        gameData.setWhiteAvatar(getString(cursor, "white_avatar"));
        gameData.setBlackAvatar(getString(cursor, "black_avatar"));
        gameData.setIPlayAs(getInt(cursor, "i_play_as"));
        gameData.setGameType(getInt(cursor, "game_type"));
        gameData.setMyTurn(getInt(cursor, "is_my_turn") > 0);
        gameData.setTimestamp(getLong(cursor, "timestamp"));
        gameData.setDrawOffered(getInt(cursor, "opponent_offered_draw"));
        gameData.setHasNewMessage(getInt(cursor, "has_new_message") > 0);
        gameData.setTimeRemaining(getLong(cursor, "time_remaining"));
        return gameData;
    }

    /**
     * Copies the shared game columns from the current row into data, which the caller has already
     * created as a current or finished game object. Every named column must be in the cursor's
     * projection.
     */
    private static void getDailyGameFromCursor(DailyGameBaseData data, Cursor cursor) {

        data.setGameId(getLong(cursor, "id"));
        data.setFen(getString(cursor, "fen"));
        data.setIPlayAs(getInt(cursor, "i_play_as"));
        data.setLastMoveFromSquare(getString(cursor, "last_move_from_square"));
        data.setLastMoveToSquare(getString(cursor, "last_move_to_square"));
        data.setGameType(getInt(cursor, "game_type"));
        data.setTimestamp(getLong(cursor, "timestamp"));
        data.setGameStartTime(getLong(cursor, "game_start_time"));
        data.setName(getString(cursor, "game_name"));
        data.setWhiteUsername(getString(cursor, "white_username"));
        data.setBlackUsername(getString(cursor, "black_username"));
        data.setWhitePremiumStatus(getInt(cursor, "white_premium_status"));
        data.setBlackPremiumStatus(getInt(cursor, "black_premium_status"));
        data.setWhiteChessTitle(getString(cursor, "white_chess_title"));
        data.setBlackChessTitle(getString(cursor, "black_chess_title"));
        data.setWhiteUserCountry(getInt(cursor, "white_user_country"));
        data.setBlackUserCountry(getInt(cursor, "black_user_country"));
        data.setStartingFenPosition(getString(cursor, "fen_start_position"));
        data.setMoveList(getString(cursor, "move_list"));
        data.setWhiteRating(getInt(cursor, "white_rating"));
        data.setBlackRating(getInt(cursor, "black_rating"));
        data.setWhiteAvatar(getString(cursor, "white_avatar"));
        data.setBlackAvatar(getString(cursor, "black_avatar"));
        data.setHasNewMessage(getInt(cursor, "has_new_message") > 0);
        data.setTimeRemaining(getLong(cursor, "time_remaining"));
        data.setRated(getInt(cursor, "rated") > 0);
        data.setDaysPerMove(getInt(cursor, "days_per_move"));
        data.setIsTournamentGame(getInt(cursor, "is_tournament_game") > 0);
        data.setIsOpponentOnVacation(getInt(cursor, "is_opponent_on_vacation") > 0);
        data.setOpponentOnline(getInt(cursor, "is_opponent_online") > 0);
    }

    /**
     * True when the DbHelper query for daily games not yet downloaded returns any row for user.
     */
    public static boolean haveNotDownloadedNewGames(ContentResolver contentResolver, String user) {
        Cursor cursor = query(contentResolver, DbHelper.getNotDownloadedDailyGames(user));
        boolean have = false;
        if(cursor != null){
            have = cursor.moveToFirst();
        }
        if(cursor != null) {
            cursor.close();
        }
        return have;
    }

    /**
     * True when the DbHelper query for daily challenges not yet downloaded returns any row for
     * user.
     */
    public static boolean haveNotDownloadedChallenges(ContentResolver contentResolver, String user) {
        Cursor cursor = query(contentResolver, DbHelper.getNotDownloadedDailyChallenges(user));
        boolean have = false;
        if(cursor != null){
            have = cursor.moveToFirst();
        }
        if(cursor != null) {
            cursor.close();
        }
        return have;
    }

    /**
     * Upserts a video category keyed by category_id alone; the lookup has no user column.
     */
    public static void saveVideoCategory(ContentResolver contentResolver, CommonFeedCategoryItem.Data item){
        String [] arguments = getArguments(item.getId() + "");
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.VIDEO_CATEGORIES);
        Cursor cursor = contentResolver.query(uri, PROJECTION_V_CATEGORY_ID,
                SELECTION_CATEGORY_ID, arguments, null);
        ContentValues values = putCommonFeedCategoryItemToValues(item);
        updateOrInsertValues(contentResolver, cursor, uri, values);
    }

    /**
     * Upserts a video keyed by its id alone.
     */
    public static void saveVideoItem(ContentResolver contentResolver, VideoSingleItem.Data item){
        String [] arguments = getArguments(item.getVideoId() + "");
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.VIDEOS);
        Cursor cursor = contentResolver.query(uri, PROJECTION_ITEM_ID,
                SELECTION_ITEM_ID, arguments, null);
        ContentValues values = putVideoItemToValues(item);
        updateOrInsertValues(contentResolver, cursor, uri, values);
    }

    /**
     * Video column mapping; fillVideoItemFromCursor reads the columns back except category,
     * category_id and skill_level, and user_avatar is read back through setAvatarUrl.
     */
    public static ContentValues putVideoItemToValues(VideoSingleItem.Data item){
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("description", item.getDescription());
        values.put("category", item.getCategoryName());
        values.put("category_id", item.getCategoryId());
        values.put("id", item.getVideoId());
        values.put("skill_level", item.getSkillLevel());
        values.put("user_avatar", item.getUserAvatar());
        values.put("minutes", item.getMinutes());
        values.put("view_count", item.getViewCount());
        values.put("country_id", item.getCountryId());
        values.put("comment_count", item.getCommentCount());
        values.put("create_date", item.getCreateDate());
        values.put("url", item.getUrl());
        values.put("key_fen", item.getKeyFen());
        values.put("web_url", item.getWebUrl());
        values.put("username", item.getUsername());
        values.put("first_name", item.getFirstName());
        values.put("last_name", item.getLastName());
        values.put("chess_title", item.getChessTitle());
        return values;
    }

    /**
     * Reads a VIDEOS row at the cursor's current position; the caller keeps ownership of the
     * cursor.
     */
    public static VideoSingleItem.Data fillVideoItemFromCursor(Cursor cursor){
        VideoSingleItem.Data videoItem = new VideoSingleItem.Data();
        videoItem.setFirstName(getString(cursor, "first_name"));
        videoItem.setChessTitle(getString(cursor, "chess_title"));
        videoItem.setLastName(getString(cursor, "last_name"));
        videoItem.setUsername(getString(cursor, "username"));
        videoItem.setTitle(getString(cursor, "title"));
        videoItem.setCountryId(getInt(cursor, "country_id"));
        videoItem.setMinutes(getInt(cursor, "minutes"));
        videoItem.setViewCount(getLong(cursor, "view_count"));
        videoItem.setCreateDate(getLong(cursor, "create_date"));
        videoItem.setDescription(getString(cursor, "description"));
        videoItem.setUrl(getString(cursor, "url"));
        videoItem.setKeyFen(getString(cursor, "key_fen"));
        videoItem.setWebUrl(getString(cursor, "web_url"));
        videoItem.setVideoId(getLong(cursor, "id"));
        videoItem.setAvatarUrl(getString(cursor, "user_avatar"));
        videoItem.setCommentCount(getInt(cursor, "comment_count"));
        return videoItem;
    }

    /**
     * The item's id is stored under category_id, the column saveVideoCategory matches on.
     */
    public static ContentValues putCommonFeedCategoryItemToValues(CommonFeedCategoryItem.Data item){
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("category_id", item.getId());
        values.put("display_order", item.getDisplayOrder());
        return values;
    }

    /**
     * Returns photo_url of the first friend of user with that username, or an empty string when no
     * row matches.
     */
    public static String getAvatarForFriend(ContentResolver contentResolver, String user, String username) {
        String [] arguments = getArguments(user, username);
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.FRIENDS);
        Cursor cursor = contentResolver.query(uri, PROJECTION_USER_NAME_AND_PHOTO,
                SELECTION_USER_AND_USERNAME, arguments, null);
        String avatarUrl = "";
        if(cursor != null && cursor.moveToFirst()){
            avatarUrl = getString(cursor, "photo_url");
        }
        if(cursor != null) {
            cursor.close();
        }
        return avatarUrl;
    }

    /**
     * Returns user_id of the matching friend, or null when none is stored, hence the boxed Long.
     */
    public static Long getFriendId(ContentResolver contentResolver, String user, String username) {
        String [] arguments = getArguments(user, username);
        Uri uri = DbScheme.getUriForTable(DbScheme.Tables.FRIENDS);
        Cursor cursor = contentResolver.query(uri, PROJECTION_USER_ID,
                SELECTION_USER_AND_USERNAME, arguments, null);
        Long friendId = null;
        if(cursor != null && cursor.moveToFirst()){
            friendId = getLong(cursor, "user_id");
        }
        if(cursor != null) {
            cursor.close();
        }
        return friendId;
    }

    /**
     * Ends every upsert: when the cursor has rows, each is updated through its _id appended to
     * uri, so duplicate rows under one key all get the same values; when the cursor is null or
     * empty, one row is inserted. The cursor is closed here, so callers must not use it
     * afterwards. Example: a lookup returning _id 3 and 8 triggers two updates and no insert.
     */
    public static void updateOrInsertValues(ContentResolver contentResolver, Cursor c, Uri uri, ContentValues values){
        if(c != null && c.moveToFirst()){
            do{
                contentResolver.update(ContentUris.withAppendedId(uri,
                        getId(c)), values, null, null);
            }while (c.moveToNext());
        }else{
            contentResolver.insert(uri, values);
        }
        if(c != null) {
            c.close();
        }
    }

    /**
     * Looks a column up by name; the column must be in the cursor's projection, since
     * getColumnIndex returns -1 for a missing name.
     */
    public static String getString(Cursor c, String column){
        return c.getString(c.getColumnIndex(column));
    }

    public static int getInt(Cursor c, String column){
        return c.getInt(c.getColumnIndex(column));
    }

    public static long getLong(Cursor c, String column){
        return c.getLong(c.getColumnIndex(column));
    }

    /**
     * Row key that updateOrInsertValues appends to the table URI for each per-row update.
     */
    public static long getId(Cursor c){
        return getLong(c, "_id");
    }

    public static int getDbVersion(){
        return 94;
    }
}
