/*
 * Builds a popup in code: a white vertical list with a centred title row and one text row per
 * specification. The list is wrapped in a scroll view so long lists can scroll, then shown at the
 * bottom of the parent view's window. The last popup shown is kept in a static field, and its
 * dismiss listener clears that field only if no newer popup has replaced it. A tap on the list
 * dismisses the popup.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvonex.supercarstore.model.Specification;

import java.util.List;

/**
 * Bottom sheet listing a goods item's specification, one "name：value" row each. A tap anywhere
 * closes it.
 */
public class SpecificationPopup {
    /**
     * The most recently shown popup, or null after that popup has been dismissed.
     */
    public static PopupWindow popupWindow;

    public static void show(Activity activity, View parentView, List<Specification> specifications) {
        // This is 16 dp in pixels. At density 2 the padding is 32 px, and each row gets 8 px above
        // and below.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        rows.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText("产品参数");
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, padding);
        rows.addView(title);
        if (specifications != null) {
            for (Specification specification : specifications) {
                TextView row = new TextView(activity);
                row.setTextColor(Color.DKGRAY);
                row.setPadding(0, padding / 4, 0, padding / 4);
                // A null or empty value shows as nothing after the separator.
                row.setText(specification.name + "：" + (TextUtils.isEmpty(specification.value) ? "" : specification.value));
                rows.addView(row);
            }
        }
        ScrollView content = new ScrollView(activity);
        content.addView(rows);
        // The last argument makes the popup focusable, so it receives touches and back presses.
        // The background drawable together with outside-touchable lets a tap outside dismiss it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        final PopupWindow shown = popupWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The field is compared with the captured instance so that dismissing an older
                // popup doesn't clear the field after a newer popup was stored.
                if (popupWindow == shown) {
                    popupWindow = null;
                }
            }
        });
        rows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
