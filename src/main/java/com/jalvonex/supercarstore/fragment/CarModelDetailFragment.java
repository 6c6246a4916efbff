/*
 * Lists the vehicle models carried in the launching Intent for the VIN given in its "vin" extra.
 * No network request is made. initView captures the activity, finds the views, turns
 * pull-to-refresh off and calls init. init reads the "CarModelDetailListResult" extra and shows
 * either the list or the empty layout. Tapping a model sets RESULT_OK with that model's levelId on
 * the host activity, then opens the model detail screen.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import java.util.List;

public class CarModelDetailFragment extends BaseProgressFragment {

	private Activity activity;

	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	
	private LinearLayout listLayout;
	private TextView vinView;
	private PullToRefreshListView listView;
	
	private String vin;
	/**
	 * Deserialized from the Intent in init. Only its vehicleList is used.
	 */
	private CarModelDetailListResult detailResult;

	private static final String TAG = CarModelDetailFragment.class
			.getSimpleName();

	@Override
	protected int getContentView() {
		return R.layout.car_model_detail_list_frag;
	}

	private void findViews(View view) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading_layout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
		vinView = (TextView) view.findViewById(R.id.textVin);
		listView = (PullToRefreshListView) view.findViewById(R.id.plv_content);
	}

	private void setupList(List<TotalModelDetail> list) {
		// A new adapter is built on each call, and every row shows brandName and a model summary
		// line.
		ViewHolderAdapter<TotalModelDetail> adapter = new ViewHolderAdapter<TotalModelDetail>(activity, list, R.layout.car_model_detail_list_item) {

			@Override
			public void convert(ViewHolder holder, TotalModelDetail data, int position) {
				TextView name = (TextView) holder.findView(R.id.textName);
				TextView model = (TextView) holder.findView(R.id.textModel);
				
				name.setText(data.brandName);
				// Appends each non-null part in a fixed order (yearPattern, pl, gearboxName,
				// gearNum, cfgLevel), each followed by one space. For example, only yearPattern Y
				// and cfgLevel C give "Y C ", trailing space included.
				StringBuilder builder = new StringBuilder();
				if(data.yearPattern!=null){
					builder.append(data.yearPattern+" ");
				}
				if(data.pl!=null){
					builder.append(data.pl+" ");
				}
				if(data.gearboxName!=null){
					builder.append(data.gearboxName+" ");
				}
				if(data.gearNum!=null){
					builder.append(data.gearNum+" ");
				}
				if(data.cfgLevel!=null){
					builder.append(data.cfgLevel+" ");
				}
				model.setText(builder.toString());
			}
		};

		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(itemClickListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			TotalModelDetail detail = (TotalModelDetail) parent.getAdapter().getItem(position);
			if (detail != null) {
				Intent intent = new Intent();
				intent.putExtra("levelId", detail.levelId);
				// The result is set on the host activity without finishing it, so it is delivered
				// when that activity finishes later. The detail screen is then opened.
				activity.setResult(Activity.RESULT_OK, intent);
				ActivityNavigator.openCarModelDetail(activity, vin, detail);
			}
		}
	};
	
	private void init() {
		vin = activity.getIntent().getStringExtra("vin");
		this.vinView.setText(vin+"");
		detailResult = (CarModelDetailListResult) activity.getIntent().getSerializableExtra("CarModelDetailListResult");
		List<TotalModelDetail> list = detailResult.vehicleList;
		// A null or empty vehicleList shows the empty layout. The loading layout is hidden on both
		// paths because nothing is fetched.
		if(list != null && list.size() > 0){
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			setupList(list);
		}else{
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		// Pulling is disabled since all rows come from the Intent and there is nothing to reload.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}
}
