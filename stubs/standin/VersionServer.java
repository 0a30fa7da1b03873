/*
 * Stand-in for the maker's firmware version server (HTTP on localhost, the port of the app's
 * versioncheck and pinupdate addresses). GET /version?json={"MAC_Code","Flag","Key"}: Flag 1
 * asks for the newest firmware and is answered {"Path","Key","Flag","Status"}; Flag 2 reports
 * the installed version and Flag 3 the PIN, both recorded. GET /fw/firmware.bin serves the image
 * of the newest version: a 24-byte header (bytes 4..23, low byte first: size, entry point, date,
 * version, CRC32 of the code after the header) and the code.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class VersionServer {

	public static final int PORT = 18089;

	/** Newest firmware version, 6 digits */
	public volatile String newestVersion = "010204";
	/** Size of the firmware code after the header */
	public volatile int codeSize = 1000;
	/** The requests with Flag 2 and Flag 3, as their JSON maps */
	public final List<Map<String, String>> versionReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> pinReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final int date = (int) (System.currentTimeMillis() / 1000L);
	private final HttpServer server;

	public VersionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/version", this::version);
		server.createContext("/fw/firmware.bin", this::firmware);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	private void version(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String json = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
		Map<String, String> request = new Gson().fromJson(json, HashMap.class);
		String flag = request.get("Flag");
		String answer = "{}";
		if ("1".equals(flag)) {
			Map<String, Object> response = new HashMap<String, Object>();
			response.put("Path", "http://localhost:" + PORT + "/fw");
			response.put("Key", newestVersion);
			response.put("Flag", flag);
			response.put("Status", 1);
			answer = new Gson().toJson(response);
		} else if ("2".equals(flag)) {
			versionReports.add(request);
		} else if ("3".equals(flag)) {
			pinReports.add(request);
		}
		send(exchange, answer.getBytes("UTF-8"));
	}

	private void firmware(HttpExchange exchange) throws IOException {
		send(exchange, image());
	}

	/** The image served for the newest version */
	public byte[] image() {
		byte[] code = new byte[codeSize];
		for (int i = 0; i < code.length; i++) {
			code[i] = (byte) (i * 7 + 3);
		}
		CRC32 crc = new CRC32();
		crc.update(code);
		ByteBuffer image = ByteBuffer.allocate(24 + code.length).order(ByteOrder.LITTLE_ENDIAN);
		image.putInt(0x464D5731);
		image.putInt(24 + code.length);
		image.putInt(0x00080000);
		image.putInt(date);
		image.putInt(Integer.parseInt(newestVersion, 16));
		image.putInt((int) crc.getValue());
		image.put(code);
		return image.array();
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
