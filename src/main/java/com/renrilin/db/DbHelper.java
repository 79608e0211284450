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
        QueryParams queryParams = new QueryParams();
        queryParams.setUri(DbScheme.getUriForTable(DbScheme.Tables.DAILY_CURRENT_GAMES));
        queryParams.setProjection(DbDataManager.PROJECTION_DAILY_CURRENT_GAMES);
        queryParams.setSelection(DbDataManager.SELECTION_USER);
        queryParams.setArguments(DbDataManager.getArguments(username));
        queryParams.setOrder("is_my_turn" + DbDataManager.DESCEND + ", time_remaining" + DbDataManager.ASCEND);
        return queryParams;
    }

    /**
     * At most 20 of the user's finished games, the latest first.
     */
    public static QueryParams getDailyFinishedListGames20(String username) {
        QueryParams queryParams = new QueryParams();
        queryParams.setUri(DbScheme.getUriForTable(DbScheme.Tables.DAILY_FINISHED_GAMES));
        queryParams.setProjection(DbDataManager.PROJECTION_FINISHED_GAMES);
        queryParams.setSelection(DbDataManager.SELECTION_USER);
        queryParams.setArguments(DbDataManager.getArguments(username));
        queryParams.setOrder("timestamp" + DbDataManager.DESCEND + DbDataManager.LIMIT_ + 20);
        return queryParams;
    }

    /**
     * One current game of the user, with every column.
     */
    public static QueryParams getDailyGame(long gameId, String user) {
        QueryParams queryParams = new QueryParams();
        queryParams.setUri(DbScheme.getUriForTable(DbScheme.Tables.DAILY_CURRENT_GAMES));
        queryParams.setSelection(DbDataManager.SELECTION_ITEM_ID_AND_USER);
        queryParams.setArguments(DbDataManager.getArguments(String.valueOf(gameId), user));
        return queryParams;
    }

    public static QueryParams getFriendByUsername(String authUser, String username) {
        QueryParams queryParams = new QueryParams();
        queryParams.setUri(DbScheme.getUriForTable(DbScheme.Tables.FRIENDS));
        queryParams.setProjection(DbDataManager.PROJECTION_USER_AND_USERNAME);
        queryParams.setSelection(DbDataManager.SELECTION_USER_AND_USERNAME);
        queryParams.setArguments(DbDataManager.getArguments(authUser, username));
        return queryParams;
    }

    /**
     * The user's current games with a chat message not read yet.
     */
    public static QueryParams getNotDownloadedDailyGames(String user) {
        QueryParams queryParams = new QueryParams();
        queryParams.setUri(DbScheme.getUriForTable(DbScheme.Tables.DAILY_CURRENT_GAMES));
        queryParams.setProjection(DbDataManager.PROJECTION_GAME_ID);
        queryParams.setSelection(DbDataManager.concatArguments("user", "has_new_message"));
        queryParams.setArguments(DbDataManager.getArguments(user, DbDataManager.S_TRUE));
        queryParams.setOrder(DbDataManager.LIMIT_1);
        return queryParams;
    }

    /**
     * The user's current games with no move yet, as a just accepted challenge starts.
     */
    public static QueryParams getNotDownloadedDailyChallenges(String user) {
        QueryParams queryParams = new QueryParams();
        queryParams.setUri(DbScheme.getUriForTable(DbScheme.Tables.DAILY_CURRENT_GAMES));
        queryParams.setProjection(DbDataManager.PROJECTION_GAME_ID);
        queryParams.setSelection(DbDataManager.SELECTION_USER + DbDataManager.AND_
                + "(move_list IS NULL" + DbDataManager.OR_ + "move_list" + DbDataManager.EQUALS_ARG_ + ")");
        queryParams.setArguments(DbDataManager.getArguments(user, ""));
        queryParams.setOrder(DbDataManager.LIMIT_1);
        return queryParams;
    }
}
