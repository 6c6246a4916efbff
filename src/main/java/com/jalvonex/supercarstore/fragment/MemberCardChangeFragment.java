/*
 * Lets staff change the counted card items and gift items on one member card, then submit the
 * change with or without a refund. Items come from a MemberDetail in the host activity's intent
 * and are merged by a prefixed id into two working maps. Each map entry gets a deep-cloned
 * baseline and one inflated row whose tag is the same item object. The row buttons change those
 * shared objects or move them into removal lists. validateAndSubmit checks the form, confirmChange
 * asks once more, and submitChange diffs items against baselines via collectChangedItems, sends
 * the request, and on success posts a refresh event and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChangeMemberCardItemsRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.InventoryNumDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import app.task2.ChangeMemberCardItemsTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

/**
 * <p>
 * Description： 变更会员卡
 */
public class MemberCardChangeFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = MemberCardChangeFragment.class.getSimpleName();
    /**
     * Host activity cached in initView. It is the context for inflating rows, building dialogs,
     * toasts and colour lookups, and it is finished after a successful submit.
     */
    private Activity activity;
    // 会员卡信息
    private MemberDetail memberDetail;
    /**
     * Each title/container pair is shown or hidden as a unit by updateContainerVisibility, based
     * only on whether the container currently holds any rows.
     */
    private LinearLayout cardItemsTitle;
    private LinearLayout cardItemsContainer;
    private LinearLayout giftItemsTitle;
    private LinearLayout giftItemsContainer;
    // 记录当前会员卡拥有卡项列表
    private HashMap<String, ReceptionComsuptionItem> cardItemMap = new HashMap<String, ReceptionComsuptionItem>();
    // 记录当前会员卡拥有赠送项目列表
    private HashMap<String, ReceptionComsuptionItem> giftItemMap = new HashMap<String, ReceptionComsuptionItem>();
    // 记录会员卡原始卡项目列表
    private HashMap<String, ReceptionComsuptionItem> originalCardItemMap = new HashMap<String, ReceptionComsuptionItem>();
    // 记录会员卡原始赠送项目列表
    private HashMap<String, ReceptionComsuptionItem> originalGiftItemMap = new HashMap<String, ReceptionComsuptionItem>();
    // 记录移除的卡项目列表
    private List<ReceptionComsuptionItem> removedCardItems = new ArrayList<ReceptionComsuptionItem>();
    // 记录移除的赠送项目列表
    private List<ReceptionComsuptionItem> removedGiftItems = new ArrayList<ReceptionComsuptionItem>();
    // 记录变更的卡项目列表
    private List<ReceptionComsuptionItem> changedCardItems = new ArrayList<ReceptionComsuptionItem>();
    // 记录变更的赠送项目列表
    private List<ReceptionComsuptionItem> changedGiftItems = new ArrayList<ReceptionComsuptionItem>();
    // 实际支付金额
    private PriceEditText priceInput;
    // 是否退款
    private boolean isRefund;
    //退款金额
    private EditText refundAmountEdit;
    //退款金额布局（用户控制显示还是隐藏）
    private LinearLayout refundAmountLayout;
    //分隔线
    private View divider;
    // 支付方式
    private PayTypeInfo payType;
    // 支付方式
    private TextView payTypeText;
    //支付方式布局
    private LinearLayout payTypeLayout;
    // 退款
    private Button refundButton;
    //不退款
    private Button noRefundButton;
    //备注Edit
    private EditText remarkEdit;

    /**
     * The order matters: findViews must bind the containers and buttons before setListener uses
     * them, and init may add rows into those containers straight away.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Reads the card from the host activity's intent under the "MemberDetail" key. When it is
     * absent, no rows are built and the maps stay empty, so validateAndSubmit stops at its
     * nothing-changed check unless items are added later through the public add methods.
     */
    private void init() {
        memberDetail = (MemberDetail) activity.getIntent().getSerializableExtra("MemberDetail");
        if (memberDetail != null) {
            loadMemberItems();
        }
    }

    /**
     * Binds every widget the rest of the class touches. The casts assume the fragment layout holds
     * these ids with these widget types.
     */
    private void findViews(View view) {
        cardItemsTitle = (LinearLayout) view.findViewById(R.id.ll_card_items_title);
        cardItemsContainer = (LinearLayout) view.findViewById(R.id.ll_card_items_container);
        giftItemsTitle = (LinearLayout) view.findViewById(R.id.ll_gift_items_title);
        giftItemsContainer = (LinearLayout) view.findViewById(R.id.ll_gift_items_container);
        priceInput = (PriceEditText) view.findViewById(R.id.et_price_input);
        refundAmountEdit = (EditText) view.findViewById(R.id.et_refund_amount);
        refundAmountLayout = (LinearLayout) view.findViewById(R.id.ll_refund_amount);
        divider = view.findViewById(R.id.divider);
        payTypeText = (TextView) view.findViewById(R.id.tv_pay_type);
        payTypeLayout = (LinearLayout) view.findViewById(R.id.ll_pay_type);
        refundButton = (Button) view.findViewById(R.id.btn_refund);
        noRefundButton = (Button) view.findViewById(R.id.btn_no_refund);
        remarkEdit = (EditText) view.findViewById(R.id.et_remark);
    }

    /**
     * The refund button, the no-refund button and the pay-type row all route to this fragment's
     * onClick, which switches on the view id.
     */
    private void setListener() {
        refundButton.setOnClickListener(this);
        noRefundButton.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
    }

    /**
     * Loads four lists in a fixed order: card goods, card services, gift goods, then gift
     * services. The boolean passed to the add methods decides which map and container an entry
     * goes to. Null entries inside a list are skipped, and entries sharing an id within one side
     * are merged rather than duplicated.
     */
    private void loadMemberItems() {
        // 加载卡项
        ArrayList<GoodsBillDetail> cardCountGoodsList = memberDetail.cardCountGoodsList;
        // A null or empty list is skipped, so a card without counted goods simply shows no goods
        // rows.
        if (cardCountGoodsList != null && cardCountGoodsList.size() > 0) {
            for (GoodsBillDetail goodsBillDetail : memberDetail.cardCountGoodsList) {
                if (goodsBillDetail == null) {
                    continue;
                }
                addGoodsItem(goodsBillDetail, false);
            }
        }
        ArrayList<ServiceBillDetail> cardCountServiceList = memberDetail.cardCountServiceList;
        if (cardCountServiceList != null && cardCountServiceList.size() > 0) {
            for (ServiceBillDetail serviceBillDetail : memberDetail.cardCountServiceList) {
                if (serviceBillDetail == null) {
                    continue;
                }
                addServiceItem(serviceBillDetail, false);
            }
        }

        // 加载赠送项目
        if (memberDetail != null && memberDetail.giftGoodsListWithFreeItems.size() > 0) {
            for (GoodsBillDetail goodsBillDetail : memberDetail.giftGoodsListWithFreeItems) {
                if (goodsBillDetail == null) {
                    continue;
                }
                // Passing true routes the entry to giftItemMap and the gift container instead of
                // the card side.
                addGoodsItem(goodsBillDetail, true);
            }
        }
        ArrayList<ServiceBillDetail> giftServiceListWithFreeItems = memberDetail.giftServiceListWithFreeItems;
        if (giftServiceListWithFreeItems != null && giftServiceListWithFreeItems.size() > 0) {
            for (ServiceBillDetail serviceBillDetail : memberDetail.giftServiceListWithFreeItems) {
                if (serviceBillDetail == null) {
                    continue;
                }
                addServiceItem(serviceBillDetail, true);
            }
        }
    }

    /**
     * 更新卡项、赠送项目标题容器的显示隐藏
     */
    private void updateContainerVisibility() {
        // 卡项更新
        if (cardItemsContainer.getChildCount() > 0) {
            // Every add and remove path ends here. That way a section whose last row was deleted
            // also hides its title, and the first added row makes both visible again.
            cardItemsTitle.setVisibility(View.VISIBLE);
            cardItemsContainer.setVisibility(View.VISIBLE);
        } else {
            cardItemsTitle.setVisibility(View.GONE);
            cardItemsContainer.setVisibility(View.GONE);
        }
        // 赠送项目更新
        if (giftItemsContainer.getChildCount() > 0) {
            giftItemsTitle.setVisibility(View.VISIBLE);
            giftItemsContainer.setVisibility(View.VISIBLE);
        } else {
            giftItemsTitle.setVisibility(View.GONE);
            giftItemsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 添加商品项目
     *
     * @param goodsBillDetail
     * @param isGift
     */
    public void addGoodsItem(GoodsBillDetail goodsBillDetail, boolean isGift) {
        // Creates or merges one goods entry, keyed by "goods" plus cardGoodsId, on either the gift
        // or the card side. In both cases the entry, its baseline clone and its row are replaced
        // together, so map, baseline and container stay in step.
        if (isGift) {
            // The prefix keeps goods and services apart even when their numeric ids collide:
            // cardGoodsId 12 becomes "goods12", while service id 12 becomes "service12".
            String comsuptionId = "goods" + goodsBillDetail.cardGoodsId;
            if (giftItemMap.containsKey(comsuptionId)) {
                ReceptionComsuptionItem item = giftItemMap.get(comsuptionId);
                // Removing the old row first matters. removeGiftItemView also drops the map entry,
                // which is why the item is put back below before its new row is added.
                removeGiftItemView(item);
                // Counts of duplicate entries add up; two gift goods lines with num 2 and 3 leave
                // one row showing 5.0. The flags and dates are overwritten by the latest entry.
                item.num += goodsBillDetail.num;
                item.isNumCountless = goodsBillDetail.isNumCountless;
                item.timeSpan = goodsBillDetail.timeSpan;
                item.validTime = goodsBillDetail.validTime;
                item.isValidForever = goodsBillDetail.isValidForever;

                giftItemMap.put(comsuptionId, item);
                // The baseline is cloned after the merge, so it holds the summed count.
                // collectChangedItems compares against this clone, and later edits to item do not
                // reach it.
                originalGiftItemMap.put(comsuptionId, (ReceptionComsuptionItem) item.deepClone());
                addGiftItemView(item);
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "goods";
                item.id = comsuptionId;
                item.realId = goodsBillDetail.cardGoodsId;
                item.name = goodsBillDetail.goodsName;
                item.thumbnail = goodsBillDetail.thumbnail;
                item.validTime = goodsBillDetail.validTime;
                item.isValidForever = goodsBillDetail.isValidForever;
                item.num = goodsBillDetail.num;
                item.isNumCountless = goodsBillDetail.isNumCountless;
                item.timeSpan = goodsBillDetail.timeSpan;

                giftItemMap.put(comsuptionId, item);
                originalGiftItemMap.put(comsuptionId, (ReceptionComsuptionItem) item.deepClone());
                addGiftItemView(item);
            }
        } else {
            String comsuptionId = "goods" + goodsBillDetail.cardGoodsId;
            // The card side also carries price and discount, so merging must recompute the line
            // total instead of just adding counts.
            if (cardItemMap.containsKey(comsuptionId)) {
                ReceptionComsuptionItem item = cardItemMap.get(comsuptionId);
                removeCardItemView(item);
                item.num += goodsBillDetail.num;
                // Price and discount are taken from the latest duplicate, and the merged total
                // below is priced entirely at these values.
                item.price = goodsBillDetail.price;
                item.discount = goodsBillDetail.discount;

                // The total is rebuilt from the merged count. For example, price "20" with merged
                // num 3 gives the product of 20 and 3.0 from multiply2 before any discount.
                String originalTotal = DecimalUtils.multiply2(item.price, String.valueOf(item.num));
                // Only a positive discount is applied, multiplied in after dividing it by 10. A
                // discount of zero or below leaves the undiscounted product as the total.
                if (item.discount > 0) {
                    String total = DecimalUtils.multiply2(originalTotal, String.valueOf(item.discount / 10));
                    item.total = total;
                } else {
                    item.total = originalTotal;
                }

                item.isNumCountless = goodsBillDetail.isNumCountless;
                item.validTime = goodsBillDetail.validTime;
                item.isValidForever = goodsBillDetail.isValidForever;
                item.timeSpan = goodsBillDetail.timeSpan;

                cardItemMap.put(comsuptionId, item);
                originalCardItemMap.put(comsuptionId, (ReceptionComsuptionItem) item.deepClone());
                addCardItemView(item);
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "goods";
                item.id = comsuptionId;
                item.realId = goodsBillDetail.cardGoodsId;
                item.name = goodsBillDetail.goodsName;
                item.price = goodsBillDetail.price;
                item.thumbnail = goodsBillDetail.thumbnail;
                item.num = goodsBillDetail.num;
                item.discount = goodsBillDetail.discount;
                // A fresh entry keeps the total supplied with the bill detail. Only when that
                // total is null or empty is it computed from price, count and discount, in the
                // same way as the merge branch.
                if (TextUtils.isEmpty(goodsBillDetail.total)) {
                    String originalTotal = DecimalUtils.multiply2(goodsBillDetail.price, String.valueOf(goodsBillDetail.num));
                    if (goodsBillDetail.discount > 0) {
                        String total = DecimalUtils.multiply2(originalTotal, String.valueOf(goodsBillDetail.discount / 10));
                        item.total = total;
                    } else {
                        item.total = originalTotal;
                    }
                } else {
                    item.total = goodsBillDetail.total;
                }
                item.isNumCountless = goodsBillDetail.isNumCountless;
                item.validTime = goodsBillDetail.validTime;
                item.isValidForever = goodsBillDetail.isValidForever;
                item.timeSpan = goodsBillDetail.timeSpan;

                cardItemMap.put(comsuptionId, item);
                originalCardItemMap.put(comsuptionId, (ReceptionComsuptionItem) item.deepClone());
                addCardItemView(item);
            }
        }
        // Refreshes section visibility after the branch has removed or added a row.
        updateContainerVisibility();
    }

    /**
     * 添加服务项目
     *
     * @param serviceBillDetail
     * @param isGift
     */
    public void addServiceItem(ServiceBillDetail serviceBillDetail, boolean isGift) {
        // Mirrors addGoodsItem for services, using the "service" prefix with cardServiceItemId as
        // the key and taking the name from the service detail's name field.
        if (isGift) {
            String comsuptionId = "service" + serviceBillDetail.cardServiceItemId;
            if (giftItemMap.containsKey(comsuptionId)) {
                ReceptionComsuptionItem item = giftItemMap.get(comsuptionId);
                removeGiftItemView(item);
                item.num += serviceBillDetail.num;
                item.isNumCountless = serviceBillDetail.isNumCountless;
                item.validTime = serviceBillDetail.validTime;
                item.isValidForever = serviceBillDetail.isValidForever;
                item.timeSpan = serviceBillDetail.timeSpan;

                giftItemMap.put(comsuptionId, item);
                originalGiftItemMap.put(comsuptionId, (ReceptionComsuptionItem) item.deepClone());
                addGiftItemView(item);
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "service";
                item.id = comsuptionId;
                item.realId = serviceBillDetail.cardServiceItemId;
                item.name = serviceBillDetail.name;
                item.thumbnail = serviceBillDetail.thumbnail;
                item.num = serviceBillDetail.num;
                item.isNumCountless = serviceBillDetail.isNumCountless;
                item.validTime = serviceBillDetail.validTime;
                item.isValidForever = serviceBillDetail.isValidForever;
                item.timeSpan = serviceBillDetail.timeSpan;

                giftItemMap.put(comsuptionId, item);
                originalGiftItemMap.put(comsuptionId, (ReceptionComsuptionItem) item.deepClone());
                addGiftItemView(item);
            }
        } else {
            String comsuptionId = "service" + serviceBillDetail.cardServiceItemId;
            // Same merge as the goods card branch: drop the old row and map entry, sum the counts,
            // reprice with the latest price and discount, then store a new baseline clone and row.
            if (cardItemMap.containsKey(comsuptionId)) {
                ReceptionComsuptionItem item = cardItemMap.get(comsuptionId);
                removeCardItemView(item);
                item.num += serviceBillDetail.num;
                item.price = serviceBillDetail.price;
                item.discount = serviceBillDetail.discount;

                String originalTotal = DecimalUtils.multiply2(item.price, String.valueOf(item.num));
                if (item.discount > 0) {
                    String total = DecimalUtils.multiply2(originalTotal, String.valueOf(item.discount / 10));
                    item.total = total;
                } else {
                    item.total = originalTotal;
                }
                item.isNumCountless = serviceBillDetail.isNumCountless;
                item.validTime = serviceBillDetail.validTime;
                item.isValidForever = serviceBillDetail.isValidForever;
                item.timeSpan = serviceBillDetail.timeSpan;

                cardItemMap.put(comsuptionId, item);
                originalCardItemMap.put(comsuptionId, (ReceptionComsuptionItem) item.deepClone());
                addCardItemView(item);
            } else {
                ReceptionComsuptionItem item = new ReceptionComsuptionItem();
                item.itemType = "service";
                item.id = comsuptionId;
                item.realId = serviceBillDetail.cardServiceItemId;
                item.name = serviceBillDetail.name;
                item.price = serviceBillDetail.price;
                item.thumbnail = serviceBillDetail.thumbnail;
                item.num = serviceBillDetail.num;
                item.discount = serviceBillDetail.discount;
                // Like goods, a supplied total wins, and a computed one is used only when it is
                // empty.
                if (TextUtils.isEmpty(serviceBillDetail.total)) {
                    String originalTotal = DecimalUtils.multiply2(serviceBillDetail.price, String.valueOf(serviceBillDetail.num));
                    if (serviceBillDetail.discount > 0) {
                        String total = DecimalUtils.multiply2(originalTotal, String.valueOf(serviceBillDetail.discount / 10));
                        item.total = total;
                    } else {
                        item.total = originalTotal;
                    }
                } else {
                    item.total = serviceBillDetail.total;
                }
                item.isNumCountless = serviceBillDetail.isNumCountless;
                item.validTime = serviceBillDetail.validTime;
                item.isValidForever = serviceBillDetail.isValidForever;
                item.timeSpan = serviceBillDetail.timeSpan;

                cardItemMap.put(comsuptionId, item);
                originalCardItemMap.put(comsuptionId, (ReceptionComsuptionItem) item.deepClone());
                addCardItemView(item);
            }
        }
        updateContainerVisibility();
    }

    /**
     * 添加卡项目View
     */
    private void addCardItemView(final ReceptionComsuptionItem receptionComsuptionItem) {
        // The listeners capture the id, not a count. The edit dialog looks the item up in the map
        // by id at click time and so always edits the current entry.
        final String comsuptionId = receptionComsuptionItem.id;

        // Inflated without a parent, so the root's layout params come from addView on the
        // container below.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_card_gift_items, null);
        // The tag is the item object itself. removeCardItemView finds the row by matching the
        // tag's id, and count edits made through this same object stay visible on the tag.
        view.setTag(receptionComsuptionItem);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        ImageView deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
        final TextView tvSingle = (TextView) view.findViewById(R.id.tv_single_unit);
        final TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        TextView tvValidTime = (TextView) view.findViewById(R.id.tv_valid_time);
        ImageView editButton = (ImageView) view.findViewById(R.id.edit_button);

        // A name containing a closing font tag is styled by highlightRedText. If that returns
        // null, the name view keeps whatever text the layout gave it.
        if (!TextUtils.isEmpty(receptionComsuptionItem.name) && receptionComsuptionItem.name.contains("</font>")) {
            SpannableString spannableString = TextFormatUtils.highlightRedText(receptionComsuptionItem.name);
            if (spannableString != null) {
                tvName.setText(spannableString);
            }
        } else {
            tvName.setText(receptionComsuptionItem.name);
        }

        // 不限次数处理
        if (receptionComsuptionItem.isNumCountless) {
            tvNum.setText("不限次数");
            tvSingle.setVisibility(View.GONE);
        } else {
            // num is a floating type, so a count of 3 is shown as "3.0". The unit label is shown
            // only for counted items.
            tvNum.setText(receptionComsuptionItem.num + "");
            tvSingle.setVisibility(View.VISIBLE);
        }
        // 设置是否永久有效
        if (receptionComsuptionItem.isValidForever) {
            tvValidTime.setText("永久有效");
            // Items valid forever skip the expiry check and get a fixed highlight colour.
            tvValidTime.setTextColor(Color.parseColor("#13B6B1"));
        } else {
            //有效期处理
            String currentTime = DateUtils.todayDate();
            boolean isExpire = false;
            if (!TextUtils.isEmpty(receptionComsuptionItem.validTime)) {
                // isExpire is true when today's date is after validTime. When validTime is empty,
                // the check is skipped, the field is hidden, and isExpire stays false, so only the
                // subtext colour is set.
                isExpire = DateUtils.isDateAfterWithTime(currentTime, receptionComsuptionItem.validTime);
            } else {
                tvValidTime.setVisibility(View.GONE);
            }
            if (isExpire) {
                if (!TextUtils.isEmpty(receptionComsuptionItem.validTime)) {
                    // Expired items show the formatted date followed by the expired marker in red.
                    // Still-valid items use a different formatter with the "valid until" prefix.
                    tvValidTime.setText(DateUtils.formatDotDateFromDateTime(receptionComsuptionItem.validTime) + "已过期");
                }
                tvValidTime.setTextColor(Color.parseColor("#FF0000"));
            } else {
                if (!TextUtils.isEmpty(receptionComsuptionItem.validTime)) {
                    tvValidTime.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(receptionComsuptionItem.validTime));
                }
                tvValidTime.setTextColor(activity.getResources().getColor(R.color.content_subtext_color));
            }
        }
        // Delete goes through a confirmation dialog. false marks this as a card row, so the item
        // goes to removedCardItems.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callConfirmDeleteItem(false, receptionComsuptionItem);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured unit and count views are rewritten in place by the dialog callback,
                // so editing does not rebuild the row.
                callEditItemNum(false, comsuptionId, tvSingle, tvNum);
            }
        });
        // Rows are appended, so an entry that was merged moves to the end of its section.
        cardItemsContainer.addView(view);
    }

    /**
     * 检查项目移除
     *
     * @param receptionComsuptionItem
     */
    private void removeCardItemView(ReceptionComsuptionItem receptionComsuptionItem) {
        // Linear scan by tag id, removing only the first match. If no row matches, neither the map
        // nor the container changes, but visibility is still refreshed.
        for (int i = 0; i < cardItemsContainer.getChildCount(); i++) {
            View view = cardItemsContainer.getChildAt(i);
            Object tag = view.getTag();
            if (!(tag instanceof ReceptionComsuptionItem))
                continue;
            ReceptionComsuptionItem tmp = (ReceptionComsuptionItem) tag;
            if (tmp.id.equals(receptionComsuptionItem.id)) {
                // The working entry is dropped together with its row. The baseline in
                // originalCardItemMap stays, but collectChangedItems only walks cardItemMap and so
                // no longer sees this id.
                cardItemMap.remove(receptionComsuptionItem.id);
                cardItemsContainer.removeViewAt(i);
                // Breaking right after removeViewAt matters, because the remaining children shift
                // down one index and the loop must not continue on stale positions.
                break;
            }
        }
        updateContainerVisibility();
    }

    /**
     * 赠送项目View
     */
    private void addGiftItemView(final ReceptionComsuptionItem receptionComsuptionItem) {
        // Gift counterpart of addCardItemView. It builds the same row layout and differs only in
        // the target container and in passing true to the delete and edit handlers.
        final String comsuptionId = receptionComsuptionItem.id;

        View view = LayoutInflater.from(activity).inflate(R.layout.item_card_gift_items, null);
        view.setTag(receptionComsuptionItem);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        ImageView deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
        final TextView tvSingle = (TextView) view.findViewById(R.id.tv_single_unit);
        final TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        TextView tvValidTime = (TextView) view.findViewById(R.id.tv_valid_time);
        ImageView editButton = (ImageView) view.findViewById(R.id.edit_button);

        if (!TextUtils.isEmpty(receptionComsuptionItem.name) && receptionComsuptionItem.name.contains("</font>")) {
            SpannableString spannableString = TextFormatUtils.highlightRedText(receptionComsuptionItem.name);
            if (spannableString != null) {
                tvName.setText(spannableString);
            }
        } else {
            tvName.setText(receptionComsuptionItem.name);
        }

        // 不限次数处理
        if (receptionComsuptionItem.isNumCountless) {
            tvNum.setText("不限次数");
            tvSingle.setVisibility(View.GONE);
        } else {
            tvNum.setText(receptionComsuptionItem.num + "");
            tvSingle.setVisibility(View.VISIBLE);
        }
        // 设置是否永久有效
        if (receptionComsuptionItem.isValidForever) {
            tvValidTime.setText("永久有效");
            tvValidTime.setTextColor(Color.parseColor("#13B6B1"));
        } else {
            //有效期处理
            String currentTime = DateUtils.todayDate();
            boolean isExpire = false;
            if (!TextUtils.isEmpty(receptionComsuptionItem.validTime)) {
                isExpire = DateUtils.isDateAfterWithTime(currentTime, receptionComsuptionItem.validTime);
            } else {
                tvValidTime.setVisibility(View.GONE);
            }
            if (isExpire) {
                if (!TextUtils.isEmpty(receptionComsuptionItem.validTime)) {
                    tvValidTime.setText(DateUtils.formatDotDateFromDateTime(receptionComsuptionItem.validTime) + "已过期");
                }
                tvValidTime.setTextColor(Color.parseColor("#FF0000"));
            } else {
                if (!TextUtils.isEmpty(receptionComsuptionItem.validTime)) {
                    tvValidTime.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(receptionComsuptionItem.validTime));
                }
                tvValidTime.setTextColor(activity.getResources().getColor(R.color.content_subtext_color));
            }
        }
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true routes a confirmed delete into removedGiftItems and the gift container.
                callConfirmDeleteItem(true, receptionComsuptionItem);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEditItemNum(true, comsuptionId, tvSingle, tvNum);
            }
        });
        giftItemsContainer.addView(view);
    }

    /**
     * 检查项目移除
     *
     * @param receptionComsuptionItem
     */
    private void removeGiftItemView(ReceptionComsuptionItem receptionComsuptionItem) {
        // Gift counterpart of removeCardItemView, with the same first-match scan, removal from
        // giftItemMap and break after removeViewAt.
        for (int i = 0; i < giftItemsContainer.getChildCount(); i++) {
            View view = giftItemsContainer.getChildAt(i);
            Object tag = view.getTag();
            if (!(tag instanceof ReceptionComsuptionItem))
                continue;
            ReceptionComsuptionItem tmp = (ReceptionComsuptionItem) tag;
            if (tmp.id.equals(receptionComsuptionItem.id)) {
                giftItemMap.remove(receptionComsuptionItem.id);
                giftItemsContainer.removeViewAt(i);
                break;
            }
        }
        updateContainerVisibility();
    }

    /**
     * 确认是否删除本项目
     */
    private void callConfirmDeleteItem(final boolean isGift, final ReceptionComsuptionItem item) {
        // A confirmed delete first records the item object in its removal list, then removes its
        // row and map entry. Cancel does nothing. The recorded object keeps its current count
        // until collectChangedItems sets it to 0.
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity, null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... result) {
                if (isGift) {
                    removedGiftItems.add(item);
                    removeGiftItemView(item);
                } else {
                    removedCardItems.add(item);
                    removeCardItemView(item);
                }

            }

            @Override
            public void onCancelClick() {

            }
        });
        confirmDialog.setMessage("确定删除此项目吗 ?");
        // The dialog is built fresh on each call, so this check only guards against showing it
        // twice within the same call.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * 编辑次数
     *
     * @param isGift
     * @param comsuptionId
     * @param unit
     * @param tvNum
     */
    private void callEditItemNum(final boolean isGift, final String comsuptionId, final TextView unit, final TextView tvNum) {
        // Opens the count dialog for one row. The id must still be in the chosen map; rows leave
        // the layout together with their map entry, so a visible row's edit button meets this
        // condition.
        final ReceptionComsuptionItem tmp;
        if (isGift) {
            tmp = giftItemMap.get(comsuptionId);
        } else {
            tmp = cardItemMap.get(comsuptionId);
        }
        final InventoryNumDialog dialog = new InventoryNumDialog(activity);
        // The dialog starts from the item's current count and unlimited flag, not from the
        // baseline.
        dialog.setRemain(tmp.num, tmp.isNumCountless);
        dialog.setListener2(new InventoryNumDialog.OnInventoryNumListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(float num, boolean isNumCountless) {
                // Only the row's count and unit views are updated. The validity line and the rest
                // of the row are left as they are.
                if (isNumCountless) {
                    tvNum.setText("不限次数");
                    unit.setVisibility(View.GONE);
                } else {
                    tvNum.setText(num + "");
                    unit.setVisibility(View.VISIBLE);
                }
                // The shared item object is changed in place, which also changes the row's tag.
                // The baseline clone keeps the old values, so editing 5.0 down to 3.0 makes
                // collectChangedItems report this item.
                tmp.num = num;
                tmp.isNumCountless = isNumCountless;
                if (isGift) {
                    // The put stores the same object under the same id again; the map already
                    // pointed at it.
                    giftItemMap.put(tmp.id, tmp);
                } else {
                    cardItemMap.put(tmp.id, tmp);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Clicks route by view id. Only the pay-type row, the refund button and the no-refund
        // button are registered, and anything else falls to the empty default.
        switch (v.getId()) {
            //选择支付方式
            case R.id.ll_pay_type:
                // Opens the shared pay-type picker with the current selection and the mode
                // argument "2". This method does not handle the chosen value; payType changes only
                // through setPayType.
                ActivityNavigator.openCommonSelectPayType(activity, payType, "2");
                break;
            //退款
            case R.id.btn_refund:
                // isRefund starts false, so until the refund button is tapped the form validates
                // and submits in no-refund mode.
                isRefund = true;
                updateModeButtons(0);
                break;
            //不退款
            case R.id.btn_no_refund:
                isRefund = false;
                updateModeButtons(1);
                break;
            default:
                break;
        }
    }

    /**
     * 更新按钮样式
     *
     * @param type 0->退款, 1->不退款
     */
    private void updateModeButtons(int type) {
        // 0 selects refund mode and any other value selects no-refund mode. Each branch sets the
        // amount row's visibility, swaps the two buttons' backgrounds and text colours, and
        // toggles the divider the opposite way.
        if (type == 0) {//退款
            refundAmountLayout.setVisibility(View.VISIBLE);
            refundButton.setBackgroundResource(R.drawable.bt_register_add_bg);
            refundButton.setTextColor(activity.getResources().getColor(R.color.white));
            noRefundButton.setBackgroundResource(R.drawable.bt_register_copy_add_bg);
            noRefundButton.setTextColor(activity.getResources().getColor(R.color.main_button_bg_color));
            divider.setVisibility(View.GONE);
        } else {//不退款
            refundAmountLayout.setVisibility(View.GONE);
            refundButton.setBackgroundResource(R.drawable.bt_register_copy_add_bg2);
            noRefundButton.setBackgroundResource(R.drawable.bt_register_add_bg2);
            refundButton.setTextColor(activity.getResources().getColor(R.color.main_button_bg_color));
            noRefundButton.setTextColor(activity.getResources().getColor(R.color.white));
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证提交
     */
    public void validateAndSubmit() {
        // The checks run in a fixed order, and the first failure shows a toast and returns:
        // missing refund amount, zero refund amount, missing pay type, missing remark, and nothing
        // to submit. Only after all of them pass does the confirmation dialog open.
        String refundAmount = refundAmountEdit.getText().toString();
        if (isRefund && TextUtils.isEmpty(refundAmount)) {
            Toast.makeText(activity, "请输入退款金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // Like the empty check above, a typed 0 is rejected only in refund mode, since no-refund
        // mode sends "0". The text has to parse as a number for Float.valueOf.
        if (isRefund && !TextUtils.isEmpty(refundAmount)) {
            float amount = Float.valueOf(refundAmount);
            // Text such as "0.00" also parses to exactly zero and is rejected here.
            if (amount == 0) {
                Toast.makeText(activity, "实际退款金额不能为0", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A pay type is required only when refunding. In no-refund mode payType may stay null, and
        // submitChange then leaves the request's pay type unset.
        if (isRefund && payType == null) {
            Toast.makeText(activity, "请选择退款方式", Toast.LENGTH_SHORT).show();
            return;
        }
        String remark = remarkEdit.getText().toString();
        // A remark is required in both modes.
        if (TextUtils.isEmpty(remark)) {
            Toast.makeText(activity, "请输入备注", Toast.LENGTH_SHORT).show();
            return;
        }
        //卡项与赠送项目都为空且未删除任何项目时不提交
        if (cardItemMap.isEmpty() && giftItemMap.isEmpty() && removedCardItems.isEmpty() && removedGiftItems.isEmpty()) {
            // This check looks only at whether any entry remains or any removal was recorded, not
            // whether counts differ. A card with untouched items therefore passes and reaches the
            // confirmation dialog.
            ToastUtils.showSampleToast(activity, "当前未操作变更，请确认");
            return;
        }
        //正式提交前确认
        confirmChange();
    }

    /**
     * 正式提交前确认
     */
    private void confirmChange() {
        // Final yes/no before sending. Only onConfirm triggers submitChange, and cancel leaves all
        // form state as it was.
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity, null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... result) {
                submitChange();
            }

            @Override
            public void onCancelClick() {

            }
        });
        confirmDialog.setMessage("确认变更此会员卡项目 ?");
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * 正式提交
     */
    public void submitChange() {
        // Must run first. It zeroes the counts of removed items and refills the changed lists that
        // the four loops below read.
        collectChangedItems();
        // Entries are gathered into two pairs of lists. The first pair becomes the request's card
        // goods and service lists, and the pair named removed* becomes its gift goods and service
        // lists.
        List<GoodsBillDetail> goodsBillDetails = new ArrayList<GoodsBillDetail>();
        List<ServiceBillDetail> serviceBillDetails = new ArrayList<ServiceBillDetail>();

        List<GoodsBillDetail> removedGoodsBillDetails = new ArrayList<GoodsBillDetail>();
        List<ServiceBillDetail> removedServiceBillDetails = new ArrayList<ServiceBillDetail>();

        // Removed card items are sent in the card lists with num 0, which collectChangedItems has
        // just set. An itemType other than "goods" or "service" is skipped.
        for (ReceptionComsuptionItem item : removedCardItems) {
            if ("goods".equals(item.itemType)) {
                GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
                goodsBillDetail.goodsName = item.name;
                goodsBillDetail.cardGoodsId = item.realId;
                goodsBillDetail.isNumCountless = item.isNumCountless;
                goodsBillDetail.isValidForever = item.isValidForever;
                goodsBillDetail.num = item.num;
                goodsBillDetails.add(goodsBillDetail);
            } else if ("service".equals(item.itemType)) {
                ServiceBillDetail serviceBillDetail = new ServiceBillDetail();
                serviceBillDetail.name = item.name;
                serviceBillDetail.cardServiceItemId = item.realId;
                serviceBillDetail.isNumCountless = item.isNumCountless;
                serviceBillDetail.isValidForever = item.isValidForever;
                serviceBillDetail.num = item.num;
                serviceBillDetails.add(serviceBillDetail);
            }
        }
        // Removed gift items go to the second pair of lists, which are sent as the gift lists.
        for (ReceptionComsuptionItem item : removedGiftItems) {
            if ("goods".equals(item.itemType)) {
                GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
                goodsBillDetail.goodsName = item.name;
                goodsBillDetail.cardGoodsId = item.realId;
                goodsBillDetail.isNumCountless = item.isNumCountless;
                goodsBillDetail.isValidForever = item.isValidForever;
                goodsBillDetail.num = item.num;
                removedGoodsBillDetails.add(goodsBillDetail);
            } else if ("service".equals(item.itemType)) {
                ServiceBillDetail serviceBillDetail = new ServiceBillDetail();
                serviceBillDetail.name = item.name;
                serviceBillDetail.cardServiceItemId = item.realId;
                serviceBillDetail.isNumCountless = item.isNumCountless;
                serviceBillDetail.isValidForever = item.isValidForever;
                serviceBillDetail.num = item.num;
                removedServiceBillDetails.add(serviceBillDetail);
            }
        }

        // Changed card items are added after the removed ones into the same card lists, carrying
        // their edited count and unlimited flag.
        for (ReceptionComsuptionItem item : changedCardItems) {
            if ("goods".equals(item.itemType)) {
                GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
                goodsBillDetail.goodsName = item.name;
                goodsBillDetail.cardGoodsId = item.realId;
                goodsBillDetail.isNumCountless = item.isNumCountless;
                goodsBillDetail.isValidForever = item.isValidForever;
                goodsBillDetail.num = item.num;
                goodsBillDetails.add(goodsBillDetail);
            } else if ("service".equals(item.itemType)) {
                ServiceBillDetail serviceBillDetail = new ServiceBillDetail();
                serviceBillDetail.name = item.name;
                serviceBillDetail.cardServiceItemId = item.realId;
                serviceBillDetail.isNumCountless = item.isNumCountless;
                serviceBillDetail.isValidForever = item.isValidForever;
                serviceBillDetail.num = item.num;
                serviceBillDetails.add(serviceBillDetail);
            }
        }

        // Changed gift items join the removed gift items in the second pair of lists.
        for (ReceptionComsuptionItem item : changedGiftItems) {
            if ("goods".equals(item.itemType)) {
                GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
                goodsBillDetail.goodsName = item.name;
                goodsBillDetail.cardGoodsId = item.realId;
                goodsBillDetail.isNumCountless = item.isNumCountless;
                goodsBillDetail.isValidForever = item.isValidForever;
                goodsBillDetail.num = item.num;
                removedGoodsBillDetails.add(goodsBillDetail);
            } else if ("service".equals(item.itemType)) {
                ServiceBillDetail serviceBillDetail = new ServiceBillDetail();
                serviceBillDetail.name = item.name;
                serviceBillDetail.cardServiceItemId = item.realId;
                serviceBillDetail.isNumCountless = item.isNumCountless;
                serviceBillDetail.isValidForever = item.isValidForever;
                serviceBillDetail.num = item.num;
                removedServiceBillDetails.add(serviceBillDetail);
            }
        }
        ChangeMemberCardItemsRequest request = new ChangeMemberCardItemsRequest();
        // Without a memberDetail, cardId is left at whatever ChangeMemberCardItemsRequest sets by
        // default.
        if (memberDetail != null) {
            request.cardId = memberDetail.cardId;
        }
        if (payType != null) {
            State payTypeOption = payType.payTypeOption;
            if (payTypeOption != null) {
                // A pay type with a standard option sends that option's value. A custom pay type
                // sends the fixed code "53" together with its customPayTypeId.
                request.payType = payTypeOption.getValue();
            } else {
                request.payType = "53";
                request.customPayTypeId = payType.customPayTypeId;
            }

        }
        String refundAmount = refundAmountEdit.getText().toString();
        // In no-refund mode the amount is sent as "0", whatever text is still in the hidden field.
        // In refund mode the text validated earlier is sent as typed.
        if (isRefund) {
            request.isRefund = true;
            request.returnAmount = refundAmount;
        } else {
            request.isRefund = false;
            request.returnAmount = "0";
        }
        request.remark = remarkEdit.getText().toString();
        request.cardCountGoodsList = goodsBillDetails;
        request.cardCountServiceList = serviceBillDetails;
        request.giftGoodsListWithFreeItems = removedGoodsBillDetails;
        request.giftServiceListWithFreeItems = removedServiceBillDetails;

        // The listener shows progress before the call and dismisses it afterwards, and it reports
        // failures with a toast.
        ChangeMemberCardItemsTask task = new ChangeMemberCardItemsTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                // A null result keeps the generic loading-error string. Otherwise the server's msg
                // is used, and it is shown only when the result is not successful.
                String msg = activity.getString(R.string.loading_error);
                boolean isOk = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isOk = true;
                        EventMessage message = new EventMessage();
                        message.setAction("refresh_member_data_action");
                        // On success, a "refresh_member_data_action" event is posted on the
                        // default EventBus so that subscribers can reload member data, and then
                        // the host activity is finished.
                        EventBus.getDefault().post(message);
                        activity.finish();
                    }
                }
                if (!isOk) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request must be attached before execute.
        task.setRequest(request);
        task.execute();
    }

    /**
     * 收集会员卡变更的项目
     */
    private void collectChangedItems() {
        // Clearing first keeps a resubmit after a failed call from sending the same changed items
        // twice.
        changedCardItems.clear();
        changedGiftItems.clear();

        for (int j = 0; j < removedCardItems.size(); j++) {
            ReceptionComsuptionItem item = removedCardItems.get(j);
            // A count of 0 marks each removed item for the server. The baseline clones keep their
            // original counts because they are separate objects.
            item.num = 0;
        }
        for (int j = 0; j < removedGiftItems.size(); j++) {
            ReceptionComsuptionItem item = removedGiftItems.get(j);
            item.num = 0;
        }

        if (!cardItemMap.isEmpty()) {
            // Every id in cardItemMap got a baseline in originalCardItemMap in the same add call,
            // so the lookup finds one. An item counts as changed when its count differs exactly,
            // such as 5.0 to 3.0, or when its unlimited flag flips.
            for (Map.Entry<String, ReceptionComsuptionItem> entry : cardItemMap.entrySet()) {
                ReceptionComsuptionItem newItem = entry.getValue();
                ReceptionComsuptionItem originalItem = originalCardItemMap.get(newItem.id);
                if (originalItem.num != newItem.num) {
                    changedCardItems.add(newItem);
                } else if (originalItem.isNumCountless != newItem.isNumCountless) {
                    changedCardItems.add(newItem);
                }
            }
        }
        if (!giftItemMap.isEmpty()) {
            // The same diff for gifts: an unchanged count and flag keep an item out of
            // changedGiftItems even if its row was rebuilt by a merge.
            for (Map.Entry<String, ReceptionComsuptionItem> entry : giftItemMap.entrySet()) {
                ReceptionComsuptionItem newItem = entry.getValue();
                ReceptionComsuptionItem originalItem = originalGiftItemMap.get(newItem.id);
                if (originalItem.num != newItem.num) {
                    changedGiftItems.add(newItem);
                } else if (originalItem.isNumCountless != newItem.isNumCountless) {
                    changedGiftItems.add(newItem);
                }
            }
        }
    }

    /**
     * 支付方式选中回调
     *
     * @param payTypeInfo
     */
    public void setPayType(PayTypeInfo payTypeInfo) {
        // Stores the selection used by validation and the request. The label shows the option's
        // description for standard types and the info's own name otherwise. payTypeInfo must not
        // be null, since its field is read right away.
        payType = payTypeInfo;
        State payTypeOption = payTypeInfo.payTypeOption;
        if (payTypeOption != null) {
            payTypeText.setText(payTypeOption.getDesc());
        } else {
            payTypeText.setText(payTypeInfo.name);
        }
    }

    @Override
    protected int getContentView() {
        // Layout inflated for this fragment. It must contain every id that findViews looks up.
        return R.layout.fragment_member_card_change;
    }
}
