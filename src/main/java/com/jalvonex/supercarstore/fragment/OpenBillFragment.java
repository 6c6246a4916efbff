/*
 * Runs the screen that opens a new bill for one car. init reads a CarItem from the hosting
 * activity's intent and starts two tasks: a car query that fills the header, the client and
 * customer panels and a pager of up to four child fragments, and a settings load that sets the
 * print and multi-bill flags. The confirm and submit buttons go through checkAndSubmit. It either
 * routes the user to an existing reception, or it validates the pickup time and saves a
 * BillDetailRequest built from this fragment's views and the child fragments. Fields such as
 * carInfo, client, receptions, multiBill, needPrint and printing carry state between the load
 * callbacks, the dialogs and the save. Submitting relies on a successful car query first, because
 * submitBill reads carInfo and billFragment directly.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailRequest;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CompanyClientListRequest;
import com.jalvonex.supercarstore.model.CompanyClientResult;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.Reception;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.AutoHeightViewPager;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permission.LocalStore;
import app.task2.BillQueryCarTask;
import app.task2.BillSaveTask;
import app.task2.CompanyClientListTask;
import app.task2.SettingDetailTask;
import app.util3.DateUtils;
import app.util3.NetworkUtils;

/**
 * One onClick switch handles every view registered in setListener. Tab clicks get their own
 * anonymous listeners in bindCarQueryResult.
 */
