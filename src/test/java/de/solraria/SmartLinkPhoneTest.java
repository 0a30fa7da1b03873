/*
 * Gives each test a fresh Phone, a Dtco and a SmartLink connected to that Dtco, and stops the
 * SmartLink after every test. Subclasses drive the app through phone, set the DTCO's conditions
 * through dtco, and check what the link received through smartLink.
 */
package de.solraria;

import org.junit.After;
import org.junit.Before;

import de.solraria.main.activity.DriverCardPinEntry;
import de.solraria.main.activity.SplashScreen;
import standin.Dtco;
import standin.Phone;
import standin.SmartLink;

/** The phone with the SmartLink stand-in and its DTCO, for the tests of the jobs on the link */
public abstract class SmartLinkPhoneTest {

	protected Phone phone;
	protected Dtco dtco;
	protected SmartLink smartLink;

	@Before
	public void setUpPhone() {
		phone = new Phone();
		dtco = new Dtco();
		smartLink = new SmartLink(dtco);
	}

	@After
	public void stopSmartLink() {
		// The run waits until the app has seen the link break, up to 2 seconds, then lets 100 ms
		// of posted work finish.
		smartLink.stop();
		// the app hears of the broken link in this test, not on the next test's main thread
		phone.runUntil(() -> !smartLink.isLinked(), 2000);
		phone.runFor(100);
	}

	/** Pairs the SmartLink, taps the launcher icon, waits out the splash and connects from Home */
	protected void startAndConnect() {
		phone.pair(smartLink.device);
		phone.launch(SplashScreen.class);
		// 3000 ms covers the splash screen's wait before Home appears.
		phone.runFor(3000);
		phone.connect(smartLink, "123456");
	}

	/** Goes back to Home, then the card waits for its PIN: true once the PIN screen opens */
	protected boolean pinScreenOpensAfterGoingBack() {
		phone.pressBack();
		phone.runFor(2000);
		// The PIN request is set only after the 2-second wait, so it comes from the DTCO while
		// Home is showing.
		dtco.cardWaitsForPin = true;
		return phone.runUntil(() -> phone.top() instanceof DriverCardPinEntry, 8000);
	}
}
