/*
 * Stand-in for Play services' GooglePlayServicesUtil (the served library answers 9 off a
 * Google-signed device): 0 (success) when a package com.google.android.gms is installed, else 1
 * (service missing).
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			// Only the package's presence is checked, so unlike Play services' own check this
			// never reports an outdated or disabled Play services.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return 0;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}
}
