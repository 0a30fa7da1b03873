/*
 * Runs the start screen of the app: a two-entry cover-flow menu that opens a remote control screen
 * or a settings screen, and drives the Bluetooth link to the device through the BtBaseActivity
 * callbacks. Once a session is set up, onMessageReply steps through a chain of replies: the serial
 * command, the remote-control query, the firmware-version command, a once-a-day web version check,
 * and an optional download and block-wise firmware upgrade. The chain ends with the F194/F195
 * version reads, which start the PIN entry timer or open the screen the user asked for. The fields
 * connected_flag, serialCommandSent, isRemoteControlCommand, versionsendflag and calledFrom decide
 * which step a reply belongs to. Other activities reach the device through
 * MediatorBetweenHomeNOtherActivities: their commands arrive in onSendCommand, and replies that no
 * step here claims are passed back with gotReply.
 */
package de.solraria.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.solraria.dtco.bt.activities.BtBaseActivity;
import de.solraria.dtco.bt.activities.BtDeviceListActivity;
import de.solraria.messaging.BluetoothDatabase;
import de.solraria.messaging.Constants;

import de.solraria.messaging.VersionCheckResponseBean;
import de.solraria.network.NetworkCallback;
import de.solraria.network.NetworkTask;
import de.solraria.russian.activity.R;
import de.solraria.russian.service.PinEntryService;
import de.solraria.util.AppRater;
import de.solraria.util.NoDeviceFound;
import de.solraria.util.Preferences;
import de.solraria.util.SmartlinkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Registered with the mediator as its HomeSendListener in onCreate and unregistered in onDestroy,
 * so connection requests and commands from other screens pass through this activity while it
 * exists.
 */
