/*
 * Fetches the detail of one invalid member card record. doInBackground builds a MemberCardRequest
 * whose memberCardBillId is the first execution argument, posts it, and parses the reply as
 * ResponseResult<InvalidCardDetailResult>. Nothing has to be set beforehand, because the bill id
 * comes from the arguments. An exception in the call is printed and null is returned.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InvalidCardDetailResult;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * @ClassName InvalidCardDetailTask
 * @Description (会员卡记录项目详情)
 */
public class InvalidCardDetailTask extends BaseApiTask<InvalidCardDetailResult> {
    private Activity activity;

    public InvalidCardDetailTask(Activity activity, TaskListener<ResponseResult<InvalidCardDetailResult>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<InvalidCardDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<InvalidCardDetailResult> doInBackground(String... ids) {
        super.doInBackground(ids);
        MemberCardRequest request = new MemberCardRequest();
        // Extra arguments are ignored. This line runs outside the try, so calling with no
        // arguments throws ArrayIndexOutOfBoundsException instead of returning null.
        request.memberCardBillId = ids[0];
        try {
            // The anonymous TypeToken subclass preserves the nested result type for Gson through
            // erasure.
            Type type = new TypeToken<ResponseResult<InvalidCardDetailResult>>() {
            }.getType();
            return ApiClient.post(activity, "/member/queryInvalidCardDetail", request, type);
        } catch (Exception e) {
            // The trace is printed, and returning null marks the failure for the caller.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseResult<InvalidCardDetailResult> listPurchaseApplyByPageResponseResult) {
        super.onPostExecute(listPurchaseApplyByPageResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... types) {
        super.onProgressUpdate(types);
    }
}
