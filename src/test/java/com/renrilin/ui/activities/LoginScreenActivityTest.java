/*
 * Robolectric tests that drive LoginScreenActivity against a BackendRule loaded from
 * daily-games.json. The first test covers the username and password path: an empty password, then
 * a wrong one, then the right one. It then checks that stored credentials skip the login screen on
 * the next start. The second test covers the Facebook path, starting from an already open Session.
 * Both tests check success the same way: the activity finishes and its next started intent targets
 * DailyGamesActivity.
 */
package com.renrilin.ui.activities;

import static com.renrilin.testutil.Screens.popup;
import static com.renrilin.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.facebook.Session;
import com.renrilin.R;
import com.renrilin.backend.LoginCredentials;
import com.renrilin.statics.AppData;
import com.renrilin.testutil.BackendRule;
import com.renrilin.testutil.Screens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own BackendRule;
     * the first test later reads that rule's server to check the user record.
     */
    @Rule
    public BackendRule backend = new BackendRule("src/test/resources/daily-games.json");

    @After
    public void tearDown() {
        // Session keeps the active session in a static field, so the session the Facebook test
        // sets would otherwise carry over into any test that runs after it.
        Session.setActiveSession(null);
    }

    /**
     * Finishing alone is not enough: a failed sign-in that closed the screen would pass that
     * check, so the started intent's target class is compared too.
     */
    private static void assertOpensDailyGames(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(DailyGamesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodCredentialsOpenTheDailyGamesAndAnEmptyFieldOrWrongPasswordShowsTheError() throws Exception {
        LoginScreenActivity activity = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        // Done before any sign-in because push registration depends on it: the
        // GooglePlayServicesUtil stub gives SERVICE_MISSING unless the package
        // com.google.android.gms is installed.
        Screens.installPlayServices(activity);
        EditText username = (EditText) activity.findViewById(R.id.usernameEdt);
        EditText password = (EditText) activity.findViewById(R.id.passwordEdt);

        username.setText("alice");
        activity.findViewById(R.id.signin).performClick();
        // Only the username is filled here, so the click stops at the password field's error
        // rather than reaching the backend.
        assertEquals("Can not be empty", password.getError().toString());

        password.setText("wrong");
        activity.findViewById(R.id.signin).performClick();
        // The wrong-password answer comes back asynchronously, so the test polls until the dialog
        // exists before it reads the message.
        waitFor(() -> popup() != null);
        assertEquals("Invalid username or password.", shadowOf(popup()).getMessage());
        assertFalse(activity.isFinishing());
        // No queued intent shows the failed attempt did not navigate anywhere.
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText("alice-pass");
        activity.findViewById(R.id.signin).performClick();
        // Success also arrives asynchronously; waiting for isFinishing keeps assertOpensDailyGames
        // from checking too early.
        waitFor(activity::isFinishing);
        assertOpensDailyGames(activity);
        // signed in, the device registers for push messages with the server
        waitFor(() -> backend.getServer().getUser("alice").has("gcm_ids"));

        // the next start goes straight on with the stored credentials
        assertOpensDailyGames(Robolectric.buildActivity(LoginScreenActivity.class).setup().get());
    }

    @Test
    public void facebookConnectSignsInWithTheOpenSessionAndStoresTheLoginType() throws Exception {
        // The session has to be active before the activity is built and the button clicked; the
        // test expects the backend to resolve the token "fb-carol" to the user "carol".
        Session.setActiveSession(new Session("fb-carol"));
        LoginScreenActivity activity = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();

        activity.findViewById(R.id.fb_connect).performClick();
        waitFor(activity::isFinishing);
        assertOpensDailyGames(activity);
        assertEquals("carol", new AppData(activity).getUsername());
        // The stored credentials must be the Facebook kind built from the same token, not the
        // username and password kind.
        assertEquals(LoginCredentials.getFacebookCredentials("fb-carol"), LoginCredentials.getCurrentCredentials(activity));
    }
}
