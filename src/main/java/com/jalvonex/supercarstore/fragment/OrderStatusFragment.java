/*
 * Shows a three-page pager of bill lists under a tab strip, where each tab shows a label with a
 * count and, for the first two tabs, a money total. initView looks up the views, wires the tab
 * clicks and calls init. init starts the stats request and then builds the pages; the request is
 * asynchronous, so the pages exist before the counts arrive. Each BillListFragment gets a
 * RefreshCallback that reruns loadStats, so refreshing a list also refreshes the tab counts. Tab
 * clicks and pager swipes both go through highlightTab, which keeps the tab colors and indicators
 * in step with the visible page.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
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

import app.task2.BillConditionTask;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillConditionResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.EvenViewPager;
import permission.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 接待记录
 */
@SuppressLint("ValidFragment")
public class OrderStatusFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = OrderStatusFragment.class
			.getSimpleName();

	/**
	 * Host activity captured in initView and used for resources and as the task's context, so it
	 * is null until the view is built.
	 */
	private Activity activity;
	private LinearLayout serviceTab;
	private LinearLayout pendingTab;
	private LinearLayout paidTab;
	private TextView serviceAmount;
	private TextView pendingAmount;
	private TextView paidAmount;
	private TextView serviceLabel;
	private TextView pendingLabel;
	private TextView paidLabel;
	private ImageView serviceIndicator;
	private ImageView pendingIndicator;
	private ImageView paidIndicator;
	private EvenViewPager viewPager;

	/**
	 * Public so other code can reach each list; setupPages reassigns all three each time it runs.
	 */
	public BillListFragment serviceFragment;
	public BillListFragment pendingFragment;
	public BillListFragment paidFragment;

	private List<Fragment> fragments;
	/**
	 * Last known totals, kept so setAmountsVisible can restore them after masking; each keeps its
	 * previous value when the server sends an empty total.
	 */
	private String serviceTotal = "¥0";
	private String pendingTotal = "¥0";

	/**
	 * Page shown and highlighted when the pages are built; nothing in this class changes it, so it
	 * stays 0.
	 */
	private int currentTab = 0;

	/**
	 * Must run before any other method here touches a view, since every view field starts null.
	 */
	private void findViews2(View view) {
		serviceTab = (LinearLayout) view.findViewById(R.id.serviceTab);
		pendingTab = (LinearLayout) view.findViewById(R.id.pendingTab);
		paidTab = (LinearLayout) view.findViewById(R.id.paidTab);
		serviceAmount = (TextView) view.findViewById(R.id.serviceAmount);
		pendingAmount = (TextView) view.findViewById(R.id.pendingAmount);
		paidAmount = (TextView) view.findViewById(R.id.paidAmount);
		serviceLabel = (TextView) view.findViewById(R.id.serviceLabel);
		pendingLabel = (TextView) view.findViewById(R.id.pendingLabel);
		paidLabel = (TextView) view.findViewById(R.id.paidLabel);
		serviceIndicator = (ImageView) view.findViewById(R.id.serviceIndicator);
		pendingIndicator = (ImageView) view.findViewById(R.id.pendingIndicator);
		paidIndicator = (ImageView) view.findViewById(R.id.paidIndicator);

		viewPager = (EvenViewPager) view.findViewById(R.id.viewPager);
	}

	/**
	 * Updates the service and pending tabs from a stats result, e.g. ing.num 3 and ing.total "120"
	 * give the service label with (3) and the amount ¥120. A missing section leaves its tab
	 * unchanged, and the masking preference is applied last, so it overrides the amounts just
	 * written.
	 */
	private void applyCounts(BillConditionResult data) {
		if (data == null) {
			return;
		}
		if (data.ing != null) {
			serviceLabel
					.setText("服务中（" + data.ing.num
							+ "）");
			if (!TextUtils.isEmpty(data.ing.total)) {
				serviceTotal = "¥" + data.ing.total;
			}
			serviceAmount.setText(serviceTotal);
		}
		if (data.toPay != null) {
			pendingLabel.setText("待结账（"
					+ data.toPay.num + "）");
			if (!TextUtils.isEmpty(data.toPay.total)) {
				pendingTotal = "¥" + data.toPay.total;
			}
			pendingAmount.setText(pendingTotal);
		}
		// When the stored preference is false the amounts show *** while the totals stay in the
		// fields for later.
		boolean moneyVisible = LocalStore.getPrefBoolean("money_visible_key_reception_record");
		setAmountsVisible(moneyVisible);
	}

	/**
	 * Fires a BillConditionTask and applies the result when it completes; a null or unsuccessful
	 * result leaves the tabs as they were and shows no message.
	 */
	private void loadStats() {
		new BillConditionTask(activity,
				new TaskListener<ResponseResult<BillConditionResult>>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onProgressUpdate(String... value) {
						// DO nothing.
					}

					@Override
					public void onPostExecute(
							ResponseResult<BillConditionResult> result) {
						activity.getString(R.string.no_data);
						if (result != null && result.success) {
							applyCounts(result.resultObject);
						}
					}
				}).execute();
	}

	private void setListener() {
		serviceTab.setOnClickListener(this);
		pendingTab.setOnClickListener(this);
		paidTab.setOnClickListener(this);
	}

	/**
	 * Moves the pager only; the tab look follows through PageChangeListener.onPageSelected.
	 */
	public void selectPage(int page) {
		viewPager.setCurrentItem(page);
	}

	/**
	 * Builds the three pages in the fixed order service, pending, paid, so pager index 0, 1, 2
	 * matches the cases in highlightTab. The list codes passed are "0", "2" and "1", so a page's
	 * index is not its code. Calling this again replaces the list and the adapter with new
	 * fragments.
	 */
	public void setupPages() {
		fragments = new ArrayList<Fragment>();

		serviceTab.setVisibility(View.VISIBLE);
		serviceAmount.setVisibility(View.VISIBLE);
		serviceFragment = new BillListFragment("0", new RefreshCallback() {
			@Override
			public void refresh() {
				loadStats();
			}
		});
		fragments.add(serviceFragment);

		pendingTab.setVisibility(View.VISIBLE);
		pendingAmount.setVisibility(View.VISIBLE);
		pendingFragment = new BillListFragment("2", new RefreshCallback() {
			@Override
			public void refresh() {
				loadStats();
			}
		});
		fragments.add(pendingFragment);

		paidTab.setVisibility(View.VISIBLE);
		paidAmount.setVisibility(View.VISIBLE);
		paidFragment = new BillListFragment("1", new RefreshCallback() {
			@Override
			public void refresh() {
				loadStats();
			}
		});
		fragments.add(paidFragment);

		// The child fragment manager is used because the pages live inside this fragment.
		OrderPagerAdapter adapter = new OrderPagerAdapter(
				getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		highlightTab(currentTab);
		selectPage(currentTab);
	}

	/**
	 * Resets the labels to plain text without counts, then requests stats and rebuilds the pages;
	 * the counts reappear when the request returns.
	 */
	public void init() {
		serviceLabel.setText("服务中");
		pendingLabel.setText("待结账");
		paidLabel.setText("已提车");

		loadStats();
		setupPages();
	}

	@Override
	protected int getContentView() {
		return R.layout.frag_order_status;
	}

	/**
	 * Entry point from the base class, and the order matters: views first, then listeners, then
	 * data.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews2(view);
		setListener();
		init();
	}

	/**
	 * Only the service and pending amounts change here; paidAmount is never given a total.
	 */
	public void setAmountsVisible(boolean visible) {
		if (visible) {
			serviceAmount.setText(serviceTotal);
			pendingAmount.setText(pendingTotal);
		} else {
			serviceAmount.setText("***");
			pendingAmount.setText("***");
		}
	}

	/**
	 * Colors the chosen tab's label and amount orange and the others gray, and shows only the
	 * chosen tab's indicator; an index outside 0 to 2 changes nothing.
	 */
	public void highlightTab(int index) {
		if (index == 0) {
			serviceLabel.setTextColor(activity.getResources().getColor(
					R.color.orange_text));
			pendingLabel.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			paidLabel.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			serviceAmount.setTextColor(activity.getResources().getColor(
					R.color.orange_text));
			pendingAmount.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			serviceIndicator.setVisibility(View.VISIBLE);
			pendingIndicator.setVisibility(View.INVISIBLE);
			paidIndicator.setVisibility(View.INVISIBLE);
		} else if (index == 1) {
			serviceLabel.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			pendingLabel.setTextColor(activity.getResources().getColor(
					R.color.orange_text));
			paidLabel.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			serviceAmount.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			pendingAmount.setTextColor(activity.getResources().getColor(
					R.color.orange_text));
			serviceIndicator.setVisibility(View.INVISIBLE);
			pendingIndicator.setVisibility(View.VISIBLE);
			paidIndicator.setVisibility(View.INVISIBLE);
		} else if (index == 2) {
			serviceLabel.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			pendingLabel.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			paidLabel.setTextColor(activity.getResources().getColor(
					R.color.orange_text));
			serviceAmount.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			pendingAmount.setTextColor(activity.getResources().getColor(
					R.color.gray_text));
			serviceIndicator.setVisibility(View.INVISIBLE);
			pendingIndicator.setVisibility(View.INVISIBLE);
			paidIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// setListener attaches this only to the three tabs. Each click highlights before moving
		// the pager, and onPageSelected then highlights again.
		switch (v.getId()) {
		case R.id.arrowDown:
			init();
			break;
		case R.id.serviceTab:
			highlightTab(0);
			selectPage(0);
			break;
		case R.id.pendingTab:
			highlightTab(1);
			selectPage(1);
			break;
		case R.id.paidTab:
			highlightTab(2);
			selectPage(2);
			break;
		}
	}

	/**
	 * Serves the prebuilt fragments by position, so the list must be filled before the adapter is
	 * attached.
	 */
	class OrderPagerAdapter extends FragmentStatePagerAdapter {
		public OrderPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Keeps the tab strip in step when the user swipes between pages.
	 */
	public class PageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			highlightTab(position);
		}
	}

	/**
	 * Given to each list page so it can ask this fragment to reload the tab counts.
	 */
	public interface RefreshCallback {
		public void refresh();
	}
}
