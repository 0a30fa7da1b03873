/*
 * The start: the phone stand-in taps the app's launcher icon, lets time run and shows each screen
 * the app opens (activity, visible texts, PNG under target/screens/), with the SmartLink stand-in
 * paired and the version server stand-in running. Run it with the README's start command.
 * Optional: -Dstart.seconds=N lets N seconds run (default 5); -Dstart.pin=PIN then accepts the
 * licence, connects with that PIN and opens the remote view.
 */
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.solraria.main.activity.SplashScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Phone phone = new Phone().printScreens();
		SmartLink smartLink = new SmartLink(new Dtco());
		VersionServer versionServer = new VersionServer();
		versionServer.newestVersion = smartLink.firmwareVersion;
		phone.pair(smartLink.device);
		phone.launch(SplashScreen.class);
		phone.runFor(Long.getLong("start.seconds", 5) * 1000);
		phone.showScreen();
		String pin = System.getProperty("start.pin");
		if (pin != null) {
			phone.connect(smartLink, pin);
			phone.showScreen();
			phone.tapHomeItem(0);
			phone.runFor(2000);
			phone.showScreen();
		}
		smartLink.stop();
		versionServer.stop();
	}
}
