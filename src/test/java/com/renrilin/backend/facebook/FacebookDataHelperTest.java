/*
 * Tests FacebookDataHelper.getUserData against the backend rule, with the active session's token
 * deciding which user the backend serves. It covers a full user with location-derived country and
 * avatar, a user whose avatar request fails, and the cases that yield null.
 */
package com.renrilin.backend.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.Session;
import com.renrilin.testutil.BackendRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookDataHelperTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clears the active session after each test, so a session set in one test does not carry into
     * the next.
     */
    @After
    public void closeSession() {
        Session.setActiveSession(null);
    }

    @Test
    public void userComesWithCountryFromLocationAndAvatar() {
        Session.setActiveSession(new Session("fb-token-carol"));

        FacebookUserInfo user = FacebookDataHelper.getUserData(context);

        assertEquals("Carol", user.getFirstName());
        assertEquals("Meyer", user.getLastName());
        // The country code comes from the user's location, which the flag records.
        assertEquals("FR", user.getCountryCode());
        assertTrue(user.isCountrySetFromLocation());
        assertEquals("http://127.0.0.1/avatars/carol.png", user.getAvatarUrl());
    }

    @Test
    public void failedAvatarRequestStillGivesTheUserWithoutAvatar() {
        Session.setActiveSession(new Session("fb-token-dave"));

        FacebookUserInfo user = FacebookDataHelper.getUserData(context);

        assertEquals("Dave", user.getFirstName());
        assertEquals("CA", user.getCountryCode());
        // A failed avatar request still returns the user, with only the avatar URL left null.
        assertNull(user.getAvatarUrl());
    }

    @Test
    public void noUserWithoutOpenSessionOrForUnknownToken() {
        // Without an active session the helper returns null. An unknown token also gives null
        // rather than an exception.
        assertNull(FacebookDataHelper.getUserData(context));
        Session.setActiveSession(new Session("unknown"));
        assertNull(FacebookDataHelper.getUserData(context));
    }
}
