/*
 * Registers the device for Google Cloud Messaging and reports the registration id to the app's
 * backend. It also holds the message field names and notification type strings that push handling
 * compares against. checkAndRegisterGcm first checks Google Play Services, then reads a cached id
 * from AppData preferences. Without one, it registers in the background with exponential back-off,
 * posts the id to /v1/users/gcm and caches it with the app version code. With one, it posts it
 * again only if AppData says the backend has not confirmed it. Because the cached id is tied to
 * the version code, an app update forces a new registration.
 */
package com.renrilin.backend.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrilin.backend.LoadItem;
import com.renrilin.backend.ServerErrorCodes;
import com.renrilin.backend.entity.api.GcmItem;
import com.renrilin.backend.exceptions.ChessException;
import com.renrilin.backend.exceptions.GcmHelperException;
import com.renrilin.backend.exceptions.RestHelperException;
import com.renrilin.backend.helpers.LoadHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.backend.interfaces.AbstractUpdateListener;
import com.renrilin.backend.tasks.AsyncTask;
import com.renrilin.backend.tasks.RequestJsonTask;
import com.renrilin.statics.AppData;
import com.renrilin.statics.StaticData;
import com.renrilin.utilities.AppUtils;
import com.renrilin.utilities.ExponentialBackOff;
import com.renrilin.utilities.LogMe;
import com.renrilin.utilities.MonitorDataHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Contains references for GCM constants and logic.
 */
public final class GcmHelper {

	public static final String OWNER = "owner";
	public static final String MESSAGE = "message";

	public static final String NOTIFICATION_MOVE_MADE = "NOTIFICATION_MOVE_MADE";
	public static final String NOTIFICATION_NEW_CHALLENGE = "NOTIFICATION_NEW_CHALLENGE";
	public static final String NOTIFICATION_CHALLENGE_ACCEPTED = "NOTIFICATION_CHALLENGE_ACCEPTED";
	public static final String NOTIFICATION_TEST = "NOTIFICATION_TEST";
	public static final String NOTIFICATION_NEW_MESSAGE = "NOTIFICATION_NEW_MESSAGE";
	public static final String NOTIFICATION_NEW_CHAT_MESSAGE = "NOTIFICATION_NEW_CHAT_MESSAGE";
	public static final String NOTIFICATION_GAME_OVER = "NOTIFICATION_GAME_OVER";

	/**
	 * GCM sender ID (the project number from the API Console).
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = "GCMHelper";

	/**
	 * Preference keys for the cached registration id and the version code it was obtained under;
	 * storeRegistrationId writes both together.
	 */
	public static final String PROPERTY_REG_ID = "gcm_registration_id";
	private static final String PROPERTY_APP_VERSION = "gcm_app_version";

	public static final int REQUEST_REGISTER = 11;
	public static final int REQUEST_UNREGISTER = 22;

	public static final int GCM_REGISTRATION_REQUEST_CODE = 27665;

