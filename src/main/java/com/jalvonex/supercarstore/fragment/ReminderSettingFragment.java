/*
 * Shows a single-choice list of period options for one reminder setting and saves the chosen
 * option at once. init reads the setting and a periodType from the intent. bindTitleAndStates then
 * picks the title, the option list and the pre-selected index from the setting's type code and
 * periodType. Tapping a row moves the check mark and calls saveSelectedPeriod, which turns the row
 * position back into a period value and unit through the matching ReminderOptions method. It
 * writes them into the shared setting object and sends that object with a task; success posts a
 * "refresh_reminding_setting" event on the default EventBus, and failure shows a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.RemindingSetting;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.reminder.ReminderOptions;
import app.reminder.ReminderType;
import app.task2.RemindingSettingTask;

/**
 * 设置提醒方式
 */
public class ReminderSettingFragment extends BaseProgressFragment {
    public static final String TAG = ReminderSettingFragment.class.getSimpleName();
    private Activity activity;
    private ListView listView;
    private TextView titleText;
    /**
     * Starts empty and is replaced by bindTitleAndStates. It stays empty when no branch there
     * matches the type and periodType, so no rows are shown.
     */
    private ArrayList<State> states = new ArrayList<>();
    private ViewHolderAdapter<State> stateAdapter;
    private RemindingSetting setting;
    /**
     * Position of the checked row; -1 checks no row.
     */
    private int selectedIndex = -1;
    /**
     * Chooses which pair of fields is edited: 1 the remindPeriod fields, 2 the wxPeriod fields, 3
     * the endPeriod fields.
     */
    private int periodType;

    @Override
    protected int getContentView() {
        return R.layout.reminding_detail_setting;
    }

