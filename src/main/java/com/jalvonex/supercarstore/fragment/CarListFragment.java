/*
 * Loads the first page of cars from the server and shows it in a list, with a filter row above it.
 * initView stores the host activity, binds the views from the given root view and calls init. init
 * builds the filter layout and starts loadCars, whose task callback either fills the list through
 * showCarList, shows the empty layout, or toasts a message. Tapping any row opens the auto parts
 * detail screen.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.FlowLayout;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.CarListTask;

/**
 * 车辆信息Fragment
 */
public class CarListFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = CarListFragment.class.getSimpleName();
    private LinearLayout emptyLayout;
    private MyListView carList;
    private FlowLayout filterLayout;
    /**
     * Captured once in initView; the task callback, the adapter and the row click listener all
     * read it, so it must be set before init runs.
     */
    private Activity activity;
    @Override
    protected int getContentView() {
        return R.layout.fragment_car_list;
    }

    @Override
    protected void initView(View convertView) {
        // The order matters: views must be bound before init touches filterLayout, and activity
        // must be set before loadCars builds its task.
        activity = getActivity();
        bindViews(convertView);
        setListener();
        init();
    }

    private void bindViews(View view) {
        emptyLayout = view.findViewById(R.id.empty_layout);
        carList = view.findViewById(R.id.car_list_fragment_list);
        filterLayout = view.findViewById(R.id.car_list_fragment_filter_layout);
    }

    private void loadCars() {
        // Asks for the first page only: an empty key, offset 0 and at most 10 rows.
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = "";
        request.start = 0;
        request.max = 10;
        CarListTask carListTask = new CarListTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                boolean isSuccess = false;
                // The generic failure text is shown only when result is null; any non-null result
                // replaces it with result.msg, even when that result is unsuccessful.
                String hint = activity.getString(R.string.request_failed);
                if (result != null) {
                    hint = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // A successful response with null or empty rows shows the empty layout and
                        // no toast, because isSuccess is already true.
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            List<CarItem> cars = result.resultObject.rows;
                            showCarList(cars);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A toast is shown only for a null or unsuccessful result.
                if (!isSuccess) {
                    Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        carListTask.setRequest(request);
        carListTask.execute();
    }

    private void init() {
        filterLayout.buildViews();
        filterLayout.setListener(new FlowLayout.OnItemsChangedListener() {

            @Override
            public void onItemsChanged(ArrayMap<Integer, FlowLayout.FlowItem> flowItemMap) {

            }
        });
        // The first page is requested only after the filter views are built and their listener is
        // attached.
        loadCars();
    }

    private void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_product_hint_layout:
                // Running init again rebuilds the filter views and reloads the first page.
                init();
                break;
            default:
                break;
        }
    }

    private void showCarList(List<CarItem> cars) {
        // Each call builds a new adapter over the given list and replaces whatever adapter the
        // list view had.
        ViewHolderAdapter<CarItem> carAdapter = new ViewHolderAdapter<CarItem>(activity, cars, R.layout.list_item_car_list) {
            @Override
            public void convert(ViewHolder viewHolder, CarItem model, int position) {
                RemoteImageView head = viewHolder.findView(R.id.list_item_car_list_head);
                LinearLayout memberLayout = viewHolder.findView(R.id.list_item_car_list_member_layout);
                TextView memberName = viewHolder.findView(R.id.member_name);
                TextView vipIcon = viewHolder.findView(R.id.vip_icon);
                TextView carNumber = viewHolder.findView(R.id.car_number);
                LinearLayout unassignLayout = viewHolder.findView(R.id.list_item_car_list_assign_member_layout);
                TextView unassignName = viewHolder.findView(R.id.unassign_icon);
                TextView carType = viewHolder.findView(R.id.car_type);
                TextView carLastMaintainNote = viewHolder.findView(R.id.car_last_maintain_note);
                Button assignBtn = viewHolder.findView(R.id.assign_btn);
            }
        };
        carList.setAdapter(carAdapter);

        carList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Position and id are ignored, so every row opens the same detail screen.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ActivityNavigator.openAutoPartsDetail(activity);
        }
    };
}
