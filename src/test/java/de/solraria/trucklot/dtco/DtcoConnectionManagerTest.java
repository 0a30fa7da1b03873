/*
 * Runs DtcoConnectionManager against a shadowed WifiManager, into which each test puts networks
 * with their capability strings. The tests check which network is joined, the key built from the
 * driver ID, the failure when no DTCO network is in reach, the listing of DTCO networks, and
 * switching Wi-Fi off for mobile data. Results arrive through listeners, so each test polls with
 * DtcoLibraryTest.await until one is recorded.
 */
package de.solraria.trucklot.dtco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import standin.PhoneWifi;

/** Joining the DTCO's Wi-Fi, listing DTCO networks, switching to mobile data */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneWifi.class)
public class DtcoConnectionManagerTest {

	private Activity activity;
	private WifiManager wifiManager;
	private PhoneWifi wifi;
	/**
	 * Each callback appends one entry, so an outcome is compared as a whole string such as
	 * "[success]".
	 */
	private final List<String> results = new ArrayList<String>();

	private final DtcoConnectionManager.ActionListener listener = new DtcoConnectionManager.ActionListener() {
		@Override
		public void onSuccess() {
			results.add("success");
		}

		@Override
		public void onFailure(int reason) {
			results.add("failure " + reason);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// The PhoneWifi shadow registered in @Config is taken from the real manager, so the test
		// can put networks in reach.
		wifi = Shadow.extract(wifiManager);
	}

	@Test
	public void joinsTheWpa2DtcoWithTheDriverIdAsKey() throws Exception {
		// An unrelated network is also in reach, so the manager must pick the DTCO by name.
		wifi.inReach("HomeNet", "[WPA2-PSK-CCMP]");
		wifi.inReach("VDO_DTCO", "[WPA2-PSK-CCMP]");
		DtcoConnectionManager manager = new DtcoConnectionManager(activity, "DF 000 123 45");
		manager.connect(listener);
		DtcoLibraryTest.await(() -> !results.isEmpty());
		assertEquals("[success]", results.toString());
		// The saved configuration is checked. SSID and key carry quotes, as WifiConfiguration
		// requires for text values.
		WifiConfiguration config = wifiManager.getConfiguredNetworks().get(0);
		assertEquals("\"VDO_DTCO\"", config.SSID);
		// The key is the driver ID without spaces: "DF 000 123 45" becomes "DF00012345".
		assertEquals("\"DF00012345\"", config.preSharedKey);
		assertTrue(manager.isConnected());
	}

	@Test
	public void joinsAWepDtcoWithTheDriverIdsDigitsAsKey() throws Exception {
		wifi.inReach("VDO_DTCO", "[WEP]");
		new DtcoConnectionManager(activity, "D 12 34").connect(listener);
		DtcoLibraryTest.await(() -> !results.isEmpty());
		assertEquals("[success]", results.toString());
		// For WEP only the digits are kept, then padded with zeros to ten characters: "D 12 34"
		// gives "1234" and then "1234000000".
		assertEquals("1234000000", wifiManager.getConfiguredNetworks().get(0).wepKeys[0]);
	}

	@Test
	public void aMissingDtcoReportsFailure() throws Exception {
		wifi.inReach("HomeNet", "[WPA2-PSK-CCMP]");
		DtcoConnectionManager manager = new DtcoConnectionManager(activity);
		manager.connect(listener);
		DtcoLibraryTest.await(() -> !results.isEmpty());
		// With only another network in reach, the reason passed is DTCO_NOT_AVAILABLE, and
		// isConnected stays false.
		assertEquals("[failure " + DtcoConnectionManager.DTCO_NOT_AVAILABLE + "]", results.toString());
		assertFalse(manager.isConnected());
	}

	@Test
	public void listsTheDtcoNetworks() throws Exception {
		wifi.inReach("HomeNet", "[WPA2-PSK-CCMP]");
		wifi.inReach("VDO_DTCO_4711", "[WPA2-PSK-CCMP]");
		final List<String> found = new ArrayList<String>();
		DtcoConnectionManager.ListActionListener list = new DtcoConnectionManager.ListActionListener() {
			@Override
			public void onWiFiAvailable(List<ScanResult> wiFiList) {
				for (ScanResult r : wiFiList) {
					found.add(r.SSID);
				}
			}

			@Override
			public void onDtcoNotAvailable() {
				found.add("none");
			}
		};
		DtcoConnectionManager manager = new DtcoConnectionManager(activity);
		manager.getWiFiList(list);
		DtcoLibraryTest.await(() -> !found.isEmpty());
		// Only the DTCO network is listed; onDtcoNotAvailable would have added "none".
		assertEquals("[VDO_DTCO_4711]", found.toString());
	}

	@Test
	public void switchesToMobileData() throws Exception {
		new DtcoConnectionManager(activity).connect3G(listener);
		DtcoLibraryTest.await(() -> !results.isEmpty());
		assertEquals("[success]", results.toString());
		// Success must come with Wi-Fi switched off.
		assertFalse(wifiManager.isWifiEnabled());
	}
}