	public static void checkAndRegisterGcm(Activity context, int requestCodeForActivityResult) {
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices(context, requestCodeForActivityResult)) {
			String regid = getRegistrationId(context);

			// Empty means no usable cached id: either none was stored or it was stored under
			// another app version.
			if (TextUtils.isEmpty(regid)) {
				registerInBackground(context);
			} else {
				// check if it is registered on servers
				AppData appData = new AppData(context);
				// The confirmation flag is set only by GcmRegisterUpdateListener, so a post that
				// failed earlier is retried here on the next call.
				if (!appData.isRegisterOnChessGCM()) {
					sendRegistrationIdToBackend(context, regid);
				}
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	private static int getAppVersion(Context context) {
		try {
			// versionCode changes with each release, which is what invalidates the cached id in
			// getRegistrationId.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Posts asynchronously through RequestJsonTask; the outcome arrives in
	 * GcmRegisterUpdateListener, which records the backend confirmation.
	 */
	private static void sendRegistrationIdToBackend(Context context, String regid) {
		AppData appData = new AppData(context);

		LoadItem loadItem = new LoadItem.Builder()
				.setLoadPath("/v1/users/gcm")
				.setRequestMethod("POST")
				.addRequestParams(LoadHelper.P_LOGIN_TOKEN, appData.getUserToken())
				.addRequestParams("registrationId", regid)
				.build();

		RequestJsonTask<GcmItem> uploadTask = new RequestJsonTask<>(new GcmRegisterUpdateListener(context));
		uploadTask.execute(loadItem);
	}

	/**
	 * Blocking variant, called from tryToRegister on the worker thread of registerInBackground. It
	 * only logs the outcome and does not set the confirmation flag in AppData, so a later
	 * checkAndRegisterGcm with the cached id posts it again through the asynchronous path.
	 */
	private static void sendRegistrationIdToBackendInWorker(Context context, String regid) {
		AppData appData = new AppData(context);

		LoadItem loadItem = new LoadItem.Builder()
				.setLoadPath("/v1/users/gcm")
				.setRequestMethod("POST")
				.addRequestParams(LoadHelper.P_LOGIN_TOKEN, appData.getUserToken())
				.addRequestParams("registrationId", regid)
				.build();

		RestHelper restHelper = RestHelper.getInstance();
        GcmItem gcmItem = null;
        try {
            gcmItem = restHelper.requestData(loadItem, GcmItem.class, context);

        } catch (IllegalStateException ee) {
            LogMe.dl("RequestJsonTask", "getTaskFace().getClassType() fails, due to killed state" +ee.toString());
        } catch (RestHelperException e) {
            e.logMe();
            // Errors carrying a server code, and NO_NETWORK, are logged locally but not reported as
            // handled.
            if (!RestHelper.containsServerCode(e.getCode()) && e.getCode() != StaticData.NO_NETWORK) {
                e.logHandled();
            }
        }
        if(gcmItem != null){
            Log.d(TAG, "result after retry 0");
        }
    }

	/**
	 * Marks the user as confirmed on the backend by storing the current user token. A
	 * GCM_ALREADY_REGISTERED server error counts the same as success; any other error falls
	 * through to the default handling of AbstractUpdateListener.
	 */
	protected static class GcmRegisterUpdateListener extends AbstractUpdateListener<GcmItem> {

		private Context context;

		public GcmRegisterUpdateListener(Context context) {
			super(context, GcmItem.class);
			this.context = context;
		}

		@Override
		public void updateData(GcmItem returnedObj) {
			AppData appData = new AppData(context);
			appData.setRegisteredOnChessGcm(appData.getUserToken());
		}

		@Override
		public void errorHandle(Integer resultCode) {
			if (!RestHelper.containsServerCode(resultCode)) {
				super.errorHandle(resultCode);
			} else {
				if (RestHelper.decodeServerCode(resultCode) == ServerErrorCodes.GCM_ALREADY_REGISTERED) {
					AppData appData = new AppData(context);
					// we are already registered
					appData.setRegisteredOnChessGcm(appData.getUserToken());
					Log.d(TAG, "Already registered on chess.com server");
				} else {
					super.errorHandle(resultCode);
				}
			}
		}
	}

	private static void registerInBackground(final Context context) {
		// Runs the blocking GCM registration off the calling thread, with ExponentialBackOff
		// driving tryToRegister. The attempts-exceeded handler only logs, and no id is cached, so
		// the device stays unregistered until checkAndRegisterGcm runs again.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				ExponentialBackOff.Builder builder = new ExponentialBackOff.Builder();
				builder.withTask(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return tryToRegister(context);
					}
				}).withAttemptsExceedHandler(new Runnable() {
					@Override
					public void run() {
						GcmHelperException ex = new GcmHelperException("Can't register at GCM server - max attempt count exceed.");
						ex.logHandled();
						LogMe.dl(TAG, ex);
					}
				});

				builder.build().execute();
				return null;
			}
		};
		task.execute();
	}

	private static boolean tryToRegister(Context context) {
		boolean success = true;
		String regId = null;
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

			regId = gcm.register(GcmHelper.SENDER_ID);
			// An empty id is treated like a failure, so it is neither sent nor cached.
			success = !TextUtils.isEmpty(regId);

			LogMe.dl(GcmHelper.TAG, "Device registered, registration ID=" + regId);
		} catch (IOException ex) {
			success = false;
			// returning false lets the back-off retry the registration
			GcmHelperException exc = new GcmHelperException("Can't register at GCM server", ex);
			exc.logHandled();
			LogMe.dl(TAG, exc);
		}
		// The id is sent to the backend before it is cached, and it is cached even when that post
		// fails, since the worker variant catches its errors.
		if (success) {
			sendRegistrationIdToBackendInWorker(context, regId);

			// Persist the regID - no need to register again.
			storeRegistrationId(context, regId);
		}
		return success;
	}

	private static String getRegistrationId(Context context) {
		AppData appData = new AppData(context);
		SharedPreferences prefs = appData.getPreferences();
		// Integer.MIN_VALUE as default makes a missing version differ from any real code. A stored
		// version 41 against a current 42, or no stored version at all, both yield "" and trigger
		// a fresh registration.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return prefs.getString(PROPERTY_REG_ID, "");
	}

	private static void storeRegistrationId(Context context, String regId) {
		int appVersion = getAppVersion(context);
		LogMe.dl(TAG, "Saving regId on app version " + appVersion);

		AppData appData = new AppData(context);
		SharedPreferences.Editor editor = appData.getEditor();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously; this method is only reached from tryToRegister on a worker
		// thread.
		editor.commit();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, warn the user once with a toast and log the problem.
	 */
	private static boolean checkPlayServices(Activity context, int code) {
		boolean isPlayServicesEnabled = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {

			// On a live activity, recoverable errors other than SERVICE_INVALID get a one-time
			// toast, tracked by the AppData warning flag, plus an exception log. Everything else
			// is reported as an unsupported device. In both cases false is returned and no
			// registration follows.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)
					&& ConnectionResult.SERVICE_INVALID != resultCode && !context.isFinishing()) {

				AppData appData = new AppData(context);
				if (!appData.isUserSawGCMWarning()) {
					AppUtils.showToast(context, "No Google Play Services");
					appData.setUserSawGCMWarning();
				}

				MonitorDataHelper.logException(new ChessException("No Google Play services"));
			} else {
				GcmHelperException ex = new GcmHelperException("This device is not supported.");

				LogMe.dl(GcmHelper.TAG, ex.getMessage());
				ex.logHandled();
			}
			isPlayServicesEnabled = false;
		}
		return isPlayServicesEnabled;
	}
}
