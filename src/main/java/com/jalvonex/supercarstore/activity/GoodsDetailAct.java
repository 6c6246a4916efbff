/*
 * Shows one goods record in GoodsDetailFragment with title-bar actions gated by ACL codes: a menu
 * offering edit and delete, and a button that opens the inventory in/out bill list. Returning from
 * an edit with RESULT_OK reloads the fragment and sets dataChanged, which goBack turns into
 * RESULT_OK for the caller. Delete asks for confirmation and runs DeleteGoodsTask with the
 * intent's goodsId. On success it sets RESULT_OK and finishes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.GoodsDetailFragment;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

import app.task2.DeleteGoodsTask;

public class GoodsDetailAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private GoodsDetailFragment detailFragment = new GoodsDetailFragment();
	private CloudGoodsInfo cloudGoods;
	private boolean dataChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title-bar clicks go through goBack so the dataChanged result is set on that path too.
		this.setTitleBarClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either request code, paired with RESULT_OK, reloads the fragment and marks dataChanged;
		// any other result is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1009:
			case 1000:
				detailFragment.init();
				dataChanged = true;
				break;
			}
			break;
		default:

			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews() {

	}

	private void bindListeners() {

	}

	private void updateTitle() {
		cloudGoods = (CloudGoodsInfo) activity.getIntent().getSerializableExtra("CloudGoodsInfo");
		addMenuButton();
		// The button is added only with ACL code "361", and its click checks the code again before
		// opening anything.
		if(LocalStore.getAclSet().contains("361")){
			addFlowButton();
		}
	}

	private void addFlowButton() {
		LinearLayout flowButtonLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_right_txtbtn_in_titlebar, null);
		TextView flowText = (TextView)flowButtonLayout.findViewById(R.id.right_txt_btn);		
		flowText.setText("收发流水");
		flowButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(LocalStore.getAclSet().contains("361")){
					GoodsBillDetail goodsBillDetail = detailFragment.getGoodsBillDetail();
					// Nothing opens until the fragment holds a detail with a goodsId.
					if(goodsBillDetail == null || goodsBillDetail.goodsId == null) return;
					ActivityNavigator.openInventoryListInAndOutBillGoods(activity,goodsBillDetail);
				}			
			}
		});
		this.setSlotView(flowButtonLayout, 1, true);
	}

	private void addMenuButton() {
		ImageButton moreMenuButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.layout_title_imagebtn, null);
		moreMenuButton.setImageResource(R.drawable.btn_title_more_vertical);
		moreMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});
		this.setSlotView(moreMenuButton, 0, true);
	}

	private void showMoreMenu(View anchorView) {
		ActionSheetPopup.show(activity, anchorView, buildMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {

			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				// Codes 1 and 2 match the items built in buildMenuItems; edit passes the loaded
				// detail and the CloudGoodsInfo extra to the editor.
				switch (item.code) {
				case 1:
					ActivityNavigator.openGoodsEditWithDetail(activity,detailFragment.getGoodsBillDetail(),null,null,"",false,"",cloudGoods);
					break;
				case 2:
					showDeleteDialog();
					break;
				}
			}
		});
	}

	/**
	 * Edit needs ACL code "21" and delete "22"; with neither, the list is empty.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
		ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();
		Set<String> hashSet = LocalStore.getAclSet();
		if (hashSet.contains("21")) {
			ActionSheetPopup.MenuItem edit = new ActionSheetPopup.MenuItem();
			edit.code = 1;
			edit.title = "编辑";
			menuItems.add(edit);
		}
		if (hashSet.contains("22")) {
			ActionSheetPopup.MenuItem delete = new ActionSheetPopup.MenuItem();
			delete.code = 2;
			delete.title = "删除";
			menuItems.add(delete);
		}
		return menuItems;
	}
	
	@SuppressWarnings("rawtypes")
	private void showDeleteDialog() {
		// Only confirming deletes; cancelling does nothing.
		ConfirmDialog deleteDialog = new ConfirmDialog<>(
				activity, null, new ConfirmDialog.ConfirmListener<Void>(){

					@Override
					public void onConfirm(Void... params) {
						deleteGoods();
					}

					@Override
					public void onCancelClick() {
						
					}}, 
				new Void[0]);
		deleteDialog.setMessage("确认删除 ?");
		if (!deleteDialog.isShowing()){
			deleteDialog.show();
		}
		
	}
	
	private void deleteGoods(){
		// The id comes from the intent extra, not from the detail loaded in the fragment.
		String goodsId = this.activity.getIntent().getStringExtra("goodsId");
		GoodsServiceRequest request = new GoodsServiceRequest();
		request.goodsId = goodsId;
		DeleteGoodsTask deleteGoodsTask = new DeleteGoodsTask(activity,
				new TaskListener< ResponseResult< Void>>() {

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						// The dialog is closed before the result is checked. A failure toasts the
						// server message, or load_fail_prompt when no response came.
						dismissProgressDialog();
						boolean succeed = false;
						String message = getString(R.string.load_fail_prompt);
						if (result != null) {
							message = result.msg;							
							if (result.success) {
								succeed = true;
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
						if (!succeed) {
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... progresses) {
						
					}
		});
		deleteGoodsTask.setGoodsServiceRequest(request);
		deleteGoodsTask.execute();
	}
	
	@Override
	protected void goBack(){
		// Only after an edit return set dataChanged does the caller receive RESULT_OK here.
		if(dataChanged){
			setResult(Activity.RESULT_OK, new Intent());
		}
		super.goBack();
	}
	
	@Override
	protected boolean shouldInterceptBack() {
		return false;
	}

	@Override
	protected String getDefaultTitle() {
		return "商品详情";
	}

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}
}
