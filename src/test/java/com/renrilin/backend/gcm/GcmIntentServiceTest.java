/*
 * Tests how GcmIntentService handles GCM messages for a logged-in user. Each message is sent as a
 * broadcast to the receiver declared in the manifest, and the service that receiver starts is then
 * run directly. Assertions cover the app broadcasts sent and the notifications posted, which
 * depend on message type, owner, turn and whether the game's board is open. Setting an empty user
 * token makes the service ignore messages.
 */
package com.renrilin.backend.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renrilin.backend.entity.DataHolder;
import com.renrilin.statics.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @Before
    public void logIn() {
        // A username and a non-empty token make the service treat the user as logged in.
        AppData appData = new AppData(context);
        appData.setUsername("alice");
        appData.setUserToken("token");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void moveMadeUpdatesListAndPostsNotificationOpeningTheGameOrUpdatesOpenBoard() {
        // The owner "Alice" still matches the logged-in user, so the owner comparison ignores
        // case.
        receive(message(GcmHelper.NOTIFICATION_MOVE_MADE, "Alice", "true"));

        assertEquals(Arrays.asList("com.dorvolio.user_move_update"), sentActions());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Your move", shadowOf(notification).getContentTitle());
        // The text is built from the opponent name and last-move extras: "bob" and "e5" give "bob
        // played e5. Your move!".
        assertEquals("bob played e5. Your move!", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.renrilin.ui.activities.GameDailyActivity", open.getComponent().getClassName());
        // The game id arrives as the string "101" and is passed on as the long 101.
        assertEquals(101L, open.getLongExtra("game_id", 0));

        notificationManager.cancelAll();
        shadowOf(context).clearBroadcastIntents();
        // Marks game 101 as open on a board. The finally block resets this, so the shared
        // DataHolder state does not reach other tests.
        DataHolder.getInstance().setInOnlineGame(101, true);
        try {
            receive(message(GcmHelper.NOTIFICATION_MOVE_MADE, "alice", "true"));
        } finally {
            DataHolder.getInstance().setInOnlineGame(101, false);
        }
        // With the board open, only a board update is broadcast and no notification is posted.
        assertEquals(Arrays.asList("com.dorvolio.board_update"), sentActions());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void testMessageNotifiesOtherOwnerOrNotYourTurnOnlyBroadcasts() {
        Intent test = message(GcmHelper.NOTIFICATION_TEST, "alice", "true");
        test.putExtra(GcmHelper.MESSAGE, "0123456789abcdefghijKLMNOPQRSTUVWXY");
        receive(test);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // A test message is cut to its first 20 characters.
        assertEquals("0123456789abcdefghij", shadowOf(notification).getContentText());
        assertEquals(Arrays.asList(), sentActions());

        // Another owner's move, and the user's own game when it is not their turn, are both
        // broadcast, but neither posts a notification. The one notification left is from the test
        // message.
        receive(message(GcmHelper.NOTIFICATION_MOVE_MADE, "bob", "true"));
        receive(message(GcmHelper.NOTIFICATION_MOVE_MADE, "alice", "false"));
        assertEquals(Arrays.asList("com.dorvolio.user_move_update", "com.dorvolio.user_move_update"), sentActions());
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void messageWithoutTypeOrForGuestIsIgnored() {
        Intent noType = message(null, "alice", "true");
        receive(noType);
        // An empty token marks the user as a guest, so the following move message is ignored.
        new AppData(context).setUserToken("");
        receive(message(GcmHelper.NOTIFICATION_MOVE_MADE, "alice", "true"));

        assertEquals(Arrays.asList(), sentActions());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    private static Intent message(String type, String owner, String yourTurn) {
        // The RECEIVE action is what the manifest receiver matches.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("type", type);
        intent.putExtra(GcmHelper.OWNER, owner);
        intent.putExtra("is_your_turn_to_move", yourTurn);
        intent.putExtra("game_id", "101");
        intent.putExtra("last_move_san", "e5");
        intent.putExtra("opponent_username", "bob");
        return intent;
    }

    /**
     * Delivers the GCM broadcast to the manifest's receiver, then runs the service it started.
     */
    private void receive(Intent gcmIntent) {
        context.sendBroadcast(gcmIntent);
        // The broadcast is delivered on the main looper, so it must be idled before the receiver
        // has run and started the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), serviceIntent.getComponent().getClassName());
        // onHandleIntent is called directly, so the service's work is finished when this returns.
        Robolectric.buildService(GcmIntentService.class, serviceIntent).create().get().onHandleIntent(serviceIntent);
    }

    private List<String> sentActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            // Actions beginning with "com.google" are left out, which drops the sent GCM broadcast
            // itself from the recorded list.
            if (!intent.getAction().startsWith("com.google")) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }
}
