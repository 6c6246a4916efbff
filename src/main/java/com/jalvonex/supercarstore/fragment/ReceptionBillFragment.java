/*
 * Drives the page for one reception bill: it reads the bill id from the launching intent, loads
 * the bill's main board, and builds two function grids plus a column of status cards whose texts,
 * colours and buttons depend on the bill's stateOption value and the user's ACL codes. Most server
 * calls run as tasks whose listeners then navigate through ActivityNavigator or toast the server
 * message. Editing paths first query the bill's lock and, when another employee holds it, offer
 * chat or a forced takeover. billDetail, refreshedBillDetail, needPrintBill and memberItems are
 * shared by the loading, display and receipt-printing code.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import bill.PrintItem;
import bill.ReceiptColumns;
import bill.SettlementTemplate;
import chat.ChatSessionLauncher;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionRecordDetailAct2;
import com.jalvonex.supercarstore.model.BillCheckDetails;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillDifferenceResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarConditionResult;
import com.jalvonex.supercarstore.model.CarDetectionAndBaoYangResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CommonGridItem;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.DispatchBill;
import com.jalvonex.supercarstore.model.DispatchDetailRequest;
import com.jalvonex.supercarstore.model.DispatchDetailResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.LockInfo;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.MaintenanceDetail;
import com.jalvonex.supercarstore.model.MaintenanceRequest;
import com.jalvonex.supercarstore.model.MemberItem;
import com.jalvonex.supercarstore.model.QueryCarDetectionAndBaoYangRequest;
import com.jalvonex.supercarstore.model.ReceptionBillServices;
import com.jalvonex.supercarstore.model.ReceptionGoods;
import com.jalvonex.supercarstore.model.ReceptionSettingModel;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.WechatTemplateMessages;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import permission.LocalStore;
import app.task2.BillCheckSubmitTask;
import app.task2.BillDetailTask;
import app.task2.BillDifferenceTask;
import app.task2.MainBoardTask;
import app.task2.BillServicesTask;
import app.task2.BindOrUnbindClientTask;
import app.task2.CarDetectionAndBaoYangTask;
import app.task2.DispatchDetailTask;
import app.task2.ForceLockTask;
import app.task2.GetLockInfoTask;
import app.task2.MaintenanceDetailTask;
import app.task2.SettingDetailTask;
import app.task2.UnlockTask;
import app.util3.CharSequenceUtils;
import app.util3.DateUtils;
import app.util3.DensityUtils;
import app.util3.LakalaPayHelper;
import app.util3.Logger;
import app.util3.MoneyUtils;

/**
 * Suppressed because the fragment receives its callback through a constructor argument, which this
 * lint check reports for fragments.
 */
@SuppressLint("ValidFragment")
public class ReceptionBillFragment extends BaseProgressFragment implements View.OnClickListener {
    /**
     * Used as the log tag when receipt payment lines are padded in printReceipt.
     */
    public static final String TAG = ReceptionBillFragment.class.getSimpleName();

    /**
     * These three layouts are switched by loadBillMainBoard: before the request the loading and
     * content layouts are shown and retry is hidden; afterwards loading is hidden and retry is
     * shown on any failure. reloadBillDetail also hides loading and shows retry when it fails.
     */
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private LinearLayout contentLayout;
    /**
     * Both grids share itemClickListener and are refilled with fresh adapters on every
     * refreshContent, so their items must keep the functionId values the listener's switch
     * expects.
     */
    private MyGridView firstGridView;
    private MyGridView secondGridView;
    private ViewHolderAdapter<CommonGridItem> firstGridAdapter;
    private ViewHolderAdapter<CommonGridItem> secondGridAdapter;
    /**
     * Holds the maintenance entry and the status cards in the order refreshContent adds them; it
     * is emptied at the start of each refresh.
     */
    private LinearLayout detailContainer;
    private ScrollView scrollView;
    /**
     * Main board result of the last successful load. Click handlers read this field when clicked
     * rather than capturing it, so after a reload they act on the newest bill.
     */
    public BillDetailResult billDetail;
    /**
     * Full bill detail fetched by reloadBillDetail; printReceipt takes its item rows, totals and
     * member card information from here.
     */
    public BillDetailResult refreshedBillDetail;
    /**
     * Taken from the intent and cleared by the delayed task in init after its first run, so only
     * the first automatic open uses the quick-add goods and service list.
     */
    private boolean isQuickAddService;
    private boolean finishToHome;
    /**
     * Starts false and is set only when the reception settings request returns, so checks made
     * before that response see false.
     */
    private boolean needPrintBill;
    /**
     * Copied from the intent's BillDetailResult in init and sent as the id by every bill, lock and
     * dispatch request here.
     */
    private String billId;
    /**
     * The bill object passed in the intent; the quick-add navigation passes this object rather
     * than the loaded billDetail.
     */
    private BillDetailResult initialBillDetail;
    /**
     * Keyed by billMemberCardId, so adding the same card twice replaces its entry instead of
     * printing it twice; each entry becomes one receipt row with quantity 1.
     */
    public HashMap<String, MemberItem> memberItems = new HashMap<String, MemberItem>();
    private ArrayList<CommonGridItem> primaryItems = new ArrayList<CommonGridItem>();
    private ArrayList<CommonGridItem> secondaryItems = new ArrayList<CommonGridItem>();
    private Activity activity;
    private ReceptionRecordDetailAct2.BillDetailCallback callback;
    private MessageDialog bindClientDialog;
    private MessageDialog chatDialog;
    /**
     * Lock holder found by checkEditLock (takeover source 1), kept apart from lockInfo, which
     * queryLockState and queryLockInfoForEdit fill (source 2); showTakeoverDialog picks one by
     * that source number.
     */
    private LockInfo pendingLockInfo;
    private LockInfo lockInfo;
    private MessageDialog editPermissionDialog;
    private MessageDialog acquireEditDialog;
    /**
     * Chat account of the current lock holder, set by the lock queries; when empty, the contact
     * button shows a toast instead of opening a chat.
     */
    private String netEasyAccountId;
    MessageDialog pickupDialog;
    /**
     * Set through setPrinter and handed to LakalaPayHelper.printItems; it stays null until a
     * caller sets it.
     */
    private AidlPrinter printer = null;
    /**
     * Records the last value given to setWechatPush.
     */
    private boolean wechatPushEnabled = true;
    /**
     * Handles clicks in both grids. Listeners are attached only from setupPrimaryGrid and
     * setupSecondaryGrid, which run only when billDetail is non-null, so billDetail is set here.
     * Items 5 to 7 do nothing when billDetail.car is null. Each item checks its own ACL code;
     * items 3 and 8 check none.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the clicked grid's own adapter, so one listener serves both
            // grids; a null item is ignored.
            CommonGridItem gridItem = (CommonGridItem) parent.getAdapter().getItem(position);
            if (gridItem == null) {
                return;
            }
            // The ACL set is read on every click, so a change in permissions applies without
            // rebuilding the grids.
            Set<String> acl = LocalStore.getAclSet();
            // Functions 5 to 7 read carId or carNumber from billDetail.car, which is why they are
            // skipped without a car; function 8 passes the car even when it is null.
            if (billDetail.car == null && gridItem.functionId >= 5 && gridItem.functionId <= 7) {
                return;
            }
            switch (gridItem.functionId) {
                case 1:
                    // Same path as the quotation card's tap: with ACL 224, a bill in state "0"
                    // goes through the lock check in queryLockState(false); any other state opens
                    // the goods and service page directly.
                    if (acl.contains("224")) {
                        if (billDetail != null && "0".equals(billDetail.stateOption.getValue())) {
                            queryLockState(false);
                        } else {
                            // While the quick-add flag is still set, the list page gets the
                            // intent's bill and the needPrintBill value.
                            if (isQuickAddService) {
                                ActivityNavigator.openReceptionRecordDetailGoodsServiceList(
                                        activity, initialBillDetail, isQuickAddService, needPrintBill, true);
                            } else {
                                ActivityNavigator.openReceptionRecordDetailGoodsService(activity,
                                        billDetail, true);
                            }
                        }
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                    break;
                case 2:
                    if (acl.contains("94")) {
                        // With a dispatch bill id the existing dispatch detail opens; otherwise
                        // the same page opens with a null id.
                        if (billDetail.dispatchInfo != null && !TextUtils.isEmpty(billDetail.dispatchInfo.dispatchBillId)) {
                            ActivityNavigator.openDispatchDetailWithResult(activity,
                                    billDetail.dispatchInfo.dispatchBillId, billDetail);
                        } else {
                            ActivityNavigator.openDispatchDetailWithResult(activity, null, billDetail);
                        }
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                    break;
                case 3:
                    // The material list has no ACL check here.
                    ActivityNavigator.openInventoryMaterialList(activity, billDetail, null, true);
                    break;
                case 4:
                    if (acl.contains("225")) {
                        ActivityNavigator.openCarCheckRecordDetail(activity, billDetail);
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                    break;
                case 5:
                    if (acl.contains("107")) {
                        // Without a client the client page opens with a null client id but still
                        // receives the car id.
                        if (billDetail.client == null) {
                            ActivityNavigator.openClientDetail(activity, true, null, billDetail.car.carId);
                        } else {
                            ActivityNavigator.openClientDetail(activity, true, billDetail.client.clientId,
                                    billDetail.car.carId);
                        }
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                    break;
                case 6:
                    if (acl.contains("52")) {
                        ActivityNavigator.openCarDetailCheck(activity, billDetail.car.carId,
                                billDetail.car.carNumber, true);
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                    break;
                case 7:
                    if (acl.contains("52")) {
                        ActivityNavigator.openCarConsumptionHistory(activity, billDetail.car.carNumber,
                                billDetail.car.carId);
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                    break;
                case 8:
                    // The reminder list receives the car object as it is, which may be null.
                    ActivityNavigator.openReceptionDetailRemindingList(activity, billDetail.car);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The callback may be null; loadBillMainBoard checks it before reporting a loaded bill.
     */
    public ReceptionBillFragment(ReceptionRecordDetailAct2.BillDetailCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_reception_bill;
    }

    @Override
    protected void initView(View view) {
        // activity must be set first because the later steps read the intent through it;
        // readIntentFlags must run before init, which checks isQuickAddService. The EventBus
        // registration is undone in onDestroy.
        activity = getActivity();
        EventBus.getDefault().register(this);
        findViews(view);
        setListener();
        readIntentFlags();
        init();
    }

    private void readIntentFlags() {
        // Missing extras count as false.
        isQuickAddService = activity.getIntent().getBooleanExtra("isQuickAddService", false);
        finishToHome = activity.getIntent().getBooleanExtra("finishToHome", false);
    }

