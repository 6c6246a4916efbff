/*
 * Binds each Location to a row of the location list. The row at the activity's selected index
 * shows a marker, and each row gets a click listener. That listener carries the store room and the
 * group and child positions of the inventory entry being edited. The selected index is kept in the
 * activity, so every adapter built for the screen reads the same value.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.StoreRoomDetail;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

class LocationAdapter extends ViewHolderAdapter<Location> {

    /**
     * These values are passed unchanged to each row's listener, so a chosen location is written
     * back into the same inventory entry.
     */
    StoreRoomDetail storeRoom;
    int groupPosition;
    int childPosition;

    final SelectInventoryInLocationAct outer;

    LocationAdapter(SelectInventoryInLocationAct outer, Context context, List<Location> items, int layoutResId, StoreRoomDetail storeRoom, int groupPosition, int childPosition) {
        super(context, items, layoutResId);
        this.outer = outer;
        this.storeRoom = storeRoom;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void convert(ViewHolder holder, Location model, int position) {
        LinearLayout rootLayout = (LinearLayout) holder.findView(R.id.rl_root);
        TextView nameText = (TextView) holder.findView(R.id.tv_name);
        ImageView todayView = (ImageView) holder.findView(R.id.iv_today);

        // Compares the row index with the activity's selection, where -1 matches no row; a
        // filtered list is indexed by its own rows.
        if (position == SelectInventoryInLocationAct.getSelectedLocationPosition(outer)) {
            todayView.setVisibility(View.VISIBLE);
        } else {
            todayView.setVisibility(View.GONE);
        }
        nameText.setText(model.locationName);
        rootLayout.setOnClickListener(new LocationClickListener(this, position, model));
    }
}
