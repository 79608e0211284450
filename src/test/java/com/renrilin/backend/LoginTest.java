package com.renrilin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renrilin.backend.entity.api.BaseResponseItem;
import com.renrilin.backend.helpers.LoginHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.backend.interfaces.AbstractUpdateListener;
import com.renrilin.backend.tasks.RequestLoginTask;
import com.renrilin.statics.AppData;
import com.renrilin.testutil.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public BackendRule backend = new BackendRule("src/test/resources/premium-user.json");

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void passwordLoginStoresUserTokenAndPremiumStatus() throws Exception {
        LoginCredentials credentials = LoginCredentials.getPasswordCredentials("alice", "alice-pass");
        final Integer[] outcome = new Integer[1];
        RequestLoginTask task = new RequestLoginTask(new AbstractUpdateListener<BaseResponseItem>(context) {
            @Override
            public void updateData(BaseResponseItem item) {
                outcome[0] = 0;
            }

            @Override
            public void errorHandle(Integer resultCode) {
                outcome[0] = resultCode;
            }
        });
        task.executeTask(credentials);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(0), outcome[0]);
        AppData appData = new AppData(context);
        assertEquals("alice", appData.getUsername());
        assertTrue(appData.isUserLoggedIn());
        assertEquals(1, appData.getUserPremiumStatus());
        assertEquals(credentials, LoginCredentials.getCurrentCredentials(context));
    }

    @Test
    public void wrongPasswordGivesServerErrorCodeAndStoresNothing() {
        LoginHelper.LoginResult result = LoginHelper.requestLogin(context,
                LoginCredentials.getPasswordCredentials("alice", "wrong"));

        assertFalse(result.isSuccessful());
        assertTrue(RestHelper.containsServerCode(result.getResultCode()));
        assertEquals(ServerErrorCodes.INVALID_USERNAME_PASSWORD, RestHelper.decodeServerCode(result.getResultCode()));
        assertFalse(new AppData(context).isUserLoggedIn());
        assertNull(LoginCredentials.getCurrentCredentials(context));
    }
}
