/*
 * Hosts InventorySupplierEditFragment with a title-bar save control that calls the fragment's
 * submit. When the starting intent carries a SupplierDetail, the heading becomes that supplier's
 * name.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.InventorySupplierEditFragment;
import com.jalvonex.supercarstore.model.SupplierDetail;

public class AddInventorySupplierAct extends TitleWithLeftIconFragAct {
    private static String TITLE = "新增供应商";
    private Activity activity;
    private InventorySupplierEditFragment fragment = new InventorySupplierEditFragment();

    private void addSaveButton() {
        LinearLayout llSave = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_text_save, null);
        TextView tv = (TextView) llSave.findViewById(R.id.tv_title_text);
        tv.setText("保存");
        tv.setVisibility(View.VISIBLE);
        // Not throttled, so each tap on the text calls submit again.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.submit();
            }
        });
        setSlotView(llSave, 0, true);
    }

    /**
     * Without a SupplierDetail extra the heading stays TITLE from getTitleName. With one,
     * setTitleText replaces it with supplierName.
     */
    private void updateTitle() {
        SupplierDetail supplierDetail = (SupplierDetail) activity.getIntent().getSerializableExtra("SupplierDetail");
        if (null != supplierDetail) {
            setTitleText(supplierDetail.supplierName);
        }
        addSaveButton();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleName() {
        return TITLE;
    }

    @Override
    protected void initView() {
        super.initView();
        // activity must be assigned before updateTitle, which reads the starting intent through
        // it.
        activity = this;
        updateTitle();
    }
}
