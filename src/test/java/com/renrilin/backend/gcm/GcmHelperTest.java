package com.renrilin.backend.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.renrilin.backend.LoginCredentials;
import com.renrilin.backend.helpers.LoginHelper;
import com.renrilin.statics.AppData;
import com.renrilin.testutil.BackendRule;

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
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        assertTrue(LoginHelper.requestLogin(activity, LoginCredentials.getPasswordCredentials("alice", "alice-pass")).isSuccessful());
        AppData appData = new AppData(activity);

        GcmHelper.checkAndRegisterGcm(activity, GcmHelper.GCM_REGISTRATION_REQUEST_CODE);
        for (int i = 0; i < 100 && appData.getPreferences().getString(GcmHelper.PROPERTY_REG_ID, "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        String regId = appData.getPreferences().getString(GcmHelper.PROPERTY_REG_ID, "");
        assertEquals(regId, backend.getServer().getUser("alice").getAsJsonArray("gcm_ids").get(0).getAsString());
        assertFalse(appData.isRegisterOnChessGCM());

        // the stored id is uploaded again; the server answers "already registered"
        GcmHelper.checkAndRegisterGcm(activity, GcmHelper.GCM_REGISTRATION_REQUEST_CODE);
        for (int i = 0; i < 100 && !appData.isRegisterOnChessGCM(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(appData.isRegisterOnChessGCM());
        assertEquals(1, backend.getServer().getUser("alice").getAsJsonArray("gcm_ids").size());
    }
}
