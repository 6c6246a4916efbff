/*
 * Shows the detail of a member card that has been invalidated: it reads a bill id from the hosting
 * activity's intent, fetches the card detail with a background task and fills the views from the
 * result. initView binds the views, wires click handling and then calls init, which switches
 * between the loading, content and retry layouts as the task runs. On success bindCardDetail
 * writes the card header, holder, borrowers, cars and counted or gifted items, then the
 * invalidation record: operator, time, pay type, refund and remark. The bound result is kept in
 * cardDetail and the holder in holder, so later clicks can open the holder's client page or dial
 * the holder's phone. A help icon opens a dialog explaining card borrowing.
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
import com.jalvonex.supercarstore.model.InvalidCardDetailResult;
import com.jalvonex.supercarstore.model.Operator;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import app.task2.InvalidCardDetailTask;
import app.util3.DateUtils;
import app.util3.NetworkUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 失效卡详情
 */
public class InvalidCardDetailFragment extends BaseProgressFragment implements View.OnClickListener{
    private static final String TAG = InvalidCardDetailFragment.class.getSimpleName();
    /**
     * Host activity captured in initView; init, the inflaters, the dialog and the phone calls all
     * use it, so it must be set before init runs.
     */
    private Activity activity;

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private ScrollView contentScroll;
    private TextView balanceText;
    private TextView cardNumberText;
    private TextView cardNameText;
    private TextView holderNameText;
    private TextView holderPhoneText;
    private TextView createdDateText;

    private LinearLayout holderLayout;
    /**
     * Card holder from the last successful bind; it stays null when the result has no card or no
     * holder, and the holder phone click then does nothing.
     */
    private Client holder;
    private TextView companyText;
    private LinearLayout borrowerSection;
    private LinearLayout borrowerContainer;
    private ImageView helpIcon;
    /**
     * Whole result of the last bind; cleared at the start of each init, so a holder tap during a
     * load or after a failed load opens nothing.
     */
    private InvalidCardDetailResult cardDetail;
    private LinearLayout carsLayout;
    /**
     * Separator below the card's car list; only addCar ever shows it, when the last car is added,
     * so with no cars it keeps its layout visibility.
     */
    private View carsDivider;

