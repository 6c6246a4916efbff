/*
 * Creates a deposit. The DepositAddRequest given through setRequest is posted to the deposit add
 * endpoint, and the created record is returned as ResponseResult<DepositDetail>. setRequest has to
 * be called before execution, because doInBackground reads the field when it posts.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DepositAddRequest;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

//押金创建
public class DepositAddTask extends BaseApiTask<DepositDetail> {
    private Activity activity;
    /**
     * Held by reference and read in doInBackground; null is posted if nothing was set.
     */
    private DepositAddRequest request;

    public DepositAddTask(Activity activity, TaskListener<ResponseResult<DepositDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(DepositAddRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<DepositDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<DepositDetail> doInBackground(
            String... params) {
        super.doInBackground(params);
        ResponseResult<DepositDetail> response = null;
        try {
            // The anonymous TypeToken subclass preserves ResponseResult<DepositDetail> at runtime
            // for ApiClient.post.
            Type type = new TypeToken<ResponseResult<DepositDetail>>() {
            }.getType();
            response = (ResponseResult<DepositDetail>) ApiClient
                    .post(activity, "/deposit/add", request, type);
        } catch (Exception e) {
            // A thrown exception is only printed, so a failed creation reaches the caller as a
            // null return rather than as an error.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<DepositDetail> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
