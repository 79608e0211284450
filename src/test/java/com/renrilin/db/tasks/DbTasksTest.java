/*
 * Runs the database tasks in db.tasks and checks both what they store and what they hand their
 * listener. Every task goes through run, which starts it, waits for the background work, then
 * idles the main looper so the listener callbacks run. One listener factory records a delivered
 * item or list in slot 0 and an error code in slot 1. Its useList flag decides whether the task
 * calls updateListData or updateData.
 */
package com.renrilin.db.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.renrilin.backend.entity.api.daily.DailyCurrentGameData;
import com.renrilin.backend.entity.api.daily.DailyFinishedGameData;
import com.renrilin.backend.interfaces.AbstractUpdateListener;
import com.renrilin.backend.tasks.AbstractUpdateTask;
import com.renrilin.db.DbDataManager;
import com.renrilin.db.DbHelper;
import com.renrilin.statics.StaticData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 holds the item or list delivered, slot 1 the error code. It is an instance field, and
     * JUnit makes a new instance per test, so each test starts with both empty.
     */
    private final Object[] delivered = new Object[2];

    /**
     * executeTask starts the work, get waits for it, and idling the main looper runs the callbacks
     * posted there.
     */
    private void run(AbstractUpdateTask<?, Long> task) throws Exception {
        task.executeTask();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> AbstractUpdateListener<T> listener(final boolean useList) {
        return new AbstractUpdateListener<T>(context) {
            @Override
            public void updateData(T item) {
                // A null item is stored as a marker string, so a call with null can be told apart
                // from no call at all.
                delivered[0] = item == null ? "no item" : item;
            }

            @Override
            public void updateListData(List<T> items) {
                delivered[0] = items;
            }

            @Override
            public void errorHandle(Integer resultCode) {
                delivered[1] = resultCode;
            }

            @Override
            public boolean useList() {
                return useList;
            }
        };
    }

    @Test
    public void saveTasksStoreGamesAndDeliverTheSavedList() throws Exception {
        DailyCurrentGameData current = new DailyCurrentGameData();
        current.setGameId(5);
        current.setBlackUsername("alice");
        List<DailyCurrentGameData> currentGames = Collections.singletonList(current);
        // With useList true, the save task hands back the very list it was given, which assertSame
        // checks by identity.
        run(new SaveDailyCurrentGamesListTask(this.<DailyCurrentGameData>listener(true), currentGames, context, "alice", "token"));
        assertSame(currentGames, delivered[0]);
        // The game was saved with alice as black and no side set, so the stored side is 2.
        assertEquals(2, DbDataManager.getDailyCurrentGame(context.getContentResolver(), "alice", 5).getIPlayAs());

        DailyFinishedGameData finished = new DailyFinishedGameData();
        finished.setGameId(6);
        finished.setGameScore(1);
        finished.setIPlayAs(1);
        run(new SaveDailyFinishedGamesListTask(this.<DailyFinishedGameData>listener(false), Collections.singletonList(finished),
                context.getContentResolver(), "alice"));
        // With useList false, the finished-games save calls updateData with null.
        assertEquals("no item", delivered[0]);
        assertEquals(1, DbDataManager.getDailyFinishedGame(context.getContentResolver(), "alice", 6).getGameScore());
    }

    @Test
    public void loadTaskDeliversItsCursorOrEmptyData() throws Exception {
        DailyCurrentGameData current = new DailyCurrentGameData();
        current.setGameId(5);
        current.setIPlayAs(1);
        DbDataManager.saveDailyCurrentGame(context.getContentResolver(), current, "alice");

        run(new LoadDataFromDbTask(this.<Cursor>listener(false), DbHelper.getDailyCurrentListGames("alice"),
                context.getContentResolver()));
        Cursor cursor = (Cursor) delivered[0];
        // The listener received the open cursor positioned on the stored game.
        assertEquals(5, DbDataManager.getLong(cursor, "id"));
        cursor.close();

        delivered[0] = null;
        // bob has no stored games, so no cursor arrives and errorHandle receives
        // StaticData.EMPTY_DATA instead.
        run(new LoadDataFromDbTask(this.<Cursor>listener(false), DbHelper.getDailyCurrentListGames("bob"),
                context.getContentResolver()));
        assertNull(delivered[0]);
        assertEquals(StaticData.EMPTY_DATA, delivered[1]);
    }
}
