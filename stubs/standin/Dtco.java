/*
 * Stand-in for the DTCO behind the SmartLink: answers the K-line requests the app sends on
 * interface 0 from its own state.
 */
package standin;

public class Dtco {

	/** Software version digits: 22F194 answers the first two, 22F195 the last two */
	public volatile String version = "3245";
	public volatile boolean remoteControlEnabled = true;

	/** The positive answer's hex, or null when the DTCO does not answer */
	public synchronized String answer(String request) {
		if (request.equals("22F194")) {
			return "62F194" + Hex.ascii("0" + version.substring(0, 2));
		} else if (request.equals("22F195")) {
			return "62F195" + Hex.ascii("0" + version.substring(2));
		} else if (request.equals("22FE13")) {
			return "62FE13" + (remoteControlEnabled ? "01" : "00");
		}
		return null;
	}
}