    private void bindViews(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.listView);
        titleText = (TextView) contentView.findViewById(R.id.title_text);
    }

    /**
     * Sets the title, the option list and the current index together, so the list shown and the
     * index always come from the same setting field.
     */
    private void bindTitleAndStates() {
// ----------------保养到期 ----------------------
        if (ReminderType.BAO_YANG_DAO_QI.code.equals(setting.typeOption.value)) {
            if (periodType == 1) {
                titleText.setText("到期前相应天数提醒店里");
                states = ReminderOptions.remindBeforeOptions(false);
                selectedIndex = ReminderOptions.remindPeriodIndex(setting);
            } else if (periodType == 2) {
                titleText.setText("到期前相应天数微信提醒车主");
                states = ReminderOptions.remindBeforeOptions(true);
                selectedIndex = ReminderOptions.wxPeriodIndex(setting);
            } else if (periodType == 3) {
                titleText.setText("设置保养完成后默认到期时间");
                states = ReminderOptions.maintenanceMonthOptionsCopy();
                selectedIndex = ReminderOptions.endPeriodIndex(setting);
            }
// ----------------保险到期 ----------------------
        } else if (ReminderType.BAO_XIAN_DAO_QI.code.equals(setting.typeOption.value)) {
            if (periodType == 1) {
                titleText.setText("到期前相应天数提醒店里");
                states = ReminderOptions.remindBeforeOptions(false);
                selectedIndex = ReminderOptions.remindPeriodIndex(setting);
            } else if (periodType == 2) {
                titleText.setText("到期前相应天数微信提醒车主");
                states = ReminderOptions.remindBeforeOptions(true);
                selectedIndex = ReminderOptions.wxPeriodIndex(setting);
            }
// ----------------年审到期 ----------------------
        } else if (ReminderType.NIAN_SHEN_DAO_QI.code.equals(setting.typeOption.value)) {
            if (periodType == 1) {
                titleText.setText("到期前相应天数提醒店里");
                states = ReminderOptions.remindBeforeOptions(false);
                selectedIndex = ReminderOptions.remindPeriodIndex(setting);
            } else if (periodType == 2) {
                titleText.setText("到期前相应天数微信提醒车主");
                states = ReminderOptions.remindBeforeOptions(true);
                selectedIndex = ReminderOptions.wxPeriodIndex(setting);
            }
// ----------------检车问题 ----------------------
        } else if (ReminderType.JIAN_CHE_WEN_TI.code.equals(setting.typeOption.value)) {
            if (periodType == 1) {
                titleText.setText("到期前相应天数提醒店里");
                states = ReminderOptions.remindBeforeOptions(false);
                selectedIndex = ReminderOptions.remindPeriodIndex(setting);
            } else if (periodType == 2) {
                titleText.setText("到期前相应天数微信提醒车主");
                states = ReminderOptions.remindBeforeOptions(true);
                selectedIndex = ReminderOptions.wxPeriodIndex(setting);
            } else if (periodType == 3) {
                titleText.setText("根据需要设定检车问题到期时间");
                states = ReminderOptions.leaveMonthOptions();
                selectedIndex = ReminderOptions.endPeriodIndexBrief(setting);
            }
// ----------------回访提醒----------------------
        } else if (ReminderType.HUI_FANG_TI_XING.code.equals(setting.typeOption.value)) {
            titleText.setText("车辆离店相应天数后提醒店里");
            states = ReminderOptions.leaveDayOptionsCopy();
            selectedIndex = ReminderOptions.remindPeriodIndexSimple(setting);
// ----------------其他---------------------------------
        } else if (ReminderType.QI_TA.code.equals(setting.typeOption.value)) {
            titleText.setText("在提醒时间进行微信提醒");
            states = ReminderOptions.remindToggleOptions();
            selectedIndex = ReminderOptions.wxOffFlag(setting);
        }
    }

    private void init() {
        setting = (RemindingSetting) activity.getIntent().getSerializableExtra("RemindingSetting");
        // A missing extra falls back to 1, the shop reminder period.
        periodType = activity.getIntent().getIntExtra("isRemindPeriodType", 1);
        // Must run before setupAdapter so the adapter is created over the list chosen here.
        bindTitleAndStates();
        setupAdapter();
    }

    private void setupAdapter() {
        stateAdapter = new ViewHolderAdapter<State>(activity, states, R.layout.reminding_detail_setting_item) {
            @Override
            public void convert(ViewHolder holder, final State term, final int position) {
                final LinearLayout commonLayout = (LinearLayout) holder.findView(R.id.common_layout);
                final TextView periodText = (TextView) holder.findView(R.id.period_text);
                final ImageView rightIcon = (ImageView) holder.findView(R.id.right_icon);
                final View bottomLineGrey = holder.findView(R.id.bottom_line_grey);
                final View bottomLine = holder.findView(R.id.bottom_line);
                // The last row gets the other bottom line and loses the grey one, for example row
                // 4 of a five-row list.
                if (position == states.size() - 1) {
                    bottomLineGrey.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    bottomLineGrey.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.GONE);
                }
                // Only the row at selectedIndex shows the check icon; with -1 none does.
                if (selectedIndex == position) {
                    rightIcon.setVisibility(View.VISIBLE);
                } else {
                    rightIcon.setVisibility(View.GONE);
                }
                periodText.setText(term.desc);
                commonLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is updated before the redraw so the mark moves, and the choice
                        // is saved straight away with no confirm step.
                        selectedIndex = position;
                        notifyDataSetChanged();
                        saveSelectedPeriod(position);
                    }
                });
            }
        };
        listView.setAdapter(stateAdapter);
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        bindViews(contentView);
        setListener();
        init();
    }

    private void setListener() {
    }

    /**
     * The parameter shadows the field of the same name; from a row click both hold the tapped
     * position.
     */
    public void saveSelectedPeriod(final int selectedIndex) {
        /** null检测 */
        if (setting == null) {
            Toast.makeText(activity, "无设置项目", Toast.LENGTH_SHORT).show();
            return;
        }
        // Repeats the branching in bindTitleAndStates, and each branch must use the converter that
        // matches the list shown there. For example, maintenance periodType 3 pairs
        // settingFromEndPeriodIndex with the maintenance month list, while inspection periodType 3
        // pairs settingFromBriefEndPeriodIndex with the leave-month list. Only the value and unit
        // are copied; other fields of the setting are left as they were.
        if (ReminderType.BAO_YANG_DAO_QI.code.equals(setting.typeOption.value)) {
            if (periodType == 1) {
                RemindingSetting newSetting = ReminderOptions.settingFromRemindPeriodIndex(selectedIndex);
                setting.remindPeriod = newSetting.remindPeriod;
                setting.remindPeriodUnit = newSetting.remindPeriodUnit;
            } else if (periodType == 2) {
                RemindingSetting newSetting = ReminderOptions.settingFromWxPeriodIndex(selectedIndex);
                setting.wxPeriod = newSetting.wxPeriod;
                setting.wxPeriodUnit = newSetting.wxPeriodUnit;
            } else if (periodType == 3) {
                RemindingSetting newSetting = ReminderOptions.settingFromEndPeriodIndex(selectedIndex);
                setting.endPeriod = newSetting.endPeriod;
                setting.endPeriodUnit = newSetting.endPeriodUnit;
            }
// ----------------保险到期 ----------------------
        } else if (ReminderType.BAO_XIAN_DAO_QI.code.equals(setting.typeOption.value)) {
            if (periodType == 1) {
                RemindingSetting newSetting = ReminderOptions.settingFromRemindPeriodIndex(selectedIndex);
                setting.remindPeriod = newSetting.remindPeriod;
                setting.remindPeriodUnit = newSetting.remindPeriodUnit;
            } else if (periodType == 2) {
                RemindingSetting newSetting = ReminderOptions.settingFromWxPeriodIndex(selectedIndex);
                setting.wxPeriod = newSetting.wxPeriod;
                setting.wxPeriodUnit = newSetting.wxPeriodUnit;
            }
// ----------------年审到期 ----------------------
        } else if (ReminderType.NIAN_SHEN_DAO_QI.code.equals(setting.typeOption.value)) {
            if (periodType == 1) {
                RemindingSetting newSetting = ReminderOptions.settingFromRemindPeriodIndex(selectedIndex);
                setting.remindPeriod = newSetting.remindPeriod;
                setting.remindPeriodUnit = newSetting.remindPeriodUnit;
            } else if (periodType == 2) {
                RemindingSetting newSetting = ReminderOptions.settingFromWxPeriodIndex(selectedIndex);
                setting.wxPeriod = newSetting.wxPeriod;
                setting.wxPeriodUnit = newSetting.wxPeriodUnit;
            }
// ----------------检车问题 ----------------------
        } else if (ReminderType.JIAN_CHE_WEN_TI.code.equals(setting.typeOption.value)) {
            if (periodType == 1) {
                RemindingSetting newSetting = ReminderOptions.settingFromRemindPeriodIndex(selectedIndex);
                setting.remindPeriod = newSetting.remindPeriod;
                setting.remindPeriodUnit = newSetting.remindPeriodUnit;
            } else if (periodType == 2) {
                RemindingSetting newSetting = ReminderOptions.settingFromWxPeriodIndex(selectedIndex);
                setting.wxPeriod = newSetting.wxPeriod;
                setting.wxPeriodUnit = newSetting.wxPeriodUnit;
            } else if (periodType == 3) {
                RemindingSetting newSetting = ReminderOptions.settingFromBriefEndPeriodIndex(selectedIndex);
                setting.endPeriod = newSetting.endPeriod;
                setting.endPeriodUnit = newSetting.endPeriodUnit;
            }
// ----------------回访提醒 ----------------------
        } else if (ReminderType.HUI_FANG_TI_XING.code.equals(setting.typeOption.value)) {
            RemindingSetting newSetting = ReminderOptions.settingFromRemindPeriodIndexSimple(selectedIndex);
            setting.remindPeriod = newSetting.remindPeriod;
            setting.remindPeriodUnit = newSetting.remindPeriodUnit;
// ----------------其他 ----------------------
        } else if (ReminderType.QI_TA.code.equals(setting.typeOption.value)) {
            RemindingSetting newSetting = ReminderOptions.settingFromWxPeriodIndexSimple(selectedIndex);
            setting.wxPeriod = newSetting.wxPeriod;
            setting.wxPeriodUnit = newSetting.wxPeriodUnit;
        }
        RemindingSettingTask task = new RemindingSettingTask(activity, new TaskListener<ResponseResult<List<RemindingSetting>>>() {
            @Override
            public void onPreExecute() {
                // The dialog opens before the request and is closed first thing in onPostExecute.
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<RemindingSetting>> result) {
                dismissProgressDialog();
                // Shown when the task returns no result.
                String showMsg = activity.getString(R.string.network_connect_fail);
                boolean isSuccess = false;
                if (result != null) {
                    showMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        EventMessage eventMsg = new EventMessage();
                        eventMsg.setAction("refresh_reminding_setting");
                        // Success shows no toast; other screens subscribed to this action are told
                        // to reload their settings.
                        EventBus.getDefault().post(eventMsg);
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        // The request is the whole setting object, which already holds the new value and unit.
        task.setRequest(setting);
        task.execute();
    }
}
