/*
 * The phone's Wi-Fi, for the stand-in phone (a Robolectric shadow of WifiManager; a test names it
 * in @Config(shadows = PhoneWifi.class)): a scan finds the networks listed in `networks` and
 * delivers the scan results broadcast, and enabling a configured network that the scan finds
 * connects it. The connection reports the SSID in double quotes, as Android does since 4.2.
 */
package standin;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class PhoneWifi extends ShadowWifiManager {

	/** The networks a scan finds */
	public final List<ScanResult> networks = new ArrayList<ScanResult>();

	/** A network in reach with the given security, e.g. "[WPA2-PSK-CCMP]" or "[WEP]" */
	public void inReach(String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "02:00:00:00:00:" + String.format("%02x", networks.size());
		result.capabilities = capabilities;
		networks.add(result);
	}

	@Implementation
	protected boolean startScan() {
		setScanResults(new ArrayList<ScanResult>(networks));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			}
		});
		return true;
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		boolean enabled = super.enableNetwork(netId, attemptConnect);
		for (WifiConfiguration config : getConfiguredNetworks()) {
			final String ssid = config.SSID;
			if (config.networkId == netId && attemptConnect && found(ssid.replace("\"", ""))) {
				setConnectionInfo(new WifiInfo() {
					@Override
					public String getSSID() {
						return ssid;
					}

					@Override
					public SupplicantState getSupplicantState() {
						return SupplicantState.COMPLETED;
					}
				});
			}
		}
		return enabled;
	}

	private boolean found(String ssid) {
		for (ScanResult r : networks) {
			if (r.SSID.equals(ssid)) {
				return true;
			}
		}
		return false;
	}
}
