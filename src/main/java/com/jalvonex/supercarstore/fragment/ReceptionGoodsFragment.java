/*
 * Lists inventory goods page by page for a picker screen and records which goods the user picks,
 * with count, price and validity. The search box, the code and brand fields, a cloud tag and a
 * "match this car" switch feed buildInventoryRequest; each filter change calls resetList and then
 * loadInventory, which requests ten rows per page and appends them to one adapter. Picks live in
 * three maps keyed by goods ID, cloud goods ID or cloud tag ID. The row renderer reads these maps
 * to show either an add button or a count block, and the dialogs write back through the update
 * methods, which post a total-changed event. The host reads picks back through getSelectedResult
 * and getTotalNum, and the int type from the intent selects how rows and edit taps behave.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionAddGoodsAct;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.QueryCommonUseBrandRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.TagEditText;
import com.jalvonex.supercarstore.view.dialog.InventoryNumDialog;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;
import com.jalvonex.supercarstore.view.dialog.ValidityItemDialog;

import app.task2.CommonUseBrandTask;
import app.task2.InventoryGoodsListTask;
import app.task2.LastBuyerPriceTask;
import app.task2.SettingDetailTask;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.ListUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;
import permission.LocalStore;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * 添加商品时的商品选择列表
 */
public class ReceptionGoodsFragment extends BaseProgressFragment implements
		View.OnClickListener {

	private static final String TAG = ReceptionGoodsFragment.class
			.getSimpleName();
	private Activity activity;
	private LinearLayout rootLayout;
	private LinearLayout tagLayout;
	private LinearLayout tagSelectLayout;
	private TagEditText goodsCodeEdit;
	private ClearEditTextForSearch searchEdit;
	private TextView cloudTagButton;
	private LinearLayout listLayout;
	private PullToRefreshListView listView;
	private LinearLayout loadingLayout;
	private TagEditText brandEdit;
	private TextView countText;
	private TextView carTitleText;
	private TextView tagNameText;
	private TextView carHintText;
	private ImageView carFilterIcon;
	private ImageView tagClearIcon;
	private LinearLayout carLayout;
	private LinearLayout goodsSelectLayout;
	private LinearLayout emptyLayout;
	private TextView cloudSearchText;
	/**
	 * Launch mode from the intent's "type" extra. Values 4, 5, 7, 8 and 11 change how rows, add
	 * taps and edit taps behave; any other value takes the default path, where an edit tap opens
	 * the price dialog.
	 */
	private int type;
	/**
	 * The edit icon is switched on for picked rows only while this is true; it defaults to true
	 * when the extra is absent.
	 */
	private boolean showEdit;
	/**
	 * Sent with the last-buyer-price query, with inventory requests in matched-car mode, and to
	 * the edit-car screen.
	 */
	private String carId;
	/**
	 * When empty, the car header asks for a frame number instead of offering the match filter. It
	 * is set from the intent or through setUniqueId.
	 */
	private String uniqueId;
	/**
	 * Kept so that a newer load can cancel the running one while loading is true.
	 */
	private InventoryGoodsListTask inventoryTask;
	/**
	 * Number of pages already appended, so the next request starts at page * 10. It grows only
	 * when a response has rows, so a failed or empty load asks for the same page again.
	 */
	private int page = 0;
	/**
	 * True from the task's onPreExecute to its onPostExecute. While it is set, pull-to-load is
	 * ignored and text filters cancel the task.
	 */
	private boolean loading = false;
	/**
	 * A decrement that lands exactly on this value unpicks the goods, and one that lands below it
	 * is refused.
	 */
	private int minNum = 0;
	/**
	 * Highest count the plus button allows; of the methods shown, only incrementNum reads it.
	 */
	private int maxNum = 10000;
	/**
	 * Null means the next non-empty page builds a fresh adapter and sets it on the list; otherwise
	 * new rows are appended. resetList and showSingleGoods set it to null.
	 */
	private ViewHolderAdapter goodsAdapter;
	/**
	 * This field, amountDialog and editGoodsDialog hold the open dialog so that its anonymous
	 * callback can dismiss it.
	 */
	private PriceCountDialog priceDialog;
	private QuantityInputDialog amountDialog;
	// 按商品ID保存的已选商品
	private Map<String, GoodsBillDetail> goodsMap = new HashMap<String, GoodsBillDetail>();
	// 云货品数据
	private Map<String, GoodsBillDetail> cloudGoodsMap = new HashMap<String, GoodsBillDetail>();
	// 云标签中的商品
	private Map<String, GoodsBillDetail> cloudTagMap = new HashMap<String, GoodsBillDetail>();
	private ValidityItemDialog editGoodsDialog;
	/**
	 * Shared filter state. The text fields and the tag write into it, buildInventoryRequest reads
	 * it, and the same object is handed to the filter-select screen; setFilterInfo can replace it.
	 */
	private CommonFilterSelectGoodsInfo filterInfo = new CommonFilterSelectGoodsInfo();
	private CarInfo carInfo;
	/**
	 * When non-empty, it is sent as the inventory request's cardId.
	 */
	private String cardId;

	@Override
	protected int getContentView() {
		return R.layout.fragment_reception_goods;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		// The guard keeps a re-created view from registering twice; onDestroy unregisters behind
		// the same check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// bindViews must run first, because setListener and readIntentExtras dereference the views
		// it looks up.
		bindViews(view);
		setListener();
		// 获取传递过来的参数
		readIntentExtras();
		// 刷新车型筛选栏
		refreshCarHeader();
		// readIntentExtras must run before refreshCarHeader(). The car header reads uniqueId and the
		// isMatchThisModel flag that readIntentExtras sets.
		loadBillSetting();
	}

	private void bindViews(View view) {
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		searchEdit = (ClearEditTextForSearch) view.findViewById(R.id.cet_search);
		countText = (TextView) view.findViewById(R.id.tv_goods_count);
		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
		cloudSearchText = (TextView) view.findViewById(R.id.tv_search_cloud);
		listLayout = (LinearLayout) view.findViewById(R.id.ll_list);
		goodsSelectLayout = (LinearLayout) view.findViewById(R.id.ll_goods_select);
		carLayout = (LinearLayout) view.findViewById(R.id.ll_car);
		tagLayout = (LinearLayout) view.findViewById(R.id.ll_tag);
		carTitleText = (TextView) view.findViewById(R.id.tv_car_title);
		carHintText = (TextView) view.findViewById(R.id.tv_car);
		tagNameText = (TextView) view.findViewById(R.id.tv_tag_name);
		carFilterIcon = (ImageView) view.findViewById(R.id.iv_car_filter);
		tagClearIcon = (ImageView) view.findViewById(R.id.iv_tag_clear);
		goodsCodeEdit = (TagEditText) view.findViewById(R.id.et_code);
		brandEdit = (TagEditText) view.findViewById(R.id.et_brand);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		cloudTagButton = (TextView) view.findViewById(R.id.tv_cloud_tag);
	}

	private void setListener() {
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(searchChangeListener);
		emptyLayout.setOnClickListener(this);
		cloudSearchText.setOnClickListener(this);
		tagLayout.setOnClickListener(this);
		tagClearIcon.setOnClickListener(this);
		goodsSelectLayout.setOnClickListener(this);
		cloudTagButton.setOnClickListener(this);
		// Only a pull at the list's end fires refreshListener, so pulling always means "load the
		// next page" and never a top refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		tagNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while a tag name is shown, so setting tagNameText
				// alone keeps the icon in step.
				tagClearIcon.setVisibility(android.text.TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * Copies the launch extras into fields and the filter and fills the filter fields and hints.
	 * It then attaches the code and brand listeners and applies the permission check. Last, it
	 * starts the first load, either directly or after a common-brand lookup.
	 */
	private void readIntentExtras() {
		showEdit = activity.getIntent().getBooleanExtra("showEdit", true);
		cardId = activity.getIntent().getStringExtra("cardId");
		carId = activity.getIntent().getStringExtra("carId");
		type = activity.getIntent().getIntExtra("type", 0);
		uniqueId = activity.getIntent().getStringExtra("uniqueId");
		carInfo = (CarInfo) activity.getIntent().getSerializableExtra("carInfo");
		CloudTagBean cloudTagBean = (CloudTagBean) activity.getIntent().getSerializableExtra("cloudTagBean");
		filterInfo.cloudTagBean = cloudTagBean;
		if (cloudTagBean != null) {
			tagNameText.setText(cloudTagBean.getTagName());
		}
		// Each open starts with no picks keyed by goods ID.
		goodsMap.clear();
		searchEdit.getEditText().setHint("搜索商品名称/拼音首字母");
		// Only type 11 opens with the matched-car filter on; every other type starts with it off.
		if (type == 11) {
			filterInfo.isMatchThisModel = true;
		} else {
			filterInfo.isMatchThisModel = false;
		}
		if (filterInfo != null) {
			goodsCodeEdit.setText(filterInfo.goodsCode);
			brandEdit.setText(filterInfo.brandName);
			tagNameText.setText(cloudTagBean != null ? cloudTagBean.getTagName() : "");
			// 传入标签时隐藏该图标
			carFilterIcon.setVisibility(cloudTagBean != null ? View.GONE : View.VISIBLE);
		}
		goodsCodeEdit.setHint2("搜索商品编码");
		goodsCodeEdit.setTextChangeListener(new TagEditText.TextChangeListener() {
			@Override
			public void onTextChanged4(Editable editable) {
				// Each edit of the code field cancels a running load, stores the text in the
				// filter and reloads from page 0. The brand field below does the same with
				// brandName.
				if (loading) {
					inventoryTask.cancel(true);
					loading = false;
				}
				filterInfo.goodsCode = editable.toString();
				resetList();
				loadInventory();
			}
		});
		brandEdit.setHint2("搜索品牌");
		brandEdit
				.setTextChangeListener(new TagEditText.TextChangeListener() {
					@Override
					public void onTextChanged4(Editable editable) {
						if (loading) {
							inventoryTask.cancel(true);
							loading = false;
						}
						filterInfo.brandName = editable.toString();
						resetList();
						loadInventory();
					}
				});
		// 没有权限码347时禁用云标签入口
		if (!LocalStore.getAclSet().contains("347")) {
			cloudTagButton.setCompoundDrawables(null, null, null, null);
			cloudTagButton.setEnabled(false);
		}
		String maintenanceItemId = activity.getIntent().getStringExtra(
				"maintenanceItemId");
		// With a maintenance item ID, the first load waits for queryCommonUseBrand; without one,
		// the list loads at once.
		if (!TextUtils.isEmpty(maintenanceItemId)) {
			// 根据保养大项id 获取常用品牌，根据常用品牌作为筛选条件
			queryCommonUseBrand(maintenanceItemId);
		} else{
			resetList();
			loadInventory();
		}
	}

	// 根据保养大项id 获取常用品牌，根据常用品牌作为筛选条件
	private void queryCommonUseBrand(String maintenanceItemId) {
		// Looks up the common brand for the maintenance item and uses it as the brand filter. A
		// failed or null response shows its message, or the generic failure text, and then loads
		// the list without a brand.
		CommonUseBrandTask task = new CommonUseBrandTask(activity,
				new TaskListener<ResponseResult<String>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}
					@Override
					public void onProgressUpdate(String... values) {
					}
					@Override
					public void onPostExecute(ResponseResult<String> result) {
						dismissProgressDialog();
						boolean success = false;
						String msg = activity.getString(R.string.action_fail);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								// When a brand comes back, this branch fills the filter and the
								// brand field but does not call loadInventory itself.
								if (result.resultObject != null) {
									filterInfo.brandName = result.resultObject;
									brandEdit.setText(result.resultObject);
								} else {
									// A success with no brand loads the list with no brand filter.
									loadInventory();
								}
							}
						}
						if (!success) {
							showToast(msg);
							loadInventory();
						}
					}
				});
		QueryCommonUseBrandRequest request = new QueryCommonUseBrandRequest();
		request.setMaintenanceItemId(maintenanceItemId);
		task.setQueryCommonUseBrandRequest(request);
		task.execute();
	}

	/**
	 * Returns the list to its first-page state: the next request starts at 0, the next result
	 * builds a new adapter, and only the loading view shows. It starts no load, so every caller
	 * follows it with loadInventory.
	 */
	private void resetList() {
		// 清空已加载的页面
		page = 0;
		goodsAdapter = null;
		countText.setText("共0种");
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
	}

	/**
	 * Public reload used by search changes, clearing the search, retry and setUniqueId. It
	 * re-evaluates the car header and then loads from page 0.
	 */
	public void init() {
		refreshCarHeader();
		resetList();
		loadInventory();
	}

	/**
	 * Requests the next page with the current filters and shows the result. Example: after two
	 * successful pages, page is 2, so the request asks for start 20 and max 10. Rows in the reply
	 * raise page to 3 and are appended to the existing adapter.
	 */
	private void loadInventory() {
		if (loading) {
			inventoryTask.cancel(true);
			loading = false;
		}
		inventoryTask = new InventoryGoodsListTask(
				activity,
				new TaskListener<ResponseResult<CommonRowsResult<InventoryGoodsItem>>>() {

					@Override
					public void onPreExecute() {
						// 只有加载第一页的时候显示加载动画
						if (page == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						emptyLayout.setVisibility(View.GONE);
						// Setting the flag here, rather than at execute(), makes it cover exactly
						// the task's run.
						loading = true;
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<InventoryGoodsItem>> result) {
						// Runs for every outcome, so the spinner and the pull footer always stop.
						loadingLayout.setVisibility(View.GONE);
						listView.onRefreshComplete();
						loading = false;
						boolean success = false;
						String msg = activity.getString(
								R.string.action_fail);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								// total is the server's count of all matches, shown in place of
								// the number of rows loaded so far.
								if (result.resultObject != null
										&& result.resultObject.rows.size() > 0) {
									listLayout.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									page++;
									countText.setText("共"
											+ result.resultObject.total + "种");
									// 显示云库存
									showInventoryGoods(result.resultObject.rows);
								} else {
									// 加载不到数据，提示
									if (null != goodsAdapter
											&& null != result.resultObject
											&& ListUtils.isEmpty(result.resultObject.rows)) {
										// An empty page while an adapter exists means earlier
										// pages are still on screen, so only a toast appears. An
										// empty first page, or a null result body, switches to the
										// empty view instead.
										Toast.makeText(
												activity,
												"没有更多了",
												Toast.LENGTH_SHORT).show();
									} else {
										listLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						if (!success) {
							// A failure on a later page keeps the loaded rows visible and shows
							// only the message.
							if (page == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								listLayout.setVisibility(View.GONE);
							}
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		inventoryTask.setRequest(buildInventoryRequest());
		inventoryTask.setPath("/goods/listGoodsInventoryWithCloudData");
		inventoryTask.execute();
	}

	/**
	 * Appends to the current adapter when one exists. Otherwise it builds an adapter whose convert
	 * renders one row and wires its buttons, and sets it on the list.
	 */
	private void showInventoryGoods(List<InventoryGoodsItem> rows) {
		if (goodsAdapter != null) {
			goodsAdapter.addItems(rows);
			return;
		}
		goodsAdapter = new ViewHolderAdapter<InventoryGoodsItem>(activity, rows,
				R.layout.item_reception_inventory) {
			@Override
			public void convert(ViewHolder holder, final InventoryGoodsItem item, int position) {
				LinearLayout itemLayout = (LinearLayout) holder
						.findView(R.id.ll_item);
				ImageView arrowIcon = (ImageView) holder
						.findView(R.id.iv_arrow);
				ImageView cloudIcon = (ImageView) holder
						.findView(R.id.iv_cloud);
				TextView typeText = (TextView) holder
						.findView(R.id.tv_goods_type);
				TextView goodsNameText = (TextView) holder
						.findView(R.id.tv_goods_name);
				TextView goodsCodeText = (TextView) holder
						.findView(R.id.tv_goods_code);
				TextView referencePriceText = (TextView) holder
						.findView(R.id.tv_reference_price);
				TextView matchCarText = (TextView) holder
						.findView(R.id.tv_match_carType);
				TextView totalNumText = (TextView) holder
						.findView(R.id.tv_total_num);
				ImageView editImage = (ImageView) holder
						.findView(R.id.iv_edit);
				ImageView addImage = (ImageView) holder
						.findView(R.id.iv_add);
				LinearLayout countLayout = (LinearLayout) holder
						.findView(R.id.ll_count);
				ImageView decrementImage = (ImageView) holder
						.findView(R.id.iv_decrement);
				final TextView numText = (TextView) holder
						.findView(R.id.tv_num);
				ImageView incrementImage = (ImageView) holder
						.findView(R.id.iv_increment);
				final TextView priceText = (TextView) holder
						.findView(R.id.tv_price);
				TextView priceHintText = (TextView) holder
						.findView(R.id.tv_price_hint);
				final LinearLayout hintLayout = (LinearLayout) holder
						.findView(R.id.ll_hint);
				// Name, code, type label and fitting cars come from item.goods; a null goods
				// blanks them. The cloud icon shows when the goods has a cloud goods ID or a cloud
				// tag ID.
				if (item != null && item.goods != null) {
					/**
					 * 设置云或内部商品的图标显示
					 */
					if (!TextUtils.isEmpty(item.goods.cloudGoodsId) || !TextUtils.isEmpty(item.goods.cloudTagId)) {
						cloudIcon.setVisibility(View.VISIBLE);
					} else {
						cloudIcon.setVisibility(View.GONE);
					}
					/**
					 * 设置商品名
					 */
					// 名称里面包含</font>时做高亮处理
					if (!TextUtils.isEmpty(item.goods.goodsName) && item.goods.goodsName.contains("</font>")) {
						// A name with font markup is rendered through highlightRedText. If that
						// returns null, the recycled view keeps its previous text.
						SpannableString spannableString = TextFormatUtils
								.highlightRedText(item.goods.goodsName);
						if (spannableString != null) {
							goodsNameText.setText(spannableString);
						}
					} else {
						goodsNameText.setText(item.goods.goodsName);
					}
					/**
					 * 设置商品编码
					 */
					if (!TextUtils.isEmpty(item.goods.goodsCode) && item.goods.goodsCode.contains("</font>")) {
						SpannableString spannableString = TextFormatUtils
								.highlightRedText(item.goods.goodsCode);
						if (spannableString != null) {
							goodsCodeText.setText(spannableString);
						}
					} else {
						goodsCodeText.setText(item.goods.goodsCode);
					}
					/**
					 * 设置商品项目的标签
					 */
					if (item.goods.cloudGoodsTypeOption != null) {
						typeText.setVisibility(View.VISIBLE);
						typeText.setText(item.goods.cloudGoodsTypeOption.getDesc());
					} else {
						typeText.setVisibility(View.GONE);
						typeText.setText("");
					}
					/**
					 * 设置适用车型
					 */
					matchCarText.setText(item.goods.matchCarType);
				} else {
					cloudIcon.setVisibility(View.GONE);
					goodsNameText.setText("");
					goodsCodeText.setText("");
					matchCarText.setText("");
				}
				/**
				 * 设置总库存
				 */
				totalNumText.setText(DecimalUtils
						.formatFloat(Float
								.valueOf(item.inventoryTotalNum)));
				/**
				 * 设置会员卡图标
				 */
				if (item.memberPriceInfo != null) {
					// The member-price arrow shows only when memberPriceInfo.type is "1" or "2".
					if ("1".equals(item.memberPriceInfo.type) ||"2".equals(item.memberPriceInfo.type)) {
						arrowIcon.setVisibility(View.VISIBLE);
					} else {
						arrowIcon.setVisibility(View.GONE);
					}
				} else {
					arrowIcon.setVisibility(View.GONE);
				}
				/**
				 * 以商品ID、云商品ID进行操作，非云商品&非云标签商品=>商品ID,云商品=>云商品ID,云标签商品->云标签ID
				 */
				if (type == 4) {
					// Under type 4, rows show the goods price, have no add button and are tappable
					// as a whole. A tap posts the goods under "card_sort_add_item_action" for a
					// subscriber instead of picking it.
					if (!TextUtils.isEmpty(item.goods.price)) {
						priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float
								.parseFloat(item.goods.price)));
					} else {
						priceText.setText("0");
					}
					addImage.setVisibility(View.GONE);
					itemLayout.setBackgroundResource(R.drawable.btn_card_sort_bg);
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EventMessage message = new EventMessage();
							message.setAction("card_sort_add_item_action");
							message.putObject("GoodsBillDetail",item.goods);
							EventBus.getDefault().post(message);
						}
					});
				} else {
					// Clears the type-4 background and row click, because row views are recycled
					// between rows.
					itemLayout.setBackgroundResource(android.R.color.transparent);
					itemLayout.setOnClickListener(null);
					// A row counts as picked when one of its IDs is a key in a map. Picked rows
					// show the stored detail's count and prices, so dialog edits appear after
					// notifyDataSetChanged.
					if (goodsMap != null && goodsMap.containsKey(item.goods.goodsId)) {
						addImage.setVisibility(View.GONE);
						if (showEdit) {
							editImage.setVisibility(View.VISIBLE);
							editImage.setEnabled(true);
						}
						countLayout.setVisibility(View.VISIBLE);
						GoodsBillDetail detail = goodsMap.get(item.goods.goodsId);
						// Count and prices come from the stored detail, not from item.goods. An
						// empty price shows "0" and an empty reference price shows "¥0".
						numText.setText(DecimalUtils.formatFloat(detail.num));
						if (!TextUtils.isEmpty(detail.referencePrice)) {
							referencePriceText.setText("¥"
									+ DecimalUtils
									.formatTwoDecimalsFloat(Float
											.parseFloat(detail.referencePrice)));
						} else {
							referencePriceText.setText("¥0");
						}
						if (!TextUtils.isEmpty(detail.price)) {
							priceText.setText(DecimalUtils
									.formatTwoDecimalsFloat(Float
											.parseFloat(detail.price)));
						} else {
							priceText.setText("0");
						}
					} else if (cloudGoodsMap != null
							&& cloudGoodsMap.containsKey(item.goods.cloudGoodsId)) {
						addImage.setVisibility(View.GONE);
						if (showEdit) {
							editImage.setVisibility(View.VISIBLE);
							editImage.setEnabled(true);
						}
						countLayout.setVisibility(View.VISIBLE);
						GoodsBillDetail detail = cloudGoodsMap
								.get(item.goods.cloudGoodsId);
						numText.setText(DecimalUtils.formatFloat(detail.num));
						if (!TextUtils.isEmpty(detail.referencePrice)) {
							referencePriceText.setText("¥"
									+ DecimalUtils
									.formatTwoDecimalsFloat(Float
											.parseFloat(detail.referencePrice)));
						} else {
							referencePriceText.setText("¥0");
						}
						if (!TextUtils.isEmpty(detail.price)) {
							priceText.setText(DecimalUtils
									.formatTwoDecimalsFloat(Float
											.parseFloat(detail.price)));
						} else {
							priceText.setText("0");
						}
					} else if (cloudTagMap != null
							&& cloudTagMap.containsKey(item.goods.cloudTagId)) {
						addImage.setVisibility(View.GONE);
						if (showEdit) {
							editImage.setVisibility(View.VISIBLE);
							editImage.setEnabled(true);
						}
						countLayout.setVisibility(View.VISIBLE);
						GoodsBillDetail detail = cloudTagMap
								.get(item.goods.cloudTagId);
						numText.setText(DecimalUtils.formatFloat(detail.num));
						if (!TextUtils.isEmpty(detail.referencePrice)) {
							referencePriceText.setText("¥"
									+ DecimalUtils
									.formatTwoDecimalsFloat(Float
											.parseFloat(detail.referencePrice)));
						} else {
							referencePriceText.setText("¥0");
						}
						if (!TextUtils.isEmpty(detail.price)) {
							priceText.setText(DecimalUtils
									.formatTwoDecimalsFloat(Float
											.parseFloat(detail.price)));
						} else {
							priceText.setText("0");
						}
					} else {
						addImage.setVisibility(View.VISIBLE);
						editImage.setVisibility(View.INVISIBLE);
						editImage.setEnabled(false);
						countLayout.setVisibility(View.GONE);
						// An unpicked row keeps "1" in its hidden count text. The add button
						// parses that text, so a new pick starts at 1.
						numText.setText("1");
						if (!TextUtils.isEmpty(item.goods.referencePrice)) {
							referencePriceText.setText("¥"
									+ DecimalUtils
									.formatTwoDecimalsFloat(Float
											.parseFloat(item.goods.referencePrice)));
						} else {
							referencePriceText.setText("¥0");
						}
						if (!TextUtils.isEmpty(item.goods.price)) {
							priceText.setText(DecimalUtils
									.formatTwoDecimalsFloat(Float
											.parseFloat(item.goods.price)));
						} else {
							priceText.setText("0");
						}
					}
				}
				// 编辑
				editImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the keyboard before any dialog opens.
						SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(), activity);
						// Edit routes: types 7 and 8 open the validity dialog and type 5 opens the
						// number dialog. Every other type first fetches the last buyer price and
						// then opens the price dialog.
						if (type != 7 && type != 8) {
							if (type == 5) {
								showNumberDialog(item.goods);
							} else {
								// The current price and count are read back from the row's text
								// views, which were filled from the stored detail.
								String price = priceText.getText().toString();
								float num = Float.parseFloat(numText.getText().toString());
								queryLastBuyerPrice(item.goods, item.goods.type,
										item.goods.memberPrice, item.goods.discount,
										price, num);
							}
						} else {
							showEditGoodsDialog(item.goods);
						}
					}
				});
				// 加入
				addImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean syncFinished = true;

						// 类型11时只能选择同一个商品
						if (type == 11) {
							// Type 11 allows one goods ID at a time, held in the static
							// ReceptionAddGoodsAct.pendingTagKey. Example: after adding goods A
							// the key is A; adding A again passes, while adding B fails and shows
							// pending_tip filled with A's name. The key is cleared when A's count
							// is decremented to zero.
							String tag = ReceptionAddGoodsAct.pendingTagKey;
							if (TextUtils.isEmpty(tag)) {
								ReceptionAddGoodsAct.pendingTagKey = item.goods.goodsId;
								ReceptionAddGoodsAct.pendingGoodsKey = item.goods.goodsName;
								syncFinished = true;
							} else {
								if (tag.equals(item.goods.goodsId)) {
									ReceptionAddGoodsAct.pendingTagKey = item.goods.goodsId;
									ReceptionAddGoodsAct.pendingGoodsKey = item.goods.goodsName;
									syncFinished = true;
								} else {
									syncFinished = false;
								}
							}
						}

						if (syncFinished) {
							float num = Float.parseFloat(numText
									.getText().toString());
							// Member-price data is copied onto the goods before it is filed, so
							// the price dialog and the selected result carry the card ID, member
							// price, discount and price type.
							if (item.memberPriceInfo != null) {
								item.goods.cardId = item.memberPriceInfo.cardId;
								item.goods.memberPrice = item.memberPriceInfo.price;
								item.goods.discount = item.memberPriceInfo.discount;
								item.goods.type = item.memberPriceInfo.type;
							}
							// Every add resets the countless flag to false.
							item.goods.num = num;
							item.goods.isNumCountless =false;
							// 类型7、8分别设置有效期
							if (type == 7) {
								item.goods.timeSpan = DateUtils
										.foreverTimeSpan();
							}else if(type == 8){
								item.goods.timeSpan = DateUtils.nonForeverTimeSpan();
							}
							// Each pick goes into exactly one map: by goodsId when it is
							// non-empty, else by cloudGoodsId, else by cloudTagId. With all three
							// empty, nothing is stored. The map holds the same object as the row's
							// goods, so later edits to a map value also change that row's data.
							if (!TextUtils.isEmpty(item.goods.goodsId)) {
								goodsMap.put(item.goods.goodsId, item.goods);
							} else if (!TextUtils.isEmpty(item.goods.cloudGoodsId)) {
								cloudGoodsMap.put(item.goods.cloudGoodsId,
										item.goods);
							} else if (!TextUtils.isEmpty(item.goods.cloudTagId)) {
								cloudTagMap.put(item.goods.cloudTagId,
										item.goods);
							}
							// Re-running convert makes the row swap its add button for the count
							// block.
							if (goodsAdapter != null) {
								goodsAdapter.notifyDataSetChanged();
							}
							postTotalChanged();
						} else {
							String tip = "";
							// The stored name may carry font markup, so it is run through
							// highlightRedText and toString keeps only the text, without spans. If
							// highlightRedText returns null, the name in the tip stays empty.
							if (!TextUtils
									.isEmpty(ReceptionAddGoodsAct.pendingGoodsKey)
									&& ReceptionAddGoodsAct.pendingGoodsKey
									.contains("</font>")) {
								SpannableString spannableString = TextFormatUtils
										.highlightRedText(ReceptionAddGoodsAct.pendingGoodsKey);
								if (spannableString != null) {
									tip = spannableString.toString();
								}
							} else {
								tip = ReceptionAddGoodsAct.pendingGoodsKey;
							}
							tip = String.format(
									getResources().getString(
											R.string.pending_tip), tip);
							ToastUtils.showSampleToast(activity, tip);
						}
					}
				});
				// 减少
				decrementImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row passes all three IDs, and the count methods choose the map by
						// the first non-empty one.
						decrementNum(item.goods.goodsId, item.goods.cloudGoodsId,
								item.goods.cloudTagId, numText);
					}
				});
				// 增加
				incrementImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						incrementNum(item.goods.goodsId, item.goods.cloudGoodsId,
								item.goods.cloudTagId, numText);
					}
				});
				// 数量编辑
				numText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(), activity);
						float num = Float.parseFloat(numText.getText()
								.toString());
						// Opens the quantity dialog, starting from the count now shown in the row.
						showAmountDialog(item.goods.goodsId,
								item.goods.cloudGoodsId, item.goods.cloudTagId,
								num);
					}
				});
			}
		};
		listView.setAdapter(goodsAdapter);
	}

	/**
	 * Adds one to the shown count and stores it, but refuses once the result would pass maxNum.
	 * Example: 10000 becomes 10001, which is over 10000, so a toast shows and the count stays. The
	 * text is written as num + "", such as "3.0", and is re-rendered when updateNum refreshes the
	 * adapter.
	 */
	private void incrementNum(String goodsId, String cloudGoodsId,
                              String cloudTagId, TextView numText) {
		float num = Float.parseFloat(numText.getText().toString());
		num++;
		if (num > maxNum) {
			Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
			return;
		}
		numText.setText(num + "");
		updateNum(goodsId, cloudGoodsId, cloudTagId, num);
	}

	/**
	 * Subtracts one from the shown count. Landing exactly on minNum unpicks the goods, landing
	 * below it is refused, and anything else stores the new count. With minNum 0: 1 becomes 0 and
	 * removes the pick, 0.5 becomes -0.5 and is refused, 3 becomes 2 and updates the count.
	 */
	private void decrementNum(String goodsId, String cloudGoodsId,
                              String cloudTagId, TextView numText) {
		float num = Float.parseFloat(numText.getText().toString());
		num--;
		if (num == minNum) {
			// 类型11在数量减到最小值时清空已选记录
			if (type == 11) {
				// For type 11, unpicking empties both static pending keys, so a different goods
				// can then be added.
				if (!TextUtils.isEmpty(ReceptionAddGoodsAct.pendingTagKey)) {
					ReceptionAddGoodsAct.pendingTagKey = "";
					ReceptionAddGoodsAct.pendingGoodsKey = "";
				}
			}
			// Removes the pick from the first map whose ID is non-empty, the same rule the add
			// button uses to file it.
			if (!TextUtils.isEmpty(goodsId)) {
				goodsMap.remove(goodsId);
			} else if (!TextUtils.isEmpty(cloudGoodsId)) {
				cloudGoodsMap.remove(cloudGoodsId);
			} else if (!TextUtils.isEmpty(cloudTagId)) {
				cloudTagMap.remove(cloudTagId);
			}
			if (goodsAdapter != null) {
				goodsAdapter.notifyDataSetChanged();
			}
			postTotalChanged();
		} else if (num < minNum) {
			Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
			return;
		} else {
			numText.setText(num + "");
			updateNum(goodsId, cloudGoodsId, cloudTagId, num);
		}
	}

	/**
	 * Queries LastBuyerPriceTask with the goods ID, item type "0" and carId, stores any returned
	 * price on the item, and opens the price dialog. Every outcome opens the dialog. A failed or
	 * null result sends an empty last price, an empty member price and discount 0. A success
	 * without item data keeps the member price and discount. The type parameter is the goods'
	 * price-type string, not the int field.
	 */
	private void queryLastBuyerPrice(final GoodsBillDetail item,
                                     final String type, final String memberPrice,
                                     final float discount, final String price, final float num) {
		QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
		request.itemId = item.goodsId;
		request.itemType = "0";
		request.carId = carId;
		LastBuyerPriceTask task = new LastBuyerPriceTask(
				activity,
				new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(
							ResponseResult<QueryLastBuyerPriceResult> result) {
						dismissProgressDialog();
						activity.getString(R.string.action_fail);
						boolean success = false;
						if (result != null) {
							if (result.success) {
								success = true;
								if (result.resultObject != null) {
									QueryLastBuyerPriceResult priceResult = result.resultObject;
									if (priceResult != null
											&& priceResult.item != null) {
										item.lastBuyerPrice = priceResult.item.lastBuyerPrice;
										showPriceDialog(item.goodsId,
												item.cloudGoodsId,
												item.cloudTagId, type,
												item.lastBuyerPrice, memberPrice,
												discount, price, num);
									} else {
										showPriceDialog(item.goodsId,
												item.cloudGoodsId,
												item.cloudTagId, type, "", memberPrice, discount, price, num);
									}
								} else {
									showPriceDialog(item.goodsId,
											item.cloudGoodsId,
											item.cloudTagId, type, "", memberPrice, discount, price, num);
								}
							}
						}
						if (!success) {
							showPriceDialog(item.goodsId,
									item.cloudGoodsId,
									item.cloudTagId, type, "", "", 0F, price, num);
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Count dialog used by type 5. A picked item starts the dialog at its own count and countless
	 * flag; an unpicked one starts at 1. Confirm writes both values through updateNumCountless,
	 * which changes only items already in a map.
	 */
	private void showNumberDialog(final GoodsBillDetail item) {
		// detail is the passed item itself; the map lookup only decides whether it counts as
		// picked.
		GoodsBillDetail detail = null;
		if (!TextUtils.isEmpty(item.goodsId)) {
			if (goodsMap != null && goodsMap.containsKey(item.goodsId)) {
				detail = item;
			}
		} else if (!TextUtils.isEmpty(item.cloudGoodsId)) {
			if (cloudGoodsMap != null
					&& cloudGoodsMap.containsKey(item.cloudGoodsId)) {
				detail = item;
			}
		} else if (!TextUtils.isEmpty(item.cloudTagId)) {
			if (cloudTagMap != null
					&& cloudTagMap.containsKey(item.cloudTagId)) {
				detail = item;
			}
		}
		final InventoryNumDialog dialog = new InventoryNumDialog(activity);
		if (detail != null) {
			dialog.setRemain(detail.num, detail.isNumCountless);
		} else {
			dialog.setRemain(1, item.isNumCountless);
		}
		dialog.setListener2(new InventoryNumDialog.OnInventoryNumListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(float value, boolean isNumCountless) {
				//如果是无限次
				updateNumCountless(item.goodsId, item.cloudGoodsId, item.cloudTagId,value, isNumCountless);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Validity dialog used by types 7 and 8, which receives the int type. A picked item preloads
	 * its name, count, countless flag and time span. Confirm writes count, countless flag and span
	 * through updateNumAndTimeSpan.
	 */
	private void showEditGoodsDialog(final GoodsBillDetail item) {
		GoodsBillDetail detail = null;
		// The map is picked in the same order the add button files the item, so an unpicked item
		// opens the dialog with just its name.
		if (!TextUtils.isEmpty(item.goodsId)) {
			if (goodsMap != null && goodsMap.containsKey(item.goodsId)) {
				detail = item;
			}
		} else if (!TextUtils.isEmpty(item.cloudGoodsId)) {
			if (cloudGoodsMap != null
					&& cloudGoodsMap.containsKey(item.cloudGoodsId)) {
				detail = item;
			}
		} else if (!TextUtils.isEmpty(item.cloudTagId)) {
			if (cloudTagMap != null
					&& cloudTagMap.containsKey(item.cloudTagId)) {
				detail = item;
			}
		}
		editGoodsDialog = new ValidityItemDialog(activity, type,
				new ValidityItemDialog.ItemDialogListener() {
					@Override
					public void onConfirm(ValidityItemDialog.ItemResult result) {
						updateNumAndTimeSpan(item.goodsId, item.cloudGoodsId,
								item.cloudTagId, result.count, result.countUnlimited,result.timeSpan);
						editGoodsDialog.dismiss();
					}

					@Override
					public void onCancelClick() {
						editGoodsDialog.dismiss();
					}
				});
		if (detail != null) {
			editGoodsDialog.setNote(detail.goodsName);
			editGoodsDialog.setCount(detail.num);
			/**
			 * 是否数量无限
			 */
			editGoodsDialog.setCountUnlimited(detail.isNumCountless);
			editGoodsDialog.bindTimeSpan(detail.timeSpan);
		} else {
			editGoodsDialog.setNote(item.goodsName);
		}
		editGoodsDialog.show();
	}

	private void showAmountDialog(final String goodsId, final String cloudGoodsId,
                                  final String cloudTagId,
                                  float num) {
		// Confirm passes the typed count straight to updateNum, which changes the count only for
		// an item that is already picked.
		amountDialog = new QuantityInputDialog(
				activity,
				new QuantityInputDialog.InventoryNumCallback() {
					@Override
					public void onConfirm(float count) {
						updateNum(goodsId, cloudGoodsId, cloudTagId, count);
						amountDialog.dismiss();
					}

					@Override
					public void onCancelClick() {
						amountDialog.dismiss();
					}
				});
		amountDialog.setCount(num);
		amountDialog.show();
	}

	/**
	 * Opens the price-and-count dialog, preloaded with the current price, price type, last buyer
	 * price, member price, discount and count. Confirm writes price and count through updatePrice.
	 */
	private void showPriceDialog(final String goodsId, final String cloudGoodsId,
                                 final String cloudTagId,
                                 final String type, final String lastBuyerPrice,
                                 final String memberPrice, final float discount,
                                 final String price, final float num) {
		priceDialog = new PriceCountDialog(
				activity,
				new PriceCountDialog.PriceCountCallback() {
					@Override
					public void onConfirm(String price, float num) {
						updatePrice(goodsId, cloudGoodsId, cloudTagId, price, num);
						priceDialog.dismiss();
					}

					@Override
					public void onCancelClick() {
						priceDialog.dismiss();
					}
				});
		priceDialog.setLimitVisible(true);
		priceDialog.setDetail(price, type, lastBuyerPrice, memberPrice, discount, "", num);
		priceDialog.show();
	}

	/**
	 * Unlike updateNum, this checks all three maps independently, so every map that has a matching
	 * key is updated. goodsAdapter must be non-null here, which holds while rows are shown.
	 */
	private void updatePrice(String goodsId, String cloudGoodsId,
                             String cloudTagId, String price, float num) {
		if (goodsMap != null && goodsMap.containsKey(goodsId)) {
			goodsMap.get(goodsId).price = price;
			goodsMap.get(goodsId).num = num;
		}
		if (cloudGoodsMap != null && cloudGoodsMap.containsKey(cloudGoodsId)) {
			cloudGoodsMap.get(cloudGoodsId).price = price;
			cloudGoodsMap.get(cloudGoodsId).num = num;
		}
		if (cloudTagMap != null && cloudTagMap.containsKey(cloudTagId)) {
			cloudTagMap.get(cloudTagId).price = price;
			cloudTagMap.get(cloudTagId).num = num;
		}
		goodsAdapter.notifyDataSetChanged();
		postTotalChanged();
	}

	/**
	 * Chooses the map by the first non-empty ID (goods, then cloud goods, then cloud tag) and
	 * changes the count only if the item is already picked. The adapter refresh and the total
	 * event happen either way.
	 */
	private void updateNum(String goodsId, String cloudGoodsId,
                           String cloudTagId, float num) {
		if (!TextUtils.isEmpty(goodsId)) {
			if (goodsMap != null && goodsMap.containsKey(goodsId)) {
				goodsMap.get(goodsId).num = num;
			}
		} else if (!TextUtils.isEmpty(cloudGoodsId)) {
			if (cloudGoodsMap != null
					&& cloudGoodsMap.containsKey(cloudGoodsId)) {
				cloudGoodsMap.get(cloudGoodsId).num = num;
			}
		} else if (!TextUtils.isEmpty(cloudTagId)) {
			if (cloudTagMap != null && cloudTagMap.containsKey(cloudTagId)) {
				cloudTagMap.get(cloudTagId).num = num;
			}
		}
		goodsAdapter.notifyDataSetChanged();
		postTotalChanged();
	}

	/**
	 * Uses the same map choice as updateNum and also writes the countless flag and the validity
	 * span from the validity dialog.
	 */
	private void updateNumAndTimeSpan(String goodsId, String cloudGoodsId,
								String cloudTagId, float num,
								boolean isNumCountless, TimeSpan timeSpan) {
		if (!TextUtils.isEmpty(goodsId)) {
			if (goodsMap != null && goodsMap.containsKey(goodsId)) {
				goodsMap.get(goodsId).num = num;
				goodsMap.get(goodsId).isNumCountless = isNumCountless;
				goodsMap.get(goodsId).timeSpan = timeSpan;
			}
		} else if (!TextUtils.isEmpty(cloudGoodsId)) {
			if (cloudGoodsMap != null
					&& cloudGoodsMap.containsKey(cloudGoodsId)) {
				cloudGoodsMap.get(cloudGoodsId).num = num;
				cloudGoodsMap.get(cloudGoodsId).isNumCountless = isNumCountless;
				cloudGoodsMap.get(cloudGoodsId).timeSpan = timeSpan;
			}
		} else if (!TextUtils.isEmpty(cloudTagId)) {
			if (cloudTagMap != null && cloudTagMap.containsKey(cloudTagId)) {
				cloudTagMap.get(cloudTagId).num = num;
				cloudTagMap.get(cloudTagId).isNumCountless = isNumCountless;
				cloudTagMap.get(cloudTagId).timeSpan = timeSpan;
			}
		}
		goodsAdapter.notifyDataSetChanged();
		postTotalChanged();
	}

	/**
	 * Uses the same map choice as updateNum and writes the count and countless flag from the
	 * number dialog.
	 */
	private void updateNumCountless(String goodsId, String cloudGoodsId,
									String cloudTagId, float num,
									boolean isNumCountless) {
		if (!TextUtils.isEmpty(goodsId)) {
			if (goodsMap != null && goodsMap.containsKey(goodsId)) {
				goodsMap.get(goodsId).num = num;
				//是否是无限次
				goodsMap.get(goodsId).isNumCountless = isNumCountless;
			}
		} else if (!TextUtils.isEmpty(cloudGoodsId)) {
			if (cloudGoodsMap != null
					&& cloudGoodsMap.containsKey(cloudGoodsId)) {
				cloudGoodsMap.get(cloudGoodsId).num = num;
				cloudGoodsMap.get(cloudGoodsId).isNumCountless = isNumCountless;
			}
		} else if (!TextUtils.isEmpty(cloudTagId)) {
			if (cloudTagMap != null && cloudTagMap.containsKey(cloudTagId)) {
				cloudTagMap.get(cloudTagId).num = num;
				cloudTagMap.get(cloudTagId).isNumCountless = isNumCountless;
			}
		}
		goodsAdapter.notifyDataSetChanged();
		postTotalChanged();
	}

	/**
	 * Reads the bill settings. The cloud-tag entry is hidden when usingCloudGoods is on and shown
	 * when it is off, and missing settings leave it as it is. This runs at start and again on
	 * "bill_setting_success"; a failure only shows a toast.
	 */
	private void loadBillSetting() {
		SettingDetailTask queryTask = new SettingDetailTask(activity,
				new TaskListener<ResponseResult<SettingDetailResult>>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<SettingDetailResult> result) {
						boolean success = false;
						String msg = activity.getString(
								R.string.action_fail);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								if (result.resultObject != null) {
									// 启用云货品时隐藏云标签入口
									if (result.resultObject.billSettingModel != null) {
										// Visibility here is independent of the enabled state that
										// the permission check sets.
										cloudTagButton
												.setVisibility(result.resultObject.billSettingModel.usingCloudGoods ? View.GONE
														: View.VISIBLE);
									}
								}
								success = true;
							}
						}
						if (!success) {
							ToastUtils.showSampleToast(activity, msg);
						}
					}
				});
		queryTask.execute();
	}

	/**
	 * Both branches call init, so any change to the search text reloads from page 0, with
	 * buildInventoryRequest reading the text.
	 */
	private void refreshOnSearch() {
		if (TextUtils.isEmpty(searchEdit.getInputText())) {
			init();
		} else {
			init();
		}
	}

	/**
	 * Shows one of four header states, chosen by the match flag and uniqueId. Not matching, with
	 * uniqueId: a header tap turns matching on. Matching, with uniqueId: the icon turns it off.
	 * Without uniqueId, either mode asks for the frame number, and a tap opens car editing. When
	 * the flag stays true with an empty uniqueId, buildInventoryRequest sends isMatchThisModel
	 * without carId.
	 */
	private void refreshCarHeader() {
		if (filterInfo == null || !filterInfo.isMatchThisModel) {
			if (TextUtils.isEmpty(uniqueId)) {
				showAddCarHint();
			} else {
				carLayout.setEnabled(true);
				carHintText.setHint("点击只看适配本车型");
				carHintText.setText("");
				carFilterIcon.setVisibility(View.GONE);
				carLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setMatchThisModel(true);
					}
				});
			}
		} else {
			if (!TextUtils.isEmpty(uniqueId)) {
				carHintText.setHint("");
				carHintText.setText("只看适配本车型");
				carFilterIcon.setVisibility(View.VISIBLE);
				carFilterIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setMatchThisModel(false);
					}
				});
				// A disabled layout does not fire its earlier click listener, so only the icon
				// responds.
				carLayout.setEnabled(false);
			} else {
				showAddCarHint();
			}
		}
	}

	/**
	 * Sets the filter's flag, saves it in LocalStore, redraws the header and reloads from page 0.
	 */
	private void setMatchThisModel(boolean isMacth) {
		if (filterInfo != null) {
			filterInfo.isMatchThisModel = isMacth;
		}
		LocalStore.setMatchThisModel(isMacth);
		refreshCarHeader();
		resetList();
		loadInventory();
	}

	private void showAddCarHint() {
		carLayout.setEnabled(true);
		carHintText.setHint("请补充车架号");
		carHintText.setText("");
		carFilterIcon.setVisibility(View.GONE);
		carLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit screen receives a new CarInfo that carries only carId.
				CarInfo carInfo = new CarInfo();
				carInfo.carId = carId;
				ActivityNavigator.openEditCarInfo(activity, null,
						carInfo);
			}
		});
	}

	/**
	 * Builds one page request from the current fields. Example: page 1, brand field "X", matching
	 * with uniqueId set gives start 10, max 10, commonUseBrand "X", isMatchThisModel true and
	 * carId set.
	 */
	private InventoryRequest buildInventoryRequest() {
		// The search text is also written into filterInfo.goodsName, which the cloud-search click
		// later passes on.
		String address = searchEdit.getEditText().getText().toString();
		InventoryRequest request = new InventoryRequest();
		request.needHighlight = true;
		request.start = page * 10;
		request.max = 10;
		if (!TextUtils.isEmpty(cardId)) {
			request.cardId = cardId;
		}
		// The brand comes from the field's text, not from filterInfo.brandName.
		if (!TextUtils.isEmpty(brandEdit.getText())) {
			request.commonUseBrand = brandEdit.getText();
		}
		if (filterInfo != null) {
			if (filterInfo.cloudTagBean != null) {
				request.tagId = filterInfo.cloudTagBean.getTagId();
			}
			filterInfo.goodsName = address;
			request.goodsName = address;
			request.goodsCode = filterInfo.goodsCode;
			request.matchCarType = filterInfo.matchCarType;
			request.categoryId = filterInfo.categoryId;
			request.inventoryFilterType = filterInfo.inventoryFilterType;
		}
		if (filterInfo != null) {
			request.isMatchThisModel = filterInfo.isMatchThisModel;
			// carId is sent only while matching is on and uniqueId is non-empty.
			if (filterInfo.isMatchThisModel && !TextUtils.isEmpty(uniqueId)) {
				request.carId = carId;
			}
		}
		return request;
	}

	// 只显示传入的单个商品
	public void showSingleGoods(GoodsBillDetail item) {
		// Replaces the list with one row for the given goods by building a new adapter. page and
		// the count text stay as they were.
		emptyLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		List<InventoryGoodsItem> rows = new ArrayList<InventoryGoodsItem>();
		InventoryGoodsItem goodsItem = new InventoryGoodsItem();
		goodsItem.goods = item;
		rows.add(goodsItem);
		goodsAdapter = null;
		showInventoryGoods(rows);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cloud_tag:
				// 跳转到单据设置
				ActivityNavigator.openBillSetting(activity);
				break;
			case R.id.tv_search_cloud:
				// 跳转到云商品界面
				if (filterInfo != null) {
					// Cloud search passes on the current search name and, when the intent supplied
					// carInfo, the car's ID and number.
					CommonFilterCloudGoodsInfo filterInfo2 = new CommonFilterCloudGoodsInfo();
					filterInfo2.name = filterInfo.goodsName;
					if (carInfo != null) {
						CarItem car = new CarItem();
						filterInfo2.carItem = car;
						car.carId = carInfo.carId;
						car.carNumber = carInfo.carNumber;
					}
					ActivityNavigator.openAddCloudGoodsList(activity,
							filterInfo2, false,
							0, searchEdit.getEditText().getText()
									.toString());
				}
				break;
			case R.id.ll_goods_select:
				// The filter screen receives the shared filterInfo object itself.
				ActivityNavigator.openCommonFilterSelectGoods(activity,
						"0", filterInfo, true, false);
				break;
			case R.id.ll_tag:
				// Sends the current tag ID to the tag screen, or null when no tag is set.
				ActivityNavigator.openFilterGoodsTag(activity,
						filterInfo.cloudTagBean != null ? filterInfo.cloudTagBean.getTagId() : null);
				break;
			case R.id.iv_tag_clear:
				// Clearing drops the tag from the filter and reloads; the text watcher then hides
				// the clear icon.
				filterInfo.cloudTagBean = null;
				tagNameText.setText("");
				resetList();
				loadInventory();
				break;
			case R.id.ll_empty:
				// Tapping the empty view retries from page 0.
				init();
				break;
			default:
				break;
		}
	}

	// 清空搜索框时刷新列表
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			// Clearing the search box reloads from page 0.
			init();
		}
	};
	// 搜索框内容变化的时候，进行刷新列表
	private ClearEditTextForSearch.OnSearchTextChangedListener searchChangeListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onSearchTextChanged(Editable s) {
			if (loading) {
				inventoryTask.cancel(true);
				loading = false;
			}
			refreshOnSearch();
		}
	};

	// 上拉加载更多
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull during a load is ignored. Otherwise the next page is requested, since page
			// has not changed since the last success.
			if (loading) {
				return;
			}
			loadInventory();
		}
	};

	public String getSearchText() {
		return searchEdit.getEditText().getText().toString();
	}

	/**
	 * Collects picks in map order: goods IDs first, then cloud goods, then cloud tags. Order
	 * within each map follows HashMap iteration, not pick order. result.goods is assigned only
	 * when at least one pick exists.
	 */
	public SelectGoodsOrServicesResult getSelectedResult() {
		SelectGoodsOrServicesResult result = new SelectGoodsOrServicesResult();
		List<GoodsBillDetail> list = new ArrayList<GoodsBillDetail>();
		if (goodsMap != null && goodsMap.size() > 0) {
			Set<Map.Entry<String, GoodsBillDetail>> set = goodsMap.entrySet();
			for (Map.Entry<String, GoodsBillDetail> entry : set) {
				list.add(entry.getValue());
			}
		}
		if (cloudGoodsMap != null && cloudGoodsMap.size() > 0) {
			Set<Map.Entry<String, GoodsBillDetail>> set = cloudGoodsMap
					.entrySet();
			for (Map.Entry<String, GoodsBillDetail> entry : set) {
				list.add(entry.getValue());
			}
		}
		if (cloudTagMap != null && cloudTagMap.size() > 0) {
			Set<Map.Entry<String, GoodsBillDetail>> set = cloudTagMap.entrySet();
			for (Map.Entry<String, GoodsBillDetail> entry : set) {
				list.add(entry.getValue());
			}
		}
		if (list.size() > 0) {
			result.goods = new ArrayList<GoodsBillDetail>();
			result.goods.addAll(list);
		}
		return result;
	}

	/**
	 * Sums the picked counts as decimal strings through DecimalUtils.add2, starting from "0". Each
	 * float is turned into text with "" + num, so 2f becomes "2.0". Items marked countless still
	 * add their num.
	 */
	public String getTotalNum() {
		String totalNum = "0";
		if (!goodsMap.isEmpty()) {
			Set<Map.Entry<String, GoodsBillDetail>> set = goodsMap.entrySet();
			for (Map.Entry<String, GoodsBillDetail> entry : set) {
				totalNum = DecimalUtils.add2(totalNum, "" + entry.getValue().num);
			}
		}
		if (!cloudGoodsMap.isEmpty()) {
			Set<Map.Entry<String, GoodsBillDetail>> set = cloudGoodsMap
					.entrySet();
			for (Map.Entry<String, GoodsBillDetail> entry : set) {
				totalNum = DecimalUtils.add2(totalNum, "" + entry.getValue().num);
			}
		}
		if (!cloudTagMap.isEmpty()) {
			Set<Map.Entry<String, GoodsBillDetail>> set = cloudTagMap.entrySet();
			for (Map.Entry<String, GoodsBillDetail> entry : set) {
				totalNum = DecimalUtils.add2(totalNum, "" + entry.getValue().num);
			}
		}
		return totalNum;
	}

	/**
	 * The message carries only the action and no totals.
	 */
	private void postTotalChanged() {
		EventMessage message = new EventMessage();
		message.setAction("reception_add_item_cal_total_action");
		EventBus.getDefault().post(message);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe
	public void onEventMainThread(EventMessage message) {
		if (message == null) {
			return;
		}
		// Only bill-setting success is handled. Every other action is ignored, including those
		// this fragment posts itself.
		if ("bill_setting_success".equals(message.getAction())) {
			loadBillSetting();
		}
	}

	/**
	 * Replaces the shared filter and copies its search name, code, brand and tag into the fields.
	 * It then applies the filter's match flag, which saves the flag and reloads. A null filter is
	 * stored but leaves the fields untouched. goodsName must be non-null, because its length
	 * places the cursor.
	 */
	public void setFilterInfo(CommonFilterSelectGoodsInfo filterInfo) {
		this.filterInfo = filterInfo;
		if (filterInfo != null) {
			searchEdit.getEditText().setText(this.filterInfo.goodsName);
			searchEdit.getEditText().setSelection(
					this.filterInfo.goodsName.length());
			goodsCodeEdit.setText(this.filterInfo.goodsCode);
			brandEdit.setText(this.filterInfo.brandName);
			if (this.filterInfo.cloudTagBean != null) {
				tagNameText.setText(this.filterInfo.cloudTagBean.getTagName());
			} else {
				tagNameText.setText("");
			}
			setMatchThisModel(this.filterInfo.isMatchThisModel);
		}
	}

	/**
	 * filterInfo must be non-null here. Sets or clears the tag, then reloads from page 0.
	 */
	public void setCloudTag(CloudTagBean cloudTagBean) {
		filterInfo.cloudTagBean = cloudTagBean;
		if (cloudTagBean != null) {
			tagNameText.setText(cloudTagBean.getTagName());
		} else {
			tagNameText.setText("");
		}
		resetList();
		loadInventory();
	}

	/**
	 * Stores the car's unique ID, so the header can offer the match filter, then reloads.
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
		init();
	}
}
