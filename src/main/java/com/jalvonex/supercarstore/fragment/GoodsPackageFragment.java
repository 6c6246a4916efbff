/*
 * Drives the screen for opening a new member card. It shows the client from the launching Intent,
 * then lets the user pick a card sort, a seller, the allowed cars, paid and gift items, first
 * charge and gift amounts and an order discount, and packs all of it into an AddMemberDetail for
 * the payment screen. Paid goods, services and packages live in goodsItems and feed updateTotals.
 * Gift goods and services live in serviceItems and never change the amount. Each map entry has a
 * row in goodsListLayout or serviceListLayout whose tag is that item, and the add and remove
 * helpers keep map, rows and section visibility in step.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.Package;
import com.jalvonex.supercarstore.model.QueryClientDetailRequest;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.MemberPayType;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForItem;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;
import com.jalvonex.supercarstore.view.dialog.ReceptionItemDialog;
import com.jalvonex.supercarstore.view.dialog.ValidityItemDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.task2.QueryClientDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.NetworkUtils;
import app.util3.TextFormatUtils;
import org.android.tools.Toast.ToastUtils;
import permission.LocalStore;

// 新会员开卡Fragment
public class GoodsPackageFragment extends BaseProgressFragment implements
        OnClickListener {
    public static final String TAG = GoodsPackageFragment.class.getSimpleName();

    /**
     * View references filled once by bindViews; every setter and helper below dereferences them,
     * so none may run before initView.
     */
    private TextView clientName;
    private ImageView vipIcon;
    private ImageView genderIcon;
    private TextView clientPhone;
    private RelativeLayout limitLayout;
    private ImageView expandIcon;
    private LinearLayout expandLayout;
    private LinearLayout carListLayout;
    private PriceEditText firstChargeEdit;
    private PriceEditText firstGiftEdit;
    private LinearLayout cardSection;
    private LinearLayout cardSortLayout;
    private TextView cardNameView;
    private LinearLayout sellerLayout;
    private TextView sellerNameView;
    private LinearLayout goodsSection;
    private LinearLayout serviceSection;
    private LinearLayout goodsListLayout;
    private LinearLayout serviceListLayout;
    private LinearLayout packageLayout;
    private Button addGoodsButton;
    private Button addServiceButton;
    private Button addPackageButton;
    private TextView totalView;
    private TextView paidView;
    private ImageView discountButton;
    private Button checkoutButton;
    private LinearLayout rootLayout;

    /**
     * Cached in initView and used as the Context for inflating rows, building dialogs, toasts and
     * navigation, and as the source of the launching Intent.
     */
    private Activity activity;
    private boolean loaded = false;
    /**
     * Stays null until readClientFromIntent or setClient supplies one; the phone click,
     * buildCardTitle and buildAddMemberDetail each check for null before use.
     */
    private Client client;
    /**
     * Starts as the logged-in user copied by loadCurrentUser and is replaced by setSeller; its
     * userId becomes the sellerId sent on checkout.
     */
    private Employee seller;
    /**
     * Whole-order discount set only through discountListener; at 0 or below updateTotals treats
     * the order as undiscounted and hides the struck-through total.
     */
    private float discount;
    /**
     * Null until setCardSort runs; buildCardTitle and buildAddMemberDetail skip it while null.
     */
    private MemberCardSortDetail cardSort;
    // 车辆是否限制
    private boolean carLimitEnabled;
    // 使用当前列表中的车辆中的可用车量。值为 carId
    private ArrayMap<String, CarInfo> selectedCars = new ArrayMap<>();

    /**
     * Dialogs are held in fields so their own listener callbacks can dismiss them; each show
     * method builds a fresh instance.
     */
    private MessageDialog carLimitDialog;
    private PaymentDialog paymentDialog;
    private ValidityItemDialog itemDialog;
    private ReceptionItemDialog goodsDialog;

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_add2;
    }

    @Override
    protected void initView(View mContentView) {

        activity = getActivity();

        bindViews(mContentView);
        setListener();
        applyPermissions();

        init();
    }

    /**
     * Casts each looked-up view to the type its field expects; a layout with a different widget
     * type under one of these ids fails here with a ClassCastException.
     */
    private void bindViews(View mContentView) {
        clientName = (TextView) mContentView.findViewById(R.id.tv_client_name);
        genderIcon = (ImageView) mContentView.findViewById(R.id.iv_gender);
        vipIcon = (ImageView) mContentView.findViewById(R.id.iv_vip);
        clientPhone = (TextView) mContentView.findViewById(R.id.tv_client_phone);

        limitLayout = (RelativeLayout) mContentView.findViewById(R.id.rl_limit_available_cars);
        expandIcon = (ImageView) mContentView.findViewById(R.id.iv_expand);
        expandLayout = (LinearLayout) mContentView.findViewById(R.id.ll_car_list_container);
        carListLayout = (LinearLayout) mContentView.findViewById(R.id.ll_car_list);
        firstChargeEdit = (PriceEditText) mContentView.findViewById(R.id.et_first_charge);
        firstGiftEdit = (PriceEditText) mContentView.findViewById(R.id.et_first_gift);
        cardSection = (LinearLayout) mContentView.findViewById(R.id.ll_card_section);
        cardNameView = (TextView) mContentView.findViewById(R.id.tv_card_name);
        cardSortLayout = (LinearLayout) mContentView.findViewById(R.id.ll_card_sort);
        sellerLayout = (LinearLayout) mContentView.findViewById(R.id.ll_seller);
        sellerNameView = (TextView) mContentView.findViewById(R.id.tv_seller_name);

        goodsSection = (LinearLayout) mContentView.findViewById(R.id.ll_section_goods);
        goodsListLayout = (LinearLayout) mContentView.findViewById(R.id.ll_shopping_goods);
        serviceSection = (LinearLayout) mContentView.findViewById(R.id.ll_section_service);
        serviceListLayout = (LinearLayout) mContentView.findViewById(R.id.ll_shopping_service);
        packageLayout = (LinearLayout) mContentView.findViewById(R.id.ll_shopping_package);

        addGoodsButton = (Button) mContentView.findViewById(R.id.btn_add_goods);
        addServiceButton = (Button) mContentView.findViewById(R.id.btn_add_service);
        addPackageButton = (Button) mContentView.findViewById(R.id.btn_add_package);

        totalView = (TextView) mContentView.findViewById(R.id.tv_total);
        // The label field is declared further down but is bound here with the other footer views;
        // updateTotals and discountListener toggle it together with totalView.
        discountLabel = (TextView) mContentView.findViewById(R.id.tv_label_discount);
        paidView = (TextView) mContentView.findViewById(R.id.tv_paid);
        discountButton = (ImageView) mContentView.findViewById(R.id.iv_edit);
        checkoutButton = (Button) mContentView.findViewById(R.id.btn_checkout);

        rootLayout = (LinearLayout) mContentView.findViewById(com.netease.nim.uikit.R.id.ll_root);
    }

    private TextView discountLabel;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_card_sort:
                // The current card sort is handed to the picker so it can be shown as the existing
                // choice.
                ActivityNavigator.openSelectMemberCardSort(activity, cardSort);
                break;
            case R.id.ll_seller:
                ActivityNavigator.openSelectUserList(activity, seller, 5);
                break;
            case R.id.btn_add_goods:
                ActivityNavigator.openPackageList(activity, 6);
                break;
            case R.id.btn_add_service:
                ActivityNavigator.openMemberAddGoodsOrService(activity, 7);
                break;
            case R.id.btn_add_package:
                ActivityNavigator.openMemberAddGoodsOrService(activity, 8);
                break;
            // A null detail means validation already failed and showed its own toast, so the
            // payment screen opens only with a complete detail; the amount passed is the text
            // currently in paidView.
            case R.id.btn_checkout:
                AddMemberDetail addMemberDetail = buildAddMemberDetail();
                if (addMemberDetail != null) {
                    String title = buildCardTitle();
                    ActivityNavigator.openMemberPay(activity,
                            null,
                            title,
                            paidView.getText().toString(),
                            MemberPayType.NEW_CARD.getValue(),
                            addMemberDetail);
                }
                break;
            case R.id.iv_edit:
                showDiscountDialog();
                break;
            // Turning the limit off takes effect at once, while turning it on must go through the
            // confirmation dialog first.
            case R.id.rl_limit_available_cars:
                if (carLimitEnabled) {
                    setCarLimit(false);
                } else {
                    showCarLimitDialog();
                }
                break;
            case R.id.tv_client_phone:
                // Calling needs a client; with none loaded the tap does nothing.
                if (client != null) {
                    NetworkUtils.callClient(activity, client.clientName, client.clientPhone);
                }
                break;
        }
    }

    /**
     * Joins client name, card name and a fixed suffix with single spaces, e.g. client "A" and card
     * "Gold" give "A Gold 开卡"; with no client the title starts with a lone space.
     */
    private String buildCardTitle() {
        StringBuilder title = new StringBuilder();
        String clientName = client != null ? client.clientName : "";
        title.append(clientName + " ");
        if (cardSort != null) {
            title.append(cardSort.cardName + " ");
        }
        title.append("开卡");
        return title.toString();
    }

    /**
     * Reads the ACL code set from LocalStore and checks three codes independently; a missing code
     * hides the card section, greys out and disables the package button, or hides the discount
     * edit icon.
     */
    private void applyPermissions() {
        Set<String> acls = LocalStore.getAclSet();
        if (!acls.contains("323")) {
            cardSection.setVisibility(View.GONE);
        }
        if (!acls.contains("324")) {
            addPackageButton.setBackgroundResource(R.drawable.package_disabled);
            addPackageButton.setTextColor(activity.getResources().getColor(R.color.text_general_148));
            addPackageButton.setEnabled(false);
        }
        if (!acls.contains("325")) {
            discountButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only an Intent carrying a "Client" extra leads to setClient; without it the client stays
     * null and no car list is loaded.
     */
    private void readClientFromIntent() {
        Intent intent = activity.getIntent();
        Serializable serializable = intent.getSerializableExtra("Client");
        if (serializable != null) {
            Client client = (Client) serializable;
            setClient(client);
        }
    }

    /**
     * Builds the default seller by copying the stored user's fields into a new Employee; with no
     * stored user the seller stays null and checkout omits sellerId.
     */
    private void loadCurrentUser() {
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null) {
            seller = new Employee();
            seller.userId = userInfo.userId;
            seller.realName = userInfo.realName;
            seller.nickName = userInfo.nickName;
            seller.phone = userInfo.phone;
            seller.headicon = userInfo.headicon;

            sellerNameView.setText(userInfo.realName);
        }
    }

    /**
     * Recomputes the order amounts whenever the watched text changes.
     */
    private ClearEditTextForItem.OnTextChangedListener refreshListener = new ClearEditTextForItem.OnTextChangedListener() {
        @Override
        public void onTextChanged3(Editable editable) {
            updateTotals();
        }
    };

    /**
     * Paid goods, services and packages, keyed by type prefix plus real id, e.g. "goods" and "15"
     * give "goods15", so a goods item and a service with the same id never collide. Only these
     * totals are summed by updateTotals.
     */
    private HashMap<String, ReceptionComsuptionItem> goodsItems = new HashMap<>();
    /**
     * Gift goods and services, keyed the same way as goodsItems; they carry counts and validity
     * but no price, so they never reach the amount.
     */
    private HashMap<String, ReceptionComsuptionItem> serviceItems = new HashMap<>();

    // 商品
    public void addGoods(GoodsBillDetail goods, boolean free) {
        // The free flag chooses the target: gifts go to serviceItems and the gift list, paid goods
        // to goodsItems and the paid list. Adding an id that already exists merges counts instead
        // of adding a second row.
        if (free) {
            String id = "goods" + goods.goodsId;
            // Merging removes the old row, which also drops the key, then sums the counts and
            // re-inserts the same object with a fresh row appended at the end; e.g. an existing
            // count 2 plus an added 3 gives 5.
            if (serviceItems.containsKey(id)) {
                ReceptionComsuptionItem item = serviceItems.get(id);
                removeServiceItem(item);

                float oldNum = item.num;
                float newNum = oldNum + goods.num;
                item.num = newNum;
                item.isNumCountless = goods.isNumCountless;
                item.timeSpan = goods.timeSpan;
                serviceItems.put(id, item);

                addServiceView(item);
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "goods";
                item.id = id;
                item.realId = goods.goodsId;
                item.name = goods.goodsName;
                item.thumbnail = goods.thumbnail;
                item.num = goods.num;
                item.isNumCountless = goods.isNumCountless;
                item.timeSpan = goods.timeSpan;
                serviceItems.put(id, item);
                addServiceView(item);
            }
        } else {
            String id = "goods" + goods.goodsId;
            // On a paid merge the incoming total is ignored and recomputed from the new price and
            // the summed count, e.g. price "20", old count 1 plus 2 gives 3 and 60, and discount 8
            // gives 60 × 0.8 = 48.
            if (goodsItems.containsKey(id)) {
                ReceptionComsuptionItem item = goodsItems.get(id);
                removeGoodsItem(item);

                float oldNum = item.num;
                float newNum = oldNum + goods.num;
                item.num = newNum;
                String price = goods.price;
                item.price = price;
                // 计算折扣和应付金额
                String discountAmount = DecimalUtils.multiply2(price, String.valueOf(newNum));
                item.discount = goods.discount;
                // Discount is stored in tenths, so 8 scales by 0.8; a discount of 0 or below
                // leaves the full price times count.
                if (item.discount > 0) {
                    // 有折扣,根据折扣计算应付金额
                    String total = DecimalUtils.multiply2(discountAmount, String.valueOf(item.discount / 10.0f));
                    item.total = DecimalUtils.formatRounded(total);
                } else {
                    // 无折扣,应付金额等于总价
                    item.total = DecimalUtils.formatRounded(discountAmount);
                }
                item.isNumCountless = goods.isNumCountless;
                item.timeSpan = goods.timeSpan;
                goodsItems.put(id, item);
                addGoodsView(item);
                // Paid totals changed, so the order amounts must be recomputed; the gift branch
                // skips this because gifts carry no money.
                updateTotals();
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "goods";
                item.id = id;
                item.realId = goods.goodsId;
                item.name = goods.goodsName;
                String price = goods.price;
                item.price = price;
                item.thumbnail = goods.thumbnail;
                item.num = goods.num;
                item.discount = goods.discount;
                // A total supplied with the goods is kept as is; only an empty one is computed
                // from price, count and discount.
                if (TextUtils.isEmpty(goods.total)) {
                    // 计算折扣和应付金额
                    String discountAmount = DecimalUtils.multiply2(price, String.valueOf(item.num));
                    if (item.discount > 0) {
                        // 有折扣,根据折扣计算应付金额;
                        String total = DecimalUtils.multiply2(discountAmount, String.valueOf(item.discount / 10.0f));
                        item.total = DecimalUtils.formatRounded(total);
                    } else {
                        // 无折扣,应付金额等于总价
                        item.total = DecimalUtils.formatRounded(discountAmount);
                    }
                } else {
                    item.total = goods.total;
                }
                item.isNumCountless = goods.isNumCountless;
                item.timeSpan = goods.timeSpan;
                goodsItems.put(id, item);
                addGoodsView(item);
                updateTotals();
            }
        }
        // Runs after either branch because a merge removes and re-adds the row, and removal may
        // have hidden the section.
        updateSectionVisibility();
    }

    // 服务
    public void addService(ServiceBillDetail service, boolean free) {
        // Follows the same pattern as addGoods with a "service" key prefix: free items go to the
        // gift map, paid ones to goodsItems with price, discount and total.
        if (free) {
            String typeName = "service";
            String id = typeName + service.serviceId;
            if (serviceItems.containsKey(id)) {
                ReceptionComsuptionItem item = serviceItems.get(id);
                removeServiceItem(item);

                float oldNum = item.num;
                float newNum = oldNum + service.num;
                item.num = newNum;
                item.isNumCountless = service.isNumCountless;
                item.timeSpan = service.timeSpan;
                serviceItems.put(id, item);

                addServiceView(item);
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = typeName;
                item.id = id;
                item.realId = service.serviceId;
                item.name = service.name;
                item.thumbnail = service.thumbnail;
                item.num = service.num;
                item.isNumCountless = service.isNumCountless;
                item.timeSpan = service.timeSpan;
                serviceItems.put(id, item);

                addServiceView(item);
            }
        } else {
            String typeName = "service";
            String id = typeName + service.serviceId;
            // Paid merge: counts are summed and the total recomputed from the incoming price, e.g.
            // price "30", counts 2 plus 1 give 3 and 90, and discount 5 gives 45.
            if (goodsItems.containsKey(id)) {
                ReceptionComsuptionItem item = goodsItems.get(id);
                removeGoodsItem(item);

                float oldNum = item.num;
                float newNum = oldNum + service.num;
                item.num = newNum;

                String price = service.price;
                item.price = price;
                // 计算折扣和应付金额
                String discountAmount = DecimalUtils.multiply2(price, String.valueOf(newNum));
                item.discount = service.discount;
                if (item.discount > 0) {
                    // 有折扣,根据折扣计算应付金额
                    String total = DecimalUtils.multiply2(discountAmount, String.valueOf(item.discount / 10.0f));
                    item.total = DecimalUtils.formatRounded(total);
                } else {
                    // 无折扣,应付金额等于总价
                    item.total = discountAmount;
                }
                item.isNumCountless = service.isNumCountless;
                item.timeSpan = service.timeSpan;
                goodsItems.put(id, item);

                addGoodsView(item);
                updateTotals();
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = typeName;
                item.id = id;
                item.realId = service.serviceId;
                item.name = service.name;
                // 原单价
                String price = service.price;
                item.price = price;
                item.thumbnail = service.thumbnail;
                item.num = service.num;
                item.discount = service.discount;
                // An incoming non-empty total wins; otherwise price times count, scaled by
                // discount ÷ 10 when the discount is above 0.
                if (TextUtils.isEmpty(service.total)) {
                    // 计算折扣和应付金额
                    String discountAmount = DecimalUtils.multiply2(price, String.valueOf(item.num));
                    if (item.discount > 0) {
                        // 有折扣,根据折扣计算应付金额;
                        String total = DecimalUtils.multiply2(discountAmount, String.valueOf(item.discount / 10.0f));
                        item.total = total;
                    } else {
                        // 无折扣,应付金额等于总价
                        item.total = discountAmount;
                    }
                } else {
                    item.total = service.total;
                }
                item.isNumCountless = service.isNumCountless;
                item.timeSpan = service.timeSpan;
                goodsItems.put(id, item);

                addGoodsView(item);
                updateTotals();
            }
        }
        updateSectionVisibility();
    }

    // 套餐
    public void addPackage(Package pkg) {
        // Each call adds exactly one unit of the package. Discount is always 0, so the total is
        // price times count, e.g. price "199" added twice gives count 2 and total 398.
        String typeName = "package";
        String id = typeName + pkg.packageId;
        if (goodsItems.containsKey(id)) {
            ReceptionComsuptionItem item = goodsItems.get(id);
            removeGoodsItem(item);

            float oldNum = item.num;
            float newNum = oldNum + 1;
            item.num = newNum;
            String price = pkg.price;
            item.price = price;
            // 计算折扣和应付金额
            String discountAmount = DecimalUtils.multiply2(price, String.valueOf(newNum));
            item.discount = 0;
            // 无折扣,应付金额等于总价
            item.total = discountAmount;
            item.isNumCountless = false;
            item.timeSpan = pkg.timeSpan;
            goodsItems.put(id, item);

            addGoodsView(item);
            updateTotals();
        } else {
            // A new package row starts at count 1 with no thumbnail, and its total equals the
            // package price.
            ReceptionComsuptionItem item = new ReceptionComsuptionItem();
            item.itemType = typeName;
            item.id = id;
            item.realId = pkg.packageId;
            item.name = pkg.packageName;

            String packagePrice = pkg.price;
            // 套餐价
            item.price = packagePrice;
            // 图片
            item.thumbnail = "";
            // 数量
            item.num = 1;
            // 折扣
            item.discount = 0;
            // 应付
            item.total = packagePrice;
            // 不限次数
            item.isNumCountless = false;
            // 有效期
            item.timeSpan = pkg.timeSpan;
            // 缓存
            goodsItems.put(id, item);
            // 添加view
            addGoodsView(item);
            // 更新金额
            updateTotals();
        }
        updateSectionVisibility();
    }

    /**
     * Finds the row whose tagged item has the same id, then drops the map entry and that row
     * together. If no row matches, the map is left untouched. It does not recompute totals, so
     * callers that change money must call updateTotals themselves.
     */
    private void removeGoodsItem(ReceptionComsuptionItem itemRemovedFromMap) {
        for (int i = 0; i < goodsListLayout.getChildCount(); i++) {
            View child = goodsListLayout.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && tag instanceof ReceptionComsuptionItem) {
                ReceptionComsuptionItem itemFromTag = (ReceptionComsuptionItem) tag;
                if (itemFromTag.id.equals(itemRemovedFromMap.id)) {
                    goodsItems.remove(itemRemovedFromMap.id);
                    goodsListLayout.removeViewAt(i);
                    break;
                }
            }
        }
        updateSectionVisibility();
    }

    /**
     * Same lookup as removeGoodsItem against the gift list and serviceItems; no total update is
     * needed because gifts carry no amount.
     */
    private void removeServiceItem(ReceptionComsuptionItem itemRemovedFromMap) {
        for (int i = 0; i < serviceListLayout.getChildCount(); i++) {
            View child = serviceListLayout.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && tag instanceof ReceptionComsuptionItem) {
                ReceptionComsuptionItem itemFromTag = (ReceptionComsuptionItem) tag;
                if (itemFromTag.id.equals(itemRemovedFromMap.id)) {
                    serviceItems.remove(itemRemovedFromMap.id);
                    serviceListLayout.removeViewAt(i);
                    break;
                }
            }
        }
        updateSectionVisibility();
    }

    // 限制车辆开关
    private void setCarLimit(boolean enable) {
        if (enable) {
            expandLayout.setVisibility(View.VISIBLE);
            carLimitEnabled = true;
            expandIcon.setImageResource(R.drawable.car_expand);
        } else {
            expandLayout.setVisibility(View.GONE);
            carLimitEnabled = false;
            expandIcon.setImageResource(R.drawable.car_expand_collapsed);
        }
    }

    private void strikeThroughTotal() {
        // Paint flags are ORed in so existing flags such as anti-aliasing survive while
        // strike-through is added.
        totalView.getPaint().setAntiAlias(true);// 抗锯齿
        totalView.getPaint().setFlags(totalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * 加载客户详情 并填充车列表
     *
     * @param clientId
     */
    public void loadClientDetail(String clientId) {

        carListLayout.removeAllViewsInLayout();

        QueryClientDetailRequest request = new QueryClientDetailRequest();
        request.clientId = clientId;
        QueryClientDetailTask task = new QueryClientDetailTask(activity, new
                TaskListener<ResponseResult<Client>>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onProgressUpdate(String... progress) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<Client> result) {
                        boolean success = false;
                        // Default message used only when no result came back at all; a non-null
                        // result replaces it with its own msg.
                        String msg = activity.getString(R.string.load_data_error);
                        if (result != null) {
                            msg = result.msg;
                            success = result.success;
                            if (result.success) {
                                if (result.resultObject != null) {
                                    if (result.resultObject.cars != null) {
                                        for (int i = 0; i < result.resultObject.cars.size(); i++) {
                                            CarInfo carInfo = result.resultObject.cars.get(i);
                                            // Forcing availability here is what makes addCarView
                                            // pre-select each car.
                                            carInfo.isAvailable = true;
                                            addCarView(i, carInfo);
                                        }
                                    }
                                }
                            }
                        }
                        // A successful response with no client or no cars shows nothing and adds
                        // no rows.
                        if (!success) {
                            Toast.makeText(activity, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Inflates one selectable car row tagged with its list index. Its check icon mirrors
     * membership in selectedCars, and each tap flips both the icon and the membership.
     */
    private void addCarView(int index, final CarInfo car) {
        View view = LayoutInflater.from(activity).inflate(R.layout.car_select_item, null);
        view.setTag(index);
        final ImageView checkIcon = (ImageView) view.findViewById(R.id.iv_checked);
        TextView licenseView = (TextView) view.findViewById(R.id.tv_license);
        TextView carModelView = (TextView) view.findViewById(R.id.tv_car_model);

        licenseView.setText(car.carNumber);
        // The model description is preferred; without model detail the plain car type is shown.
        if (car.modelDetail != null) {
            carModelView.setText(car.modelDetail.description);
        } else {
            carModelView.setText(car.type);
        }

        if (car.isAvailable) {
            checkIcon.setImageResource(R.drawable.have_part_icon);
            // Available cars go straight into the selection, so an untouched list sends every car
            // on checkout when the limit is on.
            selectedCars.put(car.carId, car);
        } else {
            checkIcon.setImageResource(R.drawable.not_have_part_icon);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换图标，更新数据
                if (selectedCars.containsKey(car.carId)) {
                    checkIcon.setImageResource(R.drawable.not_have_part_icon);
                    selectedCars.remove(car.carId);
                } else {
                    checkIcon.setImageResource(R.drawable.have_part_icon);
                    selectedCars.put(car.carId, car);
                }
            }
        });
        carListLayout.addView(view);
    }

    /**
     * 设置卡种 并显示卡名
     *
     * @param sortDetail 卡种
     */
    public void setCardSort(MemberCardSortDetail sortDetail) {
        // sortDetail is dereferenced right away, so callers must pass a non-null card sort.
        this.cardSort = sortDetail;
        cardNameView.setText(sortDetail.cardName);
    }

    public void setSeller(Employee seller) {
        // seller must be non-null since its realName is shown at once.
        this.seller = seller;
        this.sellerNameView.setText(seller.realName);
    }

    public void setClient(Client client) {
        // A null client is stored but leaves the header views and car list as they were.
        this.client = client;
        if (client != null) {
            clientName.setText(client.clientName);

            if (client.genderOption != null) {
                genderIcon.setVisibility(View.VISIBLE);
                String gender = client.genderOption.getValue();
                // The gender option value "1" shows the male icon and any other value the female
                // icon; a null option hides the icon.
                if ("1".equals(gender)) {
                    genderIcon.setImageResource(R.drawable.male_sty1_1);
                } else {
                    genderIcon.setImageResource(R.drawable.female_sty2_1);
                }
            } else {
                genderIcon.setVisibility(View.GONE);
            }
            vipIcon.setVisibility(client.isVip ? View.VISIBLE : View.GONE);
            clientPhone.setText(client.clientPhone);

            // 加载车牌号列表 默认可用
            loadClientDetail(client.clientId);

            // 默认不限制车辆
            setCarLimit(false);
        }
    }

    public void showCarLimitDialog() {
        // Confirming turns the limit on and expands the car list; cancelling or backing out leaves
        // it off.
        carLimitDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onConfirmClick() {
                        setCarLimit(true);
                        carLimitDialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        carLimitDialog.dismiss();
                    }
                });
        carLimitDialog.setFinishOnBack(true);
        carLimitDialog.setCancelVisible(true);
        carLimitDialog.setTitleText("可用车辆范围");
        carLimitDialog.setMessage("限制车辆将无法借卡，确定开启吗？");
        carLimitDialog.setCancelText("取消");
        carLimitDialog.setConfirmText("确定");
        carLimitDialog.show();
    }

    /**
     * Inflates a paid-item row tagged with the item so removeGoodsItem can find it by id. It fills
     * name, price, discount, count, total and validity, then wires delete and edit. The thumbnail
     * view is always hidden.
     */
    private void addGoodsView(final ReceptionComsuptionItem goods) {
        final String id = goods.id;

        final View goodsView = LayoutInflater.from(activity).inflate(R.layout.shopping_goods_item3, null);
        goodsView.setTag(goods);
        TextView nameView = (TextView) goodsView.findViewById(R.id.tv_name);
        ImageView recycleButton = (ImageView) goodsView.findViewById(R.id.btn_recycle);
        ImageView removeButton = (ImageView) goodsView.findViewById(R.id.btn_delete);
        TextView priceView = (TextView) goodsView.findViewById(R.id.tv_price);
        final TextView discountView = (TextView) goodsView.findViewById(R.id.tv_discount);
        final TextView countLayout = (TextView) goodsView.findViewById(R.id.tv_label_num);
        final TextView countView = (TextView) goodsView.findViewById(R.id.tv_num);
        final TextView validityView = (TextView) goodsView.findViewById(R.id.tv_time);
        ImageView goodsEditButton = (ImageView) goodsView.findViewById(R.id.iv_edit);
        final TextView totalView = (TextView) goodsView.findViewById(R.id.tv_total_price);
        RemoteImageView goodsIcon = (RemoteImageView) goodsView.findViewById(R.id.iv_goods_icon);
        goodsIcon.setDefaultImage(R.drawable.car_chart_default_image);
        goodsIcon.setVisibility(View.GONE);

        // Names carrying font markup are rendered through highlightRedText; if that returns null,
        // the name view keeps whatever text the layout gave it.
        if (!TextUtils.isEmpty(goods.name) && goods.name.contains("</font>")) {
            SpannableString highlightName = TextFormatUtils.highlightRedText(goods.name);
            if (highlightName != null) {
                nameView.setText(highlightName);
            }
        } else {
            nameView.setText(goods.name);
        }
        // 单价
        priceView.setText(goods.price);
        // 折扣
        if (goods.discount > 0) {
            discountView.setText(DecimalUtils.formatOneDecimal(goods.discount));
        } else {
            discountView.setText("");
        }
        // 如果是不限次数
        if (goods.isNumCountless) {
            countView.setText("不限次数");
            countLayout.setVisibility(View.GONE);
        } else {
            // 套餐数量显示为整数
            if ("package".equals(goods.itemType)) {
                countView.setText(String.valueOf((int) goods.num));
            } else {
                countView.setText(DecimalUtils.formatFloat(goods.num));
            }
            countLayout.setVisibility(View.VISIBLE);
        }
        // 应付金额
        totalView.setText(goods.total);
        // 有效期
        TimeSpan timeSpan = goods.timeSpan;
        // 如果设置了有效期
        if (timeSpan != null) {
            if (timeSpan.isValidForever) {
                validityView.setText("永久有效");
                validityView.setTextColor(Color.parseColor("#00CB66"));
            } else {
                validityView.setText(DateUtils.formatValidUntil(timeSpan.validTimeValue, timeSpan.timeUnit));
                validityView.setTextColor(activity.getResources().getColor(R.color.text_general_148));
            }
        } else {
            validityView.setText("");
        }

        removeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // View记录了Goods，
                // Map记录了Goods，同步Map，需要知道id
                removeGoodsItem(goods);

                updateTotals();
            }
        });

        goodsEditButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showGoodsDialog(id, discountView, countLayout, countView, totalView, validityView);
            }
        });

        // Callers put the item into goodsItems before building its row, so this recompute already
        // includes it even though the row is attached afterwards.
        updateTotals();
        goodsListLayout.addView(goodsView);
    }

    /**
     * Opens the edit dialog for the item stored under id. On confirm it rewrites the row's
     * discount, count, validity and total, and stores the returned object back under its id before
     * recomputing totals. Counts here use String.valueOf on the float, so 3 shows as "3.0", unlike
     * the row's first rendering.
     */
    private void showGoodsDialog(final String id, final TextView discountView, final TextView countLayout,
                                 final TextView countView, final TextView totalView, final TextView validityView) {
        ReceptionComsuptionItem item = goodsItems.get(id);
        goodsDialog = new ReceptionItemDialog(activity, new ReceptionItemDialog.OnConfirmListener() {
            @Override
            public void onConfirm(ReceptionComsuptionItem savedGoods) {
                discountView.setText(TextFormatUtils.floatToText(savedGoods.discount));
                if (savedGoods.isNumCountless) {
                    countView.setText("不限次数");
                    countLayout.setVisibility(View.GONE);
                } else {
                    countView.setText(String.valueOf(savedGoods.num));
                    countLayout.setVisibility(View.VISIBLE);
                }
                // 有效期
                TimeSpan timeSpan = savedGoods.timeSpan;
                // 如果设置了有效期
                if (timeSpan != null) {
                    // 如果永久有效
                    if (timeSpan.isValidForever) {
                        validityView.setText("永久有效");
                        validityView.setTextColor(Color.parseColor("#00CB66"));
                    } else {
                        String validTime = DateUtils.formatValidUntil(timeSpan.validTimeValue, timeSpan.timeUnit);
                        validityView.setText(validTime);
                        validityView.setTextColor(Color.parseColor("#999999"));
                    }
                } else {
                    validityView.setText("");
                }
                totalView.setText(savedGoods.total);
                // The edited object replaces the map entry, so updateTotals and checkout read the
                // dialog's values.
                goodsItems.put(savedGoods.id, savedGoods);
                updateTotals();
                goodsDialog.dismiss();
            }
        });
        goodsDialog.showItem(item);
        goodsDialog.show();
    }

    /**
     * Builds a gift row tagged with its item; it shows only name, count and validity because gifts
     * have no price. Delete and edit go through removeServiceItem and showItemDialog.
     */
    private void addServiceView(final ReceptionComsuptionItem item) {
        final String id = item.id;

        final View serviceView = LayoutInflater.from(activity).inflate(R.layout.shopping_service_item2, null);
        serviceView.setTag(item);
        TextView nameView = (TextView) serviceView.findViewById(R.id.tv_name);
        ImageView removeButton = (ImageView) serviceView.findViewById(R.id.btn_delete);
        final TextView countLayout = (TextView) serviceView.findViewById(R.id.tv_label_num);
        final TextView countView = (TextView) serviceView.findViewById(R.id.tv_num);
        final TextView validityView = (TextView) serviceView.findViewById(R.id.tv_time);
        ImageView itemEditButton = (ImageView) serviceView.findViewById(R.id.iv_edit);
        RemoteImageView icon = (RemoteImageView) serviceView.findViewById(R.id.iv_goods_icon);
        icon.setDefaultImage(R.drawable.car_chart_default_image);
        icon.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(item.name) && item.name.contains("</font>")) {
            SpannableString highlightName = TextFormatUtils.highlightRedText(item.name);
            if (highlightName != null) {
                nameView.setText(highlightName);
            }
        } else {
            nameView.setText(item.name);
        }
        // 如果是不限次数
        if (item.isNumCountless) {
            countView.setText("不限次数");
            countLayout.setVisibility(View.GONE);
        } else {
            countView.setText(DecimalUtils.formatFloat(item.num));
            countLayout.setVisibility(View.VISIBLE);
        }
        // 有效期
        TimeSpan timeSpan = item.timeSpan;
        // 如果设置了有效期
        if (timeSpan != null) {
            // 如果永久有效
            if (timeSpan.isValidForever) {
                validityView.setText("永久有效");
                validityView.setTextColor(Color.parseColor("#00CB66"));
            } else {
                String validTime = DateUtils.formatValidUntil(timeSpan.validTimeValue, timeSpan.timeUnit);
                validityView.setText(validTime);
                validityView.setTextColor(activity.getResources().getColor(R.color.text_general_148));
            }
        } else {
            validityView.setText("");
        }

        // Gift removal needs no total update since serviceItems never feed updateTotals.
        removeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                removeServiceItem(item);
            }
        });

        // The item is read back from serviceItems by id when the dialog opens, so earlier edits to
        // it are shown.
        itemEditButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showItemDialog(item.id, countLayout, countView, validityView);
            }
        });
        serviceListLayout.addView(serviceView);
    }

    /**
     * Shows each section and its list only while the list has at least one row; the counts come
     * from the rows, not the maps.
     */
    private void updateSectionVisibility() {
        // 购物项目
        if (goodsListLayout.getChildCount() > 0) {
            goodsSection.setVisibility(View.VISIBLE);
            goodsListLayout.setVisibility(View.VISIBLE);
        } else {
            goodsSection.setVisibility(View.GONE);
            goodsListLayout.setVisibility(View.GONE);
        }

        // 赠送项目
        if (serviceListLayout.getChildCount() > 0) {
            serviceSection.setVisibility(View.VISIBLE);
            serviceListLayout.setVisibility(View.VISIBLE);
        } else {
            serviceSection.setVisibility(View.GONE);
            serviceListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Edits a gift item in place: the dialog is seeded with its name, count, unlimited flag and
     * time span, and on confirm the same object gets the new values. The row's tag is that object
     * too, so row, tag and map stay consistent. Cancel changes nothing.
     */
    private void showItemDialog(final String id, final TextView countLayout, final TextView countView, final
    TextView validityView) {
        final ReceptionComsuptionItem item = serviceItems.get(id);
        itemDialog = new ValidityItemDialog(activity, new ValidityItemDialog.ItemDialogListener() {

            @Override
            public void onCancelClick() {
                itemDialog.dismiss();
            }

            @Override
            public void onConfirm(ValidityItemDialog.ItemResult result) {
                // An unlimited count hides the count label and shows the fixed unlimited text
                // instead of a number.
                if (result.countUnlimited) {
                    countView.setText("不限次数");
                    countLayout.setVisibility(View.GONE);
                } else {
                    String count = String.valueOf(result.count);
                    countView.setText(count);
                    countLayout.setVisibility(View.VISIBLE);

                }
                // 有效期
                TimeSpan timeSpan = result.timeSpan;
                // 如果设置了有效期
                if (timeSpan != null) {
                    // 如果永久有效
                    if (timeSpan.isValidForever) {
                        validityView.setText("永久有效");
                        validityView.setTextColor(Color.parseColor("#00CB66"));
                    } else {
                        String validTime = DateUtils.formatValidUntil(timeSpan.validTimeValue, timeSpan.timeUnit);
                        validityView.setText(validTime);
                        validityView.setTextColor(Color.parseColor("#888C90"));
                    }
                } else {
                    validityView.setText("");
                }

                // This is the same reference held by the map and the row tag, not a copy.
                ReceptionComsuptionItem savingItem = item;
                savingItem.num = result.count;
                savingItem.isNumCountless = result.countUnlimited;
                savingItem.timeSpan = result.timeSpan;

                serviceItems.put(savingItem.id, savingItem);
                itemDialog.dismiss();
            }
        });
        itemDialog.setNote(item.name);
        itemDialog.setCount(item.num);
        itemDialog.setCountUnlimited(item.isNumCountless);
        itemDialog.bindTimeSpan(item.timeSpan);
        itemDialog.show();
    }

    private TextWatcher firstChargeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // The watcher removes itself before setText, because setText would fire afterTextChanged
        // again and recurse. setText moves the cursor to the start, so the selection is pushed
        // back to the end before the watcher is re-added.
        @Override
        public void afterTextChanged(Editable s) {
            firstChargeEdit.removeTextChangedListener(firstChargeWatcher);
            // 更新应付金额
            String raw = firstChargeEdit.getText().toString();
            firstChargeEdit.setText(raw);
            updateTotals();
            firstChargeEdit.setSelection(firstChargeEdit.length());
            firstChargeEdit.addTextChangedListener(firstChargeWatcher);
        }
    };
    private TextWatcher firstGiftWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same detach, reset and re-attach sequence as the first charge watcher, but without
            // updateTotals, since the gift amount is not part of the amount due.
            firstGiftEdit.removeTextChangedListener(firstGiftWatcher);
            String raw = firstGiftEdit.getText().toString();
            firstGiftEdit.setText(raw);

            firstGiftEdit.setSelection(firstGiftEdit.length());
            firstGiftEdit.addTextChangedListener(firstGiftWatcher);
        }
    };

    /**
     * Sums every paid item total plus the first charge, starting from "0". The sum goes to
     * totalView and, after the discount when one is set, to paidView. E.g. items 48 and 398 plus a
     * first charge of 500 give 946.
     */
    private void updateTotals() {
        String result = "0";
        // 购物项目
        if (!goodsItems.isEmpty()) {
            for (Map.Entry<String, ReceptionComsuptionItem> entry : goodsItems.entrySet()) {
                String total = entry.getValue().total;
                result = DecimalUtils.add2(result, total);
            }
        }
        // 消费金额，
        String moneyAmountStr = firstChargeEdit.getText().toString();
        if (!TextUtils.isEmpty(moneyAmountStr)) {
            result = DecimalUtils.add2(result, moneyAmountStr);
        }
        totalView.setText(String.valueOf(result));
        // With a discount the undiscounted sum stays visible and struck through above the
        // discounted amount; without one it is hidden and paidView shows the plain sum.
        if (discount > 0f) {
            // 有折扣，调整应付金额
            result = DecimalUtils.calculateAmount(result, String.valueOf(discount), "");
            strikeThroughTotal();
            totalView.setVisibility(View.VISIBLE);
            discountLabel.setVisibility(View.VISIBLE);
        } else {
            totalView.setVisibility(View.GONE);
            discountLabel.setVisibility(View.GONE);
        }
        paidView.setText(result);
    }

    private PaymentDialog.OnPaymentListener discountListener = new PaymentDialog.OnPaymentListener() {
        @Override
        public void onConfirm(float discount, String payment) {
            GoodsPackageFragment.this.discount = discount;
            paidView.setText(payment);

            String total = totalView.getText().toString();
            String paid = paidView.getText().toString();
            // The struck-through total is shown when there is a discount or when the entered
            // payment differs from the total, so a manual adjustment is visible even with a
            // discount of 0.
            if (GoodsPackageFragment.this.discount > 0 || !total.equals(paid)) {
                strikeThroughTotal();
                totalView.setVisibility(View.VISIBLE);
                discountLabel.setVisibility(View.VISIBLE);
            } else {
                totalView.setVisibility(View.GONE);
                discountLabel.setVisibility(View.GONE);
            }
            paymentDialog.dismiss();
        }

        @Override
        public void onCancelClick() {
            paymentDialog.dismiss();
        }
    };

    private void showDiscountDialog() {
        // The dialog is seeded with the current discount and the displayed total and paid strings,
        // so it starts from what the screen shows.
        String total = totalView.getText().toString();
        String paid = paidView.getText().toString();
        paymentDialog = new PaymentDialog(activity, this.discountListener);
        paymentDialog.setDiscountChangeable(true);
        paymentDialog.fillData(discount, total, paid);
        paymentDialog.show();
    }

    /**
     * Registers the fragment as click handler for each tappable view and attaches both amount
     * watchers; onClick dispatches on view id.
     */
    private void setListener() {
        limitLayout.setOnClickListener(this);

        clientPhone.setOnClickListener(this);
        firstChargeEdit.addTextChangedListener(firstChargeWatcher);
        firstGiftEdit.addTextChangedListener(firstGiftWatcher);

        cardSortLayout.setOnClickListener(this);
        sellerLayout.setOnClickListener(this);

        addGoodsButton.setOnClickListener(this);
        addServiceButton.setOnClickListener(this);
        addPackageButton.setOnClickListener(this);
        discountButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
    }

    private void init() {
        // The client is read before the default seller; both only fill header views and fields,
        // and the client also starts the car query.
        readClientFromIntent();
        loadCurrentUser();
    }

    /**
     * 创建会员的参数对象
     *
     * @return 参数对象
     */
    public AddMemberDetail buildAddMemberDetail() {
        // Splits goodsItems by itemType into paid goods, paid services and packages, each copying
        // price, discount, count, unlimited flag and validity; an item of any other type is left
        // out.
        ArrayList<GoodsBillDetail> goodsDetails = new ArrayList<>();
        ArrayList<ServiceBillDetail> serviceDetails = new ArrayList<>();

        ArrayList<Package> packages = new ArrayList<>();

        if (!goodsItems.isEmpty()) {
            for (Map.Entry<String, ReceptionComsuptionItem> entry : goodsItems.entrySet()) {
                ReceptionComsuptionItem item = entry.getValue();
                if ("goods".equals(item.itemType)) {
                    GoodsBillDetail billDetail = new GoodsBillDetail();
                    billDetail.goodsId = item.realId;

                    billDetail.price = item.price;
                    billDetail.discount = item.discount;
                    billDetail.isNumCountless = item.isNumCountless;
                    billDetail.num = item.num;
                    billDetail.timeSpan = item.timeSpan;
                    goodsDetails.add(billDetail);
                } else if ("service".equals(item.itemType)) {
                    ServiceBillDetail billDetail = new ServiceBillDetail();
                    billDetail.serviceId = item.realId;
                    billDetail.price = item.price;
                    billDetail.discount = item.discount;

                    // 使用选择的有效期和数量和不限次数
                    billDetail.isNumCountless = item.isNumCountless;
                    billDetail.num = item.num;
                    billDetail.timeSpan = item.timeSpan;
                    serviceDetails.add(billDetail);
                } else if ("package".equals(item.itemType)) {
                    Package pkg = new Package();
                    pkg.packageId = item.realId;
                    pkg.num = item.num;
                    pkg.price = item.price;
                    pkg.discount = item.discount;
                    // A package's total is the undiscounted count times price, while paid is the
                    // stored item total, e.g. count 2 at "199" gives total 398 and paid 398, since
                    // packages carry no discount.
                    pkg.total = DecimalUtils.multiply2(String.valueOf(pkg.num), item.price);
                    pkg.paid = item.total;
                    packages.add(pkg);
                }
            }
        }

        ArrayList<GoodsBillDetail> allGoods = new ArrayList<>();
        ArrayList<ServiceBillDetail> allServices = new ArrayList<>();

        // Gift lists come from serviceItems and carry only id, count, unlimited flag and validity,
        // with no price or discount.
        if (!serviceItems.isEmpty()) {
            for (Map.Entry<String, ReceptionComsuptionItem> entry : serviceItems.entrySet()) {
                ReceptionComsuptionItem item = entry.getValue();
                if ("goods".equals(item.itemType)) {

                    GoodsBillDetail billDetail = new GoodsBillDetail();
                    billDetail.goodsId = item.realId;
                    billDetail.isNumCountless = item.isNumCountless;
                    billDetail.num = item.num;
                    billDetail.timeSpan = item.timeSpan;
                    allGoods.add(billDetail);

                } else if ("service".equals(item.itemType)) {

                    ServiceBillDetail billDetail = new ServiceBillDetail();
                    billDetail.serviceId = item.realId;
                    billDetail.isNumCountless = item.isNumCountless;
                    billDetail.num = item.num;
                    billDetail.timeSpan = item.timeSpan;
                    allServices.add(billDetail);
                }
            }
        }

        AddMemberDetail addMemberDetail = new AddMemberDetail();
        if (cardSort != null) {
            addMemberDetail.cardSortId = cardSort.cardSortId;
        }
        if (client != null) {
            addMemberDetail.cardHolder = client;
        }
        // Setting a seller also sets the commission flag, so both are sent together or neither is.
        if (seller != null) {
            addMemberDetail.sellerId = seller.userId;
            addMemberDetail.useSellerIdForCommission = true;
        }
        // Amounts are trimmed, and empty ones leave the detail's fields unset rather than sending
        // blank strings.
        String firstCharge = firstChargeEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(firstCharge)) {
            addMemberDetail.firstCharge = firstCharge;
        }
        String firstGift = firstGiftEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(firstGift)) {
            addMemberDetail.firstGift = firstGift;
        }
        addMemberDetail.discount = discount;
        // Both amounts are read from the screen, so they match the last updateTotals run or
        // discount dialog confirm.
        addMemberDetail.totalAmount = totalView.getText().toString();
        addMemberDetail.paid = paidView.getText().toString();
        addMemberDetail.countGoodsList = goodsDetails;
        addMemberDetail.countServiceList = serviceDetails;
        addMemberDetail.packages = packages;
        // 赠送项目
        addMemberDetail.giftGoodsListWithFreeItems = allGoods;
        addMemberDetail.giftServiceListWithFreeItems = allServices;
        // 可用车辆
        if (carLimitEnabled) {
            if (selectedCars.size() < 1) {
                ToastUtils.showSampleToast(activity, "请至少选择一辆车");
                return null;
            }
            ArrayList<String> carIds = new ArrayList<>();
            for (CarInfo car : selectedCars.values()) {
                carIds.add(car.carId);
            }
            addMemberDetail.availableCars = carIds;
        } else {
            // Null means no car limit for the new card.
            addMemberDetail.availableCars = null;
        }
        return addMemberDetail;
    }
}
