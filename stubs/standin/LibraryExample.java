/*
 * The README's example of the Wi-Fi DTCO library, run against the DTCO web interface stand-in:
 * reads a few values through DtcoDataManager and asks DtcoBreakCalculator for the time left.
 * Run it with the README's example command.
 */
package standin;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.solraria.trucklot.dtco.DtcoBreakCalculator;
import de.solraria.trucklot.dtco.DtcoDataManager;
import de.solraria.trucklot.dtco.objects.DtcoData;

@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

	@Test
	public void example() throws Exception {
		DtcoWebServer dtcoStandIn = new DtcoWebServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DtcoData.DataListener print = new DtcoData.DataListener() {
			public void onDataReceived(String variable, String value) {
				System.out.println(variable + ": " + value.trim());
			}

			public void onError(String variable, String error) {
				System.out.println(variable + " failed: " + error);
			}
		};
		DtcoDataManager dtco = new DtcoDataManager(activity);
		dtco.getVehicleRegistration(print);
		dtco.getVehicleOdometer(print);
		dtco.getVehicleSpeed(print);
		DtcoBreakCalculator breaks = new DtcoBreakCalculator(activity);

		for (int i = 0; i < 100 && breaks.getDrivingTime().contains("null"); i++) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("daily driving time left: " + DtcoDataManager.formatTime(breaks.getAllowedDailyDrivingTimeLeft()));
		System.out.println("time to next break: " + DtcoDataManager.formatTime(breaks.getTimeToNextBreak()));
		dtcoStandIn.stop();
	}
}
