/*
 * Shows a paged list of items waiting to be purchased and lets the user select them one by one or
 * by car brand. Items are narrowed by a car-number search, an inventory-status choice and a choice
 * between wait-purchase items and all unpicked items. Each load goes through loadPage, which
 * appends server rows to waitPurchaseList, regroups them into waitGroupsByLogo keyed by logo id
 * (or "NoLogo"), and binds or refreshes the adapter. Selection lives in selectedGroupsByLogo;
 * refreshSelectedGoods flattens it into selectedGoods and selectedCount and posts an EventBus
 * message, and buildPurchaseBill copies selectedGoods out. Any filter or search change calls init,
 * which resets paging and reloads from page zero.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.InventoryListWaitPurchaseBillAct;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.DoNotPurchaseRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillResult;
import com.jalvonex.supercarstore.model.ListWaitPurchaseBillRequest;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.PurchaseBillGroupByCarLogoDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.screen.ScreenUtils;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;
import app.task2.DoNotPurchaseTask;
import app.task2.WaitPurchaseBillTask;
import app.util3.DecimalUtils;

/**
 * Fragment - 待采购
 */
@SuppressLint("ValidFragment")
public class WaitPurchaseFragment extends BaseProgressFragment implements
		View.OnClickListener {

	public static final String TAG = WaitPurchaseFragment.class.getSimpleName();

	/**
	 * Set from getActivity() in initView and used as the Context for tasks, toasts and the
	 * inflater, so it is null until initView has run.
	 */
	private Activity activity;

	private ClearEditTextForSearch searchEditText;

	private LinearLayout statusFilterView;
	private LinearLayout purchaseFilterView;
	private TextView statusText;
	private TextView purchaseFilterText;

	/**
	 * Pull-to-refresh list put in PULL_FROM_END mode by setListener, so pulling at the bottom
	 * loads the next page.
	 */
	private PullToRefreshListView listView;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	/**
	 * Created lazily by bindListAdapter over waitPurchaseList. resetList sets it to null, so the
	 * next successful load builds a new adapter and attaches it again.
	 */
	private ViewHolderAdapter<PurchaseBillGroupByCarLogoDetail> adapter;
	private ViewHolderAdapter<State> stateAdapter;
	/**
	 * initDefaultState gives it value "0"; its getValue() is sent as inventoryFilterType on every
	 * request, and it is replaced when a row is picked in the status popup.
	 */
	private State selectedState;
	private ViewHolderAdapter<String> purchaseAdapter;
	/**
	 * Filled from LocalStore.getAclSet() during initView.
	 */
	private Set<String> excludedIds;

	// 任务
	private WaitPurchaseBillTask billTask;

	/**
	 * false for the first purchase-filter option and true for the second; sent as
	 * isQueryAllWaitPicking on each request.
	 */
	private boolean queryAllWaitPicking = false;
	//搜索文本输入的监听
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onSearchTextChanged(Editable s) {
			// 打断listview加载
			if (loading) {
				// Cancelling and clearing loading first matters because init returns without
				// loading while loading is true, so the new text would not trigger a request.
				// billTask is set whenever loading is true, since loading is only set in that
				// task's onPreExecute.
				billTask.cancel(true);
				loading = false;
			}
			onSearchChanged();
		}
	};
	/**
	 * 监听搜索清空方法
	 */
	private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			// loadPage reads the edit text directly, so searchKeyword only affects what
			// restoreSearchText puts back into the box.
			if (!TextUtils.isEmpty(searchKeyword)) {
				searchKeyword = "";
			}
			init();
		}
	};
	//listview刷新的监听
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull that arrives while a load is running is ignored; otherwise the page at the
			// current pageIndex is requested.
			if (loading) {
				return;
			} else {
				loadPage();
			}
		}
	};

	/**
	 * True from the task's onPreExecute until its onPostExecute; init and the refresh listener
	 * check it so that loads do not overlap.
	 */
	private boolean loading = false;

	/**
	 * Zero-based page counter, incremented after each successful response and reset to 0 by
	 * resetList.
	 */
	private int pageIndex = 0;

	/**
	 * With 20 rows per page, pageIndex 2 sends start 40 and max 20, asking for rows 40 to 59.
	 */
	private int pageSize = 20;

	// 按车辆品牌分组的待采购商品和已选商品
	private HashMap<String, List<PurchaseBillGroupByCarLogoDetail>> waitGroupsByLogo = new HashMap<>();
	/**
	 * Selected items per brand key, using the same keys as waitGroupsByLogo. The lists are
	 * separate ArrayLists that hold the same detail objects, so removing an entry from one map's
	 * list does not change the other. Items whose car is null never enter either map.
	 */
	private HashMap<String, List<PurchaseBillGroupByCarLogoDetail>> selectedGroupsByLogo = new HashMap<>();

	/**
	 * Every row loaded so far, in server order. It backs the adapter, and convert compares each
	 * row with the one before it to place brand headers, so the order matters.
	 */
	private List<PurchaseBillGroupByCarLogoDetail> waitPurchaseList = new ArrayList<>();

	/**
	 * Rebuilt from scratch by refreshSelectedGoods; buildPurchaseBill reads it.
	 */
	private List<MaterialGood> selectedGoods = new ArrayList<MaterialGood>();

	/**
	 * buildMaterialGoods appends one MaterialGood per row of waitPurchaseList each time it runs.
	 */
	private List<MaterialGood> allGoods = new ArrayList<MaterialGood>();

	/**
	 * Its onRefresh is called after a page with rows arrives, and when an empty page is treated as
	 * an empty list.
	 */
	private PurchaseTabFragment.OnBrandRefreshListener listCallback;

	/**
	 * onCountChanged receives the number of rows in the page just loaded, not the running total.
	 */
	private InventoryListWaitPurchaseBillAct.CountListener purchaseCallback;

	/**
	 * Number of detail entries across all selected groups as of the last refreshSelectedGoods
	 * call.
	 */
	private int selectedCount;

	/**
	 * Android lint flags fragments with non-default constructors; the class-level SuppressLint
	 * annotation silences that. The keyword is only used to prefill the search box in
	 * restoreSearchText.
	 */
	public WaitPurchaseFragment(PurchaseTabFragment.OnBrandRefreshListener listCallback, InventoryListWaitPurchaseBillAct.CountListener purchaseCallback, String searchKeyword){
		this.listCallback = listCallback;
		this.purchaseCallback = purchaseCallback;
		this.searchKeyword = searchKeyword;
	}

	/**
	 * Returns a new result holding a new list of the same MaterialGood objects. It reflects the
	 * selection as of the last refreshSelectedGoods call, not the live map.
	 */
	public InventoryAddPurchaseBillResult buildPurchaseBill() {
		InventoryAddPurchaseBillResult purchaseBillResult = new InventoryAddPurchaseBillResult();
		purchaseBillResult.materialGoods = new ArrayList<>();
		for (MaterialGood good : selectedGoods) {
			purchaseBillResult.materialGoods.add(good);
		}
		return purchaseBillResult;
	}

	public int getSelectedCount(){
		return selectedCount;
	}

	/**
	 * Builds the request for the page at pageIndex and runs it. carNumber is set only when the box
	 * has text, and the status and picking filters come from the fields. Callers check loading
	 * first, because this method does not.
	 */
	public void loadPage(){
		int start = (pageIndex) * pageSize;
		ListWaitPurchaseBillRequest request = new ListWaitPurchaseBillRequest();
		request.start = start;
		request.max = pageSize;
		// The search box text is read directly here instead of searchKeyword.
		if(!TextUtils.isEmpty(searchEditText.getEditText().getText().toString())){
			request.carNumber = searchEditText.getEditText().getText().toString();
		}

		if(selectedState != null){
			request.inventoryFilterType = selectedState.getValue();
		}
		request.isQueryAllWaitPicking = queryAllWaitPicking;
		billTask = new WaitPurchaseBillTask(activity,
				new TaskListener<ResponseResult<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>>>() {
					@Override
					public void onPreExecute() {
						emptyView.setVisibility(View.GONE);
						// The full loading view is shown only for the first page; later pages rely
						// on the pull-to-refresh indicator.
						if (pageIndex == 0) {
							loadingView.setVisibility(View.VISIBLE);
						}
						loading = true;
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>> result) {
						// Loading state is cleared before the result is inspected, so a failed or
						// empty response still unlocks further loads.
						loadingView.setVisibility(View.GONE);
						listView.onRefreshComplete();
						loading = false;
						boolean success = false;
						// This default message is used only when result is null; otherwise the
						// server's msg replaces it.
						String error = activity
								.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
						if (result != null) {
							error = result.msg;
							success = result.success;
							if (success) {
								// pageIndex advances on every success, even when the page comes
								// back empty.
								pageIndex++;
								if (result.resultObject != null) {
									String total = result.resultObject.total;
									if (result.resultObject.rows == null
											|| result.resultObject.rows.size() <= 0) {
										// An empty page counts as the end of the list when the
										// adapter already holds total rows. For example, with 20
										// rows shown and total "20", an empty next page shows the
										// toast. With no adapter, as on the first page, the empty
										// view is shown instead.
										if (adapter != null
												&& adapter.getCount() == Integer
														.valueOf(total)) {
											Toast.makeText(activity,
													"没有更多了",
													Toast.LENGTH_SHORT).show();
										} else {
											listCallback.onRefresh();
											listView.setVisibility(View.GONE);
											emptyView
													.setVisibility(View.VISIBLE);
										}
									} else {
										// New rows are appended and the group maps are rebuilt
										// over the whole list before binding, so the header check
										// marks in convert see the new groups.
										waitPurchaseList
												.addAll(result.resultObject.rows);
										purchaseCallback
												.onCountChanged(result.resultObject.rows
														.size());
										listCallback.onRefresh();
										groupByLogo();
										bindListAdapter();
									}
								} else {
									listView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						}
						// Covers both a null result and success == false: the empty view is shown
						// and the message is toasted.
						if (!success) {
							emptyView.setVisibility(View.VISIBLE);
							Toast.makeText(activity, error, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onProgressUpdate(String... values) {
					}
				});
		// The request must be set before execute, since the task sends it.
		billTask.setRequest(request);
		billTask.execute();
	}


	/**
	 * Empties the selection and posts the count event only if something was selected.
	 * refreshSelectedGoods then sets selectedCount to 0 and posts the event again.
	 */
	public void clearSelection(){
		// 事件通知，修改标题中采购单数的显示
		if(selectedGroupsByLogo.size() > 0){
			selectedGroupsByLogo.clear();
			EventMessage eventMessage = new EventMessage();
			eventMessage.setAction(" set_purchase_number");
			EventBus.getDefault().post(eventMessage);
		}
		// 计算标题显示数量的采购单数
		refreshSelectedGoods();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies every non-empty wait group into selectedGroupsByLogo as a new list, replacing any
	 * partial selection. It covers only pages loaded so far, and never items with no car, because
	 * those are not in the wait map.
	 */
	public void selectAll(){
		// 将waitGroupsByLogo的全部装载到selectedGroupsByLogo
		if(waitGroupsByLogo.size() > 0){
			Iterator iter = waitGroupsByLogo.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry)iter.next();
				if(entry != null && ((List<PurchaseBillGroupByCarLogoDetail>)(entry.getValue())).size() > 0){
					List<PurchaseBillGroupByCarLogoDetail> value = (List<PurchaseBillGroupByCarLogoDetail>)(entry.getValue());
					selectedGroupsByLogo.put((String)entry.getKey(), copyDetailList(value));
				}
			}
			// 事件通知，修改标题中采购单数的显示
			EventMessage eventMessage = new EventMessage();
			eventMessage.setAction(" set_purchase_number");
			EventBus.getDefault().post(eventMessage);
		}
		refreshSelectedGoods();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.inventory_list_wait_purchase_bill_group_by_car_logo_frag;
	}

	@Override
	protected void initView(View view) {
		// The order matters: activity and the views must exist before the listeners and the
		// default state are set, and init runs last because loadPage reads the search text and
		// selectedState.
		activity = getActivity();
		findViews(view);
		setListener();
		loadExcludedIds();
		initDefaultState();
		restoreSearchText();
		init();
	}

	/**
	 * Toggles a whole brand group. If the selected list is as long as the wait list, the group is
	 * deselected; otherwise it is set to a copy of the whole wait group. For example, with 5
	 * waiting and 2 selected, one tap selects all 5 and a second tap removes the group. The key is
	 * worked out the same way as in groupByLogo, and nothing changes when the item's car is null.
	 */
	private void toggleLogoGroupSelection(PurchaseBillGroupByCarLogoDetail carLogoGoods){
		// 根据商品所属车型中的品牌，修改选中状态
		String logoName = "NoLogo";
		if(carLogoGoods.car != null){
			if(carLogoGoods.car.modelDetail != null){
				logoName = carLogoGoods.car.modelDetail.logo != null ? carLogoGoods.car.modelDetail.logo.id : "";
			}else{
				logoName = "NoLogo";
			}

			// Only brands present in the wait map can be selected as a group.
			if(waitGroupsByLogo.containsKey(logoName)){
				List<PurchaseBillGroupByCarLogoDetail> src_list = waitGroupsByLogo.get(logoName);
				List<PurchaseBillGroupByCarLogoDetail> tar_list = copyDetailList(src_list);
				if(selectedGroupsByLogo.containsKey(logoName)){
					if(selectedGroupsByLogo.get(logoName).size() == waitGroupsByLogo.get(logoName).size()){
						selectedGroupsByLogo.remove(logoName);
					}else{
						selectedGroupsByLogo.put(logoName, tar_list);
					}
				}else{
					selectedGroupsByLogo.put(logoName, tar_list);
				}
			}
		}

		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Toggles one item inside its brand's selected list, creating the list when the brand has none
	 * yet. Items whose car is null are left unselected.
	 */
	private void toggleItemSelection(PurchaseBillGroupByCarLogoDetail carLogoGoods){
		// 根据商品所属车型中的品牌，修改选中状态
		String logoName = "NoLogo";
		if(carLogoGoods.car != null){
			if(carLogoGoods.car.modelDetail != null){
				logoName = carLogoGoods.car.modelDetail.logo != null ? carLogoGoods.car.modelDetail.logo.id : "";
			}else{
				logoName = "NoLogo";
			}

			if(selectedGroupsByLogo.containsKey(logoName)){
				List<PurchaseBillGroupByCarLogoDetail> list = selectedGroupsByLogo.get(logoName);
				boolean isExist = false;
				for(PurchaseBillGroupByCarLogoDetail detail : list){
					// Presence is tested by materialGoodsId, while removal passes the detail
					// object itself to List.remove, which matches by equals.
					if(carLogoGoods.materialGoodsId.equals(detail.materialGoodsId)){
						isExist = true;
						break;
					}
				}
				if(isExist == false){
					list.add(carLogoGoods);
				}else{
					list.remove(carLogoGoods);
				}
				selectedGroupsByLogo.put(logoName, list);
			}else{
				List<PurchaseBillGroupByCarLogoDetail> list = new ArrayList<>();
				list.add(carLogoGoods);
				selectedGroupsByLogo.put(logoName, list);
			}
		}

		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends one materialGoodsId as not needing purchase, with a progress dialog shown around the
	 * call. On success, the item is dropped from the local lists, the selection is recounted and a
	 * refresh event is posted; the list is not reloaded from the server.
	 */
	private void requestDoNotPurchase(final PurchaseBillGroupByCarLogoDetail detail) {
		DoNotPurchaseRequest doNotPurchaseRequest = new DoNotPurchaseRequest();
		doNotPurchaseRequest.materialGoodsIds = new ArrayList<>();
		doNotPurchaseRequest.materialGoodsIds.add(detail.materialGoodsId);
		DoNotPurchaseTask doNotPurchaseTask = new DoNotPurchaseTask(activity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean success = false;
				String error = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				if (result != null) {
					error = result.msg;
					success = result.success;
					if(result.success){
						// removeDetail runs before refreshSelectedGoods so that the removed item
						// is no longer counted in selectedCount or selectedGoods.
						removeDetail(detail);
						refreshSelectedGoods();
						EventMessage eventMessage = new EventMessage();
						eventMessage.setAction("refresh_inventory_manager_action");
						EventBus.getDefault().post(eventMessage);
					}
				}
				if (!success) {
					Toast.makeText(activity, error, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {}
		});
		doNotPurchaseTask.setDoNotPurchaseRequest(doNotPurchaseRequest);
		doNotPurchaseTask.execute();
	}

	/**
	 * The first call creates the adapter over waitPurchaseList and attaches it. Later calls only
	 * notify, because the adapter holds the same list object that loadPage appends to.
	 * buildMaterialGoods runs in both cases.
	 */
	private void bindListAdapter(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}else {
			adapter = new ViewHolderAdapter<PurchaseBillGroupByCarLogoDetail>(activity, waitPurchaseList, com.jalvonex.supercarstore.R.layout.inventory_list_wait_purchase_group_by_car_logo_list_item) {
				@Override
				public void convert(ViewHolder viewHolder, final PurchaseBillGroupByCarLogoDetail detail, int position) {
					TextView brandName = (TextView) viewHolder.findView(R.id.tv_model_logo_name);
					final ImageView tvCheckBrand = (ImageView) viewHolder.findView(R.id.iv_check_brand);
					LinearLayout llLogo = (LinearLayout) viewHolder.findView(R.id.ll_logo);
					LinearLayout ll_root = (LinearLayout) viewHolder.findView(R.id.ll_root);
					RemoteImageView ivThumb = (RemoteImageView) viewHolder.findView(R.id.iv_thumb);
					RemoteImageView ivNoThumb = (RemoteImageView) viewHolder.findView(R.id.iv_not_thumb);
					final ImageView ivCheck = (ImageView) viewHolder.findView(R.id.iv_check);
					ImageView ivCloudLogo = (ImageView) viewHolder.findView(R.id.iv_cloud_logo);
					TextView tvName = (TextView) viewHolder.findView(R.id.tv_goods_name);
					TextView tvNumber = (TextView) viewHolder.findView(R.id.tv_goods_number);
					ImageView ivNotPurchase = (ImageView) viewHolder.findView(R.id.iv_not_purchase);
					LinearLayout llCar = (LinearLayout)viewHolder.findView(R.id.ll_car);
					TextView tvCarNumber = (TextView)viewHolder.findView(R.id.tv_car_number);
					TextView tvCarModel = (TextView)viewHolder.findView(R.id.tv_car_model);
					TextView tvPlannedNumber = (TextView)viewHolder.findView(R.id.tv_planned_quantity_number);
					TextView tvAlarmNumber = (TextView)viewHolder.findView(R.id.tv_alarm_quantity_number);
					TextView tvInventoryNumber = (TextView)viewHolder.findView(R.id.tv_inventory_quantity_number);
					LinearLayout ll_planned = (LinearLayout) viewHolder.findView(R.id.ll_planned);
					LinearLayout ll_inventory = (LinearLayout) viewHolder.findView(R.id.ll_inventory);
					TextView tvHasBuy = (TextView) viewHolder.findView(R.id.tv_has_buy_number);
					String brandNameStr = "";
					// The car row shows only when the item has a car; the model text is blank
					// without modelDetail.
					if(detail.car != null){
						llCar.setVisibility(View.VISIBLE);
						tvCarNumber.setText(detail.car.carNumber);
						if(detail.car.modelDetail != null){
							tvCarModel.setText(detail.car.modelDetail.description);
						}else{
							tvCarModel.setText("");
						}
					}else{
						tvCarNumber.setText("");
						tvCarModel.setText("");
						llCar.setVisibility(View.GONE);
					}

					// Logo of the previous row; it stays null when that row has no car, no
					// modelDetail or no logo.
					CarLogo lastCarLogo = null;
					if(position != 0){
						if(waitPurchaseList.get(position - 1).car != null){
							if(waitPurchaseList.get(position - 1).car.modelDetail != null){
								lastCarLogo = waitPurchaseList.get(position - 1).car.modelDetail.logo;
							}
						}
					}

					// 第一项或品牌与上一项不同时显示品牌标题
					if(position == 0){
						llLogo.setVisibility(View.VISIBLE);
					}else{
						// A header is shown when both rows have logos whose ids differ. For
						// example, a previous logo id "A" and a current one "B" start a new group.
						if(position != 0 && detail.car != null && detail.car.modelDetail != null && detail.car.modelDetail.logo != null && lastCarLogo != null && !detail.car.modelDetail.logo.id.equals(lastCarLogo.id)){
							llLogo.setVisibility(View.VISIBLE);
						}else if(lastCarLogo == null && detail.car != null && detail.car.modelDetail != null && detail.car.modelDetail.logo != null){
							llLogo.setVisibility(View.VISIBLE);
						}else if(position != 0 && detail.car != null && detail.car.modelDetail != null && waitPurchaseList.get(position - 1).car != null && waitPurchaseList.get(position - 1).car.modelDetail == null){
							llLogo.setVisibility(View.VISIBLE);
						}else{
							// Otherwise the row continues the previous group, including when this
							// row has no car or no logo.
							llLogo.setVisibility(View.GONE);
						}
					}

					if(detail.car != null && detail.car.modelDetail != null && detail.car.modelDetail.logo != null){
						brandNameStr = detail.car.modelDetail.logo.name;
					}
					brandName.setText(brandNameStr);

					// Tapping the header toggles the whole brand group and then recounts the
					// selection.
					llLogo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							toggleLogoGroupSelection(detail);
							refreshSelectedGoods();
						}
					});

					if(detail.goods != null){
						// When there is a thumbnail URL, the placeholder is shown first while
						// loadUrl fetches the image; otherwise the no-thumbnail view is used.
						if(detail.goods != null && !TextUtils.isEmpty(detail.goods.thumbnail)){
							ivThumb.setVisibility(View.VISIBLE);
							ivNoThumb.setVisibility(View.GONE);
							ivThumb.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
							ivThumb.loadUrl(detail.goods.thumbnail);
						}else{
							ivNoThumb.setVisibility(View.VISIBLE);
							ivThumb.setVisibility(View.GONE);
							ivThumb.setImageResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
						}
						tvName.setText(detail.goods.goodsName);
						// The planned quantity is shown with a "×" prefix and formatted by
						// DecimalUtils.
						tvPlannedNumber.setText("×" + DecimalUtils.formatFloat(detail.num));
						if(detail.goods.alarmNum != null){
							// alarmNum is a string shown as a float, or as it came when it does not
							// parse; a null value is shown as "无".
							try {
								tvAlarmNumber.setText(DecimalUtils.formatFloat(Float.parseFloat(detail.goods.alarmNum)));
							} catch (NumberFormatException e) {
								tvAlarmNumber.setText(detail.goods.alarmNum);
							}
						}else{
							tvAlarmNumber.setText("无");
						}
						tvInventoryNumber.setText(DecimalUtils.formatFloat(detail.inventoryTotalNum));
						if(!TextUtils.isEmpty(detail.goods.goodsCode)){
							tvNumber.setText("编码：" + detail.goods.goodsCode);
						}else{
							tvNumber.setText("编码：");
						}

						// The cloud icon shows when either cloudGoodsId or cloudTagId is
						// non-empty.
						if(TextUtils.isEmpty(detail.goods.cloudGoodsId) && TextUtils.isEmpty(detail.goods.cloudTagId)){
							ivCloudLogo.setVisibility(View.GONE);
						}else{
							ivCloudLogo.setVisibility(View.VISIBLE);
						}
					} else {
						// Rows without goods get blank text and the placeholder image, and the
						// inventory block is hidden.
						ivThumb.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
						tvName.setText("");
						tvPlannedNumber.setText("");
						tvInventoryNumber.setText("");
						tvNumber.setText("编码：");
						ll_inventory.setVisibility(View.GONE);
						ivCloudLogo.setVisibility(View.GONE);
					}

					// Uses the same key rule as groupByLogo: the logo id, "" when there is a model
					// but no logo, and "NoLogo" when there is no model.
					String logoCode = "";
					if(detail.car != null){
						if(detail.car.modelDetail != null){
							logoCode = detail.car.modelDetail.logo != null ? detail.car.modelDetail.logo.id : "";
						}else{
							logoCode = "NoLogo";
						}
						// The brand box is checked only when that brand's selected list is as long
						// as its wait list.
						if(selectedGroupsByLogo.get(logoCode) != null && waitGroupsByLogo.get(logoCode) != null){
							if(selectedGroupsByLogo.get(logoCode).size() == waitGroupsByLogo.get(logoCode).size()){
								tvCheckBrand.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
							}else{
								tvCheckBrand.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
							}
						}else{
							tvCheckBrand.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
						}

						if(isItemSelected(logoCode, detail.materialGoodsId)){
							ivCheck.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
						}else{
							ivCheck.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
						}
					}else{
						// Rows without a car are never in either map, so both boxes show as
						// unchecked.
						tvCheckBrand.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
						ivCheck.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
					}

					// Tapping the row toggles this item and then recounts the selection.
					ll_root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							toggleItemSelection(detail);
							refreshSelectedGoods();
						}
					});
					// The not-purchase icon asks for confirmation before calling the server.
					ivNotPurchase.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showNotPurchaseDialog(detail);
						}
					});
				}
			};

			listView.setAdapter(adapter);
		}

		buildMaterialGoods();
	}

	/**
	 * Makes a new list that holds the same detail objects, so adding or removing entries in one
	 * map's list leaves the other map's list unchanged.
	 */
	private List<PurchaseBillGroupByCarLogoDetail> copyDetailList(List<PurchaseBillGroupByCarLogoDetail> src_list){
		List<PurchaseBillGroupByCarLogoDetail> tar_list = new ArrayList<>();
		for(PurchaseBillGroupByCarLogoDetail detail : src_list){
			tar_list.add(detail);
		}
		return tar_list;
	}

	/**
	 * Rebuilds the brand groups over the whole waitPurchaseList. Existing entries are kept, and
	 * rows whose materialGoodsId is already in their group are skipped, so earlier pages are not
	 * added twice. Rows with no car are not grouped.
	 */
	private void groupByLogo(){
		for (PurchaseBillGroupByCarLogoDetail carLogoGoods : waitPurchaseList) {
			// 根据商品所属车型中的品牌，增加到对应的分组中
			String logoName = "NoLogo";
			if(carLogoGoods.car != null){
				if(carLogoGoods.car.modelDetail != null){
					logoName = carLogoGoods.car.modelDetail.logo != null ? carLogoGoods.car.modelDetail.logo.id : "";
				}else{
					logoName = "NoLogo";
				}
				if(waitGroupsByLogo.containsKey(logoName)){
					List<PurchaseBillGroupByCarLogoDetail> list = waitGroupsByLogo.get(logoName);
					boolean isExist = false;
					for(PurchaseBillGroupByCarLogoDetail detail : list){
						// Duplicates are detected by materialGoodsId, not by object identity.
						if(detail.materialGoodsId.equals(carLogoGoods.materialGoodsId)){
							isExist = true;
							break;
						}
					}
					if(isExist == false){
						list.add(carLogoGoods);
					}
					waitGroupsByLogo.put(logoName, list);
				}else{
					List<PurchaseBillGroupByCarLogoDetail> list = new ArrayList<>();
					list.add(carLogoGoods);
					waitGroupsByLogo.put(logoName, list);
				}
			}
		}
	}

	private void loadExcludedIds(){
		excludedIds = LocalStore.getAclSet();
	}

	/**
	 * The default state uses value "0" with the same label as the first entry in the status popup.
	 */
	private void initDefaultState(){
		selectedState = new State();
		selectedState.value = "0";
		selectedState.desc = "全部库存状态";
		statusText.setText("全部库存状态");
	}

	/**
	 * Puts the constructor keyword into the box and moves the cursor to the end.
	 */
	private void restoreSearchText(){
		if(!TextUtils.isEmpty(searchKeyword)){
			searchEditText.getEditText().setText(searchKeyword);
			searchEditText.getEditText().setSelection(searchEditText
					.getEditText().length());
		}
	}

	/**
	 * Copies id, inventory, car, quantity and goods from each row into a new MaterialGood and
	 * appends it; hasPurchase is not copied here.
	 */
	private void buildMaterialGoods(){
		for (PurchaseBillGroupByCarLogoDetail item : waitPurchaseList) {
			MaterialGood good = new MaterialGood();
			good.materialGoodsId = item.materialGoodsId;
			good.inventoryTotalNum = item.inventoryTotalNum;
			good.car = item.car;
			good.num = item.num;
			good.goods = item.goods;
			allGoods.add(good);
		}
	}

	/**
	 * Reports whether any entry in the brand's selected list has the given materialGoodsId; a
	 * missing or empty list gives false.
	 */
	private boolean isItemSelected(String logoId, String materialId){
		boolean isExist = false;
		if(selectedGroupsByLogo.containsKey(logoId)){
			List<PurchaseBillGroupByCarLogoDetail> list = selectedGroupsByLogo.get(logoId);
			if(list != null && list.size() > 0){
				for(PurchaseBillGroupByCarLogoDetail detail : list){
					if(detail.materialGoodsId.equals(materialId)){
						isExist = true;
						break;
					}
				}
				return isExist;
			}else{
				return isExist;
			}
		}else{
			return isExist;
		}
	}

	// 重置请求数据
	private void resetList() {
		// Paging restarts at 0, and dropping the adapter makes the next load attach a fresh one.
		// The selection and group maps are not touched here.
		pageIndex = 0;
		adapter = null;
		waitPurchaseList.clear();
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void onSearchChanged() {
		// An empty box also clears searchKeyword; in both branches the list is reloaded from the
		// first page.
		if (TextUtils.isEmpty(searchEditText.getText().toString())) {
			if (!TextUtils.isEmpty(searchKeyword)) {
				searchKeyword = "";
			}
			init();
			return;
		}
		init();
	}

	/**
	 * 显示不需要采购的确认框
	 */
	private void showNotPurchaseDialog(final PurchaseBillGroupByCarLogoDetail detail) {
		// Confirming sends the not-purchase request for this row; cancelling does nothing.
		ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(
				getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {

			@Override
			public void onConfirm(Void... params) {
				requestDoNotPurchase(detail);
			}

			@Override
			public void onCancelClick() {
			}
		}, new Void[0]);
		confirmDialog.setMessage("不需要采购该商品?");
		confirmDialog.show();
	}

	/**
	 * 显示库存状态过滤列表
	 */
	private void showStatusPopup(View statusFilterView) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popContentView = inflater.inflate(
				com.jalvonex.supercarstore.R.layout.table_state_list, null);
		// The popup is 148 dp wide and its height wraps its content.
		int width = ScreenUtils.getInstance().dip2px(148);
		final PopupWindow pop = new PopupWindow(popContentView, width,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set because older Android versions need one for a PopupWindow
		// to close on an outside touch or on back.
		pop.setBackgroundDrawable(new BitmapDrawable());
		popContentView.measure(0, 0);
		int popupHeight = popContentView.getMeasuredHeight();
		int[] location = new int[2];
		pop.setFocusable(true);
		popContentView.setFocusableInTouchMode(true);
		// The back key closes the popup when it is showing and consumes the event.
		popContentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (pop != null && pop.isShowing()) {
						pop.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		// Any touch on the content closes the popup; returning false lets the list still handle
		// the item click.
		popContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				return false;
			}
		});
		// Each State value is what loadPage sends as inventoryFilterType when that row is picked.
		List<State> list = new ArrayList<State>();
		State type1 = new State("0", "全部库存状态");
		State type2 = new State("4", "零库存");
		State type3 = new State("2", "库存小于等于预警值");
		State type5 = new State("5", "库存大于等于预警值");
		State type3_1 = new State("6", "库存小于车单需求数");
		list.add(type1);
		list.add(type2);
		list.add(type3);
		list.add(type5);
		list.add(type3_1);

		ListView listview = (ListView) popContentView.findViewById(R.id.listView);
		// click event
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (stateAdapter == null) {
					return;
				}
				// Picking a row replaces the filter, updates the label and reloads from the first
				// page before the popup closes.
				selectedState = stateAdapter.getItem(arg2);
				statusText.setText(selectedState.getDesc());

				init();
				pop.dismiss();
			}
		});
		stateAdapter = new ViewHolderAdapter<State>(activity, list,
				com.jalvonex.supercarstore.R.layout.ori_table_list_item) {
			@Override
			public void convert(ViewHolder viewHolder, State item, int position) {
				TextView name = (TextView) viewHolder.findView(R.id.name);
				View divider = viewHolder.findView(R.id.divider);
				name.setText(item.getDesc());
				// The divider is shown only on the first row.
				if (position == 0) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
			}
		};
		listview.setAdapter(stateAdapter);
		statusFilterView.getLocationOnScreen(location);
		// The popup drops down directly under the filter bar, with no offset.
		pop.showAsDropDown(statusFilterView, 0, 0);
	}

	/**
	 * 显示采购单过滤列表
	 */
	private void showPurchaseFilterPopup(View purchaseFilterView) {
		// Builds the purchase-filter popup with the same size and close behaviour as the status
		// popup.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popContentView = inflater.inflate(
				com.jalvonex.supercarstore.R.layout.table_state_list, null);
		int width = ScreenUtils.getInstance().dip2px(148);
		final PopupWindow pop = new PopupWindow(popContentView, width,
				LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		popContentView.measure(0, 0);
		int popupHeight = popContentView.getMeasuredHeight();
		int[] location = new int[2];
		pop.setFocusable(true);
		popContentView.setFocusableInTouchMode(true);
		popContentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (pop != null && pop.isShowing()) {
						pop.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		popContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				return false;
			}
		});
		final List<String> list = new ArrayList<String>();
		list.add("仅查待采购商品");
		list.add("全部未领料商品");

		ListView listview = (ListView) popContentView.findViewById(R.id.listView);
		// click event
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (purchaseAdapter == null) {
					return;
				}

				// Row 0 requests only wait-purchase items; any other row requests all unpicked
				// items.
				if (arg2 == 0){
					queryAllWaitPicking = false;
				}else{
					queryAllWaitPicking = true;
				}
				purchaseFilterText.setText(list.get(arg2));
				// The list reloads from the first page with the new flag.
				init();
				pop.dismiss();
			}
		});
		purchaseAdapter = new ViewHolderAdapter<String>(activity, list,
				com.jalvonex.supercarstore.R.layout.ori_table_list_item) {
			@Override
			public void convert(ViewHolder viewHolder, String item, int position) {
				TextView name = (TextView) viewHolder.findView(R.id.name);
				View divider = viewHolder.findView(R.id.divider);
				name.setText(item);
				if (position == 0) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
			}
		};
		listview.setAdapter(purchaseAdapter);
		purchaseFilterView.getLocationOnScreen(location);
		pop.showAsDropDown(purchaseFilterView, 0, 0);
	}

	// 成功后，删除本地的数据
	private void removeDetail(PurchaseBillGroupByCarLogoDetail detail){
		// 从待采购分组和已选分组中删除该商品
		String logoName = "";
		// Removes the item by materialGoodsId from its wait group, its selected group and
		// waitPurchaseList, then refreshes the adapter. Rows without a car are only removed from
		// waitPurchaseList.
		if(detail.car != null){
			if(detail.car.modelDetail != null){
				logoName = detail.car.modelDetail.logo != null ? detail.car.modelDetail.logo.id : "";
			}else{
				logoName = "NoLogo";
			}
			if(waitGroupsByLogo.containsKey(logoName)){
				List<PurchaseBillGroupByCarLogoDetail> list = waitGroupsByLogo.get(logoName);
				Iterator<PurchaseBillGroupByCarLogoDetail> iterator = list.iterator();
				while(iterator.hasNext()){
					PurchaseBillGroupByCarLogoDetail tmp = iterator.next();
					if(tmp.materialGoodsId.equals(detail.materialGoodsId)){
						iterator.remove();
						break;
					}
				}
				waitGroupsByLogo.put(logoName, list);
			}
			if(selectedGroupsByLogo.containsKey(logoName)){
				List<PurchaseBillGroupByCarLogoDetail> list = selectedGroupsByLogo.get(logoName);
				Iterator<PurchaseBillGroupByCarLogoDetail> iterator = list.iterator();
				while(iterator.hasNext()){
					PurchaseBillGroupByCarLogoDetail tmp = iterator.next();
					if(tmp.materialGoodsId.equals(detail.materialGoodsId)){
						iterator.remove();
						break;
					}
				}
				selectedGroupsByLogo.put(logoName, list);
			}
		}
		if(waitPurchaseList.size() > 0){
			for (PurchaseBillGroupByCarLogoDetail item : waitPurchaseList) {
				if(item.materialGoodsId.equals(detail.materialGoodsId)){
					// The break right after remove is needed: letting the for-each loop continue
					// after the list changed would throw ConcurrentModificationException.
					waitPurchaseList.remove(item);
					break;
				}
			}
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	private void findViews(View view) {
		searchEditText = (ClearEditTextForSearch) view.findViewById(R.id.search_edittext);
		statusFilterView = (LinearLayout) view.findViewById(R.id.ll_status);
		purchaseFilterView = (LinearLayout) view.findViewById(R.id.ll_purchase);
		statusText = (TextView) view.findViewById(R.id.tv_status);
		purchaseFilterText = (TextView) view.findViewById(R.id.tv_purchase);
		loadingView = (LinearLayout) view.findViewById(R.id.ll_loading);
		emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
	}

	private void setListener() {
		searchEditText.setOnClearListener(searchClearListener);
		searchEditText.setOnSearchTextChangedListener(searchTextWatcher);
		statusFilterView.setOnClickListener(this);
		purchaseFilterView.setOnClickListener(this);
		// PULL_FROM_END makes the refresh gesture an append at the bottom of the list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
	}

	/**
	 * Rebuilds selectedGoods and selectedCount from every selected group, copying hasPurchase
	 * along with the other fields. For example, groups holding 3 and 2 items give a count of 5.
	 * The count event is posted every time.
	 */
	public void refreshSelectedGoods(){
		// 计算选中的采购商品数目
		selectedCount = 0;
		selectedGoods.clear();
		if (selectedGroupsByLogo.size() > 0) {
			Iterator iter = selectedGroupsByLogo.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (entry != null
						&& ((List<PurchaseBillGroupByCarLogoDetail>) (entry.getValue())).size() > 0) {
					for (PurchaseBillGroupByCarLogoDetail detail : (List<PurchaseBillGroupByCarLogoDetail>) (entry
							.getValue())) {
						selectedCount++;
						MaterialGood good = new MaterialGood();
						good.materialGoodsId = detail.materialGoodsId;
						good.inventoryTotalNum = detail.inventoryTotalNum;
						good.car = detail.car;
						good.num = detail.num;
						// 商品状态表示是否已经采购了
						good.hasPurchase = detail.hasPurchase;
						good.goods = detail.goods;
						selectedGoods.add(good);
					}
				}
			}
		}
		EventMessage eventMessage = new EventMessage();
		eventMessage.setAction(" set_purchase_number");
		EventBus.getDefault().post(eventMessage);
	}

	/**
	 * Set by the constructor and cleared when the search box is cleared or emptied.
	 */
	private String searchKeyword;

	/**
	 * Sets the hint and resets the list, then loads page 0 unless a load is already running. In
	 * that case the list is still cleared, and the running request's rows are later appended to
	 * the emptied list.
	 */
	public void init() {
		searchEditText.getEditText().setHint("搜索车牌");

		resetList();
		if (loading) {
			return;
		} else {
			loadPage();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the status and purchase filter bars each open their own popup anchored under
		// that bar.
		switch (v.getId()) {
			case R.id.ll_status:
				showStatusPopup(statusFilterView);
				break;
			case R.id.ll_purchase:
				showPurchaseFilterPopup(purchaseFilterView);
				break;
			default:
				break;
		}
	}
}
