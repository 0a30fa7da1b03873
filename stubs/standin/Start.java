/*
 * The start: the phone stand-in taps the app's launcher icon, lets time run and shows each screen
 * the app opens (activity, visible texts, PNG under target/screens/). Run it with the README's
 * start command. Optional: -Dstart.seconds=N lets N seconds run (default 5).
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
	public void start() {
		Phone phone = new Phone().printScreens();
		phone.launch(SplashScreen.class);
		phone.runFor(Long.getLong("start.seconds", 5) * 1000);
		phone.showScreen();
	}
}
