/*
 * Decides when to ask the user to rate the app and shows that prompt. app_launched requires that
 * the stored never-rate flag is unset, Google Play Services is available, at least five
 * connections are recorded and five days have passed since a stored first-launch time; it then
 * calls showRateDialog. The dialog's buttons write back to the same preferences: rating or
 * declining sets the never-rate flag, while postponing or declining zeroes the counter and the
 * first-launch time so the wait starts over.
 */
package de.solraria.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.common.GooglePlayServicesUtil;

import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;

public class AppRater 
{
	private final static String APP_TITLE = "AppRater";
	private final static String APP_PNAME = "com.drarimex.main";
	private static final String TAG = AppRater.class.getSimpleName();
	private final static int DAYS_UNTIL_PROMPT = 5;
	private final static int SMARTLINK_CONNECTED_COUNT = 5;
	
	public static void app_launched(Context mContext) 
	{
		boolean result = Preferences.isRateNever(mContext);
		if (result == false)
		{
			// A result of 0 is the library's success code; any other status skips the prompt
			// entirely.
			int isInstalled = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			Log.d(TAG, "isGooglePlayServicesAvailable " + String.valueOf(isInstalled));
			if (isInstalled == 0)
			{
				int slCount = Preferences.getSmartLinkConnectivityCount(mContext);
				long firstLaunch = Preferences.getDateOfFirstLaunch(mContext);
				// Zero means no start time is stored yet, so the first qualifying call stamps the
				// current time and the five-day wait begins then.
				if (firstLaunch == 0)
				{
					firstLaunch = System.currentTimeMillis();
					Preferences.setDateOfFirstLaunch(mContext, firstLaunch);
				}
				// Five days in milliseconds is 432,000,000, which fits in an int, so the product
				// does not overflow before it is widened to long.
				long minDaysLimit = firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000);
				if ((slCount >= SMARTLINK_CONNECTED_COUNT) 
						&& (System.currentTimeMillis() >= minDaysLimit)
						&& (!Preferences.getBooleanPreference(mContext, Constants.NEVER_RATE_APPLICATION))) 
				{
					 showRateDialog(mContext);
				}
			}
		}
	}

	public static void showRateDialog(final Context mContext) 
	{
		final Dialog dialog = new Dialog(mContext );
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogue_box);
		// With both flags set, the dialog closes only when one of the button handlers below calls
		// dismiss.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		Button rateNowButton = (Button) dialog.findViewById(R.id.ratenowbutton);
		rateNowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				Preferences.setRateNever(mContext, true);
				dialog.dismiss();
			}
		});
		
		Button remindMeLaterButton = (Button) dialog.findViewById(R.id.remindmelaterbutton);
		remindMeLaterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Zeroing both values makes the next app_launched restamp the start time, so
				// another five days and five connections are needed.
				Preferences.setSmartLinkConnectivityCount(mContext, 0);
				Preferences.setDateOfFirstLaunch(mContext, 0);
				dialog.dismiss();
			}
		});
		
		Button noThanksButton = (Button) dialog.findViewById(R.id.nothanksbutton);
		noThanksButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Preferences.setSmartLinkConnectivityCount(mContext, 0);
				Preferences.setDateOfFirstLaunch(mContext, 0);
				Preferences.setRateNever(mContext, true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
