/*
 * The start command's runner (not a test; see README): brings the stand-in server up, runs the app's
 * launcher activity in Robolectric (the app's Android host) and prints every screen it reaches.
 * MainApplication and the screens are created by the app itself, as its manifest declares them.
 */
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		StandIn.start();
		System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
		int n = 0;
		for (Activity a = Screens.launch(); a != null; a = Screens.next(Long.getLong("start.waitMs", 3000)))
			System.out.println("== screen " + ++n + ": " + Screens.describe(a));
		StandIn.stop();
	}
}
