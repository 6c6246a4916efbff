/*
 * Right-side slide window that loads the suggested and selectable store room entries for the goods
 * id in the launching intent, and shows them as at most two groups that are always expanded.
 * Tapping an entry whose store room has locations switches to a searchable list of those
 * locations. Tapping any other entry, or a location in that list, writes the store room and
 * location into the entry and posts it on EventBus with the caller's position, then finishes.
 * selectLocationResult keeps the list being browsed so search and clear can rebuild it.
 * selectedLocationPosition is shared with LocationAdapter through static accessors.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.InventoryInLocationDetail;
import com.jalvonex.supercarstore.model.ListInventoryInLocationRequest;
import com.jalvonex.supercarstore.model.ListInventoryInLocationResult;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.SelectLocationResult;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import app.task2.InventoryInLocationListTask;
import app.util3.DecimalUtils;

import adapter2.ViewHolderAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据货品，选择其下的所有库位，按最匹配的、仓库-库位
 *
 */
public class SelectInventoryInLocationAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectInventoryInLocationAct.class.getSimpleName();
    /**
     * The same instance as this, used as the Context for views and tasks and for finishing.
     */
    private Activity activity = null;
    /**
     * Read from the "goodsId" intent extra. When it is empty, no request is made.
     */
    private String goodsId = null;

    private LinearLayout loadingLayout = null;
    private LinearLayout emptyLayout = null;
    private LinearLayout resultLayout = null;
    private ClearEditTextForSearch searchEditText = null;
    private ExpandableListView groupListView = null;
    private ListView locationListView = null;

    private Button clearButton = null;
    private Button confirmButton = null;

    private InventoryExpandableAdapter inventoryAdapter = null;
    /**
     * Backing data of the expandable list, with suggestions first and then store rooms. Click
     * listeners capture group and child positions into this list, and selectLocation uses those
     * positions to find the entry it changes.
     */
    private List<InventoryInLocationDetail> inventoryDetails = new ArrayList<>();

    /**
     * Clearing the search box brings back the unfiltered list of the store room being browsed.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            showAllLocations();
        }
    };

    /**
     * Each edit runs the search again, so the location list follows the box while typing.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textChangedListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            SelectInventoryInLocationAct.this.onSearchTextChanged();
        }
    };

    /**
     * Index of the marked row in the location list currently shown; -1 marks none. It is set by
     * LocationClickListener and reset by the clear button.
     */
    private int selectedLocationPosition = -1;
    /**
     * Replaced on each showLocationList call; LocationClickListener refreshes whichever adapter is
     * current.
     */
    private ViewHolderAdapter locationAdapter = null;
    /**
     * Set when an entry with store room locations is tapped. It holds the full location list and
     * the entry's coordinates, which search and clear reuse.
     */
    private SelectLocationResult selectLocationResult = null;
    /**
     * The entry that returnSelectedInventory posts. It is null until something is selected, and
     * the clear button sets it back to null.
     */
    private GoodsInventoryDetail selectedDetail;
    /**
     * The caller's index from the "position" extra (default 0), sent back in the event under
     * "pos".
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInsatanceState) {
        // The layout is set before super.onCreate, so the base class starts with the content view
        // in place. findViews must run before setListeners and initData, because both use the
        // views it assigns.
        setContentView(R.layout.act_select_inventory_in_location);
        super.onCreate(savedInsatanceState);
        activity = SelectInventoryInLocationAct.this;
        findViews();
        setListeners();
        initData();
    }

    /**
     * Appends up to two groups to inventoryDetails. The suggestion group shows the remind marker
     * and holds the server's entries as they are. The selection group wraps each store room in a
     * new entry with no location. A null or empty list adds no group, so a result with only store
     * rooms yields one group at index 0.
     */
    private void buildGroups(ListInventoryInLocationResult result) {
        if (result.suggest != null && result.suggest.size() > 0) {
            InventoryInLocationDetail suggest = new InventoryInLocationDetail();
            suggest.title = "建议仓库库位";
            suggest.isSetRemind = true;
            suggest.goodsInventoryDetails = new ArrayList<>();
            for (int i = 0; i < result.suggest.size(); i++) {
                GoodsInventoryDetail detail = result.suggest.get(i);
                suggest.goodsInventoryDetails.add(detail);
            }
            inventoryDetails.add(suggest);
        }

        if (result.storeRooms != null && result.storeRooms.size() > 0) {
            InventoryInLocationDetail storeRooms = new InventoryInLocationDetail();
            storeRooms.title = "选择仓库库位";
            storeRooms.isSetRemind = false;
            storeRooms.goodsInventoryDetails = new ArrayList<>();
            for (int i = 0; i < result.storeRooms.size(); i++) {
                StoreRoomDetail detail = result.storeRooms.get(i);
                // A new entry per store room gives selectLocation a separate object to fill for
                // each row.
                GoodsInventoryDetail goodsInventoryDetail = new GoodsInventoryDetail();
                goodsInventoryDetail.storeRoom = detail;
                storeRooms.goodsInventoryDetails.add(goodsInventoryDetail);
            }
            inventoryDetails.add(storeRooms);
        }
    }

    /**
     * Builds the groups, attaches a new adapter, and opens every group.
     */
    private void showResult(ListInventoryInLocationResult result) {
        buildGroups(result);
        inventoryAdapter = new InventoryExpandableAdapter(activity);
        groupListView.setAdapter(inventoryAdapter);
        groupListView.setGroupIndicator(null);
        // Returning true consumes group taps, so the user cannot collapse the groups.
        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Runs after setAdapter, because getGroupCount reads the groups built just above.
        for (int i = 0; i < inventoryAdapter.getGroupCount(); i++) {
            groupListView.expandGroup(i);
        }
    }

    //返回方法
    private void returnSelectedInventory() {
        // Posts the chosen entry under "GoodsInventoryDetail" and the caller's index under "pos"
        // with the "set_inventory_in_location_action" action, then closes the window. If nothing
        // was selected, the posted entry is null.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("set_inventory_in_location_action");
        eventMessage.putObject("GoodsInventoryDetail", selectedDetail);
        eventMessage.putObject("pos", position);
        EventBus.getDefault().post(eventMessage);
        activity.finish();
    }

    private void initData() {
        // The position extra is read before the goods-id check, so it is set even when no request
        // runs.
        goodsId = activity.getIntent().getStringExtra("goodsId");
        position = activity.getIntent().getIntExtra("position",0);
        if (TextUtils.isEmpty(goodsId)) {
            return;
        }
        requestInventoryInLocation();
    }

    //请求仓库--库位数据的方法
    private void requestInventoryInLocation() {
        // Fetches the store rooms and locations for goodsId without blocking. The listener
        // switches the loading, empty and group views around the request.
        ListInventoryInLocationRequest request = new ListInventoryInLocationRequest();
        request.goodsId = goodsId;

        InventoryInLocationListTask task = new InventoryInLocationListTask(activity, new TaskListener<ResponseResult<ListInventoryInLocationResult>>() {
            @Override
            public void onPreExecute() {
                // While the request runs, only the loading view is shown.
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                groupListView.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<ListInventoryInLocationResult> result) {
                loadingLayout.setVisibility(View.GONE);
                // errorFlag stays true for a null response or for success false. The generic HTTP
                // tip is used only when the response itself is null; otherwise the server's msg is
                // shown.
                boolean errorFlag = true;
                String errMsg = activity.getString(R.string.task_http_err_tip);
                if (result != null) {
                    errMsg = result.msg;
                    if (result.success) {
                        errorFlag = false;
                        ListInventoryInLocationResult detailResult = result.resultObject;
                        if (detailResult != null) {
                            // A non-empty suggestion list or a non-empty store room list is enough
                            // to show the groups. Both branches pass the whole result to
                            // showResult, which builds whichever groups have items.
                            if (detailResult.suggest != null && detailResult.suggest.size() > 0) {
                                groupListView.setVisibility(View.VISIBLE);
                                showResult(detailResult);
                            } else if (detailResult.storeRooms != null && detailResult.storeRooms.size() > 0) {
                                groupListView.setVisibility(View.VISIBLE);
                                showResult(detailResult);
                            } else {
                                // A successful response with neither list shows the empty view but
                                // no toast.
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (errorFlag) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Shows the full location list of the store room opened last, with that entry's group and
     * child positions. If no store room has been opened, or its list is empty, the list view is
     * made visible but its adapter is left as it was.
     */
    private void showAllLocations() {
        emptyLayout.setVisibility(View.GONE);
        locationListView.setVisibility(View.VISIBLE);

        if (selectLocationResult != null) {
            if (selectLocationResult.selectLocationList != null && selectLocationResult.selectLocationList.size() > 0) {
                showLocationList(selectLocationResult.selectLocationList, selectLocationResult.storeRoomDetail, selectLocationResult.groupPosition, selectLocationResult.childPosition);
            }
        }
    }

    /**
     * Empty text brings back every location; any other text filters them.
     */
    private void onSearchTextChanged() {
        if (TextUtils.isEmpty(searchEditText.getInputText())) {
            showAllLocations();
        } else {
            filterLocations();
        }
    }

    /**
     * Keeps the locations whose name contains the search text, in their original order.
     * String.contains is case-sensitive. For example, keyword "A1" over "A1-01", "B2" and "A1-02"
     * keeps the first and third. With no match, the empty view takes the place of the list.
     */
    private void filterLocations() {
        if (selectLocationResult.selectLocationList != null && selectLocationResult.selectLocationList.size() > 0) {
            String keyword = searchEditText.getEditText().getText().toString();
            List<Location> filterList = new ArrayList<>();
            for (int i = 0; i < selectLocationResult.selectLocationList.size(); i++) {
                Location location = selectLocationResult.selectLocationList.get(i);
                if (location.locationName.contains(keyword)) {
                    filterList.add(location);
                }
            }
            if (filterList.size() > 0) {
                // The filtered rows keep the original entry's group and child positions, so a tap
                // still updates that same entry.
                showLocationList(filterList, selectLocationResult.storeRoomDetail, selectLocationResult.groupPosition, selectLocationResult.childPosition);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                locationListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates a new LocationAdapter over the given rows rather than updating the old one. The
     * store room and entry coordinates are passed with it for the row listeners.
     */
    public void showLocationList(List<Location> locations, StoreRoomDetail storeRoomDetail, int groupPosition, int childPosition) {
        locationAdapter = new LocationAdapter(SelectInventoryInLocationAct.this, activity, locations, R.layout.ls_location, storeRoomDetail, groupPosition, childPosition);
        locationListView.setAdapter(locationAdapter);
    }

    /**
     * Writes the store room and location into the entry at the given group and child positions,
     * stores it as selectedDetail, and returns it at once. One tap therefore ends the window. The
     * entry is changed in place inside inventoryDetails.
     */
    private void selectLocation(StoreRoomDetail storeRoomDetail, Location location, int groupPosition, int childPosition) {
        GoodsInventoryDetail detail = inventoryDetails.get(groupPosition).goodsInventoryDetails.get(childPosition);
        selectedDetail = detail;
        detail.storeRoom = storeRoomDetail;
        detail.location = location;
        returnSelectedInventory();
    }

    private void setListeners() {
        searchEditText.setOnClearListener(clearListener);
        searchEditText.setOnSearchTextChangedListener(textChangedListener);

        // Both buttons go to this activity's onClick, which switches on the view id.
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        resultLayout = (LinearLayout) findViewById(R.id.ll_result);
        searchEditText = (ClearEditTextForSearch) findViewById(R.id.et_search);
        groupListView = (ExpandableListView) findViewById(R.id.elv_list);
        locationListView = (ListView) findViewById(R.id.lv_location);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        clearButton = (Button) findViewById(R.id.btn_clear);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }


    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    /**
     * Confirm returns whatever selectedDetail holds. Clear empties the search, drops the
     * selection, and moves from the location panel back to the group list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                returnSelectedInventory();
                break;

            case R.id.btn_clear:
                searchEditText.getEditText().setText("");
                selectedLocationPosition = -1;
                selectedDetail = null;
                // These visibility changes come after the text reset, so they override anything
                // the search listener shows in response to that reset.
                groupListView.setVisibility(View.VISIBLE);
                locationListView.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads inventoryDetails directly, so its counts change only when that list changes.
     */
    private class InventoryExpandableAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater = null;
        private Context context = null;

        public class GroupViewHolder {
            TextView titleView = null;
            TextView remindView = null;
        }

        public class ChildViewHolder {
            TextView locationNameView = null;
            TextView storeRoomNameView = null;
            TextView lineView = null;
            ImageView checkIcon = null;
            TextView numView = null;
            LinearLayout rootLayout = null;
        }

        public InventoryExpandableAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return inventoryDetails.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return inventoryDetails.get(groupPosition).goodsInventoryDetails.size();
        }

        @Override
        public InventoryInLocationDetail getGroup(int groupPosition) {
            return inventoryDetails.get(groupPosition);
        }

        @Override
        public GoodsInventoryDetail getChild(int groupPosition, int childPosition) {
            return inventoryDetails.get(groupPosition).goodsInventoryDetails.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so the adapter reports that its ids are not stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final InventoryInLocationDetail detail = inventoryDetails.get(groupPosition);
            GroupViewHolder groupViewHolder = null;

            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.ls_group, null);
                groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                groupViewHolder.remindView = (TextView) convertView.findViewById(R.id.tv_remind);
                // The holder is stored in the view's tag, so a recycled row skips findViewById.
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            // The remind marker appears only on the suggestion group.
            if (detail.isSetRemind) {
                groupViewHolder.remindView.setVisibility(View.VISIBLE);
            } else {
                groupViewHolder.remindView.setVisibility(View.GONE);
            }
            groupViewHolder.titleView.setText(detail.title);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final GoodsInventoryDetail inventoryDetail = inventoryDetails.get(groupPosition).goodsInventoryDetails.get(childPosition);
            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.ls_inventory_in_location, null);
                childViewHolder.storeRoomNameView = (TextView) convertView.findViewById(R.id.tv_store_room_name);
                childViewHolder.lineView = (TextView) convertView.findViewById(R.id.tv_line);
                childViewHolder.locationNameView = (TextView) convertView.findViewById(R.id.tv_location_name);
                childViewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                childViewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
                childViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            // Suggestion entries always show their stock quantity inside full-width parentheses.
            // Store room entries show num only while isSelected is true.
            if (inventoryDetails.get(groupPosition).isSetRemind) {
                childViewHolder.numView.setVisibility(View.VISIBLE);
                childViewHolder.numView.setText("（" + DecimalUtils.formatFloat(inventoryDetail.inventoryNum) + "）");
            } else {
                if (inventoryDetail.isSelected) {
                    childViewHolder.numView.setVisibility(View.VISIBLE);
                    childViewHolder.numView.setText(DecimalUtils.formatFloat(inventoryDetail.num));
                } else {
                    childViewHolder.numView.setVisibility(View.GONE);
                }
            }

            if (inventoryDetail.storeRoom != null) {
                childViewHolder.storeRoomNameView.setText(inventoryDetail.storeRoom.storeRoomName);
            }
            // The location text and separator are cleared when there is no location, so a recycled
            // row does not keep the previous entry's location.
            if(inventoryDetail.location != null && !TextUtils.isEmpty(inventoryDetail.location.locationName)){
                childViewHolder.locationNameView.setText(inventoryDetail.location.locationName);
                childViewHolder.lineView.setVisibility(View.VISIBLE);
            }else {
                childViewHolder.locationNameView.setText("");
                childViewHolder.lineView.setVisibility(View.GONE);
            }

            if (inventoryDetail.isChecked) {
                childViewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.checkIcon.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind and captures this entry and its final
            // positions.
            childViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry whose store room has locations opens that store room's list and is
                    // remembered in selectLocationResult for search and clear. Otherwise the
                    // entry's own store room and location are selected and returned at once. Store
                    // room entries from buildGroups have a null location, so they return without
                    // one.
                    if (inventoryDetail.storeRoom != null && inventoryDetail.storeRoom.locations != null && inventoryDetail.storeRoom.locations.size() > 0) {
                        selectLocationResult = new SelectLocationResult();
                        selectLocationResult.selectLocationList = inventoryDetail.storeRoom.locations;
                        selectLocationResult.storeRoomDetail = inventoryDetail.storeRoom;
                        selectLocationResult.groupPosition = groupPosition;
                        selectLocationResult.childPosition = childPosition;
                        showLocationList(inventoryDetail.storeRoom.locations, inventoryDetail.storeRoom, groupPosition, childPosition);
                        // Swaps the group list for the result panel and the location list; the
                        // clear button undoes this.
                        groupListView.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        locationListView.setVisibility(View.VISIBLE);
                    } else {
                        selectLocation(inventoryDetail.storeRoom, inventoryDetail.location, groupPosition, childPosition);
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable in the list itself. Selection comes only from each row
            // layout's own click listener.
            return false;
        }
    }

    /**
     * Package-level bridges that let LocationAdapter and LocationClickListener reach this
     * activity's private state. This one finishes the activity, because selectLocation calls
     * returnSelectedInventory.
     */
    static void selectLocationFor(SelectInventoryInLocationAct outer,
                                  StoreRoomDetail storeRoom,
                                  Location location,
                                  int groupPosition,
                                  int childPosition) {
        outer.selectLocation(storeRoom, location, groupPosition, childPosition);
    }

    static int getSelectedLocationPosition(SelectInventoryInLocationAct outer) {
        return outer.selectedLocationPosition;
    }

    /**
     * May return null before any location list has been shown, which is why the click listener
     * checks it.
     */
    static ViewHolderAdapter getLocationAdapter(SelectInventoryInLocationAct outer) {
        return outer.locationAdapter;
    }

    static void setSelectedLocationPosition(SelectInventoryInLocationAct outer, int selectedLocationPosition) {
        outer.selectedLocationPosition = selectedLocationPosition;
    }
}
