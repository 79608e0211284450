/*
 * Shows the user's daily games in one sectioned list of pending challenges, current games and
 * finished games, and lets the user answer challenges, draw offers and the vacation block from
 * popups. A refresh is a chain of requests: current games are fetched first, and their listener
 * starts the challenges request, which in turn starts the finished games request. Fetched game
 * lists are written to the database by save tasks, and the listeners of those tasks reload cursors
 * from the database into the cursor adapters. onItemClick stores the tapped challenge or game in
 * fields that the dialog button callbacks read later, so those callbacks depend on a tap having
 * come first.
 */
package com.renrilin.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrilin.R;
import com.renrilin.backend.LoadItem;
import com.renrilin.backend.entity.api.BaseResponseItem;
import com.renrilin.backend.entity.api.VacationItem;
import com.renrilin.backend.entity.api.daily.DailyChallengeItem;
import com.renrilin.backend.entity.api.daily.DailyCurrentGameData;
import com.renrilin.backend.entity.api.daily.DailyCurrentGamesItem;
import com.renrilin.backend.entity.api.daily.DailyFinishedGameData;
import com.renrilin.backend.entity.api.daily.DailyFinishedGamesItem;
import com.renrilin.backend.helpers.LoadHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.backend.tasks.RequestJsonTask;
import com.renrilin.db.DbDataManager;
import com.renrilin.db.DbHelper;
import com.renrilin.db.tasks.LoadDataFromDbTask;
import com.renrilin.db.tasks.SaveDailyCurrentGamesListTask;
import com.renrilin.db.tasks.SaveDailyFinishedGamesListTask;
import com.renrilin.ui.adapters.DailyChallengesGamesAdapter;
import com.renrilin.ui.adapters.DailyCurrentGamesCursorAdapter;
import com.renrilin.ui.adapters.DailyFinishedGamesCursorAdapter;
import com.renrilin.ui.adapters.SectionedAdapter;

import java.util.List;

