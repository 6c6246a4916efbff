/*
 * Marks a deposit invalid on the server: setRequest stores the InvalidDepositRequest, and
 * doInBackground posts it through ApiClient and returns a ResponseResult with no data payload
 * (Void), or null when the post throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InvalidDepositRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class InvalidDepositTask extends BaseApiTask<Void> {
    public InvalidDepositTask(Activity activity,
                              TaskListener<ResponseResult<Void>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    private Activity activity = null;
    /**
     * Sent as the body exactly as set; nothing here fills it in or validates it, so setRequest has
     * to run before execution.
     */
    private InvalidDepositRequest request;

    public void setRequest(InvalidDepositRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> result = null;
        try {
            // With Void as the data type, only the ResponseResult wrapper itself carries
            // information back to the caller.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity,"/deposit/invalid", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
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
