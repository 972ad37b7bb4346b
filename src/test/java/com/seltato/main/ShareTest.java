/*
 * Checks the share panel SelectPicPopupWindow and the multi-picture screen. openPanel writes a
 * full set of share preferences, as a product page would through ContentFragment.setShare, using
 * the launcher icon file as the picture URL. Results are observed through the clipboard, toasts,
 * started intents, and log lines tagged ShareSDK, WXAPI or MobclickAgent.
 */
package com.seltato.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seltato.ShopCase;
import com.seltato.shengshengba.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import cn.sharesdk.tencent.qq.QQ;

public class ShareTest extends ShopCase {
	/**
	 * A file: URI, which URL.openStream can read, so MorePicActivity's download works without a
	 * network.
	 */
	static final String PICTURE = new File("src/main/res/drawable/ic_launcher.png").toURI().toString();

	static SelectPicPopupWindow openPanel(String desc, String imgsrc) {
		prefs("share").edit()
				.putString("sharetitle", "茶").putString("sharelink", "http://l").putString("sharedesc", desc)
				.putString("shareimages", PICTURE).putString("shareimgsrc", imgsrc)
				.putString("sharename", "龙井").putString("shareprice", "9.9").commit();
		return open(SelectPicPopupWindow.class);
	}

	/**
	 * Waits until any log line under the tag contains the text.
	 */
	static void awaitLog(String tag, String text) throws InterruptedException {
		await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text)));
	}

	@Test
	public void copyLinkFillsClipboard() {
		SelectPicPopupWindow panel = openPanel("好茶", "");
		panel.findViewById(R.id.more_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) panel.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy-link row puts sharelink on the clipboard, not the title or description.
		assertEquals("http://l", clipboard.getText().toString());
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void morePicturesNeedAnImageSource() throws Exception {
		// With an empty shareimgsrc the panel refuses and asks the user to share from a product
		// page.
		openPanel("好茶", "").findViewById(R.id.more_share).performClick();
		assertEquals("请在商品详情页使用", ShadowToast.getTextOfLatestToast());
		SelectPicPopupWindow panel = openPanel("好茶", PICTURE);
		panel.findViewById(R.id.more_share).performClick();
		awaitStarted(MorePicActivity.class);
		// The panel copies the image source into the "pic" preferences that MorePicActivity reads.
		assertEquals(PICTURE, prefs("pic").getString("shareimgsrc", ""));
	}

	@Test
	public void refreshReloadsTheShopPage() {
		MainJobsTest.openLoggedIn();
		SelectPicPopupWindow panel = openPanel("好茶", "");
		panel.findViewById(R.id.more_refresh).performClick();
		// The refresh row reaches the shop page through ContentFragment.conFragment, so
		// MainActivity is opened first; the page reloads once and the panel closes.
		assertEquals(1, shadowOf((WebView) ContentFragment.conFragment.getView()).getReloadInvocations());
		assertTrue(panel.isFinishing());
	}

	@Test
	public void wechatRowsSendTheLinkToChatAndTimeline() throws Exception {
		SelectPicPopupWindow panel = openPanel("好茶", "");
		panel.findViewById(R.id.more_weixin).performClick();
		// WeChat scene 0 is a chat session and scene 1 is the timeline.
		awaitLog("WXAPI", "scene=0 title=茶 url=http://l");
		panel.findViewById(R.id.more_wxfriends).performClick();
		awaitLog("WXAPI", "scene=1 title=茶 url=http://l");
	}

	@Test
	public void wechatShareStartsWithoutAnImage() throws Exception {
		openPanel("好茶", "");
		// Clearing shareimages and then opening a new panel checks that a missing image still lets
		// the WeChat share start.
		prefs("share").edit().putString("shareimages", "").commit();
		open(SelectPicPopupWindow.class).findViewById(R.id.more_weixin).performClick();
		awaitLog("WXAPI", "scene=0 title=茶");
	}

	@Test
	public void panelRecordsAnAnalyticsSession() throws Exception {
		// Debug mode makes the analytics agent log, which is what awaitLog watches.
		MobclickAgent.setDebugMode(true);
		openPanel("好茶", "");
		awaitLog("MobclickAgent", "session");
	}

	@Test
	public void platformRowsReportTheirResults() throws Exception {
		SelectPicPopupWindow panel = openPanel("", "");
		panel.findViewById(R.id.more_QQ).performClick();
		await(() -> "未安装QQ".equals(ShadowToast.getTextOfLatestToast()));
		panel.findViewById(R.id.more_weibo).performClick();
		// With an empty description the text is title plus link; after the second openPanel it is
		// description plus link.
		awaitLog("ShareSDK", "text=茶 http://l");
		// Platform.share reports onError, which the panel shows as the failure toast.
		await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		openPanel("好茶", "").findViewById(R.id.more_weibo).performClick();
		awaitLog("ShareSDK", "text=好茶 http://l");
		// onComplete is called directly to reach the success toast, since share itself only
		// reports errors here.
		panel.onComplete(new QQ(), 9, null);
		await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void morePicturesShareEveryPictureWithTheText() throws Exception {
		prefs("pic").edit()
				.putString("sharetitle", "茶").putString("sharelink", "http://l").putString("sharename", "龙井")
				.putString("shareprice", "9.9").putString("shareimgsrc", PICTURE + "," + PICTURE).commit();
		MorePicActivity pics = open(MorePicActivity.class);
		ViewGroup images = (ViewGroup) pics.findViewById(R.id.morepic_images);
		// Both downloads must finish before the click; otherwise pics would hold fewer Uris.
		await(() -> images.getChildCount() == 2);
		pics.findViewById(R.id.morepic_share).performClick();

		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		// The second Uri points at a non-empty cached copy, share1.jpg.
		assertTrue(new File(files.get(1).getPath()).length() > 0);
		assertEquals("茶\n龙井 ￥9.9\nhttp://l", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
