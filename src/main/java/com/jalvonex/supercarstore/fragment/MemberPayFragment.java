/*
 * Runs the payment step for opening or recharging a member card. It reads the card detail, amount
 * and operation kind from the host activity's intent, then loads the payment methods and the
 * reception setting from the server and lets the user pick one method. Pressing pay takes one of
 * two paths: LakalaCheckAuthTask when LakalaPayHelper reports its app installed and the method is
 * a POS type, or else an optional printer choice and a confirm dialog that lead to submitMember.
 * The scan layout checks the camera permission and the server before it opens the scan-pay screen,
 * and setPaymentBillId later resubmits with the bill id it receives. On success the results go
 * back to the activity through setResult, and the activity finishes.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.CustomPayTypeListRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.LakalaCheckAuthResult;
import com.jalvonex.supercarstore.model.LakalaPayResult;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeResult;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.ShouQianBaInfoMember;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.MemberPayType;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import app.task2.AddRechargeMemberTask;
import app.task2.CustomPayTypeListTask;
import app.task2.LakalaCheckAuthTask;
import app.task2.MemberCheckTask;
import app.task2.RechargeMemberTask;
import app.task2.SettingDetailTask;
import app.util3.DialogHelper;
import app.util3.LakalaPayHelper;

/**
 * 支付页面
 */
public class MemberPayFragment extends BaseProgressFragment implements View.OnClickListener {

	private Activity activity;
	private com.jalvonex.supercarstore.view.MyListView listView;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private LinearLayout contentLayout;
	private RelativeLayout qrLayout;
	private TextView tipText;
	private Button payButton;
	private TextView remarkText;
	private LinearLayout remarkLayout;
	private TextView amountText;
	/**
	 * Backing list of the adapter. Only loadPayTypes fills it, by appending, and nothing in this
	 * class clears it.
	 */
	private ArrayList<PayTypeInfo> payTypeList = new ArrayList<PayTypeInfo>();
	private PayTypeInfo selectedPayType;
	private ViewHolderAdapter<PayTypeInfo> payTypeAdapter;
	/**
	 * A value of -1 means no row is selected. The row click listener keeps this index and
	 * selectedPayType in step, so both are set or both are cleared together.
	 */
	private int selectedIndex = -1;

	/**
	 * submitMember and submitMemberCheck use renewDetail when payType is RECHARGE and addDetail
	 * when it is NEW_CARD. Each detail is changed in place before it is handed to a task.
	 */
	private RenewOrRechargeMemberDetail renewDetail;
	private AddMemberDetail addDetail;
	/**
	 * 拉卡拉orderInfo
	 */
	private String orderInfo;
	/**
	 * 拉卡拉支付金额
	 */
	private String payAmount;
	/**
	 * Compared against MemberPayType values to choose between new card and recharge, and echoed
	 * back in the result intent.
	 */
	private String payType;

	/**
	 * Stays false until loadReceptionSetting returns successfully, so a pay tap before that skips
	 * the printer choice.
	 */
	private boolean needMemberCardPrint;
	private String remark;
	/**
	 * 付款勾兑码
	 */
	private String paymentBillId;
	/**
	 * Only a printer selection callback changes it. When it is true, the result intent reports
	 * isNeedMemberCardPrint as false.
	 */
	private boolean printerReady = false;// 由打印机类型选择结果决定

	/**
	 * 选择打印机
	 */
	private void selectPrinter(final PayTypeInfo payTypeInfo) {
		// 选择打印机类型
		PrinterManager.SelectionListener listener = new PrinterManager.SelectionListener() {
			@Override
			public void onSelect(int type) {
				int printer = type;
				// Types 1, 2 and 4 set printerReady true, type 3 sets it false, and any other
				// value keeps the previous value. For example, choosing 3 after an earlier 1
				// resets it to false, so the result then carries needMemberCardPrint.
				if (printer == 1 || printer == 2) {
					printerReady = true;
				} else if (printer == 3) {
					printerReady = false;
				} else if (printer == 4) {
					printerReady = true;
				}
				// The confirm dialog opens only from this callback, so the payment waits until a
				// printer is picked.
				showConfirmDialog(payTypeInfo);
			}
		};

		PrinterManager.openPrinterCenter(listener);
	}

