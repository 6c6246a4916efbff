/*
 * Collects the payer, the payment methods and the optional shipping payment for one purchase bill,
 * then submits them as a single payment request. initView finds the views, wires the clicks and
 * reads the bill and flags from the launching activity's intent. Clicking a row opens a selection
 * screen through ActivityNavigator, and the public setters store the choices made there, turning
 * them into CheckDetail lists and summary labels. On submit, the fragment checks those lists
 * against the bill's amounts, builds a PurchasePayRequest and runs PurchasePayTask. On success it
 * posts two EventBus actions, opens the bill's detail screen and finishes the host activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CheckDetail;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchasePayRequest;
import com.jalvonex.supercarstore.model.SelectPayTypeResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import permission.UserSession;
import app.task2.PurchasePayTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class PurchasePayFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = PurchasePayFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout employeeLayout;
	private TextView employeeNameText;
	private TextView paidText;
	private TextView supplierText;

	private LinearLayout payTypeLayout;
	private TextView payTypeText;
	
	private EditText remarkEdit;
	
	private LinearLayout shippingLayout;
	private LinearLayout shippingInfoLayout;
	private TextView shippingText;
	private LinearLayout shippingPayLayout;
	private TextView shippingPayText;
	
	private EditText shippingRemarkEdit;
	
	private Button submitButton;
	private PurchaseDetail purchaseDetail;
	private boolean fromInventoryIndex;
	private Employee employee;
	private SelectPayTypeResult payTypeResult;
	private SelectPayTypeResult shippingPayTypeResult;
	/**
	 * Starts at "0" and is replaced by the bill's paid value in init; it is passed to the pay type
	 * selector as the amount to split.
	 */
	private String paidAmount = "0";
	/**
	 * Stays "0" when the bill has no shipping value, so the shipping selector then receives "0".
	 */
	private String shippingAmount = "0";
	/**
	 * Holds one CheckDetail per chosen payment entry; submit treats an empty list as "no method
	 * chosen" and builds purchaseCheckDetails from it.
	 */
	private List<CheckDetail> payTypeDetails = new ArrayList<CheckDetail>();
	private List<CheckDetail> shippingDetails = new ArrayList<CheckDetail>();

	@Override
	protected int getContentView() {
		return R.layout.fragment_purchase_pay;
	}

	/**
	 * activity must be set before init, because init reads the intent from it; views are found
	 * before listeners and data are applied to them.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void findViews(View view) {
		employeeLayout = (LinearLayout) view.findViewById(R.id.layout_employee);
		employeeNameText = (TextView) view.findViewById(R.id.text_employee_name);
		paidText = (TextView) view.findViewById(R.id.text_paid);
		supplierText = (TextView) view.findViewById(R.id.text_supplier);
		payTypeLayout = (LinearLayout) view.findViewById(R.id.layout_pay_type);
		payTypeText = (TextView) view.findViewById(R.id.text_pay_type);
		remarkEdit = (EditText) view.findViewById(R.id.edit_remark);
		shippingLayout = (LinearLayout) view.findViewById(R.id.layout_shipping);
		shippingInfoLayout = (LinearLayout) view.findViewById(R.id.layout_shipping_info);
		shippingText = (TextView) view.findViewById(R.id.text_shipping);
		shippingPayLayout = (LinearLayout) view.findViewById(R.id.layout_shipping_pay);
		shippingPayText = (TextView) view.findViewById(R.id.text_shipping_pay);
		shippingRemarkEdit = (EditText) view.findViewById(R.id.edit_shipping_remark);
		submitButton = (Button) view.findViewById(R.id.button_submit);
	}

	private void setListener() {
		employeeLayout.setOnClickListener(this);
		payTypeLayout.setOnClickListener(this);
		shippingPayLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void init() {
		purchaseDetail = (PurchaseDetail) activity.getIntent().getSerializableExtra("purchaseDetail");
		fromInventoryIndex = activity.getIntent().getBooleanExtra("isFromInventoryIndex", false);
		// Without a bill, the amount, shipping and supplier labels keep their layout defaults and
		// no default payer is loaded.
		if(purchaseDetail == null){
			return;
		}
		paidText.setText("¥" + purchaseDetail.paid);
		paidAmount = purchaseDetail.paid;
		if(!TextUtils.isEmpty(purchaseDetail.shipping)){
			shippingAmount = purchaseDetail.shipping;
		}
		// Hides the shipping section when shipping is empty or parses to zero, e.g. "0.00" is
		// hidden and "12.5" is shown as "¥12.5"; any non-empty shipping value must be numeric for
		// Float.valueOf.
		if(TextUtils.isEmpty(purchaseDetail.shipping) || Float.valueOf(purchaseDetail.shipping) == 0){
			shippingLayout.setVisibility(View.GONE);
		}else{
			shippingLayout.setVisibility(View.VISIBLE);
			shippingText.setText("¥" + purchaseDetail.shipping);
		}
		SupplierDetail supplier = purchaseDetail.supplier;
		if(supplier != null){
			supplierText.setText(supplier.supplierName);
		}
		// Defaults the payer to the logged-in user; the employee selector can replace it later
		// through setEmployee.
		loadCurrentEmployee();
	}
	
	private void loadCurrentEmployee(){
		UserInfo session;
		session = UserSession.getUserInfo();
		// With no session, employee stays null and submit stops at the payer prompt.
		if (session == null) {
			return;
		}
		employee = new Employee();
		employee.userId = session.userId;
		employee.realName = session.realName;
		employeeNameText.setText(employee.realName);
	}
	
	public void setEmployee(Employee employee){
		this.employee = employee;
		employeeNameText.setText(this.employee.realName);
	}
	
	/**
	 * Builds one CheckDetail and one label part per entry: a preset option supplies its value and
	 * description, otherwise the fixed code and the custom type id and name are used. Example: a
	 * preset priced "100" and a custom entry with no price give "<desc> (¥100),<name>".
	 */
	public void setPayTypeResult(SelectPayTypeResult payTypeResult){
		this.payTypeResult = payTypeResult;
		// A null or empty list leaves both the label and payTypeDetails as they were.
		if(this.payTypeResult.checkTypeList != null && this.payTypeResult.checkTypeList.size() > 0){
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < this.payTypeResult.checkTypeList.size(); i++) {
				CheckDetail checkDetail = new CheckDetail();
				PayTypeInfo payTypeInfo = this.payTypeResult.checkTypeList.get(i);
				if(payTypeInfo.payTypeOption != null){
					checkDetail.payType = payTypeInfo.payTypeOption.getValue();
					stringBuffer.append(payTypeInfo.payTypeOption.getDesc());
				}else{
					checkDetail.payType = "53";
					checkDetail.customPayTypeId = payTypeInfo.customPayTypeId;
					stringBuffer.append(payTypeInfo.name);
				}
				checkDetail.price = payTypeInfo.price;
				if(!TextUtils.isEmpty(checkDetail.price)){
					stringBuffer.append(" (" + "¥" + payTypeInfo.price + ")");
				}
				// Commas go between parts only, so the last part has no trailing separator.
				if(i != this.payTypeResult.checkTypeList.size() - 1){
					stringBuffer.append(",");
				}
				payTypeDetails.add(checkDetail);
			}
			payTypeText.setText(stringBuffer.toString());
		}
	}
	
	/**
	 * Mirrors setPayTypeResult for the shipping list, filling shippingDetails and the shipping
	 * label.
	 */
	public void setShippingPayTypeResult(SelectPayTypeResult shippingPayTypeResult){
		this.shippingPayTypeResult = shippingPayTypeResult;
		if(this.shippingPayTypeResult.checkTypeList != null && this.shippingPayTypeResult.checkTypeList.size() > 0){
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < this.shippingPayTypeResult.checkTypeList.size(); i++) {
				CheckDetail checkDetail = new CheckDetail();
				PayTypeInfo payTypeInfo = this.shippingPayTypeResult.checkTypeList.get(i);
				if(payTypeInfo.payTypeOption != null){
					checkDetail.payType = payTypeInfo.payTypeOption.getValue();
					stringBuffer.append(payTypeInfo.payTypeOption.getDesc());
				}else{
					checkDetail.payType = "53";
					checkDetail.customPayTypeId = payTypeInfo.customPayTypeId;
					stringBuffer.append(payTypeInfo.name);
				}
				checkDetail.price = payTypeInfo.price;
				if(!TextUtils.isEmpty(checkDetail.price)){
					stringBuffer.append(" (" + "¥" + payTypeInfo.price + ")");
				}
				if(i != this.shippingPayTypeResult.checkTypeList.size() - 1){
					stringBuffer.append(",");
				}
				shippingDetails.add(checkDetail);
			}
			shippingPayText.setText(stringBuffer.toString());
		}
	}
	
	/**
	 * Clears only the stored selection and restores the placeholder text on the label.
	 */
	public void resetPayType(){
		payTypeResult = null;
		payTypeText.setText("请选择支付方式");
	}
	
	public void resetShippingPayType(){
		shippingPayTypeResult = null;
		shippingPayText.setText("请选择运费支付方式");
	}
	
	/**
	 * 提交进货付款
	 */
	private void submitPurchasePay() {
		PurchasePayRequest request = new PurchasePayRequest();
		if(purchaseDetail != null){
			request.purchaseBillId = purchaseDetail.purchaseBillId;
		}
		// Checks run in order (payer, payment methods when paid is non-empty, shipping methods
		// when shipping is non-zero); the first failure shows a toast and returns before any task
		// is created.
		if(employee == null){
			ToastUtils.showSampleToast(activity, "请选择付款人");
			return;
		}
		request.operatorId = employee.userId;
		if(!TextUtils.isEmpty(purchaseDetail.paid) && payTypeDetails.size() == 0){
			ToastUtils.showSampleToast(activity, "请选择付款支付方式");
			return;
		}
		if(!TextUtils.isEmpty(purchaseDetail.shipping) && Float.valueOf(purchaseDetail.shipping) != 0 && shippingDetails.size() == 0){
			ToastUtils.showSampleToast(activity, "请选择运费支付方式");
			return;
		}
		// With several details, only those with a numeric price above zero are sent and each gets
		// the remark text. For prices "100", "0" and "" only the first is kept. A single detail is
		// sent as is, without the remark.
		if(payTypeDetails != null && payTypeDetails.size() > 0){
			List<CheckDetail> temp = new ArrayList<CheckDetail>();
			if(payTypeDetails.size() > 1){
				for (CheckDetail checkDetail : payTypeDetails) {
					if(!TextUtils.isEmpty(checkDetail.price)){
						if(Float.valueOf(checkDetail.price) > 0){
							checkDetail.remark = remarkEdit.getText().toString();
							temp.add(checkDetail);
						}
					}
				}
			}else{
				temp.addAll(payTypeDetails);
			}
			request.purchaseCheckDetails = temp;
		}
		// Only the first shipping detail is sent, carrying the shipping remark.
		if(shippingDetails != null && shippingDetails.size() > 0){
			CheckDetail checkDetail = shippingDetails.get(0);
			request.shippingCheckDetail = checkDetail;
			if(request.shippingCheckDetail != null){
				checkDetail.remark = shippingRemarkEdit.getText().toString();
			}
		}
		PurchasePayTask task = new PurchasePayTask(activity, new TaskCallback<ResponseResult<PurchaseDetail>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// The progress dialog is shown before the request and dismissed first in
				// onPostExecute, whatever the outcome.
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<PurchaseDetail> result) {
				dismissProgressDialog();
				// A null result keeps the generic failure string; otherwise the server's msg is
				// shown if the call did not succeed.
				String errorMsg = activity.getString(R.string.operation_fail);
				boolean operateSuccess = false;
				String purchaseId = null;
				if (result != null) {
					errorMsg = result.msg;
					if (result.success) {
						// Posts the inventory refresh action first and the finish action after it.
						EventMessage eventMessage = new EventMessage();
						eventMessage.setAction("refresh_inventory_manager_action");
						EventBus.getDefault().post(eventMessage);
						
						EventMessage eventMessageFinish = new EventMessage();
						eventMessageFinish.setAction("finish_action");
						EventBus.getDefault().post(eventMessageFinish);
						
						// The detail screen opens only when the response carries a bill; the
						// activity is finished either way, and no toast is shown on success.
						if(result.resultObject != null){
							purchaseId = result.resultObject.purchaseBillId;
							ActivityNavigator.startPurchaseDetail(activity, false, purchaseId, fromInventoryIndex);
						}
						activity.finish();
						operateSuccess = true;
					}
				}
				if (!operateSuccess) {
					ToastUtils.showSampleToast(activity, errorMsg);
				}
			}

		});
		task.setRequest(request);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Each clickable row maps to one action, and the selector arguments are passed as they
		// stand.
		switch (v.getId()) {
		case R.id.button_submit:
			submitPurchasePay();
			break;
		case R.id.layout_employee:
			ActivityNavigator.startSelectEmployee(activity, employee, 6);
			break;
		case R.id.layout_pay_type:
			ActivityNavigator.startSelectPayType(activity, "3", paidAmount, payTypeResult);
			break;
		case R.id.layout_shipping_pay:
			// Unlike the pay type selector, the shipping selector receives no previous selection,
			// only the mode and the shipping amount.
			ActivityNavigator.startSelectShippingPayType(activity, "4", shippingAmount);
			break;
		default:
			break;
		}
	}
}
