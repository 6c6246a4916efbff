/*
 * Shows the read-only detail of one bill log. It takes a bill summary from the hosting activity's
 * intent, runs QueryBillLogDetailTask, and on success bindResult fills three containers: service
 * rows, one other-goods block and member-card rows, followed by the bill total and paid amount.
 * Service rows are kept in serviceBillDetails, where repeated services are merged into one entry,
 * and the service container is rebuilt from that list. computeDiscount and computeTotal turn
 * price, member price, discount and count strings into the figures shown, and sumPrices and
 * sumTotals add them so each block can set a struck-through original amount beside the amount
 * charged.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillLogDetail;
import com.jalvonex.supercarstore.model.BillLogDetailResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.MemberItem;
import com.jalvonex.supercarstore.model.QueryBillLogDetailRequest;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.QueryBillLogDetailTask;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

public class BillLogDetailFragment extends BaseProgressFragment implements
		View.OnClickListener {

	public static final String TAG = BillLogDetailFragment.class
			.getSimpleName();

	private Activity activity;

	/**
	 * Set from the task result before bindResult runs. addGoodsSection writes computed discounts
	 * and totals back into its billGoods list by index, so it must be non-null by then.
	 */
	private BillLogDetailResult billLogDetailResult;

	private LinearLayout serviceContainer;
	private LinearLayout goodsContainer;
	private LinearLayout memberCardContainer;
	private TextView totalLabel;
	private TextView totalView;
	private TextView paidView;

	/**
	 * One entry per displayed service row, in display order. refreshServiceRows rebuilds the
	 * service container from this list, and the three lookup helpers search it.
	 */
	private ArrayList<ServiceBillDetail> serviceBillDetails = new ArrayList<ServiceBillDetail>();
	/**
	 * True only while bindResult adds the server's services, so addServiceRow keeps the goods
	 * subtotals that came with the bill instead of recomputing them.
	 */
	private boolean isLoadingServices;
	private float discountRate;
	/**
	 * Keyed by billMemberCardId; a repeated id keeps the last item put.
	 */
	private HashMap<String, MemberItem> memberItemsByCardId = new HashMap<String, MemberItem>();

	/**
	 * Together with pendingGoodsId, names one service-and-goods pair whose stored subtotal
	 * addServiceRow keeps even outside loading; both are cleared once that branch runs.
	 */
	private String pendingServiceId;
	private String pendingGoodsId;

	/**
	 * Layout holding the three section containers and the total and paid views.
	 */
	@Override
	protected int getContentView() {
		return R.layout.receiptlog_detail_2;
	}

	@Override
	protected void initView(View view) {
		// activity is captured first because every inflation and the request use it. findViews
		// must run before init, since the task callback writes into the found views.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void setListener() {

	}

	private void findViews(View view) {
		serviceContainer = (LinearLayout) view
				.findViewById(R.id.ll_receiptLog_servicecontainer);
		goodsContainer = (LinearLayout) view
				.findViewById(R.id.ll_receiptLog_goodscontainer);
		memberCardContainer = (LinearLayout) view
				.findViewById(R.id.ll_receiptLog_membercardcontainer);
		totalLabel = (TextView) view
				.findViewById(R.id.tv_receiptLog_totalTagDesc);
		totalView = (TextView) view.findViewById(R.id.tv_receiptLog_totalDesc);
		paidView = (TextView) view.findViewById(R.id.tv_receiptLog_paidDesc);
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * 添加一行卡内商品（显示所用卡名）
	 */
	private void addGoodsRow(LinearLayout container, String name, float num,
			String unit, String price) {
		View convertView = LayoutInflater.from(activity).inflate(
				R.layout.receiptlog_row_goodsrow, null);

		TextView nameView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_goodsRow_name);
		LinearLayout numContainer = (LinearLayout) convertView
				.findViewById(R.id.ll_receiptLog_goodsRow_numcontainer);
		TextView numView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_goodsRow_num);
		TextView unitAndPriceView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_goodsRow_unitAndPrice);

		// Names carrying a font tag go through highlightRedText; if it returns null the view keeps
		// the text the layout gave it.
		if (!TextUtils.isEmpty(name) && name.contains("</font>")) {
			SpannableString ss = TextFormatUtils.highlightRedText(name);
			if (ss != null) {
				nameView.setText(ss);
			}
		} else {
			nameView.setText(name);
		}

		// A count of zero or less hides the whole count block.
		if (num > 0) {
			numContainer.setVisibility(View.VISIBLE);
			numView.setText(DecimalUtils.formatFloat(num));
		} else {
			numContainer.setVisibility(View.GONE);
		}

		unitAndPriceView.setText(price);

		container.addView(convertView);

	}

	private void addCardItemRow(LinearLayout container, String cardId,
			String name, float num, String unit, String price) {
		View convertView = LayoutInflater.from(activity).inflate(
				R.layout.receiptlog_row_carditemrow, null);

		ImageView cardFlag = (ImageView) convertView
				.findViewById(R.id.iv_receiptLog_carditemRow_cardflag);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_goodsRow_name);
		LinearLayout numContainer = (LinearLayout) convertView
				.findViewById(R.id.ll_receiptLog_goodsRow_numcontainer);
		TextView numView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_goodsRow_num);
		TextView unitView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_carditemRow_unit);
		TextView priceView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_carditemRow_price);

		// An empty or null cardId hides the card flag.
		if (!TextUtils.isEmpty(cardId)) {
			cardFlag.setVisibility(View.VISIBLE);
		} else {
			cardFlag.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(name) && name.contains("</font>")) {
			SpannableString ss = TextFormatUtils.highlightRedText(name);
			if (ss != null) {
				nameView.setText(ss);
			}
		} else {
			nameView.setText(name);
		}

		// The unit is set only with a positive count, because it sits in the count block that is
		// otherwise hidden.
		if (num > 0) {
			numContainer.setVisibility(View.VISIBLE);
			numView.setText(DecimalUtils.formatFloat(num));
			unitView.setText(unit);
		} else {
			numContainer.setVisibility(View.GONE);
		}

		priceView.setText(price);

		container.addView(convertView);
	}

	private void addMemberCardRows(List<MemberItem> billMemberCards) {
		// Each card item gets its own member row in memberCardContainer, holding one nested item
		// line and its price.
		for (MemberItem memberItem : billMemberCards) {
			memberItemsByCardId.put(memberItem.billMemberCardId, memberItem);
			View convertView = LayoutInflater.from(activity).inflate(
					R.layout.receiptlog_row_memberrow, null);

			TextView titleView = (TextView) convertView
					.findViewById(R.id.tv_receiptLog_memberRow_tagItem);
			ImageView infoOrFlagView = (ImageView) convertView
					.findViewById(R.id.iv_receiptLog_memberRow_infoOrFlag);
			LinearLayout numContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_receiptLog_memberRow_numcontainer);
			TextView numView = (TextView) convertView
					.findViewById(R.id.tv_receiptLog_memberRow_num);
			TextView unitView = (TextView) convertView
					.findViewById(R.id.tv_receiptLog_memberRow_unit);
			TextView priceView = (TextView) convertView
					.findViewById(R.id.tv_receiptLog_memberRow_price);
			ImageView addView = (ImageView) convertView
					.findViewById(R.id.iv_receiptLog_memberRow_add);
			
			// Member rows show only the title, the nested line and the price; count, unit, info
			// icon and add button are hidden.
			numView.setVisibility(View.GONE);
			unitView.setVisibility(View.GONE);
			infoOrFlagView.setVisibility(View.GONE);
			addView.setVisibility(View.GONE);
			

			titleView.setText("会员项目");
			numContainer.setVisibility(View.VISIBLE);
			String cardCharge = "";
			// operationTypeOption.value "0" or "7" appends a label after two spaces to the card
			// name; any other value leaves the name as it is.
			if ("0".equals(memberItem.operationTypeOption.value)) {
				// 开卡
				cardCharge = "  " + "开卡";
			} else if ("7".equals(memberItem.operationTypeOption.value)) {
				// 充值
				cardCharge = "  " + "充值";
			}
			// The nested line gets an empty cardId and a count of 0, so addCardItemRow hides both
			// the card flag and the count block and shows only name and price.
			addCardItemRow(numContainer, "", memberItem.cardName + cardCharge,
					0, "", memberItem.price);
			priceView.setText(memberItem.price);

			memberCardContainer.addView(convertView);
		}
	}

	private void init() {
		// The intent must carry a serializable BillLogDetail under "billLogDetail"; without it
		// init returns and no request is sent.
		BillLogDetail billLogDetail = (BillLogDetail) activity.getIntent()
				.getSerializableExtra("billLogDetail");
		if (billLogDetail == null) {
			return;
		}

		QueryBillLogDetailRequest rrequest = new QueryBillLogDetailRequest();
		rrequest.billLogId = billLogDetail.billLogId;
		QueryBillLogDetailTask qrleptask = new QueryBillLogDetailTask(activity,
				new TaskListener<ResponseResult<BillLogDetailResult>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... paramVarArgs) {

					}

					@Override
					public void onPostExecute(
							ResponseResult<BillLogDetailResult> result) {
						dismissProgressDialog();
						// The message defaults to the request_failed string and is replaced by the
						// server message whenever a result arrives. The toast shows only when the
						// call did not succeed, so a successful result with no resultObject binds
						// nothing and shows nothing.
						String msg = activity.getString(R.string.request_failed);
						boolean isRequestSuccess = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								isRequestSuccess = true;
								if (result.resultObject != null) {
									// Assigned before bindResult because addGoodsSection writes
									// back into billLogDetailResult.billGoods.
									billLogDetailResult = result.resultObject;
									bindResult(result.resultObject);
								}
							}
						}
						if (!isRequestSuccess) {
							ToastUtils.showSampleToast(activity, msg);
						}

					}
				});
		qrleptask.setRequest(rrequest);
		qrleptask.execute();
	}

	private void bindResult(BillLogDetailResult result) {
		if (result.billServices != null && result.billServices.size() > 0) {
			// Lines with a cardServiceItemId go through addServiceItem with isByLoad true, so
			// member card counts are left alone during loading; the rest go through
			// addServiceDetail, which merges repeats of a serviceId.
			isLoadingServices = true;
			for (ServiceBillDetail item : result.billServices) {
				if (!TextUtils.isEmpty(item.cardServiceItemId)) {
					addServiceItem(item, true);
				} else {
					addServiceDetail(item);
				}
			}
			isLoadingServices = false;
		}
		if (result.billGoods != null && result.billGoods.size() > 0) {
			addGoodsSection(result.billGoods);
		}
		if (result.billMemberCards != null
				&& result.billMemberCards.size() > 0) {
			addMemberCardRows(result.billMemberCards);
		}
		// Runs after all three sections are filled so each container's child count is final.
		updateContainerVisibility();
		discountRate = result.discount;

		// updateTotalDisplay compares these two texts, so it must run after they are set.
		totalView.setText(result.total);
		paidView.setText(result.paid);
		updateTotalDisplay();
	}

	public void addServiceDetail(ServiceBillDetail itemData) {
		// 核对是否已经有了
		String id = itemData.serviceId;
		// A repeat of a plain service (same serviceId, no card item id) is merged into the
		// existing entry rather than shown twice.
		if (hasService(false, id)) {
			ServiceBillDetail item = findServiceDetail(false, id);
			if (item == null) {
				return;
			}
			int index = indexOfService(false, id);
			// findServiceDetail returns the same object held at index, so after this line item.num
			// already holds the sum. For example an existing count of 1 plus a new 2 gives 3, and
			// the total below is computed from 3.
			serviceBillDetails.get(index).num = item.num + itemData.num;
			serviceBillDetails.get(index).price = itemData.price;

			serviceBillDetails.get(index).discount = computeDiscount(
					itemData.type, itemData.price, itemData.memberPrice,
					itemData.discount);

			// Passing null as the stored total forces computeTotal to recompute from price,
			// discount and the merged count.
			serviceBillDetails.get(index).total = computeTotal(itemData.type,
					itemData.price, itemData.memberPrice, itemData.discount,
					item.num, null);

			// The whole container is rebuilt because the merged row's count and total changed.
			refreshServiceRows();
		} else {
			itemData.discount = computeDiscount(itemData.type, itemData.price,
					itemData.memberPrice, itemData.discount);

			// A new entry keeps its server total when one is present, since computeTotal only
			// recomputes an empty stored total.
			itemData.total = computeTotal(itemData.type, itemData.price,
					itemData.memberPrice, itemData.discount, itemData.num,
					itemData.total);
			serviceBillDetails.add(itemData);

			addServiceRow(itemData);
		}
		updateContainerVisibility();
	}

	/**
	 * 添加一行服务项目
	 * 
	 * @param itemData
	 *            服务项目
	 */
	private void addServiceRow(ServiceBillDetail itemData) {
		View convertView = LayoutInflater.from(activity).inflate(
				R.layout.receiptlog_row_servicerow_2, null);
		convertView.setTag(itemData);

		ImageView cardFlagView = (ImageView) convertView
				.findViewById(R.id.iv_receiptLog_carditemRow_cardflag);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_memberRow_tagItem);
		ImageView headerExtView = (ImageView) convertView
				.findViewById(R.id.iv_receiptLog_memberRow_infoOrFlag);
		LinearLayout priceContainer = (LinearLayout) convertView
				.findViewById(R.id.ll_receiptLog_serviceRow_pricecontainer);
		TextView totalView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_serviceRow_price);
		TextView priceTagView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_goodsRow_unitAndPrice);
		TextView unitView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_memberRow_num);
		TextView numView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_goodsRow_num);
		LinearLayout goodsContainer = (LinearLayout) convertView
				.findViewById(R.id.ll_receiptLog_serviceRow_goodscontainer);
		TextView others_numView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_memberRow_price);
		TextView others_totalView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_memberRow_unit);
		TextView discountView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_serviceRow_discount);
		ImageView addView = (ImageView) convertView
				.findViewById(R.id.iv_receiptLog_memberRow_add);

		// Services drawn from a member card put the card name where a price would be and leave the
		// total empty; other services show their total, with the card flag only when a cardId is
		// set.
		if (!TextUtils.isEmpty(itemData.cardServiceItemId)) {
			cardFlagView.setVisibility(View.VISIBLE);
			priceContainer.setVisibility(View.GONE);
			priceTagView.setVisibility(View.VISIBLE);
			priceTagView.setText(itemData.cardName);
			totalView.setText("");
		} else {
			priceContainer.setVisibility(View.VISIBLE);
			priceTagView.setVisibility(View.GONE);
			priceTagView.setText("");
			if (!TextUtils.isEmpty(itemData.cardId)) {
				cardFlagView.setVisibility(View.VISIBLE);
			} else {
				cardFlagView.setVisibility(View.GONE);
			}
			totalView.setText(itemData.total);
		}

		// 核对商品的部分
		if (itemData.billGoods != null && itemData.billGoods.size() > 0) {
			for (GoodsBillDetail item : itemData.billGoods) {
				// Only goods not drawn from a card get a discount and subtotal here.
				if (TextUtils.isEmpty(item.cardGoodsId)) {
					item.discount = computeDiscount(item.type, item.price,
							item.memberPrice, item.discount);
					// 非加载中且不是待保留的商品时，不沿用原小计而重新计算
					if (!isLoadingServices
							&& (!itemData.serviceId.equals(pendingServiceId) || !item.goodsId
									.equals(pendingGoodsId))) {
						// Outside loading, unless this is the pending service-and-goods pair, the
						// stored subtotal is dropped and recomputed from price, discount and
						// count.
						item.total = computeTotal(item.type, item.price,
								item.memberPrice, item.discount, item.num, null);
					} else {
						// During loading, or for the pending pair, a present stored subtotal is
						// kept and the pending ids are cleared so they apply once.
						pendingServiceId = null;
						pendingGoodsId = null;
						item.total = computeTotal(item.type, item.price,
								item.memberPrice, item.discount, item.num,
								item.total);
					}
				}
			}
		}

		if (!TextUtils.isEmpty(itemData.name)
				&& itemData.name.contains("</font>")) {
			SpannableString ss = TextFormatUtils
					.highlightRedText(itemData.name);
			if (ss != null) {
				nameView.setText(ss);
			}
		} else {
			nameView.setText(itemData.name);
		}

		numView.setText(DecimalUtils.formatFloat(itemData.num));

		// Card goods go through addGoodsRow, which puts the card name where an amount would be;
		// other goods go through addCardItemRow with their subtotal.
		if (itemData.billGoods != null && itemData.billGoods.size() > 0) {
			goodsContainer.setVisibility(View.VISIBLE);
			for (GoodsBillDetail item : itemData.billGoods) {
				if (!TextUtils.isEmpty(item.cardGoodsId)) {
					addGoodsRow(goodsContainer, item.goodsName, item.num,
							item.unit, item.cardName);
				} else {
					addCardItemRow(goodsContainer, item.cardId, item.goodsName,
							item.num, item.unit, item.total);
				}
			}
		} else {
			goodsContainer.setVisibility(View.GONE);
		}

		// This view takes the struck-through original amount and others_numView the amount
		// charged; both are filled before the check below reads them back.
		others_totalView.getPaint().setAntiAlias(true);
		others_totalView.getPaint().setFlags(others_totalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		if (!TextUtils.isEmpty(itemData.cardServiceItemId)) { // 卡内项次的服务按0计价
			others_totalView.setText(sumPrices("0", itemData.billGoods));
			others_numView.setText(sumTotals("0", itemData.billGoods));
		} else {
			// Original amount is service price times count plus each goods price times count;
			// amount charged is the service total plus each goods subtotal. For example price "50"
			// and count 2 give 100, and one goods line at price 10, count 1, subtotal 9 makes an
			// original 110 against the service total plus 9.
			others_totalView.setText(sumPrices(
					DecimalUtils.multiply2(itemData.price, "" + itemData.num),
					itemData.billGoods));
			others_numView.setText(sumTotals(itemData.total, itemData.billGoods));
		}

		String strFrom = others_totalView.getText().toString();
		String strTo = others_numView.getText().toString();
		// Both texts are normalised through Double, so "110" and "110.00" both become "110.0" and
		// count as equal; a match hides the struck-through amount and unitView. Text that is not a
		// number makes Double.valueOf throw.
		if (!TextUtils.isEmpty(strFrom) && !TextUtils.isEmpty(strTo)
				&& String.valueOf(Double.valueOf(strFrom)).equals(
						String.valueOf(Double.valueOf(strTo)))) {
			others_totalView.setVisibility(View.GONE);
			unitView.setVisibility(View.GONE);
		} else {
			others_totalView.setVisibility(View.VISIBLE);
			unitView.setVisibility(View.VISIBLE);
		}

		// Sizes are picked from the final text lengths, so this must follow the texts being set.
		adjustTextSizes(others_totalView, others_numView);

		serviceContainer.addView(convertView);
	}

	private void addGoodsSection(List<GoodsBillDetail> list) {
		// Builds one block in goodsContainer for the bill-level goods list, reusing the member row
		// layout.
		View convertView = LayoutInflater.from(activity).inflate(
				R.layout.receiptlog_row_memberrow, null);

		TextView titleView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_memberRow_tagItem);
		ImageView infoOrFlagView = (ImageView) convertView
				.findViewById(R.id.iv_receiptLog_memberRow_infoOrFlag);
		LinearLayout numContainer = (LinearLayout) convertView
				.findViewById(R.id.ll_receiptLog_memberRow_numcontainer);
		TextView numView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_memberRow_num);
		TextView unitView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_memberRow_unit);
		TextView priceView = (TextView) convertView
				.findViewById(R.id.tv_receiptLog_memberRow_price);
		ImageView addView = (ImageView) convertView
				.findViewById(R.id.iv_receiptLog_memberRow_add);
		
		addView.setVisibility(View.GONE);
		infoOrFlagView.setVisibility(View.GONE);

		titleView.setText("其他商品");
		if (list != null && list.size() > 0) {
			numContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				GoodsBillDetail item = list.get(i);
				if (!TextUtils.isEmpty(item.cardGoodsId)) {
					addGoodsRow(numContainer, item.goodsName, item.num,
							item.unit, item.cardName);
				} else {

					// item is the same object as billLogDetailResult.billGoods.get(i) when
					// bindResult passes that list, so the discount written back here is what
					// computeTotal reads next.
					float discount = computeDiscount(item.type, item.price,
							item.memberPrice, item.discount);
					billLogDetailResult.billGoods.get(i).discount = discount;

					// A present server subtotal is kept; an empty one is recomputed.
					String total = computeTotal(item.type, item.price,
							item.memberPrice, item.discount, item.num,
							item.total);
					billLogDetailResult.billGoods.get(i).total = total;
					addCardItemRow(numContainer, item.cardId, item.goodsName,
							item.num, item.unit, item.total);
				}
			}
		} else {
			numContainer.setVisibility(View.GONE);
		}

		unitView.getPaint().setAntiAlias(true);
		unitView.getPaint().setFlags(unitView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Both sums start from "0" and card goods add nothing, so a list of only card goods gives
		// 0 on both sides.
		unitView.setText(sumPrices("0", list));
		priceView.setText(sumTotals("0", list));

		String strFrom = unitView.getText().toString();
		String strTo = priceView.getText().toString();
		// The raw strings are compared here, so the two amounts count as equal only when formatted
		// alike; a match hides the struck-through amount and numView.
		if (strFrom.equals(strTo)) {
			unitView.setVisibility(View.GONE);
			numView.setVisibility(View.GONE);
		} else {
			unitView.setVisibility(View.VISIBLE);
			numView.setVisibility(View.VISIBLE);
		}

		adjustTextSizes(unitView, priceView);

		goodsContainer.addView(convertView);
	}

	/**
	 * 添加一行服务项目--会员服务项次
	 * 
	 * @param itemData
	 */
	public void addServiceItem(ServiceBillDetail itemData, boolean isByLoad) {
		// 核对卡内项次是否已经存在
		String id = itemData.cardServiceItemId;
		float localNum;
		// A card service item already listed has its count raised instead of getting a second row.
		// localNum then holds the count before this addition; otherwise it is the new item's
		// count.
		if (hasService(true, id)) {
			ServiceBillDetail item = findServiceDetail(true, id);
			if (item == null) {
				return;
			}
			localNum = item.num;
			int index = indexOfService(true, id);
			serviceBillDetails.get(index).num = item.num + itemData.num;
			refreshServiceRows();
		} else {
			localNum = itemData.num;
			serviceBillDetails.add(itemData);
			addServiceRow(itemData);
		}
		// Skipped while loading and for items with no count limit; the remaining count becomes
		// localPreNum minus localNum.
		if (!isByLoad && !itemData.isNumCountless) {
			// 更新会员卡中对应项次的剩余次数
			updateMemberLeftNum(itemData.cardId, itemData.cardServiceItemId,
					itemData.localPreNum, localNum);
		}
		updateContainerVisibility();
	}

	/**
	 * Card mode matches on cardServiceItemId; plain mode matches serviceId only among entries with
	 * no card item id, so a card line and a plain line for one service stay separate. serverItemId
	 * must be non-null.
	 */
	private boolean hasService(boolean isCardService, String serverItemId) {
		if (serviceBillDetails != null && serviceBillDetails.size() > 0) {
			for (ServiceBillDetail billDetail : serviceBillDetails) {
				if (isCardService) {
					if (serverItemId.equals(billDetail.cardServiceItemId)) {
						return true;
					}
				} else {
					if (TextUtils.isEmpty(billDetail.cardServiceItemId)
							&& serverItemId.equals(billDetail.serviceId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same matching rule as hasService, returning the first matching entry itself, or null.
	 */
	private ServiceBillDetail findServiceDetail(boolean isCardService,
			String serverItemId) {
		if (serviceBillDetails != null && serviceBillDetails.size() > 0) {
			for (ServiceBillDetail billDetail : serviceBillDetails) {
				if (isCardService) {
					if (serverItemId.equals(billDetail.cardServiceItemId)) {
						return billDetail;
					}
				} else {
					if (TextUtils.isEmpty(billDetail.cardServiceItemId)
							&& serverItemId.equals(billDetail.serviceId)) {
						return billDetail;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same matching rule, returning the first matching index; with no match it returns 0, so
	 * callers check hasService first.
	 */
	private int indexOfService(boolean isCardService, String serverItemId) {
		if (serviceBillDetails != null && serviceBillDetails.size() > 0) {
			for (int i = 0; i < serviceBillDetails.size(); i++) {
				if (isCardService) {
					if (serverItemId
							.equals(serviceBillDetails.get(i).cardServiceItemId)) {
						return i;
					}
				} else {
					if (TextUtils
							.isEmpty(serviceBillDetails.get(i).cardServiceItemId)
							&& serverItemId
									.equals(serviceBillDetails.get(i).serviceId)) {
						return i;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * A non-empty stored total is returned unchanged. Otherwise type "2" gives member price times
	 * count with no discount, and every other type gives price times count, scaled by discount/10
	 * when the discount is positive. For example price "100", count 2 and discount 8.5 give 200
	 * times 0.85; a discount of 0 leaves 200.
	 */
	private String computeTotal(String goodsItemType, String goodsItemPrice,
			String goodsItemMemberPrice, float goodsItemDiscount,
			float goodsItemNum, String goodsItemTotal) {
		String total;
		if (TextUtils.isEmpty(goodsItemTotal)) {
			if ("2".equals(goodsItemType)) {
				total = DecimalUtils.multiply2(goodsItemMemberPrice,
						String.valueOf(goodsItemNum));
			} else if ("1".equals(goodsItemType)) {
				total = DecimalUtils.multiply2(goodsItemPrice,
						String.valueOf(goodsItemNum));
				total = goodsItemDiscount > 0 ? DecimalUtils.multiply2(total,
						String.valueOf((goodsItemDiscount / 10))) : total;
			} else {
				total = DecimalUtils.multiply2(goodsItemPrice,
						String.valueOf(goodsItemNum));
				total = goodsItemDiscount > 0 ? DecimalUtils.multiply2(total,
						String.valueOf((goodsItemDiscount / 10))) : total;
			}
		} else {
			total = goodsItemTotal;
		}
		return total;
	}

	private float computeDiscount(String goodsItemType,
			String goodsItemOriPrice, String goodsItemMemberPrice,
			float goodsItemDiscount) {
		// A positive discount is returned as given; otherwise only type "2" derives one from the
		// member price, and other types return the non-positive value passed in.
		if (goodsItemDiscount > 0) {
			return goodsItemDiscount;
		}

		float discount;
		if ("2".equals(goodsItemType)) {
			// 类型"2"按会员价计：无折扣时由会员价×10÷原价得出折扣，不足10折才保留，否则为0
			if (!TextUtils.isEmpty(goodsItemMemberPrice)
					&& Float.parseFloat(goodsItemMemberPrice) != 0.0f
					&& !TextUtils.isEmpty(goodsItemOriPrice)
					&& Float.parseFloat(goodsItemOriPrice) != 0.0f) {
				// The rate is member price times 10 divided by original price, rounded half-up to
				// two decimals. Member 85 over original 100 gives 8.5, kept because it is below
				// 10; member 120 gives 12, which falls back to 0. Both strings must parse as
				// numbers or parseFloat throws.
				float dis = Float.parseFloat(new BigDecimal(Double.parseDouble(
						DecimalUtils.multiply2(goodsItemMemberPrice, "10"))
						/ Double.parseDouble(goodsItemOriPrice)).setScale(2,
						BigDecimal.ROUND_HALF_UP).toString());
				discount = dis < 10.0f ? dis : 0.0f;
			} else {
				discount = 0.0f;
			}
		} else {
			discount = goodsItemDiscount;
		}
		return discount;
	}

	private void refreshServiceRows() {
		// All rows are removed and re-added in list order, so addServiceRow recomputes each
		// service's goods subtotals again unless loading is in progress.
		serviceContainer.removeAllViewsInLayout();
		if (serviceBillDetails != null && serviceBillDetails.size() > 0) {
			for (ServiceBillDetail itemData : serviceBillDetails) {
				addServiceRow(itemData);
			}
		}
	}

	private void updateContainerVisibility() {
		// A container with no children is hidden so an empty section takes no space.
		if (serviceContainer.getChildCount() > 0) {
			serviceContainer.setVisibility(View.VISIBLE);
		} else {
			serviceContainer.setVisibility(View.GONE);
		}
		if (goodsContainer.getChildCount() > 0) {
			goodsContainer.setVisibility(View.VISIBLE);
		} else {
			goodsContainer.setVisibility(View.GONE);
		}
		if (memberCardContainer.getChildCount() > 0) {
			memberCardContainer.setVisibility(View.VISIBLE);
		} else {
			memberCardContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 累加商品原价
	 * 
	 * @param strFrom
	 *            起始金额
	 * @param list
	 *            商品列表
	 * @return 累加后的金额
	 */
	private String sumPrices(String strFrom, List<GoodsBillDetail> list) {
		// Card goods add "0", others add price times count; a null or empty list returns strFrom
		// unchanged.
		if (list != null && list.size() > 0) {
			for (GoodsBillDetail tti : list) {
				if (!TextUtils.isEmpty(tti.cardGoodsId)) { // 卡内商品计为0
					strFrom = DecimalUtils.add2(strFrom, "0");
				} else {
					strFrom = DecimalUtils.add2(strFrom, DecimalUtils
							.multiply2(tti.price, "" + tti.num));
				}
			}
		}
		return strFrom;
	}

	/**
	 * 累加商品实付金额
	 * 
	 * @param strFrom
	 *            起始金额
	 * @param list
	 *            商品列表
	 * @return 累加后的金额
	 */
	private String sumTotals(String strFrom, List<GoodsBillDetail> list) {
		if (list != null && list.size() > 0) {
			for (GoodsBillDetail tti : list) {
				if (!TextUtils.isEmpty(tti.cardGoodsId)) { // 卡内商品计为0
					strFrom = DecimalUtils.add2(strFrom, "0");
				} else {
					// Non-card goods with a null subtotal are skipped rather than added.
					if (tti.total != null) {
						strFrom = DecimalUtils.add2(strFrom, tti.total);
					}
				}
			}
		}
		return strFrom;
	}

	private void adjustTextSizes(TextView others_totalView,
			TextView others_numView) {
		int origLen = others_totalView.getText().toString().length();
		int newLen = others_numView.getText().toString().length();

		// Nine or more characters shrink the text: the first view drops from 14 to 12 and the
		// second from 16 to 13. For example "123456.78" has 9 characters and shrinks.
		if (origLen >= 9) {
			others_totalView.setTextSize(12);
		} else {
			others_totalView.setTextSize(14);
		}

		if (newLen >= 9) {
			others_numView.setTextSize(13);
		} else {
			others_numView.setTextSize(16);
		}
	}

	/**
	 * 更新合计和实收信息的显示
	 */
	public void updateTotalDisplay() {
		// 核对当前合计和实付金额，相同时只显示实付
		totalView.getPaint().setFlags(totalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		totalView.getPaint().setAntiAlias(true);
		String billTotal = totalView.getText().toString();
		String billPaid = paidView.getText().toString();
		// Texts are compared as-is; when total and paid match, the label and struck-through total
		// are hidden and only the paid amount shows, while an empty text on either side keeps both
		// visible.
		if (!TextUtils.isEmpty(billTotal) && !TextUtils.isEmpty(billPaid)
				&& billTotal.equals(billPaid)) {
			totalLabel.setVisibility(View.GONE);
			totalView.setVisibility(View.GONE);
			paidView.setVisibility(View.VISIBLE);
		} else {
			totalLabel.setVisibility(View.VISIBLE);
			totalView.setVisibility(View.VISIBLE);
			paidView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新会员卡中对应项次的剩余次数
	 * 
	 * @param memberCardId
	 *            会员卡ID
	 * @param billMemberItemTabs
	 *            项次ID
	 * @param localNum
	 *            原项次数
	 * @param consumeNum
	 *            消耗项次数
	 */
	public static void updateMemberLeftNum(String memberCardId,
			String billMemberItemTabs, float localNum, float consumeNum) {
		// Works on the static memberCardDetails list of BillGoodsServiceDetailFragment, so the
		// change is seen wherever that list is read; a null or empty list changes nothing.
		int indexCard = 0;
		int indexItem = 0;
		boolean isFind = false;
		if (BillGoodsServiceDetailFragment.memberCardDetails != null
				&& BillGoodsServiceDetailFragment.memberCardDetails.size() > 0) {
			int size1 = BillGoodsServiceDetailFragment.memberCardDetails.size();
			cardLoop: for (int i = 0; i < size1; i++) {
				MemberDetail item = BillGoodsServiceDetailFragment.memberCardDetails
						.get(i);
				if (item.cardId.equals(memberCardId)) {
					if (item.receptionComsuptionItems != null
							&& item.receptionComsuptionItems.size() > 0) {
						int size2 = item.receptionComsuptionItems.size();
						for (int j = 0; j < size2; j++) {
							ReceptionComsuptionItem item2 = item.receptionComsuptionItems
									.get(j);
							// A matching item records both indices, and the labeled continue skips
							// the rest of that card's items.
							if (item2.id.equals(billMemberItemTabs)) {
								isFind = true;
								indexCard = i;
								indexItem = j;
								continue cardLoop;
							}
						}
					}
					indexCard = i;
				}
			}
		}
		// The remaining count is written only when an item was found; for example localNum 5 and
		// consumeNum 2 leave 3.
		if (isFind) {
			BillGoodsServiceDetailFragment.memberCardDetails.get(indexCard).receptionComsuptionItems
					.get(indexItem).leftNum = localNum - consumeNum;
		}
	}

}
