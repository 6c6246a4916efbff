/*
 * Posts a LockInfoRequest to "/concurrency/getLockInfo" in the background step and returns the
 * reply parsed as ResponseResult<LockInfo>. Call setRequest before execution so the body is not
 * null. All other overrides just defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LockInfo;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 获取锁定详情
 */
public class GetLockInfoTask extends BaseApiTask<LockInfo> {

    /**
     * Set only by setRequest and read again in doInBackground. Because the field holds a
     * reference, any changes made to the object between those two calls are included in what is
     * posted.
     */
    private LockInfoRequest request;

    private Activity activity;

    public GetLockInfoTask(Activity context, TaskListener<ResponseResult<LockInfo>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(LockInfoRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<LockInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<LockInfo> doInBackground(String... params) {
        super.doInBackground(params);
        // Stays null unless ApiClient.post returns normally. A thrown exception is printed and
        // null comes back.
        ResponseResult<LockInfo> responseData = null;
        // The generic type is captured through an anonymous TypeToken, so LockInfo inside the
        // envelope survives erasure.
        try {
            // 获取类型
            Type sType = new TypeToken<ResponseResult<LockInfo>>() {
            }.getType();
            responseData = ApiClient.post(activity, "/concurrency/getLockInfo", request, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(ResponseResult<LockInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
