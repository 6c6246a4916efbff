/*
 * Lets the user edit where a company camera is installed: at a gate or at a workplace, with a
 * workstation for a workplace site, and facing inside or outside, then submits the choice.
 * initView binds the views, attaches the listeners, then fills the form from the
 * CompanyCamerasBean passed in the hosting activity's intent under "param_cameras_bean". The radio
 * group, the direction rows and the setTypeOption/setWorkStationId setters all write into shared
 * selection fields. saveCamera validates those fields and turns them into a
 * SetCompanyCameraRequest. On a successful save it posts a "set_camera_success" EventMessage on
 * the default EventBus and closes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.CompanyCamerasBean;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.CameraDirectionType;
import com.jalvonex.supercarstore.model.dictionaries.CameraSiteType;
import com.jalvonex.supercarstore.model.request.SetCompanyCameraRequest;
import app.task2.SetCompanyCameraTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

public class CameraEditFragment extends BaseProgressFragment implements View.OnClickListener {
    private Activity activity;
    private TextView deviceNameText;
    private TextView serialNoText;
    private TextView typeText;
    private RadioButton gateRadio;
    private RadioButton workplaceRadio;
    private ImageView directionIconA;
    private ImageView directionIconB;
    private LinearLayout workplaceLayout;

    /**
     * Current selections read by saveCamera. siteOption and directionOption start null, and a save
     * is refused until both are set, while typeOption and name only feed the workstation label.
     */
    private BaseState typeOption;
    private BaseState siteOption;
    private BaseState directionOption;
    private String name;
    /**
     * workStationId is sent only while the workplace row is visible; companyCameraId comes from
     * the bean and identifies the camera in the request.
     */
    private String workStationId;
    private String companyCameraId;

    @Override
    protected int getContentView() {
        return R.layout.fragment_camera_edit;
    }

    private void bindViews(View fragmentView) {
        activity = getActivity();
        deviceNameText = (TextView) fragmentView.findViewById(R.id.device_name);
        serialNoText = (TextView) fragmentView.findViewById(R.id.serial_no);
        typeText = (TextView) fragmentView.findViewById(R.id.type_text);
        gateRadio = (RadioButton) fragmentView.findViewById(R.id.gate_radio);
        workplaceRadio = (RadioButton) fragmentView.findViewById(R.id.workplace_radio);
        directionIconA = (ImageView) fragmentView.findViewById(R.id.direction_icon_a);
        directionIconB = (ImageView) fragmentView.findViewById(R.id.direction_icon_b);
        workplaceLayout = (LinearLayout) fragmentView.findViewById(R.id.workplace_layout);
    }

    private void loadCameraData() {
        // With no bean in the intent there is nothing to edit, so a toast is shown, the activity
        // is closed and no field is filled.
        CompanyCamerasBean camerasBean = (CompanyCamerasBean) activity.getIntent()
                .getSerializableExtra("param_cameras_bean");
        if (camerasBean == null) {
            showToast(getResources().getString(R.string.param_error));
            activity.finish();
            return;
        }
        workStationId = camerasBean.getWorkStationId();
        companyCameraId = camerasBean.getCompanyCameraId();
        deviceNameText.setText(TextUtils.isEmpty(camerasBean.getDeviceName()) ? "暂无摄像头名称" : camerasBean.getDeviceName());
        serialNoText.setText(camerasBean.getSerialNo());
        siteOption = camerasBean.getSiteOption();
        // The radio listener is already attached, so setChecked here fires it when the checked
        // state changes. That replaces siteOption with a BaseState built from the enum and clears
        // directionOption, which is why the direction is read from the bean only further down;
        // moved above this block, it would be wiped.
        if (siteOption != null) {
            if (CameraSiteType.GATE.getValue().equals(siteOption.value)) {
                gateRadio.setChecked(true);
                workplaceLayout.setVisibility(View.GONE);
            } else if (CameraSiteType.WORKPLACE.getValue().equals(siteOption.value)) {
                workplaceRadio.setChecked(true);
                workplaceLayout.setVisibility(View.VISIBLE);
            }
        }
        typeOption = camerasBean.getTypeOption();
        name = camerasBean.getName();
        // The label is refreshed only when a type is present; otherwise typeText keeps its current
        // text.
        if (typeOption != null) {
            refreshTypeText();
        }
        directionOption = camerasBean.getDirectionOption();
        // Highlights the saved direction: outside lights icon A yellow and inside lights icon B
        // yellow. Any other value leaves the icons as they are.
        if (directionOption != null) {
            if (CameraDirectionType.OUTSIDE.getValue().equals(directionOption.value)) {
                directionIconA.setImageResource(R.drawable.icon_camera_outside_yellow);
                directionIconB.setImageResource(R.drawable.icon_camera_inside_gray);
            } else if (CameraDirectionType.INSIDE.getValue().equals(directionOption.value)) {
                directionIconA.setImageResource(R.drawable.icon_camera_outside_gray);
                directionIconB.setImageResource(R.drawable.icon_camera_inside_yellow);
            }
        }
    }

    private void bindListeners(View fragmentView) {
        RadioGroup radioGroup = (RadioGroup) fragmentView.findViewById(R.id.radio_group);
        // Changing the site invalidates the direction, so it is cleared and both icons are grayed,
        // and the user must pick a direction again before saving. Only the gate radio hides the
        // workplace row; any other checked id counts as workplace.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                directionOption = null;
                directionIconA.setImageResource(R.drawable.icon_camera_outside_gray);
                directionIconB.setImageResource(R.drawable.icon_camera_inside_gray);
                if (checkedId == R.id.gate_radio) {
                    siteOption = new BaseState(CameraSiteType.GATE.getDesc(), CameraSiteType.GATE.getValue());
                    workplaceLayout.setVisibility(View.GONE);
                } else {
                    siteOption = new BaseState(CameraSiteType.WORKPLACE.getDesc(), CameraSiteType.WORKPLACE.getValue());
                    workplaceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // All three rows share onClick, which tells them apart by view id.
        workplaceLayout.setOnClickListener(this);
        fragmentView.findViewById(R.id.direction_layout_a).setOnClickListener(this);
        fragmentView.findViewById(R.id.direction_layout_b).setOnClickListener(this);
    }

    private void refreshTypeText() {
        // Joins the type description and the workstation name with a slash, e.g. desc "A" and name
        // "B" give "A/B". Both callers check typeOption for null first.
        typeText.setText(typeOption.desc + "/" + name);
    }

    @Override
    protected void initView(View fragmentView) {
        // Views must be bound before listeners use them, and listeners are attached before
        // loadCameraData so that its setChecked calls run through the radio listener.
        bindViews(fragmentView);
        bindListeners(fragmentView);
        loadCameraData();
    }

    public void saveCamera() {
        // Checks run in the order site, workstation, direction, and the first one missing stops
        // the save with a toast. The workstation is required only while the workplace row is
        // visible.
        if (siteOption == null) {
            showToast("请先选择安装位置");
            return;
        }
        if (TextUtils.isEmpty(workStationId) && workplaceLayout.getVisibility() == View.VISIBLE) {
            showToast("请先选择安装工位");
            return;
        }
        if (directionOption == null) {
            showToast("请先选择安装方位");
            return;
        }
        SetCompanyCameraRequest request = new SetCompanyCameraRequest();
        request.setCompanyCameraId(companyCameraId);
        request.setDirection(directionOption.value);
        request.setSite(siteOption.value);
        // For a gate site the stored workStationId is kept in the field but left out of the
        // request.
        if (workplaceLayout.getVisibility() == View.VISIBLE) {
            request.setWorkStationId(workStationId);
        }

        SetCompanyCameraTask task = new SetCompanyCameraTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> resultResponseResult) {
                dismissProgressDialog();
                // A null result means no response, so the generic network error string is shown.
                // Otherwise the server's msg becomes the toast text and its success flag decides
                // the outcome.
                String error = activity.getString(R.string.common_net_error);
                boolean succeed = false;
                if (resultResponseResult != null) {
                    error = resultResponseResult.msg;
                    succeed = resultResponseResult.success;
                }
                if (succeed) {
                    // Subscribers of the default EventBus receive this action before the activity
                    // closes.
                    EventMessage message = new EventMessage();
                    message.setAction("set_camera_success");
                    EventBus.getDefault().post(message);
                    activity.finish();
                } else {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Updates the workstation label, and null resets it to the prompt text. Both values are stored
     * so the next openSelectWorkplace call passes them back.
     */
    public void setTypeOption(BaseState typeOption, String name) {
        this.typeOption = typeOption;
        this.name = name;
        if (typeOption == null) {
            typeText.setText("请选择安装工位");
        } else {
            refreshTypeText();
        }
    }

    /**
     * Only stores the id; the label is updated separately through setTypeOption.
     */
    public void setWorkStationId(String workStationId) {
        this.workStationId = workStationId;
    }

    @Override
    public void onClick(View v) {
        // Each direction row sets directionOption, highlights its own icon yellow and grays the
        // other. The workplace row opens the workstation picker with the current type, id and
        // name.
        switch (v.getId()) {
            case R.id.direction_layout_a:
                directionOption = new BaseState(CameraDirectionType.OUTSIDE.getDesc(), CameraDirectionType.OUTSIDE.getValue());
                directionIconA.setImageResource(R.drawable.icon_camera_outside_yellow);
                directionIconB.setImageResource(R.drawable.icon_camera_inside_gray);
                break;
            case R.id.direction_layout_b:
                directionOption = new BaseState(CameraDirectionType.INSIDE.getDesc(), CameraDirectionType.INSIDE.getValue());
                directionIconA.setImageResource(R.drawable.icon_camera_outside_gray);
                directionIconB.setImageResource(R.drawable.icon_camera_inside_yellow);
                break;
            case R.id.workplace_layout:
                ActivityNavigator.openSelectWorkplace(activity, typeOption, workStationId, name);
                break;
            default:
                break;
        }
    }
}
