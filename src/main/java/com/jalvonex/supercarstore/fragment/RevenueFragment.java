/*
 * Hosts two pages, expense and income, in a ViewPager, with two tappable tabs above them. init
 * creates both child fragments, attaches them to the pager and fetches all revenue subtypes in one
 * request. showRevenueData then splits the subtypes by revenueType between the pages. Tab clicks
 * set currentType, restyle the tabs and move the pager. Page swipes only restyle the tabs.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.EvenViewPager;

import app.task2.FindRevenueSubTypeTask;

import java.util.ArrayList;
import java.util.List;

public class RevenueFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = RevenueFragment.class.getSimpleName();

	private Activity activity;
	private LinearLayout expenseTab;
	private LinearLayout incomeTab;
	private TextView expenseText;
	private TextView incomeText;
	private ImageView expenseIndicator;
	private ImageView incomeIndicator;
	private EvenViewPager viewPager;

	private List<Fragment> fragments;
	private RevenueSubtypeFragment expenseFragment;
	private IncomeSubtypeFragment incomeFragment;

	/**
	 * Exposed through getCurrentType. Only onClick changes it, so a page change made by swiping
	 * leaves it as it was.
	 */
	private String currentType = "1";//1:支出；0:收入

	@Override
	protected int getContentView() {
		return R.layout.fragment_revenue;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void findViews(View view) {
		expenseTab = (LinearLayout) view.findViewById(R.id.expense_tab);
		incomeTab = (LinearLayout) view.findViewById(R.id.income_tab);
		expenseText = (TextView) view.findViewById(R.id.expense_text);
		incomeText = (TextView) view.findViewById(R.id.income_text);
		expenseIndicator = (ImageView) view.findViewById(R.id.expense_indicator);
		incomeIndicator = (ImageView) view.findViewById(R.id.income_indicator);
		viewPager = (EvenViewPager) view.findViewById(R.id.viewpager);
	}

	/**
	 * The fragments list must be filled before the adapter is set, because the adapter reads its
	 * count and pages from that list. The first tab is styled before the load starts so the header
	 * is correct while the request is pending.
	 */
	private void init() {
		// 初始化顶部Tab
		expenseText.setText("支出");
		incomeText.setText("收入");

		// 初始化ViewPager
		expenseFragment = new RevenueSubtypeFragment();
		incomeFragment = new IncomeSubtypeFragment();

		fragments = new ArrayList<Fragment>();
		fragments.add(expenseFragment);
		fragments.add(incomeFragment);

		RevenuePagerAdapter pagerAdapter = new RevenuePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		selectTab(0);

		loadRevenueSubTypes();

		viewPager.setCurrentItem(0);
	}

	private void setListener() {
		expenseTab.setOnClickListener(this);
		incomeTab.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.expense_tab:
				currentType = "1";
				selectTab(0);
				viewPager.setCurrentItem(0);
				break;
			case R.id.income_tab:
				currentType = "0";
				selectTab(1);
				viewPager.setCurrentItem(1);
				break;
		}
	}

	/**
	 * Only positions 0 and 1 are handled. In each case one tab gets the red text and visible
	 * indicator, and the other gets gray text and an INVISIBLE indicator, which keeps its layout
	 * space.
	 */
	private void selectTab(int position) {
		switch (position) {
			case 0:
				expenseText.setTextColor(activity.getResources().getColor(R.color.global_red_color));
				incomeText.setTextColor(activity.getResources().getColor(R.color.global_gray_color));

				expenseIndicator.setVisibility(View.VISIBLE);
				incomeIndicator.setVisibility(View.INVISIBLE);
				break;
			case 1:
				expenseText.setTextColor(activity.getResources().getColor(R.color.global_gray_color));
				incomeText.setTextColor(activity.getResources().getColor(R.color.global_red_color));

				expenseIndicator.setVisibility(View.INVISIBLE);
				incomeIndicator.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 获取收支类型列表
	 */
	public void loadRevenueSubTypes() {
		// No loading indicator is shown for this request.
		FindRevenueSubTypeTask task = new FindRevenueSubTypeTask(activity, new TaskListener<ResponseResult<List<FindRevenueSubTypeDetail>>>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(String... value) {

			}

			@Override
			public void onPostExecute(ResponseResult<List<FindRevenueSubTypeDetail>> result) {
				activity.getString(R.string.warn_network_exception);

				// A null result changes nothing: no toast appears and both pages keep their
				// current state.
				if (result != null) {
					String errorMsg = result.msg;
					boolean isSuccess = false;

					if (result.success) {
						isSuccess = true;

						// A successful but empty or null list puts both pages into their empty
						// state.
						if (result.resultObject != null && result.resultObject.size() > 0) {
							showRevenueData(result.resultObject);
						}else{
							expenseFragment.showEmptyState();
							incomeFragment.showEmpty();
						}
					}

					if (!isSuccess) {
						// On failure the server's msg is shown and both pages are emptied.
						Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
						expenseFragment.showEmptyState();
						incomeFragment.showEmpty();
					}
				}
			}

		});

		task.execute();
	}

	/**
	 * Sorts each subtype by revenueType. For example, items typed OUTCOME, INCOME, OUTCOME give
	 * the expense page two entries and the income page one. Entries with any other type, or a null
	 * type, are dropped. A page with no entries shows its empty state instead.
	 */
	private void showRevenueData(List<FindRevenueSubTypeDetail> subtypes) {
		List<FindRevenueSubTypeDetail> incomeSubtypes = new ArrayList<FindRevenueSubTypeDetail>();
		List<FindRevenueSubTypeDetail> expenseSubtypes = new ArrayList<FindRevenueSubTypeDetail>();

		for (FindRevenueSubTypeDetail subtype : subtypes) {
			if ("OUTCOME".equals(subtype.revenueType)) {
				expenseSubtypes.add(subtype);
			} else if ("INCOME".equals(subtype.revenueType)) {
				incomeSubtypes.add(subtype);
			}
		}

		// 支出
		if (expenseSubtypes.size() > 0) {
			expenseFragment.setSubtypes(expenseSubtypes);
		} else {
			expenseFragment.showEmptyState();
		}

		// 收入
		if (incomeSubtypes.size() > 0) {
			incomeFragment.setData(incomeSubtypes);
		} else {
			incomeFragment.showEmpty();
		}
	}

	/**
	 * Returns "1" for the expense tab and "0" for the income tab, following the last tab click.
	 */
	public String getCurrentType(){
		return currentType;
	}

	/**
	 * Serves the pages from the shared fragments list by index, so page 0 is the expense fragment
	 * and page 1 the income fragment.
	 */
	class RevenuePagerAdapter extends FragmentStatePagerAdapter {

		public RevenuePagerAdapter(FragmentManager fm) {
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

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeps the tab styling in step with swipes, using the same indexes as selectTab.
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
	
}
