/*
 * Shows a DiscountCategoryFragment for general item discounts. Two intent extras drive it: "type"
 * selects the title and "isEdit" selects edit mode. In edit mode a 批量设置 button opens the
 * fragment's batch discount dialog. Leaving through goBack calls submitDiscounts in edit mode
 * before the screen finishes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.DiscountCategoryFragment;

/**
 * 项目折扣-一般折扣
 *
 */
public class MemberNormalDiscountAct extends TitleWithLeftIconFragAct {

    private Activity activity;
    private DiscountCategoryFragment normalFragment = new DiscountCategoryFragment();

    private void findViews() {

    }

    private void bindListeners() {

    }

    //添加批量设置按钮
    private void addBatchButton(){
        // The button reuses the even_title_add_text layout and is placed in slot 0, like other
        // text buttons in the title bar.
        LinearLayout btn = (LinearLayout) LayoutInflater.from(
                MemberNormalDiscountAct.this).inflate(
                R.layout.even_title_add_text, null);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check guards the click, although the field is assigned when the
                // activity is created.
                if(normalFragment!=null){
                    normalFragment.showDiscountDialog();
                }
            }
        });
        TextView tvBatch = (TextView) btn.findViewById(R.id.tv_btn);
        tvBatch.setText("批量设置");
        this.setSlotView(btn, 0, true);
    }

    private void updateTitle(){
        // Type 0 gives 商品项目折扣, and any other value gives 服务项目折扣. getInt returns 0 for a missing
        // key, so an intent without "type" also shows the goods title.
        if(getIntent().getExtras().getInt("type")==0){
            this.setTitleText("商品项目折扣");
        }else {
            this.setTitleText("服务项目折扣");
        }
        // Without the "isEdit" extra the screen is read-only and gets no batch button.
        boolean isEdit = activity.getIntent().getExtras().getBoolean("isEdit", false);
        if (isEdit) {
            addBatchButton();
        }
    }

    @Override
    protected Fragment getContentFragment() {
        return normalFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return "项目折扣";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        findViews();
        bindListeners();
        updateTitle();
    }

    /**
     * The parent's goBack is not called; in edit mode the discounts are submitted first, and
     * otherwise the screen simply finishes.
     */
    @Override
    protected void goBack() {
        boolean isEdit = activity.getIntent().getExtras().getBoolean("isEdit", false);
        if (isEdit) {
            normalFragment.submitDiscounts();
        }
        activity.finish();
    }

}