	/**
	 * Builds the adapter over payTypeList and attaches it to the list view. Each row shows a label
	 * and a check mark taken from selectedIndex.
	 */
	private void setupPayTypeAdapter() {
		payTypeAdapter = new ViewHolderAdapter<PayTypeInfo>(activity, payTypeList, R.layout.state_list_dialog_list_item) {

			@Override
			public void convert(ViewHolder holder, final PayTypeInfo item, final int position) {
				RelativeLayout itemLayout = (RelativeLayout) holder
						.findView(R.id.pay_item_base_layout);
				TextView nameText = (TextView) holder.findView(R.id
						.pay_type_name);
				ImageView imgSelect = (ImageView) holder.findView(R.id.img_pay_item);
				// The label uses the payTypeOption description when there is one and falls back to
				// name for custom types. showConfirmDialog uses the same rule.
				if (item.payTypeOption != null) {
					nameText.setText(item.payTypeOption.getDesc());
				} else {
					nameText.setText(item.name);
				}
				if (selectedIndex == position) {
					imgSelect.setImageResource(R.drawable.check_true);
				} else {
					imgSelect.setImageResource(R.drawable.check_false);
				}
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the selected row clears the selection, and tapping another row
						// moves it there. notifyDataSetChanged redraws every row so that only one
						// shows check_true.
						if (selectedIndex == position) {
							selectedIndex = -1;
							selectedPayType = null;
						} else {
							selectedIndex = position;
							selectedPayType = payTypeAdapter.getItem(position);
						}
						payTypeAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(payTypeAdapter);
	}

	/**
	 * 拉卡拉支付
	 */
	private void payWithLakala() {
		// Passes the option's lakalaPayType when an option exists, otherwise the customPayTypeId,
		// together with orderInfo and payAmount from the intent.
		if (selectedPayType != null && selectedPayType.payTypeOption != null) {
			LakalaPayHelper.startLakalaPay(activity, selectedPayType.payTypeOption.lakalaPayType, orderInfo, payAmount);
		} else {
			LakalaPayHelper.startLakalaPay(activity, selectedPayType.customPayTypeId, orderInfo, payAmount);
		}
	}

	/**
	 * Reads all inputs from fixed intent extra keys. It writes amountText, so it must run after
	 * findViews.
	 */
	private void readArguments() {
		renewDetail = (RenewOrRechargeMemberDetail) activity.getIntent().getSerializableExtra
				("param_renew_or_recharge_member_detail");
		addDetail = (AddMemberDetail) activity.getIntent().getSerializableExtra("param_add_member_detail");
		orderInfo = activity.getIntent().getStringExtra("param_order_info");
		payAmount = activity.getIntent().getStringExtra("param_pay_amount");
		payType = activity.getIntent().getStringExtra("param_pay_type");
		amountText.setText(payAmount);
	}

	@Override
	protected int getContentView() {
		return R.layout.member_pay_frag;
	}

	@Override
	protected void initView(View view) {
		// The order matters: views are bound first, then listeners, then intent data that fills
		// amountText, then the network loads.
		activity = getActivity();
		findViews(view);
		setListener();
		readArguments();
		init();
	}

	private void findViews(View view) {
		listView = view.findViewById(R.id.pay_listview);
		loadingLayout = view.findViewById(R.id.loading_layout);
		emptyLayout = view.findViewById(R.id
				.empty_layout);
		contentLayout = view.findViewById(R.id.content_layout);
		qrLayout = view.findViewById(R.id.scan_to_pay_layout);
		tipText = view.findViewById(R.id
				.shouqianba_tip);
		payButton = view.findViewById(R.id.pay_btn);
		remarkText = view.findViewById(R.id.remark_text);
		remarkLayout = view.findViewById(R.id.remark_layout);
		amountText = view.findViewById(R.id.amount_text);
	}

	private void init() {
		// When the Lakala app is installed the scan-to-pay entry is hidden.
		if (LakalaPayHelper.isLakalaInstalled(activity)) {
			qrLayout.setVisibility(View.GONE);
		}
		updateShouQianBaTip();
		loadPayTypes();
		loadReceptionSetting();
	}

	private void setListener() {
		qrLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
	}

	/**
	 * 加载收款方式数据
	 */
	private void loadPayTypes() {
		CustomPayTypeListRequest request = new CustomPayTypeListRequest();
		request.isActive = true;
		if (LakalaPayHelper.isLakalaInstalled(activity)) {
			// needLaKaLa is the inverse of the installed check. On such devices the list instead
			// starts with LakalaPayHelper.buildPayTypes().
			request.needLaKaLa = false;//false 不需要拉卡啦支付方式
		} else {
			request.needLaKaLa = true;//true 需要拉卡啦支付方式
		}
		CustomPayTypeListTask customPayTypeTask = new CustomPayTypeListTask(activity,
				new TaskCallback<ResponseResult<PayTypeResult>>() {
					@Override
					public void onPreExecute() {
						loadingLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<PayTypeResult> result) {
						loadingLayout.setVisibility(View.GONE);
						boolean isSuccess = false;
						// This default message is used only when result is null. Any non-null
						// result replaces it with result.msg, and the message is shown only when
						// success is false.
						String errorMessage = activity.getString(R.string.common_request_failed);
						if (result != null) {
							errorMessage = result.msg;
							if (result.success) {
								isSuccess = true;
								if (result.resultObject != null) {
									// The empty view appears only when both lists are null.
									// Non-null but empty lists still show the content layout with
									// no rows.
									if (result.resultObject.systemPayType == null && result.resultObject.customPayType == null) {
										emptyLayout.setVisibility(View.VISIBLE);
									} else {
										contentLayout.setVisibility(View.VISIBLE);
										List<PayTypeInfo> payTypes = new ArrayList<>();
										if (result.resultObject.systemPayType != null
												&& result.resultObject.systemPayType.size() > 0) {
											payTypes.addAll(result.resultObject.systemPayType);
										}

										// On this branch local types come first, then the server's
										// system types passed through filterSupportedPayTypes.
										// Custom types are not added here.
										if (LakalaPayHelper.isLakalaInstalled(activity)) {// 拉卡拉设备
											payTypeList.addAll(LakalaPayHelper.buildPayTypes());
											payTypeList.addAll(LakalaPayHelper.filterSupportedPayTypes(payTypes));
										} else {
											if (result.resultObject.customPayType != null
													&& result.resultObject.customPayType
													.size() > 0) {
												payTypes.addAll(result.resultObject.customPayType);
											}
											filterPayTypes(payTypes);
										}
									}
								} else {
									emptyLayout.setVisibility(View.VISIBLE);
								}
								// The adapter is built on every successful response, including
								// empty ones.
								setupPayTypeAdapter();

							}
						}
						if (!isSuccess) {
							// Failure hides the loading view, shows the empty view and toasts the
							// server or default message.
							emptyLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
		customPayTypeTask.setRequest(request);
		customPayTypeTask.execute();
	}

	/**
	 * 加载接待设置
	 */
	private void loadReceptionSetting() {
		SettingDetailTask receptionSettingDetailTask = new SettingDetailTask(activity, new
				TaskCallback<ResponseResult<SettingDetailResult>>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(ResponseResult<SettingDetailResult> result) {
						// needMemberCardPrint changes only on a successful response with a
						// reception setting model; otherwise it keeps false.
						if (result != null && result.success) {
							if (result.resultObject != null && result.resultObject
									.receptionSettingModel != null) {
								needMemberCardPrint = result.resultObject.receptionSettingModel.isNeedMemberCardPrint;
							}
						}
					}
				});
		receptionSettingDetailTask.execute();
	}

	/**
	 * 过滤支付方式后加入列表
	 */
	private void filterPayTypes(List<PayTypeInfo> customPayTypes) {
		// Drops types whose option value is "2", "3", "14" or "54" and keeps all others, including
		// every type without an option. For example, [option "1", option "3", custom] leaves
		// option "1" and the custom entry in payTypeList.
		for (int i = 0; i < customPayTypes.size(); i++) {
			PayTypeInfo payTypeInfo = customPayTypes.get(i);
			if (payTypeInfo.payTypeOption != null) {
				if ("2".equals(payTypeInfo
						.payTypeOption.getValue())
						|| "3".equals(payTypeInfo
						.payTypeOption.getValue())
						|| "14".equals
						(payTypeInfo.payTypeOption.getValue())
						|| "54".equals
						(payTypeInfo.payTypeOption.getValue())) {
					continue;
				} else {
					payTypeList.add(payTypeInfo);
				}
			} else {
				payTypeList.add(payTypeInfo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.scan_to_pay_layout:// 扫码付款
				UserInfo userinfo = UserSession.getUserInfo();
				if (userinfo != null && userinfo.isShouQianBaMerchant) {
					// 验证用户金额不为空且不为0
					String amount = amountText.getText().toString();
					// An empty amount or one that parses to zero, such as "0.00", shows the
					// required-amount toast instead of asking for the camera.
					if (!TextUtils.isEmpty(amount) && (Float.parseFloat(amount) != 0)) {
						requestCameraPermission();
					} else {
						showToast(getResources().getString(R.string.member_pay_amount_required));
					}
				} else {
					DialogHelper.showTipDialog(activity, getResources().getString(R.string.member_pay_not_scan_merchant));
				}
				break;
			case R.id.pay_btn:   // 点击支付
				onPayClick();
				break;
			case R.id.remark_layout: // 添加备注
				// Opens the input screen with request code 100 and the current remark as its
				// starting text.
				ActivityNavigator.startInputActivity(activity, "备注", "请输入备注", "",
						false, true, remark, 100);
				break;
		}
	}

	/**
	 * 点击支付
	 */
	private void onPayClick() {
		// No pay type selected means nothing else runs.
		if (selectedPayType == null) {
			Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		// 拉卡拉支付需先验证权限
		if (LakalaPayHelper.isLakalaInstalled(activity) && LakalaPayHelper.isPosPayType(selectedPayType)) {
			checkLakalaAuth();
		} else {
			// 是否需要打印小票
			if (needMemberCardPrint) {
				// When printing is needed, the printer choice comes first and its callback opens
				// the confirm dialog.
				selectPrinter(selectedPayType);
			} else {
				showConfirmDialog(selectedPayType);
			}
		}

	}

	/**
	 * 检验拉卡拉支付权限
	 */
	private void checkLakalaAuth() {
		// On success the payment starts only if checkAuth is true; checkAuth false shows the
		// not-allowed toast. A successful response with a null resultObject shows nothing at all.
		LakalaCheckAuthTask lakalaCheckAuthTask = new LakalaCheckAuthTask(activity, new TaskCallback<ResponseResult<LakalaCheckAuthResult>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<LakalaCheckAuthResult> result) {
				dismissProgressDialog();
				boolean isSuccess = false;
				String errorMessage = activity.getString(R.string.common_request_failed);
				if (result != null) {
					errorMessage = result.msg;
					if (result.success) {
						isSuccess = true;
						LakalaCheckAuthResult authInfo = result.resultObject;
						if (authInfo != null) {
							if (authInfo.checkAuth) {// 允许使用拉卡拉支付
								payWithLakala();
							} else { // 不允许使用拉卡拉支付
								ToastUtils.showSampleToast(activity, activity.getString(R.string.member_pay_lakala_not_allowed));
							}
						}
					}
				}
				if (!isSuccess) {
					Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
		lakalaCheckAuthTask.execute();
	}

	/**
	 * 显示确认支付对话框
	 */
	private void showConfirmDialog(PayTypeInfo info) {
		// A new dialog is created on each call, and its message names the method by the same label
		// rule as the list rows.
		ConfirmDialog dialog = new ConfirmDialog<>(activity, confirmCallback);
		if (info.payTypeOption != null) {
			dialog.setMessage("确定用【" + info.payTypeOption.getDesc() + "】支付吗？");
		} else {
			dialog.setMessage("确定用【" + info.name + "】支付吗？");
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 确认支付弹窗回调
	 */
	private ConfirmDialog.ConfirmListener<Void> confirmCallback = new ConfirmDialog
			.ConfirmListener<Void>() {

		@Override
		public void onCancelClick() {

		}

		@Override
		public void onConfirm(Void... values) {
			// The confirm path always submits without a LakalaPayResult.
			submitMember(null);
		}
	};

	/**
	 * Sends the request matching payType. A payType equal to neither NEW_CARD nor RECHARGE sends
	 * nothing.
	 */
	public void submitMember(LakalaPayResult lakalaDetail) {
		if (MemberPayType.NEW_CARD.getValue().equals(payType)) {// 新开卡支付
			submitNewCard(lakalaDetail);
		} else if (MemberPayType.RECHARGE.getValue().equals(payType)) {// 充值
			submitRecharge(lakalaDetail);
		}
	}

	/**
	 * 新开卡支付请求
	 */
	private void submitNewCard(LakalaPayResult lakalaDetail) {

		// Without the new-card detail from the intent, the request is not sent.
		if (addDetail == null) {
			showToast(getResources().getString(R.string.member_pay_card_info_missing));
			return;
		}
		if (selectedPayType != null) {
			// An option type sends its own value, while a custom type sends "53" plus its
			// customPayTypeId.
			if (selectedPayType.payTypeOption != null) {
				addDetail.payType = selectedPayType.payTypeOption.getValue();
			} else {
				addDetail.payType = "53";
				addDetail.customPayTypeId = selectedPayType.customPayTypeId;
			}
		}
		if (LakalaPayHelper.isLakalaInstalled(activity)) {
			if (LakalaPayHelper.isPosPayType(selectedPayType)) {
				// lakalaDetail is attached only on an installed device with a POS type, and may be
				// null when called from the confirm dialog.
				addDetail.lakalaDetail = lakalaDetail;
			}
		}
		if (remark != null) {
			addDetail.remark = remark;
		}
		if (paymentBillId != null) {
			// A stored bill id overrides any earlier choice. For example, a selected option "1"
			// with a bill id set is sent as payType "54".
			addDetail.paymentBillId = paymentBillId;
			addDetail.payType = "54";
		}
		AddRechargeMemberTask addRechargeMemberTask = new AddRechargeMemberTask(activity, new
				TaskCallback<ResponseResult<AddRechargeMemberResult>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
						// The pay button stays disabled while the request runs, so it cannot be
						// pressed again. onPostExecute re-enables it before checking the result.
						payButton.setEnabled(false);
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(ResponseResult<AddRechargeMemberResult> result) {
						payButton.setEnabled(true);
						dismissProgressDialog();
						boolean isSuccess = false;
						String errorMessage = activity.getString(R.string.common_request_failed);
						if (result != null) {
							errorMessage = result.msg;
							if (result.success) {
								isSuccess = true;
								ToastUtils.showSampleToast(activity, "开卡成功");
								Intent it = new Intent();
								it.putExtra("AddRechargeMemberResult", result.resultObject);
								it.putExtra("payType", payType);
								// A completed printer selection that set printerReady makes the
								// caller see false, whatever the reception setting says.
								if (printerReady) {
									it.putExtra("isNeedMemberCardPrint", false);
								} else {
									it.putExtra("isNeedMemberCardPrint", needMemberCardPrint);
								}
								// The created card result and payType go back to the calling
								// activity, which then closes.
								activity.setResult(Activity.RESULT_OK, it);
								activity.finish();
							}
						}
						if (!isSuccess) {
							Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
		addRechargeMemberTask.setMemberDetail(addDetail);
		addRechargeMemberTask.execute();
	}

	/**
	 * 充值请求
	 */
	public void submitRecharge(LakalaPayResult lakalaDetail) {

		if (renewDetail == null) {
			showToast(getResources().getString(R.string.member_pay_card_info_missing));
			return;
		}
		if (selectedPayType != null) {
			if (selectedPayType.payTypeOption != null) {
				renewDetail.payType = selectedPayType.payTypeOption.getValue();
			} else {
				renewDetail.payType = "53";
				renewDetail.customPayTypeId = selectedPayType.customPayTypeId;
			}
		}
		if (LakalaPayHelper.isLakalaInstalled(activity)) {
			if (LakalaPayHelper.isPosPayType(selectedPayType)) {
				renewDetail.lakalaDetail = lakalaDetail;
			}
		}
		if (remark != null) {
			renewDetail.remark = remark;
		}
		if (paymentBillId != null) {
			renewDetail.paymentBillId = paymentBillId;
			renewDetail.payType = "54";
		}

		//充值
		RechargeMemberTask rechargeMemberTask = new RechargeMemberTask(activity, new
				TaskCallback<ResponseResult<AddRechargeMemberResult>>() {
					@Override
					public void onPreExecute() {
						payButton.setEnabled(false);
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(ResponseResult<AddRechargeMemberResult> result) {
						dismissProgressDialog();
						payButton.setEnabled(true);
						boolean isSuccess = false;
						String errorMessage = activity.getString(R.string.common_request_failed);
						if (result != null) {
							errorMessage = result.msg;
							if (result.success) {
								isSuccess = true;
								ToastUtils.showSampleToast(activity, "充值成功");
								// Only the recharge path posts this EventBus message, and it does
								// so before finishing the activity.
								EventMessage message = new EventMessage();
								message.setAction("refresh_member_data_action");
								EventBus.getDefault().post(message);
								Intent it = new Intent();
								it.putExtra("AddRechargeMemberResult", result.resultObject);
								it.putExtra("payType", payType);
								if (printerReady) {
									it.putExtra("isNeedMemberCardPrint", false);
								} else {
									it.putExtra("isNeedMemberCardPrint", needMemberCardPrint);
								}
								activity.setResult(Activity.RESULT_OK, it);
								activity.finish();
							}
						}
						if (!isSuccess) {
							Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
		rechargeMemberTask.setRechargeDetail(renewDetail);
		rechargeMemberTask.execute();
	}

	/**
	 * 打开相机权限申请
	 */
	private void requestCameraPermission() {
		// Asks for the camera permission through Acp. Only a grant continues to submitMemberCheck,
		// and a denial does nothing.
		Acp.getInstance(activity).request(new AcpOptions.Builder()
						.setPermissions(Manifest.permission.CAMERA)
						.build(),
				new AcpListener() {
					@Override
					public void onGranted() {
						submitMemberCheck();
					}

					@Override
					public void onDenied(List<String> permissions) {

					}
				});
	}

	/**
	 * 提交开卡/充值申请扫码收钱前检测请求
	 */
	private void submitMemberCheck() {
		MemberCheckTask memberCheckTask = new MemberCheckTask(activity, new
				TaskCallback<ResponseResult<Void>>() {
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
						boolean isSuccess = false;
						String errorMessage = activity.getString(R.string.common_request_failed);
						if (result != null) {
							errorMessage = result.msg;
							if (result.success) {
								isSuccess = true;
								// Builds the scan-pay input: operationType "0" with the card
								// holder phone for a new card, or "7" with the contact phone for a
								// recharge, plus the displayed amount.
								ShouQianBaInfoMember member = new ShouQianBaInfoMember();
								if (MemberPayType.NEW_CARD.getValue().equals(payType)) {
									member.operationType = "0";
									if (addDetail != null && addDetail.cardHolder != null) {
										member.clientPhone = addDetail.cardHolder.clientPhone;
									}
								} else if (MemberPayType.RECHARGE.getValue().equals(payType)) {
									member.operationType = "7";
									if (renewDetail != null) {
										member.clientPhone = renewDetail.contactPhone;
									}
								}
								member.totalAmount = amountText.getText().toString();
								ActivityNavigator.startShouQianBaPay(activity, member);
							}
						}
						if (!isSuccess) {
							// Two server codes get their own handling: one shows a tip dialog, the
							// other offers a jump to wallet recharge. Any other failure is
							// toasted.
							if (result != null && "SHOUQIANBA.ESM00004".equals(result.code)) {
								DialogHelper.showTipDialog(activity, errorMessage);
							} else if (result != null && "COMPANY_WALLET.ESM00001".equals(result.code)) {
								DialogHelper.showMessageDialog(activity, "提示", errorMessage, "取消", "去充值", new DialogHelper.DialogCallback() {

									@Override
									public void onCancelClick() {
									}

									@Override
									public void onConfirmClick() {
										ActivityNavigator.startWalletRecharge(activity);
									}

								});
							} else {
								ToastUtils.showSampleToast(activity, errorMessage);
							}
						}
					}
				});
		MemberPayType memberPayType = com.jalvonex.supercarstore.model.dictionaries.MemberPayType
				.NEW_CARD;
		if (memberPayType.getValue().equals(payType)) {
			// These fields are set synchronously before execute, so the check request carries
			// operationType, payType "54" and the remark.
			addDetail.operationType = "0";
			addDetail.payType = "54";
			if (remark != null) {
				addDetail.remark = remark;
			}
			memberCheckTask.setPayType(memberPayType.getValue());
			memberCheckTask.setAddDetail(addDetail);
		} else {
			memberPayType = com.jalvonex.supercarstore.model.dictionaries.MemberPayType
					.RECHARGE;
			// If payType matches neither kind, the task runs without a detail or pay type set.
			if (memberPayType.getValue().equals(payType)) {
				renewDetail.operationType = "7";
				renewDetail.payType = "54";
				if (remark != null) {
					renewDetail.remark = remark;
				}
				memberCheckTask.setPayType(memberPayType.getValue());
				memberCheckTask.setRenewDetail(renewDetail);
			}
		}

		memberCheckTask.execute();
	}

	/**
	 * The remark is kept for the next submit. Once set, even to empty, it is copied into the details.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
		remarkText.setText(remark);
	}

	public void updateShouQianBaTip() {
		// 用户类别（true：收钱吧开通商家用户，false：收钱吧未开通商家用户）
		UserInfo userInfo = UserSession.getUserInfo();
		// The tip text depends on isShouQianBaMerchant in the current session; a missing user
		// counts as not enabled.
		if (userInfo != null && userInfo.isShouQianBaMerchant) {
			tipText.setText("请客户打开付款码，支持微信支付宝银联");
		} else {
			tipText.setText("本店暂未开启扫码收款功能，点击申请开通");
		}
	}

	public void setPaymentBillId(String paymentBillId) {
		// Once stored, the bill id makes both submit paths send it with payType "54".
		this.paymentBillId = paymentBillId;
		// 是否需要打印小票
		if (needMemberCardPrint) {
			PrinterManager.openPrinterCenter(new PrinterManager.SelectionListener() {

				@Override
				public void onSelect(int type) {
					int printer = type;
					// Uses the same type mapping as selectPrinter, but submits directly after the
					// choice instead of opening the confirm dialog.
					if (printer == 1 || printer == 2) {
						printerReady = true;
					} else if (printer == 3) {
						printerReady = false;
					} else if (printer == 4) {
						printerReady = true;
					}
					submitMember(null);
				}
			});
		} else {
			// Without a printer choice the submission is sent at once, with no LakalaPayResult.
			submitMember(null);
		}
	}

}
