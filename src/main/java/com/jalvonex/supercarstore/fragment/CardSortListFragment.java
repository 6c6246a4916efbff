/*
 * Loads up to 1000 member card sorts from the server once the host activity exists, shows each one
 * as a text row, and opens the detail of the tapped row. The cardSorts list is the shared state:
 * onPostExecute refills it and builds the adapter rows from it in the same order, so a row
 * position in onListItemClick indexes the matching card sort. Each call to init() starts a new
 * task.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.MemberListCardSortRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.task2.ListMemberCardSortTask;

/**
 * The store's member card sorts (卡种设置); a tap opens the card sort's detail. init() reloads the
 * whole list, as the host does after a card sort was edited.
 */
public class CardSortListFragment extends ListFragment {
	/**
	 * Page size of the single request; only rows 0 to 999 are fetched, with no further paging.
	 */
	private static final int MAX_ROWS = 1000;
	/**
	 * Backs the shown rows position for position and is replaced only on a successful response.
	 */
	private final List<MemberCardSortDetail> cardSorts = new ArrayList<MemberCardSortDetail>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("暂无卡种");
		// Called here because init needs getActivity(), which is set by this point.
		init();
	}

	public void init() {
		final Activity activity = getActivity();
		// Before attach or after detach there is no context for the task or its toasts, so nothing
		// is loaded.
		if (activity == null) {
			return;
		}
		MemberListCardSortRequest request = new MemberListCardSortRequest();
		request.start = 0;
		request.max = MAX_ROWS;
		ListMemberCardSortTask task = new ListMemberCardSortTask(activity,
				new TaskListener<ResponseResult<CommonRowsResult<MemberCardSortDetail>>>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<CommonRowsResult<MemberCardSortDetail>> result) {
						// The response can arrive after the fragment was removed, and is then
						// dropped.
						if (!isAdded()) {
							return;
						}
						// On failure the old rows stay; a null result shows the generic request
						// error, otherwise the server's msg.
						if (result == null || !result.success) {
							Toast.makeText(activity, result == null ? activity.getString(R.string.error_request) : result.msg,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Cleared only here, so a failed reload keeps the old rows and their click
						// targets matching.
						cardSorts.clear();
						// Missing rows leave the list empty, which shows the empty text set in
						// onActivityCreated.
						if (result.resultObject != null && result.resultObject.rows != null) {
							cardSorts.addAll(result.resultObject.rows);
						}
						List<String> rows = new ArrayList<String>();
						for (MemberCardSortDetail cardSort : cardSorts) {
							// Example: cardName "Gold" with sellPrice "300" gives "Gold    ￥300";
							// an empty or null price shows just the name.
							rows.add(TextUtils.isEmpty(cardSort.sellPrice) ? cardSort.cardName
									: cardSort.cardName + "    ￥" + cardSort.sellPrice);
						}
						setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
					}
				});
		task.setRequest(request);
		task.execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position is the row index, which matches cardSorts because the rows were built from it
		// in order.
		ActivityNavigator.openMemberCardSortDetail(getActivity(), cardSorts.get(position).cardSortId);
	}
}
