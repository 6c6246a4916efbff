/*
 * Receives the result that the WeChat SDK sends back after a share. On creation, and on any later
 * intent delivered to the running activity, the intent is handed to an IWXAPI built with the
 * configured app id. The SDK then calls back into onReq or onResp. onResp turns the response's
 * error code into a long toast and closes the activity at once.
 */
package com.jalvonex.supercarstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.WxConstants;

/**
 * @describe 微信分享返回handler
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that getIntent returns the latest one, and it is then passed
        // to the SDK for dispatch.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        new StringBuilder().append("@@...scs分享返回...resp type  = ").append(resp.getType());
        int result = 0;
        // Only success, user cancel and auth denied get their own message; every other code falls
        // back to the unknown-error string.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        // The activity is closed right after the toast, because it only exists to receive this
        // callback.
        finish();
    }
}
