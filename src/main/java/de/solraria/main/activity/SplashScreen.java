package de.solraria.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;
import de.solraria.util.SmartlinkUtils;

/**
 * This activity is the splash screen which display the information about the App for 3 seconds.
 * 
 */
public class SplashScreen extends Activity {

	
	private static Handler delayHandler;
	private TextView info;
	private SharedPreferences prefs;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splashscreen);
		
		// log OS and device details
		SmartlinkUtils.writeStringToTextFile("OS version : \n\n"
				+ android.os.Build.VERSION.RELEASE + "\n\n\n",
				Constants.CR346_LOG_FILE);
		SmartlinkUtils
				.writeStringToTextFile("Manufacturer ; Model ; Product : \n\n"
						+ android.os.Build.MANUFACTURER
						+ ";"
						+ android.os.Build.MODEL + ";"
						+ android.os.Build.PRODUCT + "\n\n\n",
						Constants.CR346_LOG_FILE);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		// if the current version code is greater than the one stored in shared preferences,
		// assume it is an app update and remove the stored user
				
		try {
			int versionCode = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			// An absent stored code counts as 1. A lower stored code than the installed one
			// removes the saved "User".
			if (prefs.getInt(Constants.VERSIONCODE, 1) < versionCode) {
				editor.remove(Constants.USER_LOGIN);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (e != null)
			Log.v(Constants.EXCEPTION_TAG, e.getMessage());
		}
			editor.putString("appstatus", "0");
			editor.commit();
		
		info = (TextView) findViewById(R.id.info);
		// Read back after being set to "0" above, so the delayed task opens Home.
		final String appflag = prefs.getString("appstatus",
				"1");

		delayHandler = new Handler();

		info.setText(getString(R.string.infotext_App));
		info.append(" " + getString(R.string.versionnumber) + Constants.SPACE
				+ getString(R.string.infotext_version)); 
		info.append("\n\n" + getString(R.string.infotext1));
		
		Runnable moveToLoginTask = new Runnable() {
			@Override
			public void run() {
				
				if (appflag.equals("0")) {
					startActivity(new Intent(SplashScreen.this, Home.class));
					finish();
				}
				
			}
		};
		// Home is opened and the splash closed after 3000 ms, that is 3 seconds.
		delayHandler.postDelayed(moveToLoginTask, 3000);   

	}

	@Override
	protected void onDestroy() {
		// A splash left early, by Back, opens no Home
		delayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
