/*
 * Shows one employee's profile, read by AccountUserDetailTask using the accountUserId and
 * userState extras from the activity intent. initView finds the views, reads the extras, then
 * calls init. init hides the restricted section for companies that are not chain headquarters,
 * loads the user, and prefetches picture upload types. bindUserInfo fills the text fields and
 * rebuilds the picture, chain and contact containers. It also passes the user's state value to the
 * callback supplied in the constructor. Tapping a certificate picture opens a preview of every
 * picture, fetching the upload types first if they are still missing; tapping the avatar previews
 * the head icon alone.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ChainEmployeeDetailAct;
import com.jalvonex.supercarstore.model.AccountUserInfo;
import com.jalvonex.supercarstore.model.AccountUserInfoPicture;
import com.jalvonex.supercarstore.model.ChainUserInfo;
import com.jalvonex.supercarstore.model.Contact;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryAccountUserRequest;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.AccountUserDetailTask;
import app.task2.PictureUploadInfoTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.CompanyUtils;
import app.util3.ListUtils;
import app.util3.NetworkUtils;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:员工资料详情
 */
@SuppressLint("ValidFragment")
public class EmployeeDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = EmployeeDetailFragment.class.getSimpleName();

    private Activity activity;
    //加载布局
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    //头像
    private RoundedImageView avatarImage;
    //启用状态
    private ImageView statusImage;
    //手机
    private TextView phoneText;
    //姓名
    private TextView nameText;
    //所在公司
    private TextView companyText;
    //工号
    private TextView jobNumberText;
    //入职日期
    private TextView entryDateText;
    //出生日期
    private TextView birthDayText;
    //家庭住址
    private TextView homeAddressText;
    //籍贯
    private TextView nativePlaceText;
    //学历
    private TextView educationText;
    //身份证号
    private TextView identityCardText;
    //银行账号
    private TextView bankAccountText;
    //备注
    private TextView remarkText;
    //证件资料
    private LinearLayout pictureContainer;
    //非连锁总部时隐藏
    private LinearLayout restrictedLayout;
    //所属连锁机构
    private LinearLayout chainContainer;
    //联系人
    private LinearLayout contactContainer;
    //回调
    private ChainEmployeeDetailAct.StateChangeListener callback;
    //图片上传类型
    private PictureUploadTypeResult pictureUploadTypes;
    //员工id
    private String accountUserId;
    //员工状态
    private String userState;
    //电话
    private String phone;
    /**
     * Set by bindUserInfo and read when the avatar is tapped. It stays null until user info has
     * been bound.
     */
    private String headIconUrl;

    /**
     * The callback receives the user's state value each time user info is bound.
     */
    public EmployeeDetailFragment(ChainEmployeeDetailAct.StateChangeListener callback) {
        this.callback = callback;
    }

    @Override
    protected int getContentView() {
        return R.layout.user_info_fragment;
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);
        setListener();
        // readIntentExtras must run before init, because loadUserInfo returns early when
        // accountUserId or userState is empty.
        readIntentExtras();
        init();
    }

    private void findViews(View contentView) {
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.id_loading_layout);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.id_loading_layout);
        avatarImage = (RoundedImageView) contentView.findViewById(R.id.id_avatar_img);
        statusImage = (ImageView) contentView.findViewById(R.id.id_status_img);
        phoneText = (TextView) contentView.findViewById(R.id.id_phone_txt);
        nameText = (TextView) contentView.findViewById(R.id.id_name_txt);
        companyText = (TextView) contentView.findViewById(R.id.id_company_txt);
        jobNumberText = (TextView) contentView.findViewById(R.id.id_job_number_txt);
        entryDateText = (TextView) contentView.findViewById(R.id.id_entry_date_txt);
        birthDayText = (TextView) contentView.findViewById(R.id.id_birthday_txt);
        homeAddressText = (TextView) contentView.findViewById(R.id.id_home_address_txt);
        nativePlaceText = (TextView) contentView.findViewById(R.id.id_native_place_txt);
        educationText = (TextView) contentView.findViewById(R.id.id_education_txt);
        identityCardText = (TextView) contentView.findViewById(R.id.id_identity_card_txt);
        bankAccountText = (TextView) contentView.findViewById(R.id.id_bank_account_txt);
        spareText = (TextView) contentView.findViewById(R.id.id_spare_txt);
        pictureContainer = (LinearLayout) contentView.findViewById(R.id.id_picture_container);
        restrictedLayout = (LinearLayout) contentView.findViewById(R.id.id_detail_layout);
        chainContainer = (LinearLayout) contentView.findViewById(R.id.id_chain_container);
        contactContainer = (LinearLayout) contentView.findViewById(R.id.id_contact_container);
        remarkText = (TextView) contentView.findViewById(R.id.id_remark_txt);
    }

    private TextView spareText;

    /**
     * 显示图片
     * 图片位置和图片名称
     *
     * @param pictures
     */
    private void showPictures(List<AccountUserInfoPicture> pictures) {
        pictureContainer.removeAllViews();
        final ArrayList<String> pictureUrls = new ArrayList<String>();
        for (int i = 0; i < pictures.size(); i++) {
            final AccountUserInfoPicture picture = pictures.get(i);
            final View pictureItem = LayoutInflater.from(activity).inflate(R.layout.account_user_picture_item, null);
            final RemoteImageView pictureImage = (RemoteImageView) pictureItem.findViewById(R.id.id_picture_img);
            final TextView pictureNameText = (TextView) pictureItem.findViewById(R.id.id_picture_name_txt);
            // The publish_add drawable is shown first, and loadUrl then replaces it with the
            // remote picture.
            pictureImage.showResource(R.drawable.publish_add);
            pictureImage.loadUrl(picture.picture);
            pictureUrls.add(picture.picture);
            State pictureNameOption = picture.pictureNameOption;
            if (null != pictureNameOption) {
                pictureNameText.setText(pictureNameOption.getDesc());
                final int position = i;
                pictureImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ListUtils.isEmpty(pictureUrls)) {
                            // Picture types may not have arrived yet from the prefetch in init, so
                            // they are queried now with a progress dialog, and the preview opens
                            // when that query finishes.
                            if (null == pictureUploadTypes) {
                                queryPictureTypes(true, pictureUrls, position);
                            } else {
                                previewImages(pictureUrls, position);
                            }
                        }
                    }
                });
            }
            pictureContainer.addView(pictureItem);
        }
    }

    /**
     * 显示所属连锁机构列表
     *
     * @param chainUsers
     */
    private void showChainUsers(List<ChainUserInfo> chainUsers) {
        // Clears the container and adds one row per chain entry, showing the company name and the
        // role, job and department names.
        chainContainer.removeAllViews();
        for (int i = 0; i < chainUsers.size(); i++) {
            final ChainUserInfo chainUserInfo = chainUsers.get(i);
            final View chainItem = LayoutInflater.from(activity).inflate(R.layout.chain_user_info_item, null);
            LinearLayout boardLayout = (LinearLayout) chainItem.findViewById(R.id.id_board_layout);
            TextView companyNameText = (TextView) chainItem.findViewById(R.id.id_company_name_txt);
            TextView roleNameText = (TextView) chainItem.findViewById(R.id.id_role_name_txt);
            TextView jobNameText = (TextView) chainItem.findViewById(R.id.id_job_name_txt);
            TextView departNameText = (TextView) chainItem.findViewById(R.id.id_depart_name_txt);
            companyNameText.setText(chainUserInfo.companyName);
            roleNameText.setText(chainUserInfo.roleNames);
            jobNameText.setText(chainUserInfo.jobNames);
            departNameText.setText(chainUserInfo.departmentNames);
            chainContainer.addView(chainItem);
        }
    }

    /**
     * 显示联系人
     *
     * @param contacts
     */
    private void showContacts(List<Contact> contacts) {
        // Clears the container and adds one row per contact. Tapping a phone number dials it
        // through NetworkUtils, which is also given the contact name.
        contactContainer.removeAllViews();
        for (int i = 0; i < contacts.size(); i++) {
            final Contact item = contacts.get(i);
            final View contactItem = LayoutInflater.from(activity).inflate(R.layout.user_contact_item, null);
            TextView contactNameText = (TextView) contactItem.findViewById(R.id.id_contact_name_txt);
            TextView contactPhoneText = (TextView) contactItem.findViewById(R.id.id_contact_phone_txt);
            contactNameText.setText(item.contactName);
            contactPhoneText.setText(item.contactPhone);
            contactPhoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.dialPhone(activity, item.contactName, item.contactPhone);
                }
            });
            contactContainer.addView(contactItem);
        }
    }

    /**
     * 显示用户信息
     */
    private void bindUserInfo(AccountUserInfo userInfo) {
        //启用状态
        State userStateOption = userInfo.userStateOption;
        // The state value goes to the callback before anything is drawn. The value "0" gets the
        // account_user_head placeholder, normal text colours and a hidden status badge. Any other
        // value gets the disabled placeholder, grey text and a visible badge. A null option leaves
        // these views as they were.
        if (null != userStateOption) {
            //回传，传递状态
            callback.onStateChanged(userInfo.userStateOption.getValue());
            //设置标记
            if ("0".equals(userInfo.userStateOption.getValue())) {
                avatarImage.showResource(R.drawable.account_user_head);
                phoneText.setTextColor(activity.getResources().getColor(R.color.infoState));
                nameText.setTextColor(activity.getResources().getColor(R.color.infoState));
                statusImage.setVisibility(View.GONE);
            } else {
                avatarImage.showResource(R.drawable.default_header_unenable);
                phoneText.setTextColor(activity.getResources().getColor(R.color.common_text_gray));
                nameText.setTextColor(activity.getResources().getColor(R.color.common_text_gray));
                statusImage.setVisibility(View.VISIBLE);
            }
        }
        //头像
        avatarImage.loadUrl(userInfo.headicon);
        headIconUrl = userInfo.headicon;
        //手机
        phoneText.setText(userInfo.phone);
        phone = userInfo.phone;
        //姓名
        nameText.setText(userInfo.realName);
        //连锁机构信息
        List<ChainUserInfo> chainUserInfos = userInfo.chainUserInfos;
        // Chain rows and contact rows are rebuilt only when the list is non-empty, so an empty
        // list on a later bind leaves the earlier rows in place. Pictures, by contrast, are
        // cleared when empty.
        if (null != chainUserInfos && chainUserInfos.size() > 0) {
            showChainUsers(userInfo.chainUserInfos);
        }
        //所在公司
        companyText.setText(userInfo.companyGroupNames);
        //工号
        jobNumberText.setText(userInfo.jobNumber);
        //入职日期
        if (!TextUtils.isEmpty(userInfo.entryDate)) {
            // Keeps only the text before the first space, so a date-time value shows just its date
            // part. A value without a space is shown whole, and an empty value leaves the field
            // unchanged.
            if (userInfo.entryDate.contains(" ")) {
                String[] separateDate = userInfo.entryDate.split(" ");
                entryDateText.setText(separateDate[0]);
            } else {
                entryDateText.setText(userInfo.entryDate);
            }
        }
        //出生日期
        if (!TextUtils.isEmpty(userInfo.birthDay)) {
            if (userInfo.birthDay.contains(" ")) {
                String[] separateDate = userInfo.birthDay.split(" ");
                birthDayText.setText(separateDate[0]);
            } else {
                birthDayText.setText(userInfo.birthDay);
            }
        }
        //家庭住址
        homeAddressText.setText(userInfo.homeAddress);
        //籍贯
        nativePlaceText.setText(userInfo.nativePlace);
        //学历
        State educationBackgroundOption = userInfo.educationBackgroundOption;
        // Without an education option the field keeps its previous text.
        if (null != educationBackgroundOption) {
            educationText.setText(userInfo.educationBackgroundOption.getDesc());
        }
        //身份证号
        identityCardText.setText(userInfo.identityCard);
        //银行账号
        bankAccountText.setText(userInfo.bankAccount);
        //备注
        remarkText.setText(userInfo.remark);
        //证件照片
        List<AccountUserInfoPicture> accountUserInfoPictures = userInfo.accountUserInfoPictures;
        if (null != accountUserInfoPictures && accountUserInfoPictures.size() > 0) {
            showPictures(userInfo.accountUserInfoPictures);
        } else {
            pictureContainer.removeAllViews();
        }
        //联系人
        List<Contact> contacts = userInfo.contacts;
        if (null != contacts && contacts.size() > 0) {
            showContacts(userInfo.contacts);
        }
    }

    /**
     * Both extras are strings from the launching intent. Either one being empty makes loadUserInfo
     * do nothing.
     */
    private void readIntentExtras() {
        accountUserId = activity.getIntent().getStringExtra("accountUserId");
        userState = activity.getIntent().getStringExtra("userState");
    }

    /**
     * 初始化数据
     */
    public void init() {
        //非连锁总部时隐藏
        if (!CompanyUtils.isChainCentralCompany()) {
            restrictedLayout.setVisibility(View.GONE);
        }
        //加载员工信息
        loadUserInfo();
        //获取图片类型
        queryPictureTypes(false, null, -1);
    }

    /**
     * 员工信息
     */
    private void loadUserInfo() {
        // With either id or state missing, no request is made and the screen keeps its empty
        // views.
        if (TextUtils.isEmpty(accountUserId)) {
            return;
        }
        if (TextUtils.isEmpty(userState)) {
            return;
        }
        QueryAccountUserRequest request = new QueryAccountUserRequest();
        request.accountUserId = accountUserId;
        request.userState = userState;
        AccountUserDetailTask task = new AccountUserDetailTask(activity, new TaskListener<ResponseResult<AccountUserInfo>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<AccountUserInfo> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String msg = activity.getString(R.string.operateFailed);
                // A null result shows the default failure text. A failed result shows the server's
                // msg. A success with a null object shows nothing and binds nothing.
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (null != result.resultObject) {
                            bindUserInfo(result.resultObject);
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setQueryAccountUserRequest(request);
        task.execute();
    }

    /**
     * 查询图片类型
     */
    private void queryPictureTypes(final boolean showProgress, final ArrayList<String> pictureUrls, final int position) {
        PictureUploadInfoTask task = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                if (showProgress) {
                    showProgressDialog();
                }
            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
                if (showProgress) {
                    dismissProgressDialog();
                }
                activity.getString(R.string.operateFailed);
                if (null != result && result.success) {
                    if (null != result.resultObject) {
                        pictureUploadTypes = result.resultObject;
                    }
                }
                // The preview still opens when the query fails, in which case pictureUploadTypes
                // may be null when it is passed on.
                if (showProgress) {
                    //预览大图
                    previewImages(pictureUrls, position);
                }
            }
        });
        QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
        // The same upload type value, 3, is passed to the preview screen in previewImages.
        request.pictureUploadType = 3;
        task.setRequest(request);
        task.execute();
    }

    private void setListener() {
        avatarImage.setOnClickListener(this);
    }

    /**
     * Wraps every URL as a remote image, not a local one, and opens the big-image screen at
     * position with the loaded picture types.
     */
    private void previewImages(ArrayList<String> pictureUrls, int position) {
        ArrayList<ValueAddBigImageBean> urls = new ArrayList<ValueAddBigImageBean>();
        for (String url : pictureUrls) {
            ValueAddBigImageBean valueAddBigImageBean = new ValueAddBigImageBean();
            //是否是本地图
            valueAddBigImageBean.isLocalImage = false;
            valueAddBigImageBean.url = url;
            urls.add(valueAddBigImageBean);
        }
        //打开大图预览
        ActivityNavigator.openValueAddBigImage(activity, urls, position, pictureUploadTypes, 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a one-image preview of the head icon at index 0, which is null until
            // bindUserInfo has run.
            case R.id.id_avatar_img:
                //点看头像的时候
                ArrayList<String> previewUrls = new ArrayList<String>();
                previewUrls.add(headIconUrl);
                ActivityNavigator.openMultiBigImage(activity, previewUrls, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the phone from the last bound user info, or null before any load succeeds.
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Only updates the field; the new state is sent on the next loadUserInfo, for example through
     * init.
     */
    public void setUserState(String userState) {
        this.userState = userState;
    }
}
