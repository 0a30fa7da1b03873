/*
 * Runs the Bluetooth serial link for its subclasses. onActivityResult routes the enable request
 * and the device list's answer to hooks. openLink connects on a worker thread, sends the
 * session-open frame and then reads frames on that thread until the stream ends. Replies and
 * failures from that thread reach the subclass through post on the main looper. mSocket and mOut
 * are shared between threads under the activity's monitor, and mstate moves from STATE_NONE to
 * STATE_LINKED after connecting, then to STATE_CONNECTED once interface 4 answers 00.
 */
package de.solraria.dtco.bt.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.solraria.messaging.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Base activity for the SmartLink: switches Bluetooth on, lets the user pick the device, opens the
 * RFCOMM serial link and the session, and hands every reply to the subclass on the UI thread.
 *
 * A message on the link is one frame: interface (1 byte), status (1 byte, 00 in requests),
 * payload length (2 bytes, high byte first), payload. The session is opened on interface 4 with
 * payload 01 followed by the PIN in ASCII and closed with payload 02.
 */
public class BtBaseActivity extends Activity {

	private static final String TAG = BtBaseActivity.class.getSimpleName();

	/** Serial port profile */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	protected static final int REQUEST_ENABLE_BT = 1;
	protected static final int REQUEST_CONNECT_DEVICE = 2;

	public static final int STATE_NONE = 0;
	public static final int STATE_LINKED = 1;
	public static final int STATE_CONNECTED = 2;

	/**
	 * Hex strings that are joined into payloads: the PIN's hex is appended to OPEN_SESSION, and
	 * STATUS_OK is compared with the two-digit status that readLoop formats.
	 */
	private static final int SESSION_INTERFACE = 4;
	private static final String OPEN_SESSION = "01";
	private static final String CLOSE_SESSION = "02";
	private static final String STATUS_OK = "00";

	/** 2 while the session is open */
	protected int mstate = STATE_NONE;

	/** "name~address" of the device */
	protected String mDevice = null;

