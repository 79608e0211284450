/*
 * Tests GCM registration after a password login against the backend rule. The first registration
 * stores an id in preferences and uploads it to the server account. A second registration uploads
 * the stored id again, and the answer marks the app as registered without adding a second id.
 */
package com.renrilin.backend.gcm;

import static com.renrilin.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renrilin.backend.LoginCredentials;
import com.renrilin.backend.helpers.LoginHelper;
import com.renrilin.statics.AppData;
import com.renrilin.testutil.BackendRule;
import com.renrilin.testutil.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmHelperTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void registersAfterLoginUploadsIdAndAlreadyRegisteredMarksItRegistered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registration runs with Play Services installed on the test activity.
        Screens.installPlayServices(activity);
        assertTrue(LoginHelper.requestLogin(activity, LoginCredentials.getPasswordCredentials("alice", "alice-pass")).isSuccessful());
        AppData appData = new AppData(activity);

        GcmHelper.checkAndRegisterGcm(activity, GcmHelper.GCM_REGISTRATION_REQUEST_CODE);
        // Registration finishes asynchronously, so the test waits until the id appears in
        // preferences.
        waitFor(() -> !appData.getPreferences().getString(GcmHelper.PROPERTY_REG_ID, "").isEmpty());
        String regId = appData.getPreferences().getString(GcmHelper.PROPERTY_REG_ID, "");
        assertEquals(regId, backend.getServer().getUser("alice").getAsJsonArray("gcm_ids").get(0).getAsString());
        // The first upload stores the id, but it does not yet set the registered flag.
        assertFalse(appData.isRegisterOnChessGCM());

        // the stored id is uploaded again; the server answers "already registered"
        GcmHelper.checkAndRegisterGcm(activity, GcmHelper.GCM_REGISTRATION_REQUEST_CODE);
        waitFor(appData::isRegisterOnChessGCM);
        // The server still holds one id after the repeated upload.
        assertEquals(1, backend.getServer().getUser("alice").getAsJsonArray("gcm_ids").size());
    }
}
