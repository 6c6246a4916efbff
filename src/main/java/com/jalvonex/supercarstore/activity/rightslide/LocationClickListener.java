/*
 * Handles a tap on one location row. It records the row as selected in the activity and writes the
 * location into the inventory entry, which returns it and finishes the window. It then redraws the
 * current location adapter.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.view.View;

import com.jalvonex.supercarstore.model.Location;

final class LocationClickListener implements View.OnClickListener {

    final LocationAdapter adapter;
    final int position;
    final Location location;

    LocationClickListener(LocationAdapter adapter, int position, Location location) {
        this.adapter = adapter;
        this.position = position;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        // Set first, so the redraw below marks this row.
        SelectInventoryInLocationAct.setSelectedLocationPosition(adapter.outer, position);
        SelectInventoryInLocationAct.selectLocationFor(adapter.outer, adapter.storeRoom, location, adapter.groupPosition, adapter.childPosition);
        if (SelectInventoryInLocationAct.getLocationAdapter(adapter.outer) != null) {
            SelectInventoryInLocationAct.getLocationAdapter(adapter.outer).notifyDataSetChanged();
        }
    }
}
