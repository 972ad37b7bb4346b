// Stand-in for the WeChat SDK's factory. No WeChat app exists here: sendReq logs the request and
// returns false; handleIntent reads the auth answer the WeChat app puts on the intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				String text = "type=" + req.getType();
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req send = (SendMessageToWX.Req) req;
					text += " scene=" + send.scene + " title=" + send.message.title
							+ " url=" + send.message.mediaObject.webpageUrl;
				}
				Log.i("WXAPI", text);
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra("_wxapi_command_type", 0) != SendAuth.TYPE) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
				resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
