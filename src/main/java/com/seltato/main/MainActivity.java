/*
 * Main screen. Unless the "Login" preferences hold needLogin equal to 1, it starts LoginActivity
 * and finishes without inflating any layout. Otherwise it shows the main layout, whose share
 * button opens SelectPicPopupWindow.
 */
package com.seltato.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seltato.account.LoginActivity;
import com.seltato.shengshengba.R;

/**
 * 主界面：未登录时跳转到登录界面，登录后显示商城页面(ContentFragment)和分享按钮
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key defaults to 0, so a fresh install is always sent to login first.
		if (getSharedPreferences("Login", Activity.MODE_PRIVATE).getInt("needLogin", 0) != 1) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		initEvent();
	}

	private void initEvent() {
		findViewById(R.id.main_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_share:
			startActivity(new Intent(this, SelectPicPopupWindow.class));
			break;

		default:
			break;
		}
	}
}
