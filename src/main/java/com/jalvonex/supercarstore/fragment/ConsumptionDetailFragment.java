/*
 * Shows one consumption record read-only. It takes consumptionRecordId from the launch intent,
 * fetches the record's detail behind a progress dialog, and fills the text views from the reply.
 * Nothing is requested when the id is missing or empty, so the screen stays blank. A failed reply
 * shows a toast with the server message, or with the network failure tip when no reply arrived at
 * all.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.task2.ConsumptionRecordDetailTask;
import app.util3.DateUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ConsumptionRecordDetailResult;
import com.jalvonex.supercarstore.model.QueryConsumptionRecordDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;

public class ConsumptionDetailFragment extends BaseProgressFragment implements View.OnClickListener
{
    public static final String TAG = ConsumptionDetailFragment.class.getSimpleName();
    
    private Activity           mActivity;
    
    private TextView           companyNameText;
    private TextView           billCodeText;
    private TextView           checkDateText;
    private TextView           mileageText;
    private TextView           receptionistText;
    private TextView           serviceCategoryText;
    private TextView           itemsText;
    
    @Override
    protected int getContentView()
    {
        return R.layout.fragment_consumption_detail;
    }
    
    @Override
    protected void initView(View parent)
    {
        // init must run after findViews because bindDetail writes into the views it looks up.
        mActivity = getActivity();
        findViews(parent);
        setListener();
        init();
    }
    
    private void findViews(View parent)
    {
        companyNameText = (TextView) parent.findViewById(R.id.companyNameText);
        billCodeText = (TextView) parent.findViewById(R.id.billCodeText);
        checkDateText = (TextView) parent.findViewById(R.id.checkDateText);
        mileageText = (TextView) parent.findViewById(R.id.mileageText);
        receptionistText = (TextView) parent.findViewById(R.id.receptionistText);
        serviceCategoryText = (TextView) parent.findViewById(R.id.serviceCategoryText);
        itemsText = (TextView) parent.findViewById(R.id.itemsText);
    }
    
    private void setListener()
    {
    }
    
    private void init()
    {
        String consumptionRecordId = mActivity.getIntent().getStringExtra("consumptionRecordId");
        // With no id the method returns before any task is created, so no progress dialog appears
        // either.
        if (TextUtils.isEmpty(consumptionRecordId))
        {
            return;
        }
        QueryConsumptionRecordDetailRequest request = new QueryConsumptionRecordDetailRequest();
        request.consumptionRecordId = consumptionRecordId;
        ConsumptionRecordDetailTask task = new ConsumptionRecordDetailTask(mActivity, new TaskListener<ResponseResult<ConsumptionRecordDetailResult>>() {
            
            @Override
            public void onProgressUpdate(String... values)
            {
                
            }
            
            @Override
            public void onPreExecute()
            {
                showProgressDialog();
            }
            
            @Override
            public void onPostExecute(ResponseResult<ConsumptionRecordDetailResult> result)
            {
                // The dialog is dismissed first so it closes on success and failure alike.
                dismissProgressDialog();
                String errorMessage = mActivity.getString(R.string.network_fail_tip);
                boolean isSuccess = false;
                
                if (result != null)
                {
                    errorMessage = result.msg;
                    if (result.success)
                    {
                        isSuccess = true;
                        // A successful reply without a result object shows neither data nor an
                        // error toast.
                        if (result.resultObject != null)
                        {
                            bindDetail(result.resultObject);
                        }
                    }
                }
                
                if (!isSuccess)
                {
                    ToastUtils.showSampleToast(mActivity, errorMessage);
                }
            }
        });
        task.setRequest(request);
        task.execute();
        
    }
    
    /**
     * Date, bill code, receptionist, items and service category are written on every call, and an
     * empty date clears its field. Company name and mileage are written only when present, so
     * otherwise they keep whatever text the layout gave them.
     */
    private void bindDetail(ConsumptionRecordDetailResult result)
    {
        // 时间
        if (!TextUtils.isEmpty(result.checkDate))
        {
            // The raw date string is passed through DateUtils.formatDotFromDash before it is
            // displayed.
            String checkDateStr = DateUtils.formatDotFromDash(result.checkDate);
            checkDateText.setText(checkDateStr);
        }
        else
        {
            checkDateText.setText("");
        }
        // 单号
        billCodeText.setText(result.billCode);
        // 消费方
        Company companyInfo = result.companyInfo;
        if (companyInfo != null)
        {
            companyNameText.setText(companyInfo.companyName);
        }
        // 里程
        if (!TextUtils.isEmpty(result.mileage))
        {
            // The unit is appended to the raw value, so "12000" shows as "12000KM".
            mileageText.setText(result.mileage + "KM");
        }
        // 接待员
        receptionistText.setText(result.receptionistName);
        // 消费项目
        itemsText.setText(result.items);
        // 服务类别
        serviceCategoryText.setText(result.serviceFirstCategoryNames);
    }
    
    @Override
    public void onClick(View v)
    {
    }
    
}
