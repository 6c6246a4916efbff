/*
 * Hosts an InventoryOutFragment for an other-outbound bill and adds a "保存" button that asks the
 * fragment to validate and then save. Registration with EventBus spans onCreate to onDestroy, so
 * location and goods-selection messages reach the fragment for the activity's whole life. An
 * Employee returned with request code 6666 becomes the picking user.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.InventoryOutFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsInventoryResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Map;

/**
 * 添加其他出库单
 */
public class AddOtherInventoryOutBillAct extends TitleWithLeftIconFragAct {

    private static String title = "其他出库";

    private InventoryOutFragment fragment = new InventoryOutFragment();

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initView() {
		super.initView();
        updateTitle();
	}

    private void updateTitle() {
        addSaveButton();
    }

    // 增加保存按钮
    private void addSaveButton() {
        LinearLayout addButtonLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.reception_bar_button, null);
        TextView addText = (TextView) addButtonLayout.findViewById(R.id.button_text);
        addText.setText("保存");
        addText.setVisibility(View.VISIBLE);

        // The listener sits on the TextView rather than the inflated layout, so only taps on the
        // text itself start the save.
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.saveAfterValidation();
            }
        });
        // Slot 1 of the title bar.
        setSlotView(addButtonLayout, 1, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 6666) {
            Employee pickingUser = (Employee) data.getSerializableExtra("Employee");
            // A missing Employee extra leaves the current picking user unchanged.
            if (pickingUser != null) {
                fragment.setPickingUser(pickingUser);
            }
        }
    }

    /**
     * EventBus事件消息的回调函数
     *
     * @param eventMessage 事件消息
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) return;
        String action = eventMessage.getAction();
        if ("set_goods_inventory_out_location_action".equals(action)) {
            // pos comes from the message as an Object and is unboxed, so the sender must supply an
            // Integer under "pos".
            int pos = (int) eventMessage.getObject("pos");
            GoodsInventoryResult detailModel = (GoodsInventoryResult) eventMessage.getObject("GoodsInventoryResult");
            // Only a non-empty detail list is applied, so an empty or absent result leaves row pos
            // as it was.
            if (detailModel != null && detailModel.goodsInventoryDetailList != null && detailModel.goodsInventoryDetailList.size() > 0) {
                fragment.setGoodsDetails(detailModel.goodsInventoryDetailList, pos);
            }
        } else if ("inventory_select_goods_action".equals(action)) {
            Map goodsArray = (Map) eventMessage.getObject("SelectGoods");
            // The raw Map under "SelectGoods" goes to the fragment without conversion.
            fragment.addGoodsFromMap(goodsArray);
        }
    }
}
