/*
 * Loads the default detection categories through ListDefaultDetectionCategoryTask and shows them
 * in an ExpandableListView. Each group is one DetectionCategoryItem, and its children are the
 * CarCheckItem entries in its defaultDetectionCategories list. Group taps are handled by hand so
 * that one group at most is open, and tapping a child row goes through OnCarCheckItemClickListener
 * to the item's detail screen. The last non-empty list loaded is kept in items, which
 * openCategoryEditor copies for the editor screen. The add button opens the screen for adding a
 * check item.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarCheckRequest;
import com.jalvonex.supercarstore.model.DetectionCategoryItem;
import com.jalvonex.supercarstore.model.DetectionCategoryItemList;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.task2.ListDefaultDetectionCategoryTask;

public class DetectionCategoryFragment extends BaseProgressFragment implements OnClickListener {
    public static final String TAG = DetectionCategoryFragment.class.getSimpleName();
    private Activity activity;
    private ExpandableListView listView;
    private LinearLayout emptyView;
    private LinearLayout addButton;
    private LinearLayout loadingView;
    private DetectionCategoryAdapter adapter;
    /**
     * -1 means no group is open; otherwise it holds the position of the one open group.
     */
    private int expandedGroup = -1;
    /**
     * Starts empty, so calling openCategoryEditor before a load passes an empty list; only a
     * successful non-empty response replaces it.
     */
    private List<DetectionCategoryItem> items = new ArrayList<DetectionCategoryItem>();


    private void findViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.list_view);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        addButton = (LinearLayout) view.findViewById(R.id.add_button);
    }

    /**
     * Each load builds a new adapter and attaches it, then routes child taps to the detail screen
     * and ignores null items.
     */
    private void setCategories(List<DetectionCategoryItem> categories) {
        adapter = new DetectionCategoryAdapter(categories);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnCarCheckItemClickListener() {

            @Override
            public void onCarCheckItemClick(CarCheckItem carCheckItem) {
                if (carCheckItem == null) {
                    return;
                }
                ActivityNavigator.openCarCheckItemDetail(activity, carCheckItem);
            }
        });
    }

    private void setListener() {
        addButton.setOnClickListener(this);
        // Removes the default group arrow; getGroupView draws its own icon from the expanded state
        // instead.
        listView.setGroupIndicator(null);
        // keeps at most one group expanded at a time
        listView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int groupPosition, long arg3) {
                if (expandedGroup == -1) {
                    listView.expandGroup(groupPosition);
                    expandedGroup = groupPosition;
                    listView.setSelectedGroup(groupPosition);
                } else {
                    if (expandedGroup == groupPosition) {
                        listView.collapseGroup(expandedGroup);
                        expandedGroup = -1;
                        return true;
                    }
                    listView.collapseGroup(expandedGroup);
                    listView.expandGroup(groupPosition);
                    listView.setSelectedGroup(groupPosition);
                    expandedGroup = groupPosition;
                }
                return true;
            }
        });
    }

    public void init() {
        CarCheckRequest carCheckRequest = new CarCheckRequest();
        carCheckRequest.showType = "0";
        ListDefaultDetectionCategoryTask task = new ListDefaultDetectionCategoryTask(activity, new TaskListener<ResponseResult<List<DetectionCategoryItem>>>() {

            @Override
            public void onPreExecute() {
                // Hides the empty view when a load starts, so a reload clears an earlier empty
                // state.
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<DetectionCategoryItem>> result) {
                loadingView.setVisibility(View.GONE);
                // flag stays 0 only when there is no result or the request did not succeed. A
                // successful but null or empty list still sets it to 1, so the empty view is shown
                // without a toast, and any earlier adapter stays in place.
                int flag = 0;
                String msg = activity.getString(R.string.operatorFailure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        flag = 1;
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            items = result.resultObject;
                            setCategories(result.resultObject);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (flag == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(carCheckRequest);
        task.execute();
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Passes the categories in a new ArrayList, so the editor gets its own list object; the
     * category items in it are the same objects as in items.
     */
    public void openCategoryEditor() {
        DetectionCategoryItemList itemList = new DetectionCategoryItemList();
        itemList.detectionCategoryItemList = new ArrayList<DetectionCategoryItem>();
        itemList.detectionCategoryItemList.addAll(items);
        ActivityNavigator.openCarCheckItemListEdit(activity, itemList);
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_detection_category;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button: // 添加
                ActivityNavigator.openCarCheckItemAdd(activity);
                break;
        }
    }

    /**
     * Lets the adapter hand a tapped check item back to the fragment, which sets it in
     * setCategories.
     */
    public interface OnCarCheckItemClickListener {
        public void onCarCheckItemClick(CarCheckItem carCheckItem);
    }

    private class DetectionCategoryAdapter extends BaseExpandableListAdapter {
        private List<DetectionCategoryItem> categories = new ArrayList<DetectionCategoryItem>();
        private OnCarCheckItemClickListener listener;

        /**
         * Replaces the default empty list with the given one; setCategories passes only non-empty
         * lists.
         */
        public DetectionCategoryAdapter(List<DetectionCategoryItem> categories) {
            super();
            this.categories = categories;
        }

        public void setOnItemClickListener(OnCarCheckItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public CarCheckItem getChild(int groupPosition, int childPosition) {
            // Returns null when the group or its child list is null, instead of reading through
            // it.
            if (categories != null && categories.get(groupPosition) != null && categories.get(groupPosition).defaultDetectionCategories != null) {
                return categories.get(groupPosition).defaultDetectionCategories.get(childPosition);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        @Override
        public DetectionCategoryItem getGroup(int groupPosition) {
            if (categories != null) {
                return categories.get(groupPosition);
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_check_item, null);
                childViewHolder.rowView = (LinearLayout) convertView.findViewById(R.id.row_view);
                childViewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                childViewHolder.standardView = (TextView) convertView.findViewById(R.id.standard);
                childViewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            final CarCheckItem carCheckItem = categories.get(groupPosition).defaultDetectionCategories.get(childPosition);
            childViewHolder.nameView.setText(carCheckItem.itemName);
            childViewHolder.standardView.setText(carCheckItem.standard);
            childViewHolder.statusView.setText(carCheckItem.isShow ? "已启用" : "未启用");
            // The tap listener is set again on each bind, and it looks up the item by the captured
            // positions when the tap happens.
            childViewHolder.rowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CarCheckItem item = categories.get(groupPosition).defaultDetectionCategories.get(childPosition);
                    // The listener is assigned in setCategories right after the adapter is created
                    // and attached.
                    listener.onCarCheckItemClick(item);
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (categories != null && categories.get(groupPosition) != null && categories.get(groupPosition).defaultDetectionCategories != null) {
                return categories.get(groupPosition).defaultDetectionCategories.size();
            }
            return 0;
        }

        @Override
        public int getGroupCount() {
            if (categories != null) {
                return categories.size();
            }
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_check_category, null);
                groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                groupViewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            // A null group returns the view without setting its title or icon.
            DetectionCategoryItem detectionCategoryItem = getGroup(groupPosition);
            if (detectionCategoryItem == null) {
                return convertView;
            }
            groupViewHolder.titleView.setText(detectionCategoryItem.headName);
            // The down or right icon takes the place of the group indicator removed in
            // setListener.
            if (isExpanded) {
                groupViewHolder.iconView.setImageResource(R.drawable.down);
            } else {
                groupViewHolder.iconView.setImageResource(R.drawable.right);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false keeps children from being selectable in the list itself; taps reach
            // the row's own OnClickListener instead.
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Holds a group row's views in its tag so getGroupView can reuse them without looking them
         * up again.
         */
        final class GroupViewHolder {
            TextView titleView;
            ImageView iconView;

        }

        /**
         * Holds a child row's views in its tag so getChildView can reuse them without looking them
         * up again.
         */
        final class ChildViewHolder {
            LinearLayout rowView;
            TextView nameView;
            TextView standardView;
            TextView statusView;
        }
    }


}
