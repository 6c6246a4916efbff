/*
 * Searches reminding records by keyword and shows them page by page in a list built on a keyboard
 * search list base class. loadMore builds a request from the search text, offset, page size and
 * state, then runs a task whose result goes to the base class's handleResult together with the
 * current adapter. showRows fills each row's date from a time field chosen by state, then either
 * appends to the existing adapter or builds a new one and sets it on the list. refresh drops the
 * adapter so the next rows start a new list, and a refresh event on the bus reloads the search.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.RemindingDetail;
import com.jalvonex.supercarstore.model.RemindingSearchRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.RemindingSearchTask;

import app.util3.DateUtils;
import app.util3.TextFormatUtils;

/**
 * 当前类注释:搜到盯客数据
 */
public class RemindingSearchAct extends BaseSoftKeyboardSearchListAct<RemindingDetail> {
    public static final String TAG = RemindingSearchAct.class.getSimpleName();

    private ViewHolderAdapter<RemindingDetail> adapter;
    private RemindingSearchTask task;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Sets each item's date to the text before the first space of one time field, chosen by
     * getState(): "1" uses closeTime, "2" uses bookingTime, any other state uses remindTime. For
     * example, a remindTime of "D T" gives a date of "D". Items whose chosen field is empty keep
     * the date they already had. The items are changed in place and returned in a new list holding
     * the same objects, in the same order.
     */
    private List<RemindingDetail> fillDates(List<RemindingDetail> rows) {
        List<RemindingDetail> temp = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            RemindingDetail item = rows.get(i);

            if (getState().equals("1")) {
                if (!TextUtils.isEmpty(item.closeTime)) {
                    String str = item.closeTime;
                    String[] strings = str.split(" ");
                    item.date = strings[0];
                }
            } else if (getState().equals("2")) {
                if (!TextUtils.isEmpty(item.bookingTime)) {
                    String str = item.bookingTime;
                    String[] strings = str.split(" ");
                    item.date = strings[0];
                }
            } else {
                if (!TextUtils.isEmpty(item.remindTime)) {
                    String str = item.remindTime;
                    String[] strings = str.split(" ");
                    item.date = strings[0];
                }
            }
        }
        temp.addAll(rows);
        return temp;
    }

    @Override
    public void cancelRequest() {
        // Cancels only the last task started by loadMore, because task holds just the most recent
        // one.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void loadMore() {
        // Each call asks for the next page: start comes from the base class's offset and max from
        // its page size, so paging depends on the base class advancing the offset between calls.
        RemindingSearchRequest request = new RemindingSearchRequest();
        request.keyword = getSearchText();
        request.start = getOffset();
        request.max = getPageSize();
        request.state = getState();// 盯客状态

        // The task is kept in a field so cancelRequest can stop it; the result is handed to
        // handleResult with whatever adapter exists when it arrives.
        task = new RemindingSearchTask(activity, new TaskListener<ResponseResult<CommonRowsResult<RemindingDetail>>>() {
            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<RemindingDetail>> result) {
                handleResult(result, adapter);
            }
        });
        task.setRemindingSearchRequest(request);
        task.execute();
    }

    @Override
    public void refresh() {
        // With no adapter, the next showRows builds a new one and sets it on the list instead of
        // appending to the old rows.
        adapter = null;
    }

    @Override
    public String getSearchHint() {
        return "请输入车牌、姓名、手机号";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy, so the bus stops delivering
        // events to this activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // Null events and any action other than the refresh action are ignored.
        if (event == null)
            return;
        String action = event.getAction();
        // Reloads the search from the first page, so a changed reminding shows as it now is.
        if ("reminding_refresh_data".equals(action)) {// 刷新盯客
            reload();
        }
    }

    @Override
    public void showRows(List<RemindingDetail> rows) {
        // The date is filled in before the rows reach the adapter, because convert compares
        // neighbouring rows by that date.
        final List<RemindingDetail> dates = fillDates(rows);
        if (adapter != null) {
            // Later pages are appended to the existing adapter rather than replacing it.
            adapter.addItems(dates);
        } else {
            adapter = new ViewHolderAdapter<RemindingDetail>(activity, dates, R.layout.item_reminding) {
                @Override
                public void convert(ViewHolder holder, final RemindingDetail item, int position) {
                    TextView tv_date = (TextView) holder.findView(R.id.tv_date);
                    final LinearLayout ll_includecontent = (LinearLayout) holder.findView(R.id.ll_includecontent);
                    final TextView tv_infotype = (TextView) holder.findView(R.id.tv_infotype);
                    final TextView tv_state = (TextView) holder.findView(R.id.tv_state);
                    final RemoteImageView iv_carimage = (RoundedImageView) holder.findView(R.id.iv_carimage);
                    final ImageView iv_clientlevel = (ImageView) holder.findView(R.id.iv_clientlevel);
                    final TextView tv_carnumber = (TextView) holder.findView(R.id.tv_carnumber);
                    final TextView tv_clientname = (TextView) holder.findView(R.id.tv_clientname);
                    LinearLayout ll_nextcontent = (LinearLayout) holder.findView(R.id.ll_nextcontent);
                    LinearLayout ll_end = (LinearLayout) holder.findView(R.id.ll_end);
                    // In state "0", rows are grouped by date: the date header shows only for the
                    // first row or when the date differs from the row above, and ll_nextcontent
                    // shows only when the row above has the same date. For example, dates A, A, B
                    // show the header on rows 0 and 2 and ll_nextcontent on row 1.
                    if ("0".equals(state)) { // 盯客中
                        if (position == 0) { // 第一个 时间显示
                            tv_date.setVisibility(View.VISIBLE);
                        } else if (position == 0 || !TextUtils.equals(dates.get(position - 1).date, item.date)) {
                            tv_date.setVisibility(View.VISIBLE);
                        } else {
                            tv_date.setVisibility(View.GONE);
                        }

                        // This compares against the previous row's date, which may be null.
                        if (position != 0 && TextUtils.equals(dates.get(position - 1).date, item.date)) {
                            ll_nextcontent.setVisibility(View.VISIBLE);
                        } else {
                            ll_nextcontent.setVisibility(View.GONE);
                        }

                        ll_end.setVisibility(View.VISIBLE);
                    } else { // 完成标示
                        tv_date.setVisibility(View.GONE);
                        ll_nextcontent.setVisibility(View.VISIBLE);
                    }

                    // This decides ll_end for every row whatever the state, so only the row at the
                    // last index of dates shows the bottom divider.
                    if (position == dates.size() - 1) { // 最后一个 底部分割线显示
                        ll_end.setVisibility(View.VISIBLE);
                    } else {
                        ll_end.setVisibility(View.GONE);
                    }

                    // formatChineseYmd is only called with a non-empty date; otherwise the header
                    // text is cleared.
                    if (!TextUtils.isEmpty(item.date)) { // 时间
                        tv_date.setText(DateUtils.formatChineseYmd(item.date));
                    } else {
                        tv_date.setText("");
                    }

                    // A type value of "5" shows the item's own title; any other type shows the
                    // type's description.
                    if (item.typeOption != null) {
                        if (item.typeOption.getValue().equals("5")) {
                            tv_infotype.setText(item.title);
                        } else {
                            tv_infotype.setText(item.typeOption.getDesc());
                        }
                    } else {
                        tv_infotype.setText("");
                    }

                    if (item.car != null) {
                        if (!TextUtils.isEmpty(item.car.carNumber)) {
                            // A car number containing "</font>" is turned into red-highlighted
                            // text; the text is set only when highlightRedText returns a non-null
                            // span.
                            if (item.car.carNumber.contains("</font>")) {
                                SpannableString s = TextFormatUtils.highlightRedText(item.car.carNumber);
                                if (s != null)
                                    tv_carnumber.setText(s);
                            } else {
                                tv_carnumber.setText(item.car.carNumber);
                            }
                        } else {
                            // A car with an empty number shows the no-linked-car text.
                            tv_carnumber.setText("无关联车辆");
                        }
                        // The placeholder drawable is shown first, then the car image is loaded
                        // from imagePath.
                        iv_carimage.showResource(R.drawable.btn_upload_carimage_bga);
                        iv_carimage.loadUrl(item.car.imagePath);
                        if (item.car.client != null) {
                            Client client = item.car.client;
                            // The client name is highlighted the same way as the car number when
                            // it contains "</font>".
                            if (!TextUtils.isEmpty(client.clientName) && client.clientName.contains("</font>")) {
                                SpannableString s = TextFormatUtils.highlightRedText(client.clientName);
                                if (s != null)
                                    tv_clientname.setText(s);
                            } else {
                                tv_clientname.setText(client.clientName);
                            }

                            if (client.clientLevelOption != null) {
                                iv_clientlevel.setVisibility(View.VISIBLE);
                                State clientLevel = client.clientLevelOption;
                                // Level values "0", "1" and "2" map to the level 1, 2 and 3 icons.
                                if ("0".equals(clientLevel.getValue())) {
                                    iv_clientlevel.setImageResource(R.drawable.ic_client_level_1);
                                } else if ("1".equals(clientLevel.getValue())) {
                                    iv_clientlevel.setImageResource(R.drawable.ic_client_level_2);
                                } else if ("2".equals(clientLevel.getValue())) {
                                    iv_clientlevel.setImageResource(R.drawable.ic_client_level_3);
                                }
                            } else {
                                iv_clientlevel.setVisibility(View.GONE);
                            }
                        } else {
                            tv_clientname.setText("");
                            iv_clientlevel.setVisibility(View.GONE);
                        }
                    } else {
                        tv_clientname.setText("");
                        iv_clientlevel.setVisibility(View.GONE);
                    }

                    // The view's first text colors are stored in its tag once, and each bind
                    // restores them before any red is applied. This way a red expired color from
                    // an earlier bind of the same view does not carry over to a later item.
                    if (tv_state.getTag() == null) {
                        tv_state.setTag(tv_state.getTextColors());
                    }
                    tv_state.setTextColor((ColorStateList) tv_state.getTag());
                    if (item.stateOption != null) {
                        // In state "0", the label shows only for types "0", "1", "2" and "4". It
                        // turns red with the expired text once daysUntil(endTime) is below zero,
                        // and is otherwise empty.
                        if ("0".equals(item.stateOption.getValue())) { // 盯客中
                            if (item.typeOption != null) {
                                if (item.typeOption.getValue().equals("0") || item.typeOption.getValue().equals("1") || item.typeOption.getValue().equals("2") || item.typeOption.getValue().equals("4")) {
                                    tv_state.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(item.endTime)) {
                                        if (DateUtils.daysUntil(item.endTime) < 0) {
                                            tv_state.setTextColor(activity.getResources().getColor(R.color.red));
                                            tv_state.setText("已到期");
                                        } else {
                                            tv_state.setText("");
                                        }
                                    } else {
                                        tv_state.setText("");
                                    }
                                } else {
                                    tv_state.setText("");
                                    tv_state.setVisibility(View.GONE);
                                }
                            }
                        } else if ("1".equals(item.stateOption.getValue())) { // 关闭
                            tv_state.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(item.closeTime)) {
                                String str = item.closeTime;
                                String[] strings = str.split(" ");
                                if (strings.length > 0) {
                                    String date = strings[0];
                                    tv_state.setText(date + " " + "关闭");
                                }
                            } else {
                                tv_state.setText("");
                            }
                        } else {
                            // Any other state value shows the day part of bookingTime followed by
                            // the booking label.
                            tv_state.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(item.bookingTime)) {
                                String str = item.bookingTime;
                                String[] strings = str.split(" ");
                                if (strings.length > 0) {
                                    String date = strings[0];
                                    tv_state.setText(date + " " + "预约");
                                }
                            } else {
                                tv_state.setText("");
                            }
                        }
                    } else {
                        tv_state.setText("");
                        tv_state.setVisibility(View.GONE);
                    }

                    // Tapping the row's content opens the detail screen for this item's
                    // remindingId.
                    ll_includecontent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openRemindingDetail(activity, item.remindingId);
                        }
                    });
                }
            };
            // The adapter is set on the list only when it is created; later pages reach the list
            // through addItems.
            getListView().setAdapter(adapter);
        }
    }
}
