/*
 * Phone sign-up that also sends the WeChat unionid saved by WXEntryActivity, or an empty string
 * when none is stored.
 */
package com.seltato.account;

import android.app.Activity;

/**
 * 微信注册界面：未注册的微信用户绑定手机号和密码
 */
public class WXregistActivity extends RegistActivity {

	@Override
	protected String unionid() {
		return getSharedPreferences("weixin", Activity.MODE_PRIVATE).getString("unionid", "");
	}
}
