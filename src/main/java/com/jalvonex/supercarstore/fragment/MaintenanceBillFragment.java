/*
 * Builds a maintenance order from a recommended maintenance plan. The order has one service row
 * and a list of goods rows keyed by maintenance item, plus running totals and a submit step. On
 * start it reads a MaintenanceDetail and an optional BillDetailResult from the activity intent and
 * draws the recommendation. It then locks the bill and loads car info, bill detail and the car's
 * member cards through async tasks whose callbacks fill the fields. Row buttons open picker
 * screens whose choices come back through the public replace, update and add methods; these use
 * selectedItemId and the static memberCardList to keep card item counts. Submitting first converts
 * checked cloud goods into local goods, then checks the lock and hands the chosen service and
 * goods to the order detail screen; onDestroy unlocks the bill.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailRequest;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.MaintenanceDetail;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.MemberItem;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.RecommendMaintenanceInfo;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.InventoryLimitDialog;
import com.jalvonex.supercarstore.view.dialog.ProductEditDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.android.tools.Toast.ToastUtils;

import permission.UserSession;
import app.task2.BillDetailTask;
import app.task2.BillQueryCarTask;
import app.task2.BillSaveTask;
import app.task2.DownloadGoodsTask;
import app.task2.LastBuyerPriceTask;
import app.task2.LockTask;
import app.task2.LostLockCheckTask;
import app.task2.MainBoardTask;
import app.task2.UnlockTask;
import app.util3.CharSequenceUtils;
import app.util3.CollectionUtils;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

/**
 * Serves as the click listener for the submit button and the car_more link wired in setListener;
 * each row's buttons get their own anonymous listeners.
 */
@SuppressLint("ValidFragment")
public class MaintenanceBillFragment extends BaseProgressFragment implements OnClickListener{

	private static final String TAG = MaintenanceBillFragment.class.getSimpleName();

	/**
	 * Host activity cached in initView and used for intents, strings, toasts, dialogs and
	 * finish(), so every task callback and row listener relies on it being set.
	 */
	private Activity activity;

	/**
	 * Maintenance manual taken from the intent extra "MaintenanceDetail". It supplies the
	 * recommended service and goods, and it is passed on when the manual screen is opened from
	 * car_more.
	 */
	private MaintenanceDetail maintenanceDetail;
	/**
	 * The single service row of the order. It is null until loadRecommendedMaintenance finds a
	 * recommended service. Submit stops unless it has a non-empty serviceId, and replaceService,
	 * updateService and the dialogs dereference it, so those paths need it set.
	 */
	private ServiceBillDetail recommendedService;
	/**
	 * Goods rows keyed by maintenanceItemId. A LinkedHashMap keeps insertion order, and that order
	 * is the row order refreshGoodsViews redraws. Putting an existing key back replaces the value
	 * without moving it, so edits keep rows in place. When two rows share a key, only the later
	 * value is kept.
	 */
	private LinkedHashMap<String, GoodsBillDetail> goodsBillMap = new LinkedHashMap<>();
	/**
	 * Cloud tag per maintenanceItemId, recorded the first time a row with both tagId and tagName
	 * is drawn, and passed to the goods picker. resetState does not clear it, so the first tag
	 * recorded for an item stays for the life of the fragment.
	 */
	private HashMap<String, CloudTagBean> cloudTagMap = new HashMap<String, CloudTagBean>();
	/**
	 * Locally available count per card item id (cardGoodsId or cardServiceItemId).
	 * buildMemberCardItems fills it, and syncCardLeftNum copies the counts onto the current rows.
	 */
	private HashMap<String, Float> cardUsedNumMap = new HashMap<>();
	/**
	 * Car query result holding the car's member cards. hasAvailableMemberCard reads it, and it is
	 * handed to the member-card selection screen.
	 */
	private BillQueryCarResult billQueryCarResult;
	/**
	 * Held in a field because the confirm and cancel callbacks dismiss the dialog through this
	 * reference; each showNumDialog call replaces it.
	 */
	private InventoryLimitDialog numInputDialog;
	/**
	 * maintenanceItemId of the goods row whose replace button was pressed last. replaceGoodsItem
	 * and updateGoodsItem look up the existing entry with it, so a picker result must follow such
	 * a click.
	 */
	private String selectedItemId;
	/**
	 * Static, so it is shared by all instances and outlives any one fragment. buildMemberCardItems
	 * replaces it. The static deductCardNum and isNumCountless read and write leftNum and flags on
	 * its receptionComsuptionItems. It is null until the first car query succeeds.
	 */
	public static ArrayList<MemberDetail> memberCardList;
	/**
	 * Bill as returned by the main-board query; it is only passed to the maintenance manual
	 * screen.
	 */
	private BillDetailResult lastBillDetail;

    /**
     * Full bill detail from fetchBillDetail. The card-map builders, queryLastBuyerPrice,
     * submitMaintenanceBill and buildBillDetailRequest dereference it, so those paths need the
     * detail query to have succeeded first.
     */
    private BillDetailResult billDetailResult;
    /**
     * Set in init from the intent bill and used by unlockBill; it stays null when no bill was
     * passed.
     */
    private String billId;
    /**
     * Car number captured in showCarInfo, used only to build a fallback CarInfo in
     * openGoodsPicker.
     */
    private String carNumber;

    private RoundedImageView carImage;
	private TextView detailLinkView;
	private TextView carNumberText;
    private TextView carTypeText;
    private TextView mileageText;

	private LinearLayout serviceContainer;
	private LinearLayout goodsContainer;

	private TextView totalLabel;
	private TextView originalTotalText;
	private TextView finalTotalText;
	private Button submitButton;

