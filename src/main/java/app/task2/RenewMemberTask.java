/*
 * Renews a membership by posting the stored renewal detail to "/member/renewV3_4_0"; the response
 * has no data payload. The caller calls setRequest before running the task, and doInBackground
 * runs the base step first, then posts and returns the parsed result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 会员续费
 */

public class RenewMemberTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * A RenewOrRechargeMemberDetail posted unchanged as the body.
     */
    private RenewOrRechargeMemberDetail request;

    public RenewMemberTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(RenewOrRechargeMemberDetail request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> result = null;
        try {
            // The anonymous TypeToken keeps the type argument of ResponseResult<Void> available at
            // runtime for parsing.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/member/renewV3_4_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    /**
     * Nothing beyond the base progress handling.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
