/*
 * Shows one reception bill's detail screen. A BillGoodsServiceDetailFragment holds the bill and
 * does the editing, printing and settlement work. This activity adds the car banner, the bottom
 * action buttons and a "more" menu once the fragment reports the loaded bill through
 * recordCallback. Items picked on other screens arrive as EventBus messages, and screens started
 * from here return through onActivityResult; both are forwarded to the fragment, and picked goods
 * first go through a sale-supplier count lookup. The fragment's isEditing flag, set on item
 * changes, decides whether leaving asks for confirmation.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BillGoodsServiceDetailFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.CountPushBillItemResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.LockInfo;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.QuerySaleSupplierCountResult;
import com.jalvonex.supercarstore.model.SaleSupplierCountRequest;
import com.jalvonex.supercarstore.model.SaleSupplierCountResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import bill.CountPushBillTask;
import bill.PushBillTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

import app.task2.OnSaleSupplierCountTask;
import app.task2.LostLockCheckTask;

/**
 * 接车单详情界面，可通过 isShowEdit 控制是否显示底部操作按钮
 */
public class ReceptionRecordDetailGoodsServiceListAct2 extends LakalaPrintBaseAct {
	/**
	 * Set to this in initView and used as the context by the dialogs, toasts, navigation calls and
	 * task listeners below, so those rely on initView having run first.
	 */
	private Activity activity;

	/**
	 * Created in getContentFragment; most methods here use it without a null check, so it must
	 * exist before events, results or button clicks arrive.
	 */
	private BillGoodsServiceDetailFragment recordFragment;
	/**
	 * Returned by getActivityTitle; updateTitle and addCarInfoBanner later set the visible title
	 * text to empty.
	 */
	private static String titleText = "接车单详情";

	/**
	 * Kept in a field so the dialog's own listener can dismiss it; replaced each time
	 * showRepushConfirmDialog runs.
	 */
	private MessageDialog messageDialog;
	// 请求类型：1:重新服务,2:取消接待
	private int requestType = -1;
	// 是否锁定车辆
	private LockInfo lockInfo;

	/**
	 * Called by the fragment once the bill detail has loaded. It stores lockInfo, and any non-null
	 * value later hides the submit button and the cancel menu entry. The car banner is shown only
	 * when a car number is present, and the bottom buttons are built unless the starting intent
	 * passed isShowEdit as false; a missing extra counts as true.
	 */
	private ReceptionRecordDetailAct2.BillDetailCallback recordCallback = new ReceptionRecordDetailAct2.BillDetailCallback() {
		@Override
		public void onBillDetailLoaded(BillDetailResult billDetail, LockInfo lockInfo) {
			CarInfo carInfoToSet = billDetail.car;
			ReceptionRecordDetailGoodsServiceListAct2.this.lockInfo = lockInfo;
			if(carInfoToSet!=null&&!TextUtils.isEmpty(carInfoToSet.carNumber)) {
				String carNumber = carInfoToSet.carNumber;
				String state = billDetail.stateOption.desc;
				addCarInfoBanner(carNumber, state);
			}
			boolean isShowEdit = activity.getIntent().getBooleanExtra("isShowEdit", true);
			// 加载完成详情后根据状态显示底部按钮
			if(isShowEdit) {
				refreshBottomButtons();
			}
		}
	};

	@Override
	protected Fragment getContentFragment() {
		// The callback is handed in at construction so the fragment can report each loaded bill
		// back to this activity.
		recordFragment = new BillGoodsServiceDetailFragment(recordCallback);
		return recordFragment;
	}

	@Override
	protected String getActivityTitle() {
		return titleText;
	}

