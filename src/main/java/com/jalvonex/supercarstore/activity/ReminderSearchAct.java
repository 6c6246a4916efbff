/*
 * Searches reminders by keyword and shows the matches as a paged list that grows when the user
 * pulls at its bottom. Each keyword change or clear cancels any running request and calls
 * reload(), which resets pageIndex and drops the adapter. fetchPage() then asks for ten rows
 * starting at pageIndex * 10 through a RemindingSearchTask, whose callback either appends rows
 * through showRows() or shows the empty layout. The loading flag, the task field and pageIndex are
 * shared by all these callbacks, and pageIndex advances only after a successful response. The
 * state extra read at creation goes into every request and picks which time each row shows.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.RemindingDetail;
import com.jalvonex.supercarstore.model.RemindingSearchRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.RemindingSearchTask;

import app.util3.SoftKeyboardUtils;

import java.util.List;

public class ReminderSearchAct extends Activity implements View.OnClickListener {
	public static final String TAG = ReminderSearchAct.class.getSimpleName();
	/**
	 * Set to this in onCreate; the listeners and tasks use it as their context.
	 */
	private Activity activity;
	private ClearEditTextForSearch searchEdit;
	private TextView cancelButton;
	private PullToRefreshListView listView;
	/**
	 * Null until the first non-empty page arrives and again after every reload(); showRows()
	 * builds it when it is missing.
	 */
	private ViewHolderAdapter<RemindingDetail> adapter;
	/**
	 * Zero-based number of the next page to request; it rises by one on each successful response.
	 */
	private int pageIndex = 0;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			// List positions run one ahead of adapter rows, so a click at position 1 reads row 0.
			RemindingDetail item = adapter.getItem(position - 1);
			if (item == null) {
				return;
			}
			ActivityNavigator.openRemindingDetail(ReminderSearchAct.this.activity, item.remindingId);
			// The row is marked read in memory and the adapter refreshed, so its view is bound
			// again with the new flag.
			item.isRead = true;
			adapter.notifyDataSetChanged();
		}
		
	};
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull during a running request is dropped, so the same start is not requested twice
			// before pageIndex moves on.
			if (loading) {
				return;
			}
			fetchPage();
		}
		
	};
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	/**
	 * Set just before a task runs; cleared in its callback, or when a keyword change or clear
	 * cancels it.
	 */
	private boolean loading = false;
	/**
	 * Always the most recently started task, which is the one the text and clear listeners cancel.
	 */
	private RemindingSearchTask task;
	private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

		@Override
		public void onTextChanged(Editable editable) {
			if (loading) {
				// 取消操作
				task.cancel(true);
				loading = false;
			}
			onKeywordChanged();
		}
		
	};
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			// As for a new keyword, the running request is cancelled so its rows do not start
			// the list that the cleared search loads.
			if (loading) {
				task.cancel(true);
				loading = false;
			}
			reload();
		}
		
	};
	/**
	 * Read once from the intent; "1" switches rows to closing times, and the value is also sent
	 * with every request.
	 */
	private String state;

	private void findViews() {
		this.searchEdit = (ClearEditTextForSearch) this.findViewById(R.id.et_reminding_search);
		this.cancelButton = (TextView) this.findViewById(R.id.tv_right);
		this.listView = (PullToRefreshListView) this.findViewById(R.id.listview);
		this.emptyLayout = (LinearLayout) this.findViewById(R.id.layout_empty);
		this.loadingLayout = (LinearLayout) this.findViewById(R.id.layout_loading);
	}

	private void bindListeners() {
		this.cancelButton.setOnClickListener(this);
		this.searchEdit.setOnClearListener(clearListener);
		this.searchEdit.setOnSearchTextChangedListener(textWatcher);
		// Only pulls at the bottom of the list fire refreshListener, and each one loads the next
		// page.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.listView.setOnRefreshListener(this.refreshListener);
		this.listView.setOnItemClickListener(this.itemClickListener);
		searchEdit.getEditText().setHint("请输入车牌、姓名、手机号");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_right:
				SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(), activity);
				finish();
				break;
		}
	}

	/**
	 * Views are found before listeners are bound, and the state is read before anything can fetch.
	 * No search starts here; the first request waits for a keyword change or a clear.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_reminding);
		this.activity = this;
		this.findViews();
		this.bindListeners();
		this.readIntentState();
		SoftKeyboardUtils.showKeyboard(searchEdit.getEditText(), activity);
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

	private void readIntentState() {
		state = this.activity.getIntent().getStringExtra("state");
	}

	private void reload() {
		// With the index at zero and no adapter, the next response shows the loading layout and
		// showRows() builds a new list instead of appending.
		pageIndex = 0;
		adapter = null;
		fetchPage();
	}

	private void fetchPage() {
		RemindingSearchRequest request = new RemindingSearchRequest();
		request.keyword = searchEdit.getKeyword();
		// Ten rows per page: pageIndex 2 asks for rows from start 20 with max 10.
		request.start = pageIndex * 10;
		request.max = 10;
		request.state = state;
		// The new task replaces the field before it runs, so a later cancel reaches this one.
		task = new RemindingSearchTask(activity, new TaskListener<ResponseResult<CommonRowsResult<RemindingDetail>>>() {

			@Override
			public void onPreExecute() {
				// Only the first page shows the full loading layout; later pages leave it hidden.
				if (pageIndex == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				emptyLayout.setVisibility(View.GONE);
			}

			@Override
			public void onPostExecute(
					ResponseResult<CommonRowsResult<RemindingDetail>> responseResult) {
				loadingLayout.setVisibility(View.GONE);
				// The list's refresh state ends and loading is cleared before the result is
				// judged, so a failed page can be pulled again.
				listView.onRefreshComplete();
				loading = false;
				boolean isOk = false;
				String msg = activity.getString(R.string.default_message);
				if (responseResult != null) {
					// A non-null response replaces the default message even when it failed, so the
					// toast shows its own text.
					msg = responseResult.msg;
					if (responseResult.success) {
						isOk = true;
						// Counted before the rows are checked, so an empty final page still moves
						// the index on.
						pageIndex++;
						CommonRowsResult<RemindingDetail> result = responseResult.resultObject;
						String total = result.total;
						
						if (result.rows != null && result.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            showRows(result.rows);
                        } else {
                            // An empty page means the end of the list when the adapter already
                            // holds rows, and the current rows stay. Otherwise the empty
                            // layout replaces the list.
                            if (adapter != null && adapter.getCount() > 0) {
                                //没有更多数据
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
					}

				}
				// 失败
				if (!isOk) {
					// pageIndex is still zero only when no page has succeeded, so that failure
					// shows the empty layout; a failed later page keeps the rows on screen and
					// only shows the toast.
					if (pageIndex == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... progress) {
			}
		});
		// loading is set before execute(), so a pull that arrives while the task starts is already
		// ignored.
		task.setRemindingSearchRequest(request);
		loading = true;
		task.execute();
	}

	/**
	 * The first page builds the adapter and sets it on the list; later pages are appended to it.
	 * reload() drops the adapter, so the next first page starts a fresh list.
	 */
	private void showRows(List<RemindingDetail> rows) {
		if (adapter != null) {
			adapter.addItems(rows);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ViewHolderAdapter<RemindingDetail>(activity, rows, R.layout.item_reminder) {
				@Override
				public void convert(ViewHolder holder, RemindingDetail item, int position) {
					TextView typeText = (TextView) holder.findView(R.id.typeText);
					TextView timeText = (TextView) holder.findView(R.id.timeText);
					TextView numberText = (TextView) holder.findView(R.id.numberText);
					TextView clientNameText = (TextView) holder.findView(R.id.clientNameText);
					// A type option whose value is "5" shows the item's own title; any other
					// option shows its description.
					if (item.typeOption != null) {
						typeText.setText("5".equals(item.typeOption.getValue()) ? item.title : item.typeOption.getDesc());
					} else {
						typeText.setText("");
					}
					// A closed search shows the day it was closed, a booked one the day it is booked for.
					String time = "1".equals(state) ? item.closeTime : item.bookingTime;
					if (!TextUtils.isEmpty(time)) {
						// Only the text before the first space is kept, so a value with a date
						// part and a time part shows just the date, followed by a label chosen by
						// the same state test.
						timeText.setText(time.split(" ")[0] + ("1".equals(state) ? " 关闭" : " 预约"));
					} else {
						timeText.setText("");
					}
					// A row with no car, or with an empty plate, shows a fixed placeholder text.
					if (item.car != null && !TextUtils.isEmpty(item.car.carNumber)) {
						numberText.setText(item.car.carNumber);
					} else {
						numberText.setText("无关联车辆");
					}
					if (item.car != null && item.car.client != null) {
						clientNameText.setText(item.car.client.clientName);
					} else {
						clientNameText.setText("");
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}

	private void onKeywordChanged() {
		// Every change, whether the keyword is empty or not, restarts the search from page 0
		// through reload().
		if (TextUtils.isEmpty(searchEdit.getKeyword().toString())) {
			reload();
		} else {
			reload();
		}
	}

}
