/*
 * Collects a reason for voiding or reverting another-inventory-out bill and submits it after the
 * user confirms. The intent's type and bill id, read in init, drive the input hint, the
 * empty-reason tip, the confirm message and the request URL. Tapping submit opens a confirm dialog
 * whose confirm action calls submitCancel, which validates the reason and runs an
 * InventoryOutDetailTask. On success the callback posts a finish event and an inventory-list
 * refresh event on EventBus, opens the bill's detail screen and finishes the hosting activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonOtherInventoryOutOperateRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

import app.task2.InventoryOutDetailTask;

public class InventoryOutCancelFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = InventoryOutCancelFragment.class.getSimpleName();
	private Activity activity;
	//控件
	private EditText reasonEdit;
	private Button submitButton;
	
	private String type;
	private String otherInventoryOutBillId;
	/**
	 * Runs from initView after findViews, since it sets a hint on reasonEdit; other type values
	 * leave the layout's own hint.
	 */
	private void init(){
		type = activity.getIntent().getStringExtra("type");
		otherInventoryOutBillId = activity.getIntent().getStringExtra("otherInventoryOutBillId");
		
		if("0".equals(type)){
			reasonEdit.setHint("作废原因（必填）");
		}else if("1".equals(type)){
			reasonEdit.setHint("撤销原因（必填）");
		}
	}
	
	/**
	 * Reached only from the confirm dialog, so the reason check happens after the user has
	 * confirmed.
	 */
	private void submitCancel(){
		String reasonStr = reasonEdit.getText().toString();
		// TextUtils.isEmpty only rejects null or zero length, so a reason made only of spaces is
		// accepted and sent.
		if(TextUtils.isEmpty(reasonStr)){
			String tip = "";
			if("0".equals(type)){
				tip = "请输入作废原因";
			}else if("1".equals(type) || "2".equals(type)){
				tip = "请输入撤销原因";
			}
			ToastUtils.showSampleToast(activity, tip);
			return;
		}
		CommonOtherInventoryOutOperateRequest request = new CommonOtherInventoryOutOperateRequest();
        request.otherInventoryOutBillId = otherInventoryOutBillId;
        request.cancelReason = reasonStr;
		// The progress dialog opens before the request and is dismissed first in the callback,
		// whatever the outcome.
		InventoryOutDetailTask task = new InventoryOutDetailTask(activity, new TaskListener<ResponseResult<InventoryOutDetail>>() {
        	@Override
            public void onPreExecute() {
        		showProgressDialog();
            }
 
            @Override
            public void onPostExecute(ResponseResult<InventoryOutDetail> responses) {
            	dismissProgressDialog();
            	boolean isSuccess = false;
            	String msg = activity.getString(R.string.connection_fail);
            	if(responses != null){
            		msg = responses.msg;
            		if(responses.success){
            			isSuccess = true;
            			
            			//发送关闭当前界面消息
            			EventMessage finishMessage = new EventMessage();
            			finishMessage.setAction("finish_action");
            			// Both events are posted before this activity finishes, so subscribers can
            			// close related screens and reload the inventory list before the detail
            			// screen appears.
            			EventBus.getDefault().post(finishMessage);
            			
            			//发送刷新库存管理列表消息
            			EventMessage refreshMessage = new EventMessage();
            			refreshMessage.setAction("refresh_inventory_manager_action");
            			EventBus.getDefault().post(refreshMessage);
            			
            			//跳转到其他出库单详情页面
            			ActivityNavigator.openOtherInventoryOutDetail(activity, otherInventoryOutBillId);
            			activity.finish();
            			
            		}
            	}
            	// On failure the screen stays open with the typed reason, showing the server
            	// message or the connection-failure string when there was no response.
            	if(!isSuccess){
            		ToastUtils.showSampleToast(activity, msg);
            	}
            }
 
            @Override
            public void onProgressUpdate(String... values) {
            }
        });
		// Type "0" and type "1" each select their own endpoint; for any other type no URL is set
		// here.
		if("0".equals(type)){
			task.setUrl("/otherInventory/invalid");
		}else if("1".equals(type)){
			task.setUrl("/otherInventory/invalidInventoryOut");
		}
		task.setRequest(request);
		task.execute();
	}
	
	public void showConfirmDialog() {
		// The confirm listener captures this fragment, so submitCancel reads the reason text as it
		// is when the user presses confirm.
		ConfirmDialog confirmDialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener<Void>() {

			@Override
			public void onConfirm(Void... t) {
				submitCancel();
			}

			@Override
			public void onCancelClick() {

			}
		}, new Void[0]);
		String message = "";
		// The dialog message follows the same type values as the hint; other types get an empty
		// message.
		if("0".equals(type)){
			message = "点击“确定”作废单据，单据将不能被恢复";
		}else if("1".equals(type)){
			message = "点击“确定”撤销领料，将作废本单据关联的出库记录";
		}
		confirmDialog.setMessage(message);
		if(!confirmDialog.isShowing()){
			confirmDialog.show();
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_inventoryout_cancel;
	}

	/**
	 * Sets the activity first, because init and every later callback read the intent and call
	 * methods through it.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}
	
	private void findViews(View view) {
		reasonEdit = (EditText) view.findViewById(R.id.reason_edit);
		submitButton = (Button) view.findViewById(R.id.submit_button);
	}
	
	private void setListener() {
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button:
			showConfirmDialog();
			break;
		}
	}
}
