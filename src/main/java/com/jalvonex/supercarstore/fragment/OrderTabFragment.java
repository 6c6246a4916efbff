/*
 * Hosts three order tabs, all, unpaid and paid, over a ViewPager of OrderListFragment pages. Each
 * page is built with an OrderStatusType value and with the orderType read from the arguments. Tab
 * clicks and page swipes both go through selectTab, so the highlighted tab follows the current
 * page, with positions 0, 1 and 2 matching the tabs. The unpaid page reports its count through a
 * callback, and the unpaid tab shows it as a badge capped at 99+. initView reads the arguments
 * before init, because init passes orderType to every page.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.base.CommonCallback;
import com.jalvonex.supercarstore.model.dictionaries.OrderStatusType;
import com.jalvonex.supercarstore.view.IncludeNumberIndicatorItem;

import java.util.ArrayList;
import java.util.List;

public class OrderTabFragment extends BaseProgressFragment implements View.OnClickListener {
    private Activity hostActivity;

    private IncludeNumberIndicatorItem allTab;
    private IncludeNumberIndicatorItem unpaidTab;
    private IncludeNumberIndicatorItem paidTab;
    private ViewPager viewPager;
    /**
     * Read by readArguments and passed unchanged to every page.
     */
    private String orderType;
    /**
     * Pages in tab order: all, unpaid, paid. An index here is both the ViewPager position and the
     * selectTab position.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Instances come from newInstance, which always sets the orderType argument that readArguments
     * reads; the framework re-creates one through this constructor with the same arguments.
     */
    public OrderTabFragment(){}

    private void findViews(View rootView) {
        allTab = (IncludeNumberIndicatorItem) rootView.findViewById(R.id.tab_all);
        unpaidTab = (IncludeNumberIndicatorItem) rootView.findViewById(R.id.tab_unpaid);
        paidTab = (IncludeNumberIndicatorItem) rootView.findViewById(R.id.tab_paid);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_fragment);
    }

    private void readArguments(){
        Bundle bundle = getArguments();
        orderType = bundle.getString("orderType");
    }

    public static OrderTabFragment newInstance(String orderType) {
        OrderTabFragment fragment = new OrderTabFragment();
        // 传入跳转类型
        Bundle bundle = new Bundle();
        bundle.putString("orderType", orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void init(){
        // Each page gets its status value plus the shared orderType. The add order fixes the page
        // positions.
        OrderListFragment allOrderFragment = OrderListFragment.newInstance(OrderStatusType.ALL.getValue(),orderType);
        fragments.add(allOrderFragment);
        OrderListFragment unpaidOrderFragment = OrderListFragment.newInstance(OrderStatusType.UNPAID.getValue(),orderType);
        fragments.add(unpaidOrderFragment);
        unpaidOrderFragment.setCallback(new CommonCallback<String>(){
            @Override
            public void onCall(String unpaidOrderCount) {
                // The count must be a decimal integer string, because Integer.parseInt throws on
                // anything else.
                int count = Integer.parseInt(unpaidOrderCount);
                if (count > 0){
                    unpaidTab.setBadgeVisible(true);
                    // Example: "150" shows "99+", while "12" shows as given.
                    if (count > 99){
                        unpaidTab.setBadge("99+");
                    }else{
                        unpaidTab.setBadge(unpaidOrderCount);
                    }
                }else{
                    // Zero or a negative count resets the badge to "0" and hides it.
                    unpaidTab.setBadge("0");
                    unpaidTab.setBadgeVisible(false);
                }
            }
        });
        OrderListFragment paidOrderFragment = OrderListFragment.newInstance(OrderStatusType.PAID.getValue(),orderType);
        fragments.add(paidOrderFragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        OrderPagerAdapter adapter = new OrderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // 设置规定默认第一个tab颜色
        selectTab(0);
        // 设置初始显示fragment
        setCurrentPage(0);
    }

    private void selectTab(int position){
        // Positions outside 0 to 2 change no tab.
        switch (position){
            case 0:
                allTab.setSelected(true);
                unpaidTab.setSelected(false);
                paidTab.setSelected(false);
                break;
            case 1:
                allTab.setSelected(false);
                unpaidTab.setSelected(true);
                paidTab.setSelected(false);
                break;
            case 2:
                allTab.setSelected(false);
                unpaidTab.setSelected(false);
                paidTab.setSelected(true);
                break;
        }
    }

    private void setListener(){
        allTab.setOnClickListener(this);
        unpaidTab.setOnClickListener(this);
        paidTab.setOnClickListener(this);
    }

    /**
     * Serves the pre-built instances from fragments instead of creating new ones in getItem. The
     * page count is the list size.
     */
    class OrderPagerAdapter extends FragmentStatePagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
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

    public void setCurrentPage(int position) {
        // When the page changes, onPageSelected also fires, so selectTab may run a second time
        // with the same position.
        viewPager.setCurrentItem(position);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step when the user swipes between pages.
            selectTab(position);
        }
    }

    @Override
    protected void initView(View rootView) {
        // The views must be bound and the arguments read before init, which uses viewPager, the
        // tabs and orderType.
        hostActivity = getActivity();
        findViews(rootView);
        setListener();
        readArguments();
        init();

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_order;
    }

    @Override
    public void onClick(View v) {
        // Each tab selects its own highlight and page. Ids other than the three tabs are ignored.
        switch (v.getId()) {
            case R.id.tab_all:
                selectTab(0);
                setCurrentPage(0);
                break;
            case R.id.tab_unpaid:
                selectTab(1);
                setCurrentPage(1);
                break;
            case R.id.tab_paid:
                selectTab(2);
                setCurrentPage(2);
                break;
            default:
                break;
        }
    }
}
