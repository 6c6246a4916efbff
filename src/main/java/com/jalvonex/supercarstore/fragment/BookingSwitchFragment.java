/*
 * Shows the service types that can be booked through WeChat on one date, taken from the activity
 * intent, and lets the user switch each type on or off. initView finds the views, wires the retry
 * tap and calls init. init starts a BookingSwitchTask, and its result fills a ListView through a
 * ViewHolderAdapter. Tapping a row calls toggleSwitch, which flips the setting and saves it with a
 * BookingSwitchSaveTask. The flag is reverted if the save fails. The settings list and the adapter
 * are shared between the load path and the toggle path.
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

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.BookingSwitchSetting;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.BookingSwitchSaveTask;
import app.task2.BookingSwitchTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.DateUtils;

import java.util.ArrayList;

import org.android.tools.Toast.ToastUtils;

/**
 * Description:预约配置
 */
public class BookingSwitchFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = BookingSwitchFragment.class.getSimpleName();

    private Activity activity;
    //加载布局
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    //标题
    private TextView titleText;
    //项目
    private ListView listView;
    private ViewHolderAdapter<BookingSwitchSetting> adapter;

    //是否数据发生了变化
    public boolean hasChanged;
    /**
     * Holds the rows currently listed: it is replaced by the filtered result of each successful
     * load, and toggleSwitch indexes into it with the adapter position.
     */
    private ArrayList<BookingSwitchSetting> settings = new ArrayList<BookingSwitchSetting>();

    @Override
    protected int getContentView() {
        return R.layout.booking_switch_fragment;
    }

    /**
     * The order matters: activity must be set before init reads the intent, and the views must be
     * found before init writes the title and before the task callbacks toggle the layouts.
     */
    @Override
    protected void initView(View roots) {
        //上下文
        activity = getActivity();
        findViews(roots);
        setListener();
        init();
    }

    private void findViews(View roots) {
        loadingLayout = (LinearLayout) roots.findViewById(R.id.id_loading_layout);
        emptyLayout = (LinearLayout) roots.findViewById(R.id.id_empty_layout);
        titleText = (TextView) roots.findViewById(R.id.id_title_text);
        listView = (ListView) roots.findViewById(R.id.id_listview);
    }

    private void setListener() {
        emptyLayout.setOnClickListener(this);
    }

    /**
     * When the switchSettingDate extra is empty nothing loads, and the empty layout is not shown
     * either. Otherwise " 00:00:00" is added to the date so the request carries a start-of-day
     * time. The empty layout's click listener calls this again, so it also serves as the retry
     * path.
     */
    public void init() {
        String switchSettingDate = activity.getIntent().getStringExtra("switchSettingDate");
        if (!TextUtils.isEmpty(switchSettingDate)) {
            titleText.setText(DateUtils.formatDotFromDash(switchSettingDate) + "微信端可预约的服务类型");
            loadSettings(switchSettingDate + " 00:00:00");
        }
    }

    private void loadSettings(String switchSettingDate) {
        BookingRequest request = new BookingRequest();
        request.switchSettingDate = switchSettingDate;
        BookingSwitchTask task = new BookingSwitchTask(activity, new TaskListener<ResponseResult<ArrayList<BookingSwitchSetting>>>() {
            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<BookingSwitchSetting>> result) {
                // The default message is used only when result is null. With a non-null result,
                // the server's msg is shown on failure.
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String msg = activity.getString(R.string.operateFailed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        //过滤掉alarmNum为空的数据
                        settings = filterAlarmSettings(result.resultObject);
                        // A successful response whose rows all lack alarmNum ends up as an empty
                        // list here, so it shows the empty layout without a toast.
                        if (null != settings && settings.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            //显示列表
                            showSettings(settings);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Any failure, whether a null result or success false, shows the message and the
                // empty layout, which can be tapped to reload.
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Keeps only settings whose alarmNum is non-empty, in their original order. A null input gives
     * an empty list, never null.
     */
    private ArrayList<BookingSwitchSetting> filterAlarmSettings(ArrayList<BookingSwitchSetting> overallSettings) {
        ArrayList<BookingSwitchSetting> showOverallSettings = new ArrayList<BookingSwitchSetting>();
        if (null != overallSettings) {
            for (BookingSwitchSetting setting : overallSettings) {
                if (!TextUtils.isEmpty(setting.alarmNum)) {
                    showOverallSettings.add(setting);
                }
            }
        }
        return showOverallSettings;
    }

    public void showSettings(ArrayList<BookingSwitchSetting> settings) {
        // A new adapter is built on every load. Each row shows the option description, or blank if
        // the option is null, plus the alarm and booking counts and an on/off icon taken from
        // isOpen.
        adapter = new ViewHolderAdapter<BookingSwitchSetting>(activity, settings, R.layout.manual_service_scope_setting_item) {
            @Override
            public void convert(ViewHolder holder, final BookingSwitchSetting setting, final int position) {
                LinearLayout parentLayout = (LinearLayout) holder.findView(R.id.id_parent_layout);
                TextView nameText = (TextView) holder.findView(R.id.id_scopeTxt);
                TextView valueText = (TextView) holder.findView(R.id.id_scopeValue);
                ImageView switchImage = (ImageView) holder.findView(R.id.id_switch);
                State bookingServiceTypeOption = setting.bookingServiceTypeOption;
                if (bookingServiceTypeOption != null) {
                    nameText.setText(bookingServiceTypeOption.desc);
                } else {
                    nameText.setText("");
                }
                String content = "预警值：" + setting.alarmNum + " 预约数：" + setting.bookingNum;
                valueText.setText(content);
                if (setting.isOpen) {
                    switchImage.setImageResource(R.drawable.ic_notification_switch_on);
                } else {
                    switchImage.setImageResource(R.drawable.ic_notification_switch_off);
                }
                parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the row index in the adapter's list, which toggleSwitch uses
                        // to find the matching entry in settings.
                        toggleSwitch(setting, position);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * isOpen is flipped before the request, and the whole setting is sent, so the server receives
     * the new state. The list is redrawn only on success. On failure the flag is flipped back, so
     * the icon and the stored value still agree.
     */
    private void toggleSwitch(final BookingSwitchSetting setting, final int position) {
        //开变关 关变开
        if (setting.isOpen) {
            setting.isOpen = false;
        } else {
            setting.isOpen = true;
        }
        BookingSwitchSaveTask task = new BookingSwitchSaveTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String msg = activity.getString(R.string.operateFailed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // Copies the saved state into the listed entry and redraws. hasChanged
                        // records that at least one switch was saved in this screen.
                        settings.get(position).isOpen = setting.isOpen;
                        adapter.notifyDataSetChanged();
                        hasChanged = true;
                    }
                }
                if (!isSuccess) {
                    // Undoes the flip made before the request, because the server did not accept
                    // the new state.
                    setting.isOpen = !setting.isOpen;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(setting);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the empty layout is registered with this listener. Tapping it reruns init to reload
        // the list.
        switch (v.getId()) {
            case R.id.id_empty_layout:
                init();
                break;
            default:
                break;
        }
    }
}