	private BluetoothAdapter mAdapter;
	/**
	 * The current link. linkFailed compares a reader's socket with it, so a reader whose socket
	 * was replaced or closed stays silent.
	 */
	private BluetoothSocket mSocket;
	private OutputStream mOut;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every hook raised from the worker thread goes through this main-looper handler, so it
		// has to exist before any link is opened.
		mHandler = new Handler(Looper.getMainLooper());
		// The default adapter is null when the device has no Bluetooth, so isBluetoothON and
		// openLink both check it.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		isBluetoothInitialyON(isBluetoothON());
	}

	@Override
	protected void onDestroy() {
		// Closing the socket makes the reader's blocking read throw. Because mSocket is already
		// null by then, linkFailed reports nothing after destruction.
		closeLink();
		super.onDestroy();
	}

	protected boolean isBluetoothON() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	protected void turnBluetoothOn() {
		startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}

	protected void callBTDeviceListActivity() {
		startActivityForResult(new Intent(this, BtDeviceListActivity.class), REQUEST_CONNECT_DEVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				bluetoothTurnedOn();
			} else {
				bluetoothEnableDenied();
			}
		} else if (requestCode == REQUEST_CONNECT_DEVICE) {
			// An OK result with data asks for the PIN. A result carrying EXTRA_NONE_FOUND, which
			// the list sends with RESULT_CANCELED, reports that none was found. Anything else,
			// such as Back, which leaves no data, counts as USER_CANCELED.
			if (resultCode == RESULT_OK && data != null) {
				askForPin(data);
			} else if (data != null && data.getBooleanExtra(BtDeviceListActivity.EXTRA_NONE_FOUND, false)) {
				notifyNoneFound();
			} else {
				onConnectionFailed("USER_CANCELED");
			}
		}
	}

	/** Opens link and session with the last device */
	protected void connect(String pin) {
		// mDevice has the form name~address, so index 1 is the address. For example
		// "SmartLink~00:11:22:33:44:55" gives "00:11:22:33:44:55".
		openLink(mDevice == null ? null : mDevice.split("~")[1], pin);
	}

	protected void connectWithPin(String pin, Intent data) {
		openLink(data.getExtras().getString(BtDeviceListActivity.EXTRA_DEVICE_ADDRESS), pin);
	}

	protected void InitialConnection(String address, String pin) {
		openLink(address, pin);
	}

	private void openLink(final String address, final String pin) {
		// The old link is closed first so that only one socket is current. Its reader then fails
		// silently, and mstate returns to STATE_NONE.
		closeLink();
		// This failure is reported directly on the calling thread, not through post.
		if (address == null || mAdapter == null) {
			onConnectionFailed(Constants.WRONGDEVICE);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					// getRemoteDevice throws for a malformed address, and the catch turns that
					// into WRONGDEVICE like any connect failure.
					BluetoothDevice device = mAdapter.getRemoteDevice(address);
					// The device is recorded before connecting, so connect() later targets this
					// address even if this attempt fails.
					mDevice = device.getName() + "~" + address;
					// Discovery is cancelled because a running scan slows down RFCOMM connects.
					// socket.connect blocks, which is why all of this runs off the UI thread.
					mAdapter.cancelDiscovery();
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
				} catch (Exception e) {
					Log.d(TAG, "connect failed", e);
					post(new Runnable() {
						@Override
						public void run() {
							onConnectionFailed(Constants.WRONGDEVICE);
						}
					});
					return;
				}
				// The socket and stream are published under the same lock that sendMessage and
				// closeLink use.
				synchronized (BtBaseActivity.this) {
					mSocket = socket;
					try {
						mOut = socket.getOutputStream();
					} catch (IOException e) {
						// With a null stream, sendMessage drops every frame without reporting it.
						mOut = null;
					}
				}
				// The state is set before the open-session frame is sent, so onReply can recognise
				// the reply to it.
				mstate = STATE_LINKED;
				post(new Runnable() {
					@Override
					public void run() {
						onConnected();
					}
				});
				// For PIN "123456" the payload is 01313233343536, and the frame is 04 00 00 07
				// followed by those seven bytes.
				sendMessage(SESSION_INTERFACE, OPEN_SESSION + toHex(pin.getBytes()));
				readLoop(socket);
			}
		}).start();
	}

	private void readLoop(BluetoothSocket socket) {
		try {
			InputStream in = socket.getInputStream();
			while (true) {
				// A result of -1 before a header means the peer closed the stream. The loop ends
				// and DISCONNECTED is reported.
				final int iface = in.read();
				if (iface < 0) {
					break;
				}
				int status = in.read();
				// The two length bytes are read high byte first: 01 2C gives 300. If either read
				// returns -1, the OR is negative, so the check below catches it.
				int length = (in.read() << 8) | in.read();
				// A missing byte, or an interface above 5, means the peer does not speak this
				// framing, so the link is dropped as WRONGDEVICE.
				if (status < 0 || length < 0 || iface > 5) {
					linkFailed(socket, Constants.WRONGDEVICE);
					return;
				}
				byte[] payload = new byte[length];
				int read = 0;
				// read may return fewer bytes than asked for, so the loop continues until the
				// whole payload has arrived. End of stream in mid-payload is treated as a lost
				// link.
				while (read < length) {
					int n = in.read(payload, read, length - read);
					if (n < 0) {
						throw new IOException("link closed");
					}
					read += n;
				}
				// The status is formatted as two uppercase hex digits, so 0 becomes "00" and
				// matches STATUS_OK.
				final String error = String.format("%02X", status);
				final String data = toHex(payload);
				post(new Runnable() {
					@Override
					public void run() {
						onReply(iface, error, data);
					}
				});
			}
		} catch (IOException e) {
			Log.d(TAG, "link lost", e);
		}
		linkFailed(socket, Constants.DISCONNECTED);
	}

	/**
	 * Only the reader of the current socket reports a failure. closeLink returns true just once
	 * per socket, so a race with disconnect still yields a single onConnectionFailed.
	 */
	private void linkFailed(BluetoothSocket socket, final String reason) {
		synchronized (this) {
			if (socket != mSocket) {
				return;
			}
		}
		if (closeLink()) {
			post(new Runnable() {
				@Override
				public void run() {
					onConnectionFailed(reason);
				}
			});
		}
	}

	/**
	 * This runs on the main thread. The first 00 reply on interface 4 while linked is consumed as
	 * session established. A non-00 reply there reaches onMessageReply with its status, like any
	 * other reply.
	 */
	private void onReply(int iface, String error, String data) {
		if (iface == SESSION_INTERFACE && mstate == STATE_LINKED) {
			if (STATUS_OK.equals(error)) {
				mstate = STATE_CONNECTED;
				onSessionEstablished();
				return;
			}
		}
		onMessageReply(iface, error, data);
	}

	/** Sends the hex payload on the given interface */
	protected void sendMessage(int iface, String hex) {
		// An odd-length hex string loses its last digit in fromHex.
		byte[] payload = fromHex(hex);
		// The frame is a 4-byte header plus the payload. Byte 1 stays 0, which is the 00 status of
		// requests. CLOSE_SESSION on interface 4 gives 04 00 00 01 02.
		byte[] frame = new byte[payload.length + 4];
		frame[0] = (byte) iface;
		frame[2] = (byte) (payload.length >> 8);
		frame[3] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		// The lock keeps closeLink from clearing mOut during a write. A failed write is only
		// logged, and the reader notices the broken link.
		synchronized (this) {
			try {
				if (mOut != null) {
					mOut.write(frame);
					mOut.flush();
				}
			} catch (IOException e) {
				Log.d(TAG, "send failed", e);
			}
		}
	}

	/**
	 * This sends the close frame only while a session is open. The state drops to STATE_LINKED and
	 * the socket stays open.
	 */
	protected void closeSession() {
		if (mstate == STATE_CONNECTED) {
			sendMessage(SESSION_INTERFACE, CLOSE_SESSION);
			mstate = STATE_LINKED;
		}
	}

	/**
	 * DISCONNECTED is reported only when a link was actually open.
	 */
	protected void disconnect() {
		if (closeLink()) {
			post(new Runnable() {
				@Override
				public void run() {
					onConnectionFailed(Constants.DISCONNECTED);
				}
			});
		}
	}

	/** Closes the link; true when one was open */
	private boolean closeLink() {
		// The fields are cleared under the lock and the socket is closed outside it. Closing also
		// unblocks the reader's read, which makes it throw.
		BluetoothSocket socket;
		synchronized (this) {
			socket = mSocket;
			mSocket = null;
			mOut = null;
		}
		mstate = STATE_NONE;
		if (socket == null) {
			return false;
		}
		try {
			socket.close();
		} catch (IOException e) {
			Log.d(TAG, "close failed", e);
		}
		return true;
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}

	/**
	 * %02X on a Byte prints it as unsigned, so (byte) 0xFF gives "FF" and 0x0A gives "0A".
	 */
	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/**
	 * Each pair of digits is parsed in base 16 and narrowed to a byte: "FF" gives 255 and then -1.
	 * A non-hex pair throws NumberFormatException.
	 */
	static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * The hooks below do nothing here; subclasses override the ones they need.
	 */
	protected void bluetoothTurnedOn() {
	}

	protected void bluetoothEnableDenied() {
	}

	protected void isBluetoothInitialyON(boolean isBluetoothOn) {
	}

	protected void askForPin(Intent data) {
	}

	protected void notifyNoneFound() {
	}

	protected void onConnected() {
	}

	protected void onSessionEstablished() {
	}

	/**
	 * The reasons are Constants.WRONGDEVICE, Constants.DISCONNECTED or "USER_CANCELED".
	 */
	protected void onConnectionFailed(String error) {
	}

	/**
	 * iface is the reply's interface byte, error its status as two hex digits, and replyData its
	 * payload in uppercase hex.
	 */
	protected void onMessageReply(int iface, String error, String replyData) {
	}
}
