/*
 * Click handler for one menu row: starts the popup's animated close through the adapter's
 * references, then passes the row's MenuItem to the listener if there is one.
 */
package com.jalvonex.supercarstore.view;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final MenuAdapter adapter;
    final ActionSheetPopup.MenuItem item;

    ItemClickListener(MenuAdapter adapter, ActionSheetPopup.MenuItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ActionSheetPopup.dismiss(adapter.activity, adapter.view, adapter.popupWindow);
        if (adapter.listener != null) {
            adapter.listener.onItemSelected(item);
        }
    }
}
