/*
 * Broadcast receiver whose onReceive body is empty, so every broadcast delivered to it is ignored.
 */
package com.renrilin.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	private static final int NOTIFICATIONS_ICON_CNT = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
