/*
 * Activity that acts as the open SDK's event handler; both onReq and onResp are empty, so incoming
 * requests and responses are ignored.
 */
package com.jalvonex.supercarstore.sharesdk.newsharesdk;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryBackActivity extends Activity  implements IWXAPIEventHandler {

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

}
