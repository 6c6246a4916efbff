/*
 * Lets the user pick one bill source type from a searchable, paged list and returns it to the
 * caller. resetList clears paging and the highlighted row, then calls loadSourceTypes, which
 * requests ten active types at a time filtered by the search text. setSourceTypes appends each
 * successful page and then finds the chosen type again by id. Editing the search box, clearing it,
 * or an EventBus message with action select_source_type each restart from page 0, while pulling up
 * at the end of the list fetches the next page. selectedIndex marks the highlighted row and
 * selectedSourceType holds the chosen object, and confirm returns the row at selectedIndex.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillListSourceTypeRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnClearListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnSearchTextChangedListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;
import com.jalvonex.supercarstore.view.PullToRefreshBase.OnRefreshListener2;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import app.task2.BillSourceTypeListTask;

public class SelectSourceTypeAct extends BaseRightSlideWindowAct implements
		View.OnClickListener {

	public static final String TAG = SelectSourceTypeAct.class.getSimpleName();
	private Activity activity;
	private ScsApplication app;

	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 添加来源类型
	 */
	private TextView addSourceTypeView;
	/**
	 * 输入框
	 */
	public ClearEditTextForSearch searchEditText;
	/**
	 * 列表
	 */
	private PullToRefreshListView listView;
	/**
	 * 列表加载中
	 */
	private LinearLayout loadingLayout;
	/**
	 * 列表为空
	 */
	private LinearLayout emptyLayout;
	/**
	 * 清除
	 */
	private Button clearButton;
	/**
	 * 确定
	 */
	private Button confirmButton;

	/**
	 * 选中的来源类型
	 */
	private SourceTypeInfo selectedSourceType;

	/**
	 * 当前页码，从0开始
	 */
	private int pageIndex = 0;
	/**
	 * 是否正在加载中
	 */
	private boolean isLoading = false;
	/**
	 * 列表加载Task
	 */
	private BillSourceTypeListTask loadTask;

	/**
	 * 适配器
	 */
	private ViewHolderAdapter<SourceTypeInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_source_type_act);
		super.onCreate(savedInstanceState);
		activity = SelectSourceTypeAct.this;
		app = (ScsApplication) getApplicationContext();
		// Registration is paired with the unregister in onDestroy, so reload events are delivered
		// only while the screen exists.
		EventBus.getDefault().register(activity);

		findViews();
		setListeners();
		initData();
		// initData runs first so the incoming type is known when the first page arrives and
		// updateSelection looks for it.
		resetList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			// Any load still held in loadTask is cancelled as the screen closes.
			loadTask.cancel(true);
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus
	 */
	@Subscribe
	public void onEventMainThread(EventMessage event) {
		if (event == null) {
			return;
		}
		String action = event.getAction();
		// Any other action is ignored.
		if ("select_source_type".equals(action)) {
			resetList();
		}
	}

	/**
	 * 设置来源类型并显示
	 * 
	 * @param sourceTypes 本次加载的来源类型
	 */
	private void setSourceTypes(List<SourceTypeInfo> sourceTypes) {
		// Later pages are appended to the existing adapter; only the first page after resetList,
		// when adapter is null, builds a new adapter and attaches it.
		if (adapter != null) {
			adapter.addItems(sourceTypes);
		} else {
			adapter = new ViewHolderAdapter<SourceTypeInfo>(activity,
					sourceTypes, R.layout.select_source_type_item) {
				@Override
				public void convert(ViewHolder viewHolder,
						final SourceTypeInfo item, final int position) {
					LinearLayout layout = (LinearLayout) viewHolder
							.findView(R.id.itemLayout);
					TextView nameView = (TextView) viewHolder
							.findView(R.id.nameView);
					ImageView icon = (ImageView) viewHolder.findView(R.id.icon);

					nameView.setText(item.name);
					// selectedIndex is read at bind time, so changing it and calling
					// notifyDataSetChanged moves the check mark to a single row.
					if (selectedIndex == position) {
						icon.setVisibility(View.VISIBLE);
					} else {
						icon.setVisibility(View.GONE);
					}

					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both the index and the object are kept: the index drives the row
							// marks and confirm, and the object lets updateSelection find the row
							// again after a reload.
							selectedIndex = position;
							selectedSourceType = item;
							notifyDataSetChanged();
						}
					});
				}
			};
			listView.setAdapter(adapter);
		}
		updateSelection();
	}

	/**
	 * 重置列表
	 */
	private void resetList() {
		// A pending load is cancelled before paging restarts, and dropping the adapter makes the
		// next page build a fresh one instead of appending.
		if (isLoading) {
			loadTask.cancel(true);
			isLoading = false;
		}
		adapter = null;
		pageIndex = 0;
		// selectedSourceType is kept, so updateSelection can highlight the same type again if it
		// reappears in the new results.
		selectedIndex = -1;
		loadSourceTypes();
	}

	private void updateSelection() {
		// With no chosen type, selectedIndex is left as it is and only the rows are redrawn.
		if (selectedSourceType != null) {
			if (adapter != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					SourceTypeInfo item = adapter.getItem(i);
					// Runs after every page. When the chosen type is found, selectedIndex is
					// reset to its position. billSourceTypeId must be non-null on each row.
					if (item.billSourceTypeId
							.equals(selectedSourceType.billSourceTypeId)) {
						selectedIndex = i;
						break;
					}
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载列表
	 */
	private void loadSourceTypes() {
		BillListSourceTypeRequest request = new BillListSourceTypeRequest();
		request.name = searchEditText.getEditText().getText().toString();
		request.isActive = true;
		// Pages hold ten rows, so for example pageIndex 2 asks for start 20 and max 10.
		request.start = pageIndex * 10;
		request.max = 10;
		loadTask = new BillSourceTypeListTask(activity,
				new TaskCallback<ResponseResult<CommonRowsResult<SourceTypeInfo>>>() {
					@Override
					public void onPreExecute() {
						// The full loading panel shows only for the first page; later pages do not
						// show it.
						if (pageIndex == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						emptyLayout.setVisibility(View.GONE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<SourceTypeInfo>> result) {
						loadingLayout.setVisibility(View.GONE);
						listView.onRefreshComplete();
						isLoading = false;

						String msg = activity.getString(R.string.exception_msg);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							success = result.success;
							if (success) {

								// pageIndex advances on every success, even for an empty page, so
								// a repeated pull-up past the end asks for a later offset.
								pageIndex = pageIndex + 1;
								String total = result.resultObject.total;
								// 显示值
								if (result.resultObject.rows != null
										&& result.resultObject.rows.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									setSourceTypes(result.resultObject.rows);
								} else {
									// An empty page while the adapter already holds total rows
									// means the end was reached, and here total must parse as an
									// integer. Otherwise, as with an empty first page after
									// resetList, the list is hidden and the empty panel shown.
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
							}
						}
						if (!success) {
							// pageIndex is unchanged on failure, so 0 here means the first page
							// failed and the empty panel is shown; a failed later page leaves the
							// loaded rows visible.
							if (pageIndex == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
							}
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		loadTask.setRequest(request);
		isLoading = true;
		loadTask.execute(new String[] {});
	}

	/**
	 * 搜索
	 */
	private void onSearchChanged() {
		String keyword = searchEditText.getText().toString();
		// Both branches restart from page 0; the text in the box becomes the name filter in
		// loadSourceTypes.
		if (TextUtils.isEmpty(keyword)) {
			resetList();
		} else {
			resetList();
		}
	}

	/**
	 * 搜索内容文本变化监听器
	 */
	private OnSearchTextChangedListener textWatcher = new OnSearchTextChangedListener() {
		@Override
		public void onTextChanged(Editable s) {
			if (isLoading) {
				loadTask.cancel(true);
				isLoading = false;
			}
			onSearchChanged();
		}
	};

	/**
	 * 搜索内容文本清除监听器
	 */
	private OnClearListener clearListener = new OnClearListener() {
		@Override
		public void onClear() {
			resetList();
		}
	};

	/**
	 * 列表上拉加载监听器
	 */
	private OnRefreshListener2<ListView> onRefreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignored while a load is in flight, so the same page is not requested twice.
			if (isLoading) {
				return;
			}
			loadSourceTypes();
		}

	};

	/**
	 * 设置监听器
	 * 
	 */
	private void setListeners() {
		searchEditText.setOnClearListener(clearListener);
		searchEditText.setOnSearchTextChangedListener(textWatcher);
		// Only pull-from-end is enabled, so the list pages forward but has no pull-down refresh.
		listView.setMode(Mode.PULL_FROM_END);
		listView.setOnRefreshListener(onRefreshListener);

		clearButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		addSourceTypeView.setOnClickListener(this);
	}

	/**
	 * 查找视图
	 * 
	 */
	private void findViews() {
		titleView = (TextView) findViewById(R.id.titleTextView);
		addSourceTypeView = (TextView) findViewById(R.id.addSourceTypeView);
		searchEditText = (ClearEditTextForSearch) findViewById(R.id.searchEditText);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		clearButton = (Button) findViewById(R.id.clearButton);
		confirmButton = (Button) findViewById(R.id.confirmButton);
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		selectedSourceType = (SourceTypeInfo) activity.getIntent()
				.getSerializableExtra("SourceTypeInfo");
	}

	/**
	 * 选中的索引
	 */
	private int selectedIndex = -1;

	@Override
	public float getWidthRatio() {
		return 0.7f;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmButton:
			SourceTypeInfo sourceType = null;
			if (adapter != null) {
				// An index of -1 or one outside the loaded rows sends a null type back to the
				// caller.
				if (selectedIndex > -1 && selectedIndex < adapter.getCount()) {
					// 获取选中的来源类型
					sourceType = adapter.getItem(selectedIndex);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("SourceTypeInfo", sourceType);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.clearButton:
			// Clear resets both the index and the chosen type, then sets an OK result carrying no
			// type without finishing the screen.
			selectedIndex = -1;
			selectedSourceType = null;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			intent = new Intent();
			activity.setResult(Activity.RESULT_OK, intent);
			break;
		case R.id.addSourceTypeView:
			// Opens the source-type editor with a null type; when it sends a select_source_type
			// event, the list reloads through onEventMainThread.
			ActivityNavigator.openEditSourceType(activity, null);
			break;
		default:
			break;
		}
	}

}
