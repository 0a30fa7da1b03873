/*
 * Uses a bare Phone with no device paired to check the start sequence. The splash stays three
 * seconds and then gives way to Home, which shows the licence dialog until its acceptance is
 * stored in the default preferences. Also covers the menu's licence link, the two-item carousel
 * with its indicator, and the toast shown when an item is tapped while Bluetooth is refused.
 */
package de.solraria.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import de.solraria.russian.activity.R;
import standin.Phone;

/** The splash, the licence agreement and the carousel */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
	}

	/**
	 * Launches the splash, runs past its three-second delay and returns the Home that replaced it.
	 * On a first start, callers find the licence dialog showing at this point.
	 */
	private Home startToHome() {
		phone.launch(SplashScreen.class);
		phone.runFor(3000);
		return phone.top(Home.class);
	}

	@Test
	public void splashShowsAppAndVersionThenOpensHomeAfterThreeSeconds() {
		phone.launch(SplashScreen.class);
		String text = ((TextView) phone.top().findViewById(R.id.info)).getText().toString();
		assertTrue(text, text.startsWith("DTCO Remote 1.0"));
		// 2900 ms and then 200 more bracket the three-second switch: splash just before it, Home
		// just after it. The splash must then be finished, not left behind Home.
		phone.runFor(2900);
		assertTrue(phone.top() instanceof SplashScreen);
		phone.runFor(200);
		assertTrue(phone.top() instanceof Home);
		assertFalse(phone.isOpen(SplashScreen.class));
	}

	@Test
	public void licenceAcceptStoresVersionSoTheNextStartSkipsIt() {
		startToHome();
		Dialog licence = phone.dialog();
		assertNotNull(licence);
		licence.findViewById(R.id.accept).performClick();
		// runFor(0) lets posted work run, so the dismissal is visible.
		phone.runFor(0);
		assertFalse(licence.isShowing());
		// getInt returns the default 1 when nothing is stored, so reading 2 proves that accepting
		// wrote the version code.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(phone.app).getInt("VersionCode", 1));

		// The second start shares the same preferences, so seeing no dialog shows that the stored
		// code is what skips the licence.
		phone.top().finish();
		phone.runFor(0);
		startToHome();
		assertNull(phone.dialog());
	}

	@Test
	public void licenceDeclineClosesHome() {
		startToHome();
		phone.dialog().findViewById(R.id.decline).performClick();
		phone.runFor(0);
		assertFalse(phone.isOpen(Home.class));
	}

	@Test
	public void menuLicenceOpensTheLicenceAddress() {
		Home home = startToHome();
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_license));
		phone.runFor(0);
		// The first intent started must be a view action on the licence address taken from the
		// resources.
		Intent browser = phone.opened.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(home.getString(R.string.license_remote_url), browser.getDataString());
	}

	@Test
	public void carouselSelectionChangesTitleAndIndicator() {
		Home home = startToHome();
		CoverFlow coverFlow = (CoverFlow) home.findViewById(R.id.coverFlow1);
		assertEquals(2, coverFlow.getAdapter().getCount());
		TextView title = (TextView) home.findViewById(R.id.txt_Indicator);
		assertEquals("Remote view", title.getText().toString());
		// Selecting the second item must update both the title text and the indicator's current
		// index to 1.
		coverFlow.setSelection(1);
		phone.runFor(0);
		assertEquals("Settings and about", title.getText().toString());
		assertEquals(1, ((IndicatorView) home.findViewById(R.id.indicatorView1)).getCurrent());
	}

	@Test
	public void tappingAnItemWhileNotConnectedAsksToSwitchBluetoothOn() {
		Home home = startToHome();
		// Bluetooth is refused only after Home is up, so only the tap meets the refusal, and Home
		// stays on top instead of opening the item.
		phone.allowBluetooth = false;
		phone.tapHomeItem(0);
		assertEquals(home.getString(R.string.bluetooth_conn_not_connected), phone.toast());
		assertTrue(phone.top() instanceof Home);
	}
}
