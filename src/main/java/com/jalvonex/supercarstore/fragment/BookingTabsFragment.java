/*
 * Shows four booking-list pages in a swipeable pager, with a row of tab headers (label, count and
 * indicator) kept in step with it. Tapping a header and swiping the pager both end in selectTab,
 * which highlights one tab and dims the other three. initView runs findViews, setListener and init
 * in that order, because the later steps use the views found first. init builds the four page
 * fragments, hands each the same booking state, opens page 0 or 1 depending on an intent flag, and
 * then asynchronously fetches totals to put the pending count into the first tab label.
 * Package-level static accessors give the inner adapter, the page listener and the task callback
 * access to private fields.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingListTotalNumRequest;
import com.jalvonex.supercarstore.model.BookingListTotalNumResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.EvenViewPager;

import app.task2.BookingTotalNumTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约场景下tabs fragment
 * 
 * 
 */
public class BookingTabsFragment extends BaseProgressFragment implements
		View.OnClickListener {

	/**
	 * Cached in initView. Used for colour resources, the launching intent, and as the task
	 * context.
	 */
	private Activity activity;

	private LinearLayout toBeConfirmedTab;
	private LinearLayout confirmedTab;
	private LinearLayout arrivedTab;
	private LinearLayout cancelledTab;

	private TextView toBeConfirmedText;
	private TextView confirmedText;
	private TextView arrivedText;
	private TextView cancelledText;

	private TextView toBeConfirmedCount;
	private TextView confirmedCount;
	private TextView arrivedCount;
	private TextView cancelledCount;

	private ImageView toBeConfirmedIndicator;
	private ImageView confirmedIndicator;
	private ImageView arrivedIndicator;
	private ImageView cancelledIndicator;
	private EvenViewPager viewPager;

	/**
	 * Pages in tab order (index 0 to 3). The adapter reads this list directly, and it stays null
	 * until init builds it.
	 */
	private List<Fragment> fragments;

	/**
	 * Assigned in init and exposed so other code can reach each page. clearStates needs all four
	 * to be non-null.
	 */
	public BookingBillFragment toBeConfirmedFragment;
	public ConfirmedBookingListFragment confirmedFragment;
	public BookingListFragment arrivedFragment;
	public BookingBillListFragment cancelledFragment;

	/**
	 * Filter copied into every page and into the total-count request. It must be set before
	 * initView runs, because init copies it only once. A null value leaves the request's service
	 * type unset.
	 */
	public State bookingState;

	/**
	 * Prefix that loadTotalNum uses when it rewrites the first tab label to include the pending
	 * count.
	 */
	private String toBeConfirmedLabel = "待确认";

	/**
	 * Takes its page count and its pages straight from the fragments list, so the order in which
	 * init adds fragments decides which page each tab position shows.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return getFragments(BookingTabsFragment.this).size();
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) getFragments(BookingTabsFragment.this).get(position);
		}
	}

	/**
	 * Only onPageSelected does anything, so a finished swipe re-highlights the matching header.
	 * Scroll progress is ignored.
	 */
	public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			selectTabFromPager(BookingTabsFragment.this, position);
		}

	}

	/**
	 * 查找视图
	 */
	private void findViews(View view) {
		// The indicator ids ending 0 to 3 match the tabs in order: to be confirmed, confirmed,
		// arrived, cancelled.
		this.toBeConfirmedTab = (LinearLayout) view
				.findViewById(R.id.to_be_confirmed_tab);
		this.confirmedTab = (LinearLayout) view
				.findViewById(R.id.already_confirmed_tab);
		this.arrivedTab = (LinearLayout) view
				.findViewById(R.id.already_arrive_tab);
		this.cancelledTab = (LinearLayout) view.findViewById(R.id.cancelled_tab);
		this.toBeConfirmedText = (TextView) view.findViewById(R.id.tv_to_be_confirmed);
		this.confirmedText = (TextView) view
				.findViewById(R.id.tv_already_confirmed);
		this.arrivedText = (TextView) view.findViewById(R.id.tv_already_arrived);
		this.cancelledText = (TextView) view
				.findViewById(R.id.tv_already_cancelled);
		this.toBeConfirmedCount = (TextView) view
				.findViewById(R.id.tv_to_be_confirmed_count);
		this.confirmedCount = (TextView) view
				.findViewById(R.id.tv_already_confirmed_count);
		this.arrivedCount = (TextView) view
				.findViewById(R.id.tv_already_arrived_count);
		this.cancelledCount = (TextView) view
				.findViewById(R.id.tv_already_cancelled_count);
		this.toBeConfirmedIndicator = (ImageView) view
				.findViewById(R.id.iv_booking_bill_indicator0);
		this.confirmedIndicator = (ImageView) view
				.findViewById(R.id.iv_booking_bill_indicator1);
		this.arrivedIndicator = (ImageView) view
				.findViewById(R.id.iv_booking_bill_indicator2);
		this.cancelledIndicator = (ImageView) view
				.findViewById(R.id.iv_booking_bill_indicator3);
		this.viewPager = (EvenViewPager) view.findViewById(R.id.tabs_pager);
	}

	/**
	 * For positions 0 to 3, colours the chosen tab's label and count blue, sets the other three to
	 * the main text colour, and shows only the chosen indicator. The hidden indicators are
	 * INVISIBLE, so they keep their layout space. Any other position changes nothing. This method
	 * never moves the pager; callers do that themselves.
	 */
	private void selectTab(int position) {
		switch (position) {
		case 0: {
			this.toBeConfirmedText.setTextColor(this.activity.getResources().getColor(R.color.blue));
			this.confirmedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.arrivedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.cancelledText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.toBeConfirmedCount.setTextColor(this.activity.getResources().getColor(R.color.blue));
			this.confirmedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.arrivedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.cancelledCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.toBeConfirmedIndicator.setVisibility(View.VISIBLE);
			this.confirmedIndicator.setVisibility(View.INVISIBLE);
			this.arrivedIndicator.setVisibility(View.INVISIBLE);
			this.cancelledIndicator.setVisibility(View.INVISIBLE);
			break;
		}
		case 1: {
			this.toBeConfirmedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.confirmedText.setTextColor(this.activity.getResources().getColor(R.color.blue));
			this.arrivedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.cancelledText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.toBeConfirmedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.confirmedCount.setTextColor(this.activity.getResources().getColor(R.color.blue));
			this.arrivedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.cancelledCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.toBeConfirmedIndicator.setVisibility(View.INVISIBLE);
			this.confirmedIndicator.setVisibility(View.VISIBLE);
			this.arrivedIndicator.setVisibility(View.INVISIBLE);
			this.cancelledIndicator.setVisibility(View.INVISIBLE);
			break;
		}
		case 2: {
			this.toBeConfirmedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.confirmedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.arrivedText.setTextColor(this.activity.getResources().getColor(R.color.blue));
			this.cancelledText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.toBeConfirmedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.confirmedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.arrivedCount.setTextColor(this.activity.getResources().getColor(R.color.blue));
			this.cancelledCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.toBeConfirmedIndicator.setVisibility(View.INVISIBLE);
			this.confirmedIndicator.setVisibility(View.INVISIBLE);
			this.arrivedIndicator.setVisibility(View.VISIBLE);
			this.cancelledIndicator.setVisibility(View.INVISIBLE);
			break;
		}
		case 3: {
			this.toBeConfirmedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.confirmedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.arrivedText.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.cancelledText.setTextColor(this.activity.getResources().getColor(R.color.blue));
			this.toBeConfirmedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.confirmedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.arrivedCount.setTextColor(this.activity.getResources().getColor(R.color.main_text_color));
			this.cancelledCount.setTextColor(this.activity.getResources().getColor(R.color.blue));
			this.toBeConfirmedIndicator.setVisibility(View.INVISIBLE);
			this.confirmedIndicator.setVisibility(View.INVISIBLE);
			this.arrivedIndicator.setVisibility(View.INVISIBLE);
			this.cancelledIndicator.setVisibility(View.VISIBLE);
			break;
		}
		}
	}

	/**
	 * Asks the server for the booking totals, filtered by bookingState's value when it is set. The
	 * result is applied on the task callback.
	 */
	private void loadTotalNum() {
		BookingListTotalNumRequest request = new BookingListTotalNumRequest();
		if (this.bookingState != null) {
			request.bookingServiceType = this.bookingState.getValue();
		}
		BookingTotalNumTask task = new BookingTotalNumTask(
				this.activity, new TaskListener<ResponseResult<BookingListTotalNumResult>>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(
							ResponseResult<BookingListTotalNumResult> result) {
						String msg = BookingTabsFragment.getHostActivity(BookingTabsFragment.this)
								.getString(R.string.err_msg);
						// The label changes only when the result is non-null, successful and
						// carries a result object. Otherwise the text set in init stays as it is.
						if (result != null && result.success) {
							if (result.resultObject != null) {
								BookingListTotalNumResult bookingResult = result.resultObject;
								String toBeConfirmedNum = bookingResult.toBeConfirmedNum;
								// The label is rewritten only for a non-empty count greater than
								// zero. For example, "5" makes the label the prefix followed by
								// （5）, while "0" leaves it unchanged. The separate count TextViews
								// are never touched here.
								if (!TextUtils.isEmpty(toBeConfirmedNum)
										&& Integer
												.parseInt(toBeConfirmedNum) > 0) {
									BookingTabsFragment.getToBeConfirmedText(BookingTabsFragment.this)
											.setText(
													BookingTabsFragment.getToBeConfirmedLabel(BookingTabsFragment.this)
															+ "（"
															+ toBeConfirmedNum + "）");
								}
							}
						}
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

				});
		// The request has to be attached before execute.
		task.setRequest(request);
		task.execute();
	}

	private void setListener() {
		toBeConfirmedTab.setOnClickListener(this);
		confirmedTab.setOnClickListener(this);
		arrivedTab.setOnClickListener(this);
		cancelledTab.setOnClickListener(this);
	}

	/**
	 * The "hasToBeConfirmed" intent extra defaults to false, so the screen opens on the confirmed
	 * page (1) unless a caller sets it.
	 */
	public void init() {
		boolean hasToBeConfirmed = this.activity.getIntent().getBooleanExtra(
				"hasToBeConfirmed", false);
		this.toBeConfirmedText.setText("待确认");
		this.confirmedText.setText("已确认");
		this.arrivedText.setText("已到店");
		this.cancelledText.setText("已取消");
		this.arrivedTab.setVisibility(View.VISIBLE);
		this.cancelledTab.setVisibility(View.VISIBLE);
		// The add order below fixes the positions: 0 to be confirmed, 1 confirmed, 2 arrived, 3
		// cancelled. selectTab and onClick rely on this order.
		this.fragments = new ArrayList<Fragment>();
		this.toBeConfirmedFragment = new BookingBillFragment();
		this.confirmedFragment = new ConfirmedBookingListFragment();
		this.arrivedFragment = new BookingListFragment();
		this.cancelledFragment = new BookingBillListFragment();
		this.fragments.add(this.toBeConfirmedFragment);
		this.fragments.add(this.confirmedFragment);
		this.fragments.add(this.arrivedFragment);
		this.fragments.add(this.cancelledFragment);

		// The same state goes to every page, each under its own field name.
		this.toBeConfirmedFragment.serviceType = this.bookingState;
		this.confirmedFragment.serviceType = this.bookingState;
		this.arrivedFragment.serviceTypeFilter = this.bookingState;
		this.cancelledFragment.bookingServiceType = this.bookingState;

		// The pages are nested inside this fragment, so they are managed by the child fragment
		// manager.
		TabPagerAdapter tabAdapter = new TabPagerAdapter(
				this.getChildFragmentManager());
		this.viewPager.setAdapter(tabAdapter);

		// selectTab is called explicitly because the page-change listener is not attached until
		// after this point, so moving the pager here would not update the headers by itself.
		if (hasToBeConfirmed) {
			this.viewPager.setCurrentItem(0);
			this.selectTab(0);
		} else {
			this.viewPager.setCurrentItem(1);
			this.selectTab(1);
		}

		this.viewPager.setOnPageChangeListener(new TabPageChangeListener());

		// Runs last and asynchronously, so the first label shows its plain text until the totals
		// arrive.
		this.loadTotalNum();
	}

	@Override
	protected void initView(View view) {
		// The order matters: findViews must fill the view fields before setListener and init use
		// them.
		this.activity = this.getActivity();
		this.findViews(view);
		this.setListener();
		this.init();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_booking_detail;
	}

	/**
	 * Nulls the filter on all four pages. It is only valid after init has created them. It neither
	 * reloads the pages nor clears bookingState.
	 */
	public void clearStates() {
		this.toBeConfirmedFragment.serviceType = null;
		this.confirmedFragment.serviceType = null;
		this.arrivedFragment.serviceTypeFilter = null;
		this.cancelledFragment.bookingServiceType = null;
	}

	/**
	 * Each header first updates the highlight and then moves the pager. If the page actually
	 * changes, the pager listener repeats the same selectTab call.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_be_confirmed_tab: {
			this.selectTab(0);
			this.viewPager.setCurrentItem(0);
			break;
		}
		case R.id.already_confirmed_tab: {
			this.selectTab(1);
			this.viewPager.setCurrentItem(1);
			break;
		}
		case R.id.already_arrive_tab: {
			this.selectTab(2);
			this.viewPager.setCurrentItem(2);
			break;
		}
		case R.id.cancelled_tab: {
			this.selectTab(3);
			this.viewPager.setCurrentItem(3);
			break;
		}
		}
	}

	/**
	 * Returns the raw list, which is why the adapter casts each item to Fragment.
	 */
	static List getFragments(BookingTabsFragment bookingTabsFragment) {
		return bookingTabsFragment.fragments;
	}

	static Activity getHostActivity(BookingTabsFragment bookingTabsFragment) {
		return bookingTabsFragment.activity;
	}

	static String getToBeConfirmedLabel(BookingTabsFragment bookingTabsFragment) {
		return bookingTabsFragment.toBeConfirmedLabel;
	}

	static TextView getToBeConfirmedText(BookingTabsFragment bookingTabsFragment) {
		return bookingTabsFragment.toBeConfirmedText;
	}

	/**
	 * Gives TabPageChangeListener access to the private selectTab.
	 */
	static void selectTabFromPager(BookingTabsFragment bookingTabsFragment,
			int position) {
		bookingTabsFragment.selectTab(position);
	}
}
