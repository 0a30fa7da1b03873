/*
 * Polls the tachograph over the K-Line with a seed request and opens the DriverCardPinEntry
 * activity when a reply matches the PIN-required response. onStartCommand wires the service to the
 * mediator and KLineCommandHandler, and must run before startTimer or the runnable, which use
 * both. After checkForPin, the request goes out after 1000 ms and then every 5000 ms until the
 * handler's queue is cleared by stopTimer, a command error, a lost connection or onDestroy.
 * Replies pass from onReplyCommand to the K-Line handler, and outgoing data leaves through
 * onsendCommand to the mediator.
 */
package de.solraria.russian.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.solraria.main.activity.DriverCardPinEntry;
import de.solraria.main.activity.KLineCommandHandler;
import de.solraria.main.activity.MediatorBetweenHomeNOtherActivities;
import de.solraria.messaging.Constants;
import de.solraria.util.SmartlinkUtils;

public class PinEntryService extends Service implements MediatorBetweenHomeNOtherActivities.HomeReceiveListener,
        KLineCommandHandler.DTCOCommandSatus, KLineCommandHandler.CommandListener,
        MediatorBetweenHomeNOtherActivities.PINEntryServiceTimerControl {
	private final static String TAG = PinEntryService.class.getSimpleName();
public PinEntryService() {
	}
MediatorBetweenHomeNOtherActivities objMediatorBetweenHomeNOtherActivities;
private Context context;
private Handler mHandler;
private int replyCheckFlag = 0;
/**
 * Both delays are in milliseconds, as Handler.postDelayed takes them.
 */
private final long FREQUENCY_OF_COMMAND_SEND = 5000;
private final long PIN_ENTRY_START_DELAY = 1000;
/**
 * Static so other classes can read it without the instance; onStartCommand sets it to
 * STATE_RUNNING.
 */
public static int STATE;
public static int STATE_STOPPED = 0;
public static int STATE_RUNNING = 1;
private KLineCommandHandler mKlineHandler;
private String commandSend = "";
private boolean slotFlag = false;

@Override
public IBinder onBind(Intent intent) {
return null;
}

// Restarts the PIN entry timer on the local "restartTimer" broadcast that PinEntryReceiver relays.
private final BroadcastReceiver restartTimerReceiver = new BroadcastReceiver() {
@Override
public void onReceive(Context context, Intent intent) {
	startTimer();
}
};

@Override
public void onCreate() {
super.onCreate();
context = this;
LocalBroadcastManager.getInstance(this).registerReceiver(restartTimerReceiver,
		new IntentFilter(Constants.DTCO.PinEntryTimerRestart));
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
// Runs on every startService call, so the listeners are registered again each time;
// START_NOT_STICKY keeps the system from restarting the service after it is killed.
objMediatorBetweenHomeNOtherActivities = MediatorBetweenHomeNOtherActivities
.getInstance();
objMediatorBetweenHomeNOtherActivities
.registerHomeReceiveListener(PinEntryService.this);
mKlineHandler = KLineCommandHandler.getInstance(PinEntryService.this);
mKlineHandler.setContext(PinEntryService.this);
mKlineHandler.registerCommandListener(PinEntryService.this);
objMediatorBetweenHomeNOtherActivities
.registerPinEntryStopTimer(PinEntryService.this);
STATE = STATE_RUNNING;
slotFlag = false;
return Service.START_NOT_STICKY;
}

/**
 * The Handler is created on first use; each call posts another copy of the runnable, so calling it
 * while a cycle runs adds a second cycle, and stopTimer removes both.
 */
public void checkForPin() {
try {
	if (mHandler == null)
		mHandler = new Handler();
	mHandler.postDelayed(runnable, PIN_ENTRY_START_DELAY);

} catch (Exception e) {
	e.printStackTrace();
}
}

Runnable runnable = new Runnable() {
public void run() {
	System.out.println("PIN CHECK " + commandSend); 		
	mKlineHandler.executeCommand(PinEntryService.this, Constants.DTCO.COMMAND_SECACCESS2_REQUEST_SEED, null);
	mHandler.postDelayed(this, FREQUENCY_OF_COMMAND_SEND);
}
};

public void callForPin() {
	Intent startPintEntryActivity = new Intent(PinEntryService.this,
	DriverCardPinEntry.class);
	// A service has no task of its own, so starting an activity from it needs
	// FLAG_ACTIVITY_NEW_TASK.
	startPintEntryActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(startPintEntryActivity);
}

@Override
public void onDestroy() {
try {
	if (mHandler != null)
		mHandler.removeCallbacksAndMessages(null);
	mHandler = null;
} catch (Exception e) {
	e.printStackTrace();
}
LocalBroadcastManager.getInstance(this).unregisterReceiver(restartTimerReceiver);
super.onDestroy();
}

@Override
public void onReplyCommand(int iface, String error, String replyData) {
	Log.d("inside on ReplyCommand of PINEntryService","iface"+iface+"error"+error+"replyData"+replyData);
	// Replies whose error text contains FE or whose data is exactly 7E stop here and never reach
	// the K-Line handler.
	if(!error.contains("FE") && !replyData.equals("7E"))
	mKlineHandler.gotMessageReply(iface,
	error, replyData);
}

@Override
public void onConnectionLost() {
stopTimer();
}

@Override
public void onCommandSuccess(String command, String data) {
Log.d("Error", " " + command);
Log.d("replyData", " " + data);

System.out.println("Pin Check."); 
// Compares characters 0 to 3 and everything from 6 on, skipping 4 and 5; data shorter than four
// characters throws StringIndexOutOfBoundsException. The timer keeps running, so each matching
// reply opens the entry activity again.
if (data.substring(0, 4).equals(Constants.DTCO.RESPONSE_SECACCESS2_REQUEST_SEED)
		&& data.substring(6).equals(Constants.DTCO.RESPONSE_PIN_REQUIRED)) {
	
	SmartlinkUtils.writeStringToTextFile(
			"CARD TYPE - SEED NEEDED: "
					+ data.substring(6) + "\n\n\n\n",
			Constants.CR346_LOG_FILE);
	System.out.println("Pin Required."); 
	callForPin();
}

}

@Override
public void onCommandError(String command, String error) {
// Clearing the queue ends the polling cycle; it resumes only through startTimer.
if (mHandler != null) {
	mHandler.removeCallbacksAndMessages(null);
}
}

@Override
public void onLcdDataReady(String lcdData) {
}

@Override
public void onsendCommand(int iface, String data) {
objMediatorBetweenHomeNOtherActivities.send(iface,
		data);
Log.d(TAG, "PIN Entry OnSendCommand");
}




/**
* Stop timers created to send commands.
*/
@Override
public void stopTimer() {
if (mHandler != null) {
	mHandler.removeCallbacksAndMessages(null);
}
}

@Override
public void startTimer() {
// Relies on onStartCommand having set the mediator, and re-registers as its receive listener
// before polling resumes.
objMediatorBetweenHomeNOtherActivities
	.registerHomeReceiveListener(PinEntryService.this);
checkForPin();
Log.d(TAG, "Timer start");

}
}