	/**
	 * Dispatches results from screens started by this activity or its fragment by request code;
	 * most branches forward the returned data to the fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK returns at once, so a cancelled screen changes nothing
		// on the bill.
		switch (resultCode) {
			case RESULT_OK:
				break;
			default:
				return;
		}
		// The redo-service button sets requestType to 1 and cancelReception sets it to 2 before a
		// reason screen opens; any other value drops the reason. This check stands apart from the
		// chain below, so that chain is still evaluated afterwards.
		if (requestCode == 4) {
			// 提交填写的原因
			String passValue = data.getStringExtra("reason");
			if(requestType==1) {
				recordFragment.updateBillInfo(passValue);
			} else if(requestType==2) {
				recordFragment.saveBillRemark(passValue);
			}
		}
		if (requestCode == 2) {
			Toast.makeText(activity,
					"蓝牙打开成功，请选择打印类型", Toast.LENGTH_LONG).show();
		} else if (requestCode == 1) {
			Toast.makeText(activity,
					"打印设置成功，请选择打印类型", Toast.LENGTH_LONG).show();
		} else if(requestCode == UpdateCommitCheckAct.CHECK_REQUEST_CODE) {
			// isPush stays false when no data came back; the fragment submits the settlement and
			// the main board is reloaded only on success.
			boolean isPush = false;
			if(data!=null){
				isPush = data.getBooleanExtra("isPush",false);
			}
			recordFragment.submitSettlement(isPush, new BillGoodsServiceDetailFragment.SaveCallback() {
				@Override
				public void onSaved(BillDetailResult saveResult,String state) {
					// Reloads the bill after the settlement is saved; onFail leaves the screen as
					// it is.
					recordFragment.loadMainBoard(false, true);
				}

				@Override
				public void onFail() {

				}
			},true,true);
		} else if( requestCode==88){
			// 提交反结算原因
			if(data==null) return;
			// Code 88 carries a reverse-settlement reason; a result without data was already
			// dropped above.
			String reason = data.getStringExtra("reason");
			recordFragment.reverseSettlement(reason);
		} else if(requestCode == PayCheckOutAct2.REQUEST_CODE_CHECKOUT) {
			// 结账成功
			recordFragment.loadMainBoard(false, true);
		} else if(requestCode == 1038) {
			// 选择会员卡后返回
			MemberDetail memberDetail = (MemberDetail) data.getSerializableExtra("MemberDetail");
			// A result without a member card leaves the bill unchanged.
			if(memberDetail!=null) {
				recordFragment.onSelectMemberCard(memberDetail);
			}
		} else if(requestCode == 1035) {
			// 编辑服务项目返回
			ServiceBillDetail serviceBillDetail = (ServiceBillDetail) data.getSerializableExtra("ServiceBillDetail");
			if(serviceBillDetail!=null) {
				recordFragment.isEditing = true;
				recordFragment.setMaterialGoods(serviceBillDetail.tempMapMaterialGoods);
				// An edited entry with neither a service id nor a card service item id is treated
				// as plain goods; otherwise it replaces the existing service line.
				if(TextUtils.isEmpty(serviceBillDetail.serviceId)&&TextUtils.isEmpty(serviceBillDetail.cardServiceItemId)) {
					// 作为普通物料处理
					recordFragment.applyBillGoods(serviceBillDetail.billGoods);
				} else {
					recordFragment.replaceServiceBill(serviceBillDetail);
				}
			}
		} else if(requestCode == 12) {
			recordFragment.checkDetection();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEventMainThread only gets messages
		// while this activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage message) {
		if (message == null) {
			return;
		}
		String action = message.getAction();
		// This branch and add_item_action treat picked services alike. With a
		// LastServiceBillDetail, each picked service replaces that line; without one, each is
		// added as a non-card service. Picked goods are not added directly but go through
		// querySaleSupplierCounts first. Each change sets isEditing so leaving asks for
		// confirmation.
		if ("reception_new_added_goods_action".equals(action)) {
			// 新建接车单中添加物料返回
			SelectGoodsOrServicesResult selectGoodsOrServicesResult = (SelectGoodsOrServicesResult) message
					.getObject("SelectGoodsOrServicesResult");
			ServiceBillDetail lastServiceBillDetail = (ServiceBillDetail) message
					.getObject("LastServiceBillDetail");
			if (selectGoodsOrServicesResult != null){
				if (selectGoodsOrServicesResult.services != null&&selectGoodsOrServicesResult.services.size()>0) {
					for (ServiceBillDetail service : selectGoodsOrServicesResult.services) {
						if (lastServiceBillDetail != null) {
							// 将返回的服务项目替换原来的服务项目
							recordFragment.isEditing = true;
							recordFragment.updateServiceBill(service, lastServiceBillDetail);
						} else {
							recordFragment.isEditing = true;
							recordFragment.addNonCardService(service);
						}
					}
				}
				if (selectGoodsOrServicesResult.goods!=null&&selectGoodsOrServicesResult.goods.size()>0) {
					recordFragment.isEditing = true;
					querySaleSupplierCounts(selectGoodsOrServicesResult.goods,false);
				}
			}
		} else if ("add_item_action".equals(action)) {
			// 接车单详情界面中添加物料返回
			SelectGoodsOrServicesResult selectGoodsOrServicesResult = (SelectGoodsOrServicesResult) message
					.getObject("SelectGoodsOrServicesResult");
			ServiceBillDetail lastServiceBillDetail = (ServiceBillDetail) message
					.getObject("LastServiceBillDetail");
			if (selectGoodsOrServicesResult != null){
				if (selectGoodsOrServicesResult.services != null&&selectGoodsOrServicesResult.services.size()>0) {
					for (ServiceBillDetail service : selectGoodsOrServicesResult.services) {
						if (lastServiceBillDetail != null) {
							// 将返回的服务项目替换原来的服务项目
							recordFragment.isEditing = true;
							recordFragment.updateServiceBill(service, lastServiceBillDetail);
						} else {
							recordFragment.isEditing = true;
							recordFragment.addNonCardService(service);
						}
					}
				}
				if (selectGoodsOrServicesResult.goods!=null&&selectGoodsOrServicesResult.goods.size()>0) {
					recordFragment.isEditing = true;
					querySaleSupplierCounts(selectGoodsOrServicesResult.goods,false);
				}
			}
			// add_item_action can also carry a single goods item; it is wrapped in a one-element
			// list so it takes the same supplier-count path as a batch.
			GoodsBillDetail addItem = (GoodsBillDetail) message.getObject("GoodsBillDetail");
			if (addItem != null) {
				recordFragment.isEditing = true;
				List<GoodsBillDetail> goodsList = new ArrayList<>();
				goodsList.add(addItem);
				querySaleSupplierCounts(goodsList,false);
			}

			// A single service item follows the same replace-or-add rule as the batch above, keyed
			// on whether LastServiceBillDetail is present.
			ServiceBillDetail addServiceItem = (ServiceBillDetail) message
					.getObject("ServiceBillDetail");
			if (addServiceItem != null) {
				if (lastServiceBillDetail != null) {
					recordFragment.isEditing = true;
					recordFragment.updateServiceBill(addServiceItem,
							lastServiceBillDetail);
				} else {
					recordFragment.isEditing = true;
					recordFragment.addNonCardService(addServiceItem);
				}
			}
		} else if("action_reception_save_edit".equals(action)) {
			// 接车单界面保存
			recordFragment.isEditing = true;
			// Saves the bill through the fragment; the empty callback means nothing else happens
			// here once the save is done.
			recordFragment.ensureSavedThen(new BillGoodsServiceDetailFragment.ActionCallback(){
				@Override
				public void onDone() {
				}
			},false);
		} else if("update_reception_action".equals(action)){
			recordFragment.init();
		} else if("update_materials_list_action".equals(action)){
			// 更新辅料列表
			BillDetailResult resultObject = (BillDetailResult) message.getObject("BillDetailResult");
			if(resultObject!=null) {
				recordFragment.applyMaterialBill(resultObject);
			}
		} else if("reception_add_member_item_action".equals(action)) {
			// 接车单中添加项目返回
			SelectGoodsOrServicesResult selectGoodsOrServicesResult = (SelectGoodsOrServicesResult) message
					.getObject("SelectGoodsOrServicesResult");
			ServiceBillDetail memberServiceItem = (ServiceBillDetail) message
					.getObject("LastServiceBillDetail");
			if (selectGoodsOrServicesResult != null) {
				if (selectGoodsOrServicesResult.services != null && selectGoodsOrServicesResult.services.size()>0) {
					// Every member-item service goes to addService together with the member
					// service line, or null when none came back. Goods take the supplier-count
					// path with isCard true, so they are attached as card goods.
					recordFragment.isEditing = true;
					for (ServiceBillDetail a : selectGoodsOrServicesResult.services) {
						if(memberServiceItem!=null) {
							recordFragment.addService(a,memberServiceItem);
						} else {
							recordFragment.addService(a,null);
						}
					}
				}

				if (selectGoodsOrServicesResult.goods!=null&&selectGoodsOrServicesResult.goods.size()>0) {
					recordFragment.isEditing = true;
					querySaleSupplierCounts(selectGoodsOrServicesResult.goods,true);
				}
			}
		} else if ("refresh_client_info_action".equals(action)) {
			// 编辑客户信息返回
			CarInfoDetailResult carInfoDetailResult = (CarInfoDetailResult) message.getObject("CarInfoDetailResult");
			// Only a non-null edited client result triggers a full reload of the bill.
			if (carInfoDetailResult != null) {
				recordFragment.init();
			}
		} else if("print_check_bill".equals(action)) {
			// 体检单打印
			recordFragment.loadMainBoard(true, false);
		} else if("update_reception_action".equals(action)) {
			activity.finish();
		} else if("show_update_reception".equals(action)) {
			// The message's desc object is cast to String and shown by the fragment as the lock
			// notice.
			String fromServer = (String) message.getObject("desc");
			recordFragment.showLockNotice(fromServer);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds the menu from the bill state and the permission set in LocalStore. Example: state
	 * "0", permissions 414 and 4, and no lock give codes 6, 1, 2, 3, 4 in that order; state "1"
	 * with permission 4 gives 1, 2, 3, 5. Codes 1 to 3 are always added, and every code must match
	 * a case in showMoreMenu.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> buildMoreMenuItems() {
		ArrayList<ActionSheetPopup.MenuItem> result = new ArrayList<>();
		Set<String> aclSet = LocalStore.getAclSet();
		ActionSheetPopup.MenuItem item;
		if(recordFragment.billDetail!=null) {
			State stateOption = recordFragment.billDetail.stateOption;
			if(stateOption!=null) {
				// The push-quotation entry needs state "0" and permission 414, and it is added
				// first so it heads the menu.
				if("0".equals(stateOption.getValue())&&aclSet.contains("414")) {
					item = new ActionSheetPopup.MenuItem();
					item.code = 6;
					item.title = "推送报价单";
					result.add(item);
				}
			}
		}
		item = new ActionSheetPopup.MenuItem();
		item.code = 1;
		item.title = "流程详情";
		result.add(item);
		item = new ActionSheetPopup.MenuItem();
		item.code = 2;
		item.title = "打印回执单";
		result.add(item);
		item = new ActionSheetPopup.MenuItem();
		item.code = 3;
		item.title = "打印报价单";
		result.add(item);
		if (recordFragment.billDetail != null) {
			State stateOption = recordFragment.billDetail.stateOption;
			if (stateOption != null) {
				if ("0".equals(stateOption.getValue())) {
					// 解锁的时候才显示
					if (lockInfo == null && aclSet.contains("4")) {
						item = new ActionSheetPopup.MenuItem();
						item.code = 4;
						item.title = "取消接待";
						result.add(item);
					}
				}
				if("1".equals(stateOption.getValue())) {
					if(aclSet.contains("4")) {
						item = new ActionSheetPopup.MenuItem();
						item.code = 5;
						item.title = "打印结算单";
						result.add(item);
					}
				}
			}
		}
		return result;
	}

	private void showMoreMenu(View v) {
		// Each entry re-checks the fragment data it needs and shows the same not-found toast when
		// that data is missing. The simple receipt needs only refreshedBillDetail, while the
		// quotation and settlement prints also need billDetail.
		ActionSheetPopup.show(activity, v, buildMoreMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				switch (item.code) {
					case 1:
						if (recordFragment.billDetail != null) {
							ActivityNavigator.openReceptionBillListLog(activity, recordFragment.billDetail);
						} else {
							ToastUtils.showSampleToast(activity, activity.getResources().getString(R.string.receptionbill_findnoflow));
						}
						break;
					case 2:
						if (recordFragment.refreshedBillDetail != null) {
							recordFragment.printSimpleReceipt(false);
						} else {
							ToastUtils.showSampleToast(activity, activity.getResources().getString(R.string.receptionbill_findnoflow));
						}
						break;
					case 3:
						if (recordFragment.billDetail != null && recordFragment.refreshedBillDetail != null) {
							recordFragment.printReceipt(false);
						} else {
							ToastUtils.showSampleToast(activity, activity.getResources().getString(R.string.receptionbill_findnoflow));
						}
						break;
					case 4:
						// Passing 2 means that, after the lock check succeeds, a cancel reason
						// screen opens instead of the settlement check.
						cancelReception(2);
						break;
					case 5:
						if (recordFragment.billDetail != null && recordFragment.refreshedBillDetail != null) {
							recordFragment.printDetailReceipt(false);
						} else {
							ToastUtils.showSampleToast(activity, activity.getResources().getString(R.string.receptionbill_findnoflow));
						}
						break;
					case 6:
						if (recordFragment.billDetail != null) {
							// 推送报价单
							checkPushBill();
						} else {
							ToastUtils.showSampleToast(activity, activity.getResources().getString(R.string.receptionbill_findnoflow));
						}
						break;
					default:
						break;
				}
			}
		});
	}

	//初始化界面
	@Override
	protected void initView() {
		super.initView();
		// Must run before any callback below, because they all use this field as their context.
		this.activity = this;
		updateTitle();
	}

	private void updateTitle(){
		// The title text is cleared here and again when the car banner is added.
		setTitleText("");
	}

	/**
	 * Wraps the printer binder from the bound device service into an AidlPrinter and hands it to
	 * the fragment. If the fragment does not exist yet, the printer is not kept anywhere here; a
	 * RemoteException only prints the stack trace.
	 */
	@Override
	public void onDeviceReady(AidlDeviceService deviceService) {
		try {
			AidlPrinter printer = AidlPrinter.Stub.asInterface(deviceService
					.getPrinter());
			if(recordFragment!=null) {
				recordFragment.setPrinter(printer);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pending edits are detected through the fragment's isEditing flag, which the event handlers
	 * set on item changes. Confirming runs exitConfirmCallback, and leaving without edits does the
	 * same work directly: disconnect all printers, then finish.
	 */
	@Override
	protected void goBack() {
		if (recordFragment.isEditing) {
			ConfirmDialog resetPassDialog = new ConfirmDialog<>(
					this,
					"",
					exitConfirmCallback,
					new Void[0]);
			resetPassDialog.setMessage("确定放弃编辑？");
			resetPassDialog.show();
		} else {
			PrinterManager.disconnectAll();
			activity.finish();
		}
	}


	/**
	 * At most one action button is chosen per state. State "0" with permission 4 and no lock gives
	 * submit settlement, "2" with permission 227 gives redo service, and "1" with permission 120
	 * gives reverse settlement. Each goes into slot 2; the more button goes into slot 0 even when
	 * the bill or its state is missing.
	 */
	private void refreshBottomButtons() {
		Set<String> result = LocalStore.getAclSet();
		if (recordFragment.billDetail != null) {
			State stateOption = recordFragment.billDetail.stateOption;
			if (stateOption != null) {
				if ("0".equals(stateOption.value)) {
					if (result.contains("4")) {
						// 车辆未锁定时才允许提交结账
						if (lockInfo == null) {
							addSubmitSettleButton();
						}
					}
				} else if("2".equals(stateOption.value)) {
					// 2：可重新服务
					if (result.contains("227")) {
						addRedoServiceButton();
					}
				} else if("1".equals(stateOption.value)) {
					// 1：可反结算
					if (result.contains("120")) {
						addReverseSettleButton();
					}
				}
			}
		}
		// 加载完成详情后根据状态显示更多button
		addMoreButton();
	}

	// 查询商品的销售供应商数量后再添加到单据中
	private void querySaleSupplierCounts(List<GoodsBillDetail> resultObject,boolean isCard) {
		// Looks up the sale supplier count for the picked goods before adding them. Example: goods
		// g1, g1 and tag t1 give one request with cloudGoodsIds [g1] and cloudTagIds [t1]; the car
		// id is sent when the refreshed bill has a car. Each branch below adds the goods once,
		// either directly when nothing needs looking up or through applySaleSupplierCounts after
		// the reply.
		SaleSupplierCountRequest saleSupplierCountRequest = new SaleSupplierCountRequest();
		SaleSupplierCountResult resultDataRequest = collectSaleSupplierRequest(resultObject);
		if(resultDataRequest==null) {
			// 没有待查询的数据，直接添加
			applyGoodsDetails(resultObject, isCard);
			return;
		}
		// Nothing is looked up when both id lists are present and empty.
		if((resultDataRequest.goodsList!=null&&resultDataRequest.goodsList.size()==0)
				&&(resultDataRequest.tagList!=null&&resultDataRequest.tagList.size()==0)) {
			// 没有待查询的数据，直接添加
			applyGoodsDetails(resultObject, isCard);
			return;
		}
		if(resultDataRequest.goodsList!=null&&resultDataRequest.goodsList.size()>0) {
			saleSupplierCountRequest.cloudGoodsIds = resultDataRequest.goodsList;
		}
		if(resultDataRequest.tagList!=null&&resultDataRequest.tagList.size()>0) {
			saleSupplierCountRequest.cloudTagIds = resultDataRequest.tagList;
		}
		if(recordFragment!=null&&recordFragment.getRefreshedBillDetail()!=null&&recordFragment.getRefreshedBillDetail().car!=null) {
			saleSupplierCountRequest.carId = recordFragment.getRefreshedBillDetail().car.carId;
		}
		OnSaleSupplierCountTask onSaleSupplierCountTask = new OnSaleSupplierCountTask(activity, new TaskListener<ResponseResult<QuerySaleSupplierCountResult>>() {
			@Override
			public void onPreExecute() {

			}
			@Override
			public void onPostExecute(ResponseResult<QuerySaleSupplierCountResult> result) {
				// A failed or missing reply still adds the goods, without updated counts, and then
				// shows the server message or the generic request-failed text.
				boolean isSuccess = false;
				String note = activity.getString(R.string.requestfailed);
				if (result != null) {
					isSuccess = result.success;
					note = result.msg;
					if (isSuccess) {
						if(result.resultObject!=null) {
							QuerySaleSupplierCountResult countResult = result.resultObject;
							List<GoodsBillDetail> cloudGoodsList = countResult.cloudGoodsList;
							List<GoodsBillDetail> cloudTagList = countResult.cloudTagList;
							applySaleSupplierCounts(cloudGoodsList, cloudTagList, resultObject, isCard);
						} else {
							applySaleSupplierCounts(null, null, resultObject, isCard);
						}
					}
				}
				if (!isSuccess) {
					applySaleSupplierCounts(null, null, resultObject, isCard);
					Toast.makeText(activity, note, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		onSaleSupplierCountTask.setRequest(saleSupplierCountRequest);
		onSaleSupplierCountTask.execute();
	}

	/**
	 * Adds each item as it is; isCard selects the card goods path used for member item picks.
	 */
	private void applyGoodsDetails(List<GoodsBillDetail> inputList, boolean isCard) {
		for(GoodsBillDetail item: inputList) {
			if(isCard) {
				recordFragment.addCardGoodsToService(item);
			} else {
				recordFragment.addGoodsToService(item);
			}
		}
	}

	// 将查询到的销售供应商数量写入对应的商品后添加到单据中
	private void applySaleSupplierCounts(List<GoodsBillDetail> cloudGoodsList, List<GoodsBillDetail> cloudTagList, List<GoodsBillDetail> detailGoodsList, boolean isCard) {
		// Copies counts by matching id. Example: a reply entry for g1 with count 3 sets
		// saleSupplierCount to 3 on every picked item whose cloudGoodsId is g1. Tag matches run
		// second, so an item matching both lists ends with the tag count. Unmatched items keep
		// their existing count, and all items are added afterwards.
		if(cloudGoodsList!=null&&cloudGoodsList.size()>0) {
			for(GoodsBillDetail byGoodsId: cloudGoodsList) {
				for(GoodsBillDetail getCount: detailGoodsList) {
					if(getCount==null) continue;
					if(!TextUtils.isEmpty(byGoodsId.cloudGoodsId) && byGoodsId.cloudGoodsId.equals(getCount.cloudGoodsId)) {
						getCount.saleSupplierCount = byGoodsId.saleSupplierCount;
					}
				}
			}
		}

		if(cloudTagList!=null&&cloudTagList.size()>0) {
			for(GoodsBillDetail byTagId: cloudTagList) {
				for(GoodsBillDetail getCount: detailGoodsList) {
					if(getCount==null) continue;
					if(!TextUtils.isEmpty(byTagId.cloudTagId) && byTagId.cloudTagId.equals(getCount.cloudTagId)) {
						getCount.saleSupplierCount = byTagId.saleSupplierCount;
					}
				}
			}
		}
		for(GoodsBillDetail item: detailGoodsList) {
			if(isCard) {
				recordFragment.addCardGoodsToService(item);
			} else {
				recordFragment.addGoodsToService(item);
			}
		}
	}

	// 收集待查询的商品id与标签id
	private SaleSupplierCountResult collectSaleSupplierRequest(List<GoodsBillDetail> temp) {
		// Goods ids come only from items that have a goods id and no tag id. Keying by id removes
		// duplicates, so each id appears once in the list, in HashMap order.
		Map<String,GoodsBillDetail> map1 = new HashMap<>();
		for(GoodsBillDetail f: temp) {
			if(!TextUtils.isEmpty(f.cloudGoodsId) && TextUtils.isEmpty(f.cloudTagId) && !map1.containsKey(f.cloudGoodsId)) {
				map1.put(f.cloudGoodsId,f);
			}
		}
		List<String> goodsList = new ArrayList<>();
		for(Map.Entry<String,GoodsBillDetail> f: map1.entrySet()) {
			goodsList.add(f.getValue().cloudGoodsId);
		}

		// Tag ids come only from items with a tag id and no goods id, so items carrying both ids
		// are sent in neither list and are added with their existing count.
		Map<String,GoodsBillDetail> map2 = new HashMap<>();
		for(GoodsBillDetail f: temp) {
			if(!TextUtils.isEmpty(f.cloudTagId) && TextUtils.isEmpty(f.cloudGoodsId) && !map1.containsKey(f.cloudTagId)) {
				map2.put(f.cloudTagId,f);
			}
		}
		List<String> tagList = new ArrayList<>();
		for(Map.Entry<String,GoodsBillDetail> f: map2.entrySet()) {
			tagList.add(f.getValue().cloudTagId);
		}
		// A list is set on the result only when it has entries; an empty side keeps the result's
		// default value.
		SaleSupplierCountResult result = new SaleSupplierCountResult();
		if(goodsList!=null&&goodsList.size()>0) {
			result.goodsList = goodsList;
		}
		if(tagList!=null&&tagList.size()>0) {
			result.tagList = tagList;
		}
		return result;
	}

	/**
	 * Pushes the quotation for the current bill. It is reached from checkPushBill when the bill
	 * was never pushed, or after the user confirms a re-push. The loading indicator shown in
	 * onPreExecute is closed in onPostExecute.
	 */
	private void sendPriceBill() {
		BillMainBoardRequest checkPushBillRequest = new BillMainBoardRequest();
		if(recordFragment!=null) {
			if(recordFragment.billDetail!=null) {
				checkPushBillRequest.billId = recordFragment.billDetail.billId;
			}
		}
		PushBillTask pushBillTask = new PushBillTask(activity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissLoading();// 关闭等待框
				String note = activity.getString(R.string.requestfailed);
				boolean isSuccess = false;
				if (result != null) {
					isSuccess = result.success;
					if (isSuccess) {
						note = result.msg;
						Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
					} else {
						note = result.msg;
					}
				}
				if (!isSuccess) {
					Toast.makeText(activity, note, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPreExecute() {
				showLoading();// 显示等待框
			}

			@Override
			public void onProgressUpdate(String... values) {
			}
		});
		pushBillTask.setRequest(checkPushBillRequest);
		pushBillTask.execute();
	}

	/**
	 * Runs the lock check task for the bill id first and acts only when it succeeds. actionType 1,
	 * from the submit button, calls the fragment's saveAndCheck. Any other value, 2 from the menu,
	 * records requestType 2 and opens the cancel reason screen with request code 100.
	 */
	private void cancelReception(int actionType) {
		LockInfoRequest lockRequest = new LockInfoRequest();
		if (recordFragment.billDetail != null){
			lockRequest.id = recordFragment.billDetail.billId;
		}
		LostLockCheckTask lostLockChecktask = new LostLockCheckTask(activity, new TaskListener<ResponseResult<Void>>(){
			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissLoading();// 关闭等待框
				String note = activity.getString(R.string.requestfailed);
				boolean isSuccess = false;
				if (result != null) {
					isSuccess = result.success;
					if (isSuccess) {
						note = result.msg;
						if (1 == actionType) {
							recordFragment.saveAndCheck();
						} else {
							// 输入取消接待的原因
							requestType = 2;
							ActivityNavigator.openCommonInputReason(activity,"取消接待","请输入取消接待的原因", "确定要取消接待吗？", true,false,"",100);
						}
					} else {
						note = result.msg;
					}
				}
				if (!isSuccess) {
					ToastUtils.showSampleToast(
							activity,
							note);
				}
			}

			@Override
			public void onPreExecute() {
				showLoading();// 显示等待框
			}

			@Override
			public void onProgressUpdate(String... values) {
			}
		});
		lostLockChecktask.setRequest(lockRequest);
		lostLockChecktask.execute();
	}

	/**
	 * Records requestType 1 before opening the reason screen; onActivityResult reads it to decide
	 * which fragment method gets the returned reason.
	 */
	private void addRedoServiceButton() {
		LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.base_horizontal_one_item_layout, null);
		TextView helpButton = (TextView) buttonLayout.findViewById(R.id.text_one_item);
		helpButton.setText("重新服务");
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestType = 1;
				ActivityNavigator.openCommonInputReason(activity,"重新服务","请输入重新服务的原因", "确定要重新服务吗？", true,false,"",100);
			}
		});
		setSlotView(buttonLayout, 2, true);
	}

	private void addReverseSettleButton() {
		LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.base_horizontal_one_item_layout, null);
		TextView helpButton = (TextView) buttonLayout.findViewById(R.id.text_one_item);
		helpButton.setText("反结算");
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出反结算确认对话框
				showReverseSettleConfirm();
			}
		});
		setSlotView(buttonLayout, 2, true);
	}