public class Home extends BtBaseActivity implements
		MediatorBetweenHomeNOtherActivities.HomeSendListener {
	/**
	 * Created once in onCreate and reused for every spinner; dialogOpen records whether it is
	 * showing, and stopProgressDialog only dismisses it when that flag is set.
	 */
	private ProgressDialog pd;
	protected static final String PINUPDATED = "pin update successfully";
	protected static final String PINUPDATEFAILURE = "pin update failed...";
	private static final String PINUPDATECATCH = "pin update threw an exception...";
	
	/**
	 * Set as firmwareVersion on an F4 error, so that in upgradeProcess any numeric server version
	 * above 0 counts as newer and the user is offered the upgrade.
	 */
	private static final String ZERO = "0";
	/**
	 * Preference key for the connected device name; onCreateConnection splits the stored value on
	 * "~" and uses the second piece as the address.
	 */
	private static final String BTDEVICENAME = "BtDeviceName";
	CoverFlow coverFlow;
	ImageAdapter coverImageAdapter;

	TextView indicatorText;
	IndicatorView indicator;
	/**
	 * Index into titles (0 or 1), kept in step with the cover flow by the selection listener and
	 * carried across recreation through onSaveInstanceState and restoreMe.
	 */
	private int coverflowPosition = 0;
	TextView inbox;
	TextView newm;
	TextView sent;
	TextView stings;
	SharedPreferences prefs;

	private PowerManager pm;
	/**
	 * Screen-bright wake lock, created in onCreate but only acquired by doUpdate. The last UPGRADE
	 * reply uses its held state as a one-shot flag before releasing it.
	 */
	private PowerManager.WakeLock wl;

	/**
	 * Last known Bluetooth state as reported by the base class. It is combined with a live
	 * isBluetoothON() check before connecting directly.
	 */
	private boolean isBluetoothTurnedON;

	/**
	 * isRemoteControlCommand is true only between sending IS_REMOTE_CONTROL_ENABLED and receiving
	 * its reply; isRemoteControlEnabled is the result passed on to RemoteControlActivity.
	 */
	private boolean isRemoteControlCommand, isRemoteControlEnabled;

	private MediatorBetweenHomeNOtherActivities objMediatorBetweenHomeNOtherActivities;

	private AlertDialog.Builder alertDialog;

	private BluetoothDatabase objBluetoothDatabase;

	private boolean isAppGPSSettingEnabled;
	private BluetoothAdapter objBluetoothAdapter;

	private static final String TAG = "inside Home on message reply";
	protected static final String TODAYS_DATE = "today_date";
	protected static final String SERIALCOMMAND = "00";
	protected static final String SENT_SERIAL_COMMAND = "sent serial command";
	private static final String SEND22F194 = "22F194";
	private static final String SEND22F195 = "22F195";
	private static final String SEND22F903 = "22F903";

	private static final String ON_KEY_DOWN_CLOSE_SESSION_MSG = "after calling close session . ";
	private static final String INSIDE_ON_KEY_DOWN = "inside on key down";

	/**
	 * Set only once the serial command has been sent, so the next non-upgrade reply is read as the
	 * serial number and the flag is then cleared.
	 */
	private boolean serialCommandSent = false;
	private String serial = "";
	private String today = "";
	/**
	 * Written by the download thread in fileDownload and read by the Yes handler after that method
	 * returns; it is reset before each download and on disconnect.
	 */
	private boolean filedownloaded = false;

	private static final String SEND02000000 = "02000000";
	private static final String SEND01 = "01";

	// screens identifier
	private static final String HOMESCREEN = "0";
	private static final String VDOSCREEN = "1";
	private static final String RCSCREEN = "2";
	private static final String CALENDARSCREEN = "3";
	private static final String FIRMWARESCREEN = "4";
	/**
	 * Only HOMESCREEN makes a new session send the serial command; the launch methods overwrite it
	 * and onResume sets it back.
	 */
	private String screenNavigationCheck = null;
	private boolean dialogOpen = false;

	/**
	 * A reply equal to this string marks remote control as disabled. Any other reply containing
	 * "62FE13" enables it.
	 */
	private static final String IS_REMOTECTRLREPLY = "62FE1300";
	private static final String IS_REMOTE_CONTROL_ENABLED = "22FE13";

	// firmware upgrade

	private static final String FILEPATH = "firmware.bin";
	/**
	 * Appended to the server's Path to build the download URI, while FILEPATH names the local copy
	 * in the app's files directory that doUpdate reads.
	 */
	private static final String FILENAME = "/firmware.bin";

	/**
	 * Records which action a connection was started for. The F195 reply reads it to either start
	 * the PIN timer (MENU) or open the pending screen, and then resets it to MENU.
	 */
	private int calledFrom = Constants.MENU;

	/**
	 * True once a version-check response has been parsed into versionCheckResponseBean.
	 * upgradeProcess compares versions only when it is set, and a disconnect clears it.
	 */
	private boolean parsingdone = false;

	/**
	 * ASCII text decoded from the device's version reply, or ZERO after an F4 error.
	 * upgradeProcess parses it with Integer.parseInt.
	 */
	private String firmwareVersion = "";

	private static final String F4 = "F4";
	private static final String FF = "FF";
	private Intent data = null;

	private static final String F194 = "F194";
	private static final String F195 = "F195";
	private int versionPart1 = 0, versionPart2 = 0, versionPart3 = 0;

	/**
	 * Installed version code read in init. The licence dialog is shown while the stored
	 * VERSIONCODE is lower, and accepting it stores this value.
	 */
	private int versionCode = 1;
	VersionCheckResponseBean versionCheckResponseBean = new VersionCheckResponseBean();

	/**
	 * PIN typed in the last PIN dialog. onSessionEstablished saves it to preferences only when it
	 * is not empty, and onCreateConnection reloads it from there.
	 */
	private String pinEditTextString = "";

	/**
	 * 1 while a session is established and 0 otherwise. Menu visibility, item clicks,
	 * onSendCommand and the back key all branch on it.
	 */
	private int connected_flag = 0;
	String sFlag = "0";

	/**
	 * Error code that, on the ERROR or SESSION_HANDLING interface, closes the spinner and sends
	 * the user back to the device list.
	 */
	private static final String WRONGPIN = "F3";

	private String stringForFile = "";
	/**
	 * Set when the F195 reply arrives and cleared by completelyDisconnect, so onResume restarts
	 * the PIN timer only after the version chain has finished on the current link.
	 */
	private boolean isVersionPart3Received = false;

	/**
	 * Called when the device search finds nothing: it closes any connecting spinner before showing
	 * the NoDeviceFound dialog, so the two never overlap.
	 */
	@Override
	protected void notifyNoneFound() {
		super.notifyNoneFound();
		Log.d("none found", "reached here");
		stopProgressDialog();
		NoDeviceFound.launchDialog(this);
	}

	/**
	 * After the user enables Bluetooth, the connection continues at once through firstConnect. A
	 * tap that was waiting on Bluetooth is still carried out, because calledFrom is left
	 * unchanged.
	 */
	@Override
	protected void bluetoothTurnedOn() {
		super.bluetoothTurnedOn();
		isBluetoothTurnedON = true;
		vdoDriverClicked = false;
		remoteControlClicked = false;
		calendarClicked = false;
		firstConnect();
	}

	/**
	 * Keeps isBluetoothTurnedON false, so the next tap asks to enable Bluetooth again instead of
	 * trying to connect.
	 */
	@Override
	protected void bluetoothEnableDenied() {
		super.bluetoothEnableDenied();
		isBluetoothTurnedON = false;
		Toast.makeText(this,
				getString(R.string.bluetooth_conn_not_connected), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	protected void isBluetoothInitialyON(boolean isBluetoothOn) {
		super.isBluetoothInitialyON(isBluetoothOn);
		isBluetoothTurnedON = isBluetoothOn;
	}

	/**
	 * The order of steps matters. The mediator listener is registered before anything can call
	 * back, and restoreMe runs before init because init selects coverflowPosition in the cover
	 * flow. The PIN entry service started here is stopped in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The network state is only written to the firmware log; nothing else here depends on it.
		boolean isconnected = isNetworkAvailable();
		firmwareString = "\n.. Network Status " + isconnected + " ... \n" ;
		SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		objMediatorBetweenHomeNOtherActivities = MediatorBetweenHomeNOtherActivities.getInstance();
		objMediatorBetweenHomeNOtherActivities.registerHomeSendListener(this);

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		pd = new ProgressDialog(this);

		// Only created here; doUpdate acquires it while firmware blocks are being sent.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, Home.class.getName());
				
		isRemoteControlCommand = false;
		isRemoteControlEnabled = true;
		alertDialog = new AlertDialog.Builder(this);
		restoreMe(savedInstanceState);
		init(savedInstanceState);
		
		firmwareString = "\n.. Service called ... \n";
		SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
		startService(new Intent(this, PinEntryService.class));
		
		AppRater.app_launched(this);
	}

	/**
	 * With no saved state the position stays 0, the first cover-flow entry.
	 */
	private void restoreMe(Bundle state) {
		if (state != null)
			coverflowPosition = state.getInt(Constants.COVER_FLOW_POSITION);
	}

	/**
	 * The PIN entry timer is restarted only when the link is up and the F195 reply has already
	 * arrived. screenNavigationCheck goes back to HOMESCREEN because launching another screen
	 * changed it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("resume", "inside resume");

		// state 2 means the smartlink is connected
		if (mstate == STATE_CONNECTED) {
			Log.v("resume", "inside connected");
			connected_flag = 1;
			if(isVersionPart3Received){
				objMediatorBetweenHomeNOtherActivities.startPINEntryTimer();
			}
		}
		screenNavigationCheck = HOMESCREEN;
		// Rebuilds the cover-flow adapter on every resume, using the sizes chosen from the current
		// display.
		screenSetup();

	}

	/**
	 * Dismisses a dialog that is already showing before setting the new title and message, so
	 * repeated calls replace the spinner rather than stack on it.
	 */
	private void showProgressDialog(String title, String msg) {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}

			pd.setTitle(title);
			pd.setMessage(msg);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			dialogOpen = true;

		}

	}

	/**
	 * Does nothing unless dialogOpen is set, so calling it when no spinner was shown is harmless.
	 */
	private void stopProgressDialog() {
		if (dialogOpen) {
			if (pd != null)
				pd.dismiss();
			dialogOpen = false;
		}
	}

	protected void onConnected() {
		super.onConnected();
	}

	/**
	 * Tears down the connection state: wake lock, cursor preference, IS_CONNECTED and PIN timer.
	 * USER_CANCELED only resets the menus when a spinner was open. Every other error notifies the
	 * mediator and resets the menus and the upgrade flags. WRONGDEVICE also clears the stored PIN.
	 */
	protected void onConnectionFailed(String error) {
		Log.d("BT", "connection FAILED");
		releaseWakeLock();
		SharedPreferences.Editor e = prefs.edit();
		e.remove(Constants.CURRENT_CURSOR_POSITION);
		e.commit();
		Preferences.setBooleanPreference(this, Constants.IS_CONNECTED, false);

		try {
			objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();

			if (error.equals("USER_CANCELED")) {

				connected_flag = 0;
				calledFrom = Constants.MENU;
				if (dialogOpen) {
					stopProgressDialog();
					parsingdone = false;
					filedownloaded = false;
					if(menuConnect != null){
						menuConnect.setVisible(true);
					}
					if(menuDisconnect != null){
						menuDisconnect.setVisible(false);
					}
				}
			} else {
				connected_flag = 0;
				objMediatorBetweenHomeNOtherActivities.onConnectionLost();
				// A plain DISCONNECTED takes no extra action beyond the shared reset that follows.
				if (error.equals(Constants.DISCONNECTED)) {

				} else {
					if (error.equals(Constants.WRONGDEVICE)) {
						if (dialogOpen) {
							stopProgressDialog();

						}
						Toast.makeText(this,
								getResources().getString(R.string.smartlink_not_connected),
								Toast.LENGTH_LONG).show();

						// With the PIN cleared, the next firstConnect goes through the device list
						// and the PIN dialog instead of reconnecting with the old PIN.
						Preferences.setStringPreference(this, Constants.PIN, "");

					}
				}
				
				if(menuConnect != null){
					menuConnect.setVisible(true);
				}
				if(menuDisconnect != null){
					menuDisconnect.setVisible(false);
				}

				// Cleared so that the next connection repeats the web version check and the
				// download decision from scratch.
				parsingdone = false;
				filedownloaded = false;

				// Because WRONGDEVICE has just emptied the PIN, this condition holds for
				// WRONGDEVICE whenever an earlier session succeeded (connectedOnce), and the user
				// is taken to the device list to choose again.
				if (connectedOnce && Preferences.getStringPreference(this, Constants.PIN).equals("")) {
					if (error.equals(Constants.DISCONNECTED)) {
					} else
					{
						if (error.equals(Constants.WRONGDEVICE)) {

							if (dialogOpen) {
								stopProgressDialog();
							}
							callBTDeviceListActivity();
						}
					}				
				}
				if (isDisconnectCalled) {
					isDisconnectCalled = false;
				}
			}
		} catch (Resources.NotFoundException exc) {
			Log.d("Home", "Connection failed");
			if (exc != null)
				exc.printStackTrace();
		}

	}

	String firmwareString = "";

	/**
	 * Central dispatcher for device replies. Error codes come first (WRONGPIN, F4, FF), then the
	 * F194/F195 version replies, then the serial, remote-control and firmware-version replies
	 * chosen by the state flags. Anything left over goes to the mediator. UPGRADE replies are
	 * handled after that, each one sending the next firmware block.
	 */
	protected void onMessageReply(int iface, String error, String replyData) {
		SmartlinkUtils.writeStringToTextFile(
				"RECEIVED COMMANDS : ######" +" \n" +
				"\nInterface: "
				+ iface + ", Error: " + error + ", Data: " + replyData + "\n\n\n\n",
				Constants.CR346_LOG_FILE);
		Log.d(TAG, "Interface: " + iface + ", Error: " + error + ", Data: " + replyData);
		stringForFile = "inside Home on message reply = " + "Interface: "
		+ iface + ", Error: " + error + ", Data: " + replyData + "\n\n";	
		SmartlinkUtils.writeStringToTextFile(stringForFile,"RemoteControlFile.txt");
		try {

			// On these two interfaces, every error except F4 is ignored here unless it is
			// WRONGPIN.
			if ((iface == Constants.SmartLink.ERROR || iface == Constants.SmartLink.SESSION_HANDLING) && !error.equals(F4))

			{
				if (error.equals(WRONGPIN)) {

					if (dialogOpen) {
						stopProgressDialog();
					}

					callBTDeviceListActivity();

				}

			} else {
				// F4 skips the usual chain: the device version is taken as "0" and the web check
				// starts at once, so an upgrade is offered whenever the server reports a positive
				// version.
				if (error.equals(F4)) {
					firmwareVersion = ZERO;
					try {
						stringForFile = stringForFile + "\n\n" + "!!!!!!!!!firmware corrupt!!!!!!!!!";
						firmwareString = "\n.. Check Version from F4 ... \n" ;
						SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
						checkVersion();

					} catch (Exception e) {

						if (e != null) {
							e.printStackTrace();
						}
					}

					versionsendflag = 0;
				} else if (error.equals(FF)) {
					completelyDisconnect();
					if (dialogOpen) {
						stopProgressDialog();
					}
					alertDialog.setTitle(getResources().getString(R.string.wifi_conn_failed));
					alertDialog.setMessage(getResources().getString(R.string.reinsertdongle));
					Drawable alertIcon = getResources().getDrawable(R.drawable.alert);
					alertDialog.setIcon(alertIcon);
					alertDialog.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					alertDialog.show();

				}
				 else if (iface == Constants.SmartLink.KLINE && replyData.contains(F194)) {
					 Log.d("reply data for f194", replyData);
					SmartlinkUtils.writeStringToTextFile("Response of FI94 FROM HOME :" + replyData + "\n\n\n\n",Constants.CR346_LOG_FILE);
					// F195 is requested before parsing, so the chain continues even if the parse
					// below throws. A too-short reply throws StringIndexOutOfBoundsException,
					// which the handler at the end treats as a bad dongle.
					sendMessage(Constants.SmartLink.KLINE, SEND22F195);
					// versionPart1 is the single character at index 9 and versionPart2 is
					// everything from index 11. For example, if the characters from index 9 are 3,
					// 0, 1, 2, the parts are 3 and 12.
					versionPart1 = Integer.parseInt(replyData.substring(9, 10));
					versionPart2 = Integer.parseInt(replyData.substring(11));
					Preferences.setStringPreference(this, Constants.DTCOVERSION1,  String.valueOf(versionPart1));
					Preferences.setStringPreference(this, Constants.DTCOVERSION2,  String.valueOf(versionPart2));
					Log.d("version part 1 and 2", String.valueOf(versionPart1) + " " + String.valueOf(versionPart2));
				}
				else if (iface == Constants.SmartLink.KLINE && replyData.contains(F195)) {
					SmartlinkUtils.writeStringToTextFile("Response of FI95 FROM HOME :" + replyData + "\n\n\n\n",Constants.CR346_LOG_FILE);
					Log.d("reply data for f195", replyData);
					// The character at index 9 and the tail from index 11 are joined before
					// parsing. Characters 1, 0, 0, 5 give "105" → 105, while 0, 0, 0, 5 give "005"
					// → 5, because leading zeros drop out.
					versionPart3 = Integer.parseInt(replyData.substring(9, 10)
									+ replyData.substring(11));
					Preferences.setStringPreference(this, Constants.DTCOVERSION3,  String.valueOf(versionPart3));
					SmartlinkUtils.writeStringToTextFile("DTCO VERSION FROM HOME : " +versionPart1 + ":" + versionPart2 + ":" + versionPart3+"\n\n\n\n",Constants.CR346_LOG_FILE);
					isVersionPart3Received = true;
					// Chooses what completes the chain. From the menu it only starts the PIN timer
					// after one second. For a screen tap that triggered the connection, it opens
					// that screen and resets calledFrom so that later F195 replies do not reopen
					// it.
					switch (calledFrom) {
					case Constants.MENU:
						if (connected_flag == 1) {
							new Handler().postDelayed(new Runnable() {
									        	@Override
									        	public void run() {	
									        		objMediatorBetweenHomeNOtherActivities.startPINEntryTimer();
									        	}
									    	}, 1000);
						}
						break;

					case Constants.REMOTE_CONTROL_SCREEN:

						if (connected_flag == 1) {
							launchRemoteControl();

						} else {
							Toast.makeText(
									this,
									getResources()
											.getString(
													R.string.wifi_conn_not_connected),
									Toast.LENGTH_SHORT).show();
						}
						calledFrom = Constants.MENU;
						break;

					


					case Constants.SETTING_SCREEN:
						if (connected_flag == 1) {
							launchServiceScreen();
							
						} else {
							Toast.makeText(
									this,
									getResources()
											.getString(
													R.string.wifi_conn_not_connected),
									Toast.LENGTH_SHORT).show();
						}

						calledFrom = Constants.MENU;
						break;

				

					
					}
					Log.d("version part 3", String.valueOf(versionPart3));
					if (dialogOpen) {
						stopProgressDialog();
						
					}

				}  else if (serialCommandSent  && iface != Constants.SmartLink.UPGRADE) 
				{
					serialCommandSent = false;
					serial = convertToChar(replyData);
					
					// When the serial differs from the stored one, the PIN is reported to the
					// server. The new serial is stored even if pinUpdate throws, so the report is
					// not repeated for this device.
					if (!(Preferences.getStringPreference(this, Constants.SERIAL_NUMBER).equals(serial))) {
						try
						{
							pinUpdate();
							Log.d(Home.class.getSimpleName(), "pin update called");
						}
						catch (Exception e) {
							Log.d(Home.class.getName(), PINUPDATECATCH);
							if (e != null)
								e.printStackTrace();
						}
						Preferences.setStringPreference(this, Constants.SERIAL_NUMBER, serial);
					} 
					
					sendMessage(Constants.SmartLink.KLINE, IS_REMOTE_CONTROL_ENABLED);
					isRemoteControlCommand = true;
					
				} else if (isRemoteControlCommand && iface != Constants.SmartLink.UPGRADE && replyData.contains("62FE13")) {
					isRemoteControlCommand = false;
					isRemoteControlEnabled = !replyData.equals(IS_REMOTECTRLREPLY);
					Preferences.setBooleanPreference(this, Constants.isRemoteControlEnabled, isRemoteControlEnabled);
					sendMessage(Constants.SmartLink.CONFIGURATION, SEND01);
					Log.d("sent message for version from onsessionestablished", "iface is 2 and command 01  ");
					versionsendflag = 1;

				} else if (iface != Constants.SmartLink.UPGRADE && versionsendflag == 0) {
					Log.d("inside on message reply home", "iface is not 3");
					objMediatorBetweenHomeNOtherActivities.gotReply(iface, error, replyData);
				} else { if (versionsendflag != 0 && iface != Constants.SmartLink.UPGRADE) {

					firmwareVersion = convertToChar(replyData);
					Log.d("firmware version",
							"for version send flag. . calling checkversion now . ."
									+ firmwareVersion);
					Log.d("condition", String.valueOf(DateUtils.isToday(prefs
							.getLong(TODAYS_DATE, 0L))));
					Log.d("prefs condition",
							String.valueOf(prefs.getLong(TODAYS_DATE, 0L) == 0L));

						stringForFile = stringForFile + "Firmware version : " + firmwareVersion + "\n" + "\n";
						if (!DateUtils.isToday(prefs.getLong(TODAYS_DATE, 0L))
								|| !Preferences.getStringPreference(this, Constants.SERIAL_NUMBER_FOR_FIRMWARE_UPGRADE).equals(serial)) {
								try {
									
									if (!Preferences.getStringPreference(this, Constants.SERIAL_NUMBER_FOR_FIRMWARE_UPGRADE).equals(serial)) {
										stringForFile = stringForFile + "Firmware : different smartlink..\n";
										
									} else {
										stringForFile = stringForFile + "Firmware : different date..\n";
									}
									firmwareString = "\n.. Check Version from line 758 ... \n" ;
									SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
									checkVersion();
									// Stored right after the asynchronous checkVersion request
									// starts, so the serial is recorded as checked even before the
									// server answers.
									Preferences.setStringPreference(this, Constants.SERIAL_NUMBER_FOR_FIRMWARE_UPGRADE, serial);
								} catch (Exception e) {
									if (e != null)
										e.printStackTrace();
								}
							} else {
							
							sendMessage(Constants.SmartLink.KLINE, SEND22F194);
						}
						versionsendflag = 0;
					}
				}
			} 

			// Each UPGRADE reply triggers the next queued block. doUpdate already sent entry 0, so
			// with a header plus 2 blocks (size 3), replies send entries 1 and 2. The next reply
			// finds the counter equal to 3 and sends SEND02000000.
			if (iface == Constants.SmartLink.UPGRADE) {
				
					if (arrListCounter < arrList.size()) {
						Log.d("DoUpdate", arrList.get(arrListCounter));
						sendMessage(iface, arrList.get(arrListCounter));
						arrListCounter++;
						Log.d("arrllistcoutner", String.valueOf(arrListCounter));

					} else if (arrListCounter == arrList.size()) {

						Log.d("reset", "called here");
						sendMessage(Constants.SmartLink.UPGRADE, SEND02000000);

						// A held wake lock means the end of the list has been reached for the
						// first time. It is released below, so later UPGRADE replies do not
						// schedule the post-upgrade work again.
						if (wl != null) {
							if (wl.isHeld()) {
								Runnable objSendVersionCommand = new Runnable() {

									// Runs 3 seconds after the reset command. It reports the new
									// version to the server, restores the device name and PIN,
									// marks the link connected and, on the home screen, resends
									// the serial command. This restarts the reply chain with all
									// flags cleared.
									@Override
									public void run() {
										try {

											updateVersion();

											showProgressDialog(
													getString(R.string.bluetoothconnectingtitle),
													getString(R.string.bluetoothconnectingmessage));

											deviceName = mDevice;
											SharedPreferences.Editor e = prefs.edit();
											e.putString(BTDEVICENAME, deviceName);

											if (!pinEditTextString.equals("")) {
												e.putString(Constants.PIN,
														pinEditTextString);
										}
											e.commit();
											try {
												connected_flag = 1;

												if (menuDisconnect != null) {
													menuDisconnect.setVisible(true);
												}
												if (menuConnect != null) {
													menuConnect.setVisible(false);
												}
												connectedOnce = true;
												
												if (screenNavigationCheck.equals(HOMESCREEN)) {
													new Handler().postDelayed(new Runnable() {
														
														@Override
														public void run() {
															sendMessage(Constants.SmartLink.CONFIGURATION, SERIALCOMMAND);
															Log.d(Home.class.getName(), SENT_SERIAL_COMMAND);
															serialCommandSent = true;
															isRemoteControlCommand = false;
														    versionsendflag = 0;
														}
													}, 0);

												} else {
													if (screenNavigationCheck.equals(VDOSCREEN)) 
													{
													
													} 
												}
											} catch (Exception e2) {
												if (e2 != null)
													e2.printStackTrace();
											}
											
										} catch (Exception e) {
											Log.d("update version" , "caught exception");
											 if (e != null) { 
												 Log.v(Constants.EXCEPTION_TAG, e.getMessage());
										}
										}

									}
								};

								// The spinner is closed and the wake lock released before the
								// delay, so nothing keeps the screen bright while waiting.
								stopProgressDialog();
								new Handler().postDelayed(objSendVersionCommand, 3000);

								wl.release();

							}
						}

					}

				} 

			
		}

		catch (NumberFormatException e) {
			if (e != null)
				e.printStackTrace();
		} 
		catch (StringIndexOutOfBoundsException e2) {
			if (e2 != null)
				e2.printStackTrace();
			if (dialogOpen) {
				stopProgressDialog();
			}
			Toast.makeText(this, getResources().getString(R.string.reinsertdongle), Toast.LENGTH_LONG).show();
 			connected_flag = 0;
			if(menuDisconnect != null){
				menuDisconnect.setVisible(false);
			}
			if(menuConnect != null){
				menuConnect.setVisible(true);
			}
		}
	}

	/**
	 * Returns true whenever any active network exists. It does not check whether that network is
	 * actually connected.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
}
/**
 * The base class passes in the device-list result, and the PIN dialog for the chosen address
 * follows.
 */
@Override
protected void askForPin(Intent data) {
	
	callConnectAfterSelect(data);
}
	/**
	 * Sends Flag "2" with the server's Key when one was parsed, or the device's version otherwise.
	 * The request runs asynchronously and its callbacks only log, so failures go unnoticed.
	 */
	private void updateVersion() throws Exception {
		String url = getResources().getString(R.string.versioncheck);
		Gson gson = new Gson();
		HashMap<String, String> versionHashMap = new HashMap<String, String>();
		versionHashMap.put("MAC_Code", serial);
		versionHashMap.put("Flag", "2");
		if (versionCheckResponseBean.Key != null) {
			versionHashMap.put("Key", versionCheckResponseBean.Key);
			Log.d("updated version", versionCheckResponseBean.Key);
		} else {
			versionHashMap.put("Key", firmwareVersion);
			Log.d("updated version", firmwareVersion);
		}

		Log.d("mac code ", serial);
		Log.d("key", firmwareVersion);

		// The whole map goes out as one URL-encoded JSON string added straight onto the end of the
		// versioncheck resource string.
		String encodedurl = URLEncoder.encode(gson.toJson(versionHashMap), "UTF-8");
		url += encodedurl;

		NetworkCallback hc = new NetworkCallback() {

			@Override
			public void onSuccess(String info) {
				Log.d("in updateVersion", "onSuccess");
			}

			@Override
			public void onFailure(Exception e) {
				Log.d("in update version", "onFailure");
			}
		};

		NetworkTask getRequest = new NetworkTask(this,
				hc, -1);
		getRequest.execute(new URL(url));

		Log.d("UPDATE VERSION URL", url);
	}

	/**
	 * Runs after every version check, whether it succeeded or failed. Only a parsed response with
	 * a numerically larger Key offers the upgrade: device "0" after F4 against server "12" gives 0
	 * < 12, so the dialog appears. A non-numeric value makes parseInt throw out of this method.
	 * Every other path continues with F194.
	 */
	private void upgradeProcess() {
		if (parsingdone) {
			stringForFile = stringForFile + "tis web firmware version : "+ versionCheckResponseBean.Key;
			firmwareString = "\n.. Firmware Check in Upgrade process  " + versionCheckResponseBean.Key + " ... \n" ;
			SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
			if (Integer.parseInt(firmwareVersion) < Integer
					.parseInt(versionCheckResponseBean.Key)) {

				Log.d(Home.class.getSimpleName(), "new firmware available");
				if (dialogOpen) {
					stopProgressDialog();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(getResources()
						.getString(R.string.firmwareupgradeprogresstitle));
				alertDialog.setMessage(getResources().getString(
						R.string.firmwareupgradedialog));
				alertDialog.setIcon(R.drawable.alert);
				alertDialog.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The download blocks until its thread ends, so filedownloaded is
								// final when it is tested below.
								dialog.cancel();

								showProgressDialog(
										getResources()
												.getString(
														R.string.firmwareupgradeprogresstitle),
										getResources()
												.getString(
														R.string.firmwareupgradeprogressmessage));


								firmwareString = "\n.. File Download called   ... \n" ;
								SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");

								filedownloaded = false;
								fileDownload();
								

					
								// A failed download installs nothing and goes on as No does
								if (!filedownloaded) {
									sendMessage(Constants.SmartLink.KLINE, SEND22F194);
									return;
								}
								 firmwareString = "\n.. Do update callled ... \n" ;
								SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
								doUpdate();

							}

						});
				alertDialog.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							// Declining continues the normal version chain. The connecting spinner
							// and F194 are both skipped when a dialog is already open.
							public void onClick(DialogInterface dialog,
									int which) {

								 firmwareString = "\n.. Download confirmation cancel ... \n" ;
								 SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
								 
								dialog.cancel();
								if (!dialogOpen) {

									showProgressDialog(
											getResources()
													.getString(
															R.string.bluetoothconnectingtitle),
											getResources()
													.getString(
															R.string.bluetoothconnectingmessage));
									sendMessage(Constants.SmartLink.KLINE, SEND22F194);
								}

							}
						});
				alertDialog.show();

			} else {
				sendMessage(Constants.SmartLink.KLINE, SEND22F194);
			}
		} else {
			sendMessage(Constants.SmartLink.KLINE, SEND22F194);
		}
	}

	/**
	 * Saves the device name (and the PIN, if one was just typed), marks the link connected,
	 * increments the connection counter and swaps the menu items. On the home screen, the serial
	 * command that starts the reply chain is sent 3 seconds later; other screens send nothing
	 * here.
	 */
	protected void onSessionEstablished() {
		

		super.onSessionEstablished();
		isDisconnectCalled = false;
		Log.d(Home.class.getName(), "onSessionEstablished called. . .");
		deviceName = mDevice;
		SharedPreferences.Editor e = prefs.edit();
		e.putString(BTDEVICENAME, deviceName);

		// An empty entry means no PIN dialog was used, so the PIN already stored is kept.
		if (!pinEditTextString.equals("")) {
			e.putString(Constants.PIN, pinEditTextString);
		}
		e.commit();
		
		connected_flag = 1;
	
		connectedOnce = true;
		int ivalue = Preferences.getSmartLinkConnectivityCount(this);
		ivalue++;
		Preferences.setSmartLinkConnectivityCount(this, ivalue);
		
		

		try {
			Preferences.setBooleanPreference(this, Constants.IS_CONNECTED, true);
			if(menuDisconnect != null){
				menuDisconnect.setVisible(true);
			}
			if(menuConnect != null){
				menuConnect.setVisible(false);
			}
			

				if (screenNavigationCheck.equals(HOMESCREEN)) {
					// The 3 second delay comes before the first command of the chain.
					// serialCommandSent is set only after sending, so a reply arriving before that
					// point is not treated as the serial.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							sendMessage(Constants.SmartLink.CONFIGURATION, SERIALCOMMAND);
							Log.d(Home.class.getName(), SENT_SERIAL_COMMAND);
							serialCommandSent = true;
						}
					}, 3000);
					

				} else {
					if (screenNavigationCheck.equals(VDOSCREEN)) 
					{
					
					} 
				}

		} catch (Exception e2) {
			if (e2 != null)
				e2.printStackTrace();
		}

	}

	/**
	 * Binds the views and wires the cover flow. It also seeds the Bluetooth table with row 1; an
	 * insert the table rejects throws SQLiteException, which addRow logs and ignores.
	 */
	private void init(Bundle state) {

		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		addRow(1, "");

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		screenNavigationCheck = HOMESCREEN;

		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			Log.d("Home_Version", String.valueOf(versionCode));
			// A missing value defaults to 1. Installed code 5 with nothing stored gives 1 < 5, so
			// the licence is shown. A fresh install with code 1 gives 1 < 1, so it is not shown.
			int oldVersionCode = prefs.getInt(Constants.VERSIONCODE, 1);
			if (oldVersionCode < versionCode) {

				showLicenceAgreement(this);

			}
			
		} catch (Resources.NotFoundException exc) {
			if (exc != null)
				exc.printStackTrace();
		} catch (PackageManager.NameNotFoundException e2) {
			if (e2 != null)
				e2.printStackTrace();
		}

		indicatorText = (TextView)findViewById(R.id.txt_Indicator);
		coverFlow = (CoverFlow) findViewById(R.id.coverFlow1);
		indicator = (IndicatorView) findViewById(R.id.indicatorView1);

		// Filled only once; the order must match the click handler, where position 0 is remote
		// control and 1 is settings.
		if (titles.isEmpty()) {
			setTitles();
		}
		screenSetup();

		indicator.setCurrent(coverflowPosition);
		indicatorText.setText(titles.get(coverflowPosition));
		coverFlow.setSelection(coverflowPosition, true);

		// When connected, the chosen screen opens at once. Otherwise calledFrom records the choice
		// and a connection is started, and the F195 reply at the end of the chain opens the
		// screen.
		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					switch (position) {
					case 0:
						if (connected_flag == 1) {
							launchRemoteControl();
						} else {
							calledFrom = Constants.REMOTE_CONTROL_SCREEN;
							// Connects directly only when both the last reported state and the
							// live adapter say Bluetooth is on; otherwise it asks the user to
							// enable it, and bluetoothTurnedOn continues from there.
							if (isBluetoothTurnedON) {
								if (isBluetoothON()) {
									firstConnect();
								} else {
									turnBluetoothOn();
								}
							} else {
								turnBluetoothOn();
							}
						}
						break;

					case 1:
						if (connected_flag == 1) {
							launchServiceScreen();
						} else {
							calledFrom = Constants.SETTING_SCREEN;
							if (isBluetoothTurnedON) {
								if (isBluetoothON()) {
									firstConnect();
								} else {
									turnBluetoothOn();
								}
							} else {
								turnBluetoothOn();
							}
						}
						break;

					
					}
				} catch (Exception e) {
					if (e != null)
						e.printStackTrace();
					Log.d("Home", "Selection one menu");

				}

			}

		});
		// Keeps the indicator, the title and coverflowPosition in step with the centred item, so
		// the position saved on rotation or recreation is the one shown.
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				indicatorText.setText(titles.get(position));
				indicator.setCurrent(position);
				coverflowPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}


	/**
	 * Stops the PIN entry timer before leaving, so it does not fire while the other screen is
	 * open. The remote-control flag goes inside a Bundle stored under EXTRA_INTENT.
	 */
	private void launchRemoteControl() 
	{
		Log.d("version parts", String.valueOf(versionPart1) + " " 
					+ String.valueOf(versionPart2) + " " +String.valueOf(versionPart3));
		objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
		screenNavigationCheck = RCSCREEN;

		Intent remoteCtrlIntent = new Intent(this, RemoteControlActivity.class);
		
		Bundle extras = new Bundle();
		extras.putBoolean(Constants.REMOTECTRLENABLEDKEY, isRemoteControlEnabled);

		remoteCtrlIntent.putExtra(Intent.EXTRA_INTENT, extras);
		startActivity(remoteCtrlIntent);
	}


	/**
	 * Stops the PIN timer as well, and marks FIRMWARESCREEN so that a session set up elsewhere
	 * does not send the serial command.
	 */
	private void launchServiceScreen() 
	{
		
		objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
		Intent firmwareIntent = new Intent(this, ApplicationSettings.class);
		screenNavigationCheck = FIRMWARESCREEN;
		startActivity(firmwareIntent);
	}

	private String deviceName = null;

	/**
	 * Tears down everything started in onCreate: it unregisters from the mediator, stops the timer
	 * and the PIN service and releases the wake lock, all before the base class cleans up.
	 */
	@Override
	protected void onDestroy() {
		
		objMediatorBetweenHomeNOtherActivities.unRegisterHomeSendListener();
		objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
		stopService(new Intent(this, PinEntryService.class));
		releaseWakeLock();

		super.onDestroy();
	}
	
	List<String> titles = new ArrayList<String>();

	private void setTitles() {
		
		titles.add(getString(R.string.remoteview));
		titles.add(getString(R.string.about));

	}

	/**
	 * Picks the ImageAdapter size pair from densityDpi and the screen size. For example, 240 dpi
	 * at 480×800 gives 130,150, while 160 dpi at 320×480 gives 80,100. A density that matches no
	 * branch, such as 213, sets no adapter here.
	 */
	private void screenSetup() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		int dpe = metrics.densityDpi;

		if (dpe == 120) {
			if ((height >= 800 && width == 480) || (height == 480 && width >= 800)) {
				coverFlow.setAdapter(new ImageAdapter(Home.this, 80, 100));
				coverImageAdapter = new ImageAdapter(Home.this, 80, 100);
				coverFlow.setAdapter(coverImageAdapter);

			} else {
				coverFlow.setAdapter(new ImageAdapter(Home.this, 40, 60));
				coverImageAdapter = new ImageAdapter(Home.this, 40, 60);
				coverFlow.setAdapter(coverImageAdapter);

			}
		}
		if (dpe == 160) {
			if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
				coverFlow.setAdapter(new ImageAdapter(Home.this, 80, 100));
				coverImageAdapter = new ImageAdapter(Home.this, 80, 100);
				coverFlow.setAdapter(coverImageAdapter);

			} else if ((height >= 800 && width == 480) || (height == 480 && width >= 800)) {

				coverFlow.setAdapter(new ImageAdapter(Home.this, 130, 150));
				coverImageAdapter = new ImageAdapter(Home.this, 130, 150);
				coverFlow.setAdapter(coverImageAdapter);

			} else {
				coverFlow.setAdapter(new ImageAdapter(Home.this, 40, 60));
				coverImageAdapter = new ImageAdapter(Home.this, 40, 60);
				coverFlow.setAdapter(coverImageAdapter);

			}
		}
		if (dpe == 240) {
			if ((height >= 800 && width == 480) || (height == 480 && width >= 800)) {
				coverFlow.setAdapter(new ImageAdapter(Home.this, 130, 150));
				coverImageAdapter = new ImageAdapter(Home.this, 130, 150);
				coverFlow.setAdapter(coverImageAdapter);

			} else {
				coverFlow.setAdapter(new ImageAdapter(Home.this, 100, 120));
				coverImageAdapter = new ImageAdapter(Home.this, 100, 120);
				coverFlow.setAdapter(coverImageAdapter);
			}
		}
		if (dpe >= 320) {
			// At 320 dpi or more, any screen at least 480 by 800 in either orientation gets the
			// largest size, 200,220.
			if ((height >= 800 && width >= 480) || (height >= 480 && width >= 800)) {
				coverFlow.setAdapter(new ImageAdapter(Home.this, 200, 220));
				coverImageAdapter = new ImageAdapter(Home.this, 200, 220);
				coverFlow.setAdapter(coverImageAdapter);

			} else {
				coverFlow.setAdapter(new ImageAdapter(Home.this, 130, 150));
				coverImageAdapter = new ImageAdapter(Home.this, 130, 150);
				coverFlow.setAdapter(coverImageAdapter);
			}
		}

		coverFlow.setSpacing(0);

		coverFlow.setAnimationDuration(1000);
	}

	/**
	 * The activity is not recreated on a configuration change, so the layout is inflated again and
	 * every view, adapter and listener is bound anew. The position kept in coverflowPosition is
	 * selected again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Log.d("onconfig", String.valueOf(versionPart3));
		setContentView(R.layout.home);

		indicatorText = (TextView)findViewById(R.id.txt_Indicator);
		coverFlow = (CoverFlow) findViewById(R.id.coverFlow1);
		indicator = (IndicatorView) findViewById(R.id.indicatorView1);
		

		if (titles.isEmpty()) {
			setTitles();
		}
		screenSetup();
		
		Log.d("cover flow current position", String.valueOf(coverflowPosition));
		Log.d("get current position", String.valueOf(indicator.getCurrent()));
		indicator.setCurrent(coverflowPosition);
		indicatorText.setText(titles.get(coverflowPosition));
		coverFlow.setSelection(coverflowPosition, true);

		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					switch (position) {
					case 0:
						if (connected_flag == 1) {
							launchRemoteControl();
						} else {
							calledFrom = Constants.REMOTE_CONTROL_SCREEN;
							if (isBluetoothTurnedON) {
								if (isBluetoothON()) {
									firstConnect();

								} else {
									turnBluetoothOn();
								}

							} else {
								turnBluetoothOn();
							}
						}
						break;



					case 1:
						if (connected_flag == 1) {
							launchServiceScreen();
						} else {
							calledFrom = Constants.SETTING_SCREEN;
							if (isBluetoothTurnedON) {
								if (isBluetoothON()) {
									firstConnect();
								} else {
									turnBluetoothOn();
								}
							} else {
								turnBluetoothOn();
							}
						}
						break;

				
					}
				} catch (Exception e) {
					Log.v("Home click", "Selection one menu");
					if (e != null) {
						e.printStackTrace();
					}

				}
			}
		});
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				indicatorText.setText(titles.get(position));
				indicator.setCurrent(position);

				coverflowPosition = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		

	}

	/**
	 * Saves the indicator's current index, which restoreMe reads back into coverflowPosition.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putInt(Constants.COVER_FLOW_POSITION, indicator.getCurrent());
	}

	/**
	 * Back while connected closes the session, disconnects and finishes the activity. The base
	 * handler is still called afterwards in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				calledFrom = Constants.MENU;
				if (dialogOpen) {
					stopProgressDialog();
				}
				if (connected_flag == 1) {
					completelyDisconnect();
					objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
					Log.d(INSIDE_ON_KEY_DOWN,
							ON_KEY_DOWN_CLOSE_SESSION_MSG);
					this.finish();

				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the PIN timer before closing the session and the link. It clears
	 * isVersionPart3Received so that onResume does not restart the timer on the next connection
	 * before F195 arrives.
	 */
	private void completelyDisconnect() {
		objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
		closeSession();
		disconnect();
		connected_flag = 0;
		isVersionPart3Received = false;
	}

	MenuItem menuConnect = null;

	MenuItem menuDisconnect = null;

	/**
	 * Exactly one of Connect and Disconnect is visible, chosen by connected_flag. The fields stay
	 * null until this runs, which is why the other methods check them first.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.logout_menu, menu);

		menuConnect = menu.findItem(R.id.menu_connect);

		menuDisconnect = menu.findItem(R.id.menu_disconnect);
		if(connected_flag==1){
			menuConnect.setVisible(false);
		}else{
			menuDisconnect.setVisible(false);
		}
		return true;

	}

	// Decodes the hex reply (skipping its first byte) into ASCII text
	private String convertToChar(String data) {
		// Skips the first two hex digits and turns each later pair into one character. For
		// example, "4A3132" gives "12". An odd-length string throws
		// StringIndexOutOfBoundsException on the last pair, and a non-hex pair throws
		// NumberFormatException.
		String finalData = "";
		String find = "";
		int decimal = 0;
		for (int i = 2; i < data.length(); i += 2) {
			if ((i + 2) == data.length()) {
				find = data.substring(i);
				decimal = Integer.parseInt(find, 16);
				finalData += ((char) decimal);
			} else {
				find = data.substring(i, i + 2);
				decimal = Integer.parseInt(find, 16);
				finalData += ((char) decimal);
			}
		}
		return finalData;

	}
private boolean vdoDriverClicked = false, remoteControlClicked = false, calendarClicked = false, serviceScreenClicked = false;
	/**
	 * Connect reuses the Bluetooth checks from the cover flow with calledFrom set to MENU.
	 * Disconnect ends the session and resets the upgrade flags. License opens the remote licence
	 * URL in a browser. Every item returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_connect) {
			calledFrom = Constants.MENU;
			if (isBluetoothTurnedON) {
				if (isBluetoothON()) {
					vdoDriverClicked = false;
					remoteControlClicked = false;
					calendarClicked = false;
					firstConnect();

				} else {
					turnBluetoothOn();
				}

			} else {
				turnBluetoothOn();

			}
		}

		else if (item.getItemId() == R.id.menu_disconnect) {
			
				completelyDisconnect();
				// Cleared again by the next onConnectionFailed or onSessionEstablished.
				isDisconnectCalled = true;
				menuDisconnect.setVisible(false);
				menuConnect.setVisible(true);
				parsingdone = false;
				filedownloaded = false;

			} else if(item.getItemId() == R.id.menu_license){
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getResources().getString(
								R.string.license_remote_url)));
				startActivity(browserIntent);

			}

		return true;
	}

	private boolean mBTAvailabe = false;
	private boolean isDisconnectCalled = false;

	/**
	 * Reconnects directly only when both a saved address and a saved PIN exist. The address goes
	 * into an Intent under the same extra key that the device list returns; without both values
	 * the device list opens.
	 */
	private void firstConnect() {

		String macAddress = Preferences.getStringPreference(this, Constants.ADDRESS);

		String pin = Preferences.getStringPreference(this, Constants.PIN);
		if ((macAddress.equals("") ||
		(pin.equals("")))) {
			
			callBTDeviceListActivity();
		} else {
			Intent data = new Intent();
			data.putExtra(BtDeviceListActivity.EXTRA_DEVICE_ADDRESS,
					Preferences.getStringPreference(this, Constants.ADDRESS)
					);
			showProgressDialog(
					getResources().getString(
							R.string.bluetoothconnectingtitle),
					getResources().getString(
							R.string.bluetoothconnectingmessage));
			connectWithPin(Preferences.getStringPreference(this, Constants.PIN),data);
		}

	}

	/**
	 * PIN dialog for a connection without a chosen device. It is pre-filled with the stored PIN,
	 * accepts digits only and calls connect only when the PIN is complete and no link is up.
	 */
	private void callConnect() {
		connectedOnce = false;

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.bluetoothpassword));
		alert.setMessage(getResources().getString(R.string.pleaseenterthebluetoothpassword));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);

		if (!getPinFromBTTable().equals("")) {
			input.setText(getPinFromBTTable());
		}

		input.setKeyListener(new DigitsKeyListener());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		// A 6-character cap combined with the "< 6" rejection below means only exactly six digits
		// are accepted.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(6);

		input.setFilters(FilterArray);

		
		alert.setView(input);

		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				hideSoftKeyboard(input);
				pinEditTextString = input.getText().toString().trim();

				if (pinEditTextString.length() < 6) {
					Toast.makeText(Home.this, getResources().getString(R.string.pincannotbeempty), Toast.LENGTH_LONG).show();
				}

						else if (connected_flag == 0) {

							connect(pinEditTextString);
							showProgressDialog(getResources().getString(R.string.bluetoothconnectingtitle), getResources().getString(R.string.bluetoothconnectingmessage));
						}
				
			}
		});

		alert.show();
	}
	
	/**
	 * PIN dialog after a device has been chosen. The chosen address is saved before the PIN is
	 * confirmed, so firstConnect will use it next time even if this dialog is dismissed.
	 */
	private void callConnectAfterSelect(final Intent data) {
		connectedOnce = false;
		this.data = data;

	
		Preferences.setStringPreference(this, Constants.ADDRESS, data
				.getExtras().getString(BtDeviceListActivity.EXTRA_DEVICE_ADDRESS));
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.bluetoothpassword));
		alert.setMessage(getResources().getString(R.string.pleaseenterthebluetoothpassword));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		

		if (!getPinFromBTTable().equals("")) {
			input.setText(getPinFromBTTable());
		}

		input.setKeyListener(new DigitsKeyListener());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(6);

		input.setFilters(FilterArray);

		alert.setView(input);

		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Forced to 0 just before the check, so the else-if below always runs once the PIN
				// is long enough.
				connected_flag = 0;
				
				pinEditTextString = input.getText().toString().trim();

				if (pinEditTextString.length() < 6) {
				Toast.makeText(Home.this, getResources().getString(R.string.pincannotbeempty), Toast.LENGTH_LONG).show();
				}

						else if (connected_flag == 0) {
							connectWithPin(pinEditTextString, data);
							showProgressDialog(getResources().getString(R.string.bluetoothconnectingtitle), getResources().getString(R.string.bluetoothconnectingmessage));
						}
			}
		});

		alert.show();
	}
	private boolean connectedOnce = false;

	protected void onPause() {
		
		super.onPause();
	}

	/**
	 * Called by the mediator. Without a stored name or PIN the PIN dialog opens. Otherwise the
	 * address is the piece between the first and second "~"; a name with no "~" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void onCreateConnection() {

		deviceName = prefs.getString(BTDEVICENAME, "");
		pinEditTextString = prefs.getString(Constants.PIN, "");
		if (deviceName.equals("") || (pinEditTextString.equals(""))) {
			callConnect();
		} else {
			String address = deviceName.split("~")[1];
				
  			InitialConnection(address, pinEditTextString);
		}

	}

	/**
	 * Commands from other screens are sent and logged only while connected, and are dropped
	 * without notice otherwise.
	 */
	@Override
	public void onSendCommand(int iface, String command) {

		if (connected_flag == 1) {
			sendMessage(iface, command);
			SmartlinkUtils.writeStringToTextFile("SENT COMMAND : *****\n\nInterface : " + iface + ", Command : " + command + "\n\n\n", Constants.CR346_LOG_FILE);
		}
	}

	/**
	 * 1 from the sending of SEND01 until its reply is read as the firmware version; 0 otherwise,
	 * including after an F4 error.
	 */
	private int versionsendflag = 0;

	/**
	 * Sends Flag "1" with the device's serial and version. The request is asynchronous, and
	 * upgradeProcess runs after it in every case: from the finally block on success, or from
	 * onFailure.
	 */
	public void checkVersion() throws Exception {
		String url = getResources().getString(R.string.versioncheck);
		Gson gson = new Gson();

		HashMap<String, String> versionHashMap = new HashMap<String, String>();
		versionHashMap.put("MAC_Code", serial);
		versionHashMap.put("Flag", "1");
		versionHashMap.put("Key", firmwareVersion);
		
		firmwareString = "\n.. Method Called " +
				""
				+ "Firmware version = " + firmwareVersion + " ... \n" ;
		SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");

		Log.d("mac code ", serial);
		Log.d("key", firmwareVersion);

		String encodedurl = URLEncoder.encode(gson.toJson(versionHashMap), "UTF-8");

		url += encodedurl;
		firmwareString = "\n.. URL made going to execute URL = " + url + " ... \n" ;
		SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
		NetworkCallback hc = new NetworkCallback() {

			@Override
			public void onSuccess(String responseString) {
				firmwareString = "\n.. Network call completed response = " + responseString + " ... \n" ;
				SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
				Log.d("Response JSON : ", responseString);
				try {
					if (!responseString.equals("")) {
						
						// The body is read from its first '{'. A body without one gives index -1
						// and substring throws, which is logged; parsingdone then keeps its
						// earlier value.
						int index = responseString.indexOf('{');
						String str = responseString.substring(index,
								responseString.length());
						firmwareString = "\n.. response ready for parse parsing string = " + str + " ... \n" ;
						SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
						versionCheckResponseBean = gson.fromJson(str,
								VersionCheckResponseBean.class);
						parsingdone = true;
						firmwareString = "\n.. Parsing done ... \n" ;
						SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
						SharedPreferences.Editor e = prefs.edit();

						long todaytime = Calendar.getInstance()
								.getTimeInMillis();

						// Today's time is stored only after a successful parse, so a failed check
						// is tried again on the next connection the same day.
						e.putLong(Home.TODAYS_DATE, todaytime);
						Log.d("today_date", String.valueOf(todaytime));
						e.commit();

					}

				} catch (Exception e) {
					Log.d("Exception --- ", e.getMessage());
					errorString = getStackTrace(e);
					 firmwareString = "\n.. Error  " + errorString + " ... \n" ;
					SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
				} finally {
					 firmwareString = "\n.. Calling Upgrade process ... \n" ;
					SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
					upgradeProcess();
				}

			}

			@Override
			public void onFailure(Exception e) {
				firmwareString = "\n.. Inside on failure ... \n" ;
				SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
				upgradeProcess();
			}

		};

		NetworkTask getRequest = new NetworkTask(this,
				hc, -1);
		getRequest.execute(new URL(url));

		Log.d("check VERSION URL", url);
	}

	String errorString = "";

	/**
	 * Renders the whole stack trace as text for the firmware log file.
	 */
	public static String getStackTrace(final Exception aException) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aException.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * Sends Flag "3" with the serial and the stored PIN to the pinupdate resource. The callbacks
	 * only log, so a failed update is never retried.
	 */
	public void pinUpdate() throws Exception {
		String url = getResources().getString(R.string.pinupdate);

		Gson gson = new Gson();

		HashMap<String, String> firmwareHashMap = new HashMap<String, String>();
		firmwareHashMap.put("MAC_Code", serial);
		firmwareHashMap.put("Flag", "3");
		firmwareHashMap.put("Key", prefs.getString(Constants.PIN, ""));

		Log.d("mac code ", serial);
		Log.d("key", "pin");

		String encodedurl = URLEncoder.encode(gson.toJson(firmwareHashMap), "UTF-8");

		url += encodedurl;
		NetworkCallback hc = new NetworkCallback() {

			@Override
			public void onSuccess(String responseString) {
				Log.d("Response JSON : ", responseString);
				Log.d(Home.class.getName(), Home.PINUPDATED);

			}

			@Override
			public void onFailure(Exception e) {
				Log.d(Home.class.getName(), PINUPDATEFAILURE);
			}

		};
		NetworkTask getRequest = new NetworkTask(this, hc, -1);
		getRequest.execute(new URL(url));
	}

	/**
	 * Parses a version-check HttpResponse the same way checkVersion's callback does, reading the
	 * body from its first '{'. Read errors are logged, and parsingdone then stays unchanged.
	 */
	public void responseStatus(HttpResponse response) {
		try {
			Gson gson = new Gson();
			InputStream in = response.getEntity().getContent();
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			in.close();
			String str = builder.toString();
			int index = str.indexOf('{');
			str = str.substring(index, str.length());
			Log.v("Upgrade", "Parse response");
			versionCheckResponseBean = gson.fromJson(str,VersionCheckResponseBean.class);
			parsingdone = true;
			Log.v("Upgrade", "parsing done");
			Log.v("Upgrade", versionCheckResponseBean.Path);

		}

		catch (IllegalStateException e) {
			if (e != null) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Index of the next entry in arrList to send; doUpdate resets it and each UPGRADE reply
	 * advances it.
	 */
	int arrListCounter = 0;

	ArrayList<String> arrList = new ArrayList<String>();

	/**
	 * Reads the downloaded firmware, holding the wake lock while blocks are sent. It queues a
	 * header plus 256-byte data blocks as hex strings and sends only the header; each UPGRADE
	 * reply then sends the next entry. A missing file or a read error releases the lock and sends
	 * nothing.
	 */
	public void doUpdate() {

		if ((wl != null) && (!wl.isHeld())) {
			wl.acquire();
			
		}

		String path = this.getFilesDir().getAbsolutePath();
		File file = new File(path, FILEPATH);
		// Each update sends its own blocks, counted from the header on
		arrList.clear();
		arrListCounter = 0;

		if (file.exists()) {
			Log.d(TAG, "file exists");

			try {
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				int ch = in.read();
				while (ch >= 0) {
					out.write(ch);
					ch = in.read();
				}

				byte[] buffer = out.toByteArray();
				in.close();
				out.close();

				// Rounds up to whole blocks: 600 bytes gives 600/256 = 2 with a remainder, so 3
				// blocks, the last holding 88 bytes.
				int loops = buffer.length / 256;

				if (buffer.length % 256 != 0) {
					loops += 1;
				}

				Log.d(TAG, "Filesize: " + buffer.length + " bytes");
				String fwVersion = "";
				String fwDate = "";
				String fwFileSize = "";
				String fwEntryPoint = "";
				String fwFileCrc = "";

				// Each 4-byte header field is written with its bytes in reverse order (byte 7 down
				// to byte 4, and so on). A file shorter than 24 bytes throws
				// ArrayIndexOutOfBoundsException here, which the IOException handler does not
				// catch.
				fwFileSize = String.format("%02X", buffer[7]) + String.format("%02X", buffer[6]) + String.format("%02X", buffer[5])
						+ String.format("%02X", buffer[4]);
				fwEntryPoint = String.format("%02X", buffer[11]) + String.format("%02X", buffer[10]) + String.format("%02X", buffer[9])
						+ String.format("%02X", buffer[8]);
				fwDate = String.format("%02X", buffer[15]) + String.format("%02X", buffer[14]) + String.format("%02X", buffer[13])
						+ String.format("%02X", buffer[12]);
				fwVersion = String.format("%02X", buffer[19]) + String.format("%02X", buffer[18]) + String.format("%02X", buffer[17])
						+ String.format("%02X", buffer[16]);
				fwFileCrc = String.format("%02X", buffer[23]) + String.format("%02X", buffer[22]) + String.format("%02X", buffer[21])
						+ String.format("%02X", buffer[20]);

				Log.d(TAG, "Firmware version: " + fwVersion);
				Log.d(TAG, "Firmware date: " + fwDate);
				Log.d(TAG, "Entry point: " + fwEntryPoint);
				Log.d(TAG, "Size of File: " + fwFileSize);
				Log.d(TAG, "CRC: " + fwFileCrc);

				// The header string is "000000", then the current Unix seconds as 8 hex digits,
				// the block count as 4 hex digits (3 blocks → "0003"), and then the CRC and
				// version fields.
				arrList.add("000000"+ String.format("%08X",(System.currentTimeMillis() / 1000L))	+ String.format("%04X", loops)
										+ fwFileCrc + fwVersion);

				for (int i = 0; i < loops; i++) {
					StringBuilder sb = new StringBuilder();
					// Since the header is entry 0, size()-1 before adding gives data block i the
					// counter i, so the first block is prefixed "010000".
					String transferModeBlockSequenceCounter = "01" + String.format("%04X", (arrList.size() - 1));
					sb.append(transferModeBlockSequenceCounter);
					// Each byte becomes two hex digits, so a full block is "01", 4 counter digits
					// and 512 data digits.
					for (int j = (i * 256); j < (i * 256) + 256 && j < buffer.length; j++) {
						sb.append(String.format("%02X", buffer[j]));
					}
					arrList.add(sb.toString());
				}
				
				Log.d(TAG, arrList.get(arrListCounter) + " " + String.valueOf(arrList.size()));
				sendMessage(Constants.SmartLink.UPGRADE, arrList.get(arrListCounter));
				arrListCounter++;

			} catch (IOException e) {
				if (e != null) {
					e.printStackTrace();
				}
				releaseWakeLock();
			}
		} else {
			releaseWakeLock();
		}
	}

	/** The screen stays bright only while firmware blocks are being sent */
	private void releaseWakeLock() {
		// Releasing a wake lock that is not held throws, so this check lets every failure path
		// call the method.
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
	}

	/**
	 * Reads the PIN from shared preferences, not from the Bluetooth table, and returns "" when
	 * none is stored.
	 */
	private String getPinFromBTTable() {
		return prefs.getString(Constants.PIN, "");
	}

	/**
	 * Both the database and its helper are closed in finally, whether or not the insert succeeded.
	 */
	private void addRow(int pinId, String pinToStore) 
	{
		objBluetoothDatabase = new BluetoothDatabase(this);
		SQLiteDatabase dbAdd = objBluetoothDatabase.getWritableDatabase();

		try {
			ContentValues cv = new ContentValues();
			cv.put(Constants.PIN_ID, pinId);
			cv.put(Constants.PIN, pinToStore);
			dbAdd.insertOrThrow(Constants.BTTABLE, null, cv);

		} catch (SQLiteException e) {
			if (e != null)
				e.printStackTrace();
		} finally {
			dbAdd.close();
			objBluetoothDatabase.close();
		}
	}

	/**
	 * Downloads Path plus "/firmware.bin" on a new thread, keeps the whole body in memory and
	 * overwrites firmware.bin in the files directory. filedownloaded is set only when a 200
	 * response with an entity has been written. Any exception is logged to the firmware log.
	 */
	public void fileDownload() {

		Thread tFileDownload = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();

					String strUrl = versionCheckResponseBean.Path;
					Log.d("Path", strUrl);

					HttpContext localContext = new BasicHttpContext();
					HttpGet httpget = new HttpGet();
					
					httpget.setURI(new URI(strUrl + FILENAME));

					Log.d("file download", strUrl);
					HttpResponse response = client.execute(httpget, localContext);

					HttpEntity entity = response.getEntity();

					if (entity != null && response.getStatusLine().getStatusCode() == 200) {

						long len = entity.getContentLength();
						InputStream instream = entity.getContent();
						
						
						CRC32 crc = new CRC32();
						CheckedInputStream cis = new CheckedInputStream(
								instream, crc);

						ByteArrayOutputStream bf = new ByteArrayOutputStream();
						byte data[] = new byte[100];
						int nRead;
						long converyValue = 0;
						while ((nRead = cis.read(data, 0, data.length)) != -1) {
							converyValue = cis.getChecksum().getValue();
							bf.write(data, 0, nRead);
						}

						bf.flush();
						byte iBuf[] = bf.toByteArray();

						File xfile = new File(Home.this.getFilesDir()
								.getAbsolutePath(), FILEPATH);
						FileOutputStream fos = new FileOutputStream(xfile);
						fos.write(iBuf);
						fos.close();
						Log.d("inside file download", "file has been created  . .");
						filedownloaded = true;
					}

				} catch (Exception e) {
					errorString = getStackTrace(e);
					firmwareString = "\n.. Error in file download " + errorString + " ... \n" ;
					SmartlinkUtils.writeStringToTextFile(firmwareString, "firmwarelog.txt");
					e.printStackTrace();
					
				}

			}
		});
		tFileDownload.start();
		// The calling thread spins here until the download thread ends, which is what makes
		// filedownloaded safe to read once this method returns.
		while (tFileDownload.isAlive()) {

		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hides the keyboard only when the focused view is an EditText, using the window token of the
	 * field passed in.
	 */
	private void hideSoftKeyboard(EditText view) {
		if (getCurrentFocus() != null) {
			if (getCurrentFocus() instanceof EditText) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Shows a licence dialog that cannot be cancelled. The "|1" placeholder in the HTML link text
	 * is replaced by the terms title, and the link is made clickable. Accept stores versionCode so
	 * the dialog stays hidden until the next version; Decline finishes the activity without
	 * storing it, so the dialog returns on the next launch.
	 */
	public void showLicenceAgreement(Context mContext) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.licence);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setTitle(getResources().getString(R.string.license));

		TextView message = (TextView) dialog.findViewById(R.id.message);
		TextView link = (TextView) dialog.findViewById(R.id.link);
		message.setText(getResources().getString(R.string.license_remote_url1));
		message.append("\n\n");
		String urlhypertext = getResources().getString(R.string.license_url);
		urlhypertext = urlhypertext.replace("|1", getResources().getString(
				R.string.termsconditions));

		message.setPadding(10, 0, 0, 0);
		link.setPadding(10, 0, 0, 0);
		link.append(Html.fromHtml(urlhypertext));
		link.append("\n");
		link.setMovementMethod(LinkMovementMethod.getInstance());

		Button acceptButton = (Button) dialog.findViewById(R.id.accept);
		// if button is clicked, close the custom dialog
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor e = prefs.edit();
				e.putInt(Constants.VERSIONCODE, versionCode);
				e.commit();
				dialog.dismiss();
			}
		});
		Button declineButton = (Button) dialog.findViewById(R.id.decline);
		// if button is clicked, close the custom dialog and the activity
		declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Home.this.finish();
			}
		});

		dialog.show();
	}


}
