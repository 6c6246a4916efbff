/*
 * Shows one member card, fetched by the intent's card id: its balance, company, holder, borrowers,
 * linked cars, counted goods and services, and gift items. initView binds the views, reads the
 * "isFromClientAnalysis" extra and wires the click listeners, then init starts
 * MemberCardDetailTask. The task's listener switches between the loading, retry and content
 * layouts, and on success passes the result to bindMemberDetail. bindMemberDetail fills the header
 * fields and inflates rows into the car, borrower, card and gift containers through the add
 * helpers. updateSectionVisibility then hides each card or gift section whose container stayed
 * empty, and the stored detail is read later by onClick and getMemberDetail.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Borrower;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import app.task2.MemberCardDetailTask;
import app.util3.DateUtils;
import app.util3.DensityUtils;

/**
 * Acts as the click listener for its own retry, phone, client, rule and help views, so every tap
 * goes through the single id switch in onClick.
 */
public class MemberDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = MemberDetailFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private ScrollView scrollView;
    private TextView dateText;
    private TextView cardCodeText;
    private TextView cardNameText;
    private TextView companyNameText;
    private TextView balanceText;
    private TextView clientNameText;
    private TextView clientPhoneText;
    public ImageView genderIcon;
    private LinearLayout clientLayout;
    private LinearLayout carContainer;
    private LinearLayout cardContainer;
    private LinearLayout giftContainer;
    /**
     * Null while a request is pending, after a failed load, or when a successful response carried
     * no object; only bindMemberDetail sets it to a non-null value.
     */
    private MemberDetail memberDetail;
    /**
     * The card holder from the last bind that had one; init does not reset it, so during a reload
     * it still holds the previous holder.
     */
    private Client client;
    private MessageDialog tipDialog;
    /**
     * Read once in initView before setListener, which needs it to decide whether the client row is
     * clickable.
     */
    private boolean fromClientAnalysis;
    private LinearLayout ruleLayout;
    private ImageView helpIcon;
    private LinearLayout carSection;
    private View carDivider;
    private LinearLayout borrowerSection;
    private LinearLayout borrowerContainer;
    private LinearLayout goodsSection;
    private View cardSectionDivider;
    private LinearLayout giftSection;
    private View giftSectionDivider;

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_detail;
    }

    /**
     * bindViews must run first because setListener and init both use the bound views, and
     * readIntentExtras must run before setListener because setListener branches on the flag it
     * reads.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        readIntentExtras();
        setListener();
        init();
    }

    private void setListener() {
        retryLayout.setOnClickListener(this);
        clientPhoneText.setOnClickListener(this);
        // When opened from client analysis, the holder row gets no listener, so onClick never
        // receives ll_client from this screen, and its background is set to a transparent color
        // resource instead.
        if (!fromClientAnalysis) {
            clientLayout.setOnClickListener(this);
        } else {
            clientLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_00000000));
        }
        ruleLayout.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
    }

    private void readIntentExtras() {
        fromClientAnalysis = activity.getIntent().getBooleanExtra("isFromClientAnalysis", false);
    }

    private void bindViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        retryLayout = (LinearLayout) view.findViewById(R.id.ll_refresh);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        cardCodeText = (TextView) view.findViewById(R.id.tv_cardCode);
        cardNameText = (TextView) view.findViewById(R.id.tv_cardName);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        clientLayout = (LinearLayout) view.findViewById(R.id.ll_client);
        clientNameText = (TextView) view.findViewById(R.id.tv_clientName);
        clientPhoneText = (TextView) view.findViewById(R.id.tv_clientPhone);
        genderIcon = (ImageView) view.findViewById(R.id.iv_gender);
        companyNameText = (TextView) view.findViewById(R.id.tv_companyName);
        carContainer = (LinearLayout) view.findViewById(R.id.ll_carContainer);
        carDivider = view.findViewById(R.id.divider_car);
        carSection = (LinearLayout) view.findViewById(R.id.ll_carSection);
        borrowerSection = (LinearLayout) view.findViewById(R.id.ll_borrowerSection);
        borrowerContainer = (LinearLayout) view.findViewById(R.id.ll_borrower_container);
        helpIcon = (ImageView) view.findViewById(R.id.img_help);
        ruleLayout = (LinearLayout) view.findViewById(R.id.ll_rule);
        goodsSection = (LinearLayout) view.findViewById(R.id.ll_goodsSection);
        cardContainer = (LinearLayout) view.findViewById(R.id.ll_cardContainer);
        cardSectionDivider = view.findViewById(R.id.divider_card_section);
        giftSection = (LinearLayout) view.findViewById(R.id.ll_giftSection);
        giftContainer = (LinearLayout) view.findViewById(R.id.ll_giftContainer);
        giftSectionDivider = view.findViewById(R.id.divider_gift_section);
    }

    /**
     * Public so the host can reload; the retry layout also calls it, and each call starts a new
     * task, so every load goes through the same pre and post callbacks.
     */
    public void init() {
        // Cleared first so that a tap on the client row during a reload finds no data instead of
        // the previous card.
        memberDetail = null;
        // Passed unchanged to execute; if the extra is absent the task receives null.
        String cardId = activity.getIntent().getStringExtra("cardId");
        new MemberCardDetailTask(activity, new TaskListener<ResponseResult<MemberDetail>>() {

            @Override
            public void onPreExecute() {
                // Clears the three row containers before the request, so a retry does not leave
                // rows from the previous load in place; the borrower container is cleared later,
                // in addBorrowers.
                carContainer.removeAllViews();
                cardContainer.removeAllViews();
                giftContainer.removeAllViews();
                scrollView.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<MemberDetail> result) {
                boolean success = false;
                // Fallback text for a null result; any non-null result replaces it with its own
                // msg, so a server message is what the toast shows on failure.
                String msg = activity.getString(R.string.tip_request_failed);
                if (result != null) {
                    msg = result.msg;
                    // A success flag alone shows the content; if resultObject is null,
                    // bindMemberDetail changes nothing and the scroll view shows the fields as
                    // they already were.
                    if (result.success) {
                        success = true;
                        scrollView.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        bindMemberDetail(result.resultObject);
                    }
                }
                // On failure show the retry layout and the error message
                if (!success) {
                    scrollView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(cardId);
    }

    /**
     * Does nothing when given null, so memberDetail keeps the null that init set and the screen
     * keeps its earlier text.
     */
    private void bindMemberDetail(MemberDetail memberDetail) {
        if (memberDetail != null) {
            this.memberDetail = memberDetail;
            // Formats with the default locale's currency symbol, grouping and decimals rather than
            // a fixed pattern.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            balanceText.setText(format.format(memberDetail.balance));
            if (memberDetail.company != null) {
                companyNameText.setText(memberDetail.company.companyName);
            }
            if (memberDetail.cardHolder != null) {
                client = memberDetail.cardHolder;
                // An empty name leaves the name view with whatever text it already had, from the
                // layout or an earlier load.
                if (!TextUtils.isEmpty(client.clientName)) {
                    clientNameText.setText(client.clientName);
                }
               // An option value of "1" shows the male icon and "0" the female icon; a missing
               // option or any other value hides the icon.
               if(client.genderOption != null && "1".equals(client.genderOption.getValue())) {
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.ic_male);
                } else if(client.genderOption != null && "0".equals(client.genderOption.getValue())) {
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.ic_female);
                } else {
                    genderIcon.setVisibility(View.GONE);
                }
                // The phone view is hidden when there is no number, so its click listener cannot
                // fire for an empty phone.
                if (!TextUtils.isEmpty(client.clientPhone)) {
                    clientPhoneText.setText(client.clientPhone);
                    clientPhoneText.setVisibility(View.VISIBLE);
                } else {
                    clientPhoneText.setVisibility(View.GONE);
                }
            }

            // The borrower section is shown only when the list has at least one entry.
            if (memberDetail.borrower != null && memberDetail.borrower.size() > 0) {
                borrowerSection.setVisibility(View.VISIBLE);
                addBorrowers(memberDetail.borrower);
            } else {
                borrowerSection.setVisibility(View.GONE);
            }
            cardCodeText.setText("卡号：" + memberDetail.cardCode);
            cardNameText.setText("名称：" + memberDetail.cardName);
            // An empty creation date leaves the date view unchanged.
            if (!TextUtils.isEmpty(memberDetail.dateCreated)) {
                dateText.setText(DateUtils.formatDotDateFromDateTimeValue(memberDetail.dateCreated));
            }
            // Clears the car rows again so that a bind reached without onPreExecute still replaces
            // rows instead of appending to them.
            carContainer.removeAllViewsInLayout();
            ArrayList<CarInfo> cars = memberDetail.cars;
            // Visibility follows the size of the whole list, not how many cars pass the
            // isAvailable check below, so the section stays visible even if every car is filtered
            // out.
            if (cars != null && cars.size() > 0) {
                carSection.setVisibility(View.VISIBLE);
                for (int i = 0; i < cars.size(); i++) {
                    CarInfo car = cars.get(i);
                    // Passes the car's position and the size of the full list, so the last-row
                    // check in addCarView counts unavailable cars too.
                    if (car.isAvailable) {
                        addCarView(car, cars.size(), i);
                    }
                }
            } else {
                carSection.setVisibility(View.GONE);
            }
            cardContainer.removeAllViewsInLayout();
            giftContainer.removeAllViewsInLayout();
            // Goods and services held on the card go into cardContainer with isGift false; null
            // entries are skipped.
            ArrayList<GoodsBillDetail> cardCountGoodsList = memberDetail.cardCountGoodsList;
            if (cardCountGoodsList != null && cardCountGoodsList.size() > 0) {
                for (GoodsBillDetail goods : memberDetail.cardCountGoodsList) {
                    if (goods != null) {
                        addCardItemView(false, goods.goodsName, goods.num, goods.isValidForever,
                                goods.validTime, goods.isNumCountless);
                    }
                }
            }
            ArrayList<ServiceBillDetail> cardCountServiceList = memberDetail.cardCountServiceList;
            if (cardCountServiceList != null && cardCountServiceList.size() > 0) {
                for (ServiceBillDetail serviceBillDetail : memberDetail.cardCountServiceList) {
                    if (serviceBillDetail != null) {
                        addCardItemView(false, serviceBillDetail.name, serviceBillDetail.num, serviceBillDetail.isValidForever,
                                serviceBillDetail.validTime, serviceBillDetail.isNumCountless);
                    }
                }
            }

            // Gift goods and services use the same row builder with isGift true, so they go into
            // giftContainer.
            ArrayList<GoodsBillDetail> giftGoodsListWithFreeItems = memberDetail.giftGoodsListWithFreeItems;
            if (giftGoodsListWithFreeItems != null && giftGoodsListWithFreeItems.size() > 0) {
                for (GoodsBillDetail goods : memberDetail.giftGoodsListWithFreeItems) {
                    if (goods != null) {
                        addCardItemView(true, goods.goodsName, goods.num, goods.isValidForever,
                                goods.validTime, goods.isNumCountless);
                    }
                }
            }
            ArrayList<ServiceBillDetail> giftServiceListWithFreeItems = memberDetail.giftServiceListWithFreeItems;
            if (giftServiceListWithFreeItems != null && giftServiceListWithFreeItems.size() > 0) {
                for (final ServiceBillDetail serviceBillDetail : memberDetail.giftServiceListWithFreeItems) {
                    if (serviceBillDetail != null) {
                        addCardItemView(true, serviceBillDetail.name, serviceBillDetail.num, serviceBillDetail.isValidForever,
                                serviceBillDetail.validTime, serviceBillDetail.isNumCountless);
                    }
                }
            }

            // Must come after every addCardItemView call, because it decides each section's
            // visibility from its container's child count.
            updateSectionVisibility();
        }
    }

    /**
     * Clears the container before adding rows, so each load replaces the borrower list. Each row
     * is tagged with its Borrower, and tapping its phone opens a call dialog for the borrower
     * captured in the final local.
     */
    private void addBorrowers(List<Borrower> borrowers) {
        borrowerContainer.removeAllViews();
        for (int i = 0; i < borrowers.size(); i++) {
            final Borrower item = borrowers.get(i);
            View itemView = LayoutInflater.from(activity).inflate(R.layout.view_borrower_item, null);
            itemView.setTag(item);
            TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
            TextView phoneText = (TextView) itemView.findViewById(R.id.tv_phone);
            View divider = itemView.findViewById(R.id.divider);
            LinearLayout carListContainer = (LinearLayout) itemView.findViewById(R.id.ll_carList);

            // Only the last row hides its bottom divider; with 3 borrowers, rows 0 and 1 show it
            // and row 2 hides it.
            if (i == borrowers.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            nameText.setText(item.clientName);
            phoneText.setText(item.clientPhone);
            phoneText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DensityUtils.showCallDialog(activity, item.clientName, item.clientPhone);
                }
            });
            ArrayList<CarInfo> cars = item.cars;
            // Cars under a borrower are listed without the isAvailable check used for the card's
            // own cars.
            if (cars != null && cars.size() > 0) {
                carListContainer.setVisibility(View.VISIBLE);
                for (int j = 0; j < cars.size(); j++) {
                    CarInfo itemCar = cars.get(j);
                    View carView = LayoutInflater.from(activity).inflate(R.layout.view_item_car_number_and_model_card_mulitilar, null);
                    TextView carNumberText = (TextView) carView.findViewById(R.id.tv_carNumber);
                    TextView carModelText = (TextView) carView.findViewById(R.id.tv_carModel);
                    carNumberText.setText(itemCar.carNumber);
                    // The model description is preferred, then the raw type, otherwise the model
                    // text is set to blank.
                    if (itemCar.modelDetail != null) {
                        carModelText.setText(itemCar.modelDetail.description);
                    } else {
                        if (!TextUtils.isEmpty(itemCar.type)) {
                            carModelText.setText(itemCar.type);
                        } else {
                            carModelText.setText("");
                        }
                    }
                    carListContainer.addView(carView);
                }
            } else {
                carListContainer.setVisibility(View.GONE);
            }

            borrowerContainer.addView(itemView);
        }

    }


    /**
     * size and i are the list size and position from bindMemberDetail. The last position hides the
     * row divider and shows carDivider below the section. carDivider is one shared view, so its
     * final state comes from the last row actually added.
     */
    private void addCarView(CarInfo car, int size, int i) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.view_car_item_single, null);
        itemView.setTag(car);
        TextView carNumberText = (TextView) itemView.findViewById(R.id.tv_car_number);
        TextView carModelText = (TextView) itemView.findViewById(R.id.tv_car_model);
        View divider = itemView.findViewById(R.id.divider);
        if (i == size - 1) {
            divider.setVisibility(View.GONE);
            carDivider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
            carDivider.setVisibility(View.GONE);
        }

        carNumberText.setText(car.carNumber);
        // Same fallback order as the borrower car rows: model description, then type, then blank.
        if (car.modelDetail != null) {
            carModelText.setText(car.modelDetail.description);
        } else {
            if (!TextUtils.isEmpty(car.type)) {
                carModelText.setText(car.type);
            } else {
                carModelText.setText("");
            }
        }
        carContainer.addView(itemView);
    }

    /**
     * Builds one row for a goods or service entry and adds it to the gift or card container
     * depending on isGift. The validity text is fixed text for never-expiring items, red with an
     * expiry suffix once the date has passed, and blue "valid until" text otherwise.
     */
    private void addCardItemView(boolean isGift, String name, float num, boolean isForever,
                                 String validTime, boolean isNumCountless) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_member_card_item_goods_or_service, null);
        RemoteImageView iconImg = (RemoteImageView) view.findViewById(R.id.serviceIconImg);
        TextView nameText = (TextView) view.findViewById(R.id.tv_name);
        TextView validText = (TextView) view.findViewById(R.id.tv_goodsOrService_valid_time);
        TextView numText = (TextView) view.findViewById(R.id.tv_goodsOrService_count);

        // The icon gets the load-fail drawable and is then hidden, so these rows show no image.
        iconImg.showResource(R.drawable.icon_load_fail);
        iconImg.setVisibility(View.GONE);
        nameText.setText(name);
        if (isForever) {
            validText.setText("永久有效");
            validText.setTextColor(Color.parseColor("#13B6B1"));
        } else {
            // Compares today's date with validTime through DateUtils.isDateAfterWithTime; an item
            // whose date is already past takes the red branch.
            String nowDate = DateUtils.todayDate();
            boolean isOverDate = false;
            // Without a validTime, isOverDate stays false, so the row takes the non-expired
            // branch, turns blue and keeps the layout's default text.
            if (!TextUtils.isEmpty(validTime)) {
                isOverDate = DateUtils.isDateAfterWithTime(nowDate, validTime);
            }
            if (isOverDate) {
                if (!TextUtils.isEmpty(validTime)) {
                    validText.setText(DateUtils.formatDotDateFromDateTime(validTime) + "已过期");
                }
                validText.setTextColor(Color.parseColor("#FF0000"));
            } else {
                if (!TextUtils.isEmpty(validTime)) {
                    validText.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(validTime));
                }
                validText.setTextColor(activity.getResources().getColor(R.color.text_blue));
            }
        }
        // The countless flag overrides num; otherwise num is a float, so a count of 3 shows as
        // "×3.0".
        if (isNumCountless) {
            numText.setText("不限次数");
        } else {
            numText.setText("×" + num);
        }
        if (isGift) {
            giftContainer.addView(view);
        } else {
            cardContainer.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // ll_rule and img_help fall through to the same help dialog.
        switch (v.getId()) {
            case R.id.ll_refresh:
                init();
                break;
            case R.id.tv_clientPhone:
                // client stays null until a bind that includes a card holder, so tapping the phone
                // before that does nothing.
                if (client != null) {
                    DensityUtils.showCallDialog(activity, client.clientName,
                            client.clientPhone);
                }
                break;
            case R.id.ll_client:
                // Reads the memberDetail field, which init clears, so taps during a reload are
                // ignored.
                if (memberDetail != null && memberDetail.cardHolder != null) {
                    ActivityNavigator.openClientDetailById(activity, memberDetail.cardHolder.clientId);
                }
                break;
            case R.id.ll_rule:
            case R.id.img_help:
                showHelpDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Header, container and divider of each section are switched together, so a section with no
     * rows leaves no empty header or divider behind.
     */
    private void updateSectionVisibility() {
        if (cardContainer.getChildCount() > 0) {
            goodsSection.setVisibility(View.VISIBLE);
            cardContainer.setVisibility(View.VISIBLE);
            cardSectionDivider.setVisibility(View.VISIBLE);
        } else {
            goodsSection.setVisibility(View.GONE);
            cardContainer.setVisibility(View.GONE);
            cardSectionDivider.setVisibility(View.GONE);
        }

        if (giftContainer.getChildCount() > 0) {
            giftSection.setVisibility(View.VISIBLE);
            giftContainer.setVisibility(View.VISIBLE);
            giftSectionDivider.setVisibility(View.VISIBLE);
        } else {
            giftSection.setVisibility(View.GONE);
            giftContainer.setVisibility(View.GONE);
            giftSectionDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new dialog on each call and keeps it in tipDialog so the confirm callback can
     * dismiss it; the cancel button is hidden, which is why onCancelClick is empty.
     */
    private void showHelpDialog() {
        tipDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

            @Override
            public void onConfirmClick() {
                tipDialog.dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        });
        tipDialog.setFinishOnBack(true);
        tipDialog.setTitleText("提示");
        // The text explains when a card-borrowing relation can be set up and how to cancel it from
        // the card edit menu.
        tipDialog.setMessage("场景：客户进店时，朋友在本店有卡，且支持借用消费时可建立借卡关系。借卡客户名下车辆可使用该卡内项目\n\n取消借卡方法：右上角\"卡编辑\"-取消借卡关系");
        tipDialog.setConfirmText("明白了");
        tipDialog.setCancelVisible(false);
        tipDialog.show();
    }

    /**
     * Returns null before the first successful load, during a reload, or when the response carried
     * no detail object.
     */
    public MemberDetail getMemberDetail() {
        return memberDetail;
    }
}
