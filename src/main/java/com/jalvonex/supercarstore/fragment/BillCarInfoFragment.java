/*
 * Shows a vehicle's pickup details inside a bill screen and collects the user's choices for them.
 * The choices are a pickup time, a fuel level, an on/off toggle, a source type and an owner note.
 * After the host calls initView, views are bound, this class is set as the click listener for six
 * views, and the pickup time is defaulted. The last mileage is also filled from the
 * BillQueryCarResult given to the constructor. Each click then opens a picker, dialog, popup or
 * another screen. Results are written back into public fields such as pickupTime, selectedState
 * and sourceType, and also into their labels, so callers can read the fields directly.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.dialog.StateListDialog;

import app.timepicker.PickerListener;
import app.timepicker.TimePickerDialog;
import app.util3.DateUtils;
import app.util3.TextFormatUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.android.tools.screen.ScreenUtils;

/**
 * The lint suppression is needed because the fragment takes its bill data and editable flag
 * through a constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class BillCarInfoFragment extends BaseFragment implements View.OnClickListener{
    private final static String TAG = BillCarInfoFragment.class.getSimpleName();
    private LinearLayout fuelLevelLayout;
    private StateListDialog<State> pickupStateDialog;
    private LinearLayout pickupTimeLayout;
    private Activity activity;
    private TextView pickupTimeText;
    private TextView pickupStateView;
    private TextView fuelLevelText;
    /**
     * Starts true, so the toggle is treated as on until the first tap flips it.
     */
    private boolean switchOn = true;
    private TextView lastMileageText;
    public ImageView toggleImage;

    /**
     * Holds the fuel level last picked in the popup, and stays null until a pick is made.
     */
    public State selectedState;
    /**
     * Kept equal to the text of pickupTimeText by every writer: the default setter, the time
     * picker and the pickup-state dialog.
     */
    public String pickupTime;
    public EditText firstInput;
    public EditText secondInput;

    public SourceTypeInfo sourceType;
    private BillQueryCarResult billQuery;
    private LinearLayout sourceTypeLayout;
    private TextView sourceTypeText;
    private LinearLayout noteLayout;
    public TextView noteText;
    private ViewHolderAdapter<State> fuelLevelAdapter;
    private boolean editable;

    public BillCarInfoFragment(BillQueryCarResult result,boolean editable) {
        this.billQuery = result;
        this.editable = editable;
    }

    private void init() {
    	
        // 初始化车辆信息
        fillCarInfo(billQuery);
    }
    /**
     * Pickup time is always defaulted, while mileage is filled only when the result carries a
     * CarInfo; otherwise the label keeps its layout text.
     */
    private void fillCarInfo(BillQueryCarResult billQueryCarResult) {
        setDefaultPickupTime();
        CarInfo car = billQueryCarResult.car;
        if (car!=null){
            lastMileageText.setText(car.lastMileage);
        }
    }

    private void bindViews(View view) {
        sourceTypeLayout = (LinearLayout) view.findViewById(R.id.ll_source_type);
        sourceTypeText = (TextView) view.findViewById(R.id.tv_source_type);
        toggleImage = (ImageView) view.findViewById(R.id.iv_odd_toggle);
        firstInput = (EditText) view.findViewById(R.id.et_fit_comment);
        secondInput = (EditText) view.findViewById(R.id.et_workordercomment);
        lastMileageText = (TextView) view.findViewById(R.id.tv_cp_lastMileage);
        pickupTimeLayout = (LinearLayout) view.findViewById(R.id.ll_pickup_time);
        pickupTimeText = (TextView) view.findViewById(R.id.tv_pickup_time);
        pickupStateView = (TextView) view.findViewById(R.id.tv_pickup_state);
        fuelLevelLayout = (LinearLayout) view.findViewById(R.id.ll_fuel_level);
        fuelLevelText = (TextView) view.findViewById(R.id.tv_fuel_level);
        noteText = (TextView) view.findViewById(R.id.note_txt);
        noteLayout = (LinearLayout) view.findViewById(R.id.ll_note);
    }

    /**
     * The picker opens at the current pickupTime. A confirmed pick overwrites both the field and
     * the label before dismissing, while cancel only dismisses.
     */
    private void showCustomTimeDialog() {
        final TimePickerDialog pickerPopWin = new TimePickerDialog(activity, pickupTime);
        pickerPopWin.setCyclic(true);
        pickerPopWin.setCancelable(true);
        // 监听确定选择按钮
        pickerPopWin.setOnPickListener(
                new PickerListener() {
                    @Override
                    public void onPicked(String time) {
                        pickupTime = time;
                        pickupTimeText.setText(time);
                        //取消选择框
                        pickerPopWin.dismiss();
                    }
                    @Override
                    public void onCancel() {
                        pickerPopWin.dismiss();
                    }
                });
        //显示时间选择对话框
        pickerPopWin.show();
    }


    /**
     * Builds "year-month-day hour:minute" for four hours from now. Calendar months are zero-based,
     * hence the +1. Adding the hours can roll the date: 21:05 becomes 01:05 with the next day's
     * year, month and day, because all fields are read after the add.
     */
    private void setDefaultPickupTime() {
        Locale.setDefault(Locale.CHINA);
        Calendar calendar4 = Calendar.getInstance();
        calendar4.add(Calendar.HOUR_OF_DAY, 4);
        int y = calendar4.get(Calendar.YEAR);
        int m = calendar4.get(Calendar.MONTH)+1;
        int d = calendar4.get(Calendar.DAY_OF_MONTH);
        int h = calendar4.get(Calendar.HOUR_OF_DAY);
        int minute = calendar4.get(Calendar.MINUTE);
        String t = TextFormatUtils.format2Num(m);
        String t1 = TextFormatUtils.format2Num(d);
        String t2 = TextFormatUtils.format2Num(h);
        String t3 = TextFormatUtils.format2Num(minute);
        pickupTime = y+"-"+t+"-"+t1+" "+t2+":"+t3;
        pickupTimeText.setText(pickupTime);
    }

    /**
     * Maps a reminder option value "0" to "4" onto DateUtils.timeSlotAfter with the same number.
     * It then joins the two returned parts with a space into pickupTime and its label.
     */
    private void setPickupTimeFromState(State state) {
        String[] strings = new String[2];
        if ("0".equals(state.getValue())) {
            strings = DateUtils.timeSlotAfter(0);
        }else if ("1".equals(state.getValue())) {
            strings = DateUtils.timeSlotAfter(1);
        }else if ("2".equals(state.getValue())) {
            strings = DateUtils.timeSlotAfter(2);
        }else if ("3".equals(state.getValue())) {
            strings = DateUtils.timeSlotAfter(3);
        }else if ("4".equals(state.getValue())) {
            strings = DateUtils.timeSlotAfter(4);
        }
        pickupTime = strings[0]+" "+strings[1];
        pickupTimeText.setText(pickupTime);
    }

    /**
     * A new dialog is built on every tap from DateUtils.reminderOptions. A null selection only
     * shows a toast and leaves the dialog open, so the user must pick an option to close it with a
     * new time.
     */
    private void showPickupStateDialog() {
        ArrayList<State> reminderOptions = DateUtils.reminderOptions();
        pickupStateDialog = new StateListDialog<State>(activity, reminderOptions, new StateListDialog.OnStateSelectListener<State>() {
            @Override
            public void onStateSelected(State state) {
                if (state == null) {
                    Toast.makeText(activity, "请选择预交车时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                setPickupTimeFromState(state);
                pickupStateDialog.dismiss();
            }
        });
        pickupStateDialog.setTitle("请选择预交车时间");
        if (pickupStateDialog != null && !pickupStateDialog.isShowing()) {
            pickupStateDialog.show();
        }
    }

    /**
     * All six views route to onClick, which tells them apart by view id.
     */
    private void setListener() {
            sourceTypeLayout.setOnClickListener(this);
            toggleImage.setOnClickListener(this);
            fuelLevelLayout.setOnClickListener(this);
            pickupTimeLayout.setOnClickListener(this);
            pickupStateView.setOnClickListener(this);
            noteLayout.setOnClickListener(this);
    }

    /**
     * Creates a fresh focusable popup of 148 dp width anchored below the given view. It lists six
     * fixed fuel levels coded "0" (empty) through "5" (full). Picking a row stores that State in
     * selectedState, shows its description in fuelLevelText and closes the popup.
     */
    private void showFuelLevelPopup(View parent) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_fuel_level_layout, null);
        int width = ScreenUtils.getInstance().dip2px(148.0f);
        final PopupWindow popup = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the PopupWindow close on outside touches.
        popup.setBackgroundDrawable(new BitmapDrawable());
        view.measure(0, 0);
        view.getMeasuredHeight();
        int[] location = new int[2];
        popup.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The back key closes the popup and returns true, so the event is not passed on to the
        // activity.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Any touch that reaches the popup's root view closes it; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                return false;
            }
        });

        List<State> list = new ArrayList<>();
        State state1 = new State("0","空");
        State state2 = new State("1","小于1/4");
        State state3 = new State("2","1/4");
        State state4 = new State("3","1/2");
        State state5 = new State("4","3/4");
        State state6 = new State("5","满");
        list.add(state1);
        list.add(state2);
        list.add(state3);
        list.add(state4);
        list.add(state5);
        list.add(state6);
        ListView listView = (ListView) view.findViewById(R.id.lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is assigned further down in this method, before the popup is shown,
                // so this guard only covers clicks arriving before that assignment.
                if (fuelLevelAdapter == null) {
                    return;
                }
                selectedState = fuelLevelAdapter.getItem(position);
                fuelLevelText.setText(selectedState.getDesc());
                popup.dismiss();
            }
        });

        fuelLevelAdapter = new ViewHolderAdapter<State>(activity, list,R.layout.activity_choose_position_state_item_blue) {
            @Override
            public void convert(ViewHolder viewHolder, State itemData, int position) {
                TextView name = (TextView) viewHolder.findView(R.id.tv);
                View divider = viewHolder.findView(R.id.divider);
                name.setText(itemData.getDesc());
                // Only the first row shows its divider; every other row hides it with GONE, so it
                // takes no space.
                if (position == 0){
                    divider.setVisibility(View.VISIBLE);
                }else {
                    divider.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(fuelLevelAdapter);
        // Shows the popup with no offset, directly under the anchor.
        parent.getLocationOnScreen(location);
        popup.showAsDropDown(parent, 0, 0);
    }
    /**
     * The order matters: activity must be set before any dialog or popup is built, and views must
     * be bound before listeners are attached and before init writes the default time and mileage.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    public void setNoteText(String result) {
        noteText.setText(result);
    }

    /**
     * Clears the chosen source type and puts the label back to its "please select" placeholder.
     */
    public void resetSourceType() {
        sourceType = null;
        sourceTypeText.setText("请选择");
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_car_info;
    }


    @Override
    public void onClick(View v) {
        String note;
        switch (v.getId()) {
            case R.id.ll_source_type:
                // Passes the current selection so the chooser screen can start from it. The result
                // comes back through setSourceType or resetSourceType.
                ActivityNavigator.openSelectSourceType(activity,sourceType);
                break;
            case R.id.iv_odd_toggle:
                // Flips the flag and swaps the image so the blue-right picture always means on and
                // the gray-left picture means off.
                if (!switchOn){
                    toggleImage.setImageResource(R.drawable.switcher_blue_right);
                    switchOn = true;
                }else {
                    toggleImage.setImageResource(R.drawable.switcher_gray_left);
                    switchOn = false;
                }
                break;
            case R.id.ll_pickup_time:
                showCustomTimeDialog();
                break;
            case R.id.tv_pickup_state:
                showPickupStateDialog();
                break;
            case R.id.ll_fuel_level:
                showFuelLevelPopup(fuelLevelLayout);
                break;
            case R.id.ll_note:
                // 显示点击前的车主备注
                note = noteText.getText().toString();
                // Passes the note currently shown so the remark screen starts from that text, and
                // setNoteText writes the edited value back.
                ActivityNavigator.openCarOwnersRemark(activity,note);
                break;
        }
    }

    /**
     * The argument must not be null because its name is read at once; use resetSourceType to clear
     * the selection instead.
     */
    public void setSourceType(SourceTypeInfo sourceType) {
        this.sourceType = sourceType;
        sourceTypeText.setText(sourceType.name);
    }
}
