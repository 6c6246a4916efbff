/*
 * Hosts two child screens in fl_tab_content, goods (CategoryTabFragment) and services
 * (TabbedCardFragment), and shows one at a time. initView creates both, adds only the goods one
 * and reports tab 0. selectTab then hides the current screen, adds or shows the other, and reports
 * 0 or 1 to the listener when one was given. currentFragment is the shared state that tells
 * switchFragment which screen to hide.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.MemberAddGoodsOrServiceAct;

/**
 * 展示服务项、商品
 */
@SuppressLint("ValidFragment")
public class GoodsOrServiceTabFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = GoodsOrServiceTabFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout topLeftLayout, topRightLayout;
    private LinearLayout memberTabLayout;
    private LinearLayout goodsTabLayout, serviceTabLayout;
    private TextView goodsLabel, serviceLabel;
    private ImageView goodsIcon, serviceIcon;
    private FrameLayout contentContainer;
    /**
     * Created in showDefaultFragment(), so both fields are null until initView has run, and
     * selectTab must not be called before then.
     */
    public TabbedCardFragment serviceFragment;
    public CategoryTabFragment goodsFragment;
    /**
     * Transactions go through the activity's support fragment manager, not a child manager of this
     * fragment.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment currentFragment;
    private MemberAddGoodsOrServiceAct.TabChangeListener tabListener;

    public GoodsOrServiceTabFragment() {
        super();
    }

    /**
     * listener may be null, as after the system re-creates the fragment; tab changes are then not reported.
     */
    public GoodsOrServiceTabFragment(MemberAddGoodsOrServiceAct.TabChangeListener listener) {
        super();
        this.tabListener = listener;
    }

    private void bindViews(View contentView) {
        topLeftLayout = (LinearLayout) contentView.findViewById(R.id.ll_loading);
        topRightLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
        memberTabLayout = (LinearLayout) contentView.findViewById(R.id.ll_member_goods_service_tabs);
        goodsTabLayout = (LinearLayout) contentView.findViewById(R.id.ll_goods_tab);
        serviceTabLayout = (LinearLayout) contentView.findViewById(R.id.ll_service_tab);
        goodsLabel = (TextView) contentView.findViewById(R.id.tv_goods_label);
        serviceLabel = (TextView) contentView.findViewById(R.id.tv_service_label);
        goodsIcon = (ImageView) contentView.findViewById(R.id.iv_goods_tab);
        serviceIcon = (ImageView) contentView.findViewById(R.id.iv_service_tab);
        contentContainer = (FrameLayout) contentView.findViewById(R.id.fl_tab_content);
    }


    private void showDefaultFragment() {
        goodsFragment = new CategoryTabFragment();
        serviceFragment = new TabbedCardFragment();
        fragmentManager = getActivity().getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_tab_content, goodsFragment); // 初始化默认选中商品
        transaction.commit();
        // Recorded so that the first switch knows to hide the goods fragment.
        currentFragment = goodsFragment;

        if (tabListener != null) tabListener.onTabChanged(0);
    }

    /**
     * 切换Fragment
     *
     * @param to 要切换的Fragment
     */
    private void switchFragment(Fragment to) {
        // Selecting the tab already shown does nothing. A fragment is added on its first selection
        // and only shown afterwards, so this method adds each one to the container once.
        if (currentFragment != to) {
            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
            if (!to.isAdded()) { // 如果未被添加过，则使用add方法
                mTransaction.hide(currentFragment).add(R.id.fl_tab_content, to).commit();
            } else {
                mTransaction.hide(currentFragment).show(to).commit();
            }
        }
    }

    private void init() {
        showDefaultFragment();
    }

    /**
     * 切换Tab
     *
     * @param index Tab标号，0为商品，其他为服务
     */
    public void selectTab(int index) {
        if (index == 0) { // 切换到商品Tab
            switchFragment(goodsFragment);
            // currentFragment is updated only after switchFragment, which needs the old value to
            // know what to hide.
            currentFragment = goodsFragment;
            if (tabListener != null) tabListener.onTabChanged(0);
        } else {
            switchFragment(serviceFragment);
            currentFragment = serviceFragment;
            if (tabListener != null) tabListener.onTabChanged(1);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_goods_or_service_tab;
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        bindViews(contentView);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void setListener() {
    }
}
