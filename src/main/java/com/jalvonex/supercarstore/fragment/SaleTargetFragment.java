/*
 * Edits per-company sales targets for one month and submits them. The company rows and month come
 * from the launching Intent. initView reads the startTime extra for the title and the
 * ChainControlDetailResult list for the rows. Each row's text field writes its value back into the
 * shared details list. submitSaleTargets stamps every row with the month start and sends them all.
 * On success it posts a refresh event and finishes the activity with RESULT_OK; saving stays true
 * while the request runs.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.ChainControlDetail;
import com.jalvonex.supercarstore.model.ChainControlDetailResult;
import com.jalvonex.supercarstore.model.ChainControlSetSaleTargetRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.SetSaleTargetTask;
import app.util3.DecimalUtils;

public class SaleTargetFragment extends BaseProgressFragment implements View.OnClickListener {
    private Activity activity;
    public static final String TAG = SaleTargetFragment.class.getSimpleName();
    private TextView titleText;
    private ListView listView;
    private ViewHolderAdapter<ChainControlDetail> saleTargetAdapter;
    /**
     * Replaced by the Intent's list in init; rows edit these objects in place, so the submission
     * carries the typed values.
     */
    private List<ChainControlDetail> details = new ArrayList<>();
    private String startDate;
    /**
     * True from the submit task's onPreExecute until its onPostExecute.
     */
    private boolean saving;

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.chain_control_set_sale_target_frag;
    }

    private void setListener() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initView(View view) {
        this.activity = this.getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        this.titleText = (TextView) view.findViewById(R.id.tv_title);
        this.listView = (ListView) view.findViewById(R.id.lv_call_list);
    }

    private void initListAdapter() {
        this.saleTargetAdapter = new ViewHolderAdapter<ChainControlDetail>(this.activity, this.details, com.jalvonex.supercarstore.R.layout.chain_control_set_sale_target_item) {
            @Override
            public void convert(ViewHolder holder, final ChainControlDetail detail, int position) {
                TextView nameText = (TextView) holder.findView(R.id.tv_company);
                TextView priceText = (TextView) holder.findView(R.id.tv_price);
                final EditText valueText = (EditText) holder.findView(R.id.et_value);
                View divider = holder.findView(R.id.divider);
                // The row position is kept in the tag, and the watcher reads the tag when the text
                // changes, so a recycled row writes to the item it currently shows.
                // A recycled row already carries a position tag and its watcher from an earlier bind.
                boolean hasWatcher = valueText.getTag() != null;
                valueText.setTag(position);
                nameText.setText(detail.companyName);
                if (!TextUtils.isEmpty(detail.lastMonthSaleTotal)) {
                    // The total is parsed with Double.valueOf, kept to two decimals with trailing
                    // zeros stripped, and prefixed with ¥; an empty total shows a fixed
                    // placeholder text instead.
                    priceText.setText("¥" + DecimalUtils.stripTrailingZeros(DecimalUtils.formatTwoDecimals(Double.valueOf(detail.lastMonthSaleTotal))));
                } else {
                    priceText.setText("无");
                }
                if (!TextUtils.isEmpty(detail.saleTarget)) {
                    valueText.setText(DecimalUtils.stripTrailingZeros(detail.saleTarget));
                } else {
                    valueText.setText("");
                }
                // Each EditText gets one watcher. On a later bind, setText fires it under the new
                // tag, so it writes the shown value back to that same item.
                if (!hasWatcher) valueText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            int position = (Integer) valueText.getTag();
                            // Exactly "0" is rejected with a toast; "00" or "0.0" pass. The
                            // setText("") below fires afterTextChanged again with empty text,
                            // which stores "" as the target.
                            if (s.toString().equals("0")) {
                                Toast.makeText(activity, "目标值不能为0", Toast.LENGTH_SHORT).show();
                                valueText.setText("");
                            } else {
                                details.get(position).saleTarget = s.toString();
                            }
                        }
                    }
                });
                // The last row hides its divider.
                if (position == details.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        };
        this.listView.setAdapter(saleTargetAdapter);
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Every row is included, even one with an empty target. saleTargetDate is set on the shared
     * objects themselves, as startDate plus " 00:00:00".
     */
    private List<ChainControlDetail> collectSaleTargets() {
        List<ChainControlDetail> saleTargets = new ArrayList<>();
        for (int i = 0; i < this.details.size(); i++) {
            ChainControlDetail targetDetail = this.details.get(i);
            targetDetail.saleTargetDate = this.startDate + " 00:00:00";
            saleTargets.add(targetDetail);
        }
        return saleTargets;
    }

    public void submitSaleTargets() {
        ChainControlSetSaleTargetRequest request = new ChainControlSetSaleTargetRequest();
        request.saleTargets = collectSaleTargets();
        SetSaleTargetTask task = new SetSaleTargetTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
                saving = true;
            }

            @Override
            public void onPostExecute(ResponseResult<Void> responseResult) {
                dismissProgressDialog();
                saving = false;
                String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean bOk = false;
                if (responseResult != null) {
                    errorMsg = responseResult.msg;
                    if (responseResult.success) {
                        bOk = true;
                        EventMessage eventMessage = new EventMessage();
                        // Subscribers on the default EventBus match this action string to reload
                        // the target list.
                        eventMessage.setAction("request_chain_control_sale_target_list");
                        EventBus.getDefault().post(eventMessage);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                if (!bOk) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * readStartDate runs first and fills the title. The adapter is built only for a non-empty
     * list; otherwise the list view gets no adapter and details stays empty.
     */
    private void init() {
        this.readStartDate();
        Intent intent = this.activity.getIntent();
        ChainControlDetailResult detailResult = (ChainControlDetailResult) intent.getSerializableExtra("ChainControlDetailResult");
        if (detailResult != null && detailResult.chainControlDetailList != null
                && detailResult.chainControlDetailList.size() > 0) {
            this.details = detailResult.chainControlDetailList;
            this.initListAdapter();
        }
    }

    private void readStartDate() {
        // When startTime contains hyphens, its second segment is shown in the title as the month.
        this.startDate = this.activity.getIntent().getStringExtra("startTime");
        if (!TextUtils.isEmpty(this.startDate) && this.startDate.contains("-")) {
            String[] seps = startDate.split("-");
            titleText.setText("设置" + seps[1] + "月目标");
        }
    }
}
