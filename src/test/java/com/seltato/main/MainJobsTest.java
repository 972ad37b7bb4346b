/*
 * Covers start-up routing and the main screen. WddActivity sends a first launch to the welcome
 * screen and a later one to MainActivity. The welcome button opens MainActivity, and MainActivity
 * without a stored login goes to LoginActivity. A logged-in MainActivity loads the saved shop URL,
 * whose page can store share data and open the share panel.
 */
package com.seltato.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.seltato.ShopCase;
import com.seltato.account.LoginActivity;
import com.seltato.setting.HelloActivity;
import com.seltato.shengshengba.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class MainJobsTest extends ShopCase {
	static final String URL = "http://api.shop.example/YOUR_SHOP_ID/dzd/autologin?memberid=7";

	/** Stores what a login stores for MainActivity and opens it. */
	static MainActivity openLoggedIn() {
		// needLogin 1 and autologinurl are the two values that MainActivity and ContentFragment
		// read.
		prefs("Login").edit()
				.putInt("needLogin", 1).putString("autologinurl", URL).commit();
		return open(MainActivity.class);
	}

	@Test
	public void firstLaunchOpensWelcomeAndLaterOnesMain() throws Exception {
		WddActivity wdd = open(WddActivity.class);
		List<ShadowLog.LogItem> location = ShadowLog.getLogsForTag("LocationClient");
		assertEquals("request, started=true", location.get(location.size() - 1).msg); // still locating
		awaitStarted(HelloActivity.class);
		await(wdd::isFinishing); // the timer thread finishes it just after starting the next screen
		// The second launch in the same test goes to MainActivity rather than the welcome screen.
		open(WddActivity.class);
		awaitStarted(MainActivity.class);
	}

	@Test
	public void welcomeButtonOpensMain() throws Exception {
		HelloActivity hello = open(HelloActivity.class);
		hello.findViewById(R.id.hello_start).performClick();
		awaitStarted(MainActivity.class);
		assertTrue(hello.isFinishing());
	}

	@Test
	public void mainWithoutLoginOpensLogin() throws Exception {
		assertTrue(open(MainActivity.class).isFinishing());
		awaitStarted(LoginActivity.class);
	}

	@Test
	public void mainShowsShopPageWhoseShareDataReachesThePanel() throws Exception {
		MainActivity main = openLoggedIn();
		// The fragment's view is the WebView itself, reached through the static conFragment.
		WebView page = (WebView) ContentFragment.conFragment.getView();
		assertEquals(URL, shadowOf(page).getLastLoadedUrl());

		((ContentFragment) shadowOf(page).getJavascriptInterface("android"))
				.setShare("茶", "http://l", "http://i.png", "好茶", "http://a.png", "龙井", "9.9");
		// The interface call above writes straight into the "share" preferences, as a page
		// script's call would.
		SharedPreferences share = prefs("share");
		assertEquals("http://l", share.getString("sharelink", ""));
		assertEquals("9.9", share.getString("shareprice", ""));

		main.findViewById(R.id.main_share).performClick();
		// The share button starts the panel as a separate activity.
		awaitStarted(SelectPicPopupWindow.class);
	}
}
