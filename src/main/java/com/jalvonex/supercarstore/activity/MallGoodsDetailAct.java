/*
 * Displays a goods detail fragment, passes it the results of address and remark screens, and adds
 * a share button to the title bar once the fragment signals through its callback. The fragment is
 * created in the constructor, so every method here works on that one instance.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MallGoodsDetailFragment;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.base.CommonCallback;

public class MallGoodsDetailAct extends TitleWithLeftIconFragAct {
    private MallGoodsDetailFragment fragment;

    public MallGoodsDetailAct() {
        fragment = new MallGoodsDetailFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    private void initNavButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageButton btn;
        // The button is inflated from a layout with no parent and given the share icon. Its click
        // hands sharing to the fragment, and setSlotView places it.
        btn = (ImageButton) inflater.inflate(R.layout.even_title_add_button, null);
        btn.setImageResource(R.drawable.icon_share2);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.shareGoods();
            }
        });
        setSlotView(btn, 0, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Codes 0 and 1 both deliver an address to the fragment but read it from different extra
        // keys; code 2 delivers a remark string; other codes are ignored.
        if (requestCode == 0) {
            DeliveryAddressDetail addDetail = (DeliveryAddressDetail) data
                    .getSerializableExtra("param_address_detail");
            fragment.setAddressDetail(addDetail);
        } else if (requestCode == 1) {
            DeliveryAddressDetail addDetail = (DeliveryAddressDetail) data
                    .getSerializableExtra("param_address");
            fragment.setAddressDetail(addDetail);
        } else if (requestCode == 2) {
            String remark = data.getStringExtra("remark");
            fragment.setRemark(remark);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of calling super.onBackPressed.
        finishPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        updateTitle();
    }

    private void finishPage() {
        finish();
    }

    private void updateTitle() {
        // The share button is not added here; it is built only when the fragment invokes this
        // callback, and built again on each later invocation.
        fragment.setCallback(new CommonCallback<Void>() {
            @Override
            public void onCall(Void object) {
                initNavButton();
            }
        });

    }

    @Override
    protected String getTitleText() {
        return "商品详情";
    }
}
