/*
 * Checks DbDataManager's save, query and delete helpers through the content resolver under
 * Robolectric, with Config set to the plain Application class. Entities are built from JSON with
 * Gson or with setters, written through the resolver, and read back through DbHelper query
 * builders and the cursor readers. Every save is keyed by a username, and several checks confirm
 * that rows stored for one user stay invisible to another.
 */
package com.renrilin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrilin.backend.entity.api.CommonFeedCategoryItem;
import com.renrilin.backend.entity.api.FriendsItem;
import com.renrilin.backend.entity.api.TacticProblemItem;
import com.renrilin.backend.entity.api.TacticRatingData;
import com.renrilin.backend.entity.api.TacticTrainerItem;
import com.renrilin.backend.entity.api.VideoSingleItem;
import com.renrilin.backend.entity.api.daily.DailyCurrentGameData;
import com.renrilin.backend.entity.api.daily.DailyFinishedGameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbDataManagerTest {

    /**
     * Gson's fromJson reads leniently, so the test JSON can use unquoted keys and single quotes
     * while keeping the API's snake_case names.
     */
    private final Gson gson = new Gson();

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Mirrors a list refresh: it first deletes the user's stored current games that are missing
     * from the new list, then saves each game in it.
     */
    private void saveCurrentGames(String json) {
        List<DailyCurrentGameData> games = gson.fromJson(json, new TypeToken<List<DailyCurrentGameData>>(){}.getType());
        DbDataManager.checkAndDeleteNonExistCurrentGames(resolver(), games, "alice");
        for (DailyCurrentGameData game : games) {
            DbDataManager.saveDailyCurrentGame(resolver(), game, "alice");
        }
    }

    @Test
    public void currentGamesRoundTripAndStaleGamesDeleted() {
        // The first refresh stores games 1 and 2. The second holds only game 2 with new values, so
        // game 1 must be deleted and game 2 updated, leaving one row.
        saveCurrentGames("[{id:1, white_username:'bob', black_username:'alice', time_remaining:50},"
                + "{id:2, white_username:'alice', black_username:'carol', time_remaining:900}]");
        saveCurrentGames("[{id:2, white_username:'alice', black_username:'carol', opponent_offered_draw:2,"
                + "is_my_turn:true, is_opponent_on_vacation:true, time_remaining:3600}]");

        Cursor cursor = DbDataManager.query(resolver(), DbHelper.getDailyCurrentListGames("alice"));
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        DailyCurrentGameData listGame = DbDataManager.getDailyCurrentGameListFromCursor(cursor);
        cursor.close();
        assertEquals(2, listGame.getGameId());
        // These values come from the second save, which shows the row was updated rather than kept
        // from the first.
        assertEquals(2, listGame.getDrawOffered());
        assertTrue(listGame.isMyTurn());
        assertEquals(3600, listGame.getTimeRemaining());

        DailyCurrentGameData game = DbDataManager.getDailyCurrentGame(resolver(), "alice", 2);
        assertTrue(game.isOpponentOnVacation());
        // Neither JSON sets i_play_as; alice is white in game 2 and reads back 1, while black
        // reads back 2 in the tests below, so the side is derived from the usernames on save.
        assertEquals(1, game.getIPlayAs());
        // Game 1 was removed by checkAndDeleteNonExistCurrentGames, so the lookup returns null.
        assertNull(DbDataManager.getDailyCurrentGame(resolver(), "alice", 1));
    }

    @Test
    public void finishedGamesReadAtMost20LatestFirst() {
        // Timestamps equal the ids, so ids 25 down to 6 are the 20 newest games.
        for (int i = 1; i <= 25; i++) {
            DailyFinishedGameData game = new DailyFinishedGameData();
            game.setGameId(i);
            game.setTimestamp(i);
            game.setBlackUsername("alice");
            DbDataManager.saveDailyFinishedGame(resolver(), game, "alice");
        }
        Cursor cursor = DbDataManager.query(resolver(), DbHelper.getDailyFinishedListGames20("alice"));
        // The query caps the result at 20 rows out of the 25 saved.
        assertEquals(20, cursor.getCount());
        cursor.moveToFirst();
        // Ordered newest first: id 25 has the highest timestamp.
        assertEquals(25, DbDataManager.getLong(cursor, "id"));
        // i_play_as was never set; alice is the black player, so the stored value is 2.
        assertEquals(2, DbDataManager.getInt(cursor, "i_play_as"));
        cursor.close();
        assertTrue(DbDataManager.haveSavedDailyFinishedGame(resolver(), "alice"));
        // Finished games are stored per owner: nothing was saved for bob.
        assertFalse(DbDataManager.haveSavedDailyFinishedGame(resolver(), "bob"));
    }

    @Test
    public void friendsSavedUpdatedFoundAndDeleted() {
        FriendsItem.Data bob = gson.fromJson("{user_id:7, username:'bob', photo_url:'a.png'}", FriendsItem.Data.class);
        DbDataManager.saveFriendToDB(resolver(), "alice", bob);
        DbDataManager.saveFriendToDB(resolver(), "alice",
                gson.fromJson("{user_id:8, username:'carol'}", FriendsItem.Data.class));
        bob.setAvatarUrl("b.png");
        // Saving user 7 again must replace his row, not add one. After both deletions below,
        // haveSavedFriends is false, which shows only two rows existed.
        DbDataManager.saveFriendToDB(resolver(), "alice", bob);

        assertTrue(DbDataManager.isFriend(resolver(), "alice", "bob"));
        // Friend rows belong to one owner and are one-way: bob has no list of his own.
        assertFalse(DbDataManager.isFriend(resolver(), "bob", "alice"));
        assertEquals("b.png", DbDataManager.getAvatarForFriend(resolver(), "alice", "bob"));
        assertEquals(Long.valueOf(8), DbDataManager.getFriendId(resolver(), "alice", "carol"));

        // Deletion works by id or by username; both paths are used here.
        DbDataManager.deleteFriend(resolver(), "alice", 7L);
        DbDataManager.deleteFriend(resolver(), "alice", "carol");
        assertFalse(DbDataManager.isFriend(resolver(), "alice", "bob"));
        assertNull(DbDataManager.getFriendId(resolver(), "alice", "carol"));
        assertFalse(DbDataManager.haveSavedFriends(resolver(), "alice"));
    }

    @Test
    public void tacticsTrainerFoundForItsUserAndVideosSaved() {
        // The move list starts with a move number, and getCleanMoveString is expected to drop it,
        // giving "e4 e5".
        TacticTrainerItem.Data trainer = gson.fromJson("{tactics_problem:{id:42, fen:'8/8', move_list:'1. e4 e5'},"
                + "rating_info:{score:'1', user_rating:1500}}", TacticTrainerItem.Data.class);
        DbDataManager.saveTacticTrainerToDb(resolver(), trainer, "alice");

        // Unlike the save, the read takes a Context rather than a resolver.
        TacticTrainerItem.Data saved = DbDataManager.getLastTacticTrainerFromDb(RuntimeEnvironment.getApplication(), "alice");
        TacticProblemItem.Data problem = saved.getTacticsProblem();
        assertEquals(42, problem.getId());
        assertEquals("e4 e5", problem.getCleanMoveString());
        TacticRatingData rating = saved.getRatingInfo();
        assertEquals(1500, rating.getUserRating());
        // A user with no saved trainer gets null.
        assertNull(DbDataManager.getLastTacticTrainerFromDb(RuntimeEnvironment.getApplication(), "bob"));

        DbDataManager.saveVideoCategory(resolver(), gson.fromJson("{name:'Openings', category_id:3}",
                CommonFeedCategoryItem.Data.class));
        VideoSingleItem.Data video = gson.fromJson("{id:9, title:'Old', category_id:3}", VideoSingleItem.Data.class);
        DbDataManager.saveVideoItem(resolver(), video);
        // Saving video 9 again with a new title must update it in place: one row is left, titled
        // New.
        video.setTitle("New");
        DbDataManager.saveVideoItem(resolver(), video);

        // Queries the provider directly with DbDataManager's selection constant and argument
        // helper, matching category_id 3.
        Cursor categories = resolver().query(DbScheme.getUriForTable(DbScheme.Tables.VIDEO_CATEGORIES), null,
                DbDataManager.SELECTION_CATEGORY_ID, DbDataManager.getArguments("3"), null);
        assertTrue(categories.moveToFirst());
        assertEquals("Openings", DbDataManager.getString(categories, "name"));
        categories.close();
        Cursor videos = resolver().query(DbScheme.getUriForTable(DbScheme.Tables.VIDEOS), null, null, null, null);
        assertEquals(1, videos.getCount());
        videos.moveToFirst();
        assertEquals("New", DbDataManager.fillVideoItemFromCursor(videos).getTitle());
        videos.close();
    }
}
