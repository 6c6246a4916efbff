/*
 * Builds a member-card recharge order from a typed charge amount, an optional gift amount, and
 * paid and gift goods, services and packages, then hands it to a payment screen. Paid and gift
 * lines live in two maps keyed by a type prefix plus the source id. Each line also has a row view
 * tagged with its item, so the maps and the row lists must be changed together. Adding, editing or
 * deleting a paid line, or typing a charge, reruns refreshTotals, which rebuilds the original and
 * payable totals from the map. On submit, buildRechargeDetail turns both maps and the displayed
 * totals into one RenewOrRechargeMemberDetail.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import permission.UserSession;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.HtmlTextUtils;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.Package;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.dictionaries.MemberPayType;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;
import com.jalvonex.supercarstore.view.dialog.ReceptionItemDialog;
import com.jalvonex.supercarstore.view.dialog.ValidityItemDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 充值
 */
public class MemberRechargeFragment extends BaseProgressFragment implements OnClickListener {
    private static final String TAG = MemberRechargeFragment.class.getSimpleName();

    private Activity activity;
    private TextView balanceText;
    private TextView cardCodeText;
    private TextView cardNameText;
    private LinearLayout sellerLayout;
    private TextView sellerNameText;
    private PriceEditText chargeInput;
    private PriceEditText giftInput;

    private LinearLayout goodsLayout;
    private LinearLayout paidHeaderLayout;
    private LinearLayout giftHeaderLayout;
    private LinearLayout paidFooterLayout;
    private LinearLayout giftFooterLayout;
    private LinearLayout paidItemsLayout;
    private LinearLayout giftItemsLayout;
    private Button addGoodsButton;
    private Button addServiceButton;
    private Button addPackageButton;

    private TextView originalTotalText;
    private TextView paidText;
    private TextView discountLabel;
    private ImageView discountButton;
    private Button submitButton;

