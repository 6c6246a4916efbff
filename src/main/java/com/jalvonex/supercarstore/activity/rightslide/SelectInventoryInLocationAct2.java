/*
 * Lets the user pick a store room and, optionally, a location inside it, then hands the pair back
 * to the calling activity as a GoodsInventoryDetail result. On create, a single StoreRoomListTask
 * loads the store rooms. Each StoreRoomDetail already carries its locations, so no second request
 * is made. Tapping a store room either opens its location list or, when it has none, returns at
 * once; tapping a location only marks it, and the confirm button does the returning. The search
 * field filters allLocations, while reset clears the selection and goes back to the store room
 * list; selectedStoreRoom, selectedLocation and allLocations are the state these paths share.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.ListStoreRoomRequest;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import app.task2.StoreRoomListTask;

/**
 * 选择配件物料--选择物料所在位置
 */
public class SelectInventoryInLocationAct2 extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectInventoryInLocationAct2.class.getSimpleName();
    private Activity activity;

    //view
    private LinearLayout locationContainer;
    private ClearEditTextForSearch searchEdit;
    private ListView storeRoomListView;
    private ListView locationListView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    private Button resetButton;
    private Button confirmButton;

    private StoreRoomDetail selectedStoreRoom;
    private Location selectedLocation;

    /**
     * Built only by confirmSelection and set back to null by the reset button; it is the object
     * placed in the result intent.
     */
    private GoodsInventoryDetail selectedInventoryDetail;
    /**
     * Clearing the search restores the full location list of the selected store room, since
     * onSearchChanged ignores empty text and would leave a filtered list on screen.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            showStoreRoomLocations();
        }
    };
    /**
     * Fires on every edit of the search text; filtering runs only for non-empty text.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textChangeListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            onSearchChanged();
        }
    };

    /**
     * Holds the same list object as the last opened store room's locations (assigned, not copied).
     * It starts empty, so searching before a store room is opened matches nothing and changes
     * nothing.
     */
    private List<Location> allLocations = new ArrayList<>();
    private int selectedPosition = -1;
    private ViewHolderAdapter<Location> locationAdapter;

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_inventory_in_location);
        super.onCreate(savedInstanceState);
        // Kept as the Context for adapters, toasts and the task, and as the target of setResult
        // and finish inside callbacks.
        activity = this;
        // findViews must run before bindListeners and loadData, because both dereference the view
        // fields it fills.
        findViews();
        bindListeners();
        loadData();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // Callers read the chosen store room and location back from the extra stored under this
        // key.
        intent.putExtra("GoodsInventoryDetail", selectedInventoryDetail);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void loadData() {
        // Only store rooms are fetched here; locations arrive inside each StoreRoomDetail.
        loadStoreRooms();
    }

    // 获取仓库
    private void loadStoreRooms() {
        ListStoreRoomRequest request = new ListStoreRoomRequest();
        request.isActive = true;
        StoreRoomListTask task = new StoreRoomListTask(activity, new TaskListener<ResponseResult<ArrayList<StoreRoomDetail>>>() {

            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            // Outcomes: a null result toasts the network_error string and shows the empty view; a
            // successful non-empty result shows the store room list; a successful empty result
            // shows the empty view with no toast; an unsuccessful result toasts result.msg and
            // shows the empty view.
            @Override
            public void onPostExecute(ResponseResult<ArrayList<StoreRoomDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                // Default message used only when result is null; otherwise it is replaced by
                // result.msg.
                String message = activity.getString(R.string.network_error);
                boolean ret = false;
                if (result != null) {
                    message = result.msg;
                    ret = result.success;
                    if (ret) {
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            storeRoomListView.setVisibility(View.VISIBLE);
                            showStoreRooms(result.resultObject);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!ret) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }
        });
        // The request must be set before execute so the task sends it.
        task.setRequest(request);
        task.execute();
    }

    /**
     * With no store room chosen, or one without locations, the list is made visible but keeps
     * whatever adapter it already had.
     */
    private void showStoreRoomLocations() {
        emptyLayout.setVisibility(View.GONE);
        locationListView.setVisibility(View.VISIBLE);
        if (selectedStoreRoom != null && selectedStoreRoom.locations != null && selectedStoreRoom
                .locations.size() > 0) {
            showLocations(selectedStoreRoom.locations, selectedStoreRoom);
        }
    }

    private void onSearchChanged() {
        String search = searchEdit.getSearchText();
        // Empty text returns early, so deleting characters down to nothing leaves the last
        // filtered list in place.
        if (TextUtils.isEmpty(search)) {
            return;
        }
        filterLocations();
    }

    private void filterLocations() {
        if (allLocations != null && allLocations.size() > 0) {
            String search = searchEdit.getEditText().getText().toString();
            List<Location> matches = new ArrayList<>();
            for (Location location : allLocations) {
                // The match is a case-sensitive substring test: searching "A1" keeps "A1-03" and
                // "B-A12" but drops "a1-03".
                if (location.locationName.contains(search)) {
                    matches.add(location);
                }
            }
            if (matches.size() > 0) {
                // The filtered list gets new positions. The tick follows the selected location,
                // not the row index.
                emptyLayout.setVisibility(View.GONE);
                locationListView.setVisibility(View.VISIBLE);
                showLocations(matches, selectedStoreRoom);
            } else {
                // No match hides the list and shows the empty view, without touching
                // selectedLocation.
                emptyLayout.setVisibility(View.VISIBLE);
                locationListView.setVisibility(View.GONE);
            }
        }
    }

    private void confirmSelection() {
        // A fresh object on every confirm; if nothing was chosen, both storeRoom and location stay
        // null in the result.
        selectedInventoryDetail = new GoodsInventoryDetail();
        selectedInventoryDetail.storeRoom = selectedStoreRoom;
        selectedInventoryDetail.location = selectedLocation;
        returnResult();
    }

    private void bindListeners() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textChangeListener);

        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        locationContainer = (LinearLayout) findViewById(R.id.ll_location);
        searchEdit = (ClearEditTextForSearch) findViewById(R.id.et_search);
        storeRoomListView = (ListView) findViewById(R.id.lv_store_room);
        locationListView = (ListView) findViewById(R.id.lv_location);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_progressbar);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_data);

        resetButton = (Button) findViewById(R.id.btn_no);
        confirmButton = (Button) findViewById(R.id.btn_ok);
    }

    public void showStoreRooms(List<StoreRoomDetail> storeRooms) {
        ViewHolderAdapter<StoreRoomDetail> storeRoomAdapter = new ViewHolderAdapter<StoreRoomDetail>(activity, storeRooms, R.layout.store_room_list_item) {

            @Override
            public void convert(ViewHolder viewHolder, final StoreRoomDetail storeRoom, int position) {
                LinearLayout locationContain = (LinearLayout) viewHolder.findView(R.id.ll_container);
                TextView name = (TextView) viewHolder.findView(R.id.tv_name);
                name.setText(storeRoom.storeRoomName);
                // The whole row is the click target. The chosen store room is recorded first, so
                // later searches and clears refer to it.
                locationContain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedStoreRoom = storeRoom;
                        if (storeRoom.locations != null && storeRoom.locations.size() > 0) {
                            showLocations(storeRoom.locations, storeRoom);
                            // Set after showLocations so that filtering and clearing work on this
                            // store room's list.
                            allLocations = storeRoom.locations;
                            storeRoomListView.setVisibility(View.GONE);
                            locationContainer.setVisibility(View.VISIBLE);
                            locationListView.setVisibility(View.VISIBLE);
                        } else {// 此处处理没有货位的情况
                            // A store room without locations is returned immediately, carrying
                            // whatever selectedLocation holds at this point, null unless one was
                            // picked before.
                            confirmSelection();
                        }
                        // 根据选择的仓库显示仓库下面的货位
                        storeRoomListView.setVisibility(View.GONE);
                        locationListView.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        storeRoomListView.setAdapter(storeRoomAdapter);
    }

    public void showLocations(List<Location> locations, final StoreRoomDetail selectedSt) {
        // The adapter is kept in a field so each row's click handler can refresh the whole list;
        // every call replaces it, including each filter pass.
        locationAdapter = new ViewHolderAdapter<Location>(activity, locations, R.layout.location_list_item) {

            @Override
            public void convert(ViewHolder viewHolder, final Location location, final int position) {
                LinearLayout locationContain = (LinearLayout) viewHolder.findView(R.id.ll_container);
                TextView name = (TextView) viewHolder.findView(R.id.tv_name);
                name.setText(location.locationName);
                // The tick test below compares references, so it survives filtering only because
                // the filtered list holds the same Location objects as allLocations.
                ImageView selectIv = (ImageView) viewHolder.findView(R.id.iv_selected);
                // Only the row of selectedLocation shows the tick. null marks none.
                if (selectedLocation == location) {
                    selectIv.setVisibility(View.VISIBLE);
                } else {
                    selectIv.setVisibility(View.INVISIBLE);
                }
                locationContain.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        selectedLocation = location;
                        // Rebinding all visible rows hides the previous tick and shows the new
                        // one, since convert re-evaluates the tick for each row.
                        if (locationAdapter != null) {
                            locationAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        locationListView.setAdapter(locationAdapter);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Reset clears the search text and all selection state, then shows the store room list
            // again without reloading it.
            case R.id.btn_no:
                searchEdit.getEditText().setText("");
                selectedPosition = -1;
                selectedInventoryDetail = null;
                selectedStoreRoom = null;
                selectedLocation = null;
                storeRoomListView.setVisibility(View.VISIBLE);
                locationListView.setVisibility(View.GONE);
                locationContainer.setVisibility(View.GONE);
                break;
            // Confirms even when no location is selected, in which case the result's location is
            // null.
            case R.id.btn_ok:
                confirmSelection();
                break;
            default:
                break;

        }
    }
}