	@Override
	protected void initView(View view) {
		activity = getActivity();
		// Registered before any data loads so brand-refresh events are received; onDestroy undoes
		// the registration.
		EventBus.getDefault().register(this);
		// Views are bound and listeners set before init, because init's resetState and loaders
		// write to these views at once.
		bindViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bill_detail_submit:
				// Submission needs a chosen service; without a serviceId a toast is shown and
				// nothing is sent.
				if (recommendedService == null || TextUtils.isEmpty(recommendedService.serviceId)){
					ToastUtils.showSampleToast(activity, "请选择服务工时");
					return;
				}

				// Checked cloud goods have no local goodsId yet. They are downloaded to local
				// goods first, and syncCloudGoods calls submitMaintenanceBill from its success
				// callback, so exactly one of the two branches leads to submission.
				ArrayList<GoodsBillDetail> cloudGoodsList = collectCloudGoods();

				if (CollectionUtils.isEmpty(cloudGoodsList)) {
					submitMaintenanceBill();
				} else {
					syncCloudGoods(cloudGoodsList);
				}
				break;
			case R.id.car_more:
				// Opens the manual with the loaded manual and the main-board bill. lastBillDetail
				// is still null if the main-board query has not returned.
				ActivityNavigator.openMaintenanceManualWithResult(activity,maintenanceDetail,lastBillDetail);
				break;
		}
	}

	// EventBus
	@Subscribe
	public void onEventMainThread(EventMessage event) {
		// Null events and any action other than the brand refresh are ignored.
		if (event == null) {
			return;
		}
		String action = event.getAction();
		// Records the given brand name on the goods row with the given maintenance item id; the
		// row view is not redrawn.
		if ("refresh_maintenance_common_brand".equals(action)) {
			String maintenance_item_id = (String) event
					.getObject("param_maintenance_item_id");
			String common_brand_name = (String) event
					.getObject("param_common_brand_name");
			this.setCommonUseBrand(maintenance_item_id, common_brand_name);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unlocks the bill locked in init, then unregisters. The unlock runs as a task whose
		// failure callback toasts through the cached activity.
		unlockBill();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.layout_maintenance_bill;
	}

	private void bindViews(View view) {
		carImage = (RoundedImageView) view.findViewById(R.id.car_image);
		carNumberText = (TextView) view.findViewById(R.id.car_number);
		carTypeText = (TextView) view.findViewById(R.id.car_type);
		mileageText = (TextView) view.findViewById(R.id.car_mileage);
		detailLinkView = (TextView) view.findViewById(R.id.car_more);

		serviceContainer = (LinearLayout) view
				.findViewById(R.id.bill_detail_maintained_bill_content);
		goodsContainer = (LinearLayout) view
				.findViewById(R.id.bill_detail_maintained_goods_content);

		totalLabel = (TextView) view
				.findViewById(R.id.bill_detail_total_btn);
		originalTotalText = (TextView) view
				.findViewById(R.id.bill_detail_original_total);
		finalTotalText = (TextView) view
				.findViewById(R.id.bill_detail_total_value);
		submitButton = (Button) view.findViewById(R.id.bill_detail_submit);
	}

	private void setListener() {
		submitButton.setOnClickListener(this);
		detailLinkView.setOnClickListener(this);
	}

	/**
	 * Public, and run again by saveQuote after a save, so it starts from resetState to drop old
	 * rows. It then reads the manual and bill from the intent again.
	 */
	public void init() {
		resetState();
		// 保养手册
		maintenanceDetail = (MaintenanceDetail) activity.getIntent()
				.getSerializableExtra("MaintenanceDetail");
		loadRecommendedMaintenance();
		// 查询单据
		BillDetailResult billDetailResult = (BillDetailResult) activity
				.getIntent().getSerializableExtra("BillDetailResult");
		// Without a bill in the intent, only the recommendation is shown. No lock, car info,
		// detail or member cards are loaded, so billDetailResult is not set.
		if (billDetailResult != null) {
			// The lock, main-board and detail requests run independently. The car and member-card
			// query is chained from the detail callback instead of starting here, because it reads
			// billDetailResult.
			billId = billDetailResult.billId;
			// 锁单
			lockBill(billId);
			// 查询车辆信息
			fetchBillMainBoard(billDetailResult.billId);
			// 查询单据详情
			fetchBillDetail(billDetailResult.billId);
		}
	}

	/**
	 * Returns the header, containers and totals to placeholders and drops the service and goods
	 * rows. cloudTagMap, cardUsedNumMap, billDetailResult and memberCardList are left as they are.
	 */
	private void resetState() {
		recommendedService = null;
		goodsBillMap.clear();
		carImage.setDefaultImage(R.drawable.background_car);
		carNumberText.setText("");
		carTypeText.setText("未有车型");
		mileageText.setText("当前里程：0KM");
		serviceContainer.removeAllViewsInLayout();
		goodsContainer.removeAllViewsInLayout();
		originalTotalText.setText("0");
		finalTotalText.setText("0");
	}

	/**
	 * 保养手册
	 */
	private void loadRecommendedMaintenance() {
		// Draws the recommended service and goods and fills the row state from them; without a
		// manual the screen keeps the placeholders set by resetState.
		if (maintenanceDetail == null)
			return;
		RecommendMaintenanceInfo recommendMaintenanceInfo = maintenanceDetail.recommendMaintenanceInfo;
		if (recommendMaintenanceInfo != null) {
			// 服务项目
			ServiceBillDetail service = recommendMaintenanceInfo.recommendServiceItem;
			if (service != null) {
				// Discount and total are derived only when a service is already named. An empty
				// placeholder service is still stored and drawn so the user can pick one with its
				// "选择 >" button.
				if (!TextUtils.isEmpty(service.serviceId)) {
					service.discount = calcDiscount(service.type, service.price,
							service.memberPrice, service.discount);
					service.total = calcTotal(service.type, service.price,
							service.memberPrice, service.discount,
							service.num, service.total);
				}
				recommendedService = service;
				addServiceItemView(service);
			}
			// 推荐配件
			ArrayList<GoodsBillDetail> goodsBillList = recommendMaintenanceInfo.recommendGoods;
			if (goodsBillList != null) {
				for (GoodsBillDetail goodsBill : goodsBillList) {
					// Same rule as the service: goods without a goodsId keep their values and
					// appear as placeholder rows.
					if (!TextUtils.isEmpty(goodsBill.goodsId)) {
						goodsBill.discount = calcDiscount(goodsBill.type,
								goodsBill.price, goodsBill.memberPrice,
								goodsBill.discount);
						goodsBill.total = calcTotal(goodsBill.type,
								goodsBill.price, goodsBill.memberPrice,
								goodsBill.discount, goodsBill.num,
								goodsBill.total);
					}
					// Keyed by maintenanceItemId so price edits, brand events and picker results
					// can find the row later.
					goodsBillMap.put(goodsBill.maintenanceItemId, goodsBill);
					addGoodsItemView(goodsBill);
				}
			}
			// Totals are recomputed once after all recommended rows are in place.
			refreshTotals();
		}
	}

	/**
	 * 查询单据主面板
	 * 
	 * @param billId
	 *            单据ID
	 */
	private void fetchBillMainBoard(String billId) {
		// Loads the bill's car header. On success it keeps the returned bill for the manual screen
		// and shows the car.
		BillMainBoardRequest request = new BillMainBoardRequest();
		request.billId = billId;

		MainBoardTask task = new MainBoardTask(activity,
				new TaskListener<ResponseResult<BillDetailResult>>() {

					public void onPreExecute() {

					}

					public void onProgressUpdate(String... progress) {

					}

					public void onPostExecute(
							ResponseResult<BillDetailResult> result) {
						// Outcome pattern shared by the task callbacks in this class. hint starts
						// as the generic error string and is replaced by the server msg when a
						// result arrives. It is toasted only when the result is null or success is
						// false; a successful result without an object shows nothing.
						String hint = activity.getString(R.string.ErrorData);
						boolean status = false;
						if (result != null) {
							hint = result.msg;
							if (result.success) {
								status = true;
								if (result.resultObject != null) {
									lastBillDetail = result.resultObject;
									BillDetailResult data = result.resultObject;
									showCarInfo(data);
								}
							}
						}

						if (!status) {
							Toast.makeText(activity, hint, Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Fills the header from the bill's car, or resets it to placeholders when there is no car.
	 */
	private void showCarInfo(BillDetailResult data) {
		// The placeholder is set before loadImage, so the default picture is in place while or if
		// the car image does not load.
		carImage.setDefaultImage(R.drawable.background_car);
		String imagePath = "";
		if (data != null && data.car != null) {
			imagePath = data.car.imagePath;
			carImage.loadImage(imagePath);

			// The assignment inside setText also stores carNumber for the openGoodsPicker
			// fallback.
			carNumberText.setText(carNumber = data.car.carNumber);
			// Car type falls back to the model description, and then to the no-model text.
			if (!TextUtils.isEmpty(data.car.type)){
				carTypeText.setText(data.car.type);
			} else {
				if (data.car.modelDetail != null && !TextUtils.isEmpty(data.car.modelDetail.description)) {
					carTypeText.setText(data.car.modelDetail.description);
				} else
					carTypeText.setText("未有车型");
			}
			// Mileage is formatted with MoneyUtils.formatWholeString and suffixed with KM; an
			// empty mileage shows 0KM.
			if (!TextUtils.isEmpty(data.car.mileage)) {
				mileageText.setText("当前里程："
						+ MoneyUtils.formatWholeString(data.car.mileage) + "KM");
			} else {
				mileageText.setText("当前里程：0KM");
			}

		} else {
			carNumberText.setText("");
			carTypeText.setText("未有车型");
			mileageText.setText("当前里程：0KM");
		}
	}

	/**
	 * 根据单据ID获取单据详情
	 * 
	 * @param billId
	 *            单据ID
	 */
	private void fetchBillDetail(String billId) {
		// Loads the full bill detail behind a progress dialog that is dismissed first in the
		// callback.
		BillDetailTask task = new BillDetailTask(activity,
				new TaskListener<ResponseResult<BillDetailResult>>() {
					public void onPreExecute() {
						showProgressDialog();
					}

					public void onProgressUpdate(String... progress) {

					}

					public void onPostExecute(
							ResponseResult<BillDetailResult> result) {
						dismissProgressDialog();
						String hint = activity.getString(R.string.ErrorData);
						boolean status = false;
						if (result != null) {
							hint = result.msg;
							if (result.success) {
								status = true;
								if (result.resultObject != null) {
									// Only a successful, non-null detail is stored, and
									// fetchCarBills is chained here because it reads
									// billDetailResult.car.
									billDetailResult = result.resultObject;
									fetchCarBills();
								}
							}
						}

						if (!status) {
							Toast.makeText(activity, hint, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		task.execute(billId);
	}

	/**
	 * 获取车辆账单
	 */
	private void fetchCarBills() {
		// When the bill has no car, the member cards are never queried. memberCardList and
		// cardUsedNumMap then keep whatever they held, and hasAvailableMemberCard finds no card.
		if (billDetailResult.car != null) {
			BillRequest request = new BillRequest();
			request.carId = billDetailResult.car.carId;

			BillQueryCarTask task = new BillQueryCarTask(activity,
					new TaskListener<ResponseResult<BillQueryCarResult>>() {

						public void onPreExecute() {

						}

						public void onProgressUpdate(String... progress) {

						}

						public void onPostExecute(
								ResponseResult<BillQueryCarResult> result) {
							String hint = activity
									.getString(R.string.ErrorData);
							boolean status = false;
							if (result != null) {
								hint = result.msg;
								if (result.success) {
									status = true;
									if (result.resultObject != null) {
										applyCarQueryResult(result.resultObject);
									}
								}
							}

							if (!status) {
								Toast.makeText(activity, hint,
										Toast.LENGTH_SHORT).show();
							}
						}

					});
			task.setRequest(request);
			task.execute();
		}
	}

	/**
	 * 查询商品上次购买价格
	 */
	private void queryLastBuyerPrice(final String type,
			final String itemId, final String price, final float num,
			final float discount, final String total,
			final String maintenanceItemId) {
		// type is "0" from goods rows and "1" from the service row and is passed through to
		// showPriceDialog, which decides which row to update; price, num, discount and total only
		// seed the dialog.
		QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
		request.itemType = type;
		request.itemId = itemId;
		// Reads billDetailResult.car, so this needs the bill detail to be loaded. The last price
		// is asked for this car only when it has an id.
		if (billDetailResult.car != null && billDetailResult.car.carId != null) {
			request.carId = billDetailResult.car.carId;
		}

		LastBuyerPriceTask task = new LastBuyerPriceTask(activity,
				new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... progress) {

					}

					@Override
					public void onPostExecute(
							ResponseResult<QueryLastBuyerPriceResult> result) {
						dismissProgressDialog();
						activity.getString(R.string.ErrorData);
						boolean status = false;
						// On success the price editor opens with the item's last buyer price, or
						// with an empty one when no item came back. When success is false it opens
						// with an empty last price. A null result, or a successful one without an
						// object, opens nothing.
						if (result != null) {
							if (result.success) {
								status = true;
								if (result.resultObject != null) {
									QueryLastBuyerPriceResult data = result.resultObject;
									if (data != null) {
										GoodServiceItem item = data.item;
										if (item != null) {
											showPriceDialog(type,
													maintenanceItemId, price,
													num, discount, total,
													item.lastBuyerPrice);
										} else {
											showPriceDialog(type,
													maintenanceItemId, price,
													num, discount, total, "");
										}
									}
								}
							}

							if (!status) {
								showPriceDialog(type, maintenanceItemId, price,
										num, discount, total, "");
							}
						}
					}

				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * 检查锁单后打开单据详情
	 */
	private void submitMaintenanceBill() {
		LockInfoRequest request = new LockInfoRequest();
		// The lock check uses this bill's id; with no detail loaded the id is left unset.
		if (billDetailResult != null) {
			request.id = billDetailResult.billId;
		}

		LostLockCheckTask task = new LostLockCheckTask(activity,
				new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... progress) {

					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();
						String hint = activity.getString(R.string.ErrorData);
						boolean status = false;
						if (result != null) {
							hint = result.msg;
							if (result.success) {
								status = true;
								// A fresh BillDetailResult carries only the bill id and the
								// maintenance service. The field billDetailResult is dereferenced
								// for the id, so the detail must already be loaded.
								BillDetailResult billDetailResult = new BillDetailResult();
								billDetailResult.billId = MaintenanceBillFragment.this.billDetailResult.billId;
								ArrayList<GoodsBillDetail> billGoodsList = new ArrayList<>();
								if (goodsBillMap != null
										&& goodsBillMap.size() > 0) {
									Iterator<Entry<String, GoodsBillDetail>> goodsBillMapIterator = goodsBillMap
											.entrySet().iterator();
									while (goodsBillMapIterator.hasNext()) {
										Map.Entry entry = (Map.Entry) goodsBillMapIterator
												.next();
										GoodsBillDetail goodsBillDetail = (GoodsBillDetail) entry
												.getValue();
										// Only checked rows with a local goodsId go on the order;
										// unchecked rows and rows holding only a cloud id are left
										// out. Example: three rows, one unchecked and one
										// cloud-only, send one product.
										if (goodsBillDetail.needMaintenance
												&& !TextUtils
														.isEmpty(goodsBillDetail.goodsId)) {
											billGoodsList.add(goodsBillDetail);
										}
									}
									// The goods list is attached only when the map has rows. With
									// no goods, billGoods keeps whatever recommendedService
									// already held.
									recommendedService.billGoods = billGoodsList;
								}
								billDetailResult.maintenanceBillService = recommendedService;
								ActivityNavigator
										.openReceptionRecordDetailGoodsService(
												activity, billDetailResult,
												false);
								// Finishing the host activity also ends this fragment, so
								// onDestroy unlocks the bill after navigation.
								activity.finish();
							}
						}

						if (!status) {
							ToastUtils.showSampleToast(activity, hint);
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * 设置保存的常用品牌名称
	 */
	private void setCommonUseBrand(String maintenanceItemId,
			String commonUseBrandName) {
		// Brand-refresh handler target. An unknown item id is ignored, and the brand is stored on
		// the row object only.
		GoodsBillDetail orderedGoodsBillDetail = goodsBillMap
				.get(maintenanceItemId);
		if (orderedGoodsBillDetail != null) {
			orderedGoodsBillDetail.commonUseBrand = commonUseBrandName;
		}
	}

	/**
	 * 锁定单据
	 */
	private void lockBill(String id) {
		// Locks the bill for this screen. The result is not inspected, so a failed lock shows no
		// message.
		LockInfoRequest request = new LockInfoRequest();
		request.id = id;
		LockTask task = new LockTask(activity,
				new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onProgressUpdate(String... progress) {

					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						activity.getString(R.string.ErrorData);
					}
				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * 解锁单据
	 */
	private void unlockBill() {
		// Uses the billId field set in init; only a failed or null result is toasted.
		LockInfoRequest request = new LockInfoRequest();
		request.id = billId;
		UnlockTask task = new UnlockTask(activity,
				new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onProgressUpdate(String... progress) {

					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						String hint = activity.getString(R.string.ErrorData);
						boolean status = false;
						if (result != null) {
							hint = result.msg;
							if (result.success) {
								status = true;
							}
						}

						if (!status) {
							ToastUtils.showSampleToast(activity, hint);
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	/**************************************************************************************
	* 添加推荐项目
	 **************************************************************************************/
	private void addGoodsItemView(final GoodsBillDetail goodsBillDetail) {
		// Inflated with no parent and added to goodsContainer at the end. The row's
		// GoodsBillDetail is set as the view tag, while listeners close over the same object.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.layout_bill_detail_item_half, null);
		view.setTag(goodsBillDetail);
		final ImageView checkedImage = (ImageView) view
				.findViewById(R.id.bill_item_checked_image);
		ImageView editImage = (ImageView) view
				.findViewById(R.id.bill_goods_item_edit);
		TextView itemTitle = (TextView) view
				.findViewById(R.id.bill_goods_item_title);
		TextView itemTitleStandard = (TextView) view
				.findViewById(R.id.bill_goods_item_title_standard);
		final TextView itemReplace = (TextView) view
				.findViewById(R.id.bill_goods_item_replace);
		final LinearLayout itemLayout = (LinearLayout) view
				.findViewById(R.id.bill_goods_item_layout);

		final ImageView itemImage = (ImageView) view
				.findViewById(R.id.bill_goods_item_image);
		final TextView itemName = (TextView) view
				.findViewById(R.id.bill_goods_item_name);
		final ImageView itemDiscount = (ImageView) view
				.findViewById(R.id.bill_goods_item_discount);
		final TextView itemCodeTag = (TextView) view
				.findViewById(R.id.bill_goods_item_code_tag);
		final TextView itemCodeContent = (TextView) view
				.findViewById(R.id.bill_goods_item_code);
		final LinearLayout priceLayout = (LinearLayout) view
				.findViewById(R.id.bill_goods_item_price_layout);
		final TextView price = (TextView) view
				.findViewById(R.id.bill_goods_item_price);
		final LinearLayout discountAndNumLayout = (LinearLayout) view
				.findViewById(R.id.bill_goods_item_discount_num);
		final TextView discountValue = (TextView) view
				.findViewById(R.id.bill_goods_item_discount_value);
		final TextView num = (TextView) view
				.findViewById(R.id.bill_goods_item_num);
		final TextView cardServiceNamePromotion = (TextView) view
				.findViewById(R.id.bill_goods_item_card_service_name_promotion);
		final LinearLayout countingLayout = (LinearLayout) view
				.findViewById(R.id.bill_goods_item_counting_layout);
		final TextView countingTag = (TextView) view
				.findViewById(R.id.bill_goods_item_counting_value_tag);
		final TextView countingValue = (TextView) view
				.findViewById(R.id.bill_goods_item_counting_value);
		((ImageView) view.findViewById(R.id.maintenance_bill_fragment_id)).setVisibility(View.GONE);

		// Goods rows show the check mark (the service row hides it); its icon mirrors
		// needMaintenance.
		checkedImage.setVisibility(View.VISIBLE);
		if (goodsBillDetail.needMaintenance){
			checkedImage.setImageResource(R.drawable.ic_state1);
		}else {
			checkedImage.setImageResource(R.drawable.ic_state2);
		}

		// Brand editing depends on the session ACL containing "441"; without that entry the edit
		// icon is hidden.
		if (UserSession.getAclSet().contains("441")) {
			editImage.setVisibility(View.VISIBLE);
			editImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.openMaintenanceBrandSetting(activity,
							goodsBillDetail.maintenanceItemName,
							goodsBillDetail.maintenanceItemId);
				}
			});
		} else {
			editImage.setVisibility(View.GONE);
		}

		// 选中不选中
		final OnClickListener checkedListener = new OnClickListener() {
			public void onClick(View v) {
				toggleGoodsMaintenance(goodsBillDetail,checkedImage,itemReplace,itemLayout,
						itemImage,itemName,itemDiscount,itemCodeTag,itemCodeContent,priceLayout,
						price,discountAndNumLayout,discountValue,num,cardServiceNamePromotion,countingLayout,
						countingTag,countingValue);
			}
		};
		checkedImage.setOnClickListener(checkedListener);
		itemTitle.setOnClickListener(checkedListener);
		itemTitle.setText(goodsBillDetail.maintenanceItemName);
		if (!TextUtils.isEmpty(goodsBillDetail.standard)) {
			itemTitleStandard.setText("(" + goodsBillDetail.standard + ")");
		} else {
			itemTitleStandard.setText("");
		}

		// 云ID导入
		if (!TextUtils.isEmpty(goodsBillDetail.tagId)
				&& !TextUtils.isEmpty(goodsBillDetail.tagName)) {
			// Only the first tag recorded for an item is kept, so later redraws with other tag
			// data do not replace it.
			if (!cloudTagMap.containsKey(goodsBillDetail.maintenanceItemId)) {
				CloudTagBean cloudTagBean = new CloudTagBean();
				cloudTagBean.setTagId(goodsBillDetail.tagId);
				cloudTagBean.setTagName(goodsBillDetail.tagName);
				cloudTagMap.put(goodsBillDetail.maintenanceItemId, cloudTagBean);
			}
		}

		// 替换商品
		OnClickListener replaceListener = new OnClickListener() {
			public void onClick(View v) {
				selectedItemId = goodsBillDetail.maintenanceItemId;
				CloudTagBean cloudTagBean = cloudTagMap
						.get(selectedItemId);
				openGoodsPicker(goodsBillDetail, cloudTagBean);
			}
		};
		itemReplace.setOnClickListener(replaceListener);

		// 填充配件数据
		bindGoodsView(goodsBillDetail,checkedImage,itemReplace,itemLayout,itemImage,
				itemName,itemDiscount,itemCodeTag,itemCodeContent,priceLayout,price,
				discountAndNumLayout,discountValue,num,cardServiceNamePromotion,countingLayout,
				countingTag,countingValue);

		// The row is added after bindGoodsView has filled its state-dependent parts;
		// toggleGoodsMaintenance later calls bindGoodsView again to redraw it in place.
		goodsContainer.addView(view);
	}

	private void bindGoodsView(GoodsBillDetail goodsBillDetail,final ImageView checkedImage,
	final TextView itemReplace,LinearLayout itemLayout,ImageView itemImage,TextView itemName,
	final ImageView itemDiscount,TextView itemCodeTag,TextView itemCodeContent,
	LinearLayout priceLayout,TextView price,LinearLayout discountAndNumLayout,
	TextView discountValue,final TextView num,TextView cardServiceNamePromotion,
	LinearLayout countingLayout,TextView countingTag,final TextView countingValue){
		// An unchecked row hides its product area and replace button. A checked row shows "选择 >"
		// with no product area when it has neither a goodsId nor a cloudGoodsId; otherwise it
		// shows "更换 >" and the product details.
		if (goodsBillDetail.needMaintenance) {
			itemReplace.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(goodsBillDetail.goodsId)
					&& TextUtils.isEmpty(goodsBillDetail.cloudGoodsId)) {
				itemReplace.setText("选择 >");
				itemLayout.setVisibility(View.GONE);
			} else {
				itemReplace.setText("更换 >");
				itemLayout.setVisibility(View.VISIBLE);

				// 次卡
				if (!TextUtils.isEmpty(goodsBillDetail.cardGoodsId)) {
					// Card goods are paid by a card, so price, discount, quantity and subtotal are
					// hidden and the card name is shown instead. This matches refreshTotals, which
					// skips rows with a cardGoodsId.
					itemImage.setVisibility(View.VISIBLE);
					priceLayout.setVisibility(View.INVISIBLE);
					discountAndNumLayout.setVisibility(View.INVISIBLE);
					countingLayout.setVisibility(View.GONE);
					cardServiceNamePromotion.setVisibility(View.VISIBLE);

					cardServiceNamePromotion
							.setText(goodsBillDetail.cardName);
				} else {
					priceLayout.setVisibility(View.VISIBLE);
					discountAndNumLayout.setVisibility(View.VISIBLE);
					countingLayout.setVisibility(View.VISIBLE);
					cardServiceNamePromotion.setVisibility(View.GONE);
					// The card icon also appears on a priced row that carries a cardId.
					if (!TextUtils.isEmpty(goodsBillDetail.cardId)) {
						itemImage.setVisibility(View.VISIBLE);
					} else {
						itemImage.setVisibility(View.GONE);
					}

					if (TextUtils.isEmpty(goodsBillDetail.price)) {
						price.setText("0");
					} else {
						price.setText(goodsBillDetail.price);
					}
					// Discount is on a 0–10 scale and shown with one decimal; zero or negative
					// shows blank.
					if (goodsBillDetail.discount > 0) {
						discountValue
								.setText(MoneyUtils
										.formatOneDecimal(goodsBillDetail.discount));
					} else {
						discountValue.setText("");
					}
				}

				// 云商品
				if (goodsBillDetail.isCloudGoods()) {
					// Cloud goods show their cloud code and name until syncCloudGoods replaces
					// them with local values.
					itemCodeTag.setText("编码：");
					if (!TextUtils.isEmpty(goodsBillDetail.cloudGoodsCode))
						itemCodeContent
								.setText(goodsBillDetail.cloudGoodsCode);
					else
						itemCodeContent.setText("");
					itemName.setText(goodsBillDetail.cloudGoodsName);
				} else {
					itemCodeTag.setText("编码：");
					if (!TextUtils.isEmpty(goodsBillDetail.goodsCode)) {
						itemCodeContent.setText(goodsBillDetail.goodsCode);
					} else {
						itemCodeContent.setText("");
					}

					// 高亮显示
					String rndsGoodsNameWithFontLabel = goodsBillDetail.goodsName;
					// Names containing a closing font tag are rendered through
					// HtmlTextUtils.highlightRedText; if that returns null, the row keeps its
					// previous name text.
					if (!TextUtils
							.isEmpty(goodsBillDetail.goodsName)
							&& rndsGoodsNameWithFontLabel
									.contains("</font>")) {
						SpannableString goodsName = HtmlTextUtils
								.highlightRedText(rndsGoodsNameWithFontLabel);
						if (goodsName != null) {
							itemName.setText(goodsName);
						}
					} else {
						itemName.setText(goodsBillDetail.goodsName);
					}

				}

				num.setText("" + MoneyUtils.formatFloat(Float.valueOf(goodsBillDetail.num)));

				// An empty subtotal is displayed as "0". refreshTotals still reads the stored
				// total, not this text.
				if (TextUtils.isEmpty(goodsBillDetail.total)) {
					countingValue.setText("0");
				} else {
					countingValue.setText(goodsBillDetail.total);
				}

				itemDiscount.setVisibility(View.VISIBLE);
				// Card goods open the quantity dialog limited by the card; other goods first query
				// the last buyer price and then open the price editor.
				itemDiscount.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// 次卡
						if (!TextUtils
								.isEmpty(goodsBillDetail.cardGoodsId)) {
							showNumDialog("0", goodsBillDetail.cardId,
									goodsBillDetail.cardGoodsId,
									goodsBillDetail.num,
									goodsBillDetail.localPreNum, num);
							return;
						}
						// 普通商品
						queryLastBuyerPrice(
								"0",
								goodsBillDetail.goodsId,
								goodsBillDetail.price,
								goodsBillDetail.num,
								goodsBillDetail.discount,
								goodsBillDetail.total,
								goodsBillDetail.maintenanceItemId);
					}
				});
			}
		} else {
			itemReplace.setVisibility(View.GONE);
			itemLayout.setVisibility(View.GONE);
		}
	}

	private void showPriceDialog(final String type, final String maintenanceItemId,
			final String price, final float num, final float discount, final String total, final String lastPrice){
		final ProductEditDialog dialog = new ProductEditDialog(activity);
		dialog.setCallback(new ProductEditDialog.OnProductEditListener() {
            @Override
            public void onConfirm(String price, float num, float discount, String total) {
				// onConfirm's parameters shadow the outer price, num, discount and total, so the
				// values written are the dialog's edited ones. The outer type and
				// maintenanceItemId choose the row.
				if ("0".equals(type)) {
					if (!goodsBillMap.isEmpty()) {
						Iterator<Map.Entry<String, GoodsBillDetail>> iterator = goodsBillMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, GoodsBillDetail> entry = iterator.next();
							GoodsBillDetail goodsBillDetail = entry.getValue();
							// The first row with that maintenanceItemId is updated, and putting it
							// back under its own key keeps its position.
							if (maintenanceItemId.equals(goodsBillDetail.maintenanceItemId)) {
								goodsBillDetail.price = price;
								goodsBillDetail.num = num;
								goodsBillDetail.discount = discount;
								goodsBillDetail.total = total;
								goodsBillMap.put(goodsBillDetail.maintenanceItemId, goodsBillDetail);
								break;
							}
						}
						// All goods rows are rebuilt from the map because only the row objects
						// were changed, not their views.
						refreshGoodsViews();
					}
				} else {
					// Service edits go straight to recommendedService, and its single row is
					// redrawn.
					if ("1".equals(type)) {
						recommendedService.price = price;
						recommendedService.num = num;
						recommendedService.discount = discount;
						recommendedService.total = total;
						addServiceItemView(recommendedService);
					}
				}
                // Totals are recomputed for either type before the dialog closes.
                refreshTotals();

                dialog.dismiss();
            }
            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }
        });

        // Seeds the editor with the current values and the last buyer price, which is an empty
        // string when unknown.
        dialog.fillData(price,num,discount,total,lastPrice);

        dialog.show();
	}

	private void showNumDialog(final String type, final String cardId, final String cardGoodsId,
			final float leftCount, final float localPreNum, final TextView num){
		// Resolved once from memberCardList before the dialog opens; an unknown card or item
		// counts as not countless.
		final boolean isNumCountless = isNumCountless(cardId, cardGoodsId);
        numInputDialog = new InventoryLimitDialog(activity, new InventoryLimitDialog.LimitCallback() {
            @Override
            public void onConfirm(float number) {
                // The row's quantity text is set directly, then the row objects are updated and
                // redrawn.
                num.setText("" + number);
				if ("0".equals(type)){
					if (!goodsBillMap.isEmpty()) {
						Iterator<Entry<String, GoodsBillDetail>> iterator = goodsBillMap
								.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry entry = (Map.Entry) iterator.next();
							GoodsBillDetail goodsBillDetail = (GoodsBillDetail) entry.getValue();
							// Goods rows are matched by cardGoodsId, so only the first row using
							// that card item is updated.
							if (cardGoodsId.equals(goodsBillDetail.cardGoodsId)) {
								goodsBillDetail.num = number;
								goodsBillMap.put(goodsBillDetail.maintenanceItemId, goodsBillDetail);
								break;
							}
						}
						refreshGoodsViews();
					}
				} else {
					if ("1".equals(type)) {
						recommendedService.num = number;
						addServiceItemView(recommendedService);
					}
				}

				// For limited items, the card item's leftNum becomes localPreNum minus the chosen
				// number; e.g. 5 available and 2 chosen leaves 3. Countless items are not tracked.
				if (!isNumCountless) {
                    deductCardNum(cardId, cardGoodsId, localPreNum, number);
                }

                numInputDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                numInputDialog.dismiss();
            }
        });
        // show2 passes the row's current quantity, the countless flag and the available count to
        // the dialog before it is shown.
        numInputDialog.show2(leftCount, isNumCountless, localPreNum);

        numInputDialog.show();
	}

	private void refreshGoodsViews(){
		// Rebuilds every goods row in map order. No state is lost, because each row's state lives
		// in its GoodsBillDetail, not in the views.
		goodsContainer.removeAllViewsInLayout();
		if (goodsBillMap != null && goodsBillMap.size() > 0) {
			Iterator<Map.Entry<String, GoodsBillDetail>> iterator = goodsBillMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, GoodsBillDetail> entry = iterator.next();
				GoodsBillDetail goodsBillDetail = entry.getValue();
				addGoodsItemView(goodsBillDetail);
			}
		}
	}

	private void toggleGoodsMaintenance(GoodsBillDetail goodsBillDetail,ImageView checkedImage,
    TextView itemReplace,LinearLayout itemLayout,ImageView itemImage,TextView itemName,
	final ImageView itemDiscount,TextView itemCodeTag,TextView itemCodeContent,
    LinearLayout priceLayout,TextView price,LinearLayout discountAndNumLayout,
    TextView discountValue,final TextView num,TextView cardServiceNamePromotion,
	LinearLayout countingLayout,TextView countingTag,final TextView countingValue){
		// Flipping needMaintenance moves the row in or out of refreshTotals, collectCloudGoods and
		// submission, so totals are recomputed right after the redraw.
		if (goodsBillDetail.needMaintenance) {
			goodsBillDetail.needMaintenance = false;
			checkedImage.setImageResource(R.drawable.ic_state2);
		} else {
			goodsBillDetail.needMaintenance = true;
			checkedImage.setImageResource(R.drawable.ic_state1);
		}
		bindGoodsView(goodsBillDetail,checkedImage,itemReplace,itemLayout,itemImage,
				itemName,itemDiscount,itemCodeTag,itemCodeContent,priceLayout,price,
				discountAndNumLayout,discountValue,num,cardServiceNamePromotion,countingLayout,
				countingTag,countingValue);
		refreshTotals();
	}

	private void syncCloudGoods(ArrayList<GoodsBillDetail> cloudGoodsList) {
		// One download entry per checked cloud row, carrying its cloud goods id, cloud tag id and
		// any goodsId it already has.
		List<DownloadToLocalGoodsOrService> downloads = new ArrayList<>();
		for (GoodsBillDetail goodsBillDetail : cloudGoodsList) {
			DownloadToLocalGoodsOrService download = new DownloadToLocalGoodsOrService();
			download.cloudGoodsId = goodsBillDetail.cloudGoodsId;
			download.cloudTagId = goodsBillDetail.cloudTagId;
			download.goodsId = goodsBillDetail.goodsId;
			downloads.add(download);
		}

		DownloadToLocalGoodsOrServiceRequest request = new DownloadToLocalGoodsOrServiceRequest();
		request.cloudDatas = downloads;

		DownloadGoodsTask task = new DownloadGoodsTask(activity,
				new TaskListener<ResponseResult<List<GoodsBillDetail>>>() {
					public void onPreExecute() {
					}

					public void onProgressUpdate(String... progress) {

					}

					public void onPostExecute(
							ResponseResult<List<GoodsBillDetail>> result) {
						String hint = activity.getString(R.string.ErrorData);
						boolean status = false;
						if (result != null) {
							hint = result.msg;
							if (result.success) {
								status = true;
								if (result.resultObject != null
										&& result.resultObject.size() > 0) {
									// Each returned product is matched to map rows by
									// cloudGoodsId. Matching rows take the local id, code and name
									// and lose their cloud fields, which removes them from
									// collectCloudGoods on a later submit.
									for (GoodsBillDetail goodsBillDetail : result.resultObject) {
										if (goodsBillMap != null
												&& goodsBillMap.size() > 0) {
											Iterator<Map.Entry<String, GoodsBillDetail>> iterator = goodsBillMap
													.entrySet().iterator();
											while (iterator.hasNext()) {
												Map.Entry entry = (Map.Entry) iterator
														.next();
												GoodsBillDetail goodsBillDetailTemp = (GoodsBillDetail) entry
														.getValue();
												if (CharSequenceUtils
														.isContentEqual(
																goodsBillDetailTemp.cloudGoodsId,
																goodsBillDetail.cloudGoodsId)) {
													goodsBillDetailTemp.goodsId = goodsBillDetail.goodsId;
													goodsBillDetailTemp.goodsCode = goodsBillDetail.goodsCode;
													goodsBillDetailTemp.goodsName = goodsBillDetail.goodsName;
													goodsBillDetailTemp.cloudGoodsId = null;
													goodsBillDetailTemp.cloudGoodsName = null;
													goodsBillDetailTemp.cloudGoodsCode = null;
												}
											}
										}
									}

									// Submission follows only when at least one product came back.
									// A success with an empty list neither submits nor shows a
									// message.
									submitMaintenanceBill();
								}
							}
						}

						if (!status) {
							ToastUtils.showSampleToast(activity, hint);
						}
					}
				});
		task.setDownloadRequest(request);
		task.execute();
	}

	private ArrayList<GoodsBillDetail> collectCloudGoods() {
		// Returns checked rows that isCloudGoods reports and that have a cloudGoodsId. An empty
		// map gives an empty list, which onClick treats as nothing to sync.
		ArrayList<GoodsBillDetail> cloudGoodsList = new ArrayList<>();
		if (goodsBillMap != null && goodsBillMap.size() > 0) {
			Iterator<Map.Entry<String, GoodsBillDetail>> iterator = goodsBillMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, GoodsBillDetail> entry = iterator.next();
				GoodsBillDetail goodsBillDetailTemp = entry.getValue();
				if (goodsBillDetailTemp.isCloudGoods()
						&& !TextUtils
								.isEmpty(goodsBillDetailTemp.cloudGoodsId)) {
					if (goodsBillDetailTemp.needMaintenance){
                        cloudGoodsList.add(goodsBillDetailTemp);
                    }
				}
			}
		}
		return cloudGoodsList;
	}

	private float calcDiscount(String type, String price, String memberPrice,
			float discount) {
		// Discount is on a 0–10 scale, since calcTotal divides it by 10. A positive incoming
		// discount is returned unchanged. Otherwise only type "2" derives one from the member
		// price; other types return the incoming value.
		if (discount <= 0) {
			if ("2".equals(type)) {
				// An empty or zero price or member price gives 0, so there is no division by zero.
				// A non-numeric string makes Float.parseFloat throw NumberFormatException.
				if (!TextUtils.isEmpty(memberPrice)
						&& Float.parseFloat(memberPrice) != 0
						&& !TextUtils.isEmpty(price)
						&& Float.parseFloat(price) != 0) {
					// The value of multiply2(memberPrice, "10") divided by price is rounded
					// half-up to two places. E.g. 800 over 100 gives "8.00", kept as 8.0, while
					// 1000 over 100 gives 10.00, which is not below 10, so the discount is 0.
					double dividend = Double.parseDouble(MoneyUtils
							.multiply2(memberPrice, "10"));
					double divisor = Double.parseDouble(price);
					BigDecimal a = new BigDecimal(dividend / divisor);
					String result = a.setScale(2, BigDecimal.ROUND_HALF_UP)
							.toString();
					if (Float.parseFloat(result) < 10) {
						discount = Float.parseFloat(result);
					} else {
						discount = 0f;
					}
				} else {
					discount = 0f;
				}
			}
		}
		return discount;
	}

	private String calcTotal(String type, String price, String memberPrice,
			float discount, float num, String total) {
		String countingValue;
		// A non-empty incoming total is returned as is; callers pass null to force recomputation.
		// Type "2" uses memberPrice times num with no discount. Type "1" and any other type use
		// price times num, then times discount/10 when the discount is positive.
		if (TextUtils.isEmpty(total)) {
			if ("2".equals(type)) {
				countingValue = MoneyUtils.multiply2(memberPrice, String
						.valueOf(num));
			} else if ("1".equals(type)) {
				countingValue = MoneyUtils.multiply2(price, String.valueOf(num));
				if (discount > 0) {
					// num and the factor go through String.valueOf, so num 2 becomes "2.0" and
					// discount 8.5 becomes "0.85".
					countingValue = MoneyUtils.multiply2(countingValue, String
							.valueOf(discount / 10F));
				}
			} else {
				countingValue = MoneyUtils.multiply2(price, String.valueOf(num));
				if (discount > 0) {
					countingValue = MoneyUtils.multiply2(countingValue, String
							.valueOf(discount / 10F));
				}
			}
		} else {
			countingValue = total;
		}

		return countingValue;
	}

	/****************************************************************************************
	 * 添加服务项目
	 ****************************************************************************************/
	private void addServiceItemView(final ServiceBillDetail serviceBillDetail) {
		// The service container is cleared first, so it holds one row. Every redraw of the
		// service, after a dialog or a picker result, comes through here.
		serviceContainer.removeAllViewsInLayout();
		View view = LayoutInflater.from(activity).inflate(
				R.layout.layout_bill_detail_item_half, null);
		view.setTag(serviceBillDetail);
		final ImageView checkedImage = (ImageView) view
				.findViewById(R.id.bill_item_checked_image);

		TextView itemTitle = (TextView) view
				.findViewById(R.id.bill_goods_item_title);
		TextView itemReplace = (TextView) view
				.findViewById(R.id.bill_goods_item_replace);
		LinearLayout itemLayout = (LinearLayout) view
				.findViewById(R.id.bill_goods_item_layout);

		final ImageView itemImage = (ImageView) view
				.findViewById(R.id.bill_goods_item_image);
		final TextView itemName = (TextView) view
				.findViewById(R.id.bill_goods_item_name);
		final ImageView itemDiscount = (ImageView) view
				.findViewById(R.id.bill_goods_item_discount);
		final TextView itemCodeTag = (TextView) view
				.findViewById(R.id.bill_goods_item_code_tag);
		final TextView itemCodeContent = (TextView) view
				.findViewById(R.id.bill_goods_item_code);
		final LinearLayout priceLayout = (LinearLayout) view
				.findViewById(R.id.bill_goods_item_price_layout);
		final TextView price = (TextView) view
				.findViewById(R.id.bill_goods_item_price);
		final LinearLayout discountAndNumLayout = (LinearLayout) view
				.findViewById(R.id.bill_goods_item_discount_num);
		final TextView discountValue = (TextView) view
				.findViewById(R.id.bill_goods_item_discount_value);
		final TextView num = (TextView) view
				.findViewById(R.id.bill_goods_item_num);
		final TextView cardServiceNamePromotion = (TextView) view
				.findViewById(R.id.bill_goods_item_card_service_name_promotion);
		final LinearLayout countingLayout = (LinearLayout) view
				.findViewById(R.id.bill_goods_item_counting_layout);
		final TextView countingTag = (TextView) view
				.findViewById(R.id.bill_goods_item_counting_value_tag);
		final TextView countingValue = (TextView) view
				.findViewById(R.id.bill_goods_item_counting_value);
		((ImageView) view.findViewById(R.id.maintenance_bill_fragment_id)).setVisibility(View.GONE);
		// The service row has no check mark, so the service cannot be toggled out of the totals.
		checkedImage.setVisibility(View.GONE);

		itemTitle.setText(serviceBillDetail.maintenanceItemName);

		// 替换服务
		OnClickListener replaceListener = new OnClickListener() {
			public void onClick(View v) {
				openCardPicker();
			}
		};
		itemReplace.setOnClickListener(replaceListener);

		// An empty serviceId shows only the "选择 >" button; the price area and discount button are
		// not shown or wired.
		if (TextUtils.isEmpty(serviceBillDetail.serviceId)) {
			itemReplace.setText("选择 >");
			itemLayout.setVisibility(View.GONE);
		} else {
			itemReplace.setText("更换 >");
			itemLayout.setVisibility(View.VISIBLE);

			// A card-paid service hides its price area and shows the card name; refreshTotals
			// skips it too.
			if (!TextUtils.isEmpty(serviceBillDetail.cardServiceItemId)) {
				itemImage.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.INVISIBLE);
				discountAndNumLayout.setVisibility(View.INVISIBLE);
				countingLayout.setVisibility(View.GONE);
				cardServiceNamePromotion.setVisibility(View.VISIBLE);

				cardServiceNamePromotion
						.setText(serviceBillDetail.cardName);
			} else {
				priceLayout.setVisibility(View.VISIBLE);
				discountAndNumLayout.setVisibility(View.VISIBLE);
				countingLayout.setVisibility(View.VISIBLE);
				cardServiceNamePromotion.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(serviceBillDetail.cardId)) {
					itemImage.setVisibility(View.VISIBLE);
				} else {
					itemImage.setVisibility(View.GONE);
				}

				// Unlike goods rows, an empty price is passed to the view as is, with no "0"
				// fallback.
				price.setText(serviceBillDetail.price);
				if (serviceBillDetail.discount > 0) {
					discountValue
							.setText(MoneyUtils
									.formatOneDecimal(serviceBillDetail.discount));
				} else {
					discountValue.setText("");
				}
				countingValue.setText(serviceBillDetail.total);
			}

			itemCodeTag.setText("编码：");
			if (!TextUtils.isEmpty(serviceBillDetail.serviceItemCode)) {
				itemCodeContent.setText(serviceBillDetail.serviceItemCode);
			} else {
				itemCodeContent.setText("");
			}

			// 高亮显示
			String rndsGoodsNameWithFontLabel = serviceBillDetail.name;
			if (!TextUtils.isEmpty(serviceBillDetail.name)
					&& rndsGoodsNameWithFontLabel.contains("</font>")) {
				SpannableString goodsNameStr = HtmlTextUtils
						.highlightRedText(rndsGoodsNameWithFontLabel);
				if (goodsNameStr != null) {
					itemName.setText(goodsNameStr);
				}
			} else {
				itemName.setText(serviceBillDetail.name);
			}

			num.setText(MoneyUtils.formatFloat(serviceBillDetail.num) + "");

			countingValue.setText(serviceBillDetail.total);

			itemDiscount.setVisibility(View.VISIBLE);
			// Card services open the quantity dialog with type "1"; other services query the last
			// buyer price and open the price editor.
			itemDiscount.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 次卡
					if (!TextUtils
							.isEmpty(serviceBillDetail.cardServiceItemId)) {
						showNumDialog("1", serviceBillDetail.cardId,
								serviceBillDetail.cardServiceItemId,
								serviceBillDetail.num,
								serviceBillDetail.localPreNum, num);
						return;
					}

					// 普通商品
					queryLastBuyerPrice(
							"1",
							serviceBillDetail.serviceId,
							serviceBillDetail.price,
							serviceBillDetail.num,
							serviceBillDetail.discount,
							serviceBillDetail.total,
							serviceBillDetail.maintenanceItemId);
				}
			});
		}

		serviceContainer.addView(view);
	}

	private void openCardPicker() {
        // When the bill has no member card but the car owns an available one, the member-card
        // selection screen opens first. Otherwise the add-service screen opens with the bill's
        // card id and car id, each empty when not known.
        if (isWithoutMember()) {
            ActivityNavigator.openReceptionSelectMemberCard(activity, billQueryCarResult);
        } else {
            String memberCardId = "";
            if (billDetailResult != null && billDetailResult.memberCard != null) {
                memberCardId = billDetailResult.memberCard.cardId;
            }
            String carId = "";
            if (billDetailResult != null && billDetailResult.car != null) {
                carId = billDetailResult.car.carId;
            }
            ActivityNavigator.openReceptionAddService(activity, memberCardId, 11,
                    carId, null);
        }
    }

	private void openGoodsPicker(GoodsBillDetail goodsBillDetail, CloudTagBean cloudTagBean){
		if (isWithoutMember()) {
            ActivityNavigator.openReceptionSelectMemberCard(activity, billQueryCarResult);
        } else {
            String memberCardId = "";
            if (billDetailResult != null && billDetailResult.memberCard != null) {
                memberCardId = billDetailResult.memberCard.cardId;
            }
            String carId = "";
            if (billDetailResult != null && billDetailResult.car != null) {
                carId = billDetailResult.car.carId;
            }
            String uniqueId = "";
            if (billDetailResult != null && billDetailResult.car != null) {
                uniqueId = billDetailResult.car.uniqueId;
            }
            // Without a bill detail, the CarInfo is built from carNumber and an empty carId,
            // because carId is only read from the detail.
            CarInfo car = null;
            if (billDetailResult != null) {
                car = billDetailResult.car;
            } else {
                car = new CarInfo();
                car.carId = carId;
                car.carNumber = carNumber;
            }
            ActivityNavigator.openReceptionAddGoods(activity, memberCardId,
                    11, carId, uniqueId, car, cloudTagBean,
                    goodsBillDetail.maintenanceItemId);
        }
	}

	public void replaceGoodsItem(final GoodsBillDetail temp) {
		// The row chosen by selectedItemId must exist in goodsBillMap. The picked item inherits
		// the row's name, id, spec text and check state, so it takes the row's place under the
		// same key.
		GoodsBillDetail orderedGoodsBillDetail = goodsBillMap
				.get(selectedItemId);
		temp.maintenanceItemName = orderedGoodsBillDetail.maintenanceItemName;
		temp.maintenanceItemId = orderedGoodsBillDetail.maintenanceItemId;
		temp.standard = orderedGoodsBillDetail.standard;
		temp.needMaintenance = orderedGoodsBillDetail.needMaintenance;

		// Three cases depend on the row being replaced: an empty placeholder, a card goods row, or
		// a plain goods row.
		if (TextUtils.isEmpty(orderedGoodsBillDetail.goodsId)) {
			temp.discount = calcDiscount(temp.type, temp.price,
					temp.memberPrice, temp.discount);
			temp.total = calcTotal(temp.type, temp.price, temp.memberPrice,
					temp.discount, temp.num, temp.total);

			goodsBillMap.put(selectedItemId, temp);
		} else if (!TextUtils.isEmpty(orderedGoodsBillDetail.cardGoodsId)) {
			// 被替换的原次卡商品，恢复其本地可用次数
			if (!TextUtils.isEmpty(orderedGoodsBillDetail.cardGoodsId)
					&& !orderedGoodsBillDetail.isNumCountless) {
				// Restores the replaced card item's count. Passing 0 as num sets its leftNum back
				// to localPreNum, e.g. 5.
				MaintenanceBillFragment.deductCardNum(
						orderedGoodsBillDetail.cardId,
						orderedGoodsBillDetail.cardGoodsId,
						orderedGoodsBillDetail.localPreNum, 0);
			}

			temp.discount = calcDiscount(temp.type, temp.price,
					temp.memberPrice, temp.discount);
			temp.total = calcTotal(temp.type, temp.price, temp.memberPrice,
					temp.discount, temp.num, temp.total);

			goodsBillMap.put(selectedItemId, temp);
		} else {
			// 替换的普通商品可能是上次编辑添加的相同的商品，处理一下
			if (temp.goodsId.equals(orderedGoodsBillDetail.goodsId)) {
				// Picking the same plain product again overwrites quantity and price on the
				// existing row and recomputes its total from scratch by passing null. temp.goodsId
				// must be non-null for the comparison.
				orderedGoodsBillDetail.num = temp.num;
				orderedGoodsBillDetail.price = temp.price;

				orderedGoodsBillDetail.discount = calcDiscount(temp.type,
						temp.price, temp.memberPrice, temp.discount);
				orderedGoodsBillDetail.total = calcTotal(temp.type,
						temp.price, temp.memberPrice, temp.discount,
						orderedGoodsBillDetail.num, null);
				goodsBillMap.put(selectedItemId, orderedGoodsBillDetail);
			} else {
				temp.discount = calcDiscount(temp.type, temp.price,
						temp.memberPrice, temp.discount);
				temp.total = calcTotal(temp.type, temp.price, temp.memberPrice,
						temp.discount, temp.num, temp.total);
				goodsBillMap.put(selectedItemId, temp);
			}
		}
		// All goods rows are redrawn, since the map entry may now be a different object.
		refreshGoodsViews();
		refreshTotals();
	}

	public void updateGoodsItem(GoodsBillDetail temp) {
		// Handles card goods picked for the selected row; addGoods delegates here. The local
		// localPreNum is the quantity to deduct from the card, not the row's available count.
		GoodsBillDetail orderedGoodsBillDetail = goodsBillMap
				.get(selectedItemId);
		temp.maintenanceItemName = orderedGoodsBillDetail.maintenanceItemName;
		temp.maintenanceItemId = orderedGoodsBillDetail.maintenanceItemId;
		temp.standard = orderedGoodsBillDetail.standard;
		temp.needMaintenance = orderedGoodsBillDetail.needMaintenance;

		float localPreNum = 0;
		if (TextUtils.isEmpty(orderedGoodsBillDetail.goodsId)) {
			localPreNum = temp.num;

			goodsBillMap.put(selectedItemId, temp);
		} else if (!TextUtils.isEmpty(orderedGoodsBillDetail.cardGoodsId)) {
			// 替换的原次卡商品和新商品不同则移除原商品,相同的进行数量相加
			if (temp.cardGoodsId.equals(orderedGoodsBillDetail.cardGoodsId)) {
				// Same card item: the quantities add up, e.g. 1 on the row plus 2 picked gives 3,
				// and 3 is deducted. Different card item: the old item's count is restored before
				// the new item takes the row.
				orderedGoodsBillDetail.num = temp.num
						+ orderedGoodsBillDetail.num;
				goodsBillMap.put(selectedItemId, orderedGoodsBillDetail);
				localPreNum = orderedGoodsBillDetail.num;
			} else {
				if (!TextUtils.isEmpty(orderedGoodsBillDetail.cardGoodsId)
						&& !orderedGoodsBillDetail.isNumCountless) {
					MaintenanceBillFragment.deductCardNum(
							orderedGoodsBillDetail.cardId,
							orderedGoodsBillDetail.cardGoodsId,
							orderedGoodsBillDetail.localPreNum, 0);
				}

				localPreNum = temp.num;

				goodsBillMap.put(selectedItemId, temp);
			}
		} else {
			localPreNum = temp.num;

			goodsBillMap.put(selectedItemId, temp);
		}

		// The deduction base is the picked item's own localPreNum, so leftNum = temp.localPreNum -
		// localPreNum, e.g. 5 - 3 = 2. If the card or item is not in memberCardList, nothing
		// changes.
		if (!temp.isNumCountless) {
			MaintenanceBillFragment.deductCardNum(temp.cardId, temp.cardGoodsId,
					temp.localPreNum, localPreNum);
		}

		refreshGoodsViews();
		refreshTotals();
	}

	public void addGoods(GoodsBillDetail temp) {
		// Adding goods shares the update path, so it also replaces or merges into the row chosen
		// by selectedItemId.
		updateGoodsItem(temp);
	}

	public void addService(ServiceBillDetail temp) {
		updateService(temp);
	}

	public void replaceService(ServiceBillDetail temp) {
		// Requires recommendedService to be set; the replacement takes its maintenance item id and
		// name.
		temp.maintenanceItemId = recommendedService.maintenanceItemId;
		temp.maintenanceItemName = recommendedService.maintenanceItemName;

		// When the current service is paid by a card, its item count is restored first, unless it
		// is countless.
		if (!TextUtils.isEmpty(recommendedService.cardServiceItemId)) {
			// 被替换的原次卡服务项目，恢复其本地可用次数
			if (!TextUtils.isEmpty(recommendedService.cardServiceItemId)
					&& !recommendedService.isNumCountless) {
				MaintenanceBillFragment.deductCardNum(
						recommendedService.cardId,
						recommendedService.cardServiceItemId,
						recommendedService.localPreNum, 0);
			}

			temp.discount = calcDiscount(temp.type, temp.price,
					temp.memberPrice, temp.discount);
			temp.total = calcTotal(temp.type, temp.price, temp.memberPrice,
					temp.discount, temp.num, temp.total);

			recommendedService = temp;
		} else {
			// 替换的普通服务项目可能是上次编辑添加的相同的服务项目，处理一下
			if (temp.serviceId.equals(recommendedService.serviceId)) {
				// Same plain service: the quantity accumulates (replaceGoodsItem overwrites
				// instead) and the total is recomputed at the new price, e.g. 1 + 2 = 3 times
				// price.
				recommendedService.num += temp.num;
				recommendedService.price = temp.price;

				recommendedService.discount = calcDiscount(temp.type,
						temp.price, temp.memberPrice, temp.discount);
				recommendedService.total = calcTotal(temp.type,
						temp.price, temp.memberPrice, temp.discount,
						recommendedService.num, null);
			} else {
				// 普通
				temp.discount = calcDiscount(temp.type, temp.price,
						temp.memberPrice, temp.discount);
				temp.total = calcTotal(temp.type, temp.price, temp.memberPrice,
						temp.discount, temp.num, temp.total);

				recommendedService = temp;
			}
		}
		// The single service row is redrawn and totals recomputed for every branch.
		addServiceItemView(recommendedService);
		refreshTotals();
	}

	public void updateService(ServiceBillDetail temp) {
		// A plain current service is simply replaced. For a card service, the same card item adds
		// quantities and keeps the current object. A different item restores the old item's count
		// and switches to the new one.
		temp.maintenanceItemId = recommendedService.maintenanceItemId;
		temp.maintenanceItemName = recommendedService.maintenanceItemName;

		float number = 0;
		if (TextUtils.isEmpty(recommendedService.cardServiceItemId)) {
			// 普通
			recommendedService = temp;
			number = temp.num;
		} else {
			// 替换的原次卡服务项目和新服务项目不同则移除原商品,相同的进行数量相加
			if (recommendedService.cardServiceItemId
					.equals(temp.cardServiceItemId)) {
				recommendedService.num += temp.num;
				number = recommendedService.num;
			} else {
				if (!TextUtils.isEmpty(recommendedService.cardServiceItemId)
						&& !recommendedService.isNumCountless) {
					MaintenanceBillFragment.deductCardNum(
							recommendedService.cardId,
							recommendedService.cardServiceItemId,
							recommendedService.localPreNum, 0);
				}

				recommendedService = temp;
				number = temp.num;
			}
		}
		addServiceItemView(recommendedService);
		// The deduction base is temp.localPreNum and the amount is number, the resulting quantity
		// on the row; countless items skip it.
		if (!temp.isNumCountless) {
			MaintenanceBillFragment.deductCardNum(temp.cardId,
					temp.cardServiceItemId, temp.localPreNum, number);
		}
		refreshTotals();
	}

	public void saveQuote(MemberDetail memberDetail) {
		// Saves the bill in edit mode with a request built from billDetailResult, not from the
		// rows edited on screen. On success init reloads everything from the intent, which locks
		// and fetches the bill again.
		BillSaveTask task = new BillSaveTask(activity, "保存报价",
				new TaskListener<ResponseResult<BillDetailResult>>() {
					public void onPreExecute() {
						showProgressDialog();
					}

					public void onProgressUpdate(String... progress) {

					}

					public void onPostExecute(
							ResponseResult<BillDetailResult> result) {
						dismissProgressDialog();
						String hint = activity.getString(R.string.ErrorData);
						boolean status = false;
						if (result != null) {
							hint = result.msg;
							if (result.success) {
								status = true;
								// 更新面板
								init();
							}
						}

						if (!status) {
							Toast.makeText(activity, hint, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		task.setEdit(true);
		task.setRequest(buildBillDetailRequest(memberDetail));
		task.execute();
	}

	private BillDetailRequest buildBillDetailRequest(
			MemberDetail memberDetail) {
		// Copies only the listed fields into fresh objects, so the request carries ids,
		// quantities, prices, types and remarks but no display fields. Each list is set only when
		// the source is non-empty. billDetailResult must be loaded.
		BillDetailRequest request = new BillDetailRequest();
		request.billId = billDetailResult.billId;
        request.discount = billDetailResult.discount;
        request.paid = billDetailResult.paid;
        request.total = billDetailResult.total;
        if (memberDetail != null)
            request.cardId = memberDetail.cardId;

		// 商品
		if (billDetailResult.billGoods != null
				&& billDetailResult.billGoods.size() > 0) {
			ArrayList<GoodsBillDetail> billGoodsList = new ArrayList<>();
			for (GoodsBillDetail data : billDetailResult.billGoods) {
				GoodsBillDetail temp = new GoodsBillDetail();
				temp.billGoodsId = data.billGoodsId;
				temp.goodsId = data.goodsId;
				temp.discount = data.discount;
				temp.num = data.num;
				temp.price = data.price;
				temp.cardId = data.cardId;
				temp.cardGoodsId = data.cardGoodsId;
				temp.type = data.type;
				temp.total = data.total;
				temp.remark = data.remark;
				billGoodsList.add(temp);
			}
			request.billGoods = billGoodsList;
		}

		// 服务项目
		ArrayList<ServiceBillDetail> billserviceList = billDetailResult.billServices;
		if (billserviceList != null && billserviceList.size() > 0) {
			ArrayList<ServiceBillDetail> billServiceList = new ArrayList<>();
			for (ServiceBillDetail data : billDetailResult.billServices) {
				ServiceBillDetail temp = new ServiceBillDetail();
				temp.billServiceId = data.billServiceId;
				temp.sourceBillServiceId = data.sourceBillServiceId;
				temp.maintenanceItemId = data.maintenanceItemId;
				temp.serviceId = data.serviceId;
				temp.discount = data.discount;
				temp.num = data.num;
				temp.price = data.price;
				temp.cardId = data.cardId;
				temp.cardServiceItemId = data.cardServiceItemId;
				temp.type = data.type;
				temp.total = data.total;
				temp.remark = data.remark;

				// Goods nested under a service are copied the same way and also keep their
				// maintenanceItemId.
				if (data.billGoods != null && data.billGoods.size() > 0) {
					ArrayList<GoodsBillDetail> billGoodsFromServiceList = new ArrayList<>();
					for (GoodsBillDetail goodsBillDetail : data.billGoods) {
						GoodsBillDetail tempGoodsBillDetail = new GoodsBillDetail();
						tempGoodsBillDetail.billGoodsId = goodsBillDetail.billGoodsId;
						tempGoodsBillDetail.maintenanceItemId = goodsBillDetail.maintenanceItemId;
						tempGoodsBillDetail.goodsId = goodsBillDetail.goodsId;
						tempGoodsBillDetail.discount = goodsBillDetail.discount;
						tempGoodsBillDetail.num = goodsBillDetail.num;
						tempGoodsBillDetail.price = goodsBillDetail.price;
						tempGoodsBillDetail.cardId = goodsBillDetail.cardId;
						tempGoodsBillDetail.cardGoodsId = goodsBillDetail.cardGoodsId;
						tempGoodsBillDetail.type = goodsBillDetail.type;
						tempGoodsBillDetail.total = goodsBillDetail.total;
						tempGoodsBillDetail.remark = goodsBillDetail.remark;
						billGoodsFromServiceList.add(tempGoodsBillDetail);
					}
					temp.billGoods = billGoodsFromServiceList;
				}

				billServiceList.add(temp);
			}
			request.billServices = billServiceList;
		}

		// 使用次卡
		ArrayList<MemberItem> billMemberCard = billDetailResult.billMemberCards;
		if (billMemberCard != null && billMemberCard.size() > 0) {
			ArrayList<MemberItem> billMemberCardList = new ArrayList<>();
			// Member-card links carry only their billMemberCardId.
			for (MemberItem data : billDetailResult.billMemberCards) {
				MemberItem temp = new MemberItem();
				temp.billMemberCardId = data.billMemberCardId;
				billMemberCardList.add(temp);
			}
			request.billMemberCards = billMemberCardList;
		}

		// 领料信息
		if (billDetailResult.materialBill != null) {
			MaterialBill materialBill = new MaterialBill();
			materialBill.materialBillId = billDetailResult.materialBill.materialBillId;
			// The material state is the selected option's value and is left unset when no option
			// exists.
			if (billDetailResult.materialBill.materialBillStateOption != null)
				materialBill.materialState = billDetailResult.materialBill.materialBillStateOption.value;
			if (billDetailResult.materialBill.materialGoods != null
					&& billDetailResult.materialBill.materialGoods.size() > 0) {
				ArrayList<MaterialGood> materialGoods = new ArrayList<>();
				for (MaterialGood goods : billDetailResult.materialBill.materialGoods) {
					MaterialGood temp = new MaterialGood();
					temp.materialGoodsId = goods.materialGoodsId;
					temp.goodsId = goods.goodsId;
					temp.num = goods.num;
					materialGoods.add(temp);
				}

				materialBill.materialGoods = materialGoods;
			}

			request.materialBill = materialBill;
		}
		return request;
	}

	private void applyCarQueryResult(BillQueryCarResult data) {
		if (data == null) {
			return;
		}
		// Kept for the card pickers and hasAvailableMemberCard before the member-card items are
		// rebuilt.
		billQueryCarResult = data;
		buildMemberCardItems(data.memberCardInfo);
	}

	/**
	 * Turns each member card's four lists (card-count goods, gift goods, card-count services, gift
	 * services) into ReceptionComsuptionItem entries, stores them on the card and replaces
	 * memberCardList. result and each of the four lists must be non-null, because they are
	 * iterated or passed to addAll.
	 */
	private void buildMemberCardItems(ArrayList<MemberDetail> result) {
		// 上次操作记录（上次开单选择的商品和服务项目记录）
		HashMap<String, GoodsBillDetail> goodsOfCardBefore = buildGoodsCardMap();
		HashMap<String, ServiceBillDetail> servicesOfCardBefore = buildServiceCardMap();
		memberCardList = new ArrayList<>();
		for (int i = 0; i < result.size(); i++) {
			ArrayList<ReceptionComsuptionItem> receptionComsuptionItems = new ArrayList<>();
			MemberDetail data = result.get(i);
			boolean isAvailable = data.isAvailable;
			ArrayList<GoodsBillDetail> cardCountGoodsListClone = new ArrayList<GoodsBillDetail>();
			cardCountGoodsListClone.addAll(data.cardCountGoodsList);
			if (cardCountGoodsListClone != null
					&& cardCountGoodsListClone.size() > 0) {
				for (GoodsBillDetail detail : cardCountGoodsListClone) {
					ReceptionComsuptionItem temp = new ReceptionComsuptionItem();
					temp.itemType = "goods";
					temp.id = detail.cardGoodsId;
					temp.realId = detail.goodsId;
					temp.name = detail.goodsName;
					temp.alias = detail.alias;
					temp.num = detail.num;
					// leftNum starts as the server's remaining count; deductCardNum later rewrites
					// it from localPreNum.
					temp.leftNum = detail.num;
					// Local availability is the server's remaining count plus the quantity already
					// on this bill; e.g. 3 left on the card and 2 on the bill gives 5.
					if (goodsOfCardBefore != null
							&& goodsOfCardBefore
									.containsKey(temp.id)) {
						GoodsBillDetail goodsBillDetail = goodsOfCardBefore
								.get(detail.cardGoodsId);
						// 更新上次操作时使用的卡物品可用数量
						// 本地可用数量
						temp.localPreNum = detail.num
								+ goodsBillDetail.num;
						// The same sum is written onto the entry from
						// buildGoodsCardMap, so later deductions for that entry start from it.
						goodsBillDetail.localPreNum = detail.num
								+ goodsBillDetail.num;
					}else{
                        temp.localPreNum = detail.num;
                    }

					// Recorded by card item id for syncCardLeftNum; when the same id appears
					// twice, the later value is kept.
					cardUsedNumMap.put(detail.cardGoodsId, temp.localPreNum);

					temp.cardId = data.cardId;
					temp.cardName = data.cardName;
					temp.thumbnail = detail.thumbnail;
					temp.isGiftItem = false;
					temp.type = detail.type;
					temp.cardGoodsId = detail.cardGoodsId;
					temp.timeSpan = detail.timeSpan;
					temp.isNumCountless = detail.isNumCountless;
					temp.validTime = detail.validTime;
					temp.isValidForever = detail.isValidForever;
					temp.isActive = detail.isActive;

					receptionComsuptionItems.add(temp);
				}
			}

			ArrayList<GoodsBillDetail> giftGoodsListClone = new ArrayList<GoodsBillDetail>();
			giftGoodsListClone.addAll(data.giftGoodsListWithFreeItems);
			if (giftGoodsListClone != null && giftGoodsListClone.size() > 0) {
				for (GoodsBillDetail detail : giftGoodsListClone) {
					ReceptionComsuptionItem temp = new ReceptionComsuptionItem();
					temp.itemType = "goods";
					temp.id = detail.cardGoodsId;
					temp.realId = detail.goodsId;
					temp.name = detail.goodsName;
					temp.alias = detail.alias;
					temp.num = detail.num;
					if (goodsOfCardBefore != null
							&& goodsOfCardBefore
									.containsKey(temp.id)) {
						GoodsBillDetail goodsBillDetail = goodsOfCardBefore
								.get(detail.cardGoodsId);
						// 更新上次操作时使用的卡物品可用数量
						// 本地可用数量
						temp.localPreNum = detail.num
								+ goodsBillDetail.num;
						goodsBillDetail.localPreNum = detail.num
								+ goodsBillDetail.num;
					} else{
                        temp.localPreNum = detail.num;
                    }

					cardUsedNumMap.put(detail.cardGoodsId, temp.localPreNum);

					temp.leftNum = detail.num;

					temp.cardId = data.cardId;
					temp.cardName = data.cardName;
					temp.thumbnail = detail.thumbnail;
					// Gift items are flagged so that screens reading memberCardList can tell them
					// from counted card items.
					temp.isGiftItem = true;
					temp.type = detail.type;
					temp.cardGoodsId = detail.cardGoodsId;
					temp.timeSpan = detail.timeSpan;
					temp.isNumCountless = detail.isNumCountless;
					temp.validTime = detail.validTime;
					temp.isValidForever = detail.isValidForever;
					temp.isActive = detail.isActive;

					receptionComsuptionItems.add(temp);
				}
			}
			ArrayList<ServiceBillDetail> cardCountServiceListClone = new ArrayList<ServiceBillDetail>();
			cardCountServiceListClone.addAll(data.cardCountServiceList);
			if (cardCountServiceListClone != null
					&& cardCountServiceListClone.size() > 0) {
				for (ServiceBillDetail detail : cardCountServiceListClone) {
					ReceptionComsuptionItem temp = new ReceptionComsuptionItem();
					temp.itemType = "service";
					temp.id = detail.cardServiceItemId;
					temp.realId = detail.serviceId;
					temp.name = detail.name;
					temp.num = detail.num;
					if (servicesOfCardBefore != null
							&& servicesOfCardBefore
									.containsKey(temp.id)) {
						ServiceBillDetail serviceBillDetail = servicesOfCardBefore
								.get(detail.cardServiceItemId);
						// 更新上次操作时使用的卡物品可用数量
						// 本地可用数量
						temp.localPreNum = detail.num
								+ serviceBillDetail.num;
						serviceBillDetail.localPreNum = detail.num
								+ serviceBillDetail.num;
					} else{
                        temp.localPreNum = detail.num;
                    }

					cardUsedNumMap.put(detail.cardServiceItemId, temp.localPreNum);

					temp.leftNum = detail.num;

					temp.cardId = data.cardId;
					temp.cardName = data.cardName;
					temp.thumbnail = detail.thumbnail;
					temp.isGiftItem = false;
					temp.type = detail.type;
					temp.cardServiceItemId = detail.cardServiceItemId;
					temp.timeSpan = detail.timeSpan;
					temp.isNumCountless = detail.isNumCountless;
					temp.validTime = detail.validTime;
					temp.isValidForever = detail.isValidForever;
					// Service items are marked active regardless of the server flag, while goods
					// take detail.isActive.
					temp.isActive = true;

					receptionComsuptionItems.add(temp);
				}
			}
			ArrayList<ServiceBillDetail> giftServiceListClone = new ArrayList<ServiceBillDetail>();
			giftServiceListClone.addAll(data.giftServiceListWithFreeItems);
			if (giftServiceListClone != null
					&& giftServiceListClone.size() > 0) {
				for (ServiceBillDetail detail : giftServiceListClone) {
					ReceptionComsuptionItem temp = new ReceptionComsuptionItem();
					temp.itemType = "service";
					// Null gift service entries are skipped; the item created for them is
					// discarded.
					if (detail != null) {
						temp.id = detail.cardServiceItemId;
						temp.realId = detail.serviceId;
						temp.name = detail.name;
						temp.num = detail.num;
						if (servicesOfCardBefore != null
								&& servicesOfCardBefore
										.containsKey(temp.id)) {
							ServiceBillDetail serviceBillDetail = servicesOfCardBefore
									.get(detail.cardServiceItemId);
							// 更新上次操作时使用的卡物品可用数量
							// 本地可用数量
							temp.localPreNum = detail.num
									+ serviceBillDetail.num;
							serviceBillDetail.localPreNum = detail.num
									+ serviceBillDetail.num;
						} else{
                            temp.localPreNum = detail.num;
                        }

						cardUsedNumMap.put(detail.cardServiceItemId, temp.localPreNum);

						temp.leftNum = detail.num;

						temp.cardId = data.cardId;
						temp.cardName = data.cardName;
						temp.thumbnail = detail.thumbnail;
						temp.isGiftItem = true;
						temp.type = detail.type;
						temp.cardServiceItemId = detail.cardServiceItemId;
						temp.timeSpan = detail.timeSpan;
						temp.isNumCountless = detail.isNumCountless;
						temp.validTime = detail.validTime;
						temp.isValidForever = detail.isValidForever;
						temp.isActive = true;

						receptionComsuptionItems.add(temp);
					}
				}
			}
			data.receptionComsuptionItems = receptionComsuptionItems;
			memberCardList.add(data);
		}

		// With the map rebuilt, the current service and goods rows take their localPreNum from it.
		syncCardLeftNum();
	}

	private void refreshTotals(){
		// Sums the payable amount: the service total when a non-card service is chosen, plus the
		// totals of checked goods rows that have a local goodsId and no cardGoodsId. Card-paid,
		// unchecked and cloud-only rows add nothing, and the sum is accumulated with
		// MoneyUtils.add2 starting from "0".
		String orderTotal = "0";
		if (recommendedService != null
				&& !TextUtils.isEmpty(recommendedService.serviceId)
				&& TextUtils.isEmpty(recommendedService.cardServiceItemId)){
			orderTotal = recommendedService.total;
		}

		if (!goodsBillMap.isEmpty()){
			Iterator<Entry<String, GoodsBillDetail>> iterator = goodsBillMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, GoodsBillDetail> entry = iterator.next();
				GoodsBillDetail goodsBillDetail = entry.getValue();
				if (goodsBillDetail.needMaintenance && TextUtils.isEmpty(goodsBillDetail.cardGoodsId)
						&& !TextUtils.isEmpty(goodsBillDetail.goodsId)){
					orderTotal = MoneyUtils.add2(orderTotal, goodsBillDetail.total);
				}
			}
		}
		// Both texts get the same value, so updateTotalStyle hides the label and struck-through
		// original whenever that value is non-empty.
		originalTotalText.setText(orderTotal);
		finalTotalText.setText(orderTotal);
		updateTotalStyle();
	}

	public void updateTotalStyle() {
		// setFlags replaces all paint flags, so anti-aliasing is switched back on right after the
		// strike-through is set.
		originalTotalText.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		originalTotalText.getPaint().setAntiAlias(true);

		String original = originalTotalText.getText().toString();
		String finalValue = finalTotalText.getText().toString();
		// The label and struck-through original show only when the two texts differ or one is
		// empty.
		if (!TextUtils.isEmpty(original) && !TextUtils.isEmpty(finalValue)
				&& original.equals(finalValue)) {
			totalLabel.setVisibility(View.GONE);
			originalTotalText.setVisibility(View.GONE);
			finalTotalText.setVisibility(View.VISIBLE);
		} else {
			totalLabel.setVisibility(View.VISIBLE);
			originalTotalText.setVisibility(View.VISIBLE);
			finalTotalText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps cardGoodsId to the card-paid goods on the loaded bill (non-empty cardId, type "0"),
	 * both at top level and under each service. When the same card item appears more than once,
	 * quantities are summed into a new entry, so the objects inside billDetailResult keep their
	 * own quantities. Example: 1 at top level plus 2 under a service gives num 3.
	 */
	private HashMap<String, GoodsBillDetail> buildGoodsCardMap() {
		HashMap<String, GoodsBillDetail> goodsOfCardMap = new HashMap<String, GoodsBillDetail>();
		if (billDetailResult.billGoods != null
				&& billDetailResult.billGoods.size() > 0) {
			for (GoodsBillDetail detail : billDetailResult.billGoods) {
				if (!TextUtils.isEmpty(detail.cardId)
						&& "0".equals(detail.type)) {
					goodsOfCardMap.put(detail.cardGoodsId, detail);
				}
			}
		}
		if (billDetailResult.billServices != null
				&& billDetailResult.billServices.size() > 0) {
			for (ServiceBillDetail detail : billDetailResult.billServices) {
				if (detail.billGoods != null && detail.billGoods.size() > 0) {
					for (GoodsBillDetail goodsBillDetail : detail.billGoods) {
						if (!TextUtils.isEmpty(goodsBillDetail.cardId)
								&& "0".equals(goodsBillDetail.type)) {
							// 有相同的合并
							if (goodsOfCardMap
									.containsKey(goodsBillDetail.cardGoodsId)) {
								GoodsBillDetail temp = goodsOfCardMap
										.get(goodsBillDetail.cardGoodsId);
								GoodsBillDetail merged = new GoodsBillDetail();
								merged.cardGoodsId = temp.cardGoodsId;
								merged.num = temp.num + goodsBillDetail.num;
								goodsOfCardMap.put(merged.cardGoodsId, merged);
							} else {
								goodsOfCardMap.put(goodsBillDetail.cardGoodsId,
										goodsBillDetail);
							}
						}
					}
				}
			}
		}
		return goodsOfCardMap;
	}

	private HashMap<String, ServiceBillDetail> buildServiceCardMap() {
		// Top-level card services of type "0", keyed by cardServiceItemId. A repeated id keeps the
		// last entry, and services are not merged the way goods are.
		HashMap<String, ServiceBillDetail> servicesOfCardMap = new HashMap<String, ServiceBillDetail>();
		if (billDetailResult.billServices != null
				&& billDetailResult.billServices.size() > 0) {
			for (ServiceBillDetail detail : billDetailResult.billServices) {
				if (!TextUtils.isEmpty(detail.cardId)
						&& "0".equals(detail.type)) {
					servicesOfCardMap.put(detail.cardServiceItemId, detail);
				}
			}
		}
		return servicesOfCardMap;
	}

	private boolean hasAvailableMemberCard() {
		// Returns true as soon as one of the car's cards is available; before the car query
		// returns it is false.
		if (billQueryCarResult != null) {
			if (billQueryCarResult.memberCardInfo != null
					&& billQueryCarResult.memberCardInfo.size() > 0) {
				for (MemberDetail data : billQueryCarResult.memberCardInfo) {
					if (data.isAvailable){
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isWithoutMember() {
		// True only with a loaded bill that has no member card id while the car owns an available
		// card. The pickers then send the user to choose a card first.
		if (billDetailResult != null) {
			if ((billDetailResult.memberCard == null || billDetailResult.memberCard.cardId == null)
					&& hasAvailableMemberCard()){
				return true;
			}
		}
		return false;
	}

	private boolean isNumCountless(String cardId, String itemId) {
		// Scans memberCardList for the card and then its item by id. If several cards share the
		// cardId, a later match overwrites the result. Returns false when nothing matches or the
		// list is null.
		boolean isNumCountless = false;
		if (memberCardList != null) {
			for (MemberDetail data : memberCardList) {
				if (data.cardId.equals(cardId)) {
					if (data.receptionComsuptionItems != null) {
						for (ReceptionComsuptionItem detail : data.receptionComsuptionItems) {
							if (detail.id.equals(itemId)) {
								isNumCountless = detail.isNumCountless;
								break;
							}
						}
					}
				}
			}
		}
		return isNumCountless;
	}

	public static void deductCardNum(String cardId, String itemId, float leftCount,
			float num) {
		// 减次卡本地卡内物品可用数量
		boolean isOlder = false;
		// Assigns leftNum rather than decrementing it: the found item gets leftCount - num, so num
		// 0 restores leftCount, and leftCount 5 with num 2 gives 3. olderOne is the index of the
		// last card with that cardId, and olderItem is the item's position where it was found.
		int olderOne = 0, olderItem = 0;
		if (memberCardList != null && memberCardList.size() > 0) {
			for (int i = 0, len1 = memberCardList.size(); i < len1; i++) {
				MemberDetail memberDetail = memberCardList.get(i);
				if (memberDetail.cardId.equals(cardId)) {
					if (memberDetail.receptionComsuptionItems != null
							&& memberDetail.receptionComsuptionItems.size() > 0) {
						for (int j = 0, len2 = memberDetail.receptionComsuptionItems
								.size(); j < len2; j++) {
							if (memberDetail.receptionComsuptionItems.get(j).id
									.equals(itemId)) {
								isOlder = true;
								olderItem = j;
								break;
							}
						}
					}
					olderOne = i;
				}
			}
		}

		// Nothing is written when no card holds an item with that id.
		if (isOlder) {
			memberCardList.get(olderOne).receptionComsuptionItems
					.get(olderItem).leftNum = leftCount - num;
		}
	}

	private void syncCardLeftNum() {
		// 同步新获取的会员卡口数据
		if (recommendedService != null) {
			// Copies the counts just fetched onto the service row when it uses a card item, so
			// later restores and deductions start from them.
			if (!TextUtils
					.isEmpty(recommendedService.cardServiceItemId)
					&& cardUsedNumMap
							.containsKey(recommendedService.cardServiceItemId)) {
				recommendedService.localPreNum = cardUsedNumMap
						.get(recommendedService.cardServiceItemId);
			}
		}
		// Goods rows without a maintenanceItemId are skipped. Putting a row back under its own key
		// keeps its position in the map.
		if (goodsBillMap != null && goodsBillMap.size() > 0) {
			Iterator<Map.Entry<String, GoodsBillDetail>> iterator = goodsBillMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, GoodsBillDetail> entry = iterator.next();
				GoodsBillDetail goodsBillDetail = entry.getValue();
				if (!TextUtils
						.isEmpty(goodsBillDetail.maintenanceItemId)) {
					if (cardUsedNumMap
							.containsKey(goodsBillDetail.cardGoodsId)) {
						goodsBillDetail.localPreNum = cardUsedNumMap
								.get(goodsBillDetail.cardGoodsId);
						goodsBillMap.put(
								goodsBillDetail.maintenanceItemId,
								goodsBillDetail);
					}
				}
			}
		}
	}

}
