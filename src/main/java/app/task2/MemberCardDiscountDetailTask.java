/*
 * Fetches the discount detail of one member card. The card id arrives as the first execute
 * argument, not through a setter. Each run builds a fresh MemberCardRequest from that argument and
 * posts it to /member/queryMemberCardDiscountDetail. The result is decoded as MemberDetail. Errors
 * inside the call are printed and give a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 根据cardId获取会员卡折扣明细。
 */
public class MemberCardDiscountDetailTask extends BaseApiTask<MemberDetail> {

    private Activity activity;

    public MemberCardDiscountDetailTask(Activity activity, TaskListener<ResponseResult<MemberDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MemberDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MemberDetail> doInBackground(String... params) {
        super.doInBackground(params);
        // A new request object is built on every run, so no state carries over between executions.
        MemberCardRequest request = new MemberCardRequest();
        // The task must be executed with at least one argument; any extra arguments are ignored.
        // With none, params[0] throws here, outside the try block, so the exception is not caught
        // by this method.
        request.cardId = params[0];
        ResponseResult<MemberDetail> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<MemberDetail>>() {
            }.getType();
            String url = "/member/queryMemberCardDiscountDetail";
            // This posts only the card id, taken from params[0].
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<MemberDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
