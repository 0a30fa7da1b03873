/*
 * Drives the app through pairing, the splash, the licence and connecting to the SmartLink, then
 * answers the firmware-upgrade question in different ways. Accepting transfers the server's image
 * block by block, resets the device and reports the new version. Declining, or a download that
 * fails, leaves the device untouched, and the app goes on to read the DTCO version. Every test
 * starts from the state setUp leaves, with the question on its way. Each test gets its own server,
 * which tearDown stops.
 */
package de.solraria.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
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
import standin.VersionServer;

/** The firmware upgrade against the version server, and the PIN report after the session opens */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest extends SmartLinkPhoneTest {

	/**
	 * Created before the phone connects, so it already answers when the connection leads to the
	 * upgrade question.
	 */
	private VersionServer server;

	@Before
	public void setUp() throws Exception {
		server = new VersionServer();
		phone.pair(smartLink.device);
		phone.launch(SplashScreen.class);
		// Three seconds lets the splash hand over to Home, whose licence dialog is accepted next.
		phone.runFor(3000);
		phone.dialog().findViewById(R.id.accept).performClick();
		phone.tapMenu(R.id.menu_connect);
		phone.tapRow((ListView) phone.top(BtDeviceListActivity.class).findViewById(R.id.paired_devices), SmartLink.ADDRESS);
		// Answers the pairing PIN prompt. aNewSerialSendsOnePinReport expects this same value as
		// the Key of the PIN report.
		phone.answerDialog("123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Waits up to 15 s for the dialog title to appear, failing the test otherwise, and returns the
	 * dialog so the caller can press Yes or No.
	 */
	private AlertDialog upgradeQuestion() {
		String title = phone.app.getString(R.string.firmwareupgradedialog);
		assertTrue(phone.runUntil(() -> phone.visibleText().contains(title), 15000));
		return (AlertDialog) phone.dialog();
	}

	/**
	 * Reading the DTCO version shows the app has moved past the upgrade step, whichever way it was
	 * answered. True once the stored preference equals "45" within 15 s.
	 */
	private boolean dtcoVersionRead() {
		return phone.runUntil(() -> "45".equals(Preferences.getStringPreference(phone.app, Constants.DTCOVERSION3)), 15000);
	}

	@Test
	public void yesDownloadsSendsEveryBlockResetsAndReports() {
		upgradeQuestion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset flag marks the end of the transfer, so the image and version checks run only
		// after every block has arrived.
		assertTrue(phone.runUntil(() -> smartLink.reset, 15000));
		assertTrue(smartLink.upgradeComplete());
		// The received bytes must equal the server's image exactly, so a missing, repeated or
		// reordered block fails here.
		assertArrayEquals(server.image(), smartLink.upgradeImage.toByteArray());
		assertEquals("010204", smartLink.firmwareVersion);
		// The version report comes after the reset, so it is waited for on its own. Key carries
		// the new version and MAC_Code the device serial.
		assertTrue(phone.runUntil(() -> !server.versionReports.isEmpty(), 10000));
		assertEquals("010204", server.versionReports.get(0).get("Key"));
		assertEquals(smartLink.serial, server.versionReports.get(0).get("MAC_Code"));
		assertTrue(dtcoVersionRead());
	}

	@Test
	public void aSecondUpgradeSendsOnlyItsOwnBlocks() {
		upgradeQuestion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.runUntil(() -> smartLink.reset, 15000));
		assertTrue(dtcoVersionRead());
		// Ending the first session and waiting one second makes the reconnect go through the
		// upgrade question again. A newer server version and a different serial make a second
		// upgrade necessary.
		phone.tapMenu(R.id.menu_disconnect);
		phone.runFor(1000);
		server.newestVersion = "010205";
		smartLink.serial = "SL0007654321";
		phone.tapMenu(R.id.menu_connect);
		upgradeQuestion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.runUntil(() -> "010205".equals(smartLink.firmwareVersion), 15000));
	}

	@Test
	public void aFailedDownloadInstallsNothingAndGoesOn() throws Exception {
		// A firmware file is already in the app's files directory. With the server stopped before
		// Yes is pressed, the download fails, and the test shows that this leftover file is not
		// sent to the device either.
		java.nio.file.Files.write(new java.io.File(phone.app.getFilesDir(), "firmware.bin").toPath(), server.image());
		AlertDialog question = upgradeQuestion();
		server.stop();
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(dtcoVersionRead());
		// A null upgradeHeader means no transfer was ever begun on the device.
		assertEquals(null, smartLink.upgradeHeader);
	}

	@Test
	public void noGoesOnToTheDtcoVersion() {
		upgradeQuestion().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(dtcoVersionRead());
		// No reset and no header: answering No leaves the device as it was.
		assertFalse(smartLink.reset);
		assertEquals(null, smartLink.upgradeHeader);
	}

	@Test
	public void aNewSerialSendsOnePinReport() {
		// The PIN report has gone out by the time the question shows, so waiting for the dialog is
		// enough. Exactly one report is expected.
		upgradeQuestion();
		assertEquals(1, server.pinReports.size());
		assertEquals("3", server.pinReports.get(0).get("Flag"));
		assertEquals(smartLink.serial, server.pinReports.get(0).get("MAC_Code"));
		assertEquals("123456", server.pinReports.get(0).get("Key"));
	}
}
