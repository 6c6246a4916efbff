/*
 * Lets the user tick payment methods in one of three modes and submit them in one edit request;
 * the mode comes from the hosting activity's "type" extra. initView finds the views, wires the
 * confirm button and calls init, which sets the tip text and starts CustomPayTypeListTask. On
 * success the result is kept in payTypeResult and shown: system plus custom types in modes 0 and
 * 2, custom types only in mode 1. bindAdapter builds the rows and, in modes 0 and 1, pre-ticks
 * items into selectedList. That list is shared by the row clicks, selectAll, clearSelection and
 * buildEditList. Confirm sends the request built from it and, on success, returns RESULT_OK and
 * finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CustomPayTypeListRequest;
import com.jalvonex.supercarstore.model.EditCustomPayTypeInfo;
import com.jalvonex.supercarstore.model.EditCustomPayTypeRequest;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.CustomPayTypeListTask;
import app.task2.EditCustomPayTypeTask;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class EditCustomPayTypeFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = EditCustomPayTypeFragment.class
			.getSimpleName();

	private Activity activity;
	private TextView tipText;
	private LinearLayout progressLayout;
	private LinearLayout emptyLayout;
	private ListView listView;
	private Button confirmButton;

	private int payType;// 0启用结账方式；1共享结账方式；2删除结账方式
	/**
	 * Set only by a successful load that carries a resultObject; while null, showAllPayTypes draws
	 * nothing and showCustomPayTypes shows the empty layout.
	 */
	private PayTypeResult payTypeResult;
	/**
	 * Ticked rows, tested with contains/remove, so PayTypeInfo's equals decides membership;
	 * written by row clicks, the pre-fill, selectAll and clearSelection, and read by
	 * buildEditList.
	 */
	private List<PayTypeInfo> selectedList = new ArrayList<PayTypeInfo>();
	/**
	 * Null until bindAdapter runs, which is why fillSelectedPayTypes, buildEditList's second
	 * entry, selectAll and clearSelection all check it first.
	 */
	private ViewHolderAdapter<PayTypeInfo> adapter;

	@Override
	protected int getContentView() {
		return R.layout.fragment_pay_type_select;
	}

	@Override
	protected void initView(View rootView) {
		// Cached before init because init reads this activity's intent and the task listeners
		// later use it for strings, toasts and finishing.
		activity = getActivity();

		// findViews must run before setListener and init, since both use the view fields it fills.
		findViews(rootView);
		setListener();
		// get intent
		init();
	}

	private void findViews(View rootView) {
		tipText = (TextView) rootView.findViewById(R.id.tv_tip);
		progressLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_progress_layout);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		listView = (ListView) rootView.findViewById(R.id.lv);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
	}

	private void init() {
		Intent intent = activity.getIntent();
		// A missing extra falls back to mode 0, the enable mode.
		payType = intent.getIntExtra("type", 0);
		if (payType == 0) {
			tipText.setText("勾选要启用的结账方式，点\"确定\"完成设置");
		} else if (1 == payType) {
			tipText.setText("勾选要共享的结账方式，点\"确定\"完成设置");
		} else if (2 == payType) {
			tipText.setText("勾选可删除的结账方式（未被使用），点\"确定\"完成删除");
		}
		loadPayTypes();
	}

	/**
	 * Concatenates system types, then custom types, into a new list, so rows run in that order;
	 * for example, 3 system and 2 custom give 5 rows, with the custom ones at positions 3 and 4.
	 */
	private void showAllPayTypes() {
		if (payTypeResult == null) {
			return;
		}
		List<PayTypeInfo> showList = new ArrayList<PayTypeInfo>();
		if (payTypeResult.systemPayType != null
				&& payTypeResult.systemPayType.size() > 0) {
			for (PayTypeInfo systemPayTypeInfo : payTypeResult.systemPayType) {
				showList.add(systemPayTypeInfo);
			}
		}
		if (payTypeResult.customPayType != null
				&& payTypeResult.customPayType.size() > 0) {
			for (PayTypeInfo customPayTypeInfo : payTypeResult.customPayType) {
				showList.add(customPayTypeInfo);
			}
		}
		// With both lists null or empty no adapter is bound, and only the empty layout is shown.
		if (showList.size() > 0) {
			bindAdapter(showList);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showCustomPayTypes() {
		if (payTypeResult != null) {
			if (payTypeResult.customPayType != null
					&& payTypeResult.customPayType.size() > 0) {
				// Binds the result's own custom list, not a copy.
				bindAdapter(payTypeResult.customPayType);
				return;
			}
		}
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the row adapter over dataList, sets it on the list view, then pre-ticks rows for
	 * modes 0 and 1.
	 */
	private void bindAdapter(final List<PayTypeInfo> dataList) {
		adapter = new ViewHolderAdapter<PayTypeInfo>(activity, dataList,
				R.layout.item_need_buy_pay_type) {
			@Override
			public void convert(ViewHolder holder, final PayTypeInfo item,
					int position) {
				LinearLayout rootLayout = (LinearLayout) holder
						.getView(com.netease.nim.uikit.R.id.ll_root);
				TextView nameText = (TextView) holder.getView(R.id.tv_name);
				TextView typeText = (TextView) holder.getView(R.id.tv_type);
				ImageView stateImage = (ImageView) holder.getView(R.id.iv_state);
				// Only custom types (no payTypeOption) show a share-state label. A null
				// shareStateOption clears the label left by a recycled row.
				if (item.payTypeOption != null) {
					// System types take their label from payTypeOption and a fixed type text;
					// custom types show their own name.
					nameText.setText(item.payTypeOption.getDesc());
					typeText.setText("系统定义");
				} else {
					nameText.setText(item.name);
					if (item.shareStateOption != null) {
						typeText.setText(item.shareStateOption.getDesc());
					} else {
						typeText.setText("");
					}
				}
				// Both branches apply the same locked-row rule and the same toggle; only the later
				// pre-fill differs by mode.
				if (payType == 0 || 1 == payType) {
					// 不能共享的在适配器中跳过不显示选中图
					if (item.payTypeOption == null
							&& item.shareStateOption != null
							&& "2".equals(item.shareStateOption.getValue())) {
						// Recycled rows may still carry a click handler and selector from an
						// earlier item, so both are cleared here. The early return skips the tick
						// icon. selectAll can still put such rows into selectedList, but
						// buildEditList sends custom ids only when the share value is not "2".
						rootLayout.setOnClickListener(null);
						rootLayout.setBackgroundColor(activity
								.getResources().getColor(cn.udesk.R.color.transparent));
						stateImage
								.setImageResource(R.drawable.icon_currentgreen);
						return;
					}
					// The icon mirrors membership in selectedList, so it is correct after every
					// notifyDataSetChanged.
					if (selectedList.contains(item)) {
						stateImage
								.setImageResource(R.drawable.icon_middlegreen);
					} else {
						stateImage
								.setImageResource(R.drawable.icon_middlegray1);
					}
					rootLayout
							.setBackgroundResource(R.drawable.selector_btn_type_select_bg);
					rootLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggles membership, then redraws all rows so the tapped row's icon
							// updates.
							if (selectedList.contains(item)) {
								selectedList.remove(item);
							} else {
								selectedList.add(item);
							}
							notifyDataSetChanged();
						}
					});
				} else { // 删除
					// 不能共享的在适配器中跳过不显示选中图
					if (item.payTypeOption == null
							&& item.shareStateOption != null
							&& "2".equals(item.shareStateOption.getValue())) {
						rootLayout.setOnClickListener(null);
						rootLayout.setBackgroundColor(activity
								.getResources().getColor(cn.udesk.R.color.transparent));
						stateImage
								.setImageResource(R.drawable.icon_currentgreen);
						return;
					}
					if (selectedList.contains(item)) {
						stateImage
								.setImageResource(R.drawable.icon_middlegreen);
					} else {
						stateImage
								.setImageResource(R.drawable.icon_middlegray1);
					}
					rootLayout
							.setBackgroundResource(R.drawable.selector_btn_type_select_bg);
					rootLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (selectedList.contains(item)) {
								selectedList.remove(item);
							} else {
								selectedList.add(item);
							}
							notifyDataSetChanged();
						}
					});
				}
			}
		};
		// The pre-fill must run after setAdapter because it reads rows through adapter.getCount
		// and getItem.
		listView.setAdapter(adapter);

		/************************** 填充已经选中的数据 **********************/
		if (payType == 0 || 1 == payType) {
			fillSelectedPayTypes();
		}
	}

	/**
	 * 填充该选中的部分
	 */
	private void fillSelectedPayTypes() {
		// Mode 0 ticks rows whose isActive is true; mode 1 ticks rows whose share value is "0".
		// Items are added without clearing selectedList first.
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				PayTypeInfo payTypeInfo = adapter.getItem(i);
				if (payType == 0) { // 启用
					if (payTypeInfo.isActive) {
						selectedList.add(payTypeInfo);
					}
				} else if (1 == payType) { // 同行共享
					if (payTypeInfo.shareStateOption != null
							&& "0".equals(payTypeInfo.shareStateOption
									.getValue())) {
						selectedList.add(payTypeInfo);
					}
				}
			}
			// Redraws so the pre-ticked rows show the green icon.
			adapter.notifyDataSetChanged();
		}
	}

	private void loadPayTypes() {
		CustomPayTypeListRequest request = new CustomPayTypeListRequest();
		request.needLaKaLa = true;
		request.needCanDelete = true;
		CustomPayTypeListTask task = new CustomPayTypeListTask(activity,
				new TaskListener<ResponseResult<PayTypeResult>>() {

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						// The empty layout is hidden at the start of every load, so a result from
						// an earlier load does not stay on screen.
						progressLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);// 每次都要隐藏
					}

					@Override
					public void onPostExecute(
							ResponseResult<PayTypeResult> result) {
						progressLayout.setVisibility(View.GONE);
						boolean success = false;
						// The message stays the network-exception string only when result is null;
						// otherwise the server's msg is used, even on failure.
						String message = activity.getString(
								R.string.network_exception);
						if (null != result) {
							message = result.msg;
							if (result.success) {
								success = true;
								if (null != result.resultObject) {
									payTypeResult = result.resultObject;
									if (payType == 0 || 2 == payType) { // 启用结算方式和删除结算方式需要显示全部
										showAllPayTypes();
									} else { // 同行共享结算方式只显示自定义的
										showCustomPayTypes();
									}
								} else {
									// A success with no resultObject still counts as success, so
									// it shows the empty layout without a toast.
									listView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									progressLayout.setVisibility(View.GONE);
								}
							}
						}
						// Failure keeps any adapter already bound and overlays the empty layout
						// with a toast.
						if (!success) {
							emptyLayout.setVisibility(View.VISIBLE);
							progressLayout.setVisibility(View.GONE);
							Toast.makeText(activity, message,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		task.setRequest(request);
		task.execute();
	}

	private void setListener() {
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_confirm) {
			submitEdit();
		}
	}

	/**
	 * 提交修改
	 */
	private void submitEdit() {
		EditCustomPayTypeTask task = new EditCustomPayTypeTask(activity,
				new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();
						boolean success = false;
						String message = activity.getString(
								R.string.network_exception);
						if (null != result) {
							message = result.msg;
							if (result.success) {
								success = true;
								// Sets RESULT_OK before finish so the calling activity receives
								// it; on failure the screen stays open with a toast.
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}
						}
						if (!success) {
							ToastUtils.showSampleToast(activity,
									message);
						}
					}
				});
		task.setRequest(buildEditRequest());
		task.execute();
	}

	/**
	 * Example: mode 0 sends two entries, op "0" for ticked rows and op "1" for the rest; mode 1
	 * uses "3" and "4"; mode 2 sends only op "2", because an empty second op is skipped. In modes
	 * 0 and 1 the list is built even with nothing ticked, so every row then goes into the second
	 * entry.
	 */
	private EditCustomPayTypeRequest buildEditRequest() {
		EditCustomPayTypeRequest request = new EditCustomPayTypeRequest();
		// In delete mode with nothing ticked, editList is never assigned, but the request is still sent.
		if (selectedList != null
				&& (selectedList.size() > 0 || payType == 0 || 1 == payType)) {
			// 启用结算方式
			if (payType == 0) {
				request.editList = buildEditList("0", "1");
			} else if (1 == payType) { // 同行共享
				request.editList = buildEditList("3", "4");
			} else if (2 == payType) { // 删除
				request.editList = buildEditList("2", "");
			}
		}
		return request;
	}

	/**
	 * The first entry holds ticked rows. A system type is added by its payTypeOption value unless
	 * that value is "53"; such a row falls to the custom branch. For example, ticked rows system
	 * value "1", custom id "x" with share "0" and custom with share "2" give systemPayTypes ["1"]
	 * and customPayTypeIds ["x"]. Custom rows with an empty id or a null shareStateOption are left
	 * out.
	 */
	public List<EditCustomPayTypeInfo> buildEditList(
			String firsetOperationType, String secondOperationType) {
		List<EditCustomPayTypeInfo> editList = new ArrayList<EditCustomPayTypeInfo>();
		if (!TextUtils.isEmpty(firsetOperationType)) {
			EditCustomPayTypeInfo editCustomPayTypeInfo = new EditCustomPayTypeInfo();
			editCustomPayTypeInfo.operationType = firsetOperationType;
			editCustomPayTypeInfo.customPayTypeIds = new ArrayList<String>();
			editCustomPayTypeInfo.systemPayTypes = new ArrayList<String>();
			// Both id lists always exist in the first entry, even when empty.
			for (int i = 0; i < selectedList.size(); i++) {
				PayTypeInfo payTypeInfo = selectedList.get(i);
				if (payTypeInfo.payTypeOption != null
						&& !"53".equals(payTypeInfo.payTypeOption.getValue())) {
					editCustomPayTypeInfo.systemPayTypes
							.add(payTypeInfo.payTypeOption.getValue());
				} else {
					if (TextUtils.isEmpty(payTypeInfo.customPayTypeId)) {
						continue;
					}
					// 不能共享的不发送
					if (payTypeInfo.shareStateOption != null
							&& !"2".equals(payTypeInfo.shareStateOption
									.getValue())) {
						editCustomPayTypeInfo.customPayTypeIds
								.add(payTypeInfo.customPayTypeId);
					}
				}
			}
			editList.add(editCustomPayTypeInfo);
		}

		// The second entry covers every row not in selectedList and uses the same filter. Its
		// lists are assigned only when non-empty, so otherwise they stay at whatever
		// EditCustomPayTypeInfo starts with. With adapter null, the entry is added without even an
		// operationType.
		if (!TextUtils.isEmpty(secondOperationType)) {
			EditCustomPayTypeInfo secondEditCustomPayTypeInfo = new EditCustomPayTypeInfo();
			if (adapter != null) {
				List<String> secondSystemPayTypes = new ArrayList<String>();
				List<String> secondCustomPayTypeIds = new ArrayList<String>();
				for (int i = 0; i < adapter.getCount(); i++) {
					PayTypeInfo secondPayTypeInfo = adapter.getItem(i);
					if (selectedList.contains(secondPayTypeInfo)) { // 包含，表示已经处理过
						continue;
					}
					if (secondPayTypeInfo.payTypeOption != null
							&& !"53".equals(secondPayTypeInfo.payTypeOption
									.getValue())) {
						secondSystemPayTypes
								.add(secondPayTypeInfo.payTypeOption.getValue());
					} else {
						if (TextUtils.isEmpty(secondPayTypeInfo.customPayTypeId)) {
							continue;
						}
						// 不能共享的不发送
						if (secondPayTypeInfo.shareStateOption != null
								&& !"2".equals(secondPayTypeInfo.shareStateOption
										.getValue())) {
							secondCustomPayTypeIds
									.add(secondPayTypeInfo.customPayTypeId);
						}
					}
				}
				secondEditCustomPayTypeInfo.operationType = secondOperationType;
				if (secondSystemPayTypes.size() > 0) {
					secondEditCustomPayTypeInfo.systemPayTypes = secondSystemPayTypes;
				}
				if (secondCustomPayTypeIds.size() > 0) {
					secondEditCustomPayTypeInfo.customPayTypeIds = secondCustomPayTypeIds;
				}
			}
			editList.add(secondEditCustomPayTypeInfo);
		}
		return editList;
	}

	/**
	 * 选择全部
	 */
	public void selectAll() {
		// Clears first so repeated calls do not add duplicates; locked rows are included too.
		selectedList.clear();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				selectedList.add(adapter.getItem(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 清除所有选择
	 */
	public void clearSelection() {
		// Only empties the selection; the pre-fill is not rerun.
		selectedList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
