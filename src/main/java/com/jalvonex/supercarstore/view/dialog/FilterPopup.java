/*
 * Shows a popup sized to match its parent below an anchor view, with four option views whose taps
 * reach a listener as one of the codes "10", "7", "5" or "1". highlightOption colours the view for
 * the given code blue and the other three grey, both when the popup opens and when a caller
 * invokes it while the popup is up. Tapping an option reports its code and closes the popup, and
 * the back key or a touch reaching the root view closes it without reporting.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

/**
 * @Description: 筛选弹窗
 */
public class FilterPopup {

    /**
     * All state is static, and each showPopup call overwrites it, so only the latest popup is
     * tracked; its dismissal clears it. highlightOption needs a popup that is showing; otherwise
     * these fields are null.
     */
    private static Activity activity;
    private static TextView oneYearText;
    private static TextView oneDayText;
    private static TextView oneMonthText;
    private static TextView oneWeekText;

    /**
     * Receives the code of the tapped option: "10", "7", "5" or "1".
     */
    public interface OptionListener {
        void onOptionSelected(String option);
    }

    /**
     * Each of the four codes turns its own view blue and the other three grey; for example "7"
     * highlights oneWeekText. Any other value, null included, leaves the colours as they are.
     */
    public static void highlightOption(String option){
        if ("10".equals(option)) {
            oneYearText.setTextColor(activity.getResources().getColor(R.color.color_blue));
            oneWeekText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneMonthText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneDayText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
        } else if ("7".equals(option)) {
            oneYearText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneWeekText.setTextColor(activity.getResources().getColor(R.color.color_blue));
            oneMonthText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneDayText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
        } else if ("5".equals(option)) {
            oneYearText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneWeekText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneMonthText.setTextColor(activity.getResources().getColor(R.color.color_blue));
            oneDayText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
        } else if ("1".equals(option)) {
            oneYearText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneWeekText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneMonthText.setTextColor(activity.getResources().getColor(R.color.common_color_grey_848E9D));
            oneDayText.setTextColor(activity.getResources().getColor(R.color.color_blue));
        }
    }

    public static void showPopup(Activity activity, View anchorView, OptionListener listener, String option) {
        // Set before highlightOption runs, as it reads colours through this activity.
        FilterPopup.activity = activity;
        // 加载 PopupWindow 中的布局文件
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // 加载弹出窗口的布局
        View popupView = inflater.inflate(R.layout.popup_outstore_condition, null);
        // 创建一个 PopupWindow 对象
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A focusable window plus touch-mode focus on the root view let the root receive key
        // events, which the back-key listener below relies on.
        popupWindow.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        // 为弹出的 PopupWindow 添加返回键和触摸事件监听
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key closes a showing popup and is consumed; any other key, or back with
                // no popup showing, returns false for normal handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // A touch that reaches the root view itself closes the popup; returning false leaves the
        // event unconsumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // The static views and activity are let go once this popup closes, unless a later one
        // has taken their place.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The reference comparison works because findViewById returns the same view object
                // that showPopup stored for this popup.
                if (oneYearText == popupView.findViewById(R.id.one_year_text)) {
                    FilterPopup.activity = null;
                    oneYearText = oneWeekText = oneMonthText = oneDayText = null;
                }
            }
        });
        // 获取弹出窗口的子视图
        oneYearText = popupView.findViewById(R.id.one_year_text);
        // The fields are assigned after the dismiss listener is set, but that listener only reads
        // them once the popup closes.
        oneWeekText = popupView.findViewById(R.id.one_week_text);
        oneMonthText = popupView.findViewById(R.id.one_month_text);
        oneDayText = popupView.findViewById(R.id.one_day_text);

        // Runs only after all four views are looked up, since highlightOption dereferences each of
        // them.
        highlightOption(option);
        // 设置选项点击事件监听器
        oneYearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a tap does nothing, not even closing the popup.
                if (listener != null) {
                    listener.onOptionSelected("10");
                    popupWindow.dismiss();
                }
            }
        });
        oneWeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected("7");
                    popupWindow.dismiss();
                }
            }
        });
        oneMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected("5");
                    popupWindow.dismiss();
                }
            }
        });
        oneDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected("1");
                    popupWindow.dismiss();
                }
            }
        });
        // Zero offsets place the popup directly below the anchor; it is shown last, after every
        // listener is attached.
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }
}
