/*
 * Shows one revenue record and can delete it, with the field detail as the state shared by every
 * step. init reads a FindRevenueDetail from the intent extra "FindRevenueDetail" and, only when
 * present, requestDetail fetches the record again by its revenueId; a successful, non-null result
 * replaces detail and refreshDetail calls bindDetail to fill the views. deleteRevenue sends the
 * same id to DeleteRevenueTask and, on success, posts an EventBus message with action
 * "refresh_revenue_main_board_action" and finishes the activity. Failures in either request show a
 * toast with the server message or a default prompt.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.DeleteRevenueSubtypeRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FindRevenueDetail;
import com.jalvonex.supercarstore.model.SaveRevenueRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import app.task2.DeleteRevenueTask;
import app.task2.FindRevenueDetailTask;
import app.util3.DateUtils;
import app.util3.MoneyUtils;

import de.greenrobot.event.EventBus;

/**
 * 收入记录
 */
public class OtherIncomeOrExpensesDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    public final static String TAG = OtherIncomeOrExpensesDetailFragment.class.getSimpleName();
    private Activity activity;
    private TextView fromRevenueView;
    private TextView amountView;
    private TextView remarkView;
    private TextView revenueDateView;
    private TextView createDateView;
    private TextView creatorView;
	/**
	 * Starts as the copy from the intent and is replaced by the server's record after a successful
	 * fetch; both requests take their id from it.
	 */
	public FindRevenueDetail detail;
    @Override
    protected int getContentView() {
        return R.layout.revenue_detail;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        fromRevenueView = (TextView) view.findViewById(R.id.from_revenue_view);
        amountView = (TextView) view.findViewById(R.id.amount_view);
        remarkView = (TextView) view.findViewById(R.id.remark_view);
        revenueDateView = (TextView) view.findViewById(R.id.revenue_date_view);
        createDateView = (TextView) view.findViewById(R.id.date_created_view);
        creatorView = (TextView) view.findViewById(R.id.creator_view);
    }

    private void setListener() {

    }

    /**
     * Reads detail without a null check; it is only reached through refreshDetail right after
     * detail is set from a non-null result.
     */
    private void bindDetail() {
        if (null != detail.revenueSubtype) {
            fromRevenueView.setText(detail.revenueSubtype.revenueSubtypeName);
        }
        // The amount goes through MoneyUtils.stripTrailingZeros and gets a "¥" prefix.
        amountView.setText("¥" + MoneyUtils.stripTrailingZeros(detail.amount));
        if (!TextUtils.isEmpty(detail.dateCreated)) {
            createDateView.setText(DateUtils.formatDotMinuteFromDateTime(detail.dateCreated));
        }
        remarkView.setText(detail.remark);
        if (!TextUtils.isEmpty(detail.revenueDate)) {
            // Only the part before the first space is formatted, so a date-time value loses its
            // time part; a value with no space is passed whole.
            String data[] = detail.revenueDate.split(" ");
            revenueDateView.setText(DateUtils.formatDotDateFromDashDate(data[0]));
        }
        if(null!=detail.creator){
        	creatorView.setText(detail.creator.realName);
        }
    }
   

    @Override
    public void onClick(View v) {

    }

    /**
     * The lookup sends a SaveRevenueRequest carrying only the id, copied only when detail exists.
     */
    private void requestDetail() {
    	SaveRevenueRequest request = new SaveRevenueRequest();
    	if(null!=detail)
    	request.id = detail.revenueId;
		FindRevenueDetailTask findTask = new FindRevenueDetailTask(activity, new TaskCallback<ResponseResult<FindRevenueDetail>>() {
			
			@Override
			public void onProgressUpdate(String... message) {
				
			}
			
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
			
			@Override
			public void onPostExecute(ResponseResult<FindRevenueDetail> result) {
				dismissProgressDialog();
				String errorMessage = activityOf(OtherIncomeOrExpensesDetailFragment.this).getString(R.string.request_fail_prompt);
				boolean handledResult = false;
				if (null != result) {
					errorMessage = result.msg;
					if (result.success) {
						if (null != result.resultObject) {
							// A success with a null object counts as handled, so no toast appears
							// and the views stay unbound while detail keeps the intent copy.
							detail = result.resultObject;
							refreshDetail(OtherIncomeOrExpensesDetailFragment.this);
						}
						handledResult = true;
					}
				}
				if (!handledResult) {
					Toast.makeText(activityOf(OtherIncomeOrExpensesDetailFragment.this), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
		findTask.setRequest(request);
		findTask.execute();
    }
    
    
    /**
     * 删除收入记录
     */
    public void deleteRevenue(){
    	// The id is copied only when detail exists; the request is sent either way.
    	DeleteRevenueSubtypeRequest request = new DeleteRevenueSubtypeRequest();
    	if(null!=detail)
    		request.id = detail.revenueId;
    	DeleteRevenueTask deleteTask = new DeleteRevenueTask(activity, new TaskCallback<ResponseResult<Void>>() {

			@Override
			public void onProgressUpdate(String... message) {
			}
			
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
			
			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				String errorMessage = activityOf(OtherIncomeOrExpensesDetailFragment.this).getString(R.string.request_fail_prompt);
				boolean handledResult = false;
				if (null != result) {
					errorMessage = result.msg;
					if (result.success) {
						// The refresh event is posted before finish so listeners get it while this
						// screen closes.
						EventMessage message = new EventMessage();
						message.setAction("refresh_revenue_main_board_action");
						EventBus.getDefault().post(message);
						activityOf(OtherIncomeOrExpensesDetailFragment.this).finish();
						handledResult = true;
					}
				}
				if (!handledResult) {
					Toast.makeText(activityOf(OtherIncomeOrExpensesDetailFragment.this), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
    	deleteTask.setRequest(request);
    	deleteTask.execute();
    }
    /**
     * Static bridge returning the activity captured in initView.
     */
    static Activity activityOf(final OtherIncomeOrExpensesDetailFragment context) {
        return context.activity;
    }

    /**
     * Static bridge from the callback to the private bindDetail.
     */
    static void refreshDetail(final OtherIncomeOrExpensesDetailFragment context) {
        context.bindDetail();
    }

    /**
     * No request is made when the intent carries no detail, and the views keep their layout text.
     */
    public void init() {
        detail = (FindRevenueDetail) activity.getIntent().getSerializableExtra("FindRevenueDetail");
        if(null!=detail)
        this.requestDetail();
    }
}
