package com.renrilin.ui.activities;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrilin.R;
import com.renrilin.backend.LoginCredentials;
import com.renrilin.backend.ServerErrorCodes;
import com.renrilin.backend.entity.api.BaseResponseItem;
import com.renrilin.backend.gcm.GcmHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.backend.interfaces.ActionBarUpdateListener;
import com.renrilin.backend.tasks.RequestLoginTask;
import com.renrilin.statics.Analytics;
import com.renrilin.statics.AppData;
import com.renrilin.ui.popups.PopupDialogFace;
import com.renrilin.ui.popups.PopupDialogFragment;
import com.renrilin.ui.popups.PopupItem;
import com.renrilin.utilities.ads.AdsManager;

/**
 * Base of the app's screens: the signed-in user, popups, the options menu, the banner ad with its
 * upgrade button, a loading indicator, and the listeners that tasks report to. When a request
 * fails because the login token is no longer valid, the stored credentials sign in again and
 * afterLogin() runs.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements PopupDialogFace {

    protected static final boolean HONEYCOMB_PLUS_API = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private static final String INFO_POPUP_TAG = "information popup";

    /** Set on create: the lists may be stale; without network the screen reads the database. */
    protected boolean need2update;
    /** Read by onCreateOptionsMenu. */
    protected boolean showActionRefresh;
    protected boolean showActionNewGame;
    /** Buttons of the next popup; back to OK/Cancel once a popup is shown. */
    protected PopupItem popupItem;

    private AdsManager adsManager;
    private Dialog loadingDialog;
    private int loadingCount;
    private boolean reloginRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        need2update = true;
        popupItem = new PopupItem();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsManager != null) {
            adsManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adsManager != null) {
            adsManager.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stop(this);
    }

    @Override
    protected void onDestroy() {
        if (adsManager != null) {
            adsManager.onDestroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_out, menu);
        menu.findItem(R.id.menu_refresh).setVisible(showActionRefresh);
        menu.findItem(R.id.menu_new_game).setVisible(showActionNewGame);
        return super.onCreateOptionsMenu(menu);
    }

    public Context getContext() {
        return this;
    }

    protected String getUserToken() {
        return new AppData(this).getUserToken();
    }

    protected String getUsername() {
        return new AppData(this).getUsername();
    }

    protected boolean isNetworkAvailable() {
        return RestHelper.isNetworkAvailable(this);
    }

    /**
     * Needs the views of banner_upgrade_view in the layout. Users without a premium status get a
     * banner ad (now and then the upgrade view instead); premium users get neither.
     */
    protected void initUpgradeAndAdWidgets() {
        View upgradeView = findViewById(R.id.bannerUpgradeView);
        ViewGroup bannerAdLayout = (ViewGroup) findViewById(R.id.bannerAdLayout);
        if (this instanceof View.OnClickListener) {
            findViewById(R.id.upgradeBtn).setOnClickListener((View.OnClickListener) this);
        }

        if (new AppData(this).getUserPremiumStatus() < 1) {
            adsManager = new AdsManager(this);
            adsManager.showBannerAd(bannerAdLayout, upgradeView);
        } else {
            upgradeView.setVisibility(View.GONE);
            bannerAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The membership page, where the user can upgrade.
     */
    protected Intent getMembershipAndroidIntent() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, RestHelper.getMembershipLink(getUserToken()));
        intent.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.upgrade));
        return intent;
    }

    /**
     * Starts the activity growing out of the view that was tapped.
     */
    protected void startAnimatedActivity(View view, Intent intent) {
        if (view == null) {
            startActivity(intent);
            return;
        }
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        startActivity(intent, options.toBundle());
    }

    protected void unRegisterMyReceiver(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // was not registered
        }
    }

    protected void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls are counted, so the indicator stays until every request that showed it has hidden it.
     */
    protected void showLoadingProgress(boolean show) {
        loadingCount = Math.max(0, loadingCount + (show ? 1 : -1));
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.popup_progress);
            loadingDialog.setCancelable(false);
        }
        if (loadingCount > 0 && !isFinishing()) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows a popup with the buttons that popupItem names, then resets popupItem.
     */
    protected void showPopupDialog(String message, String tag) {
        showPopup(null, message, popupItem, tag);
        popupItem = new PopupItem();
    }

    protected void showPopupDialog(int titleId, String tag) {
        showPopup(getString(titleId), null, popupItem, tag);
        popupItem = new PopupItem();
    }

    /**
     * An OK-only popup. Skipped when the screen is closing or its state is already saved.
     */
    public void safeShowSinglePopupDialog(int titleId, String message) {
        PopupItem singleButton = new PopupItem();
        singleButton.setButtons(1);
        showPopup(getString(titleId), message, singleButton, INFO_POPUP_TAG);
    }

    private void showPopup(String title, String message, PopupItem item, String tag) {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        PopupDialogFragment.newInstance(title, message, item).show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onPositiveBtnClick(DialogFragment fragment) {
        fragment.dismiss();
    }

    @Override
    public void onNegativeBtnClick(DialogFragment fragment) {
        fragment.dismiss();
    }

    @Override
    public void onNeutralBtnCLick(DialogFragment fragment) {
        fragment.dismiss();
    }

    /**
     * Signs in again with the stored credentials; without them the login screen opens. Requests
     * that fail together start one sign-in.
     */
    protected void performRelogin() {
        LoginCredentials credentials = LoginCredentials.getCurrentCredentials(this);
        if (credentials == null) {
            startActivity(new Intent(this, LoginScreenActivity.class));
            return;
        }
        if (!reloginRunning) {
            reloginRunning = true;
            new RequestLoginTask(new ReloginUpdateListener()).executeTask(credentials);
        }
    }

    /**
     * Runs after a successful sign-in: registers the device for push messages.
     */
    protected void afterLogin() {
        GcmHelper.checkAndRegisterGcm(this, GcmHelper.GCM_REGISTRATION_REQUEST_CODE);
    }

    private class ReloginUpdateListener extends ActionBarUpdateListener<BaseResponseItem> {
        ReloginUpdateListener() {
            super(BaseFragmentActivity.this);
        }

        @Override
        public void updateData(BaseResponseItem returnedObj) {
            reloginRunning = false;
            afterLogin();
        }

        @Override
        public void errorHandle(Integer resultCode) {
            reloginRunning = false;
            super.errorHandle(resultCode);
        }
    }

    /**
     * Listener of this screen's tasks. Server errors show a popup; an invalid login token signs
     * in again.
     */
    public class ChessUpdateListener<T> extends ActionBarUpdateListener<T> {
        public ChessUpdateListener() {
            super(BaseFragmentActivity.this);
        }

        public ChessUpdateListener(Class<T> classType) {
            super(BaseFragmentActivity.this, classType);
        }

        @Override
        public void errorHandle(Integer resultCode) {
            if (RestHelper.containsServerCode(resultCode)
                    && RestHelper.decodeServerCode(resultCode) == ServerErrorCodes.INVALID_LOGIN_TOKEN) {
                performRelogin();
            }
            super.errorHandle(resultCode);
        }
    }

    /**
     * Shows the loading indicator while its request runs.
     */
    public class ChessLoadUpdateListener<T> extends ChessUpdateListener<T> {
        public ChessLoadUpdateListener(Class<T> classType) {
            super(classType);
        }

        @Override
        public void showProgress(boolean show) {
            showLoadingProgress(show);
        }
    }
}
