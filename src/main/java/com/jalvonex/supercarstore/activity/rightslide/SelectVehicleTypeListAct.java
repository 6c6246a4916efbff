/*
 * Shows a right-slide list of vehicle types fetched by VehicleTypeListTask and lets the user mark
 * one and return it to the caller. onCreate reads the preselected type from the "vehicleType"
 * extra, wires the buttons and starts the fetch. When the task finishes, the list is bound and
 * selectCurrentItem turns the incoming type into a row index. selectedType and selectedPosition
 * form the shared selection state: a row click sets both, reset clears both, and confirm sends
 * selectedType back with RESULT_OK under the same "vehicleType" key.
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
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import app.task2.VehicleTypeListTask;

public class SelectVehicleTypeListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectVehicleTypeListAct.class.getSimpleName();
    private Activity activity;
    private VehicleTypeListTask vehicleTypeTask;
    private TextView tipView;
    private ListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    private Button resetButton;
    private Button confirmButton;
    private ViewHolderAdapter<State> adapter;

    /**
     * Description of the chosen type; it starts as the caller's value and is what confirm returns,
     * which may be null after a reset.
     */
    private String selectedType;
    private int currentPage = 0;
    /**
     * Row index of the marked item, -1 for none; the adapter reads it on every redraw to choose
     * the check image and the text color.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_vehicle_type_list);
        super.onCreate(savedInstanceState);
        activity = this;
        // The extra must be read before the fetch starts, because selectCurrentItem uses
        // selectedType as soon as the list is bound.
        readIntentExtras();
        findViews();
        bindListeners();
        reload();
    }

    /**
     * Drops the current adapter and starts a fresh fetch; a new adapter is built only once results
     * arrive, so until then reset only clears the selection fields.
     */
    public void reload() {
        currentPage = 0;
        adapter = null;
        loadVehicleTypes();
    }

    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        selectedType = (String) intent.getSerializableExtra("vehicleType");
    }

    /**
     * 加载车辆类型列表
     */
    private void loadVehicleTypes(){
        vehicleTypeTask = new VehicleTypeListTask(activity, new TaskListener<ResponseResult<List<State>>>() {
            @Override
            public void onProgressUpdate(String... values) {

            }
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            @Override
            public void onPostExecute(ResponseResult<List<State>> responseResult) {
                loadingLayout.setVisibility(View.GONE);
                // Three outcomes. A null result keeps the network-problem text and a failed result
                // uses the server message; both show the empty view with a toast. A successful but
                // empty list shows the empty view without a toast.
                boolean success = false;
                String msg = activity.getString(R.string.network_hasProblem);
                if(responseResult != null){
                    msg = responseResult.msg;
                    if(responseResult.success){
                        success = true;
                        if((responseResult.resultObject != null)&&(responseResult.resultObject.size() > 0)){
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            bindList(responseResult.resultObject);
                        }else{
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if(!success){
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        vehicleTypeTask.execute();
    }
    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    private void findViews(){
    	tipView = (TextView)findViewById(R.id.tip_text);
        listView = (ListView) findViewById(R.id.lv_content);
        loadingLayout = (LinearLayout)findViewById(R.id.ll_progress);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
        resetButton = (Button)findViewById(R.id.btn_reset);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
    }

    private void bindList(List<State> resultObject) {
        bindAdapter(resultObject);
    }

    private void bindAdapter(final List<State> resultObject) {
        // Each row is redrawn from selectedPosition, so a click only updates the fields and asks
        // the adapter to redraw every row.
        adapter = new ViewHolderAdapter<State>(activity, resultObject, R.layout.vehicle_manufacturer_list_select_item) {
            @Override
            public void convert(final ViewHolder holder, final State item, final int position) {
                LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_item);
                TextView textView = (TextView) holder.findView(R.id.tv_name);
                ImageView imageView = (ImageView) holder.findView(R.id.img_select);
                textView.setText(item.getDesc());
                // Example: with selectedPosition 2, only the third row shows the check image and
                // the toolbar_title color. Other rows hide the image with INVISIBLE, which keeps
                // its space in the layout.
                if(selectedPosition == position){
                    imageView.setVisibility(View.VISIBLE);
                    textView.setTextColor(activity.getResources().getColor(R.color.toolbar_title));
                }else{
                    imageView.setVisibility(View.INVISIBLE);
                    textView.setTextColor(activity.getResources().getColor(R.color.common_heavy_text));
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        selectedType = item.getDesc();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // Runs after the adapter is set so that the incoming type can be looked up among the bound
        // items.
        selectCurrentItem();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Confirm returns whatever selectedType holds, including null after a reset.
                Intent intent = new Intent();
                intent.putExtra("vehicleType", selectedType);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case R.id.btn_reset:
                // Reset clears both selection fields together so that the redrawn rows and the
                // returned value agree.
                selectedType = null;
                selectedPosition = -1;
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public float getWidthRatio() {
        return 0.8f;
    }

    /**
     * Maps selectedType to a row index by comparing it with each item's description, and the first
     * match wins. For a type equal to the third item's description, selectedPosition becomes 2; if
     * nothing matches, selectedPosition keeps its old value.
     */
    private void selectCurrentItem(){
        if(selectedType == null){
            return;
        }
        if(adapter != null) {
            for(int index=0;index<adapter.getCount();index++){
                State item =adapter.getItem(index);
                if(selectedType.equals(item.getDesc())){
                    selectedPosition = index;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
