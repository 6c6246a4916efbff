/*
 * Fetches the detail of one approval entry: doInBackground wraps its first string argument in an
 * ApprovalRequest, posts it through ApiClient and returns the reply parsed as
 * ResponseResult<ApprovalListItem>, or null if the post throws. The other overrides only defer to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ApprovalListItem;
import com.jalvonex.supercarstore.model.ApprovalRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class ApprovalDetailTask extends BaseApiTask<ApprovalListItem> {
    public ApprovalDetailTask(Activity activity,
                              TaskListener<ResponseResult<ApprovalListItem>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ApprovalListItem>> listener) {
        super.setListener(listener);
    }

    /**
     * The initializer runs right after super(...) returns and before the constructor body, so the
     * constructor's assignment is the value that stays; this reference is what ApiClient.post
     * receives.
     */
    private Activity activity = null;

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<ApprovalListItem> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ApprovalListItem> result = null;
        ApprovalRequest approvalRequest = new ApprovalRequest();
        // The task must be executed with at least one argument, e.g. execute("1024") sends
        // pendingApprovalUserId "1024"; with none, this line throws ArrayIndexOutOfBoundsException
        // outside the try, so the failure does not become a null result.
        approvalRequest.pendingApprovalUserId=params[0];

        try {
            Type type = new TypeToken<ResponseResult<ApprovalListItem>>() {
            }.getType();
            result = ApiClient.post(activity,"/user/queryApprovalDetailV2_2_0", approvalRequest, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ApprovalListItem> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
