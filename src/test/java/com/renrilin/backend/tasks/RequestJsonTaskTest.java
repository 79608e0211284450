package com.renrilin.backend.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renrilin.backend.ServerErrorCodes;
import com.renrilin.backend.entity.api.daily.DailyChallengeItem;
import com.renrilin.backend.helpers.LoadHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.backend.interfaces.AbstractUpdateListener;
import com.renrilin.statics.AppData;
import com.renrilin.testutil.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestJsonTaskTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverErrorReachesErrorHandleWithItsCode() throws Exception {
        final Integer[] error = new Integer[1];
        RequestJsonTask<DailyChallengeItem> task = new RequestJsonTask<DailyChallengeItem>(
                new AbstractUpdateListener<DailyChallengeItem>(context, DailyChallengeItem.class) {
                    @Override
                    public void errorHandle(Integer resultCode) {
                        error[0] = resultCode;
                    }
                });
        new AppData(context).setUserToken("expired-token");
        task.executeTask(LoadHelper.getChallenges("expired-token"));
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RestHelper.containsServerCode(error[0]));
        assertEquals(ServerErrorCodes.INVALID_LOGIN_TOKEN, RestHelper.decodeServerCode(error[0]));
    }

    @Test
    public void taskPoolWaitsForItsTasks() throws Exception {
        final AtomicInteger finished = new AtomicInteger();
        final int[] finishedWhenPoolDone = {-1};
        TaskPool<Void> pool = new TaskPool<Void>(new AbstractUpdateListener<Void>(context) {
            @Override
            public void updateData(Void item) {
                finishedWhenPoolDone[0] = finished.get();
            }
        });
        for (int i = 0; i < 2; i++) {
            pool.addTask(new AbstractUpdateTask<Void, Object>(new AbstractUpdateListener<Void>(context) { }) {
                @Override
                protected Integer doTheTask(Object... params) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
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

        assertEquals(2, finishedWhenPoolDone[0]);
    }
}
