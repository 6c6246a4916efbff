/*
 * Edits the common-use brand of one maintenance item, whose id is taken from the launching intent.
 * When the view is created it queries the current brand and share setting and fills the input and
 * share toggle. The shared field holds the share choice and is flipped by taps on the toggle.
 * saveCommonUseBrand(), which is public, validates the input and sends brand, share and item id.
 * On success it posts an EventBus message carrying the item id and brand, then finishes the
 * activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.CommonUseBrandInfo;
import com.jalvonex.supercarstore.model.request.SaveCommonUseBrandRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import app.task2.QueryCommonUseBrandTask;
import app.task2.SaveCommonUseBrandTask;

public class CommonUseBrandFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private LinearLayout loadingLayout, errorLayout, contentLayout,shareToggle;
	private EditText commonBrandInput;
	private TextView shareHint;
	private ImageView shareIcon;
	private Activity activity;
	private String maintenanceItemId;
	/**
	 * Starts true and is overridden by the server's share value only when that value is non-null.
	 */
	private boolean shared=true;

	@Override
	protected int getContentView() {
		return R.layout.fragment_common_use_brand;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		// Order matters: views must be found before listeners are set, and readArguments() must
		// run before init() because the query sends maintenanceItemId.
		findViews(view);
		setListener();
		readArguments();
		init();
	}

	private void init() {
		loadCommonUseBrand();
	}

	private void loadCommonUseBrand() {
		QueryCommonUseBrandTask task = new QueryCommonUseBrandTask(activity,
				new TaskListener<ResponseResult<CommonUseBrandInfo>>() {

					@Override
					public void onPreExecute() {
						loadingLayout.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonUseBrandInfo> result) {
						loadingLayout.setVisibility(View.GONE);
						boolean success = false;
						String message = activity.getString(R.string.neterror);
						if (result != null) {
							message = result.msg;
							if (result.success) {
								success = true;
								// A success with a null resultObject still shows the content, with
								// the input empty and the toggle at its layout defaults.
								if (result.resultObject != null) {
									bindInfo(result.resultObject);
								}
								contentLayout.setVisibility(View.VISIBLE);
								errorLayout.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.GONE);
							}
						}
						if (!success) {
							errorLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							showToast(message);
						}
					}
				});
		// The item id is passed to execute() directly rather than through a request object.
		task.execute(maintenanceItemId);
	}

	private void bindInfo(CommonUseBrandInfo info) {
		commonBrandInput.setText(info.getCommonUseBrand());
		// Places the cursor after the loaded text.
		commonBrandInput.setSelection(commonBrandInput.length());
		// The toggle is shown only for company type 0, and saveCommonUseBrand() sends share only
		// while it is visible.
		shareToggle.setVisibility(info.getCurrentCompanyType()==0?View.VISIBLE:View.GONE);
		if(info.getShare()!=null){
			shared=info.getShare();
			shareIcon.setImageResource(info.getShare()?R.drawable.multi_check:R.drawable.multi_uncheck);
			// For company type 1 with sharing on, a hint shows the name of the company sharing the
			// brand.
			if(shared&&info.getCurrentCompanyType()==1){
				shareHint.setVisibility(View.VISIBLE);
				shareHint.setText("该常用品牌由总店["+info.getCompanyName()+"]共享，请联系总店设置");
			}
		
		}
	}

	private void setListener() {
		shareToggle.setOnClickListener(this);
	}

	private void findViews(View view) {
		commonBrandInput = (EditText) view
				.findViewById(R.id.commonBrandInput);
		shareHint=(TextView)view.findViewById(R.id.shareHint);
		shareToggle=(LinearLayout)view.findViewById(R.id.shareToggle);
		shareIcon=(ImageView)view.findViewById(R.id.shareIcon);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		// The error and content views use the emptyLayout and listLayout ids of the layout.
		errorLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
		contentLayout = (LinearLayout) view.findViewById(R.id.listLayout);
	}

	private void readArguments() {
		maintenanceItemId = activity.getIntent().getStringExtra(
				"param_maintenance_project_id");
	}

	public void saveCommonUseBrand() {
		SaveCommonUseBrandRequest request = new SaveCommonUseBrandRequest();
		// Trimmed, so input containing only whitespace is rejected as empty.
		final String brand = commonBrandInput.getText().toString().trim();
		if (TextUtils.isEmpty(brand)) {
			showToast("请输入常用品牌名称");
			return;
		}
		request.setCommonUseBrand(brand);
		// When the toggle is hidden, the share field of the request is left unset.
		if(shareToggle.getVisibility()==View.VISIBLE){
			request.setShare(shared);
		}		
		request.setMaintenanceItemId(maintenanceItemId);
		SaveCommonUseBrandTask saveCommonUseBrandTask = new SaveCommonUseBrandTask(
				activity, new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();
						boolean success = false;
						String message = activity.getString(R.string.neterror);
						if (result != null) {
							message = result.msg;
							if (result.success) {
								success = true;
								showToast("设置成功");
								// The action and keys let listeners update this item's brand; the
								// trimmed brand is sent.
								EventMessage eventMessage = new EventMessage();
								eventMessage.setAction("refresh_maintenance_common_brand");
								eventMessage.putObject(
										"param_maintenance_item_id",
										maintenanceItemId);
								eventMessage.putObject("param_common_brand_name",brand);
								EventBus.getDefault().post(eventMessage);

								// Finishes only on success; on failure the screen stays open so
								// the user can try again.
								activity.finish();
							}
						}
						if (!success) {
							showToast(message);
						}
					}
				});
		saveCommonUseBrandTask.setRequest(request);
		saveCommonUseBrandTask.execute();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.shareToggle){
			// Only local state and the icon change; nothing is saved until saveCommonUseBrand()
			// runs.
			shared=!shared;
			shareIcon.setImageResource(shared?R.drawable.multi_check:R.drawable.multi_uncheck);
		}
	}
}
