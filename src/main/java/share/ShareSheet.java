package share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.events.Dispatcher;

/**
 * The share sheet: a panel at the bottom of the screen offering a WeChat chat or the moments.
 * Tapping a target closes the panel and runs its action; the caller's action sends the request.
 */
public class ShareSheet {
    private final Activity activity;
    private Dispatcher sessionListener;
    private Dispatcher timelineListener;
    private PopupWindow popup;

    public ShareSheet(Activity activity) {
        this.activity = activity;
    }

    /** A transaction id for a WeChat request: the type followed by the current time. */
    public static String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void setSessionListener(Dispatcher listener) {
        sessionListener = listener;
    }

    public void setTimelineListener(Dispatcher listener) {
        timelineListener = listener;
    }

    /** Shows the panel at the bottom of the screen over the view with the given id. */
    public void show(int anchorId) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.addView(option("微信好友", sessionListener));
        panel.addView(option("朋友圈", timelineListener));
        panel.addView(option("取消", null));
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        View anchor = activity.findViewById(anchorId);
        popup.showAtLocation(anchor != null ? anchor : activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private TextView option(String text, final Dispatcher action) {
        TextView option = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        option.setPadding(padding, padding, padding, padding);
        option.setGravity(Gravity.CENTER);
        option.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        option.setText(text);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (action != null) {
                    action.dispatch();
                }
            }
        });
        return option;
    }
}
