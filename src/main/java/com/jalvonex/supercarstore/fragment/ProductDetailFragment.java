/*
 * Binds a product detail layout and routes its clicks. initView stores the host activity, binds
 * the views, registers this fragment as click listener on seven views, and calls init. A tap on
 * the empty layout calls init again, the detail row opens a shop detail screen, and the search
 * listener opens the search screen.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.ImageGallery;

/**
 * 描述：产品详情Fragment
 */
public class ProductDetailFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = ProductDetailFragment.class.getSimpleName();

    /**
     * Set first in initView. The click handlers and the search listener read it when they fire.
     */
    private Activity activity;
    // 布局
    private LinearLayout headerLayout; //顶部整体布局
    private LinearLayout refreshLayout; //刷新图片布局
    private ScrollView scrollView; //滚动布局
    private ImageGallery imageGallery; //多图片轮播布局
    private ImageView coverImage; //只有一张图片显示空白图的布局
    private TextView titleText;
    private TextView subtitleText;
    private TextView firstActionText;
    private TextView valueText;
    private TextView secondActionText;

    private TextView label1Text;
    private TextView label2Text;
    private TextView label3Text;
    private TextView label4Text;
    private LinearLayout detailLayout;

    private LinearLayout bottomLayout;
    private Button button1;
    private Button button2;
    private Button button3;

    /**
     * Created with the fragment. When invoked, it reads the host activity at that moment, so it
     * relies on initView having already run.
     */
    private ClearEditTextForSearch.OnSearchClickListener searchClickListener = new ClearEditTextForSearch.OnSearchClickListener() {
        @Override
        public void onSearchClick() {
            ActivityNavigator.openSearch(getHostActivity(ProductDetailFragment.this));
        }
    };

    /**
     * 初始化布局
     *
     * @param root
     */
    private void bindViews(View root) {
        // Going by the ids, headerLayout holds the loading layout and refreshLayout holds the
        // empty layout. A click on the latter runs init again.
        headerLayout = (LinearLayout) root.findViewById(R.id.ll_loading);
        refreshLayout = (LinearLayout) root.findViewById(R.id.ll_empty);
        scrollView = (ScrollView) root.findViewById(R.id.sv_goods_detail_list);
        imageGallery = (ImageGallery) root.findViewById(R.id.ig_single_goods_detail);
        coverImage = (ImageView) root.findViewById(R.id.iv_single_goods_detail_cover);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        subtitleText = (TextView) root.findViewById(R.id.tv_sub_title);
        firstActionText = (TextView) root.findViewById(R.id.tv_first_action);
        valueText = (TextView) root.findViewById(R.id.tv_value);
        secondActionText = (TextView) root.findViewById(R.id.tv_second_action);
        detailLayout = (LinearLayout) root.findViewById(R.id.ll_detail);
        label1Text = (TextView) root.findViewById(R.id.tv_label1);
        label2Text = (TextView) root.findViewById(R.id.tv_label2);
        label3Text = (TextView) root.findViewById(R.id.tv_label3);
        label4Text = (TextView) root.findViewById(R.id.tv_label4);
        bottomLayout = (LinearLayout) root.findViewById(R.id.ll_bottom_action);
        button1 = (Button) root.findViewById(R.id.btn_1);
        button2 = (Button) root.findViewById(R.id.btn_2);
        button3 = (Button) root.findViewById(R.id.btn_3);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // All seven views share this fragment as listener. onClick tells them apart by view id,
        // and only the ids handled in its switch do anything.
        firstActionText.setOnClickListener(this);
        secondActionText.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    @Override
    protected void initView(View root) {
        // The activity is stored before the listeners are registered, so a handler that fires uses
        // a non-null host.
        this.activity = getActivity();
        bindViews(root);
        setListener();
        init();
    }

    public void init() {
    }

    /**
     * Static accessor that lets the anonymous search listener read the private activity field.
     */
    static Activity getHostActivity(ProductDetailFragment fragment) {
        return fragment.activity;
    }

    @Override
    protected int getContentView() {
        return R.layout.product_detail_aty_2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_empty:
                // Retries by running init again.
                init();
                break;
            case R.id.ll_detail:
                // Opens the shop detail screen with only the host activity and no data from this
                // fragment.
                ActivityNavigator.openAutoPartsShopDetail(activity);
                break;
        }
    }

}
