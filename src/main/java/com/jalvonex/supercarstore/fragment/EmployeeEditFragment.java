/*
 * Builds and submits the employee create-or-edit form. initView binds the views, wires the clicks
 * and shows or hides the admin sections. It then calls init, which reads the intent and either
 * loads the existing account over the network or seeds a blank form. Three lists feed list views
 * through ViewHolderAdapter: chainUserInfos holds per-store roles, jobs and departments; contacts
 * holds contact people; pictureList holds strings that are a URL, a local path or the marker
 * "str_item_add_pic" for an empty slot. Selection screens report back through the public set*
 * methods. save validates the form, uploads any local pictures, submits the request, posts refresh
 * events on EventBus and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.CollectionUtils;
import app.util3.DateUtils;
import util.FeatureFlags;
import app.util3.ImagePickHelper;
import app.util3.ImageUtils;
import permission.UserSession;
import app.task2.AccountUserDetailTask;
import app.task2.AccountUserSaveTask;
import app.task2.ImageUploader;
import app.task2.PictureUploadInfoTask;
import tree.TreeNode;
import com.jalvonex.supercarstore.model.AccountUserInfo;
import com.jalvonex.supercarstore.model.AccountUserInfoPicture;
import com.jalvonex.supercarstore.model.ChainUserInfo;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyListDetailInfo;
import com.jalvonex.supercarstore.model.Contact;
import com.jalvonex.supercarstore.model.Department;
import com.jalvonex.supercarstore.model.EditAccountUserRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryAccountUserRequest;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.RoleDetail;
import com.jalvonex.supercarstore.model.SelectCompanyGroupNodeResult;
import com.jalvonex.supercarstore.model.SelectJobOrDepartmentListResult;
import com.jalvonex.supercarstore.model.SelectRoleListResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;
import org.android.tools.screen.ScreenUtils;

/**
 * Clicks on the form rows come to this fragment's onClick. Click handlers inside list rows and
 * inside the picture grid are set per row in the adapters instead. Nothing here works before
 * initView, because activity and every view field are assigned there.
 */
