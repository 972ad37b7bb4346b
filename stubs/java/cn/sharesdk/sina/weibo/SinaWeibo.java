// Stand-in for ShareSDK's Weibo platform: no Weibo client or account exists here.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
