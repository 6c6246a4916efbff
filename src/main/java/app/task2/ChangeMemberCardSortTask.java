/*
 * Sends a new member-card order to the server in the background. The order is carried in a
 * ChangeMemberCardSortRequest that is set through its setter before running. The reply's payload
 * type is Void, so callers read only the ResponseResult wrapper itself.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ChangeMemberCardSortRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 变更会员卡顺序
 */
public class ChangeMemberCardSortTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Must be set before the task runs; the run-time params are ignored, so this field is the only
     * input to the request.
     */
    private ChangeMemberCardSortRequest changeMemberCardSortRequest;

    public ChangeMemberCardSortTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setChangeMemberCardSortRequest(ChangeMemberCardSortRequest changeMemberCardSortRequest) {
        this.changeMemberCardSortRequest = changeMemberCardSortRequest;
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
        // The base doInBackground is called first and its return value is discarded.
        super.doInBackground(params);
        // Stays null if post throws; the exception is printed and null is returned instead of a
        // result.
        ResponseResult<Void> ret = null;
        try {
            Type resultType = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            ret = ApiClient.post(activity, "/member/changeMemberCardSort", changeMemberCardSortRequest, resultType);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

}
