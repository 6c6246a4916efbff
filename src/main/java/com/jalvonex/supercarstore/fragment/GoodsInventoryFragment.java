/*
 * Lets the user search stock rows, page through them ten at a time, and pick a quantity of each
 * row for a bill. The search text and an optional filter object feed buildRequest. An
 * InventoryListTask fetches one page, and onPostExecute shows, appends to or empties the list,
 * while pageIndex and the loading flag track paging. Each picked row is kept in selectedGoods
 * under its inventoryInDetailId. The choose, plus, minus and dialog handlers change that map,
 * redraw the list and hand the map to the registered listener. Extras on the host activity's
 * intent decide the supplier, the return-bill mode and whether the filter screen shows stock.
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
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.StoreRoomInventoryDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task2.InventoryListTask;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

public class GoodsInventoryFragment extends BaseProgressFragment implements View.OnClickListener{
	private static final String TAG = GoodsInventoryFragment.class.getSimpleName();
	private LinearLayout ll_root;
	private ClearEditTextForSearch etSearchSupplier;
	private LinearLayout ll_loading;
	private LinearLayout ll_empty;
	private LinearLayout ll_result_list;
	private TextView tv_empty;
	private LinearLayout ll_choose;
	private PullToRefreshListView ptrlv;
	/**
	 * Supplier id from the host intent. When it is non-null it replaces any supplier set in the
	 * filter.
	 */
	private String mSupplierId;
	private boolean  isFromInventoryReturn;// 是否在采购退货单中选择商品调用
	private boolean isShowInventory;// 是否显示库存数
	/**
	 * The task of the latest request. The clear and text-change handlers cancel it while loading
	 * is true.
	 */
	private InventoryListTask inventoryListTask;
	private ViewHolderAdapter adapter;
	/**
	 * Set through setSelectionListener; while it is null, selection changes reach no one.
	 */
	private OnSelectionChangedListener callback;
	private TextView tv_total;
	/**
	 * Current filter. If none is set, buildRequest creates one that holds only the goods name.
	 * After the first request it is therefore non-null, and it is what the filter screen receives.
	 */
	private CommonFilterSelectGoodsInfo commonFilterSelectGoodsInfo;
	private Activity mActivity;

	@Override
	protected int getContentView() {
		return R.layout.fragment_inventory_goods;
	}

	@Override
	protected void initView(View itemView) {
		// The order matters here. Views are bound before listeners attach to them, and intent
		// extras are read before init, because init's first request reads mSupplierId and
		// isFromInventoryReturn.
		mActivity = getActivity();
		bindViews(itemView);
		setListener();
		readIntentExtras();
		init();
	}

	/**
	 * Number of pages loaded so far. It rises only after a successful response, so a page that
	 * failed is asked for again at the same start offset.
	 */
	private int pageIndex = 0;
    /**
     * True from onPreExecute until onPostExecute. It guards the refresh listener and tells the
     * search handlers whether there is a task to cancel.
     */
    private boolean loading = false;

	/** 添加商品的最小数量 */
	private int minNum = 0;
	/** 添加商品的最大数量 */
	private int maxNum = 10000;

	/**
	 * Picked rows keyed by inventoryInDetailId. init does not clear this map, so picks stay marked
	 * when a new search shows the same rows again.
	 */
	private Map<String, GoodsBillDetail> selectedGoods = new HashMap<>();

    private void init() {
		/**
		 * 是否显示库存数由所在 Activity 的 intent 决定
		 */
	   isShowInventory = mActivity.getIntent()
				.getBooleanExtra("isShowInventory", false);
    	pageIndex=0;
        // Dropping the adapter makes the next showResults build a new one, so the new rows replace
        // the old ones instead of being appended.
        adapter=null;
        ll_loading.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_result_list.setVisibility(View.GONE);
        requestStoreData();
    }

    private void bindViews(View itemView) {
        ll_root = (LinearLayout) itemView.findViewById(R.id.ll_root);
        etSearchSupplier=(ClearEditTextForSearch) itemView.findViewById(R.id.et_search);
        ll_loading=(LinearLayout) itemView.findViewById(R.id.ll_loading);
        ll_empty=(LinearLayout) itemView.findViewById(R.id.ll_empty);
        ll_result_list=(LinearLayout) itemView.findViewById(R.id.ll_result_list);
		tv_empty=(TextView) itemView.findViewById(R.id.tv_empty);
		ll_choose=(LinearLayout) itemView.findViewById(R.id.ll_choose);
		tv_total=(TextView) itemView.findViewById(R.id.tv_total);
        ptrlv=(PullToRefreshListView) itemView.findViewById(R.id.lv_inventory_goods);
        ((View) itemView.findViewById(R.id.ll_content_layout).getParent()).setVisibility(View.GONE); // InventoryGoodsFragment's views of the shared layout
    }

    private void setListener() {
        etSearchSupplier.setOnClearListener(clearListener);
        etSearchSupplier.setOnSearchTextChangedListener(searchTextWatcher);
        ll_empty.setOnClickListener(this);
		ll_choose.setOnClickListener(this);
        // Pulling at the end of the list loads the next page through ptrlvOnRefreshListener.
        ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrlv.setOnRefreshListener(ptrlvOnRefreshListener);
    }

    private void readIntentExtras() {
        mSupplierId= mActivity.getIntent().getStringExtra("supplierId");
        isFromInventoryReturn = mActivity.getIntent().getBooleanExtra("isFromInventoryReturn",false);
		etSearchSupplier.getEditText().setHint("搜索商品名称");
		tv_empty.setVisibility(View.GONE);
    }

    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            // The running task is cancelled and the flag cleared before init starts a fresh
            // first-page request for the new text.
            if (loading) {
                inventoryListTask.cancel(true);
                loading = false;
            }
            init();
        }
    };
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            if (loading) {
                inventoryListTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };

    private void onSearchChanged() {
        // 重置页码和清除adapter缓存
        if (TextUtils.isEmpty(etSearchSupplier.getSearchText())) {
        	init();
        } else {
        	init();
        }
    }

    /**
     * 请求搜索结果
     */
    private void requestStoreData() {
		// Each call creates a new task, because a task object is executed once per request here.
		inventoryListTask = new InventoryListTask(mActivity,
                new TaskListener<ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>>>() {
                    @Override
                    public void onProgressUpdate(String... values) {}
                    @Override
                    public void onPreExecute() {
                        // Only the first page shows the full loading view; later pages rely on the
                        // pull indicator of the list.
                        if (pageIndex == 0) {
                            ll_loading.setVisibility(View.VISIBLE);
                        }
                        ll_empty.setVisibility(View.GONE);
                        loading = true;
                    }
                    @Override
                    public void onPostExecute(ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>> responseResult) {
                        ll_loading.setVisibility(View.GONE);
                        ptrlv.onRefreshComplete();
                        loading = false;
                        boolean isFetchSuccess = false;
                        // This text stays when the response is null, so a missing response is
                        // reported as a network failure; otherwise the server's message is shown.
                        String msg = mActivity.getString(R.string.network_is_not_available);
                        // 服务端返回时
                        if (responseResult != null) {
                            msg = responseResult.msg;
                            // 请求成功后
                            if (responseResult.success) {
                                isFetchSuccess = true;
                                // Raised before the rows are shown, so the next pull asks for the
                                // following offset.
                                pageIndex++;
                                // 返回结果不为空时
                                String total = responseResult.resultObject != null ? responseResult.resultObject.total : null;
                                if (responseResult.resultObject != null && responseResult.resultObject.rows.size() > 0) {
                                    ll_result_list.setVisibility(View.VISIBLE);
                                    ll_empty.setVisibility(View.GONE);
                                    showResults(responseResult.resultObject.rows);
                                } else {
                                    // 已经加载到末尾页码
                                    if (adapter != null && total != null && (pageIndex > 1 || adapter.getCount() == Integer.valueOf(total))) {
                                        // An empty later page, or one with the list already holding
                                        // all total rows, means the end was reached. The loaded rows
                                        // stay on screen.
                                        Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
                                    }
                                    // 没有返回结果或者첫페이지没有获取到数据
                                    else {
                                        ll_empty.setVisibility(View.VISIBLE);
										ll_result_list.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                isFetchSuccess = false;
                            }
                        } else {
                            isFetchSuccess = false;
                        }
                        // The empty layout appears only when the first page failed. On a later
                        // page the loaded rows stay visible and only the message is shown.
                        if (!isFetchSuccess) {
                            // 첫페이지获取失败,显示空布局
                            if (pageIndex == 0) {
                                ll_empty.setVisibility(View.VISIBLE);
                                ll_result_list.setVisibility(View.GONE);
								ll_loading.setVisibility(View.GONE);
                            }
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        InventoryRequest inventoryRequest = buildRequest();
		inventoryListTask.setRequest(inventoryRequest);
		inventoryListTask.execute();
    }

    private InventoryRequest buildRequest() {
        String goodsNameParam = etSearchSupplier.getEditText().getText().toString();
		InventoryRequest request = new InventoryRequest();
		// Asks the server to wrap matches in font markup, which convert turns into red
		// highlighting.
		request.needHighlight = true;
		// 分页
        request.start = pageIndex * 10;
        // Pages hold ten rows. start is pageIndex times ten, so the third page (pageIndex 2)
        // starts at row 20.
        request.max = 10;
        if (commonFilterSelectGoodsInfo != null) {
        	// The search box text is written back into the filter, so the filter screen opens with
        	// the same name.
        	commonFilterSelectGoodsInfo.goodsName = goodsNameParam;
			request.goodsName = goodsNameParam;
			request.goodsCode = commonFilterSelectGoodsInfo.goodsCode;
			request.matchCarType = commonFilterSelectGoodsInfo.matchCarType;
			if (commonFilterSelectGoodsInfo.firstCategory != null) {
				request.firstCategoryId = commonFilterSelectGoodsInfo.firstCategory.categoryId;
			}
			if (commonFilterSelectGoodsInfo.secondCategory != null) {
				request.secondCategoryId = commonFilterSelectGoodsInfo.secondCategory.categoryId;
			}
			if (commonFilterSelectGoodsInfo.storeRoomDetail != null) {
				request.storeRoomId = commonFilterSelectGoodsInfo.storeRoomDetail.storeRoomId;
			}
			if (commonFilterSelectGoodsInfo.location != null) {
				request.locationId = commonFilterSelectGoodsInfo.location.locationId;
			}
			request.inventoryFilterType = commonFilterSelectGoodsInfo.inventoryFilterType;
			// 写入筛选条件中的供应商
			if (!TextUtils.isEmpty(commonFilterSelectGoodsInfo.supplierId)) {
				request.supplierId = commonFilterSelectGoodsInfo.supplierId;
			}
		} else {
			commonFilterSelectGoodsInfo = new CommonFilterSelectGoodsInfo();
			commonFilterSelectGoodsInfo.goodsName = goodsNameParam;
			request.goodsName = goodsNameParam;
		}
		// This runs after the filter is read, so the intent supplier wins over a supplier chosen
		// in the filter.
		if (mSupplierId != null) {
            request.supplierId = mSupplierId;
        }
        //如果是从采购退货单中添加商品获取库存
        if (isFromInventoryReturn) {
            // In return-bill mode the request also asks for stock whose supplier is empty.
            request.isShowNullSupplier = true;
        }
        return request;
    }

	private void showResults(List<StoreRoomInventoryDetail> results) {
        // 如果adapter缓存不为空
        if (adapter != null) {
			// Later pages are appended to the existing adapter, keeping earlier rows and their
			// selection state.
			adapter.addItems(results);
        } else {
            // The first page builds the adapter. convert then binds every row from the row's data
            // and from selectedGoods, so redrawing the list is enough to show selection changes.
            adapter = new ViewHolderAdapter<StoreRoomInventoryDetail>(mActivity, results, R.layout.inventory_goods_of_supplier_item) {
                @Override
                public void convert(ViewHolder helper, final StoreRoomInventoryDetail item, int position) {
                    LinearLayout ll_total_root = (LinearLayout) helper.findView(R.id.ll_total_root);
                    TextView tv_name = (TextView) helper.findView(R.id.tv_name);
                    TextView tv_goodsCode = (TextView) helper.findView(R.id.tv_code);
                    TextView tv_billCode = (TextView) helper.findView(R.id.tv_bill_code);
                    TextView tv_carNumber = (TextView) helper.findView(R.id.tv_carNumber);
                    TextView tv_supplier= (TextView) helper.findView(R.id.tv_supplier_name);
                    final ImageView iv_choose= (ImageView) helper.findView(R.id.iv_choose);
                    final ImageView iv_chosen= (ImageView) helper.findView(R.id.iv_chosen);
                    final LinearLayout ll_choose_num= (LinearLayout) helper.findView(R.id.ll_choose_num);
                    final ImageView iv_choose_minus= (ImageView) helper.findView(R.id.iv_choose_minus);
                    final TextView tv_num= (TextView) helper.findView(R.id.tv_num);
                    final ImageView iv_choose_plus= (ImageView) helper.findView(R.id.iv_choose_plus);
                    final TextView tv_price= (TextView) helper.findView(R.id.tv_price);
                    final TextView tv_yuan= (TextView) helper.findView(R.id.tv_yuan);
                    LinearLayout ll_inventory = (LinearLayout) helper.findView(R.id.ll_inventory);
					TextView tv_store_room = (TextView) helper.findView(R.id.tv_store_room);
					TextView tv_inventory_num = (TextView) helper.findView(R.id.tv_inventory_num);
					// 填充数据
					GoodsBillDetail goods = item.goods;
					// Names and codes holding font markup from the highlighted search are shown as
					// red spans; plain text is set as it is.
					if (goods != null) {
						if (!TextUtils.isEmpty(goods.goodsName)
								&& item.goods.goodsName.contains("</font>")) {
							SpannableString spannableString = TextFormatUtils
									.highlightRedText(item.goods.goodsName);
							if (spannableString != null) {
								tv_name.setText(spannableString);
							}
						} else {
							tv_name.setText(item.goods.goodsName);
						}
						if (!TextUtils.isEmpty(item.goods.goodsCode)
								&& item.goods.goodsCode.contains("</font>")) {
							SpannableString spannableString = TextFormatUtils
									.highlightRedText(item.goods.goodsCode);
							if (spannableString != null) {
								tv_goodsCode.setText(spannableString);
							}
						} else {
							tv_goodsCode.setText(item.goods.goodsCode);
						}
					} else {
						tv_name.setText("");
						tv_goodsCode.setText("");
					}
					tv_billCode.setText(item.inventoryInBillCode);
					if (!TextUtils.isEmpty(item.carNumber)) {
						tv_carNumber.setText(item.carNumber);
					} else {
						tv_carNumber.setText("");
					}
					if (item.supplier != null) {
						tv_supplier.setText(item.supplier.supplierName);
					} else {
						tv_supplier.setText("");
					}
					// A picked row shows the quantity stepper with the stored quantity and price
					// instead of the choose button.
					if (selectedGoods != null && selectedGoods.containsKey(item.inventoryInDetailId)) {
						iv_choose.setVisibility(View.GONE);
						iv_chosen.setVisibility(View.INVISIBLE);
						iv_chosen.setEnabled(false);
						ll_choose_num.setVisibility(View.VISIBLE);
						GoodsBillDetail billDetail = selectedGoods.get(item.inventoryInDetailId);
						tv_num.setText(DecimalUtils.formatFloat(billDetail.num));
						tv_price.setText(billDetail.price);
					} else {
						iv_choose.setVisibility(View.VISIBLE);
						iv_chosen.setVisibility(View.INVISIBLE);
						iv_chosen.setEnabled(false);
						ll_choose_num.setVisibility(View.GONE);
						// An unpicked row resets the stepper text to 1 and shows the goods' cost
						// price, so a recycled view does not keep an older row's values.
						tv_num.setText(1 + "");
						tv_price.setText(goods != null ? goods.costPrice : "");
					}
					// 有查看价格权限时才显示价格
					if (LocalStore.getAclSet().contains("169")) {
						tv_yuan.setVisibility(View.VISIBLE);
						tv_price.setVisibility(View.VISIBLE);
					} else {
						// Without the permission entry, the price filled in above is replaced by
						// asterisks and the currency label is hidden.
						tv_yuan.setVisibility(View.GONE);
						tv_price.setVisibility(View.VISIBLE);
						tv_price.setText("***");
					}
					iv_choose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Rows without positive stock cannot be picked. Stock between 0 and 1,
							// for example 0.4, is picked whole at 0.4, since a quantity of 1 would
							// exceed it; otherwise picking starts at 1.
							if (item.inventoryNum <= 0) {
								ToastUtils.showSampleToast(mActivity,"不允许负库存出库");
							} else {
								if (item.inventoryNum > 0 && item.inventoryNum < 1) {
									selectedGoods.put(item.inventoryInDetailId, buildBillDetail(item, item.inventoryNum));
								} else {
									selectedGoods.put(item.inventoryInDetailId, buildBillDetail(item, 1));
								}
								// Redrawing swaps the choose button for the quantity stepper on
								// this row, and the listener receives the grown map.
								adapter.notifyDataSetChanged();
								notifySelectionListener();
							}
						}
					});
					iv_choose_minus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							decreaseNum(item.inventoryInDetailId, tv_num);
						}
					});
					iv_choose_plus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							increaseNum(item.inventoryInDetailId, item.inventoryNum, tv_num);
						}
					});
					tv_num.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The displayed quantity is the current value passed to the dialog, so
							// this text must always parse as a float.
							float currentNum = Float.parseFloat(tv_num.getText().toString());
							showNumberDialog(item.inventoryInDetailId, item.inventoryNum, currentNum);
						}
					});
					ll_inventory.setVisibility(View.VISIBLE);
					// Builds the text "storeroom-location": storeroom A and location 3 give A-3.
					// With no storeroom but a location, the text starts with the dash.
					StringBuffer sb = new StringBuffer();
					if (item.storeRoom != null && !TextUtils.isEmpty(item.storeRoom.storeRoomName)) {
						sb.append(item.storeRoom.storeRoomName);
					} else {
						sb.append("");
					}
					if (item.location != null && !TextUtils.isEmpty(item.location.locationName)) {
						sb.append("-");
						sb.append(item.location.locationName);
					} else {
						sb.append("");
					}
					tv_store_room.setText(sb.toString());
					tv_inventory_num.setText(DecimalUtils.formatFloat(item.inventoryNum));
                }
            };
            // The adapter is attached only once; later pages reach the list through addItems.
            ptrlv.setAdapter(adapter);
        }
    }
	private PullToRefreshBase.OnRefreshListener<ListView> ptrlvOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull while a page is loading is ignored, so a second request for the same offset
			// is not started.
			if (loading) {
				return;
			}
			requestStoreData();
		}
	};
	/**
	 * Copies ids, names, cost price and storage place from the row into a bill line. When goods is
	 * null, only num is set.
	 */
	private GoodsBillDetail buildBillDetail(StoreRoomInventoryDetail item, float num) {
		GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
		GoodsBillDetail goods = item.goods;
		if (goods != null) {
			goodsBillDetail.inventoryId = item.inventoryId;
			goodsBillDetail.goodsId = goods.goodsId;
			goodsBillDetail.thumbnail = goods.thumbnail;
			goodsBillDetail.goodsName = goods.goodsName;
			goodsBillDetail.goodsCode = goods.goodsCode;
			goodsBillDetail.inventoryInDetailId = item.inventoryInDetailId;
			goodsBillDetail.inventoryInBillCode = item.inventoryInBillCode;
			goodsBillDetail.price = goods.costPrice;
			goodsBillDetail.storeRoom = item.storeRoom;
			goodsBillDetail.location = item.location;
		}
		goodsBillDetail.num = num;
		return goodsBillDetail;
	}
	private QuantityInputDialog inventoryNumDialog;

	/**
	 * Confirm keeps the dialog open when the entered amount exceeds stock, so the user can correct
	 * it. An amount within stock updates the picked row and closes the dialog.
	 */
	private void showNumberDialog(final String inventoryInDetailId, final float inventoryNum, float currentNum) {
		inventoryNumDialog = new QuantityInputDialog(mActivity, new QuantityInputDialog.InventoryNumCallback() {

			@Override
			public void onConfirm(float num) {
				if (!exceedsStock(inventoryNum,num)) {
					updateSelected(inventoryInDetailId, num);
					inventoryNumDialog.dismiss();
				}
			}

			@Override
			public void onCancelClick() {
				inventoryNumDialog.dismiss();
			}
		});
		inventoryNumDialog.setCount(currentNum);
		inventoryNumDialog.show();
	}
	/**
	 * Steps down by one from the displayed quantity. Reaching exactly minNum (0), for example from
	 * 1, unpicks the row. Going below it, for example from 0.5 to -0.5, only shows a message and
	 * keeps the value.
	 */
	private void decreaseNum(String inventoryInDetailId, TextView tv_num) {
		float num = Float.parseFloat(tv_num.getText().toString());
		num = num - 1;
		if (num == minNum) {
			selectedGoods.remove(inventoryInDetailId);
			adapter.notifyDataSetChanged();
			notifySelectionListener();
		} else if(num < minNum){
			Toast.makeText(mActivity, "不能再减少了", Toast.LENGTH_SHORT).show();
		} else {
			tv_num.setText(DecimalUtils.formatFloat(num));
			updateSelected(inventoryInDetailId, num);
		}
	}
	/**
	 * Implemented by the host, which receives the whole pick map after every change.
	 */
	public interface OnSelectionChangedListener {
		void onSelectionChanged(Map<String, GoodsBillDetail> selectedGoods);
	}
	/**
	 * Only changes rows that are already picked. For an unpicked id the map stays as it is, but
	 * the list is still redrawn and the listener still notified.
	 */
	private void updateSelected(String inventoryInDetailId, float num) {
		if (selectedGoods != null && selectedGoods.containsKey(inventoryInDetailId)) {
			selectedGoods.get(inventoryInDetailId).num = num;
		}
		adapter.notifyDataSetChanged();
		notifySelectionListener();
	}

	/**
	 * The listener gets the fragment's own map, not a copy, so changes the listener makes to it
	 * change the picks.
	 */
	private void notifySelectionListener() {
		if (callback != null) {
			callback.onSelectionChanged(selectedGoods);
		}
	}

	/**
	 * When num is above stock, shows both amounts in a message and returns true; an amount equal
	 * to stock is allowed.
	 */
	private boolean exceedsStock(float inventoryNum,float num) {
		if (num > inventoryNum) {
			Toast.makeText(mActivity, "添加数量 (" + DecimalUtils.formatFloat(num) + ") 大于库存数量 (" + DecimalUtils.formatFloat(inventoryNum) + ") ", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Steps up by one, checked first against maxNum (10000) and then against stock. For example,
	 * with stock 2.5 and 2 displayed, the new value 3 is refused and 2 stays.
	 */
	private void increaseNum(String inventoryInDetailId, float inventoryNum, TextView tv_num) {
		float num = Float.parseFloat(tv_num.getText().toString());
		num = num + 1;
		if (num > maxNum) {
			Toast.makeText(mActivity, "不能再添加了", Toast.LENGTH_SHORT).show();
		} else {
			if (!exceedsStock(inventoryNum,num)) {
				tv_num.setText(DecimalUtils.formatFloat(num));
				updateSelected(inventoryInDetailId, num);
			}
		}
	}
	/**
	 * goodsName must be non-null whenever the filter is, since its length places the cursor at the
	 * end of the text.
	 */
	public void setFilter(CommonFilterSelectGoodsInfo commonFilterSelectGoodsInfo) {
		this.commonFilterSelectGoodsInfo = commonFilterSelectGoodsInfo;
		if (commonFilterSelectGoodsInfo != null) {
			etSearchSupplier.getEditText().setText(this.commonFilterSelectGoodsInfo.goodsName);
			etSearchSupplier.getEditText().setSelection(this.commonFilterSelectGoodsInfo.goodsName.length());
		}
	}
	public void setSelectionListener(OnSelectionChangedListener listener) {
		this.callback = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the empty view retries from the first page.
		case R.id.ll_empty:
			init();
			break;
		case R.id.ll_choose:
			// Opens the filter screen with the current filter and the isShowInventory flag that
			// init read.
			ActivityNavigator.openCommonFilterSelectGoods(mActivity,"1", commonFilterSelectGoodsInfo,false, isShowInventory);
			break;
		default:
			break;
		}
	}
}
