/*
 * Rewrites each incoming broadcast intent to target GCMIntentService in this same package and
 * starts that service under a wake lock, so the device stays awake until the service finishes its
 * work.
 */
package com.tallanix.sieweb.notificaciones;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's intent and hands it to GCMIntentService under a wake lock, which the service
 * releases with completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		// setComponent changes and returns the same intent, so the service receives the original
		// action and extras untouched.
		startWakefulService(context, intent.setComponent(comp));
		// Reports success back to the ordered broadcast.
		setResultCode(Activity.RESULT_OK);
	}
}
