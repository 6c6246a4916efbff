/*
 * Shows a paged, searchable list of cloud tags from which the user picks one, and returns the
 * chosen bean to the caller. onCreate reads the preselected tag id and calls refresh, which resets
 * paging and runs loadTags; each successful page of up to 20 rows is appended through showTags and
 * advances pageIndex. Pulling at the list end loads the next page, while a search text change or
 * clear cancels a running task and restarts from page 0. Selection is held as selectedTagId, and
 * selectedTag is set when the matching row is bound; confirm returns that bean.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.jalvonex.supercarstore.model.BasePagingResult;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.CouldTagAliasBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.ListCloudTagRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ListCloudTagTask;

import app.util3.CharSequenceUtils;
import app.util3.ListUtils;

/**
 * 商品标签选择
 *
 */
public class FilterGoodsTagAct extends BaseRightSlideWindowAct implements View.OnClickListener {

	private Activity activity;
	private ClearEditTextForSearch searchEdit;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private LinearLayout listLayout;

	private PullToRefreshListView listView;
	private ViewHolderAdapter<CloudTagBean> tagAdapter;
	private CloudTagBean selectedTag;
	private String selectedTagId;
	/**
	 * Count of pages loaded for the current search; it rises only after a page with rows arrives
	 * and resetPaging sets it back to 0.
	 */
	private int pageIndex = 0;
	private ListCloudTagTask listTask;

	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			// A load for the old search text may still be running; it is cancelled and isLoading
			// cleared here directly before refresh starts page 0 with the current text.
			if (isLoading) {
				listTask.cancel(true);
				isLoading = false;
			}
			refresh();
		}
	};

	private ClearEditTextForSearch.OnSearchTextChangedListener searchListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void afterTextChanged(Editable s) {
			if (isLoading) {
				listTask.cancel(true);
				isLoading = false;
			}
			refresh();
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-ups while a page is in flight are dropped rather than queued.
			if (isLoading) {
				return;
			} else {
				loadTags();
			}
		}
	};

	private void setListeners() {
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(searchListener);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		findViewById(R.id.bt_clear).setOnClickListener(this);
		findViewById(R.id.bt_confirm).setOnClickListener(this);
	}

	private void findViews() {
		searchEdit = (ClearEditTextForSearch) findViewById(R.id.search_edit);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) this.findViewById(R.id.empty_layout);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		listView = (PullToRefreshListView) findViewById(R.id.lv_company);
	}

	private void initData() {
		selectedTagId = activity.getIntent().getStringExtra("param_tag_id");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.filter_goods_tag_act);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		setListeners();
		initData();
		refresh();
	}

	/**
	 * Appends to the existing adapter when there is one; otherwise, as after resetPaging, it
	 * builds a new adapter on this first page, sets it on the list and attaches the item click
	 * handler.
	 */
	private void showTags(List<CloudTagBean> newTags) {
		if (tagAdapter != null) {
			tagAdapter.addItems(newTags);
		} else {
			tagAdapter = new ViewHolderAdapter<CloudTagBean>(activity, newTags,
					R.layout.cloud_tag_item) {

				@Override
				public void convert(ViewHolder h, final CloudTagBean tag, int position) {
					TextView titleText = (TextView) h.findView(R.id.tag_name);
					TextView alias = (TextView) h.findView(R.id.tag_alias);
					ImageView selected = (ImageView) h.findView(R.id.select);
					// 判断是否被选中
					if (CharSequenceUtils.isContentEqual(selectedTagId, tag.getTagId())) {
						selectedTag = tag;
						selected.setVisibility(View.VISIBLE);
					} else {
						selected.setVisibility(View.GONE);
					}
					titleText.setText(tag.getTagName());
					List<CouldTagAliasBean> couldTagAliasBeans = tag.getCloudTagAlias();
					if (!ListUtils.isEmpty(couldTagAliasBeans)) {
						alias.setVisibility(View.VISIBLE);
						StringBuilder builder = new StringBuilder();
						// Aliases are joined with a trailing space each, e.g. "a b "; a tag
						// without aliases uses INVISIBLE, so the alias view keeps its layout
						// space.
						for (CouldTagAliasBean bean : couldTagAliasBeans) {
							builder.append(bean.getTagAliasName()).append(" ");
						}
						alias.setText(builder);
					} else {
						alias.setVisibility(View.INVISIBLE);
					}
				}
			};
			listView.setAdapter(tagAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Click positions run one ahead of the adapter's indices here, so position 1
					// maps to item 0; only the id is stored, and the redraw rebinds rows so
					// selectedTag follows.
					selectedTagId = tagAdapter.getItem(position - 1).getTagId();
					tagAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public float getWidthRatio() {
		return 0.8f;
	}

	/**
	 * True from a task's onPreExecute until its onPostExecute, and also cleared when a search
	 * change cancels the task; the search listeners read it to decide whether to cancel, and the
	 * pull-up listener to skip overlapping loads.
	 */
	private boolean isLoading;

	private void refresh() {
		resetPaging();
		loadTags();
	}

	private void loadTags() {
		ListCloudTagRequest request = new ListCloudTagRequest();
		// The offset is 20 rows per page, matching the max of 20, so pageIndex 2 asks for rows 40
		// through 59.
		request.setStart(pageIndex * 10 * 2);
		request.setMax(20);
		String tagName = searchEdit.getSearchText();
		if (!TextUtils.isEmpty(tagName)) {
			request.setTagName(tagName);
		}
		listTask = new ListCloudTagTask(activity,
				new TaskListener<ResponseResult<BasePagingResult<CloudTagBean>>>() {

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPreExecute() {
						// Only the first page shows the full loading layout; later pages keep the
						// current rows on screen while loading.
						if (pageIndex == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						emptyLayout.setVisibility(View.GONE);
						isLoading = true;
					}

					@Override
					public void onPostExecute(ResponseResult<BasePagingResult<CloudTagBean>> result) {
						loadingLayout.setVisibility(View.GONE);
						listView.onRefreshComplete();
						isLoading = false;
						String errorMessage = activity.getString(R.string.net_work_error);
						boolean requestSuccess = false;
						if (result != null) {
							errorMessage = result.msg;
							if (result.success) {
								requestSuccess = true;
								String total = result.resultObject != null ? result.resultObject
										.getTotal() : "0";
								if (result.resultObject != null
										&& !ListUtils.isEmpty(result.resultObject.getRows())) {
									listLayout.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									pageIndex++;
									showTags(result.resultObject.getRows());
								} else {
									// An empty page ends paging with a short notice when rows are
									// already shown, and they stay; otherwise the list is
									// treated as having nothing to show.
									if (tagAdapter != null
											&& tagAdapter.getCount() > 0) {
										Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT)
												.show();
									} else {
										listLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						// On a failed later page the rows already shown stay visible and only the
						// toast appears; on page 0 the empty layout replaces the list.
						if (!requestSuccess) {
							if (pageIndex == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								listLayout.setVisibility(View.GONE);
							}
							Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
		listTask.setRequest(request);
		listTask.execute();
	}

	/**
	 * Dropping the adapter makes the next successful page create a fresh one in showTags instead
	 * of appending to the previous search's rows.
	 */
	private void resetPaging() {
		pageIndex = 0;
		tagAdapter = null;
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the id and the bean are dropped, so confirm right after returns a null extra.
		case R.id.bt_clear:
			selectedTag = null;
			selectedTagId = null;
			if (tagAdapter != null) {
				tagAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.bt_confirm:
			Intent intent = new Intent();
			intent.putExtra("param_tag_bean", selectedTag);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		}
	}
}
