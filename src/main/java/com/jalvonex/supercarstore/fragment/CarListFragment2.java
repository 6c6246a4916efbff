/*
 * Shows a list of cars from a single request for the first ten rows. initView stores the host
 * activity, binds the container and list views, then runs loadCars. loadCars starts a CarListTask,
 * and its onPostExecute callback either shows the rows through applyCars, hides the container when
 * the result is empty, or shows a toast on failure. applyCars installs a fresh adapter, an item
 * click listener and a footer view on the list.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

public class CarListFragment2 extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = CarListFragment2.class.getSimpleName();
	private Activity activity;
	private LinearLayout listContainer;
	private MyListView listView;
	
	/**
	 * Inflates the footer layout with no parent and appends it below the rows; applyCars calls
	 * this once for each successful non-empty load.
	 */
	private void addFooter(){
		View view=LayoutInflater.from(activity).inflate(R.layout.list_footer_car, null);
		TextView day=(TextView) view.findViewById(R.id.txt_day);
		TextView month=(TextView) view.findViewById(R.id.txt_month);
		TextView year=(TextView) view.findViewById(R.id.txt_year);
		listView.addFooterView(view);
	}

	/**
	 * Must run before loadCars, because the task callback and applyCars write to listContainer and
	 * listView.
	 */
	private void bindViews(View rootView) {
		listContainer = (LinearLayout) rootView.findViewById(R.id.list_container);
		listView =  (MyListView) rootView.findViewById(R.id.listview);
	}

	private void init() {
		loadCars();
	}

	/**
	 * Asks for the first page: offset 0 and at most 10 rows.
	 */
	private void loadCars() {
		QueryByKeyRequest request = new QueryByKeyRequest();
		request.key = "";
		request.start = 0;
		request.max = 10;
		// Only onPostExecute does work; it runs once the task has a response, or null if the
		// request failed.
		CarListTask task = new CarListTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(ResponseResult<CarListItem> response) {
				// Fallback text used when response is null; a non-null response replaces it with
				// the server's own msg.
				String msg = activity.getString(R.string.network_exception);
				boolean succeed = false;
				if (response != null) {
					msg = response.msg;
					// A success with no rows still counts as succeeded, so the container is hidden
					// and no toast appears.
					if (response.success) {
						succeed = true;
						if (response.resultObject.rows != null && response.resultObject.rows.size() > 0) {
							listContainer.setVisibility(View.VISIBLE);
							List<CarItem> rows = response.resultObject.rows;
							applyCars(rows);
						} else {
							// 数据为空的情况
							listContainer.setVisibility(View.GONE);
						}
					}
				}
				// The toast shows the network_exception text when response was null, or the server
				// msg when success was false.
				if (!succeed) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
	
	@Override
	protected void initView(View view) {
		// Stored first because loadCars and every callback use this activity for resources, toasts
		// and inflation.
		activity=getActivity();
		bindViews(view);
		setListener();
		init();
		
	}
	
	private void setListener(){
		
	}

	
	@Override
	protected int getContentView() {
		return R.layout.fragment_car_list_2;
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		
		default:
			break;
		}
	}
	
	/**
	 * Set on listView by applyCars after each adapter is installed.
	 */
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
	};

	/**
	 * Builds a new adapter over exactly these rows and replaces any earlier one, so rows from
	 * separate loads are not merged.
	 */
	private void applyCars(List<CarItem> carItems) {
		ViewHolderAdapter<CarItem> adapter=new ViewHolderAdapter<CarItem>(activity, carItems, R.layout.list_item_car) {
			
			@Override
			public void convert(ViewHolder holder, CarItem t, int position) {
				RemoteImageView imgCar=(RemoteImageView) holder.findView(R.id.img_content);
				LinearLayout licenseContainer=(LinearLayout) holder.findView(R.id.license_container);
				TextView txtLicense=(TextView) holder.findView(R.id.txt_name);
				TextView txtLicenseDetail=(TextView) holder.findView(R.id.txt_license_detail);
				TextView txtCardNo=(TextView) holder.findView(R.id.txt_vin);
				LinearLayout extraInfoContainer=(LinearLayout) holder.findView(R.id.extra_info_container);
				TextView txtLastCheckTime=(TextView) holder.findView(R.id.txt_last_check_time);
				TextView txtHealth=(TextView) holder.findView(R.id.txt_health);
				TextView txtHealthFree=(TextView) holder.findView(R.id.txt_health_free);
				Button btnModify=(Button) holder.findView(R.id.btn_modify);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		addFooter();
	}

}
