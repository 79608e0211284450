package com.renrilin.ui.activities;

import static com.renrilin.testutil.Screens.popup;
import static com.renrilin.testutil.Screens.rows;
import static com.renrilin.testutil.Screens.tapPopup;
import static com.renrilin.testutil.Screens.tapRow;
import static com.renrilin.testutil.Screens.text;
import static com.renrilin.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.renrilin.R;
import com.renrilin.backend.entity.api.BaseResponseItem;
import com.renrilin.backend.helpers.LoadHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.statics.AppData;
import com.renrilin.testutil.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DailyGamesActivityTest {

    private BackendServer server;
    private ActivityController<DailyGamesActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Screens.startBackend("src/test/resources/daily-games.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen as the user and waits until the finished games are shown. */
    private DailyGamesActivity open(String username) throws Exception {
        Screens.login(username);
        controller = Robolectric.buildActivity(DailyGamesActivity.class).setup();
        final DailyGamesActivity activity = controller.get();
        waitFor(() -> rows(activity).toString().contains("carol (1505) | Won"));
        return activity;
    }

    @Test
    public void showsTheThreeSectionsAndStoredGamesOffline() throws Exception {
        DailyGamesActivity activity = open("alice");
        List<String> expected = rows(activity);
        assertEquals("", expected.toString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DailyGamesActivity offline = Robolectric.buildActivity(DailyGamesActivity.class).setup().get();
        waitFor(() -> rows(offline).size() > 3);
        assertEquals(expected.subList(3, expected.size()), rows(offline).subList(1, rows(offline).size()));
    }
}
