/*
 * Shows one purchase bill in a title-bar activity whose body is a PurchaseBillDetailFragment, and
 * adds title-bar actions once that fragment reports the loaded bill. The fragment calls back
 * onDetailLoaded, which stores the bill and, depending on its state value, the user's permission
 * codes from LocalStore and whether the screen was opened from statistics, adds an edit button
 * and/or an operation menu button. Choosing a menu entry opens the common purchase operation
 * screen for this bill. The activity listens on EventBus for "finish_action" to close itself, and
 * goBack can reopen the purchase bill list when the screen was entered from the inventory index.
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
import com.jalvonex.supercarstore.fragment.PurchaseBillDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.ActionSheetPopup.MenuItem;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class InventoryPurchaseBillDetailAct extends TitleWithLeftIconFragAct{

	    private Activity activity;
	    /**
	     * The fragment is built with an anonymous listener, so the listener body runs whenever the
	     * fragment reports a bill; it reads fromStatistics, which initView sets from the intent
	     * extras.
	     */
	    private PurchaseBillDetailFragment contentFragment = new PurchaseBillDetailFragment(new PurchaseDetailListener() {
			@Override
			public void onDetailLoaded(PurchaseDetail detail) {
				purchaseDetail =detail;
				// The edit button needs state "0", a bill that is not old, permission "129" and an
				// entry from outside statistics; a bill in any other state skips straight to the
				// checks below.
				if (null != purchaseDetail.purchaseBillStateOption
						&&"0".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
					if(!purchaseDetail.isOldPurchaseBill){
						Set<String> aclSet=LocalStore.getAclSet();
						if(aclSet.contains("129")&&!fromStatistics){
							addEditButton();
						}
					}
				}
				// A missing state, state "1" or "2", or an entry from statistics ends here with no
				// operation button; every other state goes on to the permission checks.
				if (null == purchaseDetail.purchaseBillStateOption) {
					return;
				}
				if ("1".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
					return;
				}
				if ("2".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
					return;
				}
				if(fromStatistics){
					return;
				}
				// The operation button is added only when at least one entry survived the checks,
				// so a user with none of the permissions sees no empty menu.
				buildOperationItems();
				if(menuItems.size()>0){
					addOperationButton();
				}
			}
		});
	    
	    /**
	     * Rebuilt by buildOperationItems and read by showOperationMenu when the popup opens, so
	     * the popup shows the entries from the most recent build.
	     */
	    private ArrayList<MenuItem> menuItems=new ArrayList<MenuItem>();
	    private PurchaseDetail purchaseDetail;
	    /**
	     * Both flags come from intent extras in updateTitle and stay false when the extra is
	     * absent.
	     */
	    private boolean fromStatistics;
	    private boolean fromInventoryIndex;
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

	    /**
	     * Runs only while registered, between onCreate and onDestroy; any action other than
	     * "finish_action" is ignored.
	     */
	    @Subscribe
	    public void onEventMainThread(EventMessage event) {
	        if(event == null) return;
	        String action = event.getAction();
	        if("finish_action".equals(action)) {
	            activity.finish();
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
	    protected Fragment getContentFragment() {
	        return contentFragment;
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	    }

	    @Override
		protected String getTitleText() {
			return "采购详情";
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

		@Override
		protected void goBack() {
			super.goBack();
			// When the screen was entered from the inventory index, the purchase bill list is
			// opened before this screen finishes.
			if(fromInventoryIndex){
				ActivityNavigator
				.openInventoryListPurchaseBill(activity, null);
			}
			activity.finish();
		}
		
		private void findViews() {

		}

		private void bindListeners() {

		}
		
		private void updateTitle(){
			fromStatistics=activity.getIntent().getBooleanExtra("isFromStatistics", false);
			fromInventoryIndex=activity.getIntent().getBooleanExtra("isFromInventoryIndex", false);
		}
		
		private void addEditButton(){
			LinearLayout buttonLayout = (LinearLayout)(LayoutInflater.from(this).inflate(R.layout.even_title_add_text, null));
			TextView editBtn = (TextView)buttonLayout.findViewById(R.id.text);
			editBtn.setText("编辑");
			editBtn.setVisibility(View.VISIBLE);
			editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bill type picks the edit screen: type "1" opens the other-purchase
					// editor and type "0" the standard purchase editor; any other value does
					// nothing.
					if(purchaseDetail!=null){
						State option=purchaseDetail.purchaseTypeOption;
						if ("1".equals(option.getValue())) {
							ActivityNavigator
							.openInventoryAddOtherPurchaseBillFromPurchase(activity, purchaseDetail);
						} else if ("0".equals(option.getValue())) {
							ActivityNavigator
							.openInventoryAddPurchaseBill(activity, null,purchaseDetail);
						} 
					}
				}
			});
			// The edit button passes slot index 1 and the operation button slot index 0, so the
			// two calls use separate slots.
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
	        setSlotView(button, 0,true);
		}
		
		private void buildOperationItems(){
			// Clearing first keeps a repeated build from doubling entries.
			menuItems.clear();
			Set<String> aclSet=LocalStore.getAclSet();
			if(aclSet.contains("128")){
				MenuItem item;
				if (null != purchaseDetail
						&&null != purchaseDetail.purchaseBillStateOption
						&&"0".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
					item=new MenuItem();
					item.code=1;
					item.title="作废";
					menuItems.add(item);
				} 
				
			}
			// Example: a bill in state "3", not old, with permission "364" gives one entry with
			// code 2; that makes the operation button appear, and choosing the entry opens the
			// operation screen with type "1".
			if(aclSet.contains("364")){
				MenuItem item;
				if (null != purchaseDetail&&!purchaseDetail.isOldPurchaseBill
						&&null != purchaseDetail.purchaseBillStateOption
						&&"3".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
					item=new MenuItem();
					item.code=2;
					item.title="撤销入库";
					menuItems.add(item);
				} 
				
			}
			if(aclSet.contains("366")){
				MenuItem item;
				if (null != purchaseDetail&&!purchaseDetail.isOldPurchaseBill
						&&null != purchaseDetail.purchaseBillStateOption
						&&"4".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
					item=new MenuItem();
					item.code=3;
					item.title="撤销付款";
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
					String purchaseBillId="";
					if(null!=purchaseDetail){
						purchaseBillId=purchaseDetail.purchaseBillId;
					}
					// menu codes 1..3 map to operate types "0".."2"
					switch(code){
					case 1:
						ActivityNavigator.openCommonPurchaseOperate(activity,purchaseBillId,"0",fromInventoryIndex);
						break;
					case 2:
						ActivityNavigator.openCommonPurchaseOperate(activity,purchaseBillId,"1",fromInventoryIndex);
						break;
					case 3:
						ActivityNavigator.openCommonPurchaseOperate(activity,purchaseBillId,"2",fromInventoryIndex);
						break;
					}
				}
				
			});
		}

		public interface PurchaseDetailListener {
			void onDetailLoaded(PurchaseDetail detail);
		}
}
