/*
 * Shows a poster for a mall good in a full-screen popup anchored at the bottom: a square product
 * image, name, price and a QR code for a share link that carries the store goods id. The poster
 * layout can be saved as a JPEG and added to the media store. The window is kept in a static field
 * so the static close can reach it, and the dismiss listener sets it back to null. The share
 * link's base depends on which server environment ApiClient currently points at.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.MallGoodsDetail;

import java.io.File;

import app.net.ApiClient;
import app.net.ServerEnvironment;
import app.util3.BitmapUtils;
import app.util3.ImageUtils;
import app.util3.ListUtils;
import app.util3.NetworkUtils;
import app.util3.QrCodeEncoder;

public class SharePosterPopup {
    /**
     * Each call to show replaces it, and it is null again once the window is dismissed.
     */
    public static PopupWindow popupWindow;

    public static void close() {
        popupWindow.dismiss();
    }

    public static void show(final Activity activity, View parentView, final MallGoodsDetail goods) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(com.jalvonex.supercarstore.R.layout.pop_mall_goods_share, null);
        // Created focusable so the root view's key listener receives back.
        popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupWindow.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        // 监听返回事件
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // 设置popupWindow的消失事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the static field lets the listeners see that no window is open.
                popupWindow = null;
            }
        });

        // 监听点击事件
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        RemoteImageView goodsImageView = (RemoteImageView) popupView.findViewById(com.jalvonex.supercarstore.R.id.goods_image_view);
        TextView goodNameView = (TextView) popupView.findViewById(com.jalvonex.supercarstore.R.id.tv_name_2);
        ImageView qrCodeView = (ImageView) popupView.findViewById(com.jalvonex.supercarstore.R.id.qr_code_view);
        ImageView closeView = (ImageView) popupView.findViewById(com.jalvonex.supercarstore.R.id.close_view);
        TextView priceView = (TextView) popupView.findViewById(com.jalvonex.supercarstore.R.id.price_view_2);
        Button saveButton = (Button) popupView.findViewById(com.jalvonex.supercarstore.R.id.btn_save);
        final LinearLayout posterLayout = (LinearLayout) popupView.findViewById(com.jalvonex.supercarstore.R.id.container_2);
        // ll_root comes from the imported R class; the other ids come from the app's own R.
        LinearLayout llPopupAnim = (LinearLayout) popupView.findViewById(R.id.ll_root);

        // 设置商品的显示图片为方阵
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) goodsImageView.getLayoutParams();
        // Side length is screen width minus 50dp: if screenWidth gives 1080 and dipToPx(50) gives
        // 150, the image is 930 by 930.
        int width = NetworkUtils.screenWidth(activity) - NetworkUtils.dipToPx(activity, 50.0F);
        layoutParams.width = width;
        layoutParams.height = width;
        goodsImageView.setLayoutParams(layoutParams);

        // With null goods, image, name, price and QR code keep the layout defaults; only the first
        // loop picture is used.
        if (goods != null) {
            if (!ListUtils.isEmpty(goods.loopPictures)) {
                goodsImageView.loadUrl(goods.loopPictures.get(0));
            }
            priceView.setText("¥" + goods.price);
            goodNameView.setText(goods.goodsName);
            String baseUrl = ApiClient.getBaseUrl();
            String superStoreUrl = "http://web-car.shop.example/html/superMarket/#/share?shopWeb=superCarStoreWeb";
            // The production base URL, or any base URL not matched below, keeps the default link;
            // Test2 and Test each use their own host.
            if (!ServerEnvironment.Produce.url.equals(baseUrl)) {
                if (ServerEnvironment.Test2.url.equals(baseUrl)) {
                    superStoreUrl = "http://pre-car.shop.example/html/superMarket/#/share?shopWeb=superCarStoreWeb";
                } else if (ServerEnvironment.Test.url.equals(baseUrl)) {
                    superStoreUrl = "http://test-car.shop.example/html/superMarket/#/share?shopWeb=superCarStoreWeb";
                }
            }
            // The QR code holds the link plus the goodsId parameter and is drawn 99dp square.
            Bitmap mBitmap = QrCodeEncoder.encodeQrCode(superStoreUrl + "&goodsId=" + goods.storeGoodsId, NetworkUtils.dipToPx(activity, 99.0F), NetworkUtils.dipToPx(activity, 99.0F));
            qrCodeView.setImageBitmap(mBitmap);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before the bitmap is drawn and written. The toast reports the
                // result of the save.
                close();
                try {
                    // Only the poster container is drawn to the bitmap, not the whole popup.
                    Bitmap bitmap2 = BitmapUtils.viewToBitmap(posterLayout);
                    String fileName = System.currentTimeMillis() + ".jpg";
                    // Saved at quality 100 under ImageUtils.imageSavePath, named by the current
                    // millisecond time.
                    String path = BitmapUtils.saveBitmap(ImageUtils.imageSavePath, fileName, bitmap2, 100);
                    File file = path == null ? null : new File(path);
                    // A null path, or a path that is not a file, counts as a failure, and the
                    // gallery step is skipped.
                    if (file == null || !file.isFile()) {
                        Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    saveToGallery(activity, file);
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView dismiss = (TextView) popupView.findViewById(com.jalvonex.supercarstore.R.id.tv);
        Animation translateAnimation = AnimationUtils.loadAnimation(activity, com.jalvonex.supercarstore.R.anim.popup_slide_in_from_bottom);
        Animation fadeAnimation = AnimationUtils.loadAnimation(activity, com.jalvonex.supercarstore.R.anim.popup_fade_in);
        llPopupAnim.setAnimation(translateAnimation);
        // The container slides in and the tv view fades in when first drawn after showAtLocation.
        dismiss.setAnimation(fadeAnimation);

        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    // 保存图片到相册
    private static void saveToGallery(Activity activity, File file) {
        // Exceptions are not caught here; they reach the catch in the save handler.
        final ContentResolver localContentResolver = activity.getContentResolver();
        // 插入数据库，这样其他程序才知道添加了图片并显示
        MediaStore.Images.Media.insertImage(localContentResolver, BitmapFactory.decodeFile(file.getAbsolutePath()), file.getName(),
                null);
        // The scan broadcast for the file URI asks the media scanner to index the saved file as
        // well as the inserted image.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }
}
