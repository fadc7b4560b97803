/*
 * Runs TactilePlayerActivity through one full lifecycle under Robolectric's runner, so the app's
 * start-up and shutdown code runs without a device.
 */
package dk.jaltator.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, as Android launches it: skylineApplication, then
 * TactilePlayerActivity created, started, resumed, paused and destroyed, with the app's log printed
 * to the console. Not a test: the test command leaves it out (README says how to run it).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void launch()
	{
		// setup() covers create, start and resume, and the calls after it follow Android's order.
		Robolectric.buildActivity(TactilePlayerActivity.class).setup().pause().stop().destroy();
	}
}