public class EmployeeEditFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = EmployeeEditFragment.class.getSimpleName();

    // 头像区
    private FrameLayout avatarContainer;
    private RoundedImageView avatarImage;
    /**
     * Sits over the avatar until a picture is picked; avatarCallback makes it INVISIBLE, and
     * nothing in this class shows it again.
     */
    private ImageView avatarPlaceholder;

    private TextView phoneText;

    // 管理员区域
    private LinearLayout adminLayoutB;
    /**
     * Bound to R.id.ll_admin_b, so a click on it reaches the ll_admin_b case in onClick and
     * appends an empty store row. adminLayoutB gets no click handler here; updateAdminViews only
     * shows or hides it together with this layout.
     */
    private LinearLayout adminLayoutA;
    private LinearLayout companyGroupLayout;
    private TextView companyGroupText;
    private MyListView chainList;

    private MyListView contactList;

    // 基础信息
    private EditText nameEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private EditText jobNumberEdit;
    private LinearLayout entryDateLayout;
    private TextView entryDateText;
    private LinearLayout birthDayLayout;
    private TextView birthDayText;
    private EditText homeAddressEdit;
    private LinearLayout nativePlaceLayout;
    private EditText nativePlaceEdit;
    private LinearLayout educationLayout;
    private TextView educationText;
    private EditText identityCardEdit;
    private EditText bankAccountEdit;
    private LinearLayout addContactLayout;
    private EditText remarkEdit;

    private MyGridView pictureGrid;
    private TextView pictureTipText;

    /**
     * One entry per store assignment. chainAdapter reads this same list object, so every change
     * must be followed by notifyDataSetChanged. The index of an entry is the position each row
     * passes to the selection screens, and the position the set* methods take.
     */
    private List<ChainUserInfo> chainUserInfos = new ArrayList<>();
    /**
     * Stays null until the first addChainUser or addEmptyChainUser call creates it and attaches it
     * to chainList.
     */
    private ViewHolderAdapter<ChainUserInfo> chainAdapter;
    /**
     * The TextWatchers in bindContactItem keep these entries up to date as the user types.
     * validateForm and save read names and phones from here, not from the EditTexts.
     */
    private List<Contact> contacts = new ArrayList<>();
    private ViewHolderAdapter<Contact> contactAdapter;

    /**
     * Assigned from getActivity() at the start of initView. Every dialog, task, toast and
     * navigator call in this class uses it.
     */
    private Activity activity;
    private String accountUserId; // 当前编辑的帐号
    private String phone; //手机号
    private Company company;//当前账号所属公司

    private String headicon;//头像
    /**
     * "0" matches the male radio in onClick and fillUserInfo, and "1" matches female. save sends
     * whatever value is current.
     */
    private String gender = "0";// 性别
    /**
     * Holds only the date part, in the format DateUtils.formatDashDate produces. It seeds the
     * picker's starting value. save reads birthDayText instead of this field.
     */
    private String birthDay;//生日
    /**
     * fillUserInfo sets this only when the server value contains a space; a value without one
     * reaches the TextView but not this field, so the picker then starts from null.
     */
    private String entryDate;//入职日期
    /**
     * The option chosen in the education popup, or the one the server returned; save sends only
     * its value.
     */
    private State educationState;//学历
    /**
     * Taken from the intent in init; loadAccountUser refuses to run without it. fillUserInfo
     * replaces it with the option's description, and save sends whichever value is current.
     */
    private String userState;

    private ViewHolderAdapter<String> pictureAdapter;
    /**
     * Slots 0 to 2 hold the pictures named "2", "3" and "4". Later slots hold other pictures. Any
     * slot can hold the marker, and at most one marker trails the list as the add button.
     */
    private ArrayList<String> pictureList = new ArrayList<>();
    /**
     * Zero until a quota response arrives and setupPictureAdapter copies freeNum into it; every
     * slot limit in this class compares against it.
     */
    private int maxPictureNum; // 最多允许添加的照片数
    private PictureUploadTypeResult uploadTypeResult; // 保存照片权益配额信息

    private ImagePickHelper photoPicker; // 选照片
    private SelectCompanyGroupNodeResult companyGroupResult; // 所属职能组
    private boolean isEdit;
    /**
     * -1 means no slot is waiting, and pictureCallback ignores results in that state. It is not
     * reset after a pick, so it keeps the last slot chosen.
     */
    private int pendingPictureIndex = -1; // 正在选择照片的位置

    /**
     * Avatar pick result. Only the path is stored in headicon; save later copies it into the
     * request unchanged.
     */
    private ImagePickHelper.ImagesCallback avatarCallback = new ImagePickHelper.ImagesCallback() {
        @Override
        public void onSelected(ArrayList<String> pictures) {
            // Only the first path is used; an empty selection leaves the current avatar and
            // placeholder untouched.
            if (pictures.size() > 0) {
                headicon = pictures.get(0);
                // The default drawable goes in first, so the view shows a head image before
                // loadUrl finishes.
                avatarImage.showResource(R.drawable.user_head_default);
                avatarImage.loadUrl(headicon);
                avatarPlaceholder.setVisibility(View.INVISIBLE);
            }
        }

    };

    // 选择照片回调
    private ImagePickHelper.ImagesCallback pictureCallback = new ImagePickHelper.ImagesCallback() {
        // Writes the picked path into the slot whose add control was tapped, then may grow the
        // grid.
        @Override
        public void onSelected(ArrayList<String> pictures) {
            // Both checks are needed: an empty pick changes nothing, and without a pending slot
            // there is no index to write.
            if (pictures.size() > 0 && pendingPictureIndex != -1) {
                pictureList.set(pendingPictureIndex, pictures.get(0));
                // Appends a new add slot once slot 3 holds a picture and the list is still under
                // the quota. Example: maxPictureNum 6, list [a,b,c,+], user fills slot 3. Slot 3
                // is no longer the marker and size 4 < 6, so a marker is appended at index 4,
                // which the adapter draws as the add button.
                if (!isOtherPicSlotEmpty() && pictureList.size() < maxPictureNum) {
                    pictureList.add("str_item_add_pic");
                }
                // Null while the quota request has not succeeded; a pick before then changes only
                // the list, and the grid shows it once the adapter is built.
                if (pictureAdapter != null) {
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Layout inflated by the base class; bindViews looks up every id from it.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_employee_edit_new;
    }

    /**
     * Appends a blank store row, prefilled with the logged-in company that loadCurrentCompany
     * cached. A null company leaves companyId empty, and validateForm rejects that row until a
     * store is picked.
     */
    private void addEmptyChainUser() {
        ChainUserInfo user = new ChainUserInfo();
        if (company != null) {
            user.companyName = company.companyName;
            user.companyId = company.companyId;
        }
        chainUserInfos.add(user);
        // The adapter already wraps chainUserInfos, so redrawing it is enough. The first row
        // instead builds the adapter and attaches it.
        if (chainAdapter != null) {
            chainAdapter.notifyDataSetChanged();
        } else {
            setupChainAdapter();
        }
    }

    /**
     * Appends a blank contact with gender "0". The empty name and phone make validateForm reject
     * saving until both are typed.
     */
    private void addEmptyContact() {
        Contact contact = new Contact();
        contact.contactName = "";
        contact.contactPhone = "";
        contact.relationship = "";
        contact.gender = "0";
        contacts.add(contact);
        // Lazily creates and attaches the contact adapter on the first contact, as
        // addEmptyChainUser does for store rows.
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        } else {
            setupContactAdapter();
        }
    }

    /**
     * Binds one contact row. The row's views may be recycled from another position, so the text
     * watchers find their contact through the view tag instead of a captured index.
     */
    private void bindContactItem(ViewHolder holder, Contact contact, int position) {
        EditText nameEdit = (EditText) holder.findView(R.id.et_contactname);
        ImageView deleteImg = (ImageView) holder.findView(R.id.iv_delete);
        EditText phoneEdit = (EditText) holder.findView(R.id.et_contactphone);

        // A non-null tag means this EditText came from a recycled row that already carries both
        // watchers. Adding them again would stack a second writer on every keystroke.
        boolean watchersAdded = nameEdit.getTag() != null;
        // Tags are updated before setText. setText fires afterTextChanged, and the watcher must
        // then write into the contact bound now, not the row's previous one; it simply stores the
        // same value back.
        nameEdit.setTag(position);
        phoneEdit.setTag(position);

        nameEdit.setText(contact.contactName);
        phoneEdit.setText(contact.contactPhone);

        // Removes the contact at the bind-time position and redraws. Redrawing rebinds every row,
        // which refreshes the tags for the shifted entries.
        deleteImg.setOnClickListener(view -> {
            contacts.remove(position);
            contactAdapter.notifyDataSetChanged();
        });

        // Recycled rows stop here: text and tag are refreshed, and their existing watchers keep
        // working.
        if (watchersAdded) {
            return;
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) {
                    return;
                }
                // The index is read from the tag when the edit happens. The same EditText may have
                // been rebound to another contact since the watcher was added.
                Contact item = contacts.get((Integer) nameEdit.getTag());
                item.contactName = editable.toString();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) {
                    return;
                }
                // Same lookup as the name watcher: the current tag decides which contact receives
                // the phone.
                Contact item = contacts.get((Integer) phoneEdit.getTag());
                item.contactPhone = editable.toString();
            }
        });
    }

    /**
     * Adapter for the store rows. Each bind shows the row's company, roles, jobs and departments,
     * and sets click handlers that open the selection screens with this row's position.
     */
    private void setupChainAdapter() {
        chainAdapter = new ViewHolderAdapter<ChainUserInfo>(activity, chainUserInfos, R.layout.item_chain_employee_edit) {
            @Override
            public void convert(ViewHolder holder, ChainUserInfo item, int position) {
                LinearLayout rootLayout = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                LinearLayout companyTopLayout = (LinearLayout) holder.findView(R.id.ll_company_top);
                ImageView deleteImg = (ImageView) holder.findView(R.id.iv_delete);
                LinearLayout companyLayout = (LinearLayout) holder.findView(R.id.ll_company);
                TextView companyText = (TextView) holder.findView(R.id.tv_company);
                ImageView companyArrowImg = (ImageView) holder.findView(R.id.iv_company_next);

                LinearLayout roleLayout = (LinearLayout) holder.findView(R.id.ll_role);
                TextView rolesText = (TextView) holder.findView(R.id.tv_roles);

                LinearLayout jobLayout = (LinearLayout) holder.findView(R.id.ll_job);
                TextView jobText = (TextView) holder.findView(R.id.tv_job);

                LinearLayout departmentLayout = (LinearLayout) holder.findView(R.id.ll_department);
                TextView departmentText = (TextView) holder.findView(R.id.tv_department);
                View divider=holder.findView(com.netease.nim.uikit.R.id.divider);
                // The divider is hidden on the last row only; it must be set both ways because
                // rows are recycled.
                if(position == chainUserInfos.size() - 1){
                    divider.setVisibility(View.GONE);
                }else{
                    divider.setVisibility(View.VISIBLE);
                }


                // The row itself is made non-clickable; only its inner layouts react to taps.
                rootLayout.setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
                rootLayout.setOnClickListener(null);

                // The store can be changed only when isCentralCompany is on and the row did not
                // come from the server. fillUserInfo sets isEdit to true on server rows, so their
                // store stays fixed. Without the flag, the company header and arrow are always
                // hidden.
                if (FeatureFlags.isCentralCompany()) {
                    if (!item.isEdit) {
                        companyTopLayout.setVisibility(View.VISIBLE);
                        companyLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the current companyId goes to the picker, along with this
                                // row's position; setChainCompany takes the same info type plus a
                                // position and writes it into that row.
                                CompanyListDetailInfo info=new CompanyListDetailInfo();
                                info.companyId=item.companyId;
                                ActivityNavigator.openCompanyListSimpleInfo(activity,info,position);

                            }
                        });
                        companyArrowImg.setVisibility(View.VISIBLE);
                    } else {
                        companyLayout.setOnClickListener(null);
                        companyLayout.setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
                        companyTopLayout.setVisibility(View.GONE);
                        companyArrowImg.setVisibility(View.GONE);
                    }
                } else {
                    companyTopLayout.setVisibility(View.GONE);
                    companyArrowImg.setVisibility(View.GONE);
                }

                // An empty companyName shows the prompt to pick a store, which is also what rows
                // get after setChainCompany receives null.
                if (!TextUtils.isEmpty(item.companyName)) {
                    companyText.setText(item.companyName);
                } else {
                    companyText.setText("请选择所属门店");
                }

                // Display rule, repeated below for jobs and departments. A non-empty detail list
                // is joined with commas; failing that, the server's names string is used; failing
                // that, a prompt. Example: roles named A and B show "A,B". An emptied list with
                // roleNames "" shows the prompt.
                if (item.roleDetailList != null && item.roleDetailList.size() > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < item.roleDetailList.size(); i++) {
                        RoleDetail roleDetail = item.roleDetailList.get(i);
                        if (i == 0) {
                            stringBuffer.append(roleDetail.roleName);
                        } else {
                            stringBuffer.append("," + roleDetail.roleName);
                        }
                    }
                    rolesText.setText(stringBuffer.toString());
                } else {
                    if (!TextUtils.isEmpty(item.roleNames)) {
                        rolesText.setText(item.roleNames);
                    } else {
                        rolesText.setText("请选择角色权限");
                    }
                }

                // Same rule for jobs: the jobParentList names joined, else jobNames, else the
                // prompt.
                if (item.jobParentList != null && item.jobParentList.size() > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < item.jobParentList.size(); i++) {
                        JobParent jobParent = item.jobParentList.get(i);
                        if (i == 0) {
                            stringBuffer.append(jobParent.name);
                        } else {
                            stringBuffer.append("," + jobParent.name);
                        }
                    }
                    jobText.setText(stringBuffer.toString());
                } else {
                    if (!TextUtils.isEmpty(item.jobNames)) {
                        jobText.setText(item.jobNames);
                    } else {
                        jobText.setText("请选择在岗职位");
                    }
                }

                // Same rule for departments: the departmentList names joined, else
                // departmentNames, else the prompt.
                if (item.departmentList != null && item.departmentList.size() > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < item.departmentList.size(); i++) {
                        Department department = item.departmentList.get(i);
                        if (i == 0) {
                            stringBuffer.append(department.name);
                        } else {
                            stringBuffer.append("," + department.name);
                        }
                    }
                    departmentText.setText(stringBuffer.toString());
                } else {
                    if (!TextUtils.isEmpty(item.departmentNames)) {
                        departmentText.setText(item.departmentNames);
                    } else {
                        departmentText.setText("请选择所在部门");
                    }
                }
                // Rows loaded from the server cannot be deleted here. Rows added in this session
                // show the delete icon.
                if(item.isEdit){
                    deleteImg.setVisibility(View.GONE);
                }else{
                    deleteImg.setVisibility(View.VISIBLE);
                }
                // Removes the row at its bind-time position and redraws, which rebinds the
                // remaining rows with their new positions.
                deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chainUserInfos.remove(position);
                        chainAdapter.notifyDataSetChanged();
                    }
                });
                roleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current roles go along only when there are some; null means the
                        // screen opens with nothing preselected. The row's companyId is sent with
                        // them.
                        SelectRoleListResult result=null;
                        if(item.roleDetailList!=null&&item.roleDetailList.size()>0){
                            result=new SelectRoleListResult();
                            result.roleDetailList=item.roleDetailList;
                        }
                        ActivityNavigator.openSelectRoleList(activity,result,position,item.companyId);
                    }
                });
                jobLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as roles: existing jobs only when non-empty, plus this
                        // row's position and companyId.
                        SelectJobOrDepartmentListResult result=null;
                        if(item.jobParentList!=null&&item.jobParentList.size()>0){
                            result=new SelectJobOrDepartmentListResult();
                            result.jobParentList=item.jobParentList;
                        }
                        ActivityNavigator.openSelectJobListRight(activity,result,position,item.companyId);
                    }
                });
                departmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern for departments: existing departments only when non-empty,
                        // plus this row's position and companyId.
                        SelectJobOrDepartmentListResult result=null;
                        if(item.departmentList!=null&&item.departmentList.size()>0){
                            result=new SelectJobOrDepartmentListResult();
                            result.departmentList=item.departmentList;
                        }
                        ActivityNavigator.openSelectDepartmentListRight(activity,result,position,item.companyId);
                    }
                });
            }
        };
        // Attached once here; later changes only notify this adapter.
        chainList.setAdapter(chainAdapter);
    }

    /**
     * Built on the first blank contact, or after fillUserInfo copies the server contacts. Each row
     * is bound through bindContactItem.
     */
    private void setupContactAdapter() {
        contactAdapter = new ViewHolderAdapter<Contact>(activity, contacts, R.layout.item_employee_contact_new) {
            @Override
            public void convert(ViewHolder holder, Contact contact, int position) {
                bindContactItem(holder, contact, position);
            }
        };
        contactList.setAdapter(contactAdapter);
    }

    /**
     * Must run before setListener, updateAdminViews and init, which all use these fields.
     */
    private void bindViews(View root) {
        avatarContainer = root.findViewById(R.id.fl_avatar);
        avatarImage = root.findViewById(R.id.riv_user_avatar);
        avatarPlaceholder = root.findViewById(R.id.iv_avatar);

        phoneText = root.findViewById(R.id.tv_user_phone);

        adminLayoutB = root.findViewById(R.id.ll_admin_ceb);
        adminLayoutA = root.findViewById(R.id.ll_admin_b);
        companyGroupLayout = root.findViewById(R.id.ll_company_group);
        companyGroupText = root.findViewById(R.id.tv_company_group);
        chainList = root.findViewById(R.id.lv_chain);

        contactList = root.findViewById(R.id.lv_contact);

        nameEdit = root.findViewById(R.id.et_nickname);

        maleRadio = root.findViewById(R.id.rbtn_male);
        femaleRadio = root.findViewById(R.id.rbtn_female);
        jobNumberEdit = root.findViewById(R.id.et_job_number);
        entryDateLayout = root.findViewById(R.id.ll_entry_date);
        entryDateText = root.findViewById(R.id.tv_entry_date);
        birthDayLayout = root.findViewById(R.id.ll_birthday);
        birthDayText = root.findViewById(R.id.tv_birthday);
        homeAddressEdit = root.findViewById(R.id.et_home_address);
        nativePlaceLayout = root.findViewById(R.id.ll_native_place);
        nativePlaceEdit = root.findViewById(R.id.et_native_place);
        educationLayout = root.findViewById(R.id.ll_education);
        educationText = root.findViewById(R.id.tv_education);
        identityCardEdit = root.findViewById(R.id.et_identity_card);
        bankAccountEdit = root.findViewById(R.id.et_bank_account);
        addContactLayout = root.findViewById(R.id.ll_add_contact);
        remarkEdit = root.findViewById(R.id.et_remark);

        maleRadio = root.findViewById(R.id.rbtn_male);
        femaleRadio = root.findViewById(R.id.rbtn_female);

        pictureGrid = root.findViewById(R.id.gv_picture);
        pictureTipText = root.findViewById(R.id.tv_picture_tip);
    }

    /**
     * Caches the logged-in user's current company for new store rows. A missing user info leaves
     * company unchanged.
     */
    private void loadCurrentCompany() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            company = userInfo.curCompany;
        }
    }

    /**
     * Copies a loaded account into the form and the backing lists. It then requests the picture
     * quota, which is what finally builds the picture grid.
     */
    private void fillUserInfo(AccountUserInfo info) {
        headicon = info.headicon;
        avatarImage.showResource(R.drawable.user_head_default);
        // headicon keeps the server value, so save sends it back unchanged unless a new avatar is
        // picked.
        avatarImage.loadUrl(headicon);

        phoneText.setText(info.phone);

        nameEdit.setText(info.realName);
        // Puts the cursor after the loaded name.
        nameEdit.setSelection(nameEdit.length());

        // An option value other than "0" is treated as female ("1"). A null option leaves gender
        // at its "0" default, and this code checks neither radio.
        if (info.genderOption != null) {
            if ("0".equals(info.genderOption.getValue())) {
                gender = "0";
                maleRadio.setChecked(true);
            } else {
                gender = "1";
                femaleRadio.setChecked(true);
            }
        }
        // Server rows arrive as parallel id lists and comma-joined name strings. Each pair is
        // turned into a detail list so the adapter and the selection screens work with objects.
        if (info.chainUserInfos != null && info.chainUserInfos.size() > 0) {
            for (ChainUserInfo chainUserInfo : info.chainUserInfos) {
                // Marks the row as loaded from the server, which hides its delete icon and fixes
                // its store in the adapter.
                chainUserInfo.isEdit = true;
                // Pairs id i with the i-th comma-separated name, so roleNames must be non-null and
                // have at least as many names as roleIds has ids. Example: roleIds [r1,r2] with
                // "A,B" gives {r1,A} and {r2,B}.
                if (chainUserInfo.roleIds != null && chainUserInfo.roleIds.size() > 0) {
                    chainUserInfo.roleDetailList = new ArrayList<>();
                    String[] roleNames = chainUserInfo.roleNames.split(",");
                    for (int i = 0; i < chainUserInfo.roleIds.size(); i++) {
                        RoleDetail roleDetail = new RoleDetail();
                        roleDetail.roleId = chainUserInfo.roleIds.get(i);
                        roleDetail.roleName = roleNames[i];
                        chainUserInfo.roleDetailList.add(roleDetail);
                    }
                }

                // Same pairing for jobs: jobNames split on commas, indexed alongside jobIds.
                if (chainUserInfo.jobIds != null && chainUserInfo.jobIds.size() > 0) {
                    chainUserInfo.jobParentList = new ArrayList<>();
                    String[] jobIds = chainUserInfo.jobNames.split(",");
                    for (int i = 0; i < chainUserInfo.jobIds.size(); i++) {
                        JobParent jobParent = new JobParent();
                        jobParent.id = chainUserInfo.jobIds.get(i);
                        jobParent.name = jobIds[i];
                        chainUserInfo.jobParentList.add(jobParent);
                    }
                }

                // Same pairing for departments: departmentNames split on commas, indexed alongside
                // departmentIds.
                if (chainUserInfo.departmentIds != null && chainUserInfo.departmentIds.size() > 0) {
                    chainUserInfo.departmentList = new ArrayList<>();
                    String[] departmentNames = chainUserInfo.departmentNames.split(",");
                    for (int i = 0; i < chainUserInfo.departmentIds.size(); i++) {
                        Department department = new Department();
                        department.id = chainUserInfo.departmentIds.get(i);
                        department.name = departmentNames[i];
                        chainUserInfo.departmentList.add(department);
                    }
                }
                // Goes through addChainUser so the adapter is created with the first loaded row.
                addChainUser(chainUserInfo);
            }
        } else {
            // An account with no store rows still gets one blank row to fill in.
            addEmptyChainUser();
        }

        jobNumberEdit.setText(info.jobNumber);
        // Server dates may carry a time after a space; only the part before the first space is
        // shown. Example: "<date> <time>" shows "<date>". save later appends " 00:00:00" again.
        if (!TextUtils.isEmpty(info.entryDate)) {
            if (info.entryDate.contains(" ")) {
                String[] entryDateStr = info.entryDate.split(" ");
                entryDateText.setText(entryDateStr[0]);
                entryDate = entryDateStr[0];
            } else {
                entryDateText.setText(info.entryDate);
            }
        }

        // Same split for the birthday. Only the space case stores the date in birthDay, which the
        // picker starts from.
        if (!TextUtils.isEmpty(info.birthDay)) {
            if (info.birthDay.contains(" ")) {
                String[] birthDayStr = info.birthDay.split(" ");
                birthDayText.setText(birthDayStr[0]);
                birthDay = birthDayStr[0];
            } else {
                birthDayText.setText(info.birthDay);
            }
        }


        homeAddressEdit.setText(info.homeAddress);
        nativePlaceEdit.setText(info.nativePlace);

        // Kept whole so that save can send its value; the popup would replace it.
        if (info.educationBackgroundOption != null) {
            educationState = info.educationBackgroundOption;
            educationText.setText(info.educationBackgroundOption.getDesc());
        }
        identityCardEdit.setText(info.identityCard);
        bankAccountEdit.setText(info.bankAccount);
        remarkEdit.setText(info.remark);

        // Replaces the intent's userState with the option's description, and save sends that.
        if(info.userStateOption!=null){
            userState=info.userStateOption.getDesc();
        }
        // 描述照片
        Map<String, String> picMap = new HashMap<>();
        List<String> otherPictures = new ArrayList<>();
        // Places server pictures into slots by name: names "2", "3" and "4" go to fixed slots 0 to
        // 2, and every other named picture follows them in server order. Entries without a name
        // option are skipped.
        if (info.accountUserInfoPictures != null && info.accountUserInfoPictures.size() > 0) {
            for (int i = 0; i < info.accountUserInfoPictures.size(); i++) {
                AccountUserInfoPicture accountUserInfoPic = info.accountUserInfoPictures.get(i);
                if (accountUserInfoPic != null && accountUserInfoPic.pictureNameOption != null) {
                    String pictureName = accountUserInfoPic.pictureNameOption.getValue();
                    // A repeated name keeps only the last picture with that name, because each map
                    // key holds one value.
                    if ("2".equals(pictureName)) {
                        picMap.put("2", accountUserInfoPic.picture);
                    } else if ("3".equals(pictureName)) {
                        picMap.put("3", accountUserInfoPic.picture);
                    } else if ("4".equals(pictureName)) {
                        picMap.put("4", accountUserInfoPic.picture);
                    } else {
                        otherPictures.add(accountUserInfoPic.picture);
                    }
                }
            }
            List<String> temPictures = new ArrayList<>();
            // 处理身份证正反面和银行卡
            if (picMap.size() > 0) {
                // With at least one fixed picture, exactly three fixed slots are built, with
                // markers for missing ones, and other pictures start at index 3. Example: pictures
                // named 2 and 4 plus one other picture o give [p2,+,p4,o]. With none, four markers
                // come first and other pictures start at index 4.
                if (picMap.containsKey("2")) {
                    temPictures.add(picMap.get("2"));
                } else {
                    temPictures.add("str_item_add_pic");
                }
                if (picMap.containsKey("3")) {
                    temPictures.add(picMap.get("3"));
                } else {
                    temPictures.add("str_item_add_pic");
                }
                if (picMap.containsKey("4")) {
                    temPictures.add(picMap.get("4"));
                } else {
                    temPictures.add("str_item_add_pic");
                }
                pictureList.addAll(temPictures);
            } else {
                // No fixed pictures at all: four markers keep slots 0 to 3 as add controls, and
                // other pictures start at slot 4.
                for (int i = 0; i < 4; i++) {
                    pictureList.add("str_item_add_pic");
                }
            }
            if (otherPictures.size() > 0) {
                pictureList.addAll(otherPictures);
            }
        } else {
            // 初始化默认4个添加占位
            for (int i = 0; i < 4; i++) {
                pictureList.add("str_item_add_pic");
            }
        }
        // The grid is not built here. The quota response creates the adapter and may append a
        // trailing add slot, depending on the list size and freeNum.
        loadPictureUploadTypes(); // 拉照片权益和适配器

        // Server contacts are copied into the shared list before the adapter is built over it.
        if (info.contacts != null && info.contacts.size() > 0) {
            for (int i = 0; i < info.contacts.size(); i++) {
                Contact contact = info.contacts.get(i);
                contacts.add(contact);
            }
            setupContactAdapter();
        }

        // Rebuilds the previous group selection as selected TreeNodes, pairing each id with the
        // comma-separated name at the same index. companyGroupNames must therefore be non-null and
        // have enough names. The selector is opened with this result, and save reads the ids from
        // it.
        if (info.companyGroupIds != null && info.companyGroupIds.size() > 0) {
            if (!TextUtils.isEmpty(info.companyGroupNames)) {
                companyGroupText.setText(info.companyGroupNames);
            }
            if (companyGroupResult == null) {
                companyGroupResult = new SelectCompanyGroupNodeResult();
                companyGroupResult.nodeList = new ArrayList<>();
            }
            String[] companyGroupNames = info.companyGroupNames.split(",");
            for (int i = 0; i < info.companyGroupIds.size(); i++) {
                String companyGroupId = info.companyGroupIds.get(i);

                TreeNode group = new TreeNode();
                group.setId(companyGroupId);
                group.setSelected(true);
                group.setName(companyGroupNames[i]);
                companyGroupResult.nodeList.add(group);
            }
        }
    }

    /**
     * Birthday picker. It starts from the current birthDay and accepts only dates up to today.
     */
    private void showBirthDayPicker() {
        final DatePickerDialog picker = new DatePickerDialog(activity, birthDay);
        picker.setCyclic(true);
        picker.setCancelable(true);
        picker.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedTime) {
                // The pick arrives in minute precision. Only the formatted dates are compared, so
                // picking today is accepted. A later date shows a toast, and the picker stays open
                // for another try.
                Date date = DateUtils.parseDateMinute(selectedTime);
                String today = DateUtils.todayDash();
                if (!DateUtils.isDateAfter(DateUtils.formatDashDate(date), today)) {
                    birthDay = DateUtils.formatDashDate(date);
                    birthDayText.setText(birthDay);
                    UserInfo userInfo = new UserInfo();
                    userInfo.birthDay = birthDay;
                    picker.dismiss();
                } else {
                    android.widget.Toast.makeText(activity, "您的生日必须早于当前日期", android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                // Cancel just closes the dialog; birthDay and its text stay as they were.
                picker.dismiss();
            }
        });
        picker.show();
    }

    /**
     * Entry date picker. It applies the same rule: today or earlier is accepted, and a later date
     * keeps the dialog open with its own message.
     */
    private void showEntryDatePicker() {
        final DatePickerDialog picker = new DatePickerDialog(activity, entryDate);
        picker.setCyclic(true);
        picker.setCancelable(true);
        picker.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedTime) {
                Date date = DateUtils.parseDateMinute(selectedTime);
                String today = DateUtils.todayDash();
                // A valid pick updates both entryDate and entryDateText; save reads the text.
                if (!DateUtils.isDateAfter(DateUtils.formatDashDate(date), today)) {
                    entryDate = DateUtils.formatDashDate(date);
                    entryDateText.setText(entryDate);
                    UserInfo userInfo = new UserInfo();
                    userInfo.birthDay = entryDate;
                    picker.dismiss();
                } else {
                    android.widget.Toast.makeText(activity, "入职日期不能大于现在的日期", android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                picker.dismiss();
            }
        });
        picker.show();
    }

    /**
     * Stores the quota, tops up the list with a trailing add slot if there is room, and creates a
     * new grid adapter over pictureList. Each call replaces the previous adapter.
     */
    private void setupPictureAdapter(final PictureUploadTypeResult result) {
        maxPictureNum = result.freeNum;
        // The tip shows freeNum as the upper limit for pictures.
        pictureTipText.setText("最多可上传" + maxPictureNum + "张图片");

        // Appends one add slot only if the list is under the quota and no marker exists from index
        // 4 on, so repeated calls never stack markers. Math.min guards the subList when the list
        // is shorter than four. Example: [a,b,c,d] with max 6: subList(4,4) is empty, so a marker
        // goes to index 4.
        if (pictureList.size() < maxPictureNum
                && !pictureList.subList(Math.min(4, pictureList.size()), pictureList.size()).contains("str_item_add_pic")) {
            pictureList.add("str_item_add_pic");
        }
        pictureAdapter = new ViewHolderAdapter<String>(activity, pictureList, R.layout.item_gv_add_picture) {
            @Override
            public void convert(ViewHolder holder, String picPath, final int position) {
                RemoteImageView pictureImg = (RemoteImageView) holder.findView(R.id.riv_photo);
                ImageView photoIconImg = (ImageView) holder.findView(R.id.iv_photo);
                ImageView addPhotoImg = (ImageView) holder.findView(R.id.iv_add_photo);
                TextView descText = (TextView) holder.findView(R.id.tv_picture_name);
                ImageView deleteButton = (ImageView) holder.findView(R.id.iv_delete_photo);
                // Slots 4 to 6 use the plain add-button look without labels. Slots 0 to 3 and 7
                // onward use the labelled look with the camera icon.
                if (position > 3 && position < 7) {
                    if ("str_item_add_pic".equals(picPath)) {
                        addPhotoImg.setVisibility(View.VISIBLE);
                        pictureImg.setVisibility(View.GONE);
                        pictureImg.showResource(R.drawable.app_img_fail);
                        pictureImg.setBackgroundResource(android.R.color.transparent);
                        pictureImg.setOnClickListener(null);
                        photoIconImg.setVisibility(View.GONE);
                        descText.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        // 更多资料添加入口
                        addPhotoImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The limit allows one entry more than the quota, because the
                                // trailing marker counts as an entry. Example: max 6 and 7 entries
                                // gives the toast; 6 entries lets the pick go ahead.
                                if (pictureList != null && pictureList.size() >= maxPictureNum + 1) {
                                    android.widget.Toast.makeText(activity, "最多添加" + maxPictureNum + "张",
                                            android.widget.Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Records the slot before the picker opens so pictureCallback
                                // knows where the result goes.
                                pendingPictureIndex = position;
                                // On API 23 and up, the storage permission is requested at runtime
                                // first; older versions grant it at install, so the picker opens
                                // directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pickPhoto(pictureCallback, false);
                                } else {
                                    photoPicker = new ImagePickHelper(activity, 1246, pictureCallback, false);
                                    photoPicker.pickImage();
                                }
                            }
                        });
                    } else {
                        pictureImg.setVisibility(View.VISIBLE);
                        // URLs load remotely over the fail drawable; anything else is treated as a
                        // local file path and decoded from disk.
                        if (ImageUtils.isUrl(picPath)) {
                            pictureImg.showResource(R.drawable.app_img_fail);
                            pictureImg.loadUrl(picPath);
                        } else {
                            pictureImg.decodeFileBitmap(picPath, 2);
                        }
                        pictureImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewPictures(position);
                            }
                        });
                        photoIconImg.setVisibility(View.GONE);
                        addPhotoImg.setVisibility(View.GONE);
                        descText.setVisibility(View.GONE);
                        descText.setText("");
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // removePicture decides whether the slot becomes a marker or
                                // disappears. This adapter then redraws the grid.
                                removePicture(position);
                                notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    addPhotoImg.setVisibility(View.GONE);
                    // Fixed captions for the first four slots: ID card front, ID card back, bank
                    // card and other documents. Slots from 7 on have no caption.
                    if (position == 0) {
                        descText.setText("身份证正面");
                    } else if (position == 1) {
                        descText.setText("身份证反面");
                    } else if (position == 2) {
                        descText.setText("银行卡");
                    } else if (position == 3) {
                        descText.setText("其他资料");
                    } else {
                        descText.setVisibility(View.GONE);
                        descText.setText("");
                    }

                    // An empty slot hides the image and shows the camera icon as its add control,
                    // with no delete button.
                    if ("str_item_add_pic".equals(picPath)) {
                        pictureImg.setVisibility(View.GONE);
                        pictureImg.showResource(R.drawable.app_img_fail);
                        pictureImg.setBackgroundResource(android.R.color.transparent);
                        pictureImg.setOnClickListener(null);
                        photoIconImg.setVisibility(View.VISIBLE);
                        photoIconImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pendingPictureIndex = position;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pickPhoto(pictureCallback, false);
                                } else {
                                    photoPicker = new ImagePickHelper(activity, 1246, pictureCallback, false);
                                    photoPicker.pickImage();
                                }
                            }
                        });
                        deleteButton.setVisibility(View.GONE);
                        deleteButton.setOnClickListener(null);
                    } else {
                        // A filled slot shows the picture, tap-to-preview and delete, and makes
                        // its caption visible.
                        pictureImg.setVisibility(View.VISIBLE);
                        if (ImageUtils.isUrl(picPath)) {
                            pictureImg.showResource(R.drawable.app_img_fail);
                            pictureImg.loadUrl(picPath);
                        } else {
                            pictureImg.decodeFileBitmap(picPath, 2);
                        }
                        pictureImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewPictures(position);
                            }
                        });
                        photoIconImg.setVisibility(View.GONE);
                        descText.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removePicture(position);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        };
        pictureGrid.setAdapter(pictureAdapter);
    }

    // 更新管理员视图显示
    private void updateAdminViews() {
        // The company must be cached here because initView calls this before init, whose
        // addEmptyChainUser prefills new rows from it.
        loadCurrentCompany();
        // Both admin layouts are shown only when isChainCentralCompany is on. Otherwise the
        // add-store control is hidden as well.
        if (FeatureFlags.isChainCentralCompany()) {
            adminLayoutB.setVisibility(View.VISIBLE);
            adminLayoutA.setVisibility(View.VISIBLE);
        } else {
            adminLayoutB.setVisibility(View.GONE);
            adminLayoutA.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the form can be submitted; otherwise it shows one toast and returns false.
     */
    private boolean validateForm() {
        boolean hasError = false;
        String message = "";
        // Store rows are checked first. The first row without a store or roles stops the check and
        // shows its own message, so store errors win over name and contact errors.
        if (chainUserInfos.size() > 0) {
            for (ChainUserInfo chainUserInfo : chainUserInfos) {
                if (TextUtils.isEmpty(chainUserInfo.companyId)) {
                    hasError = true;
                    message = "请选择门店信息的所属门店";
                    break;
                }
                // A null or empty roleDetailList is rejected here, including a list emptied
                // through setChainRoles.
                if (chainUserInfo.roleDetailList == null || chainUserInfo.roleDetailList.isEmpty()) {
                    hasError = true;
                    message = "请选择门店信息的角色权限";
                    break;
                }

            }
        }
        if (hasError) {
            ToastUtils.showSampleToast(activity, message);
            return false;
        }
        // From here on, the checks share one message. A contact error found later replaces the
        // missing-name message, so with both problems the contact message is shown.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            hasError = true;
            message = "请输入员工姓名";
        }
        // The loop stops at the first contact with an empty name or phone; a name error on an
        // earlier contact wins over a phone error on a later one.
        if (contacts.size() > 0) {
            for (Contact contact : contacts) {
                if (TextUtils.isEmpty(contact.contactName)) {
                    hasError = true;
                    message = "请输入联系人姓名";
                    break;
                }
                if (TextUtils.isEmpty(contact.contactPhone)) {
                    hasError = true;
                    message = "请输入联系人手机号码";
                    break;

                }
            }

        }
        if (hasError) {
            ToastUtils.showSampleToast(activity, message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when slot 3 holds the marker. Lists shorter than four count as not empty, so
     * pictureCallback may still append a slot there.
     */
    private boolean isOtherPicSlotEmpty() {
        if (pictureList.size() < 4) {
            return false;
        }
        return "str_item_add_pic".equals(pictureList.get(3));
    }

    // 加载帐号详情（编辑时）
    private void loadAccountUser() {
        // Both the id and userState from the intent are required. If either is empty, nothing
        // loads, and the picture grid is never built, because only fillUserInfo starts the quota
        // request in edit mode.
        if (TextUtils.isEmpty(accountUserId)) return;
        if (TextUtils.isEmpty(userState)) return;
        QueryAccountUserRequest request = new QueryAccountUserRequest();
        request.accountUserId = accountUserId;
        request.userState = userState;
        AccountUserDetailTask task = new AccountUserDetailTask(activity, new TaskListener<ResponseResult<AccountUserInfo>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<AccountUserInfo> result) {
                dismissProgressDialog();
                // The generic error text applies only when no result arrived; otherwise the
                // server's msg is shown on failure.
                String msg = activity.getResources().getString(R.string.str_error_sys);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // A successful response with no account object fills nothing and shows no
                        // toast.
                        if (result.resultObject != null) {
                            AccountUserInfo info = result.resultObject;
                            fillUserInfo(info);
                        }
                    }
                }
                if (!success) {
                    android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setQueryAccountUserRequest(request);
        task.execute();
    }

    // 根据位置预览大图
    private void previewPictures(int idx) {
        // Opens the full-size viewer with only the filled slots, so the tapped index is shifted
        // down by each marker before it.
        ArrayList<ValueAddBigImageBean> beans = new ArrayList<>();
        int realPos = idx;
        for (int i = 0; i < pictureList.size(); i++) {
            String p = pictureList.get(i);
            if (!"str_item_add_pic".equals(p)) {
                ValueAddBigImageBean b = new ValueAddBigImageBean();
                if (ImageUtils.isUrl(p)) {
                    b.isLocalImage = false;
                    b.url = p;
                } else {
                    b.isLocalImage = true;
                    b.path = p;
                }
                beans.add(b);
            } else {
                // Example: [+,a,+,b] with idx 3. Two markers lie before it, so realPos becomes 1,
                // which is b's index among the two beans.
                if (i < idx) {
                    realPos--;
                }
            }
        }
        ActivityNavigator.openValueAddBigImage(activity, beans, realPos, uploadTypeResult, 3);
    }

    // 选择照片
    private void pickPhoto(ImagePickHelper.ImagesCallback callback, boolean isSendPic) {
        // Opens the picker at once when the storage permission is held; otherwise it asks through
        // Acp and opens the picker only once the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AcpOptions options = new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build();
            Acp.getInstance(activity).request(options, new AcpListener() {
                @Override
                public void onGranted() {
                    photoPicker = new ImagePickHelper(activity, 1246, callback, isSendPic);
                    photoPicker.pickImage();
                }

                // A denial shows nothing and leaves the picker closed, so the tapped slot stays
                // empty.
                @Override
                public void onDenied(List<String> permissions) {
                }
            });
        } else {
            photoPicker = new ImagePickHelper(activity, 1246, callback, isSendPic);
            photoPicker.pickImage();
        }
    }

    // 读取权益信息并初始化/刷新照片适配器
    private void loadPictureUploadTypes() {

        // Requests the picture quota. On success it stores the result and rebuilds the grid. On
        // failure it offers a reload dialog.
        PictureUploadInfoTask task = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
                dismissProgressDialog();
                activity.getResources().getString(R.string.str_error_sys);
                boolean success = false;
                // A successful response with no result object builds no grid and shows no reload
                // dialog.
                if (result != null && result.success) {
                    success = true;
                    if (result.resultObject != null) {
                        uploadTypeResult = result.resultObject;
                        setupPictureAdapter(result.resultObject);
                    }
                }
                // A failed or missing response shows the dialog whose confirm button calls this
                // method again.
                if (!success) {
                    showReloadDialog();
                }
            }
        });
        QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
        request.pictureUploadType = 3;
        task.setRequest(request);
        task.execute();
    }

    // 保存到后台
    private void saveAccountUser(EditAccountUserRequest request) {
        // Submits the prepared request. On success it posts two refresh actions on EventBus and
        // closes the activity; on failure it shows the server message or the generic error.
        AccountUserSaveTask task = new AccountUserSaveTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                String msg = getResources().getString(R.string.str_error_sys);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // Two separate actions are posted, one for the employee list and one for
                        // the employee detail, before the activity finishes.
                        EventMessage messageEvent = new EventMessage();
                        messageEvent.setAction("refresh_chain_employee_list");
                        EventBus.getDefault().post(messageEvent);

                        EventMessage messageEventA = new EventMessage();
                        messageEventA.setAction("refresh_chain_employee_detail");
                        EventBus.getDefault().post(messageEventA);


                        activity.finish();
                    }
                }
                if (!success) {
                    android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Clears or removes a picture slot, and leaves redrawing to the caller.
     */
    private void removePicture(int position) {
        // 前四个位置删除后变回占位；第五个位置在未超出数量时变回占位，其余直接删除
        if (position < 4) {
            pictureList.set(position, "str_item_add_pic");
        } else {
            // getCount is the list size, including any trailing marker. Example: max 6 with 7
            // entries gives 7 > 6, so slot 4 is removed and later entries shift down. With 5
            // entries, slot 4 becomes a marker again.
            if (position == 4) {
                if (pictureAdapter.getCount() <= maxPictureNum) {
                    pictureList.set(position, "str_item_add_pic");
                } else {
                    pictureList.remove(position);
                }
            } else {
                // Slots past 4 are always removed, so later pictures shift down by one.
                pictureList.remove(position);
            }
        }
    }

    /**
     * Reads the intent and starts either the edit load or a blank form. It must run after
     * bindViews, because it writes to phoneText.
     */
    private void init() {
        // Registration lets onEvent receive purchase events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        accountUserId = activity.getIntent().getStringExtra("accountUserId");
        userState=activity.getIntent().getStringExtra("userState");
        phone = activity.getIntent().getStringExtra("phone");

        isEdit = activity.getIntent().getBooleanExtra("isEdit", false);
        phoneText.setText(phone);
        // The edit path builds all lists from the server response. The new path builds them here.
        if (isEdit) {
            loadAccountUser(); // 加载编辑数据
        } else {
            // A new employee starts with four empty slots, one blank store row, and a quota
            // request that builds the grid.
            for (int i = 0; i < 4; i++) {
                pictureList.add("str_item_add_pic");
            }
            addEmptyChainUser();
            loadPictureUploadTypes(); // 新增时直接加载权益
        }
    }

    /**
     * Confirm retries the quota request. Cancel leaves the picture grid without an adapter until
     * another load succeeds.
     */
    private void showReloadDialog() {
        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                loadPictureUploadTypes();
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.setTitleText("提示");
        dialog.setMessage(activity.getResources().getString(R.string.str_error_load_veri_content));
        dialog.setConfirmText("重新加载");
        dialog.setCancelText("取消");
        dialog.show();
    }

    /**
     * Shows a fixed list of education levels under v; tapping one stores it in educationState and
     * closes the popup.
     */
    private void showEducationPopup(View v) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_education, null);
        // The popup is 148 dp wide and sizes its height to its content.
        int width = ScreenUtils.getInstance().dip2px(148.0F);
        final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.measure(0, 0);
        view.getMeasuredHeight();
        int[] location = new int[2];

        popupWindow.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Back closes the popup when it is showing. Returning true then consumes the key, so the
        // activity does not also react to it.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Any touch on the popup root closes it. Returning false leaves the event unhandled here.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Six options with values "0" to "5"; save sends the value of the selected one as
        // educationBackground.
        List<State> educationList = new ArrayList<>();
        State education_zhongzhuan = new State("0", "中专");
        State education_dazhuan = new State("1", "大专");
        State education_benke = new State("2", "本科");
        State education_shuoshi = new State("3", "硕士");
        State education_boshi = new State("4", "博士");
        State education_other = new State("5", "其他");

        educationList.add(education_zhongzhuan);
        educationList.add(education_dazhuan);
        educationList.add(education_benke);
        educationList.add(education_shuoshi);
        educationList.add(education_boshi);
        educationList.add(education_other);

        ListView listView = (ListView) view.findViewById(R.id.lv_chain);
        final ViewHolderAdapter<State> educationAdapter = new ViewHolderAdapter<State>(activity, educationList, R.layout.item_single_activity) {
            @Override
            public void convert(ViewHolder holder, State state, int position) {
                TextView titleText = (TextView) holder.findView(R.id.tv_activity_title);
                View divider=holder.findView(com.netease.nim.uikit.R.id.divider);
                titleText.setText(state.getDesc());
                // Only the first row shows its divider.
                if(position==0){
                    divider.setVisibility(View.VISIBLE);
                }else{
                    divider.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(educationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (educationAdapter == null) return;
                // The popup's item is stored as is. A later save sends its value, and the next
                // fillUserInfo would replace it.
                educationState = educationAdapter.getItem(position);
                educationText.setText(educationState.getDesc());
                popupWindow.dismiss();
            }
        });

        v.getLocationOnScreen(location);
        // Drops the popup directly below the tapped view with no offset.
        popupWindow.showAsDropDown(v, 0, 0);

    }

    /**
     * The order matters: views are bound first, then listeners, then the admin check caches the
     * company, and only then does init create rows that use it.
     */
    @Override
    protected void initView(View root) {
        activity = getActivity();
        bindViews(root);
        setListener();
        updateAdminViews(); // 初始化连锁显示
        init();
    }

    /**
     * Routes these form controls to this class's onClick. adminLayoutB and the list and grid views
     * get no listener here.
     */
    private void setListener() {
        adminLayoutA.setOnClickListener(this);
        birthDayLayout.setOnClickListener(this);
        addContactLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        nativePlaceLayout.setOnClickListener(this);
        entryDateLayout.setOnClickListener(this);
        avatarContainer.setOnClickListener(this);
        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
        companyGroupLayout.setOnClickListener(this);
    }

    /**
     * Appends a store row and creates the adapter if it does not exist yet. fillUserInfo uses it
     * for each server row.
     */
    public void addChainUser(ChainUserInfo chainUserInfo) {
        chainUserInfos.add(chainUserInfo);
        if (chainAdapter != null) {
            chainAdapter.notifyDataSetChanged();
        } else {
            setupChainAdapter();
        }
    }

    /**
     * Validates the form, copies it into a new EditAccountUserRequest, then either uploads local
     * pictures first or submits directly.
     */
    public void save() {
        if (!validateForm()) return;

        EditAccountUserRequest request = new EditAccountUserRequest();
        // New employees have no id, so the request field stays unset.
        if (!TextUtils.isEmpty(accountUserId)) {
            request.accountUserId = accountUserId;
        }
        request.phone = phoneText.getText().toString();
        request.headicon = headicon;

        request.phone = phoneText.getText().toString();

        request.gender = gender;
        request.realName = nameEdit.getText().toString();
        request.jobNumber = jobNumberEdit.getText().toString();
        // 入职日期
        String entryDateStr = entryDateText.getText().toString();
        // A date is sent with the time " 00:00:00" appended; an empty text leaves the field unset.
        if (!TextUtils.isEmpty(entryDateStr)) {
            request.entryDate = entryDateStr + " 00:00:00";
        }
        // 生日
        String birthDayStr = birthDayText.getText().toString();
        if (!TextUtils.isEmpty(birthDayStr)) {
            request.birthDay = birthDayStr + " 00:00:00";
        }
        request.homeAddress = homeAddressEdit.getText().toString();
        request.nativePlace = nativePlaceEdit.getText().toString();
        // With no education chosen, educationBackground stays unset.
        if (educationState != null) {
            request.educationBackground = educationState.getValue();
        }
        request.identityCard = identityCardEdit.getText().toString();
        request.bankAccount = bankAccountEdit.getText().toString();
        request.remark = remarkEdit.getText().toString();

        // Only ids are sent. A null or empty selection leaves companyGroupIds unset.
        if (companyGroupResult != null && companyGroupResult.nodeList != null && companyGroupResult.nodeList.size() > 0) {
            request.companyGroupIds = new ArrayList<>();
            for (int i=0;i<companyGroupResult.nodeList.size();i++){
                TreeNode group = companyGroupResult.nodeList.get(i);
                request.companyGroupIds.add(group.getId());
            }
        }
        // Each row's id lists are rebuilt from its detail lists. A row with an empty detail list
        // keeps its old id list, which the set* methods empty at the same time.
        if (chainUserInfos.size() > 0) { // 连锁门店
            for (int i = 0; i < chainUserInfos.size(); i++) {
                ChainUserInfo chainUserInfo = chainUserInfos.get(i);
                // 角色权限
                if (chainUserInfo.roleDetailList != null && chainUserInfo.roleDetailList.size() > 0) {
                    chainUserInfo.roleIds = new ArrayList<>();
                    for (int j = 0; j < chainUserInfo.roleDetailList.size(); j++) {
                        RoleDetail roleDetail = chainUserInfo.roleDetailList.get(j);
                        chainUserInfo.roleIds.add(roleDetail.roleId);
                    }
                }
                // 在岗职位
                if (chainUserInfo.jobParentList != null && chainUserInfo.jobParentList.size() > 0) {
                    chainUserInfo.jobIds = new ArrayList<>();
                    for (int j = 0; j < chainUserInfo.jobParentList.size(); j++) {
                        JobParent jobParent = chainUserInfo.jobParentList.get(j);
                        chainUserInfo.jobIds.add(jobParent.id);
                    }
                }
                // 部门
                if (chainUserInfo.departmentList != null && chainUserInfo.departmentList.size() > 0) {
                    chainUserInfo.departmentIds = new ArrayList<>();
                    for (int j = 0; j < chainUserInfo.departmentList.size(); j++) {
                        Department department = chainUserInfo.departmentList.get(j);
                        chainUserInfo.departmentIds.add(department.id);
                    }
                }
            }
            // The request refers to the fragment's own list, so the id lists written above go with
            // it.
            request.chainUserInfos = chainUserInfos;
        }

        if (contacts.size() > 0) {
            request.contacts = contacts;
        }

        request.userState=userState;
        // 照片处理：先上传新增的，再一起提交（已存在的url直接带上）
        ArrayList<String> uploadList = new ArrayList<>();
        request.accountUserInfoPictures = new ArrayList<>();
        ArrayList<String> pictureNames = new ArrayList<>();

        // Slot i gets the picture name i+2, and anything from 5 up is sent as "5". Example: slots
        // 0, 2 and 5 become "2", "4" and "5". URLs go straight into the request; local paths queue
        // for upload, with their names in a parallel list.
        if (pictureList.size() > 0) {//描述照片
            for (int i = 0; i < pictureList.size(); i++) {
                String picPath = pictureList.get(i);
                if (!TextUtils.isEmpty(picPath) && !"str_item_add_pic".equals(picPath)) { // 过滤掉添加占位
                    int pos = i + 2; // 对应服务端的pictureName起始值（2,3,...）
                    if (!ImageUtils.isUrl(picPath)) { // 本地图片需先上传
                        uploadList.add(picPath);
                        if (pos >= 5) {
                            pictureNames.add("5");
                        } else {
                            pictureNames.add("" + pos);
                        }

                    } else {
                        // 已是远程URL，直接附带
                        AccountUserInfoPicture aup = new AccountUserInfoPicture();
                        if (pos >= 5) {
                            aup.pictureName = "5";
                        } else {
                            aup.pictureName = "" + pos;
                        }

                        aup.picture = pictureList.get(i);
                        request.accountUserInfoPictures.add(aup);
                    }
                }
            }
        }

        // Without local pictures the request goes out at once; otherwise it goes out only after
        // the upload succeeds.
        if (!CollectionUtils.isEmpty(uploadList)) {
            uploadPicturesThenSave(uploadList, request, pictureNames);
        } else {
            saveAccountUser(request);
        }
    }

    // 上传新增图片，然后提交请求
    private void uploadPicturesThenSave(ArrayList<String> uploadList, EditAccountUserRequest request, ArrayList<String> pictureNames) {
        // Uploads the local paths, then attaches each URL returned with the name stored at the
        // same index and submits the request.
        ImageUploader uploader = new ImageUploader(activity, uploadList, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(ArrayList<String> picUrlList) {
                boolean tem = CollectionUtils.isEmpty(picUrlList);
                // The request is sent only when the URL count matches the name count; otherwise an
                // upload error is shown and nothing is sent.
                if (!tem && pictureNames.size() == picUrlList.size()) {
                    for (int i = 0; i < picUrlList.size(); i++) {
                        AccountUserInfoPicture aup = new AccountUserInfoPicture();
                        aup.pictureName = pictureNames.get(i);
                        aup.picture = picUrlList.get(i);
                        request.accountUserInfoPictures.add(aup);
                    }
                    saveAccountUser(request);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.str_error_upload_picture), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                Toast.makeText(activity, activity.getResources().getString(R.string.str_error_upload_picture), Toast.LENGTH_SHORT).show();
            }
        });
        uploader.start();
    }

    /**
     * Sets the store of the row at position, or clears both its id and name when companyInfo is
     * null. position must be a valid index into chainUserInfos.
     */
    public void setChainCompany(CompanyListDetailInfo companyInfo,int position) {
        if(companyInfo!=null){
            chainUserInfos.get(position).companyId=companyInfo.companyId;
            chainUserInfos.get(position).companyName=companyInfo.companyName;
        }else{
            chainUserInfos.get(position).companyId="";
            chainUserInfos.get(position).companyName="";
        }
        if(chainAdapter!=null){
            chainAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Replaces the selection kept for save and for reopening the selector. The text updates only
     * when the result has nodes, so an empty result keeps the old text. result must be non-null.
     */
    public void setCompanyGroups(SelectCompanyGroupNodeResult result){
        companyGroupResult = result;
        if (result.nodeList!=null&&result.nodeList.size()>0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < result.nodeList.size(); i++) {
                TreeNode companyGroup = result.nodeList.get(i);
                if (i == 0) {
                    stringBuffer.append(companyGroup.getName());
                } else {
                    stringBuffer.append("," + companyGroup.getName());
                }
            }
            companyGroupText.setText(stringBuffer.toString());
        }
    }


    /**
     * A non-empty result replaces the row's departments. An empty one clears the list, the ids and
     * the names, so the row shows its prompt again.
     */
    public void setChainDepartments(SelectJobOrDepartmentListResult result,int position) {
        if (result.departmentList!=null&&result.departmentList.size()>0) {
            chainUserInfos.get(position).departmentList=result.departmentList;
        }else {
            if(chainUserInfos.get(position).departmentList!=null&&chainUserInfos.get(position).departmentList.size()>0){
                chainUserInfos.get(position).departmentList.clear();
            }
            if(chainUserInfos.get(position).departmentIds!=null&&chainUserInfos.get(position).departmentIds.size()>0){
                chainUserInfos.get(position).departmentIds.clear();
            }
            chainUserInfos.get(position).departmentNames="";
        }
        if(chainAdapter!=null){
            chainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rule for jobs: replace them, or clear the list, the ids and jobNames so the prompt
     * returns.
     */
    public void setChainJobs(SelectJobOrDepartmentListResult result,int position) {
        if (result.jobParentList!=null&&result.jobParentList.size()>0) {
            chainUserInfos.get(position).jobParentList=result.jobParentList;
        }else {
            if(chainUserInfos.get(position).jobParentList!=null&&chainUserInfos.get(position).jobParentList.size()>0){
                chainUserInfos.get(position).jobParentList.clear();
            }
            if(chainUserInfos.get(position).jobIds!=null&&chainUserInfos.get(position).jobIds.size()>0){
                chainUserInfos.get(position).jobIds.clear();
            }
            chainUserInfos.get(position).jobNames="";
        }
        if(chainAdapter!=null){
            chainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rule for roles. Clearing them makes the row show its prompt, and validateForm then
     * refuses to save.
     */
    public void setChainRoles(SelectRoleListResult result, int position) {
        if (result.roleDetailList!=null&&result.roleDetailList.size()>0) {
            chainUserInfos.get(position).roleDetailList=result.roleDetailList;
        }else {
            if(chainUserInfos.get(position).roleDetailList!=null&&chainUserInfos.get(position).roleDetailList.size()>0){
                chainUserInfos.get(position).roleDetailList.clear();
            }
            if(chainUserInfos.get(position).roleIds!=null&&chainUserInfos.get(position).roleIds.size()>0){
                chainUserInfos.get(position).roleIds.clear();
            }
            chainUserInfos.get(position).roleNames="";
        }
        if(chainAdapter!=null){
            chainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles clicks on the form controls wired in setListener. Each case updates a field or opens
     * a picker, popup or selection screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the gender code changes here; the radio buttons keep their own checked state.
            case R.id.rbtn_male: {
                gender = "0";
                break;
            }
            case R.id.rbtn_female: {
                gender = "1";
                break;
            }
            case R.id.ll_company_group: {
                ActivityNavigator.openSelectCompanyGroup(activity,companyGroupResult);
                break;
            }
            case R.id.ll_education: {
                showEducationPopup(educationText);
                break;
            }
            case R.id.ll_birthday: {
                showBirthDayPicker();
                break;
            }
            case R.id.ll_entry_date: {
                showEntryDatePicker();
                break;
            }
            case R.id.ll_add_contact: {
                addEmptyContact();
                break;
            }
            case R.id.fl_avatar: {
                // 修改头像
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The avatar uses the same permission path as the picture slots, but with
                    // avatarCallback, isSendPic true and request code 1245 instead of 1246.
                    pickPhoto(avatarCallback, true);
                } else {
                    photoPicker = new ImagePickHelper(activity, 1245, avatarCallback, true);
                    photoPicker.pickImage();
                }
                break;
            }
            case R.id.ll_admin_b: {
                addEmptyChainUser();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check prevents unregistering an instance that EventBus has not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. A "vip_feature_bought_success" action requests the quota again,
     * which rebuilds the picture adapter with the new freeNum.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage messageEvent) {
        if ("vip_feature_bought_success".equals(messageEvent.getAction())) {
            loadPictureUploadTypes();
        }
    }

}
