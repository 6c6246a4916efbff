/*
 * Shows one client's full profile and lets the user jump from it to related screens or bind a car
 * to another client. Setup runs in a fixed order: view lookup, click wiring, reading the client
 * id, car id and reception flag from the host activity's intent, then init, which starts two
 * network tasks. One task fetches the picture upload type and caches it in uploadTypeResult. The
 * other fetches the client, stores it in client, notifies the optional load listener and hands it
 * to showClient, which fills the header, picture strip, car, member card, coupon and contact rows.
 * bindCarToClient sends the intent's car id with a chosen client, then either opens member
 * creation or reruns init depending on editMode, and posts an EventBus message.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ClientDetailAct2;
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientCoupon;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.Contact;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryClientDetailRequest;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Set;

import recycleradapter.ItemClickListener;
import recycleradapter.RecyclerAdapter;
import permission.LocalStore;
import app.task2.BindOrUnbindClientTask;
import app.task2.QueryClientDetailTask;
import app.task2.PictureUploadInfoTask;
import app.util3.DecimalUtils;
import app.util3.ListUtils;
import app.util3.NetworkUtils;
import recyclerholder.RecyclerViewHolder;

/**
 * Fragment for the client detail screen, built either with a ClientLoadListener that receives the
 * loaded client (or null when there is no id or the load fails) or with no listener at all; the
 * lint suppression covers the non-default constructor.
 */
@SuppressLint("ValidFragment")
public class ClientDetailFragment extends BaseProgressFragment implements OnClickListener {

    public static final String TAG = ClientDetailFragment.class.getSimpleName();
    private LinearLayout contactContainer;
    private TextView noContactText;
    private LinearLayout couponContainer;
    private TextView historyText;
    private LinearLayout memberCardContainer;
    private TextView memberCardTitleText;
    private TextView birthdayText;
    private TextView firmText;
    private TextView addressText;
    private TextView identityCardText;
    private TextView credentialText;
    private TextView remarkText;
    private TextView partnerTypeText;
    private TextView partnerNameText;
    private TextView depositText;
    private TextView debtText;
    private TextView tvDebtDetail;
    private TextView couponCountText;
    private TextView carTitleText;
    /**
     * Visible only when the permission set contains "63"; a tap opens the bind-car screen for the
     * cached client.
     */
    private TextView clientActionText;
    /**
     * Tapping opens the deposit list filtered by the current clientId.
     */
    private LinearLayout receptionLayout;
    /**
     * The name text view.
     */
    private TextView nameText;
    /**
     * The phone text view.
     */
    private TextView phoneText;
    /**
     * The gender icon.
     */
    private ImageView genderIcon;
    /**
     * The wechat icon.
     */
    private ImageView wechatIcon;
    /**
     * The type icon.
     */
    private ImageView typeIcon;
    /**
     * The level icon.
     */
    private ImageView levelIcon;
    /**
     * The car container.
     */
    private LinearLayout carContainer;
    /**
     * The loading layout.
     */
    private LinearLayout loadingLayout;
    /**
     * The no client layout.
     */
    private LinearLayout noClientLayout;
    /**
     * The scroll view.
     */
    private ScrollView contentScroll;
    /**
     * The uploadTypeResult.
     */
    private PictureUploadTypeResult uploadTypeResult;
    /**
     * The activity.
     */
    private Activity activity;
    /**
     * The client.
     */
    private Client client;
    /**
     * The client id.
     */
    private String clientId;
    /**
     * The car id.
     */
    private String carId;
    /**
     * The is from reception.
     */
    private boolean fromReception;
    /**
     * The current company.
     */
    private Company currentCompany;
    /**
     * The actioned edit mode.
     */
    private boolean editMode = false;
    /**
     * The listener.
     */
    private ClientDetailAct2.ClientLoadListener listener;
    /**
     * The primary button.
     */
    private Button primaryButton;
    /**
     * The secondary button.
     */
    private Button secondaryButton;

    /**
     * The picture list.
     */
    private RecyclerView pictureList;

    /**
     * Instantiates a new client detail fragment.
     *
     * @param callBack the listener
     */
    public ClientDetailFragment(ClientDetailAct2.ClientLoadListener callBack) {
        // Kept for init and loadClientDetail, which call it with the loaded client or with null; a
        // null listener is checked before each call.
        this.listener = callBack;
    }

