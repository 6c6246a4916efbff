/*
 * Shows a paged list of booking bills with bookingBillState "0", ten per request, and loads the
 * next page when the list is pulled from its end. initView calls init, which resets paging and
 * calls loadBills. Each page that has rows goes to processBills. processBills takes a date from
 * each bill's bookingTime, appends the rows to the adapter (or builds it), and asks
 * BookingAlarmTask for alarm flags on those dates. applyAlarms copies the flags onto the bills and
 * redraws. pageIndex, the loading flag and the adapter are shared by these steps, and only
 * resetPaging puts them back to the first page.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingAlarm;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.BookingBillListRequest;
import com.jalvonex.supercarstore.model.BookingIsAlarmRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.BookingAlarmTask;
import app.task2.BookingListTask;
import app.util3.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View clicks are ignored here, because each row sets its own click listeners inside convert.
 */
public class BookingBillFragment extends BaseProgressFragment implements View.OnClickListener{
	private Activity activity;
	/**
	 * Stays null until the first page with rows arrives. Later pages are appended to it, and
	 * resetPaging nulls it so the next page builds a fresh one.
	 */
	private ViewHolderAdapter<BookingBill> adapter;

	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private PullToRefreshListView listView;
	
	/**
	 * Read on every loadBills call. When it is non-null, its value is sent as bookingServiceType.
	 * When it is null, that request field is not set.
	 */
	public State serviceType;
	/**
	 * True from the start of loadBills until its response arrives. While it is true,
	 * refreshListener ignores new pulls, so the same start offset is not requested twice.
	 */
	private boolean loading = false;
	/**
	 * Counts pages already loaded. It rises by one after each successful response, even when that
	 * response has no rows.
	 */
	private int pageIndex = 0;

