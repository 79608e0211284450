package com.renrilin.db;

/**
 * Builds the QueryParams of the app's list and lookup queries. Values always go in as "?"
 * arguments.
 */
public class DbHelper {

    /**
     * The user's current games with the columns a list row needs, games where it is the user's
     * turn first, then the least time left first.
     */
    public static QueryParams getDailyCurrentListGames(String username) {
        return query(DbScheme.Tables.DAILY_CURRENT_GAMES, DbDataManager.PROJECTION_DAILY_CURRENT_GAMES,
                DbDataManager.SELECTION_USER, "is_my_turn" + DbDataManager.DESCEND + ", time_remaining" + DbDataManager.ASCEND,
                username);
    }

    /**
     * At most 20 of the user's finished games, the latest first.
     */
    public static QueryParams getDailyFinishedListGames20(String username) {
        return query(DbScheme.Tables.DAILY_FINISHED_GAMES, DbDataManager.PROJECTION_FINISHED_GAMES,
                DbDataManager.SELECTION_USER, "timestamp" + DbDataManager.DESCEND + DbDataManager.LIMIT_ + 20, username);
    }

    /**
     * One current game of the user, with every column.
     */
    public static QueryParams getDailyGame(long gameId, String user) {
        return query(DbScheme.Tables.DAILY_CURRENT_GAMES, null, DbDataManager.SELECTION_ITEM_ID_AND_USER, null,
                String.valueOf(gameId), user);
    }

    public static QueryParams getFriendByUsername(String authUser, String username) {
        return query(DbScheme.Tables.FRIENDS, DbDataManager.PROJECTION_USER_AND_USERNAME,
                DbDataManager.SELECTION_USER_AND_USERNAME, null, authUser, username);
    }

    /**
     * The user's current games with a chat message not read yet.
     */
    public static QueryParams getNotDownloadedDailyGames(String user) {
        return query(DbScheme.Tables.DAILY_CURRENT_GAMES, DbDataManager.PROJECTION_GAME_ID,
                DbDataManager.concatArguments("user", "has_new_message"), DbDataManager.LIMIT_1, user, DbDataManager.S_TRUE);
    }

    /**
     * The user's current games with no move yet, as a just accepted challenge starts.
     */
    public static QueryParams getNotDownloadedDailyChallenges(String user) {
        return query(DbScheme.Tables.DAILY_CURRENT_GAMES, DbDataManager.PROJECTION_GAME_ID, DbDataManager.SELECTION_USER
                + DbDataManager.AND_ + "(move_list IS NULL" + DbDataManager.OR_ + "move_list" + DbDataManager.EQUALS_ARG_ + ")",
                DbDataManager.LIMIT_1, user, "");
    }

    /**
     * A query of the table (all columns for a null projection) with its selection, order and
     * arguments.
     */
    private static QueryParams query(DbScheme.Tables table, String[] projection, String selection, String order,
                                     String... arguments) {
        QueryParams queryParams = new QueryParams();
        queryParams.setUri(DbScheme.getUriForTable(table));
        queryParams.setProjection(projection);
        queryParams.setSelection(selection);
        queryParams.setArguments(DbDataManager.getArguments(arguments));
        queryParams.setOrder(order);
        return queryParams;
    }
}
