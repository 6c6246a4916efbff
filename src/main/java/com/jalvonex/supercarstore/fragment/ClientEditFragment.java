/*
 * Builds and submits the form for adding a new client or editing an existing one, covering level,
 * partner, credentials, birthday, extra contacts and typed pictures. initView binds views and
 * listeners, then init reads intent extras. For an existing client it loads the detail, and
 * fillClientInfo then fills the form and loads the picture-upload settings; for a new client it
 * loads those settings directly. Input and selections collect in fields until save checks them in
 * a fixed order, uploads any local pictures, and sends an edit request when a client id is known
 * or an add request otherwise. Task callbacks, picker dialogs and an EventBus subscription all
 * update the same shared fields.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientEditRequest;
import com.jalvonex.supercarstore.model.ClientOtherCard;
import com.jalvonex.supercarstore.model.Contact;
import com.jalvonex.supercarstore.model.Distributor;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.Promoter;
import com.jalvonex.supercarstore.model.QueryClientDetailRequest;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.ShareHolder;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import adapter2.PictureUploadAdapter;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import app.task2.ClientAddTask;
import app.task2.ClientLevelListTask;
import app.task2.EditClientTask;
import app.task2.ImageUploader;
import app.task2.PictureUploadInfoTask;
import app.task2.QueryClientDetailTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;
import app.util3.FileUtils;
import app.util3.FormatValidator;
import app.util3.ListUtils;
import app.util3.TextFormatUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 添加、编辑客户
 */
public class ClientEditFragment extends BaseProgressFragment implements OnClickListener {
    public static final String TAG = ClientEditFragment.class.getSimpleName();
    private Activity activity;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText remarkEdit;
    private EditText firmEdit;
    private EditText idCardEdit;
    private EditText credentialNumberEdit;
    private EditText addressEdit;
    private RadioButton phoneTypeRadio;
    private RadioButton telTypeRadio;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private RadioGroup clientTypeGroup;
    private ImageView clearPartnerIcon;
    private LinearLayout levelLayout;
    private LinearLayout partnerLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout addContactLayout;
    private TextView levelText;
    private TextView partnerTypeText;
    private TextView partnerNameText;
    private TextView credentialTypeText;
    private TextView birthdayText;
    private RecyclerView picRecycler;
    private TextView picCountText;
    /**
     * Pictures the loaded client already has. fillClientInfo swaps in the client's own list, and
     * appendPicBean removes entries from it as it places them into typed slots.
     */
    private ArrayList<PicBean> pictureList = new ArrayList<>();
    private PictureUploadAdapter picAdapter;
    /**
     * Options for the level picker. After a successful load the list starts with a placeholder
     * whose value "-6" means no level. It stays empty if the load fails or returns nothing, and
     * then the level row shows a toast instead of the picker.
     */
    private ArrayList<State> clientLevels = new ArrayList<>();
    private StateSelectDialog levelDialog;
    private StateSelectDialog cardTypeDialog;
    /**
     * Selected level, or null when none or the placeholder was chosen; save copies its value into
     * the request only when it is non-null.
     */
    private State clientLevel;
    /**
     * Selected type of the other credential. save requires this and the credential number to be
     * both set or both empty.
     */
    private State credentialType;
    /**
     * Partner picked during this session through setShareHolder, setDistributor or setPromoter.
     * The clear icon resets these three, and save uses them only when none of the loaded partner
     * fields below is set.
     */
    private ShareHolder selectedHolder;
    private Distributor selectedDistributor2;
    private Promoter selectedPromoter2;
    /**
     * Working copy of otherContacts used by validateContacts. submitContacts receives fresh
     * Contact copies of the non-blank rows and is the list save sends.
     */
    private List<Contact> selectedContacts = new ArrayList<>();
    private List<Contact> submitContacts = new ArrayList<>();
    private CarInfoDetailResult carInfoResult;
    /**
     * Client passed in the intent; its id is used only when carInfoResult carries no client.
     */
    private Client client;
    /**
     * Backing list of the contact ListView. Row text watchers and radio clicks write straight into
     * these objects, so edited contact values live only here until save.
     */
    private List<Contact> otherContacts = new ArrayList<>();
    private ViewHolderAdapter<Contact> contactAdapter;
    /**
     * Read from the intent and echoed back in the refresh event posted after a successful save.
     */
    private boolean isMemberAdd;
    /**
     * Partner the server already has for this client, set by fillClientInfo. When any of these
     * three is set, the partner row is locked and save sends it ahead of any session pick.
     */
    private ShareHolder selectedPartnerHolder;
    private Distributor selectedDistributor;
    private Promoter selectedPromoter;
    private MyListView contactList;
    private TextView unusedText;
    /**
     * Firm value as loaded from the server, recorded by fillClientInfo.
     */
    private String originalFirm;

