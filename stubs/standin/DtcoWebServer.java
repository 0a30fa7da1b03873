/*
 * Stand-in for the DTCO's Wi-Fi web interface (HTTP on localhost; the library's system property
 * dtco.address points at it). GET /cgi-bin/cgi?get=<param> answers
 * {"error","variable","value"} from its own DTCO values, in the value shapes the library decodes:
 * the positive answer's hex, e.g. 62F902 followed by the data. While asleep it answers error "06"
 * until the wake-up 0081. It also serves the driver card download: 0022F907 tells the card in
 * slot 1, then the download commands and the 255-byte blocks of the card data, the last shorter.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DtcoWebServer {

	public static final int PORT = 18088;
	public static final String ADDRESS = "127.0.0.1:" + PORT;

	public volatile String registration = "B DT 1234";
	/** Odometer in km, to 0.5 km */
	public volatile double odometerKm = 123456.5;
	public volatile int speed = 80;
	/** Driver 1 times in minutes */
	public volatile int continuousDriving = 120, cumulativeBreak = 30, dailyDriving = 240, weeklyDriving = 1200,
			twoWeeksDriving = 3000, times9hExceeded = 0, timeLeftUntilRest = 150;
	/** Remaining current driving time and time till next rest break, minutes (VDO1 counter) */
	public volatile int vdoRemainingDriving = 150, vdoTillNextBreak = 150;
	/** Daily driving time in the 0022FD86 record, and its rest flag */
	public volatile int fd86DrivingTime = 5;
	public volatile boolean asleep = false;
	public volatile boolean driverCardInSlot1 = true;
	/** Size of the driver card data in bytes */
	public volatile int cardSize = 700;

	/** Every param asked for, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	public DtcoWebServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/cgi-bin/cgi", this::handle);
		server.start();
		System.setProperty("dtco.address", ADDRESS);
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("dtco.address");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String param = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
		requests.add(param);
		Map<String, String> answer = new LinkedHashMap<String, String>();
		String value = null;
		if (param.equals("0081")) {
			asleep = false;
			value = "C1";
		} else if (!asleep) {
			value = value(param);
		}
		answer.put("error", asleep ? "06" : value == null ? "12" : "00");
		answer.put("variable", param);
		answer.put("value", value == null ? "" : value);
		byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The positive answer for a param, or null for an unknown one */
	public String value(String param) {
		String id = param.substring(2);
		switch (param) {
		case "0022F97E":
			return "62F97E01" + Hex.ascii(String.format("%-13s", registration));
		case "0022F912":
			return "62F912" + String.format("%08X", Math.round(odometerKm * 200));
		case "0022F902":
			return "62F902" + String.format("%02X00", speed);
		case "0022F923":
			return minutes(id, continuousDriving);
		case "0022F925":
			return minutes(id, cumulativeBreak);
		case "0022F99A":
			return minutes(id, dailyDriving);
		case "0022F99B":
			return minutes(id, weeklyDriving);
		case "0022F938":
			return minutes(id, twoWeeksDriving);
		case "0022F9A0":
			return minutes(id, times9hExceeded);
		case "0022F99C":
			return minutes(id, timeLeftUntilRest);
		case "0022FD8D":
			StringBuilder sb = new StringBuilder("62FD8D");
			sb.append(String.format("%04X%04X", vdoRemainingDriving, vdoTillNextBreak));
			for (int i = 2; i < 16; i++) {
				sb.append(String.format("%04X", 45 * i));
			}
			return sb.toString();
		case "0022FD86":
			return "62FD86000000" + String.format("%04X", 0x1000 | fd86DrivingTime);
		case "0022F907":
			return "62F907" + (driverCardInSlot1 ? "01" : "00");
		case "0181":
		case "011081":
		case "0187010101":
		case "01870203":
		case "01350000000000FFFFFFFF":
		case "01BE01":
		case "0137":
		case "0182":
			return "4" + param.substring(1, 2) + param.substring(2, 4);
		case "013606":
			return block(0);
		default:
			if (param.startsWith("018376") && param.length() == 10) {
				return block(Integer.parseInt(param.substring(6), 16) - 1);
			}
			return null;
		}
	}

	private static String minutes(String id, int value) {
		return "62" + id.substring(2) + String.format("%04X", value);
	}

	/** Block n of the card data: 255 bytes, the last one shorter */
	public String block(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = n * 255; i < Math.min(cardSize, (n + 1) * 255); i++) {
			sb.append(String.format("%02X", (i * 31 + 7) & 0xFF));
		}
		return sb.toString();
	}
}
