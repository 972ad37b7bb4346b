// Stand-in for ShareSDK's QZone platform: it needs the QQ client, which is not installed here.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone() {
		super(NAME);
	}

	@Override
	protected Throwable clientMissing() {
		return new QQ.QQClientNotExistException();
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
