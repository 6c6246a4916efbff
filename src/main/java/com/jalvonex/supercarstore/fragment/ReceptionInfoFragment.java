/*
 * Edits the reception details of a repair bill and saves them to the server. initView binds the
 * views, wires the click handlers, then fills the form from the bill passed as the intent extra
 * "BillDetailResult" and loads the customer's saved remarks. The values the user picks from the
 * popup, dialogs and picker (waitInStore, oilMeter, planFinishTime, sourceType) live in fields
 * next to the views, and saveBill reads both. The grid shows six remark slots; each add or delete
 * goes to the server first and updates only its own slot once the call succeeds. When saveBill
 * succeeds, returnToCaller posts two EventBus messages and closes the hosting activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillEditCarInfoRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Remark;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.InputDialog;
import com.jalvonex.supercarstore.view.dialog.StateListDialog;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.AddCustomerRemarkTask;
import app.task2.DeleteCustomerRemarkTask;
import app.task2.EditBillCarInfoTask;
import app.task2.ListCustomerRemarkTask;
import app.timepicker.PickerListener;
import app.timepicker.TimePickerDialog;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.android.tools.screen.ScreenUtils;

/**
 * 接待信息片段
 */
public class ReceptionInfoFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = ReceptionInfoFragment.class.getSimpleName();
    /**
     * Set in initView before anything else runs; every task, dialog and toast below uses it, so
     * none of them may run before initView.
     */
    private Activity activity = null;
    private EditText customerNameEdit;
    private EditText customerPhoneEdit;
    private LinearLayout sourceTypeLayout;
    private TextView sourceTypeText;
    private ImageView waitInStoreIcon;
    private EditText mileageEdit;
    private TextView lastMileageText;
    private EditText baoYangMileageEdit;
    private LinearLayout oilMeterLayout;
    private TextView oilMeterText;
    private LinearLayout planFinishLayout;
    private TextView planFinishText;
    private TextView arrivalTimeText;
    private TextView nextMaintenanceText;
    private EditText remarkEdit;
    private EditText companyRemarkEdit;
    private MyGridView remarkGrid;

    /**
     * Bill read from the intent in init; saveBill reads its billId and car, so saveBill needs this
     * to be non-null.
     */
    private BillDetailResult originalBill;

    /**
     * Null means no source is selected; fillForm, setSourceType and clearSourceType change it, and
     * saveBill sends its id only when it is non-null.
     */
    private SourceTypeInfo sourceType;
    private BillDetailResult loadedBill;
    private CarInfo car;
    /**
     * Mirrors the waitInStoreIcon image; fillForm and onClick always change the two together.
     */
    private boolean waitInStore;
    /**
     * Fuel level code "0" to "5", the same codes fillForm decodes and the popup list offers; it
     * stays null until one of them sets it.
     */
    private String oilMeter;
    /**
     * Text at minute precision such as "year-MM-dd HH:mm"; saveBill and returnToCaller append
     * ":00" before sending it.
     */
    private String planFinishTime;

    /**
     * Kept in a field so the selection listener, created before the assignment finishes, can
     * dismiss the same dialog.
     */
    private StateListDialog mileageDialog;

    /**
     * Kept in a field because its listener reads the typed text and the input view from the
     * dialog.
     */
    private InputDialog<Void> remarkInputDialog;
    /**
     * Rebuilt on every popup; the list item click looks up the chosen State through it.
     */
    private ViewHolderAdapter<State> oilMeterAdapter;

    /**
     * Always six entries once built: index i holds the remark whose sequence is i + 1, or null for
     * an empty slot that shows the add icon. It backs remarkAdapter.
     */
    private List<Remark> remarkSlots = new ArrayList<>();

    private ViewHolderAdapter<Remark> remarkAdapter;
    /**
     * Raw server list; it starts empty and is replaced only by a successful load.
     */
    private List<Remark> remarkList = new ArrayList<>();
    private StateListDialog arrivalTimeDialog;

    @Override
    protected int getContentView() {
        // Layout inflated by the base fragment, whose ids bindViews looks up.
        return R.layout.activity_reception_info;
    }

    /**
     * 完成编辑返回调用界面
     */
    private void returnToCaller() {
        // First message asks listeners to refresh the reception record data; the second carries
        // the edited values.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("refresh_reception_record_condition_data");
        EventBus.getDefault().post(eventMessage);
        // 把接待信息通过事件发送出去
        BillDetailResult receptionInfo = new BillDetailResult();
        // Only wait flag, mileage, recommended mileage, oil meter, plan time and remark are
        // copied; customer, source type and company remark are not sent in the event.
        receptionInfo.waitInStore = waitInStore;
        receptionInfo.mileage = mileageEdit.getText().toString();
        receptionInfo.recommendBaoYangMileage = baoYangMileageEdit.getText().toString();
        receptionInfo.oilMeter = oilMeter;
        // 计划完工时间
        receptionInfo.planFinishTime = planFinishTime + ":00";
        receptionInfo.remark = remarkEdit.getText().toString();
        EventMessage message = new EventMessage();
        message.setAction("reception_info_detail_action");
        message.putObject("BillDetailResult", receptionInfo);
        EventBus.getDefault().post(message);
        // Both events are posted before the activity is closed.
        activity.finish();
    }

    /**
     * 远程删除一条车主留言
     */
    private void deleteRemote(final Remark remark, final int position) {
        // Deletes on the server by customerRemarkId; only on success does the slot at position
        // become empty again, and on failure the slot keeps its remark.
        DeleteCustomerRemarkTask task = new DeleteCustomerRemarkTask(activity, new TaskCallback<ResponseResult<Void>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                // handle response result
                dismissProgressDialog();
                boolean success = false;
                // Default text for a null result; a non-null result that failed shows the server's
                // msg instead.
                String tip = activity.getString(R.string.service_exception);
                if (result != null) {
                    tip = result.msg;
                    if (result.success) {
                        success = true;
                        // remove from remark slots
                        clearRemarkSlot(position);
                    }
                }
                if (!success) {
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The task gets only the remark's id.
        task.execute(remark.customerRemarkId);
    }

    /**
     * 绑定车主留言适配器
     */
    private void bindRemarkAdapter() {
        // A new adapter over remarkSlots each time slots are rebuilt; a null slot shows the add
        // icon and a filled one shows its content.
        remarkAdapter = new ViewHolderAdapter<Remark>(activity, remarkSlots, R.layout.item_apply_upgrade_list) {
            @Override
            public void convert(ViewHolder holder, final Remark remark, final int position) {
                // find view
                ImageView addIcon = (ImageView) holder.findView(R.id.addIcon);
                TextView remarkText = (TextView) holder.findView(R.id.remarkText);
                LinearLayout remarkLayout = (LinearLayout) holder.findView(R.id.remarkLayout);
                // set data
                if (remark != null) {
                    addIcon.setVisibility(View.GONE);
                    remarkText.setVisibility(View.VISIBLE);
                    remarkText.setText(remark.content);
                } else {
                    addIcon.setVisibility(View.VISIBLE);
                    remarkText.setVisibility(View.GONE);
                }
                // set on item click listener
                remarkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an empty slot opens the add dialog for that position; tapping a
                        // filled one copies its text into the remark box.
                        if (remark == null) {
                            showAddRemarkDialog(position);
                        } else {
                            String remarkText = remarkEdit.getText().toString();
                            // Appends with no separator, e.g. existing "A" plus content "B" gives
                            // "AB".
                            remarkEdit.setText(remarkText + remark.content);
                            remarkText = remarkEdit.getText().toString();
                            if (!TextUtils.isEmpty(remarkText)) {
                                // Moves the cursor to the end of the combined text.
                                remarkEdit.setSelection(remarkText.length());
                            }
                        }
                    }
                });
                // set on item long click listener
                remarkLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press on an empty slot does nothing but still consumes the event by
                        // returning true.
                        if (remark != null) {
                            promptDeleteRemark(remark, position);
                        }
                        return true;
                    }
                });
            }
        };
        remarkGrid.setAdapter(remarkAdapter);
    }

    /**
     * 填充表单
     */
    private void fillForm(BillDetailResult bill) {
        // A null bill leaves the form and all fields unchanged.
        if (bill == null) {
            return;
        }
        // Keeps the bill and its car in fields.
        loadedBill = bill;
        // 车辆信息
        car = bill.car;
        // 客户信息
        Customer customer = bill.customer;
        // Without a customer the name and phone fields keep their current text.
        if (customer != null) {
            customerNameEdit.setText(customer.customerName);
            // Puts the cursor after the filled name.
            customerNameEdit.setSelection(customerNameEdit.getText().length());
            customerPhoneEdit.setText(bill.customer.customerPhone);
        }
        // 等待
        if (bill.waitInStore) {
            waitInStoreIcon.setImageResource(R.drawable.approve_on);
            waitInStore = true;
        } else {
            waitInStoreIcon.setImageResource(R.drawable.approve_off);
            waitInStore = false;
        }
        // 信息来源
        SourceTypeInfo sourceType = bill.sourceType;
        // A null source type keeps any earlier selection.
        if (sourceType != null) {
            this.sourceType = sourceType;
            sourceTypeText.setText(sourceType.name);
        }
        // 行驶里程
        mileageEdit.setText(bill.mileage);
        // 上次里程
        lastMileageText.setText(bill.lastMileage);
        // 推荐保养里程
        baoYangMileageEdit.setText(bill.recommendBaoYangMileage);
        // oil meter, 0:空，1：小于1/4，2：1/4，3：1/2，4：3/4，5：满
        String oilMeter = bill.oilMeter;
        // Codes match the popup list; a code outside "0" to "5" leaves both the text and the
        // oilMeter field unchanged.
        if (oilMeter != null) {
            if ("0".equals(oilMeter)) {
                oilMeterText.setText("空");
                this.oilMeter = "0";
            } else if ("1".equals(bill.oilMeter)) {
                oilMeterText.setText("小于1/4");
                this.oilMeter = "1";
            } else if ("2".equals(bill.oilMeter)) {
                oilMeterText.setText("1/4");
                this.oilMeter = "2";
            } else if ("3".equals(bill.oilMeter)) {
                oilMeterText.setText("1/2");
                this.oilMeter = "3";
            } else if ("4".equals(bill.oilMeter)) {
                oilMeterText.setText("3/4");
                this.oilMeter = "4";
            } else if ("5".equals(bill.oilMeter)) {
                oilMeterText.setText("满");
                this.oilMeter = "5";
            }
        }
        // 计划完工时间
        if (!TextUtils.isEmpty(bill.planFinishTime)) {
            // A stored time is cut to minute precision by DateUtils; with none, the default of now
            // plus four hours is used.
            String formatTime = DateUtils.formatDateTimeToMinute(bill.planFinishTime);
            planFinishTime = formatTime;
            planFinishText.setText(formatTime);
        } else {
            setDefaultPlanTime();
        }
        // 备注
        remarkEdit.setText(bill.remark);
        // 公司备注
        companyRemarkEdit.setText(bill.companyRemark);
    }

    /**
     * 寻找视图控件
     */
    private void bindViews(View view) {
        // Must run before setListener and init, which both use these fields.
        customerNameEdit = (EditText) view.findViewById(R.id.customerNameEdit);
        customerPhoneEdit = (EditText) view.findViewById(R.id.customerPhoneEdit);
        sourceTypeLayout = (LinearLayout) view.findViewById(R.id.sourceTypeLayout);
        sourceTypeText = (TextView) view.findViewById(R.id.sourceTypeText);
        waitInStoreIcon = (ImageView) view.findViewById(R.id.waitInStoreIcon);
        mileageEdit = (EditText) view.findViewById(R.id.mileageEdit);
        lastMileageText = (TextView) view.findViewById(R.id.lastMileageText);
        baoYangMileageEdit = (EditText) view.findViewById(R.id.baoYangMileageEdit);
        oilMeterLayout = (LinearLayout) view.findViewById(R.id.oilMeterLayout);
        oilMeterText = (TextView) view.findViewById(R.id.oilMeterText);
        planFinishLayout = (LinearLayout) view.findViewById(R.id.planFinishLayout);
        planFinishText = (TextView) view.findViewById(R.id.planFinishText);
        arrivalTimeText = (TextView) view.findViewById(R.id.arrivalTimeText);
        nextMaintenanceText = (TextView) view.findViewById(R.id.nextMaintenanceText);
        remarkEdit = (EditText) view.findViewById(R.id.remarkEdit);
        companyRemarkEdit = (EditText) view.findViewById(R.id.companyRemarkEdit);
        remarkGrid = (MyGridView) view.findViewById(R.id.remarkGrid);
    }

    /**
     * load customer's remarks
     */
    private void loadRemarks() {
        // Fetches the saved remarks; once the response comes, success or not, the slots are
        // rebuilt, so a failed load keeps the previous remarkList.
        ListCustomerRemarkTask task = new ListCustomerRemarkTask(activity, new TaskCallback<ResponseResult<List<Remark>>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<List<Remark>> result) {
                // handle response result
                dismissProgressDialog();

                // load remarks
                activity.getString(R.string.service_exception);
                if (result != null && result.success) {
                    // Only a successful result replaces the list.
                    remarkList = result.resultObject;
                }
                // build remark slots
                buildRemarkSlots();
            }
        });
        task.execute();
    }

    /**
     * 弹出预计交付时间选择器
     */
    private void showPlanTimePicker() {
        // Opens with the current plan time; the picked string is stored and shown as returned.
        final TimePickerDialog picker = new TimePickerDialog(activity, planFinishTime);
        picker.setCyclic(true);
        picker.setCancelable(true);
        picker.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedTime) {
                // select finished
                planFinishTime = selectedTime;
                // Field and label are updated together so saveBill sends what the user sees.
                planFinishText.setText(selectedTime);
                picker.dismiss();
            }

            @Override
            public void onCancel() {
                // cancel finished
                picker.dismiss();
            }
        });

        picker.show();
    }

    /**
     * 根据服务端返回数据构建远程留言板槽
     */
    private void buildRemarkSlots() {
        // clear slots
        remarkSlots.clear();
        // build slots
        if (remarkList != null && remarkList.size() == 0) {
            // 都没有『常见留言』，全部填空
            for (int i = 0; i < 6; i++) {
                // With no saved remarks, all six slots are empty add slots.
                remarkSlots.add(null);
            }
        } else if (remarkList != null && remarkList.size() > 0) {
            // 服务端返回用户备注排号
            Set<Integer> remoteRemarkSet = new HashSet<>();
            // Keyed by sequence; a later remark with the same sequence overwrites an earlier one.
            Map<Integer, Remark> remoteRemarkMap = new HashMap<>();
            // 用户备注映射
            for (int i = 0; i < remarkList.size(); i++) {
                // Sequences above 6 have no slot; sequences of 0 or below are mapped but never
                // looked up, since the loop below asks only for 1 to 6.
                int sequence = remarkList.get(i).sequence; // 不许超过6条
                if (sequence > 6) {
                    continue;
                }
                remoteRemarkSet.add(sequence);
                remoteRemarkMap.put(sequence, remarkList.get(i));
            }
            // 生成远程留言槽
            for (int i = 0; i < 6; i++) {
                // Slot i matches sequence i + 1, so slot 0 holds sequence 1.
                int index = i + 1;
                boolean containsFlag = remoteRemarkSet.contains(index);
                if (containsFlag) {
                    Remark remark = remoteRemarkMap.get(index);
                    if (remark != null) {
                        // Slots fill in order, e.g. server sequences 1 and 3 give [r1, null, r3,
                        // null, null, null].
                        remarkSlots.add(i, remark);
                    }
                } else {
                    // add on slot
                    remarkSlots.add(i, null);
                }
            }
        }
        // bind remark adapter
        bindRemarkAdapter();
    }

    /**
     * 设置默认的预计交付时间
     */
    private void setDefaultPlanTime() {
        // Changes the default locale for the whole process, not only this calendar.
        Locale.setDefault(Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // Calendar carries the overflow into the date, e.g. 22:30 plus four hours is 02:30 on the
        // next day.
        calendar.add(Calendar.HOUR_OF_DAY, 4); // 往后累积四个小时
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added for a calendar month number.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Builds "year-month-day hour:minute" with no seconds; the save paths add ":00".
        String planFinishTimeStr = year + "-"
                + TextFormatUtils.padTwoDigits(month) + "-"
                + TextFormatUtils.padTwoDigits(day) +
                " " + TextFormatUtils.padTwoDigits(hour) + ":"
                + TextFormatUtils.padTwoDigits(minute);
        planFinishTime = planFinishTimeStr;
        planFinishText.setText(planFinishTimeStr);
    }

    /**
     * 清除指定槽的留言
     */
    private void clearRemarkSlot(int index) {
        // Uses set, not remove, so every other slot keeps its position and sequence.
        remarkSlots.set(index, null);
        if (remarkAdapter != null) {
            remarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置预交车字段
     */
    private void setArrivalState(State arrivalState) {
        // The chosen option value "0" to "4" is passed as the count to DateUtils.timeSlotAfter,
        // and its two parts are joined with a space into the plan time.
        String[] slot = new String[2];
        if ("0".equals(arrivalState.getValue())) {
            slot = DateUtils.timeSlotAfter(0);
        } else if ("1".equals(arrivalState.getValue())) {
            slot = DateUtils.timeSlotAfter(1);
        } else if ("2".equals(arrivalState.getValue())) {
            slot = DateUtils.timeSlotAfter(2);
        } else if ("3".equals(arrivalState.getValue())) {
            slot = DateUtils.timeSlotAfter(3);
        } else if ("4".equals(arrivalState.getValue())) {
            slot = DateUtils.timeSlotAfter(4);
        }
        // 计划完工时间
        String planFinishTimeStr = slot[0] + " " + slot[1];
        planFinishTime = planFinishTimeStr;
        planFinishText.setText(planFinishTimeStr);
    }

    /**
     * 设置下次保养字段
     */
    private void setNextMaintenanceMileage(State mileageState) {
        //推荐保养里程
        String baoYangMileage = "";
        // Maps the option to an interval: "0" 5000, "1" 7000, "2" 7500, "3" 8000, "4" 10000, "5"
        // 15000.
        if ("0".equals(mileageState.getValue())) {
            baoYangMileage = "5000";
        } else if ("1".equals(mileageState.getValue())) {
            baoYangMileage = "7000";
        } else if ("2".equals(mileageState.getValue())) {
            baoYangMileage = "7500";
        } else if ("3".equals(mileageState.getValue())) {
            baoYangMileage = "8000";
        } else if ("4".equals(mileageState.getValue())) {
            baoYangMileage = "10000";
        } else if ("5".equals(mileageState.getValue())) {
            baoYangMileage = "15000";
        }
        // With a current mileage entered, the interval is added to it, so option "2" with mileage
        // 12345 aims at 19845.
        String mileage = mileageEdit.getText().toString();
        if (!TextUtils.isEmpty(mileage)) {
            // 计算保养里程 = 本次里程 + 推荐保养里程
            String nextBaoYangMileageStr = DecimalUtils.add2(baoYangMileage, mileage);
            if (!TextUtils.isEmpty(nextBaoYangMileageStr)) {
                // "#0" prints the sum with no fraction digits, e.g. "19845.00" becomes "19845".
                DecimalFormat format = new DecimalFormat("#0");
                String billNo = format.format(new Double(nextBaoYangMileageStr)); // 取整形
                baoYangMileageEdit.setText(billNo);
            }
        } else {
            // With no current mileage, the bare interval is shown.
            baoYangMileageEdit.setText(baoYangMileage);
        }
    }


    /**
     * selection mileage(set next maintenance mileage)
     */
    private void showMileageDialog() {
        // A new dialog over DateUtils.mileageOptions is built on each tap; a null choice keeps it
        // open with a toast.
        mileageDialog = new StateListDialog<State>(activity, DateUtils.mileageOptions(), new StateListDialog.OnStateSelectListener<State>() {
            @Override
            public void onStateSelected(State selectState) {
                if (selectState == null) {
                    Toast.makeText(activity, "请选择下次里程", Toast.LENGTH_SHORT).show();
                    return;
                }
                setNextMaintenanceMileage(selectState);
                mileageDialog.dismiss();
            }
        });
        mileageDialog.setTitleText("请选择下次里程");
        if (mileageDialog != null && !mileageDialog.isShowing()) {
            mileageDialog.show();
        }
    }


    /**
     * selection arrival time(set plan finish time)
     */
    private void showArrivalTimeDialog() {
        // Same pattern over DateUtils.reminderOptions; a pick sets the plan time through
        // setArrivalState.
        arrivalTimeDialog = new StateListDialog<State>(activity, DateUtils.reminderOptions(), new StateListDialog.OnStateSelectListener<State>() {
            @Override
            public void onStateSelected(State selectState) {
                if (selectState == null) {
                    Toast.makeText(activity, "请选择预交车时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                setArrivalState(selectState);
                arrivalTimeDialog.dismiss();
            }
        });
        arrivalTimeDialog.setTitleText("请选择预交车时间");
        if (arrivalTimeDialog != null && !arrivalTimeDialog.isShowing()) {
            arrivalTimeDialog.show();
        }
    }

    /**
     * Asks the user to confirm before deleteRemote runs; cancel leaves the slot as it is.
     */
    private void promptDeleteRemark(final Remark remark, final int position) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... t) {
                deleteRemote(remark, position);
            }

            @Override
            public void onCancelClick() {
                // just ignore
            }
        }, new Void[0]);
        dialog.setMessage("是否删除" + remark.content + "？");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 添加留言弹出框
     */
    private void showAddRemarkDialog(final int position) {
        // Empty input keeps the dialog open with a toast; valid input starts addRemote and closes
        // the dialog at once, without waiting for the server.
        remarkInputDialog = new InputDialog<Void>(activity, new InputDialog.OnInputListener<Void>() {
            @Override
            public void onConfirm(Void... t) {
                String remarkStr = remarkInputDialog.getInputText();
                if (TextUtils.isEmpty(remarkStr)) {
                    Toast.makeText(activity, "请输入车主嘱咐", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 远程添加留言
                addRemote(remarkStr, position);
                // 隐藏键盘
                SoftKeyboardUtils.hideKeyboard(remarkInputDialog.getInputEdit(), activity);
                remarkInputDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                SoftKeyboardUtils.hideKeyboard(remarkInputDialog.getInputEdit(), activity);
                remarkInputDialog.dismiss();
            }
        }, new Void[0]);
        remarkInputDialog.setTitleText("车主嘱咐");
        remarkInputDialog.setHintText("请输入车主嘱咐");
        // Plain text input for the remark.
        remarkInputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        if (!remarkInputDialog.isShowing()) {
            remarkInputDialog.show();
        }
        // 弹出键盘
        SoftKeyboardUtils.showKeyboard(remarkInputDialog.getInputEdit(), activity);
    }

    /**
     * 初始化
     */
    private void init() {
        // 原始接待信息
        originalBill = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        // 初始化远程留言槽
        buildRemarkSlots();
        // 填充表单
        if (originalBill != null) {
            // Slots were already built as six empty ones from the empty remarkList, so the grid
            // works before loadRemarks returns; without a bill the form keeps its layout defaults.
            fillForm(originalBill);
        }
        // 加载留言
        loadRemarks();
    }

    /**
     * 设置事件监听
     */
    private void setListener() {
        // All six views go to onClick, which switches on the view id.
        planFinishLayout.setOnClickListener(this);
        oilMeterLayout.setOnClickListener(this);
        waitInStoreIcon.setOnClickListener(this);
        arrivalTimeText.setOnClickListener(this);
        nextMaintenanceText.setOnClickListener(this);
        sourceTypeLayout.setOnClickListener(this);
    }

    @Override
    protected void initView(View root) {
        // Order matters: views must exist before listeners are set and before init fills them.
        activity = getActivity();
        bindViews(root);
        setListener();
        init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.waitInStoreIcon: {// 等待
                // Flips the field and the icon together.
                if (!waitInStore) {
                    waitInStoreIcon.setImageResource(R.drawable.approve_on);
                    waitInStore = true;
                } else {
                    waitInStoreIcon.setImageResource(R.drawable.approve_off);
                    waitInStore = false;
                }
            }
            break;
            case R.id.oilMeterLayout: {
                showOilMeterPopup(oilMeterLayout);
            }
            break;
            case R.id.planFinishLayout: {
                showPlanTimePicker();
            }
            break;
            case R.id.arrivalTimeText: {
                showArrivalTimeDialog();
            }
            break;
            case R.id.nextMaintenanceText: {
                showMileageDialog();
            }
            break;
            case R.id.sourceTypeLayout: {
                // Passes the current selection, which may be null.
                ActivityNavigator.openSelectSourceType(activity, sourceType);
            }
            break;
        }
    }

    /**
     * 添加留言到远程
     */
    private void addRemote(String contentStr, final int index) {
        // The new remark's sequence is the tapped slot index plus one, so slot 2 sends sequence 3.
        Remark remark = new Remark();
        remark.content = contentStr;
        remark.sequence = index + 1;
        AddCustomerRemarkTask task = new AddCustomerRemarkTask(activity, new TaskCallback<ResponseResult<Remark>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Remark> result) {
                // handle response result
                dismissProgressDialog();
                boolean success = false;
                // Same result handling as deleteRemote: default text for null, server msg
                // otherwise.
                String tip = activity.getString(R.string.service_exception);
                if (result != null) {
                    tip = result.msg;
                    if (result.success) {
                        success = true;
                        // Places the remark the server returned, using its own sequence.
                        updateRemarkSlot(result.resultObject);
                    }
                }
                if (!success) {
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRemark(remark);
        task.execute();
    }

    /**
     * 更新到相应的槽
     */
    private void updateRemarkSlot(Remark remark) {
        // A null result leaves the slots unchanged.
        if (remark == null) {
            return;
        }
        // Sequence must be 1 to 6 to hit an existing slot, e.g. sequence 4 replaces slot 3.
        remarkSlots.set(remark.sequence - 1, remark);
        if (remarkAdapter != null) {
            remarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 清除信息来源
     */
    public void clearSourceType() {
        // Resets the label; saveBill will then send no source type id.
        sourceType = null;
        sourceTypeText.setText("请选择");
    }

    /**
     * 保存接待单据信息
     */
    public void saveBill() {
        // 请求参数
        BillEditCarInfoRequest request = new BillEditCarInfoRequest();
        // 单据id
        request.billId = originalBill.billId;
        // 车主
        Customer customer = new Customer();
        // Customer name and phone are sent as typed, even when empty.
        customer.customerName = customerNameEdit.getText().toString();
        customer.customerPhone = customerPhoneEdit.getText().toString();
        request.customer = customer;
        // 车辆信息
        CarInfo car = new CarInfo();
        // Sends a deep copy of the original car when there is one, else an empty CarInfo.
        car = originalBill.car == null ? car : (CarInfo) originalBill.car.deepClone();
        request.car = car;
        // 信息来源
        if (sourceType != null) {
            request.billSourceTypeId = sourceType.billSourceTypeId;
        }
        // 等待
        request.waitInStore = waitInStore;
        // 行驶里程
        request.mileage = mileageEdit.getText().toString();
        // 推荐保养里程
        request.recommendBaoYangMileage = baoYangMileageEdit.getText().toString();
        // Oil Meter
        request.oilMeter = oilMeter;
        // 计划完工时间
        request.planFinishTime = planFinishTime + ":00";
        // 备注
        request.remark = remarkEdit.getText().toString();
        // 公司备注
        request.companyRemark = companyRemarkEdit.getText().toString();

        // Only on success does returnToCaller run and close the screen; otherwise a toast shows
        // and the form stays open.
        EditBillCarInfoTask task = new EditBillCarInfoTask(activity, new TaskCallback<ResponseResult<BillDetailResult>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                // handle response result
                dismissProgressDialog();
                boolean success = false;
                String tip = activity.getString(R.string.service_exception);
                if (result != null) {
                    tip = result.msg;
                    if (result.success) {
                        success = true;
                        returnToCaller();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request must be set before execute.
        task.setRequest(request);
        task.execute();
    }

    /**
     * 设置信息来源
     */
    public void setSourceType(SourceTypeInfo sourceType) {
        this.sourceType = sourceType;
        // Expects a non-null type, since its name is read at once.
        sourceTypeText.setText(sourceType.name);
    }

    /**
     * Builds a new 152dp-wide popup listing the six fuel levels and shows it below v.
     */
    protected void showOilMeterPopup(View v) {
        View popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_confirm, null);
        // Converts 152dp to pixels for the current screen density.
        int dip2px = ScreenUtils.getInstance().dip2px(152.0F);
        // Created focusable so key events reach the popup view's key listener.
        final PopupWindow popupWindow = new PopupWindow(popupView, dip2px, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        // Back closes the popup and is consumed; other keys pass on.
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Any touch on the popup's root view closes it, returning false so the touch is not
        // consumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Values and labels match the codes that fillForm decodes.
        List<State> data = new ArrayList<>();
        data.add(new State("0", "空"));
        data.add(new State("1", "小于1/4"));
        data.add(new State("2", "1/4"));
        data.add(new State("3", "1/2"));
        data.add(new State("4", "3/4"));
        data.add(new State("5", "满"));

        ListView listView = (ListView) popupView.findViewById(R.id.popupListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click before the adapter below is assigned.
                if (oilMeterAdapter == null) {
                    return;
                }
                // The chosen item sets both the label and the oilMeter code sent by saveBill.
                State state = oilMeterAdapter.getItem(position);
                // set text
                oilMeterText.setText(state.getDesc());
                // set oil meter
                oilMeter = state.getValue();
                popupWindow.dismiss();
            }
        });
        // Assigned before the popup is shown, so any click finds it set.
        oilMeterAdapter = new ViewHolderAdapter<State>(activity, data, R.layout.view_popup_confirm_list_item) {
            @Override
            public void convert(ViewHolder holder, State state, int position) {
                TextView stateText = (TextView) holder.findView(R.id.stateText);
                stateText.setText(state.getDesc());
            }
        };
        listView.setAdapter(oilMeterAdapter);

        // Drops the popup directly below the anchor with no offset.
        popupWindow.showAsDropDown(v, 0, 0);
    }
}
