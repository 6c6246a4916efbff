/*
 * Shows a paged list of reminders, ten per request, filtered by the optional remindingType and
 * clientLevel fields, and opens a reminder's detail when its row is tapped. init resets paging and
 * the adapter and requests page zero; each later page is requested by pulling up from the end of
 * the list. requestReminders builds the request from the shared page counter. Its callback appends
 * rows through bindReminders, advances page on success and chooses between the list, an empty
 * layout and a "no more" toast. The loading flag blocks overlapping pulls, and requestSerial
 * discards responses to requests started before the latest init.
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

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ListRemindingTask;

import java.util.List;

/**
 * Reminder list, loaded ten per page; the next page is fetched when pulling from the end.
 */
public class ReminderListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ReminderListFragment.class.getSimpleName();
    private Activity activity;

    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private ViewHolderAdapter<RemindingDetail> adapter;
    /**
     * Set in onPreExecute and cleared in onPostExecute of a current request; refreshListener
     * ignores pulls while it is true.
     */
    private boolean loading = false;
    /**
     * Zero-based index of the next page to fetch. It advances only after a successful response, so
     * a failed request is retried at the same offset.
     */
    private int page = 0;
    /**
     * Incremented by init(); a response from a request started before the latest init() is ignored.
     */
    private int requestSerial = 0;

    /**
     * These filters are read each time a request is built; a caller that changes them can call
     * init() to reload from page zero.
     */
    public State remindingType;
    public State clientLevel;

    @Override
    protected int getContentView() {
        return R.layout.fragment_reminder_list;
    }

    private void findViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
    }

    /**
     * The first successful page creates the adapter and attaches it to the list, and later pages
     * go through addItems on that same adapter. Because init sets adapter to null, the first page
     * after a reset builds a new adapter and replaces the list's contents.
     */
    private void bindReminders(final List<RemindingDetail> items) {
        if (adapter != null) {
            adapter.addItems(items);
        } else {
            adapter = new ViewHolderAdapter<RemindingDetail>(activity, items, R.layout.item_reminder) {
                @Override
                public void convert(ViewHolder holder, final RemindingDetail item, int position) {
                    LinearLayout firstItemLayout = (LinearLayout) holder.findView(R.id.firstItemLayout);
                    LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.itemLayout);
                    LinearLayout itemContainer = (LinearLayout) holder.findView(R.id.itemContainer);
                    TextView typeText = (TextView) holder.findView(R.id.typeText);
                    TextView timeText = (TextView) holder.findView(R.id.timeText);
                    RemoteImageView carImageIcon = (RoundedImageView) holder.findView(R.id.carImageIcon);
                    TextView numberText = (TextView) holder.findView(R.id.numberText);
                    ImageView clientLevelImg = (ImageView) holder.findView(R.id.clientLevelImg);
                    TextView clientNameText = (TextView) holder.findView(R.id.clientNameText);
                    LinearLayout bottomLayout = (LinearLayout) holder.findView(R.id.bottomLayout);

                    // The first row shows itemLayout and every other row shows firstItemLayout;
                    // each branch sets both views.
                    if (position == 0) {
                        firstItemLayout.setVisibility(View.GONE);
                        itemLayout.setVisibility(View.VISIBLE);
                    } else {
                        firstItemLayout.setVisibility(View.VISIBLE);
                        itemLayout.setVisibility(View.GONE);
                    }

                    // items is the list passed in when this adapter was built, and bottomLayout is
                    // shown only on the row whose position equals that list's last index.
                    if (position == items.size() - 1) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }

                    if (item.car != null) {
                        if (!TextUtils.isEmpty(item.car.carNumber)) {
                            numberText.setText(item.car.carNumber);
                        } else {
                            numberText.setText("无关联车辆");
                        }
                        carImageIcon.showResource(R.drawable.default_car_icon);
                        carImageIcon.loadUrl(item.car.imagePath);
                        if (null != item.car.client) {
                            clientNameText.setText(item.car.client.clientName);
                            if (null != item.car.client.clientLevelOption) {
                                clientLevelImg.setVisibility(View.VISIBLE);
                                State option = item.car.client.clientLevelOption;
                                // Option values "0", "1" and "2" map to the c, b and a level
                                // icons.
                                if ("0".equals(option.getValue())) {
                                    clientLevelImg.setImageResource(R.drawable.customer_c);
                                } else if ("1".equals(option.getValue())) {
                                    clientLevelImg.setImageResource(R.drawable.customer_b);
                                } else if ("2".equals(option.getValue())) {
                                    clientLevelImg.setImageResource(R.drawable.customer_a);
                                }
                            } else {
                                clientLevelImg.setVisibility(View.GONE);
                            }
                        } else {
                            clientNameText.setText("");
                            clientLevelImg.setVisibility(View.GONE);
                        }
                    } else {
                        numberText.setText("无关联车辆");
                        carImageIcon.showResource(R.drawable.default_car_icon);
                        clientNameText.setText("");
                        clientLevelImg.setVisibility(View.GONE);
                    }

                    if (null != item.typeOption) {
                        // Type value "5" shows the reminder's own title instead of the type
                        // description.
                        if (item.typeOption.getValue().equals("5")) {
                            typeText.setText(item.title);
                        } else {
                            typeText.setText(item.typeOption.getDesc());
                        }
                    } else {
                        typeText.setText("");
                    }

                    if (!TextUtils.isEmpty(item.closeTime)) {
                        // Only the part before the first space is kept, so a value "X Y" is shown
                        // as "X" followed by the closed label.
                        String[] arr = item.closeTime.split(" ");
                        if (arr.length > 0) {
                            timeText.setText(arr[0] + " 关闭");
                        }
                    } else {
                        timeText.setText("");
                    }
                    // item is final, so each listener opens the detail of the reminder in its own
                    // row.
                    itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ActivityNavigator.openRemindingDetail(activity, item.remindingId);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    private void requestReminders() {
        RemindingListRequest request = new RemindingListRequest();
        request.state = "1";
        // start is an item offset, not a page number: page 2 requests items 20 to 29 with max 10.
        request.start = page * 10;
        request.max = 10;
        if (remindingType != null) {
            request.remindingType = remindingType.getValue();
        }
        if (clientLevel != null) {
            request.clientLevel = clientLevel.getValue();
        }
        // The serial is captured when the request is built and compared in onPostExecute. If init
        // ran in the meantime, the old response is dropped before it touches views, loading or
        // page.
        final int serial = requestSerial;
        ListRemindingTask task = new ListRemindingTask(activity, new TaskListener<ResponseResult<RemindingResult>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading layout appears only for the first page; later pages keep
                // the already loaded rows visible while they load.
                if (page == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<RemindingResult> result) {
                if (serial != requestSerial) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean success = false;
                // This fallback message covers a null result; a non-null result's msg replaces it
                // even on failure.
                String msg = activity.getString(R.string.default_error_init);
                if (result != null) {
                    success = result.success;
                    msg = result.msg;
                    if (success) {
                        // page is incremented before the branch below, so page > 1 there means the
                        // response was for the second page or later. Example: the first request
                        // runs with page 0 and leaves page 1, and an empty first page with no
                        // adapter shows the empty layout. An empty response to the first pull
                        // leaves page 2 and shows the toast.
                        page++;
                        if (result.resultObject != null) {
                            String total = result.resultObject.total;
                            // Non-empty rows are appended. With no rows, on a later page or if the
                            // adapter already holds total items only a "no more" toast appears and
                            // the list stays; otherwise the list is replaced by the empty layout.
                            if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                List<RemindingDetail> items = result.resultObject.rows;
                                bindReminders(items);
                            } else if (adapter != null && (page > 1 || adapter.getCount() == Integer.valueOf(total))) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!success) {
                    // On a failed first page, the empty layout replaces the loader; on later pages
                    // the loaded rows stay and only the message is shown.
                    if (page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Skips a pull while a request is running, so the same page is not fetched twice;
            // otherwise requestReminders fetches the current page.
            if (loading) {
                return;
            }
            requestReminders();
        }
    };

    private void setListener() {
        // Only a pull from the end triggers a load; there is no pull-down refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    public void init() {
        // Bumping the serial first makes any response still in flight stale, and clearing adapter
        // makes bindReminders build a fresh one instead of appending.
        requestSerial++;
        page = 0;
        adapter = null;
        requestReminders();
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();

        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {

    }
}
