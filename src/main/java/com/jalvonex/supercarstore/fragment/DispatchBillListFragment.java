/*
 * Shows a paged list of dispatch bills that the user can filter by state, by creation date and by
 * plate-number search text. Every filter change goes through init(), which resets the page counter
 * and drops the adapter before calling loadBills(). loadBills() sends the current filters with a
 * 10-row window. Its callback either builds a new adapter or appends to the existing one, and
 * advances the page. The shared loading flag blocks pull-to-load and the filter pickers while a
 * request is running. Each row is filled by bindItem.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Category;
import com.jalvonex.supercarstore.model.DispatchBill;
import com.jalvonex.supercarstore.model.DispatchBillResult;
import com.jalvonex.supercarstore.model.DispatchListRequest;
import com.jalvonex.supercarstore.model.ReceptionBillServices;
import com.jalvonex.supercarstore.model.ReceptionGoods;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.StringPickerDialog;

import app.task2.ListDispatchTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 派工单列表
 * */
public class DispatchBillListFragment extends ExpireTipFragment implements View.OnClickListener {

	private Activity activity;
	
	public static final String TAG = DispatchBillListFragment.class.getSimpleName();
	/** 状态选择 */
	private LinearLayout filterStatusLayout;
	/** 日期选择 */
	private LinearLayout filterDateLayout;
	/**
	 * Used only for loading more at the end of the list; there is no pull-down refresh.
	 */
	private PullToRefreshListView listView;
	/** 加载进度条 */
	private LinearLayout loadingLayout;
	/** 加载空数据 */
	private LinearLayout emptyLayout;
	/**车牌号*/
	private ClearEditTextForSearch plateSearchEdit;
	/** 派工单状态 */
	private TextView statusText;
	private TextView dateText;
	
