/*
 * Checks three utilities. AppData keeps a saved computer game until it is cleared.
 * Analytics.logApiEvent produces exactly one tracker hit, which Robolectric's log captures under
 * the GAv4 tag. ExponentialBackOff stops at its attempt limit and then runs its exceeded handler
 * once.
 */
package com.renrilin.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrilin.model.engine.configs.CompGameConfig;
import com.renrilin.utilities.ExponentialBackOff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppDataAnalyticsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedComputerGameIsThereUntilCleared() {
        AppData appData = new AppData(context);
        // A default CompGameConfig is enough for haveSavedCompGame to report true.
        appData.setSavedCompGame(new CompGameConfig());
        assertTrue(appData.haveSavedCompGame());

        appData.clearSavedCompGame();
        assertFalse(appData.haveSavedCompGame());
    }

    @Test
    public void eventsReachTheTracker() {
        Analytics.logApiEvent(context, "Password Login");

        // ShadowLog captures the tracker's log output, so the hit can be read without any network
        // traffic.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        assertEquals(1, hits.size());
        String hit = hits.get(0).msg;
        assertTrue(hit, hit.contains("tid=UA-00000000-0"));
        // The hit carries category Api, action Request, the event name as label, and value 1.
        assertTrue(hit, hit.contains("&ea=Request, &ec=Api, &el=Password Login, &ev=1"));
    }

    @Test
    public void backOffRetriesToItsLimitThenCallsTheHandler() {
        final AtomicInteger attempts = new AtomicInteger();
        final AtomicInteger exceeded = new AtomicInteger();
        // A 1 ms minimum delay keeps the retries fast; the task throws on every one of its three
        // attempts.
        new ExponentialBackOff.Builder()
                .withMaxAttempts(3)
                .withMinDelayInMillis(1)
                .withTask(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        attempts.incrementAndGet();
                        throw new IllegalStateException("fails every time");
                    }
                })
                .withAttemptsExceedHandler(new Runnable() {
                    @Override
                    public void run() {
                        exceeded.incrementAndGet();
                    }
                })
                .build().execute();

        // The task runs exactly the limit of 3 times, then the handler runs once.
        assertEquals(3, attempts.get());
        assertEquals(1, exceeded.get());
    }
}
