/*
 * Shows active work stations grouped under their type headers and lets the user mark one to return
 * to the caller. onCreate registers on EventBus, reads the current selection from three intent
 * extras and starts a ListWorkStationsTask. Its results are flattened into a mixed list of headers
 * and stations for a two-layout RecyclerAdapter. The selection lives in three shared fields
 * (station id, name and type option) that a station click sets, reset clears and confirm returns
 * under the same extra keys. A "refresh_work_place_list" event re-runs the fetch, and onDestroy
 * unregisters from the bus.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ListWorkStationsRequest;
import com.jalvonex.supercarstore.model.ListWorkStationsResult;
import com.jalvonex.supercarstore.model.WorkplaceDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;

import app.task2.ListWorkStationsTask;

import app.util3.CharSequenceUtils;

import recycleradapter.ItemClickListener;
import recycleradapter.RecyclerAdapter;

import recyclerholder.RecyclerViewHolder;

public class SelectWorkplaceAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private TextView helpText;
    private RecyclerAdapter<Object> adapter;

    /**
     * Id of the marked station; rows are compared against it on every redraw, so it alone decides
     * which check image shows.
     */
    private String selectedWorkStationId;
    private String selectedWorkplaceName;
    /**
     * Type option of the marked station, returned alongside the id and the name.
     */
    private BaseState selectedWorkplace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_workplace_activity);
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; the bus keeps a reference to this activity until
        // then.
        EventBus.getDefault().register(this);
        activity = this;
        findViews();
        bindListeners();
        // initData must run before reload so that the incoming station id is set when rows are
        // first drawn.
        initData();
        reload();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_selectworkplace);
        helpText = (TextView) findViewById(R.id.help_text);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_progress);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
    }

    private void bindListeners() {
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        helpText.setOnClickListener(this);
    }

    private void initData() {
        // The help link is shown only when the stored ACL set holds the "428" entry; clicking it
        // opens the active workplace list.
        if (LocalStore.getAclSet().contains("428")) {
            helpText.setVisibility(View.VISIBLE);
        } else {
            helpText.setVisibility(View.GONE);
        }
        selectedWorkStationId = activity.getIntent().getStringExtra("param_selected_workstation_id");
        selectedWorkplaceName = activity.getIntent().getStringExtra("param_selected_workplace_name");
        selectedWorkplace = (BaseState) activity.getIntent().getSerializableExtra("param_selected_workplace");
    }

    private void reload() {
        ListWorkStationsRequest request = new ListWorkStationsRequest();
        // Only active work stations are requested.
        request.setActive(true);

        ListWorkStationsTask listWorkStationsTask = new ListWorkStationsTask(activity, new TaskListener<ResponseResult<ArrayList<ListWorkStationsResult>>>() {
            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ListWorkStationsResult>> result) {
                loadingLayout.setVisibility(View.GONE);
                // A null result keeps the network-problem text and a failed one shows the server
                // message; both toast and show the empty view, while a successful empty list shows
                // the empty view silently.
                boolean success = false;
                String msg = activity.getString(R.string.network_hasProblem);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        if ((result.resultObject != null) && (result.resultObject.size() > 0)) {
                            // A refresh builds a new adapter from scratch. The selection fields
                            // survive it, so the same station stays marked if it is still listed.
                            bindWorkplaceList(result.resultObject);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        listWorkStationsTask.setRequest(request);
        listWorkStationsTask.execute();
    }

    private void bindWorkplaceList(ArrayList<ListWorkStationsResult> listWorkStationsResults) {
        // Flatten into a list of type headers, each followed by its work stations
        List<Object> mData = new ArrayList<>();
        // Example: two results holding 2 and 3 stations give seven entries: header, station,
        // station, header, station, station, station.
        for (int i = 0; i < listWorkStationsResults.size(); i++) {
            mData.add(listWorkStationsResults.get(i).getTypeOption());
            mData.addAll(listWorkStationsResults.get(i).getWorkStations());
        }
        adapter = new RecyclerAdapter<Object>(activity, new int[]{R.layout.base_recycler_item_header, R.layout.item_select_workplace}, mData) {
            @Override
            public void convert(RecyclerViewHolder helper, Object item) {
                // Rows are told apart by class: BaseState entries are drawn as headers and
                // WorkplaceDetail entries as stations.
                if (item instanceof BaseState) {
                    BaseState baseState = (BaseState) item;
                    TextView textView = (TextView) helper.getView(R.id.tv_recycler_header);
                    textView.setText(baseState.desc);
                } else if (item instanceof WorkplaceDetail) {
                    WorkplaceDetail workplace = (WorkplaceDetail) item;

                    TextView nameView = (TextView) helper.getView(R.id.tv_name);
                    TextView remarkView = (TextView) helper.getView(R.id.tv_workplaceidsetting_item_remark);
                    ImageView imageView = (ImageView) helper.getView(R.id.img_select);

                    nameView.setText(workplace.getName());
                    remarkView.setText(workplace.getRemark());
                    // The comparison goes by string content through
                    // CharSequenceUtils.isContentEqual, so an id restored from the intent matches
                    // a freshly fetched station.
                    if (CharSequenceUtils.isContentEqual(workplace.getWorkStationId(), selectedWorkStationId)) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Headers get view type 0 and all other entries get 1, matching the positions of
                // their layouts in the array passed to the adapter.
                if (getItem(position) instanceof BaseState) {
                    return 0;
                }
                return 1;
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setOnItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object object, int position) {
                // Clicks on headers are ignored.
                if (!(object instanceof WorkplaceDetail)) {
                    return;
                }
                WorkplaceDetail item = (WorkplaceDetail) object;

                selectedWorkStationId = item.getWorkStationId();
                selectedWorkplaceName = item.getName();
                // The stored type option comes from the station itself, not from the header row
                // above it.
                selectedWorkplace = item.getTypeOption();
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object object, int position) {
                return false;
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        // Any other action is ignored. The refresh keeps the current selection because reload does
        // not touch the selection fields.
        if ("refresh_work_place_list".equals(eventMessage.getAction())) {
            reload();
        }
    }

    @Override
    public float getWidthRatio() {
        return 0.8f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Intent intent = new Intent();
                // The keys match those read in initData, so the caller can feed the result
                // straight back in on the next open; after a reset, all three values are null.
                intent.putExtra("param_selected_workplace", selectedWorkplace);
                intent.putExtra("param_selected_workstation_id", selectedWorkStationId);
                intent.putExtra("param_selected_workplace_name", selectedWorkplaceName);
                activity.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_reset:
                selectedWorkplace = null;
                selectedWorkStationId = null;
                selectedWorkplaceName = null;
                // Before the first load there is no adapter, so only the fields are cleared.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.help_text:
                ActivityNavigator.openActiveWorkplaceList(activity);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check avoids unregistering an activity the bus no longer holds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
