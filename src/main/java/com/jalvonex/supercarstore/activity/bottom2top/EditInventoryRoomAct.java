/*
 * Activity for adding or editing a store room. onCreate sets the layout, binds the views and click
 * handlers, then initData reads an optional serialized StoreRoomDetail extra: when it is present
 * the screen edits that room, otherwise it creates one. Save validates the inputs, fills an
 * AddStoreRoomRequest and runs SaveStoreRoomTask. On success it may post a refresh event on
 * EventBus, returns RESULT_OK and closes; on failure it shows a toast.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.AddStoreRoomRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.widget.EvenCheckBox;

import de.greenrobot.event.EventBus;

import app.task2.SaveStoreRoomTask;

import app.util3.SoftKeyboardUtils;
import app.util3.DialogHelper;

/**
 * 新增/编辑仓库界面
 */
public class EditInventoryRoomAct extends BaseBottom2TopWindowAct implements View.OnClickListener{
	public static final String TAG = EditInventoryRoomAct.class.getSimpleName();
	private Activity act;
	private LinearLayout ll_root;// 根视图
	private ImageView iv_back;// 返回
	private TextView tv_title;// 标题：新增仓库、编辑仓库
	private TextView tv_save;// 保存
	private EditText et_name;//仓库名称
	private EditText et_remark;//备注
	private LinearLayout ll_active;//状态：正常、已停用
	private EvenCheckBox ecb_active;//正常
	/**
	 * Null in add mode; this null check drives the title, the request id and the refresh event.
	 */
	private StoreRoomDetail storeRoom;//门店仓库信息

	/**
	 * 初始化控件
	 */
	private void findViews() {
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_name=(EditText)findViewById(R.id.et_name);
		et_remark=(EditText)findViewById(R.id.et_remark);
		ll_active=(LinearLayout)findViewById(R.id.ll_active);
		ecb_active=(EvenCheckBox)findViewById(R.id.ecb_active);
	}
	
	/**
	 * 初始化页面data
	 */
	private void initData() {
		// The extra key is "StoreRoomDetail"; a missing extra leaves storeRoom null and selects
		// add mode.
		storeRoom=(StoreRoomDetail) act.getIntent().getSerializableExtra("StoreRoomDetail");
		if(storeRoom!=null){//编辑
			tv_title.setText("编辑仓库");
			et_name.setText(storeRoom.storeRoomName);//仓库名称
			et_remark.setText(storeRoom.remark);//备注
			ecb_active.setSelected(storeRoom.isActive);//状态
		}else{//新增
			tv_title.setText("新增仓库");
			// A new room starts as active.
			ecb_active.setSelected(true);//状态
		}
		//弹出软键盘
		et_name.requestFocus();
		SoftKeyboardUtils.showKeyboard(et_name,act);
	}

	/**
	 * 初始化各个控件的监听
	 */
	private void setListeners() {
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			SoftKeyboardUtils.hideKeyboard(et_name,act);
			finish();
			break;
		case R.id.tv_save:
			saveStoreRoom();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mg_edit_inventory_room);
		super.onCreate(savedInstanceState);
		// Must be assigned before initData, which uses act for the intent and the keyboard.
		act=this;
		findViews();
		setListeners();
		initData();
	}
	
	/**
	 * 新增/编辑仓库
	 */
	private void saveStoreRoom() {
		AddStoreRoomRequest addStoreRoomRequest=new AddStoreRoomRequest();
		String name=et_name.getText().toString();
		String remark=et_remark.getText().toString();
		// Checks run in order and stop at the first failure. "   " is not empty, so it passes here
		// but is rejected by the next check. An empty remark is allowed, but a remark of only
		// spaces is not.
		if(TextUtils.isEmpty(name)){
			Toast.makeText(act, "请输入仓库名称", Toast.LENGTH_SHORT).show();
			return;
		}else if(name.replaceAll("\\s+", "").length()==0){
			Toast.makeText(act, "仓库名不能都为空格", Toast.LENGTH_SHORT).show();
			return;
		}else if(!TextUtils.isEmpty(remark)&&remark.replaceAll("\\s+", "").length()==0){
			Toast.makeText(act, "备注不能都为空格", Toast.LENGTH_SHORT).show();
			return;
		}
		// The id is set only when editing; in add mode the request keeps its default id.
		if(storeRoom!=null){
			addStoreRoomRequest.storeRoomId=storeRoom.storeRoomId;
		}
		// Name and remark are sent exactly as typed, so " A " keeps its spaces.
		addStoreRoomRequest.remark=remark;
		addStoreRoomRequest.storeRoomName=name;
		addStoreRoomRequest.isActive=ecb_active.isSelelcted();
		SaveStoreRoomTask task=new SaveStoreRoomTask(act, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				DialogHelper.showProgress(act);
			}
			@Override
			public void onProgressUpdate(String... values) {
				
			}
			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				DialogHelper.dismissProgress(act);
				boolean isSuccess = false;
				// Used only when result is null; a non-null but failed result shows the server's
				// msg instead.
				String msg = act.getString(R.string.network_error_retry);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						isSuccess = true;
						//已有仓库由停用转为正常时通知刷新数据
						if (storeRoom!=null&&!storeRoom.isActive&&ecb_active.isSelelcted()) {
							EventMessage eventMessage = new EventMessage();
							eventMessage.setAction("refresh_inventory_room_data");
							EventBus.getDefault().post(eventMessage);
						}
						Intent intent=new Intent();
						// Gives the calling screen RESULT_OK with an empty intent.
						act.setResult(RESULT_OK, intent);
						//隐藏软键盘
						SoftKeyboardUtils.hideKeyboard(et_name, act);
						finish();
					}
				}
				if (!isSuccess) {
					Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The request must be set before execute, or the task has no data to send.
		task.setRequest(addStoreRoomRequest);
		task.execute();
	}
}
