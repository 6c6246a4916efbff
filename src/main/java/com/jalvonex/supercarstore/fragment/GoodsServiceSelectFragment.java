/*
 * Lets the user search a paged list of services, pick them, and set each pick's count, price,
 * unlimited flag or validity span. Picks live in two maps: one keyed by serviceId, and one keyed
 * by cloudServiceItemId for entries that have no serviceId. initView wires the views and
 * listeners, reads the intent extras, then calls init, which cancels any running query, resets
 * paging and fetches the first page of ten. Pulling up fetches the next page, while editing or
 * clearing the search, changing the category or tapping the empty view restarts from page zero.
 * Row buttons and dialogs write into the maps, refresh the adapter and report serviceMap to the
 * SelectionListener, and buildSelectedResult merges both maps with the preselected goods.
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
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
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
import app.task2.LastBuyerPriceTask;
import app.task2.ServiceQueryTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class provides the layout hook through getContentView, the initView entry point and the
 * progress dialog used during the last-buyer-price lookup.
 */
public class GoodsServiceSelectFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = GoodsServiceSelectFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout rootLayout;
	private ClearEditTextForSearch searchEdit;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private LinearLayout contentLayout;
	private LinearLayout filterLayout;
	private TextView filterText;
	private ServiceCategory category;
	private ServiceSubCategory subCategory;
	private PullToRefreshListView listView;

	/**
	 * Read from the intent with a default of true; a selected row makes its minus button visible
	 * and enabled only when this is set.
	 */
	private boolean showEdit;
	private String cardId;
	private String carId;
	/**
	 * Mode code from the intent extra "type", default 0. Value 4 makes a row tap post an EventBus
	 * event, 5 opens the count dialog, 7 and 8 open the validity dialog and set a time span on
	 * add, and any other value opens the price dialog after a last-buyer-price lookup.
	 */
	private int type;
	/**
	 * Preselection from the intent; it is applied and then set to null after the first page is
	 * bound.
	 */
	private SelectGoodsOrServicesResult selectedResult;

	private ValidityItemDialog detailDialog;
	private PriceCountDialog editDialog;
	private ServiceQueryTask serviceQueryTask;
	private ViewHolderAdapter adapter;
	/**
	 * Filled only from the preselection's goods; nothing on this screen edits it, and it is passed
	 * through to buildSelectedResult.
	 */
	private List<GoodsBillDetail> goodsList = new ArrayList<GoodsBillDetail>();
	/**
	 * Zero-based page counter; each request asks for rows starting at pageIndex * 10. It advances
	 * only on a successful response, so after a failed page the next pull retries the same start.
	 */
	private int pageIndex = 0;
	/**
	 * True from onPreExecute until onPostExecute; it blocks overlapping page loads and tells
	 * search and init that serviceQueryTask must be cancelled.
	 */
	private boolean loading = false;
	/**
	 * Bounds for the +/- buttons: reaching minNum removes the pick, and going above maxNum is
	 * refused with a toast.
	 */
	private int minNum = 0;
	private int maxNum = 10000;
	/**
	 * Picks that have a serviceId, keyed by it; this is the only map handed to the
	 * SelectionListener.
	 */
	private Map<String, ServiceBillDetail> serviceMap = new HashMap<String, ServiceBillDetail>();
	/**
	 * Picks with an empty serviceId but a cloudServiceItemId, keyed by that id.
	 */
	private Map<String, ServiceBillDetail> cloudServiceMap = new HashMap<>();
	private SelectionListener selectionListener;
	private QuantityInputDialog numberInputDialog;

	/**
	 * Host callback; it receives the fragment's own serviceMap object, not a copy, after each
	 * change.
	 */
	public interface SelectionListener {
		void onSelectionChanged(Map<String, ServiceBillDetail> selectedServices);
	}

	/**
	 * Order matters: readArguments needs searchEdit from findViews to set the hint, and init needs
	 * type, cardId and selectedResult from readArguments before the first query runs.
	 */
	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		readArguments();
		init();
	}

	/**
	 * Opens a free-entry count dialog prefilled with the row's displayed count. Confirming writes
	 * the count through updateServiceNum, which only changes an entry that is already picked.
	 */
	private void showNumEditDialog(final String id, final String cloudServiceItemId, final float num) {

		numberInputDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {
			@Override
			public void onCancelClick() {
				numberInputDialog.dismiss();
			}

			@Override
			public void onConfirm(float newCount) {
				updateServiceNum(id, cloudServiceItemId, newCount);
				numberInputDialog.dismiss();
			}
		});
		numberInputDialog.setCount(num);
		numberInputDialog.show();
	}

	/**
	 * Settings come from the host activity's intent, not from fragment arguments. serviceMap is
	 * emptied so that the preselection applied after the first page starts from an empty map.
	 */
	private void readArguments() {
		showEdit = activity.getIntent().getBooleanExtra("showEdit", true);
		cardId = activity.getIntent().getStringExtra("cardId");
		carId = activity.getIntent().getStringExtra("carId");
		type = activity.getIntent().getIntExtra("type", 0);
		selectedResult = (SelectGoodsOrServicesResult) activity.getIntent().getSerializableExtra("SelectGoodsOrServicesResult");
		serviceMap.clear();
		this.searchEdit.getEditText().setHint("搜索服务名称");
	}

	/**
	 * Services are put into serviceMap under their serviceId, including preselected entries that
	 * only carry a cloudServiceItemId, and goods are appended to goodsList.
	 */
	private void applySelectedResult() {
		if (selectedResult.services != null && selectedResult.services.size() > 0) {
			for (ServiceBillDetail serviceBillDetail : selectedResult.services) {
				serviceMap.put(serviceBillDetail.serviceId, serviceBillDetail);
			}
		}
		if (selectedResult.goods != null && selectedResult.goods.size() > 0) {
			goodsList.addAll(selectedResult.goods);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With an existing adapter the page is appended. After resetPaging has cleared the adapter, a
	 * new one is built around this page and attached to the list, so a first page replaces old
	 * results and later pages extend them.
	 */
	private void bindServices(List<ServiceBillDetail> list) {
		if (adapter != null) {
			adapter.addItems(list);
		} else {
			this.adapter = new ViewHolderAdapter<ServiceBillDetail>(activity, list, R.layout.item_services) {

				@Override
				public void convert(ViewHolder holder, final ServiceBillDetail item, int position) {

					LinearLayout ll_item = (LinearLayout) holder.findView(R.id.ll_item);
					TextView name = (TextView) holder.findView(R.id.name);
					ImageView discountIv = (ImageView) holder.findView(R.id.discountIv);
					ImageView iv_inventory = (ImageView) holder.findView(R.id.iv_inventory);
					TextView time = (TextView) holder.findView(R.id.time);
					TextView code = (TextView) holder.findView(R.id.code);
					final ImageView minus = (ImageView) holder.findView(R.id.minus);
					ImageView add = (ImageView) holder.findView(R.id.add);
					LinearLayout countLayout = (LinearLayout) holder.findView(R.id.countLayout);
					ImageView reduceBtn = (ImageView) holder.findView(R.id.reduceBtn);
					final TextView countTv = (TextView) holder.findView(R.id.countTv);
					ImageView increaseBtn = (ImageView) holder.findView(R.id.increaseBtn);
					final TextView moneyTv = (TextView) holder.findView(R.id.moneyTv);
					TextView unit = (TextView) holder.findView(R.id.unit);
					LinearLayout infoLayout = (LinearLayout) holder.findView(R.id.ll_price);
					LinearLayout ll_use_range = (LinearLayout) holder.findView(R.id.ll_use_range);

					if (item != null) {
						// Names carrying font markup are shown as highlighted spans; if the helper
						// returns null, the name text is left as it was.
						if (!TextUtils.isEmpty(item.name) && item.name.contains("</font>")) {
							SpannableString sp = TextFormatUtils.highlightRedText(item.name);
							if (sp != null)
								name.setText(sp);
						} else {
							name.setText(item.name);
						}
					} else {
						name.setText("");
					}

					// The inventory icon marks items that have a cloudServiceItemId but no
					// serviceItemId.
					if (!TextUtils.isEmpty(item.cloudServiceItemId) && TextUtils.isEmpty(item.serviceItemId)) {
						iv_inventory.setVisibility(View.VISIBLE);
					} else {
						iv_inventory.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(item.serviceItemCode)) {
						code.setText(item.serviceItemCode);
					} else {
						code.setText("");
					}

					infoLayout.setVisibility(View.GONE);

					// The discount badge shows when there is a positive discount or a non-empty
					// member price.
					if ((item.discount > 0) || !TextUtils.isEmpty(item.memberPrice)) {
						discountIv.setVisibility(View.VISIBLE);
					} else {
						discountIv.setVisibility(View.GONE);
					}

					// Type 4 rows show the item price, hide the add button, and on tap post the
					// item on the EventBus under card_sort_add_item_action without touching either
					// pick map.
					if (type == 4) {
						moneyTv.setText(item.price);
						add.setVisibility(View.GONE);
						ll_item.setBackgroundResource(R.drawable.selector_ll_item);
						ll_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EventMessage eventMessage = new EventMessage();
								eventMessage.setAction("card_sort_add_item_action");
								eventMessage.putObject("ServiceBillDetail", item);
								EventBus.getDefault().post(eventMessage);
							}
						});
					} else {
						// serviceMap is checked first, so an item with both ids is shown from its
						// serviceId entry. The stored price is shown, or 0 when it is empty.
						if (serviceMap != null && serviceMap.containsKey(item.serviceId)) {
							add.setVisibility(View.GONE);
							if (showEdit) {
								minus.setVisibility(View.VISIBLE);
								minus.setEnabled(true);
							}
							countLayout.setVisibility(View.VISIBLE);
							ServiceBillDetail serviceBillDetail = serviceMap.get(item.serviceId);
							countTv.setText(DecimalUtils.formatFloat(serviceBillDetail.num));
							if (!TextUtils.isEmpty(serviceBillDetail.price)) {
								moneyTv.setText(serviceBillDetail.price);
							} else {
								moneyTv.setText("0");
							}
						} else if (cloudServiceMap != null && cloudServiceMap.containsKey(item.cloudServiceItemId)) {
							add.setVisibility(View.GONE);
							if (showEdit) {
								minus.setVisibility(View.VISIBLE);
								minus.setEnabled(true);
							}
							countLayout.setVisibility(View.VISIBLE);
							ServiceBillDetail serviceBillDetail = cloudServiceMap.get(item.cloudServiceItemId);
							countTv.setText(DecimalUtils.formatFloat(serviceBillDetail.num));
							if (!TextUtils.isEmpty(item.price)) {
								moneyTv.setText(item.price);
							} else {
								moneyTv.setText("0");
							}
						} else {
							// Unselected rows show add and hide the count box. countTv is set to 1
							// because the add handler reads the starting count from that text.
							add.setVisibility(View.VISIBLE);
							minus.setVisibility(View.INVISIBLE);
							minus.setEnabled(false);
							countLayout.setVisibility(View.GONE);
							countTv.setText("1");
							if (!TextUtils.isEmpty(item.price)) {
								moneyTv.setText(item.price);
							} else {
								moneyTv.setText("0");
							}
						}
					}

					// Minus opens an edit dialog instead of decrementing: the validity dialog for
					// types 7 and 8, the count dialog for 5, and otherwise a last-buyer-price
					// lookup followed by the price dialog, seeded with the displayed price and
					// count.
					minus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(),activity);
							if (type == 7 || type == 8) {
								showDetailDialog(item);
							} else if (type == 5) {
								showCountDialog(item);
							} else {
								String price = moneyTv.getText().toString();
								float count = Float.parseFloat(countTv.getText().toString());
								queryLastBuyerPrice(item, item.type, item.memberPrice, item.discount, price, count);
							}
						}
					});
					// Stores the row item object itself as the pick, with the displayed count (1
					// for an unselected row). Types 7 and 8 also get a default forever or
					// non-forever time span. serviceId takes precedence when choosing the map, and
					// an item with neither id is not stored.
					add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							float count = Float.parseFloat(countTv.getText().toString());
							item.num = count;
							item.isNumCountless = false;
							if (type == 7) {
								item.timeSpan = DateUtils.foreverTimeSpan();
							} else if (type == 8) {
								item.timeSpan = DateUtils.nonForeverTimeSpan();
							}
							if (!TextUtils.isEmpty(item.serviceId)) {
								serviceMap.put(item.serviceId, item);
							} else if (!TextUtils.isEmpty(item.cloudServiceItemId)) {
								cloudServiceMap.put(item.cloudServiceItemId, item);
							}
							adapter.notifyDataSetChanged();
							notifySelectionChanged();
						}
					});

					// The +/- buttons in the count box step by one through decreaseNum and
					// increaseNum, which read the current count back from countTv.
					reduceBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							decreaseNum(item.serviceId, item.cloudServiceItemId, countTv);
						}
					});
					increaseBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							increaseNum(item.serviceId, item.cloudServiceItemId, countTv);

						}
					});
					// Tapping the count itself opens free entry instead of stepping by one.
					countTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(),activity);
							float count = Float.parseFloat(countTv.getText().toString());
							showNumEditDialog(item.serviceId, item.cloudServiceItemId, count);

						}
					});
				}
			};
			listView.setAdapter(adapter);
		}
		// The preselected result is applied once, after the first bound page.
		if (this.selectedResult != null) {
			applySelectedResult();
			this.selectedResult = null;
		}
	}

	/**
	 * Goes back to page zero and drops the adapter so the next bindServices builds a fresh one;
	 * the loading view stays up until the first page answers.
	 */
	private void resetPaging() {
		pageIndex = 0;
		adapter = null;
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	/**
	 * Both branches restart the query; an empty search just sends an empty key.
	 */
	private void onSearchTextChanged() {
		if (TextUtils.isEmpty(searchEdit.getInputText())) {
			init();
		} else {
			init();
		}
	}

	private void setListener() {
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(searchTextListener);
		emptyLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);

		// Only a pull at the end of the list triggers a load, which serves as next-page paging.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.listView.setOnRefreshListener(refreshListener);
	}

	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			init();
		}
	};

	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

		@Override
		public void onTextChanged(Editable s) {
			// Cancelling here keeps a late result from the old search out of the new list; init
			// then sees loading as false and skips its own cancel.
			if (loading) {
				serviceQueryTask.cancel(true);
				loading = false;
			}
			GoodsServiceSelectFragment.this.onSearchTextChanged();
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignored while a page is loading, so one pull cannot send two requests for the same
			// start offset.
			if (loading) {
				return;
			}
			queryServices();
		}
	};

	/**
	 * Steps the displayed count down by one. Example: 1 becomes 0, which equals minNum, so the
	 * pick is removed from its map and the row reverts to the add button. 3 becomes 2, which is
	 * written to countTv and stored. 0.5 becomes -0.5, below minNum, so only a toast appears.
	 */
	private void decreaseNum(final String serviceId, String cloudServiceItemId, final TextView countTv) {
		String minusCount = countTv.getText().toString();
		float count = Float.parseFloat(minusCount);
		count = count - 1;
		if (count == minNum) {
			if (!TextUtils.isEmpty(serviceId)) {
				serviceMap.remove(serviceId);
			} else if (!TextUtils.isEmpty(cloudServiceItemId)) {
				cloudServiceMap.remove(cloudServiceItemId);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			notifySelectionChanged();
		} else if (count < minNum) {
			Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
		} else {
			// The text is set first; the refresh in updateServiceNum then rebinds the row and
			// reformats it from the stored num.
			countTv.setText("" + count);
			updateServiceNum(serviceId, cloudServiceItemId, count);
		}
	}

	/**
	 * Example: 10000 + 1 = 10001 exceeds maxNum and is refused with a toast; 9999 + 1 is written
	 * and stored. This path never removes a pick.
	 */
	private void increaseNum(String serviceId, String cloudServiceItemId, final TextView countTv) {
		String minusCount = countTv.getText().toString();
		float count = Float.parseFloat(minusCount);
		count = count + 1;
		if (count > maxNum) {
			Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
		} else {
			countTv.setText("" + count);
			updateServiceNum(serviceId, cloudServiceItemId, count);
		}
	}

	/**
	 * Prefills the validity dialog from the stored pick when the item is selected, otherwise only
	 * with the item's name. Confirming writes the count, the unlimited flag and the time span back
	 * through updateServiceDetail.
	 */
	private void showDetailDialog(final ServiceBillDetail item) {
		ServiceBillDetail serviceBillDetail = null;
		if (!TextUtils.isEmpty(item.serviceId)) {
			if (serviceMap != null && serviceMap.containsKey(item.serviceId)) {
				serviceBillDetail = serviceMap.get(item.serviceId);
			}
		} else if (!TextUtils.isEmpty(item.cloudServiceItemId)) {
			if (cloudServiceMap != null && cloudServiceMap.containsKey(item.cloudServiceItemId)) {
				serviceBillDetail = cloudServiceMap.get(item.cloudServiceItemId);
			}
		}
		detailDialog = new ValidityItemDialog(activity, type, new ValidityItemDialog.ItemDialogListener() {

			@Override
			public void onConfirm(ValidityItemDialog.ItemResult itemResult) {
				updateServiceDetail(item.serviceId, item.cloudServiceItemId, itemResult.count, itemResult.countUnlimited, itemResult.timeSpan);
				detailDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				detailDialog.dismiss();
			}
		});
		if (serviceBillDetail != null) {
			detailDialog.setNote(serviceBillDetail.name);
			detailDialog.setCount(serviceBillDetail.num);
			detailDialog.setCountUnlimited(serviceBillDetail.isNumCountless);
			detailDialog.bindTimeSpan(serviceBillDetail.timeSpan);
		} else {
			detailDialog.setNote(item.name);
		}
		detailDialog.show();
	}

	/**
	 * Looks up the last buyer price for this service and the car from the intent, with item type
	 * "0", then opens the price dialog. The member price and discount are passed on only when the
	 * call succeeds.
	 */
	private void queryLastBuyerPrice(final ServiceBillDetail serviceDetail, final String fType, final String fMemberPrice, final float fDiscount, final String price, final float count) {
		QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
		request.itemId = serviceDetail.serviceId;
		request.itemType = "0";
		request.carId = carId;


		LastBuyerPriceTask task = new LastBuyerPriceTask(activity, new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// The base class progress dialog covers the screen while the lookup runs.
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<QueryLastBuyerPriceResult> result) {
				dismissProgressDialog();
				String msg = activity.getString(R.string.getDateFailed);
				boolean success = false;
				// On a failed response the price dialog still opens, but with no last buyer price,
				// no member price and a discount of 0. A null result also shows a message.
				if (result == null) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					showPriceDialog(serviceDetail.serviceId, serviceDetail.cloudServiceItemId, fType, "", "", 0, price, count);
				}
				if (result != null) {
					if (result.success) {
						success = true;
						QueryLastBuyerPriceResult resultObj = result.resultObject;
						// A successful response with no result object opens no dialog. When an
						// item is found, its lastBuyerPrice is also stored on the row item before
						// the dialog opens.
						if (resultObj != null) {
							if (resultObj != null && resultObj.item != null) {
								serviceDetail.lastBuyerPrice = resultObj.item.lastBuyerPrice;
								showPriceDialog(serviceDetail.serviceId, serviceDetail.cloudServiceItemId, fType, serviceDetail.lastBuyerPrice, fMemberPrice, fDiscount, price, count);
							} else {
								showPriceDialog(serviceDetail.serviceId, serviceDetail.cloudServiceItemId, fType, "", fMemberPrice, fDiscount, price, count);
							}
						}
					} else {
						success = false;
					}
					if (!success) {
						showPriceDialog(serviceDetail.serviceId, serviceDetail.cloudServiceItemId, fType, "", "", 0, price, count);
					}
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * When the item is selected, the dialog starts from the row item's own num and unlimited flag
	 * rather than from the map entry. Unselected items start at 1.
	 */
	private void showCountDialog(final ServiceBillDetail serviceDetail) {
		ServiceBillDetail serviceBillDetail = null;
		if (!TextUtils.isEmpty(serviceDetail.serviceId)) {
			if (serviceMap != null && serviceMap.containsKey(serviceDetail.serviceId)) {
				serviceBillDetail = serviceDetail;
			}
		} else if (!TextUtils.isEmpty(serviceDetail.cloudServiceItemId)) {
			if (cloudServiceMap != null && cloudServiceMap.containsKey(serviceDetail.cloudServiceItemId)) {
				serviceBillDetail = serviceDetail;
			}
		}
		final InventoryNumDialog dialog = new InventoryNumDialog(activity);
		if (serviceBillDetail != null) {
			dialog.setRemain(serviceBillDetail.num, serviceBillDetail.isNumCountless);
		} else {
			dialog.setRemain(1, serviceDetail.isNumCountless);
		}
		dialog.setListener2(new InventoryNumDialog.OnInventoryNumListener() {

			@Override
			public void onCancel() {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(float number, boolean numCountless) {
				updateServiceNumCountless(serviceDetail.serviceId, serviceDetail.cloudServiceItemId, number, numCountless);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Confirming stores both the new price and the new count through updateServicePrice.
	 */
	private void showPriceDialog(final String id, final String cloudServiceItemId, final String fType, final String lastBuyerPrice, final String memberPrice, final float discount, final String price, final float count) {

		editDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {

			@Override
			public void onCancelClick() {
				editDialog.dismiss();
			}

			@Override
			public void onConfirm(String newPrice, float newCount) {
				updateServicePrice(id, cloudServiceItemId, newPrice, newCount);
				editDialog.dismiss();
			}
		});
		editDialog.setLimitVisible(true);
		editDialog.setDetail(price, fType, lastBuyerPrice, memberPrice, discount, "", count);
		editDialog.show();
	}

	/**
	 * As in the other update helpers, the first id is tried first and the cloud id only when the
	 * first is empty. A missing key changes nothing, but the list is still refreshed and the
	 * listener still notified.
	 */
	private void updateServicePrice(String serviceId, String id, String newPrice, float newCount) {
		if (!TextUtils.isEmpty(serviceId)) {
			if (serviceMap != null && serviceMap.containsKey(serviceId)) {
				serviceMap.get(serviceId).price = newPrice;
				serviceMap.get(serviceId).num = newCount;
			}
		} else if (!TextUtils.isEmpty(id)) {
			if (cloudServiceMap != null && cloudServiceMap.containsKey(id)) {
				cloudServiceMap.get(id).price = newPrice;
				cloudServiceMap.get(id).num = newCount;
			}
		}
		adapter.notifyDataSetChanged();
		notifySelectionChanged();
	}


	/**
	 * Writes count, unlimited flag and time span together, so the validity dialog's result is
	 * applied as one unit.
	 */
	private void updateServiceDetail(String serviceId, String cloudServiceItemId, float number, boolean numCountless, TimeSpan timeSpan) {
		if (!TextUtils.isEmpty(serviceId)) {
			if (serviceMap != null && serviceMap.containsKey(serviceId)) {
				serviceMap.get(serviceId).num = number;
				serviceMap.get(serviceId).isNumCountless = numCountless;
				serviceMap.get(serviceId).timeSpan = timeSpan;
			}
		} else if (!TextUtils.isEmpty(cloudServiceItemId)) {
			if (cloudServiceMap != null && cloudServiceMap.containsKey(cloudServiceItemId)) {
				cloudServiceMap.get(cloudServiceItemId).num = number;
				cloudServiceMap.get(cloudServiceItemId).isNumCountless = numCountless;
				cloudServiceMap.get(cloudServiceItemId).timeSpan = timeSpan;
			}
		}
		adapter.notifyDataSetChanged();
		notifySelectionChanged();
	}

	/**
	 * Entry point for every full reload: cancels the query in flight, if any, then requests page
	 * zero.
	 */
	private void init() {
		if (loading) {
			serviceQueryTask.cancel(true);
			loading = false;
		}
		resetPaging();
		queryServices();
	}

	/**
	 * Builds a request for ten rows at the current page. The subCategory id overrides the category
	 * id when both are set, brand is always empty, and cardId comes from the intent.
	 */
	private void queryServices() {
		GoodsServiceRequest request = new GoodsServiceRequest();
		request.key = searchEdit.getEditText().getText().toString();
		if (category != null) {
			request.categoryId = category.categoryId;
		}
		if (subCategory != null) {
			request.categoryId = subCategory.categoryId;
		}
		request.brandId = "";
		request.start = (pageIndex * 10);
		request.max = 10;
		request.cardId = cardId;
		serviceQueryTask = new ServiceQueryTask(activity, new TaskListener<ResponseResult<ServiceQueryResult>>() {

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPreExecute() {
				loading = true;
				// Only the first page covers the list with the loading view; later pages load
				// without it.
				if (pageIndex == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
				loadingLayout.setVisibility(View.GONE);
				loading = false;
				listView.onRefreshComplete();
				// msg starts as the generic failure text and is replaced by the server message
				// whenever a response arrives.
				String msg = activity.getString(R.string.getDateFailed);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						pageIndex++;
						// pageIndex has already advanced at this point, so the next pull asks for
						// the following ten rows.
						List<ServiceBillDetail> list = result.resultObject != null ? result.resultObject.rows : null;
						if (list != null && list.size() > 0) {
							contentLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							bindServices(list);
						} else if (adapter != null && (result.resultObject == null || adapter.getCount() > 0)) {
							Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.GONE);
						}
					} else {
						success = false;
					}
				}

				if (!success) {
					// A failure on the first page shows the empty view, which retries through init
					// when tapped; a failed later page keeps the rows already shown.
					if (pageIndex == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		serviceQueryTask.setRequest(request);
		serviceQueryTask.execute();
	}

	/**
	 * 更新服务数量
	 */
	private void updateServiceNum(String id, String cloudServiceItemId, float newCount) {
		if (!TextUtils.isEmpty(id)) {
			if (serviceMap != null && serviceMap.containsKey(id)) {
				serviceMap.get(id).num = newCount;
			}
		} else if (!TextUtils.isEmpty(cloudServiceItemId)) {
			if (cloudServiceMap != null && cloudServiceMap.containsKey(cloudServiceItemId)) {
				cloudServiceMap.get(cloudServiceItemId).num = newCount;
			}
		}
		adapter.notifyDataSetChanged();
		notifySelectionChanged();
	}

	private void updateServiceNumCountless(String id, String cloudServiceItemId, float number, boolean numCountless) {
		if (!TextUtils.isEmpty(id)) {
			if (serviceMap != null && serviceMap.containsKey(id)) {
				serviceMap.get(id).num = number;
				serviceMap.get(id).isNumCountless = numCountless;
			}
		} else if (!TextUtils.isEmpty(cloudServiceItemId)) {
			if (cloudServiceMap != null && cloudServiceMap.containsKey(cloudServiceItemId)) {
				cloudServiceMap.get(cloudServiceItemId).num = number;
				cloudServiceMap.get(cloudServiceItemId).isNumCountless = numCountless;
			}
		}
		adapter.notifyDataSetChanged();
		notifySelectionChanged();
	}

	/**
	 * Only serviceMap is reported; a change to cloudServiceMap still triggers the call, but its
	 * entries are not in the map passed.
	 */
	private void notifySelectionChanged() {
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(serviceMap);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fra_goods_service_select;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The filter area opens the service category picker; the empty view restarts the query
		// from page zero.
		if (id == R.id.filterLayout) {
			ActivityNavigator.openSelectServiceCategoryDefault(activity);
		} else if (id == R.id.emptyLayout) {
			init();
		}
	}

	/**
	 * Lets the host add a pick from outside the list. The adapter is not refreshed here, so rows
	 * show the pick on their next bind.
	 */
	public void addSelectedService(ServiceBillDetail detail) {
		if (!TextUtils.isEmpty(detail.serviceId)) {
			serviceMap.put(detail.serviceId, detail);
		} else if (!TextUtils.isEmpty(detail.cloudServiceItemId)) {
			cloudServiceMap.put(detail.cloudServiceItemId, detail);
		}
		notifySelectionChanged();
	}

	public void hideKeyboard() {
		SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(),activity);
	}

	public String getSearchText() {
		return searchEdit.getEditText().getText().toString();
	}

	/**
	 * Returns a new result holding the entries of both maps plus the goods; each list is left null
	 * when it would be empty. The entries are the pick objects themselves, not copies.
	 */
	public SelectGoodsOrServicesResult buildSelectedResult() {
		SelectGoodsOrServicesResult result = new SelectGoodsOrServicesResult();
		List<ServiceBillDetail> list = new ArrayList<>();
		if (serviceMap != null && serviceMap.size() > 0) {
			for (Map.Entry<String, ServiceBillDetail> entry : serviceMap.entrySet()) {
				list.add(entry.getValue());
			}
		}
		if (cloudServiceMap != null && cloudServiceMap.size() > 0) {
			for (Map.Entry<String, ServiceBillDetail> entry : cloudServiceMap.entrySet()) {
				list.add(entry.getValue());
			}
		}
		if (list.size() > 0) {
			result.services = new ArrayList<>();
			result.services.addAll(list);
		}

		if (goodsList != null && goodsList.size() > 0) {
			result.goods = new ArrayList<>();
			result.goods.addAll(goodsList);
		}
		return result;
	}

	/**
	 * Updates the filter label, then reloads from page zero. Example: category A with sub B reads
	 * "A-B", a sub B alone reads "-B", and with neither the default label returns.
	 */
	public void setCategoryFilter(ServiceCategory category, ServiceSubCategory subCategory) {
		this.category = category;
		this.subCategory = subCategory;
		if (category == null && subCategory == null) {
			filterText.setText("筛选");
		} else {
			StringBuilder sb = new StringBuilder();
			if (category != null) {
				sb.append(category.name);
			}
			if (subCategory != null) {
				sb.append("-").append(subCategory.name);
			}
			filterText.setText(sb.toString());
		}
		init();
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	private void findViews(View rootView) {
		rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
		searchEdit = (ClearEditTextForSearch) rootView.findViewById(R.id.searchEdit);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
		filterLayout = (LinearLayout) rootView.findViewById(R.id.filterLayout);
		filterText = (TextView) rootView.findViewById(R.id.filterText);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
	}
}
