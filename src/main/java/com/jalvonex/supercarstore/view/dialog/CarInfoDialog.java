/*
 * Shows the given CarInfo list in a dialog, one row per car with its car number as text. The
 * constructor looks up the title and list views, then binds the list through a ViewHolderAdapter
 * whose convert step hands each row to fillRow.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CarInfo;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

/**
 *  车辆信息选择Dialog
 */
public class CarInfoDialog extends BaseDialog implements View.OnClickListener {
	private Activity activity;
	private TextView titleView; // 标题
	private ListView listView;
	private ArrayList<CarInfo> carInfos;
	public ViewHolderAdapter<CarInfo> adapter;

	/**
	 * findView has to run before init, since bindList calls setAdapter on listView and would fail
	 * on a null field.
	 */
	public CarInfoDialog(Activity context, ArrayList<CarInfo> carInfos) {
		super(context);
		this.activity = context;
		this.carInfos = carInfos;
		setCanceledOnTouchOutside(true);
		findView();
		setListener();
		init();
	}

	private void init() {
		bindList(carInfos);
	}

	private void findView() {
		titleView = (TextView) findViewById(R.id.dialog_title);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void setListener() {

	}

	@Override
	protected int getLayout() {
		return R.layout.dialog_listview;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
	}

	/**
	 * Each call builds a new adapter and replaces the one on the list view, so the public adapter
	 * field holds the latest binding.
	 */
	public void bindList(List<CarInfo> list) {
		adapter = new ViewHolderAdapter<CarInfo>(activity, list, R.layout.layout_item_car_info) {
			@Override
			public void convert(ViewHolder holder, CarInfo item, int position) {
				fillRow(holder, item);
			}
		};
		listView.setAdapter(adapter);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	private void fillRow(ViewHolder holder, CarInfo item) {

		TextView carNumber = (TextView) holder.findView(R.id.item_label);
		// Concatenation turns carNumber into text whatever its type; a null value shows as "null".
		carNumber.setText(item.carNumber + "");

	}
}
