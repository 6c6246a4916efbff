/*
 * A right-side slide panel that lets the user pick one State from a list loaded by
 * InventoryInOutTypeTask, and returns the pick as the "State" extra of the result intent. onCreate
 * finds views and binds listeners, then readIntent reads the preselected State from the launching
 * intent and starts the load. When the load succeeds with items, a synthetic entry whose value is
 * "-1" is inserted at index 0 and the adapter is built. updateSelection then maps the preselected
 * State to a row index by value. selectedIndex is shared: row taps toggle it, and the confirm
 * button reads it to choose from types.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.InventoryInOutTypeTask;

public class ShowFilterTypeListAct extends BaseRightSlideWindowAct implements OnClickListener {
    public static final String TAG = ShowFilterTypeListAct.class.getSimpleName();
    private Activity activity;
    private LinearLayout emptyLayout;
    private ListView listView;
    private Button cancelButton;
    private Button confirmButton;

    private ViewHolderAdapter<State> adapter;
    private ArrayList<State> types = new ArrayList<State>();
    /**
     * Index into types of the checked row, or -1 when none is checked; row taps and
     * updateSelection write it and confirm reads it, so any value other than -1 must be a valid
     * index of the current types list.
     */
    private int selectedIndex = -1;
    private String filterType;
    /**
     * State passed in by the caller under the "State" extra; only its value is compared, to find
     * which loaded row starts checked.
     */
    private State selectedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.right_slide_filter_state_list_act);
        super.onCreate(savedInstanceState);
        activity = this;
        // findViews must run before readIntent, because the load callback started there writes to
        // emptyLayout and listView.
        findViews();
        bindListeners();
        readIntent();
    }

    @Override
    public float getWidthRatio() {
        return 0.75f;
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        listView = (ListView) findViewById(R.id.listView);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        confirmButton = (Button) findViewById(R.id.confirmButton);
    }

    private void setupAdapter() {
        // Built on each successful load over the list held in types at that moment, because the
        // callback replaces types with the server's list instead of filling the old one.
        adapter = new ViewHolderAdapter<State>(activity, types,
                R.layout.right_slide_filter_state_list_item) {

            @Override
            public void convert(ViewHolder viewHolder, State state, final int position) {
                final RelativeLayout container = (RelativeLayout) viewHolder
                        .findView(R.id.container);
                TextView titleText = (TextView) viewHolder.findView(R.id.typeText);
                final ImageView selectView = (ImageView) viewHolder.findView(R.id.selectImage);

                titleText.setText(state.getDesc());
                // A row shows the checked icon only when its position equals selectedIndex, so at
                // most one row ever appears checked.
                if (selectedIndex == position) {
                    selectView.setImageResource(R.drawable.icon_checkbox_checked);
                } else {
                    selectView.setImageResource(R.drawable.icon_checkbox_default);
                }

                container.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the checked row clears the selection and tapping any other row
                        // moves it there; e.g. with selectedIndex 2, tapping row 2 gives -1 and
                        // tapping row 4 gives 4.
                        if (selectedIndex == position) {
                            selectedIndex = -1;
                        } else {
                            selectedIndex = position;
                        }

                        // Rebinds the visible rows so the old checkbox is drawn unchecked and the
                        // new one checked.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

        };
        // Once the adapter is attached, updateSelection marks the row that matches the passed-in
        // State and refreshes it.
        listView.setAdapter(adapter);
        // Refresh
        updateSelection();
    }

    private void readIntent() {
        filterType = activity.getIntent().getStringExtra("type");
        // May be null when no preselection was passed, and updateSelection then leaves every row
        // unchecked.
        selectedState = (State) activity.getIntent().getSerializableExtra("State");

        loadStates();
    }

    private void updateSelection() {
        // Get selected index
        selectedIndex = -1;
        // Linear scan by value in which the first match wins, so a passed State with value "-1"
        // selects the synthetic first row.
        if (selectedState != null && types != null) {
            for (int i = 0; i < types.size(); ++i) {
                State group = types.get(i);
                if (group.getValue().equals(selectedState.getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // Refresh
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadStates() {
        InventoryInOutTypeTask loadTaskTask = new InventoryInOutTypeTask(
                activity, new TaskListener<ResponseResult<ArrayList<State>>>() {

                    @Override
                    public void onPreExecute() {
                        ShowFilterTypeListAct.this.showProgressDialog();
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<ArrayList<State>> result) {
                        ShowFilterTypeListAct.this.dismissProgressDialog();
                        // The generic server-error text is used only when result is null;
                        // otherwise the server's msg is what a failure toast shows.
                        String msg = activity.getString(R.string.warning_server_error);
                        boolean success = false;
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                success = true;
                                if (result.resultObject != null
                                        && result.resultObject.size() > 0) {
                                    // The extra entry is inserted at index 0 of the returned list,
                                    // so server items shift down by one; e.g. three results become
                                    // rows 1 to 3 under row 0.
                                    types = result.resultObject;
                                    State all = new State();
                                    all.value = "-1";
                                    all.desc = "全部";
                                    types.add(0, all);
                                    setupAdapter();
                                } else {
                                    // A successful but empty reply shows the empty view with no
                                    // toast, because success is already true.
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (!success) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        loadTaskTask.execute(new String[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancelButton:
            activity.finish();
            break;
        case R.id.confirmButton:
            // Confirm does nothing while no row is selected and leaves the panel open; cancel
            // finishes without setting any result.
            if (selectedIndex != -1) {
                // The chosen State may be the synthetic "-1" entry, and it is returned under the
                // same "State" key the caller used for the preselection.
                State selected = types.get(selectedIndex);
                Intent data = new Intent();
                data.putExtra("State", selected);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
            break;
        default:
            break;
        }
    }

}
