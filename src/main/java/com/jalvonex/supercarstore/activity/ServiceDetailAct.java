/*
 * Shows one service's details in ServiceDetailFragment, with a title-bar menu whose entries depend
 * on ACL codes: "27" adds Edit and "28" adds Delete. Edit opens the service editor with the
 * fragment's detail and cloud item id. When request 88 returns OK, the fragment reloads and
 * dataChanged makes goBack report RESULT_OK. Delete asks for confirmation, then runs
 * GoodsServiceDeleteTask for the intent's "serviceId". Success sets RESULT_OK and finishes;
 * failure shows a toast.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ServiceDetailFragment;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

import app.task2.GoodsServiceDeleteTask;

/**
 * @functon 服务详情
 */
public class ServiceDetailAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private ServiceDetailFragment fragment = new ServiceDetailFragment();
	/**
	 * Set once an edit returns OK; read only by goBack.
	 */
	private boolean dataChanged = false;

	@Override
	protected boolean shouldInterceptBack() {
		return false;
	}

	private void findViews() {
		
	}
	
	private void bindListeners() {
		
	}
	
	private void updateTitle() {
		addMoreButton();
	}
	
	private void addMoreButton() {
		ImageButton addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.ui3_title_dots_view, null);
		addButton.setImageResource(R.drawable.more_add_btn);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});
		
		setSlotView(addButton, 0, true);
	}


	/**
	 * Menu item codes come from buildMenuItems: 1 opens the editor and 2 asks to confirm the
	 * delete.
	 */
	private void showMoreMenu(View anchor) {
		ActionSheetPopup.show(activity, anchor, buildMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				switch(item.code) {
					case 1:
						if(fragment != null) {
							ActivityNavigator.openServiceEditWithDetail(activity, fragment.getDetail(), null, null, "", fragment.getCloudServiceItemId(), false);
						}
						
						break;
					case 2:
						showDeleteConfirm();
						
						break;
					default:
						break;
				}
			}
		});
	}

	private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
		// Without either ACL code the list is empty.
		ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<ActionSheetPopup.MenuItem>();
		Set<String> acl = LocalStore.getAclSet();
		if(acl.contains("27")) {
			ActionSheetPopup.MenuItem editItem = new ActionSheetPopup.MenuItem();
			editItem.code = 1;
			editItem.title = "编辑";
			items.add(editItem);
		}
		if(acl.contains("28")) {
			ActionSheetPopup.MenuItem deleteItem = new ActionSheetPopup.MenuItem();
			deleteItem.code = 2;
			deleteItem.title = "删除";
			items.add(deleteItem);
		}
		
		return items;
	}
	
	private void showDeleteConfirm() {
		ConfirmDialog confirmDialog = new ConfirmDialog<Void>(activity, null, new ConfirmDialog.ConfirmListener<Void>() {
			@Override
			public void onConfirm(Void... params) {
				deleteService();
			}
			@Override
			public void onCancelClick() {
				
			}
		});
		confirmDialog.setMessage("确认删除 ?");
		// Shows the dialog only if it is not already on screen.
		if(!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	private void deleteService() {
		// The id comes from the launching intent, not from the fragment's loaded detail.
		String serviceId = activity.getIntent().getStringExtra("serviceId");
		GoodsServiceRequest request = new GoodsServiceRequest();
		request.serviceId = serviceId;
		GoodsServiceDeleteTask deleteTask = new GoodsServiceDeleteTask(activity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				// Used when the task returns null; otherwise the server's message replaces it.
				String msg = activity.getString(R.string.base_http_error_tip);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					success = result.success;
					if(success) {
						// The caller receives RESULT_OK with no data after a delete.
						setResult(Activity.RESULT_OK);
						finish();
						return;
					}
				}
				if(!success){
					Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onProgressUpdate(String... progress) {
				
			}
		});
		deleteTask.setRequest(request);
		deleteTask.execute();
	}

	@Override
	protected String getPageTitle() {
		return "服务详情";
	}
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 88) {
			if(resultCode == Activity.RESULT_OK) {
				// Reloads the fragment so the edited values appear, and records the change for
				// goBack.
				fragment.init();
				dataChanged = true;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar tap goes through goBack, so it reports a change the same way as the back
		// path.
		setTitleBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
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

	@Override
	protected void goBack() {
		// The result is set before super.goBack so the caller sees RESULT_OK when an edit
		// succeeded here.
		if(dataChanged) {
			setResult(Activity.RESULT_OK, new Intent());
		}
		super.goBack();
	}
}
