/*
 * Runs one cancel-style action on a purchase bill: voiding it, reverting its stock-in, or
 * reverting its payment. The choice comes from the hosting activity's intent "type" value, "0",
 * "1" or "2". That value sets the reason hint, the confirmation text, the empty-reason toast and
 * the request path. Submit opens a confirm dialog, then checks that a reason was entered, then
 * sends the bill id and reason. On success it posts two EventBus events, opens the bill detail and
 * finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonPurchaseOperateRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.PurchaseOperateTask;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 取消采购
 */
public class PurchaseCancelFragment extends BaseProgressFragment implements View.OnClickListener {

	private Activity activity;
	public static final String TAG = PurchaseCancelFragment.class.getSimpleName();
	/** 作废原因 */
	private EditText reasonInput;
	private Button submitButton;
	/** 0:作废，1:撤销入库，2:撤销付款*/
	private String operateType;
	//采购入库单id
	private String purchaseBillId;
	//单据是否是从盘点进入的
	private boolean fromInventoryIndex;
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_purchase_cancel;
	}

	@Override
	protected void initView(View v) {
		// Must be set before init(), which reads the intent from this activity.
		activity = getActivity();
		findViews(v);
		setListener();
		init();
	}
	
	/**
	 * 找出view
	 * */
	private void findViews(View view) {
		//作废原因
		reasonInput = (EditText)view.findViewById(R.id.et_cancel);
		//提交
		submitButton = (Button)view.findViewById(R.id.btn_save);
	}
	
	private void init(){
		//操作类型
		operateType = activity.getIntent().getStringExtra("type");
		//采购入库单id
		purchaseBillId = activity.getIntent().getStringExtra("purchaseBillId");
		// Defaults to false when the extra is absent; it is only passed on to the bill-detail
		// screen after success.
		fromInventoryIndex = activity.getIntent().getBooleanExtra("isFromInventoryIndex", false);
		if("0".equals(operateType)){//作废
			reasonInput.setHint("作废原因（必填）");
		}else if("1".equals(operateType)){//撤销入库
			reasonInput.setHint("撤销原因（必填）");
		}else if("2".equals(operateType)){//撤销付款
			reasonInput.setHint("撤销原因（必填）");
		}
	}
	
	private void setListener(){
		submitButton.setOnClickListener(this);;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_save:
			showConfirmDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 确认操作对话框
	 * */
	public void showConfirmDialog(){
		// The cancel button does nothing. Confirming hands off to submitReason, which still
		// validates the reason.
		ConfirmDialog dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
			@Override
			public void onCancelClick() {
			}
			@Override
			public void onConfirm(Void... results) {
				submitReason();
			}
		});
		String message = "";
		if("0".equals(operateType)){//作废
			message = "您确认要作废该单据？";
		}else if("1".equals(operateType)){//撤销入库
			message = "您确认要撤销入库该单据？";
		}else if("2".equals(operateType)){//撤销付款
			message = "您确认要撤销付款该单据？";
		}
		dialog.setMessage(message);
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * 提交作废原因
	 * */
	private void submitReason(){
		String reason = reasonInput.getText().toString();
		// An empty reason stops here with a type-specific toast, so no request is sent.
		if(TextUtils.isEmpty(reason)){
			String message = "";
			if("0".equals(operateType)){//作废
				message = "请输入作废原因";
			}else if("1".equals(operateType)){//撤销入库
				message = "请输入撤销原因";
			}else if("2".equals(operateType)){//撤销付款
				message = "请输入撤销原因";
			}
			ToastUtils.showSampleToast(activity, message);
			return;
		}
		
		// The same body of bill id and reason is used for all three actions; only the path set
		// below differs.
		CommonPurchaseOperateRequest obj = new CommonPurchaseOperateRequest();
		obj.purchaseBillId = purchaseBillId;
		obj.reason = reason;
		PurchaseOperateTask task = new PurchaseOperateTask(activity, new TaskListener<ResponseResult<PurchaseDetail>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
			
			@Override
			public void onPostExecute(ResponseResult<PurchaseDetail> result) {
				dismissProgressDialog();
				String msg = activity.getString(R.string.error_request);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						// Both events are posted before the detail screen opens and this activity
						// finishes, so subscribers hear of the change first.
						success = true;
						EventMessage message2 = new EventMessage();
						message2.setAction("finish_action");
						EventBus.getDefault().post(message2);
						
						EventMessage message3 = new EventMessage();
						message3.setAction("refresh_inventory_manager_action");
						EventBus.getDefault().post(message3);
						ActivityNavigator.openPurchaseBillDetail(activity, false, purchaseBillId,fromInventoryIndex);
						activity.finish();
					}
				}

				if (!success) {
					// Shows the server message when a result came back, or the generic request
					// error when the result is null.
					ToastUtils.showSampleToast(activity, msg);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}
		});
		// Picks the endpoint by type: "0" voids the bill, "1" reverts stock-in and "2" reverts
		// payment.
		if("0".equals(operateType)){//作废
			task.setPath("/purchase/invalid");
		}else if("1".equals(operateType)){//撤销入库
			task.setPath("/purchase/revertInventoryIn");
		}else if("2".equals(operateType)){//撤销付款
			task.setPath("/purchase/revertPay");
		}
		task.setRequest(obj);
		task.execute();
	}
}