    /**
     * Binds every view field from the inflated layout. It must run before setListener and init,
     * which dereference these fields.
     */
    private void findViews(View view) {
        contactList = (MyListView) view.findViewById(R.id.lv_contact);
        maleRadio = (RadioButton) view.findViewById(R.id.rb_male);
        phoneTypeRadio = (RadioButton) view.findViewById(R.id.rb_phone);
        femaleRadio = (RadioButton) view.findViewById(R.id.rb_female);
        telTypeRadio = (RadioButton) view.findViewById(R.id.rb_tel);
        nameEdit = (EditText) view.findViewById(R.id.et_username);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        unusedText = (TextView) view.findViewById(R.id.tv_unuse);
        levelText = (TextView) view.findViewById(R.id.tv_level);
        partnerTypeText = (TextView) view.findViewById(R.id.tv_partner_type);
        partnerNameText = (TextView) view.findViewById(R.id.tv_partner_name);
        birthdayLayout = (LinearLayout) view.findViewById(R.id.ll_birthday);
        birthdayText = (TextView) view.findViewById(R.id.tv_birthday);
        firmEdit = (EditText) view.findViewById(R.id.et_firm);
        remarkEdit = (EditText) view.findViewById(R.id.et_remark);
        levelLayout = (LinearLayout) view.findViewById(R.id.ll_level);
        partnerLayout = (LinearLayout) view.findViewById(R.id.ll_partner_choice);
        clearPartnerIcon = (ImageView) view.findViewById(R.id.iv_cancel);
        addContactLayout = (LinearLayout) view.findViewById(R.id.ll_add_project);
        picRecycler = (RecyclerView) view.findViewById(R.id.recycler_pic_upload);
        picCountText = (TextView) view.findViewById(R.id.tv_picture_count_hint);
        credentialTypeText = (TextView) view.findViewById(R.id.tv_card_type);
        idCardEdit = (EditText) view.findViewById(R.id.et_id_number);
        credentialNumberEdit = (EditText) view.findViewById(R.id.et_other_card);
        addressEdit = (EditText) view.findViewById(R.id.et_address);
        clientTypeGroup = (RadioGroup) view.findViewById(R.id.rg_client_type);
    }

    /**
     * Order matters here. Intent extras are read before deciding what to load. The search text is
     * filled in before the detail request, so for an existing client the server data, which
     * arrives later, can overwrite it. The EventBus registration is paired with the unregister
     * call in onDestroy.
     */
    private void init() {
        EventBus.getDefault().register(this);
        loadClientLevels();
        carInfoResult = (CarInfoDetailResult) activity.getIntent().getSerializableExtra("CarInfoDetailResult");
        client = (Client) activity.getIntent().getSerializableExtra("Client");
        String searchContent = activity.getIntent().getStringExtra("searchContent");
        isMemberAdd = activity.getIntent().getBooleanExtra("isMemberAdd", false);
        fillSearchContent(searchContent);
        // A client inside carInfoResult wins over the plain Client extra. With neither, the form
        // is for a new client and only the picture settings are fetched. For an existing client,
        // fillClientInfo starts that fetch after the detail arrives.
        if (carInfoResult != null && carInfoResult.client != null) {
            loadClientDetail(carInfoResult.client.clientId);
        } else if (client != null) {
            loadClientDetail(client.clientId);
        } else {
            loadPictureUploadType(false);
        }
    }

