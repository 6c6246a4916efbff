/*
 * Fetches the approval list for a state given as the first execute parameter and passes the parsed
 * list to the listener through the base task. doInBackground builds an ApprovalRequest, posts it
 * with ApiClient.post and a TypeToken for the nested reply type, and returns the result. If
 * anything inside the try throws, the result is null, and that null still goes to onPostExecute
 * and the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ApprovalListItem;
import com.jalvonex.supercarstore.model.ApprovalRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ApprovalListTask extends BaseApiTask<ArrayList<ApprovalListItem>> {

    /**
     * Kept because ApiClient.post takes the activity as its first argument; the same activity is
     * also given to the base class.
     */
    private Activity activity;

    public ApprovalListTask(Activity activity,
                            TaskListener<ResponseResult<ArrayList<ApprovalListItem>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<ApprovalListItem>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<ApprovalListItem>> doInBackground(String... params) {
        super.doInBackground(params);
        ApprovalRequest request = new ApprovalRequest();
        // params[0] must be a decimal integer string, e.g. "1" gives state 1. An empty array or
        // non-numeric text throws here, outside the try, so it does not become a null result.
        request.state = Integer.parseInt(params[0]);
        ResponseResult<ArrayList<ApprovalListItem>> result = null;
        try {
            // The anonymous TypeToken subclass records the full generic type, including the
            // ApprovalListItem element type, which a class literal would lose to erasure.
            Type type = new TypeToken<ResponseResult<ArrayList<ApprovalListItem>>>() {
            }.getType();
            result = ApiClient.post(activity, "/user/queryApprovalListV2_2_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<ApprovalListItem>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
