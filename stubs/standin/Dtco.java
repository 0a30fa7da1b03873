/*
 * Stand-in for the DTCO behind the SmartLink: answers the K-line requests the app sends on
 * interface 0 from its own state. Its menu is the app's menu model
 * (src/main/res/xml/menu_state_model_data.xml): each state shows the rows given there and the
 * buttons move along its successor and predecessor links, skipping the driver menus of an empty
 * slot and the vehicle menus it has switched off. Beside the menu it has the manual entry screen
 * 0E10 with its confirm screen 0E70, the timeout screens 0C74 and 0E71, card slots, printer
 * drawer, display events, a driver card that can wait for its PIN, and its version and
 * registration.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Dtco {

	public static final String DOWN = "05", UP = "06", BACK = "07", OK = "08";
	public static final int STANDARD = 0x0000, MANUAL_ENTRY = 0x0E10, CONFIRM_ENTRY = 0x0E70,
			TIMEOUT_ENTRY = 0x0C74, TIMEOUT_OTHER = 0x0E71, PRINTING = 0x5002, NO_DATA = 0x5000;
	private static final int UTC_QUESTION = 0x4000;

	/** Software version digits: 22F194 answers the first two, 22F195 the last two */
	public volatile String version = "3245";
	public volatile boolean remoteControlEnabled = true;
	public volatile String registration = "B DT 1234";
	public volatile int codePage = 1;
	public volatile boolean driving = false;
	/** Card type in each slot: 0 none, 1 driver card */
	public volatile int slot1 = 1, slot2 = 0;
	public volatile boolean drawerClosed = true;
	/** Vehicle menus 1470 (n-profiles), 1460 (v-profiles), 1450 (D1/D2 status) */
	public volatile int nProfiles = 0, vProfiles = 0, d1d2 = 0;
	public volatile boolean hasData = true;
	/** When false the DTCO no longer answers display reads */
	public volatile boolean displayAnswering = true;
	/** Display event (3 bytes hex) shown until it is read out; with eventState set, only in that menu state */
	public volatile String event = null;
	public volatile int eventState = -1;
	public volatile boolean cardWaitsForPin = false;
	public volatile String cardPin = "1234";
	public volatile int wrongPinTries = 0;
	/** Button presses the DTCO misses before it reacts again */
	public volatile int missedButtons = 0;

	/** Every request received, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Printouts made: the menu state they were ordered from, the day (0 today, -1 yesterday), UTC */
	public final List<String> printouts = Collections.synchronizedList(new ArrayList<String>());

	private static final class Link {
		final int to;
		final String button;

		Link(int to, String button) {
			this.to = to;
			this.button = button;
		}
	}

	private final Map<Integer, String[]> rows = new HashMap<Integer, String[]>();
	private final Map<Integer, List<Link>> links = new HashMap<Integer, List<Link>>();
	private final LinkedList<Integer> visited = new LinkedList<Integer>();
	private int state = STANDARD;
	private int dayOffset = 0;
	private boolean utc = true;
	private char activity1 = 'R', activity2 = 'R';
	private int cursor = 0;
	private int[] entryFields = { 0, 24, 11, 26, 8, 15 };
	private int timeoutReturn = STANDARD;
	private long timeoutLeaveAt = 0;

	public Dtco() {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/res/xml/menu_state_model_data.xml")).getDocumentElement();
			NodeList states = root.getElementsByTagName("state_id");
			for (int i = 0; i < states.getLength(); i++) {
				Element s = (Element) states.item(i);
				int id = Integer.parseInt(s.getAttribute("id"), 16);
				rows.put(id, new String[] { s.getAttribute("top"), s.getAttribute("bottom") });
				List<Link> out = new ArrayList<Link>();
				NodeList children = s.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Node n = children.item(j);
					if (n instanceof Element && ((Element) n).hasAttribute("buttCmd")) {
						Element l = (Element) n;
						out.add(new Link(Integer.parseInt(l.getAttribute("name"), 16), l.getAttribute("buttCmd").substring(4)));
					}
				}
				links.put(id, out);
			}
		} catch (Exception e) {
			throw new IllegalStateException("menu model", e);
		}
	}

	public synchronized int state() {
		if (timeoutLeaveAt != 0 && android.os.SystemClock.uptimeMillis() >= timeoutLeaveAt) {
			timeoutLeaveAt = 0;
			state = timeoutReturn;
		}
		return state;
	}

	/** The driver inserts a card: the manual entry screen opens */
	public synchronized void startManualEntry() {
		state = MANUAL_ENTRY;
		cursor = 0;
	}

	/** The DTCO times out on the given screen; OK leaves it after a second */
	public synchronized void timeOut(int timeoutScreen) {
		timeoutReturn = state;
		state = timeoutScreen;
	}

	public synchronized void goTo(int menuState) {
		state = menuState;
		visited.clear();
	}

	/** The two 16-character rows shown now */
	public synchronized String[] display() {
		int s = state();
		String top, bottom;
		if (s == STANDARD) {
			// The standard screen's text is fixed, time and speed included, and the driving flag
			// does not change it, while a real tachograph's standard screen follows its clock and
			// the vehicle's speed.
			top = "12:30    0km/h";
			bottom = "" + activity1 + (slot1 > 0 ? '1' : '-') + " " + activity2 + (slot2 > 0 ? '2' : '-') + "  24.11.26";
		} else if (s == MANUAL_ENTRY) {
			top = "  23.11.25 17:40";
			bottom = String.format("%c %02d.%02d.%02d %02d:%02d", "MR?".charAt(entryFields[0]), entryFields[1], entryFields[2],
					entryFields[3], entryFields[4], entryFields[5]);
		} else if (s == CONFIRM_ENTRY) {
			top = "Confirm entry";
			bottom = "Confirm?     yes";
		} else if (s == TIMEOUT_ENTRY || s == TIMEOUT_OTHER) {
			top = "Entry timeout";
			bottom = "Press OK";
		} else if (s == UTC_QUESTION) {
			top = rows.get(s)[0];
			bottom = utc ? " yes" : " no";
		} else if (rows.containsKey(s)) {
			top = rows.get(s)[0];
			bottom = rows.get(s)[1];
			if (bottom.startsWith(" 24.11.2026")) {
				bottom = String.format(" %02d.11.2026", 24 + dayOffset);
			}
		} else {
			top = "";
			bottom = "";
		}
		return new String[] { pad(top), pad(bottom) };
	}

	private static String pad(String row) {
		return String.format("%-16s", row).substring(0, 16);
	}

	/** The positive answer's hex, or null when the DTCO does not answer */
	public synchronized String answer(String request) {
		requests.add(request);
		if (request.equals("22FD02")) {
			return displayAnswering ? displayFrame() : null;
		} else if (request.equals("22F194")) {
			return "62F194" + Hex.ascii("0" + version.substring(0, 2));
		} else if (request.equals("22F195")) {
			return "62F195" + Hex.ascii("0" + version.substring(2));
		} else if (request.equals("22FE13")) {
			return "62FE13" + (remoteControlEnabled ? "01" : "00");
		} else if (request.equals("22F97E")) {
			return "62F97E" + String.format("%02d", codePage) + Hex.ascii(String.format("%-13s", registration));
		} else if (request.equals("22F905")) {
			return "62F905" + (driving ? "01" : "00");
		} else if (request.equals("22F930")) {
			return "62F930" + String.format("%02d", slot1);
		} else if (request.equals("22F933")) {
			return "62F933" + String.format("%02d", slot2);
		} else if (request.equals("22FE00")) {
			return "62FE00" + (drawerClosed ? "01" : "00");
		} else if (request.equals("22FD14")) {
			return "62FD1400" + String.format("%02d", nProfiles);
		} else if (request.equals("22FD15")) {
			return "62FD1500" + String.format("%02d", vProfiles);
		} else if (request.equals("22FD16")) {
			return "62FD1600" + String.format("%02d", d1d2);
		} else if (request.equals("190280")) {
			String shown = eventState < 0 || state() == eventState ? event : null;
			event = shown == null ? event : null;
			return "5902FD" + (shown == null ? "" : shown);
		} else if (request.startsWith("BB01") && request.length() == 6) {
			press(request.substring(4));
			return "FB01" + request.substring(4);
		} else if (request.equals("277D")) {
			return "677D01" + (cardWaitsForPin ? "01" : "00");
		} else if (request.startsWith("277E")) {
			return pinEntry(new String(Hex.bytes(request.substring(4))));
		}
		return "7F" + request.substring(0, 2) + "31";
	}

	private String pinEntry(String pin) {
		if (wrongPinTries >= 3) {
			return "7F2736";
		} else if (!cardWaitsForPin) {
			return "7F2722";
		} else if (pin.equals(cardPin)) {
			cardWaitsForPin = false;
			wrongPinTries = 0;
			return "677E01";
		}
		wrongPinTries++;
		return wrongPinTries >= 3 ? "7F2736" : "7F2735";
	}

	/** 22FD02: 32 display symbols at hex 246, the menu state at 386 (low byte first), 500 hex chars */
	private String displayFrame() {
		StringBuilder sb = new StringBuilder("62FD02");
		while (sb.length() < 246) {
			sb.append('0');
		}
		String[] r = display();
		for (char c : (r[0] + r[1]).toCharArray()) {
			sb.append(String.format("%04X", (int) c));
		}
		while (sb.length() < 386) {
			sb.append('0');
		}
		int s = state();
		sb.append(String.format("%02X%02X", s & 0xFF, s >> 8));
		while (sb.length() < 500) {
			sb.append('0');
		}
		return sb.toString();
	}

	private void press(String button) {
		if (missedButtons > 0) {
			missedButtons--;
			return;
		}
		int s = state();
		if (button.equals("01")) {
			activity1 = next(activity1);
		} else if (button.equals("04")) {
			activity2 = next(activity2);
		} else if (button.equals("02")) {
			slot1 = 0;
		} else if (button.equals("03")) {
			slot2 = 0;
		} else if (s == MANUAL_ENTRY) {
			manualEntry(button);
		} else if (s == CONFIRM_ENTRY) {
			if (button.equals(OK)) {
				state = STANDARD;
			} else if (button.equals(BACK)) {
				state = MANUAL_ENTRY;
			}
		} else if (s == TIMEOUT_ENTRY || s == TIMEOUT_OTHER) {
			if (button.equals(OK) && timeoutLeaveAt == 0) {
				timeoutLeaveAt = android.os.SystemClock.uptimeMillis() + 1000;
			}
		} else if ((s == UTC_QUESTION) && button.equals(DOWN)) {
			utc = !utc;
		} else if (s >= 0x2200 && s < 0x2500 && button.equals(DOWN)) {
			dayOffset--;
		} else {
			move(s, button);
		}
	}

	private static char next(char activity) {
		return "RWAR".charAt("RWA".indexOf(activity) + 1);
	}

	private void manualEntry(String button) {
		if (button.equals(OK)) {
			if (cursor == 5) {
				state = CONFIRM_ENTRY;
			} else {
				cursor++;
			}
		} else if (button.equals(BACK)) {
			cursor = Math.max(0, cursor - 1);
		} else if (button.equals(UP) || button.equals(DOWN)) {
			int step = button.equals(UP) ? 1 : -1;
			// Fields 1 to 5 step up and down with no bound, so a value can pass 59 or drop below
			// 0, while a real tachograph's manual entry keeps each date and time field within its
			// range.
			entryFields[cursor] = cursor == 0 ? (entryFields[0] + 3 + step) % 3 : entryFields[cursor] + step;
		}
	}

	/** Moves along the menu model's links for the button */
	private void move(int s, String button) {
		Integer target = null;
		if (button.equals(BACK)) {
			for (Link l : links.get(s)) {
				if (l.button.equals(BACK) && (target == null || visited.indexOf(l.to) > visited.indexOf(target))) {
					target = l.to;
				}
			}
		} else {
			for (Link l : links.get(s)) {
				if (l.button.equals(button) && (target == null || available(l.to))) {
					target = l.to;
				}
			}
			String skip = button.equals(UP) ? UP : DOWN;
			for (int hops = 0; target != null && !available(target) && hops < 10; hops++) {
				Integer further = null;
				for (Link l : links.get(target)) {
					if (l.button.equals(skip)) {
						further = l.to;
					}
				}
				target = further;
			}
		}
		if (target == null) {
			return;
		}
		visited.remove(Integer.valueOf(s));
		visited.add(s);
		state = target;
		if (target == PRINTING) {
			printouts.add(String.format("%04X day %d %s", visited.get(visited.size() - 2), dayOffset, utc ? "UTC" : "local"));
		}
		if (target == STANDARD) {
			visited.clear();
			dayOffset = 0;
			utc = true;
		}
	}

	private boolean available(int s) {
		switch (s) {
		case 0x0200:
		case 0x0800:
			return slot1 == 1;
		case 0x0300:
		case 0x0900:
			return slot2 == 1;
		case 0x1450:
			return d1d2 == 1;
		case 0x1460:
			return vProfiles == 1;
		case 0x1470:
			return nProfiles == 1;
		case PRINTING:
			return hasData;
		case NO_DATA:
			return !hasData;
		default:
			return true;
		}
	}
}
