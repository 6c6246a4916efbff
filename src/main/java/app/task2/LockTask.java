/*
 * Posts a LockInfoRequest to /concurrency/lock and reports the outcome as ResponseResult<Void>, so
 * only status, not data, is expected back. setRequest stores the request and doInBackground reads
 * it, so it must be set before the task runs. Failures are printed and turned into a null result
 * for onPostExecute.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class LockTask  extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Null until setRequest is called.
     */
    private LockInfoRequest request;
    public LockTask(final Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity,listener);
        this.activity = activity;
    }
    public void setRequest(LockInfoRequest request)
    {
        this.request=request;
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
        ResponseResult<Void> responseResult=null;
        try {
            // The TypeToken keeps the Void argument of ResponseResult through erasure.
            Type type = new TypeToken<ResponseResult<Void>>(){}.getType();
            responseResult=ApiClient.post(activity, "/concurrency/lock",request,type);
        } catch (Exception ex) {
            // Swallowed after printing; the method returns null.
            ex.printStackTrace();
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
