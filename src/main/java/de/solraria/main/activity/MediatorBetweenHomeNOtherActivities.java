/*
 * Routes calls between screens through one shared instance. Callers use send or
 * establishConnection, which go to the registered HomeSendListener. Replies and connection loss
 * arrive through gotReply and onConnectionLost and go to the registered HomeReceiveListener.
 * startPINEntryTimer and stopPINEntryTimer go to the registered timer control. Each slot holds a
 * single listener, so registering replaces the previous one. A call that arrives while its slot is
 * empty is only logged and is otherwise dropped, so a listener must be registered before the calls
 * it should get.
 */
package de.solraria.main.activity;

import android.util.Log;

import de.solraria.messaging.Constants;
import de.solraria.util.SmartlinkUtils;

public class MediatorBetweenHomeNOtherActivities {

	/**
	 * Created on the first getInstance call and never reset afterwards.
	 */
	private static MediatorBetweenHomeNOtherActivities INSTANCE = null;

	/**
	 * Synchronized so that two threads making the first call together cannot each create their own
	 * instance.
	 */
	public static final synchronized MediatorBetweenHomeNOtherActivities getInstance() {
		if (INSTANCE == null)
			INSTANCE = new MediatorBetweenHomeNOtherActivities();
		return INSTANCE;
	}

	public interface HomeSendListener {
		public void onSendCommand(int category, String url);

		public void onCreateConnection();
	}

	public interface HomeReceiveListener {
		public void onReplyCommand(int category, String status, String message);

		public void onConnectionLost();
	}

	public interface PinEntryReceiver {
		void onReplyCommand(int category, String status, String message);

		public void onConnectionLost();
	}

	public interface PinAuthenticationReceiver {
		void onReplyCommand(int category, String status, String message);

		public void onConnectionLost();
	}

	private static final String MEDIATOR_SEND_TAG = "inside send mediator";
	private static final String COMMA = ",";
	private static final String NULL_LISTENER = "Listener is null";
	private static final String TAG_GOTREPLY_MEDIATOR = "inside got reply mediator";
	private static final String TAG = MediatorBetweenHomeNOtherActivities.class.getSimpleName() + " register receive listener";

	private MediatorBetweenHomeNOtherActivities() {
	}

	protected HomeSendListener objHomeSendListener;
	protected HomeReceiveListener objHomeReceiveListener;
	protected PinEntryReceiver objPinEntryReceiver;
	protected PinAuthenticationReceiver objPinAuthenticationReceiver;

	/**
	 * Forwards first, then logs the category and url; with no listener the command is not queued
	 * and is lost.
	 */
	public void send(int category, String url) {
		if (null != objHomeSendListener) {
			objHomeSendListener.onSendCommand(category, url);
			Log.d(MEDIATOR_SEND_TAG, category + COMMA + url);
		} else {
			Log.d(MEDIATOR_SEND_TAG, NULL_LISTENER);
		}
	}

	public void establishConnection() {
		if (null != objHomeSendListener) {
			objHomeSendListener.onCreateConnection();
			Log.d(MEDIATOR_SEND_TAG, "Recreate connection");
		} else {
			Log.d(MEDIATOR_SEND_TAG, NULL_LISTENER);
		}
	}

	/**
	 * In both branches it also appends an entry to the log file, naming either the receiving
	 * listener's class or the missing listener.
	 */
	public void gotReply(int category, String status, String message) {
		if (null != objHomeReceiveListener) {
			objHomeReceiveListener.onReplyCommand(category, status, message);
			Log.d(TAG_GOTREPLY_MEDIATOR, category + COMMA + status + COMMA + message);
			SmartlinkUtils.writeStringToTextFile(TAG_GOTREPLY_MEDIATOR + objHomeReceiveListener.getClass().getSimpleName() + "\n\n\n\n", Constants.CR346_LOG_FILE);
		} else {
			Log.d(TAG_GOTREPLY_MEDIATOR, NULL_LISTENER);
			SmartlinkUtils.writeStringToTextFile(TAG_GOTREPLY_MEDIATOR + NULL_LISTENER + "\n\n\n\n", Constants.CR346_LOG_FILE);
		}
	}
	
	public void onConnectionLost(){
		if (null != objHomeReceiveListener) {
			objHomeReceiveListener.onConnectionLost();
		}
		else{
			Log.d(TAG_GOTREPLY_MEDIATOR, NULL_LISTENER);
		}
	}

	public void registerHomeSendListener(HomeSendListener obj) {
		objHomeSendListener = obj;
	}

	public void unRegisterHomeSendListener() {
		objHomeSendListener = null;
	}

	/**
	 * obj must not be null, because its class name is logged through getClass right after it is
	 * stored.
	 */
	public void registerHomeReceiveListener(HomeReceiveListener obj) {

		/* Set interface to the listener from the outside */
		objHomeReceiveListener = obj;
		Log.d(TAG, objHomeReceiveListener.getClass().getSimpleName());
	}

	public void unRegisterHomeReceiveListener() {
		objHomeReceiveListener = null;
	}

	/**
	 * Replaces any earlier timer control; this class has no method that clears the slot again.
	 */
	public void registerPinEntryStopTimer(PINEntryServiceTimerControl obj) {
		stopTimerListener = obj;
	}

	private static final String TIMER_LISTENER_TAG = "timer listener";
	private static final String TIMER_LISTENER_MESSAGE = "timer listener is null...service not started";

	public void stopPINEntryTimer() {
		if (null != stopTimerListener) {
			stopTimerListener.stopTimer();
		} else {
			Log.d(TIMER_LISTENER_TAG, TIMER_LISTENER_MESSAGE);
		}
	}

	public void startPINEntryTimer() {
		if (null != stopTimerListener) {
			stopTimerListener.startTimer();
		} else {
			Log.d(TIMER_LISTENER_TAG, TIMER_LISTENER_MESSAGE);
		}
	}

	public interface PINEntryServiceTimerControl {
		public void stopTimer();

		public void startTimer();
	}

	/**
	 * Set only by registerPinEntryStopTimer; despite its name, the same object both starts and
	 * stops the timer.
	 */
	private PINEntryServiceTimerControl stopTimerListener;

}
