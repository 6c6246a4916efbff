/*
 * Shares a webpage link card through the WeChat OpenSDK as a ShareTarget. The constructor creates
 * and registers the API client that shareWebpage and isAvailable both use, so neither can work
 * before initApi has run. shareWebpage builds the message, shrinks the icon resource to a PNG
 * thumbnail, and sends it to a chat or to the timeline.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import app.events.ShareTarget;

public class WeChatShareHelper implements ShareTarget {
    private IWXAPI api;
    private Activity activity;

    public WeChatShareHelper(Activity activity){
        this.activity = activity;
        initApi();
    }

    /**
     * Encodes as PNG, where the quality argument has no effect, and can then recycle the bitmap.
     * With recycle true the caller must not use that bitmap again.
     */
    public static byte[] compressToPng(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        if (recycle)
            bmp.recycle();
        byte[] bs = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * Returns "webpage" followed by the current millisecond clock, so requests sent in different
     * milliseconds get different ids.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void shareWebpage(String title, String description, int iconRes, String url, boolean timeline) {
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            Bitmap rawBitmap = BitmapFactory.decodeResource(activity.getResources(), iconRes);
            Bitmap iconBitmap = Bitmap.createScaledBitmap(rawBitmap, 100, 100, true);
            // createScaledBitmap can return the source itself when no scaling is needed, so
            // recycling the source in that case would also free the thumbnail.
            if (iconBitmap != rawBitmap)
                rawBitmap.recycle();
            msg.thumbData = compressToPng(iconBitmap, true);
            msg.mediaObject = webpage;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // When timeline is false the message goes to a chat session; when it is true, to the
            // timeline.
            req.scene = (!timeline) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } catch (Exception e) {
            // Any failure is only printed, and nothing is returned to signal it.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

    public void initApi() {
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
