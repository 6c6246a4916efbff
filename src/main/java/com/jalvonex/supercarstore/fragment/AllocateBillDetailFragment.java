/*
 * Shows one inventory allocation bill read-only. The bill id comes from the host activity's
 * intent, AllocateDetailTask fetches the detail, and fillDetail writes it into the views bound by
 * findViews. Goods lines are merged by goodsId in groupGoodsByItem, so each goods appears once
 * with a list of per-store-room quantities and prices, which the list adapter renders as inflated
 * rows. initView fixes the call order: the activity reference and the view fields must be set
 * before the asynchronous load can fill them. The total amount is shown only when the user's
 * privilege set holds the code "169".
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.AllocateDetailTask;
import app.util3.DateUtils;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AllocateBillGoods;
import com.jalvonex.supercarstore.model.AllocateDetail;
import com.jalvonex.supercarstore.model.QueryAllocateDetailRequest;
import com.jalvonex.supercarstore.model.StoreRoomInventoryInDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import permission.UserSession;

public class AllocateBillDetailFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = AllocateBillDetailFragment.class.getSimpleName();
	/**
	 * Host activity, captured in initView and used for the intent, resources, inflation and
	 * toasts, so it is null until initView runs.
	 */
	private Activity activity;
	
	private TextView fromCompanyView;
	private TextView toCompanyView;
	private TextView billCodeView;
	private TextView stateView;
	private TextView repaymentStateView;
	private TextView creatorView;
	private TextView createDateView;
	
	private MyListView goodsList;
	private LinearLayout goodsSection;
	private TextView totalCountView;
	private TextView totalAmountView;
	
	private LinearLayout fromStoreLayout;
	private TextView fromStoreView;
	private LinearLayout toStoreLayout;
	private TextView toStoreView;
	private LinearLayout transferLayout;
	private TextView receiverView;
	private LinearLayout transferDetailLayout;
	private TextView receiveDateView;
	
	private TextView remarkView;
	
	/**
	 * Privilege codes read from UserSession in init; a null set is treated as holding no
	 * privilege, which hides the total amount.
	 */
	private Set<String> privileges;
	private String billId;
	private ViewHolderAdapter<AllocateBillGoods> goodsAdapter;
	
	private void findViews(View view) {
		fromCompanyView = (TextView) view.findViewById(R.id.tv_from_company);
		toCompanyView = (TextView) view.findViewById(R.id.tv_to_company);
		billCodeView = (TextView) view
				.findViewById(R.id.tv_allocate_bill_code_index);
		stateView = (TextView) view.findViewById(R.id.tv_allocate_bill_state);
		repaymentStateView = (TextView) view
				.findViewById(R.id.tv_allocate_bill_repayment_state);
		creatorView = (TextView) view.findViewById(R.id.tv_creator);
		createDateView = (TextView) view
				.findViewById(R.id.tv_allocate_bill_create_date);

		goodsList = (MyListView) view.findViewById(R.id.lv_goods);
		goodsSection = (LinearLayout) view.findViewById(R.id.ll_goods_section);
		totalCountView = (TextView) view.findViewById(R.id.tv_total_count);
		totalAmountView = (TextView) view.findViewById(R.id.tv_total_amount);

		fromStoreLayout = (LinearLayout) view
				.findViewById(R.id.ll_from_store_layout);
		fromStoreView = (TextView) view.findViewById(R.id.tv_out_store);
		toStoreLayout = (LinearLayout) view.findViewById(R.id.ll_to_store_layout);
		toStoreView = (TextView) view.findViewById(R.id.tv_in_store);
		transferLayout = (LinearLayout) view.findViewById(R.id.ll_transfer_layout);
		transferDetailLayout = (LinearLayout) view
				.findViewById(R.id.ll_transfer_detail_layout);
		receiverView = (TextView) view.findViewById(R.id.tv_receiver_person);
		receiveDateView = (TextView) view.findViewById(R.id.tv_receive_date);
		
		remarkView = (TextView) view.findViewById(R.id.remarks);
	}
	
	/**
	 * Merges lines that share a goodsId into the first line seen for that goods, whose
	 * toStoreRoomInventoryInDetail collects one entry per original line. For lines A(id 7, num 2,
	 * price 10), B(id 8) and C(id 7, num 3, price 12), the result is [A, B], with A holding the
	 * entries (2, 10) and (3, 12). Each entry is the line's own toStoreRoomInventory object,
	 * overwritten in place with that line's num and allocatePrice, so the input objects are
	 * changed.
	 */
	private void groupGoodsByItem(List<AllocateBillGoods> goodsInAsc) {
		List<AllocateBillGoods> goodsAfterGroup = new ArrayList<AllocateBillGoods>();
		for (AllocateBillGoods item : goodsInAsc) {
			if (goodsAfterGroup.size() > 0) {
				boolean hasAdded = false;
				for (AllocateBillGoods bill : goodsAfterGroup) {
					// A match needs both goods to be non-null, so lines without goods never merge
					// and each one forms its own group.
					if (item.goods != null && bill.goods != null) {
						if (item.goods.goodsId
								.equals(bill.goods.goodsId)) {
							// 同一商品，追加到已有分组
							if (bill.toStoreRoomInventoryInDetail != null
									&& bill.toStoreRoomInventoryInDetail
											.size() > 0) {
								// Appends this line's store-room entry, stamped with its quantity
								// and allocation price, to the group head's list, which already
								// holds the head's own entry from when the group was created.
								StoreRoomInventoryInDetail inventoryindetail = item.toStoreRoomInventory;
								inventoryindetail.num = item.num;
								inventoryindetail.price = item.allocatePrice;
								bill.toStoreRoomInventoryInDetail
										.add(inventoryindetail);
							}
							// Marks the line as merged so it is not also added as a new group. The
							// loop keeps going, but only one group per goodsId can exist, because
							// a group is created only when no match was found.
							hasAdded = true;
						}
					}
				}
				// No group exists for this goods yet, so the line becomes a group head with a
				// one-entry list.
				if (!hasAdded) {
					// 第一个商品
					item.toStoreRoomInventoryInDetail = new ArrayList<StoreRoomInventoryInDetail>();
					StoreRoomInventoryInDetail inventoryindetail = item.toStoreRoomInventory;
					inventoryindetail.num = item.num;
					inventoryindetail.price = item.allocatePrice;
					item.toStoreRoomInventoryInDetail.add(inventoryindetail);

					goodsAfterGroup.add(item);
				}
			} else {
				// 第一个商品
				item.toStoreRoomInventoryInDetail = new ArrayList<StoreRoomInventoryInDetail>();
				// Starts the first group the same way as the branch above, for the first line
				// while the grouped list is still empty.
				StoreRoomInventoryInDetail inventoryindetail = item.toStoreRoomInventory;
				inventoryindetail.num = item.num;
				inventoryindetail.price = item.allocatePrice;
				item.toStoreRoomInventoryInDetail.add(inventoryindetail);

				goodsAfterGroup.add(item);
			}
		}
		// An empty result leaves any earlier adapter in place; fillDetail only calls this with a
		// non-empty list.
		if (goodsAfterGroup.size() > 0) {
			setGoodsAdapter(goodsAfterGroup);
		}
	}
	
	/**
	 * Each field is set only when its source is non-null, so missing fields keep their layout
	 * text. The remark is the one exception.
	 */
	private void fillDetail(AllocateDetail detail) {
		if (detail != null) {
			// 基本信息
			if (detail.fromCompany != null) {
				fromCompanyView.setText(detail.fromCompany.companyName);
			}
			if (detail.toCompany != null) {
				toCompanyView.setText(detail.toCompany.companyName);
			}

			if (detail.inventoryAllocateBillCode != null) {
				billCodeView.setText(detail.inventoryAllocateBillCode);
			}
			if (detail.allocateStateOption != null) {
				stateView.setText(detail.allocateStateOption.getDesc());
			}
			if(detail.repaymentStateOption!=null){
				repaymentStateView.setVisibility(View.VISIBLE);
				repaymentStateView.setText(detail.repaymentStateOption.getDesc());
				// A repayment value of "0" is drawn in the red_deep_other color, and any other
				// value in textColorSecondary.
				if("0".equals(detail.repaymentStateOption.getValue())){
					repaymentStateView.setTextColor(activity.getResources().getColor(R.color.red_deep_other));
				}else{
					repaymentStateView.setTextColor(activity.getResources().getColor(R.color.textColorSecondary));
				}
			}else{
				repaymentStateView.setVisibility(View.GONE);
			}
			if (detail.operator != null) {
				creatorView.setText("创建人：" + detail.operator.realName);
			}
			if (!TextUtils.isEmpty(detail.inventoryAllocateBillDate)) {
				createDateView.setText("创建日期："
						+ DateUtils.formatDotDateFromDateTime(detail.inventoryAllocateBillDate));
			}
			
			// 不同入库类型显示
			if("9".equals(detail.inventoryInAndOutType)){
				// An inventoryInAndOutType of "9" shows the receiver and receive-date rows and
				// hides both store rows; any other value, null included, does the reverse.
				transferLayout.setVisibility(View.VISIBLE);
				transferDetailLayout.setVisibility(View.VISIBLE);
				fromStoreLayout.setVisibility(View.GONE);
				toStoreLayout.setVisibility(View.GONE);
			}else{
				transferLayout.setVisibility(View.GONE);
				transferDetailLayout.setVisibility(View.GONE);
				fromStoreLayout.setVisibility(View.VISIBLE);
				toStoreLayout.setVisibility(View.VISIBLE);
			}
			if (detail.receiver != null) {
				receiverView.setText(detail.receiver.realName);
			}
			if (detail.receiveDate != null) {
				receiveDateView.setText(DateUtils
						.formatDotDateTimeSeconds(detail.receiveDate));
			}

			// 货品信息
			if (detail.allocateBillGoods != null
					&& detail.allocateBillGoods.size() > 0) {
				goodsSection.setVisibility(View.VISIBLE);
				// Quantities are summed over the raw lines before grouping, so lines of num 2 and
				// 3 for the same goods give a total of 5.
				float totalCount = 0f;
				for (AllocateBillGoods item : detail.allocateBillGoods) {
					totalCount = totalCount + item.num;
				}
				totalCountView.setText("共"
						+ MoneyUtils.formatFloat(totalCount) + "件");
				// Without privilege "169" the amount view is hidden. With it but a null total, the
				// view stays visible with its layout text.
				if (privileges != null && privileges.contains("169")) {
					if (detail.total != null) {
						totalAmountView.setText("\u00a5" + detail.total);
					}
				} else {
					totalAmountView.setVisibility(View.GONE);
				}
				// 货品信息
				groupGoodsByItem(detail.allocateBillGoods);
			} else {
				goodsSection.setVisibility(View.GONE);
			}
			
			// Set with no null check, so a null remark clears the view.
			remarkView.setText(detail.remark);
		}
	}
	/**
	 * Replaces the list's adapter with one bound to the grouped lines. Each row shows the icon,
	 * name and code, then one inflated sub-row per store-room entry of the group.
	 */
	private void setGoodsAdapter(List<AllocateBillGoods> allocateBillGoods) {
    	goodsAdapter = new ViewHolderAdapter<AllocateBillGoods>(activity,allocateBillGoods, R.layout.sell_goods_list_item_big) {
    		@Override
    		public void convert(ViewHolder holder, AllocateBillGoods item,int position) {	
    			LinearLayout ll_content=(LinearLayout)holder.findView(R.id.ll_content);
				RemoteImageView moduleIcon = (RemoteImageView) holder.findView(R.id.riv_goods_icon);
				TextView nameView = (TextView) holder.findView(R.id.tv_goods_name);
				TextView codeView = (TextView) holder.findView(R.id.tv_goods_code);
				LinearLayout ll_transfer_amount = (LinearLayout) holder.findView(R.id.ll_total_transfer);
				LinearLayout ll_store_transfer_detail = (LinearLayout) holder.findView(R.id.ll_store);
				// The placeholder is set before anything else; loadUrl is only called when the
				// line has goods.
				moduleIcon.showResource(R.drawable.icon_module_placeholder);

				if (item.goods != null) {
					moduleIcon.loadUrl(item.goods.thumbnail);
					
					// Names that contain a </font> tag go through HtmlTextUtils.highlightRedText.
					// If that returns null, the name view keeps whatever text it had.
					if(!TextUtils.isEmpty(item.goods.goodsName) && item.goods.goodsName.contains("</font>")){
						SpannableString  string = HtmlTextUtils.highlightRedText(item.goods.goodsName);
						if(string != null)
							nameView.setText(string);
					}else{
						nameView.setText(item.goods.goodsName);
					}

					codeView.setText(item.goods.goodsCode);
				} else {
					// Cleared explicitly so that no earlier text stays in the row when the line
					// has no goods.
					codeView.setText("");
					nameView.setText("");
				}
				
				ll_transfer_amount.setVisibility(View.VISIBLE);
				// 货品出入
							if (item.toStoreRoomInventoryInDetail != null
									&& item.toStoreRoomInventoryInDetail.size() > 0) {
								ll_store_transfer_detail.setVisibility(View.VISIBLE);
								// Cleared before adding, so sub-rows from an earlier bind of this
								// item view are not repeated.
								ll_store_transfer_detail.removeAllViews();
								for (int j = 0; j < item.toStoreRoomInventoryInDetail.size(); j++) {
									StoreRoomInventoryInDetail store = item.toStoreRoomInventoryInDetail.get(j);
									View payView = LayoutInflater.from(activity).inflate(R.layout.pos_detail_item_layout2, null);
									TextView storeRoomNameView = (TextView) payView.findViewById(R.id.tv_store_room_layout);
									TextView numView = (TextView) payView.findViewById(R.id.tv_store_money_layout);
									if(store.storeRoom==null&&store.location==null){
										storeRoomNameView.setText("");
										numView.setText("¥0");
									}else {
										// The label is the store room name, then "-" and the
										// location name when present, then the quantity. For
										// example, room A, location B, num n and price p give
										// "A-B(n × " and "¥p)".
										StringBuffer stringBuffer = new StringBuffer();
										if(store.storeRoom!=null){
											stringBuffer.append(store.storeRoom.storeRoomName);
										}else{
											stringBuffer.append("");
										}
										if(store.location!=null&&!TextUtils.isEmpty(store.location.locationName)){
											stringBuffer.append("-");
											stringBuffer.append(store.location.locationName);
										}else{
											stringBuffer.append("");
										}
										storeRoomNameView.setText(stringBuffer.append("("+store.num+" × ").toString());
										numView.setText("¥"+store.price+")");
										ll_store_transfer_detail.addView(payView);
									}
								}
							} else {
								ll_store_transfer_detail.removeAllViews();
								ll_store_transfer_detail.setVisibility(View.GONE);
							}
    		}
    		};
    	goodsList.setAdapter(goodsAdapter);
    }
	
	/**
	 * Starts AllocateDetailTask for billId, with the progress dialog shown for the length of the
	 * request. On failure it toasts the server message, or a network-error text when no result
	 * arrived.
	 */
	private void loadAllocateDetail(){
		QueryAllocateDetailRequest allocateDetailRequest = new QueryAllocateDetailRequest();
		allocateDetailRequest.inventoryAllocateBillId = billId;
		
		AllocateDetailTask allocateBillDetailTask = new AllocateDetailTask(
				activity, new TaskListener<ResponseResult<AllocateDetail>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(
							ResponseResult<AllocateDetail> result) {
						dismissProgressDialog();
						String msg = activity.getString(R.string.toast_network_error);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							// A success with a null resultObject shows no toast and leaves the
							// views unfilled.
							if (result.success) {
								success = true;
								if (result.resultObject != null) {
									fillDetail(result.resultObject);
								}
							}
						}
						if (!success) {
							ToastUtils.showSampleToast(activity, msg);
						}
					}

					@Override
					public void onProgressUpdate(String... values) {

					}
				});
		allocateBillDetailTask.setRequest(allocateDetailRequest);
		allocateBillDetailTask.execute(new String[0]);
	}
	
	/**
	 * The bill id comes from the intent extra "inventoryAllocateBillId". With no id nothing is
	 * loaded, and the screen keeps its layout defaults.
	 */
	private void init() {
		privileges = UserSession.getAclSet();
		Intent intent = activity.getIntent();
		billId = intent.getStringExtra("inventoryAllocateBillId");
		if(!TextUtils.isEmpty(billId)){
			loadAllocateDetail();
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.allocate_bill_detail;
	}
	/**
	 * Order matters here: init needs activity, and the views must be bound before init starts the
	 * load that fills them.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}
	
	private void setListener() {
	
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		

		default:
			break;
		}	
	}
	
}
