/*
 * Shows a balance summary for a date range taken from the host activity's intent. initView binds
 * the views, and init reads the start and end dates and starts a BalanceMainBoardTask. A
 * successful reply reaches renderBalance through renderResult. renderBalance writes the normal
 * total and fills two containers with one row per pay-type entry, and each row's click opens a
 * detail screen with the same dates and that entry. The task callbacks toggle the loading and
 * empty layouts, and the static accessors let the anonymous listeners reach the fragment's private
 * fields.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BalanceMainBoardResult;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.BalanceMainBoardTask;
import app.util3.DecimalUtils;

public class BalanceFragment extends BaseProgressFragment implements View.OnClickListener {

    public static final String TAG = BalanceFragment.class.getSimpleName();

    private LinearLayout normalPayTypeContainer;
    private TextView totalText;
    private LinearLayout otherPayTypeContainer;
    private View divider;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    /**
     * Set in initView before anything else runs. Every intent read, inflate and toast goes through
     * it, so it must be set before init is called.
     */
    private Activity activity;
    private LinearLayout otherSection;

    /**
     * Day strings from the intent, kept without a time part. requestBalance adds the day bounds,
     * while the row click handlers pass these values on unchanged.
     */
    private String startTime;
    private String endTime;

    /**
     * Must run before init, because renderBalance and the task callbacks write into these fields.
     */
    private void findViews(View parent) {
        this.normalPayTypeContainer = (LinearLayout) parent.findViewById(R.id.ll_normal_pay_type);
        this.totalText = (TextView) parent.findViewById(R.id.tv_total);
        this.otherPayTypeContainer = (LinearLayout) parent.findViewById(R.id.ll_other_pay_type);
        this.loadingLayout = (LinearLayout) parent.findViewById(R.id.ll_loading);
        this.emptyLayout = (LinearLayout) parent.findViewById(R.id.ll_empty);
        this.divider = parent.findViewById(R.id.divider);
        this.otherSection = (LinearLayout) parent.findViewById(R.id.ll_others);
    }

    private void init() {
        this.startTime = this.activity.getIntent().getStringExtra("startTime");
        this.endTime = this.activity.getIntent().getStringExtra("endTime");
        requestBalance();
    }

    /**
     * A null normal block leaves the total and the normal rows as they were. A null other block
     * leaves the other section's visibility untouched, while a null or empty other list hides it.
     * Example: an other list of 3 entries gives rows 0 and 1 a divider, and row 2 shows the bottom
     * view instead.
     */
    private void renderBalance(final BalanceMainBoardResult result) {
        if (result.normal != null) {
            // The ¥ sign is prepended to the formatted total.
            this.totalText.setText("¥" + DecimalUtils.stripTrailingZeros(result.normal.total));
            if (result.normal.payTypeDetail != null && result.normal.payTypeDetail.size() > 0) {
                // Clearing first makes a repeated render replace the rows instead of appending to
                // them. A null or empty list skips this block, so rows from an earlier render
                // stay.
                this.normalPayTypeContainer.removeAllViews();
                for (int i = 0; i < result.normal.payTypeDetail.size(); i++) {
                    final PayTypeDetail detail = result.normal.payTypeDetail.get(i);
                    View v = LayoutInflater.from(this.activity).inflate(R.layout.balance_aty_pay_type_list_item, null);
                    TextView type = (TextView) v.findViewById(R.id.tv_type);
                    TextView money = (TextView) v.findViewById(R.id.tv_money);
                    View divider = v.findViewById(R.id.divider);
                    v.findViewById(R.id.v_bottom);
                    divider.setVisibility(View.GONE);
                    // detail is final, so each handler is bound to its own entry. The start and
                    // end times are read through the accessors when the click happens.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openStatisticBalanceDetail(getHostActivity(BalanceFragment.this), getStartTime(BalanceFragment.this), getEndTime(BalanceFragment.this),detail);
                        }
                    });
                    // Only the last row hides its divider, so the list ends without a separator.
                    // With 2 entries, row 0 shows its divider and row 1 hides it.
                    if (i == result.normal.payTypeDetail.size() - 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                    // A null entry still gets a row and a click handler, but its labels keep the
                    // item layout's text.
                    if (detail != null) {
                        // The label comes from the option's description unless the option is null
                        // or its value is "53". In that case the custom pay type's name is used,
                        // and if that is null too, the label is left unset.
                        if (detail.payTypeOption != null && !"53".equals(detail.payTypeOption.getValue())) {
                            type.setText(detail.payTypeOption.getDesc());
                        } else {
                            // custom pay type
                            PayTypeInfo customerPayTypeInfo = detail.customPayType;
                            if (customerPayTypeInfo != null) {
                                type.setText(customerPayTypeInfo.name);
                            }
                        }
                        money.setText("¥" + DecimalUtils.stripTrailingZeros(detail.balance));
                    }
                    normalPayTypeContainer.addView(v);
                }

            }

        }
        if (result.other != null) {
            if (result.other.payTypeDetail != null && result.other.payTypeDetail.size() > 0) {
                // The section is shown only when at least one other entry exists.
                otherSection.setVisibility(View.VISIBLE);
                this.otherPayTypeContainer.removeAllViews();
                for (int i = 0; i < result.other.payTypeDetail.size(); i++) {
                    final PayTypeDetail detail = result.other.payTypeDetail.get(i);
                    View v = LayoutInflater.from(this.activity).inflate(R.layout.balance_aty_pay_type_list_item, null);
                    TextView type = (TextView) v.findViewById(R.id.tv_type);
                    TextView money = (TextView) v.findViewById(R.id.tv_money);
                    View divider = v.findViewById(R.id.divider);
                    // Other rows also use the bottom view: the last row shows it and hides its
                    // divider, and every earlier row does the reverse.
                    View bottom = v.findViewById(R.id.v_bottom);
                    if (i == result.other.payTypeDetail.size() - 1) {
                        bottom.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.GONE);
                    } else {
                        bottom.setVisibility(View.GONE);
                        divider.setVisibility(View.VISIBLE);
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Other rows open openFreeAccount instead of the balance detail
                            // screen, passing the same range and the clicked entry.
                            ActivityNavigator.openFreeAccount(getHostActivity(BalanceFragment.this),getStartTime(BalanceFragment.this),getEndTime(BalanceFragment.this), detail);
                        }
                    });
                    if (detail != null) {
                        if (detail.payTypeOption != null && !"53".equals(detail.payTypeOption.getValue())) {
                            type.setText(detail.payTypeOption.getDesc());
                        } else {
                            // custom pay type
                            PayTypeInfo customerPayTypeInfo = detail.customPayType;
                            if (customerPayTypeInfo != null) {
                                type.setText(customerPayTypeInfo.name);
                            }
                        }
                        money.setText("¥" + DecimalUtils.stripTrailingZeros(detail.balance));
                    }
                    this.otherPayTypeContainer.addView(v);
                }
            } else {
                otherSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Widens the day strings to whole-day bounds. A start day D is sent as "D 00:00:00" and an end
     * day E as "E 23:59:59".
     */
    private void requestBalance() {
        StatisticRequest request = new StatisticRequest();
        request.startTime = this.startTime + " 00:00:00";
        request.endTime = this.endTime + " 23:59:59";
        // The task runs asynchronously. onPreExecute hides the empty layout and shows the loading
        // layout before the reply arrives.
        BalanceMainBoardTask task = new BalanceMainBoardTask(this.activity, new TaskListener<ResponseResult<BalanceMainBoardResult>>() {
            @Override
            public void onPreExecute() {
                getEmptyLayout(BalanceFragment.this).setVisibility(View.GONE);
                getLoadingLayout(BalanceFragment.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<BalanceMainBoardResult> result) {
                getLoadingLayout(BalanceFragment.this).setVisibility(View.GONE);
                boolean success = false;
                String msg = getHostActivity(BalanceFragment.this).getString(R.string.requestFailed);
                if (result != null) {
                    if (result.msg != null) {
                        msg = result.msg;
                    }
                    success = result.success;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            renderResult(BalanceFragment.this, result.resultObject);
                        } else {
                            getEmptyLayout(BalanceFragment.this).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Only the failure paths toast. The success-with-no-data path already showed the
                // empty layout above.
                if (!success) {
                    Toast.makeText(getHostActivity(BalanceFragment.this), msg, Toast.LENGTH_SHORT).show();
                    getEmptyLayout(BalanceFragment.this).setVisibility(View.VISIBLE);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View root) {
        this.activity = getActivity();
        findViews(root);
        setListener();
        init();
    }

    /**
     * These static accessors let the anonymous listener classes read private fields. Each one
     * reads the field at call time.
     */
    static String getEndTime(BalanceFragment fragment) {
        return fragment.endTime;
    }

    static LinearLayout getEmptyLayout(BalanceFragment fragment) {
        return fragment.emptyLayout;
    }

    static LinearLayout getLoadingLayout(BalanceFragment fragment) {
        return fragment.loadingLayout;
    }

    static Activity getHostActivity(BalanceFragment fragment) {
        return fragment.activity;
    }

    static String getStartTime(BalanceFragment fragment) {
        return fragment.startTime;
    }

    /**
     * Forwards to the private renderBalance so the task callback can reach it.
     */
    static void renderResult(BalanceFragment fragment, BalanceMainBoardResult result) {
        fragment.renderBalance(result);
    }

    private void setListener() {

    }

    @Override
    protected int getContentView() {
        return R.layout.balance_aty;
    }

    @Override
    public void onClick(View v) {

    }
}
