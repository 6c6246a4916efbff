/*
 * Shows a searchable, paged list of cars and returns the picked car to the caller. Each search
 * starts at page 0 and asks CarListTask for 10 rows at a time by the search text, and pulling at
 * the list end loads the next page, which is appended to the adapter. Text changes and the clear
 * action cancel a running load and restart the search, re-reading the preselected car from the
 * intent extra "CarItem". The shared fields page, loading, adapter, selectedCar and selectedIndex
 * tie these steps together, and confirm sends selectedCar back under "CarItem" with RESULT_OK.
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
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import app.task2.CarListTask;

public class SelectCarNumberAct extends BaseRightSlideWindowAct implements View.OnClickListener {
	public static final String TAG = SelectCarNumberAct.class.getSimpleName();
	private Activity activity;
	// 搜索
	private ClearEditTextForSearch searchEdit;
	// 列表
	private PullToRefreshListView listView;
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	private Button clearButton;
	private Button confirmButton;
	
	/**
	 * Kept so a search change can cancel the load that is still running.
	 */
	private CarListTask loadTask;
	private ViewHolderAdapter<CarItem> adapter;
	
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignores a pull while a page is loading, so the same page is not requested twice.
			if(loading) {
				return;
			}
			loadPage();
		}
	};

	/**
	 * Set true in onPreExecute and false in onPostExecute or when a search change cancels the
	 * running task.
	 */
	private boolean loading = false;

	// 搜索
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onTextChanged(Editable s) {
			if (loading) {
				// Cancels the running load and clears the flag at once, so the new search is not
				// blocked.
				loadTask.cancel(true);
				loading = false;
			}
			onSearchChanged();
		}
	};
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			if (loading) {
				loadTask.cancel(true);
				loading = false;
			}
			resetSearch();
		}
	};
	/**
	 * Number of pages loaded for the current search; it becomes the request offset, e.g. page 2
	 * gives start 20.
	 */
	private int page = 0;
	/**
	 * selectedCar is the item kept across searches; selectedIndex is its position in the current
	 * adapter, with -1 for none.
	 */
	private CarItem selectedCar;
	private int selectedIndex = -1;

	private void findViews() {
		searchEdit = (ClearEditTextForSearch) findViewById(R.id.edt_search);
		listView = (PullToRefreshListView) findViewById(R.id.lv_content);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		
		clearButton = (Button) findViewById(R.id.btn_clear);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
	}

	private void bindListeners() {
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(searchTextListener);
		// Only a pull at the bottom fires refreshListener, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		
		emptyLayout.setOnClickListener(this);
		
		clearButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_car_number);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		bindListeners();
		resetSearch();
	}
	
	private void updateList(List<CarItem> carItems) {
		// Later pages are appended; the first page of a search creates the adapter and attaches it
		// to the list.
		if (adapter != null) {
			adapter.addItems(carItems);
		} else {
			adapter = new ViewHolderAdapter<CarItem>(activity, carItems, R.layout.listview_items_car_choose_client_right) {
				@Override
				public void convert(ViewHolder helper, CarItem item, int position) {
					LinearLayout content = (LinearLayout)helper.findView(R.id.ll_item_content);
					TextView carNumberText = (TextView) helper.findView(R.id.txt_car_number);
					TextView carTypeText = (TextView) helper.findView(R.id.txt_car_type);
					TextView clientNameText = (TextView) helper.findView(R.id.txt_car_owner_name);
					ImageView grade = (ImageView) helper.findView(R.id.img_grade);
					ImageView selectedIcon = (ImageView) helper.findView(R.id.img_selected);
					content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap stores only the position; selectedCar is updated when convert
							// binds that row during the redraw.
							selectedIndex = position;
							adapter.notifyDataSetChanged();
						}
					});
					if(selectedIndex == position) {
						selectedCar = item;
						selectedIcon.setVisibility(View.VISIBLE);
					} else {
						selectedIcon.setVisibility(View.INVISIBLE);
					}
					carNumberText.setText(item.carNumber);
					// Prefers modelDetail.description, then type; the text is cleared otherwise
					// because row views are reused.
					if (item.modelDetail != null) {
						carTypeText.setText(item.modelDetail.description);
					} else {
						if (!TextUtils.isEmpty(item.type)) {
							carTypeText.setText(item.type);
						} else {
							carTypeText.setText("");
						}
					}
					clientNameText.setText(item.clientName);
					if (item.clientLevelOption != null) {
						grade.setVisibility(View.VISIBLE);
						State state = item.clientLevelOption;
						if ("0".equals(state.getValue())) {
							grade.setImageResource(R.drawable.low_mark);
						} else if ("1".equals(state.getValue())) {
							grade.setImageResource(R.drawable.middle_mark);
						} else if ("2".equals(state.getValue())) {
							grade.setImageResource(R.drawable.high_mark);
						}
					} else {
						grade.setVisibility(View.GONE);
					}
				}
			};
			listView.setAdapter(adapter);
		}
		refreshSelection();
	}
	
	/**
	 * After rows change, finds the selected car again by carId, because positions shift between
	 * searches. If no row matches, no row is selected.
	 */
	private void refreshSelection() {
		// Example: a car at index 3 in the old rows that comes back at index 0 after a new search
		// ends with selectedIndex 0.
		selectedIndex = -1;
		if(selectedCar != null && adapter != null) {
			for(int i=0; i<adapter.getCount(); i++) {
				if(adapter.getItem(i).carId.equals(selectedCar.carId)) {
					selectedIndex = i;
					break;
				}
			}
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadPage() {
		QueryByKeyRequest request = new QueryByKeyRequest();
		// Pages hold 10 rows; start skips the pages already loaded for this search.
		request.key = searchEdit.getSearchText();
		request.start = page * 10;
		request.max = 10;
		loadTask = new CarListTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

			@Override
			public void onPreExecute() {
				// The full loading layout shows only for the first page; later pages rely on the
				// pull indicator.
				if (page == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				emptyLayout.setVisibility(View.GONE);
				loading = true;
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<CarListItem> result) {
				// Loading state is cleared before the result is checked, so a failed load still
				// lets the next pull run.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;
				boolean isSuccess = false;
				String errorInfo = activity.getString(R.string.service_error);
				if (result != null) {
					errorInfo = result.msg;
					if (result.success) {
						isSuccess = true;
						// The page advances on any success, even an empty one, e.g. an empty page
						// 3 makes the next pull ask for start 40.
						page++;
						String total = result.resultObject.total;
						if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							List<CarItem> carItems = result.resultObject.rows;
							updateList(carItems);
						} else {
							if (adapter != null) {
								// An empty page after earlier rows means the end, and the loaded
								// rows stay with "no more".
								if (adapter.getCount() > 0) {
									Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
								} else {
									listView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								}
							} else {
								listView.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				if (!isSuccess) {
					// A failure on the first page shows the empty layout; on later pages the
					// loaded rows stay and only the toast appears.
					if (page == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
					Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
				}
			}
		});
		loadTask.setRequest(request);
		loadTask.execute();
	}

	private void onSearchChanged() {
		// Any change to the text restarts the search from the first page.
		if (TextUtils.isEmpty(searchEdit.getSearchText().toString())) {
			resetSearch();
		} else {
			resetSearch();
		}
	}

	public void resetSearch() {
		searchEdit.getEditText().setHint("搜索车牌");
		// Each new search replaces the current pick with the car passed in through the intent.
		selectedCar = (CarItem) activity.getIntent().getSerializableExtra("CarItem");
		page = 0;
		// Dropping the adapter makes the next successful load build a fresh one instead of
		// appending to the old rows.
		adapter = null;
		loadPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			selectedIndex = -1;
			selectedCar = null;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_confirm:
			// RESULT_OK is returned even when no car is picked, in which case the extra holds
			// null.
			Intent data = new Intent();
			data.putExtra("CarItem", selectedCar);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public float getWidthRatio() {
		return 0.7f;
	}
}
