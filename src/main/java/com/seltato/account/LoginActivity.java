/*
 * Signs a user in with a phone number and password, or with a WeChat unionid, through the
 * check.vip.user endpoint. On success it copies the returned profile fields into the "Login"
 * preferences and opens MainActivity. onCreate sets up ShareSDK, registers the WeChat API and
 * publishes this instance through a static field; other classes can then call the public
 * Login(int) and SelfLogin(). Both login methods first read the saved unionid ("weixin"
 * preferences) and the push token and IMEI ("id" preferences). Those values go to the server with
 * the credentials. The WeChat button only starts an authorisation request; nothing in this class
 * handles its reply.
 */
package com.seltato.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.seltato.been.BaseResponse;
import com.seltato.been.LoginResponse;
import com.seltato.icon.GsonTool;
import com.seltato.main.MainActivity;
import com.seltato.shengshengba.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 主要功能:登录界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned in onCreate so code outside this class can reach the live instance.
	 */
	public static LoginActivity loginActivity;
	private EditText ephone;
	private EditText epwd;
	private SharedPreferences sp;
	private LoginResponse login;
	private Context mContext = this;
	private final String mPageName = "AnalyticsHome";

	private String deviceId;
	private String imei;

	/**
	 * Static WeChat API handle and state shared with other classes; isWxLogin is set true when
	 * authorisation starts.
	 */
	public static IWXAPI api;
	public static boolean isWxLogin = false; // 是否通过微信登录的
	public static String WX_CODE; // 返回来的code
	/**
	 * Read from the "weixin" preferences at the start of each login attempt; it is the empty
	 * string when nothing is saved.
	 */
	private String unionid; // 微信的unionid，没有就是空

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		
		setContentView(R.layout.activity_login);
		
		loginActivity = this;
		
		// The API is created and registered with the same app id before weixin() can call sendReq
		// on it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		
		// Writes loginisopen = true to the "Login" preferences each time this screen is created.
		sp = getSharedPreferences("Login", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("loginisopen", true);
		editor.commit();
		
		initView();
		initEvent();
	}

	private void initView() {
		ephone = (EditText) findViewById(R.id.login_phone);
		epwd = (EditText) findViewById(R.id.login_pwd);
	}

	private void initEvent() {
		findViewById(R.id.login_findpwd).setOnClickListener(this);
		findViewById(R.id.login_regist).setOnClickListener(this);
		findViewById(R.id.login_OK).setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_OK: // 登录按钮
			Login(0);

			break;
		case R.id.login_regist: // 注册按钮
			startActivity(new Intent(this, RegistActivity.class));

			break;
		case R.id.login_findpwd: // 找回密码
			startActivity(new Intent(this, FindpwdActivity.class));

			break;
		case R.id.login_weixin:
			weixin();
			break;

		default:
			break;
		}
	}

	private void weixin() {
		isWxLogin = true;
		SendAuth.Req req = new SendAuth.Req();
		// Asks for the user-info scope; state is a fixed string sent with the request.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
		Toast.makeText(LoginActivity.this, "授权登录中...",
		Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both accessors read login, which is set only by a successful Login() response, so call them
	 * only after one.
	 */
	public String code() {
		return login.data.dccucode;

	}

	public String id() {
		return login.data.memberid;
	}

	// type为1时，未注册的微信用户会跳转到微信注册界面
	public void Login(final int type) {
		sp = getSharedPreferences("weixin", Activity.MODE_PRIVATE);
		unionid = sp.getString("unionid", "");

		// 读取推送token和imei
		sp = getSharedPreferences("id", Context.MODE_PRIVATE);
		deviceId = sp.getString("deviceId", "");
		imei = sp.getString("imei", "");

		final String phone = ephone.getText().toString().trim();
		final String pwd = epwd.getText().toString().trim();
		if (phone.equals("") || pwd.equals("")) {
			if (unionid.equals("")) {
				Toast.makeText(LoginActivity.this, "账户或密码不能为空",
						Toast.LENGTH_SHORT).show();

				return;
			}

		}

		if (phone.equals("")) {
			if (unionid.equals("")) {
				Toast.makeText(LoginActivity.this, "账户名不正确",
						Toast.LENGTH_SHORT).show();

				return;
			}

		}

		RequestQueue mQueue = Volley.newRequestQueue(getBaseContext());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.shop.example/YOUR_SHOP_ID/dzd/api?method=check.vip.user&ResultType=JSON",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {

						BaseResponse base = GsonTool.getGsonData(response,
								BaseResponse.class);

						// The reply is parsed twice: first as BaseResponse for the result code,
						// then as LoginResponse for the data fields.
						if (base.code == 0) {
							login = GsonTool.getGsonData(response,
									LoginResponse.class);

							if (login.code == 0 && login != null) { // 密码和账号正确

								sp = getSharedPreferences("Login",
										Activity.MODE_PRIVATE);
								Editor editor = sp.edit();
								// Copies the server's profile fields and the typed phone number
								// into "Login". It then sets needLogin to 1 and finish to true,
								// and commits before leaving for MainActivity.
								editor.putString("autologinurl",
										login.data.autologinurl);
								editor.putString("logouturl", login.data.logouturl);
								editor.putString("nickname", login.data.nickname);
								editor.putString("headerurl", login.data.headerurl);
								editor.putString("memberid", login.data.memberid);
								editor.putString("membercode", login.data.membercode);
								editor.putString("dccucode", login.data.dccucode);
								editor.putString("openid", login.data.openid);
								editor.putString("vs_id", login.data.vs_id);
								editor.putString("mid", login.data.mid);

								editor.putString("phone", phone);

								editor.putInt("needLogin", 1);
								editor.putBoolean("finish", true);
								editor.commit();
								Toast.makeText(LoginActivity.this, "正在跳转...",
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));

								finish();
							} else {
								Toast.makeText(LoginActivity.this, "账户名或密码错误",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// WeChat sign-up is chosen only when all three conditions hold: a
							// unionid longer than 10 characters is saved, the reply text contains
							// "invalid username", and type is 1. A login-button call passes 0, so
							// it always falls through to the error toast.
							if (unionid.length() > 10
									&& response.contains("invalid username")
									&& type == 1) {
								// 微信用户未注册，跳转到微信注册界面
								startActivity(new Intent(LoginActivity.this, WXregistActivity.class));
							} else {
								Toast.makeText(LoginActivity.this, "用户名或密码错误",
										Toast.LENGTH_SHORT).show();
							}

						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, "网络连接失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			public Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", phone);
				// When no WeChat login is saved, this is the empty string.
				map.put("unionid", unionid); // 微信登录传参，没登录是空字符串
				map.put("pwd", pwd);
				// The saved push deviceId is sent under the alipushtoken field name.
				map.put("alipushtoken", deviceId);
				map.put("imei", imei);
				return map;
			}
		};
		mQueue.add(stringRequest);

	}

	// 用注册时保存的手机号和密码自动登录
	public void SelfLogin() {
		sp = getSharedPreferences("weixin", Activity.MODE_PRIVATE);
		unionid = sp.getString("unionid", "");
		
		// 读取推送token和imei
		sp = getSharedPreferences("id", Context.MODE_PRIVATE);
		deviceId = sp.getString("deviceId", "");
		imei = sp.getString("imei", "");

		sp = getSharedPreferences("regist", Activity.MODE_PRIVATE);
		final String uname = sp.getString("phone", ""); // 手机号码
		final String upwd = sp.getString("pwd", "");

		RequestQueue mQueue = Volley.newRequestQueue(getBaseContext());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.shop.example/YOUR_SHOP_ID/dzd/api?method=check.vip.user&ResultType=JSON",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						BaseResponse base = GsonTool.getGsonData(response,
								BaseResponse.class);

						if (base.code == 0) {
							// 获取到的所有数据
							LoginResponse login = GsonTool.getGsonData(
									response, LoginResponse.class);

							if (login.code == 0 && login != null) { // 密码和账号正确

								sp = getSharedPreferences("Login",
										Activity.MODE_PRIVATE);
								Editor editor = sp.edit();
								editor.putString("autologinurl",
										login.data.autologinurl);
								editor.putString("logouturl", login.data.logouturl);
								editor.putString("nickname", login.data.nickname);
								editor.putString("headerurl", login.data.headerurl);
								editor.putString("memberid", login.data.memberid);
								editor.putString("membercode", login.data.membercode);
								editor.putString("openid", login.data.openid);
								editor.putString("vs_id", login.data.vs_id);
								editor.putString("mid", login.data.mid);

								editor.putString("phone", uname);
								editor.putInt("needLogin", 1);
								editor.putBoolean("finish", true);
								editor.commit();

								Toast.makeText(LoginActivity.this, "正在跳转。。。。",
										Toast.LENGTH_SHORT).show();

								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								finish();
							} else {
								Toast.makeText(LoginActivity.this, "账户或密码错误",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A non-zero result code shows a registration-success toast instead of
							// a login error, and the user stays on this screen.
							Toast.makeText(LoginActivity.this, "注册成功",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, "网络连接失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			public Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", uname);
				map.put("pwd", upwd);
				map.put("unionid", unionid);
				map.put("alipushtoken", deviceId);
				map.put("imei", imei);

				return map;
			}

		};
		mQueue.add(stringRequest);
	}
	
}
