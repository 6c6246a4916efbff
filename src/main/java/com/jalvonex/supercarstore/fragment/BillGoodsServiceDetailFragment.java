package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chat.ChatSessionLauncher;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionRecordDetailAct2;
import com.jalvonex.supercarstore.model.BillCheckDetails;
import com.jalvonex.supercarstore.model.BillDetailRequest;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillDifferenceResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.CarDetectionAndBaoYangResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryListInAndOutBillsState;
import com.jalvonex.supercarstore.model.LockInfo;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.MemberItem;
import com.jalvonex.supercarstore.model.QueryCarDetectionAndBaoYangRequest;
import com.jalvonex.supercarstore.model.QueryMaterialDetailRequest;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.RestCardItemInfo;
import com.jalvonex.supercarstore.model.ReverseSettlementRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UnLockInfo;
import com.jalvonex.supercarstore.model.WechatTemplateMessages;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyScrollView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import bill.IntakeTemplate;
import bill.PrintItem;
import bill.ReceiptColumns;
import bill.ServiceQuoteTemplate;
import bill.SettlementTemplate;
import permission.LocalStore;
import app.task2.BillBackToIngTask;
import app.task2.BillCancelTask;
import app.task2.BillDetailTask;
import app.task2.BillDifferenceTask;
import app.task2.MainBoardTask;
import app.task2.BillQueryCarTask;
import app.task2.BillSaveTask;
import app.task2.CancelMemberCardFromBillTask;
import app.task2.CarDetectionAndBaoYangTask;
import app.task2.ForceLockTask;
import app.task2.ForceUnlockTask;
import app.task2.GetLockInfoTask;
import app.task2.LostLockCheckTask;
import app.task2.LockTask;
import app.task2.MaterialDetailTask;
import app.task2.ReverseSettlementTask;
import app.task2.UnlockTask;
import app.util3.CharSequenceUtils;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.LakalaPayHelper;
import app.util3.TextFormatUtils;

/**
 * 工单详情页面
 */
