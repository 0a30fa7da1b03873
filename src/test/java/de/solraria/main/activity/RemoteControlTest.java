/*
 * Opens the remote view on a connected SmartLink. Its two text rows must follow the DTCO's
 * display, and the keys and card buttons must change the DTCO's state. It also checks polling
 * under manual entry, timeout screens, failed reads and leaving the view. Rows are compared after
 * trim, except where leading spaces belong to the expected text. phone.runUntil returns false
 * rather than throwing, so every wait that matters is wrapped in assertTrue.
 */
package de.solraria.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.solraria.russian.activity.R;
import de.solraria.SmartLinkPhoneTest;
import standin.Dtco;

/** The remote control screen */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends SmartLinkPhoneTest {


	/**
	 * startAndConnect brings the phone to a connected Home; carousel item 0 opens the remote view.
	 */
	private RemoteControlActivity openRemoteView() {
		startAndConnect();
		phone.tapHomeItem(0);
		return phone.top(RemoteControlActivity.class);
	}

	private String top() {
		return ((TextView) phone.top().findViewById(R.id.et_dtcodisplay_top_row)).getText().toString();
	}

	private String bottom() {
		return ((TextView) phone.top().findViewById(R.id.et_dtcodisplay_bottom_row)).getText().toString();
	}

	/**
	 * Trims both rows, so padding around the text does not matter, and waits up to 5 s for both to
	 * match at once.
	 */
	private boolean shows(String topText, String bottomText) {
		return phone.runUntil(() -> top().trim().equals(topText) && bottom().trim().equals(bottomText), 5000);
	}

	/**
	 * runFor(0) after the click lets the request and its reply be handled before the next press.
	 */
	private void press(int button) {
		phone.top().findViewById(button).performClick();
		phone.runFor(0);
	}

	@Test
	public void rowsMirrorTheDtcoAndTheButtonsMoveIt() {
		RemoteControlActivity remote = openRemoteView();
		assertTrue(phone.runUntil(() -> bottom().trim().equals("R1 R-  24.11.26"), 5000));
		// Guards against an unset value being written into the row as text.
		assertFalse(top().contains("null"));
		press(R.id.btn_keyOK);
		assertTrue(shows("Printout", "Driver 1"));
		press(R.id.btn_keyDown);
		assertTrue(shows("Printout", "Vehicle"));
		press(R.id.btn_keyUp);
		assertTrue(shows("Printout", "Driver 1"));
		press(R.id.btn_keyLeft);
		assertTrue(shows("Leave main menu", ""));
		press(R.id.btn_keyLeft);
		press(R.id.btn_activity_one);
		press(R.id.btn_activity_two);
		assertTrue(phone.runUntil(() -> bottom().trim().equals("W1 W-  24.11.26"), 5000));
		press(R.id.btn_eject_left);
		press(R.id.btn_eject_right);
		assertTrue(phone.runUntil(() -> bottom().trim().equals("W- W-  24.11.26"), 5000));
		// The DTCO must have recorded the request "BB0103" among those sent by the presses above.
		assertTrue(dtco.requests.contains("BB0103"));

		// After the rotation, the same activity instance must still be on top and still mirror the
		// display, not a newly created one.
		phone.rotate(Configuration.ORIENTATION_LANDSCAPE);
		assertTrue(phone.top() == remote);
		assertTrue(phone.runUntil(() -> bottom().trim().equals("W- W-  24.11.26"), 5000));
	}

	@Test
	public void manualEntryFieldBlinksAndOkMovesTheCursor() {
		openRemoteView();
		dtco.startManualEntry();
		// Compared untrimmed, because the leading spaces are part of the expected row.
		assertTrue(phone.runUntil(() -> top().equals("  23.11.25 17:40"), 5000));
		List<String> frames = new ArrayList<String>();
		// Four frames 500 ms apart must catch both blink states of the bottom row. Only which
		// states appear is checked, not their order.
		for (int i = 0; i < 4; i++) {
			phone.runFor(500);
			frames.add(bottom());
		}
		assertTrue(frames.contains("M 24.11.26 08:15"));
		assertTrue(frames.contains("  24.11.26 08:15"));

		press(R.id.btn_keyOK);
		frames.clear();
		for (int i = 0; i < 4; i++) {
			phone.runFor(500);
			frames.add(bottom());
		}
		// After OK, the blink blanks the two characters before the first dot instead of the
		// leading marker, and the full line still shows in other frames.
		assertTrue(frames.toString(), frames.contains("M   .11.26 08:15"));
		assertTrue(frames.contains("M 24.11.26 08:15"));
	}

	@Test
	public void aTimeoutScreenGetsOneAutomaticOk() {
		openRemoteView();
		dtco.timeOut(Dtco.TIMEOUT_ENTRY);
		// This wait is not asserted. The extra 1.5 s gives a second automatic answer time to
		// appear, so counting exactly one "BB0108" request proves that only one is sent.
		phone.runUntil(() -> dtco.state() != Dtco.TIMEOUT_ENTRY, 5000);
		phone.runFor(1500);
		long oks = dtco.requests.stream().filter("BB0108"::equals).count();
		assertEquals(1, oks);
		assertEquals(Dtco.STANDARD, dtco.state());
	}

	@Test
	public void pollingStopsAfterThreeFailedReads() {
		openRemoteView();
		assertTrue(phone.runUntil(() -> bottom().contains("24.11.26"), 5000));
		// With the DTCO silent, the app must give up and show the failure toast. The "22FD02"
		// count taken then must not grow over the next two seconds.
		dtco.displayAnswering = false;
		String failed = phone.app.getString(R.string.bluetooth_conn_failed);
		assertTrue(phone.runUntil(() -> failed.equals(phone.toast()), 5000));
		int reads = (int) dtco.requests.stream().filter("22FD02"::equals).count();
		phone.runFor(2000);
		assertEquals(reads, dtco.requests.stream().filter("22FD02"::equals).count());
	}

	@Test
	public void backFromThePrintoutsAtOnceKeepsOneReadEveryHalfSecond() {
		openRemoteView();
		assertTrue(phone.runUntil(() -> bottom().contains("24.11.26"), 5000));
		phone.tapMenu(R.id.mopm_item_driver_printout);
		// Leaving at once after opening the printouts must not leave a second loop running. In 5
		// s, one read every 500 ms gives 10, plus one at the edge, hence at most 11.
		phone.pressBack();
		long before = dtco.requests.stream().filter("22FD02"::equals).count();
		phone.runFor(5000);
		long reads = dtco.requests.stream().filter("22FD02"::equals).count() - before;
		assertTrue(reads + " reads", reads <= 11);
	}

	@Test
	public void aCardIsStillAskedForItsPinAfterTheRemoteView() {
		openRemoteView();
		assertTrue(phone.runUntil(() -> bottom().contains("24.11.26"), 5000));
		// One extra second on the view before going back, after which the card's PIN screen must
		// still open.
		phone.runFor(1000);
		assertTrue(pinScreenOpensAfterGoingBack());
	}

	@Test
	public void disabledRemoteControlShowsItsMessageOnOpening() {
		// Set before connecting, so the state holds when the view opens. The message toast
		// appears, and an activity is still on top.
		dtco.remoteControlEnabled = false;
		openRemoteView();
		assertEquals(phone.app.getString(R.string.remotecontrolnotnabled), phone.toast());
		assertNotEquals(null, phone.top());
	}
}
