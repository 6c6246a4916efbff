/*
 * Hosts two switchable pages, an all-goods list and a quick-item list, in a pager under a pair of
 * tab headers. initView binds the views, then setupPages builds both page fragments, puts them in
 * a shared list, and wires each tab click to highlight its header and move the pager. Swipes reach
 * the same highlighting through a page-change listener that looks up the tab index for the new
 * page in pageIndexMap. Header colours and icons are set only in updateTabs, so clicks and swipes
 * end in the same header state.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.EvenViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CategoryTabFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = CategoryTabFragment.class.getSimpleName();
	private LinearLayout topLayout;
	private LinearLayout backLayout;
	private LinearLayout rightLayout;
	private LinearLayout allTab;
	private LinearLayout commonTab;
	private TextView allText;
	private TextView commonText;
	private ImageView allTabIcon;
	private ImageView commonTabIcon;
	private EvenViewPager viewPager;
	public AllGoodsFragment allFragment;
	public QuickItemFragment commonFragment;
	private Activity activity;
	private List<Fragment> fragments;
	/**
	 * Maps a pager position to the tab index passed to updateTabs; setupPages fills it with 0 to 0
	 * for the all page and 1 to 1 for the common page, in the order the fragments are added.
	 */
	private Map<Integer, Integer> pageIndexMap = new HashMap<Integer, Integer>();

	/**
	 * Order matters: activity is cached first because updateTabs reads colours through it, and
	 * findViews must run before setListener and init touch the views.
	 */
	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void selectPage(int index) {
		viewPager.setCurrentItem(index);
	}

	private void findViews(View rootView) {
		topLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		backLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		rightLayout = (LinearLayout) rootView.findViewById(R.id.right_layout);
		allTab = (LinearLayout) rootView.findViewById(R.id.all_tab);
		commonTab = (LinearLayout) rootView.findViewById(R.id.common_tab);
		allText = (TextView) rootView.findViewById(R.id.all_text);
		commonText = (TextView) rootView.findViewById(R.id.common_text);
		allTabIcon = (ImageView) rootView.findViewById(R.id.all_tab_icon);
		commonTabIcon = (ImageView) rootView.findViewById(R.id.common_tab_icon);
		viewPager = (EvenViewPager) rootView.findViewById(R.id.view_pager);
	}

	private void setListener() {
		backLayout.setOnClickListener(this);
	}

	public void init() {
		allText.setText("全部");
		commonText.setText("常用");
		setupPages();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Each call builds a new page list and a new adapter. A page's position is the list size just
	 * after adding it, so the first page added is 0 and the second is 1, and each click listener
	 * captures its page's position.
	 */
	private void setupPages() {
		fragments = new ArrayList<Fragment>();
		allText.setText("全部");
		allTab.setVisibility(View.VISIBLE);
		allFragment = new AllGoodsFragment();
		fragments.add(allFragment);
		final int index = fragments.size() - 1;
		pageIndexMap.put(index, 0);
		allTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTabs(0);
				selectPage(index);
			}
		});
		commonText.setText("常用");
		commonTab.setVisibility(View.VISIBLE);
		commonFragment = new QuickItemFragment();
		fragments.add(commonFragment);
		final int commonIndex = fragments.size() - 1;
		pageIndexMap.put(commonIndex, 1);
		commonTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTabs(1);
				selectPage(commonIndex);
			}
		});
		// The pages live inside this fragment, so they are managed by the child fragment manager;
		// the adapter reads the shared fragments list on every call.
		FragmentPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
		// The first tab is highlighted directly so the headers are set before any page-change
		// callback arrives.
		updateTabs(0);
		selectPage(0);
	}

	/**
	 * Index 0 makes the all header orange with its icon shown, and index 1 does the same for the
	 * common header. Indexes 2 and 3 turn both headers black with both icons hidden, and any other
	 * value leaves the headers unchanged.
	 */
	private void updateTabs(int currentIndex) {
		if (currentIndex == 0) {
			allText.setTextColor(activity.getResources().getColor(
					R.color.text_color_orange));
			commonText.setTextColor(activity.getResources().getColor(
					R.color.black));
			allTabIcon.setVisibility(View.VISIBLE);
			commonTabIcon.setVisibility(View.INVISIBLE);
		} else if (currentIndex == 1) {
			allText.setTextColor(activity.getResources()
					.getColor(R.color.black));
			commonText.setTextColor(activity.getResources().getColor(
					R.color.text_color_orange));
			allTabIcon.setVisibility(View.INVISIBLE);
			commonTabIcon.setVisibility(View.VISIBLE);
		} else if (currentIndex == 2) {
			allText.setTextColor(activity.getResources()
					.getColor(R.color.black));
			commonText.setTextColor(activity.getResources().getColor(
					R.color.black));
			allTabIcon.setVisibility(View.INVISIBLE);
			commonTabIcon.setVisibility(View.INVISIBLE);
		} else if (currentIndex == 3) {
			allText.setTextColor(activity.getResources()
					.getColor(R.color.black));
			commonText.setTextColor(activity.getResources().getColor(
					R.color.black));
			allTabIcon.setVisibility(View.INVISIBLE);
			commonTabIcon.setVisibility(View.INVISIBLE);
		}
	}

	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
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
			// Runs when the page changes, whether by swipe or by selectPage after a tab click, and
			// maps the position through pageIndexMap before updating the headers.
			updateTabs(pageIndexMap.get(position));
		}

	}

	@Override
	protected int getContentView() {
		return R.layout.category_tab_fragment;
	}
}
