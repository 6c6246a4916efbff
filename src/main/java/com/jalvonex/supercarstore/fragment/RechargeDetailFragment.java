/*
 * Shows the details of one member-card recharge bill and can print it as a receipt. At initView
 * the bill id is taken from the MemberRecordDetail extra of the host activity's intent and fetched
 * with RechargeDetailTask. On success the result is kept in `detailResult` and bound to the header
 * views. Gift and count-based services and goods are merged into one inflated row per item under
 * layoutBillItems. printReceipt rebuilds a recharge result from `detailResult` and passes it, with
 * the printer supplied through setPrinter, to MemberRechargePrinter. Printing does nothing until a
 * detail has loaded.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.QueryRechargeDetailRequest;
import com.jalvonex.supercarstore.model.RechargeDetailResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.MemberRechargePrinter;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.task2.RechargeDetailTask;
import app.util3.DateUtils;

public class RechargeDetailFragment extends BaseProgressFragment implements View.OnClickListener{
	
	public static final String TAG = RechargeDetailFragment.class.getSimpleName();
	
	private Activity activity;
	private TextView tvPaid, tvOperator;
	private TextView tvBillCode,tvCardCode,tvCardName,tvFirstCharge,tvFirstGift,tvBillPrice,tvPaidDate,tvPayType;
	
	private LinearLayout layoutBillItems,layoutGiftSection;
	/**
	 * This field is set only from a successful response, and may be null even then; printReceipt
	 * depends on it being non-null.
	 */
	private RechargeDetailResult detailResult;
	
	//打印机对象
	private AidlPrinter printer = null;
	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.member_recharge_detail_frag;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		//初始化控件
		findViews(view);
		//设置监听器
		setListener();
		//初始化数据
		init();
	}

	private void findViews(View view){
		tvBillCode = view.findViewById(R.id.tv_bill_code);
		tvCardCode = view.findViewById(R.id.tv_card_code);
		tvCardName = view.findViewById(R.id.tv_card_name);
		tvFirstCharge = view.findViewById(R.id.tv_first_charge);
		tvFirstGift = view.findViewById(R.id.tv_first_gift);
		layoutBillItems = view.findViewById(R.id.layout_bill_items);
		
		layoutGiftSection = view.findViewById(R.id.layout_gift_section);
		tvPaid = view.findViewById(R.id.tv_paid);
		tvBillPrice = view.findViewById(R.id.tv_bill_price);
		tvPaidDate = view.findViewById(R.id.tv_paid_date);
		tvPayType = view.findViewById(R.id.tv_pay_type);
		tvOperator = view.findViewById(R.id.tv_operator);
	}
	
	private void setListener(){
	}
	


	private void init(){
		// Without the MemberRecordDetail extra no request is made, and the layout stays as
		// inflated with no bill data.
		Intent intent = activity.getIntent();
		MemberRecordDetail memberRecordDetail = (MemberRecordDetail) intent.getSerializableExtra("MemberRecordDetail");
		if(memberRecordDetail!=null){
			queryDetail(memberRecordDetail.memberCardBillId);
		}
	}
	
	private void queryDetail(String memberCardBillId){
		QueryRechargeDetailRequest req = new QueryRechargeDetailRequest();
		req.memberCardBillId = memberCardBillId;
		RechargeDetailTask task = new RechargeDetailTask(activity, new TaskListener<ResponseResult<RechargeDetailResult>>() {
			
			@Override
			public void onProgressUpdate(String... values) {
			}
			
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
			
			@Override
			public void onPostExecute(ResponseResult<RechargeDetailResult> result) {
				dismissProgressDialog();
				boolean success = false;
				// On a null result the generic request-failed string is toasted; otherwise the
				// server's msg is shown only when success is false.
				String errMsg = getHostActivity().getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				if(result!=null){
					errMsg = result.msg;
					success = result.success;
					if(result.success){
						// The result object is stored before binding so printing works as soon as
						// the views are filled; a null object is stored as well, and bindDetail
						// then returns without touching the views.
						detailResult = result.resultObject;
						bindDetail(result.resultObject);
					}
				}
				if(!success){
					Toast.makeText(getHostActivity(), errMsg,Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(req);
		task.execute();
	}

	/**
	 * 显示充值详情数据
	 */
	private void bindDetail(RechargeDetailResult memberCardBillDetailInfo){
		if(memberCardBillDetailInfo==null)return;
		
		tvBillCode.setText(memberCardBillDetailInfo.memberCardBillCode);
		tvCardCode.setText(memberCardBillDetailInfo.cardCode);
		tvCardName.setText(memberCardBillDetailInfo.cardName);
		tvFirstCharge.setText("¥"+memberCardBillDetailInfo.firstCharge);
		tvFirstGift.setText("¥"+memberCardBillDetailInfo.firstGift);
		
		// The services list receives gift services first, then count services, and the goods list
		// receives gift goods first, then count goods, so rows appear in that order.
		List<GoodsBillDetail> goodsDetails = new ArrayList<GoodsBillDetail>();
		List<ServiceBillDetail> serviceDetails = new ArrayList<ServiceBillDetail>();
		//赠送的服务和商品
		if(memberCardBillDetailInfo.giftServiceListWithFreeItems!=null&&memberCardBillDetailInfo.giftServiceListWithFreeItems.size()>0){
			serviceDetails.addAll(memberCardBillDetailInfo.giftServiceListWithFreeItems);
		}
		if(memberCardBillDetailInfo.giftGoodsListWithFreeItems!=null&&memberCardBillDetailInfo.giftGoodsListWithFreeItems.size()>0){
			goodsDetails.addAll(memberCardBillDetailInfo.giftGoodsListWithFreeItems);
		}
		
		//计次商品和服务
		if(memberCardBillDetailInfo.countGoodsList!=null&&memberCardBillDetailInfo.countGoodsList.size()>0){
			goodsDetails.addAll(memberCardBillDetailInfo.countGoodsList);
		}
		if(memberCardBillDetailInfo.countServiceList!=null&&memberCardBillDetailInfo.countServiceList.size()>0){
			serviceDetails.addAll(memberCardBillDetailInfo.countServiceList);
		}
		// The gift section is hidden only when all four lists are non-null and empty; if any list
		// is null, the section stays visible even when no rows are added.
		if(memberCardBillDetailInfo.giftGoodsListWithFreeItems!=null&&memberCardBillDetailInfo.giftServiceListWithFreeItems!=null&&memberCardBillDetailInfo.countGoodsList!=null&&memberCardBillDetailInfo.countServiceList!=null){
			if(memberCardBillDetailInfo.giftServiceListWithFreeItems.size()==0&&memberCardBillDetailInfo.giftGoodsListWithFreeItems.size()==0&&memberCardBillDetailInfo.countGoodsList.size()==0&&memberCardBillDetailInfo.countServiceList.size()==0){
				layoutGiftSection.setVisibility(View.GONE);
			}
		}
		addBillItems(goodsDetails,serviceDetails);
		
		tvPaid.setText("¥"+memberCardBillDetailInfo.paid);
		tvBillPrice.setText("¥"+memberCardBillDetailInfo.billPrice);
		if (!TextUtils.isEmpty(memberCardBillDetailInfo.paidDate)) {
			// Every hyphen in the paid date is turned into a dot, so year-month-day separators are
			// shown as dots; an empty date leaves the view's existing text.
			tvPaidDate.setText(memberCardBillDetailInfo.paidDate.replace("-", "."));
		}
		
		//支付方式为"53"时显示自定义支付方式
		if(memberCardBillDetailInfo.payTypeOption!=null&&!"53".equals(memberCardBillDetailInfo.payTypeOption.getValue())){
			tvPayType.setText(memberCardBillDetailInfo.payTypeOption.getDesc());
		}else{
			if(memberCardBillDetailInfo.customPayType!=null){
				tvPayType.setText(memberCardBillDetailInfo.customPayType.name);
			}
			
		}
		if (memberCardBillDetailInfo.operator != null) {
			tvOperator.setText(memberCardBillDetailInfo.operator.realName);
		}
	}
	/**
	 * 商品和服务列表
	 * @param countGoodsList 商品
	 * @param countServiceList 服务
	 */
	private void addBillItems(List<GoodsBillDetail> countGoodsList,List<ServiceBillDetail> countServiceList) {
		// Rows are appended to layoutBillItems, with all services before all goods, and each row
		// uses the same item layout inflated without a parent.
		for (int i = 0; i < countServiceList.size(); i++) {
			ServiceBillDetail service = countServiceList.get(i);
			// 动态加载子项布局
			View itemView = LayoutInflater.from(activity).inflate(com.jalvonex.supercarstore.R.layout.recharge_detail_item,
					null);
			TextView tvName = itemView.findViewById(R.id.tv_gift_name);
			TextView tvValidTime = itemView.findViewById(R.id.tv_valid_time);
			TextView tvCount = itemView.findViewById(R.id.tv_count);
			View dividerView = itemView.findViewById(R.id.divider);
			// 服务后无商品时，最后一条隐藏分割线
			if (i == countServiceList.size() - 1 && countGoodsList.isEmpty()) {
				dividerView.setVisibility(View.GONE);
			} else {
				dividerView.setVisibility(View.VISIBLE);
			}
			tvName.setText(service.name);
			tvValidTime.setText(service.validTime);
			// An unlimited item shows a fixed label instead of the count; otherwise the count is
			// shown with a times suffix, for example 5 becomes "5次".
			if (service.isNumCountless) {
				tvCount.setText("不限次数");
			} else {
				tvCount.setText(service.num + "次");
			}
			// Validity is shown in one of three ways: permanent items get a fixed teal label;
			// expired items get the dotted date with an expired suffix in red; all others get a
			// "valid until" prefix in grey.
			if(service.isValidForever){
				tvValidTime.setText("永久有效");
				tvValidTime.setTextColor(Color.parseColor("#13B6B1"));
			}else{
				String todayDate = DateUtils.todayDate();// 若过期显示红色
				boolean isExpired = false;
				if (!TextUtils.isEmpty(service.validTime)) {
					// Expiry is checked only when validTime is present; an empty validTime counts
					// as not expired and leaves the text set above in grey.
					isExpired = DateUtils.isDateAfterWithTime(todayDate, service.validTime);
				}
				if (isExpired) {
					if (!TextUtils.isEmpty(service.validTime))
						tvValidTime.setText(DateUtils.formatDotDateFromDateTime(service.validTime)+"已过期");
					tvValidTime.setTextColor(Color.parseColor("#FF0000"));
				} else {
					if(!TextUtils.isEmpty(service.validTime)){
						tvValidTime.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(service.validTime));
					}
					tvValidTime.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_888C90));
				}
			}
			layoutBillItems.addView(itemView);
		}
		for (int i = 0; i < countGoodsList.size(); i++) {
			GoodsBillDetail goods = countGoodsList.get(i);
			// 动态加载子项布局
			View itemView = LayoutInflater.from(activity).inflate(com.jalvonex.supercarstore.R.layout.recharge_detail_item,
					null);
			TextView tvName = itemView.findViewById(R.id.tv_gift_name);
			TextView tvValidTime = itemView.findViewById(R.id.tv_valid_time);
			TextView tvCount = itemView.findViewById(R.id.tv_count);
			View dividerView = itemView.findViewById(R.id.divider);
			// 最后一条隐藏分割线
			if (i == countGoodsList.size() - 1) {
				dividerView.setVisibility(View.GONE);
			} else {
				dividerView.setVisibility(View.VISIBLE);
			}
			tvName.setText(goods.goodsName);
			tvValidTime.setText(goods.validTime);
			if (goods.isNumCountless) {
				tvCount.setText("不限次数");
			} else {
				tvCount.setText(goods.num + "次");
			}
			// Goods follow the same permanent, expired and valid-until display rules as the
			// service rows, using the goods' own validTime.
			if(goods.isValidForever){
				tvValidTime.setText("永久有效");
				tvValidTime.setTextColor(Color.parseColor("#13B6B1"));
			}else{
				String todayDate = DateUtils.todayDate();// 若过期显示红色
				boolean isExpired = false;
				if (!TextUtils.isEmpty(goods.validTime)) {
					isExpired = DateUtils.isDateAfterWithTime(todayDate, goods.validTime);
				}
				if (isExpired) {
					if (!TextUtils.isEmpty(goods.validTime))
						tvValidTime.setText(DateUtils.formatDotDateFromDateTime(goods.validTime)+"已过期");
					tvValidTime.setTextColor(Color.parseColor("#FF0000"));
				} else {
					if(!TextUtils.isEmpty(goods.validTime)){
						tvValidTime.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(goods.validTime));
					}
					tvValidTime.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_888C90));
				}
			}
			layoutBillItems.addView(itemView);
		}
	}
	
	private Activity getHostActivity() {
		return activity;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * The printer is only stored here; it has to be set before printReceipt for the receipt to
	 * reach a device.
	 */
	public void setPrinter(AidlPrinter printer) {
		this.printer = printer;
	}
	
	/**
	 * The receipt model is rebuilt from the loaded detail, and its member info carries only the
	 * card holder and card code. If no detail has loaded yet, the call returns without printing.
	 */
	public void printReceipt(){
		if(detailResult!=null){
			AddRechargeMemberResult addRechargeMemberResult = new AddRechargeMemberResult();
			addRechargeMemberResult.memberCardBillDetailInfo = detailResult;
			
			MemberDetail memberDetail = new MemberDetail();
			memberDetail.cardHolder = detailResult.cardHolder;
			memberDetail.cardCode = detailResult.cardCode;
			addRechargeMemberResult.memberCardInfo = memberDetail;
			
			MemberRechargePrinter.printRechargeReceipt(activity, printer, addRechargeMemberResult);
		}
	}
}
