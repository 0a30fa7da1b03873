/*
 * Runs DtcoDataManager and the other readers against a DtcoWebServer, whose fields shape what the
 * DTCO answers. The tests check decoded values, raw and buffered reads, waking a sleeping DTCO,
 * the card download and the break calculator. Requests run on other threads and deliver through
 * the main looper, so every test polls with await, which DtcoConnectionManagerTest also uses.
 * Listener results go into the values map, keyed by variable, and the errors list. Each test gets
 * a fresh server, which tearDown stops.
 */
package de.solraria.trucklot.dtco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.solraria.trucklot.dtco.objects.Dtco3and4Data;
import de.solraria.trucklot.dtco.objects.DtcoData;
import de.solraria.trucklot.dtco.objects.DtcoDownloadData;
import standin.DtcoWebServer;

/** Reading the DTCO's values, and the break calculation */
@RunWith(RobolectricTestRunner.class)
public class DtcoLibraryTest {

	private DtcoWebServer dtco;
	private Activity activity;
	private DtcoDataManager manager;
	/**
	 * A TreeMap in which a repeated variable overwrites its earlier value, so size counts distinct
	 * variables.
	 */
	private final Map<String, String> values = new TreeMap<String, String>();
	private final List<String> errors = new ArrayList<String>();

	private final DtcoData.DataListener collect = new DtcoData.DataListener() {
		@Override
		public void onDataReceived(String variable, String value) {
			values.put(variable, value);
		}

		@Override
		public void onError(String variable, String error) {
			errors.add(variable + " " + error);
		}
	};

	@Before
	public void setUp() throws Exception {
		dtco = new DtcoWebServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new DtcoDataManager(activity);
	}

	@After
	public void tearDown() {
		dtco.stop();
	}