    /**
     * Card being recharged, read from the host activity's intent in init; it stays null when the
     * extra is absent, and refreshMemberInfo and buildTitle then skip its fields.
     */
    private MemberDetail member;
    /**
     * Employee sent as sellerId; it starts as the logged-in user and is replaced by setSeller.
     */
    private Employee seller;

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_recharge;
    }

    /**
     * Binds views, then wires listeners, applies permissions and loads data, in that order.
     * activity is assigned first because applyPermissions reads resources through it and init
     * reads its intent. The discount edit icon is looked up by R.id.editButton, the same id the
     * row edit icons use.
     */
    @Override
    protected void initView(View view) {
        activity = this.getActivity();
        balanceText = (TextView) view.findViewById(R.id.balanceText);
        cardCodeText = (TextView) view.findViewById(R.id.cardCodeText);
        cardNameText = (TextView) view.findViewById(R.id.cardNameText);
        sellerLayout = (LinearLayout) view.findViewById(R.id.sellerLayout);
        sellerNameText = (TextView) view.findViewById(R.id.sellerNameText);
        chargeInput = (PriceEditText) view.findViewById(R.id.chargeInput);
        giftInput = (PriceEditText) view.findViewById(R.id.giftInput);

        goodsLayout = (LinearLayout) view.findViewById(R.id.goodsLayout);
        paidHeaderLayout = (LinearLayout) view.findViewById(R.id.paidHeaderLayout);
        paidItemsLayout = (LinearLayout) view.findViewById(R.id.paidItemsLayout);
        paidFooterLayout = (LinearLayout) view.findViewById(R.id.paidFooterLayout);
        giftHeaderLayout = (LinearLayout) view.findViewById(R.id.giftHeaderLayout);
        giftItemsLayout = (LinearLayout) view.findViewById(R.id.giftItemsLayout);
        giftFooterLayout = (LinearLayout) view.findViewById(R.id.giftFooterLayout);
        addGoodsButton = (Button) view.findViewById(R.id.addGoodsButton);
        addServiceButton = (Button) view.findViewById(R.id.addServiceButton);
        addPackageButton = (Button) view.findViewById(R.id.addPackageButton);

        originalTotalText = (TextView) view.findViewById(R.id.originalTotalText);
        discountLabel = (TextView) view.findViewById(R.id.discountLabel);
        paidText = (TextView) view.findViewById(R.id.paidText);
        discountButton = (ImageView) view.findViewById(R.id.editButton);
        submitButton = (Button) view.findViewById(R.id.submitButton);

        setListener();
        applyPermissions();
        init();
    }

    /**
     * Each permission code missing from the session ACL set turns off one control: "323" hides the
     * goods section, "324" greys out and disables the add-package button, and "325" hides the
     * discount edit icon.
     */
    private void applyPermissions() {
        Set<String> permissions = UserSession.getAclSet();
        if (!permissions.contains("323")) {
            goodsLayout.setVisibility(View.GONE);
        }
        if (!permissions.contains("324")) {
            addPackageButton.setBackgroundResource(R.drawable.shape_btn_unuseable);
            addPackageButton.setTextColor(activity.getResources().getColor(R.color.c_9));
            addPackageButton.setEnabled(false);
        }
        if (!permissions.contains("325")) {
            discountButton.setVisibility(View.GONE);
        }
    }

    // 当前开单人
    private void loadCurrentEmployee() {
        // 加载当前登录者做为默认的开单人，如果要修改开单人，则由开单人选择控件返回选择的开单人
        UserInfo info = UserSession.getUserInfo();
        // Copies the session user into a fresh Employee as the default seller; with no user info
        // the seller stays null and no sellerId is sent on submit.
        if (info != null) {
            seller = new Employee();
            seller.userId = info.userId;
            seller.realName = info.realName;
            seller.nickName = info.nickName;
            seller.phone = info.phone;
            seller.headicon = info.headicon;
            sellerNameText.setText(info.realName);
        }
    }

    /**
     * Inflates one paid row, fills it from the item and appends it to paidItemsLayout. Callers put
     * the item into paidItems before calling, so the refreshTotals call here already counts it
     * even though the row is added afterwards.
     */
    private void addPaidItemView(final ReceptionComsuptionItem item) {
        String itemId = item.id;
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.listview_item_reception_consumption, null);
        // The tag is how removePaidItem finds this row again later.
        itemView.setTag(item);

        TextView nameText = (TextView) itemView.findViewById(R.id.goodsNameText);
        ImageView deleteButton = (ImageView) itemView.findViewById(R.id.deleteButton);
        TextView priceText = (TextView) itemView.findViewById(R.id.priceText);
        final TextView discountText = (TextView) itemView.findViewById(R.id.discountText);
        final TextView countText = (TextView) itemView.findViewById(R.id.countText);
        final TextView countMeterLabelText = (TextView) itemView.findViewById(R.id.countMeterLabelText);
        final TextView validText = (TextView) itemView.findViewById(R.id.validText);
        ImageView editButton = (ImageView) itemView.findViewById(R.id.editButton);
        final TextView totalText = (TextView) itemView.findViewById(R.id.totalText);
        RemoteImageView image = (RemoteImageView) itemView.findViewById(R.id.goodsImage);
        image.showResource(R.drawable.default_image);
        image.setVisibility(View.GONE);

        // Names carrying font markup are shown as highlighted spans; if highlightRedText returns
        // null, the name view is left unset.
        if (!TextUtils.isEmpty(item.name) && item.name.contains("</font>")) {
            SpannableString words = HtmlTextUtils.highlightRedText(item.name);
            if (words != null) {
                nameText.setText(words);
            }
        } else {
            nameText.setText(item.name);
        }

        priceText.setText(item.price);
        // Zero or negative discount means no discount, so the cell is blanked rather than showing
        // 0.
        if (item.discount > 0) {
            discountText.setText(DecimalUtils.formatOneDecimal(item.discount));
        } else {
            discountText.setText("");
        }
        String countText_ = "";
        if (item.isNumCountless) {
            countText.setText("不限次数");
            countMeterLabelText.setVisibility(View.GONE);
        } else {
            // Package counts are whole numbers, so the float is truncated for display, for example
            // 2.0 shows as "2". Goods and services go through formatFloat instead.
            if ("package".equals(item.itemType)) {
                countText_ = ((int) item.num) + "";
            } else {
                countText_ = DecimalUtils.formatFloat(item.num);
            }
            countText.setText(countText_);
            countMeterLabelText.setVisibility(View.VISIBLE);
        }
        totalText.setText(item.total);

        // A null timeSpan leaves the validity text empty; otherwise it shows "valid forever" or a
        // formatted expiry built from the value and unit.
        TimeSpan timeSpan = item.timeSpan;
        String validDateStr = "";
        if (null != timeSpan) {
            if (timeSpan.isValidForever) {
                validDateStr = "永久有效";
                validText.setTextColor(Color.parseColor("#00CB66"));
            } else {
                validDateStr = DateUtils.formatValidUntil(timeSpan.validTimeValue, timeSpan.timeUnit);
                validText.setTextColor(Color.parseColor("#888C90"));
            }
        }
        validText.setText(validDateStr);
        // Deleting drops the line from both the map and the layout, then recomputes the totals so
        // the payable amount no longer includes it.
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removePaidItem(item);
                refreshTotals();
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaidItemDialog(item.id, discountText, countMeterLabelText, countText, totalText, validText);
            }
        });
        // Totals are read from paidItems, not from the rows, so running this before addView is
        // enough.
        refreshTotals();
        paidItemsLayout.addView(itemView);
    }

    /**
     * Opens the line editor for the paid item with this id and, on confirm, writes the edited
     * values into the row's TextViews captured here. The map entry is then replaced by the
     * returned item, and the totals are recomputed.
     */
    private void showPaidItemDialog(final String itemId, final TextView discountText, final TextView countMeterLabelText, final TextView countText, final TextView totalText, final TextView validText) {
        ReceptionComsuptionItem tmp;
        tmp = this.paidItems.get(itemId);
        // Kept in a field so the confirm callback can dismiss it; a new dialog is built on every
        // edit.
        itemDialog = new ReceptionItemDialog(activity, new ReceptionItemDialog.OnConfirmListener() {
            @Override
            public void onConfirm(ReceptionComsuptionItem tmp) {
                discountText.setText(HtmlTextUtils.floatToText(tmp.discount));
                if (tmp.isNumCountless) {
                    countText.setText("不限次数");
                    countMeterLabelText.setVisibility(View.GONE);
                } else {
                    countText.setText(tmp.num + "");
                    countMeterLabelText.setVisibility(View.VISIBLE);
                }
                String validDateStr = "";
                TimeSpan timeSpan = tmp.timeSpan;
                if (null != timeSpan) {
                    if (timeSpan.isValidForever) {
                        validDateStr = "永久有效";
                        validText.setTextColor(Color.parseColor("#00CB66"));
                    } else {
                        validDateStr = DateUtils.formatValidUntil(timeSpan.validTimeValue, timeSpan.timeUnit);
                        validText.setTextColor(Color.parseColor("#888C90"));
                    }
                    validText.setText(validDateStr);
                } else {
                    validText.setText(validDateStr);
                }
                totalText.setText(tmp.total);
                // The row's tag still points at the old object, but removePaidItem matches on id,
                // so this replaced entry is still found on delete.
                paidItems.put(tmp.id, tmp);
                refreshTotals();
                itemDialog.dismiss();
            }
        });
        itemDialog.showItem(tmp);
        itemDialog.show();
    }

    /**
     * Scans the rows for the first one whose tagged item has the same id, removes its map entry
     * and its view, and stops. Afterwards it hides the paid section if it became empty. It does
     * not recompute totals; callers that need fresh totals call refreshTotals themselves.
     */
    private void removePaidItem(ReceptionComsuptionItem item) {
        Object tag;
        ReceptionComsuptionItem tmp;
        for (int i = 0; i < paidItemsLayout.getChildCount(); i++) {
            tag = paidItemsLayout.getChildAt(i).getTag();
            if (tag instanceof ReceptionComsuptionItem) {
                tmp = (ReceptionComsuptionItem) tag;
                // Comparing ids rather than references keeps this working after an edit has put a
                // new object into the map.
                if (tmp.id.equals(item.id)) {
                    this.paidItems.remove(item.id);
                    paidItemsLayout.removeViewAt(i);
                    break;
                }
            }
        }
        refreshItemLayouts();
    }

    /**
     * Edits the count, unlimited flag and validity of a gift line. The item fetched from giftItems
     * is the same object tagged on the row, so it is updated in place and then re-put under its
     * id. Gift lines carry no price, so totals are not touched.
     */
    private void showGiftItemDialog(final String itemId, final TextView countMeterLabelText, final TextView countText, final TextView validText) {
        ReceptionComsuptionItem tmp;
        tmp = this.giftItems.get(itemId);
        itemEditDialog = new ValidityItemDialog(activity, new ValidityItemDialog.ItemDialogListener() {
            @Override
            public void onConfirm(ValidityItemDialog.ItemResult result) {
                if (result.countUnlimited) {
                    countText.setText("不限次数");
                    countMeterLabelText.setVisibility(View.GONE);
                } else {
                    countText.setText(result.count + "");
                    countMeterLabelText.setVisibility(View.VISIBLE);
                }

                String validDateStr = "";
                TimeSpan timeSpan = result.timeSpan;
                if (null != timeSpan) {
                    if (timeSpan.isValidForever) {
                        validDateStr = "永久有效";
                        validText.setTextColor(Color.parseColor("#00CB66"));
                    } else {
                        validDateStr = DateUtils.formatValidUntil(timeSpan.validTimeValue, timeSpan.timeUnit);
                        validText.setTextColor(Color.parseColor("#888C90"));
                    }
                    validText.setText(validDateStr);
                } else {
                    validText.setText(validDateStr);
                }

                // Written after the row's texts so that the model matches what is now shown.
                tmp.num = result.count;
                tmp.isNumCountless = result.countUnlimited;
                tmp.timeSpan = result.timeSpan;
                giftItems.put(tmp.id, tmp);
                itemEditDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                itemEditDialog.dismiss();
            }
        });
        itemEditDialog.setNote(tmp.name);
        itemEditDialog.setCount(tmp.num);
        itemEditDialog.setCountUnlimited(tmp.isNumCountless);
        itemEditDialog.bindTimeSpan(tmp.timeSpan);
        itemEditDialog.show();
    }

    /**
     * Builds a gift row like addPaidItemView but without price, discount or total, and appends it
     * to giftItemsLayout.
     */
    private void addGiftItemView(final ReceptionComsuptionItem item) {
        String itemId = item.id;
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.listview_item_reception_gift, null);
        itemView.setTag(item);

        TextView nameText = (TextView) itemView.findViewById(R.id.goodsNameText);
        ImageView deleteButton = (ImageView) itemView.findViewById(R.id.deleteButton);
        final TextView countMeterLabelText = (TextView) itemView.findViewById(R.id.countMeterLabelText);
        final TextView countText = (TextView) itemView.findViewById(R.id.countText);
        final TextView validText = (TextView) itemView.findViewById(R.id.validText);
        ImageView editButton = (ImageView) itemView.findViewById(R.id.editButton);

        RemoteImageView image = (RemoteImageView) itemView.findViewById(R.id.goodsImage);
        image.showResource(R.drawable.default_image);
        image.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.name) && item.name.contains("</font>")) {
            SpannableString words = HtmlTextUtils.highlightRedText(item.name);
            if (words != null) {
                nameText.setText(words);
            }
        } else {
            nameText.setText(item.name);
        }
        if (item.isNumCountless) {
            countText.setText("不限次数");
            countMeterLabelText.setVisibility(View.GONE);
        } else {
            countText.setText(DecimalUtils.formatFloat(item.num));
            countMeterLabelText.setVisibility(View.VISIBLE);
        }

        TimeSpan timeSpan = item.timeSpan;
        String validDateStr = "";
        if (null != timeSpan) {
            if (timeSpan.isValidForever) {
                validDateStr = "永久有效";
                validText.setTextColor(Color.parseColor("#00CB66"));
            } else {
                validDateStr = DateUtils.formatValidUntil(timeSpan.validTimeValue, timeSpan.timeUnit);
                validText.setTextColor(Color.parseColor("#888C90"));
            }
            validText.setText(validDateStr);
        } else {
            validText.setText(validDateStr);
        }
        // Gift lines never enter the totals, so deleting one needs no refreshTotals.
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeGiftItem(item);
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftItemDialog(item.id, countMeterLabelText, countText, validText);
            }
        });
        giftItemsLayout.addView(itemView);
    }

    /**
     * Works like removePaidItem against giftItems and giftItemsLayout.
     */
    private void removeGiftItem(ReceptionComsuptionItem item) {
        Object tag;
        ReceptionComsuptionItem tmp;
        for (int i = 0; i < giftItemsLayout.getChildCount(); i++) {
            tag = giftItemsLayout.getChildAt(i).getTag();
            if (tag instanceof ReceptionComsuptionItem) {
                tmp = (ReceptionComsuptionItem) tag;
                if (tmp.id.equals(item.id)) {
                    this.giftItems.remove(item.id);
                    giftItemsLayout.removeViewAt(i);
                    break;
                }
            }
        }
        refreshItemLayouts();
    }

    /**
     * Shows the header, row list and footer of each section only while its row list has at least
     * one child, so an empty section collapses fully.
     */
    private void refreshItemLayouts() {
        if (paidItemsLayout.getChildCount() > 0) {
            paidHeaderLayout.setVisibility(View.VISIBLE);
            paidItemsLayout.setVisibility(View.VISIBLE);
            paidFooterLayout.setVisibility(View.VISIBLE);
        } else {
            paidHeaderLayout.setVisibility(View.GONE);
            paidItemsLayout.setVisibility(View.GONE);
            paidFooterLayout.setVisibility(View.GONE);
        }

        if (giftItemsLayout.getChildCount() > 0) {
            giftHeaderLayout.setVisibility(View.VISIBLE);
            giftItemsLayout.setVisibility(View.VISIBLE);
            giftFooterLayout.setVisibility(View.VISIBLE);
        } else {
            giftHeaderLayout.setVisibility(View.GONE);
            giftItemsLayout.setVisibility(View.GONE);
            giftFooterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * ORs in the strike-through flag so the other paint flags stay set; calling it again changes
     * nothing.
     */
    private void applyStrikeStyle() {
        originalTotalText.getPaint().setAntiAlias(true);
        originalTotalText.getPaint().setFlags(originalTotalText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Discount applied to the whole order; 0 or below means none. It is set only from the discount
     * dialog and passed to calculateAmount in refreshTotals.
     */
    private float discount;
    /**
     * Paid lines keyed by "goods", "service" or "package" plus the source id; the prefix keeps
     * equal ids of different kinds apart.
     */
    private HashMap<String, ReceptionComsuptionItem> paidItems = new HashMap<String, ReceptionComsuptionItem>();
    /**
     * Gift lines keyed the same way; only goods and services are ever added here.
     */
    private HashMap<String, ReceptionComsuptionItem> giftItems = new HashMap<String, ReceptionComsuptionItem>();
    private ReceptionItemDialog itemDialog;
    private ValidityItemDialog itemEditDialog;
    private PaymentDialog discountDialog;

    /**
     * Original total is the sum of every paid line's total plus the typed charge, starting from
     * "0" when both are empty. For example, lines of "48" and "100" plus a charge of "500" give
     * "648". The payable amount is that figure put through calculateAmount with the order
     * discount, or the figure itself when there is no discount. This rewrites paidText, so a paid
     * value typed in the discount dialog is replaced the next time this runs.
     */
    private void refreshTotals() {
        String originalTotal = "0";
        if (!paidItems.isEmpty()) {
            Iterator<Entry<String, ReceptionComsuptionItem>> itor = paidItems.entrySet().iterator();
            while (itor.hasNext()) {
                originalTotal = DecimalUtils.add2(originalTotal, itor.next().getValue().total);
            }
        }
        // The gift amount is not read here; it is only sent as firstGift on submit.
        String chargeText = chargeInput.getText().toString();
        if (!TextUtils.isEmpty(chargeText)) {
            originalTotal = DecimalUtils.add2(originalTotal, chargeText);
        }
        originalTotalText.setText(String.valueOf(originalTotal));
        String total = originalTotal;
        // The struck-through original total and the discount label appear only when a discount is
        // set.
        if (discount > 0) {
            total = DecimalUtils.calculateAmount(originalTotal, String.valueOf(discount), "");
            applyStrikeStyle();
            originalTotalText.setVisibility(View.VISIBLE);
            discountLabel.setVisibility(View.VISIBLE);
        } else {
            originalTotalText.setVisibility(View.GONE);
            discountLabel.setVisibility(View.GONE);
        }

        paidText.setText(total);
    }

    /**
     * After each edit to the charge field, rewrites its text and recomputes the totals so the
     * payable amount follows what is typed.
     */
    private TextWatcher chargeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detached first because setText would fire afterTextChanged again and recurse without
            // end; it is re-attached at the end.
            chargeInput.removeTextChangedListener(chargeWatcher);
            String str = chargeInput.getText().toString();
            chargeInput.setText(str);
            refreshTotals();
            // setText moves the cursor back to the start, so it is pushed to the end to keep
            // typing natural.
            chargeInput.setSelection(chargeInput.length());
            chargeInput.addTextChangedListener(chargeWatcher);
        }
    };

    /**
     * Same rewrite-and-reattach cycle as chargeWatcher, without a totals refresh.
     */
    private TextWatcher giftWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            giftInput.removeTextChangedListener(giftWatcher);
            String str = giftInput.getText().toString();
            giftInput.setText(str);
            giftInput.setSelection(giftInput.length());
            giftInput.addTextChangedListener(giftWatcher);
        }
    };

    /**
     * The fragment handles all button clicks in onClick; the two amount fields get their own
     * watchers.
     */
    private void setListener() {
        addGoodsButton.setOnClickListener(this);
        addServiceButton.setOnClickListener(this);
        addPackageButton.setOnClickListener(this);
        discountButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        sellerLayout.setOnClickListener(this);

        chargeInput.addTextChangedListener(chargeWatcher);
        giftInput.addTextChangedListener(giftWatcher);
    }

    /**
     * Loads the card from the "MemberDetail" intent extra, sets the default seller, then fills the
     * card header.
     */
    private void init() {
        member = (MemberDetail) activity.getIntent().getSerializableExtra("MemberDetail");
        loadCurrentEmployee();
        refreshMemberInfo();
    }

    /**
     * The balance is formatted with the device locale's currency format; the card code and name
     * get fixed label prefixes.
     */
    private void refreshMemberInfo() {
        if (member != null) {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            balanceText.setText(format.format(member.balance));
            cardCodeText.setText("卡号：" + member.cardCode);
            cardNameText.setText("名称：" + member.cardName);
        }
    }

    /**
     * Dispatches by view id. The seller, goods, service and package entries each open another
     * screen with their own request code. The row edit icons share R.id.editButton but have their
     * own listeners, so only the discount icon reaches the editButton case here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sellerLayout:
                ActivityNavigator.openSelectUserList(activity, seller, 5);
                break;
            case R.id.addGoodsButton:
                ActivityNavigator.openPackageList(activity, 6);
                break;
            case R.id.addServiceButton:
                ActivityNavigator.openMemberAddGoodsOrService(activity, 7);
                break;
            case R.id.addPackageButton:
                ActivityNavigator.openMemberAddGoodsOrService(activity, 8);
                break;
            case R.id.editButton:
                showDiscountDialog();
                break;
            case R.id.submitButton:
                // Passes the built detail, a title, the displayed payable text and the recharge
                // pay type to the payment screen.
                ActivityNavigator.openMemberPay(activity, buildRechargeDetail(), buildTitle(), paidText.getText().toString(), MemberPayType.RECHARGE.getValue(), null);
                break;
            default:
                break;
        }
    }

    /**
     * Joins the client name and card name when a card is loaded, each followed by a space, and
     * always ends with the recharge label.
     */
    private String buildTitle() {
        StringBuilder sb = new StringBuilder();
        if (member != null) {
            sb.append(member.clientName + " ");
            sb.append(member.cardName + " ");
        }
        sb.append("充值");
        return sb.toString();
    }

    /**
     * Opens the order discount dialog with the current discount, the displayed original total and
     * the payable amount. On confirm, it stores the new discount and shows the paid value that the
     * dialog returned. It does not call refreshTotals, so the dialog's paid value stands until the
     * next recompute.
     */
    private void showDiscountDialog() {
        final String orig = originalTotalText.getText().toString();
        String amount = paidText.getText().toString();
        discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirm(float discount, String paidValue) {
                // Qualified with the class name because the callback parameter has the same name
                // as the field.
                MemberRechargeFragment.this.discount = discount;
                paidText.setText(paidValue);
                String origTotal = originalTotalText.getText().toString();
                String total = paidText.getText().toString();
                // The original total stays visible when a discount is set or when the typed paid
                // value differs from it, so a manual price change also shows as a strike-through.
                if((discount>0) || !origTotal.equals(total)){
                    applyStrikeStyle();
                    originalTotalText.setVisibility(View.VISIBLE);
                    discountLabel.setVisibility(View.VISIBLE);
                }else{
                    originalTotalText.setVisibility(View.GONE);
                    discountLabel.setVisibility(View.GONE);
                }
                discountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }
        });
        discountDialog.setDiscountChangeable(true);
        discountDialog.fillData(this.discount, orig, amount);
        discountDialog.show();
    }

    /**
     * Merges a picked goods entry into the gift or paid list. If the same goods id is already
     * listed, its count is added to the existing line; the other fields are taken from the new
     * entry and the row is rebuilt. Otherwise a new line is created. Section visibility is
     * refreshed at the end in every case.
     */
    public void addGoods(GoodsBillDetail billDetail, boolean isGift) {
        //如果是赠送的项目
        if (isGift) {
            // The same key is used in both branches, so the same goods can appear once as paid and
            // once as gift.
            String itemId = "goods" + billDetail.goodsId;
            //如果赠送列表中已有此项目 则更新该项目并刷新列表
            if (giftItems.containsKey(itemId)) {
                ReceptionComsuptionItem item = giftItems.get(itemId);
                // The old row is removed and a new one appended, so a merged line moves to the
                // bottom of the list. Removal also drops the map entry, so the put below is
                // required.
                removeGiftItem(item);
                item.num += billDetail.num;
                item.isNumCountless = billDetail.isNumCountless;
                item.timeSpan = billDetail.timeSpan;
                giftItems.put(itemId, item);
                addGiftItemView(item);
            } else {//如果没有就新增并刷新
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "goods";
                item.id = itemId;
                item.realId = billDetail.goodsId;
                item.name = billDetail.goodsName;
                item.thumbnail = billDetail.thumbnail;
                item.num = billDetail.num;
                item.isNumCountless = billDetail.isNumCountless;
                item.timeSpan = billDetail.timeSpan;
                giftItems.put(itemId, item);
                addGiftItemView(item);
            }
        } else {//如果不是赠送项目的话
            String itemId = "goods" + billDetail.goodsId;
            //如果已有此项目 则更新此项目
            if (paidItems.containsKey(itemId)) {
                ReceptionComsuptionItem item = paidItems.get(itemId);
                removePaidItem(item);
                item.num += billDetail.num;
                item.price = billDetail.price;
                item.discount = billDetail.discount;
                // For a merged paid line the total is recomputed from the latest price and the
                // summed count, with the discount on a ten-point scale. For example, price "20",
                // count 3 and discount 8 give fullPrice = multiply2("20","3") and total =
                // multiply2(fullPrice, "0.8").
                String fullPrice = DecimalUtils.multiply2(item.price, String.valueOf(item.num));
                if (item.discount > 0) {
                    item.total = DecimalUtils.multiply2(fullPrice, String.valueOf(item.discount / 10));
                } else {
                    item.total = fullPrice;
                }
                item.isNumCountless = billDetail.isNumCountless;
                item.timeSpan = billDetail.timeSpan;
                paidItems.put(itemId, item);
                addPaidItemView(item);
                refreshTotals();
            } else {//如果没有 则新建一个项目
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "goods";
                item.id = itemId;
                item.realId = billDetail.goodsId;
                item.name = billDetail.goodsName;
                item.price = billDetail.price;
                item.thumbnail = billDetail.thumbnail;
                item.num = billDetail.num;
                item.discount = billDetail.discount;
                // A total supplied by the picker is used as given; only when it is empty is it
                // computed from price, count and discount as in the merge branch.
                if (TextUtils.isEmpty(billDetail.total)) {
                    String fullPrice = DecimalUtils.multiply2(billDetail.price, String.valueOf(billDetail.num));
                    if (item.discount > 0) {
                        item.total = DecimalUtils.multiply2(fullPrice, String.valueOf(item.discount / 10));
                    } else {
                        item.total = fullPrice;
                    }
                } else {
                    item.total = billDetail.total;
                }

                item.isNumCountless = billDetail.isNumCountless;
                item.timeSpan = billDetail.timeSpan;
                paidItems.put(itemId, item);
                addPaidItemView(item);
                refreshTotals();
            }
        }
        refreshItemLayouts();
    }

    /**
     * Same merge-or-create logic as addGoods, keyed by "service" plus the service id and reading
     * the service's name field.
     */
    public void addService(ServiceBillDetail billDetail, boolean isGift) {
        if (isGift) {
            String itemId = "service" + billDetail.serviceId;
            if (giftItems.containsKey(itemId)) {
                ReceptionComsuptionItem item = giftItems.get(itemId);
                removeGiftItem(item);
                item.num += billDetail.num;
                item.isNumCountless = billDetail.isNumCountless;
                item.timeSpan = billDetail.timeSpan;
                giftItems.put(itemId, item);
                addGiftItemView(item);
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "service";
                item.id = itemId;
                item.realId = billDetail.serviceId;
                item.name = billDetail.name;
                item.thumbnail = billDetail.thumbnail;
                item.num = billDetail.num;
                item.isNumCountless = billDetail.isNumCountless;
                item.timeSpan = billDetail.timeSpan;
                giftItems.put(itemId, item);
                addGiftItemView(item);
            }
        } else {
            String itemId = "service" + billDetail.serviceId;
            if (paidItems.containsKey(itemId)) {
                ReceptionComsuptionItem item = paidItems.get(itemId);
                removePaidItem(item);
                item.num += billDetail.num;
                item.price = billDetail.price;
                item.discount = billDetail.discount;
                String fullPrice = DecimalUtils.multiply2(item.price, String.valueOf(item.num));
                if (item.discount > 0) {
                    item.total = DecimalUtils.multiply2(fullPrice, String.valueOf(item.discount / 10));
                } else {
                    item.total = fullPrice;
                }
                item.isNumCountless = billDetail.isNumCountless;
                item.timeSpan = billDetail.timeSpan;
                paidItems.put(itemId, item);
                addPaidItemView(item);
                refreshTotals();
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "service";
                item.id = itemId;
                item.realId = billDetail.serviceId;
                item.name = billDetail.name;
                item.price = billDetail.price;
                item.thumbnail = billDetail.thumbnail;
                item.num = billDetail.num;
                item.discount = billDetail.discount;
                if (TextUtils.isEmpty(billDetail.total)) {
                    String fullPrice = DecimalUtils.multiply2(billDetail.price, String.valueOf(billDetail.num));
                    if (item.discount > 0) {
                        item.total = DecimalUtils.multiply2(fullPrice, String.valueOf(item.discount / 10));
                    } else {
                        item.total = fullPrice;
                    }
                } else {
                    item.total = billDetail.total;
                }
                item.isNumCountless = billDetail.isNumCountless;
                item.timeSpan = billDetail.timeSpan;
                paidItems.put(itemId, item);
                addPaidItemView(item);
                refreshTotals();
            }
        }
        refreshItemLayouts();
    }

    /**
     * addPaidItemView already recomputes totals, so the second refreshTotals here only repeats it.
     */
    private void addPackageView(ReceptionComsuptionItem item) {
        addPaidItemView(item);
        refreshTotals();
    }

    /**
     * Adds a package as a paid line, or increments an existing one. Packages are never gifts,
     * never unlimited and carry no line discount. Each call adds exactly one unit.
     */
    public void addPackage(Package pack) {
        String itemId = "package" + pack.packageId;
        if (paidItems.containsKey(itemId)) {
            ReceptionComsuptionItem item = paidItems.get(itemId);
            removePaidItem(item);
            // The total is price times the new count, so adding the same package at "300" twice
            // gives num 2 and total multiply2("300","2").
            item.num += 1;
            item.price = pack.price;
            item.discount = 0f;
            item.total = DecimalUtils.multiply2(item.price, String.valueOf(item.num));
            item.isNumCountless = false;
            item.timeSpan = pack.timeSpan;
            paidItems.put(itemId, item);
            addPackageView(item);
        } else {
            ReceptionComsuptionItem item = new ReceptionComsuptionItem();
            item.itemType = "package";
            item.id = itemId;
            item.realId = pack.packageId;
            item.name = pack.packageName;
            item.price = pack.price;
            item.thumbnail = "";
            item.num = 1;
            item.discount = 0f;
            item.total = pack.price;
            item.isNumCountless = false;
            item.timeSpan = pack.timeSpan;
            paidItems.put(itemId, item);
            addPackageView(item);
        }
        refreshItemLayouts();
    }

    /**
     * Splits the paid map by item type into goods, service and package lists, and the gift map
     * into goods and service lists without prices. It then adds the card, charge, gift, seller,
     * discount, totals and contact phone. Lists follow HashMap iteration order, not the order
     * shown. member must be non-null here, as its cardId and cardHolder are read.
     */
    public RenewOrRechargeMemberDetail buildRechargeDetail() {
        // 主要项目
        ArrayList<GoodsBillDetail> goodsList = new ArrayList<>();
        ArrayList<ServiceBillDetail> serviceList = new ArrayList<>();
        ArrayList<Package> packageList = new ArrayList<>();
        if (!paidItems.isEmpty()) {
            Iterator<Entry<String, ReceptionComsuptionItem>> itor = paidItems.entrySet().iterator();
            Entry<String, ReceptionComsuptionItem> entry;
            ReceptionComsuptionItem item;
            while (itor.hasNext()) {
                entry = itor.next();
                item = entry.getValue();
                if ("goods".equals(item.itemType)) {
                    GoodsBillDetail goods = new GoodsBillDetail();
                    goods.goodsId = item.realId;
                    goods.price = item.price;
                    goods.discount = item.discount;
                    goods.isNumCountless = item.isNumCountless;
                    goods.num = item.num;
                    goods.timeSpan = item.timeSpan;
                    goodsList.add(goods);
                } else if ("service".equals(item.itemType)) {
                    ServiceBillDetail service = new ServiceBillDetail();
                    service.serviceId = item.realId;
                    service.price = item.price;
                    service.discount = item.discount;
                    service.isNumCountless = item.isNumCountless;
                    service.num = item.num;
                    service.timeSpan = item.timeSpan;
                    serviceList.add(service);
                } else if ("package".equals(item.itemType)) {
                    Package packageItem = new Package();
                    packageItem.packageId = item.realId;
                    packageItem.num = item.num;
                    packageItem.price = item.price;
                    packageItem.discount = item.discount;
                    // Package total is the undiscounted count times price, while paid carries the
                    // line total, so the two can be compared.
                    packageItem.total = DecimalUtils.multiply2(String.valueOf(item.num), item.price);
                    packageItem.paid = item.total;
                    packageList.add(packageItem);
                }
            }
        }

        // 赠送项目
        ArrayList<GoodsBillDetail> giftGoodsList = new ArrayList<>();
        ArrayList<ServiceBillDetail> giftServiceList = new ArrayList<>();
        // Gift entries with any other item type are not sent.
        if (!giftItems.isEmpty()) {
            Iterator<Entry<String, ReceptionComsuptionItem>> items = giftItems.entrySet().iterator();
            Entry<String, ReceptionComsuptionItem> entry;
            ReceptionComsuptionItem item;
            while (items.hasNext()) {
                entry = items.next();
                item = entry.getValue();
                if ("goods".equals(item.itemType)) {
                    GoodsBillDetail goods = new GoodsBillDetail();
                    goods.goodsId = item.realId;
                    goods.isNumCountless = item.isNumCountless;
                    goods.num = item.num;
                    goods.timeSpan = item.timeSpan;
                    giftGoodsList.add(goods);
                } else if ("service".equals(item.itemType)) {
                    ServiceBillDetail service = new ServiceBillDetail();
                    service.serviceId = item.realId;
                    service.isNumCountless = item.isNumCountless;
                    service.num = item.num;
                    service.timeSpan = item.timeSpan;
                    giftServiceList.add(service);
                }
            }
        }

        RenewOrRechargeMemberDetail detail = new RenewOrRechargeMemberDetail();
        detail.cardId = member.cardId;

        // Charge and gift amounts are sent only when non-blank after trimming; otherwise those
        // fields keep their defaults.
        String input = chargeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            detail.firstCharge = input;
        }

        input = giftInput.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            detail.firstGift = input;
        }

        // The commission flag is set only together with a seller id.
        if (seller != null) {
            detail.sellerId = seller.userId;
            detail.useSellerIdForCommission = true;
        }
        detail.discount = discount;
        // Both amounts are taken from the screen as last shown, so a paid value from the discount
        // dialog is what gets submitted.
        detail.totalAmount = originalTotalText.getText().toString();
        detail.paid = paidText.getText().toString();
        detail.countGoodsList = goodsList;
        detail.countServiceList = serviceList;
        detail.packages = packageList;
        detail.giftGoodsListWithFreeItems = giftGoodsList;
        detail.giftServiceListWithFreeItems = giftServiceList;
        Client cardHolder = member.cardHolder;
        if (cardHolder != null) {
            detail.contactPhone = cardHolder.clientPhone;
        }
        return detail;
    }

    /**
     * Replaces the seller and shows the new name; data must be non-null because its realName is
     * read at once.
     */
    public void setSeller(Employee data) {
        seller = data;
        sellerNameText.setText(seller.realName);
    }
}
