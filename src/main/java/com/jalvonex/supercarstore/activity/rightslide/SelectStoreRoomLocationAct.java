/*
 * Shows the active store rooms returned by StoreRoomListTask, then the locations of whichever
 * store room is tapped, in a second list that replaces the first. The chosen room and location are
 * kept in fields that updateSelectedText and onClick both read. Confirm hands them back to the
 * caller in a RESULT_OK intent, and reset clears them and brings the room list back. onCreate must
 * find views and bind listeners before readIntentExtras starts the load, because the task
 * callbacks write to those views.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.StoreRoomListTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ListStoreRoomRequest;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class SelectStoreRoomLocationAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String tag = SelectStoreRoomLocationAct.class.getSimpleName();

    private Activity activity;

    private LinearLayout progressLayout;//进度
    private LinearLayout emptyLayout;//空背景

    private TextView titleView;
    private TextView selectedText;
    private ListView storeRoomListView;
    private ListView locationListView;
    private Button resetButton;
    private Button confirmButton;

    /**
     * Null until a store-room row is tapped; confirm will not finish while it is null or its
     * storeRoomId is null.
     */
    private StoreRoomDetail selectedStoreRoom;
    /**
     * No click sets this directly: it is assigned when the location adapter binds the row at
     * selectedLocationPosition, so it follows a tap only after notifyDataSetChanged redraws the
     * list.
     */
    private Location selectedLocation;
    /**
     * Read from the "isFromCommonFilterSelectGoods" extra, defaulting to false; when true, reset
     * also closes the activity without setting a result.
     */
    private boolean fromCommonFilter;
    /**
     * Index into the current location adapter, -1 meaning no row chosen; only reset sets it back
     * to -1.
     */
    private int selectedLocationPosition = -1;
    private ViewHolderAdapter locationAdapter;

    /*********************************
     * init
     **************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_store_room_location_act);
        super.onCreate(savedInstanceState);
        activity = SelectStoreRoomLocationAct.this;
        this.findViews();
        this.bindClickListeners();
        // This starts the network load, so it has to come after findViews.
        this.readIntentExtras();
    }

    private void findViews() {
        progressLayout = (LinearLayout) findViewById(R.id.loading_layout_2);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout_2);
        titleView = (TextView) findViewById(R.id.title_view_3);
        selectedText = (TextView) findViewById(R.id.selected_text);
        storeRoomListView = (ListView) findViewById(R.id.store_room_list_view);
        locationListView = (ListView) findViewById(R.id.location_list_view);
        resetButton = (Button) findViewById(R.id.btn_reset);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        fromCommonFilter = intent.getBooleanExtra("isFromCommonFilterSelectGoods", false);
        loadStoreRooms();
    }

    /**
     * Joins the room name and location name with a dash after the label prefix, e.g. room "A" and
     * location "3" give prefix + "A-3". A location with no room gives "-3", and with neither only
     * the prefix is shown.
     */
    private void updateSelectedText() {
        StringBuilder stringBuilder = new StringBuilder();
        if (selectedStoreRoom != null) {
            stringBuilder.append(selectedStoreRoom.storeRoomName);
        }
        if (selectedLocation != null) {
            stringBuilder.append("-").append(selectedLocation.locationName);
        }

        String text = stringBuilder.toString();
        if (text != null && text.length() > 0) {
            selectedText.setText("已选：" + stringBuilder.toString());
        } else {
            selectedText.setText("已选：");
        }
    }

    private void loadStoreRooms() {
        ListStoreRoomRequest request = new ListStoreRoomRequest();
        // Only active store rooms are requested.
        request.isActive = true;
        StoreRoomListTask storeRoomListTask = new StoreRoomListTask(activity, new TaskListener<ResponseResult<ArrayList<StoreRoomDetail>>>() {
            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<StoreRoomDetail>> result) {
                // A null result keeps the failure string from resources, and an unsuccessful one
                // shows the server's msg; both toast and show the empty layout. A successful but
                // empty list shows the empty layout with no toast.
                progressLayout.setVisibility(View.GONE);
                boolean success = false;
                String msg = activity.getString(R.string.common_request_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            storeRoomListView.setVisibility(View.VISIBLE);
                            showStoreRooms(result.resultObject);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        storeRoomListTask.setRequest(request);
        storeRoomListTask.execute();
    }

    public void showStoreRooms(List<StoreRoomDetail> storeRooms) {
        ViewHolderAdapter adapter = new ViewHolderAdapter<StoreRoomDetail>(activity,
                storeRooms, R.layout.goods_category_list_item) {
            @Override
            public void convert(ViewHolder holder, final StoreRoomDetail storeRoom, int position) {

                LinearLayout rl = (LinearLayout) holder.findView(R.id.select_store_room_location_act_id);
                TextView roomTv = (TextView) holder.findView(R.id.tv);
                roomTv.setText(storeRoom.storeRoomName);

                // Each row's listener captures its own StoreRoomDetail, so a tap opens that room's
                // locations and swaps which list is visible.
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (storeRoom != null) {
                            selectedStoreRoom = storeRoom;
                            updateSelectedText();
                            showLocations(storeRoom.locations);
                            storeRoomListView.setVisibility(View.GONE);
                            locationListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        storeRoomListView.setAdapter(adapter);
    }

    public void showLocations(List<Location> locations) {
        // Kept in a field because the row click listener needs it to call notifyDataSetChanged; a
        // new adapter is built for every room opened.
        locationAdapter = new ViewHolderAdapter<Location>(activity,
                locations, R.layout.select_goods_subcategory_list_item) {
            @Override
            public void convert(ViewHolder holder, Location location, final int position) {

                LinearLayout rl = (LinearLayout) holder.findView(R.id.select_store_room_location_act_id);
                TextView locationTv = (TextView) holder.findView(R.id.tv);
                locationTv.setText(location.locationName);
                ImageView selectIv = (ImageView) holder.findView(R.id.select_iv_3);
                // Binding the marked row is the step that sets selectedLocation and refreshes the
                // label; other rows hide the check as INVISIBLE, keeping its space.
                if (selectedLocationPosition == position) {
                    selectedLocation = location;
                    updateSelectedText();
                    selectIv.setVisibility(View.VISIBLE);
                } else {
                    selectIv.setVisibility(View.INVISIBLE);
                }

                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping row 2, for example, stores 2 and redraws, and the redraw's
                        // convert call then records that location and shows its check.
                        selectedLocationPosition = position;
                        locationAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        locationListView.setAdapter(locationAdapter);
    }

    private void bindClickListeners() {
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                // Clears all three selection fields and returns to the room list; the location
                // adapter itself is left in place.
                selectedLocationPosition = -1;
                selectedStoreRoom = null;
                selectedLocation = null;
                storeRoomListView.setVisibility(View.VISIBLE);
                locationListView.setVisibility(View.GONE);
                updateSelectedText();
                if (fromCommonFilter) {
                    activity.finish();
                }
                break;
            case R.id.btn_confirm:
                // Only the store room is required; the location extra may be null when no location
                // row was chosen.
                if (selectedStoreRoom == null || selectedStoreRoom.storeRoomId == null) {
                    ToastUtils.showSampleToast(activity, "请选择仓库");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("StoreRoomDetail", selectedStoreRoom);
                intent.putExtra("Location", selectedLocation);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
        }
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }
}
