/*
 * Binds each MenuItem to a pop_menu_list_item row, hides the divider on the last row, and keeps
 * the activity, popup view, window and listener that each row's ItemClickListener needs to close
 * the popup and report the choice.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;

class MenuAdapter extends ViewHolderAdapter<ActionSheetPopup.MenuItem> {
    final Activity activity;
    final View view;
    final PopupWindow popupWindow;
    final ActionSheetPopup.OnItemSelectedListener listener;
    /**
     * Read only for its size, to tell which position is the last row.
     */
    final ArrayList menuItems;

    MenuAdapter(Context context, List<ActionSheetPopup.MenuItem> data, int itemLayoutId, Activity activity, View popupView,
                PopupWindow popupWindow,
                ActionSheetPopup.OnItemSelectedListener listener, ArrayList menuItems) {
        super(context, data, itemLayoutId);
        this.activity = activity;
        this.view = popupView;
        this.popupWindow = popupWindow;
        this.listener = listener;
        this.menuItems = menuItems;
    }

    @Override
    public void convert(ViewHolder holder, ActionSheetPopup.MenuItem menuItem, int position) {
        TextView titleView = (TextView) holder.findView(R.id.tv);
        titleView.setText(menuItem.title);
        // Each bind sets a new ItemClickListener, which replaces the one from any earlier item on
        // this view.
        titleView.setOnClickListener(new ItemClickListener(this, menuItem));

        // 分隔线
        TextView dividerView = (TextView) holder.findView(R.id.divider_view);
        // With three items, position 2 hides the divider and positions 0 and 1 show it; both
        // branches set visibility so the result never depends on the view's earlier state.
        if (position == menuItems.size() - 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }
}
