/*
 * Wraps the WeChat open SDK API, created with the configured app id. share builds a web-page
 * message from a title, a description and a thumbnail taken from a drawable resource, and sends it
 * either to a chat or to the moments. isAvailable lets a caller check that WeChat is installed
 * before sharing.
 */
package sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.WeChatConfig;
import share.ShareSheet;

/**
 * Shares a web page through WeChat, to a chat or to the moments.
 */
public class ShareClient {
    private final Context context;
    private final IWXAPI api;

    public ShareClient(Context context) {
        this.context = context;
        this.api = WXAPIFactory.createWXAPI(context, WeChatConfig.APP_ID);
    }

    /** True when WeChat is installed to take the share. */
    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

    public void share(String title, String description, int iconRes, String url, boolean toTimeline) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        // decodeResource returns null for a resource it cannot decode as a bitmap, such as a
        // vector drawable; the message is then sent without a thumbnail.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconRes);
        if (icon != null) {
            message.setThumbImage(icon);
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The id is "webpage" followed by the current millisecond clock, so requests made in
        // different milliseconds get different transactions.
        request.transaction = ShareSheet.buildTransaction("webpage");
        request.message = message;
        // true sends to the moments; false sends to a single chat.
        request.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(request);
    }
}
