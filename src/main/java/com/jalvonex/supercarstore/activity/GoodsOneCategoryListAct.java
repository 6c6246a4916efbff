/*
 * Lists the goods of one sub-category in CategoryGoodsFragment, titled with that sub-category's
 * name. A 新增商品 button opens the add-goods flow preset to the same category and sub-category. The
 * category, sub-category and cardId come from intent extras read in updateTitle, which initView
 * calls after setting activity. The list reloads when a child returns RESULT_OK for 1000 or 1009,
 * or when a request_add_goods EventBus message arrives. Only the first case marks resultChanged,
 * so that goBack hands RESULT_OK to the caller.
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
import com.jalvonex.supercarstore.fragment.CategoryGoodsFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsSubCategory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * *商品单类列表
 */
public class GoodsOneCategoryListAct extends TitleWithLeftIconFragAct {

    private Activity activity;

    private CategoryGoodsFragment fragment = new CategoryGoodsFragment();

    private GoodsSubCategory subCategory;

    private String cardId;

    /**
     * Set once a child page reports a successful change; goBack reads it to tell the calling page
     * to refresh.
     */
    private boolean resultChanged = false;

    private GoodsCategory category;

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return "商品单类列表";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for 1000 or 1009 count; both mark the change and reload the
        // list.
        if ((requestCode == 1000
                || requestCode == 1009)
                && resultCode == RESULT_OK) {
            resultChanged = true;
            fragment.init();
        }
    }

    // ---------------------------------- 生命周期 ----------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }

        });

        // Registers the activity field, assigned in initView; onDestroy unregisters the same
        // field.
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    // ---------------------------------- 生命周期 ----------------------------------

    // ---------------------------------- 页面处理 ----------------------------------
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        // A request_add_goods message reloads the list but does not set resultChanged.
        if ("request_add_goods".equals(action)) {
            fragment.init();
        }
    }


    // ---------------------------------- 页面处理 ----------------------------------


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // ---------------------------------- 基本显示 ----------------------------------
    @Override
    protected void initView() {
        super.initView();
        activity = this;

        findViews();
        bindListeners();

        updateTitle();// 更新标题
    }

    private void addNewGoodsButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout newGoodsButton = (LinearLayout) inflater.inflate(R.layout.view_new_goods_button, null);
        newGoodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateTitle reads category and subCategory before it creates this button, so the
                // click passes the values taken from the intent.
                ActivityNavigator.openAddCloudGoodsListByCategory(activity, category, subCategory);
            }
        });

        TextView name = (TextView) newGoodsButton.findViewById(R.id.shop_goods_new_name);
        name.setText("新增商品");

        setSlotView(newGoodsButton, 0, true);
    }

    @Override
    protected void goBack() {
        // RESULT_OK is set only after a change. Otherwise the result stays as set before, by
        // default RESULT_CANCELED.
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.goBack();
    }

    private void bindListeners() {
    }

    private void findViews() {
    }

    private void updateTitle() {
        subCategory = (GoodsSubCategory) activity.getIntent().getSerializableExtra("subCategory");
        category = (GoodsCategory) activity.getIntent().getSerializableExtra("goodsCategory");
        cardId = activity.getIntent().getStringExtra("cardId");
        // The intent must carry a subCategory extra; without it this dereference throws a
        // NullPointerException.
        setTitleText(subCategory.name);

        // 处理右按钮
        addNewGoodsButton();
    }
    // ---------------------------------- 基本显示 ----------------------------------

}
