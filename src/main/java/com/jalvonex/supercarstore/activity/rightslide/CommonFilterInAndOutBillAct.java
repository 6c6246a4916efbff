/*
 * Right-slide filter screen for inventory in/out bills. It restores goods name, goods code, car
 * number, bill code, type, operator, supplier and a start and end time from a
 * CommonFilterInAndOutBillInfo in the launching intent. Type, supplier and operator are picked in
 * other screens and come back through onActivityResult, while the two times come from a date
 * picker dialog shown in place. The chosen values stay in fields and labels until confirm, when
 * buildFilterInfo packs them into a new info object that is returned with RESULT_OK under the same
 * extra key.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonFilterInAndOutBillInfo;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.view.ClearEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util3.DateUtils;

public class CommonFilterInAndOutBillAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = CommonFilterInAndOutBillAct.class.getSimpleName();
    private Activity activity;
    private ClearEditText goodsNameInput;
    private ClearEditText goodsCodeInput;
    private ClearEditText carNumberInput;
    private ClearEditText billCodeInput;
    private LinearLayout typeLayout;
    private TextView typeText;
    private LinearLayout supplierLayout;
    private TextView supplierText;

    private LinearLayout operatorLayout;
    private TextView operatorText;

    private LinearLayout timeRangeLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private TextView startTimeText, endTimeText;
    private Button resetButton;
    private Button confirmButton;

    /**
     * Current picks, mirrored in the type, operator and supplier labels and read only by
     * buildFilterInfo; null means no filter on that field.
     */
    private State selectedType;
    private Employee operator;
    private SupplierDetail supplier;

	private List<State> inventoryTypes = new ArrayList<>();

    private void findViews() {
        goodsNameInput = (ClearEditText) findViewById(R.id.goodsNameInput);
        goodsCodeInput = (ClearEditText) findViewById(R.id.goodsCodeInput);
        carNumberInput = (ClearEditText) findViewById(R.id.carNumberInput);
        billCodeInput = (ClearEditText) findViewById(R.id.billCodeInput);
        typeLayout = (LinearLayout) findViewById(R.id.typeLayout);
        typeText = (TextView) findViewById(R.id.typeText);
        supplierLayout = (LinearLayout) findViewById(R.id.supplierLayout);
        supplierText = (TextView) findViewById(R.id.supplierText);
        operatorLayout = (LinearLayout) findViewById(R.id.operatorLayout);
        operatorText = (TextView) findViewById(R.id.operatorText);
        timeRangeLayout = (LinearLayout) findViewById(R.id.timeRangeLayout);
        startTimeLayout = (LinearLayout) findViewById(R.id.startTimeLayout);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        endTimeLayout = (LinearLayout) findViewById(R.id.endTimeLayout);
        resetButton = (Button) findViewById(R.id.resetButton);
        confirmButton = (Button) findViewById(R.id.confirmButton);
    }

    /**
     * Text inputs are copied only when non-empty after trimming, but both time labels are copied
     * as displayed, so an unset time goes out as an empty string.
     */
    private CommonFilterInAndOutBillInfo buildFilterInfo() {
        CommonFilterInAndOutBillInfo info = new CommonFilterInAndOutBillInfo();
        String goodsNameInputString = goodsNameInput.getEditText().getText().toString().trim();
        String goodsCodeInputString = goodsCodeInput.getEditText().getText().toString().trim();
        String carNumberInputString = carNumberInput.getEditText().getText().toString().trim();
        String billCodeInputString = billCodeInput.getEditText().getText().toString().trim();
        if (!TextUtils.isEmpty(goodsNameInputString))
            info.goodsName = goodsNameInputString;
        if (!TextUtils.isEmpty(goodsCodeInputString))
            info.goodsCode = goodsCodeInputString;
        if (!TextUtils.isEmpty(carNumberInputString))
            info.carNumber = carNumberInputString;
        if (!TextUtils.isEmpty(billCodeInputString))
            info.inventoryInAndOutBillCode = billCodeInputString;

        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        info.startTime = startTime;
        info.endTime = endTime;

        // The type goes out as a one-element list; a "-1" type or no type leaves the list unset.
        if (selectedType != null && !"-1".equals(selectedType.getValue())) {
            info.inventoryInAndOutType = new ArrayList<>();
            info.inventoryInAndOutType.add(selectedType);
        }

        if (operator != null) {
            info.operator = operator;
        }

        if (supplier != null) {
            info.supplierDetail = supplier;
        }

        return info;
    }

    /**
     * With no extra, only the hints are set, and every field and label keeps its layout default.
     */
    private void loadIntentData() {
        CommonFilterInAndOutBillInfo info = (CommonFilterInAndOutBillInfo) activity.getIntent().getSerializableExtra("CommonFilterInAndOutBillInfo");

        goodsNameInput.getEditText().setHint("请输入商品名称");
        goodsCodeInput.getEditText().setHint("请输入商品编码");
        carNumberInput.getEditText().setHint("请输入车牌");
        billCodeInput.getEditText().setHint("搜索单据号");
        if (info != null) {
            goodsNameInput.getEditText().setText(info.goodsName);
            goodsNameInput.getEditText().setSelection(goodsNameInput.getEditText().length());
            goodsCodeInput.getEditText().setText(info.goodsCode);
            goodsCodeInput.getEditText().setSelection(goodsCodeInput.getEditText().length());
            carNumberInput.getEditText().setText(info.carNumber);
            carNumberInput.getEditText().setSelection(carNumberInput.getEditText().length());
            billCodeInput.getEditText().setText(info.inventoryInAndOutBillCode);
            billCodeInput.getEditText().setSelection(billCodeInput.getEditText().length());

            List<State> inventoryInAndOutType = info.inventoryInAndOutType;

            // Only the first element becomes the selection; an incoming list [A, B] shows A and
            // goes back as [A] on confirm.
            if (inventoryInAndOutType != null && inventoryInAndOutType.size() > 0) {
                inventoryTypes = info.inventoryInAndOutType;
                selectedType = inventoryInAndOutType.get(0);
                typeText.setText(selectedType.getDesc());
            }

            Employee employee = info.operator;
            if (employee != null) {
                operator = employee;
                operatorText.setText(employee.realName);
            }

            SupplierDetail supplierDetail = info.supplierDetail;
            if (supplierDetail != null) {
                supplier = supplierDetail;
                supplierText.setText(supplierDetail.supplierName);
            }

            // The restored times become the picker's starting values when either time row is
            // tapped.
            startTimeText.setText(info.startTime);
            endTimeText.setText(info.endTime);
        }
    }

    /**
     * pickerType 1 edits the start time and 2 the end time; the current label text is passed to
     * the dialog as its starting value. Any other type starts from an empty string and updates no
     * label.
     */
    private void showTimePicker(final int pickerType) {
        String defaultTimeStr = "";
        if (pickerType == 1) {
            defaultTimeStr = startTimeText.getText().toString();
        } else if (pickerType == 2) {
            defaultTimeStr = endTimeText.getText().toString();
        }

        final DatePickerDialog picker = new DatePickerDialog(activity, defaultTimeStr);
        picker.setCyclic(true);
        picker.setCancelable(true);
        picker.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedDate) {
                // The picked string is parsed at minute precision and reformatted with
                // DateUtils.formatDashDate, so picked times are shown in that format.
                Date formatDateSimple = DateUtils.parseDateMinute(selectedDate);
                String formatDashDate = DateUtils.formatDashDate(formatDateSimple);
                if (pickerType == 1) {
                    startTimeText.setText(formatDashDate);
                } else if (pickerType == 2) {
                    endTimeText.setText(formatDashDate);
                }
                // The dialog is dismissed on both pick and cancel; a cancel leaves the label
                // unchanged.
                picker.dismiss();
            }

            @Override
            public void onCancel() {
                picker.dismiss();
            }
        });
        picker.show();
    }

    /**
     * Clears the text inputs, the time range, and the type, operator and supplier choices with their labels.
     */
    private void resetFilters() {
        goodsNameInput.getEditText().setText("");
        goodsCodeInput.getEditText().setText("");
        carNumberInput.getEditText().setText("");
        startTimeText.setText("");
        endTimeText.setText("");
        billCodeInput.getEditText().setText("");
        operatorText.setText("");
        // The type and operator labels become empty rather than an all-types text, and with the
        // time labels cleared, buildFilterInfo sends empty times.
        typeText.setText("");
        selectedType = null;
        operator = null;
        supplierText.setText("");
        supplier = null;
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        supplierLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        operatorLayout.setOnClickListener(this);
    }

    /**
     * Width ratio for the right-slide base window; this screen uses 0.8, wider than the cloud
     * goods filter.
     */
    @Override
    public float getWidthRatio() {
        return 0.8f;
    }

    /**
     * Only RESULT_OK results are used: 5555 carries a State, 66 a SupplierDetail and 6666 an
     * Employee. Each is stored even when null, while its label changes only for a non-null value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 5555:
                if (data == null) {
                    return;
                }

                State state = (State) data.getSerializableExtra("State");
                selectedType = state;
                if (state != null) {
                    typeText.setText(state.getDesc());
                }
                break;
            case 66:
                SupplierDetail supplier = (SupplierDetail) data.getSerializableExtra("SupplierDetail");
                this.supplier = supplier;
                if (supplier != null) {
                    supplierText.setText(supplier.supplierName);
                }
                break;
            case 6666:
                if (data == null) {
                    return;
                }
                Employee employee = (Employee) data.getSerializableExtra("Employee");
                operator = employee;
                if (employee != null) {
                    operatorText.setText(employee.realName);
                }
            default:
                break;
        }
    }

    /**
     * Confirm returns the built filter and closes the screen, reset clears it and keeps the window
     * open, and the other rows open pickers seeded with the current choice.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.confirmButton:
                CommonFilterInAndOutBillInfo info = buildFilterInfo();
                intent = new Intent();
                intent.putExtra("CommonFilterInAndOutBillInfo", info);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case R.id.resetButton:
                resetFilters();
                break;
            case R.id.typeLayout:
                ActivityNavigator.openShowFilterTypeList(activity, selectedType);
                break;
            case R.id.supplierLayout:
                ActivityNavigator.openSelectSupplier(activity, supplier);
                break;
            case R.id.startTimeLayout:
                showTimePicker(1);
                break;
            case R.id.endTimeLayout:
                showTimePicker(2);
                break;
            case R.id.operatorLayout:
                ActivityNavigator.openSelectUserList(activity, operator, 3);
                break;
            default:
                break;

        }
    }

    /**
     * This screen registers no EventBus subscriber, so every choice arrives through
     * onActivityResult or the time picker callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_common_filter_inandout_bill);
        super.onCreate(savedInstanceState);
        activity = this;

        findViews();
        bindClickListeners();
        loadIntentData();
    }
}