    /**
     * Fetches level options asynchronously. Until the callback runs, clientLevels is empty, so
     * tapping the level row before then shows the no-level toast.
     */
    private void loadClientLevels() {
        ClientLevelListTask task = new ClientLevelListTask(activity, new TaskListener<ResponseResult<ArrayList<State>>>() {

            @Override
            public void onProgressUpdate(String... message) {
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(
                    ResponseResult<ArrayList<State>> result) {
                // Only a non-empty successful list replaces clientLevels; a failure or empty
                // result leaves the previous list untouched. Example: the server returns [A, B]
                // and the list becomes [placeholder "-6", A, B].
                if (result != null && result.success && result.resultObject != null && result.resultObject.size() > 0) {
                    clientLevels = result.resultObject;
                    // placeholder entry at the top of the level list
                    State clientLevel = new State();
                    clientLevel.value = "-6";
                    clientLevel.desc = "选择客户级别";
                    clientLevels.add(0, clientLevel);
                }
            }
        });
        task.execute();
    }

    /**
     * The four gender and phone-type radio buttons are routed to onClick, which has no case for
     * their ids. save reads their checked state directly instead.
     */
    private void setListener() {
        maleRadio.setOnClickListener(this);
        phoneTypeRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
        telTypeRadio.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        partnerLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        addContactLayout.setOnClickListener(this);
        clearPartnerIcon.setOnClickListener(this);
        credentialTypeText.setOnClickListener(this);
        clientTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching phone type replaces the field's input filters: the mobile option caps
                // input at 11 characters, the mobile-or-landline option at 12. save then checks
                // the text with the validator for the selected type.
                switch (checkedId) {
                    case R.id.rb_phone:
                        phoneEdit.setHint("请输入手机号码");
                        InputFilter[] inputFilters = {new InputFilter.LengthFilter(11)};
                        phoneEdit.setFilters(inputFilters);
                        break;

                    case R.id.rb_tel:
                        phoneEdit.setHint("请输入手机号或固话号码");
                        inputFilters = new InputFilter[]{new InputFilter.LengthFilter(12)};
                        phoneEdit.setFilters(inputFilters);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * A partner loaded from the server hides the clear icon so the partner cannot be removed.
     * Otherwise the icon shows as a cancel icon when a session pick exists, and as the add icon
     * when nothing is picked.
     */
    private void refreshPartnerIcon() {
        if (selectedPartnerHolder != null || selectedDistributor != null || selectedPromoter != null) {
            clearPartnerIcon.setVisibility(View.GONE);
        } else {
            clearPartnerIcon.setVisibility(View.VISIBLE);
            if (selectedHolder != null || selectedDistributor2 != null || selectedPromoter2 != null) {
                clearPartnerIcon.setImageResource(R.drawable.cancel2);
            } else {
                clearPartnerIcon.setImageResource(R.drawable.common_jiayuanjiao_icon);
            }
        }
    }


    /**
     * Appends a blank contact row with gender "0". The adapter is created here on first use
     * because a new client never goes through fillClientInfo, the other place that builds it.
     * validateContacts drops blank rows unless the blank row is the only one.
     */
    private void addContact() {
        Contact contact = new Contact();
        contact.contactName = "";
        contact.contactPhone = "";
        contact.relationship = "";
        contact.gender = "0";
        otherContacts.add(contact);
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        } else {
            refreshContactAdapter();
        }
    }

    /**
     * Checks stop at the first failure with a toast, in this order: name, phone present, phone
     * format by type, ID card format when given, credential type and number pairing, then
     * contacts. validateContacts also fills submitContacts, so it must run before
     * request.otherContacts is assigned.
     */
    public void save() {
        String clientName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(clientName)) {
            Toast.makeText(activity, "请输入客户姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String clientPhone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(clientPhone)) {
            if (phoneTypeRadio.isChecked()) {
                Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "请输入联系方式", Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            // The checked phone-type radio picks the validator: mobile only, or mobile-or-landline
            // when the landline option is checked.
            if (phoneTypeRadio.isChecked()) {
                if (!FormatValidator.isMobilePhone(clientPhone)) {
                    showToast(R.string.string_phone_format);
                    return;
                }
            } else {
                if (!FormatValidator.isPhoneOrLandline(clientPhone)) {
                    showToast(R.string.string_phone_and_tel_format);
                    return;
                }
            }
        }
        String idCardNumber = idCardEdit.getText().toString();
        if (!TextUtils.isEmpty(idCardNumber)) {
            if (!FormatValidator.isIdCard(idCardNumber)) {
                Toast.makeText(activity, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // These two checks make credential type and number all-or-nothing: a number without a type
        // is rejected, and so is a type without a number.
        String credentialNumber = credentialNumberEdit.getText().toString();
        if (!TextUtils.isEmpty(credentialNumber)) {
            if (credentialType == null) {
                Toast.makeText(activity, "请选择其他证件的类型", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (TextUtils.isEmpty(credentialNumber)) {
            if (credentialType != null) {
                Toast.makeText(activity, "请填写其他证件号", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!validateContacts()) {
            return;
        }
        String birthday = birthdayText.getText().toString();
        String firm = firmEdit.getText().toString();
        String remark = remarkEdit.getText().toString();
        String address = addressEdit.getText().toString();
        ClientEditRequest request = new ClientEditRequest();
        // Takes clientId from the same sources, in the same order, as init. When it stays null,
        // submitClient sends an add request instead of an edit.
        if (carInfoResult != null && carInfoResult.client != null) {
            request.clientId = carInfoResult.client.clientId;
        } else if (client != null) {
            request.clientId = client.clientId;
        }
        request.clientName = clientName;
        if (clientLevel != null) {
            request.clientLevel = clientLevel.getValue();
        }
        request.clientPhone = clientPhone;
        if (firm != null && !firm.equals(originalFirm)) {
        }
        request.firm = firm;
        // Gender and phone type are sent as "0"/"1" strings: female and landline map to "1",
        // anything else to "0".
        if (femaleRadio.isChecked()) {
            request.gender = "1";
        } else {
            request.gender = "0";
        }
        if (telTypeRadio.isChecked()) {
            request.type = "1";
        } else {
            request.type = "0";
        }
        if (clientLevel != null) {
            request.clientLevel = clientLevel.getValue();
        }
        // Only one partner reference is sent, chosen in this order: loaded shareholder, loaded
        // distributor, loaded promoter, then the session picks in the same order. Shareholders and
        // distributors fill partnerId; promoters fill promoterId.
        if (selectedPartnerHolder != null) {
            request.partnerId = selectedPartnerHolder.partnerId;
        } else if (selectedDistributor != null) {
            request.partnerId = selectedDistributor.partnerId;
        } else if (selectedPromoter != null) {
            request.promoterId = selectedPromoter.promoterId;
        } else if (selectedHolder != null) {
            request.partnerId = selectedHolder.partnerId;
        } else if (selectedDistributor2 != null) {
            request.partnerId = selectedDistributor2.partnerId;
        } else if (selectedPromoter2 != null) {
            request.promoterId = selectedPromoter2.promoterId;
        }
        request.birthday = birthday;
        request.clientRemark = remark;
        request.otherContacts = submitContacts;
        request.identityCard = idCardNumber;
        request.address = address;
        // The credential pair is sent only when both parts are present; the earlier checks have
        // already rejected a half-filled pair.
        if (credentialType != null && !TextUtils.isEmpty(credentialNumber)) {
            request.credentialType = credentialType.value;
            request.credentialNumber = credentialNumber;
        }
        // Nothing is submitted while picAdapter is null, that is, before the picture-upload
        // settings have loaded. With no local pictures pending, the already uploaded beans go
        // straight into the request; otherwise uploadPictures uploads first and submits from its
        // callback.
        if (picAdapter != null) {
            ArrayList<String> picPathList = picAdapter.getUnuploadedPaths();
            if (ListUtils.isEmpty(picPathList)) {
                request.pictureList = picAdapter.getUploadedBeans();
                submitClient(request);
            } else {
                uploadPictures(request, picPathList);
            }
        }
    }

    /**
     * Moves the first existing picture of the given type from pictureList into picBeanList, or
     * adds an empty slot of that type when there is none. It returns right after the removal, so
     * the loop does not iterate over the changed list. Example: pictureList holds types 3 and 7.
     * Calling with 2 adds an empty type-2 slot; calling with 3 moves the type-3 picture and leaves
     * only type 7.
     */
    private void appendPicBean(int pictureUploadType, List<Object> picBeanList) {
        for (PicBean picBean : pictureList) {
            if (picBean.type == pictureUploadType) {
                pictureList.remove(picBean);
                picBeanList.add(picBean);
                return;
            }
        }
        PicBean picBean = new PicBean();
        picBean.type = pictureUploadType;
        picBeanList.add(picBean);
    }

    /**
     * Public hooks that record a partner chosen elsewhere and show its type label and name. Each
     * sets only its own session field and then refreshes the clear icon; if several are set,
     * save's priority order decides which one is sent.
     */
    public void setDistributor(Distributor distributor) {
        selectedDistributor2 = distributor;
        partnerTypeText.setText("渠道客户");
        partnerNameText.setText(distributor.partnerName);
        refreshPartnerIcon();
    }

    /**
     * Same pattern as setDistributor, but for a promoter, whose id goes into promoterId.
     */
    public void setPromoter(Promoter promoter) {
        selectedPromoter2 = promoter;
        partnerTypeText.setText("外部推广员");
        partnerNameText.setText(promoter.promoterName);
        refreshPartnerIcon();
    }

    /**
     * Same pattern as setDistributor, for a shareholder, whose id goes into partnerId.
     */
    public void setShareHolder(ShareHolder shareHolder) {
        selectedHolder = shareHolder;
        partnerTypeText.setText("分红股东");
        partnerNameText.setText(shareHolder.partnerName);
        refreshPartnerIcon();
    }

    /**
     * Choosing the "-6" placeholder, or nothing, clears the level and its label; any other option
     * becomes clientLevel. The dialog is kept in a field so the listener can dismiss it.
     */
    public void showClientLevelPicker() {
        levelDialog = new StateSelectDialog(activity, clientLevels, new StateSelectListener() {
            @Override
            public void onStateSelected(State state) {
                if (state != null && !"-6".equals(state.getValue())) {
                    clientLevel = state;
                    levelText.setText(state.desc);
                } else {
                    clientLevel = null;
                    levelText.setText("");
                }
                levelDialog.dismiss();
            }
        });
        levelDialog.setTitle("请选择客户级别");
        levelDialog.show();
    }

    /**
     * An option with value "-99" is treated like no selection. It clears credentialType and
     * restores the default label, so save sees no type.
     */
    public void showCardTypePicker() {
        cardTypeDialog = new StateSelectDialog(activity, ClientOtherCard.getCardTypeList(), new StateSelectListener() {
            @Override
            public void onStateSelected(State state) {
                if (state != null && !"-99".equals(state.getValue())) {
                    credentialType = state;
                    credentialTypeText.setText(state.desc);
                } else {
                    credentialType = null;
                    credentialTypeText.setText("证件类型");
                }
                cardTypeDialog.dismiss();
            }
        });
        cardTypeDialog.setTitle("请选择证件类型");
        cardTypeDialog.show();
    }

    /**
     * Resets only the session picks and their labels. A partner loaded from the server is not
     * touched here, and its row hides the clear icon anyway.
     */
    private void clearPartnerSelection() {
        if (selectedHolder != null) {
            selectedHolder = null;
        }
        if (selectedDistributor2 != null) {
            selectedDistributor2 = null;
        }
        if (selectedPromoter2 != null) {
            selectedPromoter2 = null;
        }
        partnerNameText.setText("");
        partnerTypeText.setText("");
        clearPartnerIcon.setImageResource(R.drawable.common_jiayuanjiao_icon);
    }

    /**
     * Entry point from the base fragment. activity must be captured first because every later step
     * uses it for intents, toasts and tasks.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Layout inflated by the base fragment before initView runs.
     */
    @Override
    protected int getContentView() {
        return R.layout.fragment_client_edit;
    }

    /**
     * Prefills from a search string, with the cursor at the end. Text made only of digits goes to
     * the phone field, anything else to the name field. Example: "13800" fills the phone, "Li"
     * fills the name; empty or null does nothing.
     */
    private void fillSearchContent(String searchContent) {
        if (!TextUtils.isEmpty(searchContent)) {
            if (TextFormatUtils.isDigitsOnly(searchContent)) {
                phoneEdit.setText(searchContent);
                phoneEdit.setSelection(searchContent.length());
            } else {
                nameEdit.setText(searchContent);
                nameEdit.setSelection(searchContent.length());
            }
        }
    }

    /**
     * Hands every activity result to picAdapter without checking the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        picAdapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds one contact row and keeps edits flowing back into otherContacts. Each EditText's plain
     * tag holds the row's current position and is refreshed on every bind. A keyed tag marks that
     * a watcher is already attached, so a reused row view gets one watcher that writes to whatever
     * position it now shows.
     */
    private void bindContactRow(ViewHolder holder, Contact item, int position) {
        final EditText nameEdit = (EditText) holder.findView(R.id.et_contact_name);
        final RadioButton maleRadio = (RadioButton) holder.findView(R.id.rb_male);
        final RadioButton femaleRadio = (RadioButton) holder.findView(R.id.rb_female);
        final EditText phoneEdit = (EditText) holder.findView(R.id.et_contact_phone);
        final EditText relationshipEdit = (EditText) holder.findView(R.id.et_relationship);
        ImageView cancelIcon = (ImageView) holder.findView(R.id.iv_delete);
        nameEdit.setTag(position);
        phoneEdit.setTag(position);
        relationshipEdit.setTag(position);
        // Gender "1" shows as female; anything else, including null, shows as male.
        if ("1".equals(item.gender)) {
            maleRadio.setChecked(false);
            femaleRadio.setChecked(true);
        } else {
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
        }
        // setText fires the watchers attached on earlier binds. The position tags are set first so
        // those writes land on this row's item.
        nameEdit.setText(item.contactName);
        phoneEdit.setText(item.contactPhone);
        relationshipEdit.setText(item.relationship);
        // The delete and gender listeners capture the position at bind time and are replaced on
        // every bind. notifyDataSetChanged rebinds all rows, so positions after a removal are
        // refreshed.
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                otherContacts.remove(position);
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });
        // The keyed tag serves as an already-attached marker; without it, each rebind would stack
        // another watcher on the same view.
        if (nameEdit.getTag(R.id.et_contact_name) == null) {
        nameEdit.setTag(R.id.et_contact_name, Boolean.TRUE);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Reads the tag at edit time rather than the bind-time position, because the
                    // view may have been rebound to another row since the watcher was added.
                    int position = (int) nameEdit.getTag();
                    otherContacts.get(position).contactName = s.toString();
                }
            }
        });
        }
        if (phoneEdit.getTag(R.id.et_contact_phone) == null) {
        phoneEdit.setTag(R.id.et_contact_phone, Boolean.TRUE);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int position = (int) phoneEdit.getTag();
                    otherContacts.get(position).contactPhone = s.toString();
                }
            }
        });
        }
        if (relationshipEdit.getTag(R.id.et_relationship) == null) {
        relationshipEdit.setTag(R.id.et_relationship, Boolean.TRUE);
        relationshipEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int position = (int) relationshipEdit.getTag();
                    otherContacts.get(position).relationship = s.toString();
                }
            }
        });
        }
        // A gender click writes "0" or "1" into the item and rebinds, so both radios show the new
        // value.
        maleRadio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                otherContacts.get(position).gender = "0";
                contactAdapter.notifyDataSetChanged();
            }
        });
        femaleRadio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                otherContacts.get(position).gender = "1";
                contactAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the main thread. After a VIP feature purchase it fetches the picture-upload settings
     * again and only updates the existing adapter's limits, rather than rebuilding the grid and
     * its picture list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage message) {
        if ("vip_feature_bought_success".equals(message.getAction())) {
            loadPictureUploadType(true);
        }
    }

    /**
     * Four empty slots for types 2, 3, 6 and 10, in the same order loadPictureTypeSuccess uses
     * when the client has pictures.
     */
    private List<PicBean> defaultPicBeans() {
        List<PicBean> picBeanList = new ArrayList<>();
        PicBean picBean1 = new PicBean();
        picBean1.type = 2;
        picBeanList.add(picBean1);
        PicBean picBean2 = new PicBean();
        picBean2.type = 3;
        picBeanList.add(picBean2);
        PicBean picBean3 = new PicBean();
        picBean3.type = 6;
        picBeanList.add(picBean3);
        PicBean picBean4 = new PicBean();
        picBean4.type = 10;
        picBeanList.add(picBean4);
        return picBeanList;
    }

    /**
     * Creates a new adapter over otherContacts and attaches it. This, and addContact's notify
     * path, rely on otherContacts staying the same list object.
     */
    private void refreshContactAdapter() {
        contactAdapter = new ViewHolderAdapter<Contact>(activity, otherContacts, R.layout.list_item_contact_edit) {
            @Override
            public void convert(ViewHolder holder, Contact item, int position) {
                bindContactRow(holder, item, position);
            }
        };
        contactList.setAdapter(contactAdapter);
    }

    /**
     * Opens a picker that starts at today. The picked string is parsed with a minute-precision
     * parser and shown as a slash-separated date, which save sends as the birthday text unchanged.
     */
    private void showBirthdayPicker() {
        final String currentDate = DateUtils.todayDash();
        final DatePickerDialog picker = new DatePickerDialog(activity, currentDate);
        picker.setCyclic(true);
        picker.setCancelable(true);
        picker.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedTime) {
                Date date = DateUtils.parseDateMinute(selectedTime);
                birthdayText.setText(DateUtils.formatSlashDate(date));
                picker.dismiss();
            }

            @Override
            public void onCancel() {
                picker.dismiss();
            }
        });
        picker.show();
    }

    /**
     * Copies a loaded client into the form and fields. pictureList is replaced before
     * loadPictureUploadType starts, because that task's result builds the grid from pictureList.
     */
    private void fillClientInfo(Client client) {
        if (client == null) {
            return;
        }
        pictureList = client.pictureList;
        loadPictureUploadType(false);
        if (!TextUtils.isEmpty(client.clientName)) {
            nameEdit.setText(client.clientName);
            nameEdit.setSelection(client.clientName.length());
        }
        phoneEdit.setText(client.clientPhone);
        // The loaded level option becomes clientLevel, so save sends it again unless the user
        // picks another.
        if (client.clientLevelOption != null) {
            clientLevel = client.clientLevelOption;
            levelText.setText(client.clientLevelOption.getDesc());
        }


        if (client.promoter != null) {
            partnerNameText.setText(client.promoter.promoterName);
        }
        birthdayText.setText(client.birthday);
        // originalFirm records the server's firm value alongside the field text.
        firmEdit.setText(originalFirm = client.firm);
        addressEdit.setText(client.address);
        // The credential is restored only when both number and type exist, which keeps the
        // all-or-nothing rule that save enforces.
        if (!TextUtils.isEmpty(client.credentialNumber) && client.credentialTypeOption != null) {
            credentialNumberEdit.setText(client.credentialNumber);
            credentialTypeText.setText(client.credentialTypeOption.desc);
            credentialType = client.credentialTypeOption;
        }
        idCardEdit.setText(client.identityCard);
        if (client.genderOption != null && "1".equals(client.genderOption.getValue())) {
            maleRadio.setChecked(false);
            femaleRadio.setChecked(true);
        } else {
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
        }
        // Phone type "0" checks the mobile radio and any other value the landline radio, and the
        // group's change listener then adjusts the hint and length limit. With no typeOption, the
        // radios keep their layout defaults.
        if (client.typeOption != null) {
            if ("0".equals(client.typeOption.getValue())) {
                phoneTypeRadio.setChecked(true);
                telTypeRadio.setChecked(false);
            } else {
                phoneTypeRadio.setChecked(false);
                telTypeRadio.setChecked(true);
            }
        }
        // Partner type "0" is stored as a ShareHolder, "1" as a Distributor and "2" as the
        // client's Promoter. Any partner type locks the row: the clear icon is hidden, the click
        // listener is removed and the background turns gray, so the loaded partner cannot be
        // changed or cleared here.
        if (client.partnerTypeOption != null) {
            String partnerType = client.partnerTypeOption.getValue();
            partnerTypeText.setText(client.partnerTypeOption.getDesc());
            if ("0".equals(partnerType)) {
                if (client.partner != null) {
                    selectedPartnerHolder = new ShareHolder();
                    selectedPartnerHolder.partnerId = client.partner.partnerId;
                    partnerNameText.setText(client.partner.partnerName);
                }
            } else if ("1".equals(partnerType)) {
                if (client.partner != null) {
                    selectedDistributor = new Distributor();
                    selectedDistributor.partnerId = client.partner.partnerId;
                    partnerNameText.setText(client.partner.partnerName);
                }
            } else if ("2".equals(partnerType)) {
                if (client.promoter != null) {
                    selectedPromoter = client.promoter;
                    partnerNameText.setText(client.promoter.promoterName);
                }
            }
            clearPartnerIcon.setVisibility(View.GONE);
            partnerLayout.setOnClickListener(null);
            partnerLayout.setBackgroundResource(R.drawable.gray_bg_shape_corner);
        } else {
            clearPartnerIcon.setVisibility(View.VISIBLE);
            partnerLayout.setBackgroundResource(R.drawable.white_bg_shape_corner);
        }


        // Contacts are appended rather than replacing the list. Each genderOption value is copied
        // into gender, the field that row binding and validateContacts read.
        if (client.otherContacts != null) {
            for (int i = 0; i < client.otherContacts.size(); i++) {
                Contact contact = client.otherContacts.get(i);
                if (contact.genderOption != null) {
                    contact.gender = contact.genderOption.getValue();
                }
                otherContacts.add(contact);
            }
        }
        refreshContactAdapter();
        remarkEdit.setText(client.clientRemark);
    }

    /**
     * On success it fills the form; if resultObject is null, fillClientInfo returns at once. On
     * failure it shows the server message, or the generic failure string when there is none.
     */
    private void loadClientDetail(String clientId) {
        QueryClientDetailTask task = new QueryClientDetailTask(activity, new TaskListener<ResponseResult<Client>>() {
            @Override
            public void onProgressUpdate(String... message) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<Client> responseResult) {
                String message = activity.getString(R.string.failure);
                if (responseResult != null && responseResult.success) {
                    fillClientInfo(responseResult.resultObject);
                } else {
                    if (responseResult != null && !TextUtils.isEmpty(responseResult.msg)) {
                        message = responseResult.msg;
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        QueryClientDetailRequest request = new QueryClientDetailRequest();
        request.clientId = clientId;
        task.setRequest(request);
        task.execute();
    }

    /**
     * Fetches picture-upload limits behind a progress dialog. With onlyAdapter true it only pushes
     * the new limits into an existing adapter; with false it builds the grid through
     * loadPictureTypeSuccess. A null or unsuccessful response opens a dialog that retries with the
     * same flag. A successful response with no result object does nothing further.
     */
    private void loadPictureUploadType(final boolean onlyAdapter) {
        PictureUploadInfoTask pictureUploadInfoTask = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onProgressUpdate(String... message) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> responseResult) {
                dismissProgressDialog();
                activity.getString(R.string.failure);
                boolean isLoadSuccess = false;
                if (responseResult != null && responseResult.success) {
                    isLoadSuccess = true;
                    if (responseResult.resultObject != null) {
                        if (onlyAdapter) {
                            if (picAdapter != null) {
                                picAdapter.updateUploadType(responseResult.resultObject);
                            }
                        } else {
                            loadPictureTypeSuccess(responseResult.resultObject);
                        }
                    }
                }
                if (!isLoadSuccess) {
                    showReloadDialog(onlyAdapter);
                }
            }
        });
        QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
        request.pictureUploadType = 0;
        pictureUploadInfoTask.setRequest(request);
        pictureUploadInfoTask.execute();
    }

    /**
     * Builds the grid's item list. With existing pictures, four typed slots come first, filled or
     * empty, followed by any remaining pictures; otherwise the list holds just the four empty
     * slots.
     */
    private void loadPictureTypeSuccess(PictureUploadTypeResult resultObject) {
        List<Object> picBeanList = new ArrayList<>();
        if (!ListUtils.isEmpty(pictureList)) {
            appendPicBean(2, picBeanList);
            appendPicBean(3, picBeanList);
            appendPicBean(6, picBeanList);
            appendPicBean(10, picBeanList);
            picBeanList.addAll(pictureList);
        } else {
            picBeanList.addAll(defaultPicBeans());
        }
        // Example: freeNum 3 and payNum 6 give maxCount 9 when the VIP feature is present and
        // unexpired, and 3 otherwise.
        int maxCount;
        boolean hasPower = resultObject.hasVipFeature;
        if (hasPower && resultObject.unExpired) {
            maxCount = resultObject.freeNum + resultObject.payNum;
        } else {
            maxCount = resultObject.freeNum;
        }
        // The non-VIP hint shows the full free-plus-paid count when the feature is absent (unless
        // vipFeature is -2) or when it has expired. Otherwise the VIP hint shows maxCount.
        if ((!hasPower) && resultObject.vipFeature != -2) {
            picCountText.setText(getResources().getString(R.string.picture_count_hint_without_vip, resultObject.freeNum + resultObject.payNum));
        } else if (hasPower && !resultObject.unExpired) {
            picCountText.setText(getResources().getString(R.string.picture_count_hint_without_vip, resultObject.freeNum + resultObject.payNum));
        } else {
            picCountText.setText(getResources().getString(R.string.picture_count_hint_with_vip, maxCount));
        }
        // Four-column grid; the same layout manager is passed to the adapter and to the
        // RecyclerView.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        picAdapter = new PictureUploadAdapter(picBeanList, activity, resultObject, layoutManager, 0);
        // The marker string adds an add-picture cell when the adapter's picture count is below
        // freeNum + payNum, or when the list is empty. Because the list holds both PicBean objects
        // and this string, it is typed as a list of Object.
        if (picAdapter.getPictureCount() < resultObject.freeNum + resultObject.payNum || picBeanList.size() == 0) {
            picBeanList.add("str_item_add_pic");
        }
        picRecycler.setLayoutManager(layoutManager);
        picRecycler.setAdapter(picAdapter);
    }

    /**
     * A non-null clientId sends an edit, otherwise an add; both paths handle the result the same
     * way.
     */
    private void submitClient(ClientEditRequest request) {
        if (request.clientId != null) {
            EditClientTask task = new EditClientTask(activity, new TaskListener<ResponseResult<Client>>() {
                @Override
                public void onProgressUpdate(String... message) {
                }

                @Override
                public void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                public void onPostExecute(ResponseResult<Client> responseResult) {
                    dismissProgressDialog();
                    String message = activity.getString(R.string.failure);
                    boolean isSuccess = false;
                    if (responseResult != null) {
                        isSuccess = responseResult.success;
                        message = responseResult.msg;
                    }
                    // On success, a refresh event carrying the saved client and isMemberAdd is
                    // posted, then the screen closes and the temporary picture directory is
                    // emptied. On failure the server message is shown in a toast and the form
                    // stays open for another try.
                    if (isSuccess) {
                        if (responseResult.resultObject != null) {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setAction("refresh_client_info_action");
                            eventMessage.putObject("Client", responseResult.resultObject);
                            eventMessage.putObject("isMemberAdd", isMemberAdd);
                            EventBus.getDefault().post(eventMessage);
                        }
                        activity.finish();
                        FileUtils.clearDirectory(FileUtils.picTempDir);
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.setRequest(request);
            task.execute();
        } else {
            ClientAddTask task = new ClientAddTask(activity, new TaskListener<ResponseResult<Client>>() {
                @Override
                public void onProgressUpdate(String... message) {
                }

                @Override
                public void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                public void onPostExecute(ResponseResult<Client> responseResult) {
                    dismissProgressDialog();
                    String message = activity.getString(R.string.failure);
                    boolean isSuccess = false;
                    if (responseResult != null) {
                        isSuccess = responseResult.success;
                        message = responseResult.msg;
                    }
                    if (isSuccess) {
                        if (responseResult.resultObject != null) {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setAction("refresh_client_info_action");
                            eventMessage.putObject("Client", responseResult.resultObject);
                            eventMessage.putObject("isMemberAdd", isMemberAdd);
                            EventBus.getDefault().post(eventMessage);
                        }
                        activity.finish();
                        FileUtils.clearDirectory(FileUtils.picTempDir);
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.setRequest(request);
            task.execute();
        }
    }

    /**
     * Confirm repeats the same load with the same flag. Cancelling a load with onlyAdapter false
     * leaves picAdapter null, so save submits nothing until a later load succeeds.
     */
    private void showReloadDialog(final boolean onlyAdapter) {
        MessageDialog messageDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                loadPictureUploadType(onlyAdapter);
            }

            @Override
            public void onCancelClick() {
            }
        });
        messageDialog.setTitleText("提示");
        messageDialog.setMessage(activity.getResources().getString(R.string.reload_picture_upload_type_hint));
        messageDialog.setConfirmText("重新加载");
        messageDialog.setCancelText("取消");
        messageDialog.show();
    }

    /**
     * Works on a copy of otherContacts. A row with both name and phone empty is skipped, unless it
     * is the only row, which is rejected; a row with only one of the two is rejected; zero rows
     * pass. Example: [("A","1"), ("",""), ("","2")] fails on the third row with the name toast,
     * while [("A","1"), ("","")] passes and submits one contact.
     */
    private boolean validateContacts() {
        selectedContacts.clear();
        submitContacts.clear();
        for (Contact contact : otherContacts) {
            selectedContacts.add(contact);
        }
        List<Contact> contacts = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            Contact contact = selectedContacts.get(i);
            if (selectedContacts.size() == 1 && TextUtils.isEmpty(contact.contactName) && TextUtils.isEmpty(contact.contactPhone)) {
                Toast.makeText(activity, "请输入联系人", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(contact.contactName) && TextUtils.isEmpty(contact.contactPhone)) {
                contacts.add(contact);
            } else {
                if (TextUtils.isEmpty(contact.contactName)) {
                    Toast.makeText(activity, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (TextUtils.isEmpty(contact.contactPhone)) {
                    Toast.makeText(activity, "请输入联系人手机号", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        for (int i = 0; i < contacts.size(); i++) {
            selectedContacts.remove(contacts.get(i));
        }
        // New Contact objects carry only the id (when present), name, phone, relationship and
        // gender, so later edits to the rows do not change the request.
        for (int i = 0; i < selectedContacts.size(); i++) {
            Contact clientContact = new Contact();
            if (!TextUtils.isEmpty(selectedContacts.get(i).contactId)) {
                clientContact.contactId = selectedContacts.get(i).contactId;
            }
            clientContact.contactName = selectedContacts.get(i).contactName;
            clientContact.contactPhone = selectedContacts.get(i).contactPhone;
            clientContact.relationship = selectedContacts.get(i).relationship;
            clientContact.gender = selectedContacts.get(i).gender;
            submitContacts.add(clientContact);
        }
        return true;
    }

    /**
     * Uploads the local paths, then records the returned urls in the adapter and submits with its
     * uploaded beans. On failure it shows a toast and submits nothing, so the user can save again.
     */
    private void uploadPictures(final ClientEditRequest request, ArrayList<String> picPathList) {
        ImageUploader imageUploader = new ImageUploader(activity, picPathList, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(ArrayList<String> urlList) {
                picAdapter.setUploadedUrls(urlList);
                request.pictureList = picAdapter.getUploadedBeans();
                submitClient(request);
            }

            @Override
            public void onFail() {
                Toast.makeText(activity, activity.getResources().getString(R.string.load_picture_failed), Toast.LENGTH_SHORT).show();
            }
        });
        imageUploader.start();
    }

    /**
     * Handles row taps. The level picker opens only when clientLevels has entries, which needs a
     * successful level load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_project:
                addContact();
                break;
            case R.id.ll_level:
                if (clientLevels != null && clientLevels.size() > 0) {
                    showClientLevelPicker();
                } else {
                    Toast.makeText(activity, "暂无客户级别，请在系统设置添加客户级别", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_cancel:
                clearPartnerSelection();
                break;
            case R.id.ll_partner_choice:
                // Opens the promoter and channel list. Once a loaded partner locks the row,
                // fillClientInfo removes this listener, so the case no longer fires.
                ActivityNavigator.openPromotersChannelList(activity);
                break;
            case R.id.ll_birthday:
                showBirthdayPicker();
                break;
            case R.id.tv_card_type:
                showCardTypePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters only when registered, matching the register call in init.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