	/** Lets the request threads run and the UI thread deliver, until the condition holds */
	static void await(Callable<Boolean> condition) throws Exception {
		// At most 400 rounds of a 10 ms sleep, about four seconds plus idle time. Each round idles
		// the main looper so that posted listener calls run. The final assertion makes a timeout
		// fail with "timed out" instead of passing silently.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}

	@Test
	public void decodedValuesMatchTheDtco() throws Exception {
		// All five reads are started without waiting; waiting for a size of 5 lets them finish in
		// any order.
		manager.getVehicleRegistration(collect);
		manager.getVehicleOdometer(collect);
		manager.getVehicleSpeed(collect);
		manager.getDriver1ContinuousDrivingTime(collect);
		manager.getDriver1CurrentDailyDrivingTime(collect);
		await(() -> values.size() == 5);
		// The registration comes back padded, hence the trim.
		assertEquals("B DT 1234", values.get("0022F97E").trim());
		assertEquals("123456.5", values.get("0022F912"));
		assertEquals("80", values.get("0022F902"));
		assertEquals("120", values.get("0022F923"));
		assertEquals("240", values.get("0022F99A"));
		assertTrue(errors.isEmpty());
		// formatTime gives hours and minutes with two digits each: 240 becomes "04:00" and 7
		// becomes "00:07".
		assertEquals("04:00", DtcoDataManager.formatTime(240));
		assertEquals("00:07", DtcoDataManager.formatTime(7));
	}

	@Test
	public void vdo1CounterAndRawValues() throws Exception {
		// With the server answering 0xFFFF for the time till the next break, the counter reports
		// -1 for it.
		dtco.vdoTillNextBreak = 0xFFFF;
		final Object[] counter = new Object[1];
		manager.getVdo1Counter(new DtcoData.ObjectListener() {
			@Override
			public void onDataReceived(Object object) {
				counter[0] = object;
			}

			@Override
			public void onError(String variable, String errormsg) {
				fail(errormsg);
			}
		});
		final DtcoData.RawDtcoData[] raw = new DtcoData.RawDtcoData[1];
		manager.getDtcoData(new DtcoData.RawDataListener() {
			@Override
			public void onDataReceived(DtcoData.RawDtcoData data) {
				raw[0] = data;
			}

			@Override
			public void onError(String variable, String errormsg) {
				fail(errormsg);
			}
		}, DtcoData.DTCO_VEHICLE_SPEED);
		await(() -> counter[0] != null && raw[0] != null);
		DtcoDataManager.Vdo1Counter vdo1 = (DtcoDataManager.Vdo1Counter) counter[0];
		assertEquals(150, vdo1.getRemainingCurrentDrivingTime());
		assertEquals(-1, vdo1.getRemainingTimeTillNextRestBreak());
		// The raw value is the whole answer in hex, not the decoded 80.
		assertEquals("62F9025000", raw[0].getValue());
	}

	@Test
	public void bufferedReadDeliversInOrderAndAnUnknownParamFailsTheBatch() throws Exception {
		final List<DtcoData.RawDtcoData[]> batches = new ArrayList<DtcoData.RawDtcoData[]>();
		final List<String[]> failures = new ArrayList<String[]>();
		DtcoData.RawDataBufferListener listener = new DtcoData.RawDataBufferListener() {
			@Override
			public void onDataBufferReceived(DtcoData.RawDtcoData[] data) {
				batches.add(data);
			}

			@Override
			public void onError(String[] variable) {
				failures.add(variable);
			}
		};
		manager.getDtcoBufferData(listener, new String[] { "0022F902", "0022F912", "0022F97E" });
		await(() -> batches.size() == 1);
		// Entries come back in the order they were asked for.
		assertEquals("0022F902", batches.get(0)[0].getVariable());
		assertEquals("0022F912", batches.get(0)[1].getVariable());
		assertEquals("0022F97E", batches.get(0)[2].getVariable());

		// An unknown variable fails the whole batch through onError. The known variable gets a
		// null slot and the unknown one an error text.
		manager.getDtcoBufferData(listener, new String[] { "0022F902", "00FFFFFF" });
		await(() -> failures.size() == 1);
		assertEquals(null, failures.get(0)[0]);
		assertTrue(failures.get(0)[1].startsWith("Error on variable: 00FFFFFF"));
	}

	@Test
	public void aSleepingDtcoIsWokenUpFirst() throws Exception {
		dtco.asleep = true;
		manager.getVehicleSpeed(collect);
		await(() -> values.size() == 1);
		assertEquals("80", values.get("0022F902"));
		// The log shows the first read, then "0081", then the same read again, and the value is
		// delivered once.
		assertEquals("[0022F902, 0081, 0022F902]", dtco.requests.toString());
	}

	@Test
	public void cardDownloadReturnsItsBlocks() throws Exception {
		final List<ArrayList<String>> downloads = new ArrayList<ArrayList<String>>();
		DtcoDownloadData.DtcoDownloadListener listener = new DtcoDownloadData.DtcoDownloadListener() {
			@Override
			public void onDownloadDataReceived(ArrayList<String> output) {
				downloads.add(output);
			}

			@Override
			public void onError(String errormsg) {
				errors.add(errormsg);
			}
		};
		manager.getCardDownload(listener);
		await(() -> downloads.size() == 1);
		assertEquals(3, downloads.get(0).size());
		assertEquals(dtco.block(0), downloads.get(0).get(0));
		assertEquals(dtco.block(2), downloads.get(0).get(2));
		// 380 hex characters, two per byte, give the last block's 190 bytes.
		assertEquals(190, downloads.get(0).get(2).length() / 2);

		// Without a card in slot 1, the download ends in onError with that message instead of
		// data.
		dtco.driverCardInSlot1 = false;
		manager.getCardDownload(listener);
		await(() -> errors.size() == 1);
		assertEquals("No driver card inserted in slot 1.", errors.get(0));
	}

	@Test
	public void dtco3and4DataDeliversItsAnswer() throws Exception {
		final DtcoData.RawDtcoData[] answer = new DtcoData.RawDtcoData[1];
		// Construction alone starts the request; no method is called on the object.
		new Dtco3and4Data(new DtcoData.RawDataListener() {
			@Override
			public void onDataReceived(DtcoData.RawDtcoData data) {
				answer[0] = data;
			}

			@Override
			public void onError(String variable, String errormsg) {
				fail(errormsg);
			}
		});
		await(() -> answer[0] != null);
		assertEquals("0022FD86", answer[0].getVariable());
		assertEquals("62FD860000001005", answer[0].getValue());
	}

	@Test
	public void breakCalculatorGivesTimeLeftAndNextBreak() throws Exception {
		DtcoBreakCalculator calculator = new DtcoBreakCalculator(activity);
		// Values arrive after construction, and "null" in the driving-time text means some are
		// still missing.
		await(() -> !calculator.getDrivingTime().contains("null"));
		// The expected numbers are 600 and 270 minus the driven minutes: with the server's 240
		// daily and 120 continuous, 360 and 150 remain.
		assertEquals(360, calculator.getAllowedDailyDrivingTimeLeft());
		assertEquals(150, calculator.getTimeToNextBreak());
		assertEquals(0, calculator.getNextBreakType());

		// 600 − 400 = 200 left for the day, and 270 − 100 = 170 to the next break.
		dtco.dailyDriving = 400;
		dtco.continuousDriving = 100;
		DtcoBreakCalculator lateInTheDay = new DtcoBreakCalculator(activity);
		await(() -> !lateInTheDay.getDrivingTime().contains("null"));
		assertEquals(200, lateInTheDay.getAllowedDailyDrivingTimeLeft());
		assertEquals(170, lateInTheDay.getTimeToNextBreak());

		// 280 continuous minutes is past 270, so getTimeToNextBreak must throw, with a message.
		dtco.continuousDriving = 280;
		DtcoBreakCalculator tooLong = new DtcoBreakCalculator(activity);
		await(() -> !tooLong.getDrivingTime().contains("null"));
		try {
			tooLong.getTimeToNextBreak();
			fail("no exception past 270 minutes");
		} catch (Exception e) {
			assertNotNull(e.getMessage());
		}
	}
}
