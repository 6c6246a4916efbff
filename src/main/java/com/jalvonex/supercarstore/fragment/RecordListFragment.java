/*
 * Shows today's camera plate-recognition records in a pull-to-refresh list, ten at a time. init
 * resets the paging state and calls loadRecords. loadRecords sends a request starting at page*10
 * for the current company, limited to today. On success it advances page, updates the totals line,
 * and either appends the rows through showRecords or shows an empty state. Pull-down and a tap on
 * the refresh layout restart from the first page. Pull-up fetches the next page unless a load is
 * already running, which the loading flag tracks.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CameraDiscernRecordDetail;
import com.jalvonex.supercarstore.model.CameraDiscernRecordListResult;
import com.jalvonex.supercarstore.model.CameraDiscernRecordResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.CameraDiscernRecordListRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import app.task2.CameraDiscernRecordListTask;

public class RecordListFragment extends BaseProgressFragment implements View.OnClickListener {
	private Activity activity;
	private PullToRefreshListView listView;
	private LinearLayout refreshLayout, loadingLayout,emptyLayout;
	/**
	 * Holds the most recent task. Each loadRecords call replaces it.
	 */
	private CameraDiscernRecordListTask task;
	/**
	 * When null, the next page with rows builds a new adapter and sets it on the list. When
	 * non-null, new rows are appended to it.
	 */
	private ViewHolderAdapter<CameraDiscernRecordResult> adapter;
	/**
	 * Counts the pages loaded successfully, and sets the offset of the next request. For example,
	 * after two pages page is 2 and the next request starts at 20.
	 */
	private int page = 0;
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			init();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading) {
				return;
			}
			loadRecords();
		}
	};
	/**
	 * Set to true in onPreExecute and back to false in onPostExecute. Pull-up reads it so it does
	 * not start a second request while one is running.
	 */
	private boolean loading = false;
	private TextView totalText;

	private void showRecords(final List<CameraDiscernRecordResult> records) {
		if (adapter != null) {
			adapter.addItems(records);
		} else {
			adapter = new ViewHolderAdapter<CameraDiscernRecordResult>(
					activity, records, R.layout.item_car_discern_record_list) {
				@Override
				public void convert(ViewHolder holder, CameraDiscernRecordResult record, int position) {
					TextView carNumberText = (TextView) holder.findView(R.id.carNumberText);
					TextView carCategoryText = (TextView) holder.findView(R.id.carCategoryText);
					TextView maintainTypeText = (TextView) holder.findView(R.id.maintainTypeText);
					TextView planCompleteTimeText = (TextView) holder.findView(R.id.planCompleteTimeText);
					TextView timeText = (TextView) holder.findView(R.id.timeText);
					LinearLayout abLayout = (LinearLayout) holder.findView(R.id.abLayout);
					TextView noClientText = (TextView) holder.findView(R.id.noClientText);
					ImageView clientTypeImageView = (ImageView) holder.findView(R.id.clientTypeImageView);
					ImageView clientLevelImageView = (ImageView) holder.findView(R.id.clientLevelImageView);

					carNumberText.setText(record.getCarNumber());
					CameraDiscernRecordDetail detail = record.getIdentificationDetail();
					// Cleared first so that, when the detail or its fields are missing, the row
					// does not keep text from an earlier bind.
					maintainTypeText.setText("");
					timeText.setText("");
					if (detail!=null){
						carCategoryText.setVisibility(View.VISIBLE);
						carCategoryText.setText(detail.isNewCar()?"新车":"老车");
						String maintainType = "";
						if (detail.getTypeOption()!=null){
							maintainType = detail.getTypeOption().desc;
							maintainTypeText.setText(maintainType);
						}
						String planCompleteTime = detail.getDateCreated();
						if(!TextUtils.isEmpty(planCompleteTime)){
							// Turns a dash-separated date such as yyyy-MM-dd into yyyy.MM.dd. Here
							// dateCreated goes to timeText, while planCompleteTimeText gets the
							// client name.
							timeText.setText(planCompleteTime.replaceAll("-", "."));
						}
					}else {
						carCategoryText.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(record.getClientName())) {
						planCompleteTimeText.setText(record.getClientName());
						abLayout.setVisibility(View.VISIBLE);
						noClientText.setVisibility(View.GONE);
					} else {
						abLayout.setVisibility(View.GONE);
						noClientText.setVisibility(View.VISIBLE);
					}

					clientLevelImageView.setVisibility(View.VISIBLE);
					// Levels "0", "1" and "2" pick one of three icons. Any other value, null
					// included, hides the level icon. The client type icon below works the same
					// way with "0" and "1".
					if ("0".equals(record.getClientLevel())) {
						clientLevelImageView.setImageResource(R.drawable.icon_assets_a);
					} else if ("1".equals(record.getClientLevel())) {
						clientLevelImageView.setImageResource(R.drawable.icon_assets_b);
					} else if ("2".equals(record.getClientLevel())) {
						clientLevelImageView.setImageResource(R.drawable.icon_assets_c);
					} else {
						clientLevelImageView.setVisibility(View.GONE);
					}

					clientTypeImageView.setVisibility(View.VISIBLE);
					if ("0".equals(record.getClientType())) {
						clientTypeImageView.setImageResource(R.drawable.icon_assets_single);
					} else if ("1".equals(record.getClientType())) {
						clientTypeImageView.setImageResource(R.drawable.icon_assets_fleet);
					} else {
						clientTypeImageView.setVisibility(View.GONE);
					}
				}
			};
			listView.setAdapter(adapter);
			// Registered only when a new adapter is created. At click time it reads the adapter
			// field, so it always uses the current adapter.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the list has a header row, so positions are shifted by one
					CameraDiscernRecordResult record = adapter.getItem(position-1);
					ActivityNavigator.openCarDiscernRecordDetail(activity,record.getIdentificationCarId(),record.getCarId(),record.getCarNumber());
				}
			});
		}
	}

	private void findViews(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.pullRefreshListView);
		refreshLayout = (LinearLayout) v.findViewById(R.id.refreshLayout);
		loadingLayout = (LinearLayout) v.findViewById(R.id.loadingLayout);
		totalText = (TextView) v.findViewById(R.id.totalText);
		emptyLayout = (LinearLayout) v.findViewById(R.id.emptyLayout);
	}

	private void loadRecords() {
		CameraDiscernRecordListRequest request = new CameraDiscernRecordListRequest();
		request.setStart(page * 10);
		request.setMax(10);
		UserInfo userInfo = UserSession.getUserInfo();
		if (userInfo != null) {
			Company company = userInfo.curCompany;
			// The company id is set only when the session has a current company with a non-empty
			// id. Otherwise the request goes out without one.
			if (company != null && !TextUtils.isEmpty(company.companyId)) {
				request.setCompanyId(userInfo.curCompany.companyId);
			}
		}
		task = new CameraDiscernRecordListTask(activity, new TaskListener<ResponseResult<CameraDiscernRecordListResult>>() {
			@Override
			public void onPostExecute(ResponseResult<CameraDiscernRecordListResult> result) {
				loadingLayout.setVisibility(View.GONE);
				// Ends the pull indicator and clears the loading flag on every outcome, so further
				// pulls can start.
				listView.onRefreshComplete();
				loading = false;
				boolean success = true;
				String msg = activity.getString(R.string.server_response_error);
				if (result != null) {
					msg = result.msg;
				}
				// A successful response with a null resultObject is also treated as failure.
				if (result==null||!result.success||result.resultObject==null){
					success = false;
				}
				if (success){
					// page advances even when this page has no rows, so the next pull-up asks for
					// the following offset.
					++page;
					String total = result.resultObject.getTotal();
					// emptyLayout is shown on every success and hidden on every failure.
					emptyLayout.setVisibility(View.VISIBLE);
					// Builds the totals line from the total and the count. For example, a total of
					// "5" and a count of 8 give 今日识别：5辆，8次.
					totalText.setText(TextUtils.concat("今日识别：",total,"辆，",result.resultObject.getCount()+"次"));
					if (result.resultObject.getRows() != null && result.resultObject.getRows().size() > 0) {
						listView.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
						showRecords(result.resultObject.getRows());
					} else if (adapter != null&&adapter.getCount()>0) {
						Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
					} else {
						listView.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
					}
				}else {
					// On a failure after the first page, the rows already listed stay visible, and
					// only the toast reports the error.
					if (page == 0) {
						refreshLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
					emptyLayout.setVisibility(View.GONE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// The full loading layout appears only for the first page. Later pages show only
				// the pull indicator.
				if (page == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				refreshLayout.setVisibility(View.GONE);
				loading = true;
			}
		});
		task.setRequest(request);
		task.setTodayOnly(true);
		task.execute();
	}

	private void setListener() {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		refreshLayout.setOnClickListener(RecordListFragment.this);
	}

	/**
	 * Clearing the adapter makes the next page with rows build a new adapter instead of appending.
	 * The old rows stay on screen until that page arrives, or until an empty first page hides the
	 * list.
	 */
	public void init() {
		page = 0;
		adapter = null;
		loadRecords();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_car_staff_list;
	}

	@Override
	protected void initView(View v) {
		activity = getActivity();
		findViews(v);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		// Only the refresh layout is registered for clicks. A tap on it reloads from the first
		// page.
		switch (v.getId()) {
			case R.id.refreshLayout:
				init();
				break;
		}
	}
}
