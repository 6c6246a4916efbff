/*
 * Shows two pages in a ViewPager: an InventoryGoodsFragment under the first tab and a
 * QuickAddFragment under the second, with a header of two clickable tabs. setupTabs builds the
 * fragment list and records in pageToTab which tab each page belongs to. It also wires each tab to
 * restyle itself and move the pager. Swipes reach updateTabStyle through TabPageChangeListener,
 * which looks up the new page in pageToTab, so tab taps and swipes end with the same styling. The
 * pager uses the child fragment manager, so both pages are nested inside this fragment.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.EvenViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部、常用两个标签页
 */
@SuppressLint("ValidFragment")
public class TabbedCardFragment extends BaseProgressFragment implements OnClickListener {
    private static final String TAG = TabbedCardFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout headerLayout;// 顶部布局
    private LinearLayout retryLayout;// 点击重试布局
    private LinearLayout emptyLayout;// 空数据布局
    private ImageView allIndicator;// 全部指示图标
    private ImageView commonIndicator;// 常用指示图标
    private TextView allTabText;// 全部文本
    private TextView commonTabText;// 常用文本
    private EvenViewPager viewPager; // ViewPager对象
    /**
     * Public and assigned in setupTabs, so both are null until initView has run.
     */
    public QuickAddFragment commonFragment;// 常用界面
    public InventoryGoodsFragment allFragment;// 全部界面
    private List<Fragment> fragments;
    private LinearLayout allTab;// 全部标签
    private LinearLayout commonTab;// 常用标签
    /**
     * Maps a pager position to a tab index for updateTabStyle. setupTabs fills it as 0 to 0 and 1
     * to 1.
     */
    private Map<Integer, Integer> pageToTab = new HashMap<Integer, Integer>();// 页面索引与标签索引映射

    /**
     * 切换到指定页面
     */
    private void selectPage(int index) {
        // When the page actually changes, setCurrentItem also makes the pager report
        // onPageSelected, so the tab style is set again through pageToTab.
        viewPager.setCurrentItem(index);
    }

    private void bindViews(View contentView) {
        headerLayout = (LinearLayout) contentView.findViewById(R.id.header_layout);
        retryLayout = (LinearLayout) contentView.findViewById(R.id.ll_tab_fragment_member_retry);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.tv_empty_view_layout);
        allTab = (LinearLayout) contentView.findViewById(R.id.ll_tab_fragment_inventory_all);
        commonTab = (LinearLayout) contentView.findViewById(R.id.ll_tab_fragment_inventory_common);
        allTabText = (TextView) contentView.findViewById(R.id.tv_tab_fragment_inventory_all);
        commonTabText = (TextView) contentView.findViewById(R.id.tv_tab_fragment_inventory_common);
        allIndicator = (ImageView) contentView.findViewById(R.id.iv_tab_fragment_inventory_all);
        commonIndicator = (ImageView) contentView.findViewById(R.id.iv_tab_fragment_inventory_common);
        viewPager =  (EvenViewPager) contentView.findViewById(R.id.fragment_view_pager);
    }
    /**
     * 创建fragment对象
     */
    private void setupTabs() {
        fragments = new ArrayList<Fragment>();

        // 全部
        allTabText.setText("全部");
        allTab.setVisibility(View.VISIBLE);
        allFragment = new InventoryGoodsFragment();
        fragments.add(allFragment);
        // The index is read right after the add, so it equals the page's pager position: 0 here,
        // and 1 for the common page below. The click listeners capture it as a final value.
        final int allIndex = fragments.size() - 1;
        pageToTab.put(allIndex, 0);
        allTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabStyle(0);
                selectPage(allIndex);
            }
        });

        // 常用
        commonTabText.setText("常用");
        commonTab.setVisibility(View.VISIBLE);
        commonFragment = new QuickAddFragment();
        fragments.add(commonFragment);
        final int commonIndex = fragments.size() - 1;
        pageToTab.put(commonIndex, 1);
        commonTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabStyle(1);
                selectPage(commonIndex);
            }
        });

        // The adapter reads the fragments list on every call, so the list must be complete before
        // the adapter is set on the pager.
        TabPagerAdapter fa = new TabPagerAdapter(getChildFragmentManager());
        // 绑定viewpager
        viewPager.setAdapter(fa);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
        // The pager starts on page 0, where no page change may be reported, so the first tab is
        // styled explicitly.
        updateTabStyle(0);
        selectPage(0);
    }
    /**
     * 修改标签页样式
     */
    private void updateTabStyle(int index) {
        // Tab 0 highlights the all tab and its indicator, and tab 1 highlights the common tab. 2
        // and 3 grey out both tabs and hide both indicators, and any other value changes nothing.
        // INVISIBLE keeps each hidden indicator's space in the layout.
        if (index == 0) {// 全部
            allTabText.setTextColor(activity
                    .getResources().getColor(R.color.global_text_color_select));
            commonTabText.setTextColor(activity
                    .getResources().getColor(R.color.tab_item_color));
            allIndicator.setVisibility(View.VISIBLE);
            commonIndicator.setVisibility(View.INVISIBLE);
        } else if (index == 1) {// 常用
            allTabText.setTextColor(activity
                    .getResources().getColor(R.color.tab_item_color));
            commonTabText.setTextColor(activity
                    .getResources().getColor(R.color.global_text_color_select));
            allIndicator.setVisibility(View.INVISIBLE);
            commonIndicator.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            allTabText.setTextColor(activity
                    .getResources().getColor(R.color.tab_item_color));
            commonTabText.setTextColor(activity
                    .getResources().getColor(R.color.tab_item_color));
            allIndicator.setVisibility(View.INVISIBLE);
            commonIndicator.setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            allTabText.setTextColor(activity
                    .getResources().getColor(R.color.tab_item_color));
            commonTabText.setTextColor(activity
                    .getResources().getColor(R.color.tab_item_color));
            allIndicator.setVisibility(View.INVISIBLE);
            commonIndicator.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 设置监听器
     */
    private void setListener() {
        retryLayout.setOnClickListener(this);
    }
    /**
     * 初始化
     */
    public void init() {
        //全部
        allTabText.setText("全部");
        //常用
        commonTabText.setText("常用");
        setupTabs();
    }
    @Override
    protected void initView(View contentView) {
        // activity must be set before init, because updateTabStyle reads colours through it.
        activity = this.getActivity();
        bindViews(contentView);
        setListener();
        init();
    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_card;
    }
    @Override
    public void onClick(View v) {
    }
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count and the pages come straight from the fragments list built in
            // setupTabs.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Converts the pager position to a tab index before restyling. Positions 0 and 1 are
            // the only ones mapped.
            updateTabStyle(pageToTab.get(position));
        }
    }
}
