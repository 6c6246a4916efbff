/*
 * Sends the stored FeatureRequest to "/feature/closeExpireTip" from doInBackground and returns a
 * ResponseResult whose data is a String. Call setRequest before running the task. The other
 * overrides only forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FeatureRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 关闭功能到期提醒
 */
public class CloseFeatureTipTask extends BaseApiTask<String> {

    /**
     * Request body for the post. If setRequest is never called, it stays null and null is what
     * gets sent.
     */
    private FeatureRequest request;

    private Activity activity;

    /**
     * The Activity is also kept in this class because doInBackground passes it to ApiClient.post
     * as the first argument.
     */
    public CloseFeatureTipTask(Activity context, TaskListener<ResponseResult<String>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(FeatureRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<String>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<String> doInBackground(String... params) {
        super.doInBackground(params);
        // Stays null if anything in the try throws, so any exception makes this method return
        // null.
        ResponseResult<String> responseData = null;
        // The anonymous TypeToken subclass keeps the full generic type ResponseResult<String> at
        // runtime, which a plain class literal would erase.
        try {
            // 获取类型
            Type sType = new TypeToken<ResponseResult<String>>() {
            }.getType();
            responseData = ApiClient.post(activity, "/feature/closeExpireTip", request, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(ResponseResult<String> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
