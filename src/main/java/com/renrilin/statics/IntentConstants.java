package com.renrilin.statics;

public class IntentConstants {

	/**
	 * Action strings use the com.dorvolio prefix, not this package's name. Senders and receivers must
	 * share these constants.
	 */
	public static final String USER_MOVE_UPDATE = "com.dorvolio.user_move_update";
	public static final String USER_MOVE_UPDATE_NOTIFICATION = "com.dorvolio.user_move_update_notification";
	public static final String BOARD_UPDATE = "com.dorvolio.board_update";

}
