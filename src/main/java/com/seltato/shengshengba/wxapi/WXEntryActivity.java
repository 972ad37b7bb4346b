/*
 * Receives the WeChat SDK's callback after an authorisation request; onCreate hands the launching
 * intent to the SDK, which calls onReq or onResp. An accepted SendAuth reply, while
 * LoginActivity.isWxLogin is set, stores its code in LoginActivity.WX_CODE and exchanges it over
 * HTTPS for an access-token reply. A non-null unionid in that reply is saved in the "weixin"
 * preferences, and LoginActivity's shared instance logs in with Login(1). Cancel, failure and
 * network errors show a toast and finish.
 */
package com.seltato.shengshengba.wxapi;

import android.app.Activity;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.seltato.account.LoginActivity;
import com.seltato.icon.GsonTool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信授权登录的回调界面：用返回的code换取unionid，再用unionid登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Gson target that keeps only the unionid of the token reply; all other keys are ignored.
	 */
	static class AccessToken {
		String unionid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests sent from WeChat are not handled; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Replies of another type, or any reply while isWxLogin is false, close the screen without
		// a toast.
		if (!LoginActivity.isWxLogin || resp.getType() != SendAuth.TYPE) {
			finish();
			return;
		}
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			LoginActivity.WX_CODE = ((SendAuth.Resp) resp).code;
			getUnionid();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	// 用code换取access_token，其中带有unionid
	private void getUnionid() {
		RequestQueue mQueue = Volley.newRequestQueue(getBaseContext());
		StringRequest stringRequest = new StringRequest(
				"https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
						+ LoginActivity.WX_CODE + "&grant_type=authorization_code",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						AccessToken token = GsonTool.getGsonData(response, AccessToken.class);
						// A reply without a unionid key, such as an error body, leaves the field
						// null and counts as failed authorisation.
						if (token.unionid == null) {
							Toast.makeText(WXEntryActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Editor editor = getSharedPreferences("weixin",
									Activity.MODE_PRIVATE).edit();
							editor.putString("unionid", token.unionid);
							editor.commit();
							LoginActivity.loginActivity.Login(1);
						}
						// Reached in both branches, so the screen closes after Login(1) has been
						// called or the failure toast shown.
						finish();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WXEntryActivity.this, "网络连接失败，请重试",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
		mQueue.add(stringRequest);
	}
}
