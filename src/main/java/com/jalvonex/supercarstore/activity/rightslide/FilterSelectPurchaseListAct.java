/*
 * A filter panel for the purchase-bill list, shown as a right-side slide window, that collects
 * search conditions and returns them to its caller. On create, it reads any
 * FilterSelectPurchaseListInfo from the launching intent and copies its values into the text
 * fields, labels and selection fields. The user edits text fields, picks states from popup lists,
 * picks dates from a dialog, and picks a supplier or employee in other screens; those picks come
 * back through onActivityResult or an EventBus message. Confirm builds a new
 * FilterSelectPurchaseListInfo from the current widgets and selections and sets it as the
 * RESULT_OK result before finishing, while reset restores the defaults.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FilterSelectPurchaseListInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.view.ClearEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import org.android.tools.screen.ScreenUtils;

import app.util3.DateUtils;

/**
 * 类描述：采购单查询筛选
 */
public class FilterSelectPurchaseListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = FilterSelectPurchaseListAct.class.getSimpleName();

    /**
     * Set to this activity in onCreate and used wherever a Context or Activity is needed,
     * including the EventBus unregister in onDestroy.
     */
    private Activity activity;
    private ClearEditText goodsNameEdit;
    private ClearEditText goodsCodeEdit;
    private ClearEditText carNumberEdit;
    private ClearEditText purchaseBillCodeEdit;
    private ClearEditText supplyBillCodeEdit;
    private LinearLayout purchaseStateLayout;
    private TextView purchaseStateText;
    /**
     * The picked purchase-bill state, or null when nothing is picked; it is copied into the result
     * on confirm and set by the popup, the incoming filter or reset.
     */
    private State purchaseState;
    /**
     * Rebuilt each time the purchase-state popup opens; the row click handler reads the picked
     * item from this field by position.
     */
    private ViewHolderAdapter<State> purchaseStateAdapter;
    private LinearLayout repaymentLayout;
    private TextView repaymentText;
    private State repaymentState;
    private ViewHolderAdapter<State> repaymentAdapter;
    private LinearLayout supplierLayout;
    private TextView supplierText;
    /**
     * The supplier picked in the supplier screen or taken from the incoming filter; null means no
     * supplier condition and is also passed to the picker as the current choice.
     */
    private SupplierDetail selectedSupplier;
    private LinearLayout employeeLayout;
    private TextView employeeText;
    /**
     * The purchaser picked in the user list screen or taken from the incoming filter; null means
     * no purchaser condition.
     */
    private Employee selectedEmployee;
    private LinearLayout startTimeLayout;
    private TextView startTimeText;
    private LinearLayout endTimeLayout;
    private TextView endTimeText;
    private Button resetButton;
    private Button confirmButton;


    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must exist before findViews looks them up, and initData writes into those
        // views, so this order of calls must stay.
        setContentView(R.layout.content_filter_select_purchase_list);
        super.onCreate(savedInstanceState);
        activity = this;
        // Registered here and unregistered in onDestroy, so the supplier-clear message is only
        // handled while this panel is alive.
        EventBus.getDefault().register(this);
        findViews();
        bindClickListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the activity field, which holds the same object registered in onCreate.
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg){
        // Only the "clear_select_supplier" action is acted on; other actions and a null message
        // are ignored.
        if (msg == null) {
            return;
        }
        String action = msg.getAction();
        // Drops the supplier condition and restores the placeholder label, the same text that
        // resetFilters writes.
        if ("clear_select_supplier".equals(action)) {
            selectedSupplier = null;
            supplierText.setText("选择供应商");
        }
    }
    private void findViews() {
        // Each cast must match the widget type in content_filter_select_purchase_list, or the cast
        // fails at runtime.
        goodsNameEdit = (ClearEditText) findViewById(R.id.etGoodsName);
        goodsCodeEdit = (ClearEditText) findViewById(R.id.etGoodsCode);
        carNumberEdit = (ClearEditText) findViewById(R.id.etCarNumber);
        purchaseBillCodeEdit = (ClearEditText) findViewById(R.id.etPurchaseBillCode);
        supplyBillCodeEdit = (ClearEditText) findViewById(R.id.etSupplyBillCode);
        purchaseStateLayout = (LinearLayout) findViewById(R.id.llPurchaseState);
        purchaseStateText = (TextView) findViewById(R.id.tvPurchaseState);
        repaymentLayout = (LinearLayout) findViewById(R.id.llRepayment);
        repaymentText = (TextView) findViewById(R.id.tvRepayment);
        supplierLayout = (LinearLayout) findViewById(R.id.llSupplier);
        supplierText = (TextView) findViewById(R.id.tvSupplier);
        employeeLayout = (LinearLayout) findViewById(R.id.llEmployee);
        employeeText = (TextView) findViewById(R.id.tvEmployee);
        startTimeLayout = (LinearLayout) findViewById(R.id.llStartTime);
        startTimeText = (TextView) findViewById(R.id.tvStartTime);
        endTimeLayout = (LinearLayout) findViewById(R.id.llEndTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);
        resetButton = (Button) findViewById(R.id.btReset);
        confirmButton = (Button) findViewById(R.id.btConfirm);
    }

    private void bindClickListeners() {
        // All eight views share this activity as their listener, and onClick tells them apart by
        // view id.
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        purchaseStateLayout.setOnClickListener(this);
        repaymentLayout.setOnClickListener(this);
        supplierLayout.setOnClickListener(this);
        employeeLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
    }

    private void initData() {
        // Absent when the caller passes no previous filter, in which case only the hints are set
        // and every field stays empty.
        FilterSelectPurchaseListInfo filterSelectPurchaseListInfo = (FilterSelectPurchaseListInfo) activity.getIntent().getSerializableExtra("FilterSelectPurchaseListInfo");
        carNumberEdit.getEditText().setHint("搜索车牌号");
        goodsNameEdit.getEditText().setHint("商品名称");
        goodsCodeEdit.getEditText().setHint("商品编码");
        purchaseBillCodeEdit.getEditText().setHint("单据号");
        supplyBillCodeEdit.getEditText().setHint("供货单号");

        // Prefilling happens only after the hints are set, so an empty value in the info still
        // shows its hint.
        if (filterSelectPurchaseListInfo != null){
            fillFromInfo(filterSelectPurchaseListInfo);
        }
    }

    private void fillFromInfo(FilterSelectPurchaseListInfo filterSelectPurchaseListInfo){
        // A null text value clears the field through the platform setText.
        carNumberEdit.getEditText().setText(filterSelectPurchaseListInfo.carNumber);
        // Moves the cursor to the end of the restored text, done here only for the car number and
        // goods name fields.
        carNumberEdit.getEditText().setSelection(carNumberEdit.getEditText().length());
        goodsNameEdit.getEditText().setText(filterSelectPurchaseListInfo.goodsName);
        goodsNameEdit.getEditText().setSelection(goodsNameEdit.getEditText().length());
        goodsCodeEdit.getEditText().setText(filterSelectPurchaseListInfo.goodsCode);
        purchaseBillCodeEdit.getEditText().setText(filterSelectPurchaseListInfo.purchaseBillCode);
        supplyBillCodeEdit.getEditText().setText(filterSelectPurchaseListInfo.supplyBillCode);
        if (filterSelectPurchaseListInfo.purchaseBillState != null){
            purchaseState = filterSelectPurchaseListInfo.purchaseBillState;
            purchaseStateText.setText(filterSelectPurchaseListInfo.purchaseBillState.getDesc());
        }
        if (filterSelectPurchaseListInfo.billRepaymentState != null){
            repaymentState = filterSelectPurchaseListInfo.billRepaymentState;
            repaymentText.setText(filterSelectPurchaseListInfo.billRepaymentState.getDesc());
        }
        // Empty times leave the date labels as the layout defines them, so a later confirm reads
        // those labels back.
        if (!TextUtils.isEmpty(filterSelectPurchaseListInfo.startTime)){
            startTimeText.setText(filterSelectPurchaseListInfo.startTime);
        }
        if (!TextUtils.isEmpty(filterSelectPurchaseListInfo.endTime)){
            endTimeText.setText(filterSelectPurchaseListInfo.endTime);
        }
        // The labels show realName for the employee and supplierName for the supplier, while the
        // whole objects are kept for the result.
        if (filterSelectPurchaseListInfo.purchaseUser != null){
            selectedEmployee = filterSelectPurchaseListInfo.purchaseUser;
            employeeText.setText(filterSelectPurchaseListInfo.purchaseUser.realName);
        }
        // Keeping the object lets the supplier screen receive it as the current choice when opened
        // from onClick.
        if (filterSelectPurchaseListInfo.supplierDetail != null){
            selectedSupplier = filterSelectPurchaseListInfo.supplierDetail;
            supplierText.setText(filterSelectPurchaseListInfo.supplierDetail.supplierName);
        }
        if (filterSelectPurchaseListInfo.purchaseBillState != null){
            purchaseState = filterSelectPurchaseListInfo.purchaseBillState;
            purchaseStateText.setText(filterSelectPurchaseListInfo.purchaseBillState.getDesc());
        }
        if (filterSelectPurchaseListInfo.billRepaymentState != null){
            repaymentState = filterSelectPurchaseListInfo.billRepaymentState;
            repaymentText.setText(filterSelectPurchaseListInfo.billRepaymentState.getDesc());
        }
    }
    @Override
    public void onClick(View view) {
        // Each id comes from bindClickListeners; an id with no case does nothing.
        switch (view.getId()) {
            case R.id.btConfirm:
                // The result is a new object built from the widgets, so conditions cleared by
                // reset are simply absent from it.
                FilterSelectPurchaseListInfo info = buildFilterInfo();
                Intent intent = new Intent();
                intent.putExtra("FilterSelectPurchaseListInfo", info);
                // The caller gets the filter under the same extra key that initData reads, so
                // passing it back in on the next open restores the panel.
                activity.setResult(RESULT_OK, intent);
                activity.finish();
                break;
            case R.id.btReset:
                resetFilters();
                break;
            case R.id.llPurchaseState:
                showPurchaseStatePopup(purchaseStateLayout);
                break;
            case R.id.llRepayment:
                showRepaymentPopup(repaymentLayout);
                break;
            case R.id.llSupplier:
                // The result arrives in onActivityResult and is handled there under request code
                // 66.
                ActivityNavigator.openSelectSupplier(activity, selectedSupplier);
                break;
            case R.id.llEmployee:
                // The number 6 is passed to the navigator as is; the employee pick comes back in
                // onActivityResult under request code 6666.
                ActivityNavigator.openSelectUserList(activity, selectedEmployee, 6);
                break;
            case R.id.llStartTime:
                // 1 writes the picked date to the start label and 2 to the end label.
                showDatePicker(1);
                break;
            case R.id.llEndTime:
                showDatePicker(2);
                break;
        }
    }

    private FilterSelectPurchaseListInfo buildFilterInfo() {
        FilterSelectPurchaseListInfo filterSelectPurchaseListInfo = new FilterSelectPurchaseListInfo();
        // Only the car number is trimmed: "  A123 " becomes "A123" and "   " becomes empty, so it
        // is skipped, while goods name " x " keeps its spaces.
        String carNumber = carNumberEdit.getEditText().getText().toString().trim();
        String goodsName = goodsNameEdit.getEditText().getText().toString();
        String goodsCode = goodsCodeEdit.getEditText().getText().toString();
        String purchaseBillCode = purchaseBillCodeEdit.getEditText().getText().toString();
        String supplyBillCode = supplyBillCodeEdit.getEditText().getText().toString();
        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        // Empty strings are not copied, so those fields keep the default values of a new
        // FilterSelectPurchaseListInfo.
        if (!TextUtils.isEmpty(purchaseBillCode)) {
            filterSelectPurchaseListInfo.purchaseBillCode = purchaseBillCode;
        }
        if (!TextUtils.isEmpty(goodsName)) {
            filterSelectPurchaseListInfo.goodsName = goodsName;
        }
        if (!TextUtils.isEmpty(goodsCode)) {
            filterSelectPurchaseListInfo.goodsCode = goodsCode;
        }
        if (!TextUtils.isEmpty(carNumber)) {
            filterSelectPurchaseListInfo.carNumber = carNumber;
        }
        if (!TextUtils.isEmpty(supplyBillCode)) {
            filterSelectPurchaseListInfo.supplyBillCode = supplyBillCode;
        }
        if (!TextUtils.isEmpty(supplyBillCode)) {
            filterSelectPurchaseListInfo.supplyBillCode = supplyBillCode;
        }
        if (!TextUtils.isEmpty(startTime)) {
            filterSelectPurchaseListInfo.startTime = startTime;
        }
        if (!TextUtils.isEmpty(endTime)) {
            filterSelectPurchaseListInfo.endTime = endTime;
        }
        // Object selections are copied as references only when set; a null selection leaves the
        // field at its default.
        if(selectedSupplier != null){
            filterSelectPurchaseListInfo.supplierDetail = selectedSupplier;
        }
        if(selectedEmployee != null){
            filterSelectPurchaseListInfo.purchaseUser = selectedEmployee;
        }
        // After reset these hold the "-1" default States, not null, so they are copied too.
        if (purchaseState != null) {
            filterSelectPurchaseListInfo.purchaseBillState = purchaseState;
        }
        if (repaymentState != null) {
            filterSelectPurchaseListInfo.billRepaymentState = repaymentState;
        }
        return filterSelectPurchaseListInfo;
    }
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        // A canceled or failed pick returns early, so the previous supplier or employee stays
        // selected.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The supplier screen returns a SupplierDetail under the "SupplierDetail" extra.
            case 66:
                SupplierDetail supplierDetail = (SupplierDetail)data.getSerializableExtra("SupplierDetail");
                selectedSupplier = supplierDetail;
                // The label changes only for a non-null supplier.
                if (selectedSupplier != null){
                    supplierText.setText(supplierDetail.supplierName);
                }
                break;
            // The user list returns an Employee under the "Employee" extra; a missing intent ends
            // the handling here.
            case 6666:
                if (data == null) {
                    return;
                }
                // setEmployee sets the same field again and updates the label; it is called only
                // with a non-null employee.
                Employee employee = (Employee)data.getSerializableExtra("Employee");
                selectedEmployee = employee;
                if (selectedEmployee != null){
                    setEmployee(selectedEmployee);
                }
                break;
            default:
                break;
        }
    }
    /**
     * The employee must not be null, since its realName is read straight into the label.
     */
    public void setEmployee(Employee employee) {
        this.selectedEmployee = employee;
        // The label shows realName only; the whole Employee object stays in selectedEmployee for
        // the result.
        employeeText.setText(selectedEmployee.realName);
    }

    /**
     * 弹出销账状态列表
     *
     * @param anchor
     */
    private void showRepaymentPopup(View anchor) {
        // Each call builds a new inflated list, PopupWindow and adapter; nothing is reused between
        // openings.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_list, null);
        // The popup width is 148 dp converted to pixels, and its height wraps the list rows.
        int screenWidth = ScreenUtils.getInstance().dip2px(148);
        final PopupWindow popupWindow = new PopupWindow(layout,
                screenWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The window gets an empty background drawable before it is shown.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 获取自身的长宽高
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layout.getMeasuredHeight();

        int[] location = new int[2];
        // With focus on the popup, key events reach the content view, and the key listener below
        // closes the popup on the back key.
        popupWindow.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        // Returning true for back stops the event there; other keys return false and pass on.
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Any touch on the content closes the popup, and returning false still lets the list
        // receive the touch.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;

            }
        });
        // Row order fixes what a position means: 0 is "-1"/无, 1 is "0"/未销账 and 2 is "1"/已销账.
        List<State> repaymentStates = new ArrayList<State>();
        State state1 = new State("-1", "无");
        State state2 = new State("0", "未销账");
        State state3 = new State("1", "已销账");

        repaymentStates.add(state1);
        repaymentStates.add(state2);
        repaymentStates.add(state3);
        ListView listView = (ListView) layout.findViewById(R.id.lvSelect);
        // The listener is set before the adapter, but both are in place before the popup shows, so
        // the null check below only guards the case where no adapter was built.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is read at click time, so a click uses the adapter built by the latest
                // opening.
                if (repaymentAdapter == null) {
                    return;
                }
                // Stores the whole State, value and desc, and shows its desc before closing.
                repaymentState = repaymentAdapter.getItem(position);
                repaymentText.setText(repaymentState.getDesc());
                popupWindow.dismiss();

            }
        });
        // Each row shows the State's desc from the listitem_popup layout.
        repaymentAdapter = new ViewHolderAdapter<State>(activity, repaymentStates, R.layout.listitem_popup) {
            @Override
            public void convert(ViewHolder viewHolder, State item, int position) {
                TextView textView = (TextView) viewHolder.findView(R.id.tvSelect);
                View divider = viewHolder.findView(R.id.divider);
                textView.setText(item.getDesc());
                // Only the first row shows its divider.
                if (position == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

            }
        };
        // The adapter is attached before showAsDropDown, so the list has rows when it first
        // appears.
        listView.setAdapter(repaymentAdapter);

        anchor.getLocationOnScreen(location);
        // The popup drops down right under the tapped row, with no offset.
        popupWindow.showAsDropDown(anchor, 0, 0);

    }

    /**
     * 弹出采购单状态列表
     *
     * @param anchor
     */
    private void showPurchaseStatePopup(View anchor) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_list, null);
        // Built the same way as the repayment popup, including the back key and touch handling.
        int screenWidth = ScreenUtils.getInstance().dip2px(148);
        final PopupWindow popupWindow = new PopupWindow(layout,
                screenWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 获取自身的长宽高
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layout.getMeasuredHeight();

        int[] location = new int[2];
        popupWindow.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;

            }
        });
        // List order is not value order: position 3 yields value "4" 已结账 and position 4 yields "2"
        // 已作废, so the code must pick by position and not by value.
        List<State> purchaseStates = new ArrayList<State>();
        State state1 = new State("-1", "全部");
        State state2 = new State("0", "待入库");
        State state3 = new State("3", "待结账");
        State state4 = new State("4", "已结账");
        State state5 = new State("2", "已作废");

        purchaseStates.add(state1);
        purchaseStates.add(state2);
        purchaseStates.add(state3);
        purchaseStates.add(state4);
        purchaseStates.add(state5);
        ListView listView = (ListView) layout.findViewById(R.id.lvSelect);
        // Tapping row 0 stores the "-1" 全部 State rather than null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (purchaseStateAdapter == null) {
                    return;
                }
                // The picked State replaces any earlier one, including one restored from the
                // incoming filter.
                purchaseState = purchaseStateAdapter.getItem(position);
                purchaseStateText.setText(purchaseState.getDesc());
                popupWindow.dismiss();

            }
        });
        // Assigned before show, so clicks always find the adapter for the current list.
        purchaseStateAdapter = new ViewHolderAdapter<State>(activity, purchaseStates, R.layout.listitem_popup) {
            @Override
            public void convert(ViewHolder viewHolder, State item, int position) {
                TextView textView = (TextView) viewHolder.findView(R.id.tvSelect);
                View divider = viewHolder.findView(R.id.divider);
                textView.setText(item.getDesc());
                if (position == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

            }
        };
        listView.setAdapter(purchaseStateAdapter);

        anchor.getLocationOnScreen(location);
        // The popup opens under the purchase-state row, with no offset.
        popupWindow.showAsDropDown(anchor, 0, 0);

    }

    /**
     * 弹出日期选择框
     *
     * @param type 1开始时间，2结束时间
     */
    private void showDatePicker(final int type) {
        // The picker is seeded with the current label text of the chosen field; an unset label
        // passes its empty text.
        String dateNow = "";
        if (type == 1) {
            dateNow += startTimeText.getText().toString();
        } else if (type == 2) {
            dateNow += endTimeText.getText().toString();
        }
        // A new dialog is made on each tap, and both callbacks dismiss it themselves.
        final DatePickerDialog dialog = new DatePickerDialog(activity, dateNow);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        // Both callbacks close the dialog, so it does not stay open after a pick or a cancel.
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedDate) {
                // The picked string is parsed with minute precision and formatted as a dashed
                // date, so the label holds the reformatted date.
                String str = DateUtils.formatDashDate(DateUtils.parseDateMinute(selectedDate));
                if (type == 1) {
                    startTimeText.setText(str);
                } else if (type == 2) {
                    endTimeText.setText(str);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Canceling leaves both labels unchanged.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void resetFilters() {
        // Text fields are cleared to empty, so their hints show again.
        carNumberEdit.getEditText().setText("");
        goodsCodeEdit.getEditText().setText("");
        goodsNameEdit.getEditText().setText("");
        purchaseBillCodeEdit.getEditText().setText("");
        supplyBillCodeEdit.getEditText().setText("");
        // The labels and selections are cleared together, so confirm cannot send a supplier or
        // employee that is no longer shown.
        selectedSupplier = null;
        purchaseState = null;
        repaymentState = null;
        supplierText.setText("选择供应商");
        employeeText.setText("");
        selectedEmployee = null;
        startTimeText.setText("");
        endTimeText.setText("");

        // Both fields were set to null just above, so these blocks always run and give the
        // purchase state a new State with "-1" and "全部".
        if (purchaseState == null) {
            purchaseState = new State();
            purchaseState.value = "-1";
            purchaseState.desc = "全部";
            purchaseStateText.setText("全部");
        }
        // Repayment likewise becomes "-1" and "无", matching the first popup row, and a confirm
        // right after reset sends these default States.
        if (repaymentState == null) {
            repaymentState = new State();
            repaymentState.value = "-1";
            repaymentState.desc = "无";
            repaymentText.setText("无");
        }
    }
}
