/*
 * Shows a right-side sliding window offering five hard-coded annual-inspection vehicle types for a
 * single choice. onCreate reads any earlier choice from the "annualSurveyCarType" extra, finds the
 * views, and calls reloadData, which builds the State list and adapter. highlightSelected then
 * maps the earlier choice to a row. Tapping a row stores both its position and its State, and
 * reset clears both. OK returns selectedState, possibly null, under the same extra key.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.State;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

/**
 * 年审车辆类型选择
 *
 */
public class SelectAnnualSurveyCarTypeListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
	public static final String TAG = SelectAnnualSurveyCarTypeListAct.class.getSimpleName();
	private Activity activity;
	private TextView titleTv;
	private ListView listView;
	private LinearLayout loadingLayout, emptyLayout;
	private Button resetBtn, okBtn;
	private ViewHolderAdapter<State> adapter;
	/**
	 * A value of -1 means no row is drawn as checked. Row taps and reset keep this field in step
	 * with selectedState.
	 */
	private int selectedIndex = -1;
	private State selectedState;

	@Override
	public float getWidthRatio() {
		return 0.8f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_rightslide_fliter_annual_survey_car_type_list);
		super.onCreate(savedInstanceState);
		activity = this;
		// Must run before reloadData, because highlightSelected reads selectedState to pick the
		// row to mark.
		loadIntentData();
		findViews();
		bindListeners();
		reloadData();
	}
	private void findViews(){
		titleTv= (TextView) findViewById(R.id.tv_title_contact);
		listView= (ListView) findViewById(R.id.listview);
		loadingLayout= (LinearLayout) findViewById(R.id.ll_loading);
		emptyLayout= (LinearLayout) findViewById(R.id.ll_empty);
		resetBtn= (Button) findViewById(R.id.btn_reset);
		okBtn= (Button) findViewById(R.id.btn_ok);
	}
	/**
	 * The value strings "0" to "4" are what highlightSelected compares against the passed choice.
	 */
	private void initData(){
		List<State> allQuery = new ArrayList<State>();
		State carType1 = new State();
		carType1.value = "0";
		carType1.desc = "非营运微/小型载客车辆";
		allQuery.add(carType1);
		State carType2 = new State();
		carType2.value = "1";
		carType2.desc = "载货车辆、非营运中/大型载客车辆";
		allQuery.add(carType2);
		State carType3 = new State();
		carType3.value = "2";
		carType3.desc = "营运载客车辆";
		allQuery.add(carType3);
		State carType4 = new State();
		carType4.value = "3";
		carType4.desc = "摩托车";
		allQuery.add(carType4);
		State carType5 = new State();
		carType5.value = "4";
		carType5.desc = "拖拉机和其他机动车";
		allQuery.add(carType5);
		setAdapterData(allQuery);
	}
	private void setAdapterData(List<State> orders) {
			adapter = new ViewHolderAdapter<State>(activity, orders, R.layout.act_rightslide_fliter_annual_survey_car_type_list_item) {
				@Override
				public void convert(ViewHolder holder, final State item, final int position) {
					LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_choose_car_type);
					TextView nameTv = (TextView) holder.findView(R.id.tv_name);
					ImageView checkIV= (ImageView) holder.findView(R.id.iv_check);
					nameTv.setText(item.getDesc());
					// The row at selectedIndex gets the standard text color and a visible check
					// icon. Every other row is drawn unchecked.
					if (selectedIndex==position){
						nameTv.setTextColor(activity.getResources().getColor(R.color.standard_text_color));
						checkIV.setVisibility(View.VISIBLE);
					} else {
						nameTv.setTextColor(activity.getResources().getColor(R.color.bg_black_tv));
						checkIV.setVisibility(View.INVISIBLE);
					}
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedIndex = position;
							selectedState = item;
							adapter.notifyDataSetChanged();
						}
					});
				}
			};
			listView.setAdapter(adapter);
			highlightSelected();
	}

	private void loadIntentData(){
		selectedState = (State) activity.getIntent().getSerializableExtra("annualSurveyCarType");
	}
	/**
	 * Matches by value rather than by object, since the passed State is not one of the entries
	 * built in initData. For example, a passed value of "2" gives selectedIndex 2. With no match,
	 * selectedIndex keeps its current value, yet selectedState is still returned on OK.
	 */
	private void highlightSelected() {
		if (selectedState == null) {
			return;
		}
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				State state = adapter.getItem(i);
				if (selectedState.getValue().equals(state.getValue())) {
					selectedIndex = i;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	private void bindListeners() {
		okBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reset:
				// Clears both the stored State and the index so that no row is checked and OK
				// returns null.
				selectedState = null;
				selectedIndex = -1;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_ok:
				Intent intent = new Intent();
				intent.putExtra("annualSurveyCarType",selectedState);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;
			default:
				break;
		}
	}
	/**
	 * Drops the old adapter and rebuilds the fixed list, which also reapplies the highlight from
	 * selectedState.
	 */
	public void reloadData() {
		adapter = null;
		initData();
	}
}
