/*
 * Shows a list of insurance companies in a window that slides in from the right at 70% of the
 * screen width, and reports the chosen company over the event bus. The list comes from the
 * application's states cache when that is non-empty, otherwise from InsuranceCompanyListTask,
 * whose rows then fill the cache. Tapping a row posts an event carrying the chosen State and the
 * insuranceType read from the intent, then closes the window.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.InsuranceCompanyListTask;

/**
 * 当前类注释:选择保险公司
 */
public class AddInsuranceCompanyAct extends BaseRightSlideWindowAct implements View.OnClickListener {

    private static final String TAG = AddInsuranceCompanyAct.class.getSimpleName();
    private LinearLayout ll_loading;
    private LinearLayout ll_empty;
    private ListView lv;
    private Activity activity;
    private ScsApplication application;
    /**
     * Read from the intent with a default of 0 and passed back unchanged in the selection event.
     */
    private int insuranceType;// 保险类型
    private ViewHolderAdapter<State> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_left);
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners and task callbacks can reach this activity.
        activity = this;
        application = (ScsApplication) getApplicationContext();
        // initViews must run before loadData, because loadData and the task callbacks change the
        // visibility of the views it looks up.
        initViews();
        setupListeners();
        getIntentData();
        loadData();
    }

    @Override
    public float getWidthRatio() {
        // The base class multiplies the screen width by this ratio, so the window takes 70% of the
        // width.
        return 0.7f;
    }

    @Override
    public void onClick(View view) {
    }

    private void setupListeners() {
    }

    private void getIntentData() {
        insuranceType = activity.getIntent().getIntExtra("insuranceType", 0);
    }

    private void showCompanies(List<State> rows) {
        // Each call builds a new adapter, and the item click listener reads from whichever adapter
        // was set last.
        adapter = new ViewHolderAdapter<State>(activity, rows, R.layout.item_insurance_company) {
            @Override
            public void convert(ViewHolder holder, final State item, int position) {
                TextView tv_company = (TextView) holder.findView(R.id.tv_company);
                if (!TextUtils.isEmpty(item.desc)) { // 保险公司描述
                    tv_company.setText(item.desc);
                } else {
                    tv_company.setText("");
                }
            }
        };
        lv.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped State is looked up by position in the current adapter; a null item ends
            // the handler without posting.
            State item = adapter.getItem(position);
            if (item == null)
                return;

            EventMessage message = new EventMessage();
            message.setAction("add_insurance_company_action");
            message.putObject("State", item);
            // The insurance type is put into the event next to the chosen State.
            message.putObject("type", insuranceType);
            EventBus.getDefault().post(message);
            // The window closes right after the event is posted.
            activity.finish();
        }
    };

    private void initViews() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(itemClickListener);
    }

    private void loadData() {
        // A non-empty cached list on the application is shown without a request; a null or empty
        // cache triggers a network request.
        List<State> rows = application.states;
        if (rows != null && rows.size() > 0) {
            ll_loading.setVisibility(View.GONE);
            ll_empty.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            showCompanies(application.states);
        } else {
            requestCompanies();
        }
    }

    private void requestCompanies() {
        InsuranceCompanyListTask task = new InsuranceCompanyListTask(activity, new TaskListener<ResponseResult<List<State>>>() {
            @Override
            public void onPreExecute() {
                ll_loading.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<State>> result) {
                ll_loading.setVisibility(View.GONE);
                boolean success = false;
                // The network-unavailable text is the message used when there is no result at all;
                // otherwise the server's msg replaces it.
                String msg = activity.getString(R.string.networkisnotavailable);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            lv.setVisibility(View.VISIBLE);
                            // Successful non-empty results are stored on the application, so later
                            // openings of this window skip the request.
                            application.states = result.resultObject;
                            showCompanies(result.resultObject);
                        } else {
                            // A successful but empty result shows the empty view without a toast.
                            ll_empty.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Any failure, whether a null result or an unsuccessful one, shows the empty view
                // and toasts the message.
                if (!success) {
                    ll_empty.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }
}
