/*
 * Drives the app from its splash screen to Home on a Robolectric phone and checks what the rating
 * dialog's three buttons do to Preferences, and when the dialog stays away. setUp puts five
 * connections and a first launch just over five days back into Preferences, so each test starts at
 * the threshold. Tests that expect the dialog call installPlayServices before startAndFindRating,
 * because the GooglePlayServicesUtil used here answers success only when com.google.android.gms is
 * installed.
 */
package de.solraria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.solraria.main.activity.Home;
import de.solraria.main.activity.SplashScreen;
import de.solraria.russian.activity.R;
import standin.Phone;

/** The rating prompt, shown by Home's start */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		Preferences.setSmartLinkConnectivityCount(phone.app, 5);
		// The extra 60000 ms puts the first launch a minute past five days, so a clock tick during
		// the test cannot bring it under five days.
		Preferences.setDateOfFirstLaunch(phone.app, System.currentTimeMillis() - 5 * DAY - 60000);
	}

	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(phone.app.getPackageManager()).installPackage(gms);
	}

	private Dialog startAndFindRating() {
		phone.launch(SplashScreen.class);
		phone.runFor(3000);
		phone.top(Home.class);
		// Only the dialog holding ratenowbutton counts, so any other dialog showing over Home is
		// skipped, and null means no rating prompt.
		for (Dialog d : phone.dialogs()) {
			if (d.findViewById(R.id.ratenowbutton) != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void rateNowOpensTheStoreAndNeverAsksAgain() {
		installPlayServices();
		Dialog rating = startAndFindRating();
		assertNotNull(rating);
		rating.findViewById(R.id.ratenowbutton).performClick();
		// runFor(0) idles the main looper and runs Phone's event handling, which is where the
		// started store intent lands in phone.opened.
		phone.runFor(0);
		assertFalse(rating.isShowing());
		assertTrue(phone.opened.get(0).getDataString().startsWith("market://details?id="));
		assertTrue(Preferences.isRateNever(phone.app));
	}

	@Test
	public void laterRestartsTheCountAndTheWait() {
		installPlayServices();
		startAndFindRating().findViewById(R.id.remindmelaterbutton).performClick();
		assertEquals(0, Preferences.getSmartLinkConnectivityCount(phone.app));
		assertEquals(0, Preferences.getDateOfFirstLaunch(phone.app));
		assertFalse(Preferences.isRateNever(phone.app));
	}

	@Test
	public void noThanksNeverAsksAgain() {
		installPlayServices();
		startAndFindRating().findViewById(R.id.nothanksbutton).performClick();
		assertEquals(0, Preferences.getSmartLinkConnectivityCount(phone.app));
		assertTrue(Preferences.isRateNever(phone.app));
	}

	@Test
	public void staysAwayWithoutPlayServicesOrBeforeFiveConnectionsAndDays() {
		assertNull(startAndFindRating());

		installPlayServices();
		Preferences.setSmartLinkConnectivityCount(phone.app, 4);
		// Finishing Home and letting the looper run removes it from the phone's screen stack, so
		// the next startAndFindRating reaches a new Home that checks again.
		phone.top().finish();
		phone.runFor(0);
		assertNull(startAndFindRating());

		Preferences.setSmartLinkConnectivityCount(phone.app, 5);
		// The count is back at five and the first launch only four days back, so only the day
		// condition keeps the dialog away.
		Preferences.setDateOfFirstLaunch(phone.app, System.currentTimeMillis() - 4 * DAY);
		phone.top().finish();
		phone.runFor(0);
		assertNull(startAndFindRating());
	}
}