@SuppressLint("ValidFragment")
public class BillGoodsServiceDetailFragment extends BaseProgressFragment
        implements View.OnClickListener {
    /**
     * Static, so every instance and the static updateCardItemLeftNum share it.
     * buildMemberCardItems replaces it with a new list built from the car's cards,
     * updateCardItemLeftNum changes leftNum on its items, and resetViews empties it in place.
     */
    public static ArrayList<MemberDetail> memberCardDetails;
    private static final String TAG = BillGoodsServiceDetailFragment.class.getSimpleName();
    private TextView tvHint;
    private TextView tvRefundHint;
    /**
     * Read from the intent by readIntentFlags. When it is true, applyBillDetail opens the
     * add-service flow one second after the rows are drawn and then sets it back to false, so
     * later reloads of the same page don't open the flow again.
     */
    private boolean isQuickAddService;
    /**
     * Key for every server request made here. init takes it from the intent's BillDetailResult;
     * when it stays empty the load chain is not started, and cancelBill and saveBillRemark open
     * the index screen instead of calling the server.
     */
    private String billId;
    /**
     * Also supplies the maintenanceBillService that bindMaintenanceService merges into the bill,
     * and is passed back to the reception detail screen when the lock notice is closed.
     */
    private BillDetailResult intentBillDetail;//接待首页传入的工单信息
    /**
     * Intent flag that is only passed on, to the checkout screen and to the reception detail
     * screen that finishBilling and finishWithToast open.
     */
    private boolean needPrintBill;
    /**
     * Intent flag passed on to the checkout screen by the settle button.
     */
    private boolean fromReceptionDetail;
    /**
     * Working list of the bill's services. refreshServiceViews draws rows in this list's order,
     * and each add appends to the list and the layout together, so row index and list index line
     * up; removeServiceRow removes by the same index from both.
     */
    private ArrayList<ServiceBillDetail> serviceBills = new ArrayList<>();
    /**
     * Goods to be drawn for the bill, keyed by goods id. Counts grow in addMaterialGood and shrink
     * in removeServiceMaterials down to no less than pickedNum. setMaterialGoods can replace the
     * map object, and the edit icons hand it to the goods editor through tempMapMaterialGoods.
     */
    private Map<String, MaterialGood> materialGoodMap = new HashMap<>();
    /**
     * Together with currentServiceItemId, selects the service that addGoodsToService and
     * addCardGoodsToService write into: true means currentServiceItemId is a cardServiceItemId,
     * false means it is a serviceId of a service without a card item id.
     */
    private boolean isCardServiceItem;
    /**
     * Set by startServiceEdit and bindMaintenanceService before goods for that service arrive;
     * indexOfService turns it into a position in serviceBills.
     */
    private String currentServiceItemId;//需要加商品的服务ID
    private boolean materialLoaded = false;
    /**
     * Latest result of loadCarBills; hasAvailableMemberCard reads its card list, and the card
     * selection screen is opened with it. Null until loadCarBills succeeds.
     */
    private BillQueryCarResult carQueryResult;
    /**
     * Per card item id, the count available before this bill's edits: the card's remaining count
     * plus what the bill already uses. For example, 3 left on the card and 2 already on the bill
     * give 5. Filled by buildMemberCardItems and copied onto bill lines by applyPreNumsToItems.
     */
    private HashMap<String, Float> localPreNumMap = new HashMap<>();
    /**
     * Read from the intent by readIntentFlags.
     */
    private boolean finishToHome;
    /**
     * Bill discount on a 0 to 10 scale: refreshTotals shows paid as total × discount / 10, so 8 on
     * a total of 200 gives 160. 0 shows paid equal to total. refreshTotals sets it to 10 while
     * isEditing is set, and applyBillDetail restores the server's value.
     */
    private float discount;
    /**
     * Set to true after each page load so refreshTotals shows the server's paid amount. The
     * discount dialog sets it to false when the user changed paid, after which refreshTotals
     * computes paid from the discount.
     */
    private boolean paidEdited;
    /**
     * Card chosen through onSelectMemberCard; its cardId is sent by both buildSaveRequest and
     * buildPayRequest.
     */
    private MemberDetail selectedMemberCard;
    private PaymentDialog discountDialog;//打折对话框
    /**
     * Printer handed to LakalaPayHelper.printItems by all three print methods; null until
     * setPrinter is called.
     */
    private AidlPrinter printer = null;
    /**
     * Chat account of the user holding the lock, stored by loadLockInfo. The online-state observer
     * only force-unlocks when the offline account equals it, and requestUnlockMember sends it with
     * the request.
     */
    private String netEaseAccountId;
    /**
     * Non-null while another user holds the lock; loadLockInfo stores it only when the server
     * returns a non-empty desc. While it is set, updateActionButtons hides the edit actions and
     * addServiceRow hides the edit controls. resetViews and a successful force unlock clear it.
     */
    private LockInfo lockInfo;
    /**
     * Material bill from the last successful loadMaterialBill; rebuildMaterialMap reads it.
     */
    private MaterialBill materialBill;
    /**
     * 操作二次确认的弹框
     */
    private MessageDialog operateConfirmDialog;
    /**
     * Kept in a field so its own listener can dismiss it.
     */
    MessageDialog outboundDialog;
    /**
     * Marks unsaved local edits. While it is true, refreshTotals forces discount to 10 and shows
     * paid equal to total. saveBill clears it, and ensureSavedThen saves only when it is set.
     */
    public boolean isEditing;
    /**
     * Current bill as last loaded by loadBillDetail or returned by saveBill. Most methods read it
     * without a null check, so it must be loaded before they run.
     */
    public BillDetailResult billDetail;
    /**
     * Member items keyed by billMemberCardId, filled by addMemberItemRows. refreshTotals adds each
     * price, buildSaveRequest sends the ids, buildPayRequest sends the items, and the print
     * methods list them.
     */
    public HashMap<String, MemberItem> memberItemMap = new HashMap<>();
    /**
     * Bill header from loadMainBoard. loadMaterialBill reads its ids, the three print methods take
     * their header lines from it, and getRefreshedBillDetail exposes it.
     */
    public BillDetailResult refreshedBillDetail;
    /**
     * Host activity, set in initView before anything else runs; it is the context for tasks,
     * dialogs, inflation and navigation.
     */
    private Activity activity;
    /**
     * After applyBillDetail this is the same list object as billDetail.billGoods.
     */
    private ArrayList<GoodsBillDetail> otherGoodsList = new ArrayList<>();

    // ---- 视图容器 ----
    private LinearLayout layoutLoading;
    private LinearLayout layoutError;
    private LinearLayout layoutLock;
    private TextView tvLockDesc;
    private TextView tvClose;
    private RelativeLayout layoutLockContact;
    private TextView tvContact;
    private TextView tvReleaseLock;
    private MyScrollView scrollView;
    private LinearLayout layoutServices;
    private LinearLayout layoutGoods;
    private LinearLayout layoutMemberItems;
    /**
     * Bound to the iv_edit_2 id in the page layout, and onClick sends that id to the discount
     * dialog. The row layouts reuse the same id, but their icons get their own listeners and don't
     * reach onClick.
     */
    private ImageView ivDiscount;
    private TextView tvTotalLabel;
    private TextView tvTotal;
    private TextView tvPaid;
    private LinearLayout layoutEditActions;
    private Button btnAddService;
    private Button btnSaveBill;
    private Button btnSettle;
    private LinearLayout layoutFooter;

    /**
     * Fires for the NIM accounts whose online state changed. Only the last account in iteration
     * order is checked, and an empty set checks "". When that account is the lock holder's and
     * shows as offline, the lock is released by force.
     */
    OnlineStateChangeObserver onlineStateObserver = new OnlineStateChangeObserver() {
        @Override
        public void onlineStateChange(Set<String> accounts) {
            String account = "";
            if (accounts != null && accounts.size() > 0) {
                Iterator<String> iterator = accounts.iterator();
                while (iterator.hasNext()) {
                    account = iterator.next();
                }
            }
            String displayDesc = NimUIKitImpl.getOnlineStateContentProvider().getSimpleDisplay(account);

            if (!TextUtils.isEmpty(displayDesc) && displayDesc.contains("离线")) {
                if (TextUtils.isEmpty(netEaseAccountId) || !netEaseAccountId.equals(account)) {
                    return;
                }
                //锁定人离线时强制解锁
                requestUnlockMember();
            }
        }
    };
    /**
     * Optional listener told about the bill and lockInfo after each non-printing loadBillDetail;
     * null when the no-arg constructor is used.
     */
    private ReceptionRecordDetailAct2.BillDetailCallback callback;

    /**
     * Android recreates fragments through the no-arg constructor, so a recreated instance has no
     * callback.
     */
    public BillGoodsServiceDetailFragment(ReceptionRecordDetailAct2.BillDetailCallback callback) {
        this.callback = callback;
    }

    public BillGoodsServiceDetailFragment() {
    }

    /**
     * 计算总价，需要根据type和打折等
     */
    private String computeTotal(String type, String price,
                                String memberPrice,
                                float discount, float num,
                                String total) {

        // Returns total unchanged when it is non-empty; otherwise derives it from num. Type "2"
        // uses memberPrice × num and ignores discount; every other type uses price × num, scaled
        // by discount / 10 when discount is above 0. For example, price 50, num 2 and discount 8
        // give 100 × 0.8 = 80. Callers pass null as total to force a fresh computation.
        String itemTotal = total;

        if (TextUtils.isEmpty(itemTotal)) {
            if ("2".equals(type)) {
                itemTotal = DecimalUtils.multiply2(memberPrice, num + "");
            } else if ("1".equals(type)) {
                itemTotal = DecimalUtils.multiply2(price, num + "");
                if (discount > 0) {
                    itemTotal = DecimalUtils.multiply2(itemTotal, (discount / 10f) + "");
                }
            } else {//普通价格
                itemTotal = DecimalUtils.multiply2(price, num + "");
                if (discount > 0) {
                    itemTotal = DecimalUtils.multiply2(itemTotal, (discount / 10f) + "");
                }
            }
        }
        return itemTotal;
    }

    /**
     * Copies materialGoodMap into request objects that carry only materialGoodsId, goodsId and
     * num. goodsId falls back to the nested goods' id, because entries made by addMaterialGood
     * hold the id only there. Order follows the HashMap and is unspecified; an empty map gives an
     * empty list.
     */
    private ArrayList<MaterialGood> buildMaterialGoods() {
        ArrayList<MaterialGood> arrayGoods = new ArrayList<>();
        if (materialGoodMap != null && !materialGoodMap.isEmpty()) {
            MaterialGood materialGood;
            for (Map.Entry<String, MaterialGood> entry : materialGoodMap.entrySet()) {
                MaterialGood value = entry.getValue();
                materialGood = new MaterialGood();
                materialGood.materialGoodsId = value.materialGoodsId;
                if (!TextUtils.isEmpty(value.goodsId)) {
                    materialGood.goodsId = value.goodsId;
                } else {
                    GoodsBillDetail goods = value.goods;
                    if (goods != null) {
                        materialGood.goodsId = goods.goodsId;
                    }
                }
                materialGood.num = value.num;
                arrayGoods.add(materialGood);
            }
        }
        return arrayGoods;
    }

    private void refreshServiceViews() {
        // removeAllViewsInLayout skips the layout request, and the addView calls made in
        // addServiceRow request one. addServiceRow also recomputes goods totals and calls
        // refreshTotals for each row, so the totals are refreshed along with the rows.
        layoutServices.removeAllViewsInLayout();
        if (serviceBills != null && serviceBills.size() > 0) {
            for (ServiceBillDetail service : serviceBills) {
                addServiceRow(service);
            }
        }
    }

    /**
     * Builds the settlement request. Client, car and card fields are copied into new objects,
     * goods and services go through copyGoods and copyServices, and member items are sent as they
     * are. paid is read from the on-screen text, so refreshTotals or the discount dialog must have
     * set it. Unlike buildSaveRequest, it sends no total and no material bill, and
     * billDetail.billGoods must be non-null because copyGoods iterates it.
     */
    private BillDetailRequest buildPayRequest(boolean sendWechat) {
        BillDetailRequest request = new BillDetailRequest();
        request.billId = billId;
        request.discount = discount;
        request.paid = tvPaid.getText().toString();
        if (billDetail.client != null) {
            Client client = new Client();
            client.clientId = billDetail.client.clientId;
            client.clientName = billDetail.client.clientName;
            client.clientPhone = billDetail.client.clientPhone;
            if (billDetail.client.genderOption != null) {
                client.gender = billDetail.client.genderOption.value;
            }
            request.client = client;
        }
        request.customer = billDetail.customer;
        if (billDetail.car != null) {
            CarInfo carInfo = new CarInfo();
            carInfo.carId = billDetail.car.carId;
            carInfo.carNumber = billDetail.car.carNumber;
            carInfo.uniqueId = billDetail.car.uniqueId;
            carInfo.levelId = billDetail.car.levelId;
            carInfo.modelDetail = billDetail.car.modelDetail;
            request.car = carInfo;
        }
        if (selectedMemberCard != null) {
            request.cardId = selectedMemberCard.cardId;
        }
        request.billGoods = copyGoods(billDetail.billGoods);
        request.billServices = copyServices(serviceBills);
        ArrayList<MemberItem> memberItems = new ArrayList<>();
        if (!memberItemMap.isEmpty()) {
            for (Map.Entry<String, MemberItem> entry : memberItemMap.entrySet()) {
                MemberItem value = entry.getValue();
                memberItems.add(value);
            }
        }
        request.billMemberCards = memberItems;
        request.waitInStore = billDetail.waitInStore;
        request.planFinishTime = billDetail.planFinishTime;
        request.remark = billDetail.remark;
        request.companyRemark = billDetail.companyRemark;
        request.mileage = billDetail.mileage;
        if (billDetail.sourceType != null) {
            request.billSourceTypeId = billDetail.sourceType.billSourceTypeId;
        }
        if (billDetail.oilMeterOption != null) {
            request.oilMeter = billDetail.oilMeterOption.value;
        }
        // The two settings go together: the template message list is attached only when sendWechat
        // is true, and the push state sent switches between 0 and 2 with it.
        request.pushWechatMessageState = sendWechat ? 0 : 2;
        if (sendWechat) {
            List<WechatTemplateMessages> tMsg = new ArrayList<>();
            WechatTemplateMessages wechatTemplateMessages = new WechatTemplateMessages();
            wechatTemplateMessages.templateType = "0";
            wechatTemplateMessages.isPush = true;
            tMsg.add(wechatTemplateMessages);
            request.wechatTemplateMessages = tMsg;
        }
        return request;
    }

    /**
     * Builds the save request from the on-screen total and paid plus field-by-field copies of the
     * bill goods and the services with their nested goods, so only ids, counts, prices, discounts,
     * totals and remarks reach the server. Member items are sent as billMemberCardId only. Like
     * refreshTotals, it reads serviceBills for services, but billDetail.billGoods for the other
     * goods.
     */
    private BillDetailRequest buildSaveRequest() {
        BillDetailRequest request = new BillDetailRequest();
        request.billId = billId;
        request.discount = discount;
        request.total = tvTotal.getText().toString();
        request.paid = tvPaid.getText().toString();
        if (selectedMemberCard != null) {
            request.cardId = selectedMemberCard.cardId;
        }
        if (billDetail.billGoods != null && billDetail.billGoods.size() > 0) {
            ArrayList<GoodsBillDetail> billGoods = new ArrayList<>();
            for (GoodsBillDetail goodsBillDetail : billDetail.billGoods) {
                GoodsBillDetail good = new GoodsBillDetail();
                good.billGoodsId = goodsBillDetail.billGoodsId;
                good.goodsId = goodsBillDetail.goodsId;
                good.discount = goodsBillDetail.discount;
                good.num = goodsBillDetail.num;
                good.price = goodsBillDetail.price;
                good.cardId = goodsBillDetail.cardId;
                good.cardGoodsId = goodsBillDetail.cardGoodsId;
                good.type = goodsBillDetail.type;
                good.total = goodsBillDetail.total;
                good.remark = goodsBillDetail.remark;
                billGoods.add(good);
            }
            request.billGoods = billGoods;
        }
        if (serviceBills != null && serviceBills.size() > 0) {
            ArrayList<ServiceBillDetail> billServices = new ArrayList<>();
            for (ServiceBillDetail serviceBillDetail : serviceBills) {
                ServiceBillDetail service = new ServiceBillDetail();
                service.billServiceId = serviceBillDetail.billServiceId;
                service.sourceBillServiceId = serviceBillDetail.sourceBillServiceId;
                service.maintenanceItemId = serviceBillDetail.maintenanceItemId;
                service.serviceId = serviceBillDetail.serviceId;
                service.discount = serviceBillDetail.discount;
                service.num = serviceBillDetail.num;
                service.price = serviceBillDetail.price;
                service.cardId = serviceBillDetail.cardId;
                service.cardServiceItemId = serviceBillDetail.cardServiceItemId;
                service.type = serviceBillDetail.type;
                service.total = serviceBillDetail.total;
                service.remark = serviceBillDetail.remark;
                if (serviceBillDetail.billGoods != null && serviceBillDetail.billGoods.size() > 0) {
                    ArrayList<GoodsBillDetail> billGoods = new ArrayList<>();
                    for (GoodsBillDetail goodsBillDetail : serviceBillDetail.billGoods) {
                        GoodsBillDetail good = new GoodsBillDetail();
                        good.billGoodsId = goodsBillDetail.billGoodsId;
                        good.maintenanceItemId = goodsBillDetail.maintenanceItemId;
                        good.goodsId = goodsBillDetail.goodsId;
                        good.discount = goodsBillDetail.discount;
                        good.num = goodsBillDetail.num;
                        good.price = goodsBillDetail.price;
                        good.cardId = goodsBillDetail.cardId;
                        good.cardGoodsId = goodsBillDetail.cardGoodsId;
                        good.type = goodsBillDetail.type;
                        good.total = goodsBillDetail.total;
                        good.remark = goodsBillDetail.remark;
                        billGoods.add(good);
                    }
                    service.billGoods = billGoods;
                }
                billServices.add(service);
            }
            request.billServices = billServices;
        }
        ArrayList<MemberItem> memberItems = new ArrayList<>();
        if (!memberItemMap.isEmpty()) {
            for (Map.Entry<String, MemberItem> entry : memberItemMap.entrySet()) {
                MemberItem mi = new MemberItem();
                mi.billMemberCardId = entry.getValue().billMemberCardId;
                memberItems.add(mi);
            }
        }
        request.billMemberCards = memberItems;
        MaterialBill materialBill = null;
        // With an existing materialBillId the material bill is sent even when its goods list is
        // empty; without one it is sent only when buildMaterialGoods returns something, so a bill
        // with no materials gets no material bill.
        if (billDetail != null && !TextUtils.isEmpty(billDetail.materialBillId)) {
            materialBill = new MaterialBill();
            materialBill.materialGoods = this.buildMaterialGoods();
            materialBill.materialBillId = billDetail.materialBillId;
        } else {
            List<MaterialGood> materialGoods = this.buildMaterialGoods();
            if (materialGoods.size() > 0) {
                materialBill = new MaterialBill();
                materialBill.materialGoods = materialGoods;
            }
        }
        if (materialBill != null) {
            request.materialBill = materialBill;
        }

        return request;
    }

    private void updateContainerVisibility() {
        // Each of the three containers is hidden when it has no rows. Call this after any add or
        // remove so empty sections disappear.
        if (layoutServices.getChildCount() > 0) {
            layoutServices.setVisibility(View.VISIBLE);
        } else {
            layoutServices.setVisibility(View.GONE);
        }

        if (layoutGoods.getChildCount() > 0) {
            layoutGoods.setVisibility(View.VISIBLE);
        } else {
            layoutGoods.setVisibility(View.GONE);
        }
        if (layoutMemberItems.getChildCount() > 0) {
            layoutMemberItems.setVisibility(View.VISIBLE);
        } else {
            layoutMemberItems.setVisibility(View.GONE);
        }
    }

    /**
     * Adds price × num for every goods line not taken from a card; a card line (non-empty
     * cardGoodsId) adds 0. For example, a starting total of 30 and one line of 12.5 × 2 give 55.
     * The result is the struck-through original price that addServiceRow and addOtherGoodsRows
     * compare with sumTotal.
     */
    private String sumPrice(String total, ArrayList<GoodsBillDetail> array) {
        if (array != null && array.size() > 0) {
            for (GoodsBillDetail goods : array) {
                if (TextUtils.isEmpty(goods.cardGoodsId)) {
                    total = DecimalUtils.add2(total, DecimalUtils.multiply2(goods.price, goods.num + ""));
                } else {
                    total = DecimalUtils.add2(total, "0");
                }
            }

        }
        return total;
    }

    /**
     * Copies the values in localPreNumMap onto the matching service lines (by cardServiceItemId)
     * and goods lines (by cardGoodsId), both in serviceBills and in billDetail.billGoods. Later
     * updateCardItemLeftNum calls then start from the count before this bill's edits. Lines
     * without a card id, or without a map entry, keep their value.
     */
    private void applyPreNumsToItems() {
        if (serviceBills != null) {
            for (int i = 0; i < serviceBills.size(); i++) {
                ServiceBillDetail service = serviceBills.get(i);
                if (!TextUtils.isEmpty(service.cardServiceItemId)) {
                    if (localPreNumMap.containsKey(service.cardServiceItemId)) {
                        serviceBills.get(i).localPreNum = localPreNumMap.get(service.cardServiceItemId);
                    }
                }
                if (service.billGoods != null) {
                    for (int j = 0; j < service.billGoods.size(); j++) {
                        GoodsBillDetail goods = service.billGoods.get(j);
                        if (!TextUtils.isEmpty(goods.cardGoodsId)) {
                            if (localPreNumMap.containsKey(goods.cardGoodsId)) {
                                serviceBills.get(i).billGoods.get(j).localPreNum = localPreNumMap.get(goods.cardGoodsId);
                            }
                        }
                    }
                }
            }
        }
        if (billDetail != null && billDetail.billGoods != null) {
            for (int i = 0; i < billDetail.billGoods.size(); i++) {
                GoodsBillDetail goods = billDetail.billGoods.get(i);
                if (!TextUtils.isEmpty(goods.cardGoodsId)) {
                    if (localPreNumMap.containsKey(goods.cardGoodsId)) {
                        billDetail.billGoods.get(i).localPreNum = localPreNumMap.get(goods.cardGoodsId);
                    }
                }
            }
        }
    }

    /**
     * Like sumPrice, but adds each non-card line's stored total, discounts included, and skips
     * null totals; card lines add 0.
     */
    private String sumTotal(String total, ArrayList<GoodsBillDetail> array) {
        if (array != null && array.size() > 0) {
            for (GoodsBillDetail goods : array) {
                if (TextUtils.isEmpty(goods.cardGoodsId)) {

                    if (goods.total != null) {
                        total = DecimalUtils.add2(total, goods.total);
                    }
                } else {
                    total = DecimalUtils.add2(total, "0");
                }
            }
        }
        return total;
    }

    /**
     * 锁定工单
     */
    private void lockBill() {
        // Asks the server to lock the bill for this user. Nothing on the page changes with the
        // result.
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
        LockTask task = new LockTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                activity.getString(R.string.common_request_failed);
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    /**
     * 服务点击，进入给服务添加商品
     */
    private void startServiceEdit(ServiceBillDetail service) {
        // When the bill has no card yet but the car has an available one, the user is sent to pick
        // a card first. Otherwise it records which service later goods belong to (its
        // cardServiceItemId for a card service, its serviceId otherwise) and opens the add-goods
        // screen with the bill's card and car, passing "" for a missing id.
        if (hasNoMemberCard()) {
            ActivityNavigator.openReceptionSelectMemberCard(activity, carQueryResult);
        } else {
            if (!TextUtils.isEmpty(service.cardServiceItemId)) {
                isCardServiceItem = true;
                currentServiceItemId = service.cardServiceItemId;
            } else {
                isCardServiceItem = false;
                currentServiceItemId = service.serviceId;
            }
            String cardId = "";
            if (billDetail != null && billDetail.memberCard != null) {
                cardId = billDetail.memberCard.cardId;
            }
            String carId = "";
            if (billDetail != null && billDetail.car != null) {
                carId = billDetail.car.carId;
            }
            String uniqueId = "";
            if (billDetail != null && billDetail.car != null) {
                uniqueId = billDetail.car.uniqueId;
            }
            ActivityNavigator.openReceptionAddGoods(activity,
                    cardId, 1,
                    carId, uniqueId, billDetail.car,
                    null, null);
        }
    }

    /**
     * 添加服务
     */
    private void openServiceDialog(boolean fromService, ServiceBillDetail service) {
        // Uses the same card check as startServiceEdit. When fromService is true, the tapped
        // service is passed to the add-service screen so that screen works on it; otherwise no
        // service is passed. The card id and car id default to "" when the bill lacks them.
        if (hasNoMemberCard()) {
            ActivityNavigator.openReceptionSelectMemberCard(activity, carQueryResult);
        } else {
            String cardId = "";
            if (billDetail != null && billDetail.memberCard != null) {
                cardId = billDetail.memberCard.cardId;
            }
            String carId = "";
            if (billDetail != null && billDetail.car != null) {
                carId = billDetail.car.carId;
            }
            if (fromService) {
                ActivityNavigator.openReceptionAddService(activity, cardId, 12, carId, service);
            } else {
                ActivityNavigator.openReceptionAddService(activity, cardId, 1, carId, null);
            }
        }
    }

    /**
     * 重新锁定工单后关闭页面
     */
    private void lockAndFinish() {
        // Re-locks the bill, then leaves through finishBilling (refresh events, then the reception
        // detail screen) whatever the server answered.
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
        LockTask task = new LockTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null && result.success) {
                    isSuccess = true;
                    finishBilling("");
                }
                if (!isSuccess) {
                    finishBilling("");
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    /**
     * 根据工单状态、权限和锁定信息显示操作按钮
     */
    private void updateActionButtons(BillDetailResult result) {
        // Chooses which of the discount icon, the edit actions and the settle button show, from
        // the bill state, the user's permission codes and lockInfo. State "0" with permission "4"
        // shows the discount icon and the edit actions; state "2" with permission "5" shows the
        // settle button. A held lock (lockInfo with a desc) or a missing permission hides all
        // three, as do states "1" and "3". Any other state, or a null stateOption, leaves
        // visibility unchanged.
        Set<String> permissions = LocalStore.getPermissions();
        State stateOption = result.stateOption;
        if (stateOption != null) {
            if ("0".equals(stateOption.value)) {
                if (permissions.contains("4")) {
                    if (lockInfo != null && !TextUtils.isEmpty(lockInfo.desc)) {
                        ivDiscount.setVisibility(View.GONE);
                        layoutEditActions.setVisibility(View.GONE);
                        btnSettle.setVisibility(View.GONE);
                    } else {
                        ivDiscount.setVisibility(View.VISIBLE);
                        layoutEditActions.setVisibility(View.VISIBLE);
                        btnSettle.setVisibility(View.GONE);
                    }
                } else {
                    ivDiscount.setVisibility(View.GONE);
                    layoutEditActions.setVisibility(View.GONE);
                    btnSettle.setVisibility(View.GONE);
                }
            } else if ("2".equals(stateOption.value)) {
                if (permissions.contains("5")) {
                    if (lockInfo != null && !TextUtils.isEmpty(lockInfo.desc)) {
                        btnSettle.setVisibility(View.GONE);
                        layoutEditActions.setVisibility(View.GONE);
                        ivDiscount.setVisibility(View.GONE);
                    } else {
                        btnSettle.setVisibility(View.VISIBLE);
                        layoutEditActions.setVisibility(View.GONE);
                        ivDiscount.setVisibility(View.GONE);
                    }
                } else {
                    btnSettle.setVisibility(View.GONE);
                    layoutEditActions.setVisibility(View.GONE);
                    ivDiscount.setVisibility(View.GONE);
                }
            } else if ("1".equals(stateOption.value) || "3".equals(stateOption.value)) {
                ivDiscount.setVisibility(View.GONE);
                btnSettle.setVisibility(View.GONE);
                layoutEditActions.setVisibility(View.GONE);
            }
        }
    }

    private void readIntentFlags() {
        // Read once from initView; the reloads done by init don't read these again.
        isQuickAddService = activity.getIntent()
                .getBooleanExtra("isQuickAddService", false);
        finishToHome = activity.getIntent().getBooleanExtra("finishToHome", false);
    }

    /**
     * 整理会员卡可用的服务项目和商品项目：
     * 计次商品、赠送商品、计次服务、赠送服务
     */
    private void buildMemberCardItems(ArrayList<MemberDetail> cards) {
        // Turns each card's count goods, gift goods, count services and gift services into
        // ReceptionComsuptionItem entries and stores the cards in memberCardDetails. For each
        // item, localPreNum is the card's remaining num plus what this bill already uses, taken
        // from collectCardGoods or collectCardServices. For example, 4 left and 1 on the bill give
        // 5. That figure also goes into localPreNumMap, and leftNum starts at the card's num.
        HashMap<String, GoodsBillDetail> currentCardGoods =
                collectCardGoods();

        HashMap<String, ServiceBillDetail> currentCardServices =
                collectCardServices();

        // A new list replaces the old one, so a list reference taken earlier keeps the old cards.
        memberCardDetails = new ArrayList<MemberDetail>();

        /**是否有可用会员卡，有的话添加按钮带“含卡内服务”字样*/
        boolean hasCard = false;

        // Every card is kept, available or not; isAvailable only decides the button text at the
        // end. The four lists on each card must be non-null, because addAll is called on them.
        for (int index = 0; index < cards.size(); index++) {
            ArrayList<ReceptionComsuptionItem> comsuptionItems =
                    new ArrayList<ReceptionComsuptionItem>();

            MemberDetail cardInfo = cards.get(index);

            if (cardInfo.isAvailable) {
                hasCard = true;
            }

            // 按计次扣商品
            ArrayList<GoodsBillDetail> goodsList = new ArrayList<GoodsBillDetail>();
            goodsList.addAll(cardInfo.cardCountGoodsList);
            for (GoodsBillDetail goods : goodsList) {
                ReceptionComsuptionItem item =
                        new ReceptionComsuptionItem();
                item.itemType = "goods";
                item.id = goods.cardGoodsId;
                item.realId = goods.goodsId;
                item.name = goods.goodsName;
                item.alias = goods.alias;
                item.num = goods.num;
                item.leftNum = item.num;

                //加上当前帐单按计次扣的数量
                if (currentCardGoods != null
                        && currentCardGoods.containsKey(item.id)) {

                    GoodsBillDetail currentBill = currentCardGoods
                            .get(goods.cardGoodsId);
                    // When an id appears more than once on the bill, the map holds a merged copy,
                    // so this write doesn't reach the bill lines; applyPreNumsToItems sets them
                    // afterwards from localPreNumMap.
                    item.localPreNum = goods.num + currentBill.num;
                    currentBill.localPreNum = goods.num + currentBill.num;

                } else {

                    item.localPreNum = goods.num;

                }

                // Keyed by cardGoodsId across all cards, so when two cards share an id, the card
                // processed later wins.
                localPreNumMap.put(goods.cardGoodsId, item.localPreNum);

                item.cardId = cardInfo.cardId;
                item.cardName = cardInfo.cardName;
                item.thumbnail = goods.thumbnail;

                item.isGiftItem = false;
                item.type = goods.type;
                item.cardGoodsId = goods.cardGoodsId;
                item.timeSpan = goods.timeSpan;
                item.isNumCountless = goods.isNumCountless;
                item.validTime = goods.validTime;
                item.isValidForever = goods.isValidForever;
                item.isActive = goods.isActive;

                comsuptionItems.add(item);
            }

            // 赠送的商品
            ArrayList<GoodsBillDetail> giftGoodsList =
                    new ArrayList<GoodsBillDetail>();

            // Gift goods are counted the same way as count goods but flagged isGiftItem, and
            // leftNum is taken straight from the card's count.
            giftGoodsList.addAll(cardInfo.giftGoodsListWithFreeItems);
            for (GoodsBillDetail goods : giftGoodsList) {
                ReceptionComsuptionItem item =
                        new ReceptionComsuptionItem();
                item.itemType = "goods";
                item.id = goods.cardGoodsId;
                item.realId = goods.goodsId;
                item.name = goods.goodsName;
                item.alias = goods.alias;

                item.num = goods.num;
                if (currentCardGoods != null
                        && currentCardGoods.containsKey(item.id)) {
                    GoodsBillDetail currentBillGoods = currentCardGoods
                            .get(goods.cardGoodsId);
                    item.localPreNum = goods.num + currentBillGoods.num;
                    currentBillGoods.localPreNum = goods.num + currentBillGoods.num;

                } else {
                    item.localPreNum = goods.num;
                }
                localPreNumMap.put(goods.cardGoodsId, item.localPreNum);

                item.leftNum = goods.num;

                item.cardId = cardInfo.cardId;
                item.cardName = cardInfo.cardName;
                item.thumbnail = goods.thumbnail;

                item.isGiftItem = true;
                item.type = goods.type;
                item.cardGoodsId = goods.cardGoodsId;
                item.timeSpan = goods.timeSpan;
                item.isNumCountless = goods.isNumCountless;
                item.validTime = goods.validTime;
                item.isValidForever = goods.isValidForever;
                item.isActive = goods.isActive;
                comsuptionItems.add(item);
            }

            //计次服务
            ArrayList<ServiceBillDetail> serviceList =
                    new ArrayList<ServiceBillDetail>();
            // Count services follow the same counting, keyed by cardServiceItemId. They are marked
            // active without reading a flag from the line, whereas goods copy isActive.
            serviceList.addAll(cardInfo.cardCountServiceList);
            for (ServiceBillDetail service : serviceList) {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();

                item.itemType = "service";
                item.id = service.cardServiceItemId;
                item.realId = service.serviceId;
                item.name = service.name;

                item.num = service.num;
                if (currentCardServices != null
                        && currentCardServices.containsKey(item.id)) {
                    ServiceBillDetail currentBillService = currentCardServices.get(service.cardServiceItemId);

                    item.localPreNum = service.num + currentBillService.num;
                    currentBillService.localPreNum = service.num + currentBillService.num;

                } else {
                    item.localPreNum = service.num;
                }
                localPreNumMap.put(service.cardServiceItemId, item.localPreNum);

                item.leftNum = service.num;

                item.cardId = cardInfo.cardId;
                item.cardName = cardInfo.cardName;
                item.thumbnail = service.thumbnail;

                item.isGiftItem = false;
                item.type = service.type;
                item.cardServiceItemId = service.cardServiceItemId;
                item.timeSpan = service.timeSpan;
                item.isNumCountless = service.isNumCountless;
                item.validTime = service.validTime;
                item.isValidForever = service.isValidForever;
                item.isActive = true;

                comsuptionItems.add(item);
            }

            // 赠送的服务
            ArrayList<ServiceBillDetail> giftServiceList =
                    new ArrayList<ServiceBillDetail>();
            giftServiceList.addAll(cardInfo.giftServiceListWithFreeItems);
            for (ServiceBillDetail service : giftServiceList) {
                ReceptionComsuptionItem item =
                        new ReceptionComsuptionItem();

                item.itemType = "service";

                // Null entries are skipped here but not in the other three lists.
                if (service != null) {

                    item.id = service.cardServiceItemId;
                    item.realId = service.serviceId;
                    item.name = service.name;
                    item.num = service.num;
                    if (currentCardServices != null
                            && currentCardServices.containsKey(item.id)) {
                        ServiceBillDetail currentBillService = currentCardServices
                                .get(service.cardServiceItemId);
                        item.localPreNum = service.num + currentBillService.num;
                        currentBillService.localPreNum = service.num + currentBillService.num;
                    } else {
                        item.localPreNum = service.num;
                    }
                    localPreNumMap.put(service.cardServiceItemId, item.localPreNum);

                    item.leftNum = service.num;

                    item.cardId = cardInfo.cardId;
                    item.cardName = cardInfo.cardName;
                    item.thumbnail = service.thumbnail;

                    item.isGiftItem = true;
                    item.type = service.type;
                    item.cardServiceItemId = service.cardServiceItemId;
                    item.timeSpan = service.timeSpan;
                    item.isNumCountless = service.isNumCountless;
                    item.validTime = service.validTime;
                    item.isValidForever = service.isValidForever;
                    item.isActive = true;

                    comsuptionItems.add(item);

                }
            }

            cardInfo.receptionComsuptionItems = comsuptionItems;
            memberCardDetails.add(cardInfo);
        }
        // Runs after every card is processed, so the bill lines receive the final localPreNumMap
        // values.
        applyPreNumsToItems();

        // The button text depends only on whether any card is available: one available card is
        // enough for the card wording.
        if (hasCard) {
            btnAddService.setTextSize(13.0f);
            btnAddService.setText("添加服务 \n含卡内服务");
        } else {
            btnAddService.setTextSize(13.0f);
            btnAddService.setText("添加服务 \n无会员卡");
        }

    }

    /**
     * Merges a maintenance service passed in the intent and marks the page as edited. If that
     * service was already on the bill, currentServiceItemId is pointed at it and its goods are
     * added one by one through the goods-adding methods. If it was new, the added service already
     * carries its goods, so only the material counts are raised.
     */
    private void bindMaintenanceService() {
        if (intentBillDetail != null
                && intentBillDetail.maintenanceBillService != null) {
            isEditing = true;
            ServiceBillDetail service = intentBillDetail.maintenanceBillService;
            boolean hasService = false;
            if (!TextUtils.isEmpty(service.cardServiceItemId)) {
                // Checked before the add below; after the add, the service would be found in
                // either case.
                hasService = hasServiceItem(true, service.cardServiceItemId);
                addServiceBill(service, true, null);
            } else {
                hasService = hasServiceItem(false, service.serviceId);
                addNonCardService(service);
            }
            if (hasService) {
                if (service.billGoods != null && service.billGoods.size() > 0) {
                    if (!TextUtils.isEmpty(service.cardServiceItemId)) {
                        isCardServiceItem = true;
                        currentServiceItemId = service.cardServiceItemId;
                    } else {
                        isCardServiceItem = false;
                        currentServiceItemId = service.serviceId;
                    }
                    for (GoodsBillDetail goods : service.billGoods) {
                        if (!TextUtils.isEmpty(goods.cardGoodsId)) {
                            addCardGoodsToService(goods);
                        } else {
                            addGoodsToService(goods);
                        }
                    }
                }

            } else {
                if (service.billGoods != null && service.billGoods.size() > 0) {
                    for (GoodsBillDetail goods : service.billGoods) {
                        addMaterialGood(goods);
                    }
                }
            }
        }
    }

    /**
     * 根据备料单或工单商品重建备料商品表
     */
    private void rebuildMaterialMap() {
        // A loaded material bill takes priority: its goods are keyed by goods.goodsId, and entries
        // without goods are skipped. Without one, the map is rebuilt from the bill lines, and only
        // for bills in state "0".
        if (materialBill != null) {
            if (materialBill.materialGoods != null
                    && materialBill.materialGoods.size() > 0) {
                for (MaterialGood materialGood : materialBill.materialGoods) {
                    if (materialGood.goods != null) {
                        materialGoodMap.put(materialGood.goods.goodsId, materialGood);
                    }
                }
            }
            checkMaterialGoods();
        } else {
            if (billDetail == null) {
                return;
            }
            if (billDetail.stateOption != null && "0".equals(billDetail.stateOption.value)) {
                if (billDetail.billServices != null
                        && billDetail.billServices.size() > 0) {
                    for (ServiceBillDetail service : billDetail.billServices) {
                        if (service != null && service.billGoods != null && service.billGoods.size() > 0) {
                            for (GoodsBillDetail goods : service.billGoods) {
                                addMaterialGood(goods);
                            }
                        }
                    }
                }
                if (billDetail.billGoods != null
                        && billDetail.billGoods.size() > 0) {
                    for (GoodsBillDetail goods : billDetail.billGoods) {
                        addMaterialGood(goods);
                    }
                }
            }
        }
    }

    /**
     * Keeps the car query for the card checks and builds the card item lists. A null result leaves
     * the previous query in place; result.memberCardInfo must be non-null.
     */
    private void onCarQueryLoaded(BillQueryCarResult result) {
        if (result == null) {
            return;
        }
        carQueryResult = result;
        buildMemberCardItems(result.memberCardInfo);
    }

    /**
     * Recomputes total from the bill: non-card other goods, non-card services, non-card goods
     * inside every service, and every member item's price. With a discount and no pending edit,
     * paid is either the server's paid (when paidEdited is set) or total × discount / 10; for
     * example, 300 at 9 gives 270. While editing, discount becomes 10 and paid equals total. Both
     * labels are written, then refreshPriceDisplay runs.
     */
    private void refreshTotals() {
        if (isEditing) {
            discount = 10;
        }

        String total = "0";
        if (billDetail.billGoods != null && billDetail.billGoods.size() > 0) {
            for (GoodsBillDetail goods : billDetail.billGoods) {
                if (TextUtils.isEmpty(goods.cardGoodsId)) {//非按卡计次部分的商品
                    if (goods.total != null) {
                        total = DecimalUtils.add2(total, goods.total);
                    }
                }
            }
        }
        if (serviceBills != null && serviceBills.size() > 0) {
            for (ServiceBillDetail service : serviceBills) {
                //非按卡计次部分的服务项目
                if (TextUtils.isEmpty(service.cardServiceItemId)) {
                    if (service.total != null) {
                        total = DecimalUtils.add2(total, service.total);
                    }
                }
                if (service.billGoods != null && service.billGoods.size() > 0) {
                    for (GoodsBillDetail goods : service.billGoods) {
                        if (TextUtils.isEmpty(goods.cardGoodsId)) {//非按卡计次部分的商品
                            if (goods.total != null) {
                                total = DecimalUtils.add2(total, goods.total);
                            }
                        }
                    }
                }
            }

        }
        if (!memberItemMap.isEmpty()) {
            for (Map.Entry<String, MemberItem> entry : memberItemMap.entrySet()) {
                MemberItem value = entry.getValue();
                total = DecimalUtils.add2(total, value.price);
            }
        }
        // A discount of 0 also takes the else branch, so paid is shown equal to total.
        if (discount > 0 && !isEditing) {
            tvTotal.setText(total);
            if (paidEdited) {
                if (billDetail != null) {
                    tvPaid.setText(billDetail.paid);
                }
            } else {
                String paid = DecimalUtils.multiply2(DecimalUtils.divide(discount + "", "10"), total);
                tvPaid.setText(paid);
            }

        } else {
            tvTotal.setText(total);
            tvPaid.setText(total);
        }
        refreshPriceDisplay();
    }

    private void updateRefundVisibility(BillDetailResult result) {
        // The refund hint shows only for state "1"; tapping it opens the check detail screen
        // through onClick.
        if (result == null) {
            return;
        }
        if (result.stateOption != null && "1".equals(result.stateOption.value)) {

            tvRefundHint.setVisibility(View.VISIBLE);
        } else {
            tvRefundHint.setVisibility(View.GONE);
        }
    }

    /**
     * 获取工单中计次卡(type==0)的商品，按cardGoodsId归并
     */
    private HashMap<String, GoodsBillDetail> collectCardGoods() {

        // Collects the card-counted goods on this bill (type "0" with a card id), keyed by
        // cardGoodsId. They come from the bill's other goods and from every service's goods. When
        // a later line repeats an id, the counts are summed on a deep clone, so the bill's
        // own line objects keep their counts. The first line seen for an id is stored as the bill
        // object itself, not as a copy.
        HashMap<String, GoodsBillDetail> goodsMap =
                new HashMap<String, GoodsBillDetail>();

        if (billDetail.billGoods != null
                && billDetail.billGoods.size() > 0) {
            for (GoodsBillDetail goods : billDetail.billGoods) {
                // Lines with another type, or without a card id, are left out, so they add nothing
                // to localPreNum in buildMemberCardItems.
                if (!TextUtils.isEmpty(goods.cardId)
                        && "0".equals(goods.type)) {//计次卡的部分
                    if (goodsMap.containsKey(goods.cardGoodsId)) {
                        GoodsBillDetail copy = (GoodsBillDetail) goodsMap.get(goods.cardGoodsId).deepClone();
                        copy.num += goods.num;
                        goodsMap.put(copy.cardGoodsId, copy);
                    } else {
                        goodsMap.put(goods.cardGoodsId, goods);
                    }
                }
            }
        }
        if (billDetail.billServices != null
                && billDetail.billServices.size() > 0) {
            for (ServiceBillDetail service : billDetail.billServices) {
                if (service.billGoods != null && service.billGoods.size() > 0) {
                    for (GoodsBillDetail goods : service.billGoods) {
                        if (!TextUtils.isEmpty(goods.cardId)
                                && "0".equals(goods.type)) {//计次卡的部分
                            if (goodsMap.containsKey(goods.cardGoodsId)) {
                                GoodsBillDetail copy = (GoodsBillDetail) goodsMap.get(goods.cardGoodsId).deepClone();
                                copy.num += goods.num;
                                goodsMap.put(copy.cardGoodsId, copy);
                            } else {
                                goodsMap.put(goods.cardGoodsId, goods);
                            }
                        }
                    }
                }
            }
        }
        return goodsMap;
    }

    /**
     * 更新会员卡中对应项目的剩余数量
     */
    public static void updateCardItemLeftNum(String cardId, String itemId, float preNum, float usedNum) {
        // Finds the item with id itemId inside the card with cardId in memberCardDetails and sets
        // its leftNum to preNum − usedNum; for example, preNum 5 and usedNum 2 leave 3. Passing
        // usedNum 0 restores the full pre-edit count after a line is removed. Nothing changes when
        // the list is null or empty or no item matches.
        boolean found = false;
        int cardIndex;
        int itemIndex;
        if (memberCardDetails != null && memberCardDetails.size() > 0) {
            int cSize = memberCardDetails.size();
            cardIndex = 0;
            itemIndex = 0;
            cards:
            for (int i = 0; i < cSize; i++) {
                MemberDetail info = memberCardDetails.get(i);
                if (info.cardId.equals(cardId)) {
                    if (info.receptionComsuptionItems != null && info.receptionComsuptionItems.size() > 0) {
                        int iSize = info.receptionComsuptionItems.size();
                        for (int j = 0; j < iSize; j++) {
                            if (info.receptionComsuptionItems.get(j).id.equals(itemId)) {
                                found = true;
                                cardIndex = i;
                                itemIndex = j;
                                // The labelled continue ends the item scan for this card once it
                                // matches and goes on to the next card.
                                continue cards;
                            }
                        }
                    }
                    cardIndex = i;
                }
            }
        } else {
            cardIndex = 0;
            itemIndex = 0;
        }
        if (found) {
            memberCardDetails.get(cardIndex).receptionComsuptionItems.get(itemIndex).leftNum = preNum - usedNum;
        }
    }

    /**
     * Collects the bill's top-level services that have a card id and type "0", keyed by
     * cardServiceItemId, for buildMemberCardItems to add this bill's usage to each card service's
     * count. Goods inside services are not looked at here. The first service for an id is stored
     * as the bill's own object.
     */
    private HashMap<String, ServiceBillDetail> collectCardServices() {

        HashMap<String, ServiceBillDetail> serviceMap =
                new HashMap<String, ServiceBillDetail>();

        if (billDetail.billServices != null
                && billDetail.billServices.size() > 0) {

            for (ServiceBillDetail service : billDetail.billServices) {

                if (!TextUtils.isEmpty(service.cardId)
                        && "0".equals(service.type)) {
                    if (serviceMap.containsKey(service.cardServiceItemId)) {

                        ServiceBillDetail copy = (ServiceBillDetail) serviceMap.get(service.cardServiceItemId).deepClone();

                        serviceMap.put(service.cardServiceItemId, copy);
                    } else {
                        serviceMap.put(service.cardServiceItemId, service);
                    }
                }
            }
        }
        return serviceMap;
    }

    /**
     * True when the last car query returned at least one card with isAvailable set; false while
     * loadCarBills hasn't finished.
     */
    private boolean hasAvailableMemberCard() {
        if (carQueryResult != null && carQueryResult.memberCardInfo != null
                && carQueryResult.memberCardInfo.size() > 0) {
            Iterator<MemberDetail> iterator = carQueryResult.memberCardInfo.iterator();
            while (iterator.hasNext()) {
                MemberDetail info = iterator.next();
                if (info.isAvailable) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean isMaterialGoodPresent(GoodsBillDetail newGoods) {
        // Scans every entry without an early exit and matches on the nested goods' goodsId only,
        // so an entry that carries just the top-level goodsId is not found.
        boolean isExist = false;
        Iterator<Map.Entry<String, MaterialGood>> iterator = materialGoodMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MaterialGood> entry = iterator.next();
            MaterialGood value = entry.getValue();
            if (value.goods != null && value.goods.goodsId.equals(newGoods.goodsId)) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * For a card item, matches cardServiceItemId. Otherwise it matches serviceId only among
     * services with no cardServiceItemId, so a card service and a plain service with the same
     * serviceId stay apart. serviceId must be non-null.
     */
    private boolean hasServiceItem(boolean isCardItem, String serviceId) {
        if (serviceBills == null || serviceBills.size() <= 0) {
            return false;
        }
        Iterator<ServiceBillDetail> iterator = serviceBills.iterator();
        while (iterator.hasNext()) {
            ServiceBillDetail service = iterator.next();
            if (isCardItem) {
                if (serviceId.equals(service.cardServiceItemId)) {
                    return true;
                }
            } else {
                if (TextUtils.isEmpty(service.cardServiceItemId)
                        && serviceId.equals(service.serviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 打开出入库单列表（领料出库、退料入库）
     */
    private void openOutboundListPage() {
        // Opens the in/out bill list filtered to the two states built here, and only when the bill
        // has a material bill id; otherwise nothing happens.
        State outState = new State();
        outState.value = "5";
        outState.desc = "领料出库";

        State backState = new State();
        backState.value = "3";
        backState.desc = "退料入库";

        InventoryListInAndOutBillsState state = new InventoryListInAndOutBillsState();

        state.stateList = new ArrayList<State>();
        state.stateList.add(outState);
        state.stateList.add(backState);
        if (billDetail != null && !TextUtils.isEmpty(billDetail.materialBillId)) {
            ActivityNavigator.openInventoryListInAndOutBills(activity, state, billDetail.materialBillId);
        }
    }

    /**
     * 强制获取本单编辑权限后重新加载
     */
    private void submitLockRelease() {
        // Forces the lock onto this user. On success the page is reset and reloaded; on failure
        // the server message is toasted. In this class it is called from showOperateConfirm's
        // confirm button.
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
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
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        resetViews();
                        // Passing false for checkLock makes loadMainBoard go straight to
                        // loadBillDetail instead of loadLockInfo.
                        loadMainBoard(false, false);
                        isSuccess = true;
                    }
                }

                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    private void addGoodsRow(LinearLayout parent, String itemText,
                             String cloudGoodsId, String cloudTagId, float num,
                             String unit, String cardName, String leftNum) {
        // Inflates a row for a goods line taken from a card: the name (highlighted when it carries
        // font markup), a cloud icon when either cloud id is set, the count when it is above 0,
        // and the card name in place of a price.
        View row = LayoutInflater.from(activity).inflate(R.layout.reception_detail_child_card_item, null);
        TextView tvItemText = row.findViewById(R.id.tv_item_text);
        ImageView ivCloud = row.findViewById(R.id.iv_cloud_2);
        LinearLayout layoutNum = row.findViewById(R.id.layout_num);
        TextView tvNum = row.findViewById(R.id.tv_num_2);
        TextView tvCardName = row.findViewById(R.id.tv_card_name_2);
        LinearLayout layoutCard = row.findViewById(R.id.layout_card);
        TextView tvCard = row.findViewById(R.id.tv_card);

        if (TextUtils.isEmpty(cloudGoodsId) && TextUtils.isEmpty(cloudTagId)) {
            ivCloud.setVisibility(View.GONE);
        } else {
            ivCloud.setVisibility(View.VISIBLE);
        }
        // Names containing "</font>" go through highlightRedText; if that returns null, the
        // freshly inflated text view stays empty.
        if (!TextUtils.isEmpty(itemText) && itemText.contains("</font>")) {
            SpannableString content = TextFormatUtils.highlightRedText(itemText);
            if (content != null) {
                tvItemText.setText(content);
            }
        } else {
            tvItemText.setText(itemText);
        }

        if (num > 0) {
            layoutNum.setVisibility(View.VISIBLE);
            tvNum.setText(DecimalUtils.formatFloat(num));

        } else {
            layoutNum.setVisibility(View.GONE);
        }
        tvCardName.setText(cardName);
        parent.addView(row);
    }

    private boolean hasNoMemberCard() {
        // True when the bill has no card yet but the car has an available one. startServiceEdit
        // and openServiceDialog send the user to card selection in that case. A bill that already
        // has a card, or a car with no available card, gives false.
        return (billDetail.memberCard == null || billDetail.memberCard.cardId == null)
                && hasAvailableMemberCard();
    }

    private void addGoodsRowWithCard(LinearLayout parent, String cloudGoodsId, String cloudTagId, String cardId, String itemText,
                                     float num, String unit, String totalText, String leftNum) {
        // Inflates a priced goods row: a card icon when cardId is set, a cloud icon, the
        // highlighted name, the count with its unit in parentheses when the count is above 0, and
        // the line total. Member items use it with num 0, which hides the count.
        View row = LayoutInflater.from(activity).inflate(R.layout.reception_detail_child_item, null);
        ImageView ivCard = row.findViewById(R.id.iv_card);
        ImageView ivCloud = row.findViewById(R.id.iv_cloud_2);
        TextView tvItemText = row.findViewById(R.id.tv_item_text);
        LinearLayout layoutNum = row.findViewById(R.id.layout_num);
        TextView tvNum = row.findViewById(R.id.tv_num_2);
        TextView tvUnit = row.findViewById(R.id.tv_unit_2);
        TextView tvItemTotal = row.findViewById(R.id.tv_item_total);
        LinearLayout layoutCard = row.findViewById(R.id.layout_card);
        TextView tvCard = row.findViewById(R.id.tv_card);

        if (TextUtils.isEmpty(cloudGoodsId) && TextUtils.isEmpty(cloudTagId)) {
            ivCloud.setVisibility(View.GONE);
        } else {
            ivCloud.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(cardId)) {
            ivCard.setVisibility(View.VISIBLE);
        } else {
            ivCard.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(itemText) && itemText.contains("</font>")) {
            SpannableString content = TextFormatUtils.highlightRedText(itemText);
            if (content != null) {
                tvItemText.setText(content);
            }
        } else {
            tvItemText.setText(itemText);
        }

        if (num > 0) {
            layoutNum.setVisibility(View.VISIBLE);
            tvNum.setText(DecimalUtils.formatFloat(num));
            if (unit != null && unit.length() > 0) {
                tvUnit.setText("(" + unit + ")");
            }
        } else {
            layoutNum.setVisibility(View.GONE);
        }
        tvItemTotal.setText(totalText);
        parent.addView(row);
    }

    private void printWithLocalPrinter(Object obj, final boolean finishAfterPrint) {
        // Prints through PrinterManager, the path taken when LakalaPayHelper.isLakalaInstalled is
        // false. Errors are ignored; with finishAfterPrint the page is left only after onFinish.
        PrinterManager.print(activity, obj, new PrinterManager.PrintCallback() {
            @Override
            public void onFinish() {
                if (finishAfterPrint) {
                    finishBilling("");
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void addMaterialGood(GoodsBillDetail goods) {
        // Adds goods.num to the first entry whose top-level goodsId or nested goods id equals
        // goods.goodsId; otherwise it creates an entry keyed by goods.goodsId that holds only the
        // nested id and the count. For example, adding 2 to an id already at 3 gives 5.
        // goods.goodsId must be non-null, as must the nested id of every entry with goods.
        boolean isFound = false;
        if (!materialGoodMap.isEmpty()) {
            Iterator<Map.Entry<String, MaterialGood>> iterator = materialGoodMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, MaterialGood> entry = iterator.next();
                MaterialGood value = entry.getValue();
                GoodsBillDetail goods1 = value.goods;
                String goodsId = value.goodsId;
                if (goods.goodsId.equals(goodsId) || (goods1 != null && goods1.goodsId.equals(goods.goodsId))) {
                    value.num += goods.num;
                    if (value.goods != null) {
                        materialGoodMap.put(value.goods.goodsId, value);
                    }
                    isFound = true;
                    break;
                }
            }
        }
        if (!isFound) {
            MaterialGood materialGood = new MaterialGood();
            materialGood.goods = new GoodsBillDetail();
            materialGood.goods.goodsId = goods.goodsId;
            materialGood.num = goods.num;
            materialGoodMap.put(materialGood.goods.goodsId, materialGood);
        }
        checkMaterialGoods();
    }

    private void loadBillDetail(final boolean printAfterLoad) {
        // Fetches the full bill by billId, showing the loading view meanwhile. With printAfterLoad
        // the result goes straight to printDetailReceipt and the content stays hidden. Otherwise
        // the callback is told, paidEdited is set and applyBillDetail redraws the page. A success
        // with a null body leaves the loading view up without a message.
        new BillDetailTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
            @Override
            public void onPreExecute() {
                scrollView.setVisibility(View.GONE);
                layoutError.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {

                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = true;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        if (result.resultObject != null) {
                            billDetail = result.resultObject;
                            if (printAfterLoad) {
                                layoutLoading.setVisibility(View.GONE);
                                printDetailReceipt(false);
                            } else {
                                if (callback != null) {
                                    callback.onBillDetailLoaded(billDetail, lockInfo);
                                }
                                // Set before applyBillDetail, so refreshTotals calls that run
                                // after the reload keep the server's paid amount instead of
                                // recomputing it.
                                paidEdited = true;
                                applyBillDetail(result.resultObject);
                            }
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }

                if (!isSuccess) {
                    layoutLoading.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(new String[]{billId});
    }

    private void loadDifference() {
        // Asks the server whether quoted goods differ from the goods drawn. A difference opens
        // showDifferenceDialog; none goes straight to checkDetection. Only a failed request shows
        // a toast.
        BillRequest request = new BillRequest();
        if (billDetail != null) {
            request.billId = billDetail.billId;
        }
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
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        BillDifferenceResult differenceResult = result.resultObject;
                        if (differenceResult != null && differenceResult.hasDifference) {
                            showDifferenceDialog(differenceResult);

                        } else {
                            checkDetection();
                        }
                    }
                }

                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    private void addMemberItemRows(ArrayList<MemberItem> memberItems) {
        // Adds one row per member item and records each item in memberItemMap by billMemberCardId.
        // The delete icon shows only for state "0" with permission "4" and cancels the item on the
        // server through removeMemberItem. operationTypeOption must be non-null: its value "0" or
        // "7" picks a suffix for the card name, and any other value adds none.
        for (final MemberItem item : memberItems) {
            memberItemMap.put(item.billMemberCardId, item);
            View row = LayoutInflater.from(activity).inflate(R.layout.reception_detail_other_parent_item, null);
            TextView tvTitle = row.findViewById(R.id.client_name_2);
            ImageView ivEdit = row.findViewById(R.id.iv_edit_2);
            LinearLayout layoutItems = row.findViewById(R.id.layout_items);
            TextView tvOriginalLabel = row.findViewById(R.id.tv_original_label);
            TextView tvOriginalPrice = row.findViewById(R.id.tv_original_price);
            TextView tvItemTotal = row.findViewById(R.id.tv_item_total_2);
            ImageView ivDelete = row.findViewById(R.id.maintenance_bill_fragment_id);
            tvOriginalLabel.setVisibility(View.GONE);
            tvOriginalPrice.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
            tvTitle.setText("会员项目");
            Set<String> permissions = LocalStore.getPermissions();
            if (billDetail != null && billDetail.stateOption != null && "0".equals(billDetail.stateOption.getValue())
                    && permissions.contains("4")) {
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                ivDelete.setVisibility(View.GONE);
            }
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMemberItem(item);
                }
            });
            layoutItems.setVisibility(View.VISIBLE);
            String operation = "0".equals(item.operationTypeOption.value) ? "  开卡"
                    : "7".equals(item.operationTypeOption.value) ? "  充值" : "";
            // Reuses the priced goods row with num 0, so the count is hidden and the item's price
            // shows as the line total.
            addGoodsRowWithCard(layoutItems, "", "", "", item.cardName + operation, 0.0F, "", item.price, "");
            tvItemTotal.setText(item.price);
            layoutMemberItems.addView(row);
        }
    }

    private void addOtherGoodsRows(final ArrayList<GoodsBillDetail> goodsList) {
        // Replaces the goods container with one group row for the bill's goods that sit outside
        // services. The edit icon opens the goods editor with the list and materialGoodMap wrapped
        // in a temporary ServiceBillDetail, but only when the bill has a car.
        layoutGoods.removeAllViewsInLayout();
        View row = LayoutInflater.from(activity).inflate(R.layout.reception_detail_other_parent_item, null);
        TextView tvTitle = row.findViewById(R.id.client_name_2);
        ImageView ivEdit = row.findViewById(R.id.iv_edit_2);
        LinearLayout layoutItems = row.findViewById(R.id.layout_items);
        TextView tvOriginalLabel = row.findViewById(R.id.tv_original_label);
        TextView tvOriginalPrice = row.findViewById(R.id.tv_original_price);
        TextView tvItemTotal = row.findViewById(R.id.tv_item_total_2);
        ImageView ivDelete = row.findViewById(R.id.maintenance_bill_fragment_id);
        ivDelete.setVisibility(View.GONE);
        tvTitle.setText("其他商品");
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billDetail.car != null) {
                    ServiceBillDetail service = new ServiceBillDetail();
                    service.billGoods = goodsList;
                    service.tempMapMaterialGoods = materialGoodMap;
                    ActivityNavigator.openServiceGoodsEdit(activity, billDetail.car.carId, service, billDetail.stateOption);
                }
            }
        });
        if (goodsList != null && goodsList.size() > 0) {
            layoutItems.setVisibility(View.VISIBLE);
            for (int i = 0; i < goodsList.size(); i++) {
                GoodsBillDetail goods = goodsList.get(i);
                if (!TextUtils.isEmpty(goods.cardGoodsId)) {
                    addGoodsRow(layoutItems, goods.goodsName, goods.cloudGoodsId, goods.cloudTagId, goods.num, goods.unit,
                            goods.cardName, goods.saleSupplierCount);
                } else {
                    // Written through billDetail.billGoods at index i, which is the same object as
                    // goods only when goodsList is billDetail.billGoods, as applyBillDetail and
                    // applyBillGoods pass it.
                    billDetail.billGoods.get(i).discount = computeDiscount(goods.type, goods.price, goods.memberPrice, goods.discount);
                    String total = computeTotal(goods.type, goods.price, goods.memberPrice, goods.discount, goods.num,
                            goods.total);
                    billDetail.billGoods.get(i).total = total;
                    addGoodsRowWithCard(layoutItems, goods.cloudGoodsId, goods.cloudTagId, goods.cardId, goods.goodsName, goods.num,
                            goods.unit, goods.total, goods.saleSupplierCount);
                }
            }
        } else {
            layoutItems.setVisibility(View.GONE);
        }
        tvOriginalPrice.getPaint().setAntiAlias(true);
        tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvOriginalPrice.setText(sumPrice("0", goodsList));
        tvItemTotal.setText(sumTotal("0", goodsList));
        // The two figures are compared as text; equal strings hide both the label and the
        // struck-through original price.
        if (tvOriginalPrice.getText().toString().equals(tvItemTotal.getText().toString())) {
            tvOriginalPrice.setVisibility(View.GONE);
            tvOriginalLabel.setVisibility(View.GONE);
        } else {
            tvOriginalPrice.setVisibility(View.VISIBLE);
            tvOriginalLabel.setVisibility(View.VISIBLE);
        }
        adjustTextSize(tvOriginalPrice, tvItemTotal);
        layoutGoods.addView(row);
    }

    /**
     * 查询车辆的会员卡信息
     */
    private void loadCarBills() {
        BillRequest request = new BillRequest();
        // The carId is sent only when the bill has a car. The scroll view appears only on success,
        // while the loading view is hidden either way.
        if (billDetail.car != null) {
            request.carId = billDetail.car.carId;
        }
        // Runs last in the load chain, after applyBillDetail has drawn the rows. On success it
        // builds the card items, then shows the content and sets the action buttons; on failure
        // the content stays hidden and the server message is toasted.
        BillQueryCarTask task = new BillQueryCarTask(activity, new TaskListener<ResponseResult<BillQueryCarResult>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<BillQueryCarResult> result) {
                String msg = activity.getString(R.string.common_request_failed);
                layoutLoading.setVisibility(View.GONE);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            onCarQueryLoaded(result.resultObject);
                        }
                        scrollView.setVisibility(View.VISIBLE);
                        updateActionButtons(billDetail);
                    }
                }

                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    /**
     * 查询工单锁定信息
     */
    private void loadLockInfo() {
        // Reads who holds the bill's lock. When the server returns a non-empty desc, the lock is
        // stored, the banner shows that text and, if the holder has a chat account, a contact
        // button. loadBillDetail runs afterwards whatever the outcome, so the rows are drawn with
        // lockInfo already decided.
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
                activity.getString(R.string.common_request_failed);
                if (result != null && result.success) {
                    // An empty desc counts as unlocked; lockInfo and the contact account keep
                    // their previous values.
                    if (result.resultObject != null && !TextUtils.isEmpty(result.resultObject.desc)) {
                        lockInfo = result.resultObject;
                        if (!TextUtils.isEmpty(lockInfo.netEasyAccountId)) {
                            netEaseAccountId = lockInfo.netEasyAccountId;
                            tvContact.setText("联系" + lockInfo.realName);
                            tvContact.setVisibility(View.VISIBLE);
                        } else {
                            tvContact.setVisibility(View.GONE);
                        }
                        layoutLock.setVisibility(View.VISIBLE);
                        tvLockDesc.setText(result.resultObject.desc);
                    } else {
                        layoutLock.setVisibility(View.GONE);
                    }
                }
                loadBillDetail(false);
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    /**
     * 校验锁定后执行操作：0 保存并关闭，1 保存并结账检测，2 添加服务，3 编辑服务
     */
    private void checkLockThen(final int operateType, final ServiceBillDetail service) {
        // Runs the requested action only after the server confirms that this user still holds the
        // lock; a failed check toasts the message and runs nothing. Both save actions call
        // saveBill with sendWechat and doCheck set to true, and the page only closes or moves on
        // when the save succeeds.
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
        LostLockCheckTask task = new LostLockCheckTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        if (operateType == 0) {
                            saveBill(new SaveCallback() {
                                @Override
                                public void onSaved(BillDetailResult bill, String errorMessage) {
                                    EventMessage message = new EventMessage();
                                    message.setAction("refresh_reception_record_condition_data");
                                    EventBus.getDefault().post(message);
                                    EventMessage message1 = new EventMessage();
                                    message1.setAction("reception_record_detail_goods_service_list_action");
                                    EventBus.getDefault().post(message1);
                                    // Reached only after a successful save; a failed save leaves
                                    // the page open with saveBill's toast.
                                    activity.finish();
                                }

                                @Override
                                public void onFail() {
                                }
                            }, true, true);
                        } else if (1 == operateType) {
                            saveBill(new SaveCallback() {
                                @Override
                                public void onSaved(BillDetailResult bill, String errorMessage) {
                                    checkDetection();
                                }

                                @Override
                                public void onFail() {
                                }
                            }, true, true);
                        } else if (2 == operateType) {
                            openServiceDialog(false, null);
                        } else if (3 == operateType) {
                            startServiceEdit(service);
                        }
                        isSuccess = true;
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    private void addServiceRow(final ServiceBillDetail service) {
        // Inflates one service row, tags it with the service so removeServiceRow can find it, and
        // appends it to layoutServices. A card service (with cardServiceItemId) shows the card
        // name instead of a price. Each call ends with refreshTotals, so the totals follow every
        // row added.
        View row = LayoutInflater.from(activity).inflate(R.layout.reception_detail_service_parent_item, null);
        row.setTag(service);
        ImageView ivCard = row.findViewById(R.id.iv_card);
        ImageView ivCloud = row.findViewById(R.id.iv_cloud_2);
        LinearLayout layoutHeader = row.findViewById(R.id.layout_header);
        ImageView ivArrow = row.findViewById(R.id.iv_arrow_2);
        TextView tvName = row.findViewById(R.id.client_name_2);
        ImageView ivEdit = row.findViewById(R.id.iv_edit_2);
        LinearLayout layoutPrice = row.findViewById(R.id.layout_price);
        TextView tvPrice = row.findViewById(R.id.tv_price_2);
        TextView tvCardName = row.findViewById(R.id.tv_card_name_2);
        TextView tvNum = row.findViewById(R.id.tv_num_2);
        LinearLayout layoutGoodsItems = row.findViewById(R.id.layout_goods_items);
        TextView tvOriginalLabel = row.findViewById(R.id.tv_original_label);
        TextView tvOriginalPrice = row.findViewById(R.id.tv_original_price);
        TextView tvItemTotal = row.findViewById(R.id.tv_item_total_2);
        TextView tvChangeService = row.findViewById(R.id.tv_change_service);
        ImageView ivDelete = row.findViewById(R.id.maintenance_bill_fragment_id);
        if (!TextUtils.isEmpty(service.cloudServiceItemId)) {
            ivCloud.setVisibility(View.VISIBLE);
        } else {
            ivCloud.setVisibility(View.GONE);
        }
        if (lockInfo == null) {
            ivEdit.setVisibility(View.VISIBLE);
        } else {
            ivEdit.setVisibility(View.GONE);
        }
        // The header opens the change-service flow only in state "0" with no lock held; otherwise
        // it is not clickable and its arrow is hidden.
        if (billDetail != null && billDetail.stateOption != null && "0".equals(billDetail.stateOption.getValue())
                && lockInfo == null) {
            layoutHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openServiceDialog(true, service);
                }
            });
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            layoutHeader.setOnClickListener(null);
            layoutHeader.setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
            ivArrow.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(service.cardServiceItemId)) {
            ivCard.setVisibility(View.VISIBLE);
            layoutPrice.setVisibility(View.GONE);
            tvCardName.setVisibility(View.VISIBLE);
            tvPrice.setText("");
            tvCardName.setText(service.cardName);
        } else {
            if (!TextUtils.isEmpty(service.cardId)) {
                ivCard.setVisibility(View.VISIBLE);
            } else {
                ivCard.setVisibility(View.GONE);
            }
            layoutPrice.setVisibility(View.VISIBLE);
            tvCardName.setVisibility(View.GONE);
            tvPrice.setText(service.total);
            tvCardName.setText("");
        }
        // Each non-card goods line gets its discount and total computed in place before drawing,
        // so the row and later totals use them. A non-empty stored total is kept by computeTotal.
        if (service.billGoods != null && service.billGoods.size() > 0) {
            for (GoodsBillDetail goods : service.billGoods) {
                if (TextUtils.isEmpty(goods.cardGoodsId)) {
                    goods.discount = computeDiscount(goods.type, goods.price, goods.memberPrice, goods.discount);
                    goods.total = computeTotal(goods.type, goods.price, goods.memberPrice, goods.discount, goods.num, goods.total);
                }
            }
        }
        if (!TextUtils.isEmpty(service.name) && service.name.contains("</font>")) {
            SpannableString content = TextFormatUtils.highlightRedText(service.name);
            if (content != null) {
                tvName.setText(content);
            }
        } else {
            tvName.setText(service.name);
        }
        tvNum.setText(DecimalUtils.formatFloat(service.num));
        if (service.billGoods != null && service.billGoods.size() > 0) {
            layoutGoodsItems.setVisibility(View.VISIBLE);
            for (GoodsBillDetail goods : service.billGoods) {
                if (!TextUtils.isEmpty(goods.cardGoodsId)) {
                    addGoodsRow(layoutGoodsItems, goods.goodsName, goods.cloudGoodsId, goods.cloudTagId, goods.num, goods.unit,
                            goods.cardName, goods.saleSupplierCount);
                } else {
                    addGoodsRowWithCard(layoutGoodsItems, goods.cloudGoodsId, goods.cloudTagId, goods.cardId, goods.goodsName, goods.num,
                            goods.unit, goods.total, goods.saleSupplierCount);
                }
            }
        } else {
            layoutGoodsItems.setVisibility(View.GONE);
        }
        tvOriginalPrice.getPaint().setAntiAlias(true);
        tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // A card service adds no price of its own, so both figures start at 0. A priced service
        // starts from price × num for the original price and from its stored total for the line
        // total; for example, 80 × 2 = 160 against a total of 144 shows both.
        if (!TextUtils.isEmpty(service.cardServiceItemId)) {
            tvOriginalPrice.setText(sumPrice("0", service.billGoods));
            tvItemTotal.setText(sumTotal("0", service.billGoods));
        } else {
            tvOriginalPrice.setText(sumPrice(DecimalUtils.multiply2(service.price, "" + service.num), service.billGoods));
            tvItemTotal.setText(sumTotal(service.total, service.billGoods));
        }
        if (tvOriginalPrice.getText().toString().equals(tvItemTotal.getText().toString())) {
            tvOriginalPrice.setVisibility(View.GONE);
            tvOriginalLabel.setVisibility(View.GONE);
        } else {
            tvOriginalPrice.setVisibility(View.VISIBLE);
            tvOriginalLabel.setVisibility(View.VISIBLE);
        }
        adjustTextSize(tvOriginalPrice, tvItemTotal);
        Set<String> permissions = LocalStore.getPermissions();
        // Delete and change-service need state "0", permission "4" and no lock held.
        if (billDetail != null && billDetail.stateOption != null && "0".equals(billDetail.stateOption.getValue())
                && permissions.contains("4") && lockInfo == null) {
            ivDelete.setVisibility(View.VISIBLE);
            tvChangeService.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
            tvChangeService.setVisibility(View.GONE);
        }
        tvChangeService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLockThen(3, service);
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the list entry and row go first, then empty containers hide,
                // the material counts drop by the service's goods, and the totals are recomputed
                // from the shorter list. Setting isEditing makes refreshTotals show paid equal to
                // total until the bill is saved.
                isEditing = true;
                removeServiceRow(service);
                updateContainerVisibility();
                removeServiceMaterials(service);
                refreshTotals();
            }
        });
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billDetail.car != null) {
                    service.tempMapMaterialGoods = materialGoodMap;
                    ActivityNavigator.openServiceGoodsEdit(activity, billDetail.car.carId, service, billDetail.stateOption);
                }
            }
        });
        refreshTotals();
        layoutServices.addView(row);
    }

    /**
     * 查询工单的备料单
     */
    private void loadMaterialBill() {
        // Queries the material bill by its own id when refreshedBillDetail carries one, else by
        // the bill id; with neither, the request carries no id. rebuildMaterialMap runs on every
        // outcome. On failure it uses whatever materialBill is already held, or rebuilds from the
        // bill lines when none is held.
        QueryMaterialDetailRequest request = new QueryMaterialDetailRequest();
        String materialBillId = "";
        String mainBillId;
        if (refreshedBillDetail != null) {
            if (refreshedBillDetail.materialBill != null) {
                materialBillId = refreshedBillDetail.materialBill.materialBillId;
            }
            mainBillId = refreshedBillDetail.billId;
        } else {
            mainBillId = "";
        }
        if (!TextUtils.isEmpty(materialBillId)) {
            request.materialBillId = materialBillId;
        } else if (!TextUtils.isEmpty(mainBillId)) {
            request.billId = mainBillId;
        }
        MaterialDetailTask task = new MaterialDetailTask(activity, new TaskListener<ResponseResult<MaterialBill>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<MaterialBill> result) {
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            materialBill = result.resultObject;
                            rebuildMaterialMap();
                        } else {
                            rebuildMaterialMap();
                        }
                    }
                }
                if (!isSuccess) {
                    rebuildMaterialMap();
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    /**
     * 退出页面时解除锁定
     */
    private void releaseLockOnExit() {
        // Releases this user's lock when the page is destroyed; only a failure is reported, as a
        // toast.
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
        UnlockTask task = new UnlockTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    /**
     * 删除服务后扣减对应的备料数量（不低于已领数量）
     */
    private void removeServiceMaterials(ServiceBillDetail service) {
        // For each goods line of a removed service that is in materialGoodMap, lowers the planned
        // count by the line's num but not below pickedNum. For example, planned 5, removing 3,
        // picked 1 gives 2, while removing 5 gives 1. An entry whose count lands on exactly 0 is
        // removed.
        if (service != null) {
            ArrayList<GoodsBillDetail> billGoods = service.billGoods;
            if (billGoods != null) {
                for (GoodsBillDetail goods : billGoods) {
                    if (materialGoodMap != null && isMaterialGoodPresent(goods)) {
                        String goodsId = findMaterialGoodId(goods);
                        MaterialGood materialGood = findMaterialGood(goodsId);
                        float num = materialGood.num;
                        float removedNum = goods.num;
                        float pickedNum = materialGood.pickedNum;
                        if (num - removedNum > pickedNum) {
                            materialGood.num = num - removedNum;
                        } else {
                            materialGood.num = pickedNum;
                        }
                        if (materialGood.num == 0.0F) {
                            removeMaterialGood(goodsId);
                            continue;
                        }
                        // Stored back under the line's goodsId, which equals the nested id the
                        // entry was found by.
                        materialGoodMap.put(goods.goodsId, materialGood);
                    }
                }
            }
        }
        checkMaterialGoods();
    }

    /**
     * Static accessors for the member item confirm listener (ConfirmClickListener).
     */
    static Activity getActivity44(BillGoodsServiceDetailFragment fragment) {
        return fragment.activity;
    }

    static void invokeRemoveMemberItem(BillGoodsServiceDetailFragment fragment, MemberItem memberItem) {
        fragment.removeMemberItem(memberItem);
    }

    /**
     * Cancels the member item on the server. On success the reception list is told to refresh and
     * init reloads the whole page (reset, intent re-read, load chain, lock), rather than the row
     * being removed locally.
     */
    private void removeMemberItem(final MemberItem memberItem) {
        BillRequest request = new BillRequest();
        request.billMemberCardId = memberItem.billMemberCardId;
        CancelMemberCardFromBillTask task = new CancelMemberCardFromBillTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        //首页更新
                        EventMessage message = new EventMessage();
                        message.setAction("reception_record_detail_goods_service_list_action");
                        EventBus.getDefault().post(message);
                        //更新本页面
                        init();
                    }
                }

                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    private void removeMaterialGood(String id) {
        // Removes the first entry whose nested goods id equals id. The loop breaks right after
        // map.remove, so the iterator isn't advanced after the map changed, which would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, MaterialGood>> iterator = materialGoodMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MaterialGood> entry = iterator.next();
            MaterialGood value = entry.getValue();
            GoodsBillDetail goods = value.goods;
            if (goods != null && goods.goodsId.equals(id)) {
                materialGoodMap.remove(entry.getKey());
                break;
            }
        }
    }

    private void removeServiceRow(ServiceBillDetail newService) {
        // Finds the row by its tag: by serviceId for a plain service, by cardServiceItemId for a
        // card service. The matching index is removed from both serviceBills and the layout, so
        // the two must be in the same order. Card counts are given back for the card service
        // itself and for its card goods unless they are countless.
        for (int i = 0; i < layoutServices.getChildCount(); i++) {
            View child = layoutServices.getChildAt(i);
            if (TextUtils.isEmpty(newService.cardServiceItemId)) {
                ServiceBillDetail tag = (ServiceBillDetail) child.getTag();
                if (tag.serviceId.equals(newService.serviceId)) {
                    serviceBills.remove(i);
                    layoutServices.removeViewAt(i);
                    if (newService.billGoods != null && newService.billGoods.size() > 0) {
                        for (GoodsBillDetail goods : newService.billGoods) {

                            if (!TextUtils.isEmpty(goods.cardGoodsId) && !goods.isNumCountless) {

                                // usedNum 0 resets the item's leftNum to localPreNum, the count
                                // available before this bill used any.
                                updateCardItemLeftNum(goods.cardId, goods.cardGoodsId, goods.localPreNum, 0);

                            }
                        }
                    }
                    break;
                }
            } else {
                ServiceBillDetail tag = (ServiceBillDetail) child.getTag();
                String cardServiceItemId = tag.cardServiceItemId;
                if (!TextUtils.isEmpty(cardServiceItemId) && cardServiceItemId.equals(newService.cardServiceItemId)) {
                    serviceBills.remove(i);
                    layoutServices.removeViewAt(i);
                    if (!newService.isNumCountless) {
                        updateCardItemLeftNum(newService.cardId, newService.cardServiceItemId, newService.localPreNum, 0);
                    }

                    if (newService.billGoods != null && newService.billGoods.size() > 0) {

                        for (GoodsBillDetail goods : newService.billGoods) {
                            if (!TextUtils.isEmpty(goods.cardGoodsId) && !goods.isNumCountless) {
                                updateCardItemLeftNum(goods.cardId, goods.cardGoodsId, goods.localPreNum, 0);
                            }
                        }
                    }
                    break;
                }
            }

        }
    }

    private void applyBillDetail(BillDetailResult billDetail) {
        // Redraws the page from a freshly loaded bill: refund hint, services, other goods and
        // member items, then the server's discount, total and paid. Afterwards it merges any
        // maintenance service from the intent, starts loadCarBills for the cards and action
        // buttons, and hides empty containers.
        if (billDetail == null) {
            return;
        }
        updateRefundVisibility(billDetail);
        ArrayList<ServiceBillDetail> services = billDetail.billServices;
        serviceBills.clear();
        layoutServices.removeAllViewsInLayout();
        if (services != null && services.size() > 0) {
            for (ServiceBillDetail service : services) {
                if (!TextUtils.isEmpty(service.cardServiceItemId)) {
                    // Passing true for noManageNum leaves the card counts untouched while the
                    // bill's own services are redrawn.
                    addServiceBill(service, true, null);
                } else {
                    addNonCardService(service);
                }
            }
        }

        ArrayList<GoodsBillDetail> billGoods = billDetail.billGoods;
        if (billGoods != null && billGoods.size() > 0) {
            otherGoodsList = billDetail.billGoods;
            addOtherGoodsRows(otherGoodsList);
        }

        ArrayList<MemberItem> billMemberCards = billDetail.billMemberCards;
        if (billMemberCards != null && billMemberCards.size() > 0) {
            addMemberItemRows(billDetail.billMemberCards);
        }
        // Set after the rows, because addServiceRow's refreshTotals would otherwise overwrite
        // these labels with locally computed values.
        discount = billDetail.discount;
        tvTotal.setText(billDetail.total);
        tvPaid.setText(billDetail.paid);

        refreshPriceDisplay();
        bindMaintenanceService();
        loadCarBills();
        updateContainerVisibility();
        // The flag is cleared inside the runnable, so reloads after the first don't open the
        // add-service flow again.
        if (isQuickAddService) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openServiceDialog(false, null);
                    isQuickAddService = false;
                }
            }, 1000L);
        }
    }

    private void resetViews() {
        // Returns the page to its loading state: clears services, materials, member items, cards
        // and rows, drops lockInfo, zeroes the totals and hides every action. refreshedBillDetail,
        // billDetail, localPreNumMap and materialBill are not cleared here.
        layoutLoading.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        materialGoodMap.clear();
        memberItemMap.clear();
        serviceBills.clear();
        if (memberCardDetails != null) {
            memberCardDetails.clear();
        }
        layoutServices.removeAllViewsInLayout();
        layoutGoods.removeAllViewsInLayout();
        layoutMemberItems.removeAllViewsInLayout();
        lockInfo = null;
        layoutLock.setVisibility(View.GONE);
        discount = 0;
        tvTotal.setText("0");
        tvPaid.setText("0");
        ivDiscount.setVisibility(View.GONE);
        layoutEditActions.setVisibility(View.GONE);
        btnSettle.setVisibility(View.GONE);
        tvRefundHint.setVisibility(View.GONE);
    }

    private ArrayList<GoodsBillDetail> copyGoods(ArrayList<GoodsBillDetail> goodsList) {
        // Field-by-field copy holding only the request fields, so names, pictures and local counts
        // are not sent. goodsList must be non-null.
        ArrayList<GoodsBillDetail> goodsClone = new ArrayList<>();
        for (GoodsBillDetail goodsBillDetail : goodsList) {
            GoodsBillDetail goods = new GoodsBillDetail();
            goods.billGoodsId = goodsBillDetail.billGoodsId;
            goods.goodsId = goodsBillDetail.goodsId;
            goods.discount = goodsBillDetail.discount;
            goods.num = goodsBillDetail.num;
            goods.price = goodsBillDetail.price;
            goods.cardId = goodsBillDetail.cardId;
            goods.cardGoodsId = goodsBillDetail.cardGoodsId;
            goods.type = goodsBillDetail.type;
            goods.total = goodsBillDetail.total;
            goods.remark = goodsBillDetail.remark;
            goodsClone.add(goods);
        }

        return goodsClone;
    }

    private void adjustTextSize(TextView textView, TextView totalTextView) {

        // Amounts of 9 or more characters get smaller text: 12 for the original price and 13 for
        // the total, against 14 and 16 for shorter ones. For example, "12345.678" has 9 characters
        // and gets the small sizes.
        int textLen = textView.getText().toString().length();

        int totalTextLen = totalTextView.getText().toString().length();
        if (textLen >= 9) {
            textView.setTextSize(12);
        } else {
            textView.setTextSize(14);
        }

        if (totalTextLen >= 9) {

            totalTextView.setTextSize(13);
        } else {

            totalTextView.setTextSize(16);
        }
    }

    private ArrayList<ServiceBillDetail> copyServices(ArrayList<ServiceBillDetail> billServices) {
        // Same copy as copyGoods for services, with each service's goods copied too,
        // maintenanceItemId included. billServices must be non-null.
        ArrayList<ServiceBillDetail> serviceClone = new ArrayList<>();
        for (ServiceBillDetail serviceBillDetail : billServices) {
            ServiceBillDetail service = new ServiceBillDetail();
            service.billServiceId = serviceBillDetail.billServiceId;
            service.sourceBillServiceId = serviceBillDetail.sourceBillServiceId;
            service.maintenanceItemId = serviceBillDetail.maintenanceItemId;
            service.serviceId = serviceBillDetail.serviceId;
            service.discount = serviceBillDetail.discount;
            service.num = serviceBillDetail.num;
            service.price = serviceBillDetail.price;
            service.cardId = serviceBillDetail.cardId;
            service.cardServiceItemId = serviceBillDetail.cardServiceItemId;
            service.type = serviceBillDetail.type;
            service.total = serviceBillDetail.total;
            service.remark = serviceBillDetail.remark;
            if (serviceBillDetail.billGoods != null && serviceBillDetail.billGoods.size() > 0) {
                ArrayList<GoodsBillDetail> billGoods = new ArrayList<>();
                for (GoodsBillDetail goodsBillDetail : serviceBillDetail.billGoods) {
                    GoodsBillDetail good = new GoodsBillDetail();
                    good.billGoodsId = goodsBillDetail.billGoodsId;
                    good.maintenanceItemId = goodsBillDetail.maintenanceItemId;
                    good.goodsId = goodsBillDetail.goodsId;
                    good.discount = goodsBillDetail.discount;
                    good.num = goodsBillDetail.num;
                    good.price = goodsBillDetail.price;
                    good.cardId = goodsBillDetail.cardId;
                    good.cardGoodsId = goodsBillDetail.cardGoodsId;
                    good.type = goodsBillDetail.type;
                    good.total = goodsBillDetail.total;
                    good.remark = goodsBillDetail.remark;
                    billGoods.add(good);
                }
                service.billGoods = billGoods;
            }
            serviceClone.add(service);
        }
        return serviceClone;
    }

    private void bindViews(View view) {
        // Must run before any method that touches the view fields; initView calls it before
        // setListener and init.
        layoutLoading = view.findViewById(R.id.loading_layout_2);
        layoutError = view.findViewById(R.id.empty_layout_2);
        layoutLock = view.findViewById(R.id.layout_lock);
        tvLockDesc = view.findViewById(R.id.tv_lock_desc);
        layoutLockContact = view.findViewById(R.id.rl_btn);
        tvContact = view.findViewById(R.id.tv_contact_2);
        tvReleaseLock = view.findViewById(R.id.tv_LostLock);
        tvClose = view.findViewById(R.id.tv_close_2);
        scrollView = view.findViewById(R.id.sv_content);
        layoutServices = view.findViewById(R.id.layout_services);
        layoutGoods = view.findViewById(R.id.layout_goods);
        layoutMemberItems = view.findViewById(R.id.layout_member_items);
        tvTotalLabel = view.findViewById(R.id.tv_total_label);
        tvTotal = view.findViewById(R.id.original_total_text);
        tvPaid = view.findViewById(R.id.paid_text);
        ivDiscount = view.findViewById(R.id.iv_edit_2);
        layoutEditActions = view.findViewById(R.id.layout_edit_actions);
        btnAddService = view.findViewById(R.id.btn_add_service);
        btnSaveBill = view.findViewById(R.id.btn_save_edit);
        btnSettle = view.findViewById(R.id.btn_check);
        layoutFooter = view.findViewById(R.id.layout_footer);
        tvHint = view.findViewById(R.id.remark_tv);
        tvRefundHint = view.findViewById(R.id.tv_refund_hint);
    }

    private void registerOnlineStateChangeListener(boolean register) {
        // Adds or removes the lock-holder observer on the online-state observable. Nothing happens
        // when online state is disabled. onActivityCreated registers it and onDestroy unregisters
        // it.
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }
        NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateObserver, register);
    }

    private void requestUnlockMember() {
        // Force-unlocks on behalf of the lock holder who went offline. On success lockInfo is
        // cleared, and when the server returns details, the banner shows its text with the close
        // button in place of the contact area.
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
        request.netEasyAccountId = netEaseAccountId;

        ForceUnlockTask task = new ForceUnlockTask(activity, new TaskListener<ResponseResult<UnLockInfo>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<UnLockInfo> result) {
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        lockInfo = null;//更新本地的数据
                        if (result.resultObject != null) {
                            tvLockDesc.setText(result.resultObject.desc);
                            tvClose.setVisibility(View.VISIBLE);
                            layoutLockContact.setVisibility(View.GONE);
                        }
                        isSuccess = true;
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setLockInfoRequest(request);
        task.execute(new String[0]);
    }

    private void setListener() {
        // All listed views go through onClick, whose switch chooses by view id.
        ivDiscount.setOnClickListener(this);
        btnAddService.setOnClickListener(this);
        btnSaveBill.setOnClickListener(this);
        btnSettle.setOnClickListener(this);
        tvRefundHint.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvReleaseLock.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    private String findMaterialGoodId(GoodsBillDetail newGoods) {
        // Returns the nested goods id of the last matching entry, or "" when none matches; when
        // one is found, it equals newGoods.goodsId.
        String goodsId = "";
        Iterator<Map.Entry<String, MaterialGood>> iterator = materialGoodMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MaterialGood> entry = iterator.next();
            MaterialGood value = entry.getValue();
            GoodsBillDetail goods = value.goods;
            if (goods != null && goods.goodsId.equals(newGoods.goodsId)) {
                goodsId = value.goods.goodsId;
            }
        }
        return goodsId;
    }

    /**
     * 工单商品报价与出库数量不一致时，弹框给用户确认再提交结账
     */
    private void showDifferenceDialog(final BillDifferenceResult differenceResult) {
        // Cancel opens the difference details, and confirm goes on to checkDetection, so
        // settlement can continue despite the mismatch.
        MessageDialog confirmDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

            @Override
            public void onCancelClick() {
                //查看详情
                ActivityNavigator.openReceptionBillDifferenceDetail(activity, differenceResult);
            }

            @Override
            public void onConfirmClick() {
                checkDetection();
            }
        });
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage("当前车单商品报价与出库数量不一致，是否要继续提交结账");
        confirmDialog.setConfirmText("提交结账");
        confirmDialog.setCancelText("查看详情");
        confirmDialog.setCancelVisible(true);
        confirmDialog.show();
    }

    private MaterialGood findMaterialGood(String newGoodsId) {
        // Returns the last entry whose nested goods id matches, or null. removeServiceMaterials
        // calls it only after isMaterialGoodPresent matched the same id, so it finds an entry
        // there.
        MaterialGood materialGood = null;
        Iterator<Map.Entry<String, MaterialGood>> iterator = materialGoodMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MaterialGood> entry = iterator.next();
            MaterialGood value = entry.getValue();
            GoodsBillDetail goods = value.goods;
            if (goods != null && goods.goodsId.equals(newGoodsId)) {
                materialGood = value;
            }
        }
        return materialGood;
    }

    private ServiceBillDetail findServiceBill(boolean isCardItem, String serviceId) {
        // Uses the same matching as hasServiceItem and returns the first matching service, or
        // null.
        if (serviceBills != null && serviceBills.size() > 0) {
            for (ServiceBillDetail service : serviceBills) {
                if (isCardItem) {
                    if (serviceId.equals(service.cardServiceItemId)) {
                        return service;
                    }
                } else {
                    if (TextUtils.isEmpty(service.cardServiceItemId)
                            && serviceId.equals(service.serviceId)) {
                        return service;
                    }
                }
            }
        }
        return null;
    }

    private void showDiscountDialog() {
        // Opens the discount dialog seeded with paid × 10 / total, rounded to one decimal; for
        // example, paid 180 of total 200 gives 9.0. On confirm, the new discount and paid are
        // taken as given. If paid changed, paidEdited becomes false so later refreshTotals calls
        // compute paid from the discount. Both labels must hold numbers for the parsing.
        final String total = tvTotal.getText().toString();
        final String paid = tvPaid.getText().toString();
        discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirm(float newDiscount, String newPaid) {
                discount = newDiscount;
                tvTotal.setText(total);
                if (!TextUtils.isEmpty(paid) && !TextUtils.isEmpty(newPaid)
                        && Float.parseFloat(paid) != Float.parseFloat(newPaid)) {
                    paidEdited = false;//修改了实收就不用服务器返回的实收
                }
                tvPaid.setText(newPaid);
                refreshPriceDisplay();
                discountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }
        });
        String initialDiscount = DecimalUtils.formatOneDecimal(
                Float.parseFloat(
                        DecimalUtils.divide(DecimalUtils.multiply2(paid, "10"), total)));

        discountDialog.fillData(Float.parseFloat(initialDiscount),
                total, paid);
        discountDialog.show();
    }

    private int indexOfService(boolean isCardItem, String serviceId) {
        // Uses the same matching as findServiceBill but returns the position; a miss returns 0.
        if (serviceBills != null && serviceBills.size() > 0) {
            for (int i = 0; i < serviceBills.size(); i++) {
                if (isCardItem) {
                    if (serviceId.equals(serviceBills.get(i).cardServiceItemId)) {
                        return i;
                    }
                } else {
                    if (TextUtils.isEmpty(serviceBills.get(i).cardServiceItemId)
                            && serviceId.equals(serviceBills.get(i).serviceId)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 提示后关闭页面并返回接待详情
     */
    private void finishWithToast(String errorMessage) {
        // Shows the message for a long duration, reopens the reception detail with the current
        // bill and closes this page.
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetail, false, needPrintBill, true);
        activity.finish();
    }

    private int indexOfServiceByIds(String cardServiceItemId, String serviceId) {
        // Matches by cardServiceItemId when that is non-empty, otherwise by serviceId across every
        // service, card services included. A miss returns 0. serviceId must be non-null when
        // cardServiceItemId is empty.
        if (serviceBills != null && serviceBills.size() > 0) {
            for (int i = 0; i < serviceBills.size(); i++) {
                if (!TextUtils.isEmpty(cardServiceItemId)) {
                    if (cardServiceItemId.equals(serviceBills.get(i).cardServiceItemId)) {
                        return i;
                    }
                } else {
                    if (serviceId.equals(serviceBills.get(i).serviceId)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 提示去备料出库
     */
    private void showOutboundDialog(String message) {
        // Shown by checkDetection for one server code. Confirm opens the material list for this
        // bill; cancel just closes the dialog.
        outboundDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

            @Override
            public void onCancelClick() {
                outboundDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                ActivityNavigator.openInventoryMaterialList(activity, billDetail, null, true);
                outboundDialog.dismiss();
            }
        });
        outboundDialog.setTitleText("提示");
        outboundDialog.setMessage(message);
        outboundDialog.setConfirmText("去出库");
        outboundDialog.setCancelText("取消");
        outboundDialog.setCancelVisible(true);
        outboundDialog.setConfirmVisible(true);
        outboundDialog.show();
    }

    private float computeDiscount(String type, String price,
                                  String memberPrice, float discount) {
        // Keeps a positive discount as it is. For type "2" without one, derives it from
        // memberPrice × 10 / price rounded half-up to two decimals; for example, member price 85
        // on price 100 gives 8.5. A result of 10 or more, or a missing or zero price or member
        // price, gives 0. Other types keep the value passed in.
        float itemDiscount = discount;
        if (!(discount > 0) && "2".equals(type)) {
            if (TextUtils.isEmpty(memberPrice)
                    || Float.parseFloat(memberPrice) == 0
                    || TextUtils.isEmpty(price)
                    || Float.parseFloat(price) == 0) {
                itemDiscount = 0;
            } else {
                //会员价折算的折扣
                String value = DecimalUtils.multiply2(memberPrice, "10");
                String result = new BigDecimal(Double.parseDouble(value) / Double.parseDouble(price)).setScale(2,
                        BigDecimal.ROUND_HALF_UP).toString(); // 四舍五入,保留2位小数
                if (Float.parseFloat(result) >= 10) {
                    itemDiscount = 0;
                } else {
                    itemDiscount = Float.parseFloat(result);
                }
            }
        }
        return itemDiscount;
    }

    /**
     * 单据被他人锁定时，强制获取编辑权限前的二次确认
     */
    private void showOperateConfirm() {
        // Confirm forces the lock through submitLockRelease. The message names the current holder
        // only when lockInfo is known; otherwise the dialog keeps its default message. Tapping
        // outside closes it.
        operateConfirmDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

            @Override
            public void onCancelClick() {
                operateConfirmDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                submitLockRelease();
                operateConfirmDialog.dismiss();
            }
        });
        operateConfirmDialog.setCanceledOnTouchOutside(true);
        operateConfirmDialog.setTitleText("提示");
        if (lockInfo != null) {
            operateConfirmDialog.setMessage("继续操作有可能造成员工" + lockInfo.realName + "的操作内容丢失，点击确定，将刷新页面获得本单编辑权限");
        }
        operateConfirmDialog.setConfirmText("确定");
        operateConfirmDialog.setCancelText("取消");

        operateConfirmDialog.show();
    }

    /**
     * Saves first, tells the reception list to refresh, then checks the quote against the goods
     * drawn. A failed save stops the chain; saveBill shows its toast.
     */
    public void saveAndCheck() {
        //先保存再检查报价与出库差异
        this.saveBill(new SaveCallback() {
            @Override
            public void onSaved(BillDetailResult bill, String errorMessage) {
                //同步数据 告知接待首页
                EventMessage message = new EventMessage();
                message.setAction("reception_record_detail_goods_service_list_action");
                EventBus.getDefault().post(message);
                loadDifference();
            }

            @Override
            public void onFail() {

            }
        }, true, false);
    }

    /**
     * 更新单个服务并刷新UI
     */
    public void replaceServiceBill(ServiceBillDetail service) {
        // Replaces the matching service with the edited one, by cardServiceItemId when the new one
        // has a non-null card item id and otherwise by serviceId among plain services, then
        // redraws every row. Totals and container visibility are refreshed even when nothing
        // matched.
        if (serviceBills != null && serviceBills.size() > 0) {
            for (int i = 0; i < serviceBills.size(); i++) {
                if (service.cardServiceItemId != null) {
                    if (!TextUtils.isEmpty(serviceBills.get(i).cardServiceItemId)
                            && serviceBills.get(i).cardServiceItemId.equals(service.cardServiceItemId)) {
                        serviceBills.set(i, service);
                        refreshServiceViews();
                        break;
                    }
                } else {
                    if (TextUtils.isEmpty(serviceBills.get(i).cardServiceItemId)
                            && serviceBills.get(i).serviceId.equals(service.serviceId)) {
                        serviceBills.set(i, service);
                        refreshServiceViews();
                        break;
                    }
                }
            }
        }
        refreshTotals();
        updateContainerVisibility();
    }

    public void showLockNotice(String failedReason) {
        // Shows the lock banner with the given reason and only the close button, which reopens the
        // reception detail.
        layoutLock.setVisibility(View.VISIBLE);
        layoutLockContact.setVisibility(View.GONE);
        tvClose.setVisibility(View.VISIBLE);
        tvLockDesc.setText(failedReason);
    }

    public void applyMaterialBill(BillDetailResult detailResult) {
        // Copies the result's material bill into billDetail and rebuilds materialGoodMap from its
        // goods by nested goods id. detailResult.materialBill must be non-null; a null goods list
        // keeps the old map.
        if (detailResult != null) {
            billDetail.materialBill = detailResult.materialBill;
            if (detailResult.materialBill.materialGoods != null) {
                materialGoodMap.clear();
                for (MaterialGood materialGood : billDetail.materialBill.materialGoods) {
                    if (materialGood.goods != null) {
                        materialGoodMap.put(materialGood.goods.goodsId, materialGood);
                    }
                }
            }
        }
        checkMaterialGoods();
    }

    public void setMaterialGoods(Map<String, MaterialGood> goodsMap) {
        // Adopts the given map object itself, so later edits here change that same map.
        materialGoodMap = goodsMap;
        checkMaterialGoods();
    }

    public void checkMaterialGoods() {
        if (materialGoodMap != null && !materialGoodMap.isEmpty()) {
            for (Map.Entry<String, MaterialGood> entry : materialGoodMap.entrySet()) {
                float goodsNum = entry.getValue().num;
            }
        }
    }

    public void applyBillGoods(ArrayList<GoodsBillDetail> goods) {
        // Replaces the bill's other goods with the edited list and redraws that group; a null or
        // empty list leaves the group empty, and updateContainerVisibility hides it.
        layoutGoods.removeAllViewsInLayout();
        billDetail.billGoods = goods;
        if (goods != null && goods.size() > 0) {
            addOtherGoodsRows(billDetail.billGoods);
        }
        refreshTotals();
        updateContainerVisibility();
    }

    public void updateServiceBill(ServiceBillDetail serviceDetail, ServiceBillDetail service) {

        // Applies a service picked to change another. If the picked service (serviceDetail) is
        // already on the bill, that entry takes its count and price with recomputed discount and
        // total; when it differs from service, service's entry is removed and service's goods are
        // appended. If it is not on the bill, the entry matching service is overwritten by
        // serviceDetail, which takes over service's goods. service.billServiceId becomes
        // sourceBillServiceId either way.
        if (serviceDetail == null || service == null) {
            return;
        }

        // A deep clone of the picked service; its count, price and type are read for the new
        // values.
        ServiceBillDetail staticService = (ServiceBillDetail) serviceDetail.deepClone();

        boolean isCardItem = false;
        String serviceId = "";
        if (!TextUtils.isEmpty(staticService.cardServiceItemId)) {
            isCardItem = true;
            serviceId = staticService.cardServiceItemId;
        } else {
            isCardItem = false;
            serviceId = staticService.serviceId;
        }
        boolean hasService = hasServiceItem(isCardItem, serviceId);

        if (hasService) {
            // True when both ids match, or when neither has a card item id and the serviceIds
            // match. In that case the service's goods are not appended again.
            boolean sameItem = (CharSequenceUtils.isContentEqual(serviceDetail.cardServiceItemId, service.cardServiceItemId)
                    && CharSequenceUtils.isContentEqual(serviceDetail.serviceId, service.serviceId))
                    || (TextUtils.isEmpty(serviceDetail.cardServiceItemId)
                    && TextUtils.isEmpty(service.cardServiceItemId)
                    && CharSequenceUtils.isContentEqual(serviceDetail.serviceId, service.serviceId));
            //替换为另一个已存在的服务时，移除原服务
            if (!sameItem) {
                // Removes the first entry matching service; the break right after remove keeps the
                // iterator from being used after the list changed.
                Iterator<ServiceBillDetail> iterator = serviceBills.iterator();
                while (iterator.hasNext()) {
                    ServiceBillDetail next = iterator.next();
                    if (CharSequenceUtils.isContentEqual(
                            next.cardServiceItemId, service.cardServiceItemId)) {
                        serviceBills.remove(next);
                        break;
                    }
                    if (TextUtils.isEmpty(next.cardServiceItemId)
                            && TextUtils.isEmpty(service.cardServiceItemId)
                            && CharSequenceUtils.isContentEqual(
                            next.serviceId, service.serviceId)) {
                        serviceBills.remove(next);
                        break;
                    }
                }
            }

            ServiceBillDetail currentService = (ServiceBillDetail) findServiceBill(isCardItem, serviceId).deepClone();
            if (currentService == null) {
                return;
            }
            // The position is looked up again after the removal above, since indexes may have
            // shifted.
            int serviceIndex = indexOfService(isCardItem, serviceId);
            serviceBills.get(serviceIndex).num = staticService.num;
            serviceBills.get(serviceIndex).price = staticService.price;
            serviceBills.get(serviceIndex).discount = computeDiscount(staticService.type,
                    staticService.price,
                    staticService.memberPrice,
                    staticService.discount);
            // Passing null as total makes computeTotal derive it from the new count and price.
            String total = computeTotal(staticService.type,
                    staticService.price,
                    staticService.memberPrice,
                    staticService.discount, staticService.num, null);
            serviceBills.get(serviceIndex).total = total;
            serviceBills.get(serviceIndex).sourceBillServiceId = service.billServiceId;
            String cardServiceItemId = service.cardServiceItemId;
            String serviceId1 = service.serviceId;
            int index = indexOfServiceByIds(cardServiceItemId, serviceId1);
            if (!sameItem && service.billGoods != null
                    && service.billGoods.size() > 0) {
                // Goods are taken from a deep clone, so the kept service gets its own copies of
                // service's lines.
                ArrayList<GoodsBillDetail> billGoods = ((ServiceBillDetail) service.deepClone()).billGoods;
                if (billGoods != null && billGoods.size() > 0) {
                    if (serviceBills.get(serviceIndex).billGoods == null) {
                        serviceBills.get(serviceIndex).billGoods = new ArrayList<>();
                    }
                    serviceBills.get(serviceIndex).billGoods.addAll(billGoods);
                }
            }
        } else {
            // Falls back to position 0 when no entry matches service.
            if (serviceBills.size() > 0) {
                int serviceIndex = 0;
                for (int i = 0; i < serviceBills.size(); i++) {
                    ServiceBillDetail next = serviceBills.get(i);
                    if (CharSequenceUtils.isContentEqual(
                            next.cardServiceItemId, service.cardServiceItemId)
                            && CharSequenceUtils.isContentEqual(
                            next.serviceId, service.serviceId)
                            || TextUtils.isEmpty(next.cardServiceItemId)
                            && TextUtils.isEmpty(service.cardServiceItemId)
                            && CharSequenceUtils.isContentEqual(
                            next.serviceId, service.serviceId)) {
                        serviceIndex = i;
                        break;
                    }
                }

                serviceDetail.discount = computeDiscount(serviceDetail.type, serviceDetail.price,
                        serviceDetail.memberPrice, serviceDetail.discount);

                serviceDetail.total = computeTotal(serviceDetail.type,
                        serviceDetail.price, serviceDetail.memberPrice,
                        serviceDetail.discount, serviceDetail.num, serviceDetail.total);
                serviceDetail.billGoods = service.billGoods;
                serviceDetail.sourceBillServiceId = service.billServiceId;
                serviceBills.set(serviceIndex, serviceDetail);
            }

        }

        refreshServiceViews();
        refreshTotals();
        updateContainerVisibility();
    }

    public void refreshPriceDisplay() {
        // Strikes through the total. When paid equals total as text, the total and its label are
        // hidden and only paid shows; otherwise all three show.
        tvTotal.getPaint().setFlags(tvTotal.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvTotal.getPaint().setAntiAlias(true);

        String total_show = tvTotal.getText().toString();
        String paid_show = tvPaid.getText().toString();

        if (!TextUtils.isEmpty(total_show)
                && !TextUtils.isEmpty(paid_show)
                && total_show.equals(paid_show)) {
            tvTotalLabel.setVisibility(View.GONE);
            tvTotal.setVisibility(View.GONE);
            tvPaid.setVisibility(View.VISIBLE);
        } else {
            tvTotalLabel.setVisibility(View.VISIBLE);
            tvTotal.setVisibility(View.VISIBLE);
            tvPaid.setVisibility(View.VISIBLE);
        }
    }

    public void finishBilling(String tip) {
        //首页更新
        EventMessage mesReceptionRecord = new EventMessage();
        mesReceptionRecord.setAction("refresh_reception_record_condition_data");
        EventBus.getDefault().post(mesReceptionRecord);

        EventMessage mes = new EventMessage();
        mes.setAction("reception_record_detail_goods_service_list_action");
        EventBus.getDefault().post(mes);

        if (TextUtils.isEmpty(tip)) {
            ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetail, false, needPrintBill, true);
            activity.finish();
        } else {
            finishWithToast(tip);
        }
    }

    /**
     * 给当前选中的服务增加一个商品
     */
    public void addGoodsToService(GoodsBillDetail newGoods) {

        // Adds a non-card goods line to the service chosen by isCardServiceItem and
        // currentServiceItemId. An existing non-card line with the same goodsId has its count
        // increased and its price, discount and total replaced; otherwise the line is appended.
        // Material counts, rows and totals are refreshed afterwards.
        int serviceIndex = indexOfService(isCardServiceItem, currentServiceItemId);
        if (serviceIndex < 0 || serviceIndex >= serviceBills.size()) {
            return;
        }

        if (serviceBills.get(serviceIndex).billGoods != null) {
            ArrayList<GoodsBillDetail> goodsList = serviceBills.get(serviceIndex).billGoods;
            boolean isFound = false;
            for (int i = 0; i < goodsList.size(); i++) {
                GoodsBillDetail info = goodsList.get(i);
                if (TextUtils.isEmpty(info.cardGoodsId) && info.goodsId.equals(newGoods.goodsId)) {
                    isFound = true;
                    serviceBills.get(serviceIndex).billGoods.get(i).num = info.num + newGoods.num;

                    serviceBills.get(serviceIndex).billGoods.get(i).price = newGoods.price;
                    serviceBills.get(serviceIndex).billGoods.get(i).discount = computeDiscount(newGoods.type, newGoods.price,
                            newGoods.memberPrice, newGoods.discount);
                    // info is the same object as the list entry, so info.num already holds the new
                    // count; for example, 2 + 1 at price 30 gives 3 × 30 = 90 before any discount.
                    String total = computeTotal(newGoods.type, newGoods.price,
                            newGoods.memberPrice, newGoods.discount, info.num, null);
                    serviceBills.get(serviceIndex).billGoods.get(i).total = total;
                    break;
                }
            }
            if (!isFound) {
                serviceBills.get(serviceIndex).billGoods.add(newGoods);
            }
        } else {
            serviceBills.get(serviceIndex).billGoods = new ArrayList<GoodsBillDetail>();
            serviceBills.get(serviceIndex).billGoods.add(newGoods);
        }
        // The material plan grows by the count added, matching the line.
        addMaterialGood(newGoods);
        refreshServiceViews();
        refreshTotals();
    }

    /**
     * 打印报价单
     */
    public void printReceipt(final boolean finishAfterPrint) {
        // Prints the quote: header lines from refreshedBillDetail and the current company, items
        // from billDetail (each service followed by its goods, then the other goods and member
        // items), and the on-screen total. Lines of type "0" print a fixed text in place of a
        // price, and goods print their alias when it is non-empty. Both refreshedBillDetail and
        // billDetail must be loaded.
        Company company = LocalStore.getUserInfo().curCompany;
        ServiceQuoteTemplate template = new ServiceQuoteTemplate();
        if (company != null) {
            template.companyName = company.companyName + "\n";
        } else {
            template.companyName = "\n";
        }
        template.billCodeLine = "流水号：" + refreshedBillDetail.billCode;
        CarInfo car = refreshedBillDetail.car;
        if (car != null) {
            template.carNumberLine = "车牌号：" + car.carNumber;

            if (car.modelDetail != null
                    && !TextUtils.isEmpty(car.modelDetail.description)) {
                template.carModelLine = "车型：" + car.modelDetail.description;
            } else if (!TextUtils.isEmpty(car.type)) {
                template.carModelLine = "车型：" + car.type;
            } else {
                template.carModelLine = "车型：未有车型";
            }
        } else {
            template.carNumberLine = "车牌号：";
            template.carModelLine = "车型：未有车型";
        }
        if (refreshedBillDetail.client != null) {
            if (refreshedBillDetail.client.clientName != null) {
                template.clientLine = "客户：" + refreshedBillDetail.client.clientName;
            } else {
                template.clientLine = "客户：";
            }
            if (refreshedBillDetail.client.clientPhone != null) {
                template.phoneLine = "手机号：" + refreshedBillDetail.client.clientPhone;
            } else {
                template.phoneLine = "手机号：";
            }
        } else {
            template.clientLine = "客户：";
            template.phoneLine = "手机号：";
        }
        if (refreshedBillDetail.dateCreated != null) {
            template.arrivalTimeLine = "到店时间：" + DateUtils.formatDateTimeToMinute(refreshedBillDetail.dateCreated);
        } else {
            template.arrivalTimeLine = "到店时间：";
        }
        if (refreshedBillDetail.planFinishTime != null) {
            template.planFinishTimeLine = "预交车时间：" + DateUtils.formatDateTimeToMinute(refreshedBillDetail.planFinishTime);
        } else {
            template.planFinishTimeLine = "预交车时间：";
        }
        if (refreshedBillDetail.mileage != null) {
            template.mileageLine = "进店里程：" + refreshedBillDetail.mileage;
        } else {
            template.mileageLine = "进店里程：0";
        }
        if (refreshedBillDetail.oilMeterOption != null) {
            template.oilMeterLine = "进店油表：" + refreshedBillDetail.oilMeterOption.getDesc();
        } else {
            template.oilMeterLine = "进店油表：";
        }
        ArrayList<PrintItem> smalltempPrintItems = new ArrayList<>();
        ArrayList<PrintItem> tempPrintItems = new ArrayList<>();
        //服务及其商品为一项，其他商品和会员项目为一项
        ArrayList<ServiceBillDetail> serviceItems = billDetail.billServices;
        if (serviceItems != null && serviceItems.size() > 0) {
            for (ServiceBillDetail info : billDetail.billServices) {
                if (info.type != null && "0".equals(info.type)) {
                    tempPrintItems.add(new PrintItem(info.name, "卡内项目", info.num));
                } else {
                    tempPrintItems.add(new PrintItem(info.name, info.price, info.num));
                }
                ArrayList<GoodsBillDetail> goodsItems = info.billGoods;
                if (goodsItems != null && goodsItems.size() > 0) {
                    for (GoodsBillDetail info_child : info.billGoods) {
                        if (info_child.type != null && "0".equals(info_child.type)) {
                            if (info_child.alias != null && info_child.alias.length() > 0) {
                                tempPrintItems.add(new PrintItem(info_child.alias, "卡内项目", info_child.num));
                            } else {
                                tempPrintItems.add(new PrintItem(info_child.goodsName, "卡内项目", info_child.num));
                            }
                        } else {
                            if (info_child.alias != null && info_child.alias.length() > 0) {
                                tempPrintItems.add(new PrintItem(info_child.alias, info_child.price, info_child.num));
                            } else {
                                tempPrintItems.add(new PrintItem(info_child.goodsName, info_child.price, info_child.num));
                            }
                        }
                    }
                }
            }
        }

        ArrayList<GoodsBillDetail> goodsItems = billDetail.billGoods;
        if (goodsItems != null && goodsItems.size() > 0) {
            for (GoodsBillDetail info : billDetail.billGoods) {
                if (info.type != null && "0".equals(info.type)) {
                    if (info.alias != null && info.alias.length() > 0) {
                        smalltempPrintItems.add(new PrintItem(info.alias, "卡内项目", info.num));
                    } else {
                        smalltempPrintItems.add(new PrintItem(info.goodsName, "卡内项目", info.num));
                    }
                } else {
                    if (info.alias != null && info.alias.length() > 0) {
                        smalltempPrintItems.add(new PrintItem(info.alias, info.price, info.num));
                    } else {
                        smalltempPrintItems.add(new PrintItem(info.goodsName, info.price, info.num));
                    }
                }
            }
        }
        if (!memberItemMap.isEmpty()) {
            for (Map.Entry<String, MemberItem> entry : memberItemMap.entrySet()) {
                MemberItem value = entry.getValue();
                smalltempPrintItems.add(new PrintItem(value.cardName, value.price, 1.0F));
            }
        }
        // The item lists go into static fields of the template, which both printers read; a later
        // print overwrites them.
        ServiceQuoteTemplate.goodsItems = smalltempPrintItems;
        ServiceQuoteTemplate.serviceItems = tempPrintItems;
        template.totalLine = "合计：" + tvTotal.getText() + "元（最终价格以结算为准）";
        String address = null;
        String telephone;
        if (company != null) {
            address = company.address;
            telephone = company.telephone;
        } else {
            telephone = null;
        }
        if (address != null) {
            template.addressLine = "地址：" + address;
        } else {
            template.addressLine = "地址： ";
        }
        if (telephone != null) {
            template.telephoneLine = "联系电话： " + telephone + "\n\n";
        } else {
            template.telephoneLine = "联系电话：\n\n";
        }
        // When LakalaPayHelper.isLakalaInstalled is true, the lines are built here, each item
        // split into one or more receipt lines by formatReceiptLine; otherwise the template
        // formats itself for PrinterManager.
        if (LakalaPayHelper.isLakalaInstalled(activity)) {
            ArrayList<PrintItemObj> objItems = new ArrayList<>();
            objItems.add(new PrintItemObj(template.companyName, 12));
            objItems.add(new PrintItemObj(template.titleLine));
            objItems.add(new PrintItemObj(template.billCodeLine));
            objItems.add(new PrintItemObj(template.headerDivider));
            objItems.add(new PrintItemObj(template.carNumberLine));
            objItems.add(new PrintItemObj(template.carModelLine));
            objItems.add(new PrintItemObj(template.clientLine));
            objItems.add(new PrintItemObj(template.phoneLine));
            objItems.add(new PrintItemObj(template.arrivalTimeLine));
            objItems.add(new PrintItemObj(template.planFinishTimeLine));
            objItems.add(new PrintItemObj(template.mileageLine));
            objItems.add(new PrintItemObj(template.oilMeterLine));
            objItems.add(new PrintItemObj(template.itemsHeaderDivider));
            for (String line : LakalaPayHelper.formatReceiptLine("名称", "单价", "数量")) {
                objItems.add(new PrintItemObj(line));
            }
            for (PrintItem goodsItem : ServiceQuoteTemplate.goodsItems) {
                for (String line : LakalaPayHelper.formatReceiptLine(goodsItem.name, goodsItem.value, "" + goodsItem.amount)) {
                    objItems.add(new PrintItemObj(line));
                }
            }
            for (PrintItem serviceItem : ServiceQuoteTemplate.serviceItems) {
                for (String line : LakalaPayHelper.formatReceiptLine(serviceItem.name, serviceItem.value, "" + serviceItem.amount)) {
                    objItems.add(new PrintItemObj(line));
                }
            }
            objItems.add(new PrintItemObj(template.itemsFooterDivider));
            objItems.add(new PrintItemObj(template.totalLine));
            objItems.add(new PrintItemObj(template.noteLine));
            objItems.add(new PrintItemObj(template.footerDivider));
            objItems.add(new PrintItemObj(template.addressLine));
            objItems.add(new PrintItemObj(template.telephoneLine));
            LakalaPayHelper.printItems(activity, printer, objItems, new LakalaPayHelper.PrintCallback() {
                @Override
                public void onPrintFinish() {
                    if (finishAfterPrint) {
                        finishBilling("");
                    }
                }
            });
        } else {
            printWithLocalPrinter(template.forPrint(), finishAfterPrint);
        }
    }

    public void addCardGoodsToService(GoodsBillDetail newGoods) {

        // Adds a card goods line to the chosen service, merging by cardGoodsId, then charges the
        // card. numChanged is the line's new count on this bill; for example, 1 already plus 2
        // added gives 3, and leftNum becomes localPreNum − 3 unless the goods are countless.
        // Material counts and rows are refreshed afterwards.
        int serviceIndex =
                indexOfService(isCardServiceItem, currentServiceItemId);

        float numChanged = 0;

        if (serviceBills.get(serviceIndex).billGoods != null) {
            ArrayList<GoodsBillDetail> goods =
                    serviceBills.get(serviceIndex).billGoods;
            boolean found = false;
            for (int i = 0; i < goods.size(); i++) {
                GoodsBillDetail info = goods.get(i);
                if (!TextUtils.isEmpty(info.cardGoodsId)
                        && info.cardGoodsId.equals(newGoods.cardGoodsId)) {
                    found = true;
                    numChanged = info.num + newGoods.num;
                    serviceBills.get(serviceIndex).billGoods.
                            get(i).num = numChanged;
                    break;
                }
            }
            if (!found) {
                numChanged = newGoods.num;
                serviceBills.get(serviceIndex).billGoods.add(newGoods);
            }
        } else {
            numChanged = newGoods.num;
            serviceBills.get(serviceIndex).billGoods =
                    new ArrayList<GoodsBillDetail>();
            serviceBills.get(serviceIndex).billGoods.add(newGoods);
        }
        if (!newGoods.isNumCountless) {
            updateCardItemLeftNum(newGoods.cardId, newGoods.cardGoodsId, newGoods.localPreNum, numChanged);
        }
        addMaterialGood(newGoods);
        refreshServiceViews();
    }

    /**
     * 打印结算单
     */
    public void printDetailReceipt(final boolean finishAfterPrint) {
        // Prints the settlement receipt: the same header and item lines as printReceipt, then
        // total, paid, payment lines, member card balance and remaining card items. Paid is
        // computed as services + goods + other − discount, where discount = total − paid − coupon.
        // For example, services 300, goods 100, other 0, total 400, paid 350 and coupon 20 give
        // discount 30 and a paid line of 370.
        Company company = LocalStore.getUserInfo().curCompany;
        SettlementTemplate template = new SettlementTemplate();
        if (company != null) {
            template.companyName = company.companyName + "\n";
        } else {
            template.companyName = "\n";
        }
        template.billCodeLine = "流水号：" + refreshedBillDetail.billCode;
        CarInfo car = refreshedBillDetail.car;
        if (car != null) {
            template.carNumberLine = "车牌号：" + car.carNumber;

            if (car.modelDetail != null
                    && !TextUtils.isEmpty(car.modelDetail.description)) {
                template.carModelLine = "车型：" + car.modelDetail.description;
            } else if (!TextUtils.isEmpty(car.type)) {
                template.carModelLine = "车型：" + car.type;
            } else {
                template.carModelLine = "车型：未有车型";
            }
        } else {
            template.carNumberLine = "车牌号：";
            template.carModelLine = "车型：未有车型";
        }
        if (refreshedBillDetail.client != null) {
            if (refreshedBillDetail.client.clientName != null) {
                template.clientLine = "客户：" + refreshedBillDetail.client.clientName;
            } else {
                template.clientLine = "客户：";
            }
            if (refreshedBillDetail.client.clientPhone != null) {
                template.phoneLine = "手机号：" + refreshedBillDetail.client.clientPhone;
            } else {
                template.phoneLine = "手机号：";
            }
        } else {
            template.clientLine = "客户：";
            template.phoneLine = "手机号：";
        }
        if (refreshedBillDetail.dateCreated != null) {
            template.arrivalTimeLine = "到店时间：" + DateUtils.formatDateTimeToMinute(refreshedBillDetail.dateCreated);
        } else {
            template.arrivalTimeLine = "到店时间：";
        }
        if (refreshedBillDetail.planFinishTime != null) {
            template.planFinishTimeLine = "预交车时间：" + DateUtils.formatDateTimeToMinute(refreshedBillDetail.planFinishTime);
        } else {
            template.planFinishTimeLine = "预交车时间：";
        }
        if (refreshedBillDetail.mileage != null) {
            template.mileageLine = "进店里程：" + refreshedBillDetail.mileage;
        } else {
            template.mileageLine = "进店里程：0";
        }
        if (refreshedBillDetail.oilMeterOption != null) {
            template.oilMeterLine = "进店油表：" + refreshedBillDetail.oilMeterOption.getDesc();
        } else {
            template.oilMeterLine = "进店油表：";
        }
        ArrayList<PrintItem> smalltempPrintItems = new ArrayList<>();
        ArrayList<PrintItem> tempPrintItems = new ArrayList<>();
        //服务及其商品为一项，其他商品和会员项目为一项
        ArrayList<ServiceBillDetail> serviceItems = billDetail.billServices;
        if (serviceItems != null && serviceItems.size() > 0) {
            for (ServiceBillDetail info : billDetail.billServices) {
                if (info.type != null && "0".equals(info.type)) {
                    tempPrintItems.add(new PrintItem(info.name, "卡内项目", info.num));
                } else {
                    tempPrintItems.add(new PrintItem(info.name, info.price, info.num));
                }
                ArrayList<GoodsBillDetail> goodsItems = info.billGoods;
                if (goodsItems != null && goodsItems.size() > 0) {
                    for (GoodsBillDetail info_child : info.billGoods) {
                        if (info_child.type != null && "0".equals(info_child.type)) {
                            if (info_child.alias != null && info_child.alias.length() > 0) {
                                tempPrintItems.add(new PrintItem(info_child.alias, "卡内项目", info_child.num));
                            } else {
                                tempPrintItems.add(new PrintItem(info_child.goodsName, "卡内项目", info_child.num));
                            }
                        } else {
                            if (info_child.alias != null && info_child.alias.length() > 0) {
                                tempPrintItems.add(new PrintItem(info_child.alias, info_child.price, info_child.num));
                            } else {
                                tempPrintItems.add(new PrintItem(info_child.goodsName, info_child.price, info_child.num));
                            }
                        }
                    }
                }
            }
        }

        ArrayList<GoodsBillDetail> goodsItems = billDetail.billGoods;
        if (goodsItems != null && goodsItems.size() > 0) {
            for (GoodsBillDetail info : billDetail.billGoods) {
                if (info.type != null && "0".equals(info.type)) {
                    if (info.alias != null && info.alias.length() > 0) {
                        smalltempPrintItems.add(new PrintItem(info.alias, "卡内项目", info.num));
                    } else {
                        smalltempPrintItems.add(new PrintItem(info.goodsName, "卡内项目", info.num));
                    }
                } else {
                    if (info.alias != null && info.alias.length() > 0) {
                        smalltempPrintItems.add(new PrintItem(info.alias, info.price, info.num));
                    } else {
                        smalltempPrintItems.add(new PrintItem(info.goodsName, info.price, info.num));
                    }
                }
            }
        }

        if (!memberItemMap.isEmpty()) {
            for (Map.Entry<String, MemberItem> entry : memberItemMap.entrySet()) {
                MemberItem value = entry.getValue();
                smalltempPrintItems.add(new PrintItem(value.cardName, value.price, 1.0F));
            }
        }
        SettlementTemplate.goodsItems = smalltempPrintItems;
        SettlementTemplate.serviceItems = tempPrintItems;

        // Missing subtotals count as "0", so the arithmetic below always receives numbers.
        String goodsSum = !TextUtils.isEmpty(billDetail.billGoodsTotal) ? billDetail.billGoodsTotal : "0";
        String serviceSum = !TextUtils.isEmpty(billDetail.billServiceTotal) ? billDetail.billServiceTotal : "0";
        String otherTotal = !TextUtils.isEmpty(billDetail.otherTotal) ? billDetail.otherTotal : "0";
        // Only a positive coupon amount is used; otherwise the coupon counts as "0".
        String couponMoney = !TextUtils.isEmpty(billDetail.couponDeductionAmount)
                && Float.valueOf(billDetail.couponDeductionAmount).floatValue() > 0
                && !TextUtils.isEmpty(billDetail.couponDeductionAmount)
                ? DecimalUtils.add2("0", billDetail.couponDeductionAmount) : "0";

        template.totalLine = "合计：" + billDetail.total + "元";
        String discountMoney;
        if (!TextUtils.isEmpty(billDetail.total) && !TextUtils.isEmpty(billDetail.paid)) {
            discountMoney = DecimalUtils.subtract2(DecimalUtils.subtract2(billDetail.total, billDetail.paid), couponMoney);
        } else {
            discountMoney = "0";
        }
        template.paidLine = "实收：" + DecimalUtils.subtract2(DecimalUtils.add2(DecimalUtils.add2(serviceSum, goodsSum), otherTotal), discountMoney) + "元";

        List<GoodsBillDetail> restGoods = new ArrayList<>();
        List<ServiceBillDetail> restServices = new ArrayList<>();
        MemberDetail checkMemberCardInfo = billDetail.checkMemberCardInfo;
        if (checkMemberCardInfo != null) {
            RestCardItemInfo restInfo = checkMemberCardInfo.restCardGoodsAndCardServiceItemsInfo;
            if (restInfo != null) {
                if (restInfo.restCardGoodsInfo != null) {
                    for (GoodsBillDetail bill : restInfo.restCardGoodsInfo) {
                        restGoods.add(bill);
                    }
                }
                if (restInfo.restCardServiceItemsInfo != null) {
                    for (ServiceBillDetail bill : restInfo.restCardServiceItemsInfo) {
                        restServices.add(bill);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(billDetail.couponDeductionAmount) && Double.valueOf(billDetail.couponDeductionAmount) > 0.0) {
            template.couponLine = "券抵扣                   " + billDetail.couponDeductionAmount;
        }
        if (!TextUtils.isEmpty(billDetail.bonusAmount) && Double.valueOf(billDetail.bonusAmount) > 0.0) {
            template.bonusLine = "分红抵扣                   " + billDetail.bonusAmount;
        }
        if (!TextUtils.isEmpty(billDetail.shareCapitalAmount) && Double.valueOf(billDetail.shareCapitalAmount) > 0.0) {
            template.shareCapitalLine = "股本抵扣                   " + billDetail.shareCapitalAmount;
        }
        //结账时的支付明细
        ArrayList<BillCheckDetails> previousCheckDetails = new ArrayList<>();
        // Only check details with sourceType "0" are listed as payment lines.
        if (billDetail.billCheckDetails != null && billDetail.billCheckDetails.size() > 0) {
            for (int i = 0; i < billDetail.billCheckDetails.size(); i++) {
                BillCheckDetails details = billDetail.billCheckDetails.get(i);
                if ("0".equals(details.sourceType)) {
                    previousCheckDetails.add(details);
                }
            }
        }
        if (previousCheckDetails.size() > 0) {
            StringBuffer detailsMsgBuf = new StringBuffer();
            for (int i = 0; i < previousCheckDetails.size(); i++) {
                BillCheckDetails details = previousCheckDetails.get(i);
                String name;
                // Pay type "53", or a missing pay type option, takes its name from customPayType
                // ("" when that is null); every other pay type uses the option's description.
                if (details.payTypeOption != null && !"53".equals(details.payTypeOption.getValue())) {
                    name = details.payTypeOption.getDesc();
                } else {
                    if (details.customPayType != null) {
                        name = details.customPayType.name;
                    } else {
                        name = "";
                    }
                }
                String price = details.price;
                String[] spaces = ReceiptColumns.spaces;
                String s;
                // The padding string for a name comes from ReceiptColumns.spaceIndex; when that
                // index is past the array length, no padding is used.
                if (spaces.length >= ReceiptColumns.spaceIndex(name)) {
                    s = spaces[ReceiptColumns.spaceIndex(name)];
                } else {
                    s = "";
                }
                if (i != previousCheckDetails.size() - 1) {
                    detailsMsgBuf.append(name + s + price + "\n");
                } else {
                    detailsMsgBuf.append(name + s + price);
                }
            }
            // A positive deposit is appended as one more line after the payments.
            if (!TextUtils.isEmpty(billDetail.depositedAmount) && Double.valueOf(billDetail.depositedAmount) > 0.0) {
                String[] spaces = ReceiptColumns.spaces;
                detailsMsgBuf.append("\n定金"
                        + (spaces.length >= ReceiptColumns.spaceIndex("定金") ? spaces[ReceiptColumns.spaceIndex("定金")] : "")
                        + billDetail.depositedAmount);
            }

            template.payDetailsLine = detailsMsgBuf.toString();
        }
        String cardMoney = "0";
        // The first check detail with payType "2" supplies the amount on the member card line;
        // with none it stays "0".
        if (billDetail.billCheckDetails != null && billDetail.billCheckDetails.size() > 0) {
            for (BillCheckDetails details : billDetail.billCheckDetails) {
                if ("2".equals(details.payType)) {
                    cardMoney = details.price;
                    break;
                }
            }
        }
        if (billDetail.checkMemberCardInfo != null && !TextUtils.isEmpty(billDetail.checkMemberCardInfo.cardId)) {
            template.memberCardLine = "会员卡（" + (!TextUtils.isEmpty(billDetail.checkMemberCardInfo.cardCode)
                    ? billDetail.checkMemberCardInfo.cardCode : "无卡号") + "）" + cardMoney + "元，余"
                    + DecimalUtils.formatTwoDecimals(billDetail.checkMemberCardInfo.balance) + "元";
        }
        // Remaining card items are listed goods first, then services, each with its count or the
        // countless marker. The last entry overall has no trailing newline: the last goods line
        // drops it only when there are no services.
        if (restGoods.size() > 0 || restServices.size() > 0) {
            template.restItemsTitleLine = "剩余项目（次数)";
            StringBuffer detailsMsgBuf = new StringBuffer();
            for (int i = 0; i < restGoods.size(); i++) {
                GoodsBillDetail details = restGoods.get(i);
                if (details.isNumCountless) {
                    if (i == restGoods.size() - 1) {
                        if (restServices.size() == 0) {
                            detailsMsgBuf.append(details.goodsName + "                  (不限次数)");
                        } else {
                            detailsMsgBuf.append(details.goodsName + "                  (不限次数)\n");
                        }
                    } else {
                        detailsMsgBuf.append(details.goodsName + "                  (不限次数)\n");
                    }
                } else if (i == restGoods.size() - 1) {
                    if (restServices.size() == 0) {
                        detailsMsgBuf.append(details.goodsName + "                  (" + details.num + ")");
                    } else {
                        detailsMsgBuf.append(details.goodsName + "                  (" + details.num + ")\n");
                    }
                } else {
                    detailsMsgBuf.append(details.goodsName + "                  (" + details.num + ")\n");
                }
            }

            for (int i = 0; i < restServices.size(); i++) {
                ServiceBillDetail details = restServices.get(i);
                if (details.isNumCountless) {
                    if (i == restServices.size() - 1) {
                        detailsMsgBuf.append(details.name + "                  (不限次数)");
                    } else {
                        detailsMsgBuf.append(details.name + "                  (不限次数)\n");
                    }
                } else if (i == restServices.size() - 1) {
                    detailsMsgBuf.append(details.name + "                  (" + details.num + ")");
                } else {
                    detailsMsgBuf.append(details.name + "                  (" + details.num + ")\n");
                }
            }
            template.restItemsLine = detailsMsgBuf.toString();
        }
        String address = null;
        String telephone;
        String bankName;
        String bankAccount;
        if (company != null) {
            address = company.address;
            telephone = company.telephone;
            bankName = company.bankName;
            bankAccount = company.bankAccount;
        } else {
            bankAccount = null;
            telephone = null;
            bankName = null;
        }
        if (address != null) {
            template.addressLine = "地址：" + address;
        } else {
            template.addressLine = "地址： ";
        }
        if (telephone != null) {
            template.telephoneLine = "联系电话： " + telephone;
        } else {
            template.telephoneLine = "联系电话：";
        }
        if (bankName != null) {
            template.bankNameLine = "开户行： " + bankName;
        } else {
            template.bankNameLine = "开户行：";
        }
        if (bankAccount != null) {
            template.bankAccountLine = "账号： " + bankAccount + "\n\n";
        } else {
            template.bankAccountLine = "账号：\n\n";
        }
        if (LakalaPayHelper.isLakalaInstalled(activity)) {
            ArrayList<PrintItemObj> objItems = new ArrayList<>();
            objItems.add(new PrintItemObj(template.companyName, 12));
            objItems.add(new PrintItemObj(template.titleLine));
            objItems.add(new PrintItemObj(template.billCodeLine));
            objItems.add(new PrintItemObj(template.headerDivider));
            objItems.add(new PrintItemObj(template.carNumberLine));
            objItems.add(new PrintItemObj(template.carModelLine));
            objItems.add(new PrintItemObj(template.clientLine));
            objItems.add(new PrintItemObj(template.phoneLine));
            objItems.add(new PrintItemObj(template.arrivalTimeLine));
            objItems.add(new PrintItemObj(template.planFinishTimeLine));
            objItems.add(new PrintItemObj(template.mileageLine));
            objItems.add(new PrintItemObj(template.oilMeterLine));
            objItems.add(new PrintItemObj(template.itemsHeaderDivider));
            for (String line : LakalaPayHelper.formatReceiptLine("名称", "单价", "数量")) {
                objItems.add(new PrintItemObj(line));
            }
            for (PrintItem goodsItem : SettlementTemplate.goodsItems) {
                for (String line : LakalaPayHelper.formatReceiptLine(goodsItem.name, goodsItem.value, "" + goodsItem.amount)) {
                    objItems.add(new PrintItemObj(line));
                }
            }
            for (PrintItem serviceItem : SettlementTemplate.serviceItems) {
                for (String line : LakalaPayHelper.formatReceiptLine(serviceItem.name, serviceItem.value, "" + serviceItem.amount)) {
                    objItems.add(new PrintItemObj(line));
                }
            }
            objItems.add(new PrintItemObj(template.itemsFooterDivider));
            objItems.add(new PrintItemObj(template.totalLine));
            objItems.add(new PrintItemObj(template.paidLine));
            objItems.add(new PrintItemObj(template.paymentDivider));
            objItems.add(new PrintItemObj(template.paymentTitleLine));
            // Optional lines are added only when they were set above.
            if (template.couponLine != null) {
                objItems.add(new PrintItemObj(template.couponLine));
            }
            if (template.bonusLine != null) {
                objItems.add(new PrintItemObj(template.bonusLine));
            }
            if (template.shareCapitalLine != null) {
                objItems.add(new PrintItemObj(template.shareCapitalLine));
            }
            if (template.payDetailsLine != null) {
                objItems.add(new PrintItemObj(template.payDetailsLine));
            }
            if (template.memberCardLine != null) {
                objItems.add(new PrintItemObj(template.memberCardLine));
            }
            if (template.restItemsTitleLine != null) {
                objItems.add(new PrintItemObj(template.restItemsTitleLine));
            }
            if (template.restItemsLine != null) {
                objItems.add(new PrintItemObj(template.restItemsLine));
            }
            objItems.add(new PrintItemObj(template.footerDivider));
            objItems.add(new PrintItemObj(template.signatureLine));
            objItems.add(new PrintItemObj(template.remarkLine));
            objItems.add(new PrintItemObj(template.addressLine));
            objItems.add(new PrintItemObj(template.telephoneLine));
            objItems.add(new PrintItemObj(template.bankNameLine));
            objItems.add(new PrintItemObj(template.bankAccountLine));
            LakalaPayHelper.printItems(activity, printer, objItems, new LakalaPayHelper.PrintCallback() {
                @Override
                public void onPrintFinish() {
                    if (finishAfterPrint) {
                        finishBilling("");
                    }
                }
            });
        } else {
            printWithLocalPrinter(template.forPrint(), finishAfterPrint);
        }
    }

    /**
     * 打印接车单
     */
    public void printSimpleReceipt(final boolean finishAfterPrint) {
        // Prints the intake slip: the same header lines as the other receipts plus address and
        // phone, with no items or amounts.
        Company company = LocalStore.getUserInfo().curCompany;
        IntakeTemplate template = new IntakeTemplate();
        if (company != null) {
            template.companyName = company.companyName + "\n";
        } else {
            template.companyName = "\n";
        }
        template.billCodeLine = "流水号：" + refreshedBillDetail.billCode;
        CarInfo car = refreshedBillDetail.car;
        if (car != null) {
            template.carNumberLine = "车牌号：" + car.carNumber;

            if (car.modelDetail != null && !TextUtils.isEmpty(car.modelDetail.description)) {
                template.carModelLine = "车型：" + car.modelDetail.description;
            } else if (!TextUtils.isEmpty(car.type)) {
                template.carModelLine = "车型：" + car.type;
            } else {
                template.carModelLine = "车型：未有车型";
            }
        } else {
            template.carNumberLine = "车牌号：";
            template.carModelLine = "车型：未有车型";
        }
        if (refreshedBillDetail.client != null) {
            if (refreshedBillDetail.client.clientName != null) {
                template.clientLine = "客户：" + refreshedBillDetail.client.clientName;
            } else {
                template.clientLine = "客户：";
            }
            if (refreshedBillDetail.client.clientPhone != null) {
                template.phoneLine = "手机号：" + refreshedBillDetail.client.clientPhone;
            } else {
                template.phoneLine = "手机号：";
            }
        } else {
            template.clientLine = "客户：";
            template.phoneLine = "手机号：";
        }
        if (refreshedBillDetail.dateCreated != null) {
            template.arrivalTimeLine = "到店时间：" + DateUtils.formatDateTimeToMinute(refreshedBillDetail.dateCreated);
        } else {
            template.arrivalTimeLine = "到店时间：";
        }
        if (refreshedBillDetail.planFinishTime != null) {
            template.planFinishTimeLine = "预交车时间：" + DateUtils.formatDateTimeToMinute(refreshedBillDetail.planFinishTime);
        } else {
            template.planFinishTimeLine = "预交车时间：";
        }
        if (refreshedBillDetail.mileage != null) {
            template.mileageLine = "进店里程：" + refreshedBillDetail.mileage;
        } else {
            template.mileageLine = "进店里程：0";
        }
        if (refreshedBillDetail.oilMeterOption != null) {
            template.oilMeterLine = "进店油表：" + refreshedBillDetail.oilMeterOption.getDesc();
        } else {
            template.oilMeterLine = "进店油表：";
        }
        String address = null;
        String telephone;
        if (company != null) {
            address = company.address;
            telephone = company.telephone;
        } else {
            telephone = null;
        }
        if (address != null) {
            template.addressLine = "地址：" + address;
        } else {
            template.addressLine = "地址： ";
        }
        if (telephone != null) {
            template.telephoneLine = "联系电话： " + telephone + "\n\n";
        } else {
            template.telephoneLine = "联系电话：\n\n";
        }
        if (LakalaPayHelper.isLakalaInstalled(activity)) {
            ArrayList<PrintItemObj> objItems = new ArrayList<>();
            objItems.add(new PrintItemObj(template.companyName, 12));
            objItems.add(new PrintItemObj(template.titleLine));
            objItems.add(new PrintItemObj(template.billCodeLine));
            objItems.add(new PrintItemObj(template.headerDivider));
            objItems.add(new PrintItemObj(template.carNumberLine));
            objItems.add(new PrintItemObj(template.carModelLine));
            objItems.add(new PrintItemObj(template.clientLine));
            objItems.add(new PrintItemObj(template.phoneLine));
            objItems.add(new PrintItemObj(template.arrivalTimeLine));
            objItems.add(new PrintItemObj(template.planFinishTimeLine));
            objItems.add(new PrintItemObj(template.mileageLine));
            objItems.add(new PrintItemObj(template.oilMeterLine));
            objItems.add(new PrintItemObj(template.footerDivider));
            objItems.add(new PrintItemObj(template.addressLine));
            objItems.add(new PrintItemObj(template.telephoneLine));

            LakalaPayHelper.printItems(activity, printer, objItems, new LakalaPayHelper.PrintCallback() {
                @Override
                public void onPrintFinish() {
                    if (finishAfterPrint) {
                        finishBilling("");
                    }
                }
            });
        } else {
            printWithLocalPrinter(template.forPrint(), finishAfterPrint);
        }
    }

    public void addGoods(GoodsBillDetail newGoods) {
        // Entry point for goods picked from a card. It goes to addCardGoodsToService, so
        // isCardServiceItem and currentServiceItemId must already point at the target service.
        addCardGoodsToService(newGoods);
    }

    public void addService(ServiceBillDetail serviceDetail, ServiceBillDetail service) {
        // Entry point for a card service picked elsewhere. Passing false for noManageNum lets
        // addServiceBill charge the card, and service's billServiceId becomes the new entry's
        // sourceBillServiceId.
        addServiceBill(serviceDetail, false, service);
    }

    /**
     * 检测与检查
     */
    public void checkDetection() {
        // Fetches detection and maintenance data for the car and bill, then opens the commit-check
        // screen with that data and the on-screen paid amount. A failure with code
        // RECEPTION.ESM00027 and a message opens the outbound prompt; other failures toast. A null
        // result does nothing.
        QueryCarDetectionAndBaoYangRequest request = new QueryCarDetectionAndBaoYangRequest();
        if (billDetail.car != null) {
            request.carId = billDetail.car.carId;
        }
        if (!TextUtils.isEmpty(billId)) {
            request.billId = billId;
        }
        CarDetectionAndBaoYangTask task = new CarDetectionAndBaoYangTask(activity,
                new TaskListener<ResponseResult<CarDetectionAndBaoYangResult>>() {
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

                        String msg = activity.getString(R.string.common_request_failed);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                CarDetectionAndBaoYangResult resultObject = result.resultObject;
                                ActivityNavigator.openUpdateCommitCheck(activity, billDetail.car, resultObject, tvPaid.getText().toString(), billDetail.isExistReverseSettlement);
                            } else {
                                if (!TextUtils.isEmpty(msg) && "RECEPTION.ESM00027".equals(result.code)) {
                                    showOutboundDialog(result.msg);
                                } else {
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    public void addNonCardService(ServiceBillDetail newService) {

        // Adds a plain service, or merges it into an existing plain service with the same
        // serviceId: the counts are summed, the price is taken from the new service, and discount
        // and total are recomputed. For example, 1 at price 60 plus 2 more gives 3 × 60 = 180
        // before discount. A new service gets its own discount and total (a given total is kept)
        // and a row.
        String serviceId = newService.serviceId;

        if (hasServiceItem(false, serviceId)) {

            ServiceBillDetail service = findServiceBill(
                    false, serviceId);

            if (service == null) {
                return;
            }

            int serviceIndex = indexOfService(false, serviceId);
            serviceBills.get(serviceIndex).num = service.num + newService.num;
            serviceBills.get(serviceIndex).price = newService.price;
            serviceBills.get(serviceIndex).discount = computeDiscount(newService.type, newService.price,
                    newService.memberPrice, newService.discount);
            // service is the list entry itself, so service.num already holds the summed count
            // here.
            String total = computeTotal(newService.type, newService.price,
                    newService.memberPrice, newService.discount, service.num, null);
            serviceBills.get(serviceIndex).total = total;
            // All rows are redrawn, since the existing row still shows the old numbers.
            refreshServiceViews();

        } else {
            newService.discount = computeDiscount(newService.type, newService.price,
                    newService.memberPrice, newService.discount);

            newService.total = computeTotal(newService.type, newService.price,
                    newService.memberPrice, newService.discount, newService.num, newService.total);
            serviceBills.add(newService);
            addServiceRow(newService);
        }
        refreshTotals();
        updateContainerVisibility();
    }

    public void addServiceBill(ServiceBillDetail serviceInfo, boolean noManageNum, ServiceBillDetail bomService) {
        // Adds or merges a card service by cardServiceItemId, summing counts on a merge. With
        // bomService, the entry matching bomService is folded in: its goods are added to the kept
        // service, with counts summed for lines sharing a card goods id or a plain goods id, and
        // the entry is then removed. A new service is appended with a row.
        boolean hasService = false;
        float numChanged = 0;
        hasService = hasServiceItem(true, serviceInfo.cardServiceItemId);
        if (hasService) {
            ServiceBillDetail info = findServiceBill(true, serviceInfo.cardServiceItemId);
            if (info == null) {
                return;
            }
            numChanged = info.num + serviceInfo.num;

            int serviceIndex = indexOfService(true, serviceInfo.cardServiceItemId);
            serviceBills.get(serviceIndex).num = numChanged;
            if (bomService != null) {
                int index = indexOfServiceByIds(bomService.cardServiceItemId, bomService.serviceId);
                serviceBills.get(serviceIndex).sourceBillServiceId = bomService.billServiceId;
                if (serviceBills.get(index).billGoods != null && serviceBills.get(index).billGoods.size() > 0) {
                    ArrayList<GoodsBillDetail> serviceInfoGoodsList = ((ServiceBillDetail) serviceBills.get(serviceIndex).deepClone()).billGoods;
                    ArrayList<GoodsBillDetail> serviceGoodsList = ((ServiceBillDetail) serviceBills.get(index).deepClone()).billGoods;
                    if (serviceInfoGoodsList != null && serviceInfoGoodsList.size() > 0) {
                        for (int i = 0; i < serviceGoodsList.size(); i++) {
                            GoodsBillDetail serviceInfoGood = (GoodsBillDetail) serviceGoodsList.get(i).deepClone();
                            boolean isFound = false;
                            for (int j = 0; j < serviceInfoGoodsList.size(); j++) {
                                GoodsBillDetail infoGood = (GoodsBillDetail) serviceInfoGoodsList.get(j).deepClone();
                                // Matching uses deep clones, but the count is written to the kept
                                // service's own line at index j.
                                if (!TextUtils.isEmpty(serviceInfoGood.cardGoodsId) && !TextUtils.isEmpty(infoGood.cardGoodsId) && serviceInfoGood.cardGoodsId.equals(infoGood.cardGoodsId)) {
                                    serviceBills.get(serviceIndex).billGoods.get(j).num = serviceInfoGood.num + infoGood.num;
                                    isFound = true;
                                } else if (TextUtils.isEmpty(serviceInfoGood.cardGoodsId) && TextUtils.isEmpty(infoGood.cardGoodsId) && serviceInfoGood.goodsId.equals(infoGood.goodsId)) {
                                    serviceBills.get(serviceIndex).billGoods.get(j).num = serviceInfoGood.num + infoGood.num;
                                    isFound = true;
                                }
                            }

                            if (!isFound) {
                                serviceBills.get(serviceIndex).billGoods.add(serviceInfoGood);
                            }
                        }
                    } else {
                        serviceBills.get(serviceIndex).billGoods = new ArrayList<>();
                        serviceBills.get(serviceIndex).billGoods.addAll(serviceBills.get(index).billGoods);
                    }
                }
                // The folded entry is removed only after its goods were copied;
                // refreshServiceViews then redraws from the shorter list.
                serviceBills.remove(index);
            }
            refreshServiceViews();
        } else {
            numChanged = serviceInfo.num;
            if (bomService != null) {
                serviceInfo.sourceBillServiceId = bomService.billServiceId;
            }
            serviceBills.add(serviceInfo);
            addServiceRow(serviceInfo);
        }
        // Unless noManageNum is set or the item is countless, leftNum becomes localPreNum − the
        // service's new count on this bill; for example, localPreNum 5 with 2 on the bill leaves
        // 3.
        if (!noManageNum && !serviceInfo.isNumCountless) {
            updateCardItemLeftNum(serviceInfo.cardId, serviceInfo.cardServiceItemId, serviceInfo.localPreNum, numChanged);
        }

        updateContainerVisibility();
    }

    /**
     * 刷新工单主信息，随后加载锁定信息或工单详情，以及备料单
     */
    public void loadMainBoard(final boolean printAfterLoad, final boolean checkLock) {
        // Loads the bill header into refreshedBillDetail and continues the chain: state "0" with
        // checkLock goes through loadLockInfo, which then calls loadBillDetail, and anything else
        // goes straight to loadBillDetail(false). loadMaterialBill starts alongside.
        // printAfterLoad also starts loadBillDetail(true), so two detail loads run. A success with
        // an empty body stops the chain without a message.
        BillMainBoardRequest request = new BillMainBoardRequest();
        request.billId = billId;
        MainBoardTask task = new MainBoardTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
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

                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = true;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        if (result.resultObject != null) {
                            refreshedBillDetail = result.resultObject;
                            if (printAfterLoad) {
                                loadBillDetail(true);
                            }
                            if (refreshedBillDetail != null && refreshedBillDetail.stateOption != null
                                    && "0".equals(refreshedBillDetail.stateOption.getValue()) && checkLock) {
                                loadLockInfo();
                            } else {
                                loadBillDetail(false);
                            }
                            loadMaterialBill();
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }

                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    public void init() {
        // Resets the page, reads the bill and flags from the intent, starts the load chain when a
        // bill id is present, and asks for the lock. removeMemberItem and onSelectMemberCard call
        // it again to reload the page.
        resetViews();
        intentBillDetail = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        needPrintBill = activity.getIntent().getBooleanExtra("isNeedPrintBill", false);
        fromReceptionDetail = activity.getIntent().getBooleanExtra("isFromReceptionDetail", false);

        if (intentBillDetail != null) {
            billId = intentBillDetail.billId;
            if (!TextUtils.isEmpty(billId)) {
                loadMainBoard(false, true);
            }
        }

        lockBill();
    }

    @Override
    protected void initView(View view) {
        // activity must be set first, and bindViews must run before setListener and init, which
        // touch the view fields. The EventBus registration made here is undone in onDestroy.
        activity = getActivity();

        EventBus.getDefault().register(this);
        bindViews(view);
        setListener();
        readIntentFlags();
        init();
    }

    /**
     * 取消工单，成功后重新锁定并关闭页面
     */
    public void cancelBill(String reason) {
        // Cancels the bill with the given reason; without a bill id it opens the index screen. On
        // success lockAndFinish re-locks the bill and leaves the page.
        if (TextUtils.isEmpty(billId)) {
            ActivityNavigator.openIndex(activity);
            return;
        }
        new BillCancelTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        lockAndFinish();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(new String[]{billId, reason});
    }

    public void onSelectMemberCard(MemberDetail selectedMemberCard) {
        // Saves the bill with the chosen card's id, which buildSaveRequest reads from
        // selectedMemberCard, and reloads the page after a successful save.
        this.selectedMemberCard = selectedMemberCard;
        saveBill(new SaveCallback() {
            @Override
            public void onSaved(BillDetailResult bill, String errorMessage) {
                init();
            }

            @Override
            public void onFail() {

            }
        }, false, false);
    }

    /**
     * 保存备注
     *
     * @param remark
     */
    /**
     * 重新服务：带原因把单据退回服务中，成功后重新加载
     */
    public void updateBillInfo(String reason) {
        // Sends the bill back with a reason, then reloads with the lock check; a failure toasts
        // the server message, or the default message when there is no result.
        new BillBackToIngTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                if (result != null && result.success) {
                    loadMainBoard(false, true);
                } else {
                    ToastUtils.showSampleToast(activity, result != null ? result.msg : activity.getString(R.string.common_request_failed));
                }
            }
        }).execute(billId, reason);
    }

    public void saveBillRemark(String remark) {

        // Sends the remark with the bill's member cards through BillCancelTask. Success closes the
        // page through finishBilling, and code DEPOSIT.ESM00012 also closes it after a deposit
        // notice. Code RECEPTION.ESM00037 opens the retry dialog leading to the in/out bill list;
        // other failures toast.
        if (TextUtils.isEmpty(billId)) {
            ActivityNavigator.openIndex(activity);
            return;
        }
        BillRequest request = new BillRequest();
        request.billId = billId;
        request.billMemberCards = billDetail.billMemberCards;
        request.remark = remark;
        BillCancelTask task = new BillCancelTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                String msg = activity.getString(R.string.common_request_failed);
                boolean showToast = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        finishBilling("");
                    } else if ("DEPOSIT.ESM00012".equals(result.code)) {
                        ToastUtils.showSampleToast(activity, "该工单已收定金，取消接待后请在\"定金-退款\"中完成定金退款操作");
                        finishBilling("");
                    } else if ("RECEPTION.ESM00037".equals(result.code)) {
                        showRetryDialog(msg);
                    } else {
                        showToast = true;
                    }
                } else {
                    showToast = true;
                }

                if (showToast) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    /**
     * 有修改时先保存单据，再执行回调
     */
    public void ensureSavedThen(final ActionCallback callback, boolean needCheck) {
        // Runs the callback only after pending edits are saved; with nothing pending it runs at
        // once. onDone runs whether the save succeeded or not.
        if (this.isEditing) {
            saveBill(new SaveCallback() {
                @Override
                public void onSaved(BillDetailResult bill, String errorMessage) {
                    callback.onDone();
                }

                @Override
                public void onFail() {
                    callback.onDone();
                }
            }, needCheck, true);
        } else {
            callback.onDone();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy.
        registerOnlineStateChangeListener(true);
    }

    @Override
    public void onClick(View view) {
        // Add service, save and submit go through checkLockThen, so they run only while this user
        // holds the lock. Checkout, discount, forcing the lock, refund detail, chat and close act
        // directly.
        switch (view.getId()) {
            case R.id.btn_add_service://添加服务
                checkLockThen(2, null);
                break;
            case R.id.btn_check://去结算
            {
                // The checkout screen is told whether the bill has member items.
                boolean hasMemberItems = billDetail.billMemberCards != null && billDetail.billMemberCards.size() > 0;
                ActivityNavigator.openPayCheckOut(activity, billDetail,
                        hasMemberItems, null, needPrintBill, fromReceptionDetail, false);
                break;
            }
            case R.id.btn_save_edit://保存
                checkLockThen(0, null);
                break;
            case R.id.btn_submit:
                checkLockThen(1, null);
                break;
            case R.id.iv_edit_2://打折
                showDiscountDialog();
                break;
            case R.id.tv_LostLock://强制获取编辑权限
                showOperateConfirm();
                break;
            case R.id.tv_refund_hint:
                ActivityNavigator.openCheckDetail(activity, billDetail, false);
                break;
            case R.id.tv_contact_2://联系锁定人
            {
                if (lockInfo != null
                        && !TextUtils.isEmpty(lockInfo.netEasyAccountId)) {
                    ChatSessionLauncher.startChat(activity, lockInfo.netEasyAccountId);
                }
                break;
            }
            case R.id.tv_close_2://关闭
                // Returns to the reception detail with the intent's bill and ends this page.
                ActivityNavigator.openReceptionDetail(activity, intentBillDetail, true);
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lock is released on every destroy, including after finishBilling closes the page;
        // the EventBus and online-state registrations end here too.
        releaseLockOnExit();
        EventBus.getDefault().unregister(this);
        registerOnlineStateChangeListener(false);
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        // Only the bind-client action is handled: it marks the loaded client as bound without
        // reloading.
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();
        if ("show_bind_client_success".equals(action)) {//绑定客户成功，更新客户信息
            if (billDetail != null && billDetail.client != null) {
                billDetail.client.isBindWechatOpenId = true;
            }
        }
    }

    /**
     * 执行反结算操作
     *
     * @param returnReason
     */
    public void reverseSettlement(String returnReason) {
        // Reverse-settles with the reason as description; success leaves through finishBilling and
        // failures toast. Does nothing until billDetail is loaded.
        if (billDetail == null) {
            return;
        }
        ReverseSettlementRequest request = new ReverseSettlementRequest();
        request.billId = billDetail.billId;
        request.description = returnReason;
        ReverseSettlementTask task = new ReverseSettlementTask(activity, new TaskListener<ResponseResult<Void>>() {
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

                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        finishBilling("");
                    }
                }

                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute(new String[]{billDetail.billId});
    }

    /**
     * 提交结账
     */
    public void submitSettlement(final boolean sendWechat, final SaveCallback callback, boolean isAllowNeg, boolean doCheck) {
        // Submits settlement with buildPayRequest. On success callback.onSaved receives the result
        // and, when sendWechat was set, the server's push failure reason ("" if none). On failure
        // onFail runs and the message is toasted. billDetail itself is not replaced.
        BillSaveTask task = new BillSaveTask(activity, "提交结账", new TaskListener<ResponseResult<BillDetailResult>>() {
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

                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                String wechatSendMessageContent = "";
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (sendWechat) {
                            if (result.resultObject != null && result.resultObject.wechatMessageIsPush != null) {
                                wechatSendMessageContent = result.resultObject.wechatMessageIsPush.failedReason;
                                if (TextUtils.isEmpty(result.resultObject.wechatMessageIsPush.failedReason)) {
                                    wechatSendMessageContent = "";
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onSaved(result.resultObject, wechatSendMessageContent);
                        }
                    }
                }

                if (!isSuccess) {
                    if (callback != null) {
                        callback.onFail();
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setEdit(false);
        task.setRequest(buildPayRequest(sendWechat));
        task.execute(new String[0]);
    }

    /**
     * Saves with buildSaveRequest, marked as an edit. isEditing is cleared on every outcome. On
     * success billDetail is replaced by the returned bill when one is present, and
     * callback.onSaved receives it with an empty message; on failure onFail runs and the message
     * is toasted.
     */
    public void saveBill(final SaveCallback callback, boolean sendWechat, boolean doCheck) {
        BillSaveTask task = new BillSaveTask(activity, "保存报价", new TaskListener<ResponseResult<BillDetailResult>>() {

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
                isEditing = false;
                String msg = activity.getString(R.string.common_request_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            billDetail = result.resultObject;
                        }
                        if (callback != null) {
                            callback.onSaved(billDetail, "");
                        }
                    }
                }

                if (!isSuccess) {
                    if (callback != null) {
                        callback.onFail();
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setEdit(true);
        task.setRequest(buildSaveRequest());
        task.execute(new String[0]);
    }

    public BillDetailResult getRefreshedBillDetail() {
        return refreshedBillDetail;
    }

    /**
     * All three print methods pass this printer to LakalaPayHelper.printItems.
     */
    public void setPrinter(AidlPrinter printer) {
        this.printer = printer;
    }

    /**
     * Confirm opens the in/out bill list, which opens only when the bill has a material bill id;
     * cancel just closes.
     */
    public void showRetryDialog(String message) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity,
                new ConfirmDialog.ConfirmListener<Void>() {

                    @Override
                    public void onConfirm(Void... params) {
                        //跳到出入库单页面
                        openOutboundListPage();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }, new Void[0]);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.reception_record_detail_goods_service_list_frag2;
    }

    /**
     * onSaved lets a caller continue a chain after a successful save or settlement; onFail runs
     * alongside the failure toast.
     */
    public interface SaveCallback {
        /**
         * @param wechatSendMessageContent 微信推送失败原因，无则为空
         */
        void onSaved(BillDetailResult detail, String wechatSendMessageContent);

        void onFail();
    }

    /**
     * Run by ensureSavedThen once the save is done or skipped.
     */
    public interface ActionCallback {
        void onDone();
    }
}
