/*
 * Shows the stored user's profile and lets the user change the avatar, gender, birthday, real name
 * and nick name. initView finds the views, makes this fragment their click listener, and calls
 * init. init loads the profile from the server for the user id held in LocalStore and binds it to
 * the views. Gender, birthday and avatar changes go through submitUserInfo with type codes 0, 1
 * and 4. Real name and nick name are edited on another screen, and onActivityResult applies the
 * result according to editType. Picking an avatar needs storage access first, which is checked and
 * requested differently from Android R on.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChainUserInfo;
import com.jalvonex.supercarstore.model.SelectCompanyListResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import permission.LocalStore;
import app.task2.EditUserBasicInfoTask;
import app.task2.UserDetailTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.CompanyUtils;
import app.util3.DateUtils;
import app.util3.ImagePickHelper;
import app.util3.ImagePickHelper.ImagesCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalSettingFragment extends BaseProgressFragment implements View.OnClickListener{
    private static final String TAG = PersonalSettingFragment.class.getSimpleName();
    /**
     * Set in initView from getActivity; every dialog, task, toast and inflater here uses it as the
     * context.
     */
    private FragmentActivity activity;
    private LinearLayout topContainer;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private ScrollView contentScrollView;

    private LinearLayout avatarLayout;
    private RoundedImageView avatarImage;
    private LinearLayout realNameLayout;
    private TextView realNameText;
    private TextView phoneText;
    private LinearLayout nickNameLayout;
    private TextView nickNameText;
    private LinearLayout genderLayout;
    private TextView genderText;
    private LinearLayout chainContainer;
    private LinearLayout companyLayout;
    private TextView companyGroupText;

    private MessageDialog permissionDialog;
    /**
     * Holds the profile from the last successful load and is null until then; the avatar, real
     * name, nick name and company clicks do nothing while it is null.
     */
    private UserInfo userInfo;
    private StateSelectDialog genderPicker;
    /**
     * Current gender code, "0" or "1"; setGenderLabel sets it, and so does the picker before the
     * save is answered.
     */
    private String gender;
    // The gender and its label as they were before the picker changed them, put back if the save
    // fails.
    private String savedGender;
    private CharSequence savedGenderText;

    private ImagePickHelper imagePicker;
    /**
     * Passed to startActivityForResult for the all-files access settings page; onActivityResult
     * checks for the literal 12, so the two must change together.
     */
    private final int requestCode = 12;

    /**
     * Records which field the modify screen was opened for, 0 for real name or 1 for nick name;
     * onActivityResult reads it to decide where the returned text goes.
     */
    private int editType;
    /**
     * Last birthday picked here, in slash format; only onPicked assigns it, so it is null until
     * the first pick and is then handed to the next picker.
     */
    private String birthday;

    @Override
    protected int getContentView() {
        return R.layout.personal_setting_frag;
    }

    /**
     * Only the first selected path is used, and an empty selection sends nothing; the path is sent
     * as type 4, the avatar change.
     */
    private ImagesCallback imagesCallback = new ImagesCallback() {

        @Override
        public void onSelected(ArrayList<String> images) {
            if (images.size() > 0) {
                String path = images.get(0);
                UserInfo userInfo = new UserInfo();
                userInfo.headicon = path;
                submitUserInfo(4, userInfo);
            }
        }
    };

    /**
     * Fills the views from a loaded profile; a null profile leaves every view as it was.
     */
    private void bindUserInfo(UserInfo userInfo){
        if (userInfo == null) {
            return;
        }
        loadAvatar(userInfo.headicon);
        realNameText.setText(userInfo.realName);
        phoneText.setText(userInfo.phone);
        phoneText.setText(userInfo.phone);
        nickNameText.setText(userInfo.nickName);
        // Earlier chain items are removed first, so binding again after a retry does not duplicate
        // them.
        chainContainer.removeAllViewsInLayout();
        ArrayList<ChainUserInfo> chainUserInfos = userInfo.chainUserInfos;
        if (chainUserInfos != null && chainUserInfos.size() > 0) {
            for (ChainUserInfo chainUserInfo:userInfo.chainUserInfos) {
                addChainItem(chainUserInfo);
            }
        }
        // The company group row is visible only for a chain central company, which also decides
        // whether its click can be reached.
        if (CompanyUtils.isChainCentralCompany()) {
            companyGroupText.setText(userInfo.companyGroupNames);
            companyLayout.setVisibility(View.VISIBLE);
        } else {
            companyLayout.setVisibility(View.GONE);
        }

        // Only "0" or "1" change the label; any other value, including null, keeps the current
        // gender and text.
        setGenderLabel(userInfo.gender);
    }

    /**
     * editType must be set before the modify screen opens, because the result handler reads it
     * when that screen returns.
     */
    private void editField(int type, String content) {
        editType = type;
        ActivityNavigator.openModifyInfo(activity,type, content);
    }

    /**
     * A new helper is created for each pick and kept in imagePicker; its callback receives the
     * chosen images.
     */
    private void openImagePicker(){
        // 图片
        imagePicker = new ImagePickHelper(activity, 1245, imagesCallback);
        imagePicker.pickImage();
    }

    /**
     * If DateUtils.isDateAfter puts the chosen date after today, it is rejected with a toast and
     * the dialog stays open. Otherwise it is saved as type 1 and the dialog closes.
     */
    private void showBirthdayPicker() {
        final DatePickerDialog pickerDialog = new DatePickerDialog(activity,birthday);
        pickerDialog.setCyclic(true);
        pickerDialog.setCancelable(true);
        pickerDialog.setOnPickListener(new PickerListener() {

            @Override
            public void onPicked(String time) {
                Date date = DateUtils.parseDateMinute(time);
                String currentTime = DateUtils.todayDash();
                if (DateUtils.isDateAfter(
                        DateUtils.formatDashDate(date), currentTime)) {
                    Toast.makeText(activity,
                            "您的生日必须早于当前日期", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    // birthday is updated before the server answers, and submitUserInfo's failure
                    // branch restores only gender, so after a failed save the picked date is still
                    // offered to the next picker.
                    birthday = DateUtils
                            .formatSlashDate(date);
                    UserInfo userInfo = new UserInfo();
                    userInfo.birthDay = birthday;
                    submitUserInfo(1, userInfo);
                    pickerDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                pickerDialog.dismiss();
            }
        });
        pickerDialog.show();
    }

    private void setGenderLabel(String gType) {
        if ("0".equals(gType)) {
            gender = "0";
            genderText.setText("男");
        } else if ("1".equals(gType)) {
            gender = "1";
            genderText.setText("女");
        }
    }

    /**
     * The default header is shown first; an empty or null avatar keeps it, and otherwise loadUrl
     * is asked to replace it.
     */
    private void loadAvatar(String avatar) {
        avatarImage.showResource(R.drawable.default_header);
        if (!TextUtils.isEmpty(avatar)) {
            avatarImage.loadUrl(avatar);
        } else {
            avatarImage.setImageResource(R.drawable.default_header);
        }
    }

    /**
     * Sends a new UserInfo with only gender set, as type 0.
     */
    private void saveGender(String value) {
        UserInfo userInfo = new UserInfo();
        userInfo.gender = value;
        submitUserInfo(0, userInfo);
    }

    /**
     * Explains why photo access is needed; confirming goes on to requestPermission, and cancelling
     * just closes the dialog.
     */
    private void showPermissionDialog() {
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

            @Override
            public void onCancelClick() {
                permissionDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                requestPermission();
                permissionDialog.dismiss();
            }
        });
        permissionDialog.setFinishOnBack(true);
        permissionDialog.setTitleText("访问相册权限使用说明");
        permissionDialog.setMessage("访问手机相册，手动选择图片上传");
        permissionDialog.setConfirmText("去设置");
        permissionDialog.setCancelVisible(true);
        permissionDialog.setConfirmEnabled(true);
        permissionDialog.show();
    }


    private void findViews(View content){
        topContainer = (LinearLayout) content
                .findViewById(R.id.root);
        loadingLayout = (LinearLayout) content
                .findViewById(R.id.loading_layout_2);
        errorLayout = (LinearLayout) content
                .findViewById(R.id.empty_layout_2);
        contentScrollView = (ScrollView) content
                .findViewById(R.id.sv_content);



        // The avatar row and the avatar image have separate ids, and onClick handles both the same
        // way.
        avatarLayout = (LinearLayout) content
                .findViewById(R.id.user_profile_fragment3_id_2);
        avatarImage = (RoundedImageView) content
                .findViewById(R.id.user_profile_fragment3_id);
        realNameLayout = (LinearLayout) content
                .findViewById(R.id.real_name_entry);
        realNameText = (TextView) content
                .findViewById(R.id.user_profile_fragment3_id_6);
        phoneText = (TextView) content
                .findViewById(R.id.user_profile_fragment3_id_5);
        nickNameLayout = (LinearLayout) content
                .findViewById(R.id.nick_name_entry);
        nickNameText = (TextView) content
                .findViewById(R.id.user_profile_fragment3_id_4);
        genderLayout = (LinearLayout) content
                .findViewById(R.id.gender_picker_entry);
        genderText = (TextView) content
                .findViewById(R.id.user_profile_fragment3_id_3);
        chainContainer = (LinearLayout) content.findViewById(R.id.chain_container);
        companyLayout = (LinearLayout) content.findViewById(R.id.company_layout_2);
        companyGroupText = (TextView) content.findViewById(R.id.company_group_text);
    }

    /**
     * Loads the profile for the stored user's id and switches between the loading, content and
     * error layouts. LocalStore.getUserInfo must return a user here, because its userId is read
     * without a check.
     */
    private void init(){
        UserInfo storedUserInfo = LocalStore.getUserInfo();
        UserDetailTask task = new UserDetailTask(activity, new TaskListener<ResponseResult<UserInfo>>() {

            @Override
            public void onPreExecute() {
                contentScrollView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<UserInfo> result) {
                boolean loadSuccess = false;
                String msg = activity.getString(R.string.common_request_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        loadSuccess = true;
                        // On success the field is replaced with the server's profile; a null
                        // resultObject makes bindUserInfo return without touching the views.
                        userInfo = result.resultObject;
                        bindUserInfo(userInfo);
                        contentScrollView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
                // A null result or success false shows the error layout, and clicking that layout
                // runs init again.
                if (!loadSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    contentScrollView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
        task.execute(new String[] { storedUserInfo.userId });
    }

    /**
     * This fragment handles every click in onClick, which tells the views apart by id.
     */
    private void setListener(){
        errorLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
    }

    private void addChainItem(ChainUserInfo chainUserInfo){
        // Inflated without a parent, so the item's root layout_ attributes are not applied and
        // addView gives it the container's default layout params.
        View view2 = LayoutInflater.from(activity).inflate(R.layout.chain_user_info_item, null);
        LinearLayout adapter_chain_user_info_ll_container = (LinearLayout) view2.findViewById(R.id.adapter_chain_user_info_ll_container);
        TextView adapter_chain_user_info_tv_companyname = (TextView) view2.findViewById(R.id.adapter_chain_user_info_tv_companyname);
        TextView adapter_chain_user_info_tv_role = (TextView) view2.findViewById(R.id.adapter_chain_user_info_tv_role);
        TextView adapter_chain_user_info_tv_department = (TextView) view2.findViewById(R.id.adapter_chain_user_info_tv_department);
        TextView adapter_chain_user_info_tv_job = (TextView) view2.findViewById(R.id.adapter_chain_user_info_tv_job);
        // A null entry still adds a row, with all four texts empty.
        if (chainUserInfo != null) {
            adapter_chain_user_info_tv_companyname.setText(chainUserInfo.companyName);
            adapter_chain_user_info_tv_role.setText(chainUserInfo.roleNames);
            adapter_chain_user_info_tv_department.setText(chainUserInfo.departmentNames);
            adapter_chain_user_info_tv_job.setText(chainUserInfo.jobNames);
        } else {
            adapter_chain_user_info_tv_companyname.setText("");
            adapter_chain_user_info_tv_role.setText("");
            adapter_chain_user_info_tv_department.setText("");
            adapter_chain_user_info_tv_job.setText("");
        }
        chainContainer.addView(view2);
    }

    /**
     * From Android R on, all-files access is granted on a system settings page, and its return is
     * handled by onActivityResult with requestCode 12. Earlier versions ask for read and write
     * storage at runtime and open the picker only when both are granted; a denial does nothing.
     */
    private void requestPermission(){
        //申请应用存储的目录读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 获得管理所有文件权限的intent
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            startActivityForResult(intent, requestCode);
        }else{
            Acp.getInstance(activity).request(new AcpOptions.Builder()
                            .setPermissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .build(),
                    new AcpListener() {

                        @Override
                        public void onGranted() {
                            openImagePicker();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                        }
                    });
        }
    }

    /**
     * Opens the picker at once when access is already granted, and shows the explanation dialog
     * otherwise. R and later test all-files access; earlier versions need both read and write
     * storage.
     */
    private void checkStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                openImagePicker();
            }else{
                showPermissionDialog();
            }
        }else {
            // 首先判断是否有相应的权限
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 如果用户打开了允许该权限
                openImagePicker();
            }else {
                showPermissionDialog();
            }
        }
    }

    @Override
    protected void initView(View content) {
        // Views must be found before listeners are attached and before init, which changes their
        // visibility as soon as the load starts.
        activity = getActivity();
        findViews(content);
        setListener();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Apart from code 12, whose settings page returns no OK result, any result other than
        // RESULT_OK is ignored.
        if (requestCode != 12 && Activity.RESULT_OK != resultCode)
            return;
        switch (requestCode) {
            // Back from the settings page, the picker opens only if all-files access (R and
            // later) or read and write storage are granted; otherwise a toast reports failure.
            case 12:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.isExternalStorageManager() : ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // 如果用户打开了允许该权限
                        openImagePicker();
                    }else{
                        ToastUtils.showLongToast(activity,"存储权限获取失败");
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Result of the modify screen: the text in the modifyContent extra goes to the field
            // that editType names. Any exception, including one from a null data Intent, is
            // printed and the edit is dropped.
            case 1000:
                try {
                    String modifiedText = data
                            .getStringExtra("modifyContent");
                    if (editType == 0) {
                        // A real name change is also written into the stored user in LocalStore; a
                        // nick name change updates only the screen and the loaded profile.
                        UserInfo userInfo = LocalStore.getUserInfo();
                        if (userInfo != null) {
                            userInfo.realName = modifiedText;
                            LocalStore.setUserInfo(userInfo);
                        }
                        realNameText.setText(modifiedText);
                        // this.userInfo is expected to be set here, because editField is reached
                        // only from clicks that check it first.
                        this.userInfo.realName = modifiedText;
                    } else if (editType == 1) {
                        nickNameText.setText(modifiedText);
                        this.userInfo.nickName = modifiedText;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the two avatar ids share one case.
        switch (v.getId()) {
            case R.id.user_profile_fragment3_id_2:
            case R.id.user_profile_fragment3_id:
                if (userInfo != null) {
                    // Below Android M, storage needs no runtime request, so the picker opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 6.0才用动态权限
                        checkStoragePermission();
                    } else {
                        openImagePicker();
                    }
                }
                break;
            case R.id.real_name_entry:
                if (userInfo != null) {
                    editField(0, userInfo.realName);
                }
                break;
            case R.id.nick_name_entry:
                if (userInfo != null) {
                    editField(1, userInfo.nickName);
                }
                break;
            // Unlike the other edit rows, gender does not need a loaded profile.
            case R.id.gender_picker_entry:
                showGenderPicker();
                break;
            // The error layout acts as a retry button.
            case R.id.empty_layout_2:
                init();
                break;
            case R.id.company_layout_2:
                if (userInfo != null) {
                    // The store list opens only when the profile has at least one management
                    // company; otherwise the click does nothing.
                    if (userInfo.managementCompanys != null&&userInfo.managementCompanys.size()>0) {
                        SelectCompanyListResult selectCompanyListResult = new SelectCompanyListResult();
                        selectCompanyListResult.companyList = userInfo.managementCompanys;
                        ActivityNavigator.openStoreList(activity, selectCompanyListResult);
                    }
                }
                break;
            case R.id.birthday_picker_entry:
                showBirthdayPicker();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    /**
     * The values "0" and "1" match setGenderLabel. The label and the gender field change before
     * the server answers; setGenderLabel sets them again on success, and a failure puts the earlier
     * ones back.
     */
    public void showGenderPicker() {
        ArrayList<State> stateList = new ArrayList<State>();
        State state1 = new State();
        state1.value = "0";
        state1.desc = "男";
        State state2 = new State();
        state2.value = "1";
        state2.desc = "女";
        stateList.add(state1);
        stateList.add(state2);
        genderPicker = new StateSelectDialog(activity, stateList,
                new StateSelectListener() {

                    @Override
                    public void onStateSelected(State selectedState) {
                        // A null choice changes nothing, but the dialog still closes.
                        if (selectedState != null) {
                            // Saved before the label changes so submitUserInfo's failure branch
                            // can restore them; each pick overwrites the saved copy.
                            savedGender = gender;
                            savedGenderText = genderText.getText();
                            genderText.setText(selectedState.desc);
                            gender = selectedState.value;
                            saveGender(gender);
                        }
                        genderPicker.dismiss();
                    }
                });
        genderPicker.setTitle("请选择");
        genderPicker.show();
    }
    /**
     * Sends the changed fields and applies the outcome by type: 0 for gender, 1 for birthday, 4
     * for avatar. userInfo here is the parameter holding only the changed field; it shadows the
     * loaded profile, so this.userInfo is not updated.
     */
    private void submitUserInfo(final int type, final UserInfo userInfo) {
        EditUserBasicInfoTask task = new EditUserBasicInfoTask(activity,
                new TaskListener<ResponseResult<UserInfo>>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<UserInfo> result) {
                        boolean isSuccess = false;
                        String msg = activity
                                .getString(R.string.common_request_failed);
                        // For example, a null result keeps the default message, sends no broadcast
                        // and toasts that message; a result with success false sends the broadcast
                        // and toasts its own msg.
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                // A type 1 success needs no further step, because birthday was
                                // already set when it was picked.
                                if (type == 0) {
                                    // 修改性别
                                    setGenderLabel(userInfo.gender);
                                } else if (4 == type) {
                                    // 更换头像
                                    UserInfo userInfoStore = LocalStore
                                            .getUserInfo();
                                    // The stored user gets the new head icon only if LocalStore
                                    // holds one; the avatar view is reloaded either way.
                                    if (userInfoStore != null) {
                                        userInfoStore.headicon = userInfo.headicon;
                                        LocalStore.setUserInfo(userInfoStore);
                                    }
                                    loadAvatar(userInfo.headicon);
                                }
                            }
                            // The change broadcast goes out for any non-null result, whether or
                            // not success is set.
                            Intent intent = new Intent(Actions.USER_INFO_CHANGED);
                            activity.sendBroadcast(intent);
                        }
                        if (!isSuccess) {
                            // Only a gender change is rolled back on screen, using the copy the
                            // picker saved.
                            if (type == 0) {
                                gender = savedGender;
                                genderText.setText(savedGenderText);
                            }
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        // The task receives the partial UserInfo before it runs.
        task.setUserInfo(userInfo);
        task.execute();
    }
}
