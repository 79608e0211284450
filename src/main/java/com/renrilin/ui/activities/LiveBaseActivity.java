package com.renrilin.ui.activities;

/**
 * Base of the screens that show the user's games. Everything they need comes from
 * BaseFragmentActivity.
 */
public abstract class LiveBaseActivity extends BaseFragmentActivity {
}
