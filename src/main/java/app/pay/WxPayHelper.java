/*
 * Builds a PayReq from a server-issued WXPayResult and sends it through IWXAPI, or shows a retry
 * toast when the result is null. Each call creates and registers a new IWXAPI with
 * WxConstants.APP_ID before sending, while the request's own appId comes from the result.
 */
package app.pay;

import android.content.Context;
import android.widget.Toast;

import com.jalvonex.supercarstore.model.WXPayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.WxConstants;

public class WxPayHelper {

	public static void sendPayRequest(Context context, WXPayResult result){
		if (result == null){
			Toast.makeText(context, "发起支付失败，请重试" , Toast.LENGTH_SHORT).show();
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(context ,WxConstants.APP_ID, true);
		api.registerApp(WxConstants.APP_ID);
		PayReq req = new PayReq();
		req.appId = result.appId;
		req.partnerId = result.partnerId;
		req.prepayId = result.prepayId;
		req.nonceStr = result.nonceStr;
		req.timeStamp = result.timestamp;
		req.packageValue = result.packageName;
		req.sign = result.sign;
		api.sendReq(req);
	}
}
