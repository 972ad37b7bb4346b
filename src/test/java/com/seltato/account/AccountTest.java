/*
 * Drives the login, sign-up, password-recovery and WeChat flows against the stub server. Accounts
 * are created directly through StubServer.call. WeChat's answer is an intent carrying a SendAuth
 * reply's extras, so no WeChat client is needed. Each test clicks buttons, waits for toasts or the
 * next started activity, and checks the preferences or server state the flow leaves behind.
 */
package com.seltato.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.seltato.ShopCase;
import com.seltato.main.MainActivity;
import com.seltato.shengshengba.R;
import com.seltato.shengshengba.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

public class AccountTest extends ShopCase {

	/**
	 * Creates an account on the stub server; an empty unionid means an account not bound to
	 * WeChat.
	 */
	static void register(String phone, String pwd, String unionid) {
		StubServer.call("add.vip.user", Map.of("username", phone, "pwd", pwd, "unionid", unionid), "");
	}

	static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Command type 1 is a SendAuth reply; errCode 0 means success and -2 means the user cancelled,
	 * which WXEntryActivity turns into its cancel toast.
	 */
	static Intent wechatAnswer(int errCode, String code) {
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", errCode)
				.putExtra("_wxapi_sendauth_resp_token", code);
	}

	@Test
	public void loginWithRegisteredPhoneOpensMain() throws Exception {
		register("13800000001", "secret", "");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_pwd, "secret");
		login.findViewById(R.id.login_OK).performClick();
		awaitStarted(MainActivity.class);
		// needLogin 1 is the flag MainActivity checks before it skips the redirect to login.
		assertEquals(1, prefs("Login").getInt("needLogin", 0));
		assertTrue(prefs("Login").getString("autologinurl", "").startsWith("http://api.shop.example/"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		register("13800000002", "secret", "");
		LoginActivity login = open(LoginActivity.class);
		// Empty fields are refused before any request, so the toast can be read at once without
		// waiting.
		login.findViewById(R.id.login_OK).performClick();
		assertEquals("账户或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone, "13800000002");
		type(login, R.id.login_pwd, "wrong");
		login.findViewById(R.id.login_OK).performClick();
		awaitToast("用户名或密码错误");
		// With the server down the same click fails at the network level, and needLogin keeps its
		// default 0.
		StubServer.down = true;
		login.findViewById(R.id.login_OK).performClick();
		awaitToast("网络连接失败，请重试");
		assertEquals(0, prefs("Login").getInt("needLogin", 0));
	}

	@Test
	public void registerEndsLoggedIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_regist).performClick();
		RegistActivity regist = open(RegistActivity.class, awaitStarted(RegistActivity.class));
		type(regist, R.id.regist_phone, "13800000003");
		type(regist, R.id.regist_pwd, "secret");
		regist.findViewById(R.id.regist_OK).performClick();
		awaitStarted(MainActivity.class);
		// After sign-up, the registered phone ends up in the "Login" preferences through the
		// automatic login.
		assertEquals("13800000003", prefs("Login").getString("phone", ""));
		assertEquals(1, prefs("Login").getInt("needLogin", 0));
	}

	@Test
	public void findPasswordWithTheSentCodeChangesIt() throws Exception {
		register("13800000004", "old", "");
		FindpwdActivity find = open(FindpwdActivity.class);
		// A five-digit number is refused locally, before any code request is sent.
		type(find, R.id.findpwd_phone, "12345");
		find.findViewById(R.id.findpwd_codebtn).performClick();
		assertEquals("号码格式不正确", ShadowToast.getTextOfLatestToast());

		type(find, R.id.findpwd_phone, "13800000004");
		StubServer.down = true;
		find.findViewById(R.id.findpwd_codebtn).performClick();
		awaitToast("网络连接失败，请重试");
		// After the failed request, the button shows its initial label again rather than a
		// countdown.
		assertEquals("获取验证码", ((TextView) find.findViewById(R.id.findpwd_codebtn)).getText().toString());
		StubServer.down = false;
		find.findViewById(R.id.findpwd_codebtn).performClick();
		awaitToast("验证码已发送，请注意查收！");
		type(find, R.id.findpwd_code, "wrong");
		type(find, R.id.findpwd_pwd, "new");
		find.findViewById(R.id.findpwd_ok).performClick();
		awaitToast("请输入验证码或密码");

		// The stub keeps the code it sent for each phone, so the test can type the right one.
		type(find, R.id.findpwd_code, StubServer.smsCodes.get("13800000004"));
		find.findViewById(R.id.findpwd_ok).performClick();
		awaitStarted(LoginActivity.class);
		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
		// Asks the server directly that the new password now passes check.vip.user with code 0.
		assertEquals(0, StubServer.call("check.vip.user", Map.of("username", "13800000004", "pwd", "new"), "").get("code"));
	}

	@Test
	public void wechatAnswerOpensRegisterForNewUnionidAndMainForKnownOne() throws Exception {
		open(LoginActivity.class).findViewById(R.id.login_weixin).performClick();
		// The unionid for this code belongs to no account yet, so the flow continues to
		// WXregistActivity.
		open(WXEntryActivity.class, wechatAnswer(0, "code-5"));
		awaitStarted(WXregistActivity.class);
		assertEquals("code-5", LoginActivity.WX_CODE);
		String unionid = prefs("weixin").getString("unionid", "");
		assertEquals(28, unionid.length());

		// Once that unionid is bound to an account, the same answer opens MainActivity instead.
		register("13800000005", "secret", unionid);
		open(WXEntryActivity.class, wechatAnswer(0, "code-5"));
		awaitStarted(MainActivity.class);
	}

	@Test
	public void wechatCancelShowsToastAndCloses() {
		open(LoginActivity.class).findViewById(R.id.login_weixin).performClick();
		// The cancel reply finishes the activity during setup, so isFinishing is already true.
		assertTrue(open(WXEntryActivity.class, wechatAnswer(-2, "")).isFinishing());
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatRegisterEndsLoggedInWithUnionid() throws Exception {
		open(LoginActivity.class);
		// LoginActivity is opened first so that LoginActivity.loginActivity, which the sign-up
		// success path calls, is available.
		prefs("weixin").edit().putString("unionid", "oWechatRegisterTest000000000").commit();
		WXregistActivity regist = open(WXregistActivity.class);
		type(regist, R.id.regist_phone, "13800000006");
		type(regist, R.id.regist_pwd, "secret");
		regist.findViewById(R.id.regist_OK).performClick();
		awaitStarted(MainActivity.class);
		// The stub records which phone the unionid was bound to, which shows that WXregistActivity
		// sent it.
		assertEquals("13800000006", StubServer.unionids.get("oWechatRegisterTest000000000"));
		assertEquals(1, prefs("Login").getInt("needLogin", 0));
	}
}
