/*
 * Inflates a pull-to-refresh list layout and binds its list view. initView stores the host
 * activity, looks up the list, then calls setListener and init in that order.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

/**
 * {@link PullToRefreshListView}
 *
 */
public class ExpenditureAnalysisDetailFragment extends BaseProgressFragment implements View.OnClickListener
{
	public static final String TAG = ExpenditureAnalysisDetailFragment.class.getSimpleName();

	private Activity activity;

	private PullToRefreshListView listView;

	// ========================Override methods begin============================
	@Override
	protected int getContentView()
	{
		return R.layout.fragment_pull_refresh_listview2;
	}

	// ========================Override methods end============================

	// ========================init methods begin============================
	private void findViews(View fragmentView)
	{
		// The cast assumes the view with id listview in this layout is a PullToRefreshListView;
		// any other view type there throws ClassCastException.
		listView = (PullToRefreshListView) fragmentView.findViewById(R.id.listview);
	}

	private void init()
	{
	}
	// ========================init methods end============================

	@Override
	protected void initView(View fragmentView)
	{
		// The activity is stored before the other setup steps so any of them can use it.
		activity = getActivity();
		findViews(fragmentView);
		setListener();
		init();
	}

	private void setListener()
	{
	}

	@Override
	public void onClick(View view)
	{
	}

}
