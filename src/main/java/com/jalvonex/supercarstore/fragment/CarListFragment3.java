/*
 * Fetches the first ten cars with an empty search key and lists them, showing an empty layout when
 * none come back. `loadCars` runs a `CarListTask`. On success with rows, `showCars` builds a new
 * adapter, attaches the item click listener and adds a footer view. Failures show the server's
 * message, or a generic error string, as a toast. The back layout and the action button each open
 * another screen through `ActivityNavigator`.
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
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import app.task2.CarListTask;

import java.util.List;

/**
 * 所有服务车的列表
 * */
public class CarListFragment3 extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = CarListFragment3.class.getSimpleName();
    private Activity activity;
    private LinearLayout backLayout;
    private LinearLayout emptyLayout;
    // 用来显示所有车的列表
    private MyListView listView;
    private Button actionButton;

    /**
     * Views are found before listeners are attached, and both before `init` starts the load that
     * updates those views.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.my_wallet_layout;
    }

    /**
     * The back layout opens the address modification screen; the action button opens the submit
     * success screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLayout:
                ActivityNavigator.openModifyAddress(activity);
                break;
            case R.id.actionButton:
                ActivityNavigator.openSubmitSuccess(activity);
                break;
        }
    }

    private void findViews(View view) {
        backLayout = (LinearLayout) view.findViewById(R.id.backLayout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLoadingLayout);
        listView = (MyListView) view.findViewById(R.id.listview);
        actionButton = (Button) view.findViewById(R.id.actionButton);
    }

    private void setListener() {
        backLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void init() {
        // 加载所有车的列表
        loadCars();
    }

    /**
     * Inflates the car info layout and appends it below the list. It is called from `showCars`
     * after the adapter is set.
     */
    private void addFooter() {
        View firstFooterView = LayoutInflater.from(activity).inflate(R.layout.car_info_layout, null);
        TextView timeAddressText = (TextView) firstFooterView.findViewById(R.id.timeAddressText);
        TextView renewOrDepositText = (TextView) firstFooterView.findViewById(R.id.renewOrDepositText);
        TextView outerCompanyText = (TextView) firstFooterView.findViewById(R.id.outerCompanyText);
        listView.addFooterView(firstFooterView);
    }

    /**
     * Builds a new adapter from the given rows on each call rather than appending to an earlier
     * one.
     */
    private void showCars(List<CarItem> carList) {
        ViewHolderAdapter<CarItem> adapter = new ViewHolderAdapter<CarItem>(activity, carList, R.layout.car_list_item_layout) {
            @Override
            public void convert(ViewHolder holder, CarItem t, int position) {
                RemoteImageView carImg = (RemoteImageView) holder.findView(R.id.carImg);
                LinearLayout carServiceCountLayout = (LinearLayout) holder.findView(R.id.carServiceCountLayout);
                TextView carNumberText = (TextView) holder.findView(R.id.carNumberText);
                TextView customerNameText = (TextView) holder.findView(R.id.customerNameText);
                TextView messageNumText = (TextView) holder.findView(R.id.messageNumberText);
                LinearLayout messageLayout = (LinearLayout) holder.findView(R.id.messageLayout);
                TextView postNumberText = (TextView) holder.findView(R.id.postNumberText);
                TextView accountServiceText = (TextView) holder.findView(R.id.accountServiceText);
                TextView lastServiceText = (TextView) holder.findView(R.id.lastServiceText);
                Button selectButton = (Button) holder.findView(R.id.selectButton);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        addFooter();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Only the first page is requested: an empty key, start 0 and at most 10 cars.
     */
    private void loadCars() {
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = "";
        // 设置分页加载的起始记录号
        request.start = 0;
        // 设置分页加载的最大记录数
        request.max = 10;
        CarListTask carListTask = new CarListTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                // The flag records success. The error message defaults to the generic string and
                // is replaced by the server's message whenever a result exists.
                boolean flag = false;
                String errorMsg = activity.getString(R.string.server_error);
                if (result != null) {
                    errorMsg = result.msg;
                    // A successful response with no rows shows the empty layout and no toast.
                    if (result.success) {
                        flag = true;
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            // The empty/loading layout is hidden when rows arrive and shown when
                            // the list is empty.
                            emptyLayout.setVisibility(View.GONE);
                            List<CarItem> carList = result.resultObject.rows;
                            showCars(carList);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!flag) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        carListTask.setRequest(request);
        carListTask.execute();
    }
}
