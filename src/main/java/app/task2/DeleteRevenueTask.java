/*
 * Deletes an income-and-expense subtype by posting the request to "/revenue/deleteRevenue",
 * expecting a response without a data payload. setRequest must run before the task does;
 * doInBackground first calls the base implementation, then posts and returns the parsed result, or
 * null on failure.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteRevenueSubtypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 删除收支子类型
 */
public class DeleteRevenueTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Null until setRequest is called.
     */
    private DeleteRevenueSubtypeRequest request;

    public DeleteRevenueTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(DeleteRevenueSubtypeRequest request) {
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
            // An anonymous TypeToken preserves the type argument of ResponseResult<Void> for
            // deserialization.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/revenue/deleteRevenue", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Delegates straight to the base class.
     */
    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
