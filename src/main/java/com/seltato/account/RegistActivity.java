/*
 * Registers an account with a phone number and password. A click on the confirm button reads both
 * fields and rejects empty ones with a toast. Otherwise it posts them with Volley to the shop's
 * add.vip.user method, together with the value of unionid(). The JSON reply is parsed into
 * BaseResponse. Code 0 saves the phone and password in the private "regist" preferences, asks
 * LoginActivity's shared instance to log in through SelfLogin, and closes this screen. Any other
 * code, or a network error, only shows a toast. Subclasses change only unionid().
 */
package com.seltato.account;

import android.app.Activity;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.seltato.been.BaseResponse;
import com.seltato.icon.GsonTool;
import com.seltato.shengshengba.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机注册界面，注册成功后用注册的手机号和密码自动登录
 */
public class RegistActivity extends Activity implements View.OnClickListener {
	private EditText ephone;
	private EditText epwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
		initEvent();
	}

	private void initView() {
		ephone = (EditText) findViewById(R.id.regist_phone);
		epwd = (EditText) findViewById(R.id.regist_pwd);
	}

	private void initEvent() {
		findViewById(R.id.regist_OK).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_OK:
			regist();
			break;

		default:
			break;
		}
	}

	// 微信注册时传微信的unionid，手机注册是空字符串
	protected String unionid() {
		return "";
	}

	private void regist() {
		// Both values are trimmed, so input made only of spaces counts as empty and is refused
		// before any request is made.
		final String phone = ephone.getText().toString().trim();
		final String pwd = epwd.getText().toString().trim();
		if (phone.equals("") || pwd.equals("")) {
			Toast.makeText(this, "账户或密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		RequestQueue mQueue = Volley.newRequestQueue(getBaseContext());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.shop.example/YOUR_SHOP_ID/dzd/api?method=add.vip.user&ResultType=JSON",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						BaseResponse base = GsonTool.getGsonData(response,
								BaseResponse.class);
						// Only code 0 counts as success; any other code shows the failure toast
						// and keeps the screen open so the user can retry.
						if (base.code == 0) {
							// The credentials are committed before SelfLogin is called and before
							// finish closes this screen.
							Editor editor = getSharedPreferences("regist",
									Activity.MODE_PRIVATE).edit();
							editor.putString("phone", phone);
							editor.putString("pwd", pwd);
							editor.commit();
							LoginActivity.loginActivity.SelfLogin();
							finish();
						} else {
							Toast.makeText(RegistActivity.this, "注册失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegistActivity.this, "网络连接失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			// Volley calls getParams when it builds the POST body. phone and pwd are the final
			// locals captured from regist. unionid() returns an empty string here and the stored
			// WeChat id in WXregistActivity, so one form serves both sign-up flows.
			public Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", phone);
				map.put("pwd", pwd);
				map.put("unionid", unionid());
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
}
