/*
 * Shows rescue requests in a pull-up list, fetched from the server ten at a time and appended to
 * one in-memory list that backs the row adapter. initView resolves the activity and views, then
 * init starts the first load, and each pull-up starts the next page. Each row offers call, map
 * navigation, "no rescue needed" and finish actions; the last two send a request and, on success,
 * remove that row from the shared list by its index. The page counter and the isLoading flag
 * together keep loads sequential and pick which offset is requested next.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.RescueDetail;
import com.jalvonex.supercarstore.model.RescueListRequest;
import com.jalvonex.supercarstore.model.RescueListResult;
import com.jalvonex.supercarstore.model.RescueRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.util3.DateUtils;
import app.util3.MapNavigation;
import app.util3.NetworkUtils;
import app.task2.RescueFinishTask;
import app.task2.RescueListTask;
import app.task2.RescueUnnecessaryTask;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;

import java.util.ArrayList;
import java.util.List;

public class RescueManagerListFragment extends ExpireTipFragment implements View.OnClickListener {
	public static final String TAG = RescueManagerListFragment.class.getSimpleName();
	private Activity activity;

	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private PullToRefreshListView listView;
	private StateSelectDialog navigationDialog;

	private ViewHolderAdapter<RescueDetail> adapter;
	/**
	 * Number of pages already loaded; it is only advanced after a successful response, so a failed
	 * load retries the same offset on the next pull.
	 */
	private int page = 0;

	/**
	 * Only the pull-up callback is implemented, matching the PULL_FROM_END mode set in
	 * setListener; a pull that arrives while a request is in flight is ignored.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (isLoading)
				return;
			loadRescues();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	@Override
	public void onClick(View v) {
	}

	/**
	 * Set when a list request starts and cleared in its callback, whatever the outcome, so the
	 * pull listener can skip overlapping requests.
	 */
	private boolean isLoading = false;
	/**
	 * Backing list handed to the adapter by reference; appends, removals and navigation lookups
	 * all go through it, so the adapter sees every change once notified.
	 */
	private List<RescueDetail> rescues=new ArrayList<RescueDetail>();

	/**
	 * Appends a page of rows; the adapter is created on the first non-empty page and later pages
	 * only trigger a refresh of the same list.
	 */
	private void showRescues(List<RescueDetail> newRescues) {
		rescues.addAll(newRescues);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ViewHolderAdapter<RescueDetail>(activity, rescues, R.layout.item_rescue) {
				@Override
				public void convert(ViewHolder holder, final RescueDetail item, final int position) {
					TextView top_commitTime = (TextView) holder.findView(R.id.top_commitTime);
					TextView top_waitTime = (TextView) holder.findView(R.id.top_waitTime);
					RemoteImageView top_logo = (RoundedImageView) holder.findView(R.id.top_logo);
					TextView top_brand_model = (TextView) holder.findView(R.id.top_brand_model);
					TextView top_plateNumber = (TextView) holder.findView(R.id.top_plateNumber);
					TextView top_phone = (TextView) holder.findView(R.id.top_phone);
					TextView top_position = (TextView) holder.findView(R.id.top_position);
					TextView top_navigation = (TextView) holder.findView(R.id.top_navigation);
					TextView top_cancel = (TextView) holder.findView(R.id.top_cancel);
					TextView top_finish = (TextView) holder.findView(R.id.top_finish);

					// The placeholder is set first so a recycled row never shows the previous
					// item's logo while the new URL loads.
					top_logo.showResource(R.drawable.logo_placeholder);
					top_logo.loadUrl(item.imagePath);
					// Without a commit time both labels are cleared, because recycled row views
					// keep their old text otherwise.
					if (!TextUtils.isEmpty(item.commitTime)) {
						top_commitTime.setText(DateUtils.formatDotDateTimeMinute(item.commitTime));
						// The wait time is computed from the current time at bind, so it only
						// updates when the row is rebound.
						top_waitTime.setText("已等待"
								+ DateUtils.dateDifferenceText(DateUtils.currentDateTime(), item.commitTime));
					} else {
						top_commitTime.setText("");
						top_waitTime.setText("");
					}
					top_phone.setText(item.contactPhone);
					// The brand comes from the model's logo name when model details exist; only
					// when there are no model details does the free-text type serve as a fallback.
					if (item.modelDetail != null) {
						if (item.modelDetail.logo != null) {
							top_brand_model.setText(item.modelDetail.logo.name);
						} else {
							top_brand_model.setText("");
						}
					} else {
						if (!TextUtils.isEmpty(item.type)) {
							top_brand_model.setText(item.type);
						} else {
							top_brand_model.setText("");
						}
					}

					top_plateNumber.setText(item.carNumber);
					if (item.position != null) {
						top_position.setText(item.position.desc);
					} else {
						top_position.setText("");
					}
					top_phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NetworkUtils.callPhone(activity, "", item.contactPhone);
						}
					});
					top_navigation.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Navigation needs at least one installed map app; with none, the user
							// gets a toast saying no map app is installed and no dialog opens.
							ArrayList<State> list = MapNavigation.getInstalledMapApps(activity);
							if (list != null && list.size() > 0) {
								// The row's adapter position is passed on so navigateTo can look
								// the item up again in the backing list.
								showNavigationDialog(list, position);
							} else {
								Toast.makeText(activity, "当前手机未安装地图应用，无法进行导航", Toast.LENGTH_SHORT).show();
							}
						}
					});
					top_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmCancelRescue(item, position);
						}
					});
					top_finish.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitFinish(item, position);
						}
					});
				}
			};
			listView.setAdapter(adapter);
		}

	}

	/**
	 * Requests one page of ten rows starting at page * 10; for example, with page 2 the request
	 * asks for rows 20 to 29.
	 */
	private void loadRescues() {
		isLoading = true;
		int start = page * 10;

		RescueListRequest request = new RescueListRequest();
		request.start = start;
		request.max = 10;

		RescueListTask task = new RescueListTask(activity,
				new TaskCallback<ResponseResult<RescueListResult>>() {
					@Override
					public void onPreExecute() {
						emptyView.setVisibility(View.GONE);
						// The full-screen loading view only appears for the first page; later
						// pages rely on the pull-to-refresh indicator.
						if (page == 0)
							loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<RescueListResult> result) {
						// Loading and refresh indicators are reset and the flag cleared before the
						// result is examined, so even a failed or null result unblocks further
						// pulls.
						loadingView.setVisibility(View.GONE);
						listView.onRefreshComplete();
						isLoading = false;
						boolean successful = false;
						// The default message is used only when the result is null; otherwise the
						// server's message is shown on failure.
						String msg = activity.getString(R.string.default_toast);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								successful = true;
							}
						}
						if (successful) {
							// The page is incremented before the empty-result check below, which
							// therefore sees the count of answered requests.
							page = page + 1;
							String totalCount = result.resultObject != null ? result.resultObject.total : null;
							if (result.resultObject != null && result.resultObject.rows.size() > 0) {
								List<RescueDetail> rescues = result.resultObject.rows;
								showRescues(rescues);
							} else {
								// After two full pages, an empty third response makes page 3, so
								// with a non-null total the "no more" toast is shown and the list
								// stays. An empty first response leaves the adapter null and shows
								// the empty view. A null total also shows the empty view, even
								// when rows are already listed.
								if (adapter != null && totalCount != null && (page > 1 || adapter.getCount() == Integer.valueOf(totalCount))) {
									Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
								} else {
									emptyView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							}
						}
						if (!successful) {
							// A failed first page hides the list behind the empty view; a failed
							// later page keeps the rows already shown and only toasts.
							if (page == 0) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Asks the user to confirm, with the plate number in the message, before submitting the
	 * cancel; dismissing the dialog sends nothing.
	 */
	private void confirmCancelRescue(final RescueDetail foo, final int position) {
		ConfirmDialog dialog = new ConfirmDialog<Void>(getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {
			@Override
			public void onConfirm(Void... params) {
				submitCancel(foo, position);
			}

			@Override
			public void onCancelClick() {
				// do nothing...
			}

		}, new Void[0]);
		dialog.setMessage("无须救援" + foo.carNumber + "?");
		dialog.show();
	}

	/**
	 * The dialog is kept in a field so the selection listener can dismiss it after launching
	 * navigation.
	 */
	private void showNavigationDialog(final ArrayList<State> items, final int position) {
		navigationDialog = new StateSelectDialog(activity, items, new StateSelectListener() {
			@Override
			public void onStateSelected(State state) {
				navigateTo(state.getValue(), position);
				navigationDialog.dismiss();
			}
		});
		navigationDialog.setTitle("请选择");
		navigationDialog.show();
	}

	/**
	 * Looks the rescue up by list index; rows without a position are ignored. Each of the codes
	 * "0" to "3" picks one MapNavigation launcher, and any other value does nothing.
	 */
	public void navigateTo(String state, int position) {
		Position p = rescues.get(position).position;
		if (p == null) {
			return;
		}
		String desc = "";
		if (p != null) {
			desc = p.desc;
		}
		if ("0".equals(state)) {
			MapNavigation.navigateWithBaidu(activity, p.latitude, p.longitude, desc);
		} else if ("1".equals(state)) {
			MapNavigation.navigateWithAmap(activity, p.latitude, p.longitude, desc);
		} else if ("2".equals(state)) {
			MapNavigation.navigateWithTencent(activity, p.latitude, p.longitude, desc);
		} else if ("3".equals(state)) {
			MapNavigation.navigateWithGoogle(activity, p.latitude, p.longitude, desc);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_rescue_list;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// The activity must be captured before findViews and init, because the first load and its
		// callbacks use it.
		super.requestFeatureUsingState();
		activity = getActivity();

		findViews(view);
		setListener();
		init();
	}

	@Override
	protected String getFeature() {
		// Feature key this fragment reports to its base class.
		return "RESCUE";
	}

	private void findViews(View view) {
		loadingView = (LinearLayout) view.findViewById(R.id.ll_loadingView);
		emptyView = (LinearLayout) view.findViewById(R.id.ll_emptyView);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_rescues);
	}

	private void init() {
		// Clearing first means any rows left from an earlier view are dropped before the first
		// page is appended.
		rescues.clear();
		loadRescues();
	}

	private void setListener() {
		// Only pulling from the end is enabled, so the list supports loading more but no pull-down
		// reload.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Marks a rescue finished; on success the row is removed by its adapter position, and when
	 * none remain the empty view replaces the list.
	 */
	private void submitFinish(final RescueDetail r, final int position) {
		RescueRequest rescueRequest = new RescueRequest();
		rescueRequest.rescueId = r.rescueId;
		RescueFinishTask task = new RescueFinishTask(activity, new TaskCallback<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean successful = false;
				String msg = activity.getString(R.string.default_toast);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						successful = true;
						// Removal is by index, so it relies on the list not having changed since
						// this row was bound.
						rescues.remove(position);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							if (adapter.getCount() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
					}
				}
				if (!successful) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(rescueRequest);
		task.execute();
	}

	/**
	 * Same flow as submitFinish, but sends the no-rescue-needed request; success removes the row,
	 * failure toasts the server or default message.
	 */
	private void submitCancel(final RescueDetail r, final int position) {
		RescueRequest rescueRequest = new RescueRequest();
		rescueRequest.rescueId = r.rescueId;
		RescueUnnecessaryTask task = new RescueUnnecessaryTask(activity, new TaskCallback<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean successful = false;
				String msg = activity.getString(R.string.default_toast);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						successful = true;
						rescues.remove(position);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							if (adapter.getCount() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
					}
				}
				if (!successful) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(rescueRequest);
		task.execute();
	}
}
