// Stand-in for ShareSDK's QQ platform: no QQ client is installed here.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}

	@Override
	protected Throwable clientMissing() {
		return new QQClientNotExistException();
	}

	public static class ShareParams extends Platform.ShareParams {
	}

	public static class QQClientNotExistException extends Exception {
	}
}
