/*
 * Polls the device for its state every 500 ms and relays the replies. startExecution schedules run
 * on a Handler, and run sends the state request through KLineCommandHandler and reschedules itself
 * while the running flag is set. This object is the command callback and forwards success, error
 * and LCD data to the listener given at construction. The polling itself never touches the error
 * counter; callers manage it.
 */
package de.solraria.dtcorc;

import android.os.Handler;

import de.solraria.main.activity.KLineCommandHandler;
import de.solraria.main.activity.KLineCommandHandler.DTCOCommandSatus;

import java.util.concurrent.atomic.AtomicBoolean;

public class LCDContentUpdater implements Runnable, DTCOCommandSatus {

	/**
	 * Limit for the error counter; nothing in this class compares against it.
	 */
	public static final int LCD_REFRESH_ERROR_COUNTER_LIMIT = 3;

	private Handler mTaskHandler;
	private AtomicBoolean mIsRunning;
	private KLineCommandHandler mCmdHandler;
	private DTCOCommandSatus mDataListener;
	protected int m_cmdErrCounter = 0;

	public LCDContentUpdater(DTCOCommandSatus listener, KLineCommandHandler cmdHandler) {

		mDataListener = listener;
		mCmdHandler = cmdHandler;
		// The Handler is bound to the looper of the constructing thread, so run executes on that
		// thread.
		mTaskHandler = new Handler();
		mIsRunning = new AtomicBoolean(false);
	}

	public int getErrorCmdCounter() {
		return m_cmdErrCounter;
	}

	public int increaseErrorCmdCounter() {
		return ++m_cmdErrCounter;
	}

	public void resetErrrorCmdCounter() {
		m_cmdErrCounter = 0;
	}

	public void stopExecution() {

		mIsRunning.compareAndSet(true, false);
		// Clearing the flag and removing the pending run stop the loop, so a later start begins a
		// single new one.
		mTaskHandler.removeCallbacks(this);
	}

	public void startExecution() {

		// getAndSet lets repeated starts post only one loop, and the first poll comes after 500
		// ms.
		if (!mIsRunning.getAndSet(true)) {
			mTaskHandler.postDelayed(this, 500L);
		}
	}

	public void run() {

		if (mIsRunning.get()) {
			// Passes this object as the callback, so replies come back through the methods below.
			mCmdHandler.executeCommand(this, DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION, null);
			mTaskHandler.postDelayed(this, 500L);
		}
	}

	@Override
	public void onCommandSuccess(String cmd, String result) {

		// With a null listener the reply is dropped silently.
		if (mDataListener != null) {
			mDataListener.onCommandSuccess(cmd, result);
		}
	}

	@Override
	public void onCommandError(String cmd, String errorText) {

		if (mDataListener != null) {
			mDataListener.onCommandError(cmd, errorText);
		}
	}

	@Override
	public void onLcdDataReady(String lcdContent) {

		if (mDataListener != null) {
			mDataListener.onLcdDataReady(lcdContent);
		}
	}

}
