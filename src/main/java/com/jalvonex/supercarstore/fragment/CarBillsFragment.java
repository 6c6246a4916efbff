/*
 * Shows a tabbed page of service lists for one car. It reads type, cardId and carId from the host
 * activity's intent, requests the car's bill data by carId, and on success builds the pages behind
 * a view pager. While the request runs only the loading layout is visible; a failure shows a toast
 * and the retry layout, and clicking retry repeats the whole init and load. The "all" and "common"
 * tabs are added on every successful load, and the member tab only when the result carries member
 * cards. Tab clicks and pager swipes both go through updateTabColors, keyed by page index.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.EvenViewPager;
import app.task2.BillQueryCarTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBillsFragment extends BaseProgressFragment implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = CarBillsFragment.class.getSimpleName();
	private Activity activity;
	// 加载失败时的重试
	private LinearLayout refreshLayout;
	private LinearLayout contentLayout;
	/**
	 * Page fragments in pager order, rebuilt on each successful load; MyPagerAdapter reads its
	 * count and items from this list, so it must be set before the adapter is attached.
	 */
	private List<Fragment> fragments;
	/**
	 * These three are assigned only in applyBillResult, so they are null until the first
	 * successful load; memberFragment also stays null when the result has no member cards.
	 */
	public ReceptionServiceSelectFragment allFragment;
	public ReceptionQuickServiceFragment commonFragment;
	public MemberCardServiceSelectFragment memberFragment;
	private LinearLayout loadingLayout;
	private TextView allText, commonText, memberText;
	private ImageView allIndicator, commonIndicator, memberIndicator;
	private LinearLayout allTab,commonTab,memberTab,reserveTab;
	private EvenViewPager viewPager;
	/**
	 * Defaults to 0 when the intent has no "type" extra.
	 */
	private int type;
	/**
	 * Each is null when its extra is missing; carId is the only value sent in the bill request.
	 */
	private String cardId,carId;
	/**
	 * Binds every view field from the inflated layout; all later methods dereference these fields,
	 * so this must run before setListener and init.
	 */
	private void findViews(View view) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		refreshLayout = (LinearLayout) view.findViewById(R.id.refresh_layout);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		allTab = (LinearLayout) view.findViewById(R.id.all_tab);
		commonTab = (LinearLayout) view.findViewById(R.id.common_tab);
		memberTab = (LinearLayout) view.findViewById(R.id.member_tab);
		reserveTab = (LinearLayout) view.findViewById(R.id.reserve_tab);
		allText = (TextView) view.findViewById(R.id.all_text);
		commonText = (TextView) view.findViewById(R.id.common_text);
		memberText = (TextView) view.findViewById(R.id.member_text);
		allIndicator = (ImageView) view.findViewById(R.id.all_indicator);
		commonIndicator = (ImageView) view.findViewById(R.id.common_indicator);
		memberIndicator = (ImageView) view.findViewById(R.id.member_indicator);
		viewPager = (EvenViewPager) view.findViewById(R.id.view_pager);

	}
	/**
	 * Highlights the tab at index with the accent colour and shows its indicator, greying the
	 * rest: 0 is all, 1 is common, 2 is member. Index 3 greys all three and hides every indicator,
	 * and any other value changes nothing.
	 */
	private void updateTabColors(int index){
		if(index==0){
			allText.setTextColor(activity.getResources().getColor(R.color.global_double_colour));
			commonText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			memberText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			allIndicator.setVisibility(View.VISIBLE);
			commonIndicator.setVisibility(View.INVISIBLE);
			memberIndicator.setVisibility(View.INVISIBLE);
		}else if(index==1){
			allText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			commonText.setTextColor(activity.getResources().getColor(R.color.global_double_colour));
			memberText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			allIndicator.setVisibility(View.INVISIBLE);
			commonIndicator.setVisibility(View.VISIBLE);
			memberIndicator.setVisibility(View.INVISIBLE);
		}else if(index==2){
			allText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			commonText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			memberText.setTextColor(activity.getResources().getColor(R.color.global_double_colour));
			allIndicator.setVisibility(View.INVISIBLE);
			commonIndicator.setVisibility(View.INVISIBLE);
			memberIndicator.setVisibility(View.VISIBLE);
		}else if(index==3){
			allText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			commonText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			memberText.setTextColor(activity.getResources().getColor(R.color.global_gray_colour));
			allIndicator.setVisibility(View.INVISIBLE);
			commonIndicator.setVisibility(View.INVISIBLE);
			memberIndicator.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Only the retry layout is wired here; tab listeners are attached in applyBillResult because
	 * their page positions depend on the loaded data.
	 */
	private void setListener() {
		refreshLayout.setOnClickListener(this);

	}

	/**
	 * Rereads the intent extras on each call, so a retry loads the same car, resets the tab labels
	 * and starts a fresh request.
	 */
	public void init() {
		type = activity.getIntent().getIntExtra("type",0);
		cardId = activity.getIntent().getStringExtra("cardId");
		carId = activity.getIntent().getStringExtra("carId");
		allText.setText("全部");
		commonText.setText("常用");
		memberText.setText("卡内服务");
		loadBills();
	}

	@Override
	protected int getContentView() {
		return R.layout.car_bills_fragment;
	}

	@Override
	protected void initView(View view) {
		// The activity is cached first because init and updateTabColors read it, and views are
		// bound before listeners are set and the load starts.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.refresh_layout:
			init();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a request carrying only carId; the listener switches between the loading, content and
	 * retry layouts.
	 */
	public void loadBills() {
		BillRequest request = new BillRequest();
		request.carId = carId;
		BillQueryCarTask task = new BillQueryCarTask(activity, new TaskListener<ResponseResult<BillQueryCarResult>>(){

			@Override
			public void onPreExecute() {
				contentLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<BillQueryCarResult> result) {
				loadingLayout.setVisibility(View.GONE);
				// Starts as the generic network error so a null result still has toast text; a
				// non-null result replaces it with the server message.
				String msg = activity.getString(R.string.net_error);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					success = result.success;
					if (success) {
						// Pages are built before the content is shown, so the pager already has
						// its adapter when it becomes visible.
						applyBillResult(result.resultObject);
						contentLayout.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					}
				}
				// Covers both a null result and one with success false.
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					contentLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
	private void applyBillResult(BillQueryCarResult resultObject) {
		// Returns without building pages, while the caller still shows the content layout.
		if(resultObject==null){
			return;
		}
		fragments = new ArrayList<Fragment>();
		// Counts pages as they are added and gives each tab its pager position: with member cards
		// the pages are 0 all, 1 common, 2 member, otherwise only 0 and 1.
		int index = 0;
		allText.setText("全部");
		allTab.setVisibility(View.VISIBLE);
		allFragment = new ReceptionServiceSelectFragment();
		fragments.add(allFragment);
		// Copied to a final local so the listener keeps this tab's position rather than the later
		// value of index.
		final int pos0 = index;
		// Each position maps to itself, so onPageSelected highlights tab i for page i.
		pageIndexMap.put(index,index);
		index++;
		allTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTabColors(pos0);
				gotoPage(pos0);
			}
		});


		commonText.setText("常用");
		commonTab.setVisibility(View.VISIBLE);
		commonFragment = new ReceptionQuickServiceFragment();
		fragments.add(commonFragment);
		final int pos1 = index;
		pageIndexMap.put(index,index);
		index++;
		commonTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTabColors(pos1);
				gotoPage(pos1);
			}
		});
		ArrayList<MemberDetail> memberCards = resultObject.memberCardInfo;
		// With no member cards the tab is hidden and the pager holds only two pages.
		if (memberCards != null && memberCards.size()>0) {
			memberText.setText("卡内服务");
			memberTab.setVisibility(View.VISIBLE);
			memberFragment = new MemberCardServiceSelectFragment();
			fragments.add(memberFragment);
			final int pos2 = index;
			pageIndexMap.put(index,index);
			index++;
			memberTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateTabColors(pos2);
					gotoPage(pos2);
				}
			});
		} else {
			memberTab.setVisibility(View.GONE);
		}
		reserveTab.setVisibility(View.GONE);

		// A new adapter over the fresh list is made on each load, using the child fragment manager
		// so the pages belong to this fragment.
		viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
		// Starts on the first page with its tab highlighted.
		updateTabColors(0);
		gotoPage(0);
	}
	// 页面位置与标签位置的对应关系
	private Map<Integer,Integer> pageIndexMap = new HashMap<>();
	private void gotoPage(int i){
		viewPager.setCurrentItem(i);
	}

	/**
	 * Keeps the tab highlight in step when the user swipes; only onPageSelected acts.
	 */
	public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i1) {

		}

		@Override
		public void onPageSelected(int i) {
			updateTabColors(pageIndexMap.get(i));
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}
	/**
	 * Serves the fragments list as is; FragmentPagerAdapter calls getItem only for a position
	 * whose page it has not yet created.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter{
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}
	}
}
