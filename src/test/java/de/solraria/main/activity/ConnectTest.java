/*
 * Covers connecting to the SmartLink from Home, and what happens afterwards, by checking the
 * stored preferences and the frames the SmartLink received. hasReceived takes "interface:payload
 * hex". For example, "4:02" is CLOSE_SESSION on interface 4 as sent by
 * BtBaseActivity.closeSession. Each test starts at Home with the opening dialog accepted. Whether
 * a SmartLink is paired, nearby or really a SmartLink is set before connecting.
 */
package de.solraria.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.solraria.dtco.bt.activities.BtDeviceListActivity;
import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;
import de.solraria.util.Preferences;
import de.solraria.SmartLinkPhoneTest;
import standin.SmartLink;

/** Connecting and disconnecting the SmartLink, and the reads after the session opens */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends SmartLinkPhoneTest {

	private Home home;

	@Before
	public void setUp() {
		// The test waits out the splash, then taps accept on the dialog Home shows first.
		phone.launch(SplashScreen.class);
		phone.runFor(3000);
		home = phone.top(Home.class);
		phone.dialog().findViewById(R.id.accept).performClick();
	}

	/**
	 * The test taps Connect and picks the SmartLink's row in the paired list. top(Home.class) then
	 * requires that Home is back on top.
	 */
	private void chooseSmartLink() {
		phone.tapMenu(R.id.menu_connect);
		BtDeviceListActivity list = phone.top(BtDeviceListActivity.class);
		phone.tapRow((ListView) list.findViewById(R.id.paired_devices), SmartLink.ADDRESS);
		phone.top(Home.class);
	}

	private boolean dtcoVersionRead() {
		// The last step of the reads after the session opens stores the DTCO version. Its third
		// part, "45", shows that the reads have finished; the wait is up to 15 s.
		return phone.runUntil(() -> "45".equals(Preferences.getStringPreference(phone.app, Constants.DTCOVERSION3)), 15000);
	}

	@Test
	public void connectsWithThePinAndReadsSerialFlagFirmwareAndDtcoVersion() {
		phone.pair(smartLink.device);
		chooseSmartLink();
		// A five-digit PIN is rejected with a toast before any session is opened.
		phone.answerDialog("12345");
		assertEquals(home.getString(R.string.pincannotbeempty), phone.toast());
		assertFalse(smartLink.isSessionOpen());

		chooseSmartLink();
		phone.answerDialog("123456");
		assertTrue(dtcoVersionRead());
		assertTrue(smartLink.isSessionOpen());
		assertEquals("3", Preferences.getStringPreference(phone.app, Constants.DTCOVERSION1));
		assertEquals("2", Preferences.getStringPreference(phone.app, Constants.DTCOVERSION2));
		assertTrue(smartLink.hasReceived("2:00"));
		assertTrue(smartLink.hasReceived("0:22FE13"));
		assertTrue(smartLink.hasReceived("2:01"));
		assertEquals(smartLink.serial, Preferences.getStringPreference(phone.app, "serial number"));
		assertTrue(Preferences.getBooleanPreference(phone.app, "is remote control enabled"));
		assertTrue(phone.menu().findItem(R.id.menu_disconnect).isVisible());
		assertFalse(phone.menu().findItem(R.id.menu_connect).isVisible());

		phone.tapMenu(R.id.menu_disconnect);
		assertTrue(phone.runUntil(() -> !smartLink.isSessionOpen(), 3000));
		assertTrue(smartLink.hasReceived("4:02"));
		assertTrue(phone.menu().findItem(R.id.menu_connect).isVisible());

		// the stored address and PIN reconnect without asking
		phone.tapMenu(R.id.menu_connect);
		assertTrue(phone.runUntil(smartLink::isSessionOpen, 5000));
		assertTrue(phone.top() instanceof Home);

		// Back on Home closes the session and finishes Home.
		phone.pressBack();
		assertTrue(phone.runUntil(() -> !smartLink.isSessionOpen(), 3000));
		assertFalse(phone.isOpen(Home.class));
	}

	@Test
	public void tappingAnItemConnectsFirstThenOpensItsScreen() {
		phone.pair(smartLink.device);
		// Item 1 opens the device list while nothing is connected. ApplicationSettings opens only
		// after the PIN has been accepted.
		phone.tapHomeItem(1);
		phone.tapRow((ListView) phone.top(BtDeviceListActivity.class).findViewById(R.id.paired_devices), SmartLink.ADDRESS);
		phone.answerDialog("123456");
		assertTrue(phone.runUntil(() -> phone.top() instanceof ApplicationSettings, 15000));
	}

	@Test
	public void wrongPinBringsTheDeviceListBackAndTheRightOneThenConnects() {
		phone.pair(smartLink.device);
		chooseSmartLink();
		// A wrong PIN brings the device list back, with no session open.
		phone.answerDialog("654321");
		assertTrue(phone.runUntil(() -> phone.top() instanceof BtDeviceListActivity, 5000));
		assertFalse(smartLink.isSessionOpen());
		phone.tapRow((ListView) phone.top().findViewById(R.id.paired_devices), SmartLink.ADDRESS);
		phone.answerDialog("123456");
		assertTrue(dtcoVersionRead());
	}

	@Test
	public void noSmartLinkPairedOrFoundShowsTheNoDeviceDialog() {
		// Nothing is paired or nearby, so the scan ends without a SmartLink. The list closes, and
		// Home shows the dialog from NoDeviceFound's layout.
		phone.tapMenu(R.id.menu_connect);
		BtDeviceListActivity list = phone.top(BtDeviceListActivity.class);
		list.findViewById(R.id.button_scan).performClick();
		phone.runFor(100);
		assertTrue(phone.top() instanceof Home);
		assertNotNull(phone.dialog().findViewById(R.id.moreinfo));
	}

	@Test
	public void aScanFindsTheSmartLink() {
		// The SmartLink is found only by the scan, so its row appears in new_devices.
		phone.nearby.add(smartLink.device);
		phone.tapMenu(R.id.menu_connect);
		BtDeviceListActivity list = phone.top(BtDeviceListActivity.class);
		list.findViewById(R.id.button_scan).performClick();
		phone.runFor(100);
		phone.tapRow((ListView) list.findViewById(R.id.new_devices), SmartLink.ADDRESS);
		phone.answerDialog("123456");
		assertTrue(dtcoVersionRead());
	}

	@Test
	public void aDeviceThatIsNoSmartLinkIsRefused() {
		// When the device reports that it is no SmartLink, a toast appears and no PIN is stored.
		smartLink.isSmartLink = false;
		phone.pair(smartLink.device);
		chooseSmartLink();
		phone.answerDialog("123456");
		assertTrue(phone.runUntil(() -> home.getString(R.string.smartlink_not_connected).equals(phone.toast()), 5000));
		assertEquals("", Preferences.getStringPreference(phone.app, "pin"));
	}
}
