/*
 * Shows caller details for phone calls. When any broadcast other than an outgoing call arrives, it
 * registers one call-state listener that starts FloatPhoneViewService with type 1 and the number
 * on ringing, and with type 2 on idle. Separately, check and requestClientDetail look up a client
 * by phone number with ClientByPhoneTask. On a successful result, showPopupWindow puts a client
 * card in an overlay window at the top of the screen. All state is held in static fields shared by
 * every receiver instance: the listener, the window manager and current card, the last number, the
 * expand flag and the request-in-flight flag.
 */
package com.jalvonex.supercarstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.FloatPhoneViewService;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.List;

import app.task2.ClientByPhoneTask;

import app.util3.Logger;
import app.util3.NetworkUtils;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneStatReceiver";
    /**
     * True from the moment a card is built until its close button is pressed; check reads it to
     * skip a repeat lookup for a number whose card is still expanded.
     */
    private static Boolean isExpand = false;
    private static WindowManager windowManager;
    private static View contentView;
    /**
     * Number most recently passed to check; a change of number always triggers a new lookup.
     */
    private static String lastIncomingNumber;
    private static LinearLayout ll_content;
    /**
     * Set and cleared by the lookup task's callbacks so that only one lookup runs at a time.
     */
    private static boolean isRequestRunning;
    /**
     * Non-null once registration has happened; onReceive uses it to register only one listener per
     * process.
     */
    private static PhoneStateListener phoneStateListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Outgoing-call broadcasts do nothing here; every other action goes on to listener
        // registration.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without this return, each later broadcast would add another listener, and every
            // ringing state would start the service once per listener.
            if (phoneStateListener != null) {
                return;
            }
            phoneStateListener = new PhoneStateListener() {

                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            dismiss(context);
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            // Answering the call sends nothing, so whatever the service shows
                            // stays up until the state returns to idle.
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            startFloatPhoneViewService(context, incomingNumber);
                            break;
                    }
                }
            };
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * 启动来点浮层
     */
    public static void startFloatPhoneViewService(Context context, String incomingNumber) {
        // The service is started only when isFloatViewBlocked returns false.
        if(!NetworkUtils.isFloatViewBlocked(context)) {
            Intent intent = new Intent(context.getApplicationContext(), FloatPhoneViewService.class);
            intent.putExtra("incomingNumber", incomingNumber);
            // The same service handles both showing and closing; type 1 here and type 2 in dismiss
            // tell it which.
            intent.putExtra("type", 1);
            // Failures from startService are logged and dropped so the call-state callback is not
            // broken by them.
            try {
                context.getApplicationContext().startService(intent);
            } catch (Exception e) {
                Logger.debug(TAG, " ctx.getApplicationContext().startService 启动服务异常");
            }
        }
    }

    /**
     * 关闭来点浮层
     */
    public static void dismiss(Context context) {
        // Unlike the show path, this is not gated by isFloatViewBlocked.
        Intent intent = new Intent(context.getApplicationContext(), FloatPhoneViewService.class);
        intent.putExtra("type", 2);
        try {
            context.getApplicationContext().startService(intent);
        } catch (Exception e) {
            Logger.debug(TAG, " ctx.getApplicationContext().startService 启动服务异常");
        }
    }

    /**
     * Example: first check("A") stores A and fetches; check("A") again does nothing while the card
     * is expanded, but fetches after it is closed; check("B") then stores B and fetches.
     */
    public void check(final Context myselfContext, String incomingNumber) {
        if (lastIncomingNumber == null) {
            lastIncomingNumber = incomingNumber;
            requestClientDetail(myselfContext, incomingNumber);
        } else if (lastIncomingNumber.equals(incomingNumber)) {
            if (!isExpand) {
                requestClientDetail(myselfContext, incomingNumber);
            }
        } else if (!lastIncomingNumber.equals(incomingNumber)) {
            lastIncomingNumber = incomingNumber;
            requestClientDetail(myselfContext, incomingNumber);
        }
    }

    private void requestClientDetail(final Context myselfContext, String incomingNumber) {
        // A second lookup while one is in flight is dropped, not queued.
        if (isRequestRunning) {
            return;
        }
        ClientByPhoneTask task = new ClientByPhoneTask(myselfContext, new TaskListener<ResponseResult<Client>>() {
            @Override
            public void onPreExecute() {
                PhoneStateReceiver.setRequestRunning(true);
            }

            @Override
            public void onProgressUpdate(String... progresses) {

            }

            @Override
            public void onPostExecute(ResponseResult<Client> result) {
                // Cleared before the result is inspected, so a failed or empty response does not
                // block later lookups.
                PhoneStateReceiver.setRequestRunning(false);

                String errorInfo = myselfContext.getString(R.string.task_error_info);
                // The card is shown only for a non-null, successful result with a client; any
                // other outcome shows nothing.
                if (result != null && result.success && result.resultObject != null) {
                    PhoneStateReceiver.showPopupWindow(myselfContext, result.resultObject);
                }
            }
        });
        task.execute(incomingNumber);
    }

    public static void showPopupWindow(final Context context, Client client) {
        // Created lazily from the application context and kept for all later cards.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // The previous card is detached first so that at most one card is attached through this
        // field.
        if (contentView != null) {
            windowManager.removeView(contentView);
        }
        contentView = getContentView(context, client);

        windowManager.addView(contentView, getLayoutParams());
    }

    private static WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams window = new WindowManager.LayoutParams();
        window.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 系统提示类型,重要
        // Not focusable, so key input stays with the windows behind the overlay.
        window.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.format = PixelFormat.TRANSLUCENT;
        // A full-width strip pinned to the top centre, as tall as its content.
        window.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        return window;
    }

    private static View getContentView(final Context context, Client client) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_receiver_call_phone, null);
        // Kept statically so dismissDialog can hide the body of the most recently built card.
        ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
        ll_content.setVisibility(View.VISIBLE);
        PhoneStateReceiver.isExpand = true;

        RoundedImageView headIconImageView = (RoundedImageView) contentView.findViewById(R.id.img_headIcon);
        // The bundled logo shows first and is replaced by the URL image only when headicon is
        // non-empty.
        headIconImageView.showResource(R.drawable.topimagelogo);
        if (!TextUtils.isEmpty(client.headicon)) {
            headIconImageView.loadUrl(client.headicon);
        }

        ImageView img_close = (ImageView) contentView.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        ImageView img_genderFlag = (ImageView) contentView.findViewById(R.id.img_genderFlag);
        // Only an option value of "1" gets the male icon; a null option or any other value gets
        // the female icon.
        if (client.genderOption != null && "1".equals(client.genderOption.value)) {
            img_genderFlag.setImageResource(R.drawable.icon_man);
        } else {
            img_genderFlag.setImageResource(R.drawable.icon_female);
        }
        TextView tv_clientName = (TextView) contentView.findViewById(R.id.tv_clientName);
        tv_clientName.setText(client.clientName);
        TextView tv_clientLevel = (TextView) contentView.findViewById(R.id.tv_clientLevel);
        if (client.clientLevelOption != null) {
            tv_clientLevel.setText(client.clientLevelOption.desc);
        }
        TextView tv_clientPhone = (TextView) contentView.findViewById(R.id.tv_clientPhone);
        tv_clientPhone.setText(client.clientPhone);

        LinearLayout ll_cars = (LinearLayout) contentView.findViewById(R.id.ll_cars);
        // Cleared before the cars are added.
        ll_cars.removeAllViews();

        List<CarInfo> cars = client.cars;
        if (cars != null && cars.size() > 0) {
            for (CarInfo carInfo : cars) {
                addCarItem(context, ll_cars, carInfo);
            }
        }

        TextView tv_clientRemark = (TextView) contentView.findViewById(R.id.tv_clientRemark);
        // The remark row, with its label prefix, appears only for a non-empty remark; otherwise it
        // is removed from the layout.
        if (client.clientRemark != null && client.clientRemark.length() > 0) {
            tv_clientRemark.setText("备注：" + client.clientRemark);
            tv_clientRemark.setVisibility(View.VISIBLE);
        } else {
            tv_clientRemark.setVisibility(View.GONE);
        }

        return contentView;
    }

    /**
     * Adds one row per car and tags it with its CarInfo.
     */
    private static void addCarItem(Context context, LinearLayout layout, final CarInfo carInfo) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_car, null);
        item.setTag(carInfo);
        TextView tv_customerLicense = (TextView) item.findViewById(R.id.tv_customerLicense);
        TextView tv_brandDetail = (TextView) item.findViewById(R.id.tv_brandDetail);
        tv_customerLicense.setText(carInfo.carNumber);

        ModelDetail modelDetail = carInfo.modelDetail;
        // The model description is preferred, then the type text; with neither, the row keeps its
        // inflated default text.
        if (modelDetail != null) {
            tv_brandDetail.setText(modelDetail.description);
        } else if (!TextUtils.isEmpty(carInfo.type)) {
            tv_brandDetail.setText(carInfo.type);
        }

        layout.addView(item);
    }

    /**
     * Hides only the card body; the overlay window stays attached, and clearing isExpand lets the
     * next check for the same number fetch again.
     */
    private static void dismissDialog() {
        if (ll_content != null) {
            ll_content.setVisibility(View.GONE);
        }
        PhoneStateReceiver.isExpand = false;
    }

    /**
     * Package-private so the task callbacks in requestClientDetail can update the shared in-flight
     * flag.
     */
    static void setRequestRunning(boolean isRequestRunning) {
        PhoneStateReceiver.isRequestRunning = isRequestRunning;
    }

    public static void onCloseClicked() {
        dismissDialog();
    }
}
