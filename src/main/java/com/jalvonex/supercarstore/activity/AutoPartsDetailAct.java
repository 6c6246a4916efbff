/*
 * Shows a product-detail fragment under a fixed parts-detail title. Most lifecycle overrides only
 * delegate to the superclass, so the behaviour comes from the base screen and the fragment. The
 * one addition is a title-bar tap that leads into goBack.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.ProductDetailFragment;

/**
 * Activity描述
 * 配件详情
 */
public class AutoPartsDetailAct extends TitleWithLeftIconFragAct {
    private static final String TAG = AutoPartsSearchAct.class.getSimpleName();
    private Activity activity;
    
    /**
     * Created with the activity and handed to the base class through getContentFragment.
     */
    private ProductDetailFragment fragment = new ProductDetailFragment();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap on the title bar calls goBack, which here only forwards to the superclass goBack.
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
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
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
    }
    
    private void findViews() {
    
    }
    
    private void updateTitle() {
    }
    
    private void bindListeners() {
    
    }
    
    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }
    
    @Override
    protected String getPageTitle() {
        return "配件详情";
    }
}
