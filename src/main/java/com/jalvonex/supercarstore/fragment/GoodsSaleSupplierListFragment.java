/*
 * Shows a supplier list with a filter row that opens a state popup. initView finds the views,
 * wires the filter click and calls init, which rebuilds the three filter options with the first
 * one current and fills the list. Picking an option updates selectedState and the label, then
 * rebuilds the list. loadSuppliers makes three entries with fixed field values that do not depend
 * on selectedState.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.GoodsSaleSupplier;
import com.jalvonex.supercarstore.model.State;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.scan.StatePopup;

import java.util.ArrayList;
import java.util.List;

public class GoodsSaleSupplierListFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = GoodsSaleSupplierListFragment.class
			.getSimpleName();

	private Activity activity;
	private LinearLayout topLayout;
	private LinearLayout emptyLayout;
	private LinearLayout filterLayout;// 点击弹出StatePopup窗口
	private TextView filterText;// 显示当前筛选条件
	private ListView listView;

	private List<State> stateOptions = new ArrayList<State>();
	private State selectedState;// 当前筛选条件
	private ViewHolderAdapter<GoodsSaleSupplier> adapter;

	@Override
	protected int getContentView() {
		return R.layout.fragment_supplier_list_3;
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();

		findViews(rootView);
		setListener();
		// get intent
		init();
	}

	private void findViews(View rootView) {
		topLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_progress_layout);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		filterLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_select_layout);
		filterText = (TextView) rootView.findViewById(R.id.tv_select_info);
		listView = (ListView) rootView.findViewById(R.id.lv);
	}

	/**
	 * Each call builds a new list and a new adapter, which replaces the one on the ListView.
	 */
	private void loadSuppliers() {
		List<GoodsSaleSupplier> dataList = new ArrayList<GoodsSaleSupplier>();
		for (int i = 0; i < 3; i++) {
			GoodsSaleSupplier supplier = new GoodsSaleSupplier();
			supplier.name = "就是电视剧的速度快";
			supplier.meter = "88";
			supplier.address = "广州市天河区护手霜";
			supplier.price = "120";
			dataList.add(supplier);
		}
		adapter = new ViewHolderAdapter<GoodsSaleSupplier>(activity, dataList,
				R.layout.item_supplier_3) {
			@Override
			public void convert(ViewHolder holder,
					final GoodsSaleSupplier supplier, int pos) {
				ImageView ivHeader = (ImageView) holder.getView(R.id.iv_head);
				TextView nameText = (TextView) holder.getView(R.id.tv_supplier_item_name);
				TextView addressText = (TextView) holder
						.getView(R.id.tv_supplier_item_address);
				TextView distanceText = (TextView) holder
						.getView(R.id.tv_supplier_item_distance);
				TextView priceText = (TextView) holder.getView(R.id.tv_supplier_item_price);
				nameText.setText(supplier.name);
				addressText.setText(supplier.address);
				// Distance is the raw meter string wrapped in text; for example "88" shows as
				// 距离：88KM. Price is shown as given.
				distanceText.setText("距离：" + supplier.meter + "KM");
				priceText.setText(supplier.price);
			}
		};
		listView.setAdapter(adapter);
	}

	private void initStateOptions() {
		State state0 = new State();
		state0.desc = "全部";
		state0.value = "0";
		stateOptions.add(state0);
		// The first option becomes the current filter every time this runs.
		selectedState = state0;

		State state1 = new State();
		state1.desc = "买过";
		state1.value = "1";
		stateOptions.add(state1);

		State state2 = new State();
		state2.desc = "认证";
		state2.value = "2";
		stateOptions.add(state2);
	}

	private void init() {
		// Clearing first keeps a repeated init from doubling the options to six.
		stateOptions.clear();
		initStateOptions();
		loadSuppliers();
	}

	private void setListener() {
		filterLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The popup is anchored to the filter row and given the current state, the option list and
		// a callback.
		if (id == R.id.ll_select_layout) {
			// 供应商状态筛选
			StatePopup.show(activity, filterLayout, selectedState,
					4,
					new StatePopup.OnStateSelectListener() {
						@Override
						public void onStateSelected(State state) {
							// The label keeps the chosen option's text. loadSuppliers() then
							// rebuilds the list, keeping selectedState as chosen.
							selectedState = state;
							filterText.setText(selectedState.getDesc());
							loadSuppliers();
						}
					}, stateOptions);
		}
	}

}
