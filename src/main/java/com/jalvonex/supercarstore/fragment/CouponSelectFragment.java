/*
 * Shows the coupons passed in the activity's intent as a single-choice list and reports the choice
 * through EventBus. init reads the CouponAndPayTypeResult and preselected coupon extras,
 * findSelectedIndex turns the preselected coupon into a list position, and each row draws its
 * check icon from selectedIndex. The confirm button posts either a set or a cancel message and
 * finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Coupon;
import com.jalvonex.supercarstore.model.CouponAndPayTypeResult;
import com.jalvonex.supercarstore.model.EventMessage;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.util3.DateUtils;
import app.util3.MoneyUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

/**
 * <br>
 * 类描述: 优惠券选择界面
 */
public class CouponSelectFragment extends BaseProgressFragment implements View.OnClickListener {
    private Activity activity;
    private ListView couponList;
    private Button confirmButton;
    private ViewHolderAdapter<Coupon> couponAdapter;
    /**
     * Stays null when the extra is missing or holds no coupons; onClick checks for that.
     */
    private List<Coupon> coupons;
    private CouponAndPayTypeResult payTypeResult;// 所有优惠券列表和支付类型
    private Coupon selectedCoupon;// 默认选中的优惠券
    /**
     * -1 means no coupon is chosen; any other value is a position in coupons.
     */
    private int selectedIndex = -1;

    public static final String TAG = CouponSelectFragment.class.getSimpleName();

    @Override
    protected int getContentView() {
        return R.layout.fragment_coupon_list;
    }

    private void findViews(View rootView) {
        couponList = (ListView) rootView.findViewById(R.id.lv_coupon);
        confirmButton = (Button) rootView.findViewById(R.id.button_confirm);

    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    /**
     * Each row redraws its icon from selectedIndex, so a tap only changes the index and calls
     * notifyDataSetChanged.
     */
    private void setupCouponList() {
        couponAdapter = new ViewHolderAdapter<Coupon>(activity, coupons, R.layout.coupon_pay) {
            @Override
            public void convert(ViewHolder viewHolder, final Coupon item, final int position) {
                LinearLayout ll_layout = (LinearLayout) viewHolder.findView(R.id.ll_layout);
                TextView tv_name = (TextView) viewHolder.findView(R.id.tv_name);
                TextView tv_token = (TextView) viewHolder.findView(R.id.tv_token);
                TextView tv_expired_date = (TextView) viewHolder.findView(R.id.tv_expired_date);
                TextView tv_status = (TextView) viewHolder.findView(R.id.tv_status);
                ImageView iv_select = (ImageView) viewHolder.findView(R.id.iv_select);

                tv_name.setText(item.couponName);
                if (!TextUtils.isEmpty(item.token)) {
                    // The #0 pattern rounds to a whole number half-even, e.g. 12.5 shows as 12.
                    DecimalFormat df = new DecimalFormat("#0");
                    tv_token.setText(MoneyUtils.stripTrailingZeros(df.format(new Double(item.token + ""))));
                }
                if (!TextUtils.isEmpty(item.expiredDate)) {
                    tv_expired_date.setText("有效期至" + DateUtils.formatDotDateFromSlashDate(item.expiredDate));
                }
                // 优惠券状态点
                int diffDays = DateUtils.daysUntilSlash(item.expiredDate);
                // Zero or fewer days left is marked expired in red and 1 to 7 days shows the
                // yellow near-expiry note; every branch sets visibility, so a reused row never
                // keeps an old status.
                if (diffDays <= 0) {
                    tv_status.setText("已过期");
                    tv_status.setTextColor(activity.getResources().getColor(R.color.little_red));
                    tv_status.setVisibility(View.VISIBLE);
                } else if (diffDays > 0 && diffDays <= 7) {
                    tv_status.setTextColor(activity.getResources().getColor(R.color.yellow));
                    tv_status.setText("即将过期");
                    tv_status.setVisibility(View.VISIBLE);
                } else {
                    tv_status.setVisibility(View.GONE);
                }
                // 图标
                if (selectedIndex == position) {
                    iv_select.setBackgroundResource(R.drawable.unselect_yes);
                } else {
                    iv_select.setBackgroundResource(R.drawable.unselect_no);
                }
                // 点击事件
                ll_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected row clears the selection; tapping any other row
                        // moves it there.
                        if (selectedIndex == position) {
                            selectedIndex = -1;
                        } else {
                            selectedIndex = position;
                        }
                        couponAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        couponList.setAdapter(couponAdapter);
    }

    /**
     * 如果由选中项则找到
     */
    private void findSelectedIndex() {
        // Matches on clientCouponId and stops at the first hit; no match leaves selectedIndex at
        // -1.
        if (selectedCoupon != null) {
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i).clientCouponId.equals(selectedCoupon.clientCouponId)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    private void init() {
        payTypeResult = (CouponAndPayTypeResult) activity.getIntent().getSerializableExtra("CouponAndPayTypeResult");
        selectedCoupon = (Coupon) activity.getIntent().getSerializableExtra("coupon");
        // Either early return leaves the list without an adapter and coupons null.
        if (payTypeResult == null) {
            return;
        }
        if (payTypeResult.coupons == null || !(payTypeResult.coupons.size() > 0)) {
            return;
        }

        coupons = payTypeResult.coupons;
        findSelectedIndex();
        setupCouponList();
    }

    private void setListener() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_confirm) {
            // With nothing to choose, confirm closes the screen without posting an event.
            if (coupons == null || coupons.size() == 0) {
                activity.finish();
                return;
            }
            EventMessage eventMessage = new EventMessage();
            // cancel_pay_coupon clears the choice; set_pay_coupon_action carries the chosen coupon
            // under the key Coupon.
            if (selectedIndex == -1) {
                eventMessage.setAction("cancel_pay_coupon");
            } else {
                Coupon selectedCoupon = coupons.get(selectedIndex);
                eventMessage.setAction("set_pay_coupon_action");
                eventMessage.putObject("Coupon", selectedCoupon);
            }
            EventBus.getDefault().post(eventMessage);
            activity.finish();
        }
    }

}
