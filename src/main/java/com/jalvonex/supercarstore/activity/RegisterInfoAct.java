/*
 * Registers an account together with its first store. The form takes the store name, region and
 * address, the person's name, a password entered twice and an optional referee phone, and sends
 * them with the intent's phone number in the background. onCreate binds the views, wires the
 * clicks and reads the extras, in that order. As on the store-only screen, the location row passes
 * a permission check before a map picker fills the region, address and position. Submit sends the
 * request only for registerType "0". On success the returned user is stored, the index opens and
 * the other screens except IndexAct are closed.
 */
package com.jalvonex.supercarstore.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.RegisterRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.List;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;
import org.java.tools.string.StringUtils;

import app.task2.RegisterTask;

import app.util3.FloatBallHelper;
import app.util3.MapNavigation;
import app.util3.PushHelper;

public class RegisterInfoAct extends TitleActivity implements View.OnClickListener{
    private static final String TAG = RegisterInfoAct.class.getSimpleName();
    private EditText companyNameInput;
    private LinearLayout locationLayout;
    private TextView regionText;
    private EditText addressInput;
    private EditText realNameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText refereePhoneInput;
    private Button submitButton;
    /**
     * Taken from the "phone" extra and sent unchanged as the account's phone number.
     */
    private String phone;
    private MessageDialog permissionDialog;
    /**
     * Null until a place is picked or the permission is denied, so an earlier submit sends a null
     * position.
     */
    private Position position;
    private Activity activity;
    /**
     * Read from the "registerType" extra. Only "0" lets the submit button send anything.
     */
    private String registerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // findViews must come before setClickListeners, which registers listeners on the views it
        // finds.
        findViews();
        setClickListeners();
        initData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Started again every time the screen comes to the foreground.
        FloatBallHelper.startFloatService(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        setTitle("注册门店");
        registerType = getIntent().getStringExtra("registerType");
        phone = getIntent().getStringExtra("phone");
    }

