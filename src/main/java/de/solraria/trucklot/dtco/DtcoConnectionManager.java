/*
 * Connects an Android device to a tachograph's WiFi access point, or switches it to mobile data,
 * and reports the outcome through listener callbacks posted with runOnUiThread, so the Context
 * must be an Activity. connect() either reports success at once when already on the matching
 * network, or starts a scan whose receiver calls createWifi() and then dtcoFound() or
 * dtcoNotFound(). getWiFiList() runs a separate scan that gathers every access point whose name
 * begins with "VDO_DTCO" and hands the list to a ListActionListener. Worker threads poll
 * WifiManager, ConnectivityManager and TelephonyManager state instead of waiting for broadcasts.
 * Registered receivers stay active until a result arrives or close() or unregisterReceiver() is
 * called.
 */
package de.solraria.trucklot.dtco;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DtcoConnectionManager {
	/**
	 * Reason codes handed to ActionListener.onFailure by the connect paths below.
	 */
	public static final int UNKNOWN_REASON = 0;
	public static final int DTCO_NOT_AVAILABLE = 10;
	public static final int MOBILE_NOT_AVAILABLE = 20;
	public static final int MOBILE_NOT_CONNECTING = 21;
	public static final int MOBILE_CONNECTING_TIMOUT = 22;
	
	private static final String TAG = "DtcoConnectionManager";

	/**
	 * Shared by connect() and connect3G(): a worker thread still running from an earlier call
	 * reports to whichever listener was set last.
	 */
	private ActionListener mListener = null;
	private ListActionListener mListListener = null;
	private Context mContext;
	private BroadcastReceiver receiver;
	private BroadcastReceiver listReceiver;
	private WifiManager myWifiManager;
	private String driverId = null;
	/**
	 * Set by setDriverId() so the next connect() skips its already-connected shortcut and rebuilds
	 * the network configuration with new keys; createWifi() clears it.
	 */
	private boolean resetWifiConfig = false;
	/**
	 * Name of the access point the last scan matched, possibly with the " (adhoc)" suffix; null
	 * until a scan finds one. Static, so every instance sees the same value.
	 */
	private static String dtcoSsid = null;
	/**
	 * Static, so the constructors and setTargetSsid() change the name searched for by every
	 * instance.
	 */
	private static String dtcoTargetSsid = "VDO_DTCO";

	/**
	 * Falls back to a fixed default driver id, from which getWepKey() and getWpaKey() derive the
	 * network keys.
	 */
	public DtcoConnectionManager(Context context) {
		this(context, "1234567890", dtcoTargetSsid);
	}

	public DtcoConnectionManager(Context context, String driverId) {
		this(context, driverId, dtcoTargetSsid);
	}

	/**
	 * Only stores the arguments and looks up the WifiManager; no scan or receiver starts until
	 * connect() or getWiFiList().
	 */
	public DtcoConnectionManager(Context context, String driverId,
			String dtcoTargetSsid) {

		mContext = context;
		myWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		this.driverId = driverId;

		this.dtcoTargetSsid = dtcoTargetSsid;

	}

	/**
	 * The shortcut needs the current SSID to equal both dtcoSsid and dtcoTargetSsid, so a network
	 * matched by its " (adhoc)" name always goes through a new scan. Even the shortcut posts
	 * onSuccess from a new thread, so the callback always comes after connect() returns.
	 */
	public void connect(ActionListener listener) {

		mListener = listener;

		WifiInfo myWiFiInfo = myWifiManager.getConnectionInfo();

		if (!myWifiManager.isWifiEnabled()) {
			myWifiManager.setWifiEnabled(true);
		}

		if (ssidOf(myWiFiInfo) != null
				&& ssidOf(myWiFiInfo).equals(dtcoSsid)
				&& dtcoSsid.equals(dtcoTargetSsid) && !resetWifiConfig) {

			Log.d(TAG, "Already connected to DTCO WiFi");

			// connection is already established!

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mListener != null)
								mListener.onSuccess();
						}
					});
				}
			});

			t.start();

		} else {

			Log.d(TAG, "Register Broadcast Receiver");

			// Cycling WiFi off and on drops any current association before the scan starts.
			if (myWifiManager.isWifiEnabled()) {
				myWifiManager.setWifiEnabled(false);
				myWifiManager.setWifiEnabled(true);
			}

			// Dropping the previous receiver first keeps a repeated connect() from leaving two
			// receivers that would both act on the same scan result.
			if (receiver != null)
				mContext.unregisterReceiver(receiver);
			receiver = new WiFiScanReceiver();

			mContext.registerReceiver(receiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

			// The outcome arrives in WiFiScanReceiver.onReceive.
			myWifiManager.startScan();

		}

	}

	/**
	 * Compares against dtcoTargetSsid, not dtcoSsid, and ignores supplicant state, unlike
	 * checkConnectedBySSID().
	 */
	public boolean isConnected() {
		WifiInfo myWiFiInfo = myWifiManager.getConnectionInfo();
		
		return myWifiManager.isWifiEnabled() && ssidOf(myWiFiInfo)!=null && ssidOf(myWiFiInfo).equals(dtcoTargetSsid);
	}

	public void connect3G(ActionListener listener) {
		mListener = listener;
		// Everything below runs on a worker thread: check that mobile data exists, wait for any
		// WiFi enabling to settle, turn WiFi off, then succeed at once or wait for the mobile
		// link.
		Thread t = new Thread(new Runnable() {

			WifiManager wifiMgr = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager connMgr = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager phoneMgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			@Override
			public void run() {
				if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
						&& connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable()) {
					Log.d(TAG, Integer.toString(wifiMgr.getWifiState()));
					// Waits without sleeping until the state leaves ENABLING, so the disable below
					// acts on a settled state.
					while (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
					}

					if (wifiMgr.isWifiEnabled()) {
						wifiMgr.setWifiEnabled(false);
					}
					if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.isConnected()) {

						// Alles schon verbunden
						Log.d(TAG, "MOBILE_ALREADY_CONNECTED");
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mListener != null)
									mListener.onSuccess();
							}
						});

					} else {

						while (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
						}

						// After WiFi has gone down, waits for the data state to leave
						// DATA_CONNECTING; isConnectedOrConnecting() then decides between polling
						// and UNKNOWN_REASON.
						while (phoneMgr.getDataState() == TelephonyManager.DATA_CONNECTING) {
						}

						if (connMgr.getNetworkInfo(
								ConnectivityManager.TYPE_MOBILE)
								.isConnectedOrConnecting()) {

							// Counter trace: checks with counter 0 to 9 each sleep one second, and
							// the check with counter 10 gives up, so the timeout fires after about
							// ten seconds.
							int counter = 0;
							while (!connMgr.getNetworkInfo(
									ConnectivityManager.TYPE_MOBILE)
									.isConnected()) {
								if (counter == 10) {

									// Abbruch nach 10 Sekunden
									Log.d(TAG, "MOBILE_CONNECTION_TIMEOUT");
									((Activity) mContext)
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (mListener != null)
														mListener
																.onFailure(MOBILE_CONNECTING_TIMOUT);
												}
											});
									// Leaves run() so the success callback after the loop is not
									// also posted.
									return;
								} else {
									// Warten auf Verbindung
									Log.d(TAG, "WAITING FOR MOBILE CONNECTION");
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										// An interrupt is only logged; the counter still advances,
										// so the timeout bound holds.
										e.printStackTrace();
									}
								}

								counter++;
							}

							// Es ist verbunden
							Log.d(TAG, "MOBILE_CONNECTED");
							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mListener != null)
										mListener.onSuccess();
								}
							});

						} else {
							Log.d(TAG, "MOBILE_UNKNOWN_REASON");
							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mListener != null)
										mListener.onFailure(UNKNOWN_REASON);
								}
							});
						}

					}
				} else {
					Log.d(TAG, "MOBILE_NOT_AVAILABLE");
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mListener != null)
								mListener.onFailure(MOBILE_NOT_AVAILABLE);
						}
					});

				}
			}
		});

		t.start();

	}

	/**
	 * Results come back through WiFiListScanReceiver and retWiFiList(), which unregisters the
	 * receiver after one scan.
	 */
	public void getWiFiList(ListActionListener listener) {

		mListListener = listener;

		if (!myWifiManager.isWifiEnabled()) {
			myWifiManager.setWifiEnabled(true);
		}

		Log.d(TAG, "Register Broadcast Receiver for WiFi List");

		// The same receiver object is reused if an earlier list scan has not yet delivered.
		if (listReceiver == null) {
			listReceiver = new WiFiListScanReceiver();
		}

		mContext.registerReceiver(listReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		myWifiManager.startScan();

	}

	/**
	 * Unregisters before calling the listener so later scans do not deliver again; an empty list
	 * is reported as onDtcoNotAvailable().
	 */
	private void retWiFiList(List<ScanResult> wiFiList) {

		if (listReceiver != null) {
			Log.d(TAG, "Unregister Receiver: DtcoListReceiver");
			mContext.unregisterReceiver(listReceiver);
			listReceiver = null;
		}

		if (wiFiList.size() > 0)
			mListListener.onWiFiAvailable(wiFiList);
		else
			mListListener.onDtcoNotAvailable();
	}

	/**
	 * Each receiver is unregistered only if present and then nulled, so a second call does nothing
	 * more.
	 */
	public void unregisterReceiver() {

		if (listReceiver != null) {
			mContext.unregisterReceiver(listReceiver);
			listReceiver = null;
			Log.d(TAG, "Unregister Receiver: DtcoListReceiver");
		}

		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
			Log.d(TAG, "Unregister Receiver: DtcoReceiver");
		}

	}

	/**
	 * In every path of this class these callbacks are posted through runOnUiThread.
	 */
	public interface ActionListener {
		public void onSuccess();

		public void onFailure(int reason);
	}

	public interface ListActionListener {
		public void onWiFiAvailable(List<ScanResult> wiFiList);

		public void onDtcoNotAvailable();
	}

	private class WiFiScanReceiver extends BroadcastReceiver {

		private static final String TAG = "WiFiScanReceiver";

		/**
		 * Captured when the receiver is built, so setTargetSsid() during a pending scan does not
		 * change what that scan matches.
		 */
		private final String dtcoSSID = dtcoTargetSsid;

		public WiFiScanReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d(TAG, "received");

			List<ScanResult> results = myWifiManager.getScanResults();

			ScanResult dtco = null;

			for (ScanResult result : results) {

				// Accepts the exact name or the name plus " (adhoc)"; the loop does not break, so
				// the last match in the list wins.
				if (result.SSID.equals(dtcoSSID)
						|| result.SSID.equals(dtcoSSID + " (adhoc)")) {
					dtco = result;
				}

				Log.d(TAG, result.SSID);
			}

			if (dtco != null) {

				Log.d(TAG, "DTCO FOUND!");
				// Recorded before createWifi() because findNetId() looks up the saved entry by
				// dtcoSsid.
				dtcoSsid = dtco.SSID;
				createWifi(dtco);
				dtcoFound();

			} else {

				Log.d(TAG, "DTCO NOT FOUND!");
				dtcoNotFound();
			}
		}
	}

	private class WiFiListScanReceiver extends BroadcastReceiver {

		private static final String TAG = "WiFiListScanReceiver";

		public WiFiListScanReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			List<ScanResult> results = myWifiManager.getScanResults();

			List<ScanResult> dtcoResults = new ArrayList<ScanResult>();

			for (ScanResult result : results) {
				// The length guard keeps substring from throwing on short names: "VDO_DTCO_42" is
				// kept, "VDO" is skipped. The prefix is the fixed literal, not dtcoTargetSsid.
				if (result.SSID.length() >= 8
						&& result.SSID.substring(0, 8).compareTo("VDO_DTCO") == 0) {
					dtcoResults.add(result);
					Log.d(TAG, "found DTCO: " + result.SSID);
				}
			}

			retWiFiList(dtcoResults);
		}
	}

	private void createWifi(ScanResult dtco) {

		int netId = findNetId();

		WifiConfiguration config = new WifiConfiguration();

		// WPA2 is tested before WEP, so an access point advertising both is configured as WPA2.
		if (dtco.capabilities.contains("[WPA2-PSK-CCMP]")) {

			Log.d(TAG, "Configure WPA2 Network!");

			// Android expects the SSID and an ASCII passphrase wrapped in double quotes.
			config.SSID = "\"" + dtco.SSID + "\"";

			// Key
			config.preSharedKey = "\"" + getWpaKey(driverId) + "\"";

			config.hiddenSSID = false;
			config.status = WifiConfiguration.Status.ENABLED;

			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		} else if (dtco.capabilities.contains("[WEP]")) {

			Log.d(TAG, "Configure WEP Network!");

			config.SSID = "\"" + dtco.SSID + "\"";
			config.priority = 40;
			config.status = WifiConfiguration.Status.DISABLED;

			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

			String wifiKey = getWepKey(driverId);
			if (wifiKey != null) {
				// The key is written without quotes, which Android reads as hex digits;
				// getWepKey() yields ten digits, the length of a 40-bit WEP key.
				config.wepKeys[0] = wifiKey;
			} else {
				config.wepKeys[0] = "1234567890";
			}
			config.wepTxKeyIndex = 0;
			config.status = WifiConfiguration.Status.ENABLED;
		}

		// -1 means no saved entry has this SSID, so a new one is added; otherwise the existing
		// entry is updated in place instead of duplicated.
		if (netId == -1)
			myWifiManager.addNetwork(config);
		else {
			config.networkId = netId;
			myWifiManager.updateNetwork(config);
		}

		myWifiManager.saveConfiguration();
		resetWifiConfig = false;

		if (myWifiManager.isWifiEnabled()) {
			myWifiManager.setWifiEnabled(false);
			myWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * Dropping the scan receiver first stops later scan broadcasts from running this connect step
	 * again.
	 */
	public void dtcoFound() {

		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}

		Thread t = new Thread(new Runnable() {
			WifiManager wifiMgr = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

			@Override
			public void run() {
				boolean error = false;
				int counter = 0;

				if (!wifiMgr.isWifiEnabled()) {
					wifiMgr.setWifiEnabled(true);
				}

				// Re-reads the saved entry here because createWifi() has just added or updated it.
				int netId = findNetId();
				if (netId != -1) {
					wifiMgr.enableNetwork(netId, true);
				}

				wifiInfo = wifiMgr.getConnectionInfo();
				String ssid = ssidOf(wifiInfo);

				// retry enabling the DTCO network until connected or attempts run out
				while (!checkConnectedBySSID(ssid)) {

					if (ssid == null || !ssid.equals(dtcoSsid)) {
						Log.d(TAG, "WifiInfo SSID: " + wifiInfo.getSSID());
						netId = findNetId();
						Log.d(TAG, Integer.toString(netId));
						if (netId != -1)
							wifiMgr.enableNetwork(netId, true);
						wifiInfo = wifiMgr.getConnectionInfo();
						ssid = ssidOf(wifiInfo);
					}

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						Log.e(TAG, e.getMessage());
					}

					counter++;

					if (counter <= 5) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						error = true;
						break;
					}
				}

				if (!error) {

					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mListener != null)
								mListener.onSuccess();
						}
					});

				} else {

					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mListener != null)
								mListener.onFailure(UNKNOWN_REASON);
						}
					});
				}

			}
		});

		t.start();

	}

	/**
	 * Runs on the scan receiver's thread. Both receivers are dropped, WiFi is turned off when a
	 * mobile data network is available, and DTCO_NOT_AVAILABLE is reported.
	 */
	public void dtcoNotFound() {

		unregisterReceiver();

		ConnectivityManager cMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable()) {
			setDisabled();
		}

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// No DTCO network in range.
				if (mListener != null)
					mListener.onFailure(DTCO_NOT_AVAILABLE);
			}
		});

	}

	public void setEnabled() {
		if (!myWifiManager.isWifiEnabled()) {
			myWifiManager.setWifiEnabled(true);
		}
	}

	public void setDisabled() {
		if (myWifiManager.isWifiEnabled()) {
			myWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * Returns the id of the first saved configuration whose quoted SSID equals dtcoSsid, or -1
	 * when none matches.
	 */
	public int findNetId() {

		int wifiNetId = -1;

		List<WifiConfiguration> mWifiConfigurations = myWifiManager
				.getConfiguredNetworks();

		for (WifiConfiguration wifiConfiguration : mWifiConfigurations) {

			if (wifiConfiguration.SSID.compareTo("\"" + dtcoSsid + "\"") == 0) {
				Log.i(TAG, "found DTCO WiFi: " + dtcoSsid);
				wifiNetId = wifiConfiguration.networkId;
				break;
			}
		}

		return wifiNetId;
	}

	/**
	 * Keeps only digits, then pads with zeros or cuts to exactly ten: "AB 12-34" gives
	 * "1234000000", "98765432101234" gives "9876543210", and "ABC" gives "0000000000". A null or
	 * empty id keeps the default.
	 */
	private String getWepKey(String userId) {

		String wepKey = "1234567890";

		if (userId != null && !userId.equals("")) {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < userId.length(); ++i) {
				if (Character.isDigit(userId.charAt(i)))
					sb.append(userId.charAt(i));
			}

			if (sb.length() < 10) {
				while (sb.length() < 10)
					sb.append("0");

				Log.d(TAG, "WEP Key created");
				wepKey = sb.substring(0, 10);

			} else {
				Log.d(TAG, "WEP Key created");
				wepKey = sb.substring(0, 10);
			}
		} else {
			Log.d(TAG, "WEP Key: default");
		}

		return wepKey;

	}

	/**
	 * Only whitespace is removed: "DE 1234 5678" becomes "DE12345678". A WPA2-PSK passphrase must
	 * have 8 to 63 characters, so the stripped id has to fall in that range.
	 */
	private String getWpaKey(String userId) {
		String wpaKey = "1234567890";

		if (userId != null && !userId.equals("")) {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < userId.length(); ++i) {
				if (!Character.isWhitespace(userId.charAt(i)))
					sb.append(userId.charAt(i));
			}

			Log.d(TAG, "WPA Key created");
			wpaKey = sb.toString();

		} else {
			Log.d(TAG, "WPA Key: default");
		}

		return wpaKey;
	}

	/** The connected network's name without the double quotes Android puts around it */
	private static String ssidOf(WifiInfo wifiInfo) {
		// Example: "\"VDO_DTCO\"" becomes "VDO_DTCO"; a name without surrounding quotes is
		// returned unchanged.
		String ssid = wifiInfo.getSSID();
		return ssid == null ? null : ssid.replaceAll("^\"(.*)\"$", "$1");
	}

	/**
	 * True only when the given name equals dtcoSsid and the supplicant state is COMPLETED; the
	 * live SSID is not compared here, only the value passed in.
	 */
	boolean checkConnectedBySSID(String expectedSSID) {
		WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
		boolean status = false;

		Log.d(TAG, "<<<<" + wifiInfo.getSupplicantState().name());

		if (expectedSSID == null) {
			Log.d(TAG, "checkConnectedBySSID: FALSE (SSID == null)");
			status = false;
		} else if (expectedSSID.equals(dtcoSsid)
				&& wifiInfo.getSupplicantState().name().equals("COMPLETED")) {
			Log.d(TAG, "checkConnectedBySSID: TRUE");
			status = true;
		} else {
			Log.d(TAG, "checkConnectedBySSID: FALSE");
			status = false;
		}

		return status;
	}

	/**
	 * Releases the receivers only; worker threads already started keep running and may still call
	 * the listener.
	 */
	public void close() {
		unregisterReceiver();
	}
	
	/**
	 * Takes effect for the next WiFiScanReceiver and at once for isConnected(), across every
	 * instance.
	 */
	public void setTargetSsid(String ssid){
		this.dtcoTargetSsid = ssid;
	}
	
	/**
	 * Sets resetWifiConfig so the next connect() rescans and rebuilds the keys from this id.
	 */
	public void setDriverId(String driverId){
		this.driverId = driverId;
		this.resetWifiConfig = true;
	}
	

}
