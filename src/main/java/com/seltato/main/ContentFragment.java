/*
 * Shows the shop in a JavaScript-enabled WebView that loads the autologinurl saved in the "Login"
 * preferences. It registers itself with the page as the object "android". A product page calls
 * setShare to write its share fields into the "share" preferences, which the share panel reads.
 * reloadPage lets other screens refresh the page through the static conFragment, which is set each
 * time the view is created.
 */
package com.seltato.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 商城页面：用登录时保存的autologinurl打开，商品详情页通过js接口保存分享数据
 */
public class ContentFragment extends Fragment {
	public static ContentFragment conFragment;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		conFragment = this;
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(this, "android");
		webView.loadUrl(getActivity().getSharedPreferences("Login", Activity.MODE_PRIVATE)
				.getString("autologinurl", ""));
		return webView;
	}

	public void reloadPage() {
		webView.reload();
	}

	// 商品详情页调用：window.android.setShare(...)
	@JavascriptInterface
	public void setShare(String sharetitle, String sharelink, String shareimages,
			String sharedesc, String shareimgsrc, String sharename, String shareprice) {
		Editor editor = getActivity().getSharedPreferences("share", Activity.MODE_PRIVATE).edit();
		editor.putString("sharetitle", sharetitle);
		editor.putString("sharelink", sharelink);
		editor.putString("shareimages", shareimages);
		editor.putString("sharedesc", sharedesc);
		editor.putString("shareimgsrc", shareimgsrc);
		editor.putString("sharename", sharename);
		editor.putString("shareprice", shareprice);
		editor.commit();
	}
}
