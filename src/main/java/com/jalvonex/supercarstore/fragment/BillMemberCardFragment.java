/*
 * Shows a bill's member cards, each with its counted goods and services, and lets the user pick
 * one available card and choose how many uses of its services to consume. loadCards inflates one
 * view per card into cardContainer and selects the first available card by default. Clicking an
 * available card clears the chosen services and rebuilds every card view. Service rows feed
 * selectedServiceItems through the add, minus, plus and dialog controls. Callers read the result
 * through getSelectedCard and getSelectedServiceItems, after initView has run, since the views and
 * activity are set there.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util3.CarFeatureHelper;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

/**
 * Arguments come through the constructor rather than a Bundle, so the lint check against
 * non-default fragment constructors is silenced here.
 */
@SuppressLint("ValidFragment")
public class BillMemberCardFragment extends BaseFragment {
    private static final String TAG = BillMemberCardFragment.class.getSimpleName();

    private Activity activity;

    private LinearLayout topContainer;
    private LinearLayout cardContainer;

    /**
     * When false, loadCards hides topContainer while still building the card list.
     */
    private boolean visible;
    private BillQueryCarResult queryResult;

    /**
     * Filled from queryResult.memberCardInfo by loadCards or selectDefaultCard; the card click
     * handler rebuilds the views from this list.
     */
    public ArrayList<MemberDetail> memberCards;

    /**
     * Keyed by cardServiceItemId; each value is a deep clone of the card's service whose num holds
     * the chosen quantity, not the remaining count, so the card's own object keeps its original
     * balance.
     */
    private Map<String, ServiceBillDetail> selectedServiceItems = new HashMap<>();
    private MemberDetail selectedCard;
    /**
     * Held in a field so the dialog's callbacks can dismiss it.
     */
    private QuantityInputDialog numDialog;

    public BillMemberCardFragment(BillQueryCarResult queryResult, boolean visible) {
        this.queryResult = queryResult;
        this.visible = visible;
    }

    /**
     * Writes the new quantity into the clone already stored under the item's id; an item not yet
     * selected is ignored, so only the add button can create an entry.
     */
    private void updateSelectedNum(ServiceBillDetail serviceBillDetail, float num) {
        if (serviceBillDetail != null && selectedServiceItems.containsKey(serviceBillDetail.cardServiceItemId)) {
            ServiceBillDetail sbd = selectedServiceItems.get(serviceBillDetail.cardServiceItemId);

            sbd.num = num;

            selectedServiceItems.put(serviceBillDetail.cardServiceItemId, sbd);
        }

        refreshSelection();
    }

    private void init() {
        loadCards(queryResult);
    }

    /**
     * tv_remaining shows the uses left and tv_num shows the chosen count; sbd is the card's own
     * item, so sbd.num is the cap. With num 3 and a count of 2, the count becomes 3 and the row
     * shows 0次; a further press shows the toast and changes nothing.
     */
    private void increaseCount(ServiceBillDetail sbd, final TextView tv_remaining, final TextView tv_num) {
        // The chosen count is read back from the label text, so that label must always hold a
        // plain number.
        float currentNum = Float.parseFloat(tv_num.getText().toString());
        if (!sbd.isNumCountless && currentNum + 1 > sbd.num) {
            Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
            return;
        }

        currentNum = currentNum + 1;
        tv_num.setText(currentNum + "");

        if (!sbd.isNumCountless) {
            float remaining = sbd.num - currentNum;
            tv_remaining.setText(DecimalUtils.formatFloat(remaining) + "次");
        } else {
            tv_remaining.setText("无限次数");
        }
        updateSelectedNum(sbd, currentNum);
    }

