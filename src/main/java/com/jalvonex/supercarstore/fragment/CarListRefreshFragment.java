/*
 * Loads the first ten cars and shows them in a list when the fragment's view is set up. initView
 * stores the activity, binds views, and calls init, which runs loadCars. The CarListTask callback
 * passes non-empty rows to bindAdapter, hides the list container on an empty success, and shows a
 * toast on failure. A click on the view with id empty_view runs init again, which repeats the same
 * first-page request.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.CarListTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.List;

public class CarListRefreshFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = CarListRefreshFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout listContainer;
	private MyListView listView;

	/**
	 * Creates a new adapter over the given rows and sets it on listView, replacing any previous
	 * adapter instead of appending to it.
	 */
	private void bindAdapter(List<CarItem> carItems) {
		ViewHolderAdapter<CarItem> adapter = new ViewHolderAdapter<CarItem>(activity, carItems, R.layout.list_item_car) {

			@Override
			public void convert(ViewHolder holder, final CarItem t, int position) {
				RemoteImageView imgCar = (RemoteImageView) holder.findView(R.id.img_content);
				LinearLayout licenseContainer = (LinearLayout) holder.findView(R.id.license_container);
				TextView txtLicense = (TextView) holder.findView(R.id.txt_name);
				TextView txtLicenseDetail = (TextView) holder.findView(R.id.txt_license_detail);
				TextView txtCardNo = (TextView) holder.findView(R.id.txt_vin);
				LinearLayout extraInfoContainer = (LinearLayout) holder.findView(R.id.extra_info_container);
				TextView txtLastCheckTime = (TextView) holder.findView(R.id.txt_last_check_time);
				TextView txtHealth = (TextView) holder.findView(R.id.txt_health);
				TextView txtHealthFree = (TextView) holder.findView(R.id.txt_health_free);
				Button btnModify = (Button) holder.findView(R.id.btn_modify);
			}
		};
		listView.setAdapter(adapter);
	}

	/**
	 * listContainer and listView must be bound before loadCars, because the callback touches both.
	 */
	private void bindViews(View rootView) {
		listContainer = (LinearLayout) rootView.findViewById(R.id.list_container);
		listView = (MyListView) rootView.findViewById(R.id.listview);
	}

	/**
	 * Each call sends the same request, offset 0 with at most 10 rows, so a reload always fetches
	 * the first page again.
	 */
	private void loadCars() {
		QueryByKeyRequest request = new QueryByKeyRequest();
		request.key = "";
		request.start = 0;
		request.max = 10;
		CarListTask task = new CarListTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(ResponseResult<CarListItem> response) {
				// Default message for a null response; it is overwritten by the server msg
				// whenever a response arrives.
				String msg = activity.getString(R.string.network_exception);
				boolean succeed = false;
				if (response != null) {
					msg = response.msg;
					// Only a successful response counts as succeeded; a success with no rows hides
					// the container and shows no toast.
					if (response.success) {
						succeed = true;
						if (response.resultObject.rows != null && response.resultObject.rows.size() > 0) {
							listContainer.setVisibility(View.VISIBLE);
							List<CarItem> rows = response.resultObject.rows;
							bindAdapter(rows);
						} else {
							// 数据为空的情况
							listContainer.setVisibility(View.GONE);
						}
					}
				}
				// For example, a null response shows the network_exception string, and
				// success=false shows response.msg.
				if (!succeed) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	private void init() {
		loadCars();
	}

	@Override
	protected void initView(View view) {
		// The activity is captured before init because the task and its callback need it.
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_car_list;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// A tap on the empty view reruns the first-page load.
		case R.id.empty_view:
			init();
			break;
		}
	}

	private void setListener() {

	}
}
