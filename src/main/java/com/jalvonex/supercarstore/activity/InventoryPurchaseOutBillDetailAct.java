/*
 * Shows one purchase return bill in a title-bar activity whose body is a
 * PurchaseReturnDetailFragment, adding title-bar actions after the fragment reports the loaded
 * bill. The fragment calls back onDetailLoaded, which stores the bill and, depending on its state
 * value, the user's permission codes from LocalStore and whether the screen was opened from
 * statistics, adds an edit button and/or an operation menu button. Selecting a menu entry opens
 * the common purchase-out operation screen for this bill. EventBus messages either close the
 * screen or make the fragment run its init again.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PurchaseReturnDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.ActionSheetPopup.MenuItem;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class InventoryPurchaseOutBillDetailAct extends TitleWithLeftIconFragAct{

	    private Activity activity;
	    /**
	     * The anonymous listener runs whenever the fragment reports a return bill and relies on
	     * fromStatistics, which initView sets from the intent extras.
	     */
	    private PurchaseReturnDetailFragment contentFragment = new PurchaseReturnDetailFragment(new PurchaseOutDetailListener() {
			@Override
			public void onDetailLoaded(PurchaseOutDetail detail) {
				purchaseOutDetail =detail;
				// The edit button needs state "0", a bill that is not old, permission "372" and an
				// entry from outside statistics.
				if (null != purchaseOutDetail.purchaseOutBillStateOption
						&&"0".equals(purchaseOutDetail.purchaseOutBillStateOption.getValue())) {
					if(!purchaseOutDetail.isOldPurchaseBill){
						Set<String> aclSet=LocalStore.getAclSet();
						if(aclSet.contains("372")&&!fromStatistics){
							addEditButton();
						}
					}
				}
				// Only a missing state, state "3" or an entry from statistics ends here; states
				// "0", "1" and "2" can still produce menu entries below.
				if (null == purchaseOutDetail.purchaseOutBillStateOption) {
					return;
				}
				if ("3".equals(purchaseOutDetail.purchaseOutBillStateOption.getValue())) {
					return;
				}
				if(fromStatistics){
					return;
				}
				buildOperationItems();
				// Without any entry no operation button is added.
				if(menuItems.size()>0){
					addOperationButton();
				}
			}
		});
	    
	    private ArrayList<MenuItem> menuItems=new ArrayList<MenuItem>();
	    private PurchaseOutDetail purchaseOutDetail;
	    private boolean fromStatistics;
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			setTitleBarClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
	        EventBus.getDefault().register(this);
	    }
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        EventBus.getDefault().unregister(this);
	    }

	    @Subscribe
	    public void onEventMainThread(EventMessage event) {
	        if(event == null) return;
	        String action = event.getAction();
	        // The refresh action calls init on the fragment again; other actions are ignored.
	        if("finish_action".equals(action)) {
	            activity.finish();
	        } else if("refresh_inventory_manager_action".equals(action)) {
	        	contentFragment.init();
	        }
	    }

	    @Override
	    protected Fragment getContentFragment() {
	        return contentFragment;
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	    }

	    @Override
		protected String getTitleText() {
			return "采购退货详情";
		}

	    @Override
		protected boolean shouldInterceptBack() {
			return false;
		}

		@Override
		protected void initView() {
			super.initView();
			activity = this;
			findViews();
			bindListeners();
			updateTitle();
		}

		private void findViews() {

		}

		private void bindListeners() {

		}
		
		/**
		 * The flag stays false when the intent has no "isFromStatistics" extra.
		 */
		private void updateTitle(){
			fromStatistics=activity.getIntent().getBooleanExtra("isFromStatistics", false);
		}
		
		private void addEditButton(){
			LinearLayout buttonLayout = (LinearLayout)(LayoutInflater.from(this).inflate(R.layout.even_title_add_text, null));
			TextView editBtn = (TextView)buttonLayout.findViewById(R.id.text);
			editBtn.setText("编辑");
			editBtn.setVisibility(View.VISIBLE);
			editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Editing passes the whole loaded bill to the return-bill editor; before a
					// bill is loaded the click does nothing.
					if(purchaseOutDetail!=null){
						ActivityNavigator
						.openInventoryAddPurchaseOutBill(activity,purchaseOutDetail);
					}
				}
			});
			setSlotView(buttonLayout, 1,true);
		}
		
		private void addOperationButton(){
			ImageButton button = (ImageButton)(LayoutInflater.from(this).inflate(R.layout.even_title_add_button, null));
			button.setImageResource(R.drawable.title_add_icon);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOperationMenu(v);
				}
			});
	        // The edit button passes slot index 1 and this button slot index 0, so the two calls
	        // use separate slots.
	        setSlotView(button, 0,true);
		}
		
		private void buildOperationItems(){
			// Clearing first keeps a repeated build from doubling entries.
			menuItems.clear();
			Set<String> aclSet=LocalStore.getAclSet();
			// Each permission pairs with one state: "377" with state "0" (code 1), "374" with
			// state "1" (code 2) and "376" with state "2" (code 3); codes 2 and 3 also require a
			// bill that is not old.
			if(aclSet.contains("377")){
				MenuItem item;
				if (null != purchaseOutDetail
						&&null != purchaseOutDetail.purchaseOutBillStateOption
						&&"0".equals(purchaseOutDetail.purchaseOutBillStateOption.getValue())) {
					item=new MenuItem();
					item.code=1;
					item.title="作废";
					menuItems.add(item);
				} 
				
			}
			// Example: a bill in state "1", not old, with permission "374" gives a single entry
			// with code 2, which opens the operation screen with type "1".
			if(aclSet.contains("374")){
				MenuItem item;
				if (null != purchaseOutDetail&&!purchaseOutDetail.isOldPurchaseBill
						&&null != purchaseOutDetail.purchaseOutBillStateOption
						&&"1".equals(purchaseOutDetail.purchaseOutBillStateOption.getValue())) {
					item=new MenuItem();
					item.code=2;
					item.title="撤销退货";
					menuItems.add(item);
				} 
				
			}
			if(aclSet.contains("376")){
				MenuItem item;
				if (null != purchaseOutDetail&&!purchaseOutDetail.isOldPurchaseBill
						&&null != purchaseOutDetail.purchaseOutBillStateOption
						&&"2".equals(purchaseOutDetail.purchaseOutBillStateOption.getValue())) {
					item=new MenuItem();
					item.code=3;
					item.title="撤销收款";
					menuItems.add(item);
				} 
				
			}
		}
		
		private void showOperationMenu(View anchor){
			ActionSheetPopup.show(activity,anchor,menuItems,new ActionSheetPopup.OnItemSelectedListener(){
				@Override
				public void onItemSelected(MenuItem menuItem) {
					int code=menuItem.code;
					// With no bill loaded the operation screen still opens, but with an empty id.
					String purchaseOutBillId="";
					if(null!=purchaseOutDetail){
						purchaseOutBillId=purchaseOutDetail.purchaseOutBillId;
					}
					// menu codes 1..3 map to operate types "0".."2"
					switch(code){
					case 1:
						ActivityNavigator.openCommonPurchaseOutOperate(activity,purchaseOutBillId,"0");
						break;
					case 2:
						ActivityNavigator.openCommonPurchaseOutOperate(activity,purchaseOutBillId,"1");
						break;
					case 3:
						ActivityNavigator.openCommonPurchaseOutOperate(activity,purchaseOutBillId,"2");
						break;
					}
				}
				
			});
		}

		public interface PurchaseOutDetailListener {
			void onDetailLoaded(PurchaseOutDetail detail);
		}
}
