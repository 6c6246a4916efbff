/*
 * Manages the sub-categories of one goods category through GoodsSubCategoryFragment, titled with
 * the category name from the goodsCategory extra when present. A 新增细类 button opens the shared
 * text-edit page with an empty field. When an edit page returns RESULT_OK for request 1000, its
 * content either updates an existing sub-category or adds a new one, depending on whether a
 * subCategoryId came back.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.GoodsSubCategoryFragment;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;

/**
 * *商品细类列表
 */
public class GoodsSubCategoryListAct extends TitleWithLeftIconFragAct {

    private Activity activity;

    private GoodsSubCategoryFragment fragment = new GoodsSubCategoryFragment();

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return "商品细类";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results return before data is read, so the extras below are only read from
        // successful results.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1000:
                // A returned subCategoryId means an existing entry was edited, so it is saved
                // under that id; with no id the content becomes a new sub-category. For example,
                // id "5" with content X calls saveSubCategory("5", X).
                String content = data.getStringExtra("content");
                String subCategoryId = data.getStringExtra("subCategoryId");
                if (fragment != null) {
                    if (subCategoryId != null) {
                        fragment.saveSubCategory(subCategoryId, content);
                    } else {
                        fragment.addSubCategory(content);
                    }
                }
                break;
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

    // ---------------------------------- 基本显示 ----------------------------------
    @Override
    protected void initView() {
        super.initView();
        activity = this;

        findViews();
        bindListeners();

        updateTitle();// 更新标题
    }

    private void addNewSubCategoryButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout newSubCategoryButton = (LinearLayout) inflater.inflate(R.layout.view_new_goods_button, null);
        newSubCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty content opens the editor with a blank field for the new sub-category
                // name.
                CommonEditTextDetail detail = new CommonEditTextDetail();
                detail.title = "新增细类";
                detail.content = "";
                ActivityNavigator.openCommonEditText(activity, detail, false, null, null, null, null);
            }
        });

        TextView name = (TextView) newSubCategoryButton.findViewById(R.id.shop_goods_new_name);
        name.setText("新增细类");

        setSlotView(newSubCategoryButton, 0, true);
    }

    private void bindListeners() {
    }

    private void findViews() {
    }

    private void updateTitle() {
        GoodsCategory category = (GoodsCategory) activity.getIntent().getSerializableExtra("goodsCategory");
        // Without a goodsCategory extra, setTitleText is skipped and the title is left as it was.
        if (category != null) {
            setTitleText(category.name);
        }

        // 处理右按钮
        addNewSubCategoryButton();
    }
    // ---------------------------------- 基本显示 ----------------------------------

}
