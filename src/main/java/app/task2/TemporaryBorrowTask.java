/*
 * Records a temporary borrow for a member by posting a TemporaryBorrowRequest. The reply is a
 * ResponseResult with a Void payload. setRequest supplies the body before the run. doInBackground
 * calls the base implementation, posts through ApiClient, and turns any exception into a null
 * result. The remaining overrides add no behaviour of their own.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.TemporaryBorrowRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class TemporaryBorrowTask extends BaseApiTask<Void> {
    /**
     * Must be set before the task runs; the post sends it unchanged.
     */
    private TemporaryBorrowRequest request;
    private Activity activity;

    public TemporaryBorrowTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(TemporaryBorrowRequest request) {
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
        ResponseResult<Void> responseResult;
        try {
            // Captures ResponseResult<Void> so Gson can resolve the generic wrapper.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/member/temporaryBorrow", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result is the only sign of a failed post.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
