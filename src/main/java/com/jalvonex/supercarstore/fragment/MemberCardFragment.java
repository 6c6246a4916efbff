/*
 * Shows which discount groups a member card has: general goods discounts, general service
 * discounts, special goods prices and special service prices. On creation it hides all four icons,
 * reads a MemberDetail from the host activity's intent and requests the full detail for that card
 * id. A successful response is split into four wrapper objects. Each wrapper goes to a setter that
 * stores it and shows or hides its container and icon, depending on whether it holds any entries.
 * Tapping a group's text opens that group's detail screen with the stored wrapper.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.GoodsDiscountCategory;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.ServiceDiscountCategory;
import com.jalvonex.supercarstore.model.SpecialGoodsDiscount;
import com.jalvonex.supercarstore.model.SpecialServiceDiscount;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.MemberCardDiscountDetailTask;

public class MemberCardFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = MemberCardFragment.class.getSimpleName();
    private Activity activity;

    private FrameLayout goodsDiscountContainer;
    private FrameLayout serviceDiscountContainer;
    private FrameLayout specialGoodsContainer;
    private FrameLayout specialServiceContainer;

    private ImageView goodsDiscountIcon;
    private ImageView serviceDiscountIcon;
    private ImageView specialGoodsIcon;
    private ImageView specialServiceIcon;
    private TextView goodsDiscountText;
    private TextView serviceDiscountText;
    private TextView specialGoodsText;
    private TextView specialServiceText;

    /**
     * Last detail passed to setMemberDetail; the four fields below are derived from it and are
     * what onClick passes on.
     */
    private MemberDetail memberDetail;
    /**
     * These stay null until a non-null detail arrives, so a tap before the response opens its
     * screen with null.
     */
    private GoodsDiscountCategory goodsDiscountCategory;
    private ServiceDiscountCategory serviceDiscountCategory;
    private SpecialGoodsDiscount specialGoodsDiscount;
    private SpecialServiceDiscount specialServiceDiscount;

    private void findViews(View view) {
        goodsDiscountContainer = view.findViewById(R.id.f_goods_discount_container);
        serviceDiscountContainer = view.findViewById(R.id.f_service_discount_container);
        specialGoodsContainer = view.findViewById(R.id.f_special_goods_container);
        specialServiceContainer = view.findViewById(R.id.f_special_service_container);

        goodsDiscountIcon = view.findViewById(R.id.goods_discount_icon);
        serviceDiscountIcon = view.findViewById(R.id.service_discount_icon);
        specialGoodsIcon = view.findViewById(R.id.special_goods_icon);
        specialServiceIcon = view.findViewById(R.id.special_service_icon);

        goodsDiscountText = view.findViewById(R.id.f_goods_discount_text);
        serviceDiscountText = view.findViewById(R.id.f_service_discount_text);
        specialGoodsText = view.findViewById(R.id.f_special_goods_text);
        specialServiceText = view.findViewById(R.id.f_special_service_text);
    }

    /**
     * Icons start hidden so that none shows until the response decides which groups exist.
     */
    private void resetIcons() {
        goodsDiscountIcon.setVisibility(View.GONE);
        serviceDiscountIcon.setVisibility(View.GONE);
        specialGoodsIcon.setVisibility(View.GONE);
        specialServiceIcon.setVisibility(View.GONE);
    }

    private void setListener() {
        // Only the text views are clickable; onClick dispatches on their ids.
        goodsDiscountText.setOnClickListener(this);
        serviceDiscountText.setOnClickListener(this);
        specialGoodsText.setOnClickListener(this);
        specialServiceText.setOnClickListener(this);
    }

    /**
     * A null detail is stored but leaves the four groups as they were.
     */
    public void setMemberDetail(MemberDetail memberDetail) {
        this.memberDetail = memberDetail;
        if (memberDetail != null) {
            GoodsDiscountCategory goodsDiscountCategory = new GoodsDiscountCategory();
            goodsDiscountCategory.goodsDiscountCategoryList = memberDetail.cardGoodsDiscountCategoryList;
            // isModify is set true only for a non-empty list, and it is what
            // setGoodsDiscountCategory checks to show the group.
            if (goodsDiscountCategory.goodsDiscountCategoryList != null && goodsDiscountCategory.goodsDiscountCategoryList.size() > 0) {
                goodsDiscountCategory.isModify = true;
            }
            setGoodsDiscountCategory(goodsDiscountCategory);

            ServiceDiscountCategory serviceDiscountCategory = new ServiceDiscountCategory();
            serviceDiscountCategory.serviceDiscountCategoryList = memberDetail.cardServiceDiscountCategoryList;
            if (serviceDiscountCategory.serviceDiscountCategoryList != null && serviceDiscountCategory.serviceDiscountCategoryList.size() > 0) {
                serviceDiscountCategory.isModify = true;
            }
            setServiceDiscountCategory(serviceDiscountCategory);

            // Special groups carry no flag; their setters check the list directly.
            SpecialGoodsDiscount specialGoodsDiscount = new SpecialGoodsDiscount();
            specialGoodsDiscount.specialGoodsList = memberDetail.specialDiscountOrMemberPriceGoodsList;
            setSpecialGoodsDiscount(specialGoodsDiscount);

            SpecialServiceDiscount specialServiceDiscount = new SpecialServiceDiscount();
            specialServiceDiscount.specialServiceList = memberDetail.specialDiscountOrMemberPriceServiceList;
            setSpecialServiceDiscount(specialServiceDiscount);
        }

    }

    public MemberDetail getMemberDetail() {
        return memberDetail;
    }

    /**
     * Shows a progress dialog for the request and dismisses it on any result. Only a successful
     * response updates the groups; any other shows result.msg or the generic failure string.
     */
    public void loadMemberDetail(String cardId) {
        @SuppressLint("StaticFieldLeak")
        MemberCardDiscountDetailTask memberCardDiscountDetailTask = new MemberCardDiscountDetailTask(activity, new TaskListener<ResponseResult<MemberDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<MemberDetail> result) {
                dismissProgressDialog();
                String message = activity.getString(R.string.common_request_failed);
                boolean isRequestSuccess = false;
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        isRequestSuccess = true;
                        // resultObject may be null, in which case setMemberDetail leaves the
                        // groups unchanged.
                        setMemberDetail(result.resultObject);
                    }
                }
                if (!isRequestSuccess) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        memberCardDiscountDetailTask.execute(cardId);
    }


    public void init() {
        resetIcons();
        // Precondition: the activity's intent carries a MemberDetail under the key "MemberDetail".
        // Only its cardId is used, and the full detail comes from the request.
        MemberDetail memberDetail = (MemberDetail) activity.getIntent().getSerializableExtra("MemberDetail");
        loadMemberDetail(memberDetail.cardId);
    }

    @Override
    protected void initView(View view) {
        this.activity = getActivity();
        findViews(view);
        setListener();
        // init runs after findViews because resetIcons and the setters it triggers touch the
        // views.
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.member_detail_discount_detail_frag;
    }


    public void setGoodsDiscountCategory(GoodsDiscountCategory goodsDiscountCategory) {
        this.goodsDiscountCategory = goodsDiscountCategory;
        // A null wrapper or one not flagged hides both the container and the icon.
        if (goodsDiscountCategory != null && goodsDiscountCategory.isModify) {
            goodsDiscountContainer.setVisibility(View.VISIBLE);
            goodsDiscountIcon.setVisibility(View.VISIBLE);
        } else {
            goodsDiscountContainer.setVisibility(View.GONE);
            goodsDiscountIcon.setVisibility(View.GONE);
        }
    }


    public void setServiceDiscountCategory(ServiceDiscountCategory serviceDiscountCategory) {
        this.serviceDiscountCategory = serviceDiscountCategory;
        if (serviceDiscountCategory != null && serviceDiscountCategory.isModify) {
            serviceDiscountContainer.setVisibility(View.VISIBLE);
            serviceDiscountIcon.setVisibility(View.VISIBLE);
        } else {
            serviceDiscountContainer.setVisibility(View.GONE);
            serviceDiscountIcon.setVisibility(View.GONE);
        }
    }

    public void setSpecialGoodsDiscount(SpecialGoodsDiscount specialGoodsDiscount) {
        this.specialGoodsDiscount = specialGoodsDiscount;
        // The group is visible only for a non-null, non-empty list; an empty list hides it just as
        // null does.
        if (specialGoodsDiscount != null && specialGoodsDiscount.specialGoodsList != null && specialGoodsDiscount.specialGoodsList.size() > 0) {
            specialGoodsContainer.setVisibility(View.VISIBLE);
            specialGoodsIcon.setVisibility(View.VISIBLE);
        } else {
            specialGoodsContainer.setVisibility(View.GONE);
            specialGoodsIcon.setVisibility(View.GONE);
        }
    }

    public void setSpecialServiceDiscount(SpecialServiceDiscount specialServiceDiscount) {
        this.specialServiceDiscount = specialServiceDiscount;
        if (specialServiceDiscount != null && specialServiceDiscount.specialServiceList != null && specialServiceDiscount.specialServiceList.size() > 0) {
            specialServiceContainer.setVisibility(View.VISIBLE);
            specialServiceIcon.setVisibility(View.VISIBLE);
        } else {
            specialServiceContainer.setVisibility(View.GONE);
            specialServiceIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case forwards the wrapper stored by its setter, which may be null before a
        // successful load.
        switch (v.getId()) {
            case R.id.f_goods_discount_text:
                ActivityNavigator.openMemberNormalGoodsDiscount(activity, goodsDiscountCategory);
                break;
            case R.id.f_service_discount_text:
                ActivityNavigator.openMemberNormalServiceDiscount(activity, serviceDiscountCategory);
                break;
            case R.id.f_special_goods_text:
                ActivityNavigator.openMemberSpecialGoodsDiscount(activity, specialGoodsDiscount);
                break;
            case R.id.f_special_service_text:
                ActivityNavigator.openMemberSpecialServiceDiscount(activity, specialServiceDiscount);
                break;
        }
    }
}
