/*
 * Multi-select list of company labels that returns the chosen set to the calling activity.
 * initView first reads any earlier selection from the intent into selectedStates, then init loads
 * the labels with CompanyLabelTask and builds the adapter when the list is non-empty. Each row's
 * icon is chosen by whether its value is a key in selectedStates, and tapping a row toggles that
 * key and redraws the list. finishWithResult puts the map back under the same extra key it was
 * read from.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.SelectCompanyLabelTypeResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.CompanyLabelTask;

public class LabelSelectFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = LabelSelectFragment.class
			.getSimpleName();

	private Activity activity;

	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private ListView stateList;
	private ViewHolderAdapter<State> adapter;
	/**
	 * Keyed by State value, so two states with the same value count as one selection;
	 * readSelectedLabels replaces the whole map when the intent carries a non-empty selection.
	 */
	private Map<String, State> selectedStates = new HashMap<String, State>();

	@Override
	protected int getContentView() {
		return R.layout.fragment_state_select;
	}

	private void setListener() {
	}

	private void findViews(View view) {
		loadingView = (LinearLayout) view.findViewById(R.id.loading_ll);
		emptyView = (LinearLayout) view.findViewById(R.id.empty_ll);
		stateList = (ListView) view.findViewById(R.id.state);
	}

	private void init() {
		CompanyLabelTask task = new CompanyLabelTask(activity,
				new TaskListener<ResponseResult<List<State>>>() {
					@Override
					public void onPreExecute() {
						// While the request runs, the loading view is shown and the empty view
						// hidden.
						loadingView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<List<State>> result) {
						loadingView.setVisibility(View.GONE);
						String msg = activity
								.getString(R.string.operation_fail);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								if (result.resultObject != null
										&& result.resultObject.size() > 0) {
									setupAdapter(result.resultObject);
								} else {
									// An empty but successful result shows the empty view with no
									// toast; only failures also toast the message.
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						}
						if (!success) {
							emptyView.setVisibility(View.VISIBLE);
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.execute();
	}

	private void setupAdapter(List<State> states) {
		adapter = new ViewHolderAdapter<State>(activity, states,
				R.layout.item_state_select) {
			@Override
			public void convert(ViewHolder holder, final State state, int position) {
				LinearLayout root = (LinearLayout) holder
						.findView(com.netease.nim.uikit.R.id.ll_root);
				ImageView icon = (ImageView) holder.findView(R.id.icon);
				TextView title = (TextView) holder.findView(R.id.title);
				title.setText(state.getDesc());
				// The icon is picked on every bind, so notifyDataSetChanged after a toggle reruns
				// this and updates the check mark.
				if (selectedStates != null
						&& selectedStates.containsKey(state.getValue())) {
					icon.setImageResource(R.drawable.confirm_btn);
				} else {
					icon.setImageResource(R.drawable.confirm_btn_b);
				}
				// tapping a row toggles its selection
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedStates.containsKey(state.getValue())) {
							deselectState(state.getValue());
						} else {
							selectState(state.getValue(), state);
						}
					}
				});
			}
		};
		stateList.setAdapter(adapter);
	}

	private void readSelectedLabels() {
		// The extra's selectCompanyLabel map must be non-null whenever the extra itself is
		// present, since its size is read here.
		SelectCompanyLabelTypeResult selectCompanyLabelTypeResult = (SelectCompanyLabelTypeResult) activity
				.getIntent().getSerializableExtra(
						"SelectCompanyLabelTypeResult");
		if (selectCompanyLabelTypeResult != null
				&& selectCompanyLabelTypeResult.selectCompanyLabel.size() > 0) {
			// From here on, taps add to and remove from this map.
			selectedStates = selectCompanyLabelTypeResult.selectCompanyLabel;
		}
	}

	private void selectState(String value, State state) {
		// The guard leaves an existing entry untouched; the list is redrawn either way once an
		// adapter exists.
		if (!selectedStates.containsKey(value)) {
			selectedStates.put(value, state);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void deselectState(String value) {
		if (selectedStates.containsKey(value)) {
			selectedStates.remove(value);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		// The earlier selection is read before the load starts, so the first bind already shows
		// those rows as checked.
		readSelectedLabels();
		init();
	}

	/**
	 * Returns the whole map, including entries carried in from the intent whose labels the server
	 * did not return, with RESULT_OK.
	 */
	public void finishWithResult() {
		SelectCompanyLabelTypeResult selectCompanyLabelTypeResult = new SelectCompanyLabelTypeResult();
		selectCompanyLabelTypeResult.selectCompanyLabel = selectedStates;
		Intent data = new Intent();
		data.putExtra("SelectCompanyLabelTypeResult",
				selectCompanyLabelTypeResult);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	@Override
	public void onClick(View v) {
	}
}
