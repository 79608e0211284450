package com.renrilin.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilin.R;
import com.renrilin.backend.LoginCredentials;
import com.renrilin.backend.helpers.LoginHelper;
import com.renrilin.statics.AppData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and drives the app's screens under Robolectric: waits for the answers of background
 * requests, renders the list rows as text, and taps rows and popup buttons.
 */
public class Screens {

    /**
     * Signs out anyone signed in, then signs in as the user of the test data (password
     * "name-pass") and stores the credentials, as the login screen does.
     */
    public static void login(String username) {
        new AppData(RuntimeEnvironment.getApplication()).clearPreferences();
        LoginHelper.requestLogin(RuntimeEnvironment.getApplication(),
                LoginCredentials.getPasswordCredentials(username, username + "-pass"));
    }

    /**
     * Installs the Play services package, so GcmHelper finds them and registers the device.
     */
    public static void installPlayServices(Context context) {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, null);
    }

    /**
     * As waitFor; on failure the message names the activity's rows.
     */
    public static void waitFor(Callable<Boolean> condition, Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting" + (activity != null ? ", rows: " + rows(activity) : ""));
            }
            Thread.sleep(10);
        }
    }

    /**
     * The rows of the daily games list, each as the text of its visible views joined by " | ".
     */
    public static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.onlineGamesList);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(text(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Taps the first row whose text contains the given text.
     */
    public static void tapRow(Activity activity, String text) {
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                tapRow(activity, i);
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /**
     * Taps the row at this position.
     */
    public static void tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.onlineGamesList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = text(group.getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }

    /**
     * Whether a loading indicator is on screen, i.e. a request is still running.
     */
    public static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof AlertDialog) && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The popup on screen, or null.
     */
    public static AlertDialog popup() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Taps a button (AlertDialog.BUTTON_POSITIVE, ...) of the popup on screen.
     */
    public static void tapPopup(int button) {
        popup().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
