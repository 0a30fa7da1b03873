/*
 * Runs printouts end to end: each test connects, opens the printout screen from the remote
 * control's menu, taps a printout and waits for the final dialog. The tests then check both the
 * message shown and the Dtco's record. Dtco flags set before or during a run produce each failure
 * path, the display-event alert and recovery after a missed step. dtco.printouts lists, in order,
 * each printout the Dtco made.
 */
package de.solraria.dtcorc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.solraria.main.activity.RemoteControlActivity;
import de.solraria.russian.activity.R;
import de.solraria.SmartLinkPhoneTest;
import standin.Dtco;

/** Printouts from the remote control's menu */
@RunWith(RobolectricTestRunner.class)
public class PrintoutSequenceTest extends SmartLinkPhoneTest {


	/**
	 * Item 0 on Home is the remote control. Its menu opens the printout screen, which has to be on
	 * top for top(SequenceManager.class) to return it.
	 */
	private SequenceManager openPrintouts() {
		startAndConnect();
		phone.tapHomeItem(0);
		phone.runFor(1000);
		phone.tapMenu(R.id.mopm_item_driver_printout);
		return phone.top(SequenceManager.class);
	}

	/** OK on the finished sequence closes the screen; the remote control's menu opens it again */
	private void reopen() {
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.runFor(500);
		phone.tapMenu(R.id.mopm_item_driver_printout);
	}

	private String message(int id) {
		return phone.app.getString(id);
	}

	/** Taps a printout and waits for the sequence's last message */
	private String run(int item) {
		phone.top().findViewById(item).performClick();
		return finish();
	}

	/**
	 * finish polls for up to 30 s and returns null when no final message appeared.
	 */
	private String finish() {
		phone.runUntil(() -> finished() != null, 30000);
		return finished();
	}

