/*
 * Lets the user add or edit a workstation: a name, a type, an optional remark and, when editing,
 * an active flag. A WorkplaceDetail in the launching intent puts the screen in edit mode and
 * prefills it. Tapping the type row fetches the available workstation types and opens a shared
 * selection list. The chosen type comes back through onActivityResult into selectedType. Save
 * checks the input in a fixed order and sends an AddOrEditWorkStationRequest. On success it posts
 * a refresh event and closes the window. The server message is shown as a toast in every outcome.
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
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ListWorkStationTypesResult;
import com.jalvonex.supercarstore.model.WorkplaceDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.AddOrEditWorkStationRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.widget.EvenCheckBox;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import app.task2.AddOrEditWorkStationTask;
import app.task2.WorkStationTypesTask;

import app.util3.DialogHelper;
import app.util3.ListUtils;
import app.util3.SoftKeyboardUtils;

public class EditWorkplaceAct extends BaseBottom2TopWindowAct implements
        View.OnClickListener {
    public final static String TAG = EditWorkplaceAct.class.getSimpleName();
    private Activity activity;

    private ImageView backButton;
    private TextView titleText;
    private TextView saveButton;
    private EditText nameInput;
    private EditText remarkInput;
    private LinearLayout activeLayout;
    private LinearLayout typeLayout;
    private TextView typeText;
    private EvenCheckBox activeCheckBox;

    /**
     * Null means a new workstation. When set, it provides the id, name, type, active state and
     * remark.
     */
    private WorkplaceDetail detail;
    private BaseState selectedType;//工位类型

    private void findViews() {
        backButton = (ImageView) this.findViewById(R.id.back);
        titleText = (TextView) this.findViewById(R.id.title_text);
        saveButton = (TextView) this.findViewById(R.id.saveButton);
        nameInput = (EditText) findViewById(R.id.nameInput);
        remarkInput = (EditText) findViewById(R.id.remarkInput);
        activeLayout = (LinearLayout) findViewById(R.id.activeLayout);
        activeCheckBox = (EvenCheckBox) findViewById(R.id.activeCheckBox);
        typeLayout = (LinearLayout) findViewById(R.id.typeLayout);
        typeText = (TextView) findViewById(R.id.typeText);
    }

    private void initData() {
        detail = (WorkplaceDetail) activity.getIntent().getSerializableExtra("workplaceDetail");
        if (detail != null) {
            titleText.setText("编辑工位");
            nameInput.setText(detail.getName());
            // The existing type is preselected, so an edit can be saved without opening the
            // picker.
            selectedType = detail.getTypeOption();
            if (selectedType != null) {
                typeText.setText(selectedType.desc);
            }
            if (detail.isActive()) {
                activeCheckBox.setSelected(true);
            } else {
                activeCheckBox.setSelected(false);
            }
            // The active row is shown only when editing. submit reads this visibility to decide
            // whether to send the active flag.
            activeLayout.setVisibility(View.VISIBLE);
            remarkInput.setText(detail.getRemark());
        } else {
            titleText.setText("新增工位");
            activeLayout.setVisibility(View.GONE);
        }
        // Focuses the name field and opens the keyboard so the user can type at once.
        nameInput.requestFocus();
        SoftKeyboardUtils.showKeyboard(nameInput, activity);
    }

    /**
     * Fetches the workstation types fresh on each tap rather than caching them. Each
     * ListWorkStationTypesResult is turned into a BaseState before the selection list opens.
     */
    private void showTypePicker() {
        WorkStationTypesTask task = new WorkStationTypesTask(activity, new TaskListener<ResponseResult<ArrayList<ListWorkStationTypesResult>>>() {

            @Override
            public void onPreExecute() {
                DialogHelper.showProgress(activity);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ListWorkStationTypesResult>> result) {
                DialogHelper.dismissProgress(activity);
                String msg = activity.getString(R.string.request_error_retry);
                boolean dealed = false;
                if (result != null) {
                    msg = result.msg;
                    // The picker opens only when the call succeeded and returned at least one
                    // type. An empty list falls through to the toast with the server message.
                    if (result.success && !ListUtils.isEmpty(result.resultObject)) {
                        dealed = true;
                        ArrayList<BaseState> states = new ArrayList<BaseState>();
                        BaseState stateKV;
                        for (ListWorkStationTypesResult temp : result.resultObject) {
                            stateKV = temp.getWorkStationTypeOption();
                            states.add(stateKV);
                        }
                        // Passes the current selectedType so the list can mark it. The user's
                        // choice comes back through onActivityResult.
                        ActivityNavigator.openCommonSelectStateList(activity, states, selectedType, "工位类型");
                    }
                }
                if (!dealed) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    private void submit() {
        String name = nameInput.getText().toString();
        String remark = remarkInput.getText().toString();
        // Checks run in order and the first failure stops submission: an empty name, then a name
        // of only whitespace, then a missing type, then a remark of only whitespace.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, "请输入工位名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes all whitespace to catch names like "   ". That input passes the isEmpty check,
        // but its stripped length is 0, so it is rejected.
        if (name.replaceAll("\\s+", "").length() == 0) {
            Toast.makeText(activity, "工位名不能都为空格", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedType == null) {
            Toast.makeText(activity, "请选择工位类型", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty remark is allowed, but a non-empty remark made only of spaces is not.
        if (!TextUtils.isEmpty(remark)) {
            if (remark.replaceAll("\\s+", "").length() == 0) {
                Toast.makeText(activity, "备注不能都为空格", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        AddOrEditWorkStationRequest request = new AddOrEditWorkStationRequest();
        if (detail != null) {
            request.setWorkStationId(detail.getWorkStationId());
        }
        request.setName(name);
        // The active flag is sent only when editing. For a new workstation the row is GONE, so no
        // active flag is set.
        if (activeLayout.getVisibility() == View.VISIBLE) {
            request.setActive(activeCheckBox.isSelelcted());
        }
        // Only the type's value is sent, not its description.
        request.setType(selectedType.value);
        // The remark is sent as typed, without trimming, and may be empty.
        request.setRemark(remark);
        AddOrEditWorkStationTask task = new AddOrEditWorkStationTask(activity, new TaskListener<ResponseResult<Void>>() {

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
                String msg = activity.getString(R.string.request_error_retry);
                if (result != null) {
                    // The server message replaces the retry text whenever a result exists. Unlike
                    // the revenue screen, the toast below runs on success as well.
                    msg = result.msg;
                    if (result.success) {
                        //通知刷新工位管理
                        EventMessage eventMessage = new EventMessage();
                        // The "refresh_work_place_list" event lets the workstation list reload
                        // after an add or edit.
                        eventMessage.setAction("refresh_work_place_list");
                        EventBus.getDefault().post(eventMessage);

                        SoftKeyboardUtils.hideKeyboard(nameInput, activity);
                        activity.finish();
                    }
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored unless they are RESULT_OK with data. A cancelled picker keeps the
        // earlier selection.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                // Only request code 167 is handled, and any other code is ignored.
                case 167:
                    BaseState stateKV = (BaseState) data.getSerializableExtra("param_selected_state");
                    selectedType = stateKV;
                    // A null selection clears the type and resets the label to the prompt text, so
                    // submit will then ask for a type.
                    if (selectedType != null) {
                        typeText.setText(selectedType.desc);
                    } else {
                        typeText.setText("请选择工位类型");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The keyboard is hidden before finishing because initData opened it.
                SoftKeyboardUtils.hideKeyboard(nameInput, activity);
                activity.finish();
                break;
            case R.id.typeLayout:
                showTypePicker();
                break;
            case R.id.saveButton:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_workplace);//需要放在super.onCreate(savedInstanceState)前面
        super.onCreate(savedInstanceState);

        this.activity = this;
        // The views must be found before bindListeners and initData use them.
        findViews();
        bindListeners();
        initData();
    }
}