	public static final String TAG = BookingBillFragment.class.getSimpleName();

	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.common_booking_list_manager_frag;
	}

	@Override
	public void onClick(View v) {

	}

	private void findViews(View contentView) {
		loadingLayout = (LinearLayout) contentView
				.findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
		emptyLayout = (LinearLayout) contentView
				.findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);
		listView = (PullToRefreshListView) contentView
				.findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
	}

	/**
	 * The first call creates the adapter and attaches it to listView. Every later call only
	 * appends to it through addItems, so the rows of one page follow those of the page before.
	 */
	private void setupAdapter(final List<BookingBill> list) {
		if(adapter!=null){
			adapter.addItems(list);
		}else{
			adapter = new ViewHolderAdapter<BookingBill>(activity, list, com.jalvonex.supercarstore.R.layout.common_booking_list_manager_item) {

				@Override
				public void convert(ViewHolder holder, final BookingBill data, int position) {
					final LinearLayout mDateLayout = (LinearLayout) holder.findView(com.jalvonex.supercarstore.R.id.date_layout_2);
					TextView mDateTv = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.date_tv_2);
					TextView mDateWeek = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.date_week);
					final TextView mDateAlarm = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.date_alarm);
					LinearLayout mItemLayout = (LinearLayout) holder.findView(com.jalvonex.supercarstore.R.id.item_layout_2);
					TextView mTime = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.time_2);
					TextView mCarPalte = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.car_palte);
					TextView mServiceType = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.title_view_3);
					RoundedImageView mCarLogo = (RoundedImageView) holder.findView(com.jalvonex.supercarstore.R.id.brand_image_2);
					ImageView mUserLevel = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.user_level);
					ImageView mAppMark = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.app_mark);
					TextView mClientName = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.client_name_2);
					TextView mRemark = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.remark_tv);
					LinearLayout mOperationLayout = (LinearLayout) holder.findView(com.jalvonex.supercarstore.R.id.operation_layout);
					// This view is looked up with the R class of the uikit library, not the app's
					// own R.
					ImageView mDivider = (ImageView) holder.findView(R.id.divider);
					
					mTime.setText(DateUtils.formatHourMinute(data.bookingTime));
					
					mServiceType.setText(data.bookingServiceTypes);
					
					mRemark.setText(data.contactRemark);
					// Every branch sets both the client name and the level icon's visibility, so a
					// reused row view keeps nothing from its last bind.
					if(data.car!=null){
						if(data.car.client!=null){
							mClientName.setText(data.car.client.clientName);
							if(data.car.client.clientLevelOption!=null){
								mUserLevel.setVisibility(View.VISIBLE);
								// Level option values "0", "1" and "2" pick the a, b and c icons.
								// Any other value, or a missing option, hides the icon.
								if("0".equals(data.car.client.clientLevelOption.getValue())){
									mUserLevel.setImageResource(com.jalvonex.supercarstore.R.drawable.a_level_icon);
								}else if("1".equals(data.car.client.clientLevelOption.getValue())){
									mUserLevel.setImageResource(com.jalvonex.supercarstore.R.drawable.b_level_icon);
								}else if("2".equals(data.car.client.clientLevelOption.getValue())){
									mUserLevel.setImageResource(com.jalvonex.supercarstore.R.drawable.c_level_icon);
								}else{
									mUserLevel.setVisibility(View.GONE);
								}
							}else{
								mUserLevel.setVisibility(View.GONE);
							}
						}else{
							mClientName.setText("");
							mUserLevel.setVisibility(View.GONE);
						}
					}else{
                        mClientName.setText("");
                        mUserLevel.setVisibility(View.GONE);
                    }
					mCarPalte.setText(data.carNumber);
					mCarLogo.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
					mCarLogo.loadUrl(data.imagePath);
					
					mAppMark.setImageResource(com.jalvonex.supercarstore.R.drawable.circle_blue);
					
					//设置预约时间分隔
					if(position==0){
						mDateLayout.setVisibility(View.VISIBLE);
					}else{
						if(position!=0&&!list.get(position - 1).date.equals(data.date)){
							mDateLayout.setVisibility(View.VISIBLE);
						}else{
							mDateLayout.setVisibility(View.GONE);
						}
					}
					// Month-day and weekday are shown only when processBills managed to take a
					// date from bookingTime. Otherwise both fields are cleared.
					if(!TextUtils.isEmpty(data.date)){
						mDateTv.setText(DateUtils.formatMonthDayFromDate(data.date));
						mDateWeek.setText("（"+DateUtils.weekdayOf(data.date)+"）");
					}else{
						mDateTv.setText("");
						mDateWeek.setText("");
					}
					//闹钟静音状态显示
					if(data.isAlarm){
						mDateAlarm.setVisibility(View.VISIBLE);
						mDateAlarm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ActivityNavigator.openBookingSwitchSetting(activity, data.date);
							}
						});
					}else{
						mDateAlarm.setVisibility(View.INVISIBLE);
					}
					
					mItemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							//进入详情
							ActivityNavigator.bookingDetailWithCallback(activity, data.bookingBillId,new ActivityNavigator.RequestCallback2() {
								
								@Override
								public void onSuccess() {
								}
								
								@Override
								public void onFail() {	
								}
							});
						}
					});
					
					mDivider.setImageResource(com.jalvonex.supercarstore.R.drawable.divider_blue);
				}
			};
			
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Keeps the part of bookingTime before the first space as the bill's date; for example, a
	 * date, then a space, then a time yields just the date. Bills with an empty bookingTime keep
	 * whatever date they already had. The date must be set before setupAdapter, because convert
	 * reads it.
	 */
	private void processBills(List<BookingBill> list) {
		for(int i=0;i<list.size();i++){
			BookingBill orderListResultData = list.get(i);
			if(!TextUtils.isEmpty(orderListResultData.bookingTime)){
				orderListResultData.date = orderListResultData.bookingTime.split(" ")[0];
			}
		}
		setupAdapter(list);
		loadAlarms(buildDateList(list),list);
	}
	/**
	 * Gives one entry per bill, duplicates included, each being the bill's date followed by "
	 * 00:00:00". This is the form sent in BookingIsAlarmRequest.dates.
	 */
	private List<String> buildDateList(List<BookingBill> list){
		 List<String> datelist = new ArrayList<String>();
		for(BookingBill data:list){ 
			datelist.add(data.date+" 00:00:00");
		}
		return datelist;
	}
	
	/**
	 * Runs after the bills are already shown, so alarm marks appear on a second redraw. The
	 * adapter is refreshed only when the response is successful and not empty.
	 */
	private void loadAlarms(List<String> dates,final List<BookingBill> bills) {
		BookingIsAlarmRequest getBookingIsAlarmRequest = new BookingIsAlarmRequest() ;
		getBookingIsAlarmRequest.dates = new ArrayList<String>();
		getBookingIsAlarmRequest.dates.addAll(dates);
		BookingAlarmTask getServiceTypeListTask = new BookingAlarmTask(activity,new TaskListener<ResponseResult<List<BookingAlarm>>>() {
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onProgressUpdate(String... values) {
			}
			
			@Override
			public void onPostExecute(ResponseResult<List<BookingAlarm>> responseResult) {
				loadingLayout.setVisibility(View.GONE);
				// The generic request-failed text is the fallback. It is replaced by the server's
				// msg whenever any response object comes back.
				String message = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				boolean success = false;
				if (responseResult != null) {
					message = responseResult.msg;
					success = responseResult.success;
					if(success&&responseResult.resultObject!=null&&responseResult.resultObject.size()>0){
                        applyAlarms(responseResult.resultObject,bills);
					}
				}
				if (success) {
				} else {
					//判断请求的是否是第一页，若请求的是第一页，且服务器没有返回数据，显示空布局
					if(pageIndex==0){
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		getServiceTypeListTask.setBookingIsAlarmRequest(getBookingIsAlarmRequest);
		getServiceTypeListTask.execute();
	}
	

	private void setListener() {
		// PULL_FROM_END makes pulling past the bottom of the list load the next page, not reload
		// the first.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			//判断当前刷新状态 若当前为刷新中，返回
			if(loading){
				return;
			}
			loadBills();
			
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		}
	};

	private void loadBills() {
		loading = true;
		// The offset comes from pages already loaded. For example, pageIndex 2 gives start 20 with
		// max 10.
		int start = pageIndex*10;
		BookingBillListRequest getServiceListRequest = new BookingBillListRequest();
		getServiceListRequest.bookingBillState = "0";
		if(serviceType!=null)
		getServiceListRequest.bookingServiceType = serviceType.getValue();
		getServiceListRequest.start = start;
		getServiceListRequest.max = 10;
		BookingListTask getServiceListTask = new BookingListTask(activity,new TaskListener<ResponseResult<CommonRowsResult<BookingBill>>>() {
			@Override
			public void onPreExecute() {
				emptyLayout.setVisibility(View.GONE);
				//判断当前请求的页码是否是第一页，第一页显示加载中的progressbar
				if(pageIndex==0){
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onProgressUpdate(String... values) {
			}
			
			@Override
			public void onPostExecute(ResponseResult<CommonRowsResult<BookingBill>> responseResult) {
				// The loading layout, the refresh indicator and the loading flag are cleared
				// before any result check, so a failed request still lets the user pull again.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;
				String message = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				boolean success = false;
				if (responseResult != null) {
					message = responseResult.msg;
					success = responseResult.success;
					if (success) {
						pageIndex++;
						String total = responseResult.resultObject!=null?responseResult.resultObject.total:null;
						// Non-empty rows are shown. Empty rows while the adapter already holds
						// items mean the end was reached, so only a no-more-results toast appears.
						// Empty rows with nothing loaded switch to the empty layout.
						if(responseResult.resultObject!=null&&responseResult.resultObject.rows.size()>0){
							listView.setVisibility(View.VISIBLE);
							List<BookingBill> dataList = responseResult.resultObject.rows;
							processBills(dataList);
						}else if(null!=adapter&&adapter.getCount()>0){
							Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
						}else{
							listView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				if (success) {
				} else {
					//判断请求的是否是第一页，若请求的是第一页，且服务器没有返回数据，显示空布局
					if(pageIndex==0){
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		getServiceListTask.setBookingListRequest(getServiceListRequest);
		getServiceListTask.execute();
	}
	

	/**
	 * Reloads from the first page. It can be called again by the owner, for example after
	 * serviceType changes.
	 */
	public void init() {
		//重置分页
		resetPaging();
		loadBills();
	}
	/**
	 * 开启分页
	 */
	private void resetPaging() {
		// Nulling the adapter makes the next setupAdapter create and attach a new adapter, which
		// replaces the old rows instead of appending to them.
		pageIndex = 0;
		adapter = null;
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}


	/**
	 * For each bill, takes the first alarm whose date before the space equals the bill's date,
	 * copies its isAlarm and stops scanning. An alarm with an empty date leaves dates as two
	 * nulls, so it never matches. Bills with no matching alarm keep their current flag.
	 */
	private void applyAlarms(List<BookingAlarm> responseResult, List<BookingBill> bills) {
		for(int i=0;i<bills.size();i++){
			BookingBill orderList = bills.get(i);
			for(int j=0;j<responseResult.size();j++){
				BookingAlarm  bookingAlarm = responseResult.get(j);
				String[] dates =new String[2]; 
				if(!TextUtils.isEmpty(bookingAlarm.date)){
					dates = bookingAlarm.date.split(" ");
				}
				if(dates.length>0&&orderList.date!=null&&orderList.date.equals(dates[0])){
					orderList.isAlarm = bookingAlarm.isAlarm;
					break;
				}
			}
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	
	}

	@Override
	protected void initView(View contentView) {
		// activity is captured first because findViews' users, the adapter and the task callbacks
		// all read it. Listeners are installed before init starts the first load.
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}
}