    /**
     * Goods rows are display-only: the add and quantity controls are always hidden, and isNeedAdd
     * only decides whether the line is shown.
     */
    private void addGoodsItem(LinearLayout ll, String goodsName, boolean isForever, String validTimeStr, boolean isNumCountLess, float num) {
        boolean isNeedAdd = true;

        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_bill_memberservice, null);

        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_name);
        TextView tv_num = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_num);
        TextView tv_validTime = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_validtime);
        TextView tv_line = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_line);

        ImageView iv_add = (ImageView) itemView.findViewById(R.id.iv_itembillmemberservice_add);
        LinearLayout ll_numChange = (LinearLayout) itemView.findViewById(R.id.ll_itembillmemberservice_changenum);

        iv_add.setVisibility(android.view.View.GONE);
        ll_numChange.setVisibility(android.view.View.GONE);

        tv_name.setText(goodsName);

        if (isNumCountLess) {
            tv_num.setText("不限次数");
        } else {
            tv_num.setText(DecimalUtils.formatFloat(num) + "次");
        }

        if (isForever) {
            tv_validTime.setText("永久有效");
            tv_validTime.setTextColor(Color.parseColor("#888C90"));
        } else {
            // Expiry compares today's date with validTimeStr; an expired entry is shown in red
            // with its date, and an empty validTimeStr leaves the text blank.
            String curDateTime = DateUtils.todayDate();
            if (!TextUtils.isEmpty(validTimeStr)) {
                boolean after = DateUtils.isDateAfterWithTime(curDateTime, validTimeStr);
                if (after) {
                    isNeedAdd = false;
                    tv_validTime.setText(DateUtils.formatDotDateFromDateTime(validTimeStr) + "已过期");
                    tv_validTime.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    tv_validTime.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(validTimeStr));
                    tv_validTime.setTextColor(Color.parseColor("#888C90"));
                }
            } else {
                tv_validTime.setText("");
            }
        }

        if (!isNeedAdd) {
            tv_line.setVisibility(android.view.View.INVISIBLE);
        } else {
            tv_line.setVisibility(android.view.View.VISIBLE);
        }

        ll.addView(itemView);
    }

    /**
     * Builds one service row. The add button and quantity controls appear only on a usable card
     * for an item with a cardServiceItemId. If the item is already in selectedServiceItems, the
     * saved quantity is restored, which matters because card clicks rebuild all rows.
     */
    private void addServiceItem(LinearLayout ll, boolean isUsable, ServiceBillDetail serviceItem) {
        boolean isNeedAdd = true;

        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_bill_memberservice, null);

        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_name);
        final TextView tv_num = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_num);
        TextView tv_validTime = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_validtime);
        final TextView tv_line = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_line);

        final ImageView iv_add = (ImageView) itemView.findViewById(R.id.iv_itembillmemberservice_add);
        final LinearLayout ll_numChange = (LinearLayout) itemView.findViewById(R.id.ll_itembillmemberservice_changenum);

        ImageView iv_reduce = (ImageView) itemView.findViewById(R.id.iv_itembillmemberservice_reduce);
        final TextView tv_changeNum = (TextView) itemView.findViewById(R.id.tv_itembillmemberservice_changenum);
        ImageView iv_increase = (ImageView) itemView.findViewById(R.id.iv_itembillmemberservice_increase);

        tv_name.setText(serviceItem.name);

        if (serviceItem.isNumCountless) {
            tv_num.setText("不限次数");
        } else {
            tv_num.setText(DecimalUtils.formatFloat(serviceItem.num) + "次");
        }

        if (serviceItem.isValidForever) {
            tv_validTime.setText("永久有效");
            tv_validTime.setTextColor(Color.parseColor("#888C90"));
        } else {
            String curDateTime = DateUtils.todayDate();
            if (!TextUtils.isEmpty(serviceItem.validTime)) {
                boolean after = DateUtils.isDateAfterWithTime(curDateTime, serviceItem.validTime);
                if (after) {
                    isNeedAdd = false;
                    tv_validTime.setText(DateUtils.formatDotDateFromDateTime(serviceItem.validTime) + "已过期");
                    tv_validTime.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    tv_validTime.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(serviceItem.validTime));
                    tv_validTime.setTextColor(Color.parseColor("#888C90"));
                }
            } else {
                tv_validTime.setText("");
            }
        }

        // Rows on an unavailable card, or without an id, get no controls, because the id is the
        // key in selectedServiceItems.
        if (isUsable && !TextUtils.isEmpty(serviceItem.cardServiceItemId)) {
            tv_line.setVisibility(View.GONE);

            if (selectedServiceItems != null && selectedServiceItems.containsKey(serviceItem.cardServiceItemId)) {
                iv_add.setVisibility(View.GONE);
                ll_numChange.setVisibility(View.VISIBLE);

                ServiceBillDetail sbd = selectedServiceItems.get(serviceItem.cardServiceItemId);
                tv_changeNum.setText(DecimalUtils.formatFloat(sbd.num));

            } else {
                // An unselected item that has expired gets neither the add button nor the quantity
                // controls, so it cannot be chosen.
                if (isNeedAdd) {
                    iv_add.setVisibility(View.VISIBLE);
                    ll_numChange.setVisibility(View.GONE);

                } else {
                    tv_line.setVisibility(View.GONE);

                    iv_add.setVisibility(View.GONE);
                    ll_numChange.setVisibility(View.GONE);
                }
            }

        } else {
            tv_line.setVisibility(View.GONE);

            iv_add.setVisibility(View.GONE);
            ll_numChange.setVisibility(View.GONE);
        }

        // Selecting stores a clone with a starting quantity. An unlimited item starts at 1. A
        // balance below 1 is taken whole, for example 0.5 selects 0.5 and leaves 0次. Otherwise 1
        // is taken, so 3 leaves 2次 and 2.5 leaves 1.5次, rounded to one decimal first.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceBillDetail sbd = (ServiceBillDetail) serviceItem.deepClone();

                if (serviceItem.isNumCountless) {
                    sbd.num = 1.0f;
                    tv_changeNum.setText("1");
                    tv_num.setText("不限次数");

                } else {
                    if (serviceItem.num < 1) {
                        sbd.num = serviceItem.num;
                        tv_changeNum.setText(DecimalUtils.formatFloat(serviceItem.num));
                        tv_num.setText("0次");

                    } else {
                        sbd.num = 1;
                        tv_changeNum.setText("1");

                        float remaining = serviceItem.num - 1;
                        float realValue = Float.parseFloat(DecimalUtils.formatOneDecimal(remaining));
                        tv_num.setText(DecimalUtils.formatFloat(realValue) + "次");
                    }
                }

                iv_add.setVisibility(View.GONE);
                ll_numChange.setVisibility(View.VISIBLE);

                selectedServiceItems.put(sbd.cardServiceItemId, sbd);

                refreshSelection();
            }
        });

        // The service rows pass tv_num, the remaining-uses label, and tv_changeNum, the chosen
        // count, into the helpers, which name them tv_remaining and tv_num.
        iv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                decreaseCount(serviceItem, iv_add, ll_numChange, tv_num, tv_changeNum);

            }
        });
        iv_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                increaseCount(serviceItem, tv_num, tv_changeNum);

            }
        });
        tv_changeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNumDialog(serviceItem, tv_num, tv_changeNum);

            }
        });

        ll.addView(itemView);
    }

    private void setListener() {

    }


    /**
     * Inflates one card view and tags it with its list position, which highlightSelectedCard later
     * matches. The card's counted and gift lists are merged, and only unlimited entries or those
     * with num above 0 are shown.
     */
    private void addMemberCard(final int position, final MemberDetail card) {
        //添加会员卡
        View cardView = LayoutInflater.from(activity).inflate(R.layout.item_bill_membercard,null);

        cardView.setTag(position);

        TextView tv_cardName = (TextView) cardView.findViewById(R.id.tv_itembillmembercard_cardname);
        LinearLayout ll_useless = (LinearLayout) cardView.findViewById(R.id.ll_itembillmembercard_useless);
        TextView tv_balance = (TextView) cardView.findViewById(R.id.tv_itembillmembercard_balance);
        LinearLayout ll_content = (LinearLayout) cardView.findViewById(R.id.ll_itembillmembercard_content);

        ImageView iv_select = (ImageView) cardView.findViewById(R.id.iv_itembillmembercard_select);

        tv_cardName.setText(card.cardName);
        tv_balance.setText("余额 ¥"+ card.balance);

        ArrayList<GoodsBillDetail> goodsBillDetails = new ArrayList<>();
        goodsBillDetails.addAll(card.cardCountGoodsList);
        goodsBillDetails.addAll(card.giftGoodsListWithFreeItems);
        if (goodsBillDetails.size() > 0) {
            for (int i=0; i<goodsBillDetails.size(); i++) {
                GoodsBillDetail goods = goodsBillDetails.get(i);
                if (goods.isNumCountless || goods.num > 0) {
                    addGoodsItem(ll_content, goods.goodsName, goods.isValidForever, goods.validTime, goods.isNumCountless, goods.num);
                }
            }
        }

        ArrayList<ServiceBillDetail> serviceBillDetails = new ArrayList<>();
        serviceBillDetails.addAll(card.cardCountServiceList);
        serviceBillDetails.addAll(card.giftServiceListWithFreeItems);
        if (serviceBillDetails.size() > 0) {
            for (ServiceBillDetail service : serviceBillDetails) {
                if (service.isNumCountless || service.num > 0) {
                    // Stamps the card name onto the shared service object, so any clone made when
                    // it is selected carries it too.
                    service.cardName = card.cardName;
                    addServiceItem(ll_content, card.isAvailable, service);
                }
            }
        }

        if (card.isAvailable) {
            //可用
            iv_select.setVisibility(View.VISIBLE);
            ll_useless.setVisibility(View.GONE);

            // A new card choice drops every chosen service and rebuilds all card views from
            // memberCards. The rebuilt rows find selectedServiceItems empty and show their add
            // buttons again, and the highlight is set after the rebuild because the old views are
            // gone.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重新选择后，清空已选服务
                    selectedServiceItems.clear();

                    selectedCard = card;

                    cardContainer.removeAllViews();
                    for (int i = 0; i < memberCards.size(); i++) {
                        addMemberCard(i, memberCards.get(i));
                    }

                    highlightSelectedCard(position);
                }
            });

        } else {
            //不可用
            iv_select.setVisibility(View.GONE);
            ll_useless.setVisibility(View.VISIBLE);

            // On an unavailable card, only the "useless" strip is clickable, and it queries the
            // cars the card applies to by card id.
            ll_useless.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarFeatureHelper.queryAvailableCars(activity, card.cardId);
                }
            });
        }

        cardContainer.addView(cardView);
    }

    /**
     * Builds every card, then selects and highlights the first card whose isAvailable is true. If
     * no card is available, selectedCard stays null; an empty or null list adds nothing.
     */
    private void loadCards(BillQueryCarResult queryResult) {
        //是否对会员卡业务进行显示or隐藏
        topContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        memberCards = queryResult.memberCardInfo;
        if (memberCards != null && memberCards.size() > 0) {
            //每一张会员卡均显示
            for (int i = 0; i < memberCards.size(); i++) {
                addMemberCard(i, memberCards.get(i));
            }

            //默认选中第一张可用会员卡
            for (int i = 0; i < memberCards.size(); i++) {
                MemberDetail card = memberCards.get(i);
                if (card.isAvailable) {
                    selectedCard = card;
                    highlightSelectedCard(i);
                    break;
                }
            }

        }

    }


    private void findViews(View view) {
        topContainer = (LinearLayout) view.findViewById(R.id.ll_membercars_topcontainer);
        cardContainer = (LinearLayout) view.findViewById(R.id.ll_membercars_cards);
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_bill_membercar;
    }

    @Override
    protected void initView(View view) {
        // The activity must be set first because every inflate and toast uses it. findViews must
        // run before init, since loadCards writes into topContainer and cardContainer.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }


    /**
     * Repeats loadCards' default choice without touching any view, for callers that ask for the
     * card before any has been chosen.
     */
    private void selectDefaultCard() {
        memberCards = queryResult.memberCardInfo;
        if (memberCards != null && memberCards.size() > 0) {
            for (MemberDetail card : memberCards) {
                if (card.isAvailable) {
                    selectedCard = card;
                    return;
                }
            }
        }
    }

    /**
     * Lowers the chosen count by 1. At 0 or below, the item is removed from selectedServiceItems
     * and the row goes back to its add button with the full balance shown. For example, a count of
     * 1, or a 0.5 fraction, removes it, while 2.5 becomes 1.5.
     */
    private void decreaseCount(ServiceBillDetail sbd, ImageView iv_add, LinearLayout ll_numChange, TextView tv_remaining, TextView tv_num) {
        float currentNum = Float.parseFloat(tv_num.getText().toString());
        currentNum = currentNum - 1;

        if (currentNum <= 0) {
            iv_add.setVisibility(View.VISIBLE);
            ll_numChange.setVisibility(View.GONE);
            if (sbd.isNumCountless) {
                tv_remaining.setText("不限次数");
            } else {
                tv_remaining.setText(DecimalUtils.formatFloat(sbd.num) + "次");
            }

            //当选中数值为0时，从已选服务对象集合中移除
            selectedServiceItems.remove(sbd.cardServiceItemId);

            refreshSelection();
            return;
        }

        // Rounding to one decimal keeps float subtraction from showing long fractions in the count
        // label.
        float realValue = Float.parseFloat(DecimalUtils.formatOneDecimal(currentNum));
        tv_num.setText(realValue + "");

        if (!sbd.isNumCountless) {
            float remaining = sbd.num - realValue;
            tv_remaining.setText(DecimalUtils.formatFloat(remaining) + "次");
        } else {
            tv_remaining.setText("无限次数");
        }

        updateSelectedNum(sbd, realValue);

    }


    /**
     * Returns a new list of the stored clones, each carrying its chosen quantity. It follows
     * HashMap iteration order, so the order is not the order the user picked them, and nothing
     * selected gives an empty list.
     */
    public ArrayList<ServiceBillDetail> getSelectedServiceItems() {
        ArrayList<ServiceBillDetail> result = new ArrayList<>();
        if (selectedServiceItems != null && !selectedServiceItems.isEmpty()) {
            for (Map.Entry<String, ServiceBillDetail> entry : selectedServiceItems.entrySet()) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Falls back to the first available card when none is set yet, and can still return null when
     * no card is available.
     */
    public MemberDetail getSelectedCard() {
        if (selectedCard == null) {
            selectDefaultCard();
        }
        return selectedCard;
    }


    private void refreshSelection() {
        if (!selectedServiceItems.isEmpty()) {
            for (Map.Entry<String, ServiceBillDetail> entry : selectedServiceItems.entrySet()) {
                ServiceBillDetail value = entry.getValue();
            }
        }
    }

    /**
     * Sets the "on" radio image on the card whose tag equals position and "off" on the rest. It
     * casts each child of cardContainer to LinearLayout and unboxes its tag, so every child must
     * be a card view added by addMemberCard.
     */
    private void highlightSelectedCard(int position) {
        for (int i=0; i<cardContainer.getChildCount(); i++) {
            LinearLayout cardView = (LinearLayout) cardContainer.getChildAt(i);
            ImageView iv_select = (ImageView) cardView.findViewById(R.id.iv_itembillmembercard_select);

            int index = (int) cardView.getTag();
            if (index == position) {
                iv_select.setImageResource(R.drawable.radiobutton_new_on);
            } else {
                iv_select.setImageResource(R.drawable.radiobutton_new_off);
            }
        }
    }

    /**
     * Opens the quantity dialog pre-filled with the current count. A value above the item's
     * balance shows a toast and keeps the dialog open, because the return comes before dismiss.
     * Otherwise the count and remaining labels are updated and the stored clone gets the new
     * quantity.
     */
    private void showNumDialog(final ServiceBillDetail sbd, final TextView tv_remaining, final TextView tv_num) {
        float current = Float.parseFloat(tv_num.getText().toString());
        numDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {
            @Override
            public void onConfirm(float count) {
                if (!sbd.isNumCountless && count > sbd.num) {
                    Toast.makeText(activity, "大于剩余次数" + sbd.num, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Float's string form, such as 2.0, is written so later parses of this label still
                // succeed.
                tv_num.setText(count + "");

                if (!sbd.isNumCountless) {
                    //剩余数量
                    float remain = sbd.num - count;
                    tv_remaining.setText(DecimalUtils.formatFloat(remain) + "次");
                } else {
                    tv_remaining.setText("无限次数");
                }

                updateSelectedNum(sbd, count);

                numDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                numDialog.dismiss();
            }
        });
        numDialog.setCount(current);
        numDialog.show();
    }
}
