/*
 * Lets the user split an amount due across several payment methods. It reads the amount and any
 * earlier multi-method selection from the Intent, loads system and custom methods through
 * CustomPayTypeListTask, filters them by the type extra, and adds one row per method to a
 * container. The rows and the confirm and clear buttons share selectedPayType, keyed by a system
 * option's value or a custom method's id, and each row's amount box writes its text back into the
 * PayTypeInfo stored there. Confirm proceeds only when the selected amounts add up to the amount
 * due; it then posts the selection and a finish action on EventBus and closes. Clear empties the
 * map, redraws the rows unselected and posts a clear action.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CustomPayTypeListRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeResult;
import com.jalvonex.supercarstore.model.SelectPayTypeResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import app.task2.CustomPayTypeListTask;

import app.util3.DecimalUtils;

/**
 * 付款方式多选
 */
public class MultiSelectPayTypeListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = MultiSelectPayTypeListAct.class.getSimpleName();
    /**
     * Holds this instance; it is the Context for the task, the inflater, the toasts and the Intent
     * reads.
     */
    private Activity activity;
    // ===定义公用控件
    private TextView tv_p_amount;
    private LinearLayout ll_payType_container;
    private LinearLayout ll_loading;
    private LinearLayout ll_empty;
    private Button bt_clear;
    private Button bt_confirm;
    /**
     * "3": 单独收款(准资产) "4": 存储卡销账
     */
    private String type;
    /**
     * 应支付金额
     */
    private String paid;
    /**
     * 上一个页面已经选择的付款方式
     */
    private SelectPayTypeResult selectPayTypeResult;
    /**
     * 已选的多选付款方式,以系统付款方式的值或自定义付款方式id为键
     */
    private Map<String, PayTypeInfo> selectedPayType = new HashMap<String, PayTypeInfo>();
    /**
     * 从接口获取的付款方式
     */
    private PayTypeResult payTypeData;
    /**
     * 适用的付款方式
     */
    private List<PayTypeInfo> allPayTypeList = new ArrayList<PayTypeInfo>();

    /**
     * Fixed at 0.7 as this window's width ratio, replacing the base slide-window value.
     */
    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists when the base onCreate
        // runs; initViews must then run before readBundle, which writes into tv_p_amount.
        setContentView(R.layout.activity_multi_select_pay_type_list);
        super.onCreate(savedInstanceState);
        activity = this;
        initViews();
        addListeners();
        // readBundle runs here and again inside initData; repeated puts under the same keys
        // overwrite, so selectedPayType still ends with one entry per passed method.
        readBundle();
        initData();
    }

    /**
     * 读取传值并获取付款方式列表
     */
    private void initData() {
        readBundle();
        // Starts the async load; rows appear only once onPostExecute hands a payload to
        // refreshPayTypeList.
        getPayTypeList();
    }


    /**
     * Restores an earlier selection only when it is flagged multi-select and its list is
     * non-empty. Each entry is keyed by its system option value or, if it has no option, by its
     * custom id, which are the same keys the row views look up.
     */
    private void readBundle() {
        type = activity.getIntent().getStringExtra("type");
        paid = activity.getIntent().getStringExtra("paid");
        selectPayTypeResult = (SelectPayTypeResult) activity.getIntent().getSerializableExtra("SelectPayTypeResult");
        if (selectPayTypeResult != null && selectPayTypeResult.isMulTiPayType && selectPayTypeResult.checkTypeList != null && selectPayTypeResult.checkTypeList.size() > 0) {
            for (int i = 0; i < selectPayTypeResult.checkTypeList.size(); i++) {
                PayTypeInfo payTypeInfo = selectPayTypeResult.checkTypeList.get(i);
                if (payTypeInfo.payTypeOption != null) {
                    selectedPayType.put(payTypeInfo.payTypeOption.getValue(), payTypeInfo);
                } else {
                    selectedPayType.put(payTypeInfo.customPayTypeId, payTypeInfo);
                }
                // Copies the passed price onto matching entries of allPayTypeList, comparing
                // option values when both sides have a system option and custom ids otherwise.
                for (int j = 0; j < allPayTypeList.size(); j++) {
                    PayTypeInfo info = allPayTypeList.get(j);
                    if (info.payTypeOption != null && payTypeInfo.payTypeOption != null) {
                        if (payTypeInfo.payTypeOption.getValue().equals(info.payTypeOption.getValue())) {
                            info.price = payTypeInfo.price;
                        }
                    } else {
                        if (payTypeInfo.customPayTypeId.equals(info.customPayTypeId)) {
                            info.price = payTypeInfo.price;
                        }
                    }
                }
            }
        }
        // Shows the amount due exactly as passed, e.g. paid "128.50" displays ¥128.50.
        tv_p_amount.setText("¥" + paid);
    }

    /**
     * 获取付款方式列表
     */
    private void getPayTypeList() {
        CustomPayTypeListRequest request = new CustomPayTypeListRequest();
        request.isActive = true;
        request.needLaKaLa = true;
        CustomPayTypeListTask customPayTypeListTask = new CustomPayTypeListTask(activity, new TaskListener<ResponseResult<PayTypeResult>>() {
            @Override
            public void onPreExecute() {
                // Shows the loading view and hides the empty view while the request is in flight.
                ll_loading.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<PayTypeResult> result) {
                ll_loading.setVisibility(View.GONE);
                boolean success = false;
                // Falls back to the network error text when no result arrives at all; otherwise
                // the server's msg becomes the toast text.
                String errorMessage = activity.getString(R.string.error_network);
                if (result != null) {
                    errorMessage = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            payTypeData = result.resultObject;
                            refreshPayTypeList();
                        } else {
                            ll_empty.setVisibility(View.VISIBLE);
                            ll_loading.setVisibility(View.GONE);
                        }
                    }
                }
                // Covers both a null result and result.success false: the empty view is shown
                // along with a toast of errorMessage.
                if (!success) {
                    ll_empty.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        customPayTypeListTask.setRequest(request);
        customPayTypeListTask.execute();
    }

    /**
     * 初始化、刷新付款方式列表
     */
    private void refreshPayTypeList() {
        // Nothing can be drawn until the task has stored a result.
        if (payTypeData == null) {
            return;
        }
        ll_payType_container.removeAllViews();
        // System methods are added first and custom ones after them, which fixes the row order.
        List<PayTypeInfo> totalAllPayTypeList = new ArrayList<PayTypeInfo>();
        if (payTypeData.systemPayType != null && payTypeData.systemPayType.size() > 0) {
            totalAllPayTypeList.addAll(payTypeData.systemPayType);
        }
        if (payTypeData.customPayType != null && payTypeData.customPayType.size() > 0) {
            totalAllPayTypeList.addAll(payTypeData.customPayType);
        }
        if (totalAllPayTypeList.size() > 0) {
            // 单独收款（准资产）：过滤掉付款方式"2"
            if ("3".equals(type)) {
                for (int i = 0; i < totalAllPayTypeList.size(); i++) {
                    PayTypeInfo payTypeInfo = totalAllPayTypeList.get(i);
                    if (payTypeInfo.payTypeOption != null) {
                        if (!"2".equals(payTypeInfo.payTypeOption.getValue())) {
                            allPayTypeList.add(payTypeInfo);
                        }
                    } else {
                        allPayTypeList.add(payTypeInfo);
                    }
                }
            }
            // 存储卡销账：过滤掉付款方式"14"、"3"、"2"
            else if ("4".equals(type)) {
                for (int i = 0; i < totalAllPayTypeList.size(); i++) {
                    PayTypeInfo payTypeInfo = totalAllPayTypeList.get(i);
                    if (payTypeInfo.payTypeOption != null) {
                        if (!"14".equals(payTypeInfo.payTypeOption.getValue()) && !"3".equals(payTypeInfo.payTypeOption.getValue()) && !"2".equals(payTypeInfo.payTypeOption.getValue())) {
                            allPayTypeList.add(payTypeInfo);
                        }
                    } else {
                        allPayTypeList.add(payTypeInfo);
                    }
                }
            }
            // For a type other than "3" or "4" nothing was added above, so no rows are drawn and
            // the empty view stays hidden.
            for (int i = 0; i < allPayTypeList.size(); i++) {
                addPayTypeView(allPayTypeList.get(i));
            }
        } else {
            // The empty view shows only when the server returned neither system nor custom
            // methods.
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加一个付款方式条目
     */
    private void addPayTypeView(PayTypeInfo info) {
        // Builds one row: a label from the system option's desc or the custom name, a selection
        // state from selectedPayType, and listeners that keep the map and the amount box in step.
        View view = LayoutInflater.from(activity).inflate(R.layout.multi_select_paytype, null);
        LinearLayout ll = view.findViewById(R.id.ll);
        ImageView iv_selected = view.findViewById(R.id.iv_selected);
        TextView tv_payType = view.findViewById(R.id.tv_payType);
        PriceEditText priceEditText = view.findViewById(R.id.et_pricetype);
        if (info != null) {
            if (info.payTypeOption != null) {
                tv_payType.setText(info.payTypeOption.getDesc());
            } else {
                tv_payType.setText(info.name);
            }
        }
        // 已选中的付款方式显示已填金额
        if (info.payTypeOption != null && selectedPayType.containsKey(info.payTypeOption.getValue())) {
            // A restored selection shows its saved price in the box with the cursor at the end,
            // plus a hint quoting that same price.
            PayTypeInfo payTypeInfo = selectedPayType.get(info.payTypeOption.getValue());
            iv_selected.setImageResource(R.drawable.icon_selected);
            priceEditText.setVisibility(View.VISIBLE);
            priceEditText.requestFocus();
            priceEditText.setText(payTypeInfo.price);
            priceEditText.setHint("当前最多输入" + payTypeInfo.price);
            priceEditText.setSelection(priceEditText.length());
        } else if (!TextUtils.isEmpty(info.customPayTypeId) && selectedPayType.containsKey(info.customPayTypeId)) {
            PayTypeInfo payTypeInfo = selectedPayType.get(info.customPayTypeId);
            iv_selected.setImageResource(R.drawable.icon_selected);
            priceEditText.setVisibility(View.VISIBLE);
            priceEditText.requestFocus();
            priceEditText.setText(payTypeInfo.price);
            priceEditText.setHint("当前最多输入" + payTypeInfo.price);
            priceEditText.setSelection(priceEditText.length());
        } else {
            // The box is made invisible rather than gone, so the row keeps its space when toggled.
            iv_selected.setImageResource(R.drawable.icon_unselected);
            priceEditText.setVisibility(View.INVISIBLE);
            priceEditText.setText("");
            priceEditText.setHint("");
        }
        // On focus the hint reports how the current total compares with paid; losing focus clears
        // it.
        priceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (priceEditText.hasFocus()) {
                    priceEditText.setHint(getAmountHint());
                } else {
                    priceEditText.setHint("");
                }
            }
        });
        priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            } 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            } 
            // Writes the typed text back as the price of the selected entry. updatePrice ignores
            // keys that are not in the map, so typing alone cannot select a row. A system option
            // whose value is null falls through to the custom id branch.
            public void afterTextChanged(Editable s) {
                if (info.payTypeOption != null && info.payTypeOption.value != null) {
                    updatePrice(info.payTypeOption.value, s.toString());
                } else {
                    if (!TextUtils.isEmpty(info.customPayTypeId)) {
                        updatePrice(info.customPayTypeId, s.toString());
                    }
                }
                // An emptied box gets a hint recomputed from all selected prices, even without
                // focus.
                if (TextUtils.isEmpty(s.toString())) {
                    priceEditText.setHint(getAmountHint());
                }
            }
        });
       // A tap toggles the row between selected and unselected.
       ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                if (info.payTypeOption != null && selectedPayType.containsKey(info.payTypeOption.value)) {
                    // The entry is removed before the box is cleared, so the afterTextChanged
                    // fired by setText("") finds no key and writes nothing back.
                    selectedPayType.remove(info.payTypeOption.value);
                    iv_selected.setImageResource(R.drawable.icon_unselected);
                    priceEditText.setVisibility(View.INVISIBLE);
                    priceEditText.setText("");
                    priceEditText.setHint("");
                } else if (!TextUtils.isEmpty(info.customPayTypeId) && selectedPayType.containsKey(info.customPayTypeId)) {
                    selectedPayType.remove(info.customPayTypeId);
                    iv_selected.setImageResource(R.drawable.icon_unselected);
                    priceEditText.setVisibility(View.INVISIBLE);
                    priceEditText.setText("");
                    priceEditText.setHint("");
                } else {
                    iv_selected.setImageResource(R.drawable.icon_selected);
                    priceEditText.setVisibility(View.VISIBLE);
                    priceEditText.setHint("");
                    priceEditText.setFocusable(true);
                    priceEditText.setFocusableInTouchMode(true);
                    //第一次塞入金额
                    if (selectedPayType.isEmpty()) {
                        info.price = paid;
                        priceEditText.setText(paid);
                        priceEditText.setSelection(priceEditText.length());
                    } else {
                        info.price = "0";
                        priceEditText.setText("");
                        priceEditText.setSelection(priceEditText.length());
                    }
                    if (info.payTypeOption != null) {
                        // Keyed by the option's value for system methods and by the custom id
                        // otherwise, matching the lookups above.
                        selectedPayType.put(info.payTypeOption.value, info);
                    } else {
                        selectedPayType.put(info.customPayTypeId, info);
                    }
                }
            }
        });
        // Rows are appended in the order refreshPayTypeList passes them.
        ll_payType_container.addView(view);
    }

    /**
     * 修改价格
     */
    private void updatePrice(String id, String price) {
        // Only an id already in the map is updated; an unknown id is ignored, so deselected rows
        // stay out of the totals.
        if (selectedPayType.containsKey(id)) {
            PayTypeInfo info = selectedPayType.get(id);
            info.price = price;
        }
    }

    /**
     * 获取金额提示文字内容
     */
    private String getAmountHint() {
        // Adds every selected price to "0" with DecimalUtils.add2, then compares the total with
        // paid as floats. A total above paid or equal to it gets a fixed message. A lower total
        // reports what is left, e.g. paid 100 and a total of 60 give the subtract2 result for 100
        // and 60. A paid that is not a number makes parseFloat throw NumberFormatException.
        String price = "0";
        for (Map.Entry<String, PayTypeInfo> entry : selectedPayType.entrySet()) {
            price = DecimalUtils.add2(price, entry.getValue().price);
        }
        if (Float.parseFloat(price) > Float.parseFloat(paid)) {
            return "实付金额超过应付金额";
        } else if (Float.parseFloat(price) == Float.parseFloat(paid)) {
            return "当前实收等于应收，可支付";
        } else {
            return "当前最多输入金额" + DecimalUtils.subtract2(paid, price);
        }
    }

    private void initViews() {
        // ===初始化公用控件
        tv_p_amount = (TextView) findViewById(R.id.tv_p_amount);
        // These lookups must complete before readBundle or any task callback touches the views.
        ll_payType_container = (LinearLayout) findViewById(R.id.ll_payType_container);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        bt_clear = (Button) findViewById(R.id.bt_clear);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
    }

    /**
     * Both buttons go to this activity's onClick, which branches on the view id.
     */
    private void addListeners() {
        // ===公用控件监听===
        bt_confirm.setOnClickListener(this);
        bt_clear.setOnClickListener(this);
    }

    /**
     * 集合已选的付款方式
     */
    private List<PayTypeInfo> getSelectedPayTypeList() {
        // Copies the map's values into a new list; the order comes from HashMap iteration, not
        // from the row order.
        List<PayTypeInfo> payTypeData = new ArrayList<PayTypeInfo>();
        for (Map.Entry<String, PayTypeInfo> entry : selectedPayType.entrySet()) {
            PayTypeInfo payType = entry.getValue();
            payTypeData.add(payType);
        }
        return payTypeData;
    }

    /**
     * 验证选择金额总价同传值是否一致
     */
    private boolean checkValue() {
        // Uses the same summing as getAmountHint; confirm is blocked with a toast unless the float
        // total equals paid exactly, e.g. 60 plus 40 against 100 passes but 60 plus 30 fails.
        String totalPrice = "0";
        for (Map.Entry<String, PayTypeInfo> entry : selectedPayType.entrySet()) {
            totalPrice = DecimalUtils.add2(totalPrice, entry.getValue().price);
        }
        if (Float.parseFloat(totalPrice) != Float.parseFloat(paid)) {
            ToastUtils.showSampleToast(activity, "实付金额不等于应付金额");
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_confirm) {
            // Proceeds only when at least one method is selected; with none selected the tap is
            // ignored without a message.
            if (!(selectedPayType != null && selectedPayType.size() == 0)) {
                if (!checkValue()) {
                    return;
                }
                List<PayTypeInfo> customPayTypeList = getSelectedPayTypeList();
                if (customPayTypeList.size() > 0) {
                    SelectPayTypeResult selectPayTypeResult = new SelectPayTypeResult();
                    selectPayTypeResult.checkTypeList = customPayTypeList;
                    selectPayTypeResult.isMulTiPayType = true;
                    // 通知上一个页面付款方式选择
                    EventMessage message = new EventMessage();
                    // The result carries the selected list with isMulTiPayType true, the shape
                    // readBundle restores from when this window is opened again with it.
                    message.setAction("select_pay_type");
                    message.putObject("SelectPayTypeResult", selectPayTypeResult);
                    EventBus.getDefault().post(message);
                    // 通知关闭页面
                    EventMessage message_finishAll = new EventMessage();
                    message_finishAll.setAction("finish_action");
                    EventBus.getDefault().post(message_finishAll);
                    // 关闭此页面
                    activity.finish();
                } else {
                    ToastUtils.showSampleToast(activity, "请输入支付金额");
                }
            }
        } else if (id == R.id.bt_clear) {
            // The map is emptied before the rows are rebuilt, so every rebuilt row draws
            // unselected.
            selectedPayType.clear();
            ll_payType_container.removeAllViews();
            if (allPayTypeList != null && allPayTypeList.size() > 0) {
                for (PayTypeInfo info : allPayTypeList) {
                    addPayTypeView(info);
                }
            }
            EventMessage message = new EventMessage();
            // Tells listeners that the selection was reset; this window stays open.
            message.setAction("clear_select_pay_type");
            EventBus.getDefault().post(message);
        }
    }
}
