/*
 * Shows one member card category: it reads a card sort id from the hosting activity's intent,
 * requests that category's detail through an asynchronous task, and fills the screen when the
 * callback delivers the result. setCardSortDetail turns the loaded detail into four discount
 * holders and hands each to its setter. Each setter stores the holder and shows or hides that
 * section's layout and arrow depending on whether it has data. The four section buttons then pass
 * whichever holder is currently stored to ActivityNavigator to open the matching discount screen.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsDiscountCategory;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceDiscountCategory;
import com.jalvonex.supercarstore.model.SpecialGoodsDiscount;
import com.jalvonex.supercarstore.model.SpecialServiceDiscount;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import java.util.ArrayList;

import org.android.tools.Toast.ToastUtils;

import app.task2.MemberCardSortDetailTask;
import permission.LocalStore;

/**
 * Acts as the click listener for the four section buttons, all dispatched by view id in onClick.
 */
public class MemberCardSortDetailFragment extends BaseProgressFragment implements
        View.OnClickListener {
    private static final String TAG = MemberCardSortDetailFragment.class
            .getSimpleName();
    private Activity activity;
    private TextView nameText;
    /**
     * Made visible only when the current company is both a chain and a central company, otherwise
     * hidden.
     */
    private LinearLayout chainLayout;// 共享
    private TextView shareStatusText;// 共享
    private TextView descriptionText;
    private FrameLayout goodsCategoryLayout;
    private FrameLayout serviceCategoryLayout;
    private FrameLayout specialGoodsLayout;
    private FrameLayout specialServiceLayout;
    private ImageView goodsCategoryArrow;
    private ImageView serviceCategoryArrow;
    private ImageView specialGoodsArrow;
    private ImageView specialServiceArrow;

    private TextView serviceCategoryButton;
    private TextView specialServiceButton;
    private TextView goodsCategoryButton;
    private TextView specialGoodsButton;

    /**
     * Last detail passed to setCardSortDetail, which may be null when a null detail was set.
     */
    public MemberCardSortDetail cardSortDetail;
    /**
     * These four holders stay null until a detail loads, and onClick forwards them as they are, so
     * a click before loading passes null to the navigator.
     */
    private GoodsDiscountCategory goodsDiscountCategory;
    private ServiceDiscountCategory serviceDiscountCategory;
    private SpecialGoodsDiscount specialGoodsDiscount;
    private SpecialServiceDiscount specialServiceDiscount;
    private boolean shared;// 共享

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_card_sort_detail;
    }

    /**
     * The activity is cached first because init, the task and the callback all read it, and views
     * are bound before init so a response can update them.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    private void bindViews(View view) {
        nameText = (TextView) view.findViewById(R.id.tv_name);
        chainLayout = (LinearLayout) view.findViewById(R.id.chain_layout);
        shareStatusText = (TextView) view.findViewById(R.id.tv_share_status);
        descriptionText = (TextView) view
                .findViewById(R.id.tv_instruction_content);
        goodsCategoryLayout = (FrameLayout) view
                .findViewById(R.id.fl_goods_category);
        serviceCategoryLayout = (FrameLayout) view
                .findViewById(R.id.fl_service_category);
        specialGoodsLayout = (FrameLayout) view
                .findViewById(R.id.fl_special_goods_discount);
        specialServiceLayout = (FrameLayout) view
                .findViewById(R.id.fl_special_service_discount);
        goodsCategoryArrow = (ImageView) view
                .findViewById(R.id.iv_goods_category);
        serviceCategoryArrow = (ImageView) view
                .findViewById(R.id.iv_service_category);
        specialGoodsArrow = (ImageView) view.findViewById(R.id.iv_special_goods_discount);
        specialServiceArrow = (ImageView) view.findViewById(R.id.iv_special_service_discount);
        goodsCategoryButton = (TextView) view
                .findViewById(R.id.bt_goods_category);
        serviceCategoryButton = (TextView) view
                .findViewById(R.id.bt_service_category);
        specialGoodsButton = (TextView) view
                .findViewById(R.id.bt_special_goods_discount);
        specialServiceButton = (TextView) view
                .findViewById(R.id.bt_special_service_discount);
    }

    private void setListener() {
        goodsCategoryButton.setOnClickListener(this);
        serviceCategoryButton.setOnClickListener(this);
        specialGoodsButton.setOnClickListener(this);
        specialServiceButton.setOnClickListener(this);
    }

    private void init() {
        // A missing extra gives a null id, which is still put into the request unchanged.
        String cardSortId = activity.getIntent().getStringExtra("cardSortId");
        loadCardSortDetail(cardSortId);
        Company company = LocalStore.getUserInfo().curCompany;
        // With no current company, chainLayout keeps whatever visibility the layout file gives it.
        if (company != null) {
            if (company.isChainCompany && company.isCentralCompany) {
                // 中心店
                chainLayout.setVisibility(View.VISIBLE);
            } else {// 普通店，子店
                chainLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A null detail is stored but leaves every view untouched. Otherwise the views are filled and
     * four fresh holders are built, so earlier holders are always replaced, never merged.
     */
    public void setCardSortDetail(MemberCardSortDetail cardSortDetail) {
        this.cardSortDetail = cardSortDetail;
        if (cardSortDetail != null) {
            String cardName = cardSortDetail.cardName;
            nameText.setText(cardName);
            // The share status text is chosen here: true shows "共享", false shows "不共享".
            if (cardSortDetail.isShare) {
                shared = true;
                shareStatusText.setText("共享");
            } else {
                shared = false;
                shareStatusText.setText("不共享");
            }
            descriptionText.setText(cardSortDetail.description);
            GoodsDiscountCategory goodsDiscountCategory = new GoodsDiscountCategory();
            ArrayList<GoodsCategory> goodsDiscountCategoryList = cardSortDetail.cardGoodsDiscountCategoryList;
            goodsDiscountCategory.goodsDiscountCategoryList = goodsDiscountCategoryList;
            // isModify is set true only for a non-empty list; a null or empty list leaves it at
            // its default, so, for example, a detail with zero goods categories ends with that
            // section hidden.
            if (goodsDiscountCategoryList != null
                    && goodsDiscountCategoryList.size() > 0) {
                goodsDiscountCategory.isModify = true;
            }
            setGoodsDiscountCategory(goodsDiscountCategory);
            ServiceDiscountCategory serviceDiscountCategory = new ServiceDiscountCategory();
            ArrayList<ServiceCategory> serviceDiscountCategoryList = cardSortDetail.cardServiceDiscountCategoryList;
            serviceDiscountCategory.serviceDiscountCategoryList = serviceDiscountCategoryList;
            if (serviceDiscountCategoryList != null
                    && serviceDiscountCategoryList.size() > 0) {
                serviceDiscountCategory.isModify = true;
            }
            setServiceDiscountCategory(serviceDiscountCategory);
            SpecialGoodsDiscount specialGoodsDiscount = new SpecialGoodsDiscount();
            // Special lists carry no flag; their setters decide visibility from the list size
            // alone.
            specialGoodsDiscount.specialGoodsList = cardSortDetail.specialDiscountOrMemberPriceGoodsList;
            setSpecialGoodsDiscount(specialGoodsDiscount);
            SpecialServiceDiscount specialServiceDiscount = new SpecialServiceDiscount();
            specialServiceDiscount.specialServiceList = cardSortDetail.specialDiscountOrMemberPriceServiceList;
            setSpecialServiceDiscount(specialServiceDiscount);
        }
    }

    /**
     * Receives the detail request's progress and result; only the start and finish steps do work
     * here.
     */
    class ProcessCardSortDetail implements
            TaskCallback<ResponseResult<MemberCardSortDetail>> {
        @Override
        public void onProgressUpdate(
                String... progress) {
        }

        @Override
        public void onPreExecute() {
            // Paired with the dismiss at the start of onPostExecute, so the dialog is closed
            // whether the request succeeds or fails.
            showProgressDialog();
        }

        @Override
        public void onPostExecute(
                ResponseResult<MemberCardSortDetail> result) {
            dismissProgressDialog();
            boolean ret = false;
            // Starts from the generic failure text, used only when no result came back at all.
            String msg = activity.getString(R.string.request_failure);
            if (result != null) {
                // The server message replaces the default even on success; it is shown only when
                // success is false, e.g. success false with msg "x" shows a toast reading "x".
                msg = result.msg;
                if (result.success) {
                    ret = true;
                    // A successful result passes resultObject, possibly null, straight to
                    // setCardSortDetail, which then changes no views.
                    setCardSortDetail(result.resultObject);
                }
            }
            if (!ret) {
                ToastUtils.showSampleToast(activity, msg);
            }
        }

    }

    /**
     * Layout and arrow always change together; a null holder or isModify false hides both.
     */
    public void setGoodsDiscountCategory(GoodsDiscountCategory goodsDiscountCategory) {
        this.goodsDiscountCategory = goodsDiscountCategory;
        if (goodsDiscountCategory != null && goodsDiscountCategory.isModify) {
            goodsCategoryLayout.setVisibility(View.VISIBLE);
            goodsCategoryArrow.setVisibility(View.VISIBLE);
        } else {
            goodsCategoryLayout.setVisibility(View.GONE);
            goodsCategoryArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the goods setter: visible only for a non-null holder whose isModify is true.
     */
    public void setServiceDiscountCategory(ServiceDiscountCategory serviceDiscountCategory) {
        this.serviceDiscountCategory = serviceDiscountCategory;
        if (serviceDiscountCategory != null
                && serviceDiscountCategory.isModify) {
            serviceCategoryLayout.setVisibility(View.VISIBLE);
            serviceCategoryArrow.setVisibility(View.VISIBLE);
        } else {
            serviceCategoryLayout.setVisibility(View.GONE);
            serviceCategoryArrow.setVisibility(View.GONE);
        }

    }

    /**
     * Visible only when the special goods list exists and holds at least one entry, so a holder
     * with an empty list hides the section.
     */
    public void setSpecialGoodsDiscount(SpecialGoodsDiscount specialGoodsDiscount) {
        this.specialGoodsDiscount = specialGoodsDiscount;
        if (specialGoodsDiscount != null
                && specialGoodsDiscount.specialGoodsList != null
                && specialGoodsDiscount.specialGoodsList.size() > 0) {
            specialGoodsLayout.setVisibility(View.VISIBLE);
            specialGoodsArrow.setVisibility(View.VISIBLE);
        } else {
            specialGoodsLayout.setVisibility(View.GONE);
            specialGoodsArrow.setVisibility(View.GONE);
        }

    }

    /**
     * Same size test as the special goods setter, applied to the special service list.
     */
    public void setSpecialServiceDiscount(SpecialServiceDiscount specialServiceDiscount) {
        this.specialServiceDiscount = specialServiceDiscount;
        if (specialServiceDiscount != null
                && specialServiceDiscount.specialServiceList != null
                && specialServiceDiscount.specialServiceList.size() > 0) {
            specialServiceLayout.setVisibility(View.VISIBLE);
            specialServiceArrow.setVisibility(View.VISIBLE);
        } else {
            specialServiceLayout.setVisibility(View.GONE);
            specialServiceArrow.setVisibility(View.GONE);
        }

    }

    /**
     * A new request and task are built on every call; the callback drives the progress dialog and
     * the screen update.
     */
    private void loadCardSortDetail(String cardSortId) {
        MemberCardRequest request = new MemberCardRequest();
        request.cardSortId = cardSortId;
        MemberCardSortDetailTask task = new MemberCardSortDetailTask(activity,
                new ProcessCardSortDetail());
        task.setRequest(request);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Ids outside the four section buttons fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.bt_goods_category:
                ActivityNavigator.openMemberNormalGoodsDiscount(activity,
                        goodsDiscountCategory);
                break;
            case R.id.bt_service_category:
                ActivityNavigator.openMemberNormalServiceDiscount(activity,
                        serviceDiscountCategory);
                break;
            case R.id.bt_special_goods_discount:
                ActivityNavigator.openMemberSpecialGoodsDiscount(activity, specialGoodsDiscount);
                break;
            case R.id.bt_special_service_discount:
                ActivityNavigator.openMemberSpecialServiceDiscount(activity, specialServiceDiscount);
                break;

            default:
                break;
        }
    }
}
