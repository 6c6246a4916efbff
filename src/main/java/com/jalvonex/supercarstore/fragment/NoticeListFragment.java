/*
 * Shows system notices in a list that loads ten at a time when pulled from the end. init requests
 * the first page. Each later pull calls loadNotices again unless a request is already running,
 * which the loading flag tracks. Every successful reply advances page, and non-empty rows are
 * appended to one adapter created on the first batch. When a reply has no rows, the adapter's size
 * is compared with the server's total to choose between a no-more toast and the empty view.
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
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.SystemNotificationInfo;
import com.jalvonex.supercarstore.model.SystemNotificationRequest;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.ListSystemNotificationTask;
import app.util3.DateUtils;

import java.util.List;

public class NoticeListFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = NoticeListFragment.class.getSimpleName();
	private PullToRefreshListView listView;
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	private Activity activity;
	private ViewHolderAdapter<SystemNotificationInfo> adapter;
	private ListSystemNotificationTask loadTask;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so pulls made while a request runs are
	 * ignored.
	 */
	private boolean loading = false;
	/**
	 * Count of successful replies so far; it sets the request offset and decides whether the
	 * first-load views are shown.
	 */
	private int page = 0;

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View rootView) {
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.list_notice);
	}

	private void setListener() {
		// Only pulling past the end triggers a load, and page is never reset, so the list only
		// grows.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		emptyLayout.setOnClickListener(this);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading) {
				return;
			}
			loadNotices();
		}
	};

	private void init() {
		loadNotices();
	}

	private void showNotices(List<SystemNotificationInfo> notices) {
		// Later batches are appended to the existing adapter; only the first batch creates it and
		// attaches it to the list.
		if (adapter != null) {
			adapter.addItems(notices);
		} else {
			adapter = new ViewHolderAdapter<SystemNotificationInfo>(activity,
					notices, R.layout.notice_list_item_layout) {

				@SuppressWarnings("deprecation")
				@Override
				public void convert(ViewHolder holder,
						final SystemNotificationInfo info, final int position) {
					LinearLayout layout = (LinearLayout) holder
							.findView(R.id.layout);
					TextView noticeText = (TextView) holder
							.findView(R.id.notice_text);
					TextView dateText = (TextView) holder
							.findView(R.id.date_text);
					LinearLayout greatDetailLayout = (LinearLayout) holder
							.findView(R.id.great_detail_layout);
					// Rows with a link get a selector background and open the link in a web view.
					// Rows without one lose the listener and get a transparent background, which
					// resets anything an earlier item may have left on the same row view.
					if (!TextUtils.isEmpty(info.linkUrl)) {
						greatDetailLayout.setVisibility(View.VISIBLE);
						layout.setBackgroundResource(R.drawable.grey_selector);
						layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								WebDetail webDetail = new WebDetail();
								webDetail.title = "公告详情";
								webDetail.detailURL = info.linkUrl;
								ActivityNavigator.openCommonWebView(activity,
										webDetail);
							}
						});
					} else {
						greatDetailLayout.setVisibility(View.GONE);
						layout.setOnClickListener(null);
						layout.setBackgroundColor(activity.getResources()
								.getColor(cn.udesk.R.color.transparent));
					}
					noticeText.setText(info.content);
					// With an empty noticeDate the date text is cleared.
					if (!TextUtils.isEmpty(info.noticeDate)) {
						dateText.setText(DateUtils
								.formatDotDateFromDateTime(info.noticeDate));
					} else {
						dateText.setText("");
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}

	private void loadNotices() {
		SystemNotificationRequest request = new SystemNotificationRequest();
		// The offset is page times ten: on the third request page is 2, so start is 20, and max 10
		// asks for items 20 to 29.
		request.start = page * 10;
		request.max = 10;
		loadTask = new ListSystemNotificationTask(
				activity,
				new TaskListener<ResponseResult<CommonRowsResult<SystemNotificationInfo>>>() {

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						// The full loading view is shown only for the first page; later pages rely
						// on the list's own pull indicator.
						if (page == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						emptyLayout.setVisibility(View.GONE);
						loading = true;
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<SystemNotificationInfo>> result) {
						loadingLayout.setVisibility(View.GONE);
						// The pull indicator is stopped and loading is cleared before the result
						// is examined, so a failed reply still allows the next pull.
						listView.onRefreshComplete();
						loading = false;
						boolean success = true;
						String errorMsg = activity.getString(R.string.server_error);
						if (result != null) {
							errorMsg = result.msg;
							if (result.success) {
								// page advances on any successful reply, even one with no rows.
								page++;
								String total = result.resultObject.total;
								if (result.resultObject.rows != null
										&& result.resultObject.rows.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									List<SystemNotificationInfo> notices = result.resultObject.rows;
									showNotices(notices);
								} else {
									// Example: with total 23 and three pages loaded, the adapter
									// holds 23 items; the fourth request starts at 30, comes back
									// empty, and the match brings the no-more toast. An empty
									// reply on the first load has no adapter, so it shows the
									// empty view instead.
									if (adapter != null
											&& adapter.getCount() == Integer
													.valueOf(total)) {
										Toast.makeText(activity, "没有更多了",
												Toast.LENGTH_SHORT).show();
									} else {
										listView.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									}
								}
							} else {
								success = false;
							}
						} else {
							success = false;
						}
						if (!success) {
							// After an earlier page has loaded, a failure keeps the current list
							// and only shows the toast.
							if (page == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
							}
							Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		loadTask.setRequest(request);
		loadTask.execute();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getContentView() {
		return R.layout.notice_list_fragment;
	}
}