    /**
     * Checks run in a fixed order: name, region, address, real name, password, confirmation, then
     * length and match. The first failure shows its toast and stops.
     */
    private void submitRegistration(){
        String companyName = companyNameInput.getText().toString();
        if(StringUtils.isEmpty(companyName)){
            ToastUtils.showSampleToast(activity,"请输入门店名称");
            return;
        }
        String region = regionText.getText().toString();
        if(StringUtils.isEmpty(region)){
            ToastUtils.showSampleToast(activity,"请选择所在地区");
            return;
        }
        String address = addressInput.getText().toString();
        if(StringUtils.isEmpty(address)){
            ToastUtils.showSampleToast(activity,"请输入门店详细地址");
            return;
        }
        String realName = realNameInput.getText().toString();
        if(StringUtils.isEmpty(realName)){
            ToastUtils.showSampleToast(activity,"请输入你的姓名");
            return;
        }

        // The referee phone is optional and goes out as typed, even when it is empty.
        String refereePhone = refereePhoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        if(StringUtils.isEmpty(password)){
            ToastUtils.showSampleToast(activity,"请输入你的密码");
            return;
        }
        String confirmPassword = confirmPasswordInput.getText().toString();
        if(StringUtils.isEmpty(confirmPassword)){
            ToastUtils.showSampleToast(activity,"请再次输入你的密码");
            return;
        }
        // The length rule is checked before the match, inclusive at both ends: 6 and 16 characters
        // pass, 5 or 17 fail.
        if(password.length() < 6 || password.length() > 16){
            ToastUtils.showSampleToast(activity,"请输入6~16位的密码");
            return;
        }else if(!password.equals(confirmPassword)){
            ToastUtils.showSampleToast(activity,"两次输入的密码不一致");
            return;
        }

        RegisterRequest request = new RegisterRequest();
        request.phone = phone;
        request.realName = realName;
        request.companyName = companyName;
        request.password =password;
        request.refereePhone = refereePhone;
        request.address = address;
        request.regId = PushHelper.getDeviceId2();
        request.position = position;
        // The progress dialog spans the task. It opens before it runs and is dismissed before the
        // result is examined.
        RegisterTask createCompanyTask = new RegisterTask(activity, new TaskListener<ResponseResult<UserInfo>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<UserInfo> responseResult) {
                dismissProgressDialog();
                // Used only when the response is null. Otherwise the response's msg is shown on
                // failure.
                String errorString = getString(R.string.remind_info_get_fail);
                boolean resultOK = false;
                if(responseResult!=null) {
                    errorString = responseResult.msg;
                    if (responseResult.success) {
                        resultOK = true;
                        Toast.makeText(activity,"注册成功",Toast.LENGTH_SHORT).show();
                        UserInfo userInfo = responseResult.resultObject;
                        if (userInfo != null) {//设置门店信息
                            if (userInfo.companyInfoList != null) {
                                for (Company company : userInfo.companyInfoList) {
                                    // The first company whose id equals userInfo.companyId becomes
                                    // curCompany. Without a match, curCompany is left as received.
                                    if (company.companyId.equals(userInfo.companyId)) {
                                        userInfo.curCompany = company;
                                        break;
                                    }
                                }
                            }
                            LocalStore.setUserInfo(userInfo);
                        }
                        // After the index opens, every activity but IndexAct is finished, and
                        // finish() closes this one too.
                        ActivityNavigator.openIndex(activity);
                        ActivityNavigator.finishActivitiesExceptClass(IndexAct.class.getName());
                        finish();
                    }
                }
                if(!resultOK){
                    Toast.makeText(activity,errorString,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        createCompanyTask.setRequest(request);
        createCompanyTask.execute();

    }

    private void findViews() {
        companyNameInput = (EditText) findViewById(R.id.et_companyName);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        regionText = (TextView) findViewById(R.id.tv_region);
        addressInput = (EditText) findViewById(R.id.et_companyAddress);
        realNameInput = (EditText) findViewById(R.id.et_realName);
        passwordInput = (EditText)  findViewById(R.id.et_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirmPassword);
        refereePhoneInput =(EditText)  findViewById(R.id.et_refereePhone);
        // Uses the same id that onClick matches for the submit case.
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    private void setClickListeners() {
        locationLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void openLocationPicker(){
        // Below Android M, or when fine location is already granted, no dialog is shown and the
        // picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else {
            ActivityNavigator.openMapAddressSelect(activity, position);
        }
    }

    /**
     * Confirm starts the runtime request and closes the dialog. Cancel only closes it, so no
     * picker opens.
     */
    private void showPermissionDialog() {
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                requestLocationPermission();
                permissionDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                permissionDialog.dismiss();
            }
        });
        permissionDialog.setFinishOnBack(true);
        permissionDialog.setTitleText("位置权限使用说明");
        permissionDialog.setMessage("用于定位车店位置，方便车主导航到店");
        permissionDialog.setConfirmText("去设置");
        permissionDialog.setCancelVisible(true);
        permissionDialog.setConfirmEnabled(true);
        permissionDialog.show();
    }

    private void requestLocationPermission() {
        Acp.getInstance(activity).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                ActivityNavigator.openMapAddressSelect(activity, position);
            }

            @Override
            public void onDenied(List<String> permissions) {
                // 拒绝位置权限时使用默认位置
                position = MapNavigation.getDefaultPosition();
                // Even after a denial the picker still opens. It starts from the default position,
                // which also replaces any earlier pick.
                ActivityNavigator.openMapAddressSelect(activity, position);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_location:
                openLocationPicker();
                break;
            case R.id.btn_submit:
                // Any other registerType, null included, makes the tap do nothing.
                if("0".equals(registerType)){
                    submitRegistration();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the form and position untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only request code 1001 is handled, and its data has to carry a PoiInfo extra.
        if (requestCode == 1001) {
            if (data == null) {
                return;
            }
            PoiInfo poiInfo = data.getParcelableExtra("PoiInfo");
            if (poiInfo != null) {
                // Non-null parts are joined with spaces: province "A", no city and area "C" give
                // "A C".
                StringBuilder builder = new StringBuilder();
                if (poiInfo.province != null) {
                    builder.append(poiInfo.province);
                }
                if (poiInfo.city != null) {
                    builder.append(" " + poiInfo.city);
                }
                if (poiInfo.area != null) {
                    builder.append(" " + poiInfo.area);
                }
                regionText.setText(builder.toString());
                addressInput.setText(poiInfo.address);
                // Places the cursor after the inserted address.
                addressInput.setSelection(addressInput.getText().length());

                // 保存选中的地址位置
                position = new Position();
                position.desc = poiInfo.address;
                // A new Position is built each time. The coordinates stay unset if the place has
                // no location.
                LatLng location = poiInfo.location;
                if (location != null) {
                    // Doubles are kept as strings, so 22.5 is stored as "22.5".
                    position.latitude = String.valueOf(location.latitude);
                    position.longitude = String.valueOf(poiInfo.location.longitude);
                }
            }
        }
    }
}
