/*
 * Hosts a ReturnGoodsFragment for entering a purchase return and feeds it the results of screens
 * it opened. Goods picked elsewhere arrive as an EventBus message and are passed on with addGoods,
 * while results of other activities return through onActivityResult as a pay type or a supplier.
 * Registration with EventBus happens in initView through updateTitle and ends in onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.ReturnGoodsFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Map;

public class InventoryReturnStoreRoomGoodsAct extends TitleWithLeftIconFragAct{

	    private Activity activity;
	    private ReturnGoodsFragment contentFragment = new ReturnGoodsFragment();
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			setTitleBarClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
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
	        // The selected goods travel as a raw Map under the key "SelectGoods" and are handed to
	        // the fragment unchanged; other actions are ignored.
	        if("inventory_select_goods_action".equals(action)) {
	        	Map goodDetialMap=(Map)event.getObject("SelectGoods");
	        	contentFragment.addGoods(goodDetialMap);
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
	        // Cancelled or failed results are dropped before the request code is checked.
	        if (Activity.RESULT_OK != resultCode) {
				return;
			}
			// Request 1111 returns a State extra named "State" that becomes the fragment's pay
			// type, and request 8888 returns a SupplierDetail extra; a null intent or extra leaves
			// the fragment unchanged.
			if (requestCode == 1111) {
				if (intent == null) {
					return;
				}
				State state = (State) intent
						.getSerializableExtra("State");
				if (state != null) {
					contentFragment.setPayType(state);
				}
			} else if(requestCode==8888){
				if (intent == null) return;
				SupplierDetail supplier=(SupplierDetail)intent.getSerializableExtra("SupplierDetail");
				if(supplier!=null){
					contentFragment.setSupplier(supplier);
				}
			}
	    }

	    @Override
		protected String getTitleText() {
			return "采购退货";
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
		
		private void updateTitle(){
			// Registration happens here, in initView, instead of in onCreate, so goods-selection
			// events reach the fragment only after initView has run.
			EventBus.getDefault().register(this);
		}
}
