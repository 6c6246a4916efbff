/*
 * Right-slide filter window where the user builds the query for the purchase-return bill list and
 * hands it back to the screen that opened it. Text fields, two pop-up state lists, a date picker
 * and two selection screens fill a shared set of fields: the three edit texts, `supplier`,
 * `purchaseOutUser`, `purchaseOutBillState` and `billRepaymentState`. `onCreate` must bind views
 * before `initFromIntent` restores a previous filter into them. Confirm packs the current values
 * into a `FilterSelectPurchaseOutListInfo` result and finishes the window. Reset clears
 * everything, and an EventBus message can clear only the supplier.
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
import android.view.ViewGroup;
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
import com.jalvonex.supercarstore.model.FilterSelectPurchaseOutListInfo;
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
 * Registers itself as the single click listener for every tappable row and button, and `onClick`
 * routes each by view id.
 */
public class FilterSelectPurchaseOutListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = FilterSelectPurchaseOutListAct.class.getSimpleName();
    /**
     * Holds `this`; it serves as the Context, result target and EventBus subscriber throughout.
     */
    private Activity activity;

    private ClearEditText goodsNameEdit;
    private ClearEditText goodsCodeEdit;
    private ClearEditText billCodeEdit;

    // 采购退货单状态
    private LinearLayout purchaseOutBillStateLayout;
    private TextView purchaseOutBillStateView;
    // 供应商
    private LinearLayout supplierLayout;
    private TextView supplierNameView;
    // 供应商销账状态
    private LinearLayout billRepaymentStateLayout;
    private TextView billRepaymentStateView;

    // 经办人
    private LinearLayout purchaseOutUserLayout;
    private TextView purchaseOutUserView;
    // 操作时间
    private LinearLayout startTimeLayout;
    private TextView startTimeView;
    private LinearLayout endTimeLayout;
    private TextView endTimeView;

    private Button resetButton;
    private Button confirmButton;

    /**
     * Overrides the base class hook with a fixed ratio of 0.7.
     */
    @Override
    public float getWidthRatio() {
        return 0.7F;
    }

    /**
     * The content view is set before the base `onCreate` runs, and `findViews` must come before
     * `bindClickListeners` and `initFromIntent`, since both use the looked-up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.filter_select_purcase_out_list_layout);
        super.onCreate(savedInstanceState);
        activity = this;
        // Registration is paired with the unregister in `onDestroy`; `onEventMainThread` only
        // receives supplier-clear messages while registered.
        EventBus.getDefault().register(this);
        findViews();
        bindClickListeners();
        initFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    /**
     * Reads the previous filter under the same extra key that confirm writes, so reopening the
     * window shows the last applied values. Hints are set on every launch, and the restore runs
     * only when an earlier filter was passed in.
     */
    private void initFromIntent() {
        Intent intent = activity.getIntent();
        FilterSelectPurchaseOutListInfo filterInfo = (FilterSelectPurchaseOutListInfo) intent.getSerializableExtra("FilterSelectPurchaseOutListInfo");

        goodsNameEdit.getEditText().setHint("商品名称");
        goodsCodeEdit.getEditText().setHint("商品编码");
        billCodeEdit.getEditText().setHint("单据号");

        if (filterInfo != null) {
            restoreFilter(filterInfo);
        }
    }

    /**
     * The adapters are rebuilt each time a pop-up opens, and the item-click handlers read the
     * chosen `State` back from them by position.
     */
    private ViewHolderAdapter<State> purchaseOutBillStateAdapter;
    /**
     * Stays null until the user picks a state, a filter restores one, or reset installs the "-1"
     * default.
     */
    private State purchaseOutBillState;
    private State billRepaymentState;
    private ViewHolderAdapter<State> billRepaymentAdapter;

    /**
     * Copies each part of a saved filter into both the backing field and its label. Text fields
     * take the values directly. Times, user, supplier and states only overwrite the layout
     * defaults when present, so a filter with only `goodsCode` set leaves the other labels
     * untouched.
     */
    private void restoreFilter(FilterSelectPurchaseOutListInfo filterInfo) {
        goodsNameEdit.getEditText().setText(filterInfo.goodsName);
        // Moves the cursor to the end of the restored goods name.
        goodsNameEdit.getEditText().setSelection(goodsNameEdit.getEditText().length());
        goodsCodeEdit.getEditText().setText(filterInfo.goodsCode);
        billCodeEdit.getEditText().setText(filterInfo.purchaseOutBillCode);

        if (!TextUtils.isEmpty(filterInfo.startTime)) {
            startTimeView.setText(filterInfo.startTime);
        }
        if (!TextUtils.isEmpty(filterInfo.endTime)) {
            endTimeView.setText(filterInfo.endTime);
        }

        // The object fields must be restored as well as the labels, because `buildFilterInfo`
        // reads the fields and not the label text.
        if (filterInfo.purchaseOutUser != null) {
            purchaseOutUser = filterInfo.purchaseOutUser;
            purchaseOutUserView.setText(filterInfo.purchaseOutUser.realName);
        }
        if (filterInfo.supplierDetail != null) {
            supplier = filterInfo.supplierDetail;
            supplierNameView.setText(filterInfo.supplierDetail.supplierName);
        }
        if (filterInfo.purchaseOutBillState != null) {
            purchaseOutBillState = filterInfo.purchaseOutBillState;
            purchaseOutBillStateView.setText(filterInfo.purchaseOutBillState.getDesc());
        }
        if (filterInfo.billRepaymentState != null) {
            billRepaymentState = filterInfo.billRepaymentState;
            billRepaymentStateView.setText(filterInfo.billRepaymentState.getDesc());
        }
    }

    /**
     * All eight targets share one listener; a view added to the layout needs both a line here and
     * a case in `onClick`.
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        purchaseOutBillStateLayout.setOnClickListener(this);
        billRepaymentStateLayout.setOnClickListener(this);

        supplierLayout.setOnClickListener(this);
        purchaseOutUserLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
    }

    /**
     * Clicks on ids with no matching case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_button:
                resetFilter();
                break;
            case R.id.confirm_button:
                // Returns the filter through `setResult` with RESULT_OK, using the key
                // `initFromIntent` reads, and then closes the window.
                FilterSelectPurchaseOutListInfo filterInfo = buildFilterInfo();
                Intent intent = new Intent();
                intent.putExtra("FilterSelectPurchaseOutListInfo", filterInfo);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case R.id.purchase_out_bill_state_layout:
                showPurchaseOutBillPopup(purchaseOutBillStateLayout);
                break;
            case R.id.purchase_out_user_layout:
                // The current user is passed along with the request code 6. The chosen employee
                // comes back in `onActivityResult`.
                ActivityNavigator.openSelectUserList(activity, purchaseOutUser, 6);
                break;
            case R.id.start_time_layout:
                // Type 1 edits the start time label and type 2 the end time label.
                // `showDatePicker` uses the same numbers to pick which label to seed and write.
                showDatePicker(1);
                break;
            case R.id.end_time_layout:
                showDatePicker(2);
                break;

            case R.id.bill_repayment_state_layout:
                showBillRepaymentPopup(billRepaymentStateLayout);
                break;

            case R.id.supplier_name_layout:
                ActivityNavigator.openSelectSupplier(activity, supplier);
                break;
        }
    }

    /**
     * Builds a fresh drop-down list of repayment states under the anchor row on each call. Picking
     * a row stores that `State` in `billRepaymentState` and shows its description.
     */
    private void showBillRepaymentPopup(View anchorView) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View divisionView = layoutInflater.inflate(R.layout.division_view_layout, null);
        // The popup width is fixed at 148 dp converted to pixels; the height wraps the list.
        int popupWindowWidth = ScreenUtils.getInstance().dip2px(148);

        final PopupWindow popupWindow = new PopupWindow(divisionView, popupWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set along with focusable mode so the popup can be dismissed by
        // touching outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        divisionView.measure(0, 0);
        int popupWindowHeight = divisionView.getMeasuredHeight();

        int[] location = new int[2];
        popupWindow.setFocusable(true);
        divisionView.setFocusableInTouchMode(true);
        // The Back key closes the popup and is consumed, so it does not also finish the activity.
        // Other keys pass through.
        divisionView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (popupWindow != null
                            && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Touches on the popup content dismiss it. Returning false leaves the event unconsumed.
        divisionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null
                        && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // The list order fixes the position-to-value mapping. Position 0 gives value "-1",
        // position 1 gives "0", and position 2 gives "1".
        List<State> states = new ArrayList<>();
        State state1 = new State("-1", "无");
        State state2 = new State("0", "未销账");
        State state3 = new State("1", "已销账");
        states.add(state1);
        states.add(state2);
        states.add(state3);
        ListView listView = (ListView) divisionView.findViewById(R.id.list);

        // The listener is attached before the adapter is created, but it only runs on a click
        // after `showAsDropDown`, by which time `billRepaymentAdapter` is set. The null check is a
        // guard for that order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (billRepaymentAdapter == null) {
                    return;
                }

                billRepaymentState = billRepaymentAdapter.getItem(position);
                billRepaymentStateView.setText(billRepaymentState.getDesc());
                popupWindow.dismiss();
            }
        });
        // The adapter is stored in the field so that the click handler above can read items by
        // position.
        billRepaymentAdapter = new ViewHolderAdapter<State>(activity, states, R.layout.textview_layout) {
            @Override
            public void convert(ViewHolder holder, State state, int position) {
                TextView descTextView = (TextView) holder.findView(R.id.desc_text_view);
                View divider = holder.findView(R.id.divider);
                descTextView.setText(state.getDesc());
                // Only the first row, the "-1" option, shows its divider. Every other row hides
                // it.
                if (position == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(billRepaymentAdapter);

        anchorView.getLocationOnScreen(location);
        // Opens directly below the anchor row with no offset.
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * 展示状态列表
     */

    private void showPurchaseOutBillPopup(View anchorView) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View divisionView = layoutInflater.inflate(R.layout.division_view_layout, null);
        int popupWindowWidth = ScreenUtils.getInstance().dip2px(148);

        final PopupWindow popupWindow = new PopupWindow(divisionView, popupWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        divisionView.measure(0, 0);
        int popupWindowHeight = divisionView.getMeasuredHeight();

        int[] location = new int[2];
        popupWindow.setFocusable(true);
        divisionView.setFocusableInTouchMode(true);
        divisionView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (popupWindow != null
                            && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        divisionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null
                        && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Positions 0 to 4 map to values "-1", "0", "1", "2" and "3" in this order. For example,
        // tapping the fourth row stores the `State` with value "2".
        List<State> states = new ArrayList<>();
        State state1 = new State("-1", "全部");
        State state2 = new State("0", "待退货");
        State state3 = new State("1", "待结账");
        State state4 = new State("2", "已结账");
        State state5 = new State("3", "已作废");
        states.add(state1);
        states.add(state2);
        states.add(state3);
        states.add(state4);
        states.add(state5);
        ListView listView = (ListView) divisionView.findViewById(R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (purchaseOutBillStateAdapter == null) {
                    return;
                }

                // The stored `State` is the same object the adapter holds. `buildFilterInfo` later
                // passes it through unchanged.
                purchaseOutBillState = purchaseOutBillStateAdapter.getItem(position);
                purchaseOutBillStateView.setText(purchaseOutBillState.getDesc());
                popupWindow.dismiss();
            }
        });
        purchaseOutBillStateAdapter = new ViewHolderAdapter<State>(activity, states, R.layout.textview_layout) {
            @Override
            public void convert(ViewHolder holder, State state, int position) {
                TextView descTextView = (TextView) holder.findView(R.id.desc_text_view);
                View divider = holder.findView(R.id.divider);
                descTextView.setText(state.getDesc());
                if (position == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(purchaseOutBillStateAdapter);

        anchorView.getLocationOnScreen(location);
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Seeds the picker with the current text of the chosen label, which is empty if no date is set
     * yet, and writes the picked value back to that same label. A `type` other than 1 or 2 seeds
     * with "" and writes to neither label.
     */
    private void showDatePicker(final int type) {
        String data = "";
        if (type == 1) {
            data = startTimeView.getText().toString();
        } else if (type == 2) {
            data = endTimeView.getText().toString();
        }
        // The picker gets the seed string as shown, with no parsing here.
        final DatePickerDialog dialog = new DatePickerDialog(activity, data);
        dialog.setCyclic(true);
        dialog.setCancelable(true);

        dialog.setOnPickListener(new PickerListener() {

            @Override
            public void onPicked(String date) {
                // The picked string is parsed with `parseDateMinute` and re-rendered with
                // `formatDashDate` before it is shown. The label holds that formatted text, and
                // `buildFilterInfo` sends it as-is.
                String formatBirthday = DateUtils.formatDashDate(DateUtils.parseDateMinute(date));
                if (type == 1) {
                    startTimeView.setText(formatBirthday);
                } else if (type == 2) {
                    endTimeView.setText(formatBirthday);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The selected employee and supplier are the values sent in the filter. The labels only mirror
     * them.
     */
    private Employee purchaseOutUser;
    private SupplierDetail supplier;

    /**
     * Requires a non-null employee, since it reads `realName` straight away. `onActivityResult`
     * checks for null before calling it.
     */
    public void setPurchaseOutUser(Employee purchaseOutUser) {
        this.purchaseOutUser = purchaseOutUser;
        purchaseOutUserView.setText(purchaseOutUser.realName);
    }

    /**
     * Handles results from the selection screens. Anything other than RESULT_OK is ignored, and so
     * is any request code not listed, leaving the current selections in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Stores whatever `SupplierDetail` came back. The label is only updated when that
            // value is non-null.
            case 66:
                SupplierDetail supplierDetail = (SupplierDetail) data.getSerializableExtra("SupplierDetail");
                supplier = supplierDetail;
                if (supplier != null) {
                    supplierNameView.setText(supplierDetail.supplierName);
                }
                break;
            // A missing result intent ends handling here, which keeps the previous user.
            case 6666:
                if (data == null) {
                    return;
                }
                this.purchaseOutUser = (Employee) data.getSerializableExtra("Employee");
                if (purchaseOutUser != null) {
                    setPurchaseOutUser(purchaseOutUser);
                }
                break;
        }

    }

    /**
     * Looks up every view the listeners and restore code use. It must run after `setContentView`,
     * or each lookup returns null.
     */
    private void findViews() {
        goodsNameEdit = (ClearEditText) findViewById(R.id.goods_name_edit);
        goodsCodeEdit = (ClearEditText) findViewById(R.id.goods_code_edit);
        billCodeEdit = (ClearEditText) findViewById(R.id.bill_code_edit);

        purchaseOutBillStateLayout = (LinearLayout) findViewById(R.id.purchase_out_bill_state_layout);
        purchaseOutBillStateView = (TextView) findViewById(R.id.purchase_out_bill_state_view);

        billRepaymentStateLayout = (LinearLayout) findViewById(R.id.bill_repayment_state_layout);
        billRepaymentStateView = (TextView) findViewById(R.id.bill_repayment_state_view);

        supplierLayout = (LinearLayout) findViewById(R.id.supplier_name_layout);
        supplierNameView = (TextView) findViewById(R.id.supplier_name_view);
        purchaseOutUserLayout = (LinearLayout) findViewById(R.id.purchase_out_user_layout);
        purchaseOutUserView = (TextView) findViewById(R.id.purchase_out_user_view);
        startTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
        startTimeView = (TextView) findViewById(R.id.start_time_view);
        endTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
        endTimeView = (TextView) findViewById(R.id.end_time_view);

        resetButton = (Button) findViewById(R.id.reset_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    /**
     * Builds a new filter from the current screen and field state. Blank text fields and unset
     * selections are skipped, so they keep whatever default the info class gives them. For
     * example, with the bill code "A1" and all else blank, only `purchaseOutBillCode` is assigned.
     */
    private FilterSelectPurchaseOutListInfo buildFilterInfo() {
        FilterSelectPurchaseOutListInfo filterInfo = new FilterSelectPurchaseOutListInfo();
        String goodsName = goodsNameEdit.getEditText().getText().toString();
        String goodsCode = goodsCodeEdit.getEditText().getText().toString();
        String billCode = billCodeEdit.getEditText().getText().toString();

        String startTime = startTimeView.getText().toString();
        String endTime = endTimeView.getText().toString();

        // The time strings are taken from the labels, so they carry the format `showDatePicker`
        // wrote or `restoreFilter` copied in.
        if (!TextUtils.isEmpty(billCode)) {
            filterInfo.purchaseOutBillCode = billCode;
        }
        if (!TextUtils.isEmpty(goodsName)) {
            filterInfo.goodsName = goodsName;
        }
        if (!TextUtils.isEmpty(goodsCode)) {
            filterInfo.goodsCode = goodsCode;
        }

        if (!TextUtils.isEmpty(startTime)) {
            filterInfo.startTime = startTime;
        }
        if (!TextUtils.isEmpty(endTime)) {
            filterInfo.endTime = endTime;
        }
        // These are assigned by reference; the result carries the same objects this window holds.
        if (supplier != null) {
            filterInfo.supplierDetail = supplier;
        }
        if (purchaseOutUser != null) {
            filterInfo.purchaseOutUser = purchaseOutUser;
        }
        if (purchaseOutBillState != null) {
            filterInfo.purchaseOutBillState = purchaseOutBillState;
        }
        if (billRepaymentState != null) {
            filterInfo.billRepaymentState = billRepaymentState;
        }
        return filterInfo;
    }

    /**
     * Clears the text fields, supplier, user and times. Both states end up as new "-1" entries
     * rather than null, so a confirm right after reset sends `purchaseOutBillState` "-1"/"全部" and
     * `billRepaymentState` "-1"/"无".
     */
    private void resetFilter() {
        goodsCodeEdit.getEditText().setText("");
        goodsNameEdit.getEditText().setText("");
        billCodeEdit.getEditText().setText("");

        // Nulling the states here is what makes the checks below install the defaults.
        supplier = null;
        purchaseOutBillState = null;
        billRepaymentState = null;

        supplierNameView.setText("选择供应商");
        purchaseOutUserView.setText("");
        purchaseOutUser = null;

        startTimeView.setText("");
        endTimeView.setText("");

        // Always true at this point, because both states were set to null above.
        if (purchaseOutBillState == null) {
            purchaseOutBillState = new State();
            purchaseOutBillState.value = "-1";
            purchaseOutBillState.desc = "全部";
            purchaseOutBillStateView.setText("全部");
        }
        if (billRepaymentState == null) {
            billRepaymentState = new State();
            billRepaymentState.value = "-1";
            billRepaymentState.desc = "无";
            billRepaymentStateView.setText("无");
        }
    }

    /**
     * EventBus delivery method. It reacts only to the "clear_select_supplier" action and ignores
     * every other message or a null event.
     */
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        // Resets the supplier field and its label to the same placeholder text that `resetFilter`
        // uses, leaving the other filters as they are.
        if ("clear_select_supplier".equals(event.getAction())) {
            supplier = null;
            supplierNameView.setText("选择供应商");
        }
    }
}
