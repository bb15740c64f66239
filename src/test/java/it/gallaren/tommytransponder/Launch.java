/*
 * Builds main, replays the service intent it started into a created and started dogps, and prints
 * the notification and log before and after destroy.
 */
package it.gallaren.tommytransponder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

// The README's start: Robolectric hosts main and the service that it starts, and prints what a user sees.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		org.robolectric.android.controller.ServiceController<dogps> service = Robolectric.buildService(dogps.class, Shadows.shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		// A bare TransponderTest supplies state(); its @Before never runs here, so no server
		// starts.
		System.out.println(new TransponderTest().state() + "\nlog: " + dogps._lista_log);
		service.destroy();
		System.out.println(new TransponderTest().state() + "\nlog: " + dogps._lista_log);
	}
}
