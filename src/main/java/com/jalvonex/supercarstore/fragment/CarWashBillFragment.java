/*
 * Runs a car-wash billing screen: a plate is typed or scanned, the car is looked up, its client,
 * member cards and a twelve-slot quick-service grid are shown, and the chosen services become a
 * bill or go to a checkout screen. initData starts a settings load whose callback sets the print
 * and multi-bill flags and calls reloadBillQuery, which fills the car and card views and ends in
 * loadQuickItems, buildQuickSlots and updateTotals. Both action buttons validate, then chain
 * asynchronous tasks, each callback starting the next step. Fields such as carItem, client,
 * receptions, cardId and the two selection maps carry state between callbacks, and
 * buildBillRequest reads them when a request is sent.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddCarRequest;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.CarWashSaveOrUpdateRequest;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CompanyClientListRequest;
import com.jalvonex.supercarstore.model.CompanyClientResult;
import com.jalvonex.supercarstore.model.Creator;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.DeleteQuickItemRequest;
import com.jalvonex.supercarstore.model.Distributor;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.Promoter;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.QuickAddItemRequest;
import com.jalvonex.supercarstore.model.QuickAddRequest;
import com.jalvonex.supercarstore.model.QuickAddResult;
import com.jalvonex.supercarstore.model.Reception;
import com.jalvonex.supercarstore.model.SelectTechnicianResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.ShareHolder;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.dialog.StateListDialog;
import com.jalvonex.supercarstore.view.keyboard.CarNumberView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView;
import app.task2.AddCarTask;
import app.task2.BillQueryCarTask;
import app.task2.BindOrUnbindClientTask;
import app.task2.CarSearchTask;
import app.task2.CarWashSaveOrUpdateTask;
import app.task2.CompanyClientListTask;
import app.task2.DeleteQuickItemTask;
import app.task2.QuickAddItemListTask;
import app.task2.QuickAddTask;
import app.task2.SettingDetailTask;
import app.timepicker.PickerListener;
import app.timepicker.TimePickerDialog;
import app.util3.CameraPermissionHelper;
import app.util3.CarFeatureHelper;
import app.util3.ClickThrottle;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.NetworkUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;
import permission.LocalStore;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import listener.CarNumberChangeListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * 洗车开单Fragment
 */
