/*
 * Exercises the background request tasks against a local server that BackendRule starts for each
 * test. Each test builds a task around an AbstractUpdateListener subclass that records what it is
 * handed, runs the task, and blocks on get() for the background work. It then idles the
 * Robolectric main looper so the listener callbacks posted there run before the assertions. The
 * cases are a parsed success response, a server error code reaching errorHandle, and a TaskPool
 * that reports completion only after its child tasks have finished.
 */
package com.renrilin.backend.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renrilin.backend.LoginCredentials;
import com.renrilin.backend.ServerErrorCodes;
import com.renrilin.backend.entity.api.daily.DailyChallengeItem;
import com.renrilin.backend.entity.api.daily.DailyCurrentGameData;
import com.renrilin.backend.entity.api.daily.DailyCurrentGamesItem;
import com.renrilin.backend.helpers.LoadHelper;
import com.renrilin.backend.helpers.LoginHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.backend.interfaces.AbstractUpdateListener;
import com.renrilin.statics.AppData;
import com.renrilin.testutil.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestJsonTaskTest {

    /**
     * Started before and stopped after each test; it points RestHelper's base URL at its server,
     * so every request in this class goes there.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fetchesAndParsesCurrentDailyGames() throws Exception {
        // A real password login against the rule's server yields the token that the games request
        // needs.
        String token = LoginHelper.requestLogin(context,
                LoginCredentials.getPasswordCredentials("alice", "alice-pass")).getAuthToken();
        // Filled by updateData on the main looper; it is final so the anonymous listener can
        // capture it.
        final List<DailyCurrentGameData> games = new ArrayList<DailyCurrentGameData>();
        RequestJsonTask<DailyCurrentGamesItem> task = new RequestJsonTask<DailyCurrentGamesItem>(
                new AbstractUpdateListener<DailyCurrentGamesItem>(context, DailyCurrentGamesItem.class) {
                    @Override
                    public void updateData(DailyCurrentGamesItem item) {
                        games.addAll(item.getData());
                    }
                });
        task.execute(LoadHelper.getCurrentDailyGames(token));
        // get() only waits for the background part; the listener runs after idle() drains the main
        // looper, so asserting before that would see an empty list.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected values come from the rule's default data file, and the first game is the
        // one with the draw offer.
        assertEquals(2, games.size());
        DailyCurrentGameData offered = games.get(0);
        assertEquals(101, offered.getGameId());
        assertEquals("bob", offered.getBlackUsername());
        assertEquals(1, offered.getIPlayAs());
        assertEquals(2, offered.getDrawOffered());
        assertTrue(offered.isMyTurn());
        assertEquals(200000, offered.getTimeRemaining());
        assertTrue(offered.isOpponentOnVacation());
        assertEquals(2, games.get(1).getIPlayAs());
    }

    @Test
    public void serverErrorReachesErrorHandleWithItsCode() throws Exception {
        // A one-element array lets the anonymous listener hand the result code back to the test.
        final Integer[] error = new Integer[1];
        RequestJsonTask<DailyChallengeItem> task = new RequestJsonTask<DailyChallengeItem>(
                new AbstractUpdateListener<DailyChallengeItem>(context, DailyChallengeItem.class) {
                    @Override
                    public void errorHandle(Integer resultCode) {
                        error[0] = resultCode;
                    }
                });
        // The stored token is set to the same expired value the request carries; the assertions
        // expect the server to reject it as an invalid login token.
        new AppData(context).setUserToken("expired-token");
        task.executeTask(LoadHelper.getChallenges("expired-token"));
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The code handed to errorHandle wraps the server's own code, which decodeServerCode
        // extracts for comparison with ServerErrorCodes.
        assertTrue(RestHelper.containsServerCode(error[0]));
        assertEquals(ServerErrorCodes.INVALID_LOGIN_TOKEN, RestHelper.decodeServerCode(error[0]));
    }

    @Test
    public void taskPoolWaitsForItsTasks() throws Exception {
        // Incremented by the child tasks off the main thread, hence atomic.
        final AtomicInteger finished = new AtomicInteger();
        // Starts at -1, so a pool listener that never ran fails the check instead of looking like
        // zero finished tasks.
        final int[] finishedWhenPoolDone = {-1};
        TaskPool<Void> pool = new TaskPool<Void>(new AbstractUpdateListener<Void>(context) {
            @Override
            public void updateData(Void item) {
                finishedWhenPoolDone[0] = finished.get();
            }
        });
        for (int i = 0; i < 2; i++) {
            // Each child sleeps 200 ms before counting, so a pool that reported done too early
            // would see fewer than 2 finished.
            pool.addTask(new AbstractUpdateTask<Void, Object>(new AbstractUpdateListener<Void>(context) { }) {
                @Override
                protected Integer doTheTask(Object... params) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupted child returns -1 without counting, which makes the final
                        // check fail.
                        return -1;
                    }
                    finished.incrementAndGet();
                    return 0;
                }
            });
        }
        pool.executeTask();
        pool.get();
        shadowOf(Looper.getMainLooper()).idle();

        // A value of 2 shows that the pool's updateData ran only after both children had counted.
        assertEquals(2, finishedWhenPoolDone[0]);
    }
}
