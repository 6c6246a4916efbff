/*
 * Hosts two record lists in a pager: page 0 is ConsumeHistoryFragment and page 1 is
 * ConsumptionRecordFragment. Each child reports loaded totals back through a ConsumeListener that
 * updates its own tab's amount and count labels. currentTab is the shared state: switchTab sets it
 * and recolours the headers, and the search box, clear action and updateCompany act only on the
 * fragment it names. Tapping a tab switches both header and page and reinitialises that fragment
 * with the current search text, while swiping reaches switchTab only through PageChangeListener.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ConsumeHistoryResult;
import com.jalvonex.supercarstore.model.ConsumptionRecordResult;
import app.util3.DecimalUtils;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.EvenViewPager;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionRecordTabsFragment extends BaseProgressFragment implements
		View.OnClickListener {

	public static final String TAG = ConsumptionRecordTabsFragment.class
			.getSimpleName();

	private Activity activity;

	private ClearEditTextForSearch searchBox;
	private LinearLayout companyLayout;
	private LinearLayout consumeTab;
	private LinearLayout importTab;

	private ImageView consumeIndicator;
	private ImageView importIndicator;

	private TextView consumeTotalText;
	private TextView importTotalText;
	
	private TextView consumeTabText;
	private TextView importTabText;

	private EvenViewPager evenViewPager;

	public ConsumeHistoryFragment consumeHistoryFragment;
	public ConsumptionRecordFragment importRecordFragment;
	
	/**
	 * Order sets the page index: position 0 is the history fragment and 1 the import fragment,
	 * matching the values currentTab and switchTab use.
	 */
	private List<Fragment> fragmentList;

	/**
	 * Set only by updateCompany and passed to the company picker when the company row is tapped;
	 * null until then.
	 */
	private Company company;

	/**
	 * 0 means the history page and 1 the import page; it starts at 0, so the history tab is shown
	 * first.
	 */
	private int currentTab = 0;

	@Override
	protected int getContentView() {
		return R.layout.fragment_consumption_record2;
	}

	@Override
	protected void initView(View rootView) {
		// findViews must run before setListener and init, since both dereference the views it
		// assigns.
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View rootView) {
		searchBox = (ClearEditTextForSearch) rootView
				.findViewById(R.id.searchBox);
		companyLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_company);

		consumeTab = (LinearLayout) rootView.findViewById(R.id.tv_consume_record);
		importTab = (LinearLayout) rootView.findViewById(R.id.tv_consume_history);
		
		consumeTotalText = (TextView)rootView.findViewById(R.id.tv_consume_totalPrice);
		importTotalText=(TextView)rootView.findViewById(R.id.tv_consume_history_totalPrice);
		
		consumeTabText=(TextView) rootView.findViewById(R.id.tv_consume_record_tab);
		importTabText=(TextView) rootView.findViewById(R.id.tv_consume_history_tab);

		consumeIndicator = (ImageView) rootView
				.findViewById(R.id.tv_consume_record_indicator);
		importIndicator = (ImageView) rootView
				.findViewById(R.id.tv_consume_history_indicator);

		evenViewPager = (EvenViewPager) rootView
				.findViewById(R.id.ml_consumption_record);
	}

	private void init() {
		searchBox.getEditText().setHint("搜索服务、商品名称");
		consumeTabText.setText("消费记录");
		importTabText.setText("消费记录（导入）");
		importTab.setVisibility(View.VISIBLE);
		importTotalText.setVisibility(View.VISIBLE);
		consumeTab.setVisibility(View.VISIBLE);
		consumeTotalText.setVisibility(View.VISIBLE);
		fragmentList = new ArrayList<Fragment>();
		// This listener fills the first tab's amount and count; only onHistoryLoaded does
		// anything, as the history fragment reports through it.
		consumeHistoryFragment = new ConsumeHistoryFragment(new ConsumeListener() {

			@Override
			public void onRecordLoaded(ConsumptionRecordResult result) {
			
			}

			@Override
			public void onHistoryLoaded(ConsumeHistoryResult result) {
				consumeTotalText.setText("¥"+DecimalUtils.stripTrailingZeros(result.totalAmount));
				// The amount is always updated, but the count label only when results is present;
				// otherwise it keeps its previous text.
				if(result.results!=null){
					consumeTabText.setText("消费记录（"+DecimalUtils.stripTrailingZeros(result.results.total)+"）");
				}
			}
		});
		importRecordFragment = new ConsumptionRecordFragment(new ConsumeListener() {

			@Override
			public void onRecordLoaded(ConsumptionRecordResult result) {
				importTotalText.setText("¥"+DecimalUtils.stripTrailingZeros(result.totalAmount));
				if(result.results!=null){
					importTabText.setText("消费记录(导入)"+"（"+DecimalUtils.stripTrailingZeros(result.results.total)+"）");
				}
			}

			@Override
			public void onHistoryLoaded(ConsumeHistoryResult result) {
				
			}
		});
		fragmentList.add(consumeHistoryFragment);
		fragmentList.add(importRecordFragment);
		// The child fragment manager keeps the two pages nested inside this fragment.
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		evenViewPager.setAdapter(tabPagerAdapter);
		// Keeps currentTab and the headers in step when the page is changed by swiping.
		evenViewPager.setOnPageChangeListener(new PageChangeListener());
		
		// Applies the initial currentTab of 0 to both the headers and the pager.
		switchTab(currentTab);
		selectPage(currentTab);
	}

	private void setListener() {
		consumeTab.setOnClickListener(this);
		importTab.setOnClickListener(this);
		searchBox.setOnClearListener(new ClearEditTextForSearch.OnClearListener() {

			@Override
			public void onClear() {
				// Clearing cancels any running query on the current tab and marks it not loading
				// before resetting; the history page uses resetAndLoad and the import page uses
				// reset.
				if (currentTab == 0) {
					if (consumeHistoryFragment.isLoading()) {
						consumeHistoryFragment.getQueryTask().cancel(true);
						consumeHistoryFragment.setLoading(false);
					}
					consumeHistoryFragment.resetAndLoad();
				} else {
					if (importRecordFragment.isLoading()) {
						importRecordFragment.getTask().cancel(true);
						importRecordFragment.setLoading(false);
					}
					importRecordFragment.reset();
				}
			}
		});
		searchBox.setOnSearchTextChangedListener(new ClearEditTextForSearch.OnSearchTextChangedListener() {

			@Override
			public void onTextChanged(Editable s) {
				// Each text change cancels the current tab's running query before searching again
				// with the box's full text.
				if (currentTab == 0) {
					if (consumeHistoryFragment == null)
						return;
					if (consumeHistoryFragment.isLoading()) {
						consumeHistoryFragment.getQueryTask().cancel(true);
						consumeHistoryFragment.setLoading(false);
					}
					consumeHistoryFragment.search(searchBox.getEditText()
							.getText().toString());
				} else {
					if (importRecordFragment == null)
						return;
					if (importRecordFragment.isLoading()) {
						importRecordFragment
								.getTask().cancel(true);
						importRecordFragment.setLoading(false);
					}
					importRecordFragment.search(searchBox
							.getEditText().getText().toString());
				}
			}
		});
		companyLayout.setOnClickListener(this);
	}

	public void selectPage(int page) {
		evenViewPager.setCurrentItem(page);
	}

	/**
	 * Only the current tab's fragment receives the company; the other keeps its previous one until
	 * updateCompany is called while it is active.
	 */
	public void updateCompany(Company c) {
		this.company = c;
		if (currentTab == 0) {
			consumeHistoryFragment.setCompany(company);
		} else {
			importRecordFragment.setCompany(company);
		}
	}

	/**
	 * Values other than 0 or 1 change nothing, currentTab included.
	 */
	public void switchTab(int type) {
		if (type == 0) {
			currentTab = 0;
			consumeTabText.setTextColor(activity.getResources().getColor(
					R.color.main_themes));
			importTabText.setTextColor(activity.getResources().getColor(
					R.color.dark));
			consumeTotalText.setTextColor(this.activity.getResources().getColor(R.color.main_themes));
			importTotalText.setTextColor(this.activity.getResources().getColor(R.color.dark));
			consumeIndicator.setVisibility(View.VISIBLE);
			importIndicator.setVisibility(View.INVISIBLE);
		} else if (type == 1) {
			currentTab = 1;
			consumeTabText.setTextColor(activity.getResources().getColor(
					R.color.dark));
			importTabText.setTextColor(activity.getResources().getColor(
					R.color.main_themes));
			consumeTotalText.setTextColor(this.activity.getResources().getColor(R.color.dark));
			importTotalText.setTextColor(this.activity.getResources().getColor(R.color.main_themes));
			consumeIndicator.setVisibility(View.INVISIBLE);
			importIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_company:
			ActivityNavigator.openSelectCompanyConsumptionList(activity,
					company, false);
			break;
		case R.id.tv_consume_record:
			switchTab(0);
			selectPage(0);
			// The keyword is copied from the search box before init, so the reloaded list matches
			// the text on screen.
			consumeHistoryFragment.setKeyword(searchBox.getEditText()
					.getText().toString());
			consumeHistoryFragment.init();
			break;
		case R.id.tv_consume_history:
			switchTab(1);
			selectPage(1);
			importRecordFragment.setKeyword(searchBox.getEditText()
					.getText().toString());
			importRecordFragment.init();
			break;
		}
	}

	/**
	 * Page count and pages come straight from fragmentList, which init fills with exactly two
	 * fragments.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int pos) {
			return fragmentList.get(pos);
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// A swipe updates currentTab and the headers but, unlike a tab tap, does not pass the
			// keyword or call init on the fragment.
			switchTab(arg0);
		}
	}

	/**
	 * Callback children use to report loaded results; each listener created in init acts on only
	 * one of the two methods.
	 */
	public interface ConsumeListener {
		void onRecordLoaded(ConsumptionRecordResult re);
		void onHistoryLoaded(ConsumeHistoryResult result);
	}
}
