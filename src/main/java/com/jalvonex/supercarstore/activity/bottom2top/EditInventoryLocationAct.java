/*
 * Adds or edits one storage location of a store room and reports success to the caller. The store
 * room and location come from intent extras. When either is missing the screen works in add mode;
 * otherwise it prefills the location's name, remark and active flag. Saving validates the name and
 * remark, builds a request that carries the store room and location ids only when they are
 * present, and sends it. On success it finishes with RESULT_OK; on failure it shows the server
 * message, or a network error text when there is no response.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EditStoreRoomLocationRequest;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.widget.EvenCheckBox;

import app.task2.EditStoreRoomLocationTask;

import app.util3.SoftKeyboardUtils;
import app.util3.DialogHelper;

public class EditInventoryLocationAct extends BaseBottom2TopWindowAct implements View.OnClickListener{
    public static final String TAG = EditInventoryLocationAct.class.getSimpleName();
    private Activity activity;
    private ImageView backButton;
    private LinearLayout rootLayout;
    private TextView titleText;
    private TextView saveButton;
    private EditText locationNameEdit;
    private EditText remarkEdit;
    private EvenCheckBox activeCheckBox;
    private TextView storeRoomNameText;
    /**
     * Both extras may be absent; together they decide the screen mode and which ids go into the
     * save request.
     */
    private StoreRoomDetail storeRoom;
    private Location location;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_inventory_location);
        super.onCreate(savedInstanceState);
        activity = EditInventoryLocationAct.this;
        findViews();
        bindListeners();
        initData();
    }

    private void findViews() {
        rootLayout = (LinearLayout)findViewById(com.netease.nim.uikit.R.id.ll_root);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        saveButton = (TextView) findViewById(R.id.tv_save);
        locationNameEdit = (EditText) findViewById(R.id.et_location_name);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        activeCheckBox = (EvenCheckBox) findViewById(R.id.cb_is_active);
        storeRoomNameText = (TextView) findViewById(R.id.tv_store_room_name);
    }

    private void initData() {
        storeRoom = (StoreRoomDetail) activity.getIntent().getSerializableExtra("StoreRoomDetail");
        location = (Location) activity.getIntent().getSerializableExtra("Location");
        // If either extra is missing the screen is in add mode with the active box preselected, so
        // a location passed without its store room is treated as a new one.
        if (location == null || storeRoom == null){
            titleText.setText("新增库位");
            activeCheckBox.setSelected(true);
        }else{
            titleText.setText("编辑库位");
            locationNameEdit.setText(location.locationName);
            locationNameEdit.setSelection(locationNameEdit.length());
            remarkEdit.setText(location.remark);
            activeCheckBox.setSelected(location.isActive);
        }
        // The store room name is shown in both modes whenever the extra is present.
        if (storeRoom != null){
            storeRoomNameText.setText(storeRoom.storeRoomName);
        }
        locationNameEdit.requestFocus();
        SoftKeyboardUtils.showKeyboard(locationNameEdit, activity);

    }

    private void saveLocation(){
        EditStoreRoomLocationRequest editStoreRoomLocationRequest = new EditStoreRoomLocationRequest();
        String locationName = locationNameEdit.getText().toString();
        String remark = remarkEdit.getText().toString();
        // An empty name is rejected first, then a name made only of whitespace, so "   " passes
        // the first check but fails the second once all whitespace is removed.
        if (TextUtils.isEmpty(locationName)){
            Toast.makeText(activity,"请输入库位名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (locationName.replaceAll("\\s+", "").length() == 0) {
            Toast.makeText(activity,"库位名不能都为空格", Toast.LENGTH_SHORT).show();
            return;
        }
        // The remark is optional, but a non-empty remark made only of whitespace is rejected.
        if (!TextUtils.isEmpty(remark)) {
            if (remark.replaceAll("\\s+", "").length() == 0) {
                Toast.makeText(activity,"备注不能都为空格", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // In add mode the store room id is still sent when the store room extra exists, while the
        // location id is left unset.
        if (storeRoom != null){
            editStoreRoomLocationRequest.storeRoomId = storeRoom.storeRoomId;
        }
        editStoreRoomLocationRequest.locationName = locationName;
        if (location!=null){
            editStoreRoomLocationRequest.locationId = location.locationId;
        }
        editStoreRoomLocationRequest.remark = remark;
        // The active flag is the checkbox's selected state, which initData sets from the location
        // or to true.
        editStoreRoomLocationRequest.isActive = activeCheckBox.isSelelcted();
        EditStoreRoomLocationTask editStoreRoomTask = new EditStoreRoomLocationTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                DialogHelper.showProgress(activity);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                DialogHelper.dismissProgress(activity);
                // The network error text is the default and is replaced by the server message
                // whenever a response arrives, so a failed response shows the server's reason.
                String error = activity.getString(R.string.net_work_error);
                boolean requestResult = false;
                if (result != null){
                    error = result.msg;
                    if(result.success ){
                        requestResult = true;
                        Intent intent = new Intent();
                        // Success returns an empty intent, so the caller learns only that the save
                        // succeeded, not the saved data.
                        activity.setResult(Activity.RESULT_OK,intent);
                        SoftKeyboardUtils.hideKeyboard(locationNameEdit, activity);
                        activity.finish();
                    }
                }
                if(requestResult == false){
                    Toast.makeText(activity,error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        editStoreRoomTask.setRequest(editStoreRoomLocationRequest);
        editStoreRoomTask.execute();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                SoftKeyboardUtils.hideKeyboard(locationNameEdit, activity);
                finish();
                break;
            case R.id.tv_save:
                // Save has no rapid-click guard here, so each tap sends its own request.
                saveLocation();
                break;
        }
    }

}
