// Stand-in for ShareSDK's entry point: no QQ, QZone or Weibo client exists here.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {
	/**
	 * Does nothing in this stub, unlike ShareSDK, which initializes the SDK here.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		switch (name) {
		case QQ.NAME:
			return new QQ();
		case QZone.NAME:
			return new QZone();
		case SinaWeibo.NAME:
			return new SinaWeibo();
		default:
			return null;
		}
	}

	public static void logDemoEvent(int event, Platform platform) {
		Log.i("ShareSDK", "event " + event + " " + platform.getName());
	}
}