    /**
     * Instantiates a new client detail fragment without a listener, as used by the framework.
     */
    public ClientDetailFragment() {
    }

    @Override
    protected int getContentView() {
        // Layout resource handed to the base class as this fragment's content.
        return R.layout.client_detail_frag2;
    }

    @Override
    protected void initView(View rootView) {
        // The activity is cached first because every later step inflates views, reads the intent
        // or starts tasks with it. Views must be found before listeners are set, and the intent
        // must be read before init, which checks clientId.
        activity = getActivity();
        findViews(rootView);
        setListener();
        readIntentExtras();
        init();
    }

    /**
     * Find views.
     *
     * @param root the root
     */
    private void findViews(View root) {
        noClientLayout = (LinearLayout) root.findViewById(R.id.empty_layout_2);
        loadingLayout = (LinearLayout) root.findViewById(R.id.loading_layout_2);
        contentScroll = (ScrollView) root.findViewById(cn.udesk.R.id.scrollView);
        nameText = (TextView) root.findViewById(R.id.client_name_2);
        genderIcon = (ImageView) root.findViewById(R.id.gender_icon_2);
        typeIcon = (ImageView) root.findViewById(R.id.type_icon);
        phoneText = (TextView) root.findViewById(R.id.phone_text_2);
        levelIcon = (ImageView) root.findViewById(R.id.level_icon_2);
        wechatIcon = (ImageView) root.findViewById(R.id.wechat_icon_2);
        remarkText = (TextView) root.findViewById(R.id.remark_text_2);
        tvDebtDetail = (TextView) root.findViewById(R.id.tv_debt_detail);
        debtText = (TextView) root.findViewById(R.id.debt_text);
        carTitleText = (TextView) root.findViewById(R.id.car_title_text);
        clientActionText = (TextView) root.findViewById(R.id.client_action_text);
        carContainer = (LinearLayout) root.findViewById(R.id.car_container);
        receptionLayout = (LinearLayout) root.findViewById(R.id.reception_layout);
        depositText = (TextView) root.findViewById(R.id.deposit_text);
        memberCardTitleText = (TextView) root.findViewById(R.id.member_card_title_text);
        historyText = (TextView) root.findViewById(R.id.history_text);
        memberCardContainer = (LinearLayout) root.findViewById(R.id.member_card_container);
        couponContainer = (LinearLayout) root.findViewById(R.id.coupon_container);
        couponCountText = (TextView) root.findViewById(R.id.coupon_count_text);
        noContactText = (TextView) root.findViewById(R.id.no_contact_text);
        contactContainer = (LinearLayout) root.findViewById(R.id.contact_container);
        partnerTypeText = (TextView) root.findViewById(R.id.partner_type_text);
        partnerNameText = (TextView) root.findViewById(R.id.partner_name_text);
        birthdayText = (TextView) root.findViewById(R.id.birthday_text);
        firmText = (TextView) root.findViewById(R.id.firm_text);
        identityCardText = (TextView) root.findViewById(R.id.identity_card_text);
        credentialText = (TextView) root.findViewById(R.id.credential_text);
        addressText = (TextView) root.findViewById(R.id.address_text);
        // Horizontal picture strip, filled by showPictures whenever a client is shown.
        pictureList = (RecyclerView) root.findViewById(R.id.rv_client_pic);
        // Visibility depends on the permission set checked in init; a tap sets editMode to true
        // before opening the client list.
        primaryButton = (Button) root.findViewById(R.id.btn_new_member_card);
        // A tap sets editMode to false before opening the client list, so a later bind reloads
        // this screen instead of opening member creation.
        secondaryButton = (Button) root.findViewById(R.id.btn_bind);
    }

    /**
     * Load the picture upload type.
     *
     * @param showProgress open dialog when loading or not
     */
    private void loadPictureUploadType(final boolean showProgress, final ArrayList<String> pictures, final int clickIndex) {
        // showProgress does two jobs: it shows and hides the dialog, and it decides whether the
        // image viewer opens afterwards. init calls this with false, null and -1 only to prefetch
        // the upload type. A picture tap calls it with true, the urls and the tapped position.
        PictureUploadInfoTask task = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onPreExecute() {
                if (showProgress) {
                    showProgressDialog();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {

                if (showProgress) {
                    dismissProgressDialog();
                }

                String msg = activity.getString(R.string.common_request_failed);
                if (result != null) {
                    msg = result.msg;

                    // The cache is filled only on success with a non-null object, so a failed
                    // prefetch leaves uploadTypeResult null and the next picture tap requests it
                    // again.
                    if (result.success && result.resultObject != null) {
                        uploadTypeResult = result.resultObject;
                    }
                }

                // The viewer opens even if the request failed, in which case uploadTypeResult is
                // still null when passed on; pictures is non-null on this path because only the
                // click handler passes true.
                if (showProgress) {
                    openBigImages(pictures, clickIndex);
                }
            }
        });

        QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
        // Fixed type value 0; the same value 0 is later passed to the image viewer in
        // openBigImages.
        request.pictureUploadType = 0;
        task.setRequest(request);
        task.execute();
    }

