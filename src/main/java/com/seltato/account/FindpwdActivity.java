/*
 * Resets a forgotten password in three chained server steps, using a phone number, an SMS code and
 * a new password. The code button calls code(), which checks the phone locally, starts a 60-second
 * countdown that locks the button, and asks the server to send an SMS. The OK button calls
 * BtnOk(), which has the server check the code. Only a zero result from that check calls Result(),
 * which sends the new password and, on success, opens LoginActivity and closes this screen. Each
 * request builds its own Volley queue, and the shared TimeCount is cancelled in onDestroy.
 */
package com.seltato.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机找回密码界面
 * 
 */
public class FindpwdActivity extends Activity implements View.OnClickListener {

	private TextView mphone;
	private TextView mcode;
	private TextView codebtn;
	private TextView mpwd;
	private Context mContext = this;
	/**
	 * Countdown shared by code(), the SMS error listener and onDestroy; it keeps the code button
	 * locked between requests.
	 */
	private TimeCount time;
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "AnalyticsHome";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		// 60000 ms total with a 1000 ms tick, so the button label counts down once a second for
		// one minute.
		time = new TimeCount(60000, 1000);
		initView();
		initEvent();
	}

	private void initView() {
		mphone = (TextView) findViewById(R.id.findpwd_phone);
		// Phone-style keyboard for both the number and the numeric SMS code.
		mphone.setInputType(InputType.TYPE_CLASS_PHONE);
		mcode = (TextView) findViewById(R.id.findpwd_code);
		mcode.setInputType(InputType.TYPE_CLASS_PHONE);
		codebtn = (TextView) findViewById(R.id.findpwd_codebtn);
		mpwd = (TextView) findViewById(R.id.findpwd_pwd);
	}

	private void initEvent() {
		findViewById(R.id.findpwd_back).setOnClickListener(this);
		findViewById(R.id.findpwd_ok).setOnClickListener(this);
		codebtn.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks stop writing to the button after the activity is
		// destroyed.
		time.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.findpwd, menu);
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
		case R.id.findpwd_back:
			finish();
			break;
		case R.id.findpwd_codebtn:
			code();
			break;
		case R.id.findpwd_ok:
			BtnOk();
			break;

		default:
			break;
		}

	}

	/**
	 * An empty number shows one toast and a badly formed number another; only a valid number
	 * starts the timer and the request. The timer starts before any reply arrives, so the button
	 * stays locked while the request is pending.
	 */
	private void code() {
		final String phone = mphone.getText().toString().trim();
		if (phone.equals("")) {
			Toast.makeText(FindpwdActivity.this, "请输入手机号",
					Toast.LENGTH_SHORT).show();
		} else {
			if (isPhone(phone)) {
				time.start();
				RequestQueue mQueue = Volley
						.newRequestQueue(getBaseContext());
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST,
						"https://api.shop.example/YOUR_SHOP_ID/dzd/api?method=get.sms.code&ResultType=JSON",
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								BaseResponse base = GsonTool.getGsonData(
										response, BaseResponse.class);
								// Result code 0 means the SMS was sent; any other code is shown to
								// the user as a wrong phone number.
								if (base.code == 0) {
									Toast.makeText(FindpwdActivity.this,
											"验证码已发送，请注意查收！",
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(FindpwdActivity.this,
											"手机号输入错误",
											Toast.LENGTH_SHORT).show();

								}
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// cancel() stops the ticks but does not run onFinish(), so
								// onFinish() is called by hand to restore the label and make the
								// button clickable at once.
								time.cancel();
								time.onFinish();
								Toast.makeText(FindpwdActivity.this, "网络连接失败，请重试",
										Toast.LENGTH_SHORT).show();
							}
						}) {
					@Override
					public Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", phone);
						map.put("flag", "123456");
						map.put("content", "你的验证码是{code}");
						return map;
					}
				};
				mQueue.add(stringRequest);

			} else {
				Toast.makeText(FindpwdActivity.this, "号码格式不正确",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 13, 15, 17 or 18. For example, "13812345678"
	 * matches, while "14812345678" (wrong prefix) and "1381234567" (only 10 digits) do not. The
	 * pattern is compiled again on every call.
	 */
	private boolean isPhone(String inputText) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}

	/**
	 * Neither field is checked locally, so empty values go to the server, which decides. The
	 * password update in Result() runs only after this check succeeds.
	 */
	private void BtnOk() {
		final String phone = mphone.getText().toString().trim();
		final String code = mcode.getText().toString().trim();

		RequestQueue mQueue = Volley.newRequestQueue(getBaseContext());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.shop.example/YOUR_SHOP_ID/dzd/api?method=check.sms.code&ResultType=JSON",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("", "++++++++++response=" + response);
						BaseResponse base = GsonTool.getGsonData(response,
								BaseResponse.class);

						// Any non-zero code shows a prompt to enter the code or password; nothing
						// else happens.
						if (base.code == 0) {
							Result();
						} else {
							Toast.makeText(FindpwdActivity.this, "请输入验证码或密码",
									Toast.LENGTH_SHORT).show();

						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(FindpwdActivity.this, "网络连接失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			// Sends the same phone and flag values as the SMS request, plus the typed code.
			public Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				map.put("flag", "123456");
				map.put("code", code);
				return map;
			}
		};
		mQueue.add(stringRequest);

	}

	/**
	 * Reads the number and password when the verification reply arrives, not when OK was tapped,
	 * so edits made in between are the ones sent.
	 */
	private void Result() {
		final String phone = mphone.getText().toString().trim();
		final String pwd = mpwd.getText().toString().trim();

		RequestQueue mQueue = Volley.newRequestQueue(getBaseContext());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.shop.example/YOUR_SHOP_ID/dzd/api?method=update.vip.user.pwd&ResultType=JSON",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("", "++++++++++response=" + response);
						BaseResponse base = GsonTool.getGsonData(response,
								BaseResponse.class);

						// On success, opens the login screen and finishes this one, so Back does
						// not return to the reset form.
						if (base.code == 0) {
							Toast.makeText(FindpwdActivity.this, "找回密码成功",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(FindpwdActivity.this,
									LoginActivity.class));
							finish();
						} else {
							Toast.makeText(FindpwdActivity.this, "找回密码失败",
									Toast.LENGTH_SHORT).show();

						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(FindpwdActivity.this, "网络连接失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			public Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// The phone number is used as the username, and the old password is sent empty
				// alongside the checkOldPwd field.
				map.put("username", phone);
				map.put("pwd", "");
				map.put("newpwd", pwd);
				map.put("checkOldPwd", "flase");
				return map;
			}
		};
		mQueue.add(stringRequest);

	}

	/**
	 * CountDownTimer created in onCreate, so its callbacks run on the main thread and can touch
	 * the button directly.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codebtn.setClickable(false);
			// Integer division truncates the remaining time; for example, 45300 ms left shows "45
			// s".
			codebtn.setText(millisUntilFinished / 1000 + " s");

		}

		@Override
		public void onFinish() {
			codebtn.setText("获取验证码");
			codebtn.setClickable(true);
		}
	}

}
