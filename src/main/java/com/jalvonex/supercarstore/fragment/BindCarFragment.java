/*
 * Lets the user pick cars from a list passed in the host activity's intent, then binds the picked
 * cars to a customer or company client through a background task. init reads three serializable
 * extras, keeps the car rows in the shared cars list, and attaches an adapter. Tapping a row in
 * that adapter toggles the row's isCheck flag, and rows already bound are refused.
 * bindSelectedCars is public and is called from outside. It rebuilds checkedCars from those flags,
 * builds a request holding the client id and the car ids, and runs the task. On success the
 * activity finishes; otherwise a toast shows the server message or a network-failure text.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BindCarRequest;
import com.jalvonex.supercarstore.model.CarBind;
import com.jalvonex.supercarstore.model.CompanyDetailResult;
import com.jalvonex.supercarstore.model.ConnectCarRow;
import com.jalvonex.supercarstore.model.ConnectCarsResult;
import com.jalvonex.supercarstore.model.CustomerDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.task2.BindCarTask;

/**
 * 添加车辆信息
 */
public class BindCarFragment extends BaseProgressFragment implements OnClickListener {
    public static final String TAG = BindCarFragment.class.getSimpleName();
    private Activity activity;
    private CarListAdapter adapter;
    private ListView listView;
    private List<ConnectCarRow> cars = new ArrayList<>();
    private CompanyDetailResult companyDetail;
    private CustomerDetailResult customerDetail;

    /**
     * Derived from the isCheck flags in cars. It is only up to date right after updateCheckedCars
     * runs.
     */
    private List<ConnectCarRow> checkedCars = new ArrayList<>();

    /**
     * Clears and refills the list in display order, so a car that was unchecked since the last
     * call drops out.
     */
    private void updateCheckedCars() {
        checkedCars.clear();
        for (int index = 0; index < cars.size(); index++) {
            if (cars.get(index).isCheck) {
                checkedCars.add(cars.get(index));
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.bind_car;
    }

    private void findViews(View contentView) {

        listView = (ListView) contentView.findViewById(R.id.listView);
    }

    private void init() {
        // All three extras are read by these exact keys; either detail may be absent, and
        // bindSelectedCars depends on at least one being present.
        ConnectCarsResult connectCarsResult = (ConnectCarsResult) activity.getIntent().getSerializableExtra("ConnectCarsResult");
        customerDetail = (CustomerDetailResult) activity.getIntent().getSerializableExtra("CustomerDetailResult");
        companyDetail = (CompanyDetailResult) activity.getIntent().getSerializableExtra("CompanyDetailResult");
        /** null检测 */
        if (connectCarsResult == null) {
            // Without a car list no adapter is attached, so the list stays empty, but the client
            // details are still kept.
            return;
        }
        // The adapter reads this cars field directly, so it must be assigned before the adapter is
        // created.
        cars = connectCarsResult.rows;
        adapter = new CarListAdapter(activity);
        listView.setAdapter(adapter);
    }

    public void bindSelectedCars() {
        /** null检测 */
        if (customerDetail == null && companyDetail == null) {
            // With neither a customer nor a company there is no client id to bind to, so nothing
            // is sent.
            return;
        }
        updateCheckedCars();
        /** null检测 */
        if (checkedCars != null && checkedCars.size() == 0) {
            // Shows "please select a car" and stops when no row is checked.
            Toast.makeText(activity, "请选择车辆", Toast.LENGTH_SHORT).show();
            return;
        }
        BindCarRequest request = new BindCarRequest();
        // When both details are present, the customer's clientId wins over the company's.
        if (customerDetail != null) {
            request.clientId = customerDetail.clientId;
        } else if (companyDetail != null) {
            request.clientId = companyDetail.clientId;
        }
        // Each checked row becomes a CarBind carrying only its carId, for example two checked rows
        // give two entries in request.cars.
        for (ConnectCarRow connectCarRow : checkedCars) {
            CarBind certificate = new CarBind();
            certificate.carId = connectCarRow.carId;
            request.cars.add(certificate);
        }
        BindCarTask task = new BindCarTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
            }

            // The progress dialog is opened from onProgressUpdate rather than onPreExecute, so it
            // only appears if the task reports progress.
            @Override
            public void onProgressUpdate(String... values) {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                // This network-failure text is shown when the task returns no result at all.
                String showMsg = activity.getString(R.string.network_connect_fail);
                boolean isSuccess = false;
                if (result != null) {
                    showMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // On success the server's message is shown and the host activity is
                        // closed, ending the binding screen.
                        Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    private void setListener() {
    }

    private class CarListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public ConnectCarRow getItem(int position) {
            return cars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public CarListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row is captured as final so the click listener below changes the car shown at
            // this position.
            final ConnectCarRow connectCarRow = cars.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.bind_car_row, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.carNumberText = (TextView) convertView.findViewById(R.id.number_text);
                holder.typeText = (TextView) convertView.findViewById(R.id.type_text);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.common_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is attached again on every bind, so a recycled view acts on its current
            // row and not on the row it was first made for.
            holder.rowLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A car that is already bound cannot be checked; the user is told to choose
                    // another car.
                    if (connectCarRow.hasBound) {
                        Toast.makeText(activity, "该车辆已经被绑定,请选择其他车辆", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (connectCarRow.isCheck) {
                        connectCarRow.isCheck = false;
                    } else {
                        connectCarRow.isCheck = true;
                    }
                    // Redraws all rows so the icon and text colour follow the new flag.
                    notifyDataSetChanged();
                }
            });
            // Checked rows get the checked icon and orange text, unchecked rows the normal icon
            // and grey text, set on every bind because views are recycled.
            if (connectCarRow.isCheck) {
                holder.icon.setImageResource(R.drawable.checkbox_checked);
                holder.carNumberText.setTextColor(context.getResources().getColor(R.color.font_deep_orange));
                holder.typeText.setTextColor(context.getResources().getColor(R.color.font_deep_orange));
            } else {
                holder.icon.setImageResource(R.drawable.checkbox_normal);
                holder.carNumberText.setTextColor(context.getResources().getColor(R.color.font_deep_grey));
                holder.typeText.setTextColor(context.getResources().getColor(R.color.font_deep_grey));
            }
            String carNumber = connectCarRow.carNumber;
            holder.carNumberText.setText(carNumber);
            String type = connectCarRow.type;
            holder.typeText.setText(type);
            return convertView;
        }
    }

    /**
     * Caches the four row views and is stored as the row's tag, so findViewById runs only when a
     * row view is first inflated.
     */
    public class ViewHolder {
        public LinearLayout rowLayout;
        public ImageView icon;
        public TextView carNumberText;
        public TextView typeText;

    }

    @Override
    public void onClick(View v) {

    }
}
