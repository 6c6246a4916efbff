/*
 * Collects a store's name, region and street address for the phone number passed in, can list
 * stores already registered for that number, and sends a company registration in the background.
 * onCreate binds the views, wires the clicks and reads the intent extras, in that order. The
 * location row goes through a location permission check to a map picker. The picker's result fills
 * the region and address fields and the shared position field. On submit the form is validated and
 * a Company is built from the fields and position; on success the returned user is stored, the
 * index screen opens and every activity except IndexAct is finished.
 */
package com.jalvonex.supercarstore.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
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
import com.jalvonex.supercarstore.model.CheckResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyResult;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.List;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;
import org.java.tools.string.StringUtils;

import app.task2.RegisterCompanyTask;

import app.util3.FloatBallHelper;
import app.util3.MapNavigation;
import app.util3.PushHelper;

/**
 * 注册门店时注册门店信息
 */

public class RegisterCompanyAct extends TitleActivity implements View.OnClickListener{
    private static final String TAG = RegisterCompanyAct.class.getSimpleName();
    private static String titleText = "注册门店";
    private LinearLayout companyListLayout;
    private LinearLayout registeredLayout;
    private EditText companyNameInput;
    private LinearLayout locationLayout;
    private TextView regionText;
    private EditText addressInput;
    private Button submitButton;
    /**
     * Read from the "phone" intent extra in initData and copied into every Company this screen
     * submits.
     */
    private String phone;
    private MessageDialog permissionDialog;
    /**
     * Null until the map picker returns a place or the location permission is denied, so a submit
     * before either sends a null position.
     */
    private Position position;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // findViews has to run first, because setClickListeners and initData both use the view
        // fields it assigns and would hit null without them.
        findViews();
        setClickListeners();
        initData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, not only after the first creation.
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
        setTitle(titleText);
        phone = activity.getIntent().getStringExtra("phone");
        // The CheckResult extra is optional. A missing extra, a null list or an empty list all
        // hide the registered block.
        CheckResult checkResult = (CheckResult) activity.getIntent().getSerializableExtra("CheckResult");
        if(checkResult!=null && checkResult.registeredCompanies!=null && checkResult.registeredCompanies.size()>0){
            registeredLayout.setVisibility(View.VISIBLE);
            // Items keep the list order, so the first company gets index 0 and is shown as "1.".
            for(int i = 0;i<checkResult.registeredCompanies.size();i++){
                addCompanyItem(i,checkResult.registeredCompanies.get(i));
            }
        }else{
            registeredLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks name, region and address in that order and stops at the first empty one, so one tap
     * shows at most one message. This class sets the region text only from the map picker result.
     */
    private void submitCompany(){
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

        Company company = new Company();
        company.companyName = companyName;
        company.address = address;
        company.regId = PushHelper.getDeviceId2();
        company.position = position;
        company.phone = phone;
        // The progress dialog opens before the task runs and is closed first when it finishes,
        // whatever the result.
        RegisterCompanyTask registerCompanyTask = new RegisterCompanyTask(activity, new TaskListener<ResponseResult<UserInfo>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<UserInfo> responseResult) {
                dismissProgressDialog();
                // This fallback is shown only for a null response. Any non-null response replaces
                // it with its own msg, even when it failed.
                String errorString = getString(R.string.remind_info_get_fail);
                boolean resultOK = false;
                if(responseResult!=null) {
                    errorString = responseResult.msg;
                    if (responseResult.success) {
                        resultOK = true;
                        Toast.makeText(RegisterCompanyAct.this,"注册成功",Toast.LENGTH_SHORT).show();
                        UserInfo userInfo = responseResult.resultObject;
                        if (userInfo != null) {//设置门店信息
                            if (userInfo.companyInfoList != null) {
                                for (Company company : userInfo.companyInfoList) {
                                    // The first company whose id equals the user's companyId
                                    // becomes the current one. If none matches, curCompany stays
                                    // as the server returned it.
                                    if (company.companyId.equals(userInfo.companyId)) {
                                        userInfo.curCompany = company;
                                        break;
                                    }
                                }
                            }
                            // Saved only when the response carries a user object. A success
                            // without one still navigates on.
                            LocalStore.setUserInfo(userInfo);
                        }
                        // After the index opens, the other activities except IndexAct are
                        // finished, and finish() removes this form as well.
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
        registerCompanyTask.setCompany(company);
        registerCompanyTask.execute();
    }

    private void findViews() {
        companyNameInput = (EditText) findViewById(R.id.et_companyName);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        regionText = (TextView) findViewById(R.id.tv_region);
        addressInput =(EditText)  findViewById(R.id.et_companyAddress);
        registeredLayout = (LinearLayout) findViewById(R.id.layout_register);
        companyListLayout = (LinearLayout) findViewById(R.id.ll_companyList);
        submitButton = (Button)findViewById(R.id.button_register);
    }

    private void setClickListeners() {
        locationLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void addCompanyItem(int index,CompanyResult companyResult){

        // Inflated with no parent and then appended to the list layout. The CompanyResult is kept
        // as the item's tag.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_company_item,null);
        itemView.setTag(companyResult);
        TextView nameText = (TextView) itemView.findViewById(R.id.tv_companyName);
        View dividerView = itemView.findViewById(R.id.divider);
        TextView indexText =(TextView)  itemView.findViewById(R.id.tv_index);
        // Shows a 1-based number, so index 2 is shown as "3.".
        indexText.setText((index+1)+".");
        nameText.setText(companyResult.companyName);
        companyListLayout.addView(itemView);
    }

    private void openLocationPicker(){
        // Runtime permissions exist only from Android M. Below M, or when fine location is already
        // granted, the picker opens straight away with the current position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else {
            ActivityNavigator.openMapAddressSelect(activity, position);
        }
    }

    /**
     * Explains the location use before the system prompt. Confirm starts the permission request;
     * cancel only closes the dialog, and nothing is opened.
     */
    private void showPermissionDialog() {
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // The request is started before the dialog is dismissed; its result arrives later
                // through the AcpListener.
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
                // A denial still opens the picker, after replacing any earlier pick with the
                // default position.
                ActivityNavigator.openMapAddressSelect(activity, position);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_company;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_location:
                openLocationPicker();
                break;
            case R.id.button_register:
                submitCompany();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, and so are any other non-OK results, so the form and the
        // position stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only request code 1001 is read, as a PoiInfo extra. A null intent or a missing extra
        // changes nothing.
        if (requestCode == 1001) {
            if (data == null) {
                return;
            }
            PoiInfo poiInfo = data.getParcelableExtra("PoiInfo");
            if (poiInfo != null) {
                // Joins the non-null parts with single spaces: province "A", city "B" and no area
                // give "A B". A missing province leaves a leading space before the city.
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
                // Moves the cursor to the end of the filled address so typing continues after it.
                addressInput.setSelection(addressInput.getText().length());

                // 保存选中的地址位置
                position = new Position();
                position.desc = poiInfo.address;
                // A new Position replaces any earlier one. Latitude and longitude stay unset when
                // the place has no location.
                LatLng location = poiInfo.location;
                if (location != null) {
                    // Stored as text through String.valueOf, so a latitude of 31.25 becomes
                    // "31.25".
                    position.latitude = String.valueOf(location.latitude);
                    position.longitude = String.valueOf(poiInfo.location.longitude);
                }
            }
        }
    }


    @Override
    protected void goBack() {
        super.goBack();
    }
}