    /**
     * Runs three independent steps: a settings request for needPrintBill, a main board load when
     * the intent carries a bill id, and an optional delayed quick-add open. refreshAfterChange
     * calls this again, so the bill id is re-read from the intent on every refresh.
     */
    public void init() {
        loadReceptionSetting();
        initialBillDetail = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        // billId is assigned whatever the intent bill holds, even null or empty, before the
        // emptiness test; the load runs only for a non-empty id.
        if (initialBillDetail != null && !TextUtils.isEmpty(billId = initialBillDetail.billId)) {
            loadBillMainBoard(false);
        }
        if (isQuickAddService) {
            // The Handler is created on the calling thread, normally the UI thread, and runs the
            // quick-add check after 1000 ms; the delay is not tied to the main board request
            // finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Set<String> acl = LocalStore.getAclSet();
                    if (acl.contains("224")) {
                        queryLockState(true);
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                    // Cleared whether or not the ACL check passed, so later taps use the normal
                    // goods and service page.
                    isQuickAddService = false;
                }
            }, 1000L);
        }
    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading_container);
        retryLayout = (LinearLayout) view.findViewById(R.id.ll_reception_record_detail_refresh);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_reception_bill_content);
        firstGridView = (MyGridView) view.findViewById(R.id.gv_reception_bill_first_menu);
        secondGridView = (MyGridView) view.findViewById(R.id.gv_reception_bill_second_menu);
        scrollView = (ScrollView) view.findViewById(R.id.sv_reception_record_detail);
        detailContainer = (LinearLayout) view.findViewById(R.id.ll_reception_bill_status_container);
    }

    private void setListener() {
    }

    /**
     * Rebuilds the four document functions (ids 1 to 4) and a new adapter each time it is called;
     * these items never get a num here, so their badges stay hidden.
     */
    private void setupPrimaryGrid() {
        primaryItems.clear();
        CommonGridItem quotationItem = new CommonGridItem();
        quotationItem.functionId = 1;
        quotationItem.icon = R.drawable.icon_werpping_quotation_order;
        quotationItem.title = "报价单";
        primaryItems.add(quotationItem);

        CommonGridItem workOrderItem = new CommonGridItem();
        workOrderItem.functionId = 2;
        workOrderItem.icon = R.drawable.icon_werpping_construction_order;
        workOrderItem.title = "施工单";
        primaryItems.add(workOrderItem);

        CommonGridItem materialItem = new CommonGridItem();
        materialItem.functionId = 3;
        materialItem.icon = R.drawable.icon_werpping_material_list;
        materialItem.title = "材料单";
        primaryItems.add(materialItem);

        CommonGridItem inspectionItem = new CommonGridItem();
        inspectionItem.functionId = 4;
        inspectionItem.icon = R.drawable.icon_werpping_vehicle_manifest;
        inspectionItem.title = "检车单";
        primaryItems.add(inspectionItem);

        firstGridAdapter = new ViewHolderAdapter<CommonGridItem>(activity, primaryItems, R.layout.widget_reception_grid_item) {
            @Override
            public void convert(ViewHolder helper, CommonGridItem item, int position) {
                ImageView icon = (ImageView) helper.findView(R.id.iv_reception_grid_icon);
                TextView title = (TextView) helper.findView(R.id.tv_reception_grid_title);
                TextView num = (TextView) helper.findView(R.id.tv_reception_grid_num);

                icon.setImageResource(item.icon);
                title.setText(item.title);
                // A zero count hides the badge; a non-zero count is shown through
                // MoneyUtils.formatFloat at 10sp.
                if (item.num != 0) {
                    num.setVisibility(View.VISIBLE);
                    num.setTextSize(10);
                    num.setText("" + MoneyUtils.formatFloat(item.num));
                } else {
                    num.setVisibility(View.GONE);
                }
            }
        };
        firstGridView.setAdapter(firstGridAdapter);
        firstGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Builds functions 5 to 8 with num left unset; refreshContent fills the counts for 7 and 8
     * after this returns and then notifies the adapter.
     */
    private void setupSecondaryGrid() {
        secondaryItems.clear();
        CommonGridItem customerItem = new CommonGridItem();
        customerItem.functionId = 5;
        customerItem.icon = R.drawable.icon_werpping_customer_info;
        customerItem.title = "客户档案";
        secondaryItems.add(customerItem);

        CommonGridItem vehicleItem = new CommonGridItem();
        vehicleItem.functionId = 6;
        vehicleItem.icon = R.drawable.icon_werpping_vehicle_information;
        vehicleItem.title = "车辆信息";
        secondaryItems.add(vehicleItem);

        CommonGridItem historyItem = new CommonGridItem();
        historyItem.functionId = 7;
        historyItem.icon = R.drawable.icon_werpping_historical_entry_of_the_library;
        historyItem.title = "历史进店";
        secondaryItems.add(historyItem);

        CommonGridItem reminderItem = new CommonGridItem();
        reminderItem.functionId = 8;
        reminderItem.icon = R.drawable.icon_werpping_intelligent_prompt;
        reminderItem.title = "智能提醒";
        secondaryItems.add(reminderItem);

        secondGridAdapter = new ViewHolderAdapter<CommonGridItem>(activity, secondaryItems, R.layout.widget_reception_grid_item_second) {
            @Override
            public void convert(ViewHolder helper, CommonGridItem item, int position) {
                ImageView icon = (ImageView) helper.findView(R.id.iv_reception_grid_icon);
                TextView title = (TextView) helper.findView(R.id.tv_reception_grid_title);
                TextView num = (TextView) helper.findView(R.id.tv_reception_grid_num);

                icon.setImageResource(item.icon);
                title.setText(item.title);
                if (item.num != 0) {
                    // When the text form of num is longer than two characters the badge is resized
                    // to 25dp square; the text itself is num cast to int.
                    if (String.valueOf(item.num).length() > 2) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) num.getLayoutParams();
                        layoutParams.width = DensityUtils.dip2px(activity, 25.0F);
                        layoutParams.height = DensityUtils.dip2px(activity, 25.0F);
                        num.setLayoutParams(layoutParams);
                    }
                    num.setVisibility(View.VISIBLE);
                    num.setText("" + (int) item.num);
                } else {
                    num.setVisibility(View.GONE);
                }
            }
        };
        secondGridView.setAdapter(secondGridAdapter);
        secondGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Tells other subscribers to refresh their reception data, then reruns init, which reloads the
     * settings and the main board. Called after a successful WeChat push change and after a quick
     * print finishes.
     */
    public void refreshAfterChange() {
        EventMessage event = new EventMessage();
        event.setAction("refresh_reception_record_condition_data");
        EventBus.getDefault().post(event);
        init();
    }

    /**
     * Reached from the bind tip dialog; opening the active workplace list needs ACL 63.
     */
    private void openBillPage() {
        Set<String> acl = LocalStore.getAclSet();
        if (acl.contains("63")) {
            ActivityNavigator.openActiveWorkplaceList(activity, true);
        } else {
            Toast.makeText(activity, "没有操作权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Inflates one status card for the given type (0 to 6), fills its title, icon, detail lines
     * and optional action button from billDetail, and appends it to detailContainer, so cards
     * appear in call order. Nothing is added without a bill; an unknown type adds the card with
     * only its layout defaults.
     */
    private void addStatusItem(int statusType) {
        if (billDetail == null) {
            return;
        }
        final Set<String> acl = LocalStore.getAclSet();
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied before addView.
        final View statusView = LayoutInflater.from(activity).inflate(R.layout.widget_reception_status_menu, null);
        TextView tvTitle = (TextView) statusView.findViewById(R.id.tv_widget_reception_status_title);
        ImageView imgIcon = (ImageView) statusView.findViewById(R.id.img_widget_reception_status_icon);
        TextView tvDetail1 = (TextView) statusView.findViewById(R.id.tv_widget_reception_status_detail1);
        TextView tvDetail2 = (TextView) statusView.findViewById(R.id.tv_widget_reception_status_detail2);
        TextView tvDetail3 = (TextView) statusView.findViewById(R.id.tv_widget_reception_status_detail3);
        TextView tvDetail4 = (TextView) statusView.findViewById(R.id.tv_widget_reception_status_detail4);
        TextView tvDetailAction = (TextView) statusView.findViewById(R.id.tv_widget_reception_status_action);
        TextView tvSourceType = (TextView) statusView.findViewById(R.id.tv_widget_reception_status_source_type);
        LinearLayout ll = (LinearLayout) statusView.findViewById(R.id.ll_reception_status_container);
        // Used only by the dispatch card: it becomes true when dispatch or material data exists or
        // the dispatch button is shown, and decides whether the card's tappable area is visible.
        boolean hasAction = false;
        switch (statusType) {
            case 0:
                tvTitle.setText("接待");
                imgIcon.setImageResource(R.drawable.icon_werpping_reception_disabled);
                if (!TextUtils.isEmpty(billDetail.remark)) {
                    tvDetail1.setText("嘱咐：" + billDetail.remark);
                } else {
                    tvDetail1.setText("嘱咐：空");
                }
                // INVISIBLE rather than GONE keeps the source label's space in the layout.
                if (billDetail != null && billDetail.sourceType != null) {
                    tvSourceType.setVisibility(View.VISIBLE);
                    tvSourceType.setText(billDetail.sourceType.name);
                } else {
                    tvSourceType.setVisibility(View.INVISIBLE);
                }
                StringBuilder sb = new StringBuilder();
                if (billDetail.creator != null && !TextUtils.isEmpty(billDetail.creator.realName)) {
                    sb.append(billDetail.creator.realName + "  ");
                }
                if (billDetail.dateCreated != null) {
                    sb.append(DateUtils.formatDotMinuteFromDateTimeAlt(billDetail.dateCreated));
                }
                tvDetail2.setText(sb.toString());
                tvDetail3.setText("");
                // The edit button shows only for state "0" with ACL 4; otherwise it is hidden and
                // the card body still opens the reception info.
                if ("0".equals(billDetail.stateOption.value) && acl.contains("4")) {
                    tvDetailAction.setText("编辑");
                    tvDetailAction.setTextColor(Color.WHITE);
                    tvDetailAction.setBackgroundResource(R.drawable.bg_shape_green_corner1000_normal);
                    tvDetailAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openReceptionEditInfo(activity, billDetail);
                        }
                    });
                } else {
                    tvDetailAction.setVisibility(View.GONE);
                }
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openReceptionInfoDetail(activity, billDetail);
                    }
                });
                break;
            case 1:
                // For state "0" the card is green with the disabled icon once a detection exists
                // and black with the normal icon before; for any other state it is green.
                if ("0".equals(billDetail.stateOption.value)) {
                    if (billDetail.hasDetection) {
                        tvTitle.setTextColor(activity.getResources().getColor(R.color.green_one));
                        imgIcon.setImageResource(R.drawable.icon_werpping_reception_disabled);
                        tvDetail1.setTextColor(activity.getResources().getColor(R.color.green_one));
                        tvDetail2.setTextColor(activity.getResources().getColor(R.color.green_one));
                        tvDetail3.setTextColor(activity.getResources().getColor(R.color.green_one));
                    } else {
                        tvTitle.setTextColor(activity.getResources().getColor(R.color.black_two));
                        imgIcon.setImageResource(R.drawable.icon_werpping_reception_normal);
                        tvDetail1.setTextColor(activity.getResources().getColor(R.color.black_six));
                        tvDetail2.setTextColor(activity.getResources().getColor(R.color.black_six));
                        tvDetail3.setTextColor(activity.getResources().getColor(R.color.black_six));
                    }
                } else {
                    tvTitle.setTextColor(activity.getResources().getColor(R.color.green_one));
                    imgIcon.setImageResource(R.drawable.icon_werpping_reception_disabled);
                    tvDetail1.setTextColor(activity.getResources().getColor(R.color.green_one));
                    tvDetail2.setTextColor(activity.getResources().getColor(R.color.green_one));
                    tvDetail3.setTextColor(activity.getResources().getColor(R.color.green_one));
                }
                tvTitle.setText("检车");
                // Abnormal items are those with isPass false. Example: five detection items with
                // two failing give the text "共发现2个问题" (two problems found), shown only when
                // hasDetection is true.
                List<CarCheckItem> abnormalItems = new ArrayList<>();
                CarConditionResult detection = billDetail.detection;
                if (detection != null) {
                    if (detection != null) {
                        if (detection.detectionItems != null && detection.detectionItems.size() > 0) {
                            for (CarCheckItem item : detection.detectionItems) {
                                if (!item.isPass) {
                                    abnormalItems.add(item);
                                }
                            }
                        }
                    }
                    if (billDetail.hasDetection) {
                        tvDetail1.setText("共发现" + abnormalItems.size() + "个问题");
                    } else {
                        tvDetail1.setText("");
                    }
                    // The conclusion falls back to "无" (none) after a detection or "暂未检车" (not yet
                    // inspected) before one. When detection is null, all three detail lines keep
                    // their layout text.
                    if (!TextUtils.isEmpty(detection.result)) {
                        tvDetail2.setText("检车结论：" + detection.result);
                    } else {
                        tvDetail2.setText(billDetail.hasDetection ? "检车结论：无" : "暂未检车");
                    }
                    if (!TextUtils.isEmpty(detection.operatorName)) {
                        tvDetail3.setText("检修人： " + detection.operatorName);
                    } else {
                        tvDetail3.setText("");
                    }
                }
                // The inspect button needs state "0" and ACL 226, while opening the record by
                // tapping the card needs ACL 225, checked at tap time.
                if ("0".equals(billDetail.stateOption.value) && acl.contains("226")) {
                    tvDetailAction.setText("检车");
                    tvDetailAction.setTextColor(Color.WHITE);
                    tvDetailAction.setBackgroundResource(R.drawable.bg_shape_green_corner1000_normal);
                    tvDetailAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openCarCheckRecordEdit(activity, billDetail);
                        }
                    });
                } else {
                    tvDetailAction.setVisibility(View.GONE);
                }
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LocalStore.getAclSet().contains("225")) {
                            ActivityNavigator.openCarCheckRecordDetail(activity, billDetail);
                        } else {
                            ToastUtils.showSampleToast(activity, "无权限");
                        }
                    }
                });
                break;
            case 2:
                if ("0".equals(billDetail.stateOption.value)) {
                    tvTitle.setTextColor(activity.getResources().getColor(R.color.black_two));
                    imgIcon.setImageResource(R.drawable.icon_werpping_reception_normal);
                    tvDetail1.setTextColor(activity.getResources().getColor(R.color.black_six));
                    tvDetail2.setTextColor(activity.getResources().getColor(R.color.black_two));
                    tvDetail3.setTextColor(activity.getResources().getColor(R.color.black_six));
                } else {
                    tvTitle.setTextColor(activity.getResources().getColor(R.color.green_one));
                    imgIcon.setImageResource(R.drawable.icon_werpping_reception_disabled);
                    tvDetail1.setTextColor(activity.getResources().getColor(R.color.green_one));
                    tvDetail2.setTextColor(activity.getResources().getColor(R.color.green_one));
                    tvDetail3.setTextColor(activity.getResources().getColor(R.color.green_one));
                }
                tvTitle.setText("报价");
                // Shows the service category names and the paid amount prefixed with ¥; missing
                // values clear the line.
                if (!TextUtils.isEmpty(billDetail.serviceCategoryNames)) {
                    tvDetail1.setText(billDetail.serviceCategoryNames);
                } else {
                    tvDetail1.setText("");
                }
                if (!TextUtils.isEmpty(billDetail.paid)) {
                    tvDetail2.setText("¥" + billDetail.paid);
                } else {
                    tvDetail2.setText("");
                }
                tvDetail3.setText("");
                // The "提交结账" (submit for checkout) button starts a chain: checkBillDifference, an
                // optional difference dialog, checkEditLock with a possible takeover, then
                // queryCarDetection, which opens the commit page.
                if ("0".equals(billDetail.stateOption.value) && acl.contains("4")) {
                    tvDetailAction.setText("提交结账");
                    tvDetailAction.setTextColor(Color.WHITE);
                    tvDetailAction.setBackgroundResource(R.drawable.bg_shape_green_corner1000_normal);
                    tvDetailAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkBillDifference();
                        }
                    });
                } else {
                    tvDetailAction.setVisibility(View.GONE);
                }
                // Same tap behaviour as grid function 1.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LocalStore.getAclSet().contains("224")) {
                            if (billDetail != null && "0".equals(billDetail.stateOption.getValue())) {
                                queryLockState(false);
                            } else {
                                if (isQuickAddService) {
                                    ActivityNavigator.openReceptionRecordDetailGoodsServiceList(activity,
                                            initialBillDetail, isQuickAddService, needPrintBill, true);
                                } else {
                                    ActivityNavigator.openReceptionRecordDetailGoodsService(activity,
                                            billDetail, true);
                                }
                            }
                        } else {
                            ToastUtils.showSampleToast(activity, "无权限");
                        }
                    }
                });
                break;
            case 3:
                if ("0".equals(billDetail.stateOption.value)) {
                    tvTitle.setTextColor(activity.getResources().getColor(R.color.black_two));
                    imgIcon.setImageResource(R.drawable.icon_werpping_reception_normal);
                    tvDetail1.setTextColor(activity.getResources().getColor(R.color.black_six));
                    tvDetail2.setTextColor(activity.getResources().getColor(R.color.black_six));
                    tvDetail3.setTextColor(activity.getResources().getColor(R.color.black_six));
                } else {
                    tvTitle.setTextColor(activity.getResources().getColor(R.color.green_one));
                    imgIcon.setImageResource(R.drawable.icon_werpping_reception_disabled);
                    tvDetail1.setTextColor(activity.getResources().getColor(R.color.green_one));
                    tvDetail2.setTextColor(activity.getResources().getColor(R.color.green_one));
                    tvDetail3.setTextColor(activity.getResources().getColor(R.color.green_one));
                }
                tvTitle.setText("派工");
                // Without dispatch data both counts are shown as 0.
                if (billDetail.dispatchInfo != null) {
                    tvDetail1.setText("已派：" + billDetail.dispatchInfo.dispatchedNum + "  待派：" + billDetail.dispatchInfo.waitDispatchNum);
                    hasAction = true;
                } else {
                    tvDetail1.setText("已派：0  待派：0");
                }
                // Picked and waiting material amounts go through MoneyUtils.formatFloat.
                if (billDetail.materialBill != null) {
                    tvDetail2.setText(
                            "已领：" + MoneyUtils.formatFloat(billDetail.materialBill.pickedNum) + "  待领：" + MoneyUtils.formatFloat(billDetail.materialBill.waitPickNum));
                    hasAction = true;
                } else {
                    tvDetail2.setText("已领：0  待领：0");
                }
                tvDetail3.setText("");
                // With state "0" and ACL 95 the button either toasts that no dispatch is needed,
                // when dispatch data is missing or both counts are zero, or loads the existing
                // dispatch detail, or, when no dispatch bill id exists yet, loads the bill's
                // services to build one. Example: 0 dispatched, 3 waiting and no id leads to
                // openBillServices.
                if ("0".equals(billDetail.stateOption.value) && acl.contains("95")) {
                    tvDetailAction.setText("派工");
                    tvDetailAction.setTextColor(Color.WHITE);
                    tvDetailAction.setBackgroundResource(R.drawable.bg_shape_green_corner1000_normal);
                    tvDetailAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DispatchBill dispatchInfo = billDetail.dispatchInfo;
                            if (dispatchInfo != null && (dispatchInfo.dispatchedNum != 0 || dispatchInfo.waitDispatchNum != 0)) {
                                if (!TextUtils.isEmpty(dispatchInfo.dispatchBillId)) {
                                    showDispatchDetail(billDetail.dispatchInfo.dispatchBillId);
                                } else {
                                    openBillServices();
                                }
                            } else {
                                ToastUtils.showSampleToast(activity, "当前车单无服务项目，无需派工");
                            }
                        }
                    });
                    hasAction = true;
                } else {
                    tvDetailAction.setVisibility(View.GONE);
                }
                // Without dispatch data, material data or the button, the card's body is hidden so
                // there is nothing to tap.
                if (hasAction) {
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (acl.contains("94")) {
                                if (billDetail.dispatchInfo != null && !TextUtils.isEmpty(billDetail.dispatchInfo.dispatchBillId)) {
                                    ActivityNavigator.openDispatchDetailWithResult(activity,
                                            billDetail.dispatchInfo.dispatchBillId, billDetail);
                                } else {
                                    ActivityNavigator.openDispatchDetailWithResult(activity, null, billDetail);
                                }
                            } else {
                                ToastUtils.showSampleToast(activity, "无权限");
                            }
                        }
                    });
                    ll.setVisibility(View.VISIBLE);
                } else {
                    ll.setVisibility(View.GONE);
                }
                break;
            case 4:
                // States "0" and "2" use black text and the normal icon, state "1" green; any
                // other state keeps the layout's colours.
                if ("0".equals(billDetail.stateOption.value) || "2".equals(billDetail.stateOption.value)) {
                    tvTitle.setTextColor(activity.getResources().getColor(R.color.black_two));
                    imgIcon.setImageResource(R.drawable.icon_werpping_reception_normal);
                    tvDetail1.setTextColor(activity.getResources().getColor(R.color.black_six));
                    tvDetail2.setTextColor(activity.getResources().getColor(R.color.black_six));
                    tvDetail3.setTextColor(activity.getResources().getColor(R.color.black_six));
                } else if ("1".equals(billDetail.stateOption.value)) {
                    tvTitle.setTextColor(activity.getResources().getColor(R.color.green_one));
                    imgIcon.setImageResource(R.drawable.icon_werpping_reception_disabled);
                    tvDetail1.setTextColor(activity.getResources().getColor(R.color.green_one));
                    tvDetail2.setTextColor(activity.getResources().getColor(R.color.green_one));
                    tvDetail3.setTextColor(activity.getResources().getColor(R.color.green_one));
                }
                tvTitle.setText("结账");
                tvDetail1.setText("实收：¥" + billDetail.paid);
                // Entries from billCheckDetails and memberCardCheckDetails are split by sourceType
                // "0" and "1"; entries with any other sourceType are dropped.
                List<BillCheckDetails> billCheckDetails1 = new ArrayList<>();
                List<BillCheckDetails> billCheckDetails2 = new ArrayList<>();
                if (billDetail.billCheckDetails != null && billDetail.billCheckDetails.size() > 0) {
                    for (int i = 0; i < billDetail.billCheckDetails.size(); i++) {
                        BillCheckDetails checkDetails = billDetail.billCheckDetails.get(i);
                        State payType = checkDetails.payTypeOption;
                        if (payType != null) {
                            if ("3".equals(payType.getValue())) {
                            }
                        }
                        if ("0".equals(checkDetails.sourceType)) {
                            billCheckDetails1.add(checkDetails);
                        } else if ("1".equals(checkDetails.sourceType)) {
                            billCheckDetails2.add(checkDetails);
                        }
                    }
                }
                if (billDetail.memberCardCheckDetails != null && billDetail.memberCardCheckDetails.size() > 0) {
                    for (int i = 0; i < billDetail.memberCardCheckDetails.size(); i++) {
                        BillCheckDetails checkDetails = billDetail.memberCardCheckDetails.get(i);
                        State payType = checkDetails.payTypeOption;
                        if (payType != null) {
                            if ("3".equals(payType.getValue())) {
                            }
                        }
                        if ("0".equals(checkDetails.sourceType)) {
                            billCheckDetails1.add(checkDetails);
                        } else if ("1".equals(checkDetails.sourceType)) {
                            billCheckDetails2.add(checkDetails);
                        }
                    }
                }
                // Deductions are listed only when their string parses to a value above zero, then
                // each sourceType "0" payment as "label： ¥price". Example: coupon "10" and one
                // payment labelled 现金 with price "90" give "券抵扣： ¥10  现金： ¥90  ".
                StringBuilder paymentSb = new StringBuilder();
                if (!TextUtils.isEmpty(billDetail.couponDeductionAmount) && Float.parseFloat(billDetail.couponDeductionAmount) > 0) {
                    paymentSb.append("券抵扣： ¥" + billDetail.couponDeductionAmount + "  ");
                }
                if (!TextUtils.isEmpty(billDetail.bonusAmount) && Float.parseFloat(billDetail.bonusAmount) > 0) {
                    paymentSb.append("分红抵扣： ¥" + billDetail.bonusAmount + "  ");
                }
                if (!TextUtils.isEmpty(billDetail.shareCapitalAmount) && Float.parseFloat(billDetail.shareCapitalAmount) > 0) {
                    paymentSb.append("股本抵扣： ¥" + billDetail.shareCapitalAmount + "  ");
                }
                if (!TextUtils.isEmpty(billDetail.depositedAmount) && Float.valueOf(billDetail.depositedAmount) > 0) {
                    paymentSb.append("定金： ¥" + billDetail.depositedAmount);
                }
                for (int i = 0; i < billCheckDetails1.size(); i++) {
                    BillCheckDetails checkDetails = billCheckDetails1.get(i);
                    State payType = checkDetails.payTypeOption;
                    // Payment type "53" takes its label from customPayType; a payment with neither
                    // a usable type nor a custom type is listed with its price only.
                    if (payType != null && !"53".equals(payType.getValue())) {
                        paymentSb.append(checkDetails.payTypeOption.getDesc() + "： ");
                    } else if (checkDetails.customPayType != null) {
                        paymentSb.append(checkDetails.customPayType.name + "： ");
                    }
                    paymentSb.append("¥" + checkDetails.price + "  ");
                }
                if (!TextUtils.isEmpty(paymentSb.toString())) {
                    tvDetail2.setText(paymentSb.toString());
                } else {
                    tvDetail2.setText("");
                }
                if (!TextUtils.isEmpty(billDetail.checkDate)) {
                    tvDetail3.setText(billDetail.checkDate);
                } else {
                    tvDetail3.setText("");
                }
                if ("2".equals(billDetail.stateOption.value) && acl.contains("5")) {
                    if (!TextUtils.isEmpty(billDetail.depositedPrice) && Float.valueOf(billDetail.depositedPrice) > 0) {
                        tvDetail2.setText("已收定金：¥" + billDetail.depositedPrice);
                    } else {
                        tvDetail2.setText("");
                    }
                    tvDetailAction.setBackgroundResource(R.drawable.bg_shape_green_corner1000_normal);
                    tvDetailAction.setTextColor(Color.WHITE);
                    tvDetailAction.setText("结账");
                    tvDetailAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean needSelectMember = false;
                            if (ReceptionBillFragment.this.billDetail.billMemberCards != null
                                    && ReceptionBillFragment.this.billDetail.billMemberCards.size() > 0) {
                                needSelectMember = true;
                            }
                            ActivityNavigator.openPayCheckOut(activity, ReceptionBillFragment.this.billDetail,
                                    needSelectMember, null, needPrintBill, false, false);
                        }
                    });
                } else if ("0".equals(billDetail.stateOption.value)) {
                    // In state "0" a deposit above zero hides the button and shows the amount;
                    // otherwise the button is shown, and the ACL 304 check below fills it as "收定金"
                    // (receive deposit) or hides it again.
                    if (!TextUtils.isEmpty(billDetail.depositedPrice) && Float.valueOf(billDetail.depositedPrice) > 0) {
                        tvDetailAction.setVisibility(View.GONE);
                        tvDetail1.setText("已收定金：¥" + billDetail.depositedPrice);
                    } else {
                        tvDetail1.setText("");
                        tvDetailAction.setVisibility(View.VISIBLE);
                    }
                    tvDetail2.setText("");
                    tvDetail3.setText("");
                    if (acl.contains("304")) {
                        tvDetailAction.setBackgroundResource(R.drawable.bg_shape_green_corner1000_normal);
                        tvDetailAction.setTextColor(Color.WHITE);
                        tvDetailAction.setText("收定金");
                        tvDetailAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A deposit needs a client; without one, the tip dialog leads to
                                // the binding page.
                                if (billDetail.client != null) {
                                    ActivityNavigator.openReceiveDeposit(activity, billDetail);
                                } else {
                                    showTipDialog("当前车辆无客户信息，请先绑定客户");
                                }
                            }
                        });
                    } else {
                        tvDetailAction.setVisibility(View.GONE);
                    }
                } else {
                    tvDetailAction.setVisibility(View.GONE);
                }
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LocalStore.getAclSet().contains("224")) {
                            if (billDetail != null && "0".equals(billDetail.stateOption.getValue())) {
                                queryLockState(false);
                            } else {
                                if (isQuickAddService) {
                                    ActivityNavigator.openReceptionRecordDetailGoodsServiceList(activity,
                                            initialBillDetail, isQuickAddService, needPrintBill, true);
                                } else {
                                    ActivityNavigator.openReceptionRecordDetailGoodsService(activity,
                                            billDetail, true);
                                }
                            }
                        } else {
                            ToastUtils.showSampleToast(activity, "无权限");
                        }
                    }
                });
                break;
            case 5:
                tvTitle.setTextColor(activity.getResources().getColor(R.color.black_two));
                // The pickup card has no detail area; only its icon changes, for state "1".
                if ("1".equals(billDetail.stateOption.value)) {
                    imgIcon.setImageResource(R.drawable.icon_werpping_to_be_withdrawn);
                } else {
                    imgIcon.setImageResource(R.drawable.icon_werpping_reception_normal);
                }
                ll.setVisibility(View.GONE);
                tvTitle.setText("提车");
                break;
            // Shown by refreshContent only for state "3", instead of the checkout and pickup
            // cards.
            case 6:
                tvTitle.setTextColor(activity.getResources().getColor(R.color.green_one));
                imgIcon.setImageResource(R.drawable.icon_werpping_cancel_order);
                ll.setVisibility(View.GONE);
                tvTitle.setText("取消");
                break;
            default:
                break;
        }
        detailContainer.addView(statusView);
    }

    /**
     * Added by refreshContent only with ACL 230 and state "0". Its button enters the maintenance
     * flow when the car data is complete and otherwise opens the page for adding maintenance
     * information.
     */
    private void addMaintenanceEntry() {
        final View functionView = LayoutInflater.from(activity).inflate(R.layout.widget_reception_bill_function_menu, null);
        TextView quotationBtn = (TextView) functionView.findViewById(R.id.tv_widget_reception_status_action);
        quotationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 车架号为 17 位、里程大于 0 且已有云车型时才可进入保养流程
                if (billDetail != null && billDetail.car != null && billDetail.car.uniqueId != null
                        && billDetail.car.uniqueId.length() == 17 && billDetail.car.mileage != null
                        && Float.parseFloat(billDetail.car.mileage) > 0 && billDetail.car.cloudCarModelId != null) {
                    // With complete car data but a state other than "0", the tap does nothing; in
                    // state "0" the lock is checked before the maintenance detail is requested.
                    if (billDetail.stateOption != null && "0".equals(billDetail.stateOption.getValue())) {
                        queryLockInfoForEdit();
                    }
                } else {
                    ActivityNavigator.openMaintenanceAddInfo(activity, billDetail);
                }
            }
        });
        detailContainer.addView(functionView);
    }

    /**
     * With isRefresh false a successful load reports the bill through the callback and rebuilds
     * the page; with true it only stores the bill and fetches the full detail through
     * reloadBillDetail, which may print a receipt, without redrawing.
     */
    public void loadBillMainBoard(final boolean isRefresh) {
        BillMainBoardRequest request = new BillMainBoardRequest();
        request.billId = this.billId;

        MainBoardTask task = new MainBoardTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                // The network error text is kept only when no result came back; otherwise the
                // server message is shown on failure.
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        contentLayout.setVisibility(View.VISIBLE);
                        isSuccess = true;
                        // A successful response without a bill leaves the current content in place
                        // and shows no retry.
                        if (result.resultObject != null) {
                            billDetail = result.resultObject;
                            if (isRefresh) {
                                reloadBillDetail();
                            } else {
                                if (callback != null) {
                                    callback.onBillDetailLoaded(billDetail, null);
                                }
                                refreshContent();
                            }
                        }
                    }
                }
                if (!isSuccess) {
                    retryLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * When the bill is locked by someone else (non-empty desc) the lock is stored and a dialog
     * offers "进入查看" (enter to view), which opens the goods and service page; an unlocked bill or a
     * failed response navigates directly. A null result does nothing.
     */
    private void queryLockState(boolean isQuickAdd) {
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;

        final boolean isQuickAdd2 = isQuickAdd;
        GetLockInfoTask task = new GetLockInfoTask(activity, new TaskListener<ResponseResult<LockInfo>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<LockInfo> result) {
                activity.getString(R.string.net_error);
                if (result != null) {
                    if (result.success) {
                        if (result.resultObject != null && !TextUtils.isEmpty(result.resultObject.desc)) {
                            lockInfo = result.resultObject;
                            showLockDescDialog(lockInfo.desc, "进入查看", true);
                        } else if (isQuickAdd2) {
                            ActivityNavigator.openReceptionRecordDetailGoodsServiceList(activity,
                                    initialBillDetail, isQuickAdd2, needPrintBill, true);
                        } else {
                            ActivityNavigator.openReceptionRecordDetailGoodsService(activity,
                                    billDetail, true);
                        }
                    } else {
                        if (isQuickAdd2) {
                            ActivityNavigator.openReceptionRecordDetailGoodsServiceList(activity, initialBillDetail,
                                    isQuickAdd2, needPrintBill, true);
                        } else {
                            ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetail, true);
                        }
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Sends push state 0 when enabling and 2 when disabling; enabling also attaches a single
     * template of type "0" marked for push. On success any non-empty push failure reason is shown
     * as a long toast, and the page refreshes through refreshAfterChange.
     */
    public void setWechatPush(final boolean isPush) {
        this.wechatPushEnabled = isPush;
        BillRequest request = new BillRequest();
        request.billId = billId;
        request.pushWechatMessageState = isPush ? 0 : 2;
        if (isPush) {
            List<WechatTemplateMessages> wechatTemplates = new ArrayList<WechatTemplateMessages>();
            WechatTemplateMessages wechatTemplate1 = new WechatTemplateMessages();
            wechatTemplate1.templateType = "0";
            wechatTemplate1.isPush = true;
            wechatTemplates.add(wechatTemplate1);
            request.wechatTemplateMessages = wechatTemplates;
        }
        BillCheckSubmitTask task = new BillCheckSubmitTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        String toastMessage = "";
                        if (isPush && result.resultObject != null && result.resultObject.wechatMessageIsPush != null) {
                            toastMessage = result.resultObject.wechatMessageIsPush.failedReason;
                            if (TextUtils.isEmpty(result.resultObject.wechatMessageIsPush.failedReason)) {
                                toastMessage = "";
                            }
                        }
                        if (!TextUtils.isEmpty(toastMessage)) {
                            showMessage(toastMessage);
                        }
                        refreshAfterChange();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Loads the bill's services and opens the dispatch editor with a new BillResult built from
     * them. billDetail must be loaded, because both the request and the result read its billId.
     */
    public void openBillServices() {
        BillRequest request = new BillRequest();
        request.billId = billDetail.billId;

        BillServicesTask task = new BillServicesTask(activity, new TaskListener<ResponseResult<ArrayList<ReceptionBillServices>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ReceptionBillServices>> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            BillResult billResult = new BillResult();
                            billResult.billServices = toReceptionServices(result.resultObject);
                            billResult.billId = billDetail.billId;
                            ActivityNavigator.openEditDispatch(activity, billResult, null);
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Asks for all task bills of the dispatch; the editor opens only when at least one task bill
     * comes back, otherwise a successful call shows nothing.
     */
    public void showDispatchDetail(String dispatchBillId) {
        DispatchDetailRequest request = new DispatchDetailRequest();
        request.dispatchBillId = dispatchBillId;
        request.showAllTaskBill = true;

        DispatchDetailTask task = new DispatchDetailTask(activity, new TaskListener<ResponseResult<DispatchDetailResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<DispatchDetailResult> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null && result.resultObject.taskBills != null
                                && result.resultObject.taskBills.size() > 0) {
                            ActivityNavigator.openEditDispatch(activity, null, result.resultObject);
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setDispatchDetailRequest(request);
        task.execute();
    }

    /**
     * Lock step of the submit-checkout chain: a lock held by someone else opens the permission
     * dialog with takeover source 1; no lock or a failed query continues to queryCarDetection. A
     * null result stops the chain.
     */
    public void checkEditLock() {
        LockInfoRequest request = new LockInfoRequest();
        request.id = this.billId;

        GetLockInfoTask task = new GetLockInfoTask(activity, new TaskListener<ResponseResult<LockInfo>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<LockInfo> result) {
                activity.getString(R.string.net_error);
                if (result != null) {
                    if (result.success) {
                        if (result.resultObject != null && !TextUtils.isEmpty(result.resultObject.desc)) {
                            pendingLockInfo = result.resultObject;
                            // Built from the holder's real name and platform, naming the holder
                            // three times: as editing, as the person to contact, and in the
                            // takeover option.
                            String message = "员工" + pendingLockInfo.realName + "正在" + pendingLockInfo.platform + "编辑报价单，本次无法编辑，点击联系"
                                    + pendingLockInfo.realName + "或已确认" + pendingLockInfo.realName + "未在编辑时，点击获取编辑权";
                            netEasyAccountId = result.resultObject.netEasyAccountId;
                            showEditPermissionDialog(message, pendingLockInfo.realName, 1);
                        } else {
                            queryCarDetection();
                        }
                    } else {
                        queryCarDetection();
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Lock step of the maintenance flow, mirroring checkEditLock but storing the holder in
     * lockInfo, using takeover source 2 and continuing to queryMaintenanceDetail.
     */
    private void queryLockInfoForEdit() {
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;

        GetLockInfoTask task = new GetLockInfoTask(activity, new TaskListener<ResponseResult<LockInfo>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<LockInfo> result) {
                activity.getString(R.string.net_error);
                if (result != null) {
                    if (result.success) {
                        if (result.resultObject != null && !TextUtils.isEmpty(result.resultObject.desc)) {
                            lockInfo = result.resultObject;
                            String message = "员工" + lockInfo.realName + "正在" + lockInfo.platform + "编辑报价单，本次无法编辑，点击联系"
                                    + lockInfo.realName + "或已确认" + lockInfo.realName + "未在编辑时，点击获取编辑权";
                            netEasyAccountId = result.resultObject.netEasyAccountId;
                            showEditPermissionDialog(message, lockInfo.realName, 2);
                        } else {
                            queryMaintenanceDetail();
                        }
                    } else {
                        queryMaintenanceDetail();
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Sends UnlockTask for the current billId on every resume; only failures are reported, as a
     * toast with the server message.
     */
    private void sendLockHeartbeat() {
        LockInfoRequest request = new LockInfoRequest();
        request.id = this.billId;

        UnlockTask task = new UnlockTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Builds a SettlementTemplate from the company, billDetail and refreshedBillDetail and prints
     * it on the Lakala printer when that app is installed, otherwise through PrinterManager. With
     * isQuickPrint true the page refreshes after printing finishes.
     */
    public void printReceipt(boolean isQuickPrint) {
        Company company = LocalStore.getUserInfo().curCompany;
        String companyName = null;
        String companyAddress = null;
        String phoneNumber = null;
        String bankName = null;
        String bankAccount = null;
        SettlementTemplate temp = new SettlementTemplate();
        // Without a current company the name line is just a newline and the address, phone and
        // bank footers are printed with empty values.
        if (company != null) {
            companyName = company.companyName;
            companyAddress = company.address;
            phoneNumber = company.telephone;
            bankName = company.bankName;
            bankAccount = company.bankAccount;
            temp.blankLine1 = companyName + "\n";
        } else {
            temp.blankLine1 = "\n";
        }

        temp.blankLine3 = "流水号：" + billDetail.billCode;
        CarInfo carInfo = billDetail.car;
        if (carInfo != null) {
            temp.blankLine5 = "车牌号：" + carInfo.carNumber;
            if (carInfo.modelDetail != null && !TextUtils.isEmpty(carInfo.modelDetail.description)) {
                temp.blankLine6 = "车型：" + carInfo.modelDetail.description;
            } else if (!TextUtils.isEmpty(carInfo.type)) {
                temp.blankLine6 = "车型：" + carInfo.type;
            } else {
                temp.blankLine6 = "车型：未有车型";
            }
        } else {
            temp.blankLine5 = "车牌号：";
            temp.blankLine6 = "车型：未有车型";
        }
        Client client = billDetail.client;
        if (client != null) {
            if (client.clientName != null) {
                temp.blankLine7 = "客户：" + client.clientName;
            } else {
                temp.blankLine7 = "客户：";
            }
            if (client.clientPhone != null) {
                temp.blankLine8 = "手机号：" + client.clientPhone;
            } else {
                temp.blankLine8 = "手机号：";
            }
        } else {
            temp.blankLine7 = "客户：";
            temp.blankLine8 = "手机号：";
        }

        if (billDetail.dateCreated != null) {
            temp.blankLine9 = "到店时间：" + DateUtils.formatDateTimeToMinute(billDetail.dateCreated);
        } else {
            temp.blankLine9 = "到店时间：";
        }
        if (billDetail.planFinishTime != null) {
            temp.blankLine10 = "预交车时间：" + DateUtils.formatDateTimeToMinute(billDetail.planFinishTime);
        } else {
            temp.blankLine10 = "预交车时间：";
        }
        if (billDetail.mileage != null) {
            temp.blankLine11 = "进店里程：" + billDetail.mileage;
        } else {
            temp.blankLine11 = "进店里程：0";
        }
        if (billDetail.oilMeterOption != null) {
            temp.blankLine12 = "进店油表：" + billDetail.oilMeterOption.getDesc();
        } else {
            temp.blankLine12 = "进店油表：";
        }
        // itemColumns receives bill-level goods and member cards; blankItemColumns receives
        // services and the goods under each service. Both go into static fields of
        // SettlementTemplate, so each print replaces the previous lists.
        ArrayList<PrintItem> itemColumns = new ArrayList<PrintItem>();
        ArrayList<PrintItem> blankItemColumns = new ArrayList<PrintItem>();

        if (refreshedBillDetail.billServices != null && refreshedBillDetail.billServices.size() > 0) {
            for (int i = 0; i < refreshedBillDetail.billServices.size(); i++) {
                ServiceBillDetail serviceBillDetail = refreshedBillDetail.billServices.get(i);
                // Services of type "0" get "卡内项目" (card item) instead of a price. Other services
                // are merged by serviceId, kept in the row's remark: two rows for the same service
                // with num 1 and 2 become one row with amount 3 and the first row's price.
                if (serviceBillDetail.type != null && "0".equals(serviceBillDetail.type)) {
                    blankItemColumns.add(new PrintItem(serviceBillDetail.name, "卡内项目", serviceBillDetail.num));
                } else {
                    boolean isItemContains = false;
                    PrintItem printItem = null;
                    for (PrintItem item : blankItemColumns) {
                        if (CharSequenceUtils.isContentEqual(item.remark, serviceBillDetail.serviceId)) {
                            isItemContains = true;
                            printItem = item;
                            break;
                        }
                    }
                    if (!isItemContains) {
                        blankItemColumns.add(new PrintItem(serviceBillDetail.name, serviceBillDetail.price, serviceBillDetail.num,
                                serviceBillDetail.serviceId));
                    } else {
                        printItem.amount = printItem.amount + serviceBillDetail.num;
                    }
                }
                // Each service's goods follow its row directly, named by alias when non-empty,
                // otherwise by goodsName.
                if (serviceBillDetail.billGoods != null && serviceBillDetail.billGoods.size() > 0) {
                    for (int j = 0; j < serviceBillDetail.billGoods.size(); j++) {
                        GoodsBillDetail goodsBillDetail = serviceBillDetail.billGoods.get(j);
                        if (goodsBillDetail.type != null && "0".equals(goodsBillDetail.type)) {
                            if (goodsBillDetail.alias != null && goodsBillDetail.alias.length() > 0) {
                                blankItemColumns.add(new PrintItem(goodsBillDetail.alias, "卡内项目", goodsBillDetail.num));
                            } else {
                                blankItemColumns.add(new PrintItem(goodsBillDetail.goodsName, "卡内项目", goodsBillDetail.num));
                            }
                        } else {
                            if (goodsBillDetail.alias != null && goodsBillDetail.alias.length() > 0) {
                                blankItemColumns.add(new PrintItem(goodsBillDetail.alias, goodsBillDetail.price, goodsBillDetail.num));
                            } else {
                                blankItemColumns.add(new PrintItem(goodsBillDetail.goodsName, goodsBillDetail.price, goodsBillDetail.num));
                            }
                        }
                    }
                }
            }
        }
        if (refreshedBillDetail.billGoods != null && refreshedBillDetail.billGoods.size() > 0) {
            for (int i = 0; i < refreshedBillDetail.billGoods.size(); i++) {
                GoodsBillDetail goodsBillDetail = refreshedBillDetail.billGoods.get(i);
                if (goodsBillDetail.type != null && "0".equals(goodsBillDetail.type)) {
                    if (goodsBillDetail.alias != null && goodsBillDetail.alias.length() > 0) {
                        itemColumns.add(new PrintItem(goodsBillDetail.alias, "卡内项目", goodsBillDetail.num));
                    } else {
                        itemColumns.add(new PrintItem(goodsBillDetail.goodsName, "卡内项目", goodsBillDetail.num));
                    }
                } else {
                    if (goodsBillDetail.alias != null && goodsBillDetail.alias.length() > 0) {
                        itemColumns.add(new PrintItem(goodsBillDetail.alias, goodsBillDetail.price, goodsBillDetail.num));
                    } else {
                        itemColumns.add(new PrintItem(goodsBillDetail.goodsName, goodsBillDetail.price, goodsBillDetail.num));
                    }
                }
            }
        }

        // 会员卡选项
        if (!memberItems.isEmpty()) {
            // HashMap iteration order is unspecified, so member card rows may print in any order.
            Set<Map.Entry<String, MemberItem>> entrySet = memberItems.entrySet();
            for (Map.Entry<String, MemberItem> entry : entrySet) {
                MemberItem item = entry.getValue();
                itemColumns.add(new PrintItem(item.cardName, item.price, 1.0F));
            }
        }
        SettlementTemplate.itemColumns = itemColumns;
        SettlementTemplate.blankItemColumns = blankItemColumns;
        String billGoodsTotal = "0";
        if (!TextUtils.isEmpty(refreshedBillDetail.billGoodsTotal)) {
            billGoodsTotal = refreshedBillDetail.billGoodsTotal;
        }
        String billServiceTotal = "0";
        if (!TextUtils.isEmpty(refreshedBillDetail.billServiceTotal)) {
            billServiceTotal = refreshedBillDetail.billServiceTotal;
        }
        String otherTotal = "0";
        if (!TextUtils.isEmpty(refreshedBillDetail.otherTotal)) {
            otherTotal = refreshedBillDetail.otherTotal;
        }
        // A positive coupon amount is normalised through MoneyUtils.add2 with "0"; otherwise "0"
        // is used.
        String couponDeductionAmount = "0";
        if (!TextUtils.isEmpty(refreshedBillDetail.couponDeductionAmount) && Float.valueOf(refreshedBillDetail.couponDeductionAmount) > 0
                && !TextUtils.isEmpty(refreshedBillDetail.couponDeductionAmount)) {
            couponDeductionAmount = MoneyUtils.add2("0", refreshedBillDetail.couponDeductionAmount);
        }
        temp.blankLine17 = "合计：" + refreshedBillDetail.total + "元";
        // Example: total 100, paid 80 and coupon 5 give 100 - 80 - 5 = 15; with services 60, goods
        // 30 and other 10 the 实收 line is 60 + 30 + 10 - 15 = 85. When total or paid is empty the
        // subtracted amount is 0.
        String receivableAmount = "0";
        if (!TextUtils.isEmpty(refreshedBillDetail.total) && !TextUtils.isEmpty(refreshedBillDetail.paid)) {
            receivableAmount = MoneyUtils.subtract2(MoneyUtils.subtract2(refreshedBillDetail.total, refreshedBillDetail.paid), couponDeductionAmount);
        }
        temp.blankLine18 = "实收：" + MoneyUtils.subtract2(MoneyUtils.add2(MoneyUtils.add2(billServiceTotal, billGoodsTotal), otherTotal), receivableAmount) + "元";

        List<GoodsBillDetail> restCardGoodsInfos = new ArrayList<GoodsBillDetail>();
        List<ServiceBillDetail> restCardServiceInfos = new ArrayList<ServiceBillDetail>();
        // Remaining card goods and services are gathered only when the bill was settled with a
        // member card that has a non-empty cardId.
        if (refreshedBillDetail.checkMemberCardInfo != null && !TextUtils.isEmpty(refreshedBillDetail.checkMemberCardInfo.cardId)
                && refreshedBillDetail.checkMemberCardInfo.restCardGoodsAndCardServiceItemsInfo != null) {
            if (refreshedBillDetail.checkMemberCardInfo.restCardGoodsAndCardServiceItemsInfo.restCardGoodsInfo != null) {
                for (GoodsBillDetail detail : refreshedBillDetail.checkMemberCardInfo.restCardGoodsAndCardServiceItemsInfo.restCardGoodsInfo) {
                    restCardGoodsInfos.add(detail);
                }
            }
            if (refreshedBillDetail.checkMemberCardInfo.restCardGoodsAndCardServiceItemsInfo != null) {
                if (refreshedBillDetail.checkMemberCardInfo.restCardGoodsAndCardServiceItemsInfo.restCardServiceItemsInfo != null) {
                    for (ServiceBillDetail detail : refreshedBillDetail.checkMemberCardInfo.restCardGoodsAndCardServiceItemsInfo.restCardServiceItemsInfo) {
                        restCardServiceInfos.add(detail);
                    }
                }
            }
        }
        // The amounts are checked and parsed from refreshedBillDetail and must be numeric strings
        // when present.
        if (!TextUtils.isEmpty(refreshedBillDetail.couponDeductionAmount) && Double.valueOf(refreshedBillDetail.couponDeductionAmount) > 0) {
            temp.footerLine22 = "券抵扣                   " + refreshedBillDetail.couponDeductionAmount;
        }
        if (!TextUtils.isEmpty(refreshedBillDetail.bonusAmount) && Double.valueOf(refreshedBillDetail.bonusAmount) > 0) {
            temp.footerLine23 = "分红抵扣                   " + refreshedBillDetail.bonusAmount;
        }
        if (!TextUtils.isEmpty(refreshedBillDetail.shareCapitalAmount) && Double.valueOf(refreshedBillDetail.shareCapitalAmount) > 0) {
            temp.footerLine24 = "股本抵扣                   " + refreshedBillDetail.shareCapitalAmount;
        }
        // Only sourceType "0" payments are printed in the payment footer.
        List<BillCheckDetails> billCheckDetails = new ArrayList<BillCheckDetails>();
        if (refreshedBillDetail.billCheckDetails != null && refreshedBillDetail.billCheckDetails.size() > 0) {
            for (int i = 0; i < refreshedBillDetail.billCheckDetails.size(); i++) {
                BillCheckDetails checkDetails = refreshedBillDetail.billCheckDetails.get(i);
                if ("0".equals(checkDetails.sourceType)) {
                    billCheckDetails.add(checkDetails);
                }
            }
        }
        String desc = "";
        if (billCheckDetails.size() > 0) {
            StringBuffer paymentSb = new StringBuffer();
            for (int i = 0; i < billCheckDetails.size(); i++) {
                BillCheckDetails checkDetails = billCheckDetails.get(i);
                State payType = checkDetails.payTypeOption;
                if (payType != null && !"53".equals(payType.getValue())) {
                    desc = checkDetails.payTypeOption.getDesc();
                } else {
                    if (checkDetails.customPayType != null) {
                        desc = checkDetails.customPayType.name;
                    } else {
                        desc = "";
                    }
                }
                // Padding is taken from ReceiptColumns.PADDINGS at the label's display width to
                // line the prices up; a label as wide as the table or wider gets no padding. Rows
                // are joined with newlines and the last has none.
                String price = checkDetails.price;
                String gapAfterDesc = "";
                String[] rowSpace = ReceiptColumns.PADDINGS;
                if (rowSpace.length > ReceiptColumns.getWidth(desc)) {
                    gapAfterDesc = rowSpace[ReceiptColumns.getWidth(desc)];
                    Logger.info(TAG, "desc:" + desc + "  length:" + ReceiptColumns.getWidth(desc));
                }
                if (i != billCheckDetails.size() - 1) {
                    paymentSb.append(desc + gapAfterDesc + price + "\n");
                } else {
                    paymentSb.append(desc + gapAfterDesc + price);
                }
            }

            // The deposit row comes from billDetail rather than refreshedBillDetail and is added
            // only when at least one sourceType "0" payment exists.
            if (!TextUtils.isEmpty(billDetail.depositedAmount)) {
                String[] rowSpace = ReceiptColumns.PADDINGS;
                paymentSb.append("\n定金"
                        + (rowSpace.length >= ReceiptColumns.getWidth("定金") ? rowSpace[ReceiptColumns.getWidth("定金")] : "")
                        + billDetail.depositedAmount);
            }
            temp.footerLine25 = paymentSb.toString();
        }

        // The member card line shows the price of the first check detail whose payType is "2", or
        // "0" when none matches, followed by the balance to two decimals.
        String depositPrice = "0";
        if (refreshedBillDetail.billCheckDetails != null && refreshedBillDetail.billCheckDetails.size() > 0) {
            for (BillCheckDetails checkDetails : refreshedBillDetail.billCheckDetails) {
                if ("2".equals(checkDetails.payType)) {
                    depositPrice = checkDetails.price;
                    break;
                }
            }
        }
        if (refreshedBillDetail.checkMemberCardInfo != null && !TextUtils.isEmpty(refreshedBillDetail.checkMemberCardInfo.cardId)) {
            temp.footerLine26 = "会员卡（"
                    + (!TextUtils.isEmpty(refreshedBillDetail.checkMemberCardInfo.cardCode) ? refreshedBillDetail.checkMemberCardInfo.cardCode
                    : "无卡号")
                    + "）" + depositPrice + "元，余" + MoneyUtils.formatTwoDecimals(refreshedBillDetail.checkMemberCardInfo.balance) + "元";
        }
        // Each remaining item prints as "name (count)" or "name (不限次数)" (unlimited). Goods come
        // before services, and only the final entry overall lacks a newline: goods A with 3 left
        // and unlimited service B give "A (3)\nB (不限次数)".
        if (restCardGoodsInfos.size() > 0 || restCardServiceInfos.size() > 0) {
            temp.footerLine27 = "剩余项目（次数)";
            StringBuffer restSb = new StringBuffer();
            for (int i = 0; i < restCardGoodsInfos.size(); i++) {
                GoodsBillDetail detail = restCardGoodsInfos.get(i);
                if (detail.isNumCountless) {
                    if (i == restCardGoodsInfos.size() - 1) {
                        if (restCardServiceInfos.size() == 0) {
                            restSb.append(detail.goodsName + "                  (不限次数)");
                        } else {
                            restSb.append(detail.goodsName + "                  (不限次数)\n");
                        }
                    } else {
                        restSb.append(detail.goodsName + "                  (不限次数)\n");
                    }
                } else {
                    if (i == restCardGoodsInfos.size() - 1) {
                        if (restCardServiceInfos.size() == 0) {
                            restSb.append(detail.goodsName + "                  (" + detail.num + ")");
                        } else {
                            restSb.append(detail.goodsName + "                  (" + detail.num + ")\n");
                        }
                    } else {
                        restSb.append(detail.goodsName + "                  (" + detail.num + ")\n");
                    }
                }
            }
            for (int i = 0; i < restCardServiceInfos.size(); i++) {
                ServiceBillDetail detail = restCardServiceInfos.get(i);
                if (detail.isNumCountless) {
                    if (i == restCardServiceInfos.size() - 1) {
                        restSb.append(detail.name + "                  (不限次数)");
                    } else {
                        restSb.append(detail.name + "                  (不限次数)\n");
                    }
                } else {
                    if (i == restCardServiceInfos.size() - 1) {
                        restSb.append(detail.name + "                  (" + detail.num + ")");
                    } else {
                        restSb.append(detail.name + "                  (" + detail.num + ")\n");
                    }
                }
            }
            temp.footerLine28 = restSb.toString();
        }
        if (companyAddress != null) {
            temp.blankLine32 = "地址：" + companyAddress;
        } else {
            temp.blankLine32 = "地址： ";
        }

        if (phoneNumber != null) {
            temp.blankLine33 = "联系电话： " + phoneNumber;
        } else {
            temp.blankLine33 = "联系电话：";
        }

        if (bankName != null) {
            temp.blankLine34 = "开户行： " + bankName;
        } else {
            temp.blankLine34 = "开户行：";
        }

        if (bankAccount != null) {
            // The account line ends with two newlines, which add blank paper after the last
            // footer.
            temp.blankLine35 = "账号： " + bankAccount + "\n\n";
        } else {
            temp.blankLine35 = "账号：\n\n";
        }

        // Fields this method never sets, such as title, the separators, blankLine19 and the
        // signature label, are printed as SettlementTemplate holds them; optional footers are
        // added only when set.
        if (LakalaPayHelper.isLakalaInstalled(activity)) {
            final boolean isQuickPrint2 = isQuickPrint;
            ArrayList<PrintItemObj> printItems = new ArrayList<PrintItemObj>();
            // The company line is printed at size 12; the other items use the constructor without
            // a size.
            printItems.add(new PrintItemObj(temp.blankLine1, 12));
            printItems.add(new PrintItemObj(temp.title));
            printItems.add(new PrintItemObj(temp.blankLine3));
            printItems.add(new PrintItemObj(temp.separator4));
            printItems.add(new PrintItemObj(temp.blankLine5));
            printItems.add(new PrintItemObj(temp.blankLine6));
            printItems.add(new PrintItemObj(temp.blankLine7));
            printItems.add(new PrintItemObj(temp.blankLine8));
            printItems.add(new PrintItemObj(temp.blankLine9));
            printItems.add(new PrintItemObj(temp.blankLine10));
            printItems.add(new PrintItemObj(temp.blankLine11));
            printItems.add(new PrintItemObj(temp.blankLine12));
            printItems.add(new PrintItemObj(temp.separator13));
            // 名称 单价 数量
            List<String> colVal = LakalaPayHelper.formatReceiptLine("名称", "单价", "数量");
            for (String line : colVal) {
                printItems.add(new PrintItemObj(line));
            }

            // Bill-level goods and member cards print before services, reading the static lists
            // just filled.
            for (PrintItem printItem : SettlementTemplate.itemColumns) {
                colVal = LakalaPayHelper.formatReceiptLine(printItem.name, printItem.value, "" + printItem.amount);
                for (String line : colVal) {
                    printItems.add(new PrintItemObj(line));
                }
            }

            for (PrintItem printItem : SettlementTemplate.blankItemColumns) {
                colVal = LakalaPayHelper.formatReceiptLine(printItem.name, printItem.value, "" + printItem.amount);
                for (String line : colVal) {
                    printItems.add(new PrintItemObj(line));
                }
            }

            printItems.add(new PrintItemObj(temp.separator16));
            printItems.add(new PrintItemObj(temp.blankLine17));
            printItems.add(new PrintItemObj(temp.blankLine18));
            printItems.add(new PrintItemObj(temp.blankLine19));
            printItems.add(new PrintItemObj(temp.separator20));
            if (temp.footerLine22 != null) {
                printItems.add(new PrintItemObj(temp.footerLine22));
            }
            if (temp.footerLine23 != null) {
                printItems.add(new PrintItemObj(temp.footerLine23));
            }
            if (temp.footerLine24 != null) {
                printItems.add(new PrintItemObj(temp.footerLine24));
            }
            if (temp.footerLine25 != null) {
                printItems.add(new PrintItemObj(temp.footerLine25));
            }
            if (temp.footerLine26 != null) {
                printItems.add(new PrintItemObj(temp.footerLine26));
            }
            if (temp.footerLine27 != null) {
                printItems.add(new PrintItemObj(temp.footerLine27));
            }
            if (temp.footerLine28 != null) {
                printItems.add(new PrintItemObj(temp.footerLine28));
            }
            printItems.add(new PrintItemObj(temp.separator29));
            printItems.add(new PrintItemObj(temp.signatureLabel30));
            printItems.add(new PrintItemObj(temp.separator31));
            printItems.add(new PrintItemObj(temp.blankLine32));
            printItems.add(new PrintItemObj(temp.blankLine33));
            printItems.add(new PrintItemObj(temp.blankLine34));
            printItems.add(new PrintItemObj(temp.blankLine35));
            // The finish callback refreshes the page only for quick prints, matching
            // printDocument.
            LakalaPayHelper.printItems(activity, printer, printItems, new LakalaPayHelper.PrintCallback() {
                @Override
                public void onPrintFinish() {
                    if (isQuickPrint2) {
                        refreshAfterChange();
                    }
                }
            });
        } else {
            printDocument(temp, isQuickPrint);
        }
    }

    /**
     * Fallback print path for devices without the Lakala app; the template object is passed as it
     * is.
     */
    private void printDocument(Object report, final boolean isQuickPrint) {
        PrinterManager.print(activity, report, new PrinterManager.PrintCallback() {
            @Override
            public void onFinish() {
                if (isQuickPrint) {
                    refreshAfterChange();
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    /**
     * Rebuilds grids and counts (visits for function 7, reminders for 8), then the card column:
     * the maintenance entry when allowed, cards 0 to 3, and, by state, the cancel card for "3" or
     * the checkout and pickup cards for "0", "1" and "2". Any other state shows only the first
     * four cards.
     */
    private void refreshContent() {
        if (billDetail != null) {
            setupPrimaryGrid();
            setupSecondaryGrid();
            for (CommonGridItem item : secondaryItems) {
                if (item.functionId == 7) {
                    if (billDetail.car != null) {
                        item.num = billDetail.car.reachedTimes;
                    }
                } else if (item.functionId == 8) {
                    if (billDetail.reminding != null && billDetail.reminding.size() > 0) {
                        item.num = billDetail.reminding.size();
                    }
                }
            }
            if (secondGridAdapter != null) {
                secondGridAdapter.notifyDataSetChanged();
            }
            // Old cards are removed first so each refresh replaces the column instead of appending
            // to it.
            detailContainer.removeAllViewsInLayout();
            if (LocalStore.getAclSet().contains("230") && billDetail.stateOption != null
                    && "0".equals(billDetail.stateOption.value)) {
                addMaintenanceEntry();
            }
            addStatusItem(0); // 接待
            addStatusItem(1); // 检车
            addStatusItem(2); // 报价
            addStatusItem(3); // 派工
            if (billDetail.stateOption != null && "3".equals(billDetail.stateOption.value)) {
                addStatusItem(6); // 取消
            } else if (billDetail.stateOption != null
                    && ("0".equals(billDetail.stateOption.value) || "2".equals(billDetail.stateOption.value))) {
                addStatusItem(4); // 结账
                addStatusItem(5); // 提车
            } else if (billDetail.stateOption != null && "1".equals(billDetail.stateOption.value)) {
                addStatusItem(4); // 结账
                addStatusItem(5); // 提车
            }
        }
        if (billDetail != null && billDetail.stateOption != null && "2".equals(billDetail.stateOption.getValue())) {
            // Posted so the scroll to the bottom runs after the new cards are laid out; this
            // applies only to state "2".
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Final step of the submit-checkout chain. Success opens the commit page with the car, the
     * result, the paid amount and the reverse settlement flag; error code RECEPTION.ESM00027 with
     * a message opens the pickup dialog; other failures toast the message. A null result does
     * nothing.
     */
    private void queryCarDetection() {
        QueryCarDetectionAndBaoYangRequest request = new QueryCarDetectionAndBaoYangRequest();
        // carId is sent only when the bill has a car, and billId only when it is non-empty.
        if (billDetail.car != null) {
            request.carId = billDetail.car.carId;
        }
        if (!TextUtils.isEmpty(billId)) {
            request.billId = billId;
        }
        CarDetectionAndBaoYangTask task = new CarDetectionAndBaoYangTask(activity, new TaskListener<ResponseResult<CarDetectionAndBaoYangResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<CarDetectionAndBaoYangResult> result) {
                dismissProgressDialog();
                activity.getString(R.string.net_error);
                if (result != null) {
                    String msg = result.msg;
                    if (result.success) {
                        ActivityNavigator.openUpdateCommitCheck(activity, billDetail.car,
                                result.resultObject, billDetail.paid, billDetail.isExistReverseSettlement);
                    } else if (!TextUtils.isEmpty(msg) && "RECEPTION.ESM00027".equals(result.code)) {
                        showPickupDialog(result.msg);
                    } else {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Needs a car, as the request is built from its id, cloud model and mileage; the member card
     * id is added when present.
     */
    private void queryMaintenanceDetail() {
        if (billDetail == null || billDetail.car == null) {
            return;
        }
        MaintenanceRequest request = new MaintenanceRequest();
        request.carId = billDetail.car.carId;
        request.cloudCarModelId = billDetail.car.cloudCarModelId;
        request.mileage = billDetail.car.mileage;
        if (billDetail.memberCard != null) {
            request.cardId = billDetail.memberCard.cardId;
        }

        MaintenanceDetailTask task = new MaintenanceDetailTask(activity, new TaskListener<ResponseResult<MaintenanceDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<MaintenanceDetail> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            ActivityNavigator.openMaintenanceDetail(activity, billDetail, result.resultObject);
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * The confirm button continues the checkout chain despite the difference; cancel opens the
     * difference details instead.
     */
    private void showDifferenceDialog(final BillDifferenceResult differenceResult) {
        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                checkEditLock();
            }

            @Override
            public void onCancelClick() {
                ActivityNavigator.openReceptionBillDifferenceDetail(activity, differenceResult);
            }
        });
        dialog.setTitleText("提示");
        dialog.setMessage("当前车单商品报价与出库数量不一致，是否要继续提交结账");
        dialog.setConfirmText("提交结账");
        dialog.setCancelText("查看详情");
        dialog.setCancelVisible(true);
        dialog.show();
    }

    private void addMemberItems(ArrayList<MemberItem> billMemberCards) {
        for (MemberItem item : billMemberCards) {
            memberItems.put(item.billMemberCardId, item);
        }
    }

    /**
     * Public entry used to bind a chosen client to this bill's car, followed by the deposit page.
     */
    public void attachClient(Client client) {
        bindClient(client);
    }

    /**
     * Binds the client to the current car only; on success it notifies client subscribers, sets
     * the client on billDetail locally without reloading and opens the deposit page, continuing
     * the deposit flow.
     */
    private void bindClient(final Client client) {
        BindOrUnbindClientRequest request = new BindOrUnbindClientRequest();
        if (billDetail != null && billDetail.car != null) {
            CarInfo bindCar = new CarInfo();
            bindCar.carId = billDetail.car.carId;
            request.cars.add(bindCar);
        }
        if (client != null) {
            request.clientId = client.clientId;
        }

        BindOrUnbindClientTask task = new BindOrUnbindClientTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        EventMessage event = new EventMessage();
                        event.setAction("refresh_client_info_action");
                        EventBus.getDefault().post(event);
                        if (billDetail != null) {
                            billDetail.client = client;
                            ActivityNavigator.openReceiveDeposit(activity, billDetail);
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.setBind(true);
        task.execute();
    }

    /**
     * Fetches the full bill for printing. When printing is enabled, the bill's member cards are
     * added to memberItems before printReceipt(false); a failure shows the retry layout.
     */
    private void reloadBillDetail() {
        BillDetailTask task = new BillDetailTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            refreshedBillDetail = result.resultObject;
                            if (needPrintBill) {
                                if (refreshedBillDetail.billMemberCards != null && refreshedBillDetail.billMemberCards.size() > 0) {
                                    addMemberItems(refreshedBillDetail.billMemberCards);
                                }
                                printReceipt(false);
                            }
                        }
                    }
                }
                if (!isSuccess) {
                    retryLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute(billId);
    }

    /**
     * First step of the submit-checkout chain: a reported difference asks for confirmation, while
     * no difference or a null result object goes straight to the lock check.
     */
    private void checkBillDifference() {
        BillRequest request = new BillRequest();
        request.billId = billId;
        BillDifferenceTask task = new BillDifferenceTask(activity, new TaskListener<ResponseResult<BillDifferenceResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<BillDifferenceResult> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null && result.resultObject.hasDifference) {
                            showDifferenceDialog(result.resultObject);
                        } else {
                            checkEditLock();
                        }
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Changes each input element, giving it a new ReceptionGoods that carries the service's name,
     * and returns a new list holding the same objects.
     */
    private List<ReceptionBillServices> toReceptionServices(List<ReceptionBillServices> list) {
        List<ReceptionBillServices> receptionServices = new ArrayList<ReceptionBillServices>();
        for (ReceptionBillServices receptionBillServices : list) {
            ReceptionGoods receptionGoods = new ReceptionGoods();
            receptionGoods.name = receptionBillServices.name;
            receptionBillServices.serviceItem = receptionGoods;
            receptionServices.add(receptionBillServices);
        }
        return receptionServices;
    }

    /**
     * Only a successful response with a settings model updates needPrintBill; any other outcome
     * keeps its value and shows nothing.
     */
    private void loadReceptionSetting() {
        SettingDetailTask task = new SettingDetailTask(activity, new TaskListener<ResponseResult<SettingDetailResult>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<SettingDetailResult> result) {
                activity.getString(R.string.net_error);
                if (result != null && result.success && result.resultObject != null) {
                    ReceptionSettingModel model = result.resultObject.receptionSettingModel;
                    if (model != null) {
                        needPrintBill = model.isNeedPrintBill;
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Takes the bill's edit lock, then resumes the interrupted flow: source 1 continues to
     * queryCarDetection, any other source to queryMaintenanceDetail.
     */
    private void requestEditLock(final int from) {
        LockInfoRequest request = new LockInfoRequest();
        request.id = this.billId;

        ForceLockTask task = new ForceLockTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.net_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (1 == from) {
                            queryCarDetection();
                        } else {
                            queryMaintenanceDetail();
                        }
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void showMessage(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * With isReception true the confirm button opens the goods and service page; otherwise it
     * starts a chat with the lock holder when that holder has a chat account.
     */
    private void showLockDescDialog(String lockDesc, String toastDesc, final boolean isReception) {
        chatDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                if (isReception) {
                    ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetail, true);
                } else {
                    if (lockInfo != null && !TextUtils.isEmpty(lockInfo.netEasyAccountId)) {
                        ChatSessionLauncher.startChat(activity, lockInfo.netEasyAccountId);
                    }
                }
            }

            @Override
            public void onCancelClick() {
                chatDialog.dismiss();
            }
        });
        chatDialog.setTitleText("提示");
        chatDialog.setMessage(lockDesc);
        chatDialog.setConfirmText(toastDesc);
        chatDialog.setCancelText("取消");
        chatDialog.setCancelVisible(true);
        chatDialog.setConfirmVisible(true);
        chatDialog.show();
    }

    /**
     * Confirm leads to the takeover confirmation. Cancel opens a chat with the lock holder, whose
     * name is passed as hotline for the button text; without a chat account a toast appears and
     * the dialog stays open.
     */
    private void showEditPermissionDialog(String notice, String hotline, final int permissionFrom) {
        acquireEditDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                showTakeoverDialog(permissionFrom);
                acquireEditDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                if (TextUtils.isEmpty(netEasyAccountId)) {
                    ToastUtils.showSampleToast(activity,
                            "当前功能（实时聊天工具）为付费功能 ，如需开通，请联系：000-00000000");
                } else {
                    ChatSessionLauncher.startChat(activity, netEasyAccountId);
                    acquireEditDialog.dismiss();
                }
            }
        });
        acquireEditDialog.setTitleText("提示");
        acquireEditDialog.setMessage(notice);
        acquireEditDialog.setConfirmText("获取编辑权");
        acquireEditDialog.setCancelText("联系" + hotline);
        acquireEditDialog.setCancelVisible(true);
        acquireEditDialog.show();
    }

    /**
     * Confirm goes to the binding page through openBillPage, which checks ACL 63; both buttons
     * close the dialog.
     */
    private void showTipDialog(String tip) {
        bindClientDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                openBillPage();
                bindClientDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                bindClientDialog.dismiss();
            }
        });
        bindClientDialog.setCancelVisible(true);
        bindClientDialog.setFinishOnBack(true);
        bindClientDialog.setTitleText("提示");
        bindClientDialog.setMessage(tip);
        bindClientDialog.setConfirmText("绑定");
        bindClientDialog.setCancelText("取消");
        bindClientDialog.show();
    }

    // 提示去出库
    private void showPickupDialog(String dispatchTipMsg) {
        // Confirm opens the material list so the goods can be issued before checkout.
        pickupDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                ActivityNavigator.openInventoryMaterialList(activity, billDetail, null, true);
                pickupDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                pickupDialog.dismiss();
            }
        });
        pickupDialog.setTitleText("提示");
        pickupDialog.setMessage(dispatchTipMsg);
        pickupDialog.setConfirmText("去出库");
        pickupDialog.setCancelText("取消");
        pickupDialog.setCancelVisible(true);
        pickupDialog.setConfirmVisible(true);
        pickupDialog.show();
    }

    public void setPrinter(AidlPrinter printer) {
        this.printer = printer;
    }

    /**
     * The warning text names pendingLockInfo's holder for source 1 and lockInfo's for other
     * sources; when that holder is null no message is set. Confirm forces the lock through
     * requestEditLock.
     */
    private void showTakeoverDialog(int from) {
        final int acquireFrom = from;
        editPermissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                requestEditLock(acquireFrom);
                editPermissionDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                editPermissionDialog.dismiss();
            }
        });
        editPermissionDialog.setFinishOnBack(true);
        editPermissionDialog.setTitleText("提示");
        if (1 == acquireFrom) {
            if (pendingLockInfo != null) {
                editPermissionDialog.setMessage("继续操作有可能造成员工" + pendingLockInfo.realName + "的操作内容丢失，点击确定，将刷新页面获得本单编辑权限");
            }
        } else {
            if (lockInfo != null) {
                editPermissionDialog.setMessage("继续操作有可能造成员工" + lockInfo.realName + "的操作内容丢失，点击确定，将刷新页面获得本单编辑权限");
            }
        }
        editPermissionDialog.setConfirmText("确定");
        editPermissionDialog.setCancelText("取消");
        editPermissionDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A successful binding reported elsewhere marks the loaded client as WeChat-bound in memory
     * only, without reloading the bill.
     */
    @Subscribe
    public void onEventMainThread(EventMessage message) {
        if (message == null) {
            return;
        }
        if ("show_bind_client_success".equals(message.getAction())) {
            if (billDetail != null && billDetail.client != null) {
                billDetail.client.isBindWechatOpenId = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the lock task for the bill on every return to this page.
        sendLockHeartbeat();
    }
}
