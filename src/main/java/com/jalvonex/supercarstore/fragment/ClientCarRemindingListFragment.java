/*
 * Shows one client's header (name, phone, level and WeChat icons) and, below it, that client's
 * cars with their reminders for a single day, all read from extras on the hosting activity's
 * intent. initView binds the views and the phone listener before init runs, because init writes
 * into those views and then starts the request. loadReminders sends the client id, the state
 * filter and a whole-day time window to RemindingListTask. Its callback either passes the returned
 * car list to renderCars and reveals the scroll view, or shows the empty view. Tapping a reminder
 * row opens that reminder's detail screen, and tapping the phone number passes it to the dial
 * helper.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.RemindingListRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.RemindingListTask;
import app.util3.DensityUtils;

import java.util.List;

public class ClientCarRemindingListFragment extends BaseProgressFragment implements View.OnClickListener {
    public final static String TAG = ClientCarRemindingListFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout carListLayout;
    private TextView nameText;
    private TextView phoneText;
    private ImageView levelIcon;
    private ImageView wechatIcon;
    private LinearLayout emptyView;
    private LinearLayout contentLayout;
    private Client client;
    private ScrollView scrollView;
    /**
     * Filter value taken from the intent's "state" extra and sent unchanged as the request's
     * state.
     */
    private String state;
    /**
     * Day string from the intent; loadReminders appends clock times to it, so it must hold a day
     * with no time part.
     */
    private String selectedDate;

    private void findViews(View fragmentContentView) {
        nameText = (TextView) fragmentContentView.findViewById(R.id.tv_name);
        phoneText = (TextView) fragmentContentView.findViewById(R.id.tv_phone);
        levelIcon = (ImageView) fragmentContentView.findViewById(R.id.iv_level);
        wechatIcon = (ImageView) fragmentContentView.findViewById(R.id.iv_wechat);
        carListLayout = (LinearLayout) fragmentContentView.findViewById(R.id.layout_car_list);
        scrollView = (ScrollView) fragmentContentView.findViewById(R.id.scrollview);
        emptyView = (LinearLayout) fragmentContentView.findViewById(R.id.layout_empty_view);
        contentLayout = (LinearLayout) fragmentContentView.findViewById(R.id.content_layout);
    }

    private void setListener() {
        phoneText.setOnClickListener(this);
    }

    @Override
    protected void initView(View fragmentContentView) {
        // Cached because init, renderCars and the task callbacks all use it, so it must be set
        // before init runs.
        activity = getActivity();
        findViews(fragmentContentView);
        setListener();
        init();
    }

    public void init() {
        // Without a Client extra nothing below runs: the header stays at its layout defaults and
        // no request is sent.
        client = (Client) activity.getIntent().getSerializableExtra("Client");
        state = activity.getIntent().getStringExtra("state");
        selectedDate = activity.getIntent().getStringExtra("currentSelectDate");
        if (client != null) {
            nameText.setText(client.clientName);
            phoneText.setText(client.clientPhone);
            State levelState = client.clientLevelOption;
            // The icon is picked by option value: 0 is normal, 1 is vip and 2 is gold vip. Any
            // other value leaves the icon visible with the image the layout gave it.
            if (levelState != null) {
                levelIcon.setVisibility(View.VISIBLE);
                if ("0".equals(levelState.getValue())) {
                    levelIcon.setImageResource(R.drawable.icon_level_normal);
                } else if ("1".equals(levelState.getValue())) {
                    levelIcon.setImageResource(R.drawable.icon_level_vip);
                } else if ("2".equals(levelState.getValue())) {
                    levelIcon.setImageResource(R.drawable.icon_level_goldvip);
                }
            } else {
                levelIcon.setVisibility(View.GONE);
            }
            if (client.isBindWechatOpenId) {
                wechatIcon.setImageResource(R.drawable.icon_wechat_green);
            } else {
                wechatIcon.setImageResource(R.drawable.icon_wechat_gray);
            }

            // The request starts only after the header is filled, and only when a client exists.
            loadReminders(client.clientId);
        }
    }

    private void renderCars(List<CarInfo> carList) {
        // Clearing first keeps a repeated render from stacking duplicate car rows.
        carListLayout.removeAllViews();
        for (int i = 0; i < carList.size(); i++) {
            CarInfo car = carList.get(i);
            View item = LayoutInflater.from(activity).inflate(R.layout.client_detail_car_list_item, null);
            TextView carNumberText = (TextView) item.findViewById(R.id.tv_car_number);
            TextView carTypeText = (TextView) item.findViewById(R.id.tv_car_type);
            LinearLayout serviceListLayout = (LinearLayout) item.findViewById(R.id.layout_service_list);
            LinearLayout remindListLayout = (LinearLayout) item.findViewById(R.id.layout_remind_list);

            // A car with an empty plate number gets a fixed placeholder text instead.
            if (!TextUtils.isEmpty(car.carNumber)) {
                carNumberText.setText(car.carNumber);
            } else {
                carNumberText.setText("无车牌");
            }
            ModelDetail model = car.modelDetail;
            // The model description takes priority over the raw type string. If both are absent,
            // the type text keeps its layout default.
            if (model != null) {
                carTypeText.setText(model.description);
            } else {
                if (!TextUtils.isEmpty(car.type)) {
                    carTypeText.setText(car.type);
                }
            }
            // 提醒列表
            List<Reminding> remindList = car.remindings;
            if (remindList != null && remindList.size() > 0) {
                for (int j = 0; j < car.remindings.size(); j++) {
                    // Declared final so the click listener below can capture it; each row opens
                    // the detail screen for its own remindingId.
                    final Reminding reminding = car.remindings.get(j);
                    View remindItem = LayoutInflater.from(activity).inflate(R.layout.client_detail_remind_list_item, null);
                    TextView remindTypeText = (TextView) remindItem.findViewById(R.id.tv_name);
                    TextView remindtimeText = (TextView) remindItem.findViewById(R.id.tv_time);
                    View divider = remindItem.findViewById(R.id.divider);
                    remindItem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (reminding == null) {
                                return;
                            }
                            ActivityNavigator.toRemindingDetail(activity, reminding.remindingId);
                        }
                    });
                    // Only the last row hides its divider. With three reminders, j = 0 and 1 show
                    // a divider and j = 2 does not.
                    if (j == car.remindings.size() - 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                    State type = reminding.typeOption;
                    if (type != null) {
                        // Type value 5 shows the reminder's own title; every other type shows the
                        // option's description.
                        if (type.getValue().equals("5")) {
                            remindTypeText.setText(reminding.title);
                        } else {
                            remindTypeText.setText(reminding.typeOption.getDesc());
                        }
                    }
                    if (!TextUtils.isEmpty(reminding.remindTime)) {
                        // Only the text before the first space is kept, dropping a time part that
                        // follows the day.
                        remindtimeText.setText(reminding.remindTime.split(" ")[0]);
                    }

                    remindListLayout.addView(remindItem);
                }
            }
            carListLayout.addView(item);
        }
    }

    /**
     * 加载车列表
     *
     * @param clientId 客户id
     */
    private void loadReminders(String clientId) {
        RemindingListRequest request = new RemindingListRequest();
        request.clientId = clientId;
        request.state = state;
        // Both bounds use the same day, so a day X becomes the range "X 00:00:00" to "X 23:59:59".
        request.startTime = selectedDate + " 00:00:00";
        request.endTime = selectedDate + " 23:59:59";
        RemindingListTask task = new RemindingListTask(activity, new TaskListener<ResponseResult<List<CarInfo>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
                // The scroll view stays hidden while loading; only a non-empty successful result
                // shows it again.
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<CarInfo>> result) {
                dismissProgressDialog();
                // Starts as true and is cleared on a null result or a failed result. A successful
                // but empty result keeps it true and shows only the empty view.
                boolean success = true;
                String msg = activity.getString(R.string.default_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        List<CarInfo> remindList = result.resultObject;
                        // 加载成功
                        if (remindList != null && remindList.size() > 0) {
                            renderCars(remindList);
                            scrollView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
                // A null result toasts the default failure text; a failed result toasts the
                // server's msg.
                if (!success) {
                    scrollView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_client_detail3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone:
                // 调用拨号界面
                String phoneNumber = phoneText.getText().toString();
                // The number is read back from the view, so it is the client's phone as shown in
                // the header.
                DensityUtils.dial(activity, "", phoneNumber);
                break;
        }
    }
}
