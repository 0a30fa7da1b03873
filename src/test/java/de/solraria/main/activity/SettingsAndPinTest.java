/*
 * Opens the settings from Home on a connected SmartLink and compares the DTCO and SmartLink tabs,
 * row by row, with what the dtco and smartLink objects report. It then drives the driver card PIN
 * screen. A right PIN closes it, wrong ones are refused until the card is blocked, a PIN already
 * typed on the DTCO is reported once, and a restartTimer broadcast resumes the polling. The PIN
 * tests set cardWaitsForPin before connecting, so the app opens the screen by itself.
 */
package de.solraria.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.solraria.russian.activity.R;
import de.solraria.SmartLinkPhoneTest;

/** The settings screen and the driver card PIN */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPinTest extends SmartLinkPhoneTest {


	/**
	 * Joins each row as key=value on its own line, so a whole tab is compared in one assertion.
	 * Only the list's current child views count, so rows not yet laid out are missing.
	 */
	private String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tvKey)).getText()).append('=')
					.append(((TextView) list.getChildAt(i).findViewById(R.id.tvValue)).getText()).append('\n');
		}
		return sb.toString();
	}

	/** Opens the settings from Home and waits for the DTCO tab's three rows */
	private ListView openSettings() {
		// Home item 1 is the settings. The list fills asynchronously, hence the wait of up to 10
		// s.
		phone.tapHomeItem(1);
		ListView list = (ListView) phone.top(ApplicationSettings.class).findViewById(android.R.id.list);
		assertTrue(phone.runUntil(() -> list.getChildCount() == 3, 10000));
		return list;
	}

	@Test
	public void settingsShowBothTabsWithTheStandInsValues() {
		startAndConnect();
		ListView list = openSettings();
		ApplicationSettings settings = phone.top(ApplicationSettings.class);
		// The expected text ends with the newline that rows appends after the last row.
		assertEquals("DTCO version=3.2.45\nRemote control enabled=Yes\nVehicle registration=B DT 1234\n", rows(list));

		settings.findViewById(R.id.smartLinkTab).performClick();
		phone.runFor(100);
		// The device's timestamp is in seconds, so it is multiplied by 1000 and formatted with the
		// date pattern in the default time zone the test runs in.
		String firmwareDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date(0x5F5E1000 * 1000L));
		assertEquals("Firmware version=1.2.3\nLast date=\nFirmware date=" + firmwareDate
				+ "\nPIN=123456\nSerial number=SL0001234567\n", rows(list));

		settings.findViewById(R.id.dtcoTab).performClick();
		phone.runFor(100);
		assertTrue(rows(list).startsWith("DTCO version=3.2.45"));
	}

	@Test
	public void aCardIsStillAskedForItsPinAfterTheSettings() {
		startAndConnect();
		phone.runFor(2000);
		openSettings();
		assertTrue(pinScreenOpensAfterGoingBack());
	}

	private DriverCardPinEntry pinScreen() {
		// Set before connecting, so the app finds a card waiting for its PIN and opens the entry
		// screen within 8 s.
		dtco.cardWaitsForPin = true;
		startAndConnect();
		assertTrue(phone.runUntil(() -> phone.top() instanceof DriverCardPinEntry, 8000));
		return (DriverCardPinEntry) phone.top();
	}

	/**
	 * Types the PIN and presses the entry button. The answer arrives asynchronously, so callers
	 * wait on the toast.
	 */
	private void send(DriverCardPinEntry screen, String pin) {
		((EditText) screen.findViewById(R.id.driverPin)).setText(pin);
		screen.findViewById(R.id.driverPinEntry).performClick();
	}

	@Test
	public void rightPinIsAcceptedAndClosesTheScreen() {
		DriverCardPinEntry screen = pinScreen();
		// Back is ignored while the PIN is pending: the activity must not start finishing.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		send(screen, "1234");
		String accepted = phone.app.getString(R.string.pin_accepted);
		assertTrue(phone.runUntil(() -> accepted.equals(phone.toast()), 5000));
		phone.runFor(0);
		assertFalse(phone.isOpen(DriverCardPinEntry.class));
		// The card no longer waits, which shows that the PIN reached the DTCO.
		assertFalse(dtco.cardWaitsForPin);
	}

	@Test
	public void wrongPinsAreToldAndBlockTheCard() {
		DriverCardPinEntry screen = pinScreen();
		String wrong = phone.app.getString(R.string.pin_wrong);
		send(screen, "1111");
		assertTrue(phone.runUntil(() -> wrong.equals(phone.toast()), 5000));
		send(screen, "2222");
		// The second wrong PIN gives the same text as the first, so it is recognised by the toast
		// count reaching 2.
		assertTrue(phone.runUntil(() -> ShadowToast.shownToastCount() == 2, 5000));
		send(screen, "3333");
		String blocked = phone.app.getString(R.string.pin_wrong_blocked);
		assertTrue(phone.runUntil(() -> blocked.equals(phone.toast()), 5000));
		// The block message leaves the screen open, and only Cancel closes it.
		assertTrue(phone.isOpen(DriverCardPinEntry.class));
		screen.findViewById(R.id.driverPinEntryCancel).performClick();
		phone.runFor(0);
		assertFalse(phone.isOpen(DriverCardPinEntry.class));
	}

	private int sent(String command) {
		// Counts the requests that start with the prefix, holding the list's monitor for the whole
		// stream.
		synchronized (dtco.requests) {
			return (int) dtco.requests.stream().filter(r -> r.startsWith(command)).count();
		}
	}

	@Test
	public void pinAlreadyTypedOnTheDtcoIsToldOnce() {
		DriverCardPinEntry screen = pinScreen();
		// Cleared after the screen opened, so the DTCO no longer asks for the PIN. Even three
		// seconds later, this must give exactly one "277E" request and one toast.
		dtco.cardWaitsForPin = false;
		send(screen, "1234");
		String already = phone.app.getString(R.string.pin_already_in_dtco);
		assertTrue(phone.runUntil(() -> already.equals(phone.toast()), 5000));
		phone.runFor(3000);
		assertEquals(1, sent("277E"));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void restartTimerBroadcastRestartsThePinPolling() {
		pinScreen();
		// After 6 s the "277D" count is taken; the broadcast must make it grow within 3 s.
		phone.runFor(6000);
		int polls = sent("277D");
		phone.app.sendBroadcast(new Intent("restartTimer"));
		assertTrue(phone.runUntil(() -> sent("277D") > polls, 3000));
	}
}
