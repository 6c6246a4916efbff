/*
 * Fetches a member card bill summary. The StatisticRequest stored by setRequest is posted to
 * "/outputValue/memberCardBillTotal" through ApiClient with the caller's Activity. The reply is
 * parsed as ResponseResult<MemberCardBillTotalResult>. Every override other than doInBackground
 * only calls the BaseApiTask version, and BaseApiTask keeps the listener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberCardBillTotalResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 会员卡单据汇总
 */
public class MemberCardBillTotalTask extends BaseApiTask<MemberCardBillTotalResult> {
    private Activity activity;
    /**
     * This holds the statistic criteria posted as the body. It is null until setRequest is called.
     */
    private StatisticRequest request;

    public MemberCardBillTotalTask(Activity activity, TaskListener<ResponseResult<MemberCardBillTotalResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }

    /**
     * Set this before the task runs. The reference is stored unchanged and read during
     * doInBackground.
     */
    public void setRequest(StatisticRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public void setListener(TaskListener<ResponseResult<MemberCardBillTotalResult>> taskListener) {
        super.setListener(taskListener);
    }

    @Override
    protected ResponseResult<MemberCardBillTotalResult> doInBackground(String... strings) {
        // The strings go only to the base class, and the request is taken from the field.
        super.doInBackground(strings);
        ResponseResult<MemberCardBillTotalResult> responseResult = null;
        try {
            // The TypeToken lets Gson see MemberCardBillTotalResult as the type argument of
            // ResponseResult.
            Type tType = new TypeToken<ResponseResult<MemberCardBillTotalResult>>() {
            }.getType();

            responseResult = ApiClient.post(activity, "/outputValue/memberCardBillTotal", request, tType);

        } catch (Exception e) {

            // Any exception is logged and swallowed, so the method returns null.
            e.printStackTrace();
        }

        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<MemberCardBillTotalResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
