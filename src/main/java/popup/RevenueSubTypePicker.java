/*
 * Builds a scrollable list in code: a "全部" row, then the income sub-types under a 收入 heading and
 * the expense ones under 支出. A section is left out, heading included, when its list is null or
 * empty. Each row is a TextView whose click dismisses the popup and hands its sub-type to the
 * listener, or null for "全部"; the row matching the current pick is drawn green. The rows are built
 * after the PopupWindow because each click handler holds that window in order to dismiss it.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;

import java.util.List;

/**
 * Picks the sub-type the income/expense board is filtered by: "全部" (null) or one sub-type, listed
 * under 收入 and 支出. The current pick is marked.
 */
public class RevenueSubTypePicker {

    public interface OnSubTypeSelectedListener {
        void onSubTypeSelected(FindRevenueSubTypeDetail type);
    }

    public static void show(Activity activity, View anchor, FindRevenueSubTypeDetail selected,
                            final OnSubTypeSelectedListener listener, List<FindRevenueSubTypeDetail> incomeList,
                            List<FindRevenueSubTypeDetail> outcomeList) {
        // 12dp in pixels, used for headings and rows: at density 3 it is 36px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        final PopupWindow popupWindow = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        // "全部" is marked when no sub-type is selected, and picking it passes null back.
        addRow(activity, content, popupWindow, listener, "全部", null, selected == null, padding);
        addSection(activity, content, popupWindow, listener, "收入", incomeList, selected, padding);
        addSection(activity, content, popupWindow, listener, "支出", outcomeList, selected, padding);
        // Gravity.BOTTOM with zero offsets puts the list at the bottom of the anchor's window. The
        // anchor only decides which window that is.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private static void addSection(Activity activity, LinearLayout content, PopupWindow popupWindow,
                                   OnSubTypeSelectedListener listener, String title, List<FindRevenueSubTypeDetail> types,
                                   FindRevenueSubTypeDetail selected, int padding) {
        // A null or empty list adds neither a heading nor rows.
        if (types == null || types.isEmpty()) {
            return;
        }
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.GRAY);
        titleView.setPadding(padding, padding, padding, padding / 2);
        content.addView(titleView);
        for (FindRevenueSubTypeDetail type : types) {
            // Matched by revenueSubtypeId, so a selected object from another load still marks its
            // row. A null selected id marks none.
            boolean checked = selected != null && selected.revenueSubtypeId != null
                    && selected.revenueSubtypeId.equals(type.revenueSubtypeId);
            addRow(activity, content, popupWindow, listener, type.revenueSubtypeName, type, checked, padding);
        }
    }

    private static void addRow(Activity activity, LinearLayout content, final PopupWindow popupWindow,
                               final OnSubTypeSelectedListener listener, String text, final FindRevenueSubTypeDetail type,
                               boolean checked, int padding) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextColor(checked ? Color.rgb(0x2e, 0x8b, 0x57) : Color.BLACK);
        // Double left padding indents rows under their heading: with padding 24px, the text starts
        // 48px in.
        row.setPadding(padding * 2, padding, padding, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so the listener sees it already
                // closed.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onSubTypeSelected(type);
                }
            }
        });
        content.addView(row);
    }
}
