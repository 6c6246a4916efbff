/*
 * Hosts a GoodsPackageFragment on a page titled "开卡" and feeds it from two sources, activity
 * results and EventBus messages. A result with request code 6666 sets the seller. A result with
 * request code 1 and the new-card pay type passes the member result and print flag on to this
 * activity's caller and closes the page. EventBus messages add goods, services or a package to the
 * fragment, or set its card sort. The activity registers for events in initView and unregisters in
 * onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.GoodsPackageFragment;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.dictionaries.MemberPayType;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class MemberAddAct2 extends TitleWithLeftIconFragAct{
	/**
	 * Created when the activity is constructed, so results and events can always reach it.
	 */
	private GoodsPackageFragment memberAddFragment = new GoodsPackageFragment();
	@Override
	protected Fragment getContentFragment() {
		return memberAddFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled results and results with no data are ignored.
		if (RESULT_OK == resultCode && data != null) {
			if(requestCode == 6666){
				Employee employee = (Employee) data.getSerializableExtra("Employee");
				if(employee != null){
					memberAddFragment.setSeller(employee);
				}
			}else if(requestCode == 1){
				String payType = data.getStringExtra("payType");
				// Any other pay type leaves the page open and does nothing.
				if(MemberPayType.NEW_CARD.getValue().equals(payType)){
					AddRechargeMemberResult addRechargeMemberResult = (AddRechargeMemberResult)data.getSerializableExtra("AddRechargeMemberResult");
					boolean isNeedMemberCardPrint = data.getBooleanExtra("isNeedMemberCardPrint", false);
					Intent intent = new Intent();
					intent.putExtra("AddRechargeMemberResult", addRechargeMemberResult);
					intent.putExtra("isNeedMemberCardPrint", isNeedMemberCardPrint);
					// Relies on the activity field that initView sets.
					activity.setResult(RESULT_OK, intent);
					activity.finish();
				}
			}
		}
	}

	private Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same instance initView registered, since activity is set to this there.
		EventBus.getDefault().unregister(activity);
	}

	@Subscribe
	public void onEventMainThread(EventMessage evenMessage) {
		if (evenMessage == null) {
			return;
		}
		String action = evenMessage.getAction();
		if("member_add_item_action".equals(action)){
			// The type decides how items are added. 7 adds each item with false and 8 adds it with
			// true. Any other type skips the goods and services.
			int type = (Integer)evenMessage.getObject("type");
			SelectGoodsOrServicesResult selectGoodsOrServicesResult = (SelectGoodsOrServicesResult) evenMessage.getObject("SelectGoodsOrServicesResult");
			if(selectGoodsOrServicesResult != null){
				if(selectGoodsOrServicesResult.goods != null
						&&selectGoodsOrServicesResult.goods.size() > 0){
					GoodsBillDetail goodsBillDetail = null;
					for(GoodsBillDetail billDetail : selectGoodsOrServicesResult.goods){
						goodsBillDetail = billDetail;
						if(type == 7){
							memberAddFragment.addGoods(goodsBillDetail,false);
						}else if(type == 8) {
							memberAddFragment.addGoods(goodsBillDetail,true);
						}
					}
				}
				if(selectGoodsOrServicesResult.services != null
						&&selectGoodsOrServicesResult.services.size() > 0){
					ServiceBillDetail serviceBillDetail = null;
					for (ServiceBillDetail billDetail : selectGoodsOrServicesResult.services) {
						serviceBillDetail = billDetail;
						if(type == 7){
							memberAddFragment.addService(serviceBillDetail,false);
						}else if(type == 8) {
							memberAddFragment.addService(serviceBillDetail,true);
						}
					}
				}
			}
		}else if("add_member_item_action".equals(action)){
			int type = (Integer)evenMessage.getObject("type");
			com.jalvonex.supercarstore.model.Package packageC = (com.jalvonex.supercarstore.model.Package)evenMessage.getObject("Package");
			// Only type 6 adds the package. Other types ignore the message.
			if(type == 6){//添加套餐
				memberAddFragment.addPackage(packageC);
			}
		}else if ("select_member_card_sort_action".equals(action)) {
			MemberCardSortDetail cardSortDetail = (MemberCardSortDetail) evenMessage.getObject("MemberCardSortDetail");
			// A null card sort is ignored.
			if(cardSortDetail != null){
				memberAddFragment.setCardSort(cardSortDetail);
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// Registration happens here and not in onCreate, so events are received only after
		// initView runs.
		EventBus.getDefault().register(this);
		findViews();
		bindListeners();
		updateTitle();
	}
	
	private void findViews() {

	}
	
	private void bindListeners() {

	}
	
	private void updateTitle() {

	}
	
	@Override
	protected String getTitleText() {
		return "开卡";
	}

}
