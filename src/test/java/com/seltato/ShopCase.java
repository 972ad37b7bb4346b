/*
 * Base class for the Robolectric tests. The stub server is started before each test class, and its
 * down flag is reset after every test, so one test's simulated outage does not reach the next.
 * Helpers open an activity through its full setup lifecycle, reach application preferences and
 * fill text fields. They also poll for results that Volley callbacks or worker threads post to the
 * main looper.
 */
package com.seltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric with the stub server and waits for what arrives on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopCase {
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@After
	public void serverUp() {
		StubServer.down = false;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Activity.MODE_PRIVATE);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Polls up to 200 times, sleeping 50 ms and then idling the main looper so that posted
	 * callbacks run; 200 × 50 ms gives the 10 s in the failure message.
	 */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("waited 10 s");
	}

	/** Waits for the next activity the app starts, and checks which one it is. */
	protected static Intent awaitStarted(Class<? extends Activity> expected) throws InterruptedException {
		// The one-element array lets the lambda hand the intent back. getNextStartedActivity
		// removes the intent from Robolectric's queue, so each started activity is checked only
		// once.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
