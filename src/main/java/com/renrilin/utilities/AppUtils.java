/*
 * Static helpers shared across the app. They format texts (a coloured chess title before a name,
 * time left in its largest unit, a capital first letter), look up a country code by name, keep a
 * per-install device id in AppData, and show toasts. They also post notifications. Game
 * notifications open GameDailyActivity for the game and use the game id as the notification id, so
 * each game keeps one notification. All notifications go through postNotification, which makes the
 * channel on Android 8 and up.
 */
package com.renrilin.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.renrilin.R;
import com.renrilin.statics.AppData;
import com.renrilin.ui.activities.GameDailyActivity;

import java.util.UUID;

/**
 * Small static helpers: texts, device id, toasts and notifications.
 */
public class AppUtils {

    /** Channel of the push notifications (Android 8 and up). */
    public static final String NOTIFICATION_CHANNEL_ID = "daily_moves";

    /**
     * A fixed id, so a new test notification replaces the previous one.
     */
    private static final int TEST_NOTIFICATION_ID = 1;

    private static final long SECONDS_IN_MINUTE = 60;
    /**
     * 3600 seconds in an hour, and 86400 in a day below.
     */
    private static final long SECONDS_IN_HOUR = 60 * SECONDS_IN_MINUTE;
    private static final long SECONDS_IN_DAY = 24 * SECONDS_IN_HOUR;

    private AppUtils() {
    }

    /**
     * "TITLE name" with the span on the title, or the name alone when there is no title.
     */
    public static CharSequence setChessTitleToUser(String name, String chessTitle, ForegroundColorSpan span) {
        // A null or empty title returns the name unchanged, without styling.
        if (TextUtils.isEmpty(chessTitle)) {
            return name;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(chessTitle);
        // The span covers only the title's characters, and the exclusive flags keep it off the
        // appended name.
        builder.setSpan(span, 0, chessTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(' ').append(name);
        return builder;
    }

    /**
     * The time left in its largest whole unit: "2 days", "5 hours", "12 min".
     */
    public static String getTimeLeftFromSeconds(long seconds, Context context) {
        // For example, 90000 seconds is at least 86400, and 90000 / 86400 gives 1, so the singular
        // day text is used. 7200 seconds gives 2 hours.
        if (seconds >= SECONDS_IN_DAY) {
            long days = seconds / SECONDS_IN_DAY;
            return context.getString(days == 1 ? R.string.arg_day : R.string.arg_days, days);
        } else if (seconds >= SECONDS_IN_HOUR) {
            long hours = seconds / SECONDS_IN_HOUR;
            return context.getString(hours == 1 ? R.string.arg_hour : R.string.arg_hours, hours);
        } else {
            // Values under a minute, such as 30 seconds, still show 1 rather than 0.
            return context.getString(R.string.arg_min, Math.max(1, seconds / SECONDS_IN_MINUTE));
        }
    }

    public static String upCaseFirst(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Only the first character changes, and the rest is kept as given.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * The code at the same place in R.array.new_countries_codes as the name (any case) in
     * R.array.new_countries, or null for an unknown country.
     */
    public static String getCountryCodeByName(Context context, String countryName) {
        String[] countries = context.getResources().getStringArray(R.array.new_countries);
        String[] codes = context.getResources().getStringArray(R.array.new_countries_codes);
        // Stops at the shorter of the two arrays, so different lengths never index past either
        // one.
        for (int i = 0; i < countries.length && i < codes.length; i++) {
            // countryName must not be null when the array has entries. It is trimmed before each
            // comparison.
            if (countries[i].equalsIgnoreCase(countryName.trim())) {
                return codes[i];
            }
        }
        return null;
    }

    public static byte getByteFromBoolean(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A random id made on first use and kept in AppData, so it stays the same for this install.
     */
    public static String getDeviceId(Context context) {
        AppData appData = new AppData(context);
        String deviceId = appData.getDeviceId();
        // A missing or empty stored id gets a new UUID, which is saved so that later calls return
        // the same value.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            appData.setDeviceId(deviceId);
        }
        return deviceId;
    }

    public static void showTestNotification(Context context, String title, String message) {
        postNotification(context, TEST_NOTIFICATION_ID, title, message, null);
    }

    /**
     * One notification per game; a tap opens the game's board.
     */
    public static void showNewMoveStatusNotification(Context context, String title, String body, long gameId) {
        Intent intent = new Intent(context, GameDailyActivity.class);
        // The key matches GameBaseActivity.GAME_ID, which the opened screen reads.
        intent.putExtra("game_id", gameId);
        // NEW_TASK is needed because the context here need not be an activity. CLEAR_TOP brings an
        // existing instance of the screen forward instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the game id as the request code keeps one pending intent per game. UPDATE_CURRENT
        // replaces its extras, and IMMUTABLE stops other apps from changing it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) gameId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A new move in the same game updates that game's existing notification rather than adding
        // one.
        postNotification(context, (int) gameId, title, body, contentIntent);
    }

    private static void postNotification(Context context, int id, String title, String text, PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every post is harmless, because an existing channel with
            // this id keeps the user's settings.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_stat_chess)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        // Test notifications pass no intent, so tapping them only dismisses them.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        manager.notify(id, builder.build());
    }
}
