package com.seltato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltato.main.WddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start (mvn test -Dtest=Start, kept out of the test run by its name): the host's part only.
 * It starts the stub server, then WddActivity as the launcher would, and then each activity the
 * app starts in turn, printing its class and the texts it shows, until none follows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(WddActivity.class).setup().get();
		while (activity != null) {
			System.out.println("== " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
			Intent next = null;
			for (int i = 0; i < 60 && next == null; i++) { // WddActivity's timer takes 2 s
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			activity = next == null ? null : Robolectric
					.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("   " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
