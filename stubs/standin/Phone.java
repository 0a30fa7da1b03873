/*
 * Stand-in for the phone that runs the app (Robolectric under it): its clock shows today; it
 * launches the app, lets time run, starts what the app starts (activities with their results,
 * services), answers the Bluetooth switch-on request as the user would, delivers the Bluetooth
 * scan and Wi-Fi scan broadcasts, and shows each screen: the activity, its visible texts, and a
 * PNG under target/screens/.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Phone {

	private static final long STEP_MS = 50;

	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	private final Deque<Screen> screens = new ArrayDeque<Screen>();
	private final Map<Activity, Menu> menus = new HashMap<Activity, Menu>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Addresses the app asked the phone to open outside itself (browser, store) */
	public final List<Intent> opened = new ArrayList<Intent>();
	/** Devices a Bluetooth scan finds */
	public final List<BluetoothDevice> nearby = new ArrayList<BluetoothDevice>();
	/** The user's answer to the request to switch Bluetooth on */
	public boolean allowBluetooth = true;
	private boolean printScreens = false;
	private int screenCount = 0;

	public Phone() {
		// a new process: the app's singletons start empty
		reset("de.solraria.main.activity.KLineCommandHandler", "m_instance");
		reset("de.solraria.main.activity.MediatorBetweenHomeNOtherActivities", "INSTANCE");
		reset("de.solraria.dtcorc.SequencePersistentDataManager", "mInstance");
		// All three permissions are granted at once, where a phone on a recent Android asks the
		// user before granting them.
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT",
				"android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// the phone's clock shows today (Robolectric's own starts near 1970)
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	private static void reset(String type, String field) {
		try {
			java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints and saves every screen the phone shows */
	public Phone printScreens() {
		printScreens = true;
		return this;
	}

	/** Pairs a device with the phone */
	public void pair(BluetoothDevice device) {
		java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<BluetoothDevice>(
				BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		// The device is bonded at once, without the pairing confirmation a phone shows to the
		// user.
		bonded.add(device);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
	}

	/** Taps the launcher icon */
	public Activity launch(Class<? extends Activity> launcher) {
		start(new Intent(app, launcher), -1);
		return top();
	}

	public Activity top() {
		return screens.isEmpty() ? null : screens.peek().controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity a = top();
		if (!type.isInstance(a)) {
			throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + (a == null ? "none" : a.getClass().getSimpleName()));
		}
		return (T) a;
	}

	public boolean isOpen(Class<? extends Activity> type) {
		for (Screen s : screens) {
			if (type.isInstance(s.controller.get())) {
				return true;
			}
		}
		return false;
	}

	/** Lets the given time pass, with the app's threads running in real time beside it */
	public void runFor(long ms) {
		// Each step advances the main looper's clock by 50 ms but gives other threads only a 5 ms
		// sleep, so runFor(3000) covers 3 s on the app's clock in 61 steps and only about 0.3 s of
		// real time, while on a phone both pass at the same pace.
		for (long t = 0; t < ms; t += STEP_MS) {
			step(STEP_MS);
		}
		step(0);
	}

	/**
	 * Runs until the condition holds, at most the given time; on a slow machine at least a quarter
	 * of it in real time, so that the app's and the stand-ins' threads get their turn.
	 */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long ms) {
		long realEnd = System.currentTimeMillis() + ms / 4;
		for (long t = 0; t < ms || System.currentTimeMillis() < realEnd; t += STEP_MS) {
			if (condition.getAsBoolean()) {
				return true;
			}
			step(STEP_MS);
		}
		return condition.getAsBoolean();
	}

	/** One step: real time for the threads, then the main thread's work */
	private void step(long ms) {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (ms > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		} else {
			shadowOf(Looper.getMainLooper()).idle();
		}
		handleEvents();
	}

	private void handleEvents() {
		boolean changed = true;
		while (changed) {
			changed = false;
			ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
			if (next == null && top() != null) {
				next = shadowOf(top()).getNextStartedActivityForResult();
			}
			if (next != null) {
				shadowOf(app).getNextStartedActivity();
				start(next.intent, next.requestCode);
				changed = true;
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				startService(service);
				changed = true;
			}
			Intent stopped = shadowOf(app).getNextStoppedService();
			if (stopped != null && stopped.getComponent() != null) {
				ServiceController<? extends Service> c = services.remove(stopped.getComponent().getClassName());
				if (c != null) {
					c.destroy();
				}
				changed = true;
			}
			if (!screens.isEmpty() && top().isFinishing()) {
				finishTop();
				changed = true;
			}
			for (java.util.Iterator<Screen> it = screens.iterator(); it.hasNext();) {
				Screen s = it.next();
				if (s != screens.peek() && s.controller.get().isFinishing()) {
					it.remove();
					s.controller.destroy();
				}
			}
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Discovery here reports every device in nearby and finishes within the same step,
			// whatever their range, while a phone scans for several seconds and reports only
			// devices in reach.
			if (adapter.isDiscovering()) {
				for (BluetoothDevice device : nearby) {
					Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
					found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
					app.sendBroadcast(found);
				}
				adapter.cancelDiscovery();
				app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
				shadowOf(Looper.getMainLooper()).idle();
				changed = true;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
			// The switch-on request gets its result at once, without the system prompt a phone
			// shows, and with allowBluetooth the adapter is already on when the result arrives.
			if (allowBluetooth) {
				shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			}
			shadowOf(top()).receiveResult(intent, allowBluetooth ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			return;
		}
		// No intent resolution is done here: every intent without an explicit component counts as
		// opened outside the app, even one that an activity of the app itself would match.
		if (intent.getComponent() == null) {
			opened.add(intent);
			show("opened outside the app: " + intent.getAction() + " " + intent.getData());
			return;
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen below = screens.peek();
		if (below != null) {
			below.controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		screens.push(new Screen(controller, requestCode));
		controller.setup();
		// as on a phone, the screen below stops once the new one shows
		if (below != null) {
			below.controller.stop();
		}
		shadowOf(Looper.getMainLooper()).idle();
		showScreen();
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		if (services.containsKey(name)) {
			// Every start passes start id 1, unlike Android, which gives each further start of a
			// running service a new, higher start id, so stopSelf with an id behaves differently
			// here.
			services.get(name).withIntent(intent).startCommand(0, 1);
			return;
		}
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
			ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
			services.put(name, controller);
			controller.create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finishTop() {
		Screen done = screens.pop();
		Activity finished = done.controller.get();
		// as on a phone: the finished screen pauses, the one below comes back with its result,
		// then the finished one stops and is destroyed
		done.controller.pause();
		if (!screens.isEmpty()) {
			Activity caller = top();
			screens.peek().controller.restart();
			if (done.requestCode >= 0) {
				ShadowActivity shadow = shadowOf(finished);
				shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
			screens.peek().controller.resume();
		}
		done.controller.stop().destroy();
		if (!screens.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idle();
			showScreen();
		}
	}

	/** Opens the top screen's options menu, as the menu key does */
	public Menu menu() {
		Activity a = top();
		Menu m = menus.get(a);
		// onCreateOptionsMenu runs only once per activity here, so invalidateOptionsMenu does not
		// rebuild the items the way it does on Android.
		if (m == null) {
			m = new RoboMenu(a);
			a.onCreateOptionsMenu(m);
			menus.put(a, m);
		}
		a.onPrepareOptionsMenu(m);
		return m;
	}

	/** Taps an item of the top screen's options menu */
	public void tapMenu(int itemId) {
		top().onOptionsItemSelected(menu().findItem(itemId));
		runFor(0);
	}

	/** Taps the item at the given position of Home's carousel (0 remote view, 1 settings) */
	public void tapHomeItem(int position) {
		android.widget.AdapterView<?> coverFlow = (android.widget.AdapterView<?>) top().findViewById(de.solraria.russian.activity.R.id.coverFlow1);
		coverFlow.performItemClick(coverFlow.getChildAt(position), position, position);
		runFor(0);
	}

	/** Taps the list row showing the given text */
	public void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof TextView && ((TextView) row).getText().toString().contains(text)) {
				list.performItemClick(row, i, i);
				runFor(0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Types into the newest dialog's text field and presses its OK button */
	public void answerDialog(String text) {
		AlertDialog d = (AlertDialog) dialog();
		findEditText(d.getWindow().getDecorView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(0);
	}

	private static EditText findEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEditText(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * What the user does to connect from Home: accepts the licence when it shows, taps Connect,
	 * picks the SmartLink in the device list, types the PIN; then waits until the session's reads
	 * are done (the DTCO version is stored).
	 */
	public void connect(SmartLink smartLink, String pin) {
		Dialog licence = dialog();
		if (licence != null && licence.findViewById(de.solraria.russian.activity.R.id.accept) != null) {
			licence.findViewById(de.solraria.russian.activity.R.id.accept).performClick();
		}
		tapMenu(de.solraria.russian.activity.R.id.menu_connect);
		ListView paired = (ListView) top().findViewById(de.solraria.russian.activity.R.id.paired_devices);
		tapRow(paired, SmartLink.ADDRESS);
		answerDialog(pin);
		runUntil(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(app)
				.contains("DTCOVersion3"), 15000);
	}

	/** Presses the device's Back key on the top screen: the key goes down, then up */
	public void pressBack() {
		Activity a = top();
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		runFor(0);
	}

	/** Turns the phone, as the user would */
	public void rotate(int orientation) {
		android.content.res.Configuration config = new android.content.res.Configuration(top().getResources().getConfiguration());
		config.orientation = orientation;
		screens.peek().controller.configurationChange(config);
		runFor(0);
		showScreen();
	}

	/** The dialogs now showing over the top screen, newest last */
	public List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top())) {
				showing.add(d);
			}
		}
		return showing;
	}

	public Dialog dialog() {
		List<Dialog> showing = dialogs();
		return showing.isEmpty() ? null : showing.get(showing.size() - 1);
	}

	/** Latest toast text, or null */
	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text the user sees now: the top screen, then the dialogs over it */
	public String visibleText() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), sb);
		}
		for (Dialog d : dialogs()) {
			collect(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Prints the top screen with its texts and saves its picture */
	public void showScreen() {
		if (!printScreens || top() == null) {
			return;
		}
		shadowOf(Looper.getMainLooper()).idle();
		String name = String.format("%02d-%s", ++screenCount, top().getClass().getSimpleName());
		show("screen " + name + ":\n  " + visibleText().trim().replace("\n", "\n  "));
		try {
			View decor = top().getWindow().getDecorView();
			int w = Math.max(decor.getWidth(), 320), h = Math.max(decor.getHeight(), 480);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			decor.draw(canvas);
			for (Dialog d : dialogs()) {
				View dv = d.getWindow().getDecorView();
				canvas.save();
				canvas.translate(Math.max(0, (w - dv.getWidth()) / 2), Math.max(0, (h - dv.getHeight()) / 2));
				dv.draw(canvas);
				canvas.restore();
			}
			File dir = new File("target/screens");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			show("picture failed: " + e);
		}
	}

	private void show(String line) {
		if (printScreens) {
			System.out.println(line);
		}
	}
}