	/**
	 * The final state is a dialog whose positive button exists and whose negative button is
	 * disabled. The method then looks for a visible line equal to one of the final messages and
	 * returns null if none matches.
	 */
	private String finished() {
		Dialog d = phone.dialog();
		if (d instanceof AlertDialog && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null
				&& !((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled()) {
			int[] endings = { R.string.printout_dlg_msg_sequence_finished, R.string.printout_dlg_msg_error_driving,
					R.string.printout_dlg_msg_error_driver_card_missing, R.string.printout_dlg_msg_error_printer_drawer_opened,
					R.string.printout_dlg_msg_error_not_possible_wrong_current_state, R.string.printout_dlg_msg_error_no_data_available,
					R.string.printout_dlg_msg_error_sequnce_order_manipulated };
			for (String line : phone.visibleText().split("\n")) {
				for (int ending : endings) {
					if (line.equals(message(ending))) {
						return line;
					}
				}
			}
		}
		return null;
	}

	@Test
	public void eachPrintoutRunsToTheEndAndOkClosesTheScreen() {
		openPrintouts();
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), run(R.id.driver_day_printout_layout));
		// After a successful printout the DTCO is back in STANDARD, and the record holds the state
		// 2200 with day 0 and UTC.
		assertEquals(Dtco.STANDARD, dtco.state());
		assertEquals("2200 day 0 UTC", dtco.printouts.get(0));
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.runFor(500);
		assertTrue(phone.top() instanceof RemoteControlActivity);

		phone.tapMenu(R.id.mopm_item_driver_printout);
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), run(R.id.driver_activities_printout_layout));
		assertEquals("2220 day 0 UTC", dtco.printouts.get(1));

		reopen();
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), run(R.id.vehicle_diagram_printout_layout));
		assertEquals("2440 day 0 UTC", dtco.printouts.get(2));
		assertEquals(Dtco.STANDARD, dtco.state());
	}

	@Test
	public void longPressOptionsAddTheirSteps() {
		SequenceManager manager = openPrintouts();
		// A long press opens the options dialog, and phone.runFor(0) lets it show before the
		// dialog is read.
		manager.findViewById(R.id.driver_day_printout_layout).performLongClick();
		phone.runFor(0);
		AlertDialog options = (AlertDialog) phone.dialog();
		ListView list = options.getListView();
		assertEquals("Printout time in UTC", list.getAdapter().getItem(0));
		assertEquals("Printout current day", list.getAdapter().getItem(1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), finish());
		// Flipping both options changes the record from "day 0 UTC" to "day -1 local".
		assertEquals("2200 day -1 local", dtco.printouts.get(0));
		assertEquals(Dtco.STANDARD, dtco.state());
	}

	@Test
	public void cancelAfterTurningThePhoneUndoesTheToggle() {
		SequenceManager manager = openPrintouts();
		manager.findViewById(R.id.driver_day_printout_layout).performLongClick();
		phone.runFor(0);
		ListView list = ((AlertDialog) phone.dialog()).getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.rotate(Configuration.ORIENTATION_LANDSCAPE);
		// The checked state survives the rotation. Negative must then leave the options as they
		// were, so the next day printout is again day 0 UTC.
		assertFalse(((AlertDialog) phone.dialog()).getListView().isItemChecked(0));
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.runFor(0);
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), run(R.id.driver_day_printout_layout));
		assertEquals("2200 day 0 UTC", dtco.printouts.get(0));
	}

	@Test
	public void turningThePhoneKeepsTheProgressAndTheOkButton() {
		openPrintouts();
		phone.top().findViewById(R.id.driver_day_printout_layout).performClick();
		// The test waits until the sequence has brought the DTCO to state 0x1200, so that the
		// rotation happens mid-run.
		assertTrue(phone.runUntil(() -> dtco.state() == 0x1200, 20000));
		phone.rotate(Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), finish());
		// the progress no longer moves once the sequence has finished
		String shown = phone.visibleText();
		phone.rotate(Configuration.ORIENTATION_PORTRAIT);
		assertEquals(shown, phone.visibleText());
		assertTrue(((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void preconditionsGiveTheirMessages() {
		// A moving vehicle stops the sequence before any printout.
		dtco.driving = true;
		openPrintouts();
		assertEquals(message(R.string.printout_dlg_msg_error_driving), run(R.id.driver_day_printout_layout));
		assertTrue(dtco.printouts.isEmpty());
	}

	@Test
	public void withoutDriverCardOnlyTheVehicleDiagramPrints() {
		// With slot 1 at 0, the driver's activities fail with the missing-card message, while the
		// vehicle diagram still prints.
		dtco.slot1 = 0;
		openPrintouts();
		assertEquals(message(R.string.printout_dlg_msg_error_driver_card_missing), run(R.id.driver_activities_printout_layout));
		reopen();
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), run(R.id.vehicle_diagram_printout_layout));
		assertEquals("2440 day 0 UTC", dtco.printouts.get(0));
		assertEquals(Dtco.STANDARD, dtco.state());
	}

	@Test
	public void openDrawerAndWrongStartStateGiveTheirMessages() {
		dtco.drawerClosed = false;
		openPrintouts();
		assertEquals(message(R.string.printout_dlg_msg_error_printer_drawer_opened), run(R.id.vehicle_diagram_printout_layout));

		dtco.drawerClosed = true;
		// Once the drawer is closed again, manual entry leaves the DTCO in a state the sequence
		// refuses to start from.
		dtco.startManualEntry();
		reopen();
		assertEquals(message(R.string.printout_dlg_msg_error_not_possible_wrong_current_state), run(R.id.vehicle_diagram_printout_layout));
		assertTrue(dtco.printouts.isEmpty());
	}

	@Test
	public void aDisplayEventShowsTheAlertAndItsOkReadsAgain() {
		openPrintouts();
		// With an event set, an alert appears during the run. Its OK reads again, and the run
		// still ends with exactly one printout.
		dtco.event = "000123";
		phone.top().findViewById(R.id.driver_day_printout_layout).performClick();
		String alert = message(R.string.printout_dlg_msg_error_event_on_screen);
		assertTrue(phone.runUntil(() -> phone.visibleText().contains(alert), 10000));
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), finish());
		assertEquals(1, dtco.printouts.size());
	}

	@Test
	public void noPaperOnTheLastStepEndsTheSequence() {
		openPrintouts();
		// With this event and eventState at F000, the alert shows. After OK the sequence still
		// finishes, with the DTCO in STANDARD.
		dtco.event = "000660";
		dtco.eventState = 0xF000;
		phone.top().findViewById(R.id.driver_day_printout_layout).performClick();
		String alert = message(R.string.printout_dlg_msg_error_event_on_screen);
		assertTrue(phone.runUntil(() -> phone.visibleText().contains(alert), 20000));
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), finish());
		assertEquals(Dtco.STANDARD, dtco.state());
	}

	@Test
	public void noDataEndsWithItsMessage() {
		dtco.hasData = false;
		openPrintouts();
		assertEquals(message(R.string.printout_dlg_msg_error_no_data_available), run(R.id.driver_day_printout_layout));
	}

	@Test
	public void aMissedStepIsSentAgainAndAMovedDtcoEndsTheSequence() {
		openPrintouts();
		// The Dtco drops one button press. The sequence sends that step again and still makes
		// exactly one printout.
		dtco.missedButtons = 1;
		assertEquals(message(R.string.printout_dlg_msg_sequence_finished), run(R.id.driver_day_printout_layout));
		assertEquals(1, dtco.printouts.size());

		reopen();
		phone.top().findViewById(R.id.driver_day_printout_layout).performClick();
		assertTrue(phone.runUntil(() -> dtco.state() == 0x1200, 20000));
		// Moving the DTCO to 0x0A00 in mid-run leads to the order-manipulated message, and no
		// second printout is made.
		dtco.goTo(0x0A00);
		assertEquals(message(R.string.printout_dlg_msg_error_sequnce_order_manipulated), finish());
		assertEquals(1, dtco.printouts.size());
	}
}
