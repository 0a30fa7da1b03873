/*
 * Listens for the PIN entry timer restart action and resends a fresh intent with that action
 * through LocalBroadcastManager, so in-process receivers get it. Extras of the incoming intent are
 * not copied, and other actions are ignored.
 */
package de.solraria.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.solraria.messaging.Constants;

public class PinEntryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Constants.DTCO.PinEntryTimerRestart)) {
			Intent restartIntent = new Intent(Constants.DTCO.PinEntryTimerRestart);
			Log.d("BroadCastReceiver", "True");
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					restartIntent);

		}

	}
}