public class CarWashBillFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = CarWashBillFragment.class.getSimpleName();

    /**
     * Host activity captured in initView; every task, dialog, toast and navigation call goes
     * through it, so no other method may run before initView has set it.
     */
    private Activity activity;

    // 布局View
    private LinearLayout loadingLayout, errorLayout;
    private ImageView scanButton;                    // 扫描按钮
    private KeyBoardView keyBoard;                   // 键盘
    private CarNumberView carNumberView;             // 车牌输入View
    /**
     * Exactly one of these two panels is visible: the existing-car panel once a car record is
     * known, the new-car panel otherwise. The unfinished-bill dialogs read this visibility to
     * decide whether to reset carItem.
     */
    private LinearLayout newCarPanel, existingCarPanel; // 新车/现有车面板
    private LinearLayout employeeLayout, technicianLayout, sourceTypeLayout; // 员工/技师/来源类型
    private TextView employeeNameText, technicianText, sourceTypeText;
    private LinearLayout customerInfoLayout;          // 客户输入区域
    private EditText customerNameInput, customerPhoneInput;
    private RadioButton maleRadio, femaleRadio;
    private LinearLayout channelLayout, shareHolderLayout, clientInfoLayout, customerLayout, historyLayout;
    private TextView channelTypeText, channelNameText;
    private ImageView clearChannelButton;
    /**
     * Shown when the bill query returns no client with an id; bindClientView then makes it
     * clickable to open client selection.
     */
    private TextView clientEmptyHint;                // 无客户时的提示
    private ImageView wechatBindIcon;                // 微信绑定图标
    private ImageView clientLevelIcon, clientGenderIcon; // 客户等级/性别图标
    private TextView clientNameText, clientNameLabel, vipLabel, clientPhoneLabel;
    private TextView customerNameText, customerPhoneText;
    private RoundedImageView carAvatar;              // 车辆头像
    private TextView carNumberText;                  // 现有车面板 - 车牌号
    private LinearLayout carDetailLayout;            // 现有车面板 - 车辆详情

    /**
     * Made visible after a successful bind and hidden when no client is bound; reloadBills sets
     * its click to open WeChat binding for the current client.
     */
    private LinearLayout clientDetailLayout;          // 微信绑定区域
    private ImageView genderIcon;                     // 性别图标
    private ImageView levelIcon;                      // 等级图标
    private TextView wechatBindText;                  // 微信绑定/未绑定文字
    /**
     * Shown only when the bill query returns at least one member card; while it is shown the
     * client section is hidden.
     */
    private LinearLayout memberCardSection;           // 会员卡区域（有会员卡时展示）
    /**
     * Visible only when a car is known and it has no member cards; tapping it opens the client
     * detail if a client is set, or client selection otherwise.
     */
    private LinearLayout clientSectionLayout;         // 客户档案section
    /**
     * Holds one inflated view per member card; each root is tagged with its index so
     * highlightMemberCard can find the chosen one.
     */
    private LinearLayout memberCardContainer;          // 会员卡列表容器
    private TextView remarkText;                       // 备注文字
    private MyGridView quickItemGrid;                  // 快捷组合项目网格
    private TextView totalPriceText;                   // 合计价格
    private Button checkoutButton;                     // 结算按钮
    private Button submitButton;                       // 开单按钮
    private LinearLayout planTimeLayout;               // 预交车时间
    private TextView planTimeText, planTimeButton;     // 预交车时间文字/按钮文字

    // 对话框
    private StateListDialog<State> stateDialog;             // 状态选择对话框（预交车时间）
    private QuantityInputDialog numberInputDialog;           // 数量输入对话框
    private MessageDialog phoneExistsDialog;                 // 手机号已存在对话框
    private MessageDialog plateExistsDialog;                 // 车牌号已存在对话框
    private MessageDialog carBusyDialog;                     // 车辆忙碌对话框（有未完成单据）
    private MessageDialog unfinishedReceptionDialog;         // 未完成接待单对话框

    // 数据相关
    public ArrayList<MemberDetail> memberCards;       // 会员卡列表
    /**
     * Set to the first available card when a bill query returns cards, or to a card the user taps;
     * its cardId goes into the bill request.
     */
    private MemberDetail selectedMemberCard;          // 当前选中的会员卡
    public SourceTypeInfo sourceType;                 // 来源类型
    /**
     * Holds a "yyyy-MM-dd HH:mm" string from initPlanTimeNow or the picker's value;
     * buildBillRequest appends ":00" when sending it.
     */
    private String planFinishTime;                   // 预交车时间
    /**
     * Set true when a bill query returned member cards; passed to the checkout screen on every
     * route that opens it.
     */
    private boolean hasMemberCards;                   // 是否有会员卡
    /**
     * Unfinished receptions of the current car from the last bill query; a non-empty list triggers
     * either a dialog (multi-bill) or a redirect to the first reception.
     */
    private List<Reception> receptions = new ArrayList<>(); // 未完成单据列表
    private String carId;                            // 车辆ID
    /**
     * Central state: null means no car record is known for the plate. Lookups set it on an exact
     * plate match, addCar creates it, and the "re-enter" dialog choices reset it to null.
     */
    private CarItem carItem;                      // 当前车辆信息
    private CarInfo carInfo;                          // 车辆详情
    private BillQueryCarResult billQueryCarResult;    // 车辆查询结果
    /**
     * Bound client, set by setClient, by bill queries, by phone searches and by addCar's result;
     * when null, buildBillRequest and validateInput use the typed name and phone instead.
     */
    private Client client;                            // 当前绑定客户
    private Customer customer;                       // 本次开单联系人
    private Employee employee;                        // 接待员
    /**
     * Its selectors' user ids are copied into every service detail's technicianIds by
     * collectServiceDetails.
     */
    private SelectTechnicianResult technicianResult;  // 已选技师
    /**
     * Copied into the request's car.levelId when non-empty.
     */
    public String clientLevelId;                      // 等级ID
    private String initialCarNumber;                  // 初始车牌号
    /**
     * needPrint decides whether the printer center opens before submitting and whether the created
     * bill is printed; needPrintBill is passed on to the checkout and bill-detail screens.
     */
    private boolean needPrintBill, needPrint;        // 是否打印
    /**
     * When true, a car with unfinished receptions may still get a new bill after a confirmation
     * dialog; when false the user is sent to the existing reception.
     */
    private boolean multiBill;                        // 是否允许多挂单
    private BillDetailResult billDetailResult;            // 单据详情
    /**
     * Sent with the quick-item list request and to the quick-item selector; reset to an empty
     * string whenever a flow discards the current car.
     */
    private String cardId;                            // 当前会员卡ID

    // 渠道人信息（分红股东/渠道商/推广员）
    private ShareHolder primaryShareHolder, secondaryShareHolder;
    private Distributor primaryDistributor, secondaryDistributor;
    private Promoter primaryPromoter, secondaryPromoter;

    // 快捷项目管理
    private List<QuickAddResult> quickAddSource = new ArrayList<>();  // 原始收藏项目
    /**
     * Twelve grid slots in order, built by buildQuickSlots; slot i shows the item whose sequence
     * is 7 + i, and a null entry is an empty slot with an add button.
     */
    private List<QuickAddResult> quickAddResults = new ArrayList<>(); // 格式化后项目
    /**
     * Quick items picked in the grid, keyed by slot position, so toggling the same slot removes
     * the pick.
     */
    private Map<Integer, ServiceBillDetail> selectedQuickItems = new HashMap<>();  // 已选项目 key=位置
    /**
     * Card service items picked from member cards, keyed by cardServiceItemId; values are deep
     * clones whose num is the chosen count.
     */
    private Map<String, ServiceBillDetail> cardServiceItems = new HashMap<>();     // 卡内服务 key=cardServiceItemId
    private ViewHolderAdapter<QuickAddResult> quickAddAdapter;

    // 价格计算
    private String originalTotal = "0";               // 原始总价
    private String discountAmount = "0";              // 优惠金额
    private String paidAmount = "0";                  // 实收金额

    // 标记
    private boolean printSkipped = false;            // 是否跳过打印

    @Override
    protected void initView(View view) {
        // Order matters: views must be found before listeners are set, and init reads intent
        // extras and then touches views in initData.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.header_billlist;
    }

    /**
     * 读取传入参数并初始化
     */
    public void init() {
        // Both extras are optional; a CarItem means the car is already known, otherwise the plate
        // string (if any) is looked up by number.
        carItem = (CarItem) activity.getIntent().getSerializableExtra("carItem");
        initialCarNumber = activity.getIntent().getStringExtra("carNumber");
        initData();
    }

    /**
     * 查找View
     */
    private void findViews(View view) {
        loadingLayout = view.findViewById(R.id.widget_loading_layout);
        errorLayout = view.findViewById(R.id.widget_error_layout);
        scanButton = view.findViewById(R.id.img_camera);
        keyBoard = view.findViewById(R.id.scanBillView1);
        carNumberView = view.findViewById(R.id.carNumberView);
        employeeLayout = view.findViewById(R.id.ll_employee);
        employeeNameText = view.findViewById(R.id.tv_employee_name);
        technicianLayout = view.findViewById(R.id.ll_technician);
        technicianText = view.findViewById(R.id.tv_technician_name);
        sourceTypeLayout = view.findViewById(R.id.ll_sourcetype);
        sourceTypeText = view.findViewById(R.id.tv_sourcetype);
        customerInfoLayout = view.findViewById(R.id.customerInfoLayout);
        customerNameInput = view.findViewById(R.id.customerNameInput);
        customerPhoneInput = view.findViewById(R.id.customerPhoneInput);
        femaleRadio = view.findViewById(R.id.femaleRadioButton);
        maleRadio = view.findViewById(R.id.maleRadioButton);
        clientDetailLayout = view.findViewById(R.id.clientDetailLayout);
        wechatBindIcon = view.findViewById(R.id.wechatBindIcon);
        wechatBindText = view.findViewById(R.id.wechatBindText);
        channelLayout = view.findViewById(R.id.channelLayout);
        shareHolderLayout = view.findViewById(R.id.shareHolderLayout);
        channelTypeText = view.findViewById(R.id.channelTypeText);
        channelNameText = view.findViewById(R.id.channelNameText);
        clearChannelButton = view.findViewById(R.id.clearChannelButton);
        historyLayout = view.findViewById(R.id.historyLayout);
        // The reception-list row gets its click handler here instead of in setListener, because no
        // field keeps this view.
        view.findViewById(R.id.ll_reception_list).setOnClickListener(this);
        clientInfoLayout = view.findViewById(R.id.clientInfoLayout);
        clientNameLabel = view.findViewById(R.id.clientNameText);
        vipLabel = view.findViewById(R.id.vipText);
        clientPhoneLabel = view.findViewById(R.id.phoneText);
        clientLevelIcon = view.findViewById(R.id.clientLevelIcon);
        clientGenderIcon = view.findViewById(R.id.genderIcon);
        customerLayout = view.findViewById(R.id.customerLayout);
        customerNameText = view.findViewById(R.id.customerNameText);
        customerPhoneText = view.findViewById(R.id.customerPhoneText);
        planTimeLayout = view.findViewById(R.id.ll_jiaoche_time);
        planTimeText = view.findViewById(R.id.tv_jiaoche_time);
        planTimeButton = view.findViewById(R.id.tv_select_time);
        newCarPanel = view.findViewById(R.id.ll_new_addcar);
        existingCarPanel = view.findViewById(R.id.ll_old2_addcar);
        carDetailLayout = view.findViewById(R.id.fl_vip1);
        carAvatar = view.findViewById(R.id.carHead);
        carNumberText = view.findViewById(R.id.carnum);
        clientNameText = view.findViewById(R.id.tv_name);
        wechatBindText = view.findViewById(R.id.wechatBindText);
        genderIcon = view.findViewById(R.id.img_sex);
        levelIcon = view.findViewById(R.id.iv_memeber);
        clientEmptyHint = view.findViewById(R.id.tv_sex);
        wechatBindIcon = view.findViewById(R.id.wechatBindIcon);
        memberCardSection = view.findViewById(R.id.ll_bindCarTwo);
        clientSectionLayout = view.findViewById(R.id.ll_costumer_msg);
        memberCardContainer = view.findViewById(R.id.ll_third_content);
        remarkText = view.findViewById(R.id.tv_remark);
        quickItemGrid = view.findViewById(R.id.sortListView1);
        totalPriceText = view.findViewById(R.id.tv_card_price);
        checkoutButton = view.findViewById(R.id.libLi_nextBt1);
        submitButton = view.findViewById(R.id.libLi_nextBt2);
    }

    /**
     * 绑定事件
     */
    private void setListener() {
        // Every clickable view routes into onClick; the two customer inputs additionally get
        // listeners that hide the plate keyboard when they are touched or focused.
        scanButton.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        shareHolderLayout.setOnClickListener(this);
        clearChannelButton.setOnClickListener(this);
        clientInfoLayout.setOnClickListener(this);
        sourceTypeLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        carDetailLayout.setOnClickListener(this);
        planTimeLayout.setOnClickListener(this);
        clientSectionLayout.setOnClickListener(this);
        planTimeButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        employeeLayout.setOnClickListener(this);
        technicianLayout.setOnClickListener(this);
        customerNameInput.setOnFocusChangeListener(focusChangeListener);
        customerNameInput.setOnClickListener(clickListener);
        customerPhoneInput.setOnFocusChangeListener(focusChangeListener);
        customerPhoneInput.setOnClickListener(clickListener);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Permissions are applied first; the settings load runs asynchronously and its callback
        // calls reloadBillQuery, so the bill query may also run once more through initCarInput in
        // the known-car branch.
        initButtonPermission();
        loadSettings();
        if (carItem != null) {
            // 已选车辆
            carId = carItem.carId;
            existingCarPanel.setVisibility(View.VISIBLE);
            newCarPanel.setVisibility(View.GONE);
            initCarInput();
            // 设置默认交车时间为1小时后
            initPlanTimeNow();
            loadEmployee();
        } else {
            // 无已选车辆
            keyBoard.setCarNumberView(carNumberView);
            if (TextUtils.isEmpty(initialCarNumber)) {
                // 显示键盘
                keyBoard.setVisibility(View.VISIBLE);
                // Index 1 is the slot the keyboard starts on when no plate is prefilled.
                focusKeyboard(1);
                // 设置默认交车时间为1小时后
                initPlanTimeNow();
                loadEmployee();
                // With no car, no bill query is needed, so quick items are loaded straight away
                // for the new-car panel.
                loadQuickItems();
                existingCarPanel.setVisibility(View.GONE);
                newCarPanel.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(initialCarNumber)) {
                    setCarNumber(initialCarNumber);
                } else {
                    // 显示键盘
                    keyBoard.setVisibility(View.VISIBLE);
                    focusKeyboard(1);
                }
                // With a prefilled plate the panels and defaults are decided only after the search
                // returns, by queryCarByNumberForDisplay.
                queryCarByNumberForDisplay(initialCarNumber);
            }
        }
        // 车牌号变化监听
        carNumberView.setListener(new CarNumberChangeListener() {
            @Override
            public void onSlotSelected(int index, int oldLen) {
                focusKeyboard(index);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.libLi_nextBt1:// 结算按钮
                // Checkout: network, double-tap throttle and input validation must all pass. In
                // multi-bill mode a known car loads its bills and goes to handleReceptionCheckout;
                // otherwise a known car goes to loadCarBillsAndSubmit; an unknown car is first
                // searched by plate.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showSampleToast(activity, "请检查网络设置");
                    return;
                }
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                if (validateInput()) {
                    if (multiBill) {
                        if (carItem != null && !TextUtils.isEmpty(carItem.carId)) {
                            loadCarBills(true, false);
                            break;
                        }
                        queryCarForCheckout(carNumberView.getPlateNumber());
                        break;
                    }
                    if (carItem != null) {
                        loadCarBillsAndSubmit(true, false);
                        break;
                    }
                    queryCarForCheckout(carNumberView.getPlateNumber());
                }
                break;
            case R.id.libLi_nextBt2:// 开单按钮
                // Submit: after the same three checks, a printer choice is requested first when
                // printing is configured; the choice then calls checkoutCar, so both paths reach
                // the same car check.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showSampleToast(activity, "请检查网络设置");
                    return;
                }
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                if (validateInput()) {
                    if (needPrint) {
                        printBill();
                        break;
                    }
                    checkoutCar();
                }
                break;
            case R.id.img_camera:// 摄像头
                CameraPermissionHelper.openScan(activity, false);
                break;
            case R.id.clearChannelButton:// 清除渠道客户
                clearChannel();
                break;
            case R.id.fl_vip1:// 车辆详情
                // Car detail opens only when a car record exists; on the new-car panel the tap
                // does nothing.
                if (carItem != null) {
                    ActivityNavigator.toCarDetail(activity, carId, carItem.carNumber, false);
                }
                break;
            case R.id.shareHolderLayout:// 分红股东（渠道客户）
                ActivityNavigator.toSelectPartner(activity);
                break;
            case R.id.customerLayout:// 本次开单联系人
                ActivityNavigator.toEditCustomer(activity, customer);
                break;
            case R.id.ll_costumer_msg:// 客户档案区域
                // With a bound client this opens its detail; without one it opens client
                // selection.
                if (client != null) {
                    ActivityNavigator.toClientDetail(activity, client);
                    break;
                }
                ActivityNavigator.toSelectClient(activity, true);
                break;
            case R.id.ll_jiaoche_time:// 交车时间
                showTimePicker();
                break;
            case R.id.historyLayout:// 历史单据
                ActivityNavigator.toBillHistory(activity);
                break;
            case R.id.ll_employee:// 选择员工
                ActivityNavigator.toSelectEmployee(activity, employee, 8);
                break;
            case R.id.ll_sourcetype:// 来源类型
                ActivityNavigator.toSelectSourceType(activity, sourceType);
                break;
            case R.id.ll_technician:// 选择技师
                ActivityNavigator.toSelectTechnician(activity, technicianResult);
                break;
            case R.id.ll_reception_list:
                ActivityNavigator.toReceptionList(activity);
                break;
            case R.id.tv_select_time:// 选择预交车时间
                showPlanTimePicker();
                break;
            default:
                break;
        }
    }

    /**
     * 重新查询车辆信息
     */
    public void reloadCarInfo() {
        // Reruns the whole initialisation, then searches the plate currently shown; on an exact
        // match queryCarAndReload sets carItem and reloads the bill query, which refreshes the car
        // views.
        initData();
        String carNumber = carNumberView.getPlateNumber();
        keyBoard.setVisibility(View.GONE);
        queryCarAndReload(carNumber);
    }

    /**
     * 快捷添加项目
     */
    public void addQuickItem(GoodServiceItem service, int sequence) {
        // Saves a quick-add entry for the chosen service. The stored sequence is the grid position
        // plus 7, the same offset buildQuickSlots reads back: position 0 is sequence 7 and
        // position 11 is sequence 18. On success the list is reloaded so the new slot appears.
        QuickAddRequest request = new QuickAddRequest();
        request.itemId = service.itemId;
        request.itemType = "1";
        request.quickItemType = "1";
        request.sequence = sequence + 7;
        QuickAddTask task = new QuickAddTask(activity, new TaskListener<ResponseResult<QuickAddResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<QuickAddResult> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        loadQuickItems();
                    }
                }
                // On failure the task's message is shown, or the generic failure string when there
                // is no result.
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setQuickAddRequest(request);
        task.execute();
    }

    // ===== 公开方法 =====

    /**
     * 设置已选车辆
     */
    public void selectCarItem(CarItem carItem) {
        // Only stores the car; no view or query is refreshed here.
        this.carItem = carItem;
    }

    /**
     * 绑定客户到车辆
     */
    public void bindClient(final Client targetClient,
                                        final boolean autoSubmit) {
        // Binds targetClient to the current car. The car list is empty when carItem is null, and
        // clientId stays unset when targetClient is null. On success, autoSubmit creates the bill
        // directly; otherwise the client views are redrawn and the bill query is reloaded to pick
        // up the new binding.
        BindOrUnbindClientRequest request = new BindOrUnbindClientRequest();
        if (carItem != null) {
            CarInfo carInfo = new CarInfo();
            carInfo.carId = carItem.carId;
            request.cars.add(carInfo);
        }
        if (targetClient != null) {
            request.clientId = targetClient.clientId;
        }

        BindOrUnbindClientTask task = new BindOrUnbindClientTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        clientDetailLayout.setVisibility(View.VISIBLE);
                        if (autoSubmit) {
                            submitBill();
                        } else {
                            bindClientView(targetClient);
                            reloadBillQuery();
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.setBind(true);
        task.execute();
    }

    /**
     * 设置车牌号
     */
    public void setCarNumber(String carNumber) {
        // Only plates of 1 to 8 characters are applied, and the keyboard is then hidden; an empty
        // string changes nothing, and a null argument throws on length().
        if (carNumber.length() > 0 && carNumber.length() < 9) {
            carNumberView.setPlateNumber(carNumber);
            keyBoard.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定客户到车辆（结算流程）
     */
    public void bindClientToCar(final Client targetClient, final boolean autoBill) {
        // Checkout variant of bindClient: after binding, autoBill creates the car with this client
        // through addCar, which then opens checkout; otherwise checkout opens at once with a
        // request built from the current fields.
        BindOrUnbindClientRequest request = new BindOrUnbindClientRequest();
        if (carItem != null) {
            CarInfo carInfo = new CarInfo();
            carInfo.carId = carItem.carId;
            request.cars.add(carInfo);
        }
        if (targetClient != null) {
            request.clientId = targetClient.clientId;
        }

        BindOrUnbindClientTask task = new BindOrUnbindClientTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        clientDetailLayout.setVisibility(View.VISIBLE);
                        if (autoBill) {
                            addCar(targetClient);
                        } else {
                            // 跳转账单选项
                            ActivityNavigator.toCarWashCheckout(activity, null, hasMemberCards, buildBillRequest(),
                                    needPrintBill, false, true);
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.setBind(true);
        task.execute();
    }

    /**
     * 设置渠道商
     */
    public void setDistributor(Distributor distributor) {
        // Only the secondary channel fields are written. The other secondary kinds are cleared,
        // so only this choice is sent.
        secondaryDistributor = distributor;
        secondaryShareHolder = null;
        secondaryPromoter = null;
        // The channel label names the chosen kind, and the clear button icon is then refreshed.
        channelTypeText.setText("渠道客户");
        channelNameText.setText(distributor.partnerName);
        updateClearChannelButton();
    }

    /**
     * 设置等级ID
     */
    public void setClientLevelId(String levelId) {
        clientLevelId = levelId;
    }

    /**
     * 设置推广员
     */
    public void setPromoter(Promoter promoter) {
        // Same pattern as setDistributor: the promoter becomes the only secondary channel person
        // and the label shows its kind and name.
        secondaryPromoter = promoter;
        secondaryShareHolder = null;
        secondaryDistributor = null;
        channelTypeText.setText("外部推广员");
        channelNameText.setText(promoter.promoterName);
        updateClearChannelButton();
    }

    /**
     * 设置客户信息
     */
    public void setClient(Client targetClient) {
        // Switches the panel from the typed-customer inputs to the client summary, and hides the
        // channel picker since a stored client is used.
        client = targetClient;
        clientInfoLayout.setVisibility(View.VISIBLE);// 客户信息
        customerLayout.setVisibility(View.VISIBLE);// 本次开单
        customerInfoLayout.setVisibility(View.GONE);// 客户输入区域
        channelLayout.setVisibility(View.GONE);// 渠道

        if (client != null) {
            // 客户等级
            if (client.clientLevelOption != null
                    && !TextUtils.isEmpty(client.clientLevelOption.value)) {
                clientLevelIcon.setVisibility(View.VISIBLE);
                // Level values "0", "1" and "2" each select one icon; any other non-empty value,
                // or a missing option, hides the icon.
                if ("0".equals(client.clientLevelOption.value)) {
                    clientLevelIcon.setImageResource(R.drawable.bill_orditary);
                } else if ("1".equals(client.clientLevelOption.value)) {
                    clientLevelIcon.setImageResource(R.drawable.bill_vip);
                } else if ("2".equals(client.clientLevelOption.value)) {
                    clientLevelIcon.setImageResource(R.drawable.bill_importance);
                } else {
                    clientLevelIcon.setVisibility(View.GONE);
                }
            } else {
                clientLevelIcon.setVisibility(View.GONE);
            }
            // 客户信息
            clientNameLabel.setText(client.clientName);
            // 客户性别
            if (client.genderOption != null) {
                clientGenderIcon.setVisibility(View.VISIBLE);
                // Gender value "1" shows the male icon; any other value shows the female icon.
                if ("1".equals(client.genderOption.getValue())) {
                    clientGenderIcon.setImageResource(R.drawable.bill_boy);
                } else {
                    clientGenderIcon.setImageResource(R.drawable.bill_girl);
                }
            } else {
                clientGenderIcon.setVisibility(View.GONE);
            }
            vipLabel.setVisibility(client.isVip ? View.VISIBLE : View.GONE);
            clientPhoneLabel.setText(client.clientPhone);

            // 预填本次开单联系人
            customer = new Customer();
            customer.customerName = client.clientName;
            customer.customerPhone = client.clientPhone;
            customerNameText.setText(customer.customerName);
            customerPhoneText.setText(client.clientPhone);
        }
        // Reload so the car views, cards and quick items reflect the newly set client.
        reloadBillQuery();
    }

    /**
     * 刷新接待员
     */
    public void refreshEmployee() {
        loadEmployee();
    }

    /**
     * 设置接待员
     */
    public void setEmployee(Employee employee) {
        // A null employee would throw on realName; callers pass a selection made on another
        // screen.
        this.employee = employee;
        employeeNameText.setText(employee.realName);
    }

    /**
     * 设置本次开单联系人
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
        customerNameText.setText(customer.customerName);
        customerPhoneText.setText(customer.customerPhone);
    }

    /**
     * 清空技师
     */
    public void clearTechnician() {
        // Resets the label to the same placeholder setTechnicians uses for an empty selection.
        technicianText.setText("选择员工");
        technicianResult = null;
    }

    /**
     * 设置技师
     */
    public void setTechnicians(SelectTechnicianResult result) {
        // Names are joined with commas and no trailing comma, e.g. selectors named A, B and C give
        // "A,B,C"; a null or empty selector list shows the placeholder.
        technicianResult = result;
        if (result.selectors != null && result.selectors.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < technicianResult.selectors.size(); i++) {
                if (i != technicianResult.selectors.size() - 1) {
                    sb.append(technicianResult.selectors.get(i).realName + ",");
                } else {
                    sb.append(technicianResult.selectors.get(i).realName);
                }
            }
            technicianText.setText(sb.toString());
        } else {
            technicianText.setText("选择员工");
        }
    }

    /**
     * 清空来源类型
     */
    public void clearSourceType() {
        sourceType = null;
        sourceTypeText.setText("请选择");
    }

    /**
     * 设置分红股东
     */
    public void setShareHolder(ShareHolder shareHolder) {
        // Same pattern as setDistributor: the share holder becomes the only secondary channel
        // person.
        secondaryShareHolder = shareHolder;
        secondaryDistributor = null;
        secondaryPromoter = null;
        channelTypeText.setText("分红股东");
        channelNameText.setText(shareHolder.partnerName);
        updateClearChannelButton();
    }

    /**
     * 设置来源类型
     */
    public void setSourceType(SourceTypeInfo info) {
        sourceType = info;
        sourceTypeText.setText(info.name);
    }

    // ===== 内部方法 =====

    /**
     * 加载接待设置
     */
    private void loadSettings() {
        // Shows the loading layout while settings load. On a successful result with a body, the
        // print and multi-bill flags are read and the bill query reloaded; on a failed or missing
        // result the bill query is reloaded with the flags unchanged.
        SettingDetailTask task = new SettingDetailTask(activity, new TaskListener<ResponseResult<SettingDetailResult>>() {

            @Override
            public void onPreExecute() {
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<SettingDetailResult> result) {
                activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            if (result.resultObject.receptionSettingModel != null) {
                                needPrint = result.resultObject.receptionSettingModel.isNeedPrint;
                                needPrintBill = result.resultObject.receptionSettingModel.isNeedPrintBill;
                            }
                            if (result.resultObject.billSettingModel != null) {
                                multiBill = result.resultObject.billSettingModel.multiBill;
                            }
                            reloadBillQuery();
                        }
                    }
                }
                if (!isSuccess) {
                    reloadBillQuery();
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.execute();
    }

    /**
     * 按权限显示开单/结算按钮
     */
    private void initButtonPermission() {
        // The permission codes "424" and "425" gate the submit and checkout buttons; showCarResult
        // applies the same rule again after a bill query.
        Set<String> permissions = LocalStore.getPermissions();
        if (!permissions.contains("424")) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
        if (!permissions.contains("425")) {
            checkoutButton.setVisibility(View.GONE);
        } else {
            checkoutButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 构建请求
     */
    private CarWashSaveOrUpdateRequest buildBillRequest() {
        // Builds the save request from the current screen state at call time, so each caller gets
        // a fresh snapshot: plate, car record fields, client or typed client, contact, source
        // type, plan time, card, service details and totals.
        CarWashSaveOrUpdateRequest request = new CarWashSaveOrUpdateRequest();
        // 车辆
        CarInfo car = new CarInfo();
        car.carNumber = carNumberView.getPlateNumber();
        // Car id, debt, unique id and model detail are only sent when a car record is known; a new
        // plate carries only its number.
        if (carItem != null) {
            car.carId = carItem.carId;
            car.unclearedDebt = carItem.unclearedDebt;
            car.uniqueId = carItem.uniqueId;
            car.modelDetail = carItem.modelDetail;
        }
        if (!TextUtils.isEmpty(clientLevelId)) {
            car.levelId = clientLevelId;
        }
        request.car = car;
        // 客户
        if (client != null) {
            // For an existing client, the primary channel person is applied first and the
            // secondary one then overwrites the same field. A share holder or distributor sets
            // partnerId, and a promoter sets promoterId. One primary and one secondary of
            // different kinds can therefore set both fields. This writes into a copy of the
            // client, so the values do not remain for later requests.
            Client c = (Client) client.deepClone();
            if (primaryShareHolder != null) {
                c.partnerId = primaryShareHolder.partnerId;
            } else if (primaryDistributor != null) {
                c.partnerId = primaryDistributor.partnerId;
            } else if (primaryPromoter != null) {
                c.promoterId = primaryPromoter.promoterId;
            }
            if (secondaryShareHolder != null) {
                c.partnerId = secondaryShareHolder.partnerId;
            } else if (secondaryDistributor != null) {
                c.partnerId = secondaryDistributor.partnerId;
            } else if (secondaryPromoter != null) {
                c.promoterId = secondaryPromoter.promoterId;
            }
            request.client = c;
        } else {
            // A new client is only sent when both name and phone are typed; validateInput rejects
            // one without the other.
            String clientName = customerNameInput.getText().toString();
            String clientPhone = customerPhoneInput.getText().toString();
            if (!TextUtils.isEmpty(clientName) && !TextUtils.isEmpty(clientPhone)) {
                Client c = new Client();
                c.clientName = clientName;
                c.clientPhone = clientPhone;
                // Gender is "1" when the male button is checked and "0" otherwise.
                c.gender = maleRadio.isChecked() ? "1" : "0";
                // Unlike the existing-client branch, this is one chain: the first non-null of the
                // six channel persons in this order sets a single id, and the rest are ignored.
                if (primaryShareHolder != null) {
                    c.partnerId = primaryShareHolder.partnerId;
                } else if (primaryDistributor != null) {
                    c.partnerId = primaryDistributor.partnerId;
                } else if (primaryPromoter != null) {
                    c.promoterId = primaryPromoter.promoterId;
                } else if (secondaryShareHolder != null) {
                    c.partnerId = secondaryShareHolder.partnerId;
                } else if (secondaryDistributor != null) {
                    c.partnerId = secondaryDistributor.partnerId;
                } else if (secondaryPromoter != null) {
                    c.promoterId = secondaryPromoter.promoterId;
                }
                request.client = c;
            }
        }
        // 本次开单联系人
        if (client != null) {
            String customerName = customerNameText.getText().toString();
            String customerPhone = customerPhoneText.getText().toString();
            Customer c = new Customer();
            c.customerName = customerName;
            c.customerPhone = customerPhone;
            request.customer = c;
        } else {
            String customerName = customerNameInput.getText().toString();
            String customerPhone = customerPhoneInput.getText().toString();
            Customer c = new Customer();
            c.customerName = customerName;
            c.customerPhone = customerPhone;
            request.customer = c;
        }
        // 来源类型
        if (sourceType != null) {
            request.billSourceTypeId = sourceType.billSourceTypeId;
        }
        // 预交车时间
        request.planFinishTime = planFinishTime + ":00";
        // 会员卡
        if (selectedMemberCard != null) {
            request.cardId = selectedMemberCard.cardId;
        }
        // 服务项目明细
        List<ServiceBillDetail> details = collectServiceDetails();
        if (details != null && details.size() > 0) {
            request.billServices = details;
        }
        // 金额
        request.originalTotal = originalTotal;
        request.discountAmount = discountAmount;
        request.paid = paidAmount;
        return request;
    }

    /**
     * 处理接待结算
     */
    private void handleReceptionCheckout(boolean isCheckoutOnly) {
        // Checkout routing after loadCarBills. With unfinished receptions, multi-bill mode asks
        // via a dialog and single-bill mode opens the first reception and closes this screen.
        // Without them, a typed phone and no client triggers a client search by phone; otherwise
        // checkout opens.
        if (receptions != null && receptions.size() > 0) {
            // 有接待单
            if (multiBill) {
                // 多挂单：可以继续开单
                if (unfinishedReceptionDialog != null && !unfinishedReceptionDialog.isShowing()) {
                    showUnfinishedReceptionDialog(isCheckoutOnly);
                } else {
                    showUnfinishedReceptionDialog(isCheckoutOnly);
                }
            } else {
                // 直接跳转接待单
                Reception reception = receptions.get(0);
                if (reception != null) {
                    Toast.makeText(activity, "该车牌（" + carNumberView.getPlateNumber() + "）还有未完成的接待单",
                            Toast.LENGTH_LONG).show();
                    BillDetailResult bill = new BillDetailResult();
                    bill.billId = reception.billId;
                    ActivityNavigator.toBillDetail(activity, bill, true, true);
                    cardId = "";
                    carItem = null;
                    activity.finish();
                }
            }
        } else {
            // 无接待单，可以开单
            String phone = customerPhoneInput.getText().toString();
            // autoCreate false means the search result leads to binding or checkout, not to
            // creating a car.
            if (!TextUtils.isEmpty(phone) && client == null) {
                // 有手机号但无客户，按手机号查找
                searchClientForCheckout(phone, false);
            } else {
                // 直接跳转账单选项
                ActivityNavigator.toCarWashCheckout(activity, null, hasMemberCards, buildBillRequest(),
                        needPrintBill, false, true);
            }
        }
    }

    /**
     * 处理车辆结算
     */
    private void handleCarCheckout(boolean isCheckoutOnly) {
        // Same as handleReceptionCheckout except the no-reception case: a car without an id is
        // first searched by plate, and a known car goes straight to checkout.
        if (receptions != null && receptions.size() > 0) {
            // 有接待单
            if (multiBill) {
                // 多挂单：可以继续开单
                if (unfinishedReceptionDialog != null && !unfinishedReceptionDialog.isShowing()) {
                    showUnfinishedReceptionDialog(isCheckoutOnly);
                } else {
                    showUnfinishedReceptionDialog(isCheckoutOnly);
                }
            } else {
                // 直接跳转接待单
                Reception reception = receptions.get(0);
                if (reception != null) {
                    Toast.makeText(activity, "该车牌（" + carNumberView.getPlateNumber() + "）还有未完成的接待单",
                            Toast.LENGTH_LONG).show();
                    BillDetailResult bill = new BillDetailResult();
                    bill.billId = reception.billId;
                    ActivityNavigator.toBillDetail(activity, bill, true, true);
                    cardId = "";
                    carItem = null;
                    activity.finish();
                }
            }
        } else {
            // 无接待单，弹出账单选项
            if (carItem == null || TextUtils.isEmpty(carItem.carId)) {
                queryCarForCheckout(carNumberView.getPlateNumber());
            } else {
                ActivityNavigator.toCarWashCheckout(activity, null, hasMemberCards, buildBillRequest(),
                        needPrintBill, false, true);
            }
        }
    }

    /**
     * 加载快捷项目
     */
    private void loadQuickItems() {
        // Requests quick items for the current cardId. On failure the previous quickAddSource is
        // kept, and in both cases the slots are rebuilt so the grid and totals are redrawn.
        QuickAddItemRequest request = new QuickAddItemRequest();
        request.cardId = cardId;
        request.itemType = "1";
        request.quickItemType = "1";
        QuickAddItemListTask task = new QuickAddItemListTask(activity, new TaskListener<ResponseResult<List<QuickAddResult>>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<List<QuickAddResult>> result) {
                activity.getString(R.string.toast_getdata_failed);
                if (result != null && result.success) {
                    quickAddSource = result.resultObject;
                }
                buildQuickSlots();
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 绑定车辆和客户信息视图
     */
    private void bindClientView(Client targetClient) {
        // A client counts as bound only when its id is non-empty. The stored client is a deep
        // clone, so later edits to client do not change the object passed in.
        if (targetClient != null && !TextUtils.isEmpty(targetClient.clientId)) {
            // 有客户绑定车辆
            clientEmptyHint.setVisibility(View.GONE);
            client = (Client) targetClient.deepClone();
            // 客户等级
            if (client.clientLevelOption != null
                    && !TextUtils.isEmpty(client.clientLevelOption.value)) {
                levelIcon.setVisibility(View.VISIBLE);
                if ("0".equals(client.clientLevelOption.value)) {
                    levelIcon.setImageResource(R.drawable.bill_orditary);
                } else if ("1".equals(client.clientLevelOption.value)) {
                    levelIcon.setImageResource(R.drawable.bill_vip);
                } else if ("2".equals(client.clientLevelOption.value)) {
                    levelIcon.setImageResource(R.drawable.bill_importance);
                } else {
                    levelIcon.setVisibility(View.GONE);
                }
            } else {
                levelIcon.setVisibility(View.GONE);
            }
            // 客户信息
            clientNameText.setText(client.clientName);
            clientNameText.setVisibility(View.VISIBLE);
            // 客户性别
            if (client.genderOption != null) {
                genderIcon.setVisibility(View.VISIBLE);
                if ("1".equals(client.genderOption.getValue())) {
                    genderIcon.setImageResource(R.drawable.bill_boy);
                } else {
                    genderIcon.setImageResource(R.drawable.bill_girl);
                }
            } else {
                genderIcon.setVisibility(View.GONE);
            }
        } else {
            // 无客户绑定
            clientEmptyHint.setVisibility(View.VISIBLE);
            clientDetailLayout.setVisibility(View.GONE);
            clientNameText.setVisibility(View.GONE);
            levelIcon.setVisibility(View.GONE);
            genderIcon.setVisibility(View.GONE);
            clientEmptyHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.toSelectClient(activity, false);
                }
            });
        }
    }

    /**
     * 加载接待员信息
     */
    private void loadEmployee() {
        // The default receptionist is the logged-in user; with no stored user info the current
        // employee is left unchanged.
        UserInfo user = LocalStore.getUserInfo();
        if (user != null) {
            employee = new Employee();
            employee.userId = user.userId;
            employee.realName = user.realName;
            employeeNameText.setText(employee.realName);
        }
    }

    /**
     * 查询车辆用于开单
     */
    private void queryCarForBilling(final String carNumber) {
        // Submit-path plate search. An exact match means the plate already has a record: carItem
        // and carId are set and the user chooses between continuing with that car and re-entering.
        // No match, no rows or a failed search all go straight to submitBill.
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = carNumber;
        request.type = "0";
        CarSearchTask task = new CarSearchTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            List<CarItem> rows = result.resultObject.rows;
                            // 检查是否有完全匹配的
                            carItem = findCarByNumber(rows, carNumber);
                            if (carItem != null) {
                                carId = carItem.carId;
                                showPlateExistsOpenDialog();
                            } else {
                                submitBill();
                            }
                        } else {
                            submitBill();
                        }
                    }
                }
                if (!isSuccess) {
                    submitBill();
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 查询车辆并刷新车辆信息
     */
    private void queryCarAndReload(final String carNumber) {
        // Used after reloadCarInfo: an exact match sets the car and reloads the bill query; no
        // match leaves the state as is, and a failed search calls submitBill.
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = carNumber;
        request.type = "0";
        CarSearchTask task = new CarSearchTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null && result.success) {
                    isSuccess = true;
                    if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                        List<CarItem> rows = result.resultObject.rows;
                        carItem = findCarByNumber(rows, carNumber);
                        if (carItem != null) {
                            carId = carItem.carId;
                            reloadBillQuery();
                        }
                    }
                }
                if (!isSuccess) {
                    submitBill();
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 查找完全匹配的车辆
     */
    private CarItem findCarByNumber(List<CarItem> cars, String carNumber) {
        // Only a row whose plate string equals the typed plate counts; other rows are ignored, and
        // null is returned when none matches. A row with a null plate would throw.
        for (CarItem car : cars) {
            if (car.carNumber.equals(carNumber)) {
                return car;
            }
        }
        return null;
    }

    /**
     * 查询车辆用于显示（现有车面板）
     */
    private void queryCarByNumberForDisplay(final String carNumber) {
        // Decides the panels for a prefilled plate. A match follows the known-car setup
        // (initCarInput reloads the bill query, which loads quick items); every other outcome
        // follows the new-car setup and loads quick items directly, without showing the keyboard.
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = carNumber;
        request.type = "0";
        CarSearchTask task = new CarSearchTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            List<CarItem> rows = result.resultObject.rows;
                            carItem = findCarByNumber(rows, carNumber);
                            if (carItem != null) {
                                carId = carItem.carId;
                                existingCarPanel.setVisibility(View.VISIBLE);// 显示现有车信息面板
                                newCarPanel.setVisibility(View.GONE);// 隐藏新车面板
                                initCarInput();// 设置车辆信息
                                initPlanTimeNow();// 设置交车时间
                                loadEmployee();// 加载员工
                            } else {
                                initPlanTimeNow();// 设置交车时间
                                loadEmployee();// 加载员工
                                loadQuickItems();// 加载收藏项目
                                existingCarPanel.setVisibility(View.GONE);// 隐藏车辆信息
                                newCarPanel.setVisibility(View.VISIBLE);// 显示新车面板
                            }
                        } else {
                            initPlanTimeNow();// 设置交车时间
                            loadEmployee();// 加载员工
                            loadQuickItems();// 加载收藏项目
                            existingCarPanel.setVisibility(View.GONE);// 隐藏车辆信息
                            newCarPanel.setVisibility(View.VISIBLE);// 显示新车面板
                        }
                    }
                }
                if (!isSuccess) {
                    initPlanTimeNow();// 设置交车时间
                    loadEmployee();// 加载员工
                    loadQuickItems();// 加载收藏项目
                    existingCarPanel.setVisibility(View.GONE);// 隐藏车辆信息
                    newCarPanel.setVisibility(View.VISIBLE);// 显示新车面板
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 查询车辆用于结算
     */
    private void queryCarForCheckout(final String carNumber) {
        // Checkout-path plate search. An exact match asks whether to continue with the existing
        // car. Otherwise the car is created through addCar: with the bound client, after a phone
        // search when a phone is typed, or with no client. A failed search opens checkout with the
        // current request.
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = carNumber;
        request.type = "0";
        CarSearchTask task = new CarSearchTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null && result.success) {
                    if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                        List<CarItem> rows = result.resultObject.rows;
                        carItem = findCarByNumber(rows, carNumber);
                        if (carItem != null) {
                            showPlateExistsDialog(false);
                        } else {
                            String phone = customerPhoneInput.getText().toString();
                            if (client != null) {
                                addCar(client);
                            } else if (!TextUtils.isEmpty(phone)) {
                                searchClientForCheckout(phone, true);
                            } else {
                                addCar(null);
                            }
                        }
                    } else {
                        String phone = customerPhoneInput.getText().toString();
                        if (client != null) {
                            addCar(client);
                        } else if (!TextUtils.isEmpty(phone)) {
                            searchClientForCheckout(phone, true);
                        } else {
                            // Reached only when the phone input is empty, so the typed-client test
                            // needs both name and phone before it builds a client.
                            String customerName = customerNameInput.getText().toString();
                            String customerPhone = customerPhoneInput.getText().toString();
                            if (!TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(customerPhone)) {
                                Client c = new Client();
                                c.clientName = customerName;
                                c.clientPhone = phone;
                                c.gender = maleRadio.isChecked() ? "1" : "0";
                                addCar(c);
                            } else {
                                addCar(null);
                            }
                        }
                    }
                    isSuccess = true;
                }
                if (!isSuccess) {
                    // 跳转账单选项
                    ActivityNavigator.toCarWashCheckout(activity, null, hasMemberCards, buildBillRequest(),
                            needPrintBill, false, true);
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 加载车辆的账单信息
     */
    private void loadCarBills(final boolean isCheckout, final boolean isCheckoutOnly) {
        // Fetches the car's bills and unfinished receptions. A returned client with an id replaces
        // the current client and takes the car's uncleared debt. isCheckout picks the checkout
        // routing or the submit routing; a failed query only dismisses the progress dialog.
        if (carItem == null) {
            return;
        }
        BillRequest request = new BillRequest();
        request.carId = carItem.carId;
        BillQueryCarTask task = new BillQueryCarTask(activity, new TaskListener<ResponseResult<BillQueryCarResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<BillQueryCarResult> result) {
                dismissProgressDialog();
                activity.getString(R.string.toast_getdata_failed);
                if (result != null && result.success) {
                    if (result.resultObject != null) {
                        receptions = result.resultObject.receptions;
                        if (result.resultObject.client != null
                                && !TextUtils.isEmpty(result.resultObject.client.clientId)) {
                            client = result.resultObject.client;
                            if (result.resultObject.car != null) {
                                client.unclearedDebt = result.resultObject.car.unclearedDebt;
                            }
                        }
                    }
                    if (isCheckout) {
                        handleReceptionCheckout(isCheckoutOnly);
                    } else {
                        checkUnfinishedAndSubmit();
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 加载车辆的账单信息（单挂单模式）
     */
    private void loadCarBillsAndSubmit(final boolean isCheckout, final boolean isCheckoutOnly) {
        // Single-bill variant: receptions are replaced but the returned client is not adopted;
        // only an already set client gets the car's uncleared debt before routing to
        // handleCarCheckout or checkUnfinishedAndSubmit.
        if (carItem == null) {
            return;
        }
        BillRequest request = new BillRequest();
        request.carId = carItem.carId;
        BillQueryCarTask task = new BillQueryCarTask(activity, new TaskListener<ResponseResult<BillQueryCarResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<BillQueryCarResult> result) {
                dismissProgressDialog();
                activity.getString(R.string.toast_getdata_failed);
                if (result != null && result.success) {
                    if (result.resultObject != null) {
                        receptions = result.resultObject.receptions;
                    }
                    if (result.resultObject.car != null && client != null) {
                        client.unclearedDebt = result.resultObject.car.unclearedDebt;
                    }
                    if (isCheckout) {
                        handleCarCheckout(isCheckoutOnly);
                    } else {
                        checkUnfinishedAndSubmit();
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 检查未完成单据并决定继续开单
     */
    private void checkUnfinishedAndSubmit() {
        // Submit routing: no unfinished receptions means the bill is saved now. Multi-bill mode
        // asks whether to open the bills or create another; single-bill mode opens the first
        // reception and closes this screen.
        if (receptions != null && receptions.size() > 0) {
            if (multiBill) {
                if (carBusyDialog != null && !carBusyDialog.isShowing()) {
                    showUnfinishedBillDialog();
                } else {
                    showUnfinishedBillDialog();
                }
            } else {
                Reception reception = receptions.get(0);
                if (reception != null) {
                    Toast.makeText(activity, "该车牌（" + carNumberView.getPlateNumber() + "）还有未完成的接待单",
                            Toast.LENGTH_LONG).show();
                    BillDetailResult bill = new BillDetailResult();
                    bill.billId = reception.billId;
                    ActivityNavigator.toBillDetail(activity, bill, true, true);
                    cardId = "";
                    carItem = null;
                    activity.finish();
                }
            }
        } else {
            submitBill();
        }
    }

    /**
     * 开单前检查车辆
     */
    private void checkoutCar() {
        // Same routing as the checkout button but with both flags false, so the chain ends in
        // submitBill instead of the checkout screen.
        if (multiBill) {
            if (carItem != null && !TextUtils.isEmpty(carItem.carId)) {
                loadCarBills(false, false);
            } else {
                queryCarForBilling(carNumberView.getPlateNumber());
            }
        } else if (carItem != null) {
            loadCarBillsAndSubmit(false, false);
        } else {
            queryCarForBilling(carNumberView.getPlateNumber());
        }
    }

    /**
     * 提交账单
     */
    private void submitBill() {
        // Validation is repeated because this is reached from dialogs and callbacks long after the
        // button press. The request is built right before execute, so it reflects any car or
        // client set by the preceding steps.
        if (!validateInput()) {
            return;
        }
        CarWashSaveOrUpdateTask task = new CarWashSaveOrUpdateTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            billDetailResult = result.resultObject;
                            onBillCreated(billDetailResult);
                        }
                    }
                }
                if (!isSuccess) {
                    // Two result codes get a recovery step instead of a toast: the plate-exists
                    // code reopens the continue/re-enter choice, and the phone-exists code
                    // searches clients by the typed phone to offer binding.
                    if (result != null && "CAR_INFO.ESM00009".equals(result.code)) {
                        showPlateExistsOpenDialog();// 车牌号已存在
                    } else if (result != null && "CLIENT.ESM00008".equals(result.code)) {
                        searchClient(customerPhoneInput.getText().toString());// 手机号已存在
                    } else {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {}
        });
        task.setRequest(buildBillRequest());
        task.execute();
    }

    /**
     * 搜索客户（用于结算）
     */
    private void searchClientForCheckout(final String phone, final boolean autoCreate) {
        // Searches clients by phone (first 10 rows) and takes the first row as the client, asking
        // whether to bind. With no match, autoCreate creates the car with the bound client, a
        // typed client or none; without autoCreate checkout opens.
        CompanyClientListRequest request = new CompanyClientListRequest();
        request.key = phone;
        request.start = 0;
        request.max = 10;
        CompanyClientListTask task = new CompanyClientListTask(activity, new TaskListener<ResponseResult<CompanyClientResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<CompanyClientResult> result) {
                dismissProgressDialog();
                if (result != null) {
                    boolean isSuccess = false;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            String total = result.resultObject.total;
                            if (result.resultObject.rows != null
                                    && result.resultObject.rows.size() > 0) {
                                List<Client> rows = result.resultObject.rows;
                                client = rows.get(0);
                                showPhoneExistsForBinding(autoCreate);// 手机号已存在客户
                            } else if (autoCreate) {
                                // 手机号不存在客户
                                if (client != null) {
                                    addCar(client);
                                } else {
                                    String customerName = customerNameInput.getText().toString();
                                    String customerPhone = customerPhoneInput.getText().toString();
                                    if (!TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(customerPhone)) {
                                        Client c = new Client();
                                        c.clientName = customerName;
                                        c.clientPhone = customerPhone;
                                        c.gender = maleRadio.isChecked() ? "1" : "0";
                                        addCar(c);
                                    } else {
                                        addCar(null);
                                    }
                                }
                            } else {
                                ActivityNavigator.toCarWashCheckout(activity, null, hasMemberCards,
                                        buildBillRequest(), needPrintBill, false, true);
                            }
                        }
                    }
                    // A failed search with autoCreate still creates the car using the typed name
                    // and phone when both are present.
                    if (!isSuccess) {
                        if (autoCreate) {
                            String customerName = customerNameInput.getText().toString();
                            String customerPhone = customerPhoneInput.getText().toString();
                            if (!TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(customerPhone)) {
                                Client c = new Client();
                                c.clientName = customerName;
                                c.clientPhone = customerPhone;
                                c.gender = maleRadio.isChecked() ? "1" : "0";
                                addCar(c);
                            } else {
                                addCar(null);
                            }
                        } else {
                            // Without autoCreate, a bound client is re-bound while checkout is
                            // opened right away; the checkout does not wait for the bind callback.
                            if (client != null) {
                                bindClient(client, false);
                            }
                            ActivityNavigator.toCarWashCheckout(activity, null, hasMemberCards,
                                    buildBillRequest(), needPrintBill, false, true);
                        }
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 设置预交车时间（来自状态）
     */
    private void setStateValue(State state) {
        // State values "0" to "4" each map to DateUtils.getPlanTime with the same number; the
        // result's two parts are joined with a space into planFinishTime.
        String[] timeArr = new String[2];
        if ("0".equals(state.getValue())) {
            timeArr = DateUtils.getPlanTime(0);
        } else if ("1".equals(state.getValue())) {
            timeArr = DateUtils.getPlanTime(1);
        } else if ("2".equals(state.getValue())) {
            timeArr = DateUtils.getPlanTime(2);
        } else if ("3".equals(state.getValue())) {
            timeArr = DateUtils.getPlanTime(3);
        } else if ("4".equals(state.getValue())) {
            timeArr = DateUtils.getPlanTime(4);
        }
        planFinishTime = timeArr[0] + " " + timeArr[1];
        planTimeText.setText(planFinishTime);
    }

    /**
     * 选择打印机后开单
     */
    private void printBill() {
        // The printer choice only sets printSkipped: indexes 1, 2 and 4 skip printing, 3 prints,
        // and any other index keeps the previous value. checkoutCar runs after every choice.
        PrinterManager.openPrinterCenter(new PrinterManager.SelectionListener() {
            @Override
            public void onSelect(int index) {
                if (index == 1 || index == 2) {
                    printSkipped = true;
                } else if (index == 3) {
                    printSkipped = false;
                } else if (index == 4) {
                    printSkipped = true;
                }
                checkoutCar();
            }
        });
    }

    /**
     * 开单成功
     */
    private void onBillCreated(BillDetailResult bill) {
        // Printing happens only when the settings require it and the user did not skip it. The
        // activity is finished so returning does not show this form with the saved bill's data.
        Toast.makeText(activity, "开单成功", Toast.LENGTH_SHORT).show();
        boolean shouldPrint = !printSkipped && needPrint;
        ActivityNavigator.toCreatedBillDetail(activity, bill, true, false,
                shouldPrint, needPrintBill, true, false);
        activity.finish();
    }

    // ===== 辅助方法 =====

    /**
     * 设置预交车时间（默认1小时后）
     */
    private void initPlanTimeNow() {
        // Sets the process-wide default locale before reading the calendar, which affects other
        // locale-dependent code in the app. Adding one hour rolls the date over when needed, e.g.
        // 23:30 becomes 00:30 of the next day.
        Locale locale = Locale.CHINA;
        Locale.setDefault(locale);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added to get the calendar month number.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        String timeStr = year + "-" + TextFormatUtils.padZero(month) + "-"
                + TextFormatUtils.padZero(day) + " " + TextFormatUtils.padZero(hour) + ":"
                + TextFormatUtils.padZero(min);
        planFinishTime = timeStr;
        planTimeText.setText(planFinishTime);
    }

    /**
     * 初始化车牌号键盘
     */
    private void initCarInput() {
        // Re-registers the slot listener and binds the keyboard. A prefilled plate is applied
        // through setCarNumber, otherwise the keyboard opens on slot 1; the bill query reload then
        // fills the car views.
        carNumberView.setListener(new CarNumberChangeListener() {
            @Override
            public void onSlotSelected(int index, int oldLen) {
                focusKeyboard(index);
            }
        });
        keyBoard.setCarNumberView(carNumberView);
        if (TextUtils.isEmpty(initialCarNumber)) {
            // 无预填车牌，显示键盘
            keyBoard.setVisibility(View.VISIBLE);
            focusKeyboard(1);
        } else {
            setCarNumber(initialCarNumber);
        }
        reloadBillQuery();
    }

    /**
     * 重新加载账单查询
     */
    public void reloadBillQuery() {
        // With no car record there is nothing to query: quick items load, the client section is
        // hidden and loading ends.
        if (carItem == null) {
            loadQuickItems();
            clientSectionLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);// 隐藏加载布局
            return;
        }
        BillRequest request = new BillRequest();
        request.carId = carItem.carId;
        BillQueryCarTask task = new BillQueryCarTask(activity, new TaskListener<ResponseResult<BillQueryCarResult>>() {

            @Override
            public void onPreExecute() {
            }

            // Loading ends in every outcome. A successful result fills the car views; an empty one
            // or a failure still loads quick items, and a failure also shows the error layout and
            // the message.
            @Override
            public void onPostExecute(ResponseResult<BillQueryCarResult> result) {
                loadingLayout.setVisibility(View.GONE);// 隐藏加载布局
                dismissProgressDialog();
                String msg = activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            showCarResult(result.resultObject);
                        } else {
                            loadQuickItems();
                        }
                    }
                }
                if (!isSuccess) {
                    loadQuickItems();
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 显示车辆查询结果并按权限显示按钮
     */
    private void showCarResult(BillQueryCarResult result) {
        // Buttons are re-gated by permission after each query, and the error layout is hidden on
        // success.
        reloadBills(result);
        Set<String> permissions = LocalStore.getPermissions();
        if (permissions.contains("424")) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }
        if (permissions.contains("425")) {
            checkoutButton.setVisibility(View.VISIBLE);
        } else {
            checkoutButton.setVisibility(View.GONE);
        }
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * The client view is bound before the WeChat status is read, so the status reflects the client
     * from this result when it has an id.
     */
    private void reloadBills(BillQueryCarResult billQueryResult) {
        billQueryCarResult = billQueryResult;
        carInfo = billQueryResult.car;
        bindClientView(billQueryResult.client);// 绑定车辆和客户信息视图
        carAvatar.setDefaultImage(R.drawable.car_default);
        if (carInfo != null) {
            carNumberText.setText(carInfo.carNumber);// 设置车牌号
            carAvatar.loadImage(carInfo.imagePath);// 设置车辆头像
        }
        receptions = billQueryResult.receptions;// 设置接待单列表
        clientDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.toWechatBind(activity, client);
            }
        });
        // The icon shows one drawable when the client's WeChat id is bound and another when no
        // client is set or it is not bound, with the hint text shown only in the latter case.
        if ((client != null) && client.isBindWechatOpenId) {
            wechatBindIcon.setImageResource(R.drawable.alert);
            wechatBindText.setVisibility(View.GONE);
        } else {
            wechatBindIcon.setImageResource(R.drawable.alert_h);
            wechatBindText.setVisibility(View.VISIBLE);
        }
        // Card views are rebuilt from scratch on every query, and the first available card is
        // auto-selected and highlighted.
        memberCardContainer.removeAllViews();
        ArrayList<MemberDetail> memberCardInfo = billQueryResult.memberCardInfo;
        if (memberCardInfo != null && memberCardInfo.size() > 0) {
            hasMemberCards = true;
            clientSectionLayout.setVisibility(View.GONE);// 有会员卡时，不显示客户档案栏
            memberCardSection.setVisibility(View.VISIBLE);// 显示会员卡相关内容
            memberCards = billQueryResult.memberCardInfo;
            for (int i = 0; i < memberCards.size(); i++) {
                MemberDetail card = memberCards.get(i);
                addMemberCardView(i, card);
            }
            for (int i = 0; i < memberCards.size(); i++) {
                MemberDetail card = memberCards.get(i);
                if (card.isAvailable) {
                    // The selected card's id is what the loadQuickItems call at the end of this
                    // method sends.
                    selectedMemberCard = card;
                    cardId = card.cardId;
                    highlightMemberCard(i);
                    break;
                }
            }
        } else {
            // 无会员卡时，有车辆则显示客户档案栏
            if (carItem != null) {
                clientSectionLayout.setVisibility(View.VISIBLE);
            } else {
                clientSectionLayout.setVisibility(View.GONE);
            }
            memberCardSection.setVisibility(View.GONE);// 隐藏会员卡相关内容
        }
        loadQuickItems();// 加载收藏项目
    }

    /**
     * 添加会员卡视图
     */
    private void addMemberCardView(final int index, final MemberDetail card) {
        // Inflates one member card with its goods and services. The root is tagged with its index
        // so highlightMemberCard can match it, and the divider is hidden for the first card only.
        View root = LayoutInflater.from(activity).inflate(R.layout.layou_card_bill_item, null);
        View line = root.findViewById(R.id.gap);
        LinearLayout item = root.findViewById(com.netease.nim.uikit.R.id.ll_root);
        TextView packageName = root.findViewById(R.id.tv_package_name);
        TextView packageNum = root.findViewById(R.id.tv_package_num);
        TextView validTime = root.findViewById(R.id.tv_dueTime_0);
        LinearLayout reminder = root.findViewById(R.id.layout_reminder);
        TextView balance = root.findViewById(R.id.cardValue);
        LinearLayout items = root.findViewById(R.id.ll_items_introduce);
        ImageView selected = root.findViewById(R.id.img_select_0);

        item.setTag(index);
        packageName.setText(card.cardName);
        balance.setText("余额 ¥" + card.balance);
        packageNum.setText(card.cardCode);
        if (index == 0) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        // Goods are display-only rows; an entry is shown when it is unlimited or has a positive
        // remaining count.
        List<GoodsBillDetail> goodList = new ArrayList<>();

        goodList.addAll(card.cardCountGoodsList);
        goodList.addAll(card.giftGoodsListWithFreeItems);
        if (goodList.size() > 0) {
            for (int j = 0; j < goodList.size(); j++) {
                GoodsBillDetail good = goodList.get(j);
                if (good.isNumCountless || good.num > 0) {
                    addGoodsItemView(items, good.goodsName, good.isValidForever, good.validTime,
                            good.isNumCountless, good.num);
                }
            }
        }

        List<ServiceBillDetail> serviceList = new ArrayList<>();
        serviceList.addAll(card.cardCountServiceList);
        serviceList.addAll(card.giftServiceListWithFreeItems);
        if (serviceList.size() > 0) {
            for (int j = 0; j < serviceList.size(); j++) {
                ServiceBillDetail service = serviceList.get(j);
                // Discount and total are computed and written back into the card's own service
                // objects before display, so the card data held in memberCards is changed.
                service.discount = calcDiscount(service.type, service.price, service.memberPrice, service.discount);
                service.total = calcTotal(service.type, service.price, service.memberPrice, service.discount, service.num, null);
                // Services with no remaining count that are not unlimited are skipped; shown
                // services are stamped with the card name.
                if (!service.isNumCountless && !(service.num > 0)) {
                    continue;
                }
                service.cardName = card.cardName;
                addServiceItemView(items, card.isAvailable, service);
            }
        }

        // Only available cards can be selected. Tapping the selected card does nothing; another
        // card becomes selected, is highlighted, and quick items reload with its id.
        if (card.isAvailable) {
            selected.setVisibility(View.VISIBLE);
            reminder.setVisibility(View.GONE);
            validTime.setVisibility(View.VISIBLE);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedMemberCard != null && selectedMemberCard.cardId.equals(card.cardId)) {
                        return;
                    }
                    selectedMemberCard = card;
                    cardId = selectedMemberCard.cardId;
                    highlightMemberCard(index);
                    loadQuickItems();
                    ToastUtils.showSampleToast(activity, "已更新使用" + selectedMemberCard.cardName + "卡种折扣");
                }
            });
        } else {
            // Unavailable cards hide the selection marker and offer a reminder that looks up which
            // cars can use this card.
            selected.setVisibility(View.GONE);
            reminder.setVisibility(View.VISIBLE);
            validTime.setVisibility(View.GONE);

            reminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarFeatureHelper.queryAvailableCars(activity, card.cardId);
                }
            });
        }
        memberCardContainer.addView(root);
    }

    /**
     * 添加商品项目视图
     */
    private void addGoodsItemView(LinearLayout container, String name, boolean isValidForever, String validTime, boolean isNumCountless, float num) {
        // Display-only goods row: add and count controls stay hidden. Validity is shown as
        // permanent, as an expiry date, or as expired when the current time is after validTime; an
        // empty validTime shows nothing.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_package_item_big_type2, null);
        TextView tv_package_item_name = itemView.findViewById(R.id.tv_package_item_name);
        TextView tv_package_item_num = itemView.findViewById(R.id.tv_package_item_num);
        TextView tv_dueTime = itemView.findViewById(R.id.tv_dueTime);
        TextView img_select = itemView.findViewById(R.id.img_select);
        ImageView addWash = itemView.findViewById(R.id.layout_add_wash);
        LinearLayout layout_tag_wash = itemView.findViewById(R.id.layout_tag_wash);

        addWash.setVisibility(View.GONE);
        layout_tag_wash.setVisibility(View.GONE);
        tv_package_item_name.setText(name);
        if (isNumCountless) {
            tv_package_item_num.setText("不限次数");
        } else {
            tv_package_item_num.setText(DecimalUtils.formatNum(num) + "次");
        }
        boolean isExpired = false;
        if (isValidForever) {
            tv_dueTime.setText("永久有效");
            tv_dueTime.setTextColor(Color.parseColor("#888C90"));
        } else {
            String currentTime = DateUtils.getCurrentTime();
            if (!TextUtils.isEmpty(validTime)) {
                if (DateUtils.isAfter(currentTime, validTime)) {
                    isExpired = true;
                    tv_dueTime.setText(DateUtils.formatExpiredDate(validTime) + "已过期");
                    tv_dueTime.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    tv_dueTime.setText("有效期至" + DateUtils.formatValidDate(validTime));
                    tv_dueTime.setTextColor(Color.parseColor("#888C90"));
                }
            } else {
                tv_dueTime.setText("");
            }
        }
        // INVISIBLE keeps the marker's space so expired and valid rows stay aligned.
        if (isExpired) {
            img_select.setVisibility(View.INVISIBLE);
        } else {
            img_select.setVisibility(View.VISIBLE);
        }
        container.addView(itemView);
    }

    /**
     * 添加卡内服务项目视图
     */
    private void addServiceItemView(LinearLayout container, boolean isAvailable, final ServiceBillDetail service) {
        // Builds one card service row with add, minus, plus and direct count entry. The controls
        // are offered only when the card is available and the item has a cardServiceItemId; an
        // already picked item shows its stored count, so rebuilt views keep the selection.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_package_item_big, null);
        TextView nameText = itemView.findViewById(R.id.tv_package_item_name);
        final TextView numText = itemView.findViewById(R.id.tv_package_item_num);
        TextView dueTimeText = itemView.findViewById(R.id.tv_dueTime);
        TextView selectText = itemView.findViewById(R.id.img_select);
        final ImageView addButton = itemView.findViewById(R.id.layout_add_wash);
        final LinearLayout countLayout = itemView.findViewById(R.id.layout_tag_wash);
        ImageView minusButton = itemView.findViewById(R.id.iv_minus);
        final TextView countText = itemView.findViewById(R.id.tv_num);
        ImageView plusButton = itemView.findViewById(R.id.iv_plus);

        nameText.setText(service.name);
        if (service.isNumCountless) {
            numText.setText("不限次数");
        } else {
            numText.setText(DecimalUtils.formatNum(service.num) + "次");
        }
        boolean isExpired = false;
        if (service.isValidForever) {
            dueTimeText.setText("永久有效");
            dueTimeText.setTextColor(Color.parseColor("#888C90"));
        } else {
            String currentTime = DateUtils.getCurrentTime();
            if (!TextUtils.isEmpty(service.validTime)) {
                if (DateUtils.isAfter(currentTime, service.validTime)) {
                    isExpired = true;
                    dueTimeText.setText(DateUtils.formatExpiredDate(service.validTime) + "已过期");
                    dueTimeText.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    dueTimeText.setText("有效期至" + DateUtils.formatValidDate(service.validTime));
                    dueTimeText.setTextColor(Color.parseColor("#888C90"));
                }
            } else {
                dueTimeText.setText("");
            }
        }
        if (isAvailable && !TextUtils.isEmpty(service.cardServiceItemId)) {
            selectText.setVisibility(View.GONE);
            if (cardServiceItems != null && cardServiceItems.containsKey(service.cardServiceItemId)) {
                // 已选中，显示次数
                addButton.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
                countText.setText(DecimalUtils.formatNum(cardServiceItems.get(service.cardServiceItemId).num));
            } else if (isExpired) {
                selectText.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                countLayout.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.GONE);
            }
        } else {
            selectText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick is a deep clone so changing its count never alters the remaining count
                // on the card's object. A whole remaining count picks 1, e.g. 3 left picks 1 and
                // shows 2; a remainder below 1, e.g. 0.5, picks all of it and shows 0.
                ServiceBillDetail selected = (ServiceBillDetail) service.deepClone();
                if (service.isNumCountless) {
                    selected.num = 1.0F;
                    countText.setText("1");
                    numText.setText("不限次数");
                } else {
                    float num = service.num;
                    if (num >= 1.0F) {
                        selected.num = 1.0F;
                        countText.setText("1");
                        float left = Float.parseFloat(DecimalUtils.roundNum(service.num - 1.0F));
                        numText.setText(DecimalUtils.formatNum(left) + "次");
                    } else {
                        selected.num = num;
                        countText.setText(DecimalUtils.formatNum(service.num));
                        numText.setText("0次");
                    }
                }
                addButton.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
                cardServiceItems.put(selected.cardServiceItemId, selected);
                updateTotals();
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseCardServiceNum(service, addButton, countLayout, numText, countText);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseCardServiceNum(service, numText, countText);
            }
        });
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberInputDialog(service, numText, countText);
            }
        });
        container.addView(itemView);
    }

    /**
     * 卡内服务次数加一
     */
    private void increaseCardServiceNum(ServiceBillDetail service, TextView numText, TextView countText) {
        // The count is read back from the text view. Outside unlimited items, the new count may
        // not exceed the remaining number, e.g. with 3 remaining a count of 3 cannot grow. The new
        // count is written as a float string such as "2.0".
        float count = Float.parseFloat(countText.getText().toString());
        if (!service.isNumCountless && count + 1.0F > service.num) {
            Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
            return;
        }
        float newCount = count + 1.0F;
        countText.setText("" + newCount);
        if (service.isNumCountless) {
            numText.setText("无限次数");
        } else {
            numText.setText(DecimalUtils.formatNum(service.num - newCount) + "次");
        }
        updateCardServiceNum(service, newCount);
        updateTotals();
    }

    /**
     * 卡内服务次数减一，减到0时取消选中
     */
    private void decreaseCardServiceNum(ServiceBillDetail service, ImageView addButton, LinearLayout countLayout,
                                        TextView numText, TextView countText) {
        // Dropping to zero or below unselects the item: the add button returns, the remaining
        // count is restored and the pick is removed from the map.
        float count = Float.parseFloat(countText.getText().toString()) - 1.0F;
        if (count <= 0.0F) {
            addButton.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
            numText.setText(DecimalUtils.formatNum(service.num) + "次");
            cardServiceItems.remove(service.cardServiceItemId);
            return;
        }
        // roundNum limits float error, e.g. 1.5 minus 1 gives 0.5.
        float newCount = Float.parseFloat(DecimalUtils.roundNum(count));
        countText.setText("" + newCount);
        if (service.isNumCountless) {
            numText.setText("无限次数");
        } else {
            numText.setText(DecimalUtils.formatNum(service.num - newCount) + "次");
        }
        updateCardServiceNum(service, newCount);
        updateTotals();
    }

    /**
     * 更新已选卡内服务的次数
     */
    private void updateCardServiceNum(ServiceBillDetail service, float num) {
        // Only items already picked are updated; putting the same object back leaves the map
        // unchanged apart from the new count.
        if (service != null && cardServiceItems.containsKey(service.cardServiceItemId)) {
            ServiceBillDetail selected = cardServiceItems.get(service.cardServiceItemId);
            selected.num = num;
            cardServiceItems.put(service.cardServiceItemId, selected);
        }
    }

    /**
     * 显示次数输入对话框
     */
    private void showNumberInputDialog(final ServiceBillDetail service, final TextView numText, final TextView countText) {
        // The dialog starts from the count shown. A value above the remaining count is rejected
        // and the dialog stays open; an accepted value replaces the count and the remaining text.
        float count = Float.parseFloat(countText.getText().toString());
        numberInputDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {
            @Override
            public void onConfirm(float num) {
                if (!service.isNumCountless && num > service.num) {
                    Toast.makeText(activity, "大于剩余次数" + service.num, Toast.LENGTH_SHORT).show();
                    return;
                }
                countText.setText("" + num);
                if (service.isNumCountless) {
                    numText.setText("无限次数");
                } else {
                    float left = service.num - num;
                    numText.setText(DecimalUtils.formatNum(left) + "次");
                }
                updateCardServiceNum(service, num);
                updateTotals();
                numberInputDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                numberInputDialog.dismiss();
            }
        });
        numberInputDialog.setCount(count);
        numberInputDialog.show();
    }

    /**
     * 高亮选中会员卡
     */
    private void highlightMemberCard(int index) {
        // Each child root carries its card index as tag, so the matching child gets the chosen
        // marker and every other child the unchosen one.
        for (int i = 0; i < memberCardContainer.getChildCount(); i++) {
            View memberView = memberCardContainer.getChildAt(i);
            LinearLayout llRoot = memberView.findViewById(com.netease.nim.uikit.R.id.ll_root);
            ImageView selectedImg = memberView.findViewById(R.id.img_select_0);
            if (((Integer) llRoot.getTag()).intValue() == index) {
                selectedImg.setImageResource(R.drawable.package_chooice_yes);
            } else {
                selectedImg.setImageResource(R.drawable.package_chooice_no);
            }
        }
    }

    /**
     * 更新清除渠道按钮
     */
    private void updateClearChannelButton() {
        // The clear button shows only when no primary channel person is set; its icon then signals
        // whether a secondary person is chosen.
        if (primaryShareHolder == null && primaryDistributor == null && primaryPromoter == null) {
            clearChannelButton.setVisibility(View.VISIBLE);
            if (secondaryShareHolder == null && secondaryDistributor == null && secondaryPromoter == null) {
                clearChannelButton.setImageResource(R.drawable.card_addcar_normal);
            } else {
                clearChannelButton.setImageResource(R.drawable.card_article_icon);
            }
        } else {
            clearChannelButton.setVisibility(View.GONE);
        }
    }

    /**
     * 清除渠道
     */
    private void clearChannel() {
        // Clears only the secondary channel persons; any primary stays and is still sent by
        // buildBillRequest.
        if (secondaryShareHolder != null) {
            secondaryShareHolder = null;
        }
        if (secondaryDistributor != null) {
            secondaryDistributor = null;
        }
        if (secondaryPromoter != null) {
            secondaryPromoter = null;
        }
        channelNameText.setText("");
        channelTypeText.setText("");
        clearChannelButton.setImageResource(R.drawable.card_addcar_normal);
    }

    /**
     * 加载快捷项目槽位
     */
    private void buildQuickSlots() {
        // Lays the source into 12 slots for sequences 7 to 18. If the source is empty, 12 empty
        // slots are appended and both fields refer to one list, so the clear() at the top of a
        // later call also empties the source. A null source leaves the grid empty.
        quickAddResults.clear();
        if (quickAddSource != null && quickAddSource.size() == 0) {
            for (int i = 0; i < 12; i++) {
                quickAddSource.add(null);
            }
            quickAddResults = quickAddSource;
        } else if (quickAddSource != null && quickAddSource.size() > 0) {
            Set<Integer> slotSet = new HashSet<>();
            Map<Integer, QuickAddResult> slotMap = new HashMap<>();
            for (int i = 0; i < quickAddSource.size(); i++) {
                int sequence = quickAddSource.get(i).sequence;
                // Items above sequence 18 are dropped; those below 7 are collected but no slot
                // reads them. With duplicate sequences the later item wins.
                if (sequence <= 18) {
                    slotSet.add(sequence);
                    slotMap.put(sequence, quickAddSource.get(i));
                }
            }
            // Example: sequences 7, 9 and 20 give slot 0 the item with sequence 7, slot 2 the one
            // with 9, and nulls elsewhere; 20 is dropped. Each add(i, ...) appends because one
            // entry is added per index.
            for (int i = 0; i < 12; i++) {
                int slot = 7 + i;
                if (slotSet.contains(slot)) {
                    QuickAddResult result = slotMap.get(slot);
                    if (result != null) {
                        quickAddResults.add(i, result);
                    }
                } else {
                    quickAddResults.add(i, null);
                }
            }
        }
        setupQuickItemGrid();
        updateTotals();
    }

    /**
     * 设置快速项目网格（适配器）
     */
    private void setupQuickItemGrid() {
        // A new adapter is made on every rebuild. Filled slots show name and prices and toggle
        // selection on tap; empty slots show an add button that opens the quick-item selector for
        // that position.
        quickAddAdapter = new ViewHolderAdapter<QuickAddResult>(activity, quickAddResults, R.layout.layout_frequently_item) {
            @Override
            public void convert(ViewHolder viewHolder, final QuickAddResult item, final int position) {
                LinearLayout llContent = (LinearLayout) viewHolder.getView(com.netease.nim.uikit.R.id.ll_root);
                LinearLayout rlFrequentItem = (LinearLayout) viewHolder.getView(R.id.rl_frequentitem_name);
                TextView itemName = (TextView) viewHolder.getView(R.id.tv_frequentitem_name);
                TextView memberPrice = (TextView) viewHolder.getView(R.id.tv_card_price);
                LinearLayout layoutAdd = (LinearLayout) viewHolder.getView(R.id.layout_add_item);
                ImageView addIcon = (ImageView) viewHolder.getView(R.id.img_add_item);
                TextView originalPrice = (TextView) viewHolder.getView(R.id.tv_price);
                TextView facePrice = (TextView) viewHolder.getView(R.id.tv_facePrice);

                if (item != null) {
                    rlFrequentItem.setVisibility(View.VISIBLE);
                    layoutAdd.setVisibility(View.GONE);
                    itemName.setText(item.itemName);
                    // A positive member price becomes the main price and the face price is struck
                    // through; otherwise only the list price, or ¥0, is shown.
                    if (!TextUtils.isEmpty(item.memberPrice) && Float.valueOf(item.memberPrice) > 0) {
                        facePrice.getPaint().setAntiAlias(true);
                        facePrice.getPaint().setFlags(facePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        memberPrice.setText("¥" + DecimalUtils.formatMoney(item.memberPrice));
                        // Effectively 10sp when the member price string is longer than 6
                        // characters or has no dot, else 12sp: "25" gets 10sp, "25.00" 12sp,
                        // "1234.50" 10sp. The face price follows the same member-price rule.
                        if (item.memberPrice.length() > 6 || !item.memberPrice.contains(".")) {
                            memberPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat("10"));
                        } else {
                            if (item.memberPrice.contains(".") && item.memberPrice.length() > 6) {
                                memberPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat("10"));
                            } else {
                                memberPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat("12"));
                            }
                        }
                        if (!TextUtils.isEmpty(item.price)) {
                            facePrice.setText("¥" + DecimalUtils.formatMoney(item.price));
                            if (item.memberPrice.length() > 6 || !item.memberPrice.contains(".")) {
                                facePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat("10"));
                            } else {
                                if (item.memberPrice.contains(".") && item.memberPrice.length() > 6) {
                                    facePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat("10"));
                                } else {
                                    facePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat("12"));
                                }
                            }
                        } else {
                            facePrice.setText("¥0");
                        }
                    } else if (!TextUtils.isEmpty(item.price)) {
                        memberPrice.setText("¥" + DecimalUtils.formatMoney(item.price));
                    } else {
                        memberPrice.setText("¥0");
                    }

                    // Selection is keyed by position, so a slot stays highlighted after a rebuild
                    // as long as the position is still in the map.
                    if (selectedQuickItems.containsKey(position)) {
                        rlFrequentItem.setBackgroundResource(R.drawable.btn_money_bg_green);
                        itemName.setTextColor(activity.getResources().getColor(R.color.white));
                        facePrice.setTextColor(activity.getResources().getColor(R.color.white));
                        memberPrice.setTextColor(activity.getResources().getColor(R.color.white));
                        originalPrice.setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        rlFrequentItem.setBackgroundResource(R.drawable.btn_money_bg);
                        itemName.setTextColor(activity.getResources().getColor(R.color.li_btn_text_blue));
                        facePrice.setTextColor(activity.getResources().getColor(R.color.li_btn_text_blue_head));
                        memberPrice.setTextColor(activity.getResources().getColor(R.color.li_btn_text_blue));
                        originalPrice.setTextColor(activity.getResources().getColor(R.color.li_btn_text_blue));
                    }

                    rlFrequentItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only active items of item type "1" can be picked, each as one unit
                            // with a new time span; inactive items show a hint instead.
                            if (item.isActive) {
                                if (item.itemTypeOption != null && "1".equals(item.itemTypeOption.value)) {
                                    ServiceBillDetail service = new ServiceBillDetail();
                                    service.price = item.price;
                                    service.thumbnail = item.thumbnail;
                                    service.serviceId = item.itemId;
                                    service.name = item.itemName;
                                    service.cardId = item.cardId;
                                    service.memberPrice = item.memberPrice;
                                    service.discount = item.discount;
                                    service.type = item.type;
                                    service.num = 1;
                                    service.isNumCountless = false;
                                    service.remark = item.remark;
                                    service.timeSpan = DateUtils.getTimeSpan();
                                    toggleQuickItem(service, position);
                                }
                            } else {
                                Toast.makeText(activity, "服务未启用，请先开启启用", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Long press asks for confirmation before deleting the slot's saved entry.
                    rlFrequentItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (item != null) {
                                confirmDeleteQuickItem(item, position);
                            }
                            return true;
                        }
                    });
                } else {
                    rlFrequentItem.setVisibility(View.GONE);
                    layoutAdd.setVisibility(View.VISIBLE);
                    layoutAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is passed so the chosen service is stored at that
                            // slot's sequence by addQuickItem.
                            ActivityNavigator.toSelectQuickItem(activity, position, cardId,
                                    9, carId, "1", true);
                        }
                    });
                }
            }
        };
        quickItemGrid.setAdapter(quickAddAdapter);
        refreshSelectedQuickItems();
    }

    /**
     * 切换快速项目选中状态
     */
    private void toggleQuickItem(ServiceBillDetail service, int position) {
        // Tapping a picked slot unpicks it; the grid is redrawn and totals recomputed either way.
        if (!selectedQuickItems.containsKey(position)) {
            selectedQuickItems.put(position, service);
        } else {
            selectedQuickItems.remove(position);
        }
        if (quickAddAdapter != null) {
            quickAddAdapter.notifyDataSetChanged();
        }
        updateTotals();
    }

    /**
     * 确认删除快速项目
     */
    private void confirmDeleteQuickItem(final QuickAddResult item, final int position) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... items) {
                deleteQuickItemConfirm(item, position);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        dialog.setMessage("点击确定删除该常用项目");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 删除快速项目（确认后）
     */
    private void deleteQuickItemConfirm(final QuickAddResult item, final int position) {
        // Deletes the saved entry by its setting id; on success only the local slot is cleared,
        // without reloading the list.
        DeleteQuickItemRequest request = new DeleteQuickItemRequest();
        request.quickAddSettingId = item.quickAddSettingId;
        DeleteQuickItemTask task = new DeleteQuickItemTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        clearQuickSlot(position);
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 清除快速槽位
     */
    private void clearQuickSlot(int position) {
        // Setting null rather than removing keeps the twelve-slot positions intact, and the slot's
        // pick is dropped so it leaves the totals.
        quickAddResults.set(position, null);
        selectedQuickItems.remove(position);
        if (quickAddAdapter != null) {
            quickAddAdapter.notifyDataSetChanged();
        }
        updateTotals();
    }

    /**
     * 刷新已选快速项目
     */
    private void refreshSelectedQuickItems() {
        // After a reload, each pick is rebuilt from the first slot item with the same service id,
        // taking new prices and resetting the count to 1. The key is kept even if the item moved;
        // picks with no match keep their old detail. Replacing values on existing keys does not
        // change the map's structure during iteration.
        if (selectedQuickItems != null && !selectedQuickItems.isEmpty()
                && quickAddResults != null && quickAddResults.size() > 0) {
            for (Map.Entry<Integer, ServiceBillDetail> entry : selectedQuickItems.entrySet()) {
                ServiceBillDetail service = entry.getValue();
                Integer key = entry.getKey();
                for (QuickAddResult item : quickAddResults) {
                    if (service != null && item != null && service.serviceId.equals(item.itemId)) {
                        ServiceBillDetail s = new ServiceBillDetail();
                        s.price = item.price;
                        s.thumbnail = item.thumbnail;
                        s.serviceId = item.itemId;
                        s.name = item.itemName;
                        s.cardId = item.cardId;
                        s.memberPrice = item.memberPrice;
                        s.discount = item.discount;
                        s.type = item.type;
                        s.num = 1;
                        s.isNumCountless = false;
                        s.remark = item.remark;
                        s.timeSpan = DateUtils.getTimeSpan();
                        if (key != null) {
                            selectedQuickItems.put(key, s);
                        }
                        break;
                    }
                }
            }
        }
        if (quickAddAdapter != null) {
            quickAddAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新总价
     */
    private void updateTotals() {
        // Sums the picked quick items only. Paid adds the member price when positive, else the
        // list price, once per item; the original total adds num times the list price, else the
        // item total, else takes the paid total so far. E.g. items priced 30 (member 25) and 20
        // give paid 45, original 50, discount 5.
        originalTotal = "0";
        discountAmount = "0";
        paidAmount = "0";

        if (selectedQuickItems != null && !selectedQuickItems.isEmpty()) {
            for (Map.Entry<Integer, ServiceBillDetail> entry : selectedQuickItems.entrySet()) {
                ServiceBillDetail service = entry.getValue();
                if (!TextUtils.isEmpty(service.memberPrice) && Float.valueOf(service.memberPrice) > 0) {
                    paidAmount = DecimalUtils.add(paidAmount, service.memberPrice);
                } else {
                    paidAmount = DecimalUtils.add(paidAmount, service.price);
                }
                if (!TextUtils.isEmpty(service.price)) {
                    originalTotal = DecimalUtils.add(originalTotal, DecimalUtils.multiply(String.valueOf(service.num), service.price));
                } else if (!TextUtils.isEmpty(service.total)) {
                    originalTotal = DecimalUtils.add(originalTotal, service.total);
                } else {
                    originalTotal = paidAmount;
                }
            }
        }
        discountAmount = DecimalUtils.subtract(originalTotal, paidAmount);
        totalPriceText.setText(DecimalUtils.formatMoney(paidAmount));
    }

    /**
     * 显示预交车时间选择
     */
    private void showPlanTimePicker() {
        // Offers fixed plan-time choices from DateUtils; a null choice shows a hint and keeps the
        // dialog open.
        stateDialog = new StateListDialog<>(activity, DateUtils.getPlanTimeStates(),
                new StateListDialog.OnStateSelectListener<State>() {
                    @Override
                    public void onStateSelected(State state) {
                        if (state == null) {
                            Toast.makeText(activity, "请选择预交车时间", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        setStateValue(state);
                        stateDialog.dismiss();
                    }
                });
        stateDialog.setTitleText("请选择预交车时间");
        if (stateDialog != null && !stateDialog.isShowing()) {
            stateDialog.show();
        }
    }

    /**
     * 显示时间选择器
     */
    private void showTimePicker() {
        // The picker starts at the current plan time; the picked string is stored as returned, and
        // buildBillRequest appends ":00" to it.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(activity, planFinishTime);
        timePickerDialog.setTimeVisible(true);
        timePickerDialog.setCancelable(true);
        timePickerDialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String time) {
                planFinishTime = time;
                planTimeText.setText(time);
                timePickerDialog.dismiss();
            }

            @Override
            public void onCancel() {
                timePickerDialog.dismiss();
            }
        });
        timePickerDialog.show();
    }

    /**
     * 搜索客户
     */
    private void searchClient(final String phone) {
        // Submit-path search after the phone-exists code: the first match becomes the client and
        // binding then submits the bill; no match resubmits; a failed search does nothing.
        CompanyClientListRequest request = new CompanyClientListRequest();
        request.key = phone;
        request.start = 0;
        request.max = 10;
        CompanyClientListTask task = new CompanyClientListTask(activity, new TaskListener<ResponseResult<CompanyClientResult>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CompanyClientResult> result) {
                if (result != null && result.success) {
                    if (result.resultObject != null) {
                        String total = result.resultObject.total;
                        if (result.resultObject.rows != null
                                && result.resultObject.rows.size() > 0) {
                            List<Client> rows = result.resultObject.rows;
                            client = rows.get(0);
                            showClientExistsForBinding(true);
                        } else {
                            submitBill();
                        }
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 添加车辆
     */
    private void addCar(final Client c) {
        // Creates a car record for the plate, with a client when one is given. On success the new
        // id is stored (creating carItem if needed), a returned client is adopted, and checkout
        // opens with a request built after these updates so it carries the new car id.
        AddCarRequest request = new AddCarRequest();
        request.carNumber = carNumberView.getPlateNumber();
        if (c != null) {
            request.client = c;
        }
        AddCarTask task = new AddCarTask(activity, new TaskListener<ResponseResult<CarInfo>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<CarInfo> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.toast_getdata_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        ToastUtils.showSampleToast(activity, "添加车辆成功");
                        if (result.resultObject != null) {
                            if (carItem == null) {
                                carItem = new CarItem();
                            }
                            carItem.carId = result.resultObject.carId;
                            carId = result.resultObject.carId;
                            carItem.carNumber = result.resultObject.carNumber;
                            if (result.resultObject.client != null) {
                                client = result.resultObject.client;
                            }
                        }
                        // 跳转账单选项
                        ActivityNavigator.toCarWashCheckout(activity, null, hasMemberCards, buildBillRequest(),
                                needPrintBill, false, true);
                    }
                }
                // A failed creation shows the message and drops the car and card state so the next
                // attempt starts from a plate search.
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                    carItem = null;
                    cardId = "";
                }
            }

            @Override
            public void onProgressUpdate(String... arg0) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Hides only the plate keyboard view; the system soft keyboard is not touched.
        keyBoard.setVisibility(View.GONE);
    }

    /**
     * 显示车牌键盘并定位到指定位置
     */
    private void focusKeyboard(int index) {
        // The system soft keyboard is hidden so it does not cover the plate keyboard while a plate
        // slot is edited.
        keyBoard.requestFocus();
        keyBoard.switchMode(index);
        SoftKeyboardUtils.hideKeyboard(customerNameInput, activity);
    }

    /**
     * 显示车牌号已存在对话框（结算流程）
     */
    private void showPlateExistsDialog(final boolean isCheckoutOnly) {
        // Checkout-path plate-exists dialog. The cancel action is labelled continue and loads the
        // car's bills on the checkout route; the confirm action is labelled re-enter and drops the
        // car and card state.
        plateExistsDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        loadCarBills(true, isCheckoutOnly);
                        plateExistsDialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        carItem = null;
                        cardId = "";
                        plateExistsDialog.dismiss();
                    }
                });
        plateExistsDialog.setCanceledOnTouchOutside(true);
        plateExistsDialog.setTitleText("提示");
        plateExistsDialog.setMessage("当前车牌号已存在");
        plateExistsDialog.setConfirmText("重新输入");
        plateExistsDialog.setCancelText("继续结账");
        plateExistsDialog.show();
    }

    /**
     * 显示手机号已存在对话框（结算流程）
     */
    private void showPhoneExistsForBinding(final boolean autoBill) {
        // Checkout-path phone-exists dialog: the cancel action binds the found client through
        // bindClientToCar, and the confirm action clears client, card and car so the user can
        // re-enter details.
        phoneExistsDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        bindClientToCar(client, autoBill);
                        phoneExistsDialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        client = null;
                        cardId = "";
                        carItem = null;
                        phoneExistsDialog.dismiss();
                    }
                });
        phoneExistsDialog.setCanceledOnTouchOutside(true);
        phoneExistsDialog.setTitleText("提示");
        phoneExistsDialog.setMessage("当前手机号已存在客户，请输入确认无误，多车客户可以选择绑定");
        phoneExistsDialog.setConfirmText("重新输入");
        phoneExistsDialog.setCancelText("绑定客户");
        phoneExistsDialog.show();
    }

    /**
     * 显示车辆已存在开单对话框
     */
    private void showPlateExistsOpenDialog() {
        // Submit-path plate-exists dialog: continuing loads the car's bills on the submit route,
        // which ends in checkUnfinishedAndSubmit; re-entering drops the car and card state.
        plateExistsDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        loadCarBills(false, false);
                        plateExistsDialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        carItem = null;
                        cardId = "";
                        plateExistsDialog.dismiss();
                    }
                });
        plateExistsDialog.setCanceledOnTouchOutside(true);
        plateExistsDialog.setTitleText("提示");
        plateExistsDialog.setMessage("当前车牌号已存在，请确认输入无误");
        plateExistsDialog.setConfirmText("重新输入");
        plateExistsDialog.setCancelText("继续开单");
        plateExistsDialog.show();
    }

    /**
     * 显示客户已存在对话框（开单流程）
     */
    private void showClientExistsForBinding(final boolean autoSubmit) {
        // Submit-path phone-exists dialog: binding goes through bindClient, which submits when
        // autoSubmit is true; re-entering clears client, card and car.
        phoneExistsDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        bindClient(client, autoSubmit);
                        phoneExistsDialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        client = null;
                        cardId = "";
                        carItem = null;
                        phoneExistsDialog.dismiss();
                    }
                });
        phoneExistsDialog.setCanceledOnTouchOutside(true);
        phoneExistsDialog.setTitleText("提示");
        phoneExistsDialog.setMessage("当前手机号已存在客户，请输入确认无误，多车客户可以选择绑定");
        phoneExistsDialog.setConfirmText("重新输入");
        phoneExistsDialog.setCancelText("绑定客户");
        phoneExistsDialog.show();
    }

    /**
     * 显示未完成单据对话框
     */
    private void showUnfinishedBillDialog() {
        // The plate is captured when the dialog opens. Viewing bills resets the car when the
        // new-car panel is shown, so a later attempt searches again; confirming creates the bill
        // anyway.
        final String carNumber = carNumberView.getPlateNumber();
        carBusyDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        if (existingCarPanel.getVisibility() == View.GONE) {
                            carItem = null;
                            cardId = "";
                        }
                        ActivityNavigator.toCarBills(activity, carNumber);
                        carBusyDialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        submitBill();
                        carBusyDialog.dismiss();
                    }
                });
        carBusyDialog.setCanceledOnTouchOutside(true);
        carBusyDialog.setTitleText("提示");
        carBusyDialog.setMessage("该车（" + carNumber + "）仍有未完成单据，点击接待进行新开单据");
        carBusyDialog.setConfirmText("接待");
        carBusyDialog.setCancelText("查看单据");
        carBusyDialog.show();
    }

    /**
     * 显示未完成接待单对话框
     */
    private void showUnfinishedReceptionDialog(final boolean isCheckoutOnly) {
        // Continuing first resolves a client: a bound client leads to addCar or bindClientToCar, a
        // typed phone to a client search, and otherwise addCar without a client or checkout. The
        // field is nulled after dismissal.
        final String carNumber = carNumberView.getPlateNumber();
        unfinishedReceptionDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        if (existingCarPanel.getVisibility() == View.GONE) {
                            carItem = null;
                            cardId = "";
                        }
                        ActivityNavigator.toCarBills(activity, carNumber);
                        unfinishedReceptionDialog.dismiss();
                        unfinishedReceptionDialog = null;
                    }

                    @Override
                    public void onConfirmClick() {
                        String phone = customerPhoneInput.getText().toString();
                        if (client != null) {
                            if (isCheckoutOnly) {
                                addCar(client);
                            } else {
                                bindClientToCar(client, false);
                            }
                        } else if (!TextUtils.isEmpty(phone)) {
                            searchClientForCheckout(phone, isCheckoutOnly);
                        } else if (isCheckoutOnly) {
                            addCar(null);
                        } else {
                            ActivityNavigator.toCarWashCheckout(activity, null, hasMemberCards, buildBillRequest(),
                                    needPrintBill, false, true);
                        }
                        unfinishedReceptionDialog.dismiss();
                        unfinishedReceptionDialog = null;
                    }
                });
        unfinishedReceptionDialog.setCanceledOnTouchOutside(true);
        unfinishedReceptionDialog.setTitleText("提示");
        unfinishedReceptionDialog.setMessage("该车（" + carNumber + "）仍有未完成单据");
        unfinishedReceptionDialog.setConfirmText("继续结账");
        unfinishedReceptionDialog.setCancelText("查看单据");
        unfinishedReceptionDialog.show();
    }

    /**
     * 校验输入
     */
    private boolean validateInput() {
        // Plate must be 7 or 8 characters, although setCarNumber accepts up to 8 and down to 1.
        // Without a bound client, name and phone must be both given or both empty, and a phone
        // must be 11 characters. At least one quick item or card service must be picked.
        String carNumber = carNumberView.getPlateNumber();
        if (TextUtils.isEmpty(carNumber)) {
            Toast.makeText(activity, "请输入车牌号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (carNumber.length() != 7 && carNumber.length() != 8) {
            Toast.makeText(activity, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (client == null) {
            String customerName = customerNameInput.getText().toString();
            String customerPhone = customerPhoneInput.getText().toString();
            if (TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(customerPhone)) {
                Toast.makeText(activity, "请输入客户姓名", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(customerPhone) && !TextUtils.isEmpty(customerName)) {
                Toast.makeText(activity, "请输入客户手机号", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!TextUtils.isEmpty(customerPhone) && customerPhone.length() != 11) {
                Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (selectedQuickItems != null && selectedQuickItems.isEmpty()) {
            if (cardServiceItems != null && cardServiceItems.isEmpty()) {
                Toast.makeText(activity, "请至少选择一项服务", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 计算折扣
     */
    private float calcDiscount(String type, String price, String memberPrice, float discount) {
        // A positive stored discount is returned unchanged. For type "2" the discount is member
        // price × 10 / price rounded half-up to two places, e.g. 80 of 100 gives 8.00; 10 or more
        // (member price not lower) gives 0, as do missing or zero prices. Other types return the
        // stored value.
        float result = discount;
        if (result > 0) {
            return result;
        }
        if ("2".equals(type)) {
            // 按会员价计算折扣
            if (!TextUtils.isEmpty(memberPrice) && Float.parseFloat(memberPrice) != 0
                    && !TextUtils.isEmpty(price) && Float.parseFloat(price) != 0) {
                BigDecimal rate = new BigDecimal(Double.parseDouble(DecimalUtils.multiply(memberPrice, "10")) / Double.parseDouble(price))
                        .setScale(2, BigDecimal.ROUND_HALF_UP);
                if (Float.parseFloat(rate.toString()) >= 10) {
                    result = 0;
                } else {
                    result = Float.parseFloat(rate.toString());
                }
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * 计算总价
     */
    private String calcTotal(String type, String price, String memberPrice, float discount, float num, String total) {
        // A given non-empty total wins. Type "2" uses member price × num; all other types use
        // price × num, scaled by discount/10 when the discount is positive, e.g. price 50, num 2,
        // discount 8 gives 100 × 0.8 = 80.
        String t = total;
        if (TextUtils.isEmpty(t)) {
            if ("2".equals(type)) {
                // 按会员价
                t = DecimalUtils.multiply(memberPrice, String.valueOf(num));
            } else if ("1".equals(type)) {
                // 按折扣
                t = DecimalUtils.multiply(price, String.valueOf(num));
                if (discount > 0) {
                    t = DecimalUtils.multiply(t, String.valueOf(discount / 10));
                }
            } else {
                // 默认按价格计算
                t = DecimalUtils.multiply(price, String.valueOf(num));
                if (discount > 0) {
                    t = DecimalUtils.multiply(t, String.valueOf(discount / 10));
                }
            }
        }
        return t;
    }

    /**
     * 收集服务明细（卡内服务 + 快速项目）
     */
    public List<ServiceBillDetail> collectServiceDetails() {
        // Merges card services and quick items into one list of deep clones. Technician ids and
        // seller id are first written into the stored picks themselves. Entries sharing a
        // serviceId are merged by summing num, e.g. a card pick and a quick pick of the same
        // service, each 1, give one entry of 2 keeping the first entry's other fields.
        List<ServiceBillDetail> result = new ArrayList<>();
        // 卡内服务
        if (cardServiceItems != null && !cardServiceItems.isEmpty()) {
            for (Map.Entry<String, ServiceBillDetail> entry : cardServiceItems.entrySet()) {
                ServiceBillDetail detail = entry.getValue();
                if (technicianResult != null && technicianResult.selectors != null
                        && technicianResult.selectors.size() > 0 && detail != null) {
                    detail.technicianIds = new ArrayList<>();
                    for (Creator c : technicianResult.selectors) {
                        detail.technicianIds.add(c.userId);
                    }
                }
                if (employee != null) {
                    detail.sellerId = employee.userId;
                }
                if (containsService(detail, result)) {
                    int idx = indexOfService(detail, result);
                    result.get(idx).num += detail.num;
                } else {
                    result.add((ServiceBillDetail) detail.deepClone());
                }
            }
        }
        // 快速项目
        if (selectedQuickItems != null && !selectedQuickItems.isEmpty()) {
            for (Map.Entry<Integer, ServiceBillDetail> entry : selectedQuickItems.entrySet()) {
                ServiceBillDetail detail = entry.getValue();
                if (technicianResult != null && technicianResult.selectors != null
                        && technicianResult.selectors.size() > 0 && detail != null) {
                    detail.technicianIds = new ArrayList<>();
                    for (Creator c : technicianResult.selectors) {
                        detail.technicianIds.add(c.userId);
                    }
                }
                if (employee != null) {
                    detail.sellerId = employee.userId;
                }
                if (containsService(detail, result)) {
                    int idx = indexOfService(detail, result);
                    result.get(idx).num += detail.num;
                } else {
                    result.add((ServiceBillDetail) detail.deepClone());
                }
            }
        }
        return result;
    }

    /**
     * 检查服务是否在列表中
     */
    private boolean containsService(ServiceBillDetail service, List<ServiceBillDetail> list) {
        // Linear match on serviceId; a picked detail with a null serviceId would throw.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ServiceBillDetail s = list.get(i);
                if (service.serviceId.equals(s.serviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取服务在列表中的下标
     */
    private int indexOfService(ServiceBillDetail service, List<ServiceBillDetail> list) {
        // Returns 0 when nothing matches, which is also a valid index, so callers check
        // containsService first.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ServiceBillDetail s = list.get(i);
                if (service.serviceId.equals(s.serviceId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 点击输入框时隐藏车牌键盘
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.customerNameInput:
                case R.id.customerPhoneInput:
                case R.id.carNumberDisplayText:
                    hideKeyboard();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 输入框获得焦点时隐藏车牌键盘
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus hides the plate keyboard; losing focus does nothing.
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.customerNameInput:
                    case R.id.customerPhoneInput:
                    case R.id.carNumberDisplayText:
                        hideKeyboard();
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
