/*
 * Posts a registration-approval decision for one pending user and returns the server's reply typed
 * as user info. The user id and the state arrive as the two string params of the run, and
 * doInBackground turns them into an ApprovalRequest before posting.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ApprovalRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 审批注册
 */
public class ApprovalRegTask extends BaseApiTask<UserInfo> {
    private Activity activity;

    public ApprovalRegTask(Activity activity, TaskListener<ResponseResult<UserInfo>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<UserInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<UserInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ApprovalRequest approvalRequest = new ApprovalRequest();
        // Both params are read outside the try, so a run with fewer than two params or with a
        // non-numeric state throws and the exception is not caught here. Params ("42", "1") yield
        // user id "42" and state 1.
        approvalRequest.pendingApprovalUserId = params[0];
        approvalRequest.state = Integer.parseInt(params[1]);
        ResponseResult<UserInfo> ret = null;
        try {
            Type resultType = new TypeToken<ResponseResult<UserInfo>>() {
            }.getType();
            ret = ApiClient.post(activity, "/user/approvalRegV2_2_0", approvalRequest, resultType);
        } catch (Exception e) {

            // Any failure in the post is only printed, so the task returns null and users of the
            // result must handle null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<UserInfo> result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
