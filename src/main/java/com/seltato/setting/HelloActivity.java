/*
 * Welcome screen whose single start button opens MainActivity and finishes itself, so Back from
 * the main screen does not return here. MainActivity then decides whether login is still needed.
 */
package com.seltato.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seltato.main.MainActivity;
import com.seltato.shengshengba.R;

/**
 * 首次启动的欢迎界面
 */
public class HelloActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello);
		initEvent();
	}

	private void initEvent() {
		findViewById(R.id.hello_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hello_start:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
}
