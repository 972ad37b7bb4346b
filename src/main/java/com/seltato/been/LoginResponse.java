/*
 * Gson target for a login reply: the common code plus a data object whose string fields keep the
 * JSON key names.
 */
package com.seltato.been;

/**
 * 登录接口(check.vip.user)返回的数据
 */
public class LoginResponse extends BaseResponse {
	public Data data;

	public static class Data {
		public String autologinurl, logouturl, nickname, headerurl, memberid,
				membercode, dccucode, openid, vs_id, mid;
	}
}
