/*
 * Builds a form for creating a reminder tied to a car. initView looks up the views and wires the
 * click listeners. It then fills the car and client section from a CarInfo passed in the
 * activity's intent. When no car is passed, tapping the car row opens car selection, and
 * bindCarItem later fills the same views from the chosen CarItem. submitReminding checks the
 * remind time and the detail and sends them with a car id through RemindingCreateTask. On success
 * it returns the created reminder to the caller, posts a refresh event and closes the activity;
 * carInfo and carItem together decide which car id is sent.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.Date;

import app.task2.RemindingCreateTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;
import app.util3.NetworkUtils;
import de.greenrobot.event.EventBus;

public class RemindingEditFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = RemindingEditFragment.class.getSimpleName();

    private LinearLayout selectCarLayout;
    private LinearLayout clientLayout;
    private TextView clientNameView;
    private ImageView genderIcon;
    private TextView clientPhoneView;

    private LinearLayout carInfoLayout;
    private TextView carNumberView;
    private TextView carDescView;

    private LinearLayout emptyCarLayout;
    private TextView carItemHintView;

    private LinearLayout remindTimeLayout;

    private TextView remindTimeView;

    private EditText detailEdit;

    private Activity activity;

    /**
     * carInfo comes from the launching intent and is set only once in init; carItem is set only by
     * bindCarItem, and submitReminding prefers it when both are present.
     */
    private CarInfo carInfo;
    private CarItem carItem;

    /**
     * 日期选择器
     */
    private void showDatePicker() {
        // The label's current text seeds the picker, so reopening it starts from the last picked
        // day; before any pick it is the label's initial text.
        String s = remindTimeView.getText().toString();
        final DatePickerDialog dialog = new DatePickerDialog(activity, s);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {

            @Override
            public void onPicked(String time) {

                // The picker hands back a minute-level time string, which is parsed and
                // reformatted by DateUtils so the label shows the date form that submitReminding
                // later extends with a midnight time.
                Date date = DateUtils.parseDateMinute(time);

                String pickDate = DateUtils.formatDashDate(date);

                remindTimeView.setText(pickDate);

                dialog.dismiss();

            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void findViews(View rootView){

        selectCarLayout = rootView.findViewById(R.id.ll_reminding_car);

        clientLayout = rootView.findViewById(R.id.ll_client);
        clientNameView = rootView.findViewById(R.id.tv_client_name);
        clientPhoneView = rootView.findViewById(R.id.tv_client_mobile);
        genderIcon = rootView.findViewById(R.id.iv_gender_icon);

        carInfoLayout = rootView.findViewById(R.id.ll_car_info);
        carNumberView = rootView.findViewById(R.id.tv_car_num);
        carDescView = rootView.findViewById(R.id.tv_carType);

        emptyCarLayout = rootView.findViewById(R.id.ll_empty_car);
        carItemHintView = rootView.findViewById(R.id.tv_hint_car_item);

        remindTimeLayout = rootView.findViewById(R.id.ll_reminding_date);
        remindTimeView = rootView.findViewById(R.id.tv_remind_time);

        detailEdit = rootView.findViewById(R.id.edt_remind_detail);
    }

    private void init(){

        // Reads the car stored under the key "CarInfo"; a null result means the screen was opened
        // without a car, which switches the form into select-a-car mode in the else branch.
        carInfo = (CarInfo) activity.getIntent().getSerializableExtra("CarInfo");

        if(carInfo != null){
            emptyCarLayout.setVisibility(View.GONE);
            carInfoLayout.setVisibility(View.VISIBLE);

            carNumberView.setText(carInfo.carNumber);
            // The description falls back from the model detail description to the free-text type,
            // then to an empty string, so the label is always overwritten.
            if(carInfo.modelDetail != null){
                carDescView.setText(carInfo.modelDetail.description);
            }else{
                if(!TextUtils.isEmpty(carInfo.type)){
                    carDescView.setText(carInfo.type);
                }else{
                    carDescView.setText("");
                }
            }

            Client client = carInfo.client;
            if(client != null){
                clientLayout.setVisibility(View.VISIBLE);
                clientNameView.setText(client.clientName);
                clientPhoneView.setText(client.clientPhone);

                // The icon is hidden first and shown only when a gender option exists; value "1"
                // picks the man icon and "0" the woman icon.
                genderIcon.setVisibility(View.GONE);
                if(client.genderOption != null){
                    genderIcon.setVisibility(View.VISIBLE);
                    if("1".equals(client.genderOption.getValue()))
                        genderIcon.setImageResource(R.drawable.list_icon_man);
                    else if("0".equals(client.genderOption.getValue()))
                        genderIcon.setImageResource(R.drawable.list_icon_woman);
                }
            }else{
                clientLayout.setVisibility(View.GONE);
            }
        }else{
            // The car row gets a click listener only in this branch, so a car passed in by the
            // intent can't be swapped for another.
            selectCarLayout.setOnClickListener(this);
            emptyCarLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setListener(){
        remindTimeLayout.setOnClickListener(this);
        clientPhoneView.setOnClickListener(this);
    }

    public void submitReminding(){
        Reminding reminding = new Reminding();

        // A car picked through bindCarItem wins over the intent's car; with neither, carId keeps
        // the default from the Reminding constructor.
        if(carItem != null){
            reminding.carId = carItem.carId;
        }else if(carInfo != null){
            reminding.carId = carInfo.carId;
        }

        final String remindTime = remindTimeView.getText().toString();
        // Validation stops at the first missing field, time before detail, and returns before any
        // task is created, so nothing is sent for an incomplete form.
        if(TextUtils.isEmpty(remindTime)){
            Toast.makeText(activity,"请输入提醒时间",Toast.LENGTH_SHORT).show();
            return;
        }
        if(remindTime != null)
            reminding.remindTime = remindTime + " 00:00:00";
        String detail = detailEdit.getText().toString();
        if(TextUtils.isEmpty(detail)){
            Toast.makeText(activity,"请输入提醒详情",Toast.LENGTH_SHORT).show();
            return;
        }
        reminding.detail = detail;

        // onPreExecute shows a progress dialog and onPostExecute dismisses it first, so it is
        // closed on both success and failure.
        RemindingCreateTask task = new RemindingCreateTask(activity, new TaskListener<ResponseResult<Reminding>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Reminding> result) {
                dismissProgressDialog();

                // Starts from the generic exception hint so a null result still shows a message; a
                // non-null result replaces it with the server's msg.
                String msg = activity.getString(R.string.exception_hint);
                boolean success = false;

                if(result != null){
                    msg = result.msg;
                    if(result.success){
                        success = true;
                        // The activity result carries type 1 and the created reminder for the
                        // caller, and the EventBus message with action "reminding_refresh_data"
                        // reaches other subscribers; finish comes last so both are in place before
                        // the activity closes.
                        Intent intent = new Intent();
                        intent.putExtra("type",1);
                        intent.putExtra("Reminding", result.resultObject);
                        activity.setResult(Activity.RESULT_OK,intent);

                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("reminding_refresh_data");
                        eventMessage.putObject("type",1);
                        eventMessage.putObject("Reminding", 1);
                        EventBus.getDefault().post(eventMessage);

                        activity.finish();
                    }
                }

                // Any non-success path, including a null result, shows the message as a toast and
                // leaves the form open for another attempt.
                if(!success){
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });

        // The reminding must be set before execute, since the task is constructed without it.
        task.setReminding(reminding);
        task.execute();
    }

    /**
     * 绑定所选车辆
     */
    public void bindCarItem(CarItem carItem){
        this.carItem = carItem;

        // Hides the hint and shows the car section; the car details below are written over
        // whatever init put there.
        carItemHintView.setVisibility(View.GONE);
        carInfoLayout.setVisibility(View.VISIBLE);

        carNumberView.setText(carItem.carNumber);
        if(carItem.modelDetail != null){
            carDescView.setText(carItem.modelDetail.description);
        }else{
            if(!TextUtils.isEmpty(carItem.type)){
                carDescView.setText(carItem.type);
            }else{
                carDescView.setText("");
            }
        }

        // The client row appears when either the name or the phone is non-empty, unlike init,
        // which relies on a non-null Client object.
        if(!TextUtils.isEmpty(carItem.clientName) || !TextUtils.isEmpty(carItem.clientPhone)){
            clientLayout.setVisibility(View.VISIBLE);
            clientNameView.setText(carItem.clientName);
            clientPhoneView.setText(carItem.clientPhone);

            genderIcon.setVisibility(View.GONE);
            if(carItem.genderOption != null){
                genderIcon.setVisibility(View.VISIBLE);
                if("1".equals(carItem.genderOption.getValue()))
                    genderIcon.setImageResource(R.drawable.list_icon_man);
                else if("0".equals(carItem.genderOption.getValue()))
                    genderIcon.setImageResource(R.drawable.list_icon_woman);
            }
        }else{
            clientLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_reminding_edit_layout;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();

        // findViews must run first because setListener and init both use the view fields it
        // assigns.
        findViews(rootView);

        setListener();

        init();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ll_reminding_date:
                showDatePicker();
                break;

            case R.id.ll_reminding_car:
                // Mirrors init: a car from the intent is fixed, so no selection screen opens.
                if(carInfo != null) return;
                ActivityNavigator.toSelectCar(activity, true);
                break;

            case R.id.tv_client_mobile:
                // Dials whatever number the phone label currently shows, whether it was filled by
                // init or by bindCarItem.
                NetworkUtils.callPhone(activity, "", clientPhoneView.getText().toString());
                break;

            default:
                break;
        }

    }

}
