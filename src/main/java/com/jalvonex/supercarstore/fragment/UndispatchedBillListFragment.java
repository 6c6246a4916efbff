/*
 * Shows a paged list of bills fetched by ListUndispatchedBillsTask, filtered by a search key, a
 * state code and an optional date, and opens the dispatch editor when a row is tapped. initView
 * binds the views and listeners, reads the intent and starts the first load through init. init
 * resets page and adapter and calls loadBills, and every filter change (typing, clearing, picking
 * a state or a date) and each refreshHandler message goes through init. On success, loadBills
 * advances page and appends the rows through showBills, so pulling up at the list end fetches the
 * next ten. The loading flag is shared by the refresh, search and init paths, so a running task is
 * cancelled on restart and a pull is ignored while a load is running.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillListRequest;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.ListBillResult;
import com.jalvonex.supercarstore.model.ReceptionBillServices;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.StringPickerDialog;

import app.task2.ListUndispatchedBillsTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 待派工列表
 */
public class UndispatchedBillListFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = UndispatchedBillListFragment.class.getSimpleName();
	private LinearLayout stateFilterButton;
	private LinearLayout dateFilterButton;
	private PullToRefreshListView listView;
	private LinearLayout contentLayout;
	private LinearLayout emptyLayout;
	private ClearEditTextForSearch searchEdit;
	private TextView stateText;
	private TextView dateText;
	private ImageView searchIcon;
	private ViewHolderAdapter<BillResult> adapter;
	private Activity activity;

	/**
	 * Only when this is true does initFromIntent call updateDateText, which turns year, month and
	 * day into the date filter and its label.
	 */
	private boolean hasDate;
	/**
	 * Zero-based month, as returned by Calendar.MONTH; updateDateText adds one before display.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Read by shiftDate to move the stored day by one; it is set back to NONE once applied.
	 */
	private DateOffset dateOffset;
	/**
	 * The most recent task, kept so init and the search listener can cancel it while loading is
	 * true.
	 */
	private ListUndispatchedBillsTask billListTask;

	private enum DateOffset {
		ADD, MINUS, NONE
	}

	/**
	 * Zero-based page index; loadBills sends page * 10 as the start offset, and only a successful
	 * response advances it.
	 */
	private int page = 0;
	/**
	 * State code sent as request.state; the picker maps its entries to "0" (all), "2", "1" and
	 * "3".
	 */
	private String state = "0";
	private boolean fromInventory = false;//是否来自库存模块
	// APP的item单击的监听器
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter index is taken as position minus one; a null item ends the click without
			// navigating.
			BillResult billResultProject = adapter.getItem(position - 1);
			if (null == billResultProject) {
				return;
			}
			ActivityNavigator.openEditDispatch(activity, billResultProject,null);
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignores a pull while a load is running, so two tasks cannot both advance page and
			// append overlapping rows.
			if (loading) {
				return;
			}
			loadBills();
		}
	};

	private boolean loading = false;
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onTextChanged(Editable searchText) {
			// Any running load is cancelled and the flag cleared before onSearchChanged restarts
			// the list from page zero.
			if (loading) {
				billListTask.cancel(true);
				loading = false;
			}
			onSearchChanged();
		}
	};
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			// Clearing the search box reloads the list from the first page, as a text change does.
			init();
		}
	};
	/**
	 * Makes the first shiftDate call seed year, month and day from today instead of shifting them.
	 */
	private boolean firstOpen = true;
	/**
	 * Date filter sent as request.date; while it is empty, loadBills leaves request.date unset.
	 */
	private String date = "";

	@Override
	protected int getContentView() {
		return R.layout.list_undispatched_bills_frag;
	}

	/**
	 * The first call stores today's date. Each later call moves the date one day forward or back
	 * only when dateOffset is ADD or MINUS, and does nothing for NONE. Calendar carries over month
	 * and year, so day 31 of month 0 with ADD becomes day 1 of month 1.
	 */
	private void shiftDate() {
		if (firstOpen) {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			firstOpen = false;
		} else {
			if (dateOffset == DateOffset.ADD
					|| dateOffset == DateOffset.MINUS) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				if (dateOffset == DateOffset.ADD) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				} else if (dateOffset == DateOffset.MINUS) {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				}
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				dateOffset = DateOffset.NONE;
			}
		}
	}

	/**
	 * 加载账单列表
	 */
	private void loadBills() {
		BillListRequest request = new BillListRequest();
		request.key = searchEdit.getSearchText();
		request.state = state;
		if(!TextUtils.isEmpty(date)){
			request.date = date;
		}
		// Pages are ten rows each: page 2 requests rows starting at offset 20.
		request.start = page * 10;
		request.max = 10;
		billListTask = new ListUndispatchedBillsTask(activity,
				new TaskListener<ResponseResult<ListBillResult>>() {
			@Override
			public void onPreExecute() {
				// contentLayout is shown only for a first-page load and hidden again when any
				// result arrives.
				if (page == 0) {
					contentLayout.setVisibility(View.VISIBLE);
				}
				loading = true;
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(
					ResponseResult<ListBillResult> resultObject) {
				contentLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;
				// This default message is shown only when no response object came back; otherwise
				// the server's msg replaces it.
				String errorMsg = activity.getString(R.string.common_request_failed);
				boolean success = false;
				if (null != resultObject) {
					errorMsg = resultObject.msg;

					if (resultObject.success) {
						success = true;
						// page moves forward only here, so a failed or cancelled load retries the
						// same page on the next pull.
						page++;
						String total = resultObject.resultObject.total;
						if (resultObject.resultObject.rows != null
								&& resultObject.resultObject.rows != null
								&& resultObject.resultObject.rows.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);

							List<BillResult> carScheduleOneTwoBills = resultObject.resultObject.rows;
							showBills(carScheduleOneTwoBills);
						} else {
							// An empty page counts as the end of the data when the adapter already
							// holds total rows, which is parsed with Integer.valueOf and so must
							// be numeric. With total 25, three pages fill the adapter to 25 and a
							// fourth empty page only shows the toast. After init the adapter is
							// null, so an empty first page shows the empty layout instead.
							if (null != adapter
									&& adapter.getCount() == Integer
											.valueOf(total)) {
								Toast.makeText(activity, "没有更多了",Toast.LENGTH_SHORT).show();
							} else {
								listView.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				if (!success) {
					// A failure on the first page swaps the list for the empty layout; on later
					// pages the rows already shown stay and only the toast appears.
					if (page == 0) {
						listView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
					Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}

		});

		billListTask.setRequest(request);
		billListTask.execute();
	}

	/**
	 * 当搜索字段变化时
	 */
	private void onSearchChanged() {
		// Any change to the text, empty or not, restarts the list from page zero with the new key.
		if (TextUtils.isEmpty(searchEdit.getSearchText().toString())) {
			init();
		} else {
			init();
		}
	}

	/**
	 * 显示状态选择对话框
	 */
	private void showStateDialog() {
		ArrayList<String> stateList = new ArrayList<>();
		String state_ALL = getString(R.string.bill_list_fragment3_state_all);
		String state_FINISHED = getString(R.string.bill_list_fragment3_state_finished);
		String state_UNFINISHED = getString(R.string.bill_list_fragment3_state_unfinished);
		String state_CONSTRUCTING = getString(R.string.bill_list_fragment3_state_constructing);
		stateList.add(state_ALL);
		stateList.add(state_CONSTRUCTING);
		stateList.add(state_UNFINISHED);
		stateList.add(state_FINISHED);
		StringPickerDialog picker = new StringPickerDialog(activity, "请选择",
				stateList, new StringPickerDialog.OnItemPickListener() {

					@Override
					public void onItemPicked(String text, final int index) {
						// The order of the picker entries differs from the codes: index 1
						// (constructing) sends "2" and index 2 (unfinished) sends "1". Each choice
						// also recolours the label, and init then reloads from the first page.
						if (index == 0) {
							state = "0";
							stateText.setText(getString(R.string.bill_list_fragment3_state_all));
							stateText.setTextColor(activity.getResources()
									.getColor(R.color.color_157EFB));
						} else if (index == 1) {
							state = "2";
							stateText
									.setText(getString(R.string.bill_list_fragment3_state_constructing));
							stateText.setTextColor(activity.getResources()
									.getColor(R.color.color_E84B3B));
						} else if (index == 2) {
							state = "1";
							stateText.setText(getString(R.string.bill_list_fragment3_state_unfinished));
							stateText.setTextColor(activity.getResources()
									.getColor(R.color.color_14c438));
						} else if (index == 3) {
							state = "3";
							stateText.setText(getString(R.string.bill_list_fragment3_state_finished));
							stateText.setTextColor(activity.getResources()
									.getColor(R.color.color_aaaaaa));
						}else {
							stateText
									.setTextColor(activity.getResources()
											.getColor(R.color.color_aaaaaa));
						}
						init();
					}
				});
		if (!picker.isShowing()) {
			picker.show();
		}
	}

	private void findViews(View view) {
		stateFilterButton = (LinearLayout) view
				.findViewById(R.id.layout_state_filter);
		dateFilterButton = (LinearLayout) view.findViewById(R.id.layout_date_filter);
		listView = (PullToRefreshListView) view.findViewById(R.id.bill_list_view);
		contentLayout = (LinearLayout) view
				.findViewById(R.id.layout_bill_content);
		emptyLayout = (LinearLayout) view.findViewById(R.id.layout_list_empty);
		searchEdit = (ClearEditTextForSearch) view
				.findViewById(R.id.bill_search_edit);
		stateText = (TextView) view.findViewById(R.id.text_filter_state);
		dateText = (TextView) view.findViewById(R.id.text_filter_date);
		searchIcon = (ImageView) view.findViewById(R.id.search_icon);
	}

	private void setListener() {
		stateFilterButton.setOnClickListener(this);
		dateFilterButton.setOnClickListener(this);
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(searchTextListener);
		// Only a pull at the bottom of the list fires refreshListener, which loads the next page
		// rather than reloading.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * After init sets adapter to null, the first page builds a new adapter and attaches it to the
	 * list; later pages are appended to that adapter.
	 */
	private void showBills(List<BillResult> billResultProjectList) {
		if (adapter != null) {
			adapter.addItems(billResultProjectList);
		} else {
			adapter = new ViewHolderAdapter<BillResult>(
					activity, billResultProjectList, R.layout.reception_in_service_item) {
				@Override
				public void convert(ViewHolder holder,
						BillResult billResultProject, int position) {
					bindItem(holder, billResultProject);
				}

			};
			listView.setAdapter(adapter);
		}
	}

	private void bindItem(ViewHolder holder, BillResult billResult) {
		RemoteImageView remoteImageView = (RoundedImageView) holder.findView(R.id.image_staff);
		TextView textStaffName = (TextView) holder.findView(R.id.text_staff_name);
		TextView textDateCreated = (TextView) holder.findView(R.id.text_date_created);
		TextView textCarNumber = (TextView) holder.findView(R.id.text_car_number);
		TextView textCarType = (TextView) holder.findView(R.id.text_car_type);
		TextView textServiceContent = (TextView) holder.findView(R.id.text_service_content);
		TextView waitTextView = (TextView) holder.findView(R.id.text_wait);
		TextView totalMoneyView = (TextView) holder.findView(R.id.text_total_money);
		LinearLayout lineCar = (LinearLayout) holder.findView(R.id.line_car_info);
		TextView textBillState = (TextView) holder.findView(R.id.text_bill_state);
		LinearLayout llService = (LinearLayout) holder.findView(R.id.ll_service_content);
		TextView timeText = (TextView) holder.findView(R.id.text_should_finish_time);
		if (null != billResult.creator) {
			// Every bind resets the avatar to the default image first, so a row whose bill has no
			// creator does not show another bill's picture.
			remoteImageView.showResource(R.drawable.default_header);
			remoteImageView.loadUrl(billResult.creator.headicon);
			textStaffName.setText(billResult.creator.realName);
		} else {
			remoteImageView.showResource(R.drawable.default_header);
			textStaffName.setText("");
		}

		if (null != billResult.carInfo) {
			textCarNumber.setText(billResult.carInfo.carNumber);
			textCarType.setText(billResult.carInfo.type);
		} else {
			textCarNumber.setText("");
			textCarType.setText("");
		}

		if (billResult.waitInStore) {
			waitTextView.setText("在店等，");
		} else {
			waitTextView.setText("不在店等，");
		}
		textDateCreated.setText(DateUtils
				.formatShortDateTime(billResult.dateCreated));
		if (null != billResult.state) {
			textBillState.setText(billResult.state.getDesc());
			// Picks the badge background from the state value "0" to "3"; any other value leaves
			// the background as it was.
			if("0".equals(billResult.state.getValue())){
				textBillState.setBackgroundResource(R.drawable.fuwuzhong_circle_bg);
			}else if("1".equals(billResult.state.getValue())){
				textBillState.setBackgroundResource(R.drawable.yitiche_circle_bg);
			}else if("2".equals(billResult.state.getValue())){
				textBillState.setBackgroundResource(R.drawable.daijiezhang_circle_bg);
			}else if("3".equals(billResult.state.getValue())){
				textBillState.setBackgroundResource(R.drawable.yiquxiao_circle_bg);
			}
		}

		// Joins the distinct first-category names with a full-width comma. A name is skipped when
		// the buffer already contains it as a substring, so the categories A, B, A give "A，B".
		// With no services the row becomes INVISIBLE, which keeps its space in the layout.
		if (null != billResult.billServices
				&& billResult.billServices.size() > 0) {
			llService.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < billResult.billServices.size(); i++) {
				ReceptionBillServices billServices = billResult.billServices
						.get(i);
				if (null != billServices.serviceItem) {
					if (null != billServices.serviceItem.firstCategory) {
						String categoryName = billServices.serviceItem.firstCategory.name;
						if (i == 0) {
							if (!sb.toString().contains(categoryName)) {
								sb.append(billServices.serviceItem.firstCategory.name);
							}
						} else {
							if (!sb.toString().contains(categoryName)) {
								sb.append("，" + billServices.serviceItem.firstCategory.name);
							}
						}
					}
				}
			}
			textServiceContent.setText(sb.toString());
		} else {
			llService.setVisibility(View.INVISIBLE);
		}
		// Expects the form Y-MM-DD hh:mm:ss and shows MM.DD hh:mm. A value without a space, or
		// without enough dashes or colons, throws an ArrayIndexOutOfBoundsException.
		if(!TextUtils.isEmpty(billResult.planFinishTime)){
			String[] splitStr = billResult.planFinishTime.split(" ");
			String[] first = splitStr[0].split("-");
			String[] second = splitStr[1].split(":");
			timeText.setText(first[1]+"."+first[2]+" "+second[0]+":"+second[1]);
		}else{
			timeText.setText("无");
		}
		// Prefixes the paid amount with the yen sign, U+00A5.
		totalMoneyView.setText("\u00A5" + billResult.paid);
	}

	/**
	 * Besides reading the inventory flag, sets the state label's text and colour for the current
	 * state code, then runs the first shiftDate, which stores today's date.
	 */
	private void initFromIntent() {
		Intent intent = activity.getIntent();
		fromInventory = intent.getBooleanExtra("isFromInventory", false);
		
		if(!TextUtils.isEmpty(state)){
			if(state.equals("0")){
				stateText.setText(getString(R.string.bill_list_fragment3_state_all));
				stateText.setTextColor(activity.getResources()
						.getColor(R.color.color_157efb));
			}else if(state.equals("2")){
				stateText
				.setText(getString(R.string.bill_list_fragment3_state_constructing));
		stateText.setTextColor(activity.getResources()
				.getColor(R.color.color_E84B3B));
			}else if(state.equals("1")){
				stateText.setText(getString(R.string.bill_list_fragment3_state_unfinished));
				stateText.setTextColor(activity.getResources()
						.getColor(R.color.color_14c438));
			}
		}
		// 日期
		shiftDate();
		if (hasDate) {
			updateDateText();
		}
	}

	/**
	 * Month is stored zero-based, so month 0 and day 5 give the filter "y/01/05". The dash form
	 * with a midnight time is built only so DateUtils can format the label.
	 */
	private void updateDateText() {
		int y = year;
		int m = month + 1;
		int d = day;
		String y_M_D = y + "/" + DateUtils.padTwoDigits(m) + "/"+ DateUtils.padTwoDigits(d);
		String datetimeString = "";
		if (hasDate) {
			date = y_M_D;
			datetimeString = y + "-" + DateUtils.padTwoDigits(m) + "-"+ DateUtils.padTwoDigits(d) + " " + "00:00:00";
			dateText.setText(DateUtils.formatMonthDayToday(datetimeString));
			dateText.setTextColor(activity.getResources().getColor(R.color.color_32393f));
		}
	}

	/**
	 * 得到日期
	 */
	private void showDatePicker() {
		// The picker opens on the current date filter string, which is empty until a date has been
		// chosen.
		final DatePickerDialog dialog = new DatePickerDialog(
				this.activity, date);
		dialog.setCyclic(true);
		dialog.setCancelable(true);
		dialog.setOnPickListener(new PickerListener() {
			@Override
			public void onPicked(String pickedTime) {
				Date d = DateUtils.parseDateMinute(pickedTime);
				String nowTime = DateUtils.todayDash();
				String inputTime = DateUtils.formatDashDate(d);
				DateUtils.isDateAfter(inputTime, nowTime);
				// Both branches store the same slash-formatted date; a pick equal to today only
				// adds " 今天" to the label. init then reloads with the new filter.
				if (!nowTime.equals(inputTime)) {
					date = DateUtils.formatSlashDate(d);
					dateText.setText(DateUtils.formatMonthDotDay(d));
					dateText.setTextColor(activity.getResources()
							.getColor(R.color.color_32393f));
				} else if(nowTime.equals(inputTime)){
					date = DateUtils.formatSlashDate(d);
					dateText.setText(DateUtils.formatMonthDotDay(d)+" 今天");
					dateText.setTextColor(activity.getResources()
							.getColor(R.color.color_32393f));
				}
				init();
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Each message reloads from page zero and schedules the next one, so once started the refresh
	 * repeats every 120000 ms (two minutes).
	 */
	Handler refreshHandler = new Handler(){
	    public void handleMessage(Message msg) {
	    	init();
	    	scheduleRefresh();
		}
	};
	
	public void scheduleRefresh(){
		// Removing pending messages first keeps at most one refresh queued, however many times
		// this is called.
		refreshHandler.removeMessages(1);
		refreshHandler.sendEmptyMessageDelayed(1, 120000);
	}

	/**
	 * Cancels any running load, then resets page and drops the adapter before loading, so the next
	 * successful response starts a fresh adapter instead of appending.
	 */
	public void init() {
		searchEdit.getEditText().setHint("请输入车牌号");
		if (loading && billListTask != null) {
			billListTask.cancel(true);
			loading = false;
		}
		page = 0;
		adapter = null;
		loadBills();
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		initFromIntent();
		init();
	}

	@Override
	public void onClick(View view) {
		// Routes the two filter buttons to their pickers; both pickers end by calling init.
		switch (view.getId()) {
		case R.id.layout_state_filter:
			showStateDialog();
			break;
		case R.id.layout_date_filter:
			showDatePicker();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
}
