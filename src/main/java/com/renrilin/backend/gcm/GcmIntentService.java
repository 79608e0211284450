package com.renrilin.backend.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.renrilin.R;
import com.renrilin.backend.entity.DataHolder;
import com.renrilin.backend.exceptions.GcmIntentServiceException;
import com.renrilin.statics.AppData;
import com.renrilin.utilities.AppUtils;
import com.renrilin.utilities.LogMe;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	
	private static final String TAG = GcmIntentService.class.getSimpleName();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// completeWakefulIntent below must be reached on every path, including empty extras and
		// unknown types, or the receiver's wake lock stays held.
		if (extras != null && !extras.isEmpty()) { // has effect of
													// unparcelling
													// Bundle
			/**
			 * Filter messages based on message type; any other message types
			 * are ignored.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				GcmIntentServiceException ee = new GcmIntentServiceException("Send error: " + extras.toString());
				ee.logHandled();
				LogMe.dl(TAG, ee);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				GcmIntentServiceException ee = new GcmIntentServiceException("Deleted messages on server: " + extras.toString());
				ee.logHandled();
				LogMe.dl(TAG, ee);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				/**
				 * Post notification of received message.
				 */
				LogMe.dl(TAG, "Received: " + extras.toString());
				onMessage(getBaseContext(), intent);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Process message from Sever and if correct handle push.
	 */
	private void onMessage(Context context, Intent intent) {

		// Filters run in this order: guest, missing type, not the user's turn, missing owner,
		// other owner. Only NOTIFICATION_TEST and NOTIFICATION_MOVE_MADE then lead to an action,
		// and both need is_your_turn_to_move to be "true".
		AppData appData = new AppData(context);
		String userName = appData.getUsername();

		Log.d(TAG, "User = " + userName + " Received message");

		if (appData.isGuest()) {
			return; // guest will not have Challenge notifications
		}

		String type = intent.getStringExtra("type");
		if (type == null) {
			GcmIntentServiceException ee = new GcmIntentServiceException("No type field in the message (message = " + intent.toString() + ")");
			ee.logHandled();
			return;
		}

		// parseBoolean gives false for a missing value or for anything but "true" in any letter
		// case.
		boolean isYourTurnToMove = Boolean.parseBoolean(intent.getStringExtra("is_your_turn_to_move"));
		if (!isYourTurnToMove) {
			// for other user moved just update the token no Notification
			Intent updateIntent = new Intent("com.dorvolio.user_move_update");
			context.sendBroadcast(updateIntent);
			return;
		}
		String owner = null;
		if (intent.hasExtra(GcmHelper.OWNER)) {
			owner = intent.getStringExtra(GcmHelper.OWNER);
		}

		LogMe.dl(TAG, "owner = '" + owner + "'");

		if (owner == null) {
			GcmIntentServiceException ee = new GcmIntentServiceException("No owner field in message (type = " + type + ")");
			ee.logHandled();
			return;
		}

		boolean forCurrentUser = false;
		// The owner matches the logged-in name ignoring case.
		if (owner.equalsIgnoreCase(userName)) {
			forCurrentUser = true;
		}

		// messages not for this user only update the token
		if (!forCurrentUser) {
			Intent updateIntent = new Intent("com.dorvolio.user_move_update");
			context.sendBroadcast(updateIntent);
			return;
		}

		if (type.equals(GcmHelper.NOTIFICATION_TEST)) {
			if (intent.hasExtra(GcmHelper.MESSAGE)) {
				String message = intent.getStringExtra(GcmHelper.MESSAGE);
				Log.d(TAG, "type = " + type + " message = " + message);
				// Test text is cut to its first 20 characters, so a 35-character message shows
				// characters 0 to 19.
				if (message != null && message.length() >= 20) {
					message = message.substring(0, 20);
				}
				AppUtils.showTestNotification(context, type, message);
			}
		}

		if (type.equals(GcmHelper.NOTIFICATION_MOVE_MADE)) {

			Log.d(TAG, "received move notification, notifications enabled = " + appData.isNotificationsEnabled());

			if (appData.isNotificationsEnabled()) {
				showYourTurnNotification(intent);
			}
		}
	}

	/**
	 * If the game is open on the board, only a board refresh is broadcast. Otherwise the game list
	 * is told to update and a notification is posted, with an optional sound.
	 */
	private synchronized void showYourTurnNotification(Intent intent) {

		AppData appData = new AppData(this);

		String lastMoveSan = intent.getStringExtra("last_move_san");
		String opponentUsername = intent.getStringExtra("opponent_username");
		// game_id must be a decimal number, because Long.parseLong throws NumberFormatException
		// when it is missing or malformed.
		long gameId = Long.parseLong(intent.getStringExtra("game_id"));

		Log.d(TAG, " _________________________________");
		Log.d(TAG, " LastMoveSan = " + lastMoveSan);
		Log.d(TAG, " gameId = " + gameId);
		Log.d(TAG, " opponentUsername = " + opponentUsername);
		Log.d(TAG, " is inOnlineGame = " + DataHolder.getInstance().inOnlineGame(gameId));

		if (DataHolder.getInstance().inOnlineGame(gameId)) {
			Log.d(TAG, " updating board");
			Intent i = new Intent("com.dorvolio.board_update");
			sendBroadcast(i);
		} else {
			Intent i = new Intent("com.dorvolio.user_move_update");
			sendBroadcast(i);
			AppUtils.showNewMoveStatusNotification(this, getString(R.string.your_move),
					getString(R.string.your_move_vs, opponentUsername, lastMoveSan), gameId);

			SharedPreferences preferences = appData.getPreferences();
			// The sound setting is stored per user by prefixing the username, and it defaults to
			// off.
			boolean playSounds = preferences.getBoolean(appData.getUsername() + "enableSounds", false);

			if (playSounds) {
				final MediaPlayer mp = MediaPlayer.create(this, R.raw.move_opponent);
				if (mp != null) {
					// Releases the player once the sound ends. create() returns null when no
					// player can be made, so nothing plays then.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mp.release();
						}
					});
					mp.start();
				}
			}
		}

	}

}
