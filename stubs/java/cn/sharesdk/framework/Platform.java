// Stand-in for ShareSDK's Platform: share logs what it was given and reports onError, as no
// client or account of the platform exists here.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.TreeMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// no account is ever authorised here
	public boolean isValid() {
		return false;
	}

	public void removeAccount() {
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		Log.i("ShareSDK", name + " share " + sp.params);
		listener.onError(this, ACTION_SHARE, clientMissing());
	}

	protected Throwable clientMissing() {
		return new Throwable(name + " client not available");
	}

	public static class ShareParams {
		final TreeMap<String, String> params = new TreeMap<String, String>();

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}
	}
}
