/*
 * Loads one stock-taking bill by the id in the host activity's intent and shows its header fields
 * and a list of its goods. initView finds the views, registers the filter click and calls init,
 * which runs StockTakingDetailTask. On success the result goes to the host callback, is split by
 * groupGoods into all, loss and profit lists, and is rendered by showDetail. selectedState is
 * shared between the first render and the filter popup, so the list shown always follows the last
 * chosen filter. Every list change builds a fresh adapter through showGoodsList.
 */
package com.jalvonex.supercarstore.fragment;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.InventoryStockTakingBillDetailAct;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.model.StockTakingBillGoods;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.reminder.FilterOptions;
import app.scan.StatePopup;
import app.task2.StockTakingDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

import org.android.tools.Toast.ToastUtils;

/**
 * The only constructor takes the host listener, so the fragment is built with new rather than by a
 * no-argument constructor; the lint check for that is silenced here.
 */
@SuppressLint("ValidFragment")
public class StockTakingBillDetailFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = StockTakingBillDetailFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout contentLayout;
	private ImageView oldBillIcon;
	private TextView billCodeText, createDateText, billDateText, operatorText, stateText, creatorText, totalTypeNumText,
			inventoriesLossText, inventoryProfitText, remarkText, invalidUserText, invalidDateText, invalidReasonText,
			filterText;
	private ListView listView;
	private LinearLayout invalidInfoLayout, filterLayout;
	private ViewHolderAdapter<StockTakingBillGoods> adapter;
	private String billId;
	/**
	 * Receives the loaded bill so the host activity can react to it; called only when the response
	 * carries a non-null bill.
	 */
	private InventoryStockTakingBillDetailAct.BillDetailListener callback;
	/**
	 * These three lists are rebuilt on every successful load and read later by the filter popup;
	 * they stay null until the first load succeeds.
	 */
	ArrayList<StockTakingBillGoods> allGoods;
	ArrayList<StockTakingBillGoods> lossGoods;
	ArrayList<StockTakingBillGoods> profitGoods;
	/**
	 * Current filter: value "0" shows all goods, "1" loss goods, "2" profit goods; it is kept
	 * across reloads because init only creates it when null.
	 */
	private State selectedState;

	@Override
	protected int getContentView() {
		return R.layout.fragment_stock_taking_bill_detail;
	}

	public StockTakingBillDetailFragment(InventoryStockTakingBillDetailAct.BillDetailListener callback) {
		this.callback = callback;
	}

	// Splits the bill's goods into all, loss (negative difference) and profit (positive difference) lists
	private void groupGoods(StockTakingBillDetail stockTakingBillDetail) {
		// Fresh lists each call, so a reload never keeps goods from an earlier response; with a
		// null bill or goods list all three end up empty.
		allGoods = new ArrayList<StockTakingBillGoods>();
		lossGoods = new ArrayList<StockTakingBillGoods>();
		profitGoods = new ArrayList<StockTakingBillGoods>();
		if (null != stockTakingBillDetail) {
			List<StockTakingBillGoods> stockTakingBillGoods = stockTakingBillDetail.stocktakingBillGoods;
			if (null != stockTakingBillGoods) {
				for (StockTakingBillGoods goods : stockTakingBillGoods) {
					allGoods.add(goods);
					// Example: differences 3, -2 and 0 give allGoods of three items, profitGoods
					// holding the 3 and lossGoods holding the -2; a zero difference appears only
					// in allGoods.
					if (goods.inventoryDifference > 0) {
						profitGoods.add(goods);
					} else if (goods.inventoryDifference < 0) {
						lossGoods.add(goods);
					}
				}
			}
		}
	}

	/**
	 * Fills the header views from the bill, then the goods list; a null bill leaves every view as
	 * it was.
	 */
	private void showDetail(StockTakingBillDetail stockTakingBillDetail) {
		if (null != stockTakingBillDetail) {
			if (stockTakingBillDetail.inventoryStocktakingBillCode != null) {
				billCodeText.setText(stockTakingBillDetail.inventoryStocktakingBillCode);
			}
			if (stockTakingBillDetail.isOldStocktakingBill) {
				oldBillIcon.setVisibility(View.VISIBLE);
			} else {
				oldBillIcon.setVisibility(View.GONE);
			}
			if (stockTakingBillDetail.creator != null) {
				// With no creator only the fixed label prefix is shown, so old text is replaced
				// instead of kept.
				creatorText.setText("\u521b\u5efa\u4eba\uff1a" + stockTakingBillDetail.creator.realName);
			} else {
				creatorText.setText("\u521b\u5efa\u4eba\uff1a");
			}
			if (stockTakingBillDetail.dateCreated != null) {
				createDateText.setText("\u521b\u5efa\u65e5\u671f\uff1a" + DateUtils.formatDotDateFromDateTime(stockTakingBillDetail.dateCreated));
			} else {
				createDateText.setText("\u521b\u5efa\u65e5\u671f\uff1a");
			}
			if (stockTakingBillDetail.operator != null) {
				operatorText.setText(stockTakingBillDetail.operator.realName);
			}
			if (!TextUtils.isEmpty(stockTakingBillDetail.inventoryStocktakingBillDate)) {
				billDateText.setText(DateUtils.formatDotDateFromDateTime(stockTakingBillDetail.inventoryStocktakingBillDate));
			}
			if (stockTakingBillDetail.totalTypeNum != null) {
				totalTypeNumText.setText("\u76d8\u70b9\uff1a" + stockTakingBillDetail.totalTypeNum + "\u79cd");
			} else {
				totalTypeNumText.setText("");
			}
			if (!TextUtils.isEmpty(stockTakingBillDetail.remark)) {
				remarkText.setText(stockTakingBillDetail.remark);
			}
			// Totals are boxed with Float.valueOf and formatted by DecimalUtils before the fixed
			// prefix is added.
			inventoriesLossText.setText("\u76d8\u4e8f\uff1a" + DecimalUtils.formatFloat(Float.valueOf(stockTakingBillDetail.inventoriesLoss)));
			inventoryProfitText.setText("\u76d8\u76c8\uff1a" + DecimalUtils.formatFloat(Float.valueOf(stockTakingBillDetail.inventoryProfit)));
			if (null != stockTakingBillDetail.stateOption) {
				stateText.setText(stockTakingBillDetail.stateOption.getDesc());
				// A state value of "2" reveals the block with the invalidating user, date and
				// reason; any other state hides it.
				if ("2".equals(stockTakingBillDetail.stateOption.getValue())) {
					invalidInfoLayout.setVisibility(View.VISIBLE);
					if(null != stockTakingBillDetail.invalidUser){
						invalidUserText.setText(stockTakingBillDetail.invalidUser.realName);
					}
					invalidDateText.setText(DateUtils.formatDotDateFromDateTime(stockTakingBillDetail.invalidDate));
					invalidReasonText.setText(stockTakingBillDetail.invalidReason);
				}else{
					invalidInfoLayout.setVisibility(View.GONE);
				}
			}
			// This lists the goods that match the current filter choice. The filter popup later
			// swaps in one of the grouped lists.
			if ("1".equals(selectedState.value)) {
				showGoodsList(lossGoods);
			} else if ("2".equals(selectedState.value)) {
				showGoodsList(profitGoods);
			} else {
				// For filter "0" the bill's own goods list is shown directly rather than allGoods;
				// both hold the same items in the same order.
				showGoodsList(stockTakingBillDetail.stocktakingBillGoods);
			}
		}
	}

	/**
	 * Builds a new adapter over the given list each time and attaches it, replacing whatever list
	 * was shown before.
	 */
	private void showGoodsList(List<StockTakingBillGoods> stocktakingBillGoods) {
		adapter = new ViewHolderAdapter<StockTakingBillGoods>(activity, stocktakingBillGoods, R.layout.fragment_stock_taking_bill_detail_goods_item) {
			@Override
			public void convert(ViewHolder holder, StockTakingBillGoods bean, int position) {
				LinearLayout leftLayout = (LinearLayout) holder.findView(R.id.leftLayout);
				TextView goodsNameText = (TextView) holder.findView(R.id.goodsNameText);
				TextView goodsCodeText = (TextView) holder.findView(R.id.goodsCodeText);
				TextView checkBillGoodsAreaNameText = (TextView) holder.findView(R.id.checkBillGoodsAreaNameText);
				TextView inventoryNumText = (TextView) holder.findView(R.id.inventoryNumText);
				TextView stocktakingNumText = (TextView) holder.findView(R.id.stocktakingNumText);
				TextView inventoryDifferenceText = (TextView) holder.findView(R.id.inventoryDifferenceText);
				TextView inventoryDifferenceNumText = (TextView) holder.findView(R.id.inventoryDifferenceNumText);

				// Names containing "</font>" carry markup and are shown as styled text
				if (null != bean.goods) {
					// Only names containing the closing font tag go through highlightRedText; if
					// that returns null the row keeps its previous name text.
					if (!TextUtils.isEmpty(bean.goods.goodsName) && bean.goods.goodsName.contains("</font>")) {
						SpannableString goodsNameSP = TextFormatUtils.highlightRedText(bean.goods.goodsName);
						if (null != goodsNameSP) {
							goodsNameText.setText(goodsNameSP);
						}
					} else {
						goodsNameText.setText(bean.goods.goodsName);
					}
					if (bean.goods.goodsCode != null) {
						goodsCodeText.setText("\u7f16\u7801\uff1a" + bean.goods.goodsCode);
					} else {
						goodsCodeText.setText("\u7f16\u7801\uff1a");
					}
				} else {
					goodsNameText.setText("");
					goodsCodeText.setText("\u7f16\u7801\uff1a");
				}

				// Location text joins the room name and the location name with "-"; room "A" and
				// location "3" give "A-3", a location without a room gives "-3", and neither gives
				// an empty suffix.
				StringBuilder builder = new StringBuilder();
				if (bean.storeRoom != null) {
					builder.append(bean.storeRoom.storeRoomName);
				}
				if (bean.location != null) {
					builder.append("-" + bean.location.locationName);
				}
				checkBillGoodsAreaNameText.setText("\u5e93\u4f4d\uff1a" + builder.toString());

				String inventoryNum = DecimalUtils.formatFloat(Float.valueOf(bean.inventoryNum));
				inventoryNumText.setText(inventoryNum);

				String stocktakingNum = DecimalUtils.formatFloat(Float.valueOf(bean.stocktakingNum));
				stocktakingNumText.setText(stocktakingNum);

				// Zero difference shows "-" in dark gray, a positive one the profit label in blue,
				// a negative one the loss label in orange.
				if (bean.inventoryDifference == 0) {
					inventoryDifferenceText.setText("-");
					inventoryDifferenceNumText.setText("");

					inventoryDifferenceText.setTextColor(getResources().getColor(R.color.dark_gray));
					inventoryDifferenceNumText.setTextColor(getResources().getColor(R.color.dark_gray));
				} else if (bean.inventoryDifference > 0) {
					inventoryDifferenceText.setText("\u76d8\u76c8\uff1a");
					String inventoryProfitNum = DecimalUtils.formatFloat(Float.valueOf(bean.inventoryDifference));
					inventoryDifferenceNumText.setText(inventoryProfitNum);

					inventoryDifferenceText.setTextColor(getResources().getColor(R.color.blue));
					inventoryDifferenceNumText.setTextColor(getResources().getColor(R.color.blue));
				} else if (bean.inventoryDifference < 0) {
					inventoryDifferenceText.setText("\u76d8\u4e8f\uff1a");
					// The sign is flipped so a loss shows as a positive amount; a difference of -2
					// is displayed as the formatted 2 under the loss label.
					String inventoryLossNum = DecimalUtils.formatFloat(Float.valueOf(-bean.inventoryDifference));
					inventoryDifferenceNumText.setText(inventoryLossNum);

					inventoryDifferenceText.setTextColor(getResources().getColor(R.color.orange));
					inventoryDifferenceNumText.setTextColor(getResources().getColor(R.color.orange));
				} else {
					inventoryDifferenceText.setText("");
					inventoryDifferenceNumText.setText("");
				}

			}

		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void initView(View view) {
		// The activity is kept before anything else because findViews, init and the adapter all
		// need it.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void setListener() {
		filterLayout.setOnClickListener(this);
	}

	private void findViews(View view) {
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		oldBillIcon = (ImageView) view.findViewById(R.id.oldBillIcon);
		billCodeText = (TextView) view.findViewById(R.id.billCodeText);
		creatorText = (TextView) view.findViewById(R.id.creatorText);
		createDateText = (TextView) view.findViewById(R.id.createDateText);
		totalTypeNumText = (TextView) view.findViewById(R.id.totalTypeNumText);
		inventoriesLossText = (TextView) view.findViewById(R.id.inventoriesLossText);
		inventoryProfitText = (TextView) view.findViewById(R.id.inventoryProfitText);
		createDateText = (TextView) view.findViewById(R.id.createDateText);
		stateText = (TextView) view.findViewById(R.id.stateText);
		operatorText = (TextView) view.findViewById(R.id.operatorText);
		billDateText = (TextView) view.findViewById(R.id.billDateText);
		remarkText = (TextView) view.findViewById(R.id.remarkText);
		invalidInfoLayout = (LinearLayout) view.findViewById(R.id.invalidInfoLayout);
		invalidUserText = (TextView) view.findViewById(R.id.invalidUserText);
		invalidDateText = (TextView) view.findViewById(R.id.invalidDateText);
		invalidReasonText = (TextView) view.findViewById(R.id.invalidReasonText);
		filterLayout = (LinearLayout) view.findViewById(R.id.filterLayout);
		filterText = (TextView) view.findViewById(R.id.filterText);
		listView = (ListView) view.findViewById(R.id.listView);
	}

	/**
	 * Can be called again to reload; the same filter is applied to the new data.
	 */
	public void init() {
		if (selectedState == null) {
			selectedState = new State();
			selectedState.desc = "\u5168\u90e8";
			selectedState.value = "0";
		}
		// The bill id comes from the host activity's intent extra under this key and is sent as
		// the request's bill id.
		billId = activity.getIntent().getStringExtra("inventoryStocktakingBillid");
		InventoryRequest request = new InventoryRequest();
		request.inventoryStocktakingBillId = billId;
		StockTakingDetailTask task = new StockTakingDetailTask(activity, new TaskListener<ResponseResult<StockTakingBillDetail>>() {
			@Override
			public void onProgressUpdate(String... progress) {
			}

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<StockTakingBillDetail> result) {
				// The dialog is dismissed before any result handling so it closes on both success
				// and failure.
				dismissProgressDialog();
				boolean success = false;
				// The network error resource text is the fallback when no result arrives; a result
				// with success false shows its own msg instead.
				String msg = activity.getString(R.string.netError);
				if (null != result) {
					msg = result.msg;
					if (result.success == true) {
						success = true;
						contentLayout.setVisibility(View.VISIBLE);
						if (result.resultObject != null) {
							callback.onBillDetailChanged(result.resultObject);
						}
						// groupGoods must run before showDetail, because showDetail reads
						// lossGoods and profitGoods for filters "1" and "2".
						groupGoods(result.resultObject);
						showDetail(result.resultObject);
					}
				}
				// On failure the content area is hidden and the message toasted, so no partly
				// filled bill stays visible.
				if (success == false) {
					ToastUtils.showSampleToast(activity, msg);
					contentLayout.setVisibility(View.GONE);
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addAgainLayout:
			init();
			break;
		case R.id.filterLayout:
			// The popup starts from the current selectedState; the chosen state becomes the new
			// filter and its description the filter label.
			StatePopup.show(activity, filterLayout, selectedState, 2, new StatePopup.OnStateSelectListener() {
				@Override
				public void onStateSelected(State state) {
					selectedState = state;
					filterText.setText(state.getDesc());
					// The previous adapter is dropped and showGoodsList attaches a new one for the
					// chosen list; a value other than "0", "1" or "2" leaves the shown list
					// unchanged.
					adapter = null;
					if("0".equals(state.value)){
						showGoodsList(allGoods);
					}else if("1".equals(state.value)){
						showGoodsList(lossGoods);
					}else if("2".equals(state.value)){
						showGoodsList(profitGoods);
					}
				}
			}, FilterOptions.paymentStatusOptions());
			break;

		default:
			break;
		}
	}
}
