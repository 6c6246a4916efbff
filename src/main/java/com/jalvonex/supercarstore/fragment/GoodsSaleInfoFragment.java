/*
 * Shows a paged list of sale offers for one cloud goods item or tag, with more loaded by pulling
 * at the bottom. The list is filtered by quality type, supplier and car and sorted by a toggled
 * order. Filters and the sort order live in fields, and every change goes through init. init bumps
 * requestGeneration, resets page and drops the adapter before loadSaleInfo fetches page zero.
 * loadSaleInfo captures the generation, and its callback ignores replies from older generations,
 * so a stale reply cannot append to a list built for newer filters. Tapping a row's online icon
 * starts a chat once SupplierContactAccountTask returns an account.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.QuerySaleInfoTask;
import app.task2.SupplierContactAccountTask;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ContactAccountResult;
import com.jalvonex.supercarstore.model.QuerySaleInfoRequest;
import com.jalvonex.supercarstore.model.SaleInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import permission.LocalStore;
import chat.ChatSessionLauncher;

public class GoodsSaleInfoFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = GoodsSaleInfoFragment.class.getSimpleName();

	private Activity activity;

	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private PullToRefreshListView listView;
	private ImageView sortIcon;
	private LinearLayout sortLayout;
	private TextView goodsTypeText;
	private LinearLayout goodsTypeLayout;
	private TextView supplierText;
	private LinearLayout supplierLayout;
	private LinearLayout carLayout;
	private TextView totalText;
	private TextView hintText;
	/**
	 * A null goodsType or supplier means the request carries no such filter; a goodsType whose
	 * value is "-1" is treated the same way.
	 */
	private State goodsType;
	private Company supplier;
	private Set<String> tagSet;
	private String cloudTagId;
	/**
	 * Both ids come from the intent, and loadSaleInfo sends cloudGoodsId in preference to
	 * cloudTagId when both are set.
	 */
	private String cloudGoodsId;
	private CarInfo carInfo;
	/**
	 * When true, the car row is hidden whatever carInfo holds.
	 */
	private boolean fromGoodsDetail;

	/**
	 * Null until the first non-empty page arrives, and reset to null by init. The next page zero
	 * then builds a new adapter that replaces the old one on the list.
	 */
	private ViewHolderAdapter<SaleInfo> adapter;
	/**
	 * Sort order sent to the server, toggled between "0" and "1" by the sort row.
	 */
	private String order = "0";
	/**
	 * True from onPreExecute until the current generation's onPostExecute. It stops
	 * pull-to-refresh from starting a second request in the meantime.
	 */
	private boolean loading = false;
	/**
	 * Number of pages already received. It advances only on a successful response, so a failed
	 * load retries the same page.
	 */
	private int page = 0;
	/**
	 * Incremented by every init; a reply whose captured value differs from it is dropped.
	 */
	private int requestGeneration = 0;

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignores pulls while a request is running, which keeps the same page from being
			// requested twice.
			if (loading)
				return;
			loadSaleInfo();
		}
	};

	private void findViews(View view) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		sortIcon = (ImageView) view.findViewById(R.id.goods_sale_info_sort_icon);
		sortLayout = (LinearLayout) view.findViewById(R.id.goods_sale_info_sort_layout);
		goodsTypeText = (TextView) view.findViewById(R.id.goods_sale_info_goods_type_text);
		goodsTypeLayout = (LinearLayout) view.findViewById(R.id.goods_sale_info_goods_type_layout);
		supplierText = (TextView) view.findViewById(R.id.goods_sale_info_supplier_text);
		supplierLayout = (LinearLayout) view.findViewById(R.id.goods_sale_info_supplier_layout);
		carLayout = (LinearLayout) view.findViewById(R.id.goods_sale_info_car_layout);
		totalText = (TextView) view.findViewById(R.id.goods_sale_info_total_text);
		hintText = (TextView) view.findViewById(R.id.goods_sale_info_hint_text);
	}

	/**
	 * The first call creates the adapter from list and attaches it to the view. Later calls
	 * append, so rows accumulate across pages until init clears the adapter.
	 */
	private void showSaleInfo(List<SaleInfo> list) {
		if (adapter != null) {
			adapter.addItems(list);
		} else {
			adapter = new ViewHolderAdapter<SaleInfo>(activity, list, R.layout.itemview_goods_sale_info) {

				@Override
				public void convert(ViewHolder holder, final SaleInfo item, int position) {
					TextView goodsNameText = (TextView) holder.findView(R.id.item_goods_sale_info_goodes_name_text);
					TextView referencePriceText = (TextView) holder.findView(R.id.item_goods_sale_info_reference_price_text);
					final ImageView hasImageIcon = (ImageView) holder.findView(R.id.item_goods_sale_info_has_image_icon);
					TextView codeText = (TextView) holder.findView(R.id.item_goods_sale_info_goods_code_text);
					TextView companyNameText = (TextView) holder.findView(R.id.item_goods_sale_info_company_name_text);
					final ImageView certifiedIcon = (ImageView) holder.findView(R.id.item_goods_sale_info_certified_icon);
					final ImageView onlineIcon = (ImageView) holder.findView(R.id.item_goods_sale_info_online_icon);
					TextView brandText = (TextView) holder.findView(R.id.item_goods_sale_info_goods_brand_text);
					final TextView typeText = (TextView) holder.findView(R.id.item_goods_sale_info_goods_type_text);
					TextView priceText = (TextView) holder.findView(R.id.item_goods_sale_info_price_text);
					holder.findView(com.netease.nim.uikit.R.id.divider);
					goodsNameText.setText(item.name);
					referencePriceText.setText("¥" + item.referencePrice);
					// The image icon is shown and opens the large image for this row's
					// cloudGoodsId only when hasImage is set; otherwise it is hidden.
					if (item.hasImage) {
						hasImageIcon.setVisibility(View.VISIBLE);
						hasImageIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityNavigator.openGoodsBigImage(activity, item.cloudGoodsId);
							}
						});
					} else {
						hasImageIcon.setVisibility(View.GONE);
					}
					// Each optional field is set in both branches, so the views never keep text or
					// visibility from an earlier bind.
					if (!TextUtils.isEmpty(item.cloudGoodsCode)) {
						codeText.setText(item.cloudGoodsCode);
					} else {
						codeText.setText("");
					}
					if (item.cloudGoodsTypeOption != null) {
						typeText.setVisibility(View.VISIBLE);
						typeText.setText(item.cloudGoodsTypeOption.getDesc());
					} else {
						typeText.setVisibility(View.GONE);
						typeText.setText("");
					}
					if (item.supplierInfo != null) {
						companyNameText.setText(item.supplierInfo.companyName);
					} else {
						companyNameText.setText("");
					}
					if (item.supplierInfo != null && item.supplierInfo.isCertified) {
						certifiedIcon.setImageResource(R.drawable.icon_driving_school_certified);
					} else {
						certifiedIcon.setImageResource(R.drawable.icon_driving_school_not_certified);
					}
					if (item.supplierInfo != null && item.supplierInfo.isOnline) {
						onlineIcon.setImageResource(R.drawable.icon_driving_school_online);
					} else {
						onlineIcon.setImageResource(R.drawable.icon_driving_school_not_online);
					}
					// The listener is attached on every row; startChat returns at once when
					// supplierInfo is null.
					onlineIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startChat(item.supplierInfo);
						}
					});
					brandText.setText(item.brand);
					// A null or empty price falls back to ¥0.
					if (!TextUtils.isEmpty(item.price)) {
						priceText.setText("¥" + item.price);
					} else {
						priceText.setText("¥0");
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}

	private void setListener() {
		// PULL_FROM_END means only a pull at the bottom triggers onRefresh, which fetches the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		sortLayout.setOnClickListener(this);
		goodsTypeLayout.setOnClickListener(this);
		supplierLayout.setOnClickListener(this);
	}

	private void loadTags() {
		tagSet = LocalStore.getAclSet();
	}

	/**
	 * Reads the intent extras, and must run after findViews because it changes carLayout and
	 * hintText. The car row is shown only when the fragment was not opened from goods detail and
	 * carInfo has a non-empty uniqueId. Outside goods detail without such a car, the hint text is
	 * replaced instead.
	 */
	private void readArguments() {
		cloudTagId = activity.getIntent().getStringExtra("cloudTagId");
		cloudGoodsId = activity.getIntent().getStringExtra("cloudGoodsId");
		carInfo = (CarInfo) activity.getIntent().getSerializableExtra("carInfo");
		fromGoodsDetail = activity.getIntent().getBooleanExtra("isFromCloudGoodsDetail", false);
		if (fromGoodsDetail) {
			carLayout.setVisibility(View.GONE);
		} else {
			if (carInfo != null && !TextUtils.isEmpty(carInfo.uniqueId)) {
				carLayout.setVisibility(View.VISIBLE);
			} else {
				hintText.setText("请补充车架号，匹配适用该车商品");
			}
		}
	}
	
	/**
	 * A null company does nothing. On success with an account, ChatSessionLauncher opens a session
	 * with that account id. A success with a null resultObject does nothing visible, and any
	 * failure toasts the server message or the timeout text.
	 */
	private void startChat(Company company) {
		if (company == null) {
			return;
		}
		SupplierContactAccountTask task = new SupplierContactAccountTask(activity,
				new TaskCallback<ResponseResult<ContactAccountResult>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(ResponseResult<ContactAccountResult> result) {
						dismissProgressDialog();
						String errorMsg = activity.getString(R.string.connect_timeout);
						boolean done = false;
						if (result != null) {
							errorMsg = result.msg;
							if (result.success) {
								done = true;
								if (result.resultObject != null) {
									ChatSessionLauncher.startSession(activity, result.resultObject.netEasyAccountId);
								}
							}
						}
						if (!done) {
							ToastUtils.showSampleToast(activity, errorMsg);
						}
					}

				});
		task.setRequest(company);
		task.execute();
	}
	
	/**
	 * Builds the query from the current fields: the goods id or else the tag id, the car id, the
	 * goods type unless it is "-1", the supplier id, the order, and a 10-row window. For example,
	 * page 2 gives start 20 and max 10.
	 */
	private void loadSaleInfo() {
		QuerySaleInfoRequest request = new QuerySaleInfoRequest();
		if (!TextUtils.isEmpty(cloudGoodsId)) {
			request.cloudGoodsId = cloudGoodsId;
		} else if (!TextUtils.isEmpty(cloudTagId)) {
			request.cloudTagId = cloudTagId;
		}
		if (carInfo != null) {
			request.carId = carInfo.carId;
		}
		if (goodsType != null && !goodsType.getValue().equals("-1")) {
			request.cloudGoodsType = goodsType.getValue();
		}
		if (supplier != null) {
			request.companyId = supplier.companyId;
		}
		request.order = order;
		request.orderType = "0";
		// pages of 10 items
		request.start = page * 10;
		request.max = 10;
		// Captured now so the callback can tell whether init ran while this request was in flight.
		final int generation = requestGeneration;

		QuerySaleInfoTask task = new QuerySaleInfoTask(activity,
				new TaskCallback<ResponseResult<CommonRowsResult<SaleInfo>>>() {

					@Override
					public void onPreExecute() {
						// The full-screen loading view appears only for the first page; later
						// pages rely on the pull indicator.
						if (page == 0) {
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
							ResponseResult<CommonRowsResult<SaleInfo>> result) {
						// A stale reply returns before touching loading or the refresh indicator,
						// leaving both to the newer request.
						if (generation != requestGeneration) {
							return;
						}
						loadingLayout.setVisibility(View.GONE);
						listView.onRefreshComplete();
						loading = false;
						String errorMsg = activity.getString(R.string.connect_timeout);
						boolean done = false;
						if (result != null) {
							errorMsg = result.msg;
							if (result.success && result.resultObject != null) {
								done = true;
								// page advances even when rows come back empty, so the next pull
								// asks for the window after that one.
								page++;
								String total = result.resultObject.total;
								totalText.setText(total + "款在售");
								if (result.resultObject.rows != null 
										&& result.resultObject.rows.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									List<SaleInfo> sales = result.resultObject.rows;
									showSaleInfo(sales);
								} else {
									// an empty page after rows are loaded means the end of the list
									if (adapter != null && adapter.getCount() > 0) {
										Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
									} else {
										listView.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						// On failure, the empty view is shown only if no page has loaded yet.
						// Later failures keep the existing rows and only show a toast.
						if (!done) {
							if (page == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
							}
							Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
						}
					}

				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Every filter setter, clear method and the sort toggle call this to restart from page zero.
	 * The counter bump makes any reply still in flight stale.
	 */
	public void init() {
		requestGeneration++;
		page = 0;
		adapter = null;
		loadSaleInfo();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_goods_sale_info;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		loadTags();
		readArguments();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_sale_info_sort_layout:
			// Toggles order between "0" and "1", swaps to the matching icon, then reloads from the
			// first page.
			if ("0".equals(order)) {
				order = "1";
				sortIcon.setImageResource(R.drawable.icon_store_sort_b);
			} else {
				order = "0";
				sortIcon.setImageResource(R.drawable.icon_store_sort_a);
			}
			init();
			break;
		case R.id.goods_sale_info_goods_type_layout:
			ActivityNavigator.openSelectCloudGoodsTypeList(activity, goodsType);
			break;
		case R.id.goods_sale_info_supplier_layout:
			ActivityNavigator.openSelectSaleSupplierList(activity, supplier, cloudGoodsId, cloudTagId);
			break;
		default:
			break;
		}
	}

	/**
	 * The clear and set methods update the label and reload. setGoodsType and setSupplier read
	 * state.getDesc and company.companyName with no null check, so they need non-null arguments.
	 */
	public void clearGoodsType() {
		goodsType = null;
		goodsTypeText.setText("品质");
		init();
	}

	public void clearSupplier() {
		supplier = null;
		supplierText.setText("供应商");
		init();
	}

	public void setGoodsType(State state) {
		goodsType = state;
		goodsTypeText.setText(state.getDesc());
		init();
	}

	public void setSupplier(Company company) {
		supplier = company;
		supplierText.setText(company.companyName);
		init();
	}

}
