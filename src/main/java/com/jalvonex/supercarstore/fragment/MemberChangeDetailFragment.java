/*
 * Loads and shows one member-card change record. init takes the bill id from a MemberRecordDetail
 * extra or from a plain string extra, and requestDetail fetches the record with
 * MemberChangeDetailTask. During the request, the loading layout replaces both the content and the
 * error layout. On success, showDetail fills the scroll view: first either per-item change rows or
 * a balance or card-type before/after pair, then the operator, date, payment type, refund and
 * remark.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ChangeItem;
import com.jalvonex.supercarstore.model.MemberChangeDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.QueryChangeDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.MemberChangeDetailTask;

import java.util.List;

public class MemberChangeDetailFragment extends BaseProgressFragment implements View.OnClickListener{

    public static final String TAG = MemberChangeDetailFragment.class.getSimpleName();
    private Activity hostActivity;
    /**
     * Holds the detail content. It is hidden while loading and when the server reports a failure.
     */
    private ScrollView scrollView;
    private LinearLayout changeContainer;
    private LinearLayout balanceLayout;
    private TextView preBalanceText;
    private TextView afterBalanceText;
    private LinearLayout cardLayout;
    private TextView preCardText;
    private TextView afterCardText;
    private TextView operatorText;
    private TextView paidDateText;
    private TextView refundText;
    private TextView payTypeText;
    private TextView remarkText;

    /**
     * loadingLayout and errorLayout are switched together with scrollView around the request.
     */
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;

    private void findViews(View rootView)
    {
        scrollView = (ScrollView) rootView.findViewById(R.id.sv);
        changeContainer = (LinearLayout) rootView.findViewById(R.id.ll_change_container);
        balanceLayout = (LinearLayout) rootView.findViewById(R.id.ll_balance);
        preBalanceText = (TextView) rootView.findViewById(R.id.tv_preBalance);
        afterBalanceText = (TextView) rootView.findViewById(R.id.tv_afterBalance);
        cardLayout = (LinearLayout) rootView.findViewById(R.id.ll_card);
        preCardText = (TextView) rootView.findViewById(R.id.tv_preCard);
        afterCardText = (TextView) rootView.findViewById(R.id.tv_afterCard);
        operatorText = (TextView) rootView.findViewById(R.id.tv_operator);
        paidDateText = (TextView) rootView.findViewById(R.id.tv_paidDate);
        refundText = (TextView) rootView.findViewById(R.id.tv_refund);
        payTypeText = (TextView) rootView.findViewById(R.id.tv_payType);
        remarkText = (TextView) rootView.findViewById(R.id.tv_remark);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.ll_error);
    }

    private void setListener()
    {

    }

    private void init()
    {
        // The MemberRecordDetail extra takes precedence, and the "memberCardBillId" string is the
        // fallback. With neither, no request is made.
        MemberRecordDetail memberRecordDetail = (MemberRecordDetail) hostActivity.getIntent().getSerializableExtra("MemberRecordDetail");
        String memberCardBillId = hostActivity.getIntent().getStringExtra("memberCardBillId");
        if(memberRecordDetail != null)
        {
            requestDetail(memberRecordDetail.memberCardBillId);
        }
        else if(!TextUtils.isEmpty(memberCardBillId))
        {
            requestDetail(memberCardBillId);
        }
    }

    private void showDetail(MemberChangeDetail memberChangeDetail)
    {
        // A successful response with a null resultObject leaves the scroll view visible but
        // unfilled.
        if(memberChangeDetail == null)
        {
            return ;
        }
        // Per-item changes take precedence. Only when there are none is operationTypeDetail
        // checked, and any other type shows neither the balance layout nor the card layout.
        if(memberChangeDetail.changeList != null && memberChangeDetail.changeList.size() > 0)
        {
            addChangeRows(memberChangeDetail.changeList);
        }
        else
        {
            if("CHANGE_BALANCE".equals(memberChangeDetail.operationTypeDetail))
            {
                balanceLayout.setVisibility(View.VISIBLE);
                // Amounts are shown after a ¥ sign exactly as received, with no number formatting.
                preBalanceText.setText("¥"+memberChangeDetail.preBalance);
                afterBalanceText.setText("¥"+memberChangeDetail.afterBalance);
            }
            else if("CHANGE_CARD_SORT".equals(memberChangeDetail.operationTypeDetail))
            {
                cardLayout.setVisibility(View.VISIBLE);
                preCardText.setText(memberChangeDetail.preCardName);
                afterCardText.setText(memberChangeDetail.afterCardName);
            }
        }
        // Each of the following fields is set only when its data is present; otherwise the
        // layout's text stays.
        if(memberChangeDetail.operator != null)
        {
            operatorText.setText(memberChangeDetail.operator.realName);
        }
        if(!TextUtils.isEmpty(memberChangeDetail.paidDate))
        {
            // Dashes become dots, so a date in yyyy-MM-dd form shows as yyyy.MM.dd. An empty or
            // null date leaves the text unchanged.
            paidDateText.setText(memberChangeDetail.paidDate.replace("-","."));
        }
        // payTypeOption is used unless it is null or its value is "53". In that case the custom
        // pay type's name is shown if present, and otherwise nothing is set.
        if( memberChangeDetail.payTypeOption != null && !"53".equals(memberChangeDetail.payTypeOption.getValue()))
        {
            payTypeText.setText(memberChangeDetail.payTypeOption.getDesc());
        }
        else if(memberChangeDetail.customPayType != null)
        {
            payTypeText.setText(memberChangeDetail.customPayType.name);
        }
        // A refund shows the returned amount after a ¥ sign. Otherwise a fixed no-refund label is
        // shown.
        if(memberChangeDetail.isRefund)
        {
            refundText.setText("¥"+memberChangeDetail.returnAmount);
        }
        else
        {
            refundText.setText("不退款");
        }
        // Set unconditionally, so a null remark clears the text.
        remarkText.setText(memberChangeDetail.remark);
    }

    private void addChangeRows(List<ChangeItem> changeItems)
    {
        // Clearing first means a repeated call replaces the rows instead of appending a second
        // set.
        changeContainer.removeAllViews();
        for(int i=0;i<changeItems.size();i++)
        {
            ChangeItem changeItem = changeItems.get(i);
            View rootView = LayoutInflater.from(hostActivity).inflate(R.layout.view_change_item, null);
            LinearLayout titleLayout = (LinearLayout) rootView.findViewById(com.lljjcoder.style.citypickerview.R.id.ll_title);
            TextView itemNameText = (TextView) rootView.findViewById(R.id.tv_itemName);
            TextView preText = (TextView) rootView.findViewById(R.id.tv_pre);
            TextView afterText = (TextView) rootView.findViewById(R.id.tv_after);
            View bottomLine = rootView.findViewById(R.id.bottom_line);
            View bottomLineFull = rootView.findViewById(R.id.bottom_line_full);
            // Only the first row shows the column title. Example: three items give a title on row
            // 0 only.
            if(i == 0)
            {
                titleLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                titleLayout.setVisibility(View.GONE);
            }
            // Only the last row gets the full-width bottom line, and the others get the short one.
            // A single item therefore shows both the title and the full line.
            if(i == changeItems.size()-1)
            {
                bottomLine.setVisibility(View.GONE);
                bottomLineFull.setVisibility(View.VISIBLE);
            }
            else
            {
                bottomLine.setVisibility(View.VISIBLE);
                bottomLineFull.setVisibility(View.GONE);
            }
            itemNameText.setText(changeItem.itemName);
            // An unlimited count shows a fixed unlimited label instead of the number, on each side
            // independently.
            if(changeItem.isPreNumCountless)
            {
                preText.setText("不限次数");
            }
            else
            {
                preText.setText(changeItem.preNum);
            }
            if(changeItem.isAfterNumCountless)
            {
                afterText.setText("不限次数");
            }
            else
            {
                afterText.setText(changeItem.afterNum);
            }
            // Rows are appended in list order.
            changeContainer.addView(rootView);
        }
    }

    private void requestDetail(String memberCardBillId)
    {
        QueryChangeDetailRequest queryChangeDetailRequest = new QueryChangeDetailRequest();
        // The bill id is the only request field set.
        queryChangeDetailRequest.memberCardBillId = memberCardBillId;
        MemberChangeDetailTask detailTask = new MemberChangeDetailTask(hostActivity, new TaskListener<ResponseResult<MemberChangeDetail>>() {

            @Override
            public void onPreExecute() {
                // Any earlier error or content is hidden while the request runs.
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<MemberChangeDetail> result) {
                // Loading is hidden before the result is examined, whatever the outcome.
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                // The generic failure text is used only when no result arrives. Otherwise the
                // server's msg is shown in the toast.
                String msg = hostActivity.getString(R.string.request_fail_please_try_again_later);
                if(result != null)
                {
                    msg = result.msg;
                    if(result.success)
                    {
                        success = true;
                        errorLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        showDetail(result.resultObject);
                    }
                    else
                    {
                        // A server-reported failure shows the error layout and also the toast.
                        errorLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }
                }
                if(!success)
                {
                    Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        detailTask.setQueryChangeDetailRequest(queryChangeDetailRequest);
        detailTask.execute();
    }

    @Override
    protected void initView(View rootView) {
        // hostActivity must be set before findViews and init, which use it for the intent,
        // inflation and the task.
        hostActivity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_change_detail;
    }

    @Override
    public void onClick(View v) {

    }
}