	/**
	 * Holds the most recent request so a search change or clear can cancel it.
	 */
	private ListDispatchTask dispatchTask;
	/**
	 * Null means "no rows shown yet": the next successful non-empty page creates a fresh adapter
	 * instead of appending.
	 */
	private ViewHolderAdapter<DispatchBill> adapter;
	/**
	 * Count of pages loaded so far; it sets the request offset and goes up by one on each
	 * successful response.
	 */
	private int page = 0;
	
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_dispatch_bill_list;
	}
	
	@Override
	protected String getFeature() {
		return "DISPATCH_BILL";
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		super.requestFeatureUsingState();
		activity = getActivity();
		findViews(v);
		setListener();
		init();
	}
	
	/**
	 * 找出view
	 * */
	private void findViews(View view) {
		//状态选择
		filterStatusLayout = (LinearLayout)view.findViewById(R.id.ll_statusFilter);
		//日期选择
		filterDateLayout = (LinearLayout)view.findViewById(R.id.ll_dateFilter);
		//内容
		listView = (PullToRefreshListView)view.findViewById(R.id.inbound_list);
		//加载中
		loadingLayout = (LinearLayout)view.findViewById(R.id.loading_layout);
		//空数据
		emptyLayout = (LinearLayout)view.findViewById(R.id.ll_empty);
		//车牌号搜索
		plateSearchEdit = (ClearEditTextForSearch)view.findViewById(R.id.inbound_search);
		//状态
		statusText = (TextView)view.findViewById(R.id.tv_status_filter);
		dateText = (TextView)view.findViewById(R.id.tv_date_filter);
		// Matches the default dispatchBillState of "0", so the label and the first request agree.
		statusText.setText("待完工");
		statusText.setTextColor(activity.getResources().getColor(R.color.common_orange));
	}
	
	private void setListener(){
		filterStatusLayout.setOnClickListener(this);
		filterDateLayout.setOnClickListener(this);
		//设置清空监听事件
		plateSearchEdit.setOnClearListener(onSearchClearListener);
		//设置输入事件
		plateSearchEdit.setOnSearchTextChangedListener(onSearchTextListener);
		//告诉控件需要 上拉加载
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		//设置上拉下拉监听接口
		listView.setOnRefreshListener(onRefreshListener);
		//设置点击监听事件
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 重新加载期间列表数据已清空
			if (adapter == null) {
				return;
			}
			// The click position is shifted down by one before lookup, so position 1 maps to the
			// first bill in the adapter.
			DispatchBill bill = adapter.getItem(position- 1);
			if (bill != null) {
				ActivityNavigator.openDispatchBillDetail(activity, bill.dispatchBillId);
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>(){

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page only advances when a response arrives, so a second pull during a request
			// would ask for the same page again.
			if(loading) return;
			loadBills();
		}
		
	};
	
	/**正在loading*/
	private boolean loading = false;
	private ClearEditTextForSearch.OnSearchTextChangedListener onSearchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onTextChanged(Editable s) {
			// Stops the running request before a fresh query from page 0, so its late result is
			// not shown against the new filter.
			if(loading){
				dispatchTask.cancel(true);
				loading = false;
			}
			refreshOnSearch();
		}
	};
	
	private ClearEditTextForSearch.OnClearListener onSearchClearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			if(loading){
				dispatchTask.cancel(true);
				loading = false;
			}
			init();
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_statusFilter:
			if(!loading){
				showStatusPicker();
			}
			break;
		case R.id.ll_dateFilter:
			if(!loading){
				showDatePicker();
			}
			break;	
		}
	}
	
	/**
	 * Reused by every filter change and by clearing the search: it restores the hint and starts
	 * again from the first page.
	 */
	public void init(){
		plateSearchEdit.getEditText().setHint("请输入车牌号");
		page = 0;
		// Without this reset, showBills would append the new query's rows to the old list.
		adapter = null;
		loadBills();
	}
	
	/**提交参数 状态*/
	private String dispatchBillState = "0";
	/**提交参数 日期*/
	private String date = "";
	
	/**
	 * 搜索
	 * */
	private void refreshOnSearch(){
		String key = plateSearchEdit.getSearchText().toString();
		if (TextUtils.isEmpty(key)) {
			init();
		}else{
			init();
		}
	}
	
	/**
	 * 加载更多
	 * */
	private void loadBills(){
		DispatchListRequest obj = new DispatchListRequest();
		obj.key = plateSearchEdit.getSearchText();
		obj.createTime = date;
		obj.dispatchBillState = dispatchBillState;
		// Offset in rows: on page 2 the request asks for rows 20 to 29.
		obj.start = page * 10;
		obj.max = 10;
		dispatchTask = new ListDispatchTask(activity, new TaskListener<ResponseResult<DispatchBillResult>>() {

			@Override
			public void onPreExecute() {
				// The full loading panel appears only on the first page; later pages show only the
				// list's own end-of-list indicator.
				if(page == 0){
					loadingLayout.setVisibility(View.VISIBLE);
				}
				emptyLayout.setVisibility(View.GONE);
				loading = true;
			}
			
			@Override
			public void onPostExecute(ResponseResult<DispatchBillResult> result) {
				// These run first on every outcome, so the indicators clear and loading resets
				// even on failure.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;
				String msg = activity.getString(R.string.error_request);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						//add bills to view
						page++;
						if(result.resultObject != null){
							List<DispatchBill> bills = result.resultObject.rows;
							if(bills != null && bills.size()>0){
								listView.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);
								showBills(bills);
							}else if(adapter != null && (page > 1 || adapter.getCount() == Integer.valueOf(result.resultObject.total))){
								Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
							}else{
								emptyLayout.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
					}
				}

				// On failure the page counter stays unchanged, so the next pull retries the same
				// offset. The empty panel replaces the list only if nothing has loaded yet.
				if (!success) {
					if(page == 0){
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}
		});
		dispatchTask.setRequest(obj);
		dispatchTask.execute();
	}
	
	private void showBills(List<DispatchBill> bills){
		if(adapter != null){
			adapter.addItems(bills);
		}else{
			// The first non-empty page creates the adapter and attaches it; later pages go through
			// addItems instead.
			adapter = new ViewHolderAdapter<DispatchBill>(activity, bills, R.layout.listitem_dispatch_bill) {
				
				@Override
				public void convert(ViewHolder holder,
						final DispatchBill bill, int position) {
					bindItem(holder, bill);
				}
			};
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * 数据绑定
	 * */
	private void bindItem(ViewHolder holder, DispatchBill bill){
		RemoteImageView userImage = (RoundedImageView) holder.findView(R.id.item_user_image);
		TextView userName = (TextView) holder.findView(R.id.item_user_name);
		TextView createTime = (TextView) holder.findView(R.id.item_createTime);
		TextView carNumber = (TextView) holder.findView(R.id.item_carNumber);
		TextView carType = (TextView) holder.findView(R.id.item_carType);
		TextView serviceTV = (TextView) holder.findView(R.id.tv_dispatch_service);
		LinearLayout serviceLL = (LinearLayout) holder.findView(R.id.operation_layout);
		TextView state = (TextView) holder.findView(R.id.tv_state);
		LinearLayout serviceLayout = (LinearLayout) holder.findView(R.id.ll_dispatch_service);
		TextView date = (TextView) holder.findView(R.id.item_date);
		if(bill.creator != null){
			// The placeholder is set before loading the creator's image URL, so a reused row does
			// not keep the previous bill's avatar.
			userImage.showResource(R.drawable.default_avatar);
			userImage.loadUrl(bill.creator.headicon);
			userName.setText(bill.creator.realName);
		}else{
			userImage.showResource(R.drawable.default_avatar);
			userName.setText("");
		}
		// Plate and model are set only when the bill has car info.
		if(bill.bill != null && bill.bill.carInfo != null){
			carNumber.setText(bill.bill.carInfo.carNumber);
			carType.setText(bill.bill.carInfo.type);
		}
		createTime.setText(DateUtils.formatShortDateTime(bill.createTime));
		// The badge covers only state values "0" and "1".
		if(bill.dispatchBillStateOption != null && "0".equals(bill.dispatchBillStateOption.getValue())){//待完工
			//状态调整
			state.setBackgroundResource(R.drawable.diaochu_drawable);
			state.setText("待完工");
		}else if(bill.dispatchBillStateOption != null && "1".equals(bill.dispatchBillStateOption.getValue())){//已完工
			//状态调整
			state.setBackgroundResource(R.drawable.already_drawable);
			state.setText("已完工");
		}
		
		// The service summary is built only when the bill has a reception bill.
		if(bill.bill != null){
			StringBuffer serviceName = new StringBuffer();
			if(bill.bill.billServices != null && bill.bill.billServices.size() > 0){
				//设置服务列表可见
				serviceLayout.setVisibility(View.VISIBLE);
				
				for(int i = 0; i < bill.bill.billServices.size(); i++){
					ReceptionBillServices billServices = bill.bill.billServices.get(i);
					if(billServices.serviceItem != null && billServices.serviceItem.firstCategory != null){
						String servName = billServices.serviceItem.firstCategory.name;
						// Collects first-level category names in order, skipping any name already
						// in the text and joining the rest with a full-width comma. For example,
						// categories A, B, A give "A，B". The contains check compares substrings,
						// so a name that appears inside text already added is also skipped.
						if(serviceName.length() == 0){
							if(!serviceName.toString().contains(servName)){
								serviceName.append(billServices.serviceItem.firstCategory.name);
							}
						}else{
							if(!serviceName.toString().contains(servName)){
								serviceName.append("，" + billServices.serviceItem.firstCategory.name);
							}
						}
					}
				}
			}else{
				//设置服务列表不可见
				serviceLayout.setVisibility(View.INVISIBLE);
			}
			//填充服务名称
			serviceTV.setText(serviceName.toString());
		}
		// Splits createTime on the space, then the date on "-" and the time on ":". This builds
		// "MM.dd HH:mm" from the month, day, hour and minute, dropping the year and seconds.
		if (!TextUtils.isEmpty(bill.createTime)) {
			String[] part1 = bill.createTime.split(" ");
			String[] part2 = part1[0].split("-");
			String[] part3 = part1[1].split(":");
			String time = part2[1] + "." + part2[2] + " " + part3[0] + ":" + part3[1];
			date.setText(time);
		}
	}
	
	/**
	 * 状态选择弹框
	 * */
	private void showStatusPicker(){
		ArrayList<String> data = new ArrayList<String>();
		data.add("待完工");
		data.add("已完工");
		StringPickerDialog dialog = new StringPickerDialog(activity, "请选择", data, new StringPickerDialog.OnItemPickListener() {
			@Override
			public void onItemPicked(String item, int position) {
				// Positions 0 and 1 map to state "0" and "1". Any other position only recolours
				// the label and leaves the state unchanged. Every pick then reloads from page 0.
				if (position == 0) {//待完工
					dispatchBillState = "0";
					statusText.setText("待完工");
					statusText.setTextColor(activity.getResources().getColor(R.color.common_orange));
				} else if (position == 1) {//已完工
					dispatchBillState = "1";
					statusText.setText("已完工");
					statusText.setTextColor(activity.getResources().getColor(R.color.diaochu_color));
				}else{
					statusText.setTextColor(activity.getResources().getColor(R.color.nocaylly_color));
				}
				init();
			}
		});
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * 日期选择
	 * */
	private void showDatePicker(){
		// Opens on the current date filter, which starts empty.
		final DatePickerDialog dialog = new DatePickerDialog(activity, date);
		dialog.setDateOnly(true);
		dialog.setCancelable(true);
		dialog.setOnPickListener(new PickerListener() {
			@Override
			public void onPicked(String value) {
				// This local shadows the date field, so the filter is written through
				// DispatchBillListFragment.this.date.
				Date date = DateUtils.parseDateMinute(value);
				String today = DateUtils.todayDash();
				String dateString = DateUtils.formatDashDate(date);
				// Today and earlier dates are accepted. Today gets a " 今天" suffix on the label. A
				// later date keeps the dialog open and shows a toast. The request uses the
				// slash-format date while the label uses month-dot-day.
				if(!DateUtils.isDateAfter(dateString, today)){
					if(!today.equals(dateString)){
						DispatchBillListFragment.this.date = DateUtils.formatSlashDate(date);
						dateText.setText(DateUtils.formatMonthDotDay(date));
						dateText.setTextColor(activity.getResources().getColor(R.color.color_32393f));
					}else if(today.equals(dateString)){
						DispatchBillListFragment.this.date = DateUtils.formatSlashDate(date);
						dateText.setText(DateUtils.formatMonthDotDay(date) + " 今天");
						dateText.setTextColor(activity.getResources().getColor(R.color.color_32393f));
					}
					init();
					dialog.dismiss();
				}else{
					Toast.makeText(activity, "选择的日期不能晚于现在的日期，请重新选择", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
