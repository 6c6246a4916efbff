/*
 * Loads the bill data for the car whose ID comes from the host activity's intent, then builds a
 * swipeable pager of item tabs from the result. The "all" and "frequent" pages are always added,
 * and the card-goods page is added only when the result lists member card info. `pageTypes` maps
 * each pager position to a tab type code, so tab clicks and page swipes both end in `updateTabs`,
 * which highlights one label and shows its indicator. The task callbacks switch between the
 * loading, retry and content layouts, and tapping the retry layout runs `init` again, which
 * requests the data once more.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.BillQueryCarTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.EvenViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBillGoodsTabsFragment extends BaseProgressFragment implements View.OnClickListener {

	private static final String TAG = CarBillGoodsTabsFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout loadingView;
	private LinearLayout retryView;
	private LinearLayout contentView;

	private LinearLayout tabAll;
	private LinearLayout tabFrequent;
	private LinearLayout tabCardGoods;
	private LinearLayout tabExtra;

	private TextView labelAll;
	private TextView labelFrequent;
	private TextView labelCardGoods;

	private ImageView indicatorAll;
	private ImageView indicatorFrequent;
	private ImageView indicatorCardGoods;

	public ReceptionGoodsFragment allFragment;
	public GoodsQuickAddFragment frequentFragment;
	public ReceptionCardFragment cardGoodsFragment;

	private List<Fragment> fragments;
	private EvenViewPager pager;
	private String carId;
	private String cardId;
	private int type;

	/**
	 * Pager position to tab type code (0 all, 1 frequent, 2 card goods), filled by `buildTabs` in
	 * step with `fragments`, so every position the adapter exposes has an entry here.
	 */
	private Map<Integer, Integer> pageTypes = new HashMap<Integer, Integer>();

	/**
	 * Only moves the pager; highlighting comes from the `onPageSelected` callback or from the
	 * caller invoking `updateTabs` itself.
	 */
	private void setCurrentPage(int index) {
		pager.setCurrentItem(index);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Covers swipes, which do not pass through the tab click listeners, by translating the
			// new position back into its tab type.
			updateTabs(pageTypes.get(position));
		}

	}

	/**
	 * Serves the list built by `buildTabs`, so it exposes two pages, or three when card goods are
	 * shown.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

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

	/**
	 * A null result returns at once and leaves the current pager and tabs untouched. Each tab
	 * appends its fragment and then takes `size() - 1` as its own pager index. With card info the
	 * indices are 0, 1 and 2. Without it there are two pages, and the card-goods tab is hidden.
	 */
	private void buildTabs(BillQueryCarResult billQueryCarResult) {
		if (billQueryCarResult == null)
			return;
		fragments = new ArrayList<Fragment>();

		labelAll.setText("全部");
		tabAll.setVisibility(View.VISIBLE);
		allFragment = new ReceptionGoodsFragment();
		fragments.add(allFragment);
		// Captured as a final local so the click listener below jumps to this tab's own page even
		// after more fragments are appended.
		final int allIndex = fragments.size() - 1;
		pageTypes.put(allIndex, 0);
		tabAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTabs(0);
				setCurrentPage(allIndex);
			}
		});

		labelFrequent.setText("常用");
		tabFrequent.setVisibility(View.VISIBLE);
		frequentFragment = new GoodsQuickAddFragment();
		fragments.add(frequentFragment);
		final int frequentIndex = fragments.size() - 1;
		pageTypes.put(frequentIndex, 1);
		tabFrequent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTabs(1);
				setCurrentPage(frequentIndex);
			}
		});

		// A null or empty card info list leaves the card-goods page out, so no pager position maps
		// to type 2.
		if (billQueryCarResult.memberCardInfo != null && billQueryCarResult.memberCardInfo.size() > 0) {
			labelCardGoods.setText("卡内商品");
			tabCardGoods.setVisibility(View.VISIBLE);
			cardGoodsFragment = new ReceptionCardFragment();
			fragments.add(cardGoodsFragment);
			final int cardGoodsIndex = fragments.size() - 1;
			pageTypes.put(cardGoodsIndex, 2);
			tabCardGoods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTabs(2);
					setCurrentPage(cardGoodsIndex);
				}
			});
		} else {
			tabCardGoods.setVisibility(View.GONE);
		}
		// The extra tab slot is hidden on every path.
		tabExtra.setVisibility(View.GONE);

		// The child fragment manager is used because the pages live inside this fragment rather
		// than directly in the activity.
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener());

		// Both the highlight and the pager start on the "all" tab, which is always at index 0.
		updateTabs(0);
		setCurrentPage(0);
	}

	private void findViews(View v) {
		loadingView = (LinearLayout) v.findViewById(R.id.layout_loading);
		retryView = (LinearLayout) v.findViewById(R.id.layout_retry);
		contentView = (LinearLayout) v.findViewById(R.id.layout_content);
		tabAll = (LinearLayout) v.findViewById(R.id.tab_pos_all);
		tabFrequent = (LinearLayout) v.findViewById(R.id.tab_pos_frequent);
		tabCardGoods = (LinearLayout) v.findViewById(R.id.tab_pos_card_goods);
		tabExtra = (LinearLayout) v.findViewById(R.id.tab_pos_extra);

		labelAll = (TextView) v.findViewById(R.id.tv_all);
		labelFrequent = (TextView) v.findViewById(R.id.tv_rq);
		labelCardGoods = (TextView) v.findViewById(R.id.tv_qk);

		indicatorAll = (ImageView) v.findViewById(R.id.iv_all);
		indicatorFrequent = (ImageView) v.findViewById(R.id.iv_rq);
		indicatorCardGoods = (ImageView) v.findViewById(R.id.iv_qk);

		pager = (EvenViewPager) v.findViewById(R.id.content);
	}

	/**
	 * Types 0 to 2 color one label with the highlight color, color the others gray and show only
	 * that tab's indicator. Type 3 grays every label and hides all indicators. Any other value
	 * changes nothing. `activity` must already be set.
	 */
	private void updateTabs(int type) {
		if (type == 0) {
			labelAll.setTextColor(activity.getResources().getColor(R.color.red_e5383f));
			labelFrequent.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			labelCardGoods.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			indicatorAll.setVisibility(View.VISIBLE);
			indicatorFrequent.setVisibility(View.INVISIBLE);
			indicatorCardGoods.setVisibility(View.INVISIBLE);
		} else if (type == 1) {
			labelAll.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			labelFrequent.setTextColor(activity.getResources().getColor(R.color.red_e5383f));
			labelCardGoods.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			indicatorAll.setVisibility(View.INVISIBLE);
			indicatorFrequent.setVisibility(View.VISIBLE);
			indicatorCardGoods.setVisibility(View.INVISIBLE);
		} else if (type == 2) {
			labelAll.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			labelFrequent.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			labelCardGoods.setTextColor(activity.getResources().getColor(R.color.red_e5383f));
			indicatorAll.setVisibility(View.INVISIBLE);
			indicatorFrequent.setVisibility(View.INVISIBLE);
			indicatorCardGoods.setVisibility(View.VISIBLE);
		} else if (type == 3) {
			labelAll.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			labelFrequent.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			labelCardGoods.setTextColor(activity.getResources().getColor(R.color.gray_6d7078));
			indicatorAll.setVisibility(View.INVISIBLE);
			indicatorFrequent.setVisibility(View.INVISIBLE);
			indicatorCardGoods.setVisibility(View.INVISIBLE);
		}
	}

	private void setListener() {
		retryView.setOnClickListener(this);
	}

	public void init() {
		// Reads launch parameters from the host activity's intent. `type` defaults to 0 when the
		// extra is absent, and the two IDs are null when absent.
		type = activity.getIntent().getIntExtra("type", 0);
		cardId = activity.getIntent().getStringExtra("cardId");
		carId = activity.getIntent().getStringExtra("carId");
		labelAll.setText("全部");
		labelFrequent.setText("常用");
		labelCardGoods.setText("卡内商品");
		// Starts the asynchronous load. The tabs are built only when the task reports success.
		loadBills();
	}

	@Override
	protected int getContentView() {
		return R.layout.car_bill_activity2;
	}

	@Override
	protected void initView(View view) {
		// `activity` must be assigned first because `init` and the callbacks read resources and
		// the intent through it. The view fields are looked up before `setListener` and `init` use
		// them.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry layout repeats the whole `init` step, re-reading the intent before reloading.
		case R.id.layout_retry:
			init();
			break;
		}
	}

	public void loadBills() {
		BillRequest request = new BillRequest();
		// The request carries only the car ID.
		request.carId = carId;
		BillQueryCarTask task = new BillQueryCarTask(activity, new TaskCallback<ResponseResult<BillQueryCarResult>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// Before the request runs, only the loading layout stays visible.
				contentView.setVisibility(View.GONE);
				retryView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPostExecute(ResponseResult<BillQueryCarResult> result) {
				loadingView.setVisibility(View.GONE);
				boolean success = false;
				// Stays the generic error string only when no result arrives. Otherwise the
				// server's message is used, even for a failed response.
				String msg = activity.getString(R.string.request_error);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						// The tabs are built before the content is shown, so the pager already has
						// its adapter when it becomes visible.
						buildTabs(result.resultObject);

						contentView.setVisibility(View.VISIBLE);
						retryView.setVisibility(View.GONE);
					}
				}

				// Covers both a null result and a response with `success` false. The message is
				// toasted and the retry layout replaces the content.
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

					contentView.setVisibility(View.GONE);
					retryView.setVisibility(View.VISIBLE);
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
}