	/**
	 * The submit button goes through cancelReception(1), so the lock check runs before the
	 * fragment's saveAndCheck.
	 */
	private void addSubmitSettleButton() {
		LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.base_horizontal_one_item_layout, null);
		TextView helpButton = (TextView) buttonLayout.findViewById(R.id.text_one_item);
		helpButton.setText("提交结账");
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 接车单提交结账
				cancelReception(1);
			}
		});
		setSlotView(buttonLayout, 2, true);
	}

	/**
	 * Asks the server how often this bill's quotation was pushed. A count above zero, for example
	 * "2", opens the re-push dialog; a zero or missing count pushes at once. A failed reply only
	 * shows a toast.
	 */
	private void checkPushBill() {
		BillMainBoardRequest checkPushBillRequest = new BillMainBoardRequest();
		if(recordFragment!=null) {
			if(recordFragment.billDetail!=null) {
				checkPushBillRequest.billId = recordFragment.billDetail.billId;
			}
		}
		CountPushBillTask countPushBillTask = new CountPushBillTask(activity, new TaskListener<ResponseResult<CountPushBillItemResult>>() {
			@Override
			public void onPostExecute(ResponseResult<CountPushBillItemResult> result) {
				dismissLoading();// 关闭等待框
				String note = activity.getString(R.string.requestfailed);
				boolean isSuccess = false;
				if (result != null) {
					isSuccess = result.success;
					if (isSuccess) {
						note = result.msg;
						if(result.resultObject!=null&&result.resultObject.count!=null&&Integer.parseInt(result.resultObject.count)>0) {
							// 进一步弹出dialog
							showRepushConfirmDialog(result.resultObject);
						} else {
							// 直接发送报价单
							sendPriceBill();
						}
					} else {
						note = result.msg;
					}
				}
				if (!isSuccess) {
					Toast.makeText(activity, note, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPreExecute() {
				showLoading();// 显示等待框
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		countPushBillTask.setRequest(checkPushBillRequest);
		countPushBillTask.execute();
	}

	/**
	 * 报价单已推送过时确认是否再次推送
	 */
	private void showRepushConfirmDialog(CountPushBillItemResult resultObject){
		// Confirm pushes again and then closes the dialog; cancel only closes it. The message
		// shows the count from the server reply.
		messageDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
			@Override
			public void onConfirmClick() {
				sendPriceBill();

				messageDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				messageDialog.dismiss();
			}
		});
		messageDialog.setTitleText("提示");
		if(resultObject!=null) {
			messageDialog.setMessage("当前报价单已推送过"+resultObject.count+"次，点击确定将再次推送");
		} else {
			messageDialog.setMessage("当前报价单已推送过0次，点击确定将再次推送");
		}
		messageDialog.setConfirmText("确定");
		messageDialog.setCancelText("取消");
		messageDialog.setCancelVisible(true);
		messageDialog.show();
	}

	/**
	 * to add button "更多"
	 */
	private void addMoreButton() {
		// The menu is rebuilt by buildMoreMenuItems on each click, so its entries reflect the bill
		// state and lock at that moment.
		ImageButton addItemButton = (ImageButton) LayoutInflater.from(this)
				.inflate(R.layout.base_horizontal_one_item_layout2, null);
		addItemButton.setImageResource(R.drawable.add_generic_business_record);
		addItemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});
		setSlotView(addItemButton, 0, true);
	}

	/**
	 * Confirming opens the reverse-settlement reason screen; the code 88 branch in
	 * onActivityResult passes a returned reason to the fragment's reverseSettlement.
	 */
	private void showReverseSettleConfirm() {
		ConfirmDialog resetPassDialog = new ConfirmDialog<>(
				activity,
				new ConfirmDialog.ConfirmListener<Void>() {
					@Override
					public void onConfirm(Void... params) {
						// 进入输入反结算理由
						ActivityNavigator.openInputReverseSettlementReason(activity);
					}

					@Override
					public void onCancelClick() {
					}
				},
				new Void[0]
		);
		resetPassDialog.setMessage("如有使用券将不返还，点击确定进行反结算");
		if(!resetPassDialog.isShowing()){
			resetPassDialog.show();
		}
	}

	// 显示车牌号与单据状态
	private void addCarInfoBanner(String carNumber, String state) {
		// Inflates a new banner each time a bill with a car number loads and sets it as the
		// fragment view.
		LinearLayout carInfoBannerLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.bill_detail_car_info_banner_layout, null);
		TextView carNumberTextView = (TextView) carInfoBannerLayout.findViewById(R.id.text_one_item);
		TextView carStateTextView = (TextView) carInfoBannerLayout.findViewById(R.id.carstate_text);
		carNumberTextView.setText(carNumber + "");
		carStateTextView.setText(state);
		setFragmentView(carInfoBannerLayout);
		setTitleText("");
	}
	/**
	 * Used by goBack when edits are pending: confirming disconnects all printers and finishes, the
	 * same as leaving without edits; cancelling keeps the screen open.
	 */
	private ConfirmDialog.ConfirmListener<Void> exitConfirmCallback = new ConfirmDialog.ConfirmListener<Void>() {
		@Override
		public void onConfirm(Void... param) {
			PrinterManager.disconnectAll();
			activity.finish();
		}
		@Override
		public void onCancelClick() {
		}
	};
}
