/*
 * Lets staff extend the validity of each counted goods or service entry on a member card and its
 * gift entries, then submits the new dates to the server. On setup it reads a MemberDetail from
 * the host activity's intent and turns each entry into a ReceptionComsuptionItem, stored in one of
 * two maps and shown as one inflated row. Each row offers two ways to change its expiry: a free
 * date picker, or a fixed list of offsets from today. Both edit the item object held in the maps.
 * The confirm button then builds a RenewOrRechargeMemberDetail from every mapped item and runs
 * RenewMemberTask, closing the activity on success.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.StringPickerDialog;

import app.task2.RenewMemberTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

public class MemberCardDelayFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = MemberCardDelayFragment.class.getSimpleName();

    /**
     * Host activity, cached in initView; used for inflating rows, dialogs, toasts, the intent
     * extra and the final setResult/finish.
     */
    private Activity activity;

    /**
     * Member being edited; its cardId is the only field submitDelay sends besides the rebuilt item
     * lists.
     */
    private MemberDetail memberDetail;

    private LinearLayout cardHeaderLayout;
    private LinearLayout cardItemsLayout;
    private LinearLayout cardFooterLayout;
    private LinearLayout giftHeaderLayout;
    private LinearLayout giftItemsLayout;
    private LinearLayout giftFooterLayout;
    private Button confirmButton;

    /**
     * Card entries keyed by item.id, the itemType prefix plus real id. The stored object is the
     * one bound to the row's listeners, so picker edits change the value submitDelay later reads.
     */
    private HashMap<String, ReceptionComsuptionItem> cardItemMap = new HashMap<>();
    /**
     * Gift entries with the same keying as cardItemMap; kept apart so gift items go to the gift
     * lists of the request.
     */
    private HashMap<String, ReceptionComsuptionItem> giftItemMap = new HashMap<>();

    /**
     * Labels for the validity picker; their order is the index that onItemPicked switches on, so
     * reordering them changes which offset each label applies.
     */
    private String[] validityOptions = {
            "一个月后",
            "三个月后",
            "六个月后",
            "一年后",
            "永久有效"
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_member_card_delay;
    }

    /**
     * Views must be bound before init runs, because populateItems adds rows to the bound layouts
     * and then reads their child counts.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    /**
     * When the intent has no "MemberDetail" extra the cast yields null and populateItems returns
     * at once, leaving both maps empty; submitDelay then stops at its empty check before it
     * touches memberDetail.
     */
    private void init() {
        memberDetail = (MemberDetail) activity.getIntent().getSerializableExtra("MemberDetail");
        populateItems(memberDetail);
    }

    /**
     * Walks four lists in a fixed order: card goods, card services, gift goods, gift services.
     * Null lists, empty lists and null elements are skipped, so any of them just yields fewer
     * rows. Goods carry cardGoodsId with an empty cardServiceItemId, and services the reverse,
     * which is what submitDelay later copies into the request. If an id repeats within a map, the
     * later item replaces the earlier map entry. Section visibility is set once, after all rows
     * exist.
     */
    private void populateItems(MemberDetail memberDetail) {
        if (memberDetail == null) {
            return;
        }
        this.memberDetail = memberDetail;
        ArrayList<GoodsBillDetail> cardCountGoodsList = memberDetail.cardCountGoodsList;
        if(cardCountGoodsList != null && cardCountGoodsList.size() > 0){
            for(GoodsBillDetail goodsBillDetail : memberDetail.cardCountGoodsList){
                if(goodsBillDetail == null){
                    continue;
                }
                ReceptionComsuptionItem item = createItem("goods", goodsBillDetail.goodsId, goodsBillDetail.goodsName, goodsBillDetail.thumbnail, goodsBillDetail.cardGoodsId, "", goodsBillDetail.isValidForever, goodsBillDetail.validTime);
                cardItemMap.put(item.id, item);
                addItemView(false, item);
            }
        }

        ArrayList<ServiceBillDetail> cardCountServiceList = memberDetail.cardCountServiceList;
        if(cardCountServiceList != null && cardCountServiceList.size() > 0){
            for(ServiceBillDetail serviceBillDetail : memberDetail.cardCountServiceList){
                if(serviceBillDetail == null){
                    continue;
                }
                ReceptionComsuptionItem item = createItem("service", serviceBillDetail.serviceId, serviceBillDetail.name, serviceBillDetail.thumbnail, "", serviceBillDetail.cardServiceItemId, serviceBillDetail.isValidForever, serviceBillDetail.validTime);
                cardItemMap.put(item.id, item);
                addItemView(false, item);
            }
        }

        ArrayList<GoodsBillDetail> giftGoodsListWithFreeItems = memberDetail.giftGoodsListWithFreeItems;
        if(giftGoodsListWithFreeItems != null && giftGoodsListWithFreeItems.size() > 0){
            for(GoodsBillDetail goodsBillDetail : memberDetail.giftGoodsListWithFreeItems){
                if(goodsBillDetail == null){
                    continue;
                }
                ReceptionComsuptionItem item = createItem("goods", goodsBillDetail.goodsId, goodsBillDetail.goodsName, goodsBillDetail.thumbnail, goodsBillDetail.cardGoodsId, "", goodsBillDetail.isValidForever, goodsBillDetail.validTime);
                giftItemMap.put(item.id, item);
                addItemView(true, item);
            }
        }

        ArrayList<ServiceBillDetail> giftServiceListWithFreeItems = memberDetail.giftServiceListWithFreeItems;
        if(giftServiceListWithFreeItems != null && giftServiceListWithFreeItems.size() > 0){
            for(ServiceBillDetail serviceBillDetail : memberDetail.giftServiceListWithFreeItems){
                if(serviceBillDetail == null){
                    continue;
                }
                ReceptionComsuptionItem item = createItem("service", serviceBillDetail.serviceId, serviceBillDetail.name, serviceBillDetail.thumbnail, "", serviceBillDetail.cardServiceItemId, serviceBillDetail.isValidForever, serviceBillDetail.validTime);
                giftItemMap.put(item.id, item);
                addItemView(true, item);
            }
        }
        updateSectionVisibility();
    }

    /**
     * Inflates one row for an item and appends it to the card or gift list. The row shows the
     * current expiry state, and its two tappable fields open the pickers. Both pickers write their
     * text into tvRenewDate, so the chosen new expiry always appears in the same place, whichever
     * picker set it.
     */
    private void addItemView(final boolean isGift, final ReceptionComsuptionItem item) {
        View cardItemView = LayoutInflater.from(activity).inflate(R.layout.item_card_count, null);
        RemoteImageView ivCountIcon = (RemoteImageView) cardItemView.findViewById(R.id.ivCountIcon);
        TextView tvCountName = (TextView) cardItemView.findViewById(R.id.tvCountName);
        TextView tvCountDate = (TextView) cardItemView.findViewById(R.id.tvCountDate);
        final TextView tvRenewDate = (TextView) cardItemView.findViewById(R.id.tvRenewDate);
        TextView tvValidDate = (TextView) cardItemView.findViewById(R.id.tvValidDate);
        tvCountName.setText(item.name);
        ivCountIcon.showResource(R.mipmap.default_service);
        // The icon gets a default resource but is hidden, so thumbnail is not used on this row.
        ivCountIcon.setVisibility(View.GONE);

        // Expiry is found by passing today's date and validTime to DateUtils.isDateAfterWithTime.
        // An empty validTime skips the call and counts as not expired.
        String curDate = DateUtils.todayDate();
        boolean isExtiry = false;
        if(!TextUtils.isEmpty(item.validTime)){
            isExtiry = DateUtils.isDateAfterWithTime(curDate, item.validTime);
        }
        // Priority of the label: permanent validity wins even if validTime has passed, then
        // expired (date plus an expired suffix, in red), then a valid-until date. A non-permanent
        // item with empty validTime gets no text here and keeps the layout's default.
        if(item.isValidForever){
            tvCountDate.setText("永久有效");
            tvCountDate.setTextColor(Color.parseColor("#13B6B1"));
        } else {
            if (isExtiry) {
                tvCountDate.setText(DateUtils.formatDotDateFromDateTime(item.validTime) + "已过期");
                tvCountDate.setTextColor(Color.parseColor("#FF0000"));
            } else {
                if(!TextUtils.isEmpty(item.validTime)){
                    tvCountDate.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(item.validTime));
                    tvCountDate.setTextColor(Color.parseColor("#999999"));
                }
            }
        }

        tvRenewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the item's current validTime as the picker's starting value, not any date
                // chosen earlier in this screen.
                openDatePicker(isGift, item, tvRenewDate, item.validTime);
            }
        });

        tvValidDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openValidityPicker(isGift, item, tvRenewDate);
            }
        });

        if (isGift) {
            giftItemsLayout.addView(cardItemView);
        } else {
            cardItemsLayout.addView(cardItemView);
        }
    }

    /**
     * Builds the working item. The id prefixes the type to the real id, e.g. "goods" and "12" give
     * "goods12" while "service" and "12" give "service12", so a goods and a service with the same
     * real id stay apart in one map.
     */
    private ReceptionComsuptionItem createItem(String itemType, String realId, String name, String thumbnail, String cardGoodsId, String cardServiceItemId, boolean isValidForever, String validTime) {
        ReceptionComsuptionItem item = new ReceptionComsuptionItem();
        item.itemType = itemType;
        item.id = itemType + realId;
        item.realId = realId;
        item.name = name;
        item.thumbnail = thumbnail;
        item.cardGoodsId = cardGoodsId;
        item.cardServiceItemId = cardServiceItemId;
        item.isValidForever = isValidForever;
        item.validTime = validTime;
        return item;
    }

    /**
     * Shows a date picker for one item. A picked date is accepted only if DateUtils.isDateAfterAlt
     * reports it after today. The item then loses permanent validity and gets validTime set to the
     * picked date at midnight, e.g. a pick on 2030-05-01 stores "2030-05-01 00:00:00". A rejected
     * pick shows a toast and leaves the dialog open for another try.
     */
    private void openDatePicker(final boolean isGift, final ReceptionComsuptionItem item, final TextView dateView, String defaultValue) {
        final DatePickerDialog datePicker = new DatePickerDialog(activity, defaultValue);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        datePicker.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectDatetime) {
                String currentDate = DateUtils.todayDash();
                // The picker returns a date-time string. It is parsed to minute precision and
                // reformatted as a dash date, so only the day is kept and compared.
                String selectDate = DateUtils.formatDashDate(DateUtils.parseDateMinute(selectDatetime));

                if(DateUtils.isDateAfterAlt(selectDate, currentDate)){
                    dateView.setText("续至" + DateUtils.formatDotDateFromDate(selectDate));
                    if (isGift) {//如果为赠品项目
                        // The map holds the same object as item, so this get returns it, and the
                        // put stores it again under the same key.
                        ReceptionComsuptionItem comsuptionItem = giftItemMap.get(item.id);
                        comsuptionItem.isValidForever = false;
                        comsuptionItem.validTime = selectDate + " 00:00:00";
                        giftItemMap.put(item.id, comsuptionItem);
                    } else {
                        ReceptionComsuptionItem comsuptionItem = cardItemMap.get(item.id);
                        comsuptionItem.isValidForever = false;
                        comsuptionItem.validTime = selectDate + " 00:00:00";
                        cardItemMap.put(item.id, comsuptionItem);
                    }
                    // Dismissed only on an accepted date, so the user stays in the dialog after an
                    // invalid choice.
                    datePicker.dismiss();
                } else {
                    Toast.makeText(activity, "选择的日期不能早于现在的日期，请重新选择", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                datePicker.dismiss();
            }
        });
        datePicker.show();
    }

    /**
     * Offers the five fixed offsets and applies the picked one to the item right away, with no
     * check against the current expiry. The label and the stored value come from two DateUtils
     * calls with the same count and flag: shiftDateDot for the dotted text, shiftDateTime for
     * validTime.
     */
    private void openValidityPicker(final boolean isGift, final ReceptionComsuptionItem item, final TextView dateView) {
        ArrayList<String> id = new ArrayList<>();
        id.add(validityOptions[0]);
        id.add(validityOptions[1]);
        id.add(validityOptions[2]);
        id.add(validityOptions[3]);
        id.add(validityOptions[4]);

        StringPickerDialog stringPickerDialog = new StringPickerDialog(activity, "请选择", id, new StringPickerDialog.OnItemPickListener() {
            @Override
            public void onItemPicked(String name, int index) {

                // dateFlag: 2 shifts by months, 3 by years
                String cycleCount = "1";
                // Defaults equal the one-month case, so an index outside 0 to 4 would act as one
                // month, not permanent.
                int dateFlag = 2;
                boolean isValidForever = false;
                switch (index) {
                    case 0://一个月后
                        cycleCount = "1";
                        dateFlag = 2;
                        isValidForever = false;
                        break;

                    case 1://三个月后
                        cycleCount = "3";
                        dateFlag = 2;
                        isValidForever = false;
                        break;

                    case 2://六个月后
                        // Six months, e.g. cycleCount "6" with dateFlag 2 shifts today's date
                        // forward six months.
                        cycleCount = "6";
                        dateFlag = 2;
                        isValidForever = false;
                        break;

                    case 3://一年后
                        // One year is expressed as a one-step shift with the year flag, not as
                        // twelve months.
                        cycleCount = "1";
                        dateFlag = 3;
                        isValidForever = false;
                        break;

                    case 4://永久有效
                        cycleCount = "1";
                        dateFlag = 2;
                        // Permanent still takes the one-month count and flag, so validTime below
                        // gets a date one month out while isValidForever is true.
                        isValidForever = true;
                        break;
                }

                // Only the row's renew text is updated; the expiry label set in addItemView keeps
                // showing the old state.
                if(isValidForever){
                    dateView.setText("续至永久有效");
                } else {
                    dateView.setText("续至" + DateUtils.shiftDateDot(cycleCount, dateFlag));
                }
                if (isGift) {//如果为赠品项目
                    ReceptionComsuptionItem comsuptionItem = giftItemMap.get(item.id);
                    comsuptionItem.isValidForever = isValidForever;
                    comsuptionItem.validTime = DateUtils.shiftDateTime(cycleCount, dateFlag);
                    giftItemMap.put(item.id, comsuptionItem);
                } else {
                    ReceptionComsuptionItem comsuptionItem = cardItemMap.get(item.id);
                    comsuptionItem.isValidForever = isValidForever;
                    comsuptionItem.validTime = DateUtils.shiftDateTime(cycleCount, dateFlag);
                    cardItemMap.put(item.id, comsuptionItem);
                }
            }
        });
        stringPickerDialog.show();
    }

    /**
     * A section's header, list and footer are shown only when its list holds at least one row.
     * Called once after population, so each section's state is fixed for the screen's life.
     */
    private void updateSectionVisibility() {
        if (cardItemsLayout.getChildCount() > 0) {
            cardHeaderLayout.setVisibility(View.VISIBLE);
            cardItemsLayout.setVisibility(View.VISIBLE);
            cardFooterLayout.setVisibility(View.VISIBLE);
        } else {
            cardHeaderLayout.setVisibility(View.GONE);
            cardItemsLayout.setVisibility(View.GONE);
            cardFooterLayout.setVisibility(View.GONE);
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

    private void bindViews(View view) {
        cardHeaderLayout = (LinearLayout) view.findViewById(R.id.cardHeaderLayout);
        cardItemsLayout = (LinearLayout) view.findViewById(R.id.cardItemsLayout);
        cardFooterLayout = (LinearLayout) view.findViewById(R.id.cardFooterLayout);
        giftHeaderLayout = (LinearLayout) view.findViewById(R.id.giftHeaderLayout);
        giftItemsLayout = (LinearLayout) view.findViewById(R.id.giftItemsLayout);
        giftFooterLayout = (LinearLayout) view.findViewById(R.id.giftFooterLayout);
        confirmButton = (Button) view.findViewById(R.id.confirmButton);
    }

    /**
     * Only the confirm button uses this fragment's onClick; the row fields get their own anonymous
     * listeners in addItemView.
     */
    private void setListener() {
        confirmButton.setOnClickListener(this);
    }

    /**
     * Sends the state of every mapped item, changed or not, so untouched items go with their
     * original dates. Stops early with a toast when both maps are empty, which also covers a
     * missing MemberDetail.
     */
    public void submitDelay() {
        if (cardItemMap.isEmpty() && giftItemMap.isEmpty()) {
            ToastUtils.showSampleToast(activity, "当前未操作延期，请确认");
            return;
        }

        ArrayList<GoodsBillDetail> countGoodsList = new ArrayList<GoodsBillDetail>();
        ArrayList<ServiceBillDetail> countServiceList = new ArrayList<ServiceBillDetail>();
        ArrayList<GoodsBillDetail> giftGoodsListWithFreeItems = new ArrayList<GoodsBillDetail>();
        ArrayList<ServiceBillDetail> giftServiceListWithFreeItems = new ArrayList<ServiceBillDetail>();
        if (!cardItemMap.isEmpty()) {
            // Each item becomes a bare bill detail carrying only its card-side id, permanence flag
            // and validTime. The itemType decides the list, and an item of another type is
            // dropped.
            for (Map.Entry<String, ReceptionComsuptionItem> itemEntry : cardItemMap.entrySet()) {
                ReceptionComsuptionItem item = itemEntry.getValue();
                if("goods".equals(item.itemType)){//如果是商品
                    GoodsBillDetail billDetail = new GoodsBillDetail();
                    billDetail.cardGoodsId = item.cardGoodsId;
                    billDetail.isValidForever = item.isValidForever;
                    billDetail.validTime = item.validTime;
                    countGoodsList.add(billDetail);
                } else if("service".equals(item.itemType)){//如果是服务
                    ServiceBillDetail billDetail = new ServiceBillDetail();
                    billDetail.cardServiceItemId = item.cardServiceItemId;
                    billDetail.isValidForever = item.isValidForever;
                    billDetail.validTime = item.validTime;
                    countServiceList.add(billDetail);
                }
            }
        }

        if (!giftItemMap.isEmpty()) {
            for (Map.Entry<String, ReceptionComsuptionItem> itemEntry : giftItemMap.entrySet()) {
                ReceptionComsuptionItem item = itemEntry.getValue();
                if("goods".equals(item.itemType)){//如果是商品
                    GoodsBillDetail billDetail = new GoodsBillDetail();
                    billDetail.cardGoodsId = item.cardGoodsId;
                    billDetail.isValidForever = item.isValidForever;
                    billDetail.validTime = item.validTime;
                    giftGoodsListWithFreeItems.add(billDetail);
                } else if("service".equals(item.itemType)){//如果是服务
                    ServiceBillDetail billDetail = new ServiceBillDetail();
                    billDetail.cardServiceItemId = item.cardServiceItemId;
                    billDetail.isValidForever = item.isValidForever;
                    billDetail.validTime = item.validTime;
                    giftServiceListWithFreeItems.add(billDetail);
                }
            }
        }

        // The request groups the rebuilt lists under the member's cardId, with card and gift
        // entries in separate lists.
        RenewOrRechargeMemberDetail renewOrRechargeMemberDetail = new RenewOrRechargeMemberDetail();
        renewOrRechargeMemberDetail.cardId = memberDetail.cardId;
        renewOrRechargeMemberDetail.countGoodsList = countGoodsList;
        renewOrRechargeMemberDetail.countServiceList = countServiceList;
        renewOrRechargeMemberDetail.giftGoodsListWithFreeItems = giftGoodsListWithFreeItems;
        renewOrRechargeMemberDetail.giftServiceListWithFreeItems = giftServiceListWithFreeItems;

        TaskListener<ResponseResult<Void>> renewMemberTaskListener = new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            // A null result counts as failure and shows the delay-failed resource string.
            // Otherwise the server's msg and success flag decide the outcome. On success a refresh
            // event goes out on the default EventBus before the activity returns RESULT_OK and
            // finishes, so listeners learn of the change before the screen closes.
            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = activity.getString(R.string.member_delay_failed);
                if (result != null) {
                    message = result.msg;
                    success = result.success;
                    if (success) {
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_member_data_action");
                        EventBus.getDefault().post(eventMessage);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                // Failure shows result.msg when a result exists, so the toast text comes from the
                // server, not a local string.
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        RenewMemberTask renewMemberTask = new RenewMemberTask(activity, renewMemberTaskListener);
        renewMemberTask.setRequest(renewOrRechargeMemberDetail);
        renewMemberTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Ids other than confirmButton are ignored.
        switch (v.getId()) {
            case R.id.confirmButton:
                submitDelay();
                break;
        }
    }
}
