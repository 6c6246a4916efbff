/*
 * Edits or creates an inventory supplier through a header form, two on/off toggles and two
 * growable lists of contact rows and bank account rows that are edited in place. initView looks up
 * the views and attaches the listeners. When the launching intent carries a SupplierDetail,
 * initView also prefills the form and builds both list adapters; otherwise each adapter is created
 * on the first add. Text watchers write row edits back into the contacts and bankAccounts lists,
 * using the row position stored in each view's tag. submit checks the header, then the contacts,
 * then the bank accounts, copies the surviving rows into fresh objects and sends them with
 * SaveSupplierTask, finishing the activity on success.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.SaveSupplierTask;
import app.util3.CompanyUtils;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddInventorySupplierRequest;
import com.jalvonex.supercarstore.model.BankAccounts;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SupplierContact;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.MyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InventorySupplierEditFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = InventorySupplierEditFragment.class.getSimpleName();
    private Activity activity;
    private EditText supplierNameEdit, contactNameEdit, phoneEdit, codeEdit, faxEdit, addressEdit, remarkEdit;
    private LinearLayout activeToggle, shareToggle;
    private ImageView activeIcon, shareIcon;
    private MyListView contactListView, bankListView;
    private LinearLayout addContactButton, addBankButton;
    private View contactSection, bankSection;
    private ViewHolderAdapter<SupplierContact> contactAdapter;
    private ViewHolderAdapter<BankAccounts> bankAdapter;
    private SupplierDetail supplierDetail;
    /**
     * isActive starts true, so a new supplier is active unless toggled, while isShare starts
     * false; fillForm overwrites both from the SupplierDetail, onClick flips them, and submit
     * sends them as they stand.
     */
    private boolean isShare, isActive = true;
    /**
     * Backing list for the contact adapter; the add and delete handlers change it, and the row
     * text watchers assign its items' fields directly.
     */
    private List<SupplierContact> contacts = new ArrayList<>();
    /**
     * validContacts and contactsToSave are cleared and rebuilt on every validateContacts call, and
     * contactsToSave becomes request.contacts.
     */
    private List<SupplierContact> validContacts = new ArrayList<>(), contactsToSave = new ArrayList<>(), emptyContacts = new ArrayList<>();
    /**
     * bankAccounts backs the bank adapter; validAccounts and accountsToSave are rebuilt by
     * validateBankAccounts, and removedAccounts receives deleted rows that already had an
     * accountId.
     */
    private List<BankAccounts> bankAccounts = new ArrayList<>(), validAccounts = new ArrayList<>(), accountsToSave = new ArrayList<>(), removedAccounts = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.inventory_supplier_edit;
    }

    private void findViews(View view) {
        supplierNameEdit = (EditText) view.findViewById(R.id.edit_text_supplier_name);
        contactNameEdit = (EditText) view.findViewById(R.id.edit_text_contact_name);
        phoneEdit = (EditText) view.findViewById(R.id.edit_text_contact_phone);
        codeEdit = (EditText) view.findViewById(R.id.edit_text_supplier_code);
        faxEdit = (EditText) view.findViewById(R.id.edit_text_contact_fax);
        addressEdit = (EditText) view.findViewById(R.id.edit_text_address);
        remarkEdit = (EditText) view.findViewById(R.id.edit_text_remark);
        contactListView = (MyListView) view.findViewById(R.id.list_view_contact);
        bankListView = (MyListView) view.findViewById(R.id.list_view_account);
        addContactButton = (LinearLayout) view.findViewById(R.id.layout_add_contact);
        addBankButton = (LinearLayout) view.findViewById(R.id.layout_add_accounts);
        contactSection = view.findViewById(R.id.contact_sections);
        bankSection = view.findViewById(R.id.layout_banks);
        activeToggle = (LinearLayout) view.findViewById(R.id.layout_active);
        activeIcon = (ImageView) view.findViewById(R.id.image_view_active);
        shareToggle = (LinearLayout) view.findViewById(R.id.layout_share);
        shareIcon = (ImageView) view.findViewById(R.id.image_view_share);
    }

    private void init() {
        // A null extra means a new supplier, so the fields keep their layout defaults and neither
        // adapter exists until the first add.
        supplierDetail = (SupplierDetail) activity.getIntent().getSerializableExtra("SupplierDetail");
        if (supplierDetail != null) {
            fillForm();
        }
        // The share toggle is shown only when CompanyUtils.isChainCentralCompany() returns true;
        // when hidden, isShare can still come from fillForm and is sent anyway.
        if (CompanyUtils.isChainCentralCompany()) {
            shareToggle.setVisibility(View.VISIBLE);
        }else {
            shareToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a row with empty strings in all three fields, which validateBankAccounts treats as
     * blank and drops unless it is filled in. The first add creates the adapter over bankAccounts;
     * later adds only notify it. The count is then at least one, so the section becomes visible.
     */
    private void addBankAccount() {
        BankAccounts bankAccounts = new BankAccounts();
        bankAccounts.accountName = "";
        bankAccounts.depositBank = "";
        bankAccounts.accountNumber = "";
        this.bankAccounts.add(bankAccounts);
        if (bankAdapter == null) {
            initBankAdapter();
        } else {
            bankAdapter.notifyDataSetChanged();
        }
        updateSectionVisibility();
    }

    /**
     * Same flow as addBankAccount, applied to the contacts list and the contact section.
     */
    private void addContact(boolean b) {
        SupplierContact contact = new SupplierContact();
        contact.contactName = "";
        contact.phone = "";
        contact.job = "";
        contacts.add(contact);
        if (contactAdapter == null) {
            initContactAdapter();
        } else {
            contactAdapter.notifyDataSetChanged();
        }
        updateSectionVisibility();
    }

    private void initBankAdapter() {
        // The adapter is given the same bankAccounts list that the add and delete handlers change,
        // which is why they only need notifyDataSetChanged afterwards.
        bankAdapter = new ViewHolderAdapter<BankAccounts>(activity, bankAccounts, R.layout.inventory_supplier_edit_bank_account_item) {
            @Override
            public void convert(ViewHolder holder, BankAccounts item, int position) {
                bindBankAccountView(holder, item, position);
            }
        };
        bankListView.setAdapter(bankAdapter);
    }

    private void initContactAdapter() {
        // Each contact row is bound by bindContactView, which attaches the row's watchers and its
        // delete handler.
        contactAdapter = new ViewHolderAdapter<SupplierContact>(activity, contacts, R.layout.inventory_supplier_edit_contact_item) {
            @Override
            public void convert(ViewHolder holder, SupplierContact item, int position) {
                bindContactView(holder, item, position);
            }
        };
        contactListView.setAdapter(contactAdapter);
    }

    /**
     * Only the supplier name is guarded against empty values, and its cursor is moved to the end
     * of the text; the other fields receive the detail's values directly.
     */
    private void fillForm() {
        if (!TextUtils.isEmpty(supplierDetail.supplierName)) {
            supplierNameEdit.setText(supplierDetail.supplierName);
            supplierNameEdit.setSelection(supplierDetail.supplierName.length());
        }
        faxEdit.setText(supplierDetail.fax);
        addressEdit.setText(supplierDetail.address);
        contactNameEdit.setText(supplierDetail.contactName);
        phoneEdit.setText(supplierDetail.contactPhone);
        codeEdit.setText(supplierDetail.supplierCode);
        remarkEdit.setText(supplierDetail.remark);
        if (supplierDetail.isShare) {
            isShare = true;
            shareIcon.setImageResource(R.drawable.icon_on);
        } else {
            isShare = false;
            shareIcon.setImageResource(R.drawable.icon_off);
        }
        if (supplierDetail.isActive) {
            isActive = true;
            activeIcon.setImageResource(R.drawable.icon_brand_on);
        } else {
            isActive = false;
            activeIcon.setImageResource(R.drawable.icon_brand_off);
        }
        // The detail's own contact and account objects are added to the lists, not copies, so
        // later row edits change those same objects.
        if (supplierDetail.contacts != null && supplierDetail.contacts.size() > 0) {
            for (SupplierContact contact : supplierDetail.contacts) {
                contacts.add(contact);
            }
        }
        if (supplierDetail.accounts != null && supplierDetail.accounts.size() > 0) {
            for (BankAccounts account : supplierDetail.accounts) {
                bankAccounts.add(account);
            }
        }
        // Both adapters are built here even when the lists are empty, so later adds take the
        // notify path instead of creating an adapter.
        initContactAdapter();
        initBankAdapter();
    }

    /**
     * Works on a snapshot of bankAccounts: it rejects half-filled rows, drops fully blank ones and
     * fills accountsToSave with copies. It returns false after showing a toast on the first
     * problem it finds.
     */
    private boolean validateBankAccounts() {
        validAccounts.clear();
        accountsToSave.clear();
        for (BankAccounts account : bankAccounts) {
            validAccounts.add(account);
        }
        // Rows left completely blank are dropped before saving
        List<BankAccounts> emptyAccounts = new ArrayList<>();
        for (int i = 0; i < validAccounts.size(); i++) {
            BankAccounts account = validAccounts.get(i);
            // This reads validContacts, so it depends on validateContacts having run first. When
            // exactly one contact survived, any fully blank account row stops the save instead of
            // being dropped.
            if (validContacts.size() == 1 && TextUtils.isEmpty(account.accountName) && TextUtils.isEmpty(account.depositBank) && TextUtils.isEmpty(account.accountNumber)) {
                Toast.makeText(activity, "请输入银行卡", Toast.LENGTH_SHORT).show();
                return false;
            }
            // A row counts as blank only when all three fields are empty; any other row must have
            // all three. For example, name "A", empty bank and number "1" fails at the bank check.
            if (TextUtils.isEmpty(account.accountName) && TextUtils.isEmpty(account.depositBank) && TextUtils.isEmpty(account.accountNumber)) {
                emptyAccounts.add(account);
            } else {
                if (TextUtils.isEmpty(account.accountName)) {
                    Toast.makeText(activity, "请输入户名", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (TextUtils.isEmpty(account.depositBank)) {
                    Toast.makeText(activity, "请输入开户的银行", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (TextUtils.isEmpty(account.accountNumber)) {
                    Toast.makeText(activity, "请输入银行卡号", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // Blank rows are removed only after the scan, because removing them inside the indexed
        // loop would skip the element that follows each removal.
        for (int i = 0; i < emptyAccounts.size(); i++) {
            validAccounts.remove(emptyAccounts.get(i));
        }
        // The copies carry accountId only when it is non-empty, so rows added in this form are
        // sent without one and rows loaded from the detail keep theirs.
        for (int i = 0; i < validAccounts.size(); i++) {
            BankAccounts account = new BankAccounts();
            if (!TextUtils.isEmpty(validAccounts.get(i).accountId)) {
                account.accountId = validAccounts.get(i).accountId;
            }
            account.accountName = validAccounts.get(i).accountName;
            account.depositBank = validAccounts.get(i).depositBank;
            account.accountNumber = validAccounts.get(i).accountNumber;
            accountsToSave.add(account);
        }
        return true;
    }

    /**
     * Same snapshot, check and copy pattern as validateBankAccounts, applied to contacts.
     */
    private boolean validateContacts() {
        validContacts.clear();
        contactsToSave.clear();
        for (SupplierContact contact : contacts) {
            validContacts.add(contact);
        }
        List<SupplierContact> emptyContacts = new ArrayList<>();
        for (int i = 0; i < validContacts.size(); i++) {
            SupplierContact contact = validContacts.get(i);
            // Blankness looks only at name and phone, and the job field is ignored. A row with
            // name "A" and an empty phone stops the save, while a row with phone "5550100" and no
            // name is kept.
            if (TextUtils.isEmpty(contact.contactName) && TextUtils.isEmpty(contact.phone)) {
                emptyContacts.add(contact);
            } else {
                if (TextUtils.isEmpty(contact.phone)) {
                    Toast.makeText(activity, "请输入电话号码", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        for (int i = 0; i < emptyContacts.size(); i++) {
            validContacts.remove(emptyContacts.get(i));
        }
        // Saved contacts carry id, name, phone and the job text edited in the list.
        for (int i = 0; i < validContacts.size(); i++) {
            SupplierContact contact = new SupplierContact();
            if (!TextUtils.isEmpty(validContacts.get(i).contactId)) {
                contact.contactId = validContacts.get(i).contactId;
            }
            contact.contactName = validContacts.get(i).contactName;
            contact.phone = validContacts.get(i).phone;
            contact.job = validContacts.get(i).job;
            contactsToSave.add(contact);
        }
        return true;
    }

    private void setListener() {
        addContactButton.setOnClickListener(this);
        addBankButton.setOnClickListener(this);
        activeToggle.setOnClickListener(this);
        // Both the share icon and its row route to onClick, and either one toggles isShare.
        shareIcon.setOnClickListener(this);
        shareToggle.setOnClickListener(this);
    }

    /**
     * Position is stored in each field's tag, and the watchers read the tag when they fire rather
     * than using the position captured at bind time. After a rebind, an edit therefore lands on
     * the row the view currently shows.
     */
    private void bindBankAccountView(final ViewHolder holder, BankAccounts item, final int position) {
        final EditText accountNameEdit = (EditText) holder.findView(R.id.edit_text_name),
                depositBankEdit = (EditText) holder.findView(R.id.edit_text_bank),
                accountNumberEdit = (EditText) holder.findView(R.id.edit_text_account_number);
        ImageView deleteButton = (ImageView) holder.findView(R.id.image_view_delete);
        accountNameEdit.setTag(position);
        depositBankEdit.setTag(position);
        accountNumberEdit.setTag(position);
        accountNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // If the list has shrunk since the tag was set, this get throws, so the list
                    // and adapter must be notified together, as the add and delete handlers do.
                    int position = (int) accountNameEdit.getTag();
                    bankAccounts.get(position).accountName = s.toString();
                }
            }
        });
        depositBankEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int position = (int) depositBankEdit.getTag();
                    bankAccounts.get(position).depositBank = s.toString();
                }
            }
        });
        accountNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int position = (int) accountNumberEdit.getTag();
                    bankAccounts.get(position).accountNumber = s.toString();
                }
            }
        });
        // Uses the position captured when the row was bound. notifyDataSetChanged rebinds the
        // remaining rows so their tags match the shifted indices, and rows with an accountId are
        // recorded in removedAccounts before removal.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankAccounts.size() > 0) {
                    BankAccounts item = bankAccounts.get(position);
                    if (!TextUtils.isEmpty(item.accountId)) {
                        removedAccounts.add(item);
                    }
                    bankAccounts.remove(position);
                    bankAdapter.notifyDataSetChanged();
                    updateSectionVisibility();
                }
            }
        });
        // These setText calls run after the watchers are attached, so each one fires its watcher
        // and writes the same value back into the item.
        accountNameEdit.setText(item.accountName);
        depositBankEdit.setText(item.depositBank);
        accountNumberEdit.setText(item.accountNumber);
    }

    private void bindContactView(final ViewHolder holder, SupplierContact item, final int position) {
        final EditText contactNameEdit = (EditText) holder.findView(R.id.edit_text_name), phoneEdit = (EditText) holder.findView(R.id.et_phone), jobEdit = (EditText) holder.findView(R.id.edit_text_job);
        ImageView deleteButton = (ImageView) holder.findView(R.id.image_view_delete);
        // Unlike the bank binder, this one sets the texts before adding this bind's watchers, so
        // those new watchers do not fire for the initial values.
        contactNameEdit.setTag(position);
        phoneEdit.setTag(position);
        jobEdit.setTag(position);
        contactNameEdit.setText(item.contactName);
        phoneEdit.setText(item.phone);
        jobEdit.setText(item.job);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike bank deletion, there is no size guard here, and deleted contacts are not
                // recorded anywhere.
                contacts.remove(position);
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
                updateSectionVisibility();
            }
        });
        contactNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int pos = (int) contactNameEdit.getTag();
                    contacts.get(pos).contactName = s.toString();
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int pos = (int) phoneEdit.getTag();
                    contacts.get(pos).phone = s.toString();
                }
            }
        });
        jobEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int pos = (int) jobEdit.getTag();
                    contacts.get(pos).job = s.toString();
                }
            }
        });
    }

    /**
     * A null adapter counts as empty, so each section stays hidden until its first row exists;
     * both add handlers and both delete handlers call this after changing a list.
     */
    private void updateSectionVisibility() {
        if (contactAdapter == null || contactAdapter.getCount() <= 0) {
            contactSection.setVisibility(View.GONE);
        } else {
            contactSection.setVisibility(View.VISIBLE);
        }
        if (bankAdapter == null || bankAdapter.getCount() <= 0) {
            bankSection.setVisibility(View.GONE);
        } else {
            bankSection.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(View v) {
        // activity must be set first because init reads its intent. The views must be found before
        // setListener and init use them.
        activity = getActivity();
        findViews(v);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_contact:
                addContact(true);
                break;
            case R.id.layout_add_accounts:
                addBankAccount();
                break;
            case R.id.layout_active:
                // Each tap flips the flag and swaps the icon to match, and the flag is not saved
                // until submit.
                if (isActive) {
                    isActive = false;
                    activeIcon.setImageResource(R.drawable.icon_brand_off);
                } else {
                    isActive = true;
                    activeIcon.setImageResource(R.drawable.icon_brand_on);
                }
                break;
            // Both the icon and its row share this case, so tapping either one gives the same
            // toggle.
            case R.id.image_view_share:
            case R.id.layout_share:
                if (isShare) {
                    isShare = false;
                    shareIcon.setImageResource(R.drawable.icon_off);
                } else {
                    isShare = true;
                    shareIcon.setImageResource(R.drawable.icon_on);
                }
                break;
        }
    }

    /**
     * Validation order is supplier name, header phone, contacts, then bank accounts. Each failure
     * shows a toast and returns before any request is built.
     */
    public void submit() {
        String supplierName = supplierNameEdit.getText().toString();
        if (TextUtils.isEmpty(supplierName)) {
            Toast.makeText(activity, "请输入供应商", Toast.LENGTH_SHORT).show();
            return;
        }
        String contactPhone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(contactPhone)) {
            Toast.makeText(activity, "请输入电话号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // A phone of seven characters, such as "0123456", passes; six characters are rejected. The
        // length is measured on the untrimmed text.
        if (!TextUtils.isEmpty(contactPhone) && contactPhone.length() < 7) {
            Toast.makeText(activity, "电话号码不能少于7位", Toast.LENGTH_SHORT).show();
            return;
        }
        // Contacts must be validated before accounts, because validateBankAccounts reads
        // validContacts.
        if (!validateContacts()){
            return;
        }
        if (!validateBankAccounts()) {
            return;
        }
        AddInventorySupplierRequest request = new AddInventorySupplierRequest();
        // supplierId is set only when editing an existing supplier; a new supplier is sent without
        // one.
        if (supplierDetail != null) {
            request.supplierId = supplierDetail.supplierId;
        }
        request.supplierName = supplierName;
        request.address = addressEdit.getText().toString();
        request.fax = faxEdit.getText().toString();
        request.contactPhone = phoneEdit.getText().toString().trim();
        request.contactName = contactNameEdit.getText().toString().trim();
        request.supplierCode = codeEdit.getText().toString().trim();
        request.remark = remarkEdit.getText().toString();
        request.isShare = isShare;
        request.isActive = isActive;
        // These lists are the fresh copies built by the two validators, not the adapter-backed
        // lists.
        request.contacts = contactsToSave;
        request.accounts = accountsToSave;
        // The callback shows a progress dialog before the task runs and dismisses it when the
        // result arrives.
        SaveSupplierTask saveSupplierTask = new SaveSupplierTask(activity, new TaskCallback<ResponseResult<SupplierDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<SupplierDetail> result) {
                dismissProgressDialog();
                boolean ok = false;
                // The network error text is used when no result arrives; a non-null result
                // replaces it with the server message.
                String msg = activity.getString(R.string.networkerror);
                if (result != null) {
                    msg = result.msg;
                    // On success, an EventMessage with the action string is posted on the default
                    // EventBus before the activity finishes, and no toast is shown.
                    if (result.success) {
                        ok = true;
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("update_inventory_supplier_list_action");
                        EventBus.getDefault().post(eventMessage);
                        activity.finish();
                    }
                }
                // Any failure, including a successful response with a null message, falls through
                // to this toast.
                if (!ok) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        saveSupplierTask.setRequest(request);
        saveSupplierTask.execute();
    }
}
