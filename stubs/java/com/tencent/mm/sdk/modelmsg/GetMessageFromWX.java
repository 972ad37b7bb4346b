// Stand-in for the WeChat SDK's request from the WeChat app, read from the intent's extras.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class GetMessageFromWX {
	public static class Req extends BaseReq {
		public Req(Bundle bundle) {
			transaction = bundle == null ? null : bundle.getString("_wxapi_basereq_transaction");
		}

		@Override
		public int getType() {
			return 3;
		}
	}
}
