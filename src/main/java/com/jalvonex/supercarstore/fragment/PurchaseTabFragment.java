/*
 * Hosts a two-tab purchase screen: a car tab and a brand tab, each showing a child fragment inside
 * a pager, with a shared select-all toggle and a purchase button below. init builds both child
 * fragments and wires their refresh callbacks to updateButton and their count callbacks to the
 * constructor's listener, then selects tab 0. Tab clicks and page swipes both go through
 * selectTab, which records currentTab. The select-all toggle, the button label and the purchase
 * action all read currentTab to decide which child fragment to ask. Purchasing builds a bill from
 * the current tab and asks for confirmation first when any selected goods were purchased before.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.InventoryListWaitPurchaseBillAct;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillResult;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.view.EvenViewPager;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import permission.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression is needed because the count listener is passed through a non-default
 * constructor.
 */
@SuppressLint("ValidFragment")
public class PurchaseTabFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = PurchaseTabFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout carTab;
    private LinearLayout brandTab;

    private TextView carTabText;
    private TextView brandTabText;
    private ImageView carIndicator;
    private ImageView brandIndicator;
    private EvenViewPager viewPager;
    private LinearLayout bottomLayout;
    private Button purchaseButton;

    private List<Fragment> fragments;
    public WaitPurchaseBillFragment carFragment;
    public WaitPurchaseFragment brandFragment;

    /**
     * 0 means the car tab and 1 the brand tab. It starts at 0, so the first selectTab(0) in init
     * does not reset allSelected.
     */
    private int currentTab; //当前显示的布局位置
    /**
     * Receives the counts reported by both tab fragments, forwarded unchanged.
     */
    private InventoryListWaitPurchaseBillAct.CountListener callback;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    /**
     * A single flag shared by both tabs. Changing tabs resets it and the icon.
     */
    private boolean allSelected = false;//默认全选未被选中

    //注释:10 构造函数
    public PurchaseTabFragment(InventoryListWaitPurchaseBillAct.CountListener listener) {
        this.callback = listener;
    }

    //注释:30 初始化
    @Override
    protected void initView(View parentView) {
        activity = getActivity();
        findViews(parentView);
        setListener();

        // Without permission code "129", the bottom bar and purchase button are hidden, while the
        // tabs and lists still load.
        if (!UserSession.getPermissionCodes().contains("129")) {
            bottomLayout.setVisibility(View.GONE);
            purchaseButton.setVisibility(View.GONE);
        }

        // init comes after findViews and setListener because it writes tab texts and sets the
        // pager adapter on the looked-up views.
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_purchase_tab;
    }

    //注释:40 内部方法
    private void findViews(View parentView) {
        carTab = (LinearLayout) parentView.findViewById(R.id.car_tab);
        brandTab = (LinearLayout) parentView.findViewById(R.id.brand_tab);
        carTabText = (TextView) parentView.findViewById(R.id.car_tab_text);
        brandTabText = (TextView) parentView.findViewById(R.id.coupon_tab_text);
        carIndicator = (ImageView) parentView.findViewById(R.id.car_tab_indicator);
        brandIndicator = (ImageView) parentView.findViewById(R.id.coupon_tab_indicator);
        viewPager = (EvenViewPager) parentView.findViewById(R.id.view_pager);
        bottomLayout = (LinearLayout) parentView.findViewById(R.id.bottom_layout);
        purchaseButton = (Button) parentView.findViewById(R.id.btn_purchase);

        selectAllLayout = (LinearLayout) parentView.findViewById(R.id.selectAllLayout);
        selectAllIcon = (ImageView) parentView.findViewById(R.id.select_all_Icon);
    }

    private void selectTab(int index) {
        // Only a switch to a different valid tab clears select-all. Example: on tab 0 with
        // allSelected true, selectTab(1) resets the flag and the icon, while selectTab(0) keeps
        // them.
        if ((index == 0 || index == 1) && index != currentTab) {
            allSelected = false;
            selectAllIcon.setImageResource(R.drawable.selected_icon2);
        }
        // An index other than 0 or 1 skips both branches, so currentTab and the tab styling stay
        // as they were.
        if (index == 0) {
            currentTab = 0;
            carTabText.setTextColor(activity.getResources().getColor(R.color.blue));
            brandTabText.setTextColor(activity.getResources().getColor(R.color.common_text_360));
            carIndicator.setVisibility(View.VISIBLE);
            brandIndicator.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            currentTab = 1;
            carTabText.setTextColor(activity.getResources().getColor(R.color.common_text_360));
            brandTabText.setTextColor(activity.getResources().getColor(R.color.blue));
            carIndicator.setVisibility(View.INVISIBLE);
            brandIndicator.setVisibility(View.VISIBLE);
        }

        viewPager.setCurrentItem(index);
        // Each call installs a new listener in place of the previous one, so swipes keep routing
        // back through selectTab.
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
    }

    /**
     * Pages come straight from the fragments list, which init fills before creating this adapter:
     * position 0 is the car fragment and 1 the brand fragment.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe applies the same tab styling and button refresh as a tab click.
            selectTab(position);
            refreshButton();
        }

    }

    /**
     * 注册监听
     */
    private void setListener() {
        carTab.setOnClickListener(this);
        brandTab.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
    }

    /**
     * 初始化标签页与子页面
     */
    public void init() {
        // Both child fragments receive this carNumber, which is null when the extra is absent.
        String carNumber = activity.getIntent().getStringExtra("carNumber");
        carTabText.setText("按车辆");
        brandTabText.setText("按车品牌");


        fragments = new ArrayList<Fragment>();

        final String finalCarNumber = carNumber;
        // Each child reports selection changes through onRefresh, which recounts the purchase
        // button, and reports counts through its CountListener, which passes them on to callback.
        carFragment = new WaitPurchaseBillFragment(new OnCarRefreshListener() {
            @Override
            public void onRefresh() {
                refreshButton();
            }
        }, new InventoryListWaitPurchaseBillAct.CountListener() {
            @Override
            public void onCountChanged(int purchaseBillShowCount) {
                callback.onCountChanged(purchaseBillShowCount);
            }
        }, finalCarNumber);
        brandFragment = new WaitPurchaseFragment(new OnBrandRefreshListener() {
            @Override
            public void onRefresh() {
                refreshButton();
            }
        }, new InventoryListWaitPurchaseBillAct.CountListener() {
            @Override
            public void onCountChanged(int purchaseCount) {
                callback.onCountChanged(purchaseCount);
            }
        }, finalCarNumber);

        fragments.add(carFragment);
        fragments.add(brandFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        selectTab(0);
    }

    //注释:50 内部类
    public interface OnCarRefreshListener {
        public void onRefresh();
    }

    public interface OnBrandRefreshListener {
        public void onRefresh();
    }

    /**
     * Asks only the current tab's fragment for its selection count. Example: a count of 3 enables
     * the button with the text 采购（3）; a count of 0 disables it, sets the background to #D7E5F6 and
     * restores the text 采购.
     */
    public void updateButton() {
        int selectCount = 0;
        if (currentTab == 0) {
            selectCount = carFragment.getSelectedCount();
        } else if (currentTab == 1) {
            selectCount = brandFragment.getSelectedCount();
        }
        if (selectCount > 0) {
            purchaseButton.setEnabled(true);
            purchaseButton.setBackgroundResource(R.drawable.edit_increase_button_selector);
            purchaseButton.setText("采购（" + selectCount + "）");
        } else {
            purchaseButton.setEnabled(false);
            purchaseButton.setBackgroundColor(Color.parseColor("#D7E5F6"));
            purchaseButton.setText("采购");
        }
    }


    /**
     * Confirming opens the add-purchase-bill screen with the given result; cancelling does
     * nothing.
     */
    public void showConfirmDialog(String tips, InventoryAddPurchaseBillResult inventoryAddPurchaseBillResult) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {

            @Override
            public void onConfirm(Void... t) {
                ActivityNavigator.openInventoryAddPurchaseBill(activity, inventoryAddPurchaseBillResult, null);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        dialog.setMessage(tips);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void refreshButton() {
        updateButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_tab:
                selectTab(0);
                refreshButton();
                break;

            case R.id.brand_tab:
                selectTab(1);
                refreshButton();
                break;

            case R.id.selectAllLayout:
                // The shared allSelected flag sets the direction: when true the current tab is
                // cleared, otherwise everything is selected, and the icon and flag flip together.
                // The tab's fragment then rebuilds its selected goods before the button is
                // recounted.
                if (currentTab == 0) {
                    if (allSelected) {
                        carFragment.clearPurchaseSelection();
                        selectAllIcon.setImageResource(R.drawable.selected_icon2);
                        allSelected = false;
                    } else {
                        carFragment.selectAllBills();
                        selectAllIcon.setImageResource(R.drawable.selected_icon);
                        allSelected = true;
                    }
                    carFragment.rebuildSelectedMaterials();
                } else if (currentTab == 1) {
                    if (allSelected) {
                        brandFragment.clearSelection();
                        selectAllIcon.setImageResource(R.drawable.selected_icon2);
                        allSelected = false;
                    } else {
                        brandFragment.selectAll();
                        selectAllIcon.setImageResource(R.drawable.selected_icon);
                        allSelected = true;
                    }
                    brandFragment.refreshSelectedGoods();
                }
                updateButton();
                break;

            case R.id.btn_purchase:
                // Stays null if currentTab matches neither tab; a null result still reaches the
                // add-purchase-bill screen at the end.
                InventoryAddPurchaseBillResult inventoryAddPurchaseBillResult = null;
                if (currentTab == 0) {
                    //最后选中的商品转到采购界面
                    inventoryAddPurchaseBillResult = carFragment.buildInventoryResult();

                } else if (currentTab == 1) {
                    inventoryAddPurchaseBillResult = brandFragment.buildPurchaseBill();

                }


                if (inventoryAddPurchaseBillResult != null) {
                    if (inventoryAddPurchaseBillResult.materialGoods != null && inventoryAddPurchaseBillResult.materialGoods.size() > 0) {
                        int totalHasPurchaseCount = 0;
                        String goodsName = "";
                        // Counts goods already purchased and keeps the name of the last one seen.
                        // Example: goods A and B both purchased give goodsName B and a count of 2,
                        // so the tip reads 【B】 等2商品已做过采购…; a single one uses the shorter singular
                        // message.
                        for (MaterialGood materialGood : inventoryAddPurchaseBillResult.materialGoods) { // 是否已做过采购记录
                            if (materialGood.hasPurchase) {
                                if (materialGood.goods != null) {
                                    goodsName = materialGood.goods.goodsName;
                                }
                                totalHasPurchaseCount++;
                            }
                        }

                        if (totalHasPurchaseCount != 0) {
                            String tips = "";
                            if (totalHasPurchaseCount > 1) {
                                tips = "【" + goodsName + "】 等" + totalHasPurchaseCount + "商品已做过采购，" + "确定要带入这些商品继续采购？";
                            } else {
                                tips = "【" + goodsName + "】 商品已做过采购，" + "确定要带入商品继续采购？";
                            }

                            showConfirmDialog(tips, inventoryAddPurchaseBillResult);
                            // Returning skips the direct navigation below, because the confirm
                            // dialog navigates instead.
                            return;
                        }
                    }
                }


                // Reached when no selected good was purchased before, the goods list is empty, or
                // the result is null.
                ActivityNavigator.openInventoryAddPurchaseBill(activity, inventoryAddPurchaseBillResult, null);
                break;


            case R.id.coupon_tab:
                selectTab(2);
                break;
        }
    }
}