public class OpenBillFragment extends BaseProgressFragment implements
		View.OnClickListener {
    private static final String TAG = OpenBillFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout refreshLayout;
    private LinearLayout contentLayout;
    private RoundedImageView carImage;
    private TextView carNumberView;
    private TextView modelView;
    private LinearLayout clientSearchLayout;
    private EditText customerNameInput;
    private EditText phoneInput;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private LinearLayout clientInfoLayout;
    private TextView clientNameView;
    private ImageView levelImage;
    private ImageView genderImage;
    private TextView vipView;
    private TextView clientPhoneView;
    private RelativeLayout bindLayout;
    private LinearLayout customerInfoLayout;
    private TextView customerNameView;
    private TextView customerPhoneView;
    private LinearLayout carHistoryLayout;
    private TextView visitCountView;
    private TextView consumedView;
    private TextView unclearedDebtView;
    private LinearLayout addCarLayout;
    private LinearLayout tabsLayout;
    private LinearLayout bookingTab;
    private LinearLayout billTab;
    private LinearLayout remindingTab;
    private LinearLayout memberCardTab;
    private TextView bookingTabText;
    private TextView billTabText;
    private TextView remindingTabText;
    private TextView memberCardTabText;
    private ImageView bookingIndicator;
    private ImageView billIndicator;
    private ImageView remindingIndicator;
    private ImageView memberCardIndicator;
    private AutoHeightViewPager pager;
    private Button submitButton;
    private Button confirmButton;
    /**
     * Last car query result handed to bindCarQueryResult. submitBill reads its booking id from it,
     * and the car history click reads its car from it.
     */
    private BillQueryCarResult queryResult;
    /**
     * The child pages are created in bindCarQueryResult. billFragment is created on every non-null
     * result. The other three are created only when the result carries booking, reminder or member
     * card data.
     */
    public BillBookingFragment bookingFragment;
    public BillCarInfoFragment billFragment;
    public BillReminderFragment reminderFragment;
    private BillMemberCardFragment memberCardFragment;
    /**
     * Page list the adapter serves, in the order booking, bill, reminder, member card, with absent
     * pages skipped. It is rebuilt on every car query.
     */
    private List<Fragment> fragments;
    /**
     * Client the bill is saved against. It is set from the car's bound client, from bindClient or
     * from the duplicate-phone search, and cleared when the user picks re-entry in that dialog.
     * When it is null or has no clientId, submitBill uses the typed name and phone instead.
     */
    private Client client;
    /**
     * Customer passed to the edit screen. It is set from the query result, bindCustomer or
     * bindClient.
     */
    private Customer customer;
    /**
     * Set by the printer choice. onBillOpened passes false as its print flag whenever this is
     * true.
     */
    private boolean printing = false;
    /**
     * These three flags stay false until loadSettings' callback fills them. A click before that
     * callback arrives uses the defaults.
     */
    private boolean needPrint;
    private boolean needPrintBill;
    private boolean multiBill;
    /**
     * Car from the last query. submitBill, updateCarDetail and the dialogs read it, and submitBill
     * dereferences it without a null check.
     */
    private CarInfo carInfo;
    private BillDetailResult billResult;
    /**
     * Starts empty and is replaced only when a query returns a non-empty list. A non-empty list
     * sends checkAndSubmit down the existing-reception routes instead of saving.
     */
    private List<Reception> receptions = new ArrayList<Reception>();

    @Override
    protected int getContentView() {
        return R.layout.fragment_open_bill;
    }

    /**
     * Views must be bound before setListener and init run, since both use the fields bindViews
     * fills.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    /**
     * Also called by the refresh row to retry. It resets the tab labels, reloads the car when the
     * intent has an item, and always reloads settings.
     */
    public void init() {
        bookingTabText.setText("预约单");
        billTabText.setText("接车事项");
        remindingTabText.setText("提醒事项");
        memberCardTabText.setText("会员卡");

        // The extra key must match the one the launching code uses. Without the extra, only the
        // settings load runs and the car panels keep their layout state.
        CarItem carItem = (CarItem) activity.getIntent().getSerializableExtra("CarItem");
        if (carItem != null)
        {
            loadBillByCar(carItem);
        }
        loadSettings();
    }

    private void bindViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        refreshLayout = (LinearLayout) view.findViewById(R.id.ll_refresh);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        carImage = (RoundedImageView) view.findViewById(R.id.iv_car_image);
        carNumberView = (TextView) view.findViewById(R.id.tv_car_number);
        modelView = (TextView) view.findViewById(R.id.tv_model);
        clientSearchLayout = (LinearLayout) view.findViewById(R.id.ll_client_search);
        customerNameInput = (EditText) view.findViewById(R.id.et_customer_name);
        phoneInput = (EditText) view.findViewById(R.id.et_phone);
        femaleRadio = (RadioButton) view.findViewById(R.id.rb_female);
        maleRadio = (RadioButton) view.findViewById(R.id.rb_male);
        clientInfoLayout = (LinearLayout) view.findViewById(R.id.ll_client_info);
        clientNameView = (TextView) view.findViewById(R.id.tv_client_name);
        levelImage = (ImageView) view.findViewById(R.id.iv_level);
        genderImage = (ImageView) view.findViewById(R.id.iv_gender);
        vipView = (TextView) view.findViewById(R.id.tv_vip);
        clientPhoneView = (TextView) view.findViewById(R.id.tv_client_phone);
        bindLayout = (RelativeLayout) view.findViewById(R.id.rl_bind);
        addCarLayout = (LinearLayout) view.findViewById(R.id.ll_add_car);
        customerInfoLayout = (LinearLayout) view.findViewById(R.id.ll_customer_info);
        customerNameView = (TextView) view.findViewById(R.id.tv_customer_name);
        customerPhoneView = (TextView) view.findViewById(R.id.tv_customer_phone);
        carHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_car_history);
        visitCountView = (TextView) view.findViewById(R.id.tv_reached_times);
        consumedView = (TextView) view.findViewById(R.id.tv_consumed);
        unclearedDebtView = (TextView) view.findViewById(R.id.tv_uncleared_debt);
        tabsLayout = (LinearLayout) view.findViewById(R.id.ll_tabs);
        bookingTab = (LinearLayout) view.findViewById(R.id.tab_booking);
        billTab = (LinearLayout) view.findViewById(R.id.tab_bill);
        remindingTab = (LinearLayout) view.findViewById(R.id.tab_reminding);
        memberCardTab = (LinearLayout) view.findViewById(R.id.tab_member_card);
        bookingTabText = (TextView) view.findViewById(R.id.tv_booking);
        billTabText = (TextView) view.findViewById(R.id.tv_bill);
        remindingTabText = (TextView) view.findViewById(R.id.tv_reminding);
        memberCardTabText = (TextView) view.findViewById(R.id.tv_member_card);
        bookingIndicator = (ImageView) view.findViewById(R.id.iv_indicator1);
        billIndicator = (ImageView) view.findViewById(R.id.iv_indicator2);
        remindingIndicator = (ImageView) view.findViewById(R.id.iv_indicator3);
        memberCardIndicator = (ImageView) view.findViewById(R.id.iv_indicator4);
        pager = (AutoHeightViewPager) view.findViewById(R.id.vp_content);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
    }

    /**
     * Takes a pager position, not a tab index. The two differ whenever an earlier tab is hidden.
     */
    private void setCurrentTab(int index) {
        pager.setCurrentItem(index);
    }

    // pager position -> tab index
    private Map<Integer, Integer> fragmentPositions = new HashMap<Integer, Integer>();

    /**
     * Keeps the tab highlight and the pager height in step when the user swipes between pages.
     */
    public class PagerPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Converts the pager position to a tab index before colouring, then resizes using the
            // raw position.
            applyTabColors(fragmentPositions.get(index));
            adjustPagerHeight(index);
        }
    }

    /**
     * Reads the fragments field on each call, so the list must be built before the adapter is set
     * on the pager.
     */
    class BillPagerAdapter extends FragmentPagerAdapter {
        public BillPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }
    }

    /**
     * Sizes the pager to one child's natural height. Passing 0 for both specs measures with
     * MeasureSpec.UNSPECIFIED, and 50 px is added, so a child measuring 800 gives a pager height
     * of 850. The lookup uses the pager's child index. When no child exists there, nothing
     * changes. The cast assumes the pager's parent is a LinearLayout.
     */
    public void adjustPagerHeight(int index) {
        View currentView = pager.getChildAt(index);
        if (currentView != null) {
            currentView.measure(0, 0);
            int height = currentView.getMeasuredHeight();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager.getLayoutParams();
            params.height = height + 50;
            pager.setLayoutParams(params);
        }
    }

    /**
     * With open receptions and multi-bill allowed, the user can choose to open another bill
     * anyway. Without multi-bill, the first reception's detail opens and this screen finishes.
     * With no receptions, the pickup time is validated and the bill saved. needBook is passed
     * through unchanged on every route.
     */
    private void checkAndSubmit(boolean needBook) {
        if (receptions != null && receptions.size() > 0) {
            if (multiBill) {
                showUnfinishedDialog(needBook);
            } else {
                if (carInfo != null) {
                    Toast.makeText(activity, "该车牌（" + carInfo.carNumber + "）还有未完成的接待单", Toast.LENGTH_LONG).show();
                }
                // Only the first reception is opened, even when several are listed. A null entry
                // leaves the user on this screen after the toast.
                Reception reception = receptions.get(0);
                if (reception != null) {
                    // Only billId is filled on the detail object handed to the navigator.
                    BillDetailResult detail = new BillDetailResult();
                    detail.billId = reception.billId;
                    ActivityNavigator.openReceptionRecordDetailDefault(activity, detail, false, true);
                    activity.finish();
                }
            }
        } else {
            validateAndSubmit(needBook);
        }
    }

    /**
     * Stops before any request is built when the planned pickup time is already past.
     */
    private void validateAndSubmit(boolean needBook) {
        if (isPlanTimeInvalid()) return;
        submitBill(needBook);
    }

    /**
     * Appends seconds to the bill page's pickupTime. submitBill sends that same string as
     * planFinishTime, so the checked value and the saved value match. This needs billFragment, so
     * it only works after a successful car query.
     */
    private boolean isPlanTimeInvalid() {
        boolean result = false;
        String planFinishTime = billFragment.pickupTime + ":00";
        boolean isPlanTimeInvalid = DateUtils.isPastDateTime(planFinishTime);
        if (isPlanTimeInvalid) {
            Toast.makeText(activity, "预计交车时间(" + planFinishTime + ")不能早于当前时间", Toast.LENGTH_SHORT).show();
            result = true;
        }
        return result;
    }

    /**
     * Reads print and multi-bill settings into fields. On a failed call or missing sections, the
     * flags keep their earlier values. No progress or error is shown for this load.
     */
    private void loadSettings() {
        SettingDetailTask settingDetailTask = new SettingDetailTask(activity, new TaskListener<ResponseResult<SettingDetailResult>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<SettingDetailResult> result) {
                activity.getString(R.string.load_data_failure_plase_try_again);
                if (result != null && result.success) {
                    if (result.resultObject != null) {
                        if (result.resultObject.receptionSettingModel != null) {
                            needPrint = result.resultObject.receptionSettingModel.isNeedPrint;
                            needPrintBill = result.resultObject.receptionSettingModel.isNeedPrintBill;
                        }
                        if (result.resultObject.billSettingModel != null) {
                            multiBill = result.resultObject.billSettingModel.multiBill;
                        }
                    }
                }
            }
        });
        settingDetailTask.execute();
    }

    /**
     * Every code ends in a save with needBook false. A code outside 1 to 4 leaves printing as it
     * was.
     */
    private void showPrinterChoice() {
        PrinterManager.openPrinterCenter(new PrinterManager.SelectionListener() {
            @Override
            public void onSelect(int code) {
                // codes 1, 2 and 4 print, 3 opens without printing
                if (code == 1 || code == 2) {
                    printing = true;
                } else if (code == 3) {
                    printing = false;
                } else if (code == 4) {
                    printing = true;
                }
                checkAndSubmit(false);
            }
        });
    }

    /**
     * Confirm resubmits using the client found by the phone search, now identified by its
     * clientId. Confirm always passes needBook false. Cancel clears client so the next submit
     * falls back to the typed name and phone.
     */
    private void showDuplicatePhoneDialog() {
        MessageDialog duplicatePhoneDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                validateAndSubmit(false);
            }

            @Override
            public void onCancelClick() {
                client = null;
            }
        });
        duplicatePhoneDialog.setFinishOnBack(true);
        duplicatePhoneDialog.setTitleText("提示");
        duplicatePhoneDialog.setMessage("当前手机号已存在客户，请输入确认无误，多车客户可以选择绑定");
        duplicatePhoneDialog.setConfirmText("绑定客户");
        duplicatePhoneDialog.setCancelText("重新输入");
        duplicatePhoneDialog.show();
    }

    /**
     * Asks for the first page, up to 10 matches, and binds only the first row before showing the
     * duplicate dialog. With no match or a failed call, nothing further happens.
     */
    private void searchClientByPhone(String phone) {
        CompanyClientListRequest request = new CompanyClientListRequest();
        request.key = phone;
        request.start = 0;
        request.max = 10;
        CompanyClientListTask companyClientListTask = new CompanyClientListTask(activity, new TaskListener<ResponseResult<CompanyClientResult>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CompanyClientResult> result) {
                if (result != null && result.success) {
                    if (result.resultObject != null) {
                        String total = result.resultObject.total;
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            client = result.resultObject.rows.get(0);
                            showDuplicatePhoneDialog();
                        }
                    }
                }
            }
        });
        companyClientListTask.setRequest(request);
        companyClientListTask.execute();
    }

    /**
     * Builds the save request from this fragment and its child pages, then runs the save task. It
     * returns early with a toast when typed client data is incomplete, and no request is sent in
     * that case.
     */
    private void submitBill(final boolean needBook) {
        BillDetailRequest request = new BillDetailRequest();
        if (queryResult != null) {
            if (queryResult.booking != null) {
                request.bookingBillId = queryResult.booking.bookingBillId;
            }
        }
        // Only these five car fields are copied into the request's car.
        CarInfo car = new CarInfo();
        car.carId = carInfo.carId;
        car.carNumber = carInfo.carNumber;
        car.uniqueId = carInfo.uniqueId;
        car.levelId = carInfo.levelId;
        car.modelDetail = carInfo.modelDetail;
        request.car = car;
        // A known client is sent as id, name, phone and gender only. Gender is taken from
        // genderOption's value when that is present.
        if (client != null && client.clientId != null)
        {
            Client client4Save = new Client();
            client4Save.clientId = client.clientId;
            client4Save.clientName = client.clientName;
            client4Save.clientPhone = client.clientPhone;
            if (client.genderOption != null) {
                client4Save.gender = client.genderOption.value;
            }
            request.client = client4Save;
        } else {
            // Typed values are used only when no known client is set. If both are empty, no client
            // is sent. If exactly one is filled, a toast names the missing one. A phone must be
            // exactly 11 characters, so "138" is rejected.
            String customerName = customerNameInput.getText().toString();
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(phone)) {
                Toast.makeText(activity, "请输入客户姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(customerName)) {
                Toast.makeText(activity, "请输入客户手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(phone) && phone.length() != 11) {
                Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(phone)) {
                Client client4Save = new Client();
                client4Save.clientName = customerName;
                client4Save.clientPhone = phone;
                // A checked male radio gives "1". Anything else gives "0", including when neither
                // radio is checked.
                if (maleRadio.isChecked()) {
                    client4Save.gender = "1";
                } else {
                    client4Save.gender = "0";
                }
                request.client = client4Save;
            }
        }
        // Customer data comes from the displayed text views. Changes made by bindCustomer or
        // bindClient therefore reach the request.
        Customer customer4Save = new Customer();
        customer4Save.customerName = customerNameView.getText().toString();
        customer4Save.customerPhone = customerPhoneView.getText().toString();
        request.customer = customer4Save;

        // Mileage is sent only when typed. planFinishTime is built the same way isPlanTimeInvalid
        // built the value it checked.
        if (billFragment != null) {
            final String exactKm = billFragment.firstInput.getText().toString();
            if (!TextUtils.isEmpty(exactKm)) {
                request.mileage = exactKm;
            }
            request.waitInStore = billFragment.isSwitchOn();
            request.planFinishTime = billFragment.pickupTime + ":00";
            request.remark = billFragment.noteText.getText().toString();
            if (billFragment.selectedState != null) {
                request.oilMeter = billFragment.selectedState.getValue();
            }

            request.companyRemark=billFragment.secondInput.getText().toString();
        }

        // A card id is sent only when the member card page exists and a card is selected there.
        if (memberCardFragment != null) {
            if (memberCardFragment.getSelectedCard() != null) {
                request.cardId = memberCardFragment.getSelectedCard().cardId;
            }
        }

        if (billFragment!=null) {
            if (billFragment.sourceType != null) {
                request.billSourceTypeId = billFragment.sourceType.billSourceTypeId;
            }
        }

        if (memberCardFragment!=null) {
            if(memberCardFragment.getSelectedServiceItems()!=null){
                request.billServices = memberCardFragment.getSelectedServiceItems();
            }
        }


        BillSaveTask billSaveTask = new BillSaveTask(activity, "普通开单", new TaskListener<ResponseResult<BillDetailResult>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                dismissProgressDialog();
                boolean billOpened = false;
                String msg = activity.getString(R.string.load_data_failure_plase_try_again);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        billOpened = true;
                        billResult = result.resultObject;
                        onBillOpened(billResult, needBook);
                        activity.finish();
                    }
                }
                if (!billOpened) {
                    // This code triggers a client search by the typed phone. When the search finds
                    // a match, it leads to the duplicate-phone dialog.
                    if (result != null && "CLIENT.ESM00008".equals(result.code)) {
                        searchClientByPhone(phoneInput.getText().toString());
                    } else if (result != null && "RECEPTION.ESM00008".equals(result.code)) {
                        if (receptions != null && receptions.size() > 0) {
                            Reception reception = receptions.get(0);
                            if (reception != null) {
                                BillDetailResult detail = new BillDetailResult();
                                detail.billId = reception.billId;
                                ActivityNavigator.openReceptionRecordDetailDefault(activity, detail, false, true);
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        billSaveTask.setRequest(request);
        billSaveTask.execute();
    }

    /**
     * The print flag sent on is false when the user chose a printing option, else the needPrint
     * setting. needPrintBill and needBook pass through unchanged.
     */
    private void onBillOpened(BillDetailResult result, boolean needBook) {
        Toast.makeText(activity, "开单成功", Toast.LENGTH_SHORT).show();
        boolean needPrintCon = printing ? false : needPrint;
        ActivityNavigator.openReceptionRecordDetailWithOptions(activity, result, true, false, needPrintCon, needPrintBill, true, needBook);
        activity.finish();
    }

    /**
     * The plate is captured when the dialog is built, and is empty without a car. Confirm skips
     * the reception check and goes straight to validation. Cancel opens the reception search for
     * that plate only when carInfo is set.
     */
    private void showUnfinishedDialog(final boolean needBook) {
        final String plateNumber = carInfo != null ? carInfo.carNumber : "";
        MessageDialog unfinishedDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                validateAndSubmit(needBook);
            }

            @Override
            public void onCancelClick() {
                if (carInfo != null) {
                    ActivityNavigator.openReceptionListSearch(activity, plateNumber);
                }
            }
        });
        unfinishedDialog.setFinishOnBack(true);
        unfinishedDialog.setTitleText("提示");
        unfinishedDialog.setMessage("该车（" + plateNumber + "）仍有未完成单据，点击接待进行新开单据");
        unfinishedDialog.setConfirmText("接待");
        unfinishedDialog.setCancelText("查看单据");
        unfinishedDialog.show();
    }

    /**
     * Only these six views route to onClick.
     */
    private void setListener() {
        refreshLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        carHistoryLayout.setOnClickListener(this);
        addCarLayout.setOnClickListener(this);
        customerInfoLayout.setOnClickListener(this);
    }

    /**
     * Hides content, buttons and refresh while loading. On success it binds the result and shows
     * content and submit, plus confirm when permission "179" is held. On failure it shows the
     * message and the refresh row, whose click re-runs init.
     */
    public void loadBillByCar(CarItem carItem) {
        BillRequest request = new BillRequest();
        request.carId = carItem.carId;
        request.bookingBillId = carItem.bookingBillId;
        BillQueryCarTask billQueryCarTask = new BillQueryCarTask(activity, new TaskListener<ResponseResult<BillQueryCarResult>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                contentLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<BillQueryCarResult> result) {
                loadingLayout.setVisibility(View.GONE);
                String msg = activity.getString(R.string.load_data_failure_plase_try_again);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        bindCarQueryResult(result.resultObject);
                        // the confirm button needs permission "179"
                        if (LocalStore.getAclSet().contains("179")) {
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                        submitButton.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    // Without the permission, confirm stays hidden from onPreExecute anyway, so
                    // only holders need it hidden again here.
                    if (LocalStore.getAclSet().contains("179")) {
                        confirmButton.setVisibility(View.GONE);
                    }
                    contentLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        billQueryCarTask.setRequest(request);
        billQueryCarTask.execute();
    }

    /**
     * A null result returns before touching any field or view, so the previous page set stays.
     */
    private void bindCarQueryResult(BillQueryCarResult result) {
        if (result == null) return;
        queryResult = result;
        String customerName = null;
        String customerPhone = null;
        if (result.customer != null) {
            customerName = result.customer.customerName;
            customerPhone = result.customer.customerPhone;
        }
        carInfo = result.car;
        if (carInfo != null) {
            // With no client on the car, the search inputs and bind row are shown in place of the
            // client card.
            if (carInfo.client == null) {
                clientSearchLayout.setVisibility(View.VISIBLE);
                clientInfoLayout.setVisibility(View.GONE);
                bindLayout.setVisibility(View.VISIBLE);
            } else {
                // client holds the deepClone result rather than the car's own client object.
                client = (Client) carInfo.client.deepClone();
                clientSearchLayout.setVisibility(View.GONE);
                clientInfoLayout.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.GONE);

                // Level values "0", "1" and "2" pick the three badge drawables. Any other or empty
                // value hides the badge.
                if (client.clientLevelOption != null && !TextUtils.isEmpty(client.clientLevelOption.value)) {
                    levelImage.setVisibility(View.VISIBLE);
                    if ("0".equals(client.clientLevelOption.value)) {
                        levelImage.setImageResource(R.drawable.client_level_gold);
                    } else if ("1".equals(client.clientLevelOption.value)) {
                        levelImage.setImageResource(R.drawable.client_level_silver);
                    } else if ("2".equals(client.clientLevelOption.value)) {
                        levelImage.setImageResource(R.drawable.client_level_diamond);
                    } else {
                        levelImage.setVisibility(View.GONE);
                    }
                } else {
                    levelImage.setVisibility(View.GONE);
                }
                clientNameView.setText(client.clientName);

                if (client.genderOption != null) {
                    genderImage.setVisibility(View.VISIBLE);
                    // Gender "1" shows the man icon. Any other non-null option shows the woman
                    // icon.
                    if ("1".equals(client.genderOption.getValue())) {
                        genderImage.setImageResource(R.drawable.client_man);
                    } else {
                        genderImage.setImageResource(R.drawable.client_woman);
                    }
                } else {
                    genderImage.setVisibility(View.GONE);
                }

                if (client.isVip) {
                    vipView.setVisibility(View.VISIBLE);
                } else {
                    vipView.setVisibility(View.GONE);
                }
                clientPhoneView.setText(client.clientPhone);

                // The client's name and phone replace the customer values here. The customer block
                // further down still overwrites the panel text when the result carries a customer.
                customerName = client.clientName;
                customerPhone = client.clientPhone;
            }
            // The customer panel is hidden only when both name and phone are empty.
            if (TextUtils.isEmpty(customerName) && TextUtils.isEmpty(customerPhone)) {
                customerInfoLayout.setVisibility(View.GONE);
            } else {
                customerInfoLayout.setVisibility(View.VISIBLE);
                customerNameView.setText(customerName);
                customerPhoneView.setText(customerPhone);
            }
            carNumberView.setText(carInfo.carNumber);
            carImage.setDefaultImage(R.drawable.car_default);
            carImage.loadImage(carInfo.imagePath);
            if (carInfo.modelDetail != null && !TextUtils.isEmpty(carInfo.modelDetail.description)) {
                modelView.setText(carInfo.modelDetail.description);
            } else if (!TextUtils.isEmpty(carInfo.type)) {
                modelView.setText(carInfo.type);
            } else {
                modelView.setText("未有车型");
            }
            // Consumed total and debt text are set only when non-empty. Otherwise those views keep
            // their existing text.
            if (!TextUtils.isEmpty(carInfo.consumedTotal)) {
                consumedView.setText("，消费 ¥ " + carInfo.consumedTotal);
            }
            if (!TextUtils.isEmpty(carInfo.unclearedDebt)) {
                unclearedDebtView.setText("，未销账 ¥ " + carInfo.unclearedDebt);
            }
            // reachedTimes is concatenated as-is into the visit count label.
            visitCountView.setText("到店" + carInfo.reachedTimes + "次");
        }
        if (result.customer != null) {
            customer = result.customer;
            customerNameView.setText(customer.customerName);
            customerPhoneView.setText(customer.customerPhone);
        }
        final int index2Booking;
        final int index2Bill;
        final int index2Reminder;
        final int index2MemberCard;
        // An empty or missing list keeps receptions from the previous load.
        if (result.receptions != null && result.receptions.size() > 0) {
            receptions = result.receptions;
        }
        // Each page's tab index is fixed: booking 0, bill 1, reminder 2, member card 3. For
        // example, with no booking, two reminders and no cards, fragments is [bill, reminder] and
        // the map holds 0→1 and 1→2.
        fragments = new ArrayList<Fragment>();
        if (result.booking != null) {
            bookingTabText.setText("预约单");
            bookingTab.setVisibility(View.VISIBLE);
            bookingFragment = new BillBookingFragment(result, false);
            fragments.add(bookingFragment);
            // The position is captured in a final local so the click listener keeps it after the
            // method returns.
            index2Booking = fragments.size() - 1;
            fragmentPositions.put(index2Booking, 0);
            bookingTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyTabColors(0);
                    setCurrentTab(index2Booking);
                }
            });
        } else {
            bookingTab.setVisibility(View.GONE);
        }

        billTab.setVisibility(View.VISIBLE);
        // The bill page is always added, so fragments is never empty once a result is bound.
        billFragment = new BillCarInfoFragment(result, true);
        fragments.add(billFragment);
        index2Bill = fragments.size() - 1;
        fragmentPositions.put(index2Bill, 1);
        billTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTabColors(1);
                setCurrentTab(index2Bill);
            }
        });

        if (result.reminding != null && result.reminding.size() > 0) {
            // The tab label shows how many reminders came back.
            remindingTabText.setText("提醒事项（" + result.reminding.size() + "）");
            remindingTab.setVisibility(View.VISIBLE);
            reminderFragment = new BillReminderFragment(result, false);
            fragments.add(reminderFragment);
            index2Reminder = fragments.size() - 1;
            fragmentPositions.put(index2Reminder, 2);
            remindingTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyTabColors(2);
                    setCurrentTab(index2Reminder);
                }
            });
        } else {
            remindingTab.setVisibility(View.GONE);
        }

        if (result.memberCardInfo != null && result.memberCardInfo.size() > 0) {
            memberCardTabText.setText("会员卡（" + result.memberCardInfo.size() + "）");
            memberCardTab.setVisibility(View.VISIBLE);
            memberCardFragment = new BillMemberCardFragment(result, false);
            fragments.add(memberCardFragment);
            index2MemberCard = fragments.size() - 1;
            fragmentPositions.put(index2MemberCard, 3);
            memberCardTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyTabColors(3);
                    setCurrentTab(index2MemberCard);
                }
            });
        } else {
            memberCardTab.setVisibility(View.GONE);
        }

        // The tab strip shows only when more than the bill page exists.
        if (fragments.size() > 1) {
            tabsLayout.setVisibility(View.VISIBLE);
        } else {
            tabsLayout.setVisibility(View.GONE);
        }
        // Uses the child fragment manager because the pages live inside this fragment.
        BillPagerAdapter pagerAdapter = new BillPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new PagerPageListener());
        // The initial highlight matches page 0: booking when present, else bill.
        if (result.booking!=null) {
            applyTabColors(0);
        } else {
            applyTabColors(1);
        }
        // Measurement runs on a Handler 500 ms later. If page 0's view isn't attached yet,
        // adjustPagerHeight finds no child and does nothing.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustPagerHeight(0);
            }
        }, 500);
    }

    /**
     * Takes a tab index 0 to 3, not a pager position. It makes that tab's text red with its
     * indicator visible and greys the others. Any other value changes nothing.
     */
    private void applyTabColors(int index) {
        if (index == 0) {
            bookingTabText.setTextColor(activity.getResources().getColor(R.color.red));
            billTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            remindingTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            memberCardTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            bookingIndicator.setVisibility(View.VISIBLE);
            billIndicator.setVisibility(View.INVISIBLE);
            remindingIndicator.setVisibility(View.INVISIBLE);
            memberCardIndicator.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            bookingTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            billTabText.setTextColor(activity.getResources().getColor(R.color.red));
            remindingTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            memberCardTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            bookingIndicator.setVisibility(View.INVISIBLE);
            billIndicator.setVisibility(View.VISIBLE);
            remindingIndicator.setVisibility(View.INVISIBLE);
            memberCardIndicator.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            bookingTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            billTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            remindingTabText.setTextColor(activity.getResources().getColor(R.color.red));
            memberCardTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            bookingIndicator.setVisibility(View.INVISIBLE);
            billIndicator.setVisibility(View.INVISIBLE);
            remindingIndicator.setVisibility(View.VISIBLE);
            memberCardIndicator.setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            bookingTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            billTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            remindingTabText.setTextColor(activity.getResources().getColor(R.color.gray_shallow));
            memberCardTabText.setTextColor(activity.getResources().getColor(R.color.red));
            bookingIndicator.setVisibility(View.INVISIBLE);
            billIndicator.setVisibility(View.INVISIBLE);
            remindingIndicator.setVisibility(View.INVISIBLE);
            memberCardIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the customer and its displayed name and phone. submitBill reads those texts into
     * the request.
     */
    public void bindCustomer(Customer customer)
    {
        this.customer = customer;
        customerNameView.setText(customer.customerName);
        customerPhoneView.setText(customer.customerPhone);
    }

    /**
     * Needs a loaded carInfo. It copies model, type and uniqueId, then refreshes the model label
     * with the same fallback as the query: description, then type, then the placeholder text.
     */
    public void updateCarDetail(CarInfoDetailResult result) {
        carInfo.modelDetail = result.modelDetail;
        carInfo.type = result.type;
        carInfo.uniqueId = result.uniqueId;
        if (carInfo.modelDetail != null && !TextUtils.isEmpty(carInfo.modelDetail.description)) {
            modelView.setText(carInfo.modelDetail.description);
        } else if (!TextUtils.isEmpty(carInfo.type)) {
            modelView.setText(carInfo.type);
        } else {
            modelView.setText("未有车型");
        }
    }
    /**
     * Shows the given client in the client card and replaces customer with one built from that
     * client's name and phone. Unlike a client bound on the car, the bind row stays visible. A
     * null client switches the panels but leaves their text unchanged.
     */
    public void bindClient(Client client) {
        this.client = client;
        clientSearchLayout.setVisibility(View.GONE);
        clientInfoLayout.setVisibility(View.VISIBLE);
        bindLayout.setVisibility(View.VISIBLE);
        customerInfoLayout.setVisibility(View.VISIBLE);
        if (client != null) {
            if (client.clientLevelOption != null && !TextUtils.isEmpty(client.clientLevelOption.value)) {
                levelImage.setVisibility(View.VISIBLE);
                if ("0".equals(client.clientLevelOption.value)) {
                    levelImage.setImageResource(R.drawable.client_level_gold);
                } else if ("1".equals(client.clientLevelOption.value)) {
                    levelImage.setImageResource(R.drawable.client_level_silver);
                } else if ("2".equals(client.clientLevelOption.value)) {
                    levelImage.setImageResource(R.drawable.client_level_diamond);
                } else {
                    levelImage.setVisibility(View.GONE);
                }
            } else {
                levelImage.setVisibility(View.GONE);
            }
            clientNameView.setText(client.clientName);

            if (client.genderOption != null) {
                genderImage.setVisibility(View.VISIBLE);
                if ("1".equals(client.genderOption.getValue())) {
                    genderImage.setImageResource(R.drawable.client_man);
                } else {
                    genderImage.setImageResource(R.drawable.client_woman);
                }
            } else {
                genderImage.setVisibility(View.GONE);
            }

            if (client.isVip) {
                vipView.setVisibility(View.VISIBLE);
            } else {
                vipView.setVisibility(View.GONE);
            }
            clientPhoneView.setText(client.clientPhone);

            customer = new Customer();
            customer.customerName = client.clientName;
            customer.customerPhone = client.clientPhone;
            customerNameView.setText(customer.customerName);
            customerPhoneView.setText(client.clientPhone);
        }
    }

    /**
     * Refresh re-runs init, which reloads the car and the settings. Confirm offers the printer
     * choice when printing is configured. Submit saves with needBook true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_refresh:
                init();
                break;
            case R.id.ll_customer_info:
                ActivityNavigator.openEditCustomer(activity, customer);
                break;
            case R.id.ll_add_car:
                ActivityNavigator.openClientListDefault(activity);
                break;
            case R.id.tv_client_phone:
                if (client != null) {
                    NetworkUtils.callPhone(activity, client.clientName, client.clientPhone);
                }
                break;
            case R.id.iv_edit_car:
                ActivityNavigator.openEditCarInfo(activity, null, carInfo);
                break;
            case R.id.ll_car_history:
                // Uses the car from the last query result, so nothing opens before a query has
                // succeeded.
                if (queryResult != null) {
                    CarInfo carInfo = queryResult.car;
                    if (carInfo != null) {
                        ActivityNavigator.openCarConsumptionHistory(activity, carInfo.carNumber, carInfo.carId);
                    }
                }
                break;
            case R.id.btn_confirm:
                if (needPrint) {
                    showPrinterChoice();
                } else {
                    checkAndSubmit(false);
                }
                break;
            case R.id.btn_submit:
                checkAndSubmit(true);
                break;
            default:
                break;
        }
    }
}