    /**
     * Wraps each url in a bean marked as remote, keeping list order so clickIndex still points at
     * the tapped picture; uploadTypeResult is forwarded as it stands, possibly null.
     */
    private void openBigImages(final ArrayList<String> pictures, final int clickIndex) {
        ArrayList<ValueAddBigImageBean> beans = new ArrayList<>();
        for (String url : pictures) {
            ValueAddBigImageBean bigImageBean = new ValueAddBigImageBean();
            bigImageBean.isLocalImage = false;
            bigImageBean.url = url;
            beans.add(bigImageBean);
        }
        ActivityNavigator.openValueAddBigImage(activity, beans, clickIndex, uploadTypeResult, 0);
    }

    /**
     * Add the car view.
     *
     * @param car car
     */
    private void addCarView(final CarInfo car) {
        // Inflated with no parent, so the row is attached only by the addView call at the end of
        // this method.
        View carView = LayoutInflater.from(activity).inflate(R.layout.client_detail_car_item, null);
        LinearLayout carLayout = (LinearLayout) carView.findViewById(R.id.select_store_room_location_act_id);
        TextView carNumberText = (TextView) carView.findViewById(R.id.car_palte);
        TextView carModelText = (TextView) carView.findViewById(R.id.car_model_text_2);
        TextView historyText = (TextView) carView.findViewById(R.id.history_text_2);
        TextView tvVehicleType = (TextView) carView.findViewById(R.id.tv_vehicle_type_2);
        carNumberText.setText(car.carNumber);
        // The model text falls back in order: the model detail description, then the car's type,
        // then a fixed placeholder when both are empty.
        if (car.modelDetail != null && !TextUtils.isEmpty(car.modelDetail.description)) {
            carModelText.setText(car.modelDetail.description);
        } else {
            if (!TextUtils.isEmpty(car.type)) {
                carModelText.setText(car.type);
            } else {
                carModelText.setText("未有车型");
            }
        }
        // The vehicle-type badge is hidden rather than left blank when the value is empty.
        if (!TextUtils.isEmpty(car.vehicleType)) {
            tvVehicleType.setText(car.vehicleType);
            tvVehicleType.setVisibility(View.VISIBLE);
        } else {
            tvVehicleType.setVisibility(View.GONE);
        }
        // The visit count sits between full-width parentheses; reachedTimes 3 shows as 历史进店（3）.
        historyText.setText("历史进店\uFF08" + car.reachedTimes + "\uFF09");
        carLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row captures its own car, so a tap opens detail for that car's id and
                // plate.
                ActivityNavigator.openCarDetailCheck(activity, car.carId, car.carNumber, false);
            }
        });
        carContainer.addView(carView);
    }

    /**
     * Add the coupon view.
     *
     * @param coupon coupon
     */
    private void addCouponView(final ClientCoupon coupon) {
        // One coupon row per call, appended to couponContainer; a tap opens the coupon detail by
        // its clientCouponId.
        View couponView = LayoutInflater.from(activity).inflate(R.layout.client_detail_coupon_item, null);
        LinearLayout couponLayout = (LinearLayout) couponView.findViewById(R.id.select_store_room_location_act_id);
        TextView couponNameText = (TextView) couponView.findViewById(R.id.client_name_2);
        TextView couponTokenText = (TextView) couponView.findViewById(R.id.coupon_token_text);
        TextView couponValidText = (TextView) couponView.findViewById(R.id.coupon_valid_text);
        couponLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openClientCouponDetail(activity, coupon.clientCouponId);
            }
        });
        couponNameText.setText(coupon.couponName);
        // The face value passes through DecimalUtils.stripTrailingZeros before the currency sign
        // is prefixed; the expiry date is shown as received.
        couponTokenText.setText("券面值：¥" + DecimalUtils.stripTrailingZeros(coupon.token));
        couponValidText.setText("有效期：" + coupon.expiredDate);
        couponContainer.addView(couponView);
    }

    /**
     * Add the member card view.
     *
     * @param card card
     */
    private void addMemberCardView(final MemberCard card) {
        // One member card row per call; a tap opens the card detail by cardId.
        View cardView = LayoutInflater.from(activity).inflate(R.layout.client_detail_member_item, null);
        LinearLayout cardLaout = (LinearLayout) cardView.findViewById(R.id.select_store_room_location_act_id);
        TextView cardNameText = (TextView) cardView.findViewById(R.id.client_name_2);
        TextView cardBalanceText = (TextView) cardView.findViewById(R.id.card_balance_text);
        cardNameText.setText(card.cardName);
        // The remaining-uses part appears only for a positive count: balance 100 with
        // restTotalCount 2 shows 余额 ¥100，余次：2, while a count of 0 shows only 余额 ¥100.
        if (card.restTotalCount > 0) {
            cardBalanceText.setText("余额 ¥" + card.balance + "，余次：" + card.restTotalCount);
        } else {
            cardBalanceText.setText("余额 ¥" + card.balance);
        }
        cardLaout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberDetail(activity, card.cardId, false);
            }
        });
        memberCardContainer.addView(cardView);
    }

    /**
     * Sets the listener.
     */
    private void setListener() {
        // Every view registered here is dispatched through the onClick switch by view id.
        // phoneText is not registered here; showClient gives it its own listener when the
        // permission allows.
        clientActionText.setOnClickListener(this);
        historyText.setOnClickListener(this);
        tvDebtDetail.setOnClickListener(this);
        receptionLayout.setOnClickListener(this);

        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    /**
     * Add the contact view.
     *
     * @param contact contact
     */
    private void addContactView(final Contact contact) {
        // Builds one contact row and appends it to contactContainer; a tap on its phone number
        // dials that contact with an empty display name.
        View contactView = LayoutInflater.from(activity).inflate(R.layout.client_detail_contact_item, null);
        TextView relationshipText = (TextView) contactView.findViewById(R.id.relationship_text);
        TextView nameText = (TextView) contactView.findViewById(R.id.client_name_2);
        ImageView genderIcon = (ImageView) contactView.findViewById(R.id.gender_icon_2);
        TextView phoneText = (TextView) contactView.findViewById(R.id.phone_text_2);
        relationshipText.setText(contact.relationship);
        nameText.setText(contact.contactName);
        // Concatenating an empty string turns the phone value into a String for setText.
        phoneText.setText(contact.contactPhone + "");
        phoneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.callPhone(activity, "", contact.contactPhone);
            }
        });
        // Gender value "1" shows the female icon and "0" the male icon; any other value hides the
        // icon. When genderOption is null the icon is left as the layout defines it.
        if (contact.genderOption != null) {
            if ("1".equals(contact.genderOption.getValue())) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.female_icon);
            } else if ("0".equals(contact.genderOption.getValue())) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.male_icon);
            } else {
                genderIcon.setVisibility(View.GONE);
            }
        }
        contactContainer.addView(contactView);
    }

    /**
     * Show the client.
     *
     * @param client client
     */
    private void showClient(final Client client) {
        // A null client changes nothing on screen. Every list container is cleared before rows are
        // added, so calling this again after a reload does not duplicate rows.
        if (client == null) {
            return;
        }

        // The permission set is read once per call and used for the phone and client-action checks
        // below.
        Set<String> authFunctions = LocalStore.getPermissions();
        // Level value "0", "1" or "2" picks the A, B or C level icon; any other value, an empty
        // value or a missing option hides the icon.
        if (client.clientLevelOption != null && !TextUtils.isEmpty(client.clientLevelOption.value)) {
            levelIcon.setVisibility(View.VISIBLE);
            if ("0".equals(client.clientLevelOption.value)) {
                levelIcon.setImageResource(R.drawable.a_level_icon);
            } else if ("1".equals(client.clientLevelOption.value)) {
                levelIcon.setImageResource(R.drawable.b_level_icon);
            } else if ("2".equals(client.clientLevelOption.value)) {
                levelIcon.setImageResource(R.drawable.c_level_icon);
            } else {
                levelIcon.setVisibility(View.GONE);
            }
        } else {
            levelIcon.setVisibility(View.GONE);
        }

        // The picture strip is rebuilt with a new adapter on every call.
        showPictures(client.pictureList);

        nameText.setText(client.clientName);
        phoneText.setText(client.clientPhone);
        // Tapping the phone number dials the client only when the set contains "352"; otherwise
        // this method attaches no listener.
        if (authFunctions.contains("352")) {
            phoneText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.callPhone(activity, client.clientName, client.clientPhone);
                }
            });
        }
        if (client.genderOption != null) {
            if ("1".equals(client.genderOption.getValue())) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.female_icon);
            } else if ("0".equals(client.genderOption.getValue())) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.male_icon);
            } else {
                genderIcon.setVisibility(View.GONE);
            }
        } else {
            genderIcon.setVisibility(View.GONE);
        }
        // Type "1" shows the company icon; every other value, including null, shows the person
        // icon.
        typeIcon.setImageResource("1".equals(client.type) ? R.drawable.icon_client_company : R.drawable.icon_client_person);
        if (client.isBindWechatOpenId) {
            wechatIcon.setImageResource(R.drawable.wechat_icon);
        } else {
            wechatIcon.setImageResource(R.drawable.wechat_gray_icon);
        }

        // An empty or null debt shows a fixed zero amount; any other value is shown as received
        // after the currency sign.
        if (TextUtils.isEmpty(client.unclearedDebt)) {
            debtText.setText("未销账 ¥0.00");
        } else {
            debtText.setText("未销账 ¥" + client.unclearedDebt);
        }

        if (authFunctions.contains("63")) {
            clientActionText.setVisibility(View.VISIBLE);
        } else {
            clientActionText.setVisibility(View.GONE);
        }

        carContainer.removeAllViews();
        if (client.cars != null && client.cars.size() > 0) {
            couponContainer.removeAllViews();
            // The title carries the car count, so two cars show 车辆清单 (2); with no cars the bare
            // title is used.
            carTitleText.setText("车辆清单 (" + client.cars.size() + ")");
            for (int i = 0; i < client.cars.size(); i++) {
                addCarView(client.cars.get(i));
            }
        } else {
            carTitleText.setText("车辆清单");
        }

        memberCardContainer.removeAllViews();
        if (client.memberCards != null && client.memberCards.size() > 0) {
            // Same pattern as the car title: three cards show 会员卡 (3).
            memberCardTitleText.setText("会员卡 (" + client.memberCards.size() + ")");
            for (int i = 0; i < client.memberCards.size(); i++) {
                addMemberCardView(client.memberCards.get(i));
            }
        } else {
            memberCardTitleText.setText("会员卡");
        }

        couponContainer.removeAllViews();
        // The coupon label's wording depends on fromReception: coupons usable at this store versus
        // all coupons the client holds. When clientCouponInfos is null the count is left blank,
        // and when its list is null or empty only the count is shown, with no rows.
        if (client.clientCouponInfos != null) {
            if (fromReception) {
                couponCountText.setText("（本店可用券数：" + client.clientCouponInfos.total + "）");
            } else {
                couponCountText.setText("（名下全部可用券数：" + client.clientCouponInfos.total + "）");
            }
            if (client.clientCouponInfos.clientCoupon != null && client.clientCouponInfos.clientCoupon.size() > 0) {
                for (int i = 0; i < client.clientCouponInfos.clientCoupon.size(); i++) {
                    addCouponView(client.clientCouponInfos.clientCoupon.get(i));
                }
            }
        } else {
            if (fromReception) {
                couponCountText.setText("（本店可用券数：）");
            } else {
                couponCountText.setText("（名下全部可用券数：）");
            }
        }

        contactContainer.removeAllViews();
        // The no-contact hint shows when the contact list is null or empty and hides otherwise.
        if (client.otherContacts != null && client.otherContacts.size() > 0) {
            noContactText.setVisibility(View.GONE);
            for (int i = 0; i < client.otherContacts.size(); i++) {
                addContactView(client.otherContacts.get(i));
            }
        } else {
            noContactText.setVisibility(View.VISIBLE);
        }

        // The partner name comes from partner.partnerName for type "0" or "1" and from
        // promoter.promoterName for type "2". Any other type, a missing partner or promoter, or a
        // null option leaves the name text unchanged.
        if (client.partnerTypeOption != null) {
            final String partnerType = client.partnerTypeOption.getValue();
            partnerTypeText.setText(client.partnerTypeOption.getDesc());
            if ("0".equals(partnerType) || "1".equals(partnerType)) {
                if (client.partner != null) {
                    partnerNameText.setText(client.partner.partnerName);
                }
            } else if ("2".equals(partnerType)) {
                if (client.promoter != null) {
                    partnerNameText.setText(client.promoter.promoterName);
                }
            }
        }
        birthdayText.setText(client.birthday);
        firmText.setText(client.firm);
        addressText.setText(client.address);
        identityCardText.setText(client.identityCard);
        // The credential is shown as description and number in parentheses, for example X (123),
        // only when both the number and the type option are present; otherwise the text is left
        // untouched.
        if (!TextUtils.isEmpty(client.credentialNumber) && client.credentialTypeOption != null) {
            credentialText.setText(TextUtils.concat(client.credentialTypeOption.desc, " (", client.credentialNumber, ")"));
        }
        // An empty remark is replaced by a fixed no-remark placeholder.
        remarkText.setText(TextUtils.isEmpty(client.clientRemark) ? "暂无备注" : client.clientRemark);
        // The deposit balance is appended after the currency sign with no formatting.
        depositText.setText("¥" + client.depositBalance);
    }

    /**
     * When the list is null or empty, the adapter gets a one-element list holding null, so one
     * cell still renders. convert skips image loading for a null item, so that cell keeps the
     * default image.
     */
    private void showPictures(final ArrayList<PicBean> pictures) {
        final ArrayList<PicBean> targets;
        if (ListUtils.isEmpty(pictures)) {
            // a single empty item shows the default picture
            targets = new ArrayList<>();
            targets.add(null);
        } else {
            targets = pictures;
        }

        RecyclerAdapter<PicBean> adapter = new RecyclerAdapter<PicBean>(activity, R.layout.common_pic_item, targets) {

            @Override
            public void convert(RecyclerViewHolder viewHolder, PicBean item) {
                RemoteImageView vpi = (RemoteImageView) viewHolder.getView(R.id.vpi);
                // The default image is set before any load, so items with a null or empty picture
                // keep it; the type label is only changed for items that have a picture.
                vpi.setDefaultImage(R.drawable.default_cache_image);
                TextView tvType = (TextView) viewHolder.getView(R.id.car_model_text_2);
                if (item != null && !TextUtils.isEmpty(item.picture)) {
                    vpi.loadImage(item.picture);

                    String typeText = PicBean.getTypeText(item.type);
                    if (!TextUtils.isEmpty(typeText)) {
                        tvType.setText(typeText);
                        tvType.setVisibility(View.VISIBLE);
                    } else {
                        tvType.setVisibility(View.GONE);
                    }
                }
            }

        };
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object item, int position) {
                // The check uses the original list, not targets, so taps on the placeholder cell
                // do nothing. When pictures is non-empty, targets is that same list, so position
                // indexes urls correctly.
                if (!ListUtils.isEmpty(pictures)) {
                    ArrayList<String> urls = new ArrayList<>();
                    for (PicBean bean : pictures) {
                        urls.add(bean.picture);
                    }

                    // The first tap without a cached upload type fetches it with a dialog and
                    // opens the viewer afterwards; later taps open the viewer at once from the
                    // cache.
                    if (uploadTypeResult == null) {
                        loadPictureUploadType(true, urls, position);
                    } else {
                        openBigImages(urls, position);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object item, int position) {
                return false;
            }
        });
        // Pictures scroll horizontally in their normal order.
        pictureList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        pictureList.setAdapter(adapter);
    }

    /**
     * Read intent extras.
     */
    private void readIntentExtras() {
        // Reads the keys isFromReception (default false), clientId and carId from the host
        // activity's intent. currentCompany is set only when user info is stored, and stays null
        // otherwise.
        fromReception = activity.getIntent().getBooleanExtra("isFromReception", false);
        clientId = activity.getIntent().getStringExtra("clientId");
        carId = activity.getIntent().getStringExtra("carId");
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null) {
            currentCompany = userInfo.curCompany;
        }
    }

    /**
     * Load the client detail.
     */
    private void loadClientDetail() {
        // validCompanyId is sent only when the screen was opened from reception and a current
        // company is known.
        QueryClientDetailRequest request = new QueryClientDetailRequest();
        request.clientId = clientId;

        if (fromReception && currentCompany != null) {
            request.validCompanyId = currentCompany.companyId;
        }

        QueryClientDetailTask task = new QueryClientDetailTask(activity, new TaskListener<ResponseResult<Client>>() {
            @Override
            public void onPreExecute() {
                // While the request runs, only the loading layout is visible.
                loadingLayout.setVisibility(View.VISIBLE);
                noClientLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<Client> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                String msg = activity.getString(R.string.common_request_failed);
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    // On success the client is cached and the listener is notified before
                    // rendering. resultObject may be null, in which case showClient returns at
                    // once and the scroll view stays visible but unfilled.
                    if (success) {
                        contentScroll.setVisibility(View.VISIBLE);
                        client = result.resultObject;
                        if (listener != null) {
                            listener.onClientLoaded(result.resultObject);
                        }
                        showClient(result.resultObject);
                    }
                }
                // A null result or success false both land here: the listener gets null, the empty
                // layout shows, and a toast shows the server message or the generic failure text.
                if (!success) {
                    if (listener != null) {
                        listener.onClientLoaded(null);
                    }
                    noClientLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        task.setRequest(request);
        // The client id goes both into the request and as the execute argument.
        task.execute(clientId);
    }

    /**
     * Init.
     */
    public void init() {
        // The primary button shows only when the permission set contains "43". With an empty or
        // null clientId, init reports null to the listener and shows the empty state without any
        // network call. It runs again after a successful bind, so the reload happens with the new
        // clientId.
        Set<String> authFunctions = LocalStore.getPermissions();
        primaryButton.setVisibility(authFunctions.contains("43") ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(clientId)) {
            if (listener != null) {
                listener.onClientLoaded(null);
            }
            noClientLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.GONE);
            return;
        }

        // The prefetch and the detail load run with no ordering between them; a picture tap before
        // the prefetch returns starts a second upload-type request.
        loadPictureUploadType(false, null, -1);

        loadClientDetail();
    }

    @Override
    public void onClick(View v) {
        // Both buttons open the same client list; only editMode differs, and bindCarToClient reads
        // it later to choose what happens after binding.
        switch (v.getId()) {
            case R.id.btn_bind:
                editMode = false;
                ActivityNavigator.openClientListDefault(activity);
                break;

            case R.id.btn_new_member_card:
                editMode = true;
                ActivityNavigator.openClientListDefault(activity);
                break;

            case R.id.reception_layout:
                // The deposit list opens with a fixed "0", the current clientId and true.
                ActivityNavigator.openDepositListByClient(activity, "0", clientId, true);
                break;

            case R.id.history_text:
                // The cached client is passed as it stands, which is null until a load has
                // succeeded; the next two cases do the same.
                ActivityNavigator.openMemberAdd(activity, client);
                break;

            case R.id.client_action_text:
                ActivityNavigator.openBindCar(activity, client);
                break;

            case R.id.tv_debt_detail:
                ActivityNavigator.openQrCodeBitmap(activity, client);
                break;

            case R.id.phone_text_2:
                NetworkUtils.callPhone(activity, "", phoneText.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Bind car to client.
     *
     * @param client client
     */
    public void bindCarToClient(final Client client) {
        // Public so the host can call it with the client chosen from the list. The request carries
        // the intent's carId when present and the chosen client's id, and setBind(true) marks it
        // as a bind.
        BindOrUnbindClientRequest request = new BindOrUnbindClientRequest();
        if (carId != null) {
            CarInfo car = new CarInfo();
            car.carId = carId;
            request.cars.add(car);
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

                boolean success = false;
                String msg = activity.getString(R.string.common_request_failed);
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    if (success) {
                        // On success the screen switches to the chosen client's id. editMode true
                        // opens member creation, otherwise init reloads this screen. The reception
                        // update event is then posted. The server message is toasted on both
                        // success and failure.
                        clientId = client.clientId;
                        if (editMode) {
                            ActivityNavigator.openMemberAdd(activity, client);
                        } else {
                            init();
                        }
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("update_reception_action");
                        EventBus.getDefault().post(eventMessage);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }

                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        task.setRequest(request);
        task.setBind(true);
        task.execute();
    }

    /**
     * Returns the current client id, which changes to the bound client's id after a successful
     * bind.
     */
    public String getClientId() {
        return clientId;
    }

}
