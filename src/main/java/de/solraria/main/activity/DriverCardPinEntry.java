/*
 * Lets the user type a driver-card PIN, sends it to the device as a security-access command, and
 * turns the device's reply into a toast. onCreate registers this activity with the shared mediator
 * and the shared K-line handler. A send click shows a spinner and calls executeCommand. The
 * handler transmits through onsendCommand, and replies arrive in onReplyCommand, which picks the
 * outcome. showProgressDialog acquires a screen-bright wake lock alongside the spinner, and
 * stopProgressDialog releases it, so every outcome that ends the wait must call
 * stopProgressDialog.
 */
package de.solraria.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;
import de.solraria.util.SmartlinkUtils;

public class DriverCardPinEntry extends Activity implements
		View.OnClickListener, KLineCommandHandler.DTCOCommandSatus, KLineCommandHandler.CommandListener,
		MediatorBetweenHomeNOtherActivities.HomeReceiveListener, MediatorBetweenHomeNOtherActivities.PINEntryServiceTimerControl 
{
	private static final String TAG = DriverCardPinEntry.class.getSimpleName();

	private Button buttonSendDriverCardPinEntry;
	private Button buttonCloseDriverCardPinEntry;
	private EditText driverPin;
	private KLineCommandHandler mKlineHandler;
	private PowerManager screenPowerManager;
	private PowerManager.WakeLock screenLockWakeLock;
	private String stringDriver = "";
	private ProgressDialog mProgressDialog;
	private MediatorBetweenHomeNOtherActivities objMediatorBetweenHomeNOtherActivities;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drivercardentry);
		
		// The mediator is a shared singleton; registering here lets it call back into this
		// activity.
		this.objMediatorBetweenHomeNOtherActivities = MediatorBetweenHomeNOtherActivities.getInstance();
		objMediatorBetweenHomeNOtherActivities.registerHomeReceiveListener(this);
		
		// The handler is a shared instance, so the context and listener are set again to point its
		// callbacks at this activity.
		mKlineHandler = KLineCommandHandler.getInstance(this);
		mKlineHandler.setContext(this);
		mKlineHandler.registerCommandListener(this);
		
		objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();

		buttonSendDriverCardPinEntry = (Button) findViewById(R.id.driverPinEntry);
		buttonSendDriverCardPinEntry.setOnClickListener(this);

		buttonCloseDriverCardPinEntry = (Button) findViewById(R.id.driverPinEntryCancel);
		buttonCloseDriverCardPinEntry.setOnClickListener(this);

		driverPin = (EditText) findViewById(R.id.driverPin);

		screenPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);		
		// Created here but only acquired while the spinner is showing, keeping the screen bright
		// during authentication.
		screenLockWakeLock = screenPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, DriverCardPinEntry.class.getName());		
		
		stringDriver = "\n Driver Card \n\n Start of pint entry \n\n";
		
		mProgressDialog = new ProgressDialog(this);
		this.stopTimer();
	}// on Create

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.driverPinEntry) {

			// Only the dialog goes through runOnUiThread; the command below is built and sent
			// right away on the click's thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showProgressDialog("",
							DriverCardPinEntry.this
									.getString(R.string.pin_authentication_in_progress));
				}
			});

			String stringDriverPin = driverPin.getText().toString();
			stringDriver = "Pin = " + stringDriverPin + "\n\n";
			// PIN entry request, followed by the PIN encoded as ASCII hex
			String command = Constants.DTCO.COMMAND_SECACCESS2_SEND_KEY + SmartlinkUtils.stringToAscii(stringDriverPin);

			// The result does not come back from this call; it arrives later through
			// onReplyCommand or onCommandError.
			mKlineHandler.executeCommand(DriverCardPinEntry.this, command, null);			
		}
		// A separate if rather than else, which works because the two button ids differ, so at
		// most one branch runs per click.
		if (v.getId() == R.id.driverPinEntryCancel) 
		{
			stopProgressDialog();
			finish();
		}
	}

	@Override
	public void onsendCommand(int iface, String Message) {
		objMediatorBetweenHomeNOtherActivities.send(iface, Message);
	}

	@Override
	public void onCommandSuccess(String command, String message) {

	}

	@Override
	public void onCommandError(String command, String message) {

		// Only the spinner is dismissed; the activity stays open so the PIN can be entered again.
		stopProgressDialog();
	}

	@Override
	public void onLcdDataReady(String message) {

	}

	@Override
	public void onReplyCommand(int iFace, String Error, String reply) {
		Log.d("iFace", " " + iFace);
		Log.d("Error", " " + Error);
		Log.d("replyData", " " + reply);
		stringDriver = "\n iface = " + iFace + " Error = " + Error
				+ " Reply Data = " + reply + "\n\n";
		// The handler gets every reply first, before any of the early exits below.
		mKlineHandler.gotMessageReply(iFace, Error, reply);
		
		// For these two values nothing further happens, so the spinner stays up and the activity
		// stays open.
		if (Error.contains("FE") || reply.equals("7E"))
		{
			return;
		}

		// A busy reply only stops the mediator's PIN-entry timer; the spinner is left showing.
		if (Error.contains(Constants.SmartLink.BUSY))
		{
			objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();			
		}
		else if (reply.contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY))
		{
			stopProgressDialog();

			String toastMessage = getResources().getString(
					R.string.pin_accepted);
			showToastMessage(toastMessage, false);
			finish();
		}
		else if (!reply.equals(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_WAITING) && reply.length() >= 6)
		{
			// characters 4..6 of a negative reply carry the response code
			if (reply.substring(4, 6).contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_GENERAL_REJECT)) {
				stopProgressDialog();

				String toastMessage = getResources().getString(
						R.string.internal_problem);
				showToastMessage(toastMessage, false);
			} else if (reply.substring(4, 6).contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_SUB_FUNCTION_NOT_SUPPORTED)) {
				stopProgressDialog();

				String toastMessage = getResources().getString(
						R.string.value_accesstype_invalid);
				showToastMessage(toastMessage, false);
			} else if (reply.substring(4, 6).contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_INCORRECT_MESSAGE_LENGTH_OR_INVALID_FORMATE)) {
				stopProgressDialog();

				String toastMessage = getResources().getString(
						R.string.incorrect_message_length);
				showToastMessage(toastMessage, false);
			} else if (reply.substring(4, 6).contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_INVALID_KEY)) {
				stopProgressDialog();

				String toastMessage = getResources().getString(
						R.string.pin_wrong);
				showToastMessage(toastMessage, false);
			} else if (reply.substring(4, 6).contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_CONDITION_NOT_CORRECT)) {
				stopProgressDialog();

				String toastMessage = getResources().getString(
						R.string.pin_already_in_dtco);
				showToastMessage(toastMessage, false);
			} else if (reply.substring(4, 6).contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_EXCEEDED_NUMBER_OF_ATTEMPTS)) {
				stopProgressDialog();

				String toastMessage = getResources().getString(
						R.string.pin_wrong_blocked);
				showToastMessage(toastMessage, false);
			}
		}
	}

	@Override
	public void onConnectionLost() {
		// The toast is queued on the UI thread before finish, so it still appears after the
		// activity closes.
		this.showToastMessage(getString(R.string.bluetooth_conn_failed), false);
		this.stopProgressDialog();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Releasing the wake lock here prevents it from staying held after the activity is gone.
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

	}

	private void showProgressDialog(String title, String message) {
		// The isHeld check matters because a default wake lock is reference counted, so a second
		// acquire would need a second release.
		if (screenLockWakeLock != null && !screenLockWakeLock.isHeld())
		{
			screenLockWakeLock.acquire();
		}

		if (mProgressDialog != null) 
		{
			// The single dialog instance is reused, so repeated send taps reset its text instead
			// of stacking dialogs.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(message);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}

	private void stopProgressDialog() 
	{
		if (screenLockWakeLock != null && screenLockWakeLock.isHeld())
		{
			screenLockWakeLock.release();
		}

		if (mProgressDialog != null) 
		{
			mProgressDialog.dismiss();
		}
	}

	private void showToastMessage(final String message, final boolean isShort) 
	{
		// Every toast message is also passed to writeStringToTextFile with the name Driver.txt.
		SmartlinkUtils.writeStringToTextFile(" \n " + message, "Driver.txt");

		// runOnUiThread runs the code at once on the UI thread and posts it otherwise, so reply
		// callbacks on any thread can call this.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				if (isShort) 
				{
					Toast.makeText(DriverCardPinEntry.this, message,
							Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					Toast.makeText(DriverCardPinEntry.this, message,
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	public void startTimer() 
	{
		
	}

	@Override
	public void stopTimer() 
	{
		objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
	}

	@Override
	protected void onPause() 
	{
		Log.d(TAG, "hit on pause");		
		super.onPause();
	}

}// DriverCardPinEntry class