public class DailyGamesActivity extends LiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Dialog tags tell the shared button callbacks which popup was answered; they are compared
	 * with equals against the fragment's tag.
	 */
	private static final String DRAW_OFFER_PENDING_TAG = "DRAW_OFFER_PENDING_TAG";
	private static final String REMOVE_VACATION_TAG = "remove vacation popup";
	private static final String CHALLENGE_ACCEPT_TAG = "challenge accept popup";

	/**
	 * These indexes must match the order of the addSection calls in init, because onItemClick
	 * compares them with the section that the sectioned adapter reports for a position.
	 */
	private static final int CHALLENGES_SECTION = 0;
	private static final int CURRENT_GAMES_SECTION = 1;
	private static final int FINISHED_GAMES_SECTION = 2;

	/**
	 * Reassigned each time a refresh chain reaches that step, so these hold only the latest
	 * request of each kind.
	 */
	private RequestJsonTask<DailyChallengeItem> getChallengesTask;
	private RequestJsonTask<DailyFinishedGamesItem> getFinishedGamesTask;
	private RequestJsonTask<DailyCurrentGamesItem> getCurrentGamesTask;

	/**
	 * Set in onItemClick just before a popup is shown, and read when the user presses a button in
	 * that popup.
	 */
	private DailyChallengeItem.Data selectedChallengeItem;
	private DailyCurrentGameData selectedCurrentGame;

	private FinishedGamesUpdateListener finishedGamesUpdateListener;
	private DailyCurrentsUpdateListener dailyCurrentsUpdateListener;
	private DailyChallengesUpdateListener dailyChallengesUpdateListener;
	private DailyGamesCursorUpdateListener currentGamesCursorUpdateListener;
    private CompletedGamesCursorUpdateListener finishedDailyGamesCursorUpdateListener;
	private SaveCurrentGamesListUpdateListener saveCurrentGamesListUpdateListener;
    private SaveFinishedDailyGamesListUpdateListener saveFinishedDailyGamesListUpdateListener;
    private SaveCompletedGamesListUpdateListener saveCompletedGamesListUpdateListener;
	private ChallengeInviteUpdateListener challengeInviteUpdateListener;
	private AcceptDrawUpdateListener acceptDrawUpdateListener;

	private SectionedAdapter sectionedAdapter;
	private DailyChallengesGamesAdapter challengesGamesAdapter;
	private DailyCurrentGamesCursorAdapter currentGamesCursorAdapter;
	private DailyFinishedGamesCursorAdapter finishedGamesCursorAdapter;

	private BroadcastReceiver gamesUpdateReceiver;
	private IntentFilter listUpdateFilter;
	/**
	 * Chosen just before a challenge accept or decline request is sent, then shown by
	 * ChallengeInviteUpdateListener when the answer arrives.
	 */
	private int successToastMsgId;

	/**
	 * Written by VacationUpdateListener; while true, tapping a current game offers only to end the
	 * vacation instead of opening the game.
	 */
	private boolean onVacation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_games_screen);

		init();
		widgetsInit();

		// The filter is built once, but the receiver is registered in onResume and removed in
		// onPause, so broadcasts only refresh the list while the screen is in the foreground.
		listUpdateFilter = new IntentFilter("com.dorvolio.user_move_update");
		initUpgradeAndAdWidgets();

		showActionRefresh = true;
		showActionNewGame = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh receiver is created on every resume to pair with the unregister call in onPause.
		gamesUpdateReceiver = new GamesUpdateReceiver();
		registerReceiver(gamesUpdateReceiver, listUpdateFilter);

		// When need2update is set and there is no network, the list is filled from saved games in
		// the database. Every other case starts a network refresh.
		if (need2update) {
			if (isNetworkAvailable()) {
				updateUiData();
			} else {
				loadDbGames();
			}

		} else {
			updateUiData();
		}

		// Vacation state is requested on every resume, separately from the game list chain.
		updateVacationStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unRegisterMyReceiver(gamesUpdateReceiver);
	}

	/**
	 * Starts the refresh chain of current games, then challenges, then finished games. Each step
	 * is started from the previous step's listener, so calling this alone refreshes all three
	 * sections.
	 */
	public void updateUiData() {
		LoadItem loadItem = LoadHelper.getCurrentDailyGames(getUserToken());

		getCurrentGamesTask = new RequestJsonTask<DailyCurrentGamesItem>(dailyCurrentsUpdateListener);
		getCurrentGamesTask.execute(loadItem);
	}

    private void loadFinishedDailyGamesFromDb() {
        new LoadDataFromDbTask(finishedDailyGamesCursorUpdateListener, DbHelper.getDailyFinishedListGames20(
                getUsername()), getContentResolver()).executeTask();
    }

	/**
	 * On HONEYCOMB_PLUS_API the query runs on the calling thread and the cursor is swapped at
	 * once. An empty result is closed and the adapter keeps its previous cursor. Otherwise an
	 * async task hands the cursor to DailyGamesCursorUpdateListener.
	 */
	private void loadCurrentGamesFromDb() {
		if (HONEYCOMB_PLUS_API) {
			Cursor cursor = DbDataManager.query(getContentResolver(), DbHelper.getDailyCurrentListGames(getUsername()));
			if (cursor != null && cursor.moveToFirst()) {
				currentGamesCursorAdapter.changeCursor(cursor);
			} else if (cursor != null) {
				cursor.close();
			}
		} else {
			new LoadDataFromDbTask(currentGamesCursorUpdateListener, DbHelper.getDailyCurrentListGames(getUsername()),
					getContentResolver()).executeTask();
		}
	}

	/**
	 * Finished games are reloaded from the database here only on the HONEYCOMB_PLUS_API path.
	 */
	private void loadDbGames() {
		loadCurrentGamesFromDb();
		if (HONEYCOMB_PLUS_API) {
			loadCompletedDbGames();
		}
	}

    /**
     * Clears need2update, so the next resume refreshes from the network. The finished games
     * adapter is left untouched unless the database reports at least one saved finished game for
     * this user.
     */
    private void loadCompletedDbGames() {
        need2update = false;
        boolean haveSavedDailyFinishedGame = DbDataManager.haveSavedDailyFinishedGame(getContentResolver(), getUsername());
        if(haveSavedDailyFinishedGame){
            if (HONEYCOMB_PLUS_API) {
                loadFinishedDailyGamesFromDBDirectly();
            } else {
                loadFinishedDailyGamesFromDb();
            }
        }
    }

	/**
	 * The cursor is swapped only when it has at least one row. The sectioned adapter is then
	 * notified because the positions of the sections depend on the size of each part.
	 */
	private void loadFinishedDailyGamesFromDBDirectly() {
		Cursor cursor = DbDataManager.query(getContentResolver(), DbHelper.getDailyFinishedListGames20(getUsername()));
		if (cursor != null && cursor.moveToFirst()) {
			finishedGamesCursorAdapter.changeCursor(cursor);
			sectionedAdapter.notifyDataSetChanged();
		}
	}

	private void updateVacationStatus() {
		LoadItem loadItem = LoadHelper.getOnVacation(getUserToken());
		// GET mode makes the listener store the returned vacation flag in onVacation.
		new RequestJsonTask<VacationItem>(new VacationUpdateListener(VacationUpdateListener.GET)).executeTask(loadItem);
	}

	@Override
	public void onPositiveBtnClick(DialogFragment fragment) {
		String tag = fragment.getTag();
		if (tag == null) {
			super.onPositiveBtnClick(fragment);
			return;
		}

		if (tag.equals(DRAW_OFFER_PENDING_TAG)) {
			// Accepts the opponent's draw offer for the game selected in onItemClick, sending that
			// game's id and timestamp.
			LoadItem loadItem = LoadHelper.putGameAction(getUserToken(), selectedCurrentGame.getGameId(), "ACCEPTDRAW", selectedCurrentGame.getTimestamp());
			new RequestJsonTask<BaseResponseItem>(acceptDrawUpdateListener).executeTask(loadItem);
		} else if (tag.equals(CHALLENGE_ACCEPT_TAG)) {
			LoadItem loadItem = LoadHelper.acceptChallenge(getUserToken(), selectedChallengeItem.getChallengeId());
			new RequestJsonTask<BaseResponseItem>(challengeInviteUpdateListener).executeTask(loadItem);
			// Assigned after the request is started. The toast is read only when the response
			// listener runs, so the value is in place by then.
			successToastMsgId = R.string.challenge_accepted;
		}

		super.onPositiveBtnClick(fragment);
	}

	@Override
	public void onNeutralBtnCLick(DialogFragment fragment) {
		String tag = fragment.getTag();
		if (tag == null) {
			super.onNeutralBtnCLick(fragment);
			return;
		}

		// The neutral button declines the draw. It shares acceptDrawUpdateListener, which
		// refreshes the list either way.
		if (tag.equals(DRAW_OFFER_PENDING_TAG)) {
			LoadItem loadItem = LoadHelper.putGameAction(getUserToken(), selectedCurrentGame.getGameId(), "DECLINEDRAW", selectedCurrentGame.getTimestamp());
			new RequestJsonTask<BaseResponseItem>(acceptDrawUpdateListener).executeTask(loadItem);
		}

		super.onNeutralBtnCLick(fragment);
	}

	@Override
	public void onNegativeBtnClick(DialogFragment fragment) {
		String tag = fragment.getTag();
		if (tag == null) {
			super.onNegativeBtnClick(fragment);
			return;
		}

		// The negative button means something different in each popup: on the draw popup it opens
		// the game without answering the offer, on a challenge it declines, and on the vacation
		// popup (labelled end_vacation) it ends the vacation.
		if (tag.equals(DRAW_OFFER_PENDING_TAG)) {
			Intent intent = new Intent(getContext(), GameDailyActivity.class);
			intent.putExtra("game_id", selectedCurrentGame.getGameId());
			startActivity(intent);
		} else if (tag.equals(CHALLENGE_ACCEPT_TAG)) {
			LoadItem loadItem = LoadHelper.declineChallenge(getUserToken(), selectedChallengeItem.getChallengeId());
			// The toast text is set to the decline message before the shared challenge listener
			// can show it.
			successToastMsgId = R.string.challenge_declined;
			new RequestJsonTask<BaseResponseItem>(challengeInviteUpdateListener).executeTask(loadItem);
		} else if (tag.equals(REMOVE_VACATION_TAG)) {
			LoadItem loadItem = LoadHelper.deleteOnVacation(getUserToken());
			// DELETE mode, but the listener still stores the vacation flag returned by the server.
			new RequestJsonTask<VacationItem>(new VacationUpdateListener(VacationUpdateListener.DELETE)).executeTask(loadItem);
		}

		super.onNegativeBtnClick(fragment);
	}

	@Override
	protected void afterLogin() {
		super.afterLogin();
		if (isNetworkAvailable()) {
			updateUiData();
		} else {
			loadCurrentGamesFromDb();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.upgradeBtn) {
			startActivity(getMembershipAndroidIntent());

		} else if (view.getId() == R.id.tournaments) {
			// Tournament and stats pages open in a web view. Their URL is built from the user
			// token, and for stats also from the username.
			String playerTournamentsLink = RestHelper.getTournamentsLink(getUserToken());
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extras weblink url", playerTournamentsLink);
			intent.putExtra("screen title", getString(R.string.tournaments));
			startActivity(intent);

		} else if (view.getId() == R.id.statsBtn) {
			String playerStatsLink = RestHelper.getStatsLink(getUserToken(), getUsername());
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extras weblink url", playerStatsLink);
			intent.putExtra("screen title", getString(R.string.stats));
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Maps the flat list position to its section index. The header rows added by the sectioned
		// adapter make positions differ from item indexes.
		int section = sectionedAdapter.getCurrentSection(position);

		if (section == CHALLENGES_SECTION) {   // challenges
			selectedChallengeItem = (DailyChallengeItem.Data) parent.getItemAtPosition(position);

			// Popup text is the opponent's name followed by win, loss and draw counts, each on its
			// own line.
			String title = selectedChallengeItem.getOpponentUsername() + "\n" + getString(R.string.win_) + " " + selectedChallengeItem.getOpponentWinCount() + "\n" + getString(R.string.loss_) + " " + selectedChallengeItem.getOpponentLossCount() + "\n" + getString(R.string.draw_) + " " + selectedChallengeItem.getOpponentDrawCount();

			popupItem.setPositiveBtnId(R.string.accept);
			popupItem.setNegativeBtnId(R.string.decline);
			showPopupDialog(title, CHALLENGE_ACCEPT_TAG);

		} else if (section == CURRENT_GAMES_SECTION) {   // current games
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);

			// The id is read before the popup branches, because it is needed only on the direct
			// open path. The draw popup path uses selectedCurrentGame instead.
			long gameId = DbDataManager.getLong(cursor, "id");
			selectedCurrentGame = DbDataManager.getDailyCurrentGameListFromCursor(cursor);

			if (onVacation) { // can't move when on vacation
				popupItem.setNegativeBtnId(R.string.end_vacation);
				showPopupDialog(R.string.unable_to_move_on_vacation, REMOVE_VACATION_TAG);
			} else {
				// opponent_offered_draw is 0 when no draw is pending. A user playing white sees
				// the draw popup only for value 2, and a user playing black only for value 1. For
				// example, with value 1 a black player gets the popup, while a white player opens
				// the game directly.
				int draw_offered = DbDataManager.getInt(cursor, "opponent_offered_draw");
				boolean isUserPlayWhite = DbDataManager.getString(cursor, "white_username").equals(getUsername());
				boolean drawOfferedForUser = false;
				if (draw_offered != 0) {
					if (isUserPlayWhite) {
						drawOfferedForUser = draw_offered == 2 ? true : false;
					} else {
						drawOfferedForUser = draw_offered == 1 ? true : false;
					}
				}

				if (drawOfferedForUser) {
					popupItem.setPositiveBtnId(R.string.accept);
					popupItem.setNeutralBtnId(R.string.decline);
					popupItem.setNegativeBtnId(R.string.game);
					// Three buttons map to the callbacks: positive accepts, neutral declines and
					// negative opens the game.
					popupItem.setButtons(3);
					showPopupDialog(R.string.accept_draw_q, DRAW_OFFER_PENDING_TAG);
				} else {
					Intent intent = new Intent(getContext(), GameDailyActivity.class);
					intent.putExtra("game_id", gameId);
					startAnimatedActivity(view, intent);
				}
			}

		} else if (section == FINISHED_GAMES_SECTION) { // finished games
			// Finished games always open the finished game screen by database id, with no popup.
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			long gameId = DbDataManager.getLong(cursor, "id");

			Intent intent = new Intent(getContext(), GameFinishedActivity.class);
			intent.putExtra("game_id", gameId);
			startAnimatedActivity(view, intent);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reruns the whole chain plus the vacation check. The item is still passed to the
		// base class afterwards.
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				updateUiData();
				updateVacationStatus();
				break;
			case R.id.menu_new_game:
				startActivity(new Intent(this, DailyNewGameActivity.class));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Listeners are created once and reused by every request. Adapters start empty, and the order
	 * of the sections here fixes the section index constants.
	 */
	private void init() {
		finishedGamesUpdateListener = new FinishedGamesUpdateListener();
		dailyCurrentsUpdateListener = new DailyCurrentsUpdateListener();
		dailyChallengesUpdateListener = new DailyChallengesUpdateListener();
		currentGamesCursorUpdateListener = new DailyGamesCursorUpdateListener();
		finishedDailyGamesCursorUpdateListener = new CompletedGamesCursorUpdateListener();
		saveCurrentGamesListUpdateListener = new SaveCurrentGamesListUpdateListener();
        saveFinishedDailyGamesListUpdateListener = new SaveFinishedDailyGamesListUpdateListener();
        saveCompletedGamesListUpdateListener = new SaveCompletedGamesListUpdateListener();
		challengeInviteUpdateListener = new ChallengeInviteUpdateListener();
		acceptDrawUpdateListener = new AcceptDrawUpdateListener();

		sectionedAdapter = new SectionedAdapter(this);
		challengesGamesAdapter = new DailyChallengesGamesAdapter(this, null);
		currentGamesCursorAdapter = new DailyCurrentGamesCursorAdapter(this, null);
		finishedGamesCursorAdapter = new DailyFinishedGamesCursorAdapter(this, null);

		sectionedAdapter.addSection(getString(R.string.challenges), challengesGamesAdapter);
		sectionedAdapter.addSection(getString(R.string.current_games), currentGamesCursorAdapter);
		sectionedAdapter.addSection(getString(R.string.finished_games), finishedGamesCursorAdapter);
	}

	private void widgetsInit() {
		// The list shows the sectioned adapter, and taps are routed to onItemClick.
		ListView listView = (ListView) findViewById(R.id.onlineGamesList);
		listView.setOnItemClickListener(this);
		listView.setAdapter(sectionedAdapter);

		findViewById(R.id.tournaments).setOnClickListener(this);
		findViewById(R.id.statsBtn).setOnClickListener(this);
	}

	/**
	 * Any broadcast that matches the filter restarts the full refresh chain.
	 */
	private class GamesUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUiData();
		}
	}

	/**
	 * Last step of the refresh chain. It is the only listener here that forwards progress to
	 * showLoadingProgress.
	 */
	private class FinishedGamesUpdateListener extends ChessLoadUpdateListener<DailyFinishedGamesItem> {
		private FinishedGamesUpdateListener() {
			super(DailyFinishedGamesItem.class);
		}

		@Override
		public void showProgress(boolean show) {
			showLoadingProgress(show);
		}

		@Override
		public void updateData(DailyFinishedGamesItem returnedObj) {
			super.updateData(returnedObj);

			List<DailyFinishedGameData> dataList = returnedObj.getData().getGames();
			// A non-empty list is saved to the database, and the save listener then reloads it. An
			// empty list clears the finished section at once.
			if (dataList != null && dataList.size() > 0) {
				new SaveDailyFinishedGamesListTask(saveFinishedDailyGamesListUpdateListener, dataList, getContentResolver(), getUsername()).executeTask();

			} else { // we don't have finished games so need to clear
				finishedGamesCursorAdapter.changeCursor(null);
			}

			sectionedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * First step of the chain. The challenges request starts whether or not games came back, so it
	 * runs alongside the database save.
	 */
	private class DailyCurrentsUpdateListener extends ChessLoadUpdateListener<DailyCurrentGamesItem> {
		private DailyCurrentsUpdateListener() {
			super(DailyCurrentGamesItem.class);
		}

		@Override
		public void updateData(DailyCurrentGamesItem returnedObj) {
			super.updateData(returnedObj);
			List<DailyCurrentGameData> currentGamesList = returnedObj.getData();

			if (currentGamesList != null && currentGamesList.size() > 0) {
				new SaveDailyCurrentGamesListTask(saveCurrentGamesListUpdateListener, currentGamesList, getMeContext(), getUsername(), getUserToken()).executeTask();
			} else {
				// No current games means the section is cleared rather than left with stale rows.
				currentGamesCursorAdapter.changeCursor(null);
			}

			LoadItem loadItem = LoadHelper.getChallenges(getUserToken());
			getChallengesTask = new RequestJsonTask<DailyChallengeItem>(dailyChallengesUpdateListener);
			getChallengesTask.execute(loadItem);
		}
	}



    /**
     * Receives the finished games cursor from the async database load and redraws the sectioned
     * list.
     */
    private class CompletedGamesCursorUpdateListener extends ChessUpdateListener<Cursor> {
		private CompletedGamesCursorUpdateListener() {
		}

		@Override
		public void updateData(Cursor cursor) {
			super.updateData(cursor);
			finishedGamesCursorAdapter.changeCursor(cursor);
			sectionedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Second step: fills the challenges section from the response, then starts the finished games
	 * request.
	 */
	private class DailyChallengesUpdateListener extends ChessLoadUpdateListener<DailyChallengeItem> {
		public DailyChallengesUpdateListener() {
			super(DailyChallengeItem.class);
		}

		@Override
		public void updateData(DailyChallengeItem returnedObj) {
			super.updateData(returnedObj);
			challengesGamesAdapter.setItemsList(returnedObj.getData());
			sectionedAdapter.notifyDataSetChanged();

			LoadItem loadItem = LoadHelper.getFinishedDailyGames(getUserToken(), getUsername());
			getFinishedGamesTask = new RequestJsonTask<DailyFinishedGamesItem>(finishedGamesUpdateListener);
			getFinishedGamesTask.executeTask(loadItem);
		}
	}

	/**
	 * Receives the current games cursor loaded off the calling thread by LoadDataFromDbTask.
	 */
	private class DailyGamesCursorUpdateListener extends ChessUpdateListener<Cursor> {
		private DailyGamesCursorUpdateListener() {
		}

		@Override
		public void updateData(Cursor returnedObj) {
			super.updateData(returnedObj);
			currentGamesCursorAdapter.changeCursor(returnedObj);
		}
	}


	/**
	 * Runs after current games are saved. Reloading from the database also reloads finished games
	 * on HONEYCOMB_PLUS_API.
	 */
	private class SaveCurrentGamesListUpdateListener extends ChessUpdateListener<DailyCurrentGameData> {
		private SaveCurrentGamesListUpdateListener() {
		}

		@Override
		public void updateData(DailyCurrentGameData returnedObj) {
			loadDbGames();
		}
	}

    /**
     * Runs after finished games are saved and reloads them from the database, which also clears
     * need2update.
     */
    private class SaveFinishedDailyGamesListUpdateListener extends ChessUpdateListener<DailyFinishedGameData> {
		public SaveFinishedDailyGamesListUpdateListener() {
			super(DailyFinishedGameData.class);
		}

		@Override
		public void updateData(DailyFinishedGameData returnedObj) {
			loadCompletedDbGames();
		}
	}

    /**
     * Reloads finished games from the database when its task reports completion.
     */
    private class SaveCompletedGamesListUpdateListener extends ChessUpdateListener<Void> {
        private SaveCompletedGamesListUpdateListener() {
        }

        @Override
        public void updateData(Void returnedObj) {
            loadCompletedDbGames();
        }
    }

	/**
	 * Shows the accept or decline message chosen before the request, then refreshes so the
	 * answered challenge leaves the list.
	 */
	private class ChallengeInviteUpdateListener extends ChessUpdateListener<BaseResponseItem> {
		public ChallengeInviteUpdateListener() {
			super(BaseResponseItem.class);
		}

		@Override
		public void updateData(BaseResponseItem returnedObj) {
			showToast(successToastMsgId);
			updateUiData();
		}
	}

	/**
	 * Handles both the accept and the decline draw answers, and refreshes the list after either
	 * one.
	 */
	private class AcceptDrawUpdateListener extends ChessUpdateListener<BaseResponseItem> {
		public AcceptDrawUpdateListener() {
			super(BaseResponseItem.class);
		}

		@Override
		public void updateData(BaseResponseItem returnedObj) {
			updateUiData();
		}
	}

	/**
	 * GET and DELETE answers both carry the vacation flag, which is stored.
	 */
	private class VacationUpdateListener extends ChessLoadUpdateListener<VacationItem> {

		/**
		 * Chosen by the caller: updateVacationStatus passes GET, and ending a vacation from the
		 * popup passes DELETE.
		 */
		static final int GET = 0;
		static final int DELETE = 2;

		private int updateType;

		private VacationUpdateListener(int updateType) {
			super(VacationItem.class);
			this.updateType = updateType;
		}

		@Override
		public void updateData(VacationItem returnedObj) {
			super.updateData(returnedObj);
			switch (updateType) {
				case DELETE:
				case GET: {
					// An update type other than GET or DELETE falls through the switch and leaves
					// onVacation unchanged.
					onVacation = returnedObj.getData().isOnVacation();
				}
				break;
			}
		}
	}
}
