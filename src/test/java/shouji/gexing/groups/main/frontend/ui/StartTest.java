/*
 * Checks the splash timing on Robolectric's paused main looper: settling alone starts nothing, and
 * only moving the clock forward three seconds releases the start of MainActivity.
 */
package shouji.gexing.groups.main.frontend.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import android.app.Activity;
import android.os.Looper;

/** The splash opens the main screen after 3 seconds and closes itself. */
public class StartTest extends AppTestSupport {

	@Test
	public void splashOpensMainAfterThreeSeconds() throws Exception {
		LoadingActivity loading = start(LoadingActivity.class, null);
		settle();
		// Peeking leaves any queued start in place for next() below.
		assertNull(shadowOf(loading).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Activity main = next(loading);
		assertTrue(main instanceof MainActivity);
		assertTrue(loading.isFinishing());
	}
}
