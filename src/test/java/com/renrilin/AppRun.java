/*
 * Launches the login screen and fills its fields from system properties, with defaults, then
 * submits. It waits for one of four outcomes: the screen finishing, a popup, or an error on either
 * field. On failure it prints that outcome and stops. On success it opens the games screen from
 * the intent that login started, waits for the list to settle, and prints it. It then taps each
 * game row in turn and prints the started screen, or the popup shown when no screen starts. All
 * output goes to standard output.
 */
package com.renrilin;

import static com.renrilin.testutil.Screens.loading;
import static com.renrilin.testutil.Screens.popup;
import static com.renrilin.testutil.Screens.rows;
import static com.renrilin.testutil.Screens.tapRow;
import static com.renrilin.testutil.Screens.text;
import static com.renrilin.testutil.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.renrilin.backend.tasks.AsyncTask;
import com.renrilin.testutil.BackendRule;
import com.renrilin.ui.activities.DailyGamesActivity;
import com.renrilin.ui.activities.LoginScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app in Robolectric against the backend stand-in and prints what its screens show: the
 * login screen (the launcher), the daily games it opens, and the screen or popup that each game
 * opens. Not a test (surefire runs it only when named):
 * <pre>
 * mvn -B -q test -Dtest=AppRun -Dapp.data=stubs/standin/backend/data.json -Dapp.user=alice -Dapp.password=alice-pass
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Rule
    public BackendRule backend = new BackendRule(System.getProperty("app.data", "stubs/standin/backend/data.json"));

    @Test
    public void run() throws Exception {
        System.out.println("Backend stand-in at " + backend.getServer().getBaseUrl());
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are filled.
        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        EditText username = (EditText) login.findViewById(R.id.usernameEdt);
        EditText password = (EditText) login.findViewById(R.id.passwordEdt);
        username.setText(System.getProperty("app.user", "alice"));
        password.setText(System.getProperty("app.password", "alice-pass"));
        print(login);
        login.findViewById(R.id.signin).performClick();
        waitFor(() -> login.isFinishing() || popup() != null || username.getError() != null || password.getError() != null);
        if (!login.isFinishing()) {
            // The username field is reported if it has an error, and the password field otherwise.
            EditText field = username.getError() != null ? username : password;
            // A popup is printed in place of any field error.
            if (popup() != null) {
                printPopup();
            } else {
                System.out.println("  " + field.getHint() + ": " + field.getError());
            }
            return;
        }

        // The games screen is built from the intent the login screen started, so it receives
        // whatever extras login put there.
        Intent intent = shadowOf(login).getNextStartedActivity();
        DailyGamesActivity games = Robolectric.buildActivity(DailyGamesActivity.class, intent).setup().get();
        // The list fills from requests and database tasks that run after setup, so printing must
        // wait for them.
        settle(games);
        print(games);
        List<String> rows = rows(games);
        // Rows before the "current games" header are skipped. If that header is absent, indexOf
        // gives -1 and the loop starts at row 0.
        for (int i = rows.indexOf(games.getString(R.string.current_games)) + 1; i < rows.size(); i++) {
            // The "finished games" header is not tapped, but the rows after it still are.
            if (rows.get(i).equals(games.getString(R.string.finished_games))) {
                continue;
            }
            System.out.println("\nTap \"" + rows.get(i).replace('\n', ' ') + "\":");
            tapRow(games, i);
            Intent opened = shadowOf(games).getNextStartedActivity();
            // A tap that starts no screen is expected to show a popup, which is printed and then
            // dismissed before the next row is tapped.
            if (opened == null) {
                printPopup();
                popup().dismiss();
            } else {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName());
                print(Robolectric.buildActivity(screen, opened).setup().get());
            }
        }
    }

    /**
     * Waits until no request (each shows the loading indicator) and no database task (on the
     * task pool) runs, their answers are handled, and the list has stopped changing.
     */
    private static void settle(Activity activity) throws Exception {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The previous poll's rows live in a one-element array because the lambda can only capture
        // effectively final locals.
        final List<?>[] last = {null};
        waitFor(() -> {
            boolean quiet = !loading() && tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            List<String> rows = rows(activity);
            // Settling needs two polls in a row with the same rows, and the second must also be
            // quiet. A single quiet poll is not enough.
            boolean same = quiet && rows.equals(last[0]);
            last[0] = rows;
            // Polls are spaced 100 ms apart, so work started between polls has time to show up.
            Thread.sleep(100);
            return same;
        });
    }

    private static void print(Activity activity) {
        // The title is added only when the activity has one.
        System.out.println("\n== " + activity.getClass().getSimpleName() + (activity.getTitle() != null ? ": " + activity.getTitle() : ""));
        if (activity instanceof DailyGamesActivity) {
            // For the games screen, the text of the tournaments and banner containers is printed
            // first, then each row, with line breaks shown as " / ".
            System.out.println("  " + text((View) activity.findViewById(R.id.tournaments).getParent())
                    + " | banner: " + text((View) activity.findViewById(R.id.bannerAdLayout).getParent()));
            for (String row : rows(activity)) {
                System.out.println("  " + row.replace("\n", " / "));
            }
        } else {
            System.out.println("  " + text(activity.findViewById(android.R.id.content)).replace("\n", " / "));
        }
    }

    private static void printPopup() {
        AlertDialog dialog = popup();
        ShadowAlertDialog shadow = shadowOf(dialog);
        // A missing title or message counts as empty. Trimming removes the extra space when only
        // one of them is present.
        String text = (shadow.getTitle() != null ? shadow.getTitle() : "") + " "
                + (shadow.getMessage() != null ? shadow.getMessage() : "");
        System.out.println("  popup: " + text.trim().replace("\n", " / "));
    }
}
