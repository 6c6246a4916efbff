/*
 * Shows a paged list of reminders, filtered by an optional reminder type and client level, that
 * loads its next page when the user pulls up at the end. init resets the page counter and drops
 * the adapter, then loads. Each successful load advances page and appends its rows, or creates the
 * adapter for the first non-empty page. The loading flag stops a pull-up from starting a second
 * request while one is running. Each row shows the car, the client name and level icon, the
 * reminder title and the booking date, and opens the reminder detail when tapped.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.RemindingDetail;
import com.jalvonex.supercarstore.model.RemindingListRequest;
import com.jalvonex.supercarstore.model.RemindingResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.ListRemindingTask;

import java.util.List;

/**
 * 提醒列表
 */
public class RemindingListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = RemindingListFragment.class.getSimpleName();
    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    private Activity activity;
    private ViewHolderAdapter<RemindingDetail> adapter;
    /**
     * Set from outside before init. When it is non-null, its value is sent as the reminder type
     * filter.
     */
    public State remindingType;
    //客户等级
    public State clientLevel;
    /**
     * True from onPreExecute until onPostExecute, and used to ignore pull-ups while a request is
     * running.
     */
    private boolean loading = false;
    /**
     * Number of successful loads so far. The next request starts at page * 10.
     */
    private int page = 0;


    @Override
    protected int getContentView() {
        return R.layout.fragment_reminding_list;
    }


    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    private void findViews(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The first non-empty page creates the adapter. Later pages add their rows to it with
     * addItems.
     */
    private void showReminders(List<RemindingDetail> remindingsDetails) {
        if (adapter != null) {
            adapter.addItems(remindingsDetails);
        } else {
            adapter = new RemindingAdapter(activity, remindingsDetails, R.layout.item_reminding);
            listView.setAdapter(adapter);
        }
    }


    /**
     * Keeps the list it was built with so that convert can tell which row is last.
     */
    private class RemindingAdapter extends ViewHolderAdapter<RemindingDetail> {
        private final List<RemindingDetail> remindingsDetails;

        public RemindingAdapter(Activity context, List<RemindingDetail> dataList, int layoutId) {
            super(context, dataList, layoutId);
            remindingsDetails = dataList;
        }

        @Override
        public void convert(ViewHolder viewHolder, final RemindingDetail remindingDetail, final int position) {
            LinearLayout llTop2 = (LinearLayout) viewHolder.findView(R.id.llTop2);
            LinearLayout llTop3 = (LinearLayout) viewHolder.findView(R.id.llTop3);
            LinearLayout llnContent = (LinearLayout) viewHolder.findView(R.id.llContent);
            TextView tvName = (TextView) viewHolder.findView(R.id.tvName);
            TextView tvTime = (TextView) viewHolder.findView(R.id.tvTime);
            RemoteImageView ivThumbnail = (RoundedImageView) viewHolder.findView(R.id.ivThumbnail);
            TextView tvCarNum = (TextView) viewHolder.findView(R.id.tvCarNum);
            ImageView ivLevel = (ImageView) viewHolder.findView(R.id.ivLevel);
            TextView tvPhone = (TextView) viewHolder.findView(R.id.tvPhone);
            LinearLayout rlLast = (LinearLayout) viewHolder.findView(R.id.rlLast);
            // The first row uses the llTop3 header layout and every other row uses llTop2. Both
            // are set on every bind because views are recycled.
            if (position == 0) {
                llTop2.setVisibility(View.GONE);
                llTop3.setVisibility(View.VISIBLE);
            } else {
                llTop2.setVisibility(View.VISIBLE);
                llTop3.setVisibility(View.GONE);
            }
            // The bottom block appears only on the row whose position equals the list's last
            // index.
            if (position == remindingsDetails.size() - 1) {
                rlLast.setVisibility(View.VISIBLE);
            } else {
                rlLast.setVisibility(View.GONE);
            }
            CarInfo car = remindingDetail.car;
            if (car != null) {

                if (!TextUtils.isEmpty(car.carNumber)) {
                    tvCarNum.setText(car.carNumber);
                } else {
                    tvCarNum.setText("无关联车辆");
                }
                // Shows the user drawable first, then loads the car image from its path.
                ivThumbnail.showResource(R.drawable.user);
                ivThumbnail.loadUrl(car.imagePath);
                Client mClient = remindingDetail.car.client;
                // When the car has no client, the name text and level icon are left as they were.
                if (mClient != null) {
                    tvPhone.setText(mClient.clientName);
                    if (mClient.clientLevelOption != null) {
                        ivLevel.setVisibility(View.VISIBLE);
                        State mStateLevel = mClient.clientLevelOption;
                        // Only the level values "0", "1" and "2" set an icon.
                        if ("0".equals(mStateLevel.getValue())) {
                            ivLevel.setImageResource(R.drawable.jp_icon);
                        } else if ("1".equals(mStateLevel.getValue())) {
                            ivLevel.setImageResource(R.drawable.yp_icon);
                        } else if ("2".equals(mStateLevel.getValue())) {
                            ivLevel.setImageResource(R.drawable.tp_icon);
                        }
                    } else {
                        ivLevel.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no car, only the level icon is hidden, and the car number, thumbnail and
                // name are not touched.
                ivLevel.setVisibility(View.GONE);
            }


            if (remindingDetail.typeOption != null) {
                // Type value "5" shows the reminder's own title. Any other type shows the type's
                // description.
                if (remindingDetail.typeOption.getValue().equals("5")) {
                    tvName.setText(remindingDetail.title);
                } else {
                    tvName.setText(remindingDetail.typeOption.getDesc());
                }

            } else {
                tvName.setText("");
            }
            if (!TextUtils.isEmpty(remindingDetail.bookingTime)) {
                // Keeps the text before the first space, so a value "A B" is shown as "A 预约".
                String[] subData = remindingDetail.bookingTime.split(" ");
                if (subData.length > 0) {
                    tvTime.setText(subData[0] + " 预约");
                }
            } else {
                tvTime.setText("");
            }

            llnContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openRemindingDetail(activity, remindingDetail.remindingId);
                }
            });
        }

    }


    private void setListener() {
        // Only a pull from the end triggers onRefresh, which loads the next page. There is no
        // pull-down to reload from the start.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loading) {
                    return;
                }
                loadReminders();
            }
        });
    }


    /**
     * Clearing the adapter makes the next successful load build a new adapter rather than append
     * to the old rows.
     */
    public void init() {
        page = 0;
        adapter = null;
        loadReminders();
    }


    /**
     * 提醒
     */
    private void loadReminders() {
        // Page size is 10, so with page = 2 the request asks for start 20 and max 10. The state
        // filter is fixed at "2".
        RemindingListRequest req = new RemindingListRequest();

        req.state = "2";
        //分页
        req.start = page * 10;
        req.max = 10;
        if (remindingType != null) {
            req.remindingType = remindingType.getValue();
        }
        if (clientLevel != null) {
            req.clientLevel = clientLevel.getValue();
        }
        ListRemindingTask orderTask = new ListRemindingTask(activity, new TaskListener<ResponseResult<RemindingResult>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading view appears only for the first page. Later pages rely
                // on the list's pull indicator.
                if (page == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<RemindingResult> result) {
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                listView.setVisibility(View.VISIBLE);
                loading = false;
                String msg = activity.getString(R.string.load_failure);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    isSuccess = result.success;
                }
                if (isSuccess) {
                    // page advances even when the returned rows are empty. So an empty first page
                    // leaves page at 1 with no adapter, which falls through to the empty view
                    // below.
                    page += 1;
                    RemindingResult sResult = result.resultObject;
                    if (sResult != null) {
                        String total = sResult.total;
                        List<RemindingDetail> mRemindingsDetails = sResult.rows;
                        if (mRemindingsDetails != null && mRemindingsDetails.size() > 0) {
                            showReminders(mRemindingsDetails);
                        } else {
                            // total is parsed only on a first page with an adapter. An empty later
                            // page, or one with the shown count equal to total, means everything is
                            // loaded. Otherwise the list is hidden and the empty view is shown.
                            if (adapter != null && (page > 1 || adapter.getCount() == Integer.valueOf(total))) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                }
                if (!isSuccess) {
                    // page is still 0 only if no load has succeeded yet. A failure after that
                    // keeps the shown rows and only shows the toast.
                    if (page == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        orderTask.setRequest(req);
        orderTask.execute();
    }
}
