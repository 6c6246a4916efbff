/*
 * Abstract base for screens that pair a tab bar with a ViewPager of child fragments, placed in a
 * vertical container either above or below the pager. Subclasses supply the fragments, the tab
 * layout and the tab view ids, and react to selection and scrolling through the abstract
 * callbacks. A tab click moves the pager to that tab's index, and the pager's page-selected
 * callback marks the matching tab. Both ways of switching therefore end in selectTab. selectTab
 * relies on the tabViews array built in initBaseView, which initView uses when it selects tab 0.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.R;
import com.jalvonex.supercarstore.view.EvenViewPager;

public abstract class TabPagerFragment extends BaseProgressFragment implements View.OnClickListener {
	/** 根容器 */
	private LinearLayout container;
	private TabPagerAdapter pagerAdapter;
	private View tabBar;
	private View[] tabViews;
	private int[] tabIds;
	private int tabCount;
	private View selectedTab;
	private EvenViewPager pager;
	private ImageView imageView;

	private Fragment[] fragments;

	/**
	 * The first onPageScrolled callback is dropped, so it neither changes currentIndex nor reaches
	 * onTabScrolled.
	 */
	private boolean skipScroll = true;
	/**
	 * Updated from scroll positions and handed to onTabScrollStateChanged.
	 */
	private int currentIndex;

	protected abstract void initContent(View contentView);

	protected abstract Fragment[] createFragments();

	protected abstract int getTabLayoutId();

	protected abstract int[] getTabIds();

	protected abstract void onTabScrollStateChanged(int state, int currentIndex);

	protected abstract void onTabScrolled(int position, float positionOffset, int positionOffsetPixels);

	protected abstract void bindTabBar(View tabBar);

	protected abstract void setTabSelected(View tabBar, boolean selected, int index);

	protected abstract boolean isTabOnTop();

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			onTabScrollStateChanged(state, currentIndex);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (skipScroll) {
				skipScroll = false;
				return;
			}
			TabPagerFragment.this.currentIndex = position;
			onTabScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int page) {
			// The page index wraps onto the tabs, so with 3 tabs page 4 selects tab 1. The tab
			// count must be non-zero.
			selectTab(page % tabViews.length);
		}
	};

	private void selectPage(int which) {
		pager.setCurrentItem(which, true);
	}

	/**
	 * The previously selected view is cleared before the new one is marked. Both calls receive the
	 * new index.
	 */
	private void selectTab(int which) {
		if (selectedTab != null) {
			setTabSelected(selectedTab, false, which);
		}
		selectedTab = tabViews[which];
		setTabSelected(selectedTab, true, which);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initBaseView(View contentView) {
		container = (LinearLayout) contentView.findViewById(R.id.container);
		container.setOrientation(LinearLayout.VERTICAL);

		imageView = (ImageView) contentView.findViewById(com.jalvonex.supercarstore.R.id.img_uplodmoney);
		// tab栏
		tabBar = LayoutInflater.from(getActivity()).inflate(getTabLayoutId(), null);
		// 内容ViewPager
		pager = (EvenViewPager) LayoutInflater.from(getActivity())
				.inflate(com.jalvonex.supercarstore.R.layout.view_inner_paron_pager, null);
		// The fragments must exist before the adapter is set, because getCount and getItem read
		// this array.
		fragments = createFragments();
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageListener);
		tabIds = getTabIds();
		// The number of tabs comes from the id list. Each id must be present in the tab layout, or
		// the lookup yields null and attaching the listener fails.
		tabCount = tabIds.length;
		tabViews = new View[tabCount];
		for (int i = 0; i < tabCount; i++) {
			tabViews[i] = tabBar.findViewById(tabIds[i]);
			tabViews[i].setOnClickListener(this);
		}

		bindTabBar(tabBar);

		// With tabs on top they come first. Otherwise the pager gets zero height and weight 1, so
		// it fills the space above a bottom-aligned tab bar.
		if (isTabOnTop()) {
			container.addView(tabBar);
			container.addView(pager);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params.weight = 1;
			container.setGravity(Gravity.BOTTOM);
			container.addView(pager, params);
			container.addView(tabBar);
		}

	}

	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.fragment_tab_pager;
	}

	@Override
	protected void initView(View view) {
		initContent(view);
		selectTab(0);
	}

	public ImageView getImageView() {
		return imageView;
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Fragment管理
		 */
		private FragmentManager fragmentManager;

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		@Override
		public int getCount() {
			// The page count comes from the fragment array, not from the number of tabs.
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may hand back a fragment it already holds under this position's tag
			// rather than the array's instance. When the tags differ, that fragment is removed and
			// the array's fragment is added under the same tag, so the pager shows the instances
			// from createFragments.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			String tag = fragment.getTag();
			if (fragments[position].getTag() == null || !fragments[position].getTag().equals(tag)) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(fragment);
				fragment = fragments[position % fragments.length];
				fragmentTransaction.add(container.getId(), fragment, tag);
				fragmentTransaction.attach(fragment);
				fragmentTransaction.commit();
			}
			return fragment;
		}
	}

	public View[] getTabViews() {
		return tabViews;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by id in tab order. If no id matches, which ends at
		// tabViews.length and is passed on as it is.
		int which = 0;
		for (; which < tabViews.length; which++) {
			if (v.getId() == tabIds[which]) {
				break;
			}
		}
		selectPage(which);
	}

	/**
	 * 设置ViewPager是否可以响应滑动事件
	 */
	public void setPagingEnabled(boolean flag) {
		pager.setSwipeEnabled(flag);
	}

	/**
	 * 切换ViewPage到对应页
	 */
	public void setPage(int n) {
		// Unlike selectPage, this uses the pager's default scrolling. The tab then follows through
		// onPageSelected.
		pager.setCurrentItem(n);
	}
}