    private LinearLayout goodsSection;
    private LinearLayout giftSection;
    private View goodsDivider;
    private View giftDivider;
    private LinearLayout goodsContainer;
    private LinearLayout giftContainer;
    private TextView operatorText;
    private TextView invalidTimeText;
    private TextView refundText;
    private TextView payTypeText;
    private TextView remarkText;
    /**
     * Kept as a field so the dialog's own confirm callback can reach and dismiss it; each
     * showExplainDialog call replaces it with a new dialog.
     */
    private MessageDialog explainDialog;
    public ImageView genderImage;

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.member_invalid_list_frag;
    }

    @Override
    protected void initView(View view) {
        // activity is read before init because init pulls the bill id from its intent; binding
        // must come before setListener and init, whose callbacks use the bound view fields.
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    /**
     * Looks up each view once into a field; the ids must exist in the layout from getContentView,
     * or findViewById yields null and the later setText and setVisibility calls fail.
     */
    private void bindViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
        retryLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);
        contentScroll = (ScrollView) view.findViewById(com.jalvonex.supercarstore.R.id.sv_content);

        balanceText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.card_balance_text);
        cardNumberText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.card_number_text);
        cardNameText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.tv_card_name_2);

        holderNameText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.holder_name_text);
        holderPhoneText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.holder_phone_text);
        genderImage = (ImageView) view.findViewById(com.jalvonex.supercarstore.R.id.gender_image);
        createdDateText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.created_date_text);

        holderLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.holder_layout);
        holderNameText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.holder_name_text);
        companyText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.company_name_view);
        carsLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.cars_layout);
        carsDivider = view.findViewById(com.jalvonex.supercarstore.R.id.bind_car_divider);

        borrowerSection = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.borrower_section);
        borrowerContainer = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.borrower_container);
        helpIcon = (ImageView) view.findViewById(com.jalvonex.supercarstore.R.id.help_icon);

        goodsSection = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.goods_section);
        goodsContainer = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.layout_services);
        goodsDivider = view.findViewById(com.jalvonex.supercarstore.R.id.goods_divider);
        giftSection = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.gift_section);
        giftContainer = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.gift_container);
        giftDivider = view.findViewById(com.jalvonex.supercarstore.R.id.gift_divider);

        operatorText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.operator_text_2);
        invalidTimeText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.invalid_time_text);
        refundText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.refund_text);
        payTypeText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.pay_type_text_2);
        remarkText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.remark_tv);
    }

    /**
     * Only these four views route to onClick, where each case is chosen by the clicked view's id.
     */
    private void setListener() {
        retryLayout.setOnClickListener(this);
        holderLayout.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        holderPhoneText.setOnClickListener(this);
    }

    /**
     * Can run again from the retry layout; it resets cardDetail first, and when the intent carries
     * no memberCardBillId (null or empty) it returns before any task starts, leaving the layouts
     * as inflated.
     */
    public void init() {
        cardDetail = null;
        String memberCardBillId = activity
                .getIntent()
                .getStringExtra("memberCardBillId");
        if(TextUtils.isEmpty(memberCardBillId)) {
            return;
        }
        InvalidCardDetailTask task = new InvalidCardDetailTask(activity, new TaskListener<ResponseResult<InvalidCardDetailResult>>() {
            @Override
            public void onPreExecute() {
                // Before the request the content and retry layouts are hidden and only the loading
                // layout shows.
                contentScroll.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<InvalidCardDetailResult> responseResult) {
                // success starts false and the message starts as the generic failure string, so a
                // null response falls to the failure branch with that text; a non-null response
                // replaces the message with its own msg, whether or not it succeeded.
                boolean success = false;
                String msg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                if(responseResult != null) {
                    msg = responseResult.msg;
                    success = responseResult.success;
                    if(success) {
                        contentScroll.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        // Content is made visible before binding, so a successful response whose
                        // resultObject is null still shows the content with its layout defaults,
                        // because bindCardDetail returns early on null.
                        bindCardDetail(responseResult.resultObject);
                    }
                }
                // Any failure, whether no response or success false, hides the content, shows the
                // retry layout and toasts the message; tapping retry calls init again.
                if (!success) {
                    contentScroll.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The bill id from the intent is the task's only argument.
        task.execute(memberCardBillId);
    }

    /**
     * 添加借卡人
     *
     * @param borrowers
     */
    private void addBorrowers(List<Borrower> borrowers) {
        // Clears the container first, so each call replaces the borrower rows instead of appending
        // to them; the caller passes only a non-empty list.
        borrowerContainer.removeAllViews();
        for (int i = 0; i < borrowers.size(); i++) {
            final Borrower borrower = borrowers.get(i);
            // Each borrower row carries its borrower as the view tag and holds its own nested list
            // of that borrower's cars.
            View workerView = LayoutInflater.from(activity).inflate(com.jalvonex.supercarstore.R.layout.member_detail_car_item2, null);
            workerView.setTag(borrower);

            TextView nameText = (TextView) workerView.findViewById(com.jalvonex.supercarstore.R.id.client_name_2);
            TextView phoneText = (TextView) workerView.findViewById(com.jalvonex.supercarstore.R.id.phone_text_2);
            View divider = workerView.findViewById(R.id.divider);
            LinearLayout carsLayout = (LinearLayout) workerView.findViewById(com.jalvonex.supercarstore.R.id.cars_layout_2);

            // The row divider is hidden only on the last row; with three borrowers, rows 0 and 1
            // show it and row 2 hides it.
            if (i == borrowers.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            nameText.setText(borrower.clientName);
            phoneText.setText(borrower.clientPhone);

            // borrower is final so the listener captures this row's borrower; tapping a row's
            // phone dials that borrower, not the card holder.
            phoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkUtils.callPhone(activity, borrower.clientName, borrower.clientPhone);
                }
            });

            ArrayList<CarInfo> carInfos = borrower.cars;
            // The nested car list is shown only when the borrower has at least one car; otherwise
            // it is hidden so an empty block takes no space.
            if (carInfos != null && carInfos.size() > 0) {
                carsLayout.setVisibility(View.VISIBLE);
                for (int j = 0; j < carInfos.size(); j++) {
                    CarInfo carInfo = carInfos.get(j);
                    View carView = LayoutInflater.from(activity).inflate(com.jalvonex.supercarstore.R.layout.car_child_item, null);
                    TextView carNumberText = (TextView) carView.findViewById(com.jalvonex.supercarstore.R.id.car_palte);
                    TextView carDescText = (TextView) carView.findViewById(com.jalvonex.supercarstore.R.id.tv_vehicle_type_2);
                    carNumberText.setText(carInfo.carNumber);
                    // A car's description prefers the model detail's description, falls back to
                    // the type text when that is non-empty, and otherwise keeps the layout's
                    // default text.
                    if (carInfo.modelDetail != null) {
                        carDescText.setText(carInfo.modelDetail.description);
                    } else if (!TextUtils.isEmpty(carInfo.type)) {
                        carDescText.setText(carInfo.type);
                    }
                    carsLayout.addView(carView);
                }
            } else {
                carsLayout.setVisibility(View.GONE);
            }

            borrowerContainer.addView(workerView);
        }
    }

    /**
     * 添加车辆
     *
     * @param carInfo
     * @param carInfos
     * @param position
     */
    private void addCar(CarInfo carInfo, ArrayList<CarInfo> carInfos, int position) {
        // Appends one car row to the card's car list; position and the whole list are passed only
        // to tell whether this row is the last.
        View carView = LayoutInflater.from(activity).inflate(com.jalvonex.supercarstore.R.layout.member_detail_car_item, null);
        carView.setTag(carInfo);
        TextView carNumberText = (TextView) carView.findViewById(com.jalvonex.supercarstore.R.id.tv1);
        TextView carDescText = (TextView) carView.findViewById(com.jalvonex.supercarstore.R.id.tv2);
        View divider = carView.findViewById(R.id.divider);
        // On the last position the row's own divider is hidden and the section divider below the
        // list is shown; with two cars, position 0 keeps its divider, and position 1 hides it and
        // reveals carsDivider.
        if (position == carInfos.size() - 1) {
            divider.setVisibility(View.GONE);
            carsDivider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        carNumberText.setText(carInfo.carNumber);
        // Same description fallback as the borrower cars: model description, else a non-empty
        // type, else unchanged.
        if (carInfo.modelDetail != null) {
            carDescText.setText(carInfo.modelDetail.description);
        } else if (!TextUtils.isEmpty(carInfo.type)) {
            carDescText.setText(carInfo.type);
        }
        carsLayout.addView(carView);
    }

    private void updateSectionVisibility() {
        // 次数段和赠送段只在有条目时展示
        if (goodsContainer.getChildCount() > 0) {
            goodsSection.setVisibility(View.VISIBLE);
            goodsContainer.setVisibility(View.VISIBLE);
            goodsDivider.setVisibility(View.VISIBLE);
        } else {
            goodsSection.setVisibility(View.GONE);
            goodsContainer.setVisibility(View.GONE);
            goodsDivider.setVisibility(View.GONE);
        }

        if (giftContainer.getChildCount() > 0) {
            giftSection.setVisibility(View.VISIBLE);
            giftContainer.setVisibility(View.VISIBLE);
            giftDivider.setVisibility(View.VISIBLE);
        } else {
            giftSection.setVisibility(View.GONE);
            giftContainer.setVisibility(View.GONE);
            giftDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 添加次数段
     *
     * @param isGoods
     * @param name
     * @param num
     * @param isForeverValid
     * @param validTime
     * @param foreverNum
     */
    private void addCardItem(boolean isGoods, String name, float num, boolean isForeverValid, String validTime, boolean foreverNum) {
        // Inflates one item row; the picture view gets a default drawable and is then hidden, so
        // these rows show no image.
        View itemView = LayoutInflater.from(activity).inflate(com.jalvonex.supercarstore.R.layout.reception_detail_service_item4, null);
        RemoteImageView phoneImageView = (RemoteImageView) itemView.findViewById(com.jalvonex.supercarstore.R.id.phone_image_view);
        TextView nameText = (TextView) itemView.findViewById(com.jalvonex.supercarstore.R.id.client_name_2);
        TextView dateText = (TextView) itemView.findViewById(com.jalvonex.supercarstore.R.id.tv_lock_desc);
        TextView countText = (TextView) itemView.findViewById(com.jalvonex.supercarstore.R.id.tv_num_2);
        phoneImageView.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
        phoneImageView.setVisibility(View.GONE);
        nameText.setText(name);
        // Forever-valid items ignore validTime and show the permanent label in teal.
        if (isForeverValid) {
            dateText.setText("永久有效");
            dateText.setTextColor(Color.parseColor("#13B6B1"));
        } else {
            // The row counts as expired when DateUtils.isDateAfterWithTime(today, validTime)
            // returns true; an empty validTime skips that check and is treated as not expired.
            String today = DateUtils.todayDate();
            boolean beforeNow = false;
            if (!TextUtils.isEmpty(validTime)) {
                beforeNow = DateUtils.isDateAfterWithTime(today, validTime);
            }
            // Expired rows show the formatted valid time with the expired suffix in red, and other
            // rows show the valid-until prefix in grey; with an empty validTime only the color
            // changes and the text keeps its layout value.
            if (beforeNow) {
                if (!TextUtils.isEmpty(validTime)) {
                    dateText.setText(DateUtils.formatDotDateFromDateTime(validTime) + "已过期");
                }
                dateText.setTextColor(Color.parseColor("#FF0000"));
            } else {
                if (!TextUtils.isEmpty(validTime)) {
                    dateText.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(validTime));
                }
                dateText.setTextColor(Color.parseColor("#999999"));
            }
        }
        // Unlimited items show the no-limit label; otherwise the float count is concatenated as
        // is, so a num of 3 displays as ×3.0.
        if (foreverNum) {
            countText.setText("不限次数");
        } else {
            countText.setText("×" + num);
        }
        // The isGoods flag picks the container: true goes to the gift container and false to the
        // counted-items container, whether the item is a good or a service.
        if (isGoods) {
            giftContainer.addView(itemView);
        } else {
            goodsContainer.addView(itemView);
        }
    }

    /**
     * A null result returns at once and leaves cardDetail null. The card section runs only when
     * memberCard is present, but the invalidation fields after it are written for any non-null
     * result.
     */
    private void bindCardDetail(InvalidCardDetailResult invalidCardDetailResult) {
        if(null == invalidCardDetailResult) {
            return;
        }
            if(invalidCardDetailResult.memberCard != null) {
                // The balance is formatted with the device's default-locale currency format.
                balanceText.setText(NumberFormat.getCurrencyInstance().format(invalidCardDetailResult.memberCard.balance));
                cardNumberText.setText("卡号：" + invalidCardDetailResult.memberCard.cardCode);
                cardNameText.setText("名称：" + invalidCardDetailResult.memberCard.cardName);
                if(invalidCardDetailResult.memberCard.cardHolder != null) {
                    // holder is assigned only when a card holder exists; the holder phone click
                    // reads it.
                    holder = invalidCardDetailResult.memberCard.cardHolder;
                    if(!TextUtils.isEmpty(holder.clientName)) {
                        holderNameText.setText(holder.clientName);
                    }
                    if (holder.genderOption != null) {
                        genderImage.setVisibility(View.VISIBLE);
                        // A gender value of "1" selects the female icon, any other present value
                        // selects the male icon, and a missing option hides the icon.
                        if ("1".equals(holder.genderOption.getValue())) {
                            genderImage.setImageResource(com.jalvonex.supercarstore.R.drawable.female_icon);
                        } else {
                            genderImage.setImageResource(com.jalvonex.supercarstore.R.drawable.male_icon);
                        }
                    } else {
                        genderImage.setVisibility(View.GONE);
                    }
                    // An empty phone hides the phone line, which also removes its click target.
                    if (!TextUtils.isEmpty(holder.clientPhone)) {
                        holderPhoneText.setText(holder.clientPhone);
                        holderPhoneText.setVisibility(View.VISIBLE);
                    } else {
                        holderPhoneText.setVisibility(View.GONE);
                    }
                }
                // 办理时间
                createdDateText.setText(invalidCardDetailResult.memberCard.dateCreated.replace("-","."));
                if(invalidCardDetailResult.memberCard.company != null) {
                    String companyName = invalidCardDetailResult.memberCard.company.companyName;
                    companyText.setText(companyName);
                }
                // 借卡人
                if (invalidCardDetailResult.memberCard.borrower != null && invalidCardDetailResult.memberCard.borrower.size() > 0) {
                    // The borrower section is shown only for a non-empty list, and addBorrowers
                    // then rebuilds its rows.
                    borrowerSection.setVisibility(View.VISIBLE);
                    addBorrowers(invalidCardDetailResult.memberCard.borrower);
                } else {
                    borrowerSection.setVisibility(View.GONE);
                }
                // 车辆
                if (invalidCardDetailResult.memberCard.cars != null && invalidCardDetailResult.memberCard.cars.size() > 0) {
                    // Each car is added with its index so addCar can tell when it reaches the last
                    // one.
                    ArrayList<CarInfo> cars = invalidCardDetailResult.memberCard.cars;
                    for (int i = 0; i < cars.size(); i++) {
                        addCar(cars.get(i), cars, i);
                    }
                }
                // 商品
                if (invalidCardDetailResult.memberCard.cardCountGoodsList != null && invalidCardDetailResult.memberCard.cardCountGoodsList.size() > 0) {
                    // Null entries in every item list are skipped; counted goods and counted
                    // services both pass false and so land in the counted-items container.
                    for (GoodsBillDetail goodsBillDetail : invalidCardDetailResult.memberCard.cardCountGoodsList) {
                        if (goodsBillDetail == null) {
                            continue;
                        }
                        addCardItem(
                                false,
                                goodsBillDetail.goodsName,
                                goodsBillDetail.num,
                                goodsBillDetail.isValidForever,
                                goodsBillDetail.validTime,
                                goodsBillDetail.isNumCountless);
                    }
                }
                // 服务
                if (invalidCardDetailResult.memberCard.cardCountServiceList != null && invalidCardDetailResult.memberCard.cardCountServiceList.size() > 0) {
                    for (ServiceBillDetail serviceBillDetail : invalidCardDetailResult.memberCard.cardCountServiceList) {
                        if (serviceBillDetail == null) {
                            continue;
                        }
                        addCardItem(
                                false,
                                serviceBillDetail.name,
                                serviceBillDetail.num,
                                serviceBillDetail.isValidForever,
                                serviceBillDetail.validTime,
                                serviceBillDetail.isNumCountless);
                    }
                }
                // 赠送商品
                if (invalidCardDetailResult.memberCard.giftGoodsListWithFreeItems != null && invalidCardDetailResult.memberCard.giftGoodsListWithFreeItems.size() > 0) {
                    // Gift goods and gift services pass true, which routes them to the gift
                    // container.
                    for (GoodsBillDetail goodsBillDetail : invalidCardDetailResult.memberCard.giftGoodsListWithFreeItems) {
                        if (goodsBillDetail == null) {
                            continue;
                        }
                        addCardItem(
                                true,
                                goodsBillDetail.goodsName,
                                goodsBillDetail.num,
                                goodsBillDetail.isValidForever,
                                goodsBillDetail.validTime,
                                goodsBillDetail.isNumCountless);
                    }
                }
                // 赠送服务
                if (invalidCardDetailResult.memberCard.giftServiceListWithFreeItems != null && invalidCardDetailResult.memberCard.giftServiceListWithFreeItems.size() > 0) {
                    for (ServiceBillDetail serviceBillDetail : invalidCardDetailResult.memberCard.giftServiceListWithFreeItems) {
                        if (serviceBillDetail == null) {
                            continue;
                        }
                        addCardItem(
                                true,
                                serviceBillDetail.name,
                                serviceBillDetail.num,
                                serviceBillDetail.isValidForever,
                                serviceBillDetail.validTime,
                                serviceBillDetail.isNumCountless);
                    }
                }
                // Runs after all four lists have been added, so each section's visibility matches
                // its final row count.
                updateSectionVisibility();
            }
            // Stored only after the card section is bound; the holder-row click reads the holder
            // back from it.
            cardDetail = invalidCardDetailResult;
            if(invalidCardDetailResult.operator != null) {
                Operator operator = invalidCardDetailResult.operator;
                operatorText.setText(operator.realName);
            }
            invalidTimeText.setText(invalidCardDetailResult.invalidTime);
            // The pay type option's description is used unless the option is absent or its value
            // is "53"; in those cases the custom pay type name is shown when present, and
            // otherwise the text is left unchanged.
            if (invalidCardDetailResult.payTypeOption != null && !"53".equals(invalidCardDetailResult.payTypeOption.getValue())) {
                payTypeText.setText(invalidCardDetailResult.payTypeOption.getDesc());
            } else {
                if (invalidCardDetailResult.customPayType != null) {
                    payTypeText.setText(invalidCardDetailResult.customPayType.name);
                }
            }
            // A refunding invalidation shows the returned amount text; otherwise the no-refund
            // label is shown.
            if (invalidCardDetailResult.isRefund) {
                refundText.setText(invalidCardDetailResult.returnAmount);
            } else {
                refundText.setText("不退款");
            }
            remarkText.setText(invalidCardDetailResult.remark);
            invalidTimeText.setText(invalidCardDetailResult.invalidTime);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: retry reloads, the help icon opens the explanation,
        // the holder row opens the client page and the holder phone dials.
        switch (v.getId()) {
            case com.jalvonex.supercarstore.R.id.empty_layout_2:
                // Retry reruns the whole load, including the intent check and the switch to the
                // loading layout.
                init();
                break;
            case com.jalvonex.supercarstore.R.id.invalid_card_detail_fragment_id:
            case com.jalvonex.supercarstore.R.id.help_icon:
                showExplainDialog();
                break;
            case com.jalvonex.supercarstore.R.id.holder_layout:
                // Needs a prior successful bind; cardDetail is null before that and right after
                // init resets it, so a tap then is ignored.
                if (null != cardDetail && null != cardDetail.memberCard) {
                    Client client = cardDetail.memberCard.cardHolder;
                    if (null != client) {
                        ActivityNavigator.openClientDetailById(activity, client.clientId);
                    }
                }
                break;
            case com.jalvonex.supercarstore.R.id.holder_phone_text:
                // Uses the holder kept by bindCardDetail and passes both name and phone to the
                // dialer helper.
                if(holder != null) {
                    NetworkUtils.callPhone(activity, holder.clientName, holder.clientPhone);
                }
                break;
        }
    }

    private void showExplainDialog() {
        // Builds a fresh dialog on each call and stores it in the field before any confirm
        // callback can run, so the callback dismisses the dialog it belongs to.
        explainDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                explainDialog.dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        });
        explainDialog.setFinishOnBack(true);
        explainDialog.setTitleText("提示");
        explainDialog.setMessage("场景：客户进店时，朋友在本店有卡，且支持借用消费时可建立借卡关系。借卡客户名下车辆可使用该卡内项目\n" +
                "\n" +
                "取消借卡方法：右上角\"卡编辑\"-取消借卡关系");
        explainDialog.setConfirmText("明白了");
        // With cancel hidden, confirm is the only button and its callback does the dismissal,
        // which is why onCancelClick stays empty.
        explainDialog.setCancelVisible(false);
        explainDialog.show();
    }
}
