/*
 * Shows a paged, pull-to-refresh list of deposit records, filtered by values read from the hosting
 * activity's intent extras. initView wires the views and listeners, then init reads the filters
 * and calls loadDeposits, which builds a DepositListRequest and runs a DepositListTask. The task's
 * callback advances pageIndex on success and passes the rows through handleDeposits for sorting
 * and binding. Pull-down resets pageIndex and the adapter and runs init again; pull-up asks for
 * the next page with the stored filters. pageIndex, isLoading, hasClientId and adapter are shared
 * by the request path, the callback, the row binder and the row click listener.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.DepositList;
import com.jalvonex.supercarstore.model.DepositListRequest;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;
import app.task2.DepositListTask;
import app.util3.DateUtils;

public class DepositListFragment extends BaseProgressFragment {
	public static final String TAG = DepositListFragment.class.getSimpleName();
	private Activity activity;
	//控件
	private PullToRefreshListView listView;
	private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    
	/**
	 * Filter values copied from intent extras in init and reused unchanged for every later page
	 * request.
	 */
	private String depositType;
    private String clientId;
    private String startTime;
    private String endTime;
    
    private PayTypeDetail payTypeDetail;
	/**
	 * Zero-based page counter: each request asks for 10 rows starting at pageIndex*10, and the
	 * counter only advances after a successful response, so a failed page is retried with the same
	 * start.
	 */
	private int pageIndex = 0;
	/**
	 * hasClientId is recomputed on every loadDeposits call from whether clientId is non-empty; the
	 * row binder and the click listener read its latest value.
	 */
	private boolean hasClientId = false,isFromClient = false;
	private int selectedIndex = -1;
	private ViewHolderAdapter<DepositDetail> adapter;
	
 	/**
 	 * Set true only when a first-page request starts and cleared when any response arrives;
 	 * pull-up returns without requesting while it is true.
 	 */
 	private boolean isLoading = false;
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Re-reads the intent extras, then reloads from the first page; pageIndex and the
			// adapter are reset here.
			pageIndex = 0;
			// With no adapter, the next non-empty page builds a new adapter and calls setAdapter,
			// so old rows are replaced instead of appended.
			adapter = null;
			init();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			if(isLoading){
				return;
			}else{
				loadDeposits(clientId, startTime, endTime, depositType);
			}
		}
		
	};
	
	/**
	 * Must run after findViews, because the request callbacks touch loadingLayout, listView and
	 * emptyLayout.
	 */
	private void init(){
		depositType = activity.getIntent().getStringExtra("DepositType");
		clientId = activity.getIntent().getStringExtra("ClientId");
		isFromClient = activity.getIntent().getBooleanExtra("IsFromClient", false);
		startTime = activity.getIntent().getStringExtra("StartTime");
		endTime = activity.getIntent().getStringExtra("EndTime");
		payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("PayTypeDetail");
		loadDeposits(clientId, startTime, endTime, depositType);
	}
	
	/**
	 * The date parameters shadow the fields, so the time suffixes added below change only the
	 * local copies; repeated pull-ups never append them twice.
	 */
	private void loadDeposits(String clientId,String startTime,String endTime,final String depositType){
		UserInfo userInfo = LocalStore.getUserInfo();
		DepositListRequest request = new DepositListRequest();
		request.depositType = depositType;
		// The range is sent only when both dates are present; the suffixes make it cover whole
		// days, from the start of the first day to the last second of the end day.
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
			startTime += " 00:00:00";
			endTime += " 23:59:59";
			request.startTime = startTime;
			request.endTime = endTime;
		}
		if(payTypeDetail != null){
			// A preset pay-type option takes priority; a custom pay type is sent as a fixed code
			// plus its own id.
			if(payTypeDetail.payTypeOption != null){
				request.payType = payTypeDetail.payTypeOption.getValue();
			}else if(payTypeDetail.customPayType != null){
				request.payType = "53"; //自定义传53
				request.customPayTypeId = payTypeDetail.customPayType.customPayTypeId;
			}
		}
		if (!TextUtils.isEmpty(clientId)) {
			hasClientId = true;
			request.clientId = clientId;
		} else {
			hasClientId = false;
		}
		// The company filter and the zero-balance flag are sent only when the screen was not
		// opened from a client and a stored user with a company id exists.
		if(!isFromClient){
			if(userInfo != null && !TextUtils.isEmpty(userInfo.companyId)){
				request.companyId = userInfo.companyId;
				request.isShowZeroBalance = true;
			}
		}
		request.isNeedPaging = true;
		// For example, pageIndex 2 requests start 20 with max 10, that is rows 20 to 29.
		request.start = pageIndex*10;request.max = 10;
		DepositListTask task = new DepositListTask(activity,new TaskListener<ResponseResult<DepositList>>() {
			@Override
            public void onPreExecute() {
				// Only first-page loads show the loading overlay; later pages rely on the list's
				// own refresh indicator.
				if(pageIndex == 0){
					loadingLayout.setVisibility(View.VISIBLE);
					isLoading = true;
				}
            }
 
            @Override
            public void onPostExecute(ResponseResult<DepositList> result) {
            	// These three steps run on every response, including failure, so the overlay and
            	// the pull indicator are always released.
            	loadingLayout.setVisibility(View.GONE);
            	isLoading = false;
            	listView.onRefreshComplete();
            	boolean isSuccess = false;
            	String msg = activity.getString(R.string.connection_fail);
            	if(result != null){
            		msg = result.msg;
            		if(result.success){
	            		isSuccess = true;
	            		pageIndex += 1;
	            		String total = result.resultObject.total;
	            		if(result.resultObject.rows != null && result.resultObject.rows != null && result.resultObject.rows.size() > 0){
	            			listView.setVisibility(View.VISIBLE);
		            		emptyLayout.setVisibility(View.GONE);
	            			handleDeposits(result.resultObject.rows);
	            		}else{
	            			// An empty later page, or one where the loaded count equals the server's
	            			// total, is treated as the end of the list; otherwise the empty state is shown.
	            			// Integer.valueOf throws if total is not a decimal integer.
	            			if(adapter != null && (pageIndex > 1 || adapter.getCount() == Integer.valueOf(total))){
	            				Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
	            			}else{
	            				listView.setVisibility(View.GONE);
		            			emptyLayout.setVisibility(View.VISIBLE);
	            			}
	            		}
	            	}
            	}
            	// Failure on the first page replaces the list with the empty view; on later pages
            	// the rows already shown stay visible. The toast shows the server message, or the
            	// connection-failure string when there was no result.
            	if(!isSuccess){
            		if(pageIndex == 0){
            			listView.setVisibility(View.GONE);
    	            	emptyLayout.setVisibility(View.VISIBLE);
            		}
            		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            	}
            }
 
            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setRequest(request);
        task.execute();
	}
	
	/**
	 * Each page is sorted on its own before it is appended, so the whole list is not re-sorted
	 * across pages.
	 */
	private void handleDeposits(List<DepositDetail> deposits){
		if(deposits == null) return;
		deposits = sortByDateDesc(deposits);
		bindDeposits(deposits);
	}
	/**
	 * Sorts in place by the string form of dateCreated in descending lexicographic order; a null
	 * date becomes the empty string, which sorts below any non-empty string and so lands at the
	 * end.
	 */
	private List<DepositDetail> sortByDateDesc(List<DepositDetail> deposits){
		Collections.sort(deposits, new Comparator<DepositDetail>() {
			@Override
			public int compare(DepositDetail lhs, DepositDetail rhs) {
				String rhsDate = rhs.dateCreated == null ? "" : rhs.dateCreated.toString();
				String lhsDate = lhs.dateCreated == null ? "" : lhs.dateCreated.toString();
				return rhsDate.compareTo(lhsDate);	
			}
		});
		return deposits;
	}
	
	private void bindDeposits(List<DepositDetail> deposits){
		if(deposits != null && deposits.size() > 0){
			// The first non-empty page creates the adapter around its list; later pages are
			// appended to that adapter.
			if(adapter == null){
				adapter = new ViewHolderAdapter<DepositDetail>(activity, deposits,R.layout.item_deposit_list) {
					@Override
					public void convert(ViewHolder holder, DepositDetail deposit, int position) {
						LinearLayout llayDeposit = (LinearLayout) holder.getView(R.id.llay_deposit);
						LinearLayout llayOpreater = (LinearLayout) holder.getView(R.id.llay_opreater);
						LinearLayout llayDepositFrag = (LinearLayout) holder.getView(R.id.llay_deposit_frag);
						LinearLayout llayDepositRemark = (LinearLayout) holder.getView(R.id.llay_deposit_remark);
						LinearLayout llayDepositExtra = (LinearLayout) holder.getView(R.id.llay_deposit_extra);
						
						TextView textDepositNo = (TextView) holder.getView(R.id.text_deposit_no);
						TextView textDepositBalance = (TextView) holder.getView(R.id.text_deposit_balance);
						TextView textDepositPrice = (TextView) holder.getView(R.id.text_deposit_price);
						TextView textDepositUsage = (TextView) holder.getView(R.id.text_deposit_usage);
						TextView textDepositDate = (TextView) holder.getView(R.id.text_deposit_date);
						TextView textDepositName = (TextView) holder.getView(R.id.text_deposit_name);
						TextView textDepositPhone = (TextView) holder.getView(R.id.text_deposit_phone);
						TextView textRemark = (TextView) holder.getView(R.id.text_remark);
						// The views are looked up before this check, so a null item leaves the
						// recycled views showing their previous contents.
						if(deposit == null){
							return;
						}
						if (!TextUtils.isEmpty(deposit.depositBillCode)) {
							textDepositNo.setText(deposit.depositBillCode);
						}else{
							textDepositNo.setText("");
						}
						// Empty money values are shown as zero, while empty text fields are
						// cleared so a recycled row does not keep old text.
						if (!TextUtils.isEmpty(deposit.balance)) {
							textDepositBalance.setText("¥" + deposit.balance);
						}else{
							textDepositBalance.setText("¥0.00");
						}
						if (!TextUtils.isEmpty(deposit.price)) {
							textDepositPrice.setText("¥" + deposit.price);
						}else{
							textDepositPrice.setText("¥0.00");
						}
						if (!TextUtils.isEmpty(deposit.usage)) {
							textDepositUsage.setText(deposit.usage);
						}else{
							textDepositUsage.setText("");
						}
						if(!TextUtils.isEmpty(deposit.remark)){
							textRemark.setText(deposit.remark);
						}else{
							textRemark.setText("");
						}
						if (!TextUtils.isEmpty(deposit.dateCreated)) {
							String date = DateUtils.formatDotDateTimeWithSpace(deposit.dateCreated);
							textDepositDate.setText(date);
						}else{
							textDepositDate.setText("");
						}
						if (!TextUtils.isEmpty(deposit.clientName)) {
							textDepositName.setText(deposit.clientName);
						}else{
							textDepositName.setText("");
						}
						if (!TextUtils.isEmpty(deposit.clientPhone)) {
							textDepositPhone.setText(deposit.clientPhone);
						}else{
							textDepositPhone.setText("");
						}
						// A new listener is attached on every bind, so it always carries the item
						// currently shown at this position.
						llayDeposit.setOnClickListener(new DepositClickListener(position, deposit));
						// When depositType is null the section visibilities are left as the layout
						// or a recycled row set them. With a client id the operator and remark
						// sections are shown; otherwise type "1" shows the remark text and hides
						// usage, and any other type shows usage and hides the remark.
						if (depositType != null) {
							if (hasClientId) {
								llayOpreater.setVisibility(View.VISIBLE);
								llayDepositFrag.setVisibility(View.GONE);
								llayDepositRemark.setVisibility(View.VISIBLE);
								llayDepositExtra.setVisibility(View.GONE);
								textRemark.setVisibility(View.GONE);
							} else {
								if ("1".equals(depositType)) {
									llayOpreater.setVisibility(View.GONE);
									llayDepositFrag.setVisibility(View.VISIBLE);
									llayDepositRemark.setVisibility(View.GONE);
									llayDepositExtra.setVisibility(View.VISIBLE);
									textDepositUsage.setVisibility(View.GONE);
									textRemark.setVisibility(View.VISIBLE);
								} else {
									llayOpreater.setVisibility(View.GONE);
									llayDepositFrag.setVisibility(View.VISIBLE);
									llayDepositRemark.setVisibility(View.GONE);
									llayDepositExtra.setVisibility(View.VISIBLE);
									textDepositUsage.setVisibility(View.VISIBLE);
									textRemark.setVisibility(View.GONE);
								}
							}
						}
					}
				};
				listView.setAdapter(adapter);
			}else{
				adapter.addItems(deposits);
			}
		}
	}
	
	private class DepositClickListener implements View.OnClickListener {
		private int i = -1;
		DepositDetail deposit;
		
		public DepositClickListener(int position, DepositDetail deposit) {
			this.i = position;
			this.deposit = deposit;
		}

		@Override
		public void onClick(View v) {
			// isFromClient, clientId, depositType and hasClientId are read when the tap happens,
			// so they reflect the most recent load.
			if (isFromClient) {
				ActivityNavigator.openDepositDetailWithClient(activity, deposit, depositType, clientId, hasClientId);
			} else {
				ActivityNavigator.openDepositDetail(activity, deposit, depositType,hasClientId);
			}
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_deposit_list;
	}

	@Override
	protected void initView(View view) {
		// The order matters: activity is needed by init, and the views and listener must exist
		// before the first load starts.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}
	
	private void findViews(View view){
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		loadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading);
		emptyLayout = (LinearLayout) view.findViewById(R.id.layout_listnull);
	}
	
	private void setListener(){
		// BOTH enables pull-down (reload from the first page) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
	}

}
