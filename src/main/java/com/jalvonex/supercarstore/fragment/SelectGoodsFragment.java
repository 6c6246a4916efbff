/*
 * Shows a paged, searchable inventory list and lets the user pick goods, keeping the picks in
 * three maps. Each pick is filed under the first non-empty of its local goods id, cloud goods id
 * or cloud tag id. initView binds the views and listeners, reads the intent extras (which refill
 * the maps from a passed selection), then init loads page zero through InventoryGoodsListTask.
 * Each successful page raises pageIndex and is appended to the adapter. Row buttons add goods,
 * step counts or open a dialog chosen by the type extra. Each change goes into the matching map,
 * redraws the list and hands goodsById to the listener. buildResult flattens the three maps plus
 * services for the caller.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.InventoryNumDialog;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;
import com.jalvonex.supercarstore.view.dialog.ValidityItemDialog;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import de.greenrobot.event.EventBus;
import app.task2.InventoryGoodsListTask;
import app.task2.LastBuyerPriceTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SelectGoodsFragment extends BaseProgressFragment implements View.OnClickListener{
	private static final String TAG = SelectGoodsFragment.class.getSimpleName();
	/**
	 * The load callbacks and resetList show one of the loading, empty and content layouts at a
	 * time.
	 */
	private LinearLayout rootLayout, loadingLayout, emptyLayout, contentLayout,
			filterLayout;
	private PullToRefreshListView listView;
	private ClearEditTextForSearch searchView;
	/**
	 * Services passed in through the intent are never edited here. buildResult copies them into
	 * the result. The list is replaced only when the passed selection has at least one service.
	 */
	private List<ServiceBillDetail> services = new ArrayList<ServiceBillDetail>();
	private TextView titleText;
	private QuantityInputDialog numberDialog;
	private PriceCountDialog editDialog;
	/**
	 * Holds the most recent load so that clearing or typing can cancel it while loading is set.
	 * Each loadInventory call replaces it.
	 */
	private InventoryGoodsListTask inventoryTask;
	private SelectGoodsOrServicesResult selectedResult;
	private ViewHolderAdapter adapter;
	/**
	 * Filters sent with each request and handed to the filter screen. buildRequest creates it when
	 * it is null and always overwrites its goodsName with the search text.
	 */
	private CommonFilterSelectGoodsInfo filterInfo;
	/**
	 * Number of pages loaded successfully. buildRequest turns it into the offset with a page size
	 * of 10. onPostExecute raises it on each successful reply, even an empty one, and resetList
	 * sets it back to 0.
	 */
	private int pageIndex = 0;
	/**
	 * Comes from the showEdit extra and defaults to true. When it is false, selected rows never
	 * show the button that opens the edit dialogs.
	 */
	private boolean showEdit;
	private String cardId;
	private String carId;
	private OnSelectedGoodsListener listener;
	private ValidityItemDialog goodsDialog;
	/**
	 * decreaseNum drops an entry once its count would reach minNum (0). increaseNum refuses any
	 * count above maxNum (10000).
	 */
	private int minNum = 0, maxNum = 10000;
	private Activity activity;
	/**
	 * Intent extra, default 0, that picks the row behaviour. With 4, tapping a row posts an event.
	 * With 7 and 8, rows use the validity dialog and adding sets a time span. With 5, the count
	 * dialog opens. Any other value queries the last buying price and opens the price dialog.
	 */
	private int type;
	/**
	 * Set in onPreExecute and cleared in onPostExecute. While it is set, pull-to-load is ignored,
	 * and clearing or typing cancels the task first.
	 */
	private boolean loading = false;
	// 配件
	private Map<String, GoodsBillDetail> goodsById = new HashMap<String, GoodsBillDetail>();
	/**
	 * Filled together with goodsById. loadSelectedGoods and the add button each place an entry in
	 * one map only, checking goodsId, then cloudGoodsId, then cloudTagId. Row rendering, the
	 * update methods and decreaseNum look entries up in that same order.
	 */
	private Map<String, GoodsBillDetail> goodsByCloudId = new HashMap<String, GoodsBillDetail>();
	private Map<String, GoodsBillDetail> goodsByTagId = new HashMap<String, GoodsBillDetail>();
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			// A running load is cancelled before init starts a new page-zero load with the cleared
			// text.
			if (loading)
			{
				inventoryTask.cancel(true);
				loading = false;
			}
			init();
		}
	};
	private ClearEditTextForSearch.OnSearchTextChangedListener textChangeListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

		@Override
		public void onTextChanged(Editable s) {
			// Every text change cancels a running load and restarts the list from page zero with
			// the current text.
			if (loading)
			{
				inventoryTask.cancel(true);
				loading = false;
			}
		
			SelectGoodsFragment.this.onSearchTextChanged();
			
		}
	};
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

	
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// pageIndex only rises when a reply arrives, so a second load started now would ask
			// for the same offset again. The pull is therefore dropped while a load is running.
			if (loading)
			{
				return;
			}
			loadInventory();
		
		}

	};

	@Override
	protected void initView(View v) {
		// The order matters. findViews must run before setListener and readIntentExtras, because
		// both use searchView. readIntentExtras must run before init, so that cardId and the
		// passed selection are in place for the first request and for row rendering.
		activity = getActivity();
		findViews(v);
		setListener();
		readIntentExtras();
		init();

	}

	private void readIntentExtras() {
		// Missing extras fall back to showEdit true and type 0. cardId and carId stay null, which
		// buildRequest and queryLastBuyerPrice handle by leaving them unset or null.
		showEdit = activity.getIntent().getBooleanExtra("showEdit", true);
		cardId = activity.getIntent().getStringExtra("cardId");
		carId = activity.getIntent().getStringExtra("carId");
		type = activity.getIntent().getIntExtra("type", 0);
		selectedResult = (SelectGoodsOrServicesResult) activity.getIntent()
				.getSerializableExtra("SelectGoodsOrServicesResult");
		// The maps are emptied here and filled again from the intent's selection.
		goodsById.clear();
		goodsByCloudId.clear();
		goodsByTagId.clear();
		// When no selection is passed, the three maps stay empty, so every row starts unselected.
		if (selectedResult != null) {
			loadSelectedGoods();
		}
		searchView.getEditText().setHint("搜索商品名称");
	}

	private void setListener() {
		searchView.setOnClearListener(clearListener);
		searchView.setOnSearchTextChangedListener(textChangeListener);
		emptyLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		// Only pulling up from the bottom fires the refresh listener, which works as "load next
		// page". Reloading from the top goes through init.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
	}
	
	
	private void findViews(View v) {
		rootLayout = (LinearLayout)v.findViewById(R.id.ll_root);
		searchView = (ClearEditTextForSearch) v.findViewById(R.id.et_search);
		loadingLayout = (LinearLayout) v.findViewById(R.id.ll_loading);
		emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
		contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
		filterLayout = (LinearLayout) v.findViewById(R.id.ll_filter);
		titleText = (TextView)v.findViewById(R.id.tv_title);
		listView = (PullToRefreshListView) v.findViewById(R.id.lv_goods);
	}

	

	@Override
	protected int getContentView() {
		return R.layout.fragment_select_goods_list;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The empty view doubles as a retry button that restarts from page zero.
		if (id == R.id.ll_empty) {
			init();
			
		} else if (id == R.id.ll_filter) {
			// Opens the filter screen with the current filterInfo, whose goodsName buildRequest
			// keeps equal to the search text.
			ActivityNavigator.openCommonFilterSelectGoods(activity, "0", filterInfo, true, false);
		}
	}

	private void init() {
		// Always starts again from page zero with the current search text and filters.
		resetList();
		loadInventory();
	}

	private void resetList() {
		pageIndex = 0;
		// Dropping the adapter makes the next setAdapterData build a fresh one, so the new first
		// page replaces the old rows instead of being appended to them.
		adapter = null;
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	private void loadSelectedGoods() {
		// Each passed goods entry goes into the first map whose id is non-empty. An entry with all
		// three ids empty is not kept.
		if (selectedResult.goods != null && selectedResult.goods.size() > 0) {
			for (GoodsBillDetail goodsBillDetail : selectedResult.goods) {
				if (!TextUtils.isEmpty(goodsBillDetail.goodsId)) {
					goodsById.put(goodsBillDetail.goodsId, goodsBillDetail);
				} else if (!TextUtils.isEmpty(goodsBillDetail.cloudGoodsId)) {
					goodsByCloudId.put(goodsBillDetail.cloudGoodsId,
							goodsBillDetail);
				} else if (!TextUtils.isEmpty(goodsBillDetail.cloudTagId)) {
					goodsByTagId.put(goodsBillDetail.cloudTagId,
							goodsBillDetail);
				}
			}
		}
		if (selectedResult.services != null && selectedResult.services.size() > 0) {
			services = selectedResult.services;
		}
		// When called from readIntentExtras during initView, the adapter has not been created yet,
		// so only the maps change.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void onSearchTextChanged() {	
		// Both branches reload, so any edit, including one that leaves the box empty, restarts the
		// list from page zero.
		if (TextUtils.isEmpty(searchView.getInputText())) {
			init();
		} else {
			{
				init();
			}
		}
	}

	private void loadInventory() {

		// A new task is built for every call. Its callbacks use pageIndex to tell a first load
		// from a later page.
		inventoryTask = new InventoryGoodsListTask(activity,
				new TaskListener<ResponseResult<CommonRowsResult<InventoryGoodsItem>>>() {

					@Override
					public void onPreExecute() {
						// The full-screen loading view is shown only for the first page. Later
						// pages show only the pull footer, which onRefreshComplete closes.
						if (pageIndex == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						emptyLayout.setVisibility(View.GONE);
						loading = true;
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<InventoryGoodsItem>> result) {
						loadingLayout.setVisibility(View.GONE);
						listView.onRefreshComplete();
						loading = false;
						boolean success = false;
						// The server-error text is used only when there is no reply at all.
						// Otherwise the reply's own message is shown on failure.
						String msg = activity
								.getString(R.string.server_error);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								// success
								pageIndex++;
								// total is only checked for null here, never compared with the row
								// count.
								String total = result.resultObject != null ? result.resultObject.total : null;
								// For example, with 20 rows shown (pageIndex 2), a pull sends
								// start 20. An empty reply with a total shows "没有更多了" and raises
								// pageIndex to 3, so the next pull asks for start 30.
								if (result.resultObject == null
										|| result.resultObject.rows.size() <= 0) {
									// An empty page counts as the end of the list when rows are
									// already shown, and shows "没有更多了". Any other empty reply
									// switches to the empty view.
									if (adapter != null && total != null && adapter.getCount() > 0) {
												Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
									} else {
										contentLayout.setVisibility(View.GONE);
										emptyLayout
												.setVisibility(View.VISIBLE);
									}
								} else {
									contentLayout.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									setAdapterData(result.resultObject.rows);
								}
							}
						}
						// A failure on the first page leaves the empty view as a retry target. On
						// later pages the rows already shown stay, and only the toast appears.
						if (!success) {
							// fail
							if (pageIndex == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
							}
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
		InventoryRequest request = buildRequest();
		inventoryTask.setRequest(request);
		inventoryTask.execute();
	}
	private InventoryRequest buildRequest() {
		// The search text is read from the box at the moment of the request, so a page always uses
		// the text that is current when it is requested.
		String goodsName = searchView.getEditText().getText().toString();
		InventoryRequest request = new InventoryRequest();
		// Highlighted replies wrap matches in font tags. The row binding turns names and codes
		// containing "</font>" into spans.
		request.needHighlight=true;
		// For example, pageIndex 3 gives start 30 and max 10, which is rows 30 to 39 of the
		// result.
		request.start = pageIndex * 10;
		request.max = 10;
		if (!TextUtils.isEmpty(cardId)) {
			request.cardId = cardId;
		}
		// When filters exist, their code, car type, category and inventory filter type are sent,
		// but the search box text replaces the filter's goodsName.
		if (filterInfo != null) {
			filterInfo.goodsName = goodsName;
			request.goodsName = goodsName;
			request.goodsCode = filterInfo.goodsCode;
			request.matchCarType = filterInfo.matchCarType;
			request.categoryId = filterInfo.categoryId;
			request.inventoryFilterType = filterInfo.inventoryFilterType;
		} else {
			// When no filter has been set yet, one is created that holds only the search text, so
			// the filter screen opens with it.
			filterInfo = new CommonFilterSelectGoodsInfo();
			filterInfo.goodsName = goodsName;
			request.goodsName = goodsName;
		}
		return request;
	}

	private void setAdapterData(List<InventoryGoodsItem> data) {
		// The first page creates the adapter, and later pages are appended to it. The passed
		// selection is applied once, when the extras are read.
		if (adapter != null) {
			adapter.addItems(data);
		} else {
			// The first page's list seeds the new adapter. Later pages reach addItems above.
			adapter = new ViewHolderAdapter<InventoryGoodsItem>(activity, data,
					R.layout.select_accessory_item2) {

				@Override
				public void convert(ViewHolder holder,
						final InventoryGoodsItem item, int position) {
					LinearLayout itemLayout = (LinearLayout) holder
							.findView(R.id.ll_item);
					ImageView membericon = (ImageView) holder
							.findView(R.id.iv_memberprice);

					ImageView yunicon = (ImageView) holder
							.findView(R.id.iv_yun);
					TextView nameText = (TextView) holder
							.findView(R.id.tv_item_name);
					final TextView codeText = (TextView) holder
							.findView(R.id.tv_item_code);
					TextView amountText = (TextView) holder.findView(R.id.tv_item_amount);
					final TextView referencePriceText = (TextView) holder
							.findView(R.id.tv_item_price);
					TextView carTypeText = (TextView) holder.findView(R.id.tv_carcknum);
					final ImageView addBtn = (ImageView) holder
							.findView(R.id.btn_add_accessory);
					final ImageView selectedBtn = (ImageView) holder
							.findView(R.id.btn_selected);
					final LinearLayout controlLayout = (LinearLayout) holder
							.findView(R.id.ll_control);
					final ImageView minusBtn = (ImageView) holder
							.findView(R.id.btn_minus);
					final TextView numText = (TextView) holder
							.findView(R.id.tv_num);
					ImageView plusBtn = (ImageView) holder
							.findView(R.id.btn_plus);
					final TextView priceText = (TextView) holder
							.findView(R.id.tv_price);
					TextView typeText = (TextView) holder.findView(R.id.tv_type);
					LinearLayout llgoods=(LinearLayout) holder
							.findView(R.id.ll_goods);
					if (item != null&&item.goods!=null) {
						// Names and codes that carry highlight markup are shown as spans. If the
						// span conversion returns null, the text is not set.
						if (!TextUtils.isEmpty(item.goods.goodsName)&&item.goods.goodsName
								.contains("</font>")) {

							SpannableString s = TextFormatUtils
									.toSpannable(item.goods.goodsName);
							if (s != null)
								nameText.setText(s);
						} else {
							nameText.setText(item.goods.goodsName);
						}
						if (!TextUtils.isEmpty(item.goods.goodsCode)&&item.goods.goodsCode
								.contains("</font>")) {
							SpannableString s = TextFormatUtils
									.toSpannable(item.goods.goodsCode);
							if (s != null)
								codeText.setText(s);
						} else {
							codeText.setText(item.goods.goodsCode);
						}
						carTypeText.setText(item.goods.matchCarType);
						// The cloud icon marks goods that have a cloud goods or tag id but no
						// local goods id.
						if ((!TextUtils.isEmpty(item.goods.cloudGoodsId) || !TextUtils
								.isEmpty(item.goods.cloudTagId))
								&& TextUtils.isEmpty(item.goods.goodsId)) {
							yunicon.setVisibility(View.VISIBLE);
						} else {
							yunicon.setVisibility(View.GONE);
						}

						// The reference price is parsed as a float and formatted, and shows as ¥0
						// when it is empty.
						if (!TextUtils.isEmpty(item.goods.referencePrice)) {
							referencePriceText.setText("¥"
									+ DecimalUtils.formatPrice(Float
											.parseFloat(item.goods.referencePrice)));
						} else {
							referencePriceText.setText("¥" + "0");
						}

					} else {
						nameText.setText("");
						codeText.setText("");
						carTypeText.setText("");
						referencePriceText.setText("¥" + "0");
						priceText.setText("0");
						yunicon.setVisibility(View.GONE);
					}

					// The stock count is shown from inventoryTotalNum, whether or not the goods
					// are selected.
					amountText.setText(DecimalUtils.formatNum(Float.valueOf(item.inventoryTotalNum)));
					// The member-price icon appears when member pricing gives either a positive
					// discount or a non-empty price.
					if (item.memberPriceInfo != null) {
						if (item.memberPriceInfo.discount > 0
								|| !TextUtils
										.isEmpty(item.memberPriceInfo.price)) {
							membericon.setVisibility(View.VISIBLE);
						} else {
							membericon.setVisibility(View.GONE);
						}
					} else {
						membericon.setVisibility(View.GONE);
					}
					// With type 4, rows are not selected here. Tapping a row posts its goods on
					// the EventBus under "card_sort_add_item_action" and shows the goods' own
					// price.
					if (type == 4) {
						priceText.setText(item.goods.price);
						addBtn.setVisibility(View.GONE);
						itemLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								EventMessage event = new EventMessage();
								event.setAction("card_sort_add_item_action");
								event.putObject("GoodsBillDetail", item.goods);
								EventBus.getDefault().post(event);
							}
						});

					} else {
						// For the other types, the row itself has no click action, and only its
						// buttons react.
						itemLayout.setOnClickListener(null);
						// A selected row shows the count and price of its map entry, not of the
						// list item. Lookup follows the goodsId, cloud goods id, cloud tag id
						// order.
						if (goodsById != null&&goodsById.containsKey(item.goods.goodsId)) {
							addBtn.setVisibility(View.GONE);
							if (showEdit) {
								selectedBtn.setVisibility(View.VISIBLE);
								selectedBtn.setEnabled(true);
							}
							controlLayout.setVisibility(View.VISIBLE);
							GoodsBillDetail goodsBillDetail = goodsById
									.get(item.goods.goodsId);
							numText.setText(DecimalUtils.formatNum(
									Float.valueOf(goodsBillDetail.num)));
							if (!TextUtils.isEmpty(goodsBillDetail.price)) {
								priceText.setText(DecimalUtils.formatPrice(
										Float.parseFloat(goodsBillDetail.price)));
							} else {
								priceText.setText("0");
							}
						} else if (goodsByCloudId != null&&goodsByCloudId.containsKey(item.goods.cloudGoodsId)) {
							addBtn.setVisibility(View.GONE);
							if (showEdit) {
								selectedBtn.setVisibility(View.VISIBLE);
								selectedBtn.setEnabled(true);
							}
							controlLayout.setVisibility(View.VISIBLE);
							GoodsBillDetail goodsBillDetail = goodsByCloudId
									.get(item.goods.cloudGoodsId);
							numText.setText(DecimalUtils.formatNum(
									Float.valueOf(goodsBillDetail.num)));
							if (!TextUtils.isEmpty(goodsBillDetail.price)) {
								priceText.setText(DecimalUtils.formatPrice(
										Float.parseFloat(goodsBillDetail.price)));
							} else {
								priceText.setText("0");
							}
						} else if (goodsByTagId != null&&goodsByTagId.containsKey(item.goods.cloudTagId)) {
							addBtn.setVisibility(View.GONE);
							if (showEdit) {
								selectedBtn.setVisibility(View.VISIBLE);
								selectedBtn.setEnabled(true);
							}
							controlLayout.setVisibility(View.VISIBLE);
							GoodsBillDetail goodsBillDetail = goodsByTagId
									.get(item.goods.cloudTagId);
							numText.setText(DecimalUtils.formatNum(
									Float.valueOf(goodsBillDetail.num)));
							if (!TextUtils.isEmpty(goodsBillDetail.price)) {
								priceText.setText(DecimalUtils.formatPrice(
										Float.parseFloat(goodsBillDetail.price)));
							} else {
								priceText.setText("0");
							}
						} else {
							addBtn.setVisibility(View.VISIBLE);
							// INVISIBLE rather than GONE keeps the button's space, so selected and
							// unselected rows line up.
							selectedBtn.setVisibility(View.INVISIBLE);
							selectedBtn.setEnabled(false);
							controlLayout.setVisibility(View.GONE);
							// The add button reads this "1" as the starting quantity of a new
							// pick.
							numText.setText("1");
							if (!TextUtils.isEmpty(item.goods.price)) {
								priceText.setText(DecimalUtils.formatPrice(
										Float.parseFloat(item.goods.price)));
							} else {
								priceText.setText("0");
							}
						}

					}
					// 展示商品详情框
					selectedBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SoftKeyboardUtils.hideKeyboard(searchView.getEditText(),
									activity);
							// With types 7 and 8 the validity dialog opens. With type 5 the count
							// dialog opens. Any other type first asks the server for the last
							// buying price.
							if (type == 7
									|| type == 8) {
								showGoodsDetailDialog(item.goods);
							} else if (type == 5) {
								showCountDialog(item.goods);
							} else {
								// 查询上次进价后显示价格编辑框
								final String price = priceText.getText()
										.toString();
								// The count and price are taken as shown on the row, so the price
								// dialog opens with the selection's current values.
								final float num = Float.parseFloat(numText
										.getText().toString());
								final GoodsBillDetail goodsBillDetail = item.goods;
								queryLastBuyerPrice(goodsBillDetail,
										goodsBillDetail.type,
										goodsBillDetail.memberPrice,
										goodsBillDetail.discount, price, num);
							}
						}
					});
					// 添加商品
					addBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							float num = Float.parseFloat(numText.getText()
									.toString());
							// Member pricing is copied onto the goods so that it travels with the
							// selection into buildResult and the price dialog.
							if (item.memberPriceInfo != null) {
								item.goods.cardId = item.memberPriceInfo.cardId;
								item.goods.memberPrice = item.memberPriceInfo.price;
								item.goods.discount = item.memberPriceInfo.discount;
								item.goods.type = item.memberPriceInfo.type;
							}
							item.goods.num = num;
							item.goods.isNumCountless = false;
							// Type 7 picks start with a forever time span, and type 8 picks start
							// with a non-forever one. Other types leave the time span as it is.
							if (type == 7) {
								item.goods.timeSpan = DateUtils
										.foreverTimeSpan();
							} else if (type == 8) {
								item.goods.timeSpan = DateUtils
										.nonForeverTimeSpan();
							}
							// The map stores item.goods itself, so later count or price changes
							// made through the maps change this same object.
							if (!TextUtils.isEmpty(item.goods.goodsId)) {
								goodsById.put(item.goods.goodsId, item.goods);
							} else if (!TextUtils
									.isEmpty(item.goods.cloudGoodsId)) {
								goodsByCloudId.put(item.goods.cloudGoodsId,
										item.goods);
							} else if (!TextUtils.isEmpty(item.goods.cloudTagId)) {
								goodsByTagId.put(item.goods.cloudTagId,
										item.goods);
							}
							// Redrawing turns the row into its selected form, with the +/-
							// controls and the count taken from the map.
							adapter.notifyDataSetChanged();
							notifyChanged();
						}
					});

					minusBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GoodsBillDetail goodsBillDetail = item.goods;
							// The row's TextView is passed along so the new count shows at once,
							// before the list redraws.
							decreaseNum(goodsBillDetail.goodsId,
									goodsBillDetail.cloudGoodsId,
									goodsBillDetail.cloudTagId, numText);
						}
					});
					plusBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GoodsBillDetail goodsBillDetail = item.goods;
							increaseNum(goodsBillDetail.goodsId,
									goodsBillDetail.cloudGoodsId,
									goodsBillDetail.cloudTagId, numText);
						}
					});
					numText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SoftKeyboardUtils.hideKeyboard(searchView.getEditText(),
									activity);
							// The quantity dialog opens with the count currently shown on the row.
							final float num = Float.parseFloat(numText.getText()
									.toString());
							GoodsBillDetail goodsBillDetail = item.goods;
							showNumberDialog(goodsBillDetail.goodsId,
									goodsBillDetail.cloudGoodsId,
									goodsBillDetail.cloudTagId, num);
						}
					});
				}
			};
			listView.setAdapter(adapter);
		}

	}

	/**
	 * The type parameter is the goods' own type, which the add button copies from memberPriceInfo.
	 * It hides the fragment's type field inside this method.
	 */
	private void queryLastBuyerPrice(final com.jalvonex.supercarstore.model.GoodsBillDetail goodsBillDetail, final String type, final String memberPrice, final float discount, final String price, final float num) {
		QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
		request.itemId = goodsBillDetail.goodsId;
		// The request asks about a goods item (item type "0") by its local goods id and the car
		// from the intent.
		request.itemType = "0";
		request.carId = carId;
		LastBuyerPriceTask lastBuyerPriceTask = new LastBuyerPriceTask(activity, new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<QueryLastBuyerPriceResult> result) {
				dismissProgressDialog();
				String msg = activity.getString(R.string.server_error);
				// Without a reply, a toast is shown and the dialog still opens, but with no last
				// buying price, no member price and a discount of 0.
				if (result == null) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					showPriceEditDialog(goodsBillDetail.goodsId, goodsBillDetail.cloudGoodsId, goodsBillDetail.cloudTagId, type, "", "", 0, price, num);
				}
				if (result != null) {
					boolean success = false;
					if (result.success) {
						success = true;
						if (result.resultObject != null) {
							QueryLastBuyerPriceResult obj = result.resultObject;
							if (obj != null) {
								// When the reply carries an item, its last buying price is stored
								// on the goods and shown together with the member price and
								// discount.
								if (obj.item != null) {
									String lastBuyerPrice = obj.item.lastBuyerPrice;
									goodsBillDetail.lastBuyerPrice = lastBuyerPrice;
									showPriceEditDialog(goodsBillDetail.goodsId, goodsBillDetail.cloudGoodsId, goodsBillDetail.cloudTagId, type, lastBuyerPrice, memberPrice, discount, price, num);
								} else {
									showPriceEditDialog(goodsBillDetail.goodsId, goodsBillDetail.cloudGoodsId, goodsBillDetail.cloudTagId, type, "", memberPrice, discount, price, num);
								}
							}
						}
					}
					// When the reply is not successful, the dialog opens with no last price and no
					// member pricing, as for a missing reply.
					if (!success) {
						showPriceEditDialog(goodsBillDetail.goodsId, goodsBillDetail.cloudGoodsId, goodsBillDetail.cloudTagId, type, "", "", 0, price, num);
					}
				}
			}
		});
		lastBuyerPriceTask.setRequest(request);
		lastBuyerPriceTask.execute();
	}

	private void decreaseNum(String goodsId, String cloudGoodsId,
			String cloudTagId, TextView numText) {
		// For example, a shown count of 1 gives 0, which equals minNum, so the entry is removed
		// and the row goes back to the add button. A count of 3 gives 2, which is written back.
		// Only a shown count below 1, such as 0.5, reaches the "不能再减少了" toast.
		float num = Float.parseFloat(numText.getText().toString()) - 1;

		if (num == minNum) {
			if (!TextUtils.isEmpty(goodsId)) {
				goodsById.remove(goodsId);
			} else if (!TextUtils.isEmpty(cloudGoodsId)) {
				goodsByCloudId.remove(cloudGoodsId);
			} else if (!TextUtils.isEmpty(cloudTagId)) {
				goodsByTagId.remove(cloudTagId);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			notifyChanged();
		} else if (num < minNum) {
			Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
		} else {
			// The text is set to the raw float, such as "2.0". The redraw that updateGoodsNum
			// triggers then shows the formatted count from the map.
			numText.setText(num + "");
			// 更新选择集合中的数量
			updateGoodsNum(goodsId, cloudGoodsId, cloudTagId, num);
		}

	}

	private void increaseNum(String goodsId, String cloudGoodsId,
			String cloudTagId, TextView numText) {
		// For example, 9999 becomes 10000 and is accepted, while 10000 would become 10001, which
		// is over maxNum and only shows the toast.
		float num = Float.parseFloat(numText.getText().toString()) + 1;

		if (num > maxNum) {
			Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
		} else {
			numText.setText(num + "");
			// 更新选择集合中的数量
			updateGoodsNum(goodsId, cloudGoodsId, cloudTagId, num);
		}

	}

	private void showGoodsDetailDialog(final GoodsBillDetail goods) {
		// The dialog is prefilled from the selected entry's count, unlimited flag and time span
		// only when the goods is already selected. Otherwise it shows just the name.
		GoodsBillDetail selectedGoods = null;
		if (!TextUtils.isEmpty(goods.goodsId)) {
			if (goodsById!=null&&goodsById.containsKey(goods.goodsId)) {
				selectedGoods = goodsById.get(goods.goodsId);
			}
			
		} else if (!TextUtils.isEmpty(goods.cloudGoodsId)) {
			if (goodsByCloudId!=null&&goodsByCloudId.containsKey(goods.cloudGoodsId)) {
				selectedGoods = goodsByCloudId.get(goods.cloudGoodsId);
			}
		} else if (!TextUtils.isEmpty(goods.cloudTagId)) {
			if (goodsByTagId!=null&&goodsByTagId.containsKey(goods.cloudTagId)) {
				selectedGoods = goodsByTagId.get(goods.cloudTagId);
			}
		}
		// Confirming writes the count, unlimited flag and time span through updateGoodsDetail,
		// which changes only an entry already in a map. The dialog is kept in a field so that its
		// own callbacks can dismiss it.
		goodsDialog = new ValidityItemDialog(activity, type, new ValidityItemDialog.ItemDialogListener() {
			
			@Override
			public void onConfirm(ValidityItemDialog.ItemResult result) {
				updateGoodsDetail(goods.goodsId, goods.cloudGoodsId, goods.cloudTagId, result.count, result.countUnlimited, result.timeSpan);
				goodsDialog.dismiss();
			}
			
			@Override
			public void onCancelClick() {
				goodsDialog.dismiss();				
			}
		});
		if (selectedGoods != null) {
			goodsDialog.setNote(selectedGoods.goodsName);
			goodsDialog.setCount(selectedGoods.num);
			goodsDialog.setCountUnlimited(selectedGoods.isNumCountless);
			goodsDialog.bindTimeSpan(selectedGoods.timeSpan);
		} else {
			goodsDialog.setNote(goods.goodsName);
		}
		
		goodsDialog.show();
	
	}

	private void showCountDialog(final GoodsBillDetail goods) {
		// The selected entry is looked up with the usual id order, so the dialog can start from
		// its current values.
		GoodsBillDetail selectedGoods = null;
		if (!TextUtils.isEmpty(goods.goodsId)) {
			if (goodsById!=null&&goodsById.containsKey(goods.goodsId)) {
				selectedGoods = goodsById.get(goods.goodsId);
			}
			
		} else if (!TextUtils.isEmpty(goods.cloudGoodsId)) {
			if (goodsByCloudId!=null&&goodsByCloudId.containsKey(goods.cloudGoodsId)) {
				selectedGoods = goodsByCloudId.get(goods.cloudGoodsId);
			}
		} else if (!TextUtils.isEmpty(goods.cloudTagId)) {
			if (goodsByTagId!=null&&goodsByTagId.containsKey(goods.cloudTagId)) {
				selectedGoods = goodsByTagId.get(goods.cloudTagId);
			}
		}
		final InventoryNumDialog dialog = new InventoryNumDialog(activity);
		// A selected entry fills in its count and unlimited flag. Otherwise the dialog starts at 1
		// with the goods' own unlimited flag.
		if (selectedGoods != null) {
			dialog.setRemain(selectedGoods.num,selectedGoods.isNumCountless);
		} else {
			dialog.setRemain(1.0f,goods.isNumCountless);
		}

		dialog.setListener2(new InventoryNumDialog.OnInventoryNumListener() {
			
			@Override
			public void onConfirm(float num,boolean isNumCountless) {
				// Confirming changes only an entry that is already selected. For unselected goods,
				// the values are not stored.
				updateGoodsNumAndCountless(goods.goodsId, goods.cloudGoodsId, goods.cloudTagId, num,isNumCountless);
				dialog.dismiss();
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void showNumberDialog(final String goodsId,
			final String cloudGoodsId, final String cloudTagId, float num) {
		// A new dialog is built on every tap and kept in the field so its callbacks can dismiss
		// it.
		numberDialog = new QuantityInputDialog(activity,
				new QuantityInputDialog.InventoryNumCallback() {

					@Override
					public void onConfirm(float num) {

						updateGoodsNum(goodsId, cloudGoodsId, cloudTagId, num);
						numberDialog.dismiss();
					}

					@Override
					public void onCancelClick() {
						numberDialog.dismiss();
					}
				});
		numberDialog.setCount(num);
		numberDialog.show();
	}

	private void showPriceEditDialog(final String goodsId,
			final String cloudGoodsId, final String cloudTagId,final String type,String lastBuyerPrice,String memberPrice,float discount,final String price, float num) {
		editDialog = new PriceCountDialog(activity,
				new PriceCountDialog.PriceCountCallback() {

					@Override
					public void onConfirm(String price,float num) {
						
						updateGoodsPrice(goodsId, cloudGoodsId, cloudTagId,
								price,num);
						editDialog.dismiss();
					}

					@Override
					public void onCancelClick() {
						editDialog.dismiss();
					}
				});
		// setDetail receives the row's current price and count along with the type, last buying
		// price, member price and discount passed in.
		editDialog.setLimitVisible(true);
		editDialog.setDetail(price, type, lastBuyerPrice, memberPrice, discount,"", num);
		editDialog.show();

	}

	private void updateGoodsPrice(String goodsId, String cloudGoodsId,
			String cloudTagId, String price,float num) {
		// Only an existing entry, found with the usual id order, gets the new price and count. The
		// list is still redrawn and the listener still called when nothing matched.
		if (!TextUtils.isEmpty(goodsId)) {
			if (goodsById != null&&goodsById.containsKey(goodsId)) {
				goodsById.get(goodsId).price = price;
				goodsById.get(goodsId).num = num;
			}
		} else if (!TextUtils.isEmpty(cloudGoodsId)) {
			if (goodsByCloudId != null&&goodsByCloudId.containsKey(cloudGoodsId)) {
				goodsByCloudId.get(cloudGoodsId).price = price;
				goodsByCloudId.get(cloudGoodsId).num = num;
			}
		} else if (!TextUtils.isEmpty(cloudTagId)) {
			if (goodsByTagId != null&&goodsByTagId.containsKey(cloudTagId)) {
				goodsByTagId.get(cloudTagId).price = price;
				goodsByTagId.get(cloudTagId).num = num;
			}
		}
		adapter.notifyDataSetChanged();
		notifyChanged();
	}

	private void updateGoodsNum(String goodsId, String cloudGoodsId,
			String cloudTagId, float num) {
		// Changes only the count of an existing entry, found with the usual id order. It is shared
		// by the +/- buttons and the quantity dialog.
		if (!TextUtils.isEmpty(goodsId)) {
			if (goodsById != null&&goodsById.containsKey(goodsId)) {
				goodsById.get(goodsId).num = num;
			}
		} else if (!TextUtils.isEmpty(cloudGoodsId)) {
			if (goodsByCloudId != null&&goodsByCloudId.containsKey(cloudGoodsId)) {
				goodsByCloudId.get(cloudGoodsId).num = num;
			}
		} else if (!TextUtils.isEmpty(cloudTagId)) {
			if (goodsByTagId != null&&goodsByTagId.containsKey(cloudTagId)) {
				goodsByTagId.get(cloudTagId).num = num;
			}
		}
		adapter.notifyDataSetChanged();
		notifyChanged();
	}
	private void updateGoodsDetail(String goodsId, String cloudGoodsId,
			String cloudTagId, float num,boolean isNumCountless,TimeSpan timeSpan) {
		// Used by the validity dialog. It replaces the count, unlimited flag and time span of an
		// existing entry together.
		if (!TextUtils.isEmpty(goodsId)) {
			if (goodsById != null&&goodsById.containsKey(goodsId)) {
				goodsById.get(goodsId).num = num;
				goodsById.get(goodsId).isNumCountless = isNumCountless;
				goodsById.get(goodsId).timeSpan = timeSpan;
			}
		} else if (!TextUtils.isEmpty(cloudGoodsId)) {
			if (goodsByCloudId != null&&goodsByCloudId.containsKey(cloudGoodsId)) {
				goodsByCloudId.get(cloudGoodsId).num = num;
				goodsByCloudId.get(cloudGoodsId).isNumCountless = isNumCountless;
				goodsByCloudId.get(cloudGoodsId).timeSpan = timeSpan;
			}
		} else if (!TextUtils.isEmpty(cloudTagId)) {
			if (goodsByTagId != null&&goodsByTagId.containsKey(cloudTagId)) {
				goodsByTagId.get(cloudTagId).num = num;
				goodsByTagId.get(cloudTagId).isNumCountless = isNumCountless;
				goodsByTagId.get(cloudTagId).timeSpan = timeSpan;
			}
		}
		adapter.notifyDataSetChanged();
		notifyChanged();
	}
	
	private void updateGoodsNumAndCountless(String goodsId, String cloudGoodsId,
			String cloudTagId, float num,boolean isCountless ) {
		// Used by the count dialog. It changes the count and unlimited flag but leaves the price
		// and time span alone.
		if (!TextUtils.isEmpty(goodsId)) {
			if (goodsById != null&&goodsById.containsKey(goodsId)) {
				goodsById.get(goodsId).num = num;
				goodsById.get(goodsId).isNumCountless = isCountless;
			}
		} else if (!TextUtils.isEmpty(cloudGoodsId)) {
			if (goodsByCloudId != null&&goodsByCloudId.containsKey(cloudGoodsId)) {
				goodsByCloudId.get(cloudGoodsId).num = num;
				goodsByCloudId.get(cloudGoodsId).isNumCountless = isCountless;
			}
		} else if (!TextUtils.isEmpty(cloudTagId)) {
			if (goodsByTagId != null&&goodsByTagId.containsKey(cloudTagId)) {
				goodsByTagId.get(cloudTagId).num = num;
				goodsByTagId.get(cloudTagId).isNumCountless = isCountless;
			}
		}
		adapter.notifyDataSetChanged();
		notifyChanged();
	}

	private void notifyChanged() {
		if (listener != null) {
			// Only goodsById reaches the listener. Picks stored by cloud goods id or cloud tag id
			// appear only in buildResult.
			listener.onGoodsChanged(goodsById);
		}
	}
	public void addGoods(GoodsBillDetail goodsBillDetail) {
		// Unlike the add button, this always keys by goodsId without the id order and does not
		// redraw the list. A second call with the same goodsId replaces the earlier entry.
		goodsById.put(goodsBillDetail.goodsId, goodsBillDetail);
		notifyChanged();
	}


	public void hideKeyboard() {
		SoftKeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
	}

	public String getSearchText() {
		return searchView.getEditText().getText().toString();
	}

	/**
	 * Gathers the picks from goodsById, then cloud goods ids, then cloud tag ids. Within each map,
	 * the order follows HashMap iteration. goods and services stay null in the result when there
	 * is nothing to return. The lists are new, but the detail objects are the ones held in the
	 * maps.
	 */
	public SelectGoodsOrServicesResult buildResult() {
		SelectGoodsOrServicesResult result = new SelectGoodsOrServicesResult();
		List<GoodsBillDetail> goods = new ArrayList<GoodsBillDetail>();
		// 拿到选择的商品
		if (goodsById != null && goodsById.size() > 0) {
			Iterator<Entry<String, GoodsBillDetail>> it = goodsById.entrySet()
					.iterator();
			while (it.hasNext()) {
				goods.add(it.next().getValue());
			}
		}
		if (goodsByCloudId != null && goodsByCloudId.size() > 0) {
			Iterator<Entry<String, GoodsBillDetail>> it = goodsByCloudId
					.entrySet().iterator();
			while (it.hasNext()) {
				goods.add(it.next().getValue());
			}
		}
		if (goodsByTagId != null && goodsByTagId.size() > 0) {
			Iterator<Entry<String, GoodsBillDetail>> it = goodsByTagId
					.entrySet().iterator();
			while (it.hasNext()) {
				goods.add(it.next().getValue());
			}
		}
		if (goods.size() > 0) {
			result.goods = new ArrayList<GoodsBillDetail>();
			result.goods.addAll(goods);
		}

		if (services != null && services.size() > 0) {
			result.services = new ArrayList<ServiceBillDetail>();
			result.services.addAll(services);
		}
		return result;
	}

	public void setFilter(CommonFilterSelectGoodsInfo filterInfo) {
		this.filterInfo = filterInfo;
		// A non-null filter must carry a non-null goodsName, because its length is used to put the
		// cursor at the end of the text.
		if (this.filterInfo != null) {
			searchView.getEditText().setText(this.filterInfo.goodsName);
			searchView.getEditText().setSelection(this.filterInfo.goodsName.length());
		}

	}

	public interface OnSelectedGoodsListener {
		/**
		 * Receives the goodsById field itself, so the listener sees later changes to that map as
		 * well.
		 */
		void onGoodsChanged(Map<String, GoodsBillDetail> goodsById2);
	}

	public void setOnSelectedListener(OnSelectedGoodsListener onSelectedListener) {
		listener = onSelectedListener;
	}

}
