/*
 * Drives the daily games screen, and the screens it opens, through Robolectric against the server
 * that BackendRule starts with the daily-games data file. Tests sign in with Screens.login, build
 * the activity, then poll with waitFor. It idles the main looper until the rendered rows match and
 * no loading dialog shows, because the screen fills its list from background requests. Rows are
 * compared as Screens.text renders them: the visible text views joined by " | ". Actions tap rows
 * and popup buttons, then check the next started intent, toasts, the server's stored state or the
 * text of the next screen.
 */
package com.renrilin.ui.activities;

import static com.renrilin.testutil.Screens.loading;
import static com.renrilin.testutil.Screens.popup;
import static com.renrilin.testutil.Screens.rows;
import static com.renrilin.testutil.Screens.tapPopup;
import static com.renrilin.testutil.Screens.tapRow;
import static com.renrilin.testutil.Screens.text;
import static com.renrilin.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renrilin.R;
import com.renrilin.backend.entity.DataHolder;
import com.renrilin.backend.entity.api.BaseResponseItem;
import com.renrilin.backend.helpers.LoadHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.statics.AppData;
import com.renrilin.statics.IntentConstants;
import com.renrilin.testutil.BackendRule;
import com.renrilin.testutil.Screens;
import com.renrilin.utilities.ads.AdsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The daily games screen and the screens it opens, as alice (and bob, who is on vacation, and
 * carol, a premium member) of src/test/resources/daily-games.json, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyGamesActivityTest {

    /**
     * Challenge rows show the username with rating, then the record against that player.
     */
    private static final String CAROL_CHALLENGE = "carol (1505) | Win: 0  Loss: 1  Draw: 0";
    private static final String DAVE_CHALLENGE = "dave (1200) (960) | Win: 0  Loss: 0  Draw: 0";
    private static final String GAME_102 = "bob (960) | 50 min";
    /**
     * A draw offer adds a second line to the opponent's name in the same text view.
     */
    private static final String GAME_101 = "bob\nDraw offered | 2 days";
    private static final String GAME_104 = "dave\nDraw offered";
    private static final String GAME_103 = "carol (1505) | Won";
    /**
     * alice's full list in display order: each section header is a row of its own, followed by
     * that section's entries.
     */
    private static final List<String> ALICE_ROWS = Arrays.asList("Challenges", CAROL_CHALLENGE, DAVE_CHALLENGE,
            "Current Games", GAME_102, GAME_101, GAME_104, "Finished Games", GAME_103);

    /**
     * Uses a data file of its own instead of the rule's default one.
     */
    @Rule
    public BackendRule backend = new BackendRule("src/test/resources/daily-games.json");

    /** Signs in, opens the screen and waits until it shows these rows and loads nothing more. */
    private DailyGamesActivity open(String username, List<String> expectedRows) throws Exception {
        Screens.login(username);
        final DailyGamesActivity activity = Robolectric.buildActivity(DailyGamesActivity.class).setup().get();
        // Waiting for both the rows and the end of loading keeps a later load from changing the
        // list after the method returns.
        waitFor(() -> rows(activity).equals(expectedRows) && !loading(), activity);
        return activity;
    }

    /** A change made elsewhere (say on the web site): carol's challenge is declined. */
    private void declineCarolsChallengeOnServer(Activity activity) throws Exception {
        // Goes straight through RestHelper, past the screen, so only a reload can reveal the
        // change. The tests that call it expect challenge 201 to be carol's.
        RestHelper.getInstance().requestData(LoadHelper.declineChallenge(new AppData(activity).getUserToken(), 201),
                BaseResponseItem.class, activity);
    }

    private Intent nextStarted(Activity activity, Class<?> expectedClass) {
        // Robolectric records started activities instead of launching them; this takes the next
        // one and checks its target class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expectedClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheThreeSectionsFromTheServerAndStoredGamesOffline() throws Exception {
        DailyGamesActivity activity = open("alice", ALICE_ROWS);
        // a header can't be tapped
        assertFalse(((ListView) activity.findViewById(R.id.onlineGamesList)).getAdapter().isEnabled(0));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a fresh screen shows only what the first load stored: the
        // current and finished games, but no challenges.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DailyGamesActivity offline = Robolectric.buildActivity(DailyGamesActivity.class).setup().get();
        waitFor(() -> !loading());
        assertEquals(Arrays.asList("Challenges", "Current Games", GAME_102, GAME_101, GAME_104, "Finished Games", GAME_103),
                rows(offline));
    }

    @Test
    public void aStaleLoginTokenSignsInAgainWithTheStoredCredentialsAndLoads() throws Exception {
        Screens.login("alice");
        // Leaves the stored credentials in place but replaces the token; the screen must sign in
        // again, so the token changes.
        new AppData(RuntimeEnvironment.getApplication()).setUserToken("stale");
        DailyGamesActivity activity = Robolectric.buildActivity(DailyGamesActivity.class).setup().get();
        waitFor(() -> rows(activity).equals(ALICE_ROWS) && !loading(), activity);
        assertNotEquals("stale", new AppData(activity).getUserToken());
    }

    @Test
    public void acceptingOrDecliningAChallengeChangesTheServerAndReloads() throws Exception {
        DailyGamesActivity activity = open("alice", ALICE_ROWS);

        tapRow(activity, CAROL_CHALLENGE);
        assertEquals("carol\nWin: 0\nLoss: 1\nDraw: 0", shadowOf(popup()).getMessage());
        tapPopup(AlertDialog.BUTTON_POSITIVE);
        // Accepting moves carol into the current games, where her row shows only the username.
        waitFor(() -> rows(activity).equals(Arrays.asList("Challenges", DAVE_CHALLENGE, "Current Games", GAME_102,
                GAME_101, "carol", GAME_104, "Finished Games", GAME_103)), activity);
        assertEquals("Challenge accepted", ShadowToast.getTextOfLatestToast());

        tapRow(activity, DAVE_CHALLENGE);
        tapPopup(AlertDialog.BUTTON_NEGATIVE);
        // Declining dave leaves the Challenges header followed directly by Current Games.
        waitFor(() -> rows(activity).indexOf("Current Games") == 1);
        assertEquals("Challenge declined", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingACurrentGameAnswersADrawOfferOrOpensTheGame() throws Exception {
        DailyGamesActivity activity = open("alice", ALICE_ROWS);

        // Game 102 has no draw offer, so the tap opens the game screen directly.
        tapRow(activity, GAME_102);
        Intent intent = nextStarted(activity, GameDailyActivity.class);
        ActivityController<GameDailyActivity> game = Robolectric.buildActivity(GameDailyActivity.class, intent).setup();
        assertEquals("alice (1420) | rnbqkbnr/pppppppp/8/8/3P4/8/PPP1PPPP/RNBQKBNR b KQkq d3 0 1 | bob (1310)"
                + " | d2-d4\nYour move", text(game.get().findViewById(android.R.id.content)));
        // The game screen marks game 102 as open in DataHolder while it is resumed and clears the
        // mark on pause.
        assertTrue(DataHolder.getInstance().inOnlineGame(102));
        game.pause();
        assertFalse(DataHolder.getInstance().inOnlineGame(102));

        tapRow(activity, GAME_104);
        assertEquals("Your opponent offers a draw. Accept?", shadowOf(popup()).getTitle());
        // The negative answer leaves the offer in place and opens the game, so the row can be
        // tapped again.
        tapPopup(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(104, nextStarted(activity, GameDailyActivity.class).getLongExtra("game_id", 0));
        tapRow(activity, GAME_104);
        // The neutral answer removes the offer: the row becomes just the username.
        tapPopup(AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> rows(activity).contains("dave"));
        tapRow(activity, GAME_101);
        // Accepting bob's offer ends game 101, which then shows as a draw among the finished
        // games.
        tapPopup(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rows(activity).contains("bob (1310) | Draw") && !rows(activity).contains(GAME_101));
    }

    @Test
    public void aBoardUpdateBroadcastLoadsAndShowsTheOpenGame() throws Exception {
        // opened from a move notification, before the daily games list stored the game
        Screens.login("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDailyActivity.class).putExtra("game_id", 102L);
        GameDailyActivity game = Robolectric.buildActivity(GameDailyActivity.class, intent).setup().get();
        // The board is empty until the game data arrives.
        assertEquals("", text(game.findViewById(R.id.boardview)));

        // The broadcast makes the open screen load the game, after which the board shows its
        // position.
        game.sendBroadcast(new Intent(IntentConstants.BOARD_UPDATE));
        waitFor(() -> text(game.findViewById(R.id.gameInfoTxt)).equals("d2-d4\nYour move"));
        assertEquals("rnbqkbnr/pppppppp/8/8/3P4/8/PPP1PPPP/RNBQKBNR b KQkq d3 0 1", text(game.findViewById(R.id.boardview)));
    }

    @Test
    public void endingTheVacationLetsTheNextTapOpenTheGame() throws Exception {
        // bob is on vacation in the data file, so tapping his game does not open it.
        DailyGamesActivity onVacation = open("bob", Arrays.asList("Challenges", "Current Games", "alice (960)", "alice",
                "Finished Games"));
        tapRow(onVacation, "alice (960)");
        assertEquals("You cannot move while you are on vacation.", shadowOf(popup()).getTitle());
        // The negative button ends the vacation on the server, which the server's stored user
        // confirms once loading stops.
        tapPopup(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> !loading());
        assertFalse(backend.getServer().getUser("bob").get("on_vacation").getAsBoolean());
        tapRow(onVacation, "alice (960)");
        assertEquals(102, nextStarted(onVacation, GameDailyActivity.class).getLongExtra("game_id", 0));
    }

    @Test
    public void finishedGameLinksAndMenuOpenTheirScreens() throws Exception {
        DailyGamesActivity activity = open("alice", ALICE_ROWS);
        String token = new AppData(activity).getUserToken();
        // A user without a membership sees the banner ad.
        assertEquals("Ad", text(activity.findViewById(R.id.bannerAdLayout)));

        tapRow(activity, GAME_103);
        Intent intent = nextStarted(activity, GameFinishedActivity.class);
        GameFinishedActivity finished = Robolectric.buildActivity(GameFinishedActivity.class, intent).setup().get();
        assertEquals("alice (1400) | rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3 | carol (1505)"
                + " | Won\nalice won by checkmate", text(finished.findViewById(android.R.id.content)));

        activity.findViewById(R.id.tournaments).performClick();
        // Each link opens the web view with the token-bearing URL built by RestHelper and its own
        // title.
        assertWebPage(activity, RestHelper.getTournamentsLink(token), "Tournaments");
        activity.findViewById(R.id.statsBtn).performClick();
        assertWebPage(activity, RestHelper.getStatsLink(token, "alice"), "Stats");
        activity.findViewById(R.id.upgradeBtn).performClick();
        assertWebPage(activity, RestHelper.getMembershipLink(token), "Upgrade");

        shadowOf(activity).clickMenuItem(R.id.menu_new_game);
        nextStarted(activity, DailyNewGameActivity.class);
        // The challenge is declined on the server only after the new-game screen opened; the
        // refresh menu item must then drop its row.
        declineCarolsChallengeOnServer(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> !rows(activity).contains(CAROL_CHALLENGE));
    }

    @Test
    public void aChallengeFromTheNewGameScreenReachesTheOpponentsList() throws Exception {
        Screens.login("alice");
        DailyNewGameActivity newGame = Robolectric.buildActivity(DailyNewGameActivity.class).setup().get();
        ((EditText) newGame.findViewById(R.id.usernameEdt)).setText("bob");
        newGame.findViewById(R.id.challengecreate).performClick();
        waitFor(() -> "Challenge created".equals(ShadowToast.getTextOfLatestToast()));

        // bob's list now holds alice's new challenge with her rating and her record against him.
        open("bob", Arrays.asList("Challenges", "alice (1420) | Win: 1  Loss: 0  Draw: 0", "Current Games", "alice (960)",
                "alice", "Finished Games"));
    }

    @Test
    public void aPremiumUserGetsNeitherAdsNorTheUpgradeView() throws Exception {
        // carol is a premium member, so both banner views are hidden.
        DailyGamesActivity activity = open("carol", Arrays.asList("Challenges", "Current Games", "Finished Games", "alice (1400) | Lost"));
        assertEquals(View.GONE, activity.findViewById(R.id.bannerAdLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerUpgradeView).getVisibility());
    }

    @Test
    public void adsAreNoLongerRequestedOnceTheNetworksInTurnFailed() {
        // A plain activity and a fresh layout test AdsManager on its own, apart from any app
        // screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout adLayout = new FrameLayout(activity);
        AdsManager adsManager = new AdsManager(activity);
        adsManager.showBannerAd(adLayout, new View(activity));
        // as the ad network reports each load failed
        for (int i = 0; i < 3; i++) {
            adsManager.adLoadFailed();
        }
        assertEquals(0, adLayout.getChildCount());
    }

    private void assertWebPage(Activity activity, String url, String title) {
        Intent intent = nextStarted(activity, WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, page.getTitle());
        // The URL is read from the web view's last loaded page, which Robolectric records.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void moveUpdateBroadcastReloadsTheListsWhileInFront() throws Exception {
        DailyGamesActivity activity = open("alice", ALICE_ROWS);

        declineCarolsChallengeOnServer(activity);
        // The move update broadcast makes the screen reload while it is in front, revealing the
        // change made on the server.
        activity.sendBroadcast(new Intent("com.dorvolio.user_move_update"));
        waitFor(() -> !rows(activity).contains(CAROL_CHALLENGE));
        assertFalse(rows(activity).contains(CAROL_CHALLENGE));
    }
}
